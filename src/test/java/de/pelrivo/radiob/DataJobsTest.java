/*
 * Tests drive the launched app's bridge with localdata.* and data.* commands and check the JSON
 * that each command answers. Each test launches the app, waits for the main page and calls
 * pageFinished before it sends any command through call. The local test creates its own documents
 * and config, reads, sorts and queries them, then deletes them until a query for their type finds
 * nothing. The synced test only reads documents the store already holds, such as baseCfg and pc1.
 * Failures answer an "error" field holding a status code as a string, and deletes answer an empty
 * object.
 */
package de.pelrivo.radiob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The page's local store (localdata.*) and the synced store (data.*), through the launched app. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppDriver.RecordingWebView.class)
public class DataJobsTest {

    /**
     * Each test sets this field, and tearDown closes it only when it is set, so a launch that
     * throws leaves nothing to close.
     */
    private AppDriver app;

    @After
    public void tearDown() {
        if (app != null) {
            app.close();
        }
    }

    /**
     * Parses the bridge's answer as a single JSON object; an answer that is not an object makes
     * the constructor throw, which fails the test.
     */
    private JSONObject call(String command, String json) throws Exception {
        return new JSONObject(app.bridge(command, json));
    }

    @Test
    public void localDataSetsGetsQueriesAndDeletes() throws Exception {
        app = AppDriver.launch();
        assertTrue(app.waitForMainPage(60_000));
        app.pageFinished();
        assertEquals("d1", call("localdata.setdoc", "{\"id\":\"d1\",\"typ\":\"note\",\"n\":1}").getString("doc_id"));
        assertEquals("d2", call("localdata.setdoc", "{\"id\":\"d2\",\"typ\":\"note\",\"title\":\"two\",\"n\":2}").getString("doc_id"));
        // A document with no id is refused with 400, while the two documents above, which have
        // ids, echo them back as doc_id.
        assertEquals("400", call("localdata.setdoc", "{\"typ\":\"note\"}").getString("error"));
        assertEquals(1, call("localdata.getdoc", "{\"id\":\"d1\"}").getInt("n"));
        assertEquals("404", call("localdata.getdoc", "{\"id\":\"unknown\"}").getString("error"));
        assertEquals("400", call("localdata.getdoc", "{}").getString("error"));
        assertEquals(2, call("localdata.getdocs", "{\"id\":[\"d1\",\"d2\"]}").getJSONArray("data").length());
        // Sorting on n descending puts d2 (n = 2) before d1 (n = 1), so d2 comes first.
        JSONArray sorted = call("localdata.getdata", "{\"typ\":\"note\",\"sort\":[{\"n\":\"desc\"}]}").getJSONArray("data");
        assertEquals("d2", sorted.getJSONObject(0).getString("id"));
        // Only d2 has a title, so a query on title "two" matches d2 alone.
        assertEquals("d2", call("localdata.getdata", "{\"qry\":{\"title\":\"two\"}}").getJSONArray("data").getJSONObject(0).getString("id"));
        // A type with no documents answers 404, not an empty data array.
        assertEquals("404", call("localdata.getdata", "{\"typ\":\"none\"}").getString("error"));
        // a second setconfig of a key replaces the first
        call("localdata.setconfig", "{\"k\":\"volume\",\"v\":\"low\"}");
        assertTrue(call("localdata.setconfig", "{\"k\":\"volume\",\"v\":\"high\"}").has("doc_id"));
        assertEquals("high", call("localdata.getconfig", "{\"k\":\"volume\"}").getString("v"));
        // An empty answer means the delete succeeded, and the 404 that follows shows the key is
        // gone.
        assertEquals(0, call("localdata.delconfig", "{\"k\":\"volume\"}").length());
        assertEquals("404", call("localdata.getconfig", "{\"k\":\"volume\"}").getString("error"));
        assertEquals(0, call("localdata.deldoc", "{\"id\":\"d1\"}").length());
        // An unknown id answers 500 here, where getdoc answers 404 for the same id.
        assertEquals("500", call("localdata.deldoc", "{\"id\":\"unknown\"}").getString("error"));
        assertEquals("400", call("localdata.deldoc", "{\"typ\":\"note\"}").getString("error"));
        // deldocs takes its ids under "ids", where getdocs uses "id". With d1 and d2 both deleted,
        // the type query below finds no note.
        assertEquals(0, call("localdata.deldocs", "{\"ids\":[\"d2\"]}").length());
        assertEquals("404", call("localdata.getdata", "{\"typ\":\"note\"}").getString("error"));
    }

    @Test
    public void dataReadsTheSyncedStore() throws Exception {
        app = AppDriver.launch();
        assertTrue(app.waitForMainPage(60_000));
        app.pageFinished();
        // baseCfg is already in the synced store when the page loads; the test writes nothing
        // before reading it.
        assertEquals("android", call("data.getdoc", "{\"id\":\"baseCfg\"}").getString("platform"));
        assertEquals("404", call("data.getdoc", "{\"id\":\"unknown\"}").getString("error"));
        assertEquals("400", call("data.getdoc", "{}").getString("error"));
        JSONArray docs = call("data.getdocs", "{\"id\":[\"baseCfg\",\"pc1\"]}").getJSONArray("data");
        // The test expects pc1, the second id requested, at index 1.
        assertEquals("Podcast", docs.getJSONObject(1).getString("title"));
        assertEquals(3, call("data.getdata", "{\"typ\":\"config\"}").getJSONArray("data").length());
        // The store holds three config documents, as the previous line shows, and limit 1 cuts the
        // answer down to one.
        assertEquals(1, call("data.getdata", "{\"typ\":\"config\",\"limit\":1}").getJSONArray("data").length());
        assertEquals("pc1", call("data.getdata", "{\"qry\":{\"typ\":\"podcast\"}}").getJSONArray("data").getJSONObject(0).getString("id"));
        // The livestream config points at a local address.
        assertTrue(call("data.getconfig", "{\"k\":\"livestream\"}").getString("v").startsWith("http://127.0.0.1"));
        assertEquals("404", call("data.getconfig", "{\"k\":\"unknown\"}").getString("error"));
    }
}
