/*
 * Supplies the create-note control to be used for a given fragment.
 */
package com.evernote.ui.skittles;

import com.evernote.ui.EvernoteFragment;

public interface SkittlesProvider {
    Skittle forFragment(EvernoteFragment fragment);
}
