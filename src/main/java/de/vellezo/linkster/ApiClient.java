package de.vellezo.linkster;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.vellezo.linkster.model.SongResult;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Kommuniziert mit dem Linkster-Server.
 * URL-Muster: {BASE_URL}/resolve?url={SCANNED_URL}
 * Antwort:    { "found", "title", "artist", "playlist", "providers" }
 */
public class ApiClient {

    /**
     * Base of every request; resolve() appends "/resolve" and the scanned URL as the "url" query
     * parameter. The system property "linkster.baseUrl", when set, takes its place.
     */
    private static final String BASE_URL = "https://linkster-server.example/api";

    private final OkHttpClient http = new OkHttpClient();

    private static ApiClient instance;
    /**
     * Lazy singleton with no synchronization; two threads calling this at once can each create a
     * client.
     */
    public static ApiClient getInstance() {
        if (instance == null) instance = new ApiClient();
        return instance;
    }

    /**
     * Löst die gescannte URL über den Server auf.
     * Muss von einem Background-Thread aufgerufen werden.
     *
     * @return SongResult oder null wenn der Song nicht gefunden wurde
     */
    public SongResult resolve(String scannedUrl) throws IOException {
        // addQueryParameter percent-encodes the scanned URL, so its own "?" and "&" stay inside
        // the one parameter.
        HttpUrl url = HttpUrl.parse(System.getProperty("linkster.baseUrl", BASE_URL) + "/resolve")
                .newBuilder()
                .addQueryParameter("url", scannedUrl)
                .build();

        Request request = new Request.Builder().url(url).build();

        // try-with-resources closes the response and frees its connection on every path, including
        // the thrown error.
        try (Response response = http.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("Server-Fehler: " + response.code());
            }
            String body = response.body().string();
            return parse(body);
        }
    }

    private SongResult parse(String json) {
        JsonObject obj = JsonParser.parseString(json).getAsJsonObject();

        // A false "found" means an unknown card and yields null; a missing "found", "title",
        // "artist" or "playlist" field throws instead.
        if (!obj.get("found").getAsBoolean()) {
            return null;
        }

        String title    = obj.get("title").getAsString();
        String artist   = obj.get("artist").getAsString();
        String playlist = obj.get("playlist").getAsString();

        // LinkedHashMap keeps the providers in the server's order; a missing "providers" object
        // gives an empty map, not null.
        Map<String, String> providers = new LinkedHashMap<>();
        JsonObject prov = obj.getAsJsonObject("providers");
        if (prov != null) {
            for (Map.Entry<String, JsonElement> e : prov.entrySet()) {
                providers.put(e.getKey(), e.getValue().getAsString());
            }
        }

        return new SongResult(title, artist, playlist, providers);
    }
}
