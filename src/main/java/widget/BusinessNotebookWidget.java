package widget;

import com.evernote.Evernote;
import com.evernote.widget.WidgetRefresher;

/**
 * The widgets that may show an account's notebooks; on logout they are redrawn without it.
 */
public final class BusinessNotebookWidget {

    private BusinessNotebookWidget() {
    }

    public static void onLogout() {
        WidgetRefresher.refresh(Evernote.getAppContext(), true);
    }
}
