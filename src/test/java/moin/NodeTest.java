/*
 * Covers node behaviour that needs no network and no running daemon. The tests check the
 * replaceable closed error, what the constructors keep, key creation and restore, the identify
 * JSON and peer ID checks. They also check that openDatabase creates the repository and that
 * VerifBS forwards listener calls to the listener it is given.
 */
package moin;

import static org.junit.Assert.*;

import java.io.File;
import java.util.Base64;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NodeTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test public void errClosedIsGosAndCanBeReplaced() throws Exception {
        Exception original = Moin.getErrClosed();
        assertEquals("closed", original.getMessage());
        // Moin.create makes a directory at the given path.
        Datastore ds = Moin.create(tmp.getRoot() + "/ds");
        assertTrue(new File(tmp.getRoot(), "ds").isDirectory());
        ds.close();
        // The closed error is static and shared with the other tests, so the finally block
        // restores the original after close is shown to throw the replacement.
        Moin.setErrClosed(new Exception("already shut"));
        try {
            ds.close();
            fail();
        } catch (Exception e) {
            assertEquals("already shut", e.getMessage());
        } finally {
            Moin.setErrClosed(original);
        }
    }

    @Test public void nodeKeepsPathAndListener() {
        Recorder r = new Recorder();
        Node n = new Node(r, "repo");
        assertEquals("repo", n.getRepoPath());
        assertSame(r, n.getListener());
        VerifBS v = new VerifBS();
        // newNode keeps the repository path, and the listener it reports is a VerifBS.
        Node m = Moin.newNode(v, "other");
        assertEquals("other", m.getRepoPath());
        assertTrue(m.getListener() instanceof VerifBS);
    }

    @Test public void identityMakesAndRestoresKeys() throws Exception {
        Node n = new Node(null, "repo");
        try {
            // There is no key before identity, so getRawPrivateKey throws.
            n.getRawPrivateKey();
            fail();
        } catch (Exception expected) {
        }
        n.identity();
        // identity creates a key whose peer ID starts with 12D3KooW and whose raw private key
        // decodes from Base64 to 64 bytes.
        assertTrue(n.getPeerID().startsWith("12D3KooW"));
        assertNotEquals("", n.getPublicKey());
        assertEquals(64, Base64.getDecoder().decode(n.getRawPrivateKey()).length);
        Node same = new Node(null, "repo");
        // Setting a saved key before identity restores the same peer ID; a 3-byte key makes
        // identity throw.
        same.setPrivateKey(n.getPrivateKey());
        same.identity();
        assertEquals(n.getPeerID(), same.getPeerID());
        Node bad = new Node(null, "repo");
        bad.setPrivateKey(Base64.getEncoder().encodeToString(new byte[] {1, 2, 3}));
        try {
            bad.identity();
            fail();
        } catch (Exception expected) {
        }
    }

    @Test public void idAndPidCheck() throws Exception {
        Node n = new Node(null, "repo");
        n.setAgent("tester/1");
        n.identity();
        String id = n.id();
        assertTrue(id, id.contains("\"ID\":\"" + n.getPeerID() + "\""));
        assertTrue(id, id.contains("\"PublicKey\":\"" + n.getPublicKey() + "\""));
        assertTrue(id, id.contains("\"AgentVersion\":\"tester/1\""));
        assertTrue(id, id.contains("\"ProtocolVersion\":\"/"));
        n.pidCheck(n.getPeerID());
        try {
            n.pidCheck("abc");
            fail();
        } catch (Exception expected) {
        }
    }

    @Test public void openDatabaseCreatesTheRepo() throws Exception {
        File repo = new File(tmp.getRoot(), "repo");
        new Node(null, repo.getPath()).openDatabase();
        assertTrue(repo.isDirectory());
    }

    @Test public void verifBSHandsCallsToItsListener() {
        VerifBS v = new VerifBS();
        // With no listener set, this call goes nowhere. After setListener, each call reaches r in
        // order as a name or name:argument.
        v.info("nobody hears this");
        Recorder r = new Recorder();
        v.setListener(r);
        v.info("x");
        v.error("e");
        v.verbose("v");
        v.seeding(3);
        v.reachablePublic();
        v.reachablePrivate();
        v.reachableUnknown();
        assertEquals(List.of("info:x", "error:e", "verbose:v", "seeding:3", "reachablePublic",
                "reachablePrivate", "reachableUnknown"), r.calls);
        // hashOnRead is only called here, with nothing asserted.
        new BS().hashOnRead(true);
    }
}
