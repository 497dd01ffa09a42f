/*
 * Hosts a web-page rich-text editor inside an Android view and keeps the Java-side copy of its
 * state: tracked attachments, selection, stats and counts, undo/redo flags and a content-loading
 * state machine. A CeWebView loads the editor page, and a bridge object (CeWebBridge, or
 * MindmapJavascriptBridge for the mind map editor) carries commands to the page and reports page
 * events back through the CeCallbacks methods. Loading runs setRichText, then loadContent2
 * (RTE_CONTENT), then COUNT and RESOURCES queries, then the COMPLETED state, which runs queued
 * tasks and may restore focus. Saving reads ENML synchronously from the page on a worker thread.
 * An ink editor fragment can cover the page and, when closed, sends back one batch of resource
 * insert, update and delete actions.
 */
package com.evernote.note.composer.richtext;

import android.view.inputmethod.InputMethodManager;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.bun.miitmdid.R;
import com.evernote.PrefKeys;
import com.evernote.android.ce.binding.CeApp;
import com.evernote.android.ce.binding.FormDialogElement;
import com.evernote.android.ce.event.ActionDeniedCeEvent;
import com.evernote.android.ce.event.ActionNotificationPipeline;
import com.evernote.android.ce.event.ActionNotificationRequest;
import com.evernote.android.ce.event.ActionNotificationResponse;
import com.evernote.android.ce.event.ActivateAppCeEvent;
import com.evernote.android.ce.event.CeEvent;
import com.evernote.android.ce.event.CeJavascriptEventParser;
import com.evernote.android.ce.event.ContentChangedCeEvent;
import com.evernote.android.ce.event.ContentLoadedCeEvent;
import com.evernote.android.ce.event.CreateTemplateCeEvent;
import com.evernote.android.ce.event.FormDialogRequest;
import com.evernote.android.ce.event.FormDialogResponse;
import com.evernote.android.ce.event.MindMapModeChangedEvent;
import com.evernote.android.ce.event.MindMappingAnalyticsEvent;
import com.evernote.android.ce.event.SetupDoneCeEvent;
import com.evernote.android.ce.event.SnackbarActionNotificationFactory;
import com.evernote.android.ce.formdialogrequest.FormDialogRequestActivity;
import com.evernote.android.edam.HexCodec;
import com.evernote.client.Account2;
import com.evernote.client.BaseSession;
import com.evernote.client.StorageMigrationJob;
import com.evernote.client.tracker.Tracker;
import com.evernote.database.type.Resource;
import com.evernote.eninkcontrol.ENInkControlFragment;
import com.evernote.eninkcontrol.InkControlHost;
import com.evernote.eninkcontrol.InkControlListener;
import com.evernote.eninkcontrol.model.PUSizeF;
import com.evernote.help.PromoPrefs;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.AttachmentList;
import com.evernote.note.composer.NameValueGroup;
import com.evernote.note.composer.richtext.Views.RichViewGroup;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.richtext.ce.AttachmentCe;
import com.evernote.note.composer.richtext.ce.CeCallbacks;
import com.evernote.note.composer.richtext.ce.CeCommandDialog;
import com.evernote.note.composer.richtext.ce.CeWebBridge;
import com.evernote.note.composer.richtext.ce.CeWebView;
import com.evernote.note.composer.richtext.ce.ClipboardHandler;
import com.evernote.note.composer.richtext.ce.FakeScrollbar;
import com.evernote.note.composer.richtext.ce.JavascriptCommand;
import com.evernote.note.composer.richtext.ce.JavascriptConsoleLogger;
import com.evernote.note.composer.richtext.ce.MindmapJavascriptBridge;
import com.evernote.note.composer.richtext.ce.RichTextResourceClient;
import com.evernote.note.composer.richtext.ce.UndoRedoState;
import com.evernote.provider.NotebookUtil;
import com.evernote.publicinterface.PublicUris;
import com.evernote.ui.JSKeywordSearchInfo;
import com.evernote.ui.bubblefield.StretchScrollView;
import com.evernote.ui.helper.UiHelper;
import com.evernote.ui.note.CeNoteFragment;
import com.evernote.ui.note.CeNoteRichTextListener;
import com.evernote.ui.note.SharedTemplateData;
import com.evernote.ui.templates.gallery.TemplateGalleryActivity;
import com.evernote.util.SystemServices;
import com.evernote.util.DeviceQuirks;
import com.evernote.util.PremiumFeatureGate;
import com.evernote.util.ServiceLocator;
import com.evernote.util.HandwritingUtils;
import com.evernote.util.FileUtils2;
import com.evernote.util.JsonBuilder;
import com.evernote.util.KeyboardUtils;
import com.evernote.util.LogUtil;
import com.evernote.util.MimeResolver;
import com.evernote.util.SoftKeyboardDetector;
import com.evernote.util.SystemUtils;
import com.evernote.util.TextUtil;
import com.evernote.util.ToastUtils;
import com.evernote.util.ViewUtils;

import app.common.support.AccountTypeResolver;
import account3.BusinessRole;
import app.component.ComponentFinder;
import app.diagnostics2.BreadcrumbWriter;
import app.diagnostics2.DebugTrace;
import editor.Editor;
import editor.EditorManager;
import app.undo.UndoState;
import editor.loader.EditorListener;
import app.errors.AppException;
import app.contact.HexUtils;
import app.graphics.PageSignature;
import app.notebook.Attachment2;
import app.ink.InkException;
import app.ink.InkViewHost;
import util.locale.LocaleKt;
import logging2.TagLogger;
import app.notes.NoteLinkUtils;
import app.note.persist.MetaInfo;
import outline.OutlineHelper;
import outline.OutlineMode;
import com.evernote.help.ThrottledQueueRunner.ItemConsumer;
import java.util.Optional;
import account2.ServiceLevel;
import app.di.TemplateMenuHelper;
import app.search.ContentSearch;
import theme.ThemeKt;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.Single;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Implements CeCallbacks so the bridge can deliver page events here, forwards CeCommandDialog
 * commands straight to the bridge through onCommand, and receives soft keyboard open and close
 * changes through onSoftKeyboardStateChanged.
 */
public class RichTextComposerCe extends RichTextComposer<CeNoteFragment> implements CeCallbacks, CeCommandDialog.CommandListener, SoftKeyboardDetector.SoftKeyboardListener {

    protected static final TagLogger logger = TagLogger.forClass(RichTextComposerCe.class);
    /**
     * Static, so all composer instances share it; onCeEvent compares the time of each
     * ActionDeniedCeEvent with it to detect two denials less than 500 ms apart.
     */
    private static long lastDeniedTime;
    /**
     * Commands whose on/off state the page tracks: getContent writes their list into the init
     * script as ${trackStateChanges}, and onStyleChanged reads the reported state to activate the
     * matching toolbar toggles.
     */
    private static final JavascriptCommand.CeCommand[] stateCommands = {JavascriptCommand.CeCommand.BOLD, JavascriptCommand.CeCommand.ITALIC, JavascriptCommand.CeCommand.UNDERLINE,
            JavascriptCommand.CeCommand.HIGHLIGHT, JavascriptCommand.CeCommand.SUPERSCRIPT, JavascriptCommand.CeCommand.SUBSCRIPT, JavascriptCommand.CeCommand.STRIKETHROUGH};
    /**
     * Commands whose current value the page tracks, written into the init script as
     * ${trackValueChanges}.
     */
    private static final JavascriptCommand.CeCommand[] valueCommands = {JavascriptCommand.CeCommand.FONT_NAME, JavascriptCommand.CeCommand.FONT_SIZE};
    /**
     * Commands whose enabled flag the page tracks (${trackEnabledChanges}); onStyleChanged turns
     * these flags into undo/redo state and into the enabled state of the checkbox, list and indent
     * buttons.
     */
    private static final JavascriptCommand.CeCommand[] enabledCommands = {JavascriptCommand.CeCommand.UNDO, JavascriptCommand.CeCommand.REDO, JavascriptCommand.CeCommand.INSERT_TODO,
            JavascriptCommand.CeCommand.INSERT_UNORDERED_LIST, JavascriptCommand.CeCommand.INSERT_ORDERED_LIST, JavascriptCommand.CeCommand.INDENT, JavascriptCommand.CeCommand.OUTDENT};
    /**
     * startInkEditor3 both adds the ink fragment under this tag and looks it up by the same tag
     * when restoring after saved state, so the two uses must stay equal.
     */
    private static final String INK_TAG = "INK_CONTROL_FRAGMENT";
    /**
     * Milliseconds the insertion Completables sleep before acting when the ceDelayAttach test pref
     * is on.
     */
    private static final int DELAY_FOR_TESTING = 3000;
    /**
     * Holds the undo/redo available and enabled flags the toolbar shows; handed to the web view in
     * onFinishInflate and returned by getEditorState.
     */
    protected final UndoRedoState undoManager;
    TemplateMenuHelper templatesSource;
    /**
     * Serializes events and responses into the raw JSON strings sent to the page with setRawData.
     */
    CeJavascriptEventParser eventParser;
    EditorManager editorFactory;
    /**
     * Whether focus and keyboard should come back on resume or after loading; stored in saved
     * state, recomputed in onEditorHidden, and always cleared once loadContent2 has finished
     * loading.
     */
    protected boolean showKeyboardOnResume = true;
    /**
     * Null until createEditorBridge runs; each editor switch shuts the old bridge down and
     * replaces it.
     */
    @Nullable
    public CeWebBridge bridge;
    /**
     * Null when the view stub was never inflated or after handleRenderError destroyed it;
     * isWebViewUsable also checks webViewFailed.
     */
    @Nullable
    protected CeWebView webView;
    /**
     * Kept so a key listener set before the web view existed can still be put on it in
     * onAttachedToWindow.
     */
    View.OnKeyListener keyListener;
    /**
     * Filled by updateCount2 from the page's COUNT reply; a field missing from a reply keeps its
     * previous value, and all stay 0 until the first reply.
     */
    protected int charCount;
    protected int charCountNoSpaces;
    protected int wordCount;
    protected int lineCount;
    protected int paragraphCount;
    /**
     * Stored so a listener set before onFinishInflate can be handed to findController once it
     * exists.
     */
    protected FinderCallbacks.FindListener findListener;
    protected FinderCallbacks findController;
    /**
     * onEditorHidden creates it and counts it down when its STATS reply arrives, so saveState can
     * wait up to one second for a fresh selection.
     */
    protected CountDownLatch selectionLatch;
    /**
     * Scrollbar view outside the web view: its offset follows the web view's scroll and its height
     * follows the web view's layout height.
     */
    FakeScrollbar fakeScrollbar;
    /**
     * Found in the fragment's view; onScrolled moves it up by the web view's scroll offset, and
     * its laid-out height sets pageCount.
     */
    protected ViewGroup scrollContainer;
    /**
     * Changed only by switchContentLoadingState2; once it reaches COMPLETED it never changes
     * again.
     */
    ContentLoadingState loadingState = ContentLoadingState.INIT;
    /**
     * Selects which bridge class is created, whether content changes are handled (not for the mind
     * map), and canPastePlain through isUno.
     */
    private Editor editor;
    /**
     * Set by setRichText when canPastePlain is true; getContent writes its title and source fields
     * into the init script and then sets it back to null, so it is used for one script only.
     */
    private MetaInfo pendingMetaInfo;
    private CeNoteRichTextListener ceNoteListener;
    /**
     * Shows notification requests from the page as snackbars; the responses are observed in the
     * constructor and returned to the page as RESOLVE_ACTION_NOTIFICATION.
     */
    private final ActionNotificationPipeline actionNotificationPipeline;
    /**
     * Page reference of the attachment whose menu or link was last opened; used by
     * updateAttachment, replaceAttachment2 and attachment insertion, and reset to null when the
     * page reports that reference removed.
     */
    protected String attachmentEditRef;
    /**
     * Each keyboard change removes the previous task before posting a new one, so only the last
     * change within 500 ms is acted on.
     */
    private Runnable pendingKeyboardTask;
    /**
     * These listeners are removed in onDetachedFromWindow when they are set.
     */
    private ViewTreeObserver.OnGlobalFocusChangeListener focusChangeListener;
    private SoftKeyboardDetector globalLayoutListener;
    private View.OnLayoutChangeListener scrollLayoutListener;
    /**
     * Built with the no-argument constructor, so it uses the looper of the thread that constructs
     * the view; message 101 carries delayed loading-state changes and 102 fires a pending
     * editor-switch callback.
     */
    @SuppressLint("HandlerLeak")
    protected Handler handler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the fragment has exited are dropped, so a delayed
            // loading-state change cannot open dialogs for a closed note.
            if (fragment.mbIsExited) {
                return;
            }
            switch (msg.what) {
                // Sent by switchContentLoadingState2 for a delayed switch: obj holds the state's
                // enum name and arg1 the message id for the dialog.
                case 101:
                    switchContentLoadingState2(ContentLoadingState.valueOf((String) msg.obj), 0L, msg.arg1);
                    break;
                // Sent 300 ms after a page finishes loading while an editor switch waits; the
                // callback runs once and is cleared so a later page load cannot run it again.
                case 102:
                    if (pendingSwitchCallback != null) {
                        logger.debug("mEditorSwitchObservable gets notified.");
                        pendingSwitchCallback.onAction();
                        pendingSwitchCallback = null;
                    }
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };
    /**
     * Height of scrollContainer in density-independent pixels plus one, or -1 before its first
     * layout; e.g. a 240 px container at density 2 gives 121. updateMargin sends it as the page's
     * top margin, and requestFocusFromTitle taps at this height.
     */
    int pageCount = -1;
    @Nullable
    private RichTextComposer.ActionCallback pendingSwitchCallback;
    int pendingIndex = -1;
    /**
     * True from scheduling a margin update until its Runnable runs; updateMargin sends nothing
     * meanwhile, so only the scheduled run sends the margin.
     */
    boolean scrollSyncPending = false;
    /**
     * Attachments believed to be in the page, looked up by hash and page reference; parseResources
     * swaps in a fresh list built from what the page reports.
     */
    AttachmentList attachments = new AttachmentList();
    /**
     * Attachments read from saved state; getAttachmentByUri matches an old URI against them and
     * then maps to a current attachment through the hash.
     */
    AttachmentList restoredAttachments = new AttachmentList();
    /**
     * Last first line the page reported; getRichText returns it, and applyStatsJson overwrites it
     * with null when a stats reply lacks it.
     */
    private String firstLine = null;
    /**
     * Starts true; loading content sets it false, and later page stats or content-change events
     * set it from their isEmpty value.
     */
    private boolean contentEmpty = true;
    protected int linkCount = 0;
    protected int tableCount = 0;
    /**
     * Tasks waiting for loading to reach COMPLETED; runAfterContentLoaded adds to it and
     * switchContentLoadingState2 drains it once.
     */
    private final List<Runnable> contentLoadedTasks = new ArrayList<>();
    /**
     * Parent view the ink container was moved into; removeInkFragment removes the container from
     * it.
     */
    private ViewGroup inkContainer2;
    /**
     * Last enabled flag the page reported for CREATE_TEMPLATE; one of the four conditions in
     * isCreateTemplateEnabled.
     */
    private boolean createTemplateEnabled = false;
    /**
     * Selection strings as the page reports them, with the literal text null stored as Java null;
     * lastSelection outlives focus loss and is what restoreLastSelection, clearAll and saveState
     * fall back to.
     */
    protected String selection = null;
    protected String lastSelection = null;
    /**
     * RTE_FOCUS requests sent and not yet answered; while above zero, onStyleChanged ignores the
     * selection the page reports.
     */
    protected AtomicInteger pendingFocusCount = new AtomicInteger();
    /**
     * Empty until a stats reply carries isDirty; every reader treats empty as not dirty.
     */
    protected Optional<Boolean> dirtyState = Optional.empty();
    /**
     * Set when the soft keyboard first opens; requestFocusFromTitle then skips its synthetic tap
     * and stops forcing focus.
     */
    protected boolean keyboardOpened = false;
    /**
     * Set when onFinishInflate throws; isBridgeReady and isWebViewUsable then return false, so
     * nearly every page call becomes a no-op.
     */
    private boolean webViewFailed = false;
    /**
     * Ink-signed attachments handed to the ink editor when it opened; closeInkEditor sends a
     * delete for each one missing from the pages it gets back.
     */
    protected List<Attachment> filtered = new ArrayList<>();
    /**
     * In debug builds the forced ENML test content is used for the first setRichText only; this
     * flag turns it off afterwards.
     */
    protected boolean useLocalContent = true;
    /**
     * Set after undo or redo when canPastePlain is true, so the following content-change handling
     * leaves the undo/redo flags alone; that handling clears it.
     */
    private boolean createTemplatePending = false;
    /**
     * Cleared in onDetachedFromWindow.
     */
    private io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();
    /**
     * Posted by resetInkState 200 ms later and cancelled by stopShowKeyboard2; shows the soft
     * keyboard only if the web view is still usable.
     */
    private Runnable showKeyboardTask = new Runnable() {
        @Override
        public void run() {
            if (!isWebViewUsable()) {
                return;
            }
            keyboardHelper.showSoftInput(webView, InputMethodManager.SHOW_IMPLICIT);
        }
    };

    public RichTextComposerCe(Context context) {
        this(context, null);
    }

    /**
     * The editor type comes from editorFactory when the account reports isInvalidated, and is the
     * default editor otherwise; the notification pipeline is set up in both cases.
     */
    public RichTextComposerCe(Context context, AttributeSet attrs) {
        super(context, attrs);
        stopInputFromKeyboard2();
        applyHorizontalPadding(true);
        undoManager = new UndoRedoState(this);
        if (!isInEditMode() && fragment != null) {
            fragment.refreshToolbar();
        }

        Account2 account = ViewUtils.getAccount4(this);
        if (account.isInvalidated()) {
            ComponentFinder.INSTANCE.getFromContext(context, RichTextComposerListener.class).onComposerReady(this);
            editor = editorFactory.getCurrentEditor();
        } else {
            editor = Editor.Companion.getDefaultEditor();
        }

        // Responses from the snackbar pipeline arrive on the main thread and are forwarded to the
        // page; they are dropped while no bridge exists.
        actionNotificationPipeline = new ActionNotificationPipeline(new SnackbarActionNotificationFactory(this));
        actionNotificationPipeline.observeResponses().observeOn(AndroidSchedulers.mainThread()).subscribe(new io.reactivex.functions.Consumer<ActionNotificationResponse>() {
            @Override
            public void accept(ActionNotificationResponse actionNotificationResponse) {
                RichTextComposerCe composer = RichTextComposerCe.this;
                if (composer.bridge != null) {
                    String payload = eventParser.toMessage(actionNotificationResponse);

                    composer.bridge.execute(new JavascriptCommand.JavascriptCommandBuilder(JavascriptCommand.CeCommand.RESOLVE_ACTION_NOTIFICATION)
                            .setRawData(payload));
                }
            }
        });
    }

    /**
     * Asks the page for STATS and applies the reply through applyStats before running the
     * callback; without a ready bridge nothing is sent and the callback never runs, so callers
     * waiting on it (such as verifyDirtyState2) get no answer.
     */
    private void updateStats2(final Runnable callback) {
        if (!isBridgeReady()) {
            return;
        }
        logger.debug("updateStats(): " + SystemUtils.getStackTraceString(5));
        bridge.queryValue(new JavascriptCommand.JavascriptCommandBuilder(JavascriptCommand.CeCommand.STATS), callback != null,
                new ItemConsumer<String>() {
                    @Override
                    public void accept(String value) {
                        applyStats(value);
                        if (callback != null) {
                            callback.run();
                        }
                    }
                });
    }

    /**
     * Builds an attachment for a page returned by the ink editor, giving it the page's name as
     * reference, its ink signature and a handwriting bundle; on IOException it shows a toast and
     * returns null, and closeInkEditor then skips that page.
     */
    @Nullable
    private AttachmentCe createAttachmentFromEntry(Attachment2 page) {
        AttachmentCe result = null;
        try {
            result = new AttachmentCe(context, page.uri, 11, null, page.mime, -1L, null, page.hash);

            result.reference = page.name;
            result.inkSignature = PageSignature.fromUri(context, result.getUri(), result.mime);
            result.appData = HandwritingUtils.createHandwritingBundle();
        } catch (IOException e) {
            logger.error("Failed to create Attachment", e);
            ToastUtils.show(R.string.failed_to_attach_file, Toast.LENGTH_LONG);
        }
        return result;
    }

    /**
     * Maps toolbar button ids to page commands; formatting commands go through sendEditorCommand,
     * which records an analytics event and drops the command when the bridge isn't ready.
     */
    @Override
    protected View.OnClickListener createFormattingListener() {
        return new OnClickListener() {

            public void handleClick(final int id) {
                try {
                    switch (id) {
                        case R.id.menu_bold:
                            sendCommandWithTag(JavascriptCommand.CeCommand.BOLD, "bold");
                            break;
                        case R.id.italic:
                            sendCommandWithTag(JavascriptCommand.CeCommand.ITALIC, "italic");
                            break;
                        case R.id.menu_strikethrough:
                            sendCommandWithTag(JavascriptCommand.CeCommand.STRIKETHROUGH, "strikethrough");
                            break;
                        case R.id.menu_highlight:
                            sendCommandWithTag(JavascriptCommand.CeCommand.HIGHLIGHT, "highlighter");
                            break;
                        case R.id.menu_underline:
                            sendCommandWithTag(JavascriptCommand.CeCommand.UNDERLINE, "underline");
                            break;
                        case R.id.menu_superscript:
                            sendCommandWithTag(JavascriptCommand.CeCommand.SUPERSCRIPT, "superscript");
                            break;
                        case R.id.menu_subscript:
                            sendCommandWithTag(JavascriptCommand.CeCommand.SUBSCRIPT, "subscript");
                            break;
                        case R.id.menu_snippet:
                            fragment.showSnippets(null);
                            break;
                        case R.id.checkbox:
                            sendCommandAndHelp(JavascriptCommand.CeCommand.INSERT_TODO, "checkbox", "fd_markup_list");
                            updateStatsNoCallback();
                            break;
                        case R.id.menu_bulleted_list:
                            sendCommandAndHelp(JavascriptCommand.CeCommand.INSERT_UNORDERED_LIST, "bulleted_list", "fd_markup_list");
                            break;
                        case R.id.menu_numbered_list:
                            sendCommandAndHelp(JavascriptCommand.CeCommand.INSERT_ORDERED_LIST, "numbered_list", "fd_markup_list");
                            break;
                        case R.id.menu_indent:
                            sendCommandAndHelp(JavascriptCommand.CeCommand.INDENT, "indent_right", "fd_sublists");
                            break;
                        case R.id.menu_outdent:
                            sendCommandAndHelp(JavascriptCommand.CeCommand.OUTDENT, "indent_left", "fd_sublists");
                            break;
                        case R.id.menu_horizontal_rule:
                            sendCommandWithTag(JavascriptCommand.CeCommand.INSERT_HORIZONTAL_RULE, "horizontal_rule");
                            break;
                        // Pastes the clipboard as plain text; the edit-as-text entry below sends
                        // SIMPLE_TEXT instead.
                        case R.id.menu_strip_formatting:
                            pasteSimple();
                            break;
                        case R.id.menu_edit_as_text:
                            insertSimpleText();
                            break;
                    }
                } catch (Exception e) {
                    // Any exception from a button is logged and reported so a failing command
                    // cannot crash the click handler.
                    logger.error("mBtnClickListener()::Error=", e);
                    SystemUtils.reportException(e);
                }
            }

            // The toolbar hears about the click before the command is sent.
            @Override
            public void onClick(View view) {
                toolbar.onButtonClicked(view);
                handleClick(view.getId());
            }
        };
    }

    /**
     * Reported to the page in CREATE_TEMPLATE as the ink availability flag; it is the fragment's
     * initialized state.
     */
    private boolean isInkAvailable() {
        return fragment.isInitialized();
    }

    /**
     * Feeds ${darkMode} in the init script; false whenever the fragment or its host activity is
     * missing or the host is not an AppCompatActivity.
     */
    private Boolean isDarkModeEnabled() {
        if (this.fragment != null
                && this.fragment.getHostActivity() != null
                && fragment.getHostActivity() instanceof AppCompatActivity) {
            AppCompatActivity activity = (AppCompatActivity) fragment.getHostActivity();
            return ThemeKt.getDarkTheme(activity);
        } else {
            return false;
        }
    }

    /**
     * Switches the editor page. Only when the factory returns a different editor and a web view
     * exists is the page reloaded, with the callback kept until message 102 fires after
     * onPageFinished; otherwise the callback runs at once, and with an unusable web view it never
     * runs.
     */
    @Override
    public void bindActions(Editor type, @NonNull RichTextComposer.ActionCallback callback) {
        if (!isWebViewUsable()) {
            return;
        }
        // The factory decides the editor actually used, which may differ from the one requested;
        // comparing with the current editor avoids reloading the same page.
        Editor actualNew = editorFactory.switchToEditor(type);
        if (actualNew != editor) {
            editor = actualNew;
            if (webView != null) {
                pendingSwitchCallback = callback;
                // The bridge must be recreated before the new editor page is loaded
                removeJsBridge();
                createEditorBridge();

                // Debug builds ask the factory for the URL through loadEditorUrl; other builds
                // load the editor's file URL directly.
                if (ServiceLocator.features().isDebug()) {
                    loadEditorUrl();
                } else {
                    webView.loadUrl(editor.getFileUrl());
                }

                logger.debug(String.format("load new editor at : %s, editor is: %s", editor.getFileUrl(), editor.name()));
            } else {
                logger.debug("editor not changed : " + editor.name());
                callback.onAction();
            }
        } else {
            logger.debug("editor not changed : " + editor.name());
            callback.onAction();
        }
    }

    /**
     * True only when a web view exists and it reports a hardware keyboard in use; focus code uses
     * it to avoid popping the soft keyboard or clearing focus.
     */
    public boolean isWebViewReady() {
        return webView != null && webView.isHardwareKeyboardUsed();
    }

    /**
     * Wraps verifyDirtyState2 in a Single; since that callback never runs without a ready bridge,
     * the Single then never emits.
     */
    public Single<Boolean> verifyDirtyStateObservable() {
        return Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(final SingleEmitter<Boolean> emitter) throws Exception {
                verifyDirtyState2(new ItemConsumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) {
                        emitter.onSuccess(aBoolean);
                    }
                });
            }
        });
    }

    @Override
    public UndoState getEditorState() {
        return this.undoManager;
    }

    public boolean isWebViewBusy() {
        return webView != null && webView.isBusy();
    }

    /**
     * Refreshes stats so dirtyState matches the page; if the page says dirty, runs the
     * content-changed handling and clears the fragment's dirtyCheckPending before passing the flag
     * (false when unknown) to the callback.
     */
    public void verifyDirtyState2(final ItemConsumer<Boolean> callback) {
        logger.debug("verifyDirtyState()");
        updateStats2(new Runnable() {
            @Override
            public void run() {
                logger.debug("verifyDirtyState(): after updateStats() " + dirtyState.orElse(false));
                if (dirtyState.orElse(false)) {
                    onContentChanged2(null);
                    fragment.dirtyCheckPending = false;
                }
                callback.accept(dirtyState.orElse(false));
            }
        });
    }

    public boolean hasWebViewFocus() {
        return webView != null && webView.hasFocus();
    }

    /**
     * Needs both a bridge and a successful inflation; isWebViewUsable checks the web view instead
     * of the bridge.
     */
    protected boolean isBridgeReady() {
        return bridge != null && !webViewFailed;
    }

    /**
     * Pops the keyboard only when no hardware keyboard is in use and the ink editor is closed.
     */
    public void requestEditorFocus() {
        requestFocus(!isWebViewReady() && !inkEditorOpen);
    }

    /**
     * popKeyboard does not show the keyboard here; resetInkState posts showKeyboardTask to run 200
     * ms later.
     */
    public void requestFocus(boolean popKeyboard) {
        if (!isWebViewUsable()) {
            return;
        }

        webView.requestFocus();

        if (popKeyboard) {
            resetInkState();
        }
    }

    /**
     * Handles a page request for a menu: a tracked attachment opens the attachment menu and
     * records its reference; otherwise a non-empty href opens an options sheet, and the chosen
     * option id goes back as OPTION_SELECTED together with the original event object.
     */
    @Override
    public void onShowOptions(final JSONObject object) throws JSONException {
        if (!isBridgeReady()) {
            return;
        }

        // Returns null both for objects without a hash and for untracked attachments; either way
        // the href path below is tried.
        final Attachment attachment = createAttachmentFromJsonOrNull(object);
        if (attachment != null) {
            attachmentEditRef = object.getString("reference");
            richTextListener.showAttachmentMenu(attachment);
            return;
        }

        // getString throws JSONException to the caller when the object has no href.
        String href = object.getString("href");
        String title = object.has("title") ? object.getString("title") : null;
        if (!TextUtils.isEmpty(href)) {
            NameValueGroup group = new NameValueGroup(href, title);
            for (Iterator<String> iter = object.keys(); iter.hasNext(); ) {
                String key = iter.next();
                // ceOptions supplies the selectable entries as id/text pairs; a malformed
                // ceOptions only logs, keeping the entries added before the error. Every key other
                // than href and title becomes an extra.
                if (key.equals("ceOptions")) {
                    try {
                        JSONArray optionsArray = object.getJSONObject(key).getJSONArray("optionsArray");
                        for (int i = 0; i < optionsArray.length(); ++i) {
                            JSONObject optionObject = optionsArray.getJSONObject(i);
                            group.entries.add(new NameValueGroup.NameValueEntry(optionObject.getString("id"), optionObject.getString("text")));
                        }
                    } catch (JSONException e) {
                        logger.warn("Error getting ceOptions", e);
                    }
                } else if (!key.equals("href") && !key.equals("title")) {
                    group.extras.put(key, object.get(key).toString());
                }
            }
            // The callback captures the original object, so the page receives the same event it
            // sent together with the selected id.
            richTextListener.showOptions(group, new RichTextComposer.StringCallback() {
                @Override
                public void onValue(String id) {
                    bridge.executeForResult(new JavascriptCommand.JavascriptCommandBuilder(JavascriptCommand.CeCommand.OPTION_SELECTED)
                            .setData(JsonBuilder.builder().put("showEvent", object).put("selectedOptionId", id)), true, null);
                }
            });

        } else {
            logger.warn("onMoreOptions called for unknown object");
        }
    }

    @Override
    public boolean isRichTextReady() {
        return minTextIndex > 0;
    }

    /**
     * All four must hold: content not empty, the page enables CREATE_TEMPLATE, the fragment is not
     * in forced-save state, and canPastePlain is true.
     */
    public boolean isCreateTemplateEnabled() {
        Log.d("isCreateTEmplateEnabled", "isCreateTemplateEnabled() mIsEmpty is:" + contentEmpty + " mCreateTemplateEnabled is:" + createTemplateEnabled + " isNewNote is:" + fragment.isForcedSave() + " isUno is:" + canPastePlain());
        return !contentEmpty && createTemplateEnabled && !fragment.isForcedSave() && canPastePlain();
    }

    /**
     * Gaining focus starts editing; the keyboard is shown only when asked and the ink editor is
     * closed.
     */
    @Override
    public void onFocusChanged2(boolean gained, boolean showKeyboard) {
        if (gained) {
            logger.debug("onFocusChanged(): startEditing");
            fragment.startEditing();
        }
        if (showKeyboard && !inkEditorOpen) {
            logger.debug("onFocusChanged(): show keyboard!");
            KeyboardUtils.showKeyboard2(activity, activity.getCurrentFocus());
        }
    }

    // check if current editor is mind map editor instead of CE
    public boolean isMindMapEditor() {
        return editor == Editor.MIND_MAP;
    }

    /**
     * True only in the COMPLETED state, which is final, so once true it stays true for this
     * composer.
     */
    public boolean isContentLoaded() {
        return loadingState == ContentLoadingState.COMPLETED;
    }

    /**
     * Applies a resource diff from the page: removed entries leave the tracked list, added entries
     * with an unknown hash/reference pair are parsed and added. A null diff triggers a full
     * RESOURCES query instead. The note is marked changed only when something changed after
     * loading completed, so resources reported during the initial load do not dirty the note.
     */
    @Override
    public void onResourcesChanged2(final JSONObject value) {
        boolean contentChanged = false;
        if (value != null) {
            try {
                // Removing needs both hash and reference; the reference alone is enough to clear
                // attachmentEditRef, and each removed entry is recorded as a breadcrumb either
                // way.
                if (value.has("removed")) {
                    JSONArray removed = value.optJSONArray("removed");
                    if (removed != null) {
                        for (int i = 0; i < removed.length(); i++) {
                            JSONObject removedResource = removed.optJSONObject(i);
                            if (removedResource != null) {
                                String reference = removedResource.optString("reference");

                                if (reference == null) {
                                    logger.warn("***TODO*** onResourcesChanged(): while removing, ref is NULL");
                                }
                                if (attachmentEditRef != null && reference != null && TextUtils.equals(attachmentEditRef, reference)) {
                                    logger.debug("onResourcesChanged unsetting mAttachmentEditRef from " + attachmentEditRef + " to null since it was removed");
                                    attachmentEditRef = null;
                                }

                                String hash = removedResource.has("hash") ? removedResource.optString("hash") : null;
                                if (attachments != null && hash != null && reference != null) {
                                    logger.debug("onResourcesChanged(): removed " + hash + "/" + reference);
                                    attachments.remove(hash, reference);
                                    contentChanged = true;
                                }
                                BreadcrumbWriter.recordRemoved(removedResource);
                            }
                        }
                    }
                }

                // Entries without a hash, or whose hash and reference are already tracked, are
                // skipped; a parse failure only logs and moves on to the next entry.
                if (value.has("added")) {
                    JSONArray added = value.optJSONArray("added");
                    if (added != null) {
                        for (int i = 0; i < added.length(); i++) {
                            JSONObject addedRes = added.optJSONObject(i);
                            if (addedRes != null) {
                                String hash = addedRes.has("hash") ? addedRes.optString("hash") : null;
                                String reference = addedRes.optString("reference");

                                // skip resources without a hash and ones that are already known
                                if (hash == null || attachments == null || attachments.find(hash, reference) != null) {
                                    continue;
                                }

                                try {
                                    AttachmentCe attachment = createAttachmentFromJson(addedRes, hash);
                                    // A missing URI, or one whose text is the word null, is
                                    // reported instead of tracked, so such a resource never enters
                                    // the attachment list.
                                    if (attachment.getUri() == null || "null".equals(attachment.getUri().toString())) {
                                        BreadcrumbWriter.recordNullUri(addedRes);
                                        SystemUtils.reportException(new AppException("Potential data loss issue, resource returned from CE has null URI"));
                                    } else {
                                        logger.debug("onResourcesChanged(): added " + hash + " " + attachment);
                                        attachments.add(attachment, hash);
                                        contentChanged = true;
                                    }
                                } catch (Exception e) {
                                    logger.error("onResourcesChanged(): Can't parse returned resource", e);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                logger.error("onResourcesChanged()", e);
            }
        } else {
            requestResources(false, null);
        }

        if (contentChanged && isContentLoaded()) {
            markChanged(true);
        }
    }

    /**
     * Needs only the web view and a successful inflation; unlike isBridgeReady it does not need a
     * bridge.
     */
    protected boolean isWebViewUsable() {
        return (webView != null) && !webViewFailed;
    }

    /**
     * True for the editor's isUno type; the init script fields, undo/redo handling,
     * create-template state and search highlighting all branch on it.
     */
    @Override
    public boolean canPastePlain() {
        return editor.isUno();
    }

    /**
     * Reloads the current editor page; debug builds go through loadEditorUrl, which may take the
     * URL from the factory.
     */
    public void reloadEditor() {
        if (!isWebViewUsable()) {
            return;
        }
        if (webView != null) {
            if (ServiceLocator.features().isDebug()) {
                loadEditorUrl();
            } else {
                webView.loadUrl(editor.getFileUrl());
            }
        }
    }

    /**
     * Builds the page's init script from an asset by replacing ${...} placeholders; strings go
     * through JSONObject.quote so they become valid script string literals (a title a"b becomes
     * "a\"b"), while booleans and numbers are inserted bare. Returns null if reading or
     * substituting throws an Exception.
     */
    @WorkerThread
    @Override
    public String getContent() {
        logger.debug("getCeInit");
        try {
            Account2 account = ViewUtils.getAccount4(this);
            // An account that does not report isInvalidated gets an empty script.
            if (!account.isInvalidated()) {
                return "";
            }
            // canPastePlain selects init.js; otherwise init_classic.js is used, which only
            // receives the common fields and the placeholder text.
            final String InitJS = FileUtils2.readAssetAsText(context, canPastePlain() ? "ce_local/init.js" : "ce_local/init_classic.js").toString();

            String finalEditorSource = InitJS
                    .replace("${mutationObserver}", String.valueOf(PrefKeys.useCommonEditorMutationObserver.getValue()))
                    .replace("${phoneNumber}", String.valueOf(PrefKeys.ceePhoneNumberEnabled.getValue()))
                    .replace("${ceDebug}", String.valueOf(PrefKeys.TestPrefKeys.ceDebug.getValue()))
                    .replace("${trackStateChanges}", JavascriptCommand.CeCommand.toCommandList(stateCommands))
                    .replace("${trackValueChanges}", JavascriptCommand.CeCommand.toCommandList(valueCommands))
                    .replace("${trackEnabledChanges}", JavascriptCommand.CeCommand.toCommandList(enabledCommands))
                    .replace("${locale}", "'" + LocaleKt.toLocaleCode(Locale.getDefault()) + "'")
                    .replace("${richlinkEnabled}",
                            String.valueOf(ServiceLocator.features().isFeatureAllowedForAccount(
                                    PremiumFeatureGate.PremiumFeature.RICH_LINKS,
                                    account)));

            // Only the mind map editor reads the stored per-note outline mode; every other editor
            // gets false.
            if (isMindMapEditor()) {
                finalEditorSource = finalEditorSource.replace("${outlineModeEnabled}",
                        String.valueOf(OutlineHelper.INSTANCE.getOutlineMode(context, account, fragment.getNoteGuid()) == OutlineMode.OUTLINE));
            } else {
                finalEditorSource = finalEditorSource.replace("${outlineModeEnabled}", String.valueOf(false));
            }

            // Note, notebook, user and template fields are filled only for the canPastePlain
            // editor.
            if (canPastePlain()) {
                String noteGuid = fragment.getNoteGuid();
                String notebookGuid = fragment.getNotebookGuid();
                boolean isNewNote = fragment.isForcedSave();

                SharedTemplateData sharedTemplate = fragment.getSharedTemplateData();
                String notebookShard = null;
                // The shard comes from a shared template that has one, else from the notebook
                // record of a non-linked note (which also replaces notebookGuid), else from the
                // account.
                if (sharedTemplate.isSharedTemplate() && !sharedTemplate.getShardId().isEmpty()) {
                    notebookShard = sharedTemplate.getShardId();
                } else if (!fragment.isLinked()) {
                    NotebookUtil.NotebookRecord nb = account.getNotebookProvider().getNotebookInfo(notebookGuid);
                    if (nb != null) {
                        notebookShard = nb.shardId;
                        notebookGuid = nb.notebookGuid;
                    }
                }

                if (notebookShard == null) {
                    notebookShard = account.getAccountInfo().getShardId();
                }

                finalEditorSource = finalEditorSource
                        .replace("${noteGuid}", JSONObject.quote(noteGuid))
                        .replace("${newNote}", String.valueOf(isNewNote))
                        .replace("${notebookGuid}", JSONObject.quote(notebookGuid)).replace("${shareKey}", JSONObject.quote(sharedTemplate.getSharedKey()));

                // Missing metadata fields become the empty literal ''; pendingMetaInfo is then
                // cleared, so a second script without new metadata gets all empty fields.
                if (pendingMetaInfo != null) {
                    finalEditorSource = finalEditorSource
                            .replace("${noteTitle}", pendingMetaInfo.getTitle() != null ? JSONObject.quote(pendingMetaInfo.getTitle()) : "''")
                            .replace("${placeholder}", JSONObject.quote(textHint))
                            .replace("${noteSource}", pendingMetaInfo.getSource() != null ? JSONObject.quote(pendingMetaInfo.getSource()) : "''")
                            .replace("${noteSourceURL}", pendingMetaInfo.getSourceUrl() != null ? JSONObject.quote(pendingMetaInfo.getSourceUrl()) : "''")
                            .replace("${noteSourceApplication}", pendingMetaInfo.getSourceApplication() != null ? JSONObject.quote(pendingMetaInfo.getSourceApplication()) : "''")
                            .replace("${noteContentClass}", pendingMetaInfo.getContentClass() != null ? JSONObject.quote(pendingMetaInfo.getContentClass().toString()) : "''");
                    pendingMetaInfo = null;
                } else {
                    logger.debug("metaInfo is null");

                    finalEditorSource = finalEditorSource
                            .replace("${noteTitle}", "''")
                            .replace("${placeholder}", JSONObject.quote(textHint))
                            .replace("${noteSource}", "''")
                            .replace("${noteSourceURL}", "''")
                            .replace("${noteSourceApplication}", "''")
                            .replace("${noteContentClass}", "''");
                }

                // Business fields need both flags; otherwise businessID is 0, the business token
                // is an empty string and isBusinessAdmin is false.
                boolean isInBusiness = account.getAccountInfo().isBusinessUser() && account.getAccountInfo().hasBusiness();

                BaseSession session = account.getSessionClient().getBusinessSession();
                String imAuthToken = session != null ? session.getAuthenticationToken() : "";
                boolean isChinaService = account.getAccountInfo().isChinaProfile();

                String userAccountType = JSONObject.quote(accountTypeName(account.getLevel()));

                // In the mind map editor a business account is always described as business,
                // whatever level the account reports.
                if (isMindMapEditor() && AccountTypeResolver.INSTANCE.getAccountType() == AccountTypeResolver.AccountType.BUSINESS_BUSINESS) {
                    userAccountType = JSONObject.quote(accountTypeName(ServiceLevel.BUSINESS));
                }

                finalEditorSource = finalEditorSource
                        .replace("${userShardId}", JSONObject.quote(notebookShard))
                        .replace("${userDisplayName}", JSONObject.quote(account.getAccountInfo().getDisplayName()))
                        .replace("${userId}", String.valueOf(account.getId()))
                        .replace("${userAuthToken}", JSONObject.quote(account.getAccountInfo().getAuthToken()))
                        .replace("${userServiceHost}", JSONObject.quote(account.getAccountInfo().getServiceHost()))
                        .replace("${userAccountType}", userAccountType)
                        .replace("${businessID}", isInBusiness ? String.valueOf(account.getAccountInfo().getBusinessId()) : "0")
                        .replace("${businessAuthToken}", JSONObject.quote(isInBusiness ? imAuthToken : ""))
                        .replace("${isBusinessAdmin}", String.valueOf(isInBusiness && (account.getAccountInfo().getBusinessRole() == BusinessRole.ADMIN.getValue())))
                        .replace("${isEvernoteChina}", String.valueOf(isChinaService));

                // Templates are marked enabled only when the source is available, and the URL
                // stays an empty string otherwise.
                String templatesUrl = "";
                if (templatesSource.isAvailable()) {
                    templatesUrl = templatesSource.getTemplateUrl();
                }
                finalEditorSource = finalEditorSource
                        .replace("${templatesEnabled}", String.valueOf(templatesSource.isAvailable()))
                        .replace("${templatesUrl}", JSONObject.quote(templatesUrl))
                        .replace("${defaultApp}", JSONObject.quote(CeApp.CE.getId()))
                        .replace("${darkMode}", isDarkModeEnabled().toString());
            } else {
                // The classic script only needs the placeholder text; its other placeholders are
                // left untouched.
                finalEditorSource = finalEditorSource
                        .replace("${placeholder}", JSONObject.quote(textHint));
            }

            return finalEditorSource;
        } catch (Exception e) {
            logger.error("Can't read init.js", e);
            return null;
        }
    }

    /**
     * Maps the account level to the name the page expects, e.g. PRO becomes professional; any
     * level not listed throws kotlin.NotImplementedError.
     */
    private static String accountTypeName(@NonNull ServiceLevel serviceLevel) {
        switch (serviceLevel) {
            case BASIC:
                return "basic";
            case PLUS:
                return "plus";
            case PREMIUM:
                return "premium";
            case BUSINESS:
                return "business";
            case PRO:
                return "professional";
            default:
                throw new kotlin.NotImplementedError();
        }
    }

    /**
     * Runs on the main thread for page events, and from verifyDirtyState2 with a null event; the
     * mind map editor skips it entirely. It marks the note changed, updates the save time, adjusts
     * undo/redo, records emptiness from the event and refreshes the create-template state.
     */
    public void onContentChanged2(@Nullable ContentChangedCeEvent event) {
        logger.debug("onContentChanged(): Starting...");

        if (isMindMapEditor()) {
            return;
        }

        // Captured before markChanged, which can update changed.
        boolean changedBefore = changed;
        // markChanged can update changed, so its value was captured above for the first-change
        // test in the classic branch.
        markChanged(false);
        fragment.updateSaveTime();

        // Here each edit makes undo available and redo unavailable, refreshing the toolbar only
        // when a flag actually changed; after an undo or redo (createTemplatePending) the flags
        // are left as the page set them.
        if (canPastePlain()) {
            if (!createTemplatePending) {
                boolean pastedAdded = undoManager.setUndoAvailable(true);
                boolean undoChanged = undoManager.setRedoAvailable(false);
                if (pastedAdded | undoChanged) {
                    fragment.refreshToolbar();
                }
            }
            createTemplatePending = false;
        } else if (!changedBefore) {
            undoManager.setUndoAvailable(true);
            fragment.refreshToolbar();
        }

        // If isEmpty throws, contentEmpty keeps its previous value.
        if (event != null) {
            try {
                contentEmpty = event.isEmpty();
            } catch (Exception ignored) {
            }
        }

        logger.debug("onContentChanged(): done!");

        updateCreateTemplateState();
    }

    /**
     * Runs the insert on the Completable's scheduler; a null attachment completes with nothing
     * done. The hash sendAttachmentAction returns is the key the attachment is tracked under, and
     * it is empty when the bridge was not ready.
     */
    @Override
    protected io.reactivex.Completable buildAttachmentInsertion(final Attachment attachment, final String[] tags, final String[] contentNames) {
        return io.reactivex.Completable.fromAction(new io.reactivex.functions.Action() {
            @Override
            public void run() throws Exception {
                if (PrefKeys.TestPrefKeys.ceDelayAttach.getValue()) {
                    SystemClock.sleep(DELAY_FOR_TESTING);
                }

                if (attachment != null) {
                    Tracker.trackEvent("note", "note_editor_action", "attachment", 0L);

                    // Inserting after attachmentEditRef places the new attachment behind the one
                    // whose menu was opened, when that reference is still tracked.
                    String hash = sendAttachmentAction(attachment, "insert", null, attachmentEditRef);

                    attachments.add(attachment, hash);
                }
            }
        });
    }

    @Override
    protected void onInkEditorStarted(final String htmlMarkup) {
    }

    /**
     * A link to the current note is refused with a toast; other note links open inside the app;
     * any other URI goes to an ACTION_VIEW intent.
     */
    public void handleUri(Uri uri) {
        clearWebFocus();
        if (NoteLinkUtils.isNoteLinkUri(uri)) {
            String noteGuid = NoteLinkUtils.getNoteGuid(uri);
            if (noteGuid != null && noteGuid.equals(fragment.getNoteGuid())) {
                ToastUtils.show(R.string.cant_insert_self_reference, Toast.LENGTH_SHORT);
                return;
            }
            openUri(uri);
            return;
        }
        fragment.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    /**
     * With unsaved changes and a save pending, the link opens from the save's completion Runnable
     * instead of right away.
     */
    private void openUri(final Uri uri) {
        if (fragment.needsSave() && fragment.isSavePending()) {
            fragment.saveNote(false, new Runnable() {
                @Override
                public void run() {
                    fragment.openNoteLink(uri);
                }
            });
            return;
        }
        fragment.openNoteLink(uri);
    }

    /**
     * Sends the current top margin before the page initializes.
     */
    @Override
    public void beforeInitialize() {
        updateMargin();
    }

    /**
     * Parses the page's resource array into DraftResources and replaces the tracked list with the
     * entries parsed, so tracked attachments follow the page. Null or undefined input returns an
     * empty list and leaves the tracked list as it was.
     */
    protected ArrayList<DraftResource> parseResources(String cCeResources) {
        logger.debug("Got resources from CE: " + cCeResources);

        // The check ignores case, so UNDEFINED counts too.
        if (cCeResources == null || "undefined".equalsIgnoreCase(cCeResources)) {
            return new ArrayList<DraftResource>();
        }

        ArrayList<DraftResource> arrayList = new ArrayList<DraftResource>();
        AttachmentList attachmentsTemp = new AttachmentList();
        try {
            JSONArray e = new JSONArray(cCeResources);
            for (int i = 0; i < e.length(); i++) {
                JSONObject res = e.getJSONObject(i);
                // Entries whose url is the text undefined are skipped without reporting.
                if (res.optString("url") == null || res.optString("url").equals("undefined")) {
                    continue;
                }
                // A missing hash throws JSONException, which ends the whole loop; the tracked list
                // then holds only the entries parsed before it.
                String hash = res.getString("hash");
                try {
                    AttachmentCe ce = createAttachmentFromJson(res, hash);
                    if (ce.getUri() == null || "null".equals(ce.getUri().toString())) {
                        BreadcrumbWriter.recordNullUri(res);
                        SystemUtils.reportException(new AppException("Potential data loss issue, resource returned from CE has null URI"));
                    } else {
                        arrayList.add(ce);
                        attachmentsTemp.add(ce, hash);
                    }
                } catch (Exception e2) {
                    logger.error("Can't parse returned resource", e2);
                }
            }
        } catch (JSONException e) {
            logger.error("Can't parse returned resources", e);
        }

        // Assigned even after a JSON error, so a malformed reply leaves only what was parsed
        // before the error.
        attachments = attachmentsTemp;

        logger.debug("Matched resources: " + arrayList);
        return arrayList;
    }

    /**
     * Maps both Java null and the four-letter text null to null, e.g. "null" gives null and "abc"
     * gives "abc".
     */
    String nullIfLiteralNull(String str) {
        return str == null || str.equals("null") ? null : str;
    }

    /**
     * The text goes to the page as the data of a CREATE_LINK command.
     */
    @Override
    protected void insertTextNow(String text) {
        if (!isBridgeReady()) {
            return;
        }
        JavascriptCommand.JavascriptCommandBuilder builder = new JavascriptCommand.JavascriptCommandBuilder(JavascriptCommand.CeCommand.CREATE_LINK);
        builder.setData(text);
        bridge.execute(builder);
    }

    /**
     * Clears focus through both the normal View call and the web view's own clearFocusDirectly.
     */
    public void clearWebFocus() {
        if (isWebViewUsable() && isBridgeReady()) {
            webView.clearFocus();
            webView.clearFocusDirectly();
        }
    }

    /**
     * Never forces the selection, so it is ignored while the ink editor is open.
     */
    public void applyStats(String statsString) {
        applyStatsJson(statsString, false);
    }

    public int getAttachmentCount() {
        return attachments.size();
    }

    public void applyStatsJson(String statsString, boolean forceSelection) {
        try {
            JSONObject stats = new JSONObject(statsString);

            logger.debug("Got stats from CE: " + redactStatsJson(stats));
            int oldTodo = minTextIndex;
            minTextIndex = stats.getInt("todo");

            RichTextComposer.RichTextListener listener = richTextListener;
            if (listener != null && minTextIndex != oldTodo) {
                if (minTextIndex > 0) {
                    listener.onChecklistAdded();
                } else {
                    listener.onChecklistRemoved();
                }
            }
            // Always overwritten, with null when the reply has no firstLine.
            firstLine = stats.optString("firstLine", null);
            if (stats.has("isEmpty")) {
                contentEmpty = stats.getBoolean("isEmpty");
            }
            // Only a reply with isDirty changes dirtyState, so an earlier dirty flag stays until
            // the page reports again.
            if (stats.has("isDirty")) {
                logger.debug("get stats:" + dirtyState.orElse(false) + " $$json:" + stats.getBoolean("isDirty") + " $$optional:" + String.valueOf((Object) Optional.of(stats.getBoolean("isDirty")).orElse(false)) + " $$json:" + redactStatsJson(stats));
                dirtyState = Optional.of(stats.getBoolean("isDirty"));
            }
            if (stats.has("link")) {
                linkCount = stats.getInt("link");
            }
            if (stats.has("table")) {
                tableCount = stats.getInt("table");
            }
            // forceSelection lets startInkEditor3 store the selection even after the ink editor
            // has opened.
            if (stats.has("selection")) {
                setSelection(stats.getString("selection"), forceSelection);
            }
            if (stats.has("lastSelection")) {
                lastSelection = nullIfLiteralNull(stats.getString("lastSelection"));
            }
        } catch (JSONException e) {
            logger.error("Can't parse stats returned by CE", e);
        }
    }

    /**
     * Counts image attachments without an ink signature.
     */
    public int countPendingResources() {
        int pending = 0;
        for (DraftResource r : attachments) {
            if (MimeResolver.isImageMimeType(r.mime) && r.inkSignature == null) {
                ++pending;
            }
        }
        return pending;
    }

    /**
     * Sends the content as a JSON object when it parses as one and as a plain string otherwise;
     * the bridge is used without a readiness check.
     */
    @Override
    protected io.reactivex.Completable buildTextInsertion(final String encodedContent) {
        return io.reactivex.Completable.fromAction(new io.reactivex.functions.Action() {
            @Override
            public void run() throws Exception {
                if (PrefKeys.TestPrefKeys.ceDelayAttach.getValue()) {
                    SystemClock.sleep(DELAY_FOR_TESTING);
                }
                JavascriptCommand.CeCommand command = JavascriptCommand.CeCommand.RTE_INSERT_TEXT;
                JavascriptCommand.JavascriptCommandBuilder builder = new JavascriptCommand.JavascriptCommandBuilder(command);
                try {
                    JSONObject json = new JSONObject(encodedContent);
                    builder.setData(json);
                } catch (Exception e) {
                    builder.setData(encodedContent);
                }
                bridge.execute(builder);
            }
        });
    }

    /**
     * Debug builds only: loads the web view's crash page to crash the renderer.
     */
    public void triggerCrashTest() {
        if (ServiceLocator.features().isDebug()) {
            webView.loadUrl("chrome://crash");
        }
    }

    public void createSummary(String comment) {
        requestSummary(comment, false, null);
    }

    /**
     * Closes the ink editor: detaches its container and removes the fragment with
     * commitAllowingStateLoss, so this also works after state was saved; any exception only logs.
     */
    protected void removeInkFragment() {
        try {
            inkEditorOpen = false;

            if (inkContainer2 != null) {
                inkContainer2.removeView(inkContainer);
            }

            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            ft.remove(inkFragment);
            ft.commitAllowingStateLoss();
            toolbar.setInkMode(false);
        } catch (Exception e) {
            logger.error("Removing ink", e);
        }
    }

    /**
     * focusChange is passed through to executeForResult; the action gets the page's integer
     * result.
     */
    public void requestSummary(String comment, boolean focusChange, @Nullable ItemConsumer<Integer> action) {
        if (!isBridgeReady()) {
            return;
        }
        bridge.executeForResult(new JavascriptCommand.JavascriptCommandBuilder(JavascriptCommand.CeCommand.CREATE_SUMMARY).setData(comment), focusChange, action);
    }

    /**
     * Sends the template guid (null when the note has none) and the ink availability flag
     * serialized as a CreateTemplateCeEvent.
     */
    public void createTemplate() {
        if (!isBridgeReady()) {
            return;
        }

        bridge.execute(new JavascriptCommand.JavascriptCommandBuilder(JavascriptCommand.CeCommand.CREATE_TEMPLATE)
                .setRawData(eventParser.toMessage(new CreateTemplateCeEvent(getEditorSourceRef(), isInkAvailable()))));
    }

    /**
     * The reply only logs; nothing waits for the blur.
     */
    public void requestBlur2() {
        if (!isWebViewUsable() || !isBridgeReady()) {
            return;
        }
        logger.debug("requestBlur()");
        JavascriptCommand.JavascriptCommandBuilder builder = new JavascriptCommand.JavascriptCommandBuilder(JavascriptCommand.CeCommand.BLUR);
        bridge.executeForResult(builder, false, new ItemConsumer<Integer>() {
            @Override
            public void accept(Integer value) {
                logger.debug("requestBlur(): done!");
            }
        });
    }

    /**
     * Sends the first clip item's text with mode simple; does nothing when the clipboard is empty.
     * The analytics event is recorded even for an empty clipboard.
     */
    public void pasteSimple() {
        if (!isBridgeReady()) {
            return;
        }

        Tracker.trackEvent("note", "note_editor_action", "paste_simple", 0L);
        ClipboardManager cm = SystemServices.getClipboardManager(context);
        if (!cm.hasPrimaryClip()) {
            return;
        }

        ClipData clip = cm.getPrimaryClip();
        ClipData.Item item = clip.getItemAt(0);

        JsonBuilder m = JsonBuilder.builder().put("value", item.getText()).putOptional("mode", "simple");
        bridge.execute(new JavascriptCommand.JavascriptCommandBuilder(JavascriptCommand.CeCommand.PASTE).setData(m.build()));
    }

    /**
     * Sends EDITABLE with the flag; the reply only logs.
     */
    public void requestEditable2(final boolean editable) {
        if (!isWebViewUsable() || !isBridgeReady()) {
            return;
        }
        logger.debug("requestEditable(" + editable + ")");
        JavascriptCommand.JavascriptCommandBuilder builder = new JavascriptCommand.JavascriptCommandBuilder(JavascriptCommand.CeCommand.EDITABLE).setData(editable);

        bridge.executeForResult(builder, false, new ItemConsumer<Integer>() {
            @Override
            public void accept(Integer value) {
                logger.debug("requestEditable(" + editable + "): done!");
            }
        });
    }

    /**
     * Sends REDO, marks undo available at once, then asks the page whether redo is still enabled
     * and updates the toolbar from the answer. Returns false only without a ready bridge.
     */
    public boolean redo() {

        if (!isBridgeReady()) {
            return false;
        }
        JavascriptCommand.CeCommand command = JavascriptCommand.CeCommand.REDO;
        sendCommandWithTag(command, "redo");
        undoManager.setUndoAvailable(true);
        bridge.queryEnabled(new JavascriptCommand.JavascriptCommandBuilder(command), true, new ItemConsumer<Boolean>() {
            @Override
            public void accept(Boolean value) {
                undoManager.setRedoAvailable(value);
                fragment.refreshToolbar();
                // Marks the next content change as caused by redo, so onContentChanged2 leaves the
                // undo/redo flags alone.
                if (canPastePlain()) {
                    createTemplatePending = true;
                }
            }
        });
        return true;
    }

    public void requestRtcFocus() {
        requestRtcFocusWith(false, null);
    }

    /**
     * Passes id, revision (empty when missing) and the cipher fields to the fragment's decrypt
     * dialog; id, cipherText, hint and cipher are required and throw when absent.
     */
    @Override
    public void onDecrypt(JSONObject crypto) throws JSONException {
        JSONObject cryptoData = JsonBuilder.builder().put("id", crypto.getString("id")).put("rev", crypto.optString("rev", "")).build();
        fragment.showDecryptDialog(cryptoData, crypto.getString("cipherText"), crypto.getString("hint"), crypto.getString("cipher"));
    }

    /**
     * Resumes the bridge, clears the selection and reloads the editor page each time the editor is
     * shown.
     */
    @Override
    public void onEditorShown() {
        super.onEditorShown();
        if (isBridgeReady()) {
            bridge.resume();
        }

        setSelection(null);
        reloadEditor();
    }

    /**
     * Prepares the search on the thread pool, then sends FIND on the main thread with the keyword
     * string and, for images with highlighted regions, a reco object per tracked attachment with
     * that hash. The callback gets null when no keyword string results or the bridge is not ready.
     */
    protected void searchKeywords(final String keywords, final ItemConsumer<String> callback) {
        new AsyncTask<Void, Void, JsonBuilder>() {
            private JSKeywordSearchInfo info;

            @Override
            protected JsonBuilder doInBackground(Void... voids) {
                JsonBuilder js = null;
                info = new JSKeywordSearchInfo(fragment.getAccount(), activity.getContentResolver());
                // The note link and keywords drive the search info, which supplies the keyword
                // string and the highlightable images.
                info.init(fragment.buildNoteLink(), keywords);

                String keywordString = info.getKeywordString();
                if (!TextUtils.isEmpty(keywordString)) {
                    js = JsonBuilder.builder().put("value", keywordString)
                            .put("highlight", "all");

                    List<String> resourceHighlights = info.getResourceHighlightableImages();
                    if (!resourceHighlights.isEmpty()) {
                        JSONArray highlights = new JSONArray();

                        js.put("resourceMatches", highlights);

                        for (String h : resourceHighlights) {
                            JSONObject o = info.getHighlightedRegion(h);
                            if (o != null) {
                                // Highlights are sent only for images tracked with that hash, and
                                // each reco object carries the attachment's width and height.
                                if (attachments != null && attachments.getByHash(h) != null) {
                                    Iterator<Attachment> i = attachments.getByHash(h).iterator();
                                    while (i.hasNext()) {
                                        DraftResource draftRes = (DraftResource) i.next();
                                        try {
                                            JSONObject reco = JsonBuilder.builder().put("items", o.remove("highlight"))
                                                    .put("width", draftRes.width).put("height", draftRes.height).build();
                                            o.put("reco", reco);
                                            highlights.put(o);
                                        } catch (JSONException e) {
                                            logger.error("Can't generate reco object", e);
                                        } catch (Exception e) {
                                            logger.error("Other exception: ", e);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                return js;
            }

            @Override
            protected void onPostExecute(@Nullable JsonBuilder object) {
                if (object != null && isBridgeReady()) {
                    ItemConsumer<String> innerCallback = callback;
                    // Here the FIND reply's items and selected index are also sent back as
                    // ACCENTUATE boxes (clearing earlier ones) before the caller's callback runs.
                    if (canPastePlain()) {
                        innerCallback = new ItemConsumer<String>() {
                            @Override
                            public void accept(String response) {
                                try {
                                    JSONObject resObj = new JSONObject(response);
                                    JsonBuilder accentuateOptions = JsonBuilder.builder().put("clearFirst", true)
                                            .put("boxes", resObj.getJSONArray("items"))
                                            .put("selectedBoxIndex", resObj.getInt("index"));
                                    bridge.execute(new JavascriptCommand.JavascriptCommandBuilder(JavascriptCommand.CeCommand.ACCENTUATE)
                                            .setData(accentuateOptions));
                                } catch (JSONException e) {
                                    logger.error("Can't parse returned search results", e);
                                }
                                callback.accept(response);
                            }
                        };
                    }

                    bridge.queryValue(new JavascriptCommand.JavascriptCommandBuilder(JavascriptCommand.CeCommand.FIND)
                            .setData(object), true, innerCallback);
                } else {
                    callback.accept(null);
                }
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Only acts once content loading has completed; the focus request carries force=true.
     */
    public void requestRtcFocusWith(final boolean forceShowKeyboard, @Nullable final ItemConsumer<Integer> callback) {
        if (isWebViewUsable() && isBridgeReady() && isContentLoaded()) {
            fragment.startEditing();
            webView.requestFocus();

            logger.debug("requestRTCFocus(): RTE_FOCUS " + SystemUtils.getStackTraceString(5));

            requestEditorFocusWith(JsonBuilder.singleToJson("force", true), forceShowKeyboard, callback);
        }
    }

    /**
     * Recomputes showKeyboardOnResume, then starts a new latch and asks for stats so saveState can
     * store the newest selection.
     */
    @Override
    public void onEditorHidden() {
        super.onEditorHidden();
        boolean prevShowKeyboard = showKeyboardOnResume;
        // Stays true when already true and content has loaded; otherwise becomes true only if the
        // web view has focus, saving is enabled, a soft or hardware keyboard is active and the
        // fragment is visible to the user.
        showKeyboardOnResume = (prevShowKeyboard && isContentLoaded())
                || (hasWebViewFocus() && fragment.isSaveEnabled() && (((CeNoteFragment) fragment).mActivity.isSoftKeyboardVisible() || isWebViewReady()) && fragment.getUserVisibleHint());
        logger.debug("onPause(): " + hasWebViewFocus() + " && " + fragment.isSaveEnabled() + " && (" + ((CeNoteFragment) fragment).mActivity.isSoftKeyboardVisible() + " || " + isWebViewReady() + ") && " + fragment.getUserVisibleHint() + " resulting with mShowKeyboardOnResume:" + prevShowKeyboard + "->" + showKeyboardOnResume);
        // Replaced on every hide; without a ready bridge it is never counted down, so saveState
        // waits its full second.
        selectionLatch = new CountDownLatch(1);
        if (isBridgeReady()) {
            bridge.queryValue(new JavascriptCommand.JavascriptCommandBuilder(JavascriptCommand.CeCommand.STATS), false, new ItemConsumer<String>() {
                @Override
                public void accept(String s) {
                    applyStats(s);

                    // Here the hidden state's selection is also kept as lastSelection for
                    // restoring later.
                    if (canPastePlain()) {
                        lastSelection = selection;
                    }
                    logger.debug("******* onPause(): processed stats! " + selection);
                    selectionLatch.countDown();
                }
            });
        }
    }

    public void insertSimpleText() {
        if (!isBridgeReady()) {
            return;
        }
        bridge.execute(new JavascriptCommand.JavascriptCommandBuilder(JavascriptCommand.CeCommand.SIMPLE_TEXT));
    }

    /**
     * Unlike requestRtcFocusWith it does not wait for content loading or the bridge check, and
     * sends no focus location.
     */
    public void requestRtcFocusSimple() {
        if (!isWebViewUsable()) {
            return;
        }
        fragment.startEditing();
        webView.requestFocus();
        logger.debug("requestRTCFocus(): RTE_FOCUS " + SystemUtils.getStackTraceString(5));

        requestEditorFocusWith(null, false, null);
    }

    /**
     * Mirror of redo: sends UNDO, marks redo available at once, then sets undo availability from
     * the page's answer; in the canPastePlain editor it marks the next content change as caused by
     * undo.
     */
    public boolean undo() {

        if (!isBridgeReady()) {
            return false;
        }
        JavascriptCommand.CeCommand command = JavascriptCommand.CeCommand.UNDO;
        sendCommandWithTag(command, "undo");
        undoManager.setRedoAvailable(true);
        bridge.queryEnabled(new JavascriptCommand.JavascriptCommandBuilder(command), true, new ItemConsumer<Boolean>() {
            @Override
            public void accept(Boolean value) {
                undoManager.setUndoAvailable(value);
                fragment.refreshToolbar();
                if (canPastePlain()) {
                    createTemplatePending = true;
                }
            }
        });
        return true;
    }

    /**
     * Moves focus from the title into the editor: a synthetic tap first, then 100 ms later a focus
     * request at the top of the note with scrolling.
     */
    public void requestFocusFromTitle() {
        if (!isWebViewUsable() || !isBridgeReady()) {
            return;
        }

        webView.requestFocus();

        // Simulate a tap at the top of the editor so the web view takes the focus
        if (!keyboardOpened) {
            long downTime = SystemClock.uptimeMillis();
            long eventTime = SystemClock.uptimeMillis();
            // The tap lands 8 dp from the left and pageCount dp from the top; e.g. pageCount 121
            // at density 2 taps at y = 242 px.
            MotionEvent down = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_DOWN, UiHelper.getDensity() * 8.0F, UiHelper.getDensity() * pageCount, 0);
            down.setSource(InputDevice.SOURCE_TOUCHSCREEN);
            webView.dispatchTouchEvent(down);
            down.setAction(MotionEvent.ACTION_UP);
            webView.dispatchTouchEvent(down);
            down.recycle();
        }

        logger.debug("requestRTCFocusFromTitle(): RTE_FOCUS " + SystemUtils.getStackTraceString(5));

        // Focus is forced only until the keyboard has opened once.
        webView.postDelayed(new Runnable() {
            @Override
            public void run() {
                JSONObject object = JsonBuilder.builder().put("pos", "top").
                        put("force", !keyboardOpened).put("scroll", true).build();
                focusEditorAt(object);
            }
        }, 100L);
    }

    /**
     * Dispatches page events by type. Handlers for the template gallery, content changes and
     * notification requests are posted to handler2; the other handlers run on the thread that
     * delivers the event.
     */
    @Override
    public void onCeEvent(@NonNull final CeEvent event) {
        if (event instanceof ActivateAppCeEvent) {

            ActivateAppCeEvent activateAppCeEvent = (ActivateAppCeEvent) event;
            // Activation for the CE app goes straight back to the page as ACTIVATE_APP.
            if (activateAppCeEvent.getApp() == CeApp.CE) {
                String payload = eventParser.toMessage(activateAppCeEvent.getPayload());
                bridge.execute(new JavascriptCommand.JavascriptCommandBuilder(JavascriptCommand.CeCommand.ACTIVATE_APP).setRawData(payload));
            } else if (activateAppCeEvent.getApp() == CeApp.TEMPLATE_MANAGER) {
                // The page asks for the template gallery; the template picked comes back as the
                // gallery's activate-app result (CeNoteFragment.onActivityResult).
                handler2.post(new Runnable() {
                    @Override
                    public void run() {
                        // a new note has no guid yet: it goes as the empty string, as to the page
                        String noteGuid = fragment.getNoteGuid() == null ? "" : fragment.getNoteGuid();
                        String notebookGuid = fragment.getNotebookGuid() == null ? "" : fragment.getNotebookGuid();
                        TemplateGalleryActivity.startTemplateGallery(fragment, noteGuid, notebookGuid, fragment.isBusiness());
                    }
                });
            }

        } else if (event instanceof ContentChangedCeEvent) {
            handler2.post(new Runnable() {
                @Override
                public void run() {
                    onContentChanged2((ContentChangedCeEvent) event);
                }
            });

        } else if ((event instanceof SetupDoneCeEvent) || (event instanceof ContentLoadedCeEvent)) {
            // Setup-done and content-loaded events both refresh the create-template flag.
            updateCreateTemplateState();

        } else if (event instanceof FormDialogRequest) {
            // Opens the form dialog activity with the same request code insertForm uses; the
            // answer comes back through onFormDialogResponse.
            fragment.startActivityForResult(FormDialogRequestActivity.createIntent(activity, (FormDialogRequest) event), 928);

        } else if (event instanceof FormDialogResponse) {
            // A form response arriving as an event is returned to the page at once; unlike
            // onFormDialogResponse this path does not check for a bridge.
            String payload = eventParser.toMessage(event);
            bridge.execute(new JavascriptCommand.JavascriptCommandBuilder(JavascriptCommand.CeCommand.RESOLVE_FORM_DIALOG).setRawData(payload));

        } else if (event instanceof ActionNotificationRequest) {
            handler2.post(new Runnable() {
                @Override
                public void run() {
                    actionNotificationPipeline.showRequest((ActionNotificationRequest) event);
                }
            });

        } else if (event instanceof ActionDeniedCeEvent) {
            // two denials within 500 ms reactivate and refocus the editor
            if ((System.currentTimeMillis() - lastDeniedTime) < 500L && !fragment.isClosing()) {
                if (ceNoteListener != null && !ceNoteListener.isBusy()) {
                    bridge.execute(new JavascriptCommand.JavascriptCommandBuilder(JavascriptCommand.CeCommand.ACTIVE).setData(true));
                    bridge.execute(new JavascriptCommand.JavascriptCommandBuilder(JavascriptCommand.CeCommand.FOCUS).setData("focus"));
                }
            }
            lastDeniedTime = System.currentTimeMillis();

        } else if (event instanceof MindMapModeChangedEvent) {
            MindMapModeChangedEvent mindMapModeChangedEvent = (MindMapModeChangedEvent) event;
            Account2 scopedAccount = ViewUtils.getAccount4(this);
            String noteGuid = fragment.getNoteGuid();
            OutlineMode targetMode = OutlineMode.OUTLINE;
            // A mode of mindmap in any letter case stores MIND; every other value stores OUTLINE.
            if ("mindmap".equalsIgnoreCase(mindMapModeChangedEvent.getMode())) {
                targetMode = OutlineMode.MIND;
            }
            OutlineHelper.INSTANCE.setOutlineMode(context, scopedAccount, noteGuid, targetMode);

        } else if (event instanceof MindMappingAnalyticsEvent) {
            MindMappingAnalyticsEvent analyticsEvent = (MindMappingAnalyticsEvent) event;
            Tracker.trackEvent(analyticsEvent.getCategory(), analyticsEvent.getAction(), analyticsEvent.getLabel());
        }
    }

    /**
     * Reads attachment state, selection and the keyboard flag written by saveState; the
     * attachments go to restoredAttachments, not to the tracked list.
     */
    @Override
    public void restoreState(Bundle state) {
        logger.debug("****** onRestoreInstanceState()");
        attachmentEditRef = state.getString("SI_ATTACHMENT_EDITING");
        List<Attachment> savedAttachments = state.getParcelableArrayList("SI_ATTACHMENTS");
        restoredAttachments.clear();
        if (savedAttachments != null) {
            for (Attachment attachment : savedAttachments) {
                restoredAttachments.add(attachment);
            }
        }
        // Passed through setSelection, so the text null becomes null and the value is ignored
        // while the ink editor is open.
        setSelection(state.getString("SI_SELECTION", null));
        lastSelection = state.getString("SI_LAST_SELECTION", null);

        super.restoreState(state);

        // A missing key reads as false.
        showKeyboardOnResume = state.getBoolean("SI_SHOW_KEYBOARD_ON_RESUME");
        logger.debug("****** onRestoreInstanceState() restored selection" + selection + " / showKeyboard:" + showKeyboardOnResume);
    }

    public void find(String filter) {
        findController.find(filter);
    }

    /**
     * Always asks the page to force the keyboard.
     */
    protected void focusEditorAt(@Nullable JSONObject loc) {
        requestEditorFocusWith(loc, true, null);
    }

    @Override
    public void openNewInkEditor() {
        startInkForAttachment(null);
    }

    /**
     * Applies the note body size pref as text zoom and restores focus once content has loaded.
     */
    @Override
    public void onEditorResumed() {
        super.onEditorResumed();
        logger.debug("onResume(): mShowKeyboardOnResume:" + showKeyboardOnResume + " onContentLoaded:" + isContentLoaded());
        WebSettings settings = webView != null ? webView.getSettings() : null;
        if (settings != null) {
            // The text zoom is the stored pref value plus 50, e.g. a stored 50 gives 100 percent.
            settings.setTextZoom(PrefKeys.overrideNoteBodySize.getValue() + 50);
        }

        if (isContentLoaded()) {
            restoreFocusIfNeeded();
        }
    }

    /**
     * Opens the ink editor on the given attachment, hiding the toolbar first.
     */
    @Override
    public void addAttachment(Attachment attachment) {
        if (!canInsertInk()) {
            return;
        }

        Tracker.trackEvent("note", "note_editor_action", "edit_ink", 0L);
        toolbar.hideIfVisible();
        startInkForAttachment(attachment);
    }

    /**
     * Sends RTE_FOCUS with an optional location; pendingFocusCount rises before sending and falls
     * in the reply, so onStyleChanged ignores selections reported while a focus request is still
     * unanswered.
     */
    protected void requestEditorFocusWith(@Nullable final JSONObject loc, boolean forceShowKeyboard, @Nullable final ItemConsumer<Integer> callback) {
        JavascriptCommand.JavascriptCommandBuilder message = new JavascriptCommand.JavascriptCommandBuilder(JavascriptCommand.CeCommand.RTE_FOCUS);
        if (loc != null) {
            message.setData(loc);
        }
        logger.debug("requestRTEFocus(): INCREMENT to " + pendingFocusCount.incrementAndGet());
        bridge.executeForResult(message, forceShowKeyboard, new ItemConsumer<Integer>() {
            @Override
            public void accept(Integer value) {
                logger.debug("requestRTEFocus(): DECREMENT to " + pendingFocusCount.decrementAndGet());
                if (callback != null) {
                    callback.accept(value);
                }
            }
        });
    }

    /**
     * Asks the page to send its pending changes when the editor pauses.
     */
    @Override
    public void onEditorPaused() {
        if (isBridgeReady()) {
            bridge.execute(new JavascriptCommand.JavascriptCommandBuilder(JavascriptCommand.CeCommand.RTE_CHANGES));
        }
    }

    /**
     * Sends the stored lastSelection when one exists, otherwise asks the page to restore its own
     * last selection.
     */
    protected void restoreLastSelection() {
        JSONObject object = lastSelection != null
                ? JsonBuilder.singleToJson("selection", lastSelection)
                : JsonBuilder.singleToJson("restoreLastSelection", true);
        requestEditorFocusWith(object, false, null);
    }

    /**
     * Stores attachments, the edited reference, whether ink is open and the keyboard flag, then
     * waits for onEditorHidden's stats reply before storing the selection.
     */
    @Override
    public void saveState(Bundle state) {
        logger.debug("****** onSaveInstanceState()");
        state.putParcelableArrayList("SI_ATTACHMENTS", new ArrayList<Attachment>(attachments.getAll()));
        state.putString("SI_ATTACHMENT_EDITING", attachmentEditRef);
        state.putBoolean("in_ink", inkEditorOpen);
        state.putBoolean("SI_SHOW_KEYBOARD_ON_RESUME", showKeyboardOnResume);

        try {
            // Blocks the calling thread up to one second; a null latch or a timeout stores
            // whatever selection is current.
            if (selectionLatch != null && selectionLatch.await(1L, TimeUnit.SECONDS)) {
                logger.debug("****** onSaveInstanceState(): retrieved new selection!");
            } else {
                logger.warn("****** onSaveInstanceState(): failed to wait for new selection");
            }
        } catch (Exception e) {
            logger.error("****** onSaveInstanceState(): failed to wait for new selection", e);
        }

        // When focus should come back, a null selection falls back to lastSelection so the cursor
        // can still be restored.
        if (showKeyboardOnResume) {
            state.putString("SI_SELECTION", (selection == null ? lastSelection : selection));
        } else {
            state.putString("SI_SELECTION", selection);
        }

        state.putString("SI_LAST_SELECTION", lastSelection);
        logger.debug("****** onSaveInstanceState(): mShowKeyboardOnResume:" + showKeyboardOnResume + " selection " + selection + "/" + lastSelection);

        super.saveState(state);
    }

    /**
     * The outline view belongs to the mind map editor; the mode is stored per note and read
     * into the editor script by getContent, so a change reloads the editor.
     */
    public boolean isOutlineShown() {
        return isMindMapEditor() && OutlineHelper.INSTANCE.getOutlineMode(context, ViewUtils.getAccount4(this), fragment.getNoteGuid()) == OutlineMode.OUTLINE;
    }

    /**
     * Stores the outline mode for this note and reloads the page, so getContent writes the new
     * ${outlineModeEnabled}.
     */
    public void showOutline() {
        OutlineHelper.INSTANCE.setOutlineMode(context, ViewUtils.getAccount4(this), fragment.getNoteGuid(), OutlineMode.OUTLINE);
        reloadEditor();
    }

    public void hideOutline() {
        OutlineHelper.INSTANCE.setOutlineMode(context, ViewUtils.getAccount4(this), fragment.getNoteGuid(), OutlineMode.MIND);
        reloadEditor();
    }

    /**
     * Keeps the current selection as the last one, so restoreLastSelection can bring it back
     * after the toolbar or keyboard took the focus.
     */
    public void saveSelection() {
        if (selection != null) {
            lastSelection = selection;
        }
    }

    public void hideToolbar() {
        toolbar.hideIfVisible();
    }

    /**
     * Number of tables CE reported in its last stats.
     */
    public int getTableCount() {
        return tableCount;
    }

    /**
     * Puts the saved selection back before an attachment is inserted, so it lands where the user
     * left the cursor.
     */
    public void prepareAttachment() {
        if (isBridgeReady()) {
            restoreLastSelection();
        }
    }

    /**
     * Sends the form dialog's result back to CE; dropped while there is no bridge.
     */
    public void onFormDialogResponse(FormDialogResponse response) {
        if (bridge != null && response != null) {
            bridge.execute(new JavascriptCommand.JavascriptCommandBuilder(JavascriptCommand.CeCommand.RESOLVE_FORM_DIALOG)
                    .setRawData(eventParser.toMessage(response)));
        }
    }

    public void clearFind() {
        findController.clear();
    }

    public void clearAttachmentEditRef() {
        attachmentEditRef = null;
    }

    /**
     * True while an attachment's menu was opened and its action (replace, delete) is still
     * pending.
     */
    public boolean isAttachMenuOpen() {
        return attachmentEditRef != null;
    }

    /**
     * Opens an empty form dialog through the same path as CE's form requests (test menu); its
     * answer goes back to CE with RESOLVE_FORM_DIALOG.
     */
    public void insertForm() {
        FormDialogRequest request = new FormDialogRequest(true, "", "", new FormDialogElement[0],
                activity.getString(android.R.string.ok), activity.getString(android.R.string.cancel),
                UUID.randomUUID().toString(), "1");
        fragment.startActivityForResult(FormDialogRequestActivity.createIntent(activity, request), 928);
    }

    /**
     * The text recognized in the note's attachments, one attachment a paragraph, as HTML. Empty
     * when no attachment has a recognition file on the device.
     */
    public String getOcrResultHtml() {
        StringBuilder html = new StringBuilder();
        for (Attachment attachment : attachments.getAll()) {
            String recoFile = attachment.recoDataFile;
            if (TextUtils.isEmpty(recoFile) || !new File(recoFile).exists()) {
                continue;
            }
            try (Reader reader = new FileReader(recoFile)) {
                // The text is HTML-escaped before wrapping, e.g. a<b becomes <p>a&lt;b</p>; an
                // unreadable file only logs and is skipped.
                String text = ContentSearch.extractUniqueText(reader).toString().trim();
                if (!text.isEmpty()) {
                    html.append("<p>").append(TextUtils.htmlEncode(text)).append("</p>");
                }
            } catch (IOException e) {
                logger.warn("getOcrResultHtml(): can't read " + recoFile, e);
            }
        }
        return html.toString();
    }

    /**
     * Asks CE for its latest state, so pending changes reach the fragment (the content-changed
     * handling runs for a dirty note).
     */
    public void flushContents() {
        verifyDirtyState2(new ItemConsumer<Boolean>() {
            @Override
            public void accept(Boolean dirty) {
                logger.debug("flushContents(): dirty=" + dirty);
            }
        });
    }

    /**
     * Only a RichTextFinder is refreshed after a resize; other finders ignore it.
     */
    @Override
    public void onWebViewResized() {
        if (findController instanceof RichTextFinder) {
            ((RichTextFinder) findController).refresh();
        }
    }

    public void findNextOption(boolean forward) {
        findController.findNext(forward);
    }

    /**
     * Runs the margin update when the web view is ready; until then updateMargin sends nothing.
     */
    public void scheduleMarginUpdate() {
        if (!isWebViewUsable()) {
            return;
        }
        scrollSyncPending = true;
        webView.runWhenReady(new Runnable() {
            @Override
            public void run() {
                scrollSyncPending = false;
                updateMargin();
            }
        });
    }

    /**
     * Empty only when the ink editor is closed, the page last reported empty content and no
     * attachment is tracked.
     */
    @Override
    public boolean isEmpty() {
        return !inkEditorOpen && contentEmpty && attachments.isEmpty();
    }

    @Override
    protected void updateFocus(RichViewGroup header, boolean emptyNote) {
        toolbar.resetButtons();
    }

    /**
     * Same as scheduleMarginUpdate but waits for the web view's next layout instead.
     */
    public void scheduleMarginUpdateDelayed() {
        if (!isWebViewUsable()) {
            return;
        }
        scrollSyncPending = true;
        webView.runAfterLayout(new Runnable() {
            @Override
            public void run() {
                scrollSyncPending = false;
                updateMargin();
            }

        });
    }

    /**
     * Sends a delete for the attachment at attachmentEditRef, drops it from the tracked list and
     * clears the reference; the argument supplies only the hash and resource data.
     */
    @Override
    public void updateAttachment(Attachment attachment) {
        logger.debug("removeAttachment()::" + attachment.getUri());
        String hash = sendAttachmentAction(attachment, "delete", attachmentEditRef, null);

        attachments.remove(hash, attachmentEditRef);
        attachmentEditRef = null;
    }

    /**
     * Restores focus only when showKeyboardOnResume is set.
     */
    public void restoreFocusIfNeeded() {
        if (showKeyboardOnResume) {
            logger.debug("restoreEditorFocusIfNecessary(): CE had focus, show Keyboard");
            restoreEditorFocusDelayed();
        }
    }

    /**
     * Returns a new Attachment built from the tracked one with this URI. For a URI from saved
     * state, it returns a copy of the first current attachment with the same hash, keeping the
     * saved name, mime and length. Null when nothing matches, or on IOException (with a toast).
     */
    @Override
    public Attachment getAttachmentByUri(Uri uri) {
        try {
            for (DraftResource draftRes : attachments) {
                if (uri.equals(draftRes.getUri())) {
                    return new Attachment(getContext(), draftRes, 0, draftRes.fileName, draftRes.mime, draftRes.length, null);
                }
            }

            // URIs of restored resources may differ, so they are matched through their hash
            for (DraftResource draftRes : restoredAttachments) {
                if (uri.equals(draftRes.getUri())) {
                    String hash = draftRes.getHashHex();
                    List<Attachment> newAttachments = attachments.getByHash(hash);
                    if (newAttachments != null) {
                        return new Attachment(getContext(), newAttachments.get(0), 0, draftRes.fileName, draftRes.mime, draftRes.length, null);
                    }
                }
            }
        } catch (IOException e) {
            logger.error("Failed to create Attachment", e);
            ToastUtils.show(R.string.failed_to_attach_file, Toast.LENGTH_LONG);
        }
        return null;
    }

    /**
     * Reopens the ink editor after a state restore when saveState recorded it open, reusing the
     * existing ink fragment if one is found.
     */
    public void restoreInkIfNeeded(View layout, Bundle state) {
        boolean inInk = state.getBoolean("in_ink", false);
        if (inInk) {
            startInkEditor3(layout, null, true);
        }
    }

    /**
     * Returns a new Attachment for the first tracked entry whose hex hash equals the argument;
     * null when none matches or construction fails.
     */
    @Override
    public Attachment getAttachmentByHash(String hash) {
        try {
            for (DraftResource draftRes : attachments) {
                if (hash.equals(draftRes.getHashHex())) {
                    return new Attachment(getContext(), draftRes, 0, draftRes.fileName, draftRes.mime, draftRes.length, null);
                }
            }
        } catch (IOException e) {
            logger.error("Failed to create Attachment", e);
            ToastUtils.show(R.string.failed_to_attach_file, Toast.LENGTH_LONG);
        }
        return null;
    }

    /**
     * Finds the page reference for the old attachment, sends an update that puts the new
     * attachment there, and tracks the new one in place of the old; returns false when no
     * reference can be resolved, in which case nothing is sent.
     */
    @Override
    public boolean replaceAttachment2(Attachment oldAttachment, Attachment newAttachment) {
        logger.debug("replaceAttachment()::" + newAttachment.getUri());
        String oldHash = HexUtils.toHex(oldAttachment.hash);
        // Prefers attachmentEditRef when it belongs to the old hash, else the first tracked
        // attachment with that hash.
        String ref = resolveReference(attachmentEditRef, oldHash);

        if (ref != null) {
            String attachmentHash = sendAttachmentAction(newAttachment, "update", ref, null);

            attachments.add(newAttachment, attachmentHash);
            attachments.remove(oldHash, ref);
            return true;
        }

        return false;
    }

    public void scrollWebViewToTop() {
        if (webView != null) {
            webView.scrollTo(0, 0);
        }
    }

    /**
     * Applies a style report from the page: the selection (when allowed), toggle states, list
     * values and enabled flags. Missing state, value or enabled objects throw JSONException to the
     * caller.
     */
    @Override
    public void onStyleChanged(JSONObject styles) throws JSONException {
        if (styles.has("selection")) {
            String selection = styles.getString("selection");
            // Before loading completes, a stored selection (such as one restored from saved state)
            // wins over the one the page reports.
            if (!isContentLoaded() && this.selection != null) {
                logger.debug("onStyleChange(): note is not loaded yet and we have an existing selection:" + this.selection + ", ignoring returned selection:" + selection);
            } else if (pendingFocusCount.get() == 0) {
                // Taken only while no focus request is pending, so a report made before the page
                // applied the requested selection cannot overwrite it.
                setSelection(selection);
            } else {
                logger.debug("onStyleChange(): Non-zero unresolved focuses, ignoring returned selection: " + selection);
            }
        }
        // Formatting toggles take the reported state, and the formatting row is collapsed after
        // each report.
        JSONObject state = styles.getJSONObject("state");

        toolbar.boldButton.setActivated(JavascriptCommand.CeCommand.BOLD.isOn(state));
        toolbar.italicsButton.setActivated(JavascriptCommand.CeCommand.ITALIC.isOn(state));
        toolbar.underlineButton.setActivated(JavascriptCommand.CeCommand.UNDERLINE.isOn(state));

        toolbar.strikethroughButton.setActivated(JavascriptCommand.CeCommand.STRIKETHROUGH.isOn(state));
        toolbar.highlightButton.setActivated(JavascriptCommand.CeCommand.HIGHLIGHT.isOn(state));

        toolbar.superscriptButton.setActivated(JavascriptCommand.CeCommand.SUPERSCRIPT.isOn(state));
        toolbar.subscriptButton.setActivated(JavascriptCommand.CeCommand.SUBSCRIPT.isOn(state));
        toolbar.setFormattingExpanded(false);

        JSONObject values = styles.getJSONObject("value");

        String insertUnorderedList = values.optString("insertunorderedlist");
        // The unordered-list value is read for both buttons: "ul" activates bullets, "ol"
        // numbering, anything else deactivates both.
        if ("ul".equals(insertUnorderedList)) {
            toolbar.activateBulletList();
        } else {
            toolbar.bulletButton.setActivated(false);
        }

        if ("ol".equals(insertUnorderedList)) {
            toolbar.activateNumberedList();
        } else {
            toolbar.numberedListButton.setActivated(false);
        }

        JSONObject enabled = styles.getJSONObject("enabled");

        // This editor keeps availability itself and takes only the enabled flags from the page;
        // the other editor always enables the buttons and sets their availability from the page
        // instead.
        if (canPastePlain()) {
            undoManager.setUndoEnabled(JavascriptCommand.CeCommand.UNDO.isOn(enabled));
            undoManager.setRedoEnabled(JavascriptCommand.CeCommand.REDO.isOn(enabled));
        } else {
            undoManager.setUndoEnabled(true);
            undoManager.setRedoEnabled(true);
            undoManager.setUndoAvailable(JavascriptCommand.CeCommand.UNDO.isOn(enabled));
            undoManager.setRedoAvailable(JavascriptCommand.CeCommand.REDO.isOn(enabled));
        }

        toolbar.checkboxButton.setEnabled(JavascriptCommand.CeCommand.INSERT_TODO.isOn(enabled));
        toolbar.outdentButton.setEnabled(JavascriptCommand.CeCommand.OUTDENT.isOn(enabled));
        toolbar.indentButton.setEnabled(JavascriptCommand.CeCommand.INDENT.isOn(enabled));
        toolbar.bulletButton.setEnabled(JavascriptCommand.CeCommand.INSERT_UNORDERED_LIST.isOn(enabled));
        toolbar.numberedListButton.setEnabled(JavascriptCommand.CeCommand.INSERT_ORDERED_LIST.isOn(enabled));
        fragment.refreshToolbar();
    }

    /**
     * Marks loading COMPLETED, starts editing and focuses the page at a stored selection:
     * lastSelection first when canPastePlain is true (cleared once used), then selection, else no
     * location.
     */
    @Override
    public void clearAll() {
        if (!isWebViewUsable() || !isBridgeReady()) {
            return;
        }

        setLoadingState(ContentLoadingState.COMPLETED);
        logger.debug("requestRTCFocusOnContentLoaded(): RTE_FOCUS Content loaded! selection:" + selection + " " + SystemUtils.getStackTraceString(5));

        fragment.startEditing();
        webView.requestFocus();

        JSONObject sObj = null;

        if (canPastePlain() && lastSelection != null) {
            sObj = JsonBuilder.singleToJson("selection", lastSelection);
            lastSelection = null;
        }

        if (sObj == null && selection != null) {
            sObj = JsonBuilder.singleToJson("selection", selection);
        }

        requestEditorFocusWith(sObj, false, null);
    }

    /**
     * Position of the attachment with this reference among tracked attachments sharing the hash,
     * counted in list order; -1 when the reference is not found. Example: [A(h1,r1), B(h2,r2),
     * C(h1,r3)] with r3 and h1 returns 1.
     */
    public int attachmentIndex(@Nullable String reference, @NonNull String hash) {
        if (attachments != null) {
            int i = 0;
            for (DraftResource att : attachments) {
                if (att instanceof AttachmentCe && TextUtils.equals(((AttachmentCe) att).reference, reference)) {
                    return i;
                }
                // The reference test comes first, so a reference match returns even when that
                // attachment's hash differs.
                if (TextUtils.equals(att.getHashHex(), hash)) {
                    ++i;
                }
            }
        }

        return -1;
    }

    /**
     * After the base reset, the page content is replaced with an empty string.
     */
    @Override
    public void resetState() {
        super.resetState();
        if (!isBridgeReady()) {
            return;
        }
        bridge.execute(new JavascriptCommand.JavascriptCommandBuilder(JavascriptCommand.CeCommand.RTE_CONTENT).setData(JsonBuilder.singleToJson("content", "")));
    }

    /**
     * Hooks the page height tracking and fake scrollbar to views from the fragment's layout, and
     * reapplies any stored key listener to the web view.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!isInEditMode() && fragment != null) {
            View rootView = fragment.getView();
            if (rootView != null) {
                scrollContainer = (ViewGroup) rootView.findViewById(R.id.scroll_container);
            }
            if (scrollContainer != null) {
                scrollLayoutListener = new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        // Height in density-independent pixels plus one; the margin is sent only
                        // when this value changes.
                        int count = (int) ((bottom - top) / UiHelper.getDensity()) + 1;
                        if (count != pageCount) {
                            pageCount = count;
                            updateMargin();
                        }
                    }
                };
                scrollContainer.addOnLayoutChangeListener(scrollLayoutListener);
            }

            fakeScrollbar = (FakeScrollbar) rootView.findViewById(R.id.ce_fake_scrollbar);
            if (fakeScrollbar != null && isWebViewUsable()) {
                webView.setFakeScrollbar(fakeScrollbar);
            }
        }
        // A key listener set before the web view existed is applied here.
        if (webView != null && keyListener != null) {
            webView.setOnKeyListener(keyListener);
        }
    }

    /**
     * On devices flagged for selection restore with a stored selection, asks the page 100 ms later
     * to restore its last selection and then focuses the web view.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        logger.debug("****** onConfigurationChanged(): " + selection);
        if (DeviceQuirks.needsSelectionRestore() && selection != null) {
            final JSONObject sObj = JsonBuilder.singleToJson("restoreLastSelection", true);

            handler2.postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestEditorFocusWith(sObj, false, new ItemConsumer<Integer>() {
                        @Override
                        public void accept(Integer value) {
                            webView.requestFocus();
                        }
                    });
                }
            }, 100L);
        }
    }

    public void setEditable(final boolean editable) {
        setEditable(editable, null);
    }

    /**
     * Removes the listeners this view registered while they are still set, and clears the Rx
     * subscriptions.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (activity != null) {
            ViewGroup content = activity.findViewById(android.R.id.content);
            if (globalLayoutListener != null && content != null) {
                ViewUtils.removeGlobalLayoutListenerFrom(content.getChildAt(0).getViewTreeObserver(), globalLayoutListener);
                globalLayoutListener = null;
            }

            if (focusChangeListener != null && isWebViewUsable()) {
                webView.getViewTreeObserver().removeOnGlobalFocusChangeListener(focusChangeListener);
                focusChangeListener = null;
            }
        }
        if (scrollContainer != null && scrollLayoutListener != null) {
            scrollContainer.removeOnLayoutChangeListener(scrollLayoutListener);
            scrollLayoutListener = null;
        }
        if (webView != null) {
            webView.setOnKeyListener(null);
        }
        disposables.clear();
    }

    /**
     * Inflates and wires the web view: JavaScript interfaces, focus tracking, settings, clients,
     * scroll, scale and layout listeners, the bridge and the finder, then loads the editor page.
     * Any exception sets webViewFailed and shows an error dialog, and super.onFinishInflate runs
     * only on success.
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    public void onFinishInflate() {
        try {
            // A test pref simulates a failed web view set-up through the same error path.
            if (PrefKeys.TestPrefKeys.mockWebviewUpdate.getValue()) {
                throw new Exception("Mock Webview Update");
            }

            webView = (CeWebView) ((ViewStub) findViewById(R.id.cewebview_stub)).inflate();

            // From API 26 the web view package version is logged and the renderer priority raised.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                PackageInfo webViewPackage = WebView.getCurrentWebViewPackage();
                if (webViewPackage != null) {
                    logger.debug("WebView version: " + webViewPackage.versionName);
                }
                setRenderPriority();
            }

            webView.setBackgroundColor(webView.getResources().getColor(R.color.context_menu_text));
            // Exposes a note-link conversion to page scripts under the name androidUtils, using
            // the activity's account.
            webView.addJavascriptInterface(new Object() {
                @JavascriptInterface
                public String convertEvernoteLinkToPublicLink(String evernoteUrl) {
                    return NoteLinkUtils.convertEvernoteNoteLinkToPublicUrl(activity.getAccount(), evernoteUrl);
                }
            }, "androidUtils");

            webView.setVerticalScrollbarOverlay(true);

            // Tracks whether the focus moves from the editor to the title
            focusChangeListener = new ViewTreeObserver.OnGlobalFocusChangeListener() {
                @Override
                public void onGlobalFocusChanged(View oldFocus, View newFocus) {
                    logger.debug("onGlobalFocusChanged(): keyboard " + oldFocus + " -> " + newFocus);
                    // When focus moves from the web view to the title, the web view drops its
                    // focus and the selection is cleared.
                    if (oldFocus == webView && newFocus != null && newFocus.getId() == R.id.title) {
                        logger.debug("onGlobalFocusChanged(): temporarily ignoring webview scroll events");
                        webView.markTitleFocused();
                        webView.clearFocusDirectly();
                        setSelection(null);
                    }
                }
            };

            // Removed again in onDetachedFromWindow.
            webView.getViewTreeObserver().addOnGlobalFocusChangeListener(focusChangeListener);

            // Settings are skipped in the layout editor; debug builds also allow remote debugging
            // of web contents.
            if (!isInEditMode()) {
                if (ServiceLocator.features().isDebug()) {
                    WebView.setWebContentsDebuggingEnabled(true);
                }
                WebSettings webSettings = webView.getSettings();
                webSettings.setJavaScriptEnabled(true);
                webSettings.setBuiltInZoomControls(true);
                webSettings.setDisplayZoomControls(false);

                webSettings.setDomStorageEnabled(true);
                // App cache size 1024 * 1024 * 8 bytes, i.e. 8 MB, kept in the application's cache
                // directory.
                webSettings.setAppCacheMaxSize(1024 * 1024 * 8);
                webSettings.setAppCachePath(getContext().getApplicationContext().getCacheDir().getAbsolutePath());
                webSettings.setAppCacheEnabled(true);
            }
            webView.setWebChromeClient(new JavascriptConsoleLogger());
            // After a page load completes while an editor switch waits, message 102 runs the
            // switch callback 300 ms later.
            webView.setWebViewClient(new RichTextResourceClient(this) {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    if (pendingSwitchCallback != null) {
                        handler2.sendMessageDelayed(handler2.obtainMessage(102), 300L);
                    }
                }
            });
            webView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    fragment.onStartEditingRequested();
                }
            });

            // Scroll events before loading completes are ignored; afterwards the container moves
            // up by the scroll offset and the fake scrollbar follows.
            webView.setOnScrollChangedListener(new StretchScrollView.OnScrollChangedListener() {
                @Override
                public void onScrolled(int l, int t, int oldl, int oldt) {
                    if (!isContentLoaded()) {
                        return;
                    }

                    if (scrollContainer != null) {
                        scrollContainer.setTranslationY(-t);
                    }

                    if (fakeScrollbar != null) {
                        fakeScrollbar.setOffset(t);
                    }

                    fragment.onScrolled(l, t, oldl, oldt);
                }
            });
            // Zooming changes the scale, so the margin is recomputed for the new scale.
            webView.setOnScaleChangedListener(new CeWebView.ScaleChangedListener() {
                @Override
                public void onScaleChanged(float scaleFactor) {
                    updateMargin();
                }
            });
            // The fake scrollbar's height follows the web view's height; the requestLayout
            // Runnable is created once and reused for every layout change.
            webView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                private Runnable layoutTask;

                @Override
                public void onLayoutChange(View view, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    if (fakeScrollbar != null) {
                        fakeScrollbar.getLayoutParams().height = bottom - top;

                        if (layoutTask == null) {
                            layoutTask = new Runnable() {
                                @Override
                                public void run() {
                                    fakeScrollbar.requestLayout();
                                }
                            };
                        }
                        handler2.post(layoutTask);
                    }
                }
            });

            // The bridge must exist before setBridge below hands it to the web view.
            createEditorBridge();

            webView.setUndoManager(undoManager);
            webView.setBridge(bridge, canPastePlain());
            // Loads an empty document before reloadEditor loads the real editor page.
            webView.loadData("", "text/html", null);

            // Any find listener stored earlier is attached once the finder exists.
            findController = new WebViewFinder(webView);
            if (findListener != null) {
                findController.setFindListener(findListener);
            }

            if (!isInEditMode()) {
                reloadEditor();
            }
            super.onFinishInflate();
        } catch (Exception e) {
            logger.error("Error initializing web view", e);
            webViewFailed = true;
            fragment.showErrorDialog(fragment.getString(R.string.no_webview_issue), true);
        }
    }

    /**
     * While the ink editor is open its tool settings see key presses first; a consumed key does
     * not reach the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        if (inkEditorOpen && inkFragment != null) {
            InkViewHost inkControl = inkFragment.getToolSettings();
            if (inkControl != null && inkControl.onKeyDown(keyCode, keyEvent)) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    /**
     * Debounces keyboard changes by 500 ms and acts only on the last one. Opening restores the
     * last selection when none is active; closing keeps focus if the activity is not running, a
     * hardware keyboard is in use or the keyboard still counts as shown, and otherwise drops focus
     * and selection.
     */
    @Override
    public void onSoftKeyboardStateChanged(final boolean open) {
        if (!isWebViewUsable()) {
            return;
        }

        if (pendingKeyboardTask != null) {
            handler2.removeCallbacks(pendingKeyboardTask);
        }

        pendingKeyboardTask = new Runnable() {
            @Override
            public void run() {
                logger.debug("***** onSoftKeyboardStateChanged(): open:" + open);
                // The restore on open only happens when the keyboard is not hidden, no selection
                // is stored, the web view has focus and the fragment is not ready.
                if (open) {
                    keyboardOpened = true;

                    if (!KeyboardUtils.isKeyboardHidden() && selection == null && webView.hasFocus() && !fragment.isReady()) {
                        logger.debug("***** onSoftKeyboardStateChanged(): Restoring last selection: " + lastSelection);
                        toolbar.setHostFlag(true);
                        restoreLastSelection();
                    }
                } else if (!fragment.isActivityRunning()) {
                    logger.debug("***** onSoftKeyboardStateChanged(): Activity not running, probably starting another, don't clear the focus");
                } else if (isWebViewReady()) {
                    logger.debug("Soft keyboard hidden, probably explicitly, but hardware keyboard is connected, not removing focus from CE");
                    toolbar.setHostFlag(true);
                } else if (KeyboardUtils.isKeyboardShown()) {
                    logger.debug("Soft keyboard hidden, but probably due to some funkiness in Android, lets attempt to restore it");
                    restoreLastSelection();
                    toolbar.setHostFlag(true);
                } else {
                    logger.debug("***** onSoftKeyboardStateChanged(): Soft keyboard hidden, probably explicitly, removing focus from CE");
                    webView.clearFocusDirectly();
                    toolbar.setHostFlag(false);
                    setSelection(null);
                }
            }
        };
        handler2.postDelayed(pendingKeyboardTask, 500L);

        // A toolbar refresh is posted for every change, removing any earlier one, but only while
        // the fragment is attached.
        handler2.removeCallbacks(toolbarRefreshRunnable);
        if (fragment.isAttachedToActivity()) {
            handler2.post(toolbarRefreshRunnable);
        }
    }

    /**
     * Commands from the command dialog go to the page unchanged.
     */
    @Override
    public void onCommand(JavascriptCommand.JavascriptCommandBuilder command) {
        if (!isBridgeReady()) {
            return;
        }
        bridge.execute(command);
    }

    CeWebBridge getBridge() {
        return bridge;
    }

    /**
     * When the web view has focus and saving is enabled, asks the page to scroll the cursor into
     * view.
     */
    @Override
    public void onEditorClosed() {
        if (isWebViewUsable() && isBridgeReady() && webView.hasFocus() && fragment.isSaveEnabled()) {
            logger.debug("scrollCursorInFocus(): RTE_FOCUS " + SystemUtils.getStackTraceString(5));

            JSONObject object = JsonBuilder.builder().put("scroll", true).build();
            focusEditorAt(object);
        }
    }

    /**
     * Characters including spaces from the last COUNT reply.
     */
    public int getCharCount() {
        return charCount;
    }

    /**
     * Words counted by the last COUNT reply; 0 until one arrives.
     */
    public int getWordCount() {
        return wordCount;
    }

    /**
     * Handles a tap on an attachment: records its reference and clears web focus first. Context
     * clicks and long presses open the attachment menu, ink pages open the ink editor when ink can
     * be edited, and other attachments open normally.
     */
    @Override
    public void onOpenLink2(JSONObject attachmentObject) throws JSONException {
        String action = attachmentObject.optString("action");
        String eventType = attachmentObject.optString("eventType");

        clearWebFocus();
        // Recorded before the lookup, so even an untracked attachment leaves its reference as
        // attachmentEditRef.
        attachmentEditRef = attachmentObject.getString("reference");
        Attachment attachment = createAttachmentFromJsonOrNull(attachmentObject);
        if (attachment == null) {
            return;
        }

        logger.debug("onOpenAttachment " + attachment);
        // a context click or a long press shows the attachment menu
        if ("android-context".equals(action) || "press".equals(eventType)) {
            richTextListener.showAttachmentMenu(attachment);
            return;
        }

        // An ink page the user may not edit starts editing instead of opening the ink editor.
        if (attachment.inkSignature != null) {
            if (fragment.canEditInk()) {
                addAttachment(attachment);
            } else {
                fragment.onStartEditingRequested();
            }
        } else {
            richTextListener.onAttachmentOpen(attachment);
        }
    }

    /**
     * Total size of the tracked attachments; 0 only when the list is null.
     */
    public long getTotalSize() {
        if (attachments != null) {
            return attachments.getTotalSize();
        } else {
            return 0L;
        }
    }

    /**
     * Cancels a keyboard show posted by resetInkState that has not run yet.
     */
    public void stopShowKeyboard2() {
        logger.debug("stopShowKeyboard()");
        handler2.removeCallbacks(showKeyboardTask);
    }

    public long getTotalBytes() {
        if (attachments != null) {
            return attachments.getTotalSize();
        } else {
            return 0L;
        }
    }

    /**
     * Switches immediately with no dialog message id; main thread only.
     */
    @UiThread
    public void setLoadingState(@NonNull ContentLoadingState state) {
        switchContentLoadingState2(state, 0L, 0);
    }

    @Override
    public void setCEVersion(String CeVersion) {
        logger.debug("CE Version is " + CeVersion);
    }

    /**
     * Posts ACTIVE with the flag to the main thread, hiding the toolbar when editing is turned
     * off; without a ready bridge nothing runs and the callback is never called.
     */
    public void setEditable(final boolean editable, final EditableCallback callback) {
        if (!isBridgeReady()) {
            return;
        }
        handler2.post(new Runnable() {
            @Override
            public void run() {
                if (!editable) {
                    toolbar.hideIfVisible();
                }
                bridge.execute(new JavascriptCommand.JavascriptCommandBuilder(JavascriptCommand.CeCommand.ACTIVE).setData(editable));

                if (callback != null) {
                    callback.onEditable();
                }
            }
        });
    }

    /**
     * Stores the listener for later finders and hands it to the current one if it exists.
     */
    public void setFindListener(FinderCallbacks.FindListener finListen) {
        findListener = finListen;
        if (findController != null) {
            findController.setFindListener(findListener);
        }
    }

    /**
     * Stored as well so onAttachedToWindow can apply it to a web view created later.
     */
    @Override
    public void setOnKeyListener(View.OnKeyListener l) {
        super.setOnKeyListener(l);
        keyListener = l;
        if (webView != null) {
            webView.setOnKeyListener(l);
        }
    }

    /**
     * Keeps the renderer at important priority even while the view is not visible (the false
     * argument disables the waiver).
     */
    @TargetApi(Build.VERSION_CODES.O)
    public void setRenderPriority() {
        if (webView != null) {
            webView.setRendererPriorityPolicy(WebView.RENDERER_PRIORITY_IMPORTANT, false);
        }
    }

    /**
     * Resets loading to INIT, keeps the metadata for getContent, sends the margin and loads ENML
     * content with its resources through loadContent2.
     */
    @Override
    public void setRichText(CharSequence text, @Nullable Map<String, Attachment> resources, @Nullable MetaInfo metaInfo, @Nullable CompletionCallback callback) {
        setLoadingState(ContentLoadingState.INIT);
        // Metadata is kept only for the canPastePlain editor, whose init script uses it.
        if (canPastePlain()) {
            pendingMetaInfo = metaInfo;
        }
        updateMargin();

        JsonBuilder paramContent = JsonBuilder.builder().put("type", "enml");
        PrefKeys.StringPref devNote;
        // Debug builds with a forceLoadEnml test pref that does not match "x" load the pref's
        // content on the first call only; later calls load the real note.
        if (ServiceLocator.features().isDebug() && !(devNote = PrefKeys.TestPrefKeys.forceLoadEnml).matches("x")) {
            paramContent.put("content", useLocalContent ? devNote.getValue() : text.toString());
            useLocalContent = false;
        } else {
            paramContent.put("content", text.toString());
        }

        paramContent.put("scrollToTop", "false");
        if (resources != null && fragment != null) {
            // Resources can be added to the page only for notes that are not linked.
            paramContent.put("resources", attachmentsToJson(resources, !fragment.isLinked()));
        }

        JavascriptCommand.JavascriptCommandBuilder rteContentBuilder = new JavascriptCommand.JavascriptCommandBuilder(JavascriptCommand.CeCommand.RTE_CONTENT).setData(paramContent);
        loadContent2(rteContentBuilder, resources, metaInfo, callback);
    }

    public void setSelection(String selection) {
        setSelection(selection, false);
    }

    /**
     * Ignores updates while the ink editor is open unless forced; stores the text null as null.
     */
    public void setSelection(String selection, boolean force) {
        if (!force && inkEditorOpen) {
            logger.debug("****** setSelection(): IGNORED because we are in ink editor: " + selection + " " + SystemUtils.getStackTraceString(5));
            return;
        }
        logger.debug("****** setSelection(): " + selection + " force:" + force + " " + SystemUtils.getStackTraceString(5));
        this.selection = nullIfLiteralNull(selection);
    }

    public void setShowKeyboardOnResume(boolean show) {
        showKeyboardOnResume = show;
    }

    /**
     * Loads HTML content; contentEmpty becomes false before the bridge check, so it changes even
     * when nothing is sent.
     */
    @Override
    public void setSimpleText(CharSequence text) {
        contentEmpty = false;
        final Runnable timeout = new Runnable() {
            @Override
            public void run() {
                fragment.showProgressDialog2(3394);
            }
        };
        if (!isBridgeReady()) {
            return;
        }
        // A progress dialog appears if the page has not answered within 2 s; the reply removes
        // that timeout, marks loading COMPLETED and hides the dialog.
        handler2.postDelayed(timeout, 2000L);
        bridge.executeForResult(new JavascriptCommand.JavascriptCommandBuilder(JavascriptCommand.CeCommand.RTE_CONTENT)
                .setData(JsonBuilder.builder().put("type", "html").put("content", text.toString())), false, new ItemConsumer<Integer>() {
            @Override
            public void accept(Integer value) {
                setLoadingState(ContentLoadingState.COMPLETED);
                handler2.removeCallbacks(timeout);
                fragment.hideProgressDialog();
                logger.debug("****** setSimpleText(): Content loaded!");
            }
        });

        super.setSimpleText(text);
    }

    public void setiCeNoteRichTextListener(CeNoteRichTextListener noteRichTextListener) {
        ceNoteListener = noteRichTextListener;
    }

    /**
     * Hides the progress dialog and shows a failure toast whenever the reply has an error key;
     * without that key getString throws, which is swallowed, so no toast appears.
     */
    @Override
    public void onLinkInsertResult(JSONObject linkObj) {
        fragment.hideProgressDialog();
        try {
            String err = linkObj.getString("error");
            if (err != null) {
                Toast.makeText(activity, R.string.failed_to_insert_link, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Synchronized and meant for a worker thread: fetches ENML while resetting the page's change
     * state and writes it after an XML declaration; empty content is only logged and still
     * written.
     */
    @WorkerThread
    @Override
    synchronized protected void writeEnml(BufferedWriter writer) throws IOException {
        String content = fetchEnml(true);
        LogUtil.logSensitive(logger, "Got content from CE", "Got content from CE: " + content);
        try {
            if (content == null || content.trim().isEmpty()) {
                logger.debug("empty content");
                DebugTrace.log("RichTextCompserCe - getCompleteEnml : got empty content");
            }
        } catch (Throwable t) {
        }
        writer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
                .append(content);
    }

    /**
     * Moves the loading state machine, either now or, with a positive delay, through message 101.
     * COMPLETED is final, so later requests (including INIT from setRichText) are rejected and
     * runAfterContentLoaded runs tasks at once. After SHOW_ERROR_DIALOG only COMPLETED is
     * accepted, and switching to the current state is ignored.
     */
    @UiThread
    public void switchContentLoadingState2(@NonNull ContentLoadingState newState, long delayMS, int messageId) {
        if (delayMS > 0) {
            handler2.sendMessageDelayed(handler2.obtainMessage(101, messageId, 0, newState.name()), delayMS);
            return;
        }

        if (loadingState == ContentLoadingState.COMPLETED || loadingState == newState ||
                (loadingState == ContentLoadingState.SHOW_ERROR_DIALOG && newState != ContentLoadingState.COMPLETED)) {
            logger.debug("switchContentLoadingState(): REJECTED: switching loading state from " + loadingState.name() + " to " + newState.name());
            return;
        }
        logger.debug("switchContentLoadingState(): switching loading state from " + loadingState.name() + " to " + newState.name());

        switch (newState) {
            // STARTED schedules the progress dialog after 2 s and the intermediate dialog after 30
            // s; if loading completes at 5 s, the progress dialog is already shown and COMPLETED
            // hides it and cancels the 30 s message.
            case STARTED:
                switchContentLoadingState2(ContentLoadingState.SHOW_PROGRESS, 2000L, 3394);
                switchContentLoadingState2(ContentLoadingState.SHOW_INTEMEDIATE_DIALOG, 30000L, 3441);
                break;
            case SHOW_PROGRESS:
                // A message id of 0 shows the default progress dialog; another id selects a
                // specific message, and nothing is shown while other dialogs are showing.
                if (!fragment.betterHasDialogsShowing()) {
                    if (messageId == 0) {
                        fragment.showProgressDialog();
                    } else {
                        fragment.showProgressDialog2(messageId);
                    }
                }
                break;
            case SHOW_INTEMEDIATE_DIALOG:
                fragment.hideProgressDialog();
                activity.betterShowDialog(messageId);
                break;
            // The nested call first sets SHOW_PROGRESS, then the assignment below leaves
            // CONTINUE_AFTER_INTEMEDIATE_DIALOG as the state; the error dialog follows after 60 s
            // unless loading completes first.
            case CONTINUE_AFTER_INTEMEDIATE_DIALOG:
                setLoadingState(ContentLoadingState.SHOW_PROGRESS);
                switchContentLoadingState2(ContentLoadingState.SHOW_ERROR_DIALOG, 60 * 1000L, R.string.note_content_continue_error_dialog);
                break;
            // Pending delayed state changes are cancelled so no later step replaces the error
            // dialog.
            case SHOW_ERROR_DIALOG:
                handler2.removeMessages(101);
                fragment.hideProgressDialog();
                fragment.betterRemoveDialog(3441);
                fragment.showErrorDialog(getResources().getString(messageId), false);
                logger.debug("Note Content Loading: Error dialog shown (timeout)");
                break;
            // Removes every pending delayed state change together with the loading dialogs.
            case COMPLETED:
                fragment.betterRemoveDialog(3387);
                fragment.betterRemoveDialog(3441);
                fragment.hideProgressDialog();
                handler2.removeMessages(101);
                break;
            default:
                break;
        }

        loadingState = newState;
        if (newState == ContentLoadingState.COMPLETED) {
            // Tasks are copied and the list cleared before running them, so a task that queues
            // another task cannot change the list being iterated.
            List<Runnable> tasks = new ArrayList<>(contentLoadedTasks);
            contentLoadedTasks.clear();
            for (Runnable task : tasks) {
                task.run();
            }
        }
    }

    /**
     * Runs the task now when the content has loaded, or else once loading reaches COMPLETED.
     */
    public void runAfterContentLoaded(Runnable task) {
        if (isContentLoaded()) {
            task.run();
        } else {
            contentLoadedTasks.add(task);
        }
    }

    /**
     * Turns the ink editor's pages into one batch of page resource actions. Save, focus loss or a
     * null reason send the batch; any other reason only removes the fragment. Callbacks are told
     * false when nothing is sent and true after the page applied the batch.
     */
    @Override
    synchronized protected void closeInkEditor(@Nullable final List<Attachment2> editedPagesInfo, final InkControlListener.CloseReason reason) {
        logger.debug("getInkResultAndSave()::mUnderEditRVGInkBlockOffset=" + inkStartIndex + "::reason=" + reason);
        // An index of -1 means no ink editing session is active.
        if (inkStartIndex == -1) {
            notifyInkCallbacks(false);
            return;
        }

        if (!isBridgeReady()) {
            notifyInkCallbacks(false);
            return;
        }

        // A null page list counts as no pages, so a save then only sends deletes for the
        // attachments that were opened.
        List<Attachment2> infoList = editedPagesInfo != null ? editedPagesInfo : Collections.<Attachment2>emptyList();

        // A null reason saves without closing: the fragment stays and inkStartIndex is kept.
        if (reason == null || reason == InkControlListener.CloseReason.ReasonSave || reason == InkControlListener.CloseReason.ReasonFocusLost) {
            LinkedList<Pair<String, Resource>> insertedPageInfo = new LinkedList<>();
            LinkedList<Attachment> resources = new LinkedList<>();
            for (Attachment2 info : infoList) {
                // Each page is matched to a tracked attachment by hash and name; an unmatched page
                // becomes a new attachment whose hash is computed when the page had none.
                String hash = info.hash != null ? HexUtils.toHex(info.hash) : null;
                AttachmentCe resource = attachments.find(hash, info.name);
                if (resource == null) {
                    resource = createAttachmentFromEntry(info);
                    if (resource == null) {
                        continue;
                    }
                    if (hash == null) {
                        hash = HexUtils.toHex(resource.hash);
                    }
                }

                insertedPageInfo.add(new Pair<String, Resource>(hash, resource));
                resources.add(resource);
            }

            LinkedList<JSONObject> actionHistoryEntries = new LinkedList<>();
            LinkedList<JSONObject> updateEntries = new LinkedList<>();
            String lastRef = null;
            // Pages already tracked under that hash and reference only update lastRef, the anchor
            // for following inserts.
            for (Pair<String, Resource> entry : insertedPageInfo) {
                String hash = entry.first;

                String inkAttachmentRef = entry.second instanceof AttachmentCe ? ((AttachmentCe) entry.second).reference : null;
                AttachmentCe att = attachments.find(hash, inkAttachmentRef);

                if (att == null) {
                    Attachment updatedInkAtt = (Attachment) entry.second;

                    JsonBuilder actionOptions = attachmentJson(updatedInkAtt, hash, !fragment.isLinked());
                    Attachment existingAtt = null;
                    if (updatedInkAtt instanceof AttachmentCe) {
                        existingAtt = attachments.getByReference(((AttachmentCe) updatedInkAtt).reference);
                    }

                    // An attachment matched by reference or by ink page name is updated in place;
                    // anything else is inserted.
                    if (existingAtt == null) {
                        existingAtt = findAttachmentByInkPage(updatedInkAtt.inkSignature, attachments.getAll());
                    }

                    if (existingAtt instanceof AttachmentCe) {
                        lastRef = ((AttachmentCe) existingAtt).reference;

                        actionOptions.put("action", "update").put("reference", lastRef);
                        updateEntries.add(actionOptions.build());
                    } else {
                        // Inserts after a known reference go to the front with afterRef, the
                        // others keep page order at the back.
                        actionOptions.put("action", "insert");
                        if (lastRef != null) {
                            actionOptions.put("afterRef", lastRef);
                            actionHistoryEntries.addFirst(actionOptions.build());
                        } else {
                            actionHistoryEntries.add(actionOptions.build());
                        }
                    }
                } else {
                    lastRef = att.reference;
                }
            }

            // An opened ink attachment is deleted when it has an ink signature and either, as an
            // AttachmentCe, its reference is missing from the returned pages, or no returned page
            // has its ink page name.
            for (Attachment attachment : filtered) {
                if (attachment.inkSignature != null && (attachment instanceof AttachmentCe
                        && findAttachmentByRef(((AttachmentCe) attachment).reference, resources) == null
                        || findAttachmentByInkPage(attachment.inkSignature, resources) == null)) {
                    JsonBuilder action = attachmentJson(attachment, attachment.getHashHex(), !fragment.isLinked());
                    action.put("action", "delete");
                    actionHistoryEntries.add(action.build());
                }
            }

            // Updates are sent after all inserts and deletes.
            actionHistoryEntries.addAll(updateEntries);

            final JSONArray sbArray = new JSONArray(actionHistoryEntries);
            // The page call and fragment removal run on the main thread; the note is marked
            // changed only after the page answers.
            handler2.post(new Runnable() {
                @Override
                public void run() {
                    if (reason != null) {
                        removeInkFragment();
                    }

                    bridge.executeForResult(new JavascriptCommand.JavascriptCommandBuilder(JavascriptCommand.CeCommand.RESOURCES).setData(sbArray), true, new ItemConsumer<Integer>() {
                        @Override
                        public void accept(Integer value) {
                            markChanged(true);
                            notifyInkCallbacks(true);
                        }
                    });
                }
            });
        } else {
            // Discarding resets the session index, removes the fragment on the main thread and
            // reports false.
            inkStartIndex = -1;

            handler2.post(new Runnable() {
                @Override
                public void run() {
                    removeInkFragment();
                }
            });
            notifyInkCallbacks(false);
            return;
        }

        // A closing save resets the session index; a null reason keeps it for the next save.
        if (reason != null) {
            inkStartIndex = -1;
        }
    }

    @Override
    protected boolean canInsertInk() {
        return true;
    }

    /**
     * Shows the soft keyboard after 200 ms if the web view is still usable then.
     */
    @Override
    public void resetInkState() {
        handler2.postDelayed(showKeyboardTask, 200L);
    }

    /**
     * Worker thread only: blocks on the page's reply and returns an empty string on any failure.
     */
    @WorkerThread
    public String fetchEnml(boolean resetChanges) {
        return fetchEnmlFromCe(JsonBuilder.builder().put("type", "enml").put("resetChangesState", resetChanges));
    }

    /**
     * Asks the page synchronously for ENML. A successful reply returns the value; a reply with
     * cryptInfo gets those items encrypted and is asked again with them in the request, repeating
     * until success or error. Parse errors, a shut-down bridge or an interrupt are reported and
     * give an empty string.
     */
    @WorkerThread
    private String fetchEnmlFromCe(JsonBuilder request) {
        try {
            if (isBridgeReady()) {
                String response = bridge.queryValueSync(JavascriptCommand.CeCommand.RTE_CONTENT, request.build());
                try {
                    JSONObject object = new JSONObject(response);
                    // getBoolean throws when success is missing, which lands in the parse-error
                    // path below.
                    if (object.getBoolean("success")) {
                        return object.getString("value");
                    }
                    if (!object.has("cryptInfo")) {
                        throw new JSONException("Unexpected JSON structure");
                    }
                    // encrypted sections have to be resolved before the content can be returned
                    JSONArray cryptInfo = (JSONArray) object.get("cryptInfo");
                    return fetchEnmlFromCe(request.put("cryptInfo", ((CeNoteFragment) fragment).noteCrypter.encryptItems(cryptInfo)));
                } catch (JSONException e) {
                    logger.error("getEnmlFromCE::Failed to parse CE response: " + response, e);
                    try {
                        DebugTrace.log("getEnmlFromCE::Failed to parse CE response: " + e.getMessage());
                    } catch (Throwable ignored) {
                    }
                    SystemUtils.reportException(e);
                    return "";
                }
            }
        } catch (IllegalStateException e) {
            // The bridge was shut down during the call, e.g. by an editor switch.
            logger.error("getEnmlFromCE::Bridge was shutdown during call!", e);
            try {
                DebugTrace.log("getEnmlFromCE::Bridge was shutdown during call!");
            } catch (Throwable ignored) {
            }
            SystemUtils.reportException(e);
            return "";
        } catch (InterruptedException e) {
            logger.error("getEnmlFromCE::queryCommandValueSynchronous was interrupted!", e);
            try {
                DebugTrace.log("getEnmlFromCE::queryCommandValueSynchronous was interrupted!");
            } catch (Throwable ignored) {
            }
            SystemUtils.reportException(e);
            return "";
        }
        // Reached only without a ready bridge: the empty result is reported, not thrown.
        try {
            DebugTrace.log("getEnmlFromCE::bridge not available, returning empty");
            SystemUtils.reportException(new IllegalStateException("getEnmlFromCE::bridge not available, returning empty"));
        } catch (Throwable ignored) {
        }
        return "";
    }

    /**
     * Asks the page for resources synchronously with a 5000 ms timeout and parses them, which also
     * replaces the tracked list. On a timeout or error it returns the tracked attachments instead;
     * without a ready bridge it returns null.
     */
    @Override
    public List<DraftResource> getDraftResources() {
        if (!isBridgeReady()) {
            return null;
        }

        try {
            String rawResources = bridge.queryValueSync(JavascriptCommand.CeCommand.RESOURCES, 5000L);
            if (rawResources == null) {
                throw new Exception("Resources came back null, probably timeout");
            }

            return parseResources(rawResources);
        } catch (Exception e) {
            logger.warn("Can't get inlineResources now", e);
        }

        return new ArrayList<DraftResource>(attachments.getAll());
    }

    /**
     * Formats the last COUNT values; all are 0 until the first reply.
     */
    public String getStatsSummary() {
        return activity.getString(R.string.stats_summary,
                activity.getString(R.string.words),
                wordCount,
                activity.getString(R.string.characters),
                charCount,
                activity.getString(R.string.characters_no_spaces),
                charCountNoSpaces,
                activity.getString(R.string.lines),
                lineCount,
                activity.getString(R.string.paragraphs),
                paragraphCount);
    }

    protected void sendCommandWithTag(JavascriptCommand.CeCommand command, String name) {
        sendEditorCommand(new JavascriptCommand.JavascriptCommandBuilder(command), name);
    }

    /**
     * Every toolbar command passes here, so each one records an analytics event before being sent.
     */
    private void sendEditorCommand(JavascriptCommand.JavascriptCommandBuilder command, String name) {
        if (!isBridgeReady()) {
            return;
        }
        Tracker.trackEvent("note", "note_editor_action", name, 0L);
        bridge.execute(command);
    }

    /**
     * Asynchronous version of getDraftResources: parsing the reply also replaces the tracked list.
     * Without a ready bridge the callback is never called.
     */
    @Override
    public void loadDraftResources(final ItemConsumer<List<DraftResource>> callback) {
        if (!isBridgeReady()) {
            return;
        }
        bridge.queryValue(new JavascriptCommand.JavascriptCommandBuilder(JavascriptCommand.CeCommand.RESOURCES), true, new ItemConsumer<String>() {
            @Override
            public void accept(String data) {
                ArrayList<DraftResource> resources = parseResources(data);
                callback.accept(resources);
            }
        });
    }

    /**
     * Returns ref when the list's lookup for ref gives the same hash, otherwise the reference of
     * the first tracked attachment with that hash, and null when ref is null or no match exists.
     * Example: ref r1 that looks up to h2 while h1 is asked falls back to the first h1
     * attachment's reference.
     */
    String resolveReference(@Nullable String ref, @NonNull String hash) {
        if (ref == null) {
            return null;
        } else if (hash.equals(attachments.findGuid(ref))) {
            return ref;
        } else {
            // fall back to the reference of the first attachment with the same hash
            List<Attachment> attsForHash = attachments.getByHash(hash);
            if (attsForHash != null && attsForHash.size() > 0) {
                Attachment a = attachments.getByHash(hash).get(0);
                if (a instanceof AttachmentCe) {
                    return ((AttachmentCe) a).reference;
                }
            }
        }
        return null;
    }

    /**
     * Linear search by page reference; only AttachmentCe entries carry one.
     */
    private Attachment findAttachmentByRef(@Nullable String ref, Collection<Attachment> attachments) {
        if (ref == null) {
            return null;
        }

        for (Attachment a : attachments) {
            if (a instanceof AttachmentCe) {
                if (TextUtils.equals(((AttachmentCe) a).reference, ref)) {
                    return a;
                }
            }
        }

        return null;
    }

    /**
     * Matches ink pages by the name field of their signature JSON, among attachments whose type is
     * the one createAttachmentFromJson gives ink pages; a JSON error only logs and returns null.
     */
    private Attachment findAttachmentByInkPage(PageSignature page, Collection<Attachment> attachments) {
        if (page == null)
            return null;

        try {
            String name = page.toJson().optString("name");
            for (Attachment a : attachments) {
                if (a.getAttachmentType() == 11) {
                    PageSignature p = a.inkSignature;
                    if (p != null && TextUtil.safeEquals(name, p.toJson().optString("name"))) {
                        return a;
                    }
                }
            }
        } catch (JSONException e) {
            logger.debug("Can't parse inkPageName", e);
        }

        return null;
    }

    /**
     * Marks the help prompt as shown before sending the command.
     */
    protected void sendCommandAndHelp(JavascriptCommand.CeCommand command, String name, String promptName) {
        PromoPrefs.markShown(context, promptName);
        sendCommandWithTag(command, name);
    }

    /**
     * With a current selection, sends an empty location so the page keeps it; otherwise sends
     * lastSelection. Nothing happens when the fragment reports ready at run time.
     */
    private void restoreEditorFocusDelayed() {
        final JSONObject object = selection != null
                ? new JSONObject()
                : JsonBuilder.singleToJson("selection", lastSelection);
        handler2.post(new Runnable() {
            @Override
            public void run() {
                if (fragment.isReady()) {
                    logger.debug("restoreEditorFocusIfNecessary(): user is in the middle of searching in note, no need to restore focus");
                    return;
                }

                requestEditorFocusWith(object, false, null);
                // The page focus request comes before the view focus request.
                requestEditorFocus();
            }
        });
    }

    /**
     * Returns the tracked attachment for the object's hash and reference, or null when the object
     * has no hash or no such attachment is tracked; a missing reference throws.
     */
    @Nullable
    private Attachment createAttachmentFromJsonOrNull(JSONObject object) throws JSONException {
        if (!object.has("hash")) {
            return null;
        }

        String hash = object.getString("hash");
        String reference = object.getString("reference");
        AttachmentCe attachment = attachments.find(hash, reference);

        if (!TextUtils.isEmpty(hash) && attachment == null) {
            logger.warn("onOpenAttachment attachment not found: " + hash + "/" + reference);
        }

        return attachment;
    }

    /**
     * The resource map the page receives for this attachment; ink editing permission is included.
     */
    private JsonBuilder attachmentJson(Attachment attachment, String hash, boolean canAddResources) {
        return attachment.buildResourceMap(hash, canAddResources, fragment.canEditInk());
    }

    /**
     * Builds an attachment from a page resource entry, fixing an outdated note guid in the URI on
     * failure, then sets its reference, ink signature and a guid taken from a tracked attachment
     * with the same hash or from the URI.
     */
    @NonNull
    private AttachmentCe createAttachmentFromJson(JSONObject attachment, String hash) throws Exception {
        AttachmentCe newAtt;
        // url and mime are required; getString throws for either when missing.
        Uri attUri = Uri.parse(attachment.getString("url"));

        try {
            newAtt = new AttachmentCe(
                    context,
                    attUri,
                    attachment.optInt("attachment_type", 0),
                    attachment.optString("filename", null),
                    attachment.getString("mime"),
                    -1L,
                    attachment.optString("filesize", ""),
                    HexCodec.fromHex(hash));
        } catch (Exception e) {
            logger.error("getAttachmentfromJSON: failed to initialize exception", e);

            // the note guid in the uri may be outdated after a save
            if (UiHelper.isNoteResourceUri(attUri)) {
                // The code takes path segment 1 of the content URI as the note guid and replaces
                // every occurrence of it in the URI with the current guid before the second
                // attempt; that attempt's exception goes to the caller.
                String oldGuid = PublicUris.toContentUri(attUri).getPathSegments().get(1);
                String newGuid = fragment.getNoteGuid();

                if (newGuid != null && !newGuid.equals(oldGuid)) {
                    logger.debug("getAttachmentFromJSON: Updating note guid " + oldGuid + " -> " + newGuid);
                    attUri = Uri.parse(attUri.toString().replace(oldGuid, newGuid));
                }
            }

            newAtt = new AttachmentCe(
                    context,
                    attUri,
                    attachment.optInt("attachment_type", 0),
                    attachment.optString("filename", null),
                    attachment.getString("mime"),
                    -1L,
                    attachment.optString("filesize", ""),
                    HexCodec.fromHex(hash));
        }

        newAtt.reference = attachment.optString("reference");
        newAtt.inkSignature = PageSignature.fromUri(context, newAtt.getUri(), newAtt.mime);

        // Attachments with an ink signature get a handwriting bundle and the ink page type.
        if (newAtt.inkSignature != null) {
            newAtt.appData = HandwritingUtils.createHandwritingBundle();
            newAtt.attachmentType = 11;
        }

        // The ink guid comes first from a tracked attachment with the same hash.
        List<Attachment> orig = attachments.getByHash(hash);
        if (orig != null && !orig.isEmpty()) {
            newAtt.guid = orig.get(0).guid;
        }

        if (newAtt.guid == null) {
            // Without a guid, a URI path ending in .../abc/inkpng gives the guid abc.
            List<String> pathSegments = attUri.getPathSegments();
            int numSegments = pathSegments.size();
            if (numSegments > 1 && pathSegments.get(numSegments - 1).equals("inkpng")) {
                newAtt.guid = pathSegments.get(numSegments - 2);
            }
        }

        return newAtt;
    }

    // Logs the stats without the note text of the first line unless sensitive logging is allowed
    private String redactStatsJson(JSONObject json) {
        // With verbose logging on, the full JSON is logged.
        if (ServiceLocator.features().isVerboseLoggingEnabled()) {
            return json.toString();
        }

        StringBuilder s = new StringBuilder();
        s.append("{");
        for (Iterator<String> iter = json.keys(); iter.hasNext(); ) {
            String key = iter.next();
            s.append("\"").append(key).append("\":");
            try {
                // firstLine is replaced by its length, e.g. "Groceries" is logged as 9; other
                // values are printed as they are.
                if (key.equals("firstLine")) {
                    s.append(json.get(key).toString().length());
                } else {
                    s.append(json.get(key));
                }
            } catch (Exception e) {
                logger.error("sensitivePrintStats(): ", e);
            }
            s.append(",");
        }
        s.append("}");

        return s.toString();
    }

    /**
     * Keys each resource map by the attachment's hex hash.
     */
    private JSONObject attachmentsToJson(Map<String, Attachment> inlineResources, boolean shouldAddToBigFile) {
        logger.debug("getAttachmentsAsJson(): " + inlineResources);
        JsonBuilder attachmentMap = JsonBuilder.builder();
        if (inlineResources != null) {
            for (Attachment attachment : inlineResources.values()) {
                String hashHex = HexUtils.toHex(attachment.hash);
                attachmentMap.put(hashHex, attachmentJson(attachment, hashHex, shouldAddToBigFile));
            }
        }

        return attachmentMap.build();
    }

    /**
     * Only for the canPastePlain editor: asks the page whether CREATE_TEMPLATE is enabled and
     * refreshes the toolbar only when the flag changed.
     */
    private void updateCreateTemplateState() {
        if (!canPastePlain()) {
            return;
        }

        bridge.queryEnabled(new JavascriptCommand.JavascriptCommandBuilder(JavascriptCommand.CeCommand.CREATE_TEMPLATE), true, new ItemConsumer<Boolean>() {
            @Override
            public void accept(Boolean isEnabled) {
                boolean needsUpdate = createTemplateEnabled != isEnabled;
                createTemplateEnabled = isEnabled;
                if (needsUpdate) {
                    fragment.refreshToolbar();
                }
            }
        });
    }

    /**
     * Declaration order does not drive the transitions; switchContentLoadingState2 decides which
     * moves are allowed.
     */
    public enum ContentLoadingState {
        INIT,
        STARTED,
        SHOW_PROGRESS,
        SHOW_INTEMEDIATE_DIALOG,
        CONTINUE_AFTER_INTEMEDIATE_DIALOG,
        SHOW_ERROR_DIALOG,
        COMPLETED
    }

    /**
     * Queries RESOURCES and parses the reply, which replaces the tracked list, before the optional
     * callback runs.
     */
    private void requestResources(boolean fireBigFileEvent, final ItemConsumer<String> callback) {
        if (!isBridgeReady()) {
            return;
        }
        bridge.queryValue(new JavascriptCommand.JavascriptCommandBuilder(JavascriptCommand.CeCommand.RESOURCES), fireBigFileEvent, new ItemConsumer<String>() {
            @Override
            public void accept(String value) {
                parseResources(value);

                if (callback != null) {
                    callback.accept(value);
                }
            }
        });
    }

    /**
     * Removes the interface under the same name createEditorBridge adds it.
     */
    private void removeJsBridge() {
        if (webView == null) {
            return;
        }
        webView.removeJavascriptInterface("noteEditor");
    }

    /**
     * Any failure while opening is reported and discarded through closeInkEditor.
     */
    private void startInkForAttachment(Attachment attachment) {
        try {
            logger.debug("startInkEditorWithAttachment()");
            applyHorizontalPadding(false);
            startInkEditor3(fragment.getView(), attachment, false);
        } catch (Exception e) {
            logger.error("startInkEditorWithAttachment", e);
            SystemUtils.reportException(e);
            closeInkEditor(null, InkControlListener.CloseReason.ReasonDiscard);
        }
    }

    /**
     * An empty URL from the factory falls back to the editor's file URL.
     */
    private void loadEditorUrl() {
        editorFactory.selectEditor(editor, new EditorListener() {
            @Override
            public void onUrlReady(String url) {
                if (TextUtils.isEmpty(url)) {
                    url = editor.getFileUrl();
                }
                webView.loadUrl(url);
            }
        });
    }

    /**
     * Creates the bridge for the current editor type and exposes it to page scripts as noteEditor.
     */
    private void createEditorBridge() {
        if (webView == null) {
            return;
        }

        // An existing bridge is shut down before a new bridge replaces it.
        if (this.bridge != null) {
            this.bridge.shutdown(true);
        }

        // The mind map editor gets its own bridge subclass; both take the same arguments.
        if (isMindMapEditor()) {
            bridge = new MindmapJavascriptBridge(this, eventParser, handler2, webView, new ClipboardHandler(getContext(), fragment), activity, ViewUtils.getAccount4(this));
        } else {
            bridge = new CeWebBridge(this, eventParser, handler2, webView, new ClipboardHandler(getContext(), fragment), activity, ViewUtils.getAccount4(this));
        }

        webView.addJavascriptInterface(bridge, "noteEditor");
    }

    /**
     * Opens the ink editor over the page: pauses storage migration, hides the keyboard, builds the
     * page list, reuses or creates the fragment, asks for fresh stats, installs the listener and
     * moves the ink container into ce_container. A null layout only logs.
     */
    private void startInkEditor3(View layout, Attachment attachment, boolean inkInstanced) {
        if (layout == null) {
            logger.error("startInkEditorWithAttachment(): layout is null");
        } else {
            logger.debug("startInkEditorWithAttachment() and save instanced state:" + inkInstanced);
            StorageMigrationJob.pauseService();
            hideKeyboard();
            ensureInkContainer();
            List<Attachment2> pages = new ArrayList<>();
            filtered.clear();
            // With an attachment, every tracked attachment with an ink signature becomes a page
            // and is remembered in filtered; the start index points at the page with the same hash
            // and reference, and stays 0 when none matches.
            if (attachment != null) {
                inkStartIndex = 0;
                for (Attachment existingAttachment : attachments.getAll()) {
                    if (existingAttachment != null && existingAttachment.inkSignature != null) {
                        if (existingAttachment instanceof AttachmentCe) {
                            pages.add(new Attachment2(((AttachmentCe) existingAttachment).reference, existingAttachment.getUri(), existingAttachment.mime, existingAttachment.hash));
                        } else {
                            pages.add(new Attachment2(existingAttachment.getUri(), existingAttachment.mime, existingAttachment.hash));
                        }
                        filtered.add(existingAttachment);

                        if (attachment instanceof AttachmentCe && existingAttachment instanceof AttachmentCe) {
                            if (Arrays.equals(attachment.hash, existingAttachment.hash) && ((AttachmentCe) attachment).reference.equals(((AttachmentCe) existingAttachment).reference)) {
                                inkStartIndex = pages.size() - 1;
                            }
                        }
                    }
                }
            }

            // Without an attachment the list holds only one blank page, so the start index is 0.
            if (attachment == null) {
                pages.add(new Attachment2(null, null, null));
                inkStartIndex = pages.size() - 1;
            }
            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            // After a state restore the existing fragment is reused; when it is gone, a new one is
            // made.
            if (inkInstanced) {
                inkFragment = (ENInkControlFragment) activity.getSupportFragmentManager().findFragmentByTag(INK_TAG);
                if (inkFragment == null) {
                    inkInstanced = false;
                }
            }

            if (!inkInstanced) {
                updateSharedBufferMode();
                inkFragment = new ENInkControlFragment();
                inkFragment.setPageScrollPos(inkStartIndex);
                inkFragment.setPageList(pages);
                inkFragment.setTestRenderingMode(PrefKeys.TestPrefKeys.allowLiveStrokesRenderingToggles.getValue());
                // A new fragment gets the start page, the page list, the rendering test mode, the
                // page size and the root directory; a missing root directory shows a toast and
                // aborts the opening.
                inkFragment.setDefaultPageSize(new PUSizeF(width, height));

                try {
                    inkFragment.setExternalDirPath(ServiceLocator.file().getRootDirectory());
                } catch (FileNotFoundException e) {
                    logger.error("startInkEditorWithAttachment()::", e);
                    ToastUtils.show(R.string.msg_create_error2, Toast.LENGTH_LONG);
                    return;
                }
            }
            // The stats reply may arrive after inkEditorOpen is set, so the selection is applied
            // with force.
            if (isBridgeReady()) {
                bridge.queryValue(new JavascriptCommand.JavascriptCommandBuilder(JavascriptCommand.CeCommand.STATS), false, new ItemConsumer<String>() {
                    @Override
                    public void accept(String s) {
                        applyStatsJson(s, true);
                        logger.debug("******* startInkEditorWithAttachment(): processed stats! " + selection);
                    }
                });
            }
            inkFragment.setGATracker(eventTracker);
            // Page position callbacks always report 0 and the editor is never locked.
            inkFragment.setListener(new InkControlListener() {
                @Override
                public int getPageAt(int y, boolean trim) {
                    return 0;
                }

                @Override
                public int getOffset(int[] out) {
                    if (out != null) {
                        out[0] = 0;
                        out[1] = 0;
                    }

                    return 0;
                }

                @Override
                public boolean isLocked() {
                    return false;
                }

                // Closing passes the edited pages to closeInkEditor and restores editor focus when
                // a render view exists.
                @Override
                public void close(InkControlHost renderView, long resultCode, String contextData, InkControlListener.CloseReason reason) {
                    logger.debug("requestToCloseControl()::reason=" + reason + "::pageName=" + contextData);
                    List<Attachment2> editedPages = renderView != null ? renderView.getPages(true) : null;

                    closeInkEditor(editedPages, reason);
                    if (renderView != null) {
                        restoreEditorFocusDelayed();
                    }
                }

                @Override
                public void onInkClosed() {
                    if (fragment.isAttachedToActivity()) {
                        handler2.removeCallbacks(toolbarRefresher);
                        handler2.post(toolbarRefresher);
                    } else {
                        handler2.removeCallbacks(toolbarRefresher);
                    }
                }

                @Override
                public void reportError(InkException e) {
                    logger.error("onInkControlException", e);
                    SystemUtils.reportException(e);

                    // Only an error before the tool settings were attached closes the editor.
                    if (inkControl == null) {
                        closeInkEditor(null, InkControlListener.CloseReason.ReasonDiscard);
                    }
                }

                // Shows the container, gives it focus, puts the toolbar in ink mode and hides the
                // keyboard.
                @Override
                public void attachInkControl(InkControlHost inkControl) {
                    logger.debug("onInkControlInstantiated()");

                    RichTextComposerCe.this.inkControl = inkFragment.getToolSettings();
                    inkContainer.setVisibility(View.VISIBLE);
                    inkContainer.requestFocus();
                    toolbar.setInkMode(true);
                    toolbar.setHostFlag(true);

                    hideKeyboard();
                }
            });

            // Only a new fragment is committed; committing with state loss allows this after state
            // was saved.
            if (!inkInstanced) {
                ft.add(inkContainer.getId(), inkFragment, INK_TAG);
                ft.commitAllowingStateLoss();
                markChanged(false);
            }

            // Reset until attachInkControl supplies the new tool settings.
            inkControl = null;
            inkContainer.setVisibility(View.VISIBLE);
            // The container is moved into ce_container when the layout has one, replacing any
            // earlier parent.
            inkContainer2 = (ViewGroup) layout.findViewById(R.id.ce_container);
            if (inkContainer2 != null) {
                ViewUtils.removeFromParent(inkContainer);
                inkContainer2.addView(inkContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }

            inkEditorOpen = true;
            logger.debug("ink is open+++++++++++++++++++");
        }
    }

    /**
     * Merges the given resources into the tracked list, sends the note metadata and then the
     * content; after the page answers it refreshes counts, locks notes over 500000 characters,
     * reads resources, marks loading COMPLETED, runs an optional keyword search before the
     * completion callback and may restore focus.
     */
    private void loadContent2(JavascriptCommand.JavascriptCommandBuilder content, @Nullable Map<String, Attachment> resources, MetaInfo metaInfo, final CompletionCallback callback) {
        if (!isBridgeReady()) {
            return;
        }
        contentEmpty = false;
        setLoadingState(ContentLoadingState.INIT);

        // The map is copied but the Attachment objects are shared with the caller, so URIs already
        // known for a hash replace the URIs in the caller's objects too.
        if (resources != null) {
            LinkedHashMap<String, Attachment> copy = new LinkedHashMap<String, Attachment>(resources);
            for (String hash : copy.keySet()) {
                List<Attachment> existingList = attachments.getByHash(hash);
                if (existingList != null && !existingList.isEmpty()) {
                    copy.get(hash).setUri(existingList.get(0).getUri());
                }
            }
            attachments.addAll(copy);
        }

        logger.debug("****** loadContent(): Content loading...");

        // The metadata carries only the source URL, or null without MetaInfo.
        bridge.execute(new JavascriptCommand.JavascriptCommandBuilder(JavascriptCommand.CeCommand.NOTE).setData(JsonBuilder.builder().put("metadata", sourceMetaJson(metaInfo))));
        setLoadingState(ContentLoadingState.STARTED);
        // STARTED is set before the content request, so the progress timers are already running
        // when the page starts loading.
        bridge.executeForResult(content, true, new ItemConsumer<Integer>() {
            @Override
            public void accept(final Integer value) {
                // A test pref can delay handling of the page's answer.
                final long delay = PrefKeys.TestPrefKeys.delayCeNoteContentLoadMs.getValue();
                if (delay > 0L) {
                    handler2.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            handleLoaded(value);
                        }
                    }, delay);
                } else {
                    handleLoaded(value);
                }

            }

            public void handleLoaded(Integer value) {

                updateCount2(new Runnable() {
                    @Override
                    public void run() {
                        // Notes over 500000 characters, counted with spaces, are locked and the
                        // size recorded.
                        if (charCount > 500000) {
                            logger.info("Locking note, too long for editing: " + charCount + " characters");
                            Tracker.trackEvent("internal_android_ce", "note_editor_action", "note_editor_text_size_over_limit", charCount);
                            fragment.lockNote();
                        }

                        requestResources(true, new ItemConsumer<String>() {
                            @Override
                            public void accept(String value) {
                                try {
                                    logger.debug("****** loadContent(): Content loaded! selection:" + selection);

                                    // Loading completes before the search and callback, so tasks
                                    // queued for content loaded run first.
                                    setLoadingState(ContentLoadingState.COMPLETED);

                                    // A search extra in the launching intent delays the completion
                                    // callback until the search has run.
                                    String searchObject = activity.getIntent().getStringExtra("EXTRA_KEY");
                                    if (searchObject != null) {
                                        searchKeywords(searchObject, new ItemConsumer<String>() {
                                            @Override
                                            public void accept(String s) {
                                                if (callback != null) {
                                                    callback.onComplete2();
                                                }
                                            }
                                        });
                                    } else if (callback != null) {
                                        callback.onComplete2();
                                    }

                                    boolean isForceEdit = activity.getIntent().hasExtra("force_edit");
                                    boolean saveEnabled = fragment.isSaveEnabled();
                                    boolean hasSelection = selection != null;
                                    logger.debug("****** loadContent(): " + isForceEdit + "/" + saveEnabled + "/" + hasSelection + "/" + showKeyboardOnResume);

                                    // For the canPastePlain editor focus returns with a force-edit
                                    // extra or saving enabled; the other editor also returns it
                                    // when a selection exists. Example: other editor, no extra,
                                    // saving disabled, selection set gives true.
                                    boolean keyboardPopup = !(canPastePlain() ? (!isForceEdit && !saveEnabled) : !isForceEdit && !saveEnabled && !hasSelection);
                                    if (keyboardPopup && showKeyboardOnResume) {
                                        clearAll();
                                    }

                                    // Cleared after every load, so later resumes restore focus
                                    // only if onEditorHidden sets it again.
                                    showKeyboardOnResume = false;
                                } finally {
                                    // The progress dialog is hidden even when a step above throws.
                                    fragment.hideProgressDialog();
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    private JSONObject sourceMetaJson(MetaInfo metaInfo) {
        if (metaInfo == null) {
            return null;
        }
        JsonBuilder map = JsonBuilder.builder().put("sourceUrl", metaInfo.getSourceUrl());
        return map.build();
    }

    /**
     * The template guid, or null when there is no template info or its guid is null or empty.
     */
    @Nullable
    private String getEditorSourceRef() {
        if (fragment.getTemplateInfo() != null && fragment.getTemplateInfo().guid != null && !fragment.getTemplateInfo().guid.isEmpty()) {
            return fragment.getTemplateInfo().guid;
        }
        return null;
    }

    /**
     * Detaches and destroys the web view and sets it to null, so isWebViewUsable is false from
     * then on, and shows a dialog.
     */
    public void handleRenderError() {
        logger.error("handleRenderError()");
        if (webView != null) {
            ViewUtils.detachFromParent(webView);
            webView.destroy();
            webView = null;
        }
        activity.betterShowDialog(3439);
    }

    /**
     * The href is required; normalizeScheme lowercases the scheme, so HTTPS and https are handled
     * alike.
     */
    @Override
    public void onOpenExternalLink(JSONObject object) throws JSONException {
        Uri uri = Uri.parse(object.getString("href"));
        logger.warn("onOpenLink(): " + object);
        handleUri(uri.normalizeScheme());
    }

    /**
     * Asks the page for COUNT and stores the fields present; the callback runs only after a reply
     * that parses, and never without a ready bridge.
     */
    public void updateCount2(final Runnable callback) {
        if (!isBridgeReady()) {
            return;
        }
        logger.debug("updateCount(): " + SystemUtils.getStackTraceString(5));
        bridge.queryValue(new JavascriptCommand.JavascriptCommandBuilder(JavascriptCommand.CeCommand.COUNT), true, new ItemConsumer<String>() {
            @Override
            public void accept(String value) {
                try {
                    JSONObject object = new JSONObject(value);
                    logger.debug("Got count from CE: " + object);
                    if (object.has("words")) {
                        wordCount = object.getInt("words");
                    }
                    if (object.has("charsWithSpaces")) {
                        charCount = object.getInt("charsWithSpaces");
                    }
                    if (object.has("charsWithoutSpaces")) {
                        charCountNoSpaces = object.getInt("charsWithoutSpaces");
                    }
                    if (object.has("lines")) {
                        lineCount = object.getInt("lines");
                    }
                    if (object.has("paragraphs")) {
                        paragraphCount = object.getInt("paragraphs");
                    }
                    if (callback != null) {
                        callback.run();
                    }
                } catch (JSONException e) {
                    logger.error("Can't parse count returned by CE", e);
                }
            }
        });
    }

    /**
     * Sends one resource action to the page and returns the attachment's hex hash immediately,
     * before the page answers; without a ready bridge it returns an empty string, which callers
     * then use as the tracking key.
     */
    private String sendAttachmentAction(Attachment attachment, String action, String reference, String afterRef) {
        logger.debug("handleAttachment() " + action + " ref=" + reference);
        if (!isBridgeReady()) {
            logger.error("handleAttachment() returned null because bridge is not available");
            return "";
        }
        String hash = HexUtils.toHex(attachment.hash);
        JsonBuilder json = attachmentJson(attachment, hash, !fragment.isLinked());
        json.put("action", action);
        // With no reference and no selection, the page is first focused at the bottom of the note.
        if (reference != null) {
            json.put("reference", reference);
        } else if (selection == null) {
            logger.debug("handleAttachment(): RTE_FOCUS " + SystemUtils.getStackTraceString(5));
            focusEditorAt(JsonBuilder.singleToJson("pos", "bottom"));
        }
        // afterRef is sent only when that reference is still tracked.
        if (afterRef != null && attachments.getByReference(afterRef) != null) {
            json.put("afterRef", afterRef);
            logger.debug("replaceAttachment():: added afterRef " + afterRef);
        }
        fragment.showProgressDialog();
        bridge.executeForResult(new JavascriptCommand.JavascriptCommandBuilder(JavascriptCommand.CeCommand.RESOURCES)
                .setData(new JSONArray().put(json.build())), false, new ItemConsumer<Integer>() {
            @Override
            public void accept(Integer value) {
                logger.debug("Attachment added as a resource to CE");
                fragment.hideProgressDialog();
                // markChanged runs on a new thread, not on the reply's thread.
                new Thread() {
                    @Override
                    public void run() {
                        markChanged(true);
                    }
                }.start();
            }
        });
        return hash;
    }

    /**
     * Off the main thread, asks the page synchronously for the first line; on the main thread,
     * returns the cached line and refreshes it asynchronously for later calls. A JSON error is
     * thrown as RuntimeException; a shut-down bridge or an interrupt only logs.
     */
    @Override
    public String getRichText() {
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            try {
                if (!isBridgeReady()) {
                    return firstLine;
                }
                String response = bridge.queryValueSync(JavascriptCommand.CeCommand.STATS,
                        new JSONObject().put("stats", new JSONArray().put("firstLine")));
                if (response != null) {
                    JSONObject object = new JSONObject(response);
                    logger.debug("Got stats from CE: " + redactStatsJson(object));
                    firstLine = object.optString("firstLine");
                }
            } catch (JSONException e) {
                throw new RuntimeException(e);
            } catch (IllegalStateException | InterruptedException e) {
                logger.error("getSampleTitle() failed", e);
            }
        } else {
            updateStatsNoCallback();
        }
        return firstLine;
    }

    /**
     * Sends pageCount divided by the web view's zoom scale as the page's top margin, e.g. 121 at
     * scale 2 gives 60.5; nothing is sent while a scheduled update is pending.
     */
    protected void updateMargin() {
        if (!scrollSyncPending && isWebViewUsable() && isBridgeReady()) {
            float top = pageCount / webView.getScale();
            JsonBuilder margin = JsonBuilder.builder().put("note", JsonBuilder.singleToJson("top", top));
            bridge.execute(new JavascriptCommand.JavascriptCommandBuilder(JavascriptCommand.CeCommand.MARGIN)
                    .setData(margin.build()));
        }
    }

    protected void updateStatsNoCallback() {
        updateStats2(null);
    }

    /**
     * Called on the main thread after ACTIVE has been sent.
     */
    public interface EditableCallback {
        void onEditable();
    }

}
