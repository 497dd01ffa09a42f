/*
 * Maps the canvas model's current color, size, text style and tool, and a stamp's identifier, to
 * lowercase analytics names. Each method compares a name case-insensitively against known
 * constants and substitutes a fixed name on a match. Any other value falls back to the name
 * lowercased in the US locale, so unknown values still yield a string. When the stamp tool is
 * selected, toolName defers to stampName.
 */
package app.daltetro;

import com.evernote.skitchkit.models.DaltetroDomStamp;
import com.evernote.skitchkit.models.DaltetroTextStyle;

import java.util.Locale;

import app.canvas.CanvasModel;
import daltetro.style.Size2;
import daltetro.style.ToolType;

public class DaltetroNames {
    /**
     * Name for colors - simply return the color name
     */
    public String colorName(CanvasModel model) {
        // Locale.US keeps the lowercasing the same whatever the device language is, for example
        // under Turkish dotted and dotless i rules.
        return model.getCurrentlySelectedColor().name().toLowerCase(Locale.US);
    }

    /**
     * Name for the different point sizes for a paint tool
     */
    public String sizeName(CanvasModel model) {
        // model size name case insensitive
        String sizeName = model.getCurrentSize().name();
        // Known sizes get their rank appended, so MEDIUM becomes "medium_2". Any other size is
        // only lowercased, so a size named HUGE would report "huge".
        if (sizeName.equalsIgnoreCase(Size2.SMALL.name())) {
            sizeName = "small_1";
        } else if (sizeName.equalsIgnoreCase(Size2.MEDIUM.name())) {
            sizeName = "medium_2";
        } else if (sizeName.equalsIgnoreCase(Size2.LARGE.name())) {
            sizeName = "large_3";
        } else if (sizeName.equalsIgnoreCase(Size2.XLARGE.name())) {
            sizeName = "xlarge_4";
        } else if (sizeName.equalsIgnoreCase(Size2.XXLARGE.name())) {
            sizeName = "xxlarge_5";
        } else {
            sizeName = sizeName.toLowerCase(Locale.US);
        }
        return sizeName;
    }

    /**
     * Name for a stamp
     */
    public String stampName(DaltetroDomStamp stamp) {
        String stampName = stamp.getStampName();
        // Identifiers must match the whole string, ignoring case. Any other identifier is returned
        // lowercased, so "Custom.Stamp" becomes "custom.stamp".
        if (stampName.equalsIgnoreCase("com.evernote.daltetro.approved")) {
            stampName = "stamp_check";
        } else if (stampName.equalsIgnoreCase("com.evernote.daltetro.exclaim")) {
            stampName = "stamp_bang";
        } else if (stampName.equalsIgnoreCase("com.evernote.daltetro.perfect")) {
            stampName = "stamp_heart";
        } else if (stampName.equalsIgnoreCase("com.evernote.daltetro.question")) {
            stampName = "stamp_question";
        } else if (stampName.equalsIgnoreCase("com.evernote.daltetro.rejected")) {
            stampName = "stamp_x";
        } else {
            stampName = stampName.toLowerCase(Locale.US);
        }
        return stampName;
    }

    /**
     * Name for the text styles
     */
    public String textStyleName(CanvasModel model) {
        // 'plain_text' is used for label and paragraph
        String styleName = model.getCurrentTextStyle().name();
        String sketchableName = "";
        if (styleName.equalsIgnoreCase(DaltetroTextStyle.BUBBLE_TEXT.name())) {
            sketchableName = "bubble_text";
        } else if(styleName.equalsIgnoreCase(DaltetroTextStyle.LABEL_TEXT.name())) {
            sketchableName = "plain_text";
        } else if(styleName.equalsIgnoreCase(DaltetroTextStyle.PARAGRAPH_TEXT.name())) {
            sketchableName = "plain_text";
        } else {
            sketchableName = styleName.toLowerCase(Locale.US);
        }
        return sketchableName;
    }

    /**
     * Name for the tool; stamps are named by {@link #stampName(DaltetroDomStamp)}
     */
    public String toolName(CanvasModel model) {
        String toolName = model.getCurrentlySelectedTool().name();
        String sketchableName = "";
        // The stamp branch needs model.getCurrentStamp() to be non-null, because stampName reads
        // the stamp's name directly.
        if (toolName.equalsIgnoreCase(ToolType.STAMP.name())) {
            DaltetroDomStamp stamp = model.getCurrentStamp();
            sketchableName = stampName(stamp);
        } else if (toolName.equalsIgnoreCase(ToolType.PIXELATOR.name())) {
            // Several tools are renamed rather than lowercased. PEN reports "marker" and MARKER
            // reports "highlighter", so the reported names do not follow the enum names.
            sketchableName = "pixel";
        } else if (toolName.equalsIgnoreCase(ToolType.RECTANGLE.name())) {
            sketchableName = "rect";
        } else if (toolName.equalsIgnoreCase(ToolType.ROUND_RECT.name())) {
            sketchableName = "round_rect";
        } else if (toolName.equalsIgnoreCase(ToolType.CIRCLE.name())) {
            sketchableName = "ellipse";
        } else if (toolName.equalsIgnoreCase(ToolType.PEN.name())) {
            sketchableName = "marker";
        } else if (toolName.equalsIgnoreCase(ToolType.MARKER.name())) {
            sketchableName = "highlighter";
        } else {
            sketchableName = toolName.toLowerCase(Locale.US);
        }
        return sketchableName;
    }
}
