/*
 * Handles the system's locale-change broadcast by giving the receiver's context to the
 * BreakingPush singleton and then telling it that locales changed; any other action is ignored.
 */
package com.pelrivo.breakingpush.libraryconfiguration;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelrivo.breakingpush.BreakingPush;
import com.pelrivo.breakingpush.utils.PushLog;

import org.apache.commons.lang.StringUtils;

public class LocaleChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if(StringUtils.equalsIgnoreCase(intent.getAction(), Intent.ACTION_LOCALE_CHANGED)){

            // Set before onLocalesChanged so that call works with this broadcast's context.
            BreakingPush.getInstance().setContext(context);

            PushLog.d(BreakingPush.TAG, "Locale update received");
            BreakingPush.getInstance().onLocalesChanged();
        }
    }

}
