/*
 * Shows the order summary that showPaymentResult in either payment activity puts into its
 * arguments, styled by tier. It shows a phone-number prompt when this account has no mobile number
 * and the active or default account can bind one. The confirm button requests a sync; the phone
 * button opens phone-number management. Both then finish the host activity.
 */
package com.evernote.payment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evernote.Evernote;
import com.evernote.android.multishotcamera.R;
import com.evernote.client.SyncService;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.EvernoteFragment;
import com.evernote.util.ServiceLocator;
import com.evernote.util.TextHelper;
import com.obnevio.login.LoginHelper;

import account2.ServiceLevel;

public class PaymentFinishFragment extends EvernoteFragment {

    public static PaymentFinishFragment newInstance() {
        return new PaymentFinishFragment();
    }

    /**
     * Without arguments nothing is filled in and no click listeners are attached here.
     */
    private void initView(View root) {


        Bundle args = getArguments();
        if (args == null) {
            return;
        }

        String orderNumber = args.getString("ORDER_NUMBER");
        String comboName = args.getString("COMBO_NAME");
        String comboPrice = args.getString("COMBO_PRICE");
        String totalPrice = args.getString("TOTAL_PRICE");
        boolean recurring = args.getBoolean("RECURRING");

        // contents and ids are parallel arrays: the i-th text goes into the i-th view, so an entry
        // added to one must be added to the other at the same index. Missing keys give null, which
        // shows as empty text.
        String[] contents = new String[]{orderNumber, comboName, comboPrice, totalPrice, getResources().getString(recurring ? R.string.recurring_payment : R.string.one_time_payment)};
        int[] ids = new int[]{R.id.order_number, R.id.combo_name, R.id.combo_price, R.id.total_price, R.id.recurring_payment};

        for (int i = 0; i < contents.length; i++) {
            TextView content = root.findViewById(ids[i]);
            content.setText(contents[i]);
        }

        int color;
        int tierResId;
        String action;
        // Anything other than PLUS or PREMIUM, including a missing level, gets the pro colour,
        // image and tracking action.
        ServiceLevel level = (ServiceLevel) args.getSerializable("SERVICE_LEVEL");
        if (level == ServiceLevel.PLUS) {
            color = getResources().getColor(R.color.color_plus);
            tierResId = R.drawable.what_plus;
            action = "upgrade_plus";
        } else if (level == ServiceLevel.PREMIUM) {
            color = getResources().getColor(R.color.color_premium);
            tierResId = R.drawable.what_premium;
            action = "upgrade_premium";
        } else {
            color = getResources().getColor(R.color.color_pro);
            tierResId = R.drawable.what_pro_notprofile;
            action = "upgrade_pro";
        }


        ((ImageView) root.findViewById(R.id.what_tier_image)).setImageResource(tierResId);
        ((TextView) root.findViewById(R.id.upgrade_payment_success_phone_number)).setTextColor(color);
        LinearLayout phoneNumberLl = root.findViewById(R.id.upgrade_payment_success_ll_phone_number);
        phoneNumberLl.setBackgroundColor(color);


        // The prompt shows only when this fragment's account has no mobile number and the active
        // or default account can bind a phone. The tracking label records which case applied.
        boolean needShowPhone =
                TextHelper.isEmpty(getAccount().getAccountInfo().getUserMobile())
                        && ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo().canBindPhone();
        phoneNumberLl.setVisibility(needShowPhone ?  View.VISIBLE :  View.GONE);
        Tracker.trackEvent(action, "show_success_purchase_page", needShowPhone ? "without_phone_number" : "with_phone_number");


        // Both views use this fragment as their listener, so clicks arrive in onClick below.
        root.findViewById(R.id.upgrade_payment_success_confirm).setOnClickListener(this);
        root.findViewById(R.id.upgrade_payment_success_phone_number).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.upgrade_payment_success_confirm) {
            // The tracking category follows the account's current service level, not the tier in
            // the arguments, so only PRO accounts log under upgrade_pro.
            if (getAccount().getAccountInfo().getServiceLevel() == ServiceLevel.PRO) {
                Tracker.trackEvent("upgrade_pro", "skip_adding_phone_number", "");
            } else {
                Tracker.trackEvent("upgrade_premium", "skip_adding_phone_number", "");
            }
            // Only the confirm path requests a sync before the host activity is finished; the
            // phone path finishes without one.
            SyncService.requestSync(Evernote.getAppContext(), new SyncService.SyncOptions(true, SyncService.SyncReason.BY_APP_IMP), "Upgrade to premium(2)," + getClass().getName());
            mActivity.finish();
        } else if (id == R.id.upgrade_payment_success_phone_number) {
            Tracker.trackEvent("upgrade_premium", "click_adding_phone_number", "");
            LoginHelper.openPhoneNumberManagement(getHostActivity());
            mActivity.finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_payment_finish_new, container, false);
        initView(root);
        return root;
    }

    @Override
    protected String getFragmentName() {
        return null;
    }

    @Override
    public int getDialogId() {
        return 0;
    }
}
