/*
 * Gives the MotionDurationScale key used to find that element in a CoroutineContext.
 */
package app.compose.modifier;

import androidx.compose.ui.MotionDurationScale;

import kotlin.coroutines.CoroutineContext;

public abstract class MotionDurationScaleKeys {
  public static CoroutineContext.Key getMotionKey(MotionDurationScale scale) {
    return MotionDurationScale.Key;
  }
}
