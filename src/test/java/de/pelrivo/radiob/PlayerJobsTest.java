/*
 * Runs the player bridge jobs end to end against a local MockWebServer whose dispatcher turns
 * request paths into generated media: paced WAV tones with optional ICY metadata, WAVs sent at
 * once, a WebVTT subtitle, a podcast episode list and a live HLS stream of fragmented MP4 built
 * byte by byte. Three shadows take the place of system parts: an audio track that plays on
 * Robolectric's clock, and a session and controller pair that route media buttons to the session
 * callback through a static map keyed by token. Each test starts the server, launches the app
 * through AppDriver, sends bridge commands, then moves the clock in small steps with runUntil
 * until the player or the recorded page calls reach the expected state. The Android Auto tests
 * first edit the synced document store so that the Auto service fetches its streams and episodes
 * from the same server.
 */
package de.pelrivo.radiob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.media.MediaBrowserCompat;
import android.view.KeyEvent;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;
import androidx.media.CarHostResult;
import androidx.media3.exoplayer.ExoPlayer;

import com.cloudant.sync.documentstore.DocumentBodyFactory;
import com.cloudant.sync.documentstore.DocumentRevision;
import com.cloudant.sync.documentstore.DocumentStore;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.pelrivo.automotiveutils.service.KonsoleAutoService;

import de.pelrivo.chromecast.KonsoleCast;
import de.pelrivo.chromecast.listeners.KonsoleCastListener;
import de.pelrivo.chromecast.utils.CastPlayerState;
import de.pelrivo.webapp.library.activity.FullscreenVideoPlayerActivity;
import de.pelrivo.webapp.library.datasources.SyncDocumentStore;
import de.pelrivo.webapp.library.player.Player;
import de.pelrivo.webapp.library.timer.TimerManager;
import de.pelrivo.webapp.library.utils.Constants;
import de.pelrivo.webapp.library.utils.PlaylistMediaItem;
import de.pelrivo.webapp.library.utils.Utils;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The player jobs as the page runs them: bridge requests through PlayerCommands, MainActivity's player
 * handler, Player and the bound ExoPlayerService; audio is a WAV served on 127.0.0.1 ("live…" paced and,
 * when asked for, with ICY metadata; "hls/" a live HLS stream). The audio track plays on Robolectric's
 * clock, which the test moves; positions are checked while paused. Android Auto runs KonsoleAutoService
 * as a car host does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppDriver.RecordingWebView.class, AppDriver.BindingContext.class, PlayerJobsTest.RoutingMediaSession.class,
        PlayerJobsTest.RoutingMediaController.class, PlayerJobsTest.ClockedAudioTrack.class})
public class PlayerJobsTest {

    /**
     * Robolectric's audio track counts each frame as played when it is written, so the player's position
     * ran as fast as the local server sends (a 60 s item could end between two steps of a test). This
     * one plays its frames as a device does: at its sample rate while playing, on the clock that the
     * test moves, never ahead of what was written.
     */
    @Implements(AudioTrack.class)
    public static class ClockedAudioTrack extends ShadowAudioTrack {
        /**
         * The AudioTrack this shadow belongs to; its sample rate turns elapsed milliseconds into
         * frames.
         */
        @RealObject
        AudioTrack track;
        /**
         * Frames counted as played so far, kept as a double so that the fractions of a frame from
         * short clock steps add up instead of being lost to rounding.
         */
        private double played;
        /**
         * Uptime at which played was last brought up to date while playing, or -1 while the track
         * is not playing.
         */
        private long playingSince = -1;

        /**
         * Adds the elapsed time at the sample rate to played, capped at the frames the base shadow
         * counts as written. For example, at 8000 Hz a 250 ms step adds 2000 frames, but if only
         * 1500 have been written the head stops at 1500. playingSince moves to now even when the
         * cap applies. While not playing, the head stays where it was.
         */
        @Implementation
        @Override
        protected int getPlaybackHeadPosition() {
            if (playingSince >= 0) {
                long now = SystemClock.uptimeMillis();
                // an empty track waits for data (an underrun), it does not catch up later
                played = Math.min(super.getPlaybackHeadPosition(), played + (now - playingSince) * track.getSampleRate() / 1000.0);
                playingSince = now;
            }
            return (int) played;
        }

        @Implementation
        @Override
        protected void play() {
            // The base shadow's play runs first so its own state is kept.
            super.play();
            // The clock starts only when it is not already running; resetting it during playback
            // would drop the time not yet counted.
            if (playingSince < 0) {
                playingSince = SystemClock.uptimeMillis();
            }
        }

        /**
         * Takes over AudioTrack's native pause so a pause also stops this clock.
         */
        @Implementation
        protected void native_pause() {
            // Brings played up to the moment of the pause before the clock stops, so the time
            // played since the last read is kept.
            getPlaybackHeadPosition();
            playingSince = -1;
        }

        @Implementation
        @Override
        protected void flush() {
            // After a flush the head counts again from zero, as a fresh track would.
            super.flush();
            played = 0;
        }
    }

    /**
     * Android's media session service hands a controller's media button (and a car host's transport
     * controls) to its session's callback; Robolectric's session has no such route, so the session's
     * callback is kept by its token.
     */
    @Implements(MediaSession.class)
    public static class RoutingMediaSession extends ShadowMediaSession {
        /**
         * Static so a controller created anywhere can find the callback from the token alone; a
         * later setCallback for the same token replaces the earlier entry.
         */
        static final Map<MediaSession.Token, MediaSession.Callback> CALLBACKS = new HashMap<>();
        @RealObject
        MediaSession session;

        @Implementation
        protected void setCallback(MediaSession.Callback callback, Handler handler) {
            CALLBACKS.put(session.getSessionToken(), callback);
            // Forwards to the real MediaSession.setCallback through the @Direct reflector, so the
            // session still delivers its callbacks; calling the method on the session itself would
            // enter this shadow again.
            reflector(SessionReflector.class, session).setCallback(callback, handler);
        }
    }

    // Robolectric reflector for MediaSession; the @Direct method calls the framework code and
    // skips the shadow above.
    @ForType(MediaSession.class)
    interface SessionReflector {
        @Direct
        void setCallback(MediaSession.Callback callback, Handler handler);
    }

    @Implements(MediaController.class)
    public static class RoutingMediaController extends ShadowMediaController {
        @RealObject
        MediaController controller;

        @Implementation
        protected boolean dispatchMediaButtonEvent(KeyEvent event) {
            // Finds the callback recorded for the controller's session token; when none is
            // recorded the button goes unhandled and false is returned.
            MediaSession.Callback callback = RoutingMediaSession.CALLBACKS.get(controller.getSessionToken());
            // Wraps the key event in an ACTION_MEDIA_BUTTON intent with EXTRA_KEY_EVENT, the form
            // that a session callback's onMediaButtonEvent receives.
            return callback != null && callback.onMediaButtonEvent(
                    new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, event));
        }
    }

    // Title that the ICY stream carries in its first metadata block; the first test waits for it
    // among the page calls.
    private static final String ICY_TITLE = "Singer - Song";
    // Counts HLS playlist requests; each count becomes the media sequence of the next playlist, so
    // the live window moves one segment per request.
    private final AtomicInteger playlistRequests = new AtomicInteger();
    /** The podcast pc1's episodes: how many, and their paths ("/live-e" paced, "/e" sent at once). */
    private int episodeCount = 3;
    // The dispatcher reads this and episodeCount on every request, so a test can change them
    // before the Auto service fetches the episode list.
    private String episodePath = "/live-e";
    private MockWebServer server;
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        // The 60 s tone, served whole for any path that the dispatcher does not route elsewhere.
        byte[] wav = wav(60);
        byte[] longWav = wav(600);
        // The ICY version of the 600 s tone is built once, with a metadata block every 8000 bytes:
        // half a second of audio at 16000 bytes a second.
        Buffer live = icy(longWav, 8000);
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                MockResponse response = new MockResponse().setHeader("Content-Type", "audio/wav");
                // Checked before the other routes, so paced episode paths such as /live-e1.wav are
                // also served as a live stream.
                if (request.getPath().startsWith("/live")) {
                    // a live radio stream: ten minutes at four times its pace, with ICY metadata when asked for
                    if ("1".equals(request.getHeader("Icy-MetaData"))) {
                        // Each response gets a clone, because sending a Buffer consumes it and the
                        // next request would otherwise find it empty; the icy-metaint header tells
                        // the client where the blocks fall.
                        return response.setHeader("icy-metaint", 8000).setBody(live.clone()).throttleBody(64_000, 1, TimeUnit.SECONDS);
                    }
                    // Without the Icy-MetaData request header the same audio comes without
                    // metadata blocks, still throttled.
                    return response.setBody(new Buffer().write(longWav)).throttleBody(64_000, 1, TimeUnit.SECONDS);
                }
                if (request.getPath().endsWith(".vtt")) {
                    // A subtitle file with a single cue, used by the video test.
                    return new MockResponse().setHeader("Content-Type", "text/vtt").setBody("WEBVTT\n\n00:00.000 --> 00:10.000\nHallo\n");
                }
                if (request.getPath().startsWith("/episodes_pc1")) {
                    // Builds {"data":[...]} with ids e1 to eN, the titles in order, and URLs made
                    // from episodePath plus the number, e.g. /live-e2.wav for the second episode
                    // with the default path.
                    StringBuilder episodes = new StringBuilder("{\"data\":[");
                    String[] titles = {"Morgen", "Mittag", "Abend"};
                    // Only three titles exist, so episodeCount must stay at three or below.
                    for (int i = 1; i <= episodeCount; i++) {
                        episodes.append(i > 1 ? "," : "").append("{\"id\":\"e").append(i).append("\",\"typ\":\"episode\",\"title\":\"")
                                .append(titles[i - 1]).append("\",\"url\":\"").append(server.url(episodePath + i + ".wav")).append("\"}");
                    }
                    return new MockResponse().setHeader("Content-Type", "application/json").setBody(episodes + "]}");
                }
                if (request.getPath().startsWith("/hls/")) {
                    // Cuts off the five characters of "/hls/", so hls() gets names such as
                    // live.m3u8, init.mp4 or 12.m4s.
                    return hls(request.getPath().substring(5));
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

    /** A mono 16-bit PCM WAV of a 440 Hz tone (the media tests serve it too). */
    static byte[] wav(int seconds) {
        // 8000 samples a second on one channel; 60 s gives 480000 samples and 960000 data bytes.
        int samples = 8000 * seconds;
        // The 44-byte WAV header: the RIFF size is 36 plus the data size, then a 16-byte format
        // chunk with PCM format 1, one channel, 8000 Hz, 16000 bytes a second, 2-byte frames of 16
        // bits, then the size of the data chunk.
        Buffer out = new Buffer().writeUtf8("RIFF").writeIntLe(36 + samples * 2).writeUtf8("WAVEfmt ").writeIntLe(16)
                .writeShortLe(1).writeShortLe(1).writeIntLe(8000).writeIntLe(16000).writeShortLe(2).writeShortLe(16)
                .writeUtf8("data").writeIntLe(samples * 2);
        for (int i = 0; i < samples; i++) {
            // Sample i of a 440 Hz sine at amplitude 8000, well inside the signed 16-bit range.
            out.writeShortLe((int) (Math.sin(i * 2 * Math.PI * 440 / 8000) * 8000));
        }
        // Drains the buffer into the returned array.
        return out.readByteArray();
    }

    /** The bytes as an ICY server sends them: a metadata block after every interval, the title in the first. */
    private static Buffer icy(byte[] audio, int interval) {
        Buffer out = new Buffer();
        byte[] title = ("StreamTitle='" + ICY_TITLE + "';").getBytes(StandardCharsets.UTF_8);
        // The metadata length byte counts 16-byte blocks. The title "StreamTitle='Singer - Song';"
        // is 28 bytes, so (28 + 15) / 16 gives 2 blocks, padded with 4 zero bytes to 32.
        int blocks = (title.length + 15) / 16;
        // Writes interval bytes of audio, or the shorter remainder at the end, then one metadata
        // block. Every block after the first is a single zero length byte, which carries no
        // metadata.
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

    /**
     * A live HLS stream: a media playlist without end whose window of 30 two-second segments moves on
     * one segment each time it is asked for; the segments are fragmented MP4 with 16-bit PCM ("sowt").
     */
    private MockResponse hls(String name) {
        if (name.equals("live.m3u8")) {
            // For example, the third playlist request gets sequence 2 and lists 2.m4s to 31.m4s.
            int first = playlistRequests.getAndIncrement();
            StringBuilder playlist = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:7\n#EXT-X-TARGETDURATION:2\n"
                    + "#EXT-X-MEDIA-SEQUENCE:" + first + "\n#EXT-X-MAP:URI=\"init.mp4\"\n");
            // Thirty two-second segments make a 60 s window. With no #EXT-X-ENDLIST tag an HLS
            // client treats the playlist as live and reloads it.
            for (int i = first; i < first + 30; i++) {
                playlist.append("#EXTINF:2.0,\n").append(i).append(".m4s\n");
            }
            return new MockResponse().setHeader("Content-Type", "application/vnd.apple.mpegurl").setBody(playlist.toString());
        }
        if (name.equals("init.mp4")) {
            // Body of the audio sample entry: reserved bytes, data reference index 1, reserved
            // bytes, one channel, 16-bit samples, two zero fields, then the sample rate 8000 in
            // 16.16 fixed point (8000 << 16).
            byte[] sowt = new Buffer().write(new byte[6]).writeShort(1).write(new byte[8]).writeShort(1).writeShort(16)
                    .writeInt(0).writeInt(8000 << 16).readByteArray();
            // The sample tables list no samples, because the trun boxes of the fragments describe
            // each sample.
            byte[] stbl = box("stbl", full("stsd", ints(1), box("sowt", sowt)), full("stts", ints(0)), full("stsc", ints(0)),
                    full("stsz", ints(0, 0)), full("stco", ints(0)));
            byte[] minf = box("minf", full("smhd", ints(0)), box("dinf", full("dref", ints(1), box("url ", ints(1)))), stbl);
            // A media timescale of 8000 matches the sample rate, so one tick is one frame; the
            // media duration stays zero and the fragments define the length.
            byte[] mdia = box("mdia", full("mdhd", ints(0, 0, 8000, 0, 0x55c40000)),
                    full("hdlr", ints(0), "soun".getBytes(), new byte[13]), minf);
            byte[] matrix = ints(0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000);
            byte[] trak = box("trak", full("tkhd", ints(0, 0, 1, 0, 0, 0, 0, 0, 0x01000000), matrix, ints(0, 0)), mdia);
            byte[] mvhd = full("mvhd", ints(0, 0, 1000, 0, 0x10000, 0x01000000, 0, 0), matrix, new byte[24], ints(2));
            // The init segment is an ftyp box followed by moov. moov holds the movie header, the
            // single audio track and mvex, whose trex sets the defaults for track 1 and marks that
            // the samples come in movie fragments.
            byte[] init = concat(box("ftyp", "iso6".getBytes(), ints(0), "iso6mp41".getBytes()),
                    box("moov", mvhd, trak, box("mvex", full("trex", ints(1, 1, 0, 0, 0)))));
            return new MockResponse().setBody(new Buffer().write(init));
        }
        // Segment number from the file name, e.g. 12 from "12.m4s".
        int sequence = Integer.parseInt(name.substring(0, name.indexOf('.')));
        byte[] moof = new byte[0];
        // Two passes are needed because the trun data offset must be moof's size plus 8 for the
        // mdat header, and that size is known only once moof is built. The first pass builds it
        // with offset 8; the size does not depend on that value, so the second pass writes the
        // right one.
        for (int pass = 0; pass < 2; pass++) {
            // ten samples of 1600 frames; the data starts after moof and the mdat header
            Buffer trun = new Buffer().writeInt(0x000301).writeInt(10).writeInt(moof.length + 8);
            for (int i = 0; i < 10; i++) {
                trun.writeInt(1600).writeInt(3200);
            }
            // mfhd holds the segment number plus one. tfhd flag 0x020000 (default-base-is-moof)
            // makes the data offset count from moof's start for track 1. tfdt version 1 holds a
            // 64-bit decode time of sequence × 16000 ticks, two seconds per segment, e.g. 32000
            // for segment 2.
            moof = box("moof", full("mfhd", ints(sequence + 1)), box("traf", box("tfhd", ints(0x020000, 1)),
                    box("tfdt", ints(0x01000000), new Buffer().writeLong(sequence * 16_000L).readByteArray()),
                    box("trun", trun.readByteArray())));
        }
        // An mdat of 32000 zero bytes: the ten samples of 3200 bytes, two seconds of silence.
        return new MockResponse().setBody(new Buffer().write(moof).write(box("mdat", new byte[32_000])));
    }

    // An ISO base media box: a 32-bit size that includes the 8-byte header, then the
    // four-character type and the content; empty content gives size 8.
    private static byte[] box(String type, byte[]... parts) {
        byte[] content = concat(parts);
        return new Buffer().writeInt(8 + content.length).writeUtf8(type).write(content).readByteArray();
    }

    /** A full box of version 0 without flags. */
    private static byte[] full(String type, byte[]... parts) {
        return box(type, ints(0), concat(parts));
    }

    // Big-endian 32-bit values, four bytes each, the form the box fields use.
    private static byte[] ints(int... values) {
        Buffer out = new Buffer();
        for (int value : values) {
            out.writeInt(value);
        }
        return out.readByteArray();
    }

    // Joins the parts in order; box() and full() rely on it to lay out nested content.
    private static byte[] concat(byte[]... parts) {
        Buffer out = new Buffer();
        for (byte[] part : parts) {
            out.write(part);
        }
        return out.readByteArray();
    }

    /** Runs the main looper, the clock 1 ms a step (the player thread waits on it), until the condition holds. */
    private static void runUntil(BooleanSupplier condition) throws InterruptedException {
        // 15 s of wall time is the limit; the failure message carries the player state and every
        // page call seen, so a timeout shows how far the job got.
        long end = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; player state " + Player.getInstance().getPlayerState() + ", page calls " + AppDriver.JS_CALLS);
            }
            // Each step moves the main looper's clock by 1 ms, then runs AppDriver.idle(); the 2
            // ms sleep gives the player thread and the server real time to act.
            ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
            AppDriver.idle();
            Thread.sleep(2);
        }
    }

    // Matches a substring of any call recorded so far, old calls included; the tests clear
    // JS_CALLS before waiting for a state that an earlier call might also contain.
    private static boolean pageGot(String call) {
        return AppDriver.JS_CALLS.stream().anyMatch(c -> c.contains(call));
    }

    // The app's reply parsed as JSON; a failed job comes back with an "error" field.
    private JSONObject bridge(String command, String json) throws Exception {
        return new JSONObject(app.bridge(command, json));
    }

    @Test
    public void playsPausesResumesSeeksAndStopsAStreamWithMetadata() throws Exception {
        // Without a url the job answers with error "400".
        assertEquals("400", bridge("player.play", "{}").getString("error"));

        String url = server.url("/live.wav").toString();
        // Cleared so that the waits below match only the calls from this play.
        AppDriver.JS_CALLS.clear();
        assertEquals("play", bridge("player.play", "{\"url\":\"" + url + "\",\"tag\":\"live\",\"metaTitle\":\"Live\","
                + "\"metaArtist\":\"radiob\"}").getString("action"));
        runUntil(() -> Player.getInstance().isPlaying());
        runUntil(() -> pageGot("playerChangedState({\"state\":\"PLAYING\""));
        runUntil(() -> pageGot("playerMeta") && pageGot(ICY_TITLE));
        // an ICY stream is live: no seeking
        assertEquals(0, bridge("player.canseek", "{}").getInt("canSeek"));
        assertEquals("stop", bridge("player.stop", "{}").getString("action"));
        // Waits for both the player to stop and the page to hear STOPPED.
        runUntil(() -> !Player.getInstance().isPlaying() && pageGot("\"state\":\"STOPPED\""));
        assertEquals("IDLE", bridge("player.getstatus", "{}").getString("state"));

        // /episode.wav reaches the dispatcher's fallback: the 60 s tone sent at once, so it can be
        // seeked and has a known length.
        String episode = server.url("/episode.wav").toString();
        bridge("player.play", "{\"url\":\"" + episode + "\",\"tag\":\"episode\",\"metaTitle\":\"Episode\"}");
        // The tag check keeps the wait from ending while the earlier stream is still the current
        // item.
        runUntil(() -> Player.getInstance().isPlaying() && "episode".equals(Player.getInstance().getCurrentMediaInfos().getTag()));
        assertEquals("pause", bridge("player.pause", "{}").getString("action"));
        runUntil(() -> !Player.getInstance().isPlaying() && pageGot("\"state\":\"PAUSED\""));
        // paused, the service leaves the foreground and keeps its notification
        assertTrue(shadowOf(AppDriver.playerService.get()).isForegroundStopped());
        assertFalse(shadowOf(AppDriver.playerService.get()).getNotificationShouldRemoved());
        JSONObject status = bridge("player.getstatus", "{}");
        assertEquals("PAUSED", status.getString("state"));
        assertEquals(60.0, status.getDouble("length"), 0.01);
        assertEquals(60.0, bridge("player.getlength", "{}").getDouble("length"), 0.01);
        assertEquals(1, bridge("player.canseek", "{}").getInt("canSeek"));

        // An absolute seek to 20 s, then a relative seek of +10 s, gives 30. Positions are read
        // while paused, when the clock steps do not move them.
        assertEquals(20, bridge("player.seek", "{\"toTime\":20}").getInt("position"));
        assertEquals(20.0, bridge("player.getposition", "{}").getDouble("position"), 0.01);
        assertEquals(30, bridge("player.seek", "{\"relative\":10}").getInt("position"));
        assertEquals(30.0, bridge("player.getposition", "{}").getDouble("position"), 0.01);

        AppDriver.JS_CALLS.clear();
        assertEquals("resume", bridge("player.resume", "{}").getString("action"));
        runUntil(() -> Player.getInstance().isPlaying() && pageGot("\"state\":\"PLAYING\""));
        assertFalse(shadowOf(AppDriver.playerService.get()).isForegroundStopped());
        // the position loop (every 10 s) tells the page where the player is
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertTrue(pageGot("playerPosition({\"position\":"));
    }

    // JSON for a playlist item served by the fallback; for example, tag "b" gives /b.wav with
    // metaTitle "Title b".
    private String item(String tag) {
        return "{\"url\":\"" + server.url("/" + tag + ".wav") + "\",\"tag\":\"" + tag + "\",\"metaTitle\":\"Title " + tag + "\"}";
    }

    // Tags joined in playlist order, e.g. "abc" for items a, b and c.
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
        // Drops the closing brace of a's JSON to add the playlist field, so a is the current item,
        // followed by b and c.
        bridge("player.play", a.substring(0, a.length() - 1) + ",\"playlist\":[" + item("b") + "," + item("c") + "]}");
        runUntil(() -> Player.getInstance().isPlaying());
        bridge("player.pause", "{}");
        runUntil(() -> !Player.getInstance().isPlaying());
        assertEquals("abc", playlistTags());

        // addtoplaylist answers {} at once; the wait below gives the item time to reach the
        // player.
        assertEquals("{}", app.bridge("player.addtoplaylist", "{\"item\":" + item("d") + "}"));
        runUntil(() -> Player.getInstance().getPlaylistSize() == 4);
        assertEquals("abcd", playlistTags());
        // Removing position 1 (b) from abcd leaves acd; moving position 2 (d) to 0 then gives dac.
        bridge("player.removefromplaylist", "{\"position\":1}");
        assertEquals("acd", playlistTags());
        bridge("player.moveplaylistitem", "{\"itemPosition\":2,\"targetPosition\":0}");
        assertEquals("dac", playlistTags());
        assertEquals("a", bridge("player.getplaylist", "{\"position\":1}").getJSONObject("item").getString("tag"));

        AppDriver.JS_CALLS.clear();
        // The current item is a at index 1 of dac, so next plays c, previous returns to a, and
        // starting position 0 plays d.
        bridge("player.playnext", "{}");
        runUntil(() -> "c".equals(currentTag()) && pageGot("currentPlayerItemChanged({\"playlistItem\":{\"metaTitle\":\"Title c\""));
        bridge("player.playprevious", "{}");
        runUntil(() -> "a".equals(currentTag()));
        assertEquals("a", bridge("player.getcurrentplaylistitem", "{}").getJSONObject("item").getString("tag"));
        bridge("player.startspecificplaylistitem", "{\"position\":0}");
        runUntil(() -> "d".equals(currentTag()) && Player.getInstance().isPlaying());
        runUntil(() -> pageGot("\"tag\":\"d\""));
    }

    @Test
    public void setsSpeedMaxBitrateVolumeAndGoesBackToLive() throws Exception {
        bridge("player.play", item("a"));
        runUntil(() -> Player.getInstance().isPlaying());
        assertEquals("{}", app.bridge("player.setplaybackspeed", "{\"playbackSpeed\":1.5}"));
        assertEquals(1.5, bridge("player.getplaybackspeed", "{}").getDouble("playbackSpeed"), 0.001);
        assertEquals(1.5f, AppDriver.playerService.get().getPlayer().getPlaybackParameters().speed, 0.001f);
        // Without playbackSpeed the job answers error "400".
        assertEquals("400", bridge("player.setplaybackspeed", "{}").getString("error"));

        // Volume is a fraction of STREAM_MUSIC's maximum. 0.5 sets max / 2 with integer division,
        // e.g. 7 if the maximum were 15, and getvolume reports the resulting ratio, 7/15, not the
        // 0.5 that was asked for.
        bridge("player.setvolume", "{\"volume\":0.5}");
        AudioManager audio = (AudioManager) app.activity.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals((double) audio.getStreamVolume(AudioManager.STREAM_MUSIC) / audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
                bridge("player.getvolume", "{}").getDouble("volume"), 0.001);

        // a live stream with a time window: seek back, then to the live edge; cap the bitrate
        bridge("player.play", "{\"url\":\"" + server.url("/hls/live.m3u8") + "\",\"tag\":\"hls\"}");
        // The HLS playlist has no end tag, so the player reports a live stream.
        runUntil(() -> Player.getInstance().isLiveStream() && Player.getInstance().isPlaying());
        bridge("player.pause", "{}");
        runUntil(() -> !Player.getInstance().isPlaying());
        // Seeking to 0 goes to the start of the 60 s window. Going live jumps near its end, which
        // puts the position past 40 s.
        bridge("player.seek", "{\"toTime\":0}");
        assertTrue(bridge("player.getposition", "{}").getDouble("position") < 2);
        assertEquals("goLive", bridge("player.seektolive", "{}").getString("action"));
        assertTrue(bridge("player.getposition", "{}").getDouble("position") > 40);

        assertEquals("{}", app.bridge("player.setmaxbitrate", "{\"maxBitrate\":64000}"));
        // The bitrate cap shows up in the ExoPlayer's track selection parameters.
        assertEquals(64000, AppDriver.playerService.get().getPlayer().getTrackSelectionParameters().maxAudioBitrate);
    }

    @Test
    public void sleepTimerPausesThePlayerWhenItRunsOut() throws Exception {
        bridge("player.play", "{\"url\":\"" + server.url("/live.wav") + "\",\"tag\":\"live\"}");
        runUntil(() -> Player.getInstance().isPlaying());
        // -1 means no timer. A 60 s length is refused while 120 s is taken below.
        assertEquals(-1, bridge("player.getsleeptimer", "{}").getDouble("sec"), 0);
        assertTrue(bridge("player.setsleeptimer", "{\"length\":60}").has("error"));

        assertEquals("{}", app.bridge("player.setsleeptimer", "{\"length\":120}"));
        runUntil(() -> pageGot("\"state\":\"ELAPSING\""));
        double left = bridge("player.getsleeptimer", "{}").getDouble("sec");
        // The time left counts down from 120; the lower bound allows for the clock steps that
        // runUntil made.
        assertTrue(left > 110 && left <= 120);
        assertEquals("{}", app.bridge("player.removesleeptimer", "{}"));
        assertEquals(-1, bridge("player.getsleeptimer", "{}").getDouble("sec"), 0);
        runUntil(() -> pageGot("\"state\":\"NO_TIMER\""));

        bridge("player.setsleeptimer", "{\"length\":120}");
        // the page hears the time left every 29.5 s
        AppDriver.JS_CALLS.clear();
        // 30 s of clock covers one 29.5 s report.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertTrue(pageGot("\"state\":\"ELAPSING\""));
        // TimerManager's java.util.Timer waits on the wall clock, which Robolectric does not move:
        // its task is run as the timer thread runs it at the deadline
        TimerTask task = ReflectionHelpers.getField(TimerManager.getInstance(), "timerTask");
        // Waits for playback first, so the pause that the task causes shows up as a change.
        runUntil(() -> Player.getInstance().isPlaying());
        task.run();
        // The timer pauses by clearing playWhenReady; the page hears ELAPSED and the timer reads
        // -1 again.
        runUntil(() -> !Player.getInstance().getPlayWhenReady() && pageGot("\"state\":\"ELAPSED\""));
        assertEquals(-1, bridge("player.getsleeptimer", "{}").getDouble("sec"), 0);
    }

    /** The posted media notification (id 1). */
    private Notification notification() {
        NotificationManager manager = (NotificationManager) app.activity.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(1);
    }

    // Action titles in button order, e.g. "[rewind, Prev, Pause, Next, forward]".
    private static String titles(Notification notification) {
        List<CharSequence> titles = new ArrayList<>();
        for (Notification.Action action : notification.actions) {
            titles.add(action.title);
        }
        return titles.toString();
    }

    /** Taps the notification's button with this title (a media button to MediaActionReceiver). */
    private void tap(String title) throws Exception {
        for (Notification.Action action : notification().actions) {
            // contentEquals because an action title is a CharSequence, which need not be a String.
            if (title.contentEquals(action.title)) {
                // Sends the button's PendingIntent, as the system does when the button is tapped.
                action.actionIntent.send();
                return;
            }
        }
        throw new AssertionError("no button " + title);
    }

    @Test
    public void notificationMediaButtonsAndRememberedPosition() throws Exception {
        String a = server.url("/a.wav").toString();
        // rememberLastPos with a 3600 s timeout lets getrememberedstate report a's position later;
        // b's cover path is one the image store lacks.
        bridge("player.play", "{\"url\":\"" + a + "\",\"tag\":\"a\",\"metaTitle\":\"Title a\",\"metaArtist\":\"Artist a\","
                + "\"metaCover\":\"/img/logo.png\",\"rememberLastPos\":true,\"rememberTimeout\":3600,"
                + "\"playlist\":[{\"url\":\"" + server.url("/b.wav") + "\",\"tag\":\"b\",\"metaTitle\":\"Title b\","
                + "\"metaCover\":\"/img/none.png\"}]}");
        // The notification is posted after playback starts, so the wait covers both.
        runUntil(() -> Player.getInstance().isPlaying() && notification() != null);
        Notification shown = notification();
        assertEquals("Title a", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Artist a", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("[rewind, Prev, Pause, Next, forward]", titles(shown));
        // the cover from the image store
        assertEquals(32, shown.getLargeIcon().getBitmap().getWidth());

        tap("Pause");
        runUntil(() -> !Player.getInstance().getPlayWhenReady());
        bridge("player.seek", "{\"toTime\":20}");
        // The remembered state for a's URL holds the seek target of 20 s, the 60 s length and the
        // title.
        JSONObject remembered = bridge("player.getrememberedstate", "{\"url\":\"" + a + "\"}");
        assertEquals(20.0, remembered.getDouble("pos"), 0.01);
        assertEquals(60.0, remembered.getDouble("length"), 0.01);
        assertEquals("Title a", remembered.getString("metaTitle"));
        // While paused, the Pause button has turned into Play.
        assertTrue(titles(notification()).contains("Play"));
        // forward and rewind step by the configured time; while paused the service stays out of the
        // foreground (each button's start command brings it back)
        int step = app.activity.getResources().getInteger(R.integer.player_rel_seek_default);
        tap("forward");
        runUntil(() -> Player.getInstance().getCurrentPosition() == 20_000 + step);
        assertTrue(shadowOf(AppDriver.playerService.get()).isForegroundStopped());
        tap("rewind");
        runUntil(() -> Player.getInstance().getCurrentPosition() == 20_000);
        assertTrue(shadowOf(AppDriver.playerService.get()).isForegroundStopped());
        tap("Play");
        runUntil(() -> Player.getInstance().isPlaying());

        bridge("player.playnext", "{}");
        // Waits for both the current tag and the notification title to switch to b.
        runUntil(() -> "b".equals(currentTag()) && "Title b".equals(notification().extras.getString(Notification.EXTRA_TITLE)));
        // b's cover is not in the store: the default large icon, not a's cover
        assertTrue(notification().getLargeIcon().getBitmap().getWidth() != 32);
    }

    @Test
    public void videoPlaysFullscreenAndBackStopsIt() throws Exception {
        // With no video loaded the state job answers error "400".
        assertEquals("400", bridge("videoplayer.getstate", "{}").getString("error"));
        // The paced live WAV is used as the video source.
        String video = server.url("/live.wav").toString();
        String subtitle = server.url("/video.vtt").toString();
        assertEquals("play", bridge("videoplayer.play", "{\"url\":\"" + video + "\",\"tag\":\"v\",\"metaTitle\":\"Video\","
                + "\"subtitle\":\"" + subtitle + "\",\"playlist\":[" + item("b") + "]}").getString("action"));
        // The job starts FullscreenVideoPlayerActivity and passes the url, subtitle, title and
        // playlist as extras.
        Intent started = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(FullscreenVideoPlayerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(video, started.getStringExtra("streamURL"));
        assertEquals(subtitle, started.getStringExtra("subtitle"));
        assertEquals("Video", started.getStringExtra("title"));
        List<PlaylistMediaItem> playlist = (List<PlaylistMediaItem>) started.getSerializableExtra("playlist");
        assertEquals("b", playlist.get(0).tag);

        // Android covers the main screen with the video screen
        app.controller.pause().stop();
        // The video screen is built from the intent that the job started, as Android would build
        // it.
        ActivityController<FullscreenVideoPlayerActivity> screen = Robolectric.buildActivity(FullscreenVideoPlayerActivity.class, started).setup();
        // playing shows as a moving position
        runUntil(() -> Player.getInstance().isVideo() && Player.getInstance().getCurrentPosition() > 0);
        assertEquals(video, Player.getInstance().getCurrentMediaInfos().getUrl());
        assertEquals(subtitle, Player.getInstance().getCurrentMediaInfos().getSubtitleUrl());
        // The video itself plus item b.
        assertEquals(2, Player.getInstance().getPlaylistSize());

        // its back (toolbar) button stops the video and closes the screen
        Toolbar toolbar = screen.get().findViewById(de.pelrivo.webapp.library.R.id.fullscreen_toolbar);
        // Clicks each ImageButton in the toolbar; the back (navigation) button is one of them.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(screen.get().isFinishing());
        // The video screen is torn down and the main screen comes back, as when Android closes the
        // covering screen.
        screen.pause().stop().destroy();
        app.controller.restart().resume();
        // Stopping the video left the video player idle.
        assertEquals("IDLE", bridge("videoplayer.getstate", "{}").getString("state"));
    }

    /** Browses a folder of the Auto service as a car host does; the item ids, with titles for playable ones. */
    private static String browse(KonsoleAutoService auto, String parentId) throws Exception {
        // Collects what the service sends for the folder; runUntil waits for result.sent because
        // loading can finish later on the main looper.
        CarHostResult<List<MediaBrowserCompat.MediaItem>> result = new CarHostResult<>();
        auto.onLoadChildren(parentId, result);
        runUntil(() -> result.sent);
        List<String> items = new ArrayList<>();
        for (MediaBrowserCompat.MediaItem item : result.value) {
            // Playable items become "id:title" and folders the id alone, e.g. "[e1:Morgen,
            // e2:Mittag, e3:Abend]".
            items.add(item.isPlayable() ? item.getMediaId() + ":" + item.getDescription().getTitle() : item.getMediaId());
        }
        return items.toString();
    }

    private static String playing(KonsoleAutoService auto) {
        // Reads the service's private ExoPlayer and returns the current item's URI only while
        // playWhenReady is set, otherwise null, so a wait can tell a paused player from a playing
        // one.
        ExoPlayer player = ReflectionHelpers.getField(auto, "player");
        return player.getPlayWhenReady() ? player.getCurrentMediaItem().localConfiguration.uri.toString() : null;
    }

    @Test
    public void androidAutoBrowsesAndPlaysStreamsAndPodcastEpisodes() throws Exception {
        // the synced config: the mobile stream and the podcast episodes are served by this test
        DocumentStore store = new SyncDocumentStore(Constants.DATA_FILES_STORE_NAME,
                Utils.getCloudantStoreFile(app.activity)).getDocumentStore();
        // The low quality stream points at the paced local WAV; the high quality stream keeps its
        // seeded value.
        String mobileStream = server.url("/live.wav").toString();
        change(store, "cfg_liveStreamLQ", "v", mobileStream);
        // Episode lists are fetched from this base URL; the dispatcher answers /episodes_pc1 with
        // pc1's episodes.
        change(store, "baseCfg", "getDataPcUrl", server.url("/episodes_").toString());

        // The service is only created; the test then calls the browser and session methods
        // directly, as a car host does.
        ServiceController<KonsoleAutoService> controller = Robolectric.buildService(KonsoleAutoService.class).create();
        KonsoleAutoService auto = controller.get();
        assertEquals("/", auto.onGetRoot("com.google.android.projection.gearhead", 1, null).getRootId());
        assertEquals("[streams_chn, podcasts_chn]", browse(auto, "/"));

        ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) app.activity.getSystemService(Context.CONNECTIVITY_SERVICE));
        // With Wi-Fi as the active network the live stream plays in high quality.
        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("[livestream:rbb88.8]", browse(auto, "streams_chn"));
        // The session callback that RoutingMediaSession recorded under the Auto service's session
        // token.
        MediaSession.Callback session = RoutingMediaSession.CALLBACKS.get(auto.getSessionToken().getToken());
        session.onPlayFromMediaId("livestream", new Bundle());
        runUntil(() -> playing(auto) != null);
        // Wi-Fi: the high quality stream of the seeded config
        assertEquals(store.database().read("cfg_liveStreamHQ").getBody().asMap().get("v"), playing(auto));
        // On mobile data the same media id plays the low quality URL.
        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        browse(auto, "streams_chn");
        session.onPlayFromMediaId("livestream", new Bundle());
        runUntil(() -> mobileStream.equals(playing(auto)));

        assertEquals("[pc1]", browse(auto, "podcasts_chn"));
        assertEquals("[e1:Morgen, e2:Mittag, e3:Abend]", browse(auto, "pc1"));
        session.onPlayFromMediaId("e1", new Bundle());
        runUntil(() -> server.url("/live-e1.wav").toString().equals(playing(auto)));
        // Skipping steps through pc1's episode list in order, and a search by title plays the
        // episode with that title.
        session.onSkipToNext();
        runUntil(() -> server.url("/live-e2.wav").toString().equals(playing(auto)));
        session.onSkipToPrevious();
        runUntil(() -> server.url("/live-e1.wav").toString().equals(playing(auto)));
        session.onPlayFromSearch("Abend", new Bundle());
        runUntil(() -> server.url("/live-e3.wav").toString().equals(playing(auto)));
        controller.destroy();
    }

    @Test
    public void androidAutoEpisodeEndsCompleteAndOnlyANextOneFollows() throws Exception {
        DocumentStore store = new SyncDocumentStore(Constants.DATA_FILES_STORE_NAME,
                Utils.getCloudantStoreFile(app.activity)).getDocumentStore();
        change(store, "baseCfg", "getDataPcUrl", server.url("/episodes_").toString());
        // "/e" paths reach the fallback, which sends whole 60 s WAVs at once, so playback can
        // reach an episode's end.
        episodePath = "/e";
        episodeCount = 2;
        // a podcast of two short episodes, then one of a single episode; each is played up to its end
        for (int run = 0; run < 2; run++) {
            ServiceController<KonsoleAutoService> controller = Robolectric.buildService(KonsoleAutoService.class).create();
            KonsoleAutoService auto = controller.get();
            browse(auto, "/");
            browse(auto, "podcasts_chn");
            browse(auto, "pc1");
            MediaSession.Callback session = RoutingMediaSession.CALLBACKS.get(auto.getSessionToken().getToken());
            ExoPlayer player = ReflectionHelpers.getField(auto, "player");
            session.onPlayFromMediaId("e1", new Bundle());
            runUntil(player::isPlaying);
            // 58 s into a 60 s episode leaves two seconds before its end.
            session.onSeekTo(58_000);
            if (run == 0) {
                // e1 ends and e2 follows; e1 is complete, so it starts from the beginning again
                runUntil(() -> server.url("/e2.wav").toString().equals(playing(auto)));
                session.onPlayFromMediaId("e1", new Bundle());
                runUntil(player::isPlaying);
                // A complete episode starts again from the beginning, so its position is under 5
                // s.
                assertTrue(String.valueOf(player.getCurrentPosition()), player.getCurrentPosition() < 5_000);
                // The next run's list holds only e1, so nothing follows its end.
                episodeCount = 1;
            } else {
                // the only episode ends and is not played again
                runUntil(() -> player.getPlaybackState() == ExoPlayer.STATE_ENDED);
            }
            // Each run destroys its service, so the next run builds a fresh one that loads the
            // changed list.
            controller.destroy();
        }
    }

    // Reads the document, copies its body into a mutable map, sets one key (adding it when absent)
    // and saves the revision as an update.
    private static void change(DocumentStore store, String id, String key, String value) throws Exception {
        DocumentRevision revision = store.database().read(id);
        Map<String, Object> body = new HashMap<>(revision.getBody().asMap());
        body.put(key, value);
        revision.setBody(DocumentBodyFactory.create(body));
        store.database().update(revision);
    }

    @Test
    public void castIsUnavailableWithoutPlayServicesAndItsStateEventsKeepPositionAndLength() throws Exception {
        // no Google Play services here: the Application leaves Cast off and the page hears so
        assertEquals("400", bridge("player.showcastdialog", "{}").getString("error"));
        assertTrue(!KonsoleCast.getInstance().isConnected() && !KonsoleCast.getInstance().isCastDeviceConnected());
        // the Cast framework finds its options through the manifest's meta-data
        Bundle meta = app.activity.getPackageManager().getApplicationInfo(app.activity.getPackageName(), PackageManager.GET_META_DATA).metaData;
        // The class named in the meta-data is built through its public no-argument constructor.
        OptionsProvider provider = (OptionsProvider) Class.forName(
                meta.getString("com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME")).getDeclaredConstructor().newInstance();
        assertEquals("CC1AD845", provider.getCastOptions(app.activity).getReceiverApplicationId());

        // KonsoleCast reports a receiver's state as (new, old, duration, position); the page gets
        // position and length in their places
        KonsoleCastListener listener = ReflectionHelpers.getField(app.activity, "konsoleCastListener");
        // Cleared so pageGot below sees only the call this event causes.
        AppDriver.JS_CALLS.clear();
        // Times are in milliseconds: a duration of 300000 and a position of 60000 reach the page
        // as length 300 and position 60 seconds, with both ordinals turned back into state names.
        listener.onPlayerStateChanged(CastPlayerState.PLAYING.ordinal(), CastPlayerState.BUFFERING.ordinal(), 300_000, 60_000);
        // Runs the posted page call before it is checked.
        AppDriver.idle();
        assertTrue(pageGot("playerChangedState({\"state\":\"PLAYING\",\"oldstate\":\"BUFFERING\",\"position\":60,\"length\":300"));
    }
}
