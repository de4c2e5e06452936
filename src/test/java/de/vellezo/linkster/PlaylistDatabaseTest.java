package de.vellezo.linkster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import de.vellezo.linkster.model.SongResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.Map;

/** Looks cards up in the playlist data shipped in the app's assets. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistDatabaseTest {

    private static SongResult find(String url) throws IOException {
        return PlaylistDatabase.getInstance(RuntimeEnvironment.getApplication()).findSong(url);
    }

    @Test
    public void cardUrlGivesItsSong() throws IOException {
        SongResult song = find("https://karten.example/klassiker?karte=12&v=2");
        assertEquals("Alte Straßen", song.title);
        assertEquals("Greta Stein", song.artist);
        assertEquals("Klassiker", song.playlistName);
        assertEquals(Map.of("deezer", "https://musik.example/deezer/track/2012",
                "appleMusic", "https://musik.example/apple/track/2012"), song.providerUrls);
    }

    @Test
    public void firstNonEmptyRegionWinsAndLeadingZerosFindTheSong() throws IOException {
        SongResult song = find("https://karten.example/sommer/00001");
        assertEquals("Sonne über dem Hafen", song.title);
        assertEquals("https://musik.example/spotify/track/1001", song.getUrlFor("spotify"));
    }

    @Test
    public void unknownNumberUnavailablePlaylistAndForeignUrlGiveNull() throws IOException {
        assertNull(find("https://karten.example/sommer/99"));
        assertNull(find("https://karten.example/archiv/1"));
        assertNull(find("https://andere.example/sommer/1"));
    }
}
