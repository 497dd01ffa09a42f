package com.evernote.cardscan.socialsearch;

/**
 * A further attribute of a social contact ({@link SocialContact#attributes}); no source fills it
 * yet.
 */
public class ContactAttribute {
}
