package app.stamp;

import com.evernote.skitchkit.models.DaltetroDomStamp;

import java.io.IOException;
import java.util.List;

/**
 * Supplies the stamp packs, their renderer and the listener told when a stamp is placed.
 */
public interface StampPackLoader {
    public StampListener getListener(DaltetroDomStamp stamp);

    public List<StampCollection> loadPacks() throws IOException;

    public StampRenderer getRenderer();
}
