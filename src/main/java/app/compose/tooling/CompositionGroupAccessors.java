/*
 * Static accessors for a CompositionGroup's key, data and slot count, plus a child lookup handed
 * to CompositionGroupFinder; each ...Of method forwards to its matching get method.
 */
package app.compose.tooling;

import androidx.compose.runtime.tooling.CompositionGroup;

public abstract class CompositionGroupAccessors {
  public static int getKey(CompositionGroup group) {
    return 0;
  }

  public static Object getData(CompositionGroup group) {
    return null;
  }

  public static int getSlotCount(CompositionGroup group) {
    return 0;
  }

  /**
   * The group is passed as the CompositionData to search, since CompositionGroup extends
   * CompositionData.
   */
  public static CompositionGroup findChildGroup(CompositionGroup group, Object key) {
    return CompositionGroupFinder.findGroup(group, key);
  }

  public static int keyOf(CompositionGroup group) {
    return getKey(group);
  }

  public static Object dataOf(CompositionGroup group) {
    return getData(group);
  }

  public static int slotCountOf(CompositionGroup group) {
    return getSlotCount(group);
  }
}
