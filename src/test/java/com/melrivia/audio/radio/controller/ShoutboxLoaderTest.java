/*
 * Tests ShoutboxLoader's two static readers against a local server that returns whatever body the
 * test last set. Each helper stores the body and then calls the loader with the server URL, so
 * each assertion sees the answer set just before it. The status reader gives null for a non-200
 * status, bad JSON, a closed box without a message, or an empty URL. The message reader returns
 * the whole list or null.
 */
package com.melrivia.audio.radio.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melrivia.audio.radio.AppHost;
import com.melrivia.audio.radio.model.ShoutMessage;
import com.melrivia.audio.radio.model.ShoutboxStatus;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShoutboxLoaderTest {

    private HttpServer server;
    /**
     * Read by the server's handler thread on each request. It must be set before the loader call
     * it answers.
     */
    private String body;

    @Before
    public void serve() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private ShoutboxStatus status(String json) {
        body = json;
        return ShoutboxLoader.getShoutboxStatus(url(), AppHost.app());
    }

    private ArrayList<ShoutMessage> messages(String json) {
        body = json;
        return ShoutboxLoader.getShoutMsgList(url(), AppHost.app());
    }

    private String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/box";
    }

    @Test
    public void statusIsOpenClosedOrNull() {
        ShoutboxStatus open = status("{\"status\":200,\"open\":true}");
        assertTrue(open.isOpen());
        // An open box reports an empty closed message, not null.
        assertEquals("", open.getClosedMessage());

        ShoutboxStatus closed = status("{\"status\":200,\"open\":false,\"closedMessage\":\"Kiinni <b>nyt</b>\"}");
        assertFalse(closed.isOpen());
        // The closed message is kept as raw text with its HTML tags left in.
        assertEquals("Kiinni <b>nyt</b>", closed.getClosedMessage());

        // A closed status without a closedMessage is rejected as a whole and gives null.
        assertNull(status("{\"status\":200,\"open\":false}"));
        assertNull(status("{\"status\":403,\"open\":true}"));
        assertNull(status("not json"));
        assertNull(ShoutboxLoader.getShoutboxStatus("", AppHost.app()));
    }

    @Test
    public void messagesAreReadWholeOrNotAtAll() {
        ArrayList<ShoutMessage> list = messages("{\"status\":200,\"messages\":[{\"id\":\"7\",\"name\":\"A &amp; B\","
                + "\"role\":\"admin\",\"text\":\"Hei &lt;3\",\"timestamp\":\"2026-12-17T14:05:30\","
                + "\"timestampAsMillis\":1797516330000},{\"id\":\"8\",\"name\":\"Liisa\",\"role\":\"user\","
                + "\"text\":\"Moi\",\"timestamp\":\"bad\",\"timestampAsMillis\":1}]}");
        // Names and texts have HTML entities decoded. displayTime is hour and minute taken from
        // the timestamp string, not from the millis, so the second message's bad timestamp gives
        // an empty displayTime. isAdmin holds only for the role admin.
        assertEquals(2, list.size());
        assertEquals("A & B", list.get(0).name);
        assertEquals("Hei <3", list.get(0).text);
        assertEquals("14:05", list.get(0).displayTime);
        assertTrue(list.get(0).isAdmin());
        assertFalse(list.get(1).isAdmin());
        assertEquals("", list.get(1).displayTime);

        // An empty message array is a valid empty list, distinct from the null given for a non-200
        // status.
        assertEquals(0, messages("{\"status\":200,\"messages\":[]}").size());
        assertNull(messages("{\"status\":500,\"messages\":[]}"));
        // One message missing its role, or an entry that is a plain string instead of an object,
        // makes the whole result null, not a shorter list.
        assertNull(messages("{\"status\":200,\"messages\":[{\"id\":\"9\",\"name\":\"Liisa\",\"text\":\"ei roolia\","
                + "\"timestamp\":\"2026-12-17T14:05:30\",\"timestampAsMillis\":1}]}"));
        assertNull(messages("{\"status\":200,\"messages\":[\"teksti\"]}"));
    }
}
