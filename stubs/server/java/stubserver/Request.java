package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The parameters of one request, from its query and its body (urlencoded or multipart/form-data). */
public final class Request {
    private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"");
    final String controller;
    final String action;
    private final Map<String, String> params = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();

    Request(HttpExchange exchange) throws Exception {
        form(exchange.getRequestURI().getRawQuery());
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data"))
            multipart(body, type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", ""));
        else
            form(new String(body, StandardCharsets.UTF_8));
        controller = params.remove("Controller");
        action = params.remove("action");
    }

    /** The named parameter, or null if it was not sent. */
    public String param(String name) {
        return params.get(name);
    }

    /**
     * Whether the "key" parameter is the signature UrlBuilder.addEncryption makes: the lower-case MD5
     * of "#SIGNATURE_SALT#" and the other parameters as name=value, sorted by name, joined by "&".
     */
    public boolean signed() throws Exception {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> param : new TreeMap<>(params).entrySet())
            if (!param.getKey().equals("key"))
                text.append(text.length() == 0 ? "" : "&").append(param.getKey()).append('=').append(param.getValue());
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(("#SIGNATURE_SALT#" + text).getBytes(StandardCharsets.UTF_8)))
            md5.append(String.format("%02x", b & 0xFF));
        return md5.toString().equals(params.get("key"));
    }

    /** The content of the named file part, or null if none was sent. */
    public byte[] file(String name) {
        return files.get(name);
    }

    private void form(String text) {
        if (text == null || text.isEmpty())
            return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private void multipart(byte[] body, String boundary) {
        // ISO-8859-1 maps bytes to chars one to one, so file parts survive the split
        String raw = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : raw.split(Pattern.quote("--" + boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (part.startsWith("--") || head < 0)
                continue;
            String headers = part.substring(0, head);
            Matcher name = NAME.matcher(headers);
            if (!name.find())
                continue;
            String content = part.substring(head + 4);
            if (content.endsWith("\r\n"))
                content = content.substring(0, content.length() - 2);
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (FILENAME.matcher(headers).find())
                files.put(name.group(1), bytes);
            else
                params.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
        }
    }
}
