package app.notes;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.Toast;

import com.evernote.Evernote;
import com.evernote.R;

/**
 * Plain-text copy and paste through the system clipboard.
 */
public class ClipboardHelper {

    /**
     * Puts the text on the clipboard; with showToast a short confirmation is shown.
     */
    public static void copy(CharSequence text, boolean showToast) {
        Context context = Evernote.getAppContext();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null) {
            return;
        }
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
        if (showToast) {
            Toast.makeText(context, R.string.copied_to_clipboard, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The clipboard's first item as text, or null when the clipboard is empty.
     */
    public static CharSequence getClipboardText() {
        Context context = Evernote.getAppContext();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null || !clipboard.hasPrimaryClip()) {
            return null;
        }
        ClipData clip = clipboard.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) {
            return null;
        }
        return clip.getItemAt(0).coerceToText(context);
    }
}
