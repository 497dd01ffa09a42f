/*
 * Static setters that store the given event parser, template menu helper and editor manager into
 * the matching fields of a RichTextComposerCe instance, one field per method, with no checks.
 */
package com.evernote.note.composer.richtext;

import com.evernote.android.ce.event.CeJavascriptEventParser;

import app.di.TemplateMenuHelper;
import editor.EditorManager;

public final class RichTextComposerCeInjector {
  public static void injectJavascriptEventParser(RichTextComposerCe instance,
      CeJavascriptEventParser javascriptEventParser) {
    instance.eventParser = javascriptEventParser;
  }

  public static void injectKeyHelper(RichTextComposerCe instance, TemplateMenuHelper keyHelper) {
    instance.templatesSource = keyHelper;
  }

  public static void injectHelper(RichTextComposerCe instance, EditorManager helper) {
    instance.editorFactory = helper;
  }
}
