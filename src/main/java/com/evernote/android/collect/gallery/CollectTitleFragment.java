/*
 * Hosts the collect gallery's toolbar and editable title above the activity's images container.
 * onViewCreated installs the toolbar as the activity's action bar, pushes the images container
 * down by the toolbar offset and gives the scroll view its starting height; callers can later
 * resize it through resizeScrollView. A title set before the view exists is kept in pendingTitle
 * and applied once the view is created. Menu actions and the empty-state check go through the host
 * activity, so the fragment must be attached to a CollectGalleryActivity.
 */
package com.evernote.android.collect.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuKt;
import androidx.fragment.app.Fragment;

import com.evernote.android.collect.CollectManager;
import com.evernote.android.collect.R;
import com.evernote.android.collect.view.TitleEditText;

import app.function.OneArgFunction;

import kotlin.Unit;
import layout.ContextItemWrapper;
import kotlin.jvm.functions.Function1;

public class CollectTitleFragment extends Fragment {

    private CollectGalleryActivity activity;

    private ScrollView scrollView;
    private TitleEditText titleEditText;
    private CharSequence pendingTitle;
    private int toolbarHeight;

    public CollectTitleFragment() {
        // Without this call, onCreateOptionsMenu and onPrepareOptionsMenu are never invoked for
        // this fragment.
        setHasOptionsMenu(true);
    }

    /**
     * Computes the theme's action bar height plus the large gallery spacing on first use and
     * caches it; a result of 0 is recomputed on the next call. Example: 168 px plus 48 px gives
     * 216. It reads activity, so it works only after onAttach.
     */
    private int getToolbarOffset() {
        if (toolbarHeight <= 0) {
            TypedArray actionbarSizeTypedArray = activity.getTheme().obtainStyledAttributes(new int[]{R.attr.actionBarSize});
            int actionBarHeight = actionbarSizeTypedArray.getDimensionPixelSize(0, 0);
            actionbarSizeTypedArray.recycle();

            toolbarHeight = actionBarHeight + activity.getResources().getDimensionPixelSize(R.dimen.collect_gallery_spacing_large);
        }

        return toolbarHeight;
    }

    /**
     * Sets the content insets of the Toolbar to the width of its menu.
     * @param toolbar toolbar to fix
     */
    private void adjustToolbarInsets(final Toolbar toolbar) {
        // Waits for a layout pass, because the menu view has no width before one.
        toolbar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // search for the menu among the toolbar's children, starting from the last one
                for (int index = toolbar.getChildCount() - 1; index >= 0; index--) {
                    View view = toolbar.getChildAt(index);
                    if (view instanceof ActionMenuView) {
                        int offset = view.getWidth();
                        // Zero width means the menu isn't laid out yet; the listener stays
                        // registered and tries again on the next layout.
                        if (offset > 0) {
                            int extraRightMargin = ((view.getId() == R.id.collect_action_rotate_left) ? offset : 0);
                            // The left inset equals the menu width; the right inset is also that
                            // width only when the menu view has the rotate action's id, otherwise
                            // 0.
                            toolbar.setContentInsetsAbsolute(offset, extraRightMargin);
                            toolbar.requestLayout();

                            toolbar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                }
            }
        });
    }

    /**
     * Sets the scroll view's height to the toolbar offset plus imageSize, minus its own vertical
     * margins, either at once or animated from the current height over duration ms. Example:
     * offset 216, imageSize 600 and margins of 16 and 16 give 784.
     */
    public void resizeScrollView(int imageSize, long duration, boolean animate) {
        // Stops a running resize so two animations don't fight over the height.
        scrollView.clearAnimation();
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) scrollView.getLayoutParams();

        int adjustScrollViewHeight = getToolbarOffset() + imageSize - params.topMargin - params.bottomMargin;
        if (animate) {
            Animation anim = new ScrollHeightAnimation(scrollView, adjustScrollViewHeight, scrollView.getHeight());
            anim.setDuration(duration);
            scrollView.startAnimation(anim);

        }
        else {
            params.height = adjustScrollViewHeight;
            // The minimum height is set along with the height, as the animation does on each
            // frame.
            scrollView.setMinimumHeight(adjustScrollViewHeight);
            scrollView.requestLayout();
        }
    }

    /**
     * Returns null when the event falls outside the scroll view, so callers can tell whether the
     * title area was touched.
     */
    public View findTouchedView(MotionEvent e) {
        // the scroll view if the event hits it
        return (ContextItemWrapper.isTouchInside(scrollView, e) ? scrollView : null);
    }

    public void setTitleText(CharSequence text)
    {
        if (titleEditText != null) {
            titleEditText.setText(text);
            titleEditText.requestLayout();
            titleEditText.hideKeyboardAndClearFocus();

            // Cleared so that a stale title isn't applied later.
            pendingTitle = null;
        }
        else {
            // view not yet created
            pendingTitle = text;
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast ties this fragment to CollectGalleryActivity; the menu actions and the title
        // listener call into it.
        activity = (CollectGalleryActivity) context;
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.collect_fragment_title, menu);
    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.collect_fragment_title, container, false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Closes the soft keyboard when the fragment is hidden, using whichever view holds focus;
        // if no view has focus, nothing is done.
        if (hidden) {
            Activity context = activity;
            View currentFocus = context.getCurrentFocus();
            if (currentFocus != null) {
                InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        // Save all hides the selection, notification settings starts the app's scan launcher with
        // the activity's own intent, and rotate left turns the current image by -90 degrees.
        if (id == R.id.collect_action_save_all) {
            activity.hideSelection();
            return true;
        }
        else if (id == R.id.collect_action_notification_settings) {
            CollectManager.getInstance().getAppAdapter().createScanLauncher(activity).launch(activity, activity.getIntent());
            return true;
        }
        else if (id == R.id.collect_action_rotate_left) {
            activity.rotateCurrentImage(-90);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu)
    {
        super.onPrepareOptionsMenu(menu);

        // hide save and rotate buttons in empty state
        MenuKt.forEach(menu, new Function1<MenuItem, Unit>() {
            @Override
            public Unit invoke(MenuItem menuItem) {
                if (menuItem.getItemId() == R.id.collect_action_save_all ||
                        menuItem.getItemId() == R.id.collect_action_rotate_left) {
                    menuItem.setVisible(!activity.isEmptyState());
                }
                return Unit.INSTANCE;
            }
        });
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        View imagesContainer = activity.findViewById(R.id.collect_gallery_images_container);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) imagesContainer.getLayoutParams();
        // Pushes the images down by the same offset that the scroll view height is based on.
        params.topMargin = getToolbarOffset();
        imagesContainer.setLayoutParams(params);

        titleEditText = view.findViewById(R.id.collect_editText_title);
        scrollView = view.findViewById(R.id.collect_scrollView);
        titleEditText.setRawInputType(InputType.TYPE_CLASS_TEXT);

        Toolbar toolbar = view.findViewById(R.id.collect_toolbar);
        // Makes this fragment's toolbar the activity's action bar, so the menu inflated here
        // appears in it.
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
        adjustToolbarInsets(toolbar);

        // The starting height is the toolbar offset minus the scroll view's margins, with no space
        // for an image.
        resizeScrollView(0, 0, false);

        titleEditText.setTextChangeListener(new TitleEditText.TextChangeListener() {
            @Override
            public void onTextChange(String text) {
                // setText below fires this listener again with the cleaned text, which then takes
                // the other branch; the old selection stays valid because each newline becomes one
                // space and the length is unchanged.
                if (text.indexOf('\n') >= 0) {
                    // replace all newlines with spaces
                    String newText = text.replaceAll("\n", " ");
                    int start = titleEditText.getSelectionStart();
                    int end = titleEditText.getSelectionEnd();
                    titleEditText.setText(newText);
                    titleEditText.setSelection(start, end);
                }
                else if (!activity.isEmptyState() && titleEditText.hasFocus()) {
                    activity.getImageAt(activity.getCurrentPosition()).newBuilder().setTitle(text).build();
                }
            }
        });
        // Any editor action, such as the keyboard's done key, closes the keyboard; returning false
        // leaves the action to the default handling.
        titleEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                titleEditText.hideKeyboardAndClearFocus();
                return false;
            }
        });

        // Applies a title that was set before the view existed.
        if (pendingTitle != null) {
            setTitleText(pendingTitle);
        }
    }

    /**
     * Animates a view's height from startHeight to targetHeight, setting both the height and the
     * minimum height on each frame.
     */
    private static class ScrollHeightAnimation extends Animation {

        private static final Interpolator interpolator = new AccelerateDecelerateInterpolator();

        private final View view;
        private final int targetHeight;
        private final int startHeight;

        ScrollHeightAnimation(View view, int targetHeight, int startHeight) {
            this.view = view;
            this.targetHeight = targetHeight;
            this.startHeight = startHeight;

            setInterpolator(interpolator);
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // Example: start 200, target 800 and interpolated time 0.5 give 500.
            int newHeight = (int)(startHeight + (targetHeight - startHeight) * interpolatedTime);
            view.setMinimumHeight(newHeight);
            view.getLayoutParams().height = newHeight;
            view.requestLayout();
        }

        @Override
        public boolean willChangeBounds() {
            return true;
        }
    }
}
