/*
 * StampPackLoader that supplies the built-in StampPack, a no-op listener and a canvas renderer
 * bound to the given Resources.
 */
package app.annotations;

import android.content.res.Resources;

import com.evernote.skitchkit.models.DaltetroDomStamp;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import app.stamp.StampCollection;
import app.stamp.StampListener;
import app.stamp.StampPackLoader;
import app.stamp.StampRenderer;

public class StampProvider implements StampPackLoader {
    private final Resources resources;

    public StampProvider(Resources resources) {
        this.resources = resources;
    }

    /**
     * The stamp argument is ignored, and every call returns a new no-op listener.
     */
    @Override
    public StampListener getListener(DaltetroDomStamp daltetroDomStamp) {
        return new NoOpStampListener();
    }

    /**
     * Returns a new list holding one new StampPack; nothing in this body throws the declared
     * IOException.
     */
    @Override
    public List<StampCollection> loadPacks() throws IOException {
        StampPack pack = new StampPack();
        List<StampCollection> stamps = new LinkedList<StampCollection>();
        stamps.add(pack);
        return stamps;
    }

    /**
     * A new renderer is built on each call with the Resources passed to the constructor.
     */
    @Override
    public StampRenderer getRenderer() {
        return new CanvasStampRenderer(resources);
    }
}
