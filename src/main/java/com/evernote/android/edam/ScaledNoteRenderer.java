package com.evernote.android.edam;

import java.util.List;

import app.contact.Area;
import app.contact.DefaultNoteRenderer;
import app.contact.ResourceResolver;
import app.contact.ResourceStore;

/**
 * The default renderer for a preview: images and video thumbnails link to the resources scaled
 * to the preview area, not to the full-size files.
 */
public class ScaledNoteRenderer extends DefaultNoteRenderer {

    private final Area previewSize;

    public ScaledNoteRenderer(ResourceStore resourceStore, ResourceResolver resourceResolver, Area previewSize) {
        super(resourceStore, resourceResolver);
        this.previewSize = previewSize;
    }

    @Override
    protected String getThumbnailUrl(String hash) {
        renderedHashes.add(hash);
        return resourceStore.getScaledUrl(hash, previewSize);
    }

    @Override
    protected String getResourceUrl(String hash, List<String> contextResources) {
        renderedHashes.add(hash);
        return resourceStore.getResourceUrl(hash, contextResources, previewSize);
    }
}
