/*
 * Holds an ordered list of ink elements and makes the edits to it: appending, replacing,
 * extracting selected strokes and erasing along a path. Those edits follow one sequence:
 * notifyChanging, snapshot the list, change it, mark the group modified, then notifyReplaced with
 * the snapshot. This lets the listener see the states before and after. Items are read from XML
 * trace elements through the inner ItemsHandler and written back by asking each item to write
 * itself, in list order.
 */
package com.evernote.eninkcontrol.model;

import android.graphics.Matrix;
import android.graphics.RectF;

import app.xml.NestedContentHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xmlpull.v1.XmlSerializer;

public class ElementGroup extends Element2 {
    private List<InkElement> items = new ArrayList<>();

    /**
     * Receives the children of the group's XML element. The items wrapper tag is skipped, each
     * trace becomes an InkTrace appended to the list, and any other tag stops parsing with
     * SAXException.
     */
    public class ItemsHandler extends NestedContentHandler {
        public ItemsHandler(XMLReader parentReader, ContentHandler parentHandler, String parentUri) {
            super(parentReader, parentHandler, parentUri);
        }

        @Override
        public void startElement(String uri, String name, String qName, Attributes attrs) throws SAXException {
            if ("items".equals(name)) {
                return;
            }
            if ("trace".equals(name)) {
                ElementGroup.this.items.add(new InkTrace(this.xmlReader, this, name, qName, attrs));
                return;
            }
            throw new SAXException("startElement() called in PageDataHandler for name: " + name);
        }
    }

    @Override
    boolean isEditable() {
        return false;
    }

    public ElementGroup() {
    }

    /**
     * copyEmpty leaves the list empty; extractItems and erase use it to get a fresh group carrying
     * the source's resourceId. copyStrokeRefs shares the same item objects, and copyDeep passes
     * each item through InkElement.asStroke.
     */
    public ElementGroup(ElementGroup src, CopyMode copyMode) {
        super(src);
        switch (copyMode) {
            case copyDeep:
                for (InkElement item : src.items) {
                    this.items.add(InkElement.asStroke(item));
                }
                return;
            case copyStrokeRefs:
                for (InkElement item2 : src.items) {
                    this.items.add(item2);
                }
                return;
            default:
                return;
        }
    }

    public ElementGroup(XMLReader parentReader, ContentHandler parentHandler, String uri, String name, Attributes attributes) throws SAXException {
        readXml(parentReader, parentHandler, uri, name, attributes);
    }

    @Override
    public void writeXml(XmlSerializer serializer) throws IOException {
        for (InkElement item : this.items) {
            item.writeXml(serializer);
        }
    }

    @Override
    public void readXml(XMLReader readerParent, ContentHandler handlerParent, String tag, String qname, Attributes attributes) throws SAXException {
        super.readXml(readerParent, handlerParent, tag, qname, attributes);
        this.items.clear();
        new ItemsHandler(readerParent, handlerParent, tag);
    }

    @Override
    public List<? extends InkElement> getItems() {
        return this.items;
    }

    @Override
    PURectF computeBounds() {
        PURectF rect = new PURectF();
        for (InkElement item : this.items) {
            rect.union(item.getBounds());
        }
        return rect;
    }

    @Override
    void addItem(InkElement item) {
        notifyChanging();
        List<Object> oldItems = new ArrayList<>(this.items);
        this.items.add(item);
        this.modified = true;
        notifyReplaced(oldItems);
    }

    @Override
    void replaceItems(Collection newItems) {
        notifyChanging();
        List<Object> oldItems = new ArrayList<>(this.items);
        this.items.clear();
        this.items.addAll(newItems);
        markModified();
        notifyReplaced(oldItems);
    }

    @Override
    public boolean containsItem(InkElement item) {
        return this.items.contains(item);
    }

    @Override
    public boolean replaceItem(InkElement oldItem, InkElement newItem) {
        int index = this.items.indexOf(oldItem);
        if (index < 0) {
            return false;
        }
        notifyChanging();
        List<Object> oldItems = new ArrayList<>(this.items);
        this.items.remove(index);
        this.items.add(index, newItem);
        this.modified = true;
        notifyReplaced(oldItems);
        return true;
    }

    @Override
    public void scale(float factor) {
        for (InkElement item : this.items) {
            if (item.isStroke()) {
                item.scale(factor);
            }
        }
    }

    @Override
    public void setSelected(boolean selected) {
        for (InkElement item : this.items) {
            item.setSelected(selected);
        }
    }

    @Override
    boolean isEmpty() {
        return this.items.isEmpty();
    }

    /**
     * Each transformed copy goes through addItem, so the listener is notified once per copied item
     * rather than once for the whole batch.
     */
    void addTransformed(ElementGroup grp, Matrix mtx, float[] tmap) {
        for (InkElement item : grp.items) {
            addItem(item.transformedCopy(mtx, tmap));
        }
    }

    /**
     * Moves the items listed in strokes into a new group and keeps the rest here in their original
     * order. Each item that is found is also removed from strokes. When nothing matches, it
     * returns null and leaves both lists unchanged.
     */
    ElementGroup extractItems(List<? extends Stroke> strokes) {
        List<InkElement> savedItems = new ArrayList<>();
        List<InkElement> newItems = new ArrayList<>();
        boolean found = false;
        for (InkElement item : this.items) {
            if (strokes.contains(item)) {
                savedItems.add(item);
                strokes.remove(item);
                found = true;
            } else {
                newItems.add(item);
            }
        }
        if (!found) {
            return null;
        }
        ElementGroup stash = new ElementGroup(this, CopyMode.copyEmpty);
        stash.items.addAll(savedItems);
        notifyChanging();
        List<Object> oldItems = new ArrayList<>(this.items);
        this.items.clear();
        this.items.addAll(newItems);
        markModified();
        notifyReplaced(oldItems);
        return stash;
    }

    public boolean findHitStroke(PURectF rect, boolean enclosed, ArrayList<Stroke> result) {
        // Scans from the last item to the first and stops at the first stroke that qualifies,
        // adding only that stroke to result. With enclosed set, the stroke's bounds must lie
        // inside rect; otherwise the stroke must intersect rect.
        for (int pass = 0; pass < 2; pass++) {
            for (int i = this.items.size() - 1; i >= 0; i--) {
                InkElement item = this.items.get(i);
                if (item.isStroke() && (enclosed ? rect.contains(item.getBounds()) : item.intersects(rect))) {
                    result.add((Stroke) item);
                    return true;
                }
            }
        }
        return false;
    }

    // Splits the strokes crossed by the eraser path and returns the bounds of the erased parts;
    // erasedOut[0] receives a group holding those parts, or null.
    PURectF erase(SegmentedPath eraserPath, Collection<PURectF> collection, Element2[] erasedOut) {
        List<InkElement> newItems = new ArrayList<>();
        List<InkTrace> oldItems = new ArrayList<>();
        PathSplitter splitter = new PathSplitter(eraserPath);
        PURectF eraserBounds = eraserPath.bounds;
        boolean changed = false;
        for (InkElement item : this.items) {
            if (item.isStroke()) {
                InkTrace trace = (InkTrace) item;
                if (RectF.intersects(trace.getBounds(), eraserBounds)) {
                    // A negative exit index means the eraser does not cross this trace, so control
                    // falls through and the trace is kept whole.
                    int pos = splitter.findExitIndex(trace);
                    if (pos >= 0) {
                        ArrayList<InkTrace> hitParts = new ArrayList<>();
                        List<InkTrace> remaining = splitter.split(trace, pos, hitParts);
                        // A null result from split leaves the trace whole. Otherwise its remaining
                        // pieces take its place in order, and the pieces collected in hitParts
                        // count as erased.
                        if (remaining == null) {
                            newItems.add(trace);
                        } else {
                            newItems.addAll(remaining);
                            changed = true;
                            oldItems.addAll(hitParts);
                        }
                        continue;
                    }
                }
                newItems.add(trace);
            } else {
                newItems.add(item);
            }
        }
        // When nothing was split, the group is left untouched and no listener fires; the caller
        // gets an empty rectangle and a null erased group.
        if (!changed) {
            if (erasedOut != null) {
                erasedOut[0] = null;
            }
            return new PURectF();
        }
        PURectF erasedBounds = new PURectF();
        for (InkTrace trace2 : oldItems) {
            erasedBounds.union(trace2.getBounds());
        }
        if (erasedOut != null) {
            if (oldItems.size() > 0) {
                ElementGroup grp = new ElementGroup(this, CopyMode.copyEmpty);
                grp.items.addAll(oldItems);
                erasedOut[0] = grp;
            } else {
                erasedOut[0] = null;
            }
        }
        notifyChanging();
        List<Object> oldItems2 = new ArrayList<>(this.items);
        this.items.clear();
        this.items.addAll(newItems);
        markModified();
        notifyReplaced(oldItems2);
        return erasedBounds;
    }
}
