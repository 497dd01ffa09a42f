/*
 * Note fragment for the native rich-text composer. It accepts two kinds of drops, both registered
 * in finishSaving: URIs dropped on the scroll view become attachments, and drops on the composer
 * either append text or attach URIs. When an intent arrives, it either shows a dialog for an
 * account mismatch or calls acquireSyvoTro2. Encrypted spans are decrypted in place: a click
 * records the span bounds and opens a dialog, setNoteContent later replaces that range, and the
 * bounds survive recreation through the saved-instance bundle. Several overrides return constants,
 * so the fragment always reports itself as ready to save and as unchanged.
 */
package com.evernote.ui.note;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.MenuRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.evernote.client.tracker.Tracker;
import com.evernote.crypto.DecryptionRequest;
import com.evernote.note.composer.richtext.EvernoteEncryptedTextSpan;
import com.evernote.note.composer.richtext.RichTextComposerNative;
import com.evernote.provider.NotebookUtil;
import com.evernote.ui.NewNoteFragment;
import com.evernote.util.SystemUtils;

import java.util.ArrayList;
import java.util.List;

import app.account.DragDropHelper;
import app.account.DropHandler;
import com.evernote.R;
import logging2.TagLogger;

public class NativeEditorNoteFragment extends NewNoteFragment<RichTextComposerNative> {

    protected static final TagLogger LOG2 = TagLogger.forClass(NativeEditorNoteFragment.class);

    /**
     * Bounds of the last clicked encrypted span. EncryptedSpanHandler sets them, the
     * saved-instance bundle keeps them across recreation, and setNoteContent reads them.
     */
    protected int encryptedSpanStart;
    protected int encryptedSpanEnd;

    /**
     * Handles text/uri-list drops on the scroll view. Each item with a URI is attached under its
     * text, or under the current time in milliseconds when it has no text; items without a URI are
     * skipped. One tracking event is sent if anything was attached.
     */
    private final DropHandler stretchDragListener = new DropHandler() {

        @Override
        public boolean onItemsDropped(List<DragDropHelper.DropData> dropData) {
            LOG2.debug("mDragListener.onDropEvent():: " + dropData);
            if (dropData == null) {
                return false;
            }

            boolean handled = false;
            for (DragDropHelper.DropData i : dropData) {
                if (i.uri != null) {
                    LOG2.debug("mDragListener.onDropEvent():: URI found! attempting to attach " + i.uri);
                    String displayName;
                    if (i.text != null) {
                        displayName = i.text.toString();
                    } else {
                        displayName = "" + (System.currentTimeMillis());
                    }
                    // With |= the loop keeps trying the remaining items after a failure, and the
                    // result is true if any one attachment succeeded.
                    handled |= attachDroppedUri(i.mimeType, displayName, i.uri);
                } else {
                    LOG2.debug("mDragListener.onDropEvent():: URI is null, not attaching anything.");
                }
            }
            LOG2.debug("mDragListener.onDropEvent():: returning " + handled);

            if (handled) {
                Tracker.trackEvent("internal_android", getFragmentName(), "MultiWindowDragAndDrop", 0L);
            }

            return handled;
        }

    };

    /**
     * Handles text/plain drops on the composer. Every drop is refused while the note is not
     * editable.
     */
    private final DropHandler editBoxDragListener = new DropHandler() {

        @Override
        public boolean onItemsDropped(List<DragDropHelper.DropData> dropData) {
            LOG2.debug("mEditBoxDragListener.onDropEvent():: " + dropData);
            if (!isEditable) {
                LOG2.debug("mEditBoxDragListener.onDropEvent():: editing complex rich text, can't handle drop event.");
                return false;
            }

            if (dropData == null) {
                return false;
            }

            boolean handled = false;
            String text = null;
            List<Uri> uris = new ArrayList<Uri>();
            List<String> mimeTypes = new ArrayList<String>();
            // In each item, non-blank text takes priority over a URI. A later text item replaces
            // an earlier one, so only the last non-blank text is kept.
            for (DragDropHelper.DropData i : dropData) {
                if (i.text != null && !i.text.toString().trim().isEmpty()) {
                    LOG2.debug("mEditBoxDragListener.onDropEvent():: found text");
                    text = i.text.toString();
                } else if (i.uri != null) {
                    LOG2.debug("mEditBoxDragListener.onDropEvent():: found URI.");
                    mimeTypes.add(i.mimeType);
                    uris.add(i.uri);
                }
            }

            // Text and URIs never mix: if any item had non-blank text, the collected URIs are
            // ignored. Example: items [text "a", uri U, text "b"] append "b" and attach nothing.
            if (text != null) {
                handled = composer.appendText(text);
                LOG2.debug("mEditBoxDragListener.onDropEvent():: attaching text");
            } else if (!uris.isEmpty()) {
                for (int i = 0; i < uris.size(); i++) {
                    // mimeTypes and uris were filled in step, so index i pairs each URI with its
                    // own type. Every URI gets the fixed name "attachment".
                    handled |= attachDroppedUri(mimeTypes.get(i), "attachment", uris.get(i));
                    LOG2.debug("mEditBoxDragListener.onDropEvent():: attaching uri");
                }
            } else {
                LOG2.debug("mEditBoxDragListener.onDropEvent():: nothing to attach");
            }

            if (handled) {
                Tracker.trackEvent("internal_android", getFragmentName(), "MultiWindowDragAndDrop", 0L);
            }

            LOG2.debug("mEditBoxDragListener.onDropEvent():: returning " + handled);
            return handled;
        }

    };

    /**
     * Keeps the intent. For linked notes with business info, it copies the restrictions and sets
     * businessNote; that flag is only ever set to true here, never cleared.
     */
    @Override
    protected boolean handleIntent2(final Intent intent) {
        pendingIntent = intent;

        if (linked) {
            final NotebookUtil.NotebookAccess notebookAccess = getAccount().getNotebookProvider().getNotebookBusinessInfo(notebookGuid);
            if (notebookAccess != null) {
                if (notebookAccess.isBusiness) {
                    businessNote = true;
                }
                notebookRestrictions = notebookAccess.permissions;
            }
        }

        // On an account mismatch, the dialog is posted to the handler and skipped if the fragment
        // has detached by then; otherwise acquireSyvoTro2(true) runs at once. Either way the
        // method returns true.
        if (isAccountMismatch()) {
            // the lock dialog is shown from the handler queue
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isAttachedToActivity()) {
                        return;
                    }
                    hideProgressDialog();
                    betterShowDialog(3378);
                }
            });
            LOG2.debug("lock: showing user lock dlg");
        } else {
            acquireSyvoTro2(true);
        }

        return true;
    }

    @Override
    protected void onNoteLoaded() {
        // acquireSyvoTro2(false) is called only when comingFromSavedState is set; otherwise this
        // method does nothing but log.
        if (comingFromSavedState) {
            LOG2.debug("lock:onResume() not locked, acquire");
            acquireSyvoTro2(false);
        } else {
            LOG2.debug("lock:onResume() Draft not initialized yet, don't get the lock");
        }
    }

    @Override
    protected void saveDraft() {
        LOG2.debug("discardChangesAndExitMode()");
        exitEditMode2();
        finishActivity();
    }

    @Override
    protected boolean isDraftSavingEnabled() {
        // The native editor has no view mode, so a saved note closes the editor.
        return true;
    }

    /**
     * Throws IllegalStateException on every call.
     */
    protected void initCeEditor() {
        throw new IllegalStateException("This should not be called in native mode");
    }

    @Override
    protected boolean isNoteLoaded() {
        LOG2.debug("handleReadOnlyNote(): " + SystemUtils.getStackTraceStringChecked(5, true));
        showMessageResource(R.string.note_no_edit_permission);
        return false;
    }

    @Override
    protected void finishSaving() {
        if (scrollView != null) {
            DragDropHelper.attachDropHandler(scrollView, stretchDragListener, new String[]{"text/uri-list"});
        }
        DragDropHelper.attachDropHandler(composer, editBoxDragListener, new String[]{"text/plain"});
    }

    @Override
    protected void setNoteContent(String content) throws Exception {
        composer.replaceEncryptedSpan(composerView, encryptedSpanStart, encryptedSpanEnd, content);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The span bounds are restored before the base class builds the view.
        if (savedInstanceState != null) {
            encryptedSpanStart = savedInstanceState.getInt("SI_ENCRYPTED_SPAN_START");
            encryptedSpanEnd = savedInstanceState.getInt("SI_ENCRYPTED_SPAN_END");
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("SI_ENCRYPTED_SPAN_START", encryptedSpanStart);
        outState.putInt("SI_ENCRYPTED_SPAN_END", encryptedSpanEnd);
    }

    /**
     * For text/uri-list, the item's type describes the list rather than the target, so the content
     * resolver is asked for the real type; other types are used as given. The URI is queued only
     * after saveAttachment accepts it, and the return value tells the caller whether that
     * happened.
     */
    protected boolean attachDroppedUri(String initMimeType, String name, Uri uri) {
        LOG2.debug("handleDragAndDropUri():: attempting to attach " + uri);
        final String mimeType;
        if ("text/uri-list".equals(initMimeType)) {
            mimeType = mActivity.getContentResolver().getType(uri);
        } else {
            mimeType = initMimeType;
        }

        boolean handled = false;
        if (saveAttachment(uri, mimeType)) {
            queueAttachment(uri, 0, name, mimeType, -1L);
            handled = true;
            LOG2.debug("mDragListener.onDropEvent():: attach success.");
        }
        return handled;
    }

    @Override
    protected Drawable getNavigationIcon2() {
        Drawable mActionBarBackTitleDrawable;
        materialMenu = null;
        mActionBarBackTitleDrawable = ContextCompat.getDrawable(mActivity, R.drawable.vd_checkmark);

        return mActionBarBackTitleDrawable;
    }

    @Override
    protected boolean hasContentChanged() {
        return false;
    }

    @Override
    public boolean isReadyToSave() {
        return true;
    }

    @Override
    protected String getFragmentName() {
        return "NativeEditorNoteFragment";
    }

    @LayoutRes
    @Override
    protected int getLayoutId() {
        return R.layout.new_note_layout;
    }

    @Override
    @MenuRes
    protected int getLayoutId2() {
        return R.menu.native_editor_note_options;
    }

    /**
     * EncryptedSpanHandler is installed as the attachment listener at construction time.
     */
    public NativeEditorNoteFragment() {
        super();
        attachmentListener = new EncryptedSpanHandler();
    }

    /**
     * Opens the decryption dialog when an encrypted span in the composer is clicked
     */
    private final class EncryptedSpanHandler extends NewNoteFragment<RichTextComposerNative>.ComposerListener {

        @Override
        public void onEncryptedTextClicked(com.evernote.note.composer.richtext.Views.RichViewGroup richViewGroup, EvernoteEncryptedTextSpan span, int spanStart, int spanEnd) {
            decryptionRequest = new DecryptionRequest(span.payload, span.keyId, span.saltValue);
            composerView = richViewGroup;
            encryptedSpanStart = spanStart;
            encryptedSpanEnd = spanEnd;
            showDialog(3410);
        }
    }
}
