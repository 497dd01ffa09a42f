/*
 * Read-only, parcelable view of one captured image's result: its id, chosen and detected image
 * type, tags, post-it data, file path and capture flags.
 */
package com.evernote.android.multishotcamera.magic.image;

import android.os.Parcelable;

import com.evernote.android.pagecam.PageCamPostIt;

import java.util.List;

public interface ImageResult extends Parcelable {

    long getId();

    ImageType getImageMode();

    boolean isMagicMode();

    List<MagicTag> getTags();

    ImageType getDetectedMode();

    PageCamPostIt getPostItData();

    String getImagePath();

    boolean isAutoCapture();
}
