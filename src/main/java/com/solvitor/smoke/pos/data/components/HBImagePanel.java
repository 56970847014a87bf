package com.solvitor.smoke.pos.data.components;

import java.awt.Graphics;
import java.awt.Image;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * Shows the image at a file path, scaled to fit the panel with its proportions kept; empty when
 * the path is null or no image is there.
 */
public class HBImagePanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private String imagePath = null;
	private Image image = null;

	public HBImagePanel(String imagePath) {
		setImagePath(imagePath);
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
		this.image = null;
		// Only an existing regular file is loaded. A missing path or a directory leaves the panel
		// empty.
		if (imagePath != null && new File(imagePath).isFile()) {
			this.image = new ImageIcon(imagePath).getImage();
		}
		// The cleared or new image shows only after a repaint.
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (image != null) {
			int iw = image.getWidth(this);
			int ih = image.getHeight(this);
			// Width and height are -1 while the image is not loaded or could not be read, and
			// nothing is drawn then.
			if (iw > 0 && ih > 0) {
				// A 400×300 image in a 200×200 panel gets scale min(0.5, 0.667) = 0.5 and is drawn
				// 200×150 at (0, 25).
				double scale = Math.min((double) getWidth() / iw, (double) getHeight() / ih);
				int w = (int) (iw * scale);
				int h = (int) (ih * scale);
				g.drawImage(image, (getWidth() - w) / 2, (getHeight() - h) / 2, w, h, this);
			}
		}
	}
}
