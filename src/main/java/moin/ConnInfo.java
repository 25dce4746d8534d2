/*
 * Keeps four connection values (Addr, Peer, Latency and Muxer) inside a native object, and the
 * Java side stores only refnum. Each getter and setter crosses into native code. The public
 * constructor creates a fresh native object via __New, while the package-private one wraps an
 * existing refnum. equals, hashCode and toString read the four values live, so their results
 * change if a setter runs in between.
 */
package moin;

import go.Seq;

public final class ConnInfo implements Seq.Proxy {
    static {
        Moin.touch();
    }
    
    private final int refnum;
    
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }
    
    /**
     * Registers this proxy with Seq against refnum; both constructors do this right after refnum
     * is set.
     */
    ConnInfo(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
    
    public ConnInfo() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }
    
    private static native int __New();
    
    public final native String getAddr();public final native void setAddr(String v);
    
    public final native String getPeer();public final native void setPeer(String v);
    
    public final native long getLatency();public final native void setLatency(long v);
    
    public final native String getMuxer();public final native void setMuxer(String v);
    
    @Override public boolean equals(java.lang.Object o) {
        if (o == null || !(o instanceof ConnInfo)) {
            return false;
        }
        ConnInfo that = (ConnInfo)o;
                // A null string on both sides counts as a match, while a null on only one side
                // makes them unequal; the same rule repeats for Peer and Muxer.
                if (this.getAddr() == null) {
            if (that.getAddr() != null) {
                return false;
            }
        } else if (!this.getAddr().equals(that.getAddr())) {
            return false;
        }
        if (this.getPeer() == null) {
            if (that.getPeer() != null) {
                return false;
            }
        } else if (!this.getPeer().equals(that.getPeer())) {
            return false;
        }
        if (this.getLatency() != that.getLatency()) {
            return false;
        }
        if (this.getMuxer() == null) {
            if (that.getMuxer() != null) {
                return false;
            }
        } else if (!this.getMuxer().equals(that.getMuxer())) {
            return false;
        }
        return true;
    }
    
    @Override public int hashCode() {
        // Latency is boxed to a Long here, so the hash changes whenever any of the four values
        // changes, which keeps it in line with equals.
        return java.util.Arrays.hashCode(new Object[] {getAddr(), getPeer(), getLatency(), getMuxer()});
    }
    
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("ConnInfo").append("{");
        b.append("Addr:").append(getAddr()).append(",");
        b.append("Peer:").append(getPeer()).append(",");
        b.append("Latency:").append(getLatency()).append(",");
        b.append("Muxer:").append(getMuxer()).append(",");
        return b.append("}").toString();
    }
}
