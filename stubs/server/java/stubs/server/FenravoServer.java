// Stands in for the app's backend (API, push, ad, upload and live-room hosts), which can't be had:
// one loopback server that the app reaches through -Dfenravo.server (see in.fenravo.utils.ServerSetting).
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Routes each request to a handler of one endpoint family. A handler returns the payload, which goes
 * out in the app's envelope {"status":1,"code":1,"success":true,"data":...}; it throws {@link Fail}
 * for an error status. Status codes: -1 bad request or unknown item, -2 unknown account, wrong or
 * missing ut, -201 refused with a message the app shows (ban "days&timestamp", too few coins).
 */
public class FenravoServer {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /** Held so that its level stays set: MockWebServer logs every request at INFO. */
    private static final Logger MOCK_LOG = Logger.getLogger(MockWebServer.class.getName());

    /** A handler's error answer. */
    public static final class Fail extends RuntimeException {
        final int status;
        final Object data;

        Fail(int status, String message) {
            this(status, message, null);
        }

        Fail(int status, String message, Object data) {
            super(message);
            this.status = status;
            this.data = data;
        }
    }

    /** A payload written as it is, without the envelope. */
    static final class Bare {
        final Object body;

        Bare(Object body) {
            this.body = body;
        }
    }

    interface Handler {
        Object handle(Req q) throws Exception;
    }

    /** One request: path values, query, form fields, JSON body and multipart parts. */
    static final class Req {
        final RecordedRequest raw;
        final HttpUrl url;
        final Map<String, String> path = new HashMap<>();
        final Map<String, List<String>> form = new LinkedHashMap<>();
        final Map<String, Multipart.Part> parts;
        final byte[] body;

        Req(RecordedRequest raw) {
            this.raw = raw;
            this.url = raw.getRequestUrl();
            this.body = raw.getBody().readByteArray();
            String type = raw.getHeader("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                    if (pair.isEmpty()) continue;
                    int eq = pair.indexOf('=');
                    String name = decode(eq < 0 ? pair : pair.substring(0, eq));
                    form.computeIfAbsent(name, k -> new ArrayList<>()).add(eq < 0 ? "" : decode(pair.substring(eq + 1)));
                }
            }
            parts = type != null && type.startsWith("multipart/") ? Multipart.parse(type, body) : new HashMap<>();
        }

        private static String decode(String s) {
            try {
                return URLDecoder.decode(s, "UTF-8");
            } catch (Exception e) {
                return s;
            }
        }

        String header(String name) {
            return raw.getHeader(name);
        }

        /** A path value, query value, form field or multipart text part, in that order. */
        String s(String name) {
            if (path.containsKey(name)) return path.get(name);
            String v = url.queryParameter(name);
            if (v != null) return v;
            List<String> f = form.get(name);
            if (f != null && !f.isEmpty()) return f.get(0);
            Multipart.Part p = parts.get(name);
            return p != null && p.fileName == null ? new String(p.data, StandardCharsets.UTF_8) : null;
        }

        int i(String name) {
            return i(name, 0);
        }

        int i(String name, int def) {
            String v = s(name);
            try {
                return v == null || v.isEmpty() ? def : (int) Double.parseDouble(v.trim());
            } catch (NumberFormatException e) {
                throw new Fail(-1, "bad number: " + name);
            }
        }

        /** Repeated fields (fenravoIds=5&fenravoIds=9) or one comma-joined value, as ints. */
        List<Integer> ints(String name) {
            List<String> values = form.containsKey(name) ? form.get(name) : url.queryParameterValues(name);
            List<Integer> out = new ArrayList<>();
            for (String v : values) {
                if (v == null) continue;
                for (String one : v.replace("[", "").replace("]", "").split(",")) {
                    if (one.trim().matches("-?\\d+")) out.add(Integer.parseInt(one.trim()));
                }
            }
            return out;
        }

        JsonElement json() {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            return text.isEmpty() ? new JsonObject() : new JsonParser().parse(text);
        }
    }

    private static final class Route {
        final String method;
        final String[] segments;
        final int params;
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.segments = pattern.substring(1).split("/", -1);
            int n = 0;
            for (String s : segments) if (s.startsWith("{")) n++;
            this.params = n;
            this.handler = handler;
        }

        boolean match(String method, String[] path, Map<String, String> values) {
            if (!this.method.equals(method) || path.length != segments.length) return false;
            for (int i = 0; i < path.length; i++) {
                if (segments[i].startsWith("{")) {
                    values.put(segments[i].substring(1, segments[i].length() - 1), path[i]);
                } else if (!segments[i].equals(path[i])) {
                    return false;
                }
            }
            return true;
        }
    }

    /** The route table; literal segments win over path values. */
    final class Router {
        private final List<Route> routes = new ArrayList<>();

        void get(String pattern, Handler h) {
            add("GET", pattern, h);
        }

        void post(String pattern, Handler h) {
            add("POST", pattern, h);
        }

        void put(String pattern, Handler h) {
            add("PUT", pattern, h);
        }

        private void add(String method, String pattern, Handler h) {
            Route r = new Route(method, pattern, h);
            int at = 0;
            while (at < routes.size() && routes.get(at).params <= r.params) at++;
            routes.add(at, r);
        }
    }

    private final File seed;
    private final Router router = new Router();
    private MockWebServer server;
    private Thread drain;
    private volatile Store store;

    public FenravoServer() {
        this(new File(System.getProperty("fenravo.seed", "stubs/server/seed/seed.json")));
    }

    public FenravoServer(File seed) {
        this.seed = seed;
    }

    /** Starts on a free port of 127.0.0.1 and returns the base URL. */
    public String start() throws IOException {
        return start(0);
    }

    /** Starts on 127.0.0.1 (port 0 picks a free one) and returns the base URL, e.g. http://127.0.0.1:8080. */
    public synchronized String start(int port) throws IOException {
        MOCK_LOG.setLevel(Level.WARNING);
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return FenravoServer.this.dispatch(request);
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), port);
        String url = "http://127.0.0.1:" + server.getPort();
        Store loaded = Store.load(seed, url);
        router.routes.clear();
        new UserHandlers(loaded).routes(router);
        new PostHandlers(loaded).routes(router);
        new CommentHandlers(loaded).routes(router);
        new LabelHandlers(loaded).routes(router);
        new MessageHandlers(loaded).routes(router);
        new ConfigHandlers(loaded).routes(router);
        new AdHandlers(loaded).routes(router);
        new UploadHandlers(loaded).routes(router);
        new LiveHandlers(loaded).routes(router);
        store = loaded;
        // MockWebServer keeps every request it saw; a long run must not hold them all.
        final MockWebServer started = server;
        drain = new Thread(() -> {
            try {
                while (true) started.takeRequest();
            } catch (InterruptedException ignored) {
            }
        }, "fenravo-server-drain");
        drain.setDaemon(true);
        drain.start();
        return url;
    }

    public synchronized String url() {
        return server == null ? null : "http://127.0.0.1:" + server.getPort();
    }

    public synchronized void shutdown() throws IOException {
        if (server != null) {
            drain.interrupt();
            server.shutdown();
            server = null;
            store = null;
        }
    }

    MockResponse dispatch(RecordedRequest request) {
        Store store = this.store;
        if (store == null) return new MockResponse().setResponseCode(503);
        try {
            Req q = new Req(request);
            String[] path = q.url.pathSegments().toArray(new String[0]);
            // The push client also calls the same paths under /Portal/.
            if (path.length > 1 && path[0].equals("Portal")) {
                String[] rest = new String[path.length - 1];
                System.arraycopy(path, 1, rest, 0, rest.length);
                path = rest;
            }
            for (Route r : router.routes) {
                Map<String, String> values = new HashMap<>();
                if (r.match(request.getMethod(), path, values)) {
                    q.path.putAll(values);
                    Object out;
                    synchronized (store) {
                        out = r.handler.handle(q);
                    }
                    if (out instanceof MockResponse) return (MockResponse) out;
                    if (out instanceof Bare) return json(GSON.toJson(((Bare) out).body));
                    return envelope(1, "success", out);
                }
            }
            return new MockResponse().setResponseCode(404).setBody("no route: " + request.getMethod() + " " + q.url.encodedPath());
        } catch (Fail f) {
            return envelope(f.status, f.getMessage(), f.data);
        } catch (Exception e) {
            e.printStackTrace();
            return envelope(-1, String.valueOf(e), null);
        }
    }

    private static MockResponse envelope(int status, String message, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("code", status);
        o.addProperty("success", status == 1);
        o.addProperty("message", message);
        if (data != null) o.add("data", data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
        return json(GSON.toJson(o));
    }

    private static MockResponse json(String text) {
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(text);
    }

    /** Usage: FenravoServer [port] [seed.json]; port defaults to 8080. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        FenravoServer server = args.length > 1 ? new FenravoServer(new File(args[1])) : new FenravoServer();
        String url = server.start(port);
        System.out.println("Fenravo server listening on " + url + " (run the app with -Dfenravo.server=" + url + ")");
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                server.shutdown();
            } catch (IOException ignored) {
            }
        }));
        Thread.currentThread().join();
    }
}
