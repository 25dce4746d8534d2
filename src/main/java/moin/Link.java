/*
 * Holds a name and a hash in a native object addressed by refnum, read and written through native
 * accessors. equals, hashCode and toString use both values as read at call time.
 */
package moin;

import go.Seq;

public final class Link implements Seq.Proxy {
    static {
        Moin.touch();
    }
    
    private final int refnum;
    
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }
    
    Link(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
    
    /**
     * Allocates a fresh native object via __New, then registers this proxy under the refnum it
     * returns.
     */
    public Link() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }
    
    private static native int __New();
    
    public final native String getName();public final native void setName(String v);
    
    public final native String getHash();public final native void setHash(String v);
    
    @Override public boolean equals(java.lang.Object o) {
        if (o == null || !(o instanceof Link)) {
            return false;
        }
        Link that = (Link)o;
                // The comparison is null-safe for each field: two links with null names and equal
                // hashes are equal.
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
        return true;
    }
    
    @Override public int hashCode() {
        return java.util.Arrays.hashCode(new Object[] {getName(), getHash()});
    }
    
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("Link").append("{");
        b.append("Name:").append(getName()).append(",");
        b.append("Hash:").append(getHash()).append(",");
        // The output keeps a trailing comma, for example Link{Name:a,Hash:b,}.
        return b.append("}").toString();
    }
}
