// Part of the stand-in for the app's backend: topics (labels), subscriptions and the recommend rows.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import stubs.server.FenravoServer.Fail;
import stubs.server.FenravoServer.Req;
import stubs.server.FenravoServer.Router;
import stubs.server.Store.Label;
import stubs.server.Store.User;

final class LabelHandlers {
    private final Store s;

    LabelHandlers(Store s) {
        this.s = s;
    }

    void routes(Router r) {
        // weight is the sort the app asks for (it always sends 5), not a filter: every topic is listed
        r.get("/Fenravo/label/list", q -> s.labelList(Store.page(sorted(l -> true), q.i("pageNo", 1), q.i("pageSize")), q.i("accountId")));
        r.get("/Fenravo/label/listall", q -> s.labelList(sorted(l -> true), q.i("loginUserId")));
        r.get("/Fenravo/label/sub/list", q -> s.labelList(sorted(l -> subs(q.i("loginUserId")).contains(l.labelId)), q.i("loginUserId")));
        r.get("/Fenravo/label/subscribe/list",
                q -> s.labelList(Store.page(sorted(l -> subs(q.i("accountId")).contains(l.labelId)), q.i("pageNo", 1), q.i("pageSize")), q.i("accountId")));
        r.get("/Fenravo/label/list/search", this::search);
        r.get("/Fenravo/label/detail", q -> s.label(label(q.i("labelId")), q.i("accountId")));
        r.post("/Fenravo/label/subscribe", q -> subscribe(s.requireUser(q.i("accountId")), q.i("labelId"), true));
        r.post("/Fenravo/label/unsubscribe", q -> subscribe(s.requireUser(q.i("accountId")), q.i("labelId"), false));
        r.post("/Fenravo/labels/recommend/subscribe", this::subscribeMany);
        r.get("/Fenravo/label/recommend/list", q -> recommendLabels(s.byToken(q.header("ut")).accountId, Integer.MAX_VALUE));
        r.get("/Fenravo/recommend/config/{accountId}", q -> s.section("recommend"));
        r.get("/Fenravo/recommend/getDetail/{recommendId}/{accountId}", this::recommendDetail);
    }

    private Set<Integer> subs(int account) {
        return s.subscriptions.getOrDefault(account, new HashSet<>());
    }

    private Label label(int id) {
        Label l = s.labels.get(id);
        if (l == null) throw new Fail(-1, "no topic " + id);
        return l;
    }

    private List<Label> sorted(java.util.function.Predicate<Label> filter) {
        return s.labels.values().stream().filter(filter)
                .sorted(Comparator.comparingInt((Label l) -> l.labelPosition).thenComparing(Comparator.comparingInt((Label l) -> l.weight).reversed()))
                .collect(Collectors.toList());
    }

    private Object search(Req q) {
        String text = q.s("labelNameQuery") == null ? "" : q.s("labelNameQuery").toLowerCase().trim();
        List<Label> found = sorted(l -> !text.isEmpty() && (l.labelName.toLowerCase().contains(text) || l.labelContent.toLowerCase().contains(text)));
        return s.labelList(Store.page(found, q.i("pageNo", 1), q.i("pageSize")), q.i("accountId"));
    }

    private Object subscribe(User u, int labelId, boolean on) {
        Set<Integer> set = s.subscriptions.computeIfAbsent(u.accountId, k -> new LinkedHashSet<>());
        if (on) set.add(label(labelId).labelId);
        else set.remove(labelId);
        return null;
    }

    private Object subscribeMany(Req q) {
        User u = s.byToken(q.header("ut"));
        for (int id : q.ints("labelIdList")) subscribe(u, id, true);
        return null;
    }

    /** Topics the account has not subscribed, as recommend rows. */
    private JsonArray recommendLabels(int account, int max) {
        JsonArray a = new JsonArray();
        for (Label l : sorted(l -> !subs(account).contains(l.labelId))) {
            if (a.size() >= max) break;
            JsonObject o = s.label(l, account);
            o.addProperty("id", l.labelId);
            o.addProperty("type", 2);
            a.add(o);
        }
        return a;
    }

    /**
     * A recommend row from the seed; its "kind" says whether it lists accounts, topics or a splash ad
     * ("splash": its media and ad page, shown from server start for "days").
     */
    private Object recommendDetail(Req q) {
        int account = q.i("accountId");
        JsonObject config = null;
        for (JsonElement e : s.section("recommend").getAsJsonArray()) {
            if (e.getAsJsonObject().get("id").getAsInt() == q.i("recommendId")) config = e.getAsJsonObject();
        }
        if (config == null) throw new Fail(-1, "no recommend row " + q.i("recommendId"));
        int size = config.has("size") ? config.get("size").getAsInt() : 10;
        JsonArray data;
        if ("splash".equals(config.has("kind") ? config.get("kind").getAsString() : "")) {
            JsonObject ad = config.getAsJsonObject("splash").deepCopy();
            ad.addProperty("id", config.get("id").getAsInt());
            ad.addProperty("startDate", s.startTime);
            ad.addProperty("endDate", s.startTime + (ad.has("days") ? ad.get("days").getAsLong() : 1) * 86400000L);
            data = new JsonArray();
            data.add(ad);
        } else if ("users".equals(config.has("kind") ? config.get("kind").getAsString() : "")) {
            data = new JsonArray();
            for (User u : s.users.values()) {
                if (data.size() < size && u.accountId != account && !s.isFollowing(account, u.accountId)) data.add(s.recommendUser(u, account));
            }
        } else {
            data = recommendLabels(account, size);
        }
        JsonObject o = new JsonObject();
        o.add("data", data);
        for (String k : new String[]{"section", "page", "place", "showType", "waitTime"}) {
            o.addProperty(k, config.has(k) ? config.get(k).getAsInt() : 0);
        }
        return o;
    }
}
