/*
 * Shows residual records in a main table, filtered by a processor choice, an account-type choice,
 * a list of stores and the selected payment. It keeps running totals in labels and per-processor
 * subtotals in a totals table. load is the central refresh. Every filter change, add, edit, delete
 * or parse ends by calling it, and it rebuilds the payments table last through loadPayments. The
 * shared loading flag is set while tables are rebuilt, so the selection callbacks fired by
 * clearing and reselecting rows do not recompute totals or start nested reloads. The parse path
 * turns pasted report text into one payment plus residual rows and writes them to the global
 * database.
 */
package com.solvitor.hellasbae.systemmanager.gui;

import com.solvitor.hellasbae.systemmanager.data.storeStats.Residual;
import com.solvitor.hellasbae.systemmanager.data.storeStats.ResidualAccount;
import com.solvitor.hellasbae.systemmanager.data.storeStats.ResidualPayment;
import com.solvitor.hellasbae.systemmanager.data.storeStats.ResidualTotals;
import com.solvitor.hellasbae.systemmanager.gui.marketplace.DialogSelectorStore;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessGlobal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBButtonGroupForRadioButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBRadioButton;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.store.Store;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogTextInput;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

import org.joda.time.DateTime;

/**
 * Each table is built with this dialog as its callback. The callbacks tell the tables apart by the
 * metadata index each one was created with.
 */
public class DialogResidual extends SMoKEDialogWithEscape implements CallbackHBTable
{
	private static final long serialVersionUID = 6468726656200605355L;
	private final HBPanel contentPanel = new HBPanel(new Object());
	private HBTable table;
	private HBTable tableTotals;
	private HBTable tablePayments;
	
	private HBButton btnEdit = new HBButton("*");
	private HBButton btnRemove = new HBButton("-");
	/**
	 * The placeholder texts are replaced on the first load, which runs in the constructor, so they
	 * are never seen once the dialog opens.
	 */
	private HBLabel lblTotalProcessed = new HBLabel("Average Percentage: 0%");
	private HBLabel lblTotalResidual = new HBLabel("Average Percentage: 0%");
	private HBLabel lblTotalResidualPercentage = new HBLabel("Average Percentage: 0%");
	private HBTable tableStores;
	
	
	/**
	 * The two Both buttons are never given an id in setupGUI. load and getSelectedValue compare
	 * the group's selected id against whatever getId returns for them, and a match means no
	 * filter.
	 */
	private HBRadioButton rdProcessorUSAePay = new HBRadioButton("USAePay");
	private HBRadioButton rdProcessorPaya = new HBRadioButton("Paya");
	private HBRadioButton rdProcessorAll = new HBRadioButton("Both");
	
	private HBRadioButton rdAccountTypeRetail = new HBRadioButton("Retail");
	private HBRadioButton rdAccountTypeCNP = new HBRadioButton("Card Not Present");
	private HBRadioButton rdAccountTypeAll = new HBRadioButton("Both");
	
	private HBButtonGroupForRadioButton groupProcessor = new HBButtonGroupForRadioButton();
	private HBButtonGroupForRadioButton groupAccountType = new HBButtonGroupForRadioButton();
	
	private HBLabel lblTotalProcessedSelected = new HBLabel("Average Percentage: 0%");
	private HBLabel lblTotalResidualSelected = new HBLabel("Average Percentage: 0%");
	private HBLabel lblTotalResidualPercentageSelected = new HBLabel("Average Percentage: 0%");
	
	
	/**
	 * The order is required. buildGUI creates tableStores, which setupGUI then fills, and load
	 * runs last so that the default Both/Both filters and the initial stores apply to the first
	 * query.
	 */
	public DialogResidual(HBUser user, LinkedHashMap<Integer,Store> stores)
	{
		super(user);
		this.buildGUI();
		this.setupGUI(stores);
		this.load(null);
	}
	
	private void setupGUI(LinkedHashMap<Integer,Store> stores)
	{
		this.lblTotalProcessed.setFontColorToGreen();
		this.lblTotalResidual.setFontColorToGreen();
		this.lblTotalResidualPercentage.setFontColorToGreen();
		
		this.lblTotalProcessedSelected.setFontColorToYellow();
		this.lblTotalResidualSelected.setFontColorToYellow();
		this.lblTotalResidualPercentageSelected.setFontColorToYellow();
		
		this.lblTotalProcessedSelected.setVisible(false);
		this.lblTotalResidualSelected.setVisible(false);
		this.lblTotalResidualPercentageSelected.setVisible(false);
		
		// One listener is shared by all six radio buttons. Any filter change reloads with no
		// residual reselected.
		ActionListener al = new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				DialogResidual.this.load(null);
			}
		};
		
		// processor ids: 0 = USAePay, 1 = Paya
		this.rdProcessorUSAePay.setId(0);
		this.rdProcessorPaya.setId(1);
		
		// account type ids: 1 = retail, 2 = card not present
		this.rdAccountTypeRetail.setId(1);
		this.rdAccountTypeCNP.setId(2);
		
		this.groupProcessor.add(this.rdProcessorUSAePay);
		this.groupProcessor.add(this.rdProcessorPaya);
		this.groupProcessor.add(this.rdProcessorAll);
		
		this.groupAccountType.add(this.rdAccountTypeRetail);
		this.groupAccountType.add(this.rdAccountTypeCNP);
		this.groupAccountType.add(this.rdAccountTypeAll);
		
		// Both is selected on both groups, so the first load is filtered by neither processor nor
		// account type.
		this.groupProcessor.setSelectedButtonId(this.rdProcessorAll.getId());
		this.groupAccountType.setSelectedButtonId(this.rdAccountTypeAll.getId());
		
		this.groupProcessor.addActionListenerToAll(al);
		this.groupAccountType.addActionListenerToAll(al);
		
		// A null map simply starts with an empty store list, which load treats as no store filter.
		if(stores != null)
		{
			for(Store s : stores.values())
			{
				tableStores.addRow(s);
			}
		}
		
	}

	private void buildGUI()
	{
		setTitle("Residual Statements");
		this.setBounds(1, 1, 1920, 1000);
		// With a null layout, every component below is placed by the absolute bounds set on it.
		this.contentPanel.setLayout(null);
		this.setContentPane(this.contentPanel);
		
		HBButton okButton = new HBButton("Close");
		okButton.setBounds(1780, 848, 109, 99);
		this.contentPanel.add(okButton);
		okButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent arg0)
			{
				DialogResidual.this.close();
			}
		});
		okButton.setActionCommand("OK");
		
		// Passing this as the callback routes selection and click events on the main table back to
		// doSomethingWhenTableIsSelected and the click handlers.
		HBTableMetaData data = Residual.getMetaData(this.user,this,Residual.MDI_BASIC);
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(593, 214, 1177, 733);
		this.contentPanel.add(scrollPane);
		
		this.table = new HBTable(data);
		scrollPane.setViewportView(this.table);
		
		HBButton btnAdd = new HBButton("+");
		btnAdd.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				DialogResidual.this.residualAdd();
			}
		});
		btnAdd.setBounds(1780, 214, 109, 109);
		this.contentPanel.add(btnAdd);
		
		this.btnEdit.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				DialogResidual.this.residualEdit();
			}
		});
		this.btnEdit.setBounds(1780, 334, 109, 109);
		this.contentPanel.add(this.btnEdit);
		
		this.btnRemove.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				DialogResidual.this.residualRemove();
			}
		});
		this.btnRemove.setBounds(1780, 454, 109, 109);
		this.contentPanel.add(this.btnRemove);
		
		this.lblTotalResidualPercentage.setHorizontalAlignment(SwingConstants.RIGHT);
		this.lblTotalResidualPercentage.setFontSize(18);
		this.lblTotalResidualPercentage.setBounds(1499, 50, 271, 24);
		this.contentPanel.add(this.lblTotalResidualPercentage);
		
		JScrollPane scrollPane_1 = new JScrollPane();
		scrollPane_1.setBounds(23, 20, 261, 183);
		this.contentPanel.add(scrollPane_1);
		
		// This table holds only the stores picked as a filter. Adding or removing rows here never
		// touches the database.
		this.tableStores = new HBTable(Store.getMetaData(this.user, this, Store.MDI_BASIC_STATE_AND_NAME_ONLY));
		scrollPane_1.setViewportView(this.tableStores);
		
		HBPanel panel = new HBPanel("Processor Filter", true);
		panel.setBounds(364, 20, 346, 62);
		contentPanel.add(panel);
		
		HBPanel panelAccountType = new HBPanel("Account Type Filter", true);
		panelAccountType.setBounds(364, 93, 346, 62);
		contentPanel.add(panelAccountType);
		panel.setLayout(null);
		
		
		rdProcessorUSAePay.setBounds(17, 24, 75, 23);
		panel.add(rdProcessorUSAePay);
		
		rdProcessorPaya.setBounds(105, 24, 53, 23);
		panel.add(rdProcessorPaya);
		
		rdProcessorAll.setBounds(179, 24, 53, 23);
		panel.add(rdProcessorAll);
		panelAccountType.setLayout(null);
		
		rdAccountTypeRetail.setBounds(17, 24, 67, 23);
		panelAccountType.add(rdAccountTypeRetail);
		
		rdAccountTypeCNP.setBounds(105, 24, 137, 23);
		panelAccountType.add(rdAccountTypeCNP);
		
		rdAccountTypeAll.setBounds(259, 24, 67, 23);
		panelAccountType.add(rdAccountTypeAll);
		
		HBButton btnNewButton = new HBButton("+");
		btnNewButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				DialogResidual.this.storeAdd();
			}
		});
		btnNewButton.setBounds(294, 20, 45, 45);
		this.contentPanel.add(btnNewButton);
		
		HBButton btnNewButton_1 = new HBButton("-");
		btnNewButton_1.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				DialogResidual.this.storeRemove();
			}
		});
		btnNewButton_1.setBounds(294, 76, 45, 45);
		this.contentPanel.add(btnNewButton_1);
		
		this.lblTotalResidual.setHorizontalAlignment(SwingConstants.RIGHT);
		this.lblTotalResidual.setFontSize(18);
		this.lblTotalResidual.setBounds(1499, 30, 271, 24);
		this.contentPanel.add(this.lblTotalResidual);
		
		this.lblTotalProcessed.setHorizontalAlignment(SwingConstants.RIGHT);
		this.lblTotalProcessed.setFontSize(18);
		this.lblTotalProcessed.setBounds(1499, 10, 271, 24);
		contentPanel.add(this.lblTotalProcessed);
		
		this.lblTotalProcessedSelected.setText("Total Processed: $0.00");
		this.lblTotalProcessedSelected.setHorizontalAlignment(SwingConstants.RIGHT);
		this.lblTotalProcessedSelected.setFontSize(18);
		this.lblTotalProcessedSelected.setBounds(1499, 75, 271, 24);
		contentPanel.add(this.lblTotalProcessedSelected);
		
		this.lblTotalResidualSelected.setText("Total Residual: $0.00");
		this.lblTotalResidualSelected.setHorizontalAlignment(SwingConstants.RIGHT);
		this.lblTotalResidualSelected.setFontSize(18);
		this.lblTotalResidualSelected.setBounds(1499, 95, 271, 24);
		contentPanel.add(this.lblTotalResidualSelected);
		
		// The selection labels start hidden. This text is overwritten by the selection callback
		// before they are first shown.
		this.lblTotalResidualPercentageSelected.setText("Residual %: NaN%");
		this.lblTotalResidualPercentageSelected.setHorizontalAlignment(SwingConstants.RIGHT);
		this.lblTotalResidualPercentageSelected.setFontSize(18);
		this.lblTotalResidualPercentageSelected.setBounds(1499, 115, 271, 24);
		contentPanel.add(this.lblTotalResidualPercentageSelected);
		
		JScrollPane spTotals = new JScrollPane();
		spTotals.setBounds(720, 20, 560, 183);
		this.contentPanel.add(spTotals);
		
		this.tableTotals = new HBTable(ResidualTotals.getMetaData(this.user,this,ResidualTotals.MDI_BASIC));
		spTotals.setViewportView(this.tableTotals);
		
		JScrollPane spPayments = new JScrollPane();
		spPayments.setBounds(23, 214, 560, 656);
		this.contentPanel.add(spPayments);
		
		this.tablePayments = new HBTable(ResidualPayment.getMetaData(this.user,this,ResidualPayment.MDI_BASIC));
		spPayments.setViewportView(this.tablePayments);
		
		HBButton btnNewButton_2 = new HBButton("+");
		btnNewButton_2.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				DialogResidual.this.paymentAdd();
			}
		});
		btnNewButton_2.setBounds(127, 878, 69, 69);
		this.contentPanel.add(btnNewButton_2);
		
		HBButton btnNewButton_2_1 = new HBButton("-");
		btnNewButton_2_1.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				DialogResidual.this.paymentRemove();
			}
		});
		btnNewButton_2_1.setBounds(285, 878, 69, 69);
		this.contentPanel.add(btnNewButton_2_1);
		
		HBButton btnNewButton_2_1_1 = new HBButton("*");
		btnNewButton_2_1_1.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				DialogResidual.this.paymentEdit();
			}
		});
		btnNewButton_2_1_1.setBounds(206, 878, 69, 69);
		this.contentPanel.add(btnNewButton_2_1_1);
		
		HBButton btnNewButton_2_2 = new HBButton("Unselect<br>All");
		btnNewButton_2_2.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				DialogResidual.this.paymentUnselectAll();
			}
		});
		btnNewButton_2_2.setFontSize(15);
		btnNewButton_2_2.setBounds(23, 878, 69, 69);
		this.contentPanel.add(btnNewButton_2_2);
		
		
		HBButton btnAdd_1 = new HBButton("Accounts");
		btnAdd_1.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				DialogResidual.this.viewAccounts();
			}
		});
		btnAdd_1.setBounds(1290, 20, 215, 54);
		this.contentPanel.add(btnAdd_1);
		
		
		HBButton btnParse = new HBButton("Parse");
		btnParse.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				DialogResidual.this.parse();
			}
		});
		btnParse.setBounds(1780, 574, 109, 109);
		this.contentPanel.add(btnParse);
	}
	
	/**
	 * Opens the account selector in non-selecting mode with no filters. Nothing is read back from
	 * it and no reload follows.
	 */
	protected void viewAccounts()
	{
		DialogResidualAccountSelector d = new DialogResidualAccountSelector(this.user, false, null, null, null);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}

	/**
	 * The selection callback reloads only when a payment object is selected, so clearing the
	 * selection needs this explicit load to drop the payment filter.
	 */
	protected void paymentUnselectAll()
	{
		this.tablePayments.clearSelection();
		this.load(null);
	}

	/**
	 * The new payment defaults to the current time, an amount of 0 and the processor filter, which
	 * is null when Both is selected. The reload runs only when the dialog hands back a payment,
	 * and it reselects the residual that was selected before.
	 */
	protected void paymentAdd()
	{
		ResidualPayment residualPayment = new ResidualPayment(null, new DateTime(), null, null, 0D, null, "",this.getSelectedProcessor(null));
		DialogResidualPaymentEdit d = new DialogResidualPaymentEdit(this.user,residualPayment);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		
		Integer i = null;
		Residual r = this.getSelectedRow();
		if(r != null)
		{
			i = r.getId();
		}
		
		if(d.getResidualPayment() != null)
		{
			this.load(i);
		}
	}

	/**
	 * Follows the same pattern as paymentAdd but edits the selected payment. The residual
	 * selection is kept across the reload by its id.
	 */
	protected void paymentEdit()
	{
		HBObject hbo = this.tablePayments.getSelectedObject();
		if(hbo == null)
		{
			Utils.showMessageError("Must select a payment.");
		}
		else
		{
			ResidualPayment residualPayment = (ResidualPayment)hbo;
			DialogResidualPaymentEdit d = new DialogResidualPaymentEdit(this.user,residualPayment);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			
			Integer i = null;
			Residual r = this.getSelectedRow();
			if(r != null)
			{
				i = r.getId();
			}
			
			if(d.getResidualPayment() != null)
			{
				this.load(i);
			}
		}
	}

	/**
	 * The payment is deleted only after a Yes answer, and the reload that follows reselects
	 * nothing.
	 */
	protected void paymentRemove()
	{
		HBObject hbo = this.tablePayments.getSelectedObject();
		if(hbo == null)
		{
			Utils.showMessageError("Must select a payment.");
		}
		else
		{
			ResidualPayment residualPayment = (ResidualPayment)hbo;
			int fb = Utils.getUserResponseYesOrNo(this, "Delete?", "Are you sure you want to delete this payment?");
			if(fb == JOptionPane.YES_OPTION)
			{
				residualPayment.delete(SmokeUtils.getDatabaseGlobal());
				this.load(null);
			}
		}
		
	}

	/**
	 * Rebuilds the payments table for the current processor filter while keeping the selected
	 * payment. It resets loading to false at its end, so it has to stay the last step of load.
	 */
	private void loadPayments()
	{
		this.loading = true;
		// The id is read before clear, because clearing drops the selection.
		Integer rpId = this.tablePayments.getSelectedObjectId();
		
		this.tablePayments.clear();
		
		LinkedHashMap<Integer,ResidualPayment> payments = SmokeUtils.getDatabaseGlobal().residualPaymentGet(this.getSelectedProcessor(null));
		for(ResidualPayment rp : payments.values())
		{
			this.tablePayments.addRow(rp);
		}
		
		// Restoring the selection happens while loading is true, so the callback does not treat it
		// as a user pick and start a nested load.
		this.tablePayments.selectObjectWithId(rpId);
		this.loading = false;
	}

	/**
	 * Removes the store only from the filter list and then requeries without it.
	 */
	protected void storeRemove()
	{
		HBObject hbo = this.tableStores.getSelectedObject();
		if(hbo != null)
		{
			this.tableStores.removeSelectedRow();
			this.load(null);
		}
		else
		{
			Utils.showMessageError("Must select a row.");
		}
	}

	/**
	 * The same store can be added twice. load collects ids into a HashSet, so duplicates filter
	 * the same as one entry.
	 */
	protected void storeAdd()
	{
		DialogSelectorStore d = new DialogSelectorStore(this.user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		Store s = d.getStore();
		if(s != null)
		{
			this.tableStores.addRow(s);
			this.load(null);
		}
	}

	/**
	 * The count in the prompt comes from the selected rows. Each selected residual is deleted on
	 * its own, and a single reload follows.
	 */
	protected void residualRemove()
	{
		int rows[] = this.table.getSelectedRows();
		if(rows.length < 1)
		{
			JOptionPane.showMessageDialog(this, "Please select a row.");
		}
		else
		{
			String s = "Are you sure you want to delete " + rows.length + " Residual Entries?";
			int fb = Utils.getUserResponseYesOrNo(this, "Delete?", s);
			if(fb == JOptionPane.YES_OPTION)
			{
				for(HBObject hbo : this.table.getSelectedObjects())
				{
					Residual residual = (Residual)hbo;
					residual.delete(SmokeUtils.getDatabaseGlobal());
				}
				this.load(null);
			}
		}
	}

	/**
	 * After a save, the reload reselects the residual by the id the edit dialog returns.
	 */
	protected void residualEdit()
	{
		Residual residual = this.getSelectedRow();
		if(residual == null)
		{
			JOptionPane.showMessageDialog(this, "Please select a row.");
		}
		else
		{
			DialogResidualEdit d = new DialogResidualEdit(this.user,residual);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			if(d.getResidual() != null)
			{
				this.load(d.getResidual().getId());
			}
		}
	}
	
	/**
	 * Picks defaults for a new residual in increasing priority. The last day of the current month
	 * and the radio filters come first. A selected residual overrides the date, processor and
	 * account type. A selected payment overrides the date again with its end date and links its
	 * id. For example, with a residual dated in March and a payment ending in April both selected,
	 * the new residual is dated at the payment end.
	 */
	protected void residualAdd()
	{
		Residual selectedResidual = this.getSelectedRow();
		Integer residualPaymentId = null;
		
		DateTime dt = Utils.getLastDayOfCurrentMonthDontSetToEndOfDay();
		
		Integer accountTypeFilter = this.getSelectedAccountType(null);
		LOGGER.info(accountTypeFilter);
		Integer processorFilter = this.getSelectedProcessor(null);
		
		if(selectedResidual != null)
		{
			dt = selectedResidual.getDatetime();
			processorFilter = selectedResidual.getProcessor();
			accountTypeFilter = selectedResidual.getAccountType();
		}
		
		HBObject hbo = this.tablePayments.getSelectedObject();
		if(hbo != null)
		{
			ResidualPayment residualPayment = (ResidualPayment)hbo;
			dt = residualPayment.getEnd();
			residualPaymentId = residualPayment.getId(); 
		}
		
		// The selector opens in selecting mode, limited to the chosen processor and account type.
		// A null filter value leaves that criterion open.
		DialogResidualAccountSelector d = new DialogResidualAccountSelector(this.user, true,processorFilter,accountTypeFilter,null);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		ResidualAccount ra = d.getResidualAccount();
		
		if(ra != null)
		{
			Integer residualAccountId = ra.getId();
			// The new residual has no id and carries only the date, the payment id (which may be
			// null) and the chosen account id. The edit dialog fills in the rest.
			Residual newResidual = new Residual(null, dt, null, null, null, null, null, null, residualPaymentId,residualAccountId);
			DialogResidualEdit d2 = new DialogResidualEdit(this.user,newResidual);
			d2.setLocationRelativeTo(this);
			d2.setVisible(true);
			if(d2.getResidual() != null)
			{
				this.load(d2.getResidual().getId());
			}
		}
	}
	
	/**
	 * Every caller passes null, so the result is the selected processor id, or null when Both or
	 * nothing is selected.
	 */
	private Integer getSelectedProcessor(Integer valueIfNull)
	{
		return this.getSelectedValue(valueIfNull, this.groupProcessor,this.rdProcessorAll);
	}

	private Integer getSelectedAccountType(Integer valueIfNull)
	{
		return this.getSelectedValue(valueIfNull, this.groupAccountType,this.rdAccountTypeAll);
	}
	
	/**
	 * Returns valueIfNull when nothing is selected or when the group's "all" button is selected.
	 * Otherwise it returns the selected id. For example, with the second processor chosen the
	 * group id is 1, which differs from the Both id, so 1 is returned.
	 */
	private Integer getSelectedValue(Integer valueIfNull,HBButtonGroupForRadioButton group,HBRadioButton radioButton)
	{
		Integer v = valueIfNull;
		Integer vSelected = group.getSelectedButtonId();
		if(vSelected != null && !vSelected.equals(radioButton.getId()))
		{
			v = vSelected;
		}
		
		return v;
	}

	/**
	 * Returns null when no residual is selected. With several rows selected, it returns whatever
	 * object getSelectedObject picks.
	 */
	private Residual getSelectedRow()
	{
		Residual residual = null;
		HBObject hbo = this.table.getSelectedObject();
		if(hbo != null)
		{
			residual = (Residual)hbo;
		}
		return residual;
	}

	/**
	 * The flag is true while load or loadPayments rebuild tables. The callbacks check it so that
	 * programmatic clears and reselections are ignored.
	 */
	private boolean loading = false;
	private void load(Integer idToSelect)
	{
		this.loading = true;
		this.lblTotalProcessedSelected.setVisible(false);
		this.lblTotalResidualSelected.setVisible(false);
		this.lblTotalResidualPercentageSelected.setVisible(false);
		
		this.table.clear();
		
		// This repeats the getSelectedValue logic inline. The Both selection becomes null, meaning
		// no processor filter.
		Integer processor = this.groupProcessor.getSelectedButtonId();
		if(processor != null && processor.equals(this.rdProcessorAll.getId()))
		{
			processor = null;
		}
		
		Integer accountType = this.groupAccountType.getSelectedButtonId();
		if(accountType != null && accountType.equals(this.rdAccountTypeAll.getId()))
		{
			accountType = null;
		}
		
		HashSet<Integer> stores = new HashSet<Integer>();
		for(HBObject hbo : this.tableStores.getObjects())
		{
			Store s = (Store)hbo;
			stores.add(s.getId());
		}
		
		// An empty store list is sent to the query as null rather than as an empty set.
		if(stores.size() == 0)
		{
			stores = null;
		}
		
		// The payment filter is read from the payments table before loadPayments rebuilds it, so
		// it reflects the selection made before this reload.
		LinkedList<Residual> residuals = SmokeUtils.getDatabaseGlobal().residualGetForPaymentId(stores,processor,accountType,this.getSelectedPaymentId());
		double totalProcessed = 0;
		double totalResidual = 0;
		
		// All stores are fetched on each reload to attach a Store to each residual by id. An
		// unknown store id leaves a null store, since the map get returns null.
		LinkedHashMap<Integer,Store> storeLookup = SmokeUtils.getDatabaseGlobal().storeGetAll();
		
		HashMap<String,ResidualTotals> totals = new HashMap<String,ResidualTotals>();
		for(Residual residual : residuals)
		{
			residual.setStore(storeLookup.get(residual.getStoreId()));
			
			this.table.addRow(residual);
			
			totalProcessed = totalProcessed + residual.getProcessed();
			totalResidual = totalResidual + residual.getMyResidual();
			
			// Residuals are grouped by key. The first residual of a key creates its totals, and
			// later ones add into the same object. The put afterwards just stores the same entry
			// again.
			ResidualTotals rt = totals.get(residual.getKey());
			if(rt == null)
			{
				rt = new ResidualTotals(residual);
			}
			else
			{
				rt.addResidual(residual);
			}
			totals.put(rt.getKey(), rt);
		}
		
		this.table.selectObjectWithId(idToSelect);
		
		// The ratio is residual over processed. For example, 50 over 20000 gives 0.0025, shown as
		// 0.25%. With nothing processed, the double division gives NaN or Infinity, and any value
		// Utils.isValidDouble rejects is shown as 0.
		Double percentage = totalResidual / totalProcessed;
		if(!Utils.isValidDouble(percentage))
		{
			percentage = 0D;
		}
		
		this.lblTotalProcessed.setText("Total Processed: " + Constants.CURRENCY.format(totalProcessed));
		this.lblTotalResidual.setText("Total Residual: " + Constants.CURRENCY.format(totalResidual));
		this.lblTotalResidualPercentage.setText("Residual %: " + Utils.round((percentage * 100),3) + "%");
		
		
		this.tableTotals.clear();
		
		//add all
		
		String keyUSAePayRetail = ResidualTotals.buildKey(0,1);
		String keyUSAePayCNP = ResidualTotals.buildKey(0,2);
		
		String keyPayaRetail = ResidualTotals.buildKey(1,1);
		String keyPayaCNP = ResidualTotals.buildKey(1,2);
				
		ResidualTotals rtUSAePayRetail = totals.get(keyUSAePayRetail);
		ResidualTotals rtUSAePayCNP = totals.get(keyUSAePayCNP);
		
		ResidualTotals rtPayaRetail = totals.get(keyPayaRetail);
		ResidualTotals rtPayaCNP = totals.get(keyPayaCNP);
		
		ResidualTotals rtUSAePay = null;
		// A processor's retail row comes first, then its card-not-present row. The processor
		// subtotal row is added only when both account types have data.
		if(rtUSAePayRetail != null || rtUSAePayCNP != null)
		{
			rtUSAePay = new ResidualTotals(rtUSAePayCNP,rtUSAePayRetail);
			this.tableTotals.addRow(rtUSAePayRetail);
			this.tableTotals.addRow(rtUSAePayCNP);
			
			if(rtUSAePayCNP != null && rtUSAePayRetail != null)
			{
				this.tableTotals.addRow(rtUSAePay);
			}
		}
		
		ResidualTotals rtPaya = null;
		if(rtPayaRetail != null || rtPayaCNP != null)
		{
			rtPaya = new ResidualTotals(rtPayaCNP,rtPayaRetail);
			this.tableTotals.addRow(rtPayaRetail);
			this.tableTotals.addRow(rtPayaCNP);
			
			if(rtPayaCNP != null && rtPayaRetail != null)
			{
				this.tableTotals.addRow(rtPaya);
			}
		}
		
		// The grand total row appears only when both processors have residuals in the current
		// result.
		if(rtUSAePay != null && rtPaya != null)
		{
			ResidualTotals rt = new ResidualTotals(rtUSAePay,rtPaya);
			this.tableTotals.addRow(rt);
		}
		
		// This call must come last because loadPayments ends by clearing the loading flag.
		this.loadPayments();
		
		this.loading = false;
	}

	private Integer getSelectedPaymentId()
	{
		return this.tablePayments.getSelectedObjectId();
	}

	/**
	 * Ignored during reloads. A selection in the residual table sums the selected rows into the
	 * yellow labels. A selection in the payments table reloads the residual list filtered by that
	 * payment, keeping the selected residual by id. Clearing the payment selection does not
	 * reload.
	 */
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject,
			HBObject selectedCellObject)
	{
		if(!this.loading)
		{
			if(table.getMetaDataIndex() == Residual.MDI_BASIC)
			{
				double totalProcessed = 0;
				double totalResidual = 0;
				for(HBObject hbo : this.table.getSelectedObjects())
				{
					Residual residual = (Residual)hbo;
					totalProcessed = totalProcessed + residual.getProcessed();
					totalResidual = totalResidual + residual.getMyResidual();
				}
				
				Double percentage = totalResidual / totalProcessed;
				if(!Utils.isValidDouble(percentage))
				{
					percentage = 0D;
				}
				
				boolean visible = false;
				// When both sums are 0 or below, the selection labels stay hidden. This includes
				// the case where nothing is selected.
				if(totalProcessed > 0 || totalResidual > 0)
				{
					visible = true;
				}
				
				this.lblTotalProcessedSelected.setVisible(visible);
				this.lblTotalResidualSelected.setVisible(visible);
				this.lblTotalResidualPercentageSelected.setVisible(visible);
				
				this.lblTotalProcessedSelected.setText("Selected Processed: " + Constants.CURRENCY.format(totalProcessed));
				this.lblTotalResidualSelected.setText("Selected Residual: " + Constants.CURRENCY.format(totalResidual));
				this.lblTotalResidualPercentageSelected.setText("Selected Residual %: " + Utils.round((percentage * 100),3) + "%");
				
				
			}
			else if(table.getMetaDataIndex() == ResidualPayment.MDI_BASIC)
			{
				Integer i = null;
				Residual r = this.getSelectedRow();
				if(r != null)
				{
					i = r.getId();
				}
				
				if(selectedObject != null)
				{
					// load sets loading before it rebuilds the payments table, so the reselection
					// it does there does not re-enter this branch.
					this.load(i);
				}
			}
		}
	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject)
	{
	}

	/**
	 * Double-clicks open the edit dialog matching the clicked table. Clicks on the stores and
	 * totals tables fall through both checks and do nothing.
	 */
	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject)
	{
		LOGGER.info("PAYMENT DOUBLE CLICKED. LOADING=>" + this.loading);
		
		if(!this.loading)
		{
			if(table.getMetaDataIndex() == Residual.MDI_BASIC)
			{
				this.residualEdit();
			}
			else if(table.getMetaDataIndex() == ResidualPayment.MDI_BASIC)
			{
				this.paymentEdit();
			}
		}
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table)
	{
	}

	protected void parse()
	{
		DialogTextInput d = new DialogTextInput(this.user,"RAW?","Input Raw Data", "", true,false,false,null);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		String s = d.getText();
		if(s == null || s.trim().isEmpty())
		{
			return;
		}
		ArrayList<String> lines = Utils.convertStringToArrayList(s);
		
		// The first line of the pasted text builds the payment and decides which processor parser
		// runs: 0 is USAePay and 1 is Paya. Empty or cancelled input returns before this, and any
		// other processor id parses nothing but still reloads.
		ResidualPayment rp = new ResidualPayment(lines.get(0));
		
		if(rp.getProcessorId().equals(0))
		{
			this.parseUSAePay(rp,lines);
		}
		else if(rp.getProcessorId().equals(1))
		{
			// Only the processor 1 path drops the header line before parsing. parseUSAePay
			// receives the full list, header included.
			lines.remove(0);
			this.parsePaya(rp,lines);
		}
		
		this.load(null);
	}

	/**
	 * Reads tab-separated rows. A row with an empty first column, read while the amount is still
	 * unset, is a summary row. Unless its column 7 is "50% Rev Share", half of column 8 becomes
	 * the payment amount. A row with exactly 9 columns is a residual row. A 10-column row with a
	 * first column is the final residual row, and half of its column 9 sets the amount, so a
	 * parsed 1200 gives 600. A currency parse failure leaves 0.
	 */
	@SuppressWarnings("unused")
	private void parsePaya(ResidualPayment rp, ArrayList<String> lines)
	{
		if(rp == null)
		{
			Utils.showMessageError("MISSING PAYMENT");
		}
		else
		{
			LOGGER.info(rp.getId());
			DatabaseAccessGlobal dbSystemManager = SmokeUtils.getDatabaseGlobal();
			
			LinkedList<Residual> residuals = new LinkedList<Residual>();
			
			for(String l : lines)
			{
				String line[] = l.split("\t");
				
				// The empty-first-column test comes first, so such a row becomes the summary only
				// while the amount is null. After that, empty-first rows with 9 columns reach
				// getPayaResidual, which returns null for them because the account number is
				// empty.
				if(line[0].equals("") && rp.getAmount() == null)
				{
					if(line[7].equals("50% Rev Share") == false)
					{
						Double totalPayment = 0D;
						try
						{
							totalPayment = Utils.convertCurrencyToDouble(line[8]);
						}
						catch (ExceptionSmokeBasic e)
						{
						}
						rp.setAmount(totalPayment / 2D);
					}
				}
				else if(line.length == 9)
				{
					Residual r = this.getPayaResidual(line, dbSystemManager,rp);
					// getPayaResidual returns null for rows without an account number. Such rows
					// are skipped.
					if(r != null)
					{
						residuals.add(r);
					}
				}
				else if(line.length == 10 && line[0].equals("") == false)
				{
					Residual rFinalRow = this.getPayaResidual(line, dbSystemManager,rp);
					residuals.add(rFinalRow);
					
					LOGGER.info("line -> " + line);
					Double totalPayment = 0D;
					try
					{
						totalPayment = Utils.convertCurrencyToDouble(line[9]);
					}
					catch (ExceptionSmokeBasic e)
					{
					}
					rp.setAmount(totalPayment / 2D);
				}
			}
			
			// The payment is written before the residuals, and each residual then takes its
			// payment id from it.
			rp.updateOrInsert(dbSystemManager);
			for(Residual residual : residuals)
			{
				residual.setResidualPaymentId(rp.getId());
				residual.updateOrInsert(dbSystemManager);
			}
		}
	}

	private Residual getPayaResidual(String[] line, DatabaseAccessGlobal dbSystemManager,ResidualPayment rp)
	{
//		Date 0
//		Activity Date 1
//		Account Type 2
//		Item 3
//		Rate 4
//		Volume 5
//		Revenue 6
//		Partner Share (%) 7
//		Total Partner Amount 8
		
//		---->Account Number 0
//		Store Account Number 1
//		USAePay Account Number 2
//		Store Name 3
//		Discount 4
//		Total Gross Transactions 5
//		Additional Fee 6
//		YTD 7
//		Residual (50%) 8
//		Grand Total 9
	
		
		Residual r = null;
		// Column 0 is the account number, 3 the store name, 5 the processed volume and 8 the
		// residual amount. Both amounts stay 0 when they fail to parse.
		String accountNumber = line[0];
		String storeName = line[3];
		
		Double processed = 0D;
		try
		{
			processed = Utils.convertCurrencyToDouble(line[5]);
		}
		catch (NumberFormatException | ExceptionSmokeBasic e)
		{
		}
		
		Double amount = 0D;
		try
		{
			amount = Utils.convertCurrencyToDouble(line[8]);
		}
		catch (NumberFormatException | ExceptionSmokeBasic e)
		{
		}
		
		
		
		// A row is turned into a residual only when its account number is non-empty. Otherwise
		// null is returned and the caller skips the row.
		if(accountNumber != null && accountNumber.length() > 0 && processed != null && amount != null)
		{
			r = new Residual();
			
			if(accountNumber != null)
			{
				LinkedList<ResidualAccount> ras = dbSystemManager.residualAccountGet(null,rp.getProcessorId(),null, accountNumber);
				// An account is reused only when exactly one account matches this processor and
				// account number. With none or several matches, a new account is created.
				if(ras.size() == 1)
				{
					r.setResidualAccount(ras.get(0));
					r.setDatetime(rp.getEnd());
					
				}
				else
				{
					String addedOn = "Added wtih Payment on Payment # " + rp.getId();
					if(rp.getStart() != null)
					{
						addedOn = addedOn + " " + Constants.TIME_FORMAT_FULL_DATE.format(rp.getStart().getMillis());
					}
					
					// The new account is saved at once with account type 1, the same id as the
					// Retail radio button. Its name is the account number plus the store name, and
					// its note cites the payment id and start date.
					ResidualAccount ra = new ResidualAccount(null,null,rp.getStart(),null,null, rp.getProcessorId(),1, accountNumber + " " + storeName, addedOn, true);	
					ra.updateOrInsert(dbSystemManager);
					
					r.setResidualAccount(ra);
					r.setDatetime(rp.getEnd());
				}
			}
			
			r.setProcessed(processed);
			r.setTotalResidual(amount);
		}
		
		return r;
	}

	/**
	 * Reads a text report split into account sections. A line that yields an account number starts
	 * a new residual. Within a section, the first Total line sets processed. A second pass over
	 * all lines then assigns each "Total Merchant Residual:" value, in order, to the residuals by
	 * position, and sets the payment amount to half of a "Total Payment:" value. Accounts not
	 * found by number are created as they are met.
	 */
	private void parseUSAePay(ResidualPayment rp,ArrayList<String> lines)
	{
		DatabaseAccessGlobal dbSystemManger = SmokeUtils.getDatabaseGlobal();
		
		LinkedList<Residual> residuals = new LinkedList<Residual>();
		// This starting residual has no account, so it is dropped when the first account header
		// appears. If no header is ever found, it is the residual added after the loop.
		Residual r = new Residual();
		
		for(String l : lines)
		{
			String accountNumber = this.getUSAePayAccountNumber(l);
			if(accountNumber != null)
			{
				// This check keeps the accountless starting residual out of the list.
				if(r.getAccountId() != null)
				{
					residuals.add(r);
				}
				
				r = new Residual();
				
				LinkedList<ResidualAccount> ras = dbSystemManger.residualAccountGet(null,rp.getProcessorId(),null, accountNumber);
				if(ras.size() == 1)
				{
					r.setResidualAccount(ras.get(0));
					r.setDatetime(rp.getEnd());
				}
				else
				{
				
					String s = "Added wtih Residual Payment Id #" + rp.getId();
					if(rp.getStart() != null)
					{
						s = s + " - " + Constants.TIME_FORMAT_FULL_DATE.format(rp.getStart().getMillis());
					}
					
					ResidualAccount ra = new ResidualAccount(null,null,rp.getStart(),null,null, rp.getProcessorId(),1, accountNumber, s, true);	
					ra.updateOrInsert(dbSystemManger);
					
					r.setResidualAccount(ra);
					r.setDatetime(rp.getEnd());
				}
			}
			else
			{
				// Only the first Total line of each section counts. Later ones are ignored once
				// processed is set.
				if(r.getProcessed() == null)
				{
					Double processed = this.getUSAePayProcessed(l);
					if(processed != null)
					{
						r.setProcessed(processed);
					}
				}
			}
		}
		
		// The last section has no following header to push it, so it is added here.
		residuals.add(r);
		
		
		//get all totals.
		
		int i = 0;
		// The counter pairs the nth residual line with the nth parsed residual. r is the last
		// parsed residual and only decides whether a line is logged.
		for(String l : lines)
		{
			Double totalResidual = this.getUSAePayTotalResidual(r,l);
			if(totalResidual != null)
			{
				Residual residualAtIndex = residuals.get(i++);
				residualAtIndex.setTotalResidual(totalResidual);
			}
			
			Double totalPayment = this.getUSAePayTotalPayment(l);
			if(totalPayment != null)
			{
				// With several "Total Payment:" lines, the last one wins. A value of 800 gives an
				// amount of 400.
				rp.setAmount(totalPayment / 2D);
			}
		}
		
		
		
		rp.updateOrInsert(dbSystemManger);
		
		for(Residual residual : residuals)
		{
			residual.setResidualPaymentId(rp.getId());
			residual.updateOrInsert(dbSystemManger);
		}
	}
	
	/**
	 * Splits on single spaces and accepts two shapes with Total as the first word: exactly three
	 * words, or four words ending in Adjustments. In both, the second word is converted as
	 * currency. Other lines, and conversion failures, give null.
	 */
	private Double getUSAePayProcessed(String l)
	{
		Double processed = null;
		String line[] = l.split(" ");
		
		if(line.length == 3)
		{
			if(line[0].equals(USAEPAY_Total))
			{
				String processedString = line[1];
				try
				{
					processed = Utils.convertCurrencyToDouble(processedString);
				}
				catch (ExceptionSmokeBasic e)
				{
				}
			}
		}
		else if(line.length == 4)
		{
			if(line[0].equals(USAEPAY_Total) && line[3].equals("Adjustments"))
			{
				String processedString = line[1];
				try
				{
					processed = Utils.convertCurrencyToDouble(processedString);
				}
				catch (ExceptionSmokeBasic e)
				{
				}
			}
		}
		
		return processed;
	}
	
	/**
	 * These prefixes are matched at the start of a line. USAEPAY_Total is instead compared against
	 * the whole first word.
	 */
	private static final String USAEPAY_Residual = "Total Merchant Residual:";
	private static final String USAEPAY_TotalPayment = "Total Payment:";
	private static final String USAEPAY_Total = "Total";
	
	private Double getUSAePayTotalResidual(Residual r,String l)
	{
		// This block only logs lines for one account and changes no result.
		if(r != null && r.getResidualAccount() != null && r.getResidualAccount().getAccountNumber().equals("3130031839675"))
		{
			LOGGER.info("----->" + " " + l);
			if(l.startsWith(USAEPAY_Residual))
			{
				
			}
		}
		
		Double residual = null;
		// The number is taken by stripping everything but digits and decimal points from the whole
		// line. If the remainder cannot be parsed as a double, null is returned.
		if(l.startsWith(USAEPAY_Residual))
		{
			String numbersOnly = Utils.numericOnlyWithDecimals(l, "");
			try
			{
				residual = Double.parseDouble(numbersOnly);
			}
			catch(NumberFormatException e)
			{
			}
		}
		return residual;
	}
	
	private Double getUSAePayTotalPayment(String l)
	{
		Double d = null;
		// Uses the same digit-stripping parse as the residual line. Lines without the prefix, and
		// unparseable remainders, give null.
		if(l.startsWith(USAEPAY_TotalPayment))
		{
			String numbersOnly = Utils.numericOnlyWithDecimals(l, "");
			
			try
			{
				d = Double.parseDouble(numbersOnly);
			}
			catch(NumberFormatException e)
			{
			}
		}
		return d;
	}
	
	/**
	 * A line is an account header only when splitting on " - " gives exactly two parts. The left
	 * part is used after removing any " of " and then its first two characters, and it must be all
	 * digits or null is returned.
	 */
	private String getUSAePayAccountNumber(String l)
	{
		String accountNumber = null;
		
		boolean b313 = false;
		// Lines containing 313 are logged. If no account number comes out of such a line, an error
		// dialog shows the line.
		if(l.contains("313"))
		{
			b313 = true;
			LOGGER.info(l);
		}
		
		String line[] = l.split(" - ");
		if(line.length == 2)
		{
			accountNumber = line[0];
			if(accountNumber.contains(" of "))
			{
				accountNumber = accountNumber.replaceAll(" of ", "");
				accountNumber = accountNumber.substring(2);
			}

			if(Utils.isAllNumeric(accountNumber) == false)
			{
				accountNumber = null;
			}
		}
		
		if(accountNumber == null && b313)
		{
			LOGGER.error(l);
			Utils.showMessageError("NO ACCOUNT NUMBER PARSED FROM: " + l);
		}
		
		return accountNumber;
	}
}
