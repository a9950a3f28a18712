// Stand-in for the vendor's server (the app's HttpUrlConfig addresses), which cannot be reached
// from here. Answers on 127.0.0.1 only, with the reply shapes the app parses ({"code":1000,...};
// failures are {"code":1001,"message":...}). Read-only lists come from the data files under
// stubs/standin/server/data (see its README.md); what clients send (uploaded files, sync preset
// lists, shared and posted presets) is kept for the life of the server, files in a store folder.
// Run: java -cp <classes>:<gson.jar> standin.server.VendorServer [port] [dataDir]
package standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class VendorServer {
    private static final int OK = 1000;
    private static final int FAIL = 1001;

    private final File dataDir;
    private File storeDir;
    private HttpServer server;
    private ExecutorService executor;
    private String baseUrl;
    private boolean verbose;

    private final Map<String, Route> routes = new HashMap<>();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Random random = new Random();
    private final AtomicInteger nextId = new AtomicInteger(1);

    // what clients stored
    private final Map<String, File> uploads = Collections.synchronizedMap(new HashMap<String, File>());
    private final Map<Integer, JsonArray> syncLists = Collections.synchronizedMap(new HashMap<Integer, JsonArray>());
    private final Map<String, JsonObject> shares = Collections.synchronizedMap(new HashMap<String, JsonObject>());
    private final List<JsonObject> postedPresets = Collections.synchronizedList(new ArrayList<JsonObject>());

    private interface Route {
        Reply handle(Req req) throws IOException;
    }

    public VendorServer() {
        this(defaultDataDir());
    }

    public VendorServer(File dataDir) {
        this.dataDir = dataDir;
        routes.put("api/firmware/info", this::firmwareInfo);
        routes.put("api/firmware/test_info", this::testFirmwareInfo);
        routes.put("api/firmware/activate_module", this::activateModuleFirmware);
        routes.put("api/device/display_present", req -> list("display_present.json"));
        routes.put("api/device/question_list", req -> list("question_devices.json"));
        routes.put("api/device/v31_list", req -> list("v31_devices.json"));
        routes.put("api/device/sunyes_max_list", this::sunYesMaxDevices);
        routes.put("api/device/ic_list", req -> list("ic_list.json"));
        routes.put("api/device/special_list", req -> list("special_devices.json"));
        routes.put("api/phone/mtu", this::mtu);
        routes.put("api/phone/mtk_list", req -> list("mtk_chips.json"));
        routes.put("api/notice/list", this::notices);
        routes.put("api/preset/official_list", this::officialPresets);
        routes.put("api/game/list", req -> list("games.json"));
        routes.put("api/preset/add", this::addGamePreset);
        routes.put("api/preset/unsupported_resolutions", req -> list("unsupported_resolutions.json"));
        routes.put("api/share/add", this::addShare);
        routes.put("api/share/get", this::getShare);
        routes.put("api/sync/add", this::addSync);
        routes.put("api/sync/list", this::syncList);
        routes.put("api/report/device_phone", this::reportDevicePhone);
        routes.put("api/report/phone", this::reportPhone);
        routes.put("api/file/upload", this::upload);
        routes.put("api/log/add", this::addLog);
        routes.put("api/epst/code", this::epstCode);
        routes.put("api/app/info", this::appInfo);
        routes.put("api/app/server_up", this::serverUp);
        routes.put("api/factory/content", this::factoryContent);
    }

    /**
     * Starts on 127.0.0.1:port (0 = any free port) and returns the port.
     */
    public synchronized int start(int port) throws IOException {
        if (!dataDir.isDirectory()) {
            throw new IOException("no data folder " + dataDir.getAbsolutePath());
        }
        if (storeDir == null) {
            String store = System.getProperty("standin.server.store");
            storeDir = store != null ? new File(store) : Files.createTempDirectory("vendor-store").toFile();
        }
        storeDir.mkdirs();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::exchange);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
        int bound = server.getAddress().getPort();
        baseUrl = "http://127.0.0.1:" + bound + "/";
        return bound;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /**
     * "http://127.0.0.1:port/", the value for the app's "server_ip".
     */
    public String getBaseUrl() {
        return baseUrl;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        VendorServer vendorServer = args.length > 1 ? new VendorServer(new File(args[1])) : new VendorServer();
        vendorServer.verbose = true;
        vendorServer.start(port);
        System.out.println("vendor stand-in on " + vendorServer.getBaseUrl() + " (data " + vendorServer.dataDir
                + ", store " + vendorServer.storeDir + ")");
    }

    /**
     * -Dstandin.server.data, else stubs/standin/server/data under the working folder or a parent.
     */
    static File defaultDataDir() {
        String prop = System.getProperty("standin.server.data");
        if (prop != null) {
            return new File(prop);
        }
        File dir = new File(System.getProperty("user.dir")).getAbsoluteFile();
        while (dir != null) {
            File candidate = new File(dir, "stubs/standin/server/data");
            if (candidate.isDirectory()) {
                return candidate;
            }
            dir = dir.getParentFile();
        }
        return new File("stubs/standin/server/data");
    }

    // ---------------------------------------------------------------- firmware

    /**
     * Release firmware for pid, vid, type and icname (all required). rows "1": every match, newest
     * first, as an array; otherwise the newest match as one object, or a failure if none.
     */
    private Reply firmwareInfo(Req req) {
        if (!req.has("pid", "vid", "type", "icname")) {
            return fail("missing parameter");
        }
        List<JsonObject> found = matchFirmware(dirEntries("firmware"), req);
        if ("1".equals(req.param("rows"))) {
            return ok(toArray(found));
        }
        if (found.isEmpty()) {
            return fail("no firmware");
        }
        return ok(found.get(0));
    }

    /**
     * Test (beta) firmware for the same keys, always as an array.
     */
    private Reply testFirmwareInfo(Req req) {
        if (!req.has("pid", "vid", "type", "icname")) {
            return fail("missing parameter");
        }
        return ok(toArray(matchFirmware(dirEntries("firmware-test"), req)));
    }

    private List<JsonObject> matchFirmware(List<JsonObject> entries, Req req) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject entry : entries) {
            if (str(entry, "pid").equalsIgnoreCase(req.param("pid"))
                    && str(entry, "vid").equalsIgnoreCase(req.param("vid"))
                    && str(entry, "type").equals(req.param("type").trim())
                    && str(entry, "icname").equalsIgnoreCase(req.param("icname"))) {
                found.add(entry);
            }
        }
        sortByVersion(found, "versionCode");
        return found;
    }

    /**
     * Activate-module firmware for icName, pid and vid (required; bleName optional), newest first.
     */
    private Reply activateModuleFirmware(Req req) {
        if (!req.has("icName", "pid", "vid")) {
            return fail("missing parameter");
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject entry : dirEntries("activate-module")) {
            if (str(entry, "icname").equalsIgnoreCase(req.param("icName"))
                    && str(entry, "pid").equalsIgnoreCase(req.param("pid"))
                    && str(entry, "vid").equalsIgnoreCase(req.param("vid"))) {
                found.add(entry);
            }
        }
        sortByVersion(found, "versionCode");
        return ok(toArray(found));
    }

    // ---------------------------------------------------------------- devices and phone

    /**
     * SunYes-Max names for the given os (required); entries without "os" are for every os.
     */
    private Reply sunYesMaxDevices(Req req) throws IOException {
        if (!req.has("os")) {
            return fail("missing parameter");
        }
        JsonArray out = new JsonArray();
        for (JsonElement e : readArray("sunyes_max_devices.json")) {
            JsonObject o = e.getAsJsonObject();
            if (!o.has("os") || str(o, "os").equalsIgnoreCase(req.param("os"))) {
                out.add(o);
            }
        }
        return ok(out);
    }

    /**
     * MTU for the phone: the entry for brand+model, else for the brand, else the default.
     */
    private Reply mtu(Req req) throws IOException {
        if (!req.has("model") && !req.has("brand")) {
            return fail("missing parameter");
        }
        JsonObject table = readObject("mtu.json");
        int mtu = table.get("default").getAsInt();
        int rank = 0;
        for (JsonElement e : table.getAsJsonArray("phones")) {
            JsonObject phone = e.getAsJsonObject();
            boolean brand = str(phone, "brand").equalsIgnoreCase(req.param("brand"));
            boolean model = str(phone, "model").equalsIgnoreCase(req.param("model"));
            if (brand && model && rank < 2) {
                mtu = phone.get("mtu").getAsInt();
                rank = 2;
            } else if (brand && str(phone, "model").isEmpty() && rank < 1) {
                mtu = phone.get("mtu").getAsInt();
                rank = 1;
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("mtu", mtu);
        return ok(data);
    }

    /**
     * Notices newest first (the app shows the first one).
     */
    private Reply notices(Req req) throws IOException {
        List<JsonObject> list = objects(readArray("notices.json"));
        list.sort((a, b) -> str(b, "create_date").compareTo(str(a, "create_date")));
        return ok(toArray(list));
    }

    // ---------------------------------------------------------------- presets

    /**
     * Official presets for deviceType (default 0) at resolution. A preset posted for a game
     * (api/preset/add) with the same deviceType and resolution replaces the shipped key-map files
     * of that game; the newest post wins. Entries with "deviceTypes" are listed only for those.
     */
    private Reply officialPresets(Req req) throws IOException {
        String deviceType = req.has("deviceType") ? req.param("deviceType").trim() : "0";
        String resolution = req.param("resolution").trim();
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject preset : objects(readArray("presets.json"))) {
            if (preset.has("deviceTypes") && !contains(preset.getAsJsonArray("deviceTypes"), deviceType)) {
                continue;
            }
            JsonObject entry = preset.deepCopy();
            entry.remove("deviceTypes");
            JsonObject posted = null;
            synchronized (postedPresets) {
                for (JsonObject p : postedPresets) {
                    if (str(p, "gameId").equals(str(entry, "gameId")) && str(p, "deviceType").equals(deviceType)
                            && str(p, "resolution").equalsIgnoreCase(resolution)) {
                        posted = p;
                    }
                }
            }
            if (posted != null) {
                for (String key : Arrays.asList("url", "eurl", "maxKey", "maxMacro", "maxMacroPoint", "presetId", "create_date")) {
                    if (posted.has(key)) {
                        entry.add(key, posted.get(key));
                    }
                }
            }
            out.add(entry);
        }
        return ok(toArray(out));
    }

    /**
     * Posts an uploaded key-map file as the preset of a known game: gameId, deviceType,
     * resolution and url are required.
     */
    private Reply addGamePreset(Req req) throws IOException {
        if (!req.has("gameId", "deviceType", "resolution", "url")) {
            return fail("missing parameter");
        }
        boolean known = false;
        for (JsonObject game : objects(readArray("games.json"))) {
            known |= str(game, "gameId").equals(req.param("gameId").trim());
        }
        if (!known) {
            return fail("unknown game");
        }
        JsonObject p = new JsonObject();
        p.addProperty("gameId", Integer.parseInt(req.param("gameId").trim()));
        p.addProperty("deviceType", req.param("deviceType").trim());
        p.addProperty("resolution", req.param("resolution").trim());
        p.addProperty("url", req.param("url"));
        p.addProperty("eurl", req.has("eurl") ? req.param("eurl") : req.param("url"));
        p.addProperty("exclusive", "1".equals(req.param("exclusive")) ? 1 : 0);
        p.addProperty("maxKey", toInt(req.param("maxKey")));
        p.addProperty("maxMacro", toInt(req.param("maxMacro")));
        p.addProperty("maxMacroPoint", toInt(req.param("maxMacroPoint")));
        p.addProperty("device", req.param("device"));
        p.addProperty("presetId", 100000 + nextId.getAndIncrement());
        p.addProperty("create_date", now());
        postedPresets.add(p);
        JsonObject data = new JsonObject();
        data.add("presetId", p.get("presetId"));
        return ok(data);
    }

    /**
     * Keeps a shared preset under its code (pwd) with its limits; a later share of the same code
     * replaces it.
     */
    private Reply addShare(Req req) {
        if (!req.has("pwd", "url")) {
            return fail("missing parameter");
        }
        JsonObject share = new JsonObject();
        share.addProperty("eurl", req.param("url"));
        share.addProperty("maxKey", toInt(req.param("maxKey")));
        share.addProperty("maxMacro", toInt(req.param("maxMacro")));
        share.addProperty("maxMacroPoint", toInt(req.param("maxMacroPoint")));
        share.addProperty("device", req.param("device"));
        share.addProperty("create_date", now());
        shares.put(req.param("pwd").trim(), share);
        return ok(null);
    }

    /**
     * The shared preset of a code: eurl and limits at the top level of the reply.
     */
    private Reply getShare(Req req) {
        if (!req.has("pwd")) {
            return fail("missing parameter");
        }
        JsonObject share = shares.get(req.param("pwd").trim());
        if (share == null) {
            return fail("share code not found");
        }
        JsonObject reply = envelope(OK, "success");
        for (Map.Entry<String, JsonElement> e : share.entrySet()) {
            reply.add(e.getKey(), e.getValue());
        }
        return new Reply(200, reply);
    }

    /**
     * Keeps a posted sync preset list (each with a url) under a new six-digit sync_code.
     */
    private Reply addSync(Req req) {
        JsonElement list = req.json != null ? req.json.get("sysn_presetlist") : null;
        if (list == null || !list.isJsonArray() || list.getAsJsonArray().size() == 0) {
            return fail("missing parameter");
        }
        JsonArray kept = new JsonArray();
        for (JsonElement e : list.getAsJsonArray()) {
            if (!e.isJsonObject() || str(e.getAsJsonObject(), "url").isEmpty()) {
                return fail("preset without url");
            }
            JsonObject in = e.getAsJsonObject();
            JsonObject item = new JsonObject();
            for (String key : Arrays.asList("preset_name", "game", "game_icon", "pkgname", "url", "device")) {
                item.addProperty(key, str(in, key));
            }
            for (String key : Arrays.asList("maxKey", "maxMacroPoint", "maxMacro")) {
                item.addProperty(key, toInt(str(in, key)));
            }
            kept.add(item);
        }
        int code;
        synchronized (syncLists) {
            do {
                code = 100000 + random.nextInt(900000);
            } while (syncLists.containsKey(code));
            syncLists.put(code, kept);
        }
        JsonObject reply = envelope(OK, "success");
        reply.addProperty("sync_code", code);
        return new Reply(200, reply);
    }

    private Reply syncList(Req req) throws IOException {
        if (!req.has("sync_code")) {
            return fail("missing parameter");
        }
        JsonArray list;
        try {
            list = syncLists.get(Integer.parseInt(req.param("sync_code").trim()));
        } catch (NumberFormatException e) {
            list = null;
        }
        if (list == null) {
            // codes given out before this run (another phone's uploads), kept in the data folder
            JsonElement kept = readObject("sync_codes.json").get(req.param("sync_code").trim());
            list = kept != null && kept.isJsonArray() ? kept.getAsJsonArray() : null;
        }
        if (list == null) {
            return fail("sync code not found");
        }
        return ok(list.deepCopy());
    }

    // ---------------------------------------------------------------- reports, files, logs

    private Reply reportDevicePhone(Req req) {
        if (req.json == null || req.json.size() == 0) {
            return fail("missing body");
        }
        return ok(null);
    }

    private Reply reportPhone(Req req) {
        if (!req.has("platform", "model")) {
            return fail("missing parameter");
        }
        return ok(null);
    }

    /**
     * multipart part "file" (with a filename) is kept; "url" serves it back.
     */
    private Reply upload(Req req) throws IOException {
        Part part = req.parts.get("file");
        if (part == null || part.filename == null || part.filename.isEmpty()) {
            return fail("missing file");
        }
        String name = new File(part.filename).getName().replaceAll("[^A-Za-z0-9._-]", "_");
        String key = "uploads/" + nextId.getAndIncrement() + "/" + name;
        File file = new File(storeDir, key);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), part.content);
        uploads.put(key, file);
        String url = baseUrl + "files/" + key;
        JsonObject reply = envelope(OK, "success");
        reply.addProperty("url", url);
        JsonObject data = new JsonObject();
        data.addProperty("url", url);
        reply.add("data", data);
        return new Reply(200, reply);
    }

    /**
     * Takes the URL of an uploaded log; only URLs this server gave out are taken.
     */
    private Reply addLog(Req req) {
        if (!req.has("url")) {
            return fail("missing parameter");
        }
        String url = req.param("url");
        String prefix = baseUrl + "files/";
        if (!url.startsWith(prefix) || !uploads.containsKey(url.substring(prefix.length()))) {
            return fail("unknown file");
        }
        return ok(null);
    }

    private Reply serveFile(String path) throws IOException {
        String rel = path.substring("files/".length());
        File file = rel.startsWith("uploads/") ? uploads.get(rel) : inside(new File(dataDir, "files"), rel);
        if (file == null || !file.isFile()) {
            return new Reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
        return new Reply(200, "application/octet-stream", Files.readAllBytes(file.toPath()));
    }

    private Reply servePage(String path) throws IOException {
        File file = inside(new File(dataDir, "pages"), path.substring("page/".length()));
        if (file == null || !file.isFile()) {
            return new Reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
        return new Reply(200, "text/html; charset=utf-8", Files.readAllBytes(file.toPath()));
    }

    // ---------------------------------------------------------------- app, factory, engineering

    private Reply epstCode(Req req) throws IOException {
        JsonObject reply = envelope(OK, "success");
        reply.addProperty("pwd", str(readObject("epst.json"), "pwd"));
        return new Reply(200, reply);
    }

    /**
     * The app release for type (0 = normal, 3 = Google Play activation build).
     */
    private Reply appInfo(Req req) throws IOException {
        JsonObject all = readObject("app_info.json");
        String type = req.param("type").trim();
        if (type.isEmpty() || !all.has(type)) {
            return fail("unknown type");
        }
        return ok(all.getAsJsonObject(type));
    }

    /**
     * HttpUtils.wrapperServerUp: the package of the normal release, if one is shipped.
     */
    private Reply serverUp(Req req) throws IOException {
        JsonObject release = readObject("app_info.json").getAsJsonObject("0");
        File apk = release.has("file") ? inside(new File(dataDir, "files"), str(release, "file")) : null;
        if (apk == null || !apk.isFile()) {
            return fail("no package");
        }
        JsonObject data = new JsonObject();
        data.addProperty("url", "files/" + str(release, "file"));
        data.addProperty("file_size", apk.length());
        data.addProperty("server_version", release.get("versionCode").getAsInt());
        return ok(data);
    }

    /**
     * Factory panel of a project (required), as a one-element array; empty if none is known.
     */
    private Reply factoryContent(Req req) throws IOException {
        if (!req.has("project")) {
            return fail("missing parameter");
        }
        JsonArray out = new JsonArray();
        for (Map.Entry<String, JsonElement> e : readObject("factory.json").entrySet()) {
            if (e.getKey().equalsIgnoreCase(req.param("project").trim())) {
                out.add(e.getValue());
            }
        }
        return ok(out);
    }

    // ---------------------------------------------------------------- plumbing

    private Reply list(String file) throws IOException {
        return ok(readArray(file));
    }

    private void exchange(HttpExchange ex) throws IOException {
        Reply reply;
        String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
        try {
            Req req = new Req(ex);
            if (path.startsWith("files/") && "GET".equals(ex.getRequestMethod())) {
                reply = serveFile(path);
            } else if (path.startsWith("page/") && "GET".equals(ex.getRequestMethod())) {
                reply = servePage(path);
            } else if (routes.containsKey(path)) {
                reply = routes.get(path).handle(req);
            } else {
                reply = new Reply(404, envelope(404, "no such endpoint"));
            }
        } catch (Exception e) {
            reply = new Reply(500, envelope(500, String.valueOf(e)));
        }
        if (verbose) {
            System.out.println(ex.getRequestMethod() + " /" + path + " -> " + reply.status);
        }
        byte[] body = reply.body;
        if (reply.json != null) {
            body = gson.toJson(absolute(reply.json)).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        ex.sendResponseHeaders(reply.status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /**
     * Data files name their own files as "files/..." or "page/..."; replies carry full URLs.
     */
    private JsonElement absolute(JsonElement e) {
        if (e.isJsonObject()) {
            JsonObject out = new JsonObject();
            for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) {
                out.add(m.getKey(), absolute(m.getValue()));
            }
            return out;
        }
        if (e.isJsonArray()) {
            JsonArray out = new JsonArray();
            for (JsonElement item : e.getAsJsonArray()) {
                out.add(absolute(item));
            }
            return out;
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            String s = e.getAsString();
            if (s.startsWith("files/") || s.startsWith("page/")) {
                return new com.google.gson.JsonPrimitive(baseUrl + s);
            }
        }
        return e;
    }

    private Reply ok(JsonElement data) {
        JsonObject reply = envelope(OK, "success");
        if (data != null) {
            reply.add("data", data);
        }
        return new Reply(200, reply);
    }

    private Reply fail(String message) {
        return new Reply(200, envelope(FAIL, message));
    }

    private static JsonObject envelope(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        return o;
    }

    private JsonArray readArray(String name) throws IOException {
        return JsonParser.parseString(read(new File(dataDir, name))).getAsJsonArray();
    }

    private JsonObject readObject(String name) throws IOException {
        return JsonParser.parseString(read(new File(dataDir, name))).getAsJsonObject();
    }

    /**
     * Every *.json of a data folder, one entry each, by file name.
     */
    private List<JsonObject> dirEntries(String dir) {
        List<JsonObject> out = new ArrayList<>();
        File[] files = new File(dataDir, dir).listFiles((d, n) -> n.endsWith(".json"));
        if (files == null) {
            return out;
        }
        Arrays.sort(files);
        for (File f : files) {
            try {
                out.add(JsonParser.parseString(read(f)).getAsJsonObject());
            } catch (Exception e) {
                System.err.println("vendor stand-in: skipping " + f + ": " + e);
            }
        }
        return out;
    }

    private static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * The file rel under root, or null if rel leaves root.
     */
    private static File inside(File root, String rel) throws IOException {
        File file = new File(root, rel).getCanonicalFile();
        return file.getPath().startsWith(root.getCanonicalPath() + File.separator) ? file : null;
    }

    private static List<JsonObject> objects(JsonArray array) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : array) {
            out.add(e.getAsJsonObject());
        }
        return out;
    }

    private static JsonArray toArray(List<JsonObject> list) {
        JsonArray out = new JsonArray();
        for (JsonObject o : list) {
            out.add(o);
        }
        return out;
    }

    private static boolean contains(JsonArray array, String value) {
        for (JsonElement e : array) {
            if (e.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /**
     * Newest first by dotted version ("1.10" is newer than "1.9").
     */
    private static void sortByVersion(List<JsonObject> list, String key) {
        list.sort((a, b) -> compareVersion(str(b, key), str(a, key)));
    }

    static int compareVersion(String a, String b) {
        String[] pa = a.split("[^0-9]+");
        String[] pb = b.split("[^0-9]+");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            long x = i < pa.length && !pa[i].isEmpty() ? Long.parseLong(pa[i]) : 0;
            long y = i < pb.length && !pb[i].isEmpty() ? Long.parseLong(pb[i]) : 0;
            if (x != y) {
                return Long.compare(x, y);
            }
        }
        return 0;
    }

    private static final class Reply {
        final int status;
        final String contentType;
        final JsonObject json;
        final byte[] body;

        Reply(int status, JsonObject json) {
            this.status = status;
            this.contentType = "application/json; charset=utf-8";
            this.json = json;
            this.body = new byte[0];
        }

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.json = null;
            this.body = body;
        }
    }

    private static final class Part {
        String filename;
        byte[] content;
    }

    /**
     * One request: query and form parameters, a JSON body, or multipart parts.
     */
    private static final class Req {
        final Map<String, String> params = new LinkedHashMap<>();
        final Map<String, Part> parts = new HashMap<>();
        JsonObject json;

        Req(HttpExchange ex) throws IOException {
            parseForm(ex.getRequestURI().getRawQuery());
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            type = type == null ? "" : type.toLowerCase(Locale.US);
            if (type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8));
            } else if (type.startsWith("application/json")) {
                try {
                    JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                    if (e.isJsonObject()) {
                        json = e.getAsJsonObject();
                        for (Map.Entry<String, JsonElement> m : json.entrySet()) {
                            if (m.getValue().isJsonPrimitive()) {
                                params.put(m.getKey(), m.getValue().getAsString());
                            }
                        }
                    }
                } catch (Exception e) {
                    json = null;
                }
            } else if (type.startsWith("multipart/form-data")) {
                String boundary = ex.getRequestHeaders().getFirst("Content-Type").replaceFirst("(?i).*boundary=", "");
                parseMultipart(body, boundary.replace("\"", "").trim());
            }
        }

        String param(String key) {
            String v = params.get(key);
            return v == null ? "" : v;
        }

        boolean has(String... keys) {
            for (String key : keys) {
                if (param(key).trim().isEmpty()) {
                    return false;
                }
            }
            return true;
        }

        private void parseForm(String raw) {
            if (raw == null || raw.isEmpty()) {
                return;
            }
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }

        private void parseMultipart(byte[] body, String boundary) {
            byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delimiter, 0);
            while (pos >= 0) {
                int start = pos + delimiter.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                    break;
                }
                start += 2; // CRLF after the delimiter
                int next = indexOf(body, delimiter, start);
                if (next < 0) {
                    break;
                }
                int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (headerEnd < 0 || headerEnd > next) {
                    break;
                }
                String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
                int contentEnd = next - 2; // CRLF before the delimiter
                byte[] content = Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, contentEnd));
                String name = headerValue(headers, "name");
                if (name != null) {
                    Part part = new Part();
                    part.filename = headerValue(headers, "filename");
                    part.content = content;
                    parts.put(name, part);
                    if (part.filename == null) {
                        params.put(name, new String(content, StandardCharsets.UTF_8));
                    }
                }
                pos = next;
            }
        }

        private static String headerValue(String headers, String key) {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?i)[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
            return m.find() ? m.group(1) : null;
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }

        private static byte[] readAll(InputStream is) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = is.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        }
    }
}
