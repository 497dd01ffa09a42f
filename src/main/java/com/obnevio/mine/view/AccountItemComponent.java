package com.obnevio.mine.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evernote.ui.avatar.AvatarImageView;
import com.obnevio.scannable.R;

/**
 * One row of the account switch list on the mine page: the avatar, the name and the email of an
 * account, with a check mark on the current account. The setters only store; refresh shows what
 * was set.
 */
public class AccountItemComponent extends LinearLayout {

    private String mName;
    private String mAvatar;
    private String mEmail;
    private boolean checked;
    /**
     * Whether the row stands for the business account rather than the personal one.
     */
    private boolean business;

    private final AvatarImageView avatarView;
    private final TextView nameView;
    private final TextView emailView;
    private final ImageView checkView;

    public AccountItemComponent(Context context) {
        this(context, null);
    }

    public AccountItemComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.mine_account_item_component, this, true);
        avatarView = findViewById(R.id.mine_account_item_avatar);
        nameView = findViewById(R.id.mine_account_item_name);
        emailView = findViewById(R.id.mine_account_item_email);
        checkView = findViewById(R.id.mine_account_item_check);
    }

    public void setMName(String name) {
        mName = name;
    }

    /**
     * An empty url keeps the default avatar.
     */
    public void setMAvatar(String avatar) {
        mAvatar = avatar;
    }

    public void setMEmail(String email) {
        mEmail = email;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setBusiness(boolean business) {
        this.business = business;
    }

    public void refresh() {
        nameView.setText(mName);
        emailView.setText(mEmail);
        avatarView.loadUrl(mAvatar);
        checkView.setVisibility(checked ? View.VISIBLE : View.GONE);
    }
}
