/*
 * Routes a tapped composer attachment to one of two viewers on the owning fragment. Images, remote
 * attachments and types that MimeResolver cannot view all go to viewAttachment3, and only local
 * attachments with a viewable MIME type go to viewAttachment2.
 */
package com.evernote.ui.note;

import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.richtext.RichTextComposerCe;
import com.evernote.ui.NewNoteFragment;
import com.evernote.util.MimeResolver;

class AttachmentHandler extends NewNoteFragment<RichTextComposerCe>.ComposerListener {

    final CeNoteFragment noteFragment;

    AttachmentHandler(CeNoteFragment noteFragment) {
        noteFragment.super();
        this.noteFragment = noteFragment;
    }

    @Override
    public boolean onAttachmentOpen(Attachment attachment) {
        // Stored on the fragment first, because every branch below reads the attachment back from
        // noteFragment.attachment.
        noteFragment.attachment = attachment;
        if (MimeResolver.isImageMimeType(attachment.mime)) {
            noteFragment.viewAttachment3(noteFragment.attachment);
        } else if (!attachment.isRemote() && MimeResolver.canView(null, noteFragment.attachment.mime)) {
            noteFragment.viewAttachment2(noteFragment.attachment);
        } else {
            noteFragment.viewAttachment3(noteFragment.attachment);
        }
        return true;
    }

}
