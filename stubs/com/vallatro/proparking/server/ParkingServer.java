/*
 * Stand-in for the parking API backend (XWCApi: /pronline/Msg?FunName=..., /data/carbrandlist.json) and the
 * files it serves (images, news page, promo QR, update package). JDK HttpServer, state in memory, every answer
 * computed from that state and the request. SMS codes are printed on the console instead of being sent.
 */
package com.vallatro.proparking.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.IntBinaryOperator;
import java.util.stream.Collectors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ParkingServer {
    public static final long FREIGHT = 600;
    public static final String KF_PHONE = "4001234567";
    private static final String WX_APPID = "YOUR_WECHAT_APP_ID", WX_MCH = "1900000109", WX_KEY = "stub-wx-api-key", ALI_APPID = "2021000000000000";

    public static class User {
        public String id, mobno, name = "";
        public boolean everBound;
        public final List<Address> addresses = new ArrayList<>();
    }

    public static class Address {
        public String sid, recname, mono, province, city, area, pkcode, deaddress;
        public int adddefault;
    }

    public static class Code {
        public String pkcode, brandid = "", brandname = "", carseries = "", lpnbhead = "", lpnumber = "";
        public int type;
        public transient String owner; // userid, null while unbound
    }

    public static class Goods {
        public int sid, gtype, odlimit;
        public String name, imgpath, material, specification;
        public long price;
    }

    public static class Item {
        public String name, imgpath, specification, material;
        public long price;
        public int quantity;
    }

    public static class Order {
        public String orderno, userid, createtime, recname, mono, address, prepayid;
        public long gdmoney, freight;
        public int paytype;
        public final List<Item> items = new ArrayList<>();
    }

    private static class Sms { String phone, code; }

    private String latest, minimum;
    private final Gson gson = new Gson();
    private final SecureRandom rnd = new SecureRandom();
    private HttpServer http;
    private String base;
    private volatile boolean down;
    private int seq;
    private KeyPair aliKey;
    private byte[] apk;

    private final Map<String, User> users = new LinkedHashMap<>();   // by userid
    private final Map<String, String> tokens = new HashMap<>();       // token -> userid
    private final Map<String, Sms> sms = new HashMap<>();             // tsid -> phone + code
    private final Map<String, String> lastSms = new HashMap<>();      // phone -> last code
    private final Map<String, Code> codes = new LinkedHashMap<>();
    private final List<Goods> goods = new ArrayList<>();
    private final List<Map<String, String>> brands = new ArrayList<>();
    private final List<Order> orders = new ArrayList<>();
    private final Map<String, Integer> images = new HashMap<>();     // image name -> colour
    public final List<Map<String, String>> gpsCalls = Collections.synchronizedList(new ArrayList<>());
    public final List<Map<String, String>> logCalls = Collections.synchronizedList(new ArrayList<>());

    public ParkingServer(String latestVersion, String minVersion) {
        latest = latestVersion;
        minimum = minVersion;
    }

    public ParkingServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "parking-server"); t.setDaemon(true); return t; }));
        http.start();
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        seed();
        return this;
    }

    public String baseUrl() { return base; }
    public void stop() { http.stop(0); }
    public void setDown(boolean down) { this.down = down; }
    public synchronized void setVersions(String latest, String minimum) { this.latest = latest; this.minimum = minimum; apk = null; }
    public synchronized String smsCode(String phone) { return lastSms.get(phone); }
    public synchronized User user(String phone) { return users.values().stream().filter(u -> u.mobno.equals(phone)).findFirst().orElse(null); }
    public synchronized Code code(String pkcode) { return codes.get(pkcode); }
    public synchronized List<Order> orders() { return new ArrayList<>(orders); }
    public synchronized List<String> issuedCodes(int type) { return codes.values().stream().filter(c -> c.type == type).map(c -> c.pkcode).collect(Collectors.toList()); }
    /** The URL printed on a code's sticker (what the app's scanner reads). */
    public String codeUrl(String pkcode) { return base + "/movecar.html?code=" + pkcode + "&type=" + codes.get(pkcode).type; }

    private void seed() {
        for (int i = 1; i <= 5; i++) { addCode("10000" + i, 1); addCode("20000" + i, 2); }
        addGoods("挪车码贴纸", 990, "PVC", "8cm×8cm", 1, 5, 0xE53935);
        addGoods("防丢码钥匙扣", 1590, "亚克力", "5cm×5cm", 2, 3, 0x43A047);
        addGoods("挪车码+防丢码套装", 2390, "PVC/亚克力", "2件装", 1, 2, 0x1E88E5);
        String[][] b = {{"奔驰", "Mercedes-Benz", "benchi"}, {"宝马", "BMW", "baoma"}, {"奥迪", "Audi", "aodi"},
                {"大众", "Volkswagen", "dazhong"}, {"丰田", "Toyota", "fengtian"}, {"本田", "Honda", "bentian"},
                {"比亚迪", "BYD", "biyadi"}, {"吉利", "Geely", "jili"}, {"长安", "Changan", "changan"}};
        for (int i = 0; i < b.length; i++) {
            Map<String, String> m = new LinkedHashMap<>();
            m.put("zhName", b[i][0]); m.put("enName", b[i][1]); m.put("pyName", b[i][2]);
            m.put("logo", image("brand" + (i + 1), 0x101010 * (i + 2) ^ 0x3060C0));
            m.put("brandid", String.valueOf(i + 1)); m.put("power", String.valueOf(b.length - i));
            brands.add(m);
        }
        brands.sort((x, y) -> x.get("pyName").compareTo(y.get("pyName")));
    }

    public synchronized void addCode(String no, int type) { Code c = new Code(); c.pkcode = no; c.type = type; codes.put(no, c); }

    private void addGoods(String name, long price, String material, String spec, int gtype, int limit, int colour) {
        Goods g = new Goods();
        g.sid = goods.size() + 1; g.name = name; g.price = price; g.material = material; g.specification = spec;
        g.gtype = gtype; g.odlimit = limit; g.imgpath = image("goods" + g.sid, colour);
        goods.add(g);
    }

    private String image(String name, int colour) { images.put(name, colour); return base + "/img/" + name + ".png"; }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            if (down) { send(ex, 503, "text/plain", "service unavailable".getBytes(StandardCharsets.UTF_8)); return; }
            String img = path.startsWith("/img/") && path.endsWith(".png") ? path.substring(5, path.length() - 4) : null;
            synchronized (this) {
                if (path.equals("/pronline/Msg")) sendJson(ex, api(q));
                else if (path.equals("/data/carbrandlist.json")) sendJson(ex, list(brands, brands.size()));
                else if (path.equals("/news.html")) sendHtml(ex, newsPage());
                else if (path.equals("/movecar.html")) sendHtml(ex, codePage(q.get("code")));
                else if (path.equals("/wxmp/qr.png")) send(ex, 200, "image/png", qrPng(base + "/news.html"));
                else if (img != null && images.containsKey(img)) send(ex, 200, "image/png", png(48, 48, (x, y) -> images.get(img)));
                else if (path.equals(apkPath())) send(ex, 200, "application/vnd.android.package-archive", apk());
                else send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String part : raw.split("&")) {
            int eq = part.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? part : part.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(part.substring(eq + 1), "UTF-8");
            q.put(k, v);
        }
        return q;
    }

    private void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
    }

    private void sendJson(HttpExchange ex, JsonObject o) throws IOException { send(ex, 200, "application/json;charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8)); }
    private void sendHtml(HttpExchange ex, String body) throws IOException {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"></head><body>" + body + "</body></html>";
        send(ex, 200, "text/html;charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    // ---- API ----

    private JsonObject res(int result, Object... kv) {
        JsonObject o = new JsonObject();
        o.addProperty("result", result);
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], gson.toJsonTree(kv[i + 1]));
        return o;
    }

    private JsonObject bean(Object bean, int result) {
        JsonObject o = gson.toJsonTree(bean).getAsJsonObject();
        o.addProperty("result", result);
        return o;
    }

    private <T> JsonObject list(List<T> page, int total) { return res(0, "totalcount", total, "data", page); }

    private <T> JsonObject page(List<T> all, Map<String, String> q, Function<T, Object> f) {
        int page = num(q, "page"), limit = num(q, "limit");
        if (page < 1 || limit < 1) return res(2);
        List<Object> out = all.stream().skip((long) (page - 1) * limit).limit(limit).map(f).collect(Collectors.toList());
        return list(out, all.size());
    }

    private static int num(Map<String, String> q, String k) { try { return Integer.parseInt(q.get(k)); } catch (Exception e) { return -1; } }
    private static long money(Map<String, String> q, String k) { try { return Long.parseLong(q.get(k)); } catch (Exception e) { return -1; } }
    private static String str(Map<String, String> q, String k) { return q.getOrDefault(k, ""); }

    private JsonObject api(Map<String, String> q) throws Exception {
        String fn = str(q, "FunName");
        switch (fn) {
            case "pkGetSmsVcode": {
                String phone = str(q, "mobno");
                if (!phone.matches("1\\d{10}")) return res(2);
                Sms s = new Sms();
                s.phone = phone;
                s.code = String.format("%06d", rnd.nextInt(1000000));
                String tsid = "TS" + (++seq) + Integer.toHexString(rnd.nextInt());
                sms.put(tsid, s);
                lastSms.put(phone, s.code);
                System.out.println("[parking-server] SMS code for " + phone + ": " + s.code);
                return res(0, "tsid", tsid);
            }
            case "pkLoginAuth": {
                Sms s = sms.get(str(q, "tsid"));
                if (s == null || !s.code.equals(str(q, "smsvcode"))) return res(2);
                sms.remove(str(q, "tsid"));
                User u = user(s.phone);
                if (u == null) {
                    u = new User();
                    u.id = String.valueOf(100000 + users.size() + 1);
                    u.mobno = s.phone;
                    users.put(u.id, u);
                }
                String token = hex(16);
                tokens.put(token, u.id);
                return res(0, "userid", u.id, "token", token);
            }
            case "pkAppUpdate": {
                String v = str(q, "version");
                int status = cmp(v, latest) >= 0 ? 0 : cmp(v, minimum) < 0 ? 1 : 2;
                return res(0, "status", status, "version", latest, "content", "新版本" + latest + ";修复已知问题;优化使用体验", "downurl", base + apkPath());
            }
        }
        User u = users.get(tokens.get(str(q, "token")));
        if (u == null || !u.id.equals(str(q, "userid"))) return res(1);
        switch (fn) {
            case "pkLoginOut":
                tokens.remove(str(q, "token"));
                return res(0);
            case "pkGetUserInfo":
                return res(0, "userid", u.id, "mobno", u.mobno, "kfphoneno", KF_PHONE,
                        "ordercount", String.valueOf(orders.stream().filter(o -> o.userid.equals(u.id)).count()),
                        "qrcodef", String.valueOf(mine(u, 2).size()), "qrcoden", String.valueOf(mine(u, 1).size()));
            case "pkChangeMobno": {
                Sms s = sms.get(str(q, "tsid"));
                if (s == null) return res(2);
                if (!s.code.equals(str(q, "smsvcode"))) return res(3);
                if (user(s.phone) != null) return res(4);
                sms.remove(str(q, "tsid"));
                u.mobno = s.phone;
                tokens.values().removeIf(u.id::equals);
                return res(0);
            }
            case "pkJudgeByCode": {
                Code c = codes.get(str(q, "code"));
                if (c == null || c.type != num(q, "type")) return res(2);
                if (c.owner == null) return res(u.everBound ? 6 : 5);
                if (c.owner.equals(u.id)) return bean(c, 3);
                return res(4, "gourl", base + "/movecar.html?code=" + c.pkcode + "&type=" + c.type);
            }
            case "pkBindQrcodeFirst":
            case "pkBindQrcode": {
                Code c = codes.get(str(q, "pkcode"));
                if (c == null || c.owner != null || c.type != num(q, "type")) return res(2);
                c.owner = u.id;
                fill(c, q);
                u.everBound = true;
                if (fn.equals("pkBindQrcodeFirst")) u.name = str(q, "name");
                return res(0);
            }
            case "pkEditQrcode":
            case "pkDelQrcode": {
                Code c = codes.get(str(q, "pkcode"));
                if (c == null || !u.id.equals(c.owner)) return res(2);
                if (fn.equals("pkEditQrcode")) { fill(c, q); return res(0); }
                c.owner = null;
                fill(c, Collections.emptyMap());
                return res(0);
            }
            case "pkGetMyQrcode":
                return page(mine(u, num(q, "type")), q, c -> c);
            case "pkGetQrcodeList": {
                JsonObject o = page(goods, q, g -> g);
                o.addProperty("fremoney", FREIGHT);
                return o;
            }
            case "pkCreateOrder":
                return createOrder(u, q);
            case "pkCreateWxAppOrder":
            case "pkCreateAliAppOrder": {
                Order o = orders.stream().filter(x -> x.orderno.equals(str(q, "orderno")) && x.userid.equals(u.id)).findFirst().orElse(null);
                if (o == null || money(q, "money") != o.gdmoney + o.freight) return res(2);
                return fn.equals("pkCreateWxAppOrder") ? wxSign(o) : res(0, "prestr", aliSign(o));
            }
            case "pkGetOrderList": {
                List<Order> mine = orders.stream().filter(o -> o.userid.equals(u.id)).collect(Collectors.toList());
                Collections.reverse(mine);
                return page(mine, q, o -> {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("orderno", o.orderno); m.put("money", o.gdmoney + o.freight); m.put("createtime", o.createtime);
                    m.put("imgpaths", o.items.stream().map(i -> i.imgpath).collect(Collectors.joining(",")));
                    m.put("name", o.items.get(0).name); m.put("goodsnum", pieces(o)); m.put("glistnum", o.items.size());
                    return m;
                });
            }
            case "pkGetOrderDetail": {
                Order o = orders.stream().filter(x -> x.orderno.equals(str(q, "orderno")) && x.userid.equals(u.id)).findFirst().orElse(null);
                if (o == null) return res(2);
                return res(0, "createtime", o.createtime, "recname", o.recname, "mono", o.mono, "address", o.address,
                        "summoney", o.gdmoney + o.freight, "goodsnum", pieces(o), "freight", o.freight, "gdmoney", o.gdmoney,
                        "totalcount", o.items.size(), "data", o.items);
            }
            case "pkGetAddressList":
                return page(u.addresses, q, a -> a);
            case "pkGetDefAddress": {
                Address d = u.addresses.stream().filter(a -> a.adddefault == 1).findFirst().orElse(null);
                JsonObject o = d == null ? res(0) : bean(d, 0);
                o.addProperty("countflag", u.addresses.size());
                o.addProperty("defflag", d == null ? 0 : 1);
                return o;
            }
            case "pkSetDefAddress": {
                if (u.addresses.stream().noneMatch(a -> a.sid.equals(str(q, "sid")))) return res(2);
                for (Address a : u.addresses) a.adddefault = a.sid.equals(str(q, "sid")) ? 1 : 0;
                return res(0);
            }
            case "pkEditUserAddress":
                return editAddress(u, q);
            case "pkGetNewsUrl":
                return res(0, "url", base + "/news.html");
            case "pkGetWxmpInfo":
                return res(0, "name", "停车服务号", "qrurl", base + "/wxmp/qr.png");
            case "pkAppUserLogAdd":
                logCalls.add(q);
                return res(0);
            case "pkUpdateGpsInfo":
                gpsCalls.add(q);
                return res(0);
            default:
                return res(2);
        }
    }

    private List<Code> mine(User u, int type) {
        return codes.values().stream().filter(c -> u.id.equals(c.owner) && c.type == type).collect(Collectors.toList());
    }

    private static void fill(Code c, Map<String, String> q) {
        c.brandid = str(q, "brandid"); c.brandname = str(q, "brandname"); c.carseries = str(q, "carseries");
        c.lpnbhead = str(q, "lpnbhead"); c.lpnumber = str(q, "lpnumber");
    }

    private static int pieces(Order o) { return o.items.stream().mapToInt(i -> i.quantity).sum(); }

    private JsonObject editAddress(User u, Map<String, String> q) {
        String op = str(q, "operate"), sid = str(q, "sid");
        Address a = u.addresses.stream().filter(x -> x.sid.equals(sid)).findFirst().orElse(null);
        if (op.equals("del")) {
            if (a == null) return res(2);
            u.addresses.remove(a);
        } else if (op.equals("add") || op.equals("update") && a != null) {
            for (String k : new String[]{"recname", "mono", "province", "deaddress"}) if (str(q, k).isEmpty()) return res(2);
            if (a == null) {
                a = new Address();
                a.sid = String.valueOf(++seq);
                u.addresses.add(a);
            }
            a.recname = str(q, "recname"); a.mono = str(q, "mono"); a.province = str(q, "province"); a.city = str(q, "city");
            a.area = str(q, "area"); a.pkcode = str(q, "pkcode"); a.deaddress = str(q, "deaddress");
        } else return res(2);
        if (!u.addresses.isEmpty() && u.addresses.stream().noneMatch(x -> x.adddefault == 1)) u.addresses.get(0).adddefault = 1;
        return res(0);
    }

    /** contentjson: the checked CommodityItems (sid, price, quantity ...); amounts must match the catalogue. */
    private JsonObject createOrder(User u, Map<String, String> q) {
        Address a = u.addresses.stream().filter(x -> x.sid.equals(str(q, "addressid"))).findFirst().orElse(null);
        int paytype = num(q, "paytype");
        if (a == null || money(q, "freight") != FREIGHT || paytype != 1 && paytype != 2) return res(2);
        Order o = new Order();
        try {
            for (JsonElement e : JsonParser.parseString(str(q, "contentjson")).getAsJsonArray()) {
                JsonObject j = e.getAsJsonObject();
                int sid = j.get("sid").getAsInt(), n = j.get("quantity").getAsInt();
                Goods g = goods.stream().filter(x -> x.sid == sid).findFirst().orElse(null);
                if (g == null || g.price != j.get("price").getAsLong() || n < 1 || n > g.odlimit) return res(2);
                Item i = new Item();
                i.name = g.name; i.imgpath = g.imgpath; i.price = g.price; i.quantity = n; i.specification = g.specification; i.material = g.material;
                o.items.add(i);
                o.gdmoney += g.price * n;
            }
        } catch (RuntimeException e) {
            return res(2);
        }
        if (o.items.isEmpty() || o.gdmoney != money(q, "money")) return res(2);
        Date now = new Date();
        o.orderno = new SimpleDateFormat("yyyyMMddHHmmss").format(now) + String.format("%04d", ++seq);
        o.createtime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now);
        o.userid = u.id; o.freight = FREIGHT; o.paytype = paytype;
        o.recname = a.recname; o.mono = a.mono; o.address = a.province + a.city + a.area + a.deaddress;
        orders.add(o);
        return res(0, "orderno", o.orderno);
    }

    private JsonObject wxSign(Order o) throws Exception {
        // The prepayid is built here from the order number and random hex. WeChat Pay issues real
        // prepay ids only through its unified order call, so WeChat Pay does not accept this one.
        if (o.prepayid == null) o.prepayid = "wx" + o.orderno + hex(8);
        Map<String, String> p = new TreeMap<>();
        p.put("appid", WX_APPID); p.put("partnerid", WX_MCH); p.put("prepayid", o.prepayid); p.put("package", "Sign=WXPay");
        p.put("noncestr", hex(16)); p.put("timestamp", String.valueOf(new Date().getTime() / 1000));
        String plain = p.entrySet().stream().map(e -> e.getKey() + "=" + e.getValue()).collect(Collectors.joining("&")) + "&key=" + WX_KEY;
        byte[] md5 = MessageDigest.getInstance("MD5").digest(plain.getBytes(StandardCharsets.UTF_8));
        StringBuilder sign = new StringBuilder();
        for (byte b : md5) sign.append(String.format("%02X", b));
        JsonObject r = res(0);
        p.forEach(r::addProperty);
        r.addProperty("sign", sign.toString());
        return r;
    }

    private String aliSign(Order o) throws Exception {
        // The RSA key pair is generated in memory on first use. Alipay checks signatures against
        // the public key a merchant has registered with it, so it does not accept requests signed
        // with this key.
        if (aliKey == null) { KeyPairGenerator g = KeyPairGenerator.getInstance("RSA"); g.initialize(2048); aliKey = g.generateKeyPair(); }
        JsonObject biz = new JsonObject();
        biz.addProperty("out_trade_no", o.orderno);
        biz.addProperty("total_amount", String.format("%d.%02d", (o.gdmoney + o.freight) / 100, (o.gdmoney + o.freight) % 100));
        biz.addProperty("subject", o.items.get(0).name);
        biz.addProperty("product_code", "QUICK_MSECURITY_PAY");
        Map<String, String> p = new TreeMap<>();
        p.put("app_id", ALI_APPID); p.put("biz_content", biz.toString()); p.put("charset", "utf-8"); p.put("method", "alipay.trade.app.pay");
        p.put("sign_type", "RSA2"); p.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())); p.put("version", "1.0");
        Signature s = Signature.getInstance("SHA256withRSA");
        s.initSign(aliKey.getPrivate());
        s.update(p.entrySet().stream().map(e -> e.getKey() + "=" + e.getValue()).collect(Collectors.joining("&")).getBytes(StandardCharsets.UTF_8));
        p.put("sign", Base64.getEncoder().encodeToString(s.sign()));
        StringBuilder out = new StringBuilder();
        for (Map.Entry<String, String> e : p.entrySet()) out.append(out.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
        return out.toString();
    }

    private String hex(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) sb.append(String.format("%02x", rnd.nextInt(256)));
        return sb.toString();
    }

    /** Compares dotted versions part by part as numbers. */
    static int cmp(String a, String b) {
        String[] x = a.split("\\D+"), y = b.split("\\D+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0, r = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
            if (p != r) return Long.compare(p, r);
        }
        return 0;
    }

    // ---- pages and files ----

    private String newsPage() {
        StringBuilder sb = new StringBuilder("<h2>停车资讯</h2><ul>");
        sb.append("<li>已绑定的挪车码/防丢码：").append(codes.values().stream().filter(c -> c.owner != null).count()).append(" 枚</li>");
        for (Goods g : goods) sb.append("<li>").append(g.name).append(" ¥").append(g.price / 100).append('.').append(String.format("%02d", g.price % 100)).append("</li>");
        return sb.append("</ul>").toString();
    }

    private String codePage(String no) {
        Code c = no == null ? null : codes.get(no);
        if (c == null) return "<h3>无效的二维码</h3>";
        String kind = c.type == 1 ? "挪车码" : "防丢码";
        if (c.owner == null) return "<h3>" + kind + " " + c.pkcode + "</h3><p>此码尚未绑定，请使用App扫码绑定</p>";
        User u = users.get(c.owner);
        String masked = u.mobno.substring(0, 3) + "****" + u.mobno.substring(7);
        return "<h3>" + kind + " " + c.pkcode + "</h3><p>" + (c.type == 1 ? "车牌：" + c.lpnbhead + c.lpnumber + " " + c.brandname : "物主：" + u.name)
                + "</p><p>联系人：" + masked + "</p><a href=\"tel:" + u.mobno + "\">联系" + (c.type == 1 ? "车主" : "物主") + "</a>";
    }

    private String apkPath() { return "/apk/proparking-" + latest + ".apk"; }

    private byte[] apk() throws IOException {
        if (apk == null) {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            try (ZipOutputStream z = new ZipOutputStream(bo)) {
                z.putNextEntry(new ZipEntry("AndroidManifest.xml"));
                // The package is a zip holding a plain-text manifest and a 4096-byte classes.dex
                // that has only the dex header magic. Android's package installer needs a binary
                // manifest and a signed archive, so it does not install this file.
                z.write(("<manifest package=\"com.vallatro.proparking\" versionName=\"" + latest + "\"/>").getBytes(StandardCharsets.UTF_8));
                z.putNextEntry(new ZipEntry("classes.dex"));
                byte[] dex = new byte[4096];
                System.arraycopy("dex\n035\0".getBytes(StandardCharsets.ISO_8859_1), 0, dex, 0, 8);
                z.write(dex);
            }
            apk = bo.toByteArray();
        }
        return apk;
    }

    static byte[] qrPng(String text) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        return png(m.getWidth(), m.getHeight(), (x, y) -> m.get(x, y) ? 0 : 0xFFFFFF);
    }

    /** A minimal RGB PNG encoder (no AWT needed). */
    static byte[] png(int w, int h, IntBinaryOperator rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            for (int y = 0; y < h; y++) {
                z.write(0);
                for (int x = 0; x < w; x++) { int c = rgb.applyAsInt(x, y); z.write(c >> 16); z.write(c >> 8); z.write(c); }
            }
        }
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bo);
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream hdr = new ByteArrayOutputStream();
        new DataOutputStream(hdr).writeInt(w);
        new DataOutputStream(hdr).writeInt(h);
        hdr.write(new byte[]{8, 2, 0, 0, 0});
        chunk(out, "IHDR", hdr.toByteArray());
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return bo.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeInt(data.length);
        out.write(t);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }

    /** Usage: ParkingServer [port] [latestVersion] [minVersion] */
    public static void main(String[] args) throws Exception {
        ParkingServer s = new ParkingServer(args.length > 1 ? args[1] : "1.0", args.length > 2 ? args[2] : "1.0");
        s.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("[parking-server] listening on " + s.baseUrl() + " (latest " + s.latest + ", minimum " + s.minimum + ")");
        System.out.println("[parking-server] codes: " + s.issuedCodes(1) + " " + s.issuedCodes(2) + ", e.g. " + s.codeUrl(s.issuedCodes(1).get(0)));
        Thread.currentThread().join();
    }
}
