/*
 * Handles the push-notification toggle: it saves the new state in
 * PrefKeys.xgMessageNotificationEnabled, records a tracking event, then registers or unregisters
 * push through PushHelper to match.
 */
package com.obnevio.scannable

import com.evernote.PrefKeys
import com.evernote.android.multishotcamera.setting.view.ItemWithSwitch
import app.push.PushHelper

class PushNotificationListener : ItemWithSwitch.OnCheckedChangeListener {

    override fun onCheckedChanged(isChecked: Boolean) {
        PrefKeys.xgMessageNotificationEnabled.setValue(isChecked)
        TrackingHelper.trackEvent(
            "settings", "push_notification", if (isChecked) "on" else "off"
        )

        if (isChecked) {
            PushHelper.registerPush()
        } else {
            PushHelper.unregisterPush()
        }
    }
}
