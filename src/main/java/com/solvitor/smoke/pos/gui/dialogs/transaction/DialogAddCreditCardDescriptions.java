/*
 * Manages credit card descriptions shown in a table: adding, renaming, changing picture, color and
 * sort order, and toggling active. Each change except adding saves the selected
 * CreditCardDescription through updateOrInsert(db) and then calls loadCards, which rebuilds the
 * table from the database using the "Show Active Only" checkbox. Adding saves the new card and
 * inserts it at the top of the table without a reload. The selection callback disables renaming
 * and picture changes for cards whose id is below zero, and also when nothing is selected.
 */
package com.solvitor.smoke.pos.gui.dialogs.transaction;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.components.helpers.DirectoryRestrictedFileSystemView;
import com.solvitor.smoke.pos.data.misc.CreditCardDescription;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.LinkedList;

import javax.imageio.ImageIO;
import javax.swing.JColorChooser;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.filechooser.FileNameExtensionFilter;

public class DialogAddCreditCardDescriptions extends SMoKEDialogWithEscape implements CallbackHBTable {

	private static final long serialVersionUID = -8269775253276069477L;
	private final HBPanel contentPanel = new HBPanel(new Object());
	/**
	 * This checkbox is never preset, so the first loadCards call passes false.
	 */
	private HBCheckBox chckbxActiveOnly = new HBCheckBox("Show Active Only");
	private HBButton btnName = new HBButton("Change Name");
	private HBButton btnChangeLocation = new HBButton("Change Picture");
	private HBButton btnChangeColor = new HBButton("Change Color");
	private HBButton btnChangeSortOrder = new HBButton("Change Sort Order");
	private HBButton btnToggleActive = new HBButton("Toggle Active");
	private DatabaseAccessLocal db = SmokeUtils.getDB();
	private HBTable table;
	private final HBButton btnAddNewCard = new HBButton("Add New Card");

	/**
	 * Create the dialog.
	 * 
	 * @param user       The logged in user.
	 */
	public DialogAddCreditCardDescriptions(HBUser user) {
		super(user);
		setTitle("Add & Sort Credit Card Descriptions");
		setBounds(1, 1, 987, 1000);

		contentPanel.setLayout(null);
		// contentPanel replaces the content pane, and its null layout means all placement comes
		// from setBounds.
		setContentPane(contentPanel);

		HBButton btnClose = new HBButton("Close");

		btnClose.setBounds(719, 844, 233, 99);
		contentPanel.add(btnClose);
		
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				DialogAddCreditCardDescriptions.this.close();
			}
		});

		btnClose.setActionCommand("OK");
		// Making Close the default button lets Enter close the dialog.
		getRootPane().setDefaultButton(btnClose);

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(20, 62, 689, 881);
		contentPanel.add(scrollPane);

		HBTableMetaData metaData = CreditCardDescription.getMetaData(user, this, CreditCardDescription.MDI_BASIC);
		// Column index 2 takes its background color from each row's object, which shows the card
		// color.
		metaData.setBackgroundColorForColumnFromObject(2);
		table = new HBTable(metaData);
		scrollPane.setViewportView(table);
		

		btnName.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogAddCreditCardDescriptions.this.changeName();
			}
		});
		btnName.setBounds(719, 248, 233, 99);
		contentPanel.add(btnName);
		
		chckbxActiveOnly.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				loadCards();
			}
		});
		chckbxActiveOnly.setBounds(18, 10, 137, 23);
		contentPanel.add(chckbxActiveOnly);
		
		btnChangeLocation.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogAddCreditCardDescriptions.this.changePicture();
			}
		});
		btnChangeLocation.setBounds(719, 358, 233, 99);
		contentPanel.add(btnChangeLocation);
		
		btnChangeColor.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogAddCreditCardDescriptions.this.changeColor();
			}
		});
		btnChangeColor.setBounds(719, 468, 233, 99);
		contentPanel.add(btnChangeColor);
		
		
		btnChangeSortOrder.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogAddCreditCardDescriptions.this.changeSortOrder();
			}
		});
		btnChangeSortOrder.setBounds(719, 578, 233, 99);
		contentPanel.add(btnChangeSortOrder);
		
		btnToggleActive.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogAddCreditCardDescriptions.this.toggleActive();
			}
		});
		btnToggleActive.setBounds(719, 688, 233, 99);
		contentPanel.add(btnToggleActive);
		
		
		btnAddNewCard.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				DialogAddCreditCardDescriptions.this.addNewCard();
			}
		});
		btnAddNewCard.setBounds(719, 62, 233, 99);
		contentPanel.add(btnAddNewCard);
		
		HBLabel lblNoteIfA = new HBLabel(true, "Note: If a card has an image that will be displayed. If not, then the text with background color is used.");
		lblNoteIfA.setVerticalAlignment(SwingConstants.TOP);
		lblNoteIfA.setFontColorToYellow();
		lblNoteIfA.setBounds(181, 12, 528, 39);
		contentPanel.add(lblNoteIfA);

		loadCards();
	}
	
	/**
	 * A cancelled prompt returns null and an empty name is rejected; both leave everything
	 * unchanged. The new card goes in at row 0 regardless of its sort order, until the next
	 * loadCards.
	 */
	protected void addNewCard() {
		String name = JOptionPane.showInputDialog(this, "What is the name for this new card?");
		if (name != null && name.length() > 0) {
			CreditCardDescription ccd = new CreditCardDescription(name);
			ccd.updateOrInsert(db);
			table.insertRow(0, ccd);
		}
	}

	protected void changePicture() {
		int row = table.getSelectedRow();
		if (row < 0) {
			JOptionPane.showMessageDialog(this, "Must select a row.");
		} else {
			CreditCardDescription ccd = (CreditCardDescription) table.getSelectedObject();
			JOptionPane.showMessageDialog(this, "Card pictures must be located in the following directory:\n"+
					new File("./data/images/creditcards").getAbsolutePath()+"\n\nAlso, they should ideally be 136x85 pixels.");
			try {
				// The file system view limits browsing to the credit card image directory. An
				// UnsupportedOperationException escaping the chooser is caught below and reported
				// as an attempt to create a folder.
				DirectoryRestrictedFileSystemView fsv = new DirectoryRestrictedFileSystemView(new File("./data/images/creditcards"));
				JFileChooser fileChooser = new JFileChooser(fsv.getHomeDirectory(), fsv);
				fsv.setComponent(this);

				fileChooser.setCurrentDirectory(new File("./data/images/creditcards"));
				fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
				FileNameExtensionFilter imageFilter = new FileNameExtensionFilter("Image files",
						ImageIO.getReaderFileSuffixes());
				fileChooser.setFileFilter(imageFilter);
				fileChooser.setDialogTitle("Locate the image. Ideal resolution is 136x85");
				// The button result is not checked; the code relies only on whether
				// getSelectedFile returns a file.
				fileChooser.showDialog(this, "OK");
				File f = fileChooser.getSelectedFile();
				if (null != f) {
					File appPath = new File(".");
					String path = f.getAbsolutePath();
					// Turns the absolute path into one relative to the working directory. For
					// example, with "." resolving to "C:\app\." (length 8), the cut starts at
					// index 6. So "C:\app\data\images\creditcards\visa.png" becomes
					// ".\data\images\creditcards\visa.png". This assumes the file lies under the
					// working directory.
					path = "."+path.substring(appPath.getAbsolutePath().length() - 2, path.length());
					// Backslashes become forward slashes, giving
					// "./data/images/creditcards/visa.png" in the example above.
					path = path.replace("\\", "/");
					ccd.setCardPicture(path);
					ccd.updateOrInsert(db);
					loadCards();
				}
			} catch (UnsupportedOperationException ex) {
				JOptionPane.showMessageDialog(this, "You can't create a new folder. They must be in this directory");
			}
		}
	}
	protected void changeSortOrder() {
		int row = table.getSelectedRow();
		if (row < 0) {
			JOptionPane.showMessageDialog(this, "Must select a row.");
		} else {
			CreditCardDescription ccd = (CreditCardDescription) table.getSelectedObject();
			// The prompt is prefilled with the current order; Cancel returns null and does
			// nothing.
			String fb = JOptionPane.showInputDialog(this, "New Sort Location?", ccd.getOrder());
			if (fb != null) {
				try {
					// Text that Integer.parseInt rejects, such as "3a" or " 3", lands in the catch
					// and saves nothing.
					int order = Integer.parseInt(fb);
					ccd.setOrder(order);
					ccd.updateOrInsert(db);
					loadCards();
				} catch (NumberFormatException ex) {
					JOptionPane.showMessageDialog(this, "Invalid number inputted.");
				}
			}
		}
	}
	protected void changeColor() {
		int row = table.getSelectedRow();
		if (row < 0) {
			JOptionPane.showMessageDialog(this, "Must select a row.");
		} else {
			CreditCardDescription ccd = (CreditCardDescription) table.getSelectedObject();
			// Show the color chooser dialog
			Color selectedColor = JColorChooser.showDialog(null, 
			                                             "Choose a color for " + ccd.getCardName(), 
			                                             ccd.getCardColor());

			// Check if the user selected a color
			if (selectedColor != null) {
			    // Store the selected color on the card
			    ccd.setCardColor(selectedColor);
			    ccd.updateOrInsert(db);
			    loadCards();
			}
		}
	}
	protected void toggleActive() {
		int row = table.getSelectedRow();
		if (row < 0) {
			JOptionPane.showMessageDialog(this, "Must select a row.");
		} else {
			CreditCardDescription ccd = (CreditCardDescription) table.getSelectedObject();
			// With "Show Active Only" checked, a card switched to inactive disappears from the
			// table on the following reload.
			ccd.setActive(!ccd.isActive());
			ccd.updateOrInsert(db);
			loadCards();
		}
	}
	protected void changeName() {
		int row = table.getSelectedRow();
		if (row < 0) {
			JOptionPane.showMessageDialog(this, "Must select a row.");
		} else {
			CreditCardDescription ccd = (CreditCardDescription) table.getSelectedObject();
			// The card whose id equals OTHER_ID can never be renamed. Any other non-null answer is
			// saved, including an empty one.
			if (ccd.getId().equals(CreditCardDescription.OTHER_ID)) {
				JOptionPane.showMessageDialog(this, "You can't make changes to the name on the 'OTHER' card.");
			} else {
				String fb = JOptionPane.showInputDialog(this, "New Name?", ccd.getCardName());
				if (fb != null) {
					ccd.setCardName(fb);
					ccd.updateOrInsert(db);
					loadCards();
				}
			}
		}
	}

	private void loadCards() {
		// The checkbox state is passed straight through as the query's filter flag.
		LinkedList<CreditCardDescription> cards = db.getCreditCardDescriptions(chckbxActiveOnly.isSelected());
		table.clear();
		for (CreditCardDescription ccd : cards) {
			table.addRow(ccd);
		}
	}

	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject,
			HBObject selectedCellObject) {
		// Starting as true disables renaming and picture changes whenever the selection is
		// cleared. A selected card counts as a system card when its id is negative, while color,
		// sort order and active toggling stay enabled for it.
		boolean isSystem = true;
		if (selectedObject != null) {
			CreditCardDescription ccd = (CreditCardDescription) selectedObject;
			isSystem = ccd.getId() < 0;
		}
		btnChangeLocation.setEnabled(!isSystem);
		btnName.setEnabled(!isSystem);
	}
	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent,
			HBObject selectedObject) {
	}
	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
	}
	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
	}
}
