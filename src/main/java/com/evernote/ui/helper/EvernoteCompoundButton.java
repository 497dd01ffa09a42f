/*
 * Extends ImageButton with a checked state that each click toggles. The state is shown through the
 * state_checked drawable state, announced to accessibility and kept across instance-state save and
 * restore. setChecked is the only place the flag changes. It refreshes the drawable state, which
 * passes through onCreateDrawableState and drawableStateChanged to the button drawable. The button
 * drawable starts as the ImageButton's own image drawable.
 */
package com.evernote.ui.helper;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Checkable;
import android.widget.ImageButton;

import java.util.HashSet;

public class EvernoteCompoundButton extends ImageButton implements Checkable {

    /**
     * Parcels the checked flag after the superclass state. The read order in the Parcel
     * constructor must match writeToParcel.
     */
    static class SavedState extends BaseSavedState {
        boolean checked;

        /**
         * Constructor called from {@link EvernoteCompoundButton#onSaveInstanceState()}
         */
        SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * Constructor called from {@link #CREATOR}
         */
        protected SavedState(Parcel in) {
            super(in);
            // writeValue boxes the boolean, so it is read back as a Boolean and then unboxed.
            checked = (Boolean) in.readValue(null);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeValue(checked);
        }

        @Override
        public String toString() {
            return "CompoundButton.SavedState{"
                   + Integer.toHexString(System.identityHashCode(this))
                   + " checked=" + checked + "}";
        }

        /**
         * Used by the platform to rebuild SavedState from a Parcel.
         */
        public static final Creator<SavedState> CREATOR
                = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    /**
     * Merged into the drawable state while checked, so state-list drawables can select their
     * checked item.
     */
    private static final int[] CHECKED_STATE = {
            android.R.attr.state_checked
    };

    private boolean checked;
    /**
     * Each listener here is called after the superclass click handling, in HashSet order. Adding
     * the same listener twice keeps a single entry.
     */
    private HashSet<View.OnClickListener> clickListeners = new HashSet<View.OnClickListener>();

    public EvernoteCompoundButton(Context context) {
        this(context, null);
    }

    public EvernoteCompoundButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EvernoteCompoundButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // getDrawable returns the image set through attributes, if any, so state updates reach
        // that image.
        setButtonDrawable(getDrawable());
        setChecked(false);
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        boolean populated = super.dispatchPopulateAccessibilityEvent(event);
        // The spoken text and the checked flag are added only when the superclass did not populate
        // the event.
        if (!populated) {
            String text = checked ? "checked" : "not checked";
            event.getText().add(text);
            event.setChecked(checked);
        }
        return populated;
    }

    private Drawable buttonDrawable;

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        // Keeps the button drawable's state in step with the view's, e.g. gaining state_checked
        // after setChecked(true), then redraws.
        if (buttonDrawable != null) {
            int[] myDrawableState = getDrawableState();
            buttonDrawable.setState(myDrawableState);
            invalidate();
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved so that state_checked fits when merged.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE);
        }

        return drawableState;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Expects the SavedState produced by onSaveInstanceState here; the checked flag is
        // restored after the superclass state.
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        setChecked(ss.checked);
        requestLayout();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable parcelable = super.onSaveInstanceState();
        SavedState savedState = new SavedState(parcelable);
        savedState.checked = isChecked();
        return savedState;
    }

    @Override
    public boolean performClick() {
        // Toggling happens before the click listeners run, so they read the new checked state.
        toggle();
        boolean handled = super.performClick();
        for(View.OnClickListener l : clickListeners) {
            l.onClick(this);
        }
        return handled;
    }

    public void setButtonDrawable(Drawable d) {
        buttonDrawable = d;
    }

    @Override
    public void setChecked(boolean checked) {
        // Only an actual change refreshes the drawable state.
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Registering the button drawable here lets it invalidate and animate on this view.
        return super.verifyDrawable(who) || (who == buttonDrawable);
    }
}
