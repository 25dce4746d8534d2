/*
 * Keeps name, hash and target strings in a native object addressed by refnum, accessed through
 * native getter and setter pairs. New instances come from __New, and wrapped ones from the
 * package-private constructor. Equality, hashing and printing all use the three strings read live.
 */
package moin;

import go.Seq;

public final class LsLink implements Seq.Proxy {
    static {
        Moin.touch();
    }
    
    private final int refnum;
    
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }
    
    /**
     * Only code in this package can wrap an existing refnum this way.
     */
    LsLink(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
    
    public LsLink() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }
    
    private static native int __New();
    
    public final native String getName();public final native void setName(String v);
    
    public final native String getHash();public final native void setHash(String v);
    
    public final native String getTarget();public final native void setTarget(String v);
    
    @Override public boolean equals(java.lang.Object o) {
        if (o == null || !(o instanceof LsLink)) {
            return false;
        }
        LsLink that = (LsLink)o;
                // The three strings are checked in order and the first mismatch returns false, so
                // a difference in name skips the reads of hash and target.
                if (this.getName() == null) {
            if (that.getName() != null) {
                return false;
            }
        } else if (!this.getName().equals(that.getName())) {
            return false;
        }
        if (this.getHash() == null) {
            if (that.getHash() != null) {
                return false;
            }
        } else if (!this.getHash().equals(that.getHash())) {
            return false;
        }
        if (this.getTarget() == null) {
            if (that.getTarget() != null) {
                return false;
            }
        } else if (!this.getTarget().equals(that.getTarget())) {
            return false;
        }
        return true;
    }
    
    @Override public int hashCode() {
        // Two links with the same three strings get the same hash, which matches what equals
        // compares.
        return java.util.Arrays.hashCode(new Object[] {getName(), getHash(), getTarget()});
    }
    
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("LsLink").append("{");
        b.append("Name:").append(getName()).append(",");
        b.append("Hash:").append(getHash()).append(",");
        b.append("Target:").append(getTarget()).append(",");
        return b.append("}").toString();
    }
}
