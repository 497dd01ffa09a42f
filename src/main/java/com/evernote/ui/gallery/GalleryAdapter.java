package com.evernote.ui.gallery;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.util.ArrayList;
import java.util.List;

import logging2.TagLogger;

/**
 * Pages of the gallery: one zoomable image view per image uri. The item data of a page is read
 * from its resource row the first time it is asked for. Page views are kept in viewCache by
 * position.
 */
public class GalleryAdapter extends PagerAdapter {

    protected static final TagLogger LOG = TagLogger.forClass(GalleryAdapter.class);

    private static final String[] RESOURCE_COLUMNS = {"mime", "filename", "latitude", "longitude", "timestamp"};

    private final Context context;
    private final GalleryFragment fragment;
    private final GalleryViewPager viewPager;
    private final List<Uri> uris = new ArrayList<>();
    private final List<GalleryItem> items = new ArrayList<>();
    private boolean configurationChanged;

    /** Page views by position. */
    protected final LruCache<Integer, View> viewCache = new LruCache<>(5);

    public GalleryAdapter(Context context, GalleryFragment fragment, GalleryViewPager viewPager) {
        this.context = context;
        this.fragment = fragment;
        this.viewPager = viewPager;
    }

    public void setUris(List<Uri> newUris) {
        uris.clear();
        items.clear();
        uris.addAll(newUris);
        for (int i = 0; i < newUris.size(); i++) {
            items.add(null);
        }
        viewCache.evictAll();
        notifyDataSetChanged();
    }

    public boolean hasData() {
        return !uris.isEmpty();
    }

    @Override
    public int getCount() {
        return uris.size();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

    /**
     * The position of uri among the pages, -1 when it is not one of them.
     */
    public int getItemPosition(Uri uri) {
        return uris.indexOf(uri);
    }

    /**
     * The item of the page at position, null outside the pages.
     */
    public synchronized GalleryItem getItemData(int position) {
        if (position < 0 || position >= uris.size()) {
            return null;
        }
        GalleryItem item = items.get(position);
        if (item == null) {
            item = loadItem(uris.get(position));
            items.set(position, item);
        }
        return item;
    }

    public GalleryItem getCurrentItemData() {
        return getItemData(viewPager.getCurrentItem());
    }

    /**
     * The title of the page: the file name of its image, or empty.
     */
    public String getTitle(int position) {
        GalleryItem item = getItemData(position);
        if (item == null) {
            return "";
        }
        return item.name != null ? item.name : (item.title != null ? item.title : "");
    }

    private GalleryItem loadItem(Uri uri) {
        GalleryItem item = new GalleryItem(uri);
        item.isLocal = "file".equals(uri.getScheme());
        if (item.isLocal) {
            item.filePath = uri.getPath();
            item.name = uri.getLastPathSegment();
            item.title = item.name;
            return item;
        }
        item.isLinked = uri.getPathSegments().contains("linkedresources");
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, RESOURCE_COLUMNS, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                item.mimeType = cursor.getString(0);
                item.name = cursor.getString(1);
                item.latitude = cursor.getDouble(2);
                item.longitude = cursor.getDouble(3);
                item.timestamp = cursor.getLong(4);
            }
        } catch (Exception e) {
            LOG.error("loadItem - can't read " + uri, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        item.title = item.name;
        return item;
    }

    private Uri imageUri(GalleryItem item) {
        return item.isLocal ? item.uri : Uri.withAppendedPath(item.uri, "data");
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = viewCache.get(position);
        if (view == null) {
            SubsamplingScaleImageView imageView = new SubsamplingScaleImageView(container.getContext());
            GalleryItem item = getItemData(position);
            if (item != null) {
                imageView.setImage(ImageSource.uri(imageUri(item)));
            }
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragment.scheduleHide(true, true);
                }
            });
            GalleryState state = new GalleryState();
            state.position = position;
            imageView.setTag(state);
            view = imageView;
            viewCache.put(position, view);
        }
        if (view.getParent() == null) {
            container.addView(view);
        }
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    /**
     * Loads the full image of the current page and marks it loaded.
     */
    public void loadHires() {
        final int position = viewPager.getCurrentItem();
        GalleryItem item = getItemData(position);
        if (item == null) {
            return;
        }
        View view = viewPager.getViewAt(position);
        if (view instanceof SubsamplingScaleImageView) {
            ((SubsamplingScaleImageView) view).setImage(ImageSource.uri(imageUri(item)));
        }
        synchronized (item) {
            item.hiresLoaded = true;
        }
        fragment.hideProgress();
    }

    /**
     * Shows the current page's full image, which is already loaded.
     */
    public void showHires() {
        View view = viewPager.getViewAt(viewPager.getCurrentItem());
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
        fragment.hideProgress();
    }

    /**
     * After a configuration change, the page views are built again for the new size.
     */
    public void setConfigurationChanged(boolean changed) {
        configurationChanged = changed;
        if (changed) {
            viewCache.evictAll();
            notifyDataSetChanged();
        }
    }

    public void destroy() {
        viewCache.evictAll();
        uris.clear();
        items.clear();
    }
}
