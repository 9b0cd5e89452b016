/*
 * Checks the intents behind a shown push notification. receive builds a push with one button,
 * hands it to the messaging service and returns the notification under the first stored id. tap
 * sends that notification's content intent and returns the activity Robolectric recorded as
 * started. No console is started, because these tests look only at notifications and intents.
 */
package com.pelrivo.breakingpush;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.pelrivo.breakingpush.service.KonsoleFirebaseMessagingService;
import com.pelrivo.breakingpush.utils.PreferencesHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import de.pelrivo.radiob.AppDriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A tap on a push notification, or on its button, opens the app with the push's deep link
 * and payload (what the running app then does with it is AppPushJobsTest's).
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationTapTest {
    private Application app;
    private KonsoleFirebaseMessagingService service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppDriver.startProviders();
        service = Robolectric.setupService(KonsoleFirebaseMessagingService.class);
    }

    @After
    public void tearDown() throws Exception {
        PushTestSupport.resetSingletons();
    }

    private Notification receive(String typ, String deepLink) {
        Map<String, String> data = new HashMap<>();
        data.put("typ", typ);
        data.put("id", "p1");
        data.put("ref", "r1");
        data.put("message", "Breaking");
        data.put("btn1text", "Read");
        data.put("btn1ref", "read");
        // With a null deepLink the key is left out entirely, which
        // tapWithoutDeepLinkOpensTheAppScheme depends on.
        if (deepLink != null) data.put("deep", deepLink);
        PushTestSupport.receivePush(service, data);
        // The ids preference lists the notification ids the library stored; the first entry
        // belongs to this test's only push.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(PreferencesHelper.with(app).getListInt("ids").get(0));
    }

    /** What Android does on a tap (SDK 35): sends the notification's content intent; returns the activity it starts. */
    private Intent tap(Notification notification) throws Exception {
        // send() fires the PendingIntent. Idling the main looper lets whatever it posts run before
        // the started activity is read.
        notification.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void tapOpensTheDeepLinkWithThePush() throws Exception {
        Notification notification = receive("text", "radiob://news/1");
        Intent opened = tap(notification);

        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("radiob://news/1", opened.getDataString());
        assertEquals("p1", opened.getStringExtra(BreakingPush.EXTRA_KEY_PUSH_ID));
        // The payload extra is JSON built from the push data, so the deep link appears in it as
        // well.
        assertTrue(opened.getStringExtra("payload").contains("\"deep\":\"radiob://news/1\""));
        // Android removes the notification on the tap
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
    }

    @Test
    public void tapWithoutDeepLinkOpensTheAppScheme() throws Exception {
        Intent opened = tap(receive("text", null));

        // With no deep link the intent still carries data in the app's own scheme, plus action
        // NOTIFICATION_CLICK, and it resolves to the main activity.
        assertEquals("radiob", opened.getData().getScheme());
        assertEquals("NOTIFICATION_CLICK", opened.getStringExtra("action"));
        assertEquals("de.pelrivo.webapp.library.activity.MainActivity",
                app.getPackageManager().resolveActivity(opened, 0).activityInfo.name);
    }

    @Test
    public void buttonOpensTheAppWithThePayload() {
        Notification notification = receive("system", null);

        // The button's intent is read without sending it. It must name the main activity and carry
        // the notification id; -1 is the default used when the extra is missing.
        Intent button = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        assertEquals("de.pelrivo.webapp.library.activity.MainActivity", button.getComponent().getClassName());
        assertEquals(PreferencesHelper.with(app).getListInt("ids").get(0).intValue(),
                button.getIntExtra(BreakingPush.EXTRA_KEY_NOTIFICATION_ID, -1));
        assertTrue(button.getStringExtra("payload").contains("\"id\":\"p1\""));
    }
}
