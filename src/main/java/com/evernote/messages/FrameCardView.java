/*
 * Renders a message card inside a FrameLayout that the instance owns, using the card's producer as
 * a CardStackProvider. buildView creates that container on first use and calls refreshContent.
 * refreshContent takes the container's first child, if there is one, as a view to reuse, clears
 * the container, and adds the result of createCardView stretched to fill it. createCardView
 * inflates the stack card layout only when no view is given, then sets the background, divider
 * visibility, icon, title and body from the fields.
 */
package com.evernote.messages;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.media.R;

import com.evernote.client.Account2;
import com.evernote.client.AppAccountInfo;
import com.evernote.util.SvgImageUtil;
import logging2.TagLogger;

import java.util.HashMap;
import java.util.Map;

public class FrameCardView implements CardViewProvider {
    protected static final TagLogger LOG = TagLogger.forClass(FrameCardView.class);

    protected Activity activity;
    protected Account2 account;
    private CardStackProvider cardStackProvider;
    private int titleRes;
    private int bodyRes;
    private int iconRes;
    private Drawable icon;
    protected MessageCards.MessageCard card;
    private String titleText;
    private String bodyText;
    private String highlightText;
    private View divider;
    private boolean dividerVisible = true;
    private ViewGroup container;

    private static Map<String, Long> lastShownTimes = new HashMap<>();

    public FrameCardView(Activity activity, @NonNull Account2 account, MessageCards.MessageCard card) throws Exception {
        this.activity = activity;
        this.account = account;
        this.card = card;

        MessageCardProvider cardProvider = card.getCardProducer();
        // The producer must implement CardStackProvider, or this cast throws ClassCastException.
        cardStackProvider = (CardStackProvider) cardProvider;

        cardStackProvider.getCardStack(activity, account, card);
        throw null;
    }

    /**
     * Convenience method for inflating and binding in a single call.
     */
    @Override
    public View createView(Context context, AppAccountInfo account, ViewGroup parent) {
        return buildView(context, account, null, parent);
    }

    public View createCardView(Context context, View convertView, ViewGroup container) {

        View contentView;

        // A null convertView leaves nothing to reuse, so a fresh view is inflated without being
        // attached; refreshContent attaches it.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);

            contentView = inflater.inflate(R.layout.stack_message_card, container, false);
        } else {
            contentView = convertView;
        }

        contentView.setBackgroundResource(R.drawable.dialog_box);

        divider = contentView.findViewById(R.id.top_divider);
        divider.setVisibility(dividerVisible ? View.VISIBLE : View.GONE);

        Rect padding = new Rect(contentView.getPaddingLeft(), contentView.getPaddingTop(), contentView.getPaddingRight(), contentView.getPaddingBottom());
        contentView.setPadding(padding.left, padding.top, padding.right, padding.bottom);

        ImageView iconView = contentView.findViewById(R.id.icon);

        // An explicit Drawable wins, and the SVG resource is used only when no Drawable is set and
        // iconRes is positive; with neither, setImageDrawable(null) clears the icon.
        if (icon == null && iconRes > 0) {
            SvgImageUtil.setSvgImageToLayout(iconView, iconRes, context);
        } else {
            iconView.setImageDrawable(icon);
        }

        TextView titleTextView = contentView.findViewById(R.id.title);
        // A positive resource id takes precedence over the plain string; the body below follows
        // the same rule.
        titleTextView.setText(titleRes > 0 ? context.getString(titleRes) : titleText);

        TextView bodyTextView = contentView.findViewById(R.id.body);
        // Uses PromoCardView's body formatting, so highlight styling matches promo cards.
        PromoCardView.setBodyText(context, bodyTextView, (bodyRes > 0 ? context.getString(bodyRes) : bodyText), highlightText);

        TextView secretChannelLink = contentView.findViewById(R.id.secret_channel_link);
        activity.getString(R.string.member_channels_link);
        throw null;
    }


    public View buildView(Context context, AppAccountInfo account, View convertView, ViewGroup container) {
        // The container is created once and kept, so every call returns the same object; the
        // convertView and container arguments are not used here.
        if (this.container == null) this.container = new FrameLayout(activity);
        refreshContent();
        return this.container;
    }

    public void refreshContent() {
        // The old child is captured before removeAllViews so that it can be handed to
        // createCardView for reuse.
        View recyclable = this.container.getChildCount() == 0 ? null : this.container.getChildAt(0);
        this.container.removeAllViews();
        View cardView = createCardView(activity, recyclable, this.container);
        // -1 for width and height is MATCH_PARENT, so the card fills the frame.
        this.container.addView(cardView, -1, -1);
    }
}
