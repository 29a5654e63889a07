/*
 * Stand-in backend (part of standin.backend.BackendServer, which stands in for the app's web/API
 * server): one HTTP exchange - the parsed request (query, x-www-form-urlencoded or multipart body,
 * session cookie) and the JSON envelope / raw answers.
 */
package standin.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Req {
    static final String COOKIE = "oblerex_session";
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final Pattern HEX = Pattern.compile("%[0-9A-Fa-f]{2}");

    static final class Part {
        String name, filename, type;
        byte[] data;
    }

    final HttpExchange ex;
    final String method;
    /** 'W' (web root), 'A' (Api/) or 'L' (api/). */
    final char base;
    /** The path below the base, without leading or trailing slash ("Oauth/logout", "item/tb1001"). */
    final String path;
    final Map<String, List<String>> params = new LinkedHashMap<>();
    final List<Part> parts = new ArrayList<>();
    final String sessionId;

    Req(HttpExchange ex) throws IOException {
        this.ex = ex;
        method = ex.getRequestMethod().toUpperCase();
        String p = ex.getRequestURI().getRawPath();
        p = decode(p == null ? "" : p);
        while (p.startsWith("/")) p = p.substring(1);
        if (p.startsWith("Api/") || p.equals("Api")) {
            base = 'A';
            p = p.substring(Math.min(4, p.length()));
        } else if (p.startsWith("api/") || p.equals("api")) {
            base = 'L';
            p = p.substring(Math.min(4, p.length()));
        } else {
            base = 'W';
        }
        while (p.endsWith("/")) p = p.substring(0, p.length() - 1);
        path = p;
        parseForm(ex.getRequestURI().getRawQuery());
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/")) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
            if (m.find()) parseMultipart(body, m.group(1));
        } else if (body.length > 0) {
            parseForm(new String(body, StandardCharsets.UTF_8));
        }
        String sid = null;
        List<String> cookies = ex.getRequestHeaders().get("Cookie");
        if (cookies != null) {
            for (String header : cookies) {
                for (String c : header.split(";")) {
                    String[] kv = c.trim().split("=", 2);
                    if (kv.length == 2 && kv[0].equals(COOKIE)) sid = kv[1];
                }
            }
        }
        sessionId = sid;
    }

    String p(String key) {
        List<String> v = params.get(key);
        return v == null || v.isEmpty() ? null : v.get(0);
    }

    String p(String key, String def) {
        String v = p(key);
        return v == null ? def : v;
    }

    int i(String key, int def) {
        try {
            return Integer.parseInt(p(key, "").trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    List<String> all(String key) {
        List<String> v = params.get(key);
        return v == null ? Collections.<String>emptyList() : v;
    }

    /** A value the app URL-encoded itself before the form encoding (oauth avatar). */
    String twiceEncoded(String key) {
        String v = p(key, "");
        return HEX.matcher(v).find() ? decode(v) : v;
    }

    void header(String name, String value) {
        ex.getResponseHeaders().add(name, value);
    }

    void send(int status, String contentType, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        OutputStream os = ex.getResponseBody();
        os.write(data);
        os.close();
    }

    void json(JsonElement e) throws IOException {
        send(200, "application/json; charset=utf-8", GSON.toJson(e).getBytes(StandardCharsets.UTF_8));
    }

    void env(int code, String message, JsonElement data) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        o.add("data", data);
        json(o);
    }

    void ok(JsonElement data) throws IOException {
        env(200, "Success", data);
    }

    void fail(int code, String message) throws IOException {
        env(code, message, null);
    }

    void html(String title, String body) throws IOException {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>" + esc(title)
                + "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>";
        send(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private void parseForm(String s) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            List<String> list = params.get(k);
            if (list == null) params.put(k, list = new ArrayList<>());
            list.add(v);
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return s;
        }
    }

    private void parseMultipart(byte[] b, String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(b, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < b.length && b[start] == '-' && b[start + 1] == '-') break;
            start += 2;
            int next = indexOf(b, delim, start);
            if (next < 0) break;
            int end = next - 2;
            int headEnd = indexOf(b, crlf2, start);
            if (headEnd >= 0 && headEnd + 4 <= end) {
                String head = new String(b, start, headEnd - start, StandardCharsets.UTF_8);
                Part part = new Part();
                part.name = attr(head, "name");
                part.filename = attr(head, "filename");
                Matcher t = Pattern.compile("(?i)content-type:\\s*([^\\r\\n]+)").matcher(head);
                part.type = t.find() ? t.group(1).trim() : null;
                part.data = Arrays.copyOfRange(b, headEnd + 4, end);
                if (part.filename == null && part.name != null) {
                    List<String> list = params.get(part.name);
                    if (list == null) params.put(part.name, list = new ArrayList<>());
                    list.add(new String(part.data, StandardCharsets.UTF_8));
                } else {
                    parts.add(part);
                }
            }
            pos = next;
        }
    }

    private static String attr(String head, String name) {
        Matcher m = Pattern.compile("(?<![A-Za-z])" + name + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] b, byte[] pat, int from) {
        outer:
        for (int i = Math.max(0, from); i <= b.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) if (b[i + j] != pat[j]) continue outer;
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
