package com.evernote.cardscan.socialsearch;

/**
 * A phone number of a social contact (kept in {@link SocialContact#emails}), with its label and
 * where it was found.
 */
public class SocialEmail {

    //============================================================================================
    // Members
    //============================================================================================

    public String value;
    public String label;
    public SocialContact.DataSource source;

    //============================================================================================
    // Constructor
    //============================================================================================

    public SocialEmail(String value, String label, SocialContact.DataSource source) {
        this.value = value;
        this.label = label;
        this.source = source;
    }
}
