/*
 * Exercises one node's local content store without networking. The tests add files and streamed
 * data, build folders, read back through Reader and Loader, remove and garbage-collect blocks, and
 * check that a corrupt block is reported. open gives each test a node on a fresh temporary folder
 * with identity and database ready. bytes returns seeded pseudo-random data, so the same seed
 * gives identical bytes and therefore identical content ids. write and readAll are streaming
 * helpers that NetworkTest reuses.
 */
package moin;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ContentTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Shared by every node a test opens, so has() sees events from all of them.
     */
    final Recorder listener = new Recorder();

    static byte[] bytes(int n, int seed) {
        byte[] b = new byte[n];
        new Random(seed).nextBytes(b);
        return b;
    }

    Node open() throws Exception {
        Node n = new Node(listener, tmp.newFolder().getPath());
        n.identity();
        n.openDatabase();
        return n;
    }

    /** Adds data through a Writer whose stream hands it on in pieces of at most 700 bytes. */
    static String write(Node n, byte[] data, String chunker) throws Exception {
        Writer w = n.getWriter();
        w.getAdder().setChunker(chunker);
        // A one-element array lets the lambda advance the offset. Each call hands over the next
        // min(max, 700, remaining) bytes, so 3000 bytes with a large max arrive as 700, 700, 700,
        // 700 and 200, and an empty array once nothing remains.
        int[] at = {0};
        String cid = w.stream(max -> {
            int k = (int) Math.min(Math.min(max, 700), data.length - at[0]);
            w.setData(Arrays.copyOfRange(data, at[0], at[0] + k));
            at[0] += k;
        });
        // getWritten equal to the input length shows that the piecewise hand-off neither dropped
        // nor repeated bytes.
        assertEquals(data.length, w.getWritten());
        return cid;
    }

    static byte[] readAll(Reader r) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Loads at most 1000 bytes at a time until getRead reports 0, gathering the whole content
        // in order.
        for (r.load(1000); r.getRead() > 0; r.load(1000)) {
            out.write(r.getData());
        }
        return out.toByteArray();
    }

    @Test public void addFileGivesTheSameCidForTheSameBytes() throws Exception {
        Node n = new Node(listener, tmp.newFolder().getPath());
        File f = tmp.newFile();
        Files.write(f.toPath(), bytes(5000, 1));
        // Before openDatabase, addFile throws with the same message as Moin.getErrClosed. identity
        // is never called in this test, so adding content needs only the database.
        try {
            n.addFile(f.getPath());
            fail();
        } catch (Exception e) {
            assertEquals(Moin.getErrClosed().getMessage(), e.getMessage());
        }
        n.openDatabase();
        String cid = n.addFile(f.getPath());
        assertTrue(cid.startsWith("Qm"));
        File g = tmp.newFile();
        Files.write(g.toPath(), bytes(5000, 1));
        // A second file holding the same seeded bytes yields the same id, so the id follows the
        // content and not the path.
        assertEquals(cid, n.addFile(g.getPath()));
        try {
            n.addFile(tmp.getRoot() + "/missing");
            fail();
        } catch (Exception expected) {
        }
    }

    @Test public void writerStreamAddsExactlyTheBytesGiven() throws Exception {
        Node n = open();
        byte[] data = bytes(3000, 2);
        File f = tmp.newFile();
        Files.write(f.toPath(), data);
        // Streaming with chunker size-262144 gives the same id as addFile for these 3000 bytes.
        // size-1024 splits the same bytes differently and so yields another id.
        assertEquals(n.addFile(f.getPath()), write(n, data, "size-262144"));
        assertNotEquals(n.addFile(f.getPath()), write(n, data, "size-1024"));
        Writer w = n.getWriter();
        w.setData(data);
        assertEquals(w, w);
        assertEquals(w.hashCode(), w.hashCode());
    }

    @Test public void foldersAndLs() throws Exception {
        Node n = open();
        String a = write(n, bytes(10, 3), "size-1024");
        String b = write(n, bytes(10, 4), "size-1024");
        String dir = n.addLinkToDir(n.createEmptyDir(), "a", a);
        // Linking a second id under the existing name b replaces the first link, so ls later shows
        // b pointing at the second file.
        dir = n.addLinkToDir(dir, "b", a);
        dir = n.addLinkToDir(dir, "b", b);
        List<String> seen = new ArrayList<>();
        LsInfoClose all = new LsInfoClose() {
            // With close always false, ls reports every link as JSON with Name, Hash and an empty
            // Target.
            public boolean close() { return false; }
            public void lsLink(String json) { seen.add(json); }
        };
        n.ls(dir, all);
        assertEquals(List.of("{\"Name\":\"a\",\"Hash\":\"" + a + "\",\"Target\":\"\"}",
                "{\"Name\":\"b\",\"Hash\":\"" + b + "\",\"Target\":\"\"}"), seen);
        seen.clear();
        n.ls(dir, new LsInfoClose() {
            // close turns true once one link has been reported, and ls then stops with exactly one
            // link seen.
            public boolean close() { return !seen.isEmpty(); }
            public void lsLink(String json) { seen.add(json); }
        });
        assertEquals(1, seen.size());
        dir = n.removeLinkFromDir(dir, "a");
        seen.clear();
        n.ls(dir, all);
        assertEquals(1, seen.size());
        // Removing a name that is no longer in the folder throws.
        try {
            n.removeLinkFromDir(dir, "a");
            fail();
        } catch (Exception expected) {
        }
    }

    @Test public void readerLoadsReadsAtSeeksAndCloses() throws Exception {
        Node n = open();
        byte[] data = bytes(4500, 5);
        String cid = write(n, data, "size-1024");
        Reader r = n.getReader(cid);
        assertEquals(data.length, r.getSize());
        assertArrayEquals(data, readAll(r));
        // readAt(1000, 100) fills getData with bytes 1000 to 1099, even though readAll has already
        // run to the end.
        r.readAt(1000, 100);
        assertArrayEquals(Arrays.copyOfRange(data, 1000, 1100), r.getData());
        assertEquals(r, r);
        assertEquals(r.hashCode(), r.hashCode());
        // From offset 4400, load(1000) returns only the last 100 bytes, because the content ends
        // at 4500.
        r.seek(4400);
        r.load(1000);
        assertArrayEquals(Arrays.copyOfRange(data, 4400, 4500), r.getData());
        r.close();
        try {
            r.load(10);
            fail();
        } catch (Exception e) {
            assertEquals(Moin.getErrClosed().getMessage(), e.getMessage());
        }
        // A Loader seeks and loads the same way: load(3000) from offset 2000 yields the 2500 bytes
        // that remain.
        Loader l = n.getLoader(cid);
        l.seek(2000);
        l.load(3000);
        assertArrayEquals(Arrays.copyOfRange(data, 2000, 4500), l.getData());
        // Reading fails for a folder id and for a string that is not an id at all.
        for (String bad : new String[] {n.createEmptyDir(), "abc"}) {
            try {
                n.getReader(bad);
                fail(bad);
            } catch (Exception expected) {
            }
        }
    }

    @Test public void rmAndGcSpareWhatPinsReach() throws Exception {
        Node n = open();
        byte[] data = bytes(3000, 6);
        String whole = write(n, data, "size-1024");
        String first = write(n, Arrays.copyOf(data, 1024), "size-1024");
        File blocks = new File(n.getRepoPath(), "blocks");
        // With size-1024, the 3000 bytes make three chunk blocks of 1024, 1024 and 952 bytes plus
        // a root that links them. The 1024-byte prefix matches the first chunk, so it adds no file
        // and the total stays 4.
        assertEquals(4, blocks.list().length);
        // With false, only the root block file goes, leaving the three chunks.
        n.rm(whole, false);
        assertEquals(3, blocks.list().length);
        // Garbage collection deletes the blocks that no pin reaches. Only the block shared with
        // first survives, so first stays readable.
        n.repoGC();
        assertEquals(1, blocks.list().length);
        assertArrayEquals(Arrays.copyOf(data, 1024), readAll(n.getReader(first)));

        String again = write(n, data, "size-1024");
        // With true, the whole tree is removed except the block still held by first, so the count
        // stays at 1.
        n.rm(again, true);
        assertEquals(1, blocks.list().length);
        try {
            n.getReader(again);
            fail();
        } catch (Exception expected) {
        }
        assertArrayEquals(Arrays.copyOf(data, 1024), readAll(n.getReader(first)));
    }

    @Test public void cidCheck() throws Exception {
        Node n = open();
        n.cidCheck(n.createEmptyDir());
        try {
            n.cidCheck("abc");
            fail();
        } catch (Exception expected) {
        }
    }

    @Test public void aCorruptBlockFailsTheReadAndIsReported() throws Exception {
        Node n = open();
        String cid = write(n, bytes(100, 7), "size-1024");
        // Overwrites the block file named by the id with other bytes. The stored content no longer
        // matches its id, so getReader fails and an error: call reaches the listener.
        Files.write(new File(n.getRepoPath(), "blocks/" + cid).toPath(), bytes(100, 8));
        try {
            n.getReader(cid);
            fail();
        } catch (Exception expected) {
        }
        assertTrue(listener.calls.toString(), listener.has("error:"));
    }
}
