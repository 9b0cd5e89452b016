package app.focus;

import androidx.compose.ui.focus.FocusEnterExitScope;

// Helpers for canceling Compose focus changes.
public abstract class FocusScopeHelper {
    // Cancels the pending focus change in the given scope.
    public static void cancelFocus(FocusEnterExitScope focusBoundsScope) {
        // The scope must not be null, or this throws NullPointerException.
        focusBoundsScope.cancelFocusChange();
    }
}
