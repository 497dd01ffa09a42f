package app.stamp;

import com.evernote.skitchkit.models.DaltetroDomStamp;

/**
 * Told when a stamp of a pack is placed.
 */
public interface StampListener {
    public void onStamp(DaltetroDomStamp stamp);
}
