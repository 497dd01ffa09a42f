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
    // Switches to the dark or light theme according to the value given.
    set(value) = AppCompatDelegate.setDefaultNightMode(if (value) AppCompatDelegate.MODE_NIGHT_YES else AppCompatDelegate.MODE_NIGHT_NO)
