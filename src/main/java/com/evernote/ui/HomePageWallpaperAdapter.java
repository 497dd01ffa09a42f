/*
 * Lists wallpaper thumbnails and tracks one selected index; tapping an image selects it and
 * rebinds every row, so only that row's check view is selected. getSelectedImageUrl returns null
 * until a tap, or when the index falls outside the current list.
 */
package com.evernote.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.evernote.android.multishotcamera.R;
import com.evernote.util.DimensionUtil;

import imageload.ImageOptionFactory;

import java.util.ArrayList;
import java.util.List;

public class HomePageWallpaperAdapter extends RecyclerView.Adapter {

  /**
   * Filled by copying in setImageUrls, so later changes to the caller's list do not reach the
   * adapter.
   */
  private List<String> imageUrls = new ArrayList<>();
  /**
   * -1 means no selection; setImageUrls does not reset it.
   */
  private int selectedIndex = -1;

  @Override
  public int getItemCount() {
    return imageUrls.size();
  }

  public String getSelectedImageUrl() {
    return selectedIndex >= 0 && selectedIndex < imageUrls.size() ? imageUrls.get(selectedIndex) : null;
  }

  public void setImageUrls(List<String> imageUrls){
    this.imageUrls.clear();
    this.imageUrls.addAll(imageUrls);
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    HomePageWallpaperViewHolder viewHolder = (HomePageWallpaperViewHolder) holder;
    RequestOptions requestOptions = new RequestOptions()
        .transform(new RoundedCorners(DimensionUtil.dpToPx(viewHolder.imageView.getContext(), 4f)));
    Glide.with(viewHolder.imageView)
        .load(imageUrls.get(position))
        .apply(requestOptions)
        .transition(new ImageOptionFactory().create())
        .into(viewHolder.imageView);
    viewHolder.checkView.setSelected(selectedIndex == position);
    viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        selectedIndex = position;
        notifyDataSetChanged();
      }
    });
  }

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    // Each row inflates item_bg_change, holding the image and its check mark.
    return new HomePageWallpaperViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bg_change, parent, false));
  }

  public static class HomePageWallpaperViewHolder extends RecyclerView.ViewHolder {

    public ImageView imageView;
    public ImageView checkView;

    public HomePageWallpaperViewHolder(@NonNull View itemView) {
      super(itemView);
      imageView = itemView.findViewById(R.id.iv_bg);
      checkView = itemView.findViewById(R.id.iv_bg_check);
    }
  }
}
