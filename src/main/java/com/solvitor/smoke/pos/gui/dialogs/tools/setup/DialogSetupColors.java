/*
 * Each control changes the shared HBLNFSettings values at once and then redraws the preview from
 * them, so the preview shows what Save would write. Colours come from a JColorChooser opened on
 * the current value, the logo from a file chooser, and the caption sizes from the plus and minus
 * buttons. Save writes the settings, tells the user, and closes the dialog.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.setup;

import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBButtonLogin;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JColorChooser;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Sets up the login button: the base, accent and primary colours, the font size of its two
 * caption lines and its logo, shown on a preview. Save writes them to the properties
 * (HBLNFSettings.save); they are used from the next start.
 */
public class DialogSetupColors extends SMoKEDialogWithEscape {

	private static final long serialVersionUID = 2259735806307575549L;

	private final HBPanel contentPanel = new HBPanel(new Object());
	/**
	 * The preview is restyled from HBLNFSettings by refreshPreview(); the dialog keeps no colours
	 * of its own.
	 */
	private HBButtonLogin btnPreview = new HBButtonLogin();

	public DialogSetupColors(HBUser user) {
		super(user);
		setTitle("Setup Login Button");
		setBounds(100, 100, 1100, 760);
		setContentPane(contentPanel);
		contentPanel.setLayout(null);

		btnPreview.setBounds(20, 20, 1050, 420);
		contentPanel.add(btnPreview);

		addButton("Base Color", 20, 460, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// showDialog returns null on cancel, so cancelling leaves both the setting and the
				// preview as they were.
				Color c = JColorChooser.showDialog(DialogSetupColors.this, "Base Color", HBLNFSettings.SYSTEM_COLOR_BASE);
				if (c != null) {
					HBLNFSettings.setBase(c);
					refreshPreview();
				}
			}
		});
		addButton("Accent Color", 280, 460, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Color c = JColorChooser.showDialog(DialogSetupColors.this, "Accent Color", HBLNFSettings.SYSTEM_COLOR_ACCENT);
				if (c != null) {
					HBLNFSettings.setAccent(c);
					refreshPreview();
				}
			}
		});
		addButton("Primary Color", 540, 460, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Color c = JColorChooser.showDialog(DialogSetupColors.this, "Primary Color", HBLNFSettings.SYSTEM_COLOR_PRIMARY);
				if (c != null) {
					HBLNFSettings.setPrimary(c);
					refreshPreview();
				}
			}
		});
		addButton("Logo...", 800, 460, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				chooseLogo();
			}
		});

		HBLabel lblLine1 = new HBLabel("Line 1 Size");
		lblLine1.setBounds(20, 550, 120, 60);
		contentPanel.add(lblLine1);
		addButton("-", 150, 550, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// HBLNFSettings makes the size change itself; the dialog only redraws after it.
				HBLNFSettings.decreaseFontSizeLine1();
				refreshPreview();
			}
		});
		addButton("+", 410, 550, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				HBLNFSettings.increaseFontSizeLine1();
				refreshPreview();
			}
		});

		HBLabel lblLine2 = new HBLabel("Line 2 Size");
		lblLine2.setBounds(20, 620, 120, 60);
		contentPanel.add(lblLine2);
		addButton("-", 150, 620, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				HBLNFSettings.decreaseFontSizeLine2();
				refreshPreview();
			}
		});
		addButton("+", 410, 620, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				HBLNFSettings.increaseFontSizeLine2();
				refreshPreview();
			}
		});

		addButton("Save", 800, 620, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Only this button calls save(); closing the dialog any other way writes nothing.
				HBLNFSettings.save();
				JOptionPane.showMessageDialog(DialogSetupColors.this, "Saved. The login button uses these settings from the next start.");
				close();
			}
		});

		// Draws the preview from the current settings before any change is made.
		refreshPreview();
	}

	/**
	 * Every button has the same 250 by 60 size on the null layout; only the position differs.
	 */
	private void addButton(String text, int x, int y, ActionListener listener) {
		HBButton b = new HBButton(text);
		b.addActionListener(listener);
		b.setBounds(x, y, 250, 60);
		contentPanel.add(b);
	}

	/**
	 * The accent and primary colours go to the preview button and the base colour to the panel
	 * behind it. setup() is called after both button colours are set, then the dialog repaints.
	 */
	private void refreshPreview() {
		btnPreview.setAccentColor(HBLNFSettings.SYSTEM_COLOR_ACCENT);
		btnPreview.setPrimaryColor(HBLNFSettings.SYSTEM_COLOR_PRIMARY);
		btnPreview.setup();
		contentPanel.setBackground(HBLNFSettings.SYSTEM_COLOR_BASE);
		repaint();
	}

	protected void chooseLogo() {
		// The chooser opens in data/images under the working directory and lists only the file
		// types ImageIO can read.
		JFileChooser chooser = new JFileChooser(new File("./data/images"));
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		chooser.setFileFilter(new FileNameExtensionFilter("Image files", ImageIO.getReaderFileSuffixes()));
		if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION && chooser.getSelectedFile() != null) {
			// The absolute path is stored, not one relative to data/images.
			HBLNFSettings.setImagePath(chooser.getSelectedFile().getAbsolutePath());
			refreshPreview();
		}
	}
}
