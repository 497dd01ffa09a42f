package start;

import java.lang.reflect.Method;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Android delivers an explicit broadcast (one that names its component) to that manifest receiver only, a new
 * instance of it, on the main thread; Robolectric hands it to every registered receiver whose filter matches too.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class HostContextImpl extends ShadowContextImpl {

    @Implementation
    @Override
    protected void sendBroadcast(Intent intent) {
        sendBroadcast(intent, null);
    }

    @Implementation
    @Override
    protected void sendBroadcast(Intent intent, String receiverPermission) {
        if (intent.getComponent() == null) {
            super.sendBroadcast(intent, receiverPermission);
            return;
        }
        Application app = RuntimeEnvironment.getApplication();
        ActivityInfo info;
        try {
            info = app.getPackageManager().getReceiverInfo(intent.getComponent(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        Intent delivered = new Intent(intent);
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(info.name).getDeclaredConstructor()
                        .newInstance();
                Method pending = Class.forName("org.robolectric.shadows.ShadowBroadcastPendingResult")
                        .getDeclaredMethod("create", int.class, String.class, Bundle.class, boolean.class);
                pending.setAccessible(true);
                receiver.setPendingResult((BroadcastReceiver.PendingResult) pending.invoke(null, 0, null, null, false));
                receiver.onReceive(app, delivered);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
