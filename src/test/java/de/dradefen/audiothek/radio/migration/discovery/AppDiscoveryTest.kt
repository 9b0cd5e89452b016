package de.dradefen.audiothek.radio.migration.discovery

import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.content.pm.ProviderInfo
import android.database.MatrixCursor
import android.net.Uri
import com.pelrivo.library.rbb.offboarding.OffboardingManager
import de.dradefen.audiothek.radio.migration.discovery.analyzer.RadioAppAnalyzer
import de.dradefen.audiothek.radio.migration.discovery.analyzer.RadioAppAnalyzerResult
import de.dradefen.audiothek.radio.migration.discovery.data.counter.PublisherCounterStore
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
import org.robolectric.annotation.Config

/**
 * Jobs 2 and 3 of the offboarding library. The app's own Application class is not in the build
 * yet: these tests call what its onCreate and player events call (OffboardingManager via
 * RbbOffboardingImpl).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AppDiscoveryTest {
    private val app = RuntimeEnvironment.getApplication()

    /** What another radio app's migration provider answers. */
    class OtherAppProvider : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?) =
            MatrixCursor(arrayOf("json")).apply {
                addRow(arrayOf("""{"appId":"de.pelrivo.radiob.stagedb","selectionIds":[{"id":"other","count":4},{"id":"radiob","count":2}]}"""))
            }
        override fun getType(uri: Uri) = null
        override fun insert(uri: Uri, values: ContentValues?) = null
        override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
    }

    @Before
    fun setUp() {
        // AppDiscovery keeps one instance per process; each test has a new Application.
        AppDiscovery::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
    }

    private fun providerJson(authority: String): JSONObject {
        app.contentResolver.query(Uri.parse("content://$authority/json"), null, null, null, null)!!.use {
            it.moveToFirst()
            return JSONObject(it.getString(it.getColumnIndexOrThrow("json")))
        }
    }

    @Test
    fun playCountsPerPublisherAreServedAsSelectionIds() {
        Robolectric.setupContentProvider(AppMigrationProvider::class.java, "ard.radio.migration.de.pelrivo.radiob")
        // The livestream start counts against this app's pubId_<packageName> resource.
        val streamPublisherId = OffboardingManager.getStreamPublisherId(app)
        assertEquals("radiob", streamPublisherId)
        OffboardingManager.incrementPublisherStationById(app, streamPublisherId)
        OffboardingManager.incrementPublisherStationById(app, "other")
        OffboardingManager.incrementPublisherStationById(app, streamPublisherId)

        val expected = """[{"id":"radiob","count":2},{"id":"other","count":1}]"""
        assertEquals(expected, PublisherCounterStore(app).toJson().toString())
        assertEquals(expected, providerJson("ard.radio.migration.de.pelrivo.radiob").getJSONArray("selectionIds").toString())
    }

    @Test
    fun ownMigrationDataIsStoredAndOtherAppsPublishersAreRanked() {
        OffboardingManager.initAppDiscovery(app)
        repeat(3) { OffboardingManager.incrementPublisherStationById(app, "radiob") }

        Robolectric.setupContentProvider(AppMigrationProvider::class.java, "ard.radio.migration.de.pelrivo.radiob")
        val own = providerJson("ard.radio.migration.de.pelrivo.radiob")
        assertEquals("de.pelrivo.radiob", own.getString("appId"))
        assertEquals("radiob", own.getString("name"))

        // The other app's provider, installed on the device under its authority.
        val authority = "ard.radio.migration.de.pelrivo.radiob.stagedb"
        Robolectric.setupContentProvider(OtherAppProvider::class.java, authority)
        shadowOf(app.packageManager).addOrUpdateProvider(ProviderInfo().apply {
            this.authority = authority
            packageName = "de.pelrivo.radiob.stagedb"
            name = OtherAppProvider::class.java.name
        })

        val analyzer = RadioAppAnalyzer(app)
        assertEquals(setOf("de.pelrivo.radiob", "de.pelrivo.radiob.stagedb"), analyzer.scanForAppData().keys)
        // 3 + 2 plays of radiob outrank the other app's 4 of "other".
        assertEquals(listOf(RadioAppAnalyzerResult("radiob", 5), RadioAppAnalyzerResult("other", 4)),
            analyzer.getMostListenedPublisherIds())
    }

    @Test
    fun stationNamesMatchPublishersInComparableForm() {
        val resolver = PublisherResolver(app)
        for (name in listOf("radiob", "Radio B", " RÁDIO-B ")) {
            assertEquals(name, "radiob", resolver.getPublisherForStationName(name)?.publisherId)
        }
        assertNull(resolver.getPublisherForStationName("Radio C"))
    }
}
