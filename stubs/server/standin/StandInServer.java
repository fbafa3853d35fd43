// Stand-in of the app's server (portal_url and uics_url) and of its picture storage, on 127.0.0.1:8780.
// State lives in memory; the seed is read from stubs/server/seed.json, relative to the working directory.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

public class StandInServer {
    static final int PORT = 8780;
    static final String BASE = "http://127.0.0.1:" + PORT, PIC = BASE + "/pics/", DIR = "stubs/server/";
    static final String[] MODES = {"商住两用", "公寓", "商铺", "写字楼", "住宅", "其他"};
    static final String[] GAME_TYPES = {"资讯", "抽奖", "报名", "楼盘"};
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final Random RANDOM = new Random();

    static HttpServer server;
    static Seed seed; // its users and comments are mutable state too
    static Map<String, String> sessions, codes; // authToken -> userId; "tel|verifyType" -> code
    static List<String[]> favs; // {userId, houseCode}, newest first
    static List<Order> orders; // newest first
    static Map<String, byte[]> uploads;
    static Set<String> tokens;
    static String[] latest; // {versionCode, versionName, updateDesc}; null = no update
    static boolean down; // API calls answer HTTP 503, as an unreachable server fails

    static class Seed { List<String[]> areas; Map<String, List<JsonArray>> dicts; String[] consultant; List<House> houses; List<Act> activities; List<User> users; List<Comment> comments; }
    // shapes: [name, type ("3室2厅2卫"), isMain (1|0), area ㎡, aspect]; the shape price is the house's average price
    static class House { String code, name, area, mode, addr, special, fav, open, live, dp, dect, wy, fee, type, years, green, bulk, num, cars; double lat, lng, price; List<JsonArray> shapes; List<Bld> blds; }
    // rooms: floors x units (indexes into the house's shapes); floors up to "sold" are sold, "held" rooms are reserved
    static class Bld { String lh; int floors, sold; int[] units; List<String> held = new ArrayList<>(); }
    static class Act { String code, type, title, note, house = "", begin, end; boolean banner; }
    static class User { String id, tel, pw, name = "", sex = "0", head = "", age = "", addr = "", qq = ""; }
    static class Comment { String house, user, content, time; List<String> imgs = new ArrayList<>(); }
    static class Order { String user, house, lh, fh, name, tel, status = "0", time; }
    static class Fail extends RuntimeException { final int code; Fail(int c, String m) { super(m); code = c; } }

    public static void main(String[] args) {
        start();
        System.out.println("stand-in server on " + BASE);
    }

    /** Starts the server once per class copy: a server started by another class loader's copy is stopped first. */
    public static synchronized void start() {
        Object o = System.getProperties().get("standin.server");
        if (o != null && o == server) return;
        if (o != null) ((HttpServer) o).stop(0);
        reset();
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", StandInServer::serve);
        server.start();
        System.getProperties().put("standin.server", server);
    }

    /** Back to the seed: users, sessions, codes, favourites, comments, orders, uploads, version. */
    public static synchronized void reset() {
        try (Reader r = new InputStreamReader(new FileInputStream(DIR + "seed.json"), StandardCharsets.UTF_8)) {
            seed = GSON.fromJson(r, Seed.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        sessions = new HashMap<>();
        codes = new HashMap<>();
        favs = new ArrayList<>();
        orders = new ArrayList<>();
        uploads = new HashMap<>();
        tokens = new HashSet<>();
        latest = null;
        down = false;
    }

    /** While down, every API call fails with HTTP 503 and no body, as a network error would. */
    public static synchronized void setDown(boolean d) {
        down = d;
    }

    /** Makes dataType 86 answer this version; a null code answers the app's own version (no update). */
    public static synchronized void setLatestVersion(String code, String name, String desc) {
        latest = code == null ? null : new String[]{code, name, desc};
    }

    /** Sets the status ("0".."5") of the orders that the user with this phone made on this house. */
    public static synchronized void setOrderStatus(String tel, String houseCode, String status) {
        User u = byTel(tel);
        for (Order r : orders) if (u != null && r.user.equals(u.id) && r.house.equals(houseCode)) r.status = status;
    }

    /** The code dataType 25 last gave this phone for this purpose, as an SMS would show it; null if none. */
    public static synchronized String sentCode(String tel, String verifyType) {
        return codes.get(tel + "|" + verifyType);
    }

    static void serve(HttpExchange x) throws IOException {
        String p = x.getRequestURI().getPath(), ct = "application/json; charset=utf-8";
        byte[] in = read(x.getRequestBody()), out;
        int st = 200;
        synchronized (StandInServer.class) {
            if (down && (p.equals("/portal") || p.equals("/uics"))) {
                st = 503;
                out = new byte[0];
            } else if (p.equals("/portal") || p.equals("/uics")) {
                out = utf8(GSON.toJson(api(new String(in, StandardCharsets.UTF_8))));
            } else if (p.equals("/upload")) {
                Map<String, String> q = new HashMap<>();
                // The token and key come from the query string and the body is the raw file, while
                // Qiniu's form upload takes them as fields of a multipart/form-data POST.
                String raw = x.getRequestURI().getRawQuery();
                if (raw != null) for (String kv : raw.split("&")) {
                    int i = kv.indexOf('=');
                    if (i > 0) q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
                }
                String k = q.get("key");
                // A token passes only if dataType 60 handed it out, and its deadline is never
                // read, while Qiniu checks the token's signature and rejects it once the policy's
                // deadline has passed.
                if (!tokens.contains(q.get("token"))) {
                    st = 401;
                    out = utf8(GSON.toJson(o("error", "invalid upload token")));
                } else {
                    // Without a key, a random name is made here, while Qiniu by default names the
                    // file after its hash.
                    if (k == null || k.isEmpty()) k = "u" + hex(4) + (png(in) ? ".png" : ".jpg");
                    // An existing key is overwritten here, while under a bucket-only scope Qiniu
                    // refuses to replace a file with different content.
                    uploads.put(k, in);
                    // The hash here is the hex MD5 of the body, while Qiniu's hash is its own
                    // SHA-1-based etag.
                    out = utf8(GSON.toJson(o("key", k, "hash", md5(in))));
                }
            } else if (p.startsWith("/pics/")) {
                String n = p.substring(6);
                out = uploads.get(n);
                Path f = Paths.get(DIR + "pics", n);
                if (out == null && !n.contains("/") && !n.contains("..") && Files.isRegularFile(f)) out = Files.readAllBytes(f);
                if (out == null) {
                    st = 404;
                    out = utf8(GSON.toJson(o("error", "no such picture")));
                } else {
                    ct = png(out) ? "image/png" : "image/jpeg";
                }
            } else if (p.startsWith("/pages/")) {
                ct = "text/html; charset=utf-8";
                String h = page(p.substring(7));
                if (h == null) {
                    st = 404;
                    h = html("页面不存在", "");
                }
                out = utf8(h);
            } else if (p.startsWith("/download/app-") && p.endsWith(".apk")) {
                ct = "application/vnd.android.package-archive";
                out = utf8("stand-in package " + p.substring(14));
            } else {
                st = 404;
                out = utf8(GSON.toJson(o("error", "not found")));
            }
        }
        x.getResponseHeaders().set("Content-Type", ct);
        x.sendResponseHeaders(st, out.length == 0 ? -1 : out.length);
        x.getResponseBody().write(out);
        x.close();
    }

    static String page(String n) {
        if (n.equals("about.html")) return html("关于我们", "<p>南宁新房资讯与服务平台：楼盘浏览、筛选、户型、预约看房与点评。</p><p>客服电话：4008008780</p>");
        if (n.equals("agreement.html")) return html("服务协议", "<p>使用本应用即表示您同意遵守本协议。我们仅为提供服务而使用您提交的手机号码与资料，不向第三方泄露。</p>");
        for (Act a : seed.activities) {
            if (!n.equals("activity/" + a.code + ".html")) continue;
            House h = find(a.house);
            return html(a.title, "<p>类型：" + GAME_TYPES[Integer.parseInt(a.type)] + "</p><p>时间：" + a.begin + " 至 " + a.end + "</p><p>" + a.note + "</p>"
                    + (h == null ? "" : "<p>楼盘：" + h.name + "（" + h.addr + "）</p><p>已报名：" + ordersOn(h.code) + "人</p>"));
        }
        return null;
    }

    static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>";
    }

    static JsonObject api(String body) {
        JsonObject d, data;
        int code = 0;
        String msg = "成功";
        try {
            JsonObject env = JsonParser.parseString(body).getAsJsonObject();
            JsonElement e = env.get("requestData");
            d = e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            data = handle(s(env, "dataType"), d, env);
        } catch (Fail f) {
            code = f.code;
            msg = f.getMessage();
            data = new JsonObject();
        } catch (RuntimeException ex) {
            ex.printStackTrace();
            code = 1;
            msg = "请求无法处理";
            data = new JsonObject();
        }
        return o("resultCode", code, "resultMsg", msg, "responseData", data);
    }

    static JsonObject handle(String dt, JsonObject d, JsonObject env) {
        switch (dt) {
            case "86": // version
                return latest == null
                        ? o("versionCode", s(env, "appVersionCode"), "versionName", s(env, "appVersionName"), "updateDesc", "已是最新版本", "downloadUrl", "")
                        : o("versionCode", latest[0], "versionName", latest[1], "updateDesc", latest[2], "downloadUrl", BASE + "/download/app-" + latest[1] + ".apk");
            case "1": // node config (no screen sends it)
                return o("nodeConfigList", new JsonObject[]{o("nodeCode", "45001", "nodeName", "南宁", "nodeNotifyUrl", BASE + "/portal")});
            case "13": { // activities; gameType "0" is the home carousel's query: the banner activities of every type
                String t = s(d, "gameType"), q = s(d, "gameTitle");
                List<JsonObject> l = new ArrayList<>();
                for (Act a : seed.activities)
                    if (("0".equals(t) ? a.banner : t.isEmpty() || t.equals("-1") || t.equals(a.type)) && a.title.contains(q)) l.add(act(a));
                return o("gameInfos", page(l, d));
            }
            case "11": { // a house's activities
                List<JsonObject> l = new ArrayList<>();
                for (Act a : seed.activities) if (a.house.equals(s(d, "houseCode"))) l.add(act(a));
                return o("houseGames", l);
            }
            case "3": { // filter conditions
                JsonObject r = new JsonObject();
                List<JsonObject> l = new ArrayList<>();
                for (String[] a : seed.areas) l.add(o("dictCode", a[0], "dictDisName", a[1], "dictStatus", "0"));
                r.add("areaConfigs", GSON.toJsonTree(l));
                for (String g : new String[]{"busc", "shape", "dect", "wy", "price", "wide", "sumPrice"}) {
                    l = new ArrayList<>();
                    for (JsonArray x : seed.dicts.getOrDefault(g, new ArrayList<>()))
                        l.add(o("dictCode", x.get(0).getAsString(), "dictDisName", x.get(1).getAsString(), "dictStatus", "0"));
                    r.add(g + "Configs", GSON.toJsonTree(l));
                }
                return r;
            }
            case "4": { // house list: filter, search, page
                String q = s(d, "searchStr").toLowerCase(Locale.ROOT);
                boolean cond = !q.isEmpty();
                List<House> l = new ArrayList<>(seed.houses);
                for (String k : new String[]{"areaCode", "buscCode", "shapeCode", "dectCode", "wyCode", "priceCode", "wideCode", "sumPriceCode", "houseMode"}) {
                    String v = s(d, k);
                    if (v.isEmpty() || v.equals("-1")) continue;
                    cond = true;
                    l.removeIf(h -> !match(h, k, v));
                }
                l.removeIf(h -> !(h.name + "|" + h.addr + "|" + areaName(h.area)).toLowerCase(Locale.ROOT).contains(q));
                if (cond && l.isEmpty() && n(d, "pageBegin", 1) <= 1) throw new Fail(34002, "没有找到符合条件的楼盘");
                return o("houseInfoList", items(page(l, d)));
            }
            case "5": { // house detail
                House h = house(s(d, "houseCode"));
                JsonObject r = item(h);
                r.addProperty("lbsx", h.lat); // the app reads lbsx as the latitude
                r.addProperty("lbsy", h.lng);
                r.addProperty("zoom", "16");
                r.addProperty("isUserStore", isFav(s(d, "userId"), h.code) ? "1" : "0");
                List<JsonObject> l = new ArrayList<>();
                for (JsonArray sh : h.shapes) {
                    double a = sh.get(3).getAsDouble(), t = a * h.price / 1e4;
                    l.add(o("shapeCode", h.code + "-" + (l.size() + 1), "shapeName", str(sh, 0), "shapeType", str(sh, 1), "isMainShape", str(sh, 2),
                            "shapeArea", a, "shapePrice", h.price, "preFirstPay", (double) Math.round(t * 3e3), "shapePic", PIC + "type.png", "shapeAspect", str(sh, 4),
                            "shapeDesc", String.format("%s，建筑面积约%s㎡，%s朝向，参考总价%d万元。", str(sh, 1), fmt(a), str(sh, 4), (int) Math.ceil(t))));
                }
                r.add("houseShapeInfos", GSON.toJsonTree(l));
                l = new ArrayList<>();
                for (int i = 1; i <= 3; i++) l.add(o("picType", "1", "picUrl", PIC + "gallery" + i + ".png"));
                r.add("housePicInfos", GSON.toJsonTree(l));
                return r;
            }
            case "7": { // comments, newest first; totalPageCount carries the comment count
                String hc = s(d, "houseCode");
                List<JsonObject> l = new ArrayList<>();
                for (Comment c : seed.comments) {
                    if (!hc.isEmpty() && !hc.equals(c.house)) continue;
                    User u = byId(c.user);
                    JsonObject j = o("houseCode", c.house, "assertTime", c.time, "assertUserId", u.id, "assertUserHead", pic(u.head), "assertUserName", u.name,
                            "assertUserTel", u.tel.substring(0, 3) + "****" + u.tel.substring(7), "assertScore", "3", "assertContent", c.content);
                    for (int i = 1; i <= 4; i++) j.addProperty("assertImage" + i, i <= c.imgs.size() ? pic(c.imgs.get(i - 1)) : "");
                    l.add(j);
                }
                return o("totalPageCount", String.valueOf(l.size()), "houseAssertInfos", page(l, d));
            }
            case "8": { // submit a comment
                User u = auth(d);
                House h = house(s(d, "houseCode"));
                Comment c = new Comment();
                c.house = h.code;
                c.user = u.id;
                c.content = s(d, "assertContent");
                c.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                if (c.content.isEmpty()) throw new Fail(1, "请输入评论内容");
                for (int i = 1; i <= 4; i++) if (!s(d, "assertImg" + i).isEmpty()) c.imgs.add(s(d, "assertImg" + i));
                seed.comments.add(0, c);
                return new JsonObject();
            }
            case "12": { // near houses, by distance from "lng|lat"
                String[] ll = (s(d, "lbsInfo") + "|").split("\\|", -1);
                double lng = num(ll[0]), lat = num(ll[1]);
                boolean at = Math.abs(lat) > 1e-6 && Math.abs(lng) > 1e-6 && Math.abs(lat) <= 90 && Math.abs(lng) <= 180;
                List<JsonObject> l = new ArrayList<>();
                for (House h : seed.houses) {
                    JsonObject j = item(h);
                    double m = at ? dist(lat, lng, h.lat, h.lng) : 0;
                    j.addProperty("distlen", m);
                    j.addProperty("distlenStr", !at ? "" : m < 1000 ? Math.round(m) + "m" : String.format(Locale.ROOT, "%.1fkm", m / 1000));
                    if (h.name.contains(s(d, "searchStr"))) l.add(j);
                }
                l.sort(Comparator.comparingDouble(j -> j.get("distlen").getAsDouble()));
                return o("houseInfos", page(l, d));
            }
            case "19": { // add a favourite (idempotent)
                User u = auth(d);
                House h = house(s(d, "houseCode"));
                if (!isFav(u.id, h.code)) favs.add(0, new String[]{u.id, h.code});
                return new JsonObject();
            }
            case "85": { // remove a favourite (idempotent)
                User u = auth(d);
                String hc = s(d, "houseCode");
                favs.removeIf(f -> f[0].equals(u.id) && f[1].equals(hc));
                return new JsonObject();
            }
            case "20": { // my favourites
                User u = auth(d);
                List<House> l = new ArrayList<>();
                for (String[] f : favs) if (f[0].equals(u.id)) l.add(house(f[1]));
                return o("storeHouseList", items(page(l, d)));
            }
            case "22": { // my orders
                User u = auth(d);
                List<JsonObject> l = new ArrayList<>();
                for (Order r : orders) {
                    if (!r.user.equals(u.id)) continue;
                    JsonObject j = item(house(r.house));
                    for (Map.Entry<String, JsonElement> e : o("status", r.status, "lhName", r.lh, "fhName", r.fh, "backTime", "", "seeHouseFlag", "0", "housePic", PIC + "cover.png",
                            "tpName", seed.consultant[0], "tpTelNum", seed.consultant[1], "tpHeadPic", pic(seed.consultant[2])).entrySet()) j.add(e.getKey(), e.getValue());
                    l.add(j);
                }
                return o("favHouseInfos", l);
            }
            case "82": { // sales table: buildings
                House h = house(s(d, "houseCode"));
                List<JsonObject> l = new ArrayList<>();
                for (Bld b : h.blds) {
                    List<JsonObject> rs = rooms(h, b);
                    int free = 0;
                    double sum = 0;
                    for (JsonObject r : rs) {
                        if (s(r, "saleFlag").equals("0")) free++;
                        sum += r.get("fhPrice").getAsDouble();
                    }
                    String no = h.code.substring(1) + (l.size() + 1);
                    l.add(o("houseCode", h.code, "lhName", b.lh, "roomMount", String.valueOf(rs.size()), "roomNum", String.valueOf(free), "ghCert", "邕规建字[2015]" + no,
                            "sgCert", "邕建施字[2015]" + no, "xsCert", "邕房预售字[2015]" + no, "saleMount", fmt(Math.round(sum / rs.size())), "levelInfo", b.floors + "层"));
                }
                return o("houseSaleLhs", l);
            }
            case "83": { // sales table: the rooms of a building
                House h = house(s(d, "houseCode"));
                for (Bld b : h.blds) if (b.lh.equals(s(d, "lhName"))) return o("houseSaleFhs", rooms(h, b));
                throw new Fail(34002, "楼栋不存在");
            }
            case "25": { // verification code, kept per phone and type, returned too (there is no SMS)
                String tel = tel(d, "telNum"), t = s(d, "verifyType"), c = String.format("%06d", RANDOM.nextInt(1000000));
                User u = byTel(tel);
                if (t.equals("0") && u != null && u.pw != null) throw new Fail(1, "该手机号码已注册，请直接登录");
                if (t.equals("2") && u == null) throw new Fail(1, "该手机号码尚未注册");
                codes.put(tel + "|" + t, c);
                System.out.println("stand-in: verification code " + c + " for " + tel + " (type " + t + ")");
                return o("verifyCode", c);
            }
            case "10": { // sign-up (appointment, or a room when lhName/fhName are given); it also logs in
                String tel = tel(d, "userTel"), name = s(d, "userName"), lh = s(d, "lhName"), fh = s(d, "fhName"), v = s(d, "verifyCode");
                House h = house(s(d, "houseCode"));
                User u = byTel(tel);
                if (name.isEmpty()) throw new Fail(1, "请输入联系人");
                if (!fh.isEmpty()) {
                    JsonObject room = null;
                    for (Bld b : h.blds) if (b.lh.equals(lh)) for (JsonObject r : rooms(h, b)) if (s(r, "fhName").equals(fh)) room = r;
                    if (room == null) throw new Fail(1, "房间不存在");
                    if (!s(room, "saleFlag").equals("0")) throw new Fail(1, "该房间已售出或已被预定");
                }
                for (Order r : orders)
                    if (u != null && r.user.equals(u.id) && r.house.equals(h.code) && r.lh.equals(lh) && r.fh.equals(fh))
                        throw new Fail(1, fh.isEmpty() ? "您已预约过该楼盘" : "您已预约过该房间");
                if (!v.isEmpty() || u == null) code(tel, "4", v); // an empty code only for a known phone, as the app sends it
                if (u == null) u = newUser(tel, name);
                Order r = new Order();
                r.user = u.id;
                r.house = h.code;
                r.lh = lh;
                r.fh = fh;
                r.name = name;
                r.tel = tel;
                orders.add(0, r);
                return login(u);
            }
            case "17": { // register
                String tel = tel(d, "userTel"), pw = pw(d, "userPassWord");
                User u = byTel(tel);
                if (u != null && u.pw != null) throw new Fail(1, "该手机号码已注册，请直接登录");
                code(tel, "0", s(d, "verifyCode"));
                if (u == null) u = newUser(tel, s(d, "userName"));
                u.pw = pw;
                return login(u);
            }
            case "18": { // login
                User u = byTel(s(d, "userAccount"));
                if (u == null) throw new Fail(1, "该账号不存在，请先注册");
                if (u.pw == null) throw new Fail(1, "该账号尚未设置密码，请先注册或找回密码");
                if (!u.pw.equals(s(d, "passWord").toLowerCase(Locale.ROOT))) throw new Fail(1, "密码错误");
                return login(u);
            }
            case "89": { // reset the password
                String tel = tel(d, "telNum"), pw = pw(d, "passWord");
                User u = byTel(tel);
                if (u == null) throw new Fail(1, "该手机号码尚未注册");
                code(tel, "2", s(d, "verifyCode"));
                u.pw = pw;
                return new JsonObject();
            }
            case "90": { // change the password
                User u = auth(d);
                if (u.pw == null || !u.pw.equals(s(d, "oldPassWord").toLowerCase(Locale.ROOT))) throw new Fail(1, "原密码错误");
                u.pw = pw(d, "newPassWord");
                return new JsonObject();
            }
            case "16": { // personal info
                User u = auth(d);
                return o("userName", u.name, "pushName", "", "headPic", pic(u.head), "telenetNum", u.tel, "userSex", u.sex, "address", u.addr, "comptCode", "45001",
                        "userAge", u.age, "userLevel", "1", "qq", u.qq, "birthday", "", "userMood", "", "favHouseArea", "");
            }
            case "84": { // complete the personal info
                User u = auth(d);
                if (s(d, "userName").isEmpty()) throw new Fail(1, "请输入姓名");
                u.name = s(d, "userName");
                u.sex = s(d, "userSex").equals("1") ? "1" : "0";
                u.age = s(d, "userAge");
                u.addr = s(d, "address");
                u.qq = s(d, "qq");
                return new JsonObject();
            }
            case "60": { // upload token (public, as the app asks without credentials); reusable
                String policy = "{\"scope\":\"" + s(d, "bucket") + "\",\"deadline\":" + (System.currentTimeMillis() / 1000 + 3600) + "}";
                // The middle part is random hex rather than the URL-safe Base64 HMAC-SHA1
                // signature of the policy that Qiniu's tokens carry.
                String t = "standin:" + hex(8) + ":" + Base64.getUrlEncoder().encodeToString(utf8(policy));
                tokens.add(t);
                return o("token", t);
            }
            case "24": { // avatar
                User u = auth(d);
                if (s(d, "userHeadPicUrl").isEmpty()) throw new Fail(1, "头像地址为空");
                u.head = s(d, "userHeadPicUrl");
                return new JsonObject();
            }
            default:
                throw new Fail(1, "不支持的请求类型：" + dt);
        }
    }

    static boolean match(House h, String k, String v) {
        if (k.equals("areaCode")) return v.equals(h.area);
        if (k.equals("houseMode")) return v.equals(h.mode);
        String g = k.substring(0, k.length() - 4); // price, wide, shape, sumPrice (busc, dect and wy have no dictionary: nothing matches)
        for (JsonArray r : seed.dicts.getOrDefault(g, new ArrayList<>())) {
            if (!r.get(0).getAsString().equals(v)) continue;
            double lo = r.get(2).getAsDouble(), hi = r.get(3).getAsDouble();
            if (g.equals("price")) return lo <= h.price && h.price < hi;
            for (JsonArray sh : h.shapes) {
                double a = sh.get(3).getAsDouble(), x = g.equals("wide") ? a : g.equals("shape") ? str(sh, 1).charAt(0) - '0' : a * h.price / 1e4;
                if (lo <= x && x < hi) return true;
            }
        }
        return false;
    }

    static JsonObject item(House h) {
        double lo = 1e9, hi = 0;
        for (JsonArray sh : h.shapes) {
            lo = Math.min(lo, sh.get(3).getAsDouble());
            hi = Math.max(hi, sh.get(3).getAsDouble());
        }
        int free = 0, favCount = 0, comments = 0;
        for (Bld b : h.blds) for (JsonObject r : rooms(h, b)) if (s(r, "saleFlag").equals("0")) free++;
        for (String[] f : favs) if (f[1].equals(h.code)) favCount++;
        for (Comment c : seed.comments) if (c.house.equals(h.code)) comments++;
        return o("houseCode", h.code, "houseName", h.name, "houseMount", fmt(Math.round(lo * h.price / 1e4)), "averagePrice", fmt(h.price), "houseAddress", h.addr,
                "houseAppMinPic", PIC + "cover.png", "houseAppPic", PIC + "cover.png", "areaCode", h.area, "areaName", areaName(h.area), "houseArea", fmt(lo) + "-" + fmt(hi),
                "dectName", h.dect, "houseStatus", "在售", "houseOpenTime", h.open, "houseLiveTime", h.live, "houseSpecial", h.special, "houseFavorable", h.fav,
                "overNum", String.valueOf(free), "houseNum", h.num, "carAreaNum", h.cars, "bulkRate", h.bulk, "greenRate", h.green, "assertNum", String.valueOf(comments),
                "storeNum", String.valueOf(favCount), "perOrderNum", String.valueOf(ordersOn(h.code)), "propertyNum", h.years, "comptCode", "45001", "houseType", h.type,
                "dpName", h.dp, "usFee", h.fee, "usCompany", h.wy, "houseMode", h.mode, "houseModeName", MODES[Integer.parseInt(h.mode)], "lbsInfo", h.lng + "|" + h.lat);
    }

    static List<JsonObject> items(List<House> l) {
        List<JsonObject> r = new ArrayList<>();
        for (House h : l) r.add(item(h));
        return r;
    }

    static List<JsonObject> rooms(House h, Bld b) {
        List<JsonObject> l = new ArrayList<>();
        for (int f = 1; f <= b.floors; f++)
            for (int u = 0; u < b.units.length; u++) {
                JsonArray sh = h.shapes.get(b.units[u]);
                String n = f + "0" + (u + 1);
                double a = sh.get(3).getAsDouble();
                l.add(o("fhName", n, "fhLevel", String.valueOf(f), "saleFlag", f <= b.sold ? "2" : b.held.contains(n) ? "1" : "0", "fhPrice", h.price + (f - 1) * 50.0,
                        "fhAllArea", a, "fhFacArea", fmt(a * .8), "fhPubArea", fmt(a * .2), "fhUseInfo", "未使用", "fhLevelHight", "3.0", "fhTruct", "钢筋混凝土",
                        "fhYtType", MODES[Integer.parseInt(h.mode)], "shapeName", str(sh, 0)));
            }
        return l;
    }

    static JsonObject act(Act a) {
        return o("gameCode", a.code, "gameType", a.type, "gameTitle", a.title, "gameNote", a.note, "gameUrl", BASE + "/pages/activity/" + a.code + ".html",
                "appGamePic", PIC + "activity.png", "appGameMinPic", PIC + "activity.png", "gameBeginTime", a.begin, "gameEndTime", a.end, "gameStatus", "1",
                "houseCode", a.house, "userNum", ordersOn(a.house));
    }

    static int ordersOn(String houseCode) {
        int n = 0;
        for (Order r : orders) if (r.house.equals(houseCode)) n++;
        return n;
    }

    static User auth(JsonObject d) {
        String id = s(d, "userId");
        if (id.isEmpty() || id.equals("-1") || !id.equals(sessions.get(s(d, "authToken")))) throw new Fail(99998, "登录已失效，请重新登录");
        return byId(id);
    }

    static JsonObject login(User u) {
        String t = UUID.randomUUID().toString().replace("-", "");
        sessions.put(t, u.id);
        return o("userId", u.id, "authToken", t, "pushName", "");
    }

    static void code(String tel, String type, String c) {
        if (c.isEmpty()) throw new Fail(1, "请输入短信验证码");
        if (!c.equals(codes.get(tel + "|" + type))) throw new Fail(1, "验证码错误或已失效");
        codes.remove(tel + "|" + type);
    }

    static User newUser(String tel, String name) {
        User u = new User();
        u.id = String.format("U%03d", seed.users.size() + 1);
        u.tel = tel;
        u.name = name.isEmpty() ? tel : name;
        seed.users.add(u);
        return u;
    }

    static String tel(JsonObject d, String k) {
        if (!s(d, k).matches("1\\d{10}")) throw new Fail(1, "请输入正确的手机号码");
        return s(d, k);
    }

    static String pw(JsonObject d, String k) {
        String p = s(d, k).toLowerCase(Locale.ROOT);
        if (!p.matches("[0-9a-f]{32}")) throw new Fail(1, "密码格式不正确");
        return p;
    }

    static User byTel(String tel) {
        for (User u : seed.users) if (u.tel.equals(tel)) return u;
        return null;
    }

    static User byId(String id) {
        for (User u : seed.users) if (u.id.equals(id)) return u;
        throw new Fail(99998, "登录已失效，请重新登录");
    }

    static House find(String code) {
        for (House h : seed.houses) if (h.code.equals(code)) return h;
        return null;
    }

    static House house(String code) {
        House h = find(code);
        if (h == null) throw new Fail(34002, "楼盘不存在");
        return h;
    }

    static boolean isFav(String userId, String houseCode) {
        for (String[] f : favs) if (f[0].equals(userId) && f[1].equals(houseCode)) return true;
        return false;
    }

    static String areaName(String code) {
        for (String[] a : seed.areas) if (a[0].equals(code)) return a[1];
        return "";
    }

    static <T> List<T> page(List<T> l, JsonObject d) {
        int p = Math.max(1, n(d, "pageBegin", 1)), z = n(d, "pageSize", 10);
        if (z < 1) z = 10;
        int a = (int) Math.min(l.size(), (long) (p - 1) * z);
        return new ArrayList<>(l.subList(a, Math.min(l.size(), a + z)));
    }

    static double dist(double lat1, double lng1, double lat2, double lng2) {
        double r = Math.PI / 180, x = Math.sin((lat2 - lat1) * r / 2), y = Math.sin((lng2 - lng1) * r / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(x * x + Math.cos(lat1 * r) * Math.cos(lat2 * r) * y * y));
    }

    /** A JSON object from key/value pairs; a null value becomes "". */
    static JsonObject o(Object... kv) {
        JsonObject j = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) j.add((String) kv[i], GSON.toJsonTree(kv[i + 1] == null ? "" : kv[i + 1]));
        return j;
    }

    /** A scalar as a trimmed string, whether sent as a string or a number; "" when absent. */
    static String s(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || !e.isJsonPrimitive() ? "" : e.getAsString().trim();
    }

    static int n(JsonObject o, String k, int def) {
        try {
            return (int) Double.parseDouble(s(o, k));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static double num(String v) {
        try {
            double x = Double.parseDouble(v.trim());
            return Double.isNaN(x) ? 0 : x;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String str(JsonArray a, int i) {
        return a.get(i).getAsString();
    }

    static String fmt(double x) {
        return x == Math.rint(x) ? String.valueOf((long) x) : String.valueOf(Math.round(x * 10) / 10.0);
    }

    static String pic(String n) {
        return n == null ? "" : n.isEmpty() || n.startsWith("http") ? n : PIC + n;
    }

    static boolean png(byte[] b) {
        return b.length > 3 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G';
    }

    static String hex(int bytes) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < bytes; i++) b.append(String.format("%02x", RANDOM.nextInt(256)));
        return b.toString();
    }

    static String md5(byte[] in) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(in)) b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        return b.toByteArray();
    }
}
