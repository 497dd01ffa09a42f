/*
 * Builds an optional component of type T from the Application.
 */
package app.component

import android.app.Application

interface ApplicationComponentFactory<out T> {
    fun create(application: Application): T?
}
