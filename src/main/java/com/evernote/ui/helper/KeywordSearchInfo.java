package com.evernote.ui.helper;

/**
 * Base of the objects that hand a note view's JavaScript the search keywords and the parts of
 * the note that match them (see JSKeywordSearchInfo).
 */
public abstract class KeywordSearchInfo {
}
