/*
 * Converts workspace restriction flags to and from an integer bitmask, one bit per flag:
 * noUpdateName 1, noCreateNotebooks 4, noManageShares 32, noCanMoveNotebook 64, noUpdateType 128
 * and noUpdateDescription 256.
 */
package com.evernote.client;

import workspace.WorkspaceRestrictions;

public final class NotebookPrivilegeCodec {
    public static final WorkspaceRestrictions DEFAULT_PRIVILEGES = new WorkspaceRestrictions();

    /**
     * Example: noUpdateName and noManageShares set with all others clear give 1 | 32 = 33.
     */
    public static int toBitmask(WorkspaceRestrictions privileges) {
        int sharePrivilegeMask = privileges.isNoUpdateName() ? 1 : 0;
        if (privileges.isNoCreateNotebooks()) {
            sharePrivilegeMask |= 4;
        }
        if (privileges.isNoManageShares()) {
            sharePrivilegeMask |= 32;
        }
        if (privileges.isNoCanMoveNotebook()) {
            sharePrivilegeMask |= 64;
        }
        if (privileges.isNoUpdateType()) {
            sharePrivilegeMask |= 128;
        }
        if (privileges.isNoUpdateDescription()) {
            return sharePrivilegeMask | 256;
        }
        return sharePrivilegeMask;
    }

    /**
     * Bits outside the six used (2, 8, 16, and 512 and up) are ignored, so 35 decodes exactly like
     * 33 and toBitmask(fromBitmask(m)) keeps only the six known bits.
     */
    public static WorkspaceRestrictions fromBitmask(int privileges) {
        WorkspaceRestrictions r = new WorkspaceRestrictions();
        boolean noUpdateDescription = false;
        r.setNoUpdateName(1 == (privileges & 1));
        r.setNoCreateNotebooks(4 == (privileges & 4));
        r.setNoManageShares(32 == (privileges & 32));
        r.setNoCanMoveNotebook(64 == (privileges & 64));
        r.setNoUpdateType(128 == (privileges & 128));
        if (256 == (privileges & 256)) {
            noUpdateDescription = true;
        }
        r.setNoUpdateDescription(noUpdateDescription);
        return r;
    }
}
