/*
 * Base model for the stamps: it extends the skitchkit stamp model, holds the size, text, shadow
 * and colour constants the stamp shapes draw with, and gives every new instance a random GUID.
 * Subclasses only add a stamp name in their constructors, so stamps with the same name still
 * differ by GUID.
 */
package app.annotations;

import android.graphics.Color;

import com.evernote.skitchkit.models.DaltetroDomStampImpl;

import java.util.UUID;

public class BaseStamp extends DaltetroDomStampImpl {

    public static final int DEFAULT_STAMP_SIZE = 100;

    // default color of text on stamps
    public static final int TEXT_COLOR = Color.WHITE;

    public static final float FONT_SIZE = 20.0f;

    public static final float FONT_SPACING = 14.0f;

    public static final float TEXT_TO_SHADE_RATIO = 0.55f;

    public static final int TEXT_STAMP_MARGIN_END = 5;

    public static final int TEXT_HEIGHT = 40;

    public static final int CAP_BOX_WIDTH = 34;
    public static final float CAP_RADIUS = 15.0f;

    public static final int ORIGINAL_RECT = 100;
    public static final int MIN_LEFT_TEXT_THRESHOLD = 315;
    public static final int MAX_LEFT_TEXT_THRESHOLD = 45;

    public static final int STAMP_HEIGHT = 52;
    public static final int STAMP_INNER_RADIUS = 20;
    /**
     * ARGB black with alpha 0xcc (204 of 255, about 80%); BaseStampShape paints PDF shadows with
     * it.
     */
    public static final int SHADOW_COLOR = 0xcc000000;
    public static final int SHADOW_OFFSET_Y = 2;
    public static final int SHADOW_RADIUS = 2;
    /**
     * ARGB white with alpha 0xf2 (242 of 255, about 95%), used for the ring fill and the circle
     * stroke.
     */
    public static final int SEMI_TRANSPARENT_WHITE = 0xf2ffffff;
    /**
     * Multiplied by the draw scale, so scale 1.5 gives a 6-unit stroke.
     */
    public static final int STROKE_WIDTH = 4;

    // small margin for android shadow bug
    public static final float SMALL_MARGIN_FOR_ANDROID_SHADOW_BUG = 0.01f;

    public BaseStamp() {
        // assign a unique guid to each stamp
        setGuid(UUID.randomUUID());
    }
}
