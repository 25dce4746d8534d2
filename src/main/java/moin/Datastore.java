/*
 * Proxies a native store that Moin.create returns. From Java it can only be closed, and close
 * reports native failures as Exception.
 */
package moin;

import go.Seq;

public final class Datastore implements Seq.Proxy {
    static {
        Moin.touch();
    }
    
    private final int refnum;
    
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }
    
    Datastore(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
    
    public native void close() throws Exception;
    
    @Override public boolean equals(java.lang.Object o) {
        // Equality ignores which native store is wrapped: every Datastore equals every other, and
        // hashCode is always 1.
        if (o == null || !(o instanceof Datastore)) {
            return false;
        }
        return true;
    }
    
    @Override public int hashCode() {
        return java.util.Arrays.hashCode(new Object[] {});
    }
    
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("Datastore").append("{");
        return b.append("}").toString();
    }
}
