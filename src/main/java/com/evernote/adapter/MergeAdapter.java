package com.evernote.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.media.R;

import com.evernote.util.SystemServices;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import logging2.TagLogger;

/**
 * MergeAdapter - A ListAdapter which takes one or more 'pieces' and behaves as
 * if it was only one ListAdapter.
 */
public class MergeAdapter extends BaseAdapter {

  public static class Header {
    String text;
    boolean pinned;

    public Header(String text) {
      this(text, false);
    }

    public Header(String text, boolean pinned) {
      this.text = text;
      this.pinned = pinned;
    }
  }

  /**
   * Internal class to handle the invalidation of the counts in the section
   * adapters.
   */
  private class ChildObserver extends DataSetObserver {
    @Override
    public void onChanged() {
      // This calls the BaseAdapter version rather than this class's override. The override
      // notifies every child adapter, which would call back into this observer again.
      invalidateCounts();
      MergeAdapter.super.notifyDataSetChanged();
    }

    @Override
    public void onInvalidated() {
      notifyDataSetInvalidated();
    }
  }

  public interface CountListener {
    void onCountChanged(int count);
  }

  /** Logger */
  protected static final TagLogger log = TagLogger.forClass(MergeAdapter.class);
  
  /** All the sections. */
  private ArrayList<Section> sections = new ArrayList<>();
  /** Observes all the child adapters for changes. */
  private ChildObserver observer = new ChildObserver();

  /**
   * -1 means not computed. Anything that changes sections or headers must reset it through
   * invalidateCounts.
   */
  private int cachedCount = -1;

  /**
   * Held weakly so this adapter does not keep the listener alive.
   */
  private WeakReference<CountListener> countListener;

  protected boolean headersEnabled;
  private LayoutInflater inflater;

  /**
   * Constructs an empty MergeAdapter.
   */
  public MergeAdapter(Context context) {
    inflater = SystemServices.getLayoutInflater(context);
  }

  /**
   * Adds an adapter to the list, keeping the sections sorted by order. This will invalidate the adapter's counts.
   * @param adapter The adapter to add.
   */
  public void addAdapter(int backingDataSetId, String adapterDescription, ListAdapter adapter) {
    adapter.registerDataSetObserver(observer);
    Section newSection = new Section(backingDataSetId, adapterDescription, adapter);
    // The new list is built on a copy and then swapped in, so the list being iterated is never
    // changed in place.
    List<Section> newSectionList = new ArrayList<>(sections);
    // indexOf uses Section.equals, which compares tags only. An adapter with the same description
    // replaces the old one whatever its backingDataSetId.
    int i = newSectionList.indexOf(newSection);
    if (i != -1) {
      // if a section with the same tag already exists, then replace it
      Section old = newSectionList.set(i, newSection);
      if (old.adapter != adapter) {
        old.adapter.unregisterDataSetObserver(observer);
      }
    } else {
      newSectionList.add(newSection);
    }
    // re-sort sections
    Collections.sort(newSectionList);
    // Sorted by backingDataSetId, ascending. Collections.sort is stable, so equal ids keep
    // insertion order.
    sections = (ArrayList<Section>) newSectionList;
    // notifyDataSetChanged so it recalculates current offset and count
    notifyDataSetChanged();
    log.debug("addAdapter=" + adapter + " count=" + sections.size());
  }

  /**
   * Adds an adapter with a header to the list, keeping the sections sorted by order. This will invalidate the adapter's counts.
   * @param adapter The adapter to add.
   */
  public void addAdapterWithHeader(int backingDataSetId, String adapterDescription, Header header, ListAdapter adapter) {
    adapter.registerDataSetObserver(observer);
    Section newSection = new Section(backingDataSetId, adapterDescription, header, adapter);
    List<Section> newSectionList = new ArrayList<>(sections);
    int i = newSectionList.indexOf(newSection);
    if (i != -1) {
      // if a section with the same tag already exists, then replace it
      Section old = newSectionList.set(i, newSection);
      if (old.adapter != adapter) {
        old.adapter.unregisterDataSetObserver(observer);
      }
    } else {
      newSectionList.add(newSection);
    }
    // re-sort sections
    Collections.sort(newSectionList);
    sections = (ArrayList<Section>) newSectionList;
    // notifyDataSetChanged so it recalculates current offset and count
    notifyDataSetChanged();
    log.debug("addAdapter=" + adapter + " count=" + sections.size());
  }

  /***
   * Flush all of the cached section counts, will be recalculated on demand
   */
  protected void invalidateCounts() {
    for(Section section : sections) {
      section.reset();
    }
    this.cachedCount = -1;
  }

  public ListAdapter findAdapter(String description) {
    for (Section section : sections) {
      // description must not be null, or this call throws.
      if (description.equals(section.tag)) {
        return section.adapter;
      }
    }
    return null;
  }

  @Override
  public int getCount() {
    if(cachedCount!=-1){
      return cachedCount;
    }
    int total = 0;
    for (Section piece : sections) {
      int count = piece.getCount2();
      total += count;
    }

    this.cachedCount = total;

    // The listener hears only about recomputed totals, not cached reads.
    if(this.countListener!=null){
      CountListener countListener = this.countListener.get();
      if(countListener!=null){
        countListener.onCountChanged(total);
      }
    }

    return total;
  }

  @Override
  public Object getItem(int position) {
    // Walks the sections, subtracting each count. With counts 3 and 4, position 5 lands in the
    // second section at 2. If that section shows a header, 0 is the header and 2 maps to adapter
    // item 1.
    for (Section piece : sections) {
      int pos = position;
      int count = piece.getCount2();
      if (pos < count) {
        if (headersEnabled && piece.isHeaderShown()) {
          if (pos == 0) {
            // return null for header value
            return null;
          } else {
            // decrement position to match adapter positions in presence of headers
            pos--;
          }
        }
        return piece.adapter.getItem(pos);
      }
      position -= count;
    }
    return null;
  }

  @Override
  public long getItemId(int position) {
    for (Section piece : sections) {
      int count = piece.getCount2();
      if (position < count) {
        if (headersEnabled && piece.isHeaderShown()) {
          if (position == 0) {
            return 0;
          }
          position--;
        }
        return piece.adapter.getItemId(position);
      }
      position -= count;
    }
    return 0;
  }

  @Override
  public int getItemViewType(int position) {
    int type = headersEnabled ? 1 : 0;
    for (Section piece : sections) {
      int count = piece.getCount2();
      if (position < count) {
        if (headersEnabled && piece.isHeaderShown() && position == 0) {
          // return zero for 'special' header section
          return 0;
        } else {
          // adapter type is + 1 to leave these 'reserved' for internal header types
          int pos = (headersEnabled && piece.isHeaderShown()) ? position - 1 : position;
          return type + piece.adapter.getItemViewType(pos);
        }
      }
      position -= count;
      type += piece.adapter.getViewTypeCount();
    }
    return type;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // put position that we're rendering into the parent viewGroup for reference
    parent.setTag(R.id.inverse_binding_listener, position);
    for (Section piece : sections) {
      int pos = position;
      int count = piece.getCount2();
      if (pos < count) {
        if (headersEnabled && piece.isHeaderShown()) {
          if (pos == 0) {
            if (convertView == null) {
              // inflate a header view when there is none to reuse
              convertView = inflater.inflate(R.layout.atm_header, parent, false);
            }
            ((TextView) convertView.findViewById(androidx.media.R.id.text)).setText(piece.getHeaderText());
            // return custom view for header
            return convertView;
          } else {
            // decrement position to match adapter positions in
            // presence of headers
            pos--;
          }
        }
        return (piece.adapter.getView(pos, convertView, parent));
      }
      position -= count;
    }
    return null;
  }

  @Override
  public int getViewTypeCount() {
    // an empty section list still reports one view type
    if(sections.size()==0){
      return 1;
    }
    // one extra type is reserved for headers when they are enabled
    int count = headersEnabled ? 1 : 0;
    for (Section piece : sections) {
      count += piece.adapter.getViewTypeCount();
    }
    return count;
  }

  // return position offset of the given section
  protected int getSectionOffset(Section section) {
    //  figure out what the current offset is for the given section
    int totalOffset = 0;
    // The match is by identity. For a section not in the list, the result is the sum of all
    // counts.
    for (Section s : sections) {
      if (s == section) {
        break;
      }
      totalOffset += s.getCount2();
    }
    return totalOffset;
  }

  public void setCountListener(CountListener countListener){
    this.countListener = new WeakReference<>(countListener);
  }

  public void setHeadersEnabled(boolean headersEnabled){
    this.headersEnabled = headersEnabled;
    notifyDataSetChanged();
  }

  @Override
  public void notifyDataSetChanged() {
    super.notifyDataSetChanged();
    //Need to notify each sections adapter
    //Which should cause us to reset the counts
    for(Section section:sections){
      if (section.adapter instanceof BaseAdapter) {
        ((BaseAdapter) section.adapter).notifyDataSetChanged();
      }
    }
    invalidateCounts();
  }

  protected class Section implements Comparable<Section> {
    ListAdapter adapter;
    /**
     * Starts at 0, not -1. addAdapter's notifyDataSetChanged resets it before the first read.
     */
    int cachedCount;
    String tag;
    Header header;
    /**
     * null means not computed; reset() clears it.
     */
    Boolean headerCache = null;

    int order;

    public Section(int order, String tag, ListAdapter adapter) {
      this(order, tag, null, adapter);
    }

    public void reset() {
      this.cachedCount = -1;
      headerCache = null;
    }

    public Section(int order, String tag, Header header, ListAdapter adapter) {
      this.order = order;
      this.tag = tag;
      this.adapter = adapter;
      this.header = header;
    }

    @Override
    public int compareTo(@NonNull Section other) {
      // Lower order sorts first.
      return this.order - other.order;
    }

    /**
     * Get header text, or null if no header is set
     */
    public String getHeaderText() {
      // returns null if no header is set
      return (header != null) ? header.text : null;
    }

    public int getCount2() {
      if (cachedCount == -1) {
        if (headersEnabled && isHeaderShown()) {
          // add + 1 for header, if enabled, adapter has count, and header is shown
          cachedCount = adapter.getCount() + (adapter.getCount() > 0 ? 1 : 0);
        } else {
          cachedCount = adapter.getCount();
        }
      }
      return cachedCount;
    }

    public boolean isHeaderShown() {
      // if there's no header, don't render
      if (header == null) {
        return false;
      }
      // if not pinned, always render
      if (!header.pinned) {
        return true;
      }
      // if pinned, don't display if we would be first item
      if( headerCache == null ) {
        // A pinned header is hidden when its section starts at offset 0. The offset reads only
        // earlier sections' counts, so this does not recurse into this section.
        headerCache = getSectionOffset(this) > 0;
      }
      return headerCache;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      Section section = (Section) o;
      // Equality and hash use the tag alone; order, header and adapter are ignored.
      return tag != null ? tag.equals(section.tag) : section.tag == null;
    }

    @Override
    public int hashCode() {
      return tag != null ? tag.hashCode() : 0;
    }

    @Override
    public String toString() {
      return "ATM: pos=" + order + " tag=" + tag + " headerText=" + getHeaderText() + " adapterCount=" + (adapter == null ? null : adapter.getCount());
    }
  }
}
