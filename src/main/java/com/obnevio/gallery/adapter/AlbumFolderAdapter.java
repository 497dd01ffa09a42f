/*
 * List adapter for album folders that shows each folder's file count and name, a cover loaded from
 * its first file, and a radio button for its selection. Each holder gets a forwarding listener
 * when it is created, and that listener calls whichever OnItemClickListener is current at tap
 * time. So setItemClickListener works whether it is called before or after holders exist. Both the
 * row and the radio button report the holder's adapter position.
 */
package com.obnevio.gallery.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.recyclerview.widget.RecyclerView;

import com.obnevio.gallery.R;
import com.obnevio.gallery.bean.AlbumFile;
import com.obnevio.gallery.bean.AlbumFolder;

import java.util.List;

import app.gallery.common.listener.OnItemClickListener;

import galleryutil.ImageLoader;

public class AlbumFolderAdapter extends RecyclerView.Adapter<AlbumFolderAdapter.FolderViewHolder> {

  private OnItemClickListener itemClickListener;
  private final LayoutInflater inflater;
  /**
   * Kept by reference from the constructor; this adapter never copies or edits it.
   */
  private final List<AlbumFolder> folders;

  public AlbumFolderAdapter(Context context, List<AlbumFolder> folders) {
    inflater = LayoutInflater.from(context);
    this.folders = folders;
  }

  @Override
  public int getItemCount() {
    return folders == null ? 0 : folders.size();
  }

  @Override public void onBindViewHolder(FolderViewHolder holder, int position) {
    int adapterPosition = holder.getBindingAdapterPosition();
    holder.bind(folders.get(adapterPosition));
  }

  @Override public FolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = inflater.inflate(R.layout.album_dialog_folder_item, parent, false);
    return new FolderViewHolder(view, new OnItemClickListener() {
      @Override
      public void onItemClick(View view, int position) {
        if (itemClickListener != null) {
          itemClickListener.onItemClick(view, position);
        }
      }
    });
  }

  public void setItemClickListener(OnItemClickListener itemClickListener) {
    this.itemClickListener = itemClickListener;
  }

  class FolderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private final ImageView coverImage;
    private final TextView titleText;
    private final AppCompatRadioButton checkBox;

    private final OnItemClickListener clickListener;

    @SuppressLint("RestrictedApi")
    public void bind(AlbumFolder folder) {
      List<AlbumFile> albumFiles = folder.getFiles();
      // For twelve files this shows "(12) " followed by folder.getName().
      titleText.setText("(" + albumFiles.size() + ") " + folder.getName());
      // The radio state comes from folder.isSelected() on every bind and is not changed here; a
      // tap only reports the position.
      boolean check = folder.isSelected();
      checkBox.setChecked(check);
      // The cover comes from the first file, so bind expects each folder to hold at least one
      // file.
      String path = albumFiles.get(0).getPath();
      if (!TextUtils.isEmpty(path)) {
        ImageLoader.load(coverImage, Uri.parse(path));
      }
    }

    @Override public void onClick(View v) {
      if (clickListener != null) {
        // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while a layout is pending, and
        // that value is passed on unchanged.
        clickListener.onItemClick(v, getAdapterPosition());
      }
    }

    private FolderViewHolder(View itemView, OnItemClickListener clickListener) {
      super(itemView);
      this.clickListener = clickListener;
      coverImage = itemView.findViewById(R.id.iv_gallery_preview_image);
      titleText = itemView.findViewById(R.id.tv_gallery_preview_title);
      checkBox = itemView.findViewById(R.id.rb_gallery_preview_check);
      // One handler serves both the radio button and the row, so a tap on either gives one
      // callback with the same position.
      checkBox.setOnClickListener(this);
      itemView.setOnClickListener(this);
    }
  }
}
