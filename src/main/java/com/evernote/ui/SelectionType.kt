/*
 * Three selection states: enabled, disabled, and enabled but not selectable.
 */
package com.evernote.ui

enum class SelectionType {
    ENABLED,

    DISABLED,

    ENABLED_NOT_SELECTABLE
}
