/*
 * Holds one account's subscription state and converts it to and from a Thrift protocol stream.
 * Fourteen primitive fields record their presence in a shared boolean flag array, while the set,
 * the three strings and noticeType count as present only when non-null. The setters, the isSet
 * queries, equals, write and the copy constructor all rely on this one notion of presence. read
 * fills fields one at a time and then calls validate, and write calls validate before it emits
 * anything. So six required fields must be assigned before an object can be written, and they must
 * be present once a stream has been read.
 */
package account3;

import account2.ServiceLevel;

import java.util.HashSet;
import java.util.Set;

public class SubscriptionInfo implements com.evernote.thrift.TBase<SubscriptionInfo> {
    /**
     * Descriptor passed to writeStructBegin; each field descriptor below pairs a wire name with a
     * type code and the numeric id that read's switch matches on, so changing an id or type here
     * requires the matching case in read to change as well.
     */
    private static final com.evernote.thrift.protocol.TStruct STRUCT_DESC = new com.evernote.thrift.protocol.TStruct("SubscriptionInfo");
    private static final com.evernote.thrift.protocol.TField CURRENT_TIME_FIELD_DESC = new com.evernote.thrift.protocol.TField("currentTime", (byte) 10, (short) 1);
    private static final com.evernote.thrift.protocol.TField CURRENTLY_SUBSCRIBED_FIELD_DESC = new com.evernote.thrift.protocol.TField("currentlySubscribed", (byte) 2, (short) 2);
    private static final com.evernote.thrift.protocol.TField SUBSCRIPTION_RECURRING_FIELD_DESC = new com.evernote.thrift.protocol.TField("subscriptionRecurring", (byte) 2, (short) 3);
    private static final com.evernote.thrift.protocol.TField SUBSCRIPTION_EXPIRATION_DATE_FIELD_DESC = new com.evernote.thrift.protocol.TField("subscriptionExpirationDate", (byte) 10, (short) 4);
    private static final com.evernote.thrift.protocol.TField SUBSCRIPTION_PENDING_FIELD_DESC = new com.evernote.thrift.protocol.TField("subscriptionPending", (byte) 2, (short) 5);
    private static final com.evernote.thrift.protocol.TField SUBSCRIPTION_CANCELLATION_PENDING_FIELD_DESC = new com.evernote.thrift.protocol.TField("subscriptionCancellationPending", (byte) 2, (short) 6);
    /**
     * The set field is declared with type code 14, the same code case 7 in read demands before
     * calling readSetBegin; its elements travel as integers.
     */
    private static final com.evernote.thrift.protocol.TField SERVICE_LEVELS_ELIGIBLE_FOR_PURCHASE_FIELD_DESC = new com.evernote.thrift.protocol.TField("serviceLevelsEligibleForPurchase", (byte) 14, (short) 7);
    private static final com.evernote.thrift.protocol.TField CURRENT_SKU_FIELD_DESC = new com.evernote.thrift.protocol.TField("currentSku", (byte) 11, (short) 8);
    private static final com.evernote.thrift.protocol.TField VALID_UNTIL_FIELD_DESC = new com.evernote.thrift.protocol.TField("validUntil", (byte) 10, (short) 9);
    private static final com.evernote.thrift.protocol.TField ITUNES_RECEIPT_REQUESTED_FIELD_DESC = new com.evernote.thrift.protocol.TField("itunesReceiptRequested", (byte) 2, (short) 10);
    private static final com.evernote.thrift.protocol.TField AUTO_INCENTIVE_FIELD_DESC = new com.evernote.thrift.protocol.TField("autoIncentive", (byte) 2, (short) 11);
    private static final com.evernote.thrift.protocol.TField INCENTIVE_NAME_FIELD_DESC = new com.evernote.thrift.protocol.TField("incentiveName", (byte) 11, (short) 12);
    private static final com.evernote.thrift.protocol.TField PREMIUM_STATUS_FIELD_DESC = new com.evernote.thrift.protocol.TField("premiumStatus", (byte) 11, (short) 13);
    private static final com.evernote.thrift.protocol.TField IS_FREE_TRIAL_FIELD_DESC = new com.evernote.thrift.protocol.TField("isFreeTrial", (byte) 2, (short) 14);
    private static final com.evernote.thrift.protocol.TField HAS_ITUNES_DISCOUNT_FIELD_DESC = new com.evernote.thrift.protocol.TField("hasItunesDiscount", (byte) 2, (short) 15);
    private static final com.evernote.thrift.protocol.TField HAS_ITUNES_FREE_TRIAL_FIELD_DESC = new com.evernote.thrift.protocol.TField("hasItunesFreeTrial", (byte) 2, (short) 16);
    private static final com.evernote.thrift.protocol.TField HAS_ET_FREE_TRIAL_FIELD_DESC = new com.evernote.thrift.protocol.TField("hasETFreeTrial", (byte) 2, (short) 17);
    /**
     * noticeType travels as an integer under type code 8, the code case 18 checks before calling
     * readI32, and write sends noticeType.getValue() to match.
     */
    private static final com.evernote.thrift.protocol.TField NOTICE_TYPE_FIELD_DESC = new com.evernote.thrift.protocol.TField("noticeType", (byte) 8, (short) 18);
    private static final com.evernote.thrift.protocol.TField NOTICE_EXPIRATION_DATE_FIELD_DESC = new com.evernote.thrift.protocol.TField("noticeExpirationDate", (byte) 10, (short) 19);
    /**
     * Primitive fields have no null state, so whether each one was assigned lives in
     * __isset_vector at the index its IsSet setter uses, from currentTime at 0 through
     * noticeExpirationDate at 13.
     */
    private long currentTime;
    private boolean currentlySubscribed;
    private boolean subscriptionRecurring;
    private long subscriptionExpirationDate;
    private boolean subscriptionPending;
    private boolean subscriptionCancellationPending;
    /**
     * Object-typed fields carry no flag: this set, currentSku, incentiveName, premiumStatus and
     * noticeType are present exactly when their reference is non-null.
     */
    private Set<ServiceLevel> serviceLevelsEligibleForPurchase;
    private String currentSku;
    private long validUntil;
    private boolean itunesReceiptRequested;
    private boolean autoIncentive;
    private String incentiveName;
    private String premiumStatus;
    private boolean isFreeTrial;
    private boolean hasItunesDiscount;
    private boolean hasItunesFreeTrial;
    private boolean hasETFreeTrial;
    private NoticeType noticeType;
    private long noticeExpirationDate;
    // Tracks which primitive fields have been assigned.
    private boolean[] __isset_vector = new boolean[14];

    /**
     * Leaves every flag false and every reference null, so validate, and therefore write, throws
     * until the six required fields are assigned.
     */
    public SubscriptionInfo() {
    }

    /**
     * Raises the flags of the five primitive arguments but stores the set reference as given, so
     * passing null leaves serviceLevelsEligibleForPurchase unset and validate will reject it;
     * subscriptionExpirationDate stays unset here in every case.
     */
    public SubscriptionInfo(long currentTime, boolean currentlySubscribed, boolean subscriptionRecurring, boolean subscriptionPending, boolean subscriptionCancellationPending, Set<ServiceLevel> serviceLevelsEligibleForPurchase) {
        this();
        this.currentTime = currentTime;
        setCurrentTimeIsSet(true);
        this.currentlySubscribed = currentlySubscribed;
        setCurrentlySubscribedIsSet(true);
        this.subscriptionRecurring = subscriptionRecurring;
        setSubscriptionRecurringIsSet(true);
        this.subscriptionPending = subscriptionPending;
        setSubscriptionPendingIsSet(true);
        this.subscriptionCancellationPending = subscriptionCancellationPending;
        setSubscriptionCancellationPendingIsSet(true);
        this.serviceLevelsEligibleForPurchase = serviceLevelsEligibleForPurchase;
    }

    public long getCurrentTime() {
        return this.currentTime;
    }

    /**
     * Storing the value also raises the flag, so even the default counts as assigned:
     * setCurrentTime(0) makes isSetCurrentTime true and write emits field 1 with value 0.
     */
    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
        setCurrentTimeIsSet(true);
    }

    /**
     * Passing false only clears the flag and keeps the stored number, so a later call with true
     * makes the old value present again without re-setting it.
     */
    public void setCurrentTimeIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    public boolean isCurrentlySubscribed() {
        return this.currentlySubscribed;
    }

    public void setCurrentlySubscribed(boolean currentlySubscribed) {
        this.currentlySubscribed = currentlySubscribed;
        setCurrentlySubscribedIsSet(true);
    }

    /**
     * Each IsSet setter writes one fixed slot; the matching isSet query further down must read the
     * same index, or write and equals would disagree with what was assigned.
     */
    public void setCurrentlySubscribedIsSet(boolean value) {
        this.__isset_vector[1] = value;
    }

    public boolean isSubscriptionRecurring() {
        return this.subscriptionRecurring;
    }

    public void setSubscriptionRecurring(boolean subscriptionRecurring) {
        this.subscriptionRecurring = subscriptionRecurring;
        setSubscriptionRecurringIsSet(true);
    }

    public void setSubscriptionRecurringIsSet(boolean value) {
        this.__isset_vector[2] = value;
    }

    public long getSubscriptionExpirationDate() {
        return this.subscriptionExpirationDate;
    }

    /**
     * Unlike the five primitives the constructor sets, this one is optional: validate never checks
     * it and write emits field 4 only when flag slot 3 is raised.
     */
    public void setSubscriptionExpirationDate(long subscriptionExpirationDate) {
        this.subscriptionExpirationDate = subscriptionExpirationDate;
        setSubscriptionExpirationDateIsSet(true);
    }

    public void setSubscriptionExpirationDateIsSet(boolean value) {
        this.__isset_vector[3] = value;
    }

    public boolean isSubscriptionPending() {
        return this.subscriptionPending;
    }

    public void setSubscriptionPending(boolean subscriptionPending) {
        this.subscriptionPending = subscriptionPending;
        setSubscriptionPendingIsSet(true);
    }

    public void setSubscriptionPendingIsSet(boolean value) {
        this.__isset_vector[4] = value;
    }

    public boolean isSubscriptionCancellationPending() {
        return this.subscriptionCancellationPending;
    }

    /**
     * Required like the first three primitives; write sends field 6 unconditionally, and validate
     * throws if this flag is still false.
     */
    public void setSubscriptionCancellationPending(boolean subscriptionCancellationPending) {
        this.subscriptionCancellationPending = subscriptionCancellationPending;
        setSubscriptionCancellationPendingIsSet(true);
    }

    public void setSubscriptionCancellationPendingIsSet(boolean value) {
        this.__isset_vector[5] = value;
    }

    /**
     * Creates a HashSet on first use so the field becomes present, then adds; adding a
     * ServiceLevel already in the set leaves the set unchanged.
     */
    public void addToServiceLevelsEligibleForPurchase(ServiceLevel serviceLevel) {
        if (this.serviceLevelsEligibleForPurchase == null) {
            this.serviceLevelsEligibleForPurchase = new HashSet<>();
        }
        this.serviceLevelsEligibleForPurchase.add(serviceLevel);
    }

    /**
     * Returns the stored set itself rather than a copy, so changes a caller makes to it show up in
     * this object, in equals and in what write emits.
     */
    public Set<ServiceLevel> getServiceLevelsEligibleForPurchase() {
        return this.serviceLevelsEligibleForPurchase;
    }

    /**
     * Stores the given reference as is; null makes the field unset, which validate rejects because
     * this set is required.
     */
    public void setServiceLevelsEligibleForPurchase(Set<ServiceLevel> serviceLevelsEligibleForPurchase) {
        this.serviceLevelsEligibleForPurchase = serviceLevelsEligibleForPurchase;
    }

    /**
     * With no flag to clear, false drops the reference and true does nothing, so presence can only
     * be restored by supplying a set again.
     */
    public void setServiceLevelsEligibleForPurchaseIsSet(boolean value) {
        if (!value) {
            this.serviceLevelsEligibleForPurchase = null;
        }
    }

    public String getCurrentSku() {
        return this.currentSku;
    }

    /**
     * Object setters touch no flag because presence follows from the reference:
     * setCurrentSku(null) makes the field unset and write then omits field 8.
     */
    public void setCurrentSku(String currentSku) {
        this.currentSku = currentSku;
    }

    public void setCurrentSkuIsSet(boolean value) {
        if (!value) {
            this.currentSku = null;
        }
    }

    public long getValidUntil() {
        return this.validUntil;
    }

    /**
     * Same pattern as the other primitive setters, using slot 6; write emits field 9 only while
     * that flag stays raised.
     */
    public void setValidUntil(long validUntil) {
        this.validUntil = validUntil;
        setValidUntilIsSet(true);
    }

    public void setValidUntilIsSet(boolean value) {
        this.__isset_vector[6] = value;
    }

    public boolean isItunesReceiptRequested() {
        return this.itunesReceiptRequested;
    }

    public void setItunesReceiptRequested(boolean itunesReceiptRequested) {
        this.itunesReceiptRequested = itunesReceiptRequested;
        setItunesReceiptRequestedIsSet(true);
    }

    public void setItunesReceiptRequestedIsSet(boolean value) {
        this.__isset_vector[7] = value;
    }

    public boolean isAutoIncentive() {
        return this.autoIncentive;
    }

    public void setAutoIncentive(boolean autoIncentive) {
        this.autoIncentive = autoIncentive;
        setAutoIncentiveIsSet(true);
    }

    public void setAutoIncentiveIsSet(boolean value) {
        this.__isset_vector[8] = value;
    }

    public String getIncentiveName() {
        return this.incentiveName;
    }

    /**
     * Storing null here unsets the field, exactly as setIncentiveNameIsSet(false) does.
     */
    public void setIncentiveName(String incentiveName) {
        this.incentiveName = incentiveName;
    }

    public void setIncentiveNameIsSet(boolean value) {
        if (!value) {
            this.incentiveName = null;
        }
    }

    public String getPremiumStatus() {
        return this.premiumStatus;
    }

    public void setPremiumStatus(String premiumStatus) {
        this.premiumStatus = premiumStatus;
    }

    public void setPremiumStatusIsSet(boolean value) {
        if (!value) {
            this.premiumStatus = null;
        }
    }

    public boolean isIsFreeTrial() {
        return this.isFreeTrial;
    }

    /**
     * Uses slot 9, the first flag after the three string fields, which take no slots.
     */
    public void setIsFreeTrial(boolean isFreeTrial) {
        this.isFreeTrial = isFreeTrial;
        setIsFreeTrialIsSet(true);
    }

    public void setIsFreeTrialIsSet(boolean value) {
        this.__isset_vector[9] = value;
    }

    public boolean isHasItunesDiscount() {
        return this.hasItunesDiscount;
    }

    public void setHasItunesDiscount(boolean hasItunesDiscount) {
        this.hasItunesDiscount = hasItunesDiscount;
        setHasItunesDiscountIsSet(true);
    }

    public void setHasItunesDiscountIsSet(boolean value) {
        this.__isset_vector[10] = value;
    }

    public boolean isHasItunesFreeTrial() {
        return this.hasItunesFreeTrial;
    }

    public void setHasItunesFreeTrial(boolean hasItunesFreeTrial) {
        this.hasItunesFreeTrial = hasItunesFreeTrial;
        setHasItunesFreeTrialIsSet(true);
    }

    public void setHasItunesFreeTrialIsSet(boolean value) {
        this.__isset_vector[11] = value;
    }

    public boolean isHasETFreeTrial() {
        return this.hasETFreeTrial;
    }

    public void setHasETFreeTrial(boolean hasETFreeTrial) {
        this.hasETFreeTrial = hasETFreeTrial;
        setHasETFreeTrialIsSet(true);
    }

    public void setHasETFreeTrialIsSet(boolean value) {
        this.__isset_vector[12] = value;
    }

    public NoticeType getNoticeType() {
        return this.noticeType;
    }

    /**
     * A null argument leaves noticeType unset, and write then skips field 18 entirely.
     */
    public void setNoticeType(NoticeType noticeType) {
        this.noticeType = noticeType;
    }

    public void setNoticeTypeIsSet(boolean value) {
        if (!value) {
            this.noticeType = null;
        }
    }

    public long getNoticeExpirationDate() {
        return this.noticeExpirationDate;
    }

    /**
     * Uses the last slot, 13, which is why the flag array has 14 entries.
     */
    public void setNoticeExpirationDate(long noticeExpirationDate) {
        this.noticeExpirationDate = noticeExpirationDate;
        setNoticeExpirationDateIsSet(true);
    }

    public void setNoticeExpirationDateIsSet(boolean value) {
        this.__isset_vector[13] = value;
    }

    /**
     * The primitive isSet queries only read the flag, never the value, so a field holding 0 or
     * false may still count as absent.
     */
    public boolean isSetCurrentTime() {
        return this.__isset_vector[0];
    }

    public boolean isSetCurrentlySubscribed() {
        return this.__isset_vector[1];
    }

    public boolean isSetSubscriptionRecurring() {
        return this.__isset_vector[2];
    }

    public boolean isSetSubscriptionExpirationDate() {
        return this.__isset_vector[3];
    }

    public boolean isSetSubscriptionPending() {
        return this.__isset_vector[4];
    }

    public boolean isSetSubscriptionCancellationPending() {
        return this.__isset_vector[5];
    }

    /**
     * The object isSet queries test for non-null instead of a flag; an empty set therefore counts
     * as present.
     */
    public boolean isSetServiceLevelsEligibleForPurchase() {
        return this.serviceLevelsEligibleForPurchase != null;
    }

    public boolean isSetCurrentSku() {
        return this.currentSku != null;
    }

    public boolean isSetValidUntil() {
        return this.__isset_vector[6];
    }

    public boolean isSetItunesReceiptRequested() {
        return this.__isset_vector[7];
    }

    public boolean isSetAutoIncentive() {
        return this.__isset_vector[8];
    }

    public boolean isSetIncentiveName() {
        return this.incentiveName != null;
    }

    public boolean isSetPremiumStatus() {
        return this.premiumStatus != null;
    }

    public boolean isSetIsFreeTrial() {
        return this.__isset_vector[9];
    }

    public boolean isSetHasItunesDiscount() {
        return this.__isset_vector[10];
    }

    public boolean isSetHasItunesFreeTrial() {
        return this.__isset_vector[11];
    }

    public boolean isSetHasETFreeTrial() {
        return this.__isset_vector[12];
    }

    public boolean isSetNoticeType() {
        return this.noticeType != null;
    }

    public boolean isSetNoticeExpirationDate() {
        return this.__isset_vector[13];
    }

    @Override
    public boolean equals(Object that) {
        // instanceof also rejects null, so the cast below never sees a null or foreign argument;
        // the identity shortcut only runs after this check.
        if (!(that instanceof SubscriptionInfo)) {
            return false;
        }
        if (this == that) {
            return true;
        }
        SubscriptionInfo other = (SubscriptionInfo) that;
        // The required primitives are compared by value alone, ignoring their flags: an object
        // whose currentTime was never set but is 0 equals one that called setCurrentTime(0).
        if (this.currentTime != other.currentTime || this.currentlySubscribed != other.currentlySubscribed || this.subscriptionRecurring != other.subscriptionRecurring) {
            return false;
        }
        // Optional fields follow one rule: both absent counts as equal, exactly one present makes
        // the objects unequal, and both present compares the values.
        boolean this_present_subscriptionExpirationDate = isSetSubscriptionExpirationDate();
        boolean that_present_subscriptionExpirationDate = other.isSetSubscriptionExpirationDate();
        // Presence outranks value: if a was given setSubscriptionExpirationDate(0) and b never
        // was, they differ here even though both fields hold 0.
        if (this_present_subscriptionExpirationDate || that_present_subscriptionExpirationDate) {
            if (!this_present_subscriptionExpirationDate || !that_present_subscriptionExpirationDate) {
                return false;
            }
            if (this.subscriptionExpirationDate != other.subscriptionExpirationDate) {
                return false;
            }
        }
        // The other two required primitives are again compared without consulting their flags,
        // like the first three.
        if (this.subscriptionPending != other.subscriptionPending || this.subscriptionCancellationPending != other.subscriptionCancellationPending) {
            return false;
        }
        boolean this_present_serviceLevelsEligibleForPurchase = isSetServiceLevelsEligibleForPurchase();
        boolean that_present_serviceLevelsEligibleForPurchase = other.isSetServiceLevelsEligibleForPurchase();
        if (this_present_serviceLevelsEligibleForPurchase || that_present_serviceLevelsEligibleForPurchase) {
            if (!this_present_serviceLevelsEligibleForPurchase || !that_present_serviceLevelsEligibleForPurchase) {
                return false;
            }
            // Set.equals compares membership, so two sets holding the same ServiceLevels in a
            // different iteration order still match.
            if (!this.serviceLevelsEligibleForPurchase.equals(other.serviceLevelsEligibleForPurchase)) {
                return false;
            }
        }
        boolean this_present_currentSku = isSetCurrentSku();
        boolean that_present_currentSku = other.isSetCurrentSku();
        if (this_present_currentSku || that_present_currentSku) {
            if (!this_present_currentSku || !that_present_currentSku) {
                return false;
            }
            // Both references are known to be non-null at this point, because the presence check
            // above returns early otherwise.
            if (!this.currentSku.equals(other.currentSku)) {
                return false;
            }
        }
        // Each primitive optional compares its flags first and its stored value only when both
        // flags are raised.
        boolean this_present_validUntil = isSetValidUntil();
        boolean that_present_validUntil = other.isSetValidUntil();
        if (this_present_validUntil || that_present_validUntil) {
            if (!this_present_validUntil || !that_present_validUntil) {
                return false;
            }
            if (this.validUntil != other.validUntil) {
                return false;
            }
        }
        boolean this_present_itunesReceiptRequested = isSetItunesReceiptRequested();
        boolean that_present_itunesReceiptRequested = other.isSetItunesReceiptRequested();
        if (this_present_itunesReceiptRequested || that_present_itunesReceiptRequested) {
            if (!this_present_itunesReceiptRequested || !that_present_itunesReceiptRequested) {
                return false;
            }
            if (this.itunesReceiptRequested != other.itunesReceiptRequested) {
                return false;
            }
        }
        boolean this_present_autoIncentive = isSetAutoIncentive();
        boolean that_present_autoIncentive = other.isSetAutoIncentive();
        if (this_present_autoIncentive || that_present_autoIncentive) {
            if (!this_present_autoIncentive || !that_present_autoIncentive) {
                return false;
            }
            if (this.autoIncentive != other.autoIncentive) {
                return false;
            }
        }
        boolean this_present_incentiveName = isSetIncentiveName();
        boolean that_present_incentiveName = other.isSetIncentiveName();
        if (this_present_incentiveName || that_present_incentiveName) {
            if (!this_present_incentiveName || !that_present_incentiveName) {
                return false;
            }
            if (!this.incentiveName.equals(other.incentiveName)) {
                return false;
            }
        }
        boolean this_present_premiumStatus = isSetPremiumStatus();
        boolean that_present_premiumStatus = other.isSetPremiumStatus();
        if (this_present_premiumStatus || that_present_premiumStatus) {
            if (!this_present_premiumStatus || !that_present_premiumStatus) {
                return false;
            }
            if (!this.premiumStatus.equals(other.premiumStatus)) {
                return false;
            }
        }
        boolean this_present_isFreeTrial = isSetIsFreeTrial();
        boolean that_present_isFreeTrial = other.isSetIsFreeTrial();
        if (this_present_isFreeTrial || that_present_isFreeTrial) {
            if (!this_present_isFreeTrial || !that_present_isFreeTrial) {
                return false;
            }
            if (this.isFreeTrial != other.isFreeTrial) {
                return false;
            }
        }
        boolean this_present_hasItunesDiscount = isSetHasItunesDiscount();
        boolean that_present_hasItunesDiscount = other.isSetHasItunesDiscount();
        if (this_present_hasItunesDiscount || that_present_hasItunesDiscount) {
            if (!this_present_hasItunesDiscount || !that_present_hasItunesDiscount) {
                return false;
            }
            if (this.hasItunesDiscount != other.hasItunesDiscount) {
                return false;
            }
        }
        boolean this_present_hasItunesFreeTrial = isSetHasItunesFreeTrial();
        boolean that_present_hasItunesFreeTrial = other.isSetHasItunesFreeTrial();
        if (this_present_hasItunesFreeTrial || that_present_hasItunesFreeTrial) {
            if (!this_present_hasItunesFreeTrial || !that_present_hasItunesFreeTrial) {
                return false;
            }
            if (this.hasItunesFreeTrial != other.hasItunesFreeTrial) {
                return false;
            }
        }
        boolean this_present_hasETFreeTrial = isSetHasETFreeTrial();
        boolean that_present_hasETFreeTrial = other.isSetHasETFreeTrial();
        if (this_present_hasETFreeTrial || that_present_hasETFreeTrial) {
            if (!this_present_hasETFreeTrial || !that_present_hasETFreeTrial) {
                return false;
            }
            if (this.hasETFreeTrial != other.hasETFreeTrial) {
                return false;
            }
        }
        boolean this_present_noticeType = isSetNoticeType();
        boolean that_present_noticeType = other.isSetNoticeType();
        if (this_present_noticeType || that_present_noticeType) {
            if (!this_present_noticeType || !that_present_noticeType) {
                return false;
            }
            // noticeType is compared with equals only after both references are confirmed
            // non-null.
            if (!this.noticeType.equals(other.noticeType)) {
                return false;
            }
        }
        boolean this_present_noticeExpirationDate = isSetNoticeExpirationDate();
        boolean that_present_noticeExpirationDate = other.isSetNoticeExpirationDate();
        if (this_present_noticeExpirationDate || that_present_noticeExpirationDate) {
            // The last field returns its result directly, applying the same three-way rule:
            // present on both sides with equal values.
            return this_present_noticeExpirationDate && that_present_noticeExpirationDate && this.noticeExpirationDate == other.noticeExpirationDate;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Returns the same constant for every instance, so any two objects that equals accepts
        // also agree on their hash code.
        return 0;
    }

    @Override
    public void read(com.evernote.thrift.protocol.TProtocol iprot) throws com.evernote.thrift.TException {
        // Reads struct begin, then loops over field headers until the stop marker. No field is
        // cleared beforehand, so any field missing from the stream keeps the value and flag it
        // already had.
        iprot.readStructBegin();
        while (true) {
            com.evernote.thrift.protocol.TField field = iprot.readFieldBegin();
            // Type 0 is the stop marker that writeFieldStop emits; any other type means a real
            // field whose id selects the case below.
            if (field.type != 0) {
                switch (field.id) {
                    case 1:
                        // Each case accepts only the type code that matches its read call and
                        // otherwise skips the value, so a field with an unexpected type is ignored
                        // instead of misread, and the stream stays aligned on the next header.
                        if (field.type != 10) {
                            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
                            break;
                        } else {
                            // Assigning and then raising the flag mirrors setCurrentTime; if the
                            // same id appears twice, the later value overwrites the earlier one.
                            this.currentTime = iprot.readI64();
                            setCurrentTimeIsSet(true);
                            break;
                        }
                    case 2:
                        if (field.type != 2) {
                            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
                            break;
                        } else {
                            this.currentlySubscribed = iprot.readBool();
                            setCurrentlySubscribedIsSet(true);
                            break;
                        }
                    case 3:
                        if (field.type != 2) {
                            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
                            break;
                        } else {
                            this.subscriptionRecurring = iprot.readBool();
                            setSubscriptionRecurringIsSet(true);
                            break;
                        }
                    case 4:
                        if (field.type != 10) {
                            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
                            break;
                        } else {
                            this.subscriptionExpirationDate = iprot.readI64();
                            setSubscriptionExpirationDateIsSet(true);
                            break;
                        }
                    case 5:
                        if (field.type != 2) {
                            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
                            break;
                        } else {
                            this.subscriptionPending = iprot.readBool();
                            setSubscriptionPendingIsSet(true);
                            break;
                        }
                    case 6:
                        if (field.type != 2) {
                            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
                            break;
                        } else {
                            this.subscriptionCancellationPending = iprot.readBool();
                            setSubscriptionCancellationPendingIsSet(true);
                            break;
                        }
                    case 7:
                        if (field.type != 14) {
                            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
                            break;
                        } else {
                            // The initial capacity is twice the announced size, so 3 elements give
                            // a capacity of 6. Each integer is mapped through
                            // ServiceLevel.findByValue, and repeated values collapse into a single
                            // entry.
                            com.evernote.thrift.protocol.TSet _set0 = iprot.readSetBegin();
                            this.serviceLevelsEligibleForPurchase = new HashSet<>(_set0.size * 2);
                            for (int _i1 = 0; _i1 < _set0.size; _i1++) {
                                this.serviceLevelsEligibleForPurchase.add(ServiceLevel.findByValue(iprot.readI32()));
                            }
                            // readSetEnd must follow the element loop to keep protocol calls
                            // balanced before the field ends.
                            iprot.readSetEnd();
                            break;
                        }
                    case 8:
                        if (field.type != 11) {
                            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
                            break;
                        } else {
                            // String fields take no flag; the non-null result of readString is
                            // what makes currentSku present.
                            this.currentSku = iprot.readString();
                            break;
                        }
                    case 9:
                        if (field.type != 10) {
                            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
                            break;
                        } else {
                            this.validUntil = iprot.readI64();
                            setValidUntilIsSet(true);
                            break;
                        }
                    case 10:
                        if (field.type != 2) {
                            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
                            break;
                        } else {
                            this.itunesReceiptRequested = iprot.readBool();
                            setItunesReceiptRequestedIsSet(true);
                            break;
                        }
                    case 11:
                        if (field.type != 2) {
                            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
                            break;
                        } else {
                            this.autoIncentive = iprot.readBool();
                            setAutoIncentiveIsSet(true);
                            break;
                        }
                    case 12:
                        if (field.type != 11) {
                            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
                            break;
                        } else {
                            this.incentiveName = iprot.readString();
                            break;
                        }
                    case 13:
                        if (field.type != 11) {
                            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
                            break;
                        } else {
                            this.premiumStatus = iprot.readString();
                            break;
                        }
                    case 14:
                        if (field.type != 2) {
                            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
                            break;
                        } else {
                            this.isFreeTrial = iprot.readBool();
                            setIsFreeTrialIsSet(true);
                            break;
                        }
                    case 15:
                        if (field.type != 2) {
                            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
                            break;
                        } else {
                            this.hasItunesDiscount = iprot.readBool();
                            setHasItunesDiscountIsSet(true);
                            break;
                        }
                    case 16:
                        if (field.type != 2) {
                            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
                            break;
                        } else {
                            this.hasItunesFreeTrial = iprot.readBool();
                            setHasItunesFreeTrialIsSet(true);
                            break;
                        }
                    case 17:
                        if (field.type != 2) {
                            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
                            break;
                        } else {
                            this.hasETFreeTrial = iprot.readBool();
                            setHasETFreeTrialIsSet(true);
                            break;
                        }
                    case 18:
                        if (field.type != 8) {
                            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
                            break;
                        } else {
                            // Stores whatever NoticeType.findByValue returns for the integer read,
                            // without a flag.
                            this.noticeType = NoticeType.findByValue(iprot.readI32());
                            break;
                        }
                    case 19:
                        if (field.type != 10) {
                            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
                            break;
                        } else {
                            this.noticeExpirationDate = iprot.readI64();
                            setNoticeExpirationDateIsSet(true);
                            break;
                        }
                    // An unknown id has its whole value skipped, so a stream carrying extra fields
                    // still parses the known ones.
                    default:
                        com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                // readFieldEnd runs after every field, including skipped and mismatched ones,
                // keeping the header and end calls paired.
                iprot.readFieldEnd();
            } else {
                // Runs only after the stop marker. validate then throws if a required field was
                // neither in the stream nor already set on this object, so reading into a reused
                // object can pass on old values.
                iprot.readStructEnd();
                validate();
                return;
            }
        }
    }

    @Override
    public void write(com.evernote.thrift.protocol.TProtocol oprot) throws com.evernote.thrift.TException {
        // Checking first means an incomplete object throws before writeStructBegin, so no partial
        // struct reaches the protocol.
        validate();
        oprot.writeStructBegin(STRUCT_DESC);
        // The five required primitives are written without checking flags, in id order, with
        // optional field 4 placed between ids 3 and 5.
        oprot.writeFieldBegin(CURRENT_TIME_FIELD_DESC);
        oprot.writeI64(this.currentTime);
        oprot.writeFieldEnd();
        oprot.writeFieldBegin(CURRENTLY_SUBSCRIBED_FIELD_DESC);
        oprot.writeBool(this.currentlySubscribed);
        oprot.writeFieldEnd();
        oprot.writeFieldBegin(SUBSCRIPTION_RECURRING_FIELD_DESC);
        oprot.writeBool(this.subscriptionRecurring);
        oprot.writeFieldEnd();
        // Only optional fields are guarded; a flag cleared after assignment keeps the value off
        // the wire even though it is still stored.
        if (isSetSubscriptionExpirationDate()) {
            oprot.writeFieldBegin(SUBSCRIPTION_EXPIRATION_DATE_FIELD_DESC);
            oprot.writeI64(this.subscriptionExpirationDate);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldBegin(SUBSCRIPTION_PENDING_FIELD_DESC);
        oprot.writeBool(this.subscriptionPending);
        oprot.writeFieldEnd();
        oprot.writeFieldBegin(SUBSCRIPTION_CANCELLATION_PENDING_FIELD_DESC);
        oprot.writeBool(this.subscriptionCancellationPending);
        oprot.writeFieldEnd();
        // A null check here is equivalent to isSetServiceLevelsEligibleForPurchase, and validate
        // has already ensured the set is non-null.
        if (this.serviceLevelsEligibleForPurchase != null) {
            oprot.writeFieldBegin(SERVICE_LEVELS_ELIGIBLE_FOR_PURCHASE_FIELD_DESC);
            // The set header declares element type code 8 and the element count, matching the
            // readI32 calls case 7 makes for each element.
            com.evernote.thrift.protocol.TSet _iter2 = new com.evernote.thrift.protocol.TSet((byte) 8, this.serviceLevelsEligibleForPurchase.size());
            oprot.writeSetBegin(_iter2);
            for (ServiceLevel _iter3 : this.serviceLevelsEligibleForPurchase) {
                // Writes each element's integer value, the inverse of read's readI32 followed by
                // ServiceLevel.findByValue.
                oprot.writeI32(_iter3.getValue());
            }
            oprot.writeSetEnd();
            oprot.writeFieldEnd();
        }
        // Omitting absent optional fields means a fresh object reading this stream leaves them
        // absent, so presence survives a write and read round trip as equals sees it.
        if (isSetCurrentSku()) {
            oprot.writeFieldBegin(CURRENT_SKU_FIELD_DESC);
            oprot.writeString(this.currentSku);
            oprot.writeFieldEnd();
        }
        if (isSetValidUntil()) {
            oprot.writeFieldBegin(VALID_UNTIL_FIELD_DESC);
            oprot.writeI64(this.validUntil);
            oprot.writeFieldEnd();
        }
        if (isSetItunesReceiptRequested()) {
            oprot.writeFieldBegin(ITUNES_RECEIPT_REQUESTED_FIELD_DESC);
            oprot.writeBool(this.itunesReceiptRequested);
            oprot.writeFieldEnd();
        }
        if (isSetAutoIncentive()) {
            oprot.writeFieldBegin(AUTO_INCENTIVE_FIELD_DESC);
            oprot.writeBool(this.autoIncentive);
            oprot.writeFieldEnd();
        }
        if (isSetIncentiveName()) {
            oprot.writeFieldBegin(INCENTIVE_NAME_FIELD_DESC);
            oprot.writeString(this.incentiveName);
            oprot.writeFieldEnd();
        }
        if (isSetPremiumStatus()) {
            oprot.writeFieldBegin(PREMIUM_STATUS_FIELD_DESC);
            oprot.writeString(this.premiumStatus);
            oprot.writeFieldEnd();
        }
        if (isSetIsFreeTrial()) {
            oprot.writeFieldBegin(IS_FREE_TRIAL_FIELD_DESC);
            oprot.writeBool(this.isFreeTrial);
            oprot.writeFieldEnd();
        }
        if (isSetHasItunesDiscount()) {
            oprot.writeFieldBegin(HAS_ITUNES_DISCOUNT_FIELD_DESC);
            oprot.writeBool(this.hasItunesDiscount);
            oprot.writeFieldEnd();
        }
        if (isSetHasItunesFreeTrial()) {
            oprot.writeFieldBegin(HAS_ITUNES_FREE_TRIAL_FIELD_DESC);
            oprot.writeBool(this.hasItunesFreeTrial);
            oprot.writeFieldEnd();
        }
        if (isSetHasETFreeTrial()) {
            oprot.writeFieldBegin(HAS_ET_FREE_TRIAL_FIELD_DESC);
            oprot.writeBool(this.hasETFreeTrial);
            oprot.writeFieldEnd();
        }
        if (isSetNoticeType()) {
            oprot.writeFieldBegin(NOTICE_TYPE_FIELD_DESC);
            // noticeType goes out as its integer value, which case 18 turns back into a
            // NoticeType.
            oprot.writeI32(this.noticeType.getValue());
            oprot.writeFieldEnd();
        }
        if (isSetNoticeExpirationDate()) {
            oprot.writeFieldBegin(NOTICE_EXPIRATION_DATE_FIELD_DESC);
            oprot.writeI64(this.noticeExpirationDate);
            oprot.writeFieldEnd();
        }
        // Emits the type-0 marker that ends read's loop, then closes the struct.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    /**
     * Copies the flags first, so every primitive keeps its presence as well as its value.
     */
    public SubscriptionInfo(SubscriptionInfo other) {
        // Both flag arrays have 14 entries, so the whole array is copied.
        System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
        this.currentTime = other.currentTime;
        this.currentlySubscribed = other.currentlySubscribed;
        this.subscriptionRecurring = other.subscriptionRecurring;
        this.subscriptionExpirationDate = other.subscriptionExpirationDate;
        this.subscriptionPending = other.subscriptionPending;
        this.subscriptionCancellationPending = other.subscriptionCancellationPending;
        // The set is rebuilt into a new HashSet, so adding or removing on the copy leaves the
        // original untouched; the ServiceLevel elements themselves are shared.
        if (other.isSetServiceLevelsEligibleForPurchase()) {
            Set<ServiceLevel> __this__serviceLevelsEligibleForPurchase = new HashSet<>();
            for (ServiceLevel other_element : other.serviceLevelsEligibleForPurchase) {
                __this__serviceLevelsEligibleForPurchase.add(other_element);
            }
            this.serviceLevelsEligibleForPurchase = __this__serviceLevelsEligibleForPurchase;
        }
        // String and noticeType references are shared rather than duplicated; when other holds
        // null, the field here stays null as the default.
        if (other.isSetCurrentSku()) {
            this.currentSku = other.currentSku;
        }
        // Primitives are copied whatever their flags say; since the flag array was copied too,
        // presence matches the source.
        this.validUntil = other.validUntil;
        this.itunesReceiptRequested = other.itunesReceiptRequested;
        this.autoIncentive = other.autoIncentive;
        if (other.isSetIncentiveName()) {
            this.incentiveName = other.incentiveName;
        }
        if (other.isSetPremiumStatus()) {
            this.premiumStatus = other.premiumStatus;
        }
        this.isFreeTrial = other.isFreeTrial;
        this.hasItunesDiscount = other.hasItunesDiscount;
        this.hasItunesFreeTrial = other.hasItunesFreeTrial;
        this.hasETFreeTrial = other.hasETFreeTrial;
        if (other.isSetNoticeType()) {
            this.noticeType = other.noticeType;
        }
        this.noticeExpirationDate = other.noticeExpirationDate;
    }

    /**
     * Checks the six required fields in a fixed order and throws at the first missing one, so the
     * message names a single field. A fresh object fails on currentTime even when all six are
     * missing.
     */
    public void validate() throws com.evernote.thrift.TException {
        // Only flags are consulted: a field set to 0 with setCurrentTime passes, while one cleared
        // with setCurrentTimeIsSet(false) fails despite its stored value.
        if (!isSetCurrentTime()) {
            throw new com.evernote.thrift.protocol.TProtocolException("Required field 'currentTime' is unset! Struct:" + toString());
        } else if (!isSetCurrentlySubscribed()) {
            throw new com.evernote.thrift.protocol.TProtocolException("Required field 'currentlySubscribed' is unset! Struct:" + toString());
        } else if (!isSetSubscriptionRecurring()) {
            throw new com.evernote.thrift.protocol.TProtocolException("Required field 'subscriptionRecurring' is unset! Struct:" + toString());
        } else if (!isSetSubscriptionPending()) {
            throw new com.evernote.thrift.protocol.TProtocolException("Required field 'subscriptionPending' is unset! Struct:" + toString());
        } else if (!isSetSubscriptionCancellationPending()) {
            throw new com.evernote.thrift.protocol.TProtocolException("Required field 'subscriptionCancellationPending' is unset! Struct:" + toString());
        } else if (!isSetServiceLevelsEligibleForPurchase()) {
            throw new com.evernote.thrift.protocol.TProtocolException("Required field 'serviceLevelsEligibleForPurchase' is unset! Struct:" + toString());
        }
    }
}
