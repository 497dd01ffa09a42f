/*
 * Callback fired once a RichTextComposerCe instance is ready for use.
 */
package com.evernote.note.composer.richtext

interface RichTextComposerListener {
    fun onComposerReady(composer: RichTextComposerCe)
}
