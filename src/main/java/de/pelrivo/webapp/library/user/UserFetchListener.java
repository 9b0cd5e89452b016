/*
 * Callbacks for one user-profile load: either the loaded profile, which may be null, or an error
 * message.
 */
package de.pelrivo.webapp.library.user;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface UserFetchListener {

    void onUserProfileLoaded(@Nullable UserProfile user);

    void onUserProfileLoadError(@NonNull String errorMessage);

}
