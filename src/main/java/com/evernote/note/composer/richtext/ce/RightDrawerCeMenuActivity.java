/*
 * Shows the editor's overflow menu as a right-drawer popup and returns the tapped item to the
 * caller. The caller passes a list of MenuItemState under "item_states", and the matching
 * TextViews take its visibility, enabled flag and title. A tap on any wired item finishes with
 * RESULT_OK and the view id in "item_id"; closing without a tap leaves RESULT_CANCELED. Plain
 * divider views in the formatting section are hidden after setup.
 */
package com.evernote.note.composer.richtext.ce;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.fragment.app.Fragment;

import com.evernote.R;
import com.evernote.messages.CardTriggerHandler;
import com.evernote.ui.RightDrawerPopupActivity;
import com.evernote.util.ThreadUtils;
import com.evernote.util.ViewUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RightDrawerCeMenuActivity extends RightDrawerPopupActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.right_drawer_ce_menu_popup;
    }

    /**
     * True when the recordings list or the link-notebook row exists and is visible; the two checks
     * are joined by ||, since && binds tighter.
     */
    private boolean hasVisibleOption() {
        View recentRecorders = findViewById(R.id.recordings_list);
        View linkNotebook = findViewById(R.id.link_notebook);
        return recentRecorders != null && recentRecorders.getVisibility() == View.VISIBLE
                || linkNotebook != null && linkNotebook.getVisibility() == View.VISIBLE;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment fragment = getMainFragment();
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mShowDialogCallOrigin = CardTriggerHandler.Trigger.IN_NOTE;
        super.onCreate(savedInstanceState);

        // The default result, so back or an outside dismissal reports a cancel to the caller.
        setResult(RESULT_CANCELED);

        ArrayList<MenuItemState> itemStates = getIntent().getParcelableArrayListExtra("item_states");
        // A missing extra gives null, which applyItemStates treats as no changes.
        applyItemStates(itemStates);

        // Runs after the states are applied, so it sees the visibility the caller chose. With
        // neither optional row shown, the third divider and the scan entry are hidden too.
        if (!hasVisibleOption()) {
            View divider = findViewById(R.id.divider3);
            View scan = findViewById(R.id.scan);
            if (divider != null) {
                divider.setVisibility(View.GONE);
            }
            if (scan != null) {
                scan.setVisibility(View.GONE);
            }
        }

        // One listener serves every item; the caller tells items apart by the view id in
        // "item_id".
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK,
                        new Intent().putExtra("item_id", v.getId()));
                finish();
            }
        };

        // The layout must contain every id below, because setOnClickListener is called on each
        // result without a null check.
        findViewById(R.id.note_menu_convert_template).setOnClickListener(listener);
        findViewById(R.id.note_menu_summary).setOnClickListener(listener);
        findViewById(R.id.others).setOnClickListener(listener);
        findViewById(R.id.note_menu_restore).setOnClickListener(listener);
        findViewById(R.id.ce_menu_edit_note).setOnClickListener(listener);
        findViewById(R.id.note_menu_find_in_note).setOnClickListener(listener);
        findViewById(R.id.note_menu_share_permissions).setOnClickListener(listener);
        findViewById(R.id.note_menu_share_workchat).setOnClickListener(listener);
        findViewById(R.id.note_menu_copy_link).setOnClickListener(listener);
        findViewById(R.id.ce_menu_copy_to_notebook).setOnClickListener(listener);
        findViewById(R.id.note_menu_add_shortcut).setOnClickListener(listener);
        findViewById(R.id.note_menu_delete_note).setOnClickListener(listener);
        findViewById(R.id.note_menu_shortcut_add).setOnClickListener(listener);
        findViewById(R.id.note_menu_create_shortcut).setOnClickListener(listener);
        findViewById(R.id.ce_menu_export_note).setOnClickListener(listener);
        findViewById(R.id.ce_menu_tables).setOnClickListener(listener);
        findViewById(R.id.ce_menu_outline).setOnClickListener(listener);
        findViewById(R.id.ce_menu_select_exit).setOnClickListener(listener);
        findViewById(R.id.ce_menu_select_enter).setOnClickListener(listener);
        findViewById(R.id.ce_menu_new_ink).setOnClickListener(listener);
        findViewById(R.id.ce_menu_go_to_source).setOnClickListener(listener);
        findViewById(R.id.note_menu_context).setOnClickListener(listener);
        findViewById(R.id.ce_menu_gallery).setOnClickListener(listener);
        findViewById(R.id.ce_menu_editable_action).setOnClickListener(listener);
        findViewById(R.id.note_menu_command_dialog).setOnClickListener(listener);
        findViewById(R.id.note_menu_ocr).setOnClickListener(listener);
        findViewById(R.id.recordings_list).setOnClickListener(listener);
        findViewById(R.id.link_notebook).setOnClickListener(listener);

        ViewGroup formattingLayout = findViewById(R.id.format_text_layout);
        // Any view of exactly class View, not a subclass, that is the next visible sibling of a
        // collected view is hidden. Because each hide changes visibility, later lookups skip views
        // already hidden.
        List<View> formattingButtons = ViewUtils.findViewsByType(formattingLayout, View.class, true);
        for (Iterator iterator = formattingButtons.iterator(); iterator.hasNext();) {
            View v = (View) iterator.next();
            View next = ViewUtils.getNextVisibleSibling(v);
            if (next != null && next.getClass() == View.class) {
                next.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public String getGAName() {
        return "RightDrawerCeMenuActivity";
    }

    /**
     * Never pinlockable
     */
    @Override
    public boolean isPinLockable() {
        return false;
    }

    /**
     * Enables the button with id {@code R.id.others} on the main thread.
     */
    public void enableDelayedButton() {
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                View v = findViewById(R.id.others);
                if (v != null) {
                    v.setEnabled(true);
                }
            }
        });
    }

    /**
     * Ids that don't resolve in this layout are skipped. The title replaces the text only when it
     * is non-empty, and "checked" is carried but not applied here.
     */
    public void applyItemStates(ArrayList<MenuItemState> states) {
        if (states != null) {
            for (MenuItemState state : states) {
                TextView v = findViewById(state.itemId);
                if (v != null) {
                    v.setVisibility(state.visible ? View.VISIBLE : View.GONE);
                    v.setEnabled(state.enabled);
                    if (!TextUtils.isEmpty(state.title)) {
                        v.setText(state.title);
                    }
                }
            }
        }
    }

    /**
     * Parcelable snapshot of a menu item's flags, passed to the popup in the intent.
     */
    public static class MenuItemState implements Parcelable {
        @IdRes
        public int itemId;
        public boolean visible;
        public boolean enabled;
        public boolean checked;
        public String title;

        /**
         * title is not taken from the MenuItem and stays null unless assigned afterwards.
         */
        public MenuItemState(MenuItem item) {
            itemId = item.getItemId();
            visible = item.isVisible();
            enabled = item.isEnabled();
            checked = item.isChecked();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order must match the read order in the Parcel constructor, since the
            // fields have no names. Booleans are stored as bytes 1 or 0.
            dest.writeInt(this.itemId);
            dest.writeByte(this.visible ? (byte) 1 : (byte) 0);
            dest.writeByte(this.enabled ? (byte) 1 : (byte) 0);
            dest.writeByte(this.checked ? (byte) 1 : (byte) 0);
            dest.writeString(this.title);
        }

        MenuItemState(Parcel in) {
            this.itemId = in.readInt();
            // Any nonzero byte reads back as true.
            this.visible = in.readByte() != 0;
            this.enabled = in.readByte() != 0;
            this.checked = in.readByte() != 0;
            this.title = in.readString();
        }

        /**
         * Used by getParcelableArrayListExtra in onCreate to rebuild the list from the intent.
         */
        public static final Parcelable.Creator<MenuItemState> CREATOR = new Parcelable.Creator<MenuItemState>() {
            @Override
            public MenuItemState createFromParcel(Parcel source) {
                return new MenuItemState(source);
            }

            @Override
            public MenuItemState[] newArray(int size) {
                return new MenuItemState[size];
            }
        };
    }
}
