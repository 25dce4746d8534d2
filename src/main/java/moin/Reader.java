/*
 * Java proxy for a native reader object held through go.Seq by refnum, with Size, Data and Read as
 * native properties and native close, load, readAt and seek operations. No state is kept in Java,
 * so equals and hashCode read every property through the getters each time they run.
 */
package moin;

import go.Seq;

public final class Reader implements Seq.Proxy {
    static {
        Moin.touch();
    }

    private final int refnum;

    @Override
    public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    /**
     * Wraps an existing native number rather than creating an object; the public constructor below
     * gets a fresh one from __New instead.
     */
    Reader(int refnum) {
        this.refnum = refnum;
        Seq.trackGoRef(refnum, this);
    }

    public Reader() {
        this.refnum = __New();
        Seq.trackGoRef(refnum, this);
    }

    private static native int __New();

    public final native long getSize();
    public final native void setSize(long v);

    public final native byte[] getData();
    public final native void setData(byte[] v);

    public final native long getRead();
    public final native void setRead(long v);

    public native void close() throws Exception;

    public native void load(long n) throws Exception;

    public native void readAt(long offset, long n) throws Exception;

    public native void seek(long offset) throws Exception;

    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof Reader)) {
            return false;
        }
        Reader that = (Reader)o;
        if (this.getSize() != that.getSize()) {
            return false;
        }
        // Data is compared by contents, as each getter call returns a new array.
        byte[] thisData = this.getData();
        byte[] thatData = that.getData();
        if (thisData == null) {
            if (thatData != null) {
                return false;
            }
        } else if (!java.util.Arrays.equals(thisData, thatData)) {
            return false;
        }
        if (this.getRead() != that.getRead()) {
            return false;
        }
        return true;
    }

    @Override public int hashCode() {
        // Data enters the hash through its content hash, which matches the content comparison in
        // equals. Null data contributes 0 and an empty array 1, so the two hash differently, just
        // as equals tells them apart.
        return java.util.Arrays.hashCode(new Object[] {
            this.getSize(),
            java.util.Arrays.hashCode(this.getData()),
            this.getRead()
        });
    }

    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("Reader").append("{");
        b.append("Size:").append(this.getSize()).append(",");
        b.append("Data:").append(this.getData()).append(",");
        b.append("Read:").append(this.getRead()).append(",");
        return b.append("}").toString();
    }

}
