/*
 * Shows the note sort orders as an icon-and-label list and returns the chosen sort value. Sort
 * values 0 to 4 key the items in options. onCreate copies that map, drops size when isLinked and
 * notebook when isFilterByNotebook, and removes the same values from optionIds so both keep one
 * order. The incoming sort value becomes a list position used to highlight a row. A tap maps the
 * position back to a sort value through the copied map's key order, posts it on RxBus and returns
 * it as SELECT_INDEX_EXTRA.
 */
package com.evernote.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.media.R;

import com.evernote.util.SystemServices;
import com.obnevio.search.bean.SearchRxBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import logging2.TagLogger;
import com.obnevio.rxbus.RxBus;

/**
 * Activity for selecting a different note sort order
 */
public class SortOptionSelectActivity extends ENActivity {
    protected static final TagLogger log = TagLogger.forTag(SortOptionSelectActivity.class.getSimpleName());

    protected int selectedIndex;
    protected boolean isLinked;

    protected boolean isFilterByNotebook;

    private static class SortOptionItem {
        @DrawableRes
        int iconRes;
        @StringRes
        int labelRes;

        SortOptionItem(@DrawableRes int iconRes, @StringRes int labelRes) {
            this.iconRes = iconRes;
            this.labelRes = labelRes;
        }
    }

    /**
     * Insertion order matters: adapter rows and click positions both follow it. This map is shared
     * and static, so onCreate edits a copy instead.
     */
    public static final LinkedHashMap<Integer, SortOptionItem> options = new LinkedHashMap<>();

    static {
        options.put(0, new SortOptionItem(R.drawable.vd_sort_by_recently_updated_icon, R.string.sort_by_date_updated));
        options.put(1, new SortOptionItem(R.drawable.vd_sort_by_date_icon, R.string.sort_by_date_created));
        options.put(2, new SortOptionItem(R.drawable.vd_sort_by_title_icon, R.string.sort_option_title));
        options.put(3, new SortOptionItem(R.drawable.vd_sort_by_notenook_icon, R.string.sort_option_notebook));
        options.put(4, new SortOptionItem(R.drawable.vd_sort_by_note_size_icon, R.string.sort_option_note_size));
    }
    /**
     * Per-instance mirror of the option keys, so removals in one activity do not affect another.
     */
    private ArrayList<Integer> optionIds = new ArrayList<>();

    {
        optionIds.add(0);
        optionIds.add(1);
        optionIds.add(2);
        optionIds.add(3);
        optionIds.add(4);
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the exit plays a downward slide with no enter animation.
        overridePendingTransition(0, R.anim.bottom_slide_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sort_option_list_dialog);
        Intent intent = getIntent();

        if (null == savedInstanceState) {
            // On a fresh launch this holds the caller's sort value, not yet a list position; 0 is
            // the default.
            selectedIndex = intent.getIntExtra("SELECT_INDEX_EXTRA", 0);
        } else {
            selectedIndex = savedInstanceState.getInt("SELECT_INDEX_EXTRA", 0);
        }

        isLinked = intent.getBooleanExtra("SELECT_IS_LINKED", false);
        isFilterByNotebook = intent.getBooleanExtra("SELECT_IS_FILTER_BY_NOTEBOOK", false);

        //根据页面情况隐藏选项
        LinkedHashMap<Integer, SortOptionItem> optionsTemp = new LinkedHashMap(options);
        if (isLinked) {
            optionsTemp.remove(4);
            // Integer.valueOf selects List.remove(Object); remove(4) would instead remove by
            // index.
            optionIds.remove(Integer.valueOf(4));
        }
        if (isFilterByNotebook) {
            optionsTemp.remove(3);
            optionIds.remove(Integer.valueOf(3));
        }
        //将排序值转换为列表中的位置
        for (int i = 0; i < optionIds.size(); i++) {
            // With the notebook filter, optionIds is [0,1,2,4], so sort value 4 becomes position
            // 3. An unmatched value leaves selectedIndex unchanged.
            if (optionIds.get(i).intValue() == selectedIndex) {
                selectedIndex = i;
                break;
            }
        }

        ListView lvSortOption = findViewById(com.evernote.R.id.select_list);
        lvSortOption.setOnItemClickListener(new SortOptionClickListener(optionsTemp));

        // Rows come from the copied map's values in key order, matching the click listener's key
        // list.
        SortOptionAdapter adapter = new SortOptionAdapter(this, new ArrayList<>(optionsTemp.values()));
        lvSortOption.setAdapter(adapter);
    }

    class SortOptionClickListener implements AdapterView.OnItemClickListener {
        private HashMap<Integer, SortOptionItem> options;

        SortOptionClickListener(HashMap<Integer, SortOptionItem> options) {
            this.options = options;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position maps back to a sort value: keys [0,1,2,4] at position 3 give 4. The
            // value is posted to RxBus subscribers and also returned to the caller.
            int id2 = new ArrayList<>(options.keySet()).get(position).intValue();
            RxBus.getInstance().post(new SearchRxBean(1, id2));
            Intent result = new Intent();
            result.putExtra("SELECT_INDEX_EXTRA", id2);
            setResult(RESULT_OK, result);
            finish();
        }
    }

    private class SortOptionAdapter extends ArrayAdapter<SortOptionItem> {
        private LayoutInflater inflater;

        SortOptionAdapter(Context context, List<SortOptionItem> items) {
            super(context, 0, items);
            inflater = SystemServices.getLayoutInflater(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused and only its text, icon and activated state are reset.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.sort_option_list_item, parent, false);
            }

            SortOptionItem item = getItem(position);
            TextView label = convertView.findViewById(R.id.text);
            ImageView icon = convertView.findViewById(R.id.icon);

            label.setText(item.labelRes);
            icon.setImageResource(item.iconRes);
            // The activated state marks the current sort order and is compared against the
            // converted list position.
            convertView.setActivated(selectedIndex == position);

            return convertView;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("SELECT_INDEX_EXTRA", selectedIndex);
        outState.putBoolean("SELECT_IS_LINKED", isLinked);
    }
}
