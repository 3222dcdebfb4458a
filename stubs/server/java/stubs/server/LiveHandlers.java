// Part of the stand-in for the app's backend: the live rooms (channel detail, visitors, gifts) and the
// room websocket party/channels/theater/<room>/<account> that relays chat, entries and gifts.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;

import stubs.server.FenravoServer.Fail;
import stubs.server.FenravoServer.Req;
import stubs.server.FenravoServer.Router;
import stubs.server.Store.User;

final class LiveHandlers {
    private final Store s;
    /** room -> open sockets and their accounts. */
    private final Map<Integer, Map<WebSocket, Integer>> rooms = new HashMap<>();
    /** room -> visitors, most recent last. */
    private final Map<Integer, List<Integer>> visitors = new HashMap<>();
    /** room -> account -> coins given. */
    private final Map<Integer, Map<Integer, Integer>> gifts = new HashMap<>();

    LiveHandlers(Store s) {
        this.s = s;
    }

    void routes(Router r) {
        r.get("/Fenravo/live/channel/detail", this::detail);
        r.get("/Fenravo/live/list/visitors", this::visitorList);
        r.post("/Fenravo/live/reward", this::reward);
        r.get("/party/channels/theater/{liveId}/{accountId}", this::socket);
    }

    private JsonObject channel(int id) {
        for (JsonElement e : s.section("channels").getAsJsonArray()) {
            if (e.getAsJsonObject().get("channelId").getAsInt() == id) return e.getAsJsonObject();
        }
        throw new Fail(-1, "no channel " + id);
    }

    private void visit(int room, int account) {
        if (s.user(account) == null) return;
        List<Integer> list = visitors.computeIfAbsent(room, k -> new ArrayList<>());
        list.remove(Integer.valueOf(account));
        list.add(account);
    }

    private JsonObject visitor(int room, User u, int viewer) {
        Map<Integer, Integer> given = gifts.getOrDefault(room, new HashMap<>());
        int top = given.entrySet().stream().max(Map.Entry.comparingByValue()).map(Map.Entry::getKey).orElse(0);
        JsonObject o = s.profile(u, viewer);
        o.addProperty("accountName", u.nickName);
        o.addProperty("yesterdayRankFlag", top == u.accountId ? 1 : 0);
        o.addProperty("lastWeekRankFlag", top == u.accountId ? 1 : 0);
        return o;
    }

    private List<Integer> recent(int room) {
        List<Integer> list = new ArrayList<>(visitors.getOrDefault(room, new ArrayList<>()));
        java.util.Collections.reverse(list);
        return list;
    }

    /** The room opens at server start for its "hours"; asking for it counts as a visit. */
    private Object detail(Req q) {
        int room = q.i("channelId"), viewer = q.i("accountId");
        JsonObject c = channel(room).deepCopy();
        visit(room, viewer);
        long end = s.startTime + (c.has("hours") ? c.get("hours").getAsLong() : 24) * 3600000L;
        c.addProperty("id", String.valueOf(room));
        c.addProperty("startTime", s.startTime);
        c.addProperty("endTime", end);
        c.addProperty("status", System.currentTimeMillis() < end ? 1 : 0);
        c.addProperty("currentVisitors", rooms.getOrDefault(room, new HashMap<>()).size());
        JsonArray recent = new JsonArray();
        for (int id : Store.first(recent(room), 3)) recent.add(visitor(room, s.user(id), viewer));
        c.add("recentVisitors", recent);
        for (JsonElement g : c.getAsJsonArray("giftList")) g.getAsJsonObject().addProperty("channelId", room);
        return c;
    }

    /** Pages count from 0 (VisitorsDialog asks for 0 first). */
    private Object visitorList(Req q) {
        int room = channel(q.i("channelId")).get("channelId").getAsInt();
        JsonArray a = new JsonArray();
        for (int id : Store.page(recent(room), q.i("pageNo", 0) + 1, q.i("pageSize"))) a.add(visitor(room, s.user(id), q.i("accountId")));
        return a;
    }

    /** A gift costs its giftValue in coins (too few: -201, data 10), goes to the host and is shown in the room. */
    private Object reward(Req q) {
        User u = s.byToken(q.header("ut"));
        JsonObject c = channel(q.i("channelId"));
        JsonObject gift = null;
        for (JsonElement g : c.getAsJsonArray("giftList")) if (g.getAsJsonObject().get("giftId").getAsInt() == q.i("giftId")) gift = g.getAsJsonObject();
        if (gift == null) throw new Fail(-1, "no gift " + q.i("giftId"));
        int cost = gift.get("giftValue").getAsInt();
        if (u.coins < cost) throw new Fail(-201, "You don't have enough coins", 10);
        u.coins -= cost;
        int room = c.get("channelId").getAsInt(), host = c.get("hostId").getAsInt();
        s.addCoins(s.user(host), cost);
        gifts.computeIfAbsent(room, k -> new HashMap<>()).merge(u.accountId, cost, Integer::sum);
        s.message(host, u.accountId, 11, 0, room, gift.get("giftName").getAsString());
        broadcast(room, line(u, 2, gift.get("giftName").getAsString(), gift.get("giftId").getAsInt(), null, 0));
        return null;
    }

    private JsonObject line(User u, int type, String content, int giftId, String parameter, int current) {
        JsonObject o = new JsonObject();
        o.addProperty("accountId", u == null ? 0 : u.accountId);
        o.addProperty("nickName", u == null ? "" : u.nickName);
        o.addProperty("userImageNew", u == null ? "" : s.url(u.userImage));
        o.addProperty("messageType", type);
        o.addProperty("content", content);
        o.addProperty("giftId", giftId);
        if (parameter != null) o.addProperty("parameter", parameter);
        o.addProperty("currentUser", current);
        return o;
    }

    private void broadcast(int room, JsonObject message) {
        String text = FenravoServer.GSON.toJson(message);
        for (WebSocket ws : new ArrayList<>(rooms.getOrDefault(room, new LinkedHashMap<>()).keySet())) ws.send(text);
    }

    /**
     * Entering sends everyone a type 3 line (parameter "1", with the count), leaving one with
     * parameter "0"; each text frame goes to the room as a type 1 chat line.
     */
    private Object socket(Req q) {
        int room = channel(q.i("liveId")).get("channelId").getAsInt();
        int account = q.i("accountId");
        if (account > 0 && s.user(account) == null) return new MockResponse().setResponseCode(403);
        return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onOpen(WebSocket ws, Response response) {
                synchronized (s) {
                    Map<WebSocket, Integer> members = rooms.computeIfAbsent(room, k -> new LinkedHashMap<>());
                    members.put(ws, account);
                    visit(room, account);
                    broadcast(room, line(s.user(account), 3, "", 0, "1", members.size()));
                }
            }

            @Override
            public void onMessage(WebSocket ws, String text) {
                synchronized (s) {
                    if (!text.trim().isEmpty()) broadcast(room, line(s.user(account), 1, text, 0, null, 0));
                }
            }

            @Override
            public void onClosing(WebSocket ws, int code, String reason) {
                ws.close(1000, null);
                leave(ws);
            }

            @Override
            public void onFailure(WebSocket ws, Throwable t, Response response) {
                leave(ws);
            }

            private void leave(WebSocket ws) {
                synchronized (s) {
                    Map<WebSocket, Integer> members = rooms.getOrDefault(room, new LinkedHashMap<>());
                    if (members.remove(ws) != null) broadcast(room, line(s.user(account), 3, "", 0, "0", members.size()));
                }
            }
        });
    }
}
