/*
 * Declares the abstract page model that editing code works against. It covers stroke and
 * attachment storage, selection into LayerSet objects, hit testing, transforms and bounds. It also
 * keeps the page's name, timestamp, page index and dirty state, and writes itself to XML through
 * XmlWritable. The static create and load factories both return InkPageProxy: create builds a new
 * page of the given dimensions, and load parses a page from an XML stream.
 */
package com.evernote.eninkcontrol.model;

import android.graphics.Matrix;

import app.graphics.PageSignature;
import app.xml.XmlWritable;

import java.io.InputStream;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public abstract class DocumentModel implements XmlWritable {
    private int revision = 0;

    public abstract void addStroke(Stroke stroke, PageRange pageRange);

    public abstract void setAttachments(List<PageEdit> attachments);

    public abstract PURectF computeRect(float left, float top, float right, float bottom);

    public abstract PURectF computeTransformedRect(float left, float top, float right, float bottom, float dx, float dy, float scale);

    public abstract void flush();

    public abstract void clearItems();

    public abstract void reset();

    public abstract List<PageEdit> findAttachments(Set<String> ids);

    public abstract List<Stroke> findStrokes(PURectF rect, boolean enclosed);

    public abstract PURectF getBounds();

    public abstract long getTimestamp();

    public abstract void setTimestamp(long timestamp);

    public abstract List<Element2> getItems();

    public abstract String getName();

    public abstract void setName(String title);

    public abstract int getPageIndex();

    public abstract void setPageIndex(int flags);

    public abstract PageSignature getPageTemplate();

    public abstract PUSizeF getSize();

    public abstract boolean hasBackground();

    public abstract int hitTest(float x, float y, float tolerance, int startIndex, float[] result);

    public abstract boolean isLoaded();

    public abstract boolean isSaved();

    public abstract void setDirty(boolean saved);

    public abstract boolean swapItems(InkElement oldItem, InkElement newItem);

    public abstract List<Element2> transformItems(LayerSet layerSet, Matrix matrix, float[] points, float scale);

    public abstract LayerSet selectStrokes(List<Stroke> strokes);

    public abstract LayerSet selectAttachments(Collection<String> ids);

    public abstract LayerSet selectPath(SegmentedPath eraserPath);

    public static DocumentModel create(PUSizeF dimensions) {
        return new InkPageProxy(dimensions);
    }

    /**
     * The SAXException declared here comes from the InkPageProxy constructor, which reads the
     * stream through the given SAX reader.
     */
    public static DocumentModel load(XMLReader xmlReader, InputStream is) throws SAXException {
        return new InkPageProxy(xmlReader, is);
    }

    /**
     * Returns false for every page at this level; a subclass can override it to mark a page
     * read-only.
     */
    public boolean isReadOnly() {
        return false;
    }
}
