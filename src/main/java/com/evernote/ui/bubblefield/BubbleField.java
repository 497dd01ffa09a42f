package com.evernote.ui.bubblefield;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An input field that shows its items (tags, recipients) as bubbles in front of the text being
 * typed, flowing over as many rows as needed. Each bubble is inflated from the bubble layout and
 * shows the item's text; a click on it (or on one of its action views) is handed to the action
 * listener. An optional end bubble can follow the items; a click on it reports a null item. The
 * text methods (getText, setText, listeners, adapter) act on the input view after the bubbles.
 */
public class BubbleField<T> extends ViewGroup {

    /** Told about clicks on a bubble; the default takes every click as removing that item. */
    public interface ActionListener<T> {

        /** item is null for the end bubble; view is the view clicked. */
        default void onAction(T item, View view) {
            if (item != null) {
                onBubbleRemoved(item, view);
            }
        }

        default void onBubbleRemoved(T item, View view) {
        }
    }

    /** An item that fills in its own bubble view beyond the text, such as a contact's avatar. */
    public interface BubbleItem {

        void loadAvatar(View bubbleView);
    }

    /** An ActionListener told only of removals. */
    public interface BubbleListener<T> extends ActionListener<T> {

        void onItemRemoved(T item, View view);

        @Override
        default void onBubbleRemoved(T item, View view) {
            onItemRemoved(item, view);
        }
    }

    private final AutoCompleteTextView inputView;
    private final List<View> bubbleViews = new ArrayList<>();
    private final List<Integer> textViewIds = new ArrayList<>();
    private final List<Integer> actionViewIds = new ArrayList<>();
    private List<T> items = Collections.emptyList();
    private ActionListener<T> actionListener;
    @LayoutRes
    private int bubbleLayoutResource;
    @LayoutRes
    private int endBubbleLayoutResource;
    private View endBubble;
    private boolean showEndBubble;

    public BubbleField(Context context) {
        this(context, null);
    }

    public BubbleField(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleField(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inputView = createInputView();
        addView(inputView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /** A new text view styled as the input (single line, no frame of its own). */
    public AutoCompleteTextView createInputView() {
        AutoCompleteTextView view = new AppCompatAutoCompleteTextView(getContext());
        view.setSingleLine(true);
        view.setBackground(null);
        view.setMinWidth((int) (getResources().getDisplayMetrics().density * 80));
        return view;
    }

    //////////////////////////////////////////////////////////////////
    // Items

    public void setItems(List<T> items) {
        this.items = items != null ? items : Collections.<T>emptyList();
        refreshBubbles();
    }

    public void setActionListener(ActionListener<T> listener) {
        actionListener = listener;
    }

    public void setBubbleLayoutResource(@LayoutRes int layoutResource) {
        bubbleLayoutResource = layoutResource;
        refreshBubbles();
    }

    public void setEndBubble(@LayoutRes int layoutResource) {
        endBubbleLayoutResource = layoutResource;
        refreshBubbles();
    }

    public void setShowEndBubble(boolean show) {
        if (showEndBubble != show) {
            showEndBubble = show;
            refreshBubbles();
        }
    }

    public boolean isShowingEndBubble() {
        return showEndBubble && endBubble != null;
    }

    /** Id of a text view in the bubble layout that shows the item's text. */
    public void addViewId(int viewId) {
        textViewIds.add(viewId);
    }

    /** Id of a view in the bubble layout whose click runs the action (instead of the whole bubble). */
    public void addActionViewId(int viewId) {
        actionViewIds.add(viewId);
    }

    public void refresh() {
        refreshBubbles();
    }

    public void notifyItemsChanged() {
        refreshBubbles();
    }

    /** Rebuilds the bubbles from the items, keeping the input view last. */
    public void refreshBubbles() {
        for (View bubble : bubbleViews) {
            removeView(bubble);
        }
        bubbleViews.clear();
        if (endBubble != null) {
            removeView(endBubble);
            endBubble = null;
        }
        int index = 0;
        for (T item : new ArrayList<>(items)) {
            View bubble = createBubble(item);
            bubbleViews.add(bubble);
            addView(bubble, index++);
        }
        if (showEndBubble && endBubbleLayoutResource != 0) {
            endBubble = LayoutInflater.from(getContext()).inflate(endBubbleLayoutResource, this, false);
            bindActions(endBubble, null);
            addView(endBubble, index);
        }
        requestLayout();
    }

    private View createBubble(T item) {
        View bubble;
        if (bubbleLayoutResource != 0) {
            bubble = LayoutInflater.from(getContext()).inflate(bubbleLayoutResource, this, false);
        } else {
            bubble = new TextView(getContext());
        }
        String text = String.valueOf(item);
        boolean textSet = false;
        for (int id : textViewIds) {
            View view = bubble.findViewById(id);
            if (view instanceof TextView) {
                ((TextView) view).setText(text);
                textSet = true;
            }
        }
        if (!textSet) {
            TextView textView = findFirstTextView(bubble);
            if (textView != null) {
                textView.setText(text);
            }
        }
        if (item instanceof BubbleItem) {
            ((BubbleItem) item).loadAvatar(bubble);
        }
        bindActions(bubble, item);
        return bubble;
    }

    private void bindActions(View bubble, final T item) {
        OnClickListener click = new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (actionListener != null) {
                    actionListener.onAction(item, view);
                }
            }
        };
        boolean bound = false;
        for (int id : actionViewIds) {
            View view = bubble.findViewById(id);
            if (view != null) {
                view.setOnClickListener(click);
                bound = true;
            }
        }
        if (!bound) {
            bubble.setOnClickListener(click);
        }
    }

    private static TextView findFirstTextView(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findFirstTextView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    //////////////////////////////////////////////////////////////////
    // The input

    public AutoCompleteTextView getEditText() {
        return inputView;
    }

    public Editable getText() {
        return inputView.getText();
    }

    public void setText(CharSequence text) {
        inputView.setText(text);
    }

    public void setTextHint(String hint) {
        inputView.setHint(hint);
    }

    /** Email addresses are typed here. */
    public void setInputType() {
        inputView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
    }

    public void setImeOptions(int imeOptions) {
        inputView.setImeOptions(imeOptions);
    }

    public <A extends ListAdapter & android.widget.Filterable> void setAdapter(A adapter) {
        inputView.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        inputView.setOnItemClickListener(listener);
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener listener) {
        inputView.setOnEditorActionListener(listener);
    }

    @Override
    public void setOnKeyListener(OnKeyListener listener) {
        inputView.setOnKeyListener(listener);
    }

    public void addTextChangedListener(TextWatcher watcher) {
        inputView.addTextChangedListener(watcher);
    }

    //////////////////////////////////////////////////////////////////
    // Layout: children flow left to right and wrap to new rows; the input takes the rest of its row.

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            maxWidth = Integer.MAX_VALUE;
        }
        int contentWidth = maxWidth - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int rowHeight = 0;
        int height = 0;
        int usedWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            child.measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int w = child.getMeasuredWidth();
            if (x > 0 && x + w > contentWidth) {
                height += rowHeight;
                x = 0;
                rowHeight = 0;
            }
            if (child == inputView && maxWidth != Integer.MAX_VALUE) {
                // The input fills what is left of its row.
                w = Math.max(w, contentWidth - x);
                child.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            }
            x += w;
            usedWidth = Math.max(usedWidth, x);
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        height += rowHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int contentWidth = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            if (x > 0 && x + w > contentWidth) {
                y += rowHeight;
                x = 0;
                rowHeight = 0;
            }
            int left = getPaddingLeft() + x;
            child.layout(left, y, left + w, y + child.getMeasuredHeight());
            x += w;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
    }
}
