/*
 * Resolves scanned card URLs offline from bundled assets: the constructor reads playlists/all.json
 * once into a list of playlist id, name and compiled pattern, and findSong tests a URL against
 * those patterns in file order. The first capture group of a match gives the song number, looked
 * up in that playlist's own asset, which is loaded on first use and kept in songCache. The result
 * carries title, artist, playlist name and one URL per provider.
 */
package de.vellezo.linkster;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.vellezo.linkster.model.SongResult;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Lokale Hitster-Playlist-Datenbank.
 * Lädt Playlist-Informationen aus Assets.
 */
public class PlaylistDatabase {

    private static PlaylistDatabase instance;
    private final Context context;

    private final List<PlaylistEntry> playlists = new ArrayList<>();
    /**
     * Keyed by playlist id; holds the "songs" object of each playlist file read so far.
     */
    private final Map<String, JsonObject> songCache = new HashMap<>();

    public static PlaylistDatabase getInstance(Context context) {
        if (instance == null) instance = new PlaylistDatabase(context);
        return instance;
    }

    public PlaylistDatabase(Context ctx) {
        // Keeps the application context, so the shared instance does not hold on to the calling
        // activity.
        this.context = ctx.getApplicationContext();
        loadIndex();
    }

    private void loadIndex() {
        try {
            JsonElement root = readAsset("playlists/all.json");
            for (JsonElement elem : root.getAsJsonArray()) {
                JsonObject obj = elem.getAsJsonObject();
                // Entries without a matcher, or marked "available": false, are left out; a missing
                // "available" counts as available.
                if (!obj.has("matcher") || (obj.has("available") && !obj.get("available").getAsBoolean())) {
                    continue;
                }
                String id      = obj.get("id").getAsString();
                String name    = obj.get("name").getAsString();
                // strip JavaScript-style regex delimiters and flags: /.../flags
                String patternStr = obj.get("matcher").getAsString().replaceAll("^/|/[a-z]*$", "");
                try {
                    Pattern pattern = Pattern.compile(patternStr);
                    playlists.add(new PlaylistEntry(id, name, pattern));
                } catch (Exception ignored) {}
            }
        } catch (Exception e) {
            throw new RuntimeException("Fehler beim Laden der Playlist-Datenbank: " + e.getMessage(), e);
        }
    }

    /**
     * Sucht einen Song anhand der gescannten QR-Code-URL.
     *
     * @param scannedUrl Die vom QR-Code gescannte URL
     * @return SongResult oder null wenn der Song nicht bekannt ist
     */
    public SongResult findSong(String scannedUrl) throws IOException {
        for (PlaylistEntry entry : playlists) {
            Matcher m = entry.matcher.matcher(scannedUrl);
            // The first playlist whose pattern matches decides; if that playlist lacks the song,
            // null is returned without trying later playlists.
            if (!m.find()) continue;

            String songIdStr = m.group(1);
            // Each pattern needs a first capture group of digits; a non-numeric group throws
            // NumberFormatException.
            int songId = Integer.parseInt(songIdStr);

            JsonObject    songs = getSongs(entry.id);
            // Going through int normalizes the key: "0042" is looked up as "42".
            JsonObject    song  = songs.getAsJsonObject(String.valueOf(songId));
            if (song == null) return null;

            String title  = song.get("title").getAsString();
            String artist = song.get("artistName").getAsString();
            Map<String, String> providerUrls = extractProviderUrls(song);

            return new SongResult(title, artist, entry.name, providerUrls);
        }
        return null;
    }

    private Map<String, String> extractProviderUrls(JsonObject song) {
        Map<String, String> result = new LinkedHashMap<>();
        JsonObject providers = song.getAsJsonObject("providers");
        if (providers == null) return result;

        for (Map.Entry<String, JsonElement> providerEntry : providers.entrySet()) {
            JsonObject regions = providerEntry.getValue().getAsJsonObject();
            // Takes the first non-empty region URL in JSON order, e.g. {"de": "", "us": "u"}
            // yields "u" for that provider.
            for (Map.Entry<String, JsonElement> regionEntry : regions.entrySet()) {
                String url = regionEntry.getValue().getAsString();
                if (url != null && !url.isEmpty()) {
                    result.put(providerEntry.getKey(), url);
                    break;
                }
            }
        }
        return result;
    }

    private JsonObject getSongs(String playlistId) throws IOException {
        if (songCache.containsKey(playlistId)) return songCache.get(playlistId);
        JsonObject songs = readAsset("playlists/" + playlistId + ".json")
                .getAsJsonObject()
                .getAsJsonObject("songs");
        songCache.put(playlistId, songs);
        return songs;
    }

    private JsonElement readAsset(String path) throws IOException {
        try (InputStream is = context.getAssets().open(path);
             InputStreamReader reader = new InputStreamReader(is, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader);
        }
    }

    private static class PlaylistEntry {
        final String id;
        final String name;
        final Pattern matcher;

        PlaylistEntry(String id, String name, Pattern matcher) {
            this.id = id;
            this.name = name;
            this.matcher = matcher;
        }
    }
}
