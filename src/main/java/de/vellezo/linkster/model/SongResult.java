/*
 * Holds one song's title, artist and playlist name with a map from provider key to URL. A caller
 * gets a service's link by passing its key to getUrlFor.
 */
package de.vellezo.linkster.model;

import java.util.Map;

/** Song-Metadaten + URLs pro Streaming-Dienst. */
public class SongResult {
    public final String title;
    public final String artist;
    public final String playlistName;
    public final Map<String, String> providerUrls;

    public SongResult(String title, String artist, String playlistName,
                      Map<String, String> providerUrls) {
        this.title = title;
        this.artist = artist;
        this.playlistName = playlistName;
        // The map is stored as given, so later changes by the caller show through here.
        this.providerUrls = providerUrls;
    }

    /**
     * Returns null when the map has no entry for the key.
     */
    public String getUrlFor(String providerKey) {
        return providerUrls.get(providerKey);
    }

    @Override
    public String toString() { return artist + " – " + title; }
}
