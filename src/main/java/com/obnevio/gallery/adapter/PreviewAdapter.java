/*
 * ViewPager adapter that shows each album file as a full-page zoomable image, creating a fresh
 * AttacherImageView with its own PhotoViewAttacher for every page. Single taps and long presses
 * from any page come back to this adapter and go on to the two View.OnClickListener callbacks set
 * by the caller, each receiving the touched view. setFiles refills the list and notifies the
 * pager, and getItemPosition then makes it rebuild every page.
 */
package com.obnevio.gallery.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.obnevio.gallery.bean.AlbumFile;
import com.obnevio.gallery.widget.AttacherImageView;

import java.util.ArrayList;
import java.util.List;

import galleryutil.ImageLoader;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PreviewAdapter extends PagerAdapter
    implements PhotoViewAttacher.OnViewTapListener, View.OnLongClickListener {

  private Context context;
  private List<AlbumFile> files;
  private View.OnClickListener longClickListener;
  private View.OnClickListener clickListener;

  public PreviewAdapter(Context context, List<AlbumFile> files) {
    this.context = context;
    this.files = files;
  }

  @Override public void onViewTap(View view, float x, float y) {
    if (clickListener != null) {
      clickListener.onClick(view);
    }
  }

  public void setFiles(List<AlbumFile> files) {
    // A null list is replaced with a new one, so setFiles also works when the adapter was built
    // with null.
    if (this.files == null) {
      this.files = new ArrayList<>();
    }
    this.files.clear();
    this.files.addAll(files);
    notifyDataSetChanged();
  }

  public void setClickListener(View.OnClickListener clickListener) {
    this.clickListener = clickListener;
  }

  public void setLongClickListener(View.OnClickListener longClickListener) {
    this.longClickListener = longClickListener;
  }

  @Override
  public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
    container.removeView((View) object);
  }

  @Override
  public int getCount() {
    return files == null ? 0 : files.size();
  }

  @Override
  public int getItemPosition(@NonNull Object object) {
    // POSITION_NONE tells ViewPager that no existing page is still valid, so after
    // notifyDataSetChanged every page is destroyed and created again.
    return POSITION_NONE;
  }

  @NonNull @Override public Object instantiateItem(@NonNull ViewGroup container, int position) {
    AttacherImageView imageView = new AttacherImageView(context);
    imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    String path = files.get(position).getPath();
    if (!TextUtils.isEmpty(path)) {
      ImageLoader.load(imageView, Uri.parse(path));
    }
    container.addView(imageView);
    // The attacher is created after the view joins the container and is stored on the view; its
    // tap and long-press events come back to onViewTap and onLongClick here.
    PhotoViewAttacher attacher = new PhotoViewAttacher(imageView);
    attacher.setOnViewTapListener(this);
    attacher.setOnLongClickListener(this);
    imageView.setAttacher(attacher);
    return imageView;
  }

  @Override public boolean onLongClick(View v) {
    if (longClickListener != null) {
      longClickListener.onClick(v);
      // The long press is consumed only when a listener exists; otherwise false lets it pass on.
      return true;
    }
    return false;
  }

  @Override
  public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
    // instantiateItem returns the view itself as the page key, so an identity check is enough.
    return view == object;
  }
}
