package app.stamp;

import com.evernote.skitchkit.models.DaltetroDomStamp;

import java.util.List;

/**
 * A pack of stamps the user can choose from.
 */
public interface StampCollection {
    public List<DaltetroDomStamp> getStampsInPack();

    /**
     * Copies what the pack knows about the chosen stamp onto a new stamp node.
     */
    public void fillStamp(DaltetroDomStamp stamp);
}
