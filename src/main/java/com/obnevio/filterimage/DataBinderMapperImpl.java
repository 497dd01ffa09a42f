/*
 * Maps layout ids and view tags to generated bindings, and knows one layout:
 * filter_image_common_dialog. A layout id is first turned into a local number through layoutIds.
 * Only a nonzero number goes on to the root view's tag check and the construction of
 * FilterImageCommonDialogBindingImpl. getLayoutId runs the reverse path from tag to layout id.
 * collectDependencies adds the base adapters mapper alongside this one.
 */
package com.obnevio.filterimage;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.obnevio.filterimage.databinding.FilterImageCommonDialogBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * SparseIntArray.get returns 0 for an unmapped layout id, and both getDataBinder methods read 0
   * as a layout this mapper does not handle.
   */
  private static final SparseIntArray layoutIds = new SparseIntArray(1);

  static {
    layoutIds.put(R.layout.filter_image_common_dialog, 1);
  }

  private static class BrIdLookup {
    static final SparseArray<String> namesById = new SparseArray<String>(1);

    static {
      namesById.put(0, "_all");
    }
  }

  private static class LayoutIdLookup {
    static final HashMap<String, Integer> idByTag = new HashMap<String, Integer>(1);

    static {
      idByTag.put("layout/filter_image_common_dialog_0", R.layout.filter_image_common_dialog);
    }
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = layoutIds.get(layoutId);
    // A local number of 0 skips the tag check entirely, so unknown layouts return null even when
    // their view has no tag.
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  1: {
          // The tag must match exactly, including the _0 suffix; a tagged view from any other
          // layout under this id throws IllegalArgumentException instead of being bound.
          if("layout/filter_image_common_dialog_0".equals(tag)) {
            return new FilterImageCommonDialogBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for filter_image_common_dialog is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // No case is listed, so for multi-view roots this mapper only checks that the first view has
      // a tag and then returns null.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = LayoutIdLookup.idByTag.get(tag);
    // An unknown tag maps to 0, the same value a null tag gets.
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Only id 0 ("_all") is registered, so SparseArray.get gives null for any other id.
    return BrIdLookup.namesById.get(localId);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }
}
