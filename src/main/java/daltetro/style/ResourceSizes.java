/*
 * Reads every size from Android dimension resources, turning a Size2 step into a resource id per
 * metric: corner radius, text, tool arrow and line width. getDimension returns the value already
 * converted to pixels for the current display, so results differ by device. Subclasses keep this
 * mapping and change the value through overrides, reading the protected resources field directly.
 */
package daltetro.style;

import android.content.Context;
import android.content.res.Resources;

import app.shadow.ShadowSettings;

import com.evernote.skitchkit.R;
import com.evernote.skitchkit.models.DaltetroDomRect;

public class ResourceSizes implements Sizes {
    /**
     * Set once from the context; subclasses read display metrics from it.
     */
    protected Resources resources;

    public ResourceSizes(Context context) {
        resources = context.getResources();
    }

    @Override
    public float cornerRadius(Size2 size) {
        // Every Size2 constant has its own arm, so the MEDIUM default is reached by none of the
        // current five.
        switch (size) {
            case SMALL:
                return resources.getDimension(R.dimen.corner_radius_small);
            case MEDIUM:
                return resources.getDimension(R.dimen.corner_radius_medium);
            case LARGE:
                return resources.getDimension(R.dimen.corner_radius_large);
            case XLARGE:
                return resources.getDimension(R.dimen.corner_radius_xlarge);
            case XXLARGE:
                return resources.getDimension(R.dimen.corner_radius_xxlarge);
            default:
                return resources.getDimension(R.dimen.corner_radius_medium);
        }
    }

    @Override
    public float textSize(Size2 size) {
        float textSize;

        // Same step-to-resource mapping as cornerRadius, using the text dimensions.
        switch (size) {
            case SMALL:
                textSize = resources.getDimension(R.dimen.text_small);
                break;
            case MEDIUM:
                textSize = resources.getDimension(R.dimen.text_medium);
                break;
            case LARGE:
                textSize = resources.getDimension(R.dimen.text_large);
                break;
            case XLARGE:
                textSize = resources.getDimension(R.dimen.text_xlarge);
                break;
            case XXLARGE:
                textSize = resources.getDimension(R.dimen.text_xxlarge);
                break;
            default:
                textSize = resources.getDimension(R.dimen.text_medium);
                break;
        }

        return textSize;
    }

    @Override
    public ShadowSettings shadowStyle() {
        // Builds a new ShadowSettings on every call, so callers may change the returned object
        // without affecting what later calls return.
        ShadowSettings shadowSettings = new ShadowSettings();

        // Only the vertical offset is set; the horizontal offset stays at whatever ShadowSettings
        // starts with.
        shadowSettings.setColor(resources.getColor(R.color.shadow_color));
        shadowSettings.setDy(resources.getDimension(R.dimen.shadow_offset));
        shadowSettings.setRadius(resources.getDimension(R.dimen.shadow_radius));

        return shadowSettings;
    }

    @Override
    public DaltetroDomRect getDefaultRect() {

        // The cast truncates toward zero, so a 47.9 px dimension gives a 47 px square.
        int size = (int) resources.getDimension(R.dimen.stamp_default_size);

        DaltetroDomRect rect = new DaltetroDomRect();
        // Square rect: both sides use the same size, and position is left as DaltetroDomRect
        // creates it.
        rect.setHeight(size);
        rect.setWidth(size);

        return rect;
    }

    @Override
    public float toolArrowSize(Size2 size) {
        // Tool-arrow size per step, falling back to the medium arrow in the default arm.
        float toolSize;
        switch (size) {
            case SMALL:
                toolSize = resources.getDimension(R.dimen.tool_arrow_small);
                break;
            case MEDIUM:
                toolSize = resources.getDimension(R.dimen.tool_arrow_medium);
                break;
            case LARGE:
                toolSize = resources.getDimension(R.dimen.tool_arrow_large);
                break;
            case XLARGE:
                toolSize = resources.getDimension(R.dimen.tool_arrow_xlarge);
                break;
            case XXLARGE:
                toolSize = resources.getDimension(R.dimen.tool_arrow_xxlarge);
                break;
            default:
                toolSize = resources.getDimension(R.dimen.tool_arrow_medium);
                break;
        }
        return toolSize;
    }

    @Override
    public float lineWidth(Size2 size) {
        float lineWidth;

        // Line width per step; DocumentSizes and ReducedSizes scale this result further.
        switch (size) {
            case SMALL:
                lineWidth = resources.getDimension(R.dimen.line_small);
                break;
            case MEDIUM:
                lineWidth = resources.getDimension(R.dimen.line_medium);
                break;
            case LARGE:
                lineWidth = resources.getDimension(R.dimen.line_large);
                break;
            case XLARGE:
                lineWidth = resources.getDimension(R.dimen.line_xlarge);
                break;
            case XXLARGE:
                lineWidth = resources.getDimension(R.dimen.line_xxlarge);
                break;
            default:
                lineWidth = resources.getDimension(R.dimen.line_medium);
                break;
        }

        return lineWidth;
    }

    /**
     * Exposes the same Resources instance taken from the context at construction.
     */
    @Override
    public Resources getResources() {
        return resources;
    }

}
