/*
 * Lays out an overview page inside a PDF being stamped: the ExportState's PageItems are cropped
 * from their source pages, scaled to 80% of the page width and stacked downward, each with a
 * background, shadow, number labels and a link back to its source page. drawPage does the layout,
 * and the drawing helpers fetch their renderers from factories. The TextRenderer built in the
 * constructor is shared by the number and summary renderers. stamp inserts a page at position 1
 * through a PageInserter that is created on first use.
 */
package app.pdf.stamp;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;

import com.evernote.skitchkit.models.DaltetroMultipageDomDocument;
import com.evernote.skitchkit.models.traversal.AnnotationsCount;
import com.evernote.skitchkit.models.traversal.AnnotationsCounter;
import com.itextpdf.awt.geom.AffineTransform;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfAnnotation;
import com.itextpdf.text.pdf.PdfBorderArray;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfDestination;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.PdfTemplate;
import com.itextpdf.text.pdf.RandomAccessFileOrArray;

import java.io.IOException;
import java.io.InputStream;

public abstract class AnnotatedPdfWriter {


	private PdfStamper pdfStamper;
	private ExportState exportModel;
	private PageInserter pageStamper;
	private Resources resources;
	private Context context;
	private TextRenderer textRenderer;
	private Uri uri;
	
	private String username;
	
	public AnnotatedPdfWriter(PdfStamper stamper, ExportState model,
			Resources resources, Context context, Uri uri, String username) throws Exception 
	{
		this.pdfStamper = stamper;
		this.exportModel = model;
		this.resources = resources;
		this.context = context;
		this.uri = uri;
		this.textRenderer = new TextRenderer(resources);
		
		this.username = username;
	}
	
	
	
	/**
	 * Builds the link box from dst with its own matrix, because the caller has already restored
	 * the graphics state and pcb's transform no longer applies. The target is getPageIndex()+1
	 * since PDF pages count from 1.
	 */
	private RectF addLinkAnnotation(int page, PdfContentByte pcb, float margin,
			PageItem item, RectF dst,
			float x, float y) {
		RectF linkBox = new RectF(dst);
		Matrix lm = new Matrix();
		
		lm.postTranslate(x + margin*0.75f, y*1.25f);
		// Scaling after translating scales the offset too: with margin 22.5 and x 60 the box moves
		// by (60 + 16.875) × 0.8 = 61.5, and y × 1.25 × 0.8 nets to y.
		lm.postScale(0.8f, 0.8f);
		
		lm.mapRect(linkBox);
		
		Rectangle r = new Rectangle(linkBox.left, linkBox.bottom, 
				linkBox.right, linkBox.top);
		PdfAnnotation link = PdfAnnotation.createLink(pcb.getPdfWriter(), 
				r, 
				PdfAnnotation.HIGHLIGHT_INVERT, item.getPageIndex()+1, 
				new PdfDestination(PdfDestination.XYZ, item.getBounds().left, item.getBounds().bottom, 0));
		link.setBorder(new PdfBorderArray(0.0f, 0.0f, 0.0f));
		pdfStamper.addAnnotation(link, page);
		return linkBox;
	}

	private void fillBackground(PdfContentByte pcb, float width, float height) {
		pcb.saveState();
		pcb.setColorFill(new BaseColor(0xf5f5f5));
		pcb.rectangle(0, 0, width, height);
		pcb.fill();
		pcb.restoreState();
	}

	private void drawShadow(PdfContentByte pcb, Rectangle dst, float shadowWidth) {
		RectDrawerFactory factory = new RectDrawerFactory();
		RectDrawer drawer = factory.createDrawer();
		drawer.draw(pcb, dst, shadowWidth);
	}    

	private void drawSummary(PdfContentByte pcb, PointF headerPos, 
			PointF summaryPos, Resources resources) {
		DaltetroMultipageDomDocument document = exportModel.getDocument();
		if (document == null) return;
		AnnotationsCounter counter = new AnnotationsCounter();
		AnnotationsCount annotations = counter.getAnnotationsCount(document);
		SummaryRendererFactory factory = new SummaryRendererFactory();
		SummaryRenderer renderer = factory.createRenderer(textRenderer);
		renderer.render(pcb, headerPos, summaryPos, resources, annotations, this.username);
	}

	private void drawBackground(PdfContentByte pcb, Rectangle dst) {
		BackgroundRendererFactory factory = new BackgroundRendererFactory();
		BackgroundRenderer renderer = factory.createRenderer();
		renderer.render(pcb, dst);
	}
    
    private PageInserter getPageStamper() {
    	if (pageStamper == null) {
    		PageInserterFactory f = new PageInserterFactory();
    		pageStamper = f.createInserter();
    	}
		return pageStamper;
	}

	/**
	 * Opens a fresh reader holding only the item's page, which becomes its page 1; the stream is
	 * closed whether or not parsing succeeds.
	 */
	private PdfReader openPageReader(PageItem pageItem)
			throws IOException {
		InputStream stream = context.getContentResolver().openInputStream(uri);
		PdfReader reader;
		try {
			reader = new PdfReader(new RandomAccessFileOrArray(stream),
					new String("").getBytes());
		} finally {
			stream.close();
		}
		reader.selectPages(String.valueOf(pageItem.getPageIndex() + 1));
		return reader;
	}


	/**
	 * Set template bounding box according to rotation
	 */
	private void setTemplateBox(PdfTemplate tPage, RectF dst, float boundLeft, float boundBottom, int rotation) {
	
		// For 90 or 270 the axes swap and x is measured back from the template width: width 600,
		// dst top 100, bottom 300 and boundBottom 0 give x from 300 to 500.
		final Rectangle rct;
		if (rotation == 90
				|| rotation == 270) {
			rct = new Rectangle(tPage.getWidth() - dst.bottom + boundBottom,
					dst.left + boundLeft, tPage.getWidth() - dst.top + boundBottom,
					dst.right + boundLeft);
		} else {
			rct = new Rectangle(dst.left + boundLeft, 
					dst.top + boundBottom,
					dst.right + boundLeft,
					dst.bottom + boundBottom);
		}
		
		tPage.setBoundingBox(rct);
	}
	

	/**
	 * Scales dst in place to l's width, pivoting on (0, dst.height()), then turns it 180 degrees
	 * and shifts it right by that width, which flips both axes; the caller's rectangle is changed,
	 * not copied.
	 */
	private void rotateBounds(Rectangle l, RectF dst) {
		Matrix m = new Matrix();
		float scale = l.getWidth() / dst.width();
		m.postScale(scale, scale, 0f, dst.height());
		m.postTranslate(0, -l.getHeight());
		m.postRotate(-180);
		m.postTranslate(l.getWidth(),0);
		m.mapRect(dst);
	}

	private void drawPageNumber(PdfContentByte pcb, Rectangle r, float margin, PageItem item, int page) {
		PageNumberRendererFactory factory = new PageNumberRendererFactory();
		PageNumberRenderer renderer = factory.createRenderer(textRenderer);
		renderer.render(pcb, r, margin, item, page, resources);
	}

	/**
	 * Works in under-content, so the page's own content is painted over the items. A 600-point
	 * page gives availableWidth 480 and leftMargin 60.
	 */
	public void drawPage(int pageNumber) {
		PdfContentByte pcb = pdfStamper.getUnderContent(pageNumber);
		Rectangle r = pdfStamper.getReader().getPageSize(pageNumber);
		float width = r.getWidth();
		float height = r.getHeight();
		float availableWidth = width * 0.8f;
		float leftMargin = (width - availableWidth)/2;
		
		fillBackground(pcb, width, height);
		
		int previousPage = -1;
		int itemNumber = 1;
		float availableHeight = 0;
		for (PageItem item : exportModel.getPages()) {
			pcb.saveState();
			
			PdfReader reader;
			int pn = 0; // page number in reader coordinates
			// An item that repeats the previous item's source page gets its own one-page reader,
			// so its imported template, and the bounding box set on it, stay apart from the
			// previous item's.
			if (item.getPageIndex() != previousPage) {
				reader = pdfStamper.getReader();
				pn = item.getPageIndex() + 1;
			} else {
				try {
					reader = openPageReader(item);
					pn = 1;
				} catch (Exception e) {
					e.printStackTrace();
					itemNumber++;
					pcb.restoreState();
					continue;
				}
			}
			
			previousPage = item.getPageIndex();
			PdfTemplate tPage = pdfStamper.getImportedPage(reader, pn);
			
			// Determine visible page box
			Rectangle l = tPage.getBoundingBox(); // Origin rectangle
			
			// One rotate per 90 degrees, so for 90 or 270 the width and height swap.
			int rot = (int) reader.getPageRotation(pn);
			while (rot > 0) {
				l = l.rotate();
				rot -= 90;
			}
			
			float w = tPage.getWidth();
			float boundLeft = l.getLeft();
			float boundBottom = l.getBottom();
			
			RectF dst = item.getBounds(); // destination rectangle
			
			rotateBounds(l, dst);
			
			setTemplateBox(tPage, dst, boundLeft, boundBottom, reader.getPageRotation(pn) );
			
			// adjustedHeight reduces to dst.height() × scale: width 240, height 300 and
			// availableWidth 480 give scale 2, adjustedHeight 600 and boxHeight 668.
			float scale = availableWidth / dst.width();
			float pageMargin = 45;
			float adjustedHeight = dst.width() * scale * dst.height() / dst.width();
			float boxHeight = adjustedHeight + pageMargin + 20 + 3;
			
			float x = leftMargin;
			// Stacks items downward from two margins below the top edge, past the height used by
			// earlier items.
			float y = height - pageMargin*2 - availableHeight - dst.bottom * scale;
			
			
			pcb.transform(AffineTransform.getTranslateInstance(x, y));
			pcb.transform(AffineTransform.getScaleInstance(scale, scale));
			
			
			
			// The quarter turn is confined to the template, so the background, shadow and labels
			// use unrotated item coordinates.
			pcb.saveState();
			
			int rot1 = reader.getPageRotation(pn);
			if (rot1 == 90
					|| rot1 == 270)
			{
				// Maps (x, y) to (y, w − x): a quarter turn lifted by the template width so the
				// page stays in positive coordinates.
				AffineTransform tt = new AffineTransform(0, -1, 1, 0, 0, w);
				pcb.transform(tt);
			}
			
			pcb.addTemplate(tPage, new AffineTransform());
			
			pcb.restoreState();
			
			Rectangle rec = new Rectangle(dst.left, dst.bottom, dst.right, dst.top);
			drawBackground(pcb, rec);
			drawShadow(pcb, rec, pageMargin);
			
			
			drawPageNumber(pcb, rec, pageMargin/2, item, itemNumber);
			
			// Only the first list item gets the summary, and none is drawn if that item was
			// skipped.
			if (itemNumber == 1) { 
				PointF headerPos = new PointF(dst.left - pageMargin/2, dst.bottom + pageMargin/2);
				PointF counterPoint = new PointF(dst.right + pageMargin/2, dst.bottom + pageMargin/2);
				drawSummary(pcb, headerPos, counterPoint, resources);
			}
			
			pcb.restoreState();
			
			addLinkAnnotation(pageNumber, pcb, pageMargin/2, item, dst, x, y);
			
			availableHeight += boxHeight;
			
			itemNumber++;
		}
	}
	
	public void stamp() throws IllegalStateException {
		PageInserter inserter = getPageStamper();
		inserter.insertPage(pdfStamper, 1, exportModel);
	}
	
	/**
	 * Completion is left to subclasses; PdfWriterFactory supplies PageStampWriter.
	 */
	public abstract void finish();
}
