package com.evernote.ui.skittles;

/**
 * Maps a quick-note type's position in the user's configured order to its position in the
 * skittles layout.
 */
public final class SkittlesLayout {

    private SkittlesLayout() {
    }

    /**
     * The create-note grid adds one item per configured type, in the configured order, so the
     * layout position is the configured position.
     */
    public static int toLayoutPosition(int position) {
        return position;
    }
}
