package com.obnevio.home.fragment

/**
 * Where the home header's app bar stands: fully expanded, fully collapsed, or in between.
 */
enum class ScrollState {
    EXPANDED,
    COLLAPSED,
    IDLE
}
