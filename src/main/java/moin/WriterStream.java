/*
 * Callback interface with one method, load, that receives a long.
 */
package moin;

public interface WriterStream {
    void load(long n);
}
