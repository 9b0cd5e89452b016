package de.dradefen.audiothek.radio.migration.stories.data.model

import android.app.Application
import android.content.pm.PackageInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config as RobolectricConfig

/** Which stories config a device gets: the first whose SDK range and target-app state fit (SDK 35 here). */
@RunWith(RobolectricTestRunner::class)
@RobolectricConfig(application = Application::class)
class ConfigSelectionTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * A null bound or state places no restriction.
     */
    private fun config(id: String, min: String? = null, max: String? = null, state: String? = null) =
        Config(supportedMinVersion = min, supportedMaxVersion = max, showOnTargetAppUpdateState = state,
            screens = listOf(Screen(id = id)))

    /**
     * Order matters, since the first fit wins. "any" has an unreadable min and an empty state, and
     * the test expects both to exclude nothing.
     */
    private val configs = listOf(
        config("below", max = "34"),
        config("above", min = "36"),
        config("installed", min = "35", max = "35", state = "installed"),
        config("old", state = "OLD_VERSION"),
        config("any", min = "abc", state = ""),
    )

    /**
     * single() throws unless the chosen config has exactly one screen; each config here has one.
     */
    private fun chosen() = configs.toStoryList(app)?.single()?.id

    private fun installTargetApp(version: String) = shadowOf(app.packageManager).installPackage(
        PackageInfo().apply { packageName = "de.dradefen.audiothek"; versionName = version })

    @Test
    fun firstConfigMatchingSdkRangeAndTargetAppStateWins() {
        // Not installed: neither bounded SDK range fits, the state configs don't, the open one does.
        assertEquals("any", chosen())
        // 3.9.9 counts as OLD_VERSION and 4.0.0 as installed. A lowercase "installed" matches too.
        installTargetApp("3.9.9")
        assertEquals("old", chosen())
        installTargetApp("4.0.0")
        assertEquals("installed", chosen())
        // Nothing fits: no stories.
        assertNull(configs.take(2).toStoryList(app))
    }
}
