package com.example.unitv.stub;

import com.example.unitv.util.EncryptionKeyManager;
import com.github.mervick.aes_everywhere.legacy.Aes256;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Replaces every server the app talks to, on 127.0.0.1 at the port of {@code unitv.api.url}:
 * the middleware API ({@code api/}: AES-encrypted sign-in, changeChannel, update check and the APK
 * download), the IPTV panel at the root ({@code player_api.php}, {@code xmltv.php}, the live, movie
 * and series stream URLs, poster and icon images) and the football API ({@code football/}).
 * Every answer is computed from the request against {@code stubs/data/catalog.json}; media files
 * come from {@code stubs/media/}, images are solid-colour PNGs drawn on demand.
 * <ul>
 * <li>{@code api/v2-d/api.php?action=auth&t=7&e=AES(wifi=..&lan=..&code=..&mobile=..&isMobile=..)}, header {@code tag}</li>
 * <li>{@code api/v1/api.php?action=changeChannel&username&password&e[&stream]}, recorded for {@link #changeChannelCalls()}</li>
 * <li>{@code api/v1/api.php?action=checkUpdate[&version_code=N]}: {@code {version_code, version_name, url, notes,
 * update_available}}; {@code url} is {@code apk/<file>}</li>
 * <li>{@code player_api.php?username&password[&action=..]}, {@code xmltv.php?username&password}</li>
 * <li>{@code live/<user>/<pass>/<id>.ts|.m3u8}, {@code movie/<user>/<pass>/<id>.<ext>}, {@code series/<user>/<pass>/<episode id>.<ext>}</li>
 * <li>{@code images/<channel|poster|cover|backdrop|episode>/<name>.png}</li>
 * <li>{@code football/web/competitions/?..&startDate&endDate} (dd/MM/yyyy), {@code football/web/games/?..&competitions=1,2}</li>
 * </ul>
 */
public final class StubServer {

    private static final Path DIR = Paths.get("stubs");
    private static final DateTimeFormatter XMLTV = DateTimeFormatter.ofPattern("yyyyMMddHHmmss Z");
    private static final DateTimeFormatter SQL_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter BR_DATE = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX");
    /** Football games last this long: scores are final after it, partial during it. */
    private static final long GAME_MINUTES = 110;

    private static HttpServer server;
    private static JsonObject data;
    private static String baseUrl;
    private static final List<Map<String, String>> channelChanges = Collections.synchronizedList(new ArrayList<>());
    private static final Map<String, byte[]> images = new ConcurrentHashMap<>();
    private static volatile String failingCompetition;

    private StubServer() {}

    /** Starts the server once per JVM; later calls return at once. Returns its base URL. */
    public static synchronized String start() {
        if (server != null) return baseUrl;
        String url = System.getProperty("unitv.api.url", "http://127.0.0.1:8765/");
        baseUrl = url.endsWith("/") ? url : url + "/";
        try (Reader r = Files.newBufferedReader(DIR.resolve("data/catalog.json"), StandardCharsets.UTF_8)) {
            data = new Gson().fromJson(r, JsonObject.class);
            HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(baseUrl).getPort()), 50);
            s.createContext("/", StubServer::handle);
            s.setExecutor(Executors.newCachedThreadPool(task -> {
                Thread t = new Thread(task, "StubServer");
                t.setDaemon(true);
                return t;
            }));
            // Started from a daemon thread, so its dispatcher thread is a daemon too and never holds the JVM open.
            Thread starter = new Thread(s::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            server = s;
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("Stub server could not start at " + baseUrl, e);
        }
        return baseUrl;
    }

    /** The changeChannel calls received so far (username, password, stream), oldest first. */
    public static List<Map<String, String>> changeChannelCalls() {
        synchronized (channelChanges) {
            return new ArrayList<>(channelChanges);
        }
    }

    /** Games requests naming this competition id get a 500, as from a failing football API; null ends it. */
    public static void failGamesOf(String competitionId) {
        failingCompetition = competitionId;
    }

    public static void main(String[] args) throws InterruptedException {
        System.out.println("Stub server at " + start());
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- routing

    private static void handle(HttpExchange ex) throws IOException {
        try {
            // A server URL ending in "/" joined with "/live/..." gives "//live/...", which URI reads as an authority.
            URI uri = ex.getRequestURI();
            String raw = (uri.getScheme() == null && uri.getRawAuthority() != null ? "/" + uri.getRawAuthority() : "") + uri.getRawPath();
            String path = raw.replaceAll("/+", "/").replaceFirst("^/", "");
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String[] seg = path.split("/");
            if (path.equals("api/v2-d/api.php") && "auth".equals(q.get("action"))) {
                middlewareAuth(ex, q);
            } else if (path.equals("api/v1/api.php") && "changeChannel".equals(q.get("action"))) {
                changeChannel(ex, q);
            } else if (path.equals("api/v1/api.php") && "checkUpdate".equals(q.get("action"))) {
                checkUpdate(ex, q);
            } else if (seg.length == 2 && seg[0].equals("apk")) {
                apk(ex, seg[1]);
            } else if (path.equals("player_api.php")) {
                playerApi(ex, q);
            } else if (path.equals("xmltv.php")) {
                xmltv(ex, q);
            } else if (seg.length == 4 && (seg[0].equals("live") || seg[0].equals("movie") || seg[0].equals("series"))) {
                stream(ex, seg[0], seg[1], seg[2], seg[3]);
            } else if (seg.length == 3 && seg[0].equals("images")) {
                image(ex, seg[1], seg[2]);
            } else if (path.matches("football/web/(competitions|games)/?")) {
                football(ex, seg[2], q);
            } else {
                send(ex, 404, "text/plain", bytes("Not found: " + path));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", bytes(String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    // ---------------------------------------------------------------- middleware

    private static void middlewareAuth(HttpExchange ex, Map<String, String> q) throws IOException {
        Map<String, String> f = decryptFields(q.get("e"));
        if (f == null) {
            sendJson(ex, 200, failure("Dados de autenticação inválidos"));
            return;
        }
        String tag = ex.getRequestHeaders().getFirst("tag");
        String wifi = f.getOrDefault("wifi", ""), lan = f.getOrDefault("lan", "");
        JsonObject acc = null;
        String error;
        if ("true".equals(f.get("isMobile")) || "UniTV_Mobile".equals(tag)) {
            acc = findAccount("mobile", f.get("mobile"));
            error = "Código mobile inválido";
        } else if ("UniTV_UserPass".equals(tag)) {
            int colon = wifi.indexOf(':');
            JsonObject a = colon < 0 ? null : findAccount("login", wifi.substring(0, colon));
            if (a != null && str(a, "password").equals(wifi.substring(colon + 1))) acc = a;
            error = "Usuário ou senha inválidos";
        } else if ("UniTV_Code".equals(tag)) {
            String code = !"NAN".equals(f.get("code")) && f.get("code") != null ? f.get("code") : wifi.split(":")[0];
            acc = findAccount("code", code);
            error = "Código de ativação inválido";
        } else if ("UniTV_MAC".equals(tag) || "UniTV_CustomMAC".equals(tag)) {
            for (JsonElement e : data.getAsJsonArray("accounts")) {
                String mac = mac(str(e.getAsJsonObject(), "mac"));
                if (mac.equals(mac(wifi)) || mac.equals(mac(lan))) acc = e.getAsJsonObject();
            }
            error = "Dispositivo não cadastrado";
        } else {
            error = "Tipo de autenticação desconhecido";
        }
        if (acc == null) {
            sendJson(ex, 200, failure(error));
        } else if (daysLeft(acc) <= 0) {
            sendJson(ex, 200, failure("Assinatura expirada em " + expiry(acc).format(BR_DATE)));
        } else {
            JsonObject o = new JsonObject();
            o.addProperty("success", true);
            o.addProperty("message", str(acc, "message"));
            o.addProperty("server", baseUrl);
            o.addProperty("username", str(acc, "panel_username"));
            o.addProperty("password", str(acc, "panel_password"));
            o.addProperty("validity", daysLeft(acc));
            o.addProperty("user_agent", str(acc, "user_agent"));
            sendJson(ex, 200, o);
        }
    }

    private static void changeChannel(HttpExchange ex, Map<String, String> q) throws IOException {
        if (panelAccount(q) == null || decryptFields(q.get("e")) == null) {
            sendJson(ex, 401, failure("Não autorizado"));
            return;
        }
        Map<String, String> call = new LinkedHashMap<>();
        call.put("username", q.get("username"));
        call.put("password", q.get("password"));
        call.put("stream", q.get("stream"));
        channelChanges.add(call);
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        sendJson(ex, 200, o);
    }

    private static void checkUpdate(HttpExchange ex, Map<String, String> q) throws IOException {
        JsonObject u = data.getAsJsonObject("app_update");
        JsonObject o = new JsonObject();
        o.addProperty("version_code", u.get("version_code").getAsInt());
        o.addProperty("version_name", str(u, "version_name"));
        o.addProperty("url", baseUrl + "apk/" + str(u, "file"));
        o.addProperty("notes", str(u, "notes"));
        if (q.get("version_code") != null) {
            o.addProperty("update_available", Integer.parseInt(q.get("version_code")) < u.get("version_code").getAsInt());
        }
        sendJson(ex, 200, o);
    }

    /** The newest version's package: a small archive naming its version (no real app inside). */
    private static void apk(HttpExchange ex, String file) throws IOException {
        JsonObject u = data.getAsJsonObject("app_update");
        if (!file.equals(str(u, "file"))) {
            send(ex, 404, "text/plain", bytes("Not found"));
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("version.txt"));
            zip.write(bytes(str(u, "version_name") + " (" + u.get("version_code") + ")\n"));
        }
        send(ex, 200, "application/vnd.android.package-archive", out.toByteArray());
    }

    private static Map<String, String> decryptFields(String e) {
        if (e == null) return null;
        String plain;
        try {
            plain = Aes256.decrypt(e, EncryptionKeyManager.getKey());
        } catch (Exception wrongKeyOrData) {
            return null;
        }
        if (plain == null || !plain.contains("wifi=")) return null;
        Map<String, String> f = new HashMap<>();
        for (String pair : plain.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) f.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        return f;
    }

    private static JsonObject failure(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", false);
        o.addProperty("message", message);
        return o;
    }

    private static String mac(String s) {
        return s == null ? "" : s.trim().toUpperCase().replace('-', ':');
    }

    // ---------------------------------------------------------------- accounts

    private static JsonObject findAccount(String field, String value) {
        if (value == null) return null;
        for (JsonElement e : data.getAsJsonArray("accounts")) {
            if (value.equals(str(e.getAsJsonObject(), field))) return e.getAsJsonObject();
        }
        return null;
    }

    /** The account whose panel credentials are username/password, whether or not it has expired. */
    private static JsonObject panelAccount(String username, String password) {
        JsonObject a = findAccount("panel_username", username);
        return a != null && str(a, "panel_password").equals(password) ? a : null;
    }

    /** The account of the request's credentials, if they match and it is still valid. */
    private static JsonObject panelAccount(Map<String, String> q) {
        JsonObject a = panelAccount(q.get("username"), q.get("password"));
        return a != null && daysLeft(a) > 0 ? a : null;
    }

    private static int daysLeft(JsonObject acc) {
        return acc.get("expires_in_days").getAsInt();
    }

    private static ZonedDateTime expiry(JsonObject acc) {
        return today().plusDays(daysLeft(acc)).atStartOfDay(zone());
    }

    // ---------------------------------------------------------------- panel

    private static void playerApi(HttpExchange ex, Map<String, String> q) throws IOException {
        String action = q.get("action");
        if (action == null) {
            sendJson(ex, 200, accountInfo(q));
            return;
        }
        if (panelAccount(q) == null) {
            JsonObject o = new JsonObject();
            o.add("user_info", authZero());
            sendJson(ex, 401, o);
            return;
        }
        String cat = q.get("category_id");
        switch (action) {
            case "get_live_categories": sendJson(ex, 200, categories("live_categories")); return;
            case "get_vod_categories": sendJson(ex, 200, categories("vod_categories")); return;
            case "get_series_categories": sendJson(ex, 200, categories("series_categories")); return;
            case "get_live_streams": sendJson(ex, 200, list("channels", cat, StubServer::liveStream)); return;
            case "get_vod_streams": sendJson(ex, 200, list("movies", cat, StubServer::vodStream)); return;
            case "get_series": sendJson(ex, 200, list("series", cat, StubServer::seriesItem)); return;
            case "get_vod_info": {
                JsonObject m = byId("movies", q.get("vod_id"));
                if (m == null) sendJson(ex, 404, new JsonObject()); else sendJson(ex, 200, vodInfo(m));
                return;
            }
            case "get_series_info": {
                JsonObject s = byId("series", q.get("series_id"));
                if (s == null) sendJson(ex, 404, new JsonObject()); else sendJson(ex, 200, seriesInfo(s));
                return;
            }
            case "get_short_epg":
            case "get_simple_data_table": {
                JsonObject c = byId("channels", q.get("stream_id"));
                if (c == null) {
                    sendJson(ex, 404, new JsonArray());
                    return;
                }
                boolean shortEpg = action.equals("get_short_epg");
                int limit = shortEpg ? (q.get("limit") != null ? Integer.parseInt(q.get("limit")) : 4) : Integer.MAX_VALUE;
                sendJson(ex, 200, epgListings(c, shortEpg, limit));
                return;
            }
            default:
                sendJson(ex, 400, failure("Ação desconhecida: " + action));
        }
    }

    private static JsonObject authZero() {
        JsonObject u = new JsonObject();
        u.addProperty("auth", 0);
        return u;
    }

    private static JsonObject accountInfo(Map<String, String> q) {
        JsonObject o = new JsonObject();
        JsonObject acc = panelAccount(q.get("username"), q.get("password"));
        if (acc == null || daysLeft(acc) <= 0) {
            o.addProperty("auth", 0);
            o.addProperty("message", acc == null ? "Usuário ou senha inválidos"
                    : "Conta expirada em " + expiry(acc).format(BR_DATE));
            o.add("user_info", authZero());
            return o;
        }
        long now = System.currentTimeMillis() / 1000;
        JsonObject u = new JsonObject();
        u.addProperty("username", str(acc, "panel_username"));
        u.addProperty("password", str(acc, "panel_password"));
        u.addProperty("message", str(acc, "message"));
        u.addProperty("auth", 1);
        u.addProperty("status", "Active");
        u.addProperty("exp_date", String.valueOf(expiry(acc).toEpochSecond()));
        u.addProperty("is_trial", "0");
        u.addProperty("active_cons", "0");
        u.addProperty("created_at", String.valueOf(now - 86400L * 365));
        u.addProperty("max_connections", acc.get("max_connections").getAsString());
        JsonArray formats = new JsonArray();
        formats.add("m3u8");
        formats.add("ts");
        u.add("allowed_output_formats", formats);
        JsonObject s = new JsonObject();
        URI uri = URI.create(baseUrl);
        s.addProperty("url", uri.getHost());
        s.addProperty("port", String.valueOf(uri.getPort()));
        s.addProperty("server_protocol", uri.getScheme());
        s.addProperty("timezone", zone().getId());
        s.addProperty("timestamp_now", now);
        s.addProperty("time_now", ZonedDateTime.now(zone()).format(SQL_TIME));
        o.addProperty("auth", 1);
        o.addProperty("message", str(acc, "message"));
        o.add("user_info", u);
        o.add("server_info", s);
        return o;
    }

    private static JsonArray categories(String key) {
        JsonArray out = new JsonArray();
        for (JsonElement e : data.getAsJsonArray(key)) {
            JsonObject c = new JsonObject();
            c.addProperty("category_id", str(e.getAsJsonObject(), "id"));
            c.addProperty("category_name", str(e.getAsJsonObject(), "name"));
            c.addProperty("parent_id", 0);
            out.add(c);
        }
        return out;
    }

    private interface Item {
        JsonObject json(JsonObject source, int num);
    }

    /** The items of a list in the data file's order, numbered from 1, filtered by category when given. */
    private static JsonArray list(String key, String categoryId, Item item) {
        JsonArray out = new JsonArray();
        int num = 0;
        for (JsonElement e : data.getAsJsonArray(key)) {
            num++;
            JsonObject o = e.getAsJsonObject();
            if (categoryId == null || categoryId.isEmpty() || categoryId.equals(str(o, "category"))) {
                out.add(item.json(o, num));
            }
        }
        return out;
    }

    private static JsonObject byId(String key, String id) {
        if (id == null) return null;
        for (JsonElement e : data.getAsJsonArray(key)) {
            if (id.equals(str(e.getAsJsonObject(), "id"))) return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject liveStream(JsonObject c, int num) {
        JsonObject o = new JsonObject();
        o.addProperty("num", num);
        o.addProperty("name", str(c, "name"));
        o.addProperty("stream_type", "live");
        o.addProperty("stream_id", c.get("id").getAsInt());
        o.addProperty("stream_icon", baseUrl + "images/channel/" + str(c, "id") + ".png");
        o.addProperty("epg_channel_id", str(c, "epg"));
        o.addProperty("added", added(c, "added_days_ago"));
        o.addProperty("category_id", str(c, "category"));
        o.addProperty("custom_sid", "");
        o.addProperty("tv_archive", c.has("archive") ? c.get("archive").getAsInt() : 0);
        o.addProperty("direct_source", "");
        o.addProperty("tv_archive_duration", c.has("archive") ? 3 : 0);
        return o;
    }

    private static JsonObject vodStream(JsonObject m, int num) {
        JsonObject o = new JsonObject();
        o.addProperty("num", num);
        o.addProperty("name", str(m, "name"));
        o.addProperty("stream_type", "movie");
        o.addProperty("stream_id", m.get("id").getAsInt());
        o.addProperty("stream_icon", baseUrl + "images/poster/" + str(m, "id") + ".png");
        o.addProperty("rating", str(m, "rating"));
        o.addProperty("rating_5based", rating5(m));
        o.addProperty("added", added(m, "added_days_ago"));
        o.addProperty("category_id", str(m, "category"));
        o.addProperty("container_extension", extension(m));
        o.addProperty("custom_sid", "");
        o.addProperty("direct_source", "");
        return o;
    }

    private static JsonObject seriesItem(JsonObject s, int num) {
        JsonObject o = seriesDetails(s);
        o.addProperty("num", num);
        o.addProperty("series_id", s.get("id").getAsInt());
        o.addProperty("youtube_trailer", "");
        o.addProperty("episode_run_time", "1");
        return o;
    }

    private static JsonObject seriesDetails(JsonObject s) {
        JsonObject o = new JsonObject();
        o.addProperty("name", str(s, "name"));
        o.addProperty("cover", baseUrl + "images/cover/" + str(s, "id") + ".png");
        o.addProperty("plot", str(s, "plot"));
        o.addProperty("cast", str(s, "cast"));
        o.addProperty("director", str(s, "director"));
        o.addProperty("genre", str(s, "genre"));
        o.addProperty("releaseDate", str(s, "year"));
        o.addProperty("last_modified", added(s, "modified_days_ago"));
        o.addProperty("rating", str(s, "rating"));
        o.addProperty("rating_5based", rating5(s));
        o.add("backdrop_path", backdrops("series", s));
        o.addProperty("category_id", str(s, "category"));
        return o;
    }

    private static JsonObject vodInfo(JsonObject m) {
        JsonObject info = new JsonObject();
        String poster = baseUrl + "images/poster/" + str(m, "id") + ".png";
        info.addProperty("name", str(m, "name"));
        info.addProperty("o_name", str(m, "name"));
        info.addProperty("movie_image", poster);
        info.addProperty("cover_big", poster);
        info.add("backdrop_path", backdrops("movie", m));
        info.addProperty("plot", str(m, "plot"));
        info.addProperty("description", str(m, "plot"));
        info.addProperty("cast", str(m, "cast"));
        info.addProperty("actors", str(m, "cast"));
        info.addProperty("director", str(m, "director"));
        info.addProperty("genre", str(m, "genre"));
        info.addProperty("releasedate", str(m, "year"));
        info.addProperty("country", str(m, "country"));
        info.addProperty("rating", str(m, "rating"));
        info.addProperty("rating_5based", rating5(m));
        addDuration(info, str(m, "media"));
        JsonObject movie = new JsonObject();
        movie.addProperty("stream_id", m.get("id").getAsInt());
        movie.addProperty("name", str(m, "name"));
        movie.addProperty("added", added(m, "added_days_ago"));
        movie.addProperty("category_id", str(m, "category"));
        movie.addProperty("container_extension", extension(m));
        movie.addProperty("custom_sid", "");
        movie.addProperty("direct_source", "");
        JsonObject o = new JsonObject();
        o.add("info", info);
        o.add("movie_data", movie);
        return o;
    }

    private static JsonObject seriesInfo(JsonObject s) {
        JsonArray seasons = new JsonArray();
        JsonObject episodes = new JsonObject();
        JsonArray seasonList = s.getAsJsonArray("seasons");
        for (int n = 1; n <= seasonList.size(); n++) {
            JsonArray eps = seasonList.get(n - 1).getAsJsonArray();
            JsonObject season = new JsonObject();
            season.addProperty("season_number", n);
            season.addProperty("name", "Temporada " + n);
            season.addProperty("episode_count", eps.size());
            season.addProperty("cover", baseUrl + "images/cover/" + str(s, "id") + ".png");
            seasons.add(season);
            JsonArray list = new JsonArray();
            for (int i = 0; i < eps.size(); i++) {
                JsonObject ep = eps.get(i).getAsJsonObject();
                JsonObject o = new JsonObject();
                o.addProperty("id", ep.get("id").getAsInt());
                o.addProperty("episode_num", i + 1);
                o.addProperty("title", String.format("%s - S%02dE%02d - %s", str(s, "name"), n, i + 1, str(ep, "title")));
                o.addProperty("container_extension", extension(ep));
                JsonObject info = new JsonObject();
                addDuration(info, str(ep, "media"));
                info.addProperty("movie_image", baseUrl + "images/episode/" + str(ep, "id") + ".png");
                info.addProperty("plot", str(ep, "title"));
                o.add("info", info);
                o.addProperty("custom_sid", "");
                o.addProperty("added", added(s, "modified_days_ago"));
                o.addProperty("season", n);
                o.addProperty("direct_source", "");
                list.add(o);
            }
            episodes.add(String.valueOf(n), list);
        }
        JsonObject o = new JsonObject();
        o.add("seasons", seasons);
        o.add("info", seriesDetails(s));
        o.add("episodes", episodes);
        return o;
    }

    private static JsonObject findEpisode(String id) {
        for (JsonElement s : data.getAsJsonArray("series")) {
            for (JsonElement season : s.getAsJsonObject().getAsJsonArray("seasons")) {
                for (JsonElement ep : season.getAsJsonArray()) {
                    if (str(ep.getAsJsonObject(), "id").equals(id)) return ep.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private static void addDuration(JsonObject info, String media) {
        int secs = data.getAsJsonObject("media").get(media).getAsInt();
        info.addProperty("duration_secs", secs);
        info.addProperty("duration", String.format("%02d:%02d:%02d", secs / 3600, secs / 60 % 60, secs % 60));
    }

    private static JsonArray backdrops(String kind, JsonObject o) {
        JsonArray a = new JsonArray();
        a.add(baseUrl + "images/backdrop/" + kind + "-" + str(o, "id") + ".png");
        return a;
    }

    private static String extension(JsonObject o) {
        String media = str(o, "media");
        return media.substring(media.lastIndexOf('.') + 1);
    }

    private static double rating5(JsonObject o) {
        return Math.round(o.get("rating").getAsDouble() * 5) / 10.0;
    }

    /** Epoch seconds, as text, of noon that many days before today. */
    private static String added(JsonObject o, String daysAgoField) {
        return String.valueOf(today().minusDays(o.get(daysAgoField).getAsInt()).atTime(12, 0).atZone(zone()).toEpochSecond());
    }

    // ---------------------------------------------------------------- EPG

    private static final class Programme {
        final ZonedDateTime start, stop;
        final String title, desc;

        Programme(ZonedDateTime start, ZonedDateTime stop, String title, String desc) {
            this.start = start;
            this.stop = stop;
            this.title = title;
            this.desc = desc;
        }
    }

    /** The channel's daily schedule laid over yesterday to three days ahead, each show running until the next. */
    private static List<Programme> programmes(JsonObject channel) {
        List<Programme> out = new ArrayList<>();
        if (!channel.has("schedule") || str(channel, "epg").isEmpty()) return out;
        JsonArray day = data.getAsJsonObject("schedules").getAsJsonArray(str(channel, "schedule"));
        for (int d = -1; d <= 3; d++) {
            LocalDate date = today().plusDays(d);
            for (int i = 0; i < day.size(); i++) {
                JsonArray p = day.get(i).getAsJsonArray();
                JsonArray next = day.get((i + 1) % day.size()).getAsJsonArray();
                LocalDate nextDate = i + 1 < day.size() ? date : date.plusDays(1);
                out.add(new Programme(date.atTime(LocalTime.parse(p.get(0).getAsString())).atZone(zone()),
                        nextDate.atTime(LocalTime.parse(next.get(0).getAsString())).atZone(zone()),
                        p.get(1).getAsString(), p.get(2).getAsString()));
            }
        }
        return out;
    }

    /** get_short_epg: the next {@code limit} programmes from the current one; get_simple_data_table: all of them. */
    private static JsonArray epgListings(JsonObject channel, boolean fromNow, int limit) {
        JsonArray out = new JsonArray();
        ZonedDateTime now = ZonedDateTime.now(zone());
        int id = 0;
        for (Programme p : programmes(channel)) {
            id++;
            if ((fromNow && !p.stop.isAfter(now)) || out.size() >= limit) continue;
            JsonObject o = new JsonObject();
            o.addProperty("id", String.valueOf(channel.get("id").getAsInt() * 1000 + id));
            o.addProperty("epg_id", "1");
            o.addProperty("title", p.title);
            o.addProperty("lang", "pt");
            o.addProperty("start", p.start.format(SQL_TIME));
            o.addProperty("end", p.stop.format(SQL_TIME));
            o.addProperty("description", p.desc);
            o.addProperty("channel_id", str(channel, "epg"));
            o.addProperty("start_timestamp", String.valueOf(p.start.toEpochSecond()));
            o.addProperty("stop_timestamp", String.valueOf(p.stop.toEpochSecond()));
            if (!fromNow) {
                o.addProperty("now_playing", !p.start.isAfter(now) && p.stop.isAfter(now) ? 1 : 0);
                o.addProperty("has_archive", 0);
            }
            out.add(o);
        }
        return out;
    }

    private static void xmltv(HttpExchange ex, Map<String, String> q) throws IOException {
        if (panelAccount(q) == null) {
            send(ex, 401, "text/plain", bytes("Unauthorized"));
            return;
        }
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tv generator-info-name=\"stub\">\n");
        for (JsonElement e : data.getAsJsonArray("channels")) {
            JsonObject c = e.getAsJsonObject();
            if (str(c, "epg").isEmpty()) continue;
            x.append("<channel id=\"").append(xml(str(c, "epg"))).append("\"><display-name>").append(xml(str(c, "name")))
                    .append("</display-name><icon src=\"").append(baseUrl).append("images/channel/").append(str(c, "id"))
                    .append(".png\"/></channel>\n");
        }
        for (JsonElement e : data.getAsJsonArray("channels")) {
            JsonObject c = e.getAsJsonObject();
            for (Programme p : programmes(c)) {
                x.append("<programme start=\"").append(p.start.format(XMLTV)).append("\" stop=\"").append(p.stop.format(XMLTV))
                        .append("\" channel=\"").append(xml(str(c, "epg"))).append("\"><title lang=\"pt\">").append(xml(p.title))
                        .append("</title><desc lang=\"pt\">").append(xml(p.desc)).append("</desc></programme>\n");
            }
        }
        x.append("</tv>\n");
        send(ex, 200, "application/xml; charset=utf-8", bytes(x.toString()));
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---------------------------------------------------------------- media

    private static void stream(HttpExchange ex, String type, String user, String pass, String file) throws IOException {
        Map<String, String> cred = new HashMap<>();
        cred.put("username", URLDecoder.decode(user, StandardCharsets.UTF_8));
        cred.put("password", URLDecoder.decode(pass, StandardCharsets.UTF_8));
        int dot = file.lastIndexOf('.');
        String id = dot < 0 ? file : file.substring(0, dot), ext = dot < 0 ? "" : file.substring(dot + 1);
        if (panelAccount(cred) == null) {
            send(ex, 401, "text/plain", bytes("Unauthorized"));
            return;
        }
        JsonObject item = type.equals("live") ? byId("channels", id) : type.equals("movie") ? byId("movies", id) : findEpisode(id);
        if (item == null) {
            send(ex, 404, "text/plain", bytes("Not found"));
        } else if (type.equals("live") && ext.equals("m3u8")) {
            send(ex, 200, "application/vnd.apple.mpegurl", bytes("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:"
                    + data.getAsJsonObject("media").get("live.ts").getAsInt() + "\n#EXT-X-MEDIA-SEQUENCE:0\n#EXTINF:"
                    + data.getAsJsonObject("media").get("live.ts").getAsInt() + ".0,\n" + id + ".ts\n#EXT-X-ENDLIST\n"));
        } else if (type.equals("live") && ext.equals("ts")) {
            sendFile(ex, "live.ts", "video/mp2t");
        } else if (!type.equals("live") && ext.equals(extension(item))) {
            sendFile(ex, str(item, "media"), ext.equals("mp4") ? "video/mp4" : "video/x-matroska");
        } else {
            send(ex, 404, "text/plain", bytes("Not found"));
        }
    }

    /** Sends a media file, honouring a single "bytes=a-b" range as players ask when they seek. */
    private static void sendFile(HttpExchange ex, String name, String type) throws IOException {
        byte[] all = Files.readAllBytes(DIR.resolve("media").resolve(name));
        String range = ex.getRequestHeaders().getFirst("Range");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (range == null || !range.startsWith("bytes=")) {
            send(ex, 200, type, all);
            return;
        }
        String[] r = range.substring(6).split("-", -1);
        int from = r[0].isEmpty() ? Math.max(0, all.length - Integer.parseInt(r[1])) : Integer.parseInt(r[0]);
        int to = r[0].isEmpty() || r[1].isEmpty() ? all.length - 1 : Math.min(Integer.parseInt(r[1]), all.length - 1);
        if (from >= all.length || from > to) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + all.length);
            send(ex, 416, type, new byte[0]);
            return;
        }
        ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + all.length);
        byte[] part = new byte[to - from + 1];
        System.arraycopy(all, from, part, 0, part.length);
        send(ex, 206, type, part);
    }

    private static void image(HttpExchange ex, String kind, String file) throws IOException {
        int[] size;
        switch (kind) {
            case "channel": size = new int[]{64, 64}; break;
            case "poster": case "cover": size = new int[]{60, 90}; break;
            case "backdrop": case "episode": size = new int[]{160, 90}; break;
            default: size = null;
        }
        if (size == null || !file.endsWith(".png")) {
            send(ex, 404, "text/plain", bytes("Not found"));
            return;
        }
        String key = kind + "/" + file;
        // A muted colour picked from the name, so neighbouring items look different.
        int h = key.hashCode();
        int rgb = ((64 + (h & 0x7f)) << 16) | ((64 + (h >> 8 & 0x7f)) << 8) | (64 + (h >> 16 & 0x7f));
        send(ex, 200, "image/png", images.computeIfAbsent(key, k -> png(size[0], size[1], rgb)));
    }

    private static byte[] png(int w, int h, int rgb) {
        byte[] raw = new byte[h * (1 + w * 3)];
        for (int y = 0, i = 0; y < h; y++) {
            raw[i++] = 0;
            for (int x = 0; x < w; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) z.write(buf, 0, deflater.deflate(buf));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        byte[] ihdr = {(byte) (w >> 24), (byte) (w >> 16), (byte) (w >> 8), (byte) w,
                (byte) (h >> 24), (byte) (h >> 16), (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0};
        chunk(out, "IHDR", ihdr);
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) {
        int n = body.length;
        out.writeBytes(new byte[]{(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n});
        CRC32 crc = new CRC32();
        crc.update(bytes(type));
        crc.update(body);
        out.writeBytes(bytes(type));
        out.writeBytes(body);
        long c = crc.getValue();
        out.writeBytes(new byte[]{(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
    }

    // ---------------------------------------------------------------- football

    private static void football(HttpExchange ex, String endpoint, Map<String, String> q) throws IOException {
        ZoneId zone = q.get("timezoneName") != null ? ZoneId.of(q.get("timezoneName")) : zone();
        JsonObject fb = data.getAsJsonObject("football");
        JsonObject o = new JsonObject();
        if (endpoint.equals("competitions")) {
            if (q.get("startDate") == null || q.get("endDate") == null) {
                sendJson(ex, 400, failure("startDate e endDate são obrigatórios"));
                return;
            }
            LocalDate from = LocalDate.parse(q.get("startDate"), BR_DATE), to = LocalDate.parse(q.get("endDate"), BR_DATE);
            JsonArray comps = new JsonArray(), countries = new JsonArray();
            for (JsonElement c : fb.getAsJsonArray("competitions")) {
                boolean active = false;
                for (JsonElement g : fb.getAsJsonArray("games")) {
                    LocalDate day = today().plusDays(g.getAsJsonObject().get("day").getAsInt());
                    active |= str(g.getAsJsonObject(), "competitionId").equals(str(c.getAsJsonObject(), "id"))
                            && !day.isBefore(from) && !day.isAfter(to);
                }
                if (active) comps.add(c);
            }
            for (JsonElement country : fb.getAsJsonArray("countries")) {
                for (JsonElement c : comps) {
                    if (str(c.getAsJsonObject(), "countryId").equals(str(country.getAsJsonObject(), "id"))) {
                        countries.add(country);
                        break;
                    }
                }
            }
            o.add("countries", countries);
            o.add("competitions", comps);
        } else {
            if (q.get("competitions") == null) {
                sendJson(ex, 400, failure("competitions é obrigatório"));
                return;
            }
            List<String> ids = List.of(q.get("competitions").split(","));
            if (failingCompetition != null && ids.contains(failingCompetition)) {
                sendJson(ex, 500, failure("Erro interno"));
                return;
            }
            JsonArray games = new JsonArray();
            for (JsonElement e : fb.getAsJsonArray("games")) {
                JsonObject g = e.getAsJsonObject();
                if (ids.contains(str(g, "competitionId"))) games.add(game(g, fb.getAsJsonObject("teams"), zone));
            }
            o.add("games", games);
        }
        sendJson(ex, 200, o);
    }

    /** A game with its start in the asked time zone; scores are null before kick-off and grow with the minutes played. */
    private static JsonObject game(JsonObject g, JsonObject teams, ZoneId zone) {
        ZonedDateTime start = today().plusDays(g.get("day").getAsInt()).atTime(LocalTime.parse(str(g, "time"))).atZone(zone());
        long played = Duration.between(start, ZonedDateTime.now(zone())).toMinutes();
        JsonObject o = new JsonObject();
        o.addProperty("id", g.get("id").getAsInt());
        o.addProperty("competitionId", g.get("competitionId").getAsInt());
        o.addProperty("startTime", start.withZoneSameInstant(zone).format(ISO));
        o.addProperty("statusText", played < 0 ? "Agendado" : played < GAME_MINUTES ? "Ao vivo" : "Encerrado");
        String[] sides = {"home", "away"};
        for (int i = 0; i < 2; i++) {
            JsonObject c = new JsonObject();
            c.addProperty("id", g.get(sides[i]).getAsInt());
            c.addProperty("name", str(teams, str(g, sides[i])));
            if (played >= 0) {
                int goals = g.getAsJsonArray("score").get(i).getAsInt();
                c.addProperty("score", played >= GAME_MINUTES ? goals : (int) (goals * played / GAME_MINUTES));
            }
            o.add(sides[i] + "Competitor", c);
        }
        return o;
    }

    // ---------------------------------------------------------------- helpers

    /** Dates and times are the JVM's local ones, as the app in the same JVM sees them. */
    private static ZoneId zone() {
        return ZoneId.systemDefault();
    }

    private static LocalDate today() {
        return LocalDate.now(zone());
    }

    private static String str(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            // Base64 keeps its "+" even when a client leaves it unescaped.
            q.put(k, k.equals("e") ? v.replace(' ', '+') : v);
        }
        return q;
    }

    private static void sendJson(HttpExchange ex, int code, JsonElement body) throws IOException {
        send(ex, code, "application/json; charset=utf-8", bytes(body.toString()));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (ex.getRequestMethod().equals("HEAD")) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
