package com.evernote.android.multishotcamera

import com.evernote.android.multishotcamera.database.Image

/**
 * Bus event: the camera has saved a newly taken photo; [images] holds the images it produced.
 */
data class NewImageBean(val images: List<Image>?)
