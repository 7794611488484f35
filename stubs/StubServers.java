/*
 * Stand-in for the servers the player talks to, all on this machine:
 * the Need for Madness Multiplayer server and the Mod Archive (files on
 * port 80, each host its own folder), the update server (files too, over
 * https only, on port 443) and the ModArchive search server (https on port
 * 443), which searches a small catalogue.
 *
 * java stubs/StubServers.java <folder of the hosts> <keystore> <password>
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServers {

    static Path root;

    public static void main(String[] args) throws Exception {
        root = Paths.get(args[0]);

        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
        http.createContext("/", StubServers::serveFile);
        http.start();

        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(args[1])) {
            keys.load(in, args[2].toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, args[2].toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/modplayer/search.jsp", StubServers::search);
        https.createContext("/", StubServers::serveFile);
        https.start();
        System.out.println("Stand-in servers listening on 127.0.0.1:80 and :443, serving " + root);
    }

    /** a file of the host's folder; the Mod Archive gives a module by its id,
     * the update server answers over https only */
    static void serveFile(HttpExchange ex) throws IOException {
        String host = ex.getRequestHeaders().getFirst("Host").replaceAll(":.*", "");
        String path = ex.getRequestURI().getPath();
        if (path.equals("/data/downloads.php")) {
            path = "/modules/" + query(ex).get("moduleid");
        }
        Path file = root.resolve(host + path).normalize();
        boolean refused = host.equals("updates.example") && !(ex instanceof HttpsExchange);
        if (refused || !file.startsWith(root) || !Files.isRegularFile(file)) {
            reply(ex, 404, "Not found".getBytes());
        } else {
            reply(ex, 200, Files.readAllBytes(file));
        }
    }

    /** searches the catalogue: filename|id|name|date|author a line; type 0 by name, 1 by author */
    static void search(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex);
        StringBuilder out = new StringBuilder();
        try {
            int field = Integer.parseInt(q.get("type")) == 0 ? 2 : 4;
            String value = q.get("value").toLowerCase();
            for (String line : Files.readAllLines(root.resolve("modsearch.example/catalogue.txt"))) {
                if (!line.isBlank() && line.split("\\|")[field].toLowerCase().contains(value)) {
                    out.append(line).append('\n');
                }
            }
            out.insert(0, out.length() == 0 ? "NO RESULTS\n" : "RESULTS\n");
        } catch (RuntimeException e) {
            out = new StringBuilder("EXCEPTION " + e + "\n");
        }
        reply(ex, 200, out.toString().getBytes(StandardCharsets.ISO_8859_1));
    }

    static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                q.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.ISO_8859_1) : "");
            }
        }
        return q;
    }

    static void reply(HttpExchange ex, int code, byte[] body) throws IOException {
        System.out.println(code + " " + ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI());
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
