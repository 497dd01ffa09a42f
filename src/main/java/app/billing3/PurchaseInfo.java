/*
 * Holds one purchase record: two SKUs, the provider name, the owning user id, a billing state,
 * timestamps and optional string extras, mostly through plain getters and setters. Two objects
 * count as the same purchase when their provider SKU matches, and equals and hashCode both rely on
 * that one field. needsSync and isFinished classify the record by its billing state, and needsSync
 * also asks the account manager about the owning user. toString builds a multi-line dump for
 * logging.
 */
package app.billing3;

import com.evernote.client.Account2;
import com.evernote.util.ServiceLocator;

import java.util.Date;
import java.util.HashMap;

public class PurchaseInfo {

    /**
     * Each state carries an int code, and fromInt turns such a code back into the constant.
     */
    public enum BillingState {
        INVALID(-1),
        PROVIDER_BILLING_LAUNCHED(1),
        PENDING_AT_EVERNOTE_SERVER(2);

        BillingState(int val) {
            mState = val;
        }

        private int mState;

        public int getValue() {
            return mState;
        }

        /**
         * Scans all constants linearly: fromInt(2) returns PENDING_AT_EVERNOTE_SERVER and
         * fromInt(-1) returns INVALID, but an unknown code such as 0 throws a RuntimeException
         * instead of falling back to INVALID.
         */
        public static BillingState fromInt(int val) {
            BillingState[] rets = BillingState.values();
            for(BillingState state : rets) {
                if(state.getValue() == val) {
                    return state;
                }
            }
            throw new RuntimeException("invalid billing state id");
        }
    }

    private String prefFile;
    private String id;
    /**
     * Both dates default to the moment the object is built, so a record that never calls the
     * setters shows its construction time.
     */
    private Date creationDate = new Date();
    private Date modificationDate = new Date();
    private String evernoteSku;
    private String providerSku;
    private String providerName;
    private int userId;
    private BillingState billingState;
    /**
     * May stay null when no extras are set; toString checks for that case.
     */
    private HashMap<String, String> extras;

    // Two purchase info objects are equal when they share the same provider sku
    @Override
    public boolean equals(Object o) {
        if(o != null && o instanceof PurchaseInfo) {
            return providerSku.equals(((PurchaseInfo) o).providerSku);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the same single field that equals compares, which keeps the two consistent: in a
        // HashSet, two records with different ids but one provider SKU collapse into one entry.
        return providerSku.hashCode();
    }

    public String getProviderName() {
        return providerName;
    }

    public String getProviderSku() {
        return providerSku;
    }

    public BillingState getBillingState() {
        return billingState;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public String getEvernoteSku() {
        return evernoteSku;
    }

    public HashMap<String,String> getExtras() {
        return extras;
    }

    public String getId() {
        return id;
    }

    public Date getModificationDate() {
        return modificationDate;
    }

    public String getPrefFile() {
        return prefFile;
    }

    public int getUserId() {
        return userId;
    }

    public boolean needsSync() {
        // A record needs syncing only while it is pending at the server. If no account is found
        // for userId it counts as needing sync; otherwise the account info decides per provider
        // SKU.
        Account2 account = ServiceLocator.accountManager().getAccountById(userId);
        return getBillingState() == BillingState.PENDING_AT_EVERNOTE_SERVER &&
                (account == null || account.getAccountInfo().shouldSyncPurchase(getProviderSku()));
    }

    /**
     * True for PROVIDER_BILLING_LAUNCHED and INVALID. It is false for the pending state and also
     * for a null state.
     */
    public boolean isFinished() {
        return billingState == BillingState.PROVIDER_BILLING_LAUNCHED ||
                billingState == BillingState.INVALID;
    }

    public void setProviderName(String providerName) {
        this.providerName = providerName;
    }

    public void setProviderSku(String providerSku) {
        this.providerSku = providerSku;
    }

    public void setBillingState(BillingState billingState) {
        this.billingState = billingState;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public void setEvernoteSku(String evernoteSku) {
        this.evernoteSku = evernoteSku;
    }

    public void setExtras(HashMap<String, String> extras) {
        this.extras = extras;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setModificationDate(Date modificationDate) {
        this.modificationDate = modificationDate;
    }

    public void setPrefFile(String prefFile) {
        this.prefFile = prefFile;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String toString() {

        StringBuilder sb = new StringBuilder();
        sb.append("\nPreffile = ").append(this.prefFile);
        sb.append("\nId = ").append(this.id);
        sb.append("\nCreation date = ").append(this.creationDate);
        sb.append("\nModification date = ").append(this.modificationDate);
        sb.append("\nEvernote sku = ").append(this.evernoteSku);
        sb.append("\nProvider sku = ").append(this.providerSku);
        sb.append("\nProvider name = ").append(this.providerName);
        sb.append("\nuser id = ").append(this.userId);
        sb.append("\nbilling state = ").append(this.billingState);

        // Without extras the dump ends with "no extras". Otherwise each key is printed in HashMap
        // iteration order, which is not insertion order.
        if(extras != null) {

            sb.append("\nextras size   = ").append(extras.size());
            for(String key : extras.keySet()) {
                String value = extras.get(key);
                sb.append("\n extra: ").append(key).append(" = ").append(value);
            }
        }
        else {
            sb.append("\nno extras");
        }
        return sb.toString();
    }
}
