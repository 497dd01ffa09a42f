/*
 * Draws the annotation nodes of a page DOM onto the over-content of a stamped PDF page. beginPage
 * picks the page's canvas and rotated crop box and reads the DOM frame, then the inherited
 * traversal sends each node to an execute overload; renderDocument does the same with an optional
 * node filter. Vector, text, watermark and page-number drawing save the graphics state, map DOM
 * coordinates onto the page rectangle and restore afterwards, while stamps and signs go to their
 * own PDF painters. Arrow shadows are rasterised with an Android shadow creator and embedded as
 * PNG images. exportPages instead hands all pages' snippets to a separate PDF writer.
 */
package app.pdf2;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;

import com.evernote.skitchkit.models.DaltetroDomArrow;
import com.evernote.skitchkit.models.DaltetroDomBitmap;
import com.evernote.skitchkit.models.DaltetroDomDocument;
import com.evernote.skitchkit.models.DaltetroDomNode;
import com.evernote.skitchkit.models.DaltetroDomPageNumber;
import com.evernote.skitchkit.models.DaltetroDomPoint;
import com.evernote.skitchkit.models.DaltetroDomRect;
import com.evernote.skitchkit.models.DaltetroDomStamp;
import com.evernote.skitchkit.models.DaltetroDomText;
import com.evernote.skitchkit.models.DaltetroDomVector;
import com.evernote.skitchkit.models.DaltetroDomWaterMark;
import com.evernote.skitchkit.models.DaltetroMultipageDomDocument;
import com.evernote.skitchkit.models.DaltetroTextDirection;
import com.evernote.skitchkit.models.DaltetroTextStyle;
import com.evernote.skitchkit.models.traversal.DaltetroDomTraverser;
import com.evernote.skitchkit.signs.SignPdfRenderer;
import com.evernote.skitchkit.signs.DaltetroDomSign;
import com.evernote.skitchkit.signs.VectorSignPdfRenderer;
import com.itextpdf.awt.geom.AffineTransform;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Image;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfGState;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;

import app.annotations.PdfStampRenderer;
import app.markup.PathData;
import app.pdf.stamp.ExportState;
import app.pdf.stamp.PageItem;
import app.pdf.stamp.PdfWriterFactory;
import app.pdf.stamp.SnippetProvider;
import app.pdf.stamp.SnippetProviderFactory;
import app.shadow.ShadowCreator;
import app.shadow.ShadowCreatorFactory;
import app.shadow.ShadowResult;
import app.shadow.ShadowSettings;
import app.stamp.PdfStampPainter;
import app.stamp.StampRenderer;
import com.evernote.skitchkit.signs.SignRenderer;
import daltetro.render.CanvasRenderer;
import daltetro.transform.FitMatrix;
import filter.ContextItemWrapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

public class DomPdfRenderer extends DaltetroDomTraverser implements CanvasRenderer {
	/**
	 * Source of the over-content canvases; when null, beginPage leaves content as it was.
	 */
	private final PdfStamper stamper;
	private final PdfReader reader;
	
	private final CustomFontSelector fontResolver;
	/**
	 * Null until a beginPage with a stamper; most drawing methods use it without a null check.
	 */
	private PdfContentByte content; //the drawing canvas we will be pushing stuff to
	private Rectangle pageRect; //the current page's crop box
	private Document exportDocument;
	
	private ShadowCreator bitmapRenderer;
	private ShadowSettings shadowStyle;
	
	private final PdfStampPainter stampPainter;
	private final SignPdfRenderer signRenderer;
	
	/**
	 * Replaced only when a non-null document is given, so a null document keeps the previous
	 * page's frame.
	 */
	private RectF frameRect; //the current DaltetroDom frame of the page
	private DaltetroDomDocument domDocument; //The current page's DaltetroDom
	/**
	 * Created on the first watermark and reused, with colour and size set again each time.
	 */
	private Paint textPaint;

	private StampRenderer stampRenderer;
	private SignRenderer canvasSignRenderer;
	private FitMatrix modelToViewMatrix;
	/**
	 * Set only while renderDocument runs; beginPage traversals are unfiltered.
	 */
	private ContextItemWrapper filter;
		
	public DomPdfRenderer(PdfContext context) {
		stamper = context.getStamper();
		// Makes iText rotate over-content on rotated pages, so drawing follows the page's upright
		// orientation.
		stamper.setRotateContents(true);
		reader = context.getReader();
		exportDocument = context.getDocument();
		stampPainter = new PdfStampRenderer(context.getResources());
		
		fontResolver = new CustomFontSelector();
		signRenderer = new VectorSignPdfRenderer();
	}
	
	private void initBitmapRenderer() {
		bitmapRenderer = new ShadowCreatorFactory().createShadowCreator();
		Paint paint = createStylePaint();
		bitmapRenderer.setPaint(paint);
	}
	
	@Override
	public void execute(DaltetroDomVector node) {
		drawVector(node);
	}
	
	@Override
	public void execute(DaltetroDomArrow arrow) {
		drawVector(arrow);
	}
	
	@Override
	public void execute(DaltetroDomWaterMark node) {
		content.saveState();
		if (node == null) {
			return;
		}
		try {
			drawWaterMark(node, new BaseColor(node.getFillColor().argb()));
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		content.restoreState();
	}

	@Override
	public void execute(DaltetroDomPageNumber node) {
		content.saveState();
		if (node == null) {
			return;
		}
		//an origin at the maximum value marks a page number without a position
		if (node.getOrigin().getX() == Integer.MAX_VALUE &&
			node.getOrigin().getY() == Integer.MAX_VALUE) {
			content.restoreState();
			return;
		}
		try {
			drawPageNumber(node, new BaseColor(node.getFillColor().argb()));
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		content.restoreState();
	}

	@Override
	public void execute(DaltetroDomText node) {
		content.saveState();
		// LABEL_TEXT nodes are skipped entirely. For other styles with a shadow style set,
		// non-paragraph text first gets a faint copy at 10% opacity, shifted down by 1.7 times the
		// scale factor; the nested save and restore keep that opacity and shift out of the real
		// passes.
		if (node != null && node.getTextStyle() != DaltetroTextStyle.LABEL_TEXT) {
			try {
				if (getShadowStyle() != null &&
					node.getTextStyle() != DaltetroTextStyle.PARAGRAPH_TEXT) {
					content.saveState();
					setOpacity(0.1f);
					content.transform(AffineTransform.getTranslateInstance(0, -1.7f * getScaleFactor()));
					drawText(node, new BaseColor(0x40000000), false);
					content.restoreState();
				}
				// Bubble text gets a stroked outline in the stroke colour before the fill, so the
				// fill lands on top and the outline shows around the glyphs.
				if (node.getTextStyle() == DaltetroTextStyle.BUBBLE_TEXT) {
					drawText(node, new BaseColor(node.getStrokeColor().argb()), false);
				}
				drawText(node, new BaseColor(node.getFillColor().argb()), true);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		content.restoreState();
	}

	@Override
	public void execute(DaltetroDomStamp node) {
		content.saveState();
		// Puts the origin at the crop box's top-left with y pointing down; unlike vectors there is
		// no frame-to-page scaling, and the painter gets the page height instead.
		content.transform(AffineTransform.getTranslateInstance(pageRect.getLeft(), pageRect.getBottom()));
		content.transform(AffineTransform.getTranslateInstance(0, pageRect.getHeight()));
		content.transform(AffineTransform.getScaleInstance(1.0, -1.0));

		stampPainter.drawStamp(content, node, node.getFrame().getRectF(), pageRect.getHeight());
		content.restoreState();
	}

	@Override
	public void execute(DaltetroDomSign node) {
		content.saveState();

		if (domDocument != null) {
			content.transform(AffineTransform.getTranslateInstance(pageRect.getLeft(), pageRect.getBottom()));
			// Signs are scaled from frame units to page units per axis but not flipped; the
			// renderer then receives the page width and height.
			content.transform(AffineTransform.getScaleInstance(pageRect.getWidth() / frameRect.width(), pageRect.getHeight() / frameRect.height()));
			content.transform(AffineTransform.getTranslateInstance(0, frameRect.height() - pageRect.getHeight()));
    	}

		signRenderer.renderPdf(content, node, pageRect.getWidth(), pageRect.getHeight());
		content.restoreState();
	}

	@Override
	public void execute(DaltetroDomBitmap node) {
	}

	@Override
	public void execute(DaltetroDomNode node) {
		//Default is do nothing
	}
	
	/**
	 * Must run before any execute, since it sets content, pageRect and frameRect, which drawing
	 * reads; it then traverses the document itself.
	 */
	public void beginPage (DaltetroDomDocument document, int pageNumber) {
		if (stamper != null) {
			content = stamper.getOverContent(pageNumber);
		}

		this.domDocument = document;
		pageRect = reader.getCropBox(pageNumber);
		if (pageRect != null) {
			// The crop box is rotated once for each 90 degrees of page rotation, so 270 gives
			// three rotate calls, and 90 or 270 swaps width and height.
			float rotation = reader.getPageRotation(pageNumber);
			while (rotation > 0) {
				pageRect = pageRect.rotate();
				rotation -= 90;
			}
		}
		else {
			// Without a crop box, the page size with rotation applied is used.
			pageRect = reader.getPageSizeWithRotation(pageNumber);
		}

		if (document != null) {
			frameRect = domDocument.getFrame().getRectF();
		}

		super.traverseNodes(document);
	}
	
	private void drawVector(DaltetroDomVector vector){
		content.saveState();
		boolean stroke = vector.getStrokeColor() != null;
		boolean fill = vector.getFillColor() != null;
		boolean arrow = vector instanceof DaltetroDomArrow;
		
		//translate/scale stuff to get into page coords
		content.transform(AffineTransform.getTranslateInstance(pageRect.getLeft(), pageRect.getBottom()));
		content.transform(AffineTransform.getTranslateInstance(0, pageRect.getHeight()));
		content.transform(AffineTransform.getScaleInstance(1, -1));

        // Scales frame units to page units per axis, so a 300-wide frame on a 600-wide page
        // doubles x; with no document, DOM coordinates are taken as page points.
        if (domDocument != null) {
	        content.transform(AffineTransform.getScaleInstance(pageRect.getWidth() / frameRect.width(), pageRect.getHeight() / frameRect.height()));
        }

		// Only arrows get a shadow, and only when a shadow style is set; it is drawn before the
		// path so the arrow covers it.
		if (arrow && getShadowStyle() != null) {
			drawVectorBitmap(vector);
		}

		if (stroke) {
			applyLineStyle(vector.getLineWidth());
			// An alpha of 0.9 or more draws fully opaque; setOpacity sets fill and stroke
			// together, so when both colours are translucent the fill's value, set second, governs
			// both.
			if (vector.getStrokeColor().getAlpha() < 0.9f) {
				setOpacity(vector.getStrokeColor().getAlpha());
			}
			content.setColorStroke(new BaseColor(vector.getStrokeColor().argb()));
		} 
		if (fill) {
			if (vector.getFillColor().getAlpha() < 0.9f) {
				setOpacity(vector.getFillColor().getAlpha());
			}
			content.setColorFill(new BaseColor(vector.getFillColor().argb()));
		}
		// The path is built after the colours are set; strokeOrFill then paints it, and with
		// neither colour it is left unpainted.
		drawVectorPath(vector);
		
		strokeOrFill(stroke, fill);
		content.restoreState();
	}

	private void strokeOrFill(boolean stroke, boolean fill) {
		if (stroke) {
			if (fill) {
				content.fillStroke();
			}
			else {
				content.stroke();
			}
		}
		else if (fill) {
			content.fill();
		}
	}
	
	private void applyLineStyle(float lineWidth) {
		content.setLineWidth(lineWidth);
		content.setLineCap(PdfContentByte.LINE_CAP_ROUND);
		content.setLineJoin(PdfContentByte.LINE_JOIN_ROUND);
	}
	
	/**
	 * Falls back to Helvetica Bold when no font matches the text; right-to-left text is anchored
	 * at origin x plus its measured width, so ALIGN_RIGHT ends the text at that point.
	 */
	private void drawPageNumber(DaltetroDomPageNumber text, BaseColor color) throws DocumentException, IOException {
		String humanText = text.getText();
		DaltetroDomPoint origin = text.getOrigin();
		float size = text.getFont().getSize();
			
		content.saveState();
		content.beginText();
		try {
			BaseFont font = fontResolver.findFont(text.getText());
			content.setFontAndSize(font, size);
		}
		catch (FontNotFoundException e) {
			content.setFontAndSize(BaseFont.createFont(BaseFont.HELVETICA_BOLD, BaseFont.WINANSI, false), size);
		}
		content.setLineWidth(0);
		content.setColorFill(color);
		content.setTextRenderingMode(PdfContentByte.TEXT_RENDER_MODE_FILL);
		
		final float originx = origin.getX();
		float x = originx;
		float y = origin.getY();
		int align = text.getDirection() == DaltetroTextDirection.RIGHT_TO_LEFT ? Element.ALIGN_RIGHT : Element.ALIGN_LEFT;

		if (align == Element.ALIGN_RIGHT) {
			x = measureTextWidth(humanText, x, size);
		}

		// y is flipped against the page height before the frame-mapping transforms below are
		// applied.
		y = pageRect.getHeight() - y;

        if (domDocument != null) {
	        content.transform(AffineTransform.getTranslateInstance(pageRect.getLeft(), pageRect.getBottom()));
	        content.transform(AffineTransform.getScaleInstance(pageRect.getWidth() / frameRect.width(), pageRect.getHeight() / frameRect.height()));
	        content.transform(AffineTransform.getTranslateInstance(0, frameRect.height() - pageRect.getHeight()));
        }

		Phrase phrase = fontResolver.toPhrase(humanText, true);
		int offset = 0;
		// Chunks from the font resolver are laid out one after another with widths truncated to
		// int, so a 12.7-point chunk advances 12; right-aligned runs step left with negative
		// offsets.
		for(Chunk chunk : phrase.getChunks()) {
			content.setFontAndSize(chunk.getFont().getBaseFont(), size);
			String string = chunk.getContent();
			content.showTextAligned(align, string, x + offset, y, 0);
			float width = chunk.getFont().getBaseFont().getWidthPoint(string, size);
			offset = align == Element.ALIGN_RIGHT ? offset - (int)width : offset + (int)width;
		}
		
		content.endText();
		content.restoreState();
	}

	/**
	 * With fill true it draws filled glyphs; with false it draws stroked outlines 0.22 times the
	 * font size wide, for example 4.4 for size 20.
	 */
	private void drawText(DaltetroDomText text, BaseColor color, boolean fill) throws DocumentException, IOException {
		String humanText = text.getText();
		DaltetroDomPoint origin = text.getOrigin();
		float size = text.getFont().getSize();

		int align = text.getDirection() == DaltetroTextDirection.RIGHT_TO_LEFT ? Element.ALIGN_RIGHT : Element.ALIGN_LEFT; 
			
		content.saveState();
		content.beginText();
		try {
			BaseFont font = fontResolver.findFont(text.getText());
			content.setFontAndSize(font, size);
		}
		catch (FontNotFoundException e) {
			content.setFontAndSize(BaseFont.createFont(BaseFont.HELVETICA_BOLD, BaseFont.WINANSI, false), size);
		}
		if (fill) {
			content.setLineWidth(0);
			content.setColorFill(color);
			content.setTextRenderingMode(PdfContentByte.TEXT_RENDER_MODE_FILL);
		}
		else {
			float lineWidth = 0.22f * size;
			content.setLineWidth(lineWidth);
			content.setLineCap(PdfContentByte.LINE_CAP_ROUND);
			content.setLineJoin(PdfContentByte.LINE_JOIN_ROUND);
			content.setColorStroke(color);
			content.setTextRenderingMode(PdfContentByte.TEXT_RENDER_MODE_STROKE);
		}
		final float originx = origin.getX();
		float x = originx;
		float y = origin.getY();
		// Each newline starts a line whose baseline sits n times (size + 1.2) below the flipped
		// origin, so size 10 gives 11.2, then 22.4.
		String[] lines = humanText.split("\n");
		int line = 1;
		float lineHeight = 1.2f;
		float downwardOffset = lineHeight + size;
		final float rightEdge = pageRect.getHeight();
		if (align == Element.ALIGN_RIGHT) {
			// Right-to-left blocks anchor at origin x plus the widest line's width.
			x = measureLinesWidth(lines, x, size);
		}
		y = rightEdge - y;

		if (domDocument != null) {
			content.transform(AffineTransform.getTranslateInstance(pageRect.getLeft(), pageRect.getBottom()));
			content.transform(AffineTransform.getScaleInstance(pageRect.getWidth() / frameRect.width(), pageRect.getHeight() / frameRect.height()));
			content.transform(AffineTransform.getTranslateInstance(0, frameRect.height() - pageRect.getHeight()));
		}

		for (String string : lines) {
			float realy = y - line * downwardOffset;
			int offset = 0;
			Phrase phrase = fontResolver.toPhrase(string, true);
			for(Chunk chunk : phrase.getChunks()) {
				content.setFontAndSize(chunk.getFont().getBaseFont(), size);
				String chunkstring = chunk.getContent();
				content.showTextAligned(align, chunkstring, x + offset, realy, 0);
				float width = chunk.getFont().getBaseFont().getWidthPoint(chunkstring, size);
				offset = align == Element.ALIGN_RIGHT ? offset - (int)width : offset + (int)width;
			}
			line++;
		}
	
		content.endText();
		content.restoreState();
	}
	
	/**
	 * Tiles the text at 30 degrees over an area given by the origin rect's right and bottom,
	 * measuring with an Android Paint rather than the PDF font.
	 */
	private void drawWaterMark(DaltetroDomWaterMark text, BaseColor color) throws DocumentException, IOException {
		String humanText = text.getText();
		DaltetroDomRect origin = text.getOrigin();
		float size = text.getFont().getSize();
			
		content.saveState();
		content.beginText();
		try {
			BaseFont font = fontResolver.findFont(text.getText());
			content.setFontAndSize(font, size);
		}
		catch (FontNotFoundException e) {
			content.setFontAndSize(BaseFont.createFont(BaseFont.HELVETICA_BOLD, BaseFont.WINANSI, false), size);
		}
		content.setLineWidth(0);
		content.setColorFill(color);
		content.setTextRenderingMode(PdfContentByte.TEXT_RENDER_MODE_FILL);
		if (text.getFillColor().getAlpha() < 0.9f) {
			setOpacity(text.getFillColor().getAlpha());
		}
		if (textPaint == null) {
			textPaint = new Paint();
		}
		textPaint.setColor(color.getRGB());
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(size);

		int align = text.getDirection() == DaltetroTextDirection.RIGHT_TO_LEFT ? Element.ALIGN_RIGHT : Element.ALIGN_LEFT;

		if (domDocument != null) {
	       	content.transform(AffineTransform.getTranslateInstance(pageRect.getLeft(), pageRect.getBottom()));
	       	content.transform(AffineTransform.getScaleInstance(pageRect.getWidth() / frameRect.width(), pageRect.getHeight() / frameRect.height()));
	       	content.transform(AffineTransform.getTranslateInstance(0, frameRect.height() - pageRect.getHeight()));
		}

		Rect rect = origin.getRect();		
		int width = rect.right;
		int height = rect.bottom;
		
		int spacing = 80;
		//TODO deal with multiline text
		float textWidth = textPaint.measureText(humanText);
		Rect textBounds = new Rect();
		textPaint.getTextBounds(humanText, 0, humanText.length(), textBounds);
		float textHeight = textBounds.height();
		int startx, starty;
		startx = -width;
		// starty is the height's diagonal minus the height, which widens the vertical range; a
		// height of 100 gives 141 - 100 = 41, so rows run from -20 up to 120, spaced 80 plus the
		// text height apart.
		starty = (int)(Math.sqrt(2*height*height) - height);
		
		//tile the text over the page in staggered rows
		int row = 0;
		for (int y = -starty/2; y <= height + starty/2; y += spacing + textHeight) {
			// Odd rows shift right by one text width, and each row steps by twice that width from
			// -width up to 2*width, giving a staggered pattern.
			float x = startx + (row % 2) * textWidth;
			while (x < width*2) {
				Phrase phrase = fontResolver.toPhrase(humanText, true);
				for (Chunk chunk : phrase.getChunks()) {
					content.setFontAndSize(chunk.getFont().getBaseFont(), size);
					String chunkstring = chunk.getContent();
					content.showTextAligned(align, chunkstring, x, y, 30f);
				}
				x += 2 * textWidth;
				// A zero or negative width would never advance x, so the row stops after one copy.
				if (textWidth <= 0) {
					break;
				}
			}
			row++;
		}
	
		content.endText();
		content.restoreState();
	}

	/**
	 * Installs a new graphics state with equal fill and stroke opacity, which lasts until the
	 * enclosing restoreState.
	 */
	private void setOpacity(float opacity) {
		PdfGState state = new PdfGState();
		state.setFillOpacity(opacity);
		state.setStrokeOpacity(opacity);
		content.setGState(state);
	}

	@Override
	public void setShadowEnabled(boolean enabled) {
		
	}

	@Override
	public void setStyleOptions(ShadowSettings style) {
		// A non-null style turns on text and arrow shadows; the arrow shadow paint is built from
		// it only once.
		this.shadowStyle = style;
	}

	/**
	 * Stamps are written by stampPainter; the canvas stamp renderer is only kept for getRenderer.
	 */
	@Override
	public void setRenderOverlay(StampRenderer renderer) {
		this.stampRenderer = renderer;
	}

	/**
	 * Signs are written by signRenderer; the canvas sign renderer is only kept for getSignRenderer.
	 */
	@Override
	public void setSignRenderer(SignRenderer renderer) {
		this.canvasSignRenderer = renderer;
	}

	/**
	 * The existing PDF page is the background, so no colour is painted over it.
	 */
	@Override
	public void setBackgroundColor(int argb) {
		
	}

	@Override
	public SignRenderer getSignRenderer() {
		return canvasSignRenderer;
	}

	@Override
	public StampRenderer getRenderer() {
		return stampRenderer;
	}

	/**
	 * Nodes are placed by mapping frameRect onto pageRect; this matrix is only kept for the getter.
	 */
	@Override
	public FitMatrix getModelToViewMatrix() {
		return modelToViewMatrix;
	}

	@Override
	public void setModelToViewMatrix(FitMatrix m) {
		this.modelToViewMatrix = m;
	}

	/**
	 * Drawing goes to the over-content of the page chosen by the last beginPage, which is not
	 * clipped.
	 */
	@Override
	public void setClipEnabled(boolean enabled) {
		
	}

	/**
	 * Draws the document onto the page chosen by the last beginPage. Only nodes the filter
	 * accepts are drawn; a null filter draws all.
	 */
	@Override
	public void renderDocument(DaltetroDomDocument document, ContextItemWrapper filter) {
		this.domDocument = document;
		if (document != null) {
			frameRect = domDocument.getFrame().getRectF();
		}
		this.filter = filter;
		try {
			super.traverseNodes(document);
		} finally {
			// Reset in finally so that later beginPage traversals are unfiltered, even after an
			// exception.
			this.filter = null;
		}
	}

	@Override
	protected void traverseNodes(DaltetroDomNode node) {
		// A node the filter rejects is skipped with its children.
		if (filter != null && node != null && !filter.accept(node)) {
			return;
		}
		super.traverseNodes(node);
	}

	/**
	 * Ratio of page area to frame area, so a 612x792 page over a 306x396 frame gives 4; it scales
	 * shadow offsets and the radius.
	 */
	private float getScaleFactor() {
		return (pageRect.getHeight() * pageRect.getWidth()) / (frameRect.height() * frameRect.width());
	}
	
	public ShadowSettings getShadowStyle() {
		return shadowStyle;
	}

	private void drawVectorBitmap(DaltetroDomVector vector) {
		content.saveState();
		// The shadow colour's alpha becomes an opacity of 1 - alpha/255, so an alpha of 64 draws
		// the image at about 0.75.
		final int alpha = Color.alpha(shadowStyle.getColor());
		setOpacity(1 - alpha / 255.0f);
		// Only the path bounds are used here, to position the image.
		PathData pathUtil = new SvgPathParser();
    	pathUtil.parsePathData(vector.getPath());
    	RectF bounds = pathUtil.getBounds();
    	content.transform(AffineTransform.getTranslateInstance(0, pageRect.getHeight()));
    	content.transform(AffineTransform.getScaleInstance(1, -1));
    	// Created lazily, so its paint takes the shadow style in effect at the first arrow shadow.
    	if (bitmapRenderer == null) {
    		initBitmapRenderer();
    	}
    	ShadowResult result = bitmapRenderer.createShadow(vector.getAndroidPath(), shadowStyle.getRadius()* getScaleFactor(), 0, shadowStyle.getDy() * getScaleFactor());
    	// With no shadow result or bitmap nothing is drawn, and the state is restored before
    	// returning.
    	if (result == null) {
    		content.restoreState();
    		return;
    	}
		Bitmap bitmap = result.getBitmap();
		if (bitmap == null) {
			content.restoreState();
			return;
		}
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		// The bitmap is PNG-encoded at full quality and embedded as an iText image; it is recycled
		// whether or not embedding succeeded.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
		try {
			Image image = Image.getInstance(outStream.toByteArray());
			// Placed at the path's left and its bottom flipped against the page height, minus the
			// offsets reported with the shadow.
			image.setAbsolutePosition(bounds.left - result.getOffsetX(), pageRect.getHeight() - bounds.bottom - result.getOffsetY());
			content.addImage(image);
		} catch (Exception e) {
			e.printStackTrace();
		}
		bitmap.recycle();
		content.restoreState();
	}

	/**
	 * Gathers the snippets of every page into the list returned for page 0 by extending it in
	 * place, then passes them with the document to a writer on the same stamper and calls finish;
	 * null or pageless documents do nothing.
	 */
	public void exportPages(DaltetroMultipageDomDocument doc, Resources res, Context context, Uri uri, String renderStamp) throws Exception {
		if (doc == null || doc.getNumberOfPages() < 1) {
			return;
		}
		List<PageItem> pages = null;
		SnippetProviderFactory factory = new SnippetProviderFactory();
		for (int i = 0; i < doc.getNumberOfPages(); ++i) {
			SnippetProvider provider = factory.createProvider(doc.getPage(i));
			if (pages == null) {
				pages = provider.getSnippets();
			}
			else {
				pages.addAll(provider.getSnippets());
			}
		}
		ExportState state = new ExportState();
		state.setPages(pages);
		state.setDocument(doc);
		PdfWriterFactory writerFactory = new PdfWriterFactory();
		writerFactory.createWriter(stamper, state, res, context, uri, renderStamp).finish();
	}
	
	/**
	 * Parses the SVG path data into segments and hands each one the canvas in order; painting is
	 * left to the caller.
	 */
	private void drawVectorPath(DaltetroDomVector vector) {
		SvgPathParser p = new SvgPathParser();
		p.parsePathData(vector.getPath());
		List<PathSegment> segments = p.parse();
	    if(content != null && segments != null) {
	    	for (int i = 0; i < segments.size(); i++) {
	    		PathSegment segment = segments.get(i);
		    	segment.draw(content);
	    	}
	    }
	}
	
	/**
	 * Returns x moved right by the summed chunk widths of the text at the given size; empty text
	 * returns x.
	 */
	private float measureTextWidth(String humanText, float x, float size) {
		float width = 0;
		Phrase phrase = fontResolver.process(humanText);
		for(Chunk chunk : phrase.getChunks()) {
			BaseFont font = chunk.getFont().getBaseFont();
			width += font.getWidthPoint(chunk.getContent(), size);
		}
		return x + Math.max(width, -1);
	}
	
	/**
	 * Returns x plus the widest line's width; any line replaces the starting -1, since widths are
	 * never negative.
	 */
	private float measureLinesWidth(String[] lines, float x, float size) {
		float width = -1.0f;
		for (String line : lines) {
			float thiswidth = 0;
			Phrase phrase = fontResolver.process(line);
			for (Chunk chunk : phrase.getChunks()) {
				BaseFont font = chunk.getFont().getBaseFont();
				thiswidth += font.getWidthPoint(chunk.getContent(), size);
			}
			width = Math.max(thiswidth, width);
		}
		return x + width;
	}
	
	/**
	 * Builds a fill-style paint with round joins; with a shadow style set, it applies that colour
	 * plus a shadow layer with the style's radius and vertical offset.
	 */
	private Paint createStylePaint() {
		Paint paint = new Paint();
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setAntiAlias(true);
		paint.setStrokeCap(Paint.Cap.BUTT);
		paint.setStrokeWidth(0.0f);
		paint.setStyle(Paint.Style.FILL);
		if (shadowStyle != null) {
			paint.setColor(shadowStyle.getColor());
			paint.setShadowLayer(shadowStyle.getRadius(), 0.0f, shadowStyle.getDy(), shadowStyle.getColor());
		}
		return paint;
	}
}
