/*
 * View side of a presenter: refreshes, shows messages, exposes a progress host.
 */
package com.obnevio.scannable.wxapi;

public interface PresenterView {
    void refreshView();

    void showMessage(String message);

    ProgressHost getProgressView();
}
