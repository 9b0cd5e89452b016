/*
 * Static entry points that take an AdswizzInterface and return at once without acting on it.
 */
package app.advertising.adswizz;

import de.pelrivo.webapp.library.interfaces.advertising.AdswizzInterface;

public abstract class AdswizzInterfaceHelper {
  public static void initAds(AdswizzInterface adswizzInterface) {}

  public static void releaseAds(AdswizzInterface adswizzInterface) {}
}
