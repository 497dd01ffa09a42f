package com.evernote.clipper;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** A full-page clip's markup becomes note content: the page's body, without its head. */
public class ContentCleanerTest {

    @Test
    public void wholePageKeepsOnlyItsBody() {
        assertEquals("<p>Recipe</p>", ContentCleaner.clean(
                "<html><head><title>Bread</title></head><body><p class=\"x\">Recipe</p></body></html>"));
    }
}
