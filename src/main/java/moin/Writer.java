/*
 * Java proxy for a native writer object reached through go.Seq by refnum. It carries an Adder, a
 * byte array, a Written count and a WriterStream as native properties. Its operations are read,
 * which takes a byte array and returns a long, and stream, which takes a WriterStream and returns
 * a string; both declare Exception for failure.
 */
package moin;

import go.Seq;

public final class Writer implements Seq.Proxy {
    static {
        Moin.touch();
    }

    private final int refnum;

    @Override
    public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    Writer(int refnum) {
        this.refnum = refnum;
        Seq.trackGoRef(refnum, this);
    }

    public Writer() {
        this.refnum = __New();
        Seq.trackGoRef(refnum, this);
    }

    private static native int __New();

    public final native Adder getAdder();
    public final native void setAdder(Adder v);

    public final native byte[] getData();
    public final native void setData(byte[] v);

    public final native long getWritten();
    public final native void setWritten(long v);

    /**
     * WriterStream is a plain Java interface, so the value set here can be any Java object
     * implementing it.
     */
    public final native WriterStream getWriter();
    public final native void setWriter(WriterStream v);

    public native long read(byte[] p) throws Exception;

    public native String stream(WriterStream w) throws Exception;

    /**
     * Equal when all four properties match. Adder and writer stream delegate to their own equals,
     * while data is compared by contents.
     */
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof Writer)) {
            return false;
        }
        Writer that = (Writer)o;
        Adder thisAdder = this.getAdder();
        Adder thatAdder = that.getAdder();
        if (thisAdder == null) {
            if (thatAdder != null) {
                return false;
            }
        } else if (!thisAdder.equals(thatAdder)) {
            return false;
        }
        byte[] thisData = this.getData();
        byte[] thatData = that.getData();
        if (thisData == null) {
            if (thatData != null) {
                return false;
            }
        } else if (!java.util.Arrays.equals(thisData, thatData)) {
            return false;
        }
        if (this.getWritten() != that.getWritten()) {
            return false;
        }
        WriterStream thisWriter = this.getWriter();
        WriterStream thatWriter = that.getWriter();
        if (thisWriter == null) {
            if (thatWriter != null) {
                return false;
            }
        } else if (!thisWriter.equals(thatWriter)) {
            return false;
        }
        return true;
    }

    /**
     * Mirrors equals. Adder and WriterStream contribute their own hashCode, data its content hash
     * and Written its boxed Long hash, and each null property contributes 0.
     */
    @Override public int hashCode() {
        return java.util.Arrays.hashCode(new Object[] {
            this.getAdder(),
            java.util.Arrays.hashCode(this.getData()),
            this.getWritten(),
            this.getWriter()
        });
    }

    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("Writer").append("{");
        b.append("Adder:").append(this.getAdder()).append(",");
        b.append("Data:").append(this.getData()).append(",");
        b.append("Written:").append(this.getWritten()).append(",");
        b.append("Writer:").append(this.getWriter()).append(",");
        return b.append("}").toString();
    }

}
