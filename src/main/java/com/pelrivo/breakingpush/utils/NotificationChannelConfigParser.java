/*
 * Reads a channel configuration XML resource into a list of NotificationChannel objects and picks
 * the default platform channel from such a list. parse walks the children of the <channels> root,
 * hands each <channel> element to NotificationChannel.parse and skips everything else with skip,
 * which NotificationChannel.parse also uses for unknown child elements.
 * getDefaultAndroidNotificationChannel then chooses a configured channel whose id or name marks it
 * as the default, or builds a fallback channel.
 */
package com.pelrivo.breakingpush.utils;

import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.pelrivo.breakingpush.InitializationException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class NotificationChannelConfigParser {

    /*
    <channels>
        <channel>
            <id>2</id>
            <name>Default channel</name>
            <description>some description</description>
            <alert>alert file</alert>
            <vibrate>false</vibrate>
         </channel>
    </channels>
     */

    private static final String KEY_CHANNELS = "channels";
    private static final String KEY_CHANNEL = "channel";

    @RequiresApi(api = Build.VERSION_CODES.O)
    public static android.app.NotificationChannel getDefaultAndroidNotificationChannel(List<NotificationChannel> notificationChannels){
        if(notificationChannels!=null && notificationChannels.size()>0){

            NotificationChannel defaultNotificationChannel = null;

            for(NotificationChannel notificationChannel : notificationChannels){
                if(notificationChannel.checkId( "1") ||
                        notificationChannel.checkId( "default")||
                        StringUtils.equalsIgnoreCase(notificationChannel.getName(),"Default")
                    ){
                    defaultNotificationChannel = notificationChannel;
                }
            }

            if(defaultNotificationChannel!=null){
                return defaultNotificationChannel.getAndroidNotificationChannel();
            }else{
                // This fallback is used when no channel has id "1" or "default" or the name
                // "Default". It gets id "default" and default importance, with no sound, vibration
                // on and no badge.
                android.app.NotificationChannel generatedDefaultNotificationChannel = new android.app.NotificationChannel("default",
                        "Default",
                        NotificationManager.IMPORTANCE_DEFAULT);

                generatedDefaultNotificationChannel.setSound(null,null);
                generatedDefaultNotificationChannel.enableVibration(true);
                generatedDefaultNotificationChannel.setShowBadge(false);

                return generatedDefaultNotificationChannel;
            }
        }
        return null;
    }

    /**
     * This method will parse and organise the /res/xml/channel_config.xml file.
     *
     * @param context context used to access the resources
     * @param configFileResourceId resource id of the channel configuration xml file
     * @throws InitializationException in case of parsing errors or if no config file has been found.
     */
    public static List<NotificationChannel> parse(Context context, int configFileResourceId) throws InitializationException {
        List<NotificationChannel> notificationChannels = new ArrayList<>();
        try {
            XmlResourceParser parser = context.getResources().getXml(configFileResourceId);
            // The two next calls must leave the parser on the root start tag. require throws if
            // that tag is not <channels>, and the error surfaces as a format
            // InitializationException.
            parser.next();
            parser.next();
            parser.require(XmlPullParser.START_TAG, null, KEY_CHANNELS);
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                // Child names are matched ignoring case here, so <Channel> is accepted, while
                // NotificationChannel.parse compares its own child names exactly.
                if (StringUtils.equalsIgnoreCase(name, KEY_CHANNEL)) {
                    NotificationChannel channel = NotificationChannel.parse(parser);
                    notificationChannels.add(channel);
                } else {
                    skip(parser);
                }
            }

        } catch (Throwable throwable) {
            // Every failure is caught here, including an InitializationException thrown by
            // NotificationChannel.parse. Only a missing resource gets its own message; all other
            // failures are rewrapped with the original message appended.
            if (throwable instanceof Resources.NotFoundException) {
                throw new InitializationException("Could not find channel_config.xml in application's /res/xml folder. Please add a valid notification channel configurations file");
            } else {
                throw new InitializationException("Notification Channel configuration is not in the correct format. Error : "+throwable.getLocalizedMessage());
            }
        }
        return notificationChannels;
    }

    /**
     * Skips the element the parser stands on, with everything nested inside it, by counting start
     * and end tags. Example: for <a><b/></a> the depth goes 1, 2, 1, 0 and the parser stops on
     * </a>. Calling it when the parser is not on a start tag throws IllegalStateException.
     */
    static void skip(XmlResourceParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }
}
