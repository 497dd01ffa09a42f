/*
 * Builds and drives an on-canvas toolbar of three button groups, of which only the top one
 * receives items: seven icon buttons. Clicks become calls on PageViewController, and updateButtons
 * refreshes icons plus active, selected and outline states from it. setBounds must run before
 * icons appear, because the layout methods fill the icon id fields that updateButtons loads
 * drawables from and size every item to the group's background tile before layoutButtons places
 * them. Touches and drawing walk the groups top, left, bottom, and redraw requests go to the outer
 * listener.
 */
package toolbar;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import app.ink.ActivityLauncher;
import com.evernote.eninkcontrol.InkControlListener;
import com.evernote.eninkcontrol.R;
import com.evernote.eninkcontrol.config.InkSettings;
import com.evernote.eninkcontrol.model.PageRange;
import com.evernote.eninkcontrol.pageview.PageViewController;
import logging2.TagLogger;

import java.util.ArrayList;

public class ToolbarView implements ButtonListener
{
    /**
     * Drawable resource ids resolved in the static block at the end of the class.
     */
    public static final int PEN_ICON;
    public static final int SELECT_ICON;
    public static final int UNDO_ICON;
    public static final int REDO_ICON;
    public static final int RECTANGLE_ICON;
    public static final int ERASER_ICON;
    public static final int SETTINGS_ICON;
    public static final int CHECK_ICON;
    public static final int PEN_ACTIVE_ICON;
    public static final int SELECT_ACTIVE_ICON;
    public static final int ERASER_ACTIVE_ICON;
    public static final int PAGE_BUTTONS_TILE;
    /**
     * Cycled by the pen button, indexed by colorIndex.
     */
    public static final int[] PEN_COLORS = new int[]{
            Color.rgb(180, 0, 0),
            Color.rgb(51, 106, 21),
            Color.rgb(0, 0, 105)
    };
    /**
     * Parallel to PEN_COLORS: entry i is 2 - i, passed to setPageColor alongside the matching
     * color.
     */
    public static final int[] PEN_COLOR_ORDER = new int[]
            {
                    2, 1, 0
            };
    /**
     * Icon ids read by updateButtons; they stay 0 until setBounds runs the layout methods, and
     * since a new IconButton also has iconId 0, no drawable is loaded before then.
     */
    public int penIcon;
    public int penActiveIcon;
    public int selectIcon;
    public int selectActiveIcon;
    public int eraserIcon;
    public int eraserActiveIcon;
    public int checkIcon;
    public int undoIcon;
    public int redoIcon;
    public int rectangleIcon;
    public int settingsIcon;

    /**
     * Snapshot of the three groups' items taken in the constructor; only the top group has items
     * then, so this holds its seven, and later additions to a group are not included.
     */
    ArrayList<ToolbarItem> buttons;
    ButtonGroup leftGroup;
    ButtonGroup bottomGroup;
    ButtonGroup topGroup;
    Rect topBounds;
    Rect bottomBounds;
    Rect leftBounds;
    PageViewController pageView;
    /**
     * Receives redraw requests; the groups report to this object instead.
     */
    ButtonListener listener;
    View view;
    UpperBar upperBar;
    InkSettings config;
    Paint strokePaint = new Paint();
    /**
     * Used as the touch padding of every top button, adding config.smallStrokeSize on each side.
     */
    Rect tmpRect = new Rect();
    int colorIndex = 0;

    public ToolbarView(PageViewController pageView, ButtonListener listener, View view)
    {
        this.pageView = pageView;
        this.listener = listener;
        this.view = view;

        config = InkSettings.getInstance(pageView.getInkView().getContext());
        tmpRect.set(config.smallStrokeSize, config.smallStrokeSize, config.smallStrokeSize, config.smallStrokeSize);
        // All three groups are clickable and report to this object, so their clicks arrive in
        // onButtonClick.
        topGroup = new ButtonGroup(this, 0, true);
        leftGroup = new ButtonGroup(this, 0, true);
        bottomGroup = new ButtonGroup(this, 0, true);

        strokePaint.setStrokeWidth(1.0f);
        strokePaint.setDither(true);
        strokePaint.setAntiAlias(true);

        // button ids: 1 pen, 2 eraser, 3 select, 4 undo, 5 redo, 6 settings, 7 check, 8 shape
        topGroup.addButton(new IconButton(4, ToolbarItem.FLAG_ENABLED | ToolbarItem.FLAG_VISIBLE)).setTouchPadding(tmpRect);
        topGroup.addButton(new IconButton(5, ToolbarItem.FLAG_ENABLED | ToolbarItem.FLAG_VISIBLE)).setTouchPadding(tmpRect);
        topGroup.addButton(new IconButton(8, ToolbarItem.FLAG_ENABLED | ToolbarItem.FLAG_VISIBLE)).setTouchPadding(tmpRect);
        topGroup.addButton(new OutlineButton(1, ToolbarItem.FLAG_ENABLED | ToolbarItem.FLAG_VISIBLE)).setTouchPadding(tmpRect);
        topGroup.addButton(new IconButton(2, ToolbarItem.FLAG_ENABLED | ToolbarItem.FLAG_VISIBLE)).setTouchPadding(tmpRect);
        topGroup.addButton(new IconButton(3, ToolbarItem.FLAG_ENABLED | ToolbarItem.FLAG_VISIBLE)).setTouchPadding(tmpRect);
        topGroup.addButton(new IconButton(7, ToolbarItem.FLAG_ENABLED | ToolbarItem.FLAG_VISIBLE)).setTouchPadding(tmpRect);

        buttons = new ArrayList<>(topGroup.buttons);
        buttons.addAll(leftGroup.buttons);
        buttons.addAll(bottomGroup.buttons);
    }

    @Override
    public void onButtonClick(ToolbarItem button)
    {
        if (button == null)
            return;

        TagLogger.verbose(" ----- onClick() OVER button._id=" + button.id + " button.isActive()=" + button.isActive() + " _upperBar=" + upperBar);

        switch (button.id)
        {
            case 1: // pen
                // Each pen click here advances colorIndex modulo three: from 0 it becomes 1, so
                // setZoomMode gets PEN_COLORS[1] and setPageColor gets PEN_COLOR_ORDER[1] = 1;
                // from 2 it wraps to 0.
                if (pageView.getPageCount2() == 1)
                {
                    colorIndex = (colorIndex + 1) % PEN_COLORS.length;
                    pageView.setZoomMode(PEN_COLORS[colorIndex]);
                    pageView.setPageColor(PEN_COLOR_ORDER[colorIndex]);
                }
                else
                    pageView.setPageIndex(1);
                break;

            case 3: // select
                // The values 1, 2 and 3 passed to setPageIndex for pen, select and eraser are the
                // ones updateButtons compares getPageCount2 against to mark those buttons active.
                pageView.setPageIndex(2);
                break;

            case 2: // eraser
                pageView.setPageIndex(3);
                break;

            case 4: // undo
                // Undo and redo act only while the button lacks FLAG_ACTIVE.
                if (!button.isActive())
                    pageView.undo();
                break;

            case 5: // redo
                if (!button.isActive())
                    pageView.redo();
                break;

            case 6:
                // settings
                ActivityLauncher.startConfigActivity((Activity) view.getContext(), true);
                break;

            case 7: // check
                pageView.reportReason(InkControlListener.CloseReason.ReasonSave);
                break;

            case 8: // shape
                pageView.toggleShapeMode();
                break;
        }

        // Requests a redraw after every click, including ids with no case.
        notifyChanged();
    }

    /**
     * Refreshes each item from the controller, ORing each setter's change result into hasChanged
     * so the listener hears only of real differences.
     */
    public void updateButtons(boolean async)
    {
        boolean hasChanged = false;
        int pageIndex = pageView.getPageCount2();

        for (ToolbarItem button : buttons)
        {
            switch (button.id)
            {
                case 1: // pen
                    hasChanged |= setIconIfChanged((IconButton) button, penIcon, penActiveIcon);
                    hasChanged |= button.setActive(pageIndex == 1);
                    {
                        // A null result from getPenSettings clears the outline; otherwise offset
                        // becomes the outline color and step picks the width: 0 gives 1, 2 gives
                        // 5, anything else 3.
                        PageRange annotationRange = pageView.getPenSettings();
                        if (annotationRange == null)
                            hasChanged |= ((OutlineButton) button).setOutline(0, 0);
                        else
                        {
                            int lineWidth;
                            switch (annotationRange.step)
                            {
                                case 0:
                                    lineWidth = 1;
                                    break;

                                case 2:
                                    lineWidth = 5;
                                    break;

                                default:
                                    lineWidth = 3;
                                    break;
                            }
                            hasChanged |= ((OutlineButton) button).setOutline(annotationRange.offset, lineWidth);
                        }
                    }
                    break;

                case 2: // eraser
                    hasChanged |= setIconIfChanged((IconButton) button, eraserIcon, eraserActiveIcon);
                    hasChanged |= button.setActive(pageIndex == 3);
                    break;

                case 3: // select
                    hasChanged |= setIconIfChanged((IconButton) button, selectIcon, selectActiveIcon);
                    hasChanged |= button.setActive(pageIndex == 2);
                    break;

                case 4: // undo
                    hasChanged |= setIconIfChanged((IconButton) button, undoIcon, undoIcon);
                    // Undo and redo reflect isDirty and isAnnotating through FLAG_SELECTED.
                    hasChanged |= button.setSelected(pageView.isDirty());
                    break;

                case 5: // redo
                    hasChanged |= setIconIfChanged((IconButton) button, redoIcon, redoIcon);
                    hasChanged |= button.setSelected(pageView.isAnnotating());
                    break;

                case 6: // settings
                    hasChanged |= setIconIfChanged((IconButton) button, settingsIcon, settingsIcon);
                    break;

                case 8: // shape
                    // Counts outside 1..6 fall back to the line icon; 3 shows the ellipse, and 0
                    // shows the line while clearing FLAG_SELECTED.
                    int selection = pageView.getSelectionCount();
                    int iconId;
                    switch (selection)
                    {
                        case 1:
                            iconId = R.drawable.ic_shape_rectangle;
                            break;
                        case 2:
                            iconId = R.drawable.ic_shape_circle;
                            break;
                        case 3:
                            iconId = R.drawable.ic_shape_ellipse;
                            break;
                        case 4:
                            iconId = R.drawable.ic_shape_arrow;
                            break;
                        case 5:
                            iconId = R.drawable.ic_shape_line;
                            break;
                        case 6:
                            iconId = R.drawable.ic_shape_triangle;
                            break;
                        default:
                            iconId = R.drawable.ic_shape_line;
                            break;
                    }
                    hasChanged |= setIconIfChanged((IconButton) button, iconId, iconId);
                    hasChanged |= button.setSelected(selection != 0);
                    break;

                case 7: // check
                    hasChanged |= setIconIfChanged((IconButton) button, checkIcon, checkIcon);
                    break;
            }
        }

        if (hasChanged)
            listener.onChanged();
    }

    /**
     * The layout calls must precede layoutButtons, which reads the item sizes they set; each
     * region is laid out horizontally when wider than tall, and a null region leaves its group
     * untouched.
     */
    public void setBounds(Rect bounds, Rect left, Rect bottom)
    {
        topBounds = bounds;
        leftBounds = left;
        bottomBounds = bottom;
        layoutTopGroup();
        layoutLeftGroup();
        layoutBottomGroup();
        if (topBounds != null)
            topGroup.layoutButtons(topBounds.width() > topBounds.height(), topBounds, false);
        if (leftBounds != null)
            leftGroup.layoutButtons(leftBounds.width() > leftBounds.height(), leftBounds, false);
        if (bottomBounds != null)
            bottomGroup.layoutButtons(bottomBounds.width() > bottomBounds.height(), bottomBounds, false);
        notifyChanged();
    }

    /**
     * Top, left, then bottom, so later groups paint over earlier ones where they overlap.
     */
    public void draw(Canvas canvas, float rotationAngle)
    {
        drawGroup(topGroup, canvas, rotationAngle);
        drawGroup(leftGroup, canvas, rotationAngle);
        drawGroup(bottomGroup, canvas, rotationAngle);
    }

    /**
     * Skips hidden or invisible items and those outside the canvas clip. An item draws active when
     * pressed, or when it has FLAG_ACTIVE and its group has no newly pressed item; the group
     * background is painted behind every drawn item either way.
     */
    public void drawGroup(ButtonGroup group, Canvas canvas, float rotationAngle)
    {
        Rect clip = canvas.getClipBounds();
        boolean active;
        for (ToolbarItem button : group.buttons)
        {
            if (button.isHidden() || !button.isVisible())
                continue;

            Rect bounds = button.getBounds();

            if (!Rect.intersects(bounds, clip))
                continue;

            if ((button.isActive() && group.hoveredButton == null) || (button.state & ToolbarItem.FLAG_PRESSED) != 0)
                active = true;
            else
                active = false;

            if (active)
            {
                if (group.background != null)
                {
                    group.background.setBounds(bounds);
                    group.background.draw(canvas);
                }
            }
            else
            {
                if (group.background != null)
                {
                    group.background.setBounds(bounds);
                    group.background.draw(canvas);
                }
            }

            button.drawItem(canvas, active, rotationAngle);
        }
    }

    void notifyChanged()
    {
        listener.onChanged();
    }

    /**
     * Stops at the first group that claims the event, so a claimed ACTION_DOWN never reaches later
     * groups, while ACTION_UP and ACTION_CANCEL, never claimed, reach every group and reset each
     * one.
     */
    public boolean onTouchEvent(MotionEvent event)
    {
        if (topGroup != null && topGroup.onTouchEvent(event))
            return true;
        if (leftGroup != null && leftGroup.onTouchEvent(event))
            return true;
        if (bottomGroup != null && bottomGroup.onTouchEvent(event))
            return true;

        return false;
    }

    @Override
    public void onChanged()
    {

    }

    /**
     * Compares only the normal icon id; when it differs both drawables are loaded and true is
     * returned, with an active id of 0 meaning no active icon.
     */
    boolean setIconIfChanged(IconButton button, int iconId, int activeIconId)
    {
        if (button.iconId != iconId)
        {
            button.setIcon2(iconId, view.getContext().getResources().getDrawable(iconId), activeIconId != 0 ? view.getContext().getResources().getDrawable(activeIconId) : null);
            return true;
        }
        return false;
    }

    /**
     * Every bottom item gets the tile's intrinsic size at 0,0, later moved into bottomBounds by
     * layoutButtons; settingsIcon is set too.
     */
    void layoutBottomGroup()
    {
        if (bottomBounds == null)
            return;

        Resources r = view.getContext().getResources();
        Drawable background;
        if (bottomBounds.height() > bottomBounds.width())
        {
            background = r.getDrawable(PAGE_BUTTONS_TILE);
            settingsIcon = SETTINGS_ICON;
        }
        else
        {
            background = r.getDrawable(PAGE_BUTTONS_TILE);
            settingsIcon = SETTINGS_ICON;
        }

        Rect bounds = new Rect(0, 0, background.getIntrinsicWidth(), background.getIntrinsicHeight());
        bottomGroup.setBounds(bounds);
        bottomGroup.background = background;
    }

    /**
     * Assigns the icon ids of the top group's tools and sizes every top item to the background
     * tile, which layoutButtons then spreads across topBounds.
     */
    void layoutTopGroup()
    {
        if (topBounds == null)
            return;

        Resources r = view.getContext().getResources();
        Drawable background;
        if (topBounds.height() > topBounds.width())
        {
            background = r.getDrawable(PAGE_BUTTONS_TILE);
            penIcon = PEN_ICON;
            penActiveIcon = PEN_ACTIVE_ICON;
            selectIcon = SELECT_ICON;
            selectActiveIcon = SELECT_ACTIVE_ICON;
            eraserIcon = ERASER_ICON;
            eraserActiveIcon = ERASER_ACTIVE_ICON;
            checkIcon = CHECK_ICON;
            rectangleIcon = RECTANGLE_ICON;
            undoIcon = UNDO_ICON;
            redoIcon = REDO_ICON;
        }
        else
        {
            background = r.getDrawable(PAGE_BUTTONS_TILE);
            penIcon = PEN_ICON;
            penActiveIcon = PEN_ACTIVE_ICON;
            selectIcon = SELECT_ICON;
            selectActiveIcon = SELECT_ACTIVE_ICON;
            eraserIcon = ERASER_ICON;
            eraserActiveIcon = ERASER_ACTIVE_ICON;
            checkIcon = CHECK_ICON;
            rectangleIcon = RECTANGLE_ICON;
            undoIcon = UNDO_ICON;
            redoIcon = REDO_ICON;
        }

        Rect bounds = new Rect(0, 0, background.getIntrinsicWidth(), background.getIntrinsicHeight());
        topGroup.setBounds(bounds);
        topGroup.background = background;

    }

    /**
     * Runs after layoutTopGroup in setBounds, assigns undoIcon and redoIcon again, and sizes left
     * items to the tile.
     */
    void layoutLeftGroup()
    {
        if (leftBounds == null)
            return;

        Resources r = view.getContext().getResources();
        Drawable background;

        if (leftBounds.height() > leftBounds.width())
        {
            background = r.getDrawable(PAGE_BUTTONS_TILE);
            undoIcon = UNDO_ICON;
            redoIcon = REDO_ICON;
        }
        else
        {
            background = r.getDrawable(PAGE_BUTTONS_TILE);
            undoIcon = UNDO_ICON;
            redoIcon = REDO_ICON;
        }

        Rect bounds = new Rect(0, 0, background.getIntrinsicWidth(), background.getIntrinsicHeight());
        leftGroup.setBounds(bounds);
        leftGroup.background = background;
    }

    /**
     * Runs once at class load, before any instance exists, so the layout methods can copy these
     * ids.
     */
    static
    {
        PEN_ICON = R.drawable.tool_pen;
        SELECT_ICON = R.drawable.tool_select;
        UNDO_ICON = R.drawable.tool_undo;
        REDO_ICON = R.drawable.tool_redo;
        RECTANGLE_ICON = R.drawable.ic_shape_rectangle;
        ERASER_ICON = R.drawable.tool_eraser;
        SETTINGS_ICON = R.drawable.ic_settings;
        CHECK_ICON = R.drawable.ic_check;
        PEN_ACTIVE_ICON = R.drawable.tool_pen_active;
        SELECT_ACTIVE_ICON = R.drawable.tool_select_active;
        ERASER_ACTIVE_ICON = R.drawable.tool_eraser_active;
        PAGE_BUTTONS_TILE = R.drawable.page_buttons_tile;
    }
}
