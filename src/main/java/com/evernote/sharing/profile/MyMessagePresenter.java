package com.evernote.sharing.profile;

import com.obnevio.websocket.bean.WebSocketReceiveBean;
import com.obnevio.websocket.db.WebSocketDao;

import java.util.ArrayList;
import java.util.Collections;

public class MyMessagePresenter {
    private final ProfileMyMessageListFragment fragment;

    MyMessagePresenter(ProfileMyMessageListFragment fragment) {
        this.fragment = fragment;
    }

    void markAllAsRead() {
        WebSocketDao.INSTANCE.markAllRead(new WebSocketDao.ResultCallback() {
            @Override
            public void onSuccess() {
                loadMessages();
            }

            @Override
            public void onError() {
                loadMessages();
            }
        });
    }

    void loadMessages() {
        WebSocketDao.INSTANCE.loadAll(new WebSocketDao.ListCallback() {
            @Override
            public void onLoaded(ArrayList<WebSocketReceiveBean> list) {
                // newest first; unparsable times compare as equal
                Collections.sort(list, (a, b) -> {
                    try {
                        long ta = Long.parseLong(a.getData().getTime());
                        long tb = Long.parseLong(b.getData().getTime());
                        return Long.compare(tb, ta);
                    } catch (NumberFormatException e) {
                        return 0;
                    }
                });

                fragment.updateMessageList(list);
            }
        });
    }
}
