/*
 * Brings an on-device SQLite database from an older schema number up to CURRENT_DATABASE_VERSION
 * (132) by running one private routine per number. The public upgrade method loops from the given
 * old version through 132 and finds each routine by name through reflection, so every number in
 * that range needs a method named upgradeToVersion_ plus the number, even when that method does
 * nothing. Most routines open their own transaction, call version-specific table helpers with that
 * version's constant, and mark success only when every step returns. A few routines read the
 * shared account (mAccount) to decide whether to reset business or workspace rows. A few also
 * write preference flags or clear account upgrade tasks alongside the schema change.
 */
package com.evernote.provider.dbupgrade;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

import app.velvitra.db.VelviTraMemberSchema;
import app.velvitra.db.VelviTraNoteSchema;
import app.velvitra.db.VelviTraNotebookSchema;
import app.velvitra.db.VelviTraSchema;
import app.sync.WorkspaceSyncManager;
import com.evernote.PreferenceStore;
import com.evernote.client.Account2;
import com.evernote.client.AppAccountInfo;
import com.evernote.util.ServiceLocator;
import com.evernote.util.SystemUtils;
import com.obnevio.websocket.db.WebsocketTable;
import java.lang.reflect.Method;
import logging2.TagLogger;
import model.codes.SharePrivilege;

/**
 * Holds one Context and one Account2 for its whole life. The upgrade routines are private and are
 * reached only by name through the reflective loop in upgrade, so no direct call sites refer to
 * them.
 */
public class EvernoteDatabaseUpgradeHelper {
	/**
	 * Shared by every routine. The loop also logs before and after each number, so the last
	 * "upgrading to version" line without a matching "upgraded" line shows which step failed.
	 */
	protected static final TagLogger LOGGER = TagLogger.forClass(EvernoteDatabaseUpgradeHelper.class);
	/**
	 * Must match the routine names exactly, because upgrade appends the number to this string.
	 * Renaming a routine or changing this prefix still compiles, but fails at runtime with
	 * NoSuchMethodException wrapped in a RuntimeException.
	 */
	private static final String UPGRADE_ROUTINE_PREFIX = "upgradeToVersion_";
	public static final String ERROR_MSG = "Please write the upgrade routine for version:";

	/**
	 * The lowest number that has a routine here. It equals VERSION_5_8_2, so the earliest routine
	 * is upgradeToVersion_85.
	 */
	public static final int MINIMUM_VERSION = 85;
	/**
	 * Each constant is the schema number that its routine passes to the table helpers, and the
	 * routine name carries the same number. For example, upgradeToVersion_101 passes
	 * VERSION_6_3_3, which is 101.
	 */
	public static final int VERSION_5_8_2 = 85;
	public static final int VERSION_5_8_3 = 86;
	public static final int VERSION_5_9_BETA_2 = 87;
	public static final int VERSION_5_9_BETA_3 = 88;
	public static final int VERSION_5_9_BETA_4 = 89;
	public static final int VERSION_5_9_BETA_5 = 90;
	public static final int VERSION_5_9_0 = 91;
	public static final int VERSION_5_9_0_1 = 92;
	public static final int VERSION_6_0_BETA_1 = 93;
	public static final int VERSION_6_0_BETA_2 = 94;
	public static final int VERSION_6_0_BETA_3 = 95;
	public static final int VERSION_6_0_1 = 96;
	public static final int VERSION_6_1_BETA_1 = 97;
	public static final int VERSION_6_1_BETA_1_1 = 98;
	public static final int VERSION_6_1_0_1 = 99;
	public static final int VERSION_6_1_0_2 = 100;
	public static final int VERSION_6_3_3 = 101;
	public static final int VERSION_6_4_BETA_1 = 102;
	public static final int VERSION_6_4_BETA_2 = 103;
	public static final int VERSION_7_5_BETA_2 = 104;
	public static final int VERSION_7_0_6 = 105;
	public static final int VERSION_7_1 = 106;
	public static final int VERSION_7_2 = 107;
	public static final int VERSION_7_4 = 108;
	public static final int VERSION_7_4_1 = 109;
	public static final int VERSION_7_7 = 110;
	public static final int VERSION_7_8 = 111;
	public static final int VERSION_7_9 = 112;
	public static final int VERSION_7_9_4 = 113;
	public static final int VERSION_7_9_4_1 = 114;
	public static final int VERSION_7_9_5 = 115;
	public static final int VERSION_7_9_5_1 = 116;
	public static final int VERSION_7_9_7_skip = 117;
	public static final int VERSION_7_9_7 = 118;
	public static final int VERSION_7_9_9 = 119;
	public static final int VERSION_7_9_9_1 = 120;
	public static final int VERSION_7_13 = 121;
	public static final int VERSION_8_0 = 122;
	public static final int VERSION_8_0_1 = 123;
	public static final int VERSION_8_0_2 = 124;
	public static final int VERSION_8_0_3 = 125;
	public static final int VERSION_8_0_7 = 126;
	public static final int VERSION_8_0_8 = 127;
	public static final int VERSION_8_0_9 = 128;
	/**
	 * Values jump from 128 to 130 here. The loop still reaches upgradeToVersion_129, which makes
	 * no changes.
	 */
	public static final int VERSION_10_3_5 = 130;
	public static final int VERSION_10_4_3 = 131;
	public static final int VERSION_10_5_2 = 132;
	/**
	 * The inclusive upper bound of the loop in upgrade. Raising it needs a routine for every new
	 * number up to the new value; otherwise the loop throws at the first number that has no
	 * routine.
	 */
	public static final int CURRENT_DATABASE_VERSION = VERSION_10_5_2;

	/**
	 * Used only to open the preference store, in versions 86 and 97.
	 */
	@NonNull
	private final Context mContext;

    /**
     * Its state drives the conditional steps: isInvalidated, isExpired and the business id decide
     * whether business or workspace data is reset. Its account info also receives the cleared
     * SYNC_SAVED_SEARCHES task.
     */
    @NonNull
    private final Account2 mAccount;

	/**
	 * Only stores both references. No database work happens until upgrade is called.
	 */
	public EvernoteDatabaseUpgradeHelper(@NonNull Context c, @NonNull Account2 account) {
		mContext = c;
		mAccount = account;
	}


	/**
	 * Calls WorkspaceSyncManager.wipeDatabase only when isInvalidated is true and the business id
	 * is above 0; otherwise it does nothing. It is called inside the open transactions of versions
	 * 123 and 124 and is handed that same db.
	 */
	private void setupBackfill(SQLiteDatabase db) {
		if (mAccount.isInvalidated() && mAccount.getAccountInfo().getBusinessId() > 0)
			WorkspaceSyncManager.wipeDatabase(mAccount, db);
	}

    /**
     * Typical transactional step. Changes run before setTransactionSuccessful, and endTransaction
     * in finally commits them only if that call was reached; an exception earlier rolls this step
     * back and propagates to the loop. If the caller already holds a transaction on db, Android
     * nests this one inside it, and the outer transaction decides the final commit.
     */
    private void upgradeToVersion_101(SQLiteDatabase db) {
        try {
            LOGGER.debug("upgradeToVersion_101: Removing notebook owner info from SharedNotebookTable");
            db.beginTransaction();
            SharedNotebookTableUpgrade.upgrade(db, VERSION_6_3_3);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The UPDATE below has no WHERE clause, so it sets user_last_updated to 0 in every
     * linked_notebooks row.
     */
    private void upgradeToVersion_102(SQLiteDatabase db) {
        try {
            LOGGER.debug("upgradeToVersion_102: Invalidating RemoteNotebooksTable contacts for re-sync");
            db.beginTransaction();
            db.execSQL("UPDATE linked_notebooks SET user_last_updated = 0");
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private void upgradeToVersion_103(SQLiteDatabase db) {
        try {
            LOGGER.debug("upgradeToVersion_103: Rename SharedNotebookTable.LINKED_NOTEBOOK_GUID TO NOTEBOOK_GUID");
            db.beginTransaction();
            SharedNotebookTableUpgrade.upgrade(db, VERSION_6_4_BETA_2);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Notes and linked notes get the same schema number in one transaction, so both tables change
     * together or neither does.
     */
    private void upgradeToVersion_104(SQLiteDatabase db) {
        try {
            db.beginTransaction();
            NotesTableUpgrade.upgrade(db, VERSION_7_5_BETA_2);
            LinkedNotesTableUpgrade.upgrade(db, VERSION_7_5_BETA_2);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();

        }
    }

    /**
     * Six message tables change in one transaction, and a failure in any of them rolls back all
     * six. The last two calls create tables rather than alter existing ones.
     */
    private void upgradeToVersion_105(SQLiteDatabase db) {
        try {
            LOGGER.debug("upgradeToVersion_105: Work Chat 2.0");
            db.beginTransaction();
            MessageThreadsTableUpgrade.upgrade(db, VERSION_7_0_6);
            MessagesTableUpgrade.upgrade(db, VERSION_7_0_6);
            OutboundMessagesTableUpgrade.upgrade(db, VERSION_7_0_6);
            OutboundMessageThreadsTableUpgrade.upgrade(db, VERSION_7_0_6);
            MessageThreadChangesTableUpgrade.createTable(db, VERSION_7_0_6);
            OutboundMessageThreadChangesTableUpgrade.createTable(db, VERSION_7_0_6);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private void upgradeToVersion_117(SQLiteDatabase db) {
        // No changes for this version; present so the upgrade loop can find it
    }

    private void upgradeToVersion_100(SQLiteDatabase db) {
        // No changes for this version; present so the upgrade loop can find it
    }

	/**
	 * Unlike most steps, this one opens no transaction and catches every Throwable, logging and
	 * reporting it. A failure here therefore does not stop the loop, and the later versions still
	 * run.
	 */
	private void upgradeToVersion_106(SQLiteDatabase db) {
		try {
			LOGGER.debug("upgradeToVersion_106: Backfill Work Chat 2.0 constructs from service");
			// Without an explicit transaction, this single update commits on its own.
			wipeMaxEventId(db);
		} catch (Throwable t) {
			LOGGER.error("Failed to set max message event id for upgrade to 7.1", t);
			SystemUtils.reportException(t);
		}
    }

    /**
     * The outbound messages change and the new reshare-recipients table commit together.
     */
    private void upgradeToVersion_107(SQLiteDatabase db){
        try{
            LOGGER.debug("upgradeToVersion_107: Work Chat 2.0 M3");
            db.beginTransaction();
            OutboundMessagesTableUpgrade.upgrade(db, VERSION_7_2);
            OutboundReshareRecipientsTableUpgrade.createTable(db, VERSION_7_2);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

	private void upgradeToVersion_108(SQLiteDatabase db) {
		try {
			LOGGER.debug("upgradeToVersion_108: Added last photo updated");
			db.beginTransaction();
			// The column goes into the identities table of db (the 108 layout).
			IdentitiesTableUpgrade.addLastPhotoUpdatedColumn(db);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * The identities repair and the msg_max_event_id reset share one transaction here. Unlike
	 * version 106, a failure in either rolls back both and stops the upgrade.
	 */
	private void upgradeToVersion_109(SQLiteDatabase db) {
		try {
			LOGGER.debug("upgradeToVersion_109: Repair Identities Table");
			db.beginTransaction();
			IdentitiesTableUpgrade.upgrade(db, VERSION_7_4);
			wipeMaxEventId(db);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Both notebook tables get the VERSION_7_7 change in a single transaction.
	 */
	private void upgradeToVersion_110(SQLiteDatabase db) {
		try {
			LOGGER.debug("upgradeToVersion_110: Notebook naming");
			db.beginTransaction();
			RemoteNotebooksTableUpgrade.upgrade(db, VERSION_7_7);
			DuplicateRemoteNotebooksTableUpgrade.upgrade(db, VERSION_7_7);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * The notes and notebooks schema changes are required. The note-size recompute that follows is
	 * treated as optional.
	 */
	private void upgradeToVersion_111(SQLiteDatabase db) {
		try {
			LOGGER.debug("upgradeToVersion_111: Gnome");
			db.beginTransaction();
			NotesTableUpgrade.upgrade(db, VERSION_7_8);
			NotebooksTableUpgrade.upgrade(db, VERSION_7_8);
			try {
				MiscUpgrade.recomputeNoteSizesWithLocalValues(db, mAccount);
			} catch (Throwable t) {
				LOGGER.error("Consume failure of non-critical upgrade path", t);
				SystemUtils.reportException(t);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

	}

    /**
     * Linked-notebook and notebook changes for VERSION_7_9 in one transaction.
     */
    private void upgradeToVersion_112(SQLiteDatabase db) {
        try {
            LOGGER.debug("upgradeToVersion_112: offline notebooks improvements");
            db.beginTransaction();
            RemoteNotebooksTableUpgrade.upgrade(db, VERSION_7_9);
            NotebooksTableUpgrade.upgrade(db, VERSION_7_9);
            db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
		}

    private void upgradeToVersion_113(SQLiteDatabase db) {
        try {
            LOGGER.debug("upgradeToVersion_113: set meta data sync as default for linked/biz notes");
            db.beginTransaction();
            // The first bound value fills SET and the next two fill the WHERE clause, in that
            // order. Rows whose sync_mode holds NONE's or NEVER's numeric value are changed to
            // META's value; rows holding any other value, META included, stay as they are.
            db.execSQL("UPDATE linked_notebooks SET sync_mode=? WHERE sync_mode=? OR sync_mode=?",
                new String[]{
                        String.valueOf(SharePrivilege.META.getValue()),
                        String.valueOf(SharePrivilege.NONE.getValue()),
                        String.valueOf(SharePrivilege.NEVER.getValue())
                });
            db.setTransactionSuccessful();
        } finally {
                db.endTransaction();
            }
      }

    private void upgradeToVersion_114(SQLiteDatabase db) {
        try {
            LOGGER.debug("upgradeToVersion_114: add is_business field to saved_searches table");
            db.beginTransaction();
            SavedSearchesTableUpgrade.upgrade(db, VERSION_7_9_4_1);
            db.setTransactionSuccessful();
            // Runs only after the schema step returned without error, and is skipped entirely when
            // isInvalidated is false.
            if (mAccount.isInvalidated()) {
				AppAccountInfo ai = mAccount.getAccountInfo();
				ai.clearUpgradeTaskDone(AppAccountInfo.UpgradeTask.SYNC_SAVED_SEARCHES);
			}
            } finally {
                db.endTransaction();
            }
      }

    /**
     * Adds the data loss report table through its helper at VERSION_7_9_5.
     */
    private void upgradeToVersion_115(SQLiteDatabase db) {
        try {
            LOGGER.debug("upgradeToVersion_115: add data loss report table");
            db.beginTransaction();
            DataLossReportsTableUpgrade.upgrade(db, VERSION_7_9_5);
            db.setTransactionSuccessful();
        } finally {
                db.endTransaction();
            }
      }

    /**
     * Same pattern as version 114, but with the VERSION_7_9_5_1 schema number. An account passing
     * through both steps has SYNC_SAVED_SEARCHES cleared in each.
     */
    private void upgradeToVersion_116(SQLiteDatabase db) {
        try {
            LOGGER.debug("upgradeToVersion_116: add is_personal field to saved_searches table");
            db.beginTransaction();
            SavedSearchesTableUpgrade.upgrade(db, VERSION_7_9_5_1);
            db.setTransactionSuccessful();
            if (mAccount.isInvalidated()) {
				AppAccountInfo ai = mAccount.getAccountInfo();
				ai.clearUpgradeTaskDone(AppAccountInfo.UpgradeTask.SYNC_SAVED_SEARCHES);
			}
            } finally {
                db.endTransaction();
            }
      }

    /**
     * The log line is written before the transaction opens. All five table helpers then run in one
     * transaction at VERSION_7_9_7.
     */
    private void upgradeToVersion_118(SQLiteDatabase db) {

        LOGGER.debug("upgradeToVersion_118: Speed up and fix note queries and notebook queries");
        try {
            db.beginTransaction();
            StringGroupingLookupTableUpgrade.upgrade(db, VERSION_7_9_7);
	        NotesTableUpgrade.upgrade(db, VERSION_7_9_7);
	        LinkedNotesTableUpgrade.upgrade(db, VERSION_7_9_7);
	        NotebooksTableUpgrade.upgrade(db, VERSION_7_9_7);
	        RemoteNotebooksTableUpgrade.upgrade(db, VERSION_7_9_7);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
	    }
	}

    /**
     * A single notes-table change at VERSION_7_9_9, in its own transaction.
     */
    private void upgradeToVersion_119(SQLiteDatabase db) {

        LOGGER.debug("upgradeToVersion_119: add shard id to notes table for unjoined, accessible notes");
        try {
            db.beginTransaction();
	        NotesTableUpgrade.upgrade(db, VERSION_7_9_9);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
	    }
	}

    /**
     * Another notes-table change, at VERSION_7_9_9_1. The helper receives the new number, so it is
     * a separate step from version 119.
     */
    private void upgradeToVersion_120(SQLiteDatabase db) {

        LOGGER.debug("upgradeToVersion_120: remove cached public url notes so new logic will fill them in on next open");
        try {
            db.beginTransaction();
	        NotesTableUpgrade.upgrade(db, VERSION_7_9_9_1);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
	    }
	}

    /**
     * Creates the upload state table and adds triggers to notes and linked notes. All three are in
     * one transaction, so none of them remains if any one fails.
     */
    private void upgradeToVersion_121(SQLiteDatabase db) {

        LOGGER.debug("upgradeToVersion_121: Support upload of notes without holding on to draft lock");
        try {
            db.beginTransaction();
	        UploadStateTableUpgrade.createTable(db, VERSION_7_13);
	        NotesTableUpgrade.addTriggers(db, VERSION_7_13);
	        LinkedNotesTableUpgrade.addTriggers(db, VERSION_7_13);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
	    }
	}

    /**
     * Six table helpers run at VERSION_8_0 before the conditional business reset below. Everything
     * here shares one transaction.
     */
    private void upgradeToVersion_122(SQLiteDatabase db) {
        LOGGER.debug("upgradeToVersion_122: spaces alpha");
        try {
            db.beginTransaction();
	        RemoteNotebooksTableUpgrade.upgrade(db, VERSION_8_0);
            WorkspacesTableUpgrade.upgrade(db, VERSION_8_0);
	        WorkspaceToNotebookTableUpgrade.upgrade(db, VERSION_8_0);
	        DuplicateRemoteNotebooksTableUpgrade.upgrade(db, VERSION_8_0);
	        NotebooksTableUpgrade.upgrade(db, VERSION_8_0);
            SyncStateTableUpgrade.upgrade(db, VERSION_8_0);

            // Runs only when the account reports both isInvalidated and isExpired. Business
            // notebooks are marked remote_source 1, their duplicate rows are removed, and
            // workspace data is wiped, all before the commit.
            if(mAccount.isInvalidated() && mAccount.isExpired()) {
				ContentValues values = new ContentValues();
				values.put("remote_source", 1);
				String[] bizIdArgs = { String.valueOf(mAccount.getAccountInfo().getBusinessId()) };
				db.update("remote_notebooks", values, "business_id=?", bizIdArgs);
				// The subquery picks notebook guids by business_id from remote_notebooks, the same
				// rows updated just above. For example, business id 42 removes duplicate entries
				// for every remote_notebooks row with business_id 42.
				db.delete("duplicate_remote_notebooks", "notebook_guid in (select notebook_guid from remote_notebooks where business_id=?)", bizIdArgs);

				WorkspaceSyncManager.wipeDatabase(mAccount, db);
	        }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Creates the workspace membership table between the workspace and linked-notebook changes,
     * then may wipe workspace data through setupBackfill.
     */
    private void upgradeToVersion_123(SQLiteDatabase db) {
        LOGGER.debug("upgradeToVersion_123: spaces phase 2");
        try {
            db.beginTransaction();
            WorkspacesTableUpgrade.upgrade(db, VERSION_8_0_1);
	        WorkspaceMembershipTableUpgrade.createTable(db);
            RemoteNotebooksTableUpgrade.upgrade(db, VERSION_8_0_1);
	        // Runs after the schema changes in the same transaction, so the possible wipe and
	        // those changes commit or roll back together.
	        setupBackfill(db);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Workspace change at VERSION_8_0_2, followed by the same conditional wipe as version 123.
     */
    private void upgradeToVersion_124(SQLiteDatabase db) {
        LOGGER.debug("upgradeToVersion_124: spaces notebook restrictions");
        try {
            db.beginTransaction();
            WorkspacesTableUpgrade.upgrade(db, VERSION_8_0_2);
            setupBackfill(db);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Only the workspaces table changes, at VERSION_8_0_3.
     */
    private void upgradeToVersion_125(SQLiteDatabase db) {
        LOGGER.debug("upgradeToVersion_125: create / edit spaces");
        try {
            db.beginTransaction();
            WorkspacesTableUpgrade.upgrade(db, VERSION_8_0_3);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Only the linked notes table changes, at VERSION_8_0_7, despite the log text.
     */
    private void upgradeToVersion_126(SQLiteDatabase db) {
        LOGGER.debug("upgradeToVersion_126: create / edit spaces");
        try {
            db.beginTransaction();
            LinkedNotesTableUpgrade.upgrade(db, VERSION_8_0_7);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The task table helper runs at VERSION_8_0_8.
     */
    private void upgradeToVersion_127(SQLiteDatabase db) {
        LOGGER.debug("upgradeToVersion_127: create / edit task table.");
        try {
            db.beginTransaction();
            TaskTableUpgrade.upgrade(db, VERSION_8_0_8);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private void upgradeToVersion_128(SQLiteDatabase db) {
        LOGGER.debug("upgradeToVersion_128: create / edit web socket table");
        try {
            db.beginTransaction();
            // The websocket table comes from a helper object in another package, but receives the
            // version number the same way as the other helpers.
            WebsocketTable.INSTANCE.createTableForVersion(db, VERSION_8_0_9);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private void upgradeToVersion_129(SQLiteDatabase db) {
        // No changes for this version; present so the upgrade loop can find it
    }

    /**
     * The notebooks table and four VelviTra schemas change in one transaction at VERSION_10_3_5,
     * which is 130.
     */
    private void upgradeToVersion_130(SQLiteDatabase db) {
        LOGGER.debug("upgradeToVersion_129: edit notebook table & create cooperation space tables.");
        try {
            db.beginTransaction();
            NotebooksTableUpgrade.upgrade(db, VERSION_10_3_5);

            VelviTraSchema.upgrade(db, VERSION_10_3_5);
            VelviTraNotebookSchema.upgrade(db, VERSION_10_3_5);
            VelviTraNoteSchema.upgrade(db, VERSION_10_3_5);
            VelviTraMemberSchema.upgrade(db, VERSION_10_3_5);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The task note table helper runs at VERSION_10_4_3, which is 131.
     */
    private void upgradeToVersion_131(SQLiteDatabase db) {
        LOGGER.debug("upgradeToVersion_131: create / edit task note table");
        try {
            db.beginTransaction();
            TaskNoteTableUpgrade.upgrade(db, VERSION_10_4_3);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private void upgradeToVersion_132(SQLiteDatabase db) {
        // No changes for this version; present so the upgrade loop can find it
    }

	/**
	 * beginTransaction sits before the try in versions 85 to 90. This step runs whenever
	 * oldVersion is 85, because the loop starts at oldVersion itself.
	 */
	private void upgradeToVersion_85(SQLiteDatabase db) {
		LOGGER.debug("upgradeToVersion_85-5.8.2");
		db.beginTransaction();
		try {
			NotesTableUpgrade.upgrade(db, VERSION_5_8_2);
			LinkedNotesTableUpgrade.upgrade(db, VERSION_5_8_2);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

	}

	private void upgradeToVersion_86(SQLiteDatabase db) {
		LOGGER.debug("upgradeToVersion_86-5.8.3");
		// Written with apply before the transaction starts, so the flag stays set even if the
		// database changes below roll back.
		PreferenceStore.getPreferences(mContext).edit().putBoolean("BIZ_SYNC_UPGRADE_V_583", true).apply();

		db.beginTransaction();
		try {
			NotesTableUpgrade.upgrade(db, VERSION_5_8_3);
			LinkedNotesTableUpgrade.upgrade(db, VERSION_5_8_3);
			RemoteNotebooksTableUpgrade.upgrade(db, VERSION_5_8_3);
			SyncStateTableUpgrade.upgrade(db, VERSION_5_8_3);
			LinkedTagsTableUpgrade.upgrade(db, VERSION_5_8_3);

			// Set business USN value in the usn_state table
			int businessUsn = 0;
			// The flag comes from isInvalidated. When it is false, no query runs and businessUsn
			// stays 0.
			final boolean hasAccountInfo = mAccount.isInvalidated();
			if (hasAccountInfo) {
				LOGGER.debug("accountInfo not null, fetching business notebooks");
				Cursor cursor = null;
				try {
					// Selects usn from linked_notebooks rows with the account's business id,
					// ordered by usn ascending, so the first row holds the smallest value. For
					// example, usn values 40, 12 and 27 give businessUsn 12.
					cursor = db.query("linked_notebooks", 
							new String [] { "usn" },
							"business_id=?",
							new String [] { String.valueOf(mAccount.getAccountInfo().getBusinessId()) }, 
							null, 
							null, 
							"usn");

					// No matching rows, or a null cursor, leaves businessUsn at 0.
					if (cursor != null) { 
						if (cursor.moveToFirst()) { 
							businessUsn = cursor.getInt(0);
							LOGGER.debug("fetched business usn == " + businessUsn);
						}
					}
				} finally { 
					if (cursor != null) { 
						cursor.close();
					}
				}
			}

			ContentValues values = new ContentValues();
			values.put("business_usn", businessUsn);
			// With no WHERE clause, every usn_state row receives the same business_usn value.
			db.update("usn_state", values, null, null);

			UserInfoTableUpgrade.upgrade(db, VERSION_5_8_3);
			SharedNotebookTableUpgrade.upgrade(db, VERSION_5_8_3);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Creates eleven indexes: five on notes, five on linked_notes and one on linked_tags_table.
	 * Each builder yields text such as "CREATE INDEX IF NOT EXISTS notes_city ON notes (city);".
	 * IF NOT EXISTS makes each statement a no-op when the index already exists, so this step does
	 * not fail on a database that has them.
	 */
	private void upgradeToVersion_87(SQLiteDatabase db) {
		LOGGER.debug("upgradeToVersion_87-5.9 Beta 2");
		db.beginTransaction();
		try {
			// Notes
			db.execSQL(
					new StringBuilder()
					.append("CREATE INDEX IF NOT EXISTS ")
					.append("notes_notebook_guid")
					.append(" ON ")
					.append("notes")
					.append(" (")
					.append("notebook_guid")
					.append(");")
					.toString()
			);
			db.execSQL(
					new StringBuilder()
					.append("CREATE INDEX IF NOT EXISTS ")
					.append("notes_content_class")
					.append(" ON ")
					.append("notes")
					.append(" (")
					.append("content_class")
					.append(");")
					.toString()
			);
			db.execSQL(
					new StringBuilder()
					.append("CREATE INDEX IF NOT EXISTS ")
					.append("notes_city")
					.append(" ON ")
					.append("notes")
					.append(" (")
					.append("city")
					.append(");")
					.toString()
			);
			db.execSQL(
					new StringBuilder()
					.append("CREATE INDEX IF NOT EXISTS ")
					.append("notes_state")
					.append(" ON ")
					.append("notes")
					.append(" (")
					.append("state")
					.append(");")
					.toString()
			);
			db.execSQL(
					new StringBuilder()
					.append("CREATE INDEX IF NOT EXISTS ")
					.append("notes_country")
					.append(" ON ")
					.append("notes")
					.append(" (")
					.append("country")
					.append(");")
					.toString()
			);

			// Linked Notes
			db.execSQL(
					new StringBuilder()
					.append("CREATE INDEX IF NOT EXISTS ")
					.append("linked_notes_linked_notebook_guid")
					.append(" ON ")
					.append("linked_notes")
					.append(" (")
					.append("linked_notebook_guid")
					.append(");")
					.toString()
			);

			db.execSQL(
					new StringBuilder()
					.append("CREATE INDEX IF NOT EXISTS ")
					.append("linked_notes_content_class")
					.append(" ON ")
					.append("linked_notes")
					.append(" (")
					.append("content_class")
					.append(");")
					.toString()
			);

			db.execSQL(
					new StringBuilder()
					.append("CREATE INDEX IF NOT EXISTS ")
					.append("linked_notes_city")
					.append(" ON ")
					.append("linked_notes")
					.append(" (")
					.append("city")
					.append(");")
					.toString()
			);
			db.execSQL(
					new StringBuilder()
					.append("CREATE INDEX IF NOT EXISTS ")
					.append("linked_notes_state")
					.append(" ON ")
					.append("linked_notes")
					.append(" (")
					.append("state")
					.append(");")
					.toString()
			);
			db.execSQL(
					new StringBuilder()
					.append("CREATE INDEX IF NOT EXISTS ")
					.append("linked_notes_country")
					.append(" ON ")
					.append("linked_notes")
					.append(" (")
					.append("country")
					.append(");")
					.toString()
			);

			// Linked Tags
			db.execSQL(
					new StringBuilder()
					.append("CREATE INDEX IF NOT EXISTS ")
					.append("linked_tags_table_linked_notebook_guid")
					.append(" ON ")
					.append("linked_tags_table")
					.append(" (")
					.append("linked_notebook_guid")
					.append(");")
					.toString()
			);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * The notes and linked notes changes at VERSION_5_9_BETA_3 commit together.
	 */
	private void upgradeToVersion_88(SQLiteDatabase db) {
		LOGGER.debug("upgradeToVersion_88-5.9 Beta 3 / 5.8.4 ");
		db.beginTransaction();
		try {
			NotesTableUpgrade.upgrade(db, VERSION_5_9_BETA_3);
			LinkedNotesTableUpgrade.upgrade(db, VERSION_5_9_BETA_3);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Notebooks are upgraded before linked notebooks, both inside one transaction at
	 * VERSION_5_9_BETA_4.
	 */
	private void upgradeToVersion_89(SQLiteDatabase db) {
		LOGGER.debug("upgradeToVersion_88-5.9 Beta 4");
		db.beginTransaction();
		try {
			LOGGER.debug("upgradeToVersion_88-5.9 Beta 3 upgrading notebooks");
			NotebooksTableUpgrade.upgrade(db, VERSION_5_9_BETA_4);
			LOGGER.debug("upgradeToVersion_88-5.9 Beta 3 upgrading linked_notebooks");
			RemoteNotebooksTableUpgrade.upgrade(db, VERSION_5_9_BETA_4);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

	}

	/**
	 * Versions 90 to 99 declare throws Exception and log a failure before rethrowing it. The
	 * finally block still calls endTransaction, so the rollback happens before the exception
	 * reaches the loop.
	 */
	private void upgradeToVersion_90(SQLiteDatabase db) throws Exception {
		LOGGER.debug("upgradeToVersion_90-5.9.0");
		db.beginTransaction();
		try {
			LOGGER.debug("upgradeToVersion_90-5.9.0 upgrading user info");
			UserInfoTableUpgrade.upgrade(db, VERSION_5_9_BETA_5);
			LOGGER.debug("upgradeToVersion_90-5.9.0 upgrading shared notebooks");
			SharedNotebookTableUpgrade.upgrade(db, VERSION_5_9_BETA_5);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LOGGER.debug("Upgrade to version 90 failed!!!!!!!!!!");
			LOGGER.debug(e.toString());
			throw e;
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Linked notebooks only, at VERSION_5_9_0. A failure is logged as an error and rethrown.
	 */
	private void upgradeToVersion_91(SQLiteDatabase db) throws Exception {
		try {
			db.beginTransaction();
			LOGGER.debug("upgradeToVersion_91 upgrading linked notebooks");
			RemoteNotebooksTableUpgrade.upgrade(db, VERSION_5_9_0);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LOGGER.error("failed upgrading to v91", e);
			throw e;
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Same shape as version 91, with VERSION_5_9_0_1.
	 */
	private void upgradeToVersion_92(SQLiteDatabase db) throws Exception {
		try {
			db.beginTransaction();
			LOGGER.debug("upgradeToVersion_92 upgrading linked notebooks");
			RemoteNotebooksTableUpgrade.upgrade(db, VERSION_5_9_0_1);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LOGGER.error("failed upgrading to v92", e);
			throw e;
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Search history and search definitions tables are upgraded together.
	 */
	private void upgradeToVersion_93(SQLiteDatabase db) throws Exception {
		//Adding Search History
		try {
			db.beginTransaction();
			LOGGER.debug("upgradeToVersion_93 upgrading search history");
			SearchHistoryTableUpgrade.upgrade(db, VERSION_6_0_BETA_1);
			SearchDefinitionsTableUpgrade.upgrade(db, VERSION_6_0_BETA_1);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LOGGER.error("Failed upgrading to v93", e);
			throw e;
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Linked notebooks only, at VERSION_6_0_BETA_2.
	 */
	private void upgradeToVersion_94(SQLiteDatabase db) throws Exception {
		try {
			db.beginTransaction();
			LOGGER.debug("upgradeToVersion_94 upgrading linked notebooks");
			RemoteNotebooksTableUpgrade.upgrade(db, VERSION_6_0_BETA_2);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LOGGER.error("failed upgrading to v94", e);
			throw e;
		} finally {
			db.endTransaction();
		}
	}

	private void upgradeToVersion_95(SQLiteDatabase db) throws Exception {
		try {
			db.beginTransaction();
			LOGGER.debug("upgradeToVersion_95 upgrading linked notebooks");
			RemoteNotebooksTableUpgrade.upgrade(db, VERSION_6_0_BETA_3);
			db.setTransactionSuccessful();
			// Logged only after setTransactionSuccessful, so it appears only when this step's
			// changes are about to be committed.
			LOGGER.debug("upgradeToVersion_95:SYNC_BUSINESS_NOTEBOOKS");
		} catch (Exception e) {
			LOGGER.error("failed upgrading to v95", e);
			throw e;
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Notebooks table only, at VERSION_6_0_1.
	 */
	private void upgradeToVersion_96(SQLiteDatabase db) throws Exception {
		try {
			db.beginTransaction();
			LOGGER.debug("upgradeToVersion_96 upgrading notebooks");
			NotebooksTableUpgrade.upgrade(db, VERSION_6_0_1);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LOGGER.error("failed upgrading to v96", e);
			throw e;
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Creates eleven messaging and profile tables and upgrades three existing ones, all in one
	 * transaction.
	 */
	private void upgradeToVersion_97(SQLiteDatabase db) throws Exception {
		try {
			db.beginTransaction();
			LOGGER.debug("upgradeToVersion_97 creating messaging tables");
			IdentitiesTableUpgrade.createTable(db, VERSION_6_1_BETA_1);
			MessageAttachmentsTableUpgrade.createTable(db, VERSION_6_1_BETA_1);
			MessagesTableUpgrade.createTable(db, VERSION_6_1_BETA_1);
			MessageThreadParticipantsTableUpgrade.createTable(db, VERSION_6_1_BETA_1);
			MessageThreadsTableUpgrade.createTable(db, VERSION_6_1_BETA_1);
			OutboundMessageThreadsTableUpgrade.createTable(db, VERSION_6_1_BETA_1);
			OutboundMessagesTableUpgrade.createTable(db, VERSION_6_1_BETA_1);
			OutboundMessageAttachmentsTableUpgrade.createTable(db, VERSION_6_1_BETA_1);
			OutboundThreadContactsTableUpgrade.createTable(db, VERSION_6_1_BETA_1);
			UserProfileTableUpgrade.createTable(db, VERSION_6_1_BETA_1);
			SharedNotesTableUpgrade.createTable(db, VERSION_6_1_BETA_1);
			SyncStateTableUpgrade.upgrade(db, VERSION_6_1_BETA_1);
			NotesTableUpgrade.upgrade(db, VERSION_6_1_BETA_1);
			LinkedNotesTableUpgrade.upgrade(db, VERSION_6_1_BETA_1);
			// A preference write, not a database change, so a rollback of this transaction does
			// not undo it.
			PreferenceStore.getPreferences(mContext).edit().putBoolean("UPGRADE_6_1_FILL_NOTE_RESTRICTIONS", true).apply();
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LOGGER.error("failed upgrading to v97", e);
			throw e;
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Three outbound messaging tables change at VERSION_6_1_BETA_1_1.
	 */
	private void upgradeToVersion_98(SQLiteDatabase db) throws Exception {
		try {
			db.beginTransaction();
			LOGGER.debug("upgradeToVersion_98 updating outbound messaging tables for failures");
			OutboundMessageThreadsTableUpgrade.upgrade(db, VERSION_6_1_BETA_1_1);
			OutboundMessagesTableUpgrade.upgrade(db, VERSION_6_1_BETA_1_1);
			OutboundThreadContactsTableUpgrade.upgrade(db, VERSION_6_1_BETA_1_1);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LOGGER.error("failed upgrading to v98", e);
			throw e;
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Messages table only, at VERSION_6_1_0_1.
	 */
	private void upgradeToVersion_99(SQLiteDatabase db) throws Exception {
		try {
			db.beginTransaction();
			LOGGER.debug("upgradeToVersion_99 updating outbound messaging tables for failures");
			MessagesTableUpgrade.upgrade(db, VERSION_6_1_0_1);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LOGGER.error("failed upgrading to v99", e);
			throw e;
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * With no WHERE clause, every usn_state row gets msg_max_event_id 0. The write joins whatever
	 * transaction is open on db, as in version 109, or commits alone, as in version 106.
	 */
	private void wipeMaxEventId(SQLiteDatabase db) {
		ContentValues values = new ContentValues();
		values.put("msg_max_event_id", 0);
		db.update("usn_state", values, null, null);
	}

	/**
	 * Performs the database upgrade by invoking, through reflection, each
	 * upgradeToVersion_N routine from the given version up to
	 * CURRENT_DATABASE_VERSION.
	 * 
	 * @param db
	 * @param oldVersion
	 */
	public synchronized void upgrade(SQLiteDatabase db, int oldVersion) {
		// The lookup matches the exact parameter list, so every routine must take exactly one
		// SQLiteDatabase.
		Class[] paramTypes = new Class[] {SQLiteDatabase.class};
		Object[] args = new Object[] { db };

		// Both ends are inclusive, so the routine for oldVersion itself also runs. For example,
		// oldVersion 130 runs 130, 131 and 132; oldVersion 133 runs nothing; oldVersion 84 throws
		// immediately, because the first lookup finds no routine.
		for (int i = oldVersion; i <= CURRENT_DATABASE_VERSION; i++) {
			LOGGER.debug("upgrading to version:" + i);
			try {
				// Lookup and invoke both happen inside this class, so the private routines can be
				// called without changing their accessibility.
				Method method = EvernoteDatabaseUpgradeHelper.class.getDeclaredMethod(UPGRADE_ROUTINE_PREFIX + i, paramTypes);
				method.invoke(this, args);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			LOGGER.debug("upgraded to version:" + i);
		}


	}
}
