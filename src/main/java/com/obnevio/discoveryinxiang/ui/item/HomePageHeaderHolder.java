/*
 * Shows a user's home page header and turns its clicks into calls on a HeaderActionListener. The
 * constructor finds the views, sets the toolbar's back icon and menu, and wires the back button,
 * the menu and the toolbar itself to the listener. setMode then picks the editable or read-only
 * look, decides the draft badge and toggle icon, and fills in the user's data. setActionListener
 * may be called before or after these, because each handler reads the field when it fires and does
 * nothing while it is null.
 */
package com.obnevio.discoveryinxiang.ui.item;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.evernote.Evernote;
import com.evernote.R;
import com.evernote.ui.avatar.AvatarImageView;
import com.obnevio.discoveryinxiang.model.BlogUser;

public class HomePageHeaderHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private ImageView backgroundImage;
    Toolbar toolbar;
    private AvatarImageView avatarView;
    private ImageView iconView;
    private TextView nicknameView;
    private TextView introView;
    private TextView actionView;
    private TextView publishCountView;
    private ImageView toggleIcon;
    private TextView badgeView;

    /**
     * Receives back, menu and proxied view clicks. It stays null until setActionListener runs.
     */
    private HeaderActionListener actionListener;

    public interface HeaderActionListener {
        void onBackClick();

        void onProxyClick(View view);

        void onMenuAction(MenuItem menuItem);
    }

    public HomePageHeaderHolder(@NonNull View itemView) {
        super(itemView);
        backgroundImage = itemView.findViewById(R.id.background_image);
        toolbar = itemView.findViewById(R.id.toolbar);
        avatarView = itemView.findViewById(R.id.header_avatar_view);
        iconView = itemView.findViewById(R.id.gender_icon_view);
        nicknameView = itemView.findViewById(R.id.nickname_view);
        introView = itemView.findViewById(R.id.intro_view);
        actionView = itemView.findViewById(R.id.action_view);
        publishCountView = itemView.findViewById(R.id.publish_count_view);
        toggleIcon = itemView.findViewById(R.id.toggle_note_type_icon);
        // The toggle icon starts hidden, and only setMode shows it, when a draft box exists.
        toggleIcon.setVisibility(View.GONE);
        badgeView = itemView.findViewById(R.id.badge_view);

        Drawable navigateIcon = Evernote.getAppContext().getDrawable(R.drawable.amsc_ic_back_white);
        toolbar.setNavigationIcon(navigateIcon);
        toolbar.inflateMenu(R.menu.homepage_menu);
        // proxy click listener
        toolbar.setOnClickListener(this);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onBackClick();
                }

            }
        });
        // Returning true marks each menu click as handled, even when no listener is set.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (actionListener != null) {
                    actionListener.onMenuAction(item);
                }
                return true;
            }
        });

    }

    /**
     * Nickname and introduction are written only when present; otherwise the views keep the text
     * they already hold. The background image likewise loads only for a non-empty URL, with the
     * default background shown while loading and on error. The avatar always loads, using the list
     * avatar as placeholder.
     */
    private void bindUser(BlogUser user) {
        if (!TextUtils.isEmpty(user.nickname)) {
            nicknameView.setText(user.nickname);
        }
        if (user.introduction != null) {
            introView.setText(user.introduction);
        }
        // user is dereferenced here without a null check. The publish count is formatted into a
        // localized string.
        publishCountView.setText(itemView.getContext().getString(R.string.homepage_publish_count, user.publishCounter));
        RequestOptions requestOptions = new RequestOptions().placeholder(R.drawable.ic_list_avatar);
        Glide.with(avatarView).load(user.avatarUrl).apply(requestOptions).into(avatarView);
        if (!TextUtils.isEmpty(user.backgroundImageUrl)) {
            requestOptions = new RequestOptions()
                    .placeholder(R.drawable.homepage_default_bg)
                    .error(R.drawable.homepage_default_bg);
            Glide.with(backgroundImage).load(user.backgroundImageUrl).apply(requestOptions).into(backgroundImage);
        }
    }

    /**
     * The final badge and toggle visibility depend on both flags. The badge is visible only when
     * editable is false and draftBoxExists is true. The toggle icon is visible whenever
     * draftBoxExists is true. For example, editable=true with a draft box hides the badge but
     * shows the toggle with the published-notes logo.
     */
    public void setMode(boolean editable, BlogUser user, boolean draftBoxExists) {
        if (editable) {
            // Only editable mode routes background and action view clicks to onClick, which
            // forwards them as onProxyClick.
            backgroundImage.setOnClickListener(this);
            actionView.setVisibility(View.VISIBLE);
            actionView.setOnClickListener(this);
            introView.setHint(R.string.homepage_intro_edit_hint);
            toggleIcon.setImageResource(R.drawable.publish_notes_logo);
            badgeView.setVisibility(View.GONE);
        } else {
            actionView.setVisibility(View.GONE);
            introView.setHint(R.string.homepage_intro_empty_hint);
            toggleIcon.setImageResource(R.drawable.unpublish_notes_logo);
            badgeView.setVisibility(View.VISIBLE);
        }
        // This block sets the final badge visibility, replacing the value set in the branch above.
        if (draftBoxExists) {
            if (editable) {
                badgeView.setVisibility(View.GONE);
            } else {
                badgeView.setVisibility(View.VISIBLE);
            }
            toggleIcon.setVisibility(View.VISIBLE);
        } else {
            badgeView.setVisibility(View.GONE);
            toggleIcon.setVisibility(View.GONE);
        }
        // The hint chosen above shows whenever the intro view ends up with empty text.
        bindUser(user);
    }

    public void setActionListener(HeaderActionListener listener) {
        this.actionListener = listener;
    }

    @Override
    public void onClick(View view) {
        if (actionListener != null) {
            actionListener.onProxyClick(view);
        }
    }
}
