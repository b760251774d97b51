/*
 * Stand-in for the app's remote API on this machine, which has no other network. It serves, on
 * port 80 of the address that the name config.example has in stubs/hosts, everything the app asks for: the
 * configuration, the metrics name mappings, the services catalogue, schedules, now playing songs,
 * encrypted playouts, metrics labels, the shoutbox (status, messages, post), the feedback post,
 * small text answers for stream and web page addresses, and 404 for anything else. All answers
 * are computed from stubs/api/stations.json and the current time; shoutbox messages and
 * feedback posts are kept in memory.
 *
 * URL templates served in configuration.json (the app appends app_id/app_key and the other
 * query parameters itself):
 *
 *   programsApi.servicesUrl        http://config.example/programs/services.json
 *   programsApi.nowPlayingUrl      http://config.example/programs/nowplaying/$ID.json
 *   programsApi.currentProgramUrl  http://config.example/programs/schedules/$ID.json
 *   mediaApi.playoutsUrl           http://config.example/media/playouts/$ID.json
 *   shoutboxApi.infoUrl            http://config.example/shoutbox/$SERVICE/$KEY/status.json
 *   shoutboxApi.getUrl             http://config.example/shoutbox/$SERVICE/$KEY/messages.json?count=%d
 *   shoutboxApi.postUrl            http://config.example/shoutbox/$SERVICE/$KEY/post
 *   feedbackApi.postUrl            http://config.example/feedback/$SERVICE
 *   ninchat.channelUrl             http://config.example/pages/chat
 *   appInfo.infoUrl                {"fi": http://config.example/pages/info/fi,
 *                                   "sv": http://config.example/pages/info/sv}
 *   metricsApi.labelsUrl           http://config.example/metrics/labels/$SID/$MID.json
 *   metricsApi.mappingsUrl         http://config.example/metrics/mappings.json
 *   comscore.pixelUrl              http://config.example/metrics/pixel
 *
 * $ID is a service id (schedules, now playing) or a media id (playouts), $SID/$MID a service and
 * a media id, $SERVICE/$KEY the "service" and "apikey" of a station's shoutbox or feedback entry.
 * The shoutbox post URL has no query of its own because the app appends "?text=...".
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StandInApi implements HttpHandler {

    private static final String HOST_NAME = "config.example";
    private static final int PORT = 80;
    public static final String HOST = "http://" + HOST_NAME;
    public static final String CONFIG_PATH = "/global/apps/android/radio/configuration.json";

    public static final String SERVICES_URL = HOST + "/programs/services.json";
    public static final String NOW_PLAYING_URL = HOST + "/programs/nowplaying/$ID.json";
    public static final String SCHEDULES_URL = HOST + "/programs/schedules/$ID.json";
    public static final String PLAYOUTS_URL = HOST + "/media/playouts/$ID.json";
    public static final String SHOUTBOX_INFO_URL = HOST + "/shoutbox/$SERVICE/$KEY/status.json";
    public static final String SHOUTBOX_GET_URL = HOST + "/shoutbox/$SERVICE/$KEY/messages.json?count=%d";
    public static final String SHOUTBOX_POST_URL = HOST + "/shoutbox/$SERVICE/$KEY/post";
    public static final String FEEDBACK_POST_URL = HOST + "/feedback/$SERVICE";
    public static final String CHAT_URL = HOST + "/pages/chat";
    public static final String INFO_URL = HOST + "/pages/info/";
    public static final String LABELS_URL = HOST + "/metrics/labels/$SID/$MID.json";
    public static final String MAPPINGS_URL = HOST + "/metrics/mappings.json";
    public static final String PIXEL_URL = HOST + "/metrics/pixel";

    /** The 16-byte key the app decrypts playout URLs with. */
    private static final String MEDIA_KEY = "PLACEHOLDER_KEY_";
    private static final String DATA_FILE = "stubs/api/stations.json";
    private static final long HOUR_MS = 60 * 60 * 1000L;
    private static final long SONG_MS = 4 * 60 * 1000L;
    private static final Pattern FIELD_NAME = Pattern.compile(";\\s*name=(?:\"([^\"]*)\"|([^;]*))");

    private final HttpServer server;
    private final ExecutorService executor;
    private static final SecureRandom random = new SecureRandom();
    private final JSONObject data;
    // service id -> station, sub-stations included (with "parent" and the inherited fields)
    private final Map<String, JSONObject> stations = new LinkedHashMap<String, JSONObject>();
    // shoutbox service -> messages, oldest first
    private final Map<String, List<Map<String, String>>> shouts = new HashMap<String, List<Map<String, String>>>();
    // feedback service -> posted forms
    private final Map<String, List<Map<String, String>>> feedback = new HashMap<String, List<Map<String, String>>>();
    private int lastId = 0;
    /** What the configuration answers for useSpring. */
    public boolean useSpring = false;

    /** Starts a server on config.example:80 with the data of stubs/api/stations.json. */
    public static StandInApi start() throws IOException {
        StandInApi api = new StandInApi(new File(DATA_FILE));
        api.server.start();
        return api;
    }

    private StandInApi(File dataFile) throws IOException {
        try {
            data = new JSONObject(readText(new FileInputStream(dataFile)));
            JSONArray tops = data.getJSONArray("stations");
            for (int i = 0; i < tops.length(); i++) {
                JSONObject top = tops.getJSONObject(i);
                stations.put(top.getString("id"), top);
                JSONArray subs = top.optJSONArray("subStations");
                for (int j = 0; subs != null && j < subs.length(); j++) {
                    JSONObject sub = subs.getJSONObject(j);
                    sub.put("parent", top.getString("id"));
                    for (String key : new String[] {"language", "programs", "guide", "songinfo", "feedback"}) {
                        if (!sub.has(key) && top.has(key)) {
                            sub.put(key, top.get(key));
                        }
                    }
                    stations.put(sub.getString("id"), sub);
                }
            }
            for (JSONObject station : stations.values()) {
                JSONObject box = station.optJSONObject("shoutbox");
                if (box != null) {
                    String service = box.getString("service");
                    shouts.put(service, new ArrayList<Map<String, String>>());
                    if (box.has("welcome")) {
                        addShoutMessage(service, box.getString("host"), box.getString("welcome"), true);
                    }
                }
                if (station.has("feedback") && !station.has("parent")) {
                    feedback.put(station.getString("feedback"), new ArrayList<Map<String, String>>());
                }
            }
        } catch (JSONException e) {
            throw new IOException("Bad stand-in data: " + e.getMessage(), e);
        }

        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(HOST_NAME), PORT), 0);
        executor = Executors.newFixedThreadPool(4, new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stand-in-api");
                t.setDaemon(true);
                return t;
            }
        });
        server.setExecutor(executor);
        server.createContext("/", this);
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    //------------------------------ accessors for tests ------------------------------

    /** Forms posted to a feedback service (its "service" name or a station id), oldest first. */
    public synchronized List<Map<String, String>> feedbackPosts(String service) {
        List<Map<String, String>> posts = feedback.get(feedbackService(service));
        return posts == null ? new ArrayList<Map<String, String>>() : new ArrayList<Map<String, String>>(posts);
    }

    /** Messages of a shoutbox (its "service" name or a station id), oldest first. */
    public synchronized List<Map<String, String>> shoutMessages(String service) {
        List<Map<String, String>> list = shouts.get(shoutService(service));
        return list == null ? new ArrayList<Map<String, String>>() : new ArrayList<Map<String, String>>(list);
    }

    /** Adds a message as the station (role "admin") or as a listener (role "user"). */
    public synchronized void addShoutMessage(String service, String name, String text, boolean admin) {
        List<Map<String, String>> list = shouts.get(shoutService(service));
        if (list == null) {
            throw new IllegalArgumentException("No shoutbox: " + service);
        }
        long now = System.currentTimeMillis();
        Map<String, String> msg = new LinkedHashMap<String, String>();
        msg.put("id", String.valueOf(++lastId));
        msg.put("name", name);
        msg.put("role", admin ? "admin" : "user");
        msg.put("text", text);
        msg.put("timestamp", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date(now)));
        msg.put("timestampAsMillis", String.valueOf(now));
        msg.put("private", "false");
        list.add(msg);
    }

    //------------------------------ routing ------------------------------

    public void handle(HttpExchange ex) throws IOException {
        try {
            route(ex);
        } catch (IllegalArgumentException e) {
            send(ex, 400, "text/plain", "bad request: " + e.getMessage());
        } catch (Exception e) {
            send(ex, 500, "text/plain", "error: " + e);
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        Map<String, String> query = query(ex.getRequestURI().getRawQuery());
        String[] p = path.substring(1).split("/");
        boolean get = "GET".equals(ex.getRequestMethod()) || "HEAD".equals(ex.getRequestMethod());
        boolean post = "POST".equals(ex.getRequestMethod());

        if (path.equals(CONFIG_PATH)) {
            if (get) json(ex, 200, configuration());
            else send(ex, 405, "text/plain", "method not allowed");
        } else if (p[0].equals("programs") || p[0].equals("media") || p[0].equals("metrics")) {
            if (get) data(ex, p, query);
            else send(ex, 405, "text/plain", "method not allowed");
        } else if (p[0].equals("shoutbox") && p.length == 4) {
            shoutboxRequest(ex, p[1], p[2], p[3], query, get, post);
        } else if (p[0].equals("feedback") && p.length == 2) {
            if (post) feedbackPost(ex, p[1]);
            else send(ex, 405, "text/plain", "method not allowed");
        } else if (p[0].equals("streams") && p.length == 4 && get) {
            stream(ex, p[1], p[2], p[3]);
        } else if (p[0].equals("pages") && p.length >= 2 && get) {
            send(ex, 200, "text/html; charset=utf-8", "<html><body><h1>Stand-in page</h1><p>"
                    + escape(path) + "</p></body></html>");
        } else {
            notFound(ex);
        }
    }

    private void data(HttpExchange ex, String[] p, Map<String, String> query) throws Exception {
        String route = p[0] + "/" + (p.length > 1 ? p[1] : "");
        if (p.length == 2 && route.equals("programs/services.json")) {
            json(ex, 200, services("all".equals(query.get("activity"))));
        } else if (p.length == 2 && route.equals("metrics/mappings.json")) {
            json(ex, 200, mappings());
        } else if (p.length == 2 && route.equals("metrics/pixel")) {
            send(ex, 200, "text/plain", "");
        } else if (p.length == 3 && route.equals("programs/schedules") && station(stripJson(p[2])) != null) {
            json(ex, 200, schedules(station(stripJson(p[2]))));
        } else if (p.length == 3 && route.equals("programs/nowplaying") && station(stripJson(p[2])) != null) {
            json(ex, 200, nowPlaying(station(stripJson(p[2])), query));
        } else if (p.length == 3 && route.equals("media/playouts") && mediaOwner(stripJson(p[2])) != null) {
            json(ex, 200, playouts(stripJson(p[2]), query));
        } else if (p.length == 4 && route.equals("metrics/labels") && station(p[2]) != null
                && station(p[2]) == mediaOwner(stripJson(p[3]))) {
            json(ex, 200, labels(station(p[2]), stripJson(p[3])));
        } else {
            notFound(ex);
        }
    }

    //------------------------------ configuration, catalogue ------------------------------

    private JSONObject configuration() throws JSONException {
        JSONObject api = new JSONObject();
        api.put("programsApi", new JSONObject().put("servicesUrl", SERVICES_URL)
                .put("nowPlayingUrl", NOW_PLAYING_URL).put("currentProgramUrl", SCHEDULES_URL));
        api.put("mediaApi", new JSONObject().put("playoutsUrl", PLAYOUTS_URL));
        api.put("shoutboxApi", new JSONObject().put("infoUrl", SHOUTBOX_INFO_URL)
                .put("getUrl", SHOUTBOX_GET_URL).put("postUrl", SHOUTBOX_POST_URL));
        api.put("feedbackApi", new JSONObject().put("postUrl", FEEDBACK_POST_URL));
        api.put("ninchat", new JSONObject().put("channelUrl", CHAT_URL));
        api.put("appInfo", new JSONObject().put("infoUrl", new JSONObject()
                .put("fi", INFO_URL + "fi").put("sv", INFO_URL + "sv")));
        api.put("metricsApi", new JSONObject().put("labelsUrl", LABELS_URL).put("mappingsUrl", MAPPINGS_URL));
        api.put("comscore", new JSONObject().put("pixelUrl", PIXEL_URL));
        api.put("useSpring", useSpring);
        api.put("springAppName", "radio-{stationName}");
        api.put("springPrefix", "radio.");

        JSONObject services = new JSONObject();
        for (JSONObject station : stations.values()) {
            JSONObject service = new JSONObject();
            service.put("songinfo", station.optBoolean("songinfo", true));
            JSONObject box = station.optJSONObject("shoutbox");
            if (box != null) {
                service.put("shoutbox", new JSONObject().put("service", box.getString("service"))
                        .put("apikey", box.getString("apikey")));
            }
            if (station.has("feedback")) {
                service.put("feedback", new JSONObject().put("service", station.getString("feedback")));
            }
            services.put(station.getString("id"), service);
        }
        return new JSONObject().put("apiConfig", api).put("services", services);
    }

    private JSONObject mappings() throws JSONException {
        JSONObject map = new JSONObject();
        for (JSONObject station : stations.values()) {
            map.put(station.getString("id"), station.getString("comscore"));
        }
        return new JSONObject().put("data", map);
    }

    private JSONObject services(boolean all) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject station : stations.values()) {
            if (all || station.optBoolean("active", true)) {
                list.put(service(station));
            }
        }
        return new JSONObject().put("meta", new JSONObject().put("count", list.length())).put("data", list);
    }

    private JSONObject service(JSONObject station) throws JSONException {
        String id = station.getString("id");
        JSONObject title = station.getJSONObject("title");
        JSONObject pages = data.getJSONObject("pages");

        JSONObject s = new JSONObject();
        s.put("id", id);
        s.put("type", "RadioChannel");
        s.put("language", new JSONArray().put(station.getString("language")));
        s.put("title", title);
        String shortTitle = station.getString("short");
        s.put("shortTitle", new JSONObject().put("fi", shortTitle).put("sv", shortTitle));
        s.put("outlet", new JSONArray().put(outlet(station.getString("media"), "AudioObject")));
        JSONObject camera = station.optJSONObject("camera");
        if (camera != null) {
            s.put("hasVersion", new JSONArray().put(new JSONObject().put("type", "TVChannel")
                    .put("title", camera.getJSONObject("title"))
                    .put("outlet", new JSONArray().put(outlet(camera.getString("media"), "VideoObject")))));
        }
        if (station.has("parent")) {
            s.put("versionOf", new JSONArray().put(new JSONObject().put("id", station.getString("parent"))));
        }
        JSONArray interactions = new JSONArray();
        JSONArray social = station.optJSONArray("social");
        for (int i = 0; social != null && i < social.length(); i++) {
            String provider = social.getString(i);
            JSONObject name = new JSONObject().put("fi", title.getString("fi") + " - " + provider)
                    .put("sv", title.getString("sv") + " - " + provider);
            interactions.put(webPage(provider, name, HOST + "/pages/" + provider + "/" + id));
        }
        s.put("interaction", interactions);
        if (station.optBoolean("guide")) {
            s.put("programGuide", new JSONArray().put(webPage("web", pages.getJSONObject("guide"),
                    HOST + "/pages/guide/" + id)));
        }
        s.put("homepage", webPage("web", pages.getJSONObject("home"), HOST + "/pages/home/" + id));
        s.put("displayOrder", station.getInt("order"));
        s.put("active", station.optBoolean("active", true));
        if (station.has("replacedBy")) {
            s.put("replacedBy", new JSONArray().put(station.getString("replacedBy")));
        }
        return s;
    }

    private static JSONObject outlet(String mediaId, String mediaType) throws JSONException {
        return new JSONObject().put("type", "Webcast")
                .put("media", new JSONObject().put("id", mediaId).put("type", mediaType));
    }

    private static JSONObject webPage(String provider, JSONObject title, String url) throws JSONException {
        return new JSONObject().put("type", "WebPage").put("serviceProvider", provider)
                .put("title", title).put("url", url);
    }

    //------------------------------ schedules, now playing ------------------------------

    /** Hourly programs from three hours ago to twelve hours ahead. */
    private JSONObject schedules(JSONObject station) throws JSONException {
        String id = station.getString("id");
        String lang = station.getString("language");
        String stationTitle = station.getJSONObject("title").getString(lang);
        long hour = System.currentTimeMillis() / HOUR_MS;
        JSONArray list = new JSONArray();
        for (long h = hour - 3; h < hour + 12; h++) {
            String name = programName(station, h * HOUR_MS);
            list.put(new JSONObject()
                    .put("id", id + "-" + h)
                    .put("type", "ScheduledTransmission")
                    .put("service", new JSONObject().put("id", id))
                    .put("startTime", apiTime(h * HOUR_MS))
                    .put("endTime", apiTime((h + 1) * HOUR_MS))
                    .put("content", new JSONObject()
                            .put("title", new JSONObject().put(lang, name))
                            .put("description", new JSONObject().put(lang, name + " (" + stationTitle + ")"))));
        }
        return new JSONObject().put("meta", new JSONObject().put("count", list.length())).put("data", list);
    }

    /** Four-minute songs around now: delta 0 is playing, start..end (default -3..2) asked. */
    private JSONObject nowPlaying(JSONObject station, Map<String, String> query) throws JSONException {
        JSONArray list = new JSONArray();
        if (station.optBoolean("songinfo", true)) {
            int start = Math.max(-20, intParam(query, "start", -3));
            int end = Math.min(20, intParam(query, "end", 2));
            JSONArray songs = data.getJSONArray("songs");
            long slot = System.currentTimeMillis() / SONG_MS;
            int shift = station.getString("id").hashCode() & 0x7fffffff;
            for (int delta = start; delta <= end; delta++) {
                long n = slot + delta;
                JSONArray song = songs.getJSONArray((int) ((n + shift) % songs.length()));
                list.put(new JSONObject()
                        .put("type", "NowPlaying")
                        .put("delta", delta)
                        .put("startTime", apiTime(n * SONG_MS))
                        .put("endTime", apiTime((n + 1) * SONG_MS))
                        .put("content", new JSONObject()
                                .put("title", song.getString(0))
                                .put("performer", new JSONArray()
                                        .put(new JSONObject().put("name", song.getString(1))))));
            }
        }
        return new JSONObject().put("meta", new JSONObject().put("count", list.length())).put("data", list);
    }

    /** The program of a local hour of the day: the same hour gets the same name every day. */
    private static String programName(JSONObject station, long time) throws JSONException {
        JSONArray names = station.getJSONArray("programs");
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        return names.getString(cal.get(Calendar.HOUR_OF_DAY) % names.length());
    }

    //------------------------------ playouts, streams, labels ------------------------------

    private JSONObject playouts(String mediaId, Map<String, String> query) throws Exception {
        String protocol = query.containsKey("protocol") ? query.get("protocol") : "HLS";
        if (!protocol.equals("HLS") && !protocol.equals("RTSP")) {
            throw new IllegalArgumentException("protocol must be HLS or RTSP");
        }
        boolean video = isCamera(mediaId);
        JSONArray list = new JSONArray();
        if (protocol.equals("RTSP")) {
            list.put(playout(mediaId, protocol, false, video, false));
        } else if ("true".equals(query.get("multibitrate"))) {
            list.put(playout(mediaId, protocol, true, video, true));
        } else {
            list.put(playout(mediaId, protocol, false, video, false));
            list.put(playout(mediaId, protocol, false, video, true));
        }
        return new JSONObject().put("meta", new JSONObject().put("count", list.length())).put("data", list);
    }

    private JSONObject playout(String mediaId, String protocol, boolean multi, boolean video, boolean high)
            throws Exception {
        int audio = high ? 192 : 64;
        int videoKbps = video ? (high ? 1500 : 480) : 0;
        String file = multi ? "master.m3u8" : (audio + videoKbps) + (protocol.equals("HLS") ? ".m3u8" : "");
        String scheme = protocol.equals("HLS") ? "http" : "rtsp";
        String url = scheme + "://config.example/streams/" + mediaId + "/" + protocol + "/" + file;
        JSONObject o = new JSONObject().put("protocol", protocol).put("url", encryptUrl(url))
                .put("live", true).put("multibitrate", multi).put("audioBitrateKbps", audio);
        if (video) {
            o.put("videoBitrateKbps", videoKbps).put("width", high ? 1280 : 640).put("height", high ? 720 : 360);
        }
        return o;
    }

    private void stream(HttpExchange ex, String mediaId, String protocol, String file) throws IOException {
        if (mediaOwner(mediaId) == null || mediaOwner(mediaId).optBoolean("offline")
                || !(protocol.equals("HLS") || protocol.equals("RTSP"))) {
            notFound(ex);
        } else if (file.equals("master.m3u8")) {
            int low = isCamera(mediaId) ? 544 : 64;
            int high = isCamera(mediaId) ? 1692 : 192;
            send(ex, 200, "application/vnd.apple.mpegurl", "#EXTM3U\n"
                    + "#EXT-X-STREAM-INF:BANDWIDTH=" + low * 1000 + "\n" + low + ".m3u8\n"
                    + "#EXT-X-STREAM-INF:BANDWIDTH=" + high * 1000 + "\n" + high + ".m3u8\n");
        } else if (file.endsWith(".m3u8")) {
            send(ex, 200, "application/vnd.apple.mpegurl", "#EXTM3U\n#EXT-X-TARGETDURATION:10\n"
                    + "# stand-in stream " + mediaId + " " + file + ": no segments on this machine\n");
        } else {
            send(ex, 200, "text/plain", "stand-in stream " + mediaId + " " + protocol + " " + file + "\n");
        }
    }

    private JSONObject labels(JSONObject station, String mediaId) throws JSONException {
        boolean video = isCamera(mediaId);
        String lang = station.getString("language");
        String name = station.getString("comscore") + (video ? ".studio" : "");
        JSONObject labels = new JSONObject()
                .put("ns_st_st", name)
                .put("ns_st_ci", mediaId)
                .put("ns_st_pl", station.getJSONObject("title").getString(lang))
                .put("ns_st_pr", programName(station, System.currentTimeMillis()))
                .put("ns_st_ty", video ? "video" : "audio")
                .put("ns_st_li", "1")
                .put("ns_st_cl", "0")
                .put("station", station.getString("id"))
                .put("language", lang);
        return new JSONObject().put("data", labels);
    }

    /** Base64 of a random 16-byte IV followed by the AES/CBC/PKCS5 ciphertext of url. */
    public static String encryptUrl(String url) throws Exception {
        byte[] iv = new byte[16];
        random.nextBytes(iv);
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(MEDIA_KEY.getBytes("UTF-8"), "AES"), new IvParameterSpec(iv));
        byte[] cipherText = c.doFinal(url.getBytes("UTF-8"));
        byte[] all = new byte[16 + cipherText.length];
        System.arraycopy(iv, 0, all, 0, 16);
        System.arraycopy(cipherText, 0, all, 16, cipherText.length);
        return Base64.getEncoder().encodeToString(all);
    }

    //------------------------------ shoutbox, feedback ------------------------------

    private void shoutboxRequest(HttpExchange ex, String service, String key, String action, Map<String, String> query,
            boolean get, boolean post) throws Exception {
        JSONObject box = shoutbox(service);
        if (box == null || !(action.equals("status.json") || action.equals("messages.json") || action.equals("post"))) {
            notFound(ex);
            return;
        }
        if (!box.getString("apikey").equals(key)) {
            json(ex, 403, new JSONObject().put("status", 403).put("message", "wrong api key"));
            return;
        }
        if (action.equals("post") ? !post : !get) {
            send(ex, 405, "text/plain", "method not allowed");
            return;
        }
        synchronized (this) {
            boolean open = box.optBoolean("open", true);
            if (action.equals("status.json")) {
                JSONObject status = new JSONObject().put("status", 200).put("open", open);
                if (!open) {
                    status.put("closedMessage", box.optString("closedMessage", ""));
                }
                json(ex, 200, status);
            } else if (action.equals("messages.json")) {
                int count = Math.max(0, Math.min(500, intParam(query, "count", 20)));
                List<Map<String, String>> all = shouts.get(service);
                JSONArray list = new JSONArray();
                for (int i = all.size() - 1; i >= 0 && list.length() < count; i--) {
                    Map<String, String> m = all.get(i);
                    if (!"true".equals(m.get("private"))) {
                        list.put(new JSONObject().put("id", m.get("id")).put("name", escape(m.get("name")))
                                .put("role", m.get("role")).put("text", escape(m.get("text")))
                                .put("timestamp", m.get("timestamp"))
                                .put("timestampAsMillis", Long.parseLong(m.get("timestampAsMillis"))));
                    }
                }
                json(ex, 200, new JSONObject().put("status", 200).put("open", open).put("messages", list));
            } else {
                String text = query.get("text");
                String name = query.containsKey("name") ? query.get("name").trim() : "";
                if (!open) {
                    json(ex, 403, new JSONObject().put("status", 403)
                            .put("message", box.optString("closedMessage", "")));
                } else if (text == null || text.trim().length() == 0) {
                    json(ex, 400, new JSONObject().put("status", 400).put("message", "text missing"));
                } else {
                    addShoutMessage(service, name.length() > 0 ? name : "?", text, false);
                    List<Map<String, String>> all = shouts.get(service);
                    Map<String, String> m = all.get(all.size() - 1);
                    m.put("private", String.valueOf("true".equals(query.get("private"))));
                    json(ex, 200, new JSONObject().put("status", 200).put("id", m.get("id")));
                }
            }
        }
    }

    private void feedbackPost(HttpExchange ex, String service) throws Exception {
        if (!feedback.containsKey(service)) {
            notFound(ex);
            return;
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Map<String, String> fields = type == null ? null : multipart(readBytes(ex.getRequestBody()), type);
        if (fields == null) {
            json(ex, 400, new JSONObject().put("status", 400).put("message", "multipart/form-data expected"));
            return;
        }
        int id;
        synchronized (this) {
            feedback.get(service).add(fields);
            id = ++lastId;
        }
        json(ex, 200, new JSONObject().put("status", 200).put("id", String.valueOf(id)));
    }

    /** Fields of a multipart/form-data body; names may be quoted or bare (name=Device name:). */
    private static Map<String, String> multipart(byte[] body, String contentType) {
        String boundary = null;
        for (String param : contentType.split(";")) {
            param = param.trim();
            if (param.toLowerCase().startsWith("boundary=")) {
                boundary = param.substring(9).replace("\"", "");
            }
        }
        if (!contentType.toLowerCase().startsWith("multipart/form-data") || boundary == null) {
            return null;
        }
        String text = "\r\n" + new String(body, StandardCharsets.UTF_8);
        String[] parts = text.split(Pattern.quote("\r\n--" + boundary), -1);
        Map<String, String> fields = new LinkedHashMap<String, String>();
        for (int i = 1; i < parts.length && !parts[i].startsWith("--"); i++) {
            int head = parts[i].indexOf("\r\n\r\n");
            if (head < 0) {
                continue;
            }
            for (String line : parts[i].substring(0, head).split("\r\n")) {
                Matcher m = FIELD_NAME.matcher(line);
                if (line.toLowerCase().startsWith("content-disposition:") && m.find()) {
                    fields.put(m.group(1) != null ? m.group(1) : m.group(2).trim(), parts[i].substring(head + 4));
                }
            }
        }
        return fields;
    }

    //------------------------------ lookups ------------------------------

    private JSONObject station(String id) {
        return id == null ? null : stations.get(id);
    }

    /** The station whose audio or camera media id this is, or null. */
    private JSONObject mediaOwner(String mediaId) {
        for (JSONObject station : stations.values()) {
            JSONObject camera = station.optJSONObject("camera");
            if (station.optString("media").equals(mediaId)
                    || (camera != null && camera.optString("media").equals(mediaId))) {
                return station;
            }
        }
        return null;
    }

    private boolean isCamera(String mediaId) {
        JSONObject camera = mediaOwner(mediaId).optJSONObject("camera");
        return camera != null && camera.optString("media").equals(mediaId);
    }

    private JSONObject shoutbox(String service) {
        for (JSONObject station : stations.values()) {
            JSONObject box = station.optJSONObject("shoutbox");
            if (box != null && box.optString("service").equals(service)) {
                return box;
            }
        }
        return null;
    }

    /** A shoutbox service name, also given as the id of its station. */
    private String shoutService(String name) {
        JSONObject station = station(name);
        JSONObject box = station == null ? null : station.optJSONObject("shoutbox");
        return box != null ? box.optString("service") : name;
    }

    /** A feedback service name, also given as the id of a station that posts to it. */
    private String feedbackService(String name) {
        JSONObject station = station(name);
        return station != null && station.has("feedback") ? station.optString("feedback") : name;
    }

    //------------------------------ helpers ------------------------------

    private static String apiTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(new Date(millis));
    }

    /** "x.json" gives "x", anything else null. */
    private static String stripJson(String name) {
        return name.endsWith(".json") ? name.substring(0, name.length() - 5) : null;
    }

    private static int intParam(Map<String, String> query, String key, int fallback) {
        String value = query.get(key);
        if (value == null) {
            return fallback;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException(key + " must be a number");
        }
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> result = new HashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (pair.length() > 0) {
                    result.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(eq < 0 ? "" : pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return result;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private static String readText(InputStream in) throws IOException {
        return new String(readBytes(in), "UTF-8");
    }

    private static void notFound(HttpExchange ex) throws IOException {
        send(ex, 404, "text/plain", "not found: " + ex.getRequestURI().getPath());
    }

    /** JSON with every non-ASCII character escaped, so any reader charset decodes it. */
    private static void json(HttpExchange ex, int code, JSONObject obj) throws IOException, JSONException {
        StringBuilder b = new StringBuilder();
        for (char c : obj.toString(2).replace("\\/", "/").toCharArray()) {
            if (c < 0x80) {
                b.append(c);
            } else {
                b.append(String.format("\\u%04x", (int) c));
            }
        }
        send(ex, code, "application/json; charset=utf-8", b.toString());
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.getResponseHeaders().set("Content-Type", type);
        try {
            ex.sendResponseHeaders(code, bytes.length == 0 || head ? -1 : bytes.length);
            if (bytes.length > 0 && !head) {
                OutputStream out = ex.getResponseBody();
                out.write(bytes);
                out.close();
            }
        } catch (IOException e) {
            // The answer was already started or the client went away.
        }
    }
}
