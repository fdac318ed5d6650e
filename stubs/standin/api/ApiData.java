// Stands in for the API backend's storage: users, opus, comments, topics, messages and the seeded originals.
package standin.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/** In-memory state of the stand-in and the JSON views the app's beans parse. */
class ApiData {
    static final int PAGE = 30;
    static final String[] SETTINGS = {"comment", "follow", "loveOpus", "followOpus", "loveComment", "replyComment"};

    static class U {
        String uid, phone = "", password, nickname, avatar = "", sign = "", agent = "";
        String wx, wxName = "", wb, wbName = "";
        final Set<String> follows = new LinkedHashSet<>(), blocks = new LinkedHashSet<>();
        final Set<String> liked = new LinkedHashSet<>(), collects = new LinkedHashSet<>();
        final Map<String, Integer> settings = new HashMap<>();
        final Map<String, Long> cursors = new HashMap<>();
    }

    static class Opus {
        String id, uid, name = "", srcUri = "", thumb = "", originalId = "", topicId = "", sourceType = "", sourceUrl = "", md5 = "";
        int w, h, mode, playNum, shares;
        long time;
        boolean deleted;
        JsonArray images = new JsonArray();
        final Set<String> likes = new LinkedHashSet<>();
    }

    static class Cmt {
        String id, opusId, uid, pid = "", content;
        long time;
        final Set<String> likes = new LinkedHashSet<>();
    }

    static class Topic {
        String id, name, desc = "", uid;
        long time;
        int superTopic;
    }

    static class Msg {
        long seq, time;
        String to, from, type, opusId = "", cmntId = "", content = "";
        JsonObject system;
    }

    final ApiStandIn srv;
    final JsonObject seed;
    final Map<String, U> users = new LinkedHashMap<>();
    final Map<String, String> tokens = new HashMap<>();
    final Map<String, String> sms = new HashMap<>();
    final Map<String, String[]> smsTokens = new HashMap<>();
    final Map<String, Opus> opus = new LinkedHashMap<>();
    final Map<String, Cmt> comments = new LinkedHashMap<>();
    final Map<String, Topic> topics = new LinkedHashMap<>();
    final Map<String, JsonObject> originals = new LinkedHashMap<>();
    final List<Msg> msgs = new ArrayList<>();
    final Map<String, Integer> keywords = new HashMap<>();
    final List<String> logs = new ArrayList<>();
    private long seq = 10000;

    ApiData(ApiStandIn srv) {
        this.srv = srv;
        seed = readSeed();
        for (JsonElement e : seed.getAsJsonArray("originals")) {
            originals.put(e.getAsJsonObject().get("originalId").getAsString(), e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("topics")) {
            JsonObject o = e.getAsJsonObject();
            Topic t = new Topic();
            t.id = o.get("topicId").getAsString();
            t.name = o.get("topicName").getAsString();
            t.desc = o.get("desc").getAsString();
            t.superTopic = o.get("isSuperTopic").getAsInt();
            t.time = now();
            topics.put(t.id, t);
        }
    }

    /** stubs/standin-data/api-seed.json: from the class path, else from the source tree. */
    private static JsonObject readSeed() {
        try {
            InputStream in = ApiData.class.getResourceAsStream("/standin-data/api-seed.json");
            if (in == null) in = Files.newInputStream(new File("stubs/standin-data/api-seed.json").toPath());
            try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                return JsonParser.parseReader(r).getAsJsonObject();
            }
        } catch (Exception e) {
            throw new IllegalStateException("api-seed.json of the API stand-in not found", e);
        }
    }

    String id() {
        return String.valueOf(++seq);
    }

    static String token() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v : srv.gson.toJsonTree(v));
        }
        return o;
    }

    /** One page of a list as {hasNext, nextOffset, list}; the offset is the index to start at. */
    <T> JsonObject page(List<T> all, String offset, Function<T, Object> view) {
        int from = 0;
        try {
            from = Math.max(0, Integer.parseInt(offset));
        } catch (NumberFormatException ignored) {
        }
        int to = Math.min(all.size(), from + PAGE);
        JsonArray list = new JsonArray();
        for (int i = from; i < to; i++) list.add(srv.gson.toJsonTree(view.apply(all.get(i))));
        return obj("hasNext", to < all.size(), "nextOffset", String.valueOf(to), "list", list);
    }

    U user(String uid) {
        U u = users.get(uid);
        if (u == null) throw new ApiStandIn.Fail(404, "用户不存在");
        return u;
    }

    U byPhone(String phone) {
        for (U u : users.values()) if (phone.equals(u.phone)) return u;
        return null;
    }

    U newUser(String nickname) {
        U u = new U();
        u.uid = id();
        u.nickname = nickname;
        for (String k : SETTINGS) u.settings.put(k, 1);
        users.put(u.uid, u);
        JsonObject w = seed.getAsJsonObject("welcome");
        Msg m = message(u.uid, null, "8", "setting-free", null, null, w.get("content").getAsString());
        if (m != null) m.system = w;
        return u;
    }

    /** 0 none, 1 viewer follows u, 2 u follows viewer, 3 both, 7 viewer blocked u, 8 u blocked viewer. */
    static int relation(U viewer, U u) {
        if (viewer == null || viewer == u) return 0;
        if (viewer.blocks.contains(u.uid)) return 7;
        if (u.blocks.contains(viewer.uid)) return 8;
        boolean a = viewer.follows.contains(u.uid), b = u.follows.contains(viewer.uid);
        return a && b ? 3 : a ? 1 : b ? 2 : 0;
    }

    boolean blockedEither(U viewer, String uid) {
        return viewer != null && (viewer.blocks.contains(uid) || users.get(uid).blocks.contains(viewer.uid));
    }

    List<U> fans(U u) {
        return users.values().stream().filter(x -> x.follows.contains(u.uid)).collect(Collectors.toList());
    }

    List<Opus> opusOf(U u) {
        return visible(null, o -> o.uid.equals(u.uid));
    }

    JsonObject counts(U u) {
        int likes = 0;
        for (Opus o : opusOf(u)) likes += o.likes.size();
        return obj("follow", u.follows.size(), "fans", fans(u).size(), "like", likes,
                "myOpus", opusOf(u).size(), "likeOpus", u.liked.size());
    }

    JsonObject userJson(U u, U viewer) {
        return obj("uid", u.uid, "nickname", u.nickname, "avatar", srv.abs(u.avatar), "sign", u.sign.isEmpty() ? null : u.sign,
                "relation", relation(viewer, u), "counts", counts(u));
    }

    /** The User a login answers: the profile with a fresh token. */
    JsonObject login(U u) {
        String t = token();
        tokens.put(t, u.uid);
        JsonObject o = userJson(u, u);
        o.addProperty("token", t);
        return o;
    }

    /** Opus not deleted, newest first, without those of users the viewer blocked or who blocked the viewer. */
    List<Opus> visible(U viewer, Predicate<Opus> keep) {
        List<Opus> out = new ArrayList<>();
        for (Opus o : opus.values()) {
            if (!o.deleted && !blockedEither(viewer, o.uid) && keep.test(o)) out.add(0, o);
        }
        return out;
    }

    Opus opus(String id) {
        Opus o = opus.get(id);
        if (o == null || o.deleted) throw new ApiStandIn.Fail(404, "作品不存在或已删除");
        return o;
    }

    JsonObject opusJson(Opus o, U viewer) {
        JsonObject orig = originals.containsKey(o.originalId) ? originalData(originals.get(o.originalId)) : null;
        Topic t = topics.get(o.topicId);
        List<Cmt> hot = hotComments(o.id);
        int cmts = (int) comments.values().stream().filter(c -> c.opusId.equals(o.id)).count();
        return obj("opusId", o.id, "name", o.name, "desc", o.name, "thumb", srv.abs(o.thumb), "srcUri", srv.abs(o.srcUri),
                "w", o.w, "h", o.h, "mode", o.mode, "playNum", o.playNum, "count", o.playNum,
                "isLike", viewer != null && o.likes.contains(viewer.uid),
                "collection", viewer != null && viewer.collects.contains(o.originalId),
                "originalId", o.originalId, "user", userJson(users.get(o.uid), viewer), "OriginalData", orig,
                "image", o.images, "topic", t == null ? obj("topicId", "", "topicName", "") : topicJson(t, viewer),
                "hotComments", hot.isEmpty() ? null : cmtJson(hot.get(0), viewer, true),
                "sns", obj("comment", cmts, "love", o.likes.size(), "share", o.shares),
                "externalSourceInfo", o.sourceUrl.isEmpty() ? null : obj("sourceType", o.sourceType, "sourceUrl", o.sourceUrl));
    }

    JsonObject original(String id) {
        JsonObject o = originals.get(id);
        if (o == null) throw new ApiStandIn.Fail(404, "素材不存在");
        return o;
    }

    int uses(String originalId) {
        return visible(null, o -> o.originalId.equals(originalId)).size();
    }

    /** An original as OriginalData: the seeded fields, addresses on this server, its use count. */
    JsonObject originalData(JsonObject seedItem) {
        JsonObject o = seedItem.deepCopy();
        o.remove("category");
        for (String k : new String[]{"srcUri", "thumb"}) o.addProperty(k, srv.abs(o.get(k).getAsString()));
        o.addProperty("count", String.valueOf(uses(o.get("originalId").getAsString())));
        return o;
    }

    /** An original as a list item (VideoItemModel) of the pickers and searches. */
    JsonObject originalItem(JsonObject seedItem, U viewer) {
        JsonObject data = originalData(seedItem);
        JsonObject o = data.deepCopy();
        o.addProperty("count", uses(seedItem.get("originalId").getAsString()));
        o.addProperty("collection", viewer != null && viewer.collects.contains(o.get("originalId").getAsString()));
        o.add("OriginalData", data);
        return o;
    }

    List<JsonObject> originalsBy(Predicate<JsonObject> keep) {
        List<JsonObject> out = originals.values().stream().filter(keep).collect(Collectors.toList());
        out.sort(Comparator.comparingInt(o -> -uses(o.get("originalId").getAsString())));
        return out;
    }

    JsonObject topicJson(Topic t, U viewer) {
        List<Opus> used = visible(null, o -> o.topicId.equals(t.id));
        return obj("topicId", t.id, "topicName", t.name, "desc", t.desc, "createTime", t.time,
                "usedOpus", used.size(), "usedUser", used.stream().map(o -> o.uid).distinct().count(),
                "user", t.uid == null ? null : userJson(users.get(t.uid), viewer), "isSuperTopic", t.superTopic);
    }

    Cmt comment(String id) {
        Cmt c = comments.get(id);
        if (c == null) throw new ApiStandIn.Fail(404, "评论不存在");
        return c;
    }

    List<Cmt> hotComments(String opusId) {
        List<Cmt> out = comments.values().stream().filter(c -> c.opusId.equals(opusId) && !c.likes.isEmpty())
                .collect(Collectors.toList());
        out.sort(Comparator.comparingInt(c -> -c.likes.size()));
        return out;
    }

    JsonObject opusInfo(String opusId) {
        Opus o = opus.get(opusId);
        return o == null ? null : obj("opusid", o.id, "thumb", srv.abs(o.thumb), "mode", o.mode, "deleted", o.deleted);
    }

    /** A comment as ReplyItemModel; withParent adds the comment it replies to. */
    JsonObject cmtJson(Cmt c, U viewer, boolean withParent) {
        U author = users.get(c.uid);
        Cmt parent = comments.get(c.pid);
        Opus o = opus.get(c.opusId);
        return obj("cmntId", c.id, "pcmntId", c.pid, "content", c.content, "timestamp", c.time,
                "uid", c.uid, "fromUid", c.uid, "user", userJson(author, viewer), "fromUser", userJson(author, viewer),
                "toUid", parent != null ? parent.uid : o.uid, "feedId", c.opusId, "clipId", c.opusId,
                "opusInfo", opusInfo(c.opusId), "isLike", viewer != null && c.likes.contains(viewer.uid),
                "lovedUser", c.likes.size(), "type", 1,
                "parent", withParent && parent != null ? cmtJson(parent, viewer, false) : null);
    }

    /**
     * Leaves a notice for a user unless it is their own doing or they switched the setting off.
     * Types: 2 fans, 3 likes, 4 comments and replies, 5 new opus of a followed user, 8 system.
     */
    Msg message(String to, String from, String type, String setting, String opusId, String cmntId, String content) {
        U u = users.get(to);
        if (to.equals(from) || (u.settings.containsKey(setting) && u.settings.get(setting) == 0)) return null;
        Msg m = new Msg();
        m.seq = ++seq;
        m.time = now();
        m.to = to;
        m.from = from;
        m.type = type;
        m.opusId = opusId == null ? "" : opusId;
        m.cmntId = cmntId == null ? "" : cmntId;
        m.content = content;
        msgs.add(m);
        return m;
    }

    List<Msg> messages(U u, String type) {
        List<Msg> out = new ArrayList<>();
        for (Msg m : msgs) if (m.to.equals(u.uid) && m.type.equals(type)) out.add(0, m);
        return out;
    }

    JsonObject msgJson(Msg m, U viewer) {
        U from = m.from == null ? null : users.get(m.from);
        Cmt c = comments.get(m.cmntId);
        Long read = viewer.cursors.get(m.type);
        JsonObject o = obj("timestamp", m.time, "uid", m.to, "fromUid", m.from, "toUid", m.to, "type", Integer.parseInt(m.type),
                "user", from == null ? null : userJson(from, viewer), "fromUser", from == null ? null : userJson(from, viewer),
                "content", m.content, "cmntId", m.cmntId, "pcmntId", c == null ? "" : c.pid, "feedId", m.opusId,
                "clipId", m.opusId, "opusInfo", opusInfo(m.opusId), "cursor", String.valueOf(m.seq),
                "unread", read == null || m.seq > read, "isLike", c != null && c.likes.contains(viewer.uid),
                "parent", c != null && comments.containsKey(c.pid) ? cmtJson(comments.get(c.pid), viewer, false) : null);
        if (m.system != null) {
            for (String k : new String[]{"title", "link", "linktext", "image"}) o.addProperty(k, srv.abs(m.system.get(k).getAsString()));
        }
        return o;
    }

    /** Unread count and newest cursor of one message type, as CursorModel. */
    JsonObject cursorModel(U u, String type) {
        List<Msg> list = messages(u, type);
        Long read = u.cursors.get(type);
        long unread = list.stream().filter(m -> read == null || m.seq > read).count();
        return obj("count", unread, "cursor", list.isEmpty() ? "" : String.valueOf(list.get(0).seq));
    }

    void searched(String keyword) {
        if (!keyword.trim().isEmpty()) keywords.merge(keyword.trim(), 1, Integer::sum);
    }

    static boolean has(String text, String keyword) {
        return text != null && !keyword.isEmpty() && text.toLowerCase().contains(keyword.toLowerCase());
    }
}
