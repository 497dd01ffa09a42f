/*
 * Collects the erasable nodes of a document during a single traversal. getEraseableNodes makes a
 * new list, runs the inherited traverseNodes, and returns that list, with each execute overload
 * adding its node. The overloads add nothing while the list is null, so a traversal run before the
 * first getEraseableNodes call collects nothing. The method is synchronized, so calls on one
 * instance run one at a time over the shared field.
 */
package com.evernote.skitchkit.models.traversal;

import com.evernote.skitchkit.models.DaltetroDomArrow;
import com.evernote.skitchkit.models.DaltetroDomBitmap;
import com.evernote.skitchkit.models.DaltetroDomDocument;
import com.evernote.skitchkit.models.DaltetroDomNode;
import com.evernote.skitchkit.models.DaltetroDomPageNumber;
import com.evernote.skitchkit.models.DaltetroDomStamp;
import com.evernote.skitchkit.models.DaltetroDomText;
import com.evernote.skitchkit.models.DaltetroDomVector;
import com.evernote.skitchkit.models.DaltetroDomWaterMark;
import com.evernote.skitchkit.signs.DaltetroDomSign;

import java.util.Collection;
import java.util.LinkedList;

public class DaltetroEraseMarkupTraverser extends DaltetroDomTraverser {
    /**
     * Filled during the current traversal; it is null until the first getEraseableNodes call.
     */
    private Collection<DaltetroDomNode> mFoundNodes;

    @Override
    public void execute(DaltetroDomNode node) {
        if (mFoundNodes != null) {
            // A generic node counts if it is selectable or its type is "Pixelation".
            if (node.isSelectable() || node.getType().equals("Pixelation")) {
                mFoundNodes.add(node);
            }
        }
    }

    /**
     * Traverse the given dom
     * @return A collection of nodes that can be erased
     */
    public synchronized Collection<DaltetroDomNode> getEraseableNodes(DaltetroDomDocument daltetroDom) {
        // A new list on each call keeps results from piling up across documents; lists returned
        // earlier are left as they were.
        mFoundNodes = new LinkedList<DaltetroDomNode>();
        traverseNodes(daltetroDom);
        return mFoundNodes;
    }


    @Override
    public void execute(DaltetroDomVector vector) {
        if (mFoundNodes != null) {
            mFoundNodes.add(vector);
        }    
    }

    @Override
    public void execute(DaltetroDomArrow arrow) {
        if (mFoundNodes != null) {
            mFoundNodes.add(arrow);
        }        
    }

    @Override
    public void execute(DaltetroDomBitmap bitmap) {
        // Only bitmaps of type "Pixelation" are erasable; other bitmaps stay.
        if (mFoundNodes != null && bitmap.getType().equals("Pixelation")) {
            mFoundNodes.add(bitmap);
        }
    }

    @Override
    public void execute(DaltetroDomWaterMark watermark) {
        if (mFoundNodes != null) {
            mFoundNodes.add(watermark);
        }
    }

    @Override
    public void execute(DaltetroDomPageNumber pageNumber) {
        if (mFoundNodes != null) {
            mFoundNodes.add(pageNumber);
        }
    }

    @Override
    public void execute(DaltetroDomText daltetroDomText) {
        if (mFoundNodes != null) {
            mFoundNodes.add(daltetroDomText);
        }
    }

    @Override
    public void execute(DaltetroDomStamp daltetroDomStamp) {
        if (mFoundNodes != null) {
            mFoundNodes.add(daltetroDomStamp);
        }
    }

    @Override
    public void execute(DaltetroDomSign daltetroDomSign) {
    }


}
