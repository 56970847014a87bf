/*
 * Shows every store from the global database in a combo box and returns the one the user picks.
 * Select copies the combo's selected store into store and hides the dialog, while Cancel or close
 * sets it to null. getStore therefore gives null after a cancel.
 */
package com.solvitor.hellasbae.systemmanager.gui.marketplace;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBComboBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.store.Store;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingConstants;

public class DialogSelectorStore extends SMoKEDialogWithEscape
{
	private static final long serialVersionUID = 7253727140743832571L;

	private Store store = null;

	private HBPanel contentPane;
	private HBButton btnSelect = new HBButton("Select");
	private HBComboBox<Store> cboStores = new HBComboBox<Store>("Stores");

	public DialogSelectorStore(HBUser user)
	{
		super(user);

		buildGUI();

		setupGUI();
	}

	private void setupGUI()
	{
		// Each store's display form is set to state and name before it is added, which sets the
		// text the combo box shows for it. Stores appear in the iteration order of the map that
		// storeGetAll returns.
		for (Store s : SmokeUtils.getDatabaseGlobal().storeGetAll().values())
		{
			s.setToStringIndex(Store.MDI_BASIC_STATE_AND_NAME_ONLY);
			cboStores.addItem(s);
		}
	}

	private void buildGUI()
	{
		setTitle("Store Selector");

		setBounds(0, 0, 590, 166);

		contentPane = new HBPanel(new Object());
		setContentPane(contentPane);
		contentPane.setLayout(null);

		HBButton btnCancel = new HBButton("Cancel");
		btnCancel.setBounds(22, 63, 266, 50);
		contentPane.add(btnCancel);

		btnCancel.addActionListener(new ActionListener()
		{

			@Override
			public void actionPerformed(ActionEvent e)
			{
				close();
			}
		});

		btnSelect.addActionListener(new ActionListener()
		{

			@Override
			public void actionPerformed(ActionEvent e)
			{
				select();
			}
		});
		btnSelect.setBounds(298, 63, 266, 50);
		contentPane.add(btnSelect);

		HBLabel label = new HBLabel("Store:");
		label.setHorizontalAlignment(SwingConstants.RIGHT);
		label.setFontSize(18);
		label.setBounds(22, 22, 61, 30);
		contentPane.add(label);

		cboStores.setFont(new Font("Tahoma", Font.PLAIN, 18));
		cboStores.setBounds(93, 21, 471, 31);
		contentPane.add(cboStores);
	}

	@Override
	protected void close()
	{
		// Resetting here makes a cancel report no store, even if Select was used before.
		store = null;

		super.close();
	}

	protected void select()
	{
		// The combo's selection is stored as is; the dialog is only hidden, and store keeps the
		// choice for getStore.
		store = cboStores.getSelectedObject();

		this.setVisible(false);
	}

	public Store getStore()
	{
		return store;
	}
}
