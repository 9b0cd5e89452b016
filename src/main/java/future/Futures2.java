package future;

import java.util.concurrent.CompletableFuture;

/**
 * Utilities to create {@link CompletableFuture} instances.
 */
public abstract class Futures2 {

  /**
   * Creates a new, incomplete {@code CompletableFuture}.
   *
   * @return a new CompletableFuture
   */
  public static CompletableFuture createFuture() {
    // The future stays incomplete until a caller completes it; dependents wait until then.
    return new CompletableFuture<>();
  }

}
