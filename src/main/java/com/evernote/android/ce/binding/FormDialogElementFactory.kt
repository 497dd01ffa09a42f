/*
 * Supplies FormDialogElementJsonAdapter only when the requested raw type is exactly
 * FormDialogElement. Subclasses fall through to Moshi's other adapters, so the delegating adapter
 * never resolves back to itself.
 */
package com.evernote.android.ce.binding

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.lang.reflect.Type

class FormDialogElementFactory: JsonAdapter.Factory {

    override fun create(type: Type, annotations: Set<out Annotation>, moshi: Moshi): JsonAdapter<*>? {
        if (Types.getRawType(type) == FormDialogElement::class.java) {
            return FormDialogElementJsonAdapter(moshi)
        }
        return null
    }
}
