/*
 * Abstract vertical container that shows a note body as a column of rich view groups, one child
 * view per group, with each group stored in its view's tag. It can also lay an ink editor fragment
 * over a range of those children. Subclasses supply text and attachment insertion, markup output
 * and the ink close step; this base handles hints, the toolbar and ink menu state, focus
 * restoration and state saving. While restoreRvgs restores focus, focusPending is set; a delayed
 * focus step then clears it and calls notifyAll on focusLock, which releases insertions that
 * waited up to 500 ms on worker threads. Ink opens through startInkEditor2 and attachInkControl,
 * closing is requested from worker threads, and queued InkCallbacks are answered on the main
 * thread.
 */
package com.evernote.note.composer.richtext;

import android.view.inputmethod.InputMethodManager;
import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.FragmentTransaction;

import com.evernote.Evernote;
import com.evernote.PrefKeys;
import com.evernote.client.StorageMigrationJob;
import com.evernote.client.gtm.tests.InkSharedBufferTest;
import com.evernote.client.tracker.Tracker;
import com.evernote.database.type.Resource;
import com.evernote.eninkcontrol.ENInkControlFragment;
import com.evernote.eninkcontrol.InkControlHost;
import com.evernote.eninkcontrol.InkControlListener;
import com.evernote.eninkcontrol.model.PUSizeF;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.NameValueGroup;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.richtext.Views.BulletViewGroup;
import com.evernote.note.composer.richtext.Views.EditTextViewGroup;
import com.evernote.note.composer.richtext.Views.NumBulletViewGroup;
import com.evernote.note.composer.richtext.Views.RVGSavedInstance;
import com.evernote.note.composer.richtext.Views.ResourceViewFactory;
import com.evernote.note.composer.richtext.Views.ResourceViewGroup;
import com.evernote.note.composer.richtext.Views.RichViewGroup;
import com.evernote.note.composer.richtext.Views.TableViewGroup;
import com.evernote.note.composer.richtext.Views.ViewFactory;
import com.evernote.publicinterface.ScannableUris;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.FormattingBar;
import com.evernote.ui.NewNoteFragment;
import com.evernote.ui.bubblefield.StretchScrollView;
import com.evernote.ui.helper.AppHelper;
import com.evernote.ui.note.CeNoteFragment;
import com.evernote.ui.widget.EvernoteEditText;
import com.evernote.util.ActionBarUtils;
import com.evernote.util.HandwritingUtils;
import com.evernote.util.KeyboardUtils;
import com.evernote.util.SystemServices;
import com.evernote.util.SystemUtils;
import com.evernote.util.ThreadUtils;
import com.evernote.util.ServiceLocator;
import com.evernote.util.ToastUtils;

import app.ink.AnalyticsTracker;
import app.ink.InkException;
import app.ink.InkViewHost;
import app.graphics.PageSignature;
import app.notebook.Attachment2;
import app.note.persist.MetaInfo;
import app.undo.UndoState;
import editor.Editor;
import inkbuffer.SharedBufferMode;
import logging2.TagLogger;
import com.evernote.help.ThrottledQueueRunner.ItemConsumer;
import app.scan.ContextUtilsKt;
import com.evernote.R;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The type parameter is the hosting note fragment type; the constructor casts the activity's main
 * fragment to it and leaves fragment null when the context is not a NewNoteActivity.
 */
public abstract class RichTextComposer<EditNoteFragment extends NewNoteFragment<?>> extends LinearLayout {

    protected static final TagLogger LOG = TagLogger.forTag(RichTextComposer.class.getSimpleName());

    /**
     * Alias for this view: every child index, addView and removeView call in the class works on
     * the composer itself.
     */
    protected final LinearLayout container = this;

    /**
     * width and height start at 0 and are read here only as the ink container's layout height and
     * the ink fragment's default page size, so a 0 value gives a zero-height ink container.
     */
    protected int width;

    protected int height;

    protected final EvernoteFragmentActivity activity;

    /**
     * Null when the context is not a NewNoteActivity; onInkClosed and replaceEncryptedSpan
     * dereference it without a check.
     */
    protected final EditNoteFragment fragment;

    protected final Context context;

    /**
     * Looks up view factories by type name, such as "ResourceViewGroup", and provides the default
     * factory used for new empty text groups.
     */
    protected ViewFactoryRegistry rvgFactory;

    /**
     * Owns the formatting bar buttons and the ink pen popup; the activation of its bold, italic
     * and underline buttons feeds applyFormatting.
     */
    protected final FormattingToolbarManager toolbar = new FormattingToolbarManager(Evernote.getAppContext());

    /**
     * Created lazily and extended with each en-media tag that replaceEncryptedSpan finds in
     * decrypted content.
     */
    protected ArrayList<DraftResource> draftResources;

    /**
     * Maps style codes to span handlers: 1 bold, 2 italic, 3 underline and 6 highlight, as
     * registered in the constructor; applyFormatting passes the same codes.
     */
    protected final SpanStateManager viewRegistry = new SpanStateManager();

    /**
     * Bound to the main looper, so work posted from worker threads (padding, pending text,
     * keyboard requests) runs on the UI thread.
     */
    protected final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Hint for a lone empty text group; saved and restored under SI_TEXT_HINT.
     */
    protected String textHint;

    /**
     * Hint for a lone to-do group; set only through setTodoHint.
     */
    protected String todoHint;

    /**
     * Created once by ensureInkContainer; hosts the ink fragment and sits at inkStartIndex while
     * the editor is open.
     */
    protected FrameLayout inkContainer;

    /**
     * Null from the end of startInkEditor2 until the fragment calls attachInkControl; meanwhile
     * the ink menu handlers return early or disable their items.
     */
    protected InkViewHost inkControl;

    /**
     * Found lazily as the nearest StretchScrollView ancestor when ink starts; the ink scroll
     * callbacks read it.
     */
    protected StretchScrollView scrollView;

    protected int minTextIndex = 0;

    protected int maxTextIndex = 0;

    /**
     * The index in the main viewgroup children list
     * where the ink contents will be inflated.
     * Note: The ink contents could be made up of multiple {@link RichViewGroup} items
     */
    protected int inkStartIndex = -1;

    /**
     * Index of the child that was tapped to open ink; its distance from inkStartIndex selects the
     * first ink page shown. -1 when unset.
     */
    protected int inkClickIndex = -1;

    /**
     * One reusable resource group that ensureResourceRvg moves to the end of the container;
     * saveState detaches it before the children are snapshotted.
     */
    protected RichViewGroup resourceRvg;

    /**
     * Rebuilt from the covered groups on every startInkEditor2 and keyed by attachment URI, so
     * createInkRvgBlock can reuse the existing view for a page it already knows.
     */
    protected Map<Uri, RichViewGroup> resourceRvgByUri;

    /**
     * Groups covered by the ink editor; attachInkControl removes their views from the container,
     * and saveState writes them as a separate block.
     */
    protected List<RichViewGroup> rvgUnderInk;

    /**
     * The group that receives typed or appended text; changed through setFocussedRvg, which also
     * calls updateFocus.
     */
    protected RichViewGroup focussedRvg;

    /**
     * Set by markChanged; cleared by isChanged, setSimpleText and resetState.
     */
    protected boolean changed;

    /**
     * Raised while restoreRvgs rebuilds the children.
     */
    protected boolean restoring;

    protected RichTextListener richTextListener;

    protected ENInkControlFragment inkFragment;

    /**
     * Callbacks queued by stopInkAndNotify; read and cleared only inside the main-thread runnable
     * of notifyInkCallbacks.
     */
    protected List<InkCallback> inkCallbacks = new ArrayList<>();

    /**
     * True from the start of restoreRvgs until its delayed focus step has run; text and attachment
     * insertions wait on focusLock while it is set.
     */
    protected boolean focusPending;

    protected int pendingCount = 0;

    /**
     * Set at the end of startInkEditor2. While it is true, keyboard requests are skipped and new
     * horizontal padding is stored but not applied.
     */
    protected boolean inkEditorOpen;

    /**
     * Monitor for the focusPending handshake: waiters call wait(500), and restoreRvgs calls
     * notifyAll once focus is settled or skipped.
     */
    protected final Object focusLock = new Object();

    protected final KeyboardUtils.InputMethodBridge keyboardHelper;

    /**
     * Last value given to setHorizontalPadding; applyHorizontalPadding uses either this value or
     * 0.
     */
    protected int horizontalPadding = 0;

    /**
     * Forwards the ink fragment's analytics events to Tracker unchanged.
     */
    protected AnalyticsTracker eventTracker = new AnalyticsTracker() {
        @Override
        public void trackEvent(String category, String action, String label, long value) {
            Tracker.trackEvent(category, action, label, value);
        }
    };

    public RichTextComposer(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The hint comes from the launching intent's EXTRA_TEXT_HINT extra when that is present
        // and non-empty, and otherwise from the body hint string resource.
        String setHint = null;
        if ((context instanceof Activity)) {
            Intent intent = ((Activity) context).getIntent();
            if (intent.hasExtra("EXTRA_TEXT_HINT")) {
                setHint = intent.getStringExtra("EXTRA_TEXT_HINT");
            }
        }

        if (TextUtils.isEmpty(setHint)) {
            if (context != null) {
                setHint = context.getString(R.string.note_editor_body_hint);
            } else {
                setHint = Evernote.getAppContext().getString(R.string.note_editor_body_hint);
            }
        }
        // No children exist yet, so updateHints changes nothing here; the value is only stored for
        // addEmptyTextRvg and later updateHints calls.
        setHint(setHint);

        // In layout preview mode activity stays null; otherwise the context must be of the
        // activity type declared for the field, or this cast throws.
        if (!this.isInEditMode()) {
            this.activity = (EvernoteFragmentActivity) context;
        } else {
            this.activity = null;
        }

        // fragment stays null, with a warning logged, unless the context is a NewNoteActivity that
        // has a main fragment.
        EvernoteFragment mainFragment = (context instanceof NewNoteActivity) ? ((NewNoteActivity) context).getMainFragment() : null;
        EditNoteFragment editNoteFragment = null;
        if (mainFragment == null) {
            LOG.warn("RichTextComposer - context is not NewNoteActivity; cannot get the fragment");
        } else {
            try {
                editNoteFragment = (EditNoteFragment) mainFragment;
            } catch (Exception e) {
                LOG.warn("RichTextComposer - exception thrown casting to EditNoteFragment: ", e);
                SystemUtils.reportException(e);
            }
        }
        fragment = editNoteFragment;

        this.context = context;
        this.width = 0;
        this.height = 0;
        this.keyboardHelper = new KeyboardUtils.InputMethodBridge(SystemServices.inputMethodBridge(context));
        if (!this.isClickable()) {
            this.setClickable(true);
        }
        this.setOrientation(LinearLayout.VERTICAL);

        // All five transition types are disabled so children are added and removed without
        // animation; setAnimatingTransitions turns the two disappearing types back on.
        LayoutTransition transition = new LayoutTransition();
        transition.disableTransitionType(LayoutTransition.APPEARING);
        transition.disableTransitionType(LayoutTransition.CHANGE_APPEARING);
        transition.disableTransitionType(LayoutTransition.CHANGING);
        transition.disableTransitionType(LayoutTransition.DISAPPEARING);
        transition.disableTransitionType(LayoutTransition.CHANGE_DISAPPEARING);
        container.setLayoutTransition(transition);

        setOnFocusChangeListener((v, hasFocus) -> {
        });

        // The bar's layout depends on whether the hosting fragment is a CeNoteFragment.
        // formattingClickListener is already set at this point because field initializers run
        // before the constructor body.
        toolbar.bindButtons(new FormattingBar(context, (fragment instanceof CeNoteFragment)));
        toolbar.setClickListener(formattingClickListener);
        toolbar.setActionListener(createToolbarListener());

        // These codes match what applyFormatting collects from the toolbar (1, 2, 3); code 6 is
        // registered but applyFormatting never produces it.
        this.viewRegistry.registerSpanFactory(new BoldSpanHandler(), 1);
        this.viewRegistry.registerSpanFactory(new ItalicSpanHandler(), 2);
        this.viewRegistry.registerSpanFactory(new UnderlineSpanHandler(), 3);
        this.viewRegistry.registerSpanFactory(new HighlightSpanHandler(), 6);
    }

    /**
     * Creates the toolbar listener that handles the ink menu
     */
    private FormattingToolbarManager.NoOpMenuListener createToolbarListener() {
        // Every ink action needs inkControl, so all clicks return false until attachInkControl has
        // set it.
        return new FormattingToolbarManager.NoOpMenuListener() {
            @Override
            public boolean onMenuItemClicked(MenuItem item) {
                if (inkControl == null) {
                    return false;
                }
                switch (item.getItemId()) {
                    case R.id.ink_menu_undo: {
                        Tracker.trackEvent("note", "ink", "undo", 0L);
                        inkControl.undo();
                        return true;
                    }
                    case R.id.ink_menu_redo: {
                        Tracker.trackEvent("note", "ink", "redo", 0L);
                        inkControl.redo();
                        return true;
                    }
                    case R.id.ink_menu_pen_type: {
                        // The pen popup is shown only when getPageCount2 returns 1; any other
                        // value is switched back with setPageIndex(1) instead.
                        if (inkControl.getPageCount2() == 1) {
                            PopupWindow pw = toolbar.getOrCreatePopup(R.layout.ink_pen_selector_layout);
                            // Listeners and swatch tags are set up only the first time; later
                            // clicks reuse the same popup as configured then.
                            if (inkPopup == null) {
                                inkPopup = pw;
                                View root = inkPopup.getContentView();
                                ImageView iv = root.findViewById(R.id.ink_color_swatch_1);
                                iv.setOnClickListener(inkColorSizeListener);
                                int blackColor = context.getResources().getColor(R.color.ink_color_one);
                                iv.setColorFilter(blackColor);
                                // Each swatch stores its color under tag_ink_color so
                                // updateInkColorSelection can find the one that matches the
                                // current value.
                                iv.setTag(R.id.tag_ink_color, blackColor);

                                iv = root.findViewById(R.id.ink_color_swatch_2);
                                iv.setOnClickListener(inkColorSizeListener);
                                int blueColor = context.getResources().getColor(R.color.ink_color_two);
                                iv.setColorFilter(blueColor);
                                iv.setTag(R.id.tag_ink_color, blueColor);

                                iv = root.findViewById(R.id.ink_color_swatch_3);
                                iv.setOnClickListener(inkColorSizeListener);
                                int redColor = context.getResources().getColor(R.color.ink_color_three);
                                iv.setColorFilter(redColor);
                                iv.setTag(R.id.tag_ink_color, redColor);

                                iv = root.findViewById(R.id.ink_color_swatch_4);
                                iv.setOnClickListener(inkColorSizeListener);
                                int yellowColor = context.getResources().getColor(R.color.ink_color_four);
                                iv.setColorFilter(yellowColor);
                                iv.setTag(R.id.tag_ink_color, yellowColor);

                                iv = root.findViewById(R.id.ink_popup_color_a);
                                iv.setOnClickListener(inkColorSizeListener);
                                iv = root.findViewById(R.id.ink_popup_color_b);
                                iv.setOnClickListener(inkColorSizeListener);
                                iv = root.findViewById(R.id.ink_popup_color_c);
                                iv.setOnClickListener(inkColorSizeListener);
                                updateInkColorSelection();
                            }
                            // The popup is anchored below the menu item's own view, found in the
                            // activity by the item id.
                            toolbar.showPopupBelow(activity.findViewById(item.getItemId()));

                        } else {
                            inkControl.setPageIndex(1);
                        }
                        return true;
                    }
                    case R.id.ink_menu_erase: {
                        Tracker.trackEvent("note", "ink", "erase", 0L);
                        // setPageIndex(3) is called only when getPageCount2 is not already 3, so
                        // repeated taps change nothing.
                        if (inkControl.getPageCount2() != 3) {
                            inkControl.setPageIndex(3);
                        }
                        return true;
                    }
                    case R.id.ink_menu_erase_page: {
                        Tracker.trackEvent("note", "ink", "erase_page", 0L);
                        inkControl.deselectAll();
                        inkControl.setPageIndex(1);
                        return true;
                    }
                    case R.id.ink_menu_select_toggle: {
                        // Works as a toggle: any value other than 2 switches to 2 and records a
                        // cut event, while 2 switches back to 1.
                        if (inkControl.getPageCount2() != 2) {
                            Tracker.trackEvent("note", "ink", "cut", 0L);
                            inkControl.setPageIndex(2);
                        } else {
                            inkControl.setPageIndex(1);
                        }
                        return true;
                    }
                    default: {
                        // Unhandled items refresh the host before falling through to the default
                        // handler.
                        toolbar.notifyHost();
                        return super.onMenuItemClicked(item);
                    }
                }
            }

            @Override
            public void onButtonBound(View button) {
                // Acts only while an ink editor is open, and then saves it on a worker thread with
                // the save reason.
                if (inkStartIndex >= 0 && inkFragment != null) {
                    Tracker.trackEvent("note", "note_editor_action", "save_ink", 0L);
                    stopInkEditorAndSaveAsync2(InkControlListener.CloseReason.ReasonSave);
                }
            }

            @Override
            public void onMenuCreated(Menu menu) {
                if (menu == null) {
                    return;
                }

                // Without inkControl every item is disabled and left otherwise unchanged. With it,
                // each item is first enabled and then adjusted by id, so undo and redo can end up
                // disabled again.
                for (MenuItem item : ActionBarUtils.getMenuItems(menu)) {
                    if (inkControl == null) {
                        item.setEnabled(false);
                        continue;
                    }
                    item.setEnabled(true);
                    switch (item.getItemId()) {
                        case R.id.ink_menu_select_toggle: {
                            // change icon to reflect current ink mode
                            item.setVisible(true);
                            if (inkControl.getPageCount2() == 2) {
                                item.setIcon(R.drawable.vd_ink_cut_active);
                            } else {
                                item.setIcon(R.drawable.vd_ink_cut);
                            }
                            break;
                        }
                        case R.id.ink_menu_erase: {
                            // change icon to reflect current ink mode
                            item.setVisible(true);
                            // When the value is 3, the eraser gets the active icon, a green-tinted
                            // spinner overlay and a visible erase-page entry; otherwise the entry
                            // is hidden.
                            if (inkControl.getPageCount2() == 3) {
                                item.setIcon(R.drawable.vd_ink_eraser_active);

                                Drawable regionIcon = ContextCompat.getDrawable(context, R.drawable.vd_spinner_ink);
                                if (regionIcon != null) {
                                    regionIcon.setTint(ContextUtilsKt.getThemeColor(activity, R.attr.accentGreen));
                                }
                                ActionBarUtils.addIconOverlay(item, regionIcon);

                                item.getSubMenu().findItem(R.id.ink_menu_erase_page).setVisible(true);
                            } else {
                                item.setIcon(R.drawable.vd_ink_eraser);

                                item.getSubMenu().findItem(R.id.ink_menu_erase_page).setVisible(false);
                            }
                            break;
                        }
                        // Undo is enabled by isAnnotating and redo by isDirty.
                        case R.id.ink_menu_undo:
                            item.setEnabled(inkControl.isAnnotating());
                            break;
                        case R.id.ink_menu_redo:
                            item.setEnabled(inkControl.isDirty());
                            break;
                        case R.id.ink_menu_pen_type: // change icon to reflect current pen type selection
                            item.setVisible(true);
                            updatePenIcon(item);
                            break;
                    }
                }
            }
        };
    }

    /**
     * Restores a block of resource view groups for inking and reopens the ink editor over it.
     */
    private void restoreRvgBlock(List<Parcelable> list) {
        restoring = true;
        if (list == null || list.isEmpty()) {
            return;
        }
        // The restored groups are only collected in rvgUnderInk; this method does not add them to
        // the container.
        ResourceViewFactory viewFactory = (ResourceViewFactory) rvgFactory.getFactory("ResourceViewGroup");
        rvgUnderInk = new ArrayList<>();
        for (Parcelable p : list) {
            final RVGSavedInstance rvgSavedInstance = (RVGSavedInstance) p;
            // A group that fails to restore is logged and left out, so the block can come back
            // shorter than it was saved.
            try {
                ResourceViewGroup rvg = viewFactory.restoreDetachedView(context, rvgSavedInstance);
                rvgUnderInk.add(rvg);
            } catch (Exception e) {
                LOG.error("createAndAddRichViewGroup()::", e);
                SystemUtils.reportException(e);
            }
        }

        // open the ink editor if the ink block is not empty
        if (!rvgUnderInk.isEmpty() && inkStartIndex != -1) {
            // With onRestore true, startInkEditor2 reuses the fragment still registered under its
            // tag after recreation.
            startInkEditor2(rvgUnderInk, true);
        }
    }

    /**
     * Builds a full note document: the XML header, the doctype, an en-note root with fixed
     * wrapping styles, and one div holding fromText as converted by RichTextEscaper.appendEnml.
     */
    public static String toEnml(CharSequence fromText) {
        StringBuilder enml = new StringBuilder();
        enml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
                .append("<!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\">")
                .append("<en-note style=\"word-wrap: break-word; -webkit-nbsp-mode: space; -webkit-line-break: after-white-space;\">")
                .append("<").append("div").append(">");
        SpannableStringBuilder text = new SpannableStringBuilder(fromText);
        RichTextEscaper.appendEnml(text, enml);
        enml.append("</").append("div").append(">").append("</en-note>");
        return enml.toString();
    }

    /**
     * Same wrapper as toEnml, but from is inserted verbatim without RichTextEscaper, so it must
     * already be valid body markup.
     */
    public static String wrapEnml(String from) {
        StringBuilder enml = new StringBuilder();
        enml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
                .append("<!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\">")
                .append("<en-note style=\"word-wrap: break-word; -webkit-nbsp-mode: space; -webkit-line-break: after-white-space;\">")
                .append("<div>")
                .append(from)
                .append("</div>")
                .append("</en-note>");
        return enml.toString();
    }

    /**
     * Creates a group from factory, inserts its root view at index (-1 appends, as
     * ViewGroup.addView does), applies the toolbar's active formats and returns it with the cursor
     * at 0. If setText throws, the error is logged and the empty group is kept.
     */
    private RichViewGroup addRichViewGroup(
            ViewFactory factory,
            int index,
            CharSequence html
    ) {
        RichViewGroup rvg = null;
        rvg = factory.createView(context);
        container.addView(rvg.getRootView(), index);
        if (html != null) {
            try {
                rvg.setText(html);
            } catch (Exception e) {
                LOG.error("createAndAddRichViewGroup()::", e);
                SystemUtils.reportException(e);
            }
        }
        applyFormatting(rvg);
        EvernoteEditText et = rvg.getEditText();
        et.setSelection(0);
        return rvg;
    }

    /**
     * Snapshots each child group in display order and skips views whose tag is not a group;
     * saveState writes this list under SI_RVG_LIST and restoreRvgs reads it back.
     */
    private ArrayList<RVGSavedInstance> getSavedInstances() {
        ArrayList<RVGSavedInstance> list = new ArrayList<>();
        int len = container.getChildCount();
        for (int c = 0; c < len; c++) {
            View view = container.getChildAt(c);
            if (view != null) {
                RichViewGroup richViewGroup = (RichViewGroup) view.getTag();
                if (richViewGroup != null) {
                    list.add(richViewGroup.saveInstance());
                }
            }
        }
        return list;
    }

    /**
     * Snapshots groups that need not be in the container, such as the block covered by ink.
     */
    private ArrayList<RVGSavedInstance> toSavedInstances(List<RichViewGroup> rvgs) {
        ArrayList<RVGSavedInstance> list = new ArrayList<>();
        for (RichViewGroup rvg : rvgs) {
            list.add(rvg.saveInstance());
        }
        return list;
    }

    /**
     * Ends any IME composition in the focused text group and restarts input for its field. Does
     * nothing unless a focused group exists and is selected, and errors in either step are logged
     * and reported rather than thrown.
     */
    public void stopInputFromKeyboard2() {
        EvernoteEditText editText = null;
        try {
            if (focussedRvg != null && focussedRvg.isSelected()) {
                editText = focussedRvg.getEditText();
                editText.clearComposingText();
            } else {
                LOG.debug("stopInputFromKeyboard()::text not focused: return");
                return;
            }
        } catch (Exception e) {
            LOG.error("stopInputFromKeyboard()", e);
            SystemUtils.reportException(e);
        } finally {
            // Runs in finally so input is restarted even when clearing the composing text threw;
            // it is skipped when no field was found.
            try {
                if (editText != null) {
                    keyboardHelper.restartInputView(editText);
                    editText.beginBatchEdit();
                    editText.endBatchEdit();
                }
            } catch (Exception e) {
                LOG.error("stopInputFromKeyboard()", e);
                SystemUtils.reportException(e);
            }
        }
    }


    public FormattingToolbarManager getToolbar() {
        return toolbar;
    }

    /**
     * Posted to the main handler so worker threads, such as the ink save path, can call it; top
     * and bottom padding are kept as they are.
     */
    protected void applyHorizontalPadding(boolean apply) {
        handler.post(() -> {
            int padding = apply ? horizontalPadding : 0;
            container.setPadding(padding, container.getPaddingTop(), padding, container.getPaddingBottom());
        });
    }

    /**
     * Looks for the {@link View} in {@link #container} that is the root view
     * of the given {@link RichViewGroup}
     *
     * @param rvg looks only for this {@link RichViewGroup} instance
     * @return the index of the root view of the given {@link RichViewGroup} or -1
     */
    public int indexOfRvg(RichViewGroup rvg) {
        return container.indexOfChild(rvg.getRootView());
    }

    /**
     * Provides hints for all the EditText views that this RichTextComposer contains
     */
    protected void updateHints() {
        int count = container.getChildCount();
        if (count > 0) {
            View currentView = container.getChildAt(0);
            RichViewGroup rvg = (RichViewGroup) currentView.getTag();
            if (rvg != null && rvg.isSelected()) {
                EvernoteEditText editText = rvg.getEditText();
                if (editText != null) {
                    // getContentText is compared with group type names here.
                    if (count == 1 && "EditTextViewGroup".equals(rvg.getContentText())) {
                        if (TextUtils.isEmpty(editText.getHint())) {
                            editText.setHint(textHint);
                        }
                    } else if (count == 1 && "ToDoViewGroup".equals(rvg.getContentText())) {
                        if (TextUtils.isEmpty(editText.getHint())) {
                            editText.setHint(todoHint);
                        }
                    } else {
                        editText.setHint("");
                    }
                }
            } else {
                for (int i = 0; i < count; i++) {
                    currentView = container.getChildAt(i);
                    rvg = (RichViewGroup) currentView.getTag();
                    if (rvg != null && "EditTextViewGroup".equals(rvg.getContentText())) {
                        rvg.getEditText().setHint("");
                    }
                }
            }
        }
    }

    /**
     * Returns null for an index out of range, and also when the child has no tag.
     */
    public RichViewGroup getRvgAt(int index) {
        if (index >= 0 && index < container.getChildCount()) {
            return (RichViewGroup) container.getChildAt(index).getTag();
        } else {
            return null;
        }
    }

    /**
     * Refreshes the host toolbar only while ink is open and the fragment is attached; onInkClosed
     * posts it.
     */
    protected final Runnable toolbarRefresher = new Runnable() {
        @Override
        public void run() {
            if (inkEditorOpen && fragment != null && fragment.isAttachedToActivity()) {
                toolbar.notifyHost();
            }
        }
    };

    protected final Runnable toolbarRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (fragment != null && fragment.isAttachedToActivity()) {
                fragment.refreshToolbar();
            }
        }
    };

    /**
     * Initialized before the constructor body and before any subclass fields, so a subclass's
     * createFormattingListener cannot rely on its own fields.
     */
    protected View.OnClickListener formattingClickListener = createFormattingListener();

    RVGSavedInstance savedRvgInstance = null;

    RichViewGroup savedRvg = null;

    ArrayList<String> savedStrings = new ArrayList<>();

    int savedIndex = 0;

    /**
     * Applies horizontal padding on the container
     */
    public void setHorizontalPadding(int horizontalPadding) {
        // Always stored, but applied now only while ink is closed; stopInkEditorAndSave2 applies
        // it again when ink ends.
        this.horizontalPadding = horizontalPadding;
        if (!inkEditorOpen) {
            applyHorizontalPadding(true);
        }
    }

    /**
     * Used to track if the user hit the back button.
     *
     * @return true if ink is open, false if no work has been done
     */
    public boolean handleBack() {
        // Back is consumed whenever an ink editor is open. The save starts only when inkControl
        // exists and reports not editable; otherwise the press does nothing more.
        if (inkStartIndex >= 0 && inkFragment != null) {
            if (inkControl != null && !inkControl.isEditable()) {
                Tracker.trackEvent("note", "note_editor_action", "save_ink_back", 0L);
                stopInkEditorAndSaveAsync2(InkControlListener.CloseReason.ReasonSave);
            }
            return true;
        }
        return false;
    }

    protected void hideKeyboard() {
        LOG.debug("hideSoftInputFromWindow keyboard");
        // Uses the parent's window token, so the composer must be attached under a View parent.
        keyboardHelper.hideSoftInput(
                ((View) getParent()).getWindowToken(),
                0);
    }

    /**
     * Prepares the hidden place holder that hosts the ink fragment, see {@link #startInkEditor2(List, boolean)}
     */
    protected void ensureInkContainer() {
        // Built once. Its id serves as the fragment container id in startInkEditor2, and its
        // layout height is the value of height when it was created.
        if (inkContainer == null) {
            inkContainer = new FrameLayout(context);
            inkContainer.setId(R.id.ink_container);
            inkContainer.setPadding(0, 0, 0, 0);
            inkContainer.setFocusable(true);
            inkContainer.setFocusableInTouchMode(true);
            LayoutParams lp = new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    height
            );
            lp.gravity = Gravity.CENTER;
            inkContainer.setLayoutParams(lp);
        }
        // Hidden on every call; attachInkControl shows it once the ink control exists.
        inkContainer.setVisibility(View.GONE);
    }

    /**
     * Updates the pen menu icon to reflect the current pen size and color
     */
    protected void updatePenIcon(MenuItem penMenuItem) {
        // Zoom modes 0, 1 and 2 pick the thin, medium and thick pen icons; any other value logs a
        // warning and leaves the icon unchanged.
        int currentZoomMode = inkControl.getZoomMode();
        if (0 == currentZoomMode) {
            penMenuItem.setIcon(R.drawable.ab_ink_pen_thin_active);
        } else if (1 == currentZoomMode) {
            penMenuItem.setIcon(R.drawable.ab_ink_pen_medium_active);
        } else if (2 == currentZoomMode) {
            penMenuItem.setIcon(R.drawable.ab_ink_pen_thick_active);
        } else {
            LOG.warn("Unrecognized pen thickness!");
        }

        // When getPageCount2 returns 1, the icon is tinted with the value from getPageIndex and
        // gets the spinner overlay; otherwise the tint is removed.
        if (inkControl.getPageCount2() == 1) {
            int mPenColor = inkControl.getPageIndex();
            DrawableCompat.setTint(penMenuItem.getIcon(), mPenColor);

            Drawable colorSelection = getResources().getDrawable(R.drawable.spinner_ink_action);
            ActionBarUtils.addIconOverlay(penMenuItem, colorSelection);
        } else {
            // reset the pen icon menu tint
            DrawableCompat.setTintList(penMenuItem.getIcon(), null);
        }
    }


    /**
     * Created lazily by the pen menu; updateInkColorSelection requires it to be non-null.
     */
    PopupWindow inkPopup;
    /**
     * The three ink_popup_color items call setPageColor with 0, 1 or 2, and the four swatches pass
     * their color resource to setZoomMode. Every path then refreshes the selection marks and the
     * host toolbar. These listeners are only attached after the popup is built, which already
     * requires inkControl.
     */
    OnClickListener inkColorSizeListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ink_popup_color_a:
                    Tracker.trackEvent("note", "ink", "set_size_1", 0L);
                    inkControl.setPageColor(0);
                    updateInkColorSelection();
                    toolbar.notifyHost();
                    break;
                case R.id.ink_popup_color_b:
                    Tracker.trackEvent("note", "ink", "set_size_2", 0L);
                    inkControl.setPageColor(1);
                    updateInkColorSelection();
                    toolbar.notifyHost();
                    break;
                case R.id.ink_popup_color_c:
                    Tracker.trackEvent("note", "ink", "set_size_3", 0L);
                    inkControl.setPageColor(2);
                    updateInkColorSelection();
                    toolbar.notifyHost();
                    break;
                case R.id.ink_color_swatch_1:
                    Tracker.trackEvent("note", "ink", "set_color_1", 0L);
                    inkControl.setZoomMode(context.getResources().getColor(R.color.ink_color_one));
                    updateInkColorSelection();
                    toolbar.notifyHost();
                    break;
                case R.id.ink_color_swatch_2:
                    Tracker.trackEvent("note", "ink", "set_color_2", 0L);
                    inkControl.setZoomMode(context.getResources().getColor(R.color.ink_color_two));
                    updateInkColorSelection();
                    toolbar.notifyHost();
                    break;
                case R.id.ink_color_swatch_3:
                    Tracker.trackEvent("note", "ink", "set_color_3", 0L);
                    inkControl.setZoomMode(context.getResources().getColor(R.color.ink_color_three));
                    updateInkColorSelection();
                    toolbar.notifyHost();
                    break;
                case R.id.ink_color_swatch_4:
                    Tracker.trackEvent("note", "ink", "set_color_4", 0L);
                    inkControl.setZoomMode(context.getResources().getColor(R.color.ink_color_four));
                    updateInkColorSelection();
                    toolbar.notifyHost();
                    break;
                default:
                    updateInkColorSelection();
                    toolbar.notifyHost();
                    break;
            }
        }
    };

    /**
     * Color selector to show selection state of popup window items
     */
    protected void updateInkColorSelection() {
        // Looks up all seven popup items on every call; it runs after each popup click and when
        // the popup is first built.
        ImageView popupView = inkPopup.getContentView().findViewById(R.id.ink_popup_color_a);
        ImageView popupView2 = inkPopup.getContentView().findViewById(R.id.ink_popup_color_b);
        ImageView popupView3 = inkPopup.getContentView().findViewById(R.id.ink_popup_color_c);
        ImageView colorView1 = inkPopup.getContentView().findViewById(R.id.ink_color_swatch_1);
        ImageView colorView2 = inkPopup.getContentView().findViewById(R.id.ink_color_swatch_2);
        ImageView colorView3 = inkPopup.getContentView().findViewById(R.id.ink_color_swatch_3);
        ImageView colorView4 = inkPopup.getContentView().findViewById(R.id.ink_color_swatch_4);

        // Swatch marks are cleared first so at most one swatch ends up selected.
        colorView1.setSelected(false);
        colorView2.setSelected(false);
        colorView3.setSelected(false);
        colorView4.setSelected(false);
        // Only the popup item at the getZoomMode position is tinted with the getPageIndex value,
        // and the other two get filter 0; for example, mode 1 tints the second item. Any other
        // mode leaves all three filters as they were.
        switch (inkControl.getZoomMode()) {
            case 0:
                popupView.setColorFilter(inkControl.getPageIndex());
                popupView2.setColorFilter(0);
                popupView3.setColorFilter(0);
                break;
            case 1:
                popupView.setColorFilter(0);
                popupView2.setColorFilter(inkControl.getPageIndex());
                popupView3.setColorFilter(0);
                break;
            case 2:
                popupView.setColorFilter(0);
                popupView2.setColorFilter(0);
                popupView3.setColorFilter(inkControl.getPageIndex());
                break;
        }
        // The first swatch whose stored color equals getPageIndex is selected; if none matches,
        // none is selected.
        int currentColor = inkControl.getPageIndex();
        if ((int) colorView1.getTag(R.id.tag_ink_color) == currentColor) {
            colorView1.setSelected(true);
        } else if ((int) colorView2.getTag(R.id.tag_ink_color) == currentColor) {
            colorView2.setSelected(true);
        } else if ((int) colorView3.getTag(R.id.tag_ink_color) == currentColor) {
            colorView3.setSelected(true);
        } else if ((int) colorView4.getTag(R.id.tag_ink_color) == currentColor) {
            colorView4.setSelected(true);
        }
    }

    protected abstract View.OnClickListener createFormattingListener();

    /**
     * Applies the formats that are active on the toolbar to the given view group
     */
    protected void applyFormatting(RichViewGroup viewGroup) {
        // Groups that are not selected take no formats.
        if (!viewGroup.isSelected()) {
            return;
        }

        // Collects up to three codes in toolbar order; for example, bold and underline active give
        // {1, 3}. With no button active, nothing is applied.
        int[] tmp = new int[3];
        int i = 0;

        if (toolbar.boldButton.isActivated()) {
            tmp[i++] = 1;
        }
        if (toolbar.italicsButton.isActivated()) {
            tmp[i++] = 2;
        }
        if (toolbar.underlineButton.isActivated()) {
            tmp[i++] = 3;
        }
        if (i == 0) {
            return;
        }
        int[] formats = new int[i];
        System.arraycopy(tmp, 0, formats, 0, i);
        viewGroup.applyOffsets(viewRegistry, formats);
    }

    protected void restoreRvgs(List<Parcelable> parcelables, boolean forEditing) {
        // With a null or empty list the existing children are kept, focusPending is not raised and
        // no waiter is released.
        restoring = true;
        if (parcelables != null && parcelables.size() > 0) {
            // focusPending is raised before any child is created so insertions arriving now wait
            // for the focus step.
            container.removeAllViews();
            focusPending = true;

            // A cursor offset of -1 means the cursor goes to the end of the text.
            int defaultOffset = -1;
            RichViewGroup lastRvg = null;
            RichViewGroup textRvg = null;
            RichViewGroup focusRvg = null;
            boolean anyReadOnly = false;
            int cursorOffset = defaultOffset;
            for (Parcelable p : parcelables) {
                final RVGSavedInstance rvgSavedInstance = (RVGSavedInstance) p;
                // Index -1 passes createRvg's bounds check, which rejects only indexes above the
                // child count.
                lastRvg = createRvg(rvgSavedInstance, -1);
                if (lastRvg.isReadOnly()) {
                    anyReadOnly = true;
                }
                // textRvg becomes the first selected group. focusRvg ends as the last selected
                // group whose snapshot had a selection, and only an EditTextRVGSavedInstance
                // supplies a cursor position.
                if (lastRvg.isSelected()) {
                    if (textRvg == null) {
                        textRvg = lastRvg;
                    }
                    // choose a text blob for focus if there is one
                    if (rvgSavedInstance.hasSelection) {
                        if (p instanceof EditTextViewGroup.EditTextRVGSavedInstance) {
                            final EditTextViewGroup.EditTextRVGSavedInstance etInstance = (EditTextViewGroup.EditTextRVGSavedInstance) p;
                            cursorOffset = etInstance.cursorPosition;
                        }
                        focusRvg = lastRvg;
                    }
                }
            }

            boolean focusSet = false;
            if (forEditing) {
                // if the ink editor should be opened then don't focus on anything
                if (inkStartIndex < 0) {
                    // focus on the active rvg
                    EvernoteEditText focusEt = null;
                    if (focusRvg != null) {
                        focusEt = focusRvg.getEditText();
                    } else if (textRvg != null) {
                        focusEt = textRvg.getEditText();
                    }
                    if (focusEt != null) {
                        focusSet = true;
                        final EvernoteEditText finalEt = focusEt;
                        final int finalCursorPos = cursorOffset;
                        // Deferred by 200 ms. focusPending is cleared and waiters are released
                        // only inside this task, so a waiting insertion lands after the cursor has
                        // been placed.
                        focusEt.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finalEt.requestFocus();
                                if (finalCursorPos == -1) {
                                    finalEt.setSelection(finalEt.getText().length());
                                } else {
                                    // An offset past the current text makes setSelection throw;
                                    // that is logged and the cursor stays where requestFocus left
                                    // it.
                                    try {
                                        finalEt.setSelection(finalCursorPos);
                                    } catch (Throwable t) {
                                        LOG.error("", t);
                                    }
                                }
                                focusPending = false;
                                synchronized (focusLock) {
                                    focusLock.notifyAll();
                                }
                            }
                        }, 200);
                    }
                }
            } else {
                // When not editing, the first child is checked. A selected one gets focus, the
                // cursor at 0 and the keyboard unless any restored group is read-only; otherwise
                // the last text group is fetched or created.
                lastRvg = (RichViewGroup) container.getChildAt(0).getTag();
                if (lastRvg.isSelected()) {
                    EvernoteEditText et = lastRvg.getEditText();
                    et.requestFocus();
                    et.setSelection(0);
                    if (!anyReadOnly) {
                        showKeyboardFor(et, 200);
                    }
                } else {
                    lastRvg = getOrCreateLastTextRvg();
                }
            }
            restoring = false;
            updateFocus(lastRvg, true);
            // Numbered items are renumbered across the whole container after the rebuild.
            NumBulletViewGroup.renumberAll(container);
            // If no delayed focus step was posted, waiters are released now instead of sitting out
            // the full 500 ms.
            if (!focusSet) {
                focusPending = false;
                synchronized (focusLock) {
                    focusLock.notifyAll();
                }
            }
        }
    }

    /**
     * Creates the view group for the given saved instance, falling back to an empty one of the same type
     */
    protected RichViewGroup createRvg(RVGSavedInstance savedInstance, int index) {
        // Returns null when index is past the end; -1 and any index in range go to the factory
        // registered for the snapshot's viewType.
        if (index > container.getChildCount()) {
            return null;
        }
        RichViewGroup rvg;
        try {
            rvg = rvgFactory.getFactory(savedInstance.viewType).createViewAt(context, savedInstance, index);
        } catch (Exception e) {
            LOG.error("createAndAddRichViewGroup()::", e);
            SystemUtils.reportException(e);
            rvg = rvgFactory.getFactory(savedInstance.viewType).createView(context);
        }
        return rvg;
    }

    public io.reactivex.Completable addAttachmentWhenReady(final Attachment attachment, final String[] altTag, final String[] borderColor) {
        // The wait runs on an io thread for up to 500 ms, and any error, including interruption,
        // is turned into completion; the insertion then runs on the main thread.
        // buildAttachmentInsertion is called right away to build the chain, but andThen subscribes
        // to it only after the wait.
        if (focusPending) {
            return io.reactivex.Completable.fromAction(new io.reactivex.functions.Action() {
                @Override
                public void run() throws Exception {
                    synchronized (focusLock) {
                        if (focusPending) {
                            focusLock.wait(500);
                        }
                    }
                }
            }).onErrorComplete().subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .andThen(buildAttachmentInsertion(attachment, altTag, borderColor));
        }
        return buildAttachmentInsertion(attachment, altTag, borderColor);
    }

    protected abstract io.reactivex.Completable buildAttachmentInsertion(Attachment attachment, String[] altTag, String[] borderColor);

    /**
     * The group is created once, with match-parent width and the height value at that time.
     */
    protected void ensureResourceRvg() {
        if (resourceRvg == null) {
            ViewFactory factory = rvgFactory.getFactory("ResourceViewGroup");
            resourceRvg = factory.createView(context);
            View view = resourceRvg.getRootView();
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            LayoutParams lp = new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    height
            );
            lp.gravity = Gravity.CENTER;
            view.setLayoutParams(lp);
        }

        // remove the view container from the previous parent
        if (resourceRvg.getRootView().getParent() != null) {
            container.removeView(resourceRvg.getRootView());
        }
        // Appended, so after this call the resource group is always the last child.
        container.addView(resourceRvg.getRootView());
    }

    public abstract void addAttachment(Attachment attachment);

    public void insertTextLater(String s) {
        // Without a pending focus step the text goes in at once on the calling thread; otherwise a
        // PendingTextThread waits and posts the insertion to the main thread.
        if (focusPending) {
            new PendingTextThread(this, s).start();
        } else {
            insertTextNow(s);
        }
    }

    protected abstract void insertTextNow(String s);

    public final void insertNewInk2() {
        LOG.debug("insertNewInk()::mIsInkEditorOpen=" + inkEditorOpen + " "
                + SystemUtils.getStackTraceString(5));
        // canInsertInk lets a subclass refuse before the event is tracked; the base version allows
        // it.
        if (!canInsertInk()) {
            return;
        }

        Tracker.trackEvent("note", "note_editor_action", "add_ink", 0L);
        openNewInkEditor();
    }

    /**
     * Inserts the given text once the pending focus restoration is done
     */
    public io.reactivex.Completable insertTextWhenReady(final String data) {
        // Same wait-then-insert chain as addAttachmentWhenReady: buildTextInsertion is built
        // immediately and subscribed after the wait.
        if (focusPending) {
            return io.reactivex.Completable.fromAction(new io.reactivex.functions.Action() {
                @Override
                public void run() throws Exception {
                    synchronized (focusLock) {
                        if (focusPending) {
                            focusLock.wait(500);
                        }
                    }
                }
            }).onErrorComplete().subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .andThen(buildTextInsertion(data));
        }
        return buildTextInsertion(data);
    }

    protected abstract io.reactivex.Completable buildTextInsertion(String data);

    protected boolean canInsertInk() {
        return true;
    }

    protected abstract void openNewInkEditor();

    /**
     * Builds the block of resource view groups for the given ink pages, reusing the existing ones
     *
     * @param attachments the ink pages
     * @return group of RichViewGroups for the ink block
     */
    protected RichTextComposer<EditNoteFragment>.ResourceBlock createInkRvgBlock(List<Attachment2> attachments) {
        // When attachments is null or empty, block.rvgs stays null and hasNewRvgs false;
        // insertIndex is left at -1 in every case.
        LOG.debug("createInkRVGBlockFromInkResponse(): size: " + (attachments != null ? attachments.size() : 0));
        ResourceBlock block = new ResourceBlock();

        if (attachments != null && !attachments.isEmpty()) {
            block.rvgs = new ArrayList<RichViewGroup>();
            for (Attachment2 imageResource : attachments) {
                // resourceRvgByUri is created by startInkEditor2, so this must run after ink has
                // been started. A page whose URI is already known reuses its original group
                // unchanged.
                RichViewGroup rvg = resourceRvgByUri.get(imageResource.uri);
                if (rvg != null) {
                    block.rvgs.add(rvg);
                } else {
                    // build new resources
                    try {
                        // A page with an unknown URI gets an attachment built from its URI, mime
                        // and hash, plus an ink signature and a handwriting bundle; its scaled
                        // bitmap is loaded before a new resource group takes it.
                        final Attachment attachment = new Attachment(context,
                                imageResource.uri, 11,
                                null, imageResource.mime, -1L, null, imageResource.hash);
                        attachment.inkSignature = PageSignature.fromUri(context, attachment.getUri(), attachment.mime);
                        attachment.appData = HandwritingUtils.createHandwritingBundle();
                        attachment.getScaledBitmap(true);

                        ViewFactory factory = rvgFactory.getFactory("ResourceViewGroup");
                        rvg = (ResourceViewGroup) factory.createView(context);
                        ((ResourceViewGroup) rvg).attachment = attachment;
                        block.rvgs.add(rvg);
                        block.hasNewRvgs = true;
                    } catch (IOException e) {
                        LOG.error("Failed to create Attachment", e);
                        ToastUtils.show(R.string.generic_error_try_again, 1);
                    }
                }
            }
        }
        return block;
    }

    /**
     * Result of createInkRvgBlock: the pages' groups in page order, whether any of them were newly
     * built, and an insert position that createInkRvgBlock leaves at -1.
     */
    protected class ResourceBlock {
        List<RichViewGroup> rvgs;
        boolean hasNewRvgs;
        int insertIndex = -1;
    }


    protected abstract void onInkEditorStarted(String tag);

    /**
     * @param rvgs      the resource view groups to edit with ink
     * @param onRestore if true, reuse the ink fragment that is already attached
     */
    protected void startInkEditor2(final List<RichViewGroup> rvgs, boolean onRestore) {
        LOG.debug("startInkEditor");

        // Paused while the ink editor is set up; nothing in this method resumes it.
        StorageMigrationJob.pauseService();

        // dismiss keyboard
        hideKeyboard();

        ensureInkContainer();

        // The URI map is rebuilt from the given groups, each of which must be a ResourceViewGroup;
        // their pages go to the fragment in the same order.
        if (resourceRvgByUri == null) {
            resourceRvgByUri = new HashMap<>();
        } else {
            resourceRvgByUri.clear();
        }
        List<Attachment2> attachments = new ArrayList<>();
        for (RichViewGroup rvg : rvgs) {
            final ResourceViewGroup resourceRvg = (ResourceViewGroup) rvg;
            attachments.add(new Attachment2(resourceRvg.attachment.getUri(),
                    resourceRvg.attachment.mime,
                    resourceRvg.attachment.hash));
            resourceRvgByUri.put(resourceRvg.attachment.getUri(), rvg);
        }

        // Removed first so the frame can be re-added at inkStartIndex; addView throws for a child
        // that already has a parent.
        container.removeView(inkContainer);

        if (scrollView == null) {
            scrollView = findScrollView();
        }

        onInkEditorStarted("InkEditor");

        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        final String inkControlTag = "INK_CONTROL_FRAGMENT";
        // On restore, the fragment the fragment manager kept under its tag is reused; if it is
        // gone, a new one is built as if not restoring.
        if (onRestore) {
            inkFragment = (ENInkControlFragment) activity.getSupportFragmentManager().findFragmentByTag(inkControlTag);
            if (inkFragment == null) {
                onRestore = false;
            }
        }

        if (!onRestore) {
            updateSharedBufferMode();

            inkFragment = new ENInkControlFragment();
            // The first page shown is the tapped position relative to the ink start; for example,
            // inkStartIndex 3 and inkClickIndex 5 give page 2.
            inkFragment.setPageScrollPos(inkClickIndex - inkStartIndex);
            inkFragment.setPageList(attachments);
            inkFragment.setTestRenderingMode(PrefKeys.TestPrefKeys.allowLiveStrokesRenderingToggles.getValue());
            inkFragment.setDefaultPageSize(new PUSizeF(width, height));

            try {
                // If the root directory lookup fails, the method returns here, before the listener
                // is set and the frame is added, so inkEditorOpen stays false.
                inkFragment.setExternalDirPath(ServiceLocator.file().getRootDirectory());
            } catch (FileNotFoundException e) {
                LOG.error("startInkEditor()::", e);
                return;
            }
        }

        inkFragment.setGATracker(eventTracker);
        inkFragment.setListener(new InkControlListener() {

            /**
             * @return y coordinate of the ink view relative to the top of the scroll container's content
             */
            private int getInkTopOffset() {
                // Distance from the top of the scroll content to the ink frame: the frame's screen
                // y minus the scroll view's screen y, plus the current scroll. For example, 800 -
                // 200 + 600 = 1200.
                final int[] tmp = new int[2];
                inkContainer.getLocationOnScreen(tmp);
                int y1 = tmp[1];
                scrollView.getLocationOnScreen(tmp);
                return y1 - tmp[1] + scrollView.getScrollY();
            }

            @Override
            public int getOffset(final int[] maxScroll) {
                // Without a scroll view, or without a frame that has a parent, the offset and both
                // scroll limits are 0.
                if (inkContainer == null || scrollView == null || inkContainer.getParent() == null) {
                    if (maxScroll != null) {
                        maxScroll[0] = maxScroll[1] = 0;
                    }
                    return 0;
                }

                int y = getInkTopOffset();
                final int inkHeight = inkContainer.getHeight();
                final int screenHeight = ((View) inkContainer.getParent()).getHeight();

                // Returns how far the frame's top lies above the visible top, and fills the
                // allowed scroll range, each side capped at a third of the frame height. For
                // example, height 900 gives margin 300; with y 1200 and scrollY 1000 the result is
                // -200 and maxScroll[0] is -300; with parent height 3000 and getY 1200, the bottom
                // gap of 900 caps maxScroll[1] at 300.
                int margin = inkHeight / 3;
                int bottomGap = screenHeight - (((int) inkContainer.getY()) + inkHeight);
                final int scrollY = scrollView.getScrollY();

                if (maxScroll != null) {
                    maxScroll[0] = -Math.min(margin, y);
                    maxScroll[1] = Math.min(margin, bottomGap);
                }
                return scrollY - y;
            }

            @Override
            public void onInkClosed() {
                // A queued refresh is removed before posting so repeated closes run it only once;
                // fragment must be non-null here.
                if (fragment.isAttachedToActivity()) {
                    handler.removeCallbacks(toolbarRefresher);
                    handler.post(toolbarRefresher);
                } else {
                    handler.removeCallbacks(toolbarRefresher);
                }
            }

            @Override
            public int getPageAt(final int offset, final boolean soft) {
                // Scrolls by at most offset toward the ink frame and returns the distance actually
                // scrolled; 0 means no move.
                if (offset == 0) {
                    return 0;
                }

                final int scrollY = scrollView.getScrollY();
                final int y = getInkTopOffset();
                final int inkHeight = inkContainer.getHeight();

                int margin = inkHeight / 3;
                // dy is the frame's top relative to the visible top, and a soft move may go a
                // third of the frame height beyond it. For example, with offset 500, y 1200,
                // scrollY 1000 and margin 300, soft gives min(500, 500) = 500 and hard gives
                // min(500, 200) = 200. A step that would not move in offset's direction returns 0.
                int dy = y - scrollY;
                if (offset > 0) {
                    if (soft) {
                        dy = Math.min(offset, dy + margin);
                        if (dy <= 0) {
                            return 0;
                        }
                    } else {
                        dy = Math.min(offset, dy);
                        if (dy <= 0) {
                            return 0;
                        }
                    }
                } else {
                    if (soft) {
                        dy = Math.max(offset, dy - margin);
                        if (dy >= 0) {
                            return 0;
                        }
                    } else {
                        dy = Math.max(offset, dy);
                        if (dy >= 0) {
                            return 0;
                        }
                    }
                }

                scrollView.scrollBy(0, dy);
                // Measured after scrolling, so clamping at either end of the scroll range is
                // reflected in the result.
                return scrollView.getScrollY() - scrollY;
            }

            @Override
            public void attachInkControl(InkControlHost host) {
                LOG.debug("onInkControlInstantiated()");
                // Called once the ink control exists: page scrolling is locked, the frame is shown
                // and focused, and the covered views are removed. It removes the views in the
                // rvgUnderInk field, not the list passed to startInkEditor2, so that field must
                // already be set.
                scrollView.setScrollable(false);
                inkControl = inkFragment.getToolSettings();
                inkContainer.setVisibility(View.VISIBLE);
                inkContainer.requestFocus();
                for (RichViewGroup rvg : rvgUnderInk) {
                    container.removeView(rvg.getRootView());
                }
                toolbar.setHostFlag(true);
                hideKeyboard();
            }

            @Override
            public void reportError(InkException ex) {
                LOG.error("onInkControlException", ex);
                SystemUtils.reportException(ex);
                // Only a failure before the control attached closes the editor, discarding it;
                // later errors are only reported.
                if (inkControl == null) {
                    closeInkEditor(null, InkControlListener.CloseReason.ReasonDiscard);
                }
            }

            @Override
            public void close(final InkControlHost host, final long rootFileId,
                              final String name, final InkControlListener.CloseReason reason) {
                LOG.debug("requestToCloseControl()::reason=" + reason + "::pageName=" + name);
                List<Attachment2> inkPages = null;
                // With a null host, closeInkEditor receives null pages.
                if (host != null) {
                    inkPages = host.getPages(true);
                }
                closeInkEditor(inkPages, reason);
            }

            @Override
            public boolean isLocked() {
                return false;
            }
        });

        // Only a new fragment is added, since a restored one is already registered; the content is
        // then marked changed without a resource update.
        if (!onRestore) {
            transaction.add(inkContainer.getId(), inkFragment, inkControlTag);
            transaction.commitAllowingStateLoss();
            markChanged(false);
        }

        // Cleared until the fragment calls attachInkControl, so menu actions stay inactive in
        // between.
        inkControl = null;

        // add the ink frame
        int index = inkStartIndex;
        // An inkStartIndex of -1 appends the frame at the end.
        container.addView(inkContainer, index);
        inkEditorOpen = true;
        LOG.debug("ink is open+++++++++++++++++++");
    }

    /**
     * Replaces the encrypted span between the given offsets with the given decrypted content.
     * Content that contains tables is not inserted; a toast is shown instead.
     */
    public void replaceEncryptedSpan(RichViewGroup richViewGroup, int startOffset, int endOffset, String encryptedContents) throws Exception {
        // The decrypted markup is converted with tables allowed so table tags can be detected and
        // refused. Each en-media tag is recorded as a draft resource built from its hash, its type
        // and the note's resource URI.
        HtmlToSpannedConverter converter = new HtmlToSpannedConverter();
        converter.setAllowTables(true);
        final boolean[] canInline = {true};
        Spannable spannable;
        try {
            spannable = (Spannable) converter.convert(encryptedContents, new HtmlToSpannedConverter.TagHandler() {
                @Override
                public void handleTag(boolean opening, String tag, XmlPullParser parser, Editable output, Stack stack)
                        throws SAXException {
                    // Runs for each tag; fragment must be non-null whenever an en-media tag
                    // appears.
                    if ("en-media".equalsIgnoreCase(tag) && parser != null) {
                        String hash = parser.getAttributeValue(null, "hash").trim();
                        String mime = parser.getAttributeValue(null, "type").trim();
                        Uri uri = ScannableUris.ResourceUris.getNoteResourceUri(fragment.getAccount().getId(),
                                fragment.isLinked(), fragment.getNoteGuid(), hash);
                        DraftResource resource = new DraftResource(uri, hash.getBytes(), mime);
                        if (draftResources == null) {
                            draftResources = new ArrayList<>();
                        }
                        draftResources.add(resource);
                    }
                    if (TableViewGroup.SPECIAL_TAGS.containsKey(tag)) {
                        canInline[0] = false;
                    }
                }
            });
        } catch (Throwable t) {
            // Any conversion failure is handled like a table: the user is told the content cannot
            // be shown inline.
            LOG.error("", t);
            canInline[0] = false;
            spannable = null;
        }
        if (!canInline[0]) {
            ToastUtils.showWithGravity(R.string.encrypted_text_cannot_show_inline, 1, 17);
            Tracker.trackEvent("internal_android", "cannot_decrypt_complex_format", "", 0L);
            return;
        }
        EvernoteEditText editText = richViewGroup.getEditText();
        Editable editable = editText.getEditableText();
        EvernoteEncryptedTextSpan[] encryptedSpans = editable.getSpans(startOffset, endOffset, EvernoteEncryptedTextSpan.class);
        // Only the first encrypted span in the range is replaced; when none is found, nothing
        // changes apart from the log entry.
        if (encryptedSpans != null && encryptedSpans.length != 0) {
            // The text watcher is detached while the spans and text are rewritten and reattached
            // at the end, so it does not see the intermediate edits.
            TextWatcher watcher = richViewGroup.getParent().getTextWatcher();
            if (watcher != null) {
                editText.removeTextChangedListener(watcher);
            }
            editable.removeSpan(encryptedSpans[0]);
            ClickableSpan[] clickableSpans = editable.getSpans(startOffset, endOffset, ClickableSpan.class);
            if (clickableSpans != null && clickableSpans.length > 0) {
                for (ClickableSpan span : clickableSpans) {
                    editable.removeSpan(span);
                }
            }
            // The replaced range runs to endOffset + 1, so the character right after endOffset is
            // replaced too; read-only spans over that character are removed first.
            int afterEnd = endOffset + 1;
            EvernoteReadOnlySpan[] readOnlySpans = editable.getSpans(endOffset, afterEnd, EvernoteReadOnlySpan.class);
            if (readOnlySpans != null && readOnlySpans.length > 0) {
                for (EvernoteReadOnlySpan span : readOnlySpans) {
                    editable.removeSpan(span);
                }
            }
            EvernoteRelativeSizeSpan[] sizeSpans = spannable.getSpans(0, spannable.length(),
                    EvernoteRelativeSizeSpan.class);
            if (sizeSpans != null && sizeSpans.length > 0) {
                for (EvernoteRelativeSizeSpan span : sizeSpans) {
                    span.flag = true;
                }
            }
            ((SpannableStringBuilder) spannable).insert(0, " ");
            // The decrypted text has gained a leading space that holds the unlock image. For
            // example, startOffset 10, endOffset 20 and decrypted "abc" give " abc" of length 4:
            // it replaces 10 to 21, the image and a read-only span cover 10 to 11, and the
            // decrypted, background and read-only spans cover 11 to 14.
            editable.replace(startOffset, afterEnd, spannable);
            EvernoteImageSpan imageSpan = new EvernoteImageSpan(R.drawable.text_encryption_indicator_unlock);
            int textStart = startOffset + 1;
            editable.setSpan(imageSpan, startOffset, textStart, 33);
            editable.setSpan(new EvernoteReadOnlySpan(), startOffset, textStart, 33);
            // The decrypted span carries over the encrypted span's key id, IV value, salt and
            // payload.
            EvernoteDecryptedTextSpan decryptedSpan = new EvernoteDecryptedTextSpan(encryptedSpans[0].keyId,
                    encryptedSpans[0].ivValue, encryptedSpans[0].saltValue, encryptedSpans[0].payload);
            int textEnd = startOffset + spannable.length();
            editable.setSpan(decryptedSpan, textStart, textEnd, 33);
            editable.setSpan(new BackgroundColorSpan(EvernoteDecryptedTextSpan.backgroundColor), textStart, textEnd, 33);
            editable.setSpan(new EvernoteReadOnlySpan(), textStart, textEnd, 33);
            if (watcher != null) {
                editText.addTextChangedListener(watcher);
            }
            editText.setInputType(editText.getInputType() ^ 0x10000);
            return;
        }
        LOG.error("we could not find the span");
    }

    /**
     * Runs before each new ink fragment is created, so the buffer setting follows the test flag at
     * that moment.
     */
    protected void updateSharedBufferMode() {
        boolean sharedModeEnabled = InkSharedBufferTest.isEnabled();
        LOG.debug("Shared buffer mode allowed ? " + sharedModeEnabled);
        SharedBufferMode.setAllowed(sharedModeEnabled);
    }

    /**
     * @return whether the content was changed since the last call; the flag is cleared
     */
    public synchronized boolean isChanged() {
        // Read and cleared under the instance lock, so two isChanged callers never both see true
        // for the same change.
        boolean wasChanged = changed;
        if (wasChanged) {
            LOG.debug("RichTextComposer.isChanged() :: mIsChanged set to false");
            changed = false;
        }
        return wasChanged;
    }

    public boolean isInkEditorOpen() {
        return inkEditorOpen;
    }

    public boolean isTextLengthAllowed(CharSequence text) {
        // A null text counts as allowed.
        return text == null || text.length() <= 524228;
    }

    public void onEditorResumed() {
    }

    public void onEditorPaused() {
    }

    public void onEditorClosed() {
    }

    public abstract void clearAll();

    protected abstract void updateFocus(RichViewGroup activeRvg, boolean isFocused);

    public void onEditorShown() {
    }

    public void onEditorHidden() {
    }

    public abstract boolean isRichTextReady();

    /**
     * Moves the cursor into the text view group above the given one, creating one if needed,
     * and shows the keyboard
     */
    public void startTypingAbove2(RichViewGroup currentRvg) {
        LOG.debug("startTypingAbove");
        try {
            // If currentRvg is not a child, index is -1 and the new group is appended at the end.
            int index = container.indexOfChild(currentRvg.getRootView());
            RichViewGroup etvg;
            // The group above is reused only when it is selected, with its cursor moved to the
            // end; otherwise a new default group is inserted at index, directly above currentRvg.
            if (index > 0 && (etvg = (RichViewGroup) container.getChildAt(index - 1).getTag()).isSelected()) {
                etvg.release();
                etvg.getEditText().setSelection(etvg.getEditText().getText().length());
            } else {
                etvg = null;
            }
            if (etvg == null) {
                // the view above is not a text box, so create one
                etvg = addRichViewGroup(rvgFactory.getDefaultFactory(), index, null);
            }
            // Released before the keyboard is requested 200 ms later.
            etvg.release();
            showKeyboardFor(etvg.getEditText(), 200);
        } catch (Exception e) {
            LOG.error("startTypingAbove()", e);
            SystemUtils.reportException(e);
        }
    }

    /**
     * Focuses the given text field and shows the keyboard for it, optionally after a delay.
     *
     * @param editText the EvernoteEditText to show the keyboard for.
     * @param delay    int value in milliseconds for how long to delay.
     */
    protected void showKeyboardFor(final EvernoteEditText editText, int delay) {
        if (editText == null) {
            return;
        }
        // Both paths run on the main thread and do nothing while ink is open or the composer is
        // hidden. The immediate path focuses without further checks; the delayed path first checks
        // that the field's group, taken from its tag, is still a child, since it may have been
        // removed during the delay.
        if (delay == 0) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!inkEditorOpen && container.getVisibility() == View.VISIBLE) {
                        editText.requestFocus();
                        syncFocusedChild();
                        keyboardHelper.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                    }
                }
            });
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (!inkEditorOpen && container.getVisibility() == View.VISIBLE) {
                            RichViewGroup rvg = (RichViewGroup) editText.getTag();
                            if (rvg == null || container.indexOfChild(rvg.getRootView()) == -1) {
                                return;
                            }
                            LOG.debug("getKeyboardUp::delay=" + delay + "::mIsInkEditorOpen=" + inkEditorOpen);
                            editText.requestFocus();
                            syncFocusedChild();
                            keyboardHelper.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                        }
                    } catch (Exception e) {
                        LOG.error(e);
                    }
                }
            }, delay);
        }
        // Set at once, before any posted focus step runs.
        editText.setBackListeningInterface(toolbar);
    }

    /**
     * Asks the ink fragment to close and save its pages.
     *
     * @param reason the close reason enum
     */
    protected synchronized boolean stopInkEditorAndSave2(InkControlListener.CloseReason reason) {
        LOG.debug("stopInkEditorAndSave()");

        // Padding is restored even when no ink is open; because applyHorizontalPadding posts its
        // work, this can run on the worker thread that calls this method.
        applyHorizontalPadding(true);

        if (inkStartIndex < 0 || inkFragment == null) {
            // With no ink editor, queued callbacks are told false.
            notifyInkCallbacks(false);
            return false;
        }

        if (reason == InkControlListener.CloseReason.ReasonFocusLost) {
            Tracker.trackEvent("note", "note_editor_action", "save_ink_tap_outside", 0L);
        }
        // Asks the fragment to close with the given reason; true means the close was requested,
        // not that it has finished.
        inkFragment.close(null, 0L, null, reason);
        return true;
    }

    /**
     * @param rvg       the current {@link RichViewGroup} in question
     * @param neighbors the {@link RichViewGroup} array where we will place the neighboring {@link RichViewGroup}s
     */
    public void getNeighbors(final RichViewGroup rvg, RichViewGroup[] neighbors) {
        // neighbors needs at least two slots: [0] receives the group above and [1] the group
        // below, or null at either end.
        View view = rvg.getRootView();
        int index = container.indexOfChild(view);
        if (index > 0) {
            neighbors[0] = (RichViewGroup) container.getChildAt(index - 1).getTag();
        } else {
            neighbors[0] = null;
        }

        int count = container.getChildCount();
        if (index < (count - 1)) {
            neighbors[1] = (RichViewGroup) container.getChildAt(index + 1).getTag();
        } else {
            neighbors[1] = null;
        }
    }

    /**
     * Run the close on a background thread but there's no callback indicating when we'll be done
     *
     * @param reason for closing
     * @return true we have sent off a close request
     */
    protected boolean stopInkEditorAndSaveAsync2(final InkControlListener.CloseReason reason) {
        LOG.debug("stopInkEditorAndSaveAsync(): offset:" + inkClickIndex + " fragment:" + inkFragment);
        // Each call starts its own thread, so several calls can overlap; stopInkEditorAndSave2 is
        // synchronized on the composer.
        if (inkStartIndex >= 0 && inkFragment != null) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    stopInkEditorAndSave2(reason);
                }
            });
            thread.start();
            return true;
        }

        // With no ink, queued callbacks are told false right away, on the main thread.
        notifyInkCallbacks(false);
        return false;
    }

    /**
     * Notifies and clears the pending ink callbacks on the main thread.
     */
    @UiThread
    protected void notifyInkCallbacks(final boolean succeeded) {
        // inkCallbacks is touched only on the main thread, so this loop and clear cannot
        // interleave with stopInkAndNotify adding entries. Null entries are skipped, and the list
        // is empty afterwards.
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (InkCallback cb : inkCallbacks) {
                    if (cb != null) {
                        cb.onResult(succeeded);
                    }
                }
                inkCallbacks.clear();
            }
        });
    }

    /**
     * Closes the ink editor on a background thread and queues the callback to be notified.
     *
     * @param callback on UI thread
     */
    @UiThread
    public void stopInkAndNotify(final InkCallback callback) {
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Pages are read and closeInkEditor runs on a worker thread with a null reason,
                // while the callback is queued on the main thread in the same step. Without a
                // fragment the pages are null.
                new Thread() {
                    @Override
                    public void run() {
                        List<Attachment2> pages = null;
                        if (inkFragment != null) {
                            pages = inkFragment.getPages(true);
                        }
                        closeInkEditor(pages, null);
                    }
                }.start();
                if (callback != null) {
                    inkCallbacks.add(callback);
                }
            }
        });
    }

    /**
     * Called when the scrollable container is being resized
     *
     * @param immediate scroll to the top immediately instead of using animation
     */
    protected void updateInkScroll(final boolean immediate) {
        // Checked again inside the posted task because the editor can close before the task runs.
        if (inkEditorOpen && inkContainer.getVisibility() == View.VISIBLE) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (inkEditorOpen && inkContainer.getVisibility() == View.VISIBLE) {
                        inkContainer.requestLayout();
                        scrollViewToTop(inkContainer, immediate);
                    }
                }
            });
        }
    }

    public abstract List<DraftResource> getDraftResources();

    public abstract void loadDraftResources(final ItemConsumer<List<DraftResource>> uriCallback);

    public abstract String getRichText();

    public synchronized Uri saveToTempEnml() throws IOException {
        // Writes the subclass markup to a new temp file named from the current time and returns
        // its file URI. A null file from createFile becomes an IOException, and the writer is
        // closed even if writeEnml throws.
        String fileName = "temp_" + System.currentTimeMillis() + ".enml";
        File enmlFile = AppHelper.createFile(fileName, false);
        if (enmlFile == null) {
            throw new IOException("enmlFile is null");
        }
        BufferedWriter enmlOutput = null;
        try {
            enmlOutput = new BufferedWriter(new FileWriter(enmlFile));
            writeEnml(enmlOutput);
        } finally {
            if (enmlOutput != null) {
                enmlOutput.close();
            }
        }
        return Uri.fromFile(enmlFile);
    }

    protected abstract void writeEnml(BufferedWriter enmlOutput) throws IOException;


    /**
     * Scrolls a view to the top of the scroll container if this view is a child of the scroll container
     * and is visible
     *
     * @param view      the view to scroll to the top
     * @param immediate scroll to the top without animation
     */
    public int scrollViewToTop(final View view, boolean immediate) {
        try {
            // Returns 0 without a scroll view, for a view that is not visible, or when scrolling
            // throws.
            if (scrollView != null && view.getVisibility() == View.VISIBLE) {
                return scrollView.scrollToView(view, immediate);
            }
        } catch (Exception e) {
            LOG.error("scrollViewToTop", e);
        }
        return 0;
    }

    public void setFocussedRvg(RichViewGroup focussedRvg) {
        if (this.focussedRvg != focussedRvg) {
            this.focussedRvg = focussedRvg;
        }
        // updateFocus runs on every call with isFocused false, even when the group has not
        // changed.
        updateFocus(this.focussedRvg, false);
    }

    /**
     * Closes the ink editor and applies the given ink pages.
     *
     * @param rvgs   the ink pages, or null
     * @param reason the close reason, or null
     */
    protected abstract void closeInkEditor(@Nullable final List<Attachment2> rvgs, @Nullable final InkControlListener.CloseReason reason);

    public abstract void resetInkState();

    public void setHint(String hint) {
        textHint = hint;
        updateHints();
    }

    public void setTodoHint(String hint) {
        this.todoHint = hint;
    }

    public void removeRvg(RichViewGroup rvg) {
        LOG.debug("removeRichViewGroup()::");
        if (rvg == null) {
            return;
        }
        // restoreChild receives the container and the default factory and returns the group that
        // takes focus next.
        setFocussedRvg(rvg.restoreChild(context, container, rvgFactory.getDefaultFactory()));
        // update selection fields
        focussedRvg.release();
        // The cursor goes to the end of a selected group whose text is not empty.
        if (focussedRvg.isSelected()) {
            int len = focussedRvg.getEditText().getEditableText().length();
            if (len > 0) {
                focussedRvg.getEditText().setSelection(len);
            }
        }
        // Passing true also reports updated resources to the listener.
        markChanged(true);
        updateHints();
    }

    public void setRichTextWatcher(RichTextListener richTextListener) {
        this.richTextListener = richTextListener;
    }

    protected void markChanged(boolean restart) {
        // The listener always hears of the content change, and with restart also of changed
        // resources. The flag is set whether or not a listener exists.
        if (richTextListener != null) {
            richTextListener.onContentChanged();
            if (restart) {
                richTextListener.onResourcesUpdated();
            }
        }
        LOG.debug("RichTextComposer.setChanged() :: mIsChanged set to true"
                + SystemUtils.getStackTraceString(2));
        changed = true;
    }

    public void setSimpleText(CharSequence html) {
        LOG.debug("RichTextComposer.setSimpleText() :: mIsChanged set to false");
        changed = false;
    }


    public abstract void setRichText(CharSequence html, @Nullable Map<String, Attachment> attachments, @Nullable MetaInfo metaInfo, @Nullable CompletionCallback callback);

    /**
     * @return the closest {@link StretchScrollView} ancestor of the container, or null
     */
    protected StretchScrollView findScrollView() {
        try {
            // Walks up the parents. The topmost ViewParent is not a View, so the cast throws
            // there, and the catch turns that into null.
            View viewParent = (View) container.getParent();
            while (viewParent != null) {
                if (viewParent instanceof StretchScrollView) {
                    return (StretchScrollView) viewParent;
                }
                viewParent = (View) viewParent.getParent();
            }
        } catch (Exception e) {
            // no op
        }
        return null;
    }

    public void focusLastRvg() {
        try {
            // An empty composer gets a new text group, which addEmptyTextRvg focuses; otherwise
            // the last child is focused whatever its type.
            int index = container.getChildCount();
            if (index == 0) {
                ensureNonEmpty();
            } else {
                RichViewGroup last = (RichViewGroup) container.getChildAt(index - 1).getTag();
                setFocussedRvg(last);
            }
        } catch (Exception e) {
            LOG.error("focusLastRVG()", e);
            SystemUtils.reportException(e);
        }
    }

    /**
     * Clears the focus state and saves the ink when the container no longer has focus
     */
    public void onFocusLost() {
        try {
            // Acts only when no descendant holds focus: the buttons are disabled, the focused
            // group is cleared, and open ink is saved on a worker thread with the focus-lost
            // reason.
            if (container != null && !container.hasFocus()) {
                toolbar.disableAllButtons();
                setFocussedRvg(null);
                stopInkEditorAndSaveAsync2(InkControlListener.CloseReason.ReasonFocusLost);
            }
        } catch (Exception e) {
            LOG.error("onFocusLost", e);
            SystemUtils.reportException(e);
        }
    }

    public abstract boolean isEmpty();

    public abstract Attachment getAttachmentByUri(Uri uri);

    public abstract Attachment getAttachmentByHash(String hash);

    public abstract void updateAttachment(Attachment attachment);

    public abstract boolean replaceAttachment2(Attachment attachment, Attachment newAttachment);

    /**
     * Resets the toolbar buttons and clears the changed flag
     */
    public void resetState() {
        toolbar.resetButtons();
        LOG.debug("RichTextComposer.reset() :: mIsChanged set to false");
        changed = false;
    }


    public void restoreState(Bundle inState) {
        // The ink indexes are read before restoreRvgs so that it skips text focus when ink will
        // reopen, and so that restoreRvgBlock opens ink at the saved position. Missing int keys
        // read as 0.
        textHint = inState.getString("SI_TEXT_HINT");
        inkClickIndex = inState.getInt("SI_RVG_UNDER_INK_CLICK_RVG");
        inkStartIndex = inState.getInt("SI_RVG_UNDER_INK_START_RVG");
        restoreRvgs(inState.getParcelableArrayList("SI_RVG_LIST"), true);
        // This block exists only if saveState found a non-null rvgUnderInk.
        if (inState.containsKey("SI_RVG_UNDER_INK_RVG_BLOCK")) {
            restoreRvgBlock(inState.getParcelableArrayList("SI_RVG_UNDER_INK_RVG_BLOCK"));
        }
    }

    public abstract UndoState getEditorState();

    public void setAnimatingTransitions(boolean isAnimating) {
        // Only the two disappearing types are toggled; the appearing and changing types stay off
        // as set in the constructor.
        LayoutTransition transition = container.getLayoutTransition();
        if (isAnimating) {
            transition.enableTransitionType(LayoutTransition.DISAPPEARING);
            transition.enableTransitionType(LayoutTransition.CHANGE_DISAPPEARING);
        } else {
            transition.disableTransitionType(LayoutTransition.DISAPPEARING);
            transition.disableTransitionType(LayoutTransition.CHANGE_DISAPPEARING);
        }
        container.setLayoutTransition(transition);
    }

    public void saveState(Bundle out) {
        // The shared resource group is detached so it is not saved as one of the children.
        if (resourceRvg != null) {
            container.removeView(resourceRvg.getRootView());
        }
        out.putString("SI_TEXT_HINT", textHint);
        out.putParcelableArrayList("SI_RVG_LIST", getSavedInstances());
        out.putInt("SI_RVG_UNDER_INK_CLICK_RVG", inkClickIndex);
        out.putInt("SI_RVG_UNDER_INK_START_RVG", inkStartIndex);
        if (rvgUnderInk != null) {
            out.putParcelableArrayList("SI_RVG_UNDER_INK_RVG_BLOCK", toSavedInstances(rvgUnderInk));
        }
    }

    /**
     * @param start  the position to start building html from
     * @param html   the {@link StringBuilder} for building html
     * @param isRoot true if this is the outermost list
     * @return the index after the last list item written
     */
    protected int buildListHtml(int start, StringBuilder html, boolean isRoot) {
        // Writes consecutive list items from start as ol or ul markup and stops at the first child
        // of another kind or with a smaller indent. A deeper item recurses with its indent as the
        // base, and levels skipped in one step are wrapped in items with list-style none. For
        // example, numbered items a (indent 0), b (1) and c (0) give
        // <ol><li>a<ol><li>b</li></ol></li><li>c</li></ol>.
        int count = container.getChildCount();
        int index = start;
        boolean inList = false;
        boolean inUl = false;
        boolean inOpenList = false;
        int depth = 0;
        for (; index < count; index++) {
            View child = container.getChildAt(index);
            if (child == null) {
                continue;
            }
            final RichViewGroup rvg = (RichViewGroup) child.getTag();
            if (rvg == null) {
                continue;
            }
            // The first child fixes the list kind; if it is not a list item, nothing is written
            // and start is returned. A nested call takes the first child's indent as its base, so
            // that child must be a BulletViewGroup.
            if (index == start) {
                if ("NumBulletViewGroup".equals(rvg.getContentText())) {
                    html.append("<").append("ol").append(">");
                    inList = true;
                } else if ("BulletViewGroup".equals(rvg.getContentText())) {
                    html.append("<").append("ul").append(">");
                    inUl = true;
                }
                if (isRoot) {
                    depth = 0;
                } else {
                    depth = ((BulletViewGroup) rvg).getIndentLevel();
                }
            }
            boolean isSameList = inList && "NumBulletViewGroup".equals(rvg.getContentText())
                    || inUl && "BulletViewGroup".equals(rvg.getContentText());
            if (!isSameList) {
                break;
            }
            final BulletViewGroup bvg = (BulletViewGroup) rvg;
            int currentDepth = bvg.getIndentLevel();
            if (currentDepth > depth) {
                // Counts the skipped levels: going from depth 0 straight to indent 2 adds one
                // wrapper pair.
                int nested = currentDepth - (depth + 1);
                for (int i = 0; i < nested; i++) {
                    html.append("<");
                    if (inList) {
                        html.append("ol");
                    } else {
                        html.append("ul");
                    }
                    html.append(">");
                    html.append("<").append("li").append(" style=\"list-style-type: none;\"").append(">");
                }
                int next = buildListHtml(index, html, false);
                for (int i = 0; i < nested; i++) {
                    html.append("</").append("li").append(">");
                    html.append("</");
                    if (inList) {
                        html.append("ol");
                    } else {
                        html.append("ul");
                    }
                    html.append(">");
                }
                // Resumes at the first child the recursion did not write; the loop increment
                // brings index back to it.
                index = next - 1;
            } else if (currentDepth >= depth) {
                // An item at the base depth closes the previous item and opens a new one, so
                // nested lists written just before stay inside the previous item.
                if (inOpenList) {
                    html.append("</").append("li").append(">");
                }
                html.append("<").append("li").append(">");
                rvg.appendText(false, html);
                inOpenList = true;
            } else {
                break;
            }
        }

        if (inOpenList) {
            html.append("</").append("li").append(">");
        }
        if (inUl) {
            html.append("</").append("ul").append(">");
        } else if (inList) {
            html.append("</").append("ol").append(">");
        }
        // Index of the first child not written, or the child count when the container ran out.
        return index;
    }

    protected void syncFocusedChild() {
        // Looks up the group of the focused child view through its tag and makes it the focused
        // group.
        View child = getFocusedChild();
        if (child != null) {
            Object tag = child.getTag();
            if (focussedRvg != child && (tag instanceof RichViewGroup)) {
                setFocussedRvg((RichViewGroup) tag);
            }
        }
    }

    protected RichViewGroup getOrCreateNextRvg(RichViewGroup current) {
        // The group after current is reused when it is selected, dirty, or a resource with an ink
        // signature; otherwise a default group is inserted right after current. If current is not
        // a child, index becomes 0.
        int index = container.indexOfChild(current.getRootView()) + 1;
        RichViewGroup next = null;

        if (index < container.getChildCount()) {
            next = (RichViewGroup) container.getChildAt(index).getTag();
        }

        if (next != null) {
            if (next.isSelected() || next.isDirty()) {
                return next;
            }
            if (next instanceof ResourceViewGroup) {
                Resource attachment = ((ResourceViewGroup) next).attachment;
                if (attachment != null && attachment.inkSignature != null) {
                    return next;
                }
            }
        }

        next = addRichViewGroup(
                rvgFactory.getDefaultFactory(),
                index,
                null);
        return next;
    }

    protected RichViewGroup getOrCreateLastTextRvg() {
        // After ensureNonEmpty there is at least one child; if the last one is not selected, a new
        // default group is appended after it.
        ensureNonEmpty();
        int index = container.getChildCount() - 1;
        RichViewGroup last = (RichViewGroup) container.getChildAt(index).getTag();
        if (!last.isSelected()) {
            last = addRichViewGroup(rvgFactory.getDefaultFactory(), index + 1, null);
        }
        return last;
    }

    protected void ensureNonEmpty() {
        if (container.getChildCount() == 0) {
            addEmptyTextRvg(true);
        }
    }

    protected void addEmptyTextRvg(boolean focus) {
        // The new group goes to index 0 and becomes the focused group with the main text hint; the
        // keyboard follows after 1000 ms only when focus is requested and the composer is visible.
        ViewFactory factory = rvgFactory.getDefaultFactory();
        setFocussedRvg(addRichViewGroup(factory, 0, null));
        EvernoteEditText et = focussedRvg.getEditText();
        et.setHint(textHint);
        if (focus && container.getVisibility() == View.VISIBLE) {
            focussedRvg.release();
            showKeyboardFor(focussedRvg.getEditText(), 1000);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // With ink open, the host flag is set again and an open pen popup is dismissed; errors
        // from dismiss are ignored.
        if (inkEditorOpen) {
            toolbar.setHostFlag(true);
            try {
                if (inkPopup != null && inkPopup.isShowing()) {
                    inkPopup.dismiss();
                }
            } catch (Exception e) {
                // no op
            }
        }

        // Each resource group reloads its image for the new configuration.
        int cnt = container.getChildCount();
        for (int i = 0; i < cnt; i++) {
            View child = container.getChildAt(i);
            if (child == null) {
                continue;
            }
            final RichViewGroup rvg = (RichViewGroup) child.getTag();
            if (rvg != null && rvg instanceof ResourceViewGroup) {
                ((ResourceViewGroup) rvg).reloadImage(newConfig);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState((Parcelable) (null));
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // The framework gets no view state here; saveState and restoreState carry the content in a
        // Bundle instead.
        super.onSaveInstanceState();
        return (null);
    }

    @Override
    protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld) {
        super.onSizeChanged(xNew, yNew, xOld, yOld);
        // A resize scrolls the open ink frame back to the top, with animation.
        updateInkScroll(false);
    }

    public abstract void bindActions(Editor editor, ActionCallback callback);

    public interface ActionCallback {
        void onAction();
    }

    /**
     * Appends the given text to the focused text view group, focusing the last one if needed
     */
    public boolean appendText(String clipData) {
        // When no selected group has focus, the last text group (created if needed) takes the
        // text.
        if (focussedRvg == null || !focussedRvg.isSelected()) {
            setFocussedRvg(getOrCreateLastTextRvg());
        }
        if (focussedRvg != null) {
            focussedRvg.getEditText().append(clipData);
            return true;
        }
        return false;
    }

    /**
     * Pass this into stopInkAndNotify(...)
     */
    public interface InkCallback {

        /**
         * @param result true if we have successfully closed
         */
        void onResult(boolean result);
    }

    /**
     * Passed to setRichText.
     */
    public interface CompletionCallback {

        void onComplete2();

        void onError2(String message);
    }

    public interface StringCallback {
        void onValue(String value);
    }

    /** Callback a fragment hands to the editor; no member is called on it yet. */
    public interface EditorCallback {
    }

    /** Listener for the composer's state; no member is called on it yet. */
    public interface StateListener {
    }

    /**
     * Receives editor events; markChanged calls onContentChanged, and for resource changes also
     * onResourcesUpdated.
     */
    public interface RichTextListener {

        void onRichViewSelected(RichViewGroup rvg);

        void onChecklistRemoved();

        boolean onAttachmentOpen(Attachment attachment);

        boolean showAttachmentMenu(Attachment attachment);

        boolean showOptions(NameValueGroup item, StringCallback callback);

        void onSaveShortcut();

        void onResourcesUpdated();

        void onContentChanged();

        void onChecklistAdded();

        void onHomePressed();

        void onEncryptedTextClicked(RichViewGroup rvg, EvernoteEncryptedTextSpan encryptedSpan, int startOffset, int endOffset);
    }
}
