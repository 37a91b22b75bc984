/*
 * Stand-in for the app's HTTP backend (the server behind ServerAPI.apiCommon): a small server on
 * loopback, built on the JDK's com.sun.net.httpserver. It keeps its state in memory, seeded from
 * the JSON files under stubs/resources/backend/, and answers the /appapi/ and /web/app/ paths
 * with JSON in the shapes of the app's DTOs. Each area's paths are registered by its Routes class.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class BackendServer {

    /** One path's answer: a DTO-shaped map (or any object Gson writes), or a String of HTML. */
    public interface Route {
        Object handle(Request r) throws Exception;
    }

    /** A request's query and form values (a repeated name keeps its last value) and its uploaded files. */
    public static class Request {
        public String path;
        public final Map<String, String> params = new HashMap<String, String>();
        public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();

        public String get(String name) {
            String v = params.get(name);
            return v == null || v.equals("null") ? "" : v;
        }

        public int getInt(String name, int def) {
            try {
                return Integer.parseInt(get(name).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    static final String[] SEEDS = {"home", "user", "catalogue", "question", "maintain", "shop", "collect", "illegal"};
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    /** The collections, by name: each a list of records. */
    public final Map<String, List<Map<String, Object>>> store = new HashMap<String, List<Map<String, Object>>>();
    final Map<String, Route> routes = new HashMap<String, Route>();
    final AtomicInteger ids = new AtomicInteger(1000);
    private HttpServer http;

    public BackendServer() {
        for (String seed : SEEDS) {
            InputStream in = BackendServer.class.getResourceAsStream("/backend/" + seed + ".json");
            if (in == null) continue;
            Map<String, List<Map<String, Object>>> data = GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8),
                    new TypeToken<Map<String, List<Map<String, Object>>>>() {}.getType());
            if (data != null) store.putAll(data);
        }
        route("/files/", null);
        HomeRoutes.register(this);
        UserRoutes.register(this);
        CatalogueRoutes.register(this);
        QuestionRoutes.register(this);
        MaintainRoutes.register(this);
        ShopRoutes.register(this);
        CollectRoutes.register(this);
        IllegalRoutes.register(this);
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    /** Starts on 127.0.0.1; port 0 takes a free one. */
    public BackendServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.start();
        return this;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public List<Map<String, Object>> table(String name) {
        List<Map<String, Object>> t = store.get(name);
        if (t == null) {
            t = new ArrayList<Map<String, Object>>();
            store.put(name, t);
        }
        return t;
    }

    public String nextId() {
        return String.valueOf(ids.incrementAndGet());
    }

    /** The first record of a collection whose field equals the value (compared as text), or null. */
    public Map<String, Object> find(String table, String field, String value) {
        for (Map<String, Object> rec : table(table)) {
            if (value != null && value.equals(text(rec.get(field)))) return rec;
        }
        return null;
    }

    public static String text(Object v) {
        if (v == null) return "";
        if (v instanceof Double && ((Double) v) == Math.floor((Double) v)) return String.valueOf(((Double) v).longValue());
        return String.valueOf(v);
    }

    /** The user whose UserName (phone) and encoded Password the request carries, or null. */
    public Map<String, Object> user(Request r) {
        Map<String, Object> u = find("users", "PhoneNo", r.get("UserName"));
        return u != null && text(u.get("Password")).equals(r.get("Password")) ? u : null;
    }

    /** Stores an uploaded file and gives the URL that serves it back. */
    public String storeFile(byte[] data) {
        String name = nextId() + ".jpg";
        Map<String, Object> rec = new HashMap<String, Object>();
        rec.put("Name", name);
        rec.put("Data", data);
        table("files").add(rec);
        return url() + "/files/" + name;
    }

    /** The time now, as the records keep it. */
    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    public static Map<String, Object> status(boolean success, String errCode, String errMsg) {
        Map<String, Object> s = new LinkedHashMap<String, Object>();
        s.put("IsSuccess", success ? "true" : "false");
        s.put("ErrCode", errCode);
        s.put("ErrMsg", errMsg);
        s.put("Desc", "");
        s.put("PageIndex", 0);
        s.put("PageCount", 1);
        s.put("PageSize", 0);
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        result.put("Status", s);
        return result;
    }

    public static Map<String, Object> ok() {
        return status(true, "0", "");
    }

    public static Map<String, Object> fail(String errCode, String errMsg) {
        return status(false, errCode, errMsg);
    }

    /** An answer holding one page of the list under the given field, paged by PageIdx (from 0) and PageSize. */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> page(Request r, String field, List<?> all) {
        int size = Math.max(1, r.getInt("PageSize", 10));
        int index = Math.max(0, r.getInt("PageIdx", 0));
        int from = Math.min(all.size(), index * size);
        Map<String, Object> result = ok();
        result.put(field, new ArrayList<Object>(all.subList(from, Math.min(all.size(), from + size))));
        Map<String, Object> s = (Map<String, Object>) result.get("Status");
        s.put("PageIndex", index);
        s.put("PageSize", size);
        s.put("PageCount", (all.size() + size - 1) / size);
        return result;
    }

    private void serve(HttpExchange ex) throws IOException {
        byte[] body;
        int code = 200;
        String type = "application/json; charset=utf-8";
        try {
            Request r = new Request();
            r.path = ex.getRequestURI().getPath();
            parseQuery(ex.getRequestURI().getRawQuery(), r.params);
            byte[] in = readAll(ex.getRequestBody());
            String contentType = ex.getRequestHeaders().getFirst("Content-Type");
            if (contentType != null && contentType.startsWith("multipart/form-data")) {
                parseMultipart(in, contentType.substring(contentType.indexOf("boundary=") + 9), r);
            } else if (in.length > 0) {
                parseQuery(new String(in, StandardCharsets.UTF_8), r.params);
            }
            if (r.path.startsWith("/files/")) {
                Map<String, Object> file = find("files", "Name", r.path.substring(7));
                body = file == null ? new byte[0] : (byte[]) file.get("Data");
                code = file == null ? 404 : 200;
                type = "image/jpeg";
            } else {
                Route route = routes.get(r.path);
                Object answer = route == null ? null : route.handle(r);
                if (answer == null) {
                    code = 404;
                    body = ("no such path " + r.path).getBytes(StandardCharsets.UTF_8);
                } else if (answer instanceof String) {
                    type = "text/html; charset=utf-8";
                    body = ((String) answer).getBytes(StandardCharsets.UTF_8);
                } else {
                    body = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (Exception e) {
            code = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    static void parseQuery(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(k), decode(v));
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s; // a value the app sent unencoded, with a stray '%'
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** Splits a multipart/form-data body: text parts into params, parts with a filename into files. */
    static void parseMultipart(byte[] body, String boundary, Request r) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + boundary.replace("\"", ""))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) continue;
            String head = part.substring(0, headEnd);
            String content = part.substring(headEnd + 4, Math.max(headEnd + 4, part.length() - 2));
            int n = head.indexOf("name=\"");
            if (n < 0) continue;
            String name = head.substring(n + 6, head.indexOf('"', n + 6));
            if (head.contains("filename=")) {
                r.files.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
            } else {
                r.params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    /** Runs the stand-in alone: java backend.BackendServer [port]. */
    public static void main(String[] args) throws Exception {
        BackendServer server = new BackendServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("backend stand-in at " + server.url());
    }
}
