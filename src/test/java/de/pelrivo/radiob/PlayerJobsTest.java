package de.pelrivo.radiob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import de.pelrivo.webapp.library.player.Player;

/**
 * The player jobs as the page runs them: bridge requests through PlayerCommands, MainActivity's player
 * handler, Player and the bound ExoPlayerService; audio is a WAV served on 127.0.0.1 (the stream "live"
 * with ICY metadata). Under Robolectric the audio sink takes data as fast as it comes, so positions are
 * checked while paused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppDriver.RecordingWebView.class)
public class PlayerJobsTest {

    private static final String ICY_TITLE = "Singer - Song";
    private MockWebServer server;
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        byte[] wav = wav(60);
        Buffer live = icy(wav(600), 8000);
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                MockResponse response = new MockResponse().setHeader("Content-Type", "audio/wav");
                if (request.getPath().startsWith("/live") && "1".equals(request.getHeader("Icy-MetaData"))) {
                    // a live radio stream: ten minutes at four times its pace, with ICY metadata
                    return response.setHeader("icy-metaint", 8000).setBody(live.clone()).throttleBody(64_000, 1, TimeUnit.SECONDS);
                }
                return response.setBody(new Buffer().write(wav));
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        app = AppDriver.launch();
        assertTrue(app.waitForMainPage(60_000));
        app.pageFinished();
    }

    @After
    public void tearDown() throws Exception {
        app.close();
        server.shutdown();
    }

    /** A mono 16-bit PCM WAV of a 440 Hz tone. */
    static byte[] wav(int seconds) {
        int rate = 8000;
        int samples = rate * seconds;
        ByteBuffer out = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        out.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVE".getBytes());
        out.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2)
                .putShort((short) 2).putShort((short) 16);
        out.put("data".getBytes()).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            out.putShort((short) (Math.sin(i * 2 * Math.PI * 440 / rate) * 8000));
        }
        return out.array();
    }

    /** The bytes as an ICY server sends them: a metadata block after every interval, the title in the first. */
    private static Buffer icy(byte[] audio, int interval) {
        Buffer out = new Buffer();
        byte[] title = ("StreamTitle='" + ICY_TITLE + "';").getBytes(StandardCharsets.UTF_8);
        int blocks = (title.length + 15) / 16;
        for (int at = 0; at < audio.length; at += interval) {
            out.write(audio, at, Math.min(interval, audio.length - at));
            if (at == 0) {
                out.writeByte(blocks).write(title).write(new byte[blocks * 16 - title.length]);
            } else {
                out.writeByte(0);
            }
        }
        return out;
    }

    /** Runs the main looper, the clock 1 ms a step (the player thread waits on it), until the condition holds. */
    private static void runUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; page calls " + AppDriver.JS_CALLS);
            }
            ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
            AppDriver.idle();
            Thread.sleep(2);
        }
    }

    private static boolean pageGot(String call) {
        return AppDriver.JS_CALLS.stream().anyMatch(c -> c.contains(call));
    }

    private JSONObject bridge(String command, String json) throws Exception {
        return new JSONObject(app.bridge(command, json));
    }

    @Test
    public void playsPausesResumesSeeksAndStopsAStreamWithMetadata() throws Exception {
        assertEquals("400", bridge("player.play", "{}").getString("error"));

        String url = server.url("/live.wav").toString();
        AppDriver.JS_CALLS.clear();
        assertEquals("play", bridge("player.play", "{\"url\":\"" + url + "\",\"tag\":\"live\",\"metaTitle\":\"Live\","
                + "\"metaArtist\":\"radiob\"}").getString("action"));
        runUntil(() -> Player.getInstance().isPlaying());
        runUntil(() -> pageGot("playerChangedState({\"state\":\"PLAYING\""));
        runUntil(() -> pageGot("playerMeta") && pageGot(ICY_TITLE));
        // an ICY stream is live: no seeking
        assertEquals(0, bridge("player.canseek", "{}").getInt("canSeek"));
        assertEquals("stop", bridge("player.stop", "{}").getString("action"));
        runUntil(() -> !Player.getInstance().isPlaying() && pageGot("\"state\":\"STOPPED\""));
        assertEquals("IDLE", bridge("player.getstatus", "{}").getString("state"));

        String episode = server.url("/episode.wav").toString();
        bridge("player.play", "{\"url\":\"" + episode + "\",\"tag\":\"episode\",\"metaTitle\":\"Episode\"}");
        runUntil(() -> Player.getInstance().isPlaying() && "episode".equals(Player.getInstance().getCurrentMediaInfos().getTag()));
        assertEquals("pause", bridge("player.pause", "{}").getString("action"));
        runUntil(() -> !Player.getInstance().isPlaying() && pageGot("\"state\":\"PAUSED\""));
        JSONObject status = bridge("player.getstatus", "{}");
        assertEquals("PAUSED", status.getString("state"));
        assertEquals(60.0, status.getDouble("length"), 0.01);
        assertEquals(60.0, bridge("player.getlength", "{}").getDouble("length"), 0.01);
        assertEquals(1, bridge("player.canseek", "{}").getInt("canSeek"));

        assertEquals(20, bridge("player.seek", "{\"toTime\":20}").getInt("position"));
        assertEquals(20.0, bridge("player.getposition", "{}").getDouble("position"), 0.01);
        assertEquals(30, bridge("player.seek", "{\"relative\":10}").getInt("position"));
        assertEquals(30.0, bridge("player.getposition", "{}").getDouble("position"), 0.01);

        AppDriver.JS_CALLS.clear();
        assertEquals("resume", bridge("player.resume", "{}").getString("action"));
        runUntil(() -> Player.getInstance().isPlaying() && pageGot("\"state\":\"PLAYING\""));
        // the position loop (every 10 s) tells the page where the player is
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertTrue(pageGot("playerPosition({\"position\":"));
    }

    private String item(String tag) {
        return "{\"url\":\"" + server.url("/" + tag + ".wav") + "\",\"tag\":\"" + tag + "\",\"metaTitle\":\"Title " + tag + "\"}";
    }

    private String playlistTags() throws Exception {
        JSONArray playlist = bridge("player.getplaylist", "{}").getJSONArray("playlist");
        StringBuilder tags = new StringBuilder();
        for (int i = 0; i < playlist.length(); i++) {
            tags.append(playlist.getJSONObject(i).getString("tag"));
        }
        return tags.toString();
    }

    private static String currentTag() {
        return Player.getInstance().getCurrentMediaInfos().getTag();
    }

    @Test
    public void playsAndEditsAPlaylist() throws Exception {
        String a = item("a");
        bridge("player.play", a.substring(0, a.length() - 1) + ",\"playlist\":[" + item("b") + "," + item("c") + "]}");
        runUntil(() -> Player.getInstance().isPlaying());
        bridge("player.pause", "{}");
        runUntil(() -> !Player.getInstance().isPlaying());
        assertEquals("abc", playlistTags());

        assertEquals("{}", app.bridge("player.addtoplaylist", "{\"item\":" + item("d") + "}"));
        runUntil(() -> Player.getInstance().getPlaylistSize() == 4);
        assertEquals("abcd", playlistTags());
        bridge("player.removefromplaylist", "{\"position\":1}");
        assertEquals("acd", playlistTags());
        bridge("player.moveplaylistitem", "{\"itemPosition\":2,\"targetPosition\":0}");
        assertEquals("dac", playlistTags());
        assertEquals("a", bridge("player.getplaylist", "{\"position\":1}").getJSONObject("item").getString("tag"));

        AppDriver.JS_CALLS.clear();
        bridge("player.playnext", "{}");
        runUntil(() -> "c".equals(currentTag()) && pageGot("currentPlayerItemChanged({\"playlistItem\":{\"metaTitle\":\"Title c\""));
        bridge("player.playprevious", "{}");
        runUntil(() -> "a".equals(currentTag()));
        assertEquals("a", bridge("player.getcurrentplaylistitem", "{}").getJSONObject("item").getString("tag"));
        bridge("player.startspecificplaylistitem", "{\"position\":0}");
        runUntil(() -> "d".equals(currentTag()) && Player.getInstance().isPlaying());
        runUntil(() -> pageGot("\"tag\":\"d\""));
    }
}
