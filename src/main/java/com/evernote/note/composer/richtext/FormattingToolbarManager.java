/*
 * Drives the rich-text formatting bar: it binds the bar's buttons into a key-to-view map, tracks
 * which of three states the bar is in, and turns state changes into delayed visibility updates on
 * the host container. Callers are expected to call bindButtons before attachToContainer and
 * setClickListener, since most methods dereference the bound buttons and the container without
 * null checks. State changes go through scheduleVisibilityUpdate, which posts a VisibilityUpdater;
 * a shared lock and the pendingVisibilityChange field let only the most recently posted update
 * apply and report to the host. Button keys double as preference values, recording the scroll
 * anchor, the last list format and the three most recent text formats.
 */
package com.evernote.note.composer.richtext;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.MenuRes;

import com.evernote.PrefKeys;
import com.evernote.R;
import com.evernote.client.gtm.tests.FormattingBarExperiment;
import com.evernote.ui.FormattingBar;
import com.evernote.ui.helper.AppHelper;
import com.evernote.ui.widget.EvernoteEditText;
import com.evernote.util.ActivityTracker;
import com.evernote.util.CollectionUtils;
import com.evernote.util.KeyboardUtils;
import com.evernote.util.SystemServices;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import logging2.TagLogger;

public class FormattingToolbarManager implements EvernoteEditText.BackPressListener {
    protected static final TagLogger LOG = TagLogger.forTag(FormattingToolbarManager.class.getSimpleName());

    /**
     * Ids of the indent and outdent buttons; onButtonClicked clears their activated state after a
     * click so they act as one-shot actions rather than toggles.
     */
    private static final Collection<Integer> ignoredClickIds = Arrays.asList(R.id.format_indent_right, R.id.format_indent_left);

    /**
     * Callbacks into the screen that owns the container; it receives state changes and supplies
     * the auto-show and enabled switches read by createAutoShowAction, attachToContainer and
     * setInkMode.
     */
    public interface ToolbarHost {

        void setRichTextActive(boolean active);

        boolean isAutoShowEnabled();

        boolean isRichTextToolbarEnabled();

        /**
         * Called from VisibilityUpdater with the state before the switch first, then the current
         * state, or HIDDEN while the toolbar is disabled.
         */
        void onStateChanged(ToolbarState fromState, ToolbarState toState);

        void onHostRefresh();
    }

    /**
     * Hooks for menu creation, item clicks and button binding, stored by setActionListener.
     */
    public interface ToolbarActionListener {
        void onMenuCreated(Menu menu);

        boolean onMenuItemClicked(MenuItem item);

        void onButtonBound(View button);
    }


    /**
     * Base for listeners that need only some hooks: item clicks report not handled by returning
     * false, and the other two hooks stay abstract.
     */
    public static abstract class NoOpMenuListener implements ToolbarActionListener {
        @Override
        public boolean onMenuItemClicked(MenuItem item) {
            return false;
        }
    }

    /**
     * The flag says whether the soft keyboard may stay open in that state, which LANDSCAPE alone
     * forbids. getMode exposes the ordinal, so FULL is 0, LANDSCAPE 1 and HIDDEN 2, and reordering
     * the constants changes those values.
     */
    public enum ToolbarState {
        FULL(true),
        LANDSCAPE(false),
        HIDDEN(true);

        boolean allowKeyBoard;

        ToolbarState(boolean allowKeyboard) {
            this.allowKeyBoard = allowKeyboard;
        }
    }

    /**
     * Starts HIDDEN; attachToContainer replaces it from preferences and orientation, and
     * toggleToolbar, refreshLayout and applyVisibilityState move it later.
     */
    private ToolbarState currentState;
    /**
     * Filled by bindButtons; the keys are the strings stored in preferences, and indent and
     * outdent are left out, so they have no key.
     */
    private Map<String, View> buttonsByKey;

    /**
     * Guards pendingVisibilityChange and the visibility switch between the scheduling caller and
     * the posted runnable.
     */
    private final Object lock = new Object();

    /**
     * Set when the keyboard is hidden for a state change, so the next visibility update waits 300
     * ms instead of 100 ms; cleared after each scheduling.
     */
    private boolean delayAnimation;
    /**
     * Read by applyVisibilityState and refreshLayout when the new state does not allow the
     * keyboard.
     */
    private boolean keyboardShowing;

    private Context context;
    private ViewGroup container;
    private FormattingBar formattingBar;
    private ToolbarHost host;

    private View[] listButtons;
    private View[] toggleButtons;
    private PopupWindow popup;
    /**
     * While true, VisibilityUpdater makes the container GONE and reports HIDDEN whatever
     * currentState is.
     */
    private boolean toolbarDisabled = false;
    /**
     * The most recently posted update; an older runnable that finds a different object here skips
     * its change.
     */
    private VisibilityUpdater pendingVisibilityChange;

    public ImageView attachButton = null;
    public View boldButton = null;
    public View italicsButton = null;
    public View underlineButton = null;
    public View strikethroughButton = null;
    public View superscriptButton = null;
    public View subscriptButton = null;
    public View horizontalRuleButton = null;
    public View bulletButton = null;
    public View numberedListButton = null;
    public View checkboxButton = null;
    public View indentButton = null;
    public View outdentButton = null;
    public View highlightButton = null;

    public ToolbarActionListener actionListener;

    public FormattingToolbarManager(Context context) {
        TagLogger.verbose("ToolbarManager::create");
        buttonsByKey = new HashMap<>();
        currentState = ToolbarState.HIDDEN;
        this.context = context;
    }

    @MenuRes
    public int getMenuResId() {
        return R.menu.ink_formatting_toolbar;
    }


    /**
     * Reads the recent-format preference, a comma-separated list of button keys with the newest
     * first, and maps each key to its view; an empty or missing value gives an empty list. Each
     * call builds a fresh list, so the caller may edit it.
     */
    private List<View> loadRecentButtons() {
        final String listStr = PrefKeys.prefLast3TextFormat.getValue();
        String[] list = TextUtils.isEmpty(listStr) ? new String[0] : listStr.split(",");
        final List<View> buttons = new ArrayList<>();
        for (final String key : list) {
            buttons.add(buttonsByKey.get(key));
        }
        return buttons;
    }

    /**
     * A disabled toolbar preference wins over orientation; otherwise FULL in portrait and
     * LANDSCAPE in landscape.
     */
    private FormattingToolbarManager.ToolbarState resolveState() {
        if (!PrefKeys.prefRichTextToolbarEnabled.getValue()) {
            return ToolbarState.HIDDEN;
        }

        return resolveOrientationState();
    }

    /**
     * Hides the keyboard; the next visibility update is delayed if the keyboard
     * was showing.
     */
    private void applyKeyboardState() {
        // Recorded before hiding, because scheduleVisibilityUpdate reads and clears it when
        // choosing the delay.
        delayAnimation = keyboardShowing;
        KeyboardUtils.hideKeyboard(context, formattingBar);
    }

    /**
     * True only when all three list buttons are enabled; the activate methods use it so no list
     * format is turned on while any list button is disabled.
     */
    private boolean areListButtonsEnabled() {
        return numberedListButton.isEnabled()
                && bulletButton.isEnabled()
                && checkboxButton.isEnabled();
    }

    /**
     * Hides the container at once, then posts the real switch for later. The update object is
     * recorded as pending under the lock, so a later call replaces it and the earlier posted
     * runnable does nothing; for example two toggles 50 ms apart leave only the second one to
     * apply.
     */
    private void scheduleVisibilityUpdate(ToolbarState oldState) {
        synchronized (lock) {
            LOG.debug("onRichTextBarStateChanged " + currentState);
            // Views are changed directly only on the main thread; from other threads the posted
            // runnable does the work.
            if (AppHelper.isOnMainThread()) {
                container.setVisibility(View.INVISIBLE);
            }

            // 300 ms after the keyboard was hidden, 100 ms otherwise.
            final long DELAY_VIEW_MS = delayAnimation ? 300 : 100;
            pendingVisibilityChange = new VisibilityUpdater(currentState, oldState);
            // The runnable gets the new state first and the old state second.
            container.postDelayed(pendingVisibilityChange, DELAY_VIEW_MS);

            // Reset so only the update right after hiding the keyboard gets the longer delay.
            delayAnimation = false;
        }
    }

    /**
     * Tells the bar which button to bring back on its next restore, using the key saved by
     * saveFocusedButton; an unknown or missing key leaves the bar as it is.
     */
    private void restoreScrollPosition() {
        if (isHidden()) {
            return;
        }

        String lastExposed = PrefKeys.prefRichTextToolbarScrollState.getValue();
        View viewToRestore = buttonsByKey.get(lastExposed);
        if (viewToRestore != null) {
            formattingBar.setRestoreScrollToChild(viewToRestore);
        }
    }

    /**
     * Scrolls now and also records the button as the target of later restores.
     */
    private void scrollToButton(String key) {
        View button = buttonsByKey.get(key);
        if (button != null) {
            formattingBar.scrollToChild(button);
            formattingBar.setRestoreScrollToChild(button);
        }
    }

    /**
     * Null for either argument leaves that property unchanged on all three list buttons; the
     * second value goes straight to setEnabled, so true enables. Indent and outdent are disabled
     * on every call: resetButtons passes (false, null) and ends with the list buttons deactivated,
     * their enabled flags untouched, and indent disabled.
     */
    private void updateListButtons(Boolean activate, Boolean disable) {
        for (View button : listButtons) {
            if (activate != null) {
                button.setActivated(activate);
            }
            if (disable != null) {
                button.setEnabled(disable);
            }
        }
        setIndentButtonsEnabled(false);
    }

    /**
     * Always deactivates the four toggle buttons; a non-null argument goes to setEnabled, so true
     * enables and null leaves enabled as it was.
     */
    private void updateToggleButtons(Boolean disable) {
        for (View button : toggleButtons) {
            button.setActivated(false);
            if (disable != null) {
                button.setEnabled(disable);
            }
        }
    }

    /**
     * Back presses from the edit text leave the toolbar unchanged.
     */
    @Override
    public void onBackPressed() {

    }

    public View getOutdentButton() {
        return outdentButton;
    }

    public View getNumberedListButton() {
        return numberedListButton;
    }

    public boolean hasCheckboxButton() {
        return checkboxButton != null;
    }


    /**
     * Hides the toolbar if it is currently shown.
     */
    public void hideIfVisible() {
        if (isHidden()) {
            return;
        }
        toggleToolbar();
    }

    public boolean isHidden() {
        return currentState == ToolbarState.HIDDEN;
    }

    /**
     * The current toolbar state as an int: the ordinal of its {@link ToolbarState}.
     */
    public int getMode() {
        return currentState.ordinal();
    }

    /**
     * Asks for a new layout pass of the toolbar, so its button views have their final bounds.
     */
    public void validateControls() {
        if (container != null) {
            container.requestLayout();
        }
    }

    /**
     * Makes the toolbar's container visible unless the toolbar is hidden.
     */
    public void showToolbar() {
        if (container != null && !isHidden()) {
            container.setVisibility(View.VISIBLE);
        }
    }

    /**
     * fromState holds the state being switched to and toState the state switched from, as passed
     * by scheduleVisibilityUpdate.
     */
    private class VisibilityUpdater implements Runnable {
        private final ToolbarState fromState;
        private final ToolbarState toState;

        VisibilityUpdater(ToolbarState fromState, ToolbarState toState) {
            this.fromState = fromState;
            this.toState = toState;
        }

        @Override
        public void run() {
            synchronized (lock) {
                if (this != pendingVisibilityChange) {
                    // switched modes while we were waiting. ignore this change
                    return;
                }

                LOG.debug("Switching visibility " + fromState);

                // VISIBLE only for a non-hidden state while the toolbar is enabled; GONE
                // otherwise, so the bar takes no layout space.
                final int newVis = fromState != ToolbarState.HIDDEN && !toolbarDisabled ? View.VISIBLE : View.GONE;

                // When visibility already matches, a layout pass is requested instead; a bar shown
                // before a FULL to LANDSCAPE switch stays VISIBLE but is still laid out again.
                final boolean isVisChanging = container.getVisibility() != newVis;
                if (isVisChanging) {
                    container.setVisibility(newVis);
                } else {
                    container.requestLayout();
                }

                // Reads currentState at run time rather than the captured state, so the host hears
                // the latest state.
                host.onStateChanged(toState, !toolbarDisabled ? currentState : FormattingToolbarManager.ToolbarState.HIDDEN);
            }
        }
    }

    /**
     * Records format history only when the clicked button ended up activated; a click that
     * deactivates a button changes nothing.
     */
    public void onButtonClicked(final View button) {
        if (!button.isActivated()) {
            return;
        }

        // List buttons: the key of the chosen list type is kept as the last list format.
        if (com.evernote.util.CollectionUtils.containsObject(button, listButtons)) {
            PrefKeys.prefLastListFormat.setValue(getButtonKey(button));
        } else if (CollectionUtils.containsObject(button, toggleButtons)) {
            // Toggle buttons: move the clicked one to the front of a recent list of at most three.
            // With "bold,italics,underline" stored, clicking highlight drops underline and gives
            // "highlight,bold,italics"; clicking italics instead gives "italics,bold,underline".
            List<View> buttons = loadRecentButtons();
            if (buttons.contains(button)) {
                buttons.remove(button);
            } else if (buttons.size() == 3) {
                buttons.remove(buttons.size() - 1);
            }
            buttons.add(0, button);
            String[] keys = new String[buttons.size()];
            for (int i = 0; i < keys.length; i++) {
                keys[i] = getButtonKey(buttons.get(i));
            }
            final String buttonList = TextUtils.join(",", keys);
            PrefKeys.prefLast3TextFormat.setValue(buttonList);
        }

        // indent and outdent buttons do not stay activated
        if ((button instanceof TextView || button instanceof ImageView) && ignoredClickIds.contains(button.getId())) {
            button.setActivated(false);
        }
    }

    /**
     * Re-evaluates the toolbar state for the current orientation and restores
     * the scroll position of the formatting bar.
     */
    public void refreshLayout() {
        if (isHidden()) {
            return;
        }

        // Saved before the bar's scroll state is reset and before the state may change, since
        // saveFocusedButton does nothing while hidden.
        saveFocusedButton();
        formattingBar.resetScrollable();

        ToolbarState oldState = currentState;

        ToolbarState newState = resolveOrientationState();
        if (newState != oldState) {
            // A switch to a state that forbids the keyboard, such as portrait to landscape while
            // the keyboard is up, hides the toolbar instead.
            boolean fromClipBoard = !newState.allowKeyBoard && keyboardShowing;
            currentState = fromClipBoard ? ToolbarState.HIDDEN : newState;
            scheduleVisibilityUpdate(oldState);
        }

        // Runs even when the state is unchanged, giving the new layout 150 ms before the saved
        // button is brought back; restoreScrollPosition checks for HIDDEN again at that time.
        container.postDelayed(new Runnable() {
            @Override
            public void run() {
                restoreScrollPosition();
                container.requestLayout();
            }
        }, 150);
    }

    public void notifyHost() {
        host.onHostRefresh();
    }

    /**
     * Unlike resolveState, ignores the enabled preference.
     */
    private ToolbarState resolveOrientationState() {
        final Context context = this.context;
        if (ActivityTracker.isLandscape(context)) {
            return ToolbarState.LANDSCAPE;
        }

        return ToolbarState.FULL;
    }

    /**
     * The argument goes to setEnabled on each list button; indent and outdent are disabled either
     * way.
     */
    public void setListButtonsEnabled(final boolean enable) {
        updateListButtons(null, enable);
    }

    public void disableListButtons() {
        updateListButtons(null, false);
    }


    /**
     * Recomputes the state from preference and orientation and always schedules an update, even
     * when the state is unchanged, so the container is at least laid out again. The argument
     * enables the highlight button only while it is visible.
     */
    public void applyVisibilityState(final boolean buttonsActivated) {
        final ToolbarState oldState = currentState;
        final ToolbarState newState = resolveState();

        currentState = newState;
        // Entering LANDSCAPE with the keyboard up closes the keyboard and lengthens the coming
        // delay.
        if (!currentState.allowKeyBoard && keyboardShowing) {
            applyKeyboardState();
        }

        scheduleVisibilityUpdate(oldState);

        if (highlightButton.getVisibility() == View.VISIBLE) {
            highlightButton.setEnabled(buttonsActivated);
        }
        restoreScrollPosition();
    }

    /**
     * With the new formatting bar the preference is forced on; otherwise it stores whether the bar
     * is shown now, so a bar hidden now resolves to HIDDEN the next time resolveState runs.
     */
    public void toggleRichTextEnabled() {
        if (FormattingBarExperiment.Companion.isNewFormattingBarEnabled()) {
            PrefKeys.prefRichTextToolbarEnabled.setValue(true);
        } else {
            PrefKeys.prefRichTextToolbarEnabled.setValue(!isHidden());
        }

    }

    /**
     * Stores the key of the first visible button as the scroll anchor; a bar that is not
     * scrollable or is hidden leaves the stored value alone.
     */
    public void saveFocusedButton() {
        if (!formattingBar.isScrollable() || isHidden()) {
            return;
        }
        View visibleChild = findVisibleButton();
        if (visibleChild == null) {
            return;
        }

        PrefKeys.prefRichTextToolbarScrollState.setValue(getButtonKey(visibleChild));
    }

    /**
     * Reverse lookup by identity over the map; returns null for a view that was not registered,
     * such as indent or outdent.
     */
    private String getButtonKey(View button) {
        for (Map.Entry<String, View> entry : buttonsByKey.entrySet()) {
            if (entry.getValue() == button) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * At the end of the scroll range the last list button, the numbered list, is the anchor;
     * otherwise the first visible toggle button, then the first visible list button, or null if
     * none is visible.
     */
    private View findVisibleButton() {
        if (formattingBar.isScrolledToEnd()) {
            return listButtons[listButtons.length - 1];
        }
        for (View button : toggleButtons) {
            if (formattingBar.isViewVisible(button)) {
                return button;
            }
        }
        for (View button : listButtons) {
            if (formattingBar.isViewVisible(button)) {
                return button;
            }
        }

        return null;
    }

    public void scrollToCheckbox() {
        scrollToButton("checkbox");
    }

    /**
     * The formatting bar, or null until bindButtons has run.
     */
    public View getToolbarView() {
        return formattingBar;
    }

    /**
     * True once bindButtons has run.
     */
    public boolean areViewsInitialized() {
        return formattingBar != null;
    }

    /**
     * True while the popup with the further formatting buttons is showing.
     */
    public boolean isExpanded() {
        return popup != null && popup.isShowing();
    }

    /**
     * The current state is used as both sides of the update, since the state itself does not
     * change here; before attachToContainer there is no container, so the flag is only stored.
     */
    public void setToolbarEnabled(boolean isEnabled) {
        final boolean oldState = toolbarDisabled;
        toolbarDisabled = !isEnabled;

        // only notify the host when the state actually changes
        if (oldState != toolbarDisabled && container != null) {
            scheduleVisibilityUpdate(currentState);
        }
    }

    /**
     * Swaps the container's children for the bound bar filling it, picks the starting state, then
     * applies the host's enabled switch. Called before bindButtons, it leaves the container's
     * children as they are; host is read at once, so it must not be null.
     */
    public void attachToContainer(ViewGroup container, ToolbarHost host) {
        this.container = container;
        if (formattingBar != null) {
            container.removeAllViews();
            this.container.addView(formattingBar, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        this.host = host;
        currentState = resolveState();
        setToolbarEnabled(host.isRichTextToolbarEnabled());
    }

    /**
     * The bar is hidden while the ink editor is open; when it closes the host decides again.
     */
    public void setInkMode(boolean inkMode) {
        // Before a host is attached, leaving ink mode counts as enabled.
        setToolbarEnabled(!inkMode && (host == null || host.isRichTextToolbarEnabled()));
    }

    public void setIndentButtonsEnabled(boolean enable) {
        outdentButton.setEnabled(enable);
        indentButton.setEnabled(enable);
    }

    /**
     * Only collapsing is asked for: the popup with the further formatting buttons closes.
     */
    public void setFormattingExpanded(boolean expanded) {
        if (!expanded && popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    /**
     * Does nothing before getOrCreatePopup has built the popup; exceptions thrown while showing
     * are caught and dropped.
     */
    public void showPopupBelow(View anchor) {
        try {
            if (popup != null) {
                popup.showAsDropDown(anchor, 0, 0);
            }
        } catch (Exception e) {

        }
    }

    /**
     * The highlight button's enabled flag is set only while that button is visible.
     */
    public void showAndHighlight(boolean resumeButtonState) {
        if (isHidden()) {
            toggleToolbar();
        }
        if (highlightButton.getVisibility() == View.VISIBLE) {
            highlightButton.setEnabled(resumeButtonState);
        }
    }

    /**
     * Switches between the hidden state and the state for the current orientation.
     */
    public void toggleToolbar() {
        if (!isHidden()) {
            saveFocusedButton();
        }
        ToolbarState oldState = currentState;
        // Hidden goes to the orientation state without checking the enabled preference; any other
        // state goes to HIDDEN. The scroll anchor is saved when closing and restored when opening.
        ToolbarState newState = isHidden() ? resolveOrientationState() : ToolbarState.HIDDEN;
        currentState = newState;
        if (!isHidden()) {
            restoreScrollPosition();
        }
        scheduleVisibilityUpdate(oldState);
    }

    /**
     * Enables indent and outdent along with the bullet list; nothing changes unless all list
     * buttons are enabled.
     */
    public void activateBulletList() {
        if (areListButtonsEnabled()) {
            bulletButton.setActivated(true);
            setIndentButtonsEnabled(true);
        }
    }

    /**
     * Unlike the other list types, leaves the indent buttons as they are.
     */
    public void activateCheckbox() {
        if (areListButtonsEnabled()) {
            checkboxButton.setActivated(true);
        }
    }

    public void activateNumberedList() {
        if (areListButtonsEnabled()) {
            numberedListButton.setActivated(true);
            setIndentButtonsEnabled(true);
        }
    }

    /**
     * Builds the popup once; later calls return the same one and ignore the layout argument. Its
     * size comes from the ink selector dimensions, and being focusable and outside-touchable, it
     * closes on a touch outside it.
     */
    public PopupWindow getOrCreatePopup(int layout) {
        if (popup == null) {
            final LayoutInflater inflater = SystemServices.getLayoutInflater(context);
            View view = inflater.inflate(layout, null);
            popup = new PopupWindow(view);
            int dialogWidth = (int) context.getResources().getDimension(R.dimen.ink_selector_toolbar_width);
            int dialogHeight = (int) context.getResources().getDimension(R.dimen.ink_selector_toolbar_height);
            Drawable buttonBackground = context.getResources().getDrawable(R.drawable.menu_ink_palette_bg);
            popup.setBackgroundDrawable(buttonBackground);
            popup.setWidth(dialogWidth);
            popup.setHeight(dialogHeight);
            // The popup does not need the input method, so it may be placed over the keyboard.
            popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
            popup.setFocusable(true);
            popup.setOutsideTouchable(true);
            view.bringToFront();
            popup.update();
        }
        return popup;
    }

    public void setActionListener(ToolbarActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Looks up each button in the bar, registers it under its preference key, and builds the
     * toggle and list groups; must run before any method that touches the buttons.
     */
    public void bindButtons(FormattingBar formattingBar) {
        this.formattingBar = formattingBar;
        // The attach button is mapped, and so gets the click listener, only with the new
        // formatting bar.
        if (FormattingBarExperiment.Companion.isNewFormattingBarEnabled()) {
            attachButton = (ImageView) formattingBar.findViewById(R.id.formatting_attach);
            buttonsByKey.put("attach", attachButton);
        }

        boldButton = formattingBar.findViewById(R.id.rich_toolbar_bold_button);
        buttonsByKey.put("bold", boldButton);

        italicsButton = formattingBar.findViewById(androidx.core.R.id.italic);
        buttonsByKey.put("italics", italicsButton);


        underlineButton = formattingBar.findViewById(R.id.rte_toolbar_underline_action);
        buttonsByKey.put("underline", underlineButton);

        strikethroughButton = formattingBar.findViewById(R.id.strikethrough_button);
        buttonsByKey.put("strikethrough", strikethroughButton);

        highlightButton = formattingBar.findViewById(R.id.format_highlight);
        buttonsByKey.put("highlight", highlightButton);

        superscriptButton = formattingBar.findViewById(R.id.superscript_button);
        buttonsByKey.put("superscript", superscriptButton);

        subscriptButton = formattingBar.findViewById(R.id.subscript_button);
        buttonsByKey.put("subscript", subscriptButton);

        horizontalRuleButton = formattingBar.findViewById(R.id.horizontal_rule_button);
        buttonsByKey.put("horizontalrule", horizontalRuleButton);

        bulletButton = formattingBar.findViewById(R.id.rich_toolbar_markup_list_button);
        buttonsByKey.put("bullet", bulletButton);

        numberedListButton = formattingBar.findViewById(R.id.rte_numbered_list_action);
        buttonsByKey.put("numbullet", numberedListButton);

        checkboxButton = formattingBar.findViewById(com.bun.miitmdid.R.id.checkbox);
        buttonsByKey.put("checkbox", checkboxButton);

        // Kept out of the key map, so they never enter scroll or recent-format preferences and get
        // their click listener separately.
        outdentButton = formattingBar.findViewById(R.id.format_indent_left);
        indentButton = formattingBar.findViewById(R.id.format_indent_right);

        // The same four buttons SpanStateManager.updateToolbarActivation sets from active spans.
        toggleButtons = new View[]{boldButton, italicsButton, underlineButton, highlightButton};

        // Order matters: findVisibleButton takes the last entry, the numbered list, as the anchor
        // when scrolled to the end.
        listButtons = new View[]{checkboxButton, bulletButton, numberedListButton};
    }

    /**
     * Sets one listener on every mapped button plus indent and outdent; requires bindButtons to
     * have run.
     */
    public void setClickListener(View.OnClickListener clickListener) {
        for (View button : buttonsByKey.values()) {
            button.setOnClickListener(clickListener);
        }

        indentButton.setOnClickListener(clickListener);
        outdentButton.setOnClickListener(clickListener);
    }


    /**
     * If the toolbar is hidden and the host allows auto show, shows it and returns a
     * runnable that hides it again. Otherwise returns a runnable that does nothing.
     */
    public Runnable createAutoShowAction(final boolean resumeButtonState) {
        // if we are not in a hidden state, don't do anything
        if (!isHidden()) {
            // Already showing: there is nothing to undo later, so the returned action does
            // nothing.
            return new Runnable() {
                @Override
                public void run() {
                }
            };
        }

        // the host does not allow auto show
        if (!host.isAutoShowEnabled()) {
            LOG.debug("autoShowRichTextToolbar(): not auto showing rich text toolbar");
            return new Runnable() {
                @Override
                public void run() {
                }
            };
        }

        // Shows the bar and hands back the hide step for the caller to run when its own UI closes,
        // as RichTextActionModeCallback does on destroy.
        showAndHighlight(resumeButtonState);

        return new Runnable() {
            @Override
            public void run() {
                hideIfVisible();
            }
        };
    }

    /**
     * Clears the activated state of toggle and list buttons and leaves their enabled flags as they
     * were; indent and outdent end up disabled.
     */
    public void resetButtons() {
        updateToggleButtons(null);
        updateListButtons(false, null);
    }

    public void setHostFlag(boolean enable) {
        host.setRichTextActive(enable);
    }

    /**
     * Deactivates and disables every toggle and list button, plus indent and outdent.
     */
    void disableAllButtons() {
        updateToggleButtons(false);
        updateListButtons(false, false);
    }

    /**
     * Enables every toggle and list button while clearing their activated state; indent and
     * outdent stay disabled.
     */
    void activateAllButtons() {
        updateToggleButtons(true);
        updateListButtons(false, true);
    }

    /**
     * Toggle buttons enabled, list buttons disabled, all deactivated, with indent and outdent
     * disabled.
     */
    public void resetButtonStates() {
        updateToggleButtons(true);
        updateListButtons(false, false);
    }

    public View getBulletButton() {
        return bulletButton;
    }

    public View getCheckboxButton() {
        return checkboxButton;
    }

    public View getIndentButton() {
        return indentButton;
    }
}
