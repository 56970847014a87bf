/*
 * Shows a dialog that searches SMS-capable customer accounts by date range, minimum spending,
 * minimum transaction count, account level, included and excluded tags, company, brand, item and
 * several checkboxes, and lists the matches. The constructor lays out the widgets first, and only
 * with a user does it create the tables, load the caller's params into them and run a first
 * search. Each + or - button edits one filter table, and Search sends every filter to
 * db.smsAccountsGet and refills the results table. Export and Add to SMS Campaign both go through
 * exit, which packs the current filters and the selected result rows into a new params object
 * before closing, so the caller reads getParams and wasExported after the dialog returns.
 */
package com.solvitor.modules.smsModule.gui;

import com.solvitor.modules.smsModule.SMSReady;
import com.solvitor.modules.smsModule.data.SMSAccount;
import com.solvitor.smoke.pos.aaaMainMethods.MiscFunctions;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.customers.AccountLevel;
import com.solvitor.smoke.pos.data.customers.AccountLevels;
import com.solvitor.smoke.pos.data.inventory.Company;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.misc.tag.Tag;
import com.solvitor.smoke.pos.data.misc.tag.TagLink;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogBrandSelect;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogCompanyManagement;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogTagSelector;
import com.solvitor.smoke.pos.gui.dialogs.tools.PanelDateComponent;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

import org.joda.time.DateTime;
import org.joda.time.Days;

/**
 * Acts as the CallbackHBTable for every table it creates, because each table's metadata is built
 * with this dialog as its callback, which is how selection changes reach
 * doSomethingWhenTableIsSelected.
 */
public class DialogAccountQueryToolSearchAccounts extends SMoKEDialogWithEscape implements CallbackHBTable
{

	private static final long	serialVersionUID				= -7224113864741982482L;
	// GUI Vars
	private HBPanel				contentPane						= new HBPanel(new Object());
	/**
	 * Calls exit(false), which stores params and then either closes for campaign use or shows an
	 * error and stays open.
	 */
	private HBButton			btnAddToSMSCampaign				= new HBButton("Add to<br>SMS Campaign");
	/**
	 * Created in setupGUI only when there is a user; search clears and refills it, and exit reads
	 * its selected rows.
	 */
	private HBTable				tableSearchResults;
	/**
	 * Both labels are set from the row count after each search; the selected count is refreshed
	 * again on every selection change in the results table.
	 */
	private HBLabel				lblResults						= new HBLabel("0 Accounts");
	private HBLabel				lblSelectedResults				= new HBLabel("0 Selected Accounts");
	private JScrollPane			spTagExclude					= new JScrollPane();
	private JScrollPane			spTagInclude					= new JScrollPane();
	private JScrollPane			spAccountLevels					= new JScrollPane();
	private JScrollPane			spSearchResults					= new JScrollPane();
	private JScrollPane			spCompany						= new JScrollPane();
	private JScrollPane			spBrand							= new JScrollPane();
	private JScrollPane			spItem							= new JScrollPane();
	private PanelDateComponent	panelDateComponentStart			= new PanelDateComponent(1, (DateTime) null, true, true, false);
	private PanelDateComponent	panelDateComponentEnd			= new PanelDateComponent(2, (DateTime) null, true, true, false);
	/**
	 * Read with validateDouble both in search and in updateParams, so a bad entry stops the search
	 * and the exit alike.
	 */
	private HBTextField			txtAmount						= new HBTextField("Minimum Spending", Double.valueOf(0.00), null, false, false, true);
	// GUI Data
	private DatabaseAccessLocal	db								= SmokeUtils.getDB();
	/**
	 * The filter tables, like the results table, stay null until setupGUI runs, which only happens
	 * when a user is given.
	 */
	private HBTable				tableAccountLevels;
	private HBTable				tableCompany;
	private HBTable				tableBrand;
	private HBTable				tableItem;
	private HBTable				tableTagInclude;
	private HBTable				tableTagExclude;
	private HBTextField			txtTransactionCount				= new HBTextField("Minimum Transaction Count", Integer.valueOf(0), null, false, false, true);
	private HBButton			btnFilterTagExclusionAdd		= new HBButton("+");
	private HBButton			btnFilterTagExclusionRemove		= new HBButton("-");
	/**
	 * Toggling it runs a new search at once; setupDefaults may hide it and force it on, and exit
	 * requires it for campaign use when the sending-campaigns module check passes.
	 */
	private HBCheckBox			cbOnlySMSConsentedAccounts		= new HBCheckBox("Is SMS Consented");
	private HBCheckBox			cbOnlyThoseWithEmail			= new HBCheckBox("Has Email");
	private HBCheckBox			cbFather						= new HBCheckBox("Is A Father");
	private HBCheckBox			cbMother						= new HBCheckBox("Is A Mother");
	/**
	 * Replaced by the caller's object in the constructor and rebuilt by updateParams on exit, so
	 * getParams returns either the original or the dialog's final state.
	 */
	private AccountQueryToolSearchAccountsParams	params							= new AccountQueryToolSearchAccountsParams();

	/**
	 * Both tag tables use the same Tag metadata, so these keys are the only thing that tells them
	 * apart.
	 */
	private static final int	TABLE_TAG_INCLUDE				= 0;
	private static final int	TABLE_TAG_EXCLUDE				= 1;

	/**
	 * Layout always comes first; the tables and defaults need the user field that super(user)
	 * sets.
	 */
	public DialogAccountQueryToolSearchAccounts(HBUser user, AccountQueryToolSearchAccountsParams params)
	{
		super(user);
		this.params = params;
		buildGUI();

		// Without a user no tables are created and neither defaults nor the first search run.
		if (user != null)
		{
			setupGUI();
			setupDefaults();
		}
	}
	
	/**
	 * Every table's metadata gets this dialog as its callback, so table events come back to the
	 * doSomething methods below.
	 */
	private void setupGUI() 
	{
		tableAccountLevels = new HBTable(AccountLevel.getMetaData(user, this, AccountLevel.MDI_BASIC));
		spAccountLevels.setViewportView(tableAccountLevels);

		tableTagInclude = new HBTable(Tag.getMetaData(user, this, Tag.MDI_BASIC));
		spTagInclude.setViewportView(tableTagInclude);
		tableTagExclude = new HBTable(Tag.getMetaData(user, this, Tag.MDI_BASIC));
		spTagExclude.setViewportView(tableTagExclude);
		tableTagInclude.setUniqueKeyForTable(TABLE_TAG_INCLUDE);
		tableTagExclude.setUniqueKeyForTable(TABLE_TAG_EXCLUDE);

		HBTableMetaData dataCompany = Company.getTableMetaData(user, this, Company.MDI_BASIC);
		// Lets several companies be selected at once so the - button can drop them together.
		dataCompany.setSelectionModeMultiple();
		dataCompany.setFontSize(12);
		tableCompany = new HBTable(dataCompany);
		spCompany.setViewportView(tableCompany);

		HBTableMetaData dataBrand = Brand.getMetaData(user, this, Brand.MDI_BASIC, true);
		dataBrand.setFontSize(12);
		tableBrand = new HBTable(dataBrand);
		spBrand.setViewportView(tableBrand);

		HBTableMetaData dataItem = HBItem.getMetaData(user, this, HBItem.MDI_BRAND_NAME_AND_ITEM_NAME);
		dataItem.setFontSize(12);
		tableItem = new HBTable(dataItem);
		spItem.setViewportView(tableItem);

		// The results table uses SMSAccount.MDI_BASIC, which is the index
		// doSomethingWhenTableIsSelected checks before updating the selected count.
		tableSearchResults = new HBTable(SMSAccount.getMetaData(user, this, SMSAccount.MDI_BASIC));
		spSearchResults.setViewportView(tableSearchResults);
	}
	
	/**
	 * Places every widget at fixed pixel positions on a null layout and wires the listeners; the
	 * listeners read the table fields only when clicked, so it does not matter that the tables are
	 * created later in setupGUI.
	 */
	private void buildGUI()
	{
		setTitle("Customer Query Tool - Search Accounts");
		setBounds(0, 0, 1457, 1000);
		setContentPane(contentPane);
		contentPane.setLayout(null);
		HBButton btnCompanySet = new HBButton("+");
		btnCompanySet.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				companyAdd();
			}
		});
		btnCompanySet.setBorderWidth(2);
		btnCompanySet.setBounds(493, 478, 55, 55);
		contentPane.add(btnCompanySet);

		HBButton btnBrandSet = new HBButton("+");
		btnBrandSet.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				brandAdd();
			}
		});
		btnBrandSet.setBorderWidth(2);
		btnBrandSet.setBounds(493, 571, 55, 55);
		contentPane.add(btnBrandSet);

		HBLabel lblMinimumSpending = new HBLabel("Minimum Spending");
		lblMinimumSpending.setHorizontalAlignment(SwingConstants.RIGHT);
		lblMinimumSpending.setBounds(25, 87, 117, 30);
		contentPane.add(lblMinimumSpending);

		txtAmount.setBounds(152, 87, 135, 30);
		contentPane.add(txtAmount);
		txtAmount.setColumns(10);

		panelDateComponentStart.setBounds(25, 21, 221, 55);
		contentPane.add(panelDateComponentStart);

		panelDateComponentEnd.setBounds(256, 21, 221, 55);
		contentPane.add(panelDateComponentEnd);

		spAccountLevels.setBounds(152, 169, 331, 112);
		contentPane.add(spAccountLevels);

		HBLabel lblAccountLevel = new HBLabel("Account Level");
		lblAccountLevel.setVerticalAlignment(SwingConstants.TOP);
		lblAccountLevel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblAccountLevel.setBounds(25, 169, 117, 21);
		contentPane.add(lblAccountLevel);

		HBLabel label = new HBLabel("Brand Filter");
		label.setHorizontalAlignment(SwingConstants.RIGHT);
		label.setBounds(25, 571, 117, 21);
		contentPane.add(label);

		HBLabel label_1 = new HBLabel("Company Filter");
		label_1.setHorizontalAlignment(SwingConstants.RIGHT);
		label_1.setBounds(25, 478, 117, 21);
		contentPane.add(label_1);

		HBButton btnCompanyClear = new HBButton("-");
		btnCompanyClear.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				companyRemove();
			}
		});
		btnCompanyClear.setBorderWidth(2);
		btnCompanyClear.setBounds(558, 478, 55, 55);
		contentPane.add(btnCompanyClear);

		HBButton btnBrandClear = new HBButton("-");
		btnBrandClear.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				brandRemove();
			}
		});
		btnBrandClear.setBorderWidth(2);
		btnBrandClear.setBounds(558, 571, 55, 55);
		contentPane.add(btnBrandClear);

		HBButton btnSearch = new HBButton("Search");
		btnSearch.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				search();
			}
		});
		btnSearch.setBounds(25, 857, 658, 82);
		contentPane.add(btnSearch);

		// The "Set" text is replaced a few lines later by the HTML label, which is what the button
		// shows.
		HBButton btnunselectallRowsfaster = new HBButton("Set");
		btnunselectallRowsfaster.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				unselectAllMemberships();
			}
		});
		btnunselectallRowsfaster.setText("<html><center>Unselect<br>All Rows<br>(faster)</html>");
		btnunselectallRowsfaster.setBorderWidth(2);
		btnunselectallRowsfaster.setBounds(493, 169, 198, 112);
		contentPane.add(btnunselectallRowsfaster);
		spCompany.setBounds(152, 478, 331, 82);
		contentPane.add(spCompany);

		spBrand.setBounds(152, 571, 331, 82);
		contentPane.add(spBrand);

		HBPanel panel = new HBPanel("Search Results", true);
		panel.setLayout(null);
		panel.setBounds(745, 21, 689, 825);
		contentPane.add(panel);
		spSearchResults.setBounds(10, 55, 667, 759);
		panel.add(spSearchResults);

		lblResults.setHorizontalAlignment(SwingConstants.CENTER);
		lblResults.setBounds(10, 11, 667, 33);
		panel.add(lblResults);

		lblSelectedResults.setHorizontalAlignment(SwingConstants.CENTER);
		lblSelectedResults.setBounds(10, 36, 667, 17);
		panel.add(lblSelectedResults);
		
		// Goes through exit rather than close, so params are rebuilt before the dialog is
		// dismissed.
		btnAddToSMSCampaign.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				exit(false);
			}
		});
		btnAddToSMSCampaign.setBounds(1221, 857, 211, 82);
		contentPane.add(btnAddToSMSCampaign);

		HBButton btnCancel_1 = new HBButton("Cancel");
		btnCancel_1.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				close();
			}
		});
		btnCancel_1.setBounds(1000, 857, 211, 82);
		contentPane.add(btnCancel_1);

		HBButton btnFilterTagIncludeAdd = new HBButton("+");
		btnFilterTagIncludeAdd.setBorderWidth(2);
		btnFilterTagIncludeAdd.setBounds(493, 292, 55, 55);
		contentPane.add(btnFilterTagIncludeAdd);

		HBLabel label_1_1 = new HBLabel(true, true, "Include Account if Tagged");
		label_1_1.setVerticalAlignment(SwingConstants.TOP);
		label_1_1.setHorizontalAlignment(SwingConstants.RIGHT);
		label_1_1.setBounds(25, 292, 117, 82);
		contentPane.add(label_1_1);

		HBButton btnFilterTagIncludeRemove = new HBButton("-");
		btnFilterTagIncludeRemove.setBorderWidth(2);
		btnFilterTagIncludeRemove.setBounds(558, 292, 55, 55);
		contentPane.add(btnFilterTagIncludeRemove);

		spTagInclude.setBounds(152, 292, 331, 82);
		contentPane.add(spTagInclude);

		HBLabel lblMinimumSpending_1 = new HBLabel(true, true, "Minimum<br>Transaction Count");
		lblMinimumSpending_1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblMinimumSpending_1.setBounds(25, 128, 117, 30);
		contentPane.add(lblMinimumSpending_1);

		txtTransactionCount.setBounds(152, 128, 135, 30);
		contentPane.add(txtTransactionCount);

		btnFilterTagExclusionAdd.setBorderWidth(2);
		btnFilterTagExclusionAdd.setBounds(493, 385, 55, 55);
		contentPane.add(btnFilterTagExclusionAdd);

		HBLabel label_1_1_1 = new HBLabel(true, true, "Exclude Account if Tagged");
		label_1_1_1.setVerticalAlignment(SwingConstants.TOP);
		label_1_1_1.setHorizontalAlignment(SwingConstants.RIGHT);
		label_1_1_1.setBounds(25, 385, 117, 82);
		contentPane.add(label_1_1_1);

		btnFilterTagExclusionRemove.setBorderWidth(2);
		btnFilterTagExclusionRemove.setBounds(558, 385, 55, 55);
		contentPane.add(btnFilterTagExclusionRemove);
		
		spTagExclude.setBounds(152, 385, 331, 82);
		contentPane.add(spTagExclude);
		// Only this checkbox searches on change; the father, mother and email boxes take effect at
		// the next Search.
		cbOnlySMSConsentedAccounts.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				search();
			}
		});

		cbOnlySMSConsentedAccounts.setBounds(493, 21, 211, 21);
		contentPane.add(cbOnlySMSConsentedAccounts);
		cbFather.setBounds(493, 69, 103, 21);
		contentPane.add(cbFather);
		cbMother.setBounds(493, 94, 103, 21);
		contentPane.add(cbMother);

		HBButton btnCancel_1_1 = new HBButton("Export Results<br>To CSV");
		btnCancel_1_1.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				exportResults();
			}
		});
		btnCancel_1_1.setBounds(779, 857, 211, 82);
		contentPane.add(btnCancel_1_1);

		HBLabel label_2 = new HBLabel("Item Filter");
		label_2.setHorizontalAlignment(SwingConstants.RIGHT);
		label_2.setBounds(25, 664, 117, 21);
		contentPane.add(label_2);

		spItem.setBounds(152, 664, 331, 182);
		contentPane.add(spItem);

		HBButton btnBrandSet_1 = new HBButton("+");
		btnBrandSet_1.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				itemAdd();
			}
		});
		btnBrandSet_1.setBorderWidth(2);
		btnBrandSet_1.setBounds(493, 664, 55, 55);
		contentPane.add(btnBrandSet_1);

		HBButton btnBrandClear_1 = new HBButton("-");
		btnBrandClear_1.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				itemRemove();
			}
		});
		btnBrandClear_1.setBorderWidth(2);
		btnBrandClear_1.setBounds(558, 664, 55, 55);
		contentPane.add(btnBrandClear_1);
		cbOnlyThoseWithEmail.setBounds(493, 45, 211, 21);
		contentPane.add(cbOnlyThoseWithEmail);

		// The four tag buttons share tagAdd and tagRemove, and the table they pass decides whether
		// the tags include or exclude accounts.
		btnFilterTagIncludeAdd.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				tagAdd(tableTagInclude);
			}
		});
		btnFilterTagIncludeRemove.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				tagRemove(tableTagInclude);
			}
		});
		btnFilterTagExclusionAdd.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				tagAdd(tableTagExclude);
			}
		});
		btnFilterTagExclusionRemove.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				tagRemove(tableTagExclude);
			}
		});
	}
	
	protected void itemRemove()
	{
		tableItem.removeSelectedRows();
	}

	/**
	 * Brand of the most recently added item, passed back to the item picker so the next pick can
	 * start from it; null until the first item is added.
	 */
	private Integer lastBrand = null;
	protected void itemAdd()
	{
		LinkedList<HBItem> items = MiscFunctions.getItems(user, lastBrand);
		// A null result leaves the table as it is.
		if (items != null)
		{
			for (HBItem i : items) 
			{
				tableItem.addRow(i);
				// After the loop this holds the brand of the last item in the returned list.
				lastBrand = i.getBrandId();
			}
		}
	}
	
	protected void tagRemove(HBTable table)
	{
		table.removeRowsSelected();
	}

	/**
	 * Builds a map of the ids already in the given tag table, with null values, and hands it to
	 * DialogTagSelector as the tags to leave off the list, so tags already chosen are not offered
	 * again.
	 */
	protected void tagAdd(HBTable table)
	{
		LinkedHashMap<Integer, TagLink> tagsToLeaveOffList = new LinkedHashMap<Integer, TagLink>();
		for (HBObject hbo : table.getObjects())
		{
			tagsToLeaveOffList.put(hbo.getId(), null);
		}

		DialogTagSelector d = new DialogTagSelector(user, true, 1, tagsToLeaveOffList);
		d.setLocationRelativeTo(this);
		d.setVisible(true);

		List<Tag> tags = d.getTags();
		// A null list from the selector adds nothing.
		if (tags != null)
		{
			for (Tag t : tags)
			{
				table.addRow(t);
			}
		}
	}

	/**
	 * Account levels filter the search only through their selected rows, so clearing the selection
	 * removes the level filter.
	 */
	protected void unselectAllMemberships()
	{
		tableAccountLevels.clearSelection();
	}

	/**
	 * Reads every filter, turns each empty list into null so that filter is not applied, and may
	 * ask the user to confirm a loose search before querying. Any ExceptionSaveProblem raised
	 * inside is caught at the end and shown, and no results change.
	 */
	protected void search()
	{
		try
		{
			DateTime start = panelDateComponentStart.getDateTime();
			DateTime end = panelDateComponentEnd.getDateTime();
			Double minSpending = txtAmount.validateDouble();
			Integer transactionCount = txtTransactionCount.validateInteger();

			// Unlike tags, companies, brands and items, which use every row, account levels use
			// only the selected rows.
			LinkedList<Integer> membershipLevels = tableAccountLevels.getIdsFromObjectsSelected();
			if (membershipLevels.size()==0)
				membershipLevels = null;
				
			LinkedList<Integer> tagsInclude = tableTagInclude.getIdsFromObjects();
			if (tagsInclude.size()==0)
				tagsInclude = null;
				
			LinkedList<Integer> tagsExclude = tableTagExclude.getIdsFromObjects();
			if (tagsExclude.size()==0)
				tagsExclude = null;
				
			// Starts at 0, the value of JOptionPane.YES_OPTION, so a search that needs no
			// confirmation goes ahead as if the user had said yes.
			int fbContinueOnYes = 0;
			int days = Days.daysBetween(start, end).getDays();
			LinkedList<Integer> companies = tableCompany.getIdsFromObjects();
			if (companies.size()==0)
				companies = null;
			LinkedList<Integer> brands = tableBrand.getIdsFromObjects();		
			if (brands.size()==0)
				brands = null;
			
			LinkedList<Integer> items = tableItem.getIdsFromObjects();		
			if (items.size()==0)
				items = null;
			
			// Example: a 400-day range with no company, brand, item or level selected shows the
			// prompt, while the same range with one brand added does not; tags and the spending
			// and count fields do not count toward this test.
			if (items == null && brands == null && companies == null && membershipLevels == null && days > 365)
			{
				fbContinueOnYes = JOptionPane.showConfirmDialog(this, "<html>Specifying a smaller date range, specifying a Company, Brand, Item or specific membership levels will speed up results.<br><br>Do you want to continue with these loose parameters?</html>", "Adjust?", JOptionPane.YES_NO_OPTION);
			}

			// No or closing the prompt returns a value other than YES_OPTION, so the query is
			// skipped and the earlier results stay.
			if (fbContinueOnYes == JOptionPane.YES_OPTION)
			{
				Utils.setWaitCursor(this);
				// With neither a spending nor a count threshold, both dates are cleared, so the
				// query runs without a date range.
				if (minSpending==null && transactionCount==null) 
				{
					start = null;
					end = null;
				}
				boolean requireEmail = cbOnlyThoseWithEmail.isSelected();
				LinkedHashMap<Integer, SMSAccount> accounts = db.smsAccountsGet(start, end, minSpending, transactionCount, companies, brands, items, membershipLevels, tagsInclude, tagsExclude, cbOnlySMSConsentedAccounts.isSelected(), cbFather.isSelected(), cbMother.isSelected(), requireEmail);

				// Offered only when dates were sent and nothing came back; a yes reruns the same
				// query with both dates set to null.
				if ( (start!=null || end!=null) && accounts.size()==0 && Utils.getUserResponseYesTrueOrNoFalse(this, "Broaden search?", "No results were returned.<br><br>Would you like to remove the transaction dates as part of the filter and try again?"))
				{
					accounts = db.smsAccountsGet(null, null, minSpending, transactionCount, companies, brands, items, membershipLevels, tagsInclude, tagsExclude, cbOnlySMSConsentedAccounts.isSelected(), cbFather.isSelected(), cbMother.isSelected(), requireEmail);
				}

				// The table is cleared before refilling so results never pile up across searches.
				tableSearchResults.clear();
				for (SMSAccount a : accounts.values())
				{
					tableSearchResults.addRow(a);
				}

				// All results start selected, so exit takes every returned account unless the user
				// deselects some.
				tableSearchResults.selectAll();
				if (accounts.size()==0)
					Utils.showMessageWarning(this, "No accounts meet these parameters.");
				lblResults.setText(tableSearchResults.getRowCount()+" Accounts");
				lblSelectedResults.setText(tableSearchResults.getRowCount()+" Selected Accounts");
				Utils.setDefaultCursor(this);
			}
		}
		catch (ExceptionSaveProblem ex)
		{
			JOptionPane.showMessageDialog(this, ex.getMessage());
		}
	}

	/**
	 * Fills the account level table with the active levels and selects the rows whose ids are keys
	 * in params.getAccountLevels. For example, with active levels A, B and C and only B's id in
	 * params, rowsToSelect ends as [1].
	 */
	private void setupDefaults()
	{
		ArrayList<Integer> rowsToSelect = new ArrayList<Integer>();
		int i = 0;
		for (AccountLevel m : AccountLevels.getActiveAccountLevels().values())
		{
			tableAccountLevels.addRow(m);
			if (params.getAccountLevels()!=null && params.getAccountLevels().containsKey(m.getId()))
				rowsToSelect.add(i);
			i++;
		}
		Utils.selectRows(tableAccountLevels, Utils.convertIntegerCollectionToPrimitiveArray(rowsToSelect));

		// Only companies and brands are restored here; the item table always starts empty.
		if (params.getCompanies()!=null)
			for (Company c : params.getCompanies())
		{
			tableCompany.addRow(c);
		}
		if (params.getBrands()!=null)
			for (Brand b : params.getBrands())
		{
			tableBrand.addRow(b);
		}
		if (params.getAmount()!=null)
		{
			txtAmount.setObject(params.getAmount());
		}
		if (params.getTransCount()!=null)
		{
			txtTransactionCount.setObject(params.getTransCount());
		}
		DateTime start = params.getStart();
		DateTime end = params.getEnd();

		// Missing dates default to now and six months before the end date, so the first search
		// never triggers the loose-range prompt unless the params give a range over 365 days.
		if (end==null) end = new DateTime();
		if (start==null) start = end.minusMonths(6);

		panelDateComponentStart.setDate(start);
		panelDateComponentEnd.setDate(end);

		// When params demand consented accounts, the box is hidden and forced on, so the user
		// cannot turn it off.
		if (params.isOnlyAllowConsentedAccounts())
		{
			cbOnlySMSConsentedAccounts.setVisible(false);
			cbOnlySMSConsentedAccounts.setSelected(true);
		}
		
		// Runs the first search with the defaults just loaded.
		search();
	}

	/**
	 * Reads the chosen companies once setVisible returns; rows are appended as returned and,
	 * unlike tagAdd, the existing rows are not passed to the picker.
	 */
	protected void companyAdd()
	{
		DialogCompanyManagement d = new DialogCompanyManagement(user, null, true, true);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		LinkedHashMap<Integer, Company> companies = d.getCompanies();
		if (companies!=null)
		{
			for (Company c : companies.values())
			{
				tableCompany.addRow(c);
			}
		}
	}
	
	private void companyRemove()
	{
		tableCompany.removeSelectedRows();
	}
	
	private void brandRemove()
	{
		tableBrand.removeSelectedRows();
	}

	/**
	 * Appends every brand the picker returns to the brand filter table.
	 */
	protected void brandAdd()
	{
		DialogBrandSelect d = new DialogBrandSelect(user, null, null, true);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		LinkedList<Brand> brands = d.getSelectedBrands();
		for (Brand brand : brands)
			tableBrand.addRow(brand);
	}

	/**
	 * Does not call updateParams, so after Cancel getParams still returns the object passed in and
	 * wasExported stays false.
	 */
	@Override
	protected void close()
	{
		super.close();
	}

	/**
	 * Set only after exportCSV returns without throwing, so a failed export leaves it false.
	 */
	boolean	exported	= false;
	private void exportResults()
	{
		exit(true);
	}

	/**
	 * Rebuilds params first, then either exports the results to CSV or checks campaign rules, and
	 * closes. When the campaign module check fails, its message is shown and the dialog still
	 * closes; only a thrown ExceptionSaveProblem keeps it open with an error shown.
	 */
	private void exit(boolean export)
	{
		try
		{
			updateParams();
			if (export)
			{

				Utils.exportCSV(tableSearchResults, true);
				exported = true;
			}
			else
			{
				if (SMSReady.checkModuleMessageSendingCampaigns())
				{
					if (cbOnlySMSConsentedAccounts.isSelected()==false)
					{
						// The throw skips super.close, so the user can tick the box and try again.
						throw new ExceptionSaveProblem("You must select the 'Only Show Those With SMS Consent' checkbox if you are trying to send a campaign.");
					}
				}
				else
				{
					String m = SMSReady.getSendingCampaignsButtonVariables().getMessage();
					Utils.showMessageError(m);
				}

			}

			super.close();
		}
		catch (ExceptionSaveProblem ex)
		{
			Utils.showMessageError(ex);
		}
	}
	
	/**
	 * Packs all company, brand and item rows, the selected result rows with their account ids, the
	 * selected account levels, the two numbers and the dates into a new params object. Empty
	 * company, brand, item and level collections become null, but the account list and id set stay
	 * empty when nothing is selected.
	 */
	private void updateParams() throws ExceptionSaveProblem
	{
		LinkedList<Company> companies = new LinkedList<Company>();
		for (HBObject hbo : tableCompany.getObjects())
		{
			companies.add((Company) hbo);
		}
		if (companies.size()==0)
			companies = null;
		LinkedList<Brand> brands = new LinkedList<Brand>();
		for (HBObject hbo : tableBrand.getObjects())
		{
			brands.add((Brand) hbo);
		}
		if (brands.size()==0)
			brands = null;
		LinkedList<HBItem> items = new LinkedList<HBItem>();
		for (HBObject hbo : tableItem.getObjects())
		{
			items.add((HBItem) hbo);
		}
		if (items.size()==0)
			items = null;
		LinkedList<SMSAccount> accounts = new LinkedList<SMSAccount>();
		// A HashSet, so an account id that appears in two selected rows is stored once.
		HashSet<Integer> accountIds = new HashSet<Integer>();
		for (HBObject hbo : tableSearchResults.getSelectedObjects())
		{
			SMSAccount sms = (SMSAccount) hbo;
			accounts.add(sms);
			accountIds.add(sms.getAccountIdInteger());
		}
		// A LinkedHashMap, so the levels keep their table order.
		HashMap<Integer, AccountLevel> accountLevels = new LinkedHashMap<Integer, AccountLevel>();
		for (HBObject hbo : tableAccountLevels.getSelectedObjects())
		{
			AccountLevel accountLevel = (AccountLevel) hbo;
			accountLevels.put(accountLevel.getId(), accountLevel);
		}
		if (accountLevels.size()==0)
			accountLevels = null;
		
		Double amount = txtAmount.validateDouble();
		Integer transCount = txtTransactionCount.validateInteger();
		
		// Dates are taken from the panels as shown, even when search dropped them because no
		// spending or count threshold was set.
		params = new AccountQueryToolSearchAccountsParams(panelDateComponentStart.getDateTime(), panelDateComponentEnd.getDateTime(), companies, brands, items, amount, transCount, accountLevels, accounts, accountIds);
	}

	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent e, HBObject hbo, HBObject hboCell)
	{
		// Only the results table uses this metadata index, so selection changes in the filter
		// tables leave the label alone.
		if (table.getMetaDataIndex()==SMSAccount.MDI_BASIC)
			lblSelectedResults.setText(tableSearchResults.getSelectedRowCount()+" Selected Accounts");
	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent e, HBObject hbo)
	{
	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent e, HBObject hbo)
	{
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table)
	{
	}

	/**
	 * Gives the params built by exit, or the caller's own object when the dialog was cancelled.
	 */
	public AccountQueryToolSearchAccountsParams getParams()
	{
		return this.params;
	}
	
	/**
	 * True only after a successful export from this dialog.
	 */
	public boolean wasExported()
	{
		return exported;
	}
}
