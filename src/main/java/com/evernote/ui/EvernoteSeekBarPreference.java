/*
 * A preference row with a seek bar whose value is stored in the PrefKeys integer preference found
 * by this row's key, and whose title shows that value plus an offset through a format string. XML
 * attributes supply the maximum, the offset and the string resource. The title updates on every
 * progress change, but the store is written only when the user lets go. The row background is
 * chosen as in the other preference classes, except that the adapter scan matches this exact
 * object.
 */
package com.evernote.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.preference.ktx.R;

import com.evernote.PrefKeys;

import logging2.TagLogger;

/**
 * A Preference that shows a seek bar backed by an integer preference value.
 * The title shows the current progress formatted with a string resource.
 */
public class EvernoteSeekBarPreference extends Preference implements EvernotePreferenceCategory.CategoryPositionAware {

    protected static final TagLogger log = TagLogger.forClass(EvernoteSeekBarPreference.class);

    /**
     * Read from XML attributes and 0 when absent: the bar's maximum, the amount added before
     * display, and the title format string.
     */
    private int max;
    private int progressOffset;
    @StringRes
    private int summaryResId;
    /**
     * May be null after construction if the key was not yet known; onBindView retries the lookup.
     */
    private PrefKeys.IntegerPref valueStore;
    private EvernotePreferenceCategory.CategoryPosition categoryPosition;

    public EvernoteSeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public EvernoteSeekBarPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public EvernoteSeekBarPreference(Context context) {
        super(context);
        init(context, null);
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = this.onCreateView(parent);
        }
        final String key = getKey();
        final View listItem;
        if (categoryPosition == null) {
            final ListView lv = (ListView) parent;
            ListAdapter la = lv.getAdapter();

            final int count = la.getCount();
            int position = -1;
            for (int i = 0; i < count; i++) {
                // Matched by identity, so another preference sharing the key cannot take this
                // row's index.
                if (la.getItem(i) == this) {
                    position = i;
                    break;
                }
            }
            listItem = EvernotePreferenceActivity.applyItemBackground(getContext(), convertView, position, count);
        } else {
            listItem = EvernotePreferenceActivity.applyItemBackground(getContext(), convertView, categoryPosition.getIndex(), categoryPosition.getCount());
        }
        onBindView(listItem);
        return listItem;
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        // Seek bar preference layout
        setLayoutResource(R.layout.preference_seekbar);

        // Inflate this layout for this preference
        return super.onCreateView(parent);
    }

    public void init(Context context, AttributeSet attributeSet) {
        if (attributeSet != null) {
            // Indices 0, 1 and 2 are read as max, offset and summary resource, and each defaults
            // to 0 when missing.
            TypedArray a = context.obtainStyledAttributes(attributeSet, com.obnevio.scannable.R.styleable.EvernoteSeekBarPreference, 0, 0);
            max = a.getInt(0, 0);
            progressOffset = a.getInt(1, 0);
            summaryResId = a.getResourceId(2, 0);
            a.recycle();
        }
        // The cast throws if the key maps to a preference of another type.
        this.valueStore = (PrefKeys.IntegerPref) PrefKeys.findByKey(getKey());
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        final TextView title = view.findViewById(android.R.id.title);
        SeekBar seekBar = view.findViewById(R.id.seekbar);
        seekBar.setMax(max);
        if (valueStore == null) {
            valueStore = (PrefKeys.IntegerPref) PrefKeys.findByKey(getKey());
        }

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // With offset 1 and progress 4, the title is formatted with 5.
                title.setText(getContext().getString(summaryResId, progress + progressOffset));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The raw progress is stored without the offset, so a title showing 5 stores 4.
                valueStore.setValue(seekBar.getProgress());
            }
        });
        // Jumping to max first makes the next call a change whenever the stored value is below
        // max, so the listener rewrites the title; a stored value equal to max is handled by this
        // first call when the bar started lower. SeekBar clamps stored values above max.
        seekBar.setProgress(max);
        seekBar.setProgress(valueStore.getValue());
    }

    @Override
    public void setCategoryPosition(EvernotePreferenceCategory.CategoryPosition position) {
        this.categoryPosition = position;
    }
}
