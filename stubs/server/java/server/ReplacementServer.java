// Replacement for the app's backend web API, which can't be had: a small working server (JDK
// com.sun.net.httpserver + org.json) that answers the endpoints the app calls, in the envelope its
// parsers read, from seed data plus what it learns at run time. It is not the real service.
//
// Seed data: the file named by the system property "replacement.seed"; else stubs/server/seed.json
// under the working directory (the project root, where Maven runs tests), with the kinds and items
// of each stubs/server/seed-<part>.json added; else the class path resource /seed.json.
//
// Start: ReplacementServer.start(0) in a test (127.0.0.1, free port), or as a process:
//   java -cp <classes>:<org.json> server.ReplacementServer 8080
// The app is pointed at getBaseUrl() through its domain settings (AppConstants.setDomainName or the
// GlobalPref domain keys), never through an address in main code.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The server. Each API area is one class (UserApi, VerifyApi, ContentApi, ...) with a constructor
 * taking this server and a register(Router) method; a new area adds its own file plus one
 * registration line in the constructor below. Areas answer with Reply.ok(data) / throw ApiError,
 * read requests through Request (query, form, multipart, JSON, session user), read the seed through
 * seed() and keep what the app posts in store() (store().add(list, record) / records(list));
 * store().hasAccess(userId, kind, item) decides paid access.
 *
 * Java methods for tests: start, getPort, getBaseUrl, stop, lastOtp, recordPurchase, setClock,
 * store() (users, sessions, purchases, trials, posted records such as "tracking" and "devices"),
 * seed().
 */
public final class ReplacementServer {

    private final HttpServer httpServer;
    private final ExecutorService executor;
    private final Router router = new Router();
    private final Seed seed;
    private final Store store;
    private final String baseUrl;

    private ReplacementServer(int port, String seedJson) throws IOException, JSONException {
        this.seed = new Seed(seedJson);
        this.store = new Store(seed);
        this.httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        this.baseUrl = "http://127.0.0.1:" + httpServer.getAddress().getPort();

        // ---- API areas: one registration line each ----
        new UserApi(this).register(router);
        new VerifyApi(this).register(router);
        new ContentApi(this).register(router);
        new StudyApi(this).register(router);
        new AppApi(this).register(router);
        new TrackingApi(this).register(router);
        new PurchaseApi(this).register(router);
        new EtutorApi(this).register(router);
        new FeedsApi(this).register(router);
        new TestApi(this).register(router);
        new SalesforceApi(this).register(router);
        new DashboardApi(this).register(router);
        new AskAnswerApi(this).register(router);
        new ChatApi(this).register(router);
        new ExpertApi(this).register(router);
        new LiveClassApi(this).register(router);
        new ProfileApi(this).register(router);
        new OfflineApi(this).register(router);

        this.executor = Executors.newCachedThreadPool();
        httpServer.setExecutor(executor);
        httpServer.createContext("/", this::handle);
        httpServer.start();
    }

    /** Starts a server on 127.0.0.1; port 0 takes a free port. */
    public static ReplacementServer start(int port) {
        try {
            return new ReplacementServer(port, readSeed());
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Could not start the replacement server: " + e.getMessage(), e);
        }
    }

    public int getPort() {
        return httpServer.getAddress().getPort();
    }

    /** "http://127.0.0.1:PORT", without a trailing slash. */
    public String getBaseUrl() {
        return baseUrl;
    }

    public void stop() {
        httpServer.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        ReplacementServer server = start(port);
        System.out.println(server.getBaseUrl());
        System.out.flush();
    }

    // ------------------------------------------------------------------ for tests and areas

    /** The last OTP issued for a mobile number (with or without dial code), or null. */
    public static String lastOtp(String mobile) {
        return Store.lastOtp(mobile);
    }

    /**
     * Records a purchase of a seed product for a user, as the payment system would; valid from now
     * for the product's validityDays. Only tests call this: no HTTP endpoint records a purchase.
     */
    public Store.Purchase recordPurchase(long userId, long productId) {
        return store.recordPurchase(userId, productId);
    }

    /** Moves the server's clock (OTP and purchase expiry, trial dates, server time). */
    public void setClock(Clock clock) {
        store.setClock(clock);
    }

    public Store store() {
        return store;
    }

    public Seed seed() {
        return seed;
    }

    /** A seed path such as "/img/x.png" as a full URL on this server. */
    public String url(String pathOrUrl) {
        return Seed.url(baseUrl, pathOrUrl);
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        String line = exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawPath();
        try {
            Request request = new Request(this, exchange);
            reply = router.dispatch(request);
        } catch (ApiError e) {
            reply = Reply.fail(e.code, e.getMessage()).status(e.httpStatus);
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.fail(500, "Internal error: " + e).status(500);
        }
        try {
            exchange.getResponseHeaders().set("Content-Type", reply.contentType);
            for (String[] header : reply.headers) {
                exchange.getResponseHeaders().add(header[0], header[1]);
            }
            if ("HEAD".equalsIgnoreCase(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(reply.status, -1);
            } else {
                exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
                if (reply.body.length > 0) {
                    OutputStream out = exchange.getResponseBody();
                    out.write(reply.body);
                    out.close();
                }
            }
        } finally {
            exchange.close();
        }
        System.out.println("[replacement-server] " + line + " -> " + reply.status);
    }

    private static String readSeed() throws IOException {
        String property = System.getProperty("replacement.seed");
        if (property != null && !property.trim().isEmpty()) {
            return readFile(new File(property.trim()));
        }
        File relative = new File("stubs/server/seed.json");
        if (relative.isFile()) {
            // Each part's own seed file (seed-<part>.json) adds its kinds and items to seed.json's.
            try {
                JSONObject merged = new JSONObject(readFile(relative));
                File[] parts = relative.getParentFile().listFiles((dir, name) -> name.matches("seed-.+\\.json"));
                java.util.Arrays.sort(parts);
                for (File part : parts) {
                    JSONObject add = new JSONObject(readFile(part));
                    for (java.util.Iterator<String> keys = add.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        org.json.JSONArray items = add.optJSONArray(key);
                        org.json.JSONArray into = merged.optJSONArray(key);
                        if (items != null && into != null) {
                            for (int i = 0; i < items.length(); i++) {
                                into.put(items.get(i));
                            }
                        } else {
                            merged.put(key, add.get(key));
                        }
                    }
                }
                return merged.toString();
            } catch (JSONException e) {
                throw new IOException(e);
            }
        }
        InputStream in = ReplacementServer.class.getResourceAsStream("/seed.json");
        if (in == null) {
            throw new IOException("No seed data: set -Dreplacement.seed=<file>, run from the project root,"
                    + " or put seed.json on the class path");
        }
        try {
            return new String(Request.readAll(in), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    private static String readFile(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            return new String(Request.readAll(in), StandardCharsets.UTF_8);
        }
    }

    /** Copies a JSON object (answers must never hand out seed objects to be changed). */
    static JSONObject copy(JSONObject source) {
        try {
            return new JSONObject(source.toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Common helper: the stored records of a list as a JSON array. */
    static org.json.JSONArray array(List<JSONObject> items) {
        org.json.JSONArray array = new org.json.JSONArray();
        for (JSONObject item : items) {
            array.put(item);
        }
        return array;
    }
}
