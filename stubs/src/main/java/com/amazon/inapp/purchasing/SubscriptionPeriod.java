// Stands for the app-store in-app purchasing SDK's SubscriptionPeriod (not served): the dates a
// subscription receipt covers.
package com.amazon.inapp.purchasing;

import java.util.Date;

/**
 * The dates a subscription receipt covers; the end date is null while it runs.
 */
public class SubscriptionPeriod {

    private final Date mStartDate;
    private final Date mEndDate;

    public SubscriptionPeriod(Date startDate, Date endDate) {
        mStartDate = startDate;
        mEndDate = endDate;
    }

    public Date getStartDate() {
        return mStartDate;
    }

    public Date getEndDate() {
        return mEndDate;
    }
}
