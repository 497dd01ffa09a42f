/*
 * Builds a new stamp node from the active custom stamp and adds or removes it on redo and undo.
 * The constructor maps the stamp's frame into document coordinates and copies the tail angle and
 * name. It gives the stamp a random GUID, and the stamp pack loaded for the active stamp fills in
 * the rest. The mapped frame also serves as the bounds.
 */
package com.evernote.skitchkit.operations;

import android.graphics.RectF;

import app.daltetro.DaltetroNames;
import com.evernote.skitchkit.models.DaltetroDomDocument;
import com.evernote.skitchkit.models.DaltetroDomRect;
import com.evernote.skitchkit.models.DaltetroDomStamp;
import com.evernote.skitchkit.models.DaltetroDomStampImpl;
import com.evernote.skitchkit.views.active.ActiveCustomStamp;
import daltetro.transform.FitMatrix;
import app.stamp.StampPackLoader;

import java.util.UUID;

/**
 * The StampOperation allows us to undo/redo the stamping of the screen with the selected stamp image
 */
public class StampOperation implements BoundedOperation, UndoableOperation
{
    private DaltetroDomStamp mStamp;
    private DaltetroDomDocument mDocument;
    /**
     * Transient: it is not serialized and reads back as null.
     */
    private transient RectF bounds;

    public StampOperation(final ActiveCustomStamp activeStamp,
                          final FitMatrix transform,
                          final DaltetroDomDocument document,
                          final StampPackLoader stampPackLoader)
    {
        DaltetroDomRect srcRect = activeStamp.getFrame();
        // The mapping is done on destRect, built from the frame, and not on the frame object the
        // active stamp returned.
        DaltetroDomRect destRect = new DaltetroDomRect(srcRect);
        transform.mapRect2(destRect);

        final DaltetroDomStamp stamp = new DaltetroDomStampImpl();

        stamp.setFrame(destRect);

        stamp.setTailAngleInDegrees(activeStamp.getTailAngleInDegrees());

        stamp.setStampName(activeStamp.getStampName());

        // A new random GUID on each construction; redo reuses the same stamp, so its GUID stays
        // the same.
        stamp.setGuid(UUID.randomUUID());

        // The stamp pack for this active stamp completes the stamp before it is stored.
        stampPackLoader.getPackFor(activeStamp).fillStamp(stamp);

        mStamp = stamp;

        mDocument = document;

        // Bounds are the mapped frame, in document coordinates.
        bounds = destRect.getRectF();
    }

    @Override
    public void apply()
    {
        if (mDocument != null && mStamp != null)
        {
            mDocument.add(mStamp);
        }
    }

    @Override
    public void unapply()
    {
        if (mDocument != null && mStamp != null)
        {
            mDocument.remove(mStamp);
        }
    }

    @Override
    public boolean shouldAddToBackstack()
    {
        return true;
    }

    @Override
    public boolean shouldRemoveCurrentDrawingViewImmediately()
    {
        return false;
    }

    @Override
    public boolean shouldRemoveCurrentDrawingViewWithDelay()
    {
        return true;
    }

    @Override
    public boolean shouldResetToDefaultTool()
    {
        return true;
    }

    @Override
    public String getAnalyticsString()
    {
        // The analytics name is derived from the stored stamp on each call.
        return new DaltetroNames().stampName(mStamp);
    }

	@Override
	public RectF getDomBounds()
	{
		return this.bounds;
	}
}
