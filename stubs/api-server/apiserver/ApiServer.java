// Stand-in for the app's two backends, for tests and the start command; not the real servers.
// One HTTP server on 127.0.0.1:18080 with two "hosts" as path prefixes: /app/ (the app backend) and /content/
// (the content API). Every reply is computed from stubs/api-server/data.json (relative to the working directory)
// and the request.
package apiserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public final class ApiServer {
    public static final int PORT = 18080;
    public static final String BASE = "http://127.0.0.1:" + PORT;
    private static final String DATA_FILE = "stubs/api-server/data.json";
    private static final String JSON = "application/json; charset=utf-8";
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private static final List<JsonObject> FEEDBACKS = new ArrayList<>();
    private static JsonObject data;
    private static boolean started;
    private static HttpServer server;

    private ApiServer() {
    }

    /** Binds 127.0.0.1:18080 once; does nothing if already started here or if the port is taken (another copy). */
    public static synchronized void start() {
        if (started) {
            return;
        }
        try {
            data = JsonParser.parseString(Files.readString(Paths.get(DATA_FILE), StandardCharsets.UTF_8)).getAsJsonObject();
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            server.createContext("/app/", ApiServer::app);
            server.createContext("/content/", ApiServer::content);
            server.setExecutor(Executors.newCachedThreadPool(ApiServer::daemon));
            // the dispatcher thread takes its daemon flag from the thread that starts the server
            Thread starter = daemon(server::start);
            starter.start();
            starter.join();
            started = true;
        } catch (BindException e) {
            started = true; // another copy of this class (other class loader, same JVM) already serves the port
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Closes the port (a test of the app going unanswered); start() opens it again. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        started = false;
    }

    /** The feedback bodies accepted so far, in order. */
    public static List<JsonObject> feedbacks() {
        synchronized (FEEDBACKS) {
            return new ArrayList<>(FEEDBACKS);
        }
    }

    public static void reset() {
        synchronized (FEEDBACKS) {
            FEEDBACKS.clear();
        }
    }

    private static Thread daemon(Runnable r) {
        Thread t = new Thread(r, "api-server");
        t.setDaemon(true);
        return t;
    }

    // ---- host 1: /app/ ------------------------------------------------------------------------------------------

    private static void app(HttpExchange ex) throws IOException {
        try (ex) {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            if (method.equals("GET") && path.equals("/app/protocols")) {
                JsonArray list = new JsonArray();
                for (JsonElement e : data.getAsJsonArray("protocols")) {
                    JsonObject p = e.getAsJsonObject();
                    JsonObject item = new JsonObject();
                    item.add("protocolType", p.get("protocolType"));
                    item.addProperty("protocolUrl", BASE + "/app/page/" + p.get("page").getAsString() + ".html");
                    list.add(item);
                }
                sendJson(ex, 200, wrap(200, "ok", list));
            } else if (method.equals("GET") && path.startsWith("/app/page/") && path.endsWith(".html")) {
                String page = path.substring("/app/page/".length(), path.length() - ".html".length());
                for (JsonElement e : data.getAsJsonArray("protocols")) {
                    JsonObject p = e.getAsJsonObject();
                    if (p.get("page").getAsString().equals(page)) {
                        String title = p.get("title").getAsString();
                        String html = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + title
                                + "</title></head>\n<body><h1>" + title + "</h1></body></html>\n";
                        send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
                        return;
                    }
                }
                send(ex, 404, null, null);
            } else if (method.equals("POST") && path.equals("/app/feedback")) {
                JsonObject body = body(ex);
                if (blank(body, "content") || blank(body, "contactInformation")) {
                    sendJson(ex, 200, wrap(400, "content and contactInformation are required", JsonNull.INSTANCE));
                    return;
                }
                synchronized (FEEDBACKS) {
                    FEEDBACKS.add(body);
                }
                sendJson(ex, 200, wrap(200, "ok", data.get("feedbackThanks")));
            } else if (method.equals("POST") && path.equals("/app/config")) {
                JsonObject body = body(ex);
                JsonObject config = data.getAsJsonObject("config");
                String key = blank(body, "configKey") ? "" : body.get("configKey").getAsString();
                if (config.has(key)) {
                    JsonObject item = new JsonObject();
                    item.addProperty("configKey", key);
                    item.add("configValue", config.get(key));
                    sendJson(ex, 200, wrap(200, "ok", item));
                } else {
                    sendJson(ex, 200, wrap(404, "unknown configKey", JsonNull.INSTANCE));
                }
            } else {
                send(ex, 404, null, null);
            }
        }
    }

    private static JsonObject wrap(int code, String message, JsonElement payload) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        o.add("data", payload);
        return o;
    }

    // ---- host 2: /content/ --------------------------------------------------------------------------------------

    private static void content(HttpExchange ex) throws IOException {
        try (ex) {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            if (method.equals("GET") && path.startsWith("/content/file/")) {
                String name = path.substring("/content/file/".length());
                if (name.endsWith(".wav")) {
                    send(ex, 200, "audio/wav", wav(name.substring(0, name.length() - 4)));
                } else if (name.endsWith(".png")) {
                    send(ex, 200, "image/png", png(name.substring(0, name.length() - 4)));
                } else {
                    send(ex, 404, null, null);
                }
                return;
            }
            Map<String, String> q = query(ex);
            JsonObject body = method.equals("POST") ? body(ex) : new JsonObject();
            String key = method.equals("POST") ? (blank(body, "a") ? "" : body.get("a").getAsString()) : q.get("a");
            if (key == null || key.isBlank()) {
                send(ex, 403, null, null);
                return;
            }
            JsonObject reply = new JsonObject();
            if (method.equals("GET") && path.equals("/content/cols")) {
                JsonObject col = findColumn(data.getAsJsonArray("columns"), q.get("id"));
                if (col == null) {
                    reply.add("data", JsonNull.INSTANCE);
                } else {
                    JsonObject cols = new JsonObject();
                    JsonObject t = tree(col);
                    cols.add("cols", t.has("cols") ? t.get("cols") : new JsonArray());
                    reply.add("data", cols);
                }
            } else if (method.equals("GET") && path.equals("/content/list")) {
                JsonObject col = findColumn(data.getAsJsonArray("columns"), q.get("id"));
                List<JsonObject> songs = new ArrayList<>();
                if (col != null && col.has("songs")) {
                    for (JsonElement s : col.getAsJsonArray("songs")) {
                        songs.add(s.getAsJsonObject());
                    }
                }
                page(reply, songs, q, col == null ? "" : col.get("name").getAsString());
            } else if (method.equals("GET") && path.equals("/content/search")) {
                String word = q.getOrDefault("w", "").trim();
                Map<String, JsonObject> found = new LinkedHashMap<>();
                if (!word.isEmpty()) {
                    collectMatches(data.getAsJsonArray("columns"), word, found);
                }
                page(reply, new ArrayList<>(found.values()), q, word);
            } else if (method.equals("POST") && path.equals("/content/hot")) {
                reply.add("data", data.get("hotWords"));
            } else {
                send(ex, 404, null, null);
                return;
            }
            sendJson(ex, 200, reply);
        }
    }

    /** Column id, name, optional simg and, when it has children, their tree under "cols"; songs are left out. */
    private static JsonObject tree(JsonObject col) {
        JsonObject o = new JsonObject();
        o.add("id", col.get("id"));
        o.add("name", col.get("name"));
        if (col.has("simg")) {
            o.add("simg", col.get("simg"));
        }
        if (col.has("cols")) {
            JsonArray children = new JsonArray();
            for (JsonElement c : col.getAsJsonArray("cols")) {
                children.add(tree(c.getAsJsonObject()));
            }
            o.add("cols", children);
        }
        return o;
    }

    private static JsonObject findColumn(JsonArray cols, String id) {
        for (JsonElement e : cols) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("id").getAsString().equals(id)) {
                return c;
            }
            if (c.has("cols")) {
                JsonObject found = findColumn(c.getAsJsonArray("cols"), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void collectMatches(JsonArray cols, String word, Map<String, JsonObject> found) {
        for (JsonElement e : cols) {
            JsonObject c = e.getAsJsonObject();
            if (c.has("songs")) {
                for (JsonElement s : c.getAsJsonArray("songs")) {
                    JsonObject song = s.getAsJsonObject();
                    if (song.get("title").getAsString().contains(word) || song.get("singer").getAsString().contains(word)) {
                        found.putIfAbsent(song.get("id").getAsString(), song);
                    }
                }
            }
            if (c.has("cols")) {
                collectMatches(c.getAsJsonArray("cols"), word, found);
            }
        }
    }

    /** Fills "data" (page px of size ps, or null when empty), "desc" and "total". */
    private static void page(JsonObject reply, List<JsonObject> songs, Map<String, String> q, String desc) {
        int px = Math.max(0, number(q.get("px"), 0));
        int ps = Math.max(0, number(q.get("ps"), 20));
        long from = (long) px * ps;
        JsonArray items = new JsonArray();
        for (long i = from; i < Math.min(songs.size(), from + ps); i++) {
            JsonObject s = songs.get((int) i);
            String id = s.get("id").getAsString();
            JsonObject song = new JsonObject();
            song.addProperty("id", id);
            song.add("title", s.get("title"));
            song.add("singer", s.get("singer"));
            song.addProperty("imgurl", BASE + "/content/file/" + id + ".png");
            song.addProperty("audiourl", BASE + "/content/file/" + id + ".wav");
            items.add(song);
        }
        reply.add("data", items.size() == 0 ? JsonNull.INSTANCE : items);
        reply.addProperty("desc", desc);
        reply.addProperty("total", songs.size());
    }

    // ---- files ----------------------------------------------------------------------------------------------------

    /** About 1 s of PCM 16-bit mono 8000 Hz: a sine tone whose pitch (220..880 Hz) depends on the name. */
    private static byte[] wav(String name) {
        int rate = 8000;
        int samples = rate;
        double freq = 220 * Math.pow(2, Math.floorMod(name.hashCode(), 25) / 12.0);
        ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples * 2);
        b.put("WAVE".getBytes(StandardCharsets.US_ASCII));
        b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1);
        b.putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            b.putShort((short) (Math.sin(2 * Math.PI * freq * i / rate) * 0.3 * Short.MAX_VALUE));
        }
        return b.array();
    }

    /** A 64x64 PNG of one colour taken from the name. */
    private static byte[] png(String name) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = name.hashCode() & 0xFFFFFF;
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---- helpers --------------------------------------------------------------------------------------------------

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    /** The request body as a JSON object; anything else counts as an empty object. */
    private static JsonObject body(HttpExchange ex) throws IOException {
        String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        try {
            JsonElement e = JsonParser.parseString(text);
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (JsonParseException e) {
            return new JsonObject();
        }
    }

    private static boolean blank(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || !e.isJsonPrimitive() || e.getAsString().isBlank();
    }

    private static int number(String s, int fallback) {
        try {
            return s == null ? fallback : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static void sendJson(HttpExchange ex, int status, JsonElement body) throws IOException {
        send(ex, status, JSON, GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        if (type != null) {
            ex.getResponseHeaders().set("Content-Type", type);
        }
        ex.sendResponseHeaders(status, body == null ? -1 : body.length);
        if (body != null) {
            ex.getResponseBody().write(body);
        }
    }
}
