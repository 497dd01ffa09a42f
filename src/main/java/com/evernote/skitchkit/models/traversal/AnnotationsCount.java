package com.evernote.skitchkit.models.traversal;

import com.evernote.skitchkit.models.DaltetroDomDocument;

import java.util.HashMap;
import java.util.Map;

/**
 * The number of annotations of each kind, keyed by the node or stamp class that counts them. The
 * DaltetroDomDocument entry counts annotated pages, not annotations.
 */
public class AnnotationsCount extends HashMap<Class, Integer> {

    /**
     * The number of annotations of every kind together, annotated pages left out.
     */
    public int getAnnotationsCount() {
        int count = 0;
        for (Map.Entry<Class, Integer> entry : entrySet()) {
            if (entry.getKey() != DaltetroDomDocument.class && entry.getValue() != null) {
                count += entry.getValue();
            }
        }
        return count;
    }

    /**
     * True when the document holds at least one annotation.
     */
    public boolean hasAnnotations() {
        return getAnnotationsCount() > 0;
    }
}
