/*
 * Edits the list of local area codes kept as a comma-separated string in the
 * twilio_area_code_for_numbers property. loadTable splits the property into one table row per
 * code. The plus button asks for a number and adds it padded to three digits, and the minus button
 * removes the selected row after a yes answer. Edits live only in the table until close, which
 * writes every row back to the property, falls back to the store phone prefix when none remain,
 * and then closes the dialog. The table callbacks do nothing.
 */
package com.solvitor.modules.smsModule.gui;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.data.store.Store;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogIntegerInput;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBObjectString;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.LinkedHashSet;

import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

public class DialogAreaCodes extends SMoKEDialogWithEscape implements CallbackHBTable {
	public static void main(String ... strings)
	{
		HBUser u = SystemAccess.getKosta();
		DialogAreaCodes d = new DialogAreaCodes(u);
		d.setVisible(true);
	}
	
	private static final long serialVersionUID = -4260792656781557758L;
	private HBPanel contentPane;
	private HBTable table;
	private HBLabel lblTitle = new HBLabel();
	private HBLabel lblAreaCodes = new HBLabel("");

	/**
	 * buildGUI must run first, because it creates the table that setupGUI fills through loadTable.
	 */
	public DialogAreaCodes(HBUser user)
	{
		super(user);
		buildGUI();
		setupGUI();
	}

	private void setupGUI() {
		lblTitle.setText("Local Area Codes");
		loadTable();
	}

	private void loadTable() {
		table.clear();
		String s = SMoKEProperties.getStringValueEmptyStringIfNullOrMissing("twilio_area_code_for_numbers");
		// An empty property splits into one empty piece, which the check below skips, so the table
		// starts empty; for "416,,905" the middle piece is skipped too. Pieces are not trimmed, so
		// " 905" keeps its space.
		String[] areaCodes = s.split(",");
		for (String areaCode : areaCodes)
		{
			if (areaCode.isEmpty())
			{
				continue;
			}
			HBObjectString hbo = new HBObjectString(areaCode);
			table.addRow(hbo);
		}
		lblAreaCodes.setText("Area Codes [" + table.getRowCount() + "]");
	}

	private void buildGUI() {
		setTitle("Area Codes for Stores");
		setBounds(100, 100, 293, 369);

		// With a null layout, every component is placed by the fixed bounds set below.
		contentPane = new HBPanel(new Object());
		setContentPane(contentPane);
		contentPane.setLayout(null);

		lblTitle.setBounds(25, 11, 229, 43);
		contentPane.add(lblTitle);
		
		HBButton btnClose = new HBButton("Close");
		btnClose.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		btnClose.setBounds(186, 239, 68, 68);
		contentPane.add(btnClose);
		
		lblAreaCodes.setHorizontalAlignment(SwingConstants.LEFT);
		lblAreaCodes.setBounds(25, 54, 151, 25);
		contentPane.add(lblAreaCodes);
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(25, 77, 151, 230);
		contentPane.add(scrollPane);
		
		// The table has one string column headed "Area Codes", centred and in a large font.
		HBTableMetaData data = HBObjectString.getMetaData(user, this, HBObjectString.MDI_BASIC, "Area Codes");
		data.setColumnAlignment(0, SwingConstants.CENTER);
		data.setFontSize(30);
		table = new HBTable(data);
		scrollPane.setViewportView(table);
		
		lblTitle.setHorizontalAlignment(SwingConstants.CENTER);
		lblTitle.setFontSize(20);
		
		HBButton btnNewButton = new HBButton("+");
		btnNewButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				areaCodeAdd();
			}
		});
		btnNewButton.setBounds(186, 77, 68, 68);
		contentPane.add(btnNewButton);
		
		HBButton btnNewButton_1 = new HBButton("-");
		btnNewButton_1.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				areaCodeRemove();
			}
		});
		btnNewButton_1.setBounds(186, 156, 68, 68);
		contentPane.add(btnNewButton_1);
	}
	
	protected void areaCodeRemove() {
		HBObject hbo = table.getSelectedObject();
		if (null != hbo)
		{
			int fb = Utils.getUserResponseYesOrNo(this, "Delete Area Code?", "Are you sure you want to remove the '" + hbo.toString() + "' area code?");
			// Only a response of 0 removes the row. Any other response leaves the table as it was.
			if (fb == 0)
			{
				table.removeSelectedRow();
			}
		}
		else
		{
			Utils.showMessageError("Must select a row.");
		}
	}

	protected void areaCodeAdd() {
		DialogIntegerInput d = new DialogIntegerInput(user, "Area Code?", 3, 1, 999, null);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		// A null result adds no row. Otherwise the number is left-padded with zeros to three
		// characters, so 7 becomes "007" and 416 stays "416".
		Integer i = d.getInputtedInteger();
		if (null != i)
		{
			String s = Utils.padLeftInt(i, 3, "0");
			HBObjectString hbo = new HBObjectString(s);
			table.addRow(hbo);
		}
	}

	/**
	 * These are required by CallbackHBTable; selection, clicks and drag-and-drop need no handling
	 * here.
	 */
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject,
			HBObject selectedCellObject) { }

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) { }

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) { }

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) { }
	
	@Override
	protected void close()
	{
		LinkedHashSet<HBObjectString> areaCodes = new LinkedHashSet<HBObjectString>();
		// The cast holds because this class only adds HBObjectString rows, in loadTable and
		// areaCodeAdd. The linked set keeps the table's order.
		for (HBObject hbo : table.getObjects())
		{
			HBObjectString hboString = (HBObjectString)hbo;
			areaCodes.add(hboString);
		}
		// An empty list falls back to the first three digits of the store phone number, e.g.
		// "4165550123" gives "416"; if the store or its number is missing or shorter than three
		// characters the saved value is empty.
		if (areaCodes.size() == 0)
		{
			Store store = SmokeUtils.getStore();
			if (null == store)
			{
				LOGGER.error("SmokeUtils could not retrieve store.");
			}
			else if (null == store.getStorePhoneNumber() || store.getStorePhoneNumber().length() < 3)
			{
				LOGGER.error("Store Phone Number is not set.");
			}
			else
			{
				// The stored phone number has at least three characters here.
				String areaCodeString = store.getStorePhoneNumber().substring(0,3);
				areaCodes.add(new HBObjectString(areaCodeString));
			}
		}
		// Rows are joined with commas, the separator loadTable splits on, so the next opening
		// shows the same codes.
		String s = Utils.convertCollectionToString(areaCodes, ",");
		SMoKEProperties.setValue("twilio_area_code_for_numbers", s);
		// The property is saved before the parent close runs, so the value is in place once the
		// dialog is gone.
		super.close();
	}
	
}
