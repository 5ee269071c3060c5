package io.influx.library.influxnetrequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** NetRequest against a loopback server that keeps what it got and answers with a fixed body. */
@RunWith(RobolectricTestRunner.class)
public class NetRequestTest {
    private HttpServer server;
    private String query, type, body;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            query = exchange.getRequestURI().getRawQuery();
            type = exchange.getRequestHeaders().getFirst("Content-Type");
            body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            byte[] reply = "{\"result\":\"1\",\"msg\":\"好\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private UrlBuilder builder() {
        UrlBuilder builder = new UrlBuilder(RuntimeEnvironment.getApplication());
        builder.setRequestUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/index.php");
        builder.addParameter("Controller", "PUsers");
        builder.addParameter("action", "Feedback");
        builder.addParameter("content", "西瓜 & 折扣");
        return builder;
    }

    @Test
    public void postSendsControllerActionInUrlAndParametersInBody() throws Exception {
        assertEquals("{\"result\":\"1\",\"msg\":\"好\"}", NetRequest.postStringData(builder()));

        assertEquals("Controller=PUsers&action=Feedback", query);
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&"))
            form.put(pair.substring(0, pair.indexOf('=')), URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
        assertEquals("西瓜 & 折扣", form.get("content"));
        assertEquals("Android", form.get("idiom"));
        assertEquals("watermelondiscount", form.get("app_name"));
        assertEquals("local", form.get("channel"));
        assertEquals(form.get("device_id"), form.get("asid"));
        assertTrue(form.get("device_id").length() > 0);
        assertEquals("好", NetRequest.postMapData(builder()).get("msg"));
    }

    @Test
    public void multiPartSendsFieldsAndFile() throws Exception {
        UrlBuilder builder = builder();
        builder.setFileName("a.jpg");
        builder.setFileInputStream(new ByteArrayInputStream(new byte[]{(byte) 0xff, (byte) 0xd8, 0, 1}));

        assertEquals("{\"result\":\"1\",\"msg\":\"好\"}", NetRequest.multiPart(builder));

        assertEquals("Controller=PUsers&action=Feedback", query);
        assertTrue(type.startsWith("multipart/form-data; boundary="));
        assertTrue(body.contains(raw("name=\"content\"\r\n\r\n西瓜 & 折扣\r\n")));
        assertTrue(body.contains("name=\"idiom\"\r\n\r\nAndroid\r\n"));
        assertTrue(body.contains("name=\"file\"; filename=\"a.jpg\""));
        assertTrue(body.contains("\r\n\r\n\u00ff\u00d8\u0000\u0001\r\n--"));
    }

    /** The text as the server's ISO-8859-1 view of UTF-8 bytes. */
    private static String raw(String text) {
        return new String(text.getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1);
    }
}
