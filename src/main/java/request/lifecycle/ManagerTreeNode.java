/*
 * Declares one query for the non-null set of a node's descendants.
 */
package request.lifecycle;

import androidx.annotation.NonNull;

import java.util.Set;

public interface ManagerTreeNode {
  @NonNull
  Set<com.bumptech.glide.j_2> getDescendants();
}
