package com.evernote;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.preferences.SharedPreferencesObservable;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import io.reactivex.Observable;

/**
 * The app-wide preference keys, each with its value type and default. Keys live in the default
 * preferences file (PreferenceStore.getDefaultPreferences()); the keys in TestPrefKeys live in the
 * separate test file (PreferenceStore.getTestPreferences()). Writes go through apply() unless the
 * method says otherwise. A key that was never written reads as its default.
 */
public final class PrefKeys {

    private static final Map<String, Pref<?>> sPrefsByKey = new HashMap<>();

    private PrefKeys() {
    }

    /**
     * Holder of a SharedPreferences file other than the default one, for prefs that belong to it
     * (per-account settings and the like).
     */
    public interface PreferenceOwner {
        SharedPreferences getPreferences();
    }

    /**
     * One key with its default. Subclasses only say how the value is read and written.
     */
    public abstract static class Pref<T> {

        protected final String key;

        protected final T defaultValue;

        @Nullable
        private final PreferenceOwner owner;

        protected Pref(@NonNull String key, @Nullable T defaultValue, @Nullable PreferenceOwner owner) {
            this.key = key;
            this.defaultValue = defaultValue;
            this.owner = owner;
            if (owner == null) {
                synchronized (sPrefsByKey) {
                    sPrefsByKey.put(key, this);
                }
            }
        }

        @NonNull
        public String getKey() {
            return key;
        }

        public T getDefaultValue() {
            return defaultValue;
        }

        public SharedPreferences getPreferences() {
            return owner != null ? owner.getPreferences() : PreferenceStore.getDefaultPreferences();
        }

        /**
         * The stored value, or the default when the key has never been written (or was cleared).
         */
        public T getValue() {
            SharedPreferences preferences = getPreferences();
            if (!preferences.contains(key)) {
                return defaultValue;
            }
            return read(preferences);
        }

        /**
         * Writing null removes the key, so it reads as the default again.
         */
        public void setValue(@Nullable T value) {
            edit(value).apply();
        }

        /**
         * Like setValue, but written to disk before returning.
         */
        public void setValueNow(@Nullable T value) {
            edit(value).commit();
        }

        public boolean exists() {
            return getPreferences().contains(key);
        }

        /**
         * Removes the key; it reads as the default afterwards.
         */
        public void clear() {
            getPreferences().edit().remove(key).apply();
        }

        /**
         * The value each time this key changes, from subscription on (not the current value).
         */
        public Observable<T> observe() {
            return SharedPreferencesObservable.create(getPreferences()).observeChanges()
                    .filter(event -> key.equals(event.getKey()))
                    .map(event -> getValue());
        }

        private SharedPreferences.Editor edit(@Nullable T value) {
            SharedPreferences.Editor editor = getPreferences().edit();
            if (value == null) {
                editor.remove(key);
            } else {
                write(editor, value);
            }
            return editor;
        }

        protected abstract T read(@NonNull SharedPreferences preferences);

        protected abstract void write(@NonNull SharedPreferences.Editor editor, @NonNull T value);

        @NonNull
        @Override
        public String toString() {
            return key + "=" + getValue();
        }
    }

    public static class BooleanPref extends Pref<Boolean> {
        public BooleanPref(String key, Boolean defaultValue) {
            this(key, defaultValue, null);
        }

        public BooleanPref(String key, Boolean defaultValue, @Nullable PreferenceOwner owner) {
            super(key, defaultValue, owner);
        }

        public void toggleValue() {
            setValue(!getValue());
        }

        @Override
        protected Boolean read(@NonNull SharedPreferences preferences) {
            return preferences.getBoolean(key, false);
        }

        @Override
        protected void write(@NonNull SharedPreferences.Editor editor, @NonNull Boolean value) {
            editor.putBoolean(key, value);
        }
    }

    public static class IntegerPref extends Pref<Integer> {
        public IntegerPref(String key, Integer defaultValue) {
            this(key, defaultValue, null);
        }

        public IntegerPref(String key, Integer defaultValue, @Nullable PreferenceOwner owner) {
            super(key, defaultValue, owner);
        }

        public void increment() {
            setValue(getValue() + 1);
        }

        @Override
        protected Integer read(@NonNull SharedPreferences preferences) {
            return preferences.getInt(key, 0);
        }

        @Override
        protected void write(@NonNull SharedPreferences.Editor editor, @NonNull Integer value) {
            editor.putInt(key, value);
        }
    }

    /**
     * An int kept as its decimal text, as a ListPreference stores its entry values.
     */
    public static class StringIntegerPref extends IntegerPref {
        public StringIntegerPref(String key, Integer defaultValue) {
            super(key, defaultValue);
        }

        @Override
        protected Integer read(@NonNull SharedPreferences preferences) {
            return Integer.parseInt(preferences.getString(key, String.valueOf(defaultValue)));
        }

        @Override
        protected void write(@NonNull SharedPreferences.Editor editor, @NonNull Integer value) {
            editor.putString(key, String.valueOf(value));
        }
    }

    public static class LongPref extends Pref<Long> {
        public LongPref(String key, Long defaultValue) {
            this(key, defaultValue, null);
        }

        public LongPref(String key, Long defaultValue, @Nullable PreferenceOwner owner) {
            super(key, defaultValue, owner);
        }

        @Override
        protected Long read(@NonNull SharedPreferences preferences) {
            return preferences.getLong(key, 0L);
        }

        @Override
        protected void write(@NonNull SharedPreferences.Editor editor, @NonNull Long value) {
            editor.putLong(key, value);
        }
    }

    /**
     * A time in ms since the epoch (System.currentTimeMillis()); 0 until first marked.
     */
    public static class TimestampPref extends LongPref {
        public TimestampPref(String key, Long defaultValue) {
            this(key, defaultValue, null);
        }

        public TimestampPref(String key, Long defaultValue, @Nullable PreferenceOwner owner) {
            super(key, defaultValue, owner);
        }

        public void markNow() {
            setValue(System.currentTimeMillis());
        }

        /**
         * True once at least ms have passed since the stored time; always true before the first
         * mark.
         */
        public boolean isOlderThan(long ms) {
            return System.currentTimeMillis() - getValue() >= ms;
        }
    }

    public static class StringPref extends Pref<String> {
        public StringPref(String key, String defaultValue) {
            this(key, defaultValue, null);
        }

        public StringPref(String key, String defaultValue, @Nullable PreferenceOwner owner) {
            super(key, defaultValue, owner);
        }

        public boolean matches(@Nullable String value) {
            String current = getValue();
            return current == null ? value == null : current.equals(value);
        }

        @Override
        protected String read(@NonNull SharedPreferences preferences) {
            return preferences.getString(key, defaultValue);
        }

        @Override
        protected void write(@NonNull SharedPreferences.Editor editor, @NonNull String value) {
            editor.putString(key, value);
        }
    }

    /**
     * A set of ints, stored as a string set of their decimal text. getValue returns a copy that
     * the caller may change; it is empty when nothing is stored.
     */
    public static class IntegerSetPref extends Pref<Set<Integer>> {
        public IntegerSetPref(String key) {
            super(key, null, null);
        }

        @Override
        public Set<Integer> getValue() {
            Set<Integer> value = super.getValue();
            return value != null ? value : new HashSet<>();
        }

        public void add(int value) {
            Set<Integer> values = getValue();
            values.add(value);
            setValue(values);
        }

        @Override
        protected Set<Integer> read(@NonNull SharedPreferences preferences) {
            Set<Integer> values = new HashSet<>();
            Set<String> stored = preferences.getStringSet(key, null);
            if (stored != null) {
                for (String s : stored) {
                    values.add(Integer.parseInt(s));
                }
            }
            return values;
        }

        @Override
        protected void write(@NonNull SharedPreferences.Editor editor, @NonNull Set<Integer> value) {
            Set<String> stored = new HashSet<>();
            for (Integer i : value) {
                stored.add(String.valueOf(i));
            }
            editor.putStringSet(key, stored);
        }
    }

    public static class TestBooleanPref extends BooleanPref {
        public TestBooleanPref(String key, Boolean defaultValue) {
            super(key, defaultValue);
        }

        @Override
        public SharedPreferences getPreferences() {
            return PreferenceStore.getTestPreferences();
        }
    }

    public static class TestIntegerPref extends IntegerPref {
        public TestIntegerPref(String key, Integer defaultValue) {
            super(key, defaultValue);
        }

        @Override
        public SharedPreferences getPreferences() {
            return PreferenceStore.getTestPreferences();
        }
    }

    public static class TestLongPref extends LongPref {
        public TestLongPref(String key, Long defaultValue) {
            super(key, defaultValue);
        }

        @Override
        public SharedPreferences getPreferences() {
            return PreferenceStore.getTestPreferences();
        }
    }

    public static class TestStringPref extends StringPref {
        public TestStringPref(String key, String defaultValue) {
            super(key, defaultValue);
        }

        @Override
        public SharedPreferences getPreferences() {
            return PreferenceStore.getTestPreferences();
        }
    }

    /**
     * Before the process is killed: writes still queued by apply() are put on disk.
     */
    public static final class ProcessRestart {
        public void prepare() {
            PreferenceStore.getDefaultPreferences().edit().commit();
            PreferenceStore.getTestPreferences().edit().commit();
        }
    }

    public static final ProcessRestart processRestart = new ProcessRestart();

    public static final StringPref ANDROID_ID = new StringPref("android_id", null);
    public static final BooleanPref appLaunchedByUserOnce = new BooleanPref("app_launched_by_user_once", false);
    public static final BooleanPref askLocationPermission = new BooleanPref("ask_location_permission", false);
    public static final StringPref attemptedUsername = new StringPref("attempted_username", null);
    public static final BooleanPref AUTO_TITLE_CALENDAR = new BooleanPref("auto_title_calendar", false);
    public static final BooleanPref AUTO_TITLE_LOCATION = new BooleanPref("auto_title_location", false);
    public static final BooleanPref autoTitleEnabled = new BooleanPref("auto_title_enabled", false);
    public static final BooleanPref cameraHomeAutoCrop = new BooleanPref("camera_home_auto_crop", false);
    public static final BooleanPref cameraHomeGridGuideline = new BooleanPref("camera_home_grid_guideline", false);
    public static final StringIntegerPref cameraResultType = new StringIntegerPref("camera_result_type", 0);
    public static final BooleanPref ceePhoneNumberEnabled = new BooleanPref("cee_phone_number_enabled", false);
    public static final StringPref certiScanAbtestGroupInfo = new StringPref("certi_scan_abtest_group_info", "");
    public static final BooleanPref collectDocumentsEnabled = new BooleanPref("collect_documents_enabled", false);
    public static final BooleanPref collectFleCardAddedToShow = new BooleanPref("collect_fle_card_added_to_show", false);
    public static final BooleanPref collectFleCardDismissed = new BooleanPref("collect_fle_card_dismissed", false);
    public static final IntegerPref collectPopoverCheckNumber = new IntegerPref("collect_popover_check_number", 0);
    public static final BooleanPref collectPopoverShown = new BooleanPref("collect_popover_shown", false);
    public static final IntegerPref commonEditorUndoRedoTimeout = new IntegerPref("common_editor_undo_redo_timeout", 0);
    public static final BooleanPref dbOnSdCard = new BooleanPref("db_on_sd_card", false);
    public static final BooleanPref disableSync = new BooleanPref("disable_sync", false);
    public static final IntegerPref DISMISSED_PROMOTION_ID = new IntegerPref("dismissed_promotion_id", 0);
    public static final TimestampPref docSearchGlobalCoolDownTime = new TimestampPref("doc_search_global_cool_down_time", 0L);
    public static final TimestampPref docSearchResultFrequency = new TimestampPref("doc_search_result_frequency", 0L);
    public static final BooleanPref DriveSupport = new BooleanPref("drive_support", false);
    public static final TimestampPref editorTracked = new TimestampPref("editor_tracked", 0L);
    public static final BooleanPref eraseWriteHomeTipShow = new BooleanPref("erase_write_home_tip_show", false);
    public static final BooleanPref existingUserEligibleForHva = new BooleanPref("existing_user_eligible_for_hva", false);
    public static final IntegerPref FAILED_PIN_ATTEMPTS = new IntegerPref("failed_pin_attempts", 0);
    public static final BooleanPref firstReminderUsed = new BooleanPref("first_reminder_used", false);
    public static final IntegerPref FULL_SYNC_STATE = new IntegerPref("full_sync_state", 0);
    public static final BooleanPref googleLoginUnderGoint = new BooleanPref("google_login_under_goint", false);
    public static final BooleanPref gpsAndOrNetworkUseEnabled = new BooleanPref("gps_and_or_network_use_enabled", false);
    public static final TimestampPref hvaCameraLastUsedTimestamp = new TimestampPref("hva_camera_last_used_timestamp", 0L);
    public static final TimestampPref hvaCardLastSeenTime = new TimestampPref("hva_card_last_seen_time", 0L);
    public static final IntegerPref hvaCardPosition = new IntegerPref("hva_card_position", 0);
    public static final BooleanPref hvaCardsEnabled = new BooleanPref("hva_cards_enabled", false);
    public static final IntegerPref hvaCarouselPosition = new IntegerPref("hva_carousel_position", 0);
    public static final TimestampPref hvaExistingUserStartTimestamp = new TimestampPref("hva_existing_user_start_timestamp", 0L);
    public static final TimestampPref hvaPhotosLibraryUsedTimestamp = new TimestampPref("hva_photos_library_used_timestamp", 0L);
    public static final BooleanPref imagePuzzleHomeTipShow = new BooleanPref("image_puzzle_home_tip_show", false);
    public static final IntegerPref IMPORT_SYNC_STATE = new IntegerPref("import_sync_state", 0);
    public static final TimestampPref lastLaunchTime = new TimestampPref("last_launch_time", 0L);
    public static final TimestampPref lastSsoNeededDialogShownTimestamp = new TimestampPref("last_sso_needed_dialog_shown_timestamp", 0L);
    public static final BooleanPref legacyUpgradeDone = new BooleanPref("legacy_upgrade_done", false);
    public static final BooleanPref LOCATION_ENABLED = new BooleanPref("location_enabled", false);
    public static final IntegerPref LOGIN_STATE = new IntegerPref("login_state", 0);
    public static final StringPref loginPrefAttemptedPass = new StringPref("login_pref_attempted_pass", null);
    public static final StringPref loginPrefAttemptedUser = new StringPref("login_pref_attempted_user", null);
    public static final BooleanPref loginPrefAutoRetry = new BooleanPref("login_pref_auto_retry", false);
    public static final BooleanPref mediaPlayerShowRemainingTime = new BooleanPref("media_player_show_remaining_time", false);
    public static final BooleanPref MOVE_TO_XAUTH = new BooleanPref("move_to_xauth", false);
    public static final StringPref nbGuidForOfflineNbUpsell = new StringPref("nb_guid_for_offline_nb_upsell", null);
    public static final IntegerPref NEW_ANNOUNCEMENTS_COUNT = new IntegerPref("new_announcements_count", 0);
    public static final BooleanPref newUserPromoEntranceClicked = new BooleanPref("new_user_promo_entrance_clicked", false);
    public static final BooleanPref notifiedUserForciblySignedOut = new BooleanPref("notified_user_forcibly_signed_out", false);
    public static final StringPref NUX_ABTEST_GROUP_INFO = new StringPref("nux_abtest_group_info", "");
    public static final StringPref ocrQuotaFreetrialAbtestGroupInfo = new StringPref("ocr_quota_freetrial_abtest_group_info", "");
    public static final StringPref ocrQuotaInsufficientAbtestGroupInfo = new StringPref("ocr_quota_insufficient_abtest_group_info", "");
    public static final BooleanPref offlineNbUpsellOnNbOpenShown = new BooleanPref("offline_nb_upsell_on_nb_open_shown", false);
    public static final BooleanPref offlineNotebooksUpsellActivatedFor3rdNb = new BooleanPref("offline_notebooks_upsell_activated_for3rd_nb", false);
    public static final BooleanPref offlineNotebooksUpsellNotificationsReminderSet = new BooleanPref("offline_notebooks_upsell_notifications_reminder_set", false);
    public static final BooleanPref offlineNotebooksUpsellSeen = new BooleanPref("offline_notebooks_upsell_seen", false);
    public static final BooleanPref OnboardingState = new BooleanPref("onboarding_state", false);
    public static final BooleanPref OPENID_ASSOCIATED = new BooleanPref("openid_associated", false);
    public static final IntegerPref overrideNoteBodySize = new IntegerPref("override_note_body_size", 50);
    public static final BooleanPref PDF_AI_DISCLAIMER_AGREED = new BooleanPref("pdf_ai_disclaimer_agreed", false);
    public static final StringPref PDF_CONVERT_LIMIT_INFO = new StringPref("pdf_convert_limit_info", null);
    public static final IntegerPref PENDING_LOGIN_STATE = new IntegerPref("pending_login_state", 0);
    public static final IntegerPref PENDING_LOGOUT_STATE = new IntegerPref("pending_logout_state", 0);
    public static final IntegerSetPref persistedLoggedOutUsers = new IntegerSetPref("persisted_logged_out_users");
    public static final BooleanPref pinLockFingerprintEnabled = new BooleanPref("pin_lock_fingerprint_enabled", false);
    public static final IntegerPref prefActiveUserid = new IntegerPref("pref_active_userid", 0);
    public static final StringPref prefLast3TextFormat = new StringPref("pref_last3_text_format", null);
    public static final StringPref prefLastListFormat = new StringPref("pref_last_list_format", null);
    public static final IntegerPref prefLastSelectedAttachmentAttachType = new IntegerPref("pref_last_selected_attachment_attach_type", 0);
    public static final IntegerPref prefLastSelectedAttachmentCreateType = new IntegerPref("pref_last_selected_attachment_create_type", 0);
    public static final IntegerPref prefLastSelectedAttachmentType = new IntegerPref("pref_last_selected_attachment_type", 0);
    public static final IntegerPref prefNoteListSortSetting = new IntegerPref("pref_note_list_sort_setting", 0);
    public static final IntegerPref prefReminderListSortSetting = new IntegerPref("pref_reminder_list_sort_setting", 0);
    public static final BooleanPref prefRichTextToolbarEnabled = new BooleanPref("pref_rich_text_toolbar_enabled", true);
    public static final StringPref prefRichTextToolbarScrollState = new StringPref("pref_rich_text_toolbar_scroll_state", null);
    public static final IntegerPref prefSortSetting = new IntegerPref("pref_sort_setting", 0);
    public static final StringPref prefUseridList = new StringPref("pref_userid_list", null);
    public static final IntegerSetPref promoClickedIdsTable = new IntegerSetPref("promo_clicked_ids_table");
    public static final BooleanPref promptEraseWriteFirstClick = new BooleanPref("prompt_erase_write_first_click", true);
    public static final BooleanPref promptIdPhotoEntrance = new BooleanPref("prompt_id_photo_entrance", true);
    public static final BooleanPref promptMainTakePhotoGuide = new BooleanPref("prompt_main_take_photo_guide", true);
    public static final BooleanPref promptPdfAiFirstClick = new BooleanPref("prompt_pdf_ai_first_click", true);
    public static final BooleanPref promptPdfConvertedPullRefresh = new BooleanPref("prompt_pdf_converted_pull_refresh", true);
    public static final BooleanPref promptPdfConvertImportPdf = new BooleanPref("prompt_pdf_convert_import_pdf", true);
    public static final BooleanPref promptPdfListConvertButton = new BooleanPref("prompt_pdf_list_convert_button", true);
    public static final BooleanPref promptPuzzleFileGuide = new BooleanPref("prompt_puzzle_file_guide", true);
    public static final BooleanPref promptPuzzleImageOperation = new BooleanPref("prompt_puzzle_image_operation", true);
    public static final BooleanPref promptPuzzlePageTemplate = new BooleanPref("prompt_puzzle_page_template", true);
    public static final BooleanPref PROVIDER_UPDATE_DISABLED = new BooleanPref("provider_update_disabled", false);
    public static final StringPref pullNewUserSkuInfo = new StringPref("pull_new_user_sku_info", null);
    public static final IntegerPref quickNotificationNoteContext = new IntegerPref("quick_notification_note_context", 0);
    public static final StringPref recentDocumentOrderType = new StringPref("recent_document_order_type", null);
    public static final StringPref registrationAllocationGroup = new StringPref("registration_allocation_group", "");
    public static final StringPref registrationAppVersion = new StringPref("registration_app_version", null);
    public static final StringPref regPrefAttemptedEmail = new StringPref("reg_pref_attempted_email", null);
    public static final StringPref regPrefAttemptedMobile = new StringPref("reg_pref_attempted_mobile", null);
    public static final StringPref regPrefAttemptedOtp = new StringPref("reg_pref_attempted_otp", null);
    public static final StringPref regPrefAttemptedPass = new StringPref("reg_pref_attempted_pass", null);
    public static final StringPref regPrefAttemptedUserId = new StringPref("reg_pref_attempted_user_id", null);
    public static final StringPref regPrefGoogleToken = new StringPref("reg_pref_google_token", null);
    public static final BooleanPref regPrefOneClick = new BooleanPref("reg_pref_one_click", false);
    public static final StringPref regPrefSetPasswordUrl = new StringPref("reg_pref_set_password_url", null);
    public static final TimestampPref reintroduceCardsDuration = new TimestampPref("reintroduce_cards_duration", 0L);
    public static final StringPref retainDiscountAbtestGroupInfo = new StringPref("retain_discount_abtest_group_info", "");
    public static final StringPref retainThreeTimesOneDay = new StringPref("retain_three_times_one_day", "");
    public static final BooleanPref richLinksEnabled = new BooleanPref("rich_links_enabled", false);
    public static final BooleanPref scannerDeletePreviewDialogNoRemind = new BooleanPref("scanner_delete_preview_dialog_no_remind", false);
    public static final StringPref scannerOfferRecordInfo = new StringPref("scanner_offer_record_info", null);
    public static final StringPref scannerOldSkuInfo = new StringPref("scanner_old_sku_info", null);
    public static final StringPref scannerSkuInfo = new StringPref("scanner_sku_info", null);
    public static final StringPref scannerUserInfo = new StringPref("scanner_user_info", null);
    public static final BooleanPref searchUpsellDialogEnabled = new BooleanPref("search_upsell_dialog_enabled", false);
    public static final BooleanPref sendCrashesOnStartup = new BooleanPref("send_crashes_on_startup", false);
    public static final StringPref settingAbtestGroupInfo = new StringPref("setting_abtest_group_info", "");
    public static final StringPref SHARE_WATER_MARK_ABTEST_GROUP_INFO = new StringPref("share_water_mark_abtest_group_info", "");
    public static final BooleanPref SHOW_PENDING_SNACKBAR = new BooleanPref("show_pending_snackbar", false);
    public static final IntegerPref showFirstReminderExperimentAtXNotes = new IntegerPref("show_first_reminder_experiment_at_x_notes", 0);
    public static final BooleanPref showOfflineNotebookUpsell = new BooleanPref("show_offline_notebook_upsell", false);
    public static final BooleanPref skittleFleShown = new BooleanPref("skittle_fle_shown", false);
    public static final BooleanPref STUDENT_CERTIFY_ENTRANCE_CLICKED = new BooleanPref("student_certify_entrance_clicked", false);
    public static final IntegerPref svgCrashCount = new IntegerPref("svg_crash_count", 0);
    public static final BooleanPref tableOcrHomeTipShow = new BooleanPref("table_ocr_home_tip_show", false);
    public static final StringPref UNSUPPORTED_CLIENT_VERSION = new StringPref("unsupported_client_version", null);
    public static final BooleanPref useCommonEditorMutationObserver = new BooleanPref("use_common_editor_mutation_observer", false);
    public static final BooleanPref useDarkTheme = new BooleanPref("use_dark_theme", false);
    public static final BooleanPref userFirstLanding = new BooleanPref("user_first_landing", true);
    public static final BooleanPref userInactiveNotificationSent = new BooleanPref("user_inactive_notification_sent", false);
    public static final IntegerSetPref userPromotClickedTable = new IntegerSetPref("user_promot_clicked_table");
    public static final LongPref writeEventsToGaCheckedTimestamp = new LongPref("write_events_to_ga_checked_timestamp", 0L);
    public static final BooleanPref writeEventsToGaEnabled = new BooleanPref("write_events_to_ga_enabled", false);
    public static final BooleanPref xgMessageNotificationEnabled = new BooleanPref("xg_message_notification_enabled", false);
    public static final StringPref searchContextBytesInfo = new StringPref("SEARCH_CONTEXT_BYTES_INFO", null);

    /**
     * Switches of the developer and test settings. They live in the test preferences file, which
     * the default file's clearing leaves alone.
     */
    public static final class TestPrefKeys {

        private TestPrefKeys() {
        }

        /**
         * A time kept in memory only (not stored) by the SSO cache delay test.
         */
        public static long overrideTimestamp;

        /**
         * Does nothing; calling it creates the keys below.
         */
        static void load() {
        }

        public static final TestBooleanPref allowAppindexLog = new TestBooleanPref("allow_appindex_log", false);
        public static final TestBooleanPref allowBackButtonChoiceScreen = new TestBooleanPref("allow_back_button_choice_screen", false);
        public static final TestBooleanPref allowImeLogs = new TestBooleanPref("allow_ime_logs", false);
        public static final TestBooleanPref allowInjectTestContentCommEngine = new TestBooleanPref("allow_inject_test_content_comm_engine", false);
        public static final TestBooleanPref allowLiveStrokesRenderingToggles = new TestBooleanPref("allow_live_strokes_rendering_toggles", false);
        public static final TestBooleanPref alwaysFailPromotionsShown = new TestBooleanPref("always_fail_promotions_shown", false);
        public static final TestBooleanPref alwaysShowChurnReduction = new TestBooleanPref("always_show_churn_reduction", false);
        public static final TestBooleanPref appIndexUseGenericImage = new TestBooleanPref("app_index_use_generic_image", false);
        public static final TestBooleanPref askForBlockDataUsage = new TestBooleanPref("ask_for_block_data_usage", false);
        public static final TestStringPref availableDataSize = new TestStringPref("available_data_size", null);
        public static final TestBooleanPref BLOCK_NOTE_RECOVERY = new TestBooleanPref("block_note_recovery", false);
        public static final TestBooleanPref blockJavascriptCallbacks = new TestBooleanPref("block_javascript_callbacks", false);
        public static final TestBooleanPref ceDebug = new TestBooleanPref("ce_debug", false);
        public static final TestBooleanPref ceDelayAttach = new TestBooleanPref("ce_delay_attach", false);
        public static final TestBooleanPref ceFormMenuEnabled = new TestBooleanPref("ce_form_menu_enabled", false);
        public static final TestBooleanPref crashImmediately = new TestBooleanPref("crash_immediately", false);
        public static final TestBooleanPref debugChoiceScreen = new TestBooleanPref("debug_choice_screen", false);
        public static final TestBooleanPref defaultToChinaProfile = new TestBooleanPref("default_to_china_profile", false);
        public static final TestLongPref delayCeNoteContentLoadMs = new TestLongPref("delay_ce_note_content_load_ms", 0L);
        public static final TestBooleanPref delaySyvoTroPollFrequency = new TestBooleanPref("delay_syvo_tro_poll_frequency", false);
        public static final TestLongPref delayUploadMs = new TestLongPref("delay_upload_ms", 0L);
        public static final TestStringPref DEVICE_OVERRIDE = new TestStringPref("device_override", null);
        public static final TestBooleanPref disableDialogs = new TestBooleanPref("disable_dialogs", false);
        public static final TestBooleanPref disablePhasedRollout = new TestBooleanPref("disable_phased_rollout", false);
        public static final TestBooleanPref disableSessionCheck = new TestBooleanPref("disable_session_check", false);
        public static final TestBooleanPref disableSmartLock = new TestBooleanPref("disable_smart_lock", false);
        public static final TestBooleanPref enableRxStackTraces = new TestBooleanPref("enable_rx_stack_traces", false);
        public static final TestBooleanPref expireBusinessAuth = new TestBooleanPref("expire_business_auth", false);
        public static final TestStringPref EXTERNAL_COMMON_EDITOR_URL = new TestStringPref("external_common_editor_url", "");
        public static final TestStringPref EXTERNAL_MINDMAP_EDITOR_URL = new TestStringPref("external_mindmap_editor_url", "");
        public static final TestBooleanPref failAtNetworkSearches = new TestBooleanPref("fail_at_network_searches", false);
        public static final TestBooleanPref FAKE_VIEWERS = new TestBooleanPref("fake_viewers", false);
        public static final TestStringPref fakePremiumExpiring = new TestStringPref("fake_premium_expiring", null);
        public static final TestBooleanPref FeatureFlags = new TestBooleanPref("feature_flags", false);
        public static final TestBooleanPref firstLaunchTutorialEnabled = new TestBooleanPref("first_launch_tutorial_enabled", true);
        public static final TestBooleanPref FORCE_APP_UPDATE_SCREEN = new TestBooleanPref("force_app_update_screen", false);
        public static final TestBooleanPref forceDbOpenError = new TestBooleanPref("force_db_open_error", false);
        public static final TestBooleanPref forceEnableWorkspaces = new TestBooleanPref("force_enable_workspaces", false);
        public static final TestBooleanPref forceGooglePlayToFailFetchingPrices = new TestBooleanPref("force_google_play_to_fail_fetching_prices", false);
        public static final TestStringPref forceHtmlPasteContent = new TestStringPref("force_html_paste_content", "x");
        public static final TestStringPref forceLoadEnml = new TestStringPref("force_load_enml", "x");
        public static final TestBooleanPref forceManageDevicesDrawer = new TestBooleanPref("force_manage_devices_drawer", false);
        public static final TestBooleanPref forcePromoEmail = new TestBooleanPref("force_promo_email", false);
        public static final TestBooleanPref forceReportSpacyClient = new TestBooleanPref("force_report_spacy_client", false);
        public static final TestBooleanPref forceUnsupportedVersionAfterLogin = new TestBooleanPref("force_unsupported_version_after_login", false);
        public static final TestBooleanPref forceUnsupportedVersionBeforeLogin = new TestBooleanPref("force_unsupported_version_before_login", false);
        public static final TestBooleanPref forceUseWebEditor = new TestBooleanPref("force_use_web_editor", false);
        public static final TestStringPref FREE_SPACE_OVERRIDE = new TestStringPref("free_space_override", null);
        public static final TestStringPref gaQuickDispatchPeriod = new TestStringPref("ga_quick_dispatch_period", null);
        public static final TestBooleanPref ignoreJalriDexClock = new TestBooleanPref("ignore_jalri_dex_clock", false);
        public static final TestBooleanPref increaseNotebookPresenceWindow = new TestBooleanPref("increase_notebook_presence_window", false);
        public static final TestBooleanPref installLocalhostInterceptor = new TestBooleanPref("install_localhost_interceptor", false);
        public static final TestBooleanPref keyUseExternalCommonEditor = new TestBooleanPref("key_use_external_common_editor", false);
        public static final TestBooleanPref keyUseExternalMindmapEditor = new TestBooleanPref("key_use_external_mindmap_editor", false);
        public static final TestBooleanPref leakCanary = new TestBooleanPref("leak_canary", false);
        public static final TestBooleanPref logGaTrackEventsToConsole = new TestBooleanPref("log_ga_track_events_to_console", false);
        public static final TestBooleanPref mockWebviewUpdate = new TestBooleanPref("mock_webview_update", false);
        public static final TestBooleanPref neverShowDefaultBusinessNotebookDialog = new TestBooleanPref("never_show_default_business_notebook_dialog", false);
        public static final TestBooleanPref noteDebugSyncEnabled = new TestBooleanPref("note_debug_sync_enabled", false);
        public static final TestStringPref onboardingOverrideUserId = new TestStringPref("onboarding_override_user_id", null);
        public static final TestStringPref overrideBackgroundUpdateInterval = new TestStringPref("override_background_update_interval", null);
        public static final TestStringPref overrideLocale = new TestStringPref("override_locale", "-1");
        public static final TestBooleanPref overrideLoginMultiAccountRestrictions = new TestBooleanPref("override_login_multi_account_restrictions", false);
        public static final TestIntegerPref overrideNotebookNameSize = new TestIntegerPref("override_notebook_name_size", 0);
        public static final TestIntegerPref overrideNoteTitleSize = new TestIntegerPref("override_note_title_size", 0);
        public static final TestIntegerPref overrideSectionLabelSize = new TestIntegerPref("override_section_label_size", 0);
        public static final TestLongPref overrideSyncIntervalBusiness = new TestLongPref("override_sync_interval_business", 0L);
        public static final TestLongPref overrideSyncIntervalLinked = new TestLongPref("override_sync_interval_linked", 0L);
        public static final TestLongPref overrideSyncIntervalPersonal = new TestLongPref("override_sync_interval_personal", 0L);
        public static final TestStringPref premiumSkuOverride = new TestStringPref("premium_sku_override", null);
        public static final TestStringPref pricingEnServerError = new TestStringPref("pricing_en_server_error", "0");
        public static final TestBooleanPref printStackTraces = new TestBooleanPref("print_stack_traces", false);
        public static final TestBooleanPref quickSync = new TestBooleanPref("quick_sync", false);
        public static final TestBooleanPref reportCrashesOnInternal = new TestBooleanPref("report_crashes_on_internal", false);
        public static final TestBooleanPref SERVICE_USE_HTTPS = new TestBooleanPref("service_use_https", false);
        public static final TestStringPref setSubscriptionExpired = new TestStringPref("set_subscription_expired", "-1");
        public static final TestBooleanPref settings = new TestBooleanPref("settings", false);
        public static final TestBooleanPref simulateNwFailureAfterNoteCreate = new TestBooleanPref("simulate_nw_failure_after_note_create", false);
        public static final TestBooleanPref simulateSsoCacheDelay = new TestBooleanPref("simulate_sso_cache_delay", false);
        public static final TestBooleanPref skipCachedSearchResults = new TestBooleanPref("skip_cached_search_results", false);
        public static final TestBooleanPref SLOW_LOCK_ACQUIRE = new TestBooleanPref("slow_lock_acquire", false);
        public static final TestBooleanPref stopAfterGooglePurchase = new TestBooleanPref("stop_after_google_purchase", false);
        public static final TestStringPref storageMigrationScenario = new TestStringPref("storage_migration_scenario", null);
        public static final TestBooleanPref syncInactivityThreshold = new TestBooleanPref("sync_inactivity_threshold", false);
        public static final TestBooleanPref testFakeViewPresence = new TestBooleanPref("test_fake_view_presence", false);
        public static final TestStringPref testImei = new TestStringPref("test_imei", null);
        public static final TestStringPref testMacAddress = new TestStringPref("test_mac_address", null);
        public static final TestStringPref testMcc = new TestStringPref("test_mcc", null);
        public static final TestStringPref testMnc = new TestStringPref("test_mnc", null);
        public static final TestStringPref testModel = new TestStringPref("test_model", null);
        public static final TestBooleanPref testpHttpSlow = new TestBooleanPref("testp_http_slow", false);
        public static final TestBooleanPref testPrefShadowShowPopupWhenInvalid = new TestBooleanPref("test_pref_shadow_show_popup_when_invalid", false);
        public static final TestBooleanPref testPreloadFlag = new TestBooleanPref("test_preload_flag", false);
        public static final TestBooleanPref useCommonEditorPause = new TestBooleanPref("use_common_editor_pause", false);
        public static final TestStringPref useDifferentService = new TestStringPref("use_different_service", null);
        public static final TestStringPref useDifferentTagManager = new TestStringPref("use_different_tag_manager", null);
        public static final TestBooleanPref useFakeGoogleBilling = new TestBooleanPref("use_fake_google_billing", false);
        public static final TestBooleanPref useMessageLandingActivity = new TestBooleanPref("use_message_landing_activity", false);
        public static final TestBooleanPref useMockBilling = new TestBooleanPref("use_mock_billing", false);
        public static final TestBooleanPref useStageOemEnvironment = new TestBooleanPref("use_stage_oem_environment", false);
        public static final TestBooleanPref useTestHtmlJalriDex = new TestBooleanPref("use_test_html_jalri_dex", false);
        public static final TestBooleanPref useTestSkuForGooglePlay = new TestBooleanPref("use_test_sku_for_google_play", false);
        public static final TestBooleanPref useWebBilling = new TestBooleanPref("use_web_billing", false);
    }

    /**
     * The pref stored under key, or null if no pref of this class has it.
     */
    @Nullable
    public static Pref<?> findByKey(@Nullable String key) {
        initTestPrefs();
        synchronized (sPrefsByKey) {
            return sPrefsByKey.get(key);
        }
    }

    /**
     * Creates the test keys and opens the test preferences file, ahead of the first test flag read.
     */
    public static void initTestPrefs() {
        TestPrefKeys.load();
        PreferenceStore.getTestPreferences();
    }

    public static void removeAllTestPreferences() {
        PreferenceStore.getTestPreferences().edit().clear().apply();
    }
}
