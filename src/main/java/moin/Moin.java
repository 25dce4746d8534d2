/*
 * Acts as the package entry point. Its static block loads Seq and then runs native _init, and
 * every proxy class here calls Moin.touch() from its own static block so this setup happens before
 * any native call. It also holds the package-level error values, the type constants and the create
 * and newNode factories. Its private proxy classes let native-side implementations of Listener,
 * LsInfo, LsInfoClose, NameSystem, Resolver and WriterStream be used as those Java interfaces.
 */
package moin;

import go.Seq;

public abstract class Moin {
    static {
        // Seq is touched first so that its own setup runs before the native _init call.
        Seq.touch();
        _init();
    }
    
    /**
     * The private constructor together with the abstract modifier leaves only the static members
     * usable.
     */
    private Moin() {}
    
    // touch is called from other bound packages to initialize this package
    public static void touch() {}
    
    private static native void _init();
    
    /**
     * The values are distinct single bits, so a combination such as TFile | TSymlink = 6 can still
     * be split apart.
     */
    public static final long
        TDirectory = 1,
        TFile = 2,
        TSymlink = 4;
    
    /**
     * Each error value has a static native setter and getter, so Java code can read or replace it.
     */
    public static native void setErrClosed(Exception v);public static native Exception getErrClosed();
    
    public static native void setErrPublishFailed(Exception v);public static native Exception getErrPublishFailed();
    
    public static native void setErrResolveFailed(Exception v);public static native Exception getErrResolveFailed();
    
    public static native void setErrResolveRecursion(Exception v);public static native Exception getErrResolveRecursion();
    
    /**
     * Returns a Datastore proxy for the given path, and throws Exception when the native call
     * fails.
     */
    public static native Datastore create(String path) throws Exception;
    
    public static native Node newNode(Listener cb, String path);
    
    /**
     * Each method forwards natively to the object behind refnum, so a native-side Listener can be
     * handed to Java code as a plain Listener.
     */
    private static final class proxyListener implements Seq.Proxy, Listener {
        private final int refnum;
        
        @Override public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
        }
        
        proxyListener(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
        
        public native void seeding(long uploaded);
        
        public native void reachablePublic();
        
        public native void reachablePrivate();
        
        public native void reachableUnknown();
        
        public native void verbose(String msg);
        
        public native void info(String msg);
        
        public native void error(String msg);
    }
    private static final class proxyLsInfo implements Seq.Proxy, LsInfo {
        private final int refnum;
        
        @Override public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
        }
        
        proxyLsInfo(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
        
        public native void lsLink(String ID);
    }
    private static final class proxyLsInfoClose implements Seq.Proxy, LsInfoClose {
        private final int refnum;
        
        @Override public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
        }
        
        proxyLsInfoClose(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
        
        public native boolean close();
        
        public native void lsLink(String ID);
    }
    /**
     * NameSystem declares no methods, so this proxy carries only its refnum.
     */
    private static final class proxyNameSystem implements Seq.Proxy, NameSystem {
        private final int refnum;
        
        @Override public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
        }
        
        proxyNameSystem(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
        
    }
    private static final class proxyResolver implements Seq.Proxy, Resolver {
        private final int refnum;
        
        @Override public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
        }
        
        proxyResolver(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
        
    }
    private static final class proxyWriterStream implements Seq.Proxy, WriterStream {
        private final int refnum;
        
        @Override public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
        }
        
        proxyWriterStream(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
        
        public native void load(long n);
    }
}
