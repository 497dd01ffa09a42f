package locale

import android.content.res.Configuration
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.util.Log
import app.logging.LogForest
import java.util.Locale

/**
 * Gets the primary locale from an Android [Configuration] in a compat way
 *
 * @param default A Locale to give default value, also returned on failure
 * @returns The primary locale
 */
fun Configuration.resolveLocale(default: Locale = Locale.getDefault()): Locale = try {
  with (if (SDK_INT < Build.VERSION_CODES.N) {
    @Suppress("DEPRECATION")
    locale
  } else {
    // An empty LocaleList would throw on index 0, so the default is used instead.
    if (locales.isEmpty)
      default
    else
      locales[0]
  }) {
    // the legacy language code "in" is converted to "id"
    if (language == "in") {
      // This builds a new Locale, so any country or variant is dropped.
      Locale("id")
    } else this
  }
} catch (t: Throwable) {
  // On any failure the error is logged and the default is returned.
  LogForest.log(Log.ERROR, null, t, null)
  default
}
