/*
 * Wraps one related-content result or one note, together with its rank, linked state and account
 * type, and turns it into three analytics values, either as a map or as a Bundle.
 * generateContextItemWrapperList takes items from the result's content and notes in alternating
 * pairs: two contents, two notes, two contents, two notes. It numbers their ranks from 1 through a
 * static counter shared with the private helpers, then keeps only the first four.
 * extractFromBundle reads back the same string keys that toBundle writes.
 */
package com.evernote.context;

import android.os.Bundle;

import com.evernote.client.Account2;
import com.evernote.ui.helper.NoteListCursor.AccountType;
import analytics3.AnalyticsField;
import app.notestore.RelatedResult;
import account3.Note;
import account3.RelatedContent;
import logging2.TagLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Wrapper class that contains enough information from RelatedContent and Note objects to pass around Context-related
 * information within and between Activities.
 */

public class ContextItemWrapper {
    private static final TagLogger LOG = TagLogger.forTag(ContextItemWrapper.class.getSimpleName());

    private RelatedContent relatedContent;
    private Note note = null;
    private boolean linked;
    private AccountType sourceType;
    private int rank;

    /**
     * This running rank is reset to 1 at the start of each list build and rises once per item
     * moved. Ranks therefore stay contiguous across the four transfer calls.
     */
    private static int wrapperCounter = 0;

    /**
     * This constructor leaves the note null, linked false and the source type null, so the wrapper
     * is classified only from the content's source ID.
     */
    public ContextItemWrapper(RelatedContent relatedContent, int rank) {
        this.relatedContent = relatedContent;
        this.rank = rank;
    }

    /**
     * A note wrapper always has null related content, so getContextDataType reports it as "note"
     * and getSourceId returns null for it.
     */
    public ContextItemWrapper(Note note, boolean linked, AccountType noteType, int rank) {
        this.note = note;
        this.linked = linked;
        this.sourceType = noteType;

        this.relatedContent = null;
        this.rank = rank;
    }

    public static ArrayList<ContextItemWrapper> generateContextItemWrapperList(Account2 account, RelatedResult relatedResult) {
        ArrayList<ContextItemWrapper> wrapperList = new ArrayList<>();

        // Both maps are looked up by note GUID in transferToList. The linked map must hold every
        // note's GUID, because its Boolean is unboxed into the primitive parameter.
        HashMap<String, AccountType> notesSourceTypeMap = RelatedContentManager.removeNotesOfUnknownType(account, relatedResult);
        HashMap<String, Boolean> notesLinkedMap = RelatedContentManager.getNoteLinkedStateMap(account, relatedResult);

        // A null list becomes a null iterator, which transferToList treats as empty.
        Iterator relatedContentIt = (relatedResult.getRelatedContent() == null ? null : relatedResult.getRelatedContent().iterator());
        Iterator notesIt = (relatedResult.getNotes() == null ? null : relatedResult.getNotes().iterator());

        // Ranks start at 1 for the first item moved.
        wrapperCounter = 1;

        // Each iterator keeps its position between calls, so the second pair of calls continues
        // where the first stopped. For example, 3 contents and 1 note give c1 (rank 1), c2 (2), n1
        // (3), c3 (4).
        addRelatedContent(relatedContentIt, wrapperList, 2, RelatedContent.class);
        transferToList(notesIt, wrapperList, 2, notesSourceTypeMap, notesLinkedMap, Note.class);

        addRelatedContent(relatedContentIt, wrapperList, 2, RelatedContent.class);
        transferToList(notesIt, wrapperList, 2, notesSourceTypeMap, notesLinkedMap, Note.class);

        LOG.debug("generateContextItemWrapperList - wrapper list contains " + wrapperList.size() + " items");

        // Currently, can be many of each type so make sure we drop the excess
        if (wrapperList.size() > 4) {
            wrapperList.subList(4, wrapperList.size()).clear();

            LOG.debug("generateContextItemWrapperList - trimmed wrapper list to " + wrapperList.size() + " items");
        }

        return wrapperList;
    }

    /**
     * A key missing from the bundle yields a null value in the map. With excludeRank set, the rank
     * field is left out entirely rather than set to null.
     */
    public static Map<AnalyticsField, String> extractFromBundle(Bundle bundle, boolean excludeRank) {
        Map<AnalyticsField, String> map = new HashMap<>();

        map.put(AnalyticsField.CONTEXT_DATA_TYPE, bundle.getString("CONTEXT_DATA_TYPE"));
        map.put(AnalyticsField.CONTEXT_SOURCE, bundle.getString("CONTEXT_SOURCE"));

        if (!excludeRank) {
            map.put(AnalyticsField.CONTEXT_RESULT_RANK, bundle.getString("CONTEXT_RESULT_RANK"));
        }

        return map;
    }

    /**
     * The null maps are read only in the Note branch, so this helper is meant for content
     * iterators only.
     */
    private static <T> void addRelatedContent(Iterator<T> iterator, List<ContextItemWrapper> wrapperList, int numItems, Class<T> c) {
        transferToList(iterator, wrapperList, numItems, null, null, c);
    }

    private static <T> void transferToList(Iterator<T> iterator, List<ContextItemWrapper> wrapperList, int numItems, HashMap<String, AccountType> sourceTypeMap, HashMap<String, Boolean> linkedMap, Class<T> c) {
        int counter;

        ContextItemWrapper wrapper;

        // The loop stops after numItems items, or when the iterator is null or exhausted.
        // Afterwards counter holds the number of items moved, which is used in the log line.
        for (counter = 0; counter < numItems && iterator != null && iterator.hasNext(); counter++) {
            if (c == RelatedContent.class) {
                RelatedContent relatedContent = (RelatedContent) iterator.next();
                wrapper = new ContextItemWrapper(relatedContent, wrapperCounter);
                wrapperList.add(wrapper);
            } else if (c == Note.class) {
                Note note = (Note) iterator.next();
                wrapper = new ContextItemWrapper(note, linkedMap.get(note.getGuid()), sourceTypeMap.get(note.getGuid()), wrapperCounter);
                wrapperList.add(wrapper);
            }

            wrapperCounter++;
        }

        LOG.debug("transferToList - moved " + counter + " items");
    }

    /**
     * These are the same three values that toBundle stores, so extractFromBundle(toBundle(),
     * false) yields a map equal to this one.
     */
    public Map<AnalyticsField, String> toMap() {
        Map<AnalyticsField, String> map = new HashMap<>();

        map.put(AnalyticsField.CONTEXT_DATA_TYPE, getContextDataType());
        map.put(AnalyticsField.CONTEXT_SOURCE, getContextSource());
        map.put(AnalyticsField.CONTEXT_RESULT_RANK, getResultRankKey());

        return map;
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();

        bundle.putString("CONTEXT_DATA_TYPE", getContextDataType());
        bundle.putString("CONTEXT_SOURCE", getContextSource());
        bundle.putString("CONTEXT_RESULT_RANK", getResultRankKey());

        return bundle;
    }

    public RelatedContent getRelatedContent() {
        return relatedContent;
    }

    /**
     * Content is classified by substrings of its source ID. ".business" is checked before
     * "profile.", so an ID containing both is reported as "company", and any other ID is "news".
     */
    public String getContextDataType() {
        if (getNote() != null) {
            return "note";
        }

        RelatedContent relatedContent = getRelatedContent();
        if (relatedContent == null) {
            LOG.error("getContextDataType - relatedContent is null; returning type as unknown");

            return "unknown";
        } else if (relatedContent.getSourceId().contains(".business")) {
            return "company";
        } else if (relatedContent.getSourceId().contains(
                "profile.")) {
            return "people";
        } else {
            return "news";
        }
    }

    public Note getNote() {
        return note;
    }

    /**
     * For example, rank 3 gives "context_result_rank_3".
     */
    public String getResultRankKey() {
        return "context_result_rank_" + getRank();
    }

    public int getRank() {
        return rank;
    }

    /**
     * Only content wrappers have a source ID. Both other cases log a warning and return null.
     */
    public String getSourceId() {
        if (note != null) {
            LOG.warn("getSourceId - trying to get source ID for ContextItemWrapper with a note inside; returning null!");

            return null;
        } else if (relatedContent != null) {
            return relatedContent.getSourceId();
        } else {
            LOG.warn("getSourceId - all items wrapped are null; returning null");

            return null;
        }
    }

    /**
     * A note reports its source as business or personal from its account type; content reports its
     * own source ID.
     */
    public String getContextSource() {
        if (getNote() != null) {
            return isBusinessNote() ? "evernote.business" : "evernote.personal";
        } else {
            return getSourceId();
        }
    }

    /**
     * This is true only for a note wrapper whose account type is BUSINESS; content wrappers return
     * false.
     */
    public boolean isBusinessNote() {
        if (note == null) {
            LOG.warn("getNoteType - mNote is null so you probably shouldn't be calling this method; returning false!");

            return false;
        }


        return sourceType == AccountType.BUSINESS;
    }

    /**
     * Content wrappers always return false here, whatever was passed in.
     */
    public boolean isLinked() {
        if (note == null) {
            LOG.warn("isNoteLinked - mNote is null so you probably shouldn't be calling this method; returning false!");

            return false;
        }

        return linked;
    }
}
