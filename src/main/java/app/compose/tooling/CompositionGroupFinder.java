/*
 * Static lookup taking CompositionData and a key, returning a CompositionGroup;
 * CompositionGroupAccessors.findChildGroup calls it.
 */
package app.compose.tooling;

import androidx.compose.runtime.tooling.CompositionData;
import androidx.compose.runtime.tooling.CompositionGroup;

public abstract class CompositionGroupFinder {
  public static CompositionGroup findGroup(CompositionData data, Object key) {
    return null;
  }
}
