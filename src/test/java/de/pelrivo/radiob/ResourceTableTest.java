package de.pelrivo.radiob;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The ids of the first commit's hand-written R classes name the same resources in the built table. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourceTableTest {

    @Test
    public void handWrittenStoryAndDiscoveryIdsResolve() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        assertEquals("view_video_player",
                res.getResourceEntryName(de.dradefen.audiothek.radio.migration.stories.R.layout.view_video_player));
        assertEquals("ic_google_play_store",
                res.getResourceEntryName(de.dradefen.audiothek.radio.migration.stories.R.drawable.ic_google_play_store));
        assertEquals(res.getString(R.string.error_title),
                res.getString(de.dradefen.audiothek.radio.migration.stories.R.string.error_title));
        assertEquals("Theme.StoryRoot",
                res.getResourceEntryName(de.dradefen.audiothek.radio.migration.stories.R.style.Theme_StoryRoot));
        assertEquals(0xFF018786,
                res.getColor(de.dradefen.audiothek.radio.migration.discovery.R.color.teal_700, null));
        assertEquals(R.string.app_name, de.dradefen.audiothek.radio.migration.discovery.R.string.app_name);
    }
}
