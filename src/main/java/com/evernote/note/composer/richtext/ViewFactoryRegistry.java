package com.evernote.note.composer.richtext;

import com.evernote.note.composer.richtext.Views.ViewFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * The view factories of a composer, by the name of the block type they build
 * ("EditTextViewGroup", "ToDoViewGroup" ...). One of them is the default, used for plain text.
 */
public class ViewFactoryRegistry {

    private final Map<String, ViewFactory> factories = new HashMap<>();
    private ViewFactory defaultFactory;

    /**
     * @param isDefault whether this factory becomes the default one
     */
    public void register(ViewFactory factory, String name, boolean isDefault) {
        factories.put(name, factory);
        if (isDefault) {
            defaultFactory = factory;
        }
    }

    /**
     * @return the factory registered under the name, or null
     */
    public ViewFactory getFactory(String name) {
        return factories.get(name);
    }

    public ViewFactory getDefaultFactory() {
        return defaultFactory;
    }

    /**
     * Hands the composer's listener to every registered factory.
     */
    public void setRichTextListener(RichTextComposer.RichTextListener listener) {
        for (ViewFactory factory : factories.values()) {
            factory.setComposerListener(listener);
        }
    }
}
