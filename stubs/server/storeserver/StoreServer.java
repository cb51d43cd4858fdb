// Stand-in for the theme store's server (the maker's, which can't be had): a small HTTP server
// for this machine that answers the two calls the app makes, from the JSON catalogue files in
// stubs/server/catalogue/, and serves the preview images the catalogue names.
//   GET /themes?page=N          one page of catalogue/themes.json ("pageSize" themes a page,
//                               pages counted from 1; a page past the end is empty)
//   GET /keyboards[?country=CC] catalogue/keyboards.json, only the keyboards for that country
//                               (its code or "all" in their countries)
//   GET /images/NAME            catalogue/images/NAME
// A theme's "image" (a path on this server) is answered as a full url on the request's address.
// Run: java stubs/server/storeserver/StoreServer.java PORT  (from the project folder; JDK only). Tests start
// it in-process with StoreServer.start(port) and end it with stop().
package storeserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class StoreServer {

    private final HttpServer mServer;
    private final File mCatalogue;

    private StoreServer(int port, File catalogue) throws IOException {
        mCatalogue = catalogue;
        mServer = bind(port);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    /**
     * Another instance on this machine (e.g. another test run) may hold the port for a while, so
     * binding is retried for up to a minute.
     */
    private static HttpServer bind(int port) throws IOException {
        InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), port);
        long deadline = System.currentTimeMillis() + 60000;
        while (true) {
            try {
                return HttpServer.create(address, 0);
            } catch (BindException e) {
                if (System.currentTimeMillis() > deadline) {
                    throw e;
                }
                try {
                    Thread.sleep(200);
                } catch (InterruptedException ie) {
                    throw e;
                }
            }
        }
    }

    /** Starts a server on 127.0.0.1:port with the catalogue in stubs/server/catalogue. */
    public static StoreServer start(int port) throws IOException {
        return new StoreServer(port, new File("stubs/server/catalogue"));
    }

    public void stop() {
        mServer.stop(0);
    }

    public static void main(String[] args) throws IOException {
        StoreServer server = start(Integer.parseInt(args[0]));
        System.out.println("store server on http://127.0.0.1:" + args[0] + "/ serving "
                + server.mCatalogue.getAbsolutePath());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getQuery());
        if (path.equals("/themes")) {
            themes(exchange, query);
        } else if (path.equals("/keyboards")) {
            keyboards(exchange, query);
        } else if (path.startsWith("/images/")) {
            image(exchange, path.substring("/images/".length()));
        } else {
            send(exchange, 404, "text/plain", "no such call: " + path);
        }
    }

    @SuppressWarnings("unchecked")
    private void themes(HttpExchange exchange, Map<String, String> query) throws IOException {
        int page = Integer.parseInt(query.get("page"));
        Map<String, Object> catalogue = (Map<String, Object>) readCatalogue("themes.json");
        List<Object> themes = (List<Object>) catalogue.get("themes");
        int pageSize = ((Number) catalogue.get("pageSize")).intValue();
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
        List<Object> themeList = new ArrayList<>();
        for (int i = (page - 1) * pageSize; i < Math.min(themes.size(), page * pageSize); i++) {
            Map<String, Object> theme = new LinkedHashMap<>((Map<String, Object>) themes.get(i));
            theme.put("image", base + theme.get("image"));
            themeList.add(theme);
        }
        sendData(exchange, "themeList", themeList);
    }

    @SuppressWarnings("unchecked")
    private void keyboards(HttpExchange exchange, Map<String, String> query) throws IOException {
        Map<String, Object> catalogue = (Map<String, Object>) readCatalogue("keyboards.json");
        String country = query.get("country");
        List<Object> downloadList = new ArrayList<>();
        for (Object entry : (List<Object>) catalogue.get("downloadList")) {
            List<Object> countries = (List<Object>) ((Map<String, Object>) entry).get("countries");
            boolean forCountry = country == null || country.isEmpty();
            for (Object c : countries) {
                forCountry |= ((String) c).equalsIgnoreCase(country) || "all".equalsIgnoreCase((String) c);
            }
            if (forCountry) {
                downloadList.add(entry);
            }
        }
        sendData(exchange, "downloadList", downloadList);
    }

    private void image(HttpExchange exchange, String name) throws IOException {
        File file = new File(new File(mCatalogue, "images"), name);
        if (name.contains("..") || !file.isFile()) {
            send(exchange, 404, "text/plain", "no such image: " + name);
            return;
        }
        send(exchange, 200, "image/png", Files.readAllBytes(file.toPath()));
    }

    private Object readCatalogue(String name) throws IOException {
        String text = new String(Files.readAllBytes(new File(mCatalogue, name).toPath()), StandardCharsets.UTF_8);
        return new Json(text).value();
    }

    /** Answers {"data": {key: list}}, the envelope the app reads. */
    private static void sendData(HttpExchange exchange, String key, List<Object> list) throws IOException {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put(key, list);
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("data", data);
        StringBuilder out = new StringBuilder();
        Json.write(result, out);
        send(exchange, 200, "application/json; charset=utf-8", out.toString());
    }

    private static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
        send(exchange, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The request's (decoded) query: name -> value. */
    private static Map<String, String> parseQuery(String query) {
        Map<String, String> values = new LinkedHashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] nameValue = pair.split("=", 2);
                values.put(nameValue[0], nameValue.length > 1 ? nameValue[1] : "");
            }
        }
        return values;
    }

    /** A small JSON reader (objects, arrays, strings, numbers) and writer. */
    private static final class Json {
        private final String mText;
        private int mPos;

        Json(String text) {
            mText = text;
        }

        Object value() {
            skipSpace();
            char c = mText.charAt(mPos);
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                mPos++;
                skipSpace();
                if (mText.charAt(mPos) == '}') {
                    mPos++;
                    return map;
                }
                do {
                    skipSpace();
                    String key = string();
                    expect(':');
                    map.put(key, value());
                } while (next(',', '}'));
                return map;
            } else if (c == '[') {
                List<Object> list = new ArrayList<>();
                mPos++;
                skipSpace();
                if (mText.charAt(mPos) == ']') {
                    mPos++;
                    return list;
                }
                do {
                    list.add(value());
                } while (next(',', ']'));
                return list;
            } else if (c == '"') {
                return string();
            }
            int start = mPos;
            while (mPos < mText.length() && "+-.0123456789eE".indexOf(mText.charAt(mPos)) >= 0) {
                mPos++;
            }
            if (start == mPos) {
                throw new IllegalArgumentException("bad JSON at " + start);
            }
            return Double.valueOf(mText.substring(start, mPos));
        }

        private String string() {
            expect('"');
            StringBuilder sb = new StringBuilder();
            char c;
            while ((c = mText.charAt(mPos++)) != '"') {
                if (c == '\\') {
                    c = mText.charAt(mPos++);
                    switch (c) {
                        case 'n': sb.append('\n'); break;
                        case 't': sb.append('\t'); break;
                        case 'r': sb.append('\r'); break;
                        case 'b': sb.append('\b'); break;
                        case 'f': sb.append('\f'); break;
                        case 'u':
                            sb.append((char) Integer.parseInt(mText.substring(mPos, mPos + 4), 16));
                            mPos += 4;
                            break;
                        default: sb.append(c);
                    }
                } else {
                    sb.append(c);
                }
            }
            return sb.toString();
        }

        /** Reads a separator: true for more, false at the closing character. */
        private boolean next(char more, char close) {
            skipSpace();
            char c = mText.charAt(mPos++);
            if (c != more && c != close) {
                throw new IllegalArgumentException("bad JSON at " + (mPos - 1));
            }
            return c == more;
        }

        private void expect(char c) {
            skipSpace();
            if (mText.charAt(mPos++) != c) {
                throw new IllegalArgumentException("expected " + c + " at " + (mPos - 1));
            }
        }

        private void skipSpace() {
            while (mPos < mText.length() && Character.isWhitespace(mText.charAt(mPos))) {
                mPos++;
            }
        }

        @SuppressWarnings("unchecked")
        static void write(Object value, StringBuilder out) {
            if (value instanceof Map) {
                out.append('{');
                String sep = "";
                for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
                    out.append(sep);
                    write(e.getKey(), out);
                    out.append(':');
                    write(e.getValue(), out);
                    sep = ",";
                }
                out.append('}');
            } else if (value instanceof List) {
                out.append('[');
                String sep = "";
                for (Object o : (List<Object>) value) {
                    out.append(sep);
                    write(o, out);
                    sep = ",";
                }
                out.append(']');
            } else if (value instanceof String) {
                out.append('"');
                for (char c : ((String) value).toCharArray()) {
                    if (c == '"' || c == '\\') {
                        out.append('\\').append(c);
                    } else if (c < 0x20) {
                        out.append(String.format("\\u%04x", (int) c));
                    } else {
                        out.append(c);
                    }
                }
                out.append('"');
            } else {
                out.append(value);
            }
        }
    }
}
