// Stand-in for the app's real server: a small working replacement of its HTTP JSON API.
// It answers POST app_url + "api/Lss/<Name>" (accounts and codes, stock in/out, stock and history
// queries, rebates, signing, customers, claims, notices, feedback, version) over data seeded in
// memory at every start(), computing each reply from the request and that state, and serves small
// placeholder PNGs at /img/<name>.png. Only the JDK and org.json (Android's API) are used.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StubServer {
    static final String OK = "OK", NO = "NO", EXPIRED = "登录已过期，请重新登录";
    static final String APPROVED = "审核成功", PENDING = "审核中";
    /** Sales rebate per sold tyre, whole yuan; rows per page of the stock tables and of notices. */
    static final int SALE_REWARD = 5, PAGE = 20, NOTICE_PAGE = 10;
    /** Signing levels: Id, SignLevel, monthly minimum (tyres), signed rebate per sold tyre (yuan). */
    static final String[][] LEVELS = {{"1", "一级签约", "10", "3"}, {"2", "二级签约", "20", "6"}, {"3", "三级签约", "40", "10"}};
    static final List<String> OPEN = Arrays.asList("UserLogin", "UserPhoneReg", "UserPhoneSms", "UserReg", "UserPwdEdit", "GetVersion");
    static final List<String> AUTH = Arrays.asList("InStore", "OutStore", "SelectStore", "HistoryStore", "RewardStatList",
            "UserFullGet", "ToApplySigned", "LssUsersList", "LssUsersSig", "LssGubaoList", "GetNotice", "AddFeedback");

    static class Account {
        String tel, pwd, status, ren, name, city, addr, sales, content, img1, img2, level, apply, cardName = "", card = "";
        final List<String> feedback = new ArrayList<String>();
    }
    /** One tyre's stay in a store: booked in on {@code in}, booked out (sold) on {@code out}, null while in stock. */
    static class Move { String store, code; LocalDate in, out; }
    static class Customer { String store, uid, name, tel, plate, time; String[] codes; }
    static class Row { String spec, pattern; int count, sold; LocalDate date; }

    private final int port, latestVersionCode;
    private final Random random = new Random();
    private HttpServer server;
    private String base;
    private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    private final Map<String, String> tokens = new HashMap<String, String>();
    private final Map<String, String[]> catalogue = new TreeMap<String, String[]>();
    private final List<Move> moves = new ArrayList<Move>();
    private final List<Customer> customers = new ArrayList<Customer>();
    private final List<String[]> claims = new ArrayList<String[]>(), notices = new ArrayList<String[]>();

    public StubServer(int port, int latestVersionCode) {
        this.port = port;
        this.latestVersionCode = latestVersionCode;
    }

    public static void main(String[] args) {
        int port = 18090, version = 1;
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--port")) port = Integer.parseInt(args[i + 1]);
            else if (args[i].equals("--version-code")) version = Integer.parseInt(args[i + 1]);
        }
        new StubServer(port, version).start();
        System.out.println("StubServer listening on http://127.0.0.1:" + port + "/ (GetVersion versionCode " + version + ")");
    }

    /** Binds 127.0.0.1:port and seeds fresh state. */
    public void start() {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("cannot bind 127.0.0.1:" + port, e);
        }
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        seed();
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
        server.start();
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    // ---------------------------------------------------------------- seed

    private synchronized void seed() {
        accounts.clear(); tokens.clear(); catalogue.clear(); moves.clear(); customers.clear(); claims.clear(); notices.clear();
        LocalDate today = LocalDate.now(), last = today.withDayOfMonth(1).minusMonths(1), older = last.minusMonths(1);
        account("13800000001", APPROVED, "张三", "示例轮胎店", "杭州市", "杭州市西湖区文三路100号",
                "轮胎销售、更换与修补", "示例轮胎店，专营各类乘用车轮胎。", true, null);
        account("13800000002", PENDING, "李四", "待审轮胎店", null, null, null, null, false, null);
        Account signed = account("13800000003", APPROVED, "王五", "信达轮胎店", "宁波市", null, "轮胎批发零售", null, true, "2");
        signed.cardName = "王五";
        signed.card = "6228480000000000003";

        String[][] kinds = {{"205/55R16", "SP01"}, {"205/55R16", "HP02"}, {"195/65R15", "SP01"}, {"195/65R15", "HP02"},
                {"225/45R17", "UHP03"}, {"225/45R17", "HP02"}, {"215/60R16", "SP01"}};
        int[] kindOf = {0, 0, 0, 0, 1, 1, 2, 2, 2, 3, 3, 3, 4, 4, 4, 5, 5, 5, 6, 6};
        for (int i = 1; i <= 20; i++) catalogue.put(code(i), kinds[kindOf[i - 1]]);

        String s1 = "13800000001", s3 = "13800000003";
        for (int i = 1; i <= 3; i++) move(s1, i, older.plusDays(4), null);
        for (int i = 4; i <= 6; i++) move(s1, i, last.plusDays(9), null);
        for (int i = 7; i <= 8; i++) move(s1, i, older.plusDays(4), last.plusDays(14));
        move(s1, 9, today, today);
        for (int i = 15; i <= 16; i++) move(s3, i, last.plusDays(9), null);
        for (int i = 17; i <= 18; i++) move(s3, i, last.plusDays(9), today);

        customer(s1, "1001", "张伟", "13900000001", "浙A12345", last.plusDays(14) + "T10:30:00", 7, 8);
        customer(s1, "1002", "李娜", "13900000002", "浙A23456", today + "T11:00:00", 9);
        customer(s1, "1003", "王芳", "13900000003", "浙A34567", "2024-06-18T09:15:00");
        customer(s1, "1004", "陈杰", "13900000004", "浙B45678", "2024-07-02T14:40:00");
        customer(s1, "1005", "赵敏", "13900000005", "浙B56789", "2024-08-21T16:05:00");
        customer(s1, "1006", "安琪", "13900000006", "浙C67890", "2024-09-09T08:50:00");
        customer(s1, "1007", "Tom", "13900000007", "浙C78901", "2024-10-30T13:20:00");
        customer(s1, "1008", "8号车队", "13900000008", "浙D89012", "2024-11-11T11:11:00");
        customer(s3, "3001", "刘洋", "13900000009", "浙E90123", today + "T15:20:00", 17, 18);
        customer(s3, "3002", "", "13900000010", "浙E01234", "2024-12-01T10:00:00");    // left no name

        String[][] cl = {{"张伟", "0"}, {"李娜", "-1"}, {"王芳", "2"}, {"陈杰", "3"}, {"赵敏", "4"}, {"安琪", "6"}};
        for (int i = 0; i < cl.length; i++) claims.add(new String[]{s1, cl[i][0], "1390000000" + (i + 1), cl[i][1]});
        claims.add(new String[]{s3, "刘洋", "13900000009", "3"});

        String[] titles = {"春季轮胎促销活动通知", "销售返利政策说明", "新品花纹上市通知", "系统维护公告"};
        String[] departments = {"销售部", "市场部", "售后服务部"};
        for (int i = 1; i <= 12; i++)    // oldest first; GetNotice answers newest first
            notices.add(new String[]{titles[i % 4] + "（第" + i + "期）", "第" + i + "期公告内容：请各门店及时查看并执行。",
                    String.format("2024-%02d-10", i), departments[i % 3]});
    }

    private Account account(String tel, String status, String ren, String name, String city, String addr,
                            String sales, String content, boolean images, String level) {
        Account a = new Account();
        a.tel = tel; a.pwd = "123456"; a.status = status; a.ren = ren; a.name = name; a.city = city; a.addr = addr;
        a.sales = sales; a.content = content; a.level = level;
        if (images) { a.img1 = base + "img/zhizhao.png"; a.img2 = base + "img/mendian.png"; }
        accounts.put(tel, a);
        return a;
    }

    static String code(int i) {
        return String.format("69010000000%02d", i);
    }

    private void move(String store, int code, LocalDate in, LocalDate out) {
        Move m = new Move();
        m.store = store; m.code = code(code); m.in = in; m.out = out;
        moves.add(m);
    }

    private void customer(String store, String uid, String name, String tel, String plate, String time, int... codes) {
        Customer c = new Customer();
        c.store = store; c.uid = uid; c.name = name; c.tel = tel; c.plate = plate; c.time = time;
        c.codes = new String[codes.length];
        for (int i = 0; i < codes.length; i++) c.codes[i] = code(codes[i]);
        customers.add(c);
    }

    // ---------------------------------------------------------------- HTTP

    private synchronized void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), type = "application/json; charset=utf-8";
        int status = 200;
        byte[] body;
        try {
            if (path.matches("/img/(mendian|zhizhao)\\.png")) {
                body = png(path.contains("mendian"));
                type = "image/png";
            } else {
                String name = path.startsWith("/api/Lss/") ? path.substring(9) : "";
                JSONObject reply;
                if (!OPEN.contains(name) && !AUTH.contains(name)) {
                    status = 404;
                    reply = reply(NO, "接口不存在", "");
                } else {
                    String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
                    JSONObject q = null;
                    try {
                        q = new JSONObject(text.isEmpty() ? "{}" : text);
                    } catch (JSONException e) {
                        // not a JSON object: answered below
                    }
                    reply = q == null ? reply(NO, "请求格式错误", "") : call(name, q);
                }
                body = reply.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = 500;
            body = ("{\"result\":\"NO\",\"message\":\"服务器错误\",\"value\":\"\"}").getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    static JSONObject reply(String result, String message, Object value) throws JSONException {
        return new JSONObject().put("result", result).put("message", message).put("value", value);
    }

    static JSONObject no(String message) throws JSONException {
        return reply(NO, message, "");
    }

    static Object orNull(Object o) {
        return o == null ? JSONObject.NULL : o;
    }

    private JSONObject call(String name, JSONObject q) throws JSONException {
        String tel = q.optString("lsstel").trim(), pwd = q.optString("lss_pwd_str");
        Account known = accounts.get(tel);
        if (name.equals("UserLogin")) {
            if (known == null) return no("该手机号未注册");
            if (!known.pwd.equals(pwd)) return no("密码错误");
            String token = "";
            if (known.status.equals(APPROVED)) {
                token = UUID.randomUUID().toString().replace("-", "");
                tokens.put(token, known.tel);
            }
            return reply(OK, "登录成功", known.status).put("token", token);
        }
        if (name.equals("UserPhoneReg") || name.equals("UserPhoneSms")) {
            if (tel.isEmpty()) return no("请输入您的手机号");
            if (name.equals("UserPhoneReg") && known != null) return no("该手机号已注册");
            if (name.equals("UserPhoneSms") && known == null) return no("该手机号未注册");
            return reply(OK, String.format("%06d", random.nextInt(1000000)), "");
        }
        if (name.equals("UserReg")) {
            if (tel.isEmpty() || pwd.isEmpty()) return no("手机号和密码不能为空");
            if (known != null) return no("该手机号已注册");
            account(tel, PENDING, q.optString("lssren"), q.optString("lssname"), null, null, null, null, false, null).pwd = pwd;
            return reply(OK, "注册成功，请等待审核", PENDING);
        }
        Account a = accounts.get(tokens.get(q.optString("token")));
        if (name.equals("UserPwdEdit")) {
            Account target = tel.isEmpty() ? a : known;
            if (target == null) return no("该手机号未注册");
            if (pwd.isEmpty()) return no("密码不能为空");
            target.pwd = pwd;
            return reply(OK, "密码修改成功", "");
        }
        if (name.equals("GetVersion")) {
            return reply(OK, "", new JSONObject().put("versionCode", latestVersionCode)
                    .put("versionName", "1." + (latestVersionCode - 1))
                    .put("url", base + "apk/senqilin-" + latestVersionCode + ".apk"));
        }
        if (a == null) return no(EXPIRED);
        if (name.equals("InStore")) return inStore(a, q.optString("uCode").trim());
        if (name.equals("OutStore")) return outStore(a, q.optString("uCode").trim());
        if (name.equals("SelectStore")) return selectStore(a, q);
        if (name.equals("HistoryStore")) return historyStore(a, q);
        if (name.equals("RewardStatList")) return rewards(a, q);
        if (name.equals("UserFullGet")) return userFull(a);
        if (name.equals("ToApplySigned")) {
            String[] level = level(q.optString("uSales"));
            if (level == null) return no("签约等级不存在");
            a.apply = level[0];
            a.cardName = q.optString("cName");
            a.card = q.optString("uCard");
            return reply(OK, "申请已提交，请等待审核", "");
        }
        if (name.equals("LssUsersList")) {
            JSONArray list = new JSONArray();
            for (Customer c : customers)
                if (c.store.equals(a.tel)) list.put(new JSONObject().put("uname", c.name).put("uid", c.uid).put("shouji", c.tel));
            return reply(OK, "", list);
        }
        if (name.equals("LssUsersSig")) {
            for (Customer c : customers) {
                if (!c.store.equals(a.tel) || !c.uid.equals(q.optString("uid"))) continue;
                JSONArray tyres = new JSONArray();
                for (String code : c.codes) tyres.put(tyre(code));
                return reply(OK, "", new JSONObject().put("uname", c.name).put("shouji", c.tel).put("chepai", c.plate)
                        .put("shijian", c.time).put("sqlapp", tyres));
            }
            return no("客户不存在");
        }
        if (name.equals("LssGubaoList")) {
            JSONArray list = new JSONArray();
            for (String[] c : claims)
                if (c[0].equals(a.tel)) list.put(new JSONObject().put("userName", c[1]).put("shouji", c[2]).put("status", c[3]));
            return reply(OK, "", list);
        }
        if (name.equals("GetNotice")) {
            int page = Math.max(1, toInt(q.optString("uPage"), 1));
            JSONArray list = new JSONArray();
            for (int i = notices.size() - 1 - (page - 1) * NOTICE_PAGE, n = 0; i >= 0 && n < NOTICE_PAGE; i--, n++) {
                String[] x = notices.get(i);
                list.put(new JSONObject().put("Notice_Title", x[0]).put("Notice_Content", x[1]).put("Notice_Date", x[2])
                        .put("Notice_Department", x[3]));
            }
            return reply(OK, "", list);
        }
        // AddFeedback
        String feed = q.optString("uFeed");
        if (feed.trim().isEmpty()) return no("请填写您的意见");
        a.feedback.add(feed);
        return reply(OK, "感谢您的反馈！", "");
    }

    // ---------------------------------------------------------------- stock

    private JSONObject inStore(Account a, String code) throws JSONException {
        if (!catalogue.containsKey(code)) return no("条码不存在：" + code);
        for (Move m : moves)
            if (m.code.equals(code) && m.out == null) return no("该条码已入库：" + code);
        Move m = new Move();
        m.store = a.tel; m.code = code; m.in = LocalDate.now();
        moves.add(m);
        return reply(OK, "入库成功", code);
    }

    private JSONObject outStore(Account a, String code) throws JSONException {
        for (Move m : moves) {
            if (m.store.equals(a.tel) && m.code.equals(code) && m.out == null) {
                m.out = LocalDate.now();
                return reply(OK, "出库成功", code);
            }
        }
        return no("该条码不在本店库存中：" + code);
    }

    private JSONObject selectStore(Account a, JSONObject q) throws JSONException {
        YearMonth month = q.has("uDate") ? month(q.optString("uDate")) : YearMonth.now();
        if (month == null) return no("请选择查询时间");
        String spec = q.optString("uSpec").trim(), pattern = q.optString("uPattern").trim().toUpperCase(Locale.ROOT);
        List<Move> stock = new ArrayList<Move>(), sold = new ArrayList<Move>();
        for (Move m : moves) {
            String[] kind = catalogue.get(m.code);
            if (!m.store.equals(a.tel) || !kind[0].contains(spec) || !kind[1].toUpperCase(Locale.ROOT).contains(pattern)) continue;
            if (m.out == null) stock.add(m);
            else if (YearMonth.from(m.out).equals(month)) sold.add(m);
        }
        return reply(OK, "", table(stock, sold, month.toString(), q.optString("uPage")));
    }

    private JSONObject historyStore(Account a, JSONObject q) throws JSONException {
        LocalDate s = day(q.optString("sDate")), e = day(q.optString("eDate"));
        if (s == null || e == null) return no("请选择查询时间");
        if (s.isAfter(e)) return no("起始时间不能晚于截止时间");
        List<Move> in = new ArrayList<Move>(), out = new ArrayList<Move>();
        for (Move m : moves) {
            if (!m.store.equals(a.tel)) continue;
            if (!m.in.isBefore(s) && !m.in.isAfter(e)) in.add(m);
            if (m.out != null && !m.out.isBefore(s) && !m.out.isAfter(e)) out.add(m);
        }
        return reply(OK, "", table(in, out, null, q.optString("uPage")));
    }

    /** Groups tyres by spec and pattern: barcount counts {@code counted} (by booking-in date), monSales counts {@code sold}. */
    private JSONObject table(List<Move> counted, List<Move> sold, String month, String uPage) throws JSONException {
        Map<String, Row> rows = new TreeMap<String, Row>();
        JSONArray outList = new JSONArray();
        for (Move m : counted) row(rows, m.code, m.in).count++;
        for (Move m : sold) {
            row(rows, m.code, m.out).sold++;
            outList.put(tyre(m.code).put("date", m.out.toString()));
        }
        int page = Math.max(1, toInt(uPage, 1)), i = 0;
        JSONArray list = new JSONArray();
        for (Row r : rows.values()) {
            if (i++ / PAGE + 1 != page) continue;
            double ratio = r.count == 0 ? 0 : (double) r.sold / r.count;
            list.put(new JSONObject().put("sPec", r.spec).put("pattern", r.pattern).put("barcount", r.count)
                    .put("monSales", r.sold).put("stockRatio", String.format(Locale.ROOT, "%.2f", ratio))
                    .put("date", r.date.toString()).put("short_date", month != null ? month : YearMonth.from(r.date).toString()));
        }
        return new JSONObject().put("allcount", counted.size()).put("allsales", sold.size())
                .put("storeList", list).put("storeCKList", outList);
    }

    private Row row(Map<String, Row> rows, String code, LocalDate date) {
        String[] kind = catalogue.get(code);
        Row r = rows.get(kind[0] + " " + kind[1]);
        if (r == null) {
            r = new Row();
            r.spec = kind[0]; r.pattern = kind[1]; r.date = date;
            rows.put(kind[0] + " " + kind[1], r);
        }
        if (date.isAfter(r.date)) r.date = date;
        return r;
    }

    private JSONObject tyre(String code) throws JSONException {
        String[] kind = catalogue.get(code);
        return new JSONObject().put("barcode", code).put("invstd", kind[0]).put("pattern", kind[1]);
    }

    // ---------------------------------------------------------------- rebates and signing

    private JSONObject rewards(Account a, JSONObject q) throws JSONException {
        YearMonth s = month(q.optString("sDate")), e = month(q.optString("eDate"));
        if (s == null || e == null) return no("请选择查询时间");
        if (s.isAfter(e)) return no("起始时间不能晚于截止时间");
        String[] level = level(a.level);
        JSONArray sales = new JSONArray(), signed = new JSONArray();
        int total = 0;
        for (YearMonth m = s; !m.isAfter(e); m = m.plusMonths(1)) {
            List<Move> sold = new ArrayList<Move>();
            for (Move x : moves) if (x.store.equals(a.tel) && x.out != null && YearMonth.from(x.out).equals(m)) sold.add(x);
            String paid = m.isBefore(YearMonth.now()) ? "1" : "0";
            total += sold.size() * SALE_REWARD;
            sales.put(new JSONObject().put("rk_short_date", m.toString()).put("allBarCount", sold.size())
                    .put("allSalesReward", sold.size() * SALE_REWARD).put("pay_status", paid));
            if (level == null) continue;
            int rate = Integer.parseInt(level[3]);
            total += sold.size() * rate;
            signed.put(new JSONObject().put("rk_short_date", m.toString()).put("allBarCount", sold.size())
                    .put("allSignedReward", sold.size() * rate).put("pay_status", paid));
        }
        return reply(OK, "", new JSONObject().put("SingnedStatus", signStatus(a)).put("contractCount", level == null ? "" : level[2])
                .put("allReward", total).put("RewardStatList", sales).put("SingnedRewardList", signed));
    }

    static String[] level(String id) {
        for (String[] l : LEVELS) if (l[0].equals(id)) return l;
        return null;
    }

    static String signStatus(Account a) {
        return a.level != null ? "已签约" : a.apply != null ? "审核中" : "未签约";
    }

    private JSONObject userFull(Account a) throws JSONException {
        JSONArray levels = new JSONArray();
        for (String[] l : LEVELS)
            levels.put(new JSONObject().put("Id", l[0]).put("SignLevel", l[1]));
        return reply(OK, "", new JSONObject().put("lssren", orNull(a.ren)).put("lssname", orNull(a.name)).put("lsstel", a.tel)
                .put("cityId", orNull(a.city)).put("lssdz", orNull(a.addr)).put("lss_content_sales", orNull(a.sales))
                .put("lss_content_content", orNull(a.content)).put("lss_img_one", orNull(a.img1)).put("lss_img_two", orNull(a.img2))
                .put("uName2", a.cardName).put("uCard2", a.card).put("listSigned", levels));
    }

    // ---------------------------------------------------------------- helpers

    static YearMonth month(String text) {
        try {
            String[] p = text.trim().split("-");
            return YearMonth.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]));
        } catch (RuntimeException e) {
            return null;
        }
    }

    static LocalDate day(String text) {
        try {
            String[] p = text.trim().split("-");
            return LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
        } catch (RuntimeException e) {
            return null;
        }
    }

    static int toInt(String text, int fallback) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /** A 64x64 PNG: an orange disc for the store photo ("mendian"), a blue square for the licence ("zhizhao"). */
    static byte[] png(boolean storePhoto) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 64, 64);
        g.setColor(storePhoto ? new Color(0xF0, 0x80, 0x20) : new Color(0x20, 0x60, 0xD0));
        if (storePhoto) g.fillOval(8, 8, 48, 48);
        else g.fillRect(12, 12, 40, 40);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
