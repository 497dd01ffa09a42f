package state;

import com.evernote.skitchkit.models.DaltetroDomNode;

import filter.ContextItemWrapper;

/**
 * Filter for drawing a document while a node of it is being edited: every node is drawn except
 * the active one, which the active drawing view draws on its own.
 */
public class DocumentState implements ContextItemWrapper {

    private DaltetroDomNode activeNode;

    public DocumentState(DaltetroDomNode activeNode) {
        this.activeNode = activeNode;
    }

    public void setActiveNode(DaltetroDomNode activeNode) {
        this.activeNode = activeNode;
    }

    public DaltetroDomNode getActiveNode() {
        return activeNode;
    }

    @Override
    public boolean accept(DaltetroDomNode node) {
        return activeNode == null || node != activeNode;
    }
}
