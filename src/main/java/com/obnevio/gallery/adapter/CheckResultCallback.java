/*
 * Receives the Tracker's answer for one check tap. Only a true answer redraws that cell's icon,
 * using the file's current checked state; false leaves the icon as it was.
 */
package com.obnevio.gallery.adapter;

import listener.CheckCallback;

class CheckResultCallback implements CheckCallback {

  final CheckClickListener clickListener;

  CheckResultCallback(CheckClickListener clickListener) {
    this.clickListener = clickListener;
  }

  @Override public void onResult(boolean checkResult) {
    if (checkResult) {
      clickListener.adapter.updateCheckState(clickListener.file,
          (AlbumFileAdapter.AlbumFileViewHolder) clickListener.holder);
    }
  }
}
