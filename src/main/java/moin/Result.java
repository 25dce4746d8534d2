/*
 * Java proxy for a native object whose one property is an exception, held through go.Seq by
 * refnum. It is either built fresh by the public constructor or wraps a number handed back from
 * native code.
 */
package moin;

import go.Seq;

public final class Result implements Seq.Proxy {
    static {
        Moin.touch();
    }

    private final int refnum;

    @Override
    public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    Result(int refnum) {
        this.refnum = refnum;
        Seq.trackGoRef(refnum, this);
    }

    public Result() {
        this.refnum = __New();
        Seq.trackGoRef(refnum, this);
    }

    private static native int __New();

    public final native Exception getErr();
    public final native void setErr(Exception v);

    /**
     * Throwable does not override Object.equals, so unless the returned exception class does, two
     * results match only when both errors are null or are the same object.
     */
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof Result)) {
            return false;
        }
        Result that = (Result)o;
        Exception thisErr = this.getErr();
        Exception thatErr = that.getErr();
        if (thisErr == null) {
            if (thatErr != null) {
                return false;
            }
        } else if (!thisErr.equals(thatErr)) {
            return false;
        }
        return true;
    }

    @Override public int hashCode() {
        return java.util.Arrays.hashCode(new Object[] {
            this.getErr()
        });
    }

    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("Result").append("{");
        b.append("Err:").append(this.getErr()).append(",");
        return b.append("}").toString();
    }

}
