/*
 * Proxies a native object holding a size, a byte array and a read counter, with close, load(n) and
 * seek(offset) calls that can throw Exception. The value methods compare and print the three
 * fields as they are read at call time.
 */
package moin;

import go.Seq;

public final class Loader implements Seq.Proxy {
    static {
        Moin.touch();
    }
    
    private final int refnum;
    
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }
    
    Loader(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
    
    public Loader() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }
    
    private static native int __New();
    
    public final native long getSize();public final native void setSize(long v);
    
    public final native byte[] getData();public final native void setData(byte[] v);
    
    public final native long getRead();public final native void setRead(long v);
    
    public native void close() throws Exception;
    
    public native void load(long n) throws Exception;
    
    public native void seek(long offset) throws Exception;
    
    @Override public boolean equals(java.lang.Object o) {
        if (o == null || !(o instanceof Loader)) {
            return false;
        }
        Loader that = (Loader)o;
                if (this.getSize() != that.getSize()) {
            return false;
        }
        // The byte arrays are compared element by element, so two loaders holding equal contents
        // in different arrays are equal.
        if (this.getData() == null) {
            if (that.getData() != null) {
                return false;
            }
        } else if (!java.util.Arrays.equals(this.getData(), that.getData())) {
            return false;
        }
        if (this.getRead() != that.getRead()) {
            return false;
        }
        return true;
    }
    
    @Override public int hashCode() {
        // The array is hashed by content first, and a null array contributes 0 before being boxed
        // into the outer array.
        return java.util.Arrays.hashCode(new Object[] {getSize(), java.util.Arrays.hashCode(getData()), getRead()});
    }
    
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("Loader").append("{");
        b.append("Size:").append(getSize()).append(",");
        // StringBuilder.append(Object) prints the array's type-and-hash form, not its bytes.
        b.append("Data:").append(getData()).append(",");
        b.append("Read:").append(getRead()).append(",");
        return b.append("}").toString();
    }
}
