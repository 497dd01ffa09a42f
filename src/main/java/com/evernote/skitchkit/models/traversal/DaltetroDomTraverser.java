package com.evernote.skitchkit.models.traversal;

import com.evernote.skitchkit.models.DaltetroDomArrow;
import com.evernote.skitchkit.models.DaltetroDomBitmap;
import com.evernote.skitchkit.models.DaltetroDomNode;
import com.evernote.skitchkit.models.DaltetroDomPageNumber;
import com.evernote.skitchkit.models.DaltetroDomStamp;
import com.evernote.skitchkit.models.DaltetroDomText;
import com.evernote.skitchkit.models.DaltetroDomVector;
import com.evernote.skitchkit.models.DaltetroDomWaterMark;
import com.evernote.skitchkit.signs.DaltetroDomSign;

/**
 * A visitor that walks a dom tree depth first: each node is visited before its children, and the
 * children in list order. Every execute method does nothing; subclasses override the ones they
 * need.
 */
public abstract class DaltetroDomTraverser implements DaltetroDomVisitor {

    public DaltetroDomTraverser() {
    }

    /**
     * Visits the node, then its children. A null node is skipped.
     */
    protected void traverseNodes(DaltetroDomNode node) {
        if (node == null) {
            return;
        }
        node.acceptVisitor(this);
        if (node.hasChildren()) {
            // A copy-on-write list: children added or removed by a visit don't disturb the walk.
            for (DaltetroDomNode child : node.getChildren()) {
                traverseNodes(child);
            }
        }
    }

    @Override
    public void execute(DaltetroDomNode node) {
    }

    @Override
    public void execute(DaltetroDomVector vector) {
    }

    @Override
    public void execute(DaltetroDomArrow arrow) {
    }

    @Override
    public void execute(DaltetroDomBitmap bitmap) {
    }

    @Override
    public void execute(DaltetroDomWaterMark watermark) {
    }

    @Override
    public void execute(DaltetroDomPageNumber pageNumber) {
    }

    @Override
    public void execute(DaltetroDomText daltetroDomText) {
    }

    @Override
    public void execute(DaltetroDomStamp daltetroDomStamp) {
    }

    @Override
    public void execute(DaltetroDomSign daltetroDomSign) {
    }
}
