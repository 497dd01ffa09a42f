package com.obnevio.check;

import com.obnevio.websocket.bean.WebSocketReceiveBean;
import com.obnevio.websocket.db.WebSocketDao;

import java.util.ArrayList;

/**
 * Checks the stored messages and counts the unread ones.
 */
public class FileChecker {

    /**
     * Called on the main thread with the number of unread messages.
     */
    public interface Callback {
        void onChecked(int unreadCount);
    }

    private FileChecker() {
    }

    public static void check(final Callback callback) {
        WebSocketDao.INSTANCE.loadAll(new WebSocketDao.ListCallback() {
            @Override
            public void onLoaded(ArrayList<WebSocketReceiveBean> list) {
                int unread = 0;
                for (WebSocketReceiveBean bean : list) {
                    // A message counts when it is not read yet and its type is one that counts.
                    if (!bean.getData().isRead() && bean.shouldCountAsUnread()) {
                        unread++;
                    }
                }
                callback.onChecked(unread);
            }
        });
    }
}
