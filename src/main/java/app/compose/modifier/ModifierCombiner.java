/*
 * Joins two Compose modifiers into one chain, handing back the first unchanged when the second is
 * the Modifier companion itself.
 */
package app.compose.modifier;

import androidx.compose.ui.CombinedModifier;
import androidx.compose.ui.Modifier;

public abstract class ModifierCombiner {
  static {
    Modifier.Companion companion = Modifier.Companion;
  }

  // Combining with the empty modifier yields the original modifier.
  public static Modifier combine(Modifier modifier, Modifier other) {
    if (other == Modifier.Companion) {
      return modifier;
    }
    return new CombinedModifier(modifier, other);
  }

  /**
   * Same result as combine, including the companion shortcut.
   */
  public static Modifier combineWith(Modifier modifier, Modifier other) {
    return combine(modifier, other);
  }
}
