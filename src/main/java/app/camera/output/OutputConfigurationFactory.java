/*
 * Creates a camera2 OutputConfiguration from a surface size and surface class by calling its
 * constructor directly.
 */
package app.camera.output;

import android.hardware.camera2.params.OutputConfiguration;
import android.util.Size;

public abstract class OutputConfigurationFactory {
  public static OutputConfiguration createOutputConfiguration(Size surfaceSize, Class klass) {
    return new OutputConfiguration(surfaceSize, klass);
  }
}
