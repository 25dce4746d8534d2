/*
 * Extends LsInfo with a close method returning boolean, and redeclares lsLink unchanged.
 */
package moin;

public interface LsInfoClose extends LsInfo {
    boolean close();
    
    void lsLink(String ID);
}
