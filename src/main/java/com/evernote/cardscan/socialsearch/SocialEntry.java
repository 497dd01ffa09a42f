/*
 * Holds one labelled contact value together with the source that supplied it. All three fields are
 * set by the constructor and stay publicly mutable afterward.
 */
package com.evernote.cardscan.socialsearch;

public class SocialEntry {

    //============================================================================================
    // Members
    //============================================================================================

    public String value;
    /**
     * May be empty, since the LinkedIn email entry is built with an empty label.
     */
    public String label;
    public SocialContact.DataSource source;

    //============================================================================================
    // Constructor
    //============================================================================================

    public SocialEntry(String value, String label, SocialContact.DataSource source) {
        this.value = value;
        this.label = label;
        this.source = source;
    }
}
