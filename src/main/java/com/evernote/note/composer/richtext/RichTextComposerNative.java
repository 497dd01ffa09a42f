/*
 * Shows a note as a vertical stack of blocks: paragraphs, bullet and numbered list items, to-dos,
 * attachments, horizontal rules and tables. Each block is a child of `container` whose tag is its
 * RichViewGroup. setRichText runs parseEnml on a worker thread to turn note markup into saved
 * group states, then restores them on the UI thread. getEnml and writeEnml walk the children again
 * to rebuild the markup. Listeners wired up in initViewGroups send key, click, focus and text
 * events from every block back here, and updateFocus keeps the toolbar in step with the focused
 * group. addView and removeView record group-level undo actions, which canUndo and canRedo replay.
 * The ink flow runs from editInk2 through startInkEditor4 to closeInkEditor, and the `restoring`
 * flag mutes focus updates while groups are rebuilt in bulk.
 */
package com.evernote.note.composer.richtext;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.R;
import androidx.fragment.app.FragmentTransaction;

import com.evernote.Evernote;
import com.evernote.PrefKeys;
import com.evernote.client.tracker.Tracker;
import com.evernote.database.type.Resource;
import com.evernote.eninkcontrol.InkControlListener;
import com.evernote.help.PromoPrefs;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.richtext.Views.BulletViewFactory;
import com.evernote.note.composer.richtext.Views.BulletViewGroup;
import com.evernote.note.composer.richtext.Views.EditTextViewFactory;
import com.evernote.note.composer.richtext.Views.EditTextViewGroup;
import com.evernote.note.composer.richtext.Views.HorizontalRuleViewGroup;
import com.evernote.note.composer.richtext.Views.NumBulletViewFactory;
import com.evernote.note.composer.richtext.Views.NumBulletViewGroup;
import com.evernote.note.composer.richtext.Views.RVGSavedInstance;
import com.evernote.note.composer.richtext.Views.ResourceViewFactory;
import com.evernote.note.composer.richtext.Views.ResourceViewGroup;
import com.evernote.note.composer.richtext.Views.RichViewGroup;
import com.evernote.note.composer.richtext.Views.TableViewGroup;
import com.evernote.note.composer.richtext.Views.TableViewGroupFactory;
import com.evernote.note.composer.richtext.Views.ToDoViewGroup;
import com.evernote.note.composer.richtext.Views.ToDoViewGroupFactory;
import com.evernote.note.composer.richtext.Views.ViewFactory;
import com.evernote.ui.InterceptableRelativeLayout;
import com.evernote.ui.NewNoteFragment;
import com.evernote.ui.bubblefield.StretchScrollView;
import com.evernote.ui.note.NativeEditorNoteFragment;
import com.evernote.ui.widget.EvernoteEditText;
import com.evernote.util.ServiceLocator;
import com.evernote.util.SystemUtils;
import com.evernote.util.ToastUtils;

import editor.Editor;
import app.note.hrule.HorizontalRuleFactory;
import app.notebook.Attachment2;
import app.graphics.PageSignature;
import notesource.IntentParser;
import logging2.TagLogger;
import app.note.persist.DraftNote;
import app.note.persist.MetaInfo;
import com.evernote.help.ThrottledQueueRunner.ItemConsumer;
import app.undo.GroupAction;
import app.undo.GroupAddedAction;
import app.undo.GroupRemovedAction;
import app.undo.TextReplaceAction;
import app.undo.UndoAction;
import app.undo.UndoManager;
import app.undo.UndoState;
import app.undo.UndoViewHost;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;

/**
 * Native composer that holds all groups in `container` and acts as the undo host: the UndoManager
 * hands its actions back to canUndo and canRedo, which either dispatch them to the group at the
 * recorded index or let a GroupAction replay itself against this view.
 */
public class RichTextComposerNative
        extends RichTextComposer<NativeEditorNoteFragment>
        implements UndoViewHost {

    protected static final TagLogger LOG4 = TagLogger.forClass(RichTextComposerNative.class);

    /**
     * Keys are the only tags parseEnml's tag handler reacts to; any other tag is left to the
     * converter as inline styling. In the shown code this map is only queried with containsKey, so
     * its values are never read; ul and ol map to null because a list opens no group of its own.
     */
    protected final static Map<String, String> HTML_TAG_VIEWS = new HashMap<>();
    protected final static Map<String, String> LIST_TAG_VIEWS;

    /**
     * Scratch buffer reused by appendAttributes for each escaped attribute value; created on first
     * use and reset to length 0 before every attribute, so nothing carries over between
     * attributes.
     */
    private StringBuilder mAttributeBuilder;

    /**
     * Assigned last in the constructor, so any code reached before that assignment sees null;
     * addView, removeView, resetState and setSimpleText check for null for that reason.
     */
    protected final UndoManager mUndoManager;

    /**
     * Parse state of parseEnml: the saved instance that receives the next cut, the stack of open
     * ul/ol tags and its depth.
     */
    private Parcelable savedInstance;

    private final List<String> pendingTags = new ArrayList<>();

    /**
     * Number of open list tags during parseEnml, used as the nesting level of list entries; for
     * example, inside ul > ul it is 2, so an li there opens a bullet state with level 2 - 1 = 1.
     */
    private int pendingOffset;

    private RichViewGroup pendingRvg;

    static {
        HTML_TAG_VIEWS.put("div", "EditTextViewGroup");
        HTML_TAG_VIEWS.put("p", "EditTextViewGroup");
        HTML_TAG_VIEWS.put("li", "BulletViewGroup");
        HTML_TAG_VIEWS.put("ul", null);
        HTML_TAG_VIEWS.put("ol", null);
        HTML_TAG_VIEWS.put("hr", "HorizontalRuleViewGroup");
        HTML_TAG_VIEWS.put("en-todo", "ToDoViewGroup");
        HTML_TAG_VIEWS.put("en-media", "ResourceViewGroup");
        HTML_TAG_VIEWS.put("table", "TableViewGroup");
    }

    static {
        LIST_TAG_VIEWS = new HashMap<>();
        LIST_TAG_VIEWS.put("ul", "BulletViewGroup");
        LIST_TAG_VIEWS.put("ol", "NumBulletViewGroup");
        LIST_TAG_VIEWS.put("en-todo", "NumBulletViewGroup");
        LIST_TAG_VIEWS.put("en-media", "ResourceViewGroup");
        LIST_TAG_VIEWS.put("hr", "HorizontalRuleViewGroup");
    }

    /**
     * Convenience constructor for code-created views; passes no XML attributes to the full
     * constructor.
     */
    public RichTextComposerNative(Context context) {
        this(context, null);
    }

    /**
     * Order matters here: the hierarchy listener is installed first so every later add or remove
     * refreshes indents, the factories must exist before the first empty group is created, and the
     * undo manager is created last so the seeding group is not recorded as an edit.
     */
    public RichTextComposerNative(Context context, AttributeSet attrs) {
        super(context, attrs);

        // listen for children being added / removed
        container.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            // The added or removed child's tag is its RichViewGroup; a view without one yields
            // null, which updateVisibilityAfterAdd ignores, while updateVisibilityAfterRemove
            // rescans every remaining child whatever it is given.
            @Override
            public void onChildViewAdded(View v1, View v2) {
                RichViewGroup child = (RichViewGroup) v2.getTag();
                updateVisibilityAfterAdd(child);
            }

            @Override
            public void onChildViewRemoved(View v1, View v2) {
                RichViewGroup child = (RichViewGroup) v2.getTag();
                updateVisibilityAfterRemove(child);
            }
        });

        // Taps on the composer outside any block go to the last text group, so the caret lands at
        // the end of the note.
        setOnClickListener(mClickListener);

        // A long press on empty space first sends a synthetic tap near the corner of the last text
        // field to place the caret there, then starts that field's own long press so selection
        // begins inside it; any failure is logged and reported, and returning false leaves the
        // event unhandled.
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                try {
                    View tv = getOrCreateLastTextRvg().getEditText();
                    simulateTap(tv);
                    tv.performLongClick();
                    return true;
                } catch (Exception e) {
                    LOG4.error("setOnLongClickListener", e);
                    SystemUtils.reportException(e);
                }
                return false;
            }
        });

        initViewGroups();

        // A composer with no children is seeded with one empty text group, so there is always
        // somewhere to type; the note type from the launching intent picks the flag passed to
        // addEmptyTextRvg.
        if (container.getChildCount() == 0) {
            int noteType = IntentParser.from(activity.getIntent()).getNoteType();
            addEmptyTextRvg(noteType == 0 || noteType == 4);
        }

        stopInputFromKeyboard2();
        setAnimatingTransitions(true);

        mUndoManager = new UndoManager(this);
        mUndoManager.setEnabled(true);
    }

    /**
     * Fallback that editInk2 posts 1500 ms ahead when the picture has to be scrolled first: if the
     * scroll listener never saw the exact target offset, the ink editor still opens for the
     * focused resource group. Resetting pendingCount stops a later scroll event from opening it a
     * second time.
     */
    protected Runnable mInkScrollSafeguard = new Runnable() {
        @Override
        public void run() {
            if (!fragment.isAttachedToActivity()) {
                return;
            }
            if (pendingCount != 0 && rvgUnderInk == null && focussedRvg instanceof ResourceViewGroup) {
                pendingCount = 0;
                LOG4.debug("launching ink from scroll safeguard");
                startInkEditor4((ResourceViewGroup) focussedRvg);
            }
        }
    };

    private StretchScrollView.OnScrollChangedListener mScrollListener = new StretchScrollView.OnScrollChangedListener() {
        @Override
        public void onScrolled(int l, int t, int oldl, int oldT) {

            // pendingCount holds the scroll offset editInk2 is waiting for; when the scroll
            // reaches exactly that offset with no ink session open, the safeguard is cancelled and
            // ink starts at once on the focused resource group.
            if (pendingCount != 0 && pendingCount == t && rvgUnderInk == null) {
                pendingCount = 0;
                handler.removeCallbacks(mInkScrollSafeguard);
                final RichViewGroup f = focussedRvg;
                if (f instanceof ResourceViewGroup) {
                    startInkEditor4(((ResourceViewGroup) f));
                }
            }

            // While scrolling down with no ink session, the view is pulled back so that the last
            // block's bottom never rises above the bottom edge of the scroll view.
            if (rvgUnderInk == null && oldT < t && scrollView != null && RichTextComposerNative.this.getVisibility() == View.VISIBLE) {
                int viewCount = container.getChildCount();
                if (viewCount > 0) {

                    int childTop;
                    int containerTop;

                    // Despite the names, containerTop ends up as the container's screen Y and
                    // childTop as the scroll view's screen Y.
                    int[] xy = {0, 0};
                    container.getLocationOnScreen(xy);
                    containerTop = xy[1];
                    scrollView.getLocationOnScreen(xy);
                    childTop = xy[1];

                    // container top is above visible area
                    if (containerTop < childTop) {
                        // Here xy still holds the scroll view's location, so containerBottom is
                        // the visible bottom edge on screen.
                        int containerBottom = xy[1] + scrollView.getHeight();
                        View lastChild = container.getChildAt(viewCount - 1);
                        lastChild.getLocationOnScreen(xy);
                        int childBottom = xy[1] + lastChild.getHeight();

                        // A negative distToBottom means blank space shows below the last block.
                        int distToBottom = childBottom - containerBottom;

                        if (distToBottom < 0) {

                            int currentScrollY = scrollView.getScrollY();
                            // Scroll back up by the gap, but never past the point where the
                            // container's top meets the visible top. Example: scrollY 500,
                            // container top 300 px above the visible top, gap 200 px: max(500 -
                            // 300, 500 - 200) = 300, so the view moves up by 200.
                            int newY = Math.max(currentScrollY - (childTop - containerTop), currentScrollY + distToBottom);
                            if (currentScrollY != newY) {
                                scrollView.setScrollY(newY);
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Click handler for the composer itself: calls release on the last text group (creating it if
     * needed), then shows the keyboard for its field with no delay; errors are logged and reported
     * instead of being thrown.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                RichViewGroup vg = getOrCreateLastTextRvg();
                vg.release();
                showKeyboardFor(vg.getEditText(), 0);
            } catch (Exception e) {
                LOG4.error("onClick", e);
                SystemUtils.reportException(e);
            }
        }
    };

    // Handle the special keys on the editor text
    private View.OnKeyListener mKeyListener = new View.OnKeyListener() {
        // Shared key listener for every block's field. Only ACTION_DOWN is handled, so each press
        // acts once; returning false lets the field run its default handling for the key.
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {

            //do this on key down only
            if (event.getAction() != KeyEvent.ACTION_DOWN) {
                return false;
            }

            // The field's tag is its owning group, passed on to the list handlers and to focus
            // refresh.
            final RichViewGroup rvg = (RichViewGroup) v.getTag();

            try {

                // Enter and Delete first try list-aware splitting and joining; if that does
                // nothing, false lets the field insert or delete normally.
                switch (keyCode) {
                    case KeyEvent.KEYCODE_ENTER:
                        return handleEnterInList(rvg);

                    case KeyEvent.KEYCODE_DEL:
                        return handleBackspaceOnList(v);

                    // Tab and Shift+Tab reuse the toolbar's indent and outdent buttons, so they
                    // follow exactly the same path as a button press.
                    case KeyEvent.KEYCODE_TAB:
                        if (event.isShiftPressed()) {
                            formattingClickListener.onClick(toolbar.outdentButton);
                        } else {
                            formattingClickListener.onClick(toolbar.indentButton);
                        }
                        return true;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                    case KeyEvent.KEYCODE_DPAD_UP:
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        // Arrow keys may move the caret into another block, so focus is refreshed
                        // 20 ms later, after the move; false lets the movement happen. With Shift
                        // held, the case falls through to the shortcut check.
                        if (!event.isShiftPressed()) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    updateFocus(rvg, true);
                                }
                            }, 20);
                            return false;
                        }
                    default:
                        return handleCtrlShortcut(event);
                }
            } catch (Exception e) {
                LOG4.error("mKeyListener()::Error=", e);
                SystemUtils.reportException(e);
                // The handlers set `restoring` before doing their work, so it is cleared here;
                // otherwise updateFocus would keep returning early after a failure.
                restoring = false;
                if (rvg == null) {
                    return false;
                }
                updateFocus(rvg, true);
            }
            return false;
        }
    };

    private EvernoteEditText.SelectionChangedListener mTextChangeListener = new EvernoteEditText.SelectionChangedListener() {

        @Override
        public void onSelectionMoved(View v, int selStart, int selEnd) {
            // Only a real range selection changes which toolbar buttons apply, so a plain caret
            // move does not refresh anything; no scrolling is done here.
            if (selStart != selEnd) {
                updateFocus(focussedRvg, false);
            }
        }
    };

    /**
     * One action-mode callback, built with the toolbar, is shared by every text-bearing factory.
     */
    private ActionMode.Callback mActionModeCallback = new RichTextActionModeCallback(toolbar);

    /**
     * Click handler for blocks, used mainly for attachments. It is ignored while an ink launch is
     * waiting on a scroll (pendingCount not 0); a click that closes an open ink session does
     * nothing else.
     */
    private View.OnClickListener mRvgClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (pendingCount != 0) {
                return;
            }

            RichViewGroup newRvg = (RichViewGroup) v.getTag();
            setFocussedRvg(newRvg);

            if (stopInkEditorAndSaveAsync2(InkControlListener.CloseReason.ReasonFocusLost)) {
                return;
            }

            if (focussedRvg != null) {
                updateFocus(focussedRvg, false);
            }

            // The code treats isAttached as marking a ResourceViewGroup and casts without
            // checking. Ink pictures reopen the ink editor; any other attachment is handed to the
            // listener to open.
            if (focussedRvg != null && focussedRvg.isAttached()) {
                Resource a = ((ResourceViewGroup) focussedRvg).attachment;

                if (a != null) {
                    if (a.inkSignature != null) {
                        LOG4.debug("onClick()::ink");
                        editInk2(((ResourceViewGroup) focussedRvg));
                    } else {
                        if (richTextListener != null) {
                            richTextListener.onAttachmentOpen(((ResourceViewGroup) focussedRvg).attachment);
                        }
                    }
                }
            }
        }
    };

    /**
     * Long press on a block: for attachments it shows the attachment menu and consumes the event;
     * for a group where isSelected holds it shows the keyboard but returns false, so the field's
     * own long-press handling still runs.
     */
    private View.OnLongClickListener mLongClickListener = new OnLongClickListener() {

        @Override
        public boolean onLongClick(View view) {

            RichViewGroup rvg = (RichViewGroup) view.getTag();
            setFocussedRvg(rvg);
            stopInkEditorAndSaveAsync2(InkControlListener.CloseReason.ReasonFocusLost);
            if (focussedRvg != null) {

                if (focussedRvg.isAttached()) {

                    if (richTextListener != null && ((ResourceViewGroup) focussedRvg).attachment != null) {
                        richTextListener.showAttachmentMenu(((ResourceViewGroup) focussedRvg).attachment);
                    }
                    return true;

                } else if (focussedRvg.isSelected()) {

                    showKeyboardFor(focussedRvg.getEditText(), 0);
                }
            }

            return false;
        }
    };

    /**
     * Reacts only to focus being gained. Focus that lands on resourceRvg is moved to the group
     * after it, so that group is never edited directly.
     */
    private View.OnFocusChangeListener mFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            if (hasFocus) {
                RichViewGroup rvg = (RichViewGroup) v.getTag();
                if (resourceRvg != null && rvg == resourceRvg) {
                    RichViewGroup newRvg = getOrCreateNextRvg(resourceRvg);
                    newRvg.release();
                    showKeyboardFor(newRvg.getEditText(), 0);
                } else {
                    setFocussedRvg(rvg);
                }

                // When focus moves to a group outside the set being inked, the ink session is
                // closed with a focus-lost reason, which saves its pages.
                if (inkEditorOpen && inkStartIndex >= 0 && inkFragment != null) {
                    if (rvgUnderInk != null
                            && !rvgUnderInk.contains(focussedRvg)) {
                        stopInkEditorAndSaveAsync2(InkControlListener.CloseReason.ReasonFocusLost);
                    }
                }

                if (focussedRvg != null) {
                    updateFocus(focussedRvg, true);
                }
            }
        }
    };

    private final RichTextComposerDelegate mEditorListener = new RichTextComposerDelegate(this);

    /**
     * Text watcher shared by the text-bearing factories.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {

            // SpanRangeSet markers left in the text carry spans that must be put back after the
            // edit. Each marker is removed and its recorded spans are reapplied as
            // exclusive-exclusive, so they do not grow as text is typed at their edges.
            SpanRangeSet[] holder = editable.getSpans(0, editable.length(), SpanRangeSet.class);

            if (holder != null && holder.length > 0) {
                // remove and re-apply each span
                for (SpanRangeSet dummy : holder) {
                    final int spanCount = dummy.spans.size();
                    editable.removeSpan(dummy);
                    for (int i = 0; i < spanCount; i++) {
                        editable.setSpan(dummy.spans.get(i), dummy.starts.get(i), dummy.ends.get(i), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }

            } else {
                // Without markers the change is an ordinary edit, so the note is flagged as
                // changed.
                markChanged(false);
            }
        }
    };

    /**
     * Called when a to-do group is created, so that adding a checkbox flags the note as changed.
     */
    private RichViewGroup.ViewCreatedListener mCheckboxListener = new RichViewGroup.ViewCreatedListener() {
        @Override
        public void onCreated(RichViewGroup rvg) {
            markChanged(false);
        }
    };

    /**
     * Gathers the ink pictures shown as one block around the clicked one, in top-to-bottom order,
     * and records inkClickIndex (the clicked position) and inkStartIndex (the first matching
     * picture). The walk in each direction stops at the first child that is not an attachment;
     * attachments without a signature of matching size are passed over, not collected.
     */
    private List<RichViewGroup> collectInkGroups(ResourceViewGroup rvg) {

        List<RichViewGroup> inkRvgs = new ArrayList<>();

        // Example: children [text, inkA, inkB, inkC (clicked), inkD, text] give indices 1..4,
        // inkStartIndex 1, inkClickIndex 3, and the result [inkA, inkB, inkC, inkD].
        int currIndex = container.indexOfChild(rvg.getRootView());
        inkClickIndex = currIndex;
        inkStartIndex = currIndex;

        // A clicked picture with no signature, such as a new blank ink, takes the signature of the
        // first inked neighbour it meets, so size matching still has a reference.
        PageSignature inkSig = rvg.attachment.inkSignature;
        // look backwards
        if (currIndex > 0) {
            // Walking backward collects nearer pictures first, which is why the list is reversed
            // before the clicked one is appended.
            for (int i = currIndex - 1; i >= 0; i--) {
                RichViewGroup childRvg = (RichViewGroup) container.getChildAt(i).getTag();
                if (childRvg != null && childRvg.isAttached()) {
                    ResourceViewGroup prevRvg = (ResourceViewGroup) childRvg;
                    if (inkSig == null && prevRvg.attachment != null && prevRvg.attachment.inkSignature != null) {
                        inkSig = prevRvg.attachment.inkSignature;
                    }

                    // Each kept picture moves inkStartIndex back, so it always ends at the
                    // earliest matching picture.
                    if (prevRvg.attachment != null && prevRvg.attachment.inkSignature != null &&
                            prevRvg.attachment.inkSignature.matchesSize(inkSig)) {

                        inkRvgs.add(prevRvg);
                        inkStartIndex = i;
                    }

                } else {
                    // encountered non-image - break
                    break;
                }
            }
        }

        // add current one in the main loop
        Collections.reverse(inkRvgs);
        // The clicked picture is always in the result, even when it has no signature.
        inkRvgs.add(rvg);


        int nchild = container.getChildCount();
        // look forwards
        if (currIndex < nchild - 1) {
            // The forward walk appends in order, so no reversal is needed; hitting a
            // non-attachment returns straight away.
            for (int i = currIndex + 1; i < nchild; i++) {
                RichViewGroup childRvg = (RichViewGroup) container.getChildAt(i).getTag();
                if (childRvg != null && childRvg.isAttached()) {
                    ResourceViewGroup nextRvg = (ResourceViewGroup) childRvg;
                    if (inkSig == null && nextRvg.attachment != null && nextRvg.attachment.inkSignature != null) {
                        inkSig = nextRvg.attachment.inkSignature;
                    }
                    if (nextRvg.attachment != null && nextRvg.attachment.inkSignature != null &&
                            nextRvg.attachment.inkSignature.matchesSize(inkSig)) {

                        inkRvgs.add(nextRvg);
                    }

                } else {
                    // encountered non-image - stop
                    return inkRvgs;
                }
            }
        }

        return inkRvgs;
    }

    /**
     * Builds the registry that maps group type names to factories. Every factory gets the same
     * listeners, so events from any kind of block end up in this class, and the text factory is
     * the fallback for all kinds except tables.
     */
    private void initViewGroups() {

        rvgFactory = new ViewFactoryRegistry();

        ViewFactory textViewFactory = new EditTextViewFactory(context, container);
        textViewFactory.setKeyListener(mKeyListener);
        textViewFactory.setSelectionChangedListener(mTextChangeListener);
        textViewFactory.setActionModeCallback(mActionModeCallback);
        textViewFactory.setClickListener(mRvgClickListener);
        textViewFactory.setLongClickListener(mLongClickListener);
        textViewFactory.setFocusChangeListener(mFocusChangeListener);
        textViewFactory.setTextWatcher(mTextWatcher);
        textViewFactory.setEditorListener(mEditorListener);
        // The text factory is its own default and is the only one registered with true.
        textViewFactory.setDefaultFactory(textViewFactory);
        rvgFactory.register(textViewFactory, "EditTextViewGroup", true);

        ViewFactory todoFactory = new ToDoViewGroupFactory(context, container);
        todoFactory.setKeyListener(mKeyListener);
        todoFactory.setSelectionChangedListener(mTextChangeListener);
        todoFactory.setActionModeCallback(mActionModeCallback);
        todoFactory.setClickListener(mRvgClickListener);
        todoFactory.setLongClickListener(mLongClickListener);
        todoFactory.setFocusChangeListener(mFocusChangeListener);
        todoFactory.setTextWatcher(mTextWatcher);
        todoFactory.setEditorListener(mEditorListener);
        todoFactory.setViewCreatedListener(mCheckboxListener);
        todoFactory.setDefaultFactory(textViewFactory);
        rvgFactory.register(todoFactory, "ToDoViewGroup", false);

        ViewFactory bulletViewFactory = new BulletViewFactory(context, container);
        bulletViewFactory.setKeyListener(mKeyListener);
        bulletViewFactory.setSelectionChangedListener(mTextChangeListener);
        bulletViewFactory.setActionModeCallback(mActionModeCallback);
        bulletViewFactory.setClickListener(mRvgClickListener);
        bulletViewFactory.setLongClickListener(mLongClickListener);
        bulletViewFactory.setFocusChangeListener(mFocusChangeListener);
        bulletViewFactory.setTextWatcher(mTextWatcher);
        bulletViewFactory.setEditorListener(mEditorListener);
        bulletViewFactory.setDefaultFactory(textViewFactory);
        rvgFactory.register(bulletViewFactory, "BulletViewGroup", false);

        ViewFactory numBulletViewFactory = new NumBulletViewFactory(context, container);
        numBulletViewFactory.setKeyListener(mKeyListener);
        numBulletViewFactory.setSelectionChangedListener(mTextChangeListener);
        numBulletViewFactory.setActionModeCallback(mActionModeCallback);
        numBulletViewFactory.setClickListener(mRvgClickListener);
        numBulletViewFactory.setLongClickListener(mLongClickListener);
        numBulletViewFactory.setFocusChangeListener(mFocusChangeListener);
        numBulletViewFactory.setTextWatcher(mTextWatcher);
        numBulletViewFactory.setEditorListener(mEditorListener);
        numBulletViewFactory.setDefaultFactory(textViewFactory);
        rvgFactory.register(numBulletViewFactory, "NumBulletViewGroup", false);

        // Resource and rule groups have no editable text, so they get no text watcher, selection
        // listener or action mode.
        ViewFactory resourceViewFactory = new ResourceViewFactory(context, container);
        resourceViewFactory.setKeyListener(mKeyListener);
        resourceViewFactory.setClickListener(mRvgClickListener);
        resourceViewFactory.setLongClickListener(mLongClickListener);
        resourceViewFactory.setFocusChangeListener(mFocusChangeListener);
        resourceViewFactory.setEditorListener(mEditorListener);
        resourceViewFactory.setDefaultFactory(textViewFactory);
        rvgFactory.register(resourceViewFactory, "ResourceViewGroup", false);

        ViewFactory horizontalRuleViewFactory = new HorizontalRuleFactory(context, container);
        horizontalRuleViewFactory.setKeyListener(mKeyListener);
        horizontalRuleViewFactory.setClickListener(mRvgClickListener);
        horizontalRuleViewFactory.setLongClickListener(mLongClickListener);
        horizontalRuleViewFactory.setFocusChangeListener(mFocusChangeListener);
        horizontalRuleViewFactory.setEditorListener(mEditorListener);
        horizontalRuleViewFactory.setDefaultFactory(textViewFactory);
        rvgFactory.register(horizontalRuleViewFactory, "HorizontalRuleViewGroup", false);

        TableViewGroupFactory tableViewFactory = new TableViewGroupFactory(context, container);
        tableViewFactory.setKeyListener(mKeyListener);
        tableViewFactory.setSelectionChangedListener(mTextChangeListener);
        tableViewFactory.setActionModeCallback(mActionModeCallback);
        tableViewFactory.setClickListener(mRvgClickListener);
        tableViewFactory.setTextWatcher(mTextWatcher);
        tableViewFactory.setLongClickListener(mLongClickListener);
        tableViewFactory.setFocusChangeListener(mFocusChangeListener);
        tableViewFactory.setEditorListener(mEditorListener);
        // Tables use their own factory as default, and they also get the toolbar as formatter and
        // viewRegistry for styles.
        tableViewFactory.setDefaultFactory(tableViewFactory);
        tableViewFactory.setTableFormatter(toolbar);
        tableViewFactory.setTableStyle(viewRegistry);

        rvgFactory.register(tableViewFactory, "TableViewGroup", false);
    }

    /**
     * Builds groups for the pages of an ink session that is still open, so unsaved drawings can be
     * stored. Returns null when no session is running (inkStartIndex negative or no ink fragment)
     * or no block results.
     */
    private List<RichViewGroup> getRunningInkRvgs() {
        LOG4.debug("saveRunningInkSilently(): offset:" + inkClickIndex + " fragment:" + inkFragment);
        if (inkStartIndex < 0 || inkFragment == null) {
            return null;
        }

        // The true argument is passed through to the ink fragment unchanged; its meaning is up to
        // getPages.
        List<Attachment2> pageModels = inkFragment.getPages(true);
        ResourceBlock block = createInkRvgBlock(pageModels);

        if (block != null) {
            List<RichViewGroup> results = block.rvgs;
            return results;
        }

        return null;
    }

    /**
     * minTextIndex caches the to-do count and maxTextIndex the child count at which that cache was
     * taken. Setting maxTextIndex to -1 forces countToDoItems to recount; the listener hears only
     * the direction of the change.
     */
    private void notifyToDoCountChanged() {
        if (richTextListener == null) {
            return;
        }
        int previousCount = minTextIndex;
        maxTextIndex = -1;
        minTextIndex = countToDoItems();
        // Example: 3 to-dos before and 2 now fires onChecklistRemoved; an unchanged count fires
        // nothing.
        if (previousCount != minTextIndex) {
            if (minTextIndex < previousCount) {
                richTextListener.onChecklistRemoved();
            } else {
                richTextListener.onChecklistAdded();
            }
        }
    }

    /**
     * Writes each attribute of the parser's current tag as ` name="value"` into `string`. The
     * parser hands back unescaped values, so each value is escaped again to keep the rebuilt
     * markup well-formed.
     */
    private void appendAttributes(XmlPullParser parser, StringBuilder string) {
        int attrCount = parser.getAttributeCount();

        if (mAttributeBuilder == null) {
            mAttributeBuilder = new StringBuilder();
        }

        for (int i = 0; i < attrCount; i++) {
            String name = parser.getAttributeName(i);
            String val = parser.getAttributeValue(i);

            // escape the attribute value again
            mAttributeBuilder.setLength(0);
            // Escaping covers the whole value, from offset 0 to its length.
            char[] valChar = val.toCharArray();
            RichTextEscaper.escape(mAttributeBuilder, null, 0, valChar.length, valChar);

            string.append(" ");
            string.append(name);
            string.append("=\"");
            string.append(mAttributeBuilder.toString());
            string.append("\"");
        }
    }

    //////////////////////////////////////////////////////
    // RichTextComposer implementation
    //


    @Override
    public boolean restoreViewState(RVGSavedInstance savedState, int targetIndex) {
        // Recreates a group from saved state at targetIndex, as the undo actions require. Numbered
        // items are renumbered because an insertion shifts the numbers of every later item; false
        // means the group could not be built.
        RichViewGroup rvg = createRvg(savedState, targetIndex);

        if (rvg != null) {
            if (rvg instanceof NumBulletViewGroup) {
                NumBulletViewGroup.renumberAll(container);
            }
            markChanged(true);
            rvg.release();
        }
        return rvg != null;
    }

    /**
     * The undo manager itself serves as the editor state.
     */
    @Override
    public UndoState getEditorState() {
        return mUndoManager;
    }

    /**
     * A view action applies only if the group now at its index has the same view id. Otherwise it
     * is refused, because the layout no longer matches. The undo manager calls this to redo, so
     * group actions redo themselves against this host.
     */
    @Override
    public boolean canUndo(UndoAction action) {
        // When the stable id of the group at the recorded index differs, the layout has changed
        // since the action was recorded, so it is refused instead of being applied to the wrong
        // block.
        if (action.isPerformedByView()) {
            final View targetView = getChildAt(action.getViewIndex());
            if (targetView != null) {
                Object tag = targetView.getTag();
                if (tag != null) {
                    RichViewGroup rvg = (RichViewGroup) tag;
                    if (rvg.getStableId() == action.getViewId()) {
                        return rvg.canUndo(action);
                    }
                }
            }
            return false;
        } else {
            if (action instanceof GroupAction) {
                return ((GroupAction) action).redoOn(this);
            } else {
                return false;
            }
        }
    }

    /**
     * Insert views representing the drawings into the richview.
     *
     * @param block     Ink response object
     * @param restoreUi Whether focus should be restored to the inserted drawings
     */
    protected void insertInkResults(ResourceBlock block, boolean restoreUi) {

        // Consumes a ResourceBlock: inserts its ink pictures where inkContainer sits, removes
        // inkContainer, and on a UI restore focuses the page at block.insertIndex and makes sure a
        // text group follows the block.
        List<RichViewGroup> rvgs = block.rvgs;

        // Ink session state is cleared first, so getRunningInkRvgs returns null and closeInkEditor
        // treats a later call as having no open session.
        inkStartIndex = -1;
        inkClickIndex = -1;
        resourceRvgByUri.clear();
        rvgUnderInk = null;

        // The pictures are inserted in order just above inkContainer; each insertion pushes it one
        // place down.
        int startIndex = container.indexOfChild(inkContainer);
        ResourceViewGroup lastResourceRvg = null;

        if (rvgs != null && !rvgs.isEmpty()) {

            final int count = rvgs.size();

            for (int i = 0; i < count; i++) {

                // add each of these to the view
                ResourceViewGroup rvg = (ResourceViewGroup) rvgs.get(i);

                // Entries without an ink signature are skipped and never shown.
                if (rvg.attachment == null || rvg.attachment.inkSignature == null) {
                    continue;
                }

                // Only the page at insertIndex stays focusable, so focus cannot jump into the
                // other pictures of the stack. Example: insertIndex 1 in a 3-page block leaves
                // page 2 focusable. When restoreUi is false, no page is chosen.
                boolean isLastRVG = restoreUi && block.insertIndex != -1 && i == block.insertIndex;

                if (!isLastRVG) {
                    // set to false for drawings EXCEPT the last one
                    rvg.getImageView().setFocusable(false);
                    rvg.getImageView().setFocusableInTouchMode(false);

                } else {
                    // hold on to the last one - this is where the "focus" needs to be
                    lastResourceRvg = rvg;
                }

                // The attachment is set again to refresh the picture before the view is added; the
                // false flag is passed on to setAttachment.
                rvg.setAttachment(rvg.attachment, false);
                container.addView(rvg.getRootView(), startIndex);
                startIndex++;
            }
        }

        // reset visibilities
        inkContainer.setVisibility(View.INVISIBLE);

        // lastResourceRvg is only set when restoreUi is true, so the else branch covers focus-lost
        // closes and blocks with no focus page.
        if (lastResourceRvg != null) {

            if (restoreUi) {

                final ResourceViewGroup finalResRvg = lastResourceRvg;

                final RichViewGroup lastRvg = rvgs.get(rvgs.size() - 1);

                setFocussedRvg(lastResourceRvg);

                scrollViewToTop(lastResourceRvg.getImageView(), false);

                // The root view is made focusable in touch mode just for release and then
                // reverted, so the page can take focus once without remaining a focus target.
                lastResourceRvg.getRootView().setFocusableInTouchMode(true);
                lastResourceRvg.release();
                lastResourceRvg.getRootView().setFocusableInTouchMode(false);
                // Opens the "NextTextGroup" undo group; the posted runnable closes it in its
                // finally, so removing inkContainer and adding the follow-up text group undo as
                // one step.
                onInkEditorStarted("NextTextGroup");
                handler.post(new Runnable() {

                    @Override
                    public void run() {

                        try {
                            // The runnable may run after the fragment has left its activity; in
                            // that case it stops, but the finally still closes the undo group.
                            if (!fragment.isAttachedToActivity()) {
                                return;
                            }
                            scrollViewToTop(finalResRvg.getImageView(), false);
                            finalResRvg.getRootView().setFocusableInTouchMode(false);
                            container.removeView(inkContainer);
                            // Makes sure a group follows the block's last page; lastRvg is the
                            // final entry of the list, which may differ from the focused page.
                            getOrCreateNextRvg(lastRvg);
                        } finally {
                            endUndoGroup("NextTextGroup");
                        }
                    }
                });
            }
        } else {

            // No page to focus: inkContainer is removed at once, a trailing text group is ensured,
            // and the keyboard opens if the focused group has isSelected true.
            container.removeView(inkContainer);

            // no rvgs returned
            getOrCreateLastTextRvg();
            if (focussedRvg != null && focussedRvg.isSelected()) {
                showKeyboardFor(focussedRvg.getEditText(), 0);
            }
        }
    }

    @Override
    public boolean isRichTextReady() {
        try {
            int count = container.getChildCount();

            for (int i = 0; i < count; i++) {
                View v = container.getChildAt(i);
                RichViewGroup rvg = (RichViewGroup) v.getTag();
                if (rvg != null && "ToDoViewGroup".equals(rvg.getContentText())) {
                    return true;
                }
            }

        } catch (Exception e) {
            RichTextComposerNative.LOG4.error("hasAnyToDo()::error=", e);
            SystemUtils.reportException(e);
        }

        return false;
    }

    /**
     * Turns note markup into an ordered list of saved group states, for restoreRvgs to rebuild
     * later. Returns null for null or empty input and throws IOException when isTextLengthAllowed
     * rejects it. The converter builds styled text in `output`, and the tag handler cuts that text
     * into a saved state at each block boundary. Parse state lives in fields, so calls must not
     * overlap.
     */
    protected List<Parcelable> parseEnml(CharSequence enml, final Map<String, Attachment> resMap) throws Exception {

        if (enml == null) {
            return null;
        }

        final int inputLen = enml.length();
        if (inputLen == 0) {
            return null;
        }

        if (!isTextLengthAllowed(enml)) {
            throw new IOException();
        }

        // Fields holding parse state are reset before parsing so a previous call cannot leak into
        // this one; `restoring` stays true for the whole parse and is cleared in the finally.
        final List<Parcelable> savedInstances = new ArrayList<Parcelable>();

        restoring = true;
        pendingRvg = null;
        savedInstance = null;
        pendingTags.clear();
        pendingOffset = 0;

        try {

        Spannable result = (Spannable) new HtmlToSpannedConverter().convert(enml.toString(), new HtmlToSpannedConverter.TagHandler() {

            @Override
            public void handleTag(boolean opening, String tag, XmlPullParser parser, Editable output,
                                  Stack nestedStyles) throws SAXException {

                // Tags not in HTML_TAG_VIEWS are inline styling and are left to the converter.
                if (!HTML_TAG_VIEWS.containsKey(tag)) {
                    return;
                }

                // A table becomes one table group holding its raw markup. Text gathered before it
                // is first flushed into the pending state, or into a new text entry when it is
                // non-empty.
                if ("table".equalsIgnoreCase(tag)) {

                    SpannableStringBuilder plainText = new SpannableStringBuilder(output);
                    output.clear();

                    if (savedInstance != null) {
                        ((EditTextViewGroup.EditTextRVGSavedInstance) savedInstance).text = plainText;
                        savedInstances.add(savedInstance);
                        savedInstance = null;
                    } else {
                        if (plainText.length() > 0) {
                            savedInstances.add(new EditTextViewGroup.EditTextRVGSavedInstance(0L, false, plainText, 0));
                        }
                    }

                    // handleTag may only throw SAXException, so table failures are wrapped in a
                    // RuntimeException, which aborts the whole parse.
                    try {
                        parseTable(parser, savedInstances);
                    } catch (Exception e) {
                        LOG4.error("parseTable", e);
                        throw new RuntimeException(e);
                    }

                    return;
                }

                boolean isList = LIST_TAG_VIEWS.containsKey(tag);

                // A cut happens when a list-type tag opens or a block tag such as div, p or li
                // closes. Example "<div>a</div><ul><li>b</li></ul>": closing div stores "a" in the
                // text state opened at div; opening ul finds no text; opening li opens a bullet
                // state with level 0; closing li stores "b" in it.
                if ((opening && isList) || (!opening && !isList)) {

                    // The gathered text, spans included, is copied before output is emptied, so
                    // the next block starts at offset 0.
                    CharSequence plainText = output.subSequence(0, output.length());
                    RichTextUtils.deleteTextFromSpan2(output, 0);

                    // set offsets to 0
                    final int stackLen = nestedStyles.size();
                    // Styles still open, except the last stack entry, now start at 0 in the
                    // emptied output, so spans that cross the cut restart at the start of the next
                    // block.
                    if (stackLen > 1) {
                        for (int i = stackLen - 2; i >= 0; i--) {
                            HtmlToSpannedConverter.StyleObject dummy = (HtmlToSpannedConverter.StyleObject) nestedStyles.get(i);
                            if (dummy != null) {
                                dummy.start = 0;
                            }
                        }
                    }

                    // A state opened by the block's start tag receives the text and is emitted.
                    if (savedInstance != null) {

                        ((EditTextViewGroup.EditTextRVGSavedInstance) savedInstance).text = plainText;
                        savedInstances.add(savedInstance);
                        savedInstance = null;

                    } else {
                        // Text with no opened state, such as text directly inside a list or at top
                        // level, gets an entry whose kind follows the innermost open list: ol
                        // gives numbered, ul gives bullet, none gives plain text. These entries
                        // use pendingOffset itself as their level.
                        if (plainText != null && plainText.length() > 0) {

                            int index = pendingTags.size() - 1;
                            String prevTag = null;
                            if (index >= 0) {
                                prevTag = pendingTags.get(index);
                            }

                            if ("ol".equals(prevTag)) {
                                // inside OL
                                if (plainText.length() > 0) {
                                    NumBulletViewGroup.NumBulletRVGSavedInstance saved = new NumBulletViewGroup.NumBulletRVGSavedInstance(0L, false,
                                            plainText, 0, pendingOffset, 0
                                    );
                                    savedInstances.add(saved);
                                }
                            } else if ("ul".equals(prevTag)) {

                                if (plainText.length() > 0) {
                                    BulletViewGroup.BulletRVGSavedInstance saved = new BulletViewGroup.BulletRVGSavedInstance(0L, false,
                                            plainText, 0, pendingOffset
                                    );
                                    savedInstances.add(saved);
                                }
                            } else {

                                if (plainText.length() > 0) {
                                    EditTextViewGroup.EditTextRVGSavedInstance saved = new EditTextViewGroup.EditTextRVGSavedInstance(0L, false,
                                            plainText, 0
                                    );
                                    savedInstances.add(saved);
                                }
                            }
                        }
                    }
                }

                // Opening tags start the next group.
                if (opening) {
                    if (!isList) {
                        //non-list tag started, create a new rvg to hold the new styled text
                        if (parser.getAttributeValue(null, "style") == null) {
                            // A non-list tag without a style attribute opens a state: inside a
                            // list, the list's kind at level pendingOffset - 1 (0 for the
                            // outermost list); outside, plain text. Styled tags open nothing, so
                            // their text is emitted at the next cut.
                            if (!pendingTags.isEmpty()) {
                                String newTag = LIST_TAG_VIEWS.get(pendingTags.get(pendingTags.size() - 1));
                                if ("ToDoViewGroup".equals(newTag)) {
                                    savedInstance = new ToDoViewGroup.ToDoRVGSavedInstance(0L, false, null, 0, false);
                                } else if ("BulletViewGroup".equals(newTag)) {
                                    savedInstance = new BulletViewGroup.BulletRVGSavedInstance(0L, false, null, 0, pendingOffset - 1);
                                } else if ("NumBulletViewGroup".equals(newTag)) {
                                    savedInstance = new NumBulletViewGroup.NumBulletRVGSavedInstance(0L, false, null, 0, pendingOffset - 1, 0);
                                }
                            } else {
                                savedInstance = new EditTextViewGroup.EditTextRVGSavedInstance(0L, false, null, 0);
                            }
                        }
                    } else if ("en-todo".equalsIgnoreCase(tag)) {
                        // The checked state comes from the "checked" attribute;
                        // Boolean.parseBoolean gives true only for "true" in any letter case, so a
                        // missing attribute means unchecked. A failure is reported and the item
                        // stays unchecked.
                        boolean checked = false;
                        try {
                            if (parser != null) {
                                checked = Boolean.parseBoolean(parser.getAttributeValue(null, "checked"));
                            }
                        } catch (Exception e) {
                            SystemUtils.reportException(e);
                            LOG4.error("handleTag()", e);
                        }

                        // start of a new To-do group
                        savedInstance = new ToDoViewGroup.ToDoRVGSavedInstance(0L, false, null, 0, checked);
                    } else if ("en-media".equalsIgnoreCase(tag)) {
                        // Media is emitted at once as a resource entry. The hash is trimmed and
                        // lowercased before it is used as the key into resMap.
                        if (parser != null) {

                            String hash = parser.getAttributeValue(null, "hash");
                            hash = hash.trim().toLowerCase();
                            String type = parser.getAttributeValue(null, "type");
                            type = type.trim();

                            // Media with an empty hash or type produces no entry.
                            if (TextUtils.isEmpty(hash) || TextUtils.isEmpty(type)) {
                                return;
                            }

                            String[] divAttributes = null;
                            // The entry just below the top of the style stack is the enclosing
                            // tag.
                            HtmlToSpannedConverter.StyleObject div = (HtmlToSpannedConverter.StyleObject) nestedStyles.get(nestedStyles.size() - 2);
                            // keep the attributes of an enclosing div
                            if (div != null && "div".equalsIgnoreCase(div.tagName)) {
                                divAttributes = div.attributes;
                                // An enclosing div with no attributes is recorded as a single
                                // empty string, so it still differs from having no enclosing div
                                // (null).
                                if (divAttributes == null) {
                                    divAttributes = new String[]{""};
                                }
                            }

                            // resMap.get returns null for a hash it does not hold, so the entry
                            // then carries no attachment.
                            savedInstances.add(
                                    new ResourceViewGroup.ResRVGSavedInstance(
                                            0L, false,
                                            resMap.get(hash),
                                            HtmlToSpannedConverter.getAttributes(parser),
                                            divAttributes));
                        }
                    } else if ("hr".equalsIgnoreCase(tag)) {
                        HorizontalRuleViewGroup.HorizontalRuleRVGSavedInstance saved = new HorizontalRuleViewGroup.HorizontalRuleRVGSavedInstance(0L, false);
                        savedInstances.add(saved);
                    } else {
                        // Only ul and ol reach this branch; they are pushed and raise the nesting
                        // level.
                        pendingOffset++;
                        pendingTags.add(tag);
                    }

                } else {
                    // close tag - wrap up the rvg for the previous group
                    if ("en-todo".equalsIgnoreCase(tag) || "en-media".equalsIgnoreCase(tag) ||
                            "hr".equalsIgnoreCase(tag)) {
                        // everything handled in the opening tag
                    } else {
                        // Closing a list pops it and lowers the level; the index check keeps
                        // unbalanced markup from popping an empty stack.
                        if (isList) {
                            pendingOffset--;
                            int index = pendingTags.size() - 1;
                            if (index >= 0) {
                                pendingTags.remove(index);
                            }
                        }
                    }
                }

            }
        });

        // Text left after the last tag goes into the pending state, or into a new text entry when
        // it is non-empty.
        if (savedInstance != null) {
            ((EditTextViewGroup.EditTextRVGSavedInstance) savedInstance).text = result;
            savedInstances.add(savedInstance);
            savedInstance = null;
        } else if (result != null && result.length() > 0) {
            savedInstances.add(new EditTextViewGroup.EditTextRVGSavedInstance(0L, false, result, 0));
            savedInstance = null;
        }

        // The final entry must be text, a list item or a to-do, so there is a place to type after
        // the last block.
        final int finalCount = savedInstances.size();

        // check last inserted RVG. if it's not List or Text, add an extra text RVG
        if (finalCount == 0) {
            // Markup that produced no entries still yields one empty text group.
            savedInstances.add(new EditTextViewGroup.EditTextRVGSavedInstance(0L, false, null, 0));
        } else {
            final RVGSavedInstance dummy = (RVGSavedInstance) savedInstances.get(finalCount - 1);
            if (dummy instanceof BulletViewGroup.BulletRVGSavedInstance
                    || dummy instanceof NumBulletViewGroup.NumBulletRVGSavedInstance
                    || dummy instanceof EditTextViewGroup.EditTextRVGSavedInstance
                    || dummy instanceof ToDoViewGroup.ToDoRVGSavedInstance) {

                // this is fine
            } else {
                // Example: markup ending in a picture or a rule gets one empty text entry appended
                // after it.
                savedInstances.add(new EditTextViewGroup.EditTextRVGSavedInstance(0L, false, null, 0));
            }
        }

        } finally {
            restoring = false;
        }

        return savedInstances;
    }


    /**
     * Ctrl+Shift+Z handler. The posted runnable only tracks a "redo" event when the undo manager
     * reports isRedoable; true tells the key listener the key was consumed.
     */
    protected boolean redo() {

        handler.post(new Runnable() {

            @Override
            public void run() {
                if (mUndoManager.isRedoable()) {
                    Tracker.trackEvent("note", "note_editor_action", "redo", 0L);
                }
            }
        });

        return true;
    }

    /**
     * Ctrl+Z handler. The posted runnable tracks an "undo" event when the undo manager reports
     * isGrouped; it always returns true, so the key is consumed.
     */
    protected boolean undo() {

        handler.post(new Runnable() {

            @Override
            public void run() {
                if (mUndoManager.isGrouped()) {
                    Tracker.trackEvent("note", "note_editor_action", "undo", 0L);
                }
            }
        });

        return true;
    }

    /**
     * Opens the ink editor on an existing ink picture. The picture is made focusable and the
     * preview group is ensured now, while scrolling and launching are posted to run after layout.
     */
    protected void editInk2(final ResourceViewGroup group) {

        LOG4.debug("editInk()::ink");

        Tracker.trackEvent("note", "note_editor_action", "edit_ink", 0L);

        toolbar.setInkMode(true);
        group.getImageView().setFocusable(true);
        group.getImageView().setFocusableInTouchMode(true);


        ensureResourceRvg();

        handler.post(new Runnable() {
            @Override
            public void run() {

                // scrollViewToTop returns the offset that the scroll is heading for; 0 means no
                // scroll is needed and ink starts right away. Otherwise mScrollListener starts ink
                // when that exact offset is reached, and mInkScrollSafeguard starts it after 1500
                // ms if the offset never comes.
                pendingCount = scrollViewToTop(group.getImageView(), true);
                LOG4.debug("scrollPosition=" + pendingCount);
                if (pendingCount == 0) {
                    startInkEditor4(group);
                } else {
                    handler.postDelayed(mInkScrollSafeguard, 1500L);
                }
            }
        });
    }

    /**
     * Closes the undo group that onInkEditorStarted opened under the same name; the calls must
     * pair, or later edits would join an open group.
     */
    protected void endUndoGroup(String elem) {
        mUndoManager.endGroup(elem);
    }


    @Override
    protected void restoreRvgs(List<Parcelable> savedRvgs, boolean animate) {
        // Recording is off while groups are rebuilt, so loading produces no undo steps, and the
        // history is cleared so undo cannot step back past the loaded content.
        mUndoManager.setEnabled(false);
        mUndoManager.clear();
        super.restoreRvgs(savedRvgs, animate);
        mUndoManager.setEnabled(true);
    }

    /**
     * Builds markup for the current groups without the document header. Text groups are appended
     * with false here, while writeEnml passes true.
     */
    public String getEnml() {

        StringBuilder sb = new StringBuilder();
        restoring = true;
        final int count = container.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = container.getChildAt(i);

            if (child != null) {
                // A child whose tag is null is logged and skipped.
                RichViewGroup rvg = (RichViewGroup) child.getTag();
                if (rvg == null) {
                    LOG4.error("Null RichViewGroup in getENML");
                } else if ("EditTextViewGroup".equals(rvg.getContentText())) {
                    rvg.appendText(false, sb);
                } else if ("BulletViewGroup".equals(rvg.getContentText())
                        || "NumBulletViewGroup".equals(rvg.getContentText())) {
                    // buildListHtml writes a whole run of list items and returns the index after
                    // the run; i-- offsets the loop's i++. Example: bullets at 2..4 give a return
                    // of 5, i becomes 4, and the loop goes on at 5.
                    i = buildListHtml(i, sb, true);
                    i--;
                } else {
                    rvg.appendText(false, sb);
                }
            }
        }
        restoring = false;

        return sb.toString();
    }

    public int countToDoItems() {

        try {

            int count = container.getChildCount();

            if (count > 1 && count == maxTextIndex) {
                // return the cached value
                return minTextIndex;
            }

            maxTextIndex = count;
            int todoCount = 0;

            for (int i = 0; i < count; i++) {
                View v = container.getChildAt(i);
                RichViewGroup rvg = (RichViewGroup) v.getTag();
                if (rvg != null && "ToDoViewGroup".equals(rvg.getContentText())) {
                    todoCount++;
                }
            }
            minTextIndex = todoCount;
        } catch (Exception e) {
            RichTextComposerNative.LOG4.error("getToDoCount()::error=", e);
            SystemUtils.reportException(e);
        }

        return minTextIndex;
    }

    /**
     * Delete-key handling: asks the group to detach, which joins or unwraps list structure.
     * Returns false when nothing applied, so the field deletes normally.
     */
    protected boolean handleBackspaceOnList(View targetView) {

        restoring = true;

        RichViewGroup rvg = (RichViewGroup) targetView.getTag();
        RichViewGroup.SplitResult result = null;

        if (rvg != null) {

            result = rvg.detach();
        }

        // Runs whether or not the detach worked, so the composer never ends up with no groups.
        ensureNonEmpty();

        if (result == null) {
            restoring = false;
            return false;
        }

        if (result.group != null) {
            applyFormatting(result.group);
        }
        // `restoring` is cleared before updateFocus, which returns early while it is set.
        restoring = false;
        updateFocus(result.group, true);

        return result.changed;
    }

    /**
     * Returns a Completable that, when subscribed, inserts the attachment as a new resource group
     * at the caret, followed by a text group, all inside the "InsertAttachment" undo group so that
     * one undo removes both.
     */
    @Override
    protected io.reactivex.Completable buildAttachmentInsertion(final Attachment attachment, final String[] strings, final String[] strings2) {

        return io.reactivex.Completable.fromAction(new io.reactivex.functions.Action() {

            @Override
            public void run() throws Exception {

                // A test preference adds a 3-second delay before inserting.
                if (PrefKeys.TestPrefKeys.ceDelayAttach.getValue()) {
                    SystemClock.sleep(3000L);
                }

                Tracker.trackEvent("note", "note_editor_action", "attachment", 0L);

                // Without focus the last group is focused, so focussedRvg is set before it is used
                // below.
                if (focussedRvg == null) {
                    focusLastRvg();
                }

                // record the current selection
                int currentSelection = (focussedRvg.isSelected() ? focussedRvg.getEditText().getSelectionStart() : 0);

                // Opens the undo group that is closed by endUndoGroup at the end of this action.
                onInkEditorStarted("InsertAttachment");

                // The focused group is split at the caret (0 for groups where isSelected is false)
                // and the resource group is created there by the resource factory.
                final RichViewGroup rvgAfter = focussedRvg.createChild(context, container, rvgFactory.getFactory("ResourceViewGroup"), currentSelection);
                setFocussedRvg(rvgAfter);

                ((ResourceViewGroup) focussedRvg).setAttachment(attachment, true);
                ((ResourceViewGroup) focussedRvg).setAttributes(strings, strings2);

                // Makes sure a group follows the attachment and calls release on it, so typing can
                // go on after the attachment.
                final RichViewGroup rvgBefore = getOrCreateNextRvg(focussedRvg);

                rvgBefore.release();

                markChanged(true);

                updateHints();

                endUndoGroup("InsertAttachment");

            }
        });
    }

    /**
     * Enter-key handling for lists: tryAttach with the default factory may split the item or end
     * the list. Null means nothing applied, so the field inserts a newline.
     */
    protected boolean handleEnterInList(RichViewGroup rvg) {

        restoring = true;
        RichViewGroup.SplitResult result = rvg.tryAttach(rvgFactory.getDefaultFactory());

        if (result == null) {
            restoring = false;
            return false;
        }

        if (result.group != null) {
            applyFormatting(result.group);
        }
        restoring = false;
        updateFocus(result.group, true);

        return result.changed;
    }

    protected boolean handleCtrlShortcut(KeyEvent event) {

        // Only Ctrl- or Meta-modified keys are shortcuts; anything else returns false and the
        // field handles the key.
        if ((!event.isCtrlPressed() && !event.isMetaPressed())) {
            return false;
        }
        int key = event.getKeyCode();

        // Each shortcut presses the matching toolbar button, so it runs the same code as a tap.
        // Shift turns U into bullets, O into numbered list, T into checkbox and Z into redo. W and
        // S need a listener, and without one they fall through to false.
        switch (key) {

            case KeyEvent.KEYCODE_B:
                formattingClickListener.onClick(toolbar.boldButton);
                return true;

            case KeyEvent.KEYCODE_I:
                formattingClickListener.onClick(toolbar.italicsButton);
                return true;

            case KeyEvent.KEYCODE_U:
                if (event.isShiftPressed()) {
                    formattingClickListener.onClick(toolbar.bulletButton);

                } else {
                    formattingClickListener.onClick(toolbar.underlineButton);
                }
                return true;

            case KeyEvent.KEYCODE_O:
                if (event.isShiftPressed()) {
                    formattingClickListener.onClick(toolbar.numberedListButton);
                    return true;
                }
                break;

            case KeyEvent.KEYCODE_T:
                if (event.isShiftPressed()) {
                    formattingClickListener.onClick(toolbar.checkboxButton);
                    return true;
                }
                break;

            case KeyEvent.KEYCODE_Z:
                if (event.isShiftPressed()) {
                    redo();
                } else {
                    undo();
                }
                return true;

            case KeyEvent.KEYCODE_W:
                if (richTextListener != null) {
                    richTextListener.onHomePressed();
                    return true;
                }
                break;

            case KeyEvent.KEYCODE_S:
                if (richTextListener != null) {
                    richTextListener.onSaveShortcut();
                    return true;
                }
                break;
        }

        return false;
    }

    /**
     * Applies or removes one style over the selected range [min, max], according to the button's
     * activation state, which the caller has already toggled. For non-table groups it records an
     * undo action that swaps the old span copy for the new one.
     */
    protected void applyTextStyle(final View targetView, EvernoteEditText view, int selStart, int selEnd, RichViewGroup rvg) {

        try {

            // min and max tolerate a selection made backwards.
            int min = Math.min(selStart, selEnd);
            int max = Math.max(selStart, selEnd);
            Spannable text = view.getText();

            // record previous state, if something is really applied / removed
            Spannable oldSpan = null;
            // A copy of the selected text, spans included, is taken before the change, so undo can
            // restore it; a caret alone records nothing.
            if (min != max) {
                oldSpan = (Spannable) text.subSequence(min, max);
            }

            // apply incoming style
            switch (targetView.getId()) {

                case R.id.rich_toolbar_bold_button:
                    if (toolbar.boldButton.isActivated()) {
                        // span needs to be applied
                        Tracker.trackEvent("note", "note_editor_action", "bold", 0L);

                        RichTextUtils.setSpanSafely(text, new StyleSpan(Typeface.BOLD), min, max, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        RichTextUtils.clearBoldInRange(text, min, max);
                    }
                    break;

                case R.id.italic:
                    // Only the italic path unmarks the top undo entry before the change.
                    clearAll2();

                    if (toolbar.italicsButton.isActivated()) {
                        // span needs to be applied
                        Tracker.trackEvent("note", "note_editor_action", "italic", 0L);

                        RichTextUtils.setSpanSafely(text, new StyleSpan(Typeface.ITALIC), min, max, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        RichTextUtils.clearItalicInRange(text, min, max);
                    }

                    break;

                case R.id.rte_toolbar_underline_action:
                    if (toolbar.underlineButton.isActivated()) {
                        // span needs to be applied
                        Tracker.trackEvent("note", "note_editor_action", "underline", 0L);

                        RichTextUtils.setSpanSafely(text, new UnderlineSpan(), min, max, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        RichTextUtils.clearUnderlineInRange(text, min, max);
                    }
                    break;

                case R.id.format_highlight:
                    if (toolbar.highlightButton.isActivated()) {

                        Tracker.trackEvent("note", "note_editor_action", "highlighter", 0L);

                        RichTextUtils.setSpanSafely(text, RichTextUtils.createDefaultHighlightSpan(), min, max, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        RichTextUtils.clearBackgroundColorInRange(text, min, max);
                    }
                    break;

                // Any other button changes no style, so oldSpan is cleared and no undo action is
                // recorded.
                default:
                    oldSpan = null;
                    break;
            }

            if (!(rvg instanceof TableViewGroup)) {

                // List buttons are enabled only when there is no range selection.
                toolbar.setListButtonsEnabled(view.getSelectionStart() == view.getSelectionEnd());

                if (oldSpan != null) {

                    Spannable newSpan = (Spannable) text.subSequence(min, max);

                    if (mUndoManager != null && mUndoManager.canRecord()) {

                        // The undo action stores the group's current index and the new selection
                        // ends. Example: selection 4..9 changes 5 characters into 5, giving ends 9
                        // and 9 and start 4.
                        final int groupIndex = container.indexOfChild(rvg.getRootView());
                        final int length = oldSpan.length();
                        final int nextLength = newSpan != null ? newSpan.length() : 0;

                        mUndoManager.recordAction(
                                new TextReplaceAction(rvg, groupIndex, oldSpan, newSpan, min + length, min + nextLength, min, false)
                        );
                    }
                }
            } else {
                ((TableViewGroup) rvg).notifySelectionChanged(view, oldSpan, min, max);
            }


        } catch (Exception e) {
            // On failure, `restoring` is cleared and focus is refreshed so the toolbar matches the
            // text again.
            LOG4.error("handleSelectedText()::Error=", e);
            SystemUtils.reportException(e);
            restoring = false;
            updateFocus(focussedRvg, true);

        } finally {
            // The note is flagged as changed in every case, even after a failure.
            markChanged(false);
        }
    }


    /**
     * Sets indent visibility for a newly added group and for the group after it, and shows an ink
     * divider only on the first picture of a run of ink pictures. Does nothing for null.
     */
    protected void updateVisibilityAfterAdd(RichViewGroup newRvg) {

        if (newRvg == null) {
            return;
        }

        // getNeighbors fills slot 0 with the previous group and slot 1 with the next.
        RichViewGroup[] neigbours = new RichViewGroup[2];

        getNeighbors(newRvg, neigbours);

        boolean prevIsInk = neigbours[0] != null && neigbours[0] instanceof ResourceViewGroup
                && ((ResourceViewGroup) neigbours[0]).attachment != null
                && ((ResourceViewGroup) neigbours[0]).attachment.inkSignature != null;

        boolean thisIsInk = newRvg instanceof ResourceViewGroup
                && ((ResourceViewGroup) newRvg).attachment != null
                && ((ResourceViewGroup) newRvg).attachment.inkSignature != null;


        // The indent is hidden after a group where isSelected holds, and between two ink pictures,
        // so stacked drawings join up.
        if (neigbours[0] != null && (neigbours[0].isSelected() || (prevIsInk && thisIsInk))) {
            newRvg.setIndent(View.GONE);
        } else {
            newRvg.setIndent(View.VISIBLE);
        }
        // The next group's indent is hidden when the new group has isSelected true or both the
        // previous group and the new one are ink.
        if (neigbours[1] != null) {
            if (!newRvg.isSelected() && (!prevIsInk || !thisIsInk)) {
                neigbours[1].setIndent(View.VISIBLE);

            } else {
                neigbours[1].setIndent(View.GONE);
            }
        }

        // Example: three ink pictures in a row show the divider only on the first.
        if (thisIsInk) {

            if (prevIsInk) {
                ((ResourceViewGroup) newRvg).setInkDividerVisibility(View.GONE);
            } else {
                ((ResourceViewGroup) newRvg).setInkDividerVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Removal changes who neighbours whom, so indent and divider visibility are recomputed for
     * every remaining child; the removed group itself is not used.
     */
    protected void updateVisibilityAfterRemove(RichViewGroup rvg) {

        int count = container.getChildCount();
        RichViewGroup[] neighbors = new RichViewGroup[2];

        for (int i = 0; i < count; i++) {
            View child = container.getChildAt(i);
            RichViewGroup dummy = (RichViewGroup) child.getTag();
            if (dummy != null) {
                // Slot 0 is cleared before each call, so a stale previous neighbour from the last
                // child is never reused.
                neighbors[0] = null;
                getNeighbors(dummy, neighbors); // {prev, next}

                boolean prevIsInk = neighbors[0] != null && neighbors[0] instanceof ResourceViewGroup
                        && ((ResourceViewGroup) neighbors[0]).attachment != null
                        && ((ResourceViewGroup) neighbors[0]).attachment.inkSignature != null;

                boolean thisIsInk = dummy instanceof ResourceViewGroup
                        && ((ResourceViewGroup) dummy).attachment != null
                        && ((ResourceViewGroup) dummy).attachment.inkSignature != null;

                if (neighbors[0] != null && (neighbors[0].isSelected() || (prevIsInk && thisIsInk))) {
                    dummy.setIndent(View.GONE);
                } else {
                    dummy.setIndent(View.VISIBLE);
                }

                if (thisIsInk) {
                    if (prevIsInk) {
                        ((ResourceViewGroup) dummy).setInkDividerVisibility(View.GONE);
                    } else {
                        ((ResourceViewGroup) dummy).setInkDividerVisibility(View.VISIBLE);
                    }
                }

            }
        }
    }

    /**
     * True only for bullet and numbered list groups; to-dos are not counted.
     */
    protected boolean isListGroup(RichViewGroup rvg) {

        String tag = rvg.getContentText();
        if ("NumBulletViewGroup".equals(tag) || "BulletViewGroup".equals(tag)) {
            return true;
        }

        return false;

    }

    /**
     * Unmarks the top undo entry; called before style changes in the formatting paths.
     */
    protected void clearAll2() {

        mUndoManager.unmarkTop();
    }


    /**
     * Writes the table element, starting at the parser's current opening table tag, back out as
     * markup up to the matching close and adds it as one table state. Nested tables are tracked by
     * a depth count.
     */
    protected void parseTable(XmlPullParser parser, List<Parcelable> saved) throws Exception {

        int[] outOffset = new int[2];
        StringBuilder sb = new StringBuilder();
        int tableCount = 0;

        // nextToken also reports comments and other token kinds; those fall to default and are
        // dropped.
        for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.nextToken()) {

            switch (eventType) {
                case XmlPullParser.START_TAG:

                    // Tag names are lowercased, so the output is always lower case.
                    String name = parser.getName().toLowerCase();

                    if ("table".equalsIgnoreCase(name)) {
                        tableCount++;
                    }

                    sb.append("<");
                    sb.append(name);

                    appendAttributes(parser, sb);

                    sb.append(">");

                    break;
                case XmlPullParser.END_TAG:
                    name = parser.getName().toLowerCase();
                    if ("table".equalsIgnoreCase(name)) {
                        tableCount--;
                    }
                    sb.append("</");
                    sb.append(name);
                    sb.append(">");
                    break;
                case XmlPullParser.TEXT:
                    // escape the text again
                    char[] chs = parser.getTextCharacters(outOffset);
                    // Text comes back unescaped and is escaped again; outOffset holds start and
                    // length within the returned buffer.
                    RichTextEscaper.escape(sb, null, outOffset[0], outOffset[1], chs);
                    break;
                case XmlPullParser.ENTITY_REF:
                    // For an entity reference the resolved text is escaped and written.
                    char[] chars = parser.getText().toCharArray();
                    RichTextEscaper.escape(sb, null, 0, chars.length, chars);
                    break;
                default:
                    break;
            }

            // Depth is 1 after the outer opening tag. Example: <table><table></table></table>
            // counts 1, 2, 1, 0 and stops on the outer closing tag, where the parser is left.
            if (tableCount == 0) {
                break;
            }
        }

        TableViewGroup.TableRVGSavedInstance saved1 = new TableViewGroup.TableRVGSavedInstance(0L, false);
        saved1.html = sb.toString();

        // add the table
        saved.add(saved1);
    }

    /**
     * Removes the preview group that stands in for the picture during ink editing, if there is
     * one.
     */
    protected void removeInkPreview() {
        if (resourceRvg != null) {
            container.removeView(resourceRvg.getRootView());
        }
    }

    /**
     * Follows the scroll view parent's size. Only a change in height triggers work; width is then
     * stored too, and the ink container is resized to the full height with its scroll updated.
     */
    protected void updateLayoutSize() {

        if (scrollView != null) {
            final View parent = (View) scrollView.getParent();
            int newWidth = parent.getWidth();
            int newHeight = parent.getHeight();

            if (height == newHeight) {
                return;
            }
            width = newWidth;
            height = newHeight;

            if (inkContainer != null) {
                inkContainer.getLayoutParams().height = height;
                updateInkScroll(true);
            }
        }
    }

    /**
     * Records group inserts made through this view so undo can remove them. Adds made directly on
     * container, as in insertInkResults, bypass this override; index -1 and resourceRvg are never
     * recorded.
     */
    @Override
    public void addView(@NonNull View child, int index) {
        super.addView(child, index);

        if (mUndoManager != null && index >= 0 && child != resourceRvg && mUndoManager.canRecord()) {

            boolean suspend = true;

            // A tagged group is recorded as GroupAddedAction, inkContainer is let through, and any
            // other view clears the history, because its insertion cannot be replayed.
            Object t = child.getTag();
            if (t != null && t instanceof RichViewGroup) {
                RichViewGroup rvg = (RichViewGroup) t;
                mUndoManager.recordAction(new GroupAddedAction(index, rvg));
                suspend = false;

            } else if (child == inkContainer) {
                suspend = false;
            }

            if (suspend) {
                mUndoManager.clear();
            }
        }
    }

    /**
     * Starts ink on the block around the given picture. Animations are turned off before the
     * editor opens; if starting fails, the session is closed with a discard reason, which puts
     * back the groups under ink.
     */
    protected void startInkEditor4(ResourceViewGroup rvg) {

        rvgUnderInk = collectInkGroups(rvg);

        try {
            setAnimatingTransitions(false);
            startInkEditor2(rvgUnderInk, false);
        } catch (Exception e) {
            LOG4.error("startInkEditor", e);
            SystemUtils.reportException(e);
            closeInkEditor(null, InkControlListener.CloseReason.ReasonDiscard);
        }
    }

    /**
     * Runs stopInputFromKeyboard2 200 ms later, after a toolbar tap has taken effect.
     */
    protected void scheduleFocusRefresh() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopInputFromKeyboard2();
            }
        }, 200L);
    }

    /**
     * Removes the group at index, used by undo actions, then calls release on the one above it (or
     * on the new occupant of index 0). Returns false when index holds no child.
     */
    @Override
    public boolean removeGroupAt(int index) {

        View removed = container.getChildAt(index);

        if (removed == null) {
            return false;
        }

        removeView(removed);

        Object toRemove = removed.getTag();
        // Numbered items are renumbered, since later numbers shift after a removal.
        if (toRemove != null && toRemove instanceof NumBulletViewGroup) {
            NumBulletViewGroup.renumberAll(container);
        }

        //select adjacent view
        int adjacentIndex = (index > 0 ? index - 1 : index);//select above, or next (select below)
        // Example: removing index 0 releases the group that moved up into index 0; removing index
        // 3 releases index 2.
        View adjacentView = container.getChildAt(adjacentIndex);
        if (adjacentView != null) {
            Object adjacentRvg = adjacentView.getTag();
            if (adjacentRvg instanceof RichViewGroup) {
                ((RichViewGroup) adjacentRvg).release();
            }
        }

        markChanged(true);

        return true;

    }

    /**
     * Flips the activated state of a text button; other views are left as they are.
     */
    protected void toggleActivated(View view) {
        if (view instanceof TextView) {

            TextView textView = (TextView) view;
            textView.setActivated(!textView.isActivated());
        }
    }

    /**
     * Builds the toolbar click handler. The tapped button's state is toggled first, so the
     * branches below read the new state. A range selection styles that range; otherwise the action
     * applies at the caret or converts the focused group. Focus is refreshed in the finally, in
     * every case.
     */
    @Override
    protected View.OnClickListener createFormattingListener() {

        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                scheduleFocusRefresh();

                int id = v.getId();
                RichViewGroup newRvg = null;
                // The insert button only opens the fragment's menu and changes nothing here.
                if (id == R.id.composer_insert_flow_button) {
                    fragment.onMenuAction(null);
                    return;
                }

                // Makes sure a focused group exists before any branch dereferences it.
                if (focussedRvg == null) {
                    RichViewGroup lastRvg = getOrCreateLastTextRvg();
                    lastRvg.release();
                    setFocussedRvg(lastRvg);
                }

                toggleActivated(v);

                // apply style, or just that watch for single and multiple selection
                EvernoteEditText textView = null;
                Spannable text = null;
                int start = 0;
                int end = 0;

                // Text and style data are read only for groups where isSelected holds, or for
                // tables; otherwise text stays null and the style cases below do nothing.
                if ((focussedRvg.isSelected() ||
                        (focussedRvg instanceof TableViewGroup))) {

                    textView = focussedRvg.getEditText();

                    if (textView == null) {
                        // don't update editor state - if not initialised yet
                        return;
                    }

                    text = textView.getText();
                    end = textView.getSelectionEnd();
                    start = textView.getSelectionStart();

                    // Styles may not cover read-only text. A caret right at either edge of a
                    // read-only span is still allowed; example: span 5..10 with the caret at 10.
                    // Otherwise the toggle is undone and nothing more happens.
                    if (RichTextUtils.hasReadOnlySpan(text, start, end)) {
                        // if readonly span is next to the cursor then apply the formatting as planned

                        boolean ignore = false;
                        if (start == end) {
                            EvernoteReadOnlySpan[] spans = text.getSpans(start, end, EvernoteReadOnlySpan.class);
                            if (spans != null && spans.length > 0) {
                                int dummyEnd = text.getSpanEnd(spans[0]);
                                int dummyStart = text.getSpanStart(spans[0]);
                                if (dummyEnd == end || dummyStart == start) {
                                    ignore = true;
                                }
                            }
                        }
                        if (!ignore) {
                            toggleActivated(v);
                            // cannot apply styles over read-only selection
                            return;
                        }
                    }

                    // A real selection is styled as a range and returns straight away; the
                    // caret-based branches below are skipped.
                    if (start != end) {
                        // apply style to selected item(s)
                        applyTextStyle(v, textView, start, end, focussedRvg);
                        return;
                    }
                }

                // else: apply style to item just before cursor

                try {

                    // From here on the action applies at the caret or to the whole group.
                    toolbar.onButtonClicked(v);

                    int listLevel = -1;
                    int pos;
                    RichViewGroup.SplitResult result;

                    switch (id) {

                        // Checkbox on: the focused group is split at the caret and a to-do group
                        // is created. Off: a to-do group is turned back into a default text group.
                        // Focus then goes to the new group if there is one.
                        case com.bun.miitmdid.R.id.checkbox:

                            PromoPrefs.markShown(context, "fd_markup_list");
                            // check / uncheck this line (toggle)
                            if (toolbar.checkboxButton.isActivated()) {

                                Tracker.trackEvent("note", "note_editor_action", "checkbox", 0L);

                                restoring = true;
                                newRvg = focussedRvg.createChild(context, container, rvgFactory.getFactory("ToDoViewGroup"), start);
                                applyFormatting(newRvg);
                                restoring = false;

                            } else {
                                restoring = true;
                                // set unchecked here and rvg to edit text
                                if ("ToDoViewGroup".equals(focussedRvg.getContentText())) {
                                    newRvg = focussedRvg.createChildAt(context, container, rvgFactory.getDefaultFactory());
                                }
                                restoring = false;
                            }
                            updateFocus(newRvg, true);
                            setFocussedRvg(newRvg == null ? focussedRvg : newRvg);


                            break;

                        // Caret-only style cases mark an empty range at the caret, so the style
                        // applies to the next typed text; when switching off, the style is cleared
                        // at that point.
                        case R.id.rich_toolbar_bold_button:

                            if (text != null) {
                                clearAll2();

                                // apply style, or just that watch for next cursor
                                if (toolbar.boldButton.isActivated()) {

                                    Tracker.trackEvent("note", "note_editor_action", "bold", 0L);

                                    viewRegistry.startSpanWithDefaultFlags(1, text, end, end);
                                } else {
                                    RichTextUtils.clearBoldInRange(text, end, end);
                                }
                            }
                            break;

                        case R.id.italic:

                            if (text != null) {
                                clearAll2();

                                // apply style, or just that watch for next cursor
                                if (toolbar.italicsButton.isActivated()) {

                                    Tracker.trackEvent("note", "note_editor_action", "italic", 0L);

                                    viewRegistry.startSpanWithDefaultFlags(2, text, end, end);
                                } else {
                                    RichTextUtils.clearItalicInRange(text, end, end);
                                }

                            }
                            break;

                        case R.id.format_highlight:

                            if (text != null) {
                                clearAll2();

                                // apply style, or just that watch for next cursor
                                if (toolbar.highlightButton.isActivated()) {

                                    Tracker.trackEvent("note", "note_editor_action", "highlighter", 0L);

                                    viewRegistry.startSpanWithDefaultFlags(6, text, end, end);
                                } else {
                                    RichTextUtils.clearBackgroundColorInRange(text, end, end);
                                }
                            }
                            break;

                        case R.id.rte_toolbar_underline_action:

                            restoring = true;

                            if (text != null) {
                                clearAll2();

                                if (toolbar.underlineButton.isActivated()) {

                                    Tracker.trackEvent("note", "note_editor_action", "underline", 0L);

                                    // apply style, or just that watch for next cursor
                                    viewRegistry.startSpanWithDefaultFlags(3, text, end, end);

                                } else {
                                    RichTextUtils.clearUnderlineInRange(text, end, end);
                                }
                            }
                            restoring = false;


                            break;

                        case R.id.rich_toolbar_markup_list_button:

                            PromoPrefs.markShown(context, "fd_markup_list");
                            if (toolbar.bulletButton.isActivated()) {

                                Tracker.trackEvent("note", "note_editor_action", "bulleted_list", 0L);

                                // Creating a list splits the group at the start of the caret's
                                // line, found from the character before the caret; with empty text
                                // or no field the split is at 0.
                                restoring = true;

                                viewRegistry.clearActiveSpans();

                                if (textView != null && text.length() > 0) {
                                    pos = RichTextUtils.lastNewlineIndex(text, textView.getSelectionEnd() - 1);
                                } else {
                                    pos = 0;
                                }

                                // An existing list's indent level is carried over, so switching
                                // between bullets and numbers keeps the nesting.
                                if (focussedRvg != null && isListGroup(focussedRvg)) {
                                    listLevel = ((BulletViewGroup) focussedRvg).getIndentLevel();
                                }
                                newRvg = focussedRvg.createChild(context, container, rvgFactory.getFactory("BulletViewGroup"), pos);

                                if (listLevel > 0) {
                                    ((BulletViewGroup) newRvg).setIndentLevel(listLevel);
                                }

                                applyFormatting(newRvg);
                                restoring = false;

                            } else {

                                restoring = true;
                                // set unchecked here and rvg to edit text
                                if ("BulletViewGroup".equals(focussedRvg.getContentText())) {
                                    // Turning bullets off converts only a bullet group; other
                                    // group kinds are left as they are.
                                    newRvg = focussedRvg.createChildAt(context, container, rvgFactory.getDefaultFactory());
                                }
                                restoring = false;
                            }

                            updateFocus(newRvg, true);
                            setFocussedRvg(newRvg == null ? focussedRvg : newRvg);


                            break;

                        case R.id.rte_numbered_list_action:

                            PromoPrefs.markShown(context, "fd_markup_list");
                            if (toolbar.numberedListButton.isActivated()) {

                                Tracker.trackEvent("note", "note_editor_action", "numbered_list", 0L);

                                restoring = true;
                                viewRegistry.clearActiveSpans();


                                if (textView != null && text.length() > 0) {
                                    int editPosition = textView.getSelectionEnd() - 1;
                                    pos = RichTextUtils.lastNewlineIndex(text, editPosition);
                                } else {
                                    pos = 0;
                                }

                                if (focussedRvg != null && isListGroup(focussedRvg)) {
                                    listLevel = ((BulletViewGroup) focussedRvg).getIndentLevel();
                                }
                                newRvg = focussedRvg.createChild(context, container, rvgFactory.getFactory("NumBulletViewGroup"), pos);

                                if (listLevel > 0) {
                                    ((BulletViewGroup) newRvg).setIndentLevel(listLevel);
                                }

                                applyFormatting(newRvg);

                                restoring = false;

                            } else {

                                restoring = true;
                                // set unchecked here and rvg to edit text
                                if ("NumBulletViewGroup".equals(focussedRvg.getContentText())) {
                                    newRvg = focussedRvg.createChildAt(context, container, rvgFactory.getDefaultFactory());
                                }
                                restoring = false;

                            }
                            updateFocus(newRvg, true);
                            setFocussedRvg(newRvg == null ? focussedRvg : newRvg);

                            break;

                        // Indent left calls insertBefore and indent right calls insertAfter with
                        // the default factory; when a result comes back, its group takes focus.
                        case R.id.format_indent_left:

                            PromoPrefs.markShown(context, "fd_sublists");
                            Tracker.trackEvent("note", "note_editor_action", "indent_left", 0L);

                            restoring = true;
                            result = focussedRvg.insertBefore(rvgFactory.getDefaultFactory());
                            markChanged(false);
                            restoring = false;

                            if (result != null) {
                                setFocussedRvg(result.group);
                                updateFocus(focussedRvg, true);
                            }
                            break;

                        case R.id.format_indent_right:

                            PromoPrefs.markShown(context, "fd_sublists");
                            Tracker.trackEvent("note", "note_editor_action", "indent_right", 0L);

                            restoring = true;
                            result = focussedRvg.insertAfter(rvgFactory.getDefaultFactory());
                            markChanged(false);
                            restoring = false;

                            if (result != null) {
                                setFocussedRvg(result.group);
                                updateFocus(focussedRvg, true);
                            }
                            break;

                        default:
                            break;
                    }
                } catch (Exception e) {
                    // A failure inside a branch may leave `restoring` set, so it is cleared here
                    // before the finally refreshes focus.
                    LOG4.error("mBtnClickListener()::Error=", e);
                    SystemUtils.reportException(e);
                    restoring = false;
                } finally {
                    updateFocus(focussedRvg, true);
                }

            }
        };
    }

    /**
     * The base state is restored with recording off; the undo history then comes back from the
     * bundle saveState wrote, or is cleared when that key is absent.
     */
    @Override
    public void restoreState(Bundle data) {

        mUndoManager.setEnabled(false);
        super.restoreState(data);

        // restore from Bundle
        if (data.containsKey("SI_RVG_UNDO")) {
            mUndoManager.restoreState(data.getBundle("SI_RVG_UNDO"));
        } else {
            mUndoManager.clear();
        }

        mUndoManager.setEnabled(true);
    }

    /**
     * Dispatches a down and then an up event to the view at a point 5 px in from its bottom-right
     * corner, computed from the view's position on screen.
     */
    protected void simulateTap(View view) {

        int[] coord = {0, 0};
        view.getLocationOnScreen(coord);

        final float x = coord[0] + view.getWidth() - 5;
        final float y = coord[1] + view.getHeight() - 5;

        long downTime = SystemClock.uptimeMillis();
        long eventTime = SystemClock.uptimeMillis();
        int metaState = 0;
        MotionEvent motionEvent = MotionEvent.obtain(
                downTime,
                eventTime,
                MotionEvent.ACTION_DOWN,
                x,
                y,
                metaState
        );
        view.dispatchTouchEvent(motionEvent);

        motionEvent = MotionEvent.obtain(
                SystemClock.uptimeMillis(),
                SystemClock.uptimeMillis(),
                MotionEvent.ACTION_UP,
                x,
                y,
                metaState
        );
        view.dispatchTouchEvent(motionEvent);
    }

    /**
     * Starts a new drawing: a resource group with a blank attachment is inserted at the caret, and
     * ink opens on it, all within the "InsertNewInk" undo group. Does nothing while ink is already
     * open.
     */
    @Override
    public void openNewInkEditor() {

        //open new ink
        if (inkEditorOpen) {
            return;
        }

        if (focussedRvg == null) {
            focusLastRvg();
        }

        // A group where isSelected is false gives split position 0.
        int currentSelection = (focussedRvg.isSelected() ? focussedRvg.getEditText().getSelectionStart() : 0);
        onInkEditorStarted("InsertNewInk");

        final RichViewGroup dummyRvg = focussedRvg.createChild(context, container, rvgFactory.getFactory("ResourceViewGroup"), currentSelection);
        setFocussedRvg(dummyRvg);

        ResourceViewGroup resRvg = ((ResourceViewGroup) focussedRvg);
        try {
            // If the blank attachment cannot be created, an error toast is shown and the undo
            // group is still closed.
            resRvg.setAttachment(new Attachment(context, null, 0, null, null, 0L, null, null), false);
        } catch (IOException e) {
            LOG4.error("Failed to create Attachment", e);
            ToastUtils.show(R.string.generic_error_try_again, Toast.LENGTH_LONG);
            endUndoGroup("InsertNewInk");
            return;
        }

        ensureResourceRvg();
        startInkEditor4(resRvg);
        endUndoGroup("InsertNewInk");
    }

    /**
     * Finds the first resource group whose attachment equals the given one and opens ink editing
     * on it; with no match nothing happens.
     */
    @Override
    public void addAttachment(Attachment dbResource) {
        // find the view holding this attachment and edit its ink
        final int count = container.getChildCount();
        RichViewGroup rvg;
        ResourceViewGroup resRvg;
        for (int i = 0; i < count; i++) {
            rvg = (RichViewGroup) container.getChildAt(i).getTag();
            if (rvg != null && rvg.isAttached()) {
                resRvg = (ResourceViewGroup) rvg;
                if (dbResource.equals(resRvg.attachment)) {
                    editInk2(resRvg);
                    break;
                }
            }
        }
    }

    /**
     * Stores the undo history under "SI_RVG_UNDO", the key restoreState reads back.
     */
    @Override
    public void saveState(Bundle data) {
        super.saveState(data);
        Bundle undoData = mUndoManager.saveState();
        if (undoData != null) {
            data.putBundle("SI_RVG_UNDO", undoData);
        }
    }

    @Override
    public boolean isEmpty() {

        // An open ink session counts as content, whatever the groups hold.
        if (inkEditorOpen) {
            // ink is open - definitely not empty
            return false;
        }

        // iterate over all children, check they're empty
        View child;
        RichViewGroup rvg;
        int count = container.getChildCount();
        for (int i = 0; i < count; i++) {
            child = container.getChildAt(i);
            if (child == null) {
                continue;
            }

            rvg = (RichViewGroup) child.getTag();
            // The note is empty only when every tagged child reports isEmpty; untagged children
            // are ignored.
            if (rvg != null && !rvg.isEmpty()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns the group at index, or null when there is no child or it has no tag.
     */
    @Override
    public RichViewGroup getViewAt(int index) {
        View child = container.getChildAt(index);
        return child != null ? (RichViewGroup) child.getTag() : null;
    }

    /**
     * Brings the toolbar in line with a group, then refreshes hints and the to-do count. Skipped
     * while `restoring` or for null, which is why bulk edits clear the flag before calling.
     */
    @Override
    protected void updateFocus(RichViewGroup rvg, boolean canScroll) {
        if (restoring || rvg == null) {
            return;
        }

        // Groups where isSelected is false get every button disabled, except tables, which keep
        // style buttons driven by viewRegistry while their list buttons are disabled.
        if (!rvg.isSelected()) {
            if (rvg instanceof TableViewGroup) {
                toolbar.resetButtonStates();
                toolbar.disableListButtons();
                rvg.setEditorCallback(viewRegistry);
                viewRegistry.updateToolbarActivation(toolbar);
            } else {
                toolbar.disableAllButtons();
            }

        } else {

            // Groups where isSelected holds enable every button and register viewRegistry and the
            // toolbar for span updates; with canScroll, stopInputFromKeyboard2 also runs.
            toolbar.activateAllButtons();
            rvg.setEditorCallback(viewRegistry);
            viewRegistry.updateToolbarActivation(toolbar);
            rvg.setSpanListener(toolbar);
            if (canScroll) {
                stopInputFromKeyboard2();
            }
        }
        updateHints();

        notifyToDoCountChanged();
    }


    /**
     * Removes the first resource group whose attachment equals the given one; with no match
     * nothing changes.
     */
    @Override
    public void updateAttachment(final Attachment attachment) {

        LOG4.debug("removeAttachment()::" + attachment.getUri());

        final int count = container.getChildCount();
        RichViewGroup rvg;
        ResourceViewGroup resRvg;
        for (int i = 0; i < count; i++) {
            rvg = (RichViewGroup) container.getChildAt(i).getTag();
            if (rvg != null && rvg.isAttached()) {
                resRvg = (ResourceViewGroup) rvg;
                if (attachment.equals(resRvg.attachment)) {
                    removeRvg(rvg);
                    break;
                }
            }
        }
    }

    /**
     * Returns the attachment of the first resource group whose URI equals uri, or null; a null uri
     * returns null.
     */
    @Override
    public Attachment getAttachmentByUri(Uri uri) {

        if (uri != null) {
            final int count = container.getChildCount();
            RichViewGroup rvg;
            ResourceViewGroup resRvg;
            for (int i = 0; i < count; i++) {
                rvg = (RichViewGroup) container.getChildAt(i).getTag();
                if (rvg != null && rvg.isAttached()) {
                    resRvg = (ResourceViewGroup) rvg;
                    if (resRvg.attachment != null && uri.equals(resRvg.attachment.getUri())) {
                        return resRvg.attachment;
                    }
                }
            }
        }

        return null;
    }

    /**
     * The hash is compared exactly; parseEnml lowercases hashes only for its resMap lookup, so a
     * caller passing a hash in another letter case finds no match.
     */
    @Override
    public Attachment getAttachmentByHash(String hash) {

        if (hash != null) {
            final int count = container.getChildCount();
            RichViewGroup rvg;
            ResourceViewGroup resRvg;
            for (int i = 0; i < count; i++) {
                rvg = (RichViewGroup) container.getChildAt(i).getTag();
                if (rvg != null && rvg.isAttached()) {
                    resRvg = (ResourceViewGroup) rvg;
                    if (resRvg.attachment != null && hash.equals(resRvg.attachment.hash)) {
                        return resRvg.attachment;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Swaps the attachment of the first group whose URI matches the old one, then calls release on
     * it, flags the note as changed and refreshes hints. Returns false when no group matches.
     */
    @Override
    public boolean replaceAttachment2(Attachment oldUri, Attachment newUri) {

        LOG4.debug("replaceAttachment()::" + oldUri.getUri() + "::newUri=" + newUri.getUri());

        final int count = container.getChildCount();
        RichViewGroup rvg;
        ResourceViewGroup resRvg;
        for (int i = 0; i < count; i++) {
            rvg = (RichViewGroup) container.getChildAt(i).getTag();
            if (rvg != null && rvg.isAttached()) {
                resRvg = (ResourceViewGroup) rvg;
                if (resRvg.attachment != null && oldUri.getUri().equals(resRvg.attachment.getUri())) {
                    resRvg.setAttachment(newUri, true);
                    rvg.release();
                    markChanged(true);
                    updateHints();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Gives focus to the last group's field; assumes at least one child exists.
     */
    @Override
    public void clearAll() {

        LinearLayout parent = container;
        View child = parent.getChildAt(parent.getChildCount() - 1);
        RichViewGroup rvg = (RichViewGroup) child.getTag();
        EvernoteEditText editText = rvg.getEditText();
        editText.requestFocus();
    }

    /**
     * Mirror of canUndo; the undo manager calls this to undo.
     */
    @Override
    public boolean canRedo(UndoAction action) {

        // Same index and stable-id guard as canUndo; only GroupAction instances are handled
        // without a view.
        if (action.isPerformedByView()) {

            final View targetView = getChildAt(action.getViewIndex());
            if (targetView != null) {
                Object tag = targetView.getTag();
                if (tag != null) {
                    RichViewGroup rvg = (RichViewGroup) tag;
                    if (rvg.getStableId() == action.getViewId()) {
                        return rvg.canRedo(action);
                    }
                }
            }
            return false;
        } else {
            if (action instanceof GroupAction) {
                return ((GroupAction) action).undoOn(this);
            }
        }

        return false;
    }

    /**
     * Empties the composer to a single empty group. Recording is off while views are removed, and
     * the history is cleared afterwards, so the reset cannot be undone.
     */
    @Override
    public void resetState() {
        super.resetState();

        if (mUndoManager != null) {
            mUndoManager.setEnabled(false);
        }

        container.removeAllViews();

        viewRegistry.clearActiveSpans();

        // Seeds the required group after everything has been removed.
        ensureNonEmpty();

        if (mUndoManager != null) {
            mUndoManager.clear();
            mUndoManager.setEnabled(true);
        }
    }

    /**
     * On the first attach, finds the enclosing scroll view and hooks mScrollListener to it;
     * without a scroll view the scroll hooks are skipped. The size listener is installed on every
     * attach.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (scrollView == null) {

            StretchScrollView view = findScrollView();
            scrollView = view;
            if (view == null) {
                return;
            }
            view.setSmoothScrollingEnabled(false);
            scrollView.setOnScrollChangedListener(mScrollListener);
            scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }

        if (scrollView != null) {

            ((InterceptableRelativeLayout) scrollView.getParent()).setSizeChangedListener(new InterceptableRelativeLayout.SizeChangedListener() {
                @Override
                public void onSizeChanged3(int w, int h, int oldw, int oldh) {

                    // skip re-layout when only the height shrank by more than the threshold
                    if (oldw == w && oldh - h > Evernote.getAppContext().getResources().getDimension(R.dimen.ab_height_tablet)) {
                        // Example: same width and a height drop larger than the ab_height_tablet
                        // dimension leaves the layout untouched; a smaller drop or any width
                        // change calls updateLayoutSize.
                        return;
                    }
                    updateLayoutSize();
                }
            });
        }
    }

    /**
     * Always reports false to the callback without stopping anything; debug builds also show a
     * toast.
     */
    @Override
    public void stopInkAndNotify(InkCallback callback) {

        if (ServiceLocator.features().isDebugEnabled()) {
            ToastUtils.showLongText("saveOpenInk() not implemented for Native Editor!!");
        }

        LOG4.warn("saveOpenInk() not implemented for Native Editor!!");
        callback.onResult(false);
    }


    /**
     * Mirror of addView: records GroupRemovedAction for tagged groups, lets inkContainer through,
     * and clears the history for any other view. resourceRvg is never recorded.
     */
    @Override
    public void removeView(@NonNull View child) {

        // The index is looked up in container before removal, because the recorded action needs
        // the position the group held.
        int index = container.indexOfChild(child);

        if (mUndoManager != null && index >= 0 && mUndoManager.canRecord()) {

            Object t = child.getTag();
            boolean suspend = true;

            if (t != null && t instanceof RichViewGroup) {
                RichViewGroup rvg = (RichViewGroup) t;
                if (rvg != resourceRvg) {
                    mUndoManager.recordAction(new GroupRemovedAction(index, rvg));
                }
                suspend = false;

            } else if (child == inkContainer) {
                suspend = false;
            }

            if (suspend) {
                mUndoManager.clear();
            }
        }
        super.removeView(child);
    }

    /**
     * Loads markup asynchronously: parseEnml runs on a new thread and the results are applied on
     * the handler's thread. The callback gets onComplete2 after a restore, or onError2 with the
     * parse error's text ("na" when there was none, as with empty input).
     */
    @Override
    public void setRichText(final CharSequence richText, final Map<String, Attachment> resMap, MetaInfo metaInfo, final CompletionCallback callback) {

        // Recording stays off until the posted runnable has finished, so neither the parse nor the
        // rebuild is recorded.
        mUndoManager.setEnabled(false);

        // parse the HTML on a separate thread
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {

                    List<Parcelable> savedRvgs = null;
                    Exception parseError = null;

                    try {
                        savedRvgs = parseEnml(richText, resMap);
                    } catch (Exception e) {
                        LOG4.error("setRichText()", e);
                        SystemUtils.reportException(e);
                        parseError = e;
                    }

                    final List<Parcelable> finalRvgs = savedRvgs;
                    final Exception finalParseError = parseError;

                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                            boolean dataError = false;

                            // return to UI thread to update views
                            try {

                                if (finalRvgs != null) {

                                    // Existing views are removed only once a result is available,
                                    // so a failed parse leaves the old content in place.
                                    container.removeAllViews();
                                    restoreRvgs(finalRvgs, false);
                                    if (callback != null) {
                                        callback.onComplete2();
                                    }
                                } else {
                                    dataError = true;
                                }

                            } catch (Exception e) {
                                // unexpected error during view construction ...
                                LOG4.error("setRichText()", e);
                                SystemUtils.reportException(e);
                                dataError = true;
                            }

                            if (dataError) {
                                if (callback != null) {
                                    callback.onError2(finalParseError == null ? "na" : finalParseError.toString());
                                }
                            }

                            // Runs after success and after failure, so recording is always turned
                            // back on once the posted runnable runs.
                            mUndoManager.clear();
                            mUndoManager.setEnabled(true);
                        }
                    });
                }
            }).start();

        } catch (Exception e) {
            LOG4.error("setRichText()::error=", e);
            SystemUtils.reportException(e);
            if (callback != null) {
                callback.onError2(e.toString());
            }
        }
    }

    /**
     * Calls back at once.
     */
    @Override
    public void bindActions(Editor editor, final ActionCallback actionCallback) {
        // The native editor has no editor page to switch to, so the note is set up at once.
        actionCallback.onAction();
    }

    /**
     * Passes the listener on to every registered factory, so groups built from now on report to
     * it; this relies on initViewGroups having already run in the constructor.
     */
    @Override
    public void setRichTextWatcher(RichTextListener watcher) {
        super.setRichTextWatcher(watcher);

        // give it a reference to this bubble for callbacks
        rvgFactory.setRichTextListener(richTextListener);
    }

    /**
     * Puts plain text into the first group and moves the caret to its end, with recording off and
     * `restoring` set, so the change is neither an undo step nor a focus update. Null or empty
     * text does nothing.
     */
    @Override
    public void setSimpleText(CharSequence richText) {

        if (richText == null || richText.length() == 0) {
            return;
        }

        if (mUndoManager != null) {
            mUndoManager.setEnabled(false);
        }

        restoring = true;
        // Assumes the composer has at least one child.
        RichViewGroup rvg = (RichViewGroup) container.getChildAt(0).getTag();

        EvernoteEditText editText = rvg.getEditText();
        editText.setText(richText);
        editText.setSelection(editText.getText().length());
        restoring = false;

        if (mUndoManager != null) {
            mUndoManager.clear();
            mUndoManager.setEnabled(true);
        }

        super.setSimpleText(richText);
    }

    @Override
    protected void insertTextNow(String s) {
        // NO OP -- not supported in Native Editor
    }

    @Override
    protected io.reactivex.Completable buildTextInsertion(String richText) {
        // NO OP -- not supported in Native Editor
        return null;
    }

    /**
     * Writes the full note document: a header and root element, then each group in order. Untagged
     * children are skipped except at inkStartIndex, where the ink groups that getDraftResources
     * stored under ink_rvgs_tag are written instead; getDraftResources must therefore run first.
     * The tag is cleared in the finally, so those groups are not written again.
     */
    @Override
    protected synchronized void writeEnml(BufferedWriter writer) throws IOException {

        try {
            restoring = true;

            writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
                    "<!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\">" +
                    "<en-note style=\"word-wrap: break-word; -webkit-nbsp-mode: space; -webkit-line-break: after-white-space;\">");

            ArrayList data = (ArrayList) container.getTag(R.id.ink_rvgs_tag);

            int count = container.getChildCount();
            View child;
            for (int i = 0; i < count; i++) {
                child = container.getChildAt(i);
                if (child == null) {
                    continue;
                }
                StringBuilder html = new StringBuilder("");
                RichViewGroup rvg = (RichViewGroup) child.getTag();
                if (rvg != null) {
                    // Text groups are written with true here, unlike getEnml.
                    if ("EditTextViewGroup".equals(rvg.getContentText())) {

                        rvg.appendText(true, html);

                    } else if ("BulletViewGroup".equals(rvg.getContentText())
                            || "NumBulletViewGroup".equals(rvg.getContentText())) {
                        // Same list-run step as in getEnml: buildListHtml returns the index after
                        // the run and i-- offsets the loop increment.
                        i = buildListHtml(i, html, true);
                        i--;
                    } else {
                        rvg.appendText(false, html);
                    }
                } else if (i == inkStartIndex && data != null) {

                    // part of the InkBlock representation: write it directly
                    for (RichViewGroup childRvg : (ArrayList<RichViewGroup>) data) {
                        // Each page of the open ink block is written in order.
                        childRvg.appendText(true, html);
                    }
                }
                writer.append(html.toString());
            }

            writer.append("</en-note>");

            writer.flush();
        } finally {
            restoring = false;
            container.setTag(R.id.ink_rvgs_tag, null);
        }
    }

    /**
     * Ends the ink session. Save and focus-lost closes build a block from the returned pages; any
     * other reason puts back the groups that were under ink. The view changes are posted to the UI
     * thread, and the ink fragment is removed and the "InkEditor" undo group closed in every path.
     */
    @Override
    protected synchronized void closeInkEditor(@Nullable List<Attachment2> inkResults, final InkControlListener.CloseReason reason) {

        LOG4.debug("getInkResultAndSave()::mUnderEditRVGInkBlockOffset=" + inkStartIndex + "::reason=" + reason);


        // -1 means no session is open, so callers are told that nothing was saved.
        if (inkStartIndex == -1) {
            notifyInkCallbacks(false);
            return;
        }
        if (inkResults == null) {
            inkResults = Collections.emptyList();
        }

        ResourceBlock inkResponse = null;
        try {
            if (reason != InkControlListener.CloseReason.ReasonSave && reason != InkControlListener.CloseReason.ReasonFocusLost) {
                // discarded: put back the groups that were under edit
                inkResponse = new ResourceBlock();
                inkResponse.rvgs = rvgUnderInk;
                inkResponse.hasNewRvgs = false;
                // The restored focus page is the clicked picture's offset within the block.
                // Example: inkStartIndex 3 and inkClickIndex 5 give 2.
                inkResponse.insertIndex = inkClickIndex - inkStartIndex;

            } else {
                inkResponse = createInkRvgBlock(inkResults);
                // When pages are kept, focus goes to the page the ink editor was scrolled to,
                // rounded to a whole index.
                inkResponse.insertIndex = Math.round(inkFragment.getPageScrollPos());
                replaceRedrawnInk(inkResponse);
            }
        } finally {
            // Cleared even if building the block throws, so the composer never stays in ink mode.
            inkEditorOpen = false;

            final ResourceBlock finalInkResponse = inkResponse;

            // remove preview image (if any)
            handler.post(new Runnable() {

                @Override
                public void run() {
                    try {
                        // return to UI thread to update views
                        try {

                            // Drops the preview group and makes the scroll view scrollable again
                            // before the pages go back.
                            removeInkPreview();
                            scrollView.setScrollable(true);

                            // A focus-lost close passes false, so focus stays wherever the user
                            // moved it.
                            insertInkResults(finalInkResponse, reason != InkControlListener.CloseReason.ReasonFocusLost);

                            LOG4.debug("addInkRVGBlockToRoot::done::finalInkResponse.isChanged=" + finalInkResponse.hasNewRvgs);
                            if (finalInkResponse.hasNewRvgs) {
                                markChanged(true);
                            }

                            updateHints();

                        } catch (Exception e) {
                            LOG4.error("saving ink exception", e);
                        }
                    } finally {
                        try {
                            // Cleanup failures are ignored so that the toolbar reset and the
                            // callback notification below always run.
                            container.removeView(inkContainer);
                            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                            ft.remove(inkFragment);
                            ft.commitAllowingStateLoss();
                            endUndoGroup("InkEditor");
                        } catch (Exception e) {
                            // ignored
                        } finally {
                            toolbar.setInkMode(false);
                            notifyInkCallbacks(true);
                        }
                    }
                }
            });
        }
    }


    /**
     * A page drawn again over an ink picture of the note takes its place in the draft (the page
     * keeps its name in the picture's signature): the old picture's row and file are removed.
     */
    private void replaceRedrawnInk(ResourceBlock block) {
        // Works only when the draft is a DraftNote and the block has pages.
        if (block.rvgs == null || !(fragment.draft instanceof DraftNote)) {
            return;
        }
        for (RichViewGroup rvg : block.rvgs) {
            Attachment redrawn = ((ResourceViewGroup) rvg).attachment;
            for (RichViewGroup under : rvgUnderInk) {
                Attachment source = ((ResourceViewGroup) under).attachment;
                try {
                    // A new page replaces an old picture when their signatures share the same
                    // "name" value and the old group is not reused in the new block; a failure for
                    // one pair is logged and the rest continue.
                    if (!block.rvgs.contains(under) && source.inkSignature != null && redrawn.inkSignature != null
                            && source.inkSignature.toJson().optString("name").equals(redrawn.inkSignature.toJson().optString("name"))) {
                        ((DraftNote) fragment.draft).replaceResource(context, source, redrawn, fragment.getAccount().getAccountInfo());
                    }
                } catch (Exception e) {
                    LOG4.error("replaceRedrawnInk", e);
                }
            }
        }
    }

    /**
     * Shows the keyboard for the last text group after 200 ms.
     */
    @Override
    public void resetInkState() {
        showKeyboardFor(getOrCreateLastTextRvg().getEditText(), 200);
    }


    /**
     * Collects every attachment the note needs: those held by resource groups, those inside
     * tables, the pages of an open ink session and draftResources. As a side effect, the open
     * session's groups are stored in container's ink_rvgs_tag for writeEnml to use.
     */
    @Override
    public List<DraftResource> getDraftResources() {

        List<DraftResource> resources = new ArrayList<>();
        final int count = container.getChildCount();
        RichViewGroup rvg;

        // Untagged children are skipped.
        for (int i = 0; i < count; i++) {
            rvg = (RichViewGroup) container.getChildAt(i).getTag();
            if (rvg == null) {
                continue;
            }
            if (rvg.isAttached()) {
                Attachment a = ((ResourceViewGroup) rvg).getAttachment();
                if (a != null) {
                    resources.add(a);
                }
            } else if (rvg instanceof TableViewGroup) {
                // get attachments (if any)
                List<DraftResource> tableResources = ((TableViewGroup) rvg).getDraftResources();
                if (tableResources != null && tableResources.size() > 0) {
                    resources.addAll(tableResources);
                }
            }
        }
        // fetch any intermediate resources from a partially-saved ink block
        List<RichViewGroup> inkRvgs = getRunningInkRvgs();

        // Pages of an unsaved ink session are listed too, so they are stored with the draft even
        // before the session closes.
        if (inkRvgs != null && !inkRvgs.isEmpty()) {
            // make a note of them, will be needed when writing ENML
            container.setTag(R.id.ink_rvgs_tag, inkRvgs);
            for (RichViewGroup inkRvg : inkRvgs) {
                if (inkRvg.isAttached()) {
                    Attachment a = ((ResourceViewGroup) inkRvg).getAttachment();
                    if (a != null) {
                        resources.add(a);
                    }
                }
            }
        }

        if (draftResources != null && draftResources.size() > 0) {
            resources.addAll(draftResources);
        }

        return resources;
    }

    /**
     * Refreshes the toolbar and flags the note as changed, only while the fragment is attached.
     */
    @Override
    public void refreshViews() {
        NewNoteFragment fragment = this.fragment;
        if (fragment != null && ((NativeEditorNoteFragment) fragment).isAttachedToActivity()) {
            fragment.refreshToolbar();
            markChanged(false);
        }
    }

    /**
     * Hands over the list right away, on the caller's thread.
     */
    @Override
    public void loadDraftResources(final ItemConsumer<List<DraftResource>> callback) {
        callback.accept(getDraftResources());
    }

    /**
     * Opens an undo group under the given name; each caller closes it with endUndoGroup and the
     * same name.
     */
    @Override
    protected void onInkEditorStarted(String undoMessage) {
        mUndoManager.beginGroup(undoMessage);
    }

    /**
     * Fills the list with all tagged groups in order, leaving out resourceRvg; any previous
     * contents are cleared first.
     */
    @Override
    public void setViews(List<RichViewGroup> viewsToFill) {
        viewsToFill.clear();
        //get views in editor
        View childView;
        RichViewGroup view;
        int size = container.getChildCount();

        for (int i = 0; i < size; i++) {

            childView = container.getChildAt(i);
            view = (RichViewGroup) container.getChildAt(i).getTag();
            if (view != null && view != resourceRvg) {
                viewsToFill.add(view);
            }
        }

    }

    /**
     * Returns the trimmed text of the first group when isSelected holds for it; otherwise, or on
     * error, returns null.
     */
    @Override
    public String getRichText() {

        try {
            RichViewGroup rvg = (RichViewGroup) container.getChildAt(0).getTag();
            if (rvg != null && rvg.isSelected()) {
                return rvg.getEditText().getText().toString().trim();
            }
        } catch (Exception e) {
            LOG4.error("getSampleTitle()", e);
            SystemUtils.reportException(e);
        }

        return null;
    }


}
