/*
 * Proxies a native object that exposes no fields. The public constructor makes a new one through
 * __New, and hashOnRead passes a single flag across to it.
 */
package moin;

import go.Seq;

public final class BS implements Seq.Proxy {
    static {
        Moin.touch();
    }
    
    private final int refnum;
    
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }
    
    BS(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
    
    public BS() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }
    
    private static native int __New();
    
    public native void hashOnRead(boolean enabled);
    
    @Override public boolean equals(java.lang.Object o) {
        // With no fields to compare, any two BS instances are equal, and hashCode of the empty
        // array is always 1.
        if (o == null || !(o instanceof BS)) {
            return false;
        }
        return true;
    }
    
    @Override public int hashCode() {
        return java.util.Arrays.hashCode(new Object[] {});
    }
    
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("BS").append("{");
        return b.append("}").toString();
    }
}
