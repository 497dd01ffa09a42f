/*
 * Adds an active sign's own sign object to the document on apply and removes it on unapply. The
 * constructor maps the sign's view points into its pdf points. It also counts the signs already on
 * the document's text layer and sets a flag when there are three or more. When built with outside
 * true, it sets nothing else, and apply does nothing.
 */
package com.evernote.skitchkit.operations;

import com.evernote.skitchkit.models.DaltetroDomDocument;
import com.evernote.skitchkit.models.DaltetroDomNode;
import com.evernote.skitchkit.models.DaltetroDomNodeImpl;
import com.evernote.skitchkit.signs.DaltetroDomSign;
import com.evernote.skitchkit.views.active.ActiveSign;
import daltetro.transform.FitMatrix;

/**
 * The SignOperation allows us to undo/redo the creation of a given sign
 * on a dom tree.
 */
public class SignOperation implements UndoableOperation
{

    private DaltetroDomSign mDomSign;
    private DaltetroDomDocument mDocument;
    /**
     * Read by callers through isLimited; apply does not check it.
     */
    private boolean mLimited;
    
    private boolean outSide;

    public SignOperation(final ActiveSign activeSign,
                         final FitMatrix transform,
                         final DaltetroDomDocument document,
                         boolean outside)
    {
    	// Assigns the flag and returns in one step. When outside is true, mDomSign and mDocument
    	// stay null, so the null checks in unapply skip the removal as well.
    	if( (this.outSide = outside) ) return ;
    	
        mDomSign = activeSign.sign;

        mDocument = document;

        mLimited = false;
        
        // map the sign's view points into its pdf points
        transform.mapPoints(mDomSign.getPdfPoints(), mDomSign.getPoints());
        

        DaltetroDomNodeImpl layer = document.getTextLayer();
        if (layer != null)
        {
            // The count runs in the constructor, before this sign is added, so it covers only the
            // signs already present.
            int count = 0;
            for (int i = 0; i < layer.getChildren().size(); i++)
            {
                 // Children are cast one at a time; only DaltetroDomSign instances count.
                 DaltetroDomNode child = (DaltetroDomNode) layer.getChildren().get(i);
                if (child instanceof DaltetroDomSign)
                {
                    count++;
                }
            }

            // three or more signs already on the text layer
            if (count >= 3)
            {
                mLimited = true;
            }
        }
    }

    public boolean isLimited()
    {
        return mLimited;
    }

    @Override
    public void apply()
    {
    	if(outSide)
    		return;
    	
        // containsNode keeps a repeated apply from adding the same sign twice.
        if (mDocument != null && mDomSign != null && !mDocument.containsNode(mDomSign))
        {
            mDocument.add(mDomSign);
        }

    }

    @Override
    public void unapply()
    {
        if (mDocument != null && mDomSign != null)
        {
            mDocument.remove(mDomSign);
        }
    }

    @Override
    public String getAnalyticsString()
    {
        return null;
    }

    @Override
    public boolean shouldAddToBackstack()
    {
        // Not put on the backstack, unlike the shape operations.
        return false;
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

}
