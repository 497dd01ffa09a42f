package com.evernote.servicelevel;

import account2.ServiceLevel;

/**
 * Display names of the account service levels.
 */
public final class ServiceLevelNames {

    private ServiceLevelNames() {
    }

    public static String getName(ServiceLevel level) {
        switch (level) {
            case BASIC:
                return "Basic";
            case PLUS:
                return "Plus";
            case PREMIUM:
                return "Premium";
            case BUSINESS:
                return "Business";
            case PRO:
                return "Professional";
            default:
                return level.name();
        }
    }
}
