package app.purchase;

import android.content.Context;
import android.content.Intent;

import com.obnevio.scanner.paymentNewV2.ScannerNewPaymentActivityV2;

/**
 * Intents that open the purchase screen.
 */
public final class PurchaseIntents {

    private PurchaseIntents() {
    }

    /**
     * The payment screen, handed the offer code it should show.
     */
    public static Intent createPurchaseIntent(Context context, String offerCode) {
        Intent intent = new Intent(context, ScannerNewPaymentActivityV2.class);
        intent.putExtra("EXTRA_OFFER_CODE", offerCode);
        return intent;
    }
}
