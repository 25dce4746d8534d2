/*
 * Runs two local nodes end to end. Each node gets a fresh temporary repository, an identity, an
 * open database and a daemon on its own thread. A adds a file, and B dials A over loopback TCP. A
 * then publishes the file's id under its name, and B resolves that name and streams the content to
 * standard output. start waits on getRunning before returning, so main uses each node only after
 * its daemon is up.
 */
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import moin.Node;
import moin.Reader;

/**
 * Two nodes in temporary folders: A adds the file named on the command line and publishes its
 * name; B connects to A, resolves the name, and reads the file from A.
 */
public class Example {
    static Node start(String name) throws Exception {
        Path dir = Files.createTempDirectory("moin-" + name);
        Node node = new Node(null, dir.resolve("repo").toString());
        node.identity();
        node.openDatabase();
        Thread daemon = new Thread(() -> {
            try {
                node.daemon();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        // Marked as a daemon thread so the JVM can exit when main returns, even though
        // node.daemon() is still running.
        daemon.setDaemon(true);
        daemon.start();
        // Polls every 10 ms with no upper bound, so start returns only after the daemon reports
        // running.
        while (!node.getRunning()) {
            Thread.sleep(10);
        }
        return node;
    }

    public static void main(String[] args) throws Exception {
        Node a = start("a");
        Node b = start("b");
        // args[0] must be given: it is the path of the file A adds, and the returned id is what A
        // later publishes.
        String cid = a.addFile(args[0]);
        System.out.println("A added " + args[0] + " as " + cid);
        String addr = "/ip4/127.0.0.1/tcp/" + a.getPort() + "/p2p/" + a.getPeerID();
        System.out.println("B connects to " + addr + ": " + b.swarmConnect(addr, 5));
        // Published only after B has connected: the tests show that publishName with false fails
        // while no peer is connected.
        a.publishName(cid, false);
        String resolved = b.resolveName(a.getPeerID(), 1, 5, false);
        System.out.println("B resolves the name " + a.getPeerID() + " to " + resolved);
        Reader reader = b.getReader(resolved);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Each load asks for up to 65536 bytes, and getRead returning 0 ends the loop, so content
        // of any length is copied chunk by chunk.
        for (reader.load(65536); reader.getRead() > 0; reader.load(65536)) {
            out.write(reader.getData());
        }
        reader.close();
        System.out.println("B read " + out.size() + " bytes:");
        System.out.write(out.toByteArray());
        System.out.flush();
        a.setRunning(false);
        b.setRunning(false);
    }
}
