package de.pelrivo.radiob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import de.pelrivo.webapp.library.R;
import de.pelrivo.webapp.library.datasources.DocumentStoreManager;

/**
 * Core jobs (issue 6) through the manifest's Application and the launched MainActivity: start and
 * first sync from the content server on 127.0.0.1:5984, the web app served from the stores, the
 * bridge round trip, and server changes reaching the page on the next sync.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppDriver.RecordingWebView.class)
public class CoreTest {

    private AppDriver app;

    @After
    public void close() {
        if (app != null) {
            app.close();
        }
    }

    private boolean visible(int id) {
        return app.activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Job 1: the first start shows the sync screen, pulls both stores, then loads the main URL. */
    @Test
    public void firstStartSyncsStoresAndLoadsMainUrl() throws Exception {
        app = AppDriver.launch();
        assertTrue("sync screen on first start", visible(R.id.syncScreen) && visible(R.id.syncProgress));

        assertTrue("main page loaded after the first sync", app.waitForMainPage(60_000));
        assertTrue(visible(R.id.local_webview));
        assertTrue(!visible(R.id.syncScreen) && !visible(R.id.syncProgress) && !visible(R.id.no_internet_icon));
        assertEquals("config", DocumentStoreManager.getFileDataStore().getDoc("baseCfg").get("typ"));
        assertNotNull(DocumentStoreManager.getImageDataStore().getAttachmentFromDoc("file:///img/logo.png"));
    }

    /** Job 1, offline: the sync screen shows the no-internet icon and nothing is loaded. */
    @Test
    public void offlineStartShowsNoInternetIcon() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app = AppDriver.launch();
        assertTrue(visible(R.id.syncScreen) && visible(R.id.no_internet_icon));
        assertTrue(!visible(R.id.syncProgress));
        assertTrue(shadowOf(app.webView).getLastLoadedUrl() == null);
    }
}
