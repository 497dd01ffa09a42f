/*
 * Runs find-in-note against the rich-text editor through the composer's JavaScript bridge. find
 * sends a FIND command and parses the reply into a flat list of hits, each with its on-screen top
 * and line index. highlightBox then sends the boxes back with an ACCENTUATE command and, once that
 * returns, records the selected hit and scrolls the page to it. findNext moves between hits on
 * different lines, refresh repeats the last search, and clear resets the shared state and sends
 * the clearing commands; bridge calls are skipped while the composer reports the bridge as not
 * ready.
 */
package com.evernote.note.composer.richtext;

import com.evernote.note.composer.richtext.ce.JavascriptCommand;
import com.evernote.ui.note.CeNoteFragment;
import com.evernote.util.CollectionUtils;
import com.evernote.util.JsonBuilder;
import logging2.TagLogger;
import com.evernote.help.ThrottledQueueRunner.ItemConsumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RichTextFinder implements FinderCallbacks {

    protected static final TagLogger LOG = TagLogger.forClass(RichTextComposerCe.class);

    /**
     * Holds the bridge; isReady asks it whether commands can be sent.
     */
    protected RichTextComposerCe composer;

    /**
     * Only consulted by refresh, which does nothing while it is null or not ready.
     */
    protected CeNoteFragment fragment;

    protected FindListener listener;

    /**
     * Latest requested query; find replies are dropped unless they match it, and refresh replays
     * it. It is set even when the bridge is not ready.
     */
    protected String query;

    /**
     * Raw "items" array from the last reply, one inner array of boxes per line, sent back
     * unchanged with ACCENTUATE.
     */
    protected JSONArray boxes;

    protected int boxCount;

    /**
     * Line of the current selection, passed as lineSelect when refresh reruns the search.
     */
    protected int matchLine;

    /**
     * Index into matches of the selected hit, or -1 when none is selected; it is only set once the
     * highlight command replies.
     */
    protected int matchIndex;

    protected List<Hit> matches;

    /**
     * Passed to bridge calls by find(String), clear and findNext; highlightBox checks it for null
     * before use.
     */
    protected ItemConsumer<Integer> callback;

    private void clearState() {
        query = null;
        matchLine = 0;
        matchIndex = -1;
        // An empty list rather than null, so findNext can call isEmpty after a clear.
        matches = Collections.emptyList();
        boxCount = 0;
        boxes = null;
    }

    @Override
    public void find(String query) {
        find(query, callback, 0);
    }

    @Override
    public void clear() {
        if (!isReady()) {
            return;
        }
        // Setting query to null makes any find reply still in flight fail the staleness check and
        // be ignored.
        clearState();

        // Sends FIND with value "clear", then ACCENTUATE with clearFirst and no boxes.
        JsonBuilder data = JsonBuilder.builder().put("value", "clear");
        composer.getBridge().executeForResult(
                new JavascriptCommand.JavascriptCommandBuilder(JavascriptCommand.CeCommand.FIND)
                        .setData(data), true, callback);

        data = JsonBuilder.builder().put("clearFirst", Boolean.TRUE);
        composer.getBridge().executeForResult(
                new JavascriptCommand.JavascriptCommandBuilder(JavascriptCommand.CeCommand.ACCENTUATE)
                        .setData(data), true, callback);
    }

    @Override
    public void findNext(boolean next) {
        // Needs a finished search with a selected hit; with no selection, for example when the
        // requested line had no hits, navigation does nothing.
        if (boxes == null || matchIndex == -1 || matches.isEmpty()) {
            return;
        }
        int cur = matches.get(matchIndex).lineIndex;
        int candidate = matchIndex;
        int lineIndex;
        if (next) {
            do {
                candidate++;
                if (candidate >= matches.size()) {
                    return;
                }
                lineIndex = matches.get(candidate).lineIndex;
            } while (cur == lineIndex);
        } else {
            do {
                candidate--;
                if (candidate < 0) {
                    return;
                }
                lineIndex = matches.get(candidate).lineIndex;
            } while (cur == lineIndex);
        }
        // matchLine changes now, but matchIndex only changes after the ACCENTUATE reply.
        matchLine = lineIndex;
        highlightBox(callback, candidate);
    }

    @Override
    public void setFindListener(FindListener listener) {
        this.listener = listener;
    }

    protected void highlightBox(ItemConsumer<Integer> callback, final int box) {
        if (!isReady()) {
            return;
        }

        // Every call resends all boxes with clearFirst, so the whole highlight set is redrawn with
        // at most one box selected.
        JsonBuilder data = JsonBuilder.builder()
                .put("boxes", boxes)
                .put("clearFirst", Boolean.TRUE);

        // A negative box, such as -1 after a search with no hit on the chosen line, sends the
        // boxes with none selected.
        if (box >= 0) {
            data.put("selectedBoxIndex", box);
        }

        composer.getBridge()
                .executeForResult(new JavascriptCommand.JavascriptCommandBuilder(JavascriptCommand.CeCommand.ACCENTUATE)
                        .setData(data), true, new ItemConsumer<Integer>() {
                    @Override
                    public void accept(Integer i) {
                        // Runs on the bridge reply: the selection is recorded and scrolled to
                        // first, and only then does the caller's consumer get the reply value.
                        matchIndex = box;
                        scrollToSelection();
                        if (callback != null) {
                            callback.accept(i);
                        }
                    }
                });
    }

    public void find(String query, final ItemConsumer<Integer> callback, final int lineSelect) {
        // A null query searches for the empty string, which is also what refresh sends after
        // clear.
        query = query != null ? query : "";

        JsonBuilder data = JsonBuilder
                .builder()
                .put("value", query)
                .put("highlight", "none")
                .put("limit", "999");

        // Saved before the readiness check, so a query made while the bridge is not ready is still
        // rerun by refresh.
        this.query = query;

        if (!isReady()) {
            return;
        }

        // This request's own query, kept for the staleness test: after quick searches for "ab" and
        // then "abc", the "ab" reply compares unequal and is dropped.
        final String requested = query;
        composer.getBridge()
                .queryValue(new JavascriptCommand.JavascriptCommandBuilder(JavascriptCommand.CeCommand.FIND)
                                .setData(data),
                        true,
                        new ItemConsumer<String>() {
                            @Override
                            public void accept(String s) {
                                // a newer search has been started since this one was sent
                                if (!requested.equals(RichTextFinder.this.query)) {
                                    LOG.debug("Result is stale. Ignoring.");
                                    return;
                                }
                                // Selection is reset before parsing, so a reply with no hits on
                                // lineSelect leaves matchIndex at -1.
                                matchIndex = -1;
                                matchLine = 0;
                                try {
                                    JSONObject result = new JSONObject(s);
                                    final JSONArray boxes = result.getJSONArray("items");
                                    RichTextFinder.this.boxes = boxes;
                                    matches = new ArrayList<>();
                                    boxCount = boxes.length();
                                    int matchCount = 0;
                                    for (int line = 0; line < boxCount; line++) {
                                        final JSONArray lineBoxes = boxes.getJSONArray(line);

                                        if (lineBoxes != null) {
                                            for (int i2 = 0; i2 < lineBoxes.length(); i2++) {
                                                final JSONObject box = lineBoxes.getJSONObject(i2);
                                                Hit hit = new Hit();
                                                hit.top = box.getInt("top");
                                                hit.lineIndex = line;
                                                // Only the first hit on lineSelect is chosen; later
                                                // hits on that line are just added.
                                                if (matchIndex == -1 && line == lineSelect) {
                                                    matchIndex = matchCount;
                                                    matchLine = line;
                                                }
                                                matches.add(hit);

                                                ++matchCount;
                                            }
                                        }
                                    }

                                    // Called even when no hit was selected, so every box is still
                                    // drawn; matches and boxes stay in step because both come from
                                    // the same reply.
                                    highlightBox(callback, matchIndex);
                                } catch (final JSONException e) {
                                    // On a parse error nothing is highlighted, and fields already
                                    // assigned from this reply are kept.
                                    LOG.error("failed to parse CE return value", e);
                                }
                            }
                        });
    }

    protected boolean isReady() {
        return composer.isBridgeReady();
    }

    public void refresh() {
        // Reruns the last query with a null consumer at the current line, so the selection goes
        // back to the first hit on that line.
        if (fragment == null || !fragment.isReady()) {
            return;
        }
        find(query, null, matchLine);
    }

    protected void scrollToSelection() {
        // Scrolls only when CollectionUtils.isValidIndex accepts matchIndex and the hit's top is
        // not negative; a top of 120 sends window.scrollTo(0, 120);.
        if (CollectionUtils.isValidIndex(matchIndex, matches)) {
            final int y = matches.get(matchIndex).top;
            if (y >= 0) {
                composer.getBridge().execCommandForResult("window.scrollTo(0, " + y + ");");
            } else {
                LOG.warn("Out of bounds browser y position, ignoring.");
            }
        }
    }

    /**
     * One search hit: top is the box's "top" value used for scrolling, and lineIndex is the
     * position of its line in the reply's items array.
     */
    static class Hit {
        int top, lineIndex;
    }

}
