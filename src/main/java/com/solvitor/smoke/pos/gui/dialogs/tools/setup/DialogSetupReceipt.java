/*
 * Shows a Swing dialog where a user edits how receipts print (logo image, store hours, return
 * policy, an extra note, and when to print) and stores those choices as "Receipt Settings"
 * properties. The constructor always lays out the widgets, but it fills the combo box and loads
 * saved values only when a user is given. The receiptLogoPanel's image path is shared state:
 * loading, Set and Clear write it, and save reads it back. Save builds six properties and upserts
 * each one. It can then reprint the last transaction receipt and hide the dialog, and the
 * test-print button calls it in the mode that prints and stays open.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.setup;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionPrinterMissing;
import com.solvitor.smoke.pos.common.exceptions.ExceptionPropertyMissing;
import com.solvitor.smoke.pos.common.printer.printableObjects.ReceiptMainClass;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.common.properties.SMoKEProperty;
import com.solvitor.smoke.pos.common.tools.ShareDriveFactory;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBImagePanel;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.store.DialogSetupStoreHours;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Escape-closable setup dialog; every widget is placed with absolute pixel bounds because the
 * panels use a null layout.
 */
public class DialogSetupReceipt extends SMoKEDialogWithEscape {
	private static final long serialVersionUID = 7305631822807733094L;
	private static final Logger LOGGER = LogManager.getLogger();
	private HBPanel contentPanel = new HBPanel(new Object());
	private HBButton btnSave;
	/**
	 * Holds the logo path that save writes as receipt_logo_path, so whatever path this panel has
	 * at save time becomes the stored setting.
	 */
	private HBImagePanel receiptLogoPanel = new HBImagePanel(null);
	private HBCheckBox chckbxIncludeExtraNote = new HBCheckBox("Include Extra Note");
	private HBCheckBox chckbxShowStoreHours = new HBCheckBox("Show Store Hours");
	private HBCheckBox chckbxIncludeReturnPolicy = new HBCheckBox("Display Return Policy");
	private JTextArea txtExtraNote = new JTextArea();
	/**
	 * The selected index, not the text, is what gets stored, so item order must match the stored
	 * integer values.
	 */
	private JComboBox<String> cboReceipt = new JComboBox<String>();

	/**
	 * Without a user the combo stays empty and no saved values are loaded, leaving the widgets at
	 * their buildGUI defaults.
	 */
	public DialogSetupReceipt(HBUser user) {
		super(user);
		buildGUI();
		if (user != null) {
			initGUI();
		}
	}

	private void initGUI() {
		// add items to the combobox
		cboReceipt.addItem(ReceiptMainClass.PRINT_TYPE_STRINGS[0]);
		cboReceipt.addItem(ReceiptMainClass.PRINT_TYPE_STRINGS[1]);
		cboReceipt.addItem(ReceiptMainClass.PRINT_TYPE_STRINGS[2]);
		// Must run after the three items are added: setupGUI's fallback setSelectedIndex(0) sits
		// outside its try, and on an empty combo it would throw IllegalArgumentException.
		setupGUI();
	}

	/**
	 * Only creates and positions widgets and wires their listeners; no stored values are read
	 * here.
	 */
	private void buildGUI() {
		setTitle("Setup Receipt");
		setBounds(100, 100, 891, 704);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(null);
		{
			btnSave = new HBButton("Save");
			btnSave.setFont(new Font("Tahoma", Font.PLAIN, 30));
			btnSave.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Persists and hides the dialog without a test print.
					save(true, false);
				}
			});
			HBButton btnClose = new HBButton("Cancel");
			btnClose.setFont(new Font("Tahoma", Font.PLAIN, 30));
			btnClose.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					close();
				}
			});
			btnClose.setBounds(436, 566, 203, 75);
			contentPanel.add(btnClose);
			btnSave.setBounds(649, 566, 204, 75);
			contentPanel.add(btnSave);
		}
		{
			HBPanel panel_1 = new HBPanel("Set Logo", true);
			panel_1.setBounds(611, 20, 242, 449);
			contentPanel.add(panel_1);
			panel_1.setLayout(null);

			HBButton btnSet = new HBButton("<html><center>Set<br>Image</html>");
			btnSet.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					setReceiptLogoPath();
				}
			});
			// Replaces the two-line HTML caption passed to the constructor, so the button shows
			// just the single word.
			btnSet.setText("Set");
			btnSet.setBounds(21, 386, 95, 44);
			panel_1.add(btnSet);

			HBButton btnClear = new HBButton("<html><center>Clear<br>Image</html>");
			btnClear.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent arg0) {
					clearReceiptLogoPath();
				}
			});
			btnClear.setText("Clear");
			btnClear.setBounds(131, 386, 95, 44);
			panel_1.add(btnClear);

			HBLabel lblImageMustBe = new HBLabel(
					"<html>Image must be 200 pixels wide and whatever height you want. If it is not exactly 200 pixels wide, then it will not center on the receipt. There will be gray space when displaying your logo below. If it goes outside of the box below then it will most likely take up too much of the receipt. It should fit nicely below so it display appropriately.");
			lblImageMustBe.setBounds(21, 21, 200, 187);
			panel_1.add(lblImageMustBe);
			receiptLogoPanel.setBounds(21, 214, 205, 161);
			panel_1.add(receiptLogoPanel);
		}

		HBPanel panel = new HBPanel("Receipt Settings", true);
		panel.setLayout(null);
		panel.setBounds(20, 20, 581, 449);
		contentPanel.add(panel);

		chckbxIncludeReturnPolicy.setSelected(false);
		chckbxIncludeReturnPolicy.setBounds(20, 145, 174, 25);
		panel.add(chckbxIncludeReturnPolicy);

		HBButton button_2 = new HBButton("Edit Return Policy",3);
		button_2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				editReturnPolicy();
			}
		});
		button_2.setVerticalAlignment(SwingConstants.TOP);
		button_2.setFontSize(12);
		button_2.setBounds(200, 145, 200, 22);
		panel.add(button_2);

		chckbxShowStoreHours.setSelected(false);
		chckbxShowStoreHours.setBounds(20, 175, 174, 25);
		panel.add(chckbxShowStoreHours);

		chckbxIncludeExtraNote.setSelected(false);
		chckbxIncludeExtraNote.setBounds(20, 205, 158, 22);
		panel.add(chckbxIncludeExtraNote);

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(200, 206, 358, 187);
		panel.add(scrollPane);

		txtExtraNote.setFont(new Font("Consolas", Font.PLAIN, 14));
		scrollPane.setViewportView(txtExtraNote);

		HBButton button_3 = new HBButton("Edit Store Hours",3);
		button_3.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				editStoreHours();
			}
		});
		button_3.setVerticalAlignment(SwingConstants.TOP);
		button_3.setFontSize(12);
		button_3.setBounds(200, 175, 200, 21);
		panel.add(button_3);

		HBLabel label = new HBLabel();
		// The hint depends on JTextArea's default of not wrapping lines, so an overlong line
		// widens the text past the fixed-width scroll pane.
		label.setText("<html>44 characters per line. If you see a scroll bar horizontally, then you have too many characters on that line.");
		label.setHorizontalAlignment(SwingConstants.RIGHT);
		label.setBounds(200, 396, 358, 42);
		panel.add(label);

		cboReceipt.setFont(new Font("Tahoma", Font.PLAIN, 25));
		cboReceipt.setBounds(129, 21, 428, 34);
		panel.add(cboReceipt);

		HBLabel label_1 = new HBLabel(true, true, "When to print receipts");
		label_1.setHorizontalAlignment(SwingConstants.RIGHT);
		label_1.setBounds(20, 21, 88, 34);
		panel.add(label_1);

		HBLabel lblImageMustBe_1 = new HBLabel(true,
				"Note: Check with your cedit card processor before choosing a selection here. This is an option of whether or not to print a receipt for the customer to sign. Typcally with CHIP READ transactions, you no longer need a customer to sign the receipt.");
		lblImageMustBe_1.setVerticalAlignment(SwingConstants.TOP);
		lblImageMustBe_1.setBounds(129, 66, 428, 68);
		lblImageMustBe_1.setFontColorToYellow();
		panel.add(lblImageMustBe_1);

		// Goes through a confirmation first, because printing a test requires saving the current
		// settings.
		HBButton button_4 = new HBButton("Apply & Test Print Your Receipt",3);
		button_4.setBounds(20, 480, 833, 75);
		contentPanel.add(button_4);
		button_4.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				testPrintReceipt();
			}
		});
	}

	/**
	 * Each property is read in its own try block, so one missing or unreadable value is logged and
	 * leaves only its own widget at the default (unchecked or empty).
	 */
	private void setupGUI() {

		// setup store hours checkbox
		try {
			SMoKEProperty sp = SMoKEProperties.getProperty("print_store_hours");
			chckbxShowStoreHours.setSelected(sp.getBooleanValue());
		} catch (Exception ex) {
			LOGGER.info(ex.getMessage());
		}

		// setup return policy checkbox
		try {
			SMoKEProperty sp = SMoKEProperties.getProperty("print_return_policy");
			chckbxIncludeReturnPolicy.setSelected(sp.getBooleanValue());
		} catch (Exception ex) {
			LOGGER.info(ex.getMessage());
		}

		// setup extra note checkbox
		try {
			SMoKEProperty sp = SMoKEProperties.getProperty("print_extra_note");
			chckbxIncludeExtraNote.setSelected(sp.getBooleanValue());
		} catch (Exception ex) {
			LOGGER.info(ex.getMessage());
		}

		// setup extra note text area
		try {
			SMoKEProperty spPrintExtraNoteText = SMoKEProperties.getProperty("print_extra_note_text");
			String extraNote = spPrintExtraNoteText.getStringValue();
			txtExtraNote.setText(extraNote);
		} catch (Exception ex) {
			LOGGER.info(ex.getMessage());
		}

		// setup when to print receipt combo box
		try {
			SMoKEProperty sp = SMoKEProperties.getProperty("print_when_to_print");
			Integer whenToPrintReceipt = sp.getIntegerValue();
			// A stored value outside 0..2 makes setSelectedIndex throw IllegalArgumentException,
			// and a null would throw on unboxing; either way the catch selects item 0. For
			// example, a stored "5" ends up showing the first item.
			this.cboReceipt.setSelectedIndex(whenToPrintReceipt);
		} catch (Exception ex) {
			LOGGER.info(ex.getMessage());
			this.cboReceipt.setSelectedIndex(0);
		}

		// The logo is loaded last and has its own missing-property handling instead of one of the
		// generic catches above.
		initReceiptLogo();
	}

	/**
	 * Sets the path to null, so the next save stores a null receipt_logo_path.
	 */
	protected void clearReceiptLogoPath() {
		this.receiptLogoPanel.setImagePath(null);
		// Repaints at once so the cleared image disappears without waiting for a normal repaint.
		this.paintComponents(this.getGraphics());
	}

	/**
	 * Let the user choose an image file and show it as the receipt logo.
	 */
	protected void setReceiptLogoPath() {
		// Only a warning; the chosen image's width is not checked anywhere in this method.
		Utils.showMessageWarning(this, "Image must be 200 pixels in width and whatever height you want.");
		// The path the shared-drive helper returns is shown directly and is saved as-is on Save;
		// no path (dialog cancelled or type rejected) keeps the current logo.
		String path = ShareDriveFactory.addImageToSharedPath(this);
		if (path == null)
			return;
		this.receiptLogoPanel.setImagePath(path);
		this.paintComponents(this.getGraphics());
	}

	/**
	 * Resolves the stored value through the shared drive and shows the image only if that file
	 * exists. A missing property is silently skipped, while a stored path with no file behind it
	 * is logged as an error and leaves the panel untouched.
	 */
	private void initReceiptLogo() {
		String receiptLogoPath = null;
		try {
			receiptLogoPath = SMoKEProperties.getStringValue("receipt_logo_path");
		} catch (ExceptionPropertyMissing missing) {
			// no logo has been configured yet
		}

		if (receiptLogoPath != null) {
			// Grab image located in shared drive
			File imageFileLogo = ShareDriveFactory.getFolder(receiptLogoPath);

			if (imageFileLogo.exists()) {
				// The panel gets the resolved absolute path rather than the stored value, and that
				// absolute path is what a later save writes back.
				setupReceiptLogo(imageFileLogo.getAbsolutePath());
			} else {
				LOGGER.error("Receipt is looking for the logo here: " + imageFileLogo.getAbsolutePath());
				LOGGER.error("Either put an image there with that name, or link to");
				LOGGER.error("a new image in the settings. Cannot find an image here.");
			}
		}
	}

	/**
	 * Thin wrapper around setImagePath; unlike Set and Clear, it does not force a repaint.
	 */
	private void setupReceiptLogo(String path) {
		this.receiptLogoPanel.setImagePath(path);
	}

	// ----------------------------------------------------------------
	// Methods whenever someone hits the save button on this dialog
	// ----------------------------------------------------------------
	protected void save(boolean closeWindow, boolean printTestReceipt) {

		// Collects all six settings first and then writes them in list order. The group name is
		// always "Receipt Settings"; the numeric arguments are passed through as given.
		ArrayList<SMoKEProperty> props = new ArrayList<SMoKEProperty>();
		// (1) Receipt logo
		SMoKEProperty logo = new SMoKEProperty("Receipt Settings", "receipt_logo_path", receiptLogoPanel.getImagePath(),
				"The path to the logo file for the receipt", 17, true);
		props.add(logo);
		// (2) Include store hours
		SMoKEProperty storeHours = new SMoKEProperty("Receipt Settings", "print_store_hours",
				BooleanUtils.toStringTrueFalse(this.chckbxShowStoreHours.isSelected()),
				"Whether or not to print the store hours. [true/false]", 13, true);
		props.add(storeHours);

		// (3) Return policy
		SMoKEProperty returnPolicy = new SMoKEProperty("Receipt Settings", "print_return_policy",
				BooleanUtils.toStringTrueFalse(this.chckbxIncludeReturnPolicy.isSelected()),
				"Whether or not to print the return policy. [true/false]", 14, true);
		props.add(returnPolicy);

		// (4) Include extra note
		SMoKEProperty extraNote = new SMoKEProperty("Receipt Settings", "print_extra_note",
				BooleanUtils.toStringTrueFalse(this.chckbxIncludeExtraNote.isSelected()),
				"Whether or not to print the extra note. [true/false]", 15, true);
		props.add(extraNote);

		// (5) Extra note text
		SMoKEProperty extraNoteText = new SMoKEProperty("Receipt Settings", "print_extra_note_text",
				this.txtExtraNote.getText().trim(), "The extra note to print on the receipt", 16, true);
		// The note is trimmed before storing, so "  Thanks for shopping\n" is saved as "Thanks for
		// shopping", dropping surrounding blank lines and spaces.
		props.add(extraNoteText);

		// (6) when to print receipt
		SMoKEProperty whenToPrintReceipt = new SMoKEProperty("Receipt Settings", "print_when_to_print",
				String.valueOf(this.cboReceipt.getSelectedIndex()), "When to print the receipt", 17, true);
		// Stored as the index string, e.g. the third item becomes "2", which setupGUI reads back
		// with getIntegerValue.
		props.add(whenToPrintReceipt);

		// Add or update all properties
		for (SMoKEProperty sp : props) {
			// Each property is added if absent and updated otherwise, so repeated saves do not
			// create duplicates.
			SMoKEProperties.updateOrInsertProperty(sp, true);
		}

		// Printing comes after the properties are written, so the reprint runs with the settings
		// just saved; a missing printer is handled by the exception itself and the dialog stays as
		// it was.
		if (printTestReceipt) {
			try {
				SmokeUtils.reprintReceiptLastTransactionX();
			} catch (ExceptionPrinterMissing e) {
				e.handle();
			}
		}

		// Close the GUI window? (true = close)
		if (closeWindow) {
			// Hidden, not disposed; nothing in this method releases the dialog.
			this.setVisible(false);
		}
	}

	// ----------------------------------------------------------------
	// Methods whenever someone hits the corresponding button on this dialog
	// ----------------------------------------------------------------
	protected void editStoreHours() {
		// Store hours are edited in their own dialog, positioned over this one.
		DialogSetupStoreHours d = new DialogSetupStoreHours(this.user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}

	protected void editReturnPolicy() {
		// The return policy text is edited in a separate dialog; this dialog only toggles whether
		// it prints.
		DialogSetupReturns d = new DialogSetupReturns(this.user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}

	protected void testPrintReceipt() {
		// Any answer other than Yes, including closing the prompt, leaves the settings unsaved and
		// prints nothing.
		int fb = JOptionPane.showConfirmDialog(this,
				"<html>Receipt settings will be saved in order to print a test receipt.<br><br>This will overwrite your current receipt settings.<br><br>Proceed?</html>",
				"Proceed?", JOptionPane.YES_NO_OPTION);

		if (fb == JOptionPane.YES_OPTION) {
			// Saves without closing so the user can adjust settings and test-print again.
			DialogSetupReceipt.this.save(false, true);
		}
	}

}
