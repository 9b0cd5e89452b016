/*
 * Holds the current UserProfile in memory in an eagerly created singleton and caches it in
 * settings as Gson JSON. init restores the cached profile. loadUserProfile asks the Quantyoo
 * tracker for a fresh profile when the user is logged in, and otherwise deletes the cache. As a
 * UserFetchListener, it replaces the in-memory profile and rewrites the cache when a non-null
 * profile arrives.
 */
package de.pelrivo.webapp.library.user;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

import de.pelrivo.webapp.library.Application;
import de.pelrivo.webapp.library.utils.SettingsHelper;

import javax.annotation.Nullable;

import org.apache.commons.lang3.StringUtils;

@SuppressWarnings("WeakerAccess")
public class UserManager implements UserFetchListener {

    private static final String TAG = UserManager.class.getSimpleName();

    private static final UserManager instance = new UserManager();

    private static final String USER_PROFILE_JSON_PREF_KEY = "user.profile.json.data";

    private UserProfile userProfile = null;

    public static UserManager getInstance() {
        return instance;
    }

    private UserProfile loadUserProfileFromSharedPrefs(@NonNull Context context) {
        // A missing key yields the empty default and therefore null; JSON that cannot be parsed is
        // caught and also yields null.
        String userProfileDataJson = SettingsHelper.getString(context, USER_PROFILE_JSON_PREF_KEY, "");
        if (StringUtils.isNotEmpty(userProfileDataJson)) {
            Gson gson = new Gson();
            try {
                return gson.fromJson(userProfileDataJson, UserProfile.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private void saveUserProfileToSharedPrefs(@NonNull UserProfile profile) {
        // A null profile is skipped, so the cache is never overwritten with an empty value.
        if (profile == null) return;
        Gson gson = new Gson();
        String jsonString = gson.toJson(profile);
        // Writes through the application context rather than a caller's context.
        SettingsHelper.set(Application.getInstance().getApplicationContext(), USER_PROFILE_JSON_PREF_KEY, jsonString);
    }

    public boolean appHasQuantyooLogin(@NonNull Context ctx) {
        // The result depends only on whether the tracker is enabled; ctx is not read.
        return Application.getInstance().getQuantyooTracker().isEnabled();
    }

    public boolean appHasKonsoleBackendLogin(@NonNull Context ctx) {
        return false;
    }

    public void clean() {
        // Clears only the in-memory profile; the cached JSON remains, so init can restore it.
        userProfile = null;
    }

    public void clearCachedUserProfile(@NonNull Context ctx) {
        SettingsHelper.delete(ctx, USER_PROFILE_JSON_PREF_KEY);
    }

    @Nullable
    public UserProfile getUserProfile() {
        return userProfile;
    }

    public void init(@NonNull Context context) {
        // Overwrites the in-memory profile, with null if nothing is cached or the cache cannot be
        // parsed.
        userProfile = loadUserProfileFromSharedPrefs(context);
    }

    public void loadUserProfile(@NonNull Context context) {
        // When the tracker is not enabled, nothing is loaded or cleared.
        if (appHasQuantyooLogin(context)) {
            if (Application.getInstance().getQuantyooTracker().isLoggedIn()) {
                Application.getInstance().getQuantyooTracker().loadUserProfile(context);
            } else {
                // Only the stored JSON is deleted; the in-memory profile stays until clean runs.
                clearCachedUserProfile(context);
            }
        }
    }

    @Override
    public void onUserProfileLoaded(@Nullable UserProfile userProfile) {
        // A null result keeps the previous profile and cache unchanged.
        if (userProfile != null) {
            this.userProfile = userProfile;
            saveUserProfileToSharedPrefs(this.userProfile);
        }
    }

    @Override
    public void onUserProfileLoadError(@NonNull String errorMessage) {
    }

}
