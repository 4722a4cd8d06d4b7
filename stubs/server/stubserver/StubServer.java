/*
 * Stands for the app's backend (the outlet's server answering POST /V5.4/json/<operation>): a small replacement for the
 * tests, on 127.0.0.1, keeping its data in memory, loaded from the data file /stubserver/data.json beside it.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StubServer {

    public interface Op {
        Object run(Map<String, String> f) throws Exception;
    }

    public static class Fail extends RuntimeException {
        public Fail(String message) {
            super(message);
        }
    }

    private static final String PREFIX = "/V5.4/json/";

    public final Gson gson = new Gson();
    final JsonObject data;
    final Map<String, byte[]> photos = new HashMap<>();
    final Map<String, String> checkCodes = new HashMap<>();
    private final Map<String, Op> ops = new HashMap<>();
    private HttpServer http;
    private int lastId;

    private StubServer(JsonObject data) {
        this.data = data;
        this.lastId = maxId(data);
    }

    public static void main(String[] args) throws IOException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("stub server on " + s.baseUrl());
    }

    public static StubServer start(int port) throws IOException {
        JsonObject data;
        try (InputStream in = StubServer.class.getResourceAsStream("/stubserver/data.json")) {
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        // The data file's dates are written as of its "DataDate"; they move with the calendar so that
        // "today", "last 7 days" and "last 30 days" hold the same rows on any day.
        shiftDates(data, LocalDate.parse(data.get("DataDate").getAsString()).until(LocalDate.now(), ChronoUnit.DAYS));
        StubServer s = new StubServer(data);
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.http.createContext("/", s::handle);
        WlgzOps.register(s);
        FarmerOps.register(s);
        s.http.start();
        return s;
    }

    private static final Pattern DATE = Pattern.compile("^(\\d{4}-\\d{2}-\\d{2})(.*)$", Pattern.DOTALL);

    private static void shiftDates(JsonElement e, long days) {
        if (e.isJsonArray()) {
            for (JsonElement c : e.getAsJsonArray()) {
                shiftDates(c, days);
            }
        } else if (e.isJsonObject()) {
            for (Entry<String, JsonElement> c : e.getAsJsonObject().entrySet()) {
                JsonElement v = c.getValue();
                Matcher m = v.isJsonPrimitive() && v.getAsJsonPrimitive().isString() ? DATE.matcher(v.getAsString()) : null;
                if (m != null && m.matches()) {
                    c.setValue(new JsonPrimitive(LocalDate.parse(m.group(1)).plusDays(days) + m.group(2)));
                } else {
                    shiftDates(v, days);
                }
            }
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void op(String path, Op op) {
        ops.put(path.trim(), op);
    }

    public JsonArray table(String name) {
        if (!data.has(name)) {
            data.add(name, new JsonArray());
        }
        return data.getAsJsonArray(name);
    }

    /** A config entry of the data file (e.g. "AppVersion"), live and mutable. */
    public JsonElement data(String key) {
        return data.get(key);
    }

    public synchronized int nextId() {
        return ++lastId;
    }

    /** The last check code "sent" by SendCheckCode to this mobile, as the phone would receive it. */
    public synchronized String lastCheckCode(String mobile) {
        return checkCodes.get(mobile);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if ("GET".equals(ex.getRequestMethod())) {
                get(ex, path);
            } else if (path.startsWith(PREFIX)) {
                post(ex, path.substring(PREFIX.length()).replace("%20", " ").trim());
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void post(HttpExchange ex, String path) throws Exception {
        Op op = ops.get(path);
        if (op == null) {
            send(ex, 404, "text/plain", ("no operation " + path).getBytes(StandardCharsets.UTF_8));
            return;
        }
        Map<String, String> f = new HashMap<>();
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            f.put(URLDecoder.decode(k, "UTF-8").toUpperCase(java.util.Locale.ROOT), URLDecoder.decode(v, "UTF-8"));
        }
        JsonObject reply = new JsonObject();
        try {
            Object r = op.run(f);
            reply.addProperty("success", "true");
            reply.addProperty("message", r instanceof String ? (String) r : gson.toJson(r));
        } catch (Fail e) {
            reply.addProperty("success", "false");
            reply.addProperty("message", e.getMessage());
        }
        send(ex, 200, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private void get(HttpExchange ex, String path) throws IOException {
        if (path.startsWith("/photo/") && photos.containsKey(path.substring(7))) {
            send(ex, 200, "image/jpeg", photos.get(path.substring(7)));
        } else if (path.equals("/" + data.getAsJsonObject("AppVersion").get("Url").getAsString())) {
            send(ex, 200, "application/vnd.android.package-archive", appFile());
        } else {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A small generated archive standing for the new app file. */
    private byte[] appFile() throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(b)) {
            z.putNextEntry(new ZipEntry("version.txt"));
            z.write(data.getAsJsonObject("AppVersion").get("Version").getAsString().getBytes(StandardCharsets.UTF_8));
            z.closeEntry();
        }
        return b.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[65536];
        for (int n; (n = in.read(buf)) > 0; ) {
            b.write(buf, 0, n);
        }
        return b.toByteArray();
    }

    /** The greatest integer found under a key ending in "ID" or "Id" anywhere in the data. */
    private static int maxId(JsonElement e) {
        int max = 0;
        if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                max = Math.max(max, maxId(x));
            }
        } else if (e.isJsonObject()) {
            for (Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                JsonElement v = en.getValue();
                if ((en.getKey().endsWith("ID") || en.getKey().endsWith("Id")) && v.isJsonPrimitive() && v.getAsString().matches("\\d{1,9}")) {
                    max = Math.max(max, Integer.parseInt(v.getAsString()));
                } else {
                    max = Math.max(max, maxId(v));
                }
            }
        }
        return max;
    }
}
