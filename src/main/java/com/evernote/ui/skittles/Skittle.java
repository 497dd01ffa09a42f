package com.evernote.ui.skittles;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;

/**
 * The floating create-note control ("skittle") that a screen shows over its content. A fragment
 * gets one from its activity's SkittlesProvider and drives it through the screen's life cycle.
 */
public interface Skittle {

    /**
     * Told which note type was picked in the create-note view.
     */
    interface ItemClickListener {
        void onSkittleClick(@NonNull View view, @NonNull SkittleType skittleType);
    }

    /**
     * Takes over the item clicks and the back action of a skittle. The create-note view's clicks
     * arrive here as onItemClick.
     */
    interface Listener extends ItemClickListener {
        void onItemClick(@NonNull View view, @NonNull SkittleType skittle);

        void onBack();

        @Override
        default void onSkittleClick(@NonNull View view, @NonNull SkittleType skittleType) {
            onItemClick(view, skittleType);
        }
    }

    /**
     * Screen-level callbacks of a skittle.
     */
    interface Callback {
        void onSkittleClicked(@NonNull View view, @NonNull SkittleType skittleType);

        void onOpened();
    }

    /**
     * A Callback whose methods do nothing, for overriding only what is needed.
     */
    class SimpleCallback implements Callback {
        @Override
        public void onSkittleClicked(@NonNull View view, @NonNull SkittleType skittleType) {
        }

        @Override
        public void onOpened() {
        }
    }

    boolean isHidden();

    void setHidden(boolean hidden);

    boolean isOpen();

    boolean onKeyDown(int keyCode, KeyEvent event);

    void onConfigurationChanged(Configuration newConfig);

    void onResume();

    void onHidden();

    void setAnimating(boolean enabled);

    void onSlideIn();

    void onSlideOut();

    void onSlideUp();

    void onSlideDown();

    void setBusiness(boolean business);

    @IdRes
    int getViewId();

    void setShown(boolean shown, boolean noop);

    void setVisibility(int visibility);

    Skittle setListener(Listener listener);

    void setEnabled(boolean enabled);

    void onNewIntent(Intent intent);

    void onSaveState(Bundle state);

    void onRestoreState(Bundle state);

    void onDestroy();

    /**
     * A skittle that is not hidden takes the new-note shortcut.
     */
    default boolean isEnabled() {
        return !isHidden();
    }

    /**
     * Shows the skittle, with its entrance animation when animate is true.
     */
    default void open(boolean animate) {
        setShown(true, !animate);
    }

    default void restoreState(Bundle state) {
        onRestoreState(state);
    }

    /**
     * The skittle hides while the soft keyboard is up.
     */
    default void onKeyboardShown() {
        setHidden(true);
    }

    default void onKeyboardHidden() {
        setHidden(false);
    }

    /**
     * Closes the opened create-note menu. A skittle without a menu has nothing to close.
     */
    default void collapse(boolean animate) {
    }

    /**
     * Tells the skittle that a tutorial prompt points at it; by default nothing changes.
     */
    default void setTutorialMode(boolean tutorialMode) {
    }

    /**
     * Skittles that report screen-level events take the callback; by default there are none.
     */
    default void setSkittleCallback(Callback callback) {
    }
}
