package app.translation;

import android.view.autofill.AutofillId;
import android.view.translation.ViewTranslationRequest;

// Factory methods for view translation request builders.
public abstract class ViewTranslationRequestFactory {
    // Creates a translation request builder for an Android autofill view.
    public static ViewTranslationRequest.Builder
            createTranslationRequestBuilder(
            AutofillId autofillId,
            long flags
    ) {
        // Flags are passed straight to the platform builder without any checking here.
        return new ViewTranslationRequest.Builder(autofillId, flags);
    }
}
