import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import moin.Node;
import moin.Reader;

/** Adds the file named on the command line to a node in a temporary folder, and reads it back. */
public class Example {
    public static void main(String[] args) throws Exception {
        Path dir = Files.createTempDirectory("moin");
        Node node = new Node(null, dir.resolve("repo").toString());
        node.identity();
        node.openDatabase();
        String cid = node.addFile(args[0]);
        System.out.println("added " + args[0] + " as " + cid);
        Reader reader = node.getReader(cid);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (reader.load(65536); reader.getRead() > 0; reader.load(65536)) {
            out.write(reader.getData());
        }
        reader.close();
        System.out.write(out.toByteArray());
        System.out.flush();
    }
}
