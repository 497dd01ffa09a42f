/*
 * Hosts a NoteListFragment inside the drawer shell with the drawer disabled and a gray status bar
 * background. Acting as a SkittlesProvider, it hands fragments a single Skittle. That Skittle is
 * built on the first request from the offline create FAB stub and is destroyed together with the
 * activity if it was ever built.
 */
package com.evernote.ui.phone;

import android.content.Intent;
import android.os.Bundle;

import com.bun.miitmdid.R;
import com.evernote.ui.DrawerAbstractActivity;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.NoteListFragment;
import com.evernote.ui.skittles.Skittle;
import com.evernote.ui.skittles.SkittlesFactory;
import com.evernote.ui.skittles.SkittlesProvider;

import logging2.TagLogger;

public class DrawerNoteListActivity extends DrawerAbstractActivity implements SkittlesProvider {

    protected static final TagLogger LOGGER = TagLogger.forTag(DrawerNoteListActivity.class.getSimpleName());

    protected Skittle skittles;

    @Override
    public Skittle forFragment(EvernoteFragment fragment) {
        // The Skittle is built on the first request and the same instance is returned to every
        // fragment after that.
        if (skittles == null) {
            skittles = SkittlesFactory.createSkittles(this, R.id.offline_create_fab_stub);
        }
        return skittles;
    }

    @Override
    public EvernoteFragment createFragment() {
        return new NoteListFragment();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The result is only logged; any handling of it happens in the superclass call above.
        LOGGER.debug("onActivityResult" + data);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setStatusBarGrayBg();
        setDrawerEnabled(false);

    }

    @Override
    public String getGAName() {
        return "DrawerNoteListActivity";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The field is still null if no fragment ever asked for a Skittle, so there is nothing to
        // destroy.
        if (skittles != null) {
            skittles.onDestroy();
        }
    }

}
