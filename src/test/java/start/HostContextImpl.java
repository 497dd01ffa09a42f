package start;

import java.lang.reflect.Method;
import java.util.List;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Android hands each broadcast to a new instance of every manifest receiver that it reaches, on the main thread,
 * and an explicit broadcast (one that names its component) to that manifest receiver only. Robolectric registers
 * one instance of each manifest receiver with its filter, so an explicit broadcast reaches every receiver whose
 * filter matches, and two ordered broadcasts to one receiver share its pending result. Once the program has started
 * (HostSteps), the manifest receivers are the host's: the receivers that the program registers stay Robolectric's.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class HostContextImpl extends ShadowContextImpl {

    static volatile boolean manifestReceivers;

    @Implementation
    @Override
    protected void sendBroadcast(Intent intent) {
        sendBroadcast(intent, null);
    }

    @Implementation
    @Override
    protected void sendBroadcast(Intent intent, String receiverPermission) {
        if (!manifestReceivers) {
            super.sendBroadcast(intent, receiverPermission);
            return;
        }
        if (intent.getComponent() == null) {
            super.sendBroadcast(intent, receiverPermission);
        }
        deliver(intent, false);
    }

    @Implementation
    @Override
    protected void sendOrderedBroadcast(Intent intent, String receiverPermission) {
        super.sendOrderedBroadcast(intent, receiverPermission);
        if (manifestReceivers) {
            deliver(intent, true);
        }
    }

    private static void deliver(Intent intent, boolean ordered) {
        Application app = RuntimeEnvironment.getApplication();
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        for (ResolveInfo receiver : receivers) {
            Intent delivered = new Intent(intent);
            new Handler(Looper.getMainLooper()).post(() -> {
                try {
                    BroadcastReceiver instance = (BroadcastReceiver) Class.forName(receiver.activityInfo.name)
                            .getDeclaredConstructor().newInstance();
                    Method pending = Class.forName("org.robolectric.shadows.ShadowBroadcastPendingResult")
                            .getDeclaredMethod("create", int.class, String.class, Bundle.class, boolean.class);
                    pending.setAccessible(true);
                    instance.setPendingResult((BroadcastReceiver.PendingResult) pending.invoke(null, 0, null, null,
                            ordered));
                    instance.onReceive(app, delivered);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            });
        }
    }
}
