/*
 * Builds a clickable, checkbox-like widget by inflating a layout into itself, wiring its icon,
 * check-mark and text views, and applying icon, background, selector, text and text color from
 * styled attributes. Clicks run through performClick into toggle and setChecked, which stores the
 * state, notifies the single registered listener and shows or hides the check mark. Subclasses
 * change only the inflated layout through getLayoutResId, and init looks up the same view ids in
 * whichever layout is returned.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.media.R;

import com.evernote.util.SystemServices;

/**
 * View that has two states: selected and unselected. This is equivalent to a
 * checkbox, but is themable in the style of a radio button. It shows an icon,
 * a selector drawable for the checked state and a text label.
 */
public class RadioButtonView extends FrameLayout {

    public interface OnCheckedChangeWidgetListener {
        /**
         * Called when the checked state of the button has changed.
         */
        public void onCheckedChanged(RadioButtonView buttonView, boolean isChecked);
    }

    /**
     * Kept for the resource lookups in the int overloads of setIconDrawable and setIconBackground.
     */
    Context context;
    protected OnCheckedChangeWidgetListener listener = null;
    protected Drawable iconDrawable;
    protected Drawable selectorDrawable;
    protected Drawable iconBackground;

    /**
     * Starts unchecked; the check mark's visibility is only changed when setChecked runs.
     */
    protected boolean checked = false;

    protected FrameLayout container;
    View rootView;
    protected ImageView icon;
    protected ImageView checkMark;

    protected TextView textView = null;
    protected String text;

    public RadioButtonView(Context context){
        this(context, null);
    }

    public RadioButtonView(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public RadioButtonView(Context context, AttributeSet attrs, int defStyle){
        // defStyle is not passed to the superclass; it is only used when init reads this view's
        // own styled attributes.
        super(context, attrs);

        init(context, attrs, defStyle);
    }

    protected void init(Context context, AttributeSet attrs, int defStyle){

        TypedArray typedArray = null;

        this.context = context;

        setClickable(true);
        setEnabled(true);

        LayoutInflater inflater = SystemServices.getLayoutInflater(context);

        // Attaching to this view makes the inflated children part of this FrameLayout.
        // getLayoutResId runs from the constructor, so an override must not rely on fields of its
        // own subclass, which are not yet initialized at that point.
        rootView  = inflater.inflate(getLayoutResId(), this, true);

        container = rootView.findViewById(R.id.radio_button_container);
        icon = (ImageView)rootView.findViewById(R.id.icon);
        checkMark = rootView.findViewById(R.id.radio_button_check_mark);
        textView = findViewById(R.id.text);

        // Each attribute below is read by its index in the RadioButtonView styleable and applied
        // only when present, so a missing attribute leaves what the inflated layout defines.
        typedArray = context.obtainStyledAttributes(attrs, R.styleable.RadioButtonView,
                defStyle, 0);

        Drawable icon = typedArray.getDrawable(4);
        if(icon != null)
            setIconDrawable(icon);

        Drawable iconBackground = typedArray.getDrawable(0);
        if(iconBackground != null)
            setIconBackground(iconBackground);

        Drawable selectorDrawable = typedArray.getDrawable(5);
        if(selectorDrawable != null)
            setSelectorDrawable(selectorDrawable);

        String text = typedArray.getString(2);
        if(text != null)
            setText(text);

        // Falls back to the text view's current color, so with no attribute set the color is
        // written back unchanged.
        int textColor = typedArray.getColor(3, textView.getCurrentTextColor());

        setTextColor(textColor);

        // Recycling hands the TypedArray back to the framework; it must not be read after this.
        typedArray.recycle();

    }

    protected int getLayoutResId(){
        return R.layout.radio_button_view;
    }

    public void toggle(){
        setChecked(!checked);
    }

    @Override
    public boolean performClick() {
        // The state changes first, so any OnClickListener fired by super.performClick already sees
        // the new checked value.
        toggle();
        return super.performClick();
    }

    public void setOnCheckedChangeWidgetListener(OnCheckedChangeWidgetListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces everything in the container with v at wrap-content size, and clears both the icon
     * drawable and the icon view reference.
     */
    public void setView(View v) {
        if(container != null) {
            container.removeAllViews();
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            container.addView(v, params);
        }
        iconDrawable = null;
        icon = null;
    }

    public void setIconDrawable(Drawable d) {
        // Clearing the container removes any custom view installed by setView before the icon
        // drawable is applied.
        if(container != null)
            container.removeAllViews();
        iconDrawable = d;
        icon.setImageDrawable(iconDrawable);
    }

    public void setIconDrawable(int resourceId){
        setIconDrawable(context.getResources().getDrawable(resourceId));
    }

    public void setIconBackground(Drawable d){
        if(container != null)
            container.removeAllViews();
        iconBackground = d;
        icon.setBackgroundDrawable(iconBackground);
    }

    public void setIconBackground(int resourceId){
        setIconBackground(context.getResources().getDrawable(resourceId));
    }

    /**
     * The listener is told on every call, even when the value is unchanged, and before the check
     * mark's visibility is updated.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
        if (listener != null)
            listener.onCheckedChanged(this, this.checked);

        if(this.checked)
            checkMark.setVisibility(View.VISIBLE);
        else
            checkMark.setVisibility(View.GONE);
    }

    public void setSelectorDrawable(Drawable d){
        selectorDrawable = d;
        checkMark.setImageDrawable(selectorDrawable);
    }

    public void setText(String text){
        this.text = text;
        if(textView != null)
            textView.setText(this.text);
    }

    public void setTextColor(int color){
        if(textView != null)
            textView.setTextColor(color);
    }
}
