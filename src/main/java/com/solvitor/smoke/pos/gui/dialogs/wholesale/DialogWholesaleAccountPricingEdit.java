/*
 * Swing dialog that creates or edits one wholesale account pricing rule: an account, a level type,
 * the id of what the adjustment targets, an adjustment type and an amount. The constructors build
 * the widgets, fill the combo boxes (each list ends with a "No Selection" placeholder), load an
 * existing rule or start a blank one, and only then attach listeners. The chosen target id lives
 * in btnIndicator and is shown as text in txtIndicator. Save validates the fields, writes them
 * into wap and stores it with updateOrInsert. Cancel nulls wap, so getWholesaleAccountPricing
 * returns null after a cancel.
 */
package com.solvitor.smoke.pos.gui.dialogs.wholesale;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.wholesale.WholesaleAccount;
import com.solvitor.smoke.pos.data.wholesale.WholesaleAccountPricing;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogBrandSelect;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogFindItem;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogItemSkuSelector;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogProductTypeSelectorMultiple;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DialogWholesaleAccountPricingEdit extends SMoKEDialogWithEscape
{

	private static final long		serialVersionUID	= 5643471893494914926L;
	private static final Logger		LOGGER				= LogManager.getLogger();
	/**
	 * The rule being edited; for an existing rule this is the caller's own object, so setters
	 * change it directly. close sets it back to null.
	 */
	private WholesaleAccountPricing	wap					= null;
	private HBTextField				txtAdjustmentAmount;
	private JTextField				txtIndicator;
	private JComboBox<String>		cboIndicatorType	= new JComboBox<>();
	private JComboBox<WholesaleAccount> cboWholesaleAccount	= new JComboBox<>();
	private HBButton btnSave;
	private HBLabel lblName = new HBLabel(true, true, "Wholesale<br>Account");
	private HBLabel lblPricingLevelType = new HBLabel(true, true, "Adjustment<br>Level<br>Type");
	private HBLabel label_3 = new HBLabel(true, true, "Perform<br>Adjustment<br>on this...");
	private HBLabel label_4 = new HBLabel(true, true, "Adjustment<br>Type");
	private HBLabel lblAdjustmentAmount = new HBLabel(true, true, "Adjustment<br>Amount");
	private JComboBox<String> cboAdjustmentType = new JComboBox<>();
	private HBButton btnIndicator = new HBButton("Set");
	/**
	 * Level type index the id in btnIndicator belongs to; -1 means no type has been tied to an id
	 * yet.
	 */
	private int indicatorTypeOfId = -1;

	/**
	 * Opens a blank rule with the given account preselected when it is in the list.
	 */
	public DialogWholesaleAccountPricingEdit(HBUser u, WholesaleAccount wa)
	{
		this(u, wa, null);
	}

	/**
	 * Opens an existing rule for editing; its account is looked up by id in the account list.
	 */
	public DialogWholesaleAccountPricingEdit(HBUser u, WholesaleAccountPricing wapToLoad)
	{
		this(u, null, wapToLoad);
	}
	
	/**
	 * The order matters: the text fields are created in buildGUI before setupGUI uses them, the
	 * combos are filled before loading selects in them, and listeners come last so selections made
	 * while loading do not run setIndicatorType or the other handlers.
	 */
	private DialogWholesaleAccountPricingEdit(HBUser u, WholesaleAccount waToSelect, WholesaleAccountPricing wapToLoad)
	{
		super(u);
		buildGUI();
		setupGUI();
		loadWholesaleAccountPricing(waToSelect, wapToLoad);
		addListeners();
	}

	private void addListeners()
	{
		cboIndicatorType.addActionListener(new ActionListener()
		{public void actionPerformed(ActionEvent e) {setIndicatorType();}});
		cboAdjustmentType.addActionListener(new ActionListener()
		{public void actionPerformed(ActionEvent e) {updateAdjustmentAmountValidation();}});
		btnIndicator.addActionListener(new ActionListener()
		{public void actionPerformed(ActionEvent e) {setIndicator();}});
	}

	/**
	 * Uses a null layout, so every component is placed with fixed setBounds pixels.
	 */
	private void buildGUI() {
		setTitle("Wholesale Account Pricing Information");
		setBounds(100, 100, 977, 452);
		HBPanel contentPanel = new HBPanel(new Object());
		contentPanel.setLayout(null);
		setContentPane(contentPanel);
		HBButton btnClose = new HBButton("Cancel");
		// Cancel calls the overridden close, which drops wap.
		btnClose.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent arg2){close();} });
		btnClose.setBounds(133, 305, 285, 83);
		contentPanel.add(btnClose);
		lblName.setHorizontalAlignment(SwingConstants.RIGHT);
		lblName.setBounds(10, 23, 104, 44);
		
		contentPanel.add(lblName);
		lblPricingLevelType.setHorizontalAlignment(SwingConstants.RIGHT);
		lblPricingLevelType.setBounds(20, 73, 94, 51);
		
		contentPanel.add(lblPricingLevelType);
		label_3.setHorizontalAlignment(SwingConstants.RIGHT);
		label_3.setBounds(10, 135, 104, 51);
		
		contentPanel.add(label_3);
		label_4.setVerticalAlignment(SwingConstants.TOP);
		label_4.setHorizontalAlignment(SwingConstants.RIGHT);
		label_4.setBounds(41, 190, 73, 51);
		
		contentPanel.add(label_4);
		lblAdjustmentAmount.setVerticalAlignment(SwingConstants.TOP);
		lblAdjustmentAmount.setHorizontalAlignment(SwingConstants.RIGHT);
		lblAdjustmentAmount.setBounds(41, 245, 73, 44);
		
		contentPanel.add(lblAdjustmentAmount);
		txtAdjustmentAmount = new HBTextField("Adjustment Amount", 3, true);
		txtAdjustmentAmount.setShowMessageBox(false);
		txtAdjustmentAmount.setRequireValue(true);
		txtAdjustmentAmount.setFont(new Font("Tahoma", Font.PLAIN, 30));
		txtAdjustmentAmount.setColumns(10);
		txtAdjustmentAmount.setBounds(133, 245, 167, 44);
		contentPanel.add(txtAdjustmentAmount);
		btnSave = new HBButton("Save");
		btnSave.addActionListener(new ActionListener()
		{public void actionPerformed(ActionEvent e) {save();}});
		btnSave.setBounds(428, 305, 307, 83);
		contentPanel.add(btnSave);
		cboWholesaleAccount.setBounds(133, 22, 602, 47);
		contentPanel.add(cboWholesaleAccount);
		txtIndicator = new JTextField();
		txtIndicator.setFont(new Font("Tahoma", Font.PLAIN, 30));
		txtIndicator.setColumns(10);
		txtIndicator.setBounds(133, 135, 604, 44);
		
		contentPanel.add(txtIndicator);
		cboIndicatorType.setBounds(133, 80, 332, 44);
		
		contentPanel.add(cboIndicatorType);
		cboAdjustmentType.setBounds(133, 190, 332, 44);
		
		contentPanel.add(cboAdjustmentType);
		btnIndicator.setBounds(747, 135, 203, 44);
		
		contentPanel.add(btnIndicator);
	}
	
	protected void save()
	{
		try
		{
			
			// Checks run in this order and stop at the first failure, whose message is shown by
			// the catch below.
			int wholesaleAccountIndex = cboWholesaleAccount.getSelectedIndex();
			int indicatorType = cboIndicatorType.getSelectedIndex();
			Integer indicatorId = null;
			// The button holds an Integer id put there by setIndicator or by loading; the cast
			// depends on that.
			if(btnIndicator.getObjectInButton() != null)
				indicatorId = (Integer)btnIndicator.getObjectInButton();
			int adjustmentType = cboAdjustmentType.getSelectedIndex();
			if(wholesaleAccountIndex < 0)
				throw new ExceptionSaveProblem("Must select a Wholesale Account.");
			// The last entry is the "No Selection" placeholder, so with n real types, index n is
			// rejected like -1.
			if(indicatorType < 0 || indicatorType == cboIndicatorType.getItemCount() - 1)
				throw new ExceptionSaveProblem("Must select a Adjustment Level Type.");
			if(indicatorId == null)
				throw new ExceptionSaveProblem("Must select what you want to do the adjustment on.");
			if(adjustmentType < 0 || adjustmentType == cboAdjustmentType.getItemCount() - 1)
				throw new ExceptionSaveProblem("Must select an Adjustment Type.");
			Double adjustmentAmount = txtAdjustmentAmount.validateDouble();
			
			// Indexes are stored as they are, so the order of INDICATOR_TYPES and ADJUSTMENT_TYPES
			// must match the stored codes and the branches in setIndicator.
			wap.setWholesaleAccount(cboWholesaleAccount.getItemAt(cboWholesaleAccount.getSelectedIndex()));
			wap.setIndicatorType(indicatorType);
			wap.setIndicatorId(indicatorId);
			wap.setAdjustmentType(adjustmentType);
			wap.setAdjustmentAmount(adjustmentAmount);
			wap.updateOrInsert(SmokeUtils.getDB());
			// super.close skips the override below, so wap stays set and the caller can read the
			// saved rule.
			super.close();
		}
		catch(ExceptionSaveProblem e)
		{
			JOptionPane.showMessageDialog(this, e.getMessage());
		}
	}

	protected void setIndicator()
	{
		int indicatorType = cboIndicatorType.getSelectedIndex();
		
		// the last entry is the "No Selection" placeholder
		if(indicatorType < 0 || indicatorType == cboIndicatorType.getItemCount()-1)
		{
			JOptionPane.showMessageDialog(this, "Must select an pricing level type before setting the item.");
		}
		else
		{
			// Each branch opens the picker for its level type. Cancelling a picker stores null,
			// which save then rejects.
			if(indicatorType == 0)
			{
				DialogProductTypeSelectorMultiple d = new DialogProductTypeSelectorMultiple(user, false);
				d.setLocationRelativeTo(this);
				d.setVisible(true);
				ProductType pt = d.getProductType();
				if(pt == null)
				{
					btnIndicator.setObjectInButton(null);
				}
				else
				{
					btnIndicator.setObjectInButton(pt.getId());
				}
			}
			else if(indicatorType == 1)
			{
				DialogBrandSelect d = new DialogBrandSelect(user, null,null,false);
				d.setLocationRelativeTo(this);
				d.setVisible(true);
				Brand b = d.getSelectedBrand();
				if(b == null)
				{
					btnIndicator.setObjectInButton(null);
				}
				else
				{
					btnIndicator.setObjectInButton(b.getId());
				}
			}
			else if(indicatorType == 2)
			{
				// Type 2 only shows a message and leaves the current id unchanged.
				JOptionPane.showMessageDialog(this, "Unable to set brand line adjustments. Contact Support if this is something you need.");
			}
			else if(indicatorType == 3)
			{
				DialogFindItem d = new DialogFindItem(user, 1,null,0);
				d.setLocationRelativeTo(this);
				d.setVisible(true);
				HBItem i = d.getItem();
				if(i == null)
				{
					btnIndicator.setObjectInButton(null);
				}
				else
				{
					btnIndicator.setObjectInButton(i.getId());
				}
			}
			else if(indicatorType == 4)
			{
				DialogFindItem d = new DialogFindItem(user, 1,null,0);
				d.setLocationRelativeTo(this);
				d.setVisible(true);
				HBItem i = d.getItem();
				// If no item is chosen, the sku picker is skipped and the old id stays in the
				// button.
				if(i != null)
				{
					DialogItemSkuSelector d2 = new DialogItemSkuSelector(user,i,false,false, null, "Select the Item Sku");
					d2.setLocationRelativeTo(this);
					d2.setVisible(true);
					ItemSku is = d2.getSelectedItemSku();
					if(is == null)
					{
						btnIndicator.setObjectInButton(null);
					}
					else
					{
						btnIndicator.setObjectInButton(is.getId());
					}
				}
			}
		}
		// Runs on every path, including the error message path, so the text always matches the
		// button.
		updateIndicator();
	}

	private void updateIndicator()
	{
		Integer indicatorId = null;
		if(btnIndicator.getObjectInButton() != null)
		{
			indicatorId = (Integer)btnIndicator.getObjectInButton();
		}
		// The type index passed can be the placeholder index; getIndicatorText decides what to
		// show for it.
		txtIndicator.setText(WholesaleAccountPricing.getIndicatorText(cboIndicatorType.getSelectedIndex(), indicatorId));
	}

	private void setupGUI()
	{
		// Disabled so the id can only change through the Set button.
		txtIndicator.setEnabled(false);
		for(WholesaleAccount wa : SmokeUtils.getDB().getWholesaleAccounts(true).values())
		{
			cboWholesaleAccount.addItem(wa);
		}
		for(String s : WholesaleAccountPricing.ADJUSTMENT_TYPES)
		{
			cboAdjustmentType.addItem(s);
		}
		for(String s : WholesaleAccountPricing.INDICATOR_TYPES)
		{
			cboIndicatorType.addItem(s);
		}
		cboIndicatorType.addItem("No Selection");
		cboAdjustmentType.addItem("No Selection");
		
		// Both combos start on the placeholder. Listeners are not attached yet, so this runs no
		// handler.
		cboIndicatorType.setSelectedIndex(cboIndicatorType.getItemCount()-1);
		cboAdjustmentType.setSelectedIndex(cboAdjustmentType.getItemCount()-1);
	}
	
	@Override
	protected void close()
	{
		// Clearing wap is how a cancel is told apart from a save.
		wap = null;
		setVisible(false);
	}
	
	private void loadWholesaleAccountPricing(WholesaleAccount waToSelect, WholesaleAccountPricing wapToLoad)
	{
		if(wapToLoad != null)
		{
			wap = wapToLoad;
			// If no account matches, the first account is selected. With an empty list,
			// setSelectedIndex(0) is out of range and JComboBox throws IllegalArgumentException.
			Integer indexToSelect = 0;
			for(int i = 0; i < cboWholesaleAccount.getItemCount(); i++)
			{
				WholesaleAccount wa = cboWholesaleAccount.getItemAt(i);
				// The loop does not stop at a match, so with duplicate ids the last one wins.
				if(wa.getId().equals(wap.getWholesaleAccountId()))
					indexToSelect = i;
			}
			cboWholesaleAccount.setSelectedIndex(indexToSelect);
			cboIndicatorType.setSelectedIndex(wap.getIndicatorType());
			// Ties the loaded id to its type so setIndicatorType does not clear it later unless
			// the type changes.
			indicatorTypeOfId = wap.getIndicatorType();
			btnIndicator.setObjectInButton(wap.getIndicatorId());
			updateIndicator();
			cboAdjustmentType.setSelectedIndex(wap.getAdjustmentType());
			txtAdjustmentAmount.setObject(wap.getAdjustmentAmount());
			// Applies the amount bounds and enables the field for the loaded adjustment type.
			updateAdjustmentAmountValidation();
		}
		else
		{
			// A new pricing starts with all fields null. indicatorTypeOfId staying -1 is what
			// lets setIndicatorType clear the id on the first choice.
			wap = new WholesaleAccountPricing(null, null, null, null, null, null);
			txtIndicator.setText("UNKNOWN");
			int indexToSelect = 0;
			if(waToSelect != null)
			{
				for(int i = 0; i < cboWholesaleAccount.getItemCount(); i++)
				{
					WholesaleAccount waInComboBox = cboWholesaleAccount.getItemAt(i);
					if(waInComboBox.getId().equals(waToSelect.getId()))
						indexToSelect = i;
				}
			}
			cboWholesaleAccount.setSelectedIndex(indexToSelect);
		}
	}
	
	/**
	 * Clears the chosen indicator id when the user picks a real level type that differs from the
	 * type the id belongs to, because an id from one type (a brand id, say) means nothing under
	 * another. For a new pricing there is no such type, so any real choice clears it. Picking "No Selection"
	 * leaves the id as it is.
	 */
	protected void setIndicatorType()
	{
		int indicatorType = cboIndicatorType.getSelectedIndex();
		// Example: a loaded brand rule has type 1. Picking type 3 clears the id and sets
		// indicatorTypeOfId to 3. Then picking "No Selection" and type 3 again keeps any new id,
		// because 3 equals indicatorTypeOfId.
		if(indicatorType > -1 && indicatorType < cboIndicatorType.getItemCount()-1 && indicatorType != indicatorTypeOfId){
			indicatorTypeOfId = indicatorType;
			btnIndicator.setObjectInButton(null);
			updateIndicator();
		}
	}
	
	private void updateAdjustmentAmountValidation()
	{
		int adjustmentType = cboAdjustmentType.getSelectedIndex();
		String setType = "Set Type...";
		// Only a real adjustment type enables the amount; the placeholder disables it and shows
		// "Set Type..." instead.
		if(adjustmentType > -1 && adjustmentType < cboAdjustmentType.getItemCount() - 1)
		{
			// Adjustment type 2 allows only -1.0 to 10.0. Every other type allows -1,000,000 to
			// 1,000,000.
			if(adjustmentType == 2)
			{
				txtAdjustmentAmount.setMinDouble(new Double(-1.0));
				txtAdjustmentAmount.setMaxDouble(new Double(10.0));
			}
			else
			{
				txtAdjustmentAmount.setMinDouble(new Double(-1000000.0));
				txtAdjustmentAmount.setMaxDouble(new Double(1000000.0));
			}
			// Any validation error is ignored here. Save reports problems when validateDouble
			// throws ExceptionSaveProblem.
			try{txtAdjustmentAmount.validateField();}
			catch(ExceptionSaveProblem p){}
			// This writes the type into wap right away, before save is pressed.
			wap.setAdjustmentType(adjustmentType);
			// Clears the placeholder text left by an earlier disabled state, but keeps an amount
			// the user already typed.
			if(txtAdjustmentAmount.getText().equals(setType))
			{
				txtAdjustmentAmount.setText("");
			}
			txtAdjustmentAmount.setEnabled(true);
		}
		else
		{
			txtAdjustmentAmount.setText(setType);
			txtAdjustmentAmount.setEnabled(false);
		}
	}

	/**
	 * Returns the saved or loaded rule, or null after Cancel.
	 */
	public WholesaleAccountPricing getWholesaleAccountPricing()
	{
		return wap;
	}
}
