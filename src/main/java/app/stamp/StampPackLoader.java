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

    /**
     * The pack that holds a stamp of the same name, or null.
     */
    public default StampCollection getPackFor(DaltetroDomStamp stamp) {
        try {
            for (StampCollection pack : loadPacks()) {
                for (DaltetroDomStamp candidate : pack.getStampsInPack()) {
                    if (candidate.getStampName() != null && candidate.getStampName().equals(stamp.getStampName())) {
                        return pack;
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
