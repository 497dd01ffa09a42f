/*
 * Forwards each call to the wrapped RichTextComposer, letting collaborators reach it through a
 * narrow set of methods.
 */
package com.evernote.note.composer.richtext;

import com.evernote.note.composer.richtext.Views.RichViewGroup;

import app.undo.UndoManager;

public class RichTextComposerDelegate {

  private RichTextComposer composer;

  public RichTextComposerDelegate(RichTextComposer composer) {
    this.composer = composer;
  }

  public void updateViewArray(RichViewGroup viewgroup, RichViewGroup[] neighbors) {
    composer.getNeighbors(viewgroup, neighbors);
  }

  public UndoManager getEditor() {
    // Casts the composer's editor state, so state of any other type throws ClassCastException.
    return (UndoManager) composer.getEditorState();
  }

  public void setFocusedView(RichViewGroup viewgroup) {
    composer.setFocussedRvg(viewgroup);
  }

  public void handleViewTap(RichViewGroup viewgroup) {
    composer.startTypingAbove2(viewgroup);
  }
}
