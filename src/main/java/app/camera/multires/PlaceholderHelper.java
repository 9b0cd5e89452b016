/*
 * Holds one static method whose body does nothing when called.
 */
package app.camera.multires;

public abstract class PlaceholderHelper {
  // Intentionally empty.
  public static void doNothing() {}
}
