package filter;

import com.evernote.skitchkit.models.DaltetroDomNode;

/**
 * Decides which nodes of a document a renderer draws.
 */
public interface ContextItemWrapper {
    /**
     * @return true to draw the node
     */
    boolean accept(DaltetroDomNode node);
}
