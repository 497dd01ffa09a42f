/*
 * A list preference whose row gets the shared card-style background and a triangle decoration, and
 * whose choice dialog is built by reaching into ListPreference's private state through reflection.
 * getView finds the row's index in the ListView adapter by key and passes it with the item count
 * to EvernotePreferenceActivity.applyItemBackground before binding. onPrepareDialogBuilder
 * preselects the stored value's index and records taps in the parent's clicked-index field, so the
 * choice is applied only when OK is pressed. Any reflection failure or missing entries array makes
 * it fall back to the parent's own dialog setup.
 */
package com.evernote.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.evernote.util.SystemServices;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import logging2.TagLogger;

public class EvernoteListPreference extends ListPreference {

    protected static final TagLogger log = TagLogger.forClass(EvernoteListPreference.class);

    public EvernoteListPreference(Context context) {
        super(context);
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = this.onCreateView(parent);
        }

        // Find this preference's position in the list adapter by its key
        String key = getKey();
        // The cast requires the parent to be a ListView. Matching is by key, so if two preferences
        // share a key the first one's index wins, and position stays -1 when no
        // EvernoteListPreference in the adapter has this key.
        ListView lv = (ListView) parent;
        ListAdapter la = lv.getAdapter();
        int count = la.getCount();
        int position = -1;
        for (int i = 0; i < count; i++) {
            if (la.getItem(i) instanceof EvernoteListPreference && ((EvernoteListPreference) la.getItem(i)).getKey().equals(key)) {
                position = i;
                break;
            }
        }

        // The view returned by applyItemBackground may differ from convertView, and it is the one
        // that gets bound and returned.
        convertView = EvernotePreferenceActivity.applyItemBackground(getContext(), convertView, position, count);

        onBindView(convertView);
        return convertView;
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        // Layout with a container for the right-hand decoration
        setLayoutResource(R.layout.evernote_preference);

        // Inflate this layout for this preference
        View view = super.onCreateView(parent);

        // Inflate the list decoration into the right-hand container, if the layout has one
        ViewGroup rightDecor = view.findViewById(R.id.evernote_preference_right_decor);
        // Layouts without the right-hand container get no triangle and no error.
        if (rightDecor != null) {
            LayoutInflater inf = SystemServices.getLayoutInflater(getContext());
            inf.inflate(R.layout.list_preference_triangle, rightDecor);
        }
        return view;
    }

    // Do ugliness in onPrepareDialogBuilder to keep track of the index that was clicked
    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        boolean callParent = false;
        try {
            // getSuperclass is the direct parent of the runtime class, which is ListPreference for
            // this class; a subclass would look up the fields on EvernoteListPreference, get
            // NoSuchFieldException and fall back to the parent dialog.
            Class<?> superClass = this.getClass().getSuperclass();
            final Field clickedIndexField = superClass.getDeclaredField("mClickedDialogEntryIndex");
            clickedIndexField.setAccessible(true);
            Field entriesField = superClass.getDeclaredField("mEntries");
            entriesField.setAccessible(true);
            Field valuesField = superClass.getDeclaredField("mEntryValues");
            valuesField.setAccessible(true);
            Method getValueIndexMethod = superClass.getDeclaredMethod("getValueIndex");
            getValueIndexMethod.setAccessible(true);

            // The index of the current value becomes the initially checked row; a value matching
            // the third entry value, for example, preselects row 2.
            int clickedIndex = (Integer) getValueIndexMethod.invoke(this);
            clickedIndexField.setInt(this, clickedIndex);
            // A missing array throws here, and the catch below routes it to the parent
            // implementation.
            if (entriesField.get(this) == null || valuesField.get(this) == null) {
                throw new IllegalStateException("ListPreference requires an entries array and an entryValues array.");
            }
            // Tapping a row only stores its index in the parent's field and leaves the dialog
            // open; nothing is persisted until OK.
            builder.setSingleChoiceItems((CharSequence[]) entriesField.get(this), clickedIndexField.getInt(this), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        clickedIndexField.setInt(EvernoteListPreference.this, which);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            });
            builder.setPositiveButton(R.string.common_ok_button, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // -1 is DialogInterface.BUTTON_POSITIVE, so the parent treats the dialog as
                    // confirmed and, on close, persists the entry value at the stored clicked
                    // index.
                    EvernoteListPreference.this.onClick(dialog, -1);
                    dialog.dismiss();
                }
            });

        } catch (NoSuchFieldException e) {
            log.error("Reflection failed: ", e);
            callParent = true;
        } catch (InvocationTargetException e) {
            log.error("Reflection failed: ", e);
            callParent = true;
        } catch (NoSuchMethodException e) {
            log.error("Reflection failed: ", e);
            callParent = true;
        } catch (IllegalAccessException e) {
            log.error("Reflection failed: ", e);
            callParent = true;
        } catch (IllegalStateException e) {
            log.error("Exception caught: ", e);
            callParent = true;
        }

        // Every caught failure happens before any item or button is added, so the parent starts
        // from an untouched builder.
        if (callParent) {   // fall back to the parent implementation
            super.onPrepareDialogBuilder(builder);
        }
    }

    /**
     * defStyle is accepted but the two-argument super constructor is called, so no default style
     * is applied.
     */
    @SuppressWarnings("unused")
    public EvernoteListPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
    }

    @SuppressWarnings("unused")
    public EvernoteListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
