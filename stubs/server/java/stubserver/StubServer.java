// Stands in for the app's own server: every host the app names (see stubs/server/hosts) is this one
// program on 127.0.0.1, port 80 (HTTP) and 443 (HTTPS, key target/stub-server.jks made by the build).
// Requests are routed by their Controller/action parameters to the handlers that the *Api classes
// register; the data lives in a Store seeded from stubs/server/data.json. Paths under /img/ answer
// the bytes of the upload of that name, or else a one-colour PNG.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {
    static final String DATA = "stubs/server/data.json";
    static final String KEYSTORE = "target/stub-server.jks";
    static final char[] PASSWORD = "stubserver".toCharArray();
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static StubServer running;

    /** Answers a request: a String is sent as a page, a Reply as it is, anything else as JSON. */
    public interface Handler {
        Object handle(Request request, Store store) throws Exception;
    }

    /** An answer with its own status, e.g. a redirect. */
    public static final class Reply {
        final int status;
        final String location;
        final Object body;

        Reply(int status, String location, Object body) {
            this.status = status;
            this.location = location;
            this.body = body;
        }
    }

    private final Map<String, Handler> handlers = new HashMap<>();
    private final Store store;

    private StubServer() throws Exception {
        store = new Store(new String(Files.readAllBytes(Paths.get(DATA)), StandardCharsets.UTF_8));
        StartApi.register(this);
        MarketApi.register(this);
        AccountApi.register(this);
        UserApi.register(this);
        GoldApi.register(this);
        CommunityApi.register(this);
        LotteryApi.register(this);
        PointsApi.register(this);

        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        KeyStore keys = KeyStore.getInstance(new File(KEYSTORE), PASSWORD);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer server : new HttpServer[]{http, https}) {
            server.createContext("/", this::serve);
            server.start();
        }
    }

    /** Starts the server once per JVM and returns it. */
    public static synchronized StubServer start() throws Exception {
        if (running == null)
            running = new StubServer();
        return running;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stub server on 127.0.0.1:80 and :443");
    }

    public Store store() {
        return store;
    }

    /** Registers the handler of one Controller/action. */
    public void on(String controller, String action, Handler handler) {
        handlers.put(controller + "/" + action, handler);
    }

    /** A redirect; the link's non-ASCII characters go percent-encoded, as a header carries ASCII only. */
    public static Reply redirect(String url) {
        StringBuilder location = new StringBuilder();
        for (byte b : url.getBytes(StandardCharsets.UTF_8))
            location.append(b >= 0 ? String.valueOf((char) b) : String.format("%%%02X", b & 0xFF));
        return new Reply(302, location.toString(), null);
    }

    private void serve(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/img/")) {
                String name = path.substring(5).split("[/.]")[0];
                Map<String, Object> upload = store.find("uploads", "name", name);
                byte[] picture = upload == null ? png(name) : (byte[]) upload.get("picture");
                send(exchange, 200, URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(picture)), picture);
                return;
            }
            Request request = new Request(exchange);
            Handler handler = handlers.get(request.controller + "/" + request.action);
            Object answer;
            if (handler == null) {
                answer = new Reply(404, null, error("unknown Controller/action: " + request.controller + "/" + request.action));
            } else {
                synchronized (store) {
                    answer = handler.handle(request, store);
                }
            }
            Reply reply = answer instanceof Reply ? (Reply) answer : new Reply(200, null, answer);
            if (reply.location != null)
                exchange.getResponseHeaders().set("Location", reply.location);
            if (reply.body == null)
                send(exchange, reply.status, null, new byte[0]);
            else if (reply.body instanceof String)
                send(exchange, reply.status, "text/html; charset=utf-8", ((String) reply.body).getBytes(StandardCharsets.UTF_8));
            else
                send(exchange, reply.status, "application/json; charset=utf-8", GSON.toJson(reply.body).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(exchange, 500, "application/json; charset=utf-8", GSON.toJson(error(String.valueOf(e))).getBytes(StandardCharsets.UTF_8));
            } catch (Exception ignored) {
            }
        } finally {
            exchange.close();
        }
    }

    /** The body of a refusal: {"result":"0","msg":msg}. */
    public static Map<String, String> error(String msg) {
        Map<String, String> body = new LinkedHashMap<>();
        body.put("result", "0");
        body.put("msg", msg);
        return body;
    }

    /** The body of a success: {"result":"1","msg":msg} and the further key/value pairs given. */
    public static Map<String, String> done(String msg, String... more) {
        Map<String, String> body = new LinkedHashMap<>();
        body.put("result", "1");
        body.put("msg", msg);
        for (int i = 0; i + 1 < more.length; i += 2)
            body.put(more[i], more[i + 1]);
        return body;
    }

    /** Whether a parameter or field is missing or empty. */
    public static boolean blank(Object value) {
        return value == null || value.toString().trim().isEmpty();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws Exception {
        if (type != null)
            exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0)
            exchange.getResponseBody().write(body);
    }

    /** Keeps an uploaded picture under the name and answers the URL that serves its bytes. */
    static String upload(Store store, String name, byte[] picture) {
        Map<String, Object> upload = new LinkedHashMap<>();
        upload.put("name", name);
        upload.put("picture", picture);
        store.add("uploads", upload);
        return "http://api.shop.example/img/" + name + ".png";
    }

    /** A 200x200 PNG of one colour taken from the name. */
    private static byte[] png(String name) throws Exception {
        BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        int hash = name.hashCode() * 0x9E3779B1; // mixed, so that names one letter apart (good1, good2) differ in colour
        int rgb = ((hash ^ hash >>> 13) & 0xFFFFFF) | 0x404040;
        for (int y = 0; y < 200; y++)
            for (int x = 0; x < 200; x++)
                image.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
