/*
 * Stand-in backend (part of standin.backend.BackendServer, which stands in for the app's web/API
 * server): the data it serves - the seed catalogue read from seed.json and the accounts, sessions,
 * SMS codes, WeChat tokens, uploads and per-user state built up from the requests - and the JSON the app's beans read.
 */
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

final class Store {
    /** The body flags and figure codes User/saveUserInfo takes (the 11 flags first, then the rest of the 18). */
    static final List<String> BODY = Arrays.asList("shoulder", "thigh", "belly", "shank", "leg_length", "waist",
            "chest_solidity", "butt_size", "neck_length", "neck_size", "humpback", "slanting_shoulder", "leg_size",
            "back", "chest_size", "butt_type", "head", "face_type");
    static final List<String> BASE = Arrays.asList("height", "weight", "age", "complexion");

    static final class Credit {
        int id, state;
        String type, description, date;
        /** The link a share credit was earned for. */
        String url;
        float credit;
    }

    static final class Msg {
        int id, read;
        String type, title, content, url, createdAt;
    }

    static final class User {
        long uid;
        String cellphone = "", password, uname, avatar = "", bodyPic = "", city = "", pushAt = "", deviceToken = "";
        /** Null until the first User/saveUserInfo. */
        Map<String, String> info;
        int style;
        boolean styleRevised;
        final Map<Integer, String> third = new TreeMap<>();
        final List<Credit> credits = new ArrayList<>();
        final Set<String> earnedOnce = new HashSet<>();
        String lastLoginDay = "", lastShareDay = "";
        /** Collected collocation ids and item tbids, newest first. */
        final List<String> colls = new ArrayList<>(), items = new ArrayList<>();
        /** collocation id -> 0 praised, 1 disliked. */
        final Map<String, Integer> praise = new LinkedHashMap<>();
        final Set<Long> focus = new LinkedHashSet<>();
        final List<Msg> messages = new ArrayList<>();
        String inviteToken;
        int shared;
    }

    static final class Session {
        long uid;
        String verifiedCellphone;
    }

    final JsonObject seed;
    final Map<Long, User> users = new LinkedHashMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    /** Codes not yet used, and the last code sent to each number. */
    final Map<String, String> smsCodes = new HashMap<>(), lastSmsCodes = new HashMap<>();
    final Map<String, byte[]> uploads = new LinkedHashMap<>();
    final Map<String, Long> shopTokens = new HashMap<>();
    /** WeChat access tokens (sns/oauth2/access_token) -> the WeChat user they were issued for. */
    final Map<String, String> wechatTokens = new HashMap<>();
    final Map<String, String> shortUrls = new HashMap<>();
    /** Extra collects per collocation, on top of the seed's count. */
    final Map<String, Integer> collectCounts = new HashMap<>();
    final Map<String, Integer> views = new HashMap<>();
    final Map<String, Integer> articleViews = new HashMap<>();
    final Set<String> imagePaths = new HashSet<>();
    long nextUid = 10001;
    int nextCreditId = 1, nextMsgId = 1, nextUpload = 1;

    Store(String seedText, String baseUrl) {
        seed = JsonParser.parseString(seedText.replace("{base}", baseUrl)).getAsJsonObject();
        collectImages(seed);
        for (JsonElement c : arr("cities")) {
            for (JsonElement d : c.getAsJsonObject().getAsJsonArray("days")) {
                imagePaths.add(weatherPic(d.getAsJsonObject().get("code").getAsInt()));
            }
        }
        // A stylist with a cellphone has an account (uid = its id), so it can log in and see its own collocations.
        for (JsonElement e : arr("stylists")) {
            JsonObject s = e.getAsJsonObject();
            if (!s.has("cellphone")) continue;
            User u = new User();
            u.uid = s.get("id").getAsLong();
            u.uname = str(s, "name");
            u.avatar = str(s, "avatar");
            u.cellphone = str(s, "cellphone");
            u.password = str(s, "password");
            u.inviteToken = java.util.UUID.randomUUID().toString().replace("-", "");
            users.put(u.uid, u);
        }
    }

    private void collectImages(JsonElement e) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) collectImages(en.getValue());
        } else if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) collectImages(x);
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            String s = e.getAsString();
            if (!s.startsWith("http") && s.matches("[\\w/.-]+\\.(jpg|jpeg|png)")) imagePaths.add(s);
        }
    }

    static String weatherPic(int code) {
        return "weather/" + code + ".png";
    }

    JsonArray arr(String key) {
        return seed.getAsJsonArray(key);
    }

    int num(String key) {
        return seed.get(key).getAsInt();
    }

    static String today() {
        return LocalDate.now().toString();
    }

    // ---- accounts ----

    User byCellphone(String cellphone) {
        if (cellphone == null || cellphone.isEmpty()) return null;
        for (User u : users.values()) if (cellphone.equals(u.cellphone)) return u;
        return null;
    }

    User byThird(int type, String typeUid) {
        for (User u : users.values()) if (typeUid.equals(u.third.get(type))) return u;
        return null;
    }

    User newUser(String uname) {
        User u = new User();
        u.uid = nextUid++;
        u.uname = uname;
        u.inviteToken = java.util.UUID.randomUUID().toString().replace("-", "");
        for (JsonElement m : arr("messages")) {
            JsonObject t = m.getAsJsonObject();
            addMessage(u, str(t, "type"), str(t, "title"), str(t, "content"), str(t, "url"));
        }
        users.put(u.uid, u);
        return u;
    }

    void addMessage(User u, String type, String title, String content, String url) {
        Msg m = new Msg();
        m.id = nextMsgId++;
        m.type = type;
        m.title = title;
        m.content = content;
        m.url = url == null ? "" : url;
        m.createdAt = java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' ');
        u.messages.add(0, m);
    }

    /** Adds a settled credit record and returns the amount (0 when the rule gives nothing). */
    float addCredit(User u, String type, String description) {
        JsonElement rule = seed.getAsJsonObject("credit_rules").get(type);
        float amount = rule == null ? 0 : rule.getAsFloat();
        if (amount <= 0) return 0;
        Credit c = new Credit();
        c.id = nextCreditId++;
        c.type = type;
        c.state = 1;
        c.credit = amount;
        JsonElement name = seed.getAsJsonObject("credit_names").get(type);
        c.description = description != null ? description : name == null ? type : name.getAsString();
        c.date = today();
        u.credits.add(0, c);
        return amount;
    }

    /** Earns the credit of a type once per user. */
    float addCreditOnce(User u, String type) {
        return u.earnedOnce.add(type) ? addCredit(u, type, null) : 0;
    }

    static float creditTotal(User u) {
        float sum = 0;
        for (Credit c : u.credits) if (c.state >= 0) sum += c.credit;
        return sum;
    }

    int level(float credit) {
        int level = 0;
        for (JsonElement t : arr("levels")) if (credit >= t.getAsFloat()) level++;
        return Math.max(level, 1);
    }

    int unread(User u) {
        int n = 0;
        for (Msg m : u.messages) if (m.read == 0) n++;
        return n;
    }

    int fans(User u) {
        int n = 0;
        for (User o : users.values()) if (o.focus.contains(u.uid)) n++;
        return n;
    }

    int ownCollocations(long uid) {
        int n = 0;
        for (JsonElement c : arr("collocations")) if (str(c.getAsJsonObject(), "recommend_uid").equals(String.valueOf(uid))) n++;
        return n;
    }

    // ---- JSON the beans read ----

    /** data/bean/User: BaseUser fields + info:[UserInfo] + changed; the boxed counters are always present. */
    JsonObject userJson(User u, float changed) {
        float credit = creditTotal(u);
        JsonObject o = new JsonObject();
        o.addProperty("uid", u.uid);
        o.addProperty("cellphone", u.cellphone);
        o.addProperty("uname", u.uname);
        o.addProperty("avatar", u.avatar);
        o.addProperty("body_pic", u.bodyPic);
        o.addProperty("is_complete", isComplete(u) ? 1 : 0);
        o.addProperty("is_stylist", 0);
        o.addProperty("credit", String.format(Locale.US, "%.2f", credit));
        o.addProperty("level", level(credit));
        o.addProperty("fans", fans(u));
        o.addProperty("collocations", ownCollocations(u.uid));
        o.addProperty("collected", u.colls.size() + u.items.size());
        o.addProperty("focused", u.focus.size());
        o.addProperty("unread", unread(u));
        o.addProperty("city", u.city);
        o.addProperty("is_bind_cellphone", u.cellphone.isEmpty() ? 0 : 1);
        o.addProperty("is_bind_wechat", u.third.containsKey(1) ? 1 : 0);
        o.addProperty("is_bind_weibo", u.third.containsKey(2) ? 1 : 0);
        o.addProperty("is_bind_taobao", u.third.containsKey(3) ? 1 : 0);
        o.addProperty("push_at", u.pushAt);
        JsonArray info = new JsonArray();
        if (u.info != null) info.add(userInfoJson(u));
        o.add("info", info);
        o.addProperty("changed", changed);
        return o;
    }

    static boolean isComplete(User u) {
        if (u.info == null) return false;
        for (String k : BASE) if (!u.info.containsKey(k)) return false;
        return true;
    }

    /** data/bean/UserInfo: strings, the unset flags "0". */
    JsonObject userInfoJson(User u) {
        Map<String, String> in = u.info == null ? new HashMap<String, String>() : u.info;
        JsonObject o = new JsonObject();
        o.addProperty("uid", String.valueOf(u.uid));
        o.addProperty("id", u.uid);
        o.addProperty("for_who", "1");
        for (String k : BASE) o.addProperty(k, in.containsKey(k) ? in.get(k) : "0");
        String somatotype = "0";
        if (in.containsKey("height") && in.containsKey("weight")) {
            double h = Double.parseDouble(in.get("height")) / 100, w = Double.parseDouble(in.get("weight"));
            double bmi = h > 0 ? w / (h * h) : 0;
            somatotype = String.valueOf(bmi < 18.5 ? 1 : bmi < 20 ? 2 : bmi < 24 ? 3 : bmi < 28 ? 4 : 5);
        }
        o.addProperty("somatotype", somatotype);
        for (String k : BODY) o.addProperty(k, in.containsKey(k) ? in.get(k) : "0");
        o.addProperty("style", String.valueOf(u.style));
        return o;
    }

    /** data/bean/Profile (User/saveUserInfos answer): the user and the info, all strings. */
    JsonObject profileJson(User u) {
        JsonObject o = userInfoJson(u);
        o.addProperty("id", String.valueOf(u.uid));
        o.addProperty("uname", u.uname);
        o.addProperty("cellphone", u.cellphone);
        o.addProperty("avatar", u.avatar);
        o.remove("style");
        return o;
    }

    JsonObject collocation(String id) {
        for (JsonElement c : arr("collocations")) if (str(c.getAsJsonObject(), "collocation_id").equals(id)) return c.getAsJsonObject();
        return null;
    }

    JsonObject item(String tbid) {
        for (JsonElement c : arr("items")) if (str(c.getAsJsonObject(), "item_tbid").equals(tbid)) return c.getAsJsonObject();
        return null;
    }

    JsonObject stylist(long id) {
        for (JsonElement s : arr("stylists")) if (s.getAsJsonObject().get("id").getAsLong() == id) return s.getAsJsonObject();
        return null;
    }

    int collectedCount(JsonObject c) {
        Integer extra = collectCounts.get(str(c, "collocation_id"));
        return c.get("collected").getAsInt() + (extra == null ? 0 : extra);
    }

    /** data/bean/Collocation. */
    JsonObject collocationJson(JsonObject c, User u) {
        String id = str(c, "collocation_id");
        JsonObject o = new JsonObject();
        for (String k : new String[]{"collocation_id", "collocation_type", "state", "recommend_uid",
                "collocation_description", "collocation_surface", "labels"}) {
            o.add(k, c.get(k).deepCopy());
        }
        Integer v = views.get(id);
        o.addProperty("view", c.get("view").getAsInt() + (v == null ? 0 : v));
        o.addProperty("collected", collectedCount(c));
        o.addProperty("is_collected", u != null && u.colls.contains(id) ? 1 : 0);
        return o;
    }

    /** data/bean/CollocationDetails: the collocation + collocation_pics, recommend, tips, items (with pivot), tags. */
    JsonObject collocationDetailsJson(JsonObject c, User u) {
        String id = str(c, "collocation_id");
        JsonObject o = collocationJson(c, u);
        o.add("collocation_pics", c.get("collocation_pics").deepCopy());
        o.addProperty("tips", str(c, "tips"));
        JsonArray items = new JsonArray();
        for (JsonElement tb : c.getAsJsonArray("items")) {
            JsonObject it = item(tb.getAsString());
            if (it == null) continue;
            JsonObject ij = itemJson(it);
            JsonObject pivot = new JsonObject();
            pivot.addProperty("collocation_id", id);
            pivot.addProperty("item_tbid", tb.getAsString());
            ij.add("pivot", pivot);
            items.add(ij);
        }
        o.add("items", items);
        JsonArray tags = new JsonArray();
        for (JsonElement t : c.getAsJsonArray("tags")) {
            tags.add(t.getAsJsonObject().deepCopy());
        }
        o.add("tags", tags);
        JsonArray rec = new JsonArray();
        JsonArray labels = c.getAsJsonArray("labels");
        for (JsonElement e : arr("collocations")) {
            JsonObject other = e.getAsJsonObject();
            if (str(other, "collocation_id").equals(id) || rec.size() >= 4) continue;
            for (JsonElement l : other.getAsJsonArray("labels")) {
                if (labels.contains(l)) {
                    rec.add(collocationJson(other, u));
                    break;
                }
            }
        }
        o.add("recommend", rec);
        return o;
    }

    private static final String[] ITEM_KEYS = {"id", "item_tbid", "item_name", "item_price", "item_pic", "item_shop",
            "is_direct"};

    /** data/bean/Item. */
    JsonObject itemJson(JsonObject it) {
        JsonObject o = new JsonObject();
        for (String k : ITEM_KEYS) o.add(k, it.get(k).deepCopy());
        return o;
    }

    /** data/bean/SingleCategory list; with a filter, only the categories holding those item categories. */
    JsonArray categoryJson(Set<Integer> onlyLeaves) {
        JsonArray out = new JsonArray();
        for (JsonElement e : arr("categories")) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            if (onlyLeaves != null) {
                JsonArray kept = new JsonArray();
                for (JsonElement ch : c.getAsJsonArray("child")) {
                    if (onlyLeaves.contains(ch.getAsJsonObject().get("id").getAsInt())) kept.add(ch);
                }
                if (kept.size() == 0) continue;
                c.add("child", kept);
            }
            out.add(c);
        }
        return out;
    }

    /** The leaf category ids a category_id stands for (a parent: its children; 0: all). */
    Set<Integer> leaves(int categoryId) {
        Set<Integer> out = new HashSet<>();
        for (JsonElement e : arr("categories")) {
            JsonObject c = e.getAsJsonObject();
            int id = c.get("id").getAsInt();
            for (JsonElement ch : c.getAsJsonArray("child")) {
                int cid = ch.getAsJsonObject().get("id").getAsInt();
                if (categoryId == 0 || categoryId == id || categoryId == cid) out.add(cid);
            }
        }
        return out;
    }

    String categoryName(int leafId) {
        for (JsonElement e : arr("categories")) {
            JsonObject c = e.getAsJsonObject();
            for (JsonElement ch : c.getAsJsonArray("child")) {
                if (ch.getAsJsonObject().get("id").getAsInt() == leafId) {
                    return str(c, "name") + " " + str(ch.getAsJsonObject(), "name");
                }
            }
        }
        return "";
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** {page, totalPage, count, list} over the whole list. */
    static JsonObject page(List<? extends JsonElement> all, int page, int size) {
        int count = all.size();
        int total = (count + size - 1) / size;
        if (page < 1) page = 1;
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(count, page * size); i++) list.add(all.get(i));
        JsonObject o = new JsonObject();
        o.addProperty("page", page);
        o.addProperty("totalPage", total);
        o.addProperty("count", count);
        o.add("list", list);
        return o;
    }
}
