package com.evernote.android.arch.appstart

/**
 * Processes of the app; forked ones are identified by their process name suffix.
 */
enum class AppProcess(internal val id: Int, val forked: Boolean, internal val processName: String) {

    /**
     * id names the per-process version preferences file, so changing an id loses the version saved
     * for that process.
     */
    MAIN(1, false, ""),
    IMAGE_PROCESSING_SERVICE(3, true, ":imageProcessingService"),
    MARKUP(4, true, ":markup"),
    WEB_SOCKET(5, true, ":ws"),
    GROUND(6, true, ":guard"),
    XG_PUSH_VIP(7, true, ":xg_vip_service")
    ;

    companion object {

        /**
         * This value is set at the very beginning of the app launch in a [ProcessNameProvider]
         */
        var current: AppProcess? = null
    }
}
