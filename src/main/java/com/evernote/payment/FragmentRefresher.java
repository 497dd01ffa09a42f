/*
 * Holds a NewPaymentFragment given at construction and passes each refresh() call on to its
 * refreshUI(); it also declares a class-tagged logger.
 */
package com.evernote.payment;

import logging2.TagLogger;

public class FragmentRefresher {
    NewPaymentFragment fragment;

    public FragmentRefresher(NewPaymentFragment newPaymentFragment) {
        this.fragment = newPaymentFragment;
    }

    protected static final TagLogger logger = TagLogger.forTag(FragmentRefresher.class.getSimpleName());

    void refresh() {
        fragment.refreshUI();
    }
}
