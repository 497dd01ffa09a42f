/*
 * Back-press hook; implementers return whether they consumed the press.
 */
package com.evernote.android.multishotcamera.magic.fragment;

public interface OnBackPressed {
    boolean onBackPressed();
}
