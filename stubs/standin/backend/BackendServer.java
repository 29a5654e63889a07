/*
 * Stand-in for the app's backend: the web site (W = baseUrl), the API (A = baseUrl + "Api/") and the
 * legacy API (L = baseUrl + "api/") that app.AppConfig points at when the system property
 * oblerex.backend is set. JDK HTTP server + Gson, bound to 127.0.0.1; state in
 * memory (Store), catalogue from the class-path resource /standin/backend/seed.json.
 *
 * Wire: answers are the envelope {"code", "message", "data"} (200 "Success" / 4000 not found, not
 * registered, not bindable, invalid / 4001 wrong SMS code, already done, item collect without login /
 * 4002 wrong password / 5001 login needed); the session is the cookie "oblerex_session" set by login
 * and oauth2. A and L share one handler table. User/uploadImage needs no session because the app's
 * upload client sends no cookie.
 *
 * Paths that no app file names are chosen here:
 *   GET  L cities                          -> [{id, city, province}]
 *   POST L user/city (city_id)             -> 200
 *   GET  L city/locate (lat, lng)          -> data = the nearest city's name
 *   GET  A articles (page [, label])       -> {page, totalPage, count, list:[Article]}
 *   POST A User/collectItem | User/unCollectItem (item_tbid) -> 200 {changed} / 4001 without login
 *   GET  L weather/detail                  -> [WeatherDetail] (3 days)
 *   GET  A user/credits (page, type, state, start, end) -> CreditListData (a share's record also has its url)
 *   POST A user/focus/delete (targetId)  -> 200 / 4000 when not followed (StylistActivity's unfollow)
 *   GET  W sns/oauth2/access_token (appid, secret, code, grant_type) -> WeChat's plain JSON, no envelope:
 *        {access_token, expires_in, refresh_token, openid, scope, unionid} for the WeChat user named in
 *        the code ("wxcode_<user>_..." from the WeChat SDK stand-in) / {errcode, errmsg}
 *   GET  W sns/userinfo (access_token, openid) -> plain {openid, nickname, sex, province, city, country,
 *        headimgurl, unionid} of the token's user / {errcode, errmsg}
 *   GET  W 2/short_url/shorten.json (source, url_long) -> Weibo's plain {urls:[{url_short, url_long}]};
 *        W s/<id> redirects to the long URL
 * Web pages at paths it chose: W invite (the url of user/share/token), W shop (of user/shop/token),
 * W articles/<id> (article_url), W help/credits (help_url).
 */
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.backend.Store.Credit;
import standin.backend.Store.Msg;
import standin.backend.Store.Session;
import standin.backend.Store.User;

/**
 * Routes each request by base and path to a Handler and runs it while holding the Store's monitor,
 * so handlers read and change the in-memory state one at a time; smsCode takes the same lock to
 * read from outside.
 */
public final class BackendServer {
    /**
     * One route; it answers through Req and may throw, and serve then answers 500 without a body.
     */
    interface Handler {
        void handle(Req r) throws Exception;
    }

    /** The credit types in the order ScoreFilterActivity lists them (a numeric type is an index). */
    private static final String[] CREDIT_TYPES = {"", "soldCollocation", "passCollocation", "getPraise", "beFocused",
            "share", "invite", "setUserInfo", "login", "setAvatar", "setName", "exchange", "withdraw"};

    private final HttpServer server;
    private final ExecutorService executor;
    private final Store store;
    private final String baseUrl;
    /**
     * Exact-path routes: api serves both A and L, web serves W; a path is relative to its base,
     * e.g. "user/info".
     */
    private final Map<String, Handler> api = new HashMap<>(), web = new HashMap<>();
    /**
     * Routes for paths that continue after the key ("item/42" reaches the "item/" handler);
     * LinkedHashMap keeps registration order, which is the order find scans.
     */
    private final Map<String, Handler> apiPrefix = new LinkedHashMap<>(), webPrefix = new LinkedHashMap<>();
    /**
     * Request times per session id, or "anonymous", for throttled; only touched inside handlers,
     * so under the store lock.
     */
    private final Map<String, Deque<Long>> hits = new HashMap<>();
    /**
     * Draws the six-digit SMS codes.
     */
    private final Random random = new SecureRandom();

    private BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        // Read after create so that port 0 yields the port actually bound, and every URL the store
        // and the handlers build points at it.
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        InputStream in = BackendServer.class.getResourceAsStream("/standin/backend/seed.json");
        if (in == null) throw new IOException("seed /standin/backend/seed.json not on the class path");
        try {
            // The seed resource holds the whole catalogue; a missing resource ends construction
            // with an IOException, which start wraps.
            store = new Store(new String(Req.readAll(in), StandardCharsets.UTF_8), baseUrl);
        } finally {
            in.close();
        }
        // Routes are filled before the server starts, so no request can meet an empty table.
        routes();
        // Pool threads are daemons, so they do not by themselves keep the JVM running.
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-backend");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        // One context at the root; serve does all path dispatch itself.
        server.createContext("/", this::serve);
        server.start();
        log("listening on " + baseUrl);
    }

    /** Starts a server on 127.0.0.1 (port 0 = a free port). */
    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            // Startup failure is rethrown unchecked, so start declares no checked exception.
            throw new IllegalStateException("stand-in backend did not start", e);
        }
    }

    public String baseUrl() {
        return baseUrl;
    }

    /**
     * stop(0) closes at once without waiting for exchanges in progress; shutdownNow then
     * interrupts pool threads still inside a handler.
     */
    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The last SMS code "sent" to the number (null if none was). */
    public String smsCode(String cellphone) {
        // Same lock as the handlers, which change lastSmsCodes on server threads; lastSmsCodes
        // keeps a code even after login or validation has removed it from smsCodes.
        synchronized (store) {
            return store.lastSmsCodes.get(cellphone);
        }
    }

    public static void main(String[] args) {
        // Port from the first argument, else 8080; a non-numeric argument throws
        // NumberFormatException.
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
    }

    static void log(String s) {
        System.out.println("[backend] " + s);
    }

    // ---- dispatch ----

    private void serve(HttpExchange ex) {
        try {
            Req r = new Req(ex);
            // The handler is looked up before taking the lock; base 'W' uses the web tables, any
            // other base (A or L) the shared api tables.
            Handler h = r.base == 'W' ? find(web, webPrefix, r.path) : find(api, apiPrefix, r.path);
            // Every handler, the image lookup and the fallbacks run under this lock, which
            // serialises all use of the plain maps in Store and of hits.
            synchronized (store) {
                if (h != null) {
                    h.handle(r);
                } else if (r.base == 'W' && image(r)) {
                    // served
                } else if (r.base == 'W') {
                    // Unknown web paths get a plain-text 404; unknown API paths keep the JSON
                    // envelope with code 4000.
                    r.send(404, "text/plain; charset=utf-8", "Not Found".getBytes(StandardCharsets.UTF_8));
                } else {
                    r.fail(4000, "Not Found");
                }
            }
        } catch (Throwable t) {
            // Any throw, from parsing the request or from a handler, ends here; the 500 carries no
            // body (-1).
            log("error on " + ex.getRequestURI() + ": " + t);
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (IOException ignored) {
                // the answer was already under way
            }
        } finally {
            // close runs in every case, releasing the exchange even after an error.
            ex.close();
        }
    }

    private static Handler find(Map<String, Handler> exact, Map<String, Handler> prefix, String path) {
        // An exact match wins over any prefix.
        Handler h = exact.get(path);
        if (h != null) return h;
        for (Map.Entry<String, Handler> e : prefix.entrySet()) {
            // The path must be longer than the key, so "item/" alone finds nothing and a prefix
            // handler always gets a non-empty id; the first matching key in registration order
            // wins.
            if (path.startsWith(e.getKey()) && path.length() > e.getKey().length()) return e.getValue();
        }
        return null;
    }

    private void routes() {
        // accounts
        api.put("Oauth/sentSmsCode", this::sendSmsCode);
        api.put("Oauth/validateSmsCode", this::validateSmsCode);
        // Only reports whether the number has an account: 200 with null data, else 4000.
        api.put("Oauth/isRegisterCellphone", r -> {
            if (store.byCellphone(r.p("cellphone")) != null) r.ok(null);
            else r.fail(4000, "Not registered");
        });
        api.put("login", this::login);
        api.put("oauth2", this::oauthLogin);
        api.put("Oauth/logout", r -> {
            // Drops the server-side session when a cookie came along, and always tells the client
            // to delete the cookie with Max-Age=0, so logout answers 200 even without a session.
            if (r.sessionId != null) store.sessions.remove(r.sessionId);
            r.header("Set-Cookie", Req.COOKIE + "=; Path=/; Max-Age=0");
            r.ok(null);
        });
        api.put("bindable", this::bindable);
        api.put("bind/cellphone", this::bindCellphone);
        api.put("bind/oauth2", this::bindOauth);
        api.put("User/resetPassword", this::resetPassword);
        // user data
        api.put("user/info", r -> {
            User u = need(r);
            if (u != null) r.ok(store.userJson(u, 0));
        });
        api.put("user/push", r -> {
            User u = need(r);
            if (u == null) return;
            // The two-argument p keeps the stored value when the parameter is absent, so a call
            // may change only time or only device_token.
            u.pushAt = r.p("time", u.pushAt);
            u.deviceToken = r.p("device_token", u.deviceToken);
            r.ok(null);
        });
        api.put("User/saveUserInfo", this::saveUserInfo);
        api.put("User/saveUserInfos", this::saveUserInfos);
        api.put("User/uploadImage", this::uploadImage);
        api.put("user/style", this::style);
        // catalogue
        api.put("category", r -> r.ok(store.categoryJson(null)));
        api.put("items", this::items);
        api.put("items/search", this::searchItems);
        // Prefix routes: the rest of the path is the item tbid or the collocation id.
        apiPrefix.put("item/", this::itemDetails);
        apiPrefix.put("collocation/detail/", this::collocationDetails);
        api.put("collocation/recommend", this::recommend);
        api.put("components", r -> r.ok(store.arr("components")));
        api.put("weather", r -> {
            // Needs no login: without a session city(null) falls back to the seed's default_city,
            // and only the first day of that city's forecast is answered.
            JsonObject city = city(user(r));
            r.ok(weatherInfo(city.getAsJsonArray("days").get(0).getAsJsonObject(), 0));
        });
        api.put("weather/detail", this::weatherDetail);
        api.put("articles", this::articles);
        api.put("cities", r -> {
            // Only id, city and province leave the server; the seed's coordinates and forecasts
            // stay for locate and the weather routes.
            JsonArray out = new JsonArray();
            for (JsonElement e : store.arr("cities")) {
                JsonObject c = e.getAsJsonObject(), o = new JsonObject();
                for (String k : new String[]{"id", "city", "province"}) o.add(k, c.get(k));
                out.add(o);
            }
            r.ok(out);
        });
        api.put("user/city", this::setCity);
        api.put("city/locate", this::locate);
        // collects, praise
        api.put("User/collectCollocation", r -> collectCollocation(r, true));
        api.put("User/unCollectCollocation", r -> collectCollocation(r, false));
        api.put("User/collectItem", r -> collectItem(r, true));
        api.put("User/unCollectItem", r -> collectItem(r, false));
        api.put("user/collects", this::collects);
        api.put("user/collects/delete", this::deleteCollects);
        api.put("User/praiseCollocation", this::praise);
        api.put("User/noPraisedCollocationList", this::noPraised);
        // messages, tokens, credits, social
        api.put("user/messages", this::messages);
        api.put("user/empty_messages", r -> {
            User u = need(r);
            if (u == null) return;
            u.messages.clear();
            r.ok(null);
        });
        // user/messages itself is an exact route, so this prefix sees only user/messages/<id>.
        apiPrefix.put("user/messages/", this::readMessage);
        api.put("user/share/token", r -> {
            User u = need(r);
            if (u == null) return;
            // The invite token is fixed per user; invitePage counts each visit to this url with
            // the token in "shared".
            JsonObject o = new JsonObject();
            o.addProperty("shared", u.shared);
            o.addProperty("url", baseUrl + "invite");
            o.addProperty("token", u.inviteToken);
            r.ok(o);
        });
        api.put("user/shop/token", r -> {
            User u = need(r);
            if (u == null) return;
            // A fresh token on each call, each mapped to this uid and none removed, so earlier
            // shop links keep working.
            String token = UUID.randomUUID().toString().replace("-", "");
            store.shopTokens.put(token, u.uid);
            JsonObject o = new JsonObject();
            o.addProperty("url", baseUrl + "shop");
            o.addProperty("token", token);
            r.ok(o);
        });
        api.put("event/credit", this::creditEvent);
        api.put("user/credits", this::credits);
        api.put("user/fans", this::fans);
        api.put("user/focus", this::focus);
        // unfollow (StylistActivity; path chosen here, after user/collects/delete): 4000 when not followed
        api.put("user/focus/delete", r -> {
            User u = need(r);
            if (u == null) return;
            long target;
            try {
                // A missing or unparsable id becomes -1, which is never in focus, so it answers
                // 4000.
                target = Long.parseLong(r.p("targetId", "").trim());
            } catch (NumberFormatException e) {
                target = -1;
            }
            // remove on the focus set reports whether the id was there, which picks 4000 or 200.
            if (!u.focus.remove(target)) r.fail(4000, "Not followed");
            else r.ok(null);
        });
        api.put("user/collocations", r -> {
            User u = need(r);
            if (u == null) return;
            List<JsonElement> list = new ArrayList<>();
            for (JsonElement e : store.arr("collocations")) {
                JsonObject c = e.getAsJsonObject();
                // Keeps only collocations whose recommend_uid equals this user's uid, compared as
                // text.
                if (!String.valueOf(u.uid).equals(Store.str(c, "recommend_uid"))) continue;
                // the grid's price (of the items) and praise count (users who praised it)
                JsonObject o = store.collocationJson(c, u);
                JsonArray items = new JsonArray();
                BigDecimal price = BigDecimal.ZERO;
                for (JsonElement tb : c.getAsJsonArray("items")) {
                    JsonObject it = store.item(tb.getAsString());
                    if (it == null) continue;
                    items.add(store.itemJson(it));
                    // BigDecimal built from the seed's price text sums without float rounding,
                    // e.g. 99.9 + 0.1 gives 100.0; items missing from the catalogue add nothing.
                    price = price.add(new BigDecimal(Store.str(it, "item_price")));
                }
                int praise = 0;
                // Counts every user whose praise state for this collocation is 0 (a like);
                // dislikes (1) and users with no state do not count.
                for (User x : store.users.values()) if (Integer.valueOf(0).equals(x.praise.get(Store.str(c, "collocation_id")))) praise++;
                o.add("items", items);
                o.addProperty("price", price);
                o.addProperty("praise", praise);
                list.add(o);
            }
            // Store.page cuts the list into pages of the seed's page_size, page 1 when none is
            // given.
            r.ok(Store.page(list, r.i("page", 1), store.num("page_size")));
        });
        // WeChat's API (WXEntryActivity points its host here)
        web.put("sns/oauth2/access_token", this::wechatToken);
        web.put("sns/userinfo", this::wechatUserInfo);
        // Weibo's URL shortener (InviteFriendActivity points its host here): plain {urls:[{url_short, url_long}]}
        web.put("2/short_url/shorten.json", r -> {
            String longUrl = r.p("url_long", "");
            String id;
            // Ids come from the map's size, so the 36th URL gets "10" (36 in base 36); each call
            // adds a new id, even for a URL shortened before.
            synchronized (store.shortUrls) {
                id = Integer.toString(store.shortUrls.size() + 1, 36);
                store.shortUrls.put(id, longUrl);
            }
            JsonObject u = new JsonObject();
            u.addProperty("url_short", baseUrl + "s/" + id);
            u.addProperty("url_long", longUrl);
            JsonArray urls = new JsonArray();
            urls.add(u);
            JsonObject o = new JsonObject();
            o.add("urls", urls);
            r.json(o);
        });
        webPrefix.put("s/", r -> {
            // The id is the path after "s/"; find's length rule guarantees it is not empty.
            String longUrl = store.shortUrls.get(r.path.substring("s/".length()));
            if (longUrl == null) {
                r.send(404, "text/plain; charset=utf-8", "Not Found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            r.header("Location", longUrl);
            // A 302 with Location and an empty body sends the browser on to the long URL; an
            // unknown id gets a plain 404.
            r.send(302, "text/plain; charset=utf-8", new byte[0]);
        });
        // web
        web.put("assets/version.xml", this::versionXml);
        web.put("assets/uullnn_android.apk", this::apk);
        web.put("provision", r -> r.html("用户协议", "<p>使用本应用即表示你同意遵守本协议。</p>"
                + "<p>我们仅为提供服务而收集手机号、昵称、头像与身材信息，不会向第三方出售。</p>"
                + "<p>帅币仅可在应用内兑换，不可转让。</p>"));
        web.put("app", r -> {
            // Shows the seed's version name and notes, escaped, with a link to the apk route.
            JsonObject v = store.seed.getAsJsonObject("version");
            r.html("下载有领", "<p>最新版本 " + Req.esc(Store.str(v, "versionName")) + "</p><pre>"
                    + Req.esc(Store.str(v, "versionInfo")) + "</pre><p><a href=\"" + baseUrl
                    + "assets/uullnn_android.apk\">下载 Android 版</a></p>");
        });
        web.put("articles", this::articlesPage);
        // The exact route lists articles; articles/<id> shows one article and counts a view.
        webPrefix.put("articles/", this::articlePage);
        webPrefix.put("detail/", this::collocationPage);
        web.put("shop", this::shopPage);
        web.put("invite", this::invitePage);
        // One list entry per seed credit rule, named from credit_names, with the rule's value
        // after the plus sign.
        web.put("help/credits", r -> {
            StringBuilder b = new StringBuilder("<ul>");
            JsonObject rules = store.seed.getAsJsonObject("credit_rules"), names = store.seed.getAsJsonObject("credit_names");
            for (Map.Entry<String, JsonElement> e : rules.entrySet()) {
                b.append("<li>").append(Req.esc(Store.str(names, e.getKey()))).append("：+")
                        .append(e.getValue().getAsString()).append("</li>");
            }
            r.html("帅币规则", b.append("</ul>").toString());
        });
    }

    // ---- sessions ----

    private Session session(Req r) {
        // No cookie, or an id the server does not hold (after logout or a restart), gives null.
        return r.sessionId == null ? null : store.sessions.get(r.sessionId);
    }

    private User user(Req r) {
        Session s = session(r);
        // A session whose uid no longer has a user also gives null, e.g. after bind/cellphone
        // merged that account away.
        return s == null ? null : store.users.get(s.uid);
    }

    /** The logged-in user, or null after answering 5001. */
    private User need(Req r) throws IOException {
        User u = user(r);
        // Callers must return when this gives null; the 5001 answer has already been sent.
        if (u == null) r.fail(5001, "Unauthorized");
        return u;
    }

    private void startSession(Req r, User u) {
        // A login over an existing session drops the old id, so repeated logins from one client do
        // not pile up sessions.
        if (r.sessionId != null) store.sessions.remove(r.sessionId);
        String sid = UUID.randomUUID().toString().replace("-", "");
        Session s = new Session();
        s.uid = u.uid;
        store.sessions.put(sid, s);
        // No Max-Age, so the cookie lasts for the client's session; Path=/ sends it to A, L and W
        // alike.
        r.header("Set-Cookie", Req.COOKIE + "=" + sid + "; Path=/");
    }

    /** The daily login credit; what it earned goes back as the user's "changed". */
    private float dailyLogin(User u) {
        String today = Store.today();
        // Only the first login of a calendar day earns; later logins that day answer changed 0.
        if (today.equals(u.lastLoginDay)) return 0;
        u.lastLoginDay = today;
        return store.addCredit(u, "login", null);
    }

    // ---- accounts ----

    private void sendSmsCode(Req r) throws IOException {
        String phone = r.p("cellphone", "");
        // Eleven digits starting with 1; anything else, an empty number included, gets 4000.
        if (!phone.matches("1\\d{10}")) {
            r.fail(4000, "Invalid cellphone");
            return;
        }
        // Zero-padded to six digits, e.g. 4821 becomes "004821".
        String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        // smsCodes holds the code until it is used, lastSmsCodes keeps it for smsCode after use; a
        // new request replaces an older code in both.
        store.smsCodes.put(phone, code);
        store.lastSmsCodes.put(phone, code);
        log("SMS code for " + phone + ": " + code);
        r.ok(null);
    }

    private void validateSmsCode(Req r) throws IOException {
        // Needs a session because the validated number is stored on it, for bind/cellphone and
        // User/resetPassword to check.
        if (need(r) == null) return;
        String phone = r.p("cellphone", "");
        String code = store.smsCodes.get(phone);
        // A missing code or a different msg_code gives 4001 and leaves the code in place for
        // another try.
        if (code == null || !code.equals(r.p("msg_code"))) {
            r.fail(4001, "Wrong SMS code");
            return;
        }
        // The code is spent on success, so it cannot validate twice.
        store.smsCodes.remove(phone);
        session(r).verifiedCellphone = phone;
        r.ok(null);
    }

    /**
     * Password login (cellphone, password), SMS-code login (cellphone, msg_code) and registration
     * (cellphone, password, msg_code for a number without an account).
     */
    private void login(Req r) throws IOException {
        String phone = r.p("cellphone", ""), password = r.p("password", ""), code = r.p("msg_code", "");
        User u = store.byCellphone(phone);
        // A non-empty msg_code selects SMS login or registration; the password is then only
        // checked for being present when a new account is made.
        if (!code.isEmpty()) {
            if (!code.equals(store.smsCodes.get(phone))) {
                r.fail(4001, "Wrong SMS code");
                return;
            }
            if (u == null) {
                // An unknown number with a valid code but no password cannot register.
                if (password.isEmpty()) {
                    r.fail(4000, "User not registered");
                    return;
                }
                // The new name is 用户 plus the last four digits, e.g. a number ending 5678 gives
                // 用户5678; Math.max keeps a shorter number from throwing.
                u = store.newUser("用户" + phone.substring(Math.max(0, phone.length() - 4)));
                u.cellphone = phone;
                u.password = password;
                log("registered " + phone + " as uid " + u.uid);
            }
            // The code is consumed only after it matched, whether the account is old or new.
            store.smsCodes.remove(phone);
        } else if (u == null) {
            r.fail(4000, "User not registered");
            return;
        } else if (u.password == null || !u.password.equals(password)) {
            r.fail(4002, "Wrong password");
            return;
        }
        // device_token is replaced only when the request sends one.
        u.deviceToken = r.p("device_token", u.deviceToken);
        startSession(r, u);
        // dailyLogin runs after the session is set, and what it earned comes back as changed in
        // the user JSON.
        r.ok(store.userJson(u, dailyLogin(u)));
    }

    /** Third-party login: the account bound to (type, type_uid), made on first use. */
    private void oauthLogin(Req r) throws IOException {
        int type = r.i("type", 0);
        String typeUid = r.p("type_uid", "");
        // Type must be 1 to 3; an empty type_uid or the literal text "null" is refused.
        if (type < 1 || type > 3 || typeUid.isEmpty() || typeUid.equals("null")) {
            r.fail(4000, "Invalid third-party account");
            return;
        }
        User u = store.byThird(type, typeUid);
        if (u == null) {
            String name = r.p("uname", "");
            // An empty or "null" uname falls back to 用户 plus the type_uid.
            u = store.newUser(name.isEmpty() || name.equals("null") ? "用户" + typeUid : name);
            // The avatar is taken only when the account is made, so later logins keep the stored
            // one.
            u.avatar = r.twiceEncoded("avatar");
            u.third.put(type, typeUid);
            log("registered third-party " + type + "/" + typeUid + " as uid " + u.uid);
        }
        u.deviceToken = r.p("device_token", u.deviceToken);
        startSession(r, u);
        r.ok(store.userJson(u, dailyLogin(u)));
    }

    // ---- WeChat (plain JSON, errors as {errcode, errmsg}) ----

    private static void wechatError(Req r, int errcode, String errmsg) throws IOException {
        // WeChat-style error body sent with r.json, so it carries no envelope.
        JsonObject o = new JsonObject();
        o.addProperty("errcode", errcode);
        o.addProperty("errmsg", errmsg);
        r.json(o);
    }

    /** code "wxcode_<user>_<transaction>_<state>" -> a new access token, remembered for that WeChat user. */
    private void wechatToken(Req r) throws IOException {
        String code = r.p("code", "");
        // The user is the text between "wxcode_" and the next underscore: "wxcode_abc_t1_s1" gives
        // "abc"; a code without the prefix gives "" and error 40029. The same code may be
        // exchanged any number of times.
        String user = code.startsWith("wxcode_") ? code.substring("wxcode_".length()).split("_", 2)[0] : "";
        if (user.isEmpty()) {
            wechatError(r, 40029, "invalid code");
            return;
        }
        // Each exchange makes a new token mapped to the WeChat user; earlier tokens stay valid.
        String token = UUID.randomUUID().toString().replace("-", "");
        store.wechatTokens.put(token, user);
        JsonObject o = new JsonObject();
        o.addProperty("access_token", token);
        o.addProperty("expires_in", 7200);
        o.addProperty("refresh_token", UUID.randomUUID().toString().replace("-", ""));
        // openid and unionid are derived from the user name alone, so one WeChat user always gets
        // the same pair.
        o.addProperty("openid", "wxopen_" + user);
        o.addProperty("scope", "snsapi_userinfo");
        o.addProperty("unionid", "wxunion_" + user);
        r.json(o);
    }

    /** The profile of the token's WeChat user; the openid must be that user's. */
    private void wechatUserInfo(Req r) throws IOException {
        String user = store.wechatTokens.get(r.p("access_token", ""));
        if (user == null) {
            wechatError(r, 40001, "invalid credential, access_token is invalid or not latest");
            return;
        }
        // The openid must match the token's user, e.g. a token of abc needs openid wxopen_abc,
        // else 40003.
        if (!("wxopen_" + user).equals(r.p("openid"))) {
            wechatError(r, 40003, "invalid openid");
            return;
        }
        String avatar = "wechat/" + user + ".png";
        // Registering the path lets image serve a placeholder PNG at headimgurl.
        store.imagePaths.add(avatar);
        JsonObject o = new JsonObject();
        o.addProperty("openid", "wxopen_" + user);
        o.addProperty("nickname", "微信用户" + user);
        o.addProperty("sex", 1);
        o.addProperty("province", "上海");
        o.addProperty("city", "上海");
        o.addProperty("country", "中国");
        o.addProperty("headimgurl", baseUrl + avatar);
        o.addProperty("unionid", "wxunion_" + user);
        r.json(o);
    }

    /** 4000 when the number's account already has another account of this type bound. */
    private void bindable(Req r) throws IOException {
        User acct = store.byCellphone(r.p("cellphone")), me = user(r);
        // Refused only when the number belongs to another account that already has a login of this
        // type; an unknown number, the caller's own account or a request without a session pass.
        if (acct != null && acct != me && acct.third.containsKey(r.i("type", 0))) r.fail(4000, "Already bound");
        else r.ok(null);
    }

    /**
     * Binds a validated number to the logged-in (third-party) account: a new number takes the
     * password; an existing account takes over this account's third-party logins, and the session
     * moves to it.
     */
    private void bindCellphone(Req r) throws IOException {
        User me = need(r);
        if (me == null) return;
        String phone = r.p("cellphone", "");
        Session s = session(r);
        // The number must be the one validateSmsCode stored on this session; without that step in
        // the same session this answers 4001.
        if (!phone.equals(s.verifiedCellphone)) {
            r.fail(4001, "SMS code not validated");
            return;
        }
        User acct = store.byCellphone(phone);
        // An unused number becomes this account's, together with the given password.
        if (acct == null) {
            String password = r.p("password", "");
            if (password.isEmpty()) {
                r.fail(4000, "Password needed for a new number");
                return;
            }
            me.cellphone = phone;
            me.password = password;
            acct = me;
        } else if (acct != me) {
            // A number owned by another account: that account absorbs this one. The conflict check
            // runs before any change, so a clash leaves both accounts untouched.
            for (Integer type : me.third.keySet()) {
                if (acct.third.containsKey(type)) {
                    r.fail(4000, "Already bound");
                    return;
                }
            }
            acct.third.putAll(me.third);
            // Collects merge without duplicates, the kept account's entries first; credit records
            // are simply appended.
            for (String id : me.colls) if (!acct.colls.contains(id)) acct.colls.add(id);
            for (String id : me.items) if (!acct.items.contains(id)) acct.items.add(id);
            acct.credits.addAll(me.credits);
            // The caller's account is removed, and every session that pointed at it, this one
            // included, now points at the kept account.
            store.users.remove(me.uid);
            for (Session other : store.sessions.values()) if (other.uid == me.uid) other.uid = acct.uid;
        }
        // One validation allows one bind.
        s.verifiedCellphone = null;
        // Answers the kept account, which is the caller's own when the number was new or already
        // its own.
        r.ok(store.userJson(acct, 0));
    }

    private void bindOauth(Req r) throws IOException {
        User me = need(r);
        if (me == null) return;
        int type = r.i("type", 0);
        String typeUid = r.p("type_uid", "");
        User owner = type < 1 || type > 3 || typeUid.isEmpty() ? null : store.byThird(type, typeUid);
        // Refused when type is outside 1..3, type_uid is empty, another account owns it, or the
        // caller already has a different id of that type; binding the same id again passes and
        // changes nothing.
        if (type < 1 || type > 3 || typeUid.isEmpty() || (owner != null && owner != me)
                || (me.third.containsKey(type) && !typeUid.equals(me.third.get(type)))) {
            r.fail(4000, "Not bindable");
            return;
        }
        me.third.put(type, typeUid);
        r.ok(store.userJson(me, 0));
    }

    private void resetPassword(Req r) throws IOException {
        User u = need(r);
        if (u == null) return;
        Session s = session(r);
        // Needs a session whose validated number is the account's own; an account without a number
        // always fails here.
        if (u.cellphone.isEmpty() || !u.cellphone.equals(s.verifiedCellphone)) {
            r.fail(4001, "SMS code not validated");
            return;
        }
        String password = r.p("password", "");
        // At least six characters.
        if (password.length() < 6) {
            r.fail(4000, "Password too short");
            return;
        }
        u.password = password;
        // The validation is spent, so another reset needs another SMS code.
        s.verifiedCellphone = null;
        r.ok(null);
    }

    // ---- profile ----

    /** A positive number as the app sends it back ("175", "65.5"), or null. */
    private static String positive(String v) {
        try {
            // Trailing zeros go, so "65.50" becomes "65.5" and "1.0E2" becomes "100"; zero,
            // negatives and non-numbers give null.
            BigDecimal d = new BigDecimal(v.trim());
            return d.signum() > 0 ? d.stripTrailingZeros().toPlainString() : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private void saveUserInfo(Req r) throws IOException {
        User u = need(r);
        if (u == null) return;
        // Every value is checked before anything is stored, so one bad field leaves the profile
        // unchanged.
        Map<String, String> changes = new LinkedHashMap<>();
        for (String k : Store.BASE) {
            // Fields not sent are skipped, so any subset may be saved.
            if (r.p(k) == null) continue;
            String v = positive(r.p(k));
            // complexion must be 1, 2 or 3 after normalising, e.g. "2.0" passes as "2".
            if (v == null || (k.equals("complexion") && !v.matches("[123]"))) {
                r.fail(4000, "Invalid " + k);
                return;
            }
            changes.put(k, v);
        }
        boolean body = false;
        for (String k : Store.BODY) {
            if (r.p(k) == null) continue;
            String v = r.p(k).trim();
            // Body fields take whole non-negative numbers only: "0" passes, "65.5" fails.
            if (!v.matches("\\d+")) {
                r.fail(4000, "Invalid " + k);
                return;
            }
            changes.put(k, v);
            body = true;
        }
        if (changes.isEmpty()) {
            r.fail(4000, "Nothing to save");
            return;
        }
        if (u.info == null) u.info = new HashMap<>();
        u.info.putAll(changes);
        // The setUserInfo credit is earned at most once, and only by a request with at least one
        // body field.
        if (body) store.addCreditOnce(u, "setUserInfo");
        r.ok(store.userInfoJson(u));
    }

    private static boolean given(String v) {
        // Blank text and the literal "null" count as not given.
        return v != null && !v.trim().isEmpty() && !v.equals("null");
    }

    private void saveUserInfos(Req r) throws IOException {
        User u = need(r);
        if (u == null) return;
        String uname = r.p("uname"), avatar = r.p("avatar"), bodyPic = r.p("body_pic");
        if (!given(uname) && !given(avatar) && !given(bodyPic)) {
            r.fail(4000, "Nothing to save");
            return;
        }
        // The name is compared after trimming, so resending the current name earns nothing; the
        // setName and setAvatar credits come once each.
        if (given(uname) && !uname.trim().equals(u.uname)) {
            u.uname = uname.trim();
            store.addCreditOnce(u, "setName");
        }
        if (given(avatar) && !avatar.equals(u.avatar)) {
            u.avatar = avatar;
            store.addCreditOnce(u, "setAvatar");
        }
        // body_pic is stored without any credit.
        if (given(bodyPic)) u.bodyPic = bodyPic;
        r.ok(store.profileJson(u));
    }

    /** Multipart part(s) pic[]: kept in memory and served back at W + the returned relative path. */
    private void uploadImage(Req r) throws IOException {
        JsonArray images = new JsonArray();
        for (Req.Part p : r.parts) {
            // Only parts whose name starts with pic (pic[] and the like) and that carry bytes.
            if (p.name == null || !p.name.startsWith("pic") || p.data.length == 0) continue;
            // The extension comes from the file name's last dot and is lower-cased, else .jpeg;
            // "A.PNG" as upload 7 becomes uploads/7.png.
            String ext = p.filename != null && p.filename.contains(".") ? p.filename.substring(p.filename.lastIndexOf('.')) : ".jpeg";
            String path = "uploads/" + (store.nextUpload++) + ext.toLowerCase(Locale.US);
            store.uploads.put(path, p.data);
            images.add(path);
        }
        // No usable part gives 4000; otherwise the paths come back in part order, each served
        // later by image.
        if (images.size() == 0) {
            r.fail(4000, "No image");
            return;
        }
        JsonObject data = new JsonObject();
        data.add("images", images);
        r.ok(data);
    }

    private void style(Req r) throws IOException {
        User u = need(r);
        if (u == null) return;
        if (r.method.equals("POST")) {
            int style = 0;
            boolean any = false;
            for (Map.Entry<String, List<String>> e : r.params.entrySet()) {
                // Keys like style[3]; the value "1" sets bit id-1, so style[1]=1 and style[3]=1
                // give 5. Ids outside 1..31 and other values set nothing but still count as a
                // style sent.
                java.util.regex.Matcher m = java.util.regex.Pattern.compile("style\\[(\\d+)]").matcher(e.getKey());
                if (!m.matches()) continue;
                any = true;
                int id = Integer.parseInt(m.group(1));
                if (id >= 1 && id <= 31 && "1".equals(e.getValue().get(0))) style |= 1 << (id - 1);
            }
            if (!any) {
                r.fail(4000, "No style");
                return;
            }
            // The whole mask is replaced, so ids not sent end up unselected.
            u.style = style;
            u.styleRevised = true;
            JsonObject o = new JsonObject();
            o.addProperty("style", style);
            r.ok(o);
            return;
        }
        JsonArray out = new JsonArray();
        for (JsonElement e : store.arr("styles")) {
            JsonObject s = e.getAsJsonObject(), o = new JsonObject();
            int id = s.get("id").getAsInt();
            o.addProperty("id", id);
            o.add("pic_url", s.get("pic_url"));
            o.addProperty("revised", u.styleRevised);
            // selected is the style's bit, 1 or 0; revised tells whether the user has ever saved
            // styles.
            o.addProperty("selected", (u.style >> (id - 1) & 1));
            out.add(o);
        }
        r.ok(out);
    }

    // ---- catalogue ----

    private boolean throttled(Req r) throws IOException {
        // One window per session id; every request without a session shares the "anonymous"
        // window.
        String key = r.sessionId == null ? "anonymous" : r.sessionId;
        Deque<Long> d = hits.get(key);
        if (d == null) hits.put(key, d = new ArrayDeque<>());
        // Times older than 60 seconds are dropped next, so the limit applies to any sliding
        // minute.
        long now = System.currentTimeMillis();
        while (!d.isEmpty() && now - d.peekFirst() > 60000) d.pollFirst();
        // With throttle_per_minute 30, the 31st call within a minute gets a plain-text 429 outside
        // the envelope; refused calls are not recorded, so the window frees as old calls age out.
        if (d.size() >= store.num("throttle_per_minute")) {
            r.send(429, "text/plain; charset=utf-8", "Too Many Attempts.".getBytes(StandardCharsets.UTF_8));
            return true;
        }
        d.addLast(now);
        return false;
    }

    private List<JsonObject> matchItems(int categoryId, String query) {
        // An item counts only if its category_id is among the leaves store.leaves gives for
        // categoryId.
        Set<Integer> leaves = store.leaves(categoryId);
        String q = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : store.arr("items")) {
            JsonObject it = e.getAsJsonObject();
            int leaf = it.get("category_id").getAsInt();
            if (!leaves.contains(leaf)) continue;
            // The searched text is name, shop, colour and category name, lower-cased.
            String text = (Store.str(it, "item_name") + " " + Store.str(it, "item_shop") + " " + Store.str(it, "item_color")
                    + " " + store.categoryName(leaf)).toLowerCase(Locale.ROOT);
            boolean all = true;
            // Every whitespace-separated word must occur: "red coat" needs both words somewhere in
            // the text; an empty or missing query keeps all items of those categories.
            for (String word : q.split("\\s+")) if (!word.isEmpty() && !text.contains(word)) all = false;
            if (all) out.add(it);
        }
        return out;
    }

    private void items(Req r) throws IOException {
        // Counted against the throttle before any work.
        if (throttled(r)) return;
        List<JsonElement> list = new ArrayList<>();
        // category_id is 0 unless given; query is optional.
        for (JsonObject it : matchItems(r.i("category_id", 0), r.p("query"))) list.add(store.itemJson(it));
        r.ok(Store.page(list, r.i("page", 1), store.num("page_size")));
    }

    private void searchItems(Req r) throws IOException {
        if (throttled(r)) return;
        String query = r.p("query", "").trim();
        // A blank query is refused here, unlike in items.
        if (query.isEmpty()) {
            r.fail(4000, "Empty query");
            return;
        }
        List<JsonElement> list = new ArrayList<>();
        Set<Integer> leaves = new TreeSet<>();
        // Searches with category 0 and gathers the matched leaf categories, in ascending id order,
        // for the answer's category list.
        for (JsonObject it : matchItems(0, query)) {
            list.add(store.itemJson(it));
            leaves.add(it.get("category_id").getAsInt());
        }
        JsonObject data = Store.page(list, r.i("page", 1), store.num("page_size"));
        data.add("category", store.categoryJson(leaves));
        r.ok(data);
    }

    /** data/bean/SingleDetails. */
    private void itemDetails(Req r) throws IOException {
        String tbid = r.path.substring("item/".length());
        JsonObject it = store.item(tbid);
        if (it == null) {
            r.fail(4000, "No such item");
            return;
        }
        User u = user(r);
        JsonObject o = new JsonObject();
        for (String k : new String[]{"item_name", "item_price", "item_tbid", "item_pic", "id"}) o.add(k, it.get(k));
        // collected is 1 only for a logged-in user who has this tbid among collected items; no
        // login is needed for the rest.
        o.addProperty("collected", u != null && u.items.contains(tbid) ? 1 : 0);
        // Copies, so the answer never shares arrays with the seed.
        o.add("item_pics", it.get("item_pics").deepCopy());
        o.add("item_illustration", it.get("item_illustration").deepCopy());
        JsonArray colls = new JsonArray();
        for (JsonElement e : store.arr("collocations")) {
            JsonObject c = e.getAsJsonObject();
            // Lists every collocation whose items contain this tbid.
            if (!c.getAsJsonArray("items").contains(new JsonPrimitive(tbid))) continue;
            JsonObject co = new JsonObject();
            co.addProperty("id", Integer.parseInt(Store.str(c, "collocation_id")));
            co.add("surface", c.get("collocation_surface"));
            co.add("collocation_type", c.get("collocation_type"));
            colls.add(co);
        }
        o.add("collocations", colls);
        r.ok(o);
    }

    private void collocationDetails(Req r) throws IOException {
        String id = r.path.substring("collocation/detail/".length());
        JsonObject c = store.collocation(id);
        if (c == null) {
            r.fail(4000, "No such collocation");
            return;
        }
        // Each fetch counts as a view, logged in or not.
        Integer v = store.views.get(id);
        store.views.put(id, v == null ? 1 : v + 1);
        r.ok(store.collocationDetailsJson(c, user(r)));
    }

    /** The collocations, less those the user disliked (praise state 1). */
    private void recommend(Req r) throws IOException {
        User u = user(r);
        List<JsonElement> list = new ArrayList<>();
        for (JsonElement e : store.arr("collocations")) {
            JsonObject c = e.getAsJsonObject();
            Integer state = u == null ? null : u.praise.get(Store.str(c, "collocation_id"));
            // Skips only collocations disliked (state 1); liked or unmarked ones stay, and without
            // a session all are listed.
            if (state == null || state != 1) list.add(store.collocationJson(c, u));
        }
        r.ok(Store.page(list, r.i("page", 1), store.num("page_size")));
    }

    // ---- weather, cities, articles ----

    private JsonObject city(User u) {
        // The user's city when set, else the seed's default_city.
        String name = u != null && !u.city.isEmpty() ? u.city : store.seed.get("default_city").getAsString();
        JsonArray cities = store.arr("cities");
        for (JsonElement e : cities) {
            // Matched by prefix: a stored name that begins with a seed city name picks that city,
            // and the first such seed entry wins.
            if (name.startsWith(Store.str(e.getAsJsonObject(), "city"))) return e.getAsJsonObject();
        }
        // No match falls back to the first seed city.
        return cities.get(0).getAsJsonObject();
    }

    /** data/bean/WeatherInfo for the day offset days from today. */
    private JsonObject weatherInfo(JsonObject day, int offset) {
        JsonObject o = new JsonObject();
        int code = day.get("code").getAsInt();
        // pic comes from Store.weatherPic for the day's code; the code itself goes out as text.
        o.addProperty("pic", Store.weatherPic(code));
        o.addProperty("code", String.valueOf(code));
        for (String k : new String[]{"text", "low", "high", "description", "wind_direction", "wind_speed"}) {
            o.addProperty(k, day.get(k).getAsString());
        }
        // ISO date of today plus offset, so each day is dated by its position in the seed list.
        o.addProperty("date", LocalDate.now().plusDays(offset).toString());
        return o;
    }

    /** [data/bean/WeatherDetail]: each day + clothes and feeling by its mean temperature, hours, a collocation for the season. */
    private void weatherDetail(Req r) throws IOException {
        User u = user(r);
        JsonArray days = city(u).getAsJsonArray("days"), out = new JsonArray();
        for (int i = 0; i < days.size(); i++) {
            JsonObject day = days.get(i).getAsJsonObject(), o = weatherInfo(day, i);
            int low = day.get("low").getAsInt(), high = day.get("high").getAsInt();
            // Mean as a double, e.g. low 10 and high 19 give 14.5.
            double mean = (low + high) / 2.0;
            for (JsonElement e : store.arr("clothes")) {
                JsonObject c = e.getAsJsonObject();
                // Takes the first clothes entry whose min is at or below the mean, so the seed
                // list is read from warmest down; with no such entry the day has no clothes or
                // feeling.
                if (mean >= c.get("min").getAsDouble()) {
                    o.add("clothes", c.get("clothes"));
                    o.add("feeling", c.get("feeling"));
                    break;
                }
            }
            JsonArray hours = new JsonArray();
            // Eight hours, 02:00 to 23:00 in steps of three.
            for (int h = 2; h < 24; h += 3) {
                JsonObject hw = new JsonObject();
                hw.addProperty("hour", String.format(Locale.US, "%02d:00", h));
                // A cosine curve with its high at 14:00 and its low at 02:00: for low 10 and high
                // 20, 02:00 gives 10, 08:00 gives 15 and 14:00 gives 20.
                hw.addProperty("temperature", (int) Math.round(low + (high - low) * (1 + Math.cos(2 * Math.PI * (h - 14) / 24)) / 2));
                hw.addProperty("weather_code", String.valueOf(day.get("code").getAsInt()));
                hw.add("wind_direction", day.get("wind_direction"));
                // wind_power is the wind_speed text before its first space.
                hw.addProperty("wind_power", day.get("wind_speed").getAsString().split(" ")[0]);
                hours.add(hw);
            }
            o.add("hour_list", hours);
            // Season label from the mean: 22 or more, 8 or less, else the middle label.
            String season = mean >= 22 ? "夏" : mean <= 8 ? "冬" : "春秋";
            List<JsonObject> fit = new ArrayList<>();
            for (JsonElement e : store.arr("collocations")) {
                if (e.getAsJsonObject().getAsJsonArray("labels").contains(new JsonPrimitive(season))) fit.add(e.getAsJsonObject());
            }
            // With no collocation carrying the label, the first seed collocation stands in.
            if (fit.isEmpty()) fit.add(store.arr("collocations").get(0).getAsJsonObject());
            // Rotates by day of year plus day index: day 100, index 1 and three fits pick fit[101
            // % 3] = fit[2], so the choice changes each day.
            o.add("collocation", store.collocationDetailsJson(fit.get((LocalDate.now().getDayOfYear() + i) % fit.size()), u));
            out.add(o);
        }
        r.ok(out);
    }

    private void setCity(Req r) throws IOException {
        User u = need(r);
        if (u == null) return;
        // A missing city_id is -1, which matches no seed id and gives 4000.
        int id = r.i("city_id", -1);
        for (JsonElement e : store.arr("cities")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                // Stores the seed's city name, which city() then matches by prefix.
                u.city = Store.str(e.getAsJsonObject(), "city");
                r.ok(null);
                return;
            }
        }
        r.fail(4000, "No such city");
    }

    /** The seed city nearest to (lat, lng), by great-circle distance. */
    private void locate(Req r) throws IOException {
        double lat, lng;
        try {
            // A missing or non-numeric lat or lng gives 4000.
            lat = Double.parseDouble(r.p("lat", ""));
            lng = Double.parseDouble(r.p("lng", ""));
        } catch (NumberFormatException e) {
            r.fail(4000, "Invalid location");
            return;
        }
        String best = null;
        double bestD = Double.MAX_VALUE;
        for (JsonElement e : store.arr("cities")) {
            JsonObject c = e.getAsJsonObject();
            double la = Math.toRadians(c.get("lat").getAsDouble()), lo = Math.toRadians(c.get("lng").getAsDouble());
            // The haversine term a grows with distance between 0 and 180 degrees, so comparing a
            // ranks the cities as the full distance would, without the arcsine or the earth
            // radius.
            double a = Math.pow(Math.sin((la - Math.toRadians(lat)) / 2), 2) + Math.cos(la) * Math.cos(Math.toRadians(lat))
                    * Math.pow(Math.sin((lo - Math.toRadians(lng)) / 2), 2);
            if (a < bestD) {
                bestD = a;
                best = Store.str(c, "city");
            }
        }
        r.ok(new JsonPrimitive(best));
    }

    private JsonObject articleJson(JsonObject a) {
        // Works on a copy, so removing body leaves the seed intact.
        JsonObject o = a.deepCopy();
        o.remove("body");
        String url = baseUrl + "articles/" + a.get("id").getAsInt();
        o.addProperty("article_url", url);
        // Both urls point at this server's article page.
        o.addProperty("original_url", url);
        Integer v = store.articleViews.get(a.get("id").getAsString());
        // view is the seed count plus the page loads articlePage has counted.
        o.addProperty("view", a.get("view").getAsInt() + (v == null ? 0 : v));
        return o;
    }

    private List<JsonObject> articleList(String label) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : store.arr("articles")) {
            JsonObject a = e.getAsJsonObject();
            // No label lists all; otherwise an article matches when any of its labels has exactly
            // that text.
            boolean match = label == null || label.isEmpty();
            for (JsonElement l : a.getAsJsonArray("labels")) if (label != null && label.equals(Store.str(l.getAsJsonObject(), "text"))) match = true;
            if (match) out.add(a);
        }
        return out;
    }

    private void articles(Req r) throws IOException {
        List<JsonElement> list = new ArrayList<>();
        for (JsonObject a : articleList(r.p("label"))) list.add(articleJson(a));
        r.ok(Store.page(list, r.i("page", 1), store.num("page_size")));
    }

    // ---- collects, praise ----

    private void collectCollocation(Req r, boolean collect) throws IOException {
        User u = need(r);
        if (u == null) return;
        String id = r.p("collocation_id", "");
        // Refused when the collocation is unknown or already in the wanted state, i.e. collecting
        // a collected one or uncollecting one not collected.
        if (store.collocation(id) == null || u.colls.contains(id) == collect) {
            r.fail(4000, collect ? "Not collectable" : "Not collected");
            return;
        }
        // The newest collect goes first.
        if (collect) u.colls.add(0, id);
        else u.colls.remove(id);
        Integer n = store.collectCounts.get(id);
        // collectCounts keeps the net collects per collocation, starting from 0.
        store.collectCounts.put(id, (n == null ? 0 : n) + (collect ? 1 : -1));
        r.ok(changed(0));
    }

    private void collectItem(Req r, boolean collect) throws IOException {
        User u = user(r);
        // Without a session this answers 4001 rather than need's 5001.
        if (u == null) {
            r.fail(4001, "Login required");
            return;
        }
        String tbid = r.p("item_tbid", "");
        if (store.item(tbid) == null || u.items.contains(tbid) == collect) {
            r.fail(4000, collect ? "Not collectable" : "Not collected");
            return;
        }
        if (collect) u.items.add(0, tbid);
        else u.items.remove(tbid);
        // Collecting earns nothing, so changed is 0.
        r.ok(changed(0));
    }

    /**
     * The {changed} data several actions answer with, a float like the credit values.
     */
    private static JsonObject changed(float changed) {
        JsonObject o = new JsonObject();
        o.addProperty("changed", changed);
        return o;
    }

    private void collects(Req r) throws IOException {
        User u = need(r);
        if (u == null) return;
        List<JsonElement> list = new ArrayList<>();
        // type=item lists items; any other type, or none, lists collocations, each in collect
        // order, newest first.
        if ("item".equals(r.p("type"))) {
            for (String tbid : u.items) list.add(store.itemJson(store.item(tbid)));
        } else {
            for (String id : u.colls) list.add(store.collocationJson(store.collocation(id), u));
        }
        r.ok(Store.page(list, r.i("page", 1), store.num("page_size")));
    }

    private void deleteCollects(Req r) throws IOException {
        User u = need(r);
        if (u == null) return;
        // All values of the repeated ids[] parameter.
        List<String> ids = r.all("ids[]");
        if (ids.isEmpty()) {
            r.fail(4000, "No ids");
            return;
        }
        boolean items = "item".equals(r.p("type"));
        for (String id : ids) {
            if (items) {
                u.items.remove(id);
            } else if (u.colls.remove(id)) {
                // collectCounts goes down only when the id was really removed, so unknown or
                // repeated ids change nothing.
                Integer n = store.collectCounts.get(id);
                store.collectCounts.put(id, (n == null ? 0 : n) - 1);
            }
        }
        // Answers 200 even when none of the ids was collected.
        r.ok(null);
    }

    /** state 0 = like, 1 = dislike (the collocation leaves the user's recommendations). */
    private void praise(Req r) throws IOException {
        User u = need(r);
        if (u == null) return;
        // collocation_id, else collocationId.
        String id = r.p("collocation_id", r.p("collocationId", ""));
        int state = r.i("state", -1);
        if (store.collocation(id) == null || (state != 0 && state != 1)) {
            r.fail(4000, "Invalid praise");
            return;
        }
        // Replaces any earlier state, so a like can turn into a dislike and back.
        u.praise.put(id, state);
        r.ok(changed(0));
    }

    private void noPraised(Req r) throws IOException {
        User u = need(r);
        if (u == null) return;
        List<JsonElement> list = new ArrayList<>();
        for (JsonElement e : store.arr("collocations")) {
            JsonObject c = e.getAsJsonObject();
            // Only collocations with no state at all, neither liked nor disliked.
            if (!u.praise.containsKey(Store.str(c, "collocation_id"))) list.add(store.collocationJson(c, u));
        }
        r.ok(Store.page(list, r.i("page", 1), store.num("page_size")));
    }

    // ---- messages ----

    private void messages(Req r) throws IOException {
        User u = need(r);
        if (u == null) return;
        JsonArray data = new JsonArray();
        for (Msg m : u.messages) {
            JsonObject o = new JsonObject();
            o.addProperty("id", m.id);
            o.addProperty("type", m.type);
            o.addProperty("title", m.title);
            o.addProperty("url", m.url);
            o.addProperty("content", m.content);
            o.addProperty("created_at", m.createdAt);
            o.addProperty("read", m.read);
            data.add(o);
        }
        // Built by hand rather than through r.ok because unread sits beside data at the top level.
        JsonObject o = new JsonObject();
        o.addProperty("code", 200);
        o.addProperty("message", "Success");
        o.add("data", data);
        o.addProperty("unread", store.unread(u));
        r.json(o);
    }

    private void readMessage(Req r) throws IOException {
        User u = need(r);
        if (u == null) return;
        String id = r.path.substring("user/messages/".length());
        for (Msg m : u.messages) {
            // Ids are compared as text; marking an already read message again still answers 200.
            if (String.valueOf(m.id).equals(id)) {
                m.read = 1;
                r.ok(null);
                return;
            }
        }
        r.fail(4000, "No such message");
    }

    // ---- credits, focus, fans ----

    private JsonObject creditInfo(User u, float changed) {
        float credit = Store.creditTotal(u);
        JsonObject o = new JsonObject();
        o.addProperty("credit", credit);
        // level is store.level of the current total.
        o.addProperty("level", store.level(credit));
        o.addProperty("changed", changed);
        return o;
    }

    /** type=share (url, desc): the first share of a day earns; type=focus (targetId): 4001 when already followed. */
    private void creditEvent(Req r) throws IOException {
        User u = need(r);
        if (u == null) return;
        String type = r.p("type", "");
        if (type.equals("share")) {
            String today = Store.today();
            float changed = 0;
            // Only the first share on a calendar day earns; later shares that day answer changed
            // 0.
            if (!today.equals(u.lastShareDay)) {
                u.lastShareDay = today;
                changed = store.addCredit(u, "share", "分享到" + r.p("desc", ""));
                // Taken as the record just added, as the list runs newest first (credits reads the
                // oldest from its end); no url is kept when nothing was earned.
                if (changed > 0) u.credits.get(0).url = r.p("url", "");
            }
            r.ok(creditInfo(u, changed));
        } else if (type.equals("focus")) {
            long target;
            try {
                // An unparsable targetId is -1.
                target = Long.parseLong(r.p("targetId", "").trim());
            } catch (NumberFormatException e) {
                target = -1;
            }
            User other = store.users.get(target);
            // Refuses following oneself and ids that are neither a seed stylist nor an app user.
            if (target == u.uid || (store.stylist(target) == null && other == null)) {
                r.fail(4000, "No such user");
                return;
            }
            // focus is a set; a second follow of the same target answers 4001.
            if (!u.focus.add(target)) {
                r.fail(4001, "Already followed");
                return;
            }
            // Only app users get a new-follower message; seed stylists do not.
            if (other != null) store.addMessage(other, "text", "新粉丝", u.uname + " 关注了你", null);
            // earnedOnce keeps focus:<id>, so following the same target again after an unfollow
            // earns no more credit.
            r.ok(creditInfo(u, u.earnedOnce.add("focus:" + target) ? store.addCredit(u, "focus", null) : 0));
        } else {
            r.fail(4000, "Unknown event");
        }
    }

    private static LocalDate date(String v) {
        if (v == null || v.trim().isEmpty()) return null;
        v = v.trim();
        try {
            // Ten or more digits are read as epoch milliseconds in the system zone.
            if (v.matches("\\d{10,}")) {
                return java.time.Instant.ofEpochMilli(Long.parseLong(v)).atZone(java.time.ZoneId.systemDefault()).toLocalDate();
            }
            // Otherwise year, month and day split by '-', '/' or a space; any failure, such as too
            // few parts, gives null and so no bound.
            String[] p = v.split("[-/ ]");
            return LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** data/bean/CreditListData: totals + one page of the records filtered by type, state and date range. */
    private void credits(Req r) throws IOException {
        User u = need(r);
        if (u == null) return;
        String type = r.p("type", "");
        // A numeric type is an index into CREDIT_TYPES: 5 gives share; 0 and out-of-range numbers
        // give "" (all types).
        if (type.matches("\\d+")) type = Integer.parseInt(type) < CREDIT_TYPES.length ? CREDIT_TYPES[Integer.parseInt(type)] : "";
        // state 2, the default, means any state.
        int state = r.i("state", 2);
        LocalDate start = date(r.p("start")), end = date(r.p("end"));
        float settled = 0, settling = 0;
        Set<String> types = new LinkedHashSet<>();
        Set<Integer> states = new TreeSet<>();
        List<JsonElement> list = new ArrayList<>();
        for (Credit c : u.credits) {
            // Totals, types and states come from all records before filtering, so the filters do
            // not narrow them.
            if (c.state == 1) settled += c.credit;
            if (c.state == 0) settling += c.credit;
            types.add(c.type);
            states.add(c.state);
            // Record dates are ISO text; they are parsed before the filters, so every record needs
            // a valid date.
            LocalDate d = LocalDate.parse(c.date);
            if (!type.isEmpty() && !type.equals(c.type)) continue;
            if (state != 2 && state != c.state) continue;
            // Both bounds are inclusive.
            if ((start != null && d.isBefore(start)) || (end != null && d.isAfter(end))) continue;
            JsonObject o = new JsonObject();
            o.addProperty("id", c.id);
            o.addProperty("type", c.type);
            o.addProperty("state", c.state);
            o.addProperty("credit", c.credit);
            o.addProperty("description", c.description);
            if (c.url != null) o.addProperty("url", c.url);
            o.addProperty("img", "");
            // Dates go out with dots instead of dashes.
            o.addProperty("date", c.date.replace('-', '.'));
            list.add(o);
        }
        // A fixed 20 per page, not the seed's page_size.
        JsonObject data = Store.page(list, r.i("page", 1), 20);
        float credit = Store.creditTotal(u);
        data.addProperty("credit", credit);
        data.addProperty("settled", settled);
        data.addProperty("settling", settling);
        data.addProperty("level", store.level(credit));
        // The default start is the oldest record's date (the list's last), or today with no
        // records.
        String first = u.credits.isEmpty() ? Store.today() : u.credits.get(u.credits.size() - 1).date;
        data.addProperty("start", start != null ? start.toString() : first);
        data.addProperty("end", end != null ? end.toString() : Store.today());
        data.addProperty("help_url", baseUrl + "help/credits");
        data.addProperty("is_stylist", 0);
        JsonArray t = new JsonArray(), s = new JsonArray();
        for (String x : types) t.add(x);
        for (Integer x : states) s.add(x);
        data.add("types", t);
        data.add("states", s);
        r.ok(data);
    }

    private void fans(Req r) throws IOException {
        User u = need(r);
        if (u == null) return;
        List<JsonElement> list = new ArrayList<>();
        for (User o : store.users.values()) {
            // Fans are the users whose focus contains this uid, found by scanning all users.
            if (!o.focus.contains(u.uid)) continue;
            JsonObject f = new JsonObject();
            f.addProperty("uid", o.uid);
            f.addProperty("name", o.uname);
            // no avatar = null: FansAdapter hands it to Picasso, which refuses an empty path
            f.addProperty("avatar", o.avatar.isEmpty() ? null : o.avatar);
            list.add(f);
        }
        r.ok(Store.page(list, r.i("page", 1), store.num("page_size")));
    }

    private void focus(Req r) throws IOException {
        User u = need(r);
        if (u == null) return;
        // Listed in reverse of the focus set's order; seed stylists give name, avatar and level
        // from the seed, app users their own, and ids that are neither are skipped.
        List<Long> ids = new ArrayList<>(u.focus);
        java.util.Collections.reverse(ids);
        List<JsonElement> list = new ArrayList<>();
        for (Long id : ids) {
            JsonObject s = store.stylist(id), o = new JsonObject();
            User other = store.users.get(id);
            o.addProperty("id", id);
            if (s != null) {
                o.add("name", s.get("name"));
                o.add("avatar", s.get("avatar"));
                o.add("level", s.get("level"));
            } else if (other != null) {
                o.addProperty("name", other.uname);
                o.addProperty("avatar", other.avatar);
                o.addProperty("level", store.level(Store.creditTotal(other)));
            } else {
                continue;
            }
            JsonArray colls = new JsonArray();
            for (JsonElement e : store.arr("collocations")) {
                JsonObject c = e.getAsJsonObject();
                // Each followed id's own collocations, matched on recommend_uid as text.
                if (!String.valueOf(id).equals(Store.str(c, "recommend_uid"))) continue;
                JsonObject co = new JsonObject();
                co.addProperty("id", Integer.parseInt(Store.str(c, "collocation_id")));
                co.add("surface", c.get("collocation_surface"));
                co.add("collocation_type", c.get("collocation_type"));
                colls.add(co);
            }
            o.add("collocations", colls);
            list.add(o);
        }
        r.ok(Store.page(list, r.i("page", 1), store.num("page_size")));
    }

    // ---- web ----

    private void versionXml(Req r) throws IOException {
        JsonObject v = store.seed.getAsJsonObject("version");
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<update>\n");
        for (String k : new String[]{"versionName", "versionCode", "versionInfo", "versionYes", "versionNo", "versionTitle"}) {
            // Each seed version field becomes an escaped element under update, in this order.
            b.append("  <").append(k).append('>').append(Req.esc(v.get(k).getAsString())).append("</").append(k).append(">\n");
        }
        r.send(200, "text/xml; charset=utf-8", b.append("</update>\n").toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Some bytes to download (a zip, not an installable package). */
    private void apk(Req r) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(out);
        zip.putNextEntry(new ZipEntry("version.txt"));
        zip.write(Store.str(store.seed.getAsJsonObject("version"), "versionName").getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
        zip.close();
        // The package MIME type on a plain zip holding version.txt with the version name.
        r.send(200, "application/vnd.android.package-archive", out.toByteArray());
    }

    private void articlesPage(Req r) throws IOException {
        StringBuilder b = new StringBuilder("<ul>");
        for (JsonObject a : articleList(r.p("label"))) {
            b.append("<li><a href=\"").append(baseUrl).append("articles/").append(a.get("id").getAsInt()).append("\">")
                    .append(Req.esc(Store.str(a, "title"))).append("</a></li>");
        }
        r.html("文章", b.append("</ul>").toString());
    }

    private void articlePage(Req r) throws IOException {
        String id = r.path.substring("articles/".length());
        for (JsonElement e : store.arr("articles")) {
            JsonObject a = e.getAsJsonObject();
            if (!a.get("id").getAsString().equals(id)) continue;
            Integer v = store.articleViews.get(id);
            // Counts a view per page load; articleJson adds these to the seed count.
            store.articleViews.put(id, v == null ? 1 : v + 1);
            // Author and time are escaped here; the body goes in as the seed's HTML.
            r.html(Store.str(a, "title"), "<p>" + Req.esc(Store.str(a, "author")) + " · " + Req.esc(Store.str(a, "time"))
                    + "</p>" + Store.str(a, "body"));
            return;
        }
        r.send(404, "text/plain; charset=utf-8", "Not Found".getBytes(StandardCharsets.UTF_8));
    }

    private void collocationPage(Req r) throws IOException {
        JsonObject c = store.collocation(r.path.substring("detail/".length()));
        if (c == null) {
            r.send(404, "text/plain; charset=utf-8", "Not Found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        // The surface image is loaded from W by its seed path; items missing from the catalogue
        // are left out of the list.
        StringBuilder b = new StringBuilder("<p><img src=\"").append(baseUrl).append(Store.str(c, "collocation_surface"))
                .append("\" width=\"100%\"></p><p>").append(Req.esc(Store.str(c, "tips"))).append("</p><ul>");
        for (JsonElement tb : c.getAsJsonArray("items")) {
            JsonObject it = store.item(tb.getAsString());
            if (it != null) b.append("<li>").append(Req.esc(Store.str(it, "item_name"))).append(" ¥")
                    .append(Store.str(it, "item_price")).append("</li>");
        }
        r.html(Store.str(c, "collocation_description"), b.append("</ul>").toString());
    }

    /** The shop page opened with a shop token: whose it is and what the credits buy. */
    private void shopPage(Req r) throws IOException {
        // The token comes from user/shop/token; an unknown token or a removed user shows the login
        // notice.
        Long uid = store.shopTokens.get(r.p("token", ""));
        User u = uid == null ? null : store.users.get(uid);
        if (u == null) {
            r.html("有领商城", "<p>请先登录后再进入商城。</p>");
            return;
        }
        StringBuilder b = new StringBuilder("<p>" + Req.esc(u.uname) + "，你有 ")
                .append(String.format(Locale.US, "%.2f", Store.creditTotal(u))).append(" 帅币</p><ul>");
        for (JsonElement e : store.arr("items")) {
            JsonObject it = e.getAsJsonObject();
            // Only items with is_direct 1 are listed.
            if (it.get("is_direct").getAsInt() == 1) b.append("<li>").append(Req.esc(Store.str(it, "item_name"))).append(" ¥")
                    .append(Store.str(it, "item_price")).append("</li>");
        }
        r.html("有领商城", b.append("</ul>").toString());
    }

    /** The invite link a user shares; each visit counts for the inviter's "shared". */
    private void invitePage(Req r) throws IOException {
        String token = r.p("token", "");
        for (User u : store.users.values()) {
            // Each visit with a valid token counts, repeat visits included.
            if (token.equals(u.inviteToken)) {
                u.shared++;
                r.html("有领邀请", "<p>" + Req.esc(u.uname) + " 邀请你加入有领，注册即得帅币。</p><p><a href=\"" + baseUrl
                        + "app\">下载有领</a></p>");
                return;
            }
        }
        // An unknown token still answers 200, with a notice.
        r.html("有领邀请", "<p>邀请链接无效。</p>");
    }

    /** Uploaded images at their returned path (also under any host-named prefix); seed images as placeholders. */
    private boolean image(Req r) throws IOException {
        // The app asks for resized copies as "<path>@720w_80q.jpg" (AppUtils.toPreviewUrl): served as <path>.
        String path = r.path.contains("@") ? r.path.substring(0, r.path.indexOf('@')) : r.path;
        // Uploads are checked first; endsWith("/" + key) also matches a path with segments in
        // front, e.g. "host/uploads/3.jpeg" finds uploads/3.jpeg.
        for (Map.Entry<String, byte[]> e : store.uploads.entrySet()) {
            if (path.equals(e.getKey()) || path.endsWith("/" + e.getKey())) {
                // The content type follows the stored path: .png as PNG, anything else as JPEG.
                r.send(200, e.getKey().endsWith(".png") ? "image/png" : "image/jpeg", e.getValue());
                return true;
            }
        }
        for (String p : store.imagePaths) {
            if (path.equals(p) || path.endsWith("/" + p)) {
                // The colour comes from the path's hash: & 0x7f7f7f then | 0x404040 keeps each
                // channel within 0x40..0x7f, and the same path always gets the same colour.
                r.send(200, "image/png", placeholder(p.hashCode() & 0x7f7f7f | 0x404040));
                return true;
            }
        }
        // false lets serve answer 404.
        return false;
    }

    /** A 16x16 PNG of one colour. */
    private static byte[] placeholder(int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < 16; y++) {
            // Each scanline starts with filter type 0 (none), then 16 RGB triples: 16 × (1 + 48) =
            // 784 raw bytes.
            raw.write(0);
            for (int x = 0; x < 16; x++) {
                raw.write(rgb >> 16 & 0xff);
                raw.write(rgb >> 8 & 0xff);
                raw.write(rgb & 0xff);
            }
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        // IDAT data must be a zlib stream, which DeflaterOutputStream writes by default.
        DeflaterOutputStream d = new DeflaterOutputStream(z);
        d.write(raw.toByteArray());
        d.close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The eight-byte PNG signature.
        out.write(new byte[]{(byte) 137, 80, 78, 71, 13, 10, 26, 10});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(ihdr);
        h.writeInt(16);
        h.writeInt(16);
        // Bit depth 8, colour type 2 (RGB), then compression, filter and interlace methods all 0.
        h.write(new byte[]{8, 2, 0, 0, 0});
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", z.toByteArray());
        // IEND carries no data and closes the file.
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        // Chunk layout: length of the data only, type, data, then CRC-32 over type and data but
        // not the length.
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }
}
