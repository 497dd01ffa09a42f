package com.evernote.ui;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.annotation.WorkerThread;

import com.evernote.Evernote;
import com.evernote.asynctask.CipherAsyncTask;
import com.evernote.asynctask.TaskCallback;
import com.evernote.client.tracker.Tracker;
import com.evernote.crypto.DecryptionRequest;
import com.evernote.database.type.Resource;
import com.evernote.help.Tutorial;
import com.evernote.location.Position;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.richtext.RichTextComposer;
import com.evernote.note.composer.richtext.RichTextComposerCe;
import com.evernote.note.composer.richtext.RichTextComposerNative;
import com.evernote.note.composer.richtext.ce.AttachmentCe;
import com.evernote.note.composer.richtext.FormattingToolbarManager;
import com.evernote.sync.UpsyncFailureDialogActivity;
import com.evernote.ui.helper.AppHelper;
import com.evernote.ui.note.CeNoteFragment;
import com.evernote.ui.note.SingleNoteFragment;
import com.evernote.util.ActivityTracker;
import com.evernote.util.KeyboardUtils;
import com.evernote.util.MimeTypes;
import com.evernote.util.ObjectUtils;
import com.evernote.util.PremiumFeatureGate;
import com.evernote.util.FileUtils2;
import com.evernote.util.ServiceLocator;
import com.evernote.util.StringUtils;
import com.evernote.util.ToastUtils;

import app.sharing.SharingUriResolver;
import app.note.persist.NoteDraft;
import account3.NotebookRestrictions;
import logging2.TagLogger;
import notesource.NoteSource;
import predicate.ItemConsumer;
import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Base fragment for note editing, typed by its rich-text composer. It also serves as the
 * composer's completion callback, tutorial host, toolbar host and global layout listener.
 */
public abstract class NewNoteFragment<TextComposer extends RichTextComposer<?>>
    extends SingleNoteFragment
    implements RichTextComposer.CompletionCallback,
    Tutorial.TutorialHost,
    FormattingToolbarManager.ToolbarHost,
    ViewTreeObserver.OnGlobalLayoutListener {
  protected static final TagLogger LOG = TagLogger.forTag(NewNoteFragment.class.getSimpleName());

  /**
   * sub-class shared state
   */
  protected boolean businessNote;
  protected boolean isReadOnly;
  protected String dialogTitle = null;
  protected String dialogMessage = null;
  protected boolean autoSaveEnabled = false;
  protected AsyncTask<Void, Void, String> decryptTask;
  protected DecryptionRequest decryptionRequest;

  protected Context appContext = Evernote.getAppContext();
  protected WebView webView;
  protected boolean isLoaded = false;
  protected volatile boolean actionDeferred;
  protected Uri resultUri = null;
  private Uri attachmentUri = null;
  protected RichTextComposerNative nativeComposer;
  protected NotebookRestrictions notebookRestrictions = null;
  protected RichTextComposer.StringCallback composerListener;
  public NoteDraft draft = null;
  public NoteSource draftManager;
  /**
   * A non-empty set counts as pending edits in hasPendingEdits, even when isReadyToSave2 is false.
   */
  private final Set<Runnable> pendingRunnables = new HashSet<>(2);
  protected Map<Integer, PostItSettingsActivity.PostItInfo> postItInfoMap;

  /**
   * Guards the attach check in loadWebView2 and the error path that hides the composer.
   */
  protected final Object lock = new Object();

  protected int requestCode = -1;

  private final NewNoteFragment<TextComposer>.JSEditBlock jsEditBlock = new JSEditBlock();

  @NonNull
  protected Position position = Position.EMPTY;

  boolean hasLayoutChanged = false;
  protected CountDownLatch initLatch2 = new CountDownLatch(1);
  protected boolean exitRequested = false;

  public long attachmentBaseSize;
  private RelativeLayout editBox;
  protected long lastSaveTime;
  protected boolean isCursorMoved;
  protected int lockHolderId;
  /**
   * Any value above zero means attachment requests are pending. resetNoteState sets it back to 0.
   */
  protected int acquireCount;

  private boolean isCameraOpen = false;

  private long lastEditTime;

  public TextComposer composer;

  KeyboardUtils.InputMethodHelper keyboardUtils = null;

  protected FormattingToolbarManager toolbarController;

  private int lastPostItValue = -1;
  private boolean postItLogoAttached = false;

  protected Runnable deferredRunnable;
  protected Menu optionsMenu;
  private ProgressDialog loadingDialog;

  @Override
  public boolean handleSyncEvent(Context context, Intent intent) {
    if (isAttachedToActivity()) {
      if (!mbIsExited) {
        // A missing intent or action is reported as not handled.
        if (intent == null || intent.getAction() == null) {
          return false;
        }
        switch (intent.getAction()) {
          // SYNC_DONE falls through to return false. Only SYNC_ERROR reports the event as
          // consumed, even when the error was already handled.
          case "com.obnevio.scannable.action.SYNC_DONE":
            showFirstReminderBannerIfRequired2();
            break;
          case "com.obnevio.scannable.action.SYNC_ERROR":
            if (!isSyncErrorHandled()) {
              UpsyncFailureDialogActivity.checkSyncErrors((EvernoteFragmentActivity) mActivity, getNoteGuid2(), noteAccount);
            }
            return true;
        }
      }
    }
    return false;
  }

  /**
   * Removes any possible progress dialog that is currently showing
   */
  @Override
  public void hideProgressDialog() {
    // Read once into a local. The field is cleared only when a showing dialog is dismissed, but
    // hasLayoutChanged is reset on every call.
    final Dialog progressDialog = currentDialog;
    LOG.debug("hideProgressDialog(): " + progressDialog);
    if (progressDialog != null && progressDialog.isShowing()) {
      LOG.debug("hideProgressDialog(): dismissing");
      progressDialog.dismiss();
      currentDialog = null;
    }
    hasLayoutChanged = false;
  }

  public void editAttachment(Attachment attachment) {
    try {
      Tracker.trackEvent("internal_android_click", "NewNoteFragment", "editAttachment", 0L);
      //copy to file
      Uri uri = attachment.getUri();
      attachmentUri = uri;
      //create target image file
      resultUri = AppHelper.createUniqueFileUri(attachment.name, attachment.mime, true);
      File result = new File(resultUri.getPath());
      copyAttachmentToFile(attachment.getUri(), result);

      Intent intent = new Intent(android.content.Intent.ACTION_EDIT);
      // The copy's modification time is taken before the editor starts, as a baseline for the
      // returned file.
      lastEditTime = FileUtils2.getLastModified(resultUri);
      getInjectedDependency().prepareIntent(intent, getAccount().getId(), resultUri, SharingUriResolver.AccessMode.WRITE, attachment.mime);

      intent.putExtra("is_evernote_premium", ServiceLocator.features().isFeatureAllowedForAccount(PremiumFeatureGate.PremiumFeature.PDF_ANNOTATION, getAccount()));
      // Starts the editor only if some activity can handle the intent. Otherwise, or on any
      // failure while copying or preparing, the same toast is shown.
      if (ActivityTracker.queryActivities(intent).size() > 0) {
        startActivityForResult(intent, 114);
      } else
      //no application defined to edit the image
      {
        String text = "NoEditAttachmentFound";
        Tracker.trackEvent("internal_android_show", "NewNoteFragment", text, 0L);
        ToastUtils.show(2131888585, Toast.LENGTH_LONG);
      }
    } catch (Exception e) {
      String text = "NoEditAttachmentFound";
      Tracker.trackEvent("internal_android_show", "NewNoteFragment", text, 0L);
      ToastUtils.show(2131888585, Toast.LENGTH_LONG);
    }
  }

  /**
   * Convenience method for opening the voice recorder
   */
  protected void handleVoiceRecord() {
    // Without a usable recorder, falls back to picking an existing audio file. During a call, only
    // a toast is shown.
    if (!ServiceLocator.features().canUseOnDevice(appContext)) {
      LOG.debug("handleVoiceRecord - hasMicrophone is false");
      pickContent("audio/*");
    } else if (isInCall2()) {
      LOG.debug("handleVoiceRecord - isInCall() returned true; not even starting recording");
      ToastUtils.showLong(2131888586);
    }
  }

  /**
   * Wrapper for loading a url into the web view
   */
  protected void loadWebView2(Uri uri) {
    // The lock covers only the attach check. The posts below run outside it.
    synchronized (lock) {
      if (!isAttachedToActivity()) {
        return;
      }
    }

    // Handler posts run in order, so the old page is cleared before the new URL loads.
    mHandler.post(new Runnable() {
      @Override
      public void run() {
        webView.clearView();
      }
    });

    try {
      final Uri finalUri;
      if (uri == null) {
        // A null uri means the draft's default page.
        finalUri = draft.getDefaultUri(appContext);
      } else {
        finalUri = uri;
      }
      LOG.info("loadWebView()::loading=" + finalUri.toString());
      mHandler.post(new Runnable() {
        @Override
        public void run() {
          // The fragment may have exited between posting and running.
          if (!mbIsExited) {
            // cloak while we setup the web page.
            nativeComposer.setVisibility(View.INVISIBLE);
            webView.loadUrl(finalUri.toString());
          }
        }
      });
    } catch (final Exception e) {
      LOG.error("loadWebView()::" + e.toString(), e);
      mHandler.post(new Runnable() {
        @Override
        public void run() {
          synchronized (lock) {
            nativeComposer.setVisibility(View.GONE);
            hideProgressDialog();
            if (isAttachedToActivity()) {
              LOG.error("failed to load url");
              showNoteCannotOpenError();
            }
          }
        }
      });
    }
  }

  protected boolean hasPendingEdits() {
    return isReadyToSave2() || !pendingRunnables.isEmpty();
  }

  /**
   * Determines whether there is any content in the note
   */
  public boolean hasContent() {
    // Content is taken to be present whenever the toolbar state is not saved.
    return !toolbarUpdater.isSaved();
  }

  @Override
  public boolean isScanListShowing() {
    return isScanListActive();
  }

  @Override
  protected void decryptContent(String passphrase) {
    // Cancels any running decryption so only one task's callback is current.
    if (decryptTask != null) {
      decryptTask.cancel(true);
      decryptTask = null;
    }

    TaskCallback<String> callback = new TaskCallback<String>() {
      @Override
      public void cancel() {
        decryptTask = null;
        if (!isAttachedToActivity()) {
          return;
        }
        hideProgressDialog();
      }

      @Override
      public void complete(Exception error, String text) {
        try {
          decryptTask = null;
          if (!isAttachedToActivity()) {
            return;
          }
          hideProgressDialog();
          // A null text without an error shows dialog 3410. Both failure kinds end with the same
          // centered toast.
          if (error == null && text != null) {
            setNoteContent(text);
          } else {
            if (error != null) {
              LOG.error("decryptContent", error);
            } else {
              betterShowDialog(3410);
            }
            ToastUtils.showWithGravity(2131887998, Toast.LENGTH_LONG, Gravity.CENTER);
          }
        } catch (Throwable throwable) {
          ToastUtils.showWithGravity(2131887998, Toast.LENGTH_LONG, Gravity.CENTER);
          LOG.error("", throwable);
        }
      }
    };

    CipherAsyncTask cipherAsyncTask = new CipherAsyncTask(appContext, callback);
    decryptTask = cipherAsyncTask.runCipher(decryptionRequest.cipherText,
        passphrase,
        decryptionRequest.passphrase);
    // Shown after the task starts. Both cancel and complete hide it again.
    showProgressDialog2(3413);
  }

  /**
   * Does the editor have any changes at all?
   */
  @WorkerThread
  protected boolean hasEditorChanges() {
    // Must run off the main thread, because it blocks for up to 20 seconds waiting for the editor
    // callback.
    AppHelper.assertNotMainThread();
    if (hasContent()) {
      return true;
    }

    // check the actual editor content
    long start = System.currentTimeMillis();
    final CountDownLatch latch = new CountDownLatch(1);
    // Defaults to true, so a timeout or interrupt reports changes rather than none.
    final AtomicBoolean result = new AtomicBoolean(true);
    ItemConsumer<Boolean> dumpAction = new ItemConsumer<Boolean>() {
      @Override
      public void accept(Boolean hasChanges) {
        result.set(hasChanges);
        latch.countDown();
      }
    };
    applyWithCurrentState(dumpAction);
    try {
      if (!latch.await(20, TimeUnit.SECONDS)) {
        LOG.error("LATCH TIMED OUT!!");
      }
    } catch (InterruptedException e) {
      LOG.error("latch interrputed somehow", e);
    }

    LOG.debug("editorHasChanges? " + result.get() + " took " + (System.currentTimeMillis() - start) + "ms");
    return result.get();
  }

  /**
   * Does the editor has pending attachment requests?
   */
  protected boolean hasPendingAttachments() {
    return acquireCount > 0;
  }

  protected void openUri(Uri uri, String mime) {
    LOG.info("opening uri: " + uri + " with mime:" + mime);

    this.mimeType = mime;
    // An unviewable type and any failure to start the viewer both show dialog 311.
    boolean canHandle = MimeTypes.canView(uri, mime);
    try {
      if (!canHandle) {
        betterShowDialog(311);
      } else {
        Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_VIEW);
        intent.putExtra("is_evernote_premium", ServiceLocator.features().isFeatureAllowedForAccount(PremiumFeatureGate.PremiumFeature.PDF_ANNOTATION, getAccount()));
        getInjectedDependency().prepareIntent(intent, getAccount().getId(), uri, SharingUriResolver.AccessMode.READ, mime);

        startActivity(intent);
      }
    } catch (Exception e) {
      betterShowDialog(311);
      LOG.warn("viewAttachment - failed to view attachment: ", e);
    }
  }

  @Override
  protected void resetNoteState() {
    super.resetNoteState();
    // Clears the attachment counters and save time, and marks the cursor as moved.
    isCursorMoved = true;
    lockHolderId = 0;
    acquireCount = 0;
    lastSaveTime = 0;
    cancelDelayedCheck();
  }

  @Override
  protected void removeReminder(boolean enable, @StringRes int toastId) {
    try {
      reminderHelper.setEnabled(enable);
      updateSaveTime2();
      refreshReminderState();
      ToastUtils.show(toastId, Toast.LENGTH_LONG);
    } catch (Exception e) {
      LOG.error("removeReminder", e);
      ToastUtils.show(2131888872, Toast.LENGTH_LONG);
    }
  }

  /**
   * hide the edit placeholder
   */
  protected void hideEditBox2() {
    nativeComposer.setVisibility(View.GONE);
    editBox.setVisibility(View.GONE);
    refreshToolbar();
    if (isScanListActive()) {
      toolbarController.hideIfVisible();
    }

    LOG.debug("hideEditBox(): hide keyboard");
    keyboardUtils.hideSoftInput(nativeComposer.getWindowToken(), 0);
  }

  /**
   * Do we want to show the success dialog?
   */
  protected boolean shouldShowSuccessDialog2() {
    // With no title and no message the dialog is never shown. With autosave off, either one is
    // enough.
    if (TextUtils.isEmpty(dialogTitle) && TextUtils.isEmpty(dialogMessage)) {
      return false;
    }
    if (!autoSaveEnabled) {
      return true;
    }
    // With autosave on, the dialog is shown only if some resource has an image MIME type. The
    // native composer takes priority, and no resources means false.
    List<DraftResource> resources = null;
    if (nativeComposer != null) {
      resources = nativeComposer.getDraftResources();
    } else if (composer != null) {
      resources = composer.getDraftResources();
    } else {
      LOG.debug("shouldShowSuccessDialog(): Couldn't get resources");
    }
    if (resources != null) {
      for (DraftResource resource : resources) {
        LOG.debug("shouldShowSuccessDialog(): mime " + ((resource != null) ? resource.mime : "null resource"));
        if (resource != null && MimeTypes.isAnyImageMimeType(resource.mime)) {
          return true;
        }
      }
    }

    return false;
  }

  /**
   * Helper method for viewing an attachment
   */
  public void viewAttachment3(Attachment attachment) {
    viewAttachmentContent(attachment, true);
  }

  protected boolean ensureComposerReady() {
    // Reloads when the cursor is missing or closed, or when its first row belongs to another note.
    // Returns false if the reload yields null.
    if (descriptionText == null || descriptionText.isClosed()
        || !ObjectUtils.equalsSafe(getNoteGuid2(), descriptionText.getGuid(0))) {
      descriptionText = loadNoteHelper();
      return descriptionText != null;
    }
    return true;
  }

  public void minusNoteAttachmentSize2(String attachmentName, long size) {
    LOG.debug("minusNoteAttachmentSize(): " + StringUtils.formatRange(getAttachmentBaseSize(), -size));
    // Passes the size negated, so the attachment's size is subtracted.
    addDuration(attachmentName, -size);
  }

  public void onMenuAction(@Nullable MenuItem item) {
    // The toolbar is disabled and reset, and isLoaded is set, before the limit check. A reached
    // limit sets isLoaded back to false.
    toolbarController.setToolbarEnabled(false);
    toolbarController.reset();
    isLoaded = true;
    oi.b_2.r(new ti.a() {
      @Override
      public void run() throws Exception {
        if (isAttachmentLimitReached()) {
          betterShowDialog(3430);
          isLoaded = false;
          focusEditor();
        }
      }
    })
        .C(bj.a.c())
        .w(ri.a.c())
        .A(new ti.a() {
          @Override
          public void run() throws Exception {
            // The dialog opens only if the fragment is still attached and not exited when the
            // chain completes.
            if (!mbIsExited && isAttachedToActivity()) {
              // A CeNoteFragment always gets the add-photo option. Other fragments get it only
              // when no action is deferred.
              boolean isAddPhoto = NewNoteFragment.this instanceof CeNoteFragment || !actionDeferred;
              NoteAttachmentDialog.show((EvernoteFragmentActivity) mActivity, NewNoteFragment.this, isAddPhoto);
            }
          }
        });
  }

  public void viewAttachmentContent(Attachment attachment, final boolean allow4K) {
    try {
      Uri uri = attachment.getUri();
      // A non-public URI needs the draft saved first. When the save starts, the callback continues
      // the flow. When it doesn't, the code goes on with the original URI, which still takes the
      // non-public branch.
      if (!AppHelper.isPublicContentUri(attachment.getUri())) {
        LOG.debug("viewAttachment(): attempt to save images for viewing");
        AttachmentCallback callback = new AttachmentCallback(this, attachment, allow4K);
        showProgressDialog2(3415);
        if (saveIntermediate2(false, false, callback)) {
          return;
        }
        hideProgressDialog();
      }
      if (AppHelper.isPublicContentUri(uri)) {
        LOG.debug("first download viewAttachment::uri=" + uri);
        if (!isGalleryUnavailable() &&
            MimeTypes.isAnyImageMimeType(attachment.mime)) {
          Uri shareUri;
          // A missing guid is matched by content hash against the draft's resources. With no match
          // it stays null.
          if (attachment.guid == null) {
            // Find resource guid to create share uri
            List<DraftResource> resources = draftManager.listResources();
            for (Resource resource : resources) {
              if (Arrays.equals(resource.hash, attachment.hash)) {
                attachment.guid = resource.guid;
                break;
              }
            }
          }
          shareUri = com.evernote.publicinterface.ResourceUris.getResourceUri(getAccount().getInfo().getUserId(),
              isBusinessNote(),
              attachment.guid);
          // The index defaults to 0 and is looked up only for a CE composer with a CE attachment.
          // A negative result is clamped to 0 before opening the gallery.
          int index = 0;
          if ((composer instanceof RichTextComposerCe) && (attachment instanceof AttachmentCe)) {
            index = ((RichTextComposerCe) composer).attachmentIndex(((AttachmentCe) attachment).reference, attachment.mime);
          }
          // Without a draft the image opens at once. With a draft it is saved first, and
          // DraftCallback opens it. allow4K selects the gallery over onPhotoSelected.
          if (draft == null) {
            if (allow4K) {
              openGallery(shareUri, Math.max(index, 0));
            } else {
              onPhotoSelected(shareUri);
            }
          } else {
            DraftCallback callback = new DraftCallback(this, allow4K, shareUri, index);
            showProgressDialog2(3415);
            if (!saveIntermediate2(false, false, callback)) {
              hideProgressDialog();
            }
          }
          return;
        }
        // Public non-images, or any attachment when the gallery is unavailable, are downloaded.
        downloadAttachment(uri, false, attachment, true);
      } else {
        String mime = attachment.mime;
        // Any MIME containing "pdf", such as "application/pdf", goes to openAttachment.
        if (mime != null && mime.contains("pdf")) {
          openAttachment(attachment);
        } else {
          openUri(uri, attachment.mime);
        }
      }
    } catch (Exception e) {
      // Any failure is shown to the user as the exception's text.
      LOG.error(e);
      ToastUtils.showText(e.toString(), Toast.LENGTH_SHORT);
    }
  }
}
