// Stand-in for the app's backend api-3.php (JDK only). Decrypts form field r (hex AES/CBC like MCrypt),
// answers app_init, timechecker, timechecker_stop, fcm_set from the data file beside it, serves /img/<file>.
// Licence rule: every user is unpaid and timechecker always answers "denied".
// Run: java stubs/backend/fzbackend/Api3Server.java <port> [data-file]
package fzbackend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Api3Server {
    private static final Pattern PAIR = Pattern.compile("\"([^\"\\\\]*)\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");
    private final Path dataFile;
    private final Map<String, String> tokenByDevice = new HashMap<>();
    private final Map<String, String> firebaseByToken = new HashMap<>();
    private final Map<String, Instant> stopByToken = new HashMap<>();
    private HttpServer server;

    private Api3Server(Path dataFile) { this.dataFile = dataFile; }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        Path data = Path.of(args.length > 1 ? args[1] : "stubs/backend/data.json");
        HttpServer s = start(port, data);
        System.out.println("Api3Server on http://127.0.0.1:" + s.getAddress().getPort() + "/api-3.php data=" + data);
    }

    /** Starts the stand-in on 127.0.0.1:port (0 = any free port). */
    public static HttpServer start(int port, Path dataFile) throws IOException {
        Api3Server api = new Api3Server(dataFile.toAbsolutePath());
        api.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        api.server.createContext("/", api::handle);
        api.server.start();
        return api.server;
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.endsWith("api-3.php") && ex.getRequestMethod().equals("POST")) {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                String answer = answer(body);
                send(ex, answer == null ? 400 : 200, "text/plain", answer == null ? "Bad request" : answer);
            } else if (path.startsWith("/img/") && ex.getRequestMethod().equals("GET")) {
                Path file = dataFile.resolveSibling("img").resolve(Path.of(path).getFileName().toString());
                if (Files.isRegularFile(file)) {
                    System.out.println("img " + file.getFileName());
                    send(ex, 200, "image/png", Files.readAllBytes(file));
                } else send(ex, 404, "text/plain", "Not found");
            } else send(ex, 404, "text/plain", "Not found");
        } finally {
            ex.close();
        }
    }

    /** The answer for a form body, or null for HTTP 400. */
    private String answer(String body) throws IOException {
        Map<String, String> q = new LinkedHashMap<>();
        try {
            String r = "";
            for (String kv : body.split("&")) {
                if (kv.startsWith("r=")) r = URLDecoder.decode(kv.substring(2), StandardCharsets.UTF_8);
            }
            Matcher m = PAIR.matcher(new String(cipher(Cipher.DECRYPT_MODE).doFinal(HexFormat.of().parseHex(r.trim())), StandardCharsets.UTF_8));
            while (m.find()) q.put(m.group(1), m.group(2));
        } catch (Exception e) {
            System.out.println("400 undecryptable r");
            return null;
        }
        String action = q.isEmpty() ? "" : q.keySet().iterator().next();
        String token = q.getOrDefault("access_token", "");
        switch (action) {
            case "app_init": {
                String device = q.getOrDefault("device_id", "");
                String user = tokenByDevice.computeIfAbsent(device, d -> UUID.randomUUID().toString().replace("-", ""));
                String fcm = q.getOrDefault("firebase_token", "");
                if (!fcm.isEmpty()) firebaseByToken.put(user, fcm);
                String data = Files.readString(dataFile).replace("${PORT}", String.valueOf(server.getAddress().getPort()));
                int i = data.indexOf('{') + 1;
                data = data.substring(0, i) + "\"user\":{\"token\":\"" + user + "\",\"subscribe\":0,\"subscribe_active\":false}," + data.substring(i);
                System.out.println("app_init device=" + device + " token=" + user);
                return encrypt(data);
            }
            case "timechecker": {
                long time = 86400 - Instant.now().getEpochSecond() % 86400;
                System.out.println("timechecker token=" + token + " server=" + q.getOrDefault("server_token", "") + " time=" + time + " access=denied");
                return encrypt("{\"time\":" + time + ",\"access\":\"denied\"}");
            }
            case "timechecker_stop":
                stopByToken.put(token, Instant.now());
                System.out.println("timechecker_stop token=" + token);
                return "OK";
            case "fcm_set":
                firebaseByToken.put(token, q.getOrDefault("firebase_token", ""));
                System.out.println("fcm_set token=" + token + " firebase_token=" + q.getOrDefault("firebase_token", ""));
                return "OK";
            default:
                System.out.println("400 unknown action " + action);
                return null;
        }
    }

    private static String encrypt(String text) {
        try {
            return HexFormat.of().formatHex(cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Cipher cipher(int mode) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec("fzB3lv3t3cK3y16!".getBytes(StandardCharsets.US_ASCII), "AES"),
                new IvParameterSpec("fzIv2026belvetec".getBytes(StandardCharsets.US_ASCII)));
        return c;
    }

    private static void send(HttpExchange ex, int code, String type, String text) throws IOException {
        send(ex, code, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
