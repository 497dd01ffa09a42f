/*
 * Click handler for a grid cell's check icon. It keeps the adapter, file and holder from the bind
 * that created it and asks the adapter's Tracker to check that file. It passes along a
 * CheckResultCallback that can refresh the icon afterward.
 */
package com.obnevio.gallery.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.obnevio.gallery.bean.AlbumFile;

class CheckClickListener implements View.OnClickListener {

  final AlbumFileAdapter adapter;
  final AlbumFile file;
  final RecyclerView.ViewHolder holder;

  CheckClickListener(AlbumFileAdapter adapter, AlbumFile file,
      RecyclerView.ViewHolder holder) {
    this.adapter = adapter;
    this.file = file;
    this.holder = holder;
  }

  @Override public void onClick(View view) {
    if (adapter.checkListener != null) {
      adapter.checkListener.checkFile(file, new CheckResultCallback(this));
    }
  }
}
