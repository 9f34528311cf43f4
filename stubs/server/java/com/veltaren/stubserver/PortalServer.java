package com.veltaren.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * 替代门户接口服务器（端口 9087），让应用在本机运行。
 * 按请求路径的最后一段应答 docList、channelList、upgrade、submitDeviceData、submitDeviceReadData，
 * 并提供 /files/ 下的图片、页面和安装包；数据来自数据目录的 portal.json 和 files/。
 */
public class PortalServer {
    public static final int PORT = 9087;
    private static final DateTimeFormatter TIME_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final HttpServer mServer;
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();
    private final File mFilesDir;
    private final Map<String, List<JsonObject>> mDocs = new HashMap<>();//栏目id -> 文档
    private final JsonObject mTopics;
    private final JsonArray mVersions;
    private final Map<String, List<JsonObject>> mReceived = new ConcurrentHashMap<>();

    /** 数据目录为工作目录下的 stubs/server/data */
    public static PortalServer start() throws IOException {
        return start(new File("stubs/server/data"));
    }

    public static PortalServer start(File dataDir) throws IOException {
        PortalServer server = new PortalServer(dataDir);
        server.mServer.start();
        return server;
    }

    private PortalServer(File dataDir) throws IOException {
        mFilesDir = new File(dataDir, "files");
        JsonObject data;
        try (Reader reader = new InputStreamReader(new FileInputStream(new File(dataDir, "portal.json")), UTF_8)) {
            data = new Gson().fromJson(reader, JsonObject.class);
        }
        for (Map.Entry<String, JsonElement> entry : data.getAsJsonObject("channels").entrySet()) {
            mDocs.put(entry.getKey(), documents(entry.getValue()));
        }
        mTopics = data.getAsJsonObject("topics");
        mVersions = data.getAsJsonArray("versions");
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        mServer.createContext("/", this::handle);
        mServer.setExecutor(mExecutor);
    }

    public void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    /** 某个提交接口（submitDeviceData、submitDeviceReadData）收到的 param，按到达顺序 */
    public List<JsonObject> received(String name) {
        return mReceived.computeIfAbsent(name, k -> new CopyOnWriteArrayList<>());
    }

    //栏目的文档：列表原样使用；带 count 的条目按标题模板生成 count 篇，id 递增，时间逐篇早一小时
    private static List<JsonObject> documents(JsonElement channel) {
        List<JsonObject> docs = new ArrayList<>();
        if (channel.isJsonArray()) {
            for (JsonElement doc : channel.getAsJsonArray()) {
                docs.add(doc.getAsJsonObject());
            }
            return docs;
        }
        JsonObject pattern = channel.getAsJsonObject();
        LocalDateTime time = LocalDateTime.parse(str(pattern, "time"), TIME_FORMAT);
        long id = Long.parseLong(str(pattern, "id"));
        for (int i = 0; i < pattern.get("count").getAsInt(); i++) {
            JsonObject doc = pattern.deepCopy();
            doc.addProperty("title", String.format(str(pattern, "title"), i + 1));
            doc.addProperty("time", time.minusHours(i).format(TIME_FORMAT));
            doc.addProperty("id", String.valueOf(id + i));
            docs.add(doc);
        }
        return docs;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String name = path.substring(path.lastIndexOf('/') + 1);
            if (path.startsWith("/files/")) {
                sendFile(exchange, name);
                return;
            }
            //链接用请求的主机名拼出，回到同一个服务器
            String host = exchange.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : "127.0.0.1:" + PORT) + "/files/";
            JsonObject param = param(exchange);
            JsonObject answer = switch (name) {
                case "docList" -> docList(param, base);
                case "channelList" -> channelList(param, base);
                case "upgrade" -> upgrade(param, base);
                case "submitDeviceData", "submitDeviceReadData" -> submit(name, param);
                default -> null;
            };
            if (answer == null) {
                send(exchange, 404, "text/plain; charset=utf-8", "Not Found".getBytes(UTF_8));
            } else {
                send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(UTF_8));
            }
        } finally {
            exchange.close();
        }
    }

    //参数 param：GET 在查询串，POST 在表单里；没有时为空对象
    private static JsonObject param(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String form = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
        for (String pair : ((query == null ? "" : query) + "&" + form).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), UTF_8).equals("param")) {
                return new Gson().fromJson(URLDecoder.decode(pair.substring(eq + 1), UTF_8), JsonObject.class);
            }
        }
        return new JsonObject();
    }

    //栏目文档分页，页码从 1 开始
    private JsonObject docList(JsonObject param, String base) {
        List<JsonObject> docs = mDocs.get(str(param, "channelId"));
        JsonObject answer = new JsonObject();
        JsonArray data = new JsonArray();
        if (docs == null) {
            answer.addProperty("result", 0);
            answer.addProperty("totalPage", 0);
            answer.addProperty("msg", "栏目不存在");
            answer.add("data", data);
            return answer;
        }
        int size = Math.max(1, toInt(str(param, "pageSize"), 20));
        int page = Math.max(1, toInt(str(param, "pageNumber"), 1));
        int from = Math.min((page - 1) * size, docs.size());
        for (JsonObject doc : docs.subList(from, Math.min(from + size, docs.size()))) {
            JsonObject item = new JsonObject();
            item.addProperty("title", str(doc, "title"));
            item.addProperty("pictureUrl", url(base, str(doc, "picture")));
            if (!str(doc, "page").isEmpty()) {//没有页面的文档不带 pubUrl
                item.addProperty("pubUrl", base + str(doc, "page"));
            }
            item.addProperty("createTime", str(doc, "time"));
            item.addProperty("pubTime", str(doc, "time"));
            item.addProperty("docId", str(doc, "id"));
            item.addProperty("source", str(doc, "source"));
            data.add(item);
        }
        answer.addProperty("result", 1);
        answer.addProperty("totalPage", (docs.size() + size - 1) / size);
        answer.addProperty("msg", "");
        answer.add("data", data);
        return answer;
    }

    //上级栏目下的专题
    private JsonObject channelList(JsonObject param, String base) {
        String parentId = str(param, "parentChannelId");
        JsonArray data = new JsonArray();
        if (mTopics.has(parentId)) {
            for (JsonElement topic : mTopics.getAsJsonArray(parentId)) {
                JsonObject item = new JsonObject();
                item.addProperty("chnlDesc", str(topic.getAsJsonObject(), "desc"));
                item.addProperty("fileName", url(base, str(topic.getAsJsonObject(), "picture")));
                item.addProperty("dataPath", url(base, str(topic.getAsJsonObject(), "page")));
                item.addProperty("parentId", parentId);
                data.add(item);
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("result", 1);
        answer.add("data", data);
        return answer;
    }

    //versionCode 传来的是版本名，与数据中最新的版本逐段比较
    private JsonObject upgrade(JsonObject param, String base) {
        JsonObject newest = null;
        for (JsonElement version : mVersions) {
            if (newest == null || compareVersions(str(version.getAsJsonObject(), "name"), str(newest, "name")) > 0) {
                newest = version.getAsJsonObject();
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("versionCode", str(newest, "name"));
        data.addProperty("versionDesc", str(newest, "desc"));
        data.addProperty("upgrade", compareVersions(str(newest, "name"), str(param, "versionCode")) > 0);
        data.addProperty("downloadUrl", base + str(newest, "apk"));
        JsonObject answer = new JsonObject();
        answer.addProperty("result", 1);
        answer.add("data", data);
        return answer;
    }

    //记录提交的数据
    private JsonObject submit(String name, JsonObject param) {
        received(name).add(param);
        System.out.println(name + ": " + param);
        JsonObject answer = new JsonObject();
        answer.addProperty("result", 1);
        answer.addProperty("msg", "ok");
        return answer;
    }

    private void sendFile(HttpExchange exchange, String name) throws IOException {
        File file = new File(mFilesDir, name);
        if (name.isEmpty() || !file.isFile()) {
            send(exchange, 404, "text/plain; charset=utf-8", "Not Found".getBytes(UTF_8));
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", contentType(name));
        exchange.sendResponseHeaders(200, file.length() == 0 ? -1 : file.length());
        try (OutputStream out = exchange.getResponseBody()) {
            Files.copy(file.toPath(), out);
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String contentType(String name) {
        return switch (name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT)) {
            case "png" -> "image/png";
            case "jpg", "jpeg" -> "image/jpeg";
            case "gif" -> "image/gif";
            case "html", "htm" -> "text/html; charset=utf-8";
            case "apk" -> "application/vnd.android.package-archive";
            default -> "application/octet-stream";
        };
    }

    //按点分的数字比较版本名，缺少的段当作 0
    static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int diff = Integer.compare(i < pa.length ? toInt(pa[i], 0) : 0, i < pb.length ? toInt(pb[i], 0) : 0);
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static int toInt(String text, int def) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static String url(String base, String file) {
        return file.isEmpty() ? "" : base + file;
    }

    private static String str(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }
}
