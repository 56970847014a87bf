/*
 * Builds a dialog holding a grid of 15 columns by 20 rows of labels whose font colors step through
 * the red channel, so shades can be compared side by side. Each label shows a random
 * three-character code and its red value.
 */
package com.solvitor.smoke.pos.gui.dialogs.item;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Color;

import javax.swing.SwingConstants;

public class DialogInventoryLocationEditColorTest extends SMoKEDialogWithEscape {
	private static final long serialVersionUID = 3502305738732594618L;

	public DialogInventoryLocationEditColorTest(HBUser user) throws NullPointerException {
		super(user);
		buildGUI();
	}

	private void buildGUI() {
		HBPanel contentPane = new HBPanel(new Object());
		contentPane.setLayout(null);
		setContentPane(contentPane);

		setTitle("Location Information");
		setBounds(100, 100, 1900, 534);
		getContentPane().setLayout(null);
		
		int rows = 20;
		int cols = 15;
		int rowInc = 23;
		int colInc = 94;
		int x = 10;
		int y = 10;
		int red = Constants.RED.getRed();
		// The starting value is replaced by 0, so the first label is drawn black.
		red = 0;
		
		for (int c = 0; c < cols; c++) {
			for (int r = 0; r < rows; r++) {
				int redForThis = red++;
				HBLabel lblNameShort = new HBLabel(true, true, Utils.generateCodeLettersAndNumbers(3) + " - " + redForThis);
				lblNameShort.setHorizontalAlignment(SwingConstants.RIGHT);
				lblNameShort.setFontColor(new Color(redForThis, 0, 0));
				lblNameShort.setBounds(x, y, 86, 14);
				contentPane.add(lblNameShort);
				// Labels fill column by column, so with 300 labels the 256th (column 12, row 15,
				// counting from 0) gets 255 and the next one starts again at 0.
				if (red == 256) {
					red = 0;
				}
				y += rowInc;
			}
			// Columns are 94 pixels apart, so the last one starts at x = 10 + 14 × 94 = 1326,
			// inside the 1900 pixel width.
			x += colInc;
			y = 10;
		}
	}
}
