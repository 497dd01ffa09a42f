/*
 * Lists the quick-note button types, each with a label string and an icon resource, and converts
 * lists of them to and from name strings for storage. enabledValues picks one of three fixed
 * arrays from the active account's OCR feature, business status and expiry. The default-config
 * helpers return unmodifiable lists in a fixed display order.
 */
package com.evernote.ui.skittles;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.evernote.Evernote;
import com.evernote.R;
import com.evernote.client.Account2;
import com.evernote.util.ServiceLocator;
import logging2.TagLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public enum SkittleType {
    TEXT(R.string.skittle_text, R.drawable.redesign_vd_note_type_text),
    AUDIO(R.string.skittle_audio, R.drawable.redesign_ic_note_audio),
    REMINDER(R.string.skittle_reminder, R.drawable.redesign_ic_note_reminder),

    ATTACHMENT(R.string.skittle_attachment, R.drawable.redesign_ic_note_attach),
    CAMERA(R.string.skittle_camera, R.drawable.redesign_ic_note_camera),
    HANDWRITING(R.string.skittle_handwriting, R.drawable.redesign_ic_note_handwriting),
    OCR(R.string.skittle_ocr, R.drawable.redesign_ic_note_ocr),

    // DEPRECATED
    @Deprecated
    DOCUMENT_CAMERA(R.string.skittle_document, R.string.skittle_document_camera_label),
    @Deprecated
    BUSINESS_CARD_CAMERA(R.string.skittle_business_card, R.string.skittle_business_card_camera_label),
    @Deprecated
    POST_IT_CAMERA(R.string.skittle_post_it, R.string.skittle_post_it_camera_label),
    @Deprecated
    SPEECH_TO_TEXT(R.string.skittle_speech_to_text, R.string.skittle_speech_to_text_label),
    @Deprecated
    WORK_CHAT(R.string.skittle_work_chat, R.string.skittle_work_chat_label);

    public static final String EXISTING_DEFAULT_CONFIG_ID = "existing_user_original_default";

    protected static final TagLogger LOGGER = TagLogger.forClass(SkittleType.class);

    private static final SkittleType[] BASIC_VALUES = new SkittleType[] {
            TEXT, AUDIO, REMINDER,
            ATTACHMENT, CAMERA, HANDWRITING
    };

    private static final SkittleType[] OCR_VALUES = new SkittleType[] {
            TEXT, AUDIO, REMINDER, ATTACHMENT, CAMERA, HANDWRITING, OCR
    };

    private static final SkittleType[] BUSINESS_VALUES = new SkittleType[] {
            TEXT, AUDIO, REMINDER, ATTACHMENT, CAMERA, HANDWRITING, OCR
    };

    /**
     * Without the OCR feature, the six basic types are returned. With it, every branch returns
     * seven types ending in OCR.
     */
    public static SkittleType[] enabledValues() {
        final Account2 account = ServiceLocator.accountManager().getActiveOrDefault();
        if (account.getAccountInfo().hasOcrFeature()) {
            if (account.getAccountInfo().isBusinessUser() && account.isExpired()) {
                return OCR_VALUES;
            }

            return BUSINESS_VALUES;
        }
        return BASIC_VALUES;
    }

    /**
     * Null input gives null output. Names are parsed with valueOf, so they must match a constant
     * exactly. Deprecated types are dropped, and unknown names are logged and skipped. Example:
     * [TEXT, WORK_CHAT, foo] yields [TEXT].
     */
    public static ArrayList<SkittleType> fromStringList(List<String> list) {
        ArrayList<SkittleType> l = null;
        if (list != null) {
            l = new ArrayList<>(list.size());
            for (String value : list) {
                try {
                    SkittleType s = valueOf(value);
                    // deprecated items are skipped
                    switch (s) {
                        case DOCUMENT_CAMERA:
                        case BUSINESS_CARD_CAMERA:
                        case POST_IT_CAMERA:
                        case SPEECH_TO_TEXT:
                        case WORK_CHAT:
                            // Continues the outer for loop, so the add below is skipped.
                            continue;
                        default:
                            l.add(s);
                    }
                } catch (IllegalArgumentException e) {
                    LOGGER.error("Could not parse skittle value " + value, e);
                }
            }
        }
        return l;
    }

    /**
     * The order here is the display order, and callers cannot modify the returned list.
     */
    public static List<SkittleType> getDefaultConfigWithoutReminder() {
        return Collections.unmodifiableList(new ArrayList<SkittleType>() {{
            add(SkittleType.TEXT);
            add(SkittleType.HANDWRITING);
            add(SkittleType.AUDIO);
            add(SkittleType.ATTACHMENT);
            add(SkittleType.CAMERA);
        }});
    }

    /**
     * Evaluated on each call, so OCR is included only while the active account has the OCR
     * feature.
     */
    public static List<SkittleType> getNotetypeDefaultConfig() {
        return Collections.unmodifiableList(new ArrayList<SkittleType>() {{
            add(SkittleType.TEXT);
            add(SkittleType.HANDWRITING);
            add(SkittleType.REMINDER);
            add(SkittleType.AUDIO);
            add(SkittleType.ATTACHMENT);
            add(SkittleType.CAMERA);
            if (ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo().hasOcrFeature()) {
                add(SkittleType.OCR);
            }
        }});
    }

    /**
     * Null input gives null output. It writes name(), the form that fromStringList reads back.
     */
    public static ArrayList<String> toStringArrayList(List<SkittleType> list) {
        ArrayList<String> l = null;

        if (list != null) {
            l = new ArrayList<>(list.size());
            for (SkittleType s : list) {
                l.add(s.name());
            }
        }

        return l;
    }

    @DrawableRes
    private int mIconId;

    @StringRes
    private int mTextId;

    SkittleType(@StringRes int text, @DrawableRes int icon) {
        mTextId = text;
        mIconId = icon;
    }

    public
    @DrawableRes
    int getIcon() {
        return mIconId;
    }


    public String getString() {
        // Resolves the label through the application context on every call.
        return Evernote.getAppContext().getString(mTextId);
    }

    public int getText() {
        return mTextId;
    }
}
