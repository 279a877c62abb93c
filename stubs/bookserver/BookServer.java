package bookserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import bookserver.handlers.AdHandlers;
import bookserver.handlers.AnalyticsHandlers;
import bookserver.handlers.ChapterUpdateHandlers;
import bookserver.handlers.CommentHandlers;
import bookserver.handlers.DetailHandlers;
import bookserver.handlers.MiscHandlers;
import bookserver.handlers.ReaderMenuHandlers;
import bookserver.handlers.PayHandlers;
import bookserver.handlers.ReaderHandlers;
import bookserver.handlers.ReaderPayHandlers;
import bookserver.handlers.PushHandlers;
import bookserver.handlers.RechargeHandlers;
import bookserver.handlers.ReportHandlers;
import bookserver.handlers.SettingHandlers;
import bookserver.handlers.StartupHandlers;
import bookserver.handlers.WelfareHandlers;
import bookserver.handlers.StoreHandlers;
import bookserver.handlers.StyleHandlers;

/**
 * Stand-in for the app's book server (not served): a small HTTP server on 127.0.0.1 that answers
 * the protocol requests the app sends, from the data set in stubs/bookserver/data, keeping each
 * session's state (coins, purchases, reports, ...) in memory so an action changes later answers.
 * It never confirms a payment: buys are paid from the user's coins only, and a pay confirmation
 * answers not paid.
 *
 * Requests: {@code GET|POST /?actionid=<protocol>&<params>&sessionid=<id>} (NetWriter's URL).
 * Params are the query, a form body or multipart text fields; multipart files are in
 * {@link Call#files}. Replies are JSON objects with resultState (10000 = success) and errMsg.
 * An unknown protocol answers HTTP 404, a handler error HTTP 500.
 * {@code GET /books/<bookId>.txt?sessionid=<id>} serves the chapters of a book that session may read
 * (for downloads); {@code GET /text/<name>} serves data/text/&lt;name&gt;.txt as it is (e.g. the
 * replies of dynamic nd actions); {@code GET /fonts/<name>.ttf} a font file to a session that owns the font;
 * {@code GET /pages/add_book.html} the add-book web page ({@link Books#addBookPage()}).
 *
 * Handlers: implement {@link Handler} (one small class per protocol, grouped by area under
 * bookserver.handlers) and register it with one line in the static block below. A handler reads
 * {@link Call#param}, the session's {@link UserState} ({@link Call#user}) and the data set
 * ({@link #data(String)}: data/&lt;name&gt;.json), and returns {@link #ok()} or {@link #fail} with
 * its fields added.
 *
 * Use: {@code BookServer server = new BookServer(0); String url = server.start(); ... server.stop();}
 * start() also sets the system properties tormelin.server.url and tormelin.probe.address to it, and
 * tormelin.analytics.url to its {@code /sa}, where the app's analytics SDK posts its events
 * ({@link AnalyticsHandlers}).
 * From a shell: {@code java -cp <classes and fastjson> bookserver.BookServer [port]} (default 8680).
 * The data folder is the property tormelin.server.data, else stubs/bookserver/data found from
 * the working directory or from the class files' location.
 */
public final class BookServer {

    /** Answers one protocol. */
    public interface Handler {
        JSONObject handle(Call call) throws Exception;
    }

    private static final Map<Integer, Handler> HANDLERS = new ConcurrentHashMap<>();

    static {
        register(1001, new StartupHandlers.UserInfo());
        register(40078, new StartupHandlers.PrivacyChoice());
        register(8104, new StartupHandlers.AdjustId());
        register(1036, new StartupHandlers.UpdateCheck());
        register(70007, new StartupHandlers.PushBadge());
        register(10021, new StartupHandlers.SplashAds());
        register(1204, new StartupHandlers.Personal());
        register(1301, new StartupHandlers.Languages());
        register(8101, new ReportHandlers.ErrorReport());
        register(20002, new PayHandlers.BuyChapter());
        register(200185, new PayHandlers.PayConfirm());
        register(5300, new WelfareHandlers.Page());
        register(5301, new WelfareHandlers.DefaultSign());
        register(5302, new WelfareHandlers.SignIn());
        register(5303, new WelfareHandlers.MakeUp());
        register(5304, new WelfareHandlers.ClaimTask());
        register(5305, new WelfareHandlers.Header());
        register(5307, new WelfareHandlers.StepClaim());
        register(5231, new WelfareHandlers.BrowseReport());
        register(5701, new WelfareHandlers.Activities());
        register(153, new WelfareHandlers.VipPage());
        register(154, new WelfareHandlers.VipTabs());
        register(155, new WelfareHandlers.VipBooks());
        register(1038, new WelfareHandlers.InterestTags());
        register(1016, new ReaderHandlers.ChapterList());
        register(1017, new ReaderHandlers.ChapterText());
        register(30010, new ReaderHandlers.AuthorWord());
        register(31002, new ReaderHandlers.ParaComments());
        register(20008, new SettingHandlers.FontList());
        register(20007, new SettingHandlers.BuyFont());
        register(1101, new SettingHandlers.DeleteAccount());
        register(140, new StoreHandlers.Channels());
        register(141, new StoreHandlers.StyledPage());
        register(143, new StoreHandlers.RefreshPage());
        register(144, new StoreHandlers.PagedPage());
        register(8001, new StyleHandlers.Page());
        register(7001, new StyleHandlers.TabRefresh());
        register(5001, new StyleHandlers.Search());
        register(5002, new StyleHandlers.Search());
        register(1013, new ChapterUpdateHandlers.Updates());
        register(148, new DetailHandlers.Detail());
        register(150, new DetailHandlers.RecommendList());
        register(6663, new DetailHandlers.SupportComment());
        register(30022, new DetailHandlers.DeleteComment());
        register(30001, new CommentHandlers.Post());
        register(30021, new CommentHandlers.Mine());
        register(3721, new RechargeHandlers.RechargeOffer());
        register(3707, new RechargeHandlers.CoinShop());
        register(3011, new PushHandlers.Messages());
        register(3007, new PushHandlers.ShareReport());
        register(152, new MiscHandlers.RecommendChange());
        register(145, new MiscHandlers.EndInfo());
        register(147, new MiscHandlers.EndRecommend());
        register(20011, new ReaderPayHandlers.BuyFullBook());
        register(1037, new ReaderPayHandlers.BrowseTaskDone());
        register(3903, new ReaderPayHandlers.BannerTask());
        register(400262, new ReaderPayHandlers.ExitRecommend());
        register(3907, new ReaderMenuHandlers.ReadingBanner());
        register(1033, new AdHandlers.ChapterReward());
        register(5205, new AdHandlers.TaskReward());
        register(40037, new AdHandlers.AdList());
        register(200186, new ReaderPayHandlers.BuyNow());
        register(202, new ReaderPayHandlers.LimitCardFree());
    }

    public static void register(int protocol, Handler handler) {
        HANDLERS.put(protocol, handler);
    }

    /** One request: its protocol, params, uploaded files and the session's state. */
    public static final class Call {
        public final int protocol;
        public final Map<String, String> params;
        public final Map<String, byte[]> files;
        public final UserState user;
        public final byte[] body;

        Call(int protocol, Map<String, String> params, Map<String, byte[]> files, UserState user, byte[] body) {
            this.protocol = protocol;
            this.params = params;
            this.files = files;
            this.user = user;
            this.body = body;
        }

        /** The param, matched ignoring case, or null. */
        public String param(String name) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getKey().equalsIgnoreCase(name)) return e.getValue();
            }
            return null;
        }

        public int intParam(String name, int fallback) {
            try {
                return Integer.parseInt(param(name));
            } catch (RuntimeException e) {
                return fallback;
            }
        }
    }

    public static JSONObject ok() {
        return fail(10000, "");
    }

    public static JSONObject fail(int resultState, String errMsg) {
        JSONObject reply = new JSONObject(true);
        reply.put("resultState", resultState);
        reply.put("errMsg", errMsg);
        return reply;
    }

    // ---- data set ----

    private static final Map<String, Object> DATA = new ConcurrentHashMap<>();

    /** data/&lt;name&gt;.json, parsed (JSONObject or JSONArray); handlers must not change it. */
    public static Object data(String name) {
        return DATA.computeIfAbsent(name, n -> {
            try {
                return JSON.parse(new String(Files.readAllBytes(new File(dataDir(), n + ".json").toPath()), StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new IllegalStateException("no data set file " + n + ".json in " + dataDir(), e);
            }
        });
    }

    static File dataDir() {
        String dir = System.getProperty("tormelin.server.data");
        if (dir != null) return new File(dir);
        File local = new File("stubs/bookserver/data");
        if (local.isDirectory()) return local;
        try {
            File classes = new File(BookServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            for (File d = classes; d != null; d = d.getParentFile()) {
                File candidate = new File(d, "stubs/bookserver/data");
                if (candidate.isDirectory()) return candidate;
            }
        } catch (Exception ignored) {
            // fall through to the working directory's path
        }
        return local;
    }

    // ---- server ----

    private final int port;
    private final Map<String, UserState> users = new ConcurrentHashMap<>();
    private HttpServer server;
    private ExecutorService executor;

    /** port 0 picks a free port. */
    public BookServer(int port) {
        this.port = port;
    }

    public synchronized String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "bookserver");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::serve);
        server.start();
        int bound = server.getAddress().getPort();
        String url = "http://127.0.0.1:" + bound + "/";
        System.setProperty("tormelin.server.url", url);
        System.setProperty("tormelin.probe.address", "127.0.0.1:" + bound);
        System.setProperty("tormelin.analytics.url", url + "sa");
        return url;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /** The state of a session (created from data/user.json on first use). */
    public UserState user(String sessionId) {
        return users.computeIfAbsent(sessionId == null || sessionId.isEmpty() ? "guest" : sessionId, UserState::new);
    }

    private void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        byte[] reply;
        String type = "application/json; charset=utf-8";
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = new HashMap<>();
            parseQuery(exchange.getRequestURI().getRawQuery(), params);
            Map<String, byte[]> files = new HashMap<>();
            byte[] body = readAll(exchange.getRequestBody());
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
                parseQuery(new String(body, StandardCharsets.UTF_8), params);
            } else if (contentType != null && contentType.startsWith("multipart/form-data")) {
                Multipart.parse(body, contentType, params, files);
            }
            if (path.startsWith("/books/") && path.endsWith(".txt")) {
                reply = bookText(path.substring(7, path.length() - 4), new Call(0, params, files, user(params.get("sessionid")), body));
                type = "text/plain; charset=utf-8";
                if (reply == null) {
                    status = 404;
                    reply = "no such book".getBytes(StandardCharsets.UTF_8);
                }
            } else if (path.startsWith("/text/") && !path.contains("..")) {
                File file = new File(dataDir(), "text/" + path.substring(6) + ".txt");
                type = "text/plain; charset=utf-8";
                reply = file.isFile() ? Files.readAllBytes(file.toPath()) : "".getBytes(StandardCharsets.UTF_8);
                status = file.isFile() ? 200 : 404;
            } else if (path.startsWith("/fonts/") && path.endsWith(".ttf")) {
                reply = SettingHandlers.fontFile(path.substring(7, path.length() - 4), user(params.get("sessionid")));
                type = "font/ttf";
                if (reply == null) {
                    status = 404;
                    reply = "no such font, or not bought".getBytes(StandardCharsets.UTF_8);
                }
            } else if (path.equals("/pages/add_book.html")) {
                reply = Books.addBookPage();
                type = "text/html; charset=utf-8";
            } else if (path.equals("/sa")) {
                reply = AnalyticsHandlers.receive(params, this::user).toJSONString().getBytes(StandardCharsets.UTF_8);
            } else {
                String action = params.get("actionid");
                Handler handler = action == null ? null : HANDLERS.get(Integer.parseInt(action));
                if (handler == null) {
                    status = 404;
                    reply = fail(404, "unknown protocol " + action).toJSONString().getBytes(StandardCharsets.UTF_8);
                } else {
                    UserState user = user(params.get("sessionid"));
                    JSONObject answer;
                    synchronized (user) {
                        answer = handler.handle(new Call(Integer.parseInt(action), params, files, user, body));
                    }
                    reply = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (Exception e) {
            status = 500;
            reply = fail(500, String.valueOf(e)).toJSONString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private static byte[] bookText(String bookId, Call call) {
        JSONObject book = Books.find(bookId);
        if (book == null) return null;
        StringBuilder text = new StringBuilder();
        for (Object c : book.getJSONArray("chapters")) {
            JSONObject chapter = (JSONObject) c;
            synchronized (call.user) {
                if (ReaderHandlers.locked(call, bookId, chapter)) continue;
            }
            text.append(chapter.getString("chapterName")).append("\n\n").append(chapter.getString("text")).append("\n\n");
        }
        return text.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static void parseQuery(String query, Map<String, String> into) throws IOException {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public static void main(String[] args) throws Exception {
        BookServer server = new BookServer(args.length > 0 ? Integer.parseInt(args[0]) : 8680);
        System.out.println("book server stand-in at " + server.start() + " (data " + dataDir().getAbsolutePath() + ")");
        Thread.currentThread().join();
    }
}
