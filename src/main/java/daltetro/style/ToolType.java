package daltetro.style;

/**
 * Names each drawing tool and pairs it with a lowercase string token. toString returns that token
 * and fromString maps it back, so fromString(t.toString()) returns t for every one of the fourteen
 * constants.
 */
public enum ToolType {
    PEN("pen"),
    MARKER("marker"),
    LINE("line"),
    ARROW("arrow"),
    CIRCLE("circle"),
    RECTANGLE("rectangle"),
    TEXT("text"),
    CUTTER("cutter"),
    CROP("crop"),
    PIXELATOR("pixelator"),
    ROUND_RECT("round_rect"),
    PAN("pan"),
    STAMP("stamp"),
    SIGN("sign");

    /**
     * Token returned by toString and matched by fromString; set once in the constructor.
     */
    private String mStringRepresentation;

    private ToolType(String stringRepresentation) {
        mStringRepresentation = stringRepresentation;
    }

    /**
     * Matches case-sensitively by exact equality. Unknown text returns null, and a null argument
     * throws NullPointerException from text.equals.
     */
    public static ToolType fromString(String text) {
        if (text.equals("pen")) {
            return PEN;
        } else if (text.equals("marker")) {
            return MARKER;
        } else if (text.equals("line")) {
            return LINE;
        } else if (text.equals("arrow")) {
            return ARROW;
        } else if (text.equals("circle")) {
            return CIRCLE;
        } else if (text.equals("rectangle")) {
            return RECTANGLE;
        } else if (text.equals("text")) {
            return TEXT;
        } else if (text.equals("cutter")) {
            return CUTTER;
        } else if (text.equals("crop")) {
            return CROP;
        } else if (text.equals("pixelator")) {
            return PIXELATOR;
        } else if (text.equals("round_rect")) {
            return ROUND_RECT;
        } else if (text.equals("pan")) {
            return PAN;
        } else if (text.equals("stamp")) {
            return STAMP;
        } else if (text.equals("sign")) {
            return SIGN;
        }

        // Callers must handle null, e.g. fromString("Pen") lands here.
        return null;
    }

    @Override
    public String toString() {
        return mStringRepresentation;
    }
}
