package com.obnevio.scannable

/**
 * The scanner screens' event tracker under the name the camera and export screens import; it is
 * [TrackingHelper].
 */
typealias ScannableTracker = TrackingHelper
