// Stands for the camera's bridge to the phone maker's camera add-on SDK (com.sonymobile.camera.addon),
// which is not served: the capturing-mode menu that the maker's camera app shows when it starts this
// camera as one of its modes. The camera screen only holds it through this type.
package com.evernote.android.multishotcamera;

public abstract class SonyHelper {

    /** Called when the user picks another capturing mode in the menu. */
    public interface SonyOnModeSelectListener {
        void onModeSelect(String modeName);
    }

    /** Called when the capturing-mode menu is finished without a pick. */
    public interface SonyOnModeFinishListener {
        void onModeFinish();
    }

    /** Whether the capturing-mode menu is showing. */
    public abstract boolean isOpened();

    /** Shows the capturing-mode menu, with the given mode marked as the current one. */
    public abstract void open(String modeName);

    /** Hides the capturing-mode menu. */
    public abstract void close();

    /** Lets go of the menu and its listeners; the helper is not used afterwards. */
    public abstract void release();
}
