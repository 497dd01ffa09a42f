/*
 * Holds a set of server-provided settings as a Thrift struct and moves it to and from a Thrift
 * protocol stream. Four strings (serviceHost, marketingUrl, supportUrl, accountEmailDomain) are
 * required. The other strings and the four LocalizedString messages are optional and count as
 * present when non-null. The fifteen booleans count as present only when their slot in issetVector
 * is true. read fills fields from a stream by field id and write emits only present fields in
 * ascending id order; both call validate, so an instance lacking a required string makes either
 * one throw, and equals compares field by field using the same presence rules.
 */
package api.auth;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolException;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

public class BootstrapSettings implements TBase<BootstrapSettings> {
    /**
     * structDesc names the struct when write opens it. Each descriptor below pairs a field name
     * with its wire type and numeric id. Those ids must agree with the literal case labels in
     * read, because write takes its ids from these descriptors while read matches on the numbers.
     */
    private static final TStruct structDesc = new TStruct("BootstrapSettings");
    private static final TField serviceHostField = new TField("serviceHost", TType.STRING, (short) 1);
    private static final TField marketingUrlField = new TField("marketingUrl", TType.STRING, (short) 2);
    private static final TField supportUrlField = new TField("supportUrl", TType.STRING, (short) 3);
    private static final TField accountEmailDomainField = new TField("accountEmailDomain", TType.STRING, (short) 4);
    /**
     * cardscanUrl and announcementsUrl carry ids 14 and 15 although they are declared next to the
     * id 1 to 4 strings. The id, not the declaration order, decides both the read case and the
     * place in write's output, which emits them right after id 13.
     */
    private static final TField cardscanUrlField = new TField("cardscanUrl", TType.STRING, (short) 14);
    private static final TField announcementsUrlField = new TField("announcementsUrl", TType.STRING, (short) 15);
    private static final TField enableFacebookSharingField = new TField("enableFacebookSharing", TType.BOOL, (short) 5);
    private static final TField enableGiftSubscriptionsField = new TField("enableGiftSubscriptions", TType.BOOL, (short) 6);
    private static final TField enableSupportTicketsField = new TField("enableSupportTickets", TType.BOOL, (short) 7);
    private static final TField enableSharedNotebooksField = new TField("enableSharedNotebooks", TType.BOOL, (short) 8);
    private static final TField enableSingleAlneMexField = new TField("enableSingleAlneMex", TType.BOOL, (short) 9);
    private static final TField enableSponsoredAccountsField = new TField("enableSponsoredAccounts", TType.BOOL, (short) 10);
    private static final TField enableTwitterSharingField = new TField("enableTwitterSharing", TType.BOOL, (short) 11);
    private static final TField enableLinkedInSharingField = new TField("enableLinkedInSharing", TType.BOOL, (short) 12);
    private static final TField enablePublicNotebooksField = new TField("enablePublicNotebooks", TType.BOOL, (short) 13);
    private static final TField enableGoogleField = new TField("enableGoogle", TType.BOOL, (short) 16);
    private static final TField isShowYXRegisterField = new TField("isShowYXRegister", TType.BOOL, (short) 17);
    private static final TField isShowYXLoginField = new TField("isShowYXLogin", TType.BOOL, (short) 18);
    private static final TField isShowENRegisterField = new TField("isShowENRegister", TType.BOOL, (short) 19);
    /**
     * The four message fields use the STRUCT wire type, so their contents are encoded by
     * LocalizedString's own write and decoded by its own read.
     */
    private static final TField YXRegisterViewMsgField = new TField("YXRegisterViewMsg", TType.STRUCT, (short) 20);
    private static final TField YXLoginViewMsgField = new TField("YXLoginViewMsg", TType.STRUCT, (short) 21);
    private static final TField isShowENLoginField = new TField("isShowENLogin", TType.BOOL, (short) 22);
    private static final TField ENLoginViewMsgField = new TField("ENLoginViewMsg", TType.STRUCT, (short) 23);
    private static final TField YXLoginENEntranceMsgField = new TField("YXLoginENEntranceMsg", TType.STRUCT, (short) 24);
    private static final TField webUiUrlField = new TField("webUiUrl", TType.STRING, (short) 25);
    private static final TField configUrlField = new TField("configUrl", TType.STRING, (short) 26);
    private static final TField shareEnabledField = new TField("shareEnabled", TType.BOOL, (short) 27);
    /**
     * Reference-typed fields have no issetVector slot: null means absent. Assigning null through a
     * setter is therefore how one of them is cleared.
     */
    private LocalizedString ENLoginViewMsg;
    private LocalizedString YXLoginENEntranceMsg;
    private LocalizedString YXLoginViewMsg;
    private LocalizedString YXRegisterViewMsg;
    private String accountEmailDomain;
    private String announcementsUrl;
    private String cardscanUrl;
    private String configUrl;
    /**
     * Primitive booleans default to false, so their value alone cannot tell an absent field from
     * one set to false; issetVector records presence for each of them.
     */
    private boolean enableFacebookSharing;
    private boolean enableGiftSubscriptions;
    private boolean enableGoogle;
    private boolean enableLinkedInSharing;
    private boolean enablePublicNotebooks;
    private boolean enableSharedNotebooks;
    private boolean enableSingleAlneMex;
    private boolean enableSponsoredAccounts;
    private boolean enableSupportTickets;
    private boolean enableTwitterSharing;
    private boolean isShowENLogin;
    private boolean isShowENRegister;
    private boolean isShowYXLogin;
    private boolean isShowYXRegister;
    private boolean shareEnabled;
    private String webUiUrl;
    /**
     * One presence flag per boolean field, 15 in all. Slots run in setter order: 0
     * enableFacebookSharing, 1 enableGiftSubscriptions, 2 enableSupportTickets, 3
     * enableSharedNotebooks, 4 enableSingleAlneMex, 5 enableSponsoredAccounts, 6
     * enableTwitterSharing, 7 enableLinkedInSharing, 8 enablePublicNotebooks, 9 enableGoogle, 10
     * isShowYXRegister, 11 isShowYXLogin, 12 isShowENRegister, 13 isShowENLogin, 14 shareEnabled.
     * A new boolean field needs a new slot and a larger array, or it will share or overrun an
     * index.
     */
    private boolean[] issetVector = new boolean[15];
    /**
     * With accountEmailDomain, these are the four strings that validate demands, so they must be
     * non-null before read can finish or write can start.
     */
    private String serviceHost;
    private String marketingUrl;
    private String supportUrl;

    /**
     * Leaves every field absent, with references null and every issetVector slot false. validate
     * rejects this instance until the four required strings are assigned.
     */
    public BootstrapSettings() {
    }

    /**
     * Fills only the four fields that validate requires. Passing null for any of them still builds
     * the object, but the next write or validate call throws. this() runs the empty constructor
     * first, so the other fields start absent as well.
     */
    public BootstrapSettings(String serviceHost, String marketingUrl, String supportUrl, String accountEmailDomain) {
        this();
        this.serviceHost = serviceHost;
        this.marketingUrl = marketingUrl;
        this.supportUrl = supportUrl;
        this.accountEmailDomain = accountEmailDomain;
    }

    @Override
    public int hashCode() {
        return 0;
    }

    @Override
    public boolean equals(Object that) {
        // z is used only by the final shareEnabled check. There it records whether both sides have
        // the field and the two values agree.
        boolean z = false;
        // A null argument fails instanceof and returns false before any field is read.
        if (!(that instanceof BootstrapSettings)) {
            return false;
        }
        if (this == that) {
            return true;
        }
        BootstrapSettings other = (BootstrapSettings) that;
        // Each block below follows one rule. If neither side has the field it is skipped; if only
        // one side has it the objects differ; if both have it the values must match. Example: this
        // serviceHost "a" and the other's null gives (true || false) && (false || true), which is
        // true, so false is returned. Presence for strings and structs means non-null, so equals
        // is never called on null.
        boolean serviceHostTest = isSetServiceHost();
        boolean otherServiceHostTest = other.isSetServiceHost();
        if ((serviceHostTest || otherServiceHostTest) && (!serviceHostTest || !otherServiceHostTest || !this.serviceHost.equals(other.serviceHost))) {
            return false;
        }
        boolean marketingUrlTest = isSetMarketingUrl();
        boolean otherMarketingUrlTest = other.isSetMarketingUrl();
        if ((marketingUrlTest || otherMarketingUrlTest) && (!marketingUrlTest || !otherMarketingUrlTest || !this.marketingUrl.equals(other.marketingUrl))) {
            return false;
        }
        boolean supportUrlTest = isSetSupportUrl();
        boolean otherSupportUrlTest = other.isSetSupportUrl();
        if ((supportUrlTest || otherSupportUrlTest) && (!supportUrlTest || !otherSupportUrlTest || !this.supportUrl.equals(other.supportUrl))) {
            return false;
        }
        boolean accountEmailDomainTest = isSetAccountEmailDomain();
        boolean otherAccountEmailDomainTest = other.isSetAccountEmailDomain();
        if ((accountEmailDomainTest || otherAccountEmailDomainTest) && (!accountEmailDomainTest || !otherAccountEmailDomainTest || !this.accountEmailDomain.equals(other.accountEmailDomain))) {
            return false;
        }
        boolean cardscanUrlTest = isSetCardscanUrl();
        boolean otherCardscanUrlTest = other.isSetCardscanUrl();
        if ((cardscanUrlTest || otherCardscanUrlTest) && (!cardscanUrlTest || !otherCardscanUrlTest || !this.cardscanUrl.equals(other.cardscanUrl))) {
            return false;
        }
        boolean announcementsUrlTest = isSetAnnouncementsUrl();
        boolean otherAnnouncementsUrlTest = other.isSetAnnouncementsUrl();
        if ((announcementsUrlTest || otherAnnouncementsUrlTest) && (!announcementsUrlTest || !otherAnnouncementsUrlTest || !this.announcementsUrl.equals(other.announcementsUrl))) {
            return false;
        }
        // From here booleans are compared with ==, with presence taken from issetVector. Two
        // instances both holding false are unequal when only one of them has the slot marked.
        boolean enableFacebookSharingTest = isSetEnableFacebookSharing();
        boolean otherEnableFacebookSharingTest = other.isSetEnableFacebookSharing();
        if ((enableFacebookSharingTest || otherEnableFacebookSharingTest) && (!enableFacebookSharingTest || !otherEnableFacebookSharingTest || this.enableFacebookSharing != other.enableFacebookSharing)) {
            return false;
        }
        boolean enableGiftSubscriptionsTest = isSetEnableGiftSubscriptions();
        boolean otherEnableGiftSubscriptionsTest = other.isSetEnableGiftSubscriptions();
        if ((enableGiftSubscriptionsTest || otherEnableGiftSubscriptionsTest) && (!enableGiftSubscriptionsTest || !otherEnableGiftSubscriptionsTest || this.enableGiftSubscriptions != other.enableGiftSubscriptions)) {
            return false;
        }
        boolean enableSupportTicketsTest = isSetEnableSupportTickets();
        boolean otherEnableSupportTicketsTest = other.isSetEnableSupportTickets();
        if ((enableSupportTicketsTest || otherEnableSupportTicketsTest) && (!enableSupportTicketsTest || !otherEnableSupportTicketsTest || this.enableSupportTickets != other.enableSupportTickets)) {
            return false;
        }
        boolean enableSharedNotebooksTest = isSetEnableSharedNotebooks();
        boolean otherEnableSharedNotebooksTest = other.isSetEnableSharedNotebooks();
        if ((enableSharedNotebooksTest || otherEnableSharedNotebooksTest) && (!enableSharedNotebooksTest || !otherEnableSharedNotebooksTest || this.enableSharedNotebooks != other.enableSharedNotebooks)) {
            return false;
        }
        boolean enableSingleAlneMexTest = isSetEnableSingleAlneMex();
        boolean otherEnableSingleAlneMexTest = other.isSetEnableSingleAlneMex();
        if ((enableSingleAlneMexTest || otherEnableSingleAlneMexTest) && (!enableSingleAlneMexTest || !otherEnableSingleAlneMexTest || this.enableSingleAlneMex != other.enableSingleAlneMex)) {
            return false;
        }
        boolean enableSponsoredAccountsTest = isSetEnableSponsoredAccounts();
        boolean otherEnableSponsoredAccountsTest = other.isSetEnableSponsoredAccounts();
        if ((enableSponsoredAccountsTest || otherEnableSponsoredAccountsTest) && (!enableSponsoredAccountsTest || !otherEnableSponsoredAccountsTest || this.enableSponsoredAccounts != other.enableSponsoredAccounts)) {
            return false;
        }
        boolean enableTwitterSharingTest = isSetEnableTwitterSharing();
        boolean otherEnableTwitterSharingTest = other.isSetEnableTwitterSharing();
        if ((enableTwitterSharingTest || otherEnableTwitterSharingTest) && (!enableTwitterSharingTest || !otherEnableTwitterSharingTest || this.enableTwitterSharing != other.enableTwitterSharing)) {
            return false;
        }
        boolean enableLinkedInSharingTest = isSetEnableLinkedInSharing();
        boolean otherEnableLinkedInSharingTest = other.isSetEnableLinkedInSharing();
        if ((enableLinkedInSharingTest || otherEnableLinkedInSharingTest) && (!enableLinkedInSharingTest || !otherEnableLinkedInSharingTest || this.enableLinkedInSharing != other.enableLinkedInSharing)) {
            return false;
        }
        boolean enablePublicNotebooksTest = isSetEnablePublicNotebooks();
        boolean otherEnablePublicNotebooksTest = other.isSetEnablePublicNotebooks();
        if ((enablePublicNotebooksTest || otherEnablePublicNotebooksTest) && (!enablePublicNotebooksTest || !otherEnablePublicNotebooksTest || this.enablePublicNotebooks != other.enablePublicNotebooks)) {
            return false;
        }
        boolean enableGoogleTest = isSetEnableGoogle();
        boolean otherEnableGoogleTest = other.isSetEnableGoogle();
        if ((enableGoogleTest || otherEnableGoogleTest) && (!enableGoogleTest || !otherEnableGoogleTest || this.enableGoogle != other.enableGoogle)) {
            return false;
        }
        boolean isShowYXRegisterTest = isSetIsShowYXRegister();
        boolean otherIsShowYXRegisterTest = other.isSetIsShowYXRegister();
        if ((isShowYXRegisterTest || otherIsShowYXRegisterTest) && (!isShowYXRegisterTest || !otherIsShowYXRegisterTest || this.isShowYXRegister != other.isShowYXRegister)) {
            return false;
        }
        boolean isShowYXLoginTest = isSetIsShowYXLogin();
        boolean otherIsShowYXLoginTest = other.isSetIsShowYXLogin();
        if ((isShowYXLoginTest || otherIsShowYXLoginTest) && (!isShowYXLoginTest || !otherIsShowYXLoginTest || this.isShowYXLogin != other.isShowYXLogin)) {
            return false;
        }
        boolean isShowENRegisterTest = isSetIsShowENRegister();
        boolean otherIsShowENRegisterTest = other.isSetIsShowENRegister();
        if ((isShowENRegisterTest || otherIsShowENRegisterTest) && (!isShowENRegisterTest || !otherIsShowENRegisterTest || this.isShowENRegister != other.isShowENRegister)) {
            return false;
        }
        // LocalizedString.equals decides these struct comparisons. The presence tests ahead of it
        // keep the call from running on an absent field.
        boolean YXRegisterViewMsgTest = isSetYXRegisterViewMsg();
        boolean otherYXRegisterViewMsgTest = other.isSetYXRegisterViewMsg();
        if ((YXRegisterViewMsgTest || otherYXRegisterViewMsgTest) && (!YXRegisterViewMsgTest || !otherYXRegisterViewMsgTest || !this.YXRegisterViewMsg.equals(other.YXRegisterViewMsg))) {
            return false;
        }
        boolean YXLoginViewMsgTest = isSetYXLoginViewMsg();
        boolean otherYXLoginViewMsgTest = other.isSetYXLoginViewMsg();
        if ((YXLoginViewMsgTest || otherYXLoginViewMsgTest) && (!YXLoginViewMsgTest || !otherYXLoginViewMsgTest || !this.YXLoginViewMsg.equals(other.YXLoginViewMsg))) {
            return false;
        }
        boolean isShowENLoginTest = isSetIsShowENLogin();
        boolean otherIsShowENLoginTest = other.isSetIsShowENLogin();
        if ((isShowENLoginTest || otherIsShowENLoginTest) && (!isShowENLoginTest || !otherIsShowENLoginTest || this.isShowENLogin != other.isShowENLogin)) {
            return false;
        }
        boolean ENLoginViewMsgTest = isSetENLoginViewMsg();
        boolean otherENLoginViewMsgTest = other.isSetENLoginViewMsg();
        if ((ENLoginViewMsgTest || otherENLoginViewMsgTest) && (!ENLoginViewMsgTest || !otherENLoginViewMsgTest || !this.ENLoginViewMsg.equals(other.ENLoginViewMsg))) {
            return false;
        }
        boolean YXLoginENEntranceMsgTest = isSetYXLoginENEntranceMsg();
        boolean otherYXLoginENEntranceMsgTest = other.isSetYXLoginENEntranceMsg();
        if ((YXLoginENEntranceMsgTest || otherYXLoginENEntranceMsgTest) && (!YXLoginENEntranceMsgTest || !otherYXLoginENEntranceMsgTest || !this.YXLoginENEntranceMsg.equals(other.YXLoginENEntranceMsg))) {
            return false;
        }
        boolean webUiUrlTest = isSetWebUiUrl();
        boolean otherWebUiUrlTest = other.isSetWebUiUrl();
        if ((webUiUrlTest || otherWebUiUrlTest) && (!webUiUrlTest || !otherWebUiUrlTest || !this.webUiUrl.equals(other.webUiUrl))) {
            return false;
        }
        boolean configUrlTest = isSetConfigUrl();
        boolean otherConfigUrlTest = other.isSetConfigUrl();
        if ((configUrlTest || otherConfigUrlTest) && (!configUrlTest || !otherConfigUrlTest || !this.configUrl.equals(other.configUrl))) {
            return false;
        }
        boolean shareEnabledTest = isSetShareEnabled();
        boolean otherShareEnabledTest = other.isSetShareEnabled();
        // Same rule as the other blocks, written with a nested if. z turns true only when both
        // sides have shareEnabled and the values agree; otherwise, with either side set, the
        // method returns false.
        if (shareEnabledTest || otherShareEnabledTest) {
            if (shareEnabledTest && otherShareEnabledTest && this.shareEnabled == other.shareEnabled) {
                z = true;
            }
            if (!z) {
                return false;
            }
        }
        // Reached only when all 27 fields have passed their presence-and-value checks.
        return true;
    }

    /**
     * Returns null when the field is absent, for example on an instance built with the no-argument
     * constructor.
     */
    public String getServiceHost() {
        return this.serviceHost;
    }

    /**
     * Assigning null here makes the field absent again, which validate rejects because serviceHost
     * is required.
     */
    public void setServiceHost(String serviceHost) {
        this.serviceHost = serviceHost;
    }

    /**
     * Presence for a string field is only a null test, so an empty string still counts as set and
     * passes validate.
     */
    public boolean isSetServiceHost() {
        return this.serviceHost != null;
    }

    /**
     * Only a false argument has an effect, clearing the field to null. true changes nothing,
     * because presence of a reference field comes from its value, not from a flag.
     */
    public void setServiceHostIsSet(boolean set) {
        if (!set) {
            this.serviceHost = null;
        }
    }

    public String getMarketingUrl() {
        return this.marketingUrl;
    }

    public void setMarketingUrl(String marketingUrl) {
        this.marketingUrl = marketingUrl;
    }

    public boolean isSetMarketingUrl() {
        return this.marketingUrl != null;
    }

    public void setMarketingUrlIsSet(boolean set) {
        if (!set) {
            this.marketingUrl = null;
        }
    }

    public String getSupportUrl() {
        return this.supportUrl;
    }

    public void setSupportUrl(String supportUrl) {
        this.supportUrl = supportUrl;
    }

    public boolean isSetSupportUrl() {
        return this.supportUrl != null;
    }

    public void setSupportUrlIsSet(boolean set) {
        if (!set) {
            this.supportUrl = null;
        }
    }

    public String getAccountEmailDomain() {
        return this.accountEmailDomain;
    }

    /**
     * Required like serviceHost: the constructor's fourth argument lands here, and clearing it
     * makes validate fail.
     */
    public void setAccountEmailDomain(String accountEmailDomain) {
        this.accountEmailDomain = accountEmailDomain;
    }

    public boolean isSetAccountEmailDomain() {
        return this.accountEmailDomain != null;
    }

    public void setAccountEmailDomainIsSet(boolean set) {
        if (!set) {
            this.accountEmailDomain = null;
        }
    }

    public String getCardscanUrl() {
        return this.cardscanUrl;
    }

    /**
     * Optional field. A null here drops it from write's output without failing validate.
     */
    public void setCardscanUrl(String cardscanUrl) {
        this.cardscanUrl = cardscanUrl;
    }

    public boolean isSetCardscanUrl() {
        return this.cardscanUrl != null;
    }

    public void setCardscanUrlIsSet(boolean set) {
        if (!set) {
            this.cardscanUrl = null;
        }
    }

    public String getAnnouncementsUrl() {
        return this.announcementsUrl;
    }

    public void setAnnouncementsUrl(String announcementsUrl) {
        this.announcementsUrl = announcementsUrl;
    }

    public boolean isSetAnnouncementsUrl() {
        return this.announcementsUrl != null;
    }

    public void setAnnouncementsUrlIsSet(boolean set) {
        if (!set) {
            this.announcementsUrl = null;
        }
    }

    /**
     * Returns false both when the flag was never set and when it was set to false. The matching
     * isSet method tells the two apart.
     */
    public boolean isEnableFacebookSharing() {
        return this.enableFacebookSharing;
    }

    /**
     * Storing the value and marking slot 0 together stops write and equals from treating an
     * assigned false as absent.
     */
    public void setEnableFacebookSharing(boolean enableFacebookSharing) {
        this.enableFacebookSharing = enableFacebookSharing;
        setEnableFacebookSharingIsSet(true);
    }

    public boolean isSetEnableFacebookSharing() {
        return this.issetVector[0];
    }

    /**
     * Clearing the slot leaves the stored value untouched: write then omits the field and equals
     * ignores it. A later call with true makes the old value present again without assigning it.
     */
    public void setEnableFacebookSharingIsSet(boolean set) {
        this.issetVector[0] = set;
    }

    public boolean isEnableGiftSubscriptions() {
        return this.enableGiftSubscriptions;
    }

    public void setEnableGiftSubscriptions(boolean enableGiftSubscriptions) {
        this.enableGiftSubscriptions = enableGiftSubscriptions;
        setEnableGiftSubscriptionsIsSet(true);
    }

    public boolean isSetEnableGiftSubscriptions() {
        return this.issetVector[1];
    }

    public void setEnableGiftSubscriptionsIsSet(boolean set) {
        this.issetVector[1] = set;
    }

    public boolean isEnableSupportTickets() {
        return this.enableSupportTickets;
    }

    /**
     * Slot 2 carries wire id 7. For ids 5 through 13 the slot is the id minus 5.
     */
    public void setEnableSupportTickets(boolean enableSupportTickets) {
        this.enableSupportTickets = enableSupportTickets;
        setEnableSupportTicketsIsSet(true);
    }

    public boolean isSetEnableSupportTickets() {
        return this.issetVector[2];
    }

    public void setEnableSupportTicketsIsSet(boolean set) {
        this.issetVector[2] = set;
    }

    public boolean isEnableSharedNotebooks() {
        return this.enableSharedNotebooks;
    }

    public void setEnableSharedNotebooks(boolean enableSharedNotebooks) {
        this.enableSharedNotebooks = enableSharedNotebooks;
        setEnableSharedNotebooksIsSet(true);
    }

    public boolean isSetEnableSharedNotebooks() {
        return this.issetVector[3];
    }

    public void setEnableSharedNotebooksIsSet(boolean set) {
        this.issetVector[3] = set;
    }

    public boolean isEnableSingleAlneMex() {
        return this.enableSingleAlneMex;
    }

    public void setEnableSingleAlneMex(boolean enableSingleAlneMex) {
        this.enableSingleAlneMex = enableSingleAlneMex;
        setEnableSingleAlneMexIsSet(true);
    }

    public boolean isSetEnableSingleAlneMex() {
        return this.issetVector[4];
    }

    public void setEnableSingleAlneMexIsSet(boolean set) {
        this.issetVector[4] = set;
    }

    public boolean isEnableSponsoredAccounts() {
        return this.enableSponsoredAccounts;
    }

    public void setEnableSponsoredAccounts(boolean enableSponsoredAccounts) {
        this.enableSponsoredAccounts = enableSponsoredAccounts;
        setEnableSponsoredAccountsIsSet(true);
    }

    public boolean isSetEnableSponsoredAccounts() {
        return this.issetVector[5];
    }

    public void setEnableSponsoredAccountsIsSet(boolean set) {
        this.issetVector[5] = set;
    }

    public boolean isEnableTwitterSharing() {
        return this.enableTwitterSharing;
    }

    public void setEnableTwitterSharing(boolean enableTwitterSharing) {
        this.enableTwitterSharing = enableTwitterSharing;
        setEnableTwitterSharingIsSet(true);
    }

    public boolean isSetEnableTwitterSharing() {
        return this.issetVector[6];
    }

    public void setEnableTwitterSharingIsSet(boolean set) {
        this.issetVector[6] = set;
    }

    public boolean isEnableLinkedInSharing() {
        return this.enableLinkedInSharing;
    }

    public void setEnableLinkedInSharing(boolean enableLinkedInSharing) {
        this.enableLinkedInSharing = enableLinkedInSharing;
        setEnableLinkedInSharingIsSet(true);
    }

    public boolean isSetEnableLinkedInSharing() {
        return this.issetVector[7];
    }

    public void setEnableLinkedInSharingIsSet(boolean set) {
        this.issetVector[7] = set;
    }

    public boolean isEnablePublicNotebooks() {
        return this.enablePublicNotebooks;
    }

    /**
     * Slot 8 with id 13 is the last boolean where the slot equals the id minus 5.
     */
    public void setEnablePublicNotebooks(boolean enablePublicNotebooks) {
        this.enablePublicNotebooks = enablePublicNotebooks;
        setEnablePublicNotebooksIsSet(true);
    }

    public boolean isSetEnablePublicNotebooks() {
        return this.issetVector[8];
    }

    public void setEnablePublicNotebooksIsSet(boolean set) {
        this.issetVector[8] = set;
    }

    public boolean isEnableGoogle() {
        return this.enableGoogle;
    }

    /**
     * Slot 9 belongs to wire id 16. The slots follow setter order, not wire ids, so the two
     * numberings diverge from here: ids 14 and 15 are strings and get no slot.
     */
    public void setEnableGoogle(boolean enableGoogle) {
        this.enableGoogle = enableGoogle;
        setEnableGoogleIsSet(true);
    }

    public boolean isSetEnableGoogle() {
        return this.issetVector[9];
    }

    public void setEnableGoogleIsSet(boolean set) {
        this.issetVector[9] = set;
    }

    public boolean isIsShowYXRegister() {
        return this.isShowYXRegister;
    }

    /**
     * Slot 10 holds wire id 17, continuing the offset of 7 that starts at enableGoogle (slot 9, id
     * 16) and runs through id 19 at slot 12.
     */
    public void setIsShowYXRegister(boolean isShowYXRegister) {
        this.isShowYXRegister = isShowYXRegister;
        setIsShowYXRegisterIsSet(true);
    }

    public boolean isSetIsShowYXRegister() {
        return this.issetVector[10];
    }

    public void setIsShowYXRegisterIsSet(boolean set) {
        this.issetVector[10] = set;
    }

    public boolean isIsShowYXLogin() {
        return this.isShowYXLogin;
    }

    public void setIsShowYXLogin(boolean isShowYXLogin) {
        this.isShowYXLogin = isShowYXLogin;
        setIsShowYXLoginIsSet(true);
    }

    public boolean isSetIsShowYXLogin() {
        return this.issetVector[11];
    }

    public void setIsShowYXLoginIsSet(boolean set) {
        this.issetVector[11] = set;
    }

    public boolean isIsShowENRegister() {
        return this.isShowENRegister;
    }

    public void setIsShowENRegister(boolean isShowENRegister) {
        this.isShowENRegister = isShowENRegister;
        setIsShowENRegisterIsSet(true);
    }

    public boolean isSetIsShowENRegister() {
        return this.issetVector[12];
    }

    public void setIsShowENRegisterIsSet(boolean set) {
        this.issetVector[12] = set;
    }

    public LocalizedString getYXRegisterViewMsg() {
        return this.YXRegisterViewMsg;
    }

    /**
     * Stores the reference as given. Later changes to the passed LocalizedString object therefore
     * show up in this instance, in equals and in write's output.
     */
    public void setYXRegisterViewMsg(LocalizedString YXRegisterViewMsg) {
        this.YXRegisterViewMsg = YXRegisterViewMsg;
    }

    public boolean isSetYXRegisterViewMsg() {
        return this.YXRegisterViewMsg != null;
    }

    public void setYXRegisterViewMsgIsSet(boolean set) {
        if (!set) {
            this.YXRegisterViewMsg = null;
        }
    }

    public LocalizedString getYXLoginViewMsg() {
        return this.YXLoginViewMsg;
    }

    public void setYXLoginViewMsg(LocalizedString YXLoginViewMsg) {
        this.YXLoginViewMsg = YXLoginViewMsg;
    }

    public boolean isSetYXLoginViewMsg() {
        return this.YXLoginViewMsg != null;
    }

    public void setYXLoginViewMsgIsSet(boolean set) {
        if (!set) {
            this.YXLoginViewMsg = null;
        }
    }

    public boolean isIsShowENLogin() {
        return this.isShowENLogin;
    }

    /**
     * Slot 13 maps to wire id 22, because ids 20 and 21 belong to struct fields that have no slot.
     */
    public void setIsShowENLogin(boolean isShowENLogin) {
        this.isShowENLogin = isShowENLogin;
        setIsShowENLoginIsSet(true);
    }

    public boolean isSetIsShowENLogin() {
        return this.issetVector[13];
    }

    public void setIsShowENLoginIsSet(boolean set) {
        this.issetVector[13] = set;
    }

    public LocalizedString getENLoginViewMsg() {
        return this.ENLoginViewMsg;
    }

    public void setENLoginViewMsg(LocalizedString ENLoginViewMsg) {
        this.ENLoginViewMsg = ENLoginViewMsg;
    }

    /**
     * Unlike the booleans, there is no separate flag to clear: setENLoginViewMsgIsSet(false) nulls
     * the message itself.
     */
    public boolean isSetENLoginViewMsg() {
        return this.ENLoginViewMsg != null;
    }

    public void setENLoginViewMsgIsSet(boolean set) {
        if (!set) {
            this.ENLoginViewMsg = null;
        }
    }

    public LocalizedString getYXLoginENEntranceMsg() {
        return this.YXLoginENEntranceMsg;
    }

    public void setYXLoginENEntranceMsg(LocalizedString YXLoginENEntranceMsg) {
        this.YXLoginENEntranceMsg = YXLoginENEntranceMsg;
    }

    public boolean isSetYXLoginENEntranceMsg() {
        return this.YXLoginENEntranceMsg != null;
    }

    public void setYXLoginENEntranceMsgIsSet(boolean set) {
        if (!set) {
            this.YXLoginENEntranceMsg = null;
        }
    }

    public String getWebUiUrl() {
        return this.webUiUrl;
    }

    /**
     * Optional string with id 25; validate does not check it.
     */
    public void setWebUiUrl(String webUiUrl) {
        this.webUiUrl = webUiUrl;
    }

    public boolean isSetWebUiUrl() {
        return this.webUiUrl != null;
    }

    public void setWebUiUrlIsSet(boolean set) {
        if (!set) {
            this.webUiUrl = null;
        }
    }

    public String getConfigUrl() {
        return this.configUrl;
    }

    public void setConfigUrl(String configUrl) {
        this.configUrl = configUrl;
    }

    public boolean isSetConfigUrl() {
        return this.configUrl != null;
    }

    public void setConfigUrlIsSet(boolean set) {
        if (!set) {
            this.configUrl = null;
        }
    }

    public boolean isShareEnabled() {
        return this.shareEnabled;
    }

    /**
     * Slot 14, the last index of the 15-element array, carries wire id 27.
     */
    public void setShareEnabled(boolean shareEnabled) {
        this.shareEnabled = shareEnabled;
        setShareEnabledIsSet(true);
    }

    public boolean isSetShareEnabled() {
        return this.issetVector[14];
    }

    public void setShareEnabledIsSet(boolean set) {
        this.issetVector[14] = set;
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        // Reads fields in whatever order they arrive until the STOP marker. Nothing is reset
        // first, so a field missing from the stream keeps the value this instance already held. A
        // field id that appears twice ends with the later value.
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            // STOP ends the field list; readFieldEnd is not called for it.
            if (field.type == TType.STOP) {
                break;
            }
            // Each case accepts the field only with the wire type its descriptor declares. A
            // mismatched type is consumed by TProtocolUtil.skip so the stream stays aligned for
            // the next field, and this instance's field keeps its prior state.
            switch (field.id) {
                case (short) 1:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        // Only a matching STRING type overwrites serviceHost; otherwise an earlier
                        // value survives, and validate at the end decides whether the result is
                        // accepted.
                        this.serviceHost = iprot.readString();
                        break;
                    }
                case (short) 2:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.marketingUrl = iprot.readString();
                        break;
                    }
                case (short) 3:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.supportUrl = iprot.readString();
                        break;
                    }
                case (short) 4:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.accountEmailDomain = iprot.readString();
                        break;
                    }
                case (short) 5:
                    if (field.type != TType.BOOL) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        // Boolean cases mark their issetVector slot after reading, so a false read
                        // from the stream still counts as present for write and equals.
                        this.enableFacebookSharing = iprot.readBool();
                        setEnableFacebookSharingIsSet(true);
                        break;
                    }
                case (short) 6:
                    if (field.type != TType.BOOL) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.enableGiftSubscriptions = iprot.readBool();
                        setEnableGiftSubscriptionsIsSet(true);
                        break;
                    }
                case (short) 7:
                    if (field.type != TType.BOOL) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.enableSupportTickets = iprot.readBool();
                        setEnableSupportTicketsIsSet(true);
                        break;
                    }
                case (short) 8:
                    if (field.type != TType.BOOL) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.enableSharedNotebooks = iprot.readBool();
                        setEnableSharedNotebooksIsSet(true);
                        break;
                    }
                case (short) 9:
                    if (field.type != TType.BOOL) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.enableSingleAlneMex = iprot.readBool();
                        setEnableSingleAlneMexIsSet(true);
                        break;
                    }
                case (short) 10:
                    if (field.type != TType.BOOL) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.enableSponsoredAccounts = iprot.readBool();
                        setEnableSponsoredAccountsIsSet(true);
                        break;
                    }
                case (short) 11:
                    if (field.type != TType.BOOL) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.enableTwitterSharing = iprot.readBool();
                        setEnableTwitterSharingIsSet(true);
                        break;
                    }
                case (short) 12:
                    if (field.type != TType.BOOL) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.enableLinkedInSharing = iprot.readBool();
                        setEnableLinkedInSharingIsSet(true);
                        break;
                    }
                case (short) 13:
                    if (field.type != TType.BOOL) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.enablePublicNotebooks = iprot.readBool();
                        setEnablePublicNotebooksIsSet(true);
                        break;
                    }
                // Ids 14 and 15 are strings although their neighbours 13 and 16 are booleans; each
                // case checks its own type.
                case (short) 14:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.cardscanUrl = iprot.readString();
                        break;
                    }
                case (short) 15:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.announcementsUrl = iprot.readString();
                        break;
                    }
                case (short) 16:
                    if (field.type != TType.BOOL) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.enableGoogle = iprot.readBool();
                        setEnableGoogleIsSet(true);
                        break;
                    }
                case (short) 17:
                    if (field.type != TType.BOOL) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.isShowYXRegister = iprot.readBool();
                        setIsShowYXRegisterIsSet(true);
                        break;
                    }
                case (short) 18:
                    if (field.type != TType.BOOL) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.isShowYXLogin = iprot.readBool();
                        setIsShowYXLoginIsSet(true);
                        break;
                    }
                case (short) 19:
                    if (field.type != TType.BOOL) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.isShowENRegister = iprot.readBool();
                        setIsShowENRegisterIsSet(true);
                        break;
                    }
                case (short) 20:
                    if (field.type != TType.STRUCT) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        // A fresh LocalizedString is created before delegating, so a struct read
                        // replaces any earlier message object rather than merging into it.
                        this.YXRegisterViewMsg = new LocalizedString();
                        this.YXRegisterViewMsg.read(iprot);
                        break;
                    }
                case (short) 21:
                    if (field.type != TType.STRUCT) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.YXLoginViewMsg = new LocalizedString();
                        this.YXLoginViewMsg.read(iprot);
                        break;
                    }
                case (short) 22:
                    if (field.type != TType.BOOL) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.isShowENLogin = iprot.readBool();
                        setIsShowENLoginIsSet(true);
                        break;
                    }
                case (short) 23:
                    if (field.type != TType.STRUCT) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.ENLoginViewMsg = new LocalizedString();
                        this.ENLoginViewMsg.read(iprot);
                        break;
                    }
                case (short) 24:
                    if (field.type != TType.STRUCT) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.YXLoginENEntranceMsg = new LocalizedString();
                        this.YXLoginENEntranceMsg.read(iprot);
                        break;
                    }
                case (short) 25:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.webUiUrl = iprot.readString();
                        break;
                    }
                case (short) 26:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.configUrl = iprot.readString();
                        break;
                    }
                // Id 27 is the highest known id; anything above it falls to the default case.
                case (short) 27:
                    if (field.type != TType.BOOL) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.shareEnabled = iprot.readBool();
                        setShareEnabledIsSet(true);
                        break;
                    }
                // Unknown ids are skipped, so a stream carrying fields this class lacks still
                // parses.
                default:
                    TProtocolUtil.skip(iprot, field.type);
                    break;
            }
            // Runs after every handled or skipped field, closing each readFieldBegin that did not
            // return STOP.
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
        // Runs only after the whole struct has been consumed. A stream missing a required string
        // therefore throws after the other fields have already been assigned to this instance.
        validate();
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        // Validating first means a missing required string throws before writeStructBegin, so
        // nothing of this struct reaches the protocol.
        validate();
        oprot.writeStructBegin(structDesc);
        // The four required strings use direct null checks, which match their isSet methods. Once
        // validate has passed they are non-null, so all four are written.
        if (this.serviceHost != null) {
            oprot.writeFieldBegin(serviceHostField);
            oprot.writeString(this.serviceHost);
            oprot.writeFieldEnd();
        }
        if (this.marketingUrl != null) {
            oprot.writeFieldBegin(marketingUrlField);
            oprot.writeString(this.marketingUrl);
            oprot.writeFieldEnd();
        }
        if (this.supportUrl != null) {
            oprot.writeFieldBegin(supportUrlField);
            oprot.writeString(this.supportUrl);
            oprot.writeFieldEnd();
        }
        if (this.accountEmailDomain != null) {
            oprot.writeFieldBegin(accountEmailDomainField);
            oprot.writeString(this.accountEmailDomain);
            oprot.writeFieldEnd();
        }
        // A boolean is emitted only when its slot is marked, so a default false that was never
        // assigned does not appear in the output.
        if (isSetEnableFacebookSharing()) {
            oprot.writeFieldBegin(enableFacebookSharingField);
            oprot.writeBool(this.enableFacebookSharing);
            oprot.writeFieldEnd();
        }
        if (isSetEnableGiftSubscriptions()) {
            oprot.writeFieldBegin(enableGiftSubscriptionsField);
            oprot.writeBool(this.enableGiftSubscriptions);
            oprot.writeFieldEnd();
        }
        if (isSetEnableSupportTickets()) {
            oprot.writeFieldBegin(enableSupportTicketsField);
            oprot.writeBool(this.enableSupportTickets);
            oprot.writeFieldEnd();
        }
        if (isSetEnableSharedNotebooks()) {
            oprot.writeFieldBegin(enableSharedNotebooksField);
            oprot.writeBool(this.enableSharedNotebooks);
            oprot.writeFieldEnd();
        }
        if (isSetEnableSingleAlneMex()) {
            oprot.writeFieldBegin(enableSingleAlneMexField);
            oprot.writeBool(this.enableSingleAlneMex);
            oprot.writeFieldEnd();
        }
        if (isSetEnableSponsoredAccounts()) {
            oprot.writeFieldBegin(enableSponsoredAccountsField);
            oprot.writeBool(this.enableSponsoredAccounts);
            oprot.writeFieldEnd();
        }
        if (isSetEnableTwitterSharing()) {
            oprot.writeFieldBegin(enableTwitterSharingField);
            oprot.writeBool(this.enableTwitterSharing);
            oprot.writeFieldEnd();
        }
        if (isSetEnableLinkedInSharing()) {
            oprot.writeFieldBegin(enableLinkedInSharingField);
            oprot.writeBool(this.enableLinkedInSharing);
            oprot.writeFieldEnd();
        }
        if (isSetEnablePublicNotebooks()) {
            oprot.writeFieldBegin(enablePublicNotebooksField);
            oprot.writeBool(this.enablePublicNotebooks);
            oprot.writeFieldEnd();
        }
        // Fields go out in ascending id order, 1 through 27, so cardscanUrl (14) and
        // announcementsUrl (15) follow the id 13 boolean here.
        if (isSetCardscanUrl()) {
            oprot.writeFieldBegin(cardscanUrlField);
            oprot.writeString(this.cardscanUrl);
            oprot.writeFieldEnd();
        }
        if (isSetAnnouncementsUrl()) {
            oprot.writeFieldBegin(announcementsUrlField);
            oprot.writeString(this.announcementsUrl);
            oprot.writeFieldEnd();
        }
        if (isSetEnableGoogle()) {
            oprot.writeFieldBegin(enableGoogleField);
            oprot.writeBool(this.enableGoogle);
            oprot.writeFieldEnd();
        }
        if (isSetIsShowYXRegister()) {
            oprot.writeFieldBegin(isShowYXRegisterField);
            oprot.writeBool(this.isShowYXRegister);
            oprot.writeFieldEnd();
        }
        if (isSetIsShowYXLogin()) {
            oprot.writeFieldBegin(isShowYXLoginField);
            oprot.writeBool(this.isShowYXLogin);
            oprot.writeFieldEnd();
        }
        if (isSetIsShowENRegister()) {
            oprot.writeFieldBegin(isShowENRegisterField);
            oprot.writeBool(this.isShowENRegister);
            oprot.writeFieldEnd();
        }
        // For a struct field, write opens a field header, lets LocalizedString write its own
        // nested struct, and then closes the field.
        if (isSetYXRegisterViewMsg()) {
            oprot.writeFieldBegin(YXRegisterViewMsgField);
            this.YXRegisterViewMsg.write(oprot);
            oprot.writeFieldEnd();
        }
        if (isSetYXLoginViewMsg()) {
            oprot.writeFieldBegin(YXLoginViewMsgField);
            this.YXLoginViewMsg.write(oprot);
            oprot.writeFieldEnd();
        }
        // isShowENLogin (id 22) goes out between the struct fields 21 and 23, following id order
        // rather than grouping fields by type.
        if (isSetIsShowENLogin()) {
            oprot.writeFieldBegin(isShowENLoginField);
            oprot.writeBool(this.isShowENLogin);
            oprot.writeFieldEnd();
        }
        if (isSetENLoginViewMsg()) {
            oprot.writeFieldBegin(ENLoginViewMsgField);
            this.ENLoginViewMsg.write(oprot);
            oprot.writeFieldEnd();
        }
        if (isSetYXLoginENEntranceMsg()) {
            oprot.writeFieldBegin(YXLoginENEntranceMsgField);
            this.YXLoginENEntranceMsg.write(oprot);
            oprot.writeFieldEnd();
        }
        if (isSetWebUiUrl()) {
            oprot.writeFieldBegin(webUiUrlField);
            oprot.writeString(this.webUiUrl);
            oprot.writeFieldEnd();
        }
        if (isSetConfigUrl()) {
            oprot.writeFieldBegin(configUrlField);
            oprot.writeString(this.configUrl);
            oprot.writeFieldEnd();
        }
        // shareEnabled, id 27, is the last field before the stop marker.
        if (isSetShareEnabled()) {
            oprot.writeFieldBegin(shareEnabledField);
            oprot.writeBool(this.shareEnabled);
            oprot.writeFieldEnd();
        }
        // This stop marker is what read's loop waits for to end the field list.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    /**
     * Checks the four required strings in id order and throws a TProtocolException naming the
     * first one that is null. With both serviceHost and supportUrl null, only serviceHost is
     * reported. The struct text comes from toString, which this class does not override, so for
     * this class it is the class name, @ and the hex of hashCode: api.auth.BootstrapSettings@0.
     * Optional fields and booleans are not checked.
     */
    public void validate() throws TException {
        if (!isSetServiceHost()) {
            throw new TProtocolException("Required field 'serviceHost' is unset! Struct:" + toString());
        } else if (!isSetMarketingUrl()) {
            throw new TProtocolException("Required field 'marketingUrl' is unset! Struct:" + toString());
        } else if (!isSetSupportUrl()) {
            throw new TProtocolException("Required field 'supportUrl' is unset! Struct:" + toString());
        } else if (!isSetAccountEmailDomain()) {
            throw new TProtocolException("Required field 'accountEmailDomain' is unset! Struct:" + toString());
        }
    }
}
