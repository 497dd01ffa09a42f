package app.stamp;

import com.evernote.skitchkit.models.DaltetroDomStamp;

/**
 * A pack whose stamps are known by name: filling a stamp gives it the frame of the pack's stamp of
 * the same name, when the stamp has none.
 */
public abstract class BaseStampPack implements StampCollection {

    public boolean contains(DaltetroDomStamp stamp) {
        return find(stamp) != null;
    }

    @Override
    public void fillStamp(DaltetroDomStamp stamp) {
        DaltetroDomStamp source = find(stamp);
        if (source != null && stamp.getFrame() == null && source.getFrame() != null) {
            stamp.setFrame(new com.evernote.skitchkit.models.DaltetroDomRect(source.getFrame()));
        }
    }

    private DaltetroDomStamp find(DaltetroDomStamp stamp) {
        if (stamp == null || stamp.getStampName() == null) {
            return null;
        }
        for (DaltetroDomStamp candidate : getStampsInPack()) {
            if (stamp.getStampName().equals(candidate.getStampName())) {
                return candidate;
            }
        }
        return null;
    }
}
