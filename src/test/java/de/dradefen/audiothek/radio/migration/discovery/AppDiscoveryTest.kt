/*
 * Tests migration discovery on the Robolectric Application. AppMigrationProvider serves this app's
 * data as JSON. RadioAppAnalyzer collects that data and other apps' providers and ranks
 * publishers. PublisherResolver matches station names. setUp clears AppDiscovery's static INSTANCE
 * by reflection before each test. providerJson reads the first row's "json" column for an
 * authority. The ranking test installs a second provider, OtherAppProvider, both as a content
 * authority and as a package-manager entry.
 */
package de.dradefen.audiothek.radio.migration.discovery

import android.content.ContentProvider
import android.content.ContentValues
import android.content.pm.ProviderInfo
import android.database.MatrixCursor
import android.net.Uri
import android.os.Bundle
import com.pelrivo.automotiveutils.interfaces.PlayerAnalyticsListener
import com.pelrivo.library.rbb.offboarding.OffboardingManager
import de.dradefen.audiothek.radio.migration.discovery.analyzer.RadioAppAnalyzer
import de.dradefen.audiothek.radio.migration.discovery.analyzer.RadioAppAnalyzerResult
import de.dradefen.audiothek.radio.migration.discovery.data.counter.PublisherResolver
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * App discovery and play counts of the offboarding library, on the app's Application (its onCreate stores this app's
 * migration data; its player events count live stream starts).
 */
@RunWith(RobolectricTestRunner::class)
class AppDiscoveryTest {
    /**
     * Robolectric builds a new Application for each test, which is why the static instance is
     * cleared in setUp.
     */
    private val app = RuntimeEnvironment.getApplication()

    /** What another radio app's migration provider answers. */
    class OtherAppProvider : ContentProvider() {
        // Returning true marks the provider as loaded, so queries reach it.
        override fun onCreate() = true
        // Answers every query with the same single row, whatever the uri, projection or selection.
        // The write methods change nothing and return null or 0.
        override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?) =
            MatrixCursor(arrayOf("json")).apply {
                // The counts 4 for "other" and 2 for "radiob" are the numbers the ranking
                // assertion adds up.
                addRow(arrayOf("""{"appId":"de.pelrivo.radiob.stagedb","selectionIds":[{"id":"other","count":4},{"id":"radiob","count":2}]}"""))
            }
        override fun getType(uri: Uri) = null
        override fun insert(uri: Uri, values: ContentValues?) = null
        override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
    }

    @Before
    fun setUp() {
        // AppDiscovery keeps one instance per process, made with the first test's Application.
        AppDiscovery::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
    }

    private fun providerJson(authority: String): JSONObject {
        // The !! fails the test when no provider serves the authority. use closes the cursor. Only
        // the first row is read, and getColumnIndexOrThrow throws if there is no "json" column.
        app.contentResolver.query(Uri.parse("content://$authority/json"), null, null, null, null)!!.use {
            it.moveToFirst()
            return JSONObject(it.getString(it.getColumnIndexOrThrow("json")))
        }
    }

    @Test
    fun liveStreamStartsAreServedAsSelectionIds() {
        // The authority is the migration prefix followed by this app's package name, the same form
        // the other app's authority takes below.
        Robolectric.setupContentProvider(AppMigrationProvider::class.java, "ard.radio.migration.de.pelrivo.radiob")
        // a start of the main live stream counts against this app's publisher; other channels don't
        val player = app as PlayerAnalyticsListener
        player.onPlayerStartEvent("livestream", Bundle())
        player.onPlayerStartEvent("pc1", Bundle())

        // "livestream" counts once under "radiob" and "pc1" adds nothing, so the array holds a
        // single entry with count 1.
        assertEquals("""[{"id":"radiob","count":1}]""",
            providerJson("ard.radio.migration.de.pelrivo.radiob").getJSONArray("selectionIds").toString())
    }

    @Test
    fun ownMigrationDataIsStoredAndOtherAppsPublishersAreRanked() {
        // The three plays are stored before the provider is set up, so they appear in this app's
        // own data.
        repeat(3) { OffboardingManager.incrementPublisherStationById(app, "radiob") }

        Robolectric.setupContentProvider(AppMigrationProvider::class.java, "ard.radio.migration.de.pelrivo.radiob")
        val own = providerJson("ard.radio.migration.de.pelrivo.radiob")
        assertEquals("de.pelrivo.radiob", own.getString("appId"))
        assertEquals("radiob", own.getString("name"))

        // The other app's provider, installed on the device under its authority.
        val authority = "ard.radio.migration.de.pelrivo.radiob.stagedb"
        Robolectric.setupContentProvider(OtherAppProvider::class.java, authority)
        // setupContentProvider only makes the authority answer queries. This ProviderInfo also
        // lists it in the shadow package manager as a provider of the package ending in .stagedb.
        shadowOf(app.packageManager).addOrUpdateProvider(ProviderInfo().apply {
            this.authority = authority
            packageName = "de.pelrivo.radiob.stagedb"
            name = OtherAppProvider::class.java.name
        })

        val analyzer = RadioAppAnalyzer(app)
        // Keys are the package names whose migration data was found: this app and the installed
        // other one.
        assertEquals(setOf("de.pelrivo.radiob", "de.pelrivo.radiob.stagedb"), analyzer.scanForAppData().keys)
        // 3 + 2 plays of radiob outrank the other app's 4 of "other".
        assertEquals(listOf(RadioAppAnalyzerResult("radiob", 5), RadioAppAnalyzerResult("other", 4)),
            analyzer.getMostListenedPublisherIds())
    }

    @Test
    fun stationNamesMatchPublishersInComparableForm() {
        val resolver = PublisherResolver(app)
        // The lookup ignores surrounding spaces, case, the accent on Á and the hyphen. With no
        // match, ?. yields null, which "Radio C" shows.
        assertEquals("radiob", resolver.getPublisherForStationName(" RÁDIO-B ")?.publisherId)
        assertNull(resolver.getPublisherForStationName("Radio C"))
    }
}
