package scanner.dialog

import com.evernote.PrefKeys
import com.evernote.android.multishotcamera.OrderType

/**
 * Accessor object for storing and retrieving order type preference
 */
object OrderTypePreference {

    /**
     * Get the stored order type preference
     */
    fun getStoredOrderType(): OrderType {
        // Get string preference, default to UPDATE_DESC if not set
        val name = PrefKeys.recentDocumentOrderType.getValue()
        if (name.isNullOrEmpty()) {
            return OrderType.UPDATE_DESC
        }
        // A stored name that matches no OrderType falls back to UPDATE_DESC, where valueOf would
        // throw.
        return OrderType.values().find { it.name == name } ?: OrderType.UPDATE_DESC
    }

    /**
     * Save the order type preference as a string
     */
    fun setStoredOrderType(orderType: OrderType) {
        // Stored by enum name, so renaming a constant makes saved values fall back to UPDATE_DESC.
        PrefKeys.recentDocumentOrderType.setValue(orderType.name)
    }
}
