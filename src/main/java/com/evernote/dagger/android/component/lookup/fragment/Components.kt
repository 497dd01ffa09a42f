package com.evernote.dagger.android.component.lookup.fragment

import androidx.fragment.app.Fragment
import app.component.ComponentFinder

/**
 * Looks up the component a fragment needs, from its parents, its activity and the application.
 */
object Components {
    @JvmStatic
    fun <T : Any> from(fragment: Fragment, clazz: Class<T>): T = ComponentFinder.getFromFragment(fragment, clazz)
}
