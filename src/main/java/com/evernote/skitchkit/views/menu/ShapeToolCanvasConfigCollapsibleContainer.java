package com.evernote.skitchkit.views.menu;

import android.content.Context;
import android.util.AttributeSet;

import com.evernote.skitchkit.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Sub-menu holding the shape tools: line, rectangle, rounded rectangle and ellipse. Its clicks go
 * through the inherited onDotClicked, which sets the matching tool.
 */
public class ShapeToolCanvasConfigCollapsibleContainer extends ToolCanvasConfigCollapsibleContainer {

    public ShapeToolCanvasConfigCollapsibleContainer(Context context) {
        super(context);
        initViews(context);
    }

    public ShapeToolCanvasConfigCollapsibleContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ShapeToolCanvasConfigCollapsibleContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * Replaces the base setup without calling it, so only the shape dots are registered. The
     * expand direction is the reverse of the main tool menu's.
     */
    @Override
    public void initViews(Context context) {
        List<Integer> viewIdList = new ArrayList<Integer>();
        viewIdList.add(R.id.line_tool_dot);
        viewIdList.add(R.id.rect_dot);
        viewIdList.add(R.id.round_rect_dot);
        viewIdList.add(R.id.ellipse_tool_dot);
        setViewId(R.layout.skchk_shape_tool_canvas_config);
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
