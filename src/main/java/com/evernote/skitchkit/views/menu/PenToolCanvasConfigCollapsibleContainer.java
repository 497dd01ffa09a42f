package com.evernote.skitchkit.views.menu;

import android.content.Context;
import android.util.AttributeSet;

import com.evernote.skitchkit.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Sub-menu holding the pen and the highlighter. Its clicks go through the inherited onDotClicked,
 * which sets the matching tool (and the highlight colour the first time the highlighter is
 * chosen).
 */
public class PenToolCanvasConfigCollapsibleContainer extends ToolCanvasConfigCollapsibleContainer {

    public PenToolCanvasConfigCollapsibleContainer(Context context) {
        super(context);
        initViews(context);
    }

    public PenToolCanvasConfigCollapsibleContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public PenToolCanvasConfigCollapsibleContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * Replaces the base setup without calling it, so only the pen dots are registered. The expand
     * direction is the reverse of the main tool menu's.
     */
    @Override
    public void initViews(Context context) {
        List<Integer> viewIdList = new ArrayList<Integer>();
        viewIdList.add(R.id.pen_tool_dot);
        viewIdList.add(R.id.highlighter_tool_dot);
        setViewId(R.layout.skchk_pen_tool_canvas_config);
        setViewIds(viewIdList);
        setupViews();
        if (isHorizontal()){
            setIsExpandVertically(true);
        } else{
            setIsExpandVertically(false);
        }
        setIsSubMenu(true);
    }
}
