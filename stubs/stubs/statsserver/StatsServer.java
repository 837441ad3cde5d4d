// Replacement for the stats server that app.rating.net.ApiClient posts to
// (http://api.example:3000/crossword/v2): takes each POST on 127.0.0.1, records its body and answers {"result":"ok"}.
package stubs.statsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class StatsServer {
    private final int port;
    private final List<String> received = new CopyOnWriteArrayList<>();
    private boolean print;
    private HttpServer server;

    public StatsServer(int port) {
        this.port = port;
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/crossword/v2", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public List<String> received() {
        return received;
    }

    private void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(405, -1);
            exchange.close();
            return;
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        received.add(body);
        if (print) {
            System.out.println("POST " + exchange.getRequestURI() + " " + body);
        }
        byte[] answer = "{\"result\":\"ok\"}".getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    public static void main(String[] args) throws IOException {
        StatsServer server = new StatsServer(args.length > 0 ? Integer.parseInt(args[0]) : 3000);
        server.print = true;
        server.start();
        System.out.println("stats server listening on 127.0.0.1:" + server.port + "/crossword/v2");
    }
}
