/*
 * Builds a new VectorSignRenderer on each call, from the Resources given at construction.
 */
package com.evernote.skitchkit.signs;

import android.content.res.Resources;

public class VectorSignPackLoader {

    private final Resources mResources;

    public VectorSignPackLoader(final Resources resources) {
        mResources = resources;
    }

    public SignRenderer createSignRenderer() {
        return new VectorSignRenderer(mResources);
    }
}
