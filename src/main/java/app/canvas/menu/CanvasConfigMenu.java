/*
 * Turns six collapsible containers from the activity's layout into one menu and keeps its two
 * groups in step: the tool side (tool, stamp, shape, pen) and the attribute side (color, size).
 * The menu listens for every container opening or closing. Opening one group shows the other, and
 * closing one group deactivates and resets the other. Each event is then passed on to the outer
 * listener. Closing the color container saves the current color and size, and opening it again can
 * apply that saved pair. Call bindViewState and attachStateController before any container opens
 * or closes, because the color paths use both without null checks.
 */
package app.canvas.menu;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.evernote.skitchkit.R;
import com.evernote.skitchkit.views.menu.AttributeCanvasConfigCollapsibleContainer;
import com.evernote.skitchkit.views.menu.CanvasConfigCollapsibleContainer;
import com.evernote.skitchkit.views.menu.PenToolCanvasConfigCollapsibleContainer;
import com.evernote.skitchkit.views.menu.ShapeToolCanvasConfigCollapsibleContainer;
import com.evernote.skitchkit.views.menu.SizeCanvasConfigCollapsibleContainer;
import com.evernote.skitchkit.views.menu.StampToolCanvasConfigCollapsibleContainer;
import com.evernote.skitchkit.views.menu.ToolCanvasConfigCollapsibleContainer;

import java.util.ArrayList;

import app.canvas.CanvasModel;
import daltetro.style.ColorPreset;
import daltetro.style.Size2;
import daltetro.style.ToolType;

public  class CanvasConfigMenu implements OpenCloseListener {

    /**
     * Outer listener; it gets every open and close event after this menu has done its own work.
     */
    private OpenCloseListener listener;

    /**
     * Holds the containers in the order tool, stamp, shape, color, size, pen, and every bulk
     * method walks them in that order.
     */
    private ArrayList<CanvasConfigView> containers  = new ArrayList<>();
    private ToolCanvasConfigCollapsibleContainer toolContainer;
    private StampToolCanvasConfigCollapsibleContainer stampContainer;
    private ShapeToolCanvasConfigCollapsibleContainer shapeContainer;
    private AttributeCanvasConfigCollapsibleContainer colorContainer;
    private SizeCanvasConfigCollapsibleContainer sizeContainer;
    private PenToolCanvasConfigCollapsibleContainer penContainer;

    /**
     * Set by attachStateController; only the color reopen path in onContainerOpened uses it.
     */
    private CanvasToolController stateController;

    /**
     * Color and size saved when the color container closes. They stay null until that first close,
     * which skips the reapply block in onContainerOpened.
     */
    private ColorPreset savedColor;
    private Size2 savedSize;

    private CanvasModel viewState;

    /**
     * Passes setToNull as true, which leaves the pan tool enabled on every container.
     */
    public CanvasConfigMenu(Activity activity, OpenCloseListener openCloseListener){
        this(activity, openCloseListener, true);
    }

    /**
     * With setToNull false, the pan tool is disabled on the four tool-side containers. Each
     * findViewById result is used without a null check.
     */
    public CanvasConfigMenu(Activity activity, OpenCloseListener openCloseListener, boolean setToNull){
        super();

        //Initialize containers with the appropriate ids.
        toolContainer = activity.findViewById(R.id.tool_canvas_config);
        containers.add(toolContainer);
        stampContainer = activity.findViewById(R.id.stamp_tool_dot);
        containers.add(stampContainer);
        shapeContainer = activity.findViewById(R.id.vector_tool_dot);
        containers.add(shapeContainer);
        colorContainer = activity.findViewById(R.id.color_canvas_config);
        containers.add(colorContainer);
        sizeContainer = activity.findViewById(R.id.size_dot);
        containers.add(sizeContainer);
        penContainer = activity.findViewById(R.id.pen_highlight_tool_dot);
        // Reads "last_highlight_pref" from the default shared preferences (false if unset) to set
        // pen auto-highlight before the pen container joins the list.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
        penContainer.setAutoHighlightColor(pref.getBoolean("last_highlight_pref", false));
        containers.add(penContainer);

        // Must run after all six containers are added, because registerListener only walks the
        // list as it stands at this moment.
        this.registerListener(this);
        this.listener = openCloseListener;

        if(!setToNull) {
            toolContainer.disablePanTool();
            shapeContainer.disablePanTool();
            penContainer.disablePanTool();
            stampContainer.disablePanTool();
        }

    }

    private void registerListener(OpenCloseListener o){
        for(CanvasConfigView c : containers){
            c.setOpenCloseListener(o);
        }
    }

    /**
     * Opening color or size shows the four tool-side containers, then any color-restore step runs,
     * and finally the event is forwarded.
     */
    @Override
    public void onContainerOpened(CanvasConfigCollapsibleContainer c){
        //Shows the tool containers when the Color or Size dots are clicked.

        if(c == colorContainer || c == sizeContainer){
            toolContainer.show();
            stampContainer.show();
            shapeContainer.show();
            penContainer.show();
        }
        // Opening the tool container always shows color and size. Opening stamp, shape or pen
        // shows them only while the tool container is closed. Either way every container is then
        // refreshed.
        if(c == toolContainer || ( (c == stampContainer || c == shapeContainer || c == penContainer) && !toolContainer.isOpen() )){
            colorContainer.show();
            sizeContainer.show();
            refreshAll(); //Condition: if the container is toolCanvasConfig.
        }

        // Uses reference comparison. Example: red and small were saved, and the user has since
        // picked blue. The saved red and small go back into the model and onto the active node,
        // blue is restored, and applyInteraction(red, small) gets the saved pair as the old values
        // for its ColorChangeOperation.
        if(c == colorContainer && savedColor != null && savedSize != null && (savedColor != viewState.getCurrentlySelectedColor() || savedSize != viewState.getCurrentSize())) {
            ColorPreset color = viewState.getCurrentlySelectedColor();
            Size2 size = viewState.getCurrentSize();

            viewState.setCurrentlySelectedColor(savedColor);
            viewState.setSize(savedSize);

            stateController.applyColorToActiveNode();
            stateController.applyToActiveNode();

            viewState.setCurrentlySelectedColor(color);
            viewState.setSize(size);

            stateController.applyInteraction(savedColor, savedSize);

        }

        // Forwarded last, so the outer listener sees containers that are already shown, refreshed
        // or restored.
        listener.onContainerOpened(c);

    }

    /**
     * Each group deactivates the other group first and then resets its state.
     */
    @Override
    public void onContainerClosed(CanvasConfigCollapsibleContainer c){

        if(c == toolContainer || c == stampContainer || c == shapeContainer || c == penContainer) {
            colorContainer.deactivate();
            sizeContainer.deactivate();

            colorContainer.resetState();
            sizeContainer.resetState();
        }
        if(c == colorContainer || c == sizeContainer){
            toolContainer.deactivate();
            stampContainer.deactivate();
            shapeContainer.deactivate();
            penContainer.deactivate();

            toolContainer.resetState();
            stampContainer.resetState();
            shapeContainer.resetState();
            penContainer.resetState();
        }

        // Only closing the color container takes the snapshot; closing the size container does
        // not, even though size is saved too.
        if(c == colorContainer) {
            savedColor = viewState.getCurrentlySelectedColor();
            savedSize = viewState.getCurrentSize();
        }

        listener.onContainerClosed(c);
    }

    public void activateAll(){
        for(CanvasConfigView c : containers){
            c.activate();
        }
    }

    public void deactivateAll(){
        for(CanvasConfigView c : containers){
            c.deactivate();
        }
    }

    public void applyStateAll() {
        for(CanvasConfigView c : containers) {
            c.applyState();
        }
    }

    /**
     * Does nothing before bindViewState. The model is updated first. Color and size only leave
     * read-only mode, while the other four containers select the tool.
     */
    public void selectTool(ToolType e){

        if(viewState == null) return;

        viewState.setCurrentlySelectedTool(e);

        toolContainer.selectTool(e);
        stampContainer.selectTool(e);
        shapeContainer.selectTool(e);
        colorContainer.exitReadOnlyMode();
        sizeContainer.exitReadOnlyMode();
        penContainer.selectTool(e);
    }

    public void resetAll(){
        for(CanvasConfigView c : containers){
            c.resetState();
        }
    }

    public void refreshAll(){
        for(CanvasConfigView c : containers) {
           c.refreshState();
        }
    }

    /**
     * Kept for the color reopen path and also set as every container's state listener.
     */
    public void attachStateController(CanvasToolController s) {
        this.stateController = s;
        for(CanvasConfigView c : containers) {
            c.setStateChangedListener(s);
        }
    }

    /**
     * Read-only counterpart of selectTool, with the same null guard and the model updated first.
     */
    public void selectReadOnlyTool(ToolType e) {

        if(viewState == null) return;

        viewState.setCurrentlySelectedTool(e);

        toolContainer.setToReadOnlyMode(e);
        stampContainer.setToReadOnlyMode(e);
        shapeContainer.setToReadOnlyMode(e);

        colorContainer.setToReadOnlyMode();
        sizeContainer.setToReadOnlyMode();
        penContainer.setToReadOnlyMode(e);

    }

    /**
     * Each container gets the same model instance that the color paths read.
     */
    public void bindViewState(CanvasModel canvas) {
        this.viewState = canvas;
        for(CanvasConfigView c : containers) {
            c.setViewState(viewState);
        }
    }

    public void showAll(){
        for(CanvasConfigView c : containers) {
            c.show();
        }
    }


}
