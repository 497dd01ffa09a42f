/*
 * Records one text replacement in a view: from is the text that was at position before the edit
 * and to is the text after it, along with the selection before and after. redoEdit swaps from for
 * to in an Editable and undoEdit swaps it back. Each first checks that the range fits and strips
 * spans whose flags have bit 0x100 set, before and after the change. mergeWith folds a following
 * action on the same target into this one, so one undo step covers several keystrokes. saveState
 * and the Bundle constructor round-trip the texts through ParcelableSpannedText.
 */
package app.undo;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;

import com.evernote.note.composer.richtext.RichTextUtils;
import com.evernote.note.composer.richtext.Views.RichViewGroup;
import com.evernote.note.composer.undo.ParcelableSpannedText;

import logging2.TagLogger;

/**
 * Represents an undoable text replacement in one of the views
 * that contain text.
 *
 *
 */
public class TextReplaceAction extends UndoAction {

    protected static final TagLogger log = TagLogger.forTag(TextReplaceAction.class.getSimpleName());

    public CharSequence from;
    public CharSequence to;
    /**
     * Start offset of the replaced range; from and to both begin here.
     */
    public int position;
    /**
     * Selection restored by undoEdit; toSelection is the one set by redoEdit.
     */
    public int fromSelection;
    public int toSelection;

    /**
     * Set once a merge succeeds. It switches the length rule in mergeWith from "same change" to
     * "same direction", and it is saved and restored with the bundle.
     */
    private boolean merged = false;

    public TextReplaceAction(RichViewGroup viewGroup, int viewIndex, CharSequence from, CharSequence to,
                             int fromSelectionPosition,
                             int toSelectionPosition,
                             int position, boolean mergeable) {
        super(ActionType.TextReplace, true, viewGroup.getStableId(), mergeable);
        this.from = from;
        this.to = to;
        this.viewIndex = viewIndex;
        // from and to must be non-null Spannable values here, or the cast or the span removal
        // throws.
        removeFlaggedSpans((Spannable) from);
        removeFlaggedSpans((Spannable) to);
        this.position = position;
        this.fromSelection = fromSelectionPosition;
        this.toSelection = toSelectionPosition;
    }

    private static void applySpanRange(Spannable spannable, int start, int end) {
        RichTextUtils.clearAllStylesInRange(spannable, start, end);
    }

    private CharSequence textFromParcel(Parcelable parcelable) {
        return ((ParcelableSpannedText) parcelable).text;
    }

    private Parcelable toParcelable(CharSequence text) {
        return new ParcelableSpannedText(text);
    }
    /**
     * Walks the spans from last to first and removes each one whose flags have bit 0x100 set;
     * other spans are kept.
     */
    private static void removeFlaggedSpans(Spannable spannable) {
        // Remove every span whose flags contain 0x100
        Object[] spans;
        spannable.removeSpan(Integer.valueOf(256));

        spans = spannable.getSpans(0, spannable.length(), Object.class);
        if (spans != null) for (int k = spans.length - 1; k >= 0; k--) {
            Object span = spans[k];
            int flag = spannable.getSpanFlags(span);
            if ((flag & 0x100) != 0)
                spannable.removeSpan(span);
        }

    }

    @Override
    public Bundle saveState() {
        Bundle savedState = saveBaseState();

        if (savedState != null) {
            // The texts are wrapped in ParcelableSpannedText; the Bundle constructor unwraps them
            // with textFromParcel under the same keys.
            savedState.putParcelable("SI_TEXTACTION_FROM", toParcelable(from));
            savedState.putParcelable("SI_TEXTACTION_TO", toParcelable(to));
            savedState.putInt("SI_TEXTACTION_POSITION", position);
            savedState.putInt("SI_TEXTACTION_FROM_SEL_POS", fromSelection);
            savedState.putInt("SI_TEXTACTION_TO_SEL_POS", toSelection);
            savedState.putBoolean("SI_TEXTACTION_MERGED", merged);
        }

        return savedState;
    }

    @Override
    public boolean isInvalid() {
        return viewIndex < 0;
    }

    /**
     * On true, this action has absorbed otherAction: from, position and fromSelection stay, while
     * toSelection, lastInGroup and possibly to come from the other, and merged is set. Any false
     * return leaves this action unchanged.
     */
    @Override
    public boolean mergeWith(UndoAction otherAction) {
        if (otherAction.type == ActionType.TextReplace
                && mergeable && otherAction.mergeable) {  // both actions must be mergeable
            TextReplaceAction otherTextReplaceAction = (TextReplaceAction) otherAction;
            if (isSameTarget(otherTextReplaceAction)) {
                // An action that ends a group only absorbs another group end, so group boundaries
                // survive merging.
                if (isLastInGroup() && !otherTextReplaceAction.isLastInGroup()) {
                    return false; // if this is the last in the group, don't merge with anything else in this group
                }

                final int otherToLength = otherTextReplaceAction.getToLength();
                final int otherFromLength = otherTextReplaceAction.getFromLength();
                final int fromLength = getFromLength();
                final int toLength = getToLength();

                // never merge onto an action whose new text is a single space
                if (toLength == 1 && to.charAt(0) == ' ') {
                    return false;
                }

                // Size of the other action's length change; typing one char (from "" to "a") gives
                // 1.
                int lengthDelta = Math.abs(otherFromLength - otherToLength);

                // Example: this action inserted "he" at 10, so toLength is 2. Another "l" inserted
                // at 12 is appended, giving "hel". The same "l" at 13, or a typed space, is
                // refused.
                if (lengthDelta == 1 && otherFromLength == 0) { // the other action inserts exactly one char
                    if (toLength - fromLength > 0) {
                        // requirements:
                        // - this action is also adding text
                        // - the positions are exactly adjacent
                        // - the other action does not start with whitespace
                        if (otherTextReplaceAction.position == this.position + toLength
                                && otherTextReplaceAction.to.charAt(0) != ' ') {
                            // The append changes to in place, which only a SpannableStringBuilder
                            // allows here; the to reference itself is not replaced.
                            if (to instanceof SpannableStringBuilder) {
                                ((SpannableStringBuilder) to).append(otherTextReplaceAction.to.toString());
                            } else {
                                return false;
                            }
                        } else {
                            return false;
                        }
                    } else {
                        return false;
                    }
                } else if (lengthDelta == 1 && otherToLength == 0) { // the other action deletes exactly one char
                    return false;
                } else {
                    // The other change must start at the same position, and to is then replaced by
                    // the other action's to.
                    if (otherTextReplaceAction.position == position) {
                        // Accepted when the other action rewrites text of the same length as
                        // this.to with identical characters, e.g. "abc" to "abc".
                        if (otherFromLength == otherToLength
                                && otherFromLength == toLength
                                && otherTextReplaceAction.to.toString().equals(otherTextReplaceAction.from.toString())) {
                            // do nothing - this text is safe to merge with

                        } else {
                            // otherwise the length change must be exactly one char
                            // and both actions must change the length the same way

                            if (lengthDelta == 1) {
                                // After a merge, the product is positive only when both changes
                                // grow or both shrink: +2 and +1 give 2 and are accepted, while +2
                                // and -1 give -2 and are refused.
                                if (merged) {
                                    // already merged: both actions must change the length in the same direction
                                    if ((otherToLength - otherFromLength) * (toLength - fromLength) > 0) {
                                        // same direction, can accept another merge
                                    } else {
                                        return false;
                                    }
                                } else {
                                    // not merged yet: both actions must change the length by the same amount
                                    if (otherToLength - otherFromLength == (toLength - fromLength)) {
                                        // same length change
                                    } else {
                                        // Before any merge the changes must be equal, so with
                                        // lengthDelta 1 this action must also have changed length
                                        // by that same +1 or -1.
                                        return false;
                                    }
                                }
                            } else {
                                return false;
                            }
                        }
                        this.to = otherTextReplaceAction.to; // take over the 'to' text of the other action, effectively merging them
                    } else {
                        return false;
                    }
                }

                // Redo then lands where the later edit left the cursor, while undo still returns
                // to this action's fromSelection.
                this.toSelection = otherTextReplaceAction.toSelection;
                this.lastInGroup = otherTextReplaceAction.lastInGroup;
                merged = true;
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean canRedoOn(RichViewGroup viewGroup) {
        return !isInvalid(); // there's all we can check
    }

    @Override
    public boolean canUndoOn(UndoViewHost viewProvider) {
        return !isInvalid(); // there's all we can check
    }

    /**
     * Needs editable.length() >= position + fromLength, or it returns false and changes nothing.
     * Example: position 4 with from "ab" needs length 6; [4, 6) is then replaced with to and the
     * selection is set to toSelection. A null from counts as length 0.
     */
    public boolean redoEdit(Editable editable) {

        final int targetLength = editable.length();
        final int fromLength = from == null ? 0 : from.length();
        final int toLength = to == null ? 0 : to.length();

        if (targetLength < (this.position + fromLength)) {
            return false;
        }

        // Flagged spans are stripped both before and after the replace, including any brought in
        // by the inserted text.
        removeFlaggedSpans(editable);
        applySpanRange(editable, this.position, this.position + fromLength);
        editable.replace(this.position, this.position + fromLength, this.to);
        Selection.setSelection(editable, this.toSelection);
        removeFlaggedSpans(editable);

        return true;
    }


    /**
     * Mirrors redoEdit: it checks that position + toLength fits, then puts from back over
     * [position, position + toLength) and restores fromSelection.
     */
    public boolean undoEdit(Editable editable) {

        final int targetLength = editable.length();
        final int toLength = to == null ? 0 : to.length();
        final int fromLength = from == null ? 0 : from.length();

        if (targetLength < (this.position + toLength)) {
            return false;
        }

        removeFlaggedSpans(editable);

        applySpanRange(editable, this.position, this.position + toLength);
        editable.replace(this.position, this.position + toLength, this.from);
        Selection.setSelection(editable, this.fromSelection);
        removeFlaggedSpans(editable);
        return true;
    }

    public int getFromLength() {
        return from == null ? 0 : from.length();
    }

    public int getToLength() {
        return to == null ? 0 : to.length();
    }

    @Override
    public String toString() {
        return super.toString()
                + String.format(" from='%s' to='%s' pos=%d"
                , from
                , to
                , position);
    }

    /**
     * Compares view id, row and column. Plain text actions report -1 for both row and column, so
     * they match on view id alone, while table actions must share a cell.
     */
    public boolean isSameTarget(TextReplaceAction otherAction) {
        return this.getViewId() == otherAction.getViewId()
                && this.getRow() == otherAction.getRow()
                && this.getColumn() == otherAction.getColumn();
    }

    /**
     * True for an empty change, for inserting or deleting a single space, or for replacing a space
     * with a space.
     */
    public boolean isWhitespaceChange() {
        int fromLength = getFromLength();
        int toLength = getToLength();

        return (fromLength == 0 && toLength == 0) ||
                (fromLength == 0 && toLength == 1 && to.charAt(0) == ' ') ||
                (fromLength == 1 && toLength == 0 && from.charAt(0) == ' ') ||
                (fromLength == 1 && toLength == 1 && to.charAt(0) == ' ' && from.charAt(0) == ' ');
    }

    /**
     * Reads the keys written by saveState; mergeable is not among them and stays false.
     */
    public TextReplaceAction(Bundle savedState) {
        super(ActionType.TextReplace, savedState);
        from = textFromParcel(savedState.getParcelable("SI_TEXTACTION_FROM"));
        to = textFromParcel(savedState.getParcelable("SI_TEXTACTION_TO"));
        position = savedState.getInt("SI_TEXTACTION_POSITION");
        fromSelection = savedState.getInt("SI_TEXTACTION_FROM_SEL_POS");
        toSelection = savedState.getInt("SI_TEXTACTION_TO_SEL_POS");
        merged = savedState.getBoolean("SI_TEXTACTION_MERGED");
    }

    /**
     * -1 marks that there is no table cell; TableTextAction overrides both getters.
     */
    public int getColumn() {
        return -1;
    }
    public int getRow() {
        return -1;
    }
}
