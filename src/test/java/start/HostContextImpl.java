package start;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;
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

    /**
     * Android hands an ordered broadcast to one receiver at a time, each with its own pending result. Robolectric sets
     * a registered receiver's pending result when the broadcast is sent and calls the receiver later, so broadcasts sent
     * from a worker thread before the main thread runs share (and finish) one pending result: here the pending result is
     * set in the step that calls the receiver, in the filters' priority order, up to a receiver that aborts.
     */
    @Implementation
    @Override
    protected void sendOrderedBroadcast(Intent intent, String receiverPermission) {
        if (!manifestReceivers) {
            super.sendOrderedBroadcast(intent, receiverPermission);
            return;
        }
        Application app = RuntimeEnvironment.getApplication();
        List<ShadowApplication.Wrapper> registered = new ArrayList<>();
        for (ShadowApplication.Wrapper wrapper : Shadows.shadowOf(app).getRegisteredReceivers()) {
            if (wrapper.intentFilter.match(app.getContentResolver(), intent, false, "host") >= 0) {
                registered.add(wrapper);
            }
        }
        registered.sort(Comparator.comparingInt(wrapper -> -wrapper.intentFilter.getPriority()));
        AtomicBoolean aborted = new AtomicBoolean();
        for (ShadowApplication.Wrapper wrapper : registered) {
            Intent delivered = new Intent(intent);
            (wrapper.scheduler != null ? wrapper.scheduler : new Handler(Looper.getMainLooper())).post(() -> {
                if (!aborted.get()) {
                    wrapper.broadcastReceiver.setPendingResult(pendingResult(true));
                    wrapper.broadcastReceiver.onReceive(wrapper.context, delivered);
                    aborted.set(wrapper.broadcastReceiver.getAbortBroadcast());
                }
            });
        }
        deliver(intent, true);
    }

    private static BroadcastReceiver.PendingResult pendingResult(boolean ordered) {
        try {
            Method pending = Class.forName("org.robolectric.shadows.ShadowBroadcastPendingResult")
                    .getDeclaredMethod("create", int.class, String.class, Bundle.class, boolean.class);
            pending.setAccessible(true);
            return (BroadcastReceiver.PendingResult) pending.invoke(null, 0, null, null, ordered);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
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
                    instance.setPendingResult(pendingResult(ordered));
                    instance.onReceive(app, delivered);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            });
        }
    }
}
