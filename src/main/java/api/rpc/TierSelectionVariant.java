/*
 * Pairs each display variant with a fixed integer used on the wire: getValue() gives the integer,
 * and findByValue() maps it back, returning null for anything outside 1 to 20. Declaration order
 * differs from numeric order, so ordinal() does not match the wire value and cannot stand in for
 * it.
 */
package api.rpc;

public enum TierSelectionVariant {
    DIALOG_VAR1(1),
    FULLSCREEN1BUTTON_DISMISS(2),
    FULLSCREEN1BUTTON_NODISMISS(3),
    FULLSCREEN1BUTTON_TIERPATH(4),
    FULLSCREEN1BUTTON_VAR2(5),
    FULLSCREEN3BUTTONS_DEFAULT(6),
    FULLSCREEN3BUTTONS_DISMISS(7),
    FULLSCREEN3BUTTONS_NODISMISS(8),
    /**
     * Declared with value 14 between the constants for 8 and 9; findByValue() finds it by number,
     * so switch order and declaration order need not agree.
     */
    FULLSCREEN3BUTTONS_BEFOREFLE(14),
    MODAL_DEFAULT(9),
    NOTIFICATION_ASPIRATIONAL(10),
    NOTIFICATION_STORAGE(11),
    SHEET_ASPIRATIONAL(12),
    SHEET_STORAGE(13),
    BANNER_LEARNMORE(16),
    BANNER_UPGRADE(17),
    FULLSCREEN_SINGLESDAY(18),
    FULLSCREEN_DISCOUNT(19),
    FULLSCREEN_NEWYEAR(20),
    /**
     * TEST_UNSUPPORTED holds 15, although the constants for 16 to 20 are declared above it; a new
     * constant needs both an entry here and a case in findByValue().
     */
    TEST_UNSUPPORTED(15);

    private final int value;

    private TierSelectionVariant(int value) {
        this.value = value;
    }

    public static TierSelectionVariant findByValue(int value) {
        switch (value) {
            case 1:
                return DIALOG_VAR1;
            case 2:
                return FULLSCREEN1BUTTON_DISMISS;
            case 3:
                return FULLSCREEN1BUTTON_NODISMISS;
            case 4:
                return FULLSCREEN1BUTTON_TIERPATH;
            case 5:
                return FULLSCREEN1BUTTON_VAR2;
            case 6:
                return FULLSCREEN3BUTTONS_DEFAULT;
            case 7:
                return FULLSCREEN3BUTTONS_DISMISS;
            case 8:
                return FULLSCREEN3BUTTONS_NODISMISS;
            case 9:
                return MODAL_DEFAULT;
            case 10:
                return NOTIFICATION_ASPIRATIONAL;
            case 11:
                return NOTIFICATION_STORAGE;
            case 12:
                return SHEET_ASPIRATIONAL;
            case 13:
                return SHEET_STORAGE;
            case 14:
                return FULLSCREEN3BUTTONS_BEFOREFLE;
            case 15:
                return TEST_UNSUPPORTED;
            case 16:
                return BANNER_LEARNMORE;
            case 17:
                return BANNER_UPGRADE;
            case 18:
                return FULLSCREEN_SINGLESDAY;
            case 19:
                return FULLSCREEN_DISCOUNT;
            case 20:
                return FULLSCREEN_NEWYEAR;
            default:
                return null;
        }
    }

    public int getValue() {
        return this.value;
    }
}
