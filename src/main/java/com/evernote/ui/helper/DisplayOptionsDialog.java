/*
 * Builds an alert dialog listing display-option rows, each a titled checkbox bound to one bit of
 * an integer flag set. createAdapter returns the factory that renders a row: it reads the current
 * flags from a FlagsSource and checks the box when the option's bit is set. On a click, the row
 * computes new flags, hands them to an OptionChangeListener and then redraws itself. createDialog
 * asks that factory for one row per enum entry, skipping entries that are excluded for linked
 * notebooks.
 */
package com.evernote.ui.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.StringRes;

import com.evernote.R;
import com.evernote.util.SystemServices;

/**
 * This is the display options dialog
 *
 */
public class DisplayOptionsDialog {

    /**
     * Each value is a distinct bit, so options combine with OR; for example, flags 6 means text
     * and images are shown.
     */
    private enum DisplayOption {
        SHOW_IMAGES(R.id.display_options_checkbox_images, R.string.display_option_show_images, 4),
        SHOW_TAGS(R.id.display_options_checkbox_tags, R.string.display_option_show_tags, 8),
        SHOW_TEXT(R.id.display_options_checkbox_text, R.string.display_option_show_text, 2),
        SHOW_SIZE(R.id.display_options_checkbox_size, R.string.display_option_show_size, 16, true, true);


        @IdRes
        public int resId;

        @StringRes
        public int titleStringRes;

        public int value;

        public boolean excludeForWidget;

        public boolean excludeForLinked;

        DisplayOption(@IdRes int resId, @StringRes int titleStringRes, int value) {
            this(resId, titleStringRes, value, false, false);
        }

        DisplayOption(@IdRes int resId, @StringRes int titleStringRes, int value, boolean excludeForWidget, boolean excludeForLinked) {
            this.resId = resId;
            this.titleStringRes = titleStringRes;
            this.value = value;
            this.excludeForWidget = excludeForWidget;
            this.excludeForLinked = excludeForLinked;
        }
    }

    /**
     * Row positions are indexes into this array, so reordering the enum changes which option each
     * position shows.
     */
    private static final DisplayOption[] OPTIONS = DisplayOption.values();

    public static Dialog createDialog(
            final Activity context,
            boolean isForLinked,
            final ItemViewFactory viewFactory,
            final DialogInterface.OnClickListener onPosBtnClickListener,
            final DialogInterface.OnClickListener onNegBtnClickListener) {

        View izView = context.getLayoutInflater().inflate(R.layout.display_options_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // Add the specified view to the dialog
        builder.setView(izView);

        LinearLayout optionList = izView.findViewById(R.id.display_options_list);

        if (optionList != null) {
            for(int i = 0; i < OPTIONS.length; i++) {
                // The factory gets the array index i, not a count of rows added, so rows still
                // match getOption when an option is skipped.
                if(!(isForLinked && OPTIONS[i].excludeForLinked)) {
                    optionList.addView(viewFactory.getView(i, null, optionList));
                }
            }
        }

        builder.setPositiveButton(R.string.common_ok_button, onPosBtnClickListener);
        builder.setNegativeButton(R.string.dialog_cancel_label, onNegBtnClickListener);

        return builder.create();
    }

    protected static DisplayOption getOption(int position) {
        return OPTIONS[position];
    }


    public static ItemViewFactory createAdapter(final Activity context,
                                          final FlagsSource source, final OptionChangeListener listener) {

        return new ItemViewFactory() {
            @Override
            public View getView(final int position, View convertView, final ViewGroup parent) {

                // A passed-in view is rebound instead of a new one being inflated; this is how the
                // click handler redraws its own row.
                if(convertView == null) {
                    convertView = SystemServices.getLayoutInflater(context)
                        .inflate(R.layout.display_options_item, parent, false);

                }

                final DisplayOption option = getOption(position);
                // Each row takes its option's view id, so rows for different options have
                // different ids.
                convertView.setId(option.resId);

                final TextView titleView = convertView.findViewById(R.id.display_option_title);
                final CheckBox box = convertView.findViewById(R.id.display_option_checkbox);

                titleView.setText(option.titleStringRes);

                // A bit test: with flags 6, SHOW_IMAGES (4) is checked and SHOW_TAGS (8) is not.
                final boolean checked = (source.getFlags() & option.value) > 0;
                box.setChecked(checked);

                titleView.setActivated(checked);


                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int flags = source.getFlags();
                        // There are three cases. If the box and the bound state are both checked,
                        // the bit is cleared by XOR; if both are unchecked, it is set by OR; if
                        // they differ, the flags stay as they are. For example, flags 6 becomes 2
                        // on the images row and 14 on the tags row.
                        if (box.isChecked() || checked) {
                            if (box.isChecked() && checked) {
                                flags = flags ^ option.value;
                            }
                        } else {
                            flags = flags | option.value;
                        }

                        listener.onOptionChanged(flags);

                        // Rebinding re-reads the flags from the source, so the row changes only if
                        // the listener stored the new value there.
                        getView(position, view, parent);
                    }
                });

                return convertView;
            }
        };
    }

    public interface FlagsSource {
        int getFlags();

    }

    public interface OptionChangeListener {
        void onOptionChanged(int flags);
    }

    public interface ItemViewFactory {
        View getView(int pos, View view, ViewGroup viewGroup);
    }


}
