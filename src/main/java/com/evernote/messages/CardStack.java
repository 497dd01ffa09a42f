/*
 * Empty card stack type with an empty nested Options class.
 */
package com.evernote.messages;

public class CardStack {

    public static class Options {
    }
}
