/*
 * A callback contract with one method, lsLink, which receives a string ID.
 */
package moin;

public interface LsInfo {
    void lsLink(String ID);
}
