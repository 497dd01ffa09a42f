package com.evernote.cardscan.socialsearch;

/**
 * A further detail of a social contact ({@link SocialContact#details}); no source fills it yet.
 */
public class ContactDetail {
}
