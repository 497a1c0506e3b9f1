// Stand-in for MongoDB (mongo-java-server, test.stock seeded from FILE) and the quote API (GET
// localhost:8081/SYMBOL, from FILE read anew); FILE: SYMBOL PRICE VOLUME a line. Says "ready" on stderr.
import com.mongodb.client.MongoClients;
import com.sun.net.httpserver.HttpServer;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import java.net.InetSocketAddress;
import java.nio.file.*;
import java.util.stream.Stream;
import org.bson.Document;

public class Stubs {
    public static void main(String[] args) throws Exception {
        // Data lives only in memory and is lost when this process ends, unlike a real MongoDB
        // server, which keeps it on disk.
        new MongoServer(new MemoryBackend()).bind("localhost", 27017);
        var stocks = MongoClients.create().getDatabase("test").getCollection("stock");
        read(args[0]).forEach(s -> stocks.insertOne(
                Document.parse("{stockSymbol:'" + s[0] + "',stockPrice:" + s[1] + ",volume:" + s[2] + "}")));
        HttpServer.create(new InetSocketAddress("localhost", 8081), 0).createContext("/", x -> {
            var quote = read(args[0]).filter(s -> x.getRequestURI().getPath().equals("/" + s[0]))
                    .map(s -> "{\"price\":" + s[1] + ",\"volume\":" + s[2] + ",\"timestamp\":"
                            + System.currentTimeMillis() / 1000 + "}").findAny().orElse("").getBytes();
            x.getResponseHeaders().add("Content-Type", "application/json");
            x.sendResponseHeaders(quote.length > 0 ? 200 : 404, 0);
            x.getResponseBody().write(quote);
            x.close();
        }).getServer().start();
        System.err.println("ready");
    }

    static Stream<String[]> read(String file) throws java.io.IOException {
        return Files.readAllLines(Path.of(file)).stream().map(line -> line.split(" "));
    }
}
