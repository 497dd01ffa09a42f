package com.evernote.messaging.notesoverview;

/**
 * The search option a business account gets; ListSearchManager keeps it while the search runs.
 */
public class BusinessSearchOption {
}
