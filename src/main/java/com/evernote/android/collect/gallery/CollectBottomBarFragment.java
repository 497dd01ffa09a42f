/*
 * Builds the gallery's bottom bar: a save and an ignore button that call back into the hosting
 * CollectGalleryActivity, and a two-tab mode switcher where tab 0 means DOCUMENT and tab 1 means
 * PHOTO. The mode and screenshot flag come from the arguments on first creation and from saved
 * state after recreation. The activity pushes later changes through setMode and setScreenshot, and
 * both do nothing visible until onViewCreated has bound the views. In screenshot mode the switcher
 * is forced to the photo tab and its left view is disabled. A pre-draw listener fades the switcher
 * out whenever the button container covers it.
 */
package com.evernote.android.collect.gallery;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import app.collect.CollectImageMode2;
import app.scan.ContextUtilsKt;

import com.evernote.android.collect.R;
import com.evernote.android.collect.image.CollectImageMode;
import com.evernote.android.collect.view.ModeSwitcherLayout;

public class CollectBottomBarFragment extends Fragment {

    /**
     * These keys are used both for newInstance's arguments and in onSaveInstanceState, so onCreate
     * can read either bundle the same way.
     */
    private static final String EXTRA_MODE = "EXTRA_MODE";
    private static final String IS_SCREENSHOT = "IS_SCREENSHOT";

    /**
     * Set in onAttach by casting the context, so hosting this fragment in any other activity
     * throws ClassCastException there.
     */
    private CollectGalleryActivity activity;

    /**
     * May be null if neither bundle carried a mode. setMode compares against it to skip
     * reselecting the tab that is already shown.
     */
    private CollectImageMode mode;
    private boolean screenshot;

    private ViewGroup buttonContainer;
    private ModeSwitcherLayout modeSwitcher;
    private TextView tab1Text;

    /**
     * A single listener instance per fragment, registered on the button container's view tree in
     * onViewCreated.
     */
    private final ModeSwitcherPreDrawListener preDrawListener = new ModeSwitcherPreDrawListener();

    public static CollectBottomBarFragment newInstance(@NonNull CollectImageMode mode, boolean screenshot){
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_MODE, mode);
        args.putBoolean(IS_SCREENSHOT, screenshot);

        CollectBottomBarFragment fragment = new CollectBottomBarFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * This is the inverse of modeToTab. Any index other than 0 or 1 throws, so both mappings must
     * change together if a tab is added.
     */
    @NonNull
    private CollectImageMode tabToMode(int tab) {
        switch (tab){
            case 0: return CollectImageMode.DOCUMENT;
            case 1: return CollectImageMode.PHOTO;
            default: throw new IllegalStateException("not implemented");
        }
    }

    private int modeToTab(@NonNull CollectImageMode newMode){
        switch (newMode) {
            case DOCUMENT: return 0;
            case PHOTO: return 1;
            default: throw new IllegalStateException("not implemented");
        }
    }

    /**
     * Returns early before onViewCreated has set modeSwitcher. When the flag is true, the first
     * tab is dimmed to the tertiary color, the PHOTO tab (index 1) is selected and the left view
     * is disabled. When it is false, the secondary color and the left view come back, but the
     * selected tab is left as it was.
     */
    private void updateTabColors(boolean screenshot){
        if (modeSwitcher != null) {
            if (screenshot) {
                tab1Text.setTextColor(ContextUtilsKt.getThemeColor(activity, R.attr.typeTertiary));
                modeSwitcher.setSelectedIndex(modeToTab(CollectImageMode.PHOTO));
                modeSwitcher.setLeftViewEnabled(false);
            } else {
                tab1Text.setTextColor(ContextUtilsKt.getThemeColor(activity, R.attr.typeSecondary));
                modeSwitcher.setLeftViewEnabled(true);
            }
        }
    }

    /**
     * The labels come from the mode held by the activity's image cache. They are read once each
     * time the view is created, not when the mode changes later.
     */
    private void bindTabLabels() {
        CollectImageMode2 capture = activity.getImageCache().getMode();
        TextView tab1 = modeSwitcher.findViewById(R.id.image_mode_switcher_tab_1);
        tab1.setText(capture.getFirstTabStringRes());
        TextView tab2 = modeSwitcher.findViewById(R.id.image_mode_switcher_tab_2);
        tab2.setText(capture.getSecondTabStringRes());
    }

    @Nullable
    public ViewGroup getButtonContainer() {
        return buttonContainer;
    }

    /**
     * Before the view exists this changes nothing, not even the stored mode, so the argument or
     * saved value stays in place until onViewCreated applies it.
     */
    public void setMode(@NonNull CollectImageMode newMode){
        if (modeSwitcher != null && mode != newMode) {
            mode = newMode;
            modeSwitcher.setSelectedIndex(modeToTab(newMode));
        }
    }

    /**
     * The flag is stored even before the view exists. onViewCreated calls this again so that the
     * stored value is applied once modeSwitcher is bound.
     */
    public void setScreenshot(boolean screenshot) {
        if (this.screenshot != screenshot){
            this.screenshot = screenshot;
        }
        updateTabColors(this.screenshot);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = (CollectGalleryActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state is preferred over the arguments, so a mode changed through setMode survives
        // recreation. With neither bundle, the fields keep null and false.
        Bundle bundle = savedInstanceState != null ? savedInstanceState : getArguments();
        if (bundle != null) {
            mode = bundle.getParcelable(EXTRA_MODE);
            screenshot = bundle.getBoolean(IS_SCREENSHOT);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.collect_fragment_bottom_bar, container, false);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // A null mode is simply not written, and onCreate then reads null back from the saved
        // state.
        if (mode != null) {
            outState.putParcelable(EXTRA_MODE, mode);
        }
        outState.putBoolean(IS_SCREENSHOT, screenshot);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        View container = view.findViewById(R.id.collect_container);
        buttonContainer = view.findViewById(R.id.collect_button_container);

        // The buttons only delegate: save goes to the activity's showSelection and ignore goes to
        // refreshImages.
        TextView saveButton = view.findViewById(R.id.collect_save_button);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.showSelection();
            }
        });
        TextView ignoreButton = view.findViewById(R.id.collect_ignore_button);
        ignoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.refreshImages();
            }
        });

        modeSwitcher = view.findViewById(R.id.collect_mode_switcher_layout);
        modeSwitcher.setTabSelectedListener(new ModeSwitcherLayout.TabSelectedListener() {
            @Override
            public void onTabSelected(int tab) {
                // A tap is reported to the activity as a mode and is not stored here. The mode
                // field changes only through setMode.
                activity.setCurrentImageMode(tabToMode(tab));
            }
        });

        bindTabLabels();

        // This must be bound before setScreenshot below, which recolors this view.
        tab1Text = modeSwitcher.findViewById(R.id.image_mode_switcher_tab_1);

        // Applies the stored flag now that the views exist. In screenshot mode this also selects
        // the PHOTO tab.
        setScreenshot(screenshot);

        // The stored mode selects a tab only outside screenshot mode, so it cannot override the
        // PHOTO tab that updateTabColors forced.
        if (mode != null && !screenshot) {
            modeSwitcher.setSelectedIndex(modeToTab(mode));
        }

        // The container must be a direct child of a CoordinatorLayout or this cast fails. No
        // scroll view is passed to the behavior here.
        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) container.getLayoutParams();
        SnackbarBehavior behavior = new SnackbarBehavior(buttonContainer, null);
        lp.setBehavior(behavior);

        buttonContainer.getViewTreeObserver().addOnPreDrawListener(preDrawListener);

        final int index = activity.getImageIndex();
        if (index > 0) {
            // Posting defers the snackbar until after onViewCreated returns. It is shown only for
            // a positive image index.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    activity.showIgnoredSnackbar(index);
                }
            });
        }
    }

    // Fades the mode switcher out while the button container covers it, and back in afterwards.
    private class ModeSwitcherPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
        /**
         * Kept so that a running fade can be cancelled before the opposite fade starts.
         */
        private ObjectAnimator animator;
        /**
         * Starts false, so the first frame in which the switcher is covered triggers a fade-out.
         */
        private boolean hidden;

        @Override
        public boolean onPreDraw() {
            // This check runs before every frame, but work is done only when the covered state
            // flips.
            boolean covered = ViewOverlapUtils.isSwitcherCovered(buttonContainer, modeSwitcher);
            if (hidden != covered){
                hidden = covered;
                // Disabling the switcher stops it from taking taps while it is faded out.
                modeSwitcher.setEnabled(!covered);

                if ((animator != null) && (animator.isRunning())){
                    animator.cancel();
                }

                // With a single target value, ObjectAnimator starts from the current alpha, so a
                // fade that was cancelled halfway resumes from its partial value.
                animator = ObjectAnimator.ofFloat(modeSwitcher, "alpha", covered ? 0 : 1);
                animator.setDuration(250L);
                animator.setInterpolator(SnackbarBehavior.interpolator);
                animator.start();
            }

            // Returning true lets the frame draw.
            return true;
        }
    }
}
