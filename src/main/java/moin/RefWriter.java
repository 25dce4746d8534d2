/*
 * Java proxy for a native object carrying three settings, Unique, MaxDepth and PrintFmt, reached
 * through go.Seq by refnum. It has no operations of its own. The settings are read and written
 * only through native getters and setters, and equals, hashCode and toString work on their current
 * values.
 */
package moin;

import go.Seq;

public final class RefWriter implements Seq.Proxy {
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
     * Wraps an existing native number. The public no-argument constructor instead gets a new one
     * from __New, and both constructors register the number with Seq.
     */
    RefWriter(int refnum) {
        this.refnum = refnum;
        Seq.trackGoRef(refnum, this);
    }

    public RefWriter() {
        this.refnum = __New();
        Seq.trackGoRef(refnum, this);
    }

    private static native int __New();

    public final native boolean getUnique();
    public final native void setUnique(boolean v);

    public final native long getMaxDepth();
    public final native void setMaxDepth(long v);

    public final native String getPrintFmt();
    public final native void setPrintFmt(String v);

    /**
     * Checks Unique, then MaxDepth, then PrintFmt null-safely; two objects with equal flags, equal
     * depths and both formats null are equal.
     */
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof RefWriter)) {
            return false;
        }
        RefWriter that = (RefWriter)o;
        if (this.getUnique() != that.getUnique()) {
            return false;
        }
        if (this.getMaxDepth() != that.getMaxDepth()) {
            return false;
        }
        String thisPrintFmt = this.getPrintFmt();
        String thatPrintFmt = that.getPrintFmt();
        if (thisPrintFmt == null) {
            if (thatPrintFmt != null) {
                return false;
            }
        } else if (!thisPrintFmt.equals(thatPrintFmt)) {
            return false;
        }
        return true;
    }

    @Override public int hashCode() {
        return java.util.Arrays.hashCode(new Object[] {
            this.getUnique(),
            this.getMaxDepth(),
            this.getPrintFmt()
        });
    }

    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("RefWriter").append("{");
        b.append("Unique:").append(this.getUnique()).append(",");
        b.append("MaxDepth:").append(this.getMaxDepth()).append(",");
        b.append("PrintFmt:").append(this.getPrintFmt()).append(",");
        return b.append("}").toString();
    }

}
