package notedata;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.errors.NoteValidation;
import app.note.persist.NoteDraft;
import logging2.TagLogger;

/**
 * Callbacks for an editor save, told in the editor's terms. A save callback is handed to the
 * draft as its NoteDraft.SaveCallbackExtended and turns the draft's reports into onSaveFinished,
 * onSaveAborted and onSaveSkipped. A SaveSyncCallback also follows the background sync that the
 * save starts, until the note is uploaded, the sync ends or the sync fails.
 */
public final class NoteSaver {

    protected static final TagLogger LOG = TagLogger.forClass(NoteSaver.class);

    private NoteSaver() {
    }

    /**
     * Every hook is empty, so a caller overrides only the ones it needs. The hooks run on the main
     * thread, whatever thread the draft saves on.
     */
    public static abstract class SaveCallback implements NoteDraft.SaveCallbackExtended {

        protected final Handler mainHandler = new Handler(Looper.getMainLooper());

        private volatile boolean reported;
        private volatile boolean syncStarted;

        /**
         * The save did not happen. A null validation means it failed without a validation result;
         * otherwise the validation says why (empty note, note not changed...).
         */
        public void onSaveAborted(@Nullable NoteValidation validation) {
        }

        /**
         * The draft was written to the note.
         */
        public void onSaveFinished() {
        }

        /**
         * The save ended with nothing written and nothing refused.
         */
        public void onSaveSkipped() {
        }

        /**
         * The draft answers a save with nothing to write (the note not modified, or no draft) with
         * no validation: that save is skipped, not refused.
         */
        @Override
        public void onConflict(@Nullable final NoteValidation validation) {
            reported = true;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (validation == null) {
                        onSaveSkipped();
                    } else {
                        onSaveAborted(validation);
                    }
                }
            });
        }

        @Override
        public void onSaved() {
            reported = true;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onSaveFinished();
                }
            });
        }

        @Override
        public void onSaveFailed() {
            reported = true;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onSaveAborted(null);
                }
            });
        }

        @Override
        public void onBgSyncStarted(String noteGuid) {
            syncStarted = true;
        }

        /**
         * The draft is done with this save. When it reported nothing else and started no sync,
         * the save was skipped.
         */
        @Override
        public void onComplete() {
            if (!reported && !syncStarted) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onSaveSkipped();
                    }
                });
            }
        }
    }

    /**
     * A save callback that also listens, from the moment the save starts a background sync, for
     * the sync's broadcasts about this note: the upload of the note (its new guid in "guid", the
     * one it had in "old_guid"), the end of the sync and a sync error. The first of them ends the
     * listening.
     */
    public static abstract class SaveSyncCallback extends SaveCallback {

        private final Context context;
        private volatile String noteGuid;
        private BroadcastReceiver syncReceiver;

        public SaveSyncCallback(Context context, String noteGuid) {
            this.context = context.getApplicationContext();
            this.noteGuid = noteGuid;
        }

        /**
         * The sync that followed the save ended without an upload report for this note.
         */
        public void onSyncFinished() {
        }

        /**
         * The sync that followed the save failed.
         */
        public void onBgSyncAborted() {
        }

        /**
         * The note was uploaded; the intent is the upload broadcast.
         */
        public void onNoteUploaded(Intent intent) {
        }

        @Override
        public void onBgSyncStarted(String noteGuid) {
            super.onBgSyncStarted(noteGuid);
            if (!TextUtils.isEmpty(noteGuid)) {
                this.noteGuid = noteGuid;
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    registerSyncReceiver();
                }
            });
        }

        private synchronized void registerSyncReceiver() {
            if (syncReceiver != null) {
                return;
            }
            syncReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if ("com.obnevio.scannable.action.NOTE_UPLOADED".equals(action)) {
                        String guid = noteGuid;
                        if (guid != null && (guid.equals(intent.getStringExtra("old_guid"))
                                || guid.equals(intent.getStringExtra("guid")))) {
                            LOG.debug("note uploaded: " + guid);
                            unregisterSyncReceiver();
                            onNoteUploaded(intent);
                        }
                    } else if ("com.obnevio.scannable.action.SYNC_DONE".equals(action)) {
                        unregisterSyncReceiver();
                        onSyncFinished();
                    } else if ("com.obnevio.scannable.action.SYNC_ERROR".equals(action)) {
                        LOG.debug("sync error after the save of " + noteGuid);
                        unregisterSyncReceiver();
                        onBgSyncAborted();
                    }
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.obnevio.scannable.action.NOTE_UPLOADED");
            filter.addAction("com.obnevio.scannable.action.SYNC_DONE");
            filter.addAction("com.obnevio.scannable.action.SYNC_ERROR");
            context.registerReceiver(syncReceiver, filter);
        }

        private synchronized void unregisterSyncReceiver() {
            if (syncReceiver == null) {
                return;
            }
            context.unregisterReceiver(syncReceiver);
            syncReceiver = null;
        }
    }
}
