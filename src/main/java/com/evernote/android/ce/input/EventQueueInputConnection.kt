/*
 * Wraps an InputConnection and collects the calls an input method makes between beginBatchEdit and
 * endBatchEdit into per-batch event lists instead of applying them at once. When a batch closes,
 * its list goes first to the handlers from the HandlerFactory, and if none of them takes it, each
 * event is replayed on the wrapped target in order. Calls made outside any batch go straight to
 * the target. Query and state calls such as getTextBeforeCursor or setTarget first drain every
 * open batch when the current keyboard's flushingCommandsRequired flag is set, so the target sees
 * the queued edits before it answers. The shared state is the stack of open batch lists plus the
 * class of the handler that last intercepted an inner batch.
 */
package com.evernote.android.ce.input

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.CompletionInfo
import android.view.inputmethod.CorrectionInfo
import android.view.inputmethod.ExtractedText
import android.view.inputmethod.ExtractedTextRequest
import android.view.inputmethod.InputConnection
import android.view.inputmethod.InputConnectionWrapper
import android.view.inputmethod.InputContentInfo
import android.view.inputmethod.InputMethodManager
import app.ime.composing.HandlerFactory
import app.ime.composing.ImeSequenceHandler
import app.ime.composing.DefaultHandlerFactory
import keyboard.ImeProvider
import keyboard.SupportedKeyboard
import kotlin.reflect.KClass
import app.logging.LogForest
import app.textdebug.toDebugString
import util.list.removeLastOrNull

/**
 * Serves both as the InputConnection handed out and as the InputHandler passed to the handlers it
 * creates; the event-producing overrides return true as soon as the event is queued or run, so
 * their result never reflects what the target did.
 */
internal class EventQueueInputConnection @JvmOverloads constructor(
        private var target: InputConnection,
        private val view: View,
        imeKeyboardResolver: ImeProvider,
        inputEventHandlersProvider: HandlerFactory = DefaultHandlerFactory
) : InputConnectionWrapper(target, false), InputHandler {

    /**
     * Created on first use with this connection, so handlers can call back into it;
     * dispatchToHandlers asks them in list order and the first that returns true wins.
     */
    private val inputEventHandlers by lazy {
        inputEventHandlersProvider.createHandlers(this)
    }

    private val inputMethodManager by lazy {
        view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    }

    /**
     * Resolved once from the ImeProvider on first use and not re-read for the rest of this
     * connection's life.
     */
    private val imeKeyboard by lazy {
        imeKeyboardResolver.getCurrentKeyboard()
    }

    /**
     * Decides whether flushing applies (flushingCommandsRequired) and whether setComposingText
     * forces a flush; computed once, without synchronization.
     */
    private val supportedImeKeyboard by lazy(LazyThreadSafetyMode.NONE) {
        imeKeyboard.toSupportedImeKeyboard()
    }

    /**
     * Guards all verbose logging here; while false, logEvent returns at once and no debug strings
     * are built.
     */
    private var loggingEnabled = false
    /**
     * Class of the handler that intercepted an inner batch while an outer batch was still open;
     * passed to every handler's handle call with the next batch, and reset to null whenever
     * batches are flushed or a batch is replayed unhandled.
     */
    private var pendingHandler: KClass<out ImeSequenceHandler>? = null

    // One queue per open batch edit; the last entry is the innermost batch.
    private val eventBatches = arrayListOf<MutableList<ImeInputEvent>>()

    // Queues the event into the innermost open batch, or runs it right away when no batch is open.
    private fun enqueueOrExecute(event: ImeInputEvent,
                                 queue: MutableList<ImeInputEvent>? = eventBatches.lastOrNull()
    ) {
        // Logging comes before queuing, so the log shows events in arrival order, including those
        // a handler later intercepts.
        logEvent(event)

        // The default queue is read at call time, so an event lands in whichever batch is
        // innermost then; beginBatchEdit and endBatchEdit pass their own list so BEGIN and END
        // land in the batch they open or close, and a null list from endBatchEdit sends END
        // straight to the target.
        if (queue != null) {
            queue.add(event)
        } else {
            executeEvent(event)
        }
    }

    /**
     * Drains every open batch early, outermost first, without waiting for their END events; does
     * nothing when no batch is open, or when the keyboard needs no flushing and force is false.
     */
    private fun flushEvents(reason: String, force: Boolean = false) {
        if (eventBatches.isNotEmpty() && (supportedImeKeyboard.flushingCommandsRequired || force)) {
            if (loggingEnabled) {
                verbose { "Flushing events, because of $reason" }
            }

            // The list is copied and cleared before dispatch, so the takeIf in dispatchToHandlers
            // sees no open batch. Example: begin, commitText, getTextBeforeCursor sends [BEGIN,
            // COMMIT_TEXT] to the handlers or the target here; a later endBatchEdit then finds no
            // list, so its END runs alone on the target, matching the BEGIN replayed now.
            val copy = eventBatches.toList()
            eventBatches.clear()
            copy.forEach {
                if (!dispatchToHandlers(it)) {
                    it.forEach(::executeEvent)
                    it.recycleAll()
                }
            }

            // Every batch has now been handled or replayed, so no intercepted chain remains.
            pendingHandler = null
        }
    }

    /**
     * Offers one batch to each handler in turn along with the current keyboard and pendingHandler;
     * on the first acceptance the events are recycled and true is returned, so the caller must not
     * replay them. When no handler accepts, false leaves the list untouched for the caller to
     * execute and recycle.
     */
    private fun dispatchToHandlers(events: MutableList<ImeInputEvent>): Boolean {
        inputEventHandlers.forEach { handler ->
            if (handler.handle(events, imeKeyboard, pendingHandler)) {
                if (loggingEnabled) {
                    verbose { "Handler ${handler.javaClass.simpleName} intercepted ime events" }
                }
                events.recycleAll()
                // pendingHandler is kept only while some outer batch is still open; once the
                // outermost batch closes, it becomes null.
                pendingHandler = handler::class.takeIf { eventBatches.isNotEmpty() }
                return true
            }
        }

        return false
    }

    /**
     * Writes one verbose line per event, choosing by type which of first, second, text and the
     * other fields to print; a type without a branch throws NotImplementedError, but only while
     * logging is on.
     */
    private fun logEvent(event: ImeInputEvent) {
        if (!loggingEnabled) {
            return
        }

        when (event.type) {
            ImeInputEvent.EventType.BEGIN_BATCH_EDIT -> {
                verbose { "Event ${event.type}" }
            }

            ImeInputEvent.EventType.END_BATCH_EDIT -> {
                verbose { "Event ${event.type}" }
            }

            ImeInputEvent.EventType.SET_SELECTION -> {
                verbose { "Event ${event.type}, start ${event.first}, end ${event.second}" }
            }

            ImeInputEvent.EventType.DELETE_SURROUNDING_TEXT -> {
                verbose { "Event ${event.type}, beforeLength ${event.first}, afterLength ${event.second}" }
            }

            ImeInputEvent.EventType.FINISH_COMPOSING_TEXT -> {
                verbose { "Event ${event.type}" }
            }

            ImeInputEvent.EventType.COMMIT_TEXT -> {
                verbose { "Event ${event.type}, text ${event.text}, newCursorPosition ${event.first}" }
            }

            ImeInputEvent.EventType.COMMIT_COMPLETION -> {
                verbose { "Event ${event.type}, completionInfo ${event.completionInfo}" }
            }

            ImeInputEvent.EventType.SET_COMPOSING_REGION -> {
                verbose { "Event ${event.type}, start ${event.first}, end ${event.second}" }
            }

            ImeInputEvent.EventType.REQUEST_CURSOR_UPDATES -> {
                verbose { "Event ${event.type}, cursorUpdateMode ${event.first}" }
            }

            ImeInputEvent.EventType.DELETE_SURROUNDING_TEXT_IN_CODE_POINTS -> {
                verbose { "Event ${event.type}, beforeLength ${event.first}, afterLength ${event.second}" }
            }

            ImeInputEvent.EventType.SET_COMPOSING_TEXT -> {
                verbose { "Event ${event.type}, text ${event.text}, newCursorPosition ${event.first}" }
            }

            ImeInputEvent.EventType.CLEAR_META_KEY_STATES -> {
                verbose { "Event ${event.type}, states ${event.first}" }
            }

            ImeInputEvent.EventType.PERFORM_PRIVATE_COMMAND -> {
                verbose { "Event ${event.type}, action ${event.action}, data ${event.data}" }
            }

            ImeInputEvent.EventType.SEND_KEY_EVENT -> {
                verbose { "Event ${event.type}, keyEvent ${event.keyEvent}" }
            }

            ImeInputEvent.EventType.COMMIT_CORRECTION -> {
                verbose { "Event ${event.type}, correctionInfo ${event.correctionInfo}" }
            }

            ImeInputEvent.EventType.COMMIT_CONTENT -> {
                verbose { "Event ${event.type}, inputContentInfo ${event.inputContentInfo}, flags ${event.first}, opts ${event.data}" }
            }

            ImeInputEvent.EventType.PERFORM_EDITOR_ACTION -> {
                verbose { "Event ${event.type}, action ${event.first}" }
            }

            else -> throw NotImplementedError("Missing implementation for $event")
        }
    }

    /**
     * Replays one recorded event on the current target, mapping first and second to the arguments
     * each call expects.
     */
    @SuppressLint("NewApi")
    private fun executeEvent(event: ImeInputEvent): Boolean {
        // runCatching turns any Throwable from the target, or from the InputContentInfo cast of a
        // null value, into false; callers replaying a batch ignore the result, so one failing
        // event does not stop the rest of the list.
        return runCatching {
            when (event.type) {
                ImeInputEvent.EventType.BEGIN_BATCH_EDIT -> {
                    target.beginBatchEdit()
                }

                ImeInputEvent.EventType.END_BATCH_EDIT -> {
                    target.endBatchEdit()
                }

                ImeInputEvent.EventType.SET_SELECTION -> {
                    target.setSelection(event.first, event.second)
                }

                ImeInputEvent.EventType.DELETE_SURROUNDING_TEXT -> {
                    target.deleteSurroundingText(event.first, event.second)
                }

                ImeInputEvent.EventType.FINISH_COMPOSING_TEXT -> {
                    target.finishComposingText()
                }

                ImeInputEvent.EventType.COMMIT_TEXT -> {
                    target.commitText(event.text, event.first)
                }

                ImeInputEvent.EventType.COMMIT_COMPLETION -> {
                    target.commitCompletion(event.completionInfo)
                }

                ImeInputEvent.EventType.SET_COMPOSING_REGION -> {
                    target.setComposingRegion(event.first, event.second)
                }

                ImeInputEvent.EventType.REQUEST_CURSOR_UPDATES -> {
                    target.requestCursorUpdates(event.first)
                }

                ImeInputEvent.EventType.DELETE_SURROUNDING_TEXT_IN_CODE_POINTS -> {
                    target.deleteSurroundingTextInCodePoints(event.first, event.second)
                }

                ImeInputEvent.EventType.SET_COMPOSING_TEXT -> {
                    target.setComposingText(event.text, event.first)
                }

                ImeInputEvent.EventType.CLEAR_META_KEY_STATES -> {
                    target.clearMetaKeyStates(event.first)
                }

                ImeInputEvent.EventType.PERFORM_PRIVATE_COMMAND -> {
                    target.performPrivateCommand(event.action, event.data)
                }

                ImeInputEvent.EventType.SEND_KEY_EVENT -> {
                    target.sendKeyEvent(event.keyEvent)
                }

                ImeInputEvent.EventType.COMMIT_CORRECTION -> {
                    target.commitCorrection(event.correctionInfo)
                }

                ImeInputEvent.EventType.COMMIT_CONTENT -> {
                    target.commitContent(event.inputContentInfo as InputContentInfo, event.first, event.data)
                }

                ImeInputEvent.EventType.PERFORM_EDITOR_ACTION -> {
                    target.performEditorAction(event.first)
                }
            }
        }.getOrDefault(false)
    }

    /**
     * Restarts input on the view through InputMethodManager; it does not drain eventBatches, which
     * only flushEvents does.
     */
    override fun flush() {
        inputMethodManager.restartInput(view)
    }

    /**
     * Sets the selection on the target right away, bypassing the queue, then returns whether the
     * view handled both DEL key events sent by endBatchEdit2.
     */
    override fun deleteSurroundingText2(start: Int, end: Int): Boolean {
        target.setSelection(start, end)
        return endBatchEdit2()
    }

    /**
     * Pushes a new list before queuing BEGIN into it, so BEGIN is the first event of its own batch
     * rather than of the enclosing one; the target's beginBatchEdit runs only on replay.
     */
    override fun beginBatchEdit(): Boolean {
        val queue = arrayListOf<ImeInputEvent>()
        eventBatches.add(queue)
        enqueueOrExecute(ImeInputEvent.obtain(
                type = ImeInputEvent.EventType.BEGIN_BATCH_EDIT
        ), queue)
        return true
    }

    /**
     * Sends a DEL key down and up to the view directly, not through the queue or the target; the
     * up event is sent only if the view handled the down event.
     */
    override fun endBatchEdit2(): Boolean {
        return view.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)) &&
                view.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL))
    }

    /**
     * Recorded like the other edit calls, queued in the innermost batch or run immediately, with
     * the states carried in first.
     */
    override fun clearMetaKeyStates(states: Int): Boolean {
        enqueueOrExecute(ImeInputEvent.obtain(type = ImeInputEvent.EventType.CLEAR_META_KEY_STATES,
                first = states))
        return true
    }

    /**
     * Open batches are flushed before the wrapped connection is closed, so queued edits reach the
     * target first whenever flushing applies.
     */
    override fun closeConnection() {
        flushEvents("closeConnection")
        super.closeConnection()
        if (loggingEnabled) {
            verbose { "unhandled event, closeConnection" }
        }
    }

    override fun commitCompletion(text: CompletionInfo?): Boolean {
        enqueueOrExecute(ImeInputEvent.obtain(type = ImeInputEvent.EventType.COMMIT_COMPLETION,
                completionInfo = text))
        return true
    }

    /**
     * flags travel in first and opts in data, which is how executeEvent unpacks COMMIT_CONTENT.
     */
    override fun commitContent(inputContentInfo: InputContentInfo, flags: Int, opts: Bundle?): Boolean {
        enqueueOrExecute(ImeInputEvent.obtain(type = ImeInputEvent.EventType.COMMIT_CONTENT,
                first = flags,
                inputContentInfo = inputContentInfo,
                data = opts))
        return true
    }

    override fun commitCorrection(correctionInfo: CorrectionInfo?): Boolean {
        enqueueOrExecute(ImeInputEvent.obtain(type = ImeInputEvent.EventType.COMMIT_CORRECTION,
                correctionInfo = correctionInfo))
        return true
    }

    /**
     * newCursorPosition is stored in first and the text in text, matching the replay in
     * executeEvent.
     */
    override fun commitText(text: CharSequence?, newCursorPosition: Int): Boolean {
        enqueueOrExecute(ImeInputEvent.obtain(type = ImeInputEvent.EventType.COMMIT_TEXT,
                first = newCursorPosition,
                text = text))
        return true
    }

    /**
     * Reads the target directly, without flushing and with flags 0, so the queued edits of open
     * batches are not reflected; a null result becomes an empty string.
     */
    override fun getTextBeforeCursor2(charCount: Int): CharSequence {
        return target.getTextBeforeCursor(charCount, 0) ?: ""
    }

    override fun deleteSurroundingText(beforeLength: Int, afterLength: Int): Boolean {
        enqueueOrExecute(ImeInputEvent.obtain(type = ImeInputEvent.EventType.DELETE_SURROUNDING_TEXT,
                first = beforeLength,
                second = afterLength))
        return true
    }

    override fun deleteSurroundingTextInCodePoints(beforeLength: Int, afterLength: Int): Boolean {
        enqueueOrExecute(ImeInputEvent.obtain(type = ImeInputEvent.EventType.DELETE_SURROUNDING_TEXT_IN_CODE_POINTS,
                first = beforeLength,
                second = afterLength))
        return true
    }

    /**
     * Closes the innermost batch. Example: begin, commitText, begin, setSelection, end, end yields
     * an inner list [BEGIN, SET_SELECTION, END] handled at the first end, then the outer [BEGIN,
     * COMMIT_TEXT, END] at the second, so the inner edits reach the target before the outer
     * commit.
     */
    override fun endBatchEdit(): Boolean {
        val queue = eventBatches.removeLastOrNull()
        // END is added to the list just popped, or executed on the target when no batch was open.
        enqueueOrExecute(ImeInputEvent.obtain(type = ImeInputEvent.EventType.END_BATCH_EDIT), queue)

        // With no open batch, END has already run and there is nothing to dispatch.
        queue ?: return true

        if (dispatchToHandlers(queue)) {
            return true
        } else {
            queue.forEach(::executeEvent)
            queue.recycleAll()
            // A replayed batch ends any chain of intercepted batches, so handlers get no pending
            // handler next time.
            pendingHandler = null
            return true
        }
    }

    override fun finishComposingText(): Boolean {
        enqueueOrExecute(ImeInputEvent.obtain(type = ImeInputEvent.EventType.FINISH_COMPOSING_TEXT))
        return true
    }

    /**
     * Like the other query overrides, flushes first so the wrapped connection answers with queued
     * edits applied when flushing applies; super delegates to the wrapped target.
     */
    override fun getCursorCapsMode(reqModes: Int): Int {
        flushEvents("getCursorCapsMode")
        val res = super.getCursorCapsMode(reqModes)
        if (loggingEnabled) {
            verbose { "unhandled event, getCursorCapsMode, res $res, reqModes $reqModes" }
        }
        return res
    }

    override fun getExtractedText(request: ExtractedTextRequest?, flags: Int): ExtractedText? {
        flushEvents("getExtractedText")
        val res = super.getExtractedText(request, flags)
        if (loggingEnabled) {
            verbose { "unhandled event, getExtractedText, res ${res.toDebugString()}, request ${request.toDebugString()}, flags $flags" }
        }
        return res
    }

    override fun getHandler(): Handler? {
        flushEvents("getHandler")
        val res = super.getHandler()
        if (loggingEnabled) {
            verbose { "unhandled event, getHandler, res $res" }
        }
        return res
    }

    override fun getSelectedText(flags: Int): CharSequence? {
        flushEvents("getSelectedText")
        val res = super.getSelectedText(flags)
        if (loggingEnabled) {
            verbose { "unhandled event, getSelectedText, res $res, flags $flags" }
        }
        return res
    }

    override fun getTextAfterCursor(n: Int, flags: Int): CharSequence? {
        flushEvents("getTextAfterCursor")
        val res = super.getTextAfterCursor(n, flags)
        if (loggingEnabled) {
            verbose { "unhandled event, getTextAfterCursor, res $res, n $n, flags $flags" }
        }
        return res
    }

    override fun getTextBeforeCursor(n: Int, flags: Int): CharSequence? {
        flushEvents("getTextBeforeCursor")
        val res = super.getTextBeforeCursor(n, flags)
        if (loggingEnabled) {
            verbose { "unhandled event, getTextBeforeCursor, res $res, n $n, flags $flags" }
        }
        return res
    }

    override fun performContextMenuAction(id: Int): Boolean {
        flushEvents("performContextMenuAction")
        val res = super.performContextMenuAction(id)
        if (loggingEnabled) {
            verbose { "unhandled event, performContextMenuAction, res $res, id $id" }
        }
        return res
    }

    override fun performEditorAction(editorAction: Int): Boolean {
        enqueueOrExecute(ImeInputEvent.obtain(type = ImeInputEvent.EventType.PERFORM_EDITOR_ACTION,
                first = editorAction))
        return true
    }

    override fun performPrivateCommand(action: String?, data: Bundle?): Boolean {
        enqueueOrExecute(ImeInputEvent.obtain(type = ImeInputEvent.EventType.PERFORM_PRIVATE_COMMAND,
                action = action,
                data = data))
        return true
    }

    override fun reportFullscreenMode(enabled: Boolean): Boolean {
        flushEvents("reportFullscreenMode")
        val res = super.reportFullscreenMode(enabled)
        if (loggingEnabled) {
            verbose { "unhandled event, reportFullscreenMode, res $res, enabled $enabled" }
        }
        return res
    }

    override fun requestCursorUpdates(cursorUpdateMode: Int): Boolean {
        enqueueOrExecute(ImeInputEvent.obtain(type = ImeInputEvent.EventType.REQUEST_CURSOR_UPDATES,
                first = cursorUpdateMode))
        return true
    }

    override fun sendKeyEvent(event: KeyEvent?): Boolean {
        enqueueOrExecute(ImeInputEvent.obtain(type = ImeInputEvent.EventType.SEND_KEY_EVENT,
                keyEvent = event))
        return true
    }

    override fun setComposingRegion(start: Int, end: Int): Boolean {
        enqueueOrExecute(ImeInputEvent.obtain(type = ImeInputEvent.EventType.SET_COMPOSING_REGION,
                first = start,
                second = end))
        return true
    }

    override fun setComposingText(text: CharSequence?, newCursorPosition: Int): Boolean {
        // For the GBOARD keyboard, open batches are flushed even when flushingCommandsRequired is
        // false; because the flush empties eventBatches, this composing text then runs on the
        // target at once instead of joining a batch.
        if (supportedImeKeyboard == SupportedKeyboard.GBOARD) {
            flushEvents("setComposingText Gboard", force = true)
        }
        enqueueOrExecute(ImeInputEvent.obtain(type = ImeInputEvent.EventType.SET_COMPOSING_TEXT,
                first = newCursorPosition,
                text = text))
        return true
    }

    override fun setSelection(start: Int, end: Int): Boolean {
        enqueueOrExecute(ImeInputEvent.obtain(type = ImeInputEvent.EventType.SET_SELECTION,
                first = start,
                second = end))
        return true
    }

    /**
     * Queued events are flushed to the old target before switching. A null target is passed on to
     * the wrapper, but the field keeps the previous target, so executeEvent still replays on it.
     */
    override fun setTarget(target: InputConnection?) {
        flushEvents("setTarget")
        super.setTarget(target)
        target?.let { this.target = it }
        if (loggingEnabled) {
            verbose { "unhandled event, setTarget, target $target" }
        }
    }
}

// Builds the message and logs it at verbose priority only when the logger accepts that priority.
private inline fun verbose(message: () -> String) {
    // message() is called only after this check passes, so the message string is built only when
    // verbose logging is enabled.
    if (LogForest.isLoggable(Log.VERBOSE, null)) {
        LogForest.log(Log.VERBOSE, null, null, message())
    }
}
