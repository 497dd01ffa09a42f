/*
 * Lets BitmapCache obtain the BitmapHelper for a key on a miss; a null helper means no image.
 */
package com.evernote.android.bitmap.cache;

import com.evernote.android.bitmap.BitmapHelper;

public interface BitmapHelperProvider<K extends CacheKey> {

    BitmapHelper getBitmapHelper(K cacheKey);
}
