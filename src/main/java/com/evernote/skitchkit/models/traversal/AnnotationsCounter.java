/*
 * Counts annotations in a node tree by riding the DaltetroDomTraverser callbacks and tallying into
 * an AnnotationsCount keyed by class. getAnnotationsCount seeds every bucket with zero, walks from
 * the given node and returns the tally; the execute callbacks only add to buckets seeded there.
 * Vectors and arrows share one bucket, texts have one, each of five known stamp names has its own,
 * and a document counts when its annotation or text layer has children. Page numbers, plain nodes,
 * bitmaps, watermarks and signs are visited but never counted.
 */
package com.evernote.skitchkit.models.traversal;

import com.evernote.skitchkit.models.DaltetroDomArrow;
import com.evernote.skitchkit.models.DaltetroDomBitmap;
import com.evernote.skitchkit.models.DaltetroDomDocument;
import com.evernote.skitchkit.models.DaltetroDomNode;
import com.evernote.skitchkit.models.DaltetroDomPageNumber;
import com.evernote.skitchkit.models.DaltetroDomStamp;
import com.evernote.skitchkit.models.DaltetroDomText;
import com.evernote.skitchkit.models.DaltetroDomVector;
import com.evernote.skitchkit.models.DaltetroDomWaterMark;
import com.evernote.skitchkit.signs.DaltetroDomSign;

import app.annotations.ApprovedStamp;
import app.annotations.ExclaimStamp;
import app.annotations.PerfectStamp;
import app.annotations.QuestionStamp;
import app.annotations.RejectedStamp;

public class AnnotationsCounter extends DaltetroDomTraverser {

	/**
	 * Shared by all callbacks during one walk and replaced by a new object on each
	 * getAnnotationsCount call, so a result already returned is not changed by a later count. It
	 * is null until the first call, so the callbacks must only run from inside
	 * getAnnotationsCount.
	 */
	private AnnotationsCount mNodeTypeCount;

	
	/**
	 * Returns 0 when the layer or its child list is null, so a document missing a layer counts as
	 * empty instead of throwing.
	 */
	private int getAnnotationLayerChildren(DaltetroDomDocument document){
		if((document.getAnnotationLayer() != null) && (document.getAnnotationLayer().getChildren() != null)){
			return document.getAnnotationLayer().getChildren().size();
		}
		return 0;
	}
	
	/**
	 * Same null handling as the annotation layer check.
	 */
	private int getTextLayerChildren (DaltetroDomDocument document) {
		if((document.getTextLayer() != null) && (document.getTextLayer().getChildren() != null)){
			return document.getTextLayer().getChildren().size();
		}
		return 0;
	}
	
    public AnnotationsCounter() {
        super();
    }

    		/**
    		 * Relies on the bucket having been seeded with zero before the walk started.
    		 */
    		@Override
    		public void execute(DaltetroDomVector element) {
    			mNodeTypeCount.put(DaltetroDomVector.class, mNodeTypeCount.get(DaltetroDomVector.class) + 1);
    		}

    		@Override
    		public void execute(DaltetroDomArrow element) {
    			// arrows are counted as vectors
    				mNodeTypeCount.put(DaltetroDomVector.class, mNodeTypeCount.get(DaltetroDomVector.class) + 1);
   		}

    		@Override
    		public void execute(DaltetroDomText element) {
    			mNodeTypeCount.put(DaltetroDomText.class, mNodeTypeCount.get(DaltetroDomText.class) + 1);
    		}

    		/**
    		 * Names are compared exactly, so any variation in case or spelling lands in the
    		 * general DaltetroDomStamp bucket. getStampName must be non-null here, since equals is
    		 * called on it.
    		 */
    		@Override
    		public void execute(DaltetroDomStamp element) {
    			// Each known stamp name has its own bucket. Any other name falls into the
    			// DaltetroDomStamp bucket, so each stamp is counted exactly once.
    			if (element.getStampName().equals("com.evernote.daltetro.perfect")) {
    				mNodeTypeCount.put(PerfectStamp.class, mNodeTypeCount.get(PerfectStamp.class) + 1);
    			}
    			else if (element.getStampName().equals("com.evernote.daltetro.question")) {
    				mNodeTypeCount.put(QuestionStamp.class, mNodeTypeCount.get(QuestionStamp.class) + 1);
    			}
    			else if (element.getStampName().equals("com.evernote.daltetro.rejected")) {
    				mNodeTypeCount.put(RejectedStamp.class, mNodeTypeCount.get(RejectedStamp.class) + 1);
    			}
    			else if (element.getStampName().equals("com.evernote.daltetro.exclaim")) {
    				mNodeTypeCount.put(ExclaimStamp.class, mNodeTypeCount.get(ExclaimStamp.class) + 1);
    			}
    			else if (element.getStampName().equals("com.evernote.daltetro.approved")) {
    				mNodeTypeCount.put(ApprovedStamp.class, mNodeTypeCount.get(ApprovedStamp.class) + 1);
    			} else {
    				mNodeTypeCount.put(DaltetroDomStamp.class, mNodeTypeCount.get(DaltetroDomStamp.class) + 1);
    			}   			
    		}

    		/**
    		 * These empty overrides keep page numbers, plain nodes, bitmaps, watermarks and signs
    		 * out of every bucket.
    		 */
    		@Override
    		public void execute(DaltetroDomPageNumber element) {
    		}
    		   		    		
    		@Override
    		public void execute(DaltetroDomNode element) {
    		}
    		
    		@Override
    		public void execute(DaltetroDomBitmap element) {
    		}

    		@Override
    		public void execute(DaltetroDomWaterMark element) {
    		}

			@Override
			public void execute(DaltetroDomSign element) {
				
			}

    		/**
    		 * Synchronized because the walk writes the shared field; concurrent calls on one
    		 * instance would otherwise mix their counts. Example: a document whose annotation
    		 * layer holds an arrow, a vector and an approved stamp, if the walk reaches them,
    		 * yields vector 2, approved 1, document 1 and every other bucket 0.
    		 */
    		public synchronized AnnotationsCount getAnnotationsCount(DaltetroDomNode content) {    
    			
    			// Initialization
    			mNodeTypeCount = new AnnotationsCount();
    			// Each bucket a callback reads is seeded here; a bucket added to a callback must
    			// also be seeded, or it has no starting value.
    			mNodeTypeCount.put(DaltetroDomVector.class, 0);
    			mNodeTypeCount.put(DaltetroDomText.class, 0);
    			mNodeTypeCount.put(DaltetroDomStamp.class, 0);
    			mNodeTypeCount.put(ApprovedStamp.class, 0);
    			mNodeTypeCount.put(RejectedStamp.class, 0);
    			mNodeTypeCount.put(ExclaimStamp.class, 0);    			    			
    			mNodeTypeCount.put(PerfectStamp.class, 0);
    			mNodeTypeCount.put(QuestionStamp.class, 0);
    			mNodeTypeCount.put(DaltetroDomDocument.class, 0);
    			
    			// Nodes traversing
       			traverseNodes(content);
    			
    			return mNodeTypeCount;
    		 } 
    		
    		@Override
    		protected void traverseNodes(DaltetroDomNode node) {
	        	// A document with a null annotation layer and one text layer child gives 0 + 1,
	        	// which is nonzero, so it is counted.
	        	if ((node instanceof DaltetroDomDocument) &&
	            		((getAnnotationLayerChildren((DaltetroDomDocument) node) != 0) || getTextLayerChildren((DaltetroDomDocument) node) != 0)) {
	        		mNodeTypeCount.put(DaltetroDomDocument.class, mNodeTypeCount.get(DaltetroDomDocument.class) + 1);
	        	}
	        	// The base walk runs for every node, whether or not a document was counted.
	        	super.traverseNodes(node);	            
	        }   	
}
