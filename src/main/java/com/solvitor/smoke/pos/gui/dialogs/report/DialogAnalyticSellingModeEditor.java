/*
 * Edits one analytic selling mode in a Swing dialog whose components are all placed by absolute
 * coordinates. The constructor builds the layout first. Only when a user is given does it then
 * fill the combo boxes and copy the mode's values, or those of a new default mode, into the
 * fields. While the user types, valueUpdated keeps each retail field's minimum one cent above the
 * field before it. Save copies the fields back into the mode, checks the two strength bounds and
 * writes the mode to the database. Close discards the mode, so getMode tells the caller how the
 * dialog ended.
 */
package com.solvitor.smoke.pos.gui.dialogs.report;

import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTextField;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.inventory.AnalyticSellingMode;
import com.solvitor.smoke.pos.data.item.CigarStrength;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.JComboBox;
import javax.swing.SwingConstants;

/**
 * <p/>
 * DialogAnalyticSellingMode editor dialog class.
 * <p/>
 */
public class DialogAnalyticSellingModeEditor extends SMoKEDialogWithEscape implements CallbackHBTextField
{
	private static final long serialVersionUID = -7766685527159363366L;
	/**
	 * The mode being edited. close sets it to null, so a null value after the dialog ends means
	 * nothing was saved.
	 */
	private AnalyticSellingMode mode = null;
	private final HBPanel contentPanel = new HBPanel(new Object());
	private HBTextField txtDescription = new HBTextField("Description", true, 2, 44, false, true);
	private JComboBox<String> cboSellingMode = new JComboBox<>();
	private HBTextField txtRetailMin = new HBTextField("Retail Minimum", 0.01, null, true, false, true);
	private HBTextField txtRetailMid = new HBTextField("Retail Mid Limit", 0.01, null, true, false, true);
	private HBTextField txtRetailHigh = new HBTextField("Retail High Limit", 0.01, null, true, false, true);
	private HBTextField txtRetailMax = new HBTextField("Retail Maximum", 0.01, null, true, false, true);

	/**
	 * Both strength combos hold CigarStrength objects from SMoKEMetaData, and save stores their
	 * selected ids on the mode as doubles.
	 */
	private JComboBox<CigarStrength> cboStrengthLessThanEqualGoesToLow = new JComboBox<>();
	private JComboBox<CigarStrength> cboStrengthGreaterThanEqualGoesToHigh = new JComboBox<>();
	private HBCheckBox cbAutoPrintAtClockIn = new HBCheckBox("Print Automatically When Employees Clock In");


	public DialogAnalyticSellingModeEditor(HBUser user, AnalyticSellingMode mode)
	{
		super(user);

		this.mode = mode;

		buildGUI();
		// Without a user only the layout is built, so the combo boxes stay empty and no values are
		// loaded into the fields.
		if (user != null)
		{
			// setupGUI must run before load, because load selects combo entries by index and by
			// item, and those exist only once the combos are filled.
			setupGUI();
			load();
		}
	}


	private void setupGUI()
	{
		// The combo index is the position in SELLING_MODES, and load and save use that index as
		// the stored mode value, so the array order must not change.
		for (String s : AnalyticSellingMode.SELLING_MODES)
			cboSellingMode.addItem(s);

		// Registering this dialog as the callback sends each retail edit to valueUpdated, which
		// moves the next field's minimum.
		txtRetailMin.setCallback(this);
		txtRetailMid.setCallback(this);
		txtRetailHigh.setCallback(this);
		txtRetailMax.setCallback(this);

		Collection<CigarStrength> strengths = SMoKEMetaData.getStrengths().values();
		for (CigarStrength s : strengths)
		{
			cboStrengthLessThanEqualGoesToLow.addItem(s);
			cboStrengthGreaterThanEqualGoesToHigh.addItem(s);
		}
	}


	private void load()
	{
		// A null mode means a new entry: an unsaved mode is created from fixed defaults so that
		// the fields and save have an object to work with.
		if (mode == null)
			mode = new AnalyticSellingMode(null, "", 0, 7d, 10d, 14d, 23d, 3, 5, 3, 5, false);

		if (mode != null)
		{
			txtDescription.setText(mode.getDescription());
			cboSellingMode.setSelectedIndex(mode.getAnalyticSellingMode());

			txtRetailMin.setObject(mode.getRetailMin());
			txtRetailMid.setObject(mode.getRetailMid());
			txtRetailHigh.setObject(mode.getRetailHigh());
			txtRetailMax.setObject(mode.getRetailMax());

			// Each retail level must sit just above the level before it.
			txtRetailMin.setMinDouble(0d);
			// Example: a stored minimum of 7.00 makes 7.01 the lowest accepted mid value.
			txtRetailMid.setMinDouble(mode.getRetailMin() + .01d);
			txtRetailHigh.setMinDouble(mode.getRetailMid() + .01d);
			txtRetailMax.setMinDouble(mode.getRetailHigh() + .01d);

			// Key 3 is the fallback for the mild bound when the mode stores none. A stored value
			// is converted with Utils.doubleRoundAndGetIntegerPortion to serve as the map key.
			CigarStrength cStrengthLessThanEqualGoesToLow = SMoKEMetaData.getStrengths().get(3);
			if (mode.getLessThanEqualGoesToLow() != null)
				cStrengthLessThanEqualGoesToLow = SMoKEMetaData.getStrengths().get(Utils.doubleRoundAndGetIntegerPortion(mode.getLessThanEqualGoesToLow()));
			cboStrengthLessThanEqualGoesToLow.setSelectedItem(cStrengthLessThanEqualGoesToLow);

			// Key 5 is the fallback for the full bound, resolved the same way as the mild one.
			CigarStrength cStrengthGreaterThanEqualGoesToHigh = SMoKEMetaData.getStrengths().get(5);
			if (mode.getGreaterThanEqualGoesToHigh() != null)
				cStrengthGreaterThanEqualGoesToHigh = SMoKEMetaData.getStrengths().get(Utils.doubleRoundAndGetIntegerPortion(mode.getGreaterThanEqualGoesToHigh()));
			cboStrengthGreaterThanEqualGoesToHigh.setSelectedItem(cStrengthGreaterThanEqualGoesToHigh);

			cbAutoPrintAtClockIn.setSelected(mode.isAutoPrintAtClockIn());
		}
	}


	private void buildGUI()
	{
		setTitle("Analytic Selling Mode Editor");
		setBounds(10, 10, 643, 508);
		// With a null layout every component must be positioned through setBounds, so moving one
		// means editing its coordinates by hand.
		contentPanel.setLayout(null);
		setContentPane(contentPanel);

		HBButton btnCancel = new HBButton("Cancel");
		btnCancel.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Cancel goes through close, which clears mode so the caller sees no result.
				close();
			}
		});
		btnCancel.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnCancel.setBounds(20, 400, 287, 46);
		contentPanel.add(btnCancel);

		HBLabel lblNewLabel = new HBLabel(true, true, "Description");
		lblNewLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblNewLabel.setBounds(10, 21, 83, 23);
		contentPanel.add(lblNewLabel);

		txtDescription.setFont(new Font("Tahoma", Font.PLAIN, 30));
		txtDescription.setBounds(103, 21, 501, 38);
		contentPanel.add(txtDescription);
		txtDescription.setColumns(10);

		cboSellingMode.setBounds(103, 70, 501, 38);
		contentPanel.add(cboSellingMode);

		HBLabel lblMode = new HBLabel(true, true, "Selling<br>Mode");
		lblMode.setHorizontalAlignment(SwingConstants.RIGHT);
		lblMode.setBounds(10, 70, 83, 38);
		contentPanel.add(lblMode);

		HBButton btnSave = new HBButton("Save");
		btnSave.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Save hides the dialog only when every check passes, and otherwise leaves it open
				// showing the error.
				save();
			}
		});
		btnSave.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnSave.setBounds(317, 400, 287, 46);
		contentPanel.add(btnSave);

		{
			HBPanel panel = new HBPanel("Retail Levels");
			panel.setBounds(100, 119, 504, 94);
			contentPanel.add(panel);
			panel.setLayout(null);
			{
				txtRetailMin.setBounds(20, 50, 77, 24);
				panel.add(txtRetailMin);
				txtRetailMin.setFont(new Font("Tahoma", Font.PLAIN, 16));
				txtRetailMin.setColumns(10);
			}
			{
				HBLabel lblMode_1 = new HBLabel(true, "Minimum");
				lblMode_1.setBounds(20, 25, 77, 24);
				panel.add(lblMode_1);
				lblMode_1.setHorizontalAlignment(SwingConstants.CENTER);
			}
			{
				txtRetailMid.setBounds(150, 50, 77, 24);
				panel.add(txtRetailMid);
				txtRetailMid.setFont(new Font("Tahoma", Font.PLAIN, 16));
				txtRetailMid.setColumns(10);
			}
			{
				HBLabel lblMode_1 = new HBLabel(true, "Low");
				lblMode_1.setHorizontalAlignment(SwingConstants.CENTER);
				lblMode_1.setBounds(107, 51, 33, 23);
				panel.add(lblMode_1);
			}
			{
				HBLabel lblMode_1 = new HBLabel(true, "Mid");
				lblMode_1.setHorizontalAlignment(SwingConstants.CENTER);
				lblMode_1.setBounds(237, 51, 33, 23);
				panel.add(lblMode_1);
			}
			{
				txtRetailHigh.setBounds(280, 50, 77, 24);
				panel.add(txtRetailHigh);
				txtRetailHigh.setFont(new Font("Tahoma", Font.PLAIN, 16));
				txtRetailHigh.setColumns(10);
			}
			{
				HBLabel lblMode_1 = new HBLabel(true, "High");
				lblMode_1.setHorizontalAlignment(SwingConstants.CENTER);
				lblMode_1.setBounds(367, 51, 33, 23);
				panel.add(lblMode_1);
			}
			{
				txtRetailMax.setBounds(410, 50, 77, 24);
				panel.add(txtRetailMax);
				txtRetailMax.setFont(new Font("Tahoma", Font.PLAIN, 16));
				txtRetailMax.setColumns(10);
			}
			{
				HBLabel lblMode_1 = new HBLabel(true, "Maximum");
				lblMode_1.setHorizontalAlignment(SwingConstants.CENTER);
				lblMode_1.setBounds(410, 25, 77, 24);
				panel.add(lblMode_1);
			}
		}

		// The checkbox sits below the strength panel, which ends at y 359.
		cbAutoPrintAtClockIn.setBounds(97, 370, 332, 23);
		contentPanel.add(cbAutoPrintAtClockIn);

		{
			HBPanel panel = new HBPanel("Strength Levels");
			panel.setLayout(null);
			panel.setBounds(100, 224, 504, 135);
			contentPanel.add(panel);

			HBLabel lblNewLabel_1 = new HBLabel(true, true, "This strength and lower groups To Mild");
			lblNewLabel_1.setBounds(10, 29, 131, 38);
			panel.add(lblNewLabel_1);
			lblNewLabel_1.setHorizontalAlignment(SwingConstants.RIGHT);
			HBLabel lblNewLabel_2 = new HBLabel(true, true, "This strength and higher groups to Full");
			lblNewLabel_2.setBounds(10, 78, 131, 38);
			panel.add(lblNewLabel_2);
			lblNewLabel_2.setHorizontalAlignment(SwingConstants.RIGHT);

			cboStrengthLessThanEqualGoesToLow.setBounds(151, 29, 331, 38);
			panel.add(cboStrengthLessThanEqualGoesToLow);
			cboStrengthLessThanEqualGoesToLow.setFont(new Font("Tahoma", Font.PLAIN, 30));

			cboStrengthGreaterThanEqualGoesToHigh.setBounds(151, 78, 331, 38);
			panel.add(cboStrengthGreaterThanEqualGoesToHigh);
			cboStrengthGreaterThanEqualGoesToHigh.setFont(new Font("Tahoma", Font.PLAIN, 30));
		}
	}


	@Override
	protected void close()
	{
		// Clearing mode before closing is what tells a caller of getMode that the user cancelled.
		mode = null;
		super.close();
	}


	protected void save()
	{
		try
		{
			// Any ExceptionSaveProblem raised inside this block skips the database write, shows
			// the error and keeps the dialog open.
			mode.setDescription(txtDescription.validateString());
			mode.setAnalyticSellingMode(cboSellingMode.getSelectedIndex());

			// Values are written into mode as they are read, so if a later step fails, the earlier
			// values are already set on the object.
			mode.setRetailMin(txtRetailMin.validateDouble());
			mode.setRetailMid(txtRetailMid.validateDouble());
			mode.setRetailHigh(txtRetailHigh.validateDouble());
			mode.setRetailMax(txtRetailMax.validateDouble());

			// The casts expect each combo to have a selected CigarStrength, and the id is widened
			// to double to match the mode's setters.
			mode.setLessThanEqualGoesToLow((double) ((CigarStrength) cboStrengthLessThanEqualGoesToLow.getSelectedItem()).getId());
			mode.setGreaterThanEqualGoesToHigh((double) ((CigarStrength) cboStrengthGreaterThanEqualGoesToHigh.getSelectedItem()).getId());

			mode.setAutoPrintAtClockIn(cbAutoPrintAtClockIn.isSelected());

			// Equal ids are rejected too. Mild 3 with full 3 fails, while mild 3 with full 5
			// passes.
			if (mode.getGreaterThanEqualGoesToHigh() <= mode.getLessThanEqualGoesToLow())
				throw new ExceptionSaveProblem("Must set grouping levels so that the first one is less than the second.");

			// The mode is stored only after the check passes. Hiding the dialog without close
			// leaves mode set, which getMode reports as a save.
			mode.updateOrInsert(SmokeUtils.getDB());
			setVisible(false);
		}
		catch (ExceptionSaveProblem exsp)
		{
			Utils.showMessageError(exsp);
		}
	}


	// Keeps each retail level's minimum just above the level before it.
	@Override
	public void valueUpdated(int id, Object newValue, boolean inputValid)
	{
		// Invalid input leaves every other field's minimum unchanged.
		if (inputValid)
		{
			if (id == txtRetailMin.getId())
			{
				// The cast requires newValue to be a Double for the retail fields. Example: a new
				// minimum of 8.50 makes 8.51 the lowest accepted mid value.
				txtRetailMid.setMinDouble((double) newValue + .01d);
			}
			else if (id == txtRetailMid.getId())
			{
				// Each link covers only the next field, so raising the minimum does not revise a
				// high or maximum value that was already typed.
				txtRetailHigh.setMinDouble((double) newValue + .01d);
			}
			else if (id == txtRetailHigh.getId())
				txtRetailMax.setMinDouble((double) newValue + .01d);
			else if (id == txtRetailMax.getId())
			{

			}
		}
	}


	public AnalyticSellingMode getMode()
	{
		// Returns null after a cancel, or the edited mode after a successful save.
		return mode;
	}
}
