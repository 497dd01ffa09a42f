package com.obnevio.library.ocr.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import account2.ServiceLevel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import start.HostRunner;

/** The OCR library's receiver of the service level broadcast that sync sends when the account's level changes. */
@RunWith(HostRunner.class)
public class ServiceLevelChangedReceiverTest {

    @Test
    public void aLevelChangeReachesTheListenerOldLevelFirst() {
        Application app = RuntimeEnvironment.getApplication();
        List<ServiceLevel> heard = new ArrayList<>();
        app.registerReceiver(new ServiceLevelChangedReceiver((oldLevel, newLevel) -> heard.addAll(Arrays.asList(oldLevel, newLevel))),
                new IntentFilter("com.obnevio.scannable.action.ACTION_SERVICE_LEVEL_CHANGED"));
        // as MessagesModule.ServiceLevelChanged builds it: from basic to premium
        app.sendBroadcast(new Intent("com.obnevio.scannable.action.ACTION_SERVICE_LEVEL_CHANGED")
                .putExtra("EXTRA_SERVICE_LEVEL_NEW", ServiceLevel.PREMIUM.getValue())
                .putExtra("EXTRA_SERVICE_LEVEL_OLD", ServiceLevel.BASIC.getValue()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(ServiceLevel.BASIC, ServiceLevel.PREMIUM), heard);
    }
}
