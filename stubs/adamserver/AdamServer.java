/*
 * Stand-in (not the vendor's code) for the ADAM server the app talks to: mobileapps.vendor.example (app
 * definition, dictionary, forms, reservations, orders, chat, client login and vouchers, radio, images),
 * mobileapps.example (feedback) and maps.google.com (geocoding). Runs map those names to 127.0.0.1 with
 * -Djdk.net.hosts.file=stubs/hosts; the server listens on 127.0.0.1:80.
 *
 * It answers from the data files in stubs/data (app.json = the app definition, dictionary.json, store.json =
 * clients, vouchers, icons, radio playlist, geocoding table, replies and messages, page.html) and from what
 * the app sent. Every submission is kept in memory, readable with submissions(kind) by a test in the same JVM.
 */
package adamserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AdamServer {

    private final Path dataDir;
    private HttpServer server;

    /** The app definition (the "data" object of the app-data answer); chat posts change it. */
    private JsonObject app;
    private JsonObject store;
    private String dictionary;

    private final Map<String, List<Map<String, String>>> submissions = new HashMap<>();
    private final Map<String, byte[]> uploads = Collections.synchronizedMap(new LinkedHashMap<String, byte[]>());
    /** access token -> {user id, valid until} */
    private final Map<String, Object[]> tokens = new HashMap<>();
    /** user id -> that user's vouchers (a copy of store.vouchers on first use) */
    private final Map<String, JsonArray> vouchers = new HashMap<>();
    private int radioIndex;
    private final SecureRandom random = new SecureRandom();

    /** Data files in stubs/data, relative to the working directory (the project root). */
    public AdamServer() {
        this(Paths.get("stubs", "data"));
    }

    public AdamServer(Path dataDir) {
        this.dataDir = dataDir;
    }

    public static void main(String[] args) throws Exception {
        final AdamServer server = args.length > 0 ? new AdamServer(Paths.get(args[0])) : new AdamServer();
        server.start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("ADAM stand-in server on 127.0.0.1:80, data " + server.dataDir);
        Thread.currentThread().join();
    }

    /** Loads the data files and listens on 127.0.0.1:80. */
    public void start() throws IOException {
        app = JsonParser.parseString(read("app.json")).getAsJsonObject();
        store = JsonParser.parseString(read("store.json")).getAsJsonObject();
        dictionary = read("dictionary.json");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        if (server != null)
            server.stop(0);
        server = null;
    }

    /**
     * What the app sent, one map per request, in order. Kinds: form, reservation, order, chat-section,
     * chat-message, login, registration, use-voucher, push-confirm, feedback. File parts appear as the URL
     * under which the server keeps the upload (see {@link #upload(String)}); the path id is under "path_id".
     */
    public List<Map<String, String>> submissions(String kind) {
        synchronized (submissions) {
            List<Map<String, String>> list = submissions.get(kind);
            return list == null ? new ArrayList<Map<String, String>>() : new ArrayList<>(list);
        }
    }

    /** The bytes of an uploaded file, by the URL given in the submission. */
    public byte[] upload(String url) {
        return uploads.get(url);
    }

    /* ------------------------------------------------------------------ dispatch */

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = new LinkedHashMap<>();
            RequestBody.parseUrlEncoded(ex.getRequestURI().getRawQuery(), query);
            byte[] raw = ex.getRequestBody().readAllBytes();
            String[] seg = path.substring(1).split("/");
            String id = seg[seg.length - 1];
            String key = query.get("key");

            if (path.startsWith("/static/")) {
                staticFile(ex, path.substring("/static/".length()));
                return;
            }
            if (path.equals("/radio/info.json")) {
                json(ex, radioInfo());
                return;
            }
            if (path.equals("/radio/stream.mp3")) {
                send(ex, "audio/mpeg", Drawings.mp3());
                return;
            }
            if (path.equals("/maps/api/geocode/json")) {
                json(ex, geocode(query.get("address")));
                return;
            }

            RequestBody body = new RequestBody(ex.getRequestHeaders().getFirst("Content-Type"), raw);
            Map<String, String> params = body.fields;
            Map<String, byte[]> files = body.files;

            if (path.startsWith("/mobileapps.data/default/")) {
                json(ex, appData(id, params));
            } else if (path.startsWith("/mobileapps.dictionary/default/")) {
                send(ex, "application/json; charset=utf-8", (id.equals(appId()) ? dictionary : "{\"dictionary\":{}}")
                        .getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/form.send/default/")) {
                json(ex, form(id, key, params, files));
            } else if (path.startsWith("/anywhere.reservation.send/default/")) {
                json(ex, reservation(id, key, params));
            } else if (path.startsWith("/anywhere.order.send/default/")) {
                json(ex, order(id, key, params));
            } else if (path.startsWith("/chat.send/section/")) {
                json(ex, chatSection(id, key, params));
            } else if (path.startsWith("/chat.send/default/")) {
                json(ex, chatMessage(id, key, params, files));
            } else if (path.equals("/adam/icons.php")) {
                JsonObject o = ok();
                o.add("icons", store.get("icons"));
                json(ex, o);
            } else if (path.startsWith("/client.send/login/")) {
                json(ex, login(id, key, params));
            } else if (path.startsWith("/client.send/registrate/")) {
                json(ex, registrate(id, key, params, files));
            } else if (path.startsWith("/client.send/get-vouchers/")) {
                json(ex, getVouchers(id, key, params));
            } else if (path.startsWith("/client.send/use-voucher/")) {
                json(ex, useVoucher(id, key, query.get("voucher_id"), params));
            } else if (path.startsWith("/push-confirm")) {
                record("push-confirm", "", params, files);
                json(ex, ok());
            } else if (path.startsWith("/config.send/default/")) {
                feedback(ex, id, key, params);
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            JsonObject o = error(String.valueOf(e));
            send(ex, 200, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /* ------------------------------------------------------------------ endpoints */

    private JsonObject appData(String appId, Map<String, String> params) {
        JsonObject result = new JsonObject();
        if (!appId.equals(appId())) {
            result.addProperty("status", "error");
            result.addProperty("error", message("unknown_app"));
        } else {
            result.addProperty("status", "done");
            result.addProperty("hash", hash());
            result.add("data", app);
            if (params.containsKey("user_id"))
                result.add("authentication", authentication(params));
        }
        JsonObject envelope = new JsonObject();
        envelope.add("result", result);
        return envelope;
    }

    private JsonObject authentication(Map<String, String> params) {
        JsonObject auth = new JsonObject();
        JsonObject client = loggedClient(params);
        if (client == null) {
            auth.addProperty("status", "not_logged");
            return auth;
        }
        JsonObject user = new JsonObject();
        user.addProperty("id", client.get("id").getAsString());
        user.addProperty("date_access_token", format((Date) tokens.get(params.get("user_access_token"))[1]));
        if (client.has("card"))
            user.add("card", client.get("card"));
        auth.addProperty("status", "logged");
        auth.add("user", user);
        return auth;
    }

    private JsonObject form(String formId, String key, Map<String, String> params, Map<String, byte[]> files) {
        JsonObject form = find("form", formId);
        if (form == null || !form.get("key").getAsString().equals(key))
            return error(message("invalid_key"));
        for (JsonElement e : form.getAsJsonArray("item")) {
            JsonObject item = e.getAsJsonObject();
            String name = "i" + item.get("id").getAsString();
            boolean given = files.containsKey(name) || (params.containsKey(name) && !params.get(name).trim().isEmpty());
            if (item.has("required") && item.get("required").getAsInt() == 1 && !given)
                return error(message("required") + ": " + item.get("label").getAsString());
        }
        record("form", formId, params, files);

        JsonObject reply = store.getAsJsonObject("form_reply").getAsJsonObject(formId);
        JsonObject o = ok();
        if (reply != null && reply.has("type")) {
            o.addProperty("type", reply.get("type").getAsString());
            o.addProperty("html", reply.get("html").getAsString());
        } else {
            o.addProperty("message", reply != null ? reply.get("message").getAsString() : message("form_sent"));
        }
        return o;
    }

    private JsonObject reservation(String id, String key, Map<String, String> params) {
        JsonObject reservation = find("reservation", id);
        if (reservation == null || !reservation.get("key").getAsString().equals(key))
            return error(message("invalid_key"));
        if (params.get("name") == null || params.get("name").trim().isEmpty())
            return error(message("missing_name"));
        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(params.get("date"));
            if (date.before(new Date()))
                return error(message("past_date"));
        } catch (ParseException | NullPointerException e) {
            return error(message("past_date"));
        }
        record("reservation", id, params, null);
        JsonObject o = ok();
        o.addProperty("message", reservation.get("successful_message").getAsString());
        return o;
    }

    private JsonObject order(String id, String key, Map<String, String> params) {
        JsonObject order = find("order", id);
        if (order == null || !order.get("key").getAsString().equals(key))
            return error(message("invalid_key"));
        record("order", id, params, null);
        JsonObject o = ok();
        o.addProperty("message", order.get("successful_message").getAsString());
        return o;
    }

    /** Adds a section to the chat: a new definition, so a new hash. */
    private JsonObject chatSection(String chatId, String key, Map<String, String> params) {
        JsonObject chat = find("chat", chatId);
        if (chat == null || !chat.get("key").getAsString().equals(key))
            return error(message("invalid_key"));
        String name = params.get("name");
        if (name == null || name.trim().isEmpty())
            return error(message("missing_name"));

        JsonArray sections = chat.getAsJsonArray("section");
        int newId = 0;
        for (JsonElement s : sections)
            newId = Math.max(newId, s.getAsJsonObject().get("id").getAsInt());
        JsonObject section = new JsonObject();
        section.addProperty("id", newId + 1);
        section.addProperty("name", name);
        for (JsonElement icon : store.getAsJsonArray("icons")) {
            if (icon.getAsJsonObject().get("id").getAsString().equals(params.get("icon_id"))) {
                JsonObject img = new JsonObject();
                img.add("img", image(icon.getAsJsonObject().get("url").getAsString(), 64, 64));
                section.add("icon", img);
            }
        }
        section.add("message", new JsonArray());
        sections.add(section);
        record("chat-section", chatId, params, null);

        JsonObject o = ok();
        o.addProperty("message", message("section_created"));
        return o;
    }

    /** Adds a message to a section, or a reply under parent_id: a new definition, so a new hash. */
    private JsonObject chatMessage(String chatId, String key, Map<String, String> params, Map<String, byte[]> files) {
        JsonObject chat = find("chat", chatId);
        if (chat == null || !chat.get("key").getAsString().equals(key))
            return error(message("invalid_key"));
        JsonObject section = null;
        for (JsonElement s : chat.getAsJsonArray("section"))
            if (s.getAsJsonObject().get("id").getAsString().equals(params.get("section_id")))
                section = s.getAsJsonObject();
        if (section == null)
            return error(message("unknown_section"));

        JsonArray target = section.getAsJsonArray("message");
        String parentId = params.get("parent_id");
        if (parentId != null && !parentId.isEmpty() && !parentId.equals("0")) {
            JsonObject parent = findMessage(target, parentId);
            if (parent == null)
                return error(message("unknown_message"));
            target = parent.getAsJsonArray("message");
        }
        Map<String, String> stored = record("chat-message", chatId, params, files);

        JsonObject message = new JsonObject();
        message.addProperty("id", maxMessageId(chat) + 1);
        message.addProperty("title", value(params, "title"));
        message.addProperty("nickname", value(params, "nickname"));
        message.addProperty("content", value(params, "content"));
        message.addProperty("date_create", format(new Date()));
        if (files.containsKey("photo")) {
            int[] size = Drawings.size(files.get("photo"));
            message.add("img", image(stored.get("photo"), size[0], size[1]));
        }
        message.add("message", new JsonArray());
        target.add(message);

        JsonObject o = ok();
        o.addProperty("message", message("message_sent"));
        return o;
    }

    private JsonObject login(String clientId, String key, Map<String, String> params) {
        if (!clientKeyOk(clientId, key))
            return error(message("invalid_key"));
        record("login", clientId, params, null);
        JsonObject client = clientByEmail(params.get("email"));
        if (client == null || !client.get("password").getAsString().equals(params.get("password")))
            return error(message("wrong_login"));

        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes)
            token.append(String.format("%02x", b));
        Date validUntil = new Date(System.currentTimeMillis() + store.get("token_days").getAsLong() * 24 * 3600 * 1000);
        tokens.put(token.toString(), new Object[]{client.get("id").getAsString(), validUntil});

        JsonObject user = new JsonObject();
        user.addProperty("id", client.get("id").getAsString());
        user.addProperty("access_token", token.toString());
        JsonObject o = ok();
        o.add("user", user);
        return o;
    }

    private JsonObject registrate(String clientId, String key, Map<String, String> params, Map<String, byte[]> files) {
        if (!clientKeyOk(clientId, key))
            return error(message("invalid_key"));
        String email = value(params, "email").trim();
        if (email.isEmpty() || value(params, "password").isEmpty())
            return error(message("missing_email"));
        if (clientByEmail(email) != null)
            return error(message("email_exists"));
        for (JsonElement e : app.getAsJsonObject("client").getAsJsonObject("form").getAsJsonArray("item")) {
            JsonObject item = e.getAsJsonObject();
            String name = "i" + item.get("id").getAsString();
            boolean given = files.containsKey(name) || !value(params, name).trim().isEmpty();
            if (item.has("required") && item.get("required").getAsInt() == 1 && !given)
                return error(message("required") + ": " + item.get("label").getAsString());
        }
        Map<String, String> stored = record("registration", clientId, params, files);

        JsonArray clients = store.getAsJsonArray("clients");
        int newId = 0;
        for (JsonElement c : clients)
            newId = Math.max(newId, c.getAsJsonObject().get("id").getAsInt());
        JsonObject client = new JsonObject();
        client.addProperty("id", String.valueOf(newId + 1));
        client.addProperty("email", email);
        client.addProperty("password", params.get("password"));
        for (Map.Entry<String, String> e : stored.entrySet())
            if (e.getKey().matches("i\\d+"))
                client.addProperty(e.getKey(), e.getValue());
        clients.add(client);

        JsonObject o = ok();
        o.addProperty("message", message("registered"));
        return o;
    }

    private JsonObject getVouchers(String clientId, String key, Map<String, String> params) {
        if (!clientKeyOk(clientId, key))
            return error(message("invalid_key"));
        JsonObject client = loggedClient(params);
        if (client == null)
            return error(message("not_logged"));
        JsonObject o = ok();
        o.add("voucher", vouchersOf(client));
        return o;
    }

    /** Uses a voucher; a single-use one (repeat 0) is gone afterwards. Answers the remaining list. */
    private JsonObject useVoucher(String clientId, String key, String voucherId, Map<String, String> params) {
        if (!clientKeyOk(clientId, key))
            return error(message("invalid_key"));
        JsonObject client = loggedClient(params);
        if (client == null)
            return error(message("not_logged"));
        JsonArray list = vouchersOf(client);
        JsonObject voucher = null;
        for (JsonElement v : list)
            if (v.getAsJsonObject().get("id").getAsString().equals(voucherId))
                voucher = v.getAsJsonObject();
        if (voucher == null)
            return error(message("unknown_voucher"));

        Map<String, String> used = new LinkedHashMap<>(params);
        used.put("voucher_id", voucherId);
        record("use-voucher", clientId, used, null);
        if (voucher.get("repeat").getAsInt() == 0)
            list.remove(voucher);
        JsonObject o = ok();
        o.add("voucher", list);
        return o;
    }

    private void feedback(HttpExchange ex, String appId, String key, Map<String, String> params) throws IOException {
        JsonObject feedback = app.getAsJsonObject("feedback");
        String status = "error";
        if (appId.equals(appId()) && feedback != null && feedback.get("key").getAsString().equals(key)) {
            record("feedback", appId, params, null);
            status = "ok";
        }
        String xml = "<?xml version=\"1.0\"?><response><status>" + status + "</status></response>";
        send(ex, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    /** The next song of the playlist in store.json at each poll. */
    private JsonObject radioInfo() {
        JsonArray playlist = store.getAsJsonArray("radio");
        JsonObject info = playlist.get(radioIndex++ % playlist.size()).getAsJsonObject().deepCopy();
        info.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        return info;
    }

    /** NavigationFragment asks with address=<street>+<city>; answered from the geocode table of store.json. */
    private JsonObject geocode(String address) {
        JsonObject o = new JsonObject();
        JsonArray results = new JsonArray();
        // Only addresses listed in the geocode table of store.json give a result in this stub,
        // matched after both sides are lowercased, plus signs turned into spaces and runs of
        // whitespace collapsed, so "Main  St+Springfield" matches a key "main st springfield"; any
        // other address gives ZERO_RESULTS. The public Google Geocoding service resolves free-form
        // and partial addresses instead.
        for (Map.Entry<String, JsonElement> e : store.getAsJsonObject("geocode").entrySet()) {
            if (address != null && normalize(e.getKey()).equals(normalize(address))) {
                JsonObject geometry = new JsonObject();
                geometry.add("location", e.getValue());
                // Each result here carries only geometry.location, copied from the table as it
                // stands. Results from the public Geocoding service also carry fields such as
                // formatted_address, address_components, place_id and types, and more under
                // geometry, none of which this stub sends.
                JsonObject result = new JsonObject();
                result.add("geometry", geometry);
                results.add(result);
            }
        }
        o.addProperty("status", results.size() > 0 ? "OK" : "ZERO_RESULTS");
        o.add("results", results);
        return o;
    }

    private void staticFile(HttpExchange ex, String name) throws IOException {
        if (name.startsWith("upload/") && uploads.containsKey(baseUrl() + "/static/" + name)) {
            send(ex, "image/jpeg", uploads.get(baseUrl() + "/static/" + name));
        } else if (name.endsWith(".png")) {
            send(ex, "image/png", Drawings.png(name.substring(0, name.length() - ".png".length())));
        } else if (name.endsWith(".html") && !name.contains("/") && Files.exists(dataDir.resolve(name))) {
            send(ex, "text/html; charset=utf-8", Files.readAllBytes(dataDir.resolve(name)));
        } else {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /* ------------------------------------------------------------------ store helpers */

    /**
     * Keeps a submission: the path id, the text fields, and each file part as the URL of the kept upload.
     */
    private Map<String, String> record(String kind, String pathId, Map<String, String> params, Map<String, byte[]> files) {
        Map<String, String> stored = new LinkedHashMap<>();
        stored.put("path_id", pathId);
        stored.putAll(params);
        if (files != null) {
            for (Map.Entry<String, byte[]> f : files.entrySet()) {
                String url = baseUrl() + "/static/upload/" + (uploads.size() + 1) + ".jpg";
                uploads.put(url, f.getValue());
                stored.put(f.getKey(), url);
            }
        }
        synchronized (submissions) {
            submissions.computeIfAbsent(kind, k -> new ArrayList<Map<String, String>>()).add(stored);
        }
        return stored;
    }

    /** The object under `kind` (form, reservation, order, chat) with that id in any tab of the definition. */
    private JsonObject find(String kind, String id) {
        for (JsonElement t : app.getAsJsonArray("tab")) {
            JsonObject o = t.getAsJsonObject().getAsJsonObject(kind);
            if (o != null && o.get("id").getAsString().equals(id))
                return o;
        }
        return null;
    }

    private JsonObject findMessage(JsonArray messages, String id) {
        for (JsonElement m : messages) {
            if (m.getAsJsonObject().get("id").getAsString().equals(id))
                return m.getAsJsonObject();
            JsonObject found = findMessage(m.getAsJsonObject().getAsJsonArray("message"), id);
            if (found != null)
                return found;
        }
        return null;
    }

    private int maxMessageId(JsonObject chat) {
        int max = 0;
        for (JsonElement s : chat.getAsJsonArray("section"))
            max = Math.max(max, maxMessageId(s.getAsJsonObject().getAsJsonArray("message")));
        return max;
    }

    private int maxMessageId(JsonArray messages) {
        int max = 0;
        for (JsonElement m : messages) {
            max = Math.max(max, m.getAsJsonObject().get("id").getAsInt());
            max = Math.max(max, maxMessageId(m.getAsJsonObject().getAsJsonArray("message")));
        }
        return max;
    }

    private boolean clientKeyOk(String clientId, String key) {
        JsonObject client = app.getAsJsonObject("client");
        return client.get("id").getAsString().equals(clientId) && client.get("key").getAsString().equals(key);
    }

    private JsonObject clientByEmail(String email) {
        for (JsonElement c : store.getAsJsonArray("clients"))
            if (email != null && c.getAsJsonObject().get("email").getAsString().equalsIgnoreCase(email.trim()))
                return c.getAsJsonObject();
        return null;
    }

    /** The client whose valid access token came with user_id and user_access_token, else null. */
    private JsonObject loggedClient(Map<String, String> params) {
        Object[] token = tokens.get(params.get("user_access_token"));
        if (token == null || !token[0].equals(params.get("user_id")) || ((Date) token[1]).before(new Date()))
            return null;
        for (JsonElement c : store.getAsJsonArray("clients"))
            if (c.getAsJsonObject().get("id").getAsString().equals(token[0]))
                return c.getAsJsonObject();
        return null;
    }

    private JsonArray vouchersOf(JsonObject client) {
        return vouchers.computeIfAbsent(client.get("id").getAsString(), k -> store.getAsJsonArray("vouchers").deepCopy());
    }

    /** IMG with the same picture in all three sizes. */
    private static JsonObject image(String url, int width, int height) {
        JsonObject img = new JsonObject();
        for (String size : new String[]{"small", "medium", "full"}) {
            JsonObject s = new JsonObject();
            s.addProperty("url", url);
            s.addProperty("width", width);
            s.addProperty("height", height);
            img.add(size, s);
        }
        return img;
    }

    private String appId() {
        return store.get("app_id").getAsString();
    }

    private String baseUrl() {
        return store.get("base_url").getAsString();
    }

    private String message(String name) {
        return store.getAsJsonObject("messages").get(name).getAsString();
    }

    /** SHA-1 of the current definition. */
    private String hash() {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(app.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest)
                sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String value(Map<String, String> params, String name) {
        return params.get(name) == null ? "" : params.get(name);
    }

    private static String normalize(String address) {
        return address.replace('+', ' ').trim().replaceAll("\\s+", " ").toLowerCase();
    }

    private static String format(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }

    private String read(String name) throws IOException {
        return new String(Files.readAllBytes(dataDir.resolve(name)), StandardCharsets.UTF_8);
    }

    private static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("status", "ok");
        return o;
    }

    private static JsonObject error(String error) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "error");
        o.addProperty("error", error);
        return o;
    }

    /* ------------------------------------------------------------------ http */

    private static void json(HttpExchange ex, JsonElement json) throws IOException {
        send(ex, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
        send(ex, 200, type, body);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
