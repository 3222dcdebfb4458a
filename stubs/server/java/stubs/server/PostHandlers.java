// Part of the stand-in for the app's backend: posts (feeds by tab, topic, author, city and search),
// votes, collections, reports, deletes and the review queue.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import stubs.server.FenravoServer.Fail;
import stubs.server.FenravoServer.Req;
import stubs.server.FenravoServer.Router;
import stubs.server.Store.Post;
import stubs.server.Store.User;

final class PostHandlers {
    private final Store s;

    PostHandlers(Store s) {
        this.s = s;
    }

    void routes(Router r) {
        r.get("/Fenravo/tab/list/{accountId}", q -> s.section("tabs"));
        r.get("/Fenravo/detail/list/{tabId}/{accountId}/{currentFenravoId}/{pageCount}/{action}", this::tabList);
        r.get("/Fenravo/detail/fenravoIds/byTab/{tabId}/{accountId}", this::tabIds);
        r.get("/Fenravo/detail/byIds/{accountId}", this::byIds);
        r.get("/Fenravo/detail/{fenravoId}/{accountId}", this::detail);
        r.get("/Fenravo/detail/listbyaccount/{accountId}/{status}/{page}/{pageCount}", this::byAccount);
        r.get("/Fenravo/detail/listbylabelId/{labelId}/{accountId}/{page}/{pageCount}",
                q -> list(q, Store.page(s.feed(q.i("accountId"), inLabel(q.i("labelId"))), q.i("page", 1), q.i("pageCount"))));
        r.get("/Fenravo/detail/show/list/{labelId}/{currentFenravoId}/{accountId}/{pageCount}/{action}",
                q -> list(q, Store.cursor(s.feed(q.i("accountId"), inLabel(q.i("labelId"))), q.i("currentFenravoId"), q.i("pageCount"), q.s("action"))));
        r.get("/Fenravo/detail/label/hot/list", q -> list(q, Store.page(byScore(unseen(q, inLabel(q.i("labelId")))), q.i("pageNo", 1), q.i("pageSize"))));
        r.get("/Fenravo/detail/label/new/list", q -> list(q, Store.page(unseen(q, inLabel(q.i("labelId"))), q.i("pageNo", 1), q.i("pageSize"))));
        r.get("/Fenravo/detail/label/status/list", q -> list(q, Store.first(unseen(q, inLabel(q.i("labelId"))), q.i("pageSize"))));
        r.get("/Fenravo/detail/list/search", this::search);
        r.get("/Fenravo/detail/rec/image/byCurrent", q -> related(q, 2, 3));
        r.get("/Fenravo/detail/rec/video/byCurrent", q -> related(q, 5));
        r.get("/Fenravo/detail/rec/byAuthorCity", this::byCity);
        r.get("/Fenravo/detail/rec/video/hot", q -> list(q, Store.first(byPlays(s.feed(q.i("accountId"), p -> p.fenravoType == 5)), q.i("size", 10))));
        r.get("/Fenravo/detail/daily/top/{accountId}", this::dailyTop);
        r.get("/Fenravo/detail/beauty/list", this::beauty);
        r.get("/Fenravo/detail/tab/notification", this::tabNotification);
        r.post("/Fenravo/detail/create", this::create);
        r.post("/Fenravo/detail/delete", this::delete);
        r.post("/Fenravo/useraction/action", this::action);
        r.post("/useraction/action", this::action);
        r.get("/Fenravo/useraction/like/list", this::likes);
        r.post("/Fenravo/user/collect", this::collect);
        r.post("/Fenravo/user/uncollect", this::uncollect);
        r.get("/Fenravo/user/collect/list", this::collections);
        r.post("/Fenravo/complain/create", this::complain);
        r.get("/Fenravo/review/list", this::reviewList);
        r.post("/Fenravo/review/post", this::review);
        r.post("/Fenravo/review/language", this::reviewLanguage);
        r.get("/Fenravo/review/auditor/status", this::auditorStatus);
    }

    private int viewer(Req q) {
        for (String k : new String[]{"accountId", "account_id", "loginUserId"}) if (q.s(k) != null) return q.i(k);
        return 0;
    }

    private JsonArray list(Req q, List<Post> posts) {
        return s.jokes(posts, viewer(q));
    }

    private Predicate<Post> inLabel(int labelId) {
        return p -> labelId <= 0 || p.labels.contains(labelId);
    }

    /** The label feed without the ids the app already shows (fenravoIds). */
    private List<Post> unseen(Req q, Predicate<Post> filter) {
        Set<Integer> shown = new HashSet<>(q.ints("fenravoIds"));
        return s.feed(viewer(q), p -> filter.test(p) && !shown.contains(p.fenravoId));
    }

    private static int score(Post p) {
        return p.upCount - p.downCount + p.shareCount;
    }

    private static List<Post> byScore(List<Post> list) {
        list.sort(Comparator.comparingInt(PostHandlers::score).reversed());
        return list;
    }

    private static List<Post> byPlays(List<Post> list) {
        list.sort(Comparator.comparingInt((Post p) -> p.playCount).reversed());
        return list;
    }

    private Object tabList(Req q) {
        int tab = q.i("tabId"), viewer = q.i("accountId");
        if (tab == -1) s.followTabRead.put(viewer, System.currentTimeMillis());
        return list(q, Store.cursor(s.feed(viewer, s.tabFilter(tab, viewer)), q.i("currentFenravoId"), q.i("pageCount"), q.s("action")));
    }

    /** The tab's posts the account has not voted on, best first, as id strings. */
    private Object tabIds(Req q) {
        int viewer = q.i("accountId");
        Map<Integer, Integer> voted = s.votes.getOrDefault(viewer, new HashMap<>());
        JsonArray ids = new JsonArray();
        for (Post p : byScore(s.feed(viewer, s.tabFilter(q.i("tabId"), viewer).and(p -> !voted.containsKey(p.fenravoId))))) {
            ids.add(String.valueOf(p.fenravoId));
        }
        JsonObject o = new JsonObject();
        o.add("recommendIdList", ids);
        o.addProperty("expireInSeconds", s.setting("recommendExpireSeconds", 600));
        return o;
    }

    private Object byIds(Req q) {
        List<Post> out = new ArrayList<>();
        for (int id : q.ints("fenravoIds")) {
            Post p = s.posts.get(id);
            if (p != null && s.visible(p, q.i("accountId"))) out.add(p);
        }
        return list(q, out);
    }

    private Object detail(Req q) {
        Post p = s.post(q.i("fenravoId"));
        if (!s.visible(p, q.i("accountId")) && p.status != 1) throw new Fail(-1, "post not available");
        return s.joke(p, q.i("accountId"));
    }

    /** An author's posts; others see only published ones, the author can ask for a status (1, 2) or all (0). */
    private Object byAccount(Req q) {
        int author = q.i("accountId"), status = q.i("status"), viewer = q.i("loginUserId");
        s.requireUser(author);
        List<Post> all = s.feed(viewer, p -> p.authorId == author
                && (viewer != author ? p.status == 1 : status <= 0 || status > 2 || p.status == status));
        return s.jokes(Store.page(all, q.i("page", 1), q.i("pageCount")), viewer);
    }

    private Object search(Req q) {
        String text = q.s("summary") == null ? "" : q.s("summary").toLowerCase().trim();
        if (text.isEmpty()) return new JsonArray();
        return list(q, Store.page(s.feed(viewer(q), p -> (p.title + " " + p.summary).toLowerCase().contains(text)
                || p.labels.stream().anyMatch(l -> s.labels.containsKey(l) && s.labels.get(l).labelName.toLowerCase().contains(text))),
                q.i("pageNo", 1), q.i("pageSize")));
    }

    /** Posts of the given types sharing a topic (labels: ids or names) with the current one. */
    private Object related(Req q, Integer... types) {
        Set<Integer> kinds = new HashSet<>(java.util.Arrays.asList(types));
        int current = q.i("fenravo_id");
        Set<Integer> wanted = new HashSet<>();
        Post cur = s.posts.get(current);
        if (cur != null) wanted.addAll(cur.labels);
        for (String l : (q.s("labels") == null ? "" : q.s("labels")).split(",")) {
            for (Store.Label label : s.labels.values()) {
                if (l.trim().equals(String.valueOf(label.labelId)) || l.trim().equalsIgnoreCase(label.labelName)) wanted.add(label.labelId);
            }
        }
        List<Post> same = s.feed(viewer(q), p -> kinds.contains(p.fenravoType) && p.fenravoId != current);
        List<Post> out = same.stream().filter(p -> p.labels.stream().anyMatch(wanted::contains)).collect(Collectors.toList());
        for (Post p : byScore(same)) if (!out.contains(p)) out.add(p);
        return list(q, Store.first(out, q.i("size", 10)));
    }

    private Object byCity(Req q) {
        int current = q.i("fenravo_id");
        Post cur = s.posts.get(current);
        String city = q.s("city_name") != null ? q.s("city_name") : cur != null ? cur.city : "";
        return list(q, Store.first(s.feed(viewer(q), p -> p.fenravoId != current && !city.isEmpty() && city.equalsIgnoreCase(p.city)), q.i("size", 10)));
    }

    /** Best posts of the last day, or of all time when the day had none. */
    private Object dailyTop(Req q) {
        int viewer = q.i("accountId");
        long day = System.currentTimeMillis() - 86400000L;
        List<Post> top = byScore(s.feed(viewer, p -> p.createTime > day));
        if (top.isEmpty()) top = byScore(s.feed(viewer, p -> true));
        return s.jokes(Store.first(top, s.setting("dailyTopSize", 10)), viewer);
    }

    /** Best pictures the account has not voted on yet. */
    private Object beauty(Req q) {
        int viewer = q.i("accountId");
        Map<Integer, Integer> voted = s.votes.getOrDefault(viewer, new HashMap<>());
        return s.jokes(Store.first(byScore(s.feed(viewer, p -> p.fenravoType == 2 && !voted.containsKey(p.fenravoId))), q.i("pageCount", 10)), viewer);
    }

    private Object tabNotification(Req q) {
        int viewer = q.i("accountId");
        long since = s.followTabRead.getOrDefault(viewer, 0L);
        return UserHandlers.obj("forU", s.feed(viewer, p -> s.isFollowing(viewer, p.authorId) && p.createTime > since).size());
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static int num(JsonObject o, String key, int def) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsInt() : def;
    }

    private String local(String url) {
        return url.startsWith(s.base) ? url.substring(s.base.length()) : url;
    }

    /**
     * A new post is published at once, so it shows in the feeds of its tab, topics, author, city and search.
     * A "status" of 0 in the body (the app sends none; test set-ups do) leaves it pending review instead.
     */
    private Object create(Req q) {
        JsonObject b = q.json().getAsJsonObject();
        User author = s.requireUser(num(b, "authorId", 0));
        s.checkNotBanned(author);
        String media = !str(b, "mediaUrlNew").isEmpty() ? str(b, "mediaUrlNew") : str(b, "mediaUrl");
        String preview = !str(b, "mediaPreviewUrlNew").isEmpty() ? str(b, "mediaPreviewUrlNew") : str(b, "mediaPreviewUrl");
        if (str(b, "title").isEmpty() && str(b, "summary").isEmpty() && media.isEmpty() && str(b, "param").isEmpty()) throw new Fail(-1, "empty post");
        Post p = new Post();
        p.fenravoId = s.newPostId();
        p.authorId = author.accountId;
        p.fenravoType = num(b, "fenravoType", media.isEmpty() ? 1 : 2);
        p.tabId = num(b, "tabId", 0);
        p.title = str(b, "title");
        p.summary = str(b, "summary");
        p.mediaUrl = local(media);
        p.mediaPreviewUrl = local(preview);
        p.width = num(b, "width", 400);
        p.height = num(b, "height", 300);
        p.mediaSize = num(b, "mediaSize", 0);
        p.param = str(b, "param");
        if (p.fenravoType == 13 && p.summary.isEmpty() && p.mediaPreviewUrl.isEmpty()) {
            // a quiz result post carries only the result id: it gets "quiz name^result text", the quiz id and the result's picture
            quizzes:
            for (JsonElement z : s.section("quizzes").getAsJsonArray()) {
                for (JsonElement e : z.getAsJsonObject().getAsJsonArray("results")) {
                    JsonObject r = e.getAsJsonObject();
                    if (!r.get("resultId").getAsString().equals(p.param)) continue;
                    p.summary = z.getAsJsonObject().get("name").getAsString() + "^" + r.get("description").getAsString();
                    p.param = z.getAsJsonObject().get("id").getAsString();
                    p.mediaPreviewUrl = local(r.get("resultImage").getAsString());
                    break quizzes;
                }
            }
        }
        p.isAnonymous = num(b, "isAnonymous", 0);
        p.country = str(b, "country").isEmpty() ? author.country : str(b, "country");
        p.language = str(b, "language").isEmpty() ? author.language : str(b, "language");
        p.city = author.city;
        if (b.has("labelArr") && b.get("labelArr").isJsonArray()) {
            for (JsonElement l : b.getAsJsonArray("labelArr")) if (s.labels.containsKey(l.getAsInt())) p.labels.add(l.getAsInt());
        }
        p.status = num(b, "status", p.status);
        p.createTime = System.currentTimeMillis();
        s.posts.put(p.fenravoId, p);
        int coins = s.setting("postCoins", 0);
        s.addCoins(author, coins);
        JsonObject o = s.joke(p, author.accountId);
        o.addProperty("point", coins);
        return o;
    }

    private Object delete(Req q) {
        int owner = s.requireUser(q.i("accountId")).accountId;
        for (int id : q.ints("fenravoIds")) {
            Post p = s.post(id);
            if (p.authorId != owner) throw new Fail(-1, "not your post " + id);
            p.status = -1;
        }
        return null;
    }

    /** 0 up, 1 down, -1 takes the vote back, 3 a share, 13 a play; an up vote tells the author (message type 3). */
    private Object action(Req q) {
        User u = s.requireUser(q.i("accountId"));
        Post p = s.post(q.i("fenravoId"));
        int type = q.i("actionType"), point = 0;
        Map<Integer, Integer> mine = s.votes.computeIfAbsent(u.accountId, k -> new HashMap<>());
        Integer old = mine.get(p.fenravoId);
        if (type == 0 || type == 1 || type == -1) {
            if (old != null && old == 0) p.upCount--;
            if (old != null && old == 1) p.downCount--;
            if (type == -1) {
                mine.remove(p.fenravoId);
            } else {
                mine.put(p.fenravoId, type);
                if (type == 0) p.upCount++;
                else p.downCount++;
                if (old == null) {
                    point = s.setting("voteCoins", 0);
                    s.addCoins(u, point);
                }
                if (type == 0 && (old == null || old != 0)) s.message(p.authorId, u.accountId, 3, p.fenravoId, p.fenravoId, "");
            }
        } else if (type == 3) {
            p.shareCount++;
        } else if (type == 13) {
            p.playCount++;
        } else {
            s.count("useraction " + type);
        }
        JsonObject o = new JsonObject();
        o.addProperty("fenravoId", p.fenravoId);
        o.addProperty("actionType", type);
        o.addProperty("point", point);
        return o;
    }

    private Object likes(Req q) {
        int viewer = q.i("accountId");
        Map<Integer, Integer> mine = s.votes.getOrDefault(viewer, new HashMap<>());
        return s.jokes(Store.page(s.feed(viewer, p -> Integer.valueOf(0).equals(mine.get(p.fenravoId))), q.i("pageNo", 1), q.i("pageSize")), viewer);
    }

    private Object collect(Req q) {
        int id = s.requireUser(q.i("accountId")).accountId;
        s.collections.computeIfAbsent(id, k -> new LinkedHashSet<>()).add(s.post(q.i("fenravoId")).fenravoId);
        return null;
    }

    private Object uncollect(Req q) {
        int id = s.requireUser(q.i("accountId")).accountId;
        s.collections.getOrDefault(id, new LinkedHashSet<>()).removeAll(q.ints("fenravoIds"));
        return null;
    }

    private Object collections(Req q) {
        int viewer = q.i("accountId");
        List<Post> out = new ArrayList<>();
        for (int id : s.collections.getOrDefault(viewer, new LinkedHashSet<>())) {
            Post p = s.posts.get(id);
            if (p != null && p.status >= 0) out.add(0, p);
        }
        return s.jokes(Store.page(out, q.i("pageNo", 1), q.i("pageSize")), viewer);
    }

    /** A report hides the post from the reporter; settings.reportsToHide reports take it down (message type 5). */
    private Object complain(Req q) {
        int id = s.requireUser(q.i("accountId")).accountId;
        Post p = s.post(q.i("fenravoId"));
        Set<Integer> by = s.reports.computeIfAbsent(p.fenravoId, k -> new HashSet<>());
        by.add(id);
        if (by.size() >= s.setting("reportsToHide", 3) && p.status == 1) {
            p.status = 2;
            s.message(p.authorId, 0, 5, p.fenravoId, p.fenravoId, "");
        }
        return null;
    }

    /** Pending posts the account has not reviewed; status 2 means the account is no reviewer. */
    private Object reviewList(Req q) {
        User u = s.requireUser(q.i("accountId"));
        List<Post> pending = s.posts.values().stream()
                .filter(p -> p.status == 0 && p.authorId != u.accountId && !p.reviews.containsKey(u.accountId))
                .collect(Collectors.toList());
        JsonArray tips = new JsonArray();
        JsonArray seedTips = s.section("reviewTips").getAsJsonArray();
        for (int i = 0; i < pending.size() && seedTips.size() > 0; i++) tips.add(seedTips.get(i % seedTips.size()));
        JsonObject o = new JsonObject();
        o.addProperty("status", isAuditor(u) ? 1 : 2);
        o.addProperty("expireInSeconds", s.setting("reviewExpireSeconds", 600));
        o.add("reviewTipList", tips);
        o.add("fenravoContentList", isAuditor(u) ? s.jokes(Store.first(pending, s.setting("reviewPageSize", 10)), u.accountId) : new JsonArray());
        return o;
    }

    private boolean isAuditor(User u) {
        return s.posts.values().stream().filter(p -> p.authorId == u.accountId && p.status == 1).count() >= s.setting("auditorPosts", 0);
    }

    /** reviewAction 0 passes, 1 rejects, others skip; settings.reviewVotes votes decide (message type 4 or 5). */
    private Object review(Req q) {
        User u = s.requireUser(q.i("accountId"));
        Post p = s.post(q.i("fenravoId"));
        int action = q.i("reviewAction");
        if (p.status != 0 || p.reviews.containsKey(u.accountId)) throw new Fail(-1, "already reviewed");
        p.reviews.put(u.accountId, action);
        s.reviewLog.add(new long[]{u.accountId, System.currentTimeMillis()});
        int coins = action == 0 || action == 1 ? s.setting("reviewCoins", 0) : 0;
        s.addCoins(u, coins);
        int votes = s.setting("reviewVotes", 2);
        if (p.reviews.values().stream().filter(v -> v == 0).count() >= votes) {
            p.status = 1;
            p.createTime = System.currentTimeMillis();
            s.message(p.authorId, 0, 4, p.fenravoId, p.fenravoId, "");
        } else if (p.reviews.values().stream().filter(v -> v == 1).count() >= votes) {
            p.status = 2;
            s.message(p.authorId, 0, 5, p.fenravoId, p.fenravoId, "");
        }
        return reviewResult(coins);
    }

    private JsonObject reviewResult(int coins) {
        JsonObject o = new JsonObject();
        o.addProperty("status", 1);
        o.addProperty("rewardCoinsCount", coins);
        return o;
    }

    /** languageAction 1 confirms the given language for the post. */
    private Object reviewLanguage(Req q) {
        User u = s.requireUser(q.i("accountId"));
        Post p = s.post(q.i("fenravoId"));
        if (q.i("languageAction") == 1 && q.s("language") != null) p.language = q.s("language");
        s.reviewLog.add(new long[]{u.accountId, System.currentTimeMillis()});
        int coins = s.setting("reviewCoins", 0);
        s.addCoins(u, coins);
        return reviewResult(coins);
    }

    private Object auditorStatus(Req q) {
        User u = s.requireUser(q.i("accountId"));
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        long today = c.getTimeInMillis();
        int coins = s.setting("reviewCoins", 0);
        long total = s.reviewLog.stream().filter(r -> r[0] == u.accountId).count();
        long todayCount = s.reviewLog.stream().filter(r -> r[0] == u.accountId && r[1] >= today).count();
        JsonObject o = new JsonObject();
        o.addProperty("isAuditor", isAuditor(u));
        o.addProperty("isCandidate", !isAuditor(u));
        o.addProperty("validReviewToday", todayCount);
        o.addProperty("coinGainedToday", todayCount * coins);
        o.addProperty("validReviewTotal", total);
        o.addProperty("coinGainedTotal", total * coins);
        o.addProperty("userIcon", s.url(u.userImage));
        o.addProperty("level", Math.min(5, total / Math.max(1, s.setting("partnerStep", 5))));
        return o;
    }
}
