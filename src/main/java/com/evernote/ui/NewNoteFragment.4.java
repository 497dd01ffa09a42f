package com.evernote.ui;

import account3.NotebookRestrictions;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Toast;
import androidx.annotation.WorkerThread;
import com.evernote.Evernote;
import com.evernote.R;
import com.evernote.android.multishotcamera.magic.MagicResultIntent;
import com.evernote.android.multishotcamera.magic.image.ImageResult;
import com.evernote.android.multishotcamera.magic.image.MagicImageResult;
import com.evernote.android.multishotcamera.magic.image.MagicTag;
import com.evernote.android.pagecam.PageCamPostIt;
import com.evernote.client.Account2;
import com.evernote.client.tracker.Tracker;
import com.evernote.help.RectSpotlightView;
import com.evernote.help.SpotlightDialog;
import com.evernote.help.Tutorial;
import com.evernote.help.TutorialManager;
import com.evernote.note.Reminder;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.richtext.FormattingToolbarManager;
import com.evernote.note.composer.richtext.RichTextComposer;
import com.evernote.ui.helper.LooperProvider;
import com.evernote.ui.note.SingleNoteFragment;
import com.evernote.util.AppComponents;
import com.evernote.util.FileUtils2;
import com.evernote.util.HandwritingUtils;
import com.evernote.util.KeyboardUtils;
import com.evernote.util.MemoryUtils;
import com.evernote.util.ToastUtils;
import com.obnevio.album.GalleryMainActivity;
import notesource.IntentParser;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import logging2.TagLogger;
import app.note.persist.NoteEditor;

/**
 * Base fragment for composing a new note or editing an existing one with a rich text composer. It
 * hosts the formatting toolbar, the tutorial spotlights, launch tracking and the handling of
 * multishot camera results.
 */
public abstract class NewNoteFragment <TextComposer extends RichTextComposer<?>>
        extends SingleNoteFragment implements RichTextComposer.CompletionCallback,
        Tutorial.TutorialHost, FormattingToolbarManager.ToolbarHost, ViewTreeObserver.OnGlobalLayoutListener {

    protected static final TagLogger LOGGER = TagLogger.forTag(NewNoteFragment.class.getSimpleName());

    private long lastEditTime;
    protected FormattingToolbarManager toolbarController;
    protected boolean isReadOnly;
    protected Map<Integer, PostItSettingsActivity.PostItInfo> postItInfoMap;
    private boolean awaitingCameraResult;
    protected boolean isNewNote;
    protected boolean isCursorMoved;
    boolean dismissedTour;
    protected int tagOffset;
    protected String contentHash;
    protected int cursorPosition;
    private Intent pendingIntent2;
    protected boolean isSaving2 = false;
    protected Context appContext = Evernote.getAppContext();
    public int layoutId = getLayoutId2();
    protected Uri sourceUri = null;
    protected long sourceLength = -1L;
    protected ArrayList<String> attachmentPaths = null;
    protected ArrayList<String> tagNames = null;
    protected String notebookGuid = null;
    protected NotebookRestrictions notebookRestrictions = null;
    protected boolean isDeletePending = false;
    protected boolean attachmentsLoaded = false;
    private final Set<Runnable> pendingRunnables = new HashSet<>(2);
    private final NewNoteFragment<TextComposer>.JSEditBlock jsEditBlock = new JSEditBlock();
    protected boolean hasPendingSave = false;
    boolean isJsEditTextInitialized = false;
    protected boolean isEditable = false;
    protected CountDownLatch initLatch2 = new CountDownLatch(1);
    private boolean isPrepared = false;
    Dialog currentDialog = null;
    Handler uiHandler = new Handler(LooperProvider.getLooper());
    protected boolean isClosing = false;
    KeyboardUtils.InputMethodBridge inputMethodManager = null;
    protected final NoteEditor actionBarHost = createDraftCallback();
    /**
     * -1 means no post-it has yet chosen the notebook. The value outlives a single camera result.
     */
    private int lastPostItValue = -1;
    /**
     * Counts post-it attachments added across camera results.
     */
    private int postItCount = 0;

    /**
     * Builds the spotlight tour over the list and checkbox toolbar buttons. The toolbar is shown
     * first when hidden, since the spotlights sit over its button views. Cancelling marks the tour
     * as dismissed.
     */
    private Dialog createComposerTutorial() {
        if (toolbarController.isHidden()) {
            toolbarController.showAndHighlight(isEditable);
        }
        toolbarController.scrollToCheckbox();
        toolbarController.validateControls();
        SpotlightDialog dialog = new SpotlightDialog(mActivity, this);
        dialog.setDrawOutline(false);
        View numberedList = this.toolbarController.getNumberedListButton();
        View bullet = this.toolbarController.getBulletButton();
        View checkbox = this.toolbarController.getCheckboxButton();
        dialog.attachSpotlight(new RectSpotlightView.RectTarget(mActivity, numberedList, numberedList.getId()));
        dialog.attachSpotlight(new RectSpotlightView.RectTarget(mActivity, checkbox, checkbox.getId()));
        RectSpotlightView.RectTarget spotlightTarget = new RectSpotlightView.RectTarget(mActivity, bullet, bullet.getId());
        dialog.attachSpotlight(spotlightTarget);
        // the last spotlight target is the one the callout is shown for
        dialog.setSpotlightTarget(spotlightTarget);
        dialog.setTitle(2131888008);
        dialog.setMessage(2131888009);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dismissedTour = true;
            }
        });
        return dialog;
    }

    /**
     *
     * @return true if unchanged
     */
    private boolean isAttachmentListUnchanged() {
        // True when there are no tag names (null or empty). Otherwise true only when tagNames
        // equals attachmentPaths element by element in the same order; a null attachmentPaths
        // gives false.
        return this.tagNames == null || this.tagNames.size() == 0 || this.tagNames.equals(this.attachmentPaths);
    }

    /*
     * Wrapper for the current dialog to make sure we don't call it and lose the
     * reference to a previous one
     */
    private Dialog setCurrentDialog(Dialog dialog) {
        currentDialog = dialog;
        return dialog;
    }

    /**
     * Sends one show event per launch, labelled by the intent action, or by the parsed note type
     * when the action is empty. Note types and actions not listed send nothing.
     */
    private void trackLaunchIntent() {
        EvernoteFragmentActivity activity = (EvernoteFragmentActivity) mActivity;
        Intent intent = activity.getIntent();
        String gwtAction = intent.getAction();
        LOGGER.info("trackIntent()::action=" + gwtAction);

        if (TextUtils.isEmpty(gwtAction)) {
            int noteType = IntentParser.from(intent).getNoteType();
            switch (noteType) {
                case 0:
                    Tracker.trackEvent("internal_android_show", getGAName(), "/fresh", 0);
                    break;
                case 1:
                    if (intent.getBooleanExtra("QUICK_NOTE", false)) {
                        Tracker.trackEvent("internal_android_show", getGAName(), "/QSnapshot", 0);
                    } else {
                        Tracker.trackEvent("internal_android_show", getGAName(), "/snapshot", 0);
                    }
                    break;
                case 2:
                    Tracker.trackEvent("internal_android_show", getGAName(), "/voice", 0);
                    break;
                case 5:
                    Tracker.trackEvent("internal_android_show", getGAName(), "/speech_to_text", 0);
                    break;
                case 7:
                    Tracker.trackEvent("internal_android_show", getGAName(), "/attachment", 0);
                    break;
                case 8:
                    Tracker.trackEvent("internal_android_show", getGAName(), "/pagecamera_snapshot", 0);
                    break;
                // Types 9 and 10 are tracked only for quick notes.
                case 9:
                    if (intent.getBooleanExtra("QUICK_NOTE", false)) {
                        Tracker.trackEvent("internal_android_show", getGAName(), "/reminder", 0);
                    }
                    break;
                case 10:
                    if (intent.getBooleanExtra("QUICK_NOTE", false)) {
                        Tracker.trackEvent("internal_android_show", getGAName(), "/quick_reminder", 0);
                    }
                    break;
                default:
                    break;
            }
        } else {
            if ("com.obnevio.scannable.action.CREATE_NEW_NOTE".equals(gwtAction)) {
                Tracker.trackEvent("internal_android_show", getGAName(), "/outside", 0);
            } else if ("com.obnevio.scannable.action.NEW_SNAPSHOT".equals(gwtAction)) {
                if (intent.getBooleanExtra("QUICK_NOTE", false)) {
                    Tracker.trackEvent("internal_android_show", getGAName(), "/oQSnapshot", 0);
                } else {
                    Tracker.trackEvent("internal_android_show", getGAName(), "/oSnapshot", 0);
                }
            } else if ("com.obnevio.scannable.action.NEW_PAGE_CAMERA_SNAPSHOT".equals(gwtAction)) {
                Tracker.trackEvent("internal_android_show", getGAName(), "/pagecamera_snapshot", 0);
            } else if ("com.obnevio.scannable.action.NEW_VOICE_NOTE".equals(gwtAction)) {
                Tracker.trackEvent("internal_android_show", getGAName(), "/oVoice", 0);
            } else if ("com.obnevio.scannable.action.NEW_SPEECH_TO_TEXT_NOTE".equals(gwtAction)) {
                Tracker.trackEvent("internal_android_show", getGAName(), "/oSpeech_to_text", 0);
            } else if ("com.obnevio.scannable.action.NEW_ATTACHMENT_NOTE".equals(gwtAction)) {
                Tracker.trackEvent("internal_android_show", getGAName(), "/oAttachment_note", 0);
            } else if (Intent.ACTION_SEND.equals(gwtAction)) {
                if (intent.getBooleanExtra("QUICK_NOTE", false)) {
                    Tracker.trackEvent("internal_android_show", getGAName(), "/oQSend", 0);
                } else {
                    String mimeType = intent.getType();
                    if (!TextUtils.isEmpty(mimeType)) {
                        Tracker.trackEvent("internal_android_click", "NewNoteFragment", "oSend-" + mimeType, 0);
                    }
                    Tracker.trackEvent("internal_android_show", getGAName(), "/oSend", 0);
                }
            } else if (Intent.ACTION_SEND_MULTIPLE.equals(gwtAction)) {
                if (intent.getBooleanExtra("QUICK_NOTE", false)) {
                    Tracker.trackEvent("internal_android_show", getGAName(), "/oQSendMlt", 0);
                } else {
                    String mimeType = intent.getType();
                    if (!TextUtils.isEmpty(mimeType)) {
                        Tracker.trackEvent("internal_android_click", "NewNoteFragment", "oSendMlt-" + mimeType, 0);
                    }
                    Tracker.trackEvent("internal_android_show", getGAName(), "/oSendMlt", 0);
                }
            } else if ("com.obnevio.scannable.action.NEW_HANDWRITING".equals(gwtAction)) {
                Tracker.trackEvent("internal_android_show", getGAName(), "/oHandwriting", 0);
            }
        }
    }

    /*
     * Create the tutorial for the title field
     */
    private Dialog createTitleTutorial() {
        SpotlightDialog dialog = new SpotlightDialog(mActivity, this);
        dialog.attachSpotlight(new RectSpotlightView.RectTarget(mActivity, R.id.title));
        dialog.setTitle(2131888010);
        dialog.setMessage(2131888011);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dismissedTour = true;
            }
        });
        return dialog;
    }

    /**
     * True when the header title is empty or only whitespace.
     */
    private boolean isBodyEmpty() {
        return TextUtils.isEmpty(headerTitle.getText().toString().trim());
    }

    /**
     * Attaches the file to the note if it can be attached, otherwise ends the action.
     *
     * @param uri             The file URI.
     * @param type            The type of the file, like picture, voice,...
     * @param mimeType        MIME type info
     * @param lengthReturn    curent file size as returned from file system
     */
    @WorkerThread
    private boolean addAttachmentFromUri(Uri uri, int type, String mimeType, long lengthReturn) {
        if (canAttachFile2(uri, mimeType, lengthReturn)) {
            final String uriPath = null;
            addAttachment2(uri, type, uriPath, mimeType, lengthReturn);
            return true;
        } else {
            endAction();
            return false;
        }
    }

    /*
     * Create the tutorial for the indent and outdent buttons
     */
    private Dialog createNotebookTutorial() {
        SpotlightDialog dialog = new SpotlightDialog(mActivity, this);
        dialog.setDrawOutline(false);
        View indent = this.toolbarController.getIndentButton();
        View outdent = this.toolbarController.getOutdentButton();
        dialog.attachSpotlight(new RectSpotlightView.RectTarget(mActivity, indent, indent.getId()));
        RectSpotlightView.RectTarget spotlightTarget = new RectSpotlightView.RectTarget(mActivity, outdent, outdent.getId());
        dialog.attachSpotlight(spotlightTarget);
        // the last spotlight target is the one the callout is shown for
        dialog.setSpotlightTarget(spotlightTarget);
        dialog.setTitle(2131888017);
        dialog.setMessage(2131888018);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dismissedTour = true;
            }
        });
        return dialog;
    }

    /*
     * Handle the response data from a multishot camera session
     */
    private void handleMultishotResult(Account2 account, Intent data, int resultCode, boolean showToastOnError) {
        // Cleared first so every return path below leaves the fragment no longer waiting on the
        // camera.
        awaitingCameraResult = false;

        Tutorial tutorial = TutorialManager.INSTANCE.getCurrentTutorial();
        Tutorial.TutorialStepId stepId = null;
        if (tutorial != null) {
            stepId = tutorial.currentStepId();
        }

        // Check result below
        if (resultCode != Activity.RESULT_OK || data == null || data.getExtras() == null || data.getExtras().isEmpty()) {
            // If it was a tutorial, abort it
            if (stepId == Tutorial.TutorialStepId.LAUNCH_MULTISHOT_AND_WAIT && tutorial != null) {
                tutorial.abort();
            }
            if (showToastOnError) {
                ToastUtils.show(2131888600, Toast.LENGTH_SHORT);
            }
            return;
        }

        if (AppComponents.features().isMemoryLoggingEnabled()) {
            MemoryUtils.dumpMemoryInfo();
        }

        // the result may ask to open the album instead
        MagicResultIntent result = MagicResultIntent.wrap(data);
        // Opening the album hands off to the gallery and returns before the toolbar refresh and
        // any attachment work.
        if (result != null && result.isOpenAlbum()) {
            Intent album = new Intent(mActivity, GalleryMainActivity.class);
            startActivityForResult(album, 122);
            Tracker.trackSimpleEvent("note", "click_gallery", "taking_photo");
            return;
        }


        refreshToolbar();

        // A business card scan leaves the note instead of attaching anything.
        if (result.isBusinessCard()) {
            LOGGER.debug("Returning from business card scanning. Finishing activity.");
            exitNote();
            return;
        }

        // check for an intent containing the paths to the temporary files and PDF
        boolean hasPdf = (!TextUtils.isEmpty(result.getPdfFilePath()));
        // With neither a PDF nor an image-results extra, this returns without a toast and leaves
        // any tutorial step neither aborted nor completed.
        if (!hasPdf && !data.hasExtra("MAGIC_IMAGE_RESULTS")) {
            return;
        }

        List<MagicImageResult> images = result.getImageResults();
        if (images == null) {
            images = new ArrayList<>();
        }

        // An image-results extra with no images, and no PDF, counts as a failure: a toast is shown
        // and a waiting tutorial is aborted.
        if (!hasPdf && images.isEmpty()) {
            ToastUtils.show(2131888600, Toast.LENGTH_SHORT);
            if (stepId == Tutorial.TutorialStepId.LAUNCH_MULTISHOT_AND_WAIT && tutorial != null) {
                tutorial.abort();
            }
            return;
        }


        // Smart tag and post-it settings are loaded per account; either may be null, in which case
        // its handling is skipped.
        SmartNotebookSettingsActivity.SmartTagList smartTags = SmartNotebookSettingsActivity.SmartTagList.get(
                ((EvernoteFragmentActivity) mActivity).getAccount());
        postItInfoMap = PostItSettingsActivity.loadPostItInfoMap(((EvernoteFragmentActivity) mActivity).getAccount());
        // Created so the duplicate checks below can run against tagNames.
        if (tagNames == null) {
            tagNames = new ArrayList<>();
        }
        ArrayList<String> enforcedTagsList = new ArrayList<>();
        String enforcedSourceUrl = null;
        boolean enforcedNotebookLinked = false;
        int pictureCount = 0;

        for (ImageResult systemImageResult : images) {
            String path = systemImageResult.getImagePath();
            File file = new File(path);
            if (file.exists()) {
                Uri attachmentUri = Uri.fromFile(file);

                String fileName = attachmentUri.getLastPathSegment();

                final long lengthReturn = FileUtils2.checkQuotaForUpload(appContext, getAccount().getAccountInfo(), attachmentUri,
                        getElapsedTime(), getNotebookContext());
                // A result of 0 only logs an empty file and moves on to the next image. Any other
                // result that is not attached ends the loop, leaving the remaining images
                // unhandled: -1 enforces the paywall, -2 stops silently, and a size over the limit
                // shows the quota dialog.
                if (lengthReturn != 0) {
                    // -1 and -2 are special results of the quota check
                    if (lengthReturn == -1L) {
                        enforcePaywall(attachmentUri);
                    } else if (lengthReturn != -2L) {
                        if (isWithinSizeLimit(lengthReturn)) {
                            // smart tags handling
                            List<MagicTag> list;
                            // A missing tag list is treated as empty.
                            if (systemImageResult.getTags() != null) {
                                list = systemImageResult.getTags();
                            } else {
                                list = Collections.emptyList();
                            }

                            LOGGER.debug("smart tags list size returned:"
                                    + list.size() + " mTagInfoSettings = "
                                    + ((smartTags == null) ? "null" : smartTags.size()));

                            if (list.size() > 0 && smartTags != null) {
                                for (MagicTag magicTag : list) {
                                    LOGGER.debug("smart tags sticker id  = "
                                            + magicTag.getSmartTagValue());
                                    SmartNotebookSettingsActivity.SmartTagInfo smartTagInfo = smartTags.getInfo(magicTag.getSmartTagValue());
                                    if (smartTagInfo != null) {
                                        String smartTag = smartTagInfo.getTagName();
                                        // Tags are skipped when already collected in this call or
                                        // already on the note, so each tag name is added once.
                                        if (smartTag != null
                                                && !enforcedTagsList.contains(smartTag)
                                                && !tagNames.contains(smartTag)) {

                                            LOGGER.debug("smart tags adding tag  = "
                                                    + smartTag);
                                            enforcedTagsList.add(smartTag);
                                        }
                                        // Only the first smart tag with settings sets the notebook
                                        // for a new note; once enforcedSourceUrl is set, later
                                        // tags and images keep it.
                                        if (isNewNote && enforcedSourceUrl == null) {
                                            enforcedSourceUrl = smartTagInfo.getNotebookGuid();
                                            enforcedNotebookLinked = smartTagInfo.isNotebookLinked();
                                        }
                                    }
                                }
                            }
                            //post it handling
                            boolean showPostIt = false;
                            if (systemImageResult.getPostItData() != null) {
                                //sticker exists
                                LOGGER.debug("post it imageResult :"
                                        + systemImageResult.getPostItData() + " path = " + path);
                                if (postItInfoMap != null) {
                                    //map exists
                                    for (int pid : PostItSettingsActivity.postItIds) {
                                        if (systemImageResult.getPostItData().getValue() == pid) {
                                            //matched one in the map
                                            LOGGER.debug("post it bit imageResult = "
                                                    + pid
                                                    + " color = "
                                                    + PageCamPostIt.fromInt(pid).toString());
                                            //to get the settings
                                            PostItSettingsActivity.PostItInfo postItInfo = postItInfoMap.get(pid);
                                            if (postItInfo != null) {
                                                String postItTag = postItInfo.getTagName();
                                                if (postItInfo.getTagOn() && postItTag != null
                                                        && !enforcedTagsList.contains(postItTag)
                                                        && !tagNames.contains(postItTag)) {
                                                    LOGGER.debug("postit tags adding tag  = "
                                                            + postItTag);
                                                    enforcedTagsList.add(postItTag);
                                                }
                                                if (isNewNote && postItInfo.getNotebookOn()) {
                                                    LOGGER.debug("postit new note and notebook on");
                                                    // The first post-it with notebook on picks the
                                                    // notebook only when no smart tag already chose one
                                                    // in this call. After that, a later post-it replaces
                                                    // it only when indexDistance from the current
                                                    // sticker is negative. lastPostItValue is a field,
                                                    // so this ranking carries over into later camera
                                                    // results.
                                                    if (lastPostItValue == -1 && enforcedSourceUrl == null) {
                                                        LOGGER.debug("postit nb assigned: " + postItInfo.getNotebookName());
                                                        enforcedSourceUrl = postItInfo.getNotebookGuid();
                                                        enforcedNotebookLinked = postItInfo.getNotebookLinked();
                                                        lastPostItValue = postItInfo.getId();
                                                    } else if (lastPostItValue != -1) {
                                                        int comparison = PostItSettingsActivity.indexDistance(lastPostItValue, postItInfo.getId());
                                                        if (comparison < 0) {
                                                            LOGGER.debug("postit nb re-assigned: " + postItInfo.getNotebookName());
                                                            enforcedSourceUrl = postItInfo.getNotebookGuid();
                                                            enforcedNotebookLinked = postItInfo.getNotebookLinked();
                                                            lastPostItValue = postItInfo.getId();
                                                        } else {
                                                            LOGGER.debug("postit nb NOT re-assigned: current sticker =" + lastPostItValue + " other sticker =" + postItInfo.getId());
                                                        }
                                                    }
                                                } else {
                                                    LOGGER.debug("postit new note  = " + isNewNote +
                                                            " notebook on = " + postItInfo.getNotebookOn());
                                                }

                                                if (postItInfo.getReminderOn()) {
                                                    if (isNewNote) {
                                                        // On a new note, the reminder is set to now only
                                                        // when none exists, and listeners are told through
                                                        // onReminderChanged. On an existing note, an unset
                                                        // reminder gets an order time, a finished one is
                                                        // replaced by a fresh reminder, and a pending one,
                                                        // or one with only a done time, is left alone.
                                                        if (reminder.order == null) {
                                                            LOGGER.debug("postit: reminder imageResult on new note");
                                                            reminder.order = new Date();
                                                            onReminderChanged();
                                                        } else {
                                                            LOGGER.debug("postit: reminder already imageResult on new note");
                                                        }
                                                    } else {
                                                        if (reminder.order == null && reminder.doneTime == null) {
                                                            LOGGER.debug("postit: reminder imageResult on old note");
                                                            reminder.order = new Date();
                                                        } else if (reminder.order != null && reminder.doneTime != null) {
                                                            LOGGER.debug("postit: reminder re-imageResult on old note");
                                                            reminder = new Reminder(new Date());
                                                        } else {
                                                            LOGGER.debug("postit: reminder cannot be imageResult on old note");
                                                        }
                                                    }
                                                }

                                            } else {
                                                LOGGER.debug("post it info is null map size = " + postItInfoMap.size());
                                                for (PostItSettingsActivity.PostItInfo item : postItInfoMap.values()) {
                                                    LOGGER.debug("   post it item =" + item.toString());
                                                }

                                            }
                                            // Set once the sticker value matches a known post-it
                                            // id, even when no settings exist for it, so the image
                                            // is still attached as a post-it.
                                            showPostIt = true;
                                        }
                                    }

                                } else {
                                    LOGGER.debug("post it map is null");
                                }
                            }//ends post it result handling.

                            // The size is recorded as JPEG even when the image is attached as a
                            // post-it.
                            addNoteAttachmentSize2("image/jpeg", lengthReturn);
                            // Post-it images become a separate attachment carrying the sticker
                            // colour as JSON in its extras; all other images are queued as plain
                            // JPEG attachments. Both count toward pictureCount.
                            if (showPostIt) {
                                if (isNewNote) {
                                    // Only new notes get the post-it content marker.
                                    contentHash = "postit";
                                }
                                try {
                                    Attachment attachment = new Attachment(appContext, attachmentUri, 9, fileName,
                                            "image/png", lengthReturn, null, null);
                                    attachment.extras = new Bundle();
                                    attachment.extras.putString("postit", HandwritingUtils.getColorJson(systemImageResult.getPostItData().getValue()));
                                    addAttachmentAsync_M1(attachment, new String[]{""}, HandwritingUtils.textCenterStyles);
                                    postItCount++;
                                } catch (IOException e) {
                                    LOGGER.error("Failed to create post it attachment", e);
                                    ToastUtils.show(2131890265, Toast.LENGTH_LONG);
                                }
                            } else {
                                queueAttachment(attachmentUri, 1, fileName, "image/jpeg", lengthReturn);
                            }
                            pictureCount++;
                            continue;
                        }
                        //quota exceeded
                        betterShowDialog(3416);
                    }
                    // the remaining images are not handled
                    break;
                }
                LOGGER.warn("NewNoteFragment:multishotcamera file size == 0 , ignoring");
            } else {
                LOGGER.warn("NewNoteFragment:multishotcamera file does not exist:" + path);
            }//file exists
        }//for each image ends

        boolean changed = false;
        // The note's current tags are appended after the new ones, so the new tags come first.
        // tagNames is replaced only when updateTags reports a change.
        if (!enforcedTagsList.isEmpty()) {
            if (tagNames != null) {
                enforcedTagsList.addAll(tagNames);
            }
            //For explicit update tag
            isBusinessStack.setIsEditing(true);
            changed = isBusinessStack.updateTags(enforcedTagsList, null);
            if (changed) {
                tagNames = enforcedTagsList;
            }
        }

        // Moving the note to another notebook drops the old notebook's restrictions and starts a
        // sync for the note's notebook.
        if (enforcedSourceUrl != null) {

            this.setSourceUrl(enforcedSourceUrl);
            this.notebookLinked = enforcedNotebookLinked;
            this.notebookRestrictions = null;
            LOGGER.debug("calling setNotebookName notebook guid = "
                    + notebookGuid + " isLinked = " + this.notebookLinked);
            this.startSyncForAccount(notebookGuid);
            changed = true;
        }

        // if we have a path to a pdf attachment, add it here
        boolean hasAttachedPdf = false;
        if (hasPdf) {
            String pdfFilePath = result.getPdfFilePath();
            // changed is set only when the PDF was really attached.
            hasAttachedPdf = attachPdf(pdfFilePath);
            changed |= hasAttachedPdf;
        }

        // The save time is updated when tags, notebook or the PDF changed; image attachments alone
        // do not set changed.
        if (changed) {
            updateSaveTime();
        }

        // The toast also shows when every image was skipped by the quota or file checks.
        if (pictureCount == 0 && !hasAttachedPdf) {
            LOGGER.warn("NewNoteFragment:multishotcamera no picture added");
            ToastUtils.show(2131888600, Toast.LENGTH_SHORT);
        }

        // send off stats to GA and alert a possible tutorial of our progress
        if (pictureCount > 0) {
            Tracker.trackEvent("internal_android", "NewNoteFragment", "NumMultiShotImagesAdded", pictureCount);
        }
        if (hasAttachedPdf) {
            Tracker.trackSimpleEvent("internal_android", "NewNoteFragment", "MultiShotPdfAttached");
        }

        // A pending save runs only when something was actually attached.
        if (pictureCount > 0 || hasAttachedPdf) {
            this.saveIfPending();
        }

        // The tutorial step is completed even when no picture was added; the milestone is tracked
        // only for a positive count.
        if (stepId != null && stepId == Tutorial.TutorialStepId.LAUNCH_MULTISHOT_AND_WAIT) {
            if (pictureCount > 0) {
                Tracker.trackEvent("tour", "Milestone", "snapshotTaken", pictureCount);
            }
            tutorial.currentStepImpl().complete();
        }
    }


}
