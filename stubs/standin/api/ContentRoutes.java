// Stands in for the API backend's content side: opus, likes, comments, topics, originals, search, messages, uploads, share, settings, logs.
package standin.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import standin.api.ApiData.Cmt;
import standin.api.ApiData.Msg;
import standin.api.ApiData.Opus;
import standin.api.ApiData.Topic;
import standin.api.ApiData.U;
import standin.api.ApiStandIn.Call;
import standin.api.ApiStandIn.Fail;
import standin.api.ApiStandIn.Raw;

import static standin.api.AccountRoutes.need;

class ContentRoutes {
    /** The picker's collect category (ChooseTypeModel.COLLECT_TYPE_ID). */
    private static final String COLLECT = "999997";
    /** The older picker's recommended list (SelectRecycleViewPresenter.RECOMMEND_TYPE): every original. */
    private static final String RECOMMEND = "1";
    private static final String[] COUNT_TYPES = {"FOLLOW", "2", "LOVE", "3", "COMMENT", "4", "SYSTEM", "8"};
    private final ApiStandIn s;
    private final ApiData d;
    private final Map<String, Map<Integer, Integer>> blocks = new HashMap<>();

    ContentRoutes(ApiStandIn s, ApiData d, AccountRoutes accounts) {
        this.s = s;
        this.d = d;
        s.on("/api/opus/add", this::add);
        s.on("/api/opus/get", c -> d.opusJson(d.opus(need(c, "opusid")), c.viewer()));
        s.on("/api/opus/delOpus", c -> {
            Opus o = d.opus(need(c, "opusid"));
            if (!o.uid.equals(c.me().uid)) throw new Fail(403, "只能删除自己的作品");
            o.deleted = true;
            return d.obj();
        });
        s.on("/api/opus/incViewCount", c -> {
            d.opus(need(c, "opusid")).playNum++;
            return d.obj();
        });
        s.on("/api/opus/lists", c -> opusPage(c, c.p("originalId").isEmpty() ? d.visible(c.viewer(), o -> true)
                : d.visible(c.viewer(), o -> o.originalId.equals(c.p("originalId")))));
        s.on("/api/opus/getUserList", c -> {
            String uid = c.p("uid").isEmpty() ? c.me().uid : c.p("uid");
            return opusPage(c, d.visible(c.viewer(), o -> o.uid.equals(uid)));
        });
        s.on("/api/action/getLikeList", c -> {
            U u = c.p("uid").isEmpty() ? c.me() : d.user(c.p("uid"));
            List<Opus> liked = new ArrayList<>();
            for (String id : u.liked) if (!d.opus.get(id).deleted) liked.add(0, d.opus.get(id));
            return opusPage(c, liked);
        });
        s.on("/api/opus/searchOpusList", c -> {
            d.searched(c.p("keyword"));
            return searchOpus(c, c.p("keyword"));
        });
        s.on("/api/topic/getTopicList", c -> {
            String id = need(c, "topicId");
            List<Opus> list = d.visible(c.viewer(), o -> o.topicId.equals(id));
            if ("1".equals(c.p("type"))) list.sort(Comparator.comparingInt(o -> -(o.likes.size() * 10 + o.playNum)));
            return d.page(list, c.p("cursor"), o -> d.opusJson(o, c.viewer()));
        });

        s.on("/api/action/like", c -> like(c, true));
        s.on("/api/action/unLike", c -> like(c, false));
        s.on("/api/action/addShareOpus", c -> {
            d.opus(need(c, "opusid")).shares++;
            return d.obj();
        });
        s.on("/api/action/comment", this::comment);
        s.on("/api/action/delComment", c -> {
            Cmt cm = d.comment(need(c, "cmntId"));
            U me = c.me();
            if (!cm.uid.equals(me.uid) && !d.opus.get(cm.opusId).uid.equals(me.uid)) throw new Fail(403, "只能删除自己的评论");
            d.comments.remove(cm.id);
            return d.obj();
        });
        s.on("/api/action/getcommentList", c -> {
            String id = d.opus(need(c, "opusid")).id;
            List<Cmt> list = d.comments.values().stream().filter(x -> x.opusId.equals(id)).collect(Collectors.toList());
            java.util.Collections.reverse(list);
            return d.page(list, c.p("cursor"), x -> d.cmtJson(x, c.viewer(), true));
        });
        s.on("/api/action/getHotCommentList", c -> d.page(d.hotComments(need(c, "opusid")), c.p("cursor"),
                x -> d.cmtJson(x, c.viewer(), true)));
        s.on("/api/action/getComment", c -> d.cmtJson(d.comment(need(c, "cmtid")), c.viewer(), true));
        s.on("/api/action/likeCommen", c -> likeComment(c, true));
        s.on("/api/action/unLikeCommen", c -> likeComment(c, false));

        s.on("/api/action/getMsgList", c -> {
            U me = c.me();
            return d.page(d.messages(me, c.p("msgType")), c.p("cursor"), m -> d.msgJson(m, me));
        });
        s.on("/api/action/getCount", c -> {
            U me = c.me();
            JsonObject o = new JsonObject();
            for (int i = 0; i < COUNT_TYPES.length; i += 2) {
                if ("17".equals(c.p("type")) || COUNT_TYPES[i + 1].equals(c.p("type"))) {
                    o.add(COUNT_TYPES[i], d.cursorModel(me, COUNT_TYPES[i + 1]));
                }
            }
            return o;
        });
        s.on("/api/action/setCursor", c -> {
            U me = c.me();
            String type = need(c, "type");
            List<Msg> list = d.messages(me, type);
            long to = c.p("cursor").isEmpty() ? (list.isEmpty() ? 0 : list.get(0).seq) : Long.parseLong(c.p("cursor"));
            me.cursors.merge(type, to, Math::max);
            return d.obj();
        });

        s.on("/api/topic/addTopic", c -> {
            U me = c.me();
            String name = need(c, "topicName").trim();
            for (Topic t : d.topics.values()) if (t.name.equalsIgnoreCase(name)) return d.topicJson(t, me);
            Topic t = new Topic();
            t.id = d.id();
            t.name = name;
            t.desc = c.p("desc");
            t.uid = me.uid;
            t.time = ApiData.now();
            d.topics.put(t.id, t);
            return d.topicJson(t, me);
        });
        s.on("/api/topic/getTopicById", c -> {
            Topic t = d.topics.get(need(c, "topicId"));
            if (t == null) throw new Fail(404, "话题不存在");
            return d.topicJson(t, c.viewer());
        });
        s.on("/api/topic/getRecommendTopicList", c -> topicPage(c, ""));
        s.on("/api/topic/searchTopicByName", c -> {
            d.searched(c.p("keyword"));
            return topicPage(c, c.p("keyword"));
        });

        s.on("/api/opus/getOriginalCategoriesList", c -> d.obj("list", abs(d.seed.getAsJsonArray("categories"), "typeUrl")));
        s.on("/api/opus/getOriginal", c -> d.originalData(d.original(need(c, "originalId"))));
        s.on("/api/opus/getOriginalList", c -> originalPage(c, d.originalsBy(o -> true)));
        s.on("/api/opus/getOriginalListByCategory", c -> COLLECT.equals(c.p("category")) ? collected(c) : originalPage(c, d.originalsBy(o -> {
            if (RECOMMEND.equals(c.p("category"))) return true;
            for (JsonElement e : o.getAsJsonArray("category")) if (e.getAsString().equals(c.p("category"))) return true;
            return false;
        })));
        s.on("/api/opus/getUserOriginalClip", this::collected);
        s.on("/api/opus/searchOriginalList", c -> {
            d.searched(c.p("name"));
            return searchOriginals(c, c.p("name"));
        });
        s.on("/api/opus/addUserOriginal", c -> {
            c.me().collects.add(d.original(need(c, "originalId")).get("originalId").getAsString());
            return d.obj();
        });
        s.on("/api/opus/delUserOriginal", c -> {
            c.me().collects.remove(need(c, "originalId"));
            return d.obj();
        });
        s.on("/api/opus/getSdList", c -> d.obj("list", abs(d.seed.getAsJsonArray("effects"), "icon", "url")));
        s.on("/api/opus/getBgmList", c -> d.obj("hasNext", false, "nextOffset", "", "list", abs(d.seed.getAsJsonArray("music"), "url")));
        s.on("/api/opus/getHotSearch", c -> hotSearch());
        s.on("/api/opus/getTotleSearch", c -> {
            String k = c.p("keyword");
            d.searched(k);
            return d.obj("type", 0, "opus", searchOpus(c, k), "user", accounts.searchUsers(k, "0"),
                    "topic", topicPage(c, k), "original", searchOriginals(c, k));
        });

        s.on("/api/setting/getSysSetting", c -> {
            JsonObject o = d.seed.getAsJsonObject("sysSetting").deepCopy();
            o.addProperty("playerSetting", Base64.getEncoder().encodeToString(o.get("playerSetting").toString().getBytes(StandardCharsets.UTF_8)));
            return abs(o, "guildH5", "sdIcon");
        });
        s.on("/api/setting/checkAppUpdate", c -> {
            JsonObject o = abs(d.seed.getAsJsonObject("appUpdate").deepCopy(), "appUrl");
            Matcher m = Pattern.compile("Android/(\\d+)").matcher(String.valueOf(c.exchange.getRequestHeaders().getFirst("User-Agent")));
            o.addProperty("isShow", o.get("version").getAsInt() > (m.find() ? Integer.parseInt(m.group(1)) : 0));
            return o;
        });
        s.on("/api/web/getShareAddress", c -> {
            Opus o = d.opus(need(c, "opusid"));
            String title = o.name.isEmpty() ? d.users.get(o.uid).nickname + "的作品" : o.name;
            JsonObject item = d.obj("title", title, "desc", d.users.get(o.uid).nickname + "：" + title);
            return d.obj("url", s.baseUrl() + "/share?opusid=" + o.id, "opusid", o.id, "srcThumb", s.abs(o.thumb),
                    "desc", d.obj("weixin", item, "timeline", item, "qq", item, "qzone", item, "weibo", item));
        });
        s.on("/api/log/sendClientLog", c -> logged("client " + c.p("elog")));
        s.on("/api/log/mediaLog", c -> logged("media " + c.p("opusid") + " " + c.p("type") + " " + c.p("body")));
        s.on("/api/upload/common", c -> {
            ApiStandIn.Part part = c.parts.get("file");
            if (part == null) throw new Fail(400, "缺少文件");
            String name = d.id() + "_" + new File(part.filename).getName().replaceAll("[^\\w.-]", "_");
            JsonObject o = d.obj("filename", name, "url", s.putFile(name, part.data));
            JsonObject env = s.envelope(o);
            env.add("filename", o.get("filename"));
            env.add("url", o.get("url"));
            return new Raw("application/json", env.toString());
        });
        s.on("/api/upload/multipartUpload", this::block);
        s.onFree("/api/tool/getUrlInfo", this::urlInfo);
        s.on("/share", c -> sharePage(d.opus(need(c, "opusid"))));
        s.on("/index/report", c -> reportPage(c));
        s.on("/index/guide", c -> new Raw("text/html", d.seed.get("guidePage").getAsString()));
    }

    /** The viewer's collected originals, newest first (also the picker's collect category). */
    private JsonObject collected(Call c) {
        List<JsonObject> list = new ArrayList<>();
        for (String id : c.me().collects) list.add(0, d.original(id));
        return originalPage(c, list);
    }

    private Object add(Call c) {
        U me = c.me();
        Opus o = new Opus();
        o.id = d.id();
        o.uid = me.uid;
        o.time = ApiData.now();
        o.name = c.p("name");
        o.mode = "1".equals(c.p("mode")) ? 1 : 0;
        o.topicId = c.p("topicId");
        o.sourceType = c.p("sourceType");
        o.sourceUrl = c.p("sourceUrl");
        if (!d.topics.containsKey(o.topicId)) o.topicId = "";
        if (o.mode == 1) {
            for (JsonElement e : JsonParser.parseString(need(c, "images")).getAsJsonArray()) {
                JsonObject i = e.getAsJsonObject();
                o.images.add(d.obj("url", i.get("img").getAsString(), "type", i.has("type") ? i.get("type").getAsInt() : 0,
                        "imageWidth", i.has("w") ? i.get("w").getAsInt() : 0, "imageHeight", i.has("h") ? i.get("h").getAsInt() : 0));
            }
            if (o.images.size() == 0) throw new Fail(400, "没有图片");
            o.thumb = o.images.get(0).getAsJsonObject().get("url").getAsString();
        } else {
            o.srcUri = need(c, "srcUri");
            o.originalId = c.p("originalId");
            o.md5 = c.p("videoMd5");
            o.w = number(c.p("w"));
            o.h = number(c.p("h"));
            JsonObject orig = d.originals.get(o.originalId);
            o.thumb = orig != null ? orig.get("thumb").getAsString() : "";
        }
        d.opus.put(o.id, o);
        for (U fan : d.fans(me)) d.message(fan.uid, me.uid, "5", "followOpus", o.id, null, "发布了新作品");
        return d.opusJson(o, me);
    }

    private static int number(String s) {
        try {
            return (int) Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private JsonObject opusPage(Call c, List<Opus> list) {
        return d.page(list, c.p("offset"), o -> d.opusJson(o, c.viewer()));
    }

    private Object like(Call c, boolean on) {
        U me = c.me();
        Opus o = d.opus(need(c, "opusid"));
        if (on && d.blockedEither(me, o.uid)) throw new Fail(400, "你们之间存在拉黑关系");
        if (on ? o.likes.add(me.uid) : o.likes.remove(me.uid)) {
            if (on) {
                me.liked.add(o.id);
                d.message(o.uid, me.uid, "3", "loveOpus", o.id, null, "赞了你的作品");
            } else {
                me.liked.remove(o.id);
            }
        }
        return d.obj();
    }

    private Object comment(Call c) {
        U me = c.me();
        Opus o = d.opus(need(c, "opusid"));
        if (d.blockedEither(me, o.uid)) throw new Fail(400, "你们之间存在拉黑关系");
        Cmt cm = new Cmt();
        cm.id = d.id();
        cm.opusId = o.id;
        cm.uid = me.uid;
        cm.content = need(c, "content");
        cm.time = ApiData.now();
        Cmt parent = d.comments.get(c.p("pcmtId"));
        if (parent != null) {
            cm.pid = parent.id;
            d.message(parent.uid, me.uid, "4", "replyComment", o.id, cm.id, cm.content);
        }
        d.comments.put(cm.id, cm);
        if (parent == null || !parent.uid.equals(o.uid)) d.message(o.uid, me.uid, "4", "comment", o.id, cm.id, cm.content);
        return d.cmtJson(cm, me, true);
    }

    private Object likeComment(Call c, boolean on) {
        U me = c.me();
        Cmt cm = d.comment(need(c, "cmtid"));
        if (on ? cm.likes.add(me.uid) : cm.likes.remove(me.uid)) {
            if (on) d.message(cm.uid, me.uid, "3", "loveComment", cm.opusId, cm.id, "赞了你的评论");
        }
        return d.obj();
    }

    private JsonObject searchOpus(Call c, String keyword) {
        return opusPage(c, d.visible(c.viewer(), o -> ApiData.has(o.name, keyword) || ApiData.has(d.users.get(o.uid).nickname, keyword)));
    }

    private JsonObject searchOriginals(Call c, String keyword) {
        return originalPage(c, d.originalsBy(o -> ApiData.has(o.get("name").getAsString(), keyword)));
    }

    private JsonObject originalPage(Call c, List<JsonObject> list) {
        return d.page(list, c.p("offset"), o -> d.originalItem(o, c.viewer()));
    }

    /** Recommended (keyword empty) or searched topics; create tells whether the keyword names no topic yet. */
    private JsonObject topicPage(Call c, String keyword) {
        List<Topic> list = d.topics.values().stream().filter(t -> keyword.isEmpty() || ApiData.has(t.name, keyword))
                .collect(Collectors.toList());
        list.sort(Comparator.comparingInt((Topic t) -> -t.superTopic).thenComparingInt(t -> -d.visible(null, o -> o.topicId.equals(t.id)).size()));
        JsonObject page = d.page(list, c.p("offset"), t -> d.topicJson(t, c.viewer()));
        page.addProperty("create", !keyword.trim().isEmpty() && list.stream().noneMatch(t -> t.name.equalsIgnoreCase(keyword.trim())));
        return page;
    }

    /** Hot words: the most searched keywords, the most used originals and the most used topics. */
    private JsonObject hotSearch() {
        JsonArray list = new JsonArray();
        d.keywords.entrySet().stream().sorted((a, b) -> b.getValue() - a.getValue()).limit(5)
                .forEach(e -> list.add(d.obj("text", e.getKey(), "type", "keyword", "id", "", "icon", "")));
        d.originalsBy(o -> d.uses(o.get("originalId").getAsString()) > 0).stream().limit(3)
                .forEach(o -> list.add(d.obj("text", o.get("name"), "type", "original", "id", o.get("originalId"), "icon", s.abs(o.get("thumb").getAsString()))));
        d.topics.values().stream().filter(t -> !d.visible(null, o -> o.topicId.equals(t.id)).isEmpty())
                .sorted(Comparator.comparingInt(t -> -d.visible(null, o -> o.topicId.equals(t.id)).size())).limit(3)
                .forEach(t -> list.add(d.obj("text", t.name, "type", "topic", "id", t.id, "icon", "")));
        return d.obj("list", list);
    }

    private JsonElement abs(JsonElement e, String... keys) {
        JsonElement copy = e.deepCopy();
        for (JsonElement item : copy.isJsonArray() ? copy.getAsJsonArray() : single(copy)) {
            for (String k : keys) {
                JsonObject o = item.getAsJsonObject();
                if (o.has(k)) o.addProperty(k, s.abs(o.get(k).getAsString()));
            }
        }
        return copy;
    }

    private JsonObject abs(JsonObject o, String... keys) {
        return abs((JsonElement) o, keys).getAsJsonObject();
    }

    private static JsonArray single(JsonElement e) {
        JsonArray a = new JsonArray();
        a.add(e);
        return a;
    }

    private Object logged(String line) {
        d.logs.add(line);
        ApiStandIn.log("log " + line);
        return d.obj();
    }

    /** One block of a block upload: written at its offset; the answer carries the file's URL once every byte is in. */
    private Object block(Call c) throws IOException {
        c.me();
        ApiStandIn.Part part = c.parts.get("file");
        String uuid = need(c, "uuid").replaceAll("[^\\w-]", "_");
        if (part == null) throw new Fail(400, "缺少文件");
        long length = Long.parseLong(need(c, "length"));
        int index = Integer.parseInt(need(c, "index"));
        File f = new File(s.files, uuid + ".part");
        try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) {
            raf.seek(Long.parseLong(need(c, "offset")));
            raf.write(part.data);
        }
        Map<Integer, Integer> got = blocks.computeIfAbsent(uuid, k -> new TreeMap<>());
        got.put(index, part.data.length);
        String name = uuid + "_" + new File(part.filename).getName().replaceAll("[^\\w.-]", "_");
        String url = "";
        if (got.values().stream().mapToLong(Integer::longValue).sum() >= length) {
            Files.move(f.toPath(), new File(s.files, name).toPath());
            blocks.remove(uuid);
            url = s.fileUrl(name);
        }
        return d.obj("filename", name, "url", url, "index", index);
    }

    /** Reads a shared page (on this machine only) and lists the video or images it shows. */
    private Object urlInfo(Call c) throws IOException {
        URL url = new URL(need(c, "url"));
        String host = url.getHost();
        if (!host.equals("127.0.0.1") && !host.equals("localhost")) throw new Fail(400, "抓取失败");
        HttpURLConnection con = (HttpURLConnection) url.openConnection();
        String html;
        try (InputStream in = con.getInputStream()) {
            html = new String(ApiStandIn.readAll(in), StandardCharsets.UTF_8);
        }
        JsonArray res = new JsonArray();
        int type = html.contains("<video") ? 1 : 2;
        Matcher tags = Pattern.compile(type == 1 ? "<video[^>]*>" : "<img[^>]*>").matcher(html);
        while ((type == 2 || res.size() == 0) && tags.find()) {
            String tag = tags.group();
            res.add(d.obj("type", type == 1 ? 1 : 0, "width", number(attr(tag, "width")), "height", number(attr(tag, "height")),
                    "url", attr(tag, "src"), "videoPic", attr(tag, "poster"), "source", url.toString()));
        }
        return d.obj("sourceUrl", url.toString(), "sourceType", host, "type", type, "resources", res);
    }

    private static String attr(String tag, String name) {
        Matcher m = Pattern.compile(" " + name + "=\"([^\"]*)\"").matcher(tag);
        return m.find() ? m.group(1).replace("&quot;", "\"").replace("&lt;", "<").replace("&amp;", "&") : "";
    }

    private Raw sharePage(Opus o) {
        StringBuilder b = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>")
                .append(esc(o.name)).append("</title></head><body><h1>").append(esc(o.name)).append("</h1><p>")
                .append(esc(d.users.get(o.uid).nickname)).append("</p>");
        if (o.mode == 0) {
            b.append("<video src=\"").append(esc(s.abs(o.srcUri))).append("\" poster=\"").append(esc(s.abs(o.thumb)))
                    .append("\" width=\"").append(o.w).append("\" height=\"").append(o.h).append("\" controls></video>");
        }
        for (JsonElement e : o.images) {
            JsonObject i = e.getAsJsonObject();
            b.append("<img src=\"").append(esc(i.get("url").getAsString())).append("\" width=\"").append(i.get("imageWidth"))
                    .append("\" height=\"").append(i.get("imageHeight")).append("\">");
        }
        return new Raw("text/html", b.append("</body></html>").toString());
    }

    /** The report page: a form for a user, object type and id; a submitted reason is kept. */
    private Raw reportPage(Call c) {
        String who = c.p("uid"), type = c.p("type"), id = c.p("id");
        if (!c.p("reason").isEmpty()) {
            logged("report uid=" + who + " type=" + type + " id=" + id + " reason=" + c.p("reason"));
            return new Raw("text/html", "<html><body><p>举报已提交，我们会尽快处理</p></body></html>");
        }
        return new Raw("text/html", "<html><head><meta charset=\"utf-8\"><title>举报</title></head><body>"
                + "<form method=\"post\" action=\"/index/report\"><input type=\"hidden\" name=\"uid\" value=\"" + esc(who)
                + "\"><input type=\"hidden\" name=\"type\" value=\"" + esc(type) + "\"><input type=\"hidden\" name=\"id\" value=\""
                + esc(id) + "\"><textarea name=\"reason\"></textarea><button type=\"submit\">提交</button></form></body></html>");
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }
}
