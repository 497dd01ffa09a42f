/*
 * Hosts the fragment from EmailPickerFragment.newInstance, reports "EmailPickerActivity" from
 * getGAName, and is PIN-lockable.
 */
package com.evernote.ui;

public class EmailPickerActivity extends EvernoteFragmentActivity {
    @Override
    public EvernoteFragment createFragment() {
        return EmailPickerFragment.newInstance();
    }

    @Override
    public String getGAName() {
        return "EmailPickerActivity";
    }

    @Override
    public boolean isPinLockable(){
        return true;
    }
}
