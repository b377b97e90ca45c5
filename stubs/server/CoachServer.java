/*
 * Stand-in for three services the app talks to and that cannot be had here:
 *  - the app's backend (Constants.BASE_URL): every endpoint of src/main/java/com/zalnenex/soft/model,
 *    answering {code, msg, data, systime} from in-memory state seeded from server/seed.json;
 *  - the SMS gateway: verification codes are printed on this server's console instead of texted;
 *  - the Qiniu cloud storage upload target: POST /upload?key=..&token=.. stores the body under the
 *    key when the token was issued by /upload/uptoken, and GET /files/{key} serves it back.
 * The pages the app opens in its web view (guide_url, h5_url, rule_url, relation_url) are served
 * under /pages/.
 *
 * Start: java -cp <compiled stubs>:stubs:<fastjson jar> server.CoachServer [port]   (default 8080)
 * Tests: CoachServer server = CoachServer.start(18080); ... server.stop();
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;

public class CoachServer {

    /** 订单状态，与 OrderDetailActivity / OrderAdapter 显示的一致 */
    public static final int STATUS_OPEN = 0;          // 待抢单（学员已下单，尚无教练）
    public static final int STATUS_CLOSED = 1;        // 交易关闭
    public static final int STATUS_UNPAID = 2;        // 待支付
    public static final int STATUS_WAIT_SERVICE = 3;  // 已抢单，待服务
    public static final int STATUS_IN_SERVICE = 4;    // 服务中
    public static final int STATUS_TO_EVALUATE = 5;   // 已结束未评价
    public static final int STATUS_COMPLETE = 6;      // 已结束已评价
    public static final int STATUS_CANCELLED = 7;     // 取消交易
    public static final int STATUS_NOT_SERVED = 8;    // 未服务

    private static final int CODE_OK = 0;
    private static final int CODE_FAIL = 1;
    private static final int CODE_NOT_LOGIN = 400;
    private static final int CODE_NEED_APPLY = 211;

    private static final long HOUR = 60L * 60L * 1000L;
    private static final long UPTOKEN_LIFE = 24L * HOUR;
    private static final String[] WEEK = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    // ---------------------------------------------------------------- in-memory state

    static class Account {
        int userid;
        String mobile;
        String password;
        String token;
        String user_name;
        String name = "";
        String logo = "";
        String organi = "";
        int grade;
        String car_type = "";
        String plate_number = "";
        String city = "";
        int age;
        int teach_age;
        int driving_age;
        int work_status;
        int order_receiving_type = 1;
        int service_type = 1;
        int score;
        double money;
        String last_withdraw_time = "";
        int order_num;
        int praise_count;
        int evaluation_count;
        int answer_num;
        int accepted_num;
        boolean can_answer;
        double lat;
        double lng;
        List<String> tags = new ArrayList<>();
        JSONObject auth;
        /** 服务时间设置: date(yyyyMMdd) -> {stime, etime, section} */
        Map<Integer, int[]> days = new HashMap<>();
        /** 积分记录，新的在前 */
        List<JSONObject> scores = new ArrayList<>();
        /** 账单，新的在前 */
        List<JSONObject> bills = new ArrayList<>();
        /** 消息，新的在前 */
        List<Message> messages = new ArrayList<>();
        List<String> feedbacks = new ArrayList<>();
        /** 最近一次取评价标签的订单 */
        int evaluatingOrder;
    }

    static class Student {
        int id;
        String name;
        String mobile;
        String logo;
    }

    static class Order {
        int order_id;
        int grab_id;
        String order_no;
        Student student;
        int date;
        int stime;
        int etime;
        String scene;
        int service_type;
        String car_info;
        String total_amount;
        String coach_amount;
        String address;
        double lat;
        double lng;
        int status;
        int coach;
        long grab_time;
        long service_start;
        JSONObject evaluation;
    }

    static class Answer {
        int userid;
        String content;
        long time;
        boolean accepted;
    }

    static class Question {
        int id;
        int type_id;
        Student student;
        String content;
        int reward;
        int is_good;
        long time;
        List<Answer> answers = new ArrayList<>();
    }

    static class Message {
        int id;
        String content;
        String page_title;
        List<String> page_body;
        long time;
        boolean read;
    }

    private final JSONObject seed;
    private final JSONObject config;
    private final Map<String, Account> accountsByMobile = new LinkedHashMap<>();
    private final Map<Integer, Account> accountsById = new HashMap<>();
    private final Map<String, Account> accountsByToken = new HashMap<>();
    private final Map<Integer, Student> students = new HashMap<>();
    private final List<Order> orders = new ArrayList<>();
    private final List<Question> questions = new ArrayList<>();
    private final JSONArray qasTypes;
    /** 验证码: mobile + "#" + type -> code */
    private final Map<String, String> smsCodes = new HashMap<>();
    /** 上传凭证 -> {userid, 过期时间} */
    private final Map<String, long[]> upTokens = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> fileTypes = new HashMap<>();
    private final String rsaN;
    private final String rsaE;
    private final String rkey;
    private final Random random = new SecureRandom();
    private int nextUserId = 100000;
    private int nextMessageId = 1;
    private long clockOffset;

    private HttpServer httpServer;
    private ExecutorService executor;
    private int port;

    public CoachServer() {
        seed = JSON.parseObject(readResource("seed.json"));
        config = seed.getJSONObject("config");
        qasTypes = seed.getJSONArray("qas_types");
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            RSAPublicKey publicKey = (RSAPublicKey) generator.generateKeyPair().getPublic();
            rsaN = publicKey.getModulus().toString(16);
            rsaE = publicKey.getPublicExponent().toString(16);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        rkey = randomHex(8);
        loadSeed();
    }

    private static String readResource(String name) {
        try (InputStream in = CoachServer.class.getResourceAsStream(name)) {
            if (in == null) {
                throw new IllegalStateException("server/" + name + " is not on the classpath");
            }
            return new String(readAll(in), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void loadSeed() {
        long now = now();
        for (Object o : seed.getJSONArray("students")) {
            JSONObject s = (JSONObject) o;
            Student student = new Student();
            student.id = s.getIntValue("id");
            student.name = s.getString("name");
            student.mobile = s.getString("mobile");
            student.logo = s.getString("logo");
            students.put(student.id, student);
        }
        for (Object o : seed.getJSONArray("coaches")) {
            JSONObject c = (JSONObject) o;
            Account a = new Account();
            a.userid = c.getIntValue("userid");
            a.mobile = c.getString("mobile");
            a.password = c.getString("password");
            a.user_name = c.getString("user_name");
            a.name = a.user_name;
            a.organi = c.getString("organi");
            a.grade = c.getIntValue("grade");
            a.score = c.getIntValue("score");
            a.money = c.getDoubleValue("money");
            a.order_num = c.getIntValue("order_num");
            a.praise_count = c.getIntValue("praise_count");
            a.evaluation_count = c.getIntValue("evaluation_count");
            a.answer_num = c.getIntValue("answer_num");
            a.accepted_num = c.getIntValue("accepted_num");
            a.age = c.getIntValue("age");
            a.teach_age = c.getIntValue("teach_age");
            a.driving_age = c.getIntValue("driving_age");
            a.car_type = c.getString("car_type");
            a.plate_number = c.getString("plate_number");
            a.tags.addAll(c.getJSONArray("tags").toJavaList(String.class));
            a.can_answer = a.grade >= config.getIntValue("answer_min_grade");
            addSystemMessages(a);
            accountsByMobile.put(a.mobile, a);
            accountsById.put(a.userid, a);
        }
        for (Object o : seed.getJSONArray("orders")) {
            JSONObject s = (JSONObject) o;
            Order order = new Order();
            order.order_id = s.getIntValue("order_id");
            order.grab_id = s.getIntValue("grab_id");
            order.order_no = s.getString("order_no");
            order.student = students.get(s.getIntValue("student"));
            order.date = dateAfter(now, s.getIntValue("day"));
            order.stime = s.getIntValue("stime");
            order.etime = s.getIntValue("etime");
            order.scene = s.getString("scene");
            order.service_type = s.getIntValue("service_type");
            order.car_info = s.getString("car_info");
            order.total_amount = money(s.getDoubleValue("total_amount"));
            order.coach_amount = money(s.getDoubleValue("coach_amount"));
            order.address = s.getString("address");
            order.lat = s.getDoubleValue("lat");
            order.lng = s.getDoubleValue("lng");
            order.status = s.getIntValue("status");
            order.coach = s.getIntValue("coach");
            if (order.coach != 0) {
                order.grab_time = now;
                order.service_start = startOf(order);
            }
            orders.add(order);
        }
        for (Object o : seed.getJSONArray("questions")) {
            JSONObject s = (JSONObject) o;
            Question q = new Question();
            q.id = s.getIntValue("id");
            q.type_id = s.getIntValue("type_id");
            q.student = students.get(s.getIntValue("student"));
            q.content = s.getString("content");
            q.reward = s.getIntValue("reward");
            q.is_good = s.getIntValue("is_good");
            q.time = now - s.getLongValue("hours_ago") * HOUR;
            for (Object ao : s.getJSONArray("answers")) {
                JSONObject sa = (JSONObject) ao;
                Answer answer = new Answer();
                answer.userid = sa.getIntValue("userid");
                answer.content = sa.getString("content");
                answer.time = now - sa.getLongValue("hours_ago") * HOUR;
                answer.accepted = sa.getIntValue("accepted") == 1;
                q.answers.add(answer);
            }
            questions.add(q);
        }
    }

    /** 每个教练都会收到的系统消息 */
    private void addSystemMessages(Account a) {
        long now = now();
        JSONArray list = seed.getJSONArray("messages");
        for (int i = list.size() - 1; i >= 0; i--) {
            JSONObject s = list.getJSONObject(i);
            Message m = addMessage(a, s.getString("content"));
            m.time = now - s.getLongValue("hours_ago") * HOUR;
            m.page_title = s.getString("page_title");
            JSONArray body = s.getJSONArray("page_body");
            m.page_body = body == null ? null : body.toJavaList(String.class);
        }
    }

    private Message addMessage(Account a, String content) {
        Message m = new Message();
        m.id = nextMessageId++;
        m.content = content;
        m.time = now();
        a.messages.add(0, m);
        return m;
    }

    // ---------------------------------------------------------------- start / stop

    /** Starts a server on 127.0.0.1:port and returns it; stop it with {@link #stop()}. */
    public static CoachServer start(int port) throws IOException {
        CoachServer server = new CoachServer();
        server.listen(port);
        return server;
    }

    private void listen(int port) throws IOException {
        httpServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        httpServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        executor = Executors.newFixedThreadPool(8);
        httpServer.setExecutor(executor);
        httpServer.start();
        this.port = httpServer.getAddress().getPort();
    }

    public void stop() {
        httpServer.stop(0);
        executor.shutdownNow();
    }

    public int getPort() {
        return port;
    }

    /** e.g. http://127.0.0.1:18080 */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + port;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        CoachServer server = start(port);
        System.out.println("CoachServer listening on " + server.getBaseUrl()
                + "  (run the app with -Dcoach.base_url=" + server.getBaseUrl() + ")");
    }

    // ---------------------------------------------------------------- test-facing accessors

    /** The code last sent by /sms/send for this mobile and type (1 注册, 2 设置密码), or null. */
    public synchronized String lastSmsCode(String mobile, int type) {
        return smsCodes.get(mobile + "#" + type);
    }

    /** The account's current login token, or null when it has none (or no account). */
    public synchronized String tokenOf(String mobile) {
        Account a = accountsByMobile.get(mobile);
        return a == null ? null : a.token;
    }

    /** The account as /user/my_info would answer it, or null when there is no such account. */
    public synchronized JSONObject account(String mobile) {
        Account a = accountsByMobile.get(mobile);
        return a == null ? null : userJson(a, getBaseUrl());
    }

    /** grab_ids of the students' orders no coach has grabbed yet. */
    public synchronized List<Integer> openGrabIds() {
        tick();
        List<Integer> ids = new ArrayList<>();
        for (Order o : orders) {
            if (o.status == STATUS_OPEN) {
                ids.add(o.grab_id);
            }
        }
        return ids;
    }

    /** The order_id of the order offered under grab_id, or -1. */
    public synchronized int orderIdOfGrab(int grabId) {
        Order o = orderByGrabId(grabId);
        return o == null ? -1 : o.order_id;
    }

    /** The order's status (see the STATUS_ constants), or -1. */
    public synchronized int orderStatus(int orderId) {
        tick();
        Order o = orderById(orderId);
        return o == null ? -1 : o.status;
    }

    /** The order number the student gives the coach to start the service, or null. */
    public synchronized String orderNo(int orderId) {
        Order o = orderById(orderId);
        return o == null ? null : o.order_no;
    }

    /** The bytes stored under key by an upload, or null. */
    public synchronized byte[] uploadedFile(String key) {
        return files.get(key);
    }

    /** Moves this server's clock forward, e.g. past the end of a service term. */
    public synchronized void advanceClock(long millis) {
        clockOffset += millis;
    }

    /** A question a student asks from the students' app (no answers yet); returns its id. */
    public synchronized int addQuestion(int typeId, int reward, String content) {
        Question q = new Question();
        for (Question other : questions) {
            q.id = Math.max(q.id, other.id);
        }
        q.id++;
        q.type_id = typeId;
        q.student = students.values().iterator().next();
        q.content = content;
        q.reward = reward;
        q.time = now();
        questions.add(q);
        return q.id;
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().trim();
            String base = baseUrl(exchange);
            if (path.startsWith("/files/")) {
                serveFile(exchange, path.substring("/files/".length()));
            } else if (path.equals("/upload")) {
                serveUpload(exchange);
            } else if (path.startsWith("/pages/")) {
                servePage(exchange, path, base);
            } else {
                Map<String, String> params = params(exchange);
                JSONObject reply;
                synchronized (this) {
                    tick();
                    reply = dispatch(path, params, base);
                }
                if (reply == null) {
                    send(exchange, 404, "application/json; charset=utf-8",
                            envelope(404, "接口不存在", null).toJSONString());
                } else {
                    send(exchange, 200, "application/json; charset=utf-8", reply.toJSONString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "application/json; charset=utf-8",
                    envelope(500, "服务器内部错误", null).toJSONString());
        } finally {
            exchange.close();
        }
    }

    private String baseUrl(HttpExchange exchange) {
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host == null || host.isEmpty()) {
            host = "127.0.0.1:" + port;
        }
        return "http://" + host;
    }

    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        if ("POST".equalsIgnoreCase(exchange.getRequestMethod())) {
            parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
        }
        return params;
    }

    private static void parseForm(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        send(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private JSONObject envelope(int code, String msg, Object data) {
        JSONObject reply = new JSONObject();
        reply.put("code", code);
        reply.put("msg", msg);
        reply.put("data", data);
        reply.put("systime", now());
        return reply;
    }

    private JSONObject ok(String msg, Object data) {
        return envelope(CODE_OK, msg, data);
    }

    private JSONObject fail(String msg) {
        return envelope(CODE_FAIL, msg, null);
    }

    // ---------------------------------------------------------------- upload target and files

    private void serveUpload(HttpExchange exchange) throws IOException {
        // Key, token and crc32 are read from the query string and the file is the raw request
        // body, whereas a Qiniu form upload carries them as fields of a multipart POST.
        Map<String, String> query = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), query);
        byte[] body = readAll(exchange.getRequestBody());
        String key = query.get("key");
        String token = query.get("token");
        JSONObject reply = new JSONObject();
        int status;
        synchronized (this) {
            // A token passes only if this server handed it out through /upload/uptoken less than
            // 24 hours ago; Qiniu instead checks the token's signature and the deadline written in
            // its upload policy.
            long[] grant = token == null ? null : upTokens.get(token);
            if (!"POST".equalsIgnoreCase(exchange.getRequestMethod())) {
                status = 405;
                reply.put("error", "method not allowed");
            } else if (grant == null || grant[1] < now()) {
                status = 401;
                reply.put("error", "bad token");
            } else if (key == null || key.isEmpty()) {
                status = 400;
                reply.put("error", "key is required");
            } else if (query.containsKey("crc32") && !query.get("crc32").equals(String.valueOf(crc32(body)))) {
                status = 406;
                reply.put("error", "crc32 mismatch");
            } else {
                // Bytes already stored under the key are simply replaced; with Qiniu an
                // insert-only token refuses a key that already holds other content.
                files.put(key, body);
                String type = exchange.getRequestHeaders().getFirst("Content-Type");
                fileTypes.put(key, type == null ? "application/octet-stream" : type);
                status = 200;
                reply.put("key", key);
                // Here hash is the body's CRC32 in hex and fsize is added; Qiniu's default reply
                // holds only key and hash, and its hash is its own SHA-1-based etag.
                reply.put("hash", Long.toHexString(crc32(body)));
                reply.put("fsize", body.length);
            }
        }
        send(exchange, status, "application/json; charset=utf-8", reply.toJSONString());
    }

    private static long crc32(byte[] body) {
        CRC32 crc = new CRC32();
        crc.update(body);
        return crc.getValue();
    }

    private void serveFile(HttpExchange exchange, String key) throws IOException {
        byte[] body;
        String type;
        synchronized (this) {
            body = files.get(key);
            type = fileTypes.get(key);
        }
        if (body == null) {
            send(exchange, 404, "text/plain; charset=utf-8", "not found");
        } else {
            if (type == null || type.startsWith("application/octet-stream")) {
                type = guessType(key);
            }
            send(exchange, 200, type, body);
        }
    }

    private static String guessType(String key) {
        String lower = key.toLowerCase();
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        if (lower.endsWith(".png")) {
            return "image/png";
        }
        return "application/octet-stream";
    }

    private String fileUrl(String base, String key) {
        if (key == null || key.isEmpty() || key.startsWith("http://") || key.startsWith("https://")) {
            return key == null ? "" : key;
        }
        return base + "/files/" + key;
    }

    // ---------------------------------------------------------------- pages

    private void servePage(HttpExchange exchange, String path, String base) throws IOException {
        Map<String, String> query = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), query);
        String html = null;
        synchronized (this) {
            if (path.equals("/pages/guide.html") || path.equals("/pages/rule.html")) {
                JSONObject page = seed.getJSONObject("pages").getJSONObject(path.equals("/pages/guide.html") ? "guide" : "rule");
                html = html(page.getString("title"), page.getJSONArray("body").toJavaList(String.class));
            } else if (path.equals("/pages/coach")) {
                Account a = accountsById.get(parseInt(query.get("id"), -1));
                if (a != null) {
                    List<String> lines = new ArrayList<>();
                    lines.add("姓名：" + a.user_name);
                    lines.add("等级：" + a.grade + "级 " + gradeTitle(a.grade));
                    lines.add("所属驾校：" + a.organi);
                    lines.add("完成订单：" + a.order_num + " 单");
                    lines.add("好评率：" + praiseRate(a) + "%");
                    lines.add("回答问题：" + a.answer_num + " 个");
                    lines.add("擅长：" + join(a.tags, "、"));
                    html = html(a.user_name + " 的个人主页", lines);
                }
            } else if (path.equals("/pages/msg")) {
                int id = parseInt(query.get("id"), -1);
                for (Account a : accountsById.values()) {
                    for (Message m : a.messages) {
                        if (m.id == id && m.page_body != null) {
                            html = html(m.page_title, m.page_body);
                        }
                    }
                }
            }
        }
        if (html == null) {
            send(exchange, 404, "text/html; charset=utf-8", html("页面不存在", Collections.singletonList("您访问的页面不存在。")));
        } else {
            send(exchange, 200, "text/html; charset=utf-8", html);
        }
    }

    private static String html(String title, List<String> lines) {
        StringBuilder sb = new StringBuilder();
        sb.append("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">")
                .append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">")
                .append("<title>").append(escape(title)).append("</title></head>\n<body>\n<h2>")
                .append(escape(title)).append("</h2>\n");
        for (String line : lines) {
            sb.append("<p>").append(escape(line)).append("</p>\n");
        }
        return sb.append("</body></html>\n").toString();
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---------------------------------------------------------------- endpoints

    private JSONObject dispatch(String path, Map<String, String> p, String base) {
        // 未登录用户可以调用的接口
        switch (path) {
            case "/sms/send":
                return smsSend(p);
            case "/user/register":
                return register(p, base);
            case "/user/get_passwd":
                return getPasswd(p);
            case "/user/login":
                return login(p, base);
            case "/user/get_encryptionkey":
                return encryptionKey();
            default:
                break;
        }
        Account me = p.get("token") == null ? null : accountsByToken.get(p.get("token"));
        switch (path) {
            case "/user/logout": case "/user/my_info": case "/user/detail": case "/user/ranking":
            case "/user/modify": case "/user/coach_auth": case "/user/set_tags": case "/user/feedback":
            case "/user/score": case "/user/change_tomoney": case "/user/user_money": case "/user/withdraw":
            case "/user/evaluate_tags": case "/user/evaluate":
            case "/grab/setting_list": case "/grab/setting": case "/grab/start_work": case "/grab/index":
            case "/grab/order": case "/grab/orderlist": case "/grab/order_detail": case "/grab/change_service_status":
            case "/msg/more": case "/msg/msg_list":
            case "/qas/qas_type": case "/qas/qas_list": case "/qas/my_list": case "/qas/qas_detail":
            case "/qas/answer": case "/qas/answer_apply":
            case "/upload/uptoken":
                if (me == null) {
                    return envelope(CODE_NOT_LOGIN, "登录已失效，请重新登录", null);
                }
                break;
            default:
                return null;
        }
        switch (path) {
            case "/user/logout":
                accountsByToken.remove(me.token);
                me.token = null;
                return ok("已退出登录", null);
            case "/user/my_info":
            case "/user/detail":
                return ok("获取成功", userJson(me, base));
            case "/user/ranking":
                return ranking(me, base);
            case "/user/modify":
                return modify(me, p, base);
            case "/user/coach_auth":
                return coachAuth(me, p);
            case "/user/set_tags":
                return setTags(me, p);
            case "/user/feedback":
                return feedback(me, p);
            case "/user/score":
                return score(me, p);
            case "/user/change_tomoney":
                return changeToMoney(me);
            case "/user/user_money":
                return userMoney(me, p, base);
            case "/user/withdraw":
                return withdraw(me, p);
            case "/user/evaluate_tags":
                return evaluateTags(me, p, base);
            case "/user/evaluate":
                return evaluate(me, p);
            case "/grab/setting_list":
                return settingList(me);
            case "/grab/setting":
                return setting(me, p);
            case "/grab/start_work":
                return startWork(me, p);
            case "/grab/index":
                return grabIndex(me, p, base);
            case "/grab/order":
                return grabOrder(me, p);
            case "/grab/orderlist":
                return orderList(me, p, base);
            case "/grab/order_detail":
                return orderDetail(me, p, base);
            case "/grab/change_service_status":
                return changeServiceStatus(me, p);
            case "/msg/more":
                return msgMore(me, base);
            case "/msg/msg_list":
                return msgList(me, p, base);
            case "/qas/qas_type":
                return ok("获取成功", qasTypes);
            case "/qas/qas_list":
                return qasList(me, p, base, false);
            case "/qas/my_list":
                return qasList(me, p, base, true);
            case "/qas/qas_detail":
                return qasDetail(me, p, base);
            case "/qas/answer":
                return answer(me, p);
            case "/qas/answer_apply":
                return answerApply(me);
            case "/upload/uptoken":
                return upToken(me, base);
            default:
                return null;
        }
    }

    // ---- account

    private JSONObject smsSend(Map<String, String> p) {
        String mobile = p.get("mobile");
        int type = parseInt(p.get("type"), 0);
        if (!isMobile(mobile)) {
            return fail("请输入正确的手机号码");
        }
        if (type != 1 && type != 2) {
            return fail("验证码类型错误");
        }
        if (type == 1 && accountsByMobile.containsKey(mobile)) {
            return fail("该手机号已注册，请直接登录");
        }
        if (type == 2 && !accountsByMobile.containsKey(mobile)) {
            return fail("该手机号尚未注册");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(mobile + "#" + type, code);
        System.out.println("[SMS] mobile=" + mobile + " type=" + type + " code=" + code);
        return ok("验证码已发送", null);
    }

    private boolean checkCode(String mobile, int type, String code) {
        String expected = smsCodes.get(mobile + "#" + type);
        if (expected != null && expected.equals(code)) {
            smsCodes.remove(mobile + "#" + type);
            return true;
        }
        return false;
    }

    private JSONObject register(Map<String, String> p, String base) {
        String mobile = p.get("mobile");
        if (!isMobile(mobile)) {
            return fail("请输入正确的手机号码");
        }
        if (accountsByMobile.containsKey(mobile)) {
            return fail("该手机号已注册，请直接登录");
        }
        if (!checkCode(mobile, 1, p.get("vercode"))) {
            return fail("验证码错误");
        }
        Account a = new Account();
        a.userid = nextUserId++;
        a.mobile = mobile;
        a.user_name = "教练" + mobile.substring(mobile.length() - 4);
        a.grade = config.getIntValue("new_coach_grade");
        accountsByMobile.put(mobile, a);
        accountsById.put(a.userid, a);
        addSystemMessages(a);
        addScore(a, config.getIntValue("register_bonus"), "新用户注册奖励");
        newToken(a);
        JSONObject user = userJson(a, base);
        user.put("token", a.token);
        return ok("注册成功", user);
    }

    private JSONObject getPasswd(Map<String, String> p) {
        String mobile = p.get("mobile");
        String password = p.get("password");
        Account a = mobile == null ? null : accountsByMobile.get(mobile);
        if (a == null) {
            return fail("该手机号尚未注册");
        }
        if (password == null || password.length() < 6) {
            return fail("密码长度不能少于6位");
        }
        if (!checkCode(mobile, 2, p.get("vercode"))) {
            return fail("验证码错误");
        }
        a.password = password;
        return ok("密码设置成功", null);
    }

    private JSONObject login(Map<String, String> p, String base) {
        String mobile = p.get("mobile");
        Account a = mobile == null ? null : accountsByMobile.get(mobile);
        if (a == null) {
            return fail("该手机号尚未注册");
        }
        if (a.password == null || !a.password.equals(p.get("password"))) {
            return fail("手机号或密码错误");
        }
        newToken(a);
        JSONObject user = userJson(a, base);
        user.put("token", a.token);
        return ok("登录成功", user);
    }

    private void newToken(Account a) {
        if (a.token != null) {
            accountsByToken.remove(a.token);
        }
        a.token = randomHex(16);
        accountsByToken.put(a.token, a);
    }

    private JSONObject encryptionKey() {
        JSONObject data = new JSONObject();
        data.put("n", rsaN);
        data.put("e", rsaE);
        data.put("rkey", rkey);
        return ok("获取成功", data);
    }

    private JSONObject upToken(Account me, String base) {
        // The token is random hex remembered in upTokens, while a Qiniu upload token is the access
        // key, a signature and the encoded upload policy joined by colons.
        String token = randomHex(16);
        upTokens.put(token, new long[]{me.userid, now() + UPTOKEN_LIFE});
        JSONObject data = new JSONObject();
        data.put("uptoken", token);
        data.put("upurl", base + "/files/");
        return ok("获取成功", data);
    }

    // ---- profile

    private JSONObject userJson(Account a, String base) {
        JSONObject u = new JSONObject();
        u.put("userid", a.userid);
        u.put("mobile", a.mobile);
        u.put("user_name", a.user_name);
        u.put("name", a.name);
        u.put("user_logo", fileUrl(base, a.logo));
        u.put("grade", a.grade);
        u.put("title", gradeTitle(a.grade));
        u.put("organi", a.organi);
        u.put("car_type", a.car_type);
        u.put("plate_number", a.plate_number);
        u.put("service_hotline", config.getString("service_hotline"));
        u.put("work_status", a.work_status);
        u.put("h5_url", base + "/pages/coach?id=" + a.userid);
        u.put("rule_url", base + "/pages/rule.html");
        u.put("score", a.score);
        u.put("money", round2(a.money));
        u.put("order_num", a.order_num);
        u.put("praise_rate", praiseRate(a));
        u.put("answer_num", a.answer_num);
        u.put("recognition_rate", a.answer_num == 0 ? "0" : String.valueOf(a.accepted_num * 100 / a.answer_num));
        u.put("tags", new ArrayList<>(a.tags));
        u.put("age", a.age);
        u.put("teach_age", a.teach_age);
        u.put("driving_age", a.driving_age);
        JSONObject next = gradeOf(Math.min(a.grade + 1, maxGrade()));
        u.put("praise_curr", a.praise_count);
        u.put("praise_next", next.getIntValue("praise"));
        u.put("order_num_curr", a.order_num);
        u.put("order_num_next", next.getIntValue("orders"));
        return u;
    }

    private static String praiseRate(Account a) {
        return a.evaluation_count == 0 ? "0" : String.valueOf(a.praise_count * 100 / a.evaluation_count);
    }

    private JSONObject gradeOf(int grade) {
        for (Object o : seed.getJSONArray("grades")) {
            JSONObject g = (JSONObject) o;
            if (g.getIntValue("grade") == grade) {
                return g;
            }
        }
        return seed.getJSONArray("grades").getJSONObject(0);
    }

    private int maxGrade() {
        JSONArray grades = seed.getJSONArray("grades");
        return grades.getJSONObject(grades.size() - 1).getIntValue("grade");
    }

    private String gradeTitle(int grade) {
        return gradeOf(grade).getString("title");
    }

    /** 好评数和完成订单数同时达到下一级要求时升级 */
    private void checkUpgrade(Account a) {
        while (a.grade < maxGrade()) {
            JSONObject next = gradeOf(a.grade + 1);
            if (a.praise_count >= next.getIntValue("praise") && a.order_num >= next.getIntValue("orders")) {
                a.grade++;
                addMessage(a, "恭喜您升级为" + a.grade + "级" + gradeTitle(a.grade) + "！");
            } else {
                break;
            }
        }
    }

    private JSONObject ranking(Account me, String base) {
        List<Account> all = new ArrayList<>(accountsById.values());
        Collections.sort(all, new Comparator<Account>() {
            @Override
            public int compare(Account x, Account y) {
                return x.score != y.score ? Integer.compare(y.score, x.score) : Integer.compare(x.userid, y.userid);
            }
        });
        JSONObject u = userJson(me, base);
        u.put("ranking", all.indexOf(me) + 1);
        u.put("ranking_total", all.size());
        return ok("获取成功", u);
    }

    private JSONObject modify(Account me, Map<String, String> p, String base) {
        String logo = p.get("user_logo");
        if (isEmpty(logo)) {
            return fail("请选择头像");
        }
        if (!logo.startsWith("http://") && !logo.startsWith("https://") && !files.containsKey(logo)) {
            return fail("头像文件不存在，请重新上传");
        }
        me.logo = logo;
        return ok("头像修改成功", userJson(me, base));
    }

    private JSONObject coachAuth(Account me, Map<String, String> p) {
        String[] required = {"name", "id_number", "card_fron", "card_back", "driving_licence", "job"};
        for (String key : required) {
            if (isEmpty(p.get(key))) {
                return fail("请填写完整的认证资料");
            }
        }
        if (!p.get("id_number").matches("\\d{17}[\\dXx]")) {
            return fail("身份证号码格式不正确");
        }
        for (String key : new String[]{"card_fron", "card_back", "driving_licence"}) {
            if (!files.containsKey(p.get(key))) {
                return fail("证件照片未上传成功，请重新上传");
            }
        }
        boolean haveCar = "2".equals(p.get("type"));
        if (haveCar) {
            for (String key : new String[]{"vehicle_travel_license", "warranty", "city", "plate_number", "car_type"}) {
                if (isEmpty(p.get(key))) {
                    return fail("请填写完整的车辆信息");
                }
            }
            int carCat = parseInt(p.get("car_cat"), 0);
            if (carCat < 1 || carCat > 3) {
                return fail("请选择车辆类型");
            }
            for (String key : new String[]{"vehicle_travel_license", "warranty"}) {
                if (!files.containsKey(p.get(key))) {
                    return fail("车辆照片未上传成功，请重新上传");
                }
            }
        }
        JSONObject auth = new JSONObject();
        auth.putAll(p);
        auth.remove("token");
        auth.remove("ver");
        auth.remove("device");
        me.auth = auth;
        me.name = p.get("name");
        me.user_name = p.get("name");
        if (isEmpty(me.organi)) {
            me.organi = p.get("job");
        }
        if (haveCar) {
            me.city = p.get("city");
            me.plate_number = p.get("plate_number");
            me.car_type = p.get("car_type");
        }
        addMessage(me, "您的认证资料已提交，我们将尽快完成审核。");
        return ok("认证资料已提交，请等待审核", null);
    }

    private JSONObject setTags(Account me, Map<String, String> p) {
        String tags = p.get("tags") == null ? "" : p.get("tags").trim();
        List<String> list = new ArrayList<>();
        if (!tags.isEmpty()) {
            for (String tag : tags.split(",")) {
                String name = tag.trim();
                if (!isQasTypeName(name)) {
                    return fail("标签“" + name + "”不存在");
                }
                if (!list.contains(name)) {
                    list.add(name);
                }
            }
        }
        me.tags = list;
        return ok("标签设置成功", null);
    }

    private boolean isQasTypeName(String name) {
        for (Object o : qasTypes) {
            if (((JSONObject) o).getString("type_name").equals(name)) {
                return true;
            }
        }
        return false;
    }

    private JSONObject feedback(Account me, Map<String, String> p) {
        String content = p.get("content");
        if (isEmpty(content) || content.trim().isEmpty()) {
            return fail("反馈内容不能为空");
        }
        me.feedbacks.add(content);
        return ok("感谢您的反馈，我们会尽快处理", null);
    }

    // ---- money and points

    private void addScore(Account a, int points, String cause) {
        a.score += points;
        JSONObject record = new JSONObject();
        record.put("cause", cause);
        record.put("time", format(now(), "yyyy-MM-dd HH:mm"));
        record.put("score", points);
        a.scores.add(0, record);
    }

    private void addBill(Account a, double amount, String item, String logo, String userName) {
        a.money = round2(a.money + amount);
        JSONObject bill = new JSONObject();
        bill.put("user_logo", logo);
        bill.put("user_name", userName);
        bill.put("item", item);
        bill.put("ctime", format(now(), "yyyy-MM-dd HH:mm"));
        bill.put("amount", (amount > 0 ? "+" : "") + money(amount));
        a.bills.add(0, bill);
    }

    private JSONObject score(Account me, Map<String, String> p) {
        JSONObject data = page(me.scores, p);
        data.put("total_score", me.score);
        return ok("获取成功", data);
    }

    private JSONObject changeToMoney(Account me) {
        int rate = config.getIntValue("points_per_yuan");
        int yuan = me.score / rate;
        if (yuan <= 0) {
            return fail("积分不足" + rate + "分，无法转为余额");
        }
        int points = yuan * rate;
        addScore(me, -points, "积分转余额");
        addBill(me, yuan, "积分转余额", "", me.user_name);
        return ok("已将" + points + "积分转为" + yuan + "元余额", null);
    }

    private JSONObject userMoney(Account me, Map<String, String> p, String base) {
        List<JSONObject> bills = new ArrayList<>();
        for (JSONObject bill : me.bills) {
            JSONObject b = new JSONObject(new LinkedHashMap<String, Object>(bill));
            b.put("user_logo", fileUrl(base, bill.getString("user_logo")));
            bills.add(b);
        }
        JSONObject data = page(bills, p);
        data.put("money", round2(me.money));
        data.put("last_withdraw_time", isEmpty(me.last_withdraw_time) ? "暂无" : me.last_withdraw_time);
        return ok("获取成功", data);
    }

    private JSONObject withdraw(Account me, Map<String, String> p) {
        for (String key : new String[]{"money", "name", "mobile", "id_number", "bank", "account"}) {
            if (isEmpty(p.get(key))) {
                return fail("请填写完整的提现信息");
            }
        }
        double amount;
        try {
            amount = new BigDecimal(p.get("money").trim()).setScale(2, RoundingMode.DOWN).doubleValue();
        } catch (NumberFormatException e) {
            return fail("请输入正确的提现金额");
        }
        if (amount <= 0) {
            return fail("请输入正确的提现金额");
        }
        if (amount > me.money) {
            return fail("提现金额不能超过账户余额");
        }
        addBill(me, -amount, "提现到" + p.get("bank") + "（尾号" + tail(p.get("account")) + "）", me.logo, me.user_name);
        me.last_withdraw_time = format(now(), "yyyy-MM-dd HH:mm");
        addMessage(me, "您的" + money(amount) + "元提现申请已提交，预计1-3个工作日到账。");
        return ok("提现申请已提交", null);
    }

    private static String tail(String account) {
        String s = account.trim();
        return s.length() <= 4 ? s : s.substring(s.length() - 4);
    }

    // ---- work

    private JSONObject settingList(Account me) {
        JSONObject data = new JSONObject();
        data.put("order_receiving_type", me.order_receiving_type);
        data.put("service_type", me.service_type);
        data.put("car_type", me.car_type);
        data.put("plate_number", me.plate_number);
        data.put("apply_modify", config.getString("service_hotline"));
        JSONArray service = new JSONArray();
        long now = now();
        for (int i = 0; i < 5; i++) {
            int date = dateAfter(now, i);
            int[] set = me.days.get(date);
            JSONObject day = new JSONObject();
            int stime = set == null ? config.getIntValue("default_stime") : set[0];
            int etime = set == null ? config.getIntValue("default_etime") : set[1];
            day.put("date", date);
            day.put("stime", stime);
            day.put("etime", etime);
            day.put("section", set == null ? 2 : set[2]);
            day.put("am_stime", stime);
            day.put("am_etime", Math.min(etime, 12));
            day.put("pm_stime", Math.max(stime, 12));
            day.put("pm_etime", etime);
            day.put("has_set", set == null ? 0 : 1);
            day.put("can_change", hasOrderOn(me, date) ? 0 : 1);
            Date d = parseDate(date);
            day.put("date_format", format(d.getTime(), "MM月dd日"));
            Calendar c = Calendar.getInstance();
            c.setTime(d);
            day.put("week", i == 0 ? "今天" : i == 1 ? "明天" : WEEK[c.get(Calendar.DAY_OF_WEEK) - 1]);
            service.add(day);
        }
        data.put("service", service);
        return ok("获取成功", data);
    }

    private boolean hasOrderOn(Account me, int date) {
        for (Order o : orders) {
            if (o.coach == me.userid && o.date == date
                    && (o.status == STATUS_WAIT_SERVICE || o.status == STATUS_IN_SERVICE)) {
                return true;
            }
        }
        return false;
    }

    private JSONObject setting(Account me, Map<String, String> p) {
        int receivingType = parseInt(p.get("order_receiving_type"), 1);
        int serviceType = parseInt(p.get("service_type"), 0);
        if (serviceType != 1 && serviceType != 2) {
            return fail("服务类型错误");
        }
        if (serviceType == 2 && isEmpty(me.plate_number)) {
            return fail("请先完成车辆认证再选择带车服务");
        }
        JSONArray days;
        try {
            String service = p.get("service") == null ? "" : p.get("service");
            String json = new String(java.util.Base64.getMimeDecoder().decode(service), StandardCharsets.UTF_8);
            days = json.trim().isEmpty() ? new JSONArray() : JSON.parseArray(json);
        } catch (RuntimeException e) {
            return fail("服务时间数据格式错误");
        }
        long now = now();
        int first = dateAfter(now, 0);
        int last = dateAfter(now, 4);
        Map<Integer, int[]> updates = new LinkedHashMap<>();
        for (Object o : days) {
            JSONObject day = (JSONObject) o;
            int date = day.getIntValue("date");
            int stime = day.getIntValue("stime");
            int etime = day.getIntValue("etime");
            if (date < first || date > last) {
                return fail("只能设置今天起五天内的服务时间");
            }
            if (stime < 9 || etime > 22 || stime >= etime) {
                return fail("服务时间只能在9点到22点之间，且开始时间要早于结束时间");
            }
            if (hasOrderOn(me, date)) {
                return fail(format(parseDate(date).getTime(), "MM月dd日") + "已有订单，不能修改服务时间");
            }
            updates.put(date, new int[]{stime, etime, day.containsKey("section") ? day.getIntValue("section") : 2});
        }
        me.order_receiving_type = receivingType;
        me.service_type = serviceType;
        me.days.putAll(updates);
        return ok("设置成功", null);
    }

    private JSONObject startWork(Account me, Map<String, String> p) {
        int status = parseInt(p.get("status"), -1);
        if (status != 0 && status != 1) {
            return fail("工作状态错误");
        }
        me.work_status = status;
        return ok(status == 1 ? "已开始工作，请留意新订单" : "已休息，不会再收到新订单", null);
    }

    private JSONObject grabIndex(Account me, Map<String, String> p, String base) {
        me.lat = parseDouble(p.get("lat"), me.lat);
        me.lng = parseDouble(p.get("lnt"), me.lng);
        long now = now();
        int today = dateAfter(now, 0);
        int[] set = me.days.get(today);
        JSONObject data = new JSONObject();
        data.put("work_status", me.work_status);
        data.put("order_receiving_type", me.order_receiving_type);
        data.put("service_type", me.service_type);
        data.put("car_info", isEmpty(me.plate_number) ? "" : (me.car_type + " " + me.plate_number).trim());
        int stime = set == null ? config.getIntValue("default_stime") : set[0];
        int etime = set == null ? config.getIntValue("default_etime") : set[1];
        data.put("stime", stime);
        data.put("etime", etime);
        data.put("am_stime", stime);
        data.put("am_etime", Math.min(etime, 12));
        data.put("pm_stime", Math.max(stime, 12));
        data.put("pm_etime", etime);
        data.put("basic_price", config.getIntValue("basic_price"));
        data.put("with_car_price", config.getIntValue("with_car_price"));
        List<Order> mine = new ArrayList<>();
        int total = 0;
        for (Order o : orders) {
            if (o.coach == me.userid) {
                total++;
                if ((o.status == STATUS_WAIT_SERVICE || o.status == STATUS_IN_SERVICE) && o.date >= today) {
                    mine.add(o);
                }
            }
        }
        sortByTime(mine, true);
        JSONArray list = new JSONArray();
        for (Order o : mine) {
            list.add(orderJson(o, me.lat, me.lng, base));
        }
        data.put("order", list);
        data.put("order_num", total);
        return ok("获取成功", data);
    }

    // ---- orders

    private JSONObject grabOrder(Account me, Map<String, String> p) {
        Order o = orderByGrabId(parseInt(p.get("grab_id"), -1));
        if (o == null) {
            return fail("订单不存在");
        }
        if (o.coach == me.userid) {
            return fail("您已抢到该订单，请勿重复抢单");
        }
        if (o.status != STATUS_OPEN) {
            return fail("手慢了，该订单已被其他教练抢走");
        }
        if (startOf(o) <= now()) {
            return fail("该订单已过期");
        }
        for (Order other : orders) {
            if (other.coach == me.userid && other.date == o.date
                    && (other.status == STATUS_WAIT_SERVICE || other.status == STATUS_IN_SERVICE)
                    && other.stime < o.etime && o.stime < other.etime) {
                return fail("该时段您已有订单，不能重复接单");
            }
        }
        o.coach = me.userid;
        o.status = STATUS_WAIT_SERVICE;
        o.grab_time = now();
        o.service_start = startOf(o);
        addMessage(me, "抢单成功！" + format(startOf(o), "MM月dd日") + " " + hours(o) + "，学员"
                + o.student.name + "，地址：" + o.address + "。");
        return ok("抢单成功", null);
    }

    private JSONObject orderList(Account me, Map<String, String> p, String base) {
        int type = parseInt(p.get("type"), 0);
        double lat = parseDouble(p.get("lat"), me.lat);
        double lng = parseDouble(p.get("lng"), me.lng);
        List<Order> list = new ArrayList<>();
        for (Order o : orders) {
            if (o.coach != me.userid) {
                continue;
            }
            boolean current = o.status == STATUS_UNPAID || o.status == STATUS_WAIT_SERVICE
                    || o.status == STATUS_IN_SERVICE || o.status == STATUS_TO_EVALUATE;
            if ((type == 0) == current) {
                list.add(o);
            }
        }
        sortByTime(list, type == 0);
        List<JSONObject> items = new ArrayList<>();
        for (Order o : list) {
            items.add(orderJson(o, lat, lng, base));
        }
        return ok("获取成功", page(items, p));
    }

    private JSONObject orderDetail(Account me, Map<String, String> p, String base) {
        Order o = orderById(parseInt(p.get("order_id"), -1));
        if (o == null || o.coach != me.userid) {
            return fail("订单不存在");
        }
        JSONObject data = new JSONObject();
        data.put("order_id", o.order_id);
        data.put("status", o.status);
        JSONObject coach = userJson(me, base);
        data.put("coach_detail", coach);
        JSONObject user = new JSONObject();
        user.put("userid", o.student.id);
        user.put("user_name", o.student.name);
        user.put("name", o.student.name);
        user.put("user_logo", fileUrl(base, o.student.logo));
        user.put("mobile", o.student.mobile);
        data.put("user", user);
        JSONObject info = new JSONObject();
        info.put("coach_amount", o.coach_amount);
        info.put("total_amount", o.total_amount);
        info.put("order_no", o.order_no);
        data.put("order", info);
        data.put("service_hotline", config.getString("service_hotline"));
        data.put("service_term", o.etime - o.stime);
        data.put("service_start", o.service_start);
        return ok("获取成功", data);
    }

    private JSONObject changeServiceStatus(Account me, Map<String, String> p) {
        Order o = orderById(parseInt(p.get("order_id"), -1));
        if (o == null || o.coach != me.userid) {
            return fail("订单不存在");
        }
        if (parseInt(p.get("status"), -1) != 1) {
            return fail("不支持的订单操作");
        }
        if (o.status != STATUS_WAIT_SERVICE) {
            return fail("订单当前状态不能开始服务");
        }
        String number = p.get("subscribers_number") == null ? "" : p.get("subscribers_number").trim();
        if (!number.equals(o.order_no)) {
            return fail("订单号不正确，请向学员核对订单号");
        }
        o.status = STATUS_IN_SERVICE;
        o.service_start = now();
        return ok("服务已开始", null);
    }

    private JSONObject evaluateTags(Account me, Map<String, String> p, String base) {
        Order o = orderById(parseInt(p.get("order_id"), -1));
        if (o == null || o.coach != me.userid) {
            return fail("订单不存在");
        }
        if (o.status != STATUS_TO_EVALUATE) {
            return fail("该订单暂时不能评价");
        }
        me.evaluatingOrder = o.order_id;
        JSONObject data = new JSONObject();
        data.put("tags", seed.getJSONArray("evaluate_tags"));
        JSONObject user = new JSONObject();
        user.put("userid", o.student.id);
        user.put("user_name", o.student.name);
        user.put("user_logo", fileUrl(base, o.student.logo));
        data.put("user", user);
        data.put("order_section", format(startOf(o), "MM月dd日") + " " + hours(o));
        return ok("获取成功", data);
    }

    private JSONObject evaluate(Account me, Map<String, String> p) {
        String content = p.get("content");
        if (isEmpty(content)) {
            return fail("评价内容不能为空");
        }
        int userid = parseInt(p.get("userid"), -1);
        Order target = null;
        for (Order o : orders) {
            if (o.coach == me.userid && o.status == STATUS_TO_EVALUATE && o.student.id == userid) {
                target = o;
                break;
            }
        }
        if (target == null) {
            Order o = orderById(me.evaluatingOrder);
            if (o != null && o.coach == me.userid && o.status == STATUS_TO_EVALUATE) {
                target = o;
            }
        }
        if (target == null) {
            return fail("没有待评价的订单");
        }
        List<String> tags = new ArrayList<>();
        String tagText = p.get("tags") == null ? "" : p.get("tags");
        for (String tag : tagText.split(",")) {
            if (!tag.trim().isEmpty()) {
                tags.add(tag.trim());
            }
        }
        JSONObject evaluation = new JSONObject();
        evaluation.put("content", content);
        evaluation.put("tags", tags);
        evaluation.put("start_score", parseInt(p.get("start_score"), 0));
        evaluation.put("time", now());
        target.evaluation = evaluation;
        target.status = STATUS_COMPLETE;
        me.evaluatingOrder = 0;
        addScore(me, config.getIntValue("evaluate_points"), "评价学员");
        return ok("评价成功", null);
    }

    // ---- messages

    private JSONObject msgMore(Account me, String base) {
        int unread = 0;
        for (Message m : me.messages) {
            if (!m.read) {
                unread++;
            }
        }
        int qasWarn = 0;
        for (Question q : questions) {
            if (q.answers.isEmpty()) {
                qasWarn++;
            }
        }
        int orderWarn = 0;
        for (Order o : orders) {
            if (o.coach == me.userid && (o.status == STATUS_WAIT_SERVICE || o.status == STATUS_TO_EVALUATE)) {
                orderWarn++;
            }
        }
        JSONObject data = new JSONObject();
        data.put("msg_num", unread);
        data.put("qas_warn", qasWarn);
        data.put("order_warn", orderWarn);
        data.put("guide_url", base + "/pages/guide.html");
        data.put("banner", seed.getJSONArray("banner"));
        return ok("获取成功", data);
    }

    private JSONObject msgList(Account me, Map<String, String> p, String base) {
        List<JSONObject> items = new ArrayList<>();
        for (Message m : me.messages) {
            JSONObject item = new JSONObject();
            item.put("id", m.id);
            item.put("content", m.content);
            item.put("ctime", format(m.time, "yyyy-MM-dd HH:mm"));
            if (m.page_body != null) {
                item.put("relation_url", base + "/pages/msg?id=" + m.id);
            }
            items.add(item);
        }
        JSONObject data = page(items, p);
        // 返回给客户端的消息即为已读
        int from = offset(p);
        for (int i = from; i < from + data.getJSONArray("datas").size(); i++) {
            me.messages.get(i).read = true;
        }
        return ok("获取成功", data);
    }

    // ---- questions and answers

    /**
     * cat（问答页的分类标签，从1开始）: 1 全部, 2 悬赏, 3 精华, 4 待回答。
     * type: 问答类型 type_id，不传或不大于 0（全部）则不过滤。my_list 只列出自己回答过的问题。
     */
    private JSONObject qasList(Account me, Map<String, String> p, String base, boolean mine) {
        int cat = parseInt(p.get("cat"), 1);
        int type = parseInt(p.get("type"), -1);
        List<Question> list = new ArrayList<>();
        for (Question q : questions) {
            if (type > 0 && q.type_id != type) {
                continue;
            }
            if (mine && answerOf(q, me) == null) {
                continue;
            }
            if ((cat == 2 && q.reward <= 0) || (cat == 3 && q.is_good != 1) || (cat == 4 && !q.answers.isEmpty())) {
                continue;
            }
            list.add(q);
        }
        Collections.sort(list, new Comparator<Question>() {
            @Override
            public int compare(Question x, Question y) {
                return Long.compare(y.time, x.time);
            }
        });
        List<JSONObject> items = new ArrayList<>();
        for (Question q : list) {
            JSONObject item = new JSONObject();
            item.put("id", q.id);
            item.put("reward", q.reward);
            item.put("is_good", q.is_good);
            item.put("type", qasType(q.type_id));
            item.put("publish_user", studentJson(q.student, base));
            item.put("content", q.content);
            item.put("publish_time", format(q.time, "MM-dd HH:mm"));
            item.put("self_is_answer", answerOf(q, me) == null ? 0 : 1);
            item.put("answer_num", q.answers.size());
            JSONArray answerList = new JSONArray();
            for (int i = 0; i < q.answers.size() && i < 3; i++) {
                Account coach = accountsById.get(q.answers.get(i).userid);
                JSONObject u = new JSONObject();
                u.put("userid", coach.userid);
                u.put("user_name", coach.user_name);
                u.put("user_logo", fileUrl(base, coach.logo));
                answerList.add(u);
            }
            item.put("answer_list", answerList);
            items.add(item);
        }
        return ok("获取成功", page(items, p));
    }

    private JSONObject qasDetail(Account me, Map<String, String> p, String base) {
        Question q = questionById(parseInt(p.get("question_id"), -1));
        if (q == null) {
            return fail("问题不存在");
        }
        boolean answered = answerOf(q, me) != null;
        List<JSONObject> items = new ArrayList<>();
        for (Answer answer : q.answers) {
            Account coach = accountsById.get(answer.userid);
            JSONObject item = new JSONObject();
            item.put("user_logo", fileUrl(base, coach.logo));
            item.put("user_name", coach.user_name);
            item.put("ctime", format(answer.time, "MM-dd HH:mm"));
            item.put("title", gradeTitle(coach.grade));
            // 自己回答之后才能看到别人的回答
            item.put("answer", answered ? answer.content : "");
            items.add(item);
        }
        JSONObject data = page(items, p);
        JSONObject question = new JSONObject();
        question.put("id", q.id);
        question.put("publish_user", studentJson(q.student, base));
        question.put("type", qasType(q.type_id));
        question.put("publish_time", format(q.time, "MM-dd HH:mm"));
        question.put("content", q.content);
        question.put("reward", q.reward);
        question.put("self_is_answer", answered ? 1 : 0);
        data.put("question", question);
        return ok("获取成功", data);
    }

    private JSONObject answer(Account me, Map<String, String> p) {
        Question q = questionById(parseInt(p.get("question_id"), -1));
        if (q == null) {
            return fail("问题不存在");
        }
        if (!me.can_answer) {
            return envelope(CODE_NEED_APPLY, "您还没有开通答题服务", null);
        }
        if (answerOf(q, me) != null) {
            return fail("您已经回答过这个问题了");
        }
        String content = p.get("content");
        if (isEmpty(content) || content.trim().isEmpty()) {
            return fail("回答内容不能为空");
        }
        Answer answer = new Answer();
        answer.userid = me.userid;
        answer.content = content.trim();
        answer.time = now();
        q.answers.add(answer);
        me.answer_num++;
        addScore(me, config.getIntValue("answer_points"), "回答问题");
        return ok("回答成功", null);
    }

    private JSONObject answerApply(Account me) {
        int min = config.getIntValue("answer_min_grade");
        if (me.can_answer) {
            return fail("您已开通答题服务，无需重复申请");
        }
        if (me.grade < min) {
            return fail("此服务需要达到" + min + "级后才可申请开通");
        }
        me.can_answer = true;
        addMessage(me, "您的答题服务已开通，快去回答学员的问题吧。");
        return ok("答题服务已开通", null);
    }

    private Answer answerOf(Question q, Account me) {
        for (Answer answer : q.answers) {
            if (answer.userid == me.userid) {
                return answer;
            }
        }
        return null;
    }

    private JSONObject qasType(int typeId) {
        for (Object o : qasTypes) {
            JSONObject t = (JSONObject) o;
            if (t.getIntValue("type_id") == typeId) {
                return (JSONObject) t.clone();
            }
        }
        return null;
    }

    private JSONObject studentJson(Student s, String base) {
        JSONObject u = new JSONObject();
        u.put("userid", s.id);
        u.put("name", s.name);
        u.put("user_name", s.name);
        u.put("user_logo", fileUrl(base, s.logo));
        return u;
    }

    // ---------------------------------------------------------------- order time and status

    /**
     * 随时间推移的状态变化：待服务的订单过了服务时段仍未开始 -> 未服务；
     * 服务中的订单服务时长结束 -> 已结束未评价，同时结算教练收入和积分。
     */
    private void tick() {
        long now = now();
        for (Order o : orders) {
            if (o.coach == 0) {
                continue;
            }
            Account coach = accountsById.get(o.coach);
            if (o.status == STATUS_WAIT_SERVICE && now >= startOf(o) + (o.etime - o.stime) * HOUR) {
                o.status = STATUS_NOT_SERVED;
                addMessage(coach, "学员" + o.student.name + "的订单（" + o.order_no + "）已超过服务时段，未开始服务。");
            } else if (o.status == STATUS_IN_SERVICE && now >= o.service_start + (o.etime - o.stime) * HOUR) {
                o.status = STATUS_TO_EVALUATE;
                coach.order_num++;
                addBill(coach, Double.parseDouble(o.coach_amount), "订单收入（" + o.order_no + "）", o.student.logo, o.student.name);
                addScore(coach, config.getIntValue("order_points"), "完成订单");
                addMessage(coach, "学员" + o.student.name + "的服务已结束，收入" + o.coach_amount + "元已到账，请评价学员。");
                checkUpgrade(coach);
            }
        }
    }

    private JSONObject orderJson(Order o, double lat, double lng, String base) {
        JSONObject item = new JSONObject();
        item.put("order_id", o.order_id);
        item.put("user_logo", fileUrl(base, o.student.logo));
        item.put("user_name", o.student.name);
        item.put("mobile", o.student.mobile);
        item.put("stime", o.stime);
        item.put("etime", o.etime);
        item.put("date", o.date);
        item.put("scene", o.scene);
        item.put("service_type", o.service_type);
        item.put("car_info", o.car_info);
        item.put("price", o.total_amount);
        item.put("address", o.address);
        item.put("distance", distance(lat, lng, o.lat, o.lng));
        item.put("lng", String.valueOf(o.lng));
        item.put("lat", String.valueOf(o.lat));
        item.put("status", o.status);
        return item;
    }

    private static void sortByTime(List<Order> list, final boolean ascending) {
        Collections.sort(list, new Comparator<Order>() {
            @Override
            public int compare(Order x, Order y) {
                int c = x.date != y.date ? Integer.compare(x.date, y.date) : Integer.compare(x.stime, y.stime);
                return ascending ? c : -c;
            }
        });
    }

    /** 两点间距离，米 */
    private static int distance(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371000;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return (int) Math.round(2 * r * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
    }

    private long startOf(Order o) {
        return parseDate(o.date).getTime() + o.stime * HOUR;
    }

    private static String hours(Order o) {
        return String.format("%02d:00-%02d:00", o.stime, o.etime);
    }

    private Order orderById(int orderId) {
        for (Order o : orders) {
            if (o.order_id == orderId) {
                return o;
            }
        }
        return null;
    }

    private Order orderByGrabId(int grabId) {
        for (Order o : orders) {
            if (o.grab_id == grabId) {
                return o;
            }
        }
        return null;
    }

    private Question questionById(int id) {
        for (Question q : questions) {
            if (q.id == id) {
                return q;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- paging

    private static int offset(Map<String, String> p) {
        return Math.max(0, parseInt(p.get("next"), 0));
    }

    /** count/next 分页：next 是下一页的起始位置 */
    private static JSONObject page(List<JSONObject> all, Map<String, String> p) {
        int count = parseInt(p.get("count"), 10);
        if (count <= 0) {
            count = 10;
        }
        int from = Math.min(offset(p), all.size());
        int to = Math.min(from + count, all.size());
        JSONObject data = new JSONObject();
        data.put("datas", new JSONArray(new ArrayList<Object>(all.subList(from, to))));
        data.put("next", String.valueOf(to));
        data.put("page_is_last", to >= all.size());
        return data;
    }

    // ---------------------------------------------------------------- small helpers

    private long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    private static int dateAfter(long now, int days) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(now);
        c.add(Calendar.DAY_OF_MONTH, days);
        return c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH);
    }

    private static Date parseDate(int date) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(date / 10000, date / 100 % 100 - 1, date % 100);
        return c.getTime();
    }

    private static String format(long time, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(time));
    }

    private static double round2(double value) {
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    private static String money(double value) {
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static int parseInt(String s, int fallback) {
        try {
            return s == null ? fallback : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static double parseDouble(String s, double fallback) {
        try {
            return s == null ? fallback : Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static boolean isMobile(String s) {
        return s != null && s.matches("1\\d{10}");
    }

    private static String join(List<String> list, String separator) {
        StringBuilder sb = new StringBuilder();
        for (String s : list) {
            if (sb.length() > 0) {
                sb.append(separator);
            }
            sb.append(s);
        }
        return sb.toString();
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }
}
