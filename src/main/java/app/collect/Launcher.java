package app.collect;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Starts an intent as an activity or a service, passing an optional starter intent along with it.
 */
public class Launcher {
    public enum LaunchType {
        ACTIVITY,
        SERVICE,
    }

    private final Intent intent;

    private final LaunchType type;


    public Launcher(Intent intent, LaunchType type) {
        this.intent = intent;
        this.type = type;
    }

    public Intent getIntent() {
        return intent;
    }

    public void launch(@NonNull Context context, @Nullable Intent starterIntent) {
        // The starter intent is registered against this launcher's intent before the start call,
        // so the registration always comes first.
        if (starterIntent != null) {
            intents.extras.IntentExtrasCopier.from(context).copyExtras(starterIntent, intent);
        }
        switch (type) {
            case SERVICE:
                context.startService(intent);
                break;
            case ACTIVITY:
                context.startActivity(intent);
                break;
            default:
                // Reached only by a LaunchType value with no case here; a null type throws before
                // the switch.
                throw new IllegalStateException("not implemented");
        }
    }
}
