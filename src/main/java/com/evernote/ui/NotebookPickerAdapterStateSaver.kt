/*
 * Writes the adapter's selected notebook guid into a Bundle under the key "SelectedGuid" and reads
 * it back through setSelectedGuid, so only that field survives recreation.
 */
package com.evernote.ui

import android.os.Bundle
import com.evernote.android.state.Bundler
import com.evernote.android.state.InjectionHelper
import com.evernote.android.state.Injector
import java.util.HashMap

open class `NotebookPickerAdapter$$StateSaver`<T : NotebookPickerAdapter> : Injector.Object<T>() {
    /**
     * @see [Injector.Object.save]
     */
    override fun save(target: T, outState: Bundle) {
        HELPER.putString(outState, "SelectedGuid", target.getSelectedGuid())
    }

    /**
     * @see [Injector.Object.restore]
     */
    override fun restore(target: T, savedState: Bundle) {
        target.setSelectedGuid(HELPER.getString(savedState, "SelectedGuid")
        )
    }

    companion object {

        private val HELPER: InjectionHelper
        private val BUNDLERS: HashMap<String, Bundler<*>> = HashMap()

        init {
            // The helper is keyed by the adapter's class name plus a "$$StateSaver" suffix and has
            // no custom bundlers.
            HELPER = InjectionHelper(NotebookPickerAdapter::class.java.name + "\$\$StateSaver", BUNDLERS)
        }
    }

}
