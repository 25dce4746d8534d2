/*
 * Wraps a native object, known only by refnum, whose four settings are read and written through
 * native accessors on each call. The static block makes sure the package is loaded before any use.
 * The package-private constructor is the only way to get an instance, and it registers the proxy
 * with Seq. equals, hashCode and toString are all built from live getter values, not from state
 * stored in Java.
 */
package moin;

import go.Seq;

public final class Adder implements Seq.Proxy {
    static {
        Moin.touch();
    }
    
    private final int refnum;
    
    /**
     * Raises the native reference count for refnum before handing the number out, so the object
     * stays alive while the number is held elsewhere.
     */
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }
    
    Adder(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
    
    public final native boolean getTrickle();public final native void setTrickle(boolean v);
    
    public final native boolean getRawLeaves();public final native void setRawLeaves(boolean v);
    
    public final native boolean getNoCopy();public final native void setNoCopy(boolean v);
    
    public final native String getChunker();public final native void setChunker(String v);
    
    @Override public boolean equals(java.lang.Object o) {
        // Two separate proxies count as equal when all four values match, even if they wrap
        // different native objects.
        if (o == null || !(o instanceof Adder)) {
            return false;
        }
        Adder that = (Adder)o;
                if (this.getTrickle() != that.getTrickle()) {
            return false;
        }
        if (this.getRawLeaves() != that.getRawLeaves()) {
            return false;
        }
        if (this.getNoCopy() != that.getNoCopy()) {
            return false;
        }
        if (this.getChunker() == null) {
            if (that.getChunker() != null) {
                return false;
            }
        } else if (!this.getChunker().equals(that.getChunker())) {
            return false;
        }
        return true;
    }
    
    @Override public int hashCode() {
        return java.util.Arrays.hashCode(new Object[] {getTrickle(), getRawLeaves(), getNoCopy(), getChunker()});
    }
    
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("Adder").append("{");
        b.append("Trickle:").append(getTrickle()).append(",");
        b.append("RawLeaves:").append(getRawLeaves()).append(",");
        b.append("NoCopy:").append(getNoCopy()).append(",");
        b.append("Chunker:").append(getChunker()).append(",");
        // Each field ends with a comma, so the result reads like
        // Adder{Trickle:false,RawLeaves:true,NoCopy:false,Chunker:null,}.
        return b.append("}").toString();
    }
}
