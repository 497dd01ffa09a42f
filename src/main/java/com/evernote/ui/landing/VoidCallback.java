/*
 * Package-private callback that signals completion and carries no value.
 */
package com.evernote.ui.landing;

interface VoidCallback {
    void onComplete();
}
