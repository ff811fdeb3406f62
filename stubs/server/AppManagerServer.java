/*
 * Stand-in for the app-manager server, which is not available here.
 *
 * It serves the paths that the app's remote layer calls (ApiClient, AppManagerRemoteRepo, RSSRemoteRepo,
 * ImageDownloadManager) and computes every answer from the request and the data folder:
 *   GET  app-data/{appCode}?loginName=&loginId=   apps/{appCode}/app.json (+ id, appUser of loginId/loginName)
 *   POST app-installs/{appCode}                   counts installs
 *   POST login             appId, email, password  users (password and active checked)
 *   POST register          appId, email, password, password2, name, phone, birthdate, address, newsletter,
 *                          registerOnCurrentService
 *   POST verify            appId, key              apps/{appId}/passkeys.json: the pass data of the key
 *   POST forgotten-password appId, email
 *   POST delete-account    appId, email, password
 *   GET  vouchers/{appCode}                        apps/{appCode}/vouchers.json without the confirm codes
 *   POST vouchers/{voucherId}/use  confirmCode     wrong code: error "[wrong-confirm-code]"
 *   POST forms/{sectionId} text                    stored in <state>/forms/
 *   POST reports           multipart appCode, emailFrom, subject, body, photo   stored in <state>/reports/
 *   GET  images/{name}, rss/{name}, pages/{name}   files of the data folder
 * JSON answers are the envelope {"success", "error", "data"}; an unknown app or path answers HTTP 404.
 * "${server}" in served text (app data, feeds, pages) becomes this server's URL as the client addressed it.
 * State (installs, users, voucher uses, password resets) is kept in <state>/state.json; users start from
 * apps/{code}/users.json.
 *
 * Run (plain JDK 17, no dependencies):
 *   java stubs/server/AppManagerServer.java [dataDir=stubs/server/data] [port=8080] [stateDir=stubs/server/state]
 * In tests: AppManagerServer s = AppManagerServer.start(dataDir, 0); s.baseUrl(); ... s.stop();
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class AppManagerServer {

    private final Path mData;
    private final Path mState;
    private final HttpServer mHttp;
    private final Map<String, Object> mStore;

    private AppManagerServer(Path data, Path state, int port) throws IOException {
        mData = data;
        mState = state;
        Files.createDirectories(state);
        Path stateFile = state.resolve("state.json");
        mStore = Files.exists(stateFile) ? map(Json.parse(Files.readString(stateFile))) : new LinkedHashMap<>();
        mHttp = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        mHttp.createContext("/", this::handle);
        mHttp.start();
    }

    public static void main(String[] args) throws IOException {
        Path data = Paths.get(args.length > 0 ? args[0] : "stubs/server/data");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
        Path state = args.length > 2 ? Paths.get(args[2]) : data.toAbsolutePath().getParent().resolve("state");
        AppManagerServer server = new AppManagerServer(data, state, port);
        System.out.println("App-manager stand-in at " + server.baseUrl() + " (data " + data + ", state " + state + ")");
    }

    /**
     * Starts the server on localhost with a fresh state folder; port 0 takes a free port.
     */
    public static AppManagerServer start(Path dataDir, int port) throws IOException {
        return new AppManagerServer(dataDir, Files.createTempDirectory("app-manager-state"), port);
    }

    public String baseUrl() {
        return "http://localhost:" + mHttp.getAddress().getPort() + "/";
    }

    /** Folder of state.json, forms/ and reports/. */
    public Path stateDir() {
        return mState;
    }

    public void stop() {
        mHttp.stop(0);
    }

    // ---- requests

    private void handle(HttpExchange ex) throws IOException {
        try {
            String[] p = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
            String server = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
            // e.g. "POST vouchers/*/use": the second segment is the parameter
            String route = ex.getRequestMethod() + " " + String.join("/", p).replaceFirst("^([^/]+)/[^/]+", "$1/*");
            if (p.length == 2 && route.startsWith("GET ") && List.of("images", "rss", "pages").contains(p[0])) {
                sendFile(ex, mData.resolve(p[0]).resolve(p[1]), server);
                return;
            }
            byte[] body = ex.getRequestBody().readAllBytes();
            Map<String, String> f = form(ex.getRequestURI().getRawQuery());
            String type = Objects.toString(ex.getRequestHeaders().getFirst("Content-Type"), "");
            if (type.startsWith("application/x-www-form-urlencoded")) {
                f.putAll(form(new String(body, UTF_8)));
            }
            Object answer;
            synchronized (this) {
                switch (route) {
                    case "GET app-data/*": answer = appData(p[1], f, server); break;
                    case "POST app-installs/*": answer = install(p[1]); break;
                    case "POST login": answer = login(f); break;
                    case "POST register": answer = register(f, server); break;
                    case "POST verify": answer = verify(f); break;
                    case "POST forgotten-password": answer = forgottenPassword(f); break;
                    case "POST delete-account": answer = deleteAccount(f); break;
                    case "GET vouchers/*": answer = vouchers(p[1]); break;
                    case "POST vouchers/*/use": answer = useVoucher(p[1], f.get("confirmCode")); break;
                    case "POST forms/*": answer = sendForm(p[1], f.get("text")); break;
                    case "POST reports": answer = report(multipart(body, type)); break;
                    default: answer = null;
                }
            }
            if (answer == null) {
                send(ex, 404, "application/json", Json.write(fail("Not found")).getBytes(UTF_8));
            } else {
                send(ex, 200, "application/json", Json.write(answer).getBytes(UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json", Json.write(fail(String.valueOf(e))).getBytes(UTF_8));
        }
    }

    private Object appData(String code, Map<String, String> q, String server) throws IOException {
        Map<String, Object> app = app(code, server);
        if (app == null) return null;
        app.put("id", Long.parseLong(code));
        Map<String, Object> user = null;
        for (Map<String, Object> u : users(code)) {
            if (String.valueOf(u.get("id")).equals(q.get("loginId")) || Objects.equals(u.get("email"), q.get("loginName"))) {
                user = publicUser(u);
            }
        }
        app.put("appUser", user);
        return ok(app);
    }

    private Object install(String code) throws IOException {
        Map<String, Object> app = app(code, "");
        if (app == null) return null;
        Map<String, Object> installs = map(mStore.computeIfAbsent("installs", k -> new LinkedHashMap<>()));
        long n = ((Number) installs.getOrDefault(code, 0L)).longValue() + 1;
        installs.put(code, n);
        save();
        return ok(info("Install number " + n + " of " + app.get("name"), (String) app.get("name")));
    }

    private Object login(Map<String, String> f) throws IOException {
        Map<String, Object> u = user(f.get("appId"), f.get("email"));
        if (u == null) return fail("Unknown e-mail");
        if (!Objects.equals(u.get("password"), f.get("password"))) return fail("Wrong password");
        if (!Boolean.TRUE.equals(u.get("active"))) return fail("The account is not active");
        return ok(publicUser(u));
    }

    private Object register(Map<String, String> f, String server) throws IOException {
        String appId = f.get("appId"), email = f.getOrDefault("email", "").trim(), password = f.getOrDefault("password", "");
        if (app(appId, "") == null) return fail("Unknown app");
        if (!email.matches("[^@\\s]+@[^@\\s]+")) return fail("Invalid e-mail");
        if (password.length() < 6) return fail("The password must have at least 6 characters");
        if (!password.equals(f.get("password2"))) return fail("The passwords are not the same");
        if (user(appId, email) != null) return fail("The e-mail is already registered");
        List<Map<String, Object>> users = users(appId);
        long id = 1;
        for (Map<String, Object> u : users) id = Math.max(id, ((Number) u.get("id")).longValue() + 1);
        Map<String, Object> u = new LinkedHashMap<>();
        u.put("id", id);
        u.put("email", email);
        u.put("password", password);
        for (String k : List.of("name", "phone", "birthdate", "address")) u.put(k, f.get(k));
        u.put("newsletter", "true".equals(f.get("newsletter")));
        u.put("registerOnCurrentService", "true".equals(f.get("registerOnCurrentService")));
        u.put("active", true);
        Object link = readJson(mData.resolve("apps").resolve(appId).resolve("users.json"), server).get("paymentLink");
        u.put("paymentLink", link == null ? null : link.toString().replace("{id}", String.valueOf(id)));
        users.add(u);
        save();
        return ok(publicUser(u));
    }

    private Object verify(Map<String, String> f) throws IOException {
        Path keys = mData.resolve("apps").resolve(f.getOrDefault("appId", "")).resolve("passkeys.json");
        Object data = Files.exists(keys) ? readJson(keys, "").get(f.getOrDefault("key", "").trim()) : null;
        return data == null ? fail("Unknown key") : ok(data);
    }

    private Object forgottenPassword(Map<String, String> f) throws IOException {
        Map<String, Object> u = user(f.get("appId"), f.get("email"));
        if (u == null) return fail("Unknown e-mail");
        list(mStore.computeIfAbsent("passwordResets", k -> new ArrayList<>()))
                .add(new LinkedHashMap<>(Map.of("appId", f.get("appId"), "email", u.get("email"), "time", Instant.now().toString())));
        save();
        return ok(info("Instructions for a new password were sent to " + u.get("email"), null));
    }

    private Object deleteAccount(Map<String, String> f) throws IOException {
        Map<String, Object> u = user(f.get("appId"), f.get("email"));
        if (u == null) return fail("Unknown e-mail");
        if (!Objects.equals(u.get("password"), f.get("password"))) return fail("Wrong password");
        users(f.get("appId")).remove(u);
        save();
        return ok(info("The account " + u.get("email") + " was deleted", null));
    }

    private Object vouchers(String code) throws IOException {
        Path file = mData.resolve("apps").resolve(code).resolve("vouchers.json");
        if (!Files.exists(file)) return null;
        Map<String, Object> v = readJson(file, "");
        Map<String, Object> settings = map(v.get("vouchersSettings"));
        if (settings != null) settings.remove("confirmCode");
        for (Object voucher : list(v.get("vouchers"))) map(voucher).remove("confirmCode");
        return ok(v);
    }

    private Object useVoucher(String id, String confirmCode) throws IOException {
        for (Path app : apps()) {
            Path file = app.resolve("vouchers.json");
            if (!Files.exists(file)) continue;
            Map<String, Object> v = readJson(file, "");
            Map<String, Object> settings = v.get("vouchersSettings") == null ? Map.of() : map(v.get("vouchersSettings"));
            for (Object o : list(v.get("vouchers"))) {
                Map<String, Object> voucher = map(o);
                if (!String.valueOf(voucher.get("id")).equals(id)) continue;
                if (Boolean.TRUE.equals(voucher.get("confirmCodeUse")) || Boolean.TRUE.equals(settings.get("confirm"))) {
                    Object code = voucher.containsKey("confirmCode") ? voucher.get("confirmCode") : settings.get("confirmCode");
                    if (!String.valueOf(code).equals(confirmCode)) return fail("[wrong-confirm-code]");
                }
                list(mStore.computeIfAbsent("voucherUses", k -> new ArrayList<>()))
                        .add(new LinkedHashMap<>(Map.of("voucherId", voucher.get("id"), "time", Instant.now().toString())));
                save();
                return ok(Map.of("used", true));
            }
        }
        return fail("Unknown voucher");
    }

    private Object sendForm(String sectionId, String text) throws IOException {
        if (text == null || text.isBlank()) return fail("The form is empty");
        for (Path app : apps()) {
            for (Object o : list(readJson(app.resolve("app.json"), "").get("sections"))) {
                Map<String, Object> s = map(o);
                if (String.valueOf(s.get("id")).equals(sectionId) && "form".equals(s.get("type"))) {
                    Path file = next(mState.resolve("forms"), sectionId + "-", ".html");
                    Files.writeString(file, "<!-- to: " + s.get("email") + " -->\n" + text + "\n");
                    return ok(info("The form " + s.get("name") + " was received", (String) s.get("name")));
                }
            }
        }
        return fail("Unknown form");
    }

    private Object report(Map<String, Object> parts) throws IOException {
        String code = Objects.toString(parts.get("appCode"), "");
        Map<String, Object> app = app(code, "");
        if (app == null) return fail("Unknown app");
        if (Objects.toString(parts.get("emailFrom"), "").isBlank()) return fail("The sender's e-mail is missing");
        Path dir = next(mState.resolve("reports"), code + "-", "");
        Files.createDirectories(dir);
        Files.writeString(dir.resolve("report.txt"), "To: " + app.get("photoReporterEmail") + "\nFrom: " + parts.get("emailFrom")
                + "\nSubject: " + parts.get("subject") + "\n\n" + parts.get("body") + "\n");
        if (parts.get("photo") instanceof Upload) {
            Upload photo = (Upload) parts.get("photo");
            Files.write(dir.resolve(Paths.get(photo.name).getFileName()), photo.bytes);
        }
        return ok(info("The report was sent to " + app.get("photoReporterEmail"), null));
    }

    // ---- data and state

    private Map<String, Object> app(String code, String server) throws IOException {
        Path file = code == null || !code.matches("\\d+") ? null : mData.resolve("apps").resolve(code).resolve("app.json");
        return file == null || !Files.exists(file) ? null : readJson(file, server);
    }

    private List<Path> apps() throws IOException {
        try (var s = Files.list(mData.resolve("apps"))) {
            return s.sorted().toList();
        }
    }

    /** Users of an app, from the state, first taken from apps/{code}/users.json. */
    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> users(String code) throws IOException {
        Map<String, Object> all = map(mStore.computeIfAbsent("users", k -> new LinkedHashMap<>()));
        if (!all.containsKey(code)) {
            Path file = mData.resolve("apps").resolve(code).resolve("users.json");
            all.put(code, Files.exists(file) ? readJson(file, "").get("users") : new ArrayList<>());
        }
        return (List<Map<String, Object>>) all.get(code);
    }

    private Map<String, Object> user(String appId, String email) throws IOException {
        if (app(appId, "") == null || email == null) return null;
        for (Map<String, Object> u : users(appId)) {
            if (email.trim().equalsIgnoreCase(String.valueOf(u.get("email")))) return u;
        }
        return null;
    }

    private static Map<String, Object> publicUser(Map<String, Object> u) {
        Map<String, Object> copy = new LinkedHashMap<>(u);
        copy.remove("password");
        return copy;
    }

    private void save() throws IOException {
        Files.writeString(mState.resolve("state.json"), Json.write(mStore));
    }

    private static Path next(Path dir, String prefix, String suffix) throws IOException {
        Files.createDirectories(dir);
        try (var s = Files.list(dir)) {
            return dir.resolve(prefix + (s.count() + 1) + suffix);
        }
    }

    private static Map<String, Object> readJson(Path file, String server) throws IOException {
        return map(Json.parse(Files.readString(file).replace("${server}", server)));
    }

    private static Map<String, Object> ok(Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("success", true);
        m.put("error", null);
        m.put("data", data);
        return m;
    }

    private static Map<String, Object> fail(String error) {
        Map<String, Object> m = ok(null);
        m.put("success", false);
        m.put("error", error);
        return m;
    }

    private static Map<String, Object> info(String message, String name) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("message", message);
        m.put("name", name);
        return m;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object o) {
        return (Map<String, Object>) o;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Object o) {
        return o == null ? new ArrayList<>() : (List<Object>) o;
    }

    // ---- HTTP

    private static void sendFile(HttpExchange ex, Path file, String server) throws IOException {
        String name = file.getFileName().toString();
        if (!Files.isRegularFile(file) || name.startsWith(".")) {
            send(ex, 404, "text/plain", "Not found".getBytes(UTF_8));
            return;
        }
        String ext = name.substring(name.lastIndexOf('.') + 1);
        String type = Map.of("png", "image/png", "jpg", "image/jpeg", "xml", "application/rss+xml; charset=utf-8",
                "html", "text/html; charset=utf-8").getOrDefault(ext, "application/octet-stream");
        byte[] bytes = Files.readAllBytes(file);
        if (type.contains("charset")) bytes = new String(bytes, UTF_8).replace("${server}", server).getBytes(UTF_8);
        send(ex, 200, type, bytes);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            m.put(URLDecoder.decode(k, UTF_8), URLDecoder.decode(v, UTF_8));
        }
        return m;
    }

    private record Upload(String name, byte[] bytes) {
    }

    /** Fields of a multipart/form-data body: text parts as String, file parts as Upload. */
    private static Map<String, Object> multipart(byte[] body, String contentType) {
        Map<String, Object> parts = new LinkedHashMap<>();
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
        if (!b.find()) return parts;
        for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + b.group(1)))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(head < 0 ? "" : part.substring(0, head));
            if (!name.find()) continue;
            byte[] bytes = part.substring(head + 4, Math.max(head + 4, part.length() - 2)).getBytes(ISO_8859_1);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, head));
            parts.put(name.group(1), file.find() ? new Upload(file.group(1), bytes) : new String(bytes, UTF_8));
        }
        return parts;
    }

    /** Minimal JSON: objects as LinkedHashMap, arrays as ArrayList, numbers as Long or Double. */
    static final class Json {
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        static Object parse(String text) {
            Json j = new Json(text);
            Object value = j.value();
            if (j.skip() < text.length()) throw new IllegalArgumentException("JSON: trailing text at " + j.i);
            return value;
        }

        private int skip() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
            return i;
        }

        private Object value() {
            char c = s.charAt(skip());
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                while (s.charAt(skip()) != '}') {
                    String key = (String) value();
                    expect(':');
                    m.put(key, value());
                    if (s.charAt(skip()) == ',') i++;
                }
                i++;
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                while (s.charAt(skip()) != ']') {
                    l.add(value());
                    if (s.charAt(skip()) == ',') i++;
                }
                i++;
                return l;
            }
            if (c == '"') {
                StringBuilder sb = new StringBuilder();
                for (i++; s.charAt(i) != '"'; i++) {
                    char ch = s.charAt(i);
                    if (ch == '\\') {
                        ch = s.charAt(++i);
                        if (ch == 'u') {
                            ch = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16);
                            i += 4;
                        } else {
                            ch = "\"\\/\b\f\n\r\t".charAt("\"\\/bfnrt".indexOf(ch));
                        }
                    }
                    sb.append(ch);
                }
                i++;
                return sb.toString();
            }
            for (String word : new String[]{"true", "false", "null"}) {
                if (s.startsWith(word, i)) {
                    i += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String n = s.substring(start, i);
            if (n.isEmpty()) throw new IllegalArgumentException("JSON: unexpected '" + c + "' at " + i);
            return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
        }

        private void expect(char c) {
            if (s.charAt(skip()) != c) throw new IllegalArgumentException("JSON: '" + c + "' expected at " + i);
            i++;
        }

        static String write(Object o) {
            StringBuilder sb = new StringBuilder();
            write(o, sb);
            return sb.toString();
        }

        private static void write(Object o, StringBuilder sb) {
            if (o instanceof Map<?, ?> m) {
                sb.append('{');
                String sep = "";
                for (Map.Entry<?, ?> e : m.entrySet()) {
                    sb.append(sep);
                    write(String.valueOf(e.getKey()), sb);
                    sb.append(':');
                    write(e.getValue(), sb);
                    sep = ",";
                }
                sb.append('}');
            } else if (o instanceof List<?> l) {
                sb.append('[');
                for (int k = 0; k < l.size(); k++) {
                    if (k > 0) sb.append(',');
                    write(l.get(k), sb);
                }
                sb.append(']');
            } else if (o instanceof String str) {
                sb.append('"');
                for (char ch : str.toCharArray()) {
                    if (ch == '"' || ch == '\\') sb.append('\\').append(ch);
                    else if (ch < 0x20) sb.append(String.format("\\u%04x", (int) ch));
                    else sb.append(ch);
                }
                sb.append('"');
            } else {
                sb.append(o); // Number, Boolean, null
            }
        }
    }
}
