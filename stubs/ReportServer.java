// Stand-in for the report server, which can't be had here: not the real service.
// Listens on 127.0.0.1, takes a POST of records (one a line, UTF-8), prints each record and
// answers 200. Run: java stubs/ReportServer.java PORT
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class ReportServer {
    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String body;
            try (InputStream in = exchange.getRequestBody()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            for (String record : body.split("\n")) {
                if (!record.isEmpty()) {
                    System.out.println("record: " + record);
                }
            }
            System.out.flush();
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        System.out.println("ReportServer listening on http://127.0.0.1:" + port + "/");
        System.out.flush();
    }
}
