package coil.target

import android.graphics.drawable.Drawable
import android.view.View
import androidx.annotation.MainThread

/**
 * Callbacks delegate to helpers on a; each runs on the main thread because it touches the view.
 */
interface ViewTarget<T : View> : Target {

    /** The [View] that is updated when `onSuccess` or `onError` is called. */
    val view: T

    @MainThread
    override fun onSuccess(drawable: Drawable) = a.c(this, drawable)

    @MainThread
    override fun onError(drawable: Drawable?) = a.a(this, drawable)

    @MainThread
    override fun onStart(drawable: Drawable?) = a.b(this, drawable)
}
