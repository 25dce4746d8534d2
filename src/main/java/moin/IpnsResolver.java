/*
 * Holds a refnum for a native object that Java can pass along but cannot construct or call into
 * directly.
 */
package moin;

import go.Seq;

public final class IpnsResolver implements Seq.Proxy {
    static {
        Moin.touch();
    }
    
    private final int refnum;
    
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }
    
    IpnsResolver(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
    
    @Override public boolean equals(java.lang.Object o) {
        // No values are compared, so any IpnsResolver equals any other and hashCode is constantly
        // 1.
        if (o == null || !(o instanceof IpnsResolver)) {
            return false;
        }
        return true;
    }
    
    @Override public int hashCode() {
        return java.util.Arrays.hashCode(new Object[] {});
    }
    
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("IpnsResolver").append("{");
        return b.append("}").toString();
    }
}
