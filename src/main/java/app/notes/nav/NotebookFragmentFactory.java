/*
 * Creates a new NotebookFragment on each call and sets the bundle as its arguments only when the
 * bundle is non-null.
 */
package app.notes.nav;

import android.os.Bundle;

import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.notebook.NotebookFragment;

public class NotebookFragmentFactory {

    public static EvernoteFragment createNotebookFragment(Bundle bundle) {
        NotebookFragment notebookFragment = new NotebookFragment();

        if (bundle != null) {
            notebookFragment.setArguments(bundle);
        }

        return notebookFragment;
    }
}
