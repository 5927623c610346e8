// Stand-in for the app's backend (development and tests only): one parsed API call.
package backend;

import com.sun.net.httpserver.HttpExchange;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parameters merged from the query string and the body (url-encoded form, multipart form or JSON).
 * Repeated keys such as ticket[] keep every value in order. File parts are kept apart.
 */
final class Request {

    static final class Upload {
        final String fileName, contentType;
        final byte[] bytes;

        Upload(String fileName, String contentType, byte[] bytes) {
            this.fileName = fileName;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    final Map<String, List<String>> params = new LinkedHashMap<>();
    final Map<String, Upload> files = new LinkedHashMap<>();

    static Request parse(HttpExchange ex) throws IOException {
        Request r = new Request();
        r.addForm(ex.getRequestURI().getRawQuery());
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String lower = type == null ? "" : type.toLowerCase();
        if (body.length == 0) {
            return r;
        }
        if (lower.startsWith("multipart/form-data")) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
            if (m.find()) {
                r.addMultipart(body, m.group(1));
            }
        } else if (lower.startsWith("application/json")) {
            try {
                r.addJson(new JSONObject(new String(body, StandardCharsets.UTF_8)));
            } catch (JSONException e) {
                throw Api.fail("bad_json", "The request body is not valid JSON.");
            }
        } else {
            r.addForm(new String(body, StandardCharsets.UTF_8));
        }
        return r;
    }

    void add(String key, String value) {
        List<String> list = params.get(key);
        if (list == null) {
            params.put(key, list = new ArrayList<>());
        }
        list.add(value);
    }

    /** The last value of a key, trimmed; null when absent or blank. */
    String str(String key) {
        List<String> list = params.get(key);
        if (list == null || list.isEmpty() || list.get(list.size() - 1) == null) {
            return null;
        }
        String v = list.get(list.size() - 1).trim();
        return v.isEmpty() ? null : v;
    }

    String need(String key) {
        String v = str(key);
        if (v == null) {
            throw Api.fail("missing_" + key, "Please fill in " + key.replace('_', ' ') + ".");
        }
        return v;
    }

    /** Every non-blank value of a repeated key, in the order sent. */
    List<String> all(String key) {
        List<String> out = new ArrayList<>();
        for (String v : params.containsKey(key) ? params.get(key) : Collections.<String>emptyList()) {
            if (v != null && !v.trim().isEmpty()) {
                out.add(v.trim());
            }
        }
        return out;
    }

    Double dbl(String key) {
        try {
            return str(key) == null ? null : Double.valueOf(str(key));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    Long lng(String key) {
        Double d = dbl(key);
        return d == null ? null : (long) Math.floor(d);
    }

    /** The 1-based page number; anything unreadable counts as page 1. */
    int page() {
        Long p = lng("page");
        return p == null || p < 1 ? 1 : (int) Math.min(p, 100000);
    }

    private void addForm(String raw) throws UnsupportedEncodingException {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            add(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private void addJson(JSONObject obj) {
        for (Iterator<String> it = obj.keys(); it.hasNext(); ) {
            String k = it.next();
            Object v = obj.opt(k);
            if (v instanceof JSONArray && k.endsWith("[]")) {
                JSONArray a = (JSONArray) v;
                for (int i = 0; i < a.length(); i++) {
                    add(k, String.valueOf(a.opt(i)));
                }
            } else {
                add(k, v == null || v == JSONObject.NULL ? null : v.toString());
            }
        }
    }

    /** Text parts become params; parts with a filename become uploads under their field name. */
    private void addMultipart(byte[] body, String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2;
            int next = indexOf(body, delim, start);
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || headerEnd < 0 || headerEnd > next) {
                break;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, next - 2));
            String name = attr(headers, "name"), fileName = attr(headers, "filename");
            Matcher ct = Pattern.compile("(?im)^content-type:\\s*(\\S+)").matcher(headers);
            if (name != null && fileName != null) {
                files.put(name, new Upload(fileName, ct.find() ? ct.group(1) : "application/octet-stream", content));
            } else if (name != null) {
                add(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attr(String headers, String key) {
        Matcher m = Pattern.compile("(?i)(?:^|[;\\s])" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
