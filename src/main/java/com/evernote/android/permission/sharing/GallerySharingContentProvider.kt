/*
 * Reuses all of SharingContentProvider's behavior under its own class, adding nothing.
 */
package com.evernote.android.permission.sharing

class GallerySharingContentProvider : SharingContentProvider()
