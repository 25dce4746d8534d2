/*
 * Proxies a native object that exposes no fields or methods to Java; it can be created fresh
 * through __New or wrapped from an existing refnum.
 */
package moin;

import go.Seq;

public final class ConnInfos implements Seq.Proxy {
    static {
        Moin.touch();
    }
    
    private final int refnum;
    
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }
    
    ConnInfos(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
    
    public ConnInfos() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }
    
    private static native int __New();
    
    @Override public boolean equals(java.lang.Object o) {
        // Any two ConnInfos are equal, and every hashCode is 1, the hash of an empty array.
        if (o == null || !(o instanceof ConnInfos)) {
            return false;
        }
        return true;
    }
    
    @Override public int hashCode() {
        return java.util.Arrays.hashCode(new Object[] {});
    }
    
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("ConnInfos").append("{");
        return b.append("}").toString();
    }
}
