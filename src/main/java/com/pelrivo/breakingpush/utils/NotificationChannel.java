/*
 * Models one notification channel read from an XML config. parse consumes the children of a single
 * <channel> element, fills the fields, and rejects a channel that lacks an id, a name or an
 * importance. Afterwards, getAndroidNotificationChannel turns the values into a platform channel
 * for API 26 and later, getAlertUri picks the sound for a notification, and checkId lets callers
 * match a channel by id. Fields are written only inside parse, so an instance does not change once
 * it has been returned.
 */
package com.pelrivo.breakingpush.utils;

import android.annotation.TargetApi;
import android.content.res.XmlResourceParser;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;

import com.pelrivo.breakingpush.InitializationException;

import java.io.IOException;

import org.apache.commons.lang.StringUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class NotificationChannel {
    private static final String TAG = NotificationChannel.class.getSimpleName();

    /*
    <channels>
        <channel>
            <id>6</id>
            <name>Channel name</name>
            <description>some description</description>
            <alert>alert file</alert>
            <badge>true</badge>
         </channel>
    </channels>
     */

    private String id = null;
    private String name = null;
    private String description = null;
    /**
     * alert holds a sound URI string. Empty means the default sound, and the literal "null" in any
     * letter case means silence; getAlertUri and getAndroidNotificationChannel both read it this
     * way.
     */
    private String alert = null;
    /**
     * -1 marks importance as unset, so parse can tell that <importance> was missing. showBadge
     * stays true and vibrate stays false when their elements are absent.
     */
    private int importance = -1;
    private boolean vibrate = false;
    private boolean showBadge = true;

    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "name";
    private static final String KEY_DESCRIPTION = "description";
    private static final String KEY_ALERT = "alert";
    private static final String KEY_BADGE = "badge";
    private static final String KEY_VIBRATE = "vibrate";
    private static final String KEY_IMPORTANCE = "importance";


    /**
     * The parser must stand on a <channel> start tag. On return it stands on that element's end
     * tag, so the caller's loop moves on to the next sibling.
     */
    public static NotificationChannel parse(XmlResourceParser parser) throws XmlPullParserException, IOException, InitializationException {

        NotificationChannel notificationChannel = new NotificationChannel();

        String name;
        // Reads the child elements of one <channel> until its own closing tag. Unknown children
        // are skipped whole, along with anything nested in them.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            name = parser.getName();

            // Names are matched case-sensitively here. An empty <badge/> gives false rather than
            // the default true, because parseBoolean of an empty string is false. An empty or
            // non-numeric <importance> makes parseInt throw NumberFormatException.
            switch (name){
                case KEY_ID:
                    notificationChannel.id = readField(parser,KEY_ID);
                    break;
                case KEY_NAME:
                    notificationChannel.name = readField(parser,KEY_NAME);
                    break;
                case KEY_DESCRIPTION:
                    notificationChannel.description = readField(parser,KEY_DESCRIPTION);
                    break;
                case KEY_ALERT:
                    notificationChannel.alert = readField(parser,KEY_ALERT);
                    break;
                case KEY_BADGE:
                    notificationChannel.showBadge = Boolean.parseBoolean(readField(parser,KEY_BADGE));
                    break;
                case KEY_VIBRATE:
                    notificationChannel.vibrate = Boolean.parseBoolean(readField(parser,KEY_VIBRATE));
                    break;
                case KEY_IMPORTANCE:
                    notificationChannel.importance = Integer.parseInt(readField(parser,KEY_IMPORTANCE));
                    break;
                default:
                    NotificationChannelConfigParser.skip(parser);
                    break;
            }
        }

        // The checks run in the order id, name, importance, so only the first missing value is
        // reported.
        if(StringUtils.isEmpty(notificationChannel.id)){
            throw new InitializationException("<id> tag not present or empty for one of the notification channels specified in channel_config.xml."
            + "Each notification channel must have a valid id.");
        }

        if(StringUtils.isEmpty(notificationChannel.name)){
            throw new InitializationException("<name> tag not present or empty for one of the notification channels specified in channel_config.xml."
                    + "Each notification channel must have a valid name(this name is also visible to the user in notification settings for Android 8.0 and above.");
        }

        if(notificationChannel.importance == -1){
            throw new InitializationException("<importance> tag not present or empty for one of the notification channels specified in channel_config.xml."
                    + "Each notification channel must have a valid importance value (from 0 to 4). 0 - INTERRUPTION_FILTER_UNKNOWN ," +
                    " 1 - INTERRUPTION_FILTER_ALL , 2 - INTERRUPTION_FILTER_PRIORITY , 3 - INTERRUPTION_FILTER_NONE , 4 - INTERRUPTION_FILTER_ALARMS . see more details here : " +
                    "https://developer.android.com/reference/android/app/NotificationManager#IMPORTANCE_NONE");
        }

        // The alert is only test-parsed here. A failure is logged and the channel is still
        // returned.
        if(StringUtils.isNotEmpty(notificationChannel.alert) && !StringUtils.equalsIgnoreCase(notificationChannel.alert,"null")) {
            try {
                Uri.parse(notificationChannel.alert);
            } catch (Exception e) {
                PushLog.w(TAG, "Error setting alert for notification channel : " + notificationChannel.id);
            }
        }
        return notificationChannel;
    }
    /**
     * Returns the text of a simple element such as <id>6</id> and leaves the parser on its end
     * tag. For an empty element like <id/>, the next event is already the end tag, so an empty
     * string comes back.
     */
    private static String readField(XmlResourceParser parser,String fieldName) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, fieldName);
        String result = "";

        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        parser.require(XmlPullParser.END_TAG, null, fieldName);
        return result;
    }

    /**
     * An empty or null argument matches every channel. Otherwise ids are compared ignoring case,
     * so "DEFAULT" matches a channel whose id is "default".
     */
    public boolean checkId(String id){
        return  StringUtils.isEmpty(id) || StringUtils.equalsIgnoreCase(this.id,id);
    }

    public String getAlert(){
        return alert;
    }

    public Uri getAlertUri() {
        if ( StringUtils.isNotEmpty(alert)) {
            if (!StringUtils.equalsIgnoreCase(alert, "null")) {
                return Uri.parse(alert);
            } else {
                return null;
            }
        }
        return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    }

    @TargetApi(26)
    public android.app.NotificationChannel getAndroidNotificationChannel(){

        // Importance is passed on unchanged, so it must be a value the platform accepts.
        android.app.NotificationChannel androidNotificationChannel = new android.app.NotificationChannel(id,name,importance);

        if(StringUtils.isNotEmpty(description)){
            androidNotificationChannel.setDescription(description);
        }

        // With no alert, setSound is never called and the platform's default sound stays in place.
        // A failure while setting the sound is only logged.
        if(StringUtils.isNotEmpty(alert)){
            try {
                if (StringUtils.equalsIgnoreCase(alert, "null")) {
                    androidNotificationChannel.setSound(null, null);
                }else{
                    androidNotificationChannel.setSound(Uri.parse(alert), new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                            .build());
                }
            } catch (Exception e) {
                PushLog.w(TAG, "Error setting alert for notification channel : " + id);
            }
        }

        // When vibrate is false nothing is called, which leaves vibration at the platform default.
        if(vibrate) {
            androidNotificationChannel.enableVibration(vibrate);
        }
        androidNotificationChannel.setShowBadge(showBadge);

        return androidNotificationChannel;
    }

    public String getId(){
        return id;
    }

    public String getName() {
        return name;
    }
}
