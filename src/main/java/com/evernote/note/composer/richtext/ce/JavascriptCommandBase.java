package com.evernote.note.composer.richtext.ce;

public class JavascriptCommandBase extends BaseCommand {
    private final String commandName;

    /**
     * Takes the next id from the counter shared by all commands.
     */
    public JavascriptCommandBase(String str) {
        this(str, idSource.getAndIncrement());
    }

    protected JavascriptCommandBase(String str, int i) {
        super(i);
        this.commandName = str;
    }

    @Override
    public String toScript() {
        // The name is run as-is, so it must be a complete script.
        return this.commandName;
    }

    @Override
    public String toString() {
        return this.commandName;
    }
}
