/*
 * Carries a name, a target and an error value in a native object, reached through native getters
 * and setters keyed by refnum. New entries come from __New, and existing ones are wrapped by
 * refnum. equals, hashCode and toString all read the three values afresh on each call.
 */
package moin;

import go.Seq;

public final class DirEntry implements Seq.Proxy {
    static {
        Moin.touch();
    }
    
    private final int refnum;
    
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }
    
    DirEntry(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
    
    public DirEntry() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }
    
    private static native int __New();
    
    public final native String getName();public final native void setName(String v);
    
    public final native String getTarget();public final native void setTarget(String v);
    
    /**
     * The error slot holds an Exception object passed across the boundary; both equals and
     * toString accept it being null.
     */
    public final native Exception getErr();public final native void setErr(Exception v);
    
    @Override public boolean equals(java.lang.Object o) {
        if (o == null || !(o instanceof DirEntry)) {
            return false;
        }
        DirEntry that = (DirEntry)o;
                if (this.getName() == null) {
            if (that.getName() != null) {
                return false;
            }
        } else if (!this.getName().equals(that.getName())) {
            return false;
        }
        if (this.getTarget() == null) {
            if (that.getTarget() != null) {
                return false;
            }
        } else if (!this.getTarget().equals(that.getTarget())) {
            return false;
        }
        if (this.getErr() == null) {
            if (that.getErr() != null) {
                return false;
            }
        } else if (!this.getErr().equals(that.getErr())) {
            // Exceptions are compared with their own equals, which is identity unless the class
            // overrides it, so two separately created errors with the same message differ.
            return false;
        }
        return true;
    }
    
    @Override public int hashCode() {
        return java.util.Arrays.hashCode(new Object[] {getName(), getTarget(), getErr()});
    }
    
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("DirEntry").append("{");
        b.append("Name:").append(getName()).append(",");
        b.append("Target:").append(getTarget()).append(",");
        b.append("Err:").append(getErr()).append(",");
        // An unset error prints as Err:null, because append turns a null reference into that text.
        return b.append("}").toString();
    }
}
