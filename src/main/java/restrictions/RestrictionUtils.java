package restrictions;

import androidx.annotation.Nullable;

import account3.NoteRestrictions;

/**
 * Reads a note's restrictions.
 */
public final class RestrictionUtils {

    private RestrictionUtils() {
    }

    /**
     * True when the note may not be changed: its title or its content is locked. No restrictions
     * means none.
     */
    public static boolean hasRestrictions(@Nullable NoteRestrictions restrictions) {
        return restrictions != null && (restrictions.isNoUpdateTitle() || restrictions.isNoUpdateContent());
    }
}
