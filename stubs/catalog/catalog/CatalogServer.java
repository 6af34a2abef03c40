package catalog;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the catalogue API server, which can't be reached here. It answers the listing URLs
 * that APIUtils builds from stubs/catalog/posts.json, ten posts a page, and serves every cover as
 * stubs/catalog/cover.png. It binds to 127.0.0.1 on a free port.
 */
public class CatalogServer {

    private static final String DATA = "stubs/catalog/posts.json";
    private static final String COVER = "stubs/catalog/cover.png";
    private static final int PAGE_SIZE = 10;
    private static final String[] WRAPPED = {"enname", "faname", "pubdate", "duration", "storyplot",
            "tags", "sibling_of", "season_number", "episode_number", "online360p", "online480p",
            "online720p", "online1080p", "imgovscshot", "imdblink"};
    private static final String[] STREAMS = {"online360p", "online480p", "online720p", "online1080p"};

    private static CatalogServer running;

    /** Every request's path and query, in the order they came. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /**
     * Listings asked with one of these query parts (decoded, as "age=PG" or "featured_posts") fail
     * as a failing server would: with the status given, or with no answer at all for 0.
     */
    public final Map<String, Integer> failing = new ConcurrentHashMap<>();
    private final List<JsonObject> posts = new ArrayList<>();
    private final byte[] cover;
    private final String base;

    private CatalogServer() throws IOException {
        String json = new String(Files.readAllBytes(Paths.get(DATA)), StandardCharsets.UTF_8);
        for (JsonElement post : new Gson().fromJson(json, JsonArray.class)) {
            posts.add(post.getAsJsonObject());
        }
        cover = Files.readAllBytes(Paths.get(COVER));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /**
     * Starts the server once in this JVM and points the app's "elvaren.api" setting at it.
     */
    public static synchronized CatalogServer start() throws IOException {
        if (running == null) {
            running = new CatalogServer();
        }
        System.setProperty("elvaren.api", running.base);
        return running;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(exchange.getRequestURI().toString());
        if (path.startsWith("/covers/")) {
            send(exchange, 200, "image/png", cover);
        } else if (path.equals("/") && query != null && query.startsWith("api")) {
            Integer failure = failure(query);
            if (failure == null) {
                send(exchange, 200, "application/json", listing(query).getBytes(StandardCharsets.UTF_8));
            } else if (failure == 0) {
                exchange.close();
            } else {
                send(exchange, failure, "text/plain", "failed".getBytes(StandardCharsets.UTF_8));
            }
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Integer failure(String rawQuery) throws UnsupportedEncodingException {
        for (String part : rawQuery.split("&")) {
            Integer failure = failing.get(URLDecoder.decode(part, "UTF-8"));
            if (failure != null) {
                return failure;
            }
        }
        return null;
    }

    private String listing(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> query = new HashMap<>();
        for (String part : rawQuery.split("&")) {
            int eq = part.indexOf('=');
            query.put(eq < 0 ? part : part.substring(0, eq),
                    eq < 0 ? "" : URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject post : posts) {
            if (matches(post, query)) {
                found.add(post);
            }
        }
        if (query.containsKey("boxoffice")) {
            found.sort(Comparator.comparingInt(post -> post.get("boxoffice").getAsInt()));
        } else {
            found.sort(Comparator.comparingLong(CatalogServer::published).reversed());
        }

        String page = query.containsKey("pagenum") ? query.get("pagenum") : "1";
        int from = (Integer.parseInt(page) - 1) * PAGE_SIZE;
        JsonArray answered = new JsonArray();
        for (int i = Math.max(from, 0); i < Math.min(from + PAGE_SIZE, found.size()); i++) {
            answered.add(answer(found.get(i)));
        }
        JsonObject listing = new JsonObject();
        listing.addProperty("ok", true);
        listing.addProperty("totalpages", (found.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        listing.addProperty("requested_pagenum", page);
        listing.add("posts", answered);
        return listing.toString();
    }

    private static boolean matches(JsonObject post, Map<String, String> query) {
        if (query.containsKey("tag")) {
            return listed(text(post, "tags"), query.get("tag"));
        } else if (query.containsKey("search")) {
            String term = query.get("search").toLowerCase(Locale.ROOT);
            return text(post, "enname").toLowerCase(Locale.ROOT).contains(term)
                    || text(post, "faname").toLowerCase(Locale.ROOT).contains(term);
        } else if (query.containsKey("company")) {
            return text(post, "company").equalsIgnoreCase(query.get("company"));
        } else if (query.containsKey("age")) {
            return text(post, "age").equals(query.get("age"));
        } else if (query.containsKey("awards")) {
            return listed(text(post, "awards"), query.get("awards"));
        } else if (query.containsKey("boxoffice")) {
            return query.get("boxoffice").equals("top selling") && post.has("boxoffice");
        } else if (query.containsKey("featured_posts")) {
            return post.has("featured") && post.get("featured").getAsBoolean();
        }
        return true;
    }

    private static boolean listed(String commaSeparated, String wanted) {
        for (String item : commaSeparated.split(",")) {
            if (item.trim().equals(wanted)) {
                return true;
            }
        }
        return false;
    }

    private static String text(JsonObject post, String name) {
        return post.has(name) ? post.get(name).getAsString() : "";
    }

    private static long published(JsonObject post) {
        try {
            return new SimpleDateFormat("d MMM yyyy", Locale.US).parse(text(post, "pubdate")).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * The post as the app reads it: covers and streams on this server, each value wrapped.
     */
    private JsonObject answer(JsonObject post) {
        JsonObject answer = new JsonObject();
        int id = post.get("ID").getAsInt();
        answer.addProperty("ID", id);
        answer.addProperty("postname", text(post, "postname"));
        answer.addProperty("coverimg", base + "covers/" + id + ".png");
        answer.addProperty("backdrop_img", base + "covers/" + id + "-backdrop.png");
        for (String name : WRAPPED) {
            String value = text(post, name);
            for (String stream : STREAMS) {
                if (stream.equals(name) && !value.isEmpty()) {
                    value = base + value;
                }
            }
            JsonObject wrapped = new JsonObject();
            wrapped.addProperty("value", value);
            answer.add(name, wrapped);
        }
        return answer;
    }
}
