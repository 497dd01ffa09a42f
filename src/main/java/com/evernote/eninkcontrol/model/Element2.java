/*
 * Defines the base for containers of ink elements that are written to XML, compared by an identity
 * string and watched by a listener. Each instance gets a random UUID string when it is
 * constructed, and equals and hashCode use only that string. Subclasses change their items between
 * notifyChanging and notifyReplaced, which forward to the listener when one is set. They track
 * unsaved edits with the modified flag. The static create, copy and fromXml factories all produce
 * ElementGroup.
 */
package com.evernote.eninkcontrol.model;

import app.xml.XmlWritable;

import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xmlpull.v1.XmlSerializer;

public abstract class Element2 implements XmlWritable {
    public static enum CopyMode {
        copyDeep,
        copyStrokeRefs,
        copyEmpty
    }

    interface Listener {
        void onChanged(Element2 element, Collection oldItems);

        void onWillChange(Element2 element);
    }

    protected Listener listener;
    protected String uuid = UUID.randomUUID().toString();
    public String resourceId = null;
    protected boolean modified = false;

    boolean isEditable() {
        return false;
    }

    abstract void addItem(InkElement inkElement);

    abstract PURectF computeBounds();

    public abstract boolean containsItem(InkElement inkElement);

    public abstract List<? extends InkElement> getItems();

    abstract boolean isEmpty();

    public abstract boolean replaceItem(InkElement oldItem, InkElement newItem);

    public abstract void scale(float factor);

    protected Element2() {
    }

    public static Element2 create() {
        return new ElementGroup();
    }

    /**
     * Returns null for a null source and for any source that is not an ElementGroup; otherwise the
     * copy mode decides how the items carry over.
     */
    public static Element2 copy(Element2 srcDoc, CopyMode copyMode) {
        if (srcDoc == null) {
            return null;
        }
        if (srcDoc instanceof ElementGroup) {
            return new ElementGroup((ElementGroup) srcDoc, copyMode);
        }
        return null;
    }

    void markModified() {
        this.modified = true;
    }

    void clearModified() {
        this.modified = false;
    }

    static Element2 fromXml(XMLReader xmlReader, ContentHandler parentHandler, String uri, String name, Attributes attrs) throws SAXException {
        return new ElementGroup(xmlReader, parentHandler, uri, name, attrs);
    }

    void replaceItems(Collection<Object> emptyItems) {
    }

    @Override
    public int hashCode() {
        return this.uuid.hashCode();
    }

    @Override
    public boolean equals(Object othr) {
        if (othr == null || !(othr instanceof Element2)) {
            return false;
        }
        return this.uuid.equals(((Element2) othr).uuid);
    }

    public void setSelected(boolean selected) {
    }

    @Override
    public void writeXml(XmlSerializer serializer) throws IOException {
    }

    /**
     * Loading resets modified, so freshly read content starts out unmodified.
     */
    public void readXml(XMLReader parentReader, ContentHandler parentHandler, String uri, String name, Attributes attrs) throws SAXException {
        this.modified = false;
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(String.format("<%s: ;", new Object[]{getClass().getName()}));
        if (this.uuid != null) {
            buffer.append(String.format("; uuid = %s", new Object[]{this.uuid}));
        }
        if (this.resourceId != null) {
            buffer.append(String.format("; resourceId = %s", new Object[]{this.resourceId}));
        }
        buffer.append(">");
        return buffer.toString();
    }

    /**
     * Copies only resourceId; the uuid field keeps the fresh random value from its initializer, so
     * a copy is not equal to its source.
     */
    protected Element2(Element2 src) {
        this.resourceId = src.resourceId;
        this.modified = false;
    }

    boolean isModified() {
        return this.modified;
    }

    /**
     * Passes the listener the items held before the change, so it can compare them with
     * getItems(); nothing happens when no listener is set.
     */
    void notifyReplaced(Collection oldItems) {
        if (this.listener != null) {
            this.listener.onChanged(this, oldItems);
        }
    }

    void notifyChanging() {
        if (this.listener != null) {
            this.listener.onWillChange(this);
        }
    }

    public void setListener(Listener l) {
        this.listener = l;
    }
}
