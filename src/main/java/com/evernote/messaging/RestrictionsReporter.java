package com.evernote.messaging;

import logging2.TagLogger;

/**
 * Reports the restrictions of a notebook the user has just joined.
 */
public final class RestrictionsReporter {

    private static final TagLogger LOG = TagLogger.forClass(RestrictionsReporter.class);

    private RestrictionsReporter() {
    }

    /**
     * @param restrictions the notebook's LINKED_NB_RESTRICTIONS value, -1 when the intent carries
     *                     none
     */
    public static void report(int restrictions) {
        LOG.info("joined notebook restrictions=" + restrictions);
    }
}
