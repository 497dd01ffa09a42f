/*
 * Recognises SKU strings listed in InternalSKUs.ALL_SKUS and converts them to enum-style names.
 */
package sku;

import com.evernote.billing.InternalSKUs;

public class SkuNames {

    /**
     * Null or non-internal input gives null; a listed SKU has each hyphen replaced by an
     * underscore.
     */
    public static String toEnumName(String sku) {
        if (isInternalSku(sku)) {
            return sku.replace("-", "_");
        }
        return null;
    }

    /**
     * Exact, case-sensitive linear scan; null is never internal.
     */
    public static boolean isInternalSku(String sku) {
        if (sku == null) {
            return false;
        }

        for (String currentSku : InternalSKUs.ALL_SKUS) {
            if (currentSku.equals(sku)) {
                return true;
            }
        }
        return false;
    }
}
