// Part of the stand-in for the app's backend: app config, events, languages, templates, the fun tools
// (calendar, quizzes, brain games), statistics collectors, the update check, and Firebase Remote Config's
// backend (its template, as the REST API publishes it, and the client's fetch).
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import stubs.server.FenravoServer.Bare;
import stubs.server.FenravoServer.Fail;
import stubs.server.FenravoServer.Req;
import stubs.server.FenravoServer.Router;
import stubs.server.Store.User;

/**
 * Serves config, seed-backed lists, the fun tools, statistics and the Remote Config backend. Most
 * answers are read from Store seed sections. The two fields are this object's own state: rewards
 * already paid and the current Remote Config template.
 */
final class ConfigHandlers {
    private final Store s;
    /** "account:group:activeId" brain rewards already paid. */
    private final Set<String> paid = new HashSet<>();
    /** The Remote Config template: {"parameters": {key: {"defaultValue": {"value": ...}}}}. */
    private JsonObject remoteConfig;

    ConfigHandlers(Store s) {
        this.s = s;
    }

    void routes(Router r) {
        r.get("/Fenravo/config/info", this::config);
        r.get("/Fenravo/config/events", this::events);
        r.get("/Fenravo/config/gif/urls", q -> s.section("gifGroups"));
        r.get("/Fenravo/user/language/list", q -> s.section("languages"));
        r.get("/Fenravo/detail/language/list", q -> s.section("languages"));
        r.get("/Fenravo/comment/template", q -> s.section("commentTemplates"));
        r.get("/Fenravo/image/edit/template", this::imageEdit);
        r.get("/fakebook/font/list", q -> s.section("fonts"));
        r.get("/fakebook/template/list", this::templateLabels);
        r.get("/fakebook/template/label", this::templateLabel);
        r.get("/fakebook/template/detail", this::templateDetail);
        r.get("/fine-tools/calendar/luckynum", this::luckyNumber);
        r.get("/fine-tools/calendar/horoscope", this::horoscope);
        r.get("/fine-tools/calendar/patron", this::patron);
        r.get("/Injoy/h5/quiz/list", this::quizzes);
        r.get("/Injoy/h5/quiz/detail", q -> quizDetail(quiz(q.i("quizId"))));
        r.post("/Injoy/h5/quiz/user/choice", this::quizChoice);
        r.get("/Fenravo/brain/earn", q -> group(q.i("groupId")).get("questions"));
        r.post("/Fenravo/brain/earner/reward", this::brainReward);
        r.post("/Fenravo/quiztime/answer", this::quizTimeAnswer);
        // The event name comes from the JSON body. A missing event or a non-object body counts as
        // "event " with an empty name.
        r.post("/user/data/collect", q -> count("event " + json(q, "event")));
        r.post("/demo-base-api/collect/", q -> {
            s.count("collect " + q.s("action_type"));
            // Reads the counter right after counting, so the reply carries the running total for
            // that action_type.
            return new Bare("collected " + s.counters.get("collect " + q.s("action_type")));
        });
        r.get("/upgrade/info", this::upgrade);
        r.post("/v1/projects/{project}/namespaces/firebase:fetch", this::remoteConfigFetch);
        // A PUT replaces the whole template. Later fetches serve it instead of the seed.
        r.put("/v1/projects/{project}/remoteConfig", q -> new Bare(remoteConfig = q.json().getAsJsonObject()));
    }

    /** The template's default values as the client's entries. */
    private Object remoteConfigFetch(Req q) {
        // The seed template is loaded on the first fetch, unless a PUT has already set one.
        if (remoteConfig == null) remoteConfig = object("remoteConfig");
        JsonObject entries = new JsonObject();
        JsonObject parameters = remoteConfig.has("parameters") ? remoteConfig.getAsJsonObject("parameters") : new JsonObject();
        // Each parameter must carry defaultValue.value. The value is sent as a string whatever its
        // JSON type.
        for (String key : parameters.keySet()) {
            entries.addProperty(key, parameters.getAsJsonObject(key).getAsJsonObject("defaultValue").get("value").getAsString());
        }
        JsonObject o = new JsonObject();
        o.add("entries", entries);
        // An empty or absent parameters object gives no entries and the state NO_TEMPLATE.
        o.addProperty("state", entries.size() == 0 ? "NO_TEMPLATE" : "UPDATE");
        return new Bare(o);
    }

    private Object count(String what) {
        s.count(what);
        return null;
    }

    /**
     * Gives "" when the body is not an object or lacks the key.
     */
    private static String json(Req q, String key) {
        JsonElement e = q.json();
        return e.isJsonObject() && e.getAsJsonObject().has(key) ? e.getAsJsonObject().get(key).getAsString() : "";
    }

    /**
     * A seed section that is not an object reads as an empty object.
     */
    private JsonObject object(String key) {
        JsonElement e = s.section(key);
        return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    /** The seed config; without a domain list the media host is this server. */
    private Object config(Req q) {
        JsonObject c = object("config");
        if (!c.has("domainList")) {
            JsonArray list = new JsonArray();
            JsonObject d = new JsonObject();
            // The single entry points at s.base with weight 1.
            d.addProperty("domain", s.base);
            d.addProperty("weight", 1);
            list.add(d);
            c.add("domainList", list);
        }
        return c;
    }

    /** Each event runs from server start for its "days". */
    private Object events(Req q) {
        JsonArray out = new JsonArray();
        for (JsonElement e : s.section("events").getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            o.addProperty("beginTime", s.startTime);
            // Absent days means 30. For example, days 7 gives endTime = startTime + 7 × 86400000 =
            // startTime + 604800000 ms.
            o.addProperty("endTime", s.startTime + (o.has("days") ? o.get("days").getAsLong() : 30) * 86400000L);
            out.add(o);
        }
        return out;
    }

    private Object imageEdit(Req q) {
        Set<String> types = new HashSet<>();
        // typeList is split on commas with blanks dropped. If nothing is left, the filter is off
        // and every entry is returned.
        for (String t : (q.s("typeList") == null ? "" : q.s("typeList")).split(",")) if (!t.trim().isEmpty()) types.add(t.trim());
        JsonArray out = new JsonArray();
        for (JsonElement e : s.section("imageEdit").getAsJsonArray()) {
            if (types.isEmpty() || types.contains(e.getAsJsonObject().get("type").getAsString())) out.add(e);
        }
        return out;
    }

    /** A template topic with its first count previews; "more" says whether it has others. */
    private JsonObject fakeLabel(JsonObject label, int count) {
        JsonArray previews = new JsonArray();
        JsonArray ids = label.getAsJsonArray("templates");
        for (JsonElement id : ids) {
            if (previews.size() >= count) break;
            JsonObject t = template(id.getAsInt());
            JsonObject p = new JsonObject();
            // A preview copies only these four fields of the template, where present. Every listed
            // id must exist, or template throws.
            for (String k : new String[]{"id", "previewUrl", "title", "format"}) if (t.has(k)) p.add(k, t.get(k));
            previews.add(p);
        }
        JsonObject o = new JsonObject();
        o.addProperty("labelId", label.get("labelId").getAsString());
        o.addProperty("labelName", label.get("labelName").getAsString());
        o.addProperty("isCustom", label.has("isCustom") ? label.get("isCustom").getAsInt() : 0);
        // For example, 6 template ids with count 4 give 4 previews, more 1 and total "6". total is
        // sent as a string.
        o.addProperty("more", ids.size() > previews.size() ? 1 : 0);
        o.addProperty("total", String.valueOf(ids.size()));
        o.add("templates", previews);
        return o;
    }

    private JsonObject template(int id) {
        for (JsonElement e : object("fakebook").getAsJsonArray("templates")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        }
        throw new Fail(-1, "no template " + id);
    }

    private Object templateLabels(Req q) {
        JsonArray out = new JsonArray();
        // count defaults to 4 and is raised to at least 1, so count=0 still gives one preview per
        // topic.
        for (JsonElement e : object("fakebook").getAsJsonArray("labels")) out.add(fakeLabel(e.getAsJsonObject(), Math.max(1, q.i("count", 4))));
        return out;
    }

    private Object templateLabel(Req q) {
        for (JsonElement e : object("fakebook").getAsJsonArray("labels")) {
            JsonObject l = e.getAsJsonObject();
            // Integer.MAX_VALUE previews every template, so a single topic always answers with
            // more 0.
            if (l.get("labelId").getAsInt() == q.i("labelId")) return fakeLabel(l, Integer.MAX_VALUE);
        }
        throw new Fail(-1, "no template topic " + q.i("labelId"));
    }

    private Object templateDetail(Req q) {
        return template(q.i("id"));
    }

    /** A seed list entry for a language, falling back to the default ("en") list. */
    private JsonArray texts(String key, String lang) {
        JsonObject c = object("calendar").getAsJsonObject(key);
        // A null lang looks up the "" key. A language with no list falls back to "en".
        return c.has(lang == null ? "" : lang) ? c.getAsJsonArray(lang) : c.getAsJsonArray("en");
    }

    private static int hash(String... parts) {
        // Joining with "|" keeps the parts apart, so ("1","23") and ("12","3") hash differently.
        return Math.abs(String.join("|", parts).hashCode());
    }

    /** The birthday's digits summed down to one digit pick the reading. */
    private Object luckyNumber(Req q) {
        String birthday = q.s("birthday") == null ? "" : q.s("birthday");
        int sum = 0;
        // Only digits count. For example, "1990-07-15" sums to 32, then 3+2 = 5, giving reading
        // (5-1) % size. A birthday with no digits, or only zeros, sums to 0 and fails.
        for (char c : birthday.toCharArray()) if (Character.isDigit(c)) sum += c - '0';
        if (sum == 0) throw new Fail(-1, "bad birthday");
        while (sum > 9) sum = sum / 10 + sum % 10;
        JsonArray readings = texts("lucky", q.s("lang"));
        JsonObject o = new JsonObject();
        o.addProperty("number", sum);
        o.addProperty("result", readings.get((sum - 1) % readings.size()).getAsString());
        o.addProperty("imageUrl", object("calendar").get("image").getAsString());
        return o;
    }

    /** Today's fortune of a sign: stars and text follow from sign and date. */
    private Object horoscope(Req q) {
        int sign = q.i("horoscopeId");
        if (sign < 1 || sign > 12) throw new Fail(-1, "bad horoscopeId");
        // The day follows the server's default time zone. Stars and text stay the same for a sign
        // all day and change when the date does.
        String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
        JsonArray texts = texts("fortunes", q.s("lang"));
        JsonObject o = new JsonObject();
        String[] stars = {"sexStar", "vibeStar", "successStar", "hustleStar"};
        // hash % 5 is 0 to 4, so each star rating is 1 to 5.
        for (String star : stars) o.addProperty(star, 1 + hash(day, String.valueOf(sign), star) % 5);
        o.addProperty("todayFortune", texts.get(hash(day, String.valueOf(sign)) % texts.size()).getAsString());
        JsonArray out = new JsonArray();
        out.add(o);
        return out;
    }

    /** The name picks a patron. */
    private Object patron(Req q) {
        String name = q.s("name") == null ? "" : q.s("name").trim().toLowerCase();
        if (name.isEmpty()) throw new Fail(-1, "no name");
        JsonArray list = object("calendar").getAsJsonArray("patrons");
        // The name is trimmed and lowercased before hashing, so "Ana " and "ana" get the same
        // patron. The copy keeps the {name} replacement out of the seed.
        JsonObject p = list.get(hash(name) % list.size()).getAsJsonObject().deepCopy();
        // The message gets the trimmed name in its original case.
        p.addProperty("message", p.get("message").getAsString().replace("{name}", q.s("name").trim()));
        return p;
    }

    private JsonObject quiz(int id) {
        for (JsonElement e : s.section("quizzes").getAsJsonArray()) if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        throw new Fail(-1, "no quiz " + id);
    }

    private Object quizzes(Req q) {
        JsonArray out = new JsonArray();
        for (JsonElement e : s.section("quizzes").getAsJsonArray()) {
            JsonObject z = e.getAsJsonObject(), o = new JsonObject();
            o.add("id", z.get("id"));
            o.add("name", z.get("name"));
            o.add("quizImage", z.get("quizImage"));
            // quizNum is the number of seed questions in the quiz.
            o.addProperty("quizNum", z.getAsJsonArray("questions").size());
            out.add(o);
        }
        return out;
    }

    private Object quizDetail(JsonObject z) {
        // Works on a deep copy, so the seed keeps its results and scores. The client sees no
        // scoring, which stays for quizChoice alone.
        JsonObject o = z.deepCopy();
        o.remove("results");
        for (JsonElement question : o.getAsJsonArray("questions")) {
            for (JsonElement c : question.getAsJsonObject().getAsJsonArray("choices")) c.getAsJsonObject().remove("score");
        }
        return o;
    }

    /** The chosen answers' scores add up; the result with the highest minScore reached wins. */
    private Object quizChoice(Req q) {
        JsonObject z = quiz(q.i("quizId"));
        int score = 0;
        // userChoices is a JSON array of {qId, cId} objects, and an absent value scores 0. Unknown
        // ids add nothing, and a pair sent twice scores twice.
        for (JsonElement choice : new JsonParser().parse(q.s("userChoices") == null ? "[]" : q.s("userChoices")).getAsJsonArray()) {
            int qId = choice.getAsJsonObject().get("qId").getAsInt(), cId = choice.getAsJsonObject().get("cId").getAsInt();
            for (JsonElement question : z.getAsJsonArray("questions")) {
                if (question.getAsJsonObject().get("id").getAsInt() != qId) continue;
                for (JsonElement c : question.getAsJsonObject().getAsJsonArray("choices")) {
                    if (c.getAsJsonObject().get("id").getAsInt() == cId) score += c.getAsJsonObject().get("score").getAsInt();
                }
            }
        }
        JsonObject best = null;
        for (JsonElement e : z.getAsJsonArray("results")) {
            JsonObject r = e.getAsJsonObject();
            // Keeps the highest minScore not above the score. For example, minScores 0, 10 and 20
            // with score 14 pick the 10 result. If every minScore is above the score, the request
            // fails.
            if (r.get("minScore").getAsInt() <= score && (best == null || r.get("minScore").getAsInt() > best.get("minScore").getAsInt())) best = r;
        }
        if (best == null) throw new Fail(-1, "no result");
        JsonObject o = new JsonObject();
        o.add("id", z.get("id"));
        o.add("resultId", best.get("resultId"));
        o.add("resultImage", best.get("resultImage"));
        o.add("description", best.get("description"));
        return o;
    }

    private JsonObject group(int id) {
        for (JsonElement e : s.section("brain").getAsJsonArray()) if (e.getAsJsonObject().get("groupId").getAsInt() == id) return e.getAsJsonObject();
        throw new Fail(-1, "no question group " + id);
    }

    /** Coins per right answer (settings.brainCoins), at most one per question, once per group and active id. */
    private Object brainReward(Req q) {
        // The account comes from the "ut" header token.
        User u = s.byToken(q.header("ut"));
        int questions = group(q.i("groupId")).getAsJsonArray("questions").size();
        // correctCount is clamped to between 0 and the group's question count. For example, 12
        // correct out of 10 questions with brainCoins 5 pays 10 × 5 = 50.
        int coins = Math.max(0, Math.min(q.i("correctCount"), questions)) * s.setting("brainCoins", 0);
        // The key is recorded before paying, so a repeat for the same account, group and activeId
        // fails with -201 and pays nothing.
        if (!paid.add(u.accountId + ":" + q.i("groupId") + ":" + q.s("activeId"))) throw new Fail(-201, "Reward already received");
        s.addCoins(u, coins);
        return coins;
    }

    /** Only head_info is sent, so the coins go to the account registered from that device. */
    private Object quizTimeAnswer(Req q) {
        // Only isCorrect == 1 earns quizTimeCoins. Any other value pays 0, yet the device lookup
        // still runs.
        int coins = q.i("isCorrect") == 1 ? s.setting("quizTimeCoins", 0) : 0;
        String head = q.header("head_info");
        try {
            // A missing header, bad JSON or no deviceId all become Fail -2. Every user registered
            // with that device is paid. If none is, the coins are still reported but nobody gets
            // them.
            String device = new JsonParser().parse(head).getAsJsonObject().get("deviceId").getAsString();
            for (User u : s.users.values()) if (device.equals(u.deviceId)) s.addCoins(u, coins);
        } catch (RuntimeException e) {
            throw new Fail(-2, "no device in head_info");
        }
        return coins;
    }

    /** The newest seed release of the package (bare UpgradeInfo); no release answers the caller's own version. */
    private Object upgrade(Req q) {
        String pkg = q.s("packageName") == null ? "" : q.s("packageName");
        JsonObject best = null;
        for (JsonElement e : s.section("upgrade").getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            // Picks the release of the asked package with the highest versionCode, matching on the
            // seed's pacakageName field.
            if (pkg.equals(o.get("pacakageName").getAsString()) && (best == null || o.get("versionCode").getAsInt() > best.get("versionCode").getAsInt())) best = o;
        }
        if (best == null) {
            best = new JsonObject();
            // With no release found, the answer echoes the caller's own versionCode, so the caller
            // sees nothing newer.
            best.addProperty("versionCode", q.i("versionCode"));
            best.addProperty("pacakageName", pkg);
        }
        return new Bare(best);
    }
}
