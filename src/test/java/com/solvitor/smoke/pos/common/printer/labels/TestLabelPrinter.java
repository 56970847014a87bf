/*
 * Acts as a print service that code finds through PrintServiceLookup by name, and records labels
 * instead of printing them. install registers an instance. A job from createPrintJob reads the
 * Copies attribute, or uses 1 when it is absent, casts the document's print data to a Pageable and
 * passes it to print. print renders each page through a Canvas onto a BufferedImage the size of
 * the page. Canvas forwards every drawing call to the image's graphics and also keeps each String
 * drawn, so the Label appended to printed holds those lines, the page size in inches and the copy
 * count. Tests read printed directly; entries are only ever appended to it, across all jobs.
 */
package com.solvitor.smoke.pos.common.printer.labels;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.text.AttributedCharacterIterator;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.ServiceUIFactory;
import javax.print.attribute.Attribute;
import javax.print.attribute.AttributeSet;
import javax.print.attribute.HashPrintJobAttributeSet;
import javax.print.attribute.HashPrintServiceAttributeSet;
import javax.print.attribute.PrintJobAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.PrintServiceAttribute;
import javax.print.attribute.PrintServiceAttributeSet;
import javax.print.attribute.standard.Copies;
import javax.print.event.PrintJobAttributeListener;
import javax.print.event.PrintJobListener;
import javax.print.event.PrintServiceAttributeListener;

/**
 * Test support: a label printer of this machine (a print service registered under a name, as a
 * station's label printer setting names it). The printer job hands it the labels' pages; each
 * page is drawn onto an image the size of the label and the text lines it draws are kept, with
 * the number of copies asked for, so a test checks what the labels hold (there is no paper here).
 */
public final class TestLabelPrinter implements PrintService {

	/** A printed label: its text lines in the order drawn, its size in inches and its copies. */
	public static final class Label {
		/**
		 * Text of each String drawString call in drawing order, stripped of surrounding white
		 * space; text drawn through an AttributedCharacterIterator or a glyph vector is not
		 * included.
		 */
		public final List<String> lines;
		/**
		 * Page width in points divided by 72; for example, 162 points gives 2.25 inches.
		 */
		public final double widthInches;
		public final double heightInches;
		/**
		 * Copies asked for in the request; the page is drawn only once whatever this count is.
		 */
		public final int copies;

		Label(List<String> lines, double widthInches, double heightInches, int copies) {
			this.lines = lines;
			this.widthInches = widthInches;
			this.heightInches = heightInches;
			this.copies = copies;
		}
	}

	/**
	 * Every label printed by this instance, oldest first, one entry per page; public so that tests
	 * can read its size and its last entry.
	 */
	public final List<Label> printed = new ArrayList<Label>();
	/**
	 * Returned by getName; this is the name a lookup by printer name sees.
	 */
	private final String name;

	private TestLabelPrinter(String name) {
		this.name = name;
	}

	/** Registers a printer of that name with the print service lookup. */
	public static TestLabelPrinter install(String name) {
		TestLabelPrinter printer = new TestLabelPrinter(name);
		// Once registered, the instance is listed among the print services that PrintServiceLookup
		// returns.
		PrintServiceLookup.registerService(printer);
		return printer;
	}

	/** Draws every page of the pageable, as a printer would. */
	void print(Pageable pageable, int copies) throws Exception {
		// One Label is added per page. A Pageable that reports UNKNOWN_NUMBER_OF_PAGES (-1)
		// records nothing.
		for (int i = 0; i < pageable.getNumberOfPages(); i++) {
			PageFormat pf = pageable.getPageFormat(i);
			// The image is one pixel larger than the page, because the casts drop fractional
			// points; at one pixel per point, a 162 x 90 point page gets a 163 x 91 image.
			Canvas canvas = new Canvas(new BufferedImage((int) pf.getWidth() + 1, (int) pf.getHeight() + 1, BufferedImage.TYPE_INT_RGB).createGraphics());
			// Each page's Printable is called with page index 0. Any return other than PAGE_EXISTS
			// throws, and the job turns that into a PrintException.
			if (pageable.getPrintable(i).print(canvas, pf, 0) != Printable.PAGE_EXISTS) {
				throw new IllegalStateException("empty label");
			}
			// The lines are read after the page has been drawn, and the sizes are converted from
			// points at 72 per inch.
			printed.add(new Label(canvas.lines, pf.getWidth() / 72, pf.getHeight() / 72, copies));
		}
	}

	@Override public String getName() { return name; }
	/**
	 * Each call returns a new job whose listeners and attributes are ignored; only print does any
	 * work.
	 */
	@Override public DocPrintJob createPrintJob() {
		return new DocPrintJob() {
			@Override public PrintService getPrintService() { return TestLabelPrinter.this; }
			@Override public PrintJobAttributeSet getAttributes() { return new HashPrintJobAttributeSet(); }
			@Override public void addPrintJobListener(PrintJobListener l) { }
			@Override public void removePrintJobListener(PrintJobListener l) { }
			@Override public void addPrintJobAttributeListener(PrintJobAttributeListener l, PrintJobAttributeSet s) { }
			@Override public void removePrintJobAttributeListener(PrintJobAttributeListener l) { }
			@Override public void print(Doc doc, PrintRequestAttributeSet attributes) throws PrintException {
				try {
					// Copies is looked up by category. A null attribute set throws inside the try
					// and ends as a PrintException.
					Copies copies = (Copies) attributes.get(Copies.class);
					// The print data must be a Pageable; any other object fails the cast and ends
					// as a PrintException.
					TestLabelPrinter.this.print((Pageable) doc.getPrintData(), copies == null ? 1 : copies.getValue());
				} catch (Exception e) {
					// Every failure, including the empty-label check, reaches the caller wrapped
					// in the checked PrintException.
					throw new PrintException(e);
				}
			}
		};
	}
	@Override public void addPrintServiceAttributeListener(PrintServiceAttributeListener l) { }
	@Override public void removePrintServiceAttributeListener(PrintServiceAttributeListener l) { }
	@Override public PrintServiceAttributeSet getAttributes() { return new HashPrintServiceAttributeSet(); }
	/**
	 * null means that no service attribute of any category is reported.
	 */
	@Override public <T extends PrintServiceAttribute> T getAttribute(Class<T> category) { return null; }
	/**
	 * The service-formatted Pageable and Printable flavors are advertised, so a print job can
	 * choose this service.
	 */
	@Override public DocFlavor[] getSupportedDocFlavors() { return new DocFlavor[] { DocFlavor.SERVICE_FORMATTED.PAGEABLE, DocFlavor.SERVICE_FORMATTED.PRINTABLE }; }
	@Override public boolean isDocFlavorSupported(DocFlavor flavor) { return flavor.equals(DocFlavor.SERVICE_FORMATTED.PAGEABLE) || flavor.equals(DocFlavor.SERVICE_FORMATTED.PRINTABLE); }
	@Override public Class<?>[] getSupportedAttributeCategories() { return new Class<?>[] { Copies.class }; }
	/**
	 * Copies is the only category accepted, while isAttributeValueSupported accepts any value.
	 */
	@Override public boolean isAttributeCategorySupported(Class<? extends Attribute> category) { return category == Copies.class; }
	@Override public Object getDefaultAttributeValue(Class<? extends Attribute> category) { return null; }
	@Override public Object getSupportedAttributeValues(Class<? extends Attribute> category, DocFlavor flavor, AttributeSet attributes) { return null; }
	@Override public boolean isAttributeValueSupported(Attribute attribute, DocFlavor flavor, AttributeSet attributes) { return true; }
	/**
	 * null tells the caller that no requested attribute is unsupported.
	 */
	@Override public AttributeSet getUnsupportedAttributes(DocFlavor flavor, AttributeSet attributes) { return null; }
	@Override public ServiceUIFactory getServiceUIFactory() { return null; }

	/** A page's graphics: draws onto an image and keeps each text line drawn. */
	static final class Canvas extends Graphics2D {

		/**
		 * Filled only by the two String drawString overloads, and read by print once the page is
		 * drawn.
		 */
		final List<String> lines = new ArrayList<String>();
		/**
		 * The image's graphics; every drawing call is passed to it, so the image gets the pixels
		 * while lines records the text.
		 */
		private final Graphics2D g;

		Canvas(Graphics2D g) {
			this.g = g;
		}

		/**
		 * strip drops surrounding spaces, so "  Case (10) " is recorded as "Case (10)", while the
		 * unstripped string is the one drawn.
		 */
		@Override public void drawString(String s, int x, int y) { lines.add(s.strip()); g.drawString(s, x, y); }
		@Override public void drawString(String s, float x, float y) { lines.add(s.strip()); g.drawString(s, x, y); }
		/**
		 * Attributed text is drawn but is not added to lines.
		 */
		@Override public void drawString(AttributedCharacterIterator iterator, int x, int y) { g.drawString(iterator, x, y); }
		@Override public void drawString(AttributedCharacterIterator iterator, float x, float y) { g.drawString(iterator, x, y); }
		@Override public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2, Color bgcolor, java.awt.image.ImageObserver observer) { return g.drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, bgcolor, observer); }
		@Override public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2, java.awt.image.ImageObserver observer) { return g.drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, observer); }
		@Override public boolean drawImage(Image img, int x, int y, int width, int height, Color bgcolor, java.awt.image.ImageObserver observer) { return g.drawImage(img, x, y, width, height, bgcolor, observer); }
		@Override public boolean drawImage(Image img, int x, int y, int width, int height, java.awt.image.ImageObserver observer) { return g.drawImage(img, x, y, width, height, observer); }
		@Override public boolean drawImage(Image img, int x, int y, Color bgcolor, java.awt.image.ImageObserver observer) { return g.drawImage(img, x, y, bgcolor, observer); }
		@Override public boolean drawImage(Image img, int x, int y, java.awt.image.ImageObserver observer) { return g.drawImage(img, x, y, observer); }
		@Override public boolean drawImage(Image img, java.awt.geom.AffineTransform xform, java.awt.image.ImageObserver obs) { return g.drawImage(img, xform, obs); }
		@Override public boolean hit(Rectangle rect, Shape s, boolean onStroke) { return g.hit(rect, s, onStroke); }
		@Override public Color getBackground() { return g.getBackground(); }
		@Override public Color getColor() { return g.getColor(); }
		@Override public Composite getComposite() { return g.getComposite(); }
		@Override public Font getFont() { return g.getFont(); }
		@Override public FontMetrics getFontMetrics(Font f) { return g.getFontMetrics(f); }
		/**
		 * Returns a copy of the image's graphics rather than a Canvas, so text drawn through the
		 * copy reaches the image but not lines.
		 */
		@Override public Graphics create() { return g.create(); }
		@Override public GraphicsConfiguration getDeviceConfiguration() { return g.getDeviceConfiguration(); }
		@Override public Paint getPaint() { return g.getPaint(); }
		@Override public Rectangle getClipBounds() { return g.getClipBounds(); }
		@Override public RenderingHints getRenderingHints() { return g.getRenderingHints(); }
		@Override public Shape getClip() { return g.getClip(); }
		@Override public Stroke getStroke() { return g.getStroke(); }
		@Override public java.awt.font.FontRenderContext getFontRenderContext() { return g.getFontRenderContext(); }
		@Override public java.awt.geom.AffineTransform getTransform() { return g.getTransform(); }
		@Override public Object getRenderingHint(RenderingHints.Key hintKey) { return g.getRenderingHint(hintKey); }
		@Override public void addRenderingHints(Map<?, ?> hints) { g.addRenderingHints(hints); }
		@Override public void clearRect(int x, int y, int width, int height) { g.clearRect(x, y, width, height); }
		@Override public void clip(Shape s) { g.clip(s); }
		@Override public void clipRect(int x, int y, int width, int height) { g.clipRect(x, y, width, height); }
		@Override public void copyArea(int x, int y, int width, int height, int dx, int dy) { g.copyArea(x, y, width, height, dx, dy); }
		/**
		 * Disposes only the wrapped graphics; the recorded lines remain readable afterwards.
		 */
		@Override public void dispose() { g.dispose(); }
		@Override public void draw(Shape s) { g.draw(s); }
		@Override public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) { g.drawArc(x, y, width, height, startAngle, arcAngle); }
		/**
		 * Glyph vectors are drawn but add no line.
		 */
		@Override public void drawGlyphVector(java.awt.font.GlyphVector glyphVector, float x, float y) { g.drawGlyphVector(glyphVector, x, y); }
		@Override public void drawImage(java.awt.image.BufferedImage img, java.awt.image.BufferedImageOp op, int x, int y) { g.drawImage(img, op, x, y); }
		@Override public void drawLine(int x1, int y1, int x2, int y2) { g.drawLine(x1, y1, x2, y2); }
		@Override public void drawOval(int x, int y, int width, int height) { g.drawOval(x, y, width, height); }
		@Override public void drawPolygon(int[] xPoints, int[] yPoints, int nPoints) { g.drawPolygon(xPoints, yPoints, nPoints); }
		@Override public void drawPolyline(int[] xPoints, int[] yPoints, int nPoints) { g.drawPolyline(xPoints, yPoints, nPoints); }
		@Override public void drawRenderableImage(java.awt.image.renderable.RenderableImage img, java.awt.geom.AffineTransform xform) { g.drawRenderableImage(img, xform); }
		@Override public void drawRenderedImage(java.awt.image.RenderedImage img, java.awt.geom.AffineTransform xform) { g.drawRenderedImage(img, xform); }
		@Override public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) { g.drawRoundRect(x, y, width, height, arcWidth, arcHeight); }
		@Override public void fill(Shape s) { g.fill(s); }
		@Override public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) { g.fillArc(x, y, width, height, startAngle, arcAngle); }
		@Override public void fillOval(int x, int y, int width, int height) { g.fillOval(x, y, width, height); }
		@Override public void fillPolygon(int[] xPoints, int[] yPoints, int nPoints) { g.fillPolygon(xPoints, yPoints, nPoints); }
		@Override public void fillRect(int x, int y, int width, int height) { g.fillRect(x, y, width, height); }
		@Override public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) { g.fillRoundRect(x, y, width, height, arcWidth, arcHeight); }
		@Override public void rotate(double theta) { g.rotate(theta); }
		@Override public void rotate(double theta, double x, double y) { g.rotate(theta, x, y); }
		@Override public void scale(double sx, double sy) { g.scale(sx, sy); }
		@Override public void setBackground(Color color) { g.setBackground(color); }
		@Override public void setClip(int x, int y, int width, int height) { g.setClip(x, y, width, height); }
		@Override public void setClip(Shape clip) { g.setClip(clip); }
		@Override public void setColor(Color c) { g.setColor(c); }
		@Override public void setComposite(Composite comp) { g.setComposite(comp); }
		@Override public void setFont(Font font) { g.setFont(font); }
		@Override public void setPaint(Paint paint) { g.setPaint(paint); }
		@Override public void setPaintMode() { g.setPaintMode(); }
		@Override public void setRenderingHint(RenderingHints.Key hintKey, Object hintValue) { g.setRenderingHint(hintKey, hintValue); }
		@Override public void setRenderingHints(Map<?, ?> hints) { g.setRenderingHints(hints); }
		@Override public void setStroke(Stroke s) { g.setStroke(s); }
		/**
		 * Transform calls go straight to the image's graphics, so they change only pixels, never
		 * the recorded text or the label size taken from the PageFormat.
		 */
		@Override public void setTransform(java.awt.geom.AffineTransform Tx) { g.setTransform(Tx); }
		@Override public void setXORMode(Color c1) { g.setXORMode(c1); }
		@Override public void shear(double shx, double shy) { g.shear(shx, shy); }
		@Override public void transform(java.awt.geom.AffineTransform Tx) { g.transform(Tx); }
		@Override public void translate(double tx, double ty) { g.translate(tx, ty); }
		@Override public void translate(int x, int y) { g.translate(x, y); }
	}
}
