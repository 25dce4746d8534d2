/*
 * Wraps a native object that offers Java nothing beyond its refnum. Instances come only from the
 * package-private constructor.
 */
package moin;

import go.Seq;

public final class Gate implements Seq.Proxy {
    static {
        Moin.touch();
    }
    
    private final int refnum;
    
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }
    
    Gate(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
    
    @Override public boolean equals(java.lang.Object o) {
        // All Gate instances compare equal and share hashCode 1, since there are no values to tell
        // them apart.
        if (o == null || !(o instanceof Gate)) {
            return false;
        }
        return true;
    }
    
    @Override public int hashCode() {
        return java.util.Arrays.hashCode(new Object[] {});
    }
    
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("Gate").append("{");
        return b.append("}").toString();
    }
}
