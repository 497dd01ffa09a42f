/*
 * Carries one input method command as a mutable record that is reused across events.
 * Factory.obtain takes an instance from the shared pool, or builds one when the pool is empty, and
 * overwrites its fields. recycle hands the instance back so that later obtain calls can reuse it.
 */
package com.evernote.android.ce.input

import android.os.Bundle
import android.view.KeyEvent
import android.view.inputmethod.CompletionInfo
import android.view.inputmethod.CorrectionInfo

/**
 *  A data class that stores information about an input method command
 */
internal data class ImeInputEvent private constructor(
    var type: EventType,
    var first: Int = 0,
    var second: Int = 0,
    var text: CharSequence? = null,
    var completionInfo: CompletionInfo? = null,
    var action: String? = null,
    var keyEvent: KeyEvent? = null,
    var correctionInfo: CorrectionInfo? = null,
    var inputContentInfo: Any? = null,
    var data: Bundle? = null
) {

    companion object Factory {
        fun obtain(
            type: EventType,
            first: Int = 0,
            second: Int = 0,
            text: CharSequence? = null,
            completionInfo: CompletionInfo? = null,
            action: String? = null,
            keyEvent: KeyEvent? = null,
            correctionInfo: CorrectionInfo? = null,
            inputContentInfo: Any? = null,
            data: Bundle? = null
        ): ImeInputEvent {
            // acquire returns null when the pool is empty, and the type passed to the new instance
            // is overwritten just below anyway.
            val instance = pool.acquire() ?: ImeInputEvent(type)

            // Every field is reassigned, including those left at their defaults, so no value from
            // an earlier use of a pooled instance carries into the new event.
            return instance.apply {
                this.type = type
                this.first = first
                this.second = second
                this.text = text
                this.completionInfo = completionInfo
                this.action = action
                this.keyEvent = keyEvent
                this.correctionInfo = correctionInfo
                this.inputContentInfo = inputContentInfo
                this.data = data
            }
        }
    }

    /**
     * After recycle, the caller must stop using this instance, because a later obtain may hand it
     * out again with new values.
     */
    fun recycle() {
        // release will throw an exception if the object is already in the pool
        try {
            pool.release(this)
        } catch (_: IllegalStateException) {
            // Maybe the object is in the pool already.
            // We should just ignore that case.
        }
    }

    /**
     * Each value names one kind of input method command that an event can record.
     */
    enum class EventType {
        BEGIN_BATCH_EDIT,
        END_BATCH_EDIT,
        SET_SELECTION,
        DELETE_SURROUNDING_TEXT,
        FINISH_COMPOSING_TEXT,
        COMMIT_TEXT,
        COMMIT_COMPLETION,
        SET_COMPOSING_REGION,
        REQUEST_CURSOR_UPDATES,
        DELETE_SURROUNDING_TEXT_IN_CODE_POINTS,
        SET_COMPOSING_TEXT,
        CLEAR_META_KEY_STATES,
        PERFORM_PRIVATE_COMMAND,
        SEND_KEY_EVENT,
        COMMIT_CORRECTION,
        COMMIT_CONTENT,
        PERFORM_EDITOR_ACTION
    }
}
