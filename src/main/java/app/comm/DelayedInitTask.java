/*
 * Second stage of engine start-up. Off the main thread it waits 3.5 seconds, rechecks that engines
 * may start and that an account is logged in, then posts EngineInitRunnable to the main thread to
 * build the WebView. Every abort releases the manager's in-progress flag so a later initialize can
 * run.
 */
package app.comm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evernote.client.gtm.tests.EngineControllerTest;
import com.evernote.util.ServiceLocator;

class DelayedInitTask implements Runnable {

    final CommEngineManager commEngine;
    final Context context;

    DelayedInitTask(CommEngineManager commEngine, Context context) {
        this.commEngine = commEngine;
        this.context = context;
    }

    @Override
    public void run() {

        try {
            // An interrupted sleep is logged, and start-up carries on without the full delay.
            Thread.sleep(3500l);
        } catch (Exception e) {
            CommEngineManager.logger.error("initialize - exception thrown while sleeping thread: ", e);
        }

        if (!EngineControllerTest.enginesAllowedToInitialize()) {
            CommEngineManager.logger.debug("initialize - EngineControllerTest does not allow initialization; aborting");
            commEngine.initializing.set(false);
            return;
        }

        if (!ServiceLocator.accountManager().hasActiveAccount()) {
            CommEngineManager.logger.debug("initialize - no user currently logged in; aborting");
            commEngine.initializing.set(false);
            commEngine.initializeCalled = false;
            return;
        }

        new Handler(Looper.getMainLooper()).post(new EngineInitRunnable(this));
    }
}
