// Part of the stand-in for the app's backend: the ad SDK's host (/Ads/: ad groups, offers, feed ads,
// offer actions) and the app's ad statistics.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import stubs.server.FenravoServer.Fail;
import stubs.server.FenravoServer.Req;
import stubs.server.FenravoServer.Router;

final class AdHandlers {
    private final Store s;
    /** "booth:offer" -> clicks reported through cos/user/action. */
    private final Map<String, Integer> clicks = new HashMap<>();

    AdHandlers(Store s) {
        this.s = s;
    }

    void routes(Router r) {
        r.get("/Ads/getmoreads/{fineAdId}", q -> pick("groups", "boothId", q.s("fineAdId")));
        r.get("/Ads/getfeedads/{fineAdId}", q -> pick("feeds", "feedBoothId", q.s("fineAdId")));
        r.get("/Ads/cos/offers/{cosIds}", this::offers);
        r.post("/Ads/cos/user/action", this::offerAction);
        r.post("/Fenravo/statistic/ad-info", q -> {
            JsonElement b = q.json();
            s.count("ad-info " + (b.isJsonObject() && b.getAsJsonObject().has("id") ? b.getAsJsonObject().get("id").getAsString() : ""));
            return null;
        });
    }

    private JsonArray section(String key) {
        JsonElement ads = s.section("ads");
        return ads.isJsonObject() && ads.getAsJsonObject().has(key) ? ads.getAsJsonObject().getAsJsonArray(key) : new JsonArray();
    }

    /** The seed entries whose id is in the comma-joined list, in the list's order. */
    private JsonArray pick(String key, String idField, String ids) {
        JsonArray out = new JsonArray();
        for (String id : ids.split(",")) {
            for (JsonElement e : section(key)) if (e.getAsJsonObject().get(idField).getAsString().equals(id.trim())) out.add(e);
        }
        return out;
    }

    /** Offers with the click counts the app reported. */
    private Object offers(Req q) {
        JsonArray out = pick("cos", "boothId", q.s("cosIds"));
        for (JsonElement booth : out) {
            String id = booth.getAsJsonObject().get("boothId").getAsString();
            for (JsonElement item : booth.getAsJsonObject().getAsJsonArray("adItems")) {
                JsonObject o = item.getAsJsonObject();
                o.addProperty("clickCount", clicks.getOrDefault(id + ":" + o.get("adId").getAsString(), 0));
            }
        }
        return out;
    }

    /** The app (AdManager.trackAdShow) sends the booth id as actionType; its cosId is the device. */
    private Object offerAction(Req q) {
        JsonObject b = q.json().getAsJsonObject();
        String booth = b.has("actionType") ? b.get("actionType").getAsString() : "";
        String offer = b.has("offerId") ? b.get("offerId").getAsString() : "";
        Set<String> known = new HashSet<>();
        for (JsonElement e : pick("cos", "boothId", booth)) {
            for (JsonElement item : e.getAsJsonObject().getAsJsonArray("adItems")) known.add(item.getAsJsonObject().get("adId").getAsString());
        }
        if (!known.contains(offer)) throw new Fail(-1, "unknown offer " + booth + "/" + offer);
        clicks.merge(booth + ":" + offer, 1, Integer::sum);
        s.count("offer action " + (b.has("actionType") ? b.get("actionType").getAsInt() : 0));
        return null;
    }
}
