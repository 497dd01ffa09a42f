/*
 * Callable task type that yields a NoteStoreResult; it adds nothing to Callable.
 */
package com.evernote.ui.helper;

import java.util.concurrent.Callable;

import app.notestore.NoteStoreResult;

abstract class NoteStoreTask implements Callable<NoteStoreResult> {

}
