package com.evernote.sharing.profile;

import com.obnevio.websocket.db.WebSocketDao;
import websocket.WebSocketActions;

class RefuseResultCallback implements WebSocketDao.ResultCallback {
    final RefuseClickListener listener;

    RefuseResultCallback(RefuseClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess() {
        (listener.adapter.fragment.messageList.get(listener.position)).getData().setAgree("2");
        (listener.adapter.fragment.messageList.get(listener.position)).getData().setRead(true);
        listener.adapter.notifyItemChanged(listener.position);
        listener.adapter.notifyUnreadChanged();

        if(!listener.bean.getType().equals("1") && !listener.bean.getType().equals("2") && !listener.bean.getType().equals("4")){
            WebSocketActions.INSTANCE.openUrl(listener.adapter.fragment.getContext(), listener.bean);
        }else {
            WebSocketActions.INSTANCE.refuseRequest(listener.bean);
        }
    }

    @Override
    public void onError() {
    }
}
