/*
 * SwitchPreference that builds its row from the shared preference layout and styles the row
 * background by its position in the hosting ListView. getView creates or reuses the row and finds
 * the first EvernoteSwitchPreference in the adapter with the same key. It hands that index and the
 * adapter's item count to EvernotePreferenceActivity.applyItemBackground, then binds the returned
 * view.
 */
package com.evernote.ui;

import android.content.Context;
import android.preference.SwitchPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.evernote.R;
import com.evernote.util.SystemServices;

public class EvernoteSwitchPreference extends SwitchPreference {

    public EvernoteSwitchPreference(Context context) {
        super(context);
    }

    public EvernoteSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EvernoteSwitchPreference(Context context, AttributeSet attrs,
                                    int defStyle) {
        super(context, attrs, defStyle);
    }

    public EvernoteSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = onCreateView(parent);
        }

        String preferenceKey = getKey();
        // The parent must be a ListView or the cast throws. Position stays -1 when no switch
        // preference with this key is found, and the index counts every adapter item, not only
        // switches.
        ListView listView = (ListView) parent;
        ListAdapter adapter = listView.getAdapter();
        int count = adapter.getCount();
        int position = -1;
        for(int i = 0; i < count; i++) {
            if(adapter.getItem(i) instanceof EvernoteSwitchPreference) {
                if(((EvernoteSwitchPreference)adapter.getItem(i)).getKey().equals(preferenceKey)) {
                    position = i;
                    break;
                }
            }
        }

        convertView = EvernotePreferenceActivity.applyItemBackground(getContext(), convertView, position, count);
        // Binding comes after applyItemBackground because that call may return a view other than
        // the one passed in.
        onBindView(convertView);

        return convertView;
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        // Set before super.onCreateView so the superclass inflates this layout. A widget layout
        // goes into the frame, and a frame without one is hidden.
        setLayoutResource(R.layout.preference);
        final View base = super.onCreateView(parent);
        ViewGroup base2 = base.findViewById(R.id.frame);
        if(base2 != null) {
            if(getWidgetLayoutResource() != 0)
                SystemServices.getLayoutInflater(getContext()).inflate(getWidgetLayoutResource(), base2);
            else
                base2.setVisibility(View.GONE);
        }

        return base;
    }

}
