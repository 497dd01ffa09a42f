package com.evernote.sharing.profile;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obnevio.rxbus.RxBus;
import com.evernote.R;
import com.evernote.ui.EvernoteFragment;
import com.evernote.util.DimensionUtil;
import com.obnevio.rxbus.RxBusSubscribe;
import com.obnevio.websocket.bean.WebSocketNotificationEmptyBean;
import com.obnevio.websocket.bean.WebSocketReceiveBean;
import com.obnevio.websocket.db.WebSocketDao;
import com.obnevio.websocket.service.WebSocketService;
import listener.UnreadCountListener;
import logging2.TagLogger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ProfileMyMessageListFragment extends EvernoteFragment {

    ArrayList<WebSocketReceiveBean> messageList;

    private View rootView;
    private RecyclerView recyclerView;
    private ProfileMyMessagesAdapter adapter;
    private MyMessagePresenter presenter;
    private UnreadCountListener unreadCountListener;
    private final Object lock = new Object();

    public class ProfileMyMessagesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        final ProfileMyMessageListFragment fragment = ProfileMyMessageListFragment.this;
        private UnreadCountListener unreadCountListener = null;
        private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        @Override
        public int getItemCount() {
            return (messageList != null && messageList.size() != 0) ? messageList.size() : 1;
        }

        public void setUnreadListener(UnreadCountListener unreadCountListener) {
            this.unreadCountListener = unreadCountListener;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof MessageViewHolder) {
                bindMessage((MessageViewHolder) holder, position);
            } else {
                PlaceholderViewHolder placeholderViewHolder = (PlaceholderViewHolder) holder;
                placeholderViewHolder.icon.setBackgroundResource(R.drawable.ic_not_message_logo);
                placeholderViewHolder.text.setText(R.string.my_message_not_content);
            }
        }

        @Override
        @NonNull
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            int layoutResId = 0;
            if (viewType == 12 || viewType == 121  || viewType == 122 || viewType == 14 || viewType == 15) {
                layoutResId = R.layout.layout_my_message_list_item;
                View view = LayoutInflater.from(getFragmentContext()).inflate(layoutResId, parent, false);
                return new MessageViewHolder(view, viewType) {

                };
            }else {
                layoutResId = R.layout.layout_my_message_list_placehold;
                View view = LayoutInflater.from(getFragmentContext()).inflate(layoutResId, parent, false);
                return new PlaceholderViewHolder(view, viewType) {

                };
            }

        }

        private void bindMessage(MessageViewHolder holder, int position) {
            WebSocketReceiveBean bean = messageList.get(position);
            String showText = bean.getData().getContent();
            if (TextUtils.isEmpty(showText) || showText.equals("content")) {
                showText = bean.getData().getTitle();
            }
            holder.contentText.setText(showText);
            String timeShown;
            try {
                timeShown = dateFormat.format(new Date(Long.parseLong(bean.getData().getTime())));
            } catch (NumberFormatException e) {
                timeShown = bean.getData().getTime();
            }
            holder.timeText.setText(timeShown);

            if (bean.getData().isRead()) {
                holder.unreadDot.setVisibility(View.INVISIBLE);
            } else {
                holder.unreadDot.setVisibility(View.VISIBLE);
            }

            if (getItemViewType(position) != 12) {
                holder.contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WebSocketService.Companion.getExtraBadge();
                        WebSocketReceiveBean clickedBean = messageList.get(position);
                        WebSocketReceiveBean.Data data = clickedBean.getData();

                        String newAgree = clickedBean.shouldCountAsUnread() ? "2" : data.getAgree();
                        data.setAgree(newAgree);
                        data.setRead(true);

                        ProfileMyMessagesAdapter.this.notifyItemChanged(position);
                        ProfileMyMessagesAdapter.this.notifyUnreadChanged();

                        WebSocketDao.INSTANCE.updateAgree(bean.getId(), newAgree, new WebSocketDao.ResultCallback() {
                            @Override
                            public void onSuccess() {
                                WebSocketService.Companion.getExtraBadge();
                            }

                            @Override
                            public void onError() {
                            }
                        });
                    }
                });
            }

            if(getItemViewType(position) == 12) {
                hideViews(holder.refusedText, holder.viewDetailText, holder.agreedText);
                showViews(holder.agreeButton, holder.refuseButton);
                holder.agreeButton.setOnClickListener(new AgreeClickListener(this,holder, bean, position));
                holder.refuseButton.setOnClickListener(new RefuseClickListener(this,holder, bean, position));
            } else if (getItemViewType(position) == 121) {
                hideViews(holder.refusedText, holder.viewDetailText, holder.agreeButton, holder.refuseButton);
                showViews(holder.agreedText);
            } else if (getItemViewType(position) == 122) {
                hideViews(holder.viewDetailText, holder.agreedText, holder.agreeButton, holder.refuseButton);
                showViews(holder.refusedText);
            } else if (getItemViewType(position) == 14) {
                hideViews(holder.refusedText, holder.viewDetailText, holder.agreedText, holder.agreeButton, holder.refuseButton);
            } else if (getItemViewType(position) == 15) {
                hideViews(holder.refusedText, holder.agreedText, holder.agreeButton, holder.refuseButton, holder.viewDetailText);
                holder.contentView.setOnClickListener((v) -> this.markAsReadAndOpen(position, bean, v));
            }

            if (!bean.shouldCountAsUnread()) {
                hideViews(holder.refusedText, holder.agreedText, holder.agreeButton, holder.refuseButton, holder.viewDetailText);
            }
        }

        private void markAsReadAndOpen(int position, WebSocketReceiveBean bean, View view) {
            WebSocketService.Companion.getExtraBadge();
            messageList.get(position).getData().setRead(true);
            notifyItemChanged(position);
            notifyUnreadChanged();

            WebSocketDao.INSTANCE.markRead(bean.getId(), new WebSocketDao.ResultCallback() {
                @Override
                public void onSuccess() {
                    WebSocketService.Companion.getExtraBadge();
                }

                @Override
                public void onError() {
                }
            });
        }
        final void notifyUnreadChanged() {
            if (unreadCountListener != null) {
                unreadCountListener.onUnreadCountChanged(-1);
            }
        }


        @Override
        public int getItemViewType(int position) {
            if (messageList != null && messageList.size() != 0 && position <= messageList.size() -1 ) {
                WebSocketReceiveBean bean = messageList.get(position);
                if (bean.getData().showOperation()) {
                    return 12;
                } else if (bean.getData().showAgreed()) {
                    return 121;
                } else if (bean.getData().showRefused()) {
                    return 122;
                }else if (bean.getData().showViewDetail()) {
                    return 15;
                }
                return 14;
            }
            // 3 is the empty-list placeholder type
            return 3;
        }
    }



    class MessageViewHolder extends RecyclerView.ViewHolder {
        View contentView;
        TextView contentText;
        TextView timeText;

        TextView refuseButton;
        TextView agreeButton;
        TextView viewDetailText;

        TextView agreedText;
        TextView refusedText;
        ImageView unreadDot;
        public MessageViewHolder(@NonNull View itemView, int viewType) {
            super(itemView);
            contentView = itemView.findViewById(R.id.ll_content);
            contentText = itemView.findViewById(R.id.tv_content);
            timeText = itemView.findViewById(R.id.tv_time);
            refuseButton = itemView.findViewById(R.id.tv_refuse);
            agreeButton = itemView.findViewById(R.id.tv_agree);
            viewDetailText = itemView.findViewById(R.id.tv_view_details);
            agreedText = itemView.findViewById(R.id.tv_agreed);
            refusedText = itemView.findViewById(R.id.tv_rejected);
            unreadDot = itemView.findViewById(R.id.view_red);

        }

    }

    class PlaceholderViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView text;
        public PlaceholderViewHolder(@NonNull View itemView, int viewType) {
            super(itemView);
            icon = itemView.findViewById(R.id.ic_not_message);
            text = itemView.findViewById(R.id.tv_content_not_message);
        }

    }

    private void updateUnreadCount(ArrayList<WebSocketReceiveBean> messageList) {
        if (unreadCountListener == null) return;
        int count = 0;
        if (messageList != null && !messageList.isEmpty()) {
            for (WebSocketReceiveBean b : messageList) {
                if (!b.getData().isRead()) count++;
            }
        }
        unreadCountListener.onUnreadCountChanged(count);
    }
    private void onItemChanged(int position) {
        updateUnreadCount(this.messageList);
    }


    private void hideViews(View... views) {
        for (View v : views) {
            v.setVisibility(View.GONE);
            v.setFocusable(false);
            v.setClickable(false);
        }
    }

    private void showViews(View... views) {
        for (View v : views) {
            v.setVisibility(View.VISIBLE);
            v.setFocusable(true);
            v.setClickable(true);
        }
    }
    private void initData() {
        messageList = new ArrayList<>();
        TagLogger.info("ProfileMyMessageListFragment initData: request message list");
        presenter.loadMessages();


    }
    protected void setupRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getFragmentContext()));
        recyclerView.addItemDecoration(new ProfileDividerItemDecoration(mActivity, DividerItemDecoration.VERTICAL, R.drawable.drawable_line, DimensionUtil.dpToPx(mActivity, 19.0f), DimensionUtil.dpToPx(mActivity, 17.0f)));
        adapter = new ProfileMyMessagesAdapter();
        adapter.setUnreadListener(this::onItemChanged);
        recyclerView.setAdapter(adapter);

    }

    protected void updateMessageList(ArrayList<WebSocketReceiveBean> list) {
        messageList.clear();
        if (!(list == null || list.size() == 0)) {
            messageList.addAll(list);
        }

        TagLogger.info("ProfileMyMessageListFragment updateMyMessageList: size=" + messageList.size());

        adapter.notifyDataSetChanged();
        updateUnreadCount(list);
    }

    @Override
    public String getTitleText() {
        return this.getString(R.string.profile_my_message_title);
    }


    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        super.onCreateView(layoutInflater, viewGroup, bundle);
        rootView = layoutInflater.inflate(R.layout.layout_profile_my_messages, viewGroup, false);
        recyclerView = rootView.findViewById(R.id.rv_my_messages);
        presenter = new MyMessagePresenter(this);
        TagLogger.info("ProfileMyMessageListFragment onCreateView: init presenter and views");
        this.initData();
        this.setupRecyclerView();
        RxBus.getInstance().register(this);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RxBus.getInstance().unregister(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.profile_action_mark_all_read) {
            presenter.markAllAsRead();
            return true;
        }else{
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public int getOptionMenuResId() {
        return R.menu.my_message_actions;
    }

    @RxBusSubscribe
    @Keep
    public void showWebSocketRedDot(WebSocketNotificationEmptyBean bean) {
        try {
            TagLogger.info("ProfileMyMessageListFragment showWebSocketRedDot: refresh message list");
            presenter.loadMessages();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getDialogId() {
        return 3750;
    }

    @Override
    protected String getFragmentName() {
        return "ProfileMyMessageListFragment";
    }


}
