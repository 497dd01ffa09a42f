/*
 * Stamp submenu version of the tool picker. It swaps in its own layout and five stamp dots, while
 * click handling and model syncing stay in the parent class. The parent constructor already calls
 * initViews, and that call dispatches to this override, so this setup runs twice for each new
 * instance.
 */
package com.evernote.skitchkit.views.menu;

import android.content.Context;
import android.util.AttributeSet;

import com.evernote.skitchkit.R;

import java.util.ArrayList;
import java.util.List;

public class StampToolCanvasConfigCollapsibleContainer extends ToolCanvasConfigCollapsibleContainer {

    public StampToolCanvasConfigCollapsibleContainer(Context context) {
        super(context);
        initViews(context);
    }

    public StampToolCanvasConfigCollapsibleContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public StampToolCanvasConfigCollapsibleContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    @Override
    public void initViews(Context context) {
        List<Integer> viewIdList = new ArrayList<Integer>();
        viewIdList.add(R.id.stamp_tool_dot_check);
        viewIdList.add(R.id.stamp_tool_dot_question);
        viewIdList.add(R.id.stamp_tool_dot_notice);
        viewIdList.add(R.id.stamp_tool_dot_heart);
        viewIdList.add(R.id.stamp_tool_dot_x);
        setViewId(R.layout.skchk_stamp_tool_canvas_config);
        setViewIds(viewIdList);
        setupViews();
        // Expands the opposite way to the main tool bar: vertically when the bar is laid out
        // horizontally.
        if (isHorizontal()){
            setIsExpandVertically(true);
        } else{
            setIsExpandVertically(false);
        }
        setIsSubMenu(true);
    }
}
