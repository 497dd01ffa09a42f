package com.obnevio.shortcut;

import com.evernote.android.room.types.ItemType;

/**
 * One row of the shortcut list: the shortcut's type and identifier, the name shown, the notebook
 * it belongs to, whether it is linked (and its linked notebook), the business id (positive for a
 * business notebook) and whether it is selected in edit mode.
 */
public class ShortcutItem {

    private final ItemType type;
    private final String identifier;
    private final String name;
    private final String notebookGuid;
    private final boolean linked;
    private final String linkedNotebookGuid;
    private final int businessId;
    private boolean selected;

    public ShortcutItem(ItemType type, String identifier, String name, String notebookGuid,
                        boolean linked, String linkedNotebookGuid, int businessId) {
        this.type = type;
        this.identifier = identifier;
        this.name = name;
        this.notebookGuid = notebookGuid;
        this.linked = linked;
        this.linkedNotebookGuid = linkedNotebookGuid;
        this.businessId = businessId;
    }

    public ItemType getType() {
        return type;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getName() {
        return name;
    }

    public String getNotebookGuid() {
        return notebookGuid;
    }

    public boolean isLinked() {
        return linked;
    }

    public String getLinkedNotebookGuid() {
        return linkedNotebookGuid;
    }

    public int getBusinessId() {
        return businessId;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
