/*
 * Robolectric tests of AudioFP.searchSongInfo against StubServer, using files written into the
 * app's files folder. Catalogue songs must be recognised with code 22000 and their full details,
 * random audio must get 22001, and a missing or too-short file must throw AudioFPException with
 * codes 1 and 255. The upload count is read from StubServer's request log, so it is cleared at the
 * start of the first test and accumulates from there.
 */
package com.ixderex.mp3.android.audiofp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Random;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.Catalogue;
import stub.StubServer;

// By name: the first search must run under PCMConfig's initial values, so that it gets the 22900 round.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner.class)
public class AudioFPTest {

    /**
     * This is the request-log entry of one fingerprint upload; uploads() counts exact matches
     * only, so it must match the log's method-and-host form character for character.
     */
    private static final String AFP = "POST openapi.baidu.com/file/2.0/music/song/afp";

    private final Context ctx = RuntimeEnvironment.getApplication();

    private File write(String name, byte[] data) throws IOException {
        File f = new File(ctx.getFilesDir(), name);
        Files.write(f.toPath(), data);
        return f;
    }

    private long uploads() {
        return StubServer.requests().stream().filter(AFP::equals).count();
    }

    @Test
    public void aRecognisesCatalogueSongs() throws Exception {
        StubServer.start();
        StubServer.clearRequests();
        AudioFP afp = new AudioFP(ctx);
        // Songs 3 and 4 run in this order and the count is cumulative since the clear. Song 3
        // costs 2 uploads (the 22900 reply, then the repeat), and song 4 adds just 1, giving 3.
        for (int i = 3; i <= 4; i++) {
            Catalogue.Song song = Catalogue.get().songs().get(i);
            SongDetails sd = afp.searchSongInfo(write("song" + i + ".mp3", song.audio()).getPath());
            assertEquals(22000, sd.getErrorCode());
            assertEquals(song.id + "|" + song.title + "|" + song.author + "|" + song.album + "|" + song.lrclink,
                    sd.id + "|" + sd.title + "|" + sd.singer + "|" + sd.album + "|" + sd.lrclink);
            // the first search is answered 22900 with the server's PCM parameters and repeated under them
            assertEquals(i == 3 ? 2 : 3, uploads());
        }
    }

    @Test
    public void errorPaths() throws Exception {
        StubServer.start();
        AudioFP afp = new AudioFP(ctx);
        // Twenty seconds of random bytes is long enough to fingerprint but matches no catalogue
        // song; seed 5 makes the bytes the same on every run.
        byte[] unknown = new byte[20 * Catalogue.BYTES_PER_SECOND];
        new Random(5).nextBytes(unknown);
        assertEquals(22001, afp.searchSongInfo(write("unknown.mp3", unknown).getPath()).getErrorCode());
        try {
            afp.searchSongInfo(new File(ctx.getFilesDir(), "none.mp3").getPath());
            fail();
        } catch (AudioFPException e) {
            assertEquals(1, e.getErrorCode());
        }
        // too short for the sample window: no fingerprint
        try {
            afp.searchSongInfo(write("short.mp3", new byte[100]).getPath());
            fail();
        } catch (AudioFPException e) {
            assertEquals(255, e.getErrorCode());
        }
    }
}
