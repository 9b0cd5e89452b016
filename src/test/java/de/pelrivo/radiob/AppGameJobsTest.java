/*
 * Each test starts from a freshly launched app whose main page has loaded and reported finished,
 * with the recorded javascript calls emptied. It then sends bridge commands as the page would and
 * checks the JSON replies, the activities the app starts, the play counts it stores and the
 * callbacks it makes into the page. After each test the activity and the player service are
 * closed.
 */
package de.pelrivo.radiob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import de.dradefen.audiothek.radio.migration.discovery.AppDiscovery;
import de.dradefen.audiothek.radio.migration.discovery.data.counter.PublisherCounterStore;
import de.dradefen.audiothek.radio.migration.stories.app.StoryActivity;

/** billing.*, ads.*, geo.*, app.*, game.* sent by the page to the launched app. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppDriver.RecordingWebView.class)
public class AppGameJobsTest {

    private AppDriver app;

    @Before
    public void launch() throws Exception {
        // AppDiscovery keeps one instance per process; each test has a new Application
        java.lang.reflect.Field instance = AppDiscovery.class.getDeclaredField("INSTANCE");
        // Reflection reaches the static field whatever its visibility. A renamed field fails every
        // test here at setup with NoSuchFieldException.
        instance.setAccessible(true);
        instance.set(null, null);
        app = AppDriver.launch();
        assertTrue(app.waitForMainPage(60_000));
        app.pageFinished();
        // Calls made during launch and while the page finished are dropped, so later checks of
        // JS_CALLS see only what the bridge requests caused.
        AppDriver.JS_CALLS.clear();
    }

    @After
    public void close() {
        app.close();
    }

    @Test
    public void billingAndAdsAnswerAsTheAppsOwnImplementations() throws Exception {
        // Each row holds the command, its JSON body and a word the reply's msg must contain.
        String[][] requests = {
                {"billing.getavailableproducts", "{\"productIds\":[\"premium\"]}", "BILLING"},
                {"billing.startpurchaseflow", "{\"productId\":\"premium\",\"callback\":\"bought\"}", "BILLING"},
                {"billing.getactivepurchases", "{}", "BILLING"},
                {"ads.admobshowbanner", "{\"id\":\"b1\",\"callback\":\"adShown\",\"adunit\":\"unit\"}", "ADMOB"},
                {"ads.admobhidebanner", "{\"id\":\"b1\"}", "ADMOB"}};
        for (String[] request : requests) {
            JSONObject reply = new JSONObject(app.bridge(request[0], request[1]));
            // The command name is the failure message, so a failing row names itself.
            assertEquals(request[0], "501", reply.getString("error"));
            assertTrue(reply.getString("msg").contains(request[2]));
        }
        // The condition is never true, so this only runs the main looper for about 300 ms. Any
        // callback the requests posted gets the chance to reach JS_CALLS before the check.
        AppDriver.waitFor(() -> false, 300);
        // billing is unpaid: no product, purchase or banner ever reaches the page
        assertEquals("[]", AppDriver.JS_CALLS.toString());
    }

    @Test
    public void geoAnswersThePageAndDoesNotCrash() throws Exception {
        // The reply only acknowledges the request; the position result arrives later as a
        // javascript call to the named callback.
        assertEquals("{\"status\":\"ok\"}", app.bridge("geo.getpositiononetime", "{\"callback\":\"onGeo\"}"));
        // the app's location implementation has no location service: the callback gets error 491
        assertTrue(AppDriver.waitFor(() -> AppDriver.JS_CALLS.stream().anyMatch(call ->
                call.startsWith("javascript:onGeo(") && call.contains("\"status\":491")), 2000));
        assertEquals("{\"status\":\"ok\"}", app.bridge("geo.getpositionperiodically", "{\"callback\":\"onGeoAll\"}"));
    }

    @Test
    public void offboardingStoriesPlayCountAndUnknownGame() throws Exception {
        // getNextStartedActivity removes each intent it returns, so this empties the queue and
        // later null checks see only starts caused by bridge calls.
        while (shadowOf(app.activity).getNextStartedActivity() != null) {
            // drop what the start opened
        }
        // the page's mistakes answer 400 and start or count nothing
        assertEquals("400", new JSONObject(app.bridge("app.startrbboffboarding", "{}")).get("error"));
        // An empty publisherId is treated like a missing one.
        assertEquals("400", new JSONObject(app.bridge("app.incrementrbbstationplaycount", "{\"publisherId\":\"\"}")).get("error"));
        assertEquals("400", new JSONObject(app.bridge("game.startunitygame", "{\"id\":\"\"}")).get("error"));
        assertNull(shadowOf(app.activity).getNextStartedActivity());
        String url = "http://127.0.0.1/stories/rbb.json";
        assertEquals("{}", app.bridge("app.startrbboffboarding", "{\"url\":\"" + url + "\"}"));
        // The valid URL is expected to open StoryActivity, passing the URL on as a string extra.
        Intent story = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(StoryActivity.class.getName(), story.getComponent().getClassName());
        assertEquals(url, story.getStringExtra("de.dradefen.audiothek"));

        assertEquals("{}", app.bridge("app.incrementrbbstationplaycount", "{\"publisherId\":\"t8c-pub\"}"));
        assertEquals("{}", app.bridge("app.incrementrbbstationplaycount", "{\"publisherId\":\"t8c-pub\"}"));
        // Two increments for the same id give one entry with count 2, read back through a new
        // store on the same application context.
        assertEquals("[{\"id\":\"t8c-pub\",\"count\":2}]",
                new PublisherCounterStore(RuntimeEnvironment.getApplication()).toJson().toString());

        // this app's ResourceHelper knows no game id, so every id is unknown
        JSONObject game = new JSONObject(app.bridge("game.startunitygame", "{\"id\":\"quiz\"}"));
        // Here error is compared as a number, while the 400 replies above carry it as a string.
        assertEquals(404, game.get("error"));
        assertNull(shadowOf(app.activity).getNextStartedActivity());
    }
}
