// Stand-in for the app's real backend REST server, used by the tests and the
// README's start example. Keeps everything in memory; the read-only content
// comes from the classpath resource /backend-data.json, and the images it
// names are placeholder files of /media/ beside it, served at this address.
package com.eldelor.stubs.backend;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.*;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.atomic.AtomicReference;

import static java.nio.charset.StandardCharsets.UTF_8;

public class BackendServer {
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final int PAGE_SIZE = 10;
    private static final int TOKEN_SECONDS = 36000;
    private static final int FIRST_ID = 1000; // above every id in the data file
    private static final String REQUIRED = "This field is required.";
    private static final AtomicReference<BackendServer> INSTANCE = new AtomicReference<>();

    // Route (path without slashes at the ends, "*" for a number) -> allowed methods.
    private static final Map<String, String> ROUTES = new HashMap<>();
    // client/* routes that need no access token.
    private static final Set<String> OPEN = Set.of("client/register", "client/activate", "client/token");

    static {
        String table = "token POST, client/token POST, client/register POST, client/activate POST,"
                + " forget_password POST, payment_details GET, procedures GET, procedures/* GET, categories GET,"
                + " questions/* GET, question/* GET, collections GET, collections/* GET, cities GET,"
                + " courts/* GET, stations/* GET, about_us GET, client/profile_data GET,"
                + " client/user_data GET/POST, client/requests GET/POST, client/requests/delete POST,"
                + " client/questions GET/POST, client/questions/delete POST, client/add_device POST";
        for (String route : table.split(", *")) {
            ROUTES.put(route.split(" ")[0], route.split(" ")[1]);
        }
    }

    private final HttpServer server;
    private final int port;
    private boolean running = true;
    // Handlers lock this, not "this": stop() is synchronized and waits for the dispatcher.
    private final Object lock = new Object();
    private final SecureRandom random = new SecureRandom();

    // Content from the data file.
    private final JsonObject data;
    private final Map<Integer, JsonObject> procedures = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> publicQuestions = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> collections = new HashMap<>();
    private final Map<Integer, JsonObject> cities = new LinkedHashMap<>();

    // Run-time state.
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, Token> accessTokens = new HashMap<>();
    private final Map<String, Token> refreshTokens = new HashMap<>();
    private final Map<String, String> sentCodes = new HashMap<>();  // latest code per phone
    private final Map<String, String> validCodes = new HashMap<>(); // the same, until used
    private final List<Request> requests = new ArrayList<>();
    private final List<Question> questions = new ArrayList<>();
    private final List<String> requestLog = new ArrayList<>();
    private final Map<String, Object> profileChanges = new HashMap<>(); // set by tests until reset()
    private int nextId = FIRST_ID;

    private static class User {
        String firstName, lastName, phone, email, password;
        boolean active;
        final List<String> devices = new ArrayList<>();
    }

    private static class Token {
        String phone, access, refresh;
        long expiresAt;
    }

    private static class Request {
        int id, procedure, type;
        String owner, body, refId, status;
        boolean noNeed, done;
        long created = System.currentTimeMillis();
    }

    private static class Question {
        int id, rootId, procedure;
        String owner, title, question, answer;
        long created = System.currentTimeMillis();
    }

    // An answer: returned, or thrown to answer at once (errors).
    private static class Reply extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final transient JsonElement body;

        Reply(int status, JsonElement body) {
            super(null, null, false, false);
            this.status = status;
            this.body = body;
        }
    }

    // ---- public API ----

    public static synchronized BackendServer start(int port) {
        BackendServer current = INSTANCE.get();
        if (current != null) {
            if (port == 0 || current.port == port) return current;
            current.stop();
        }
        try {
            BackendServer s = new BackendServer(port);
            INSTANCE.set(s);
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public synchronized void stop() {
        if (running) server.stop(0);
        running = false;
        INSTANCE.compareAndSet(this, null);
    }

    public synchronized void reset() {
        synchronized (lock) {
            List.of(users, accessTokens, refreshTokens, sentCodes, validCodes, profileChanges).forEach(Map::clear);
            List.of(requests, questions, requestLog).forEach(List::clear);
            nextId = FIRST_ID;
        }
    }

    public synchronized String getSmsCode(String phoneNumber) {
        synchronized (lock) {
            return sentCodes.get(phoneNumber);
        }
    }

    public synchronized void answerQuestion(int questionId, String answer) {
        synchronized (lock) {
            Question q = questions.stream().filter(x -> x.id == questionId).findFirst()
                    .orElseThrow(() -> new IllegalArgumentException("No user question " + questionId));
            q.answer = answer;
        }
    }

    // The office has dealt with a request: it shows as done, with this status text.
    public synchronized void finishRequest(int requestId, String status) {
        synchronized (lock) {
            Request r = requests.stream().filter(x -> x.id == requestId).findFirst()
                    .orElseThrow(() -> new IllegalArgumentException("No request " + requestId));
            r.done = true;
            r.status = status;
        }
    }

    // Until reset(), client/profile_data answers this value for the field (e.g. is_supported, version_url).
    public synchronized void setProfileData(String field, Object value) {
        synchronized (lock) {
            profileChanges.put(field, value);
        }
    }

    public synchronized List<String> getRequestLog() {
        synchronized (lock) {
            return new ArrayList<>(requestLog);
        }
    }

    public synchronized List<String> getDevices(String phoneNumber) {
        synchronized (lock) {
            User u = users.get(phoneNumber);
            return u == null ? new ArrayList<>() : new ArrayList<>(u.devices);
        }
    }

    // ---- setup ----

    private BackendServer(int port) throws IOException {
        InputStream in = BackendServer.class.getResourceAsStream("/backend-data.json");
        if (in == null) throw new IllegalStateException("/backend-data.json is not on the classpath");
        try (Reader r = new InputStreamReader(in, UTF_8)) {
            data = JsonParser.parseReader(r).getAsJsonObject();
        }
        for (JsonElement c : data.getAsJsonArray("categories")) {
            index(c.getAsJsonObject().getAsJsonArray("procedures"), procedures, null);
        }
        index(data.getAsJsonArray("questions"), publicQuestions, null);
        index(data.getAsJsonArray("collections"), collections, "children");
        index(data.getAsJsonArray("cities"), cities, null);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("localhost"), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(null); // handlers run on the dispatcher thread
        server.start();
        this.port = server.getAddress().getPort();
        linkImages(data);
    }

    private String address() {
        return "http://localhost:" + port + "/";
    }

    // Each "image" of the data file names a file of media/: answers give it at this server's address.
    private void linkImages(JsonElement e) {
        if (e.isJsonArray()) e.getAsJsonArray().forEach(this::linkImages);
        if (!e.isJsonObject()) return;
        for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) {
            if (f.getKey().equals("image") && f.getValue().isJsonPrimitive()) {
                f.setValue(new JsonPrimitive(address() + f.getValue().getAsString()));
            } else {
                linkImages(f.getValue());
            }
        }
    }

    // Puts the objects of a list (and of their "children" lists, if named) into a map by id.
    private static void index(JsonArray list, Map<Integer, JsonObject> map, String children) {
        for (JsonElement e : list) {
            JsonObject o = e.getAsJsonObject();
            map.put(o.get("id").getAsInt(), o);
            if (children != null && o.has(children)) index(o.getAsJsonArray(children), map, children);
        }
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        if (ex.getRequestMethod().equals("GET") && ex.getRequestURI().getPath().startsWith("/media/")) {
            serveImage(ex);
            return;
        }
        Reply reply;
        String json;
        try {
            String method = ex.getRequestMethod();
            String rel = ex.getRequestURI().getPath().replaceFirst("^/", "");
            byte[] raw = ex.getRequestBody().readAllBytes();
            String contentType = ex.getRequestHeaders().getFirst("Content-Type");
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            synchronized (lock) {
                requestLog.add(method + " " + rel);
                try {
                    Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
                    reply = route(method, rel, query, parseBody(raw, contentType), auth);
                } catch (Reply e) {
                    reply = e;
                } catch (JsonParseException | IllegalArgumentException e) {
                    reply = new Reply(400, detail("Malformed request body."));
                }
                json = GSON.toJson(reply.body);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = new Reply(500, detail("Server error."));
            json = GSON.toJson(reply.body);
        }
        byte[] out = json.getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(reply.status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private void serveImage(HttpExchange ex) throws IOException {
        String rel = ex.getRequestURI().getPath().substring(1);
        synchronized (lock) {
            requestLog.add("GET " + rel);
        }
        InputStream in = rel.matches("media/[a-z]+\\.png") ? BackendServer.class.getResourceAsStream("/" + rel) : null;
        if (in == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        byte[] out;
        try (in) {
            out = in.readAllBytes();
        }
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static Map<String, String> parseForm(String text) {
        Map<String, String> m = new HashMap<>();
        if (text == null) return m;
        for (String pair : text.split("&")) {
            String[] kv = (pair + (pair.contains("=") ? "" : "=")).split("=", 2);
            if (!pair.isEmpty()) m.put(URLDecoder.decode(kv[0], UTF_8), URLDecoder.decode(kv[1], UTF_8));
        }
        return m;
    }

    // A form or JSON body as strings; JSON nulls count as absent.
    private static Map<String, String> parseBody(byte[] raw, String contentType) {
        String text = new String(raw, UTF_8);
        if (contentType == null || !contentType.toLowerCase().contains("json")) return parseForm(text);
        Map<String, String> m = new HashMap<>();
        if (text.isBlank()) return m;
        for (Map.Entry<String, JsonElement> f : JsonParser.parseString(text).getAsJsonObject().entrySet()) {
            JsonElement v = f.getValue();
            if (!v.isJsonNull()) m.put(f.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
        }
        return m;
    }

    // A JSON object from name/value pairs.
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v));
        }
        return o;
    }

    private static JsonObject pick(JsonObject src, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) o.add(k, src.has(k) ? src.get(k) : JsonNull.INSTANCE);
        return o;
    }

    private static JsonArray pickAll(Iterable<? extends JsonElement> src, String... keys) {
        JsonArray list = new JsonArray();
        for (JsonElement e : src) list.add(pick(e.getAsJsonObject(), keys));
        return list;
    }

    private static JsonObject detail(String message) {
        return obj("detail", message);
    }

    private static Reply notFound() {
        return new Reply(404, detail("Not found."));
    }

    private static Reply ok(JsonElement body) {
        return new Reply(200, body);
    }

    private static Reply empty(int status) {
        return new Reply(status, new JsonObject());
    }

    private static void addError(JsonObject errors, String field, String message) {
        if (!errors.has(field)) errors.add(field, new JsonArray());
        errors.getAsJsonArray(field).add(message);
    }

    private static void failIfAny(JsonObject errors) {
        if (errors.size() > 0) throw new Reply(400, errors);
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static Integer toInt(String s) {
        try {
            return s == null ? null : new BigDecimal(s.trim()).intValueExact();
        } catch (NumberFormatException | ArithmeticException e) {
            return null;
        }
    }

    // 0 when absent, -1 when not a number (matches no id).
    private static int pkOf(String s) {
        Integer i = toInt(s);
        return blank(s) ? 0 : i == null ? -1 : i;
    }

    private static boolean validEmail(String e) {
        int at = e.indexOf('@');
        return at > 0 && e.lastIndexOf('.') > at + 1 && !e.endsWith(".");
    }

    // "<n> <unit>s ago" from a creation time.
    private static String ago(long created) {
        long s = Math.max(0, (System.currentTimeMillis() - created) / 1000);
        long[] sizes = {60, 3600, 86400, 7 * 86400, 30 * 86400, 365 * 86400};
        String[] names = {"minute", "hour", "day", "week", "month", "year"};
        int i = 0;
        while (i < sizes.length - 1 && s >= sizes[i + 1]) i++;
        long n = s / sizes[i];
        return n + " " + names[i] + (n == 1 ? "" : "s") + " ago";
    }

    private Reply page(JsonArray items, String rel, Map<String, String> query) {
        Integer page = query.containsKey("page") ? toInt(query.get("page")) : Integer.valueOf(1);
        int count = items.size();
        int pages = Math.max(1, (count + PAGE_SIZE - 1) / PAGE_SIZE);
        if (page == null || page < 1 || page > pages) throw new Reply(404, detail("Invalid page."));
        JsonArray results = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(count, page * PAGE_SIZE); i++) results.add(items.get(i));
        String base = address() + rel + "?page=";
        return ok(obj("count", count, "next", page < pages ? base + (page + 1) : null,
                "previous", page > 1 ? base + (page - 1) : null, "results", results));
    }

    // ---- routing ----

    private Reply route(String method, String rel, Map<String, String> q, Map<String, String> p, String auth) {
        if (!rel.endsWith("/")) throw notFound();
        String path = rel.substring(0, rel.length() - 1);
        String key = path.replaceFirst("/\\d{1,9}$", "/*");
        if (!ROUTES.containsKey(key)) throw notFound();
        if (!Arrays.asList(ROUTES.get(key).split("/")).contains(method)) {
            throw new Reply(405, detail("Method \"" + method + "\" not allowed."));
        }
        int id = key.endsWith("/*") ? Integer.parseInt(path.substring(path.lastIndexOf('/') + 1)) : 0;
        User u = key.startsWith("client/") && !OPEN.contains(key) ? user(auth) : null;
        boolean post = method.equals("POST");
        switch (key) {
            case "token", "client/token": return token(p);
            case "client/register": return register(p);
            case "client/activate": return activate(p);
            case "forget_password": return forgetPassword(p);
            case "payment_details": return ok(data.get("payment_details"));
            case "procedures": return ok(GSON.toJsonTree(procedures.values()));
            case "procedures/*": return ok(procedure(id, true));
            case "categories": return ok(data.get("categories"));
            case "questions/*": return publicQuestionPage(id, rel, q);
            case "question/*": return publicThread(id);
            case "collections": return ok(collectionList(data.getAsJsonArray("collections")));
            case "collections/*": return collection(id, rel, q);
            case "cities": return ok(pickAll(cities.values(), "id", "name"));
            case "courts/*", "stations/*": {
                JsonObject city = cities.get(id);
                if (city == null) throw notFound();
                return ok(city.get(key.substring(0, key.indexOf('/'))));
            }
            case "about_us": return ok(data.get("about_us"));
            case "client/profile_data": {
                JsonObject profile = data.getAsJsonObject("profile_data").deepCopy();
                profileChanges.forEach((k, v) -> profile.add(k, GSON.toJsonTree(v)));
                return ok(profile);
            }
            case "client/user_data": return post ? updateUser(u, p) : ok(userJson(u));
            case "client/requests": return post ? saveRequest(u, p) : ok(requestList(u));
            case "client/requests/delete": {
                requests.remove(ownRequest(u, pkOf(p.get("id"))));
                return empty(200);
            }
            case "client/questions": return post ? saveQuestion(u, p) : ok(threadList(u));
            case "client/questions/delete": {
                Question target = ownQuestion(u, pkOf(p.get("id")));
                questions.removeIf(x -> x == target || x.rootId == target.id); // a root takes its thread along
                return empty(200);
            }
            case "client/add_device": {
                String regId = p.get("registration_id");
                if (blank(regId)) throw new Reply(400, obj("registration_id", List.of(REQUIRED)));
                if (!u.devices.contains(regId)) u.devices.add(regId);
                return empty(201);
            }
            default: throw notFound();
        }
    }

    // ---- accounts ----

    private User user(String auth) {
        String h = auth == null ? "" : auth.trim();
        Token t = h.regionMatches(true, 0, "Bearer ", 0, 7) ? accessTokens.get(h.substring(7).trim()) : null;
        User u = t == null || t.expiresAt < System.currentTimeMillis() ? null : users.get(t.phone);
        if (u == null) throw new Reply(401, detail("Authentication credentials were not provided."));
        return u;
    }

    private static JsonObject userJson(User u) {
        return obj("first_name", u.firstName, "last_name", u.lastName, "phone_number", u.phone, "email", u.email);
    }

    private void sendCode(String phone) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        sentCodes.put(phone, code);
        validCodes.put(phone, code);
        System.out.println("[backend] SMS to " + phone + ": code " + code);
    }

    private boolean codeMatches(String phone, String code) {
        return code != null && code.trim().equals(validCodes.get(phone));
    }

    private String hex() {
        return String.format("%032x", new BigInteger(128, random));
    }

    private Reply register(Map<String, String> p) {
        String phone = p.get("phone_number"), password = p.get("password");
        String email = p.getOrDefault("email", "").trim();
        JsonObject err = new JsonObject();
        if (blank(p.get("first_name"))) addError(err, "first_name", REQUIRED);
        if (blank(p.get("last_name"))) addError(err, "last_name", REQUIRED);
        if (blank(phone)) {
            addError(err, "phone_number", REQUIRED);
        } else if (!phone.matches("09\\d{9}")) {
            addError(err, "phone_number", "Enter a valid phone number.");
        } else if (users.containsKey(phone)) {
            addError(err, "phone_number", "user with this phone number already exists.");
        }
        if (password == null || password.isEmpty()) {
            addError(err, "password", REQUIRED);
        } else if (password.length() < 8) {
            addError(err, "password", "This password is too short.");
        }
        if (!email.isEmpty() && !validEmail(email)) addError(err, "email", "Enter a valid email address.");
        failIfAny(err);
        User u = new User();
        u.firstName = p.get("first_name");
        u.lastName = p.get("last_name");
        u.phone = phone;
        u.email = email;
        u.password = password;
        users.put(phone, u);
        sendCode(phone);
        // The app reads this answer as RegisterResponse (lists of errors), so no phone or email string.
        return empty(201);
    }

    // With a code: activates. Without: sends a new code.
    private Reply activate(Map<String, String> p) {
        String phone = p.get("phone_number"), code = p.get("code");
        User u = phone == null ? null : users.get(phone);
        if (u == null) throw notFound();
        if (blank(code)) {
            if (u.active) throw new Reply(400, obj("phone_number", List.of("This user is already active.")));
            sendCode(phone);
            return empty(200);
        }
        if (!codeMatches(phone, code)) throw new Reply(400, obj("code", List.of("Invalid code.")));
        validCodes.remove(phone);
        u.active = true;
        return empty(200);
    }

    private Reply token(Map<String, String> p) {
        String grant = p.get("grant_type");
        Token t = new Token();
        if ("password".equals(grant)) {
            User u = users.get(String.valueOf(p.get("username")));
            if (u == null || !u.active || !u.password.equals(p.get("password"))) throw grantError("invalid_grant");
            t.phone = u.phone;
        } else if ("refresh_token".equals(grant)) {
            Token old = refreshTokens.remove(String.valueOf(p.get("refresh_token")));
            if (old == null) throw grantError("invalid_grant");
            accessTokens.remove(old.access);
            t.phone = old.phone;
        } else {
            throw grantError("unsupported_grant_type");
        }
        t.access = hex();
        t.refresh = hex();
        t.expiresAt = System.currentTimeMillis() + TOKEN_SECONDS * 1000L;
        accessTokens.put(t.access, t);
        refreshTokens.put(t.refresh, t);
        return ok(obj("access_token", t.access, "token_type", "Bearer", "refresh_token", t.refresh,
                "expires_in", TOKEN_SECONDS, "scope", "read write"));
    }

    private static Reply grantError(String error) {
        return new Reply(400, obj("error", error));
    }

    // Only a phone number: sends a code. With code and password: sets the password.
    private Reply forgetPassword(Map<String, String> p) {
        String phone = p.get("phone_number"), code = p.get("code"), password = p.get("password");
        User u = phone == null ? null : users.get(phone);
        if (u == null) return empty(203);
        if (code == null && password == null) {
            sendCode(phone);
            return empty(200);
        }
        JsonObject err = new JsonObject();
        if (!codeMatches(phone, code)) addError(err, "code", "Invalid code.");
        if (password == null || password.length() < 8) addError(err, "password", "This password is too short.");
        failIfAny(err);
        validCodes.remove(phone);
        u.password = password;
        u.active = true;
        return empty(200);
    }

    private Reply updateUser(User u, Map<String, String> p) {
        String email = p.get("email"), newPassword = p.get("new_password");
        boolean changePassword = newPassword != null && !newPassword.isEmpty();
        JsonObject err = new JsonObject();
        if (!blank(email) && !validEmail(email.trim())) addError(err, "email", "Enter a valid email address.");
        if (changePassword) {
            if (!u.password.equals(p.get("password"))) addError(err, "old_password", "Wrong password.");
            if (newPassword.length() < 8) addError(err, "new_password", "This password is too short.");
            if (!newPassword.equals(p.get("new_password_repeat"))) {
                addError(err, "new_password", "Passwords do not match.");
            }
        }
        if (err.size() > 0) return new Reply(203, err);
        if (p.get("first_name") != null) u.firstName = p.get("first_name");
        if (p.get("last_name") != null) u.lastName = p.get("last_name");
        if (email != null) u.email = email.trim();
        if (changePassword) u.password = newPassword;
        return empty(200); // the app reads the answer as UserDataErrors, none of which it has
    }

    // ---- content ----

    private JsonObject procedure(int id, boolean required) {
        JsonObject p = procedures.get(id);
        if (p == null && required) throw notFound();
        return p;
    }

    // Checks a posted procedure id; returns it, or null after adding an error.
    private Integer procedureParam(JsonObject err, String text) {
        Integer id = toInt(text);
        if (blank(text)) {
            addError(err, "category", REQUIRED);
        } else if (id == null || !procedures.containsKey(id)) {
            addError(err, "category", "Invalid pk \"" + text + "\" - object does not exist.");
            return null;
        }
        return id;
    }

    private JsonObject publicQuestion(JsonObject pq) {
        JsonObject o = pick(pq, "id", "title", "question", "answer");
        o.add("category", procedure(pq.get("category").getAsInt(), false));
        o.add("date", pq.get("date"));
        return o;
    }

    // Answered thread roots of a procedure, one page.
    private Reply publicQuestionPage(int procedureId, String rel, Map<String, String> q) {
        procedure(procedureId, true);
        JsonArray list = new JsonArray();
        for (JsonObject pq : publicQuestions.values()) {
            if (!pq.has("parent") && pq.get("category").getAsInt() == procedureId && !pq.get("answer").isJsonNull()) {
                list.add(publicQuestion(pq));
            }
        }
        return page(list, rel, q);
    }

    // The thread holding a public question: root, then the items with "parent" set to it.
    private Reply publicThread(int id) {
        JsonObject pq = publicQuestions.get(id);
        if (pq == null) throw notFound();
        int root = pq.has("parent") ? pq.get("parent").getAsInt() : id;
        JsonArray list = new JsonArray();
        list.add(publicQuestion(publicQuestions.get(root)));
        for (JsonObject other : publicQuestions.values()) {
            if (other.has("parent") && other.get("parent").getAsInt() == root) list.add(publicQuestion(other));
        }
        return ok(obj("question_list", list));
    }

    private static JsonArray collectionList(JsonArray src) {
        return pickAll(src, "id", "title", "type", "n", "has_rule");
    }

    // A page of rules, or the child collections.
    private Reply collection(int id, String rel, Map<String, String> q) {
        JsonObject c = collections.get(id);
        if (c == null) throw notFound();
        if (c.get("has_rule").getAsBoolean()) return page(c.getAsJsonArray("rules"), rel, q);
        return ok(collectionList(c.has("children") ? c.getAsJsonArray("children") : new JsonArray()));
    }

    // ---- requests ----

    private JsonObject requestJson(Request r) {
        return obj("id", r.id, "body", r.body, "date", ago(r.created), "status", r.status, "no_need", r.noNeed,
                "category", procedure(r.procedure, false), "is_done", r.done, "type", r.type);
    }

    private JsonArray requestList(User u) {
        JsonArray list = new JsonArray();
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (requests.get(i).owner.equals(u.phone)) list.add(requestJson(requests.get(i)));
        }
        return list;
    }

    private Request ownRequest(User u, int id) {
        return requests.stream().filter(r -> r.id == id && r.owner.equals(u.phone)).findFirst()
                .orElseThrow(BackendServer::notFound);
    }

    // New (no pk) or edit (pk): on an edit, absent fields stay as they are.
    private Reply saveRequest(User u, Map<String, String> p) {
        int pk = pkOf(p.get("pk"));
        Request r = pk == 0 ? null : ownRequest(u, pk);
        boolean isNew = r == null;
        String body = p.get("body"), typeText = p.get("type");
        Integer category = null, type = toInt(typeText);
        JsonObject err = new JsonObject();
        if ((isNew || body != null) && blank(body)) addError(err, "body", REQUIRED);
        if (isNew || p.containsKey("category")) category = procedureParam(err, p.get("category"));
        if ((isNew || typeText != null) && (type == null || type < 1 || type > 3)) {
            addError(err, "type", "\"" + typeText + "\" is not a valid choice.");
        }
        if (isNew && type != null && (type == 2 || type == 3) && blank(p.get("ref_id"))) {
            addError(err, "ref_id", "A consult must be paid first.");
        }
        failIfAny(err);
        if (isNew) {
            r = new Request();
            r.id = nextId++;
            r.owner = u.phone;
            requests.add(r);
        }
        if (body != null) r.body = body;
        if (category != null) r.procedure = category;
        if (type != null) r.type = type;
        if (p.containsKey("no_need")) r.noNeed = List.of("true", "1", "on").contains(p.get("no_need").toLowerCase());
        if (!blank(p.get("ref_id"))) r.refId = p.get("ref_id");
        return new Reply(isNew ? 201 : 200, requestJson(r));
    }

    // ---- questions ----

    private JsonObject questionJson(Question q) {
        return obj("id", q.id, "title", q.title, "question", q.question, "answer", q.answer,
                "category", procedure(q.procedure, false), "date", ago(q.created));
    }

    // The user's threads, newest first, each {question_list: [root, follow-ups...]}.
    private JsonArray threadList(User u) {
        JsonArray threads = new JsonArray();
        for (int i = questions.size() - 1; i >= 0; i--) {
            Question root = questions.get(i);
            if (root.id != root.rootId || !root.owner.equals(u.phone)) continue;
            JsonArray list = new JsonArray();
            questions.stream().filter(x -> x.rootId == root.id).forEach(x -> list.add(questionJson(x)));
            threads.add(obj("question_list", list));
        }
        return threads;
    }

    private Question ownQuestion(User u, int id) {
        return questions.stream().filter(q -> q.id == id && q.owner.equals(u.phone)).findFirst()
                .orElseThrow(BackendServer::notFound);
    }

    // pk: edit; parent_id: follow-up in that thread; neither: new thread.
    private Reply saveQuestion(User u, Map<String, String> p) {
        int pk = pkOf(p.get("pk")), parentId = pkOf(p.get("parent_id"));
        String title = p.get("title"), text = p.get("question"), categoryText = p.get("category");
        JsonObject err = new JsonObject();
        if (pk != 0) {
            Question q = ownQuestion(u, pk);
            if (text != null && blank(text)) addError(err, "question", REQUIRED);
            Integer category = blank(categoryText) ? null : procedureParam(err, categoryText);
            failIfAny(err);
            if (!blank(text)) q.question = text;
            for (Question x : questions) {
                // title and category of a root go to its follow-ups too
                if (x == q || (q.id == q.rootId && x.rootId == q.id)) {
                    if (!blank(title)) x.title = title;
                    if (category != null) x.procedure = category;
                }
            }
            return ok(questionJson(q));
        }
        Question root = parentId == 0 ? null : ownQuestion(u, ownQuestion(u, parentId).rootId);
        if (blank(text)) addError(err, "question", REQUIRED);
        Integer category = null;
        if (root == null) {
            if (blank(title)) addError(err, "title", REQUIRED);
            category = procedureParam(err, categoryText);
        }
        failIfAny(err);
        Question q = new Question();
        q.id = nextId++;
        q.owner = u.phone;
        q.question = text;
        q.rootId = root == null ? q.id : root.id;
        q.title = root == null ? title : root.title;
        q.procedure = root == null ? category : root.procedure;
        questions.add(q);
        return new Reply(201, questionJson(q));
    }
}
