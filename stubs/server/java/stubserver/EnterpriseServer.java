/*
 * Stand-in for the enterprise server the app talks to over HTTP (the "/Talk/Api/*", "/Api/Client/*" and
 * "/Talk/Mibevo/*" calls, replies {"status", "info", "data"}). That server cannot be had; this is a small
 * working replacement: plain HTTP on 127.0.0.1:1046 and HTTPS on 127.0.0.1:1047 with a fixed self-signed
 * certificate (stubs/server/server.p12; the app's asset _.emic.com.cn_bundle.crt is the same certificate). It keeps its data in memory (Store,
 * seeded from stubs/server/seed.json) and answers every call from that data (Api).
 *
 * Admin paths (not part of the app's API), for tests and the README's start:
 *   GET /stub/last-code?mobile=13800000001   -> the last registration code "sent" to that mobile (plain text)
 *   GET /stub/commands                       -> JSON list of recorded phone/PBX commands (call-back, call centre...)
 *   POST /stub/sip (method, from, to, body)  -> the SIP server's answers to a REGISTER or MESSAGE, one a line (SipSide)
 * The code is also printed on stdout when it is "sent".
 *
 * Start: java -cp <app classes>:<gson jar> stubserver.EnterpriseServer [httpPort httpsPort] [seed.json]
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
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
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class EnterpriseServer {

    public static final int HTTP_PORT = 1046;
    public static final int HTTPS_PORT = 1047;

    private final Store store;
    private final Api api;
    private HttpServer http;
    private HttpsServer https;
    private ExecutorService pool;

    private EnterpriseServer(Store store) {
        this.store = store;
        this.api = new Api(store);
    }

    public static EnterpriseServer start() {
        return start(HTTP_PORT, HTTPS_PORT);
    }

    public static EnterpriseServer start(int httpPort, int httpsPort) {
        return start(httpPort, httpsPort, null);
    }

    /** seedFile null: stubs/server/seed.json found from the working directory (or -Dstubserver.seed). */
    public static EnterpriseServer start(int httpPort, int httpsPort, File seedFile) {
        try {
            EnterpriseServer server = new EnterpriseServer(Store.load(seedFile != null ? seedFile : findSeed()));
            server.bind(httpPort, httpsPort);
            return server;
        } catch (Exception e) {
            throw new IllegalStateException("enterprise stand-in server failed to start: " + e, e);
        }
    }

    public Store store() {
        return store;
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    public int httpsPort() {
        return https.getAddress().getPort();
    }

    /** The last registration code sent to a mobile number, or null. */
    public String lastCode(String mobile) {
        synchronized (store) {
            return store.lastCode(mobile);
        }
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
        }
        if (https != null) {
            https.stop(0);
        }
        if (pool != null) {
            pool.shutdownNow();
        }
    }

    public static void main(String[] args) throws Exception {
        int httpPort = args.length >= 2 ? Integer.parseInt(args[0]) : HTTP_PORT;
        int httpsPort = args.length >= 2 ? Integer.parseInt(args[1]) : HTTPS_PORT;
        File seed = args.length == 1 ? new File(args[0]) : args.length >= 3 ? new File(args[2]) : null;
        final EnterpriseServer server = start(httpPort, httpsPort, seed);
        System.out.println("[stub-server] enterprise server stand-in on http://127.0.0.1:" + httpPort
                + " and https://127.0.0.1:" + httpsPort);
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
            public void run() {
                server.stop();
            }
        }));
        Thread.currentThread().join();
    }

    private void bind(int httpPort, int httpsPort) throws Exception {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        pool = Executors.newCachedThreadPool();
        HttpHandler handler = new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        };
        http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 50);
        http.createContext("/", handler);
        http.setExecutor(pool);
        https = HttpsServer.create(new InetSocketAddress(loopback, httpsPort), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(selfSignedContext()));
        https.createContext("/", handler);
        https.setExecutor(pool);
        http.start();
        https.start();
        api.httpPort = http.getAddress().getPort();
        api.httpsPort = https.getAddress().getPort();
    }

    /** Made once per JVM. */
    private static SSLContext sslContext;

    /**
     * The fixed self-signed certificate for 127.0.0.1 (stubs/server/server.p12, password "stubserver"); the app
     * ships the same certificate as its asset _.emic.com.cn_bundle.crt, the one certificate it trusts.
     */
    private static synchronized SSLContext selfSignedContext() throws Exception {
        if (sslContext != null) {
            return sslContext;
        }
        char[] pass = "stubserver".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        FileInputStream in = new FileInputStream(new File(findSeed().getParentFile(), "server.p12"));
        try {
            ks.load(in, pass);
        } finally {
            in.close();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        sslContext = ctx;
        return ctx;
    }

    private static File findSeed() {
        String prop = System.getProperty("stubserver.seed");
        if (prop != null) {
            return new File(prop);
        }
        File dir = new File(System.getProperty("user.dir")).getAbsoluteFile();
        while (dir != null) {
            File f = new File(dir, "stubs/server/seed.json");
            if (f.isFile()) {
                return f;
            }
            dir = dir.getParentFile();
        }
        throw new IllegalStateException("stubs/server/seed.json not found from " + System.getProperty("user.dir"));
    }

    private void serve(HttpExchange ex) throws IOException {
        Api.Resp resp;
        try {
            Api.Req req = parse(ex);
            synchronized (store) {
                resp = api.handle(req);
            }
        } catch (Exception e) {
            e.printStackTrace();
            resp = Api.Resp.json(Api.envelope(-1, "server error: " + e, null));
        }
        ex.getResponseHeaders().set("Content-Type", resp.type);
        // a HEAD request (the app's check that a page is there) gets the headers alone
        boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
        ex.sendResponseHeaders(resp.code, head || resp.body.length == 0 ? -1 : resp.body.length);
        OutputStream os = ex.getResponseBody();
        if (!head) {
            os.write(resp.body);
        }
        os.close();
    }

    private static Api.Req parse(HttpExchange ex) throws IOException {
        Api.Req req = new Api.Req();
        req.method = ex.getRequestMethod();
        req.path = ex.getRequestURI().getPath();
        addUrlEncoded(req.params, ex.getRequestURI().getRawQuery());
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
            parseMultipart(req, body, boundaryOf(type));
        } else if (body.length > 0) {
            String text = new String(body, StandardCharsets.UTF_8);
            if (type != null && type.toLowerCase().contains("json")) {
                // a JSON object body: its members count as parameters too
                req.file = body;
                try {
                    JsonElement root = JsonParser.parseString(text);
                    if (root.isJsonObject()) {
                        for (Map.Entry<String, JsonElement> e : root.getAsJsonObject().entrySet()) {
                            JsonElement v = e.getValue();
                            add(req.params, e.getKey(), v.isJsonNull() ? "" : v.isJsonPrimitive() ? v.getAsString() : v.toString());
                        }
                    }
                } catch (RuntimeException ignored) {
                    // not JSON after all: left as the uploaded payload only
                }
            } else {
                addUrlEncoded(req.params, text);
            }
        }
        return req;
    }

    private static String boundaryOf(String type) {
        for (String part : type.split(";")) {
            part = part.trim();
            if (part.toLowerCase().startsWith("boundary=")) {
                String b = part.substring(9);
                if (b.startsWith("\"") && b.endsWith("\"") && b.length() > 1) {
                    b = b.substring(1, b.length() - 1);
                }
                return b;
            }
        }
        return "*****";
    }

    /** Form fields (values URL-encoded by the app's uploaders) and one file part. */
    private static void parseMultipart(Api.Req req, byte[] body, String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        List<Integer> starts = new ArrayList<Integer>();
        for (int i = indexOf(body, delim, 0); i >= 0; i = indexOf(body, delim, i + delim.length)) {
            starts.add(i);
        }
        for (int k = 0; k + 1 < starts.size(); k++) {
            int from = starts.get(k) + delim.length;
            int to = starts.get(k + 1);
            // skip the CRLF after the delimiter, drop the CRLF before the next one
            while (from < to && (body[from] == '\r' || body[from] == '\n')) {
                from++;
            }
            if (to - 2 >= from && body[to - 2] == '\r' && body[to - 1] == '\n') {
                to -= 2;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), from);
            if (headerEnd < 0 || headerEnd > to) {
                continue;
            }
            String headers = new String(body, from, headerEnd - from, StandardCharsets.UTF_8);
            byte[] content = new byte[to - (headerEnd + 4)];
            System.arraycopy(body, headerEnd + 4, content, 0, content.length);
            String name = attr(headers, "name");
            String fileName = attr(headers, "filename");
            if (fileName != null) {
                req.file = content;
                req.fileName = fileName;
                req.fileField = name;
            } else if (name != null) {
                add(req.params, name, decode(new String(content, StandardCharsets.UTF_8)));
            }
        }
    }

    private static String attr(String headers, String key) {
        String marker = key + "=\"";
        int i = -1;
        int from = 0;
        while ((i = headers.indexOf(marker, from)) >= 0) {
            // "name" must not match the tail of "filename"
            if (i == 0 || !Character.isLetter(headers.charAt(i - 1))) {
                int end = headers.indexOf('"', i + marker.length());
                return end < 0 ? null : headers.substring(i + marker.length(), end);
            }
            from = i + 1;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pat, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) {
                if (data[i + j] != pat[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static void addUrlEncoded(Map<String, List<String>> params, String text) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            add(params, k, v);
        }
    }

    private static void add(Map<String, List<String>> params, String k, String v) {
        List<String> list = params.get(k);
        if (list == null) {
            list = new ArrayList<String>();
            params.put(k, list);
        }
        list.add(v);
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    static Map<String, List<String>> newParams() {
        return new LinkedHashMap<String, List<String>>();
    }
}
