/*
 * Edits an existing InventoryLocation in a dialog. The constructor places the fields at fixed
 * positions, disables the type and linked-location fields, registers itself as the callback for
 * both name fields, and then fills the form from the given location. Typing a long name fills the
 * abbreviation with a shortened copy until the abbreviation field reports a change of its own.
 * Save validates the names, writes them with the description and active flag onto the same object
 * and stores it through the database. Cancel clears the reference, so a caller reading
 * getInventoryLocation afterwards gets null.
 */
package com.solvitor.smoke.pos.gui.dialogs.item;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTextField;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.item.InventoryLocation;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * The class is also the text-field callback target, and valueUpdated tells the two name fields
 * apart by the id each one was registered with.
 */
public class DialogInventoryLocationEdit extends SMoKEDialogWithEscape implements CallbackHBTextField {
	private static final long serialVersionUID = 774082893201169584L;
	
	/**
	 * Set only by load, this is null after cancel and is the same edited object after a successful
	 * save.
	 */
	private InventoryLocation inventoryLocation = null;
	/**
	 * The 5 passed here is the same number updateNameShort shortens the long name to.
	 */
	private HBTextField txtNameShort = new HBTextField("Location Abbreviation", true, Integer.valueOf(1), Integer.valueOf(5), false, true);
	private HBTextField txtNameLong = new HBTextField("Location Name", true, Integer.valueOf(1), null, false, true);
	private HBCheckBox cbActive = new HBCheckBox("");
	private JTextArea txtDescription = new JTextArea();
	private JTextField txtInventoryType = new JTextField();
	private JTextField txtType = new JTextField();
	/**
	 * Shows the linked location's long name, or is hidden together with lblLinked when there is
	 * none.
	 */
	private JTextField txtLinkedLocation = new JTextField();
	private HBLabel lblLinked = new HBLabel(true, true, "Location");
	private HBButton btnSave;
	
	/**
	 * Order matters: setupGUI adjusts fields that buildGUI has already placed, and load runs last
	 * so that every field it writes exists. A null location makes load throw NullPointerException
	 * out of the constructor.
	 */
	public DialogInventoryLocationEdit(HBUser user, InventoryLocation inventoryLocation) throws NullPointerException {
		super(user);
		buildGUI();
		setupGUI();
		addListeners();
		load(inventoryLocation);
	}
	
	private void addListeners() {
		// Each field's hashCode is used as its callback id, and valueUpdated compares against the
		// same values to find which field changed.
		txtNameLong.setCallback(txtNameLong.hashCode(), this);
		txtNameShort.setCallback(txtNameShort.hashCode(), this);
	}

	private void setupGUI() {
		txtLinkedLocation.setFont(new Font("Tahoma", Font.PLAIN, 25));
		txtType.setFont(new Font("Tahoma", Font.PLAIN, 25));
		txtType.setFont(new Font("Tahoma", Font.PLAIN, 25));
		txtLinkedLocation.setEnabled(false);
		txtType.setEnabled(false);
		txtInventoryType.setEnabled(false);
	}

	private void buildGUI() {
		HBPanel contentPane = new HBPanel(new Object());
		// With a null layout, every component below appears only where its explicit pixel bounds
		// put it.
		contentPane.setLayout(null);
		setContentPane(contentPane);
		
		setTitle("Location Information");
		setBounds(100, 100, 715, 534);
		getContentPane().setLayout(null);
		
		HBButton btnClose = new HBButton("Cancel");
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		btnClose.setBounds(421, 438, 128, 48);
		contentPane.add(btnClose);
		
		HBLabel lblNameShort = new HBLabel(true, true, "Abbreviation");
		lblNameShort.setHorizontalAlignment(SwingConstants.RIGHT);
		lblNameShort.setBounds(10, 99, 86, 14);
		contentPane.add(lblNameShort);
		
		txtNameShort.setFont(new Font("Tahoma", Font.PLAIN, 30));
		txtNameShort.setColumns(10);
		txtNameShort.setBounds(106, 99, 581, 44);
		contentPane.add(txtNameShort);
		
		HBLabel lblName = new HBLabel(true, true, "Name");
		lblName.setHorizontalAlignment(SwingConstants.RIGHT);
		lblName.setBounds(32, 44, 63, 14);
		contentPane.add(lblName);
		
		txtNameLong.setFont(new Font("Tahoma", Font.PLAIN, 30));
		txtNameLong.setColumns(10);
		txtNameLong.setBounds(105, 44, 582, 44);
		contentPane.add(txtNameLong);
		
		btnSave = new HBButton("Save");
		btnSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				save();
			}
		});
		btnSave.setBounds(559, 438, 128, 48);
		contentPane.add(btnSave);
		
		HBLabel lblDescription = new HBLabel(true, true, "Description");
		lblDescription.setVerticalAlignment(SwingConstants.TOP);
		lblDescription.setHorizontalAlignment(SwingConstants.RIGHT);
		lblDescription.setBounds(10, 154, 86, 23);
		contentPane.add(lblDescription);
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(106, 154, 581, 108);
		contentPane.add(scrollPane);
		
		txtDescription.setWrapStyleWord(true);
		txtDescription.setLineWrap(true);
		scrollPane.setViewportView(txtDescription);
		
		txtInventoryType.setFont(new Font("Tahoma", Font.PLAIN, 25));
		txtInventoryType.setBounds(106, 273, 581, 44);
		contentPane.add(txtInventoryType);
		
		txtType.setBounds(106, 328, 581, 44);
		contentPane.add(txtType);
		
		txtLinkedLocation.setBounds(106, 383, 581, 44);
		contentPane.add(txtLinkedLocation);
		
		cbActive.setBounds(106, 14, 97, 23);
		contentPane.add(cbActive);
		
		HBLabel lblInventoryType = new HBLabel(true, true, "Display/ Backstock");
		lblInventoryType.setVerticalAlignment(SwingConstants.TOP);
		lblInventoryType.setHorizontalAlignment(SwingConstants.RIGHT);
		lblInventoryType.setBounds(10, 273, 86, 34);
		contentPane.add(lblInventoryType);
		
		HBLabel lblType = new HBLabel(true, true, "Type");
		lblType.setVerticalAlignment(SwingConstants.TOP);
		lblType.setHorizontalAlignment(SwingConstants.RIGHT);
		lblType.setBounds(10, 328, 86, 23);
		contentPane.add(lblType);
		
		lblLinked.setHorizontalAlignment(SwingConstants.RIGHT);
		lblLinked.setBounds(10, 383, 86, 14);
		contentPane.add(lblLinked);
		
		HBLabel lblActive = new HBLabel(true, true, "Active");
		lblActive.setHorizontalAlignment(SwingConstants.RIGHT);
		lblActive.setBounds(10, 19, 86, 14);
		contentPane.add(lblActive);
	}
	
	protected void updateNameShort(String nameLong) {
		// Auto-filling stops once the abbreviation field has reported a change, so a typed
		// abbreviation is not replaced by later edits to the name.
		if (!shortNameUpdated) {
			//fix short code to length specifications
			String shortName = Utils.stringShorten(nameLong, 5);
			txtNameShort.setText(shortName);
		}
	}
	
	protected void throwError(String message) {
		JOptionPane.showMessageDialog(this, message);
	}
	
	@Override
	protected void close() {
		// Clearing the reference is how a caller can tell cancel apart from save.
		inventoryLocation = null;
		this.setVisible(false);
	}
	
	protected void save() {
		try {
			String nameShort = txtNameShort.validateString();
			String nameLong = txtNameLong.validateString();
			String description = txtDescription.getText();
			boolean active = cbActive.isSelected();
			
			// This is called before any setter, so if it throws, the location object is left
			// unchanged.
			InventoryLocation.checkNames(inventoryLocation, nameShort, nameLong);
			
			inventoryLocation.setNameShort(nameShort);
			inventoryLocation.setNameLong(nameLong);
			inventoryLocation.setDescription(description);
			inventoryLocation.setActive(active);
			
			// If this write throws, the setters above have already changed the in-memory object
			// while the dialog stays open and shows the message.
			inventoryLocation.updateOrInsert(SmokeUtils.getDB());

			// The dialog is hidden rather than cleared, so getInventoryLocation still returns the
			// saved object.
			this.setVisible(false);
		} catch (ExceptionSaveProblem e) {
			JOptionPane.showMessageDialog(this, e.getMessage());
		}
	}

	private void load(InventoryLocation il) throws NullPointerException {
		if (il != null) {
			inventoryLocation = il;
			txtNameShort.setText(il.getNameShort());
			txtNameLong.setText(il.getNameLong());
			txtDescription.setText(il.getDescription());
			
			// Both stored ids are used as array indexes, so they must be valid positions in
			// INVENTORY_TYPES and TYPES.
			txtInventoryType.setText(InventoryLocation.INVENTORY_TYPES[il.getInventoryType()]);
			txtType.setText(InventoryLocation.TYPES[il.getTypeId()]);
			
			if (il.getLinkedId() != null) {
				//has some kind of linked location
				InventoryLocation linkedIL = SmokeUtils.getDB().inventoryLocationGet(il.getLinkedId());
				txtLinkedLocation.setText(linkedIL.getNameLong());
			} else {
				// Without a linked location, the whole row is hidden rather than shown empty.
				txtLinkedLocation.setVisible(false);
				lblLinked.setVisible(false);
			}
			
			cbActive.setSelected(il.isActive());
		} else {
			throw new NullPointerException("No Inventory Location Received! Contact Support! ERR: HB-IL-3516");
		}
	}
	
	public InventoryLocation getInventoryLocation() {
		return inventoryLocation;
	}
	
	/**
	 * This becomes true on the first callback from the abbreviation field and is never reset.
	 */
	private boolean shortNameUpdated = false;

	@Override
	public void valueUpdated(int id, Object newValue, boolean inputValid) {
		if (id == txtNameLong.hashCode()) {
			// Null values are skipped, so the abbreviation is only rebuilt from actual text.
			if (newValue != null) {
				updateNameShort(newValue.toString());
			}
		} else if (id == txtNameShort.hashCode()) {
			shortNameUpdated = true;
		}
	}
}
