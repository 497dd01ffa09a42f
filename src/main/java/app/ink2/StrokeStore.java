/*
 * Contract for a stroke store that registers, notifies and removes StrokeSource listeners and
 * deletes given segments.
 */
package app.ink2;

import com.evernote.eninkcontrol.model.Segment;

import java.util.Collection;

public interface StrokeStore {
    void addListener(StrokeSource strokeSource);

    void notifyChanged(StrokeSource strokeSource);

    void removeListener(StrokeSource strokeSource);

    boolean removeStrokes(Collection<Segment> collection);
}
