package com.pelrivo.breakingpush;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.work.Data;

import com.pelrivo.breakingpush.service.KonsoleFirebaseMessagingService;
import com.pelrivo.breakingpush.smartnotification.SmartNotificationActionReceiver;
import com.pelrivo.breakingpush.utils.PreferencesHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 2: a tap on a push notification, or on its button, opens the app with the push's deep link
 * and payload, tells the listeners and queues the push state.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NotificationTapTest {
    private Application app;
    private KonsoleFirebaseMessagingService service;
    private final List<String> clicks = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        PushTestSupport.startApp(app, null);
        PushTestSupport.setRegistered(app);
        BreakingPush.getInstance().registerPushListener((type, ref, event, button, payload) -> {
            if (event == NotificationEvent.NOTIFICATION_CLICK) clicks.add(ref + " " + payload);
        });
        service = Robolectric.setupService(KonsoleFirebaseMessagingService.class);
        BreakingPush.getInstance().subscribe("DEF");
    }

    private int receive(String typ, String deepLink) {
        Map<String, String> data = new HashMap<>();
        data.put("typ", typ);
        data.put("id", "p1");
        data.put("ref", "r1");
        data.put("message", "Breaking");
        data.put("btn1text", "Read");
        data.put("btn1ref", "read");
        if (deepLink != null) data.put("deep", deepLink);
        PushTestSupport.receivePush(service, data);
        return PreferencesHelper.with(app).getListInt("ids").get(0);
    }

    /** What the system sends the manifest's receiver when the notification is tapped. */
    private void tap(int id) {
        app.sendBroadcast(new Intent(app, SmartNotificationActionReceiver.class)
                .setAction("NOTIFICATION_CLICK." + id).putExtra("id", id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tapOpensTheDeepLinkWithThePayloadAndQueuesTheOpenState() throws Exception {
        int id = receive("text", "radiob://news/1");
        tap(id);

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("radiob://news/1", opened.getDataString());
        assertEquals("p1", opened.getStringExtra(BreakingPush.EXTRA_KEY_PUSH_ID));
        assertTrue(opened.getStringExtra("payload").contains("\"deep\":\"radiob://news/1\""));
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(id) == null);
        List<String> states = new ArrayList<>();
        for (Data input : PushTestSupport.queuedInputs(app, "KonsolePushStateWorker")) {
            states.add(input.getString("pid") + " " + input.getString("state"));
        }
        assertTrue(states.toString(), states.contains("p1 OPEN"));
    }

    @Test
    public void tapWithoutDeepLinkOpensTheAppSchemeAndTellsTheListeners() {
        int id = receive("text", null);
        tap(id);

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("radiob", opened.getData().getScheme());
        assertEquals("NOTIFICATION_CLICK", opened.getStringExtra("action"));
        assertEquals(1, clicks.size());
        assertTrue(clicks.get(0).startsWith("r1 {"));
    }

    @Test
    public void buttonOpensTheAppWithThePayload() {
        int id = receive("system", null);
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(id);

        Intent button = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        assertEquals("de.pelrivo.webapp.library.activity.MainActivity", button.getComponent().getClassName());
        assertEquals(id, button.getIntExtra(BreakingPush.EXTRA_KEY_NOTIFICATION_ID, -1));
        assertTrue(button.getStringExtra("payload").contains("\"id\":\"p1\""));
    }
}
