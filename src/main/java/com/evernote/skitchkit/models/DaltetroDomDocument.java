package com.evernote.skitchkit.models;

import android.graphics.PointF;

import com.evernote.skitchkit.signs.DaltetroDomSign;

public interface DaltetroDomDocument extends DaltetroDomNode {

    String TYPE = "Document";

    Float getContentScaleFactor();
    void setContentScaleFactor(float contentScaleFactor);

    Float getDeviceScale();
    void setDeviceScale(float deviceScaleFactor);

    DaltetroDomDocumentImpl.CoordinateSystem getCoordinateSystem();
    void setCoordinateSystem(DaltetroDomDocumentImpl.CoordinateSystem coordinateSystem);

    Metadata getMetadata();
    void setMetadata(Metadata metadata);

    PointF getLargestHeightWidthBackground();

    void addToUserAgentHistory(String s);

    Integer getPageNumber();
    void setPageNumber(Integer pageNumber);

    DaltetroDomRect getFrame();
    void setFrame(DaltetroDomRect frame);

    DaltetroDomLayer getAnnotationLayer();
    DaltetroDomLayer getBackgroundLayer();
    DaltetroDomLayer getTextLayer();

    /**
     * Gets the contents of the first text node in the document
     * @return the text of the first text node in the document
     */
    String getFirstText();

    /**
     * Indicates whether the background contains any images
     * @return true if the background layer contains no elements
     */
    boolean hasEmptyBackground();

    /**
     * Overloads are chosen by the static type at the call site. An element held as DaltetroDomNode
     * goes to add(DaltetroDomNode) even when it is a bitmap, stamp, vector, text or sign.
     */
    void add(DaltetroDomBitmap element);
    void add(DaltetroDomStamp element);
    void add(DaltetroDomVector element);
    void add(DaltetroDomText text);
    void add(DaltetroDomSign sign);

    /**
     * Adds a child to the appropriate layer
     * @param element The child of this parent.
     */
    void add(DaltetroDomNode element);

    /**
     * Removes an element from the appropriate layer
     * @param element The child of this parent.
     */
    void remove(DaltetroDomNode element);

    /**
     * Checks whether this node tree contains another node
     * @param element the node to check for.
     * @return true if the element argument is a descendant of the tree. false otherwise.
     */
    boolean containsNode(DaltetroDomNode element);

    /**
     * Is there anything "interesting" (something drawn by user)
     * @return true if annotations exist
     */
    boolean containsAnnotations();

    /**
     * Clears annotation from the document (keeps background intact)
     */
    void clearAnnotations();
}
