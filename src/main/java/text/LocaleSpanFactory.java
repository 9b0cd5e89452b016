/*
 * Builds a LocaleSpan from a LocaleList, passing the list straight to its constructor.
 */
package text;

import android.os.LocaleList;
import android.text.style.LocaleSpan;

/**
 * Factory for {@link LocaleSpan}.
 */
public abstract class LocaleSpanFactory {

  public static LocaleSpan createLocaleSpan(LocaleList locales) {
    return new LocaleSpan(locales);
  }

}
