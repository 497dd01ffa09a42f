package com.obnevio.scanner.paymentNewV2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.evernote.R;
import com.evernote.ui.landing.LandingActivityV7;
import com.obnevio.wallet.WalletPayManager;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import start.HostRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import scannable.access.ScannerActions;

/**
 * A user who is not signed in opens the upgrade screen (as the scanner's upgrade entries do) while
 * the service can't be reached: the plans come only from the service, so the screen lists none and
 * says why, and the screen's account check sends the user to sign in and closes the upgrade screen;
 * no payment starts and the user does not get the advanced level.
 */
@RunWith(HostRunner.class)
public class ScannerNewPaymentActivityV2Test {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void withoutAnAccountOrTheServiceNoPlanIsShownAndTheUserIsSentToSignIn() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Intent intent = new Intent(app, ScannerNewPaymentActivityV2.class).putExtra("EXTRA_OFFER_CODE", "normal");
        Activity activity = Robolectric.buildActivity(ScannerNewPaymentActivityV2.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(app.getString(R.string.no_network_connection), ShadowToast.getTextOfLatestToast());
        RecyclerView plans = activity.findViewById(R.id.rv_sku);
        assertEquals(0, plans.getAdapter().getItemCount());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LandingActivityV7.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(ScannerActions.isAdvancedUser());
    }

    /** Paying with Alipay where it is not installed: the screen tells the user so, and the order stays unpaid. */
    @Test
    public void withoutAlipayInstalledThePaymentSaysSo() {
        Intent intent = new Intent(app, ScannerNewPaymentActivityV2.class).putExtra("EXTRA_OFFER_CODE", "normal");
        ScannerNewPaymentActivityV2 activity = Robolectric.buildActivity(ScannerNewPaymentActivityV2.class, intent).setup().get();
        WalletPayManager.getInstance().setPayCallback(activity);
        WalletPayManager.getInstance().payByAlipayQr(activity, new JSONObject());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Alipay is not installed or could not be opened.", ShadowToast.getTextOfLatestToast());
        assertFalse(ScannerActions.isAdvancedUser());
    }
}
