/*
 * Abstract scripted command with a fixed integer id; subclasses turn it into script text through
 * toScript.
 */
package com.evernote.note.composer.richtext.ce;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class BaseCommand {
    /**
     * Counter shared by every subclass and builder; getAndIncrement gives each caller a distinct
     * id, starting from 0, even across threads.
     */
    protected static final AtomicInteger idSource = new AtomicInteger();
    private final int id;

    protected BaseCommand(int id) {
        this.id = id;
    }

    public int getId() {
        return this.id;
    }

    abstract String toScript();
}
