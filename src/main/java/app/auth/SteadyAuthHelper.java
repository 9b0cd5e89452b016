package app.auth;

import android.content.Context;

import de.pelrivo.webapp.library.interfaces.oauth.SteadyAuth;

// Default helper methods for Steady authentication.
public abstract class SteadyAuthHelper {

    // Returns the base configuration name.
    public static String getConfigName(
            SteadyAuth steadyAuth
    ) {
        // A fixed name returned for every SteadyAuth instance.
        return "baseCfg";
    }

    // Does nothing by default.
    public static void initAuth(
            SteadyAuth steadyAuth,
            Context context
    ) {

    }

    // Does nothing by default.
    public static void resetAuth(
            SteadyAuth steadyAuth,
            Context context
    ) {

    }
}
