package com.evernote.skitchkit.views.menu;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import app.canvas.CanvasModel;
import app.canvas.menu.CanvasConfigView;
import app.canvas.menu.OpenCloseListener;
import app.canvas.menu.ToolStateListener;

/**
 * A menu of dots that collapses to its selected dot. Tapping the collapsed menu opens it; tapping
 * a dot of the open menu selects it, reports it through onDotClicked and closes the menu.
 * Subclasses name the layout and the dot ids, then call setupViews.
 */
public class CanvasConfigCollapsibleContainer extends LinearLayout implements CanvasConfigView, View.OnClickListener {

    private int viewId;
    private List<Integer> viewIds = new ArrayList<Integer>();
    private final List<Integer> disabledIds = new ArrayList<Integer>();
    private View menuView;
    private int selectedId = View.NO_ID;
    private boolean expanded;
    private boolean showing = true;
    private boolean expandVertically = true;
    private boolean subMenu;
    private boolean showHeader;
    private boolean showDivider;
    private boolean dontReorderViews;
    private boolean firstAlwaysVisible;
    private OpenCloseListener openCloseListener;

    public CanvasConfigCollapsibleContainer(Context context) {
        super(context);
    }

    public CanvasConfigCollapsibleContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CanvasConfigCollapsibleContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected void setViewId(int layoutId) {
        this.viewId = layoutId;
    }

    protected void setViewIds(List<Integer> ids) {
        this.viewIds = ids;
    }

    /**
     * Selects the first dot, so the collapsed menu shows something before a model is bound.
     */
    protected void initDefaults() {
        if (viewIds != null && !viewIds.isEmpty()) {
            selectedId = viewIds.get(0);
        }
    }

    /**
     * Inflates the layout given by setViewId into this container and hooks up its dots.
     */
    protected void setupViews() {
        removeAllViews();
        menuView = LayoutInflater.from(getContext()).inflate(viewId, this, false);
        addView(menuView);
        if (menuView instanceof LinearLayout) {
            ((LinearLayout) menuView).setOrientation(expandVertically ? VERTICAL : HORIZONTAL);
        }
        for (int id : viewIds) {
            View dot = findViewById(id);
            if (dot != null) {
                dot.setOnClickListener(this);
            }
        }
        if (selectedId == View.NO_ID) {
            initDefaults();
        }
        refreshDots();
    }

    /**
     * A subclass that named its layout without calling setupViews (the colour menu) is set up
     * once it has been inflated from XML.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (menuView == null && viewId != 0) {
            setupViews();
        }
    }

    public View getMenuView() {
        return menuView;
    }

    public boolean isHorizontal() {
        return getOrientation() == HORIZONTAL;
    }

    /**
     * True on short screens (a compact height, under 480dp), where a column of dots would not fit,
     * so the menus open sideways.
     */
    public boolean isCompactLayout() {
        Configuration configuration = getResources().getConfiguration();
        return configuration.screenHeightDp != Configuration.SCREEN_HEIGHT_DP_UNDEFINED && configuration.screenHeightDp < 480;
    }

    public void setIsExpandVertically(boolean expandVertically) {
        this.expandVertically = expandVertically;
        if (menuView instanceof LinearLayout) {
            ((LinearLayout) menuView).setOrientation(expandVertically ? VERTICAL : HORIZONTAL);
        }
    }

    public void setIsSubMenu(boolean subMenu) {
        this.subMenu = subMenu;
    }

    public boolean isSubMenu() {
        return subMenu;
    }

    public void setShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
    }

    public void setShowDivider(boolean showDivider) {
        this.showDivider = showDivider;
    }

    public void setDontReorderViews(boolean dontReorderViews) {
        this.dontReorderViews = dontReorderViews;
    }

    /**
     * The first dot stays visible while collapsed, besides the selected one.
     */
    public void setFirstAlwaysVisible(boolean firstAlwaysVisible) {
        this.firstAlwaysVisible = firstAlwaysVisible;
        refreshDots();
    }

    /**
     * Marks the dot as selected, without telling onDotClicked; a dot of a menu inside this one
     * (the tools' shapes, pens and stamps) selects that menu here.
     */
    public void selectView(int id) {
        for (int dot : viewIds) {
            View view = findViewById(dot);
            if (dot == id || (view != null && view.findViewById(id) != null)) {
                selectedId = dot;
                refreshDots();
                return;
            }
        }
    }

    public int getSelectedViewId() {
        return selectedId;
    }

    /**
     * Greys out a dot and ignores its taps.
     */
    public void disableView(int id) {
        if (!disabledIds.contains(id)) {
            disabledIds.add(id);
        }
        View dot = findViewById(id);
        if (dot != null) {
            dot.setEnabled(false);
            dot.setAlpha(0.3f);
        }
        refreshDots();
    }

    /**
     * Enables every dot again; the selection stays.
     */
    public void enableAllViews() {
        for (int id : disabledIds) {
            View dot = findViewById(id);
            if (dot != null) {
                dot.setEnabled(true);
                dot.setAlpha(1f);
            }
        }
        disabledIds.clear();
        refreshDots();
    }

    /**
     * Enables every dot again and clears the selection.
     */
    public void resetViews() {
        for (int id : disabledIds) {
            View dot = findViewById(id);
            if (dot != null) {
                dot.setEnabled(true);
                dot.setAlpha(1f);
            }
        }
        disabledIds.clear();
        selectedId = View.NO_ID;
        initDefaults();
        refreshDots();
    }

    /**
     * Redraws one dot.
     */
    public void refreshDot(int id) {
        View dot = findViewById(id);
        if (dot != null) {
            dot.invalidate();
        }
    }

    public boolean isExpanded() {
        return expanded;
    }

    public boolean isOpen() {
        return expanded;
    }

    public void expand() {
        if (!expanded) {
            expanded = true;
            refreshDots();
            if (openCloseListener != null) {
                openCloseListener.onContainerOpened(this);
            }
        }
    }

    public void collapse() {
        if (expanded) {
            expanded = false;
            refreshDots();
            if (openCloseListener != null) {
                openCloseListener.onContainerClosed(this);
            }
        }
    }

    public boolean isShowing() {
        return showing;
    }

    @Override
    public void show() {
        showing = true;
        setVisibility(VISIBLE);
    }

    public void hide() {
        showing = false;
        setVisibility(GONE);
    }

    @Override
    public void activate() {
        setEnabled(true);
        setAlpha(1f);
    }

    @Override
    public void deactivate() {
        collapse();
        setAlpha(0.5f);
    }

    @Override
    public void resetState() {
        collapse();
        refreshDots();
    }

    @Override
    public void applyState() {
    }

    @Override
    public void refreshState() {
        refreshDots();
    }

    public void resetPanAndRefresh() {
        refreshState();
    }

    @Override
    public void setOpenCloseListener(OpenCloseListener openCloseListener) {
        this.openCloseListener = openCloseListener;
    }

    @Override
    public void setStateChangedListener(ToolStateListener toolStateListener) {
    }

    @Override
    public void setViewState(CanvasModel canvasModel) {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (disabledIds.contains(id)) {
            return;
        }
        CanvasConfigCollapsibleContainer menu = enclosingMenu();
        if (!expanded) {
            // shown as its closed menu's choice, this menu opens that one
            if (menu != null && !menu.expanded) {
                menu.expand();
                return;
            }
            expand();
            return;
        }
        boolean wasExpanded = expanded;
        if (viewIds.contains(id)) {
            selectedId = id;
        }
        onDotClicked(id, true);
        onColorDotSelected(id, wasExpanded);
        collapse();
        if (menu != null) {
            menu.collapse();
        }
        // Closing hid the other menus until the drawing's state next changes (CanvasConfigMenu
        // .onContainerClosed), so the choice is told once more, after the close.
        CanvasModel editorState = getEditorState();
        if (editorState != null) {
            editorState.notifyChanged();
        }
    }

    /**
     * The menu that holds this one as a dot (the tools' shapes, pens and stamps), or null. The
     * colours' sizes, shown beside them always, stand alone.
     */
    private CanvasConfigCollapsibleContainer enclosingMenu() {
        ViewParent menu = getParent() == null ? null : getParent().getParent();
        return menu instanceof CanvasConfigCollapsibleContainer && !((CanvasConfigCollapsibleContainer) menu).firstAlwaysVisible
                ? (CanvasConfigCollapsibleContainer) menu : null;
    }

    /**
     * A menu inside a closed one shows only as its choice, whoever shows it.
     */
    @Override
    public void setVisibility(int visibility) {
        CanvasConfigCollapsibleContainer menu = enclosingMenu();
        super.setVisibility(menu == null || menu.shows(getId()) ? visibility : GONE);
    }

    /**
     * The model the menu's choices go to: the tool and colour menus give the one bound to them;
     * null here.
     */
    public CanvasModel getEditorState() {
        return null;
    }

    /**
     * A dot was chosen; causedByClick is false when the choice was made in code.
     */
    protected void onDotClicked(int viewId, boolean causedByClick) {
    }

    /**
     * A dot of a colour menu was chosen.
     */
    protected void onColorDotSelected(int id, boolean isParentExpanded) {
    }

    private boolean shows(int id) {
        return expanded || id == selectedId || (firstAlwaysVisible && viewIds.indexOf(id) == 0);
    }

    /**
     * Open: every dot shows. Collapsed: the selected dot, and the first one when it is always
     * visible.
     */
    private void refreshDots() {
        if (menuView == null || viewIds == null) {
            return;
        }
        for (int i = 0; i < viewIds.size(); i++) {
            int id = viewIds.get(i);
            View dot = findViewById(id);
            if (dot == null) {
                continue;
            }
            dot.setVisibility(shows(id) ? VISIBLE : GONE);
            dot.setSelected(id == selectedId);
        }
    }
}
