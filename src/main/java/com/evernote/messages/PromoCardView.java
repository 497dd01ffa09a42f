/*
 * Builds and binds the View for a promotional or message card. Its data comes either from a
 * MessageCard, whose producer fills in any missing icon, title, body and actions, or from explicit
 * layout, string and icon values passed to the other constructors. bindView picks a layout and
 * reuses a convertView only when its tag shows a matching layout. It then sets the background
 * color, divider, icon, title, highlighted body, divider click handling, one or two action
 * buttons, and dimming. setIconSize, useIconResource and setActions change fields that bindView
 * reads, so they take effect at the next bind; setDividerVisible also updates a divider that is
 * already bound. CardDialog calls setDialog so the divider can dismiss that dialog.
 */
package com.evernote.messages;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.StringRes;
import androidx.media.R;

import com.evernote.client.Account2;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.helper.AppHelper;
import com.evernote.ui.widget.TextAppearanceSpan2;
import com.evernote.util.SvgImageUtil;
import com.evernote.util.TextHelper;

public class PromoCardView implements CardViewProvider {
    private final Resources resources;
    private boolean iconResourceMode;
    private int iconWidth = 0, iconHeight = 0;
    private boolean dividerVisible = true;
    protected CardActions actions;
    private int titleGravity = 0;
    private int bodyGravity = 0;
    private int layoutRes;
    private String titleText;
    private String bodyText;
    private int titleRes;
    private int bodyRes;
    private int iconRes;
    @ColorRes
    private int bgColorRes;
    protected final Account2 account;
    protected Activity activity;
    protected MessageCards.MessageCard card;
    private View dividerView;
    private int backgroundColor;
    private Runnable clickHandler;
    private boolean isExploreCard;
    private Dialog dialog;
    MessageCardProvider cardProducer;

    /**
     * Chooses formatting by input: with both a body and highlight text, TextHelper.highlightText
     * applies the bold-underlined style to the highlight and the normal style to the rest; with
     * only a body, the body is parsed as HTML; an empty or null body clears the view.
     */
    public static void setBodyText(Context context, TextView tv, String body, String highlightText) {
        if (!TextUtils.isEmpty(body) && !TextUtils.isEmpty(highlightText)) {
            TextAppearanceSpan2 normalFace = new TextAppearanceSpan2(context, R.style.TextAppearance_EvernoteTheme_Body2);
            TextAppearanceSpan2 boldUnderlineFace = new TextAppearanceSpan2(context, R.style.TextAppearance_EvernoteTheme_Body2_Bold_Underlined);
            tv.setText(TextHelper.highlightText(body, highlightText, normalFace, boldUnderlineFace));
        } else if (!TextUtils.isEmpty(body)) {
            //noinspection deprecation
            tv.setText(Html.fromHtml(body));
        } else {
            tv.setText("");
        }

    }

    /**
     * Constructor for displaying resource-based MessageCards.
     */
    public PromoCardView(Activity activity, Account2 account, MessageCards.MessageCard card) throws Exception {
        this(activity, account);
        this.card = card;

        // Priority 0 leaves icon, title, body, producer and actions unset, so the card binds with
        // no icon, empty text and no buttons.
        if (card.getPriority() == 0) {
            return;
        }

        iconRes = card.getIcon();
        titleRes = card.getTitle();
        bodyRes = card.getBody();

        // The producer is also kept in cardProducer because bindView asks it for the highlight
        // text.
        MessageCardProvider producer = cardProducer = card.getCardProducer();

        if (producer != null) {
            // A card resource id of 0 or less means the producer supplies the value; producer
            // strings go into titleText and bodyText, which bindView uses only when the matching
            // resource id is not positive.
            if (iconRes <= 0) {
                iconRes = producer.getIcon(activity, account, card);
            }
            if (titleRes <= 0) {
                titleText = producer.getTitle(activity, account, card);
            }
            if (bodyRes <= 0) {
                bodyText = producer.getBody(activity, account, card);
            }
            actions = producer.getCardActions(activity, account, card);
        }
    }


    /**
     * Constructor for internally sized (by an XML) layout-based MessageCards.
     */
    public PromoCardView(Activity activity, Account2 account, @LayoutRes int layoutRes, String titleText, @StringRes int bodyRes, int iconRes) {
        // titleRes stays 0, so bindView falls back to titleText.
        this(activity, account);
        this.layoutRes = layoutRes;
        this.titleText = titleText;
        this.bodyRes = bodyRes;
        this.iconRes = iconRes;
    }

    /**
     * Constructor for string-resource-based cards without a custom background color.
     */
    public PromoCardView(Activity activity, Account2 account, @StringRes int titleRes, @StringRes int bodyRes, int iconRes) {
        // -1 fails the > 0 check in bindView, so no background color is applied from bgColorRes.
        this(activity, account, titleRes, bodyRes, iconRes, -1);

    }

    public PromoCardView(Activity activity, Account2 account, @StringRes int titleRes, @StringRes int bodyRes, int iconRes, @ColorRes int bgColorRes) {
        this(activity, account);
        this.titleRes = titleRes;
        this.bodyRes = bodyRes;
        this.iconRes = iconRes;
        this.bgColorRes = bgColorRes;
    }

    private PromoCardView(Activity activity, Account2 account) {
        this.resources = activity.getResources();
        this.account = account;
        this.activity = activity;
    }

    /**
     * A view with no tag is always reinflated; that includes one bound for a card-less instance,
     * because its tag is then null. Otherwise the tag's card type must match the wanted layout: a
     * view tagged with a SMALL card while the large layout is requested returns true. Card types
     * other than these three never force reinflation.
     */
    private boolean needsReinflate(View convertView, int layoutRes) {
        if (convertView.getTag() == null) {
            return true;
        } else {
            MessageCards.CardType type = ((MessageCards.MessageCard) convertView.getTag()).getType();
            return type == MessageCards.CardType.SMALL && layoutRes != R.layout.message_card_small_v2
                    || type == MessageCards.CardType.LARGE_CENTERED && layoutRes != R.layout.message_card_large_v2
                    || type == MessageCards.CardType.LARGE_BOTTOM_ALIGNED && layoutRes != R.layout.message_card_large_v2_left_align;

        }
    }

    @LayoutRes
    protected int getLayoutRes() {
        // An explicit layoutRes from the layout-based constructor overrides the card type;
        // otherwise the card type picks the layout, and anything else falls back to the large
        // centered layout.
        if (layoutRes != 0) {
            return layoutRes;
        } else {
            if (card != null) {
                if (card.getType() == MessageCards.CardType.SMALL) {
                    return R.layout.message_card_small_v2;
                } else if (card.getType() == MessageCards.CardType.LARGE_CENTERED) {
                    return R.layout.message_card_large_v2;
                } else if (card.getType() == MessageCards.CardType.LARGE_BOTTOM_ALIGNED) {
                    return R.layout.message_card_large_v2_left_align;
                }
            }
            return R.layout.message_card_large_v2;
        }
    }

    /**
     * Convenience method for inflating and binding in a single call.
     */
    @Override
    public View createView(Context context, AppAccountInfo account, ViewGroup parent) {
        return bindView(context, account, null, parent);
    }

    public View bindView(
            Context context, AppAccountInfo account, View convertView, ViewGroup container) {

        View contentView;

        if (convertView != null && !needsReinflate(convertView, getLayoutRes())) {
            contentView = convertView;
        } else {
            // Inflated without attaching to the container, so the caller decides where the view
            // goes.
            LayoutInflater inflater = LayoutInflater.from(activity);
            contentView = inflater.inflate(getLayoutRes(), container, false);
        }

        contentView.setBackgroundResource(R.drawable.dialog_box);

        View backgroundView = contentView.findViewById(R.id.bg);

        // Set background color
        if (card != null && card.getBgColor() > 0) {
            // The card's color resource wins over bgColorRes, and pure white from the card is
            // swapped for message_card_background. When neither source applies, backgroundColor
            // keeps its previous value, which is 0 on the first bind.
            backgroundColor = resources.getColor(card.getBgColor());
            if (backgroundColor == Color.WHITE) {
                backgroundColor = resources.getColor(R.color.message_card_background);
            }
        } else if (bgColorRes > 0) {
            backgroundColor = resources.getColor(bgColorRes);
        }

        // The color is applied only when the bg view's background is a GradientDrawable; other
        // backgrounds stay as inflated.
        if (backgroundView.getBackground() instanceof GradientDrawable) {
            ((GradientDrawable) backgroundView.getBackground()).setColor(backgroundColor);
        }

        dividerView = contentView.findViewById(R.id.top_divider);

        // This only hides the divider: a reused view whose divider was hidden earlier is not shown
        // again here, but setDividerVisible(true) after binding shows it.
        if (dividerView != null && !dividerVisible) {
            dividerView.setVisibility(View.GONE);
        }

        TextView titleTextView = contentView.findViewById(R.id.title);

        ImageView iconView = contentView.findViewById(R.id.icon);

        // The icon is drawn only for a positive iconRes; in iconResourceMode it is set as a plain
        // image resource, otherwise it is sized and loaded as SVG.
        if (iconRes > 0) {
            if (iconResourceMode) { // use resource value
                iconView.setImageResource(iconRes);
            } else { // parse as SVG
                ViewGroup.LayoutParams params = iconView.getLayoutParams();

                // setIconSize values in dp take priority over the card's pixel sizes, and each
                // card dimension is applied only if positive, so the layout keeps its own value
                // otherwise.
                if (iconWidth > 0 && iconHeight > 0) { // explicit dimensions defined
                    params.width = AppHelper.dpToPx(iconWidth);
                    params.height = AppHelper.dpToPx(iconHeight);
                } else if (card != null) { // dimensions defined in the card
                    Pair<Integer, Integer> wh = card.getIconWidthHeightPx(activity);
                    if (wh.first > 0) {
                        params.width = wh.first;
                    }
                    if (wh.second > 0) {
                        params.height = wh.second;
                    }
                }
                SvgImageUtil.setSvgImageToLayout(iconView, iconRes, activity);
            }
        }
        iconView.setVisibility(iconRes > 0 ? View.VISIBLE : View.GONE);

        // A positive titleRes is used, otherwise titleText, which may be null and then shows as
        // empty.
        titleTextView.setText(titleRes > 0 ? activity.getString(titleRes) : titleText);
        if (titleGravity != 0)
            titleTextView.setGravity(titleGravity);

        TextView bodyTextView = contentView.findViewById(R.id.body);

        String body;
        if (bodyRes > 0) {
            body = activity.getString(bodyRes);
        } else {
            body = bodyText;
        }

        // The highlight comes from the producer; without a producer it is empty, so setBodyText
        // falls back to HTML parsing.
        String highlightText = cardProducer != null ? cardProducer.getHighlightableBodyText(activity, this.account, card) : "";
        setBodyText(activity, bodyTextView, body, highlightText);
        if (bodyGravity != 0)
            bodyTextView.setGravity(bodyGravity);

        if (dividerView != null) {
            // The divider works as a close control, trying in order a clickHandler, then
            // dismissing the card through MessageManager, then dismissing the owning dialog.
            dividerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickHandler != null) {
                        clickHandler.run();
                    } else if (card != null) {
                        MessageManager.getInstance2().dismissCard(PromoCardView.this.account, card);
                    } else if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
        }

        if (actions != null) {
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The card is marked USER_DISMISSED before the action runs.
                    if (card != null) {
                        MessageManager.getInstance2().setState(card, MessageCards.CardState.USER_DISMISSED);
                    }
                    // button_1 and single_button map to index 0; any other view, meaning button_2,
                    // maps to 1.
                    int which = (v.getId() == R.id.button_1 || v.getId() == R.id.single_button) ? 0 : 1;
                    // The action's return value decides whether the card list is refreshed
                    // afterwards.
                    boolean refreshCards = actions.handleClick(which);
                    if (card != null) {
                        // Explore cards log a label chosen from the state read after the click is
                        // handled; other cards log the button index, so the second button logs
                        // action_taken_1.
                        if (isExploreCard) {
                            MessageCards.CardState state = MessageManager.getInstance2().getState(card);
                            String action = (state != MessageCards.CardState.COMPLETE &&
                                    state != MessageCards.CardState.DISMISSED)
                                    ? "action_taken" : "action_taken_read";
                            Tracker.trackEvent(
                                    "explore_evernote",
                                    card.getId(),
                                    action,
                                    0l
                            );
                        } else {
                            Tracker.trackEvent(
                                    "app_communication",
                                    card.getId(),
                                    "action_taken_" + which,
                                    0l
                            );
                        }
                        if (refreshCards) {
                            MessageManager.getInstance2().refreshCards();
                        }
                    }
                }
            };

            View container2 = contentView.findViewById(com.evernote.android.multishotcamera.R.id.two_buttons);
            TextView singleButton = contentView.findViewById(R.id.single_button);

            // Two actions show the two-button container and hide the single button, and one action
            // does the reverse; any other count leaves the buttons as inflated.
            if (actions.size() == 2) {
                container2.setVisibility(View.VISIBLE);
                if (singleButton != null && (singleButton.getVisibility() != View.GONE)) {
                    singleButton.setVisibility(View.GONE);
                }
                TextView button1 = container2.findViewById(R.id.button_1);
                button1.setText(actions.getText(0));
                button1.setOnClickListener(clickListener);

                TextView button2 = contentView.findViewById(R.id.button_2);
                button2.setText(actions.getText(1));
                button2.setOnClickListener(clickListener);
            } else if (actions.size() == 1) {
                if (container2 != null && (container2.getVisibility() != View.GONE)) {
                    container2.setVisibility(View.GONE);
                }
                singleButton.setVisibility(View.VISIBLE);
                singleButton.setText(actions.getText(0));
                singleButton.setOnClickListener(clickListener);
            }
        }

        // dim completed or blocked feature discovery cards
        contentView.setAlpha(1f);
        // Alpha was reset to 1 just above because a reused view may still be dimmed; feature
        // discovery cards that are COMPLETE or BLOCKED are drawn at half opacity.
        if (card != null) {
            final MessageCards.CardState state = MessageManager.getInstance2().getState(card);

            if (card.isFeatureDiscovery() &&
                    (state == MessageCards.CardState.COMPLETE || state == MessageCards.CardState.BLOCKED)
                    ) {
                contentView.setAlpha(0.5f);
            }
        }

        // The tag records which card this view shows, and needsReinflate reads it when the view is
        // reused.
        contentView.setTag(card);
        return contentView;
    }

    public void setActions(CardViewProvider.CardActions actions) {
        this.actions = actions;
    }

    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Also updates the divider of the last bound view, so the change shows without rebinding.
     */
    public void setDividerVisible(boolean visible) {
        dividerVisible = visible;
        if (dividerView != null) {
            dividerView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Sizes are in dp, and bindView uses them only when both are positive.
     */
    public void setIconSize(int width, int height) {
        iconWidth = width;
        iconHeight = height;
    }

    /**
     * Makes bindView set iconRes as a plain image resource instead of SVG, which skips the icon
     * sizing.
     */
    public void useIconResource() {
        iconResourceMode = true;
    }
}
