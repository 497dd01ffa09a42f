/*
 * Resolves data-binding objects for this module's two layouts. A layout resource id is first
 * turned into a small internal code through INTERNAL_LAYOUT_ID_LOOKUP, and getDataBinder then
 * checks the root view's tag against the expected "layout/<name>_0" string before building the
 * matching Impl class. getLayoutId maps the other way, tag to resource id, and collectDependencies
 * adds the base-adapters mapper so that its layouts are resolved too.
 */
package com.obnevio.bindmobile;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.obnevio.bindmobile.databinding.LayoutActivityBindSampleBindingImpl;
import com.obnevio.bindmobile.databinding.LayoutFragmentMobileBindBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_LAYOUTACTIVITYBINDSAMPLE = 1;

  private static final int LAYOUT_LAYOUTFRAGMENTMOBILEBIND = 2;

  /**
   * An unknown layout id reads as SparseIntArray's default 0, which fails the > 0 checks below, so
   * such layouts return null.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(2);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.obnevio.bindmobile.R.layout.layout_activity_bind_sample, LAYOUT_LAYOUTACTIVITYBINDSAMPLE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.obnevio.bindmobile.R.layout.layout_fragment_mobile_bind, LAYOUT_LAYOUTFRAGMENTMOBILEBIND);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag must match this layout's recorded string: a null tag throws RuntimeException and
      // any other string throws IllegalArgumentException.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_LAYOUTACTIVITYBINDSAMPLE: {
          if ("layout/layout_activity_bind_sample_0".equals(tag)) {
            return new LayoutActivityBindSampleBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_activity_bind_sample is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTFRAGMENTMOBILEBIND: {
          if ("layout/layout_fragment_mobile_bind_0".equals(tag)) {
            return new LayoutFragmentMobileBindBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_fragment_mobile_bind is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // For multi-root views only the first view's tag is checked; neither layout has a multi-root
    // binding here, so this returns null or throws.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // For example "layout/layout_fragment_mobile_bind_0" yields
    // R.layout.layout_fragment_mobile_bind; a null or unknown tag yields 0.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Only id 0 maps to "_all"; any other id returns null from SparseArray.get.
    return InnerBrLookup.sKeys.get(localId);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Held in nested classes, which Java initializes only on first use, so the tables are built only
   * when a lookup needs them.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(1);

    static {
      sKeys.put(0, "_all");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(2);

    static {
      sKeys.put("layout/layout_activity_bind_sample_0", com.obnevio.bindmobile.R.layout.layout_activity_bind_sample);
      sKeys.put("layout/layout_fragment_mobile_bind_0", com.obnevio.bindmobile.R.layout.layout_fragment_mobile_bind);
    }
  }
}
