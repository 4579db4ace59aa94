/*
 * Stand-in for the app's photo-tagging backend, which cannot be had: a small HTTP server on
 * 127.0.0.1 that answers the V3 (Retrofit) and V2 (HttpRequest) calls of the app and takes the
 * upload PUTs, with request and response shapes taken from the app's own model classes. Labels
 * of photos come from a labels file (see PhotoLibrary); each uploaded face is its own person
 * until mapped.
 *
 * Start: mvn -q compile exec:java -Dexec.mainClass=server.PhotoServer -Dexec.args="8080 labels.txt"
 * and run the app with -Dpersonalphotos.server=http://127.0.0.1:8080
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PhotoServer {
    private final PhotoLibrary library = new PhotoLibrary();
    private final Gson gson = new Gson();
    private final Map<String, String> phoneUsers = new HashMap<>();
    private HttpServer http;
    private ExecutorService executor;
    private int port;

    /** A server whose photos are labelled from the given file (null for none). */
    public PhotoServer(Path labelsFile) throws IOException {
        if (labelsFile != null) library.loadLabels(labelsFile);
    }

    public static void main(String[] args) throws IOException {
        PhotoServer server = new PhotoServer(args.length > 1 ? Paths.get(args[1]) : null);
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Photo server stand-in on " + server.getBaseUrl());
    }

    /** Listens on 127.0.0.1 at the given port (0 for any free one). */
    public void start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool();
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
        this.port = http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public int getPort() {
        return port;
    }

    /** The value of the app's personalphotos.server setting for this server. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + port;
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        Object answer;
        try {
            String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
            int version = Math.max(path.indexOf("/V3/"), path.indexOf("/V2/"));
            String route = version >= 0 ? path.substring(version + 4) : path.substring(1);
            byte[] body = read(exchange.getRequestBody());
            synchronized (library) {
                answer = route(exchange, route, body);
            }
        } catch (HttpError e) {
            status = e.status;
            answer = map("error", e.getMessage());
        } catch (RuntimeException e) {
            status = 400;
            answer = map("error", String.valueOf(e));
        }
        byte[] out = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    private Object route(HttpExchange exchange, String route, byte[] body) {
        String method = exchange.getRequestMethod();
        if (route.startsWith("upload/") && method.equals("PUT")) return upload(route.substring(7), body);
        String text = new String(body, StandardCharsets.UTF_8);
        JsonObject json = text.trim().startsWith("{") ? new JsonParser().parse(text).getAsJsonObject() : new JsonObject();
        if (route.equals("login")) return login(json);
        PhotoLibrary.User user = library.user(userId(exchange));
        switch (method + " " + route) {
            case "GET android/config": return config();
            case "GET onboarding": return onboarding(user);
            case "POST image/upload/start": return startUpload(user, json);
            case "POST image/upload/newfinish": return finishUpload(user, json);
            case "POST image/upload/startface": return startFace(user, json);
            case "POST image/upload/finish": return finishFace(user, json);
            case "GET tags/poll": return poll(user, query(exchange));
            case "GET tags/search": return search(user, query(exchange).getOrDefault("q", ""));
            case "POST tags/related": return related(user, json);
            case "POST tag/rename": return rename(user, json);
            case "POST tag/mapCluster": return mapCluster(user, json);
            case "POST addContact": return addContact(user, json);
            case "POST photos/delete": return delete(user, json);
            case "POST externalsource/enable": return enableSource(user, json);
            case "POST photos": return networkPhotos(user, json);
            case "DELETE user":
                library.users.remove(user.id);
                return map();
            default: throw new HttpError(404, "no route " + method + " " + route);
        }
    }

    /** The user is the id before the colon of Authorization (device id or login id), else uId. */
    private String userId(HttpExchange exchange) {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String id = auth == null ? "" : auth.split(":")[0].trim();
        if (id.isEmpty()) id = String.valueOf(exchange.getRequestHeaders().getFirst("uId"));
        if (id.isEmpty() || id.equals("null")) throw new HttpError(401, "no user");
        return id;
    }

    private Object login(JsonObject json) {
        String phone = string(json, "value");
        if (phone.isEmpty()) throw new HttpError(400, "no login value");
        String userId = phoneUsers.computeIfAbsent(phone, p -> "user" + (phoneUsers.size() + 1));
        library.user(userId);
        return map("userId", userId, "userToken", UUID.randomUUID().toString());
    }

    private Object config() {
        Map<String, Object> engine = map("colorDepth", 10, "bilinear", true, "compression", 90, "minFileSize", 100 * 1024,
                "sampleSize", 1024, "smallestSide", 256);
        Map<String, Object> service = map("connectionTimeout", 30, "socketReadTimeout", 30, "forceReUpload", false,
                "endpoint", getBaseUrl() + "/V2/", "photosUploadedBeforePoll", 10, "engineParams", engine, "imageUploadBulkSize", 25);
        return map("serviceConfig", service, "uiConfig", map("albumThreshold", 1, "showUntagged", true), "expiresIn", 86400, "version", 2.2);
    }

    /** One onboarding image per label tag, the largest first, headed by the label. */
    private Object onboarding(PhotoLibrary.User user) {
        List<Map<String, Object>> tags = new ArrayList<>();
        for (Map<String, Object> tag : library.currentTags(user).values()) {
            if (((Number) tag.get("catId")).intValue() == PhotoLibrary.THINGS) tags.add(tag);
        }
        tags.sort((a, b) -> PhotoLibrary.photoHashes(b).size() - PhotoLibrary.photoHashes(a).size());
        List<Object> images = new ArrayList<>();
        for (Map<String, Object> tag : tags) images.add(map("headline", tag.get("label"), "pid", tag.get("coverPhoto")));
        return map("onboarding", images);
    }

    /** Upload slots for the photos this server does not hold yet; the others are not asked for. */
    private Object startUpload(PhotoLibrary.User user, JsonObject json) {
        List<Object> slots = new ArrayList<>();
        for (JsonElement element : array(json, "images")) {
            String md5 = string(element.getAsJsonObject(), "md5");
            PhotoLibrary.Photo photo = user.photos.get(md5);
            if (photo != null && photo.finished && !photo.deleted) continue;
            if (photo == null) {
                photo = new PhotoLibrary.Photo();
                photo.hash = md5;
                user.photos.put(md5, photo);
            }
            photo.deleted = false;
            photo.date = parseLong(string(element.getAsJsonObject(), "creation_date"));
            photo.serverId = UUID.randomUUID().toString();
            library.uploads.put(photo.serverId, photo);
            slots.add(slot(photo.serverId, md5));
        }
        return slots;
    }

    private Map<String, Object> slot(String serverId, String md5) {
        long now = System.currentTimeMillis() / 1000;
        return map("id", serverId, "md5", md5, "imageId", md5, "url", getBaseUrl() + "/upload/" + serverId,
                "expiresIn", 3600, "expiresAt", now + 3600);
    }

    /** The PUT to an upload URL: stores the bytes of the photo or face that the slot was made for; an empty body is refused. */
    private Object upload(String serverId, byte[] bytes) {
        if (bytes.length == 0) throw new HttpError(400, "empty upload " + serverId);
        Object target = library.uploads.get(serverId);
        if (target instanceof PhotoLibrary.Photo) {
            ((PhotoLibrary.Photo) target).bytes = bytes;
        } else if (target instanceof PhotoLibrary.Face) {
            ((PhotoLibrary.Face) target).bytes = bytes;
        } else {
            throw new HttpError(404, "no upload slot " + serverId);
        }
        return map("size", bytes.length);
    }

    private Object finishUpload(PhotoLibrary.User user, JsonObject json) {
        List<String> finished = new ArrayList<>();
        for (JsonElement element : array(json, "images")) {
            String id = string(element.getAsJsonObject(), "id");
            Object target = library.uploads.get(id);
            if (!(target instanceof PhotoLibrary.Photo) || user.photos.get(((PhotoLibrary.Photo) target).hash) != target
                    || ((PhotoLibrary.Photo) target).bytes == null) throw new HttpError(404, "not uploaded: " + id);
            PhotoLibrary.Photo photo = (PhotoLibrary.Photo) target;
            photo.finished = true;
            photo.folders.clear();
            for (JsonElement folder : array(element.getAsJsonObject(), "folders")) photo.folders.add(folder.getAsString());
            finished.add(id);
        }
        return map("images", finished);
    }

    private Object startFace(PhotoLibrary.User user, JsonObject json) {
        JsonObject faceJson = json.getAsJsonObject("face"), photoJson = json.getAsJsonObject("photo");
        if (faceJson == null || photoJson == null) throw new HttpError(400, "face and photo needed");
        PhotoLibrary.Face face = new PhotoLibrary.Face();
        face.fid = string(faceJson, "id");
        face.photoHash = string(photoJson, "id");
        face.x = faceJson.get("x").getAsInt();
        face.y = faceJson.get("y").getAsInt();
        face.width = faceJson.get("width").getAsInt();
        face.height = faceJson.get("height").getAsInt();
        face.photoWidth = photoJson.get("width").getAsInt();
        face.photoHeight = photoJson.get("height").getAsInt();
        face.serverId = UUID.randomUUID().toString();
        library.uploads.put(face.serverId, face);
        PhotoLibrary.Face known = user.faces.get(face.fid);
        if (known != null) face.personId = known.personId;
        user.faces.put(face.fid, face);
        return slot(face.serverId, face.photoHash);
    }

    /** A finished face becomes a person of its own unless it already belongs to one. */
    private Object finishFace(PhotoLibrary.User user, JsonObject json) {
        List<String> finished = new ArrayList<>();
        for (JsonElement element : array(json, "images")) {
            Object target = library.uploads.get(element.getAsString());
            if (!(target instanceof PhotoLibrary.Face) || user.faces.get(((PhotoLibrary.Face) target).fid) != target
                    || ((PhotoLibrary.Face) target).bytes == null) throw new HttpError(404, "not uploaded: " + element.getAsString());
            PhotoLibrary.Face face = (PhotoLibrary.Face) target;
            face.finished = true;
            if (face.personId == 0) face.personId = user.tagId("face:" + face.fid);
            finished.add(face.serverId);
        }
        return map("images", finished);
    }

    /** One page of the tags changed since previousPollId; page 0 fixes the list and the new poll id. */
    @SuppressWarnings("unchecked")
    private Object poll(PhotoLibrary.User user, Map<String, String> query) {
        long previous = parseLong(query.getOrDefault("previousPollId", "-1"));
        int page = (int) parseLong(query.getOrDefault("page", "0"));
        int perPage = Math.max(1, (int) parseLong(query.getOrDefault("tagsPerPage", "100")));
        Object[] changes = user.pollPages.get(String.valueOf(previous));
        if (page == 0 || changes == null) {
            changes = library.pollChanges(user, previous);
            user.pollPages.put(String.valueOf(previous), changes);
        }
        List<Map<String, Object>> tags = (List<Map<String, Object>>) changes[0];
        int pages = Math.max(1, (tags.size() + perPage - 1) / perPage);
        List<Map<String, Object>> slice = tags.subList(Math.min(tags.size(), page * perPage), Math.min(tags.size(), (page + 1) * perPage));
        // My Stuff order: the label tags by photo count, largest first.
        List<Map<String, Object>> ranked = new ArrayList<>(library.currentTags(user).values());
        ranked.removeIf(tag -> ((Number) tag.get("catId")).intValue() != PhotoLibrary.THINGS);
        ranked.sort((a, b) -> PhotoLibrary.photoHashes(b).size() - PhotoLibrary.photoHashes(a).size());
        Map<String, Object> order = new LinkedHashMap<>();
        for (Map<String, Object> tag : ranked) order.put(String.valueOf(tag.get("id")), order.size());
        return map("tags", new ArrayList<>(slice), "pages", pages, "pollId", changes[1], "pollNextSecs", tags.isEmpty() ? -1 : 5,
                "myStuffOrder", order, "pollFrom", System.currentTimeMillis());
    }

    /** Results over the stored tags: one per matching tag, with its photos as images. */
    private Object search(PhotoLibrary.User user, String q) {
        String query = q;
        for (int i = 0; i < 2 && (query.contains("%") || query.contains("+")); i++) query = decode(query);
        boolean[] exact = new boolean[1];
        List<Object> results = new ArrayList<>();
        for (Map<String, Object> tag : library.search(user, query, exact)) {
            List<String> images = PhotoLibrary.photoHashes(tag);
            List<Object> ids = new ArrayList<>();
            ids.add(tag.get("id"));
            results.add(map("name", tag.get("label"), "message", tag.get("label"), "coverImage", images.get(0), "images", images,
                    "additionalImages", new ArrayList<>(), "tags", ids, "score", exact[0] ? 1.0 : 0.5,
                    "type", ((Number) tag.get("catId")).intValue() == PhotoLibrary.FACES ? 2 : 1, "sortedByScore", false));
        }
        Map<String, Object> attributes = map("correctedQuery", query, "isExactMatch", exact[0], "isPartialMatch", !exact[0] && !results.isEmpty(),
                "isConstituentUsed", false, "isSimilarUsed", false, "isSpellingCorrected", false, "isStemmingUsed", false);
        return map("imagesResult", results, "attributes", attributes);
    }

    /** Tags sharing photos with the tags that match a keyword, most shared first; similar: the matching labels. */
    private Object related(PhotoLibrary.User user, JsonObject json) {
        List<String> words = new ArrayList<>();
        for (JsonElement keyword : array(json, "keywords")) words.add(decode(keyword.getAsString()));
        Map<Integer, Map<String, Object>> tags = library.currentTags(user);
        List<String> matchedPhotos = new ArrayList<>(), similar = new ArrayList<>();
        List<Object> matchedIds = new ArrayList<>();
        for (String word : words) for (Map<String, Object> tag : library.search(user, word, new boolean[1])) {
            if (matchedIds.contains(tag.get("id"))) continue;
            matchedPhotos.addAll(PhotoLibrary.photoHashes(tag));
            matchedIds.add(tag.get("id"));
            similar.add((String) tag.get("label"));
        }
        Map<Integer, Integer> shared = new HashMap<>();
        Map<String, String> covers = new HashMap<>();
        for (Map<String, Object> tag : tags.values()) {
            if (matchedIds.contains(tag.get("id"))) continue;
            int count = 0;
            for (String hash : PhotoLibrary.photoHashes(tag)) if (matchedPhotos.contains(hash)) count++;
            if (count > 0) {
                shared.put((Integer) tag.get("id"), count);
                covers.put(String.valueOf(tag.get("id")), PhotoLibrary.photoHashes(tag).get(0));
            }
        }
        List<Integer> related = new ArrayList<>(shared.keySet());
        related.sort((a, b) -> shared.get(b) - shared.get(a));
        return map("related", related, "coverImages", covers, "similar", similar);
    }

    private Object rename(PhotoLibrary.User user, JsonObject json) {
        int id = Integer.parseInt(string(json, "tId"));
        if (!library.currentTags(user).containsKey(id)) throw new HttpError(404, "no tag " + id);
        user.renames.put(id, string(json, "label"));
        return map("id", id, "label", string(json, "label"));
    }

    /** Moves every face of person tid to person mapTid; tid is then gone. */
    private Object mapCluster(PhotoLibrary.User user, JsonObject json) {
        int from = json.get("tid").getAsInt(), to = json.get("mapTid").getAsInt();
        int moved = 0;
        for (PhotoLibrary.Face face : user.faces.values()) {
            if (face.personId == from) {
                face.personId = to;
                moved++;
            }
        }
        if (moved == 0) throw new HttpError(404, "no person " + from);
        return map("tid", to, "faces", moved);
    }

    private Object addContact(PhotoLibrary.User user, JsonObject json) {
        user.contacts.add(gson.fromJson(json, Map.class));
        return map();
    }

    private Object delete(PhotoLibrary.User user, JsonObject json) {
        List<String> deleted = new ArrayList<>();
        for (JsonElement element : array(json, "images")) {
            PhotoLibrary.Photo photo = user.photos.get(element.getAsString());
            if (photo != null && !photo.deleted) {
                photo.deleted = true;
                photo.bytes = null;
                deleted.add(photo.hash);
            }
        }
        return map("images", deleted);
    }

    private Object enableSource(PhotoLibrary.User user, JsonObject json) {
        if (string(json, "access_token").isEmpty()) throw new HttpError(400, "no access token");
        user.sources.add(gson.fromJson(json, Map.class));
        return map();
    }

    /** Network photos (V3 "photos" with url/pId, V2 "/photos" with pId/url) are stored as finished photos. */
    private Object networkPhotos(PhotoLibrary.User user, JsonObject json) {
        List<String> ids = new ArrayList<>();
        for (JsonElement element : array(json, "photos")) {
            String id = string(element.getAsJsonObject(), "pId");
            PhotoLibrary.Photo photo = user.photos.computeIfAbsent(id, k -> new PhotoLibrary.Photo());
            photo.hash = id;
            photo.url = string(element.getAsJsonObject(), "url");
            photo.date = parseLong(id);
            photo.finished = true;
            photo.deleted = false;
            ids.add(id);
        }
        return map("pIds", ids);
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) query.put(decode(pair.substring(0, equals)), decode(pair.substring(equals + 1)));
        }
        return query;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    private static JsonArray array(JsonObject json, String key) {
        return json.has(key) && json.get(key).isJsonArray() ? json.getAsJsonArray(key) : new JsonArray();
    }

    private static String string(JsonObject json, String key) {
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : "";
    }

    private static long parseLong(String text) {
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    private static class HttpError extends RuntimeException {
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }
}
