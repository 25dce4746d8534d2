/*
 * Wraps a native object by refnum. There is no public constructor and no method beyond the
 * Seq.Proxy contract.
 */
package moin;

import go.Seq;

public final class IpnsPublisher implements Seq.Proxy {
    static {
        Moin.touch();
    }
    
    private final int refnum;
    
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }
    
    IpnsPublisher(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
    
    @Override public boolean equals(java.lang.Object o) {
        // Equality and hashing see no fields, so all instances are equal and all hash to 1.
        if (o == null || !(o instanceof IpnsPublisher)) {
            return false;
        }
        return true;
    }
    
    @Override public int hashCode() {
        return java.util.Arrays.hashCode(new Object[] {});
    }
    
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("IpnsPublisher").append("{");
        return b.append("}").toString();
    }
}
