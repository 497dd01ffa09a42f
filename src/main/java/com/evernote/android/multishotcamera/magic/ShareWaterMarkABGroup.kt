/*
 * Maps A/B test group names to watermark scales; B and C both use 0.8.
 */
package com.evernote.android.multishotcamera.magic

//分享水印尺寸ABTest 20230602abtest_remove_watermark
enum class ShareWaterMarkABGroup(val testName: String, val scale: Float) {

    DEFAULT("A", 1.0f),
    GROUP_B("B", 0.8f),
    GROUP_C("C", 0.8f);

    companion object {
        fun getGroup(info: String): ShareWaterMarkABGroup {
            return when {
                // Case-insensitive, so "b" gives GROUP_B; any unknown name, including an empty
                // one, gives DEFAULT.
                GROUP_B.testName.equals(info, ignoreCase = true) -> GROUP_B
                GROUP_C.testName.equals(info, ignoreCase = true) -> GROUP_C
                else -> DEFAULT
            }
        }
    }
}
