/*
 * Binds a public note row, used both in note feeds and in search results, and sends its clicks to
 * a NoteItemClickListener or to the profile screen. The holder is configured through
 * disableDiscovery, enableSearchMode and hideAuthor. bindItem then fills every view from a
 * NoteFeedsItem: swipe state, clipper and audit badges, author, title and description, discovery
 * label, category chip, counts and snapshot. Search mode applies only when the item is a
 * SearchResultNoteInfo; it switches to highlighted title text, a plain nickname label and a liked
 * count. Each bind also replaces all click listeners so they capture the new item, and attaches an
 * unpublish handler that runs a callback after a successful response.
 */
package com.obnevio.discoveryinxiang.ui.item;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.evernote.R;
import com.evernote.android.multishotcamera.util.ViewUtil;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.HomePageActivity;
import com.evernote.ui.avatar.AvatarImageView;
import com.evernote.util.DimensionUtil;
import com.evernote.util.LocaleUtil;
import com.obnevio.discoveryinxiang.EverHubNoteDetailWebActivity;
import com.obnevio.discoveryinxiang.model.NoteFeedsItem;
import com.obnevio.discoveryinxiang.model.SearchResultNoteInfo;
import com.obnevio.discoveryinxiang.ui.SwipeView;

import noteitem.NoteItemClickListener;

import logging2.TagLogger;

/**
 * 公开笔记列表
 */
public class PublicNoteViewHolder extends RecyclerView.ViewHolder {
    public SwipeView swipeView;
    public AvatarImageView avatarView;
    public TextView nicknameView;
    public TextView titleView;
    public TextView categoryView;
    public ImageView snapshotView;
    public TextView descriptionView;
    public TextView savedCountView;
    public TextView likedCountView;
    public ImageView clipperIcon;
    public ImageView discoveryIcon;
    public TextView discoveryLabel;
    public View auditBadge;
    public View unpublishButton;
    // 是否在搜索模式下
    private boolean searchMode;
    /**
     * These three flags only ever become true, and no method clears them. Once set, they apply to
     * every item bound to this holder afterwards.
     */
    private boolean authorHidden;
    private boolean discoveryHidden;

    /**
     * May stay null; note and category clicks then do nothing.
     */
    private NoteItemClickListener itemListener;

    public PublicNoteViewHolder(@NonNull View itemView) {
        super(itemView);
        swipeView = itemView.findViewById(R.id.swipe_layout);
        clipperIcon = itemView.findViewById(R.id.clipper_icon);
        auditBadge = itemView.findViewById(R.id.audit_badge);
        avatarView = itemView.findViewById(R.id.avatar_view);
        nicknameView = itemView.findViewById(R.id.nickname_view);
        titleView = itemView.findViewById(R.id.title);
        snapshotView = itemView.findViewById(R.id.snapshot_view);
        discoveryIcon = itemView.findViewById(R.id.ic_discovery);
        discoveryLabel = itemView.findViewById(R.id.label_in_discovery);
        categoryView = itemView.findViewById(R.id.category_view);
        savedCountView = itemView.findViewById(R.id.saved_count_view);
        likedCountView = itemView.findViewById(R.id.liked_count_view);
        descriptionView = itemView.findViewById(R.id.desc_view);
        unpublishButton = itemView.findViewById(R.id.unpublish_button);
    }

    public void disableDiscovery() {
        this.discoveryHidden = true;
    }

    /**
     * Returns this so the call can be chained on a newly created holder.
     */
    public PublicNoteViewHolder enableSearchMode() {
        searchMode = true;
        return this;
    }

    public void hideAuthor() {
        this.authorHidden = true;
    }

    public void setItemListener(NoteItemClickListener listener) {
        itemListener = listener;
    }

    /**
     * Binds without an unpublish callback, so a successful unpublish triggers nothing further in
     * the list.
     */
    public void bind(NoteFeedsItem item, boolean isCreator) {
        bindItem(item, isCreator, null);
    }

    public void bindItem(NoteFeedsItem noteFeedsItem, boolean isCreator, Runnable unpublishCallback) {
        // A null item returns early, leaving the views as the previous item set them.
        if (noteFeedsItem == null) {
            return;
        }
        // Swiping is allowed only for the note's creator, and only while the audit is not pending.
        // reset is called on every bind, so a reused row starts from the reset state.
        swipeView.setIsSlideable(isCreator && !noteFeedsItem.isAuditPending());
        swipeView.reset();
        clipperIcon.setVisibility(noteFeedsItem.isWechatClipperType() ? View.VISIBLE : View.GONE);
        // The logo variant follows the mainland-Chinese locale check, whether or not the icon is
        // visible.
        clipperIcon.setImageResource(LocaleUtil.isChineseMainland() ?
                R.drawable.everhub_clipper_logo : R.drawable.everhub_clipper_logo_en);
        auditBadge.setVisibility(noteFeedsItem.isAuditPending() ? View.VISIBLE : View.GONE);
        // 作者头像/用户名
        if (authorHidden) {
            avatarView.setVisibility(View.GONE);
            nicknameView.setVisibility(View.GONE);
        } else {
            avatarView.setVisibility(View.VISIBLE);
            nicknameView.setVisibility(View.VISIBLE);
            // An empty avatar URL shows the default avatar and an empty nickname clears the view, so
            // nothing from a previous item remains.
            if (!TextUtils.isEmpty(noteFeedsItem.userAvatarUrl)) {
                Glide.with(avatarView).load(noteFeedsItem.userAvatarUrl).into(avatarView);
            } else {
                Glide.with(avatarView).clear(avatarView);
                avatarView.setImageResource(R.drawable.default_avatar);
            }
            if (!TextUtils.isEmpty(noteFeedsItem.userNickname)) {
                nicknameView.setText(noteFeedsItem.userNickname);
            } else {
                nicknameView.setText("");
            }
        }

        // 标题、描述
        if (searchMode && noteFeedsItem instanceof SearchResultNoteInfo) {
            bindSearchTitle(noteFeedsItem);
        } else {
            // Title and description share three lines: the title gets 2 when a description exists,
            // otherwise 3. An empty title clears both views.
            if (!TextUtils.isEmpty(noteFeedsItem.title)) {
                if (!TextUtils.isEmpty(noteFeedsItem.description)) {
                    titleView.setMaxLines(2);
                } else {
                    titleView.setMaxLines(3);
                }

                titleView.setText(noteFeedsItem.title);
                // The title's line count is known only after layout, so the description is set in
                // a one-shot pre-draw listener that removes itself first. The description gets 3
                // minus the title's lines. A title that wraps to 1 line leaves 2 lines for the
                // description; a 2-line title leaves 1.
                titleView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        titleView.getViewTreeObserver().removeOnPreDrawListener(this);
                        if (!TextUtils.isEmpty(noteFeedsItem.description)) {
                            descriptionView.setMaxLines(3 - titleView.getLineCount());
                            descriptionView.setText(noteFeedsItem.description);
                        } else {
                            descriptionView.setText("");
                        }
                        // Returning true lets the pending draw go ahead with the new text.
                        return true;
                    }
                });
            } else {
                titleView.setText("");
                descriptionView.setText("");
            }
        }

        //是否公开
        if (!discoveryHidden && noteFeedsItem.isInDiscovery) {
            discoveryIcon.setVisibility(View.VISIBLE);
            discoveryLabel.setVisibility(View.VISIBLE);
        } else {
            discoveryIcon.setVisibility(View.GONE);
            discoveryLabel.setVisibility(View.GONE);
        }
        // 分类标签
        if (searchMode && noteFeedsItem instanceof SearchResultNoteInfo) {
            if (!TextUtils.isEmpty(noteFeedsItem.userNickname)) {
                categoryView.setText(noteFeedsItem.userNickname);
                categoryView.setVisibility(View.VISIBLE);
                categoryView.setTextColor(categoryView.getContext().getResources().getColor(R.color.gray_a6));
                categoryView.setBackgroundResource(0);
                categoryView.setPadding(0, 0, 0, 0);
            } else {
                categoryView.setVisibility(View.GONE);
            }
        } else {
            if (!TextUtils.isEmpty(noteFeedsItem.discoveryCategory)) {
                categoryView.setVisibility(View.VISIBLE);
                categoryView.setText(noteFeedsItem.discoveryCategory);
                categoryView.setTextColor(categoryView.getContext().getResources().getColor(R.color.everhub_cate_click_text));
                categoryView.setBackgroundResource(R.drawable.everhub_cate_click_bg_radio_4);
                // The chip gets 10 dp horizontal and 3 dp vertical padding. The same 3 dp also
                // becomes the bottom margin of the discovery icon, the discovery label and both
                // count views.
                int paddingHorizontal = ViewUtil.dpToPixels(categoryView.getContext(), 10);
                int paddingVertical = ViewUtil.dpToPixels(categoryView.getContext(), 3);
                categoryView.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
                this.setBottomMargin(paddingVertical, itemView.findViewById(R.id.ic_discovery));
                this.setBottomMargin(paddingVertical, itemView.findViewById(R.id.label_in_discovery));
                this.setBottomMargin(paddingVertical, itemView.findViewById(R.id.saved_count_view));
                this.setBottomMargin(paddingVertical, itemView.findViewById(R.id.liked_count_view));
            } else {
                categoryView.setVisibility(View.GONE);
            }
        }
        // 被笔记本数量
        if (noteFeedsItem.savedCounter == 0) {
            savedCountView.setVisibility(View.GONE);
        } else {
            savedCountView.setVisibility(View.VISIBLE);
            setQuantityText(savedCountView, R.plurals.discovery_note_saved_count, noteFeedsItem.savedCounter);
        }
        // 仅搜索模式下显示点赞数
        if (searchMode && noteFeedsItem instanceof SearchResultNoteInfo) {
            if (noteFeedsItem.likedCounter > 0) {
                likedCountView.setVisibility(View.VISIBLE);
                setQuantityText(likedCountView, R.plurals.discovery_note_liked_count, noteFeedsItem.likedCounter);
            } else {
                likedCountView.setVisibility(View.GONE);
            }
        } else {
            likedCountView.setVisibility(View.GONE);
        }

        // 封面缩略图
        if (!TextUtils.isEmpty(noteFeedsItem.snapshotUrl)) {
            snapshotView.setVisibility(View.VISIBLE);
            RequestOptions options = new RequestOptions();
            options.placeholder(R.drawable.default_gray_img_radius_4_dp);
            options.transform(new RoundedCorners(DimensionUtil.dpToPx(snapshotView.getContext(), 4)));
            Glide.with(snapshotView).load(noteFeedsItem.snapshotUrl).apply(options).into(snapshotView);
        } else {
            snapshotView.setVisibility(View.GONE);
        }
        // action listener
        View.OnClickListener onUserClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HomePageActivity.startWithUserId(view.getContext(), noteFeedsItem.userId);
                Tracker.trackEvent("discover", "shitang", "click_profile", "note_id=" + noteFeedsItem.noteGuid);
            }
        };
        avatarView.setOnClickListener(onUserClick);
        nicknameView.setOnClickListener(onUserClick);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rows awaiting audit ignore taps entirely.
                if (noteFeedsItem.isAuditPending()) {
                    return;
                }
                if (itemListener != null) {
                    itemListener.onNoteClick(view, noteFeedsItem.noteGuid);
                }
            }
        });
        // Passes the item's discovery category id and name to the listener.
        categoryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemListener != null) {
                    itemListener.onCategoryClick(view, noteFeedsItem.discoveryCategoryId, noteFeedsItem.discoveryCategory);
                }
            }
        });
        // 绑定删除公开事件
        unpublishButton.setOnClickListener(new UnpublishClickListener(this, noteFeedsItem, unpublishCallback));
    }

    /**
     * Uses the same three-line split as bindItem, but with the highlighted spanned title and
     * description.
     */
    private void bindSearchTitle(NoteFeedsItem noteFeedsItem) {
        final SearchResultNoteInfo item = (SearchResultNoteInfo) noteFeedsItem;
        if (!TextUtils.isEmpty(item.getSpannedTitle())) {
            if (!TextUtils.isEmpty(item.getSpannedDescription())) {
                titleView.setMaxLines(2);
            } else {
                titleView.setMaxLines(3);
            }
            titleView.setText(item.getSpannedTitle());
            titleView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    titleView.getViewTreeObserver().removeOnPreDrawListener(this);
                    if (!TextUtils.isEmpty(noteFeedsItem.description)) {
                        descriptionView.setMaxLines(3 - titleView.getLineCount());
                        descriptionView.setText(item.getSpannedDescription());
                    } else {
                        descriptionView.setText("");
                    }
                    return true;
                }
            });
        }
    }

    /**
     * The raw quantity selects the plural form, and the formatted count fills its placeholder.
     */
    private void setQuantityText(TextView textView, int pluralID, int quantity) {
        textView.setText(textView.getResources().getQuantityString(pluralID,
                quantity, EverHubNoteDetailWebActivity.formatCount(quantity)));
    }

    /**
     * Expects the view to sit in a ConstraintLayout. A failed cast or a null view is logged, and
     * the margin is left unchanged.
     */
    private void setBottomMargin(int margin, View view) {
        try {
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) view.getLayoutParams();
            lp.bottomMargin = margin;
            view.setLayoutParams(lp);

        } catch (Exception e) {
            TagLogger.error(e);
        }
    }
}
