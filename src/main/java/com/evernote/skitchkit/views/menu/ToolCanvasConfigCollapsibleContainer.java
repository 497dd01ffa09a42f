/*
 * Main tool picker for the annotation canvas: a collapsible row of dots that mirrors and edits the
 * selected tool in a shared CanvasModel. setViewState registers it as an observer of that model.
 * Each model notification runs update, which reselects the dot matching the model's tool and
 * stamp, then hides or shows the bar for full-screen text editing and cropping. A dot click works
 * the other way through onDotClicked: it writes the tool, and for stamps a new stamp object, into
 * the model and can notify a ToolStateListener. Pan availability, read-only mode and the one-time
 * yellow highlight are kept in fields that survive model swaps.
 */
package com.evernote.skitchkit.views.menu;

import app.annotations.ApprovedStamp;
import app.annotations.ExclaimStamp;
import app.annotations.PerfectStamp;
import app.annotations.QuestionStamp;
import app.annotations.RejectedStamp;
import app.canvas.CanvasModel;
import app.canvas.menu.CanvasConfigView;
import app.canvas.menu.ToolStateListener;
import app.markup.StampIdMapper;
import daltetro.style.ColorPreset;
import daltetro.style.ToolType;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.evernote.skitchkit.R;
import com.evernote.skitchkit.models.DaltetroDomStamp;
import com.obnevio.scannable.TrackingHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class ToolCanvasConfigCollapsibleContainer
        extends CanvasConfigCollapsibleContainer
        implements Observer, CanvasConfigView {

    /**
     * The observed model, null until setViewState. Methods that use it check for null first or
     * compare against it, as update does.
     */
    private CanvasModel editorState;
    private ToolStateListener stateListener;
    /**
     * While true, show() leaves the bar hidden. Only selectTool and setToReadOnlyMode change it.
     */
    private boolean readOnly = false;
    /**
     * Kept so setViewState can disable the pan dot again after enableAllViews. It also stops
     * updateToolDot from highlighting pan, and lets resetPanAndRefresh swap PAN for PEN.
     */
    private boolean panDisabled = false;
    /**
     * Gates the one-time switch to yellow on the first highlighter pick. setAutoHighlightColor can
     * set or clear it.
     */
    private boolean autoHighlightApplied;
    private boolean pendingRefresh = false;
    /**
     * Read by refreshAfterDelay. The delayed collapse clears it.
     */
    private boolean hideAfterDelay = false;
    /**
     * Maps a stamp object to its dot id. Only this class's initViews creates it.
     */
    private StampIdMapper stampDotResolver;

    public ToolCanvasConfigCollapsibleContainer(Context context) {
        super(context);
        initViews(context);
    }

    public ToolCanvasConfigCollapsibleContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ToolCanvasConfigCollapsibleContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    public void initViews(Context context) {
        stampDotResolver = new StampIdMapper();

        List<Integer> viewIdList = new ArrayList<Integer>();
        viewIdList.add(R.id.arrow_tool_dot);
        viewIdList.add(R.id.text_tool_dot);
        viewIdList.add(R.id.vector_tool_dot);
        viewIdList.add(R.id.pen_highlight_tool_dot);
        viewIdList.add(R.id.stamp_tool_dot);
        viewIdList.add(R.id.pixelate_tool_dot);
        viewIdList.add(R.id.pan_tool_dot);

        // setupViews comes after both setters, so it runs with this layout and this dot list.
        setViewId(R.layout.skchk_tool_canvas_config_view);
        setViewIds(viewIdList);
        setupViews();
        // Expansion follows the bar's own direction: a horizontal bar does not expand vertically,
        // a vertical one does.
        if (isHorizontal()){
            setIsExpandVertically(false);
        } else{
            setIsExpandVertically(true);
        }
        setIsSubMenu(false);
    }

    @Override
    public void setViewState(CanvasModel viewStateModel) {
        // Every dot is re-enabled first so that restrictions from a previous model don't carry
        // over. Pan and pixelate are then disabled again as needed.
        enableAllViews();
        if (panDisabled) {
            disableView(R.id.pan_tool_dot);
        }
        // Detaching from the old model before attaching to the new one keeps a replaced model from
        // driving this view. update also ignores any other observable.
        if (editorState != null) {
            editorState.deleteObserver(this);
        }
        editorState = viewStateModel;
        if (editorState != null) {
            editorState.addObserver(this);
        }
        // Pixelate stays disabled while the new model has no document or has an empty background.
        // A null model skips this check.
        if (editorState != null
                && (editorState.getDocument() == null || editorState.getDocument().hasEmptyBackground())) {
            disableView(R.id.pixelate_tool_dot);
        }
        updateToolDot();
    }

    @Override
    public CanvasModel getEditorState() {
        return editorState;
    }

    /**
     * A current stamp combined with the STAMP tool selects the mapper's id for that stamp.
     * Otherwise the tool type picks a fixed dot; for example, CIRCLE selects ellipse_tool_dot.
     * Tool types without a case leave the selection as it was.
     */
    private void updateToolDot() {
        if (editorState == null) {
            return;
        }
        // A model with no tool is given PEN, so the switch below never receives null, which would
        // throw.
        if (editorState.getCurrentlySelectedTool() == null) {
            editorState.setCurrentlySelectedTool(ToolType.PEN);
        }

        if ((editorState.getCurrentStamp() != null) && (editorState.getCurrentlySelectedTool() == ToolType.STAMP)) {
            DaltetroDomStamp stamp = editorState.getCurrentStamp();
            // The mapper is null in subclasses whose initViews skips super. Control then falls
            // through to the switch, where STAMP selects nothing.
            if (stampDotResolver != null) {
                selectView(stampDotResolver.getStampToolId(stamp));
                return;
            }
        }

        switch (editorState.getCurrentlySelectedTool()) {
            // Reached only when there is no stamp or no mapper, so no dot is selected.
            case STAMP:
                break;
            case PAN:
                // A disabled pan dot is not highlighted even if the model still holds PAN.
                if (!panDisabled) {
                    selectView(R.id.pan_tool_dot);
                }
                break;
            case ARROW:
                selectView(R.id.arrow_tool_dot);
                break;
            case TEXT:
                selectView(R.id.text_tool_dot);
                break;
            case LINE:
                selectView(R.id.line_tool_dot);
                break;
            case RECTANGLE:
                selectView(R.id.rect_dot);
                break;
            case ROUND_RECT:
                selectView(R.id.round_rect_dot);
                break;
            case CIRCLE:
                selectView(R.id.ellipse_tool_dot);
                break;
            case MARKER:
                selectView(R.id.highlighter_tool_dot);
                break;
            case PIXELATOR:
                selectView(R.id.pixelate_tool_dot);
                break;
            case PEN:
                selectView(R.id.pen_tool_dot);
                break;
        }
    }

    @Override
    protected void onDotClicked(int viewId, boolean causedByClick) {
        if (editorState == null) {
            return;
        }

        if (viewId == R.id.arrow_tool_dot) {
            TrackingHelper.trackEvent("pdf_annotate", "click_insert_arrow", "");
            editorState.setCurrentlySelectedTool(ToolType.ARROW);

        } else if (viewId == R.id.line_tool_dot) {
            TrackingHelper.trackEvent("pdf_annotate", "click_graphics", "");
            editorState.setCurrentlySelectedTool(ToolType.LINE);

        } else if (viewId == R.id.rect_dot) {
            TrackingHelper.trackEvent("pdf_annotate", "click_graphics", "");
            editorState.setCurrentlySelectedTool(ToolType.RECTANGLE);

        } else if (viewId == R.id.pixelate_tool_dot) {
            editorState.setCurrentlySelectedTool(ToolType.PIXELATOR);

        } else if (viewId == R.id.ellipse_tool_dot) {
            TrackingHelper.trackEvent("pdf_annotate", "click_graphics", "");
            editorState.setCurrentlySelectedTool(ToolType.CIRCLE);

        } else if (viewId == R.id.pen_tool_dot) {
            TrackingHelper.trackEvent("pdf_annotate", "click_handwrite", "");
            editorState.setCurrentlySelectedTool(ToolType.PEN);

        } else if (viewId == R.id.text_tool_dot) {
            TrackingHelper.trackEvent("pdf_annotate", "click_text", "");
            editorState.setCurrentlySelectedTool(ToolType.TEXT);

        } else if (viewId == R.id.highlighter_tool_dot) {
            // Only the first highlighter pick switches the colour to yellow. Later picks keep the
            // current colour until setAutoHighlightColor(false) re-arms the switch.
            editorState.setCurrentlySelectedTool(ToolType.MARKER);
            if (!autoHighlightApplied){
                editorState.setCurrentlySelectedColorNotify(ColorPreset.YELLOW);
                autoHighlightApplied = true;
            }

        } else if (viewId == R.id.round_rect_dot) {
            TrackingHelper.trackEvent("pdf_annotate", "click_graphics", "");
            editorState.setCurrentlySelectedTool(ToolType.ROUND_RECT);

        } else if (viewId == R.id.pan_tool_dot) {
            TrackingHelper.trackEvent("pdf_annotate", "click_move", "");
            editorState.setCurrentlySelectedTool(ToolType.PAN);

        } else if (viewId == R.id.stamp_tool_dot_x) {
            TrackingHelper.trackEvent("pdf_annotate", "click_stamp", "");
            // The stamp is set before the tool, so anything that reads the model after the tool
            // becomes STAMP already sees the new stamp.
            editorState.setCurrentStamp(new RejectedStamp());
            editorState.setCurrentlySelectedTool(ToolType.STAMP);

        } else if (viewId == R.id.stamp_tool_dot_heart) {
            TrackingHelper.trackEvent("pdf_annotate", "click_stamp", "");
            editorState.setCurrentStamp(new PerfectStamp());
            editorState.setCurrentlySelectedTool(ToolType.STAMP);

        } else if (viewId == R.id.stamp_tool_dot_check) {
            TrackingHelper.trackEvent("pdf_annotate", "click_stamp", "");
            editorState.setCurrentStamp(new ApprovedStamp());
            editorState.setCurrentlySelectedTool(ToolType.STAMP);

        } else if (viewId == R.id.stamp_tool_dot_question) {
            TrackingHelper.trackEvent("pdf_annotate", "click_stamp", "");
            editorState.setCurrentStamp(new QuestionStamp());
            editorState.setCurrentlySelectedTool(ToolType.STAMP);

        } else if (viewId == R.id.stamp_tool_dot_notice) {
            TrackingHelper.trackEvent("pdf_annotate", "click_stamp", "");
            editorState.setCurrentStamp(new ExclaimStamp());
            editorState.setCurrentlySelectedTool(ToolType.STAMP);
        }

        // Only real clicks are reported. Calls with causedByClick false update the model without
        // telling the listener.
        if (stateListener != null && causedByClick) {
            stateListener.reportToolChanged();
        }
    }

    @Override
    public void resetState() {
        // INVISIBLE hides the bar but keeps its layout space.
        setVisibility(View.INVISIBLE);
    }

    @Override
    public void show() {
        if (!readOnly) {
            setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void deactivate() {
        if (isExpanded()) {
            collapse();
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        if (observable == editorState) {
            updateToolDot();
            if (editorState.isEditingTextFullScreen()) {
                deactivate();
                resetState();
            } else {
                show();
            }
            if (editorState.isCropping()) {
                deactivate();
                resetState();
            }
            // With an active node, the dots are refreshed a second time after the visibility
            // changes.
            if (editorState.hasActiveNode()) {
                updateToolDot();
            }
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // Showing the bar also shows the menu view and gives it this bar's alpha. Hiding the bar
        // leaves the menu view untouched.
        super.setVisibility(visibility);

        // When shown, also show the menu view with the same alpha.
        if (visibility == View.VISIBLE) {
            View tool = getMenuView();
            if (tool != null) {
                tool.setVisibility(View.VISIBLE);
                tool.setAlpha(this.getAlpha());
            }
        }
    }

    /**
     * Marks a refresh as pending. Only if hideAfterDelay is set does it collapse the bar 1000 ms
     * later and clear the flag.
     */
    private void refreshAfterDelay() {
        pendingRefresh = true;
        if (hideAfterDelay) {
            postDelayed(new Runnable() {

                @Override
                public void run() {
                    collapse();
                    hideAfterDelay = false;
                }
            }, 1000);
        }
    }

    @Override
    public void resetPanAndRefresh() {
        if (editorState != null) {
            if ((editorState.getCurrentlySelectedTool() == ToolType.PAN) && panDisabled) {
                editorState.setCurrentlySelectedTool(ToolType.PEN);
            }
        }
        updateToolDot();
        refreshAfterDelay();
    }

    /**
     * The flag outlives model swaps, so setViewState disables the dot again after re-enabling
     * everything.
     */
    public void disablePanTool() {
        disableView(R.id.pan_tool_dot);
        panDisabled = true;
    }

    public void setAutoHighlightColor(boolean autoHighlightApplied) {
        this.autoHighlightApplied = autoHighlightApplied;
    }

    @Override
    public void refreshState() {
        updateToolDot();
        refreshAfterDelay();
    }

    @Override
    public void setStateChangedListener(ToolStateListener listener) {
        this.stateListener = listener;
    }

    /**
     * Leaves read-only mode and shows the bar. The model is updated only when one is attached.
     */
    public void selectTool(ToolType toolType) {
        if (editorState != null) {
            editorState.setCurrentlySelectedTool(toolType);
        }

        this.readOnly = false;
        show();
    }

    /**
     * Sets the tool, then enters read-only mode. This hides the bar and stops show() from
     * reopening it until selectTool is called.
     */
    public void setToReadOnlyMode(ToolType toolType) {
        if (editorState != null) {
            editorState.setCurrentlySelectedTool(toolType);
        }

        this.readOnly = true;
        resetState();
    }
}
