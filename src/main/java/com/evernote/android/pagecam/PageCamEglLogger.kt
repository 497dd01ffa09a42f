package com.evernote.android.pagecam

import ak.c_2
import bk.b_2

object PageCamEglLogger {
    @JvmStatic val logger: c_2 = b_2("PageCamEglHelper")
}
