/*
 * A large dialog asks the user to update the installed app, logging a "shown" event when it is
 * created and one event per button choice. "Later" only logs and dismisses, while "Update now"
 * logs, hands off to AppInstaller, then dismisses. getMessageKey ties the dialog to
 * APP_UPDATE_DIALOG, the key whose stored time AccountMessages checks before showing its own
 * update card.
 */
package com.evernote.messages;

import android.os.Bundle;
import android.view.View;

import com.evernote.R;
import com.evernote.client.tracker.Tracker;
import com.evernote.common.util.AppInstaller;
import com.evernote.ui.dialog.MaterialLargeDialogActivity;

/**
 * Dialog asking user to update current app version
 */
public class AppUpdateDialogActivity extends MaterialLargeDialogActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFrameBackground(getResources().getColor(R.color.app_update_dialog_background));
        setSvgResource(R.raw.dialog_icon_update);
        setTitleRes(R.string.update_evernote);
        setMessageRes(R.string.app_update_reminder_message);
        // This runs in onCreate, so the "shown" event is sent again whenever the activity is
        // recreated, for example after a rotation.
        Tracker.sendEvent("app_update", "existing_users_update_dialog", "shown");
        setNegativeButtonRes(R.string.update_later, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Track dialog dismissal
                        Tracker.sendEvent("app_update", "existing_users_update_dialog", "dismiss");
                        dismiss();
                    }
                });
        setPositiveButtonRes(R.string.update_now, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Track dialog accepted
                Tracker.sendEvent("app_update", "existing_users_update_dialog", "update");
                AppInstaller.updateCurrentApp(AppUpdateDialogActivity.this);
                dismiss();
            }
        });
    }

    @Override
    public MessageCards.DialogType getMessageKey() {
        return MessageCards.DialogType.APP_UPDATE_DIALOG;
    }

}
