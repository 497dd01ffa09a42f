package messages;

import android.content.Context;

import androidx.annotation.StringRes;

import com.evernote.R;

/**
 * Texts the app shows about itself as a whole.
 */
public final class AppMessages {

    private AppMessages() {
    }

    /**
     * The toast shown just before the process is killed so that it starts anew.
     */
    @StringRes
    public static int getRestartMessage(Context context) {
        return R.string.app_restart_message;
    }
}
