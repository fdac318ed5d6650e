// Stands in for the API backend's account side: sms codes, sign-up, login, tokens, profiles, relations, settings, WeChat/Weibo sign-in.
package standin.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.stream.Collectors;

import standin.api.ApiData.U;
import standin.api.ApiStandIn.Call;
import standin.api.ApiStandIn.Fail;
import standin.api.ApiStandIn.Raw;

class AccountRoutes {
    private final ApiData d;
    private final Random random = new Random();
    private final Map<String, String> wxAccess = new HashMap<>(), wxRefresh = new HashMap<>();
    private final Set<String> wxCodes = new HashSet<>();

    AccountRoutes(ApiStandIn s, ApiData d) {
        this.d = d;
        s.on("/api/auth/checkPhone", c -> d.obj("reg", d.byPhone(need(c, "phone_num")) == null));
        s.on("/api/auth/checkToken", c -> d.obj("reg", d.tokens.containsKey(c.p("token"))));
        s.on("/api/auth/sendSms", c -> sendSms(need(c, "phone_num")));
        s.on("/api/auth/sendSmsV2", c -> sendSms(phoneOf(c.me())));
        s.on("/api/auth/validateSms", c -> validate(c.p("phone_num").isEmpty() ? phoneOf(c.me()) : c.p("phone_num"), c));
        s.on("/api/auth/validateSmsV2", c -> validate(phoneOf(c.me()), c));
        s.on("/api/auth/register", c -> {
            String phone = useSms(c, "reg", need(c, "phone_num"));
            U u = d.newUser("用户" + phone.substring(Math.max(0, phone.length() - 4)));
            u.phone = phone;
            u.password = need(c, "password");
            return d.login(u);
        });
        s.on("/api/auth/login", c -> {
            U u = d.byPhone(need(c, "phone_num"));
            if (u == null) throw new Fail(400, "手机号未注册");
            if (!c.p("password").equals(u.password)) throw new Fail(400, "密码错误");
            return d.login(u);
        });
        s.on("/api/auth/resetWithoutCode", c -> {
            U u = d.byPhone(useSms(c, "forget", need(c, "phone_num")));
            u.password = need(c, "password");
            return d.userJson(u, u);
        });
        s.on("/api/auth/resetWithoutCodeV2", c -> {
            U me = c.me();
            useSms(c, c.p("business"), me.phone);
            me.password = need(c, "password");
            return d.userJson(me, me);
        });
        s.on("/api/auth/bindPhone", c -> {
            U me = c.me();
            me.phone = useSms(c, "bindphone", need(c, "phone_num"));
            me.password = need(c, "password");
            return d.obj();
        });
        s.on("/api/auth/logout", c -> {
            d.tokens.remove(c.p("token"));
            return d.obj();
        });
        s.on("/api/auth/updateUserAgent", c -> {
            c.me().agent = c.p("agentToken");
            return d.obj();
        });
        s.on("/api/auth/getThirdPartyProfiles", c -> third(c.me()));
        s.on("/api/auth/bindWeixin", c -> bind(c, true));
        s.on("/api/auth/bindWeibo", c -> bind(c, false));
        s.on("/api/auth/weixinLogin", c -> thirdLogin(c, true));
        s.on("/api/auth/weiboLogin", c -> thirdLogin(c, false));
        s.on("/sns/oauth2/access_token", c -> {
            String code = c.p("code");
            if (code.isEmpty() || !wxCodes.add(code)) return wx(d.obj("errcode", 40029, "errmsg", "invalid code"));
            return issue("o" + Integer.toHexString((c.p("appid") + ":" + code).hashCode()));
        });
        s.on("/sns/oauth2/refresh_token", c -> {
            String openid = wxRefresh.get(c.p("refresh_token"));
            return openid == null ? wx(d.obj("errcode", 40030, "errmsg", "invalid refresh_token")) : issue(openid);
        });

        s.on("/api/profile/get", c -> d.userJson(c.p("uid").isEmpty() ? c.me() : d.user(c.p("uid")), c.viewer()));
        s.on("/api/profile/update", c -> {
            U me = c.me();
            if (!c.p("nickname").isEmpty()) me.nickname = c.p("nickname");
            if (!c.p("avatar").isEmpty()) me.avatar = c.p("avatar");
            if (c.params.containsKey("sign")) me.sign = c.p("sign");
            JsonObject o = d.userJson(me, me);
            o.addProperty("token", c.p("token"));
            return o;
        });
        s.on("/api/profile/searchUserList", c -> {
            d.searched(c.p("keywords"));
            return searchUsers(c.p("keywords"), c.p("offset"));
        });

        s.on("/api/action/follow", c -> {
            U me = c.me(), to = d.user(need(c, "toUid"));
            if (me == to) throw new Fail(400, "不能关注自己");
            if (ApiData.relation(me, to) >= 7) throw new Fail(400, "你们之间存在拉黑关系，无法关注");
            if (me.follows.add(to.uid)) d.message(to.uid, me.uid, "2", "follow", null, null, "关注了你");
            return d.obj("relation", ApiData.relation(me, to));
        });
        s.on("/api/action/unfollow", c -> {
            U me = c.me(), to = d.user(need(c, "toUid"));
            me.follows.remove(to.uid);
            return d.obj("relation", ApiData.relation(me, to));
        });
        s.on("/api/action/getfanslist", c -> {
            U u = c.p("uid").isEmpty() ? c.me() : d.user(c.p("uid"));
            List<U> fans = d.fans(u);
            Collections.reverse(fans);
            return d.page(fans, c.p("cursor"), x -> d.userJson(x, c.viewer()));
        });
        s.on("/api/action/getFollowList", c -> {
            U u = c.p("uid").isEmpty() ? c.me() : d.user(c.p("uid"));
            return d.page(newestFirst(u.follows), c.p("cursor"), x -> d.userJson(d.users.get(x), c.viewer()));
        });
        s.on("/api/action/getBlackList", c -> {
            U me = c.me();
            return d.page(newestFirst(me.blocks), c.p("cursor"), x -> d.userJson(d.users.get(x), me));
        });
        s.on("/api/action/addBlacklist", c -> {
            U me = own(c), to = d.user(need(c, "toUid"));
            if (me == to) throw new Fail(400, "不能拉黑自己");
            me.blocks.add(to.uid);
            me.follows.remove(to.uid);
            to.follows.remove(me.uid);
            return d.obj();
        });
        s.on("/api/action/delBlacklist", c -> {
            own(c).blocks.remove(need(c, "toUid"));
            return d.obj();
        });
        s.on("/api/action/getFollowCount", c -> d.counts(c.me()));
        s.on("/api/action/getImAddr", c -> {
            JsonArray list = new JsonArray();
            if (!s.imIp.isEmpty()) list.add(d.obj("ip", s.imIp, "port", s.imPort));
            return d.obj("list", list);
        });

        s.on("/api/setting/getUserSetting", c -> settings(c.me()));
        s.on("/api/setting/updateUserSetting", c -> {
            U me = c.me();
            int n = 0;
            for (String k : ApiData.SETTINGS) {
                if (c.params.containsKey(k)) {
                    me.settings.put(k, "0".equals(c.p(k)) ? 0 : 1);
                    n++;
                }
            }
            if (n == 0) throw new Fail(400, "未知的设置项");
            return settings(me);
        });
    }

    static String need(Call c, String name) {
        if (c.p(name).isEmpty()) throw new Fail(400, "缺少参数 " + name);
        return c.p(name);
    }

    private static String phoneOf(U u) {
        if (u.phone.isEmpty()) throw new Fail(400, "未绑定手机号");
        return u.phone;
    }

    private Object sendSms(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        d.sms.put(phone, code);
        ApiStandIn.log("sms code for " + phone + ": " + code);
        return d.obj();
    }

    /** Checks the code sent to the phone and hands out a one-time smsCodeToken for the business. */
    private Object validate(String phone, Call c) {
        String business = need(c, "business");
        if (!c.p("code").equals(d.sms.get(phone))) throw new Fail(400, "验证码错误");
        boolean known = d.byPhone(phone) != null;
        if (known && (business.equals("reg") || business.equals("bindphone"))) throw new Fail(400, "该手机号已注册");
        if (!known && (business.equals("forget") || business.equals("reset"))) throw new Fail(400, "该手机号未注册");
        d.sms.remove(phone);
        String t = ApiData.token();
        d.smsTokens.put(t, new String[]{business, phone});
        return d.obj("smsCodeToken", t);
    }

    /** Spends an smsCodeToken issued for this business and phone; returns the phone. */
    private String useSms(Call c, String business, String phone) {
        String[] v = d.smsTokens.remove(c.p("smsCodeToken"));
        if (v == null || !v[0].equals(business) || !v[1].equals(phone)) throw new Fail(400, "验证已失效，请重新获取验证码");
        return phone;
    }

    private U own(Call c) {
        U me = c.me();
        if (!c.p("fromUid").isEmpty() && !c.p("fromUid").equals(me.uid)) throw new Fail(403, "无权操作");
        return me;
    }

    private static List<String> newestFirst(Set<String> ids) {
        List<String> out = new ArrayList<>(ids);
        Collections.reverse(out);
        return out;
    }

    private JsonObject settings(U u) {
        JsonObject o = d.obj("uid", u.uid);
        for (String k : ApiData.SETTINGS) o.addProperty(k, u.settings.get(k));
        return o;
    }

    private JsonObject third(U u) {
        return d.obj("WEIBO", d.obj("bind", u.wb != null, "weiboName", u.wbName),
                "WEIXIN", d.obj("bind", u.wx != null, "weixinName", u.wxName),
                "PHONE", d.obj("bind", !u.phone.isEmpty(), "phoneNum", u.phone));
    }

    /** The outside account an access token stands for: a WeChat openid this server issued, or the Weibo token itself. */
    private String identity(Call c, boolean weixin) {
        String token = need(c, "accessToken");
        String id = weixin ? wxAccess.get(token) : "wb" + token;
        if (id == null) throw new Fail(400, "授权已失效，请重新授权");
        return id;
    }

    private U owner(String id, boolean weixin) {
        for (U u : d.users.values()) if (id.equals(weixin ? u.wx : u.wb)) return u;
        return null;
    }

    private Object bind(Call c, boolean weixin) {
        U me = c.me();
        String id = identity(c, weixin);
        U other = owner(id, weixin);
        if (other != null && other != me) throw new Fail(400, "该账号已绑定其他用户");
        link(me, id, weixin);
        return third(me);
    }

    private Object thirdLogin(Call c, boolean weixin) {
        String id = identity(c, weixin);
        U u = owner(id, weixin);
        if (u == null) {
            u = d.newUser((weixin ? "微信用户" : "微博用户") + id.substring(Math.max(0, id.length() - 4)));
            link(u, id, weixin);
        }
        return d.login(u);
    }

    private static void link(U u, String id, boolean weixin) {
        if (weixin) {
            u.wx = id;
            u.wxName = u.nickname;
        } else {
            u.wb = id;
            u.wbName = u.nickname;
        }
    }

    private Raw issue(String openid) {
        String access = ApiData.token(), refresh = ApiData.token();
        wxAccess.put(access, openid);
        wxRefresh.put(refresh, openid);
        return wx(d.obj("access_token", access, "expires_in", 7200, "refresh_token", refresh, "openid", openid,
                "scope", "snsapi_userinfo"));
    }

    private static Raw wx(JsonObject o) {
        return new Raw("application/json", o.toString());
    }

    /** Users whose nickname holds the keyword (or whose uid it is), as SearchUser. */
    JsonObject searchUsers(String keyword, String offset) {
        List<U> found = d.users.values().stream().filter(u -> ApiData.has(u.nickname, keyword) || u.uid.equals(keyword))
                .collect(Collectors.toList());
        return d.page(found, offset, u -> d.obj("uid", u.uid, "nickname", u.nickname, "avatar", d.srv.abs(u.avatar),
                "fans", d.fans(u).size(), "myOpus", d.opusOf(u).size()));
    }
}
