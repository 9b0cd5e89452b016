/*
 * Static helpers that look up the app's publisher id from its string resources and forward
 * discovery and story calls, keyed by the package name or a publisher id.
 */
package com.pelrivo.library.rbb.offboarding;

import android.content.Context;

import de.dradefen.audiothek.radio.migration.discovery.AppDiscovery;
import de.dradefen.audiothek.radio.migration.stories.app.StoryActivity;

import org.apache.commons.lang3.StringUtils;

/**
 * Manager class handling requests to and from the Offboarding library.
 */
public class OffboardingManager {

    private static final String TAG = "OffboardingManager";

    public static String getStreamPublisherId(Context context) {
        // For a package named a.b.stagedb the resource name becomes pubId_a.b, so staged builds
        // look up the same name as the main build, still inside the actual package.
        String pubId = "pubId_" + context.getPackageName();

        if (StringUtils.endsWith(pubId, ".stagedb")) {
            pubId = StringUtils.removeEnd(pubId, ".stagedb");
        }

        try {
            int resId = context.getResources().getIdentifier(pubId, "string", context.getPackageName());

            // getIdentifier returns 0 when no such string exists, and then, as on any exception,
            // an empty string is returned rather than null.
            if (resId > 0) {
                pubId = context.getString(resId);
            } else {
                pubId = "";
            }

        } catch (Exception e) {
            e.printStackTrace();
            pubId = "";
        }

        return pubId;
    }

    public static void incrementPublisherStationById(Context context, String publisherId) {
        // Each call raises the publisher's count by exactly one.
        AppDiscovery.Companion.get(context).incrementPublisherById(publisherId, 1);
    }

    public static void initAppDiscovery(Context context) {
        String appId = context.getPackageName();
        AppDiscovery.Companion.get(context).initAppById(appId);
    }

    public static void openStoryActivity(Context context, String url) {
        StoryActivity.Companion.openUrl(context, url);
    }
}
