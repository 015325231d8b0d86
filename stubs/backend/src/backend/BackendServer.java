/*
 * Stand-in for the wallpaper backend the app calls under https://<host>.example/, which can't be
 * had. One HTTPS server on this machine answers every host: the JVM maps the hosts to 127.0.0.1
 * (-Djdk.net.hosts.file) and trusts its certificate (-Djavax.net.ssl.trustStore); both are made
 * by scripts/android-build.sh. It reads stubs/backend/data.json and computes every answer from
 * it: the gallery lists, each trending order, the categories and the settings. Download counts the
 * app reports change later answers. Images and videos are plain placeholders, one colour per
 * wallpaper, made at request time.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BackendServer {

    private static final Pattern IMAGE = Pattern.compile(".*/images/(thumb|thumb_HD|Full_HD|UHD)/([^/]+)");
    private static final Pattern LIVE_THUMB = Pattern.compile(".*/livewallpapers/live_thumb/([^/]+)\\.jpg");
    private static final Pattern VIDEO = Pattern.compile(".*/livewallpapers/videos/([^/]+)\\.mp4");

    /**
     * The one instance that start hands out. It outlives stop, so download counts changed by
     * requests carry over to a later start in the same JVM and are not read again from the data
     * file.
     */
    private static BackendServer running;

    private final JSONObject settings;
    private final JSONArray categories;
    private final List<JSONObject> staticWallpapers;
    private final List<JSONObject> liveWallpapers;
    private final Set<String> failingHosts = ConcurrentHashMap.newKeySet();
    private final Map<String, String> userAgents = new ConcurrentHashMap<>();
    private final Map<String, String> replies = new ConcurrentHashMap<>();
    private HttpsServer server;

    private BackendServer(JSONObject data) throws JSONException {
        settings = data.getJSONObject("settings");
        categories = data.getJSONArray("categories");
        staticWallpapers = list(data.getJSONArray("static"));
        liveWallpapers = list(data.getJSONArray("live"));
    }

    /**
     * Starts the server on port 443 (the port the app's https URLs imply), or returns the one that
     * already runs.
     */
    public static synchronized BackendServer start() throws Exception {
        if (running == null) {
            running = new BackendServer(new JSONObject(new String(Files.readAllBytes(
                    Paths.get(System.getProperty("backend.data"))), StandardCharsets.UTF_8)));
        }
        if (running.server == null) running.listen();
        return running;
    }

    private void listen() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("backend.keystore"))) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        // Daemon threads let a test JVM exit without calling stop, and at most four requests are
        // handled at once.
        server.setExecutor(Executors.newFixedThreadPool(4, runnable -> {
            Thread thread = new Thread(runnable, "backend");
            thread.setDaemon(true);
            return thread;
        }));
        server.createContext("/", this::handle);
        server.start();
    }

    public synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    /** Answers every request to this host (e.g. "primary.example") with 503 until restoreHosts. */
    public void failHost(String host) {
        failingHosts.add(host);
    }

    /** Answers every request for path (as "/scripts/get_categories.php") with body until restoreHosts. */
    public void answer(String path, String body) {
        replies.put(path, body);
    }

    /** Undoes failHost and answer. */
    public void restoreHosts() {
        failingHosts.clear();
        replies.clear();
    }

    /** Changes one value get_database_version.php answers with. */
    public synchronized void setSetting(String key, Object value) throws JSONException {
        settings.put(key, value);
    }

    public synchronized int downloadCount(String id) {
        JSONObject wallpaper = find(staticWallpapers, id);
        if (wallpaper == null) wallpaper = find(liveWallpapers, id);
        return wallpaper == null ? -1 : wallpaper.optInt("downloads");
    }

    /** The User-Agent of the last request for path (as "/livewallpapers/videos/l01.mp4"), or null. */
    public String userAgent(String path) {
        return userAgents.get(path);
    }

    /** The ids of "static" or "live" wallpapers in the order a trending sort gives them. */
    public synchronized List<String> order(String version, String sort) {
        List<String> ids = new ArrayList<>();
        for (JSONObject wallpaper : sorted(version, sort)) ids.add(wallpaper.optString("id"));
        return ids;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            // Host may carry a port, as "primary.example:443", and the trailing digits are cut so
            // that failHost takes bare host names. A request without Host is never failed.
            if (host != null && failingHosts.contains(host.replaceFirst(":\\d+$", ""))) {
                send(exchange, 503, "text/plain", "Unavailable".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String path = exchange.getRequestURI().getPath();
            String userAgent = exchange.getRequestHeaders().getFirst("User-Agent");
            // The User-Agent is recorded before any canned reply or 404. A missing header is
            // stored as "", so null from userAgent means no request for that path yet.
            userAgents.put(path, userAgent == null ? "" : userAgent);
            if (replies.containsKey(path)) {
                send(exchange, 200, "application/json", replies.get(path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, String> form = form(exchange);
            Matcher matcher;
            // Endpoints match by path suffix, so any prefix before /scripts/ reaches the same
            // branch.
            if (path.endsWith("/scripts/get_database_version.php")) {
                synchronized (this) {
                    sendJson(exchange, new JSONArray().put(settings));
                }
            } else if (path.endsWith("/scripts/get_gallery_array_GET.php")) {
                sendJson(exchange, wallpapers("static", shuffled(staticWallpapers)));
            } else if (path.endsWith("/scripts/live_get_gallery_array_GET.php")) {
                sendJson(exchange, wallpapers("live", shuffled(liveWallpapers)));
            } else if (path.endsWith("/scripts/live_get_latest_array.php")) {
                List<JSONObject> latest = new ArrayList<>(liveWallpapers);
                Collections.reverse(latest);
                sendJson(exchange, wallpapers("live", latest));
            } else if (path.endsWith("/scripts/get_trending_order.php")) {
                String version = "live".equals(form.get("version")) ? "live" : "static";
                synchronized (this) {
                    sendJson(exchange, wallpapers(version, sorted(version, form.get("sort"))));
                }
            } else if (path.endsWith("/scripts/get_categories.php")) {
                sendJson(exchange, categories);
            } else if (path.endsWith("/scripts/update_download_count.php")) {
                // Only static ids are counted, so a live or missing id gets 404.
                JSONObject wallpaper = find(staticWallpapers, form.get("id"));
                if (wallpaper == null) {
                    send(exchange, 404, "text/plain", new byte[0]);
                    return;
                }
                synchronized (this) {
                    wallpaper.put("downloads", wallpaper.optInt("downloads") + 1);
                }
                sendJson(exchange, new JSONObject().put("success", 1).put("downloadcount", wallpaper.optInt("downloads")));
            } else if ((matcher = IMAGE.matcher(path)).matches()) {
                // The folder picks a power of two: thumb 1, thumb_HD 2, Full_HD 4 and UHD 8. A
                // Full_HD image is therefore 4 × 27 by 4 × 48, which is 108 by 192 pixels.
                int scale = 1 << Arrays.asList("thumb", "thumb_HD", "Full_HD", "UHD").indexOf(matcher.group(1));
                JSONObject wallpaper = find(staticWallpapers, matcher.group(2));
                // As on the real hosts, only the wallpapers marked "uhd": "yes" have a UHD image.
                if (scale == 8 && wallpaper != null && !"yes".equals(wallpaper.optString("uhd"))) wallpaper = null;
                placeholder(exchange, wallpaper, 27 * scale, 48 * scale);
            } else if ((matcher = LIVE_THUMB.matcher(path)).matches()) {
                placeholder(exchange, find(liveWallpapers, matcher.group(1)), 54, 96);
            } else if ((matcher = VIDEO.matcher(path)).matches()) {
                JSONObject wallpaper = find(liveWallpapers, matcher.group(1));
                if (wallpaper == null) {
                    send(exchange, 404, "text/plain", new byte[0]);
                    return;
                }
                // Not a playable video: the box header of an MP4 file, then the wallpaper's colour.
                String body = "\0\0\0\u0018ftypmp42\0\0\0\0mp42isom" + wallpaper.optString("color");
                send(exchange, 200, "video/mp4", body.getBytes(StandardCharsets.ISO_8859_1));
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
        } catch (JSONException e) {
            send(exchange, 500, "text/plain", String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    /** The orders of the trending endpoint; anything but a count order or a hit period is random. */
    private List<JSONObject> sorted(String version, String sort) {
        List<JSONObject> result = new ArrayList<>("live".equals(version) ? liveWallpapers : staticWallpapers);
        String key = sort == null ? "" : sort;
        switch (key) {
            case "views":
            case "downloads":
                // Highest count first, and ties keep their data-file order because List.sort is
                // stable.
                result.sort(Comparator.comparingInt((JSONObject w) -> w.optInt(key)).reversed());
                break;
            case "favorites":
                result.sort(Comparator.comparingInt((JSONObject w) -> w.optInt("favs")).reversed());
                break;
            case "todays":
            case "weekly":
            case "monthly":
                // For hits [0, 3, 12], todays counts 1, weekly counts 2 and monthly counts 3.
                int days = key.equals("todays") ? 1 : key.equals("weekly") ? 7 : 30;
                result.sort(Comparator.comparingInt((JSONObject w) -> hits(w, days)).reversed());
                break;
            default:
                Collections.shuffle(result);
        }
        return result;
    }

    private static int hits(JSONObject wallpaper, int days) {
        JSONArray hits = wallpaper.optJSONArray("hits");
        int count = 0;
        for (int i = 0; hits != null && i < hits.length(); i++) {
            if (hits.optInt(i) < days) count++;
        }
        return count;
    }

    /** The fields the app parses: static ones carry uhd, live ones tcvd. */
    private static JSONArray wallpapers(String version, List<JSONObject> wallpapers) throws JSONException {
        JSONArray array = new JSONArray();
        for (JSONObject w : wallpapers) {
            JSONObject item = new JSONObject()
                    .put("id", w.optString("id"))
                    .put("catname", w.optString("catname"))
                    .put("viewcount", w.optInt("views"))
                    .put("favcount", w.optInt("favs"))
                    .put("downloadcount", w.optInt("downloads"))
                    .put("editorchoice", w.optString("editorchoice"));
            if (version.equals("static")) item.put("uhd", w.optString("uhd"));
            else item.put("tcvd", w.optString("tcvd"));
            array.put(item);
        }
        return array;
    }

    private void placeholder(HttpExchange exchange, JSONObject wallpaper, int width, int height) throws IOException {
        if (wallpaper == null) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        send(exchange, 200, "image/png", png(width, height, Integer.parseInt(wallpaper.optString("color").substring(1), 16)));
    }

    /** A solid RGB PNG. */
    private static byte[] png(int width, int height, int rgb) throws IOException {
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflater = new DeflaterOutputStream(pixels)) {
            // Each row is PNG filter byte 0 followed by width RGB triples. The same row is
            // deflated height times.
            byte[] row = new byte[1 + width * 3];
            for (int x = 0; x < width; x++) {
                row[1 + x * 3] = (byte) (rgb >> 16);
                row[2 + x * 3] = (byte) (rgb >> 8);
                row[3 + x * 3] = (byte) rgb;
            }
            for (int y = 0; y < height; y++) deflater.write(row);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        // Width and height go in big-endian, followed by bit depth 8, colour type 2 (RGB) and zero
        // compression, filter and interlace.
        byte[] header = {0, 0, 0, 0, 0, 0, 0, 0, 8, 2, 0, 0, 0};
        header[0] = (byte) (width >> 24);
        header[1] = (byte) (width >> 16);
        header[2] = (byte) (width >> 8);
        header[3] = (byte) width;
        header[4] = (byte) (height >> 24);
        header[5] = (byte) (height >> 16);
        header[6] = (byte) (height >> 8);
        header[7] = (byte) height;
        chunk(png, "IHDR", header);
        chunk(png, "IDAT", pixels.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        writeInt(out, data.length);
        out.write(typeBytes);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        out.write(value >>> 24);
        out.write(value >>> 16);
        out.write(value >>> 8);
        out.write(value);
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                form.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static List<JSONObject> list(JSONArray array) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) list.add(array.getJSONObject(i));
        return list;
    }

    private static List<JSONObject> shuffled(List<JSONObject> wallpapers) {
        List<JSONObject> copy = new ArrayList<>(wallpapers);
        Collections.shuffle(copy);
        return copy;
    }

    private static JSONObject find(List<JSONObject> wallpapers, String id) {
        for (JSONObject wallpaper : wallpapers) {
            if (wallpaper.optString("id").equals(id)) return wallpaper;
        }
        return null;
    }

    private static void sendJson(HttpExchange exchange, Object json) throws IOException {
        send(exchange, 200, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        // A length of -1 tells HttpExchange there is no body, whereas 0 would mean chunked
        // encoding.
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
