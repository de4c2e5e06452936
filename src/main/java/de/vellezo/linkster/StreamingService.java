/*
 * Lists eight streaming services, each pairing a display name, a provider key, an Android package
 * name and a background-playback flag. The key is what SongResult.getUrlFor is given to find a
 * song's URL for that service. toString returns the display name, so a constant prints as, for
 * example, "Apple Music".
 */
package de.vellezo.linkster;

/** Unterstützte Streaming-Dienste. */
public enum StreamingService {
    DEEZER("Deezer", "deezer", "deezer.android.app", true),
    SPOTIFY("Spotify", "spotify", "com.spotify.music", true),
    APPLE_MUSIC("Apple Music", "appleMusic", "com.apple.android.music", true),
    AMAZON("Amazon Music", "amazonMusic", "com.amazon.mp3", true),
    TIDAL("Tidal", "tidal", "com.aspiro.tidal", true),
    SOUNDCLOUD("SoundCloud", "soundcloud", "com.soundcloud.android", true),
    YOUTUBE("YouTube", "youtube", "com.google.android.youtube", false),
    YOUTUBE_MUSIC("YouTube Music", "youtubeMusic", "com.google.android.apps.youtube.music", false);

    public final String displayName;
    /**
     * Lookup key into SongResult.providerUrls; SPOTIFY, for example, uses "spotify".
     */
    public final String providerKey;
    public final String packageName;
    /**
     * False only for YOUTUBE and YOUTUBE_MUSIC.
     */
    public final boolean backgroundPlayback;

    StreamingService(String displayName, String providerKey, String packageName, boolean backgroundPlayback) {
        this.displayName = displayName;
        this.providerKey = providerKey;
        this.packageName = packageName;
        this.backgroundPlayback = backgroundPlayback;
    }

    @Override
    public String toString() { return displayName; }
}
