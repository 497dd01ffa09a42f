/*
 * The five destinations NaviFragment reports when a navigation entry is tapped.
 */
package com.evernote.android.multishotcamera.magic.pdf;

public enum NaviType {
    NAVI_MARKUP, NAVI_SIGN, NAVI_WATERMARK, NAVI_SETTING, NAVI_EXPORT
}
