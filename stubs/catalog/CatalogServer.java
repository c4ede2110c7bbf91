/*
 * Stand-in for the catalog API server: answers every call of app.download.rest.APIService, each
 * computed from its data file (catalog.json) and the request, and serves the images beside the data
 * file and the APK files its download URLs name. Listens on 127.0.0.1 only.
 */
package catalog;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class CatalogServer {

    private static final int PAGE_SIZE = 10;
    private static final int CHART_SIZE = 10;

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final File dir;
    private final JsonObject data;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    private CatalogServer(File dataFile, int port) throws IOException {
        dir = dataFile.getAbsoluteFile().getParentFile();
        try (Reader reader = new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8)) {
            data = new JsonParser().parse(reader).getAsJsonObject();
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    answer(exchange);
                } catch (RuntimeException e) {
                    send(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
    }

    /** Starts on 127.0.0.1 at the given port, 0 for a free one. */
    public static CatalogServer start(File dataFile, int port) {
        try {
            return new CatalogServer(dataFile, port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Arguments: [data file, default stubs/catalog/catalog.json] [port, default 0 for a free one]. */
    public static void main(String[] args) {
        File dataFile = new File(args.length > 0 ? args[0] : "stubs/catalog/catalog.json");
        CatalogServer server = start(dataFile, args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("Catalog serving " + dataFile + " at " + server.baseUrl());
    }

    private void answer(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String[] parts = path.split("/");
        boolean get = method.equals("GET");
        boolean post = method.equals("POST");
        boolean read = get || method.equals("HEAD");
        JsonElement json = null;
        if (get && path.equals("/topcharts/US/Main")) {
            JsonArray charts = new JsonArray();
            for (JsonElement category : data.getAsJsonArray("categories")) {
                if (flag(category, "main")) {
                    List<JsonObject> apps = categoryApps(category.getAsJsonObject().get("id").getAsInt(), 0);
                    charts.add(chart(category.getAsJsonObject(), apps.subList(0, Math.min(CHART_SIZE, apps.size()))));
                }
            }
            json = object("applications", charts);
        } else if (get && parts.length == 5 && parts[1].equals("topcharts") && parts[2].equals("US")) {
            json = object("applications", small(categoryApps(Integer.parseInt(parts[3]), Integer.parseInt(parts[4])), 1));
        } else if (get && parts.length == 4 && parts[1].equals("app")) {
            JsonObject app = app(parts[2]);
            if (app != null && app.get("minSdk").getAsInt() <= Integer.parseInt(parts[3])) {
                json = big(app);
            }
        } else if (get && (path.equals("/categories") || path.equals("/games"))) {
            boolean games = path.equals("/games");
            JsonArray all = new JsonArray();
            JsonArray top = new JsonArray();
            for (JsonElement category : data.getAsJsonArray("categories")) {
                if (flag(category, "games") == games) {
                    if (!games || category.getAsJsonObject().has("parent")) all.add(category(category.getAsJsonObject()));
                    if (flag(category, "top")) top.add(category(category.getAsJsonObject()));
                }
            }
            JsonObject response = object("categories", all);
            response.add("topCategories", top);
            json = response;
        } else if (get && path.equals("/search")) {
            String query = parameter(exchange, "q");
            String page = parameter(exchange, "page");
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject app : categoryApps(0, 0)) {
                if (contains(app, "name", query) || contains(app, "devName", query)) found.add(app);
            }
            int from = Math.min(found.size(), (Math.max(1, page == null ? 1 : Integer.parseInt(page)) - 1) * PAGE_SIZE);
            json = object("applications", small(found.subList(from, Math.min(found.size(), from + PAGE_SIZE)), from + 1));
        } else if (get && parts.length == 4 && parts[1].equals("search") && parts[2].equals("suggest")) {
            JsonArray terms = new JsonArray();
            for (JsonObject app : apps()) {
                if (contains(app, "name", parts[3])) terms.add(app.get("name"));
            }
            json = object("terms", terms);
        } else if (post && parts.length == 3 && parts[1].equals("myapps")) {
            JsonArray updates = new JsonArray();
            for (JsonElement installed : installed(exchange)) {
                JsonObject app = app(installed.getAsJsonObject().get("package").getAsString());
                if (app != null && app.get("minSdk").getAsInt() <= Integer.parseInt(parts[2])
                        && app.get("versionCode").getAsInt() > installed.getAsJsonObject().get("versionCode").getAsInt()) {
                    JsonObject update = new JsonObject();
                    for (String key : new String[]{"package", "versionCode", "downloadUrl", "size"}) update.add(key, app.get(key));
                    updates.add(update);
                }
            }
            json = object("data", updates);
        } else if (get && path.equals("/version")) {
            json = data.get("version");
        } else if (post && path.equals("/topApp")) {
            List<JsonObject> apps = apps();
            Collections.sort(apps, order("rating"));
            json = big(apps.get(0));
        } else if (post && path.equals("/suggestApps")) {
            Set<String> packages = new HashSet<>();
            for (JsonElement installed : installed(exchange)) packages.add(installed.getAsJsonObject().get("package").getAsString());
            List<JsonObject> suggested = new ArrayList<>();
            for (JsonObject app : categoryApps(0, 0)) {
                if (!packages.contains(app.get("package").getAsString()) && suggested.size() < CHART_SIZE) suggested.add(app);
            }
            json = chart(data.getAsJsonObject("suggested"), suggested);
        } else if (read && path.matches("/img/[\\w.-]+\\.png") && new File(dir, path).isFile()) {
            send(exchange, 200, "image/png", Files.readAllBytes(new File(dir, path).toPath()));
            return;
        } else if (read) {
            for (JsonObject app : apps()) {
                if (path.equals(app.get("downloadUrl").getAsString())) {
                    send(exchange, 200, "application/vnd.android.package-archive", apk(app.get("package").getAsString(), app));
                    return;
                }
            }
            if (("{base}" + path).equals(data.getAsJsonObject("version").get("downloadUrl").getAsString())) {
                send(exchange, 200, "application/vnd.android.package-archive", apk("app.download", data.getAsJsonObject("version")));
                return;
            }
        }
        if (json == null) {
            send(exchange, 404, "text/plain", ("Not found: " + method + " " + path).getBytes(StandardCharsets.UTF_8));
        } else {
            String text = gson.toJson(json).replace("{base}", baseUrl());
            send(exchange, 200, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }
    }

    private void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        if (exchange.getRequestMethod().equals("HEAD")) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String parameter(HttpExchange exchange, String name) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] nameValue = pair.split("=", 2);
            if (URLDecoder.decode(nameValue[0], "UTF-8").equals(name)) {
                return nameValue.length > 1 ? URLDecoder.decode(nameValue[1], "UTF-8") : "";
            }
        }
        return null;
    }

    private static JsonArray installed(HttpExchange exchange) throws IOException {
        JsonElement body = new JsonParser().parse(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
        JsonElement list = body.isJsonObject() ? body.getAsJsonObject().get("data") : null;
        return list != null && list.isJsonArray() ? list.getAsJsonArray() : new JsonArray();
    }

    private static boolean flag(JsonElement object, String name) {
        JsonElement value = object.getAsJsonObject().get(name);
        return value != null && value.getAsBoolean();
    }

    private static boolean contains(JsonObject app, String key, String query) {
        return query != null && app.get(key).getAsString().toLowerCase().contains(query.toLowerCase());
    }

    private List<JsonObject> apps() {
        List<JsonObject> apps = new ArrayList<>();
        for (JsonElement app : data.getAsJsonArray("apps")) apps.add(app.getAsJsonObject());
        return apps;
    }

    private JsonObject app(String packageName) {
        for (JsonObject app : apps()) {
            if (app.get("package").getAsString().equals(packageName)) return app;
        }
        return null;
    }

    private JsonObject categoryOf(int id) {
        for (JsonElement category : data.getAsJsonArray("categories")) {
            if (category.getAsJsonObject().get("id").getAsInt() == id) return category.getAsJsonObject();
        }
        return null;
    }

    /**
     * The apps of a category (0: all; a parent takes its children's apps) in chart order: 0 top
     * free (most installs), 2 top grossing (most revenue, earners only), 3 top new (latest release).
     */
    private List<JsonObject> categoryApps(int categoryId, int appsType) {
        List<JsonObject> apps = new ArrayList<>();
        if (appsType != 0 && appsType != 2 && appsType != 3) return apps;
        for (JsonObject app : apps()) {
            JsonObject category = categoryOf(app.get("categoryId").getAsInt());
            boolean inCategory = categoryId == 0 || category.get("id").getAsInt() == categoryId
                    || (category.has("parent") && category.get("parent").getAsInt() == categoryId);
            if (inCategory && (appsType != 2 || app.get("revenue").getAsInt() > 0)) apps.add(app);
        }
        Collections.sort(apps, order(appsType == 0 ? "installs" : appsType == 2 ? "revenue" : "released"));
        return apps;
    }

    /** Descending by the key: dates as text, other values (installs such as "1,000,000+") as numbers. */
    private static Comparator<JsonObject> order(final String key) {
        return new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                if (key.equals("released")) return b.get(key).getAsString().compareTo(a.get(key).getAsString());
                return Double.compare(number(b), number(a));
            }

            private double number(JsonObject app) {
                return Double.parseDouble(app.get(key).getAsString().replaceAll("[^\\d.]", ""));
            }
        };
    }

    private static JsonObject category(JsonObject category) {
        JsonObject answer = new JsonObject();
        for (String key : new String[]{"id", "name", "iconUrl"}) answer.add(key, category.get(key));
        return answer;
    }

    private static JsonObject object(String key, JsonElement value) {
        JsonObject answer = new JsonObject();
        answer.add(key, value);
        return answer;
    }

    private static JsonObject chart(JsonObject category, List<JsonObject> apps) {
        JsonObject answer = new JsonObject();
        answer.add("id", category.get("id"));
        answer.add("name", category(category));
        answer.add("applications", small(apps, 1));
        return answer;
    }

    /** AppSmall entries, numbered from the first position. */
    private static JsonArray small(List<JsonObject> apps, int firstPosition) {
        JsonArray answer = new JsonArray();
        for (JsonObject app : apps) {
            JsonObject entry = new JsonObject();
            for (String key : new String[]{"package", "name", "rating", "iconUrl", "devName"}) entry.add(key, app.get(key));
            entry.addProperty("position", firstPosition + answer.size());
            answer.add(entry);
        }
        return answer;
    }

    /** AppBig: the app's own fields, its category as a Category and its related apps as AppSmall. */
    private JsonObject big(JsonObject app) {
        JsonObject answer = new JsonObject();
        for (Map.Entry<String, JsonElement> field : app.entrySet()) {
            if (!field.getKey().matches("categoryId|related|released|revenue")) answer.add(field.getKey(), field.getValue());
        }
        answer.add("category", category(categoryOf(app.get("categoryId").getAsInt())));
        List<JsonObject> related = new ArrayList<>();
        for (JsonElement packageName : app.getAsJsonArray("related")) {
            JsonObject relatedApp = app(packageName.getAsString());
            if (relatedApp != null) related.add(relatedApp);
        }
        answer.add("related", small(related, 1));
        return answer;
    }

    /**
     * An APK stand-in of exactly the size the entry gives: a zip with a text entry naming the
     * package and version, padded with a stored entry.
     */
    private static byte[] apk(String packageName, JsonObject entry) throws IOException {
        byte[] info = ("package=" + packageName + "\nversionCode=" + entry.get("versionCode").getAsInt() + "\n")
                .getBytes(StandardCharsets.UTF_8);
        int padding = entry.get("size").getAsInt() - zip(info, new byte[0]).length;
        return zip(info, new byte[Math.max(0, padding)]);
    }

    private static byte[] zip(byte[] info, byte[] padding) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            store(zip, "package.txt", info);
            store(zip, "padding", padding);
        }
        return bytes.toByteArray();
    }

    private static void store(ZipOutputStream zip, String name, byte[] content) throws IOException {
        ZipEntry entry = new ZipEntry(name);
        CRC32 crc = new CRC32();
        crc.update(content);
        entry.setMethod(ZipEntry.STORED);
        entry.setSize(content.length);
        entry.setCrc(crc.getValue());
        entry.setTime(1500000000000L);
        zip.putNextEntry(entry);
        zip.write(content);
        zip.closeEntry();
    }
}
