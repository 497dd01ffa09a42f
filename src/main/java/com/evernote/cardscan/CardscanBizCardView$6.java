/*
 * Click listener for the LinkedIn icon: it hides the clicked icon, then runs the social-search
 * task on the shared thread pool, so it does not wait behind other AsyncTasks.
 */
package com.evernote.cardscan;

import android.os.AsyncTask;
import android.view.View;

class CardscanBizCardView$6 implements View.OnClickListener {
    final CardscanBizCardView this$0;
    final String val$formattedProfile;
    final View val$row;

    CardscanBizCardView$6(CardscanBizCardView this$0, View row, String formattedProfile) {
        this.this$0 = this$0;
        this.val$row = row;
        this.val$formattedProfile = formattedProfile;
    }

    public void onClick(View v) {
        this.val$row.setVisibility(View.GONE);
        new CardscanBizCardView$6$1(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }
}
