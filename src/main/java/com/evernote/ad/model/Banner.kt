package com.evernote.ad.model

/**
 * One banner ad: its placement id and the link opened when it is tapped (a deep link or a web
 * page; empty when the banner links nowhere).
 */
class Banner(val pid: Long, val url: String = "")
