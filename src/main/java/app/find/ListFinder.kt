@file:JvmName("ListFinder")

package app.find

import app.collect2.CollectImage

/**
 * Linear scan that returns null when the list is empty or no id matches.
 */
fun List<CollectImage>.findById(id: Int): CollectImage? {
    return this.find { it.id == id } // return the first one matches the id
}
