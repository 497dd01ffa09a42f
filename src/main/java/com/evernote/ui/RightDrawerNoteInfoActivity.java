/*
 * Shows the note info panel as a right-side drawer popup. It hands a NoteInfoFragment and its own
 * carousel layout to the drawer base class, and adds a tap target that closes the drawer, which
 * the base class turns into finishing the activity. It also relays activity results to the hosted
 * fragment.
 */
package com.evernote.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.evernote.R;
import com.evernote.messages.CardTriggerHandler;

/**
 * A convenience class that extends {@link RightDrawerPopupActivity}, for use when you want a right drawer carousel
 * to display the note info panel.
 */
public class RightDrawerNoteInfoActivity extends RightDrawerPopupActivity {

    @Override
    public EvernoteFragment createFragment() {
        return new NoteInfoFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.right_drawer_carousel_notepanel_activity;
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 7 is passed on to this activity's caller before finishing. The fragment
        // below still receives the result either way.
        if (resultCode == 7) {
            setResult(7);
            finish();
        }

        //Resend all call back to fragment
        Fragment fragment = getMainFragment();
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the value is already in place while the base class creates
        // the activity.
        mShowDialogCallOrigin = CardTriggerHandler.Trigger.IN_NOTE;
        super.onCreate(savedInstanceState);
        findViewById(R.id.view_to_close_carousel_panel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.closeDrawers();
            }
        });

    }

    @Override
    public String getGAName() {
        return "RightDrawerNoteInfoActivity";
    }
}
