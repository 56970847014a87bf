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
		public final List<String> lines;
		public final double widthInches;
		public final double heightInches;
		public final int copies;

		Label(List<String> lines, double widthInches, double heightInches, int copies) {
			this.lines = lines;
			this.widthInches = widthInches;
			this.heightInches = heightInches;
			this.copies = copies;
		}
	}

	public final List<Label> printed = new ArrayList<Label>();
	private final String name;

	private TestLabelPrinter(String name) {
		this.name = name;
	}

	/** Registers a printer of that name with the print service lookup. */
	public static TestLabelPrinter install(String name) {
		TestLabelPrinter printer = new TestLabelPrinter(name);
		PrintServiceLookup.registerService(printer);
		return printer;
	}

	/** Draws every page of the pageable, as a printer would. */
	void print(Pageable pageable, int copies) throws Exception {
		for (int i = 0; i < pageable.getNumberOfPages(); i++) {
			PageFormat pf = pageable.getPageFormat(i);
			Canvas canvas = new Canvas(new BufferedImage((int) pf.getWidth() + 1, (int) pf.getHeight() + 1, BufferedImage.TYPE_INT_RGB).createGraphics());
			if (pageable.getPrintable(i).print(canvas, pf, 0) != Printable.PAGE_EXISTS) {
				throw new IllegalStateException("empty label");
			}
			printed.add(new Label(canvas.lines, pf.getWidth() / 72, pf.getHeight() / 72, copies));
		}
	}

	@Override public String getName() { return name; }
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
					Copies copies = (Copies) attributes.get(Copies.class);
					TestLabelPrinter.this.print((Pageable) doc.getPrintData(), copies == null ? 1 : copies.getValue());
				} catch (Exception e) {
					throw new PrintException(e);
				}
			}
		};
	}
	@Override public void addPrintServiceAttributeListener(PrintServiceAttributeListener l) { }
	@Override public void removePrintServiceAttributeListener(PrintServiceAttributeListener l) { }
	@Override public PrintServiceAttributeSet getAttributes() { return new HashPrintServiceAttributeSet(); }
	@Override public <T extends PrintServiceAttribute> T getAttribute(Class<T> category) { return null; }
	@Override public DocFlavor[] getSupportedDocFlavors() { return new DocFlavor[] { DocFlavor.SERVICE_FORMATTED.PAGEABLE, DocFlavor.SERVICE_FORMATTED.PRINTABLE }; }
	@Override public boolean isDocFlavorSupported(DocFlavor flavor) { return flavor.equals(DocFlavor.SERVICE_FORMATTED.PAGEABLE) || flavor.equals(DocFlavor.SERVICE_FORMATTED.PRINTABLE); }
	@Override public Class<?>[] getSupportedAttributeCategories() { return new Class<?>[] { Copies.class }; }
	@Override public boolean isAttributeCategorySupported(Class<? extends Attribute> category) { return category == Copies.class; }
	@Override public Object getDefaultAttributeValue(Class<? extends Attribute> category) { return null; }
	@Override public Object getSupportedAttributeValues(Class<? extends Attribute> category, DocFlavor flavor, AttributeSet attributes) { return null; }
	@Override public boolean isAttributeValueSupported(Attribute attribute, DocFlavor flavor, AttributeSet attributes) { return true; }
	@Override public AttributeSet getUnsupportedAttributes(DocFlavor flavor, AttributeSet attributes) { return null; }
	@Override public ServiceUIFactory getServiceUIFactory() { return null; }

	/** A page's graphics: draws onto an image and keeps each text line drawn. */
	static final class Canvas extends Graphics2D {

		final List<String> lines = new ArrayList<String>();
		private final Graphics2D g;

		Canvas(Graphics2D g) {
			this.g = g;
		}

		@Override public void drawString(String s, int x, int y) { lines.add(s.strip()); g.drawString(s, x, y); }
		@Override public void drawString(String s, float x, float y) { lines.add(s.strip()); g.drawString(s, x, y); }
		@Override public void drawString(AttributedCharacterIterator a0, int a1, int a2) { g.drawString(a0, a1, a2); }
		@Override public void drawString(AttributedCharacterIterator a0, float a1, float a2) { g.drawString(a0, a1, a2); }
		@Override public boolean drawImage(Image a0, int a1, int a2, int a3, int a4, int a5, int a6, int a7, int a8, Color a9, java.awt.image.ImageObserver a10) { return g.drawImage(a0, a1, a2, a3, a4, a5, a6, a7, a8, a9, a10); }
		@Override public boolean drawImage(Image a0, int a1, int a2, int a3, int a4, int a5, int a6, int a7, int a8, java.awt.image.ImageObserver a9) { return g.drawImage(a0, a1, a2, a3, a4, a5, a6, a7, a8, a9); }
		@Override public boolean drawImage(Image a0, int a1, int a2, int a3, int a4, Color a5, java.awt.image.ImageObserver a6) { return g.drawImage(a0, a1, a2, a3, a4, a5, a6); }
		@Override public boolean drawImage(Image a0, int a1, int a2, int a3, int a4, java.awt.image.ImageObserver a5) { return g.drawImage(a0, a1, a2, a3, a4, a5); }
		@Override public boolean drawImage(Image a0, int a1, int a2, Color a3, java.awt.image.ImageObserver a4) { return g.drawImage(a0, a1, a2, a3, a4); }
		@Override public boolean drawImage(Image a0, int a1, int a2, java.awt.image.ImageObserver a3) { return g.drawImage(a0, a1, a2, a3); }
		@Override public boolean drawImage(Image a0, java.awt.geom.AffineTransform a1, java.awt.image.ImageObserver a2) { return g.drawImage(a0, a1, a2); }
		@Override public boolean hit(Rectangle a0, Shape a1, boolean a2) { return g.hit(a0, a1, a2); }
		@Override public Color getBackground() { return g.getBackground(); }
		@Override public Color getColor() { return g.getColor(); }
		@Override public Composite getComposite() { return g.getComposite(); }
		@Override public Font getFont() { return g.getFont(); }
		@Override public FontMetrics getFontMetrics(Font a0) { return g.getFontMetrics(a0); }
		@Override public Graphics create() { return g.create(); }
		@Override public GraphicsConfiguration getDeviceConfiguration() { return g.getDeviceConfiguration(); }
		@Override public Paint getPaint() { return g.getPaint(); }
		@Override public Rectangle getClipBounds() { return g.getClipBounds(); }
		@Override public RenderingHints getRenderingHints() { return g.getRenderingHints(); }
		@Override public Shape getClip() { return g.getClip(); }
		@Override public Stroke getStroke() { return g.getStroke(); }
		@Override public java.awt.font.FontRenderContext getFontRenderContext() { return g.getFontRenderContext(); }
		@Override public java.awt.geom.AffineTransform getTransform() { return g.getTransform(); }
		@Override public Object getRenderingHint(RenderingHints.Key a0) { return g.getRenderingHint(a0); }
		@Override public void addRenderingHints(Map<?, ?> a0) { g.addRenderingHints(a0); }
		@Override public void clearRect(int a0, int a1, int a2, int a3) { g.clearRect(a0, a1, a2, a3); }
		@Override public void clip(Shape a0) { g.clip(a0); }
		@Override public void clipRect(int a0, int a1, int a2, int a3) { g.clipRect(a0, a1, a2, a3); }
		@Override public void copyArea(int a0, int a1, int a2, int a3, int a4, int a5) { g.copyArea(a0, a1, a2, a3, a4, a5); }
		@Override public void dispose() { g.dispose(); }
		@Override public void draw(Shape a0) { g.draw(a0); }
		@Override public void drawArc(int a0, int a1, int a2, int a3, int a4, int a5) { g.drawArc(a0, a1, a2, a3, a4, a5); }
		@Override public void drawGlyphVector(java.awt.font.GlyphVector a0, float a1, float a2) { g.drawGlyphVector(a0, a1, a2); }
		@Override public void drawImage(java.awt.image.BufferedImage a0, java.awt.image.BufferedImageOp a1, int a2, int a3) { g.drawImage(a0, a1, a2, a3); }
		@Override public void drawLine(int a0, int a1, int a2, int a3) { g.drawLine(a0, a1, a2, a3); }
		@Override public void drawOval(int a0, int a1, int a2, int a3) { g.drawOval(a0, a1, a2, a3); }
		@Override public void drawPolygon(int[] a0, int[] a1, int a2) { g.drawPolygon(a0, a1, a2); }
		@Override public void drawPolyline(int[] a0, int[] a1, int a2) { g.drawPolyline(a0, a1, a2); }
		@Override public void drawRenderableImage(java.awt.image.renderable.RenderableImage a0, java.awt.geom.AffineTransform a1) { g.drawRenderableImage(a0, a1); }
		@Override public void drawRenderedImage(java.awt.image.RenderedImage a0, java.awt.geom.AffineTransform a1) { g.drawRenderedImage(a0, a1); }
		@Override public void drawRoundRect(int a0, int a1, int a2, int a3, int a4, int a5) { g.drawRoundRect(a0, a1, a2, a3, a4, a5); }
		@Override public void fill(Shape a0) { g.fill(a0); }
		@Override public void fillArc(int a0, int a1, int a2, int a3, int a4, int a5) { g.fillArc(a0, a1, a2, a3, a4, a5); }
		@Override public void fillOval(int a0, int a1, int a2, int a3) { g.fillOval(a0, a1, a2, a3); }
		@Override public void fillPolygon(int[] a0, int[] a1, int a2) { g.fillPolygon(a0, a1, a2); }
		@Override public void fillRect(int a0, int a1, int a2, int a3) { g.fillRect(a0, a1, a2, a3); }
		@Override public void fillRoundRect(int a0, int a1, int a2, int a3, int a4, int a5) { g.fillRoundRect(a0, a1, a2, a3, a4, a5); }
		@Override public void rotate(double a0) { g.rotate(a0); }
		@Override public void rotate(double a0, double a1, double a2) { g.rotate(a0, a1, a2); }
		@Override public void scale(double a0, double a1) { g.scale(a0, a1); }
		@Override public void setBackground(Color a0) { g.setBackground(a0); }
		@Override public void setClip(int a0, int a1, int a2, int a3) { g.setClip(a0, a1, a2, a3); }
		@Override public void setClip(Shape a0) { g.setClip(a0); }
		@Override public void setColor(Color a0) { g.setColor(a0); }
		@Override public void setComposite(Composite a0) { g.setComposite(a0); }
		@Override public void setFont(Font a0) { g.setFont(a0); }
		@Override public void setPaint(Paint a0) { g.setPaint(a0); }
		@Override public void setPaintMode() { g.setPaintMode(); }
		@Override public void setRenderingHint(RenderingHints.Key a0, Object a1) { g.setRenderingHint(a0, a1); }
		@Override public void setRenderingHints(Map<?, ?> a0) { g.setRenderingHints(a0); }
		@Override public void setStroke(Stroke a0) { g.setStroke(a0); }
		@Override public void setTransform(java.awt.geom.AffineTransform a0) { g.setTransform(a0); }
		@Override public void setXORMode(Color a0) { g.setXORMode(a0); }
		@Override public void shear(double a0, double a1) { g.shear(a0, a1); }
		@Override public void transform(java.awt.geom.AffineTransform a0) { g.transform(a0); }
		@Override public void translate(double a0, double a1) { g.translate(a0, a1); }
		@Override public void translate(int a0, int a1) { g.translate(a0, a1); }
	}
}
