package lib.common.discount.newuser.banner;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.evernote.util.ServiceLocator;
import com.google.gson.Gson;
import com.obnevio.paywall.discount.bean.PayWallDiscountNewUserBean;

import config.ConfigManager;

import java.util.concurrent.TimeUnit;

import logging2.TagLogger;

/**
 * The discount offered to new users. It comes from the remote config as JSON (promotion code,
 * target account type, the number of days after the account's creation it is offered, and its
 * icon), and it is active while the account is younger than that many days.
 */
public class NewUserDiscountManager {

    private static final TagLogger LOGGER = TagLogger.forClass(NewUserDiscountManager.class);

    /**
     * Remote config key of the discount's JSON.
     */
    public static final String CONFIG_KEY = "new_user_discount";

    private NewUserDiscountManager() {
    }

    /**
     * The configured discount, or null when none is configured or its JSON cannot be read.
     */
    public static PayWallDiscountNewUserBean currentDiscount() {
        String json = ConfigManager.getInstance().getValue(CONFIG_KEY, "");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new Gson().fromJson(json, PayWallDiscountNewUserBean.class);
        } catch (RuntimeException e) {
            LOGGER.error("could not read the new user discount", e);
            return null;
        }
    }

    /**
     * True while a discount with a promotion code is configured and the active account was
     * created less than its number of days ago.
     */
    public static boolean isDiscountActive() {
        PayWallDiscountNewUserBean discount = currentDiscount();
        if (discount == null || TextUtils.isEmpty(discount.getPromotionCode()) || discount.getDays() <= 0) {
            return false;
        }
        long created = ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo().getAccountCreatedDate();
        return System.currentTimeMillis() - created < TimeUnit.DAYS.toMillis(discount.getDays());
    }

    /**
     * Shows the discount's icon (the 3x light image) in view. Without an icon the view is left as
     * it is.
     */
    public static void showDiscountIcon(ImageView view) {
        PayWallDiscountNewUserBean discount = currentDiscount();
        if (discount == null || discount.getIcon() == null || discount.getIcon().getX3() == null) {
            return;
        }
        String url = discount.getIcon().getX3().getLight();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        view.setVisibility(View.VISIBLE);
        Glide.with(view).load(url).into(view);
    }
}
