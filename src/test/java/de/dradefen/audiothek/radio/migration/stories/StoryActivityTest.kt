package de.dradefen.audiothek.radio.migration.stories

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.lifecycle.ViewModelProvider
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.pelrivo.library.rbb.offboarding.OffboardingManager
import de.dradefen.audiothek.radio.migration.stories.app.StoryActivity
import de.dradefen.audiothek.radio.migration.stories.data.provider.AppStories
import java.io.File
import java.time.Duration
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * The stories screen, opened the way the bridge command app.startRbbOffboarding opens it
 * (OffboardingManager.openStoryActivity), with config and image served from 127.0.0.1.
 */
@RunWith(RobolectricTestRunner::class)
class StoryActivityTest {
    /**
     * It binds to a free port in setUp and is shut down in tearDown.
     */
    private val server = MockWebServer()
    /**
     * The dispatcher reads this field on every request, so assigning it changes what the next
     * config download gets, while image requests are unaffected.
     */
    private var configResponse = MockResponse()
    /**
     * Controllers of screens opened so far, kept so open() can take the previous one down.
     */
    private val opened = mutableListOf<ActivityController<StoryActivity>>()

    /**
     * The config is built after the server has started because it embeds the server's image URL.
     * Only the third entry fits SDK 26–35 with the target app missing, and it holds two screens.
     */
    private fun config(): String {
        val image = server.url("/story.png").toString()
        // extra is raw JSON spliced in after imageUrl, so it must begin with a comma. Each
        // screen's subText "sub <id>" lets tests find it.
        fun screen(id: String, head: String, extra: String = "") =
            """{"id":"$id","headText":"$head","subText":"sub $id","imageUrl":"$image"$extra}"""
        return """{"version":"1","config":[
          {"supportedMinVersion":"36","screens":[${screen("sdk", "too new")}]},
          {"showOnTargetAppUpdateState":"INSTALLED","screens":[${screen("installed", "installed")}]},
          {"supportedMinVersion":"26","supportedMaxVersion":"35","showOnTargetAppUpdateState":"NOT_INSTALLED",
           "screens":[${screen("s1", "first", ""","buttonText":"Get the app","buttonLink":"https://127.0.0.1/app"""")},
                      ${screen("s2", "second")}]}]}"""
    }

    @Before
    fun setUp() {
        // Each test has a new Application; process-wide singletons of the last one are dropped.
        for ((type, field) in listOf(AppStories::class.java to "instance",
                ViewModelProvider.AndroidViewModelFactory::class.java to "_instance")) {
            type.getDeclaredField(field).apply { isAccessible = true }.set(null, null)
        }
        // The path is relative to the working directory, so the module directory must be the
        // current directory when tests run.
        val image = Buffer().write(File("src/main/res/drawable/fallback_1.png").readBytes())
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                if (request.path == "/story.png") MockResponse().setBody(image.clone()) else configResponse
        }
        // Port 0 lets the system pick a free port, and server.url then reports it.
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0)
    }

    @After
    fun tearDown() = server.shutdown()

    private fun open(url: String): StoryActivity {
        // MainActivity hands itself in as the context.
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        // openStoryActivity only records a started intent on the caller, because Robolectric
        // launches nothing. The test reads that intent and builds StoryActivity from it.
        OffboardingManager.openStoryActivity(caller, url)
        val intent: Intent = shadowOf(caller).nextStartedActivity
        assertEquals(StoryActivity::class.java.name, intent.component!!.className)
        // The screen opened before is gone by now, as on a device once it finished.
        opened.forEach { it.pause().stop().destroy() }
        opened.clear()
        // setup() runs create, start and resume, so the Compose content exists when nodes() reads
        // it.
        return Robolectric.buildActivity(StoryActivity::class.java, intent).setup().also { opened += it }.get()
    }

    private fun nodes(activity: StoryActivity): List<SemanticsNode> {
        // This relies on the layout: the content view's first child is the ComposeView, and its
        // first child is the owner implementing RootForTest. Any other layout makes the cast
        // throw.
        val compose = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup
        // Robolectric draws nothing, and Compose lays out while drawing: lay out as ui-test does.
        val owner = compose.getChildAt(0) as RootForTest
        owner.measureAndLayoutForTest()
        val root = owner.semanticsOwner.unmergedRootSemanticsNode
        // Breadth-first walk: each step takes the children of every node on the level before,
        // ifEmpty(null) ends the sequence, and flatten lists every node once, root first.
        return generateSequence(listOf(root)) { level -> level.flatMap { it.children }.ifEmpty { null } }
            .flatten().toList()
    }

    /**
     * Both Text values and content descriptions are collected, so an icon labelled only by its
     * description is found as well.
     */
    private fun texts(activity: StoryActivity) = nodes(activity).flatMap { node ->
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()
    }

    /** Runs frames (16 ms of fake time each) until [shown] holds; the image stories last 5 s. */
    private fun await(activity: StoryActivity, shown: (List<String>) -> Boolean) {
        // 150 rounds allow at most 2.4 s of fake time per call, which is below one story's 5 s.
        // The 20 ms of real sleep per round gives work off the main thread, such as the download,
        // time to finish.
        repeat(150) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            if (shown(texts(activity))) return
            Thread.sleep(20)
        }
        // The failure message lists every text shown at the end, to show what appeared instead.
        throw AssertionError("shown: ${texts(activity)}")
    }

    private fun awaitText(activity: StoryActivity, text: String) = await(activity) { text in it }

    private fun click(activity: StoryActivity, label: String) {
        // first throws NoSuchElementException when no node carries the label as text or
        // description.
        val node = nodes(activity).first { label in it.config.getOrNull(SemanticsProperties.Text).orEmpty().map { t -> t.text } ||
            label in it.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() }
        // A text node is often not clickable itself, so the walk climbs to the nearest ancestor
        // with OnClick and calls its action directly, without a touch event. idle then runs what
        // the action posted.
        generateSequence(node) { it.parent }.first { SemanticsActions.OnClick in it.config }
            .config[SemanticsActions.OnClick].action!!.invoke()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun tap(activity: StoryActivity, x: Float, y: Float) {
        val view = activity.findViewById<ViewGroup>(android.R.id.content)!!
        val t = SystemClock.uptimeMillis()
        // Down and up at the same point, 50 ms apart, make a tap rather than a drag.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
    }

    @Test
    fun loadsConfigShowsStoriesTapsOnAndCloses() {
        configResponse = MockResponse().setBody(config())
        val activity = open(server.url("/stories.json").toString())

        // The third config fits SDK 35 with the target app not installed; titles show upper case.
        awaitText(activity, "FIRST")
        assertTrue(texts(activity).containsAll(listOf("sub s1", "Get the app")))
        assertFalse("INSTALLED" in texts(activity) || "TOO NEW" in texts(activity))

        val view = activity.findViewById<ViewGroup>(android.R.id.content)!!
        // A tap on the right half, a quarter of the way down, moves on to the next story, which
        // the following await checks.
        tap(activity, view.width * 0.75f, view.height * 0.25f)
        // Waiting until "FIRST" is gone as well ensures the second screen has replaced the first,
        // not just appeared beside it.
        await(activity) { "SECOND" in it && "FIRST" !in it }

        click(activity, "Close")
        assertTrue(activity.isFinishing)
    }

    @Test
    fun failedDownloadShowsStoredConfigOrErrorScreen() {
        // Nothing stored yet: the error screen, whose button closes the stories.
        configResponse = MockResponse().setResponseCode(500)
        // A 500 with nothing stored yet leads to the error screen.
        val first = open(server.url("/stories.json").toString())
        awaitText(first, "Schließen")
        click(first, "Schließen")
        assertTrue(first.isFinishing)

        // A good download is stored ...
        configResponse = MockResponse().setBody(config())
        awaitText(open(server.url("/stories.json").toString()), "FIRST")

        // ... and shown when the next download fails.
        configResponse = MockResponse().setResponseCode(404)
        // A 404 fails like the 500 above, and only the config stored by the previous open makes
        // the first story appear.
        awaitText(open(server.url("/stories.json").toString()), "FIRST")
    }
}
