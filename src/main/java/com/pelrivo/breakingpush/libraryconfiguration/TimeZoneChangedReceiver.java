package com.pelrivo.breakingpush.libraryconfiguration;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.apache.commons.lang.StringUtils;

public class TimeZoneChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // The time zone change is matched but nothing is done with it.
        if(StringUtils.equalsIgnoreCase(intent.getAction(), Intent.ACTION_TIMEZONE_CHANGED)){
        }
    }
}
