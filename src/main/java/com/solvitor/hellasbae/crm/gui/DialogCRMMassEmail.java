/*
 * Shows cold leads from the global database in a table and hands a chosen set of them to a
 * mass-email sender dialog. The constructor lays out the components, then, only when a user is
 * given, adds the table's context menu and loads the list. The active-only checkbox, the past-due
 * checkbox and the Search button each call updateList, which refills the table and the count label
 * and then reselects the row that was selected before. The context menu actions and the edit
 * button work on the single selected row. The Send Message button works on the selected rows, or
 * on every listed row when none is selected.
 */
package com.solvitor.hellasbae.crm.gui;

import com.solvitor.hellasbae.crm.data.CRMColdLead;
import com.solvitor.hellasbae.crm.data.CRMConstants;
import com.solvitor.hellasbae.crm.data.CRMLeadStore;
import com.solvitor.hellasbae.crm.data.CRMLeadStoreContact;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessGlobal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogNoSecurity;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

import org.joda.time.DateTime;

public class DialogCRMMassEmail extends SMoKEDialogNoSecurity implements CallbackHBTable 
{
	private static final long serialVersionUID = 1837727640435568928L;
	/**
	 * When null, the dialog is only laid out: no context menu is added and no data is loaded.
	 */
	private HBUser user = null;
	private DatabaseAccessGlobal dbSystemManager = null;
	private HBCheckBox cbPastDueOnly = new HBCheckBox("Only those with Past Due Dates on a Task");
	private HBPanel contentPanel = new HBPanel(new Object());
	private HBTable tableStores = null;
	private HBButton btnEdit = new HBButton("*");
	private HBButton btnSendMessage = new HBButton("<html><center>Send<br>Message</html>");
	private HBCheckBox cbShowActiveOnly = new HBCheckBox("Show Active Only");
	private HBLabel lblStores = new HBLabel("Stores");
	/**
	 * After each reload this holds exactly one element, the row that was selected before the
	 * reload, which may itself be null; close() resets it to null.
	 */
	private LinkedList<CRMColdLead> leadStores = null;
	private HBButton btnSearch = new HBButton("Search");

	/**
	 * Returns that pre-reload selection, or null before the first load or after close; the element
	 * itself may also be null.
	 */
	public CRMColdLead getLeadStore()
	{
		if (leadStores != null && leadStores.size() > 0)
		{
			return leadStores.get(0);
		}
		return null;
	}
	
	public LinkedList<CRMColdLead> getLeadStores()
	{
		if (leadStores != null && leadStores.size() > 0)
		{
			return leadStores;
		}
		return null;
	}
	
	
	/**
	 * buildGUI must run first because setupGUI appends menu items to tableStores and uses
	 * txtSearch, and both are created in buildGUI.
	 */
	public DialogCRMMassEmail(HBUser user) 
	{
		this.user = user;
		this.dbSystemManager = SmokeUtils.getDatabaseGlobal();
		
		buildGUI();
		LOGGER.info("SETTING UP GUI");
		if (user != null)
		{
			setupGUI();
			updateList(null);
		}
		LOGGER.info("LOADED");
	}
	
	private void setupGUI()
	{
		cbPastDueOnly.setProperty("ONLY_SHOW_WITH_PAST_DUE_TASKS");
		// The first two menu items both text the selected store's information, each to a different
		// fixed user id taken from CRMConstants.
		JMenuItem sendTextWithStoreInformation = new JMenuItem("Send Information to Dana Cell");
	 	sendTextWithStoreInformation.addActionListener(new ActionListener() 
	 	{		
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				sendTextWithStoreInformation(CRMConstants.ID_KOSTA);
			}
		});
	 	
	 	JMenuItem sendTextWithStoreInformationMitch = new JMenuItem("Send Information to Robin Cell");
	 	sendTextWithStoreInformationMitch.addActionListener(new ActionListener() 
	 	{		
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				sendTextWithStoreInformation(CRMConstants.ID_MITCH);
			}
		});
	
	 	JMenuItem copyStoreInformation = new JMenuItem("Clipboard - Store Information");
	 	copyStoreInformation.addActionListener(new ActionListener() 
	 	{		
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				copyStoreInformation();
			}
		});

	 	JMenuItem copyDefaultEmail = new JMenuItem("Clipboard - Default Email");
	 	copyDefaultEmail.addActionListener(new ActionListener() 
	 	{		
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				copyDefaultEmail();
			}
		});
 
		JMenuItem findOnGoogle = new JMenuItem("Find on Google");
	 	findOnGoogle.addActionListener(new ActionListener() 
	 	{		
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				findOnGoogle();
			}
		});

	 	tableStores.appendMenuItem(sendTextWithStoreInformation);
	 	tableStores.appendMenuItem(sendTextWithStoreInformationMitch);
	 	tableStores.appendMenuItem(copyStoreInformation);
	 	tableStores.appendMenuItem(copyDefaultEmail);
	 	tableStores.appendMenuItem(findOnGoogle);
	 	
	 	Utils.setDefaultButton(btnSearch);
	 	// Focus goes to the search field when the window opens, and its contents are highlighted
	 	// on focus so that typing replaces the previous search.
	 	Utils.setFocusForWindowOnOpen(this, txtSearch);
	 	Utils.requestFocus(txtSearch);
	 	Utils.highlightContentsWhenGainingFocusListener(txtSearch);
	}

	private void buildGUI()
	{
		setTitle("CRM - Cold Leads");
		setBounds(1, 1, 1920, 1000);
		// With a null layout, every component needs explicit setBounds pixel coordinates, as
		// below.
		contentPanel.setLayout(null);
		setContentPane(contentPanel);
		
		HBButton btnClose = new HBButton("Close");
		btnClose.addActionListener(new ActionListener() 
		{
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				close();
			}
		});
		
		btnClose.setBounds(1708, 886, 176, 60);
		contentPanel.add(btnClose);
		lblStores.setBounds(23, 71, 479, 16);
		contentPanel.add(lblStores);
		
		JScrollPane spStores = new JScrollPane();
		spStores.setBounds(23, 98, 1675, 848);
		contentPanel.add(spStores);
		// Passing this dialog as the callback routes the table's selection, click and drag events
		// to the CallbackHBTable methods at the end of the class.
		tableStores = new HBTable(CRMColdLead.getMetaData(null, this, CRMColdLead.MDI_BASIC));
		
		spStores.setViewportView(tableStores);
		btnEdit.addActionListener(new ActionListener() 
		{
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				editStore();
			}
		});
		btnEdit.setEnabled(false);
		btnEdit.setBounds(1770, 98, 52, 52);
		contentPanel.add(btnEdit);
		btnSendMessage.addActionListener(new ActionListener() 
		{
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				sendMessage();
			}
		});
		btnSendMessage.setBounds(1708, 810, 176, 65);
		contentPanel.add(btnSendMessage);
		cbShowActiveOnly.setVerticalAlignment(SwingConstants.TOP);
		cbShowActiveOnly.addActionListener(new ActionListener() 
		{
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				updateList(null);
			}
		});
		// AbstractButton.setSelected does not fire action events, so this sets the initial filter
		// without calling updateList before txtSearch exists.
		cbShowActiveOnly.setSelected(true);
		cbShowActiveOnly.setBounds(585, 24, 114, 36);
		contentPanel.add(cbShowActiveOnly);
		
		txtSearch = new JTextField();
		txtSearch.setFont(new Font("Tahoma", Font.PLAIN, 18));
		txtSearch.setBounds(23, 24, 408, 36);
		contentPanel.add(txtSearch);
		txtSearch.setColumns(10);
		btnSearch.addActionListener(new ActionListener() 
		{
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				updateList(null);
			}
		});
		btnSearch.setBounds(441, 24, 138, 34);
		contentPanel.add(btnSearch);
		cbPastDueOnly.addActionListener(new ActionListener() 
		{
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				updateList(null);
			}
		});
		cbPastDueOnly.setFont(new Font("Consolas", Font.PLAIN, 20));
		cbPastDueOnly.setHorizontalAlignment(SwingConstants.RIGHT);
		cbPastDueOnly.setBounds(1083, 22, 615, 22);
		contentPanel.add(cbPastDueOnly);
	}
	
	
	/**
	 * Takes the selected rows, or every row in the table when nothing is selected, and keeps only
	 * the leads whose email is non-null. For example, with 10 rows, none selected, and 3 null
	 * emails, the sender gets 7 leads. An empty-string email still passes.
	 */
	private void sendMessage()
	{
		LinkedList<CRMColdLead> contacts = new LinkedList<CRMColdLead>();
		
		LinkedList<HBObject> hbos = tableStores.getSelectedObjects();
		
		if (hbos.size() == 0)
		{
			hbos = tableStores.getObjects();
		}
		for (HBObject hbo : hbos)
		{
			CRMColdLead c = (CRMColdLead) hbo;
			
			String email = c.getEmail();
			if (email != null)
			{
				contacts.add(c);
			}
		}
		DialogCRMMassEmailSender d = new DialogCRMMassEmailSender(user, contacts);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}
	
	/**
	 * Throws when no row is selected, so callers can report that through one catch block; it can
	 * still return null if the store itself gives no information.
	 */
	private String getSelectedStoreInformation() throws ExceptionSmokeBasic
	{
		String s = null;
		
		CRMLeadStore store = (CRMLeadStore) tableStores.getSelectedObject();
		
		if (store != null)
		{
			s = store.getStoreInformation();
			return s;
		}
		throw new ExceptionSmokeBasic("No store is selected.");
	}
	
	/**
	 * Nothing is sent when the information is null; a missing selection is shown to the user as an
	 * error message.
	 */
	protected void sendTextWithStoreInformation(Integer userId)
	{
		try 
		{
			String s = getSelectedStoreInformation();
			
			if (s != null)
			{
				SmokeUtils.sendTextMessageToUser(CRMConstants.getUser(userId), "TORO CRM Lead", s);
			}
		} 
		catch (ExceptionSmokeBasic e) 
		{
			Utils.showMessageError(e);
		}
	}
	/**
	 * Reports separate errors for "nothing selected" and "store has no default contact", and
	 * touches the clipboard only when both the store and the contact exist.
	 */
	protected void copyDefaultEmail() 
	{
		CRMLeadStore store = (CRMLeadStore) tableStores.getSelectedObject();
		
		if (store != null)
		{
			CRMLeadStoreContact contact = store.getDefaultContact();
			
			if (contact != null)
			{
				Utils.putStringOnClipboard(contact.getEmailForClipboard());
			}
			else
			{
				Utils.showMessageError("Store does not have a default contact.");
			}
		}
		else
		{
			Utils.showMessageError("No store is selected.");
		}
	}
	protected void copyStoreInformation() 
	{
		try 
		{
			Utils.putStringOnClipboard(getSelectedStoreInformation());
		} 
		catch (ExceptionSmokeBasic e) 
		{
			Utils.showMessageError(e);
		}
	}
	protected void findOnGoogle()
	{
		CRMLeadStore store = (CRMLeadStore) tableStores.getSelectedObject();
		
		if (store != null)
		{
			store.findOnGoogle();
		}
		else
		{
			Utils.showMessageError("No store is selected.");
		}
	}
	/**
	 * The record is fetched again by id instead of using the table's copy, so the editor shows the
	 * stored values. The editor's result then replaces the selected row in place. This method
	 * expects a row to be selected.
	 */
	protected void editStore()
	{
		CRMLeadStore c = (CRMLeadStore) tableStores.getSelectedObject();
		LOGGER.info("FROM TABLE -> [" + c.getId() + "] " + c);
		
		c = dbSystemManager.crmLeadStoreGetById(c.getId());
		
		LOGGER.info("FROM DB -> [" + c.getId() + "] " + c);
		
		DialogCRMLeadStoreEditor d = new DialogCRMLeadStoreEditor(user, c);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		
		c = d.getCRMLeadStore();
		tableStores.updateSelectedRow(c);
	}
	
	@Override
	protected void close() 
	{
		// Clearing the list first makes both getters return null once the dialog is closed.
		leadStores = null;
		super.close();
	}
	
	/**
	 * Rebuilds the table from the database with the current filters and restores the selection.
	 * Passing null keeps whatever row is currently selected.
	 */
	private void updateList(CRMColdLead storeToSelect) 
	{
		if (storeToSelect == null)
		{
			// The selection must be read before clear(), which empties the table and loses it.
			storeToSelect = (CRMColdLead) tableStores.getSelectedObject();
		}
		leadStores = new LinkedList<CRMColdLead>();
		leadStores.add(storeToSelect);
		
		tableStores.clear();
		
		boolean activeOnly = cbShowActiveOnly.isSelected();
		
		String search = txtSearch.getText();
		
		// An empty search box is passed as null rather than as an empty string.
		if (search.length() == 0)
		{
			search = null;
		}
		LOGGER.info("activeOnly = " + activeOnly);
		LOGGER.info("search = " + search);
		
		DateTime taskDatesBeforeThisDate = null;
		
		// With past-due checked, the cutoff is the end of today, so tasks due any time today are
		// included along with earlier ones.
		if (cbPastDueOnly.isSelected())
		{
			taskDatesBeforeThisDate = Utils.getEndOfDayForDate(DateTime.now());
		}
		LinkedHashMap<Integer, CRMColdLead> stores = dbSystemManager.crmColdLeadGet(activeOnly, search, true, false, taskDatesBeforeThisDate);
		LOGGER.info("STORES LOADED = " + stores.size());
		int active = 0;
		int inactive = 0;
		
		// Counts are taken over the rows actually returned, so in active-only mode the inactive
		// count is not shown.
		for (CRMColdLead s : stores.values())
		{
			if (s.isActive())
			{
				active++;
			}
			else
			{
				inactive++;
			}
			tableStores.addRow(s);
		}
		
		// Example: 12 active and 3 inactive rows with active-only unchecked gives "Stores |
		// ACTIVE=12 | INACTIVE=3 | TOTAL=15". With active-only checked it gives "Stores |
		// ACTIVE=12 [ONLY SHOWING ACTIVE]".
		String s = "Stores | ACTIVE=" + active;
		
		if (cbShowActiveOnly.isSelected())
		{
			s += " [ONLY SHOWING ACTIVE]";
		}
		else
		{
			s += " | INACTIVE=" + inactive + " | TOTAL=" + (active+inactive);
		}
		
		
		lblStores.setText(s);
		// The previously selected lead is reselected by id, so the selection survives the reload
		// as long as the filters still return that lead.
		tableStores.selectObjectWithId(storeToSelect);
		// The default sort is set to the last column of the metadata's column set.
		tableStores.setDefaultSortColumn(tableStores.getColumnCount()-1);
	}

	/**
	 * Selection and click callbacks are left empty, so selecting or clicking rows only feeds the
	 * actions that read the selection.
	 */
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) 
	{
		
		
	}

	boolean loading = false;
	/**
	 * This field is created in buildGUI and read by updateList, so the first load must come after
	 * buildGUI.
	 */
	private JTextField txtSearch;
	


	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) 
	{
		
		
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) 
	{
		
		
	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) 
	{
		
		
	}
}
