import java.nio.file.Files;
import java.nio.file.Path;
import moin.Node;

/** Makes a node in a temporary folder and prints its id. */
public class Example {
    public static void main(String[] args) throws Exception {
        Path dir = Files.createTempDirectory("moin");
        Node node = new Node(null, dir.resolve("repo").toString());
        node.identity();
        node.openDatabase();
        System.out.println(node.id());
    }
}
