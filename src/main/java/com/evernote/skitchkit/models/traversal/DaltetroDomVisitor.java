/*
 * Declares one callback per document node type, so a single traversal can act differently on
 * vectors, arrows, text and the other node types. Java picks an overload at compile time from the
 * argument's declared type. A node held as DaltetroDomNode therefore reaches the DaltetroDomNode
 * overload unless the node itself calls execute with its own type.
 */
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
 * The interface for the visitor design pattern used for the traversal of the dom
 * implement to process each individual node type.
 */
public interface DaltetroDomVisitor {
    /**
     * Catch-all for nodes that have none of the more specific types below.
     */
    public void execute(DaltetroDomNode node);
    public void execute(DaltetroDomVector vector);
    public void execute(DaltetroDomArrow arrow);
    public void execute(DaltetroDomBitmap bitmap);
    public void execute(DaltetroDomWaterMark watermark);
    public void execute(DaltetroDomPageNumber pageNumber);
    public void execute(DaltetroDomText daltetroDomText);
    public void execute(DaltetroDomStamp daltetroDomStamp);
    public void execute(DaltetroDomSign daltetroDomSign);
}
