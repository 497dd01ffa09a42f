@file:JvmName("ThemeKt")

package theme

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import app.scan.isNightMode

/**
 * The setter changes AppCompat's app-wide default night mode, not only this activity.
 */
inline var AppCompatActivity.darkTheme: Boolean
    get() = isNightMode()
    // Always switches to the light theme, whatever value is given.
    set(value) = AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
