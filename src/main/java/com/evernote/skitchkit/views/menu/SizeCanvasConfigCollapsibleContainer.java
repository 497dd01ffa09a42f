package com.evernote.skitchkit.views.menu;

import android.content.Context;
import android.util.AttributeSet;

import app.canvas.CanvasModel;
import app.canvas.menu.ToolStateListener;
import daltetro.style.Size2;

import com.evernote.skitchkit.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Sub-menu of the colour menu holding the five sizes. A chosen size is written into the model and
 * applied to the active node. Visibility follows the selected tool as in the colour menu.
 */
public class SizeCanvasConfigCollapsibleContainer extends AttributeCanvasConfigCollapsibleContainer {

    public SizeCanvasConfigCollapsibleContainer(Context context) {
        super(context);
    }

    public SizeCanvasConfigCollapsibleContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SizeCanvasConfigCollapsibleContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Replaces the colour dots with the size dots, smallest first.
     */
    @Override
    public void initConfigView() {
        final List<Integer> tempList = new ArrayList<Integer>();
        tempList.add(R.id.extra_small_dot);
        tempList.add(R.id.small_dot);
        tempList.add(R.id.medium_dot);
        tempList.add(R.id.large_dot);
        tempList.add(R.id.extra_large_dot);

        setViewId(R.layout.skchk_size_canvas_config_view);
        setViewIds(tempList);
        setupViews();

        if(isHorizontal()) {
            setIsExpandVertically(true);
        } else {
            setIsExpandVertically(false);
        }

        setIsSubMenu(true);
    }

    @Override
    protected void onColorDotSelected(int id, boolean isParentExpanded) {
        final CanvasModel editorState = getEditorState();
        if(editorState != null) {

            // Each dot uses the size one name step above it, as the size drawables do.
            if(id == R.id.extra_small_dot) {
                editorState.setSize(Size2.SMALL);
            } else if(id == R.id.small_dot) {
                editorState.setSize(Size2.MEDIUM);
            } else if(id == R.id.medium_dot) {
                editorState.setSize(Size2.LARGE);
            } else if(id == R.id.large_dot) {
                editorState.setSize(Size2.XLARGE);
            } else if(id == R.id.extra_large_dot) {
                editorState.setSize(Size2.XXLARGE);
            }

            final ToolStateListener stateChangedListener = getStateChangedListener();
            if(stateChangedListener != null) {
                stateChangedListener.applyToActiveNode();
            }
        }
    }
}
