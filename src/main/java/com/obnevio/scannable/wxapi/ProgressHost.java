/*
 * Hides a progress indicator and supplies the Context it runs in.
 */
package com.obnevio.scannable.wxapi;

import android.content.Context;

public interface ProgressHost {

    void hideProgress();

    Context getContext();

}
