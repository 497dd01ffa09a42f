/*
 * Maps this module's data binding layouts to their generated binding classes. getDataBinder turns
 * an R.layout id into a local index from 1 to 10 through INTERNAL_LAYOUT_ID_LOOKUP. It then checks
 * the root view's tag against the one tag expected for that layout and constructs the binding.
 * getLayoutId does the reverse lookup from tag to layout id. Layouts not handled here yield null
 * or 0, and collectDependencies adds the base adapters mapper.
 */
package com.obnevio.selroria;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.obnevio.selroria.databinding.IdentityActivityPhotoConfirmBindingImpl;
import com.obnevio.selroria.databinding.IdentityActivitySavedPhotoBindingImpl;
import com.obnevio.selroria.databinding.IdentityActivityShareBindingImpl;
import com.obnevio.selroria.databinding.IdentityActivityWebBindingImpl;
import com.obnevio.selroria.databinding.IdentityDialogPrivacyBindingImpl;
import com.obnevio.selroria.databinding.IdentityDialogVerifyingBindingImpl;
import com.obnevio.selroria.databinding.IdentityFragmentIdPhotoHomeBindingImpl;
import com.obnevio.selroria.databinding.IdentityItemNormalSizeBindingImpl;
import com.obnevio.selroria.databinding.IdentityItemSavedPhotoBindingImpl;
import com.obnevio.selroria.databinding.IdentityLayoutEmptyBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local indices start at 1 because SparseIntArray.get returns 0 for a missing key, and
   * getDataBinder treats 0 as not handled.
   */
  private static final int LAYOUT_IDENTITYACTIVITYPHOTOCONFIRM = 1;

  private static final int LAYOUT_IDENTITYACTIVITYSAVEDPHOTO = 2;

  private static final int LAYOUT_IDENTITYACTIVITYSHARE = 3;

  private static final int LAYOUT_IDENTITYACTIVITYWEB = 4;

  private static final int LAYOUT_IDENTITYDIALOGPRIVACY = 5;

  private static final int LAYOUT_IDENTITYDIALOGVERIFYING = 6;

  private static final int LAYOUT_IDENTITYFRAGMENTIDPHOTOHOME = 7;

  private static final int LAYOUT_IDENTITYITEMNORMALSIZE = 8;

  private static final int LAYOUT_IDENTITYITEMSAVEDPHOTO = 9;

  private static final int LAYOUT_IDENTITYLAYOUTEMPTY = 10;

  /**
   * Keyed by R.layout id and sized for the ten layouts added below.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(10);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.identity_activity_photo_confirm, LAYOUT_IDENTITYACTIVITYPHOTOCONFIRM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.identity_activity_saved_photo, LAYOUT_IDENTITYACTIVITYSAVEDPHOTO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.identity_activity_share, LAYOUT_IDENTITYACTIVITYSHARE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.identity_activity_web, LAYOUT_IDENTITYACTIVITYWEB);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.identity_dialog_privacy, LAYOUT_IDENTITYDIALOGPRIVACY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.identity_dialog_verifying, LAYOUT_IDENTITYDIALOGVERIFYING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.identity_fragment_id_photo_home, LAYOUT_IDENTITYFRAGMENTIDPHOTOHOME);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.identity_item_normal_size, LAYOUT_IDENTITYITEMNORMALSIZE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.identity_item_saved_photo, LAYOUT_IDENTITYITEMSAVEDPHOTO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.identity_layout_empty, LAYOUT_IDENTITYLAYOUTEMPTY);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // A zero result means the layout id is not in the table, so the method falls through to return
    // null.
    if(localizedLayoutId > 0) {
      // The tag is read from the view passed in before the switch, so every listed layout shares
      // this null check.
      final Object tag = view.getTag();
      // A layout handled here must carry a tag on its root view; a missing tag is an error rather
      // than a null result.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_IDENTITYACTIVITYPHOTOCONFIRM: {
          // Each case accepts one exact tag string. For example, R.layout.identity_activity_share
          // maps to index 3, and only the tag layout/identity_activity_share_0 yields
          // IdentityActivityShareBindingImpl; any other tag throws IllegalArgumentException.
          if ("layout/identity_activity_photo_confirm_0".equals(tag)) {
            return new IdentityActivityPhotoConfirmBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for identity_activity_photo_confirm is invalid. Received: " + tag);
        }
        case  LAYOUT_IDENTITYACTIVITYSAVEDPHOTO: {
          if ("layout/identity_activity_saved_photo_0".equals(tag)) {
            return new IdentityActivitySavedPhotoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for identity_activity_saved_photo is invalid. Received: " + tag);
        }
        case  LAYOUT_IDENTITYACTIVITYSHARE: {
          if ("layout/identity_activity_share_0".equals(tag)) {
            return new IdentityActivityShareBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for identity_activity_share is invalid. Received: " + tag);
        }
        case  LAYOUT_IDENTITYACTIVITYWEB: {
          if ("layout/identity_activity_web_0".equals(tag)) {
            return new IdentityActivityWebBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for identity_activity_web is invalid. Received: " + tag);
        }
        case  LAYOUT_IDENTITYDIALOGPRIVACY: {
          if ("layout/identity_dialog_privacy_0".equals(tag)) {
            return new IdentityDialogPrivacyBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for identity_dialog_privacy is invalid. Received: " + tag);
        }
        case  LAYOUT_IDENTITYDIALOGVERIFYING: {
          if ("layout/identity_dialog_verifying_0".equals(tag)) {
            return new IdentityDialogVerifyingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for identity_dialog_verifying is invalid. Received: " + tag);
        }
        case  LAYOUT_IDENTITYFRAGMENTIDPHOTOHOME: {
          if ("layout/identity_fragment_id_photo_home_0".equals(tag)) {
            return new IdentityFragmentIdPhotoHomeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for identity_fragment_id_photo_home is invalid. Received: " + tag);
        }
        case  LAYOUT_IDENTITYITEMNORMALSIZE: {
          if ("layout/identity_item_normal_size_0".equals(tag)) {
            return new IdentityItemNormalSizeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for identity_item_normal_size is invalid. Received: " + tag);
        }
        case  LAYOUT_IDENTITYITEMSAVEDPHOTO: {
          if ("layout/identity_item_saved_photo_0".equals(tag)) {
            return new IdentityItemSavedPhotoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for identity_item_saved_photo is invalid. Received: " + tag);
        }
        case  LAYOUT_IDENTITYLAYOUTEMPTY: {
          if ("layout/identity_layout_empty_0".equals(tag)) {
            return new IdentityLayoutEmptyBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for identity_layout_empty is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for layout ids absent from the table, since every listed case either returns or
    // throws.
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag maps to 0, the same result as an unknown tag.
    if (tag == null) {
      return 0;
    }
    // Reverse lookup from tag string to R.layout id; HashMap returns null for unknown tags, which
    // is converted to 0 below.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Only id 0 is registered, as _all; SparseArray.get returns null for any other id.
    return InnerBrLookup.sKeys.get(localId);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // Declares the data binding library's base adapters mapper as the single dependency of this
    // mapper.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Variant for layouts whose root is several views; the tag is read from the first view only.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Trying to find a correct layout version based on view's tag value
    if (views == null || views.length == 0) {
      // Null or empty input returns null before any lookup.
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // The switch has no cases, so after the tag check every layout id ends in null. A listed
      // layout whose first view has no tag still throws.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  /**
   * Nested holder class, so by JVM class initialization rules the map is built on the first use of
   * convertBrIdToString.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(1);

    static {
      sKeys.put(0, "_all");
    }
  }

  /**
   * Holds the ten tag strings used by getLayoutId, each paired with the same R.layout id that
   * getDataBinder checks it against.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(10);

    static {
      sKeys.put("layout/identity_activity_photo_confirm_0", R.layout.identity_activity_photo_confirm);
      sKeys.put("layout/identity_activity_saved_photo_0", R.layout.identity_activity_saved_photo);
      sKeys.put("layout/identity_activity_share_0", R.layout.identity_activity_share);
      sKeys.put("layout/identity_activity_web_0", R.layout.identity_activity_web);
      sKeys.put("layout/identity_dialog_privacy_0", R.layout.identity_dialog_privacy);
      sKeys.put("layout/identity_dialog_verifying_0", R.layout.identity_dialog_verifying);
      sKeys.put("layout/identity_fragment_id_photo_home_0", R.layout.identity_fragment_id_photo_home);
      sKeys.put("layout/identity_item_normal_size_0", R.layout.identity_item_normal_size);
      sKeys.put("layout/identity_item_saved_photo_0", R.layout.identity_item_saved_photo);
      sKeys.put("layout/identity_layout_empty_0", R.layout.identity_layout_empty);
    }
  }
}
