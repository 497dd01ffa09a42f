/*
 * Drives a collapsible colour menu for a drawing canvas from a shared CanvasModel that it
 * observes. setViewState attaches the model and detaches any previous one. After that, each model
 * change reaches update, which hides the menu during full-screen text editing, on stamps and while
 * cropping, then calls refreshVisibility. refreshVisibility picks the menu's visibility from the
 * current tool and redraws the header swatch. Tapping a colour dot writes the preset into the
 * model, tells the ToolStateListener to recolour the active node, and redraws the swatch. A
 * read-only flag blocks show() until exitReadOnlyMode clears it.
 */
package com.evernote.skitchkit.views.menu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.evernote.skitchkit.R;
import com.evernote.skitchkit.models.DaltetroDomStamp;

import app.canvas.CanvasModel;
import app.canvas.menu.CanvasConfigView;
import app.canvas.menu.ToolStateListener;

import bitmaputil.BitmapUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import daltetro.style.ColorPreset;
import daltetro.style.Size2;

public class AttributeCanvasConfigCollapsibleContainer extends CanvasConfigCollapsibleContainer implements Observer, CanvasConfigView
{
    private CanvasModel editorState;
    /**
     * While true, show() does nothing, so only exitReadOnlyMode makes the menu visible again.
     */
    private boolean readOnlyMode = false;
    private ToolStateListener stateChangedListener;

    public AttributeCanvasConfigCollapsibleContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initConfigView();
    }


    /**
     * Gets the drawable for a given size
     */
    private Drawable getSizeDrawable(Size2 size) {

        // Returns the drawable paired with each size; any size not listed falls back to the
        // skchk_medium drawable.
        switch(size) {

            case SMALL:
                return getResources().getDrawable(R.drawable.skchk_extrasmall);
            case MEDIUM:
                return getResources().getDrawable(R.drawable.skchk_small);
            case LARGE:
                return getResources().getDrawable(R.drawable.skchk_medium);
            case XLARGE:
                return getResources().getDrawable(R.drawable.skchk_large);
            case XXLARGE:
                return getResources().getDrawable(R.drawable.skchk_extralarge);
            default:
                return getResources().getDrawable(R.drawable.skchk_medium);
        }
    }


    @Override
    protected void onColorDotSelected(int id, boolean isParentExpanded) {

        // Read into a local so the null check and the calls below use the same model. Without a
        // model, a tap does nothing.
        final CanvasModel editorState = this.editorState;
        if(editorState != null) {

            if(id == R.id.pink_color_dot) {

                editorState.setCurrentlySelectedColor(ColorPreset.PINK);

            } else if(id == R.id.red_color_dot) {

                editorState.setCurrentlySelectedColor(ColorPreset.RED);

            } else if(id == R.id.orange_color_dot) {

                editorState.setCurrentlySelectedColor(ColorPreset.ORANGE);

            } else if(id == R.id.yellow_color_dot) {

                editorState.setCurrentlySelectedColor(ColorPreset.YELLOW);

            } else if(id == R.id.green_color_dot) {

                editorState.setCurrentlySelectedColor(ColorPreset.GREEN);

            } else if(id == R.id.blue_color_dot) {

                editorState.setCurrentlySelectedColor(ColorPreset.BLUE);

            } else if(id == R.id.white_color_dot) {

                editorState.setCurrentlySelectedColor(ColorPreset.WHITE);

            } else if(id == R.id.black_color_dot) {

                editorState.setCurrentlySelectedColor(ColorPreset.BLACK);
            }

            // Runs after any id, even one matching no dot, which leaves the colour unchanged but
            // still notifies the listener and redraws the swatch.
            final ToolStateListener stateChangedListener = this.stateChangedListener;
            if(stateChangedListener != null) {

                stateChangedListener.applyColorToActiveNode();
            }

            // the color has changed so the preview icon needs to change too
            updateSelectedColorDot();
        }
    }

    @Override
    public void resetState() {

        setVisibility(View.INVISIBLE);
    }

    @Override
    public void refreshState() {

        refreshVisibility();
    }

    @Override
    public void deactivate() {

        // Calls hide() only when the menu is showing, so it can be called repeatedly.
        if(this.isShowing()) {

            hide();
        }
    }

    public void exitReadOnlyMode() {

        readOnlyMode = false;

        // The flag is cleared first because show() checks it; in the other order the menu would
        // stay hidden.
        show();
    }

    public ToolStateListener getStateChangedListener() {

        return stateChangedListener;
    }

    public CanvasModel getEditorState() {

        return editorState;
    }

    public void initConfigView() {

        final List<Integer> tempList = new ArrayList<Integer>();

        // size_dot is listed first; setFirstAlwaysVisible(true) below applies to this first entry,
        // so the size dot heads the list ahead of the eight colour dots.
        tempList.add(R.id.size_dot);
        tempList.add(R.id.pink_color_dot);
        tempList.add(R.id.red_color_dot);
        tempList.add(R.id.orange_color_dot);
        tempList.add(R.id.yellow_color_dot);
        tempList.add(R.id.green_color_dot);
        tempList.add(R.id.blue_color_dot);
        tempList.add(R.id.white_color_dot);
        tempList.add(R.id.black_color_dot);

        setViewId(R.layout.skchk_color_canvas_config_view);
        setViewIds(tempList);
        // The layout id and the view-id list are set before initDefaults runs.
        initDefaults();

        // A compact layout expands the menu sideways; otherwise it expands vertically.
        if(isCompactLayout()) {
            setIsExpandVertically(false);
        } else {
            setIsExpandVertically(true);
        }

        setIsSubMenu(false);
        setShowHeader(true);
        setShowDivider(true);
        setDontReorderViews(true);
        setFirstAlwaysVisible(true);
    }

    protected void updateSelectedColorDot() {

        ImageView colorSwatchView = findViewById(R.id.selected_color_size_dot);
        // Skipped until the swatch view is inflated and a model is attached.
        if(colorSwatchView != null && getEditorState() != null) {

            // start by getting the drawable for the current size that we want to overlay on
            final Drawable sizeDrawable = getSizeDrawable(this.getEditorState().getCurrentSize());

            // The size drawable itself is never drawn; only its intrinsic size is used, to size
            // the bitmap and the circle. For a 40x40 drawable, a 40x40 bitmap gets a circle
            // centred at (20,20) with radius 20.
            final int width = sizeDrawable.getIntrinsicWidth();
            final int height = sizeDrawable.getIntrinsicHeight();

            // allocate a canvas for drawing
            Canvas overlayCanvas = new Canvas();

            // allocate a bitmap with width and height equal to the underlying drawable
            Bitmap overlayBitmap = BitmapUtils.allocateBitmap("AttributeCanvasConfigCollapsibleContainer", width,
                    height, Bitmap.Config.ARGB_4444);

            // associate it with the canvas
            overlayCanvas.setBitmap(overlayBitmap);

            // paint it the appropriate size
            final float radius = width / 2.0f;
            final float width2 = width / 2.0f;
            final float height2 = height / 2.0f;
            final Path bgr = new Path();
            final Paint paint = new Paint();
            paint.setAntiAlias(true);
            bgr.addCircle(width2, height2, radius, Path.Direction.CW);
            bgr.close();

            // use the currently selected color
            paint.setColor(getEditorState().getCurrentlySelectedColor().argb());
            // draw it
            overlayCanvas.drawPath(bgr, paint);
            // and set it
            colorSwatchView.setImageBitmap(overlayBitmap);
            // the swatch is the menu's header: a tap on it opens the colours, as on a dot
            colorSwatchView.setOnClickListener(this);
        }
    }


    protected void refreshVisibility() {

        // With no model there is nothing to show, so visibility is left as it is.
        if(this.editorState == null) {
            return;

        } else if(this.editorState.getCurrentlySelectedColor() == null) {

            // if no color has been set yet, set it to pink
            this.editorState.setCurrentlySelectedColor(ColorPreset.PINK);
        }


        // The swatch dot is refreshed before the tool switch and redrawn at the end with the
        // current colour and size.
        refreshDot(R.id.selected_color_size_dot);


        // next refresh based off the currently selected tool
        switch(this.editorState.getCurrentlySelectedTool()) {
            case ARROW:
                show();
                break;
            case TEXT:
                show();
                break;
            case LINE:
                show();
                break;
            case RECTANGLE:
                show();
                break;
            case ROUND_RECT:
                show();
                break;
            case CIRCLE:
                show();
                break;
            case PIXELATOR:
                resetState();
                break;
            case MARKER:
                show();
                break;
            case PEN:
                show();
                break;
            case STAMP:
                resetState();
                break;
            default:
                break;
        }

        updateSelectedColorDot();
    }

    @Override
    public void setStateChangedListener(ToolStateListener stateChangedListener) {

        this.stateChangedListener = stateChangedListener;
    }

    public void setToReadOnlyMode() {

        // Set before resetState so that a later refresh cannot show the menu again through show().
        this.readOnlyMode = true;

        resetState();
    }

    @Override
    public void setViewState(CanvasModel editorState) {

        // The old model is detached before the new one is attached, so a model that has been
        // replaced no longer calls update. Passing null only detaches.
        resetViews();

        if(this.editorState != null) {

            this.editorState.deleteObserver(this);
        }

        this.editorState = editorState;

        if(editorState != null) {

            editorState.addObserver(this);
        }

        // Applies the new model's tool and colour at once, without waiting for its first
        // notification.
        refreshVisibility();
    }

    @Override
    public void show() {

        // Only lifts the view to VISIBLE; hiding goes through resetState or hide().
        if(this.readOnlyMode == false) {

            setVisibility(VISIBLE);
        }
    }

    /**
     * This method is passive. It listens to events from the editorState, and it is refreshed based on
     * those events
     */
    @Override
    public void update(Observable observable, Object data) {

        final CanvasModel editorState = this.editorState;
        // Notifications from any observable other than the current model are ignored, which also
        // covers the case where no model is attached.
        if(observable == editorState) {

            // The checks run in order: the full-screen text check either hides or shows the menu.
            // An active stamp node or crop mode then hides it. refreshVisibility runs last and
            // applies its tool-based choice.
            if(editorState.isEditingTextFullScreen()) {

                deactivate();

                // hide while the text is edited full screen
                resetState();

            } else {

                show();
            }

            if(this.editorState.hasActiveNode()) {

                if(this.editorState.getActiveNode() instanceof DaltetroDomStamp) {

                    resetState();
                }
            }

            if(this.editorState.isCropping()) {

                deactivate();

                // hide while in crop mode
                resetState();
            }

            refreshVisibility();
        }
    }

    public AttributeCanvasConfigCollapsibleContainer(Context context, AttributeSet attrs) {
        // Like the other constructors, it sets up the menu configuration right after the
        // superclass constructor returns.
        super(context, attrs);
        initConfigView();
    }

    public AttributeCanvasConfigCollapsibleContainer(Context context) {
        super(context);
        initConfigView();
    }
}
