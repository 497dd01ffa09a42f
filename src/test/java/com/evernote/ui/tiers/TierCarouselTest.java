package com.evernote.ui.tiers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.evernote.R;
import com.evernote.client.Account2;
import com.evernote.client.NotesServiceSteps;
import com.evernote.client.gtm.GtmExperiment;
import com.evernote.messages.InterstitialActivity;
import com.evernote.messages.freetrial.FreeTrialInterstitialActivity;
import com.evernote.payment.PaymentActivity;
import com.evernote.ui.NewTierCarouselActivity;
import com.evernote.ui.WebActivity;
import com.evernote.ui.phone.DrawerNoteListActivityTest;
import com.obnevio.main.MainActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.time.LocalDate;

import account2.ServiceLevel;

/**
 * A basic user sees Plus's price per month on the tier screen (the per-month arm); its Upgrade opens the cashier
 * with the plan's prices; the monthly plan with Alipay names its month and renewal date; paying is answered unpaid.
 * The free trial's start opens the web checkout, which tells the user that nothing was paid.
 */
@RunWith(start.HostRunner.class)
public class TierCarouselTest {

    @Test
    public void plusUpgradeShowsPricesAndIsAnsweredUnpaid() throws Exception {
        GtmExperiment.TIERS_PRICE_CTA.getBaseTest().setOverrideGroup("B_PerMonth");
        Account2 account = NotesServiceSteps.signIn("tester", "secret");
        Intent intent = NewTierCarouselActivity.newIntent(account, RuntimeEnvironment.getApplication(), true, ServiceLevel.PLUS, "test");
        NewTierCarouselActivity activity = Robolectric.buildActivity(NewTierCarouselActivity.class, intent).setup().get();
        ViewGroup[] buttons = new ViewGroup[1];
        // The pager makes the page that it opens on, Plus, first.
        DrawerNoteListActivityTest.waitUntil(() -> DrawerNoteListActivityTest.shows(buttons[0] = activity.getSupportFragmentManager()
                .getFragments().get(0).requireView().findViewById(R.id.purchase_container), "\u00a56.75 a month"));
        assertTrue(DrawerNoteListActivityTest.shows(buttons[0], "\u00a56.75 a month"));

        buttons[0].getChildAt(0).performClick();
        DrawerNoteListActivityTest.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent cashier = shadowOf(activity).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), cashier.getComponent().getClassName());
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, cashier).setup().get();
        View root = payment.getWindow().getDecorView();
        DrawerNoteListActivityTest.waitUntil(() -> DrawerNoteListActivityTest.shows(root, "\u00a56.75 per month"));
        assertTrue(DrawerNoteListActivityTest.shows(root, "\u00a58.17 per month"));
        assertTrue(DrawerNoteListActivityTest.shows(root, "\u00a581.00 per year"));

        payment.findViewById(R.id.membership_order_premium).performClick(); // the monthly plan, with Alipay
        payment.findViewById(R.id.radio_button_alipay).performClick();
        assertTrue(DrawerNoteListActivityTest.shows(root, "Subscribe now for \u00a58.17 a month; it renews on "
                + LocalDate.now().plusMonths(1) + ". It renews automatically until you cancel."));
        String terms = ((TextView) payment.findViewById(R.id.auto_renew_check_box)).getText().toString();
        assertFalse(terms, terms.contains("year"));
        payment.findViewById(R.id.submit).performClick();
        DrawerNoteListActivityTest.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(payment.getString(R.string.pay_cancelled), ShadowToast.getTextOfLatestToast());
        assertEquals(ServiceLevel.BASIC, account.getAccountInfo().getServiceLevel());
    }

    /** The tier pages show under the selector, laid out at a phone's size: the shown page's title and its Upgrade. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void theTierPageShowsItsTitleAndUpgrade() throws Exception {
        Account2 account = NotesServiceSteps.signIn("tester", "secret");
        Intent intent = NewTierCarouselActivity.newIntent(account, RuntimeEnvironment.getApplication(), true, ServiceLevel.PLUS, "test");
        NewTierCarouselActivity activity = Robolectric.buildActivity(NewTierCarouselActivity.class, intent).setup().visible().get();
        DrawerNoteListActivityTest.waitUntil(() -> shownPage(activity) != null);
        View page = shownPage(activity);

        assertTrue(page != null && MainActivityTest.onScreen(page.findViewById(R.id.title_text))
                && MainActivityTest.onScreen(((ViewGroup) page.findViewById(R.id.purchase_container)).getChildAt(0)));
    }

    /** The plans screen's close shows its picture at a phone's size; a touch on it closes the screen. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void thePlansScreensCloseClosesIt() throws Exception {
        Intent intent = NewTierCarouselActivity.newIntent(NotesServiceSteps.signIn("tester", "secret"),
                RuntimeEnvironment.getApplication(), false, ServiceLevel.PLUS, "test"); // the plans, not yet in a selection
        Activity activity = Robolectric.buildActivity(NewTierCarouselActivity.class, intent).setup().visible().get();
        ImageView close = MainActivityTest.laidOut(activity.getWindow().getDecorView()).findViewById(R.id.tier_carousel_close_image);
        assertTrue(MainActivityTest.onScreen(close) && close.getDrawable() != null);

        MainActivityTest.touch(close);
        DrawerNoteListActivityTest.waitUntil(activity::isFinishing);
        assertTrue(activity.isFinishing());
    }

    /** The plans opened with no start page show the user's own tier, Basic. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void thePlansWithNoStartPageShowTheUsersOwnTier() throws Exception {
        Intent intent = NewTierCarouselActivity.newIntent(NotesServiceSteps.signIn("tester", "secret"),
                RuntimeEnvironment.getApplication(), true, null, "test");
        Activity activity = Robolectric.buildActivity(NewTierCarouselActivity.class, intent).setup().visible().get();
        DrawerNoteListActivityTest.waitUntil(() -> shownPage(activity) != null);

        assertEquals(0, ((ViewPager) activity.findViewById(R.id.tier_carousel_view_pager)).getCurrentItem());
        assertTrue(DrawerNoteListActivityTest.shows(shownPage(activity), "Free: take notes and sync two devices."));
    }

    /**
     * Under "Compare all plans", at a phone's size, the tab strip shows the four plans' names whole, none over another;
     * a touch on each tab opens its page (the first, on Plus, which already shows, changes nothing).
     */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void thePlansTabsShowTheirNamesWholeAndOpenTheirPages() throws Exception {
        Intent intent = NewTierCarouselActivity.newIntent(NotesServiceSteps.signIn("tester", "secret"),
                RuntimeEnvironment.getApplication(), false, ServiceLevel.PLUS, "test"); // the plans, not yet in a selection
        Activity activity = Robolectric.buildActivity(NewTierCarouselActivity.class, intent).setup().visible().get();
        View strip = activity.findViewById(R.id.tier_carousel_tab_strip);
        ViewPager pager = activity.findViewById(R.id.tier_carousel_view_pager);
        DrawerNoteListActivityTest.waitUntil(() -> MainActivityTest.onScreen(strip) && DrawerNoteListActivityTest
                .shows(activity.getWindow().getDecorView(), "Compare all plans"));
        String[] names = {"Basic", "Plus", "Premium", "Professional"};
        Rect[] shown = new Rect[names.length];
        for (int i = 0; i < names.length; i++) {
            TextView tab = (TextView) MainActivityTest.find(strip, names[i]);
            assertTrue(names[i], MainActivityTest.onScreen(tab) && tab.getLayout().getLineCount() == 1 && tab.getLayout().getEllipsisCount(0) == 0
                    && tab.getWidth() - tab.getTotalPaddingLeft() - tab.getTotalPaddingRight() >= tab.getPaint().measureText(names[i]));
            tab.getGlobalVisibleRect(shown[i] = new Rect());
            for (int j = 0; j < i; j++) {
                assertFalse(names[j] + " under " + names[i], Rect.intersects(shown[j], shown[i]));
            }
        }

        for (int page : new int[] {1, 3, 0, 2}) {
            MainActivityTest.touch(MainActivityTest.find(strip, names[page]));
            DrawerNoteListActivityTest.waitUntil(names[page] + "'s page", () -> pager.getCurrentItem() == page);
        }
    }

    /** The tier page that shows, laid out at a phone's size, once its purchase buttons are there. */
    public static View shownPage(Activity activity) {
        ViewGroup pager = MainActivityTest.laidOut(activity.getWindow().getDecorView()).findViewById(R.id.tier_carousel_view_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            ViewGroup buttons = pager.getChildAt(i).findViewById(R.id.purchase_container);
            if (buttons.getChildCount() > 0 && MainActivityTest.onScreen(pager.getChildAt(i))) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void freeTrialCheckoutTellsTheUserItIsUnpaid() throws Exception {
        Account2 account = NotesServiceSteps.signIn("tester", "secret");
        Intent intent = InterstitialActivity.createIntent(RuntimeEnvironment.getApplication(),
                FreeTrialInterstitialActivity.class, "ctxt_free_trial_card", null, null);
        Activity trial = Robolectric.buildActivity(FreeTrialInterstitialActivity.class, intent).setup().get();
        DrawerNoteListActivityTest.waitUntil(() -> DrawerNoteListActivityTest.shows(trial.getWindow().getDecorView(),
                "\u00a510.67 a month, billed yearly"));

        trial.findViewById(R.id.start_free_trial_button).performClick();
        DrawerNoteListActivityTest.waitUntil(() -> shadowOf(trial).peekNextStartedActivity() != null);
        Intent checkout = shadowOf(trial).getNextStartedActivity();
        WebActivity web = Robolectric.buildActivity(WebActivity.class, checkout).setup().get();
        ViewGroup content = web.findViewById(android.R.id.content);
        WebView page = (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        String text = new String(new URL(shadowOf(page).getLastLoadedUrl()).openStream().readAllBytes(), "UTF-8");
        assertTrue(text, text.contains("premium-1year-offer-001: \u00a5128.00. Not paid"));
        web.onBackPressed();
        shadowOf(trial).receiveResult(checkout, shadowOf(web).getResultCode(), null);
        assertFalse(trial.isFinishing());
        assertEquals(ServiceLevel.BASIC, account.getAccountInfo().getServiceLevel());
    }
}
