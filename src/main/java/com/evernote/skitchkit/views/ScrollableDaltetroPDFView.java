/*
 * Hosts a scrolling column of PDFPageView pages and attaches to each one the DaltetroDomDocument
 * with the same page number from a multipage document. Page views get their documents when they
 * are built, or when the multipage document is set after all views exist. A page with no document
 * gets one built lazily by getDocumentAt from the PDF page size, with a page number node added.
 * getPageNode and getNodeAt combine the vertical scroll, the horizontal container scroll and the
 * centring offset into per-page transforms. Page number alignment, page direction and watermark
 * changes are pushed into every existing page view.
 */
package com.evernote.skitchkit.views;

import app.markup.DocumentView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import app.pdfview.PdfBitmapHost;

import pageproducer.PageProducer;

import com.evernote.pdf.views.ScrollablePDFView;
import com.evernote.skitchkit.models.DaltetroDomColor;
import com.evernote.skitchkit.models.DaltetroDomDocument;
import com.evernote.skitchkit.models.DaltetroDomDocumentImpl;
import com.evernote.skitchkit.models.DaltetroDomFont;
import com.evernote.skitchkit.models.DaltetroDomNode;
import com.evernote.skitchkit.models.DaltetroDomPageNumber;
import com.evernote.skitchkit.models.DaltetroDomPageNumberImpl;
import com.evernote.skitchkit.models.DaltetroDomPoint;
import com.evernote.skitchkit.models.DaltetroDomRect;
import com.evernote.skitchkit.models.DaltetroDomWaterMark;
import com.evernote.skitchkit.models.DaltetroDomWaterMarkImpl;
import com.evernote.skitchkit.models.DaltetroMultipageDomDocument;
import com.evernote.skitchkit.models.DaltetroPageDirection;
import com.evernote.skitchkit.models.DaltetroPageNumberAlignment;
import com.evernote.skitchkit.models.DaltetroPageSize;
import com.evernote.skitchkit.models.DaltetroTextStyle;
import com.evernote.skitchkit.signs.VectorSignPackLoader;

import bitmaputil.DisplayUtils;

import pdfcache.CacheEntry;

import app.stamp.StampPackLoader;

import daltetro.style.ColorPreset;

import daltetro.transform.FitMatrix;

/**
 * A ScrollablePDFView that shows a Daltetro document on each of its PDF pages.
 */
public class ScrollableDaltetroPDFView extends ScrollablePDFView implements DocumentView {

	// when non-null, the next layout scrolls to this fraction of the total page height
	private Float scrollFraction;
	
	/**
	 * Pages are 1-based in this document and 0-based in the page container, so page n belongs to
	 * view n - 1.
	 */
	private DaltetroMultipageDomDocument multipageDocument;
    
    /**
     * Inset of a page number's origin from the left, right or bottom frame edge.
     */
    private final int pageGap = 60;

    /**
     * The pack loaders reach only page views created after they are set, in createPageView.
     */
    private StampPackLoader stampPackLoader;
    private VectorSignPackLoader signPackLoader;
    /**
     * Becomes true once any page bitmap has been delivered; nothing here resets it.
     */
    private boolean documentLoaded;

	public ScrollableDaltetroPDFView(Context context) {
		super(context);
	}
	
	public ScrollableDaltetroPDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollableDaltetroPDFView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    
    @Override
	protected void addPageViews() {
		super.addPageViews();
		// Documents set before the views existed are attached now.
		if (multipageDocument != null) {
			applyPageDocuments();
		}		
	}
	
	@Override
	protected void onLayout (boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// apply the pending scroll fraction now that the pages are laid out.
		try {
			if (scrollFraction != null) {
				int height = 0;
				// Sums the measured heights of all page views. For three 1000-pixel pages and a
				// fraction of 0.5 the target is 1500, and the page hit at that offset is
				// requested.
				for(int i=0; i<pageContainer.getChildCount(); i++) {
					height += pageContainer.getChildAt(i).getMeasuredHeight();
				}
				int newScrollY = (int) (scrollFraction * height);
				// An IllegalArgumentException from these calls is swallowed so layout still
				// completes.
				scrollTo(0, newScrollY);
				requestPage(findHitIndex(0, newScrollY));
			}
		} catch (IllegalArgumentException e) {
		    // ignored
		}
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// Any scroll change, whether from the user or from the scrollTo in onLayout, drops the
		// pending fraction so it stops overriding the position.
		scrollFraction = null;
		super.onScrollChanged(l, t, oldl, oldt);
	}
	
	@Override
	public PDFPageView getPageView(int index) {
		// Relies on every page view being a PDFPageView, as createPageView builds them.
		return (PDFPageView) super.getPageView(index);
	}

	// vertical scroll to a page
	public void scrollToPage(int pageNumber) {
		// Scrolls to the offset getPagesHeight gives for this index and requests that page.
		int scrollTo = getPagesHeight(pageNumber);
		scrollTo(0, scrollTo);
		requestPage(pageNumber);
	}

	/**
	 * Invalidates one page; an IllegalArgumentException from the lookup is printed and swallowed.
	 */
	public void refreshPage(int i) {
	    try {
	        getPageView(i).redraw();
	    } catch (IllegalArgumentException e) {
	        e.printStackTrace();
	    }
	}

	public void setScrollFraction(float scrollFraction) {
		this.scrollFraction = scrollFraction;
	}

    public void setMultipageDocument(DaltetroMultipageDomDocument multipageDocument) {
        this.multipageDocument = multipageDocument;
        // Applies at once only when views exist for every page; otherwise addPageViews applies it
        // once the views are built.
        if (this.multipageDocument != null && pageContainer != null) {
            if (pageContainer.getChildCount() >= this.multipageDocument.getNumberOfPages()) {
                applyPageDocuments();
            }
        }
    }

	private void applyPageDocuments() {
		if(multipageDocument == null) return;
		
		for(DaltetroDomNode node : multipageDocument.getChildren()) {
			try {
				DaltetroDomDocument doc = (DaltetroDomDocument)node;
				// Children without a page number are skipped, and children that are not documents
				// are dropped by the ClassCastException handler.
				if(doc.getPageNumber() == null) continue;
				int index = doc.getPageNumber() - 1;
				PDFPageView pageView = getPageView(index);
				pageView.setDocument(doc);
			}catch(ClassCastException e) {
				e.printStackTrace();
			}
		}	
	}

	/**
	 * Finishes the page producer and recycles every page view's bitmap. Afterwards
	 * PDFPageView.onDraw skips those recycled bitmaps, so pages draw only their documents.
	 */
	public void release() {
		if (getPdfProducer() != null) {
			getPdfProducer().finish();
		}
		for (int i = 0; i < getPageCount(); i++) {
			PDFPageView pageView = getPageView(i);
			if (pageView != null) {
				CacheEntry entry = pageView.getPDFBitmap();
				if (entry != null) {
					Bitmap bitmap = entry.getBitmap();
					if (bitmap != null) {
						bitmap.recycle();
					}
				}
			}
		}
	}
	
	@Override
	public void draw(Canvas canvas) {
		// Saving and restoring around super.draw keeps canvas state changes made while drawing
		// from leaking to the caller.
		canvas.save();
		super.draw(canvas);
		canvas.restore();
	}

    public boolean isDocumentLoaded()
    {
        return documentLoaded;
    }

    public void setSignPackLoader(VectorSignPackLoader signPackLoader) {
    	this.signPackLoader = signPackLoader;
    }

    public void setStampPackLoader(StampPackLoader stampPackLoader) {
    	this.stampPackLoader = stampPackLoader;
    }

	@Override
	public PDFPageView createPageView(int width, int height) {
		PDFPageView pageView = new PDFPageView(getContext());
		// PDFPageView.setPageDirection computes the page height from the explicit width set here.
		pageView.setLayoutParams(new ViewGroup.LayoutParams(width, height));
		if (stampPackLoader != null) {
			pageView.getSketchState().setStampPackLoader(stampPackLoader);
		}
		if (signPackLoader != null) {
			pageView.getSketchState().setSignPackLoader(signPackLoader);
		}
		return pageView;
	}
	
	public DaltetroMultipageDomDocument getMultipageDocument() {
		return multipageDocument;
	}

    @Override
    public boolean isPointVisible(PointF pagePoint)
    {
        // Tests the point's x and y with isTouchOnPage.
        return isTouchOnPage(pagePoint.x, pagePoint.y);
    }

    @Override
    public void setPageBitmap(int pageIndex, CacheEntry bitmap)
    {
        super.setPageBitmap(pageIndex,bitmap);
        documentLoaded = true;
    }

    public int[] getCurrentPageSize(){
        int dimensions[] = new int[2];
        // Returns {0, 0} when there is no current page view or it has no view.
        PdfBitmapHost host = getCurrentPageView();
        if (host != null && host.getView() != null){
            dimensions[0] = host.getView().getMeasuredWidth();
            dimensions[1] = host.getView().getMeasuredHeight();
        }
        
        return dimensions;
    }

    @Override
    public DaltetroDomDocument getDocumentAt(int hitIndex)
    {
        // hitIndex is 0-based and page numbers are 1-based, so index 2 looks up page 3. A missing
        // page is created, given a page number node, added to the multipage document and installed
        // in that page view's sketch state. Null comes back when there is no multipage document or
        // creation fails.
        if (multipageDocument == null) {
            return null;
        }
        if (multipageDocument.getPage(hitIndex + 1) != null){
            return multipageDocument.getPage(hitIndex + 1);
        }
        DaltetroDomDocument doc = createPageDocument(hitIndex);
        if(doc == null) return null;
        addPageNumber(doc);
        multipageDocument.addPage(doc);
        getPageView(hitIndex).getSketchState().setDocument(doc);
        return doc;
    }

    private DaltetroDomDocument createPageDocument(int index) {
        PageProducer producer = getPdfProducer();
        try {
            PointF pageSize = producer.getPageSize(index);
            DaltetroDomDocument doc = new DaltetroDomDocumentImpl((int) pageSize.x, (int) pageSize.y);
            doc.setContentScaleFactor(0.66f);
            doc.setPageNumber(index + 1);
            DaltetroDomRect frame = new DaltetroDomRect();
            frame.setX(0);
            frame.setY(0);
            frame.setHeight(pageSize.y);
            frame.setWidth(pageSize.x);
            doc.setFrame(frame);
            return doc;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    @Override
    public FitMatrix getPageNode(int hitIndex) {
        // Builds the page's view-to-model transform. A screen point is first shifted by the scroll
        // and centring offsets, then passed through the page's own transform, because postConcat
        // applies that transform after the translation.
        FitMatrix transform = getPageView(hitIndex).getSketchState().getViewToModelTransform();
        int scroll = getPagesHeight(hitIndex);
        int scrollY = getScrollY() - scroll;

        FitMatrix matrix = new FitMatrix();
        int offX = (getMeasuredWidth() - getPageView(hitIndex).getMeasuredWidth()) / 2;
        if(offX < 0) offX = 0;
        // Example: a 1200-pixel view, a 1000-pixel page, no horizontal scroll, scrollY 2500 and a
        // page offset of 2000 give offX 100 and a translation of (-100, 500). offX is clamped to 0
        // when the page is wider than the view.
        matrix.postTranslate(horizontalContainer.getScrollX()-offX, scrollY);
        matrix.postConcat(transform);

        return matrix;
    }

    @Override
    public FitMatrix getNodeAt(int hitIndex)
    {
        Matrix pageMatrix = getPageNode(hitIndex);

        FitMatrix transform = new FitMatrix();
        // Matrix.invert's result is ignored; for a singular matrix, transform keeps its
        // constructed value.
        pageMatrix.invert(transform);
        
        return transform;
    }

    @Override
    public void setFocusPoint(float fp, float fp2)
    {
        // The second argument drives the vertical fling, and the first drives the horizontal
        // container.
        fling((int)fp2);        
        horizontalContainer.fling((int)fp);
        
    }

    @Override
    public void scrollBy(int x, int y)
    {
        // Vertical scroll stays on this view, while horizontal scroll goes to the inner horizontal
        // container.
        super.scrollBy(0, y);
        horizontalContainer.scrollBy(x, 0);
    }

    public void setInitialPageDirection(DaltetroPageDirection pageDirection) {

        // Stores the direction without touching existing page views.
        this.pageDirection = pageDirection;
    }

    public void setPageDirection(DaltetroPageDirection pageDirection, DaltetroPageSize singlePageSize) {
        this.pageDirection = pageDirection;
        // Without a document or page views, only the stored direction changes.
        if(multipageDocument == null || pageContainer == null || pageContainer.getChildCount() <= 0) return;
        
        for(int i=0; i<pageContainer.getChildCount(); i++) {
          View v = pageContainer.getChildAt(i);
          
          if(v instanceof PDFPageView)
            ((PDFPageView)v).setPageDirection(pageDirection, singlePageSize);
        }
    }
    
    public void setInitialPageNumberAlignment(DaltetroPageNumberAlignment pageNumberAlignment) {
        this.pageNumberAlignment = pageNumberAlignment;
    }

    public void setPageNumberAlignment(DaltetroPageNumberAlignment pageNumberAlignment) {
        this.pageNumberAlignment = pageNumberAlignment;

        if(multipageDocument == null || pageContainer == null || pageContainer.getChildCount() <= 0) return;
        
        for(int i=0; i<pageContainer.getChildCount(); i++) {
          View v = pageContainer.getChildAt(i);
          
          if(v instanceof PDFPageView) {
              // get document from PDFPageView
              PDFPageView pageView = (PDFPageView) v;
              DaltetroDomDocument doc = pageView.getDocument();
              // Page number nodes are looked up by the name "PagerNumber"; a page without one gets
              // a fresh node from addPageNumber.
              DaltetroDomNode node = doc.getBackgroundLayer().findNode("PagerNumber");
              if(node == null){
                  addPageNumber(doc);
              }else{
                  DaltetroDomPageNumber pageNumber = (DaltetroDomPageNumber) node;
                  pageNumber.setPageNumberAlignment(pageNumberAlignment);
                  DaltetroDomPoint origin = pageNumber.getOrigin();
                  Rect rect = doc.getFrame().getRect();
                  // Same placement as addPageNumber, applied to the existing origin. For a
                  // 0,0,600,800 frame, BR gives (540, 740).
                  if (pageNumberAlignment == DaltetroPageNumberAlignment.BL) {
                      origin.setX(rect.left + pageGap);
                      origin.setY(rect.bottom - pageGap);
                  }else if (pageNumberAlignment == DaltetroPageNumberAlignment.BC) {
                      origin.setX(rect.centerX());
                      origin.setY(rect.bottom - pageGap);
                  }else if (pageNumberAlignment == DaltetroPageNumberAlignment.BR) {
                      origin.setX(rect.right - pageGap);
                      origin.setY(rect.bottom - pageGap);
                  }else {
                      origin.setX(2.1474836E09F);
                      origin.setY(2.1474836E09F);
                  }

                  pageNumber.setOrigin(origin);
              }
          }
        }
    }
    
    private void addPageNumber(DaltetroDomDocument doc){
        DaltetroDomPageNumberImpl pageNumber = new DaltetroDomPageNumberImpl();
        pageNumber.setText(String.valueOf(doc.getPageNumber()));
        
        DaltetroDomFont font = new DaltetroDomFont();
        font.setSize(40);
        pageNumber.setFont(font);
        
        pageNumber.setFillColor(new DaltetroDomColor(ColorPreset.BLACK));
        pageNumber.setTextStyle(DaltetroTextStyle.BUBBLE_TEXT);
        
        pageNumber.setPageNumberAlignment(pageNumberAlignment);
        // The alignment is read back from the node, and only that value picks the placement below.
        DaltetroPageNumberAlignment alignment = pageNumber.getPageNumberAlignment(); 

        DaltetroDomPoint origin = new DaltetroDomPoint();
        
        Rect rect = doc.getFrame().getRect();
        if (alignment == DaltetroPageNumberAlignment.BL) {
            origin.setX(rect.left + pageGap);
            origin.setY(rect.bottom - pageGap);
        }else if (alignment == DaltetroPageNumberAlignment.BC) {
            origin.setX(rect.centerX());
            origin.setY(rect.bottom - pageGap);
        }else if (alignment == DaltetroPageNumberAlignment.BR) {
            origin.setX(rect.right - pageGap);
            origin.setY(rect.bottom - pageGap);
        }else {
            // any other alignment places the number far outside the page
            origin.setX(2.1474836E09F);
            origin.setY(2.1474836E09F);
        }

        pageNumber.setOrigin(origin);
        // Appended after the existing background children.
        doc.getBackgroundLayer().getChildren().add(pageNumber);
    }

    public void setWaterMark(String waterMark) {
        
        // Nothing happens unless a multipage document and page views exist.
        if(multipageDocument == null || pageContainer == null || pageContainer.getChildCount() <= 0) return;
        
        for(int i=0; i<pageContainer.getChildCount(); i++) {
          View v = pageContainer.getChildAt(i);
          
          if(v instanceof PDFPageView) {
              // get document from PDFPageView
              PDFPageView pageView = (PDFPageView) v;
              DaltetroDomDocument doc = pageView.getDocument();
              // An existing "WaterMark" node only gets its text replaced; its font, colour and
              // origin stay as they are.
              DaltetroDomNode node = doc.getBackgroundLayer().findNode("WaterMark");
              if(node == null){
                  addWaterMark(doc, waterMark);
              }else{
                  DaltetroDomWaterMark watermark = (DaltetroDomWaterMark) node;
                  watermark.setText(waterMark);
              }
          }
        }
    }
    
    private void addWaterMark(DaltetroDomDocument doc, String text){
        
        DaltetroDomWaterMarkImpl water = new DaltetroDomWaterMarkImpl();
        water.setText(text);
        
        water.setOrigin(doc.getFrame());
        
        DaltetroDomFont font = new DaltetroDomFont();
        // The 14 dp size is converted to pixels for the current display.
        font.setSize(DisplayUtils.dpToPx(14));
        water.setFont(font);
        
        water.setFillColor(new DaltetroDomColor(ColorPreset.GRAY));
        water.setTextStyle(DaltetroTextStyle.LABEL_TEXT);
        
        // Inserted at index 0, ahead of all other background children.
        doc.getBackgroundLayer().getChildren().add(0, water);
    }

}
