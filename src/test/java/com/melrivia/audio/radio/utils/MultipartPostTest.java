/*
 * Tests MultipartPost against a real local HTTP server. post() starts a server on a free loopback
 * port, records the Content-Type and the whole request body, answers with the given status and no
 * body, and stops the server even if the send throws. The assertions fix the exact body layout,
 * and they check that sendPost2's result follows the response status.
 */
package com.melrivia.audio.radio.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MultipartPostTest {

    /**
     * Both the header and the expected body are built from this boundary, so sendPost2 must use
     * exactly this one.
     */
    private static final String BOUNDARY = "----WebKitFormBoundaryuIdAMytGpaPUNIjA";

    private String contentType;
    private String body;

    private boolean post(int status, List<NameValuePair> fields) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            contentType = ex.getRequestHeaders().getFirst("Content-Type");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            InputStream in = ex.getRequestBody();
            for (int b; (b = in.read()) >= 0; ) {
                out.write(b);
            }
            body = new String(out.toByteArray(), StandardCharsets.UTF_8);
            // A length of -1 sends no response body; passing status 500 makes sendPost2 return
            // false below.
            ex.sendResponseHeaders(status, -1);
            ex.close();
        });
        server.start();
        try {
            return MultipartPost.sendPost2("http://127.0.0.1:" + server.getAddress().getPort() + "/f", fields);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void bodyHasOnePartPerFieldAndTheClosingBoundary() throws Exception {
        assertTrue(post(200, List.of(new BasicNameValuePair("Palaute", "Hyvä\r\nohjelma"),
                new BasicNameValuePair("Device name:", "Pixel 8"))));
        assertEquals("multipart/form-data;boundary=" + BOUNDARY, contentType);
        // Each part starts with CRLF, two dashes and the boundary. Names stay unquoted even with a
        // space or colon, values keep their own CRLFs, and the body ends with the boundary
        // followed by two dashes and CRLF.
        assertEquals("\r\n--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=Palaute\r\n\r\nHyvä\r\nohjelma"
                + "\r\n--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=Device name:\r\n\r\nPixel 8"
                + "\r\n--" + BOUNDARY + "--\r\n", body);

        assertFalse(post(500, List.of(new BasicNameValuePair("Palaute", "x"))));
        // addKeyValuePair form-encodes both the name and the value: a space becomes +, a colon %3A
        // and an ampersand %26.
        assertEquals("\r\n--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=Device+name%3A\r\n\r\na+%26+b",
                MultipartPost.addKeyValuePair("Device name:", "a & b"));
    }
}
