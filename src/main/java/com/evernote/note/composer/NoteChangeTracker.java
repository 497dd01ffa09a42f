package com.evernote.note.composer;

import logging2.TagLogger;

public class NoteChangeTracker {

  protected static final TagLogger LOGGER = TagLogger.forClass(NoteChangeTracker.class);

  private final Runnable    onChange;
  private boolean           noteChanged = false;
  private SaveState         saveState   = SaveState.SAVED;
  private boolean           dirty;
  private boolean           tracking    = true;

  public NoteChangeTracker(Runnable onChange) {
    this.onChange = onChange;
  }

  public synchronized boolean isNoteChanged() {
    return noteChanged;
  }

  public boolean isSaved() {
    return saveState == SaveState.SAVED;
  }

  public boolean isDirty() {
    return dirty;
  }

  public boolean isSaveInProgress() {
    return saveState == SaveState.SAVING;
  }

  /**
   * True until the note is saved, also while a save is still running.
   */
  public boolean hasUnsavedChanges() {
    return !isSaved();
  }

  /**
   * Unlike setDirty, this does not run onChange.
   */
  public void reset() {
    saveState = SaveState.SAVED;
    dirty = false;
    noteChanged = false;
  }

  /**
   * While tracking is off, markNoteChanged does nothing.
   */
  public synchronized void setTracking(boolean tracking) {
    this.tracking = tracking;
  }

  public synchronized void markNoteChanged() {
    if (!tracking) {
      return;
    }
    // Stays true until reset, even after saving.
    noteChanged = true;
    LOGGER.debug("setNoteChanged(): note changed!");
    setSaveState(SaveState.DIRTY);
  }

  public void setDirty(boolean isDirty){
    dirty = isDirty;
    // Runs on every call, even when the value is unchanged.
    onChange.run();
  }

  /**
   * set the save state; the tracker is dirty when the state is DIRTY
   */
  public void setSaveState(SaveState state) {
    saveState = state;
    // SAVING and SAVED both clear the dirty flag.
    setDirty(state == SaveState.DIRTY);
    LOGGER.debug("setSaveState(): " + state);
  }

  /**
   * represents the current save state of the note
   */
  public enum SaveState {
    DIRTY, SAVING, SAVED
  }

}
