/*
 * Command whose script is a fixed string. The public constructor takes the next shared id, while
 * subclasses can pass an id they already drew; toString returns the script itself.
 */
package com.evernote.note.composer.richtext.ce;

public class JavascriptCommandBase extends BaseCommand {
    private final String commandName;

    public JavascriptCommandBase(String commandName) {
        this(commandName, idSource.getAndIncrement());
    }

    protected JavascriptCommandBase(String commandName, int id) {
        super(id);
        this.commandName = commandName;
    }

    @Override
    public String toScript() {
        return this.commandName;
    }

    @Override
    public String toString() {
        return this.commandName;
    }
}
