/*
 * Java proxy for a native object holding a single Protocol string, reached through go.Seq by
 * refnum. Equality, hashing and printing all derive from that one value, which is read live on
 * each call.
 */
package moin;

import go.Seq;

public final class StreamInfo implements Seq.Proxy {
    static {
        Moin.touch();
    }

    private final int refnum;

    @Override
    public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    StreamInfo(int refnum) {
        this.refnum = refnum;
        Seq.trackGoRef(refnum, this);
    }

    public StreamInfo() {
        this.refnum = __New();
        Seq.trackGoRef(refnum, this);
    }

    private static native int __New();

    public final native String getProtocol();
    public final native void setProtocol(String v);

    /**
     * Null-safe: two instances whose protocol is null are equal, while a null protocol never
     * matches a string.
     */
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof StreamInfo)) {
            return false;
        }
        StreamInfo that = (StreamInfo)o;
        String thisProtocol = this.getProtocol();
        String thatProtocol = that.getProtocol();
        if (thisProtocol == null) {
            if (thatProtocol != null) {
                return false;
            }
        } else if (!thisProtocol.equals(thatProtocol)) {
            return false;
        }
        return true;
    }

    /**
     * For a null protocol this yields 31, since Arrays.hashCode starts at 1 and adds 31 times
     * that, plus 0 for the null element.
     */
    @Override public int hashCode() {
        return java.util.Arrays.hashCode(new Object[] {
            this.getProtocol()
        });
    }

    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("StreamInfo").append("{");
        b.append("Protocol:").append(this.getProtocol()).append(",");
        return b.append("}").toString();
    }

}
