/*
 * Holds the outcome of one lock operation, created only through three factories. failure keeps an
 * error with no LockStatus. ofUpdateNote records a successful UPDATE_NOTE with its forced flag.
 * ofNote records a success that carries the server lock status. isRemoteNewer compares that
 * status's update sequence number with the localUsn set later.
 */
package app.syvotro;

import com.evernote.ui.avatar.AvatarEntry;

import java.util.Map;

import app.note.persist.MetaInfo;
import app.notestore.LockStatus;

/**
 * Outcome of one lock operation. The factories fix the final fields. Avatars, conflicted, label
 * (the lock holder's name), localUsn and noteInfo are filled in afterwards.
 */
public final class NoteSyncResult {
    public final SyvoTroManager.LockOperation action;
    public final Throwable error;
    public final boolean forced;
    public Map<Integer, AvatarEntry> avatars;
    public boolean conflicted;
    public String label;
    public int localUsn;
    public MetaInfo noteInfo;
    public final LockStatus note;
    public final SyvoTroManager.LockResult status;

    private NoteSyncResult(
            SyvoTroManager.LockOperation action,
            SyvoTroManager.LockResult status,
            LockStatus note,
            Throwable error,
            boolean forced) {
        this.action = action;
        this.status = status;
        this.note = note;
        this.error = error;
        this.forced = forced;
    }

    public static NoteSyncResult failure(
            SyvoTroManager.LockOperation action, SyvoTroManager.LockResult status, Throwable error) {
        return new NoteSyncResult(action, status, null, error, false);
    }

    public static NoteSyncResult ofUpdateNote(boolean forced) {
        return new NoteSyncResult(
            SyvoTroManager.LockOperation.UPDATE_NOTE,
            SyvoTroManager.LockResult.SUCCESS,
            null, null, forced);
    }

    public static NoteSyncResult ofNote(SyvoTroManager.LockOperation action, LockStatus note) {
        return new NoteSyncResult(action, SyvoTroManager.LockResult.SUCCESS, note, null, false);
    }

    /**
     * True only when the status has a sequence number, localUsn is nonzero and the server's number
     * is higher; for example, localUsn 41 against 42 gives true, and 0 never counts as older. note
     * is null for results from failure and ofUpdateNote, so calling this on them throws
     * NullPointerException.
     */
    public boolean isRemoteNewer() {
        return note.isSetNoteUpdateSequenceNumber()
                && localUsn != 0
                && localUsn < note.getNoteUpdateSequenceNumber();
    }
}
