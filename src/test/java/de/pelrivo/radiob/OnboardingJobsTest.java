/*
 * Checks the onboarding pages end to end on the launched app under Robolectric, with notifications
 * disabled as on a fresh install. The first launch must show the four-page pager without asking
 * for any permission. Closing the pager hides it and then requests POST_NOTIFICATIONS, which the
 * test grants. The page then reopens onboarding through the system.opennativeview bridge command,
 * and the close text on the last page hides it again.
 */
package de.pelrivo.radiob;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Onboarding on first start and through system.opennativeview, then the notification permission. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppDriver.RecordingWebView.class)
public class OnboardingJobsTest {

    /**
     * Stays null when launch throws, so tearDown then has nothing to close.
     */
    private AppDriver app;

    @After
    public void tearDown() {
        if (app != null) {
            app.close();
        }
    }

    @Test
    public void firstStartShowsTheAppPagesUntilClosed() throws Exception {
        // a fresh Android 13+ install: notifications are off until the user allows them
        shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE))
                .setNotificationsEnabled(false);
        app = AppDriver.launch();
        // Waits at most 60 000 ms; the onboarding view is only checked once the main page is up.
        assertTrue(app.waitForMainPage(60_000));
        View onboarding = app.activity.findViewById(de.pelrivo.webapp.library.R.id.onboarding);
        ViewPager pager = app.activity.findViewById(de.pelrivo.webapp.library.R.id.onboarding_pager);
        assertEquals(View.VISIBLE, onboarding.getVisibility());
        // Four pages means indexes 0 to 3, so index 3 used below is the last page.
        assertEquals(4, pager.getAdapter().getCount());
        // A null result proves no permission is asked while onboarding is still showing.
        assertNull(shadowOf(app.activity).getLastRequestedPermission());

        // the page's own close button closes it; then the app asks for the notification permission
        pager.findViewById(R.id.ic_close).performClick();
        // Runs the queued main-looper work so the hiding and the permission request can be
        // observed.
        AppDriver.idle();
        assertEquals(View.GONE, onboarding.getVisibility());
        assertArrayEquals(new String[]{"android.permission.POST_NOTIFICATIONS"},
                shadowOf(app.activity).getLastRequestedPermission().requestedPermissions);
        assertTrue(app.answerPermissionRequest(true));

        // the page opens it again
        app.pageFinished();
        assertEquals("{\"status\":\"ok\"}", app.bridge("system.opennativeview", "{\"name\":\"onboarding\"}"));
        assertEquals(View.VISIBLE, onboarding.getVisibility());
        // Moves to the last page and idles so that page is laid out before its close text is
        // clicked.
        pager.setCurrentItem(3);
        AppDriver.idle();
        app.activity.findViewById(de.pelrivo.webapp.library.R.id.article_gallery_close_text).performClick();
        assertEquals(View.GONE, onboarding.getVisibility());
    }
}
