/*
 * Stand-in for the invoice integration platform (集成平台) and for the downstream systems rtmart
 * posts to (ESB, 中台, 共享). It is not the real platform: it only plays its part so that rtmart
 * can run on one machine. JDK only, started with
 *
 *   java stubs/platform/ApolloPlatform.java [--http 8090] [--tcp 8091] [--users 10001,10002]
 *        [--token-action userToken] [--short-link-action shortLink]
 *
 * TCP port: the Apollo client SDK connections, one JSON message per line; the first line of a
 * connection announces its clientUserId, every later line is a receipt and is recorded.
 * HTTP port, on loopback:
 *   POST /push/{requestName}?k=v  sends a message to every connected client: the query parameters
 *                                 become header "others", the body is the payload text
 *   POST /api                     the platform API, answered by the "action" header: the token
 *                                 action gives a token to a known user, the short-link action
 *                                 stores the url behind /s/{id}, any other action answers code "1"
 *   GET  /s/{id}                  redirects to the url stored for that short link
 *   POST any other path           the ESB, 中台 or 共享 address: recorded with its Authorization
 *                                 header, answered with the record's number
 *   GET  /received                everything recorded, in order
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class ApolloPlatform {
    private static final List<String> records = new ArrayList<>();
    private static final List<Writer> clients = new CopyOnWriteArrayList<>();
    private static final Map<String, String> shortLinks = new ConcurrentHashMap<>();
    private static final AtomicInteger messageIds = new AtomicInteger();
    private static Set<String> users;
    private static String tokenAction;
    private static String shortLinkAction;

    public static void main(String[] args) throws IOException {
        Map<String, String> options = new HashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            options.put(args[i].replaceFirst("^--", ""), args[i + 1]);
        }
        int httpPort = Integer.parseInt(options.getOrDefault("http", "8090"));
        int tcpPort = Integer.parseInt(options.getOrDefault("tcp", "8091"));
        users = new HashSet<>(Arrays.asList(options.getOrDefault("users", "10001,10002").split(",")));
        tokenAction = options.getOrDefault("token-action", "userToken");
        shortLinkAction = options.getOrDefault("short-link-action", "shortLink");

        ServerSocket tcp = new ServerSocket(tcpPort, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(() -> {
            while (true) {
                try {
                    Socket socket = tcp.accept();
                    new Thread(() -> serveClient(socket)).start();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        acceptor.start();

        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort), 0);
        http.createContext("/", ApolloPlatform::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        System.out.println("platform stand-in: http " + httpPort + ", sdk tcp " + tcpPort + ", users " + users);
    }

    private static void serveClient(Socket socket) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
            Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
            String hello = in.readLine();
            if (hello == null) {
                return;
            }
            record("\"kind\":\"client\",\"clientUserId\":" + quote(field(hello, "clientUserId")));
            clients.add(out);
            String line;
            while ((line = in.readLine()) != null) {
                record("\"kind\":\"receipt\",\"message\":" + line);
            }
            clients.remove(out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if ("GET".equals(method) && "/received".equals(path)) {
            synchronized (records) {
                answer(exchange, 200, "[\n" + String.join(",\n", records) + "\n]\n");
            }
        } else if ("GET".equals(method) && path.startsWith("/s/") && shortLinks.containsKey(path.substring(3))) {
            exchange.getResponseHeaders().set("Location", shortLinks.get(path.substring(3)));
            answer(exchange, 302, "");
        } else if ("POST".equals(method) && path.startsWith("/push/")) {
            answer(exchange, 200, push(path.substring(6), exchange.getRequestURI().getRawQuery(), body));
        } else if ("POST".equals(method) && "/api".equals(path)) {
            answer(exchange, 200, api(exchange, body));
        } else if ("POST".equals(method)) {
            int no = record("\"kind\":\"post\",\"path\":" + quote(path) + ",\"authorization\":"
                    + quote(exchange.getRequestHeaders().getFirst("Authorization")) + ",\"body\":" + quote(body));
            answer(exchange, 200, "{\"code\":\"1\",\"recordNo\":" + no + "}");
        } else {
            answer(exchange, 404, "{\"message\":\"not found\"}");
        }
    }

    private static String push(String requestName, String query, String payload) {
        StringBuilder others = new StringBuilder();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                others.append(others.length() == 0 ? "" : ",").append(quote(decode(kv[0])))
                        .append(':').append(quote(kv.length > 1 ? decode(kv[1]) : ""));
            }
        }
        String msgId = "m-" + messageIds.incrementAndGet();
        String line = "{\"header\":{\"msgId\":" + quote(msgId) + ",\"requestName\":" + quote(requestName)
                + ",\"others\":{" + others + "}},\"payload\":{\"obj\":" + quote(payload) + "}}\n";
        int sent = 0;
        for (Writer client : clients) {
            try {
                synchronized (client) {
                    client.write(line);
                    client.flush();
                }
                sent++;
            } catch (IOException e) {
                clients.remove(client);
            }
        }
        return "{\"msgId\":" + quote(msgId) + ",\"clients\":" + sent + "}";
    }

    private static String api(HttpExchange exchange, String body) {
        String action = exchange.getRequestHeaders().getFirst("action");
        record("\"kind\":\"api\",\"action\":" + quote(action) + ",\"serialNo\":"
                + quote(exchange.getRequestHeaders().getFirst("serialNo")) + ",\"authentication\":"
                + quote(exchange.getRequestHeaders().getFirst("Authentication")) + ",\"body\":" + quote(body));
        if (tokenAction.equals(action)) {
            if (!users.contains(field(body, "username"))) {
                return "{\"code\":\"0\",\"message\":\"user not found\"}";
            }
            return "{\"code\":\"1\",\"message\":\"success\",\"accessToken\":" + quote(UUID.randomUUID().toString()) + "}";
        }
        if (shortLinkAction.equals(action)) {
            String id = UUID.randomUUID().toString().substring(0, 8);
            shortLinks.put(id, field(body, "url"));
            String shortUrl = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/s/" + id;
            return "{\"code\":\"TXWR000000\",\"message\":\"success\",\"result\":{\"shortUrl\":" + quote(shortUrl) + "}}";
        }
        return "{\"code\":\"1\",\"message\":\"success\"}";
    }

    private static int record(String fields) {
        synchronized (records) {
            int no = records.size() + 1;
            records.add("{\"no\":" + no + "," + fields + "}");
            System.out.println(records.get(no - 1));
            return no;
        }
    }

    private static void answer(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The string value of a top-level field in a JSON text, or null. */
    private static String field(String json, String name) {
        int at = json.indexOf("\"" + name + "\"");
        if (at < 0) {
            return null;
        }
        int i = json.indexOf(':', at) + 1;
        while (i < json.length() && Character.isWhitespace(json.charAt(i))) {
            i++;
        }
        if (i >= json.length() || json.charAt(i) != '"') {
            return null;
        }
        StringBuilder value = new StringBuilder();
        for (i++; i < json.length() && json.charAt(i) != '"'; i++) {
            char c = json.charAt(i);
            if (c == '\\') {
                c = json.charAt(++i);
                if (c == 'u') {
                    c = (char) Integer.parseInt(json.substring(i + 1, i + 5), 16);
                    i += 4;
                } else if (c == 'n') {
                    c = '\n';
                } else if (c == 't') {
                    c = '\t';
                } else if (c == 'r') {
                    c = '\r';
                }
            }
            value.append(c);
        }
        return value.toString();
    }

    private static String quote(String text) {
        if (text == null) {
            return "null";
        }
        StringBuilder out = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c == '\n') {
                out.append("\\n");
            } else if (c < 0x20) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.append('"').toString();
    }
}
