/*
 * Links an image URL to a local file path and an optional MIME type.
 */
package com.obnevio.clipper.bean

data class ClipImageBean(val url: String, val filePath: String, val mimeType: String?)
