/*
 * Holds a group index, a child index and a flat list position; EMPTY marks no position with a flat
 * position of -1.
 */
package com.evernote.ui

internal data class FlatPosition(val group: Int, val child: Int, val flatPos: Int) {

    override fun toString(): String {
        return "Position(group=$group, child=$child, flatPos=$flatPos)"
    }

    companion object {
        val EMPTY = FlatPosition(Int.MIN_VALUE, Int.MIN_VALUE, -1)
    }
}
