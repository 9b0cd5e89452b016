package com.pelrivo.media.library.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.media.AudioTrack;
import android.media.session.MediaSession;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.KeyEvent;

import androidx.core.app.NotificationCompat;
import androidx.media.session.MediaButtonReceiver;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;

import com.pelrivo.media.library.service.abstraction.KonsolePlayer;

import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowService;
import org.robolectric.util.ReflectionHelpers;

/**
 * The player service as the app binds it: items go in as MediaInfos through the LocalBinder's
 * KonsolePlayer, audio is a WAV file served on 127.0.0.1. Under Robolectric the audio sink takes data
 * as fast as it comes (a playing item soon ends), so positions are checked while paused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExoPlayerServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();
    private MockWebServer server;
    private ServiceController<ExoPlayerService> controller;
    private ExoPlayerService service;
    private KonsolePlayer player;

    @Before
    public void setUp() throws Exception {
        byte[] wav = wav(20);
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setHeader("Content-Type", "audio/wav").setBody(new Buffer().write(wav));
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);

        Intent intent = new Intent(app, ExoPlayerService.class);
        controller = Robolectric.buildService(ExoPlayerService.class, intent).create();
        service = controller.get();
        player = ((ExoPlayerService.LocalBinder) service.onBind(intent)).getPlayer();
        player.registerListener(new ExoPlayerService.ExoPlayerListener() {
            public void onAudioTrackCreated(AudioTrack audioTrack) { }
            public void onStreamComplete() { events.add("complete"); }
            public void onStreamStart() { events.add("start"); }
            public void onStreamStop() { events.add("stop"); }
            public void onStreamPause() { events.add("pause"); }
            public void onStreamBuffering() { events.add("buffering"); }
            public void onStreamError(Exception error) { events.add("error " + error); }
            public void onMetaDataUpdate(String title, String artist) { }
            public void onMediaItemTransition(MediaItem mediaItem, ExoPlayerService.MediaInfos mediaInfos) {
                events.add("transition " + mediaInfos.getTag());
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        if (service.getPlayer() != null) {
            service.getPlayer().release();
        }
        server.shutdown();
    }

    /** A mono 16-bit PCM WAV of a 440 Hz tone (the other player tests serve it too). */
    public static byte[] wav(int seconds) {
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

    /** An item as the app's Player builds it: seekable, with metadata, notification and its receiver. */
    private ExoPlayerService.MediaInfos item(String tag) {
        NotificationCompat.Builder notification = new NotificationCompat.Builder(app, ExoPlayerService.PUSH_STREAM_CHANNEL_ID)
                .setSmallIcon(com.pelrivo.media.R.drawable.ic_notification_play).setContentTitle("Title " + tag);
        ExoPlayerService.MediaInfos infos = new ExoPlayerService.MediaInfos.Builder(server.url("/" + tag + ".wav").toString())
                .needsSeek(true)
                .tag(tag)
                .setMediaMetadata(new ExoPlayerService.MediaMetadata("Title " + tag, "Artist " + tag, (String) null, null))
                // the app passes its MediaActionReceiver, a MediaButtonReceiver
                .setMediaActionReceiver(MediaButtonReceiver.class)
                .build();
        infos.setCustomNotification(notification.build());
        infos.setMediaNotificationBuilder(notification);
        return infos;
    }

    /** Runs the main looper, the clock 1 ms a step (the player thread waits on it), until the condition holds. */
    private void runUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; events " + events);
            }
            ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
            Thread.sleep(2);
        }
    }

    /** Starts playback the way the app's Player does: set the items, play, start the service. */
    private void startPlaying(ExoPlayerService.MediaInfos infos, List<ExoPlayerService.MediaInfos> playlist) throws InterruptedException {
        player.setCurrentMediaInfos(infos, playlist);
        player.play(true);
        controller.startCommand(0, 1);
        runUntil(() -> events.contains("start"));
    }

    private Intent lastStateBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (ExoPlayerService.ACTION_UPDATE_NOTIFICATION_METADATA.equals(sent.get(i).getAction())) {
                return sent.get(i);
            }
        }
        throw new AssertionError("no state broadcast");
    }

    private static Intent mediaButton(int keyCode) {
        return new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    @Test
    public void playsPausesSeeksResumesAndStopsAStream() throws Exception {
        ShadowService shadowService = shadowOf(service);
        startPlaying(item("a"), null);

        assertTrue(player.isPlaying());
        assertEquals(Player.STATE_READY, player.getPlaybackState());
        assertEquals(20_000, player.getDuration());
        assertTrue(events.contains("buffering"));
        // the foreground notification is the current item's
        Notification foreground = shadowService.getLastForegroundNotification();
        assertNotNull(foreground);
        assertEquals("Title a", foreground.extras.getString(NotificationCompat.EXTRA_TITLE));
        assertEquals(1, shadowService.getLastForegroundNotificationId());
        Intent playing = lastStateBroadcast();
        assertEquals(MediaButtonReceiver.class.getName(), playing.getComponent().getClassName());
        assertTrue(playing.getBooleanExtra("isPlaying", false));
        assertEquals(20_000, playing.getLongExtra("playbackLen", 0));

        player.pause();
        runUntil(() -> !player.isPlaying() && events.contains("pause"));
        assertTrue(shadowService.isForegroundStopped());
        assertFalse(shadowService.getNotificationShouldRemoved());

        player.seek(false, 5_000);
        assertEquals(5_000, player.getCurrentPosition());

        events.clear();
        player.resume();
        runUntil(() -> player.isPlaying() && events.contains("start"));
        playing = lastStateBroadcast();
        assertTrue(playing.getBooleanExtra("isPlaying", false));
        assertTrue(playing.getLongExtra("playbackPos", 0) >= 5_000);

        player.stop();
        assertTrue(events.contains("stop"));
        assertEquals(Player.STATE_IDLE, player.getPlaybackState());
        assertFalse(player.isPlaying());
    }

    @Test
    public void mediaButtonsAndSessionCallbacksReachThePlayer() throws Exception {
        startPlaying(item("a"), null);
        // Robolectric's MediaController does not reach the session, so the test calls the
        // session's framework callback as the system would.
        MediaSessionCompat.Callback sessionCallback = ReflectionHelpers.getField(service, "mediaSessionCallback");
        MediaSession.Callback framework = ReflectionHelpers.getField(sessionCallback, "mCallbackFwk");

        assertTrue(framework.onMediaButtonEvent(mediaButton(KeyEvent.KEYCODE_MEDIA_PAUSE)));
        runUntil(() -> !player.isPlaying());

        framework.onSeekTo(2_000);
        assertEquals(2_000, player.getCurrentPosition());
        int step = app.getResources().getInteger(com.pelrivo.media.R.integer.player_rel_seek_default);
        framework.onFastForward();
        assertEquals(2_000 + step, player.getCurrentPosition());
        framework.onRewind();
        assertEquals(2_000, player.getCurrentPosition());

        events.clear();
        assertTrue(framework.onMediaButtonEvent(mediaButton(KeyEvent.KEYCODE_MEDIA_PLAY)));
        runUntil(() -> player.isPlaying() && events.contains("start"));
        assertFalse(shadowOf(service).isForegroundStopped());

        framework.onPause();
        runUntil(() -> !player.isPlaying());
        framework.onPlay();
        runUntil(() -> player.isPlaying());
        framework.onStop();
        assertEquals(Player.STATE_IDLE, player.getPlaybackState());
    }

    @Test
    public void playlistSkipsMovesAndRemovesItems() throws Exception {
        ExoPlayerService.MediaInfos a = item("a");
        ExoPlayerService.MediaInfos b = item("b");
        ExoPlayerService.MediaInfos c = item("c");
        startPlaying(a, Arrays.asList(a, b, c));
        assertEquals(3, player.getPlaylistItemsCount());
        assertSame(a, player.getCurrentPlaylistItem());
        player.pause();

        player.playNext();
        runUntil(() -> events.contains("transition b"));
        assertSame(b, player.getCurrentPlaylistItem());
        assertSame(b, player.getCurrentMediaInfos());
        // the notification goes on with the new item
        assertNotNull(b.getCustomNotification());
        // the app hears which item was played before
        assertNotNull(lastStateBroadcast().getStringExtra("recentPlayedMediaItemId"));

        player.playPrevious();
        runUntil(() -> player.getCurrentPlaylistItemPosition() == 0);
        assertSame(a, player.getCurrentMediaInfos());

        player.movePlaylistItem(2, 0);
        assertEquals(Arrays.asList(c, a, b), player.getPlaylistItems());
        assertSame(a, player.getCurrentPlaylistItem());

        player.removePlaylistItem(0);
        assertEquals(Arrays.asList(a, b), player.getPlaylistItems());
        assertEquals(2, player.getCurrentMediaInfosList().size());

        events.clear();
        player.startPlaylistItemAt(1);
        runUntil(() -> events.contains("transition b") && events.contains("start"));
    }

    @Test
    public void sleepTimerPauseAndMetadataBroadcastsActOnTheRunningService() throws Exception {
        startPlaying(item("a"), null);

        app.sendBroadcast(new Intent(ExoPlayerService.BROADCAST_ACTION_UPDATE_METADATA).setPackage(app.getPackageName())
                .putExtra(ExoPlayerService.BROADCAST_METADATA_TITLE_KEY, "Song")
                .putExtra(ExoPlayerService.BROADCAST_METADATA_ARTIST_KEY, "Singer"));
        ShadowLooper.idleMainLooper();
        assertEquals("Song", service.getCurrentMediaInfos().getMediaMetadata().title);
        assertEquals("Singer", service.getCurrentMediaInfos().getMediaMetadata().artist);

        app.sendBroadcast(new Intent(ExoPlayerService.BROADCAST_ACTION_PAUSE_PLAYER).setPackage(app.getPackageName()));
        runUntil(() -> !player.isPlaying() && events.contains("pause"));
        assertTrue(shadowOf(service).isForegroundStopped());
    }
}
