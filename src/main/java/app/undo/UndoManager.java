/*
 * Keeps undo and redo histories of UndoAction objects for a host that holds an ordered list of
 * RichViewGroup views, and replays entries only when the host's canUndo or canRedo accepts them.
 * Single actions go through recordAction. Between beginGroup and endGroup, actions are only
 * collected; at the outermost endGroup, commitGroup compares the view ids captured at the start
 * with those present now and derives add, remove and reorder actions from the difference. Both
 * stacks keep their newest entry at index 0, and lastInGroup marks the newest entry of each group,
 * which is where undo and redo steps stop. A failed check clears all history, and saveState and
 * restoreState carry the stacks and any open group through a Bundle.
 */
package app.undo;

import android.os.Bundle;

import com.evernote.note.composer.richtext.Views.RichViewGroup;

import java.util.ArrayList;
import java.util.List;

import logging2.TagLogger;

public class UndoManager implements UndoState {
    protected static final TagLogger log = TagLogger.forTag("UndoManager");

    /**
     * While false, recordAction, beginGroup and endGroup return without doing anything.
     */
    private boolean enabled = false;
    /**
     * Nesting depth of beginGroup calls; only the endGroup call that brings it to zero commits the
     * group.
     */
    private int groupDepth = 0;
    /**
     * Set while an undo or redo step replays entries, so recordAction ignores changes the host
     * makes meanwhile and a nested undo or redo call returns false.
     */
    private boolean applying = false;
    private final UndoViewHost listener;
    /**
     * Each group is a contiguous run whose newest entry has lastInGroup set, so an undo step keeps
     * popping until the next entry down is marked.
     */
    private final List<UndoAction> undoStack = new ArrayList<UndoAction>();
    /**
     * Undone entries with the oldest entry of the last undone group at index 0, so a redo step
     * moves entries back until it has moved the marked one.
     */
    private final List<UndoAction> redoStack = new ArrayList<UndoAction>();
    /**
     * Actions recorded since the outermost beginGroup, in recording order; GroupAdded actions are
     * never kept here.
     */
    private final List<UndoAction> groupActions = new ArrayList<UndoAction>();
    /**
     * Stable view ids captured at the outermost beginGroup; commitGroup edits this list in place
     * while matching it against currentIds.
     */
    private final List<Long> idsOnStart = new ArrayList<Long>();
    /**
     * Commit-time ids, kept aligned by index with currentViews; validateActions also reads both
     * lists.
     */
    private final List<Long> currentIds = new ArrayList<Long>();
    private final List<RichViewGroup> currentViews = new ArrayList<RichViewGroup>();

    public UndoManager(UndoViewHost l) {
        listener = l;
    }

    /**
     * Passes currentViews to the host's setViews, then rebuilds ids from each view's stable id in
     * list order, so ids.get(i) belongs to currentViews.get(i).
     */
    private void captureIds(List<Long> ids) {
        listener.setViews(currentViews);
        ids.clear();
        for (RichViewGroup v : currentViews) {
            ids.add(v.getStableId());
        }
    }

    /**
     * Merges the just-pushed top entry into the entry below it. This requires an empty redo stack
     * and an entry below that does not sit inside a larger group: either it is the bottom entry or
     * the entry under it ends a group. Example: with entries [B, A], if A.mergeWith(B) returns
     * true, the stack becomes [A].
     */
    private boolean coalesceTop() {
        if (undoStack.size() >= 2 && redoStack.isEmpty() &&
                (undoStack.size() <= 2 || undoStack.get(2).isLastInGroup()) &&
                undoStack.get(1).mergeWith(undoStack.get(0))) {
            undoStack.remove(0);
            return true;
        }
        return false;
    }

    /**
     * Turns the collected actions and the change in view ids into one pushed group. Returns true
     * when there is nothing to record or the group was pushed, and false when the ids cannot be
     * matched or an action fails validation. The finally block empties all group scratch lists on
     * every path.
     */
    private boolean commitGroup() {
        try {
            captureIds(currentIds);

            // No recorded actions and the same ids in the same order mean the group changed
            // nothing.
            if (groupActions.isEmpty() && currentIds.size() == idsOnStart.size()) {
                boolean same = true;
                for (int i = 0; same && i < currentIds.size(); i++) {
                    same = currentIds.get(i) == idsOnStart.get(i);
                }
                if (same) {
                    return true;
                }
            }
            UndoAction containerChange;
            final List<UndoAction> addRemove = new ArrayList<UndoAction>();

            // mark all group actions as having an invalid position
            for (UndoAction ga : groupActions) {
                // -1 marks a position not yet resolved against currentIds.
                ga.setViewIndex(-1);
            }

            // for all preexisting ids on start that are missing, there will have been a GroupRemove, re-add it
            for (int i = idsOnStart.size() - 1; i >= 0; --i) {
                long idAtStart = idsOnStart.get(i);
                if (!currentIds.contains(idAtStart)) {
                    idsOnStart.remove(i);
                    containerChange = null;
                    for (UndoAction ga : groupActions) {
                        if (ga.viewId == idAtStart && ga.getType() == UndoAction.ActionType.GroupRemoved) {
                            containerChange = ga;
                            break;
                        }
                    }
                    if (containerChange != null) {
                        // The removal gets the position the view held at the start. Example: start
                        // [10, 20, 30], now [10, 30]; id 20 is missing at i = 1, so idsOnStart
                        // becomes [10, 30] and its GroupRemoved gets index 1.
                        containerChange.setViewIndex(i);
                        addRemove.add(containerChange);
                    }
                    // Drops the removal and any later actions on that view from groupActions, and
                    // points earlier actions on that view at index i.
                    updateGroupIds(groupActions, idAtStart, containerChange, i);
                }
            }

            // remove any removes which were not re-added
            for (int i = groupActions.size() - 1; i >= 0; i--) {
                containerChange = groupActions.get(i);
                // Removals still at -1 were not matched to a missing view above, so they are
                // dropped.
                if (containerChange.getType() == UndoAction.ActionType.GroupRemoved && containerChange.getViewIndex() < 0) {
                    groupActions.remove(i);
                }
            }

            // for all new ids, add a GroupAdd
            for (int i = 0; i < currentIds.size(); i++) {
                long idNow = currentIds.get(i);
                if (!idsOnStart.contains(idNow)) {
                    // Inserting at i keeps idsOnStart aligned with currentIds. Continuing the
                    // example: now [10, 30, 40]; 40 is new at i = 2, so idsOnStart becomes [10,
                    // 30, 40] and a GroupAdded at index 2 is queued.
                    idsOnStart.add(i, idNow);
                    addRemove.add(new GroupAddedAction(i, currentViews.get(i)));
                    // Every other action on a newly added view is dropped, because the add action
                    // is built from the view as it is now.
                    updateGroupIds(groupActions, idNow, null, 0);
                }
            }

            // if new and old ids are still out of order, make sure we undo-redo to put them back in order.
            if (currentIds.size() == idsOnStart.size()) {
                for (int i = 0; i < currentIds.size(); i++) {
                    long idAtStart = idsOnStart.get(i);
                    long idNow = currentIds.get(i);
                    if (idAtStart != idNow) {
                        int currentPosOfStart = currentIds.indexOf(idAtStart);
                        // Example: start [10, 20], now [20, 10]; at i = 0, the view holding id 10
                        // (now at 1) gets a removal at 0 and the view now at 0 gets an add at 0,
                        // and the same happens at i = 1.
                        addRemove.add(new GroupRemovedAction(i, currentViews.get(currentPosOfStart)));
                        addRemove.add(new GroupAddedAction(i, currentViews.get(i)));
                    }
                }

                // point invalid actions at their views' current positions, dropping those whose view is gone
                for (int i = groupActions.size() - 1; i >= 0; --i) {
                    containerChange = groupActions.get(i);
                    // A GroupRemoved that is still unresolved keeps its index here, and
                    // validateActions checks it.
                    if (containerChange.isInvalid()) {
                        int idjure = currentIds.indexOf(containerChange.viewId);
                        if (idjure < 0) { // removed!
                            groupActions.remove(i);
                        } else if (containerChange.getType() != UndoAction.ActionType.GroupRemoved) {
                            containerChange.setViewIndex(idjure);
                        }
                    }
                }

                if (validateActions(addRemove) && validateActions(groupActions)) {
                    if (addRemove.isEmpty() && groupActions.isEmpty()) {
                        return true;
                    }
                    // Refreshes only when undo or redo availability changes: redo history is about
                    // to be discarded, or undo was empty.
                    boolean refresh = !redoStack.isEmpty() || undoStack.isEmpty();
                    for (UndoAction ga : groupActions) {
                        // Pushing group actions first and add/remove entries after leaves the
                        // structural changes on top, so undo reverses them before the edits; each
                        // list ends up reversed on the stack.
                        undoStack.add(0, ga);
                    }
                    for (UndoAction ar : addRemove) {
                        undoStack.add(0, ar);
                    }
                    if (undoStack.size() > 0) {
                        // The topmost entry ends this group for undo and redo.
                        undoStack.get(0).setLastInGroup(true);
                    }
                    redoStack.clear();
                    if (refresh) {
                        listener.refreshViews();
                    }
                    return true;
                }
            }
        } finally {
            groupActions.clear();
            idsOnStart.clear();
            currentIds.clear();
            currentViews.clear();
        }
        return false;
    }

    /**
     * After a redo step ends on text edit ta, also redoes the following single-action text groups
     * on the same target when either side is a whitespace change, so a word and its adjacent
     * whitespace redo together. ta's own whitespace status is used only once, through thisTa. The
     * loop stops after moving a non-mergeable entry. It returns false when the host refuses an
     * entry, and the caller then clears all history.
     */
    private boolean redoTextEdits(TextReplaceAction ta) {
        if (!ta.isMergeable()) {
            return true;
        }
        TextReplaceAction thisTa = ta;

        while (!redoStack.isEmpty() && redoStack.get(0).isLastInGroup()) {
            UndoAction below = redoStack.get(0);
            if (below.getType() != UndoAction.ActionType.TextReplace) {
                break;
            }
            TextReplaceAction belowTa = (TextReplaceAction) below;
            if (ta.isSameTarget(belowTa)) {
                if (thisTa != null && thisTa.isWhitespaceChange()) {
                    if (listener.canUndo(below)) {
                        undoStack.add(0, redoStack.remove(0));
                        thisTa = null;
                        if (!below.isMergeable()) {
                            break;
                        }
                    } else {
                        return false;
                    }
                } else if (belowTa.isWhitespaceChange()) {
                    if (listener.canUndo(below)) {
                        undoStack.add(0, redoStack.remove(0));
                        if (!below.isMergeable()) {
                            break;
                        }
                    } else {
                        return false;
                    }
                } else {
                    break;
                }
            } else {
                break;
            }
        }
        return true;
    }

    /**
     * Scans actions from newest to oldest and removes each one on view idAtStart. On reaching
     * containerChange, it stops removing and instead sets index i on the older actions for that
     * view, so only actions recorded after the removal are discarded. With a null containerChange,
     * every action on that view is removed.
     */
    private void updateGroupIds(List<UndoAction> actions, long idAtStart, UndoAction containerChange, int i) {
        for (int j = actions.size() - 1; j >= 0; j--) {
            UndoAction ga = actions.get(j);
            if (ga.viewId == idAtStart) {
                actions.remove(j);
            }
            if (containerChange != null && containerChange == ga) {
                if (ga.viewId == idAtStart) {
                    // Removing index j leaves the entries below it unshifted, so stepping down
                    // once starts the re-index at the next older action.
                    j--; // skip the remove
                }
                for (; j >= 0; --j) { // fix the index of the add
                    ga = actions.get(j);
                    if (ga.viewId == idAtStart) {
                        ga.setViewIndex(i);
                    }
                }
                break;
            }
        }
    }

    /**
     * Empties all state and ends any open group. The host is refreshed only when refresh is false
     * and a stack had entries; restoreState passes true to hold back the refresh until its own
     * emptiness check.
     */
    private synchronized void reset(boolean refresh) {
        boolean change = !undoStack.isEmpty() || !redoStack.isEmpty();
        undoStack.clear();
        redoStack.clear();
        groupActions.clear();
        idsOnStart.clear();
        currentIds.clear();
        currentViews.clear();
        groupDepth = 0;
        applying = false;
        if (!refresh && change) {
            listener.refreshViews();
        }
    }

    /**
     * Each unresolved action must find its view in currentIds and pass canRedoOn on that view, and
     * one failure rejects the whole list. Positioned actions and an empty list pass.
     */
    private boolean validateActions(List<UndoAction> actions) {
        for (UndoAction a : actions) {
            if (a.isInvalid()) {
                int newPos = currentIds.indexOf(a.getViewId());
                if (newPos < 0 || !a.canRedoOn(currentViews.get(newPos))) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * A missing key gives an empty list and success. A key holding null, or an entry that cannot
     * be restored, gives failure; in the second case the list is also cleared.
     */
    private static boolean readActions(List<UndoAction> actions, Bundle saved, String key) {
        actions.clear();
        if (saved.containsKey(key)) {
            ArrayList<Bundle> states = saved.getParcelableArrayList(key);
            if (states == null) {
                return false;
            }
            for (Bundle b : states) {
                UndoAction ga = UndoAction.restoreFromSavedInstance(b);
                if (ga == null) {
                    actions.clear();
                    return false;
                }
                actions.add(ga);
            }
        }
        return true;
    }

    private static boolean readIds(List<Long> ids, Bundle saved, String key) {
        ids.clear();
        if (saved.containsKey(key)) {
            long[] ida = saved.getLongArray(key);
            if (ida == null) {
                return false;
            }
            for (long id : ida) {
                ids.add(id);
            }
        }
        return true;
    }

    /**
     * An empty list writes no key, which readActions reads back as empty. One action without a
     * saved state fails the whole write.
     */
    private static boolean writeActions(List<UndoAction> actions, Bundle output, String key) {
        if (!actions.isEmpty()) {
            ArrayList<Bundle> states = new ArrayList<Bundle>();
            for (UndoAction a : actions) {
                Bundle s = a.saveState();
                if (s != null) {
                    states.add(s);
                } else {
                    return false;
                }
            }
            output.putParcelableArrayList(key, states);
        }
        return true;
    }

    /**
     * Follows the same missing-key convention as writeActions and always returns true.
     */
    private static boolean writeIds(List<Long> ids, Bundle output, String key) {
        if (!ids.isEmpty()) {
            long[] ida = new long[ids.size()];
            for (int i = 0; i < ids.size(); i++) {
                ida[i] = ids.get(i);
            }
            output.putLongArray(key, ida);
        }
        return true;
    }

    /**
     * Mirrors redoTextEdits after an undo. While the top entry is a single-action group (the entry
     * under it ends a group, or it is the last entry) and is a mergeable text edit on ta's target,
     * it is undone as well when ta or that entry is a whitespace change. A non-mergeable entry
     * stops the loop before it is moved.
     */
    private boolean undoTextEdits(TextReplaceAction ta) {
        TextReplaceAction thisTa = ta;

        while ((undoStack.size() > 1 && undoStack.get(1).isLastInGroup()) ||
                (undoStack.size() == 1)) {
            UndoAction above = undoStack.get(0);
            if (above.getType() != UndoAction.ActionType.TextReplace || !above.isMergeable()) {
                break;
            }
            TextReplaceAction aboveTa = (TextReplaceAction) above;
            if (ta.isSameTarget(aboveTa)) {
                if (thisTa != null && thisTa.isWhitespaceChange()) {
                    if (listener.canRedo(above)) {
                        redoStack.add(0, undoStack.remove(0));
                        thisTa = null;
                    } else {
                        return false;
                    }
                } else if (aboveTa.isWhitespaceChange()) {
                    if (listener.canRedo(above)) {
                        redoStack.add(0, undoStack.remove(0));
                    } else {
                        return false;
                    }
                } else {
                    break;
                }
            } else {
                break;
            }
        }
        return true;
    }

    @Override
    public boolean isUndoable() {
        return !undoStack.isEmpty();
    }

    /**
     * Redoes one group: moves entries from redo to undo, oldest first, asking the host canUndo for
     * each, until the entry marked lastInGroup has moved. An open group, a host refusal or a
     * failed follow-up text step clears all history and returns false.
     */
    @Override
    public boolean isRedoable() {
        if (!redoStack.isEmpty() && !applying) {
            if (isGrouping()) {
                clear();
                return false;
            }
            synchronized (this) {
                applying = true;
                // Lets the host refresh only when redo empties or undo availability changes.
                boolean update = undoStack.isEmpty();
                while (!redoStack.isEmpty()) {
                    UndoAction ga = redoStack.remove(0);
                    if (listener.canUndo(ga)) {
                        undoStack.add(0, ga);
                    } else {
                        clear();
                        applying = false;
                        return false;
                    }
                    if (ga.isLastInGroup()) {
                        if (ga.getType() == UndoAction.ActionType.TextReplace &&
                                !redoTextEdits((TextReplaceAction) ga)) {
                            clear();
                            applying = false;
                            return false;
                        } else {
                            break;
                        }
                    }
                }
                applying = false;
                if (redoStack.isEmpty() || update != undoStack.isEmpty()) {
                    listener.refreshViews();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Undoes one group: moves each top entry the host accepts through canRedo onto the redo stack,
     * and continues while the new top is not marked lastInGroup, because that entry belongs to the
     * same group. A refusal at any point, even partway through a group, clears all history and
     * returns false.
     */
    @Override
    public boolean isGrouped() {
        if (!undoStack.isEmpty() && !applying) {
            if (isGrouping()) {
                clear();
                return false;
            }
            synchronized (this) {
                applying = true;
                boolean update = redoStack.isEmpty();
                UndoAction ga = undoStack.get(0);
                while (listener.canRedo(ga)) {
                    redoStack.add(0, undoStack.remove(0));
                    if (!undoStack.isEmpty()) {
                        UndoAction next = undoStack.get(0);
                        if (!next.isLastInGroup()) {
                            ga = next;
                            continue;
                        }
                    }
                    if (ga.getType() == UndoAction.ActionType.TextReplace &&
                            !undoTextEdits((TextReplaceAction) ga)) {
                        clear();
                        applying = false;
                        return false;
                    } else {
                        applying = false;
                        if (undoStack.isEmpty() || update != redoStack.isEmpty()) {
                            listener.refreshViews();
                        }
                        return true;
                    }
                }
                clear();
                applying = false;
                return false;
            }
        }
        return false;
    }

    /**
     * Reports whether redo history exists, without changing anything.
     */
    @Override
    public boolean isValid() {
        return !redoStack.isEmpty();
    }

    /**
     * Outside a group, an action the host accepts through canUndoOn becomes its own group, may
     * merge into the entry below, and clears redo; an action the host rejects is dropped. Inside a
     * group, actions are only collected.
     */
    public void recordAction(UndoAction undoAction) {
        if (!enabled) {
            return;
        }
        if (applying) {
            return;
        }
        synchronized (this) {
            boolean ue = undoStack.isEmpty();
            boolean re = redoStack.isEmpty();
            if (!isGrouping()) {
                if (undoAction.canUndoOn(listener)) {
                    undoAction.setLastInGroup(true);
                    undoStack.add(0, undoAction);
                    coalesceTop();
                    redoStack.clear();
                    // Refreshes when redo history was discarded or undo has just become available.
                    if (!re || ue != undoStack.isEmpty()) {
                        listener.refreshViews();
                    }
                }
            } else if (undoAction.getType() != UndoAction.ActionType.GroupAdded) {
                groupActions.add(undoAction);
            }
        }
    }

    public boolean canRecord() {
        return enabled && !applying;
    }

    public void endGroup(String comment) {
        if (!enabled) {
            return;
        }
        synchronized (this) {
            isGrouping();
            undoStack.isEmpty();
            // The depth is clamped at zero, so unmatched calls cannot make it negative.
            if (--groupDepth <= 0) {
                groupDepth = 0;
                if (!undoStack.isEmpty()) {
                    // Marks the entry below the new group as a group end, so undo stops before
                    // reaching it.
                    undoStack.get(0).setLastInGroup(true);
                }
                if (!commitGroup()) {
                    clear();
                }
            }
        }
    }

    /**
     * Returns null when both stacks are empty or any action cannot save its state. The open
     * group's depth, actions and start ids are stored so a group can resume, but the commit-time
     * scratch lists are not.
     */
    public synchronized Bundle saveState() {
        if (undoStack.isEmpty() && redoStack.isEmpty()) {
            return null;
        }
        Bundle output = new Bundle();
        output.putInt("SI_GROUPING_LEVEL", groupDepth);
        if (writeActions(undoStack, output, "SI_UNDO_STACK") &&
                writeActions(redoStack, output, "SI_REDO_STACK") &&
                writeActions(groupActions, output, "SI_ACTIONS_GROUP") &&
                writeIds(idsOnStart, output, "SI_IDS_ON_START")) {
            return output;
        }
        return null;
    }

    public boolean isGrouping() {
        return groupDepth > 0;
    }

    /**
     * Clears the mergeable flag on the top entry; undoTextEdits and redoTextEdits check this flag
     * before pulling neighbouring text edits along.
     */
    public synchronized void unmarkTop() {
        if (!undoStack.isEmpty()) {
            undoStack.get(0).setMergeable(false);
        }
    }

    public synchronized void clear() {
        reset(false);
    }

    /**
     * Replaces all state with the Bundle's contents. Any unreadable piece or thrown exception,
     * including one from a null Bundle, leaves empty history. The host is refreshed once, and only
     * if the emptiness of either stack changed.
     */
    public synchronized void restoreState(Bundle saved) {
        boolean ue = undoStack.isEmpty();
        boolean re = redoStack.isEmpty();
        try {
            reset(true);
            groupDepth = saved.getInt("SI_GROUPING_LEVEL");
            if (!readActions(undoStack, saved, "SI_UNDO_STACK") ||
                    !readActions(redoStack, saved, "SI_REDO_STACK") ||
                    !readActions(groupActions, saved, "SI_ACTIONS_GROUP") ||
                    !readIds(idsOnStart, saved, "SI_IDS_ON_START")) {
                reset(true);
            }
        } catch (Throwable e) {
            log.error("=========== restoreFromSavedInstance: exception: ", e);
            reset(true);
        }
        if (ue != undoStack.isEmpty() || re != redoStack.isEmpty()) {
            listener.refreshViews();
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Only the outermost call empties groupActions and snapshots the view ids; nested calls only
     * increase the depth.
     */
    public void beginGroup(String comment) {
        if (!enabled) {
            return;
        }
        synchronized (this) {
            if (!undoStack.isEmpty()) {
                undoStack.get(0).isLastInGroup();
            }
            if (groupDepth == 0) {
                groupActions.clear();
                captureIds(idsOnStart);
            }
            groupDepth++;
        }
    }
}
