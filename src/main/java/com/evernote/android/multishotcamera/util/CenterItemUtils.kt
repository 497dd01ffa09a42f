/*
 * Picks, from a list of position and distance pairs, the item with the smallest distance.
 */
package com.evernote.android.multishotcamera.util

object CenterItemUtils {

    fun getMinDifferItem(itemHeights: List<CenterViewItem>): CenterViewItem {
        // An empty list makes this index throw, so callers must pass at least one item.
        var minDiffer = itemHeights[0]
        for (i in itemHeights.indices) {
            // The comparison uses <=, so when distances tie the later item wins: differ values 5,
            // 3, 3 return the item at index 2.
            minDiffer = if (itemHeights[i].differ <= minDiffer.differ) {
                itemHeights[i]
            } else {
                minDiffer
            }
        }

        return minDiffer
    }

    class CenterViewItem(
        var position: Int,
        var differ: Int
    )
}
