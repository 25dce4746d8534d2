/*
 * Runs several nodes in one process, each with its own temporary repository and agent string. The
 * tests check what happens between nodes over loopback TCP: connecting, peer info, identify,
 * disconnecting, blocking, connection trimming, fetching content and resolving names. node
 * prepares a node without networking. start runs its daemon on a daemon thread, records the node
 * for the @After stop, and waits until it reports running. eventually retries a condition because
 * state on the far side of a connection changes asynchronously.
 */
package moin;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NetworkTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Every node whose daemon was started, in start order; stop clears each node's running flag
     * after a test.
     */
    final List<Node> started = new ArrayList<>();

    Node node(Recorder r) throws Exception {
        Node n = new Node(r, tmp.newFolder().getPath());
        // The agent is agent-N, where N is the number of nodes started so far. In
        // connectAndAskAPeer, b is therefore agent-1.
        n.setAgent("agent-" + started.size());
        n.identity();
        n.openDatabase();
        return n;
    }

    Thread start(Node n) throws Exception {
        Thread t = new Thread(() -> {
            try {
                n.daemon();
            } catch (Exception e) {
                // Runnable cannot throw checked exceptions, so a daemon failure surfaces as an
                // uncaught exception on this thread.
                throw new RuntimeException(e);
            }
        });
        t.setDaemon(true);
        t.start();
        started.add(n);
        eventually(n::getRunning);
        return t;
    }

    Node started(Recorder r) throws Exception {
        Node n = node(r);
        start(n);
        return n;
    }

    @After public void stop() {
        started.forEach(n -> n.setRunning(false));
    }

    static String addr(Node n) {
        return "/ip4/127.0.0.1/tcp/" + n.getPort() + "/p2p/" + n.getPeerID();
    }

    static void eventually(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 checks 10 ms apart, about 5 s, then one last check that fails the test if the
        // condition is still false.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test public void daemonRunsUntilStopped() throws Exception {
        Recorder r = new Recorder();
        Node a = node(r);
        try {
            // swarmPeers throws while the daemon has not been started.
            a.swarmPeers();
            fail();
        } catch (Exception expected) {
        }
        Thread t = start(a);
        assertTrue(a.getPort() > 0);
        // Starting the daemon reports reachability as unknown and logs at least one info: message.
        assertTrue(r.calls.toString(), r.has("reachableUnknown") && r.has("info:"));
        Node b = node(null);
        // a already holds this port, so b's daemon() throws instead of running.
        b.setPort(a.getPort());
        try {
            b.daemon();
            fail();
        } catch (Exception expected) {
        }
        a.setRunning(false);
        // setRunning(false) makes daemon() return, so the thread ends within the 5 s join.
        t.join(5000);
        assertFalse(t.isAlive());
    }

    @Test public void connectAndAskAPeer() throws Exception {
        Recorder r = new Recorder();
        Node a = started(r);
        Node b = started(null);
        assertTrue(a.swarmConnect(addr(b), 5));
        assertTrue(a.isConnected(b.getPeerID()));
        eventually(() -> isConnected(b, a));
        // After a peer connects, a reports reachablePublic and logs verbose: messages.
        assertTrue(r.calls.toString(), r.has("reachablePublic") && r.has("verbose:"));
        String peer = a.swarmPeer(b.getPeerID());
        // swarmPeer answers with JSON holding the peer's loopback address, its ID, a latency and a
        // muxer protocol path.
        for (String field : new String[] {"\"Addr\":\"/ip4/127.0.0.1/tcp/", "\"Peer\":\"" + b.getPeerID(), "\"Latency\":", "\"Muxer\":\"/"}) {
            assertTrue(peer, peer.contains(field));
        }
        assertTrue(a.swarmPeers().contains(b.getPeerID()));
        String id = a.idWithTimeout(b.getPeerID(), 5);
        assertTrue(id, id.contains("\"ID\":\"" + b.getPeerID()) && id.contains("\"AgentVersion\":\"agent-1\""));
        assertEquals("agent-1", a.pidInfo(b.getPeerID()));
        assertTrue(a.swarmDisconnect(b.getPeerID()));
        // A second disconnect returns false because no connection is left.
        assertFalse(a.swarmDisconnect(b.getPeerID()));
        eventually(() -> !isConnected(b, a));
        assertTrue(b.swarmPeers().contains("\"Peers\":[]"));
        try {
            // Once the nodes are disconnected, identify with timeout 1 fails.
            a.idWithTimeout(b.getPeerID(), 1);
            fail();
        } catch (Exception expected) {
        }
    }

    static boolean isConnected(Node n, Node peer) {
        try {
            return n.isConnected(peer.getPeerID());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test public void badAddressesThrowOrFail() throws Exception {
        Node a = started(null);
        Node b = started(null);
        try {
            // A non-numeric port cannot be parsed and throws. A well-formed address whose peer ID
            // is not the one listening there returns false instead.
            a.swarmConnect("/ip4/127.0.0.1/tcp/x/p2p/" + b.getPeerID(), 5);
            fail();
        } catch (Exception expected) {
        }
        assertFalse(a.swarmConnect("/ip4/127.0.0.1/tcp/" + b.getPort() + "/p2p/" + a.getPeerID(), 5));
        b.setRunning(false);
        // After b stops, dialling it eventually returns false; connects rethrows checked
        // exceptions unchecked so it can be used in a lambda.
        eventually(() -> !connects(a, b));
    }

    static boolean connects(Node n, Node peer) {
        try {
            return n.swarmConnect(addr(peer), 1);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test public void contentComesFromPeers() throws Exception {
        Recorder r = new Recorder();
        Node a = started(r);
        Node b = started(null);
        byte[] data = ContentTest.bytes(3000, 9);
        File f = tmp.newFile();
        Files.write(f.toPath(), data);
        String cid = a.addFile(f.getPath());
        String dir = a.addLinkToDir(a.createEmptyDir(), "f", cid);
        assertTrue(b.swarmConnect(addr(a), 5));
        List<String> links = new ArrayList<>();
        b.ls(dir, new LsInfoClose() {
            public boolean close() { return false; }
            public void lsLink(String json) { links.add(json); }
        });
        assertEquals(1, links.size());
        // b holds no copy of the content, so both the Reader and the Loader get their bytes from
        // a.
        assertArrayEquals(data, ContentTest.readAll(b.getReader(cid)));
        Loader l = b.getLoader(cid);
        l.load(5000);
        assertArrayEquals(data, l.getData());
        // The total size of b's block files must equal the upload a reports through seeding.
        long sent = Arrays.stream(new File(b.getRepoPath(), "blocks").listFiles()).mapToLong(File::length).sum();
        assertTrue(r.calls.toString(), r.has("seeding:" + sent));
    }

    @Test public void aBlockedPeerIsCutOffUntilUnblocked() throws Exception {
        Node a = started(null);
        Node b = started(null);
        File f = tmp.newFile();
        Files.write(f.toPath(), ContentTest.bytes(100, 10));
        String cid = a.addFile(f.getPath());
        assertTrue(b.swarmConnect(addr(a), 5));
        // Blocking drops the connection at once on a's side and eventually on b's. Dialling then
        // fails in both directions, and b cannot fetch a's content.
        a.block(b.getPeerID());
        assertFalse(a.isConnected(b.getPeerID()));
        eventually(() -> !isConnected(b, a));
        assertFalse(b.swarmConnect(addr(a), 5));
        assertFalse(a.swarmConnect(addr(b), 5));
        try {
            b.getReader(cid);
            fail();
        } catch (Exception expected) {
        }
        a.unblock(b.getPeerID());
        assertTrue(b.swarmConnect(addr(a), 5));
        try {
            // block rejects a string that is not a peer ID.
            a.block("abc");
            fail();
        } catch (Exception expected) {
        }
    }

    @Test public void connectionManagerTrimsToLowWater() throws Exception {
        Node a = node(null);
        // High and low water of 1 with a zero grace period: when c connects, a trims back to one
        // connection, dropping b and keeping c.
        a.setHighWater(1);
        a.setLowWater(1);
        a.setGracePeriod("0s");
        start(a);
        Node b = started(null);
        Node c = started(null);
        assertTrue(a.swarmConnect(addr(b), 5));
        assertTrue(a.swarmConnect(addr(c), 5));
        assertFalse(a.isConnected(b.getPeerID()));
        assertTrue(a.isConnected(c.getPeerID()));
    }

    @Test public void ownNameResolvesOffline() throws Exception {
        Node a = node(null);
        String first = a.createEmptyDir();
        // With the last argument true, a node whose daemon never started can publish and resolve
        // its own name. Republishing replaces the value it resolves to.
        a.publishName(first, true);
        assertEquals(first, a.resolveName(a.getPeerID(), 0, 5, true));
        String second = a.addLinkToDir(first, "x", first);
        a.publishName(second, true);
        assertEquals(second, a.resolveName(a.getPeerID(), 0, 5, true));
    }

    @Test public void aPublishedNameResolvesFromPeersAndIsKept() throws Exception {
        Node a = started(null);
        Node b = started(null);
        Node c = started(null);
        String cid = a.createEmptyDir();
        try {
            // With no peer connected, a publish with false fails with ErrPublishFailed's message.
            a.publishName(cid, false);
            fail();
        } catch (Exception e) {
            assertEquals(Moin.getErrPublishFailed().getMessage(), e.getMessage());
        }
        assertTrue(b.swarmConnect(addr(a), 5));
        a.publishName(cid, false);
        assertEquals(cid, b.resolveName(a.getPeerID(), 1, 5, true));
        assertTrue(c.swarmConnect(addr(a), 5));
        assertEquals(cid, c.resolveName(a.getPeerID(), 1, 5, false));
        // After a stops, c still resolves the name with both false and true, so c keeps the record
        // it fetched.
        a.setRunning(false);
        eventually(() -> !isConnected(c, a));
        assertEquals(cid, c.resolveName(a.getPeerID(), 1, 5, false));
        assertEquals(cid, c.resolveName(a.getPeerID(), 1, 5, true));
    }

    @Test public void unknownOrForgedNamesDoNotResolve() throws Exception {
        Node a = node(null);
        Node b = node(null);
        a.publishName(a.createEmptyDir(), true);
        File names = new File(a.getRepoPath(), "names");
        // A record copied under another peer's ID does not resolve, and neither does a malformed
        // name; both fail with ErrResolveFailed's message.
        Files.copy(new File(names, a.getPeerID()).toPath(), new File(names, b.getPeerID()).toPath());
        for (String name : new String[] {b.getPeerID(), "abc"}) {
            try {
                a.resolveName(name, 0, 1, false);
                fail(name);
            } catch (Exception e) {
                assertEquals(Moin.getErrResolveFailed().getMessage(), e.getMessage());
            }
        }
    }
}
