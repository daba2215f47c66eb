/*
 * Stand-in server: replaces the app's backend, its image hosts and the SDK's PaaS hosts, which can't be had here.
 * It serves HTTPS on 127.0.0.1:443 and :8889 and HTTP on 127.0.0.1:80 (com.sun.net.httpserver); the code's host
 * names reach it through the JVM hosts file stubs/hosts, and its certificate (target/standin.jks, made by keytool
 * in the Maven build) is the JVM's trust store. Routes register through context(); all share one in-memory store.
 */
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {
    private static final List<HttpServer> servers = new ArrayList<>();
    private static final Gson gson = new Gson();

    private StandInServer() {
    }

    /** Starts the three listeners once; later calls do nothing. */
    public static synchronized void start() {
        if (!servers.isEmpty()) {
            return;
        }
        try {
            InetAddress loopback = InetAddress.getByAddress(new byte[] {127, 0, 0, 1});
            SSLContext ssl = sslContext();
            for (int port : new int[] {443, 8889}) {
                HttpsServer s = HttpsServer.create(new InetSocketAddress(loopback, port), 0);
                s.setHttpsConfigurator(new HttpsConfigurator(ssl));
                servers.add(s);
            }
            servers.add(HttpServer.create(new InetSocketAddress(loopback, 80), 0));
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server cannot start", e);
        }
        BackendRoutes.register();
        PaasRoutes.register();
        for (HttpServer s : servers) {
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "standin");
                t.setDaemon(true);
                return t;
            }));
            s.start();
        }
    }

    /** Registers handler for every path under pathPrefix on all listeners; the longest matching prefix wins. */
    public static synchronized void context(String pathPrefix, HttpHandler handler) {
        for (HttpServer s : servers) {
            try {
                s.removeContext(pathPrefix);
            } catch (IllegalArgumentException notThere) {
                // first registration of this prefix
            }
            s.createContext(pathPrefix, handler);
        }
    }

    private static SSLContext sslContext() throws Exception {
        char[] pass = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray();
        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    /** The query string's parameters plus, for a url-encoded body, the form's; a name without '=' maps to "". */
    public static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> out = new LinkedHashMap<>();
        parse(ex.getRequestURI().getRawQuery(), out);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parse(new String(body(ex), StandardCharsets.UTF_8), out);
        }
        return out;
    }

    private static void parse(String encoded, Map<String, String> out) {
        if (encoded == null) {
            return;
        }
        for (String pair : encoded.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    public static byte[] body(HttpExchange ex) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        ex.getRequestBody().transferTo(buf);
        return buf.toByteArray();
    }

    /** The request path below prefix, split at '/', e.g. "/v1/users/7/contacts" under "/v1/users/" -> [7, contacts]. */
    public static String[] tail(HttpExchange ex, String prefix) {
        String rest = ex.getRequestURI().getPath().substring(prefix.length());
        return rest.isEmpty() ? new String[0] : rest.split("/");
    }

    /** Sends obj as JSON (through Gson) with the given HTTP status. */
    public static void json(HttpExchange ex, int status, Object obj) throws IOException {
        send(ex, status, "application/json; charset=utf-8", gson.toJson(obj).getBytes(StandardCharsets.UTF_8));
    }

    public static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }
}
