/*
 * Swing dialog that creates or edits a CustomRoundingProfile. The profile sets what a price ending
 * in one digit becomes, and it applies at a chosen level (product type, brand, item or item sku)
 * identified by an id held in btnSetLevelId. The constructor builds the widgets, fills the combo
 * boxes, loads the profile and only then attaches listeners, so the selections set during loading
 * do not fire setLevel or methodAdjusted and wipe the loaded id. Save validates the inputs, writes
 * them into crp and stores it. Cancel nulls crp, and that is how getCustomRoundingProfile reports
 * a cancel to the caller.
 */
package com.solvitor.smoke.pos.gui.dialogs.item;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.data.item.CustomRoundingProfile;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DialogCustomRoundingProfileEdit extends SMoKEDialogWithEscape {

	private static final long serialVersionUID = 5643471893494914926L;
	private final static Logger LOGGER = LogManager.getLogger();
	/**
	 * The profile being edited; a new dialog gets a fresh all-null profile, and it becomes null
	 * only after Cancel.
	 */
	private CustomRoundingProfile crp = null;
	private JTextField txtLevelIdDescription;
	private JComboBox<String> cboLevel = new JComboBox<String>();
	private HBButton btnSave;
	private HBLabel lblPricingLevelType = new HBLabel(true,true,"Level");
	private HBLabel lblPerformThisOn = new HBLabel(true,true,"Perform<br>on this...");
	private HBLabel label_4 = new HBLabel(true,true,"If retail<br>price<br>ends in a");
	private HBLabel lblAdjustmentAmount = new HBLabel(true,true,"then...");
	private JComboBox<String> cboLastNumber = new JComboBox<String>();
	private JComboBox<String> cboMethod = new JComboBox<String>();
	private JComboBox<String> cboNewLastNumber = new JComboBox<String>();
	private HBLabel lblNewLastNumber = new HBLabel(true,true,"To end in a...");
	/**
	 * The chosen target's id (product type, brand, item or item sku) is stored as the button's
	 * object; a null object means no target is set.
	 */
	private HBButton btnSetLevelId = new HBButton("Set");
	
	public DialogCustomRoundingProfileEdit(HBUser user, CustomRoundingProfile crp) {
		super(user);
		buildGUI();
		setupGUI();
		loadCustomRoundingProfile(crp);
		addListeners();
	}

	/**
	 * Called last in the constructor, after all selections are made, so those programmatic changes
	 * run no handlers.
	 */
	private void addListeners() {
		cboLevel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setLevel();
			}
		});
		btnSetLevelId.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setIndicator();
			}
		});
		cboMethod.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				methodAdjusted();
			}
		});
	}

	/**
	 * Index 0 of cboMethod means no replacement digit is used, so the "To end in a..." combo and
	 * its label are hidden for it and shown for any other method.
	 */
	protected void methodAdjusted() {
		int method = cboMethod.getSelectedIndex();
		cboNewLastNumber.setVisible(method != 0);
		lblNewLastNumber.setVisible(method != 0);
	}

	private void buildGUI() {
		setTitle("Custom Rounding Setup");
		setBounds(100, 100, 885, 437);
		
		HBPanel contentPanel = new HBPanel(new Object());
		contentPanel.setLayout(null);
		setContentPane(contentPanel);
		
		HBButton btnClose = new HBButton("Cancel");
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogCustomRoundingProfileEdit.this.close();
			}
		});
		btnClose.setBounds(133, 293, 285, 83);
		contentPanel.add(btnClose);
		
		
		lblPricingLevelType.setHorizontalAlignment(SwingConstants.RIGHT);
		lblPricingLevelType.setBounds(20, 11, 94, 51);
		contentPanel.add(lblPricingLevelType);
		
		
		lblPerformThisOn.setHorizontalAlignment(SwingConstants.RIGHT);
		lblPerformThisOn.setBounds(10, 73, 104, 51);
		contentPanel.add(lblPerformThisOn);
		
		label_4.setVerticalAlignment(SwingConstants.TOP);
		label_4.setHorizontalAlignment(SwingConstants.RIGHT);
		label_4.setBounds(20, 128, 94, 51);
		contentPanel.add(label_4);
		
		
		lblAdjustmentAmount.setVerticalAlignment(SwingConstants.TOP);
		lblAdjustmentAmount.setHorizontalAlignment(SwingConstants.RIGHT);
		lblAdjustmentAmount.setBounds(41, 183, 73, 44);
		contentPanel.add(lblAdjustmentAmount);
		
		btnSave = new HBButton("Save");
		btnSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				save();
			}
		});
		btnSave.setBounds(428, 293, 307, 83);
		contentPanel.add(btnSave);
		
		txtLevelIdDescription = new JTextField();
		txtLevelIdDescription.setFont(new Font("Tahoma", Font.PLAIN, 30));
		txtLevelIdDescription.setColumns(10);
		txtLevelIdDescription.setBounds(133, 73, 604, 44);
		contentPanel.add(txtLevelIdDescription);
		cboLevel.setBounds(133, 18, 387, 44);
		contentPanel.add(cboLevel);
		cboLastNumber.setBounds(133, 128, 65, 44);
		contentPanel.add(cboLastNumber);
		btnSetLevelId.setBounds(747, 73, 104, 44);
		
		contentPanel.add(btnSetLevelId);
		cboMethod.setBounds(133, 183, 387, 44);
		contentPanel.add(cboMethod);
		cboNewLastNumber.setBounds(133, 238, 65, 44);
		
		contentPanel.add(cboNewLastNumber);
		
		lblNewLastNumber.setVerticalAlignment(SwingConstants.TOP);
		lblNewLastNumber.setHorizontalAlignment(SwingConstants.RIGHT);
		lblNewLastNumber.setBounds(20, 238, 94, 44);
		contentPanel.add(lblNewLastNumber);
	}
	
	/**
	 * Checks the inputs against crp and writes them in, then stores the profile and closes the
	 * dialog.
	 */
	protected void save() {
		try {
			int level = cboLevel.getSelectedIndex();
			Integer levelId = null;
			if (btnSetLevelId.getObjectInButton() != null) {
				levelId =(Integer)btnSetLevelId.getObjectInButton();
			}
			// Index 0 is "No Selection" and -1 means nothing is selected; system profiles skip
			// this check and also the target-id check below.
			if (level <= 0 && !crp.isSystem()) {
				throw new ExceptionSaveProblem("Must select a Level.");
			}
			if (!crp.isSystem() && levelId == null) {
				throw new ExceptionSaveProblem("Must select what you want to do the custom rounding on.");
			}
			crp.setLevel(level);
			crp.setLevelId(levelId);
			// The digit combos hold "0" to "9" in order, so the selected index is the digit
			// itself; for example, picking "9" stores 9.
			Integer lastNumber = cboLastNumber.getSelectedIndex();
			crp.setLastNumber(lastNumber);
			
			int method = cboMethod.getSelectedIndex();
			Integer newLastNumber = cboNewLastNumber.getSelectedIndex();
			// With method 0 no new digit is stored. For any other method, a new digit equal to the
			// current one is rejected: ending in 9 changed to end in 9 fails here.
			if (method == 0) {
				newLastNumber = null;
			} else if (lastNumber.equals(newLastNumber)) {
				throw new ExceptionSaveProblem("The current last number and new last number cannot be the same.<br><br>"
						+ "Switch to 'Do Nothing' if that is what you are trying to accomplish.");
			}
			crp.setMethod(method);
			crp.setNewLastNumber(newLastNumber);
			crp.updateOrInsert(SmokeUtils.getDB());
			// super.close() is used instead of this class's close override, so crp stays set and
			// the caller receives the saved profile.
			super.close();
		} catch (ExceptionSaveProblem e) {
			JOptionPane.showMessageDialog(this, e.getMessage());
		}
	}
	
	/**
	 * Opens the picker that matches the selected level and stores the picked id in btnSetLevelId;
	 * the text description is refreshed in every case.
	 */
	protected void setIndicator() {
		int indicatorType = cboLevel.getSelectedIndex();
		// A missing selection and the last entry in the list are both refused; index 0 ("No
		// Selection") matches none of the branches below and sets nothing.
		if (indicatorType < 0 || indicatorType == cboLevel.getItemCount() -1) {
			JOptionPane.showMessageDialog(this, "Must select an pricing level type before setting the item.");
		} else {
			if (indicatorType == 1) {
				DialogProductTypeSelectorMultiple d = new DialogProductTypeSelectorMultiple(user, false);
				d.setLocationRelativeTo(this);
				d.setVisible(true);
				ProductType pt = d.getProductType();
				// Closing the picker without a choice clears any target id set earlier; the brand
				// and item branches below do the same.
				if (pt == null) {
					btnSetLevelId.setObjectInButton(null);
				} else {
					btnSetLevelId.setObjectInButton(pt.getId());
				}
			} else if (indicatorType == 2) {
				DialogBrandSelect d = new DialogBrandSelect(user,null,null,false);
				d.setLocationRelativeTo(this);
				d.setVisible(true);
				Brand b = d.getSelectedBrand();
				if (b == null) {
					btnSetLevelId.setObjectInButton(null);
				} else {
					btnSetLevelId.setObjectInButton(b.getId());
				}
			} else if (indicatorType == 3) {
				// Level 3 can't be targeted from here, so the stored id is left as it was.
				JOptionPane.showMessageDialog(this,"Unable to set at brand line. Contact Support if this is something you need.");
			} else if (indicatorType == 4) {
				DialogFindItem d = new DialogFindItem(user,1,null,0);
				d.setLocationRelativeTo(this);
				d.setVisible(true);
				HBItem i = d.getItem();
				if (i == null) {
					btnSetLevelId.setObjectInButton(null);
				} else {
					btnSetLevelId.setObjectInButton(i.getId());
				}
			} else if (indicatorType == 5) {
				DialogFindItem d = new DialogFindItem(user,1,null,0);
				d.setLocationRelativeTo(this);
				d.setVisible(true);
				HBItem i = d.getItem();
				// Sku level takes two steps, first the item and then one of its skus; if no item
				// is chosen, the previous id is kept rather than cleared.
				if (i != null) {
					DialogItemSkuSelector d2 = new DialogItemSkuSelector(user,i,false,false,null,"Select the Item Sku");
					d2.setLocationRelativeTo(this);
					d2.setVisible(true);
					ItemSku is = d2.getSelectedItemSku();
					if (is == null) {
						btnSetLevelId.setObjectInButton(null);
					} else {
						btnSetLevelId.setObjectInButton(is.getId());					
					}
				}
			}
		}
		updateIndicator();
	}
	
	/**
	 * Rebuilds the read-only description from the level index and the current target id, which may
	 * be null.
	 */
	private void updateIndicator() {
		// Update text
		Integer indicatorId = null;
		if (btnSetLevelId.getObjectInButton() != null) {
			indicatorId = (Integer)btnSetLevelId.getObjectInButton(); 
		}
		txtLevelIdDescription.setText(CustomRoundingProfile.getLevelString(cboLevel.getSelectedIndex(),indicatorId));
	}
	
	private void setupGUI() {
		txtLevelIdDescription.setEnabled(false);
		// "No Selection" takes index 0 in place of LEVELS[0], so index i of a new profile's combo
		// lines up with LEVELS[i] for i of 1 or more.
		cboLevel.addItem("No Selection");
		for (String s : CustomRoundingProfile.LEVELS) {
			if (!s.equals(CustomRoundingProfile.LEVELS[0])) {
				cboLevel.addItem(s);
			}
		}
		cboLevel.setSelectedIndex(0);
		for (String s : CustomRoundingProfile.METHOD_STRINGS) {
			cboMethod.addItem(s);
		}
		// New profiles start on method 1, so the new-digit combo starts out visible.
		cboMethod.setSelectedIndex(1);
		cboLastNumber.setModel(new DefaultComboBoxModel<String>(new String[] {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"}));
		cboLastNumber.setSelectedIndex(0);
		cboNewLastNumber.setModel(new DefaultComboBoxModel<String>(new String[] {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"}));
		cboNewLastNumber.setSelectedIndex(0);
		
	}
	
	@Override
	protected void close() {
		crp = null;
		setVisible(false);
	}

	/**
	 * For a system profile, LEVELS[0] is put back at index 0 before its stored level index is
	 * selected. Its level, target and last digit are then locked, which leaves only the method and
	 * new digit editable.
	 */
	private void loadCustomRoundingProfile(CustomRoundingProfile crpToLoad) {
		if (crpToLoad != null) {
			crp = crpToLoad; // for editing
			
			if (crp.isSystem()) {
				cboLevel.insertItemAt(CustomRoundingProfile.LEVELS[0], 0);
			}
			cboLevel.setSelectedIndex(crp.getLevel());
			btnSetLevelId.setObjectInButton(crp.getLevelId());
			updateIndicator();
			cboLastNumber.setSelectedIndex(crp.getLastNumber());
			cboMethod.setSelectedIndex(crp.getMethod());
			// A null new digit leaves the combo on "0" from setupGUI.
			if (crp.getNewLastNumber() != null) {
				cboNewLastNumber.setSelectedIndex(crp.getNewLastNumber());
			}
			if (crp.isSystem()) {
				cboLevel.setEnabled(false);
				lblPerformThisOn.setVisible(false);
				txtLevelIdDescription.setVisible(false);
				btnSetLevelId.setVisible(false);
				cboLastNumber.setEnabled(false);
			}
			// Called directly because the cboMethod listener is not yet attached.
			methodAdjusted();
		} else {
			// A new profile has a null level, which makes setLevel clear the target id on any
			// level change.
			crp = new CustomRoundingProfile(null, null, null, null, null, null); // for editing
			txtLevelIdDescription.setText("UNKNOWN");
		}
	}
	
	/**
	 * Clears the stored target id when the level moves to an index other than crp's saved level,
	 * or on any change for a new profile. Choosing the saved level again keeps whatever id the
	 * button already holds, and the last entry in the list is ignored.
	 */
	protected void setLevel() {
		int level = cboLevel.getSelectedIndex();
		if (level > -1 && level < cboLevel.getItemCount()-1) {
			if (crp.getLevel() == null) {
				btnSetLevelId.setObjectInButton(null);
				updateIndicator();
			} else if (level != crp.getLevel()) {
				btnSetLevelId.setObjectInButton(null);
				updateIndicator();
			}
		}
	}

	public CustomRoundingProfile getCustomRoundingProfile() {
		return crp;
	}
}
