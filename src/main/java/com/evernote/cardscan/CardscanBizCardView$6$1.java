/*
 * Background task started by the LinkedIn icon's click listener: it loads the searching title and
 * please-wait message, then asks the view's presenter to run a social search for the formatted
 * profile, handing it a runnable that hides the LinkedIn icon.
 */
package com.evernote.cardscan;

import android.os.AsyncTask;

import com.evernote.R;

class CardscanBizCardView$6$1 extends AsyncTask<Void, Void, Void> {
    final CardscanBizCardView$6 this$1;

    CardscanBizCardView$6$1(CardscanBizCardView$6 this$1) {
        this.this$1 = this$1;
    }

    protected Void doInBackground(Void... params) {
        String title = this.this$1.this$0.getResources().getString(R.string.social_searching);
        String message = this.this$1.this$0.getResources().getString(R.string.social_please_wait);
        this.this$1.this$0.getPresenter().searchSocial(this.this$1.this$0.helper, this.this$1.val$formattedProfile, title, message, this.this$1.this$0.createHideRunnable());
        return null;
    }
}
