package coil.target

import android.graphics.drawable.Drawable
import android.view.View
import androidx.annotation.MainThread

/**
 * Callbacks keep Target's defaults; each runs on the main thread because it touches the view.
 */
interface ViewTarget<T : View> : Target {

    /** The [View] that is updated when `onSuccess` or `onError` is called. */
    val view: T

    @MainThread
    override fun onSuccess(drawable: Drawable) = super.onSuccess(drawable)

    @MainThread
    override fun onError(drawable: Drawable?) = super.onError(drawable)

    @MainThread
    override fun onStart(drawable: Drawable?) = super.onStart(drawable)
}
