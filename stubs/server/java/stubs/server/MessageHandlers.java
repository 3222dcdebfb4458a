// Part of the stand-in for the app's backend: the message centre (messages made from what other
// accounts do) and the push host (push config, push messages, FCM tokens, push actions).
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubs.server.FenravoServer.Req;
import stubs.server.FenravoServer.Router;
import stubs.server.Store.Message;
import stubs.server.Store.Post;
import stubs.server.Store.User;

final class MessageHandlers {
    private final Store s;
    /** account -> push message ids already handed out. */
    private final Map<Integer, Set<Integer>> delivered = new HashMap<>();
    /** account -> FCM registration id. */
    final Map<Integer, String> fcmTokens = new HashMap<>();

    MessageHandlers(Store s) {
        this.s = s;
    }

    void routes(Router r) {
        r.get("/Fenravo/user/message/list", q -> messages(q, false));
        r.get("/Fenravo/user/message/count", q -> UserHandlers.obj("messageCount", newer(q.i("accountId"), q.i("id"), 0).size()));
        r.post("/Fenravo/user/message/collect", q -> count("message/collect " + q.s("messageType") + "/" + q.i("eventType")));
        r.get("/user/message/list", q -> messages(q, true));
        r.post("/Push/action/", q -> count("push/action " + q.s("msgId") + "/" + q.i("actionType")));
        r.get("/Push/config/info/{accountId}", q -> UserHandlers.obj("configList", s.section("pushConfig")));
        r.get("/Push/detail/list/{accountId}", this::pushMessages);
        r.post("/Push/fcm/info/create", this::fcm);
    }

    private Object count(String what) {
        s.count(what);
        return null;
    }

    /** Messages to the account with an id above the given one, newest first; type 0 means every type. */
    private List<Message> newer(int account, int id, int type) {
        List<Message> out = new ArrayList<>();
        for (Message m : s.messages) {
            if (m.to == account && m.id > id && (type <= 0 || m.messageType == type)) out.add(0, m);
        }
        return out;
    }

    private Object messages(Req q, boolean push) {
        JsonArray a = new JsonArray();
        for (Message m : Store.first(newer(q.i("accountId"), q.i("id"), push ? q.i("type") : 0), s.setting("messagePageSize", 50))) {
            User from = s.user(m.from);
            Post p = s.posts.get(m.fenravoId);
            JsonObject o = new JsonObject();
            o.addProperty("id", m.id);
            o.addProperty("accountId", m.from);
            o.addProperty("messageType", m.messageType);
            o.addProperty("fenravoId", m.fenravoId);
            o.addProperty("referenceId", m.referenceId);
            o.addProperty("content", m.content);
            o.addProperty("link", m.link);
            o.addProperty("createTime", m.createTime);
            o.addProperty("nickname", from == null ? "" : from.nickName);
            o.addProperty("userImage", from == null ? "" : s.url(from.userImage));
            o.addProperty("userImageNew", from == null ? "" : s.url(from.userImage));
            o.addProperty("summary", p == null ? "" : p.summary.isEmpty() ? p.title : p.summary);
            o.addProperty("mediaPreviewUrl", p == null ? "" : s.url(p.mediaPreviewUrl.isEmpty() ? p.mediaUrl : p.mediaPreviewUrl));
            if (push) o.addProperty("title", p == null ? "" : p.title);
            a.add(o);
        }
        return a;
    }

    /** Each push message of the seed goes to an account once. */
    private Object pushMessages(Req q) {
        Set<Integer> seen = delivered.computeIfAbsent(q.i("accountId"), k -> new HashSet<>());
        JsonArray a = new JsonArray();
        for (JsonElement e : s.section("pushMessages").getAsJsonArray()) {
            if (seen.add(e.getAsJsonObject().get("id").getAsInt())) a.add(e);
        }
        return a;
    }

    private Object fcm(Req q) {
        if (q.i("accountId") > 0) s.requireUser(q.i("accountId"));
        fcmTokens.put(q.i("accountId"), q.s("registrationId"));
        return null;
    }
}
