/*
 * Java proxy for a node object that lives on the native side of go.Seq and is reached only through
 * the integer refnum. No property is stored in Java. Every getter, setter and operation is a
 * native call on that object, and each operation declares Exception for failure. A Node either
 * creates its native object from a listener and a path, or wraps a refnum returned by native code;
 * both paths register the number with Seq. Because equals, hashCode and toString read every
 * property live, their results follow whatever the setters or native code last changed.
 */
package moin;

import go.Seq;

public final class Node implements Seq.Proxy {
    static {
        Moin.touch();
    }

    /**
     * Fixed at construction and the only state the proxy keeps; all twelve properties are read
     * through it.
     */
    private final int refnum;

    /**
     * Asks Seq to count one more reference to this proxy's number, then returns the number to the
     * caller that passes the proxy across to native code.
     */
    @Override
    public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    /**
     * The order matters: trackGoRef needs the number that __NewNode returns after building the
     * native node from the listener and path.
     */
    public Node(Listener listener, String path) {
        this.refnum = __NewNode(listener, path);
        Seq.trackGoRef(refnum, this);
    }

    private static native int __NewNode(Listener listener, String path);

    /**
     * Package-private: wraps a number that already names a native node instead of creating one,
     * and registers it with Seq the same way as the public constructor.
     */
    Node(int refnum) {
        this.refnum = refnum;
        Seq.trackGoRef(refnum, this);
    }

    /**
     * Nothing is cached in Java, so a value set through any of these setters is seen at once by
     * the getters, equals, hashCode and toString.
     */
    public final native boolean getNatPortMap();
    public final native void setNatPortMap(boolean v);

    public final native String getGracePeriod();
    public final native void setGracePeriod(String v);

    public final native long getLowWater();
    public final native void setLowWater(long v);

    public final native long getHighWater();
    public final native void setHighWater(long v);

    public final native long getPort();
    public final native void setPort(long v);

    public final native String getPeerID();
    public final native void setPeerID(String v);

    public final native String getPrivateKey();
    public final native void setPrivateKey(String v);

    public final native String getPublicKey();
    public final native void setPublicKey(String v);

    public final native String getRepoPath();
    public final native void setRepoPath(String v);

    public final native String getAgent();
    public final native void setAgent(String v);

    public final native boolean getRunning();
    public final native void setRunning(boolean v);

    public final native Listener getListener();
    public final native void setListener(Listener v);

    /**
     * Identifiers such as cid and pid are passed and returned as plain strings. Timeouts are
     * counts of seconds, typed int in idWithTimeout and swarmConnect and long in resolveName.
     */
    public native String addFile(String path) throws Exception;

    public native String addLinkToDir(String dir, String name, String cid) throws Exception;

    public native void block(String pid) throws Exception;

    public native void cidCheck(String cid) throws Exception;

    public native String createEmptyDir() throws Exception;

    public native void daemon() throws Exception;

    public native Loader getLoader(String cid) throws Exception;

    public native String getRawPrivateKey() throws Exception;

    public native Reader getReader(String cid) throws Exception;

    public native Writer getWriter() throws Exception;

    public native String id() throws Exception;

    public native String idWithTimeout(String pid, int timeoutSeconds) throws Exception;

    public native void identity() throws Exception;

    public native boolean isConnected(String pid) throws Exception;

    public native void ls(String cid, LsInfoClose info) throws Exception;

    public native void openDatabase() throws Exception;

    public native void pidCheck(String pid) throws Exception;

    public native String pidInfo(String pid) throws Exception;

    public native void publishName(String cid, boolean offline) throws Exception;

    public native String removeLinkFromDir(String dir, String name) throws Exception;

    public native void repoGC() throws Exception;

    public native String resolveName(String name, long recordCount, long timeoutSeconds, boolean offline) throws Exception;

    public native void rm(String cid, boolean recursive) throws Exception;

    public native boolean swarmConnect(String addr, int timeoutSeconds) throws Exception;

    public native boolean swarmDisconnect(String pid) throws Exception;

    public native String swarmPeer(String pid) throws Exception;

    public native String swarmPeers() throws Exception;

    public native void unblock(String pid) throws Exception;

    /**
     * Compares the twelve properties in declaration order and returns false at the first
     * difference. Strings and the listener use null-safe equals, so two nulls match while null
     * against a value does not. Every comparison costs two native calls, one per node.
     */
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof Node)) {
            return false;
        }
        Node that = (Node)o;
        if (this.getNatPortMap() != that.getNatPortMap()) {
            return false;
        }
        String thisGracePeriod = this.getGracePeriod();
        String thatGracePeriod = that.getGracePeriod();
        if (thisGracePeriod == null) {
            if (thatGracePeriod != null) {
                return false;
            }
        } else if (!thisGracePeriod.equals(thatGracePeriod)) {
            return false;
        }
        if (this.getLowWater() != that.getLowWater()) {
            return false;
        }
        if (this.getHighWater() != that.getHighWater()) {
            return false;
        }
        if (this.getPort() != that.getPort()) {
            return false;
        }
        String thisPeerID = this.getPeerID();
        String thatPeerID = that.getPeerID();
        if (thisPeerID == null) {
            if (thatPeerID != null) {
                return false;
            }
        } else if (!thisPeerID.equals(thatPeerID)) {
            return false;
        }
        String thisPrivateKey = this.getPrivateKey();
        String thatPrivateKey = that.getPrivateKey();
        if (thisPrivateKey == null) {
            if (thatPrivateKey != null) {
                return false;
            }
        } else if (!thisPrivateKey.equals(thatPrivateKey)) {
            return false;
        }
        String thisPublicKey = this.getPublicKey();
        String thatPublicKey = that.getPublicKey();
        if (thisPublicKey == null) {
            if (thatPublicKey != null) {
                return false;
            }
        } else if (!thisPublicKey.equals(thatPublicKey)) {
            return false;
        }
        String thisRepoPath = this.getRepoPath();
        String thatRepoPath = that.getRepoPath();
        if (thisRepoPath == null) {
            if (thatRepoPath != null) {
                return false;
            }
        } else if (!thisRepoPath.equals(thatRepoPath)) {
            return false;
        }
        String thisAgent = this.getAgent();
        String thatAgent = that.getAgent();
        if (thisAgent == null) {
            if (thatAgent != null) {
                return false;
            }
        } else if (!thisAgent.equals(thatAgent)) {
            return false;
        }
        if (this.getRunning() != that.getRunning()) {
            return false;
        }
        // The listener check goes through the listener's own equals; for a listener that is a
        // VerifBS, that compares its stored listener in turn.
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

    /**
     * Hashes the same twelve properties that equals compares, with primitives boxed, so equal
     * nodes give equal hashes. Since values are read live, a Node whose properties change after it
     * enters a hash-based collection can no longer be found there.
     */
    @Override public int hashCode() {
        return java.util.Arrays.hashCode(new Object[] {
            this.getNatPortMap(),
            this.getGracePeriod(),
            this.getLowWater(),
            this.getHighWater(),
            this.getPort(),
            this.getPeerID(),
            this.getPrivateKey(),
            this.getPublicKey(),
            this.getRepoPath(),
            this.getAgent(),
            this.getRunning(),
            this.getListener()
        });
    }

    /**
     * Builds Node{Name:value,...} from twelve live reads in declaration order; StringBuilder
     * writes a null string as null.
     */
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("Node").append("{");
        b.append("NatPortMap:").append(this.getNatPortMap()).append(",");
        b.append("GracePeriod:").append(this.getGracePeriod()).append(",");
        b.append("LowWater:").append(this.getLowWater()).append(",");
        b.append("HighWater:").append(this.getHighWater()).append(",");
        b.append("Port:").append(this.getPort()).append(",");
        b.append("PeerID:").append(this.getPeerID()).append(",");
        b.append("PrivateKey:").append(this.getPrivateKey()).append(",");
        b.append("PublicKey:").append(this.getPublicKey()).append(",");
        b.append("RepoPath:").append(this.getRepoPath()).append(",");
        b.append("Agent:").append(this.getAgent()).append(",");
        b.append("Running:").append(this.getRunning()).append(",");
        b.append("Listener:").append(this.getListener()).append(",");
        return b.append("}").toString();
    }

}
