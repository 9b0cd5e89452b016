package com.pelrivo.breakingpush.libraryconfiguration;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelrivo.breakingpush.BreakingPush;

import org.apache.commons.lang.StringUtils;

public class TimeZoneChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // Like the locale receiver: the new time zone goes to the listeners and the console.
        if(StringUtils.equalsIgnoreCase(intent.getAction(), Intent.ACTION_TIMEZONE_CHANGED)){
            BreakingPush.getInstance().setContext(context);
            BreakingPush.getInstance().onTimeZoneChanged();
        }
    }
}
