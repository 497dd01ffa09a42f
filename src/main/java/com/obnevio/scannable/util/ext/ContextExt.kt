package com.obnevio.scannable.util.ext

import android.content.Context
import android.view.WindowManager

/**
 * The window manager of the context's display.
 */
val Context.windowManager: WindowManager
    get() = getSystemService(Context.WINDOW_SERVICE) as WindowManager
