/*
 * Hands data messages to the messaging service and checks three things: what NotificationManager
 * shows, what the library stores in preferences, and which CREATED events reach the push listener
 * registered in setUp. shown() leaves out the group summary so that only pushes are counted. Each
 * test starts the library through startProviders, and resetSingletons clears it afterwards.
 */
package com.pelrivo.breakingpush;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.BitmapFactory;

import com.pelrivo.breakingpush.service.KonsoleFirebaseMessagingService;
import com.pelrivo.breakingpush.utils.PreferencesHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.pelrivo.radiob.AppDriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A push handed to the manifest's messaging service becomes the notification its typ selects.
 */
@RunWith(RobolectricTestRunner.class)
public class PushReceiveTest {
    private Application app;
    private KonsoleFirebaseMessagingService service;
    /**
     * The listener fills this only for CREATED events, in arrival order.
     */
    private final List<NotificationType> created = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppDriver.startProviders();
        BreakingPush.getInstance().registerPushListener((type, ref, event, button, payload) -> {
            if (event == NotificationEvent.CREATED) created.add(type);
        });
        service = Robolectric.setupService(KonsoleFirebaseMessagingService.class);
    }

    @After
    public void tearDown() throws Exception {
        PushTestSupport.resetSingletons();
    }

    private static Map<String, String> push(String typ, String ref, String title) {
        Map<String, String> data = new HashMap<>();
        // A null typ leaves the key out of the data entirely.
        if (typ != null) data.put("typ", typ);
        data.put("ref", ref);
        data.put("title", title);
        data.put("message", "Message of " + title);
        return data;
    }

    /** The pushes shown, without the group summary. */
    private List<Notification> shown() {
        List<Notification> list = new ArrayList<>();
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            if ((n.flags & Notification.FLAG_GROUP_SUMMARY) == 0) list.add(n);
        }
        return list;
    }

    @Test
    public void eachTypBecomesItsNotification() {
        // Nine typs are sent but silent shows nothing: created holds eight types and shown has
        // eight titles.
        String[] typs = {"system", "text", "article", "image", "collage", "video", "audio", "custom1", "silent"};
        for (String typ : typs) {
            Map<String, String> data = push(typ, "ref-" + typ, "Title " + typ);
            data.put("txt_long", "<b>Long</b> text");
            data.put("deep", "radiob://news/" + typ);
            data.put("btn1text", "Read");
            data.put("btn1ref", "read");
            PushTestSupport.receivePush(service, data);
        }

        assertEquals(List.of(NotificationType.SYSTEM, NotificationType.TEXT, NotificationType.ARTICLE, NotificationType.IMAGE,
                NotificationType.COLLAGE, NotificationType.VIDEO, NotificationType.AUDIO, NotificationType.CUSTOM1), created);
        Map<String, Notification> shown = new HashMap<>();
        // Titles are unique per typ here, so a missing or merged notification shows up as a size
        // below eight.
        for (Notification n : shown()) shown.put(n.extras.getString(Notification.EXTRA_TITLE), n);
        assertEquals(8, shown.size());
        Notification system = shown.get("Title system");
        assertEquals("Message of Title system", system.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Read", system.actions[0].title.toString());
        // Each rich typ has its own layout; video and custom1 are checked by their collapsed view,
        // the others by their expanded one.
        assertEquals(R.layout.text_only_notification_big, shown.get("Title text").bigContentView.getLayoutId());
        assertEquals(R.layout.article_notification_big, shown.get("Title article").bigContentView.getLayoutId());
        assertEquals(R.layout.video_notification_small, shown.get("Title video").contentView.getLayoutId());
        assertEquals(R.layout.audio_notification_big, shown.get("Title audio").bigContentView.getLayoutId());
        assertEquals(R.layout.custom_notification_small, shown.get("Title custom1").contentView.getLayoutId());
    }

    @Test
    public void updateReplacesTheOlderNotificationWithTheSameRef() {
        PushTestSupport.receivePush(service, push("text", "r1", "First"));
        Map<String, String> update = push("text", "r1", "Second");
        // With update=1 and the same ref, the second push replaces the first instead of being
        // shown beside it.
        update.put("update", "1");
        PushTestSupport.receivePush(service, update);

        List<Notification> shown = shown();
        assertEquals(1, shown.size());
        assertEquals("Second", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void pushWithoutMessageCreatesNothing() {
        Map<String, String> data = push("text", "r1", "No message");
        // Without a message the push is dropped before any notification or CREATED event is
        // produced.
        data.remove("message");
        PushTestSupport.receivePush(service, data);

        assertTrue(shown().isEmpty());
        assertTrue(created.isEmpty());
    }

    @Test
    public void pushIsDroppedWhenNoChannelIsSubscribed() {
        // Unsubscribing DEF leaves no subscribed channel, so the push below must be dropped.
        BreakingPush.getInstance().unSubscribe("DEF");
        PushTestSupport.receivePush(service, push(null, "r1", "Dropped"));

        assertTrue(shown().isEmpty());
    }

    @Test
    public void textPushWithButtonsAndNoLongTextIsShown() {
        Map<String, String> data = push("text", "r1", "Buttons only");
        data.put("btn1text", "Read");
        data.put("btn1ref", "read");
        PushTestSupport.receivePush(service, data);

        // Buttons alone, with no txt_long, still give a text push its big layout.
        assertEquals(R.layout.text_only_notification_big, shown().get(0).bigContentView.getLayoutId());
    }

    @Test
    public void systemPushShowsItsLocalIcon() {
        Map<String, String> data = push("system", "r1", "With icon");
        // icon names a drawable bundled with the app; the large icon must match that resource's
        // decoded bitmap pixel for pixel, as sameAs compares.
        data.put("icon", "ic_ard_logo");
        PushTestSupport.receivePush(service, data);

        assertTrue(shown().get(0).getLargeIcon().getBitmap()
                .sameAs(BitmapFactory.decodeResource(app.getResources(), R.drawable.ic_ard_logo)));
    }

    @Test
    public void systemPushKeepsEachButtonsTap() {
        Map<String, String> data = push("system", "r1", "Two buttons");
        data.put("btn1text", "Read");
        data.put("btn1ref", "read");
        data.put("btn2text", "Listen");
        data.put("btn2ref", "listen");
        PushTestSupport.receivePush(service, data);

        Notification.Action[] actions = shown().get(0).actions;
        assertEquals(2, actions.length);
        // Both buttons' PendingIntents must still be live, so creating the second must not cancel
        // the first.
        assertFalse(shadowOf(actions[0].actionIntent).isCanceled());
        assertFalse(shadowOf(actions[1].actionIntent).isCanceled());
    }

    @Test
    public void detailsThePushShowsStayShown() {
        Map<String, String> data = push("text", "r1", "Details");
        data.put("txt_long", "Long text");
        data.put("toggle_details", "1");
        data.put("show_details", "true");
        PushTestSupport.receivePush(service, data);

        // The map stored under BPN_0 must keep show_details as true.
        assertEquals("true", PreferencesHelper.with(app).getStringMap("BPN_0").get("show_details"));
    }

    @Test
    public void silentAlertModeUsesTheSilentChannel() {
        Map<String, String> data = push("text", "r1", "Quiet");
        // alert_mode 2 sends this push to the silent channel, while the push without it goes to
        // default.
        data.put("alert_mode", "2");
        PushTestSupport.receivePush(service, data);
        PushTestSupport.receivePush(service, push("text", "r2", "Loud"));

        Map<String, String> channels = new HashMap<>();
        for (Notification n : shown()) channels.put(n.extras.getString(Notification.EXTRA_TITLE), n.getChannelId());
        assertEquals(Map.of("Quiet", "silent", "Loud", "default"), channels);
    }

    @Test
    public void dismissingRemovesOnlyThatNotification() {
        PushTestSupport.receivePush(service, push("text", "a", "A"));
        PushTestSupport.receivePush(service, push("text", "b", "B"));
        // Ids count from 0 in arrival order. Dismissing 0 removes A, C then gets 2, and dismissing
        // that leaves B with id 1 as the only entry in ids.
        BreakingPush.getInstance().dismissNotification(app, 0);
        PushTestSupport.receivePush(service, push("text", "c", "C"));
        BreakingPush.getInstance().dismissNotification(app, 2);

        assertEquals(1, shown().size());
        assertEquals("B", shown().get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals(List.of(1), PreferencesHelper.with(app).getListInt("ids"));
    }
}
