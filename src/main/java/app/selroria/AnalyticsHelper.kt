package app.selroria

import identity.photo.config.PhotoConfig

object AnalyticsHelper {

    /**
     * Read once when this object is first used, so a later replacement of the holder's config is
     * not seen.
     */
    private val tracker: PhotoConfig = PhotoConfig.PhotoConfigHolder.obtain();

    /**
     * 事件追踪简易封装
     *
     * @param category        事件分类
     * @param action          事件动作
     * @param label           事件标签
     */
    fun trackEvent(category: String, action: String, label: String? = "") {
        tracker.trackEvent(category, action, label)
    }

}
