/*
 * Builds a Swing dialog for editing website settings: three font choices, four colours, buttons
 * for seven pages, and buttons that open the store information, store hours, FAQ and gallery
 * dialogs. The constructor places every control at fixed pixel bounds and then calls loadData.
 * loadData reads all properties from the website database into propMap and fills the controls from
 * it. The same propMap is handed to each page editor. save writes the colours and fonts back
 * through updateOrInsert, and the gallery and store dialogs write their own data when they return.
 */
package com.solvitor.smoke.pos.gui.dialogs.website;

import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.properties.SMoKEProperty;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionPropertyMissing;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.store.DialogSetupStore;
import com.solvitor.smoke.pos.gui.dialogs.store.DialogSetupStoreHours;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.website.pages.DialogFAQ;
import com.solvitor.smoke.pos.gui.dialogs.website.pages.DialogImageListEditor;
import com.solvitor.smoke.pos.gui.dialogs.website.pages.DialogPageEditor;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.SwingConstants;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DialogWebsiteEditor extends SMoKEDialogWithEscape {
	private static final Logger LOGGER = LogManager.getLogger();
	private static final long serialVersionUID = 5643471893494914926L;
	private HBPanel contentPanel = new HBPanel(new Object());

	/**
	 * Properties keyed by name, filled once by loadData; the same map instance is passed to every
	 * DialogPageEditor, and save takes its colour and font entries from it.
	 */
	private LinkedHashMap<String, SMoKEProperty> propMap = new LinkedHashMap<>();

	/**
	 * Website database connection obtained once per dialog; every read, gallery rewrite and
	 * property save in this class goes through it.
	 */
	private DatabaseAccessLocal db = SmokeUtils.getDatabaseWebsite(true);

	private JComboBox<String> comboBoxHeader = new JComboBox<>();
	private JComboBox<String> comboBoxSubtitle = new JComboBox<>();
	private JComboBox<String> comboBoxBody = new JComboBox<>();

	/**
	 * Each swatch's background colour is the only place a chosen colour is kept until save reads
	 * it back with getBackground.
	 */
	private HBLabel lblColorPrimary = new HBLabel("");
	private HBLabel lblColorSecondary = new HBLabel("");
	private HBLabel lblColorAccent = new HBLabel("");
	private HBLabel lblColorBackground = new HBLabel("");
	
	/**
	 * Page buttons: their text is replaced in loadData with the page titles, and their action
	 * command carries the page number.
	 */
	private HBButton btnPage1 = new HBButton("1");
	private HBButton btnPage2 = new HBButton("2");
	private HBButton btnPage3 = new HBButton("3");
	private HBButton btnPage4 = new HBButton("4");
	private HBButton btnPage5 = new HBButton("5");
	private HBButton btnPage6 = new HBButton("6");
	private HBButton btnPage7 = new HBButton("7");
	
	/**
	 * Create the dialog.
	 * 
	 * @param user
	 */
	public DialogWebsiteEditor(HBUser user) {
		super(user);
		setTitle("Website Editor");
		setBounds(100, 100, 1491, 716);
		// The null layout means every child is placed only by its setBounds call, in pixels.
		contentPanel.setLayout(null);
		setContentPane(contentPanel);
		
		HBPanel panel = new HBPanel("Fonts & Colors");
		panel.setBounds(874, 24, 586, 329);
		contentPanel.add(panel);
		panel.setLayout(null);
		
		HBLabel label = new HBLabel("Subtitle Font:");
		label.setVerticalAlignment(SwingConstants.TOP);
		label.setBounds(10, 85, 93, 14);
		panel.add(label);
		label.setHorizontalAlignment(SwingConstants.RIGHT);
		
		HBLabel lblNewLabel = new HBLabel("Header Font:");
		lblNewLabel.setBounds(10, 31, 93, 22);
		panel.add(lblNewLabel);
		lblNewLabel.setVerticalAlignment(SwingConstants.TOP);
		lblNewLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		
		comboBoxHeader.setBounds(113, 31, 455, 43);
		panel.add(comboBoxHeader);
		
		comboBoxSubtitle.setBounds(113, 85, 455, 43);
		panel.add(comboBoxSubtitle);
		
		comboBoxBody.setBounds(113, 139, 455, 43);
		panel.add(comboBoxBody);
		
		HBLabel label_1 = new HBLabel("Body Font:");
		label_1.setBounds(10, 139, 93, 22);
		panel.add(label_1);
		label_1.setVerticalAlignment(SwingConstants.TOP);
		label_1.setHorizontalAlignment(SwingConstants.RIGHT);
		
		HBLabel label_2 = new HBLabel("Primary Color:");
		label_2.setVerticalAlignment(SwingConstants.TOP);
		label_2.setHorizontalAlignment(SwingConstants.RIGHT);
		label_2.setBounds(10, 211, 93, 22);
		panel.add(label_2);
		
		HBLabel label_3 = new HBLabel("Secondary Color:");
		label_3.setVerticalAlignment(SwingConstants.TOP);
		label_3.setHorizontalAlignment(SwingConstants.RIGHT);
		label_3.setBounds(283, 211, 115, 22);
		panel.add(label_3);
		
		HBLabel label_4 = new HBLabel("Accent Color:");
		label_4.setVerticalAlignment(SwingConstants.TOP);
		label_4.setHorizontalAlignment(SwingConstants.RIGHT);
		label_4.setBounds(10, 265, 93, 22);
		panel.add(label_4);
		
		lblColorPrimary.setOpaque(true);
		// Green is only a placeholder; loadData overwrites it with the stored colour.
		lblColorPrimary.setBackground(Color.GREEN);
		lblColorPrimary.setBounds(113, 211, 43, 43);
		panel.add(lblColorPrimary);
		
		lblColorSecondary.setOpaque(true);
		lblColorSecondary.setBackground(Color.GREEN);
		lblColorSecondary.setBounds(408, 211, 43, 43);
		panel.add(lblColorSecondary);
		
		lblColorAccent.setOpaque(true);
		lblColorAccent.setBackground(Color.GREEN);
		lblColorAccent.setBounds(113, 265, 43, 43);
		panel.add(lblColorAccent);
		
		HBButton btnAdjustColorPrimary = new HBButton("Adjust");
		btnAdjustColorPrimary.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				adjustColor(lblColorPrimary);
			}
		});
		btnAdjustColorPrimary.setBounds(166, 211, 107, 43);
		panel.add(btnAdjustColorPrimary);
		
		HBButton btnAdjustColorSecondary = new HBButton("Adjust");
		btnAdjustColorSecondary.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				adjustColor(lblColorSecondary);
			}
		});
		btnAdjustColorSecondary.setBounds(461, 211, 107, 43);
		panel.add(btnAdjustColorSecondary);
		
		HBButton btnAdjustColorAccent = new HBButton("Adjust");
		btnAdjustColorAccent.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				adjustColor(lblColorAccent);
			}
		});
		btnAdjustColorAccent.setBounds(166, 265, 107, 43);
		panel.add(btnAdjustColorAccent);
		
		// This fourth Adjust button drives the background swatch, not a fourth primary colour.
		HBButton button = new HBButton("Adjust");
		button.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				adjustColor(lblColorBackground);
			}
		});
		button.setBounds(461, 265, 107, 43);
		panel.add(button);
		
		lblColorBackground.setOpaque(true);
		lblColorBackground.setBackground(Color.GREEN);
		lblColorBackground.setBounds(408, 265, 43, 43);
		panel.add(lblColorBackground);
		
		HBLabel label_6 = new HBLabel("Background Color:");
		label_6.setVerticalAlignment(SwingConstants.TOP);
		label_6.setHorizontalAlignment(SwingConstants.RIGHT);
		label_6.setBounds(283, 265, 115, 22);
		panel.add(label_6);
		
		// Created with the text "Adjust" and relabelled "Save" below; it sits on the content panel
		// rather than inside the Fonts & Colors group.
		HBButton btnSave = new HBButton("Adjust");
		btnSave.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				save();
			}
		});
		btnSave.setText("Save");
		btnSave.setBounds(442, 597, 369, 63);
		contentPanel.add(btnSave);
		
		HBPanel panel_1 = new HBPanel("Store Information");
		panel_1.setLayout(null);
		panel_1.setBounds(874, 364, 586, 141);
		contentPanel.add(panel_1);
		
		HBButton btnSetupStoreInformation = new HBButton("Adjust");
		btnSetupStoreInformation.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setupStoreInformation();
			}
		});
		btnSetupStoreInformation.setText("Setup Store Information");
		btnSetupStoreInformation.setBounds(21, 29, 544, 43);
		panel_1.add(btnSetupStoreInformation);
		
		HBButton btnSetupStoreHours = new HBButton("Adjust");
		btnSetupStoreHours.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setupStoreHours();
			}
		});
		btnSetupStoreHours.setText("Setup Store Hours");
		btnSetupStoreHours.setBounds(21, 83, 544, 43);
		panel_1.add(btnSetupStoreHours);
		
		HBButton btnSetupFrequentlyAsked = new HBButton("Adjust");
		btnSetupFrequentlyAsked.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				viewFAQ();
			}
		});
		btnSetupFrequentlyAsked.setText("Setup Frequently Asked Questions");
		// The FAQ and gallery buttons sit on the content panel below the seven page buttons, not
		// in the Store Information group.
		btnSetupFrequentlyAsked.setBounds(29, 427, 369, 63);
		contentPanel.add(btnSetupFrequentlyAsked);
		
		HBButton btnSetupGallery = new HBButton("Adjust");
		btnSetupGallery.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setupGallery();
			}
		});
		btnSetupGallery.setText("Setup Gallery");
		btnSetupGallery.setBounds(29, 501, 369, 63);
		contentPanel.add(btnSetupGallery);
		
		// The listener parses the action command back into an int, so the command must stay
		// numeric or Integer.parseInt throws NumberFormatException when the button is clicked.
		btnPage1.setActionCommand("1");
		btnPage1.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setupPage(Integer.parseInt(e.getActionCommand()));
			}
		});
		btnPage1.setBounds(25, 24, 544, 43);
		contentPanel.add(btnPage1);
		
		btnPage2.setActionCommand("2");
		btnPage2.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setupPage(Integer.parseInt(e.getActionCommand()));
			}
		});
		btnPage2.setBounds(25, 78, 544, 43);
		contentPanel.add(btnPage2);
		
		btnPage3.setActionCommand("3");
		btnPage3.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setupPage(Integer.parseInt(e.getActionCommand()));
			}
		});
		btnPage3.setBounds(25, 132, 544, 43);
		contentPanel.add(btnPage3);
		
		btnPage4.setActionCommand("4");
		btnPage4.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setupPage(Integer.parseInt(e.getActionCommand()));
			}
		});
		btnPage4.setBounds(25, 186, 544, 43);
		contentPanel.add(btnPage4);
		
		btnPage5.setActionCommand("5");
		btnPage5.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setupPage(Integer.parseInt(e.getActionCommand()));
			}
		});
		btnPage5.setBounds(25, 240, 544, 43);
		contentPanel.add(btnPage5);
		
		btnPage6.setActionCommand("6");
		btnPage6.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setupPage(Integer.parseInt(e.getActionCommand()));
			}
		});
		btnPage6.setBounds(25, 294, 544, 43);
		contentPanel.add(btnPage6);
		
		btnPage7.setActionCommand("7");
		btnPage7.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setupPage(Integer.parseInt(e.getActionCommand()));
			}
		});
		btnPage7.setBounds(25, 348, 544, 43);
		contentPanel.add(btnPage7);

		// Runs once per dialog instance; if a required property is absent, propMap.get returns
		// null and the constructor throws.
		loadData();
	}

	/**
	 * Opens the page editor for pageNumber (1 to 7 from the buttons), sharing propMap so the
	 * editor sees the same property objects as this dialog.
	 */
	protected void setupPage(int pageNumber) {
		DialogPageEditor d = new DialogPageEditor(user, propMap, pageNumber);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}

	/**
	 * Loads the current gallery image ids in orderIndex order and hands them to the image list
	 * editor. If getImageIds then returns a list, all gallery rows are deleted and reinserted in
	 * the returned order. For example, [42, 7] becomes rows (1, 42) and (2, 7). A null result
	 * leaves the table untouched, while an empty list clears it.
	 */
	protected void setupGallery() {
		// Retrieve the images in the gallery.
		LinkedList<Integer> ids = db.getIntegersLinkedList("select imageId from gallery order by orderIndex", null);

		// Show the dialog box.
		DialogImageListEditor d = new DialogImageListEditor(user, ids, null, null);
		d.setLocationRelativeTo(this);
		d.setVisible(true);

		// Only rewrite the gallery if the dialog returned a list of ids.
		LinkedList<Integer> newIds = d.getImageIds();
		if (newIds != null) {
			// Delete all rows in the gallery table.
			db.executeUpdateOrDelete("delete from gallery");

			// At this point add the images in the new ids list into the gallery table.
			int orderIndex = 1;
			for (Integer id : newIds) {
				db.insertGalleryImage(orderIndex++, id);
			}
		}
	}

	protected void viewFAQ() {
		DialogFAQ d = new DialogFAQ(user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}

	/**
	 * updateStoreDetails runs after setVisible returns, whether or not anything was changed in the
	 * store dialog.
	 */
	protected void setupStoreInformation() {
		DialogSetupStore d = new DialogSetupStore(user, SmokeUtils.getStore());
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		WebSiteUpdater.updateStoreDetails(db);
	}

	protected void setupStoreHours() {
		DialogSetupStoreHours d = new DialogSetupStoreHours(user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		// A missing property during the hours update is only printed to the error stream; the
		// editor stays open and carries on.
		try {
			WebSiteUpdater.updateStoreHours(db);
		} catch (ExceptionPropertyMissing e) {
			e.printStackTrace();
		}
	}

	/**
	 * The chooser starts from the swatch's current colour; a null result (the chooser was
	 * cancelled) leaves the swatch unchanged. Nothing reaches the database until save.
	 */
	protected void adjustColor(HBLabel label) {
		// Create the color chooser dialog.
		Color selectedColor = JColorChooser.showDialog(this, "Select a color", label.getBackground());

		// Update the background color of the label in this panel.
		if (selectedColor != null) {
			label.setBackground(selectedColor);
		}
	}

	private void loadData() {
		// Build the list of available fonts.
		LinkedList<String> fonts = new LinkedList<>();
		fonts.add("Roboto");
		fonts.add("Helvetica");
		fonts.add("Oswald");

		// Add the fonts to each combo box.
		for (String f : fonts) {
			comboBoxHeader.addItem(f);
			comboBoxSubtitle.addItem(f);
			comboBoxBody.addItem(f);
		}

		// Retrieve the properties from the database.
		LinkedHashMap<String, SMoKEProperty> props = db.getProperties();

		// Index each property by its name.
		for (SMoKEProperty prop : props.values()) {
			propMap.put(prop.getName(), prop);
		}

		// Set the combo boxes.
		comboBoxHeader.setSelectedItem(propMap.get("font_header").getStringValue());
		comboBoxSubtitle.setSelectedItem(propMap.get("font_subtitle").getStringValue());
		comboBoxBody.setSelectedItem(propMap.get("font_body").getStringValue());
		
		// Read the color strings.
		String colorPrimaryString = propMap.get("color_primary").getStringValue();
		String colorSecondaryString = propMap.get("color_secondary").getStringValue();
		String colorAccentString = propMap.get("color_accent").getStringValue();
		String colorBackgroundString = propMap.get("color_background").getStringValue();
		
		// Decode the colors from the properties.
		Color colorPrimary = Color.decode(colorPrimaryString);
		Color colorSecondary = Color.decode(colorSecondaryString);
		Color colorAccent = Color.decode(colorAccentString);
		Color colorBackground = Color.decode(colorBackgroundString);
		
		lblColorPrimary.setBackground(colorPrimary);
		lblColorSecondary.setBackground(colorSecondary);
		lblColorAccent.setBackground(colorAccent);
		lblColorBackground.setBackground(colorBackground);
		
		// Set the text for each of the pages based on the title of the page.
		btnPage1.setText("Setup " + (propMap.get(WebConstants.getTitlePropertyName(1))).getStringValue());
		btnPage2.setText("Setup " + (propMap.get(WebConstants.getTitlePropertyName(2))).getStringValue());
		btnPage3.setText("Setup " + (propMap.get(WebConstants.getTitlePropertyName(3))).getStringValue());
		btnPage4.setText("Setup " + (propMap.get(WebConstants.getTitlePropertyName(4))).getStringValue());
		btnPage5.setText("Setup " + (propMap.get(WebConstants.getTitlePropertyName(5))).getStringValue());
		btnPage6.setText("Setup " + (propMap.get(WebConstants.getTitlePropertyName(6))).getStringValue());
		btnPage7.setText("Setup " + (propMap.get(WebConstants.getTitlePropertyName(7))).getStringValue());
	}
	
	/**
	 * Persists only the four colours and three fonts; the page, gallery and store data are written
	 * by their own dialogs.
	 */
	private void save() {
		// Save the colors.
		SMoKEProperty colorPrimary = propMap.get("color_primary");
		SMoKEProperty colorSecondary = propMap.get("color_secondary");
		SMoKEProperty colorAccent = propMap.get("color_accent");
		SMoKEProperty colorBackground = propMap.get("color_background");
		
		// getRGB packs alpha into the top byte, so an opaque colour always gives an eight-digit
		// hex string starting "ff", and substring(2) drops it. For example, opaque red is
		// 0xFFFF0000, giving "ffff0000", which is stored as "#ff0000".
		colorPrimary.setValue("#" + Integer.toHexString(lblColorPrimary.getBackground().getRGB()).substring(2));
		colorSecondary.setValue("#" + Integer.toHexString(lblColorSecondary.getBackground().getRGB()).substring(2));
		colorAccent.setValue("#" + Integer.toHexString(lblColorAccent.getBackground().getRGB()).substring(2));
		colorBackground.setValue("#" + Integer.toHexString(lblColorBackground.getBackground().getRGB()).substring(2));
		
		// updateOrInsert writes each modified property to the website database through db.
		colorPrimary.updateOrInsert(db);
		colorSecondary.updateOrInsert(db);
		colorAccent.updateOrInsert(db);
		colorBackground.updateOrInsert(db);
		
		SMoKEProperty fontHeader = propMap.get("font_header");
		SMoKEProperty fontSubtitle = propMap.get("font_subtitle");
		SMoKEProperty fontBody = propMap.get("font_body");
		
		// getSelectedItem is not null here because loadData always adds the three fonts, so each
		// box has a selection.
		fontHeader.setValue(comboBoxHeader.getSelectedItem().toString());
		fontSubtitle.setValue(comboBoxSubtitle.getSelectedItem().toString());
		fontBody.setValue(comboBoxBody.getSelectedItem().toString());
		
		fontHeader.updateOrInsert(db);
		fontSubtitle.updateOrInsert(db);
		fontBody.updateOrInsert(db);

		// Close the dialog.
		this.setVisible(false);
	}
}
