/*
 * Supplies the SyncChunkFilter settings used for sync calls. Four filters are built once in static
 * initializers and handed out as the same shared objects, so any change a caller makes to them is
 * seen by every later sync. The notebook and workspace filters are instead built fresh from
 * newBaseFilter on each call. The two workspace getters rewrite the workspaces flag on their
 * shared filter each time. The VelviTra flag is read from the active or default account only once,
 * when the class is initialized.
 */
package com.evernote.client;

import androidx.annotation.NonNull;

import app.notestore.SyncChunkFilter;
import com.evernote.util.PremiumFeatureGate;
import com.evernote.util.ServiceLocator;

import java.util.HashSet;
import java.util.Set;

public class SyncChunkFilters {

    //----------------- full sync -----------------
    private static final SyncChunkFilter FULL_SYNC_FILTER = new SyncChunkFilter();
    static {
        FULL_SYNC_FILTER.setIncludeNotes(true);
        FULL_SYNC_FILTER.setIncludeNoteAttributes(true);
        FULL_SYNC_FILTER.setIncludeNoteResources(true);
        FULL_SYNC_FILTER.setIncludeNotebooks(true);
        FULL_SYNC_FILTER.setIncludeTags(true);
        FULL_SYNC_FILTER.setIncludeSearches(true);
        // Resources come only inside notes here, and expunged entries are skipped; the expunged
        // filter below differs from this one in exactly these two flags.
        FULL_SYNC_FILTER.setIncludeResources(false);
        FULL_SYNC_FILTER.setIncludeLinkedNotebooks(true);
        FULL_SYNC_FILTER.setIncludeExpunged(false);
        FULL_SYNC_FILTER.setIncludeNoteApplicationDataFullMap(true);
        FULL_SYNC_FILTER.setIncludeNoteResourceApplicationDataFullMap(false);
        FULL_SYNC_FILTER.setIncludePreferences(true);
        FULL_SYNC_FILTER.setIncludeSharedNotes(true);
        // Evaluated once while the class initializes; when false the flag keeps the
        // SyncChunkFilter default, and a later account switch does not change it.
        if (isVelviTraEnabled()) {
            FULL_SYNC_FILTER.setIncludeVelviTraNotebook(true);
        }
    }

    //----------------- full sync including resources and expunged -----------------
    private static final SyncChunkFilter EXPUNGED_SYNC_FILTER = new SyncChunkFilter();
    static {
        EXPUNGED_SYNC_FILTER.setIncludeNotes(true);
        EXPUNGED_SYNC_FILTER.setIncludeNoteAttributes(true);
        EXPUNGED_SYNC_FILTER.setIncludeNoteResources(true);
        EXPUNGED_SYNC_FILTER.setIncludeNotebooks(true);
        EXPUNGED_SYNC_FILTER.setIncludeTags(true);
        EXPUNGED_SYNC_FILTER.setIncludeSearches(true);
        EXPUNGED_SYNC_FILTER.setIncludeResources(true);
        EXPUNGED_SYNC_FILTER.setIncludeLinkedNotebooks(true);
        EXPUNGED_SYNC_FILTER.setIncludeExpunged(true);
        EXPUNGED_SYNC_FILTER.setIncludeNoteApplicationDataFullMap(true);
        EXPUNGED_SYNC_FILTER.setIncludeNoteResourceApplicationDataFullMap(false);
        EXPUNGED_SYNC_FILTER.setIncludePreferences(true);
        EXPUNGED_SYNC_FILTER.setIncludeSharedNotes(true);
        if (isVelviTraEnabled()) {
            EXPUNGED_SYNC_FILTER.setIncludeVelviTraNotebook(true);
        }
    }

    //----------------- workspace content sync -----------------
    private static final SyncChunkFilter WORKSPACE_CONTENT_FILTER = new SyncChunkFilter();
    static {
        WORKSPACE_CONTENT_FILTER.setIncludeNotes(true);
        WORKSPACE_CONTENT_FILTER.setIncludeNoteAttributes(true);
        WORKSPACE_CONTENT_FILTER.setIncludeNoteResources(true);
        WORKSPACE_CONTENT_FILTER.setIncludeNotebooks(true);
        WORKSPACE_CONTENT_FILTER.setIncludeTags(true);
        // Compared with the full filter, workspace content sync drops searches, linked notebooks
        // and preferences and adds workspace content and workspaces; it sets no VelviTra flag.
        WORKSPACE_CONTENT_FILTER.setIncludeSearches(false);
        WORKSPACE_CONTENT_FILTER.setIncludeResources(false);
        WORKSPACE_CONTENT_FILTER.setIncludeLinkedNotebooks(false);
        WORKSPACE_CONTENT_FILTER.setIncludeExpunged(false);
        WORKSPACE_CONTENT_FILTER.setIncludeNoteApplicationDataFullMap(true);
        WORKSPACE_CONTENT_FILTER.setIncludeNoteResourceApplicationDataFullMap(false);
        WORKSPACE_CONTENT_FILTER.setIncludePreferences(false);
        WORKSPACE_CONTENT_FILTER.setIncludeSharedNotes(true);
        WORKSPACE_CONTENT_FILTER.setIncludeWorkspacesContent(true);
        // This initial value is overwritten by every getWorkspaceContentFilter call.
        WORKSPACE_CONTENT_FILTER.setIncludeWorkspaces(true);
    }

    //----------------- workspace content sync including resources and expunged -----------------
    private static final SyncChunkFilter WORKSPACE_FULL_FILTER = new SyncChunkFilter();
    static {
        WORKSPACE_FULL_FILTER.setIncludeNotes(true);
        WORKSPACE_FULL_FILTER.setIncludeNoteAttributes(true);
        WORKSPACE_FULL_FILTER.setIncludeNoteResources(true);
        WORKSPACE_FULL_FILTER.setIncludeNotebooks(true);
        WORKSPACE_FULL_FILTER.setIncludeTags(true);
        WORKSPACE_FULL_FILTER.setIncludeSearches(false);
        // Differs from the content filter only by including standalone resources and expunged
        // entries.
        WORKSPACE_FULL_FILTER.setIncludeResources(true);
        WORKSPACE_FULL_FILTER.setIncludeLinkedNotebooks(false);
        WORKSPACE_FULL_FILTER.setIncludeExpunged(true);
        WORKSPACE_FULL_FILTER.setIncludeNoteApplicationDataFullMap(true);
        WORKSPACE_FULL_FILTER.setIncludeNoteResourceApplicationDataFullMap(false);
        WORKSPACE_FULL_FILTER.setIncludePreferences(false);
        WORKSPACE_FULL_FILTER.setIncludeSharedNotes(true);
        WORKSPACE_FULL_FILTER.setIncludeWorkspacesContent(true);
        WORKSPACE_FULL_FILTER.setIncludeWorkspaces(true);
    }

    /**
     * Returns a new filter each time, so per-call changes such as notebook or workspace guids
     * never reach the shared filters. Tags, searches, standalone resources, linked notebooks and
     * preferences are off; expunged is left at the SyncChunkFilter default.
     */
    private static SyncChunkFilter newBaseFilter() {
        SyncChunkFilter filter = new SyncChunkFilter();
        filter.setIncludeNotes(true);
        filter.setIncludeNoteAttributes(true);
        filter.setIncludeNoteResources(true);
        filter.setIncludeNotebooks(true);
        filter.setIncludeTags(false);
        filter.setIncludeSearches(false);
        filter.setIncludeResources(false);
        filter.setIncludeLinkedNotebooks(false);
        filter.setIncludeNoteApplicationDataFullMap(true);
        filter.setIncludeNoteResourceApplicationDataFullMap(false);
        filter.setIncludePreferences(false);
        filter.setIncludeSharedNotes(true);
        return filter;
    }

    public static SyncChunkFilter getWorkspaceFullFilter(@NonNull Account2 account) {
        // Writes into the shared static filter, so the returned object carries the flag for the
        // most recent account passed. A caller holding it while another call runs for a different
        // account sees that account's value.
        WORKSPACE_FULL_FILTER.setIncludeWorkspaces(ServiceLocator.features().isFeatureAllowedForAccount(PremiumFeatureGate.PremiumFeature.WORKSPACES, account));
        return WORKSPACE_FULL_FILTER;
    }

    public static SyncChunkFilter getWorkspaceContentFilter(@NonNull Account2 account) {
        // Same rule as getWorkspaceFullFilter: the flag follows whether the account may use
        // workspaces, on the one shared object.
        WORKSPACE_CONTENT_FILTER.setIncludeWorkspaces(ServiceLocator.features().isFeatureAllowedForAccount(PremiumFeatureGate.PremiumFeature.WORKSPACES, account));
        return WORKSPACE_CONTENT_FILTER;
    }

    /**
     * Returns the shared instance, not a copy; edits to it affect every later caller.
     */
    public static SyncChunkFilter getExpungedSyncFilter() {
        return EXPUNGED_SYNC_FILTER;
    }

    public static SyncChunkFilter getFullSyncFilter() {
        return FULL_SYNC_FILTER;
    }

    private static boolean isVelviTraEnabled() {
        // Called only from the static initializers, so the account consulted is whichever is
        // active or default when the class loads.
        return ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo().isVelviTraEnabled();
    }

    /**
     * Gets a sync filter that only pulls down notes from a specific notebook.
     *
     * @param notebookGuid The guid of the notebook to pull
     * @return The filter to use for the sync call
     */
    public static SyncChunkFilter getNotebookFilter(final String notebookGuid) {
        // For example, getNotebookFilter("nb1") yields notebookGuids {"nb1"} with notes, notebooks
        // and workspace content on and tags off; a null guid gives the set {null}.
        SyncChunkFilter filter = newBaseFilter();
        final Set<String> notebookGuids = new HashSet<>(1);
        notebookGuids.add(notebookGuid);
        filter.setNotebookGuids(notebookGuids);
        filter.setIncludeWorkspacesContent(true);
        return filter;
    }

    /**
     * Gets a sync filter that only pulls down notes from a specific Workspace.
     *
     * @param workspaceGuid The guid of the workspace to pull
     * @return The filter to use for the sync call
     */
    public static SyncChunkFilter getWorkspaceFilter(final String workspaceGuid) {
        SyncChunkFilter filter = newBaseFilter();

        final Set<String> workspaceGuids = new HashSet<>(1);
        workspaceGuids.add(workspaceGuid);
        filter.setWorkspaceGuids(workspaceGuids);
        // Unlike the notebook filter, this turns on workspaces rather than workspace content, and
        // does not consult the per-account workspaces feature check.
        filter.setIncludeWorkspaces(true);
        return filter;
    }
}
