/*
 * Shows an upgrade prompt with a locale-specific message and a click listener supplied by the
 * caller, and hides its text for China profile accounts.
 */
package com.evernote.context;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.evernote.R;

import com.evernote.util.LocaleUtil;
import com.evernote.util.ViewUtils;

import logging2.TagLogger;

public class ContextSubscribeForMoreView extends LinearLayout {
    private static final TagLogger LOG = TagLogger.forTag(ContextSubscribeForMoreView.class.getSimpleName());

    private TextView upgradeView;
    private TextView messageView;

    public ContextSubscribeForMoreView(Context context) {
        super(context);
    }

    public ContextSubscribeForMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContextSubscribeForMoreView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void bindViews() {
        upgradeView = (TextView) findViewById(R.id.context_subscribe_upgrade_text);
        messageView = (TextView) findViewById(R.id.context_subscribe_message_text);
    }

    /**
     * Changes the text strings depending on Japanese and International
     */
    public void prepareForShowing(OnClickListener upgradeClickListener) {
        // Binds views on every call, so it needs the inflated layout.
        bindViews();
        // For a China profile both views are hidden, and the method returns before the listener is
        // attached, so the upgrade text gets no click handler.
        if (ViewUtils.getAccount4(this).getAccountInfo().isChinaProfile()) {
            LOG.error("prepareForShowing - this view SHOULD NOT be used by NTCN customers");
            upgradeView.setVisibility(View.GONE);
            messageView.setVisibility(View.GONE);
            return;
        }

        String upgradeMessage;
        // A Japanese locale gets its own message, and every other locale shares the default
        // string.
        if (LocaleUtil.isJapanese()) {
            upgradeMessage = getResources().getString(R.string.context_subscribe_for_more_message_jp);
        } else {
            upgradeMessage = getResources().getString(R.string.context_subscribe_for_more_message);
        }

        messageView.setText(upgradeMessage);

        // The listener is attached before the views are made visible.
        upgradeView.setOnClickListener(upgradeClickListener);
        upgradeView.setVisibility(View.VISIBLE);
        messageView.setVisibility(View.VISIBLE);
	}
}
