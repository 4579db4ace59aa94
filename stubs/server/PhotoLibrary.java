/*
 * Stand-in for the app's photo-tagging backend, which cannot be had: the state of the local
 * server (see PhotoServer). It keeps users, photos, faces, people, renames and deletions, and
 * computes the tags, events, people and near-duplicates from them. What a photo shows cannot be
 * recognised here: its labels and near-duplicate group come from the labels file.
 */
package server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

/** All state of the stand-in server; callers hold its lock for each request. */
class PhotoLibrary {
    static final int THINGS = 1, FACES = 3, DOCUMENT = 9, NEAR_DUPLICATE = 10, EVENT = 11;

    /** Labels per photo key (hash, file name or network id); "dup=group" entries name a group. */
    final Map<String, List<String>> labels = new HashMap<>();
    final Map<String, User> users = new HashMap<>();
    /** The photo or face that each upload slot (server id) was handed out for. */
    final Map<String, Object> uploads = new HashMap<>();

    static class Photo {
        String hash, serverId, url;
        long date;
        byte[] bytes;
        boolean finished, deleted;
        List<String> folders = new ArrayList<>();
    }

    static class Face {
        String fid, serverId, photoHash;
        int x, y, width, height, photoWidth, photoHeight, personId;
        byte[] bytes;
        boolean finished;
    }

    static class User {
        final String id;
        final Map<String, Photo> photos = new LinkedHashMap<>();
        final Map<String, Face> faces = new LinkedHashMap<>();
        final Map<String, Integer> tagIds = new HashMap<>();
        final Map<Integer, String> renames = new HashMap<>();
        final Map<Integer, Map<String, String>> pollSnapshots = new TreeMap<>();
        final Map<String, Object[]> pollPages = new HashMap<>();
        final List<Map<String, Object>> sources = new ArrayList<>(), contacts = new ArrayList<>();
        int nextId = 1;

        User(String id) {
            this.id = id;
        }

        int tagId(String key) {
            Integer id = tagIds.get(key);
            if (id == null) {
                id = nextId++;
                tagIds.put(key, id);
            }
            return id;
        }
    }

    /** Reads "key: label, label, dup=group" lines; a key naming a file beside it also keys its hash. */
    void loadLabels(Path file) throws IOException {
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            int colon = line.indexOf(':');
            if (line.trim().startsWith("#") || colon < 0) continue;
            String key = line.substring(0, colon).trim();
            List<String> values = new ArrayList<>();
            for (String value : line.substring(colon + 1).split(",")) {
                if (!value.trim().isEmpty()) values.add(value.trim());
            }
            labels.put(key, values);
            Path photo = file.toAbsolutePath().getParent().resolve(key);
            if (Files.isRegularFile(photo)) labels.put(hash(Files.readAllBytes(photo)), values);
        }
    }

    /** The app's photo hash: the first 9 hex digits of the MD5 of the file. */
    static String hash(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) hex.append(String.format("%02x", b));
            return hex.substring(0, 9);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    User user(String id) {
        User user = users.get(id);
        if (user == null) {
            user = new User(id);
            users.put(id, user);
        }
        return user;
    }

    List<String> labelsOf(Photo photo) {
        List<String> found = labels.get(photo.hash);
        if (found == null && photo.url != null) found = labels.get(photo.url.substring(photo.url.lastIndexOf('/') + 1));
        return found != null ? found : new ArrayList<>();
    }

    /** The labels and the near-duplicate group, without the "dup=" entry. */
    List<String> tagLabels(Photo photo) {
        List<String> result = new ArrayList<>();
        for (String label : labelsOf(photo)) if (!label.startsWith("dup=")) result.add(label);
        return result;
    }

    String duplicateGroup(Photo photo) {
        for (String label : labelsOf(photo)) if (label.startsWith("dup=")) return label.substring(4);
        return null;
    }

    /** Every tag the user's finished, undeleted photos and faces make now, by tag id. */
    Map<Integer, Map<String, Object>> currentTags(User user) {
        Map<Integer, Map<String, Object>> tags = new TreeMap<>();
        Map<Integer, List<Photo>> members = new HashMap<>();
        Map<Integer, String[]> kinds = new HashMap<>();
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US), title = new SimpleDateFormat("MMMM d, yyyy", Locale.US);
        day.setTimeZone(TimeZone.getTimeZone("UTC"));
        title.setTimeZone(TimeZone.getTimeZone("UTC"));
        for (Photo photo : user.photos.values()) {
            if (!photo.finished || photo.deleted) continue;
            List<String[]> keys = new ArrayList<>();
            for (String label : tagLabels(photo)) {
                boolean document = label.equalsIgnoreCase("document") || label.equalsIgnoreCase("screenshot");
                keys.add(new String[]{"label:" + label.toLowerCase(Locale.US), label, String.valueOf(document ? DOCUMENT : THINGS)});
            }
            if (photo.date > 0) keys.add(new String[]{"day:" + day.format(photo.date), title.format(photo.date), String.valueOf(EVENT)});
            String group = duplicateGroup(photo);
            if (group != null) keys.add(new String[]{"dup:" + group, group, String.valueOf(NEAR_DUPLICATE)});
            for (String[] key : keys) {
                int id = user.tagId(key[0]);
                kinds.put(id, key);
                members.computeIfAbsent(id, k -> new ArrayList<>()).add(photo);
            }
        }
        for (Map.Entry<Integer, List<Photo>> entry : members.entrySet()) {
            int category = Integer.parseInt(kinds.get(entry.getKey())[2]);
            // An event is a day with at least two photos, a near-duplicate group at least two photos.
            if ((category == EVENT || category == NEAR_DUPLICATE) && entry.getValue().size() < 2) continue;
            List<Object> photos = new ArrayList<>();
            for (Photo photo : entry.getValue()) photos.add(photoJson(photo.hash, null));
            tags.put(entry.getKey(), tagJson(entry.getKey(), category, label(user, entry.getKey(), kinds.get(entry.getKey())[1]),
                    entry.getValue().get(0).hash, photos));
        }
        Map<Integer, List<Face>> people = new TreeMap<>();
        for (Face face : user.faces.values()) {
            Photo photo = user.photos.get(face.photoHash);
            if (face.finished && (photo == null || !photo.deleted)) people.computeIfAbsent(face.personId, k -> new ArrayList<>()).add(face);
        }
        for (Map.Entry<Integer, List<Face>> person : people.entrySet()) {
            List<Object> photos = new ArrayList<>();
            for (Face face : person.getValue()) photos.add(photoJson(face.photoHash, face));
            tags.put(person.getKey(), tagJson(person.getKey(), FACES, label(user, person.getKey(), ""), person.getValue().get(0).fid, photos));
        }
        return tags;
    }

    private static String label(User user, int id, String label) {
        return user.renames.containsKey(id) ? user.renames.get(id) : label;
    }

    static Map<String, Object> tagJson(int id, int category, String label, String cover, List<Object> photos) {
        Map<String, Object> tag = new LinkedHashMap<>();
        tag.put("id", id);
        tag.put("label", label);
        tag.put("catId", category);
        tag.put("coverPhoto", cover);
        tag.put("photos", photos);
        tag.put("viewType", 0);
        tag.put("albumScore", photos.size());
        tag.put("deleted", photos.isEmpty());
        return tag;
    }

    private static Map<String, Object> photoJson(String hash, Face face) {
        Map<String, Object> photo = new LinkedHashMap<>();
        photo.put("pId", hash);
        photo.put("score", 1.0);
        photo.put("imageConfidence", 1);
        if (face != null) {
            Map<String, Object> meta = new LinkedHashMap<>();
            meta.put("fid", face.fid);
            meta.put("fid_X", String.valueOf(face.x));
            meta.put("fid_Y", String.valueOf(face.y));
            meta.put("fid_width", String.valueOf(face.width));
            meta.put("fid_height", String.valueOf(face.height));
            meta.put("pid_width", String.valueOf(face.photoWidth));
            meta.put("pid_height", String.valueOf(face.photoHeight));
            photo.put("meta", meta);
        }
        return photo;
    }

    @SuppressWarnings("unchecked")
    static List<String> photoHashes(Map<String, Object> tag) {
        List<String> hashes = new ArrayList<>();
        for (Object photo : (List<Object>) tag.get("photos")) hashes.add((String) ((Map<String, Object>) photo).get("pId"));
        return hashes;
    }

    /**
     * The tags changed since previousPollId (all of them for an unknown id), each tag that is gone
     * sent once as deleted and empty; returns {changed tags, new poll id}.
     */
    Object[] pollChanges(User user, long previousPollId) {
        com.google.gson.Gson gson = new com.google.gson.Gson();
        Map<String, String> before = user.pollSnapshots.getOrDefault((int) previousPollId, new HashMap<>());
        Map<String, String> now = new HashMap<>();
        List<Map<String, Object>> changed = new ArrayList<>();
        Map<Integer, Map<String, Object>> tags = currentTags(user);
        for (Map.Entry<Integer, Map<String, Object>> tag : tags.entrySet()) {
            String json = gson.toJson(tag.getValue());
            now.put(String.valueOf(tag.getKey()), json);
            if (!json.equals(before.get(String.valueOf(tag.getKey())))) changed.add(tag.getValue());
        }
        for (String id : before.keySet()) {
            if (now.containsKey(id)) continue;
            Map<String, Object> gone = gson.fromJson(before.get(id), Map.class);
            changed.add(tagJson(Integer.parseInt(id), ((Number) gone.get("catId")).intValue(), "", "", new ArrayList<>()));
        }
        int pollId = user.nextId++;
        user.pollSnapshots.put(pollId, now);
        while (user.pollSnapshots.size() > 5) user.pollSnapshots.remove(user.pollSnapshots.keySet().iterator().next());
        return new Object[]{changed, pollId};
    }

    /** Tags whose label holds a word of the query, none when a word is in no label; a full-label match gives only those. */
    List<Map<String, Object>> search(User user, String query, boolean[] exact) {
        List<String> words = Arrays.asList(query.toLowerCase(Locale.US).trim().split("\\s+"));
        List<Map<String, Object>> exactTags = new ArrayList<>(), partialTags = new ArrayList<>();
        for (Map<String, Object> tag : currentTags(user).values()) {
            String label = ((String) tag.get("label")).toLowerCase(Locale.US);
            if (label.isEmpty()) continue;
            if (label.equals(String.join(" ", words))) {
                exactTags.add(tag);
            } else {
                for (String word : words) {
                    if (!word.isEmpty() && Arrays.asList(label.split("\\s+")).stream().anyMatch(w -> w.startsWith(word))) {
                        partialTags.add(tag);
                        break;
                    }
                }
            }
        }
        exact[0] = !exactTags.isEmpty();
        for (String word : words) {
            boolean inLabel = partialTags.stream().anyMatch(tag -> Arrays.stream(((String) tag.get("label")).toLowerCase(Locale.US).split("\\s+"))
                    .anyMatch(labelWord -> labelWord.startsWith(word)));
            if (!exact[0] && !word.isEmpty() && !inLabel) return new ArrayList<>();
        }
        return exactTags.isEmpty() ? partialTags : exactTags;
    }
}
