package com.evernote.messaging.notesoverview.sort

import android.os.Bundle
import com.evernote.messaging.notesoverview.GroupSort

/**
 * The sort order as arguments of the sort dialog and extras of its result.
 */
class SortArgs(val order: GroupSort) {

    companion object {
        private const val KEY_ORDER_TYPE = "SortArgs.ORDER_TYPE"
        private const val KEY_REVERSED = "SortArgs.REVERSED"

        // A bundle without an order reads as the default order.
        @JvmStatic
        fun from(args: Bundle): SortArgs {
            val typeName = args.getString(KEY_ORDER_TYPE) ?: return SortArgs(GroupSort.DEFAULT)
            return SortArgs(GroupSort(GroupSort.OrderType.valueOf(typeName), args.getBoolean(KEY_REVERSED)))
        }

        @JvmStatic
        fun putOrder(args: Bundle, order: GroupSort) {
            args.putString(KEY_ORDER_TYPE, order.orderType.name)
            args.putBoolean(KEY_REVERSED, order.isReversed)
        }
    }
}
