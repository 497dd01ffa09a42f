/*
 * Built-in stamp pack: holds the five name constants the stamp subclasses pass to setStampName,
 * and returns one fresh instance of each stamp.
 */
package app.annotations;

import com.evernote.skitchkit.models.DaltetroDomStamp;

import java.util.LinkedList;
import java.util.List;

import app.stamp.BaseStampPack;

public class StampPack extends BaseStampPack {
    /**
     * Identifiers that each BaseStamp subclass stores as its stamp name.
     */
    public static final String DEFAULT_ACCEPT_STAMP = "com.evernote.daltetro.approved";
    public static final String DEFAULT_REJECT_STAMP = "com.evernote.daltetro.rejected";
    public static final String DEFAULT_EXCLAMATION_STAMP = "com.evernote.daltetro.exclaim";
    public static final String DEFAULT_QUESTION_STAMP = "com.evernote.daltetro.question";
    public static final String DEFAULT_PERFECT_STAMP = "com.evernote.daltetro.perfect";

    public StampPack() {

    }

    /**
     * Creates new stamps on each call, so every call yields new GUIDs. The order is approved,
     * exclaim, question, rejected, perfect.
     */
    @Override
    public List<DaltetroDomStamp> getStampsInPack() {
        List<DaltetroDomStamp> stamps = new LinkedList<DaltetroDomStamp>();
        stamps.add(new ApprovedStamp());
        stamps.add(new ExclaimStamp());
        stamps.add(new QuestionStamp());
        stamps.add(new RejectedStamp());
        stamps.add(new PerfectStamp());

        return stamps;
    }
}
