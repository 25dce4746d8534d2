/*
 * Java proxy for a native object that also implements Listener, so it can be passed wherever a
 * Listener is expected, including Node's constructor and setListener. Each callback method is a
 * native call, and the object stores a further Listener as a property, reached through go.Seq by
 * refnum like the other proxies.
 */
package moin;

import go.Seq;

public final class VerifBS implements Seq.Proxy, Listener {
    static {
        Moin.touch();
    }

    private final int refnum;

    @Override
    public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    VerifBS(int refnum) {
        this.refnum = refnum;
        Seq.trackGoRef(refnum, this);
    }

    public VerifBS() {
        this.refnum = __New();
        Seq.trackGoRef(refnum, this);
    }

    private static native int __New();

    public final native Listener getListener();
    public final native void setListener(Listener v);

    /**
     * The Java side of each callback only forwards the call into native code.
     */
    @Override
    public native void error(String msg);

    public native void hashOnRead(boolean enabled);

    @Override
    public native void info(String msg);

    @Override
    public native void reachablePrivate();

    @Override
    public native void reachablePublic();

    @Override
    public native void reachableUnknown();

    @Override
    public native void seeding(long uploaded);

    @Override
    public native void verbose(String msg);

    /**
     * Equality rests only on the stored listener, so two instances holding equal listeners are
     * equal, whatever their native callbacks do.
     */
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof VerifBS)) {
            return false;
        }
        VerifBS that = (VerifBS)o;
        Listener thisListener = this.getListener();
        Listener thatListener = that.getListener();
        if (thisListener == null) {
            if (thatListener != null) {
                return false;
            }
        } else if (!thisListener.equals(thatListener)) {
            return false;
        }
        return true;
    }

    @Override public int hashCode() {
        return java.util.Arrays.hashCode(new Object[] {
            this.getListener()
        });
    }

    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("VerifBS").append("{");
        b.append("Listener:").append(this.getListener()).append(",");
        return b.append("}").toString();
    }

}
