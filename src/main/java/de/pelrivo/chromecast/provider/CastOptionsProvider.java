/*
 * Builds the Cast framework options for this app. getCastOptions uses the receiver application id
 * from the receiver_application_id string resource when it is not empty, and otherwise a built-in
 * default id.
 */
package de.pelrivo.chromecast.provider;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;

import de.pelrivo.chromecast.R;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class CastOptionsProvider implements OptionsProvider {

    @Override
    @NonNull
    public CastOptions getCastOptions(@NonNull Context context) {

        // use a default, fallback CC app id
        String receiverAppId = "CC1AD845";

        // The string resource is read twice, once for the check and once for the value. An empty
        // or null string keeps the default id.
        if (context != null && StringUtils.isNotEmpty(context.getString(R.string.receiver_application_id))) {
            receiverAppId = context.getString(R.string.receiver_application_id);
        }

        return new CastOptions.Builder()
                .setReceiverApplicationId(receiverAppId)
                .build();
    }

    @Override
    public List<SessionProvider> getAdditionalSessionProviders(@NonNull Context context) {
        // Returns null rather than a list, so no session providers are added beyond the one for
        // the receiver id above.
        return null;
    }
}
