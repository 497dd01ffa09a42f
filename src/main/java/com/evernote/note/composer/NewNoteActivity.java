/*
 * Hosts the screen that creates a new note, choosing in onCreate from the launch intent how to
 * run: quick send, a no-UI save, a hand-off to another editor activity, or a full editor fragment.
 * The intent's type, action and extras set isHtml, isQuickSend and noUi before super.onCreate,
 * because the theme has to be chosen before that call. The chosen fragment is kept in mainFragment
 * under the tag NewNoteFragment and is found again by that tag after recreation. Many later
 * callbacks (dialogs, keys, sync events, the home icon, user interaction) go to mainFragment when
 * it is set and fall back to the base activity otherwise.
 */
package com.evernote.note.composer;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import activityresult.ActivityResultDispatcher;
import com.evernote.PreferenceStore;
import com.evernote.android.multishotcamera.R;
import com.evernote.messages.CardTriggerHandler;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.NewNoteFragment;
import com.evernote.ui.QuickSaveFragment;
import com.evernote.ui.note.CeNoteFragment;
import logging2.TagLogger;
import app.notes.nav.CeNavigation;
import alnemex.ContentClass;

/**
 * This is the base class for all the activities that provide a new note.
 */
public class NewNoteActivity extends EvernoteFragmentActivity {

    protected static final TagLogger logger = TagLogger.forTag(NewNoteActivity.class.getSimpleName());

    /**
     * True when the intent's MIME type is text/html; it is set only in onCreate.
     */
    private boolean isHtml = false;
    /**
     * When true, the intent is handled by QuickSaveFragment with no visible UI; it is set from
     * FORCE_NO_UI or forced for html and enex shares that are not quick send.
     */
    protected boolean noUi = false;
    /**
     * Set by the SWAP_RESOURCE action or the QUICK_SEND extra; on a fresh start in this mode no
     * fragment is added.
     */
    protected boolean isQuickSend = false;
    // true when the activity runs with the no-display theme
    protected boolean mNonUIActivity = false;

    /**
     * The fragment holding the note logic, or null in quick send mode, so the forwarding methods
     * check it before use.
     */
    protected EvernoteFragment mainFragment = null;

    @Override
    protected int getLayoutId() {
        return R.layout.new_note_fragment_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // dialogs shown from here originate in a note
        mShowDialogCallOrigin = CardTriggerHandler.Trigger.IN_NOTE;
        // getIntent can return null here; a blank intent is installed so the reads below work on
        // an intent with no action, type or extras.
        Intent intent = getIntent();
        if (intent == null) {
            intent = new Intent();
            setIntent(intent);
        }

        final String action = intent.getAction();
        final String type = intent.getType();
        isHtml = "text/html".equals(type);
        final boolean isEnex = "application/enex".equals(type);
        if ("com.obnevio.scannable.action.SWAP_RESOURCE".equals(action) ||
                intent.getBooleanExtra("QUICK_SEND", false)) {
            isQuickSend = true;
        }
        noUi = intent.getBooleanExtra("FORCE_NO_UI", false);
        // Example: a text/html share without QUICK_SEND becomes noUi, while the same share with
        // QUICK_SEND stays visible unless FORCE_NO_UI was set.
        if (!noUi && !isQuickSend && (isHtml || isEnex)) {
            noUi = true;
        }

        // set theme - html and enex shares run without UI unless quick send
        mNonUIActivity = noUi;

        // setTheme only affects views created after it, so this runs before super.onCreate.
        if (mNonUIActivity) {
            setTheme(R.style.Theme_Evernote_DayNight_NoDisplay);
        } else if (isQuickSend) {
            setTheme(R.style.Theme_Evernote_DayNight_NoActionBar_EmptyStatus);
        }

        super.onCreate(savedInstanceState);

        // Only a fresh start picks and adds a fragment; after recreation the existing fragment is
        // looked up by tag in the else branch.
        if (savedInstanceState == null) {
            if (!noUi) {
                if (isQuickSend) {
                    // Quick send only records that the share education was launched, writing the
                    // flag once; no fragment is created on this path.
                    final SharedPreferences prefs = PreferenceStore.getPreferences(getApplicationContext());
                    if (!prefs.getBoolean("HAS_LAUNCHED_SHARE_NOTE_EDUCATION", false)) {
                        prefs.edit()
                                .putBoolean("HAS_LAUNCHED_SHARE_NOTE_EDUCATION", true)
                                .apply();
                    }
                } else {
                    // Check if the new note should be opened in the Alone Note Editor
                    final ContentClass contentClass = ContentClass.fromIntent(intent);
                    // With CeNavigation enabled and no force_edit extra, contacts, web clips and
                    // content classes prefixed by HELLO_ENCOUNTER or HELLO_PROFILE are handed to
                    // another activity.
                    if (CeNavigation.isCeEnabled() && !intent.hasExtra("force_edit") && (
                            contentClass == ContentClass.CONTACT
                                    || contentClass.hasPrefixOf(ContentClass.HELLO_ENCOUNTER)
                                    || contentClass.hasPrefixOf(ContentClass.HELLO_PROFILE)
                                    || contentClass == ContentClass.WEB_CLIP
                    )) {
                        // Full-screen subclasses go to the full-screen variant and all others to
                        // the regular editor, reusing this intent with its extras.
                        if (this instanceof FullScreenNoteActivity) {
                            intent.setClass(this, CeNavigation.NoteActivityResolver.resolveAloneFullScreenNote());
                        } else {
                            intent.setClass(this, CeNavigation.NoteActivityResolver.resolveAloneNoteEditor());
                        }
                        // relaunch the activity
                        startActivity(intent);
                        finish();
                        // Returns before adding a fragment or touching note_root_view, since this
                        // activity is finishing.
                        return;
                    }

                    // Init the new note fragment to host the entire logic of adding a new note
                    mainFragment = NewNoteFragment.createFragment(getAccount(), contentClass);
                }
            } else {
                // html and enex shares are saved without UI
                mainFragment = new QuickSaveFragment();
            }

            // Quick-send starts add no fragment here.
            if (mainFragment != null) {
                // The tag must match the findFragmentByTag lookup in the restore branch.
                getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.content_frame, mainFragment, "NewNoteFragment")
                        .commit();
            }
        } else {
            FragmentManager fm = getSupportFragmentManager();
            // This can be null, for example when the activity was first created in quick send mode
            // and added no fragment.
            mainFragment = (EvernoteFragment) fm.findFragmentByTag("NewNoteFragment");
        }

        // note background is set unless quick send or no UI
        if (!isQuickSend && !noUi) {
            findViewById(R.id.note_root_view).setBackgroundColor(getResources().getColor(R.color.background_in_note));
        }
    }

    @SuppressLint("RtlHardcoded")
    @Override
    protected void addCustomView(Toolbar toolbar, View customView) {
        // Appends the custom view to the toolbar with no layout parameters of its own.
        toolbar.addView(customView);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Any touch or key on the activity reschedules the CeNoteFragment auto-save; other
        // fragment types are left alone.
        if (mainFragment instanceof CeNoteFragment) {
            ((CeNoteFragment) mainFragment).scheduleAutoSave();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        logger.debug("onActivityResult - requestCode = " + requestCode + "; resultCode = " + resultCode);
        // Results go to ActivityResultDispatcher before the base implementation sees them.
        ActivityResultDispatcher.dispatch(requestCode, resultCode, intent, null);

        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public EvernoteFragment getMainFragment() {
        return mainFragment;
    }

    @Override
    public EvernoteFragment createFragment() {
        // the fragment is created in onCreate
        return null;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Once the fragment has set mbIsExited, dialog requests fall back to the activity's own
        // handling; onPrepareDialog below follows the same rule.
        if (mainFragment != null && !mainFragment.mbIsExited) {
            return mainFragment.onCreateDialog(id);
        } else {
            return super.onCreateDialog(id);
        }
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        if (mainFragment != null && !mainFragment.mbIsExited) {
            mainFragment.onPrepareDialog(id, dialog);
        } else {
            super.onPrepareDialog(id, dialog);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The fragment sees the key first, and its true result consumes the event.
        if (mainFragment != null && mainFragment.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public String getGAName() {
        return "NewNoteActivity";
    }

    @Override
    public boolean onSearchRequested() {
        // Returning true without starting a search swallows the search request.
        return true;
    }

    @Override
    protected boolean handleSyncEvent(Context context, Intent intent) {
        if (mainFragment != null) {
            mainFragment.handleSyncEvent(context, intent);
        }
        // Returns false in every case, after forwarding the event to the fragment when present.
        return false;
    }

    @Override
    public boolean isPinLockable() {
        return true;
    }

    @Deprecated
    public View getHomeCustomView() {
        if (mainFragment != null) {
            return mainFragment.getHomeCustomView();
        } else {
            return null;
        }
    }

    @Override
    public void onActionBarHomeIconClicked() {
        if (mainFragment != null) {
            mainFragment.onHomeIconClicked();
        }
    }

    @Override
    public Dialog buildDialog(int dialogId, int actionType) {
        // Only a NewNoteFragment that reports the dialog id as an enabled feature builds the
        // dialog; every other case uses the base implementation.
        if (mainFragment instanceof NewNoteFragment && ((NewNoteFragment) mainFragment).isFeatureEnabled(dialogId)) {
            return mainFragment.buildDialog(dialogId, actionType);
        }
        return super.buildDialog(dialogId, actionType);
    }
}
