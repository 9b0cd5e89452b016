/*
 * Treats one Modifier.Element as a chain of length one: all and any apply the predicate once,
 * foldIn and foldOut run a single fold step, and plus joins through ModifierCombiner.
 */
package app.compose.modifier;

import androidx.compose.ui.Modifier;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public abstract class ModifierElementOps {
  public static boolean checkElement(Modifier.Element element, Function1 predicate) {
    // The Boolean cast unboxes the predicate's result, so a null result throws
    // NullPointerException and a non-Boolean one ClassCastException.
    return (Boolean) predicate.invoke(element);
  }

  public static boolean checkElementFn(Modifier.Element element, Function1 predicate) {
    return (Boolean) predicate.invoke(element);
  }

  public static Object foldLeftElement(Modifier.Element element, Object initial, Function2 operation) {
    // Accumulator goes first here and second in foldRightElement; with initial 0 and an operation
    // adding one to the accumulator, the result is 1.
    return operation.invoke(initial, element);
  }

  public static Object foldRightElement(Modifier.Element element, Object initial, Function2 operation) {
    return operation.invoke(element, initial);
  }

  public static boolean all(Modifier.Element element, Function1 predicate) {
    return checkElement(element, predicate);
  }

  public static boolean any(Modifier.Element element, Function1 predicate) {
    return checkElementFn(element, predicate);
  }

  public static Object foldIn(Modifier.Element element, Object initial, Function2 operation) {
    return foldLeftElement(element, initial, operation);
  }

  public static Object foldOut(Modifier.Element element, Object initial, Function2 operation) {
    return foldRightElement(element, initial, operation);
  }

  /**
   * Because combine checks the second argument, plus with the Modifier companion returns the
   * element itself.
   */
  public static Modifier plus(Modifier.Element element, Modifier other) {
    return ModifierCombiner.combine(element, other);
  }
}
