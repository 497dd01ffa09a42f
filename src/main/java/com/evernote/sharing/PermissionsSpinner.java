/*
 * Spinner that offers permission levels by position: 0 read, 1 modify, 2 full access. Display
 * names and icon resource ids come from two parallel resource arrays read in init, and the adapter
 * renders them by position. Selections are turned into a NotebookPrivilege and PermissionType pair
 * for the registered listener, and setSelectedPermission maps either type back to a position, so
 * the array order and both switch statements must stay in step.
 */
package com.evernote.sharing;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evernote.ui.widget.ENSpinner;
import com.evernote.util.ServiceLocator;
import com.obnevio.scannable.R;

import account3.NotebookPrivilege;
import account3.PermissionType;

public class PermissionsSpinner extends ENSpinner {

  /**
   * Receives the notebook privilege and the matching note permission type for one selection.
   */
  public interface PermissionSelectedListener {

    void onPermissionSelected(NotebookPrivilege permission, PermissionType permissionType);
  }

  String[] permissionNames;
  int[] permissionIcons;
  private PermissionSelectedListener listener;
  /**
   * Read from the first attribute of the PermissionsSpinner styleable; when true the adapter drops
   * the final array entry from the list.
   */
  private boolean hideLastItem;

  public PermissionsSpinner(Context context) {
    super(context);
  }

  public PermissionsSpinner(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public PermissionsSpinner(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override protected void init(Context context, AttributeSet attrs) {
    super.init(context, attrs);

    setGravity(Gravity.RIGHT);

    // With no attribute set, hideLastItem keeps its default false.
    if (attrs != null) {
      TypedArray a =
          getContext().obtainStyledAttributes(attrs, R.styleable.PermissionsSpinner);
      hideLastItem = a.getBoolean(0, false);
      a.recycle();
    }

    permissionNames = getResources().getStringArray(R.array.permission_names);
    permissionIcons = getResources().getIntArray(R.array.permission_icons);
    // Replace the raw integers with the drawable resource ids of the icons
    final TypedArray ta = getResources().obtainTypedArray(R.array.permission_icons);
    // getResourceId yields -1 for an entry that is not a resource reference.
    for (int i = 0; i < ta.length(); i++) {
      permissionIcons[i] = ta.getResourceId(i, -1);
    }
    ta.recycle();

    // The length check runs only when debug features are on; both arrays must hold one entry per
    // position.
    if (ServiceLocator.features().isDebugEnabled() && permissionNames.length != permissionIcons.length) {
      throw new RuntimeException(
          "Null permissions or permissions icon array "
              + "or non-matching length!");
    }

    setAdapter(
        new BaseAdapter() {
          @Override
          public int getCount() {
            // For example, three names with hideLastItem set give a count of 2, so only read and
            // modify can be chosen.
            return permissionNames.length - (hideLastItem ? 1 : 0);
          }

          @Override
          public Object getItem(int position) {
            return position;
          }

          @Override
          public long getItemId(int position) {
            return position;
          }

          @Override
          public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
              final LayoutInflater inflater = LayoutInflater.from(context);
              view = inflater.inflate(R.layout.permission_dropdown_widget, parent, false);
            }
            final int[] permIcons = permissionIcons;

            final ImageView icon = view.findViewById(R.id.wcpi_icon);
            icon.setImageResource(permIcons[position]);

            return view;
          }

          @Override
          public View getDropDownView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
              final LayoutInflater inflater = LayoutInflater.from(context);
              view = inflater.inflate(R.layout.permission_dropdown_item, parent, false);
            }
            final String[] permNames = permissionNames;
            final int[] permIcons = permissionIcons;

            final TextView name = view.findViewById(R.id.wcpi_permission_name);
            name.setText(permNames[position]);

            final ImageView icon = view.findViewById(R.id.wcpi_icon);
            icon.setImageResource(permIcons[position]);

            return view;
          }
        });
  }

  /**
   * Stores the listener and installs an item-selected handler that forwards each choice; passing
   * null keeps the handler installed but makes it do nothing.
   */
  public void setOnPermissionSelectedListener(PermissionSelectedListener l) {
    listener = l;
    setOnItemSelectedListener(
        new AdapterView.OnItemSelectedListener() {
          @Override
          public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (listener != null) {
              // Position 0 maps to read, 1 to modify, 2 to full access; any other position falls
              // back to read.
              switch (position) {
                case 0:
                  listener.onPermissionSelected(
                      NotebookPrivilege.READ_NOTEBOOK_PLUS_ACTIVITY,
                      PermissionType.READ_NOTE);
                  break;
                case 1:
                  listener.onPermissionSelected(
                      NotebookPrivilege.MODIFY_NOTEBOOK_PLUS_ACTIVITY,
                      PermissionType.MODIFY_NOTE);
                  break;
                case 2:
                  listener.onPermissionSelected(
                      NotebookPrivilege.FULL_ACCESS,
                      PermissionType.FULL_ACCESS);
                  break;
                default:
                  listener.onPermissionSelected(
                      NotebookPrivilege.READ_NOTEBOOK_PLUS_ACTIVITY,
                      PermissionType.READ_NOTE);
                  break;
              }
            }
          }

          @Override
          public void onNothingSelected(AdapterView<?> adapterView) {
            if (listener != null) {
              // If nothing is selected, READ_NOTEBOOK_PLUS_ACTIVITY is used as the default
              // permission.
              listener.onPermissionSelected(
                  NotebookPrivilege.READ_NOTEBOOK_PLUS_ACTIVITY,
                  PermissionType.READ_NOTE);
            }
          }
        });
  }

  /**
   * READ_NOTEBOOK and any privilege not listed share position 0 with READ_NOTEBOOK_PLUS_ACTIVITY,
   * so reading the selection back yields READ_NOTEBOOK_PLUS_ACTIVITY, not the value passed in.
   */
  public void setSelectedPermission(NotebookPrivilege notebookPrivilege) {
    switch (notebookPrivilege) {
      case READ_NOTEBOOK_PLUS_ACTIVITY:
        setSelection(0);
        break;
      case MODIFY_NOTEBOOK_PLUS_ACTIVITY:
        setSelection(1);
        break;
      case FULL_ACCESS:
        setSelection(2);
        break;
      case READ_NOTEBOOK:
        setSelection(0);
        break;
      default:
        setSelection(0);
    }
  }

  /**
   * Mirrors the privilege overload by PermissionType; any unlisted type selects position 0.
   */
  public void setSelectedPermission(PermissionType permissionType) {
    switch (permissionType) {
      case READ_NOTE:
        setSelection(0);
        break;
      case MODIFY_NOTE:
        setSelection(1);
        break;
      case FULL_ACCESS:
        setSelection(2);
        break;
      default:
        setSelection(0);
    }
  }
}
