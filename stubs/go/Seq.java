// Stand-in for go.Seq, the Java half of the gomobile runtime: only what the moin proxies call.
// Loading it loads libgojni.so, the Go half; each proxy's reference to a Go value is dropped when
// the proxy is collected.
package go;

import java.lang.ref.Cleaner;

public final class Seq {
    static {
        System.loadLibrary("gojni");
    }

    private static final Cleaner cleaner = Cleaner.create();

    private Seq() {}

    public interface Proxy {
        int incRefnum();
    }

    public static void touch() {}

    /** Holds the Go reference for refnum that was handed to p, until p is collected. */
    public static void trackGoRef(int refnum, Proxy p) {
        cleaner.register(p, () -> destroyRef(refnum));
    }

    /** Holds one more Go reference for refnum, until p is collected. */
    public static void incGoRef(int refnum, Proxy p) {
        incRef(refnum);
        trackGoRef(refnum, p);
    }

    private static native void incRef(int refnum);

    private static native void destroyRef(int refnum);
}
