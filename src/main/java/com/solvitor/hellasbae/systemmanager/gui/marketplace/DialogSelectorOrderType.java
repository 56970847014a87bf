/*
 * Asks the user to pick an order type from the invoice type prefixes supplied by ModuleFactory and
 * reports the choice as that entry's position in the combo box. Select stores the index and hides
 * the dialog, while Cancel or close clears it to null. getOrderType therefore gives null after a
 * cancel and an index after a selection.
 */
package com.solvitor.hellasbae.systemmanager.gui.marketplace;

import com.solvitor.modules.ModuleFactory;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.SwingConstants;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DialogSelectorOrderType extends SMoKEDialogWithEscape
{
	private static final long serialVersionUID = 7253727140743832571L;

	private static final Logger LOGGER = LogManager.getLogger();

	private Integer orderType = null;

	private HBPanel contentPane;
	private HBButton btnSelect = new HBButton("Select");
	private JComboBox<String> cboOrderType = new JComboBox<String>();

	public DialogSelectorOrderType(HBUser user)
	{
		super(user);

		buildGUI();

		setupGUI();
	}

	private void setupGUI()
	{
		// Entries are added in the order the prefixes are returned, so the index reported by
		// select points to a position in that same list.
		for (String s : ModuleFactory.getInvoiceTypePrefixes())
		{
			cboOrderType.addItem(s);
		}
	}

	private void buildGUI()
	{
		setTitle("Type Selector");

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

		HBLabel label = new HBLabel("Order Type:");
		label.setHorizontalAlignment(SwingConstants.RIGHT);
		label.setFontSize(18);
		label.setBounds(22, 22, 100, 30);
		contentPane.add(label);

		cboOrderType.setFont(new Font("Tahoma", Font.PLAIN, 18));
		cboOrderType.setBounds(128, 21, 436, 31);
		contentPane.add(cboOrderType);
	}

	@Override
	protected void close()
	{
		// Cleared before closing, so a cancel after an earlier selection does not leave the old
		// index behind.
		orderType = null;

		super.close();
	}

	protected void select()
	{
		// JComboBox reports -1 when nothing is selected, for example when the prefix list was
		// empty, so callers can receive -1 here instead of null.
		orderType = cboOrderType.getSelectedIndex();

		this.setVisible(false);
	}

	public Integer getOrderType()
	{
		return orderType;
	}
}
