/*
 * WebChromeClient that forwards each page console message to a TagLogger tagged Javascript,
 * mapping the console level to a numeric priority.
 */
package com.evernote.note.composer.richtext.ce;

import android.webkit.ConsoleMessage;
import android.webkit.ConsoleMessage.MessageLevel;
import android.webkit.WebChromeClient;

import androidx.annotation.NonNull;

import logging2.TagLogger;

public class JavascriptConsoleLogger extends WebChromeClient {
    protected static final TagLogger LOG = TagLogger.forTag("Javascript");

    /**
     * Priorities follow android.util.Log constants: DEBUG gives 3, WARNING 5, ERROR 6, and every
     * other level, such as LOG or TIP, gives 4.
     */
    private int toLogPriority(MessageLevel messageLevel) {
        if (messageLevel == MessageLevel.DEBUG) {
            return 3;
        }
        if (messageLevel != MessageLevel.WARNING) {
            return messageLevel == MessageLevel.ERROR ? 6 : 4;
        }
        return 5;
    }

    @Override
    public boolean onConsoleMessage(@NonNull ConsoleMessage consoleMessage) {
        // Returning true marks the message as handled, so WebView does not log it again itself.
        LOG.log(toLogPriority(consoleMessage.messageLevel()), consoleMessage.message());
        return true;
    }
}
