/*
 * Enumerates analytics fields, each pairing a numeric index with its name string. Indices are set
 * by hand and skip values, so an entry's ordinal and its index can differ.
 */
package analytics3

enum class AnalyticsField private constructor(
    val index: Int,
    val readableName: String
) {
    /**
     * Index 0 is INVALID, and indices 1 to 4 belong to the UNUSED placeholders.
     */
    INVALID(0, "Invalid"),
    UNUSED1(1, "Unused1"),
    UNUSED2(2, "Unused2"),
    UNUSED3(3, "Unused3"),
    UNUSED4(4, "Unused4"),
    USER_ID(5, "user_id"),
    USER_LEVEL(6, "user_level"),
    DEVICE_ID(7, "device_id"),
    DATA_WAREHOUSE_EVENT(8, "DataWarehouseEvent"),
    /**
     * From here on, the ordinal no longer matches the index: SPLIT_TESTING_GROUP has ordinal 9 but
     * index 10, because neither 9 nor 11 is used.
     */
    SPLIT_TESTING_GROUP(10, "SplitTestingGroup"),
    WIDGET_STATUS(12, "WidgetStatus"),
    WIDGET_LIST_TYPE(13, "WidgetListType"),
    MESSAGE_GHOST_TEXT(14, "MessageGhostText"),
    USER_CONTEXT(15, "UserContext"),
    CPU_ARCHITECTURE(16, "CpuArchitecture"),
    CONTEXT_RESULT_RANK(17, "ContextResultRank"),
    INSTALL_REFERRAL(18, "InstallReferral"),
    SEARCH_RESULT_DISTRIBUTION(21, "SearchResultDistribution"),
    SEARCH_SORT_ORDER(22, "SearchSortOrder"),
    CONTEXT_DATA_TYPE(23, "ContextDataType"),
    CONTEXT_SOURCE(25, "ContextSource"),
    SHARED_CONTENT_PERMISSION(26, "SharedContentPermission"),
    MESSAGE_RECIPIENT(27, "MessageRecipients"),
    MESSAGE_THREAD_TYPE(28, "MessageThreadType"),
    CONNECT_GMAIL(29, "ConnectGmail"),
    NOTE_COUNT(31, "NoteCount"),
    NOTEBOOK_COUNT(32, "NotebookCount"),
    USER_AGE(33, "user_age"),
    APP_THEME(39, "AppTheme"),
    VERSION_CODE(42, "VersionCode"),
    NOTE_ID(50, "note_id"),
    DEVICE_MODEL(51, "device_model"),
    SCANNER_USER_LEVEL(60, "scanner_user_level"),
    ANDROID_ID(61, "android_id"),
    ENCRYPTED_ANDROID_ID(62, "encrypted_android_id");
}
