package com.evernote.android.collect.gallery;

import androidx.recyclerview.widget.DefaultItemAnimator;

/**
 * Item animator of the gallery's horizontal list: the default add, remove and move animations.
 * The gallery turns the change animations off itself.
 */
class GalleryItemAnimator extends DefaultItemAnimator {
}
