/*
 * Drives the floating create-note control that a screen attaches to a container. attachTo builds
 * one of two views: a locked placeholder button that only shows a toast, or a CreateNoteView that
 * it adds to the container, wires for item clicks and registers for preference changes. The slide
 * calls move whichever view is active up or down through its vertical translation. A single
 * SlideState guards them, so a repeated request for the same state does nothing. Item clicks go to
 * a registered Listener if there is one; otherwise an Intent is built for the SkittleType and that
 * screen is started. A change to the quick-note configuration preference, or a switch between the
 * two modes, removes the overlay view and attaches again.
 */
package com.evernote.ui.skittles;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.animation.AnimatorEndListener;
import app.animation.BezierInterpolator;
import app.common.support.QuickNoteManager;
import com.evernote.Evernote;
import com.evernote.PreferenceStore;
import com.evernote.R;
import com.evernote.client.tracker.Tracker;
import com.evernote.help.TutorialCards;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.note.composer.ReminderDialogActivity;
import com.evernote.ui.behaviors.FloatingActionButtonBehavior;
import com.evernote.util.ActivityTracker;
import com.evernote.util.ServiceLocator;
import com.evernote.util.ToastUtils;
import com.evernote.util.ViewUtils;
import com.obnevio.common.views.CreateNoteView;
import logging2.TagLogger;

/**
 * Acts as the Skittle handed to screens and also as the CreateNoteView's item click listener,
 * because attachTo passes this object to setItemClickListener.
 */
public class BaseSkittles implements Skittle, Skittle.Listener, SharedPreferences.OnSharedPreferenceChangeListener {
    protected static final TagLogger LOGGER = TagLogger.forClass(BaseSkittles.class);

    /**
     * Holds the last slide target that was requested. slide() compares against this value, not
     * against the view's actual translation.
     */
    private enum SlideState {
        IN, OUT, UP, DOWN
    }

    /**
     * whether to use the CreateNoteView or a placeholder FAB
     */
    private boolean mUseCreateNoteView = true;

    /**
     * Each attachTo builds only one of these two, chosen by mUseCreateNoteView.
     */
    private CreateNoteView mCreateNoteView;
    private View mFabView;
    private TextView mTipView;

    /**
     * Bound to the main looper, so work posted here runs on the UI thread whichever thread created
     * this object.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper());
    protected Activity mActivity;

    /**
     * Holds the container from the last attachTo. rebuild and removeFab do nothing while it is
     * null.
     */
    private ViewGroup mContainer;
    /**
     * Marks a pending tip. It is saved and restored through the state bundle, and cleared by
     * hideTip or when a click is handled without a listener.
     */
    private boolean mShowTip;

    /**
     * Passed to createIntentForType, which uses it to add a default business notebook to new-note
     * intents.
     */
    private boolean mIsBusiness;

    private Listener mListener;
    /**
     * Cleared when a CreateNoteView is attached; isClosed reads it.
     */
    private boolean mIsClosed;
    private boolean mItemClicked;

    /**
     * Pixel sizes read from dimension resources once per process, in the static initializer, using
     * the application context.
     */
    private static float sCollapsedHeight;
    private static float sExpandedHeight;
    private static float sBottomMargin;

    private static final int sDefaultColumns;
    private static final float sSlideOutOffset;
    private static TimeInterpolator sSlideInterpolator;
    /**
     * Volatile because it is static and shared by every instance; setShown sets it to true after
     * each update.
     */
    private static volatile boolean sSlideInProgress;

    /**
     * Saved by onSaveState; onRestoreState uses the current value as its fallback. collapse() sets
     * it to true.
     */
    private boolean mCollapsed = true;
    /**
     * Because the start state is IN, slide() ignores the first onSlideIn on a fresh instance.
     */
    private SlideState mSlideState = SlideState.IN; // assume a state in the beginning

    static {
        // Runs once at class load, so the application context must already be available.
        Context ctx = Evernote.getAppContext();
        Resources resources = ctx.getResources();
        Configuration configuration = resources.getConfiguration();

        float actionBarSize = resources.getDimension(R.dimen.material_note_fab_height);
        float actionBarPadding = resources.getDimension(R.dimen.material_note_fab_margin_bottom);
        float skittlePadding = resources.getDimension(R.dimen.material_shared_margin_bottom);

        // Example: a 56 px fab height, a 16 px fab bottom margin and an 8 px shared bottom margin
        // give a collapsed height of 80 px.
        sCollapsedHeight = actionBarSize + actionBarPadding + skittlePadding;
        sExpandedHeight = skittlePadding + resources.getDimension(R.dimen.material_shared_margin_top) + resources.getDimension(R.dimen.material_note_skittles_height);
        sBottomMargin = resources.getDimension(R.dimen.standard_toolbar_height);
        // computeColumns ignores its arguments, so this is 8 for any screen.
        sDefaultColumns = computeColumns(configuration.screenHeightDp, configuration.screenWidthDp);
        // Slide-out moves the control 40 px further than its collapsed height; with the 80 px
        // example above, the offset is 120 px.
        sSlideOutOffset = sCollapsedHeight + 40.0f;
        // Cubic Bezier control points that set the easing of every slide animation.
        sSlideInterpolator = new BezierInterpolator(0.51f, 0.09f, 0.5f, 0.88f);
    }

    /**
     * This stub and the stubs below return fixed values or do nothing.
     */
    @Override
    public boolean isHidden() {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onResume() {

    }

    /**
     * Returns 8 whatever the screen dimensions are.
     */
    private static int computeColumns(int heightDp, int widthDp) {
        return 8;
    }

    /**
     * Runs on a mode change or on a quick-note preference change; it always restores afterwards.
     */
    private void refresh() {
        rebuild(true);
    }

    /**
     * Removes the view with the overlay id, then calls attachTo again with the stored activity and
     * container. That builds a fresh view for the current mode. With restore set to true,
     * subclasses then reapply their state through onRestore. Does nothing before the first
     * attachTo.
     */
    public void rebuild(boolean restore) {
        if (mContainer != null) {
            this.mContainer.removeView(mContainer.findViewById(R.id.skittles_overlay_view));
            attachTo(this.mActivity, this.mContainer);
            if (restore) {
                onRestore();
            }
        }
    }

    /**
     * Removes only the view with the overlay id. The view fields and the preference registration
     * are left as they are.
     */
    public void removeFab() {
        if (mContainer != null) {
            this.mContainer.removeView(mContainer.findViewById(R.id.skittles_overlay_view));
        }
    }

    /**
     * Acts only on a real change. With refresh set to false, the new mode takes effect at the next
     * attachTo or rebuild.
     */
    public void setUseCreateNote(boolean useIt, boolean refresh) {
        if (mUseCreateNoteView != useIt) {
            mUseCreateNoteView = useIt;
            if (refresh) {
                refresh();
            }
        }
    }

    /**
     * Hook for subclasses. It is called after rebuild(true), after onRestoreState with a non-null
     * bundle, and from FragmentSkittles.showFor.
     */
    protected void onRestore() {
    }

    public boolean isClosed() {
        return mIsClosed;
    }

    //
    // skittle interface
    //

    @Override
    public void onHidden() {

    }

    @Override
    public void setAnimating(boolean enabled) {

    }

    /**
     * Told when the host's side panel opens or closes; screens that dim their content override it.
     */
    public void onPanelVisibilityChanged(boolean open) {

    }


    @Override
    public boolean isOpen() {
        return false;
    }

    /**
     * Slides to translation 0 over 300 ms; it is ignored when the last slide state is already IN.
     */
    @Override
    public void onSlideIn() {
        slideIn(300L);
    }

    /**
     * Stored for later intents, and also pushed to the current CreateNoteView when one exists.
     */
    @Override
    public void setBusiness(boolean business) {
        mIsBusiness = business;
        if (mCreateNoteView != null) {
            mCreateNoteView.setIsBusiness(business);
        }
    }

    /**
     * Returns the expanded id while the CreateNoteView is expanded. Otherwise it returns the fab
     * id, which also covers the placeholder mode where no CreateNoteView is built.
     */
    @Override
    @IdRes
    public int getViewId() {
        return mCreateNoteView != null && mCreateNoteView.isExpanded() ? R.id.skittle_create_note_expanded : R.id.skittles_fab;
    }

    /**
     * Does nothing in placeholder mode. When shown, noop set to true first clears the slide flag,
     * and the flag is true again after onUpdate. When hidden, only the tip is cleared.
     */
    @Override
    public void setShown(boolean shown, boolean noop) {
        if (!this.mUseCreateNoteView) {
            return;
        }
        if (shown) {
            if (noop) {
                sSlideInProgress = false;
            }
            this.onUpdate();
            sSlideInProgress = true;
        } else {
            this.hideTip();
        }
    }

    @Override
    public void setVisibility(int visibility) {

    }

    /**
     * Returns the active view to translation 0, like slide-in, but records the state as DOWN. A
     * following onSlideIn therefore still animates.
     */
    @Override
    public void onSlideDown() {
        if (mUseCreateNoteView && mCreateNoteView != null) {
            slide(mCreateNoteView, mCreateNoteView, 0.0f, SlideState.DOWN, 300L);
        } else if (!mUseCreateNoteView && mFabView != null) {
            slide(mFabView, null, 0.0f, SlideState.DOWN, 300L);
        } else {
            // Reached when the view for the current mode has not been built, for example before
            // attachTo.
            LOGGER.warn("slideDown - else branch reached; this should not happen");
        }
    }

    /**
     * Returns this for chaining. A non-null listener takes over item clicks and back presses.
     */
    @Override
    public Skittle setListener(Listener listener) {
        this.mListener = listener;
        return this;
    }

    /**
     * Enabling selects the CreateNoteView mode and disabling selects the locked placeholder, each
     * followed by an immediate rebuild.
     */
    @Override
    public void setEnabled(boolean enabled) {
        setUseCreateNote(enabled, true);
    }

    public CreateNoteView getCreateNoteView() {
        return mCreateNoteView;
    }

    /**
     * The intent is not read; the method just expands the note view. onBack calls it with null.
     */
    @Override
    public void onNewIntent(Intent intent) {
        if (mCreateNoteView != null) {
            mCreateNoteView.expand();
        }
    }

    /**
     * Returns early without an activity. Otherwise it marks the new-from-plus tutorial feature as
     * used and routes the click. OCR only fires a tracking event, with or without a listener.
     * Other types go to the listener if one is set. Without one, an intent for the type is built,
     * tagged with the account of the clicked view, and launched with a transition from that view.
     */
    @Override
    public void onItemClick(@NonNull View view, @NonNull SkittleType skittle) {
        LOGGER.debug("onItemClick() called");
        if (mActivity == null) {
            return;
        }
        mItemClicked = true;
        TutorialCards.updateFeatureUsed(mActivity, TutorialCards.TutorialFeature.NEW_NOTE_FROM_PLUS, true);

        if (mListener != null) {
            LOGGER.debug("onItemClick() :: call overridden, calling listener");
            if (skittle != null && SkittleType.OCR.equals(skittle)) {
                onOcrClicked();
            } else {
                mListener.onItemClick(view, skittle);
            }
        } else {
            if (skittle != null && SkittleType.OCR.equals(skittle)) {
                onOcrClicked();
            } else {
                // OCR never reaches this call because the branch above handles it.
                Intent intent = createIntentForType(mActivity, new Intent(), skittle, true, mIsBusiness);
                ServiceLocator.accountManager().putAccountIntentExtra(intent, ViewUtils.getAccount4(view));
                ActivityTracker.startActivityWithTransition(mActivity, intent, view);
            }
            // Only the no-listener path clears the pending tip.
            mShowTip = false; // hide in case of no listener only
        }
    }

    /**
     * Fills in the caller's intent. TEXT, AUDIO, CAMERA, HANDWRITING and ATTACHMENT target
     * NewNoteActivity: AUDIO, CAMERA and ATTACHMENT carry NOTE_TYPE 2, 1 and 7, and HANDWRITING
     * carries a custom action. REMINDER targets ReminderDialogActivity. Any other type, OCR
     * included, returns null before any extra is added.
     */
    public static Intent createIntentForType(Context context, Intent intent, SkittleType skittle,
                                             boolean track, boolean business) {
        String clickId;
        switch (skittle) {
            case TEXT: {
                intent.setClass(context, NewNoteActivity.class);
                clickId = "new_note";
                break;
            }
            case AUDIO: {
                intent.putExtra("NOTE_TYPE", 2);
                intent.setClass(context, NewNoteActivity.class);
                clickId = "quick_audio";
                break;
            }
            case CAMERA: {
                intent.putExtra("NOTE_TYPE", 1);
                intent.setClass(context, NewNoteActivity.class);
                clickId = "quick_camera";
                break;
            }
            case HANDWRITING: {
                intent.setAction("com.obnevio.scannable.action.NEW_HANDWRITING");
                intent.setClass(context, NewNoteActivity.class);
                clickId = "quick_handwriting";
                break;
            }
            case ATTACHMENT: {
                intent.putExtra("NOTE_TYPE", 7);
                intent.setClass(context, NewNoteActivity.class);
                clickId = "quick_attach";
                break;
            }
            case REMINDER: {
                intent.setClass(context, ReminderDialogActivity.class);
                clickId = "quick_reminder";
                break;
            }
            default: {
                return null;
            }
        }
        // Every intent built here carries ACTION_CAUSE 2.
        intent.putExtra("ACTION_CAUSE", 2);
        // A linked notebook the caller already set is kept. Only when none is set does a business
        // click fall back to the active account's default business notebook.
        if (business && !intent.hasExtra("LINKED_NOTEBOOK_GUID")) {
            intent.putExtra("LINKED_NOTEBOOK_GUID",
                    ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo().getDefaultBusinessNotebookGuid());
        }
        // The event label is the per-type clickId; for example, REMINDER tracks quick_reminder.
        if (track) {
            Tracker.trackEvent("new_note", clickId, "skittle");
        }
        return intent;
    }

    /**
     * Click handler for the locked placeholder button: it shows a long toast instead of creating a
     * note.
     */
    private static final class ShowToastClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (v != null) ToastUtils.show(R.string.create_note_unavailable_toast, Toast.LENGTH_LONG);
        }
    }

    /**
     * Finds the type's index in the configured quick-note order and converts it with
     * SkittlesLayout.toLayoutPosition. For example, the third configured type has index 2 before
     * conversion. Returns -1, unconverted, when the type is not configured.
     */
    public static int getPositionOf(@NonNull SkittleType skittle) {
        int position = 0;
        for (SkittleType type : QuickNoteManager.INSTANCE.getQuickNoteTypes()) {
            if (skittle == type) {
                return SkittlesLayout.toLayoutPosition(position);
            }
            position++;
        }
        return -1;
    }

    private void onUpdate() {
    }

    private void onOcrClicked() {
        Tracker.trackEvent("new_note", "click_ocr_btn", "skittle");
    }

    /**
     * Refreshes only while a tip is pending; attachTo calls this after each CreateNoteView attach.
     */
    private void onStateChanged() {
        if (mShowTip) {
            onUpdate();
        }
    }

    private void hideTip() {
        // The flag is cleared even when no tip view exists.
        mShowTip = false;
        if (mTipView != null) {
            mTipView.setVisibility(View.GONE);
        }
    }

    /**
     * Moves the active view down by sSlideOutOffset, since a positive translationY points
     * downwards.
     */
    @Override
    public void onSlideOut() {
        if (mUseCreateNoteView && mCreateNoteView != null) {
            slide(mCreateNoteView, mCreateNoteView, sSlideOutOffset, SlideState.OUT, 300L);
        } else if (!mUseCreateNoteView && mFabView != null) {
            slide(mFabView, null, sSlideOutOffset, SlideState.OUT, 300L);
        } else {
            LOGGER.warn("slideOut - else branch reached; this should not happen");
        }
    }

    /**
     * A null bundle changes nothing and skips onRestore. A missing collapsed key keeps the current
     * value.
     */
    @Override
    public void onRestoreState(Bundle state) {
        if (state == null) return;
        mShowTip = state.getBoolean("SI_SKITTLES_SHOW_TIP", false);
        mCollapsed = state.getBoolean("SI_SKITTLES_COLLAPSED", mCollapsed);
        onRestore();
    }

    @Override
    public void onBack() {
        // A listener takes over back presses; without one, back expands the note view.
        if (mListener != null) {
            mListener.onBack();
        } else {
            onNewIntent(null);
        }
    }

    /**
     * Stops the preference-driven rebuilds that attachTo set up.
     */
    @Override
    public void onDestroy() {
        PreferenceStore.getPreferences(Evernote.getAppContext()).unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Only the quick-note button configuration key triggers a rebuild, which also restores
        // state.
        if ("QUICK_NOTE_BUTTON_CONFIGURATION_V2".equals(key)) {
            refresh();
        }
    }

    @Override
    public void onSaveState(Bundle state) {
        // These keys must match the ones onRestoreState reads.
        state.putBoolean("SI_SKITTLES_SHOW_TIP", mShowTip);
        state.putBoolean("SI_SKITTLES_COLLAPSED", mCollapsed);
    }

    /**
     * Moves the active view up by 100 px through a negative translationY.
     */
    @Override
    public void onSlideUp() {
        if (mUseCreateNoteView && mCreateNoteView != null) {
            slide(mCreateNoteView, mCreateNoteView, -100, SlideState.UP, 300L);
        } else if (!mUseCreateNoteView && mFabView != null) {
            slide(mFabView, null, -100, SlideState.UP, 300L);
        } else {
            LOGGER.warn("slideUp - else branch reached; this should not happen");
        }
    }

    public boolean isCollapsed() {
        return mCollapsed;
    }

    /**
     * Closes the note view if it has been built, and marks the control collapsed in either mode.
     */
    public void collapse() {
        if (mCreateNoteView != null) {
            mCreateNoteView.close();
        }
        mCollapsed = true;
    }

    /**
     * The animate flag has no effect here.
     */
    @Override
    public void collapse(boolean animate) {
        collapse();
    }

    public void hide() {
    }

    /**
     * Stores the activity and container, then builds the view for the current mode. The
     * placeholder path returns straight after inflating, so it skips the click wiring, preference
     * registration and behaviour set-up below. A CreateNoteView sends item clicks back to this
     * object, is added to the container, clears the closed flag and registers for preference
     * changes.
     */
    public Skittle attachTo(Activity activity, ViewGroup container) {
        mActivity = activity;
        mContainer = container;
        if (attachView(activity, container)) {
            return this;
        }
        mCreateNoteView.setItemClickListener(this);
        container.addView(mCreateNoteView);
        mIsClosed = false;
        onStateChanged();
        PreferenceStore.getPreferences(mActivity).registerOnSharedPreferenceChangeListener(this);
        // Inside a CoordinatorLayout, addView gives the child coordinator layout params, so the
        // cast holds and the fab behaviour can be attached.
        if (container instanceof CoordinatorLayout) {
            ViewGroup.LayoutParams params = mCreateNoteView.getLayoutParams();
            CoordinatorLayout.LayoutParams cordParams = (CoordinatorLayout.LayoutParams) params;
            cordParams.setBehavior(new FloatingActionButtonBehavior());
        }
        return this;
    }

    /**
     * Builds the view in code from the stored activity; the inflater and container are not used.
     */
    private CreateNoteView createNoteView(LayoutInflater inflater, ViewGroup container) {
        return new CreateNoteView(mActivity);
    }

    /**
     * Returns true when the placeholder was inflated and attachTo must stop. Returns false when a
     * CreateNoteView was created but not yet added.
     */
    private boolean attachView(Activity activity, ViewGroup container) {
        // without the CreateNoteView a placeholder fab is shown, which shows a toast when clicked
        LayoutInflater inflater = activity.getLayoutInflater();
        if (!mUseCreateNoteView) {
            // Inflating with the container as root attaches the layout to it, so the fab can be
            // looked up inside the container.
            inflater.inflate(R.layout.skittles_locked, container);
            mFabView = container.findViewById(R.id.skittles_fab);
            mFabView.setOnClickListener(new ShowToastClickListener());
            return true;
        } else {
            mCreateNoteView = createNoteView(inflater, container);
            return false;
        }
    }

    /**
     * Skips when the requested state equals the last one. Otherwise it records the new state
     * first, then cancels any running animation so the new one starts from the current
     * translation, and animates translationY to ty. The end listener also runs on cancel and
     * removes itself from the view's animator, so it is not kept for later animations.
     */
    private void slide(@NonNull final View animFor, @Nullable final CreateNoteView cnv, float ty, @NonNull SlideState slideTo, long duration) {
        if (mSlideState == slideTo) {
            LOGGER.warn("slide - mSlideState is already equal to slideState = " + slideTo);
            return;
        }
        mSlideState = slideTo;
        animFor.animate().cancel();
        animFor.animate()
                .translationY(ty)
                .setDuration(duration)
                .setInterpolator(sSlideInterpolator)
                .setListener(new AnimatorEndListener() {
                    @Override
                    public void onAnimationEnd(Animator a) {
                        animFor.animate().setListener(null);
                    }

                    @Override
                    public void onAnimationCancel(Animator a) {
                        onAnimationEnd(a);
                    }
                });
    }

    /**
     * Uses the same mode dispatch as the other slide calls, with a duration the caller chooses.
     */
    private void slideIn(long duration) {
        if (mUseCreateNoteView && mCreateNoteView != null) {
            slide(mCreateNoteView, mCreateNoteView, 0.0f, SlideState.IN, duration);
        } else if (!mUseCreateNoteView && mFabView != null) {
            slide(mFabView, null, 0.0f, SlideState.IN, duration);
        } else {
            LOGGER.warn("slideIn - else branch reached; this should not happen");
        }
    }

    @Override
    public void setHidden(boolean hidden) {

    }
}
