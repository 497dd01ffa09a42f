/*
 * Defines the catalogue of in-app message cards, dialogs and system notifications as enum
 * constants. Each constant carries its scheduling settings (priority, delays, maximum show count,
 * start state) and the class name of the object that produces it. Producers are built by
 * reflection from those class names through a public no-argument constructor: card producers are
 * cached in a static map shared by all cards, while dialog and notification producers are made
 * anew on each call. Every constant derives three preference keys from its pref base name through
 * the shared MessageDefinition interface. MessageCard.getShowableCards filters the cards by
 * locale, a hide-until time, priority and a premium feature gate, and getCardById searches only
 * that filtered list.
 */
package com.evernote.messages;

import android.content.Context;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.multishotcamera.R;
import com.evernote.client.Account2;
import com.evernote.client.gtm.tests.CollectValuePropsTest;
import com.evernote.help.EducationalCards;
import com.evernote.help.WelcomeCards;
import com.evernote.util.DateUtil2;
import com.evernote.util.LocaleUtil;
import com.evernote.util.PremiumFeatureGate;
import com.evernote.util.ServiceLocator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class MessageCards {

    /**
     * Lists six NotificationType constants, in this order, as one group; the array is built once
     * when MessageCards is initialised, and it holds none of the PRO_ notification types.
     */
    public static final NotificationType[] REENGAGEMENT_NOTIFICATIONS = { NotificationType.DAY_7_REENGAGEMENT,
                                                                          NotificationType.PLUS_EXPIRING,
                                                                          NotificationType.PLUS_EXPIRED,
                                                                          NotificationType.PREMIUM_EXPIRING,
                                                                          NotificationType.PREMIUM_EXPIRED,
                                                                          NotificationType.OFFLINE_NOTEBOOK_UPSELL_REMINDER };

    /**
     * Lifecycle states of a message, each paired with the integer returned by getPrefValue and
     * read back by getStateFromInt. The integers are explicit, so reordering the constants does
     * not change the number any state maps to.
     */
    public enum CardState {

        BLOCKED(-1),
        NOT_SHOWN(0),
        DELAYED(1),
        SHOWN(2),
        ACTION_TAKEN(3),
        DISMISSED(4),
        DISMISSED_FOREVER(5),
        COMPLETE(6),
        USER_DISMISSED(7),
        FORCE_SHOWN(8),
        SHOWING(9)
        ;

        /**
         * Fixed by the constructor and never changed afterwards; getStateFromInt must stay in step
         * with it.
         */
        private int prefValue;

        //private constructor
        CardState(int value) {
            prefValue = value;
        }

        /**
         * Reverses getPrefValue case by case, so a new state needs a matching case here. Any
         * integer outside -1..9 falls back to NOT_SHOWN rather than failing; for example 42 and -5
         * both give NOT_SHOWN, which is also what 0 gives.
         */
        public static CardState getStateFromInt(int value) {
            switch (value) {
                case -1:
                    return BLOCKED;
                case 0:
                    return NOT_SHOWN;
                case 1:
                    return DELAYED;
                case 2:
                    return SHOWN;
                case 3:
                    return ACTION_TAKEN;
                case 4:
                    return DISMISSED;
                case 5:
                    return DISMISSED_FOREVER;
                case 6:
                    return COMPLETE;
                case 7:
                    return USER_DISMISSED;
                case 8:
                    return FORCE_SHOWN;
                case 9:
                    return SHOWING;
                default:
                    return NOT_SHOWN;
            }
        }

        public int getPrefValue() {

            return prefValue;
        }
    }

    /**
     * Most constructors below chain into either the nine-argument form or the seventeen-argument
     * form, and the single-argument form sets only id and priority. Whatever a shorter form leaves
     * out keeps the field defaults: icon, title, body and bgColor 0, maxCount 1, delays 0,
     * startState NOT_SHOWN, hideUntil -1, not educational and scheduled.
     */
    public enum MessageCard implements MessageDefinition {

        /**
         * The three carousel cards use the fourteen-argument form with an analytics tag and an
         * action text, which starts them in BLOCKED with bgColor 0; they also pass a maxCount of 0
         * and no delays.
         */
        HVA_CAROUSEL_CAMERA_CARD("HVA_CAROUSEL_CAMERA_CARD",
                2,
                "HvaCarouselCameraCard",
                0,
                0,
                0,
                CardType.CUSTOM,
                false,
                R.drawable.vd_hva_camera,
                R.string.hva_carousel_camera_card_title,
                R.string.hva_carousel_camera_card_body,
                HvaCards.class.getName(),
                "CameraCard",
                R.string.hva_carousel_camera_card_action),
        HVA_CAROUSEL_DESKTOP_CARD("HVA_CAROUSEL_DESKTOP_CARD",
                2,
                "HvaCarouselDesktopCard",
                0,
                0,
                0,
                CardType.CUSTOM,
                false,
                R.drawable.vd_hva_desktop,
                R.string.hva_carousel_desktop_card_title,
                R.string.hva_carousel_desktop_card_body,
                HvaCards.class.getName(),
                "DesktopCard",
                R.string.hva_carousel_desktop_card_action),
        HVA_CAROUSEL_PHOTOS_LIBRARY_CARD("HVA_CAROUSEL_PHOTOS_LIBRARY_CARD",
                2,
                "HvaCarouselPhotosLibraryCard",
                0,
                0,
                0,
                CardType.CUSTOM,
                false,
                R.drawable.vd_hva_library,
                R.string.hva_carousel_library_card_title,
                R.string.hva_carousel_library_card_body,
                HvaCards.class.getName(),
                "LibraryCard",
                R.string.hva_carousel_library_card_action),
        /**
         * These three use the thirteen-argument form whose last string becomes the gaEventTag;
         * unlike the carousel cards they start in NOT_SHOWN, keep actionTextId at 0 and pass -1 as
         * the icon.
         */
        HVA_CAMERA_CARD_EXISTING("HVA_CAMERA_CARD_EXISTING",
                2,
                "HvaCameraCardExisting",
                0,
                0,
                0,
                CardType.CUSTOM,
                false,
                -1,
                R.string.hva_camera_card_title,
                R.string.hva_camera_card_body,
                HvaCards.class.getName(),
                "camera"),
        HVA_DESKTOP_CARD_EXISTING("HVA_DESKTOP_CARD_EXISTING",
                2,
                "HvaDesktopCardExisting",
                0,
                0,
                0,
                CardType.CUSTOM,
                false,
                -1,
                R.string.hva_desktop_card_title,
                R.string.hva_desktop_card_body,
                HvaCards.class.getName(),
                "desktop"),
        HVA_PHOTOS_LIBRARY_CARD_EXISTING("HVA_PHOTOS_LIBRARY_CARD_EXISTING",
                2,
                "HvaPhotosLibraryCardExisting",
                0,
                0,
                0,
                CardType.CUSTOM,
                false,
                -1,
                R.string.hva_library_card_title,
                R.string.hva_library_card_body,
                HvaCards.class.getName(),
                "library"),

        /**
         * Uses the full seventeen-argument form: bgColor 0, start NOT_SHOWN, dontSchedule false so
         * shouldSchedule is true, hideUntil -1 so isVisible never holds it back by time, and the
         * final true marks it educational.
         */
        PIN_LOCK_FINGERPRINT("PIN_LOCK_FINGERPRINT",
                3,
                "PinLockFingerprint",
                DateUtil2.daysToMillis(0),
                DateUtil2.daysToMillis(3),
                3,
                CardType.SMALL,
                true,
                R.raw.card_icon_fingerprint,
                R.string.fingerprint_card_title,
                R.string.fingerprint_card_body,
                EducationalCards.class.getName(),
                0,
                CardState.NOT_SHOWN,
                false,
                -1,
                true),

        /**
         * Passes -1 for both title and body and starts BLOCKED. Its producer is named by a string
         * literal, so a misspelled class name only shows up when getCardProducer or verify runs.
         */
        ACTIVATE_BUNDLE_DEAL("and_offerPremium_activate_01",
                4,
                "BundleDeal",
                0,
                0,
                3,
                CardType.SMALL,
                false,
                R.raw.card_icon_bundle_deal,
                -1,
                -1,
                "com.evernote.messages.AccountMessages",
                -1,
                CardState.BLOCKED,
                false,
                -1,
                false),

        /**
         * getShowableCards drops this card unless the RICH_LINKS premium feature is allowed for
         * the account passed in, and getIconWidthHeightPx gives it its own icon dimensions.
         */
        DRIVE_RICH_LINKS("and_google_drive_edu",
                3,
                "DriveRichLinks",
                DateUtil2.daysToMillis(4),
                DateUtil2.daysToMillis(4),
                1,
                CardType.LARGE_CENTERED,
                true,
                R.raw.card_icon_drive_links,
                R.string.drive_rich_links_card_title,
                R.string.card_rich_links_body,
                "com.evernote.messages.RichLinkMessages",
                R.color.white,
                CardState.BLOCKED,
                false,
                -1,
                true),

        /**
         * The single-argument form leaves priority 0 and producerName null, so getShowableCards
         * drops both of these and verify never tries to instantiate a producer for them.
         */
        DESKTOP_EDUCATION_DOWNLOAD_LINK("and_desktopPromo_link_01"),
        DESKTOP_EDUCATION_SEND_EMAIL("and_desktopPromo_email_01"),

        /**
         * WELCOME_CAMERA copies this card's id and content; because the id is shared, getCardById
         * returns this constant, the earlier one in declaration order, when both are showable.
         */
        TUTORIAL_SNAPSHOT("and_camera_fle_01",
                4,
                "TutorialSnapshot",
                DateUtil2.daysToMillis(3),
                0,
                2,
                CardType.LARGE_CENTERED,
                true,
                R.raw.card_icon_snapshot,
                R.string.card_snapshot_title,
                R.string.card_snapshot_body,
                "com.evernote.help.TutorialCards",
                R.drawable.card_yellow_bg,
                CardState.BLOCKED,
                false,
                -1,
                true),

        /**
         * Shares both its id and its pref with the tablet variant below, so the two read and write
         * the same preference keys, and a getCardById lookup of that id yields this constant when
         * it is showable.
         */
        TUTORIAL_USE_NOTEBOOKS("and_notebooks_intro_01",
                4,
                "UseNotebooks",
                DateUtil2.daysToMillis(7),
                0,
                2,
                CardType.LARGE_BOTTOM_ALIGNED,
                false,
                R.raw.card_icon_notebooks,
                R.string.card_use_notebooks_title,
                R.string.card_use_notebooks_body,
                "com.evernote.help.TutorialCards",
                R.drawable.card_pink_bg,
                CardState.BLOCKED,
                false,
                -1,
                true),
        /**
         * Differs from the phone variant only in being a feature-discovery card and in its icon;
         * nothing in this enum chooses between the two.
         */
        TUTORIAL_USE_NOTEBOOKS_TABLET("and_notebooks_intro_01",
                4,
                "UseNotebooks",
                DateUtil2.daysToMillis(7),
                0,
                2,
                CardType.LARGE_BOTTOM_ALIGNED,
                true,
                R.raw.card_icon_notebooks_tablet,
                R.string.card_use_notebooks_title,
                R.string.card_use_notebooks_body,
                "com.evernote.help.TutorialCards",
                R.drawable.card_pink_bg,
                CardState.BLOCKED,
                false,
                -1,
                true),

        /**
         * The INSPIRE cards name one producer class, so getCardProducer builds that producer once
         * and every later lookup, from any of them, returns the cached instance.
         */
        INSPIRE_3("and_01_collaborate",
                4,
                "Inspire3",
                DateUtil2.daysToMillis(14),
                DateUtil2.daysToMillis(3),
                2,
                CardType.STACK,
                false,
                R.raw.card_icon_inspire_collaborate,
                R.string.card_inspire_collaborate_title,
                R.string.card_inspire_collaborate_body,
                "com.evernote.messages.InspirationalCards",
                R.drawable.card_work_together_bg,
                CardState.BLOCKED,
                false,
                -1,
                true),

        INSPIRE_2("and_01_collect",
                4,
                "Inspire2",
                DateUtil2.daysToMillis(14),
                DateUtil2.daysToMillis(3),
                2,
                CardType.STACK,
                false,
                R.raw.card_icon_inspire_collect,
                R.string.card_inspire_collect_title,
                R.string.card_inspire_collect_body,
                "com.evernote.messages.InspirationalCards",
                R.drawable.card_collect_inspiration_bg,
                CardState.BLOCKED,
                false,
                -1,
                true),
        INSPIRE_1("and_01_paperless",
                4,
                "Inspire1",
                DateUtil2.daysToMillis(14),
                DateUtil2.daysToMillis(3),
                2,
                CardType.STACK,
                false,
                R.raw.card_icon_inspire_paperless,
                R.string.card_inspire_paperless_title,
                R.string.card_inspire_paperless_body,
                "com.evernote.messages.InspirationalCards",
                R.drawable.card_go_paperless_bg,
                CardState.BLOCKED,
                false,
                -1,
                true),
        /**
         * Uses the carousel form like the HVA cards: analytics tag CoverSheet, its own action
         * text, bgColor 0 and a BLOCKED start.
         */
        HVA_CAROUSEL_INTRO_CARD("HVA_CAROUSEL_INTRO_CARD",
                4,
                "HvaCoverSheet",
                0,
                0,
                2,
                CardType.CUSTOM,
                false,
                R.drawable.vd_hva_carousel_cover,
                R.string.card_cover_sheet_title,
                R.string.card_cover_sheet_body,
                InspirationalCards.class.getName(),
                "CoverSheet",
                R.string.cover_sheet_card_action),

        /**
         * Uses the six-argument form, which fixes delayFromAccountCreation at 0 and feature
         * discovery off, and leaves icon, title and body at 0 and the start state at NOT_SHOWN.
         */
        FREE_TRIAL_CARD("FREE_TRIAL_CARD", 4, "FreeTrialCard", 0, CardType.CUSTOM,
                InspirationalCards.class.getName()),

        /**
         * Uses the ten-argument form with an explicit start state, so icon, title, body and
         * bgColor stay 0.
         */
        WELCOME_INTRO_CARD("and_intro_stacked_00",
                4,
                "REINTRODUCE_CARDS_DURATION",
                0,
                0,
                2,
                CardType.CUSTOM,
                false,
                "com.evernote.messages.InspirationalCards",
                CardState.BLOCKED)
        ,
        /**
         * Its pref is null, so Java string concatenation makes the derived keys "null_cnt",
         * "null_st" and "null_ms"; it is also the only card here that starts in SHOWN.
         */
        PROMOTION_CARD("promotion_card_cn",
                5,
                null,
                0,
                0,
                2,
                CardType.CUSTOM,
                false,
                "com.evernote.messages.promo.PromotionCardProducer",
                CardState.SHOWN)
        ,

        /**
         * Title and body come from CollectValuePropsTest when the enum class is initialised, so
         * they are fixed for the life of the process; dontSchedule is true, so shouldSchedule
         * returns false for it.
         */
        COLLECT_FLE_CARD("and_cover_stacked_01_collect",
                4,
                "CollectFleCard",
                DateUtil2.daysToMillis(14),
                DateUtil2.daysToMillis(3),
                2,
                CardType.SMALL,
                false,
                -1,
                CollectValuePropsTest.getTitleResId(),
                CollectValuePropsTest.getBodyResId(),
                "com.evernote.messages.InspirationalCards",
                -1,
                CardState.NOT_SHOWN,
                true,
                -1,
                true),

        /**
         * The quota and password cards use the twelve-argument form: start NOT_SHOWN, bgColor 0,
         * no hide-until time, scheduled and not educational.
         */
        QUOTA_REACHED_BASIC("and_quotaBasic_exceeded_01",
                5,
                "QuotaReachedBasic",
                DateUtil2.daysToMillis(3),
                DateUtil2.daysToMillis(7),
                3,
                CardType.SMALL,
                false,
                R.raw.card_icon_quota,
                R.string.card_quota_reached_basic_title,
                R.string.card_quota_reached_basic_body,
                "com.evernote.messages.AccountMessages"),
        QUOTA_REACHED_PLUS("and_quotaPlus_exceeded_01",
                5,
                "QuotaReachedPremium",
                DateUtil2.daysToMillis(3),
                DateUtil2.daysToMillis(7),
                3,
                CardType.SMALL,
                false,
                R.raw.card_icon_quota,
                R.string.card_quota_reached_plus_title,
                R.string.card_quota_reached_plus_body,
                "com.evernote.messages.AccountMessages"),


        SET_PASSWORD("and_password_setup_01",
                4,
                "SetupPassword",
                DateUtil2.daysToMillis(3),
                DateUtil2.daysToMillis(4),
                3,
                CardType.SMALL,
                false,
                R.raw.card_icon_set_password,
                R.string.card_set_password_title,
                R.string.card_set_password_body,
                "com.evernote.messages.AccountMessages"),

        /**
         * Uses the fourteen-argument form with a background and a start state, which then adds
         * dontSchedule false, hideUntil -1 and isEducational false.
         */
        UPDATE_TO_LATEST("and_app_update_02",
                4,
                "AppUpdate",
                DateUtil2.daysToMillis(14),
                DateUtil2.daysToMillis(7),
                2,
                CardType.LARGE_CENTERED,
                false,
                R.raw.card_icon_app_update,
                R.string.card_app_update_title,
                R.string.app_update_message,
                "com.evernote.messages.AccountMessages",
                R.drawable.card_gray_bg,
                CardState.NOT_SHOWN),

        /**
         * The six churn cards pass 0 as the icon and share a three-day delay with no delay counted
         * from account creation.
         */
        PREMIUM_ABOUT_TO_EXPIRE("and_premiumChurn_expiring_01",
                4,
                "PremiumAboutToExpire",
                DateUtil2.daysToMillis(3),
                0,
                2,
                CardType.SMALL,
                false,
                0,
                R.string.card_premium_expiring_title,
                R.string.card_premium_expiring_body,
                "com.evernote.messages.AccountMessages"),
        PREMIUM_EXPIRED("and_premiumChurn_expired_01",
                4,
                "PremiumExpired",
                DateUtil2.daysToMillis(3),
                0,
                2,
                CardType.SMALL,
                false,
                0,
                R.string.card_premium_expired_title,
                R.string.card_premium_expired_body,
                "com.evernote.messages.AccountMessages"),

        PRO_ABOUT_TO_EXPIRE("and_proChurn_expiring_01",
                4,
                "ProAboutToExpire",
                DateUtil2.daysToMillis(3),
                0,
                2,
                CardType.SMALL,
                false,
                0,
                R.string.card_pro_expiring_title,
                R.string.card_pro_expiring_body,
                "com.evernote.messages.AccountMessages"),
        PRO_EXPIRED("and_proChurn_expired_01",
                4,
                "ProExpired",
                DateUtil2.daysToMillis(3),
                0,
                2,
                CardType.SMALL,
                false,
                0,
                R.string.card_pro_expired_title,
                R.string.card_pro_expired_body,
                "com.evernote.messages.AccountMessages"),

        PLUS_ABOUT_TO_EXPIRE("and_plusChurn_expiring_01",
                4,
                "PlusAboutToExpire",
                DateUtil2.daysToMillis(3),
                0,
                2,
                CardType.SMALL,
                false,
                0,
                R.string.card_plus_expiring_title,
                R.string.card_plus_expiring_body,
                "com.evernote.messages.AccountMessages"),
        PLUS_EXPIRED("and_plusChurn_expired_01",
                4,
                "PlusExpired",
                DateUtil2.daysToMillis(3),
                0,
                2,
                CardType.SMALL,
                false,
                0,
                R.string.card_plus_expired_title,
                R.string.card_plus_expired_body,
                "com.evernote.messages.AccountMessages"),

        /**
         * The near-quota cards pass -1 for the body; NEAR_QUOTA_PREMIUM alone has no delays and a
         * maxCount of 1.
         */
        NEAR_QUOTA_BASIC("and_quotaBasic_over75_01",
                4,
                "NearQuotaBasic",
                DateUtil2.daysToMillis(3),
                0,
                2,
                CardType.SMALL,
                false,
                R.raw.card_icon_quota,
                R.string.card_near_quota_title,
                -1,
                "com.evernote.messages.AccountMessages"),
        NEAR_QUOTA_PREMIUM("and_nearQuota_Premium",
                4,
                "NearQuotaPremium",
                0,
                0,
                1,
                CardType.SMALL,
                false,
                R.raw.card_icon_quota,
                R.string.near_quota_premium_card_title,
                -1,
                "com.evernote.messages.AccountMessages"),
        NEAR_QUOTA_PLUS("and_quotaPlus_over75_01",
                4,
                "NearQuotaPlus",
                DateUtil2.daysToMillis(3),
                0,
                2,
                CardType.SMALL,
                false,
                R.raw.card_icon_quota,
                R.string.card_near_quota_title,
                -1,
                "com.evernote.messages.AccountMessages"),

        /**
         * getIconWidthHeightPx sizes this card, OFFLINE_NOTEBOOK_UPSELL and TUTORIAL_PIN_LOCK with
         * the pin-lock dimensions.
         */
        OFFLINE_NOTEBOOK_UPSELL_OFFLINE_VER("and_offline_goingOffline_01",
                3,
                "OfflineNotebookUpsellOfflineVerDialog",
                DateUtil2.daysToMillis(60),
                DateUtil2.daysToMillis(21),
                3,
                CardType.LARGE_CENTERED,
                false,
                R.raw.card_icon_offline_notebooks,
                R.string.card_offline_notebooks_title,
                R.string.card_offline_going_offline_body,
                EducationalCards.class.getName(),
                R.drawable.card_upsell_notebook_bg,
                CardState.NOT_SHOWN,
                false,
                -1,
                true),
        OFFLINE_NOTEBOOK_UPSELL_REMINDER("and_offline_generic_reminder_01",
                5,
                "OfflineNotebookUpsellReminder",
                DateUtil2.daysToMillis(30),
                0,
                3,
                CardType.LARGE_CENTERED,
                true,
                R.raw.card_icon_offline_notebooks,
                R.string.card_offline_notebooks_title,
                R.string.card_offline_notebooks_body,
                EducationalCards.class.getName(),
                R.drawable.card_upsell_notebook_bg,
                CardState.NOT_SHOWN,
                false,
                -1,
                true),

        TUTORIAL_PIN_LOCK("and_passcodePlus_intro_01",
                3,
                "PinlockPayingUser",
                DateUtil2.daysToMillis(90),
                DateUtil2.daysToMillis(3),
                3,
                CardType.LARGE_CENTERED,
                true,
                R.raw.card_icon_pin_lock,
                R.string.card_pin_lock_title,
                R.string.card_pin_lock_body,
                AccountMessages.class.getName(),
                R.color.v6_green,
                CardState.BLOCKED,
                false,
                -1,
                true),

        BUSINESS_CARD("and_bizcard_intro_01",
                3,
                "BusinessCard",
                DateUtil2.daysToMillis(21),
                DateUtil2.daysToMillis(3),
                2,
                CardType.LARGE_CENTERED,
                true,
                R.raw.card_icon_business_card,
                R.string.card_business_card_title,
                R.string.card_business_card_body,
                EducationalCards.class.getName(),
                R.drawable.card_gray_bg,
                CardState.NOT_SHOWN,
                false,
                -1,
                true),
        SHARE_NB("and_sharedNotebooks_intro_01",
                3,
                "ShareNB",
                DateUtil2.daysToMillis(21),
                DateUtil2.daysToMillis(5),
                2,
                CardType.LARGE_CENTERED,
                true,
                R.raw.card_icon_shared_notebooks,
                R.string.card_share_notebooks_title,
                R.string.card_share_notebooks_body,
                EducationalCards.class.getName(),
                R.drawable.card_yellow_bg,
                CardState.BLOCKED,
                false,
                -1,
                true),

        OFFLINE_NOTEBOOK_UPSELL("and_offline_generic_01",
                3,
                "OfflineNotebookUpsellDialog",
                DateUtil2.daysToMillis(60),
                DateUtil2.daysToMillis(21),
                3,
                CardType.LARGE_CENTERED,
                true,
                R.raw.card_icon_offline_notebooks,
                R.string.card_offline_notebooks_title,
                R.string.card_offline_notebooks_body,
                EducationalCards.class.getName(),
                R.drawable.card_upsell_notebook_bg,
                CardState.NOT_SHOWN,
                false,
                -1,
                true),

        /**
         * isVisible hides this card when the device locale is Japanese; CONTEXT_INTRO_JP takes its
         * place there and shares the ContextIntro pref, so both read and write the same preference
         * keys.
         */
        CONTEXT_INTRO("and_context_intro_01",
                3,
                "ContextIntro",
                DateUtil2.daysToMillis(28),
                DateUtil2.daysToMillis(14),
                2,
                CardType.LARGE_CENTERED,
                true,
                R.raw.card_icon_context,
                R.string.card_context_intro_title,
                R.string.card_context_intro_body,
                EducationalCards.class.getName(),
                R.drawable.card_gray_bg,
                CardState.NOT_SHOWN,
                false,
                -1,
                true),

        /**
         * isVisible shows this card only for a Japanese locale and only once the current time
         * reaches its hideUntil value; it is the one card here whose hideUntil is not -1.
         */
        CONTEXT_INTRO_JP("and_context_nikkei_01",
                4,
                "ContextIntro",
                DateUtil2.daysToMillis(21),
                DateUtil2.daysToMillis(14),
                3,
                CardType.LARGE_CENTERED,
                true,
                R.raw.card_icon_context,
                R.string.card_context_intro_title,
                R.string.card_context_intro_body_jp,
                EducationalCards.class.getName(),
                R.drawable.card_gray_bg,
                CardState.NOT_SHOWN,
                false,
                1426230000000L,
                true),
        EMAIL_TO_EVERNOTE("and_emailGateway_intro_01",
                3,
                "EmailToEN",
                DateUtil2.daysToMillis(21),
                DateUtil2.daysToMillis(4),
                2,
                CardType.SMALL,
                true,
                R.raw.card_icon_email_gateway,
                R.string.card_email_notes_title,
                R.string.card_email_notes_body,
                EducationalCards.class.getName(),
                0,
                CardState.NOT_SHOWN,
                false,
                -1,
                true),

        /**
         * The four sharing and publishing cards have no delays and a maxCount of 0, and name the
         * AccountMessages producer by a string literal.
         */
        SHARE_NOTEBOOK("share_notebook_fle",
                3,
                "ShareNotebook",
                0,
                0,
                0,
                CardType.SMALL,
                false,
                R.raw.card_icon_share_notebook,
                R.string.card_share_notebook_title,
                R.string.card_share_notebook_body,
                "com.evernote.messages.AccountMessages",
                R.color.en_white,
                CardState.NOT_SHOWN,
                false,
                -1,
                true),

        SHARE_BUSINESS_NOTEBOOK("share_business_notebook_fle",
                3,
                "ShareBusinessNotebook",
                0,
                0,
                0,
                CardType.SMALL,
                false,
                R.raw.card_icon_share_notebook,
                R.string.card_share_business_notebook_title,
                R.string.card_share_business_notebook_body,
                "com.evernote.messages.AccountMessages",
                R.color.en_white,
                CardState.NOT_SHOWN,
                false,
                -1,
                true),

        SHARE_NOTEBOOK_INVITE("share_notebook_invite_fle",
                3,
                "ShareNotebookInvite",
                0,
                0,
                0,
                CardType.SMALL,
                false,
                R.raw.card_icon_notebook_invite,
                R.string.card_share_notebook_invite_title,
                R.string.card_share_notebook_invite_body,
                "com.evernote.messages.AccountMessages",
                R.color.en_white,
                CardState.NOT_SHOWN,
                false,
                -1,
                true),

        PUBLISH_BUSINESS_NOTEBOOK("publish_notebook_fle",
                3,
                "PublishNotebook",
                0,
                0,
                0,
                CardType.SMALL,
                false,
                R.raw.card_icon_publish_notebook,
                R.string.publish_notebook_card_title,
                R.string.publish_notebook_card_body,
                "com.evernote.messages.AccountMessages",
                R.color.en_white,
                CardState.NOT_SHOWN,
                false,
                -1,
                true),

        /**
         * The NO_COVER variants reuse the INSPIRE ids, so getCardById returns the INSPIRE constant
         * first when both are showable; they also set dontSchedule, so shouldSchedule is false for
         * them.
         */
        NO_COVER_INSPIRE_1("and_01_paperless",
                4,
                "NoCoverInspire1",
                DateUtil2.daysToMillis(14),
                DateUtil2.daysToMillis(5),
                1,
                CardType.STACK,
                true,
                R.raw.card_icon_inspire_paperless,
                R.string.card_inspire_paperless_title,
                R.string.card_inspire_paperless_body,
                "com.evernote.messages.InspirationalCards",
                R.drawable.card_go_paperless_bg,
                CardState.BLOCKED,
                true,
                -1,
                true),
        NO_COVER_INSPIRE_2("and_01_collect",
                4,
                "NoCoverInspire2",
                DateUtil2.daysToMillis(14),
                DateUtil2.daysToMillis(5),
                1,
                CardType.STACK,
                true,
                R.raw.card_icon_inspire_collect,
                R.string.card_inspire_collect_title,
                R.string.card_inspire_collect_body,
                "com.evernote.messages.InspirationalCards",
                R.drawable.card_collect_inspiration_bg,
                CardState.BLOCKED,
                true,
                -1,
                true),
        NO_COVER_INSPIRE_3("and_01_collaborate",
                4,
                "NoCoverInspire3",
                DateUtil2.daysToMillis(14),
                DateUtil2.daysToMillis(5),
                1,
                CardType.STACK,
                true,
                R.raw.card_icon_inspire_collaborate,
                R.string.card_inspire_collaborate_title,
                R.string.card_inspire_collaborate_body,
                "com.evernote.messages.InspirationalCards",
                R.drawable.card_work_together_bg,
                CardState.BLOCKED,
                true,
                -1,
                true),

        // Welcome cards reuse the content of an earlier card
        WELCOME_USE_NOTEBOOKS(TUTORIAL_USE_NOTEBOOKS, "WelcomeUseNotebooksCard"),
        /**
         * Both welcome cards refer to constants declared above them; Java rejects a reference to a
         * later enum constant in these arguments, so each source card must stay earlier in the
         * list.
         */
        WELCOME_CAMERA(TUTORIAL_SNAPSHOT, "WelcomeCameraCard")
        ;

        /**
         * Cache of producer instances keyed by producer class name, filled lazily by
         * getCardProducer, so cards naming the same class share one instance. It is static and
         * public, so it lasts for the process and any code can read or replace its entries.
         */
        public static HashMap<String, MessageCardProvider> sCardProducers = new HashMap<>();
        /**
         * Set true only by the copy constructor, so only the welcome copies report
         * isShownOnNotification as true.
         */
        private boolean showOnNotification;
        private CardType type;

        private String id;
        /**
         * Zero marks a card that getShowableCards drops and verify skips; every other constant
         * here uses 2 to 5.
         */
        private int priority;
        /**
         * Base name for the three preference keys built by getCountPref, getStatePref and
         * getTimePref.
         */
        private String pref;
        /**
         * Milliseconds; the copy constructor stores -1 here and in delayFromAccountCreation.
         */
        private long delay = 0;
        private long delayFromAccountCreation = 0;
        private boolean isFeatureDiscovery;
        private boolean isEducational;
        private int bodyId;
        private String gaEventTag;
        private String producerName;

        private int iconId;
        private int titleId;
        private int actionTextId;
        /**
         * The default of 1 matters only for the single-argument form; every other form sets it
         * explicitly.
         */
        private int maxCount = 1;
        private int bgColor;

        private CardState startState = CardState.NOT_SHOWN;

        /**
         * Inverted by shouldSchedule.
         */
        private boolean dontSchedule;
        /**
         * A millisecond timestamp compared with the current time in isVisible; -1 means no time
         * gate.
         */
        private long hideUntil = -1;

        /**
         * Leaves type, pref and producerName null and priority 0, which is why getShowableCards
         * and verify skip cards built this way.
         */
        MessageCard(String id) {
            this.id = id;
            this.priority = 0;
        }

        /**
         * Fixes delayFromAccountCreation at 0 and isFeatureDiscovery at false, leaving icon, title
         * and body at 0.
         */
        MessageCard(String id, int priority, String pref, int maxCount, CardType type, String producer) {
            // three days
            this(id, priority, pref, 259200000L, 0, maxCount, type, false, producer);
        }

        /**
         * Base form that leaves icon, title, body and bgColor at 0 and startState at NOT_SHOWN
         * unless a caller sets them afterwards, as the ten-argument form does.
         */
        MessageCard(String id, int priority, String pref, long delay, long delayFromAccountCreation, int maxCount, CardType type, boolean isFeatureDiscovery, String producer) {
            this.id = id;
            this.pref = pref;
            this.priority = priority;
            this.delay = delay;
            this.delayFromAccountCreation = delayFromAccountCreation;
            this.maxCount = maxCount;
            this.type = type;
            this.isFeatureDiscovery = isFeatureDiscovery;
            this.producerName = producer;
        }

        MessageCard(String id, int priority, String pref, long delay, long delayFromAccountCreation, int maxCount, CardType type, boolean isFeatureDiscovery, String producer, CardState startState) {
            this(id, priority, pref, delay, delayFromAccountCreation, maxCount, type, isFeatureDiscovery, producer);
            this.startState = startState;
        }

        /**
         * Builds a welcome copy laid out as a large centred card produced by WelcomeCards.
         */
        MessageCard(MessageCard duplicate, String pref) {
            this(duplicate, pref, CardType.LARGE_CENTERED, WelcomeCards.class.getName());
        }

        /**
         * Copies id, icon, title, body and background from the source card but fixes priority 2,
         * delays of -1, maxCount 1, a BLOCKED start, scheduling on and the educational flag; the
         * analytics tag, action text and feature-discovery flag are not copied.
         */
        MessageCard(MessageCard duplicate, String pref, CardType type, String producer) {
            this(
                    duplicate.id,
                    2,
                    pref,
                    -1,
                    -1,
                    1,
                    type,
                    false,
                    duplicate.iconId,
                    duplicate.titleId,
                    duplicate.bodyId,
                    producer,
                    duplicate.bgColor,
                    CardState.BLOCKED,
                    false,
                    -1,
                    true);
            // Set after delegation because the seventeen-argument form has no parameter for it.
            this.showOnNotification = true;
        }

        /**
         * Carousel form: delegates with bgColor 0 and a BLOCKED start, then adds the analytics tag
         * and action text that the rest of the chain has no parameters for.
         */
        MessageCard(String id,
                    int priority,
                    String pref,
                    long delay,
                    long delayFromAccountCreation,
                    int maxCount,
                    CardType type,
                    boolean isFeatureDiscovery,
                    int iconId,
                    int titleId,
                    int bodyId,
                    String producer,
                    String gaEventTag,
                    int actionTextId) {
            this(
                    id,
                    priority,
                    pref,
                    delay,
                    delayFromAccountCreation,
                    maxCount,
                    type,
                    isFeatureDiscovery,
                    iconId,
                    titleId,
                    bodyId,
                    producer,
                    0,
                    CardState.BLOCKED);
            this.gaEventTag = gaEventTag;
            this.actionTextId = actionTextId;
        }

        /**
         * Same as the carousel form without the action text, but it starts in NOT_SHOWN instead of
         * BLOCKED.
         */
        MessageCard(String id,
                    int priority,
                    String pref,
                    long delay,
                    long delayFromAccountCreation,
                    int maxCount,
                    CardType type,
                    boolean isFeatureDiscovery,
                    int iconId,
                    int titleId,
                    int bodyId,
                    String producer,
                    String gaEventTag) {
            this(
                    id,
                    priority,
                    pref,
                    delay,
                    delayFromAccountCreation,
                    maxCount,
                    type,
                    isFeatureDiscovery,
                    iconId,
                    titleId,
                    bodyId,
                    producer,
                    0,
                    CardState.NOT_SHOWN);
            this.gaEventTag = gaEventTag;
        }

        /**
         * Plain content form: bgColor 0 and a NOT_SHOWN start, with no analytics tag and no action
         * text.
         */
        MessageCard(String id,
                    int priority,
                    String pref,
                    long delay,
                    long delayFromAccountCreation,
                    int maxCount,
                    CardType type,
                    boolean isFeatureDiscovery,
                    int iconId,
                    int titleId,
                    int bodyId,
                    String producer) {
            this(
                    id,
                    priority,
                    pref,
                    delay,
                    delayFromAccountCreation,
                    maxCount,
                    type,
                    isFeatureDiscovery,
                    iconId,
                    titleId,
                    bodyId,
                    producer,
                    0,
                    CardState.NOT_SHOWN);
        }

        /**
         * Adds dontSchedule false and hideUntil -1 before passing everything on.
         */
        MessageCard(String id,
                    int priority,
                    String pref,
                    long delay,
                    long delayFromAccountCreation,
                    int maxCount,
                    CardType type,
                    boolean isFeatureDiscovery,
                    int iconId,
                    int titleId,
                    int bodyId,
                    String producer,
                    int bgColor,
                    CardState startState) {
            this(id,
                    priority,
                    pref,
                    delay,
                    delayFromAccountCreation,
                    maxCount,
                    type,
                    isFeatureDiscovery,
                    iconId,
                    titleId,
                    bodyId,
                    producer,
                    bgColor,
                    startState,
                    false,
                    -1);
        }

        /**
         * Adds isEducational false before reaching the full form.
         */
        MessageCard(
                String id,
                int priority,
                String pref,
                long delay,
                long delayFromAccountCreation,
                int maxCount,
                CardType type,
                boolean isFeatureDiscovery,
                int iconId,
                int titleId,
                int bodyId,
                String producer,
                int bgColor,
                CardState startState,
                boolean dontSchedule,
                long hideUntil) {
            this(
                    id,
                    priority,
                    pref,
                    delay,
                    delayFromAccountCreation,
                    maxCount,
                    type,
                    isFeatureDiscovery,
                    iconId,
                    titleId,
                    bodyId,
                    producer,
                    bgColor,
                    startState,
                    dontSchedule,
                    hideUntil,
                    false);

        }

        /**
         * Full form that every content constructor ends in; it alone assigns the icon, title,
         * body, background, scheduling, hide-until and educational fields.
         */
        MessageCard(
                String id,
                int priority,
                String pref,
                long delay,
                long delayFromAccountCreation,
                int maxCount,
                CardType type,
                boolean isFeatureDiscovery,
                int iconId,
                int titleId,
                int bodyId,
                String producer,
                int bgColor,
                CardState startState,
                boolean dontSchedule,
                long hideUntil,
                boolean isEducational) {
            this.id = id;
            this.pref = pref;
            this.priority = priority;
            this.delay = delay;
            this.delayFromAccountCreation = delayFromAccountCreation;
            this.maxCount = maxCount;
            this.type = type;
            this.isFeatureDiscovery = isFeatureDiscovery;
            this.iconId = iconId;
            this.titleId = titleId;
            this.bodyId = bodyId;
            this.producerName = producer;
            this.bgColor = bgColor;
            this.startState = startState;
            this.dontSchedule = dontSchedule;
            this.hideUntil = hideUntil;
            this.isEducational = isEducational;
        }

        /**
         * Applies the locale pair and the time gate: the general context card is hidden for
         * Japanese locales and the Japanese one for all others, and a card with hideUntil set
         * stays hidden until currentTime reaches it. Example: hideUntil 1000 with currentTime 999
         * gives false, while 1000 gives true.
         */
        private static boolean isVisible(MessageCard card, boolean isJapanese, long currentTime) {
            if (card.getId().equals("and_context_intro_01") && isJapanese) {
                return false;
            }

            if (card.getId().equals("and_context_nikkei_01") && !isJapanese) {
                return false;
            }

            return card.hideUntil == -1 || currentTime >= card.hideUntil;
        }

        /**
         * Needs a public no-argument constructor on the named class; a missing class or
         * constructor, or a class that is not a MessageCardProvider, surfaces as an exception to
         * the caller, and a null name fails in Class.forName.
         */
        private MessageCardProvider createCardProducer(String producerName) throws Exception {
            return (MessageCardProvider) Class.forName(producerName).getConstructor().newInstance();
        }

        /**
         * Searches the filtered list rather than all constants, so a card removed by
         * getShowableCards for this account and locale yields null; with duplicate ids the
         * earliest declared showable constant wins. A null cardId throws on the equals call.
         */
        public static MessageCard getCardById(String cardId, Account2 account) {
            for (MessageCard card : getShowableCards(account)) {
                if (cardId.equals(card.getId())) {
                    return card;
                }
            }
            return null;
        }

        /**
         * Starts from a mutable copy of values(), so removals do not touch the enum, and the
         * result keeps declaration order. The locale and the clock are read once, so every card is
         * judged against the same values.
         */
        public static List<MessageCard> getShowableCards(Account2 account) {
            List<MessageCard> cards = new ArrayList<>(Arrays.asList(values()));
            final boolean isJapanese = LocaleUtil.isJapanese();
            long currentTime = System.currentTimeMillis();

            Iterator<MessageCard> iterator = cards.iterator();
            while (iterator.hasNext()) {
                final MessageCard card = iterator.next();

                // Locale pair and hide-until gate from isVisible.
                if (!isVisible(card, isJapanese, currentTime)) {
                    iterator.remove();
                }

                // Drops the cards built with the single-argument form.
                if (card.getPriority() == 0) {
                    iterator.remove();
                }

                // The identity test comes first, so the feature gate is asked only about
                // DRIVE_RICH_LINKS, and that is the only place the account affects the result.
                if (card == DRIVE_RICH_LINKS && !ServiceLocator.features().isFeatureAllowedForAccount(PremiumFeatureGate.PremiumFeature.RICH_LINKS, account)) {
                    iterator.remove();
                }
            }

            return cards;
        }

        /**
         * Instantiates, and so caches, the producer of every card with a nonzero priority, so a
         * bad producer class name fails here with an exception instead of when the card is
         * displayed; skipping priority 0 avoids the null producer names of the single-argument
         * cards.
         */
        public static void verify() throws Exception {
            for (MessageCard message : MessageCard.values()) {
                if (message.getPriority() != 0) {
                    message.getCardProducer();
                }
            }
        }

        public int getActionTextId() {
            return actionTextId;
        }

        public int getBgColor() {
            return bgColor;
        }

        public int getBody() {
            return bodyId;
        }

        /**
         * Returns the cached instance when one exists for this class name; otherwise builds one by
         * reflection and caches it, so all cards sharing a producer name share one object. If
         * creation throws, nothing is cached and the next call tries again.
         */
        public MessageCardProvider getCardProducer() throws Exception {
            MessageCardProvider producer = sCardProducers.get(producerName);
            if (producer != null) {
                return producer;
            }

            producer = createCardProducer(producerName);
            sCardProducers.put(producerName, producer);
            return producer;
        }

        public String getCardProducerName() {
            return producerName;
        }

        /**
         * Preference key for the show count, pref plus "_cnt"; for SET_PASSWORD this is
         * SetupPassword_cnt.
         */
        @Override
        public String getCountPref() {
            return pref + "_cnt";
        }

        public long getDelay() {
            return delay;
        }

        public long getDelayFromAccountCreation() {
            return delayFromAccountCreation;
        }

        public String getGaEventTag() {
            return gaEventTag;
        }

        /**
         * the id of the icon image resource
         */
        public int getIcon() {
            return iconId;
        }

        /**
         * Returns explicit pixel sizes only for the three pin-lock-sized cards and
         * DRIVE_RICH_LINKS; every other card, and any call with a null context, gets (-1, -1).
         */
        @NonNull
        public Pair<Integer, Integer> getIconWidthHeightPx(Context context) {
            if (context != null) {
                int imageWidth = -1;
                int imageHeight = -1;
                if (this == TUTORIAL_PIN_LOCK ||
                        this == OFFLINE_NOTEBOOK_UPSELL_OFFLINE_VER ||
                        this == OFFLINE_NOTEBOOK_UPSELL) {
                    imageWidth = context.getResources().getDimensionPixelSize(R.dimen.pinlock_card_icon_width);
                    imageHeight = context.getResources().getDimensionPixelSize(R.dimen.pinlock_card_icon_height);
                } else if (this == DRIVE_RICH_LINKS) {
                    imageWidth = context.getResources().getDimensionPixelSize(R.dimen.drive_card_icon_width);
                    imageHeight = context.getResources().getDimensionPixelSize(R.dimen.drive_card_icon_height);
                }

                return new Pair<>(imageWidth, imageHeight);
            }

            return new Pair<>(-1, -1);
        }

        @Override
        public String getId() {
            return id;
        }

        public int getMaxCount() {
            return maxCount;
        }

        public int getPriority() {
            return priority;
        }

        @Override
        public CardState getStartState() {
            return startState;
        }

        /**
         * State key, pref plus "_st", such as SetupPassword_st; constants with the same pref, like
         * the notebooks pair and the context pair, share it.
         */
        @Override
        public String getStatePref() {
            return pref + "_st";
        }

        /**
         * Time key, pref plus "_ms", such as SetupPassword_ms.
         */
        @Override
        public String getTimePref() {
            return pref + "_ms";
        }

        /**
         * the id of the title string resource
         */
        public int getTitle() {
            return titleId;
        }

        public CardType getType() {
            return type;
        }

        public boolean isEducational() {
            return isEducational;
        }

        public boolean isFeatureDiscovery() {
            return isFeatureDiscovery;
        }

        public boolean isShownOnNotification() {
            return showOnNotification;
        }

        /**
         * True unless the card was built with dontSchedule set, which only COLLECT_FLE_CARD and
         * the three NO_COVER cards do.
         */
        public boolean shouldSchedule() {
            return !dontSchedule;
        }
    }

    /**
     * Layout kinds chosen per card through its type field; the copy constructor's short form
     * always picks LARGE_CENTERED.
     */
    enum CardType {
        SMALL,
        LARGE_CENTERED,
        LARGE_BOTTOM_ALIGNED,
        STACK,
        CUSTOM,
    }

    /**
     * Dialog definitions; each constant names a CardTriggerHandler class built by reflection, and,
     * unlike cards, a new producer is made on every getDialogProducer call.
     */
    public enum DialogType implements MessageDefinition {

        /**
         * A count of Integer.MAX_VALUE makes getMaxCount return the largest int.
         */
        TIER_SELECTION_DIALOG("tier_selection_dialog",
                5,
                "TierSelectionDialog",
                "com.evernote.messages.promo.TSDProducer",
                0,
                Integer.MAX_VALUE),

        CHURN_REDUCTION("churn_reduction",
                5,
                "ChurnReduction",
                "com.evernote.messages.promo.ChurnReductionProducer",
                -1,
                Integer.MAX_VALUE),

        APP_UPDATE_DIALOG("update_app_dialog",
                5,
                "UpdateAppDialog",
                "com.evernote.messages.AppUpdateDialogProducer",
                DateUtil2.daysToMillis(1),
                Integer.MAX_VALUE),

        /**
         * Uses the seven-argument form, which sets frequency instead of delay, so getDelay returns
         * 0 for it.
         */
        SEARCH_UPSELL("search_upsell",
                5,
                "SearchUpsell",
                "com.evernote.messages.UpsellDialogActivity$SearchUpsellDialogProducer",
                CardState.BLOCKED,
                0,
                Integer.MAX_VALUE),

        /**
         * Uses the start-state form: delay -1, count 1 and frequency 0.
         */
        QUOTA_UPSELL("quota_upsell",
                5,
                "QuotaUpsell",
                "com.evernote.messages.UpsellDialogActivity$QuotaUpsellDialogProducer",
                CardState.BLOCKED),

        EVERNOTE_EMPLOYEE("evernote_employee",
                5,
                "EvernoteEmployee",
                "com.evernote.messages.EvernoteEmployeeDialogProducer",
                CardState.BLOCKED);

        private String id;
        private int count;
        private long delay;
        private long frequency;
        private int priority;
        private String pref;
        private CardState startState = CardState.NOT_SHOWN;
        private String producerName;

        /**
         * Defaults to a delay of -1 and a count of 1, leaving frequency at 0.
         */
        DialogType(String id, int priority, String pref, String producerName) {
            this(id, priority, pref, producerName, -1L, 1);
        }

        /**
         * Leaves frequency at 0 and startState at NOT_SHOWN.
         */
        DialogType(String id, int priority, String pref, String producerName, long delay, int count) {
            this.id = id;
            this.pref = pref;
            this.priority = priority;
            this.delay = delay;
            this.count = count;
            this.producerName = producerName;
        }

        DialogType(String id, int priority, String pref, String producerName, CardState startState) {
            this(id, priority, pref, producerName);
            this.startState = startState;
        }

        /**
         * Sets frequency but not delay, so getDelay returns 0 for constants built this way.
         */
        DialogType(String id, int priority, String pref, String producerName, CardState startState, long frequency, int count) {
            this.id = id;
            this.pref = pref;
            this.priority = priority;
            this.count = count;
            this.frequency = frequency;
            this.producerName = producerName;
            this.startState = startState;
        }

        /**
         * Same reflection rules as for cards: a public no-argument constructor is needed, and a
         * wrong class name or type surfaces as an exception.
         */
        private CardTriggerHandler createDialogProducer(String producerName) throws Exception {
            return (CardTriggerHandler) Class.forName(producerName).getConstructor().newInstance();
        }

        /**
         * Builds one producer per dialog so a bad class name fails early; the instances are
         * discarded, as nothing caches them.
         */
        public static void verify() throws Exception {
            for (DialogType message : DialogType.values()) {
                message.getDialogProducer();
            }
        }

        @Override
        public String getCountPref() {
            return pref + "_cnt";
        }

        public long getDelay() {
            return delay;
        }

        /**
         * No cache: each call constructs a fresh handler.
         */
        public CardTriggerHandler getDialogProducer() throws Exception {
            return createDialogProducer(producerName);
        }

        public long getFrequency() {
            return frequency;
        }

        @Override
        public String getId() {
            return id;
        }

        public int getMaxCount() {
            return count;
        }

        public int getPriority() {
            return priority;
        }

        @Override
        public CardState getStartState() {
            return startState;
        }

        @Override
        public String getStatePref() {
            return pref + "_st";
        }

        @Override
        public String getTimePref() {
            return pref + "_ms";
        }

        public interface DialogTypeMarker {}
    }

    /**
     * System notification definitions, each with a numeric notification id, an optional preferred
     * time of day and weekday, and a producer class built fresh on every request.
     */
    public enum NotificationType implements MessageDefinition {

        /**
         * Priority 2 with a ten-hour preferred time from DateUtil2.hoursToMillis, delay -1 and no
         * preferred weekday.
         */
        DAY_7_REENGAGEMENT("day_7_reengage_not", 18, 2, DateUtil2.hoursToMillis(10), "Day7ReEngage", "com.evernote.messages.ReengagementUtil"),

        /**
         * Uses the short form: priority 2, preferredTime -1 and delay -1, so
         * getPreferredDelayToShowFromCurrentTime returns -1 for it.
         */
        WELCOME_CAMERA("welcome_camera_not", 23, "WelcomeCameraNotification", "com.evernote.messages.WelcomeNotificationsUtil"),

        /**
         * The churn notifications pass -1 as the preferred time, so they have no preferred slot;
         * the EXPIRED pref names equal those of the matching MessageCard churn cards, so the
         * derived preference keys are the same strings.
         */
        PRO_EXPIRED("pro_expired", 33, 4, -1L, "ProExpired", "com.evernote.messages.promo.ChurnReductionProducer"),
        PRO_EXPIRING("pro_expiring", 34, 4, -1L, "ProExpiring", "com.evernote.messages.promo.ChurnReductionProducer"),
        PREMIUM_EXPIRED("premium_expired", 27, 4, -1L, "PremiumExpired", "com.evernote.messages.promo.ChurnReductionProducer"),
        PREMIUM_EXPIRING("premium_expiring", 29, 4, -1L, "PremiumExpiring", "com.evernote.messages.promo.ChurnReductionProducer"),
        PLUS_EXPIRED("plus_expired", 28, 4, -1L, "PlusExpired", "com.evernote.messages.promo.ChurnReductionProducer"),
        PLUS_EXPIRING("plus_expiring", 30, 4, -1L, "PlusExpiring", "com.evernote.messages.promo.ChurnReductionProducer"),

        OFFLINE_NOTEBOOK_UPSELL_REMINDER("offline_notebook_upsell_reminder", 39, 4, -1L, "OfflineNotebooksUpsellReminder", "com.evernote.messages.OfflineNotebooksUpsellNotificationProducer");

        private String id;
        private int priority;
        /**
         * Looked up by getNotificationById, which returns the first constant with a matching
         * number.
         */
        private int notificationId;
        private String pref;
        private long delay;
        private long preferredTime; // offset from the start of the scheduled day
        private int preferredDay; // day of the week, -1 if none
        private CardState startState = CardState.NOT_SHOWN;
        private String producerName;

        /**
         * Delegates with priority 2, preferredTime -1 and delay -1.
         */
        NotificationType(String id, int notificationId, String pref, String producerName) {
            this(id, notificationId, 2, -1, pref, producerName, -1);
        }

        NotificationType(String id, int notificationId, int priority, long preferredTime, String pref, String producerName) {
            this(id, notificationId, priority, preferredTime, pref, producerName, -1);
        }

        /**
         * Always sets preferredDay to -1, so constants built this way have no weekday preference.
         */
        NotificationType(String id, int notificationId, int priority, long preferredTime, String pref, String producerName, long delay) {

            this.id = id;
            this.notificationId = notificationId;
            this.pref = pref;
            this.producerName = producerName;
            this.delay = delay;
            this.priority = priority;
            this.preferredTime = preferredTime;
            this.preferredDay = -1;
        }

        /**
         * Keeps preferredDay only when it is a Calendar weekday from 1 (Sunday) to 7 (Saturday); 0
         * or 8 becomes -1. No constant here uses this form.
         */
        NotificationType(String id, int notificationId, int priority, long preferredTime, int preferredDay, String pref, String producerName, long delay) {

            this.id = id;
            this.notificationId = notificationId;
            this.pref = pref;
            this.producerName = producerName;
            this.delay = delay;
            this.priority = priority;
            this.preferredTime = preferredTime;
            this.preferredDay = (preferredDay >= 1 && preferredDay <= 7) ? preferredDay : -1;
        }

        /**
         * Linear scan returning the first constant with that id, or null when none matches; the
         * ids are distinct among these constants, so 39 finds OFFLINE_NOTEBOOK_UPSELL_REMINDER.
         */
        @Nullable
        public static NotificationType getNotificationById(int notificationId) {
            for (NotificationType type : NotificationType.values()) {
                if (type.getNotificationId() == notificationId) {
                    return type;
                }
            }
            return null;
        }

        @NonNull
        private CardNotificationHandler createNotificationProducer(String producerName) throws Exception {
            return (CardNotificationHandler) Class.forName(producerName).getConstructor().newInstance();
        }

        /**
         * Builds one producer per notification type so a bad class name fails here; the instances
         * are not kept.
         */
        public static void verify() throws Exception {
            for (NotificationType notificationType : NotificationType.values()) {
                notificationType.getNotificationProducer();
            }
        }

        @Override
        public String getCountPref() {
            return pref + "_cnt";
        }

        public long getDelay() {
            return delay;
        }

        @Override
        public String getId() {
            return id;
        }

        public int getNotificationId() {
            return notificationId;
        }

        @NonNull
        public CardNotificationHandler getNotificationProducer() throws Exception {
            return createNotificationProducer(producerName);
        }

        /**
         * Measures from now and pushes a slot that has already passed forward.
         */
        public long getPreferredDelayToShowFromCurrentTime() {
            return getPreferredDelayToShowFromCurrentTime(System.currentTimeMillis(), false);
        }

        /**
         * Builds the next preferred moment from midnight of currentTime's day, moved forward to
         * the preferred weekday if any and then by preferredTime, and returns its distance from
         * the system clock in milliseconds. With neither preference set it returns preferredTime
         * itself, which is then negative.
         */
        public long getPreferredDelayToShowFromCurrentTime(long currentTime, boolean ignorePast) {
            if (preferredTime < 0 && preferredDay < 0) {
                return preferredTime;
            }

            // Calendar.getInstance uses the default time zone, so this midnight is local midnight.
            final Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(currentTime);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            // Example: preferredDay 2 on a Thursday (5) gives 2 - 5 = -3, plus 7 = 4 days ahead,
            // landing on Monday.
            if (preferredDay > 0) {
                int day = calendar.get(Calendar.DAY_OF_WEEK);
                if (preferredDay != day) {
                    int deltaDay = preferredDay - day; // Sunday is 1 (DAY_OF_WEEK)
                    if (deltaDay < 0) {
                        deltaDay += 7;
                    }
                    // deltaDay = 1 if Monday is selected and the weekday is Sunday
                    calendar.add(Calendar.DAY_OF_YEAR, deltaDay);
                }
            }

            // Adds the time-of-day offset, such as 36,000,000 ms for ten hours; a preferredTime of
            // 0 or below adds nothing, leaving local midnight.
            if (preferredTime > 0) {
                calendar.add(Calendar.MILLISECOND, (int) preferredTime);
            }

            Date prefDate = calendar.getTime();
            long curTime = System.currentTimeMillis();
            // A past slot moves one day on with no weekday set, or a week on with one. Example:
            // ten hours and no weekday, called at 15:00 with the current time, gives 10:00 today,
            // already past, so 10:00 tomorrow is used and the result is about 19 hours. With
            // ignorePast true a past slot comes back as a negative distance.
            if (!ignorePast && prefDate.getTime() < curTime) {
                if (preferredDay <= 0) {
                    calendar.add(Calendar.DAY_OF_YEAR, 1);
                } else {
                    calendar.add(Calendar.DAY_OF_YEAR, 7);
                }
                prefDate = calendar.getTime();
            }

            return prefDate.getTime() - curTime;
        }

        public int getPriority() {
            return priority;
        }

        @Override
        public CardState getStartState() {
            return startState;
        }

        @Override
        public String getStatePref() {
            return pref + "_st";
        }

        @Override
        public String getTimePref() {
            return pref + "_ms";
        }
    }

    /**
     * Common contract for cards, dialogs and notifications: an id, a start state and three
     * preference key names, which every implementation here forms as pref plus "_cnt", "_st" or
     * "_ms".
     */
    public interface MessageDefinition {
        String getCountPref();

        String getId();

        CardState getStartState();

        String getStatePref();

        String getTimePref();
    }
}
