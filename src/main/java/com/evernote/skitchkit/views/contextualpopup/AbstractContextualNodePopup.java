/*
 * Base class for the small popups shown next to a selected canvas node: the constructor inflates
 * the given layout into this frame and then calls the subclass's bindViews. It also holds the
 * canvas model that subclasses use for undo and style state.
 */
package com.evernote.skitchkit.views.contextualpopup;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import app.canvas.CanvasModel;

public abstract class AbstractContextualNodePopup extends FrameLayout {

    private int layoutRes;
    private CanvasModel viewState;

    public AbstractContextualNodePopup(Context context, int layoutRes) {
        super(context);
        this.layoutRes = layoutRes;
        inflateLayout();
    }

    public abstract void applyCaretStyle();

    protected abstract void bindViews();

    /**
     * Runs inside the superclass constructor, before subclass fields are assigned, so bindViews
     * must not rely on them.
     */
    private void inflateLayout() {
        LayoutInflater.from(getContext()).inflate(layoutRes, this);
        bindViews();
    }

    public CanvasModel getViewState() {
        return viewState;
    }

    public void setViewState(CanvasModel viewState) {
        this.viewState = viewState;
    }
}
