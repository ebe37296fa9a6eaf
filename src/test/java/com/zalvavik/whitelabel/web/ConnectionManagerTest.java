package com.zalvavik.whitelabel.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.sun.net.httpserver.HttpServer;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.callback.Progress;
import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.util.StreamUtil;
import com.zalvavik.whitelabel.web.model.HttpOutputMap;
import com.zalvavik.whitelabel.web.util.HttpUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ConnectionManagerTest {
    private HttpServer server;
    private String base;
    private volatile byte[] received;
    private volatile String receivedType;
    private volatile String receivedLength;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            received = StreamUtil.readInputStream(exchange.getRequestBody());
            receivedType = exchange.getRequestHeaders().getFirst("Content-Type");
            receivedLength = exchange.getRequestHeaders().getFirst("Content-Length");
            byte[] body = "{\"ok\":true}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void getReturnsBodyThenContentTypeAndEncoding() throws Exception {
        String result = ConnectionManager.connect(base + "/a");
        String[] parts = result.split(java.util.regex.Pattern.quote(C.connection.delimiter.boundaryPart));
        assertEquals("{\"ok\":true}", parts[0]);
        assertEquals("application/json", parts[1]);
        assertEquals("null", parts[2]);
    }

    @Test
    public void formPostArrivesAsSent() throws Exception {
        HttpOutputMap map = new HttpOutputMap();
        map.put("name", "a b&c");
        map.put("id", "7");
        ConnectionManager.connect(base + "/post", map);
        assertEquals("name=a+b%26c&id=7", new String(received, StandardCharsets.UTF_8));
        assertTrue(receivedType.startsWith("application/x-www-form-urlencoded"));
    }

    @Test
    public void multipartPostKeepsEachPartAndItsLength() throws Exception {
        File file = File.createTempFile("upload", ".txt");
        Files.write(file.toPath(), "file content".getBytes(StandardCharsets.UTF_8));
        HttpOutputMap map = new HttpOutputMap();
        map.put("comment", "hello");
        map.putFile("photo", file);
        map.putByteArray("thumb", new byte[]{1, 2, 3}, "thumb.bin");
        Progress progress = new Progress();

        ConnectionManager.connect(base + "/upload", map, progress);

        String body = new String(received, StandardCharsets.ISO_8859_1);
        assertEquals(String.valueOf(map.getContentLength()), receivedLength);
        assertEquals(map.getContentLength(), received.length);
        assertTrue(receivedType.endsWith("boundary=" + C.connection.delimiter.boundary));
        assertTrue(body.contains("name=\"comment\"\r\nContent-Type: text/plain; charset=UTF-8\r\nContent-Length: 5\r\n\r\nhello"));
        assertTrue(body.contains("name=\"photo\"; filename=\"" + file.getName() + "\""));
        assertTrue(body.contains("\r\n\r\nfile content" + C.connection.delimiter.multipart));
        assertTrue(body.endsWith("\r\n\r\n\u0001\u0002\u0003" + C.connection.delimiter.endRequest));
        assertEquals("three parts, each once", 5, body.split(java.util.regex.Pattern.quote("--" + C.connection.delimiter.boundary)).length);
        assertEquals(95, progress.getPhaseProgress());
    }

    @Test
    public void failuresReachTheCallerAsTheirExceptions() throws Exception {
        try {
            ConnectionManager.connect(base + "/missing");
            fail();
        } catch (ConnectionManager.ConnectionException e) {
            assertTrue(e.getCause() instanceof ConnectionManager.HttpException);
            assertEquals("Http Response Code: 404", e.getCause().getMessage());
        }

        ConnectivityManager connectivity = (ConnectivityManager) App.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        received = null;
        try {
            ConnectionManager.connect(base + "/a");
            fail();
        } catch (ConnectionManager.NotConnectedException e) {
            assertEquals(null, received);
        }
    }

    @Test
    public void delimiterRules() {
        assertEquals(C.connection.delimiter.multipart, HttpUtil.getMultipartDelimiter(true));
        assertEquals(C.connection.delimiter.endRequest, HttpUtil.getMultipartDelimiter(false));
        assertEquals("", HttpUtil.getMultipartDelimiter(false, true));
        HttpOutputMap map = new HttpOutputMap();
        map.put("a", "1");
        map.put("b", "2");
        String params = HttpUtil.generateMultipartParams(map);
        assertTrue(params.startsWith(C.connection.delimiter.multipart));
        assertTrue(params.endsWith("\r\n\r\n2"));
        assertArrayEquals(new String[]{"", "Content-Disposition: form-data; name=\"a\"\r\nContent-Type: text/plain; charset=UTF-8\r\nContent-Length: 1\r\n\r\n1",
                        "Content-Disposition: form-data; name=\"b\"\r\nContent-Type: text/plain; charset=UTF-8\r\nContent-Length: 1\r\n\r\n2"},
                params.split(java.util.regex.Pattern.quote(C.connection.delimiter.multipart)));
    }
}
