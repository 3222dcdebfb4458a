// Part of the stand-in for the app's backend: accounts, follows, visits, invites, coins and rewards.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.interfaces.RSAKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.crypto.Cipher;

import stubs.server.FenravoServer.Fail;
import stubs.server.FenravoServer.Req;
import stubs.server.FenravoServer.Router;
import stubs.server.Store.Post;
import stubs.server.Store.User;

final class UserHandlers {
    private final Store s;
    /** "account:actionType:referenceId" already paid by user/reward/action. */
    private final Set<String> paidActions = new HashSet<>();

    UserHandlers(Store s) {
        this.s = s;
    }

    void routes(Router r) {
        r.post("/Fenravo/user/register", this::register);
        r.post("/Fenravo/user/update", this::update);
        r.get("/Fenravo/user/info/{accountId}", q -> s.userInfo(s.requireUser(q.i("accountId")), false));
        r.get("/Fenravo/userhomepage/{accountId}", this::homepage);
        r.get("/Fenravo/userhomepage/homepage/visitor", this::visitors);
        r.post("/Fenravo/location/info", this::location);
        r.post("/Fenravo/user/follow", q -> follow(q, true));
        r.post("/Fenravo/user/unfollow", q -> follow(q, false));
        r.get("/Fenravo/user/isfollow", this::isFollow);
        r.get("/Fenravo/user/following/list", q -> people(q, new ArrayList<>(s.follows.getOrDefault(q.i("followersId"), new LinkedHashSet<>()))));
        r.get("/Fenravo/user/followers/list", q -> people(q, s.followersOf(q.i("followingId"))));
        r.get("/Fenravo/user/list/search", this::search);
        r.get("/Fenravo/user/info/list", this::byThirdAccount);
        r.get("/Fenravo/user/property", this::property);
        r.post("/Fenravo/user/account/info/edit", this::editPayment);
        r.get("/Fenravo/user/payment/info", this::payment);
        r.get("/Fenravo/user/invite/url", q -> obj("inviteUrl", s.base + "/i/" + s.requireUser(q.i("accountId")).linkId));
        r.post("/Fenravo/invite", this::invite);
        r.get("/Fenravo/invite/provider", this::inviteProvider);
        r.get("/Fenravo/user/loss/reward", q -> s.byToken(q.header("ut")).lossReward);
        r.get("/Fenravo/user/loss/reward/receive", this::receiveLossReward);
        r.post("/Fenravo/user/reward/action", this::rewardAction);
        r.post("/Fenravo/user/reward", this::rewardPost);
        r.get("/Fenravo/user/reward/list", this::rewardList);
        r.get("/Fenravo/user/post/rank", this::rank);
        r.get("/Fenravo/user/partner/info", this::partner);
        r.get("/Fenravo/recommend/user/more/list", this::moreUsers);
        r.post("/Fenravo/user/app/open", this::appOpen);
        r.post("/Fenravo/user/app/active", q -> count(q, "app/active"));
        r.post("/Fenravo/user/attitude", this::attitude);
        r.get("/user/follow/count", this::followUpdates);
    }

    static JsonObject obj(String key, Object value) {
        JsonObject o = new JsonObject();
        o.add(key, FenravoServer.GSON.toJsonTree(value));
        return o;
    }

    private Object count(Req q, String what) {
        s.count(what);
        return null;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    /** Copies the BaseUser fields the request carries (non-empty ones) onto the account. */
    private void apply(User u, JsonObject b) {
        if (str(b, "nickName") != null && !str(b, "nickName").isEmpty()) u.nickName = str(b, "nickName");
        for (String image : new String[]{"userImageNew", "userImage"}) {
            String v = str(b, image);
            if (v != null && !v.isEmpty()) {
                u.userImage = v.startsWith(s.base) ? v.substring(s.base.length()) : v;
                break;
            }
        }
        if (str(b, "userImageOriginal") != null && !str(b, "userImageOriginal").isEmpty()) u.userImageOriginal = str(b, "userImageOriginal");
        if (b.has("gender") && !b.get("gender").isJsonNull()) u.gender = b.get("gender").getAsInt();
        if (str(b, "signature") != null) u.signature = str(b, "signature");
        if (str(b, "country") != null) u.country = str(b, "country");
        if (str(b, "city") != null) u.city = str(b, "city");
        if (str(b, "province") != null) u.province = str(b, "province");
        if (str(b, "lat") != null) u.lat = str(b, "lat");
        if (str(b, "lon") != null) u.lon = str(b, "lon");
        if (str(b, "language") != null) u.language = str(b, "language");
        if (str(b, "gaid") != null) u.gaid = str(b, "gaid");
    }

    /**
     * A third-party account (thirdAccountId + accountType) or, without one, the device id finds an
     * existing account; otherwise a new one is made. A new account gets the registration coins as firstPoint.
     */
    private Object register(Req q) {
        JsonObject b = q.json().getAsJsonObject();
        String third = str(b, "thirdAccountId") == null ? "" : str(b, "thirdAccountId");
        String device = str(b, "deviceId") == null ? "" : str(b, "deviceId");
        int type = b.has("accountType") && !b.get("accountType").isJsonNull() ? b.get("accountType").getAsInt() : 0;
        User found = null;
        for (User u : s.users.values()) {
            if (!third.isEmpty() ? third.equals(u.thirdAccountId) && u.accountType == type
                    : u.thirdAccountId.isEmpty() && !device.isEmpty() && device.equals(u.deviceId)) found = u;
        }
        int firstPoint = 0;
        if (found == null) {
            found = s.newUser();
            found.deviceId = device;
            found.thirdAccountId = third;
            found.accountType = type;
            found.nickName = "User" + found.accountId;
            firstPoint = s.setting("registerCoins", 0);
            found.coins += firstPoint;
        }
        apply(found, b);
        JsonObject o = s.userInfo(found, true);
        o.addProperty("firstPoint", firstPoint);
        return o;
    }

    private Object update(Req q) {
        JsonObject b = q.json().getAsJsonObject();
        User u = s.requireUser(b.has("accountId") && !b.get("accountId").isJsonNull() ? b.get("accountId").getAsInt() : 0);
        if (!u.ut.equals(str(b, "ut"))) throw new Fail(-2, "ut expired");
        apply(u, b);
        return s.userInfo(u, true);
    }

    private Object homepage(Req q) {
        User u = s.requireUser(q.i("accountId"));
        int id = u.accountId;
        JsonObject o = new JsonObject();
        o.addProperty("accountId", id);
        o.addProperty("fans", s.followersOf(id).size());
        o.addProperty("follows", s.follows.getOrDefault(id, new HashSet<>()).size());
        o.addProperty("integral", u.coins);
        o.addProperty("labels", s.subscriptions.getOrDefault(id, new HashSet<>()).size());
        o.addProperty("injoys", s.postCount(id));
        o.addProperty("comments", s.comments.values().stream().filter(c -> c.accountId == id && c.isDeleted == 0).count());
        o.addProperty("favorites", s.collections.getOrDefault(id, new LinkedHashSet<>()).size());
        o.addProperty("members", s.visits.getOrDefault(id, new ArrayList<>()).size());
        return o;
    }

    private Object visitors(Req q) {
        User owner = s.byToken(q.header("ut"));
        JsonArray a = new JsonArray();
        List<long[]> list = new ArrayList<>(s.visits.getOrDefault(owner.accountId, new ArrayList<>()));
        list.sort(Comparator.comparingLong((long[] v) -> v[1]).reversed());
        for (long[] v : list) {
            User u = s.user((int) v[0]);
            if (u == null) continue;
            JsonObject o = new JsonObject();
            o.addProperty("visitorId", u.accountId);
            o.addProperty("nickName", u.nickName);
            o.addProperty("userImage", s.url(u.userImage));
            o.addProperty("userImageNew", s.url(u.userImage));
            o.addProperty("signature", u.signature);
            o.addProperty("gender", u.gender);
            o.addProperty("visitedTime", v[1]);
            o.addProperty("isVerified", u.isVerified);
            a.add(o);
        }
        return a;
    }

    private Object location(Req q) {
        User u = s.requireUser(q.i("accountId"));
        u.lat = q.s("latitude") == null ? u.lat : q.s("latitude");
        u.lon = q.s("longitude") == null ? u.lon : q.s("longitude");
        if (q.s("countryName") != null) u.country = q.s("countryName");
        if (q.s("cityName") != null) u.city = q.s("cityName");
        if (q.s("provinceName") != null) u.province = q.s("provinceName");
        return null;
    }

    /** A new follow leaves the followed account a message (type 2). */
    private Object follow(Req q, boolean on) {
        User follower = s.requireUser(q.i("followersId"));
        User following = s.requireUser(q.i("followingId"));
        if (follower == following) throw new Fail(-1, "cannot follow yourself");
        Set<Integer> set = s.follows.computeIfAbsent(follower.accountId, k -> new LinkedHashSet<>());
        if (on && set.add(following.accountId)) s.message(following.accountId, follower.accountId, 2, 0, follower.accountId, "");
        if (!on) set.remove(following.accountId);
        return null;
    }

    /** Asked when a profile is opened, so it also counts as a visit (message type 21 to the owner). */
    private Object isFollow(Req q) {
        int viewer = q.i("followersId"), owner = q.i("followingId");
        if (viewer > 0 && owner > 0 && viewer != owner && s.user(viewer) != null && s.user(owner) != null) {
            List<long[]> list = s.visits.computeIfAbsent(owner, k -> new ArrayList<>());
            list.removeIf(v -> v[0] == viewer);
            list.add(new long[]{viewer, System.currentTimeMillis()});
            s.message(owner, viewer, 21, 0, viewer, "");
        }
        return obj("status", s.isFollowing(viewer, owner) ? 1 : 0);
    }

    private Object people(Req q, List<Integer> ids) {
        int viewer = q.i("loginUserId");
        JsonArray a = new JsonArray();
        for (int id : Store.page(ids, q.i("pageNo", 1), q.i("pageSize", 20))) {
            User u = s.user(id);
            if (u != null) a.add(s.profile(u, viewer));
        }
        return a;
    }

    private Object search(Req q) {
        String text = q.s("nickNameQuery") == null ? "" : q.s("nickNameQuery").toLowerCase();
        int viewer = q.i("accountId");
        List<User> found = s.users.values().stream().filter(u -> !text.isEmpty() && u.nickName.toLowerCase().contains(text)).collect(Collectors.toList());
        JsonArray a = new JsonArray();
        for (User u : Store.page(found, q.i("pageNo", 1), q.i("pageSize", 20))) a.add(s.profile(u, viewer));
        return a;
    }

    private Object byThirdAccount(Req q) {
        User me = s.byToken(q.header("ut"));
        Set<String> wanted = new HashSet<>();
        for (String id : (q.s("thirdAccountIdList") == null ? "" : q.s("thirdAccountIdList")).split(",")) if (!id.trim().isEmpty()) wanted.add(id.trim());
        JsonArray a = new JsonArray();
        for (User u : s.users.values()) if (wanted.contains(u.thirdAccountId) && u != me) a.add(s.profile(u, me.accountId));
        return a;
    }

    /** The ut must belong to the account asked about. age is the account's age in whole years. */
    private User own(Req q) {
        User u = s.byToken(q.header("ut"));
        if (q.s("accountId") != null && q.i("accountId") != u.accountId) throw new Fail(-2, "ut does not match account");
        return u;
    }

    private Object property(Req q) {
        User u = own(q);
        JsonObject o = new JsonObject();
        o.addProperty("rewardType", u.userType);
        o.addProperty("age", (int) ((System.currentTimeMillis() - u.createTime) / (365L * 86400000L)));
        return o;
    }

    private Object editPayment(Req q) {
        User u = own(q);
        String pay = q.s("payAccount"), whatsapp = q.s("whatsappAccount");
        if ((pay == null || pay.isEmpty()) && (whatsapp == null || whatsapp.isEmpty())) throw new Fail(-201, "Enter an account");
        if (pay != null) u.payAccount = referrer(pay);
        if (whatsapp != null) u.whatsappAccount = referrer(whatsapp);
        return null;
    }

    /** The numbers go back in plain text, Base64-encoded as the app decodes them. */
    private Object payment(Req q) {
        User u = own(q);
        JsonObject o = new JsonObject();
        o.addProperty("payAccount", Base64.getEncoder().encodeToString(u.payAccount.getBytes(StandardCharsets.UTF_8)));
        o.addProperty("whatsappAccount", Base64.getEncoder().encodeToString(u.whatsappAccount.getBytes(StandardCharsets.UTF_8)));
        return o;
    }

    /**
     * The app sends the install referrer and the payout numbers RSA-encrypted with the public key of
     * its asset fenravo.rsa (PKCS#1 blocks in Base64); seed/fenravo-rsa.pem holds the private half. A
     * value that does not decrypt is taken as it is.
     */
    static String referrer(String param) {
        try {
            File pem = new File(new File(System.getProperty("fenravo.seed", "stubs/server/seed/seed.json")).getParentFile(), "fenravo-rsa.pem");
            StringBuilder body = new StringBuilder();
            for (String line : new String(Files.readAllBytes(pem.toPath()), StandardCharsets.UTF_8).split("\n")) {
                if (!line.startsWith("-----")) body.append(line.trim());
            }
            PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(body.toString())));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            byte[] data = Base64.getMimeDecoder().decode(param);
            int block = (((RSAKey) key).getModulus().bitLength() + 7) / 8;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int i = 0; i < data.length; i += block) out.write(cipher.doFinal(data, i, Math.min(block, data.length - i)));
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return param;
        }
    }

    /** param is the install referrer naming the inviter's link id (or ending in "/" + link id); the inviter gets the invite coins once. */
    private Object invite(Req q) {
        User me = s.byToken(q.header("ut"));
        String link = q.s("param") == null ? "" : referrer(q.s("param"));
        User inviter = s.users.values().stream().filter(u -> link.equals(u.linkId) || link.endsWith("/" + u.linkId)).findFirst().orElse(null);
        if (inviter == null || inviter == me) throw new Fail(-1, "unknown invite");
        if (me.inviterId != 0) throw new Fail(-201, "Already invited");
        me.inviterId = inviter.accountId;
        s.addCoins(inviter, s.setting("inviteCoins", 0));
        s.message(inviter.accountId, me.accountId, 11, 0, me.accountId, "");
        return null;
    }

    private Object inviteProvider(Req q) {
        User me = s.byToken(q.header("ut"));
        User inviter = s.user(me.inviterId);
        if (inviter == null) throw new Fail(-1, "no inviter");
        return s.userInfo(inviter, false);
    }

    private Object receiveLossReward(Req q) {
        User u = s.byToken(q.header("ut"));
        if (u.lossReward <= 0) throw new Fail(-1, "nothing to receive");
        s.addCoins(u, u.lossReward);
        int got = u.lossReward;
        u.lossReward = 0;
        return got;
    }

    /** Coins per action type come from settings.actionCoins; each (action, reference) pays once. */
    private Object rewardAction(Req q) {
        User u = s.requireUser(q.i("accountId"));
        int type = q.i("actionType");
        JsonObject table = s.seed.has("settings") && s.seed.getAsJsonObject("settings").has("actionCoins")
                ? s.seed.getAsJsonObject("settings").getAsJsonObject("actionCoins") : new JsonObject();
        int value = table.has(String.valueOf(type)) ? table.get(String.valueOf(type)).getAsInt()
                : Math.max(0, Math.min(q.i("value"), s.setting("maxActionCoins", 0)));
        if (!paidActions.add(u.accountId + ":" + type + ":" + q.i("referenceId"))) value = 0;
        s.addCoins(u, value);
        JsonObject o = new JsonObject();
        o.addProperty("rewardValue", value);
        o.addProperty("actionType", type);
        return o;
    }

    /** Moves coins from the ut's account to the post's author; too few coins answer -201 with data 10. */
    private Object rewardPost(Req q) {
        User u = s.byToken(q.header("ut"));
        Post p = s.post(q.i("fenravoId"));
        int coins = q.i("coins");
        if (coins <= 0) throw new Fail(-1, "bad amount");
        if (u.coins < coins) throw new Fail(-201, "You don't have enough coins", 10);
        u.coins -= coins;
        s.addCoins(s.user(p.authorId), coins);
        s.rewards.computeIfAbsent(p.fenravoId, k -> new ArrayList<>()).add(new int[]{u.accountId, coins});
        s.message(p.authorId, u.accountId, 11, p.fenravoId, coins, String.valueOf(coins));
        return null;
    }

    private Object rewardList(Req q) {
        User me = s.byToken(q.header("ut"));
        List<int[]> list = s.rewards.getOrDefault(q.i("fenravoId"), new ArrayList<>());
        JsonArray users = new JsonArray();
        for (int[] r : list) {
            User u = s.user(r[0]);
            if (u == null) continue;
            JsonObject o = s.recommendUser(u, me.accountId);
            o.addProperty("coins", r[1]);
            users.add(o);
        }
        JsonObject o = new JsonObject();
        o.addProperty("rewardCount", list.size());
        o.add("userAccounts", users);
        return o;
    }

    /** type 1 ranks by coins, any other type by published posts. */
    private Object rank(Req q) {
        int viewer = q.i("loginUserId"), type = q.i("type");
        JsonArray a = new JsonArray();
        List<User> list = new ArrayList<>(s.users.values());
        list.sort(Comparator.comparingLong((User u) -> type == 1 ? u.coins : s.postCount(u.accountId)).reversed());
        for (User u : Store.first(list, s.setting("rankSize", 20))) {
            JsonObject o = new JsonObject();
            o.addProperty("accountId", u.accountId);
            o.addProperty("nickName", u.nickName);
            o.addProperty("userImage", s.url(u.userImage));
            o.addProperty("userImageNew", s.url(u.userImage));
            o.addProperty("postCount", s.postCount(u.accountId));
            o.addProperty("point", u.coins);
            o.addProperty("isFollow", s.isFollowing(viewer, u.accountId) ? 1 : 0);
            a.add(o);
        }
        return a;
    }

    /** Each level is one step per settings.partnerStep items (posts, comments, invitees, reviews), up to 5. */
    private Object partner(Req q) {
        int id = s.requireUser(q.i("accountId")).accountId;
        int step = Math.max(1, s.setting("partnerStep", 5));
        JsonObject o = new JsonObject();
        o.addProperty("creatorLevel", Math.min(5, s.postCount(id) / step));
        o.addProperty("commenterLevel", Math.min(5, s.comments.values().stream().filter(c -> c.accountId == id).count() / step));
        o.addProperty("inviterLevel", Math.min(5, s.users.values().stream().filter(u -> u.inviterId == id).count() / step));
        o.addProperty("reviewerLevel", Math.min(5, s.posts.values().stream().filter(p -> p.reviews.containsKey(id)).count() / step));
        return o;
    }

    /** Accounts the viewer does not follow yet, most posts first, from start_index on. */
    private Object moreUsers(Req q) {
        int viewer = q.i("account_id");
        List<User> list = s.users.values().stream().filter(u -> u.accountId != viewer && !s.isFollowing(viewer, u.accountId))
                .sorted(Comparator.comparingLong((User u) -> s.postCount(u.accountId)).reversed()).collect(Collectors.toList());
        int from = Math.max(0, q.i("start_index"));
        JsonArray a = new JsonArray();
        for (int i = from; i < list.size() && i < from + Math.max(1, q.i("size", 10)); i++) a.add(s.recommendUser(list.get(i), viewer));
        return a;
    }

    /** An open after settings.lossDays away gives the returning-user reward. */
    private Object appOpen(Req q) {
        s.count("app/open");
        User u = s.user(q.i("accountId"));
        if (u == null) return null;
        long now = System.currentTimeMillis();
        if (u.lastOpen > 0 && now - u.lastOpen > s.setting("lossDays", 3) * 86400000L) u.lossReward = s.setting("lossCoins", 0);
        u.lastOpen = now;
        return null;
    }

    private Object attitude(Req q) {
        int id = s.requireUser(q.i("accountId")).accountId;
        if (q.i("authorId") > 0) s.mutedAuthors.computeIfAbsent(id, k -> new HashSet<>()).add(q.i("authorId"));
        s.mutedLabels.computeIfAbsent(id, k -> new HashSet<>()).addAll(q.ints("labelIds"));
        return null;
    }

    /** New posts of followed accounts since the last ask: {accountId, fenravoCount, nickName of the newest author}. */
    private Object followUpdates(Req q) {
        int id = q.i("accountId");
        long since = s.followCountRead.getOrDefault(id, System.currentTimeMillis() - 86400000L);
        s.followCountRead.put(id, System.currentTimeMillis());
        List<Post> fresh = s.feed(id, p -> s.isFollowing(id, p.authorId) && p.createTime > since);
        JsonObject o = new JsonObject();
        o.addProperty("accountId", id);
        o.addProperty("fenravoCount", fresh.size());
        o.addProperty("nickName", fresh.isEmpty() ? "" : s.requireUser(fresh.get(0).authorId).nickName);
        return o;
    }
}
