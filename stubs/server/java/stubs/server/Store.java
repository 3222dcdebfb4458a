// Part of the stand-in for the app's backend: the in-memory store (users, posts, comments, topics,
// messages, files and the configs of the ad, push and tool endpoints), filled from the seed file.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import static stubs.server.FenravoServer.GSON;

public final class Store {
    public static final class User {
        public int accountId, accountType, gender, isVerified, userType, coins, ageMinutes;
        public String deviceId = "", thirdAccountId = "", nickName = "", userImage = "", userImageOriginal = "",
                signature = "", country = "", city = "", province = "", lat = "", lon = "", language = "",
                linkId = "", ut = "", gaid = "", whatsappAccount = "", payAccount = "";
        public long createTime, lastOpen, banUntil;
        public int inviterId, lossReward;
    }

    public static final class Post {
        public int fenravoId, authorId, fenravoType, tabId, status = 1, width = 400, height = 300, mediaSize,
                isAnonymous, upCount, downCount, playCount, shareCount, ageMinutes;
        public String title = "", summary = "", mediaUrl = "", mediaPreviewUrl = "", param = "", language = "",
                country = "", city = "";
        public List<Integer> labels = new ArrayList<>();
        public long createTime;
        /** reviewer -> review action (1 pass, other values reject). */
        public Map<Integer, Integer> reviews = new HashMap<>();
    }

    public static final class Comment {
        public int commentId, fenravoId, accountId, likeCount, isDeleted, ageMinutes;
        public String content = "";
        public long createTime;
    }

    public static final class Reply {
        public int replyId, commentId, accountId, likeCount;
        public String content = "";
        public long createTime;
    }

    public static final class Label {
        public int labelId, labelPosition, weight;
        public String labelName = "", labelImage = "", labelContent = "";
        public long createTime;
    }

    public static final class Message {
        public int id, to, from, messageType, fenravoId, referenceId;
        public String content = "", link = "";
        public long createTime;
    }

    public static final class StoredFile {
        public final String type;
        public final byte[] data;

        StoredFile(String type, byte[] data) {
            this.type = type;
            this.data = data;
        }
    }

    final String base;
    final JsonObject seed;
    final long startTime = System.currentTimeMillis();
    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<Integer, Post> posts = new LinkedHashMap<>();
    final Map<Integer, Comment> comments = new LinkedHashMap<>();
    final Map<Integer, Reply> replies = new LinkedHashMap<>();
    final Map<Integer, Label> labels = new LinkedHashMap<>();
    final List<Message> messages = new ArrayList<>();
    final Map<String, StoredFile> files = new HashMap<>();
    /** follower -> accounts followed. */
    final Map<Integer, Set<Integer>> follows = new HashMap<>();
    /** account -> subscribed topic ids. */
    final Map<Integer, Set<Integer>> subscriptions = new HashMap<>();
    /** account -> collected post ids, oldest first. */
    final Map<Integer, LinkedHashSet<Integer>> collections = new HashMap<>();
    /** account -> post -> vote (0 up, 1 down). */
    final Map<Integer, Map<Integer, Integer>> votes = new HashMap<>();
    final Set<String> commentLikes = new HashSet<>();
    final Set<String> replyLikes = new HashSet<>();
    /** post -> accounts that reported it; a report hides the post from the reporter. */
    final Map<Integer, Set<Integer>> reports = new HashMap<>();
    /** account -> authors and topics it said it does not want (user/attitude). */
    final Map<Integer, Set<Integer>> mutedAuthors = new HashMap<>();
    final Map<Integer, Set<Integer>> mutedLabels = new HashMap<>();
    /** owner -> visits as {visitor, time}. */
    final Map<Integer, List<long[]>> visits = new HashMap<>();
    /** post -> rewards as {account, coins}. */
    final Map<Integer, List<int[]>> rewards = new HashMap<>();
    /** account -> time the follow tab was last read (for detail/tab/notification). */
    final Map<Integer, Long> followTabRead = new HashMap<>();
    /** reviews as {account, time}. */
    final List<long[]> reviewLog = new ArrayList<>();
    /** account -> time user/follow/count was last asked. */
    final Map<Integer, Long> followCountRead = new HashMap<>();
    /** counters of the report-only calls (events, ad stats, opens, push actions, ...). */
    final Map<String, Integer> counters = new LinkedHashMap<>();
    private int nextUser = 1000, nextPost = 1, nextComment = 1, nextReply = 1, nextMessage = 1, nextFile = 1;

    private Store(String base, JsonObject seed) {
        this.base = base;
        this.seed = seed;
    }

    static Store load(File file, String base) throws IOException {
        JsonObject seed = file.isFile()
                ? new JsonParser().parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject()
                : new JsonObject();
        Store s = new Store(base, seed);
        long now = s.startTime;
        for (User u : s.list("users", User[].class)) {
            u.createTime = now - u.ageMinutes * 60000L;
            if (u.ut.isEmpty()) u.ut = UUID.randomUUID().toString();
            if (u.linkId.isEmpty()) u.linkId = "u" + u.accountId;
            s.users.put(u.accountId, u);
            s.nextUser = Math.max(s.nextUser, u.accountId + 1);
        }
        for (Label l : s.list("labels", Label[].class)) {
            l.createTime = now;
            s.labels.put(l.labelId, l);
        }
        for (Post p : s.list("posts", Post[].class)) {
            p.createTime = now - p.ageMinutes * 60000L;
            s.posts.put(p.fenravoId, p);
            s.nextPost = Math.max(s.nextPost, p.fenravoId + 1);
        }
        for (Comment c : s.list("comments", Comment[].class)) {
            c.commentId = s.nextComment++;
            c.createTime = now - c.ageMinutes * 60000L;
            s.comments.put(c.commentId, c);
        }
        for (int[] f : s.list("follows", int[][].class)) s.follows.computeIfAbsent(f[0], k -> new LinkedHashSet<>()).add(f[1]);
        for (int[] f : s.list("subscriptions", int[][].class)) s.subscriptions.computeIfAbsent(f[0], k -> new LinkedHashSet<>()).add(f[1]);
        File media = new File(file.getParentFile(), "media");
        File[] names = media.listFiles();
        if (names != null) {
            for (File f : names) {
                String n = f.getName();
                s.files.put(n, new StoredFile(n.endsWith(".gif") ? "image/gif" : n.endsWith(".png") ? "image/png" : "application/octet-stream",
                        Files.readAllBytes(f.toPath())));
            }
        }
        return s;
    }

    private <T> List<T> list(String key, Class<T[]> type) {
        List<T> out = new ArrayList<>();
        if (seed.has(key)) java.util.Collections.addAll(out, GSON.fromJson(seed.get(key), type));
        return out;
    }

    /** A seed section with every "/files/..." string made absolute. */
    JsonElement section(String key) {
        return absolute(seed.has(key) ? seed.get(key).deepCopy() : new JsonArray());
    }

    int setting(String key, int def) {
        JsonObject s = seed.has("settings") ? seed.getAsJsonObject("settings") : new JsonObject();
        return s.has(key) ? s.get(key).getAsInt() : def;
    }

    JsonElement absolute(JsonElement e) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) en.setValue(absolute(en.getValue()));
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) a.set(i, absolute(a.get(i)));
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            String v = e.getAsString();
            if (v.startsWith("/files/")) return new JsonPrimitive(url(v));
        }
        return e;
    }

    String url(String path) {
        return path == null || !path.startsWith("/") ? (path == null ? "" : path) : base + path;
    }

    void count(String what) {
        counters.merge(what, 1, Integer::sum);
    }

    // ---- accounts ----

    User user(int id) {
        return users.get(id);
    }

    /** The account behind an id the app sends; unknown ids answer -2. */
    User requireUser(int id) {
        User u = users.get(id);
        if (u == null) throw new FenravoServer.Fail(-2, "unknown account " + id);
        return u;
    }

    /** The account of a ut header; a missing or wrong token answers -2. */
    User byToken(String ut) {
        if (ut != null && !ut.isEmpty()) {
            for (User u : users.values()) if (ut.equals(u.ut)) return u;
        }
        throw new FenravoServer.Fail(-2, "ut expired");
    }

    /** Posting, commenting and replying answer -201 "days&until" while an account is banned. */
    void checkNotBanned(User u) {
        long now = System.currentTimeMillis();
        if (u.banUntil > now) {
            long days = (u.banUntil - now + 86399999L) / 86400000L;
            throw new FenravoServer.Fail(-201, days + "&" + u.banUntil);
        }
    }

    User newUser() {
        User u = new User();
        u.accountId = nextUser++;
        u.createTime = System.currentTimeMillis();
        u.ut = UUID.randomUUID().toString();
        u.linkId = "u" + u.accountId;
        users.put(u.accountId, u);
        return u;
    }

    boolean isFollowing(int follower, int following) {
        return follows.getOrDefault(follower, java.util.Collections.emptySet()).contains(following);
    }

    List<Integer> followersOf(int account) {
        List<Integer> out = new ArrayList<>();
        for (Map.Entry<Integer, Set<Integer>> e : follows.entrySet()) if (e.getValue().contains(account)) out.add(e.getKey());
        return out;
    }

    void addCoins(User u, int coins) {
        if (u != null) u.coins += coins;
    }

    // ---- posts ----

    Post post(int id) {
        Post p = posts.get(id);
        if (p == null) throw new FenravoServer.Fail(-1, "no post " + id);
        return p;
    }

    /** Published, not deleted, not reported or muted by the viewer; authors always see their own. */
    boolean visible(Post p, int viewer) {
        if (p.authorId == viewer && viewer > 0) return p.status >= 0;
        if (p.status != 1) return false;
        if (reports.getOrDefault(p.fenravoId, java.util.Collections.emptySet()).contains(viewer)) return false;
        if (mutedAuthors.getOrDefault(viewer, java.util.Collections.emptySet()).contains(p.authorId)) return false;
        Set<Integer> muted = mutedLabels.getOrDefault(viewer, java.util.Collections.emptySet());
        for (int l : p.labels) if (muted.contains(l)) return false;
        return true;
    }

    /** Visible posts matching a filter, newest first. */
    List<Post> feed(int viewer, Predicate<Post> filter) {
        return posts.values().stream().filter(p -> visible(p, viewer) && filter.test(p))
                .sorted(Comparator.comparingLong((Post p) -> p.createTime).thenComparingInt(p -> p.fenravoId).reversed())
                .collect(Collectors.toList());
    }

    static <T> List<T> page(List<T> all, int pageNo, int size) {
        if (size <= 0) size = 20;
        int from = Math.max(0, pageNo - 1) * size;
        return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    static <T> List<T> first(List<T> all, int size) {
        return page(all, 1, size);
    }

    /** Tab rules from the seed: "follow" (authors the viewer follows) and "types" (post types); none means all. */
    Predicate<Post> tabFilter(int tabId, int viewer) {
        JsonObject tab = null;
        for (JsonElement t : seed.has("tabs") ? seed.getAsJsonArray("tabs") : new JsonArray()) {
            if (t.getAsJsonObject().get("tabId").getAsInt() == tabId) tab = t.getAsJsonObject();
        }
        if (tab == null) return p -> p.tabId == tabId;
        if (tab.has("follow") && tab.get("follow").getAsBoolean()) return p -> isFollowing(viewer, p.authorId);
        if (tab.has("types")) {
            Set<Integer> types = new HashSet<>();
            for (JsonElement t : tab.getAsJsonArray("types")) types.add(t.getAsInt());
            return p -> types.contains(p.fenravoType);
        }
        return p -> true;
    }

    /** Cursor paging: "down" gives the items newer than the cursor, anything else the older ones. */
    static List<Post> cursor(List<Post> newestFirst, int current, int count, String action) {
        if (current <= 0) return first(newestFirst, count);
        List<Post> out = new ArrayList<>();
        if ("down".equals(action)) {
            for (Post p : newestFirst) if (p.fenravoId > current) out.add(p);
            return first(out, count);
        }
        for (Post p : newestFirst) if (p.fenravoId < current) out.add(p);
        return first(out, count);
    }

    List<Comment> commentsOf(int postId) {
        return comments.values().stream().filter(c -> c.fenravoId == postId && c.isDeleted == 0).collect(Collectors.toList());
    }

    /** An account's published posts, as its account answer and its posts' injoys give them. */
    long postCount(int accountId) {
        return posts.values().stream().filter(p -> p.authorId == accountId && p.status == 1).count();
    }

    // ---- messages and files ----

    void message(int to, int from, int type, int postId, int refId, String content) {
        if (to <= 0 || to == from || !users.containsKey(to)) return;
        Message m = new Message();
        m.id = nextMessage++;
        m.to = to;
        m.from = from;
        m.messageType = type;
        m.fenravoId = postId;
        m.referenceId = refId;
        m.content = content == null ? "" : content;
        m.createTime = System.currentTimeMillis();
        messages.add(m);
    }

    String saveFile(String name, String type, byte[] data) {
        String ext = name != null && name.contains(".") ? name.substring(name.lastIndexOf('.')) : "";
        String stored = "up" + (nextFile++) + ext.toLowerCase();
        files.put(stored, new StoredFile(type == null ? "application/octet-stream" : type, data));
        return "/files/" + stored;
    }

    int newCommentId() {
        return nextComment++;
    }

    int newReplyId() {
        return nextReply++;
    }

    int newPostId() {
        return nextPost++;
    }

    // ---- the shapes the app's beans read ----

    JsonObject joke(Post p, int viewer) {
        User a = users.get(p.authorId);
        JsonObject o = new JsonObject();
        o.addProperty("fenravoId", p.fenravoId);
        o.addProperty("fenravoType", String.valueOf(p.fenravoType));
        o.addProperty("authorId", String.valueOf(p.authorId));
        o.addProperty("authorName", a == null ? "" : a.nickName);
        o.addProperty("authorIcon", a == null ? "" : url(a.userImage));
        o.addProperty("authorIconNew", a == null ? "" : url(a.userImage));
        o.addProperty("title", p.title);
        o.addProperty("summary", p.summary);
        o.addProperty("mediaUrl", url(p.mediaUrl));
        o.addProperty("mediaUrlNew", url(p.mediaUrl));
        o.addProperty("mediaPreviewUrl", url(p.mediaPreviewUrl.isEmpty() ? p.mediaUrl : p.mediaPreviewUrl));
        o.addProperty("mediaPreviewUrlNew", url(p.mediaPreviewUrl.isEmpty() ? p.mediaUrl : p.mediaPreviewUrl));
        o.addProperty("param", p.param);
        o.addProperty("commentCount", String.valueOf(commentsOf(p.fenravoId).size()));
        o.addProperty("upCount", String.valueOf(p.upCount));
        o.addProperty("downCount", String.valueOf(p.downCount));
        o.addProperty("userAction", String.valueOf(votes.getOrDefault(viewer, new HashMap<>()).getOrDefault(p.fenravoId, -1)));
        o.addProperty("shareUrl", "https://www.app-site.example/share.html?fenravo_id=" + p.fenravoId);
        o.addProperty("width", String.valueOf(p.width));
        o.addProperty("height", String.valueOf(p.height));
        o.addProperty("tabId", String.valueOf(p.tabId));
        o.addProperty("createTime", p.createTime);
        o.addProperty("publishTime", p.createTime);
        o.addProperty("status", p.status);
        o.addProperty("userCountryName", p.country);
        o.addProperty("userCityName", p.city);
        o.addProperty("shareCount", p.shareCount);
        o.addProperty("reasonDetail", 0);
        o.addProperty("playCount", p.playCount);
        o.addProperty("isAnonymous", p.isAnonymous);
        o.addProperty("isVerified", a == null ? 0 : a.isVerified);
        o.addProperty("injoys", postCount(p.authorId));
        JsonArray ls = new JsonArray();
        for (int id : p.labels) {
            Label l = labels.get(id);
            if (l == null) continue;
            JsonObject lo = new JsonObject();
            lo.addProperty("labelId", l.labelId);
            lo.addProperty("labelName", l.labelName);
            lo.addProperty("weight", l.weight);
            ls.add(lo);
        }
        o.add("labels", ls);
        Comment god = commentsOf(p.fenravoId).stream().filter(c -> c.likeCount >= setting("godCommentLikes", 2))
                .max(Comparator.comparingInt(c -> c.likeCount)).orElse(null);
        if (god != null) {
            User cu = users.get(god.accountId);
            JsonObject g = new JsonObject();
            g.addProperty("commentId", god.commentId);
            g.addProperty("accountId", god.accountId);
            g.addProperty("nickName", cu == null ? "" : cu.nickName);
            g.addProperty("userImage", cu == null ? "" : url(cu.userImage));
            g.addProperty("userImageNew", cu == null ? "" : url(cu.userImage));
            g.addProperty("content", god.content);
            o.add("godComment", g);
        }
        return o;
    }

    JsonArray jokes(Collection<Post> list, int viewer) {
        JsonArray a = new JsonArray();
        for (Post p : list) a.add(joke(p, viewer));
        return a;
    }

    JsonObject comment(Comment c) {
        User u = users.get(c.accountId);
        Post p = posts.get(c.fenravoId);
        JsonObject o = new JsonObject();
        o.addProperty("accountId", c.accountId);
        o.addProperty("commentId", c.commentId);
        o.addProperty("content", c.content);
        o.addProperty("createTime", c.createTime);
        o.addProperty("isDeleted", c.isDeleted);
        o.addProperty("isGod", c.likeCount >= setting("godCommentLikes", 2) ? 1 : 0);
        o.addProperty("isVerified", u == null ? 0 : u.isVerified);
        o.addProperty("likeCount", c.likeCount);
        o.addProperty("fenravoId", c.fenravoId);
        o.addProperty("userImage", u == null ? "" : url(u.userImage));
        o.addProperty("userImageNew", u == null ? "" : url(u.userImage));
        o.addProperty("nickName", u == null ? "" : u.nickName);
        o.addProperty("replyCount", replies.values().stream().filter(r -> r.commentId == c.commentId).count());
        o.addProperty("summary", p == null ? "" : p.summary.isEmpty() ? p.title : p.summary);
        return o;
    }

    /** UserInfo / BaseUser fields; token, device and position only go to the account's owner. */
    JsonObject userInfo(User u, boolean withToken) {
        JsonObject o = new JsonObject();
        o.addProperty("accountId", u.accountId);
        o.addProperty("accountType", u.accountType);
        o.addProperty("thirdAccountId", u.thirdAccountId);
        o.addProperty("nickName", u.nickName);
        o.addProperty("userImage", url(u.userImage));
        o.addProperty("userImageNew", url(u.userImage));
        o.addProperty("userImageOriginal", url(u.userImageOriginal.isEmpty() ? u.userImage : u.userImageOriginal));
        o.addProperty("gender", u.gender);
        o.addProperty("country", u.country);
        o.addProperty("city", u.city);
        o.addProperty("province", u.province);
        o.addProperty("language", u.language);
        o.addProperty("linkId", u.linkId);
        o.addProperty("signature", u.signature);
        o.addProperty("isVerified", u.isVerified);
        o.addProperty("firstPoint", 0);
        o.addProperty("inviteUrl", base + "/i/" + u.linkId);
        if (withToken) {
            o.addProperty("ut", u.ut);
            o.addProperty("deviceId", u.deviceId);
            o.addProperty("lat", u.lat);
            o.addProperty("lon", u.lon);
        }
        return o;
    }

    /** UserProfile / UserInfo2 / VisitorDetail style: a user as seen by viewer. */
    JsonObject profile(User u, int viewer) {
        JsonObject o = userInfo(u, false);
        o.addProperty("isFollow", isFollowing(viewer, u.accountId) ? 1 : 0);
        o.addProperty("imageFormat", "");
        return o;
    }

    JsonObject recommendUser(User u, int viewer) {
        JsonObject o = profile(u, viewer);
        long count = posts.values().stream().filter(p -> p.authorId == u.accountId && p.status == 1).count();
        o.addProperty("recommendReason", count + " posts");
        o.addProperty("status", isFollowing(viewer, u.accountId) ? 1 : 0);
        o.addProperty("type", 1);
        return o;
    }

    JsonObject label(Label l, int viewer) {
        long day = System.currentTimeMillis() - 86400000L;
        List<Post> in = posts.values().stream().filter(p -> p.status == 1 && p.labels.contains(l.labelId)).collect(Collectors.toList());
        JsonObject o = new JsonObject();
        o.addProperty("labelId", l.labelId);
        o.addProperty("labelName", l.labelName);
        o.addProperty("labelPosition", l.labelPosition);
        o.addProperty("weight", l.weight);
        o.addProperty("labelImage", url(l.labelImage));
        o.addProperty("labelContent", l.labelContent);
        o.addProperty("detailCount", in.size());
        o.addProperty("detailCountNew", in.stream().filter(p -> p.createTime > day).count());
        o.addProperty("subscriptionCount", subscriptions.values().stream().filter(s -> s.contains(l.labelId)).count());
        o.addProperty("createTime", l.createTime);
        o.addProperty("updateTime", in.stream().mapToLong(p -> p.createTime).max().orElse(l.createTime));
        o.addProperty("status", subscriptions.getOrDefault(viewer, java.util.Collections.emptySet()).contains(l.labelId) ? 1 : 0);
        o.addProperty("isDeleted", 0);
        return o;
    }

    JsonArray labelList(Collection<Label> list, int viewer) {
        JsonArray a = new JsonArray();
        for (Label l : list) a.add(label(l, viewer));
        return a;
    }
}
