package com.evernote.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.client.tracker.Tracker;
import com.evernote.crypto.DecryptionRequest;
import com.evernote.help.RectSpotlightView;
import com.evernote.help.SpotlightDialog;
import com.evernote.help.SpotlightView;
import com.evernote.help.Tutorial;
import com.evernote.location.Position;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.NameValueGroup;
import com.evernote.note.composer.richtext.FormattingToolbarManager;
import com.evernote.note.composer.richtext.RichTextComposer;
import com.evernote.note.composer.richtext.Views.HorizontalRuleViewGroup;
import com.evernote.note.composer.richtext.Views.ResourceViewGroup;
import com.evernote.note.composer.richtext.Views.RichViewGroup;
import com.evernote.note.composer.richtext.Views.TableViewGroup;
import com.evernote.ui.bubblefield.StretchScrollView;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.note.CeNoteFragment;
import com.evernote.ui.note.SingleNoteFragment;
import com.evernote.util.ActivityTracker;
import com.evernote.util.DialogHelper;
import com.evernote.util.MimeTypes;
import com.evernote.util.PremiumFeatureGate;
import com.evernote.util.ServiceLocator;
import com.evernote.util.ToastUtils;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import account3.ServiceLevel;
import logging2.TagLogger;
import app.note.persist.NoteDraft;

/**
 * Base fragment for composing a note. TextComposer is the rich-text composer type held in
 * composer, and onCreateDialog builds the dialogs this editor shows, keyed by integer id.
 */
public abstract class NewNoteFragment<TextComposer extends RichTextComposer<?>>
        extends SingleNoteFragment
        implements RichTextComposer.CompletionCallback, Tutorial.TutorialHost, FormattingToolbarManager.ToolbarHost,
        ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Declared non-null and starts as Position.EMPTY, so readers can use it without a null check.
     */
    @NonNull
    protected Position position = Position.EMPTY;
    protected static final TagLogger LOG = TagLogger.forTag(NewNoteFragment.class.getSimpleName());
    public TextComposer composer;
    protected RichViewGroup composerView;
    protected boolean isAwaitingReplace = false;
    protected boolean isLoaded = false;
    public NoteDraft draft = null;
    protected boolean isDeletePending = false;
    protected boolean isSaving2 = false;
    private final Set<Runnable> pendingRunnables = new HashSet<>(2);
    protected boolean exitRequested = false;
    protected boolean exitPending = false;

    protected NameValueGroup composerHelper;
    public Attachment attachment;
    /**
     * A single-count latch: it opens on the first countDown() and stays open after that.
     */
    protected CountDownLatch initLatch2 = new CountDownLatch(1);

    private boolean initialized;
    protected long startTime;
    protected boolean attachmentDuplicate;
    protected boolean audioStopPending;
    protected Runnable mOnDiscardAction;
    protected StretchScrollView scrollView;
    protected NewNoteFragment<TextComposer>.AttachOptionsAdapter mAttachOptionsDialogAdapter;
    private int pendingAction;
    private String errorMessage;
    protected String cachedTitle;
    protected boolean canShowMenu;
    protected boolean canSave;
    protected boolean contentChanged;
    protected Map<Integer, PostItSettingsActivity.PostItInfo> postItInfoMap;
    protected DecryptionRequest decryptionRequest;
    boolean titleTutorialShown;
    private Bundle savedState;
    protected int cursorOffset;
    protected long lastSaveTime;
    private Intent attachmentIntent;
    private boolean awaitingStoragePermission;
    private ProgressDialog progressDialog;
    protected Context appContext = Evernote.getAppContext();

    /**
     * Builds the dialog for a numeric id. Returns null when the host activity is finishing or this
     * fragment is detached, so callers must accept null. Ids not handled here go to the
     * superclass.
     */
    @Override
    public Dialog onCreateDialog(int id) {
        // Checked before the switch because every dialog below uses mActivity as its context or
        // casts it.
        if (((EvernoteFragmentActivity) mActivity).isFinishing() || !isAttachedToActivity()) {
            LOG.warn("onCreateDialog()::activity exited");
            return null;
        }

        switch (id) {

            // Discard confirmation. The message text and the toast both depend on canSave.
            case 3384:
                return new ENAlertDialogBuilder(mActivity)
                        .setMessage(canSave ? 2131888629 : 2131888627)
                        .setTitle(2131887717)
                        .setPositiveButton(2131888854, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                                // When exitPending is set it wins over everything below: the flag
                                // is cleared and only the edit box is hidden. The search
                                // navigation, the toast, the tracking event and exitNote are all
                                // skipped.
                                if (exitPending) {
                                    exitPending = false;
                                    hideEditBox2();
                                    return;
                                }

                                if (canShowMenu) {
                                    Intent intent = new Intent();
                                    // CLEAR_TOP brings an existing SearchActivity forward and
                                    // finishes the activities above it instead of stacking a new
                                    // copy.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.setClass(appContext, SearchActivity.class);
                                    startActivity(intent);
                                }

                                new ToastUtils.ToastBuilder(canSave ? 2131887720 : 2131887719, 0)
                                        .untracked()
                                        .show();
                                Tracker.trackEvent("internal_android_click",
                                        "NewNoteFragment",
                                        "discard_conf_ok",
                                        0L);

                                // exitNote runs last, after navigation, the toast and tracking
                                // have been started.
                                exitNote();
                            }
                        }).setNegativeButton(2131887191, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Tracker.trackEvent("internal_android_click",
                                        "NewNoteFragment",
                                        "discard_conf_cancel",
                                        0L);
                                dialog.dismiss();
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                Tracker
                                        .trackEvent("internal_android_click", "NewNoteFragment", "discard_conf_back", 0L);
                            }
                        }).create();

            case 3416:
                return DialogHelper.createPaddedAlertDialogBuilder(mActivity)
                        .setMessage(
                                ((EvernoteFragmentActivity) mActivity).getString(2131888631))
                        .setPositiveButton(2131888854, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int button) {
                                // The removal is guarded because it goes through the host
                                // activity, which may already be detached.
                                if (isAttachedToActivity()) {
                                    betterRemoveDialog(3416);
                                }
                            }
                        })
                        .setCancelable(true)
                        .create();

            case 3418:
                return new ENAlertDialogBuilder(mActivity)
                        .setTitle(2131890261)
                        .setMessage(
                                ((EvernoteFragmentActivity) mActivity).getString(2131888615))
                        .setPositiveButton(2131888854, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(final DialogInterface dialog, final int button) {
                                // The dialog is not cancelable, so Back cannot bypass exitNote.
                                // The button always exits the note, even when removal is skipped
                                // because the fragment is detached.
                                if (isAttachedToActivity()) {
                                    betterRemoveDialog(3418);
                                }
                                exitNote();
                            }
                        })
                        .setCancelable(false).create();

            case 3410: {
                // decryptionRequest must be set before this id is shown; its hint is read
                // directly.
                AlertDialog ad = createPasswordDialog(decryptionRequest.hint);
                Window window = ad.getWindow();
                // The keyboard is forced visible so the password can be typed as soon as the
                // dialog opens.
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                return ad;
            }

            case 311:
                return createBusyDialog();

            case 3388:
                return new AlertDialog.Builder(mActivity)
                        .setMessage(2131890399)
                        .setTitle(2131890400)
                        .setPositiveButton(2131890398, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                                // The positive button and Back both clear isLoaded and return
                                // focus to the editor.
                                isLoaded = false;
                                focusEditor();
                            }
                        })
                        .setNegativeButton(2131890397, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                                // audioStopPending is set before cancelEditing and exitEditor run.
                                // mOnDiscardAction is run with no null check, so it must be
                                // assigned before this dialog is shown.
                                audioStopPending = true;
                                cancelEditing();
                                exitEditor();
                                mOnDiscardAction.run();
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                isLoaded = false;
                                focusEditor();
                            }
                        }).create();

            case 3387:
                return new AlertDialog.Builder(mActivity)
                        .setTitle(canSave ? 2131887763 : 2131887573)
                        .setMessage(errorMessage)
                        .setPositiveButton(2131888854, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // The button and Back both go through onErrorDialogClosed, so
                                // every way out runs the same close logic.
                                onErrorDialogClosed();
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                onErrorDialogClosed();
                            }
                        }).create();

            case 3385: {

                // The adapter is reused across showings and cleared first, so items from an
                // earlier attachment are never carried into this menu.
                if (mAttachOptionsDialogAdapter == null) {
                    mAttachOptionsDialogAdapter = new AttachOptionsAdapter();
                } else {
                    mAttachOptionsDialogAdapter.clearItems();
                }

                // attachmentDuplicate is reset every time this menu is built.
                attachmentDuplicate = false;

                // attachment must be non-null here; it is read without a check.
                boolean attachmentIsImage = attachment.isImage();
                // A PDF is recognised by "pdf" anywhere in the MIME type, and only when the type
                // is non-null.
                boolean attachmentIsPdf = (attachment.mimeType != null)
                        && attachment.mimeType.contains("pdf");
                boolean attachmentIsSketch = attachment.sketchData != null;

                // The OCR item is offered only for images, and only when the current account's
                // info enables OCR.
                if (attachmentIsImage
                        && ServiceLocator.accountManager().getCurrentAccount().getInfo()
                        .isOcrEnabled()) {

                    mAttachOptionsDialogAdapter.itemIds.add(com.evernote.android.multishotcamera.R.string.ocr_extract_text);
                }

                // In read-only view, images that are not sketches get this item only if they are
                // JPEG or PNG.
                if (attachmentIsImage && !attachmentIsSketch && isReadOnlyView()) {
                    if (MimeTypes.isJpegOrPng(attachment.mimeType)) {
                        mAttachOptionsDialogAdapter.itemIds.add(2131890243);
                    }
                }

                if (attachmentIsPdf && isReadOnlyView()) {
                    mAttachOptionsDialogAdapter.itemIds.add(2131888413);
                }

                // Audio and video get one item. Anything else except a sketch gets a different
                // item, and a sketch gets neither of the two.
                if (attachment.mimeType.startsWith("audio/") || attachment.mimeType.startsWith("video/")) {
                    mAttachOptionsDialogAdapter.itemIds.add(2131889026);
                } else if (!attachmentIsSketch) {
                    mAttachOptionsDialogAdapter.itemIds.add(2131890381);
                }
                if (this instanceof CeNoteFragment) {
                    mAttachOptionsDialogAdapter.itemIds.add(2131886080);
                }

                // The edit-related items below appear only in read-only view. Images that are not
                // sketches get none of them.
                if (isReadOnlyView()) {
                    if (attachmentIsSketch) {
                        mAttachOptionsDialogAdapter.itemIds.add(2131887764);
                    } else if (!attachmentIsImage) {
                        // check if another app can edit this attachment
                        Intent it = new Intent(Intent.ACTION_EDIT);
                        it.setDataAndType(attachment.getUri(), attachment.mimeType);
                        if (ActivityTracker.queryActivities(it).size() > 0) {
                            mAttachOptionsDialogAdapter.itemIds.add(2131887761);
                            mAttachOptionsDialogAdapter.itemIds.add(2131887762);
                        }
                    }

                    // Every attachment gets this item in read-only view.
                    mAttachOptionsDialogAdapter.itemIds.add(2131889531);
                }

                // Always the last item, in every mode.
                mAttachOptionsDialogAdapter.itemIds.add(2131887752);

                // For example, fileName "a.pdf" with metaInfo "x" gives the title "a.pdf (x)".
                // Without metaInfo the title is just the file name.
                String title = attachment.metaInfo == null ? attachment.fileName : (attachment.fileName + " ("
                        + attachment.metaInfo + ")");

                return DialogHelper.createENAlertDialogBuilder(mActivity)
                        .setTitle(title)
                        .setAdapter(mAttachOptionsDialogAdapter, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Action errors are logged rather than thrown, so
                                // betterRemoveDialog below still runs after a failed action.
                                try {
                                    mAttachOptionsDialogAdapter.handleAction(which);
                                } catch (Exception e) {
                                    LOG.error("mAttachOptionsDialogAdapter", e);
                                }
                                // The dialog is removed on both the click path and the cancel
                                // path.
                                betterRemoveDialog(3385);
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface dialog) {
                                betterRemoveDialog(3385);
                            }
                        })
                        .create();
            }

            case 3396: {
                String badAttachmentery = cachedTitle;
                // Falls back to a fixed string when cachedTitle is null or empty.
                if (TextUtils.isEmpty(badAttachmentery)) {
                    badAttachmentery = appContext.getString(2131890290);
                }
                return new AlertDialog.Builder(mActivity)
                        .setMessage(badAttachmentery)
                        .setPositiveButton(2131888854, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                dialog.dismiss();
                            }
                        })
                        .create();
            }

            case 3411: {
                final ENAlertDialogBuilder builder = new ENAlertDialogBuilder(mActivity);
                // The message depends on the type of composerView: table, horizontal rule, sketch
                // resource, resource type 4, or the default otherwise.
                int messageId = 2131887627;
                if (composerView instanceof TableViewGroup) {
                    messageId = 2131887632;
                } else if (composerView instanceof HorizontalRuleViewGroup) {
                    messageId = 2131887628;
                } else if (composerView instanceof ResourceViewGroup) {
                    Attachment attachment = ((ResourceViewGroup) composerView).attachment;
                    // An attachment with sketchData wins over the resource-type check.
                    if (attachment != null && attachment.sketchData != null) {
                        messageId = 2131887631;
                    } else if (attachment != null && attachment.getResourceType() == 4) {
                        messageId = 2131887629;
                    }
                }
                builder.setMessage(messageId);
                builder.setPositiveButton(
                        ((EvernoteFragmentActivity) mActivity).getString(2131888854),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Animated transitions are on only while the view is removed and
                                // the dialog cleared, then switched off again.
                                composer.setAnimatingTransitions(true);
                                if (composerView != null) {
                                    removeRichViewGroup2(composerView);
                                    composerView = null;
                                }
                                betterRemoveDialog(3411);
                                composer.setAnimatingTransitions(false);
                            }
                        });
                builder.setNegativeButton(
                        ((EvernoteFragmentActivity) mActivity).getString(2131887191),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancel collapses the view instead of removing it. Clearing
                                // composerView keeps a later dialog from acting on this view.
                                if (composerView != null) {
                                    // on cancel, don't remove the view
                                    composerView.setExpanded(false);
                                    composerView = null;
                                }
                                betterRemoveDialog(3411);
                            }
                        });
                // If the user hits 'Back' instead of Positive/Negative, same
                // behavior as Negative;
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (composerView != null) {
                            composerView.setExpanded(false);
                            composerView = null;
                        }
                        betterRemoveDialog(3411);
                    }

                });

                // This runs while the dialog is being built, before it is shown. The view is
                // expanded and scrolled into sight so the content named in the message is visible
                // behind the dialog.
                if (null != composerView) {
                    composerView.setExpanded(true);
                    // make sure the user can see the content that cannot be saved
                    if (null != scrollView) {
                        Rect currentVisibleRect = new Rect();
                        scrollView.getHitRect(currentVisibleRect);
                        // if the composerView is not totally shown
                        if (!composerView.getRootView().getLocalVisibleRect(currentVisibleRect)
                                || currentVisibleRect.height() < composerView.getRootView()
                                .getHeight()) {
                            // Scrolls vertically to the top of the root view; x stays 0.
                            int scrollToY = composerView.getRootView().getTop();
                            scrollView.smoothScrollTo(0, scrollToY);
                        }
                    }
                }
                return builder.create();
            }

            case 3412:
                // Tutorial dialogs are passed through setCurrentDialog before being returned.
                return setCurrentDialog(createTourDialog());

            case 3393:
                return setCurrentDialog(createComposerTutorial());

            case 3390:
                return setCurrentDialog(createTitleTutorial());

            case 3401:
                return setCurrentDialog(createNotebookTutorial());

            case 3406:
                return setCurrentDialog(showCreateTodoListTutorialDialog());

            case 3405:
                return setCurrentDialog(showCreateListForTomorrowDialog());

            case 3404:
                return new AlertDialog.Builder(mActivity)
                        .setTitle(2131889556)
                        .setMessage(2131889554)
                        .setCancelable(true)
                        .setPositiveButton(2131889611, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // This runs before the pending intent and the permission flag are
                                // cleared.
                                replaceAttachmentWhenReady();
                                awaitingStoragePermission = false;
                                attachmentIntent = null;
                            }
                        })
                        .setNegativeButton(2131887191, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // cancel() also fires the cancel listener set below, so the
                                // negative button clears isAwaitingReplace as well. The positive
                                // button leaves isAwaitingReplace as it is.
                                dialog.cancel();
                                //don't bother parsing anymore
                                awaitingStoragePermission = false;
                                attachmentIntent = null;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                isAwaitingReplace = false;
                                awaitingStoragePermission = false;
                                attachmentIntent = null;
                            }
                        })
                        .create();

            case 3407: {
                SpotlightDialog tutorialDialog = new SpotlightDialog(mActivity, this);
                tutorialDialog.setStyle(SpotlightDialog.Style.standard());
                // Prepared before the spotlight is attached to the title view.
                prepareTitleTutorial();
                SpotlightView.Spotlight spotlight = new RectSpotlightView.RectSpotlight(mActivity,
                        noteHeader.getTitleView());
                spotlight.setDismissOnTouch(true);
                tutorialDialog.addSpotlight(spotlight);
                tutorialDialog.setCancelable(true);
                tutorialDialog.setTitle(2131890218);
                tutorialDialog.setBody(2131890217);
                tutorialDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Every way of dismissing marks the title tutorial as shown and removes
                        // the dialog.
                        titleTutorialShown = true;
                        ((EvernoteFragmentActivity) mActivity).betterRemoveDialog(3407);
                    }
                });
                return setCurrentDialog(tutorialDialog);
            }

            case 3409:
                if (!getAccount().isValid()) {
                    ((EvernoteFragmentActivity) mActivity).finish();
                }
                // The dialog is not cancelable: the negative button removes it and finishes the
                // activity, and the positive button only removes it. Neither does anything once
                // the fragment is detached.
                return new AlertDialog.Builder(mActivity)
                        .setTitle(2131888669)
                        .setMessage(((EvernoteFragmentActivity) mActivity).getString(2131888668))
                        .setNegativeButton(2131888666, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (isAttachedToActivity()) {
                                    betterRemoveDialog(3409);
                                    finishActivity();
                                }
                            }
                        })
                        .setPositiveButton(2131888265, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (isAttachedToActivity()) {
                                    betterRemoveDialog(3409);
                                }
                            }
                        })
                        .setCancelable(false)
                        .create();

            case 3435: {
                NameValueGroup helper = composerHelper;
                // With no composerHelper there is nothing to list, so no dialog is built.
                if (helper == null) {
                    return null;
                }
                final RichLinkOptionsAdapter richLinkAdapter = new RichLinkOptionsAdapter(helper);
                if (!helper.values.isEmpty()) {
                    // Existing values are inserted at index 0, ahead of any items the adapter
                    // already holds.
                    richLinkAdapter.items.addAll(0, helper.values);
                }
                // Falls back to a fixed title when the helper's name is null or empty.
                String title = TextUtils.isEmpty(helper.name)
                        ? ((EvernoteFragmentActivity) mActivity).getString(2131889590) : helper.name;
                return DialogHelper.createENAlertDialogBuilder(mActivity)
                        .setTitle(title)
                        .setAdapter(richLinkAdapter, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    richLinkAdapter.onOptionClicked(which);
                                } catch (Exception e) {
                                    LOG.error("RichLinkOptionsDialogAdapter", e);
                                }
                                betterRemoveDialog(3435);
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                betterRemoveDialog(3435);
                            }
                        })
                        .create();
            }

            case 3436: {
                DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The switch id is captured here, so both listeners remove this same
                        // dialog and then exit the note.
                        betterRemoveDialog(id);
                        exitNote();
                    }
                };
                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        betterRemoveDialog(id);
                        exitNote();
                    }
                };
                // The variant depends on whether OFFLINE_NOTEBOOK is available for the account.
                // The first has a single button, and the second also offers the upgrade screen.
                if (ServiceLocator.features()
                        .isFeatureAvailable(PremiumFeatureGate.Feature.OFFLINE_NOTEBOOK, getAccount())) {
                    return new ENAlertDialogBuilder(mActivity)
                            .setTitle(2131888707)
                            .setMessage(2131888706)
                            .setOnCancelListener(cancelListener)
                            .setPositiveButton(2131888118, dismissListener)
                            .create();
                }
                return new ENAlertDialogBuilder(mActivity)
                        .setTitle(2131888714)
                        .setMessage(2131888713)
                        .setPositiveButton(2131888347, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The upgrade activity is started before the note exits, so
                                // opening it still leaves the note.
                                Intent upgradeIntent = TierCarouselActivity.createIntent(getAccount(),
                                        mActivity, true, ServiceLevel.PLUS, "stub");
                                TierCarouselActivity.setFeature(upgradeIntent, "OFFLINE");
                                ((EvernoteFragmentActivity) mActivity).startActivity(upgradeIntent);
                                betterRemoveDialog(id);
                                exitNote();
                            }
                        })
                        .setOnCancelListener(cancelListener)
                        .setNegativeButton(2131888343, dismissListener)
                        .create();
            }

            case 3437: {
                SpotlightDialog tutorialDialog = new SpotlightDialog(mActivity, this, true);
                tutorialDialog.setStyle(SpotlightDialog.Style.standard());
                SpotlightView.Spotlight spotlight = new RectSpotlightView.RectSpotlight(mActivity, 2131362323);
                spotlight.setDismissOnTouch(true);
                tutorialDialog.addSpotlight(spotlight);
                tutorialDialog.setCancelable(true);
                tutorialDialog.setTitle(null);
                tutorialDialog.setBody(2131887758);
                tutorialDialog.setImage(2131231865);
                tutorialDialog.setCompactLayout();
                tutorialDialog.setTextGravity(17);
                tutorialDialog.setImageGravity(19);
                // Dismissal removes the dialog through the activity, so the next request builds it
                // again here.
                tutorialDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        ((EvernoteFragmentActivity) mActivity).betterRemoveDialog(3437);
                    }
                });
                return setCurrentDialog(tutorialDialog);
            }

            default:
                break;
        }

        // Ids not handled above are delegated to the superclass.
        return super.onCreateDialog(id);
    }
}
