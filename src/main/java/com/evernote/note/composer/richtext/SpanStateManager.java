/*
 * Tracks which text styles are active at a selection: each int style type maps to a registered
 * SpanStyler, and resetSpans or startSpan record the span found or applied for that type.
 * updateToolbarActivation then copies those flags onto the bold, italics, underline and highlight
 * buttons, which use types 1, 2, 3 and 6.
 */
package com.evernote.note.composer.richtext;

import android.text.Spannable;
import android.text.Spanned;

import java.util.HashMap;
import java.util.Map;

import logging2.TagLogger;

public class SpanStateManager {

    protected static final TagLogger LOG = TagLogger.forTag(SpanStateManager.class.getSimpleName());

    private Map<Integer, SpanStyler> spanFactories;
    /**
     * Holds at most one span per type; a type is active exactly when it has an entry.
     */
    private Map<Integer, Object> activeSpans;

    public SpanStateManager() {
        spanFactories = new HashMap<>(4);
        activeSpans = new HashMap<>(4);
    }

    public void clearActiveSpans() {
        activeSpans.clear();
    }

    public void updateToolbarActivation(FormattingToolbarManager toolbarManager) {
        toolbarManager.boldButton.setActivated(isSpanActive(1));
        toolbarManager.italicsButton.setActivated(isSpanActive(2));
        toolbarManager.underlineButton.setActivated(isSpanActive(3));
        toolbarManager.highlightButton.setActivated(isSpanActive(6));
    }

    protected boolean isSpanActive(int style) {
        return activeSpans.containsKey(style);
    }

    /**
     * Reversed bounds are swapped first, so (8, 3) is searched as (3, 8). The active set is
     * rebuilt from scratch, a type staying active only if its factory finds a span in the range;
     * an exception is logged and keeps whatever was found before it.
     */
    public void resetSpans(Spannable input, int startIndex, int endIndex) {
        try {
            if (startIndex > endIndex) {
                int temp = endIndex;
                endIndex = startIndex;
                startIndex = temp;
            }
            activeSpans.clear();
            for (Map.Entry<Integer, SpanStyler> factoryPair : spanFactories.entrySet()) {
                Object span = factoryPair.getValue().findSpan(input, startIndex, endIndex);
                if (span != null) {
                    activeSpans.put(factoryPair.getKey(), span);
                }
            }
        } catch (Exception e) {
            LOG.error("resetSpans::error=" + e.toString(), e);
        }
    }

    /**
     * A later registration for the same type replaces the earlier factory.
     */
    public void registerSpanFactory(SpanStyler factory, int type) {
        spanFactories.put(type, factory);
    }

    public void startSpanWithDefaultFlags(int type, Spannable input, int startIndex, int endIndex) {
        // Inclusive-inclusive spans grow when text is typed at either edge.
        startSpan(type, input, startIndex, endIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
    }

    public void startSpan(int spanType, Spannable input, int startIndex, int endIndex, int flags) {
        try {
            // An unregistered type throws here and is only logged; a null result leaves the type's
            // active state unchanged.
            Object span = spanFactories.get(spanType).applySpan(input, startIndex, endIndex, flags);
            if (span != null) {
                activeSpans.put(spanType, span);
            }
        } catch (Exception e) {
            LOG.error("startSpan::error=" + e.toString(), e);
        }
    }
}
