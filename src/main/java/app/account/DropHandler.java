/*
 * Callback that receives all items of one drop and returns true to report that it took the drop.
 */
package app.account;

import java.util.List;

public interface DropHandler {
    boolean onItemsDropped(List<DragDropHelper.DropData> list);
}
