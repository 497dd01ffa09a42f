/*
 * Builds contact data for business-card scans and converts it to and from the ENML contact-note
 * format. A scan uploads the image through CardscanUploader, turns the parsed card into
 * ContactNoteData, and then, if an email was found, looks the contact up through
 * SocialSearchManager and merges the social fields over the card fields. The ENML helpers map
 * ContactNoteData to and from ContactData, which ContactParser and NoteHtmlBuilder consume and
 * produce. A separate path keeps the unlimited-scan end date in SharedPreferences and derives a
 * CardScanStatus from it and from the account flag. The constructor fixes the uploader,
 * preferences, account and social search manager, and every later call uses these.
 */
package com.evernote.cardscan;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import app.AppContext;
import app.contact.ContactData;
import app.contact.ContactItem;
import app.contact.ContactParser;
import app.contact.NoteHtmlBuilder;

import com.evernote.android.cardscan.R;
import com.evernote.cardscan.ContactNoteDataField.ContactNoteDataFieldSourceType;
import com.evernote.cardscan.ContactNoteDataField.ContactNoteDataFieldType;
import com.evernote.cardscan.socialsearch.SocialContact;
import com.evernote.cardscan.socialsearch.SocialContact.ContactField;
import com.evernote.cardscan.socialsearch.SocialContact.DataSource;
import com.evernote.cardscan.socialsearch.SocialEmail;
import com.evernote.cardscan.socialsearch.SocialEntry;
import com.evernote.cardscan.socialsearch.SocialSearchManager;

import linkedinapi.LinkedInException;

import logging2.TagLogger;

import result.AuthInfo;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * This class provides APIs for managing/using Evernote APIs for card scanning.
 * 
 */
public class CardScanManager {
    /**
     * These labels are resolved once, when the class is first loaded, so AppContext must already
     * hold a context by then. They become the labels of phone, mobile and fax fields, and
     * createPhoneFieldFromLabel compares stored labels against them to recover the field type.
     */
    public static final String phoneLabel =  AppContext.getContext().getString(R.string.cardscan_phone);
    public static final String mobileLabel =  AppContext.getContext().getString(R.string.cardscan_mobile);
    public static final String faxLabel =  AppContext.getContext().getString(R.string.cardscan_fax);

    /**
     * Holds the offer end date in epoch milliseconds; loadCardScanEndDate treats an absent key and
     * a stored 0 alike as no end date.
     */
    private static final String PREF_KEY_UNLIMITED_CARDSCAN_END_DATE = "UserCardScanningEndDate";

    /**
     * Immutable holder for one scan outcome; it is only built inside this manager, by
     * processCardImage and buildScanResult.
     */
    public static class CardScanResult {
        private final ContactNoteData contactData;
        private final CardscanManagerError scanError;
        private final CardscanManagerError linkedInError;

        /**
         * Null if scanCard encountered an error.
         * 
         * @return Information about the card scanned.
         */
        public ContactNoteData getContactData() {
            return contactData;
        }

        /**
         * An exception will be null if the card was scanned successfully.
         * 
         * @return Get the information about an exception thrown when scanning the card.
         */
        public CardscanManagerError getScanError() {
            return scanError;
        }

        /**
         * Additional contact information could not be found on LinkedIn. An error is also set if
         * the LinkedIn integration is disabled.
         * 
         * @return Information about an error from the LinkedIn lookup, or null if there was none.
         */
        public CardscanManagerError getLinkedInError() {
            return linkedInError;
        }

        /**
         * Either error may be null on its own; processCardImage always passes a null social error,
         * and only buildScanResult fills it in.
         */
        private CardScanResult(ContactNoteData contactData, CardscanManagerError scanError,
                CardscanManagerError linkedInError) {
            this.contactData = contactData;
            this.scanError = scanError;
            this.linkedInError = linkedInError;
        }
    }

    /**
     * The enum contains the status on whether a user is allowed for unlimited card scanning or how
     * much is allowed
     */
    public enum CardScanStatus {
        /** User has unlimited cardscan service available */
        STATUS_ALLOWED_UNLIMITED_CARDSCAN,
        /** User currently gets unlimited cardscan offer */
        STATUS_ALLOWED_UNLIMITED_CARDSCAN_UNTIL_OFFER_ENDS,
        /** User is not eligible for unlimited cardscan offer */
        STATUS_NOT_ALLOWED_NEVER_OFFERING_UNLIMITED_CARDSCAN_OFFER,
        /**
         * User was eligible for unlimited cardscan offer, but the end date of the offer has been
         * passed
         */
        STATUS_NOT_ALLOWED_REACHED_UNLIMITED_CARDSCAN_OFFER_END_DATE;
    }

    /**
     * Package-level listener that joins the scan callback and the social-search contact callback,
     * so one object can receive both.
     */
    interface CardScanListener extends CardScanCallback, SocialSearchManager.ContactNoteCallback {
    }

    public interface CardScanCallback {
        void onCardScanned(ContactNoteData contactData, CardscanManagerError error);
    }

    /**
     * All five fields are assigned once, in the constructor; socialSearchManager shares the same
     * preferences and account instances as this manager.
     */
    private CardscanUploader cardScanner;
    private SharedPreferences preferences;
    private Context context;
    private SyncableCredentialService userAccount;
    private SocialSearchManager socialSearchManager;

    public CardScanManager(Context applicationContext, String serverUrl, String authToken,
            SharedPreferences preferences, SyncableCredentialService userAccount) {
        this.context = applicationContext;
        this.preferences = preferences;
        this.userAccount = userAccount;

        // The uploader keeps the server URL and auth token, so a new manager is needed if either
        // changes.
        cardScanner = new CardscanUploader(serverUrl, authToken);

        // The same SharedPreferences object is handed over here, so clearPreferences also removes
        // any keys the social search manager wrote to it.
        socialSearchManager = new SocialSearchManager(context, this.preferences, userAccount);
    }

    /**
     * Merges one parsed card and one social lookup into a single field list. For name, title and
     * company a non-empty social value replaces every card value, and otherwise all card values
     * are used. Emails and phone-type values from the social side are all added, and card values
     * are added only when no field of the same type already has that value, ignoring case.
     * Address, web and Twitter come only from the card, and the LinkedIn URL only from the social
     * side. Either argument may be null.
     */
    public static ContactNoteData buildContactData(BizCardParser bizCard, SocialContact socialContact) {
        Collection<ContactNoteDataField> fields = new ArrayList<>();
        // A null social contact becomes an empty one, so each field check below falls back to the
        // card values and no null checks are needed.
        if (socialContact == null) {
            socialContact = new SocialContact();
        }

        //--------------------
        // name

        String socialContactName = socialContact.formattedName;
        if (!TextUtils.isEmpty(socialContactName)) {
            ContactNoteDataField field = createSocialField(socialContactName,
                    ContactNoteDataFieldType.NAME, socialContact.getSource(ContactField.FORMATTED_NAME));
            fields.add(field);
        } else if (bizCard != null) {
            for (BizCardItem name : bizCard.names) {
                ContactNoteDataField field = createBusinessCardField(name, ContactNoteDataFieldType.NAME);
                fields.add(field);
            }
        }

        //--------------------
        // title

        String socialContactTitle = socialContact.jobTitle;
        if (!TextUtils.isEmpty(socialContactTitle)) {
            ContactNoteDataField field = createSocialField(socialContactTitle,
                    ContactNoteDataFieldType.TITLE, socialContact.getSource(ContactField.JOB_TITLE));
            fields.add(field);
        } else if (bizCard != null) {
            for (BizCardItem title : bizCard.titles) {
                ContactNoteDataField field = createBusinessCardField(title, ContactNoteDataFieldType.TITLE);
                fields.add(field);
            }
        }

        //--------------------
        // company

        String socialContactCompany = socialContact.company;
        if (!TextUtils.isEmpty(socialContactCompany)) {
            ContactNoteDataField field = createSocialField(socialContactCompany,
                    ContactNoteDataFieldType.COMPANY, socialContact.getSource(ContactField.COMPANY));
            fields.add(field);
        } else if (bizCard != null) {
            for (BizCardItem company : bizCard.companies) {
                ContactNoteDataField field = createBusinessCardField(company,
                        ContactNoteDataFieldType.COMPANY);
                fields.add(field);
            }
        }

        //--------------------
        // emails
        List<SocialEntry> socialContactEmails = socialContact.entries;
        // Emails are read from the social contact's entries list, and each one keeps the source
        // recorded on its entry.
        if (socialContactEmails != null && socialContactEmails.size() > 0) {
            for (SocialEntry email : socialContactEmails) {
                ContactNoteDataField field = createSocialField(email.value, ContactNoteDataFieldType.EMAIL,
                        email.source);
                fields.add(field);
            }
        }

        // Add the business card emails if we don't find them in our social entries.
        if (bizCard != null) {
            for (BizCardItem email : bizCard.emails) {
                ContactNoteDataFieldType fieldType = ContactNoteDataFieldType.EMAIL;
                ContactNoteDataField field = findField(fields, fieldType, email.value);
                if (field == null) {
                    field = createBusinessCardField(email, fieldType);
                    fields.add(field);
                }
            }
        }

        //--------------------
        // phones
        List<SocialEmail> socialContactPhones = socialContact.emails;
        // Phone values are read from the social contact's emails list, each typed as PHONE with
        // its own source.
        if (socialContactPhones != null && socialContactPhones.size() > 0) {
            for (SocialEmail phone : socialContactPhones) {
                ContactNoteDataField field = createSocialField(phone.value, ContactNoteDataFieldType.PHONE,
                        phone.source);
                fields.add(field);
            }
        }

        if (bizCard != null) {
            // Add the business card phones if we don't find them in our social entries.
            for (BizCardItem phone : bizCard.phones) {
                ContactNoteDataFieldType fieldType = ContactNoteDataFieldType.PHONE;
                // Only fields of the same type are compared, so a card mobile number equal to a
                // social PHONE value is still added as a MOBILE field.
                ContactNoteDataField field = findField(fields, fieldType, phone.value);
                if (field == null) {
                    field = createPhoneField(phone, fieldType);
                    fields.add(field);
                }
            }
        }

        // Card mobiles and faxes are never present on the social side, so these checks only drop
        // repeats within the card's own mobiles or faxes.
        if (bizCard != null) {
            // Add the business card mobiles if we don't find them in our social entries.
            for (BizCardItem mobile : bizCard.mobiles) {
                ContactNoteDataFieldType fieldType = ContactNoteDataFieldType.MOBILE;
                ContactNoteDataField field = findField(fields, fieldType, mobile.value);
                if (field == null) {
                    field = createPhoneField(mobile, fieldType);
                    fields.add(field);
                }
            }
        }

        if (bizCard != null) {
            // Add the business card faxes if we don't find them in our social entries.
            for (BizCardItem fax : bizCard.faxes) {
                ContactNoteDataFieldType fieldType = ContactNoteDataFieldType.FAX;
                ContactNoteDataField field = findField(fields, fieldType, fax.value);
                if (field == null) {
                    field = createPhoneField(fax, fieldType);
                    fields.add(field);
                }
            }
        }

        //--------------------
        // avatarUri
        List<String> cardImageHashes = new ArrayList<>();

        // Avatar URIs are kept as strings in the card-image list; null entries are skipped.
        Collection<Uri> avatarUris = socialContact.avatarUris;
        for (Uri avatarUri : avatarUris) {
            if (avatarUri != null) {
                String cardImage = avatarUri.toString();
                cardImageHashes.add(cardImage);
            }
        }

        //--------------------
        // LinkedIn Profile Url
        String linkedInProfileUrl = socialContact.linkedInProfileUrl;
        // An empty profile URL adds no LINKEDIN field.
        if (!TextUtils.isEmpty(linkedInProfileUrl)) {
            ContactNoteDataField field = createSocialField(linkedInProfileUrl,
                    ContactNoteDataFieldType.LINKEDIN, socialContact.getSource(ContactField.LINKEDIN_PROFILE_URL));
            fields.add(field);
        }

        // These card values are added without dedup and with a null source type, because
        // addCardScanFields uses createCardScanField.
        if (bizCard != null) {
            addCardScanFields(fields, bizCard.addresses, ContactNoteDataFieldType.ADDRESS);
            addCardScanFields(fields, bizCard.webs, ContactNoteDataFieldType.WEB);
            addCardScanFields(fields, bizCard.twitters, ContactNoteDataFieldType.TWITTER);
        }

        // The merged fields go in with two null arguments and the avatar strings as the last
        // argument.
        return new ContactNoteData(fields, null, null, cardImageHashes);
    }

    /**
     * Returns the raw scan result only: the parsed card is dropped, and no social lookup is run.
     */
    final CardScanResult scanCard(Uri rawImageUri) {
        return processCardImage(rawImageUri).first;
    }

    /**
     * Scans the card off the UI thread; the callback gets the contact data and the scan error on
     * the UI thread.
     */
    public void scanCardInBackground(Uri rawImageUri, CardScanCallback callback) {
        // The task receives this manager, the image URI and the callback, and execute starts it.
        new CardScanManager$2(this, rawImageUri, callback).execute();
    }

    /**
     * Runs the scan, then the social lookup, on the calling thread, so it blocks for both network
     * steps.
     */
    final CardScanResult scanCardWithCallback(Uri rawImageUri, CardScanCallback callback) {
        Pair<CardScanResult, BizCardParser> result = processCardImage(rawImageUri);

        // The callback sees the card-only data and the scan error before social enrichment starts;
        // the enriched result is only returned.
        if (callback != null) {
            callback.onCardScanned(result.first.getContactData(), result.first.getScanError());
        }

        // The parser from processCardImage is passed on so that buildContactData can merge card
        // values with any social match.
        return buildScanResult(result.first.getContactData(), result.second, result.first.getScanError());
    }

    /**
     * Uploads the image and converts the parsed card. On failure the contact data is null and the
     * scan error holds the cause. The pair's second element is the raw parser, which is null on
     * failure, for callers that merge it later.
     */
    private Pair<CardScanResult, BizCardParser> processCardImage(Uri rawImageUri) {
        BizCardParser results = null;
        CardscanManagerError saveException = null;

        // Any exception from the upload, not only network or server ones, is logged and turned
        // into the same server-error code, so this method does not throw.
        try {
            results = cardScanner.upload(rawImageUri);
        } catch (Exception e) {
            TagLogger.error(e,"processCardImage throws ");
            saveException = new CardscanManagerError(
                    CardscanManagerError.ErrorCode.ERROR_CODE_CARDAGAIN_SERVER_ERROR, e);
        }

        ContactNoteData cardscanData = (results != null) ? toContactNoteData(results)
                : null;

        // The social error slot is always null here; buildScanResult fills it in later.
        CardScanResult result = new CardScanResult(cardscanData, saveException, null);
        return new Pair<>(result, results);
    }

    /**
     * A null date removes the key, so loadCardScanEndDate then reads the "never offered" state.
     */
    private void saveCardScanEndDate(Date endDate) {
        SharedPreferences.Editor editor = preferences.edit();
        if (endDate == null) {
            editor.remove(PREF_KEY_UNLIMITED_CARDSCAN_END_DATE);
        } else {
            editor.putLong(PREF_KEY_UNLIMITED_CARDSCAN_END_DATE, endDate.getTime());
        }

        // apply writes the change to disk asynchronously, but reads through the same preferences
        // object see it at once.
        editor.apply();
    }

    /**
     * Adds social data to a scan result and picks a social error. A disabled integration is
     * flagged first, and because later errors are only set while the slot is still null, the
     * disabled error wins over any lookup error. The lookup still runs when the integration is
     * disabled. When the social search returns a contact, the whole field list is rebuilt from the
     * parser and that contact; with a null parser, as from toCardScanResult, only the social
     * fields survive.
     */
    private CardScanResult buildScanResult(ContactNoteData cardscanData, 
            BizCardParser results, CardscanManagerError saveException) {
        
        CardscanManagerError socialSearchException = null;
        ContactNoteData value = cardscanData;

        boolean isSocialSearchGloballyEnabled = isSocialSearchEnabled();
        if (!isSocialSearchGloballyEnabled) {
            socialSearchException = new CardscanManagerError(CardscanManagerError.ErrorCode.ERROR_CODE_LINKEDIN_DISABLED);
        }

        if (value != null) {
            // Only search if there's an email address
            Collection<ContactNoteDataField> emailFields = value.getEmailFields();
            // Only the first email field is used as the search key; further emails are ignored.
            String email = (emailFields == null || emailFields.isEmpty()) ? null : emailFields.iterator().next().getValue();

            if (!TextUtils.isEmpty(email)) {

                // Get contact information from LinkedIn
                Pair<SocialContact, LinkedInException> info = getSocialSearchManager().searchSocial(email,
                        isSocialSearchAllowed());

                SocialContact p = info.first;
                // With no social match, the input data is returned unchanged.
                if (p != null) {
                    value = buildContactData(results, p);
                }

                if (socialSearchException == null && info.second != null) {
                    LinkedInException ex = (LinkedInException) info.second;
                    // Each known error code is mapped to its own manager code; a null code or any
                    // other code becomes ERROR_CODE_UNKNOWN, with the exception kept as the cause.
                    if (ex.linkedInErrorCode != null) {
                        switch (ex.linkedInErrorCode) {

                            case LinkedInErrorInvalidToken: {
                                socialSearchException = new CardscanManagerError(
                                        CardscanManagerError.ErrorCode.LINKED_IN_INVALID_TOKEN, info.second);
                                break;
                            }
                            case LinkedInErrorLimitReached: {
                                socialSearchException = new CardscanManagerError(
                                        CardscanManagerError.ErrorCode.LINKED_IN_LIMIT_REACHED, info.second);
                                break;
                            }
                            case LinkedInErrorPageNotFound: {
                                socialSearchException = new CardscanManagerError(
                                        CardscanManagerError.ErrorCode.LINKED_IN_PAGE_NOT_FOUND, info.second);
                                break;
                            }
                            case LinkedInErrorNetwork: {
                                socialSearchException = new CardscanManagerError(
                                        CardscanManagerError.ErrorCode.LINKED_IN_NETWORK, info.second);
                                break;
                            }
                            default:
                                socialSearchException = new CardscanManagerError(
                                        CardscanManagerError.ErrorCode.ERROR_CODE_UNKNOWN, info.second);
                        }
                    } else {
                        socialSearchException = new CardscanManagerError(
                                CardscanManagerError.ErrorCode.ERROR_CODE_UNKNOWN, info.second);
                    }
                }
            }
        }

        // The scan error passes through unchanged; toCardScanResult passes null for it.
        return new CardScanResult(value, saveException, socialSearchException);
    }

    /**
     * Maps address book, Facebook and LinkedIn sources to field source types; any other source
     * gives UNKNOWN_SOURCE.
     */
    private static ContactNoteDataFieldSourceType toSourceType(DataSource source) {
        ContactNoteDataFieldSourceType sourceType = ContactNoteDataFieldSourceType.UNKNOWN_SOURCE;
        switch (source) {
            case ADDRESSBOOK:
                sourceType = ContactNoteDataFieldSourceType.ADDRESS_BOOK;
                break;
            case FACEBOOK:
                sourceType = ContactNoteDataFieldSourceType.SNS_FACEBOOK;
                break;
            case LINKEDIN:
                sourceType = ContactNoteDataFieldSourceType.SNS_LINKEDIN;
                break;
            default:
                break;
        }
        return sourceType;
    }

    /**
     * ContactItem has {label, value}
     */
    private ArrayList<ContactItem> addLabeledValue(ArrayList<ContactItem> items, String label, String value) {
        // The list is created on first use, so callers must keep the returned reference, as
        // toEnmlContact does by assigning it back.
        if (items == null) {
            items = new ArrayList<>();
        }

        ContactItem item = new ContactItem();
        item.label = label;
        item.value = value;

        items.add(item);
        return items;
    }

    /**
     * A null or empty item collection adds nothing.
     */
    private static void addCardScanFields(Collection<ContactNoteDataField> fields,
            Collection<BizCardItem> cardscanItems, ContactNoteDataFieldType fieldType) {
        if (cardscanItems == null || cardscanItems.size() <= 0) {
            return;
        }
        for (BizCardItem cardscanItem : cardscanItems) {
            ContactNoteDataField field = createCardScanField(cardscanItem, fieldType);
            fields.add(field);
        }
    }

    /**
     * Like addLabeledValue, this creates the list on first use and returns it, so the caller has
     * to store the result.
     */
    private ArrayList<String> addString(ArrayList<String> strings, String value) {
        if (strings == null) {
            strings = new ArrayList<>();
        }

        strings.add(value);
        return strings;
    }

    /**
     * The field gets a null source type and no label.
     */
    private static ContactNoteDataField createCardScanField(BizCardItem value, ContactNoteDataFieldType fieldType) {
        return createLabeledCardScanField(value, fieldType, null);
    }

    /**
     * The card item is kept inside the field, and the field type and label are set here.
     */
    private static ContactNoteDataField createLabeledCardScanField(BizCardItem value, ContactNoteDataFieldType fieldType, String label) {
        ContactNoteDataField field = new ContactNoteDataCardScanField(fieldType,
                null, label, value);
        return field;
    }

    /**
     * Makes a card-only field list in a fixed order: name, email, phone, mobile, fax, title,
     * company, URL, web, address, Twitter, then picture. Phone-type fields get the localized
     * labels; the others have no label and a null source type.
     */
    private ContactNoteData toContactNoteData(BizCardParser bizCard) {
        Collection<ContactNoteDataField> fields = new ArrayList<>();

        for (BizCardItem name : bizCard.names) {
            ContactNoteDataField field = createCardScanField(name, ContactNoteDataFieldType.NAME);
            fields.add(field);
        }

        for (BizCardItem email : bizCard.emails) {
            ContactNoteDataField field = createCardScanField(email, ContactNoteDataFieldType.EMAIL);
            fields.add(field);
        }

        for (BizCardItem phone : bizCard.phones) {
            ContactNoteDataField field = createPhoneField(phone, ContactNoteDataFieldType.PHONE);
            fields.add(field);
        }

        for (BizCardItem mobile : bizCard.mobiles) {
            ContactNoteDataField field = createPhoneField(mobile, ContactNoteDataFieldType.MOBILE);
            fields.add(field);
        }

        for (BizCardItem fax : bizCard.faxes) {
            ContactNoteDataField field = createPhoneField(fax, ContactNoteDataFieldType.FAX);
            fields.add(field);
        }

        for (BizCardItem title : bizCard.titles) {
            ContactNoteDataField field = createCardScanField(title, ContactNoteDataFieldType.TITLE);
            fields.add(field);
        }

        for (BizCardItem company : bizCard.companies) {
            ContactNoteDataField field = createCardScanField(company,
                    ContactNoteDataFieldType.COMPANY);
            fields.add(field);
        }

        for (BizCardItem url : bizCard.urls) {
            ContactNoteDataField field = createCardScanField(url, ContactNoteDataFieldType.URL);
            fields.add(field);
        }

        for (BizCardItem web : bizCard.webs) {
            ContactNoteDataField field = createCardScanField(web, ContactNoteDataFieldType.WEB);
            fields.add(field);
        }

        for (BizCardItem address : bizCard.addresses) {
            ContactNoteDataField field = createCardScanField(address,
                    ContactNoteDataFieldType.ADDRESS);
            fields.add(field);
        }

        for (BizCardItem twitter : bizCard.twitters) {
            ContactNoteDataField field = createCardScanField(twitter,
                    ContactNoteDataFieldType.TWITTER);
            fields.add(field);
        }

        // The parser's own value is stored as a PICTURE_URL field whenever it is non-null.
        String profileImageUrl = bizCard.value;
        if (profileImageUrl != null) {
            ContactNoteDataField field = new ContactNoteDataField(
                    ContactNoteDataFieldType.PICTURE_URL, null, null, profileImageUrl);
            fields.add(field);
        }

        return new ContactNoteData(fields);
    }

    /**
     * Flattens fields into ContactData for HTML building. A null input yields an empty
     * ContactData, which still builds a note.
     */
    private ContactData toEnmlContact(@Nullable ContactNoteData contactNoteData) {
        ContactData contact = new ContactData();
        if (contactNoteData == null) {
            return contact;
        }

        Collection<ContactNoteDataField> fields = contactNoteData.getFields();

        if (fields != null) {
            for (ContactNoteDataField field : fields) {
                ContactNoteDataFieldType type = field.getType();
                String label = field.getLabel();
                String value = field.getValue();
                // Single-valued types overwrite each other, so the last one wins; for example,
                // NAME fields "A" then "B" give displayName "B". List-valued types append in field
                // order.
                switch (type) {
                    case NAME:
                        contact.displayName = value;
                        break;
                    case TITLE:
                        contact.title = value;
                        break;
                    case COMPANY:
                        contact.organization = value;
                        break;

                    case EMAIL:
                        contact.emails = addLabeledValue(contact.emails, label, value);
                        break;
                    case FAX:
                    // All three phone types go into one phones list; only the label keeps them
                    // apart, and createPhoneFieldFromLabel uses it to split them again when
                    // parsing.
                    case MOBILE:
                    case PHONE:
                        contact.phones = addLabeledValue(contact.phones, label, value);
                        break;
                    // WEB, URL and PICTURE_URL all go into urls; parsing the note back turns each
                    // of them into a URL field.
                    case WEB:
                    case URL:
                    case PICTURE_URL:
                        contact.urls = addLabeledValue(contact.urls, label, value);
                        break;

                    // Twitter and Weibo entries are stored as bare strings, so any label on them
                    // is dropped.
                    case TWITTER:
                        contact.twitters = addString(contact.twitters, value);
                        break;
                    case WEIBO:
                        contact.weibos = addString(contact.weibos, value);
                        break;

                    case LINKEDIN:
                        contact.linkedin = value;
                        break;
                    case FACEBOOK:
                        contact.facebook = value;
                        break;

                    case ADDRESS:
                        contact.addresses = addLabeledValue(contact.addresses, label, value);
                        break;
                    case NOTE:
                        contact.noteBody = value;
                        break;
                    default:
                        break;
                }
            }
        }

        // The profile image and card-image hashes come from the ContactNoteData getters, not from
        // fields.
        if (contactNoteData.getProfileImageHash() != null) {
            contact.profileImage = contactNoteData.getProfileImageHash();
        }

        if (contactNoteData.getCardImageHashes() != null) {
            for (String hash : contactNoteData.getCardImageHashes()) {
                contact.cardImages = addString(contact.cardImages, hash);
            }
        }

        return contact;
    }

    private static ContactNoteDataField toLabeledField(
            ContactNoteDataFieldType fieldType, ContactItem item) {
        return new ContactNoteDataField(fieldType, null, item.label, item.value);
    }

    /**
     * Rebuilds fields from parsed ENML. Empty scalar values are skipped, and list entries keep
     * their order. All fields get a null source type, so nothing from a note counts as card or
     * social data.
     */
    private ContactNoteData fromEnmlContact(ContactData contact) {
        Collection<ContactNoteDataField> fields = new ArrayList<>();

        if (!TextUtils.isEmpty(contact.displayName)) {
            ContactNoteDataField field = createField(ContactNoteDataFieldType.NAME, null, contact.displayName);
            fields.add(field);
        }

        if (!TextUtils.isEmpty(contact.organization)) {
            ContactNoteDataField field = createField(ContactNoteDataFieldType.COMPANY, null, contact.organization);
            fields.add(field);
        }

        if (!TextUtils.isEmpty(contact.title)) {
            ContactNoteDataField field = createField(ContactNoteDataFieldType.TITLE, null, contact.title);
            fields.add(field);
        }

        // Every URL entry, whatever field type produced it, comes back as a URL field.
        if (contact.urls != null) {
            for (ContactItem url : contact.urls) {
                ContactNoteDataField field = toLabeledField(ContactNoteDataFieldType.URL, url);
                fields.add(field);
            }
        }

        if (contact.emails != null) {
            for (ContactItem email : contact.emails) {
                ContactNoteDataField field = toLabeledField(ContactNoteDataFieldType.EMAIL, email);
                fields.add(field);
            }
        }

        // Each phone's type is recovered from its label; labels that match neither the mobile nor
        // the fax label become PHONE.
        if (contact.phones != null) {
            for (ContactItem phone : contact.phones) {
                ContactNoteDataField field = createPhoneFieldFromLabel(phone);
                fields.add(field);
            }
        }

        if (contact.addresses != null) {
            for (ContactItem address : contact.addresses) {
                ContactNoteDataField field = toLabeledField(ContactNoteDataFieldType.ADDRESS, address);
                fields.add(field);
            }
        }

        if (contact.twitters != null) {
            for (String twitter : contact.twitters) {
                ContactNoteDataField field = createField(ContactNoteDataFieldType.TWITTER, null,
                        twitter);
                fields.add(field);
            }
        }

        if (contact.weibos != null) {
            for (String weibo : contact.weibos) {
                ContactNoteDataField field = createField(ContactNoteDataFieldType.WEIBO, null, weibo);
                fields.add(field);
            }
        }

        if (!TextUtils.isEmpty(contact.linkedin)) {
            ContactNoteDataField field = createField(ContactNoteDataFieldType.LINKEDIN, null, contact.linkedin);
            fields.add(field);
        }

        if (!TextUtils.isEmpty(contact.facebook)) {
            ContactNoteDataField field = createField(ContactNoteDataFieldType.FACEBOOK, null, contact.facebook);
            fields.add(field);
        }

        if (!TextUtils.isEmpty(contact.noteBody)) {
            ContactNoteDataField field = createField(ContactNoteDataFieldType.NOTE, null, contact.noteBody);
            fields.add(field);
        }

        // An empty profile image string is treated as no image and stays null.
        String profileImageHash = null;
        if (!TextUtils.isEmpty(contact.profileImage)) {
            profileImageHash = contact.profileImage;
        }

        // Card images are copied into a new list, so the result does not share the parsed
        // ContactData's list.
        List<String> cardImageHashes = new ArrayList<>();
        if (contact.cardImages != null) {
            cardImageHashes.addAll(contact.cardImages);
        }

        // The card-image list and profile hash go in as the second and third arguments, with null
        // as the last.
        ContactNoteData contactNoteData = new ContactNoteData(fields, cardImageHashes,
                profileImageHash, null);
        return contactNoteData;
    }

    /**
     * Plain field with a null source type, used when reading ENML back.
     */
    private ContactNoteDataField createField(ContactNoteDataFieldType fieldType, String label,
            String value) {
        return new ContactNoteDataField(fieldType, null, label, value);
    }

    /**
     * Unlike createCardScanField, this marks the field with the BUSINESS_CARD source type, and it
     * keeps no label.
     */
    private static ContactNoteDataField createBusinessCardField(BizCardItem source, ContactNoteDataFieldType fieldType) {
        ContactNoteDataFieldSourceType sourceType = ContactNoteDataFieldSourceType.BUSINESS_CARD;

        ContactNoteDataField field = new ContactNoteDataCardScanField(fieldType, sourceType,
                null, source);

        return field;
    }

    /**
     * Social values are stored as plain strings, with the source mapped by toSourceType.
     */
    private static ContactNoteDataField createSocialField(String value, ContactNoteDataFieldType fieldType,
            DataSource source) {
        ContactNoteDataFieldSourceType sourceType = toSourceType(source);
        return new ContactNoteDataField(fieldType, sourceType, null, value);
    }

    /**
     * Adds the localized label that matches the phone type; any other type gets a null label.
     */
    private static ContactNoteDataField createPhoneField(BizCardItem value, ContactNoteDataFieldType fieldType) {
        String label = null;

        switch (fieldType) {
            case PHONE:
                label = phoneLabel;
                break;
            case FAX:
                label = faxLabel;
                break;
            case MOBILE:
                label = mobileLabel;
                break;
        }

        // Phone-type fields have a null source type, even when buildContactData adds them from the
        // card.
        return createLabeledCardScanField(value, fieldType, label);
    }

    /**
     * The match is exact and case-sensitive against the localized labels, so a note written under
     * another locale has its mobile and fax entries read back as PHONE.
     */
    private static ContactNoteDataField createPhoneFieldFromLabel(ContactItem value) {
        // We're playing fast and loose here, it is not straightforward what the label for a standard phone is.
        if (mobileLabel.equals(value.label)) {
            return toLabeledField(ContactNoteDataFieldType.MOBILE, value);
        } else if (faxLabel.equals(value.label)) {
            return toLabeledField(ContactNoteDataFieldType.FAX, value);
        }
        return toLabeledField(ContactNoteDataFieldType.PHONE, value);
    }

    /*
     * Synchronizes the local state of the CardScan end date with CardScan service.
     */
    private void syncCardScanEndDate() {

        // When unlimited scanning is already enabled on the account, the stored end date is left
        // as it is, and getCardScanStatus ignores it.
        boolean isUnlimitedEnabled = userAccount.isEnabled();
        if (isUnlimitedEnabled) {
            // no more checks for now
            return;
        }

        // The value from getSyncTime is stored even when it has already passed; getCardScanStatus
        // then reports the offer as ended rather than never offered.
        try {

            // Get the UserCardScanningEndDate information from the server. 
            long endDateMs = userAccount.getSyncTime();

            // Save the information to preferences.
            saveCardScanEndDate(new Date(endDateMs));
            if (endDateMs < System.currentTimeMillis()) {
                 TagLogger.info("no longer offer unlimited free cardscan");
            }
        } catch (AuthInfo missingEndDate) {
            TagLogger.info("no UserCardScanningEndDate available in the server");

            saveCardScanEndDate(null);
        } catch (Exception e) {
            // This is an unexpected condition.
            TagLogger.error(e,"getUserCardScanningEndDate throws");
        }
    }

    /**
     * Returns the first field of the given type whose value equals the given one, ignoring case,
     * or null when none matches.
     */
    private static ContactNoteDataField findField(
            Collection<ContactNoteDataField> fields, ContactNoteDataFieldType fieldType, String value) {
        for (ContactNoteDataField field : fields) {
            if (field.getType() == fieldType
                    && field.getValue().equalsIgnoreCase(value)) {
                return field;
            }
        }
        return null;
    }

    /*
     * Returns the client side understanding of the cardscan status.
     * Note: returned value may become inconsistent with the actual status as time goes by, so it is preferable to
     * synchronize with the service often.
     * 
     */
    private CardScanStatus getCardScanStatus() {
        // This reads local state only, with no network call. For example, with the flag off and a
        // stored date one day ahead the result is UNTIL_OFFER_ENDS, and the same date one day back
        // gives REACHED_..._END_DATE.
        CardScanStatus status;
        boolean isUnlimitedEnabled = userAccount.isEnabled();        
       
        if (isUnlimitedEnabled) {
            status = CardScanStatus.STATUS_ALLOWED_UNLIMITED_CARDSCAN;
        }
        else {
            // Compare the expiry date with the current date.
            Date now = new Date();
            // A date that equals the current time exactly counts as reached, because after() is
            // strict.
            Date endDate = loadCardScanEndDate();
            if (endDate == null) {
                status = CardScanStatus.STATUS_NOT_ALLOWED_NEVER_OFFERING_UNLIMITED_CARDSCAN_OFFER;
            } else if (endDate.after(now)) {
                status =  CardScanStatus.STATUS_ALLOWED_UNLIMITED_CARDSCAN_UNTIL_OFFER_ENDS;
            } else {
                status =  CardScanStatus.STATUS_NOT_ALLOWED_REACHED_UNLIMITED_CARDSCAN_OFFER_END_DATE;
            }
        }
        
        return status;
    }


    private Date loadCardScanEndDate() {

        long endDateMs = preferences.getLong(PREF_KEY_UNLIMITED_CARDSCAN_END_DATE, 0);
        // 0 is the default for a missing key, so it doubles as "no date"; a date stored as epoch 0
        // would also read as null.
        return endDateMs != 0 ? new Date(endDateMs) : null;
    }

    /*
     * Gets whether LinkedIn authorization was successfully completed.
     */
    public boolean isSocialSearchEnabled() {
        // Returns the social search manager's LinkedIn authorization state; buildScanResult uses
        // it to decide whether to flag a disabled error.
        return getSocialSearchManager().isLinkedInAuthorized();
    }

    /*
     * Deletes user's social search credentials.
     */
    public void resetSocialSearch()  {
        // The logout runs on the calling thread, and clearing the stored credential runs later on
        // its own thread, so this method returns before that finishes.
        getSocialSearchManager().logOut();

        new Thread() {
            public void run() {
                userAccount.clearCredential((short) 4);
            }
        }.start();
    }

    /**
     * Parses the {@link String} that contains ENML into a {@link ContactNoteData}. Throws an exception
     * if there is an error parsing the string.
     *
     * @param enml {@link String} representing the ENML as a String
     * @return {@link ContactNoteData}
     * @throws XmlPullParserException
     */

    public ContactNoteData parseContactNoteEnml(String enml) throws XmlPullParserException {
        // contact stays null when a non-XML exception is caught, because only the XML parse
        // exception is rethrown.
        ContactData contact = null;
        ContactParser parser = new ContactParser();
        try {
            contact = parser.parse(enml);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            TagLogger.error(e,"error parsing ContactNoteENML");
            throw e;
        } catch (Exception e) {
            // Exceptions other than XmlPullParserException are logged and not rethrown.
            e.printStackTrace();
            TagLogger.error(e,"error parsing ContactNoteENML");
        }

        return fromEnmlContact(contact);
    }

    /**
     * Converts a {@link ContactNoteData} instance to a {@link CardScanResult}. This is a utility method to use the
     * existing scanning and social search methods to act on a {@link ContactNoteData} instance that was created from a
     * user's existing Evernote note, for example.
     *
     * @param contactNoteData
     * @return {@link CardScanResult}
     */
    public CardScanResult toCardScanResult(ContactNoteData contactNoteData) {
        // Runs the social lookup on existing data with no parser and no scan error. Any social
        // match therefore replaces the fields with social-only ones, as buildContactData gets a
        // null card.
        return buildScanResult(contactNoteData, null, null);
    }

    /**
     * This method is synchronous and may block the calling thread.
     */
    public void refreshSocialSearchState() {
        // The cache is cleared before the end-date sync, which calls the account service and may
        // block.
        getSocialSearchManager().clearCache();
        syncCardScanEndDate();
    }
    
    /**
     * searchSocial always receives false from here for its second argument.
     */
    private boolean isSocialSearchAllowed() {
        return false;
    }
    
    /**
     * Runs on a new raw thread and reports nothing back; overlapping calls start separate threads
     * that may interleave.
     */
    public void refreshSocialSearchInBackground() {
        new Thread() {
            public void run() {
                refreshSocialSearchState();
            }
        }.start();
    }

    /**
     * Clears every key in this preferences object, including the offer end date, so the status
     * falls back to "never offered" unless the account flag is on.
     */
    public void clearPreferences() {
        preferences.edit().clear().apply();
    }

    /**
     * This is a synchronous method. Make sure to call it in a background thread.
     */
    public String generateEnml(@Nullable ContactNoteData data) throws FileNotFoundException {
        // A null input becomes an empty ContactData, so a template note is still produced.
        ContactData contact = toEnmlContact(data);

        String enml = null;
        NoteHtmlBuilder builder = new NoteHtmlBuilder();

        try {
            enml = builder.buildNoteHtml(context, contact);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            TagLogger.error(e,"ContactNote ENML template file not found");
            // Only a missing template is rethrown; other failures are logged, and the method then
            // returns null.
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            TagLogger.error(e,"error generating ENML");
        }

        return enml;
    }

    /*
     * Gets the SocialSearchManager.
     */
    public SocialSearchManager getSocialSearchManager() {
        // The same instance is returned on every call; it is created once in the constructor.
        return socialSearchManager;
    }

    /*
     * Gets whether user is entitled to the unlimited cardscan offer.
     */
    public boolean isUnlimitedCardScan() {
        // Both the permanent flag and a current offer count as unlimited; the result is only as
        // fresh as the last syncCardScanEndDate.
        CardScanStatus status = getCardScanStatus();
        return status == CardScanStatus.STATUS_ALLOWED_UNLIMITED_CARDSCAN || status == CardScanStatus.STATUS_ALLOWED_UNLIMITED_CARDSCAN_UNTIL_OFFER_ENDS;
    }

}
