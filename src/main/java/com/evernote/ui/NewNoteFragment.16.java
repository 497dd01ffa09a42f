package com.evernote.ui;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import com.evernote.Evernote;
import com.evernote.PrefKeys;
import com.evernote.client.SyncService;
import com.evernote.client.tracker.Tracker;
import com.evernote.help.PromoPrefs;
import com.evernote.help.Tutorial;
import com.evernote.messages.HvaCards;
import com.evernote.messages.PermissionExplanationActivity;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.richtext.FormattingToolbarManager;
import com.evernote.note.composer.richtext.RichTextComposer;
import com.evernote.ui.note.SingleNoteFragment;
import com.evernote.ui.widget.EvernoteBanner;
import com.evernote.util.KeyboardUtils;
import com.evernote.util.FileUtils2;
import com.evernote.util.SystemUtils;
import com.evernote.util.ToastUtils;
import com.obnevio.velvitra.request.VelviTraNoteRequest;
import com.obnevio.retrofit.error.ApiErrorHandler;
import errorhandling.ErrorCallback;
import logging2.TagLogger;
import app.errors.AppException;
import share.roles.ErrorToaster;
import java.util.ArrayList;
import java.util.Map;
import org.json.JSONObject;

/**
 * Base fragment for composing a new note around a rich text composer of type TextComposer. It
 * handles results from tag, notebook, camera, markup, video, attachment, permission and payment
 * screens launched from the editor.
 */
public abstract class NewNoteFragment<TextComposer extends RichTextComposer<?>>
        extends SingleNoteFragment
        implements RichTextComposer.CompletionCallback, Tutorial.TutorialHost, FormattingToolbarManager.ToolbarHost, ViewTreeObserver.OnGlobalLayoutListener {

    protected static final TagLogger LOG = TagLogger.forTag(NewNoteFragment.class.getSimpleName());

    /**
     * -1 is below any media row id, so the first comparison accepts any new row.
     */
    protected long lastPicId = -1L;
    protected long lastPicDateTaken;
    protected ArrayList<String> tagNames = null;
    protected Uri resultUri = null;

    protected boolean attachmentDuplicate;

    private DraftResource draftResource = null;

    protected FormattingToolbarManager toolbarController;
    private ViewGroup container;

    public long attachmentBaseSize;

    /**
     * The application context is captured once, at construction.
     */
    protected Context appContext = Evernote.getAppContext();

    /**
     * The field initializer calls getLayoutId2() while the object is still being constructed,
     * before any subclass field initializers run. An override must not depend on subclass fields.
     */
    public int layoutId = getLayoutId2();

    protected int cursorPosition;

    private boolean hasPendingEdits;
    private boolean hasPendingAttachment;

    private Intent pendingIntent2;
    protected boolean isLoaded = false;
    protected boolean exitAfterSave;
    protected boolean noteModified;
    protected Map<Integer, PostItSettingsActivity.PostItInfo> postItInfoMap;

    protected com.balysv.materialmenu.a materialMenu = null;

    /**
     * The value is kept with the instance state, so it survives recreation.
     */
    @com.evernote.android.state.State
    protected boolean mUseDefaultBusinessCardNotebook = true;

    private final NewNoteFragment<TextComposer>.JSEditBlock jsEditBlock = new JSEditBlock();
    protected boolean saveInProgress = false;
    boolean layoutInitialized = false;
    private int pendingRequestCount = 0;
    protected boolean isLocationRequested = false;
    private boolean hasLayoutChanged = false;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Branches that act only on success test this flag. Some branches use data without
        // checking resultOk.
        boolean resultOk = (resultCode == Activity.RESULT_OK);
        int toastMessage = -1;
        if (requestCode == 1) {
            if (resultOk) {
                // apply new list of tags
                ArrayList<String> tags = data.getStringArrayListExtra("TAGS");
                // tagNames and the save time change only when applyTagList accepts the list. A
                // rejected list keeps the previous tags.
                if (isBusinessStack.applyTagList(tags, null)) {
                    tagNames = tags;
                    updateSaveTime();
                }
            }
            // The keyboard is hidden through a posted Runnable, so it runs after this callback,
            // whatever the result code.
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    KeyboardUtils.hideKeyboardInContent(mActivity);
                }
            });
        } else if (requestCode == 2) {
            if (resultOk) {
                handleResultData(data);
            }
            // Every early return in this method skips the toast, saveIfPending() and
            // super.onActivityResult().
            return;
        } else if (requestCode == 3) {
            String velviTraId = data.getStringExtra("EXTRA_CO_SPACE_ID");
            // pendingLoad holds the co-space id of the note, and an empty value means a personal
            // notebook. The success callbacks below keep it current by setting it to the space id
            // on a move in and to "" on a move out.
            if (TextUtils.isEmpty(pendingLoad)) {//from personal notebook
                if (TextUtils.isEmpty(velviTraId)) {//To personal notebook
                    if (applyNotebookChange(resultCode, data)) {
                        //update notebook
                        mUseDefaultBusinessCardNotebook = false;
                        updateSaveTime();
                    }
                } else {//To co_space
                    final String spaceId = data.getStringExtra("EXTRA_CO_SPACE_ID");
                    final String nbId = data.getStringExtra("EXTRA_CO_SPACE_NOTEBOOK_ID");
                    VelviTraNoteRequest.Companion.getInstance()
                            .updateNoteNotebook(spaceId, getNoteGuid(), nbId, new ErrorCallback() {
                                // onRetry is the success path of this request. It stores spaceId
                                // in pendingLoad, so the next move takes the from-co-space branch,
                                // and it then asks for a sync.
                                @Override
                                public void onRetry() {
                                    LOG.debug("coop_space: move note from personal notebook to co_space successful. ");
                                    pendingLoad = spaceId;
                                    ToastUtils.showLongText(getString(2131887408, data.getStringExtra("EXTRA_CO_SPACE_NAME")));
                                    SyncService.SyncOptions options = new SyncService.SyncOptions();
                                    SyncService.requestSync(options, "From move note to space.");
                                }

                                @Override
                                public void onError(ApiErrorHandler.ApiException exception) {
                                    ErrorToaster.showErrorToast(exception.getCode());
                                    LOG.debug("coop_space: move note from personal notebook to co_space failed. ");
                                }
                            });
                }
            } else {//from co_space
                if (TextUtils.isEmpty(velviTraId)) {//To personal notebook
                    final String targetNbId = data.getStringExtra("EXTRA_NB_GUID");
                    VelviTraNoteRequest.Companion.getInstance()
                            .addNoteToNotebook(pendingLoad, targetNbId, getNoteGuid(), new ErrorCallback() {
                                @Override
                                public void onRetry() {
                                    LOG.info("coop_space: move notes out of co space succeed. ");
                                    Tracker.trackEvent("SPACE", "Move_Note", "Move_out_Success");
                                    ToastUtils.showLongText(getString(2131887408, data.getStringExtra("EXTRA_NB_TITLE")));
                                    pendingLoad = "";
                                    SyncService.SyncOptions options = new SyncService.SyncOptions();
                                    SyncService.requestSync(options, "From move notes out.");
                                }

                                @Override
                                public void onError(ApiErrorHandler.ApiException exception) {
                                    ErrorToaster.showErrorToast(exception.getCode());
                                    LOG.info("coop_space: move notes out of co space failed. " + exception.getMessage() + "  code : " + exception.getCode());
                                }
                            });
                } else {//To other co_space
                    // velviTraName is set before the request is made, because the success callback
                    // reads it for both the move and the toast.
                    velviTraName = data.getStringExtra("EXTRA_CO_SPACE_NAME");
                    final String notebookId = data.getStringExtra("EXTRA_CO_SPACE_NOTEBOOK_ID");
                    // The value is 1 when a target notebook id was returned and 0 when it is
                    // empty. It is passed through to moveNoteToSpace on success.
                    final int isMoveToOtherNB = !TextUtils.isEmpty(notebookId) ? 1 : 0;
                    String[] noteIdList = new String[]{getNoteGuid()};
                    VelviTraNoteRequest.Companion.getInstance()
                            .moveNotesToNotebook(pendingLoad, noteIdList, notebookId, new ErrorCallback() {
                                @Override
                                public void onRetry() {
                                    // Runs only after the server accepted the move within the same
                                    // co-space.
                                    NewNoteFragment.this.isBusinessStack.moveNoteToSpace(getAccount(), notebookId, velviTraName, velviTraNotebookGuid, velviTraNotebookName, isMoveToOtherNB);
                                    ToastUtils.showLongText(getString(2131887408, velviTraName));
                                    Tracker.trackEvent("SPACE", "Move_Note", "Internal_Move_Success");
                                    LOG.info("coop_space: move notes among notebooks at the same co space succeed. ");
                                }

                                @Override
                                public void onError(ApiErrorHandler.ApiException exception) {
                                    ErrorToaster.showErrorToast(exception.getCode());
                                    LOG.info("coop_space: move notes among notebooks at the same co space failed. " + exception.getMessage() + "  code : " + exception.getCode());
                                }
                            });
                }
            }
            return;
        } else if (requestCode == 102) {
            PromoPrefs.markShown(appContext, "fd_new_photo");
            LOG.info("onActivityResult()::REQUEST_CODE_NEW_SNAPSHOT::resultCode=" + resultCode);
            refreshToolbar();
            Uri uri = null;

            // try getting the uri returned from the intent, if any
            if (data != null) {
                uri = data.getData();
                LOG.info("onActivityResult()initial::uri" + uri + " mResultUri=" + resultUri);
            }

            // if intent didn't result in uri, query content provider
            if (uri == null) {
                Cursor cursor = null;
                try {
                    // The rows are sorted by _ID and then DATE_TAKEN, both descending, so the
                    // first row is the most recently inserted image. Only those two columns are
                    // read, at index 0 and 1.
                    cursor = Evernote.getAppContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATE_TAKEN}, null,
                            null, MediaStore.Images.Media._ID + " DESC , " +
                            MediaStore.Images.Media.DATE_TAKEN + " DESC");
                    if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                        long id = cursor.getLong(0);
                        long date = cursor.getLong(1);
                        // Only photos taken within the last 10 seconds count as the new snapshot.
                        // For example, with the clock at 50,000 ms, timeRange is 40,000, so a row
                        // dated 39,999 is ignored.
                        long timeRange = System.currentTimeMillis() - 1000 * 10;
                        LOG.info("lastPicId=" + id + " lastPicDateTaken=" + date + " mLastPicId=" + lastPicId
                                + " mLastPicDateTaken=" + lastPicDateTaken + " timeRange=" + timeRange);

                        // The newest media row is taken only when both its id and its date are
                        // above the recorded baseline and it is recent. This keeps an older
                        // gallery image from being attached when the camera gave no uri.
                        if (lastPicId < id && lastPicDateTaken < date && date >= timeRange) {
                            uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                            LOG.info("uri found from media provider::" + uri);
                        }
                        // The baseline is reset after any row is read, whether or not it matched.
                        // A later check then compares only against 0 and the 10-second window.
                        lastPicId = 0;
                        lastPicDateTaken = 0;
                    }
                } catch (Exception e) {
                    // Ignore
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }

            // check if we can rely on resultUri
            long fileLength = -1;
            // Fallback order: the intent uri, then the media provider row, then resultUri. If the
            // first candidate's quota check gives 0 or less, resultUri replaces it.
            if (uri == null) {
                uri = resultUri;
                LOG.debug("we have no option but our internal file.");
            } else {
                LOG.info("uri was passed::checking if we can rely on our file");
                fileLength = FileUtils2.checkQuotaForUpload(appContext,
                        getAccount().getAccountInfo(), uri, getElapsedTime(), getQuotaScope());

                if (fileLength <= 0) {
                    uri = resultUri;
                }
            }

            // This runs when uri came straight from resultUri (fileLength is still -1) or when the
            // first candidate was rejected. The quota is then checked again on the fallback uri.
            if (fileLength <= 0) {
                fileLength = FileUtils2.checkQuotaForUpload(appContext, getAccount().getAccountInfo(), uri, getElapsedTime(), getQuotaScope());
            }

            // The result of checkQuotaForUpload picks the branch. 0 shows a toast, -1 goes to the
            // paywall, -2 ends silently, and any other value must pass isWithinSizeLimit before
            // attaching.
            if (fileLength == 0) {
                LOG.debug("fileLength = 0, can't add picture.");
                toastMessage = 2131888600;
            } else if (fileLength == -1) {
                enforcePaywall(uri);
                return;
            } else if (fileLength == -2) {
                return;
            } else if (!isWithinSizeLimit(fileLength)) {
                betterShowDialog(3416);
                return;
            } else {
                LOG.info("onActivityResult()::after uri" + uri + " mResultUri=" + resultUri);
                // resultUri is cleared only once the image is about to be queued. The zero-length
                // toast path leaves it set.
                resultUri = null;

                // The attachment size is added before the attachment is queued, using the same
                // fileLength that passed the quota check.
                addNoteAttachmentSize2("image/jpeg", fileLength);
                queueAttachment(uri, 1, uri.getLastPathSegment(),
                        "image/jpeg", fileLength);
            }

        } else if (requestCode == 107) {
            refreshToolbar();
            LOG.info("onActivityResult()::REQUEST_CODE_NEW_MARKUP::resultCode=" + resultCode + " mResultUri=" + resultUri);
            Uri uri = resultUri;

            // resultUri is copied into uri and then cleared in both branches, so a markup result
            // is used at most once.
            if (!resultOk) {
                resultUri = null;
                toastMessage = 2131888590;
            } else {
                PromoPrefs.markShown(appContext, "fd_new_daltetro");
                resultUri = null;
                long fileLength = FileUtils2.checkQuotaForUpload(appContext, getAccount().getAccountInfo(),
                        uri, getElapsedTime(), getQuotaScope());
                if (fileLength == 0) {
                    toastMessage = 2131888590;
                } else if (fileLength == -1) {
                    enforcePaywall(uri);
                    return;
                } else if (fileLength == -2) {
                    return;
                } else if (!isWithinSizeLimit(fileLength)) {
                    betterShowDialog(3416);
                    return;
                } else {
                    addNoteAttachmentSize2("image/jpeg", fileLength);
                    queueAttachment(uri, 8,
                            "New Markup", "image/jpeg", fileLength);
                }
            }
        } else if (requestCode == 108) {
            LOG.info("onActivityResult()::REQUEST_CODE_MARKUP::resultCode=" + resultCode + " mResultUri=" + resultUri);
            if (!resultOk) {
                resultUri = null;
                draftResource = null;
                toastMessage = 2131888591;
            } else {
                // parsed stays true when there is no RESOURCE extra or it is null.
                // replaceAttachmentWhenReady() still runs then, with draftResource left as it was.
                boolean parsed = true;
                String resource;
                if(data != null && data.hasExtra("RESOURCE")) {
                    resource = data.getStringExtra("RESOURCE");
                    if (resource != null) {
                        try {
                            JSONObject draftResourceJson = new JSONObject(resource);
                            draftResource = new DraftResource(draftResourceJson);
                            // A resource without a uri is thrown into the same catch block as a
                            // JSON error. It is reported, draftResource and resultUri are cleared,
                            // and the replace step is skipped.
                            if (draftResource.getUri() == null) {
                                throw new IllegalArgumentException("Invalid parameters: Passed resource JSON is missing the URI.");
                            }
                        } catch (Exception e) {
                            LOG.error("onActivityResult()::REQUEST_CODE_MARKUP::failed to parse JSON", e);
                            SystemUtils.reportException(new AppException(e));
                            resultUri = null;
                            draftResource = null;
                            toastMessage = 2131888872;
                            parsed = false;
                        }
                    }
                }
                if (parsed) {
                    replaceAttachmentWhenReady();
                }
            }
        } else if (requestCode == 109) {
            PromoPrefs.markShown(appContext, "fd_video_capture");
            LOG.info("onActivityResult()::REQUEST_CODE_NEW_VIDEO::resultCode=" + resultCode);
            if (resultOk) {
                Uri uri = null;

                // get uri
                if (data != null) {
                    uri = data.getData();
                    LOG.info("onActivityResult()initial::uri" + uri + " mResultUri=" + resultUri);
                }

                // When the intent has no uri, the video comes from resultUri.
                if (uri == null) {
                    uri = resultUri;
                } else {
                    LOG.info("uri was passed::checking if we can rely on our file");
                    long fileLength = FileUtils2.checkQuotaForUpload(appContext,
                            getAccount().getAccountInfo(), resultUri, getElapsedTime(), getQuotaScope());
                    // If resultUri reports zero length, resultUri is pointed at the intent's uri.
                    if (fileLength == 0) {
                        resultUri = uri;
                    }
                }

                LOG.info("onActivityResult()::after uri" + uri + " mResultUri=" + resultUri);

                // check quota
                long fileLength = FileUtils2.checkQuotaForUpload(appContext, getAccount().getAccountInfo(),
                        uri, getElapsedTime(), getQuotaScope());
                // The same quota codes as the image path: 0 shows a toast, -1 goes to the paywall,
                // -2 ends silently. resultUri is cleared only on the attach path.
                if (fileLength == 0) {
                    toastMessage = 2131888609;
                } else if (fileLength == -1) {
                    enforcePaywall(uri);
                    return;
                } else if (fileLength == -2) {
                    return;
                } else {
                    resultUri = null;
                    addNoteAttachmentSize2("video/mp4", fileLength);
                    queueAttachment(uri, 3, null, "video/mp4", fileLength);
                }
            } else {
                toastMessage = 2131888590;
            }
        } else if (requestCode == 116) {
            String velviTraId = data.getStringExtra("EXTRA_CO_SPACE_ID");
            if (TextUtils.isEmpty(pendingLoad)) {//from personal notebook
                if (TextUtils.isEmpty(velviTraId)) {//To personal notebook
                    applyNotebookMove(resultCode, data);
                } else {//To co_space
                    final String spaceId = data.getStringExtra("EXTRA_CO_SPACE_ID");
                    final String nbId = data.getStringExtra("EXTRA_CO_SPACE_NOTEBOOK_ID");
                    VelviTraNoteRequest.Companion.getInstance()
                            .updateNoteNotebook(spaceId, getNoteGuid(), nbId, new ErrorCallback() {
                                @Override
                                public void onRetry() {
                                    LOG.debug("coop_space: move note from personal notebook to co_space successful. ");
                                    pendingLoad = spaceId;
                                    ToastUtils.showLongText(getString(2131887408, data.getStringExtra("EXTRA_CO_SPACE_NAME")));
                                    SyncService.SyncOptions options = new SyncService.SyncOptions();
                                    SyncService.requestSync(options, "From move note to space.");
                                }

                                @Override
                                public void onError(ApiErrorHandler.ApiException exception) {
                                    ErrorToaster.showErrorToast(exception.getCode());
                                    LOG.debug("coop_space: move note from personal notebook to co_space failed. ");
                                }
                            });
                }
            } else {//from co_space
                if (TextUtils.isEmpty(velviTraId)) {//To personal notebook
                    final String targetNbId = data.getStringExtra("EXTRA_NB_GUID");
                    VelviTraNoteRequest.Companion.getInstance()
                            .addNoteToNotebook(pendingLoad, targetNbId, getNoteGuid(), new ErrorCallback() {
                                @Override
                                public void onRetry() {
                                    LOG.info("coop_space: move notes out of co space succeed. ");
                                    ToastUtils.showLongText(getString(2131887408, data.getStringExtra("EXTRA_NB_TITLE")));
                                    pendingLoad = "";
                                    SyncService.SyncOptions options = new SyncService.SyncOptions();
                                    SyncService.requestSync(options, "From move notes out.");
                                }

                                @Override
                                public void onError(ApiErrorHandler.ApiException exception) {
                                    ErrorToaster.showErrorToast(exception.getCode());
                                    LOG.info("coop_space: move notes out of co space failed. " + exception.getMessage() + "  code : " + exception.getCode());
                                }
                            });
                } else {//To other co_space
                    velviTraName = data.getStringExtra("EXTRA_CO_SPACE_NAME");
                    final String notebookId = data.getStringExtra("EXTRA_CO_SPACE_NOTEBOOK_ID");
                    final int isMoveToOtherNB = !TextUtils.isEmpty(notebookId) ? 1 : 0;
                    String[] noteIdList = new String[]{getNoteGuid()};
                    VelviTraNoteRequest.Companion.getInstance()
                            .moveNotesToNotebook(pendingLoad, noteIdList, notebookId, new ErrorCallback() {
                                @Override
                                public void onRetry() {
                                    NewNoteFragment.this.isBusinessStack.moveNoteToSpace(getAccount(), notebookId, velviTraName, velviTraNotebookGuid, velviTraNotebookName, isMoveToOtherNB);
                                    ToastUtils.showLongText(getString(2131887408, velviTraName));
                                    LOG.info("coop_space: move notes among notebooks at the same co space succeed. ");
                                }

                                @Override
                                public void onError(ApiErrorHandler.ApiException exception) {
                                    ErrorToaster.showErrorToast(exception.getCode());
                                    LOG.info("coop_space: move notes among notebooks at the same co space failed. " + exception.getMessage() + "  code : " + exception.getCode());
                                }
                            });
                }
            }
        } else if (requestCode == 110) {
            LOG.info("onActivityResult()::REQUEST_CODE_MULTI_SNAPSHOT::resultCode=" + resultCode);

            // The "satisfied" event is logged only while the camera timestamp is still unset. The
            // timestamp is then set on every run, so later runs skip the log.
            if (PrefKeys.hvaCardsEnabled.isEnabled()) {
                PrefKeys.TimestampPref cameraLastUsed = PrefKeys.hvaCameraLastUsedTimestamp;
                if (!cameraLastUsed.isSet()) {
                    boolean isSatisfiedForCameraHVACard = HvaCards.isCardSeriesActive();
                    if (isSatisfiedForCameraHVACard) {
                        HvaCards.logEvent("camera", "satisfied");
                    }
                }
                cameraLastUsed.setTimestampNow();
            }

            handleMultishotResult(getAccount(), data, resultCode, true);
            return;
        } else if (requestCode == 111) {
            LOG.info("onActivityResult()::REQUEST_CODE_MULTI_SNAPSHOT::resultCode=" + resultCode);

            if (PrefKeys.hvaCardsEnabled.isEnabled()) {
                PrefKeys.TimestampPref cameraLastUsed = PrefKeys.hvaCameraLastUsedTimestamp;
                if (!cameraLastUsed.isSet()) {
                    boolean isSatisfiedForCameraHVACard = HvaCards.isCardSeriesActive();
                    if (isSatisfiedForCameraHVACard) {
                        HvaCards.logEvent("camera", "satisfied");
                    }
                }
                cameraLastUsed.setTimestampNow();
            }

            handleMultishotResult(getAccount(), data, resultCode, true);
            return;
        } else if (requestCode == 117) {
            // isLoaded is reset and the menu rebuilt before the editor takes focus, whatever the
            // result. A missing ATTACHMENT_TYPE_EXTRA passes -1 to AttachType.of.
            isLoaded = false;
            ((EvernoteFragmentActivity) mActivity).invalidateOptionsMenu();
            focusEditor();
            if (resultOk) {
                NoteAttachmentDialog.AttachType attachType =
                        NoteAttachmentDialog.AttachType.of(data.getIntExtra("ATTACHMENT_TYPE_EXTRA", -1));
                onAttachOptionSelected(attachType);
            }
        } else if (requestCode == 103) {
            LOG.info("****** onActivityResult()::REQUEST_CODE_ATTACH::resultCode=" + resultCode);

            refreshToolbar();

            if (resultOk && data != null) {
                addAttachmentsFromIntent(data);
            } else {
                toastMessage = 2131888590;
            }
        } else if (requestCode == 122) {
            refreshToolbar();

            if (resultOk && data != null) {
                addAttachmentsFromScopedIntent(data);
            } else {
                toastMessage = 2131888590;
            }
        } else if (requestCode == 8290) {
            if (resultOk && data != null) {
                PermissionExplanationActivity.Explanation explanation = (PermissionExplanationActivity.Explanation) data
                        .getSerializableExtra("EXTRA_EXPLANATION");
                if (explanation != null) {
                    switch (explanation) {
                        // A denied and a granted camera explanation both lead to openCamera().
                        case CAMERA_DENIED:
                        case CAMERA: {
                            openCamera();
                            break;
                        }
                        case STORAGE_REQUIRED_DENIED:
                        case STORAGE_ATTACHMENT: {
                            // A stored intent takes priority over opening the picker. With neither
                            // pending, nothing happens.
                            if (pendingIntent2 != null) {
                                addAttachmentsFromIntent(pendingIntent2);
                            } else if (hasPendingAttachment) {
                                launchAttachmentPicker();
                            }
                            break;
                        }
                        case LOCATION_CALENDAR_NEW_NOTE:
                            // isLocationRequested is cleared before askForAllPermissions(null) is
                            // called.
                            isLocationRequested = false;
                            askForAllPermissions(null);
                            break;
                        default:
                            break;
                    }
                }
            }
        } else if (requestCode == 6666) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // A missing extra defaults to 0 and shows the account info. Only the value 2 shows
                // the banner.
                switch (data.getIntExtra("EXTRA_CODE_SHOW_DEFAULT_DIALOG", 0)) {
                    case 2:
                        EvernoteBanner.show((EvernoteFragmentActivity)mActivity, this, paymentInfo);
                        break;
                    default:
                        showAccountInfo(getAccount().getAccountInfo());
                        break;
                }
            }
        } else if (requestCode == 114) {
            // The result of handleAttachmentResult goes through the same toast check below.
            toastMessage = handleAttachmentResult(resultOk, data);
        }

        // -1 means no toast was chosen by any branch.
        if (toastMessage != -1) {
            ToastUtils.show(toastMessage, Toast.LENGTH_SHORT);
        }

        // Pending edits are saved before the superclass handles the result.
        saveIfPending();
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The editor is left on every configuration change, before the toolbar layout is
        // refreshed.
        exitEditor();

        // The toolbar controller may not exist yet, so it is checked for null.
        if (null != toolbarController) {
            toolbarController.refreshLayout();
        }
        setNavigationDescription(getToolbar());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Tracker.trackEvent("ui_element", "show_scantext_detail", "");
    }
}
