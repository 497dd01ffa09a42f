/*
 * Grid adapter for album files. It starts from the list returned by AlbumFileStore, sizes every
 * cell as a square from the screen width and column count, loads each thumbnail through
 * ImageLoader and shows a selected or unselected icon. A tap on the icon goes to
 * CheckClickListener, which asks the Tracker set by setCheckListener to decide. A positive answer
 * comes back through CheckResultCallback to updateCheckState. Taps on the image go to the
 * OnItemClickListener with the bound position.
 */
package com.obnevio.gallery.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obnevio.gallery.R;
import com.obnevio.gallery.bean.AlbumFile;

import java.util.List;

import app.gallery.common.listener.OnItemClickListener;

import galleryutil.AlbumFileStore;

import galleryutil.ImageLoader;

import logging2.TagLogger;

import listener.Tracker;

public class AlbumFileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  protected static final TagLogger logger = TagLogger.forClass(AlbumFileAdapter.class);
  private Context context;
  private List<AlbumFile> files;
  private int columnCount;
  private OnItemClickListener itemClickListener;

  /**
   * Package-private so CheckClickListener can reach it; while it is null, taps on the check icon
   * do nothing.
   */
  Tracker checkListener;

  public AlbumFileAdapter(Context context, int columnCount) {
    this.context = context;
    this.files = AlbumFileStore.getFiles();
    this.columnCount = columnCount;
  }

  final void updateCheckState(AlbumFile file, @NonNull AlbumFileViewHolder holder) {
    // The icon follows file.isChecked() on every bind, so a recycled cell never keeps the previous item's
    // icon.
    int check = file.isChecked() ? R.drawable.vd_album_select : R.drawable.vd_album_unselect;
    holder.checkBox.setImageResource(check);
  }

  @Override
  public int getItemCount() {
    return files == null ? 0 : files.size();
  }

  public void setFiles(List<AlbumFile> files) {
    // The list object obtained from AlbumFileStore.getFiles() in the constructor is emptied and
    // refilled in place rather than replaced.
    this.files.clear();
    this.files.addAll(files);
  }

  public void setCheckListener(Tracker checkListener) {
    this.checkListener = checkListener;
  }

  public void setItemClickListener(OnItemClickListener itemClickListener) {
    this.itemClickListener = itemClickListener;
  }

  @Override public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    AlbumFile file = files.get(position);
    if (file == null) {
      return;
    }
    float deviceWidth = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
    int frameSpace = context.getResources().getDimensionPixelSize(R.dimen.gallery_4_dp);
    AlbumFileViewHolder albumFileViewHolder = (AlbumFileViewHolder) holder;
    ViewGroup.LayoutParams layoutParams;
    layoutParams = albumFileViewHolder.itemLayout.getLayoutParams();
    // columnCount + 1 counts the gaps at both edges and between cells. For a 1080 px wide screen,
    // 3 columns and a 12 px gap: (1080 - 4 * 12) / 3 = 344 px per side.
    layoutParams.height = layoutParams.width = ((int) (deviceWidth - (columnCount + 1) * frameSpace)) / columnCount;
    albumFileViewHolder.itemLayout.setLayoutParams(layoutParams);
    String path = file.getPath();
    // A null or empty path leaves the image view as it is, without a load.
    if (!TextUtils.isEmpty(path)) {
      ImageLoader.load(albumFileViewHolder.imageView, Uri.parse(path));
    }
    updateCheckState(file, albumFileViewHolder);
    // A new listener on each bind ties the icon to this file and this holder, so the later
    // callback redraws the matching cell.
    albumFileViewHolder.checkBox.setOnClickListener(new CheckClickListener(this, file, holder));
    albumFileViewHolder.imageView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        if (itemClickListener != null) {
          itemClickListener.onItemClick(view, position);
        }
      }
    });
  }

  @NonNull @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.album_item_all_files, parent, false);
    return new AlbumFileViewHolder(view);
  }

  /**
   * Its private views are read by the enclosing adapter. CheckResultCallback casts holders to this
   * type before calling updateCheckState.
   */
  class AlbumFileViewHolder extends RecyclerView.ViewHolder {
    private RelativeLayout itemLayout;
    private ImageView imageView;
    private ImageView checkBox;
    public AlbumFileViewHolder(@NonNull View itemView) {
      super(itemView);
      itemLayout = itemView.findViewById(R.id.album_item_layout);
      imageView = itemView.findViewById(R.id.album_item_imge);
      checkBox = itemView.findViewById(R.id.album_item_check_box);
    }
  }
}
