/*
 * Implements a pen stroke whose ink "dries": once drawing stops, a background task fades the
 * stroke's alpha up to opaque over the canvas model's drying time and then turns the wet path into
 * a normal PenDrawingTool through an undoable operation on the Handler's thread. New touch points
 * that arrive while it dries cancel the task and restore the original color, so drawing carries on
 * in the same stroke. removeFromView and the manager's clearStroke detach the stroke, and the
 * volatile mShouldBeRemoved flag tells a running drying loop to stop. commitStroke is guarded so
 * that it takes effect only once.
 */
package com.evernote.skitchkit.views.active.wetpen;

import android.os.Handler;
import android.view.MotionEvent;

import androidx.annotation.UiThread;

import app.canvas.CanvasModel;
import app.markup.PathData;

import bitmaputil.ThreadRegistry;

import com.evernote.skitchkit.models.DaltetroDomColor;
import com.evernote.skitchkit.models.traversal.DaltetroCurrentDrawingVisitor;
import com.evernote.skitchkit.models.traversal.DaltetroDomVisitor;
import com.evernote.skitchkit.models.traversal.Traversable;
import com.evernote.skitchkit.operations.UndoableOperation;
import com.evernote.skitchkit.operations.ToolVisitor;
import com.evernote.skitchkit.views.DaltetroActiveDrawingView;
import com.evernote.skitchkit.views.active.PathDrawingTool;
import com.evernote.skitchkit.views.active.PenDrawingTool;
import com.evernote.skitchkit.views.active.TouchSample;

import daltetro.style.ColorPreset;
import daltetro.style.ToolType;

/**
 * Pen drawing tool which can dry and be discarded
 */
public class WetPenStroke extends PathDrawingTool {
    /**
     * Handler built in the constructor with no Looper argument, so posted commits run on the
     * thread that created the stroke.
     */
    private Handler mHandler;
    private DryingTask mDryingThread;
    private boolean mIsDrying;
    private volatile boolean mShouldBeRemoved;
    private DaltetroDomColor mOriginalColor;

    /**
     * Takes the highlighter variant of the selected color and the matrix-adjusted line width; if
     * the resulting color is null, it falls back to pink.
     */
    WetPenStroke(CanvasModel daltetroViewState) {
        mHandler = new Handler();
        mShouldBeRemoved = false;
        setStrokeColor(new DaltetroDomColor(daltetroViewState.getCurrentlySelectedColor().getHighlighterColor()));
        setLineWidth(daltetroViewState.getMatrixAdjustedLineWidth());
        if (getStrokeColor() == null) {
            setStrokeColor(new DaltetroDomColor(ColorPreset.PINK));
        }
    }

    @Override
    public void acceptProducerVisitor(ToolVisitor producer) {
        producer.visitWetPen(this);
    }

    /**
     * Holds the mPath monitor while the visitor runs, so the visitor sees the path as a whole.
     */
    @Override
    public void acceptVisitor(DaltetroCurrentDrawingVisitor visitor) {
        synchronized (mPath) {
            visitor.execute(this);
        }
    }

    /**
     * Copies the path into a new PathData and shares the current stroke color object, producing
     * the permanent pen tool that gets committed.
     */
    public PenDrawingTool extractDrawnPenView() {
        PenDrawingTool penView = new PenDrawingTool();
        penView.setStrokeColor(getStrokeColor());
        penView.setEnumerablePath(new PathData(getEnumerablePath()));
        penView.setLineWidth(this.getLineWidth());
        return penView;
    }

    /**
     * Stops the path update thread if the stroke is garbage collected before it is committed.
     */
    @Override
    protected void finalize() throws Throwable {
        killPathUpdateThread();
        super.finalize();
    }

    public DaltetroDomColor getWetColor() {
        return mOriginalColor;
    }

    public boolean isDrying() {
        return mIsDrying;
    }

    /**
     * Drawing again during drying cancels the task, so neither the task's run nor onRunFinished
     * will post a commit. The original color comes back, and this sample is flagged true, like the
     * first point of a tap.
     */
    @Override
    public void onNewPoint(MotionEvent event, MotionEvent sampledOrRawMotionEvent, float normalizedPressure, float size, Traversable modelToViewTransform) {
        if (mIsDrying) {
            mIsDrying = false;
            if (mDryingThread != null) {
                mDryingThread.cancel();
            }
            setStrokeColor(mOriginalColor);
            TouchSample sample = new TouchSample(sampledOrRawMotionEvent, true);
            addDrawingPoint(sample);
        } else {
            TouchSample s = new TouchSample(sampledOrRawMotionEvent, false);
            addDrawingPoint(s);
        }
    }

    /**
     * A tap adds three points at (x,y), (x+1,y) and (x,y+1), so it leaves a tiny path instead of a
     * single point.
     */
    @Override
    public void onSingleTapUp(MotionEvent event) {
        if (mIsDrying) {
            mIsDrying = false;
            if (mDryingThread != null) {
                mDryingThread.cancel();
            }
            setStrokeColor(mOriginalColor);
        }

        addDrawingPoint(new TouchSample(event.getX(), event.getY(), true));
        addDrawingPoint(new TouchSample(event.getX()+1, event.getY(), false));
        addDrawingPoint(new TouchSample(event.getX(), event.getY()+1, false));
    }

    /**
     * The flag is read by the drying loop on another thread, which stops on its next check;
     * clearing the manager lets the next getOrCreateStroke build a fresh stroke.
     */
    public void removeFromView() {
        mShouldBeRemoved = true;
        WetPenManager.getInstance().clearStroke();

        if (mDryingThread != null) {
            mDryingThread.cancel();
        }
    }

    /**
     * Keeps mOriginalColor in step with every color change, so getWetColor and the post-drying
     * restore use the last color set.
     */
    @Override
    public void setStrokeColor(DaltetroDomColor strokeColor) {
        super.setStrokeColor(strokeColor);
        mOriginalColor = strokeColor;
    }

    /**
     * Does nothing while already drying. commitStroke is posted to the Handler's thread both from onRunFinished and
     * from DryingTask.run; only the first call takes effect.
     */
    public void startDrying(DaltetroActiveDrawingView currentDrawingView) {
        if (mIsDrying) {
            return;
        }

        mIsDrying = true;

        final DryingTask task = new DryingTask(this, currentDrawingView);
        mDryingThread = task;
        // onRunFinished still posts a commit after run ends, unless cancel() has cleared
        // task.drying; the committed flag stops a second commit when run has already posted one.
        ThreadRegistry.StoppableThread dryAndDie = new ThreadRegistry.StoppableThread(task) {

            @Override
            public void onRunFinished() {
                if (task.drying) {
                    mHandler.post(task::commitStroke);
                }
            }

        };
        dryAndDie.start();
    }

    public void stopDrying() {
        mIsDrying = false;
    }

    @Override
    public void finish() {

    }

    /**
     * Wipes all of the state from the pen tool that has to do with
     * an delayed drawing operation
     */
    @Override
    public void wipeDelayedDrawingState() {
        removeFromView();
    }

    /**
     * One drying attempt. The drying flag is volatile because cancel() is called from the UI
     * thread while the loop reads it on the worker thread.
     */
    private class DryingTask implements Runnable {
        private WetPenStroke owner;
        private CanvasModel viewState;
        private long dryingTimeMillis;
        private DaltetroActiveDrawingView view;
        private DaltetroDomVisitor visitor;
        private boolean committed = false;
        private volatile boolean drying = true;

        /**
         * With a null view, viewState and visitor stay null and dryingTimeMillis stays 0.
         */
        public DryingTask(WetPenStroke owner, DaltetroActiveDrawingView view) {
            this.owner = owner;
            this.view = view;
            if (view != null) {
                viewState = view.getSketchState();
                dryingTimeMillis = viewState.getWetInkDryingTime();
                visitor = view.getRenderer();
            }
        }

        public void cancel() {
            drying = false;
        }

        /**
         * Restores full alpha and frees the manager slot. It then builds the pen copy with the
         * original color and stops the path thread, lets the view's operation producer turn the
         * copy into an operation, and applies it. Afterwards it pushes the operation to the undo
         * stack and clears the current drawing view according to the operation's flags. If the pen
         * tool is still selected, the default tool comes back.
         */
        @UiThread
        synchronized public void commitStroke() {
            if (committed) {
                return;
            }
            committed = true;

            owner.getStrokeColor().setAlpha(1.0f);
            WetPenManager.getInstance().clearStroke();

            PenDrawingTool penView = extractDrawnPenView();
            penView.setStrokeColor(mOriginalColor);
            penView.finish();
            killPathUpdateThread();
            UndoableOperation operation = view.getOperationProducer().produceOperation(penView);
            operation.apply();

            if (operation.shouldAddToBackstack()) {
                viewState.addOperationToUndoStack(operation);
            }
            if (operation.shouldRemoveCurrentDrawingViewWithDelay()) {
                view.clearCurrentDrawingDelayed();
            } else if (operation.shouldRemoveCurrentDrawingViewImmediately()) {
                view.clearCurrentDrawing();
            }

            if (viewState.getCurrentlySelectedTool() == ToolType.PEN) {
                viewState.setDefaultToolAfterMark();
            }

            forceRedrawDrawnVector();
        }

        /**<p>
         * Simulates gradually drying ink, redrawing the stroke as its alpha changes.
         * </p>
         *
         * @return true once the total drying time has passed; false if drying was stopped
         * or the stroke was removed before that.
         */
        public boolean waitUntilDried() {
            // Worked example with dryingTimeMillis 1100: alpha changes only once elapsed passes
            // 1100/1.1 = 1000 ms; at 1050 ms it is 1050/1100*0.6+0.4, about 0.97, and it nears 1.0
            // at 1100. With 0 ms the loop is skipped and true is returned.
            long startTime = System.currentTimeMillis();
            long elapsedTime = System.currentTimeMillis() - startTime;
            boolean firstRun = true;

            while (elapsedTime < dryingTimeMillis && drying && !mShouldBeRemoved) {
                DaltetroDomColor color = getStrokeColor();
                if (color == null) {
                    color = mOriginalColor;
                }

                elapsedTime = (System.currentTimeMillis() - startTime);

                if (elapsedTime > dryingTimeMillis / 1.1f) {
                    color.setAlpha(1f * (elapsedTime) / dryingTimeMillis * 0.6f + 0.4f);
                }

                forceRedrawDrawnVector();

                // The first pass redraws at once; later passes sleep 50 ms, and only while another
                // pass is still due.
                if (firstRun) {
                    firstRun = false;
                } else {
                    try {
                        if (elapsedTime < dryingTimeMillis &&  drying && !mShouldBeRemoved) {
                            Thread.sleep(50);
                        }
                    } catch (InterruptedException e) {
                    }
                }
            }

            // A cancelled drying leaves the stroke at 0.4 alpha, the low end of the fade formula.
            if (!drying) {
                owner.getStrokeColor().setAlpha(0.4f);
            }

            return !(elapsedTime < dryingTimeMillis);
        }

        @Override
        public void run() {
            if (waitUntilDried()) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        commitStroke();
                    }
                });
            }
        }
    }
}
