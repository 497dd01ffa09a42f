package app.push;

import com.evernote.client.Account2;

import java.util.LinkedHashSet;
import java.util.Set;

import logging2.TagLogger;

/**
 * The tags the push registration carries: "no_login" while nobody is signed in, and
 * "business_<id>" for a signed-in business user, so pushes can be sent to either group.
 */
public final class PushTags {

    private static final TagLogger LOG = TagLogger.forClass(PushTags.class);

    static final String NO_LOGIN_TAG = "no_login";
    static final String BUSINESS_TAG_PREFIX = "business_";

    private static final Set<String> sTags = new LinkedHashSet<>();

    private PushTags() {
    }

    /**
     * The landing screen is showing: the device is tagged as having nobody signed in.
     */
    public static synchronized void setNoLoginTag() {
        sTags.clear();
        sTags.add(NO_LOGIN_TAG);
        LOG.info("setNoLoginTag - tags " + sTags);
    }

    /**
     * A business user is active: replaces the no-login tag and any older business tag with the
     * one of this account's business.
     */
    public static synchronized void updateBusinessTag(Account2 account) {
        sTags.remove(NO_LOGIN_TAG);
        sTags.removeIf(tag -> tag.startsWith(BUSINESS_TAG_PREFIX));
        sTags.add(BUSINESS_TAG_PREFIX + account.getAccountInfo().getBusinessId());
        LOG.info("updateBusinessTag - tags " + sTags);
    }

    static synchronized Set<String> getTags() {
        return new LinkedHashSet<>(sTags);
    }
}
