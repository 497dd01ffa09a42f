package daltetro.style;

/**
 * Fixed palette of packed ARGB ints, each read through argb(). The eight highlighter constants
 * keep their base color's low 24 bits and differ only in the top byte, and getHighlighterColor
 * maps a base color to that pair.
 */
public enum ColorPreset {
    GRAY(0x1a1f242d),
    YELLOW(0xfffff700),
    ORANGE(0xffff8017),
    GREEN(0xff00e800),
    BLUE(0xff1977ff),
    PINK(0xfffc0c59),
    RED(0xffff0000),
    WHITE(0xffffffff),
    BLACK(0xff000000),
    HIGHLIGHTER_YELLOW(0x66fff700),
    HIGHLIGHTER_ORANGE(0x66ff8017),
    HIGHLIGHTER_GREEN(0x6600e800),
    HIGHLIGHTER_BLUE(0x661977ff),
    HIGHLIGHTER_PINK(0x66fc0c59),
    HIGHLIGHTER_RED(0x66ff0000),
    HIGHLIGHTER_WHITE(0x66ffffff),
    HIGHLIGHTER_BLACK(0x66000000);


    private final int argb;


    ColorPreset(int argb) {
        this.argb = argb;
    }

    public int argb() {
        return argb;
    }

    /**
     * GRAY and every highlighter constant fall to the default and return themselves.
     */
    public ColorPreset getHighlighterColor() {
        switch (this) {
            case YELLOW:
                return HIGHLIGHTER_YELLOW;
            case ORANGE:
                return HIGHLIGHTER_ORANGE;
            case GREEN:
                return HIGHLIGHTER_GREEN;
            case BLUE:
                return HIGHLIGHTER_BLUE;
            case PINK:
                return HIGHLIGHTER_PINK;
            case RED:
                return HIGHLIGHTER_RED;
            case WHITE:
                return HIGHLIGHTER_WHITE;
            case BLACK:
                return HIGHLIGHTER_BLACK;
            default:
                return this;
        }
    }

    /**
     * Clears the top byte, e.g. RED 0xffff0000 gives 0x00ff0000.
     */
    public int zeroedArgb() {
        return argb & 0x00ffffff;
    }
}
