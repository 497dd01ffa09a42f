package com.obnevio.ssologin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import start.HostRunner;
import org.robolectric.RuntimeEnvironment;

/** The single sign-on result broadcast hands the auth code to the waiting sign-in screen, and only for this app. */
@RunWith(HostRunner.class)
public class YxSsoLoginUtilTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> results = new ArrayList<>();

    @After
    public void tearDown() {
        YxSsoLoginUtil.INSTANCE.unregisterReceiver(app);
        YxSsoLoginUtil.INSTANCE.setCallBack(null);
    }

    @Test
    public void authCodeForThisAppReachesTheCallback() {
        YxSsoLoginUtil.INSTANCE.setCallBack((authCode, errCode) -> results.add(errCode + ":" + authCode));
        YxSsoLoginUtil.INSTANCE.registerReceiver(app);

        app.sendBroadcast(result("some.other.app", "stolen"));
        app.sendBroadcast(result(app.getPackageName(), "code-42"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, results.size());
        assertEquals("0:code-42", results.get(0));
    }

    private static Intent result(String resultPackage, String code) {
        return new Intent("com.obnevio.broadcast_action.sso_login_result")
                .putExtra("RESULT_PACKAGE", resultPackage)
                .putExtra("RESULT_CODE", 0)
                .putExtra("RESULT_DATA", code);
    }
}
