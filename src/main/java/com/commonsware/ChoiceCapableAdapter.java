/*
 * Abstract RecyclerView adapter base, generic over its ViewHolder type, that adds no members.
 */
package com.commonsware;

import androidx.recyclerview.widget.RecyclerView;

abstract public class ChoiceCapableAdapter<T extends RecyclerView.ViewHolder>
  extends RecyclerView.Adapter<T> {
}
