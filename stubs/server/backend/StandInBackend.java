// A stand-in for the app's backend, which can't be had: a small in-memory HTTP server (reached as a proxy) seeded from a JSON data file.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Serves every command of the app's protocol from an in-memory store. All hosts the app uses mean
 * this one server, so requests are routed by path only. Replies are HTTP 200 with one JSON object
 * carrying {@code result} ("0"/"1") and the echoed {@code cmd}; failures carry {@code resp_msg}.
 */
public class StandInBackend {
    static final String BASE = "http://www.app.example:8090";
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private static final String[] CONTEXTS = {"/user/", "/robot_doctor/", "/search/", "/online_courses/", "/online_diagnosis/", "/page/", "/img/"};

    private final HttpServer server;
    private final ExecutorService pool;
    private final SecureRandom random = new SecureRandom();
    private int seq = 1000;

    // the store
    private final String tips;
    private final Map<String, Object> index, conditionLabels;
    private final List<Map<String, Object>> users, articles, courses, questions, illnesses, diseases, diagnoses;
    private final List<Map<String, Object>> replies = new ArrayList<>(), experiences = new ArrayList<>(), collects = new ArrayList<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();

    /** A request the server refuses; its message becomes {@code resp_msg}. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Fail(String message) { super(message); }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        Path data = Path.of(args.length > 1 ? args[1] : "stubs/server/backend-data.json");
        StandInBackend backend = start(port, data);
        System.out.println("StandInBackend listening on port " + backend.port());
    }

    /** Starts a server on 127.0.0.1:port (0 = any free port) seeded from dataFile. */
    public static StandInBackend start(int port, Path dataFile) throws IOException {
        return new StandInBackend(port, Files.readString(dataFile, StandardCharsets.UTF_8));
    }

    public int port() { return server.getAddress().getPort(); }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    @SuppressWarnings("unchecked")
    private StandInBackend(int port, String json) throws IOException {
        Map<String, Object> data = (Map<String, Object>) Json.parse(json);
        tips = str(data.get("tips"));
        index = map(data.get("index"));
        conditionLabels = map(data.get("condition_labels"));
        users = maps(data.get("users"));
        articles = maps(data.get("articles"));
        courses = maps(data.get("courses"));
        illnesses = maps(data.get("illnesses"));
        diseases = maps(data.get("diseases"));
        questions = maps(data.get("questions"));
        experiences.addAll(maps(data.get("experiences")));
        List<Map<String, Object>> threads = new ArrayList<>(questions);
        threads.addAll(experiences);
        for (Map<String, Object> q : threads) { // a seeded question's or experience's answers become its first replies
            for (Map<String, Object> a : maps(q.remove("answers"))) {
                replies.add(row("id", nextId("r"), "usr_id", s(a, "usr_id"), "thread", s(q, "id"), "parent", "",
                        "target", nick(userById(s(q, "usr_id"))), "content", s(a, "content"), "create_time", s(a, "create_time")));
            }
        }
        diagnoses = maps(data.get("cases"));
        for (Map<String, Object> c : diagnoses) c.put("id", s(c, "case_id"));

        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-backend");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        for (String context : CONTEXTS) server.createContext(context, this::handle);
        server.start();
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String path = uri.getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            Map<String, String> query = form(uri.getRawQuery());
            synchronized (this) {
                if (path.startsWith("/img/")) {
                    String name = path.substring(5);
                    byte[] bytes = uploads.get(name);
                    send(ex, 200, bytes != null ? "image/jpeg" : "image/png", bytes != null ? bytes : png(name.hashCode()));
                } else if (path.startsWith("/page/") || path.equals("/robot_doctor/get_index")) {
                    String html = path.startsWith("/page/") ? page(path.substring(6)) : illnessPage(query.getOrDefault("cmd", ""));
                    send(ex, html == null ? 404 : 200, "text/html; charset=UTF-8",
                            (html == null ? html("没有找到", "<p>页面不存在。</p>") : html).getBytes(StandardCharsets.UTF_8));
                } else {
                    Map<String, Object> reply;
                    if (path.equals("/user/upload")) {
                        reply = run(query.getOrDefault("cmd", ""), r -> upload(query, body, r));
                    } else {
                        Map<String, String> f = new LinkedHashMap<>(query);
                        f.putAll(form(new String(body, StandardCharsets.UTF_8)));
                        String dir = path.endsWith("/") ? path : path + "/";
                        String cmd = f.getOrDefault("cmd", "");
                        reply = run(cmd, r -> command(dir, cmd, f, r));
                    }
                    send(ex, 200, "application/json; charset=UTF-8", Json.write(reply).getBytes(StandardCharsets.UTF_8));
                }
            }
        } finally {
            ex.close();
        }
    }

    private Map<String, Object> run(String cmd, java.util.function.Consumer<Map<String, Object>> action) {
        Map<String, Object> r = row("result", "0", "cmd", cmd);
        try {
            action.accept(r);
            return r;
        } catch (Fail e) {
            return row("result", "1", "cmd", cmd, "resp_msg", e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            return row("result", "1", "cmd", cmd, "resp_msg", "服务器内部错误");
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> form(String text) {
        Map<String, String> f = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) return f;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
            f.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return f;
    }

    private void command(String dir, String cmd, Map<String, String> f, Map<String, Object> r) {
        if (dir.equals("/robot_doctor/") && cmd.startsWith("get_robot_cases_")) {
            robotCases(cmd, r);
            return;
        }
        switch (dir + cmd) {
            case "/user/sys_init" -> r.put("tips", tips);
            case "/user/login" -> login(f, r);
            case "/user/register" -> register(f, r);
            case "/user/sms_verify" -> smsVerify(f, r);
            case "/user/reset_passwd" -> resetPasswd(f);
            case "/user/update_passwd" -> updatePasswd(f);
            case "/user/update_phone" -> updatePhone(f);
            case "/user/update_persional_info" -> updateInfo(f);
            case "/user/get_index" -> homepage(f, r);
            case "/user/my_collects" -> myCollects(f, r);
            case "/user/add_collects" -> addCollects(f);
            case "/user/my_robot_doctor" -> myRobotDoctor(f, r);
            case "/user/my_online_diagnosis" -> myQuestions(f, r, false);
            case "/user/my_course_diagnosis" -> myQuestions(f, r, true);
            case "/user/my_online_experience" -> myExperiences(f, r);
            case "/user/my_online_resp" -> myReplies(f, r);
            case "/robot_doctor/get_robot_doctor_detail" -> robotDetail(f, r);
            case "/robot_doctor/get_robot_doctor_assist" -> assist(f, r);
            case "/robot_doctor/add_robot_doctor" -> addRobotDoctor(f, r);
            case "/robot_doctor/disease_record" -> diseaseRecord(f);
            case "/search/search" -> search(f, r);
            case "/search/robot_doc_search_disease" -> searchDisease(f, r);
            case "/online_courses/get_online_course" -> onlineCourses(f, r);
            case "/online_courses/add_experience" -> addExperience(f, r);
            case "/online_courses/res_online_course_experience" -> addReply(f, r);
            case "/online_courses/online_experience_detail" -> experienceDetail(f, r);
            case "/online_courses/del_online_course_experience" -> deleteExperience(f);
            case "/online_courses/online_resp_detail" -> replyDetail(f, r);
            case "/online_courses/online_diagnose_detail" -> questionDetail(f, r);
            case "/online_diagnosis/get_online_diagnosis" -> answeredQuestions(f, r);
            case "/online_diagnosis/add_online_diagnosis" -> addQuestion(f, r);
            default -> throw new Fail(cmd.isEmpty() ? "缺少cmd参数" : "不支持的命令：" + cmd);
        }
    }

    // ---------------------------------------------------------------- users

    private void login(Map<String, String> f, Map<String, Object> r) {
        Map<String, Object> u = byKey(users, "phone_no", f.getOrDefault("phone_no", "").trim());
        if (u == null || !s(u, "passwd").equals(f.get("passwd"))) throw new Fail("手机号或密码错误");
        r.put("usr_id", s(u, "usr_id"));
        r.put("nick_name", nick(u));
        r.put("gender", s(u, "gender"));
        r.put("age", s(u, "age"));
        r.put("head_img", url(s(u, "head_img")));
        r.put("phone_no", s(u, "phone_no"));
    }

    private void register(Map<String, String> f, Map<String, Object> r) {
        String phone = phone(f.get("phone_no"));
        if (byKey(users, "phone_no", phone) != null) throw new Fail("该手机号已注册，请直接登录");
        checkCode(phone, f.get("verify_code"));
        String passwd = password(f.get("passwd"));
        String id = nextId("u");
        users.add(row("usr_id", id, "phone_no", phone, "passwd", passwd, "nick_name", "用户" + phone.substring(7),
                "gender", "", "age", "", "head_img", ""));
        smsCodes.remove(phone);
        r.put("usr_id", id);
    }

    private void smsVerify(Map<String, String> f, Map<String, Object> r) {
        String phone = phone(f.get("phone_no"));
        String code = String.format("%06d", random.nextInt(1_000_000));
        smsCodes.put(phone, code); // sent to the phone only: the reply carries no code, the server checks it
        System.out.println("SMS to " + phone + ": " + code);
    }

    /** The last SMS code sent to phone, as its owner reads it there (null before one is sent). */
    public synchronized String smsSentTo(String phone) { return smsCodes.get(phone); }

    private void resetPasswd(Map<String, String> f) {
        String phone = phone(f.get("phone_no"));
        Map<String, Object> u = byKey(users, "phone_no", phone);
        if (u == null) throw new Fail("该手机号尚未注册");
        checkCode(phone, f.get("verify_code"));
        u.put("passwd", password(f.get("new_passwd")));
        smsCodes.remove(phone);
    }

    private void updatePasswd(Map<String, String> f) {
        Map<String, Object> u = me(f);
        if (!s(u, "passwd").equals(f.get("old_passwd"))) throw new Fail("原密码错误");
        u.put("passwd", password(f.get("new_passwd")));
    }

    private void updatePhone(Map<String, String> f) {
        Map<String, Object> u = me(f);
        if (!s(u, "phone_no").equals(f.get("phone_no"))) throw new Fail("当前手机号不正确");
        checkCode(s(u, "phone_no"), f.get("old_verify_code"));
        String phone = phone(f.get("new_phone_no"));
        Map<String, Object> owner = byKey(users, "phone_no", phone);
        if (owner != null && owner != u) throw new Fail("该手机号已被其他账号使用");
        checkCode(phone, f.get("verify_code"));
        smsCodes.remove(s(u, "phone_no"));
        u.put("phone_no", phone);
        smsCodes.remove(phone);
    }

    private void updateInfo(Map<String, String> f) {
        Map<String, Object> u = me(f);
        boolean any = false;
        if (f.containsKey("nick_name")) {
            if (f.get("nick_name").trim().isEmpty()) throw new Fail("昵称不能为空");
            u.put("nick_name", f.get("nick_name"));
            any = true;
        }
        if (f.containsKey("gender")) {
            if (!f.get("gender").matches("[MF]")) throw new Fail("性别只能是M或F");
            u.put("gender", f.get("gender"));
            any = true;
        }
        if (f.containsKey("age")) {
            int age = num(f.get("age"), -1);
            if (age < 0 || age > 150) throw new Fail("年龄无效");
            u.put("age", String.valueOf(age));
            any = true;
        }
        if (!any) throw new Fail("没有要更新的信息");
    }

    private void upload(Map<String, String> query, byte[] body, Map<String, Object> r) {
        Map<String, Object> u = me(query);
        if (!"update_persional_info".equals(query.get("cmd"))) throw new Fail("不支持的上传");
        if (body.length == 0) throw new Fail("图片内容为空");
        String name = "head_" + s(u, "usr_id") + "_" + (++seq) + ".jpg";
        uploads.put(name, body);
        u.put("head_img", "/img/" + name);
        r.put("head_img", url("/img/" + name));
    }

    private Map<String, Object> me(Map<String, String> f) {
        Map<String, Object> u = userById(f.getOrDefault("usr_id", ""));
        if (u == null) throw new Fail("请先登录");
        return u;
    }

    private Map<String, Object> userById(String id) {
        return id == null || id.isEmpty() ? null : byKey(users, "usr_id", id);
    }

    private static String phone(String phone) {
        String p = phone == null ? "" : phone.trim();
        if (!p.matches("1\\d{10}")) throw new Fail("请输入正确的11位手机号");
        return p;
    }

    private static String password(String passwd) {
        if (passwd == null || passwd.length() < 6) throw new Fail("密码不能少于6位");
        return passwd;
    }

    private void checkCode(String phone, String code) {
        String issued = smsCodes.get(phone);
        if (issued == null) throw new Fail("请先获取短信验证码");
        if (!issued.equalsIgnoreCase(code == null ? "" : code.trim())) throw new Fail("验证码错误");
    }

    private static String nick(Map<String, Object> u) { return u == null ? "" : s(u, "nick_name"); }

    private static String head(Map<String, Object> u) { return u == null ? "" : url(s(u, "head_img")); }

    private boolean isDoctor(String usrId) {
        Map<String, Object> u = userById(usrId);
        return u != null && Boolean.TRUE.equals(u.get("doctor"));
    }

    // ---------------------------------------------------------------- homepage, collections, search

    private void homepage(Map<String, String> f, Map<String, Object> r) {
        for (String section : List.of("newbie_recom", "health_hints", "online_courses")) {
            List<Object> groups = new ArrayList<>();
            for (Object group : list(index.get(section))) {
                List<Object> cards = new ArrayList<>();
                for (Object id : list(group)) {
                    Map<String, Object> b = block(str(id));
                    if (b != null) cards.add(b);
                }
                if (!cards.isEmpty()) groups.add(cards);
            }
            r.put(section, groups);
        }
        Map<String, Object> pop = new LinkedHashMap<>();
        Map<String, Object> u = userById(f.get("usr_id"));
        for (Map<String, Object> d : reversed(diagnoses)) {
            if (u != null && s(d, "usr_id").equals(s(u, "usr_id")) && maps(d.get("records")).isEmpty()) {
                pop.put("disease_id", s(d, "id"));
                pop.put("title", s(d, "title"));
                pop.put("create_time", s(d, "create_time"));
                break;
            }
        }
        r.put("pop_msg", pop);
    }

    private void addCollects(Map<String, String> f) {
        Map<String, Object> u = me(f);
        String id = f.getOrDefault("source_id", ""), type = f.getOrDefault("source_type", "");
        Map<String, Object> b = block(id);
        if (b == null || !(type.isEmpty() || type.equals(s(b, "source_type")))) throw new Fail("要收藏的内容不存在");
        for (Map<String, Object> c : collects) {
            if (s(c, "usr_id").equals(s(u, "usr_id")) && s(c, "source_id").equals(id)) throw new Fail("您已经收藏过了");
        }
        collects.add(row("usr_id", s(u, "usr_id"), "source_id", id, "source_type", s(b, "source_type"), "create_time", now()));
    }

    private void myCollects(Map<String, String> f, Map<String, Object> r) {
        String uid = s(me(f), "usr_id");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> c : reversed(collects)) {
            Map<String, Object> b = s(c, "usr_id").equals(uid) ? block(s(c, "source_id")) : null;
            if (b == null) continue;
            if (s(b, "icon").isEmpty()) b.put("icon", s(b, "source").equals("online_diagnosis") ? "question_default" : "status_img_" + s(b, "status"));
            b.put("create_time", s(c, "create_time"));
            rows.add(b);
        }
        paged(r, "data", rows, f);
    }

    private void search(Map<String, String> f, Map<String, Object> r) {
        String[] terms = f.getOrDefault("query_string", "").trim().toLowerCase().split("\\s+");
        List<Map<String, Object>> found = new ArrayList<>();
        int articleCount = 0;
        if (!terms[0].isEmpty()) {
            for (Map<String, Object> a : articles) {
                if (matches(terms, s(a, "title"), s(a, "abstract"), s(a, "body"))) found.add(block(s(a, "id")));
            }
            articleCount = found.size();
            for (Map<String, Object> d : diagnoses) {
                Map<String, Object> ill = byKey(illnesses, "cmd", s(d, "illness"));
                if (ill != null && matches(terms, s(d, "title"), s(d, "resp_abs"), s(ill, "name"), s(byId(diseases, s(d, "disease")), "name"))) {
                    found.add(block(s(d, "id")));
                }
            }
            for (Map<String, Object> q : questions) {
                if (answered(q) && matches(terms, s(q, "question"), String.join(" ", strings(q.get("illness"))), answer(q))) found.add(block(s(q, "id")));
            }
        }
        int start = Math.max(0, num(f.get("start_index"), 0)), count = Math.max(1, num(f.get("req_num"), 5));
        List<Object> arts = new ArrayList<>(), cases = new ArrayList<>();
        for (int i = start; i < Math.min(found.size(), start + count); i++) (i < articleCount ? arts : cases).add(found.get(i));
        r.put("relative_articles", arts);
        r.put("relative_case", cases);
        r.put("total_num", found.size());
    }

    private static boolean matches(String[] terms, String... texts) {
        String all = String.join("\n", texts).toLowerCase();
        for (String t : terms) if (!all.contains(t)) return false;
        return true;
    }

    /** The card/list row for any content id (article, course, question, sample case), or null. */
    private Map<String, Object> block(String id) {
        Map<String, Object> m;
        if ((m = byId(articles, id)) != null) {
            Map<String, Object> author = userById(s(m, "author"));
            return row("source", "article", "title", s(m, "title"), "abstract", s(m, "abstract"), "url", pageUrl("article", id),
                    "icon", url("/img/" + id + ".png"), "usr_name", nick(author), "head_img", head(author), "status", 0,
                    "create_time", s(m, "create_time"), "footer", "1", "source_type", "article", "source_id", id, "source_url", "");
        }
        if ((m = byId(courses, id)) != null) {
            Map<String, Object> doctor = userById(s(m, "doctor"));
            return row("source", "course", "title", s(m, "title"), "abstract", s(m, "abstract"), "url", pageUrl("course", id),
                    "icon", url("/img/" + id + ".png"), "usr_name", nick(doctor), "head_img", head(doctor), "status", 0,
                    "create_time", s(m, "create_time"), "footer", "2", "source_type", "course", "source_id", id,
                    "source_url", pageUrl("course", id) + "?course_id=" + id + "&source_type=course");
        }
        if ((m = byId(questions, id)) != null) {
            Map<String, Object> asker = userById(s(m, "usr_id"));
            String course = s(m, "course_id");
            return row("source", "online_diagnosis", "title", questionTitle(m), "abstract", questionAbstract(m), "url", pageUrl("question", id),
                    "icon", "", "usr_name", nick(asker), "head_img", head(asker), "status", 0, "create_time", s(m, "create_time"),
                    "footer", "1", "source_type", "online_diagnosis", "source_id", id, "source_url", course.isEmpty() ? "" : linkUrl(course));
        }
        if ((m = byId(diagnoses, id)) != null && m.containsKey("illness")) {
            return row("source", "robot_case", "title", s(m, "title"), "abstract", s(m, "resp_abs"), "url", pageUrl("case", id),
                    "icon", "", "usr_name", s(m, "usr_name"), "head_img", url(s(m, "head_img")), "status", status(m),
                    "create_time", s(m, "create_time"), "footer", "1", "source_type", "case", "source_id", id, "source_url", "");
        }
        return null;
    }

    /** A link to a content page carrying course_id and source_type, as the "查看该课程" button parses it. */
    private String linkUrl(String id) {
        Map<String, Object> b = block(id);
        return b == null ? "" : s(b, "url") + "?course_id=" + id + "&source_type=" + s(b, "source_type");
    }

    private static String pageUrl(String type, String id) { return BASE + "/page/" + type + "/" + id; }

    // ---------------------------------------------------------------- online questions

    private void addQuestion(Map<String, String> f, Map<String, Object> r) {
        Map<String, Object> u = me(f);
        List<String> illness = strings(jsonText(f.get("illness"), "[]", List.class));
        String text = f.getOrDefault("question", "").trim(), course = f.getOrDefault("course_id", "");
        if (illness.isEmpty() && text.isEmpty()) throw new Fail("请描述您的症状或问题");
        if (!course.isEmpty() && block(course) == null) throw new Fail("课程不存在");
        Map<String, Object> q = row("id", nextId("q"), "usr_id", s(u, "usr_id"), "create_time", now(), "question", text,
                "illness", illness, "conditions", jsonText(f.get("conditions"), "{}", Map.class),
                "patient", jsonText(f.get("patient_msg"), "{}", Map.class), "course_id", course);
        questions.add(q);
        r.put("id", s(q, "id"));
        r.put("total_num", queuePosition(q));
    }

    private void answeredQuestions(Map<String, String> f, Map<String, Object> r) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> q : reversed(questions)) {
            if (!answered(q)) continue;
            Map<String, Object> b = block(s(q, "id"));
            rows.add(row("usr_name", b.get("usr_name"), "create_time", b.get("create_time"), "head_img", b.get("head_img"),
                    "icon", "question_default", "question", b.get("title"), "resp_abs", abbreviate(answer(q), 60), "url", b.get("url"),
                    "footer", b.get("footer"), "source_type", b.get("source_type"), "source_id", b.get("source_id"), "source_url", b.get("source_url")));
        }
        paged(r, "data", rows, f);
    }

    private void myQuestions(Map<String, String> f, Map<String, Object> r, boolean courseOnly) {
        String uid = s(me(f), "usr_id");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> q : reversed(questions)) {
            if (!s(q, "usr_id").equals(uid) || (courseOnly && s(q, "course_id").isEmpty())) continue;
            Map<String, Object> b = block(s(q, "id"));
            Map<String, Object> row = row("id", s(q, "id"), "create_time", b.get("create_time"), "title", b.get("title"),
                    "abstract", b.get("abstract"), "icon", "question_default", "url", b.get("url"));
            if (!courseOnly) {
                for (String k : List.of("footer", "source_type", "source_id", "source_url")) row.put(k, b.get(k));
            }
            rows.add(row);
        }
        paged(r, "data", rows, f);
    }

    private void questionDetail(Map<String, String> f, Map<String, Object> r) {
        Map<String, Object> q = byId(questions, f.get("diagnose_id"));
        if (q == null) throw new Fail("该提问不存在");
        r.put("id", s(q, "id"));
        r.put("create_time", s(q, "create_time"));
        r.put("question", s(q, "question").isEmpty() ? questionTitle(q) : s(q, "question"));
        r.put("patient_msg", patientMsg(map(q.get("patient")), s(q, "create_time")));
        List<Object> conditions = new ArrayList<>();
        for (String item : strings(q.get("illness"))) {
            int sep = item.indexOf('：');
            conditions.add(row("name", sep < 0 ? "症状" : item.substring(0, sep), "status", item.substring(sep + 1)));
        }
        for (Map.Entry<String, Object> e : map(q.get("conditions")).entrySet()) {
            Object label = conditionLabels.get(e.getKey());
            conditions.add(row("name", label == null ? e.getKey() : str(label), "status", str(e.getValue())));
        }
        r.put("conditions", conditions);
        r.put("url", threadUrl(s(q, "id")));
        paged(r, "resp", thread(s(q, "id")), f);
    }

    private boolean answered(Map<String, Object> q) { return !answer(q).isEmpty(); }

    /** The first doctor's reply to a question, or "". */
    private String answer(Map<String, Object> q) {
        for (Map<String, Object> rp : replies) {
            if (s(rp, "thread").equals(s(q, "id")) && isDoctor(s(rp, "usr_id"))) return s(rp, "content");
        }
        return "";
    }

    /** The place of a question in the queue of unanswered questions, 1-based (0 once answered). */
    private int queuePosition(Map<String, Object> q) {
        if (answered(q)) return 0;
        int pos = 0;
        for (Map<String, Object> other : questions) {
            if (!answered(other)) pos++;
            if (other == q) break;
        }
        return pos;
    }

    private static String questionTitle(Map<String, Object> q) {
        String text = s(q, "question");
        if (text.isEmpty()) text = String.join("，", strings(q.get("illness")));
        return text.isEmpty() ? "在线问诊" : abbreviate(text, 30);
    }

    private String questionAbstract(Map<String, Object> q) {
        String a = answer(q);
        return a.isEmpty() ? "等待医生回复，目前排在第" + queuePosition(q) + "位" : abbreviate(a, 60);
    }

    // ---------------------------------------------------------------- courses, experiences, replies

    private void onlineCourses(Map<String, String> f, Map<String, Object> r) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> c : courses) {
            Map<String, Object> b = block(s(c, "id"));
            rows.add(row("doctor_name", b.get("usr_name"), "create_time", b.get("create_time"), "head_img", b.get("head_img"),
                    "icon", b.get("icon"), "title", b.get("title"), "content_abs", b.get("abstract"), "url", b.get("url"),
                    "footer", b.get("footer"), "source_type", b.get("source_type"), "source_id", b.get("source_id"), "source_url", b.get("source_url")));
        }
        paged(r, "data", rows, f);
    }

    private void addExperience(Map<String, String> f, Map<String, Object> r) {
        Map<String, Object> u = me(f);
        String course = f.getOrDefault("course_id", "");
        if (block(course) == null) throw new Fail("课程不存在");
        int status = num(f.get("status"), -1);
        if (status < 0 || status > 3) throw new Fail("请选择当前状态");
        Map<String, Object> e = row("id", nextId("e"), "usr_id", s(u, "usr_id"), "course_id", course, "status", status,
                "content", f.getOrDefault("content", ""), "create_time", now());
        experiences.add(e);
        r.put("id", s(e, "id"));
    }

    private void deleteExperience(Map<String, String> f) {
        Map<String, Object> u = me(f);
        Map<String, Object> e = byId(experiences, f.get("id"));
        if (e == null) throw new Fail("该心得不存在");
        if (!s(e, "usr_id").equals(s(u, "usr_id"))) throw new Fail("只能删除自己的心得");
        experiences.remove(e);
        replies.removeIf(rp -> s(rp, "thread").equals(s(e, "id")));
    }

    private void addReply(Map<String, String> f, Map<String, Object> r) {
        Map<String, Object> u = me(f);
        String id = f.getOrDefault("experience_id", ""), content = f.getOrDefault("content", "");
        if (content.isEmpty()) throw new Fail("请填写回复内容");
        String thread, parent = "";
        switch (f.getOrDefault("type", "")) {
            case "0" -> {
                if (byId(questions, id) == null) throw new Fail("该提问不存在");
                thread = id;
            }
            case "1" -> {
                if (byId(experiences, id) == null) throw new Fail("该心得不存在");
                thread = id;
            }
            case "2" -> {
                Map<String, Object> to = byId(replies, id);
                if (to == null) throw new Fail("该回复不存在");
                thread = s(to, "thread");
                parent = id;
            }
            default -> throw new Fail("回复类型无效");
        }
        Map<String, Object> rp = row("id", nextId("r"), "usr_id", s(u, "usr_id"), "thread", thread, "parent", parent,
                "target", f.getOrDefault("usr_name", ""), "content", content, "create_time", now());
        replies.add(rp);
        r.put("id", s(rp, "id"));
    }

    private void myExperiences(Map<String, String> f, Map<String, Object> r) {
        String uid = s(me(f), "usr_id");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> e : reversed(experiences)) {
            if (!s(e, "usr_id").equals(uid)) continue;
            rows.add(row("id", s(e, "id"), "create_time", s(e, "create_time"), "title", threadTitle(s(e, "id")),
                    "content_abs", abbreviate(s(e, "content"), 60), "url", threadUrl(s(e, "id")), "status", e.get("status")));
        }
        paged(r, "data", rows, f);
    }

    private void myReplies(Map<String, String> f, Map<String, Object> r) {
        String uid = s(me(f), "usr_id");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> rp : reversed(replies)) {
            if (!s(rp, "usr_id").equals(uid)) continue;
            String thread = s(rp, "thread");
            rows.add(withStatus(thread, row("id", s(rp, "id"), "create_time", s(rp, "create_time"), "title", threadTitle(thread),
                    "content_abs", abbreviate(s(rp, "content"), 60), "url", threadUrl(thread))));
        }
        paged(r, "data", rows, f);
    }

    private void experienceDetail(Map<String, String> f, Map<String, Object> r) {
        Map<String, Object> e = byId(experiences, f.get("experience_id"));
        if (e == null) throw new Fail("该心得不存在");
        r.put("org_experience", origin(s(e, "id"), s(e, "id")));
        r.put("url", threadUrl(s(e, "id")));
        paged(r, "resp", thread(s(e, "id")), f);
    }

    private void replyDetail(Map<String, String> f, Map<String, Object> r) {
        Map<String, Object> rp = byId(replies, f.get("resp_id"));
        if (rp == null) throw new Fail("该回复不存在");
        String thread = s(rp, "thread");
        r.put("org_experience", origin(thread, s(rp, "id")));
        r.put("url", threadUrl(thread));
        paged(r, "resp", thread(thread), f);
    }

    /** The header of a thread (an experience or a question); replyTo is the id later replies target. */
    private Map<String, Object> origin(String thread, String replyTo) {
        Map<String, Object> e = byId(experiences, thread), q = byId(questions, thread);
        Map<String, Object> o = e != null ? e : q;
        Map<String, Object> author = userById(s(o, "usr_id"));
        return withStatus(thread, row("experience_id", replyTo, "create_time", s(o, "create_time"),
                "content", e != null ? s(e, "content") : s(q, "question").isEmpty() ? questionTitle(q) : s(q, "question"),
                "usr_name", nick(author), "head_img", head(author)));
    }

    private List<Map<String, Object>> thread(String thread) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> rp : replies) {
            if (!s(rp, "thread").equals(thread)) continue;
            Map<String, Object> author = userById(s(rp, "usr_id"));
            rows.add(row("id", s(rp, "id"), "create_time", s(rp, "create_time"), "usr_name", nick(author), "head_img", head(author),
                    "content", s(rp, "content")));
        }
        return rows;
    }

    /** The content a thread belongs to: an experience's course, a question's course, or the question itself. */
    private String threadContent(String thread) {
        Map<String, Object> e = byId(experiences, thread);
        if (e != null) return s(e, "course_id");
        Map<String, Object> q = byId(questions, thread);
        return q == null ? "" : s(q, "course_id").isEmpty() ? thread : s(q, "course_id");
    }

    private String threadTitle(String thread) {
        Map<String, Object> q = byId(questions, thread);
        if (q != null) return questionTitle(q);
        Map<String, Object> b = block(threadContent(thread));
        return b == null ? "" : s(b, "title");
    }

    private String threadUrl(String thread) { return linkUrl(threadContent(thread)); }

    /** Adds an experience's status to m; a question's thread has none, so the app shows no status label for it. */
    private Map<String, Object> withStatus(String thread, Map<String, Object> m) {
        Map<String, Object> e = byId(experiences, thread);
        if (e != null) m.put("status", num(str(e.get("status")), 0));
        return m;
    }

    // ---------------------------------------------------------------- robot doctor

    private void robotCases(String cmd, Map<String, Object> r) {
        String key = cmd.substring("get_robot_cases_".length());
        List<String> cmds = new ArrayList<>();
        for (Map<String, Object> ill : illnesses) {
            if (s(ill, "cmd").equals(cmd) || s(ill, "group").equals(key)) cmds.add(s(ill, "cmd"));
        }
        if (cmds.isEmpty()) throw new Fail("没有这个病症分类");
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> d : diagnoses) {
            if (!cmds.contains(s(d, "illness"))) continue;
            rows.add(row("case_id", s(d, "id"), "title", s(d, "title"), "resp_abs", s(d, "resp_abs"), "usr_name", s(d, "usr_name"),
                    "head_img", url(s(d, "head_img")), "create_time", s(d, "create_time"), "status", status(d)));
        }
        r.put("data", rows);
    }

    private void searchDisease(Map<String, String> f, Map<String, Object> r) {
        String q = f.getOrDefault("query_string", "").trim().toLowerCase();
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> d : diseases) {
            boolean hit = false;
            List<String> names = new ArrayList<>(strings(d.get("keywords")));
            names.add(s(d, "name"));
            for (String n : names) hit |= !q.isEmpty() && (n.toLowerCase().contains(q) || q.contains(n.toLowerCase()));
            if (hit) rows.add(row("id", s(d, "id"), "name", s(d, "name")));
        }
        r.put("data", rows);
    }

    private void assist(Map<String, String> f, Map<String, Object> r) {
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> a : maps(disease(f.get("disease_id")).get("assist"))) {
            List<Object> answers = new ArrayList<>();
            for (Map<String, Object> ans : maps(a.get("answers"))) answers.add(row("res", s(ans, "res"), "id", s(ans, "id")));
            rows.add(row("name", s(a, "name"), "name_en", s(a, "name_en"), "answers", answers));
        }
        r.put("assist", rows);
    }

    private Map<String, Object> disease(String id) {
        Map<String, Object> d = byId(diseases, id);
        if (d == null) throw new Fail("没有找到该疾病");
        return d;
    }

    private void addRobotDoctor(Map<String, String> f, Map<String, Object> r) {
        Map<String, Object> u = me(f);
        Map<String, Object> dis = disease(f.get("disease_id"));
        Map<String, Object> conditions = map(jsonText(f.get("conditions"), "{}", Map.class));
        // only the conditions that belong to the chosen illness are kept
        List<Map<String, Object>> assist = maps(dis.get("assist"));
        conditions.entrySet().removeIf(c -> {
            Map<String, Object> a = byKey(assist, "name_en", c.getKey());
            return a == null || byKey(maps(a.get("answers")), "res", str(c.getValue())) == null;
        });
        if (conditions.isEmpty()) throw new Fail("请至少选择一个症状");
        List<String> known = new ArrayList<>(), answerIds = new ArrayList<>();
        for (Map<String, Object> a : assist) {
            for (Map<String, Object> ans : maps(a.get("answers"))) known.add(s(ans, "id"));
        }
        for (String id : f.getOrDefault("answer_ids", "").replaceAll("[\\[\\]\"]", "").split(",")) {
            if (known.contains(id.trim())) answerIds.add(id.trim());
        }
        String name = f.getOrDefault("disease_name", "").trim();
        Map<String, Object> d = row("id", nextId("d"), "usr_id", s(u, "usr_id"), "disease", s(dis, "id"),
                "title", name.isEmpty() ? s(dis, "name") : name, "patient", jsonText(f.get("patient_msg"), "{}", Map.class),
                "conditions", conditions, "answer_ids", answerIds, "records", new ArrayList<>(), "score", 0, "create_time", now());
        d.put("resp_abs", abbreviate(s(treatment(d), "diagnose_result"), 40));
        diagnoses.add(d);
        r.put("id", s(d, "id"));
    }

    private void robotDetail(Map<String, String> f, Map<String, Object> r) {
        Map<String, Object> d = byId(diagnoses, f.get("disease_id"));
        if (d == null) throw new Fail("没有找到该诊断记录");
        if (d.containsKey("usr_id") && !s(d, "usr_id").equals(f.get("usr_id"))) throw new Fail("无权查看该诊断记录");
        r.put("id", s(d, "id"));
        r.put("title", s(d, "title"));
        r.put("status", status(d));
        r.put("score", num(str(d.get("score")), 0));
        r.put("treatment", treatment(d));
        r.put("patient_msg", patientMsg(map(d.get("patient")), s(d, "create_time")));
        List<Object> conditions = new ArrayList<>();
        List<Map<String, Object>> assist = maps(map(byId(diseases, s(d, "disease"))).get("assist"));
        for (Map.Entry<String, Object> e : map(d.get("conditions")).entrySet()) {
            Map<String, Object> a = byKey(assist, "name_en", e.getKey());
            conditions.add(row("name", a == null ? e.getKey() : s(a, "name"), "status", str(e.getValue())));
        }
        r.put("conditions", conditions);
        List<Object> records = new ArrayList<>();
        for (Map<String, Object> rec : maps(d.get("records"))) {
            records.add(row("create_tme", s(rec, "create_tme"), "status", num(str(rec.get("status")), 0), "content", s(rec, "content")));
        }
        r.put("records", records);
    }

    private void diseaseRecord(Map<String, String> f) {
        Map<String, Object> u = me(f);
        Map<String, Object> d = byId(diagnoses, f.get("disease_id"));
        if (d == null || !s(d, "usr_id").equals(s(u, "usr_id"))) throw new Fail("没有找到您的这条诊断记录");
        if (!f.getOrDefault("score", "").isEmpty()) {
            int score = num(f.get("score"), -1);
            if (score < 1 || score > 5) throw new Fail("评分无效");
            if (num(str(d.get("score")), 0) > 0) throw new Fail("您已经评价过了");
            d.put("score", score);
        } else {
            int status = num(f.get("status"), -1);
            if (status < 0 || status > 3) throw new Fail("请选择当前病情状态");
            List<Map<String, Object>> records = maps(d.get("records"));
            records.add(row("create_tme", now(), "status", status, "content", f.getOrDefault("content", "")));
            d.put("records", records);
        }
    }

    private void myRobotDoctor(Map<String, String> f, Map<String, Object> r) {
        String uid = s(me(f), "usr_id");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> d : reversed(diagnoses)) {
            if (!s(d, "usr_id").equals(uid)) continue;
            rows.add(row("id", s(d, "id"), "title", s(d, "title"), "resp_abs", s(d, "resp_abs"), "create_time", s(d, "create_time"), "status", status(d)));
        }
        paged(r, "data", rows, f);
    }

    /** 0..3 = the latest recorded status; 4 = no record yet (still open). */
    private static int status(Map<String, Object> d) {
        List<Map<String, Object>> records = maps(d.get("records"));
        return records.isEmpty() ? 4 : num(str(records.get(records.size() - 1).get("status")), 4);
    }

    /** The disease's treatment text, completed by what the chosen answers say. */
    private Map<String, Object> treatment(Map<String, Object> d) {
        Map<String, Object> dis = byId(diseases, s(d, "disease"));
        Map<String, Object> t = dis == null ? new LinkedHashMap<>() : map(dis.get("treatment"));
        Map<String, Object> conditions = map(d.get("conditions"));
        List<String> ids = strings(d.get("answer_ids")), symptoms = new ArrayList<>();
        StringBuilder plan = new StringBuilder(s(t, "treatment_plan"));
        for (Map<String, Object> a : maps(dis == null ? null : dis.get("assist"))) {
            for (Map<String, Object> ans : maps(a.get("answers"))) {
                if (ids.contains(s(ans, "id")) || s(ans, "res").equals(str(conditions.get(s(a, "name_en"))))) {
                    symptoms.add(s(a, "name") + "：" + s(ans, "res"));
                    if (!s(ans, "advice").isEmpty()) plan.append("\n").append(s(ans, "advice"));
                }
            }
        }
        String result = s(t, "diagnose_result").isEmpty() ? s(d, "title") : s(t, "diagnose_result");
        if (!symptoms.isEmpty()) result += "（" + String.join("；", symptoms) + "）";
        return row("diagnose_result", result, "diagnose_reson", s(t, "diagnose_reson"), "treatment_plan", plan.toString());
    }

    private static Map<String, Object> patientMsg(Map<String, Object> p, String time) {
        String gender = label(s(p, "gender"));
        gender = gender.equals("M") ? "男" : gender.equals("F") ? "女" : gender;
        return row("create_time", time, "usr_name", label(s(p, "usr_name")), "gender", gender, "age", label(s(p, "age")));
    }

    /** "称呼：我" → "我": the button texts the app sends keep their label. */
    private static String label(String text) { return text.substring(text.lastIndexOf('：') + 1); }

    // ---------------------------------------------------------------- pages

    private String page(String rest) {
        String[] parts = rest.split("/");
        if (parts.length != 2) return null;
        String type = parts[0], id = parts[1];
        Map<String, Object> b = block(id);
        if (b == null || !pageUrl(type, id).equals(s(b, "url"))) return null;
        StringBuilder sb = new StringBuilder("<p class=\"meta\">" + esc(s(b, "usr_name")) + " · " + esc(s(b, "create_time")) + "</p>");
        switch (type) {
            case "article", "course" -> {
                Map<String, Object> m = type.equals("article") ? byId(articles, id) : byId(courses, id);
                sb.append("<p>").append(esc(s(m, "body"))).append("</p>");
                if (type.equals("course")) {
                    sb.append("<h3>学员心得</h3>");
                    for (Map<String, Object> e : experiences) {
                        if (s(e, "course_id").equals(id)) sb.append("<p><b>").append(esc(nick(userById(s(e, "usr_id"))))).append("</b>：").append(esc(s(e, "content"))).append("</p>");
                    }
                }
            }
            case "question" -> {
                Map<String, Object> q = byId(questions, id);
                sb.append("<p>").append(esc(s(q, "question"))).append("</p><ul>");
                for (String item : strings(q.get("illness"))) sb.append("<li>").append(esc(item)).append("</li>");
                sb.append("</ul><h3>回复</h3>");
                for (Map<String, Object> rp : thread(id)) sb.append("<p><b>").append(esc(s(rp, "usr_name"))).append("</b>：").append(esc(s(rp, "content"))).append("</p>");
            }
            default -> {
                Map<String, Object> d = byId(diagnoses, id), t = treatment(d);
                sb.append("<p>").append(esc(s(d, "resp_abs"))).append("</p><h3>诊断结果</h3><p>").append(esc(s(t, "diagnose_result")))
                        .append("</p><h3>病因</h3><p>").append(esc(s(t, "diagnose_reson"))).append("</p><h3>治疗方案</h3><p>")
                        .append(esc(s(t, "treatment_plan")).replace("\n", "<br>")).append("</p>");
            }
        }
        return html(s(b, "title"), sb.toString());
    }

    private String illnessPage(String cmd) {
        Map<String, Object> ill = byKey(illnesses, "cmd", cmd);
        return ill == null ? null : html(s(ill, "name"), s(ill, "description"));
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
                + esc(title) + "</title></head><body><h2>" + esc(title) + "</h2>" + body + "</body></html>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A 48x48 PNG of one colour, for the pictures the seed data names. */
    private static byte[] png(int rgb) {
        try {
            int w = 48;
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                for (int y = 0; y < w; y++) {
                    z.write(0);
                    for (int x = 0; x < w; x++) z.write(new byte[]{(byte) (rgb >> 16 | 0x80), (byte) (rgb >> 8 | 0x80), (byte) (rgb | 0x80)});
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(w).put(new byte[]{8, 2, 0, 0, 0}).array());
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(type.getBytes(StandardCharsets.US_ASCII));
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    // ---------------------------------------------------------------- helpers

    private String nextId(String prefix) { return prefix + (++seq); }

    private static String now() { return LocalDateTime.now().format(TIME); }

    private static String url(String path) { return path.startsWith("/") ? BASE + path : path; }

    private static String abbreviate(String s, int n) { return s.length() > n ? s.substring(0, n) + "…" : s; }

    private static void paged(Map<String, Object> r, String key, List<Map<String, Object>> rows, Map<String, String> f) {
        int start = Math.min(Math.max(0, num(f.get("start_index"), 0)), rows.size());
        int count = Math.max(1, num(f.get("req_num"), 5));
        r.put(key, new ArrayList<>(rows.subList(start, Math.min(rows.size(), start + count))));
        r.put("total_num", rows.size());
    }

    /** Parses a JSON text field the app sends (json-lib output); a missing field gives the default. */
    private static Object jsonText(String text, String dflt, Class<?> type) {
        Object v;
        try {
            v = Json.parse(text == null || text.trim().isEmpty() ? dflt : text);
        } catch (IllegalArgumentException e) {
            v = null;
        }
        if (!type.isInstance(v)) throw new Fail("参数格式错误");
        return v;
    }

    private static Map<String, Object> byKey(List<Map<String, Object>> list, String key, String value) {
        for (Map<String, Object> m : list) if (s(m, key).equals(value)) return m;
        return null;
    }

    private static Map<String, Object> byId(List<Map<String, Object>> list, String id) {
        return id == null || id.isEmpty() ? null : byKey(list, "id", id);
    }

    private static <T> List<T> reversed(List<T> list) {
        List<T> copy = new ArrayList<>(list);
        Collections.reverse(copy);
        return copy;
    }

    static Map<String, Object> row(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static String s(Map<String, Object> m, String key) { return m == null ? "" : str(m.get(key)); }

    private static String str(Object o) { return o == null ? "" : o.toString(); }

    private static int num(String s, int dflt) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return dflt;
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object o) { return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<>(); }

    private static List<Object> list(Object o) {
        List<Object> l = new ArrayList<>();
        if (o instanceof List<?> src) l.addAll(src);
        return l;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> maps(Object o) {
        if (!(o instanceof List)) return new ArrayList<>();
        List<Map<String, Object>> l = new ArrayList<>();
        for (Object x : (List<Object>) o) if (x instanceof Map) l.add((Map<String, Object>) x);
        return l;
    }

    private static List<String> strings(Object o) {
        List<String> l = new ArrayList<>();
        for (Object x : list(o)) l.add(str(x));
        return l;
    }

    /** A compact JSON reader (objects → LinkedHashMap, arrays → ArrayList, integers → Long) and writer. */
    static final class Json {
        private final String s;
        private int i;

        private Json(String s) { this.s = s; }

        static Object parse(String text) {
            Json p = new Json(text);
            Object v = p.value();
            p.ws();
            if (p.i != text.length()) throw p.error();
            return v;
        }

        private Object value() {
            ws();
            if (i >= s.length()) throw error();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                ws();
                if (peek('}')) return m;
                do {
                    ws();
                    String key = string();
                    ws();
                    expect(':');
                    m.put(key, value());
                    ws();
                } while (peek(','));
                expect('}');
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                ws();
                if (peek(']')) return l;
                do {
                    l.add(value());
                    ws();
                } while (peek(','));
                expect(']');
                return l;
            }
            if (c == '"') return string();
            for (String word : new String[]{"true", "false", "null"}) {
                if (s.startsWith(word, i)) {
                    i += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String n = s.substring(start, i);
            try {
                return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
            } catch (NumberFormatException e) {
                throw error();
            }
        }

        private String string() {
            expect('"');
            StringBuilder sb = new StringBuilder();
            while (i < s.length() && s.charAt(i) != '"') {
                char c = s.charAt(i++);
                if (c != '\\') {
                    sb.append(c);
                    continue;
                }
                if (i >= s.length()) throw error();
                char e = s.charAt(i++);
                switch (e) {
                    case 'n' -> sb.append('\n');
                    case 't' -> sb.append('\t');
                    case 'r' -> sb.append('\r');
                    case 'b' -> sb.append('\b');
                    case 'f' -> sb.append('\f');
                    case 'u' -> {
                        if (i + 4 > s.length()) throw error();
                        sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                        i += 4;
                    }
                    default -> sb.append(e);
                }
            }
            expect('"');
            return sb.toString();
        }

        private void ws() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }

        private boolean peek(char c) {
            if (i < s.length() && s.charAt(i) == c) {
                i++;
                return true;
            }
            return false;
        }

        private void expect(char c) { if (!peek(c)) throw error(); }

        private IllegalArgumentException error() { return new IllegalArgumentException("bad JSON at " + i); }

        static String write(Object o) {
            StringBuilder sb = new StringBuilder();
            write(sb, o);
            return sb.toString();
        }

        private static void write(StringBuilder sb, Object o) {
            if (o == null) {
                sb.append("null");
            } else if (o instanceof Map<?, ?> m) {
                sb.append('{');
                boolean first = true;
                for (Map.Entry<?, ?> e : m.entrySet()) {
                    if (!first) sb.append(',');
                    first = false;
                    quote(sb, String.valueOf(e.getKey()));
                    sb.append(':');
                    write(sb, e.getValue());
                }
                sb.append('}');
            } else if (o instanceof List<?> l) {
                sb.append('[');
                for (int k = 0; k < l.size(); k++) {
                    if (k > 0) sb.append(',');
                    write(sb, l.get(k));
                }
                sb.append(']');
            } else if (o instanceof Number || o instanceof Boolean) {
                sb.append(o);
            } else {
                quote(sb, o.toString());
            }
        }

        private static void quote(StringBuilder sb, String s) {
            sb.append('"');
            for (char c : s.toCharArray()) {
                switch (c) {
                    case '"' -> sb.append("\\\"");
                    case '\\' -> sb.append("\\\\");
                    case '\n' -> sb.append("\\n");
                    case '\r' -> sb.append("\\r");
                    case '\t' -> sb.append("\\t");
                    default -> {
                        if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                        else sb.append(c);
                    }
                }
            }
            sb.append('"');
        }
    }
}
