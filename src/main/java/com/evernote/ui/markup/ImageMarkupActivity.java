/*
 * Lets the user annotate an image and hands the result back to the calling screen. The image
 * document comes either from a loader (id 2) or from a saved bundle plus bitmaps kept in temporary
 * account storage. A CanvasModel is shared by the document view, the toolbar menu, the tool
 * controller and the undo control, and this activity observes it to switch action bars. Saving
 * renders a bitmap and starts CreateArchiveImageTask, and a broadcast receiver then waits for the
 * matching "archive created" broadcast before returning the URI. Several helpers call the menu
 * items and the model without null checks, so they rely on onCreateOptionsMenu and a finished load
 * having run first.
 */
package com.evernote.ui.markup;

import app.markup.NodeGestureListener;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.evernote.android.multishotcamera.R;
import com.evernote.android.multishotcamera.view.ScannerUpgradeDialog;
import com.evernote.client.Account2;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.tracker.Tracker;
import com.evernote.markup.loaders.DaltetroDomDocumentLoader;
import com.evernote.markup.tasks.CreateArchiveImageTask;
import com.evernote.markup.tasks.DeleteUnneededFoldersTask;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.skitchkit.models.DaltetroDomBitmap;
import com.evernote.skitchkit.models.DaltetroDomDocument;
import com.evernote.skitchkit.models.DaltetroDomNode;
import com.evernote.skitchkit.models.DaltetroDomNodeImpl;
import com.evernote.skitchkit.models.traversal.AnnotationsCounter;
import com.evernote.skitchkit.operations.EraseMarkupOperation;
import com.evernote.skitchkit.operations.RotateOperation;
import com.evernote.skitchkit.views.DaltetroSingleDocumentView;
import com.evernote.skitchkit.views.active.wetpen.WetPenManager;
import com.evernote.skitchkit.views.active.wetpen.WetPenStroke;
import com.evernote.skitchkit.views.menu.CanvasConfigCollapsibleContainer;
import com.evernote.storage.ActivityTempStorage;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.markup.dialogs.SaveDiscardDialog;
import com.evernote.util.ActionBarUtils;
import com.evernote.util.ServiceLocator;
import com.evernote.util.SystemUtils;
import com.evernote.util.ToastUtils;
import com.obnevio.scannable.annotate.AnnotateDialog;
import com.obnevio.scannable.toolpage.ToolFeature;

import app.canvas.CanvasModel;
import app.canvas.events.EditingTextEvent;
import app.canvas.events.ToolChangeEvent;
import app.canvas.menu.CanvasConfigMenu;
import app.canvas.menu.CanvasToolController;
import app.canvas.menu.OpenCloseListener;

import app.data.ResourceInfo;

import app.daltetro.AnalyticsEvent;
import app.daltetro.AnalyticsTracker;
import app.daltetro.LoadEvent;
import app.daltetro.PageView2;
import app.daltetro.Stopwatch;

import app.annotations.StampProvider;

import app.stamp.StampPackLoader;

import daltetro.style.ColorPreset;
import daltetro.style.ToolType;

import scannable.access.ScannerActions;

import logging2.TagLogger;

import java.io.Serializable;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;

/**
 * Implements Observer to react to CanvasModel notifications and LoaderCallbacks to receive the
 * loaded (ResourceInfo, document) pair. It also handles toolbar and action-bar clicks, node
 * gestures, toolbar container open/close, and the callbacks of the save/discard and annotate
 * dialogs.
 */
public class ImageMarkupActivity extends BetterFragmentActivity implements Observer, LoaderManager.LoaderCallbacks<Pair<ResourceInfo, DaltetroDomDocument>>, View.OnClickListener, NodeGestureListener, SaveDiscardDialog.SaveDiscardListener, GestureDetector.OnGestureListener, OpenCloseListener, AnnotateDialog.AnnotateDialogListener {
    protected static final TagLogger LOG = TagLogger.forTag(ImageMarkupActivity.class.getSimpleName());
    /**
     * Key of the boolean extra in the result intent; its value comes from mKeepOriginalImage,
     * which onSaveOriginal and onDeleteOriginal set just before saving.
     */
    private static final String IS_KEEP_ORIGINAL_IMAGE = "IS_KEEP_ORIGINAL_IMAGE";
    /**
     * Bundle key for the temporary storage folder id. restoreState reads it through this constant,
     * while onSaveInstanceState writes it with an equal string literal.
     */
    private static final String STATE_STORAGE_ID = "STATE_STORAGE_ID";
    /**
     * Stored under "evernote.markup" in the draft resource's app data, so the caller can tell that
     * the resource is a marked-up image.
     */
    private static final String TYPE_IMAGE = "type:image";
    /**
     * Id for the deprecated showDialog/onCreateDialog pair. The only other id used is 5, the
     * load-failure alert.
     */
    private static final int UNIQUE_DIALOG_SAVING_MARKUP = 800;
    private Account2 account;
    private MenuItem clearMenuItem;
    private MenuItem cropMenuItem;
    /**
     * Set from the loader's pair in onLoadFinished, or from the deserialized model in
     * restoreState.
     */
    private DaltetroDomDocument document;
    /**
     * Started in startLoader and stopped in onLoadFinished. Its elapsed time is reported with both
     * load-success and load-failure events.
     */
    private final Stopwatch loadTimer = new Stopwatch();
    /**
     * Started in saveMarkup when the archive task is launched and stopped by archiveReceiver. The
     * elapsed time is logged with the "save_image" event.
     */
    protected Stopwatch mSaveTimer = new Stopwatch();
    /**
     * Describes the source resource. It is passed to CreateArchiveImageTask and
     * DeleteUnneededFoldersTask and serialized under "evernoteInformation". It stays null until a
     * load or restore succeeds.
     */
    private ResourceInfo mArchiveInfo;
    private boolean mKeepOriginalImage = false;
    /**
     * Null until onSaveInstanceState creates an activity folder or restoreState reads one from the
     * bundle. It names the folder holding the background bitmaps, and cleanup clears that folder.
     */
    private String mStorageId = null;
    private AnalyticsTracker mTracker;
    private StampPackLoader stampPackLoader;
    private View progressView;
    private MenuItem rotateLeftMenuItem;
    private MenuItem rotateRightMenuItem;
    /**
     * Null until a load finishes or a saved state is restored, which is why most callbacks check
     * it before use.
     */
    private CanvasModel viewState;
    private DaltetroSingleDocumentView documentView;
    private CanvasConfigMenu toolbarController;
    private UndoRedoDeleteControl undoRedoControl;
    private CanvasToolController toolController;
    private MenuItem textMenuItem;
    /**
     * Completes a save started in saveMarkup. It returns the result only for a successful
     * broadcast about this activity's output URI.
     */
    private final BroadcastReceiver archiveReceiver = new BroadcastReceiver() {
        @Override // android.content.BroadcastReceiver
        public void onReceive(Context context, Intent intent) {
            Uri uri = (Uri) intent.getParcelableExtra("com.evernote.markup.EXTRA_ORIGINAL_URI");
            // Broadcasts for another original URI are ignored, so a save running elsewhere cannot
            // finish this screen.
            if (uri != null && uri.equals(ImageMarkupActivity.this.getIntent().getParcelableExtra("com.evernote.daltetro.EXTRA_OUTPUT"))) {
                ImageMarkupActivity.this.mSaveTimer.stop();
                // If the success flag is missing or false, nothing more happens and no result is
                // returned.
                if (intent.getBooleanExtra("success", false)) {
                    String compressionFormat = intent.getStringExtra("compressionFormat");
                    // Normalizes the format for analytics. For example, "image/jpg" and
                    // "image/jpeg" both become "jpeg" and anything containing "png" becomes "png";
                    // other values pass through unchanged.
                    if (compressionFormat.contains("jpg") || compressionFormat.contains("jpeg")) {
                        compressionFormat = "jpeg";
                    } else if (compressionFormat.contains("png")) {
                        compressionFormat = "png";
                    }
                    String str = compressionFormat;
                    ImageMarkupActivity imageMarkupActivity = ImageMarkupActivity.this;
                    imageMarkupActivity.logEvent(new LoadEvent("save_image", imageMarkupActivity.mSaveTimer.elapsedMillis(), "forground", str));
                    // returnResult sets RESULT_OK with the draft resource and then finishes the
                    // activity.
                    ImageMarkupActivity.this.returnResult(uri);
                }
            }
        }
    };

    /**
     * Finds the dialog by the same tag that showSaveDiscardDialog uses. dismissAllowingStateLoss
     * lets the dismissal go through even after the activity state has been saved.
     */
    private void dismissSaveDialog() {
        SaveDiscardDialog saveDiscardDialog = (SaveDiscardDialog) getSupportFragmentManager().findFragmentByTag("saveDiscardDialogCanvas");
        if (saveDiscardDialog != null) {
            saveDiscardDialog.dismissAllowingStateLoss();
        }
    }

    /**
     * Guards every analytics call. The tracker lives on the model, so nothing can be tracked
     * through it before a load or restore.
     */
    private boolean hasMarkupTracker() {
        CanvasModel canvasModel = this.viewState;
        return (canvasModel == null || canvasModel.getMarkupTracker() == null) ? false : true;
    }

    /**
     * True when the model's undo stack holds at least one operation, for example after a single
     * rotate, or when the shared wet-pen stroke is still drying. In the drying case a stroke
     * counts as a change before it reaches the undo stack.
     */
    private boolean hasUnsavedChanges() {
        WetPenStroke stroke = WetPenManager.getInstance().getStroke();
        CanvasModel canvasModel = this.viewState;
        return (canvasModel != null && !canvasModel.getUndoStack().isEmpty()) || (stroke != null && stroke.isDrying());
    }

    /**
     * Called from updateMenuItems, where a true result enables the crop and rotate items.
     */
    private boolean isCanvasHidden() {
        // This is true whenever the progress view is gone, which is also its state
        // right after setupLayout.
        return this.progressView.getVisibility() == View.GONE;
    }

    /**
     * Called at the end of onCreate. It points a save/discard dialog fragment that still exists
     * under its tag back at this activity instance.
     */
    private void attachDialogListener() {
        SaveDiscardDialog saveDiscardDialog = (SaveDiscardDialog) getSupportFragmentManager().findFragmentByTag("saveDiscardDialogCanvas");
        if (saveDiscardDialog != null) {
            saveDiscardDialog.setListener(this);
        }
    }

    /**
     * RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app. The receiver is
     * unregistered in onDestroy.
     */
    private void registerArchiveReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.evernote.markup.ARCHIVE_IMAGE_CREATED");
        ContextCompat.registerReceiver(this, this.archiveReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Finishes without a result when nothing changed. Otherwise it renders the canvas and starts
     * the archive task, and the task's broadcast later completes the save through archiveReceiver.
     */
    private void saveMarkup() {
        this.documentView.releaseResources();
        if (hasUnsavedChanges()) {
            Bitmap renderToBitmap = this.documentView.renderToBitmap();
            // If rendering yields no bitmap, the method returns silently and the editor stays open
            // with its changes.
            if (renderToBitmap == null) {
                return;
            }
            this.mSaveTimer.start();
            // The task gets the rendered bitmap, the document, the source info, the model-to-view
            // transform and the output URI. That URI is the one archiveReceiver compares against.
            new CreateArchiveImageTask(this, renderToBitmap, this.document, this.mArchiveInfo, this.viewState.getModelToViewTransform(), (Uri) getIntent().getParcelableExtra("com.evernote.daltetro.EXTRA_OUTPUT")).execute(new Void[0]);
            // onCreateDialog makes this progress dialog non-cancelable, so the user waits for the
            // broadcast or a pause removes the dialog.
            showDialog(UNIQUE_DIALOG_SAVING_MARKUP);
            return;
        }
        finish();
    }

    /**
     * initialSetup is true only on the first call from onCreate. At that point there is no model yet, so
     * ending edits and binding are skipped.
     */
    private void setupLayout(Configuration configuration, boolean initialSetup) {
        CanvasModel canvasModel;
        // Full-screen text editing or cropping is closed on the old views before they are
        // replaced. cancelCrop also restores the default action bar and the previous tool.
        if (!initialSetup && this.documentView != null && (canvasModel = this.viewState) != null) {
            if (canvasModel.isEditingTextFullScreen()) {
                this.documentView.getActiveDrawingView().endFullScreenTextEdit();
            } else if (this.viewState.isCropping()) {
                cancelCrop();
            }
        }
        // Inflating the layout again replaces every view, so each view field below is reassigned
        // and nothing refers to the old hierarchy.
        setContentView(R.layout.canvas_activity_main);
        // A new toolbar menu is built each time, but toolController is created only once in
        // onCreate, so tool state carries across rebuilds.
        this.toolbarController = new CanvasConfigMenu(this, this, false);
        this.toolbarController.attachStateController(this.toolController);
        this.progressView = findViewById(R.id.canvas_progress);
        // Hidden here; onCreateLoader makes it visible again when a load actually starts.
        this.progressView.setVisibility(View.GONE);
        this.documentView = findViewById(R.id.canvas_view);
        this.documentView.setListener(this);
        this.undoRedoControl = findViewById(R.id.undo_redo_control);
        // The undo control must follow the active drawing view of the newly inflated document
        // view.
        this.undoRedoControl.setDrawingView(this.documentView.getActiveDrawingView());
        // FLAG_FULLSCREEN is set only in landscape, so the status bar is
        // hidden only in landscape.
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setupDefaultActionBar();
        // On a configuration change the existing model, if one has been created, is rebound to the
        // freshly inflated views.
        if (!initialSetup && this.viewState != null) {
            this.viewState.setupFromContext(this);
            // Reattaches the same model to every new component, so drawings, undo history and tool
            // choice survive the layout change.
            bindViewState(this.viewState);
            this.documentView.invalidate();
        }
    }

    /**
     * Installs the main custom action bar. The back and select buttons route clicks to onClick,
     * and the name and rename views are hidden. Each lookup is null-checked, so layouts without
     * one of these views still work.
     */
    private void setupDefaultActionBar() {
        getSupportActionBar().setCustomView(R.layout.canvas_abs_main);
        View backButton = getSupportActionBar().getCustomView().findViewById(R.id.amsc_back_img);
        if (backButton != null) {
            backButton.setOnClickListener(this);
            backButton.setVisibility(View.VISIBLE);
        }
        View docNameView = getSupportActionBar().getCustomView().findViewById(R.id.amsc_doc_name_tv);
        if (docNameView != null) {
            docNameView.setVisibility(View.GONE);
        }
        View docRenameButton = getSupportActionBar().getCustomView().findViewById(R.id.amsc_doc_rename_img);
        if (docRenameButton != null) {
            docRenameButton.setVisibility(View.GONE);
        }
        View selectButton = getSupportActionBar().getCustomView().findViewById(R.id.amsc_select_img);
        if (selectButton != null) {
            selectButton.setOnClickListener(this);
            selectButton.setSelected(true);
            selectButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called from update when the model switches to the crop tool. It swaps in the crop bar, hides
     * undo/redo and clears the selection so no node stays active while cropping.
     */
    private void showCropActionBar() {
        showCustomActionBar(R.layout.canvas_abs_crop);
        setupCustomViewListener();
        this.undoRedoControl.setVisibility(View.GONE);
        this.documentView.clearSelection();
    }

    private void setupCustomViewListener() {
        View cropCancelButton = getSupportActionBar().getCustomView().findViewById(R.id.amsc_crop_cancel_button_text_tv);
        if (cropCancelButton != null) {
            cropCancelButton.setOnClickListener(this);
        }
    }

    /**
     * Reverses showCustomActionBar. The text item comes back only if a node is active and no
     * full-screen text edit is running, and applyStateAll reapplies the toolbar's saved state. The
     * menu items must exist, so this may run only after onCreateOptionsMenu.
     */
    private void showDefaultActions() {
        setupDefaultActionBar();
        MenuItem menuItem = this.textMenuItem;
        if (menuItem != null && this.viewState.hasActiveNode() && !this.viewState.isEditingTextFullScreen()) {
            this.textMenuItem.setVisible(true);
        }
        this.clearMenuItem.setVisible(true);
        this.rotateLeftMenuItem.setVisible(true);
        this.rotateRightMenuItem.setVisible(true);
        this.cropMenuItem.setVisible(true);
        this.toolbarController.applyStateAll();
    }

    /**
     * Used for both the crop and the text-editing bars. Both share the apply-button id, and
     * onClick decides from the model state whether the button ends text editing or applies the
     * crop. The toolbar items are hidden while the custom bar is up.
     */
    private void showCustomActionBar(int layoutRes) {
        getSupportActionBar().setCustomView(layoutRes);
        View cropApplyButton = getSupportActionBar().getCustomView().findViewById(R.id.amsc_crop_apply_button_text_tv);
        if (cropApplyButton != null) {
            cropApplyButton.setOnClickListener(this);
        }
        MenuItem menuItem = this.textMenuItem;
        if (menuItem != null) {
            menuItem.setVisible(false);
        }
        this.clearMenuItem.setVisible(false);
        this.rotateLeftMenuItem.setVisible(false);
        this.rotateRightMenuItem.setVisible(false);
        this.cropMenuItem.setVisible(false);
        this.toolbarController.activateAll();
    }

    /**
     * Returns false whenever any piece is missing, and onCreate then falls back to loading. Fields
     * assigned before a failure are simply overwritten when onLoadFinished builds a new model.
     */
    private boolean restoreState(Bundle bundle) {
        String string = bundle.getString(STATE_STORAGE_ID, null);
        this.mStorageId = string;
        if (TextUtils.isEmpty(string)) {
            LOG.warn("setupFromInstanceState(): mActivityStorageId is aempty");
            return false;
        }
        ActivityTempStorage storage = getStorage();
        if (storage == null) {
            LOG.warn("setupFromInstanceState(): storage == null");
            return false;
        }
        this.mArchiveInfo = (ResourceInfo) bundle.getSerializable("evernoteInformation");
        // Always present here, because onCreate calls this only when the bundle contains both
        // "viewState" and "evernoteInformation".
        this.viewState = (CanvasModel) bundle.getSerializable("viewState");
        this.viewState.setStampPackLoader(this.stampPackLoader);
        // Drops any observers carried in the restored object before this activity registers
        // itself, so that only the current instance gets notified.
        this.viewState.deleteObservers();
        this.document = this.viewState.getDocument();
        DaltetroDomNodeImpl backgroundLayer = this.document.getBackgroundLayer();
        if (backgroundLayer != null) {
            CopyOnWriteArrayList<DaltetroDomNode> children = backgroundLayer.getChildren();
            // Bitmaps are read back by child index, matching onSaveInstanceState. For example, a
            // layer with two bitmaps reads entries "0" and "1" from the storage folder.
            for (int i = 0; i < children.size(); i++) {
                DaltetroDomBitmap daltetroDomBitmap = (DaltetroDomBitmap) children.get(i);
                Bitmap loadBitmap = storage.loadBitmap(this.mStorageId, String.valueOf(i));
                // A single missing bitmap aborts the whole restore, because a document with an
                // empty background cannot be shown.
                if (loadBitmap == null) {
                    return false;
                }
                daltetroDomBitmap.setBitmap(loadBitmap);
            }
        }
        this.viewState.setupFromContext(this);
        this.viewState.addObserver(this);
        bindViewState(this.viewState);
        this.documentView.invalidate();
        return true;
    }

    private void startLoader() {
        this.loadTimer.start();
        // Id 2 must match the check in onCreateLoader. initLoader reuses an existing loader with
        // this id rather than starting a new one.
        getSupportLoaderManager().initLoader(2, null, this);
    }

    /**
     * Runs on every successful load and builds a fresh model. The tool comes from the intent extra
     * if present, the color is always PINK, and the shared tracker is attached and then tiered by
     * account.
     */
    private void initViewState() {
        CanvasModel canvasModel = new CanvasModel(this);
        this.viewState = canvasModel;
        canvasModel.addObserver(this);
        this.viewState.setStampPackLoader(this.stampPackLoader);
        ToolType toolType = (ToolType) getIntent().getSerializableExtra("com.evernote.daltetro.EXTRA_DALTETRO_TOOL_TYPE");
        if (toolType != null) {
            this.viewState.setCurrentlySelectedTool(toolType);
        }
        this.viewState.setCurrentlySelectedColor(ColorPreset.PINK);
        this.viewState.setTracker(this.mTracker);
        this.mTracker.onActivityAttached(this);
        configureTracker(this.viewState.getMarkupTracker());
    }

    private void trackUserAction(AnalyticsEvent analyticsEvent) {
        if (hasMarkupTracker()) {
            this.viewState.getMarkupTracker().trackEvent(analyticsEvent);
        } else {
            logTrackerUnavailable(analyticsEvent);
        }
    }

    /**
     * Uses a fresh tracker because a failed load leaves no model, and therefore no markup tracker,
     * to report through.
     */
    private void trackLoadFailure() {
        new AnalyticsTracker(this, "ENAndroid").trackView(new LoadEvent("load_pdf", this.loadTimer.elapsedMillis(), "failed", "unknown"));
    }

    private void trackLoadedDocument(DaltetroDomDocument daltetroDomDocument) {
        if (daltetroDomDocument != null) {
            // A document with any annotations is reported as "rich_image" and one without as
            // "standard_image". The duration comes from loadTimer, which onLoadFinished has
            // already stopped.
            String imageType = new AnnotationsCounter().getAnnotationsCount(daltetroDomDocument).hasAnnotations() ? "rich_image" : "standard_image";
            logEvent(new LoadEvent("load_image", this.loadTimer.elapsedMillis(), "evernote_dom_loader", imageType));
        }
    }

    /**
     * Load and save measurements are sent as views, unlike user actions, which trackUserAction
     * sends as events.
     */
    protected void logEvent(LoadEvent loadEvent) {
        if (hasMarkupTracker()) {
            this.viewState.getMarkupTracker().trackView(loadEvent);
        } else {
            logTrackerUnavailable(loadEvent);
        }
    }

    /**
     * Only applies to an account that is ready to sync. Premium accounts get the premium tier and
     * other accounts with a service level get the free tier; otherwise the tracker is left
     * unchanged.
     */
    private void configureTracker(AnalyticsTracker analyticsTracker) {
        Account2 account2 = this.account;
        if (account2 != null && account2.isSyncReady()) {
            AppAccountInfo accountInfo = this.account.getAccountInfo();
            if (accountInfo.isPremium()) {
                analyticsTracker.applyPremiumTier(true);
            } else if (accountInfo.getServiceLevel() != null) {
                analyticsTracker.applyFreeTier(true);
            }
        }
    }

    /**
     * Runs on every finish. The folder task receives mArchiveInfo even if it is still null, and
     * temporary storage is cleared only when a storage id was ever assigned.
     */
    private void cleanup() {
        new DeleteUnneededFoldersTask(this).execute(this.mArchiveInfo);
        if (!TextUtils.isEmpty(this.mStorageId)) {
            ActivityTempStorage storage = getStorage();
            if (storage != null) {
                storage.clearTempFile(this.mStorageId);
            }
        }
    }

    /**
     * Chooses the most specific message: a missing model is reported before a missing tracker. The
     * generic text is what remains if neither case matches.
     */
    private void logTrackerUnavailable(Object event) {
        if (!hasMarkupTracker()) {
            String message = "Reporting tracker unavailable for event. " + event.toString();
            CanvasModel canvasModel = this.viewState;
            if (canvasModel == null) {
                message = "ViewState null when trying to track event. " + event.toString();
            } else if (canvasModel.getMarkupTracker() == null) {
                message = "MarkupTracker null when trying to track event. " + event.toString();
            }
            LOG.error(message);
        }
    }

    /**
     * Returns the "frombox" offer only when the intent's tool-feature extra is FEATURE_ANNOTATION,
     * the same test getUpgradeType makes.
     */
    private String getOfferCode() {
        if (getIntent() != null) {
            Serializable serializableExtra = getIntent().getSerializableExtra("extra_tool_feature_type");
            if ((serializableExtra instanceof ToolFeature) && ((ToolFeature) serializableExtra) == ToolFeature.FEATURE_ANNOTATION) {
                return "picture_annotation_frombox";
            }
        }
        return "picture_annotation";
    }

    /**
     * Gives all four UI components the same model instance. It is called after a load, after a
     * restore and after a configuration change.
     */
    private void bindViewState(CanvasModel canvasModel) {
        this.documentView.setViewState(canvasModel);
        this.toolbarController.bindViewState(canvasModel);
        this.toolController.bindView(canvasModel);
        this.undoRedoControl.setViewState(canvasModel);
    }

    /**
     * The dialog's upgrade callback opens the payment flow with the offer code that matches how
     * this screen was entered.
     */
    private void showUpgradeDialog() {
        new ScannerUpgradeDialog(this, getUpgradeType(), new ScannerUpgradeDialog.UpgradeListener() {
            @Override // com.evernote.android.multishotcamera.view.ScannerUpgradeDialog.UpgradeListener
            public void upgrade() {
                ScannerActions.openPaymentWithOffer(ImageMarkupActivity.this, ImageMarkupActivity.this.getOfferCode());
            }
        }).show();
    }

    /**
     * Null when there is no account, and callers treat that as "skip storage". Storage is keyed by
     * account id and the MAIN storage type.
     */
    private ActivityTempStorage getStorage() {
        if (this.account == null) {
            return null;
        }
        return ActivityTempStorage.getInstance4(this.account.getId(), ActivityTempStorage.StorageType.MAIN);
    }

    private ScannerUpgradeDialog.UpgradeType getUpgradeType() {
        if (getIntent() != null) {
            Serializable serializableExtra = getIntent().getSerializableExtra("extra_tool_feature_type");
            if ((serializableExtra instanceof ToolFeature) && ((ToolFeature) serializableExtra) == ToolFeature.FEATURE_ANNOTATION) {
                return ScannerUpgradeDialog.UpgradeType.PICTURE_ANNOTATION_FROMBOX;
            }
        }
        return ScannerUpgradeDialog.UpgradeType.PICTURE_ANNOTATION;
    }

    /**
     * Reached from the select button for advanced users. With changes, it shows AnnotateDialog
     * unless the intent sets the show-save-dialog extra to false (the default is true), and then
     * saves directly. Without changes it finishes with no result.
     */
    private void requestSave() {
        if (hasUnsavedChanges()) {
            if (getIntent().getBooleanExtra("com.evernote.daltetro.EXTRA_IS_SHOW_SAVE_DIALOG", true)) {
                new AnnotateDialog(this, this).show();
            } else {
                saveMarkup();
            }
        } else {
            finish();
        }
    }

    @Override // app.canvas.menu.OpenCloseListener
    public void onContainerOpened(CanvasConfigCollapsibleContainer canvasConfigCollapsibleContainer) {
        this.undoRedoControl.setVisibility(View.VISIBLE);
    }

    @Override // androidx.loader.app.LoaderManager.LoaderCallbacks
    public void onLoadFinished(@NonNull Loader<Pair<ResourceInfo, DaltetroDomDocument>> loader, Pair<ResourceInfo, DaltetroDomDocument> pair) {
        this.loadTimer.stop();
        if (pair != null) {
            this.mArchiveInfo = pair.first;
            this.document = pair.second;
            initViewState();
            trackLoadedDocument(this.document);
            this.viewState.setDocument(this.document);
            // Destroying the loader keeps the same result from being delivered again to a later
            // LoaderManager callback.
            getSupportLoaderManager().destroyLoader(loader.getId());
            this.progressView.setVisibility(View.GONE);
            bindViewState(this.viewState);
            this.documentView.invalidate();
            getSupportLoaderManager().destroyLoader(loader.getId());
            // Needed because onCreateOptionsMenu may have run before the document existed, leaving
            // clear disabled and the text item hidden.
            updateMenuItems();
            return;
        }
        trackLoadFailure();
        showDialog(5);
    }

    /**
     * Does nothing before a model exists. It is called before each rotation and on pause.
     */
    public void updateContentScale() {
        CanvasModel canvasModel = this.viewState;
        if (canvasModel != null) {
            canvasModel.setContentScaleFactorIfNeeded();
        }
    }

    @Override // app.canvas.menu.OpenCloseListener
    public void onContainerClosed(CanvasConfigCollapsibleContainer canvasConfigCollapsibleContainer) {
        // View.INVISIBLE keeps the undo control's layout space while the container is
        // closed.
        this.undoRedoControl.setVisibility(View.INVISIBLE);
    }

    @Override // app.markup.NodeGestureListener
    public void onNodeTap(DaltetroDomNode daltetroDomNode, MotionEvent motionEvent) {
        CanvasConfigMenu canvasConfigMenu = this.toolbarController;
        if (canvasConfigMenu != null) {
            canvasConfigMenu.deactivateAll();
        }
    }

    /**
     * If a dialog with the tag is already added, only its listener is refreshed, so a second copy
     * is never shown. A found instance that is not added is reused; otherwise a new one is
     * created.
     */
    public void showSaveDiscardDialog() {
        SaveDiscardDialog saveDiscardDialog;
        SaveDiscardDialog saveDiscardDialog2 = (SaveDiscardDialog) getSupportFragmentManager().findFragmentByTag("saveDiscardDialogCanvas");
        if (saveDiscardDialog2 != null && saveDiscardDialog2.isAdded()) {
            saveDiscardDialog2.setListener(this);
            return;
        }
        if (saveDiscardDialog2 == null) {
            saveDiscardDialog = new SaveDiscardDialog();
        } else {
            saveDiscardDialog = saveDiscardDialog2;
        }
        saveDiscardDialog.setListener(this);
        saveDiscardDialog.show(getSupportFragmentManager(), "saveDiscardDialogCanvas");
    }

    @Override // app.markup.NodeGestureListener
    public void onNodeDrag(MotionEvent motionEvent, MotionEvent motionEvent2, float f, float f2, DaltetroDomNode daltetroDomNode) {
    }

    @Override // app.markup.NodeGestureListener
    public void onNodeUp(DaltetroDomNode daltetroDomNode, MotionEvent motionEvent) {
        if (daltetroDomNode != null) {
            trackUserAction(new AnalyticsEvent("canvas", "object_interact", "selection"));
        }
    }

    @Override
    public void onDeleteOriginal() {
        this.mKeepOriginalImage = false;
        saveMarkup();
    }

    @Override // android.app.Activity
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        // On BACK released, crop or text editing is ended first, and
        // the event still goes to super, so back handling continues.
        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP) {
            CanvasModel canvasModel = this.viewState;
            // Crop is checked first, so while cropping a back release cancels the crop rather than
            // ending text editing.
            if (canvasModel != null && canvasModel.isCropping()) {
                cancelCrop();
            } else {
                CanvasModel canvasModel2 = this.viewState;
                if (canvasModel2 != null && canvasModel2.isEditingTextFullScreen()) {
                    this.documentView.getActiveDrawingView().endFullScreenTextEdit();
                }
            }
        }
        return super.dispatchKeyEvent(keyEvent);
    }

    @Override // android.app.Activity
    public void finish() {
        super.finish();
        cleanup();
    }

    @Override
    public void onSaveDiscardCancel() {
        trackUserAction(new AnalyticsEvent("send", "option_selected", "cancel_button"));
        dismissSaveDialog();
    }

    @Override
    public void onSaveDiscardDiscard() {
        trackUserAction(new AnalyticsEvent("send", "option_selected", "discard_button"));
        dismissSaveDialog();
        finish();
    }

    @Override
    public void onSaveOriginal() {
        this.mKeepOriginalImage = true;
        saveMarkup();
    }

    @Override // android.app.Activity, android.content.ComponentCallbacks
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        setupLayout(configuration, false);
    }

    @Override // android.view.GestureDetector.OnGestureListener
    public boolean onDown(MotionEvent motionEvent) {
        return false;
    }

    @Override // android.view.GestureDetector.OnGestureListener
    public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float f, float f2) {
        return false;
    }

    @Override // android.view.GestureDetector.OnGestureListener
    public void onLongPress(MotionEvent motionEvent) {
    }

    @Override // android.view.GestureDetector.OnGestureListener
    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float f, float f2) {
        return false;
    }

    @Override // android.view.GestureDetector.OnGestureListener
    public void onShowPress(MotionEvent motionEvent) {
    }

    @Override // android.view.GestureDetector.OnGestureListener
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        return true;
    }

    protected void returnResult(Uri uri) {
        // The resource is returned as JSON. If serializing fails, the error is reported, a toast
        // is shown and the activity stays open without a result, so the user can try again.
        try {
            Intent intent = new Intent();
            DraftResource draftResource = new DraftResource();
            draftResource.setUri(uri);
            Bundle bundle = new Bundle();
            bundle.putString("evernote.markup", TYPE_IMAGE);
            draftResource.appData = bundle;
            intent.putExtra("RESOURCE", draftResource.toJson().toString());
            intent.putExtra(IS_KEEP_ORIGINAL_IMAGE, this.mKeepOriginalImage);
            // The caller receives the draft resource as JSON, tagged
            // "type:image", together with the keep-original flag.
            setResult(RESULT_OK, intent);
        } catch (JSONException e) {
            SystemUtils.reportException(e);
            ToastUtils.show(R.string.unexpected_error_save_reload, Toast.LENGTH_LONG);
            return;
        }
        finish();
    }

    /**
     * Syncs menu state with the model. The text item shows only for an active Text or Stamp node
     * outside full-screen editing, and an active node of another type leaves its visibility
     * unchanged. Clear is enabled exactly when the document has annotations.
     */
    private void updateMenuItems() {
        CanvasModel canvasModel = this.viewState;
        if (canvasModel != null && this.textMenuItem != null) {
            if (canvasModel.hasActiveNode() && !this.viewState.isEditingTextFullScreen()) {
                String type = this.viewState.getActiveNode().getType();
                if (type.equals("Text") || (type.equals("Stamp") && !this.viewState.isEditingTextFullScreen())) {
                    this.textMenuItem.setVisible(true);
                }
            } else {
                this.textMenuItem.setVisible(false);
            }
        }
        CanvasModel canvasModel2 = this.viewState;
        if (canvasModel2 != null && this.clearMenuItem != null) {
            if (canvasModel2.getDocument() == null || !this.viewState.getDocument().containsAnnotations()) {
                this.clearMenuItem.setEnabled(false);
            } else {
                this.clearMenuItem.setEnabled(true);
            }
        }
        // Crop and rotate are enabled once the progress view is gone. This method never disables
        // them.
        if (isCanvasHidden()) {
            MenuItem menuItem6 = this.cropMenuItem;
            if (menuItem6 != null) {
                menuItem6.setEnabled(true);
            }
            MenuItem menuItem7 = this.rotateRightMenuItem;
            if (menuItem7 != null) {
                menuItem7.setEnabled(true);
            }
            MenuItem menuItem8 = this.rotateLeftMenuItem;
            if (menuItem8 != null) {
                menuItem8.setEnabled(true);
            }
        }
    }

    @Override // androidx.fragment.app.FragmentActivity, android.app.Activity
    protected void onCreate(Bundle bundle) {
        this.mTracker = new AnalyticsTracker(this, "ENAndroid");
        this.account = ServiceLocator.accountManager().getAccountOrActive(getIntent());
        if (bundle == null) {
            Tracker.trackPageView("/markupImage");
            this.mTracker.trackPage(new PageView2("canvas"));
        }
        super.onCreate(bundle);
        getWindow().requestFeature(8);
        Resources resources = getResources();
        this.toolController = new CanvasToolController();
        getSupportActionBar().setDisplayOptions(16);
        setupDefaultActionBar();
        ActionBarUtils.setStatusBarColor(this, getResources().getColor(R.color.white));
        this.stampPackLoader = new StampProvider(resources);
        // initialSetup is true, so no model is rebound here; the model comes from the restore or
        // the loader below.
        setupLayout(resources.getConfiguration(), true);
        // Restoring needs both the model and the source info in the bundle. If either is missing,
        // or restoreState fails, the document is loaded from the intent again.
        if (bundle == null || !bundle.containsKey("viewState") || !bundle.containsKey("evernoteInformation")) {
            startLoader();
        } else if (!restoreState(bundle)) {
            startLoader();
        }
        // Registered on every creation and balanced by unregisterReceiver in onDestroy.
        registerArchiveReceiver();
        attachDialogListener();
    }

    @Override // android.app.Activity
    @Deprecated
    protected Dialog onCreateDialog(int id) {
        if (id == UNIQUE_DIALOG_SAVING_MARKUP) {
            ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.annotation_save_progress));
            return progressDialog;
        } else if (id != 5) {
            return null;
        } else {
            return new AlertDialog.Builder(this).setTitle(R.string.cannot_open_document).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override // android.content.DialogInterface.OnClickListener
                public void onClick(DialogInterface dialogInterface, int which) {
                    ImageMarkupActivity.this.finish();
                }
            }).setCancelable(false).create();
        }
    }

    @Override // androidx.loader.app.LoaderManager.LoaderCallbacks
    public Loader<Pair<ResourceInfo, DaltetroDomDocument>> onCreateLoader(int id, Bundle bundle) {
        if (id != 2) {
            return null;
        }
        this.progressView.setVisibility(View.VISIBLE);
        return new DaltetroDomDocumentLoader(this, getIntent());
    }

    @Override // android.app.Activity
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.customizable_toolbar, menu);
        this.textMenuItem = menu.findItem(R.id.action_text);
        this.cropMenuItem = menu.findItem(R.id.action_crop);
        this.clearMenuItem = menu.findItem(R.id.action_clear);
        this.rotateRightMenuItem = menu.findItem(R.id.action_rotate_right);
        this.rotateLeftMenuItem = menu.findItem(R.id.action_rotate_left);
        updateMenuItems();
        return super.onCreateOptionsMenu(menu);
    }

    @Override // androidx.fragment.app.FragmentActivity, android.app.Activity
    protected void onDestroy() {
        if (hasMarkupTracker()) {
            this.viewState.getMarkupTracker().release();
        }
        super.onDestroy();
        unregisterReceiver(this.archiveReceiver);
    }

    @Override // android.app.Activity, android.view.KeyEvent.Callback
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // MENU is consumed while text is being edited full screen.
        if (keyCode != KeyEvent.KEYCODE_MENU || this.viewState == null || !this.viewState.isEditingTextFullScreen()) {
            return super.onKeyDown(keyCode, keyEvent);
        }
        return true;
    }

    @Override // androidx.loader.app.LoaderManager.LoaderCallbacks
    public void onLoaderReset(@NonNull Loader<Pair<ResourceInfo, DaltetroDomDocument>> loader) {
    }

    @Override // android.app.Activity
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.action_save) {
            trackUserAction(new AnalyticsEvent("send", "option_selected", "save_markup_button"));
            saveMarkup();
            return true;
        } else if (menuItem.getItemId() == android.R.id.home) {
            if (hasUnsavedChanges()) {
                showSaveDiscardDialog();
                return true;
            }
            finish();
        } else if (menuItem.getItemId() == R.id.action_clear) {
            CanvasConfigMenu canvasConfigMenu = this.toolbarController;
            if (canvasConfigMenu != null) {
                canvasConfigMenu.deactivateAll();
            }
            trackUserAction(new AnalyticsEvent("document", "doc_change", "clear_markup"));
            CanvasModel canvasModel = this.viewState;
            // With no model or document, clear still collapses the menu and tracks the action but
            // changes nothing.
            if (!(canvasModel == null || canvasModel.getDocument() == null)) {
                this.viewState.removeActiveNode();
                EraseMarkupOperation eraseMarkupOperation = new EraseMarkupOperation(this.viewState.getDocument());
                eraseMarkupOperation.apply();
                this.viewState.addOperationToUndoStack(eraseMarkupOperation);
            }
        } else if (menuItem.getItemId() == R.id.action_rotate_right) {
            CanvasConfigMenu canvasConfigMenu2 = this.toolbarController;
            if (canvasConfigMenu2 != null) {
                canvasConfigMenu2.deactivateAll();
            }
            trackUserAction(new AnalyticsEvent("document", "doc_change", "rotate_right"));
            // The content scale is updated before rotating, and the active node is removed after
            // the rotation is applied.
            updateContentScale();
            // CW rotates right and CCW rotates left, as in the branch below.
            RotateOperation rotateOperation = new RotateOperation(Path.Direction.CW, this.viewState);
            rotateOperation.apply();
            if (this.viewState.hasActiveNode()) {
                this.viewState.removeActiveNode();
            }
            this.viewState.addOperationToUndoStack(rotateOperation);
        } else if (menuItem.getItemId() == R.id.action_rotate_left) {
            CanvasConfigMenu canvasConfigMenu3 = this.toolbarController;
            if (canvasConfigMenu3 != null) {
                canvasConfigMenu3.deactivateAll();
            }
            trackUserAction(new AnalyticsEvent("document", "doc_change", "rotate_left"));
            updateContentScale();
            RotateOperation rotateOperation2 = new RotateOperation(Path.Direction.CCW, this.viewState);
            rotateOperation2.apply();
            if (this.viewState.hasActiveNode()) {
                this.viewState.removeActiveNode();
            }
            this.viewState.addOperationToUndoStack(rotateOperation2);
        } else if (menuItem == this.textMenuItem) {
            this.documentView.resetActiveDrawing();
        } else if (menuItem.getItemId() == R.id.action_crop) {
            CanvasConfigMenu canvasConfigMenu4 = this.toolbarController;
            if (canvasConfigMenu4 != null) {
                canvasConfigMenu4.deactivateAll();
            }
            CanvasModel canvasModel2 = this.viewState;
            if (canvasModel2 != null) {
                canvasModel2.isEditingTextFullScreen();
                this.viewState.removeActiveNode();
                // The previous tool is remembered so that cancelCrop can restore it. Changing the
                // tool notifies update, which shows the crop bar.
                this.viewState.setCurrentToolAndSavePreviouslySelected(ToolType.CROP);
                trackUserAction(new AnalyticsEvent("document", "doc_change", "crop_tool"));
            }
        } else if (menuItem == this.textMenuItem) {
            this.documentView.resetActiveDrawing();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override // androidx.fragment.app.FragmentActivity, android.app.Activity
    protected void onPause() {
        super.onPause();
        CanvasModel canvasModel = this.viewState;
        if (canvasModel != null && canvasModel.isEditingTextFullScreen()) {
            this.documentView.getActiveDrawingView().endFullScreenTextEdit();
        } else if (this.viewState == null || !this.viewState.isCropping()) {
            this.documentView.releaseResources();
        } else {
            cancelCrop();
        }
        CanvasModel canvasModel2 = this.viewState;
        if (canvasModel2 != null) {
            canvasModel2.saveCurrentTool();
            this.viewState.saveCurrentColor();
        }
        CanvasModel canvasModel3 = this.viewState;
        if (canvasModel3 != null && canvasModel3.hasActiveNode()) {
            this.viewState.removeActiveNode();
        }
        updateContentScale();
        // Removes the saving progress dialog, so it is not shown again when the activity resumes.
        removeDialog(UNIQUE_DIALOG_SAVING_MARKUP);
        CanvasConfigMenu canvasConfigMenu = this.toolbarController;
        if (canvasConfigMenu != null) {
            canvasConfigMenu.deactivateAll();
        }
    }

    @Override // android.app.Activity
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        ActivityTempStorage storage = getStorage();
        if (storage == null) {
            LOG.error("onSaveInstanceState(): storage == null");
            return;
        }
        if (this.mStorageId == null) {
            this.mStorageId = storage.createActivityFolder(this);
        }
        bundle.putSerializable("STATE_STORAGE_ID", this.mStorageId);
        CanvasModel canvasModel = this.viewState;
        // The model is saved only when a document, source info and storage id all exist, because
        // restoreState needs all three to rebuild the screen.
        if (!(canvasModel == null || this.mArchiveInfo == null || canvasModel.getDocument() == null || TextUtils.isEmpty(this.mStorageId))) {
            bundle.putSerializable("evernoteInformation", this.mArchiveInfo);
            bundle.putSerializable("viewState", this.viewState);
            DaltetroDomNodeImpl backgroundLayer = this.viewState.getDocument().getBackgroundLayer();
            if (backgroundLayer != null) {
                CopyOnWriteArrayList<DaltetroDomNode> children = backgroundLayer.getChildren();
                // Each background bitmap is stored under its child index, as restoreState expects.
                // For example, child 0 is saved as "0".
                for (int i = 0; i < children.size(); i++) {
                    DaltetroDomBitmap daltetroDomBitmap = (DaltetroDomBitmap) children.get(i);
                    storage.saveBitmap(this.mStorageId, String.valueOf(i), daltetroDomBitmap.getBitmap());
                }
            }
        }
    }

    @Override // androidx.fragment.app.FragmentActivity, android.app.Activity
    protected void onStart() {
        super.onStart();
    }

    /**
     * The model's tool is rolled back only if it is still CROP, so a tool change made elsewhere is
     * kept. The default bar and the undo control come back either way.
     */
    public void cancelCrop() {
        this.documentView.getActiveDrawingView().resetCrop();
        if (this.viewState.getCurrentlySelectedTool() == ToolType.CROP) {
            this.viewState.setCurrentToolToPreviouslySelectedTool();
        }
        showDefaultActions();
        this.undoRedoControl.setVisibility(View.VISIBLE);
        trackUserAction(new AnalyticsEvent("document", "doc_change", "crop_cancel_button"));
    }

    /**
     * Releases drawing resources before restoring the default bar and undo control, then tracks
     * the apply action.
     */
    public void applyCrop() {
        this.documentView.releaseResources();
        showDefaultActions();
        this.undoRedoControl.setVisibility(View.VISIBLE);
        trackUserAction(new AnalyticsEvent("document", "doc_change", "crop_apply_button"));
    }

    @Override // java.util.Observer
    public void update(Observable observable, Object event) {
        CanvasModel canvasModel = this.viewState;
        if (observable == canvasModel) {
            if (event instanceof EditingTextEvent) {
                if (((EditingTextEvent) event).editTextFullScreen) {
                    showCustomActionBar(R.layout.canvas_abs_text_editing);
                } else {
                    showDefaultActions();
                }
            } else if ((event instanceof ToolChangeEvent) && ((ToolChangeEvent) event).newTool == ToolType.CROP) {
                showCropActionBar();
            }
        }
        updateMenuItems();
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        if (view.getId() == R.id.amsc_back_img) {
            onBackPressed();
        } else if (view.getId() == R.id.amsc_select_img) {
            // With no active account, or for a user who is not advanced, the select button shows
            // the upgrade dialog instead of saving.
            if (ServiceLocator.accountManager().hasActiveAccount()) {
                if (!ScannerActions.isAdvancedUser()) {
                    showUpgradeDialog();
                } else {
                    requestSave();
                }
            } else {
                showUpgradeDialog();
            }
        } else if (view.getId() == R.id.amsc_crop_apply_button_text_tv) {
            if (this.viewState.isEditingTextFullScreen()) {
                this.documentView.getActiveDrawingView().endFullScreenTextEdit();
            } else if (this.viewState.isCropping()) {
                applyCrop();
            }
        } else if (view.getId() == R.id.amsc_crop_cancel_button_text_tv) {
            cancelCrop();
        }
    }

    @Override // android.app.Activity
    public void onBackPressed() {
        if (hasUnsavedChanges()) {
            showSaveDiscardDialog();
            trackUserAction(new AnalyticsEvent("send", "back_button", "show_dialog"));
            return;
        }
        trackUserAction(new AnalyticsEvent("send", "back_button", "navigation"));
        finish();
    }

    @Override
    public boolean isPinLockable() {
        return true;
    }
}
