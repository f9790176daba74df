// Stand-in for the gateway's outside services, on this machine: engage-pro-login-service and the back-end services.
// Start from the project's root: java stubs/EngageProStub.java [port] (default 9090, the port that backend.servers names).

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EngageProStub {

    // CRM users, one "userName:password" a line, in users.txt beside this file.
    private static final Path USERS = Path.of("stubs", "users.txt");

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9090;
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", EngageProStub::handle);
        server.start();
        System.out.println("Stand-in listening on localhost:" + port);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String body;
        if ("POST".equals(exchange.getRequestMethod()) && "/login/crm".equals(exchange.getRequestURI().getPath())) {
            String user = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            List<String> users = Files.readAllLines(USERS);
            body = String.valueOf(users.contains(field(user, "userName") + ":" + field(user, "password")));
        } else {
            body = "{\"method\":\"" + exchange.getRequestMethod()
                    + "\",\"path\":\"" + quote(exchange.getRequestURI().getPath())
                    + "\",\"username\":\"" + quote(exchange.getRequestHeaders().getFirst("username"))
                    + "\",\"clientid\":\"" + quote(exchange.getRequestHeaders().getFirst("clientid"))
                    + "\",\"contentType\":\"" + quote(exchange.getRequestHeaders().getFirst("Content-Type")) + "\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static String field(String json, String name) {
        Matcher matcher = Pattern.compile("\"" + name + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return matcher.find() ? matcher.group(1) : null;
    }

    private static String quote(String value) {
        return value == null ? "" : value.replace("\\", "\\\\").replace("\"", "\\\"");
    }
}
