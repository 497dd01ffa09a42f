package com.obnevio.scanner.paymentNewV2;

import static com.evernote.ui.phone.DrawerNoteListActivityTest.waitUntil;
import static com.obnevio.main.MainActivityTest.onScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evernote.R;
import com.evernote.client.NotesServiceSteps;
import com.evernote.constants.ServiceUrls;
import com.evernote.payment.PaymentManager;
import com.evernote.util.ServiceLocator;
import com.evernote.ui.WebActivity;
import com.evernote.ui.landing.LandingActivityV7;
import com.obnevio.scannable.MagicMineActivity;
import com.obnevio.scanner.discount.ScannerDiscountOfferActivity;
import com.obnevio.wallet.WalletPayManager;

import java.net.URLConnection;
import java.time.LocalDate;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import start.HostRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import deeplink.DeepLinkHandler;
import payment.OfferUpgradeDialog;

import scanner.user.ScannerUserManager;
import scannable.access.ScannerActions;
import standin.scanner.ScannerService;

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

    /** A user buys the yearly plan (the one the upgrade screen picks) in Alipay: the Me page shows Premium until a year ahead. */
    @Test
    public void aYearlyPlanPaidShowsPremiumUntilAYearAheadOnTheMePage() throws Exception {
        signInWithAlipay();
        payInAlipay(2); // the yearly plan, the list's last
        mePageShows(LocalDate.now().plusYears(1));
    }

    /** A paid user comes back to the upgrade screen: it lists the advanced level's renewal plans, and one paid (three months) shows on the Me page. */
    @Test
    public void aPaidUserSeesTheRenewalPlansAndPaysOne() throws Exception {
        signInWithAlipay();
        payInAlipay(0); // a month's plan
        mePageShows(LocalDate.now().plusMonths(1));
        assertTrue(ScannerActions.isAdvancedUser());
        payInAlipay(1); // the three months' renewal
        mePageShows(LocalDate.now().plusMonths(3));
    }

    private void signInWithAlipay() {
        NotesServiceSteps.signIn("tester", "secret");
        PackageInfo alipay = new PackageInfo();
        alipay.packageName = PaymentManager.alipayPackage;
        shadowOf(app.getPackageManager()).installPackage(alipay);
    }

    /**
     * The yearly plan, which renews, picked with its terms box not ticked: Pay asks for the terms, their Agree opens the
     * pay dialog, whose button opens Alipay. Nothing is paid there, so the order stays unpaid.
     */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void theTermsAgreedInTheirDialogLeadThroughThePayDialogToAnUnpaidOrder() throws Exception {
        signInWithAlipay();
        ScannerNewPaymentActivityV2 screen = pick(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(onScreen(screen.findViewById(R.id.cb_business_agreement)) && onScreen(screen.findViewById(R.id.purchase_btn)));
        screen.findViewById(R.id.purchase_btn).performClick();
        View agree = shown(ShadowDialog.getLatestDialog()).findViewById(R.id.tip_dialog_agree);
        assertTrue(onScreen(agree));
        agree.performClick();
        View pay = shown(ShadowDialog.getLatestDialog()).findViewById(R.id.purchase_btn);
        assertTrue(onScreen(pay));
        pay.performClick();
        waitUntil(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        assertEquals("alipays", shadowOf(screen).getNextStartedActivityForResult().intent.getScheme());
        assertEquals("UNPAID", latestOrder().getString("status"));
        assertFalse(ScannerActions.isAdvancedUser());
    }

    /**
     * The promotion offer link's page: its close closes it; opened again, its Upgrade opens the pay dialog with the
     * yearly plan's price, whose Pay opens Alipay, and the order stays unpaid.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void theOfferPagesUpgradeOpensThePayDialogWithThePlansPriceAndItsCloseClosesIt() throws Exception {
        signInWithAlipay();
        ScannerDiscountOfferActivity page = offerPage();
        touch(page.findViewById(R.id.iv_discount_close));
        assertTrue(page.isFinishing());
        ScannerDiscountOfferActivity again = offerPage();
        touch(again.findViewById(R.id.tv_upgrade));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof OfferUpgradeDialog && dialog.isShowing());
        assertEquals("¥128.00", ((TextView) shown(dialog).findViewById(R.id.payment_quota)).getText().toString());
        touch(dialog.findViewById(R.id.purchase_btn));
        waitUntil(() -> shadowOf(again).peekNextStartedActivityForResult() != null);
        assertEquals("alipays", shadowOf(again).getNextStartedActivityForResult().intent.getScheme());
        assertEquals("UNPAID", latestOrder().getString("status"));
        assertFalse(ScannerActions.isAdvancedUser());
    }

    /** The offer page's privacy link shows its words and a touch on it opens the privacy policy's page. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void theOfferPagesPrivacyLinkOpensThePrivacyPolicy() throws Exception {
        signInWithAlipay();
        ScannerDiscountOfferActivity page = offerPage();
        TextView privacy = page.findViewById(R.id.tv_privacy);
        assertEquals(page.getString(R.string.amsc_setting_item_privacy_policy), privacy.getText().toString());
        shadowOf(page).clearNextStartedActivities();
        touch(privacy);
        Intent opened = shadowOf(page).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(ServiceUrls.scannableLegalPrivacyUrl(ScannerActions.INSTANCE.getMarketingUrl2()), opened.getDataString());
    }

    /** The page of the promotion offer link, once it shows the offer's price. */
    private static ScannerDiscountOfferActivity offerPage() throws Exception {
        Intent link = DeepLinkHandler.getIntentForDeepLink(ServiceLocator.accountManager().getActiveAccount(),
                RuntimeEnvironment.getApplication(), "scannable://promoOfferPurchase?offerCode=push&promoCode=spring");
        ScannerDiscountOfferActivity page = Robolectric.buildActivity(ScannerDiscountOfferActivity.class, link).setup().visible().get();
        TextView price = page.findViewById(R.id.tv_discount_price);
        waitUntil(() -> price.getText().length() > 0);
        return page;
    }

    /** A tap at the view's centre, once it shows, sent through its window. */
    public static void touch(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(onScreen(view));
        com.obnevio.main.MainActivityTest.touch(view);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The dialog's window, once laid out. */
    private static View shown(Dialog dialog) {
        shadowOf(Looper.getMainLooper()).idle();
        return dialog.getWindow().getDecorView();
    }

    /** Opens the upgrade screen and picks the plan at the position once its three plans are listed. */
    private static ScannerNewPaymentActivityV2 pick(int position) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScannerNewPaymentActivityV2.class).putExtra("EXTRA_OFFER_CODE", "normal");
        ScannerNewPaymentActivityV2 screen = Robolectric.buildActivity(ScannerNewPaymentActivityV2.class, intent).setup().get();
        shadowOf(screen).clearNextStartedActivities(); // an earlier payment's success screen
        RecyclerView plans = screen.findViewById(R.id.rv_sku);
        waitUntil(() -> plans.getAdapter().getItemCount() == 3 && ScannerUserManager.getInstance().getScannerUser() != null);
        plans.scrollToPosition(position);
        for (int pass = 0; pass < 2; pass++) {
            plans.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
            plans.layout(0, 0, 1080, 600);
        }
        plans.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.bg_container).performClick();
        return screen;
    }

    /** Picks the plan at the position, pays it in Alipay and comes back. */
    private static void payInAlipay(int position) throws Exception {
        ScannerNewPaymentActivityV2 screen = pick(position);
        screen.findViewById(R.id.cb_business_agreement).performClick(); // its renewal terms agreed
        screen.findViewById(R.id.purchase_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.purchase_btn).performClick(); // the dialog's, Alipay picked
        waitUntil(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        Intent inAlipay = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("alipays", inAlipay.getScheme());
        assertTrue(ScannerService.markPaid(latestOrder().getString("orderNumber"))); // paid in Alipay
        shadowOf(screen).receiveResult(inAlipay, Activity.RESULT_CANCELED, null); // and back
        waitUntil(screen::isFinishing);
    }

    /** The Me page shows Premium until the day. */
    private void mePageShows(LocalDate day) throws Exception {
        String until = app.getString(R.string.amsc_account_expires, day.toString());
        TextView shown = Robolectric.buildActivity(MagicMineActivity.class).setup().get().findViewById(R.id.amsc_premium_desc);
        waitUntil(() -> until.contentEquals(shown.getText()));
        assertEquals(until, shown.getText().toString());
    }

    /** The user's latest order, as the service lists the user's orders. */
    private static JSONObject latestOrder() throws Exception {
        URLConnection list = new java.net.URL(start.Services.url() + "/third/wallet/orders/v1/list").openConnection();
        list.setRequestProperty("auth-token", ServiceLocator.accountManager().getActiveAccount().getAccountInfo().getAuthToken());
        JSONArray orders = new JSONObject(new String(list.getInputStream().readAllBytes(), "UTF-8")).getJSONArray("orders");
        return orders.getJSONObject(orders.length() - 1);
    }
}
