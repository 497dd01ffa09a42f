package com.evernote.sharing.profile;

import android.view.View;

import com.obnevio.websocket.bean.WebSocketReceiveBean;
import com.obnevio.websocket.db.WebSocketDao;

class AgreeClickListener implements View.OnClickListener{
    final ProfileMyMessageListFragment.MessageViewHolder holder;
    final WebSocketReceiveBean bean;
    final int position;
    final ProfileMyMessageListFragment.ProfileMyMessagesAdapter adapter;

    AgreeClickListener(ProfileMyMessageListFragment.ProfileMyMessagesAdapter adapter, ProfileMyMessageListFragment.MessageViewHolder holder, WebSocketReceiveBean bean, int position ) {
        this.adapter = adapter;
        this.holder = holder;
        this.bean = bean;
        this.position = position;
    }
    @Override
    public void onClick(View v) {
        if (holder.refusedText.getVisibility() == View.VISIBLE || holder.agreedText.getVisibility() == View.VISIBLE) {
            return;
        }
        WebSocketDao.INSTANCE.updateAgree(bean.getId(), "1", new AgreeResultCallback(this));
    }
}
