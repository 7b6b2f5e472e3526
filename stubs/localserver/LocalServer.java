// Stand-in for the outside HTTP servers the app calls (device registration, news feed, promotions; later directions,
// ratings, image bucket, package store): one small server on 127.0.0.1. install() starts it and points
// every http/https URL scheme://host/path?query at http://127.0.0.1:PORT/host/path?query (a JVM-wide
// URLStreamHandlerFactory), and is the JVM's HTTP proxy (http.proxyHost) for clients that open their own sockets
// (Picasso's OkHttp); the URLs in the app stay as they are. Routes: path prefix ("/host/path") -> handler.
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public final class LocalServer {
    private static final String PORT_KEY = "localserver.port", FACTORY_KEY = "localserver.factory", OFFLINE_KEY = "localserver.offline";
    private static final Map<String, HttpHandler> ROUTES = new ConcurrentHashMap<>();
    private static HttpServer server;

    static {
        route("/registration.example/deviceRegistration", LocalServer::registerDevice);
        route("/maps.googleapis.com/maps/api/directions/json", Directions::handle);
        route(ImageBucket.PREFIX, ImageBucket::handle);
        route(PackageStoreServer.PREFIX, PackageStoreServer::handle);
        route(ReadingServer.NEWS, ReadingServer::news);
        route(ReadingServer.PROMOTIONS, ReadingServer::promotions);
    }

    private LocalServer() {
    }

    /** Starts the server (once per class loader) and maps http/https URLs to it (once per JVM); returns the port. */
    public static synchronized int install() throws IOException {
        if (server == null) {
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            s.createContext("/", LocalServer::dispatch);
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "local-server");
                t.setDaemon(true);
                return t;
            }));
            // The dispatcher thread takes its daemon flag from the starting thread: start from a daemon thread so
            // the server never keeps the JVM alive.
            Thread starter = new Thread(s::start);
            starter.setDaemon(true);
            starter.start();
            try {
                starter.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            server = s;
        }
        // The factory (set by the first install in this JVM) reads the port at each connection, so a later class
        // loader's install (another Robolectric sandbox) directs requests to its own server.
        System.setProperty(PORT_KEY, String.valueOf(port()));
        System.setProperty("http.proxyHost", "127.0.0.1"); // the JDK's proxy selector reads these at each request
        System.setProperty("http.proxyPort", String.valueOf(port()));
        synchronized (System.class) {
            if (System.getProperty(FACTORY_KEY) == null) {
                URL jdkHttp = new URL("http://127.0.0.1/"); // made before the factory: carries the JDK's handler
                URL.setURLStreamHandlerFactory(protocol ->
                        "http".equals(protocol) || "https".equals(protocol) ? new Handler(jdkHttp) : null);
                System.setProperty(FACTORY_KEY, "installed");
            }
        }
        return port();
    }

    /** The device's network: while it is off, every request fails as on a phone without one (no host is found, a
     * proxied connection is dropped). */
    public static void online(boolean online) {
        System.setProperty(OFFLINE_KEY, String.valueOf(!online));
    }

    private static boolean offline() {
        return Boolean.parseBoolean(System.getProperty(OFFLINE_KEY));
    }

    public static int port() {
        return server.getAddress().getPort();
    }

    /** Adds or replaces the handler of a path prefix ("/host/path"); the longest matching prefix answers. */
    public static void route(String prefix, HttpHandler handler) {
        ROUTES.put(prefix, handler);
    }

    public static Map<String, String> query(HttpExchange ex) {
        Map<String, String> params = new LinkedHashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw == null) return params;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    public static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    public static void sendText(HttpExchange ex, int status, String text) throws IOException {
        send(ex, status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    /** The request's path as "/host/path": a proxied request names its host in its URI. */
    public static String path(HttpExchange ex) {
        String host = ex.getRequestURI().getHost();
        return (host == null ? "" : "/" + host) + ex.getRequestURI().getPath();
    }

    private static void dispatch(HttpExchange ex) throws IOException {
        String path = path(ex), best = null;
        for (String prefix : ROUTES.keySet()) {
            if (path.startsWith(prefix) && (best == null || prefix.length() > best.length())) best = prefix;
        }
        try {
            if (offline()) return; // the connection closes unanswered
            if (best == null) sendText(ex, 404, "no route for " + path);
            else ROUTES.get(best).handle(ex);
        } catch (Exception e) {
            e.printStackTrace();
            sendText(ex, 500, String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    // Push registration: a request with a device token and an app id is answered "success" (the app accepts only that).
    private static void registerDevice(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex);
        String token = q.get("devicetoken"), appId = q.get("appid");
        if (token == null || token.isEmpty() || appId == null || appId.isEmpty()) {
            sendText(ex, 400, "failure");
            return;
        }
        sendText(ex, 200, "success");
    }

    // Opens http/https URLs at the local server as http://127.0.0.1:PORT/host/path?query; loopback URLs go as they are.
    private static final class Handler extends URLStreamHandler {
        private final URL jdkHttp;

        Handler(URL jdkHttp) {
            this.jdkHttp = jdkHttp;
        }

        @Override
        protected URLConnection openConnection(URL u) throws IOException {
            return openConnection(u, Proxy.NO_PROXY);
        }

        @Override
        protected URLConnection openConnection(URL u, Proxy proxy) throws IOException {
            String host = u.getHost();
            if (offline()) throw new java.net.UnknownHostException(host);
            String target = "127.0.0.1".equals(host) || "localhost".equals(host) ? "http:" + u.toString().substring(u.getProtocol().length() + 1)
                    : "http://127.0.0.1:" + System.getProperty(PORT_KEY) + "/" + host + (u.getFile().startsWith("/") ? "" : "/")
                    + u.getFile().replace("|", "%7C"); // the outside servers take a raw "|" (directions waypoints), the JDK's server not
            return new URL(jdkHttp, target).openConnection(Proxy.NO_PROXY);
        }

        @Override
        protected int getDefaultPort() {
            return 80;
        }

        @Override
        protected InetAddress getHostAddress(URL u) {
            return null; // URL equals/hashCode compare host names: no DNS look-up of the outside hosts
        }
    }
}
