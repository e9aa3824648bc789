/*
 * Stands in for the CRM server of the app, for runs and tests on this machine (JDK only).
 * The app posts to <root>/jsonws/<path> with one form field "requestJson" (the JSON params, Base64-coded by
 * raf's Base64RequestEncoder); every answer is HTTP 200 with the Base64 (no line breaks) of
 * {"result":..,"errMsg":..,"errCode":..,"resultJson":{..}}. Uploaded files come back under /static/images/,
 * and the web pages the app opens (InterfaceManagerURL) are built from the stored data. One server answers
 * the base, experience and web-page roots: point crm.base.url, crm.experience.url and crm.webview.url at it.
 * Each request path and each text message a real SMS gateway would send are printed to stdout.
 * Usage: java -cp <classes> crmserver.CrmServer [port]   (0 = a free port)
 */
package crmserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CrmServer {

    /** Answers one path; the returned map becomes resultJson (null = {}). */
    public interface Handler {
        Map<String, Object> handle(Req r) throws Exception;
    }

    /** A business error: result false, errCode 0 (the app shows errMsg and stays logged in). */
    public static class Fail extends RuntimeException {
        public Fail(String msg) { super(msg); }
    }

    /** The caller's session is over: errCode 100 (the app drops its cache, logs out to the splash and shows errMsg). */
    public static class Logout extends Fail {
        public Logout(String msg) { super(msg); }
    }

    /** One request: its decoded params, and the file of a multipart upload. */
    public static class Req {
        public Map<String, Object> p = new LinkedHashMap<>();
        public byte[] file;
        public String fileName;

        public boolean has(String k) { return p.get(k) != null; }
        public String str(String k) { return Store.str(p.get(k)); }
        public long lng(String k) { return Store.lng(p.get(k)); }

        /** The params minus the given keys, as fields to store. */
        public Map<String, Object> fields(String... drop) {
            Map<String, Object> f = new LinkedHashMap<>(p);
            for (String k : drop) f.remove(k);
            return f;
        }
    }

    public interface Page {
        String html(String[] path, Map<String, String> query);
    }

    private final Map<String, Store> stores = new HashMap<>();
    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, Page> pages = new LinkedHashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    public HttpServer http;
    public int port;

    public static void main(String[] args) throws IOException {
        CrmServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("CRM server stand-in listening on http://127.0.0.1:" + s.port);
    }

    public static CrmServer start(int port) throws IOException {
        CrmServer s = new CrmServer();
        new BaseApi(s);
        new CustomerApi(s);
        new ClueApi(s);
        new ChanceApi(s);
        new OrderApi(s);
        new ProductTodoApi(s);
        new LeafletApi(s);
        new ColleagueApi(s);
        new StatisticApi(s);
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.http.createContext("/", s::serve);
        // A request whose body never finishes arriving holds up only its own thread.
        s.http.setExecutor(Executors.newCachedThreadPool());
        s.http.start();
        s.port = s.http.getAddress().getPort();
        return s;
    }

    public void stop() { http.stop(0); }

    public String url() { return "http://127.0.0.1:" + port; }

    public synchronized Store store(String name) { return stores.computeIfAbsent(name, Store::new); }

    public boolean hasStore(String name) { return stores.containsKey(name); }

    public void on(String path, Handler h) { routes.put(path, h); }

    /** Answers one request of path (under /jsonws), as a post would. */
    public synchronized Map<String, Object> call(String path, Req r) throws Exception {
        Handler h = routes.get(path);
        if (h == null) throw new Fail("服务器没有此接口：" + path);
        return h.handle(r);
    }

    /** A web page; path is matched by prefix, the handler gets the path segments after it. */
    public void page(String prefix, Page p) { pages.put(prefix, p); }

    public static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    public static void sms(String phone, String text) {
        System.out.println("SMS to " + phone + ": " + text);
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        System.out.println(ex.getRequestMethod() + " " + path);
        try {
            if (path.startsWith("/jsonws/") || path.startsWith("/api/jsonws/")) {
                jsonws(ex, path.substring(path.indexOf("/jsonws") + "/jsonws".length()));
            } else if (path.startsWith("/static/images/")) {
                byte[] b = files.get(path.substring("/static/images/".length()));
                if (b == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, URLConnection.guessContentTypeFromName(path), b);
            } else {
                webPage(ex, path);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void jsonws(HttpExchange ex, String path) throws IOException {
        Req r = new Req();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] body = readAll(ex.getRequestBody());
        Map<String, String> form = type != null && type.startsWith("multipart/") ? multipart(body, type, r)
                : form(new String(body, StandardCharsets.UTF_8));
        String coded = form.containsKey("requestJson") || form.size() != 1 ? form.get("requestJson") : form.values().iterator().next();
        Map<String, Object> env = new LinkedHashMap<>();
        try {
            r.p = params(coded);
            System.out.println("  " + Json.write(r.p));
            Map<String, Object> res = call(path, r);
            env.put("result", true);
            env.put("errMsg", "");
            env.put("errCode", 0);
            env.put("resultJson", res == null ? new LinkedHashMap<>() : res);
        } catch (Exception e) {
            if (!(e instanceof Fail)) e.printStackTrace();
            System.out.println("  -> error: " + e.getMessage());
            env.put("result", false);
            env.put("errMsg", e instanceof Fail ? e.getMessage() : "服务异常：" + e);
            env.put("errCode", e instanceof Logout ? 100 : 0);
            env.put("resultJson", new LinkedHashMap<>());
        }
        String coded64 = Base64.getEncoder().encodeToString(Json.write(env).getBytes(StandardCharsets.UTF_8));
        send(ex, 200, "text/plain; charset=UTF-8", coded64.getBytes(StandardCharsets.US_ASCII));
    }

    /** requestJson as the app's encoder codes it: Base64 (any alphabet, wrapped or not) of the JSON text. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> params(String coded) {
        String t = coded == null ? "{}" : coded.trim();
        for (int i = 0; i < 3 && !t.startsWith("{"); i++) {
            t = new String(Base64.getMimeDecoder().decode(t.replace('-', '+').replace('_', '/')), StandardCharsets.UTF_8).trim();
        }
        return (Map<String, Object>) Json.parse(t);
    }

    private static Map<String, String> form(String body) throws IOException {
        Map<String, String> m = new LinkedHashMap<>();
        for (String kv : body.split("&")) {
            if (kv.isEmpty()) continue;
            int eq = kv.indexOf('=');
            m.put(URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), "UTF-8"), eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
        }
        return m;
    }

    /** Text parts go into the returned map, the file part into r. */
    private static Map<String, String> multipart(byte[] body, String type, Req r) {
        Map<String, String> m = new LinkedHashMap<>();
        String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) continue;
            String head = part.substring(0, h);
            byte[] content = part.substring(h + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length()).getBytes(StandardCharsets.ISO_8859_1);
            String name = attr(head, "name"), fileName = attr(head, "filename");
            if (fileName != null) {
                r.fileName = fileName;
                r.file = content;
            } else if (name != null) {
                m.put(name, new String(content, StandardCharsets.UTF_8));
            }
        }
        return m;
    }

    private static String attr(String head, String key) {
        Matcher mt = Pattern.compile("\\b" + key + "=\"([^\"]*)\"").matcher(head);
        return mt.find() ? mt.group(1) : null;
    }

    private void webPage(HttpExchange ex, String path) throws IOException {
        Map<String, String> query = form(ex.getRequestURI().getRawQuery() == null ? "" : ex.getRequestURI().getRawQuery());
        for (Map.Entry<String, Page> e : pages.entrySet()) {
            if (path.startsWith(e.getKey())) {
                String rest = path.substring(e.getKey().length());
                String html = e.getValue().html(rest.isEmpty() ? new String[0] : rest.split("/"), query);
                if (html != null) {
                    send(ex, 200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
                    return;
                }
            }
        }
        send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
    }

    /** A plain page: a title and one paragraph per line. */
    public static String html(String title, List<String> lines) {
        StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(esc(title)).append("</title></head><body><h1>").append(esc(title)).append("</h1>");
        for (String l : lines) b.append("<p>").append(esc(l)).append("</p>");
        return b.append("</body></html>").toString();
    }

    private static String esc(String t) {
        return t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
