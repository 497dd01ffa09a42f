/*
 * Shows an education card whose icon, title and message vary by business mode, account region and
 * locale, with a dismiss button and a tappable learn-more phrase at the end of the message.
 * prepareForDisplay binds the views and sets all content and listeners, and setInterface supplies
 * the receiver of both taps. The receiver is held weakly and read at tap time, so setInterface may
 * come before or after prepareForDisplay. Taps do nothing once the receiver is gone or if it was
 * never set.
 */
package com.evernote.context;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import com.evernote.R;

import com.evernote.util.LocaleUtil;
import com.evernote.util.SvgImageUtil;
import com.evernote.util.ViewUtils;

import java.lang.ref.WeakReference;

import logging2.TagLogger;

public class ContextEducationCard extends FrameLayout {
    protected static final TagLogger LOG = TagLogger.forTag(ContextEducationCard.class.getSimpleName());

    /**
     * Null until setInterface is called; the reference is weak, so the card does not keep the
     * receiver alive.
     */
    protected WeakReference<EducationCallback> callbackRef;

    private ImageView iconView;
    private TextView titleView;
    private ImageView infoIconView;
    private TextView messageView;
    private ImageView dismissView;

    public ContextEducationCard(Context context) {
        super(context);
    }

    public ContextEducationCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContextEducationCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public interface EducationCallback {
        void onLearnMore();
        void onDismiss();
    }

    private void bindViews() {
        iconView = (ImageView) findViewById(R.id.context_edu_icon);
        titleView = (TextView) findViewById(R.id.context_edu_title);
        infoIconView = (ImageView) findViewById(R.id.context_edu_info_icon);
        messageView = (TextView) findViewById(R.id.context_edu_message);
        dismissView = (ImageView) findViewById(R.id.context_edu_dismiss);
    }

    /**
     * Binds views on every call, so it must run after the layout is inflated and can be repeated.
     */
    public void prepareForDisplay(Context context, boolean isBusinessBFAPI) {
        bindViews();

        if (isBusinessBFAPI) {
            ViewUtils.setBackgroundSafely(iconView, getResources().getDrawable(R.drawable.education_dialog));
            titleView.setText(R.string.context_education_title_business);
        } else {
            ViewUtils.setBackgroundSafely(iconView, getResources().getDrawable(R.drawable.context_description_dropper));
            titleView.setText(R.string.context_education_card_title);
        }

        SvgImageUtil.setSvgImageToLayout(infoIconView, R.raw.context_education_info_icon, context);

        // Prepare the message view, including a portion marked as clickable
        String messageText;
        String clickablePortion = getResources().getString(R.string.context_card_learn_more_link);

        // A China profile takes priority over a Japanese locale, which takes priority over the
        // default text; each branch appends a space and the learn-more phrase.
        if (ViewUtils.getAccount4(this).getAccountInfo().isChinaProfile()) {
            if (isBusinessBFAPI) {
                messageText = getResources().getString(R.string.context_education_message_business_cn) + " " + clickablePortion;
            } else {
                messageText = getResources().getString(R.string.context_education_message_cn) + " " + clickablePortion;
            }
        } else if (LocaleUtil.isJapanese()) {
            if (isBusinessBFAPI) {
                messageText = getResources().getString(R.string.context_education_message_business_jp) + " " + clickablePortion;
            } else {
                messageText = getResources().getString(R.string.context_education_message_jp) + " " + clickablePortion;
            }
        } else {
            if (isBusinessBFAPI) {
                messageText = getResources().getString(R.string.context_education_message_business) + " " + clickablePortion;
            } else {
                messageText = getResources().getString(R.string.context_education_message_default) + " " + clickablePortion;
            }
        }

        SpannableString ss = new SpannableString(messageText);
        ClickableSpan clickableSpan = new ClickableSpan() {
            public void onClick(View view) {
                LOG.debug("prepareForDisplay/clickableSpan/onClick - called");

                if (callbackRef == null) {
                    LOG.warn("prepareForDisplay/clickableSpan/onClick - mInterfaceReference is null");
                    return;
                }

                EducationCallback callback = callbackRef.get();
                if (callback != null) {
                    callback.onLearnMore();
                } else {
                    LOG.warn("prepareForDisplay/clickableSpan/onClick - weak reference does not contain interface");
                }
            }
        };

        // The span runs from the first occurrence of the learn-more phrase to the end of the
        // message. With body Text and phrase Learn more, the message is Text Learn more and the
        // span covers indexes 5 to 14.
        ss.setSpan(clickableSpan, messageText.indexOf(clickablePortion), messageText.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        messageView.setText(ss);
        // LinkMovementMethod is what delivers taps to the ClickableSpan; without it the phrase
        // would not respond.
        messageView.setMovementMethod(LinkMovementMethod.getInstance());

        dismissView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LOG.debug("prepareForDisplay/mDismissImageView/onClick - called");

                // Unlike the learn-more tap, a missing receiver here is ignored without logging.
                if (callbackRef == null) {
                    return;
                }

                EducationCallback callback = callbackRef.get();
                if (callback != null) {
                    callback.onDismiss();
                }
            }
        });
    }

    /**
     * Replaces any earlier receiver; passing null gives a reference that yields null, so taps then
     * do nothing.
     */
    public void setInterface(EducationCallback educationInterface) {
        callbackRef = new WeakReference<>(educationInterface);
    }
}
