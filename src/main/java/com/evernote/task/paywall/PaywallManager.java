package com.evernote.task.paywall;

import android.content.Context;

import com.evernote.PrefKeys;
import com.evernote.client.Account2;
import com.evernote.client.MessagingPreferences;
import com.evernote.taskdata.manager.TaskManager;
import com.evernote.ui.NewTierCarouselActivity;
import com.evernote.util.ServiceLocator;

import account2.ServiceLevel;
import io.reactivex.functions.Consumer;

/**
 * Checks whether the user may add another task list. The limit for the account's service level is
 * the stored task-list pay-wall value; with no stored value there is no limit. At the limit the
 * upgrade screen is shown and the callback hears that the paywall was shown.
 */
public class PaywallManager {

    private static final PaywallManager INSTANCE = new PaywallManager();

    public interface PaywallCallback {
        void onResult(boolean paywallShown);
    }

    private final TaskManager taskManager = new TaskManager();

    public static PaywallManager getInstance() {
        return INSTANCE;
    }

    public void checkPaywall(final Context context, final PaywallCallback callback) {
        final Account2 account = ServiceLocator.accountManager().getActiveOrDefault();
        final long limit = taskListLimit(account);
        if (limit < 0) {
            callback.onResult(false);
            return;
        }
        taskManager.countTaskLists().subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer count) {
                if (count >= limit) {
                    if (context != null) {
                        context.startActivity(NewTierCarouselActivity.newIntent(account, context, false,
                                ServiceLevel.PREMIUM, "ctxt_tasks_list_limit"));
                    }
                    callback.onResult(true);
                } else {
                    callback.onResult(false);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                callback.onResult(false);
            }
        });
    }

    private static long taskListLimit(Account2 account) {
        MessagingPreferences prefs = account.getSyncHelper();
        ServiceLevel level = account.getLevel();
        PrefKeys.LongPref pref;
        if (level == ServiceLevel.PRO) {
            pref = prefs.taskListPayWallPro;
        } else if (level == ServiceLevel.PREMIUM || level == ServiceLevel.BUSINESS) {
            pref = prefs.taskListPayWallPremium;
        } else if (level == ServiceLevel.PLUS) {
            pref = prefs.taskListPayWallPlus;
        } else {
            pref = prefs.taskListPayWallBasic;
        }
        Long value = pref.getValue();
        return value == null ? -1L : value;
    }
}
