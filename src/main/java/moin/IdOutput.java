/*
 * Exposes four strings (ID, PublicKey, AgentVersion and ProtocolVersion) of a native object
 * through paired native accessors, with only refnum kept in Java. The no-argument constructor
 * allocates a new native object, while the other wraps one passed in by refnum. equals checks the
 * values in declaration order and stops at the first mismatch, so the later getters are not called
 * once one value differs.
 */
package moin;

import go.Seq;

public final class IdOutput implements Seq.Proxy {
    static {
        Moin.touch();
    }
    
    private final int refnum;
    
    /**
     * Before the refnum leaves this proxy, the native count for it is raised, so the object is not
     * released while the number is still in use.
     */
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }
    
    IdOutput(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
    
    public IdOutput() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }
    
    private static native int __New();
    
    public final native String getID();public final native void setID(String v);
    
    public final native String getPublicKey();public final native void setPublicKey(String v);
    
    public final native String getAgentVersion();public final native void setAgentVersion(String v);
    
    public final native String getProtocolVersion();public final native void setProtocolVersion(String v);
    
    @Override public boolean equals(java.lang.Object o) {
        if (o == null || !(o instanceof IdOutput)) {
            return false;
        }
        IdOutput that = (IdOutput)o;
                // Each of the four strings follows the same rule: null matches only null, and
                // otherwise String.equals decides.
                if (this.getID() == null) {
            if (that.getID() != null) {
                return false;
            }
        } else if (!this.getID().equals(that.getID())) {
            return false;
        }
        if (this.getPublicKey() == null) {
            if (that.getPublicKey() != null) {
                return false;
            }
        } else if (!this.getPublicKey().equals(that.getPublicKey())) {
            return false;
        }
        if (this.getAgentVersion() == null) {
            if (that.getAgentVersion() != null) {
                return false;
            }
        } else if (!this.getAgentVersion().equals(that.getAgentVersion())) {
            return false;
        }
        if (this.getProtocolVersion() == null) {
            if (that.getProtocolVersion() != null) {
                return false;
            }
        } else if (!this.getProtocolVersion().equals(that.getProtocolVersion())) {
            return false;
        }
        return true;
    }
    
    @Override public int hashCode() {
        // Arrays.hashCode counts each null element as 0, so an object with all four strings null
        // hashes to 31^4 = 923521.
        return java.util.Arrays.hashCode(new Object[] {getID(), getPublicKey(), getAgentVersion(), getProtocolVersion()});
    }
    
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("IdOutput").append("{");
        b.append("ID:").append(getID()).append(",");
        b.append("PublicKey:").append(getPublicKey()).append(",");
        b.append("AgentVersion:").append(getAgentVersion()).append(",");
        b.append("ProtocolVersion:").append(getProtocolVersion()).append(",");
        return b.append("}").toString();
    }
}
