/*
 * Shows a searchable, filterable table of CRM lead stores. The filters are a status profile, three
 * status levels, priority, discovery method, search text, and active-only and past-due check
 * boxes. buildGUI places every component at fixed bounds. When a user is given, setupGUI adds the
 * store context menu and calls loadTables, which refills the filter tables while the loading flag
 * is set. updateList runs a TaskCRMStoreLoader behind a progress dialog to refill the store table.
 * Table callbacks send selection changes to storeSelected, selectStatus or updateList. leadStores
 * holds the chosen stores: a caller reads them through the getters after selectStore hides the
 * dialog, and close sets them to null.
 */
package com.solvitor.hellasbae.crm.gui;

import com.solvitor.hellasbae.crm.TaskCRMStoreLoader;
import com.solvitor.hellasbae.crm.data.CRMConstants;
import com.solvitor.hellasbae.crm.data.CRMDiscoveryMethod;
import com.solvitor.hellasbae.crm.data.CRMLeadStore;
import com.solvitor.hellasbae.crm.data.CRMLeadStoreContact;
import com.solvitor.hellasbae.crm.data.CRMPriority;
import com.solvitor.hellasbae.crm.data.CRMStatus;
import com.solvitor.hellasbae.crm.data.CRMStatusProfile;
import com.solvitor.hellasbae.crm.gui.setup.DialogCRMSettings;
import com.solvitor.hellasbae.systemmanager.gui.marketplace.DialogSelectorStore;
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
import com.solvitor.smoke.pos.data.misc.fileSystem.StoreMessageExternalFileAttachment;
import com.solvitor.smoke.pos.data.store.Store;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogNoSecurity;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogTextInput;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.DialogProgressBar;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

import org.joda.time.DateTime;

public class DialogCRMLeadStoreViewer extends SMoKEDialogNoSecurity implements CallbackHBTable
{
	private static final long serialVersionUID = 2035470266660073055L;

	/**
	 * Starts the viewer on its own. It expects exactly one argument, the user id, parsed with
	 * Integer.parseInt, so a non-numeric argument throws NumberFormatException. Any other argument
	 * count does nothing. The dialog opens with no preselected store and without select mode.
	 */
	public static void main(String... args)
	{
		if (args.length == 1)
		{
			String arg = args[0];
			Integer userId = Integer.parseInt(arg);

			HBUser user = CRMConstants.getUser(userId);

			if (user == null)
			{
				Utils.showMessageError("NO USER FOUND");
			}
			else
			{
				DialogCRMLeadStoreViewer d = new DialogCRMLeadStoreViewer(user, null, false);
				d.setVisible(true);
			}
		}
	}

	/**
	 * May be null; in that case setupGUI and the email thread are skipped and the filter tables
	 * stay empty.
	 */
	private HBUser user = null;
	/**
	 * Used by editStore to reload the chosen record by id before it is edited.
	 */
	private DatabaseAccessGlobal dbSystemManager = null;

	/**
	 * When checked, updateList passes the end of the current day as the task-date cutoff.
	 */
	private HBCheckBox cbPastDueOnly = new HBCheckBox("Only those with Past Due Dates on a Task");

	/**
	 * Gives the first chosen store, or null when nothing is chosen; an empty list is treated the
	 * same as null.
	 */
	public CRMLeadStore getLeadStore()
	{
		if (leadStores != null && leadStores.size() > 0)
		{
			return leadStores.get(0);
		}
		else
		{
			return null;
		}
	}
	/**
	 * Returns the list object itself rather than a copy, and null in place of an empty list.
	 */
	public LinkedList<CRMLeadStore> getLeadStores()
	{
		if (leadStores != null && leadStores.size() > 0)
		{
			return leadStores;
		}
		else
		{
			return null;
		}
	}
	/**
	 * Affects only whether the Select button is enabled when more than one row is selected.
	 */
	private boolean allowMultipleSelection = false;
	/**
	 * Controls whether the Select button is visible and whether a double-click selects the store
	 * or edits it.
	 */
	private boolean useToSelectAStore = false;
	public DialogCRMLeadStoreViewer(HBUser user, CRMLeadStore leadStore, boolean useToSelectAStore)
	{
		this(user, leadStore, useToSelectAStore, false);
	}
	/**
	 * The fields must be set before buildGUI, because buildGUI reads useToSelectAStore to show or
	 * hide btnSelect and passes user into the discovery-method metadata.
	 */
	public DialogCRMLeadStoreViewer(HBUser user, CRMLeadStore leadStore, boolean useToSelectAStore, boolean allowMultipleSelection)
	{
		this.user = user;
		this.useToSelectAStore = useToSelectAStore;
		this.allowMultipleSelection = allowMultipleSelection;
		dbSystemManager = SmokeUtils.getDatabaseGlobal();

		buildGUI();

		LOGGER.info("SETTING UP GUI");
		// setupGUI calls loadTables, which reads user.getId(), so it cannot run without a user.
		if (user != null)
		{
			setupGUI(leadStore);
			SmokeUtils.startEmailThread();
		}
		LOGGER.info("LOADED");
	}
	private void setupGUI(CRMLeadStore leadStore)
	{
		cbPastDueOnly.setProperty("ONLY_SHOW_WITH_PAST_DUE_TASKS");

		Integer id = user.getId();

		btnImportCSV.setEnabled(user.getId().equals(id));
		btnImportExistingCustomer.setEnabled(user.getId().equals(id));
		btnImportParse.setEnabled(user.getId().equals(id));

		// Each context-menu item acts on the store selected in tableStores. The first two text the
		// store information to the users behind two CRMConstants ids; the others copy to the
		// clipboard or search for the store.
		JMenuItem sendTextWithStoreInformation = new JMenuItem("Send Information to Alex Cell");
		sendTextWithStoreInformation.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				sendTextWithStoreInformation(CRMConstants.ID_KOSTA);
			}
		});
		JMenuItem sendTextWithStoreInformationMitch = new JMenuItem("Send Information to Sam Cell");
		sendTextWithStoreInformationMitch.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				sendTextWithStoreInformation(CRMConstants.ID_MITCH);
			}
		});
		JMenuItem copyStoreInformation = new JMenuItem("Clipboard - Store Information");
		copyStoreInformation.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				copyStoreInformation();
			}
		});
		JMenuItem copyDefaultEmail = new JMenuItem("Clipboard - Default Email");
		copyDefaultEmail.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				copyDefaultEmail();
			}
		});
		JMenuItem clipboardFollowupEmail = new JMenuItem("Clipboard - Follow Up Email");
		clipboardFollowupEmail.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				clipboardFollowupEmail();
			}
		});
		JMenuItem findOnGoogle = new JMenuItem("Find on Google");
		findOnGoogle.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				findOnGoogle();
			}
		});

		btnClearStatus1.setSmallButton();
		btnClearStatus2.setSmallButton();
		btnClearStatus3.setSmallButton();
		btnClearPriority.setSmallButton();

		tableStores.appendMenuItem(sendTextWithStoreInformation);
		tableStores.appendMenuItem(sendTextWithStoreInformationMitch);
		tableStores.appendMenuItem(copyStoreInformation);
		tableStores.appendMenuItem(copyDefaultEmail);
		tableStores.appendMenuItem(clipboardFollowupEmail);
		tableStores.appendMenuItem(findOnGoogle);

		// The unique key doubles as the status level: loadStatus passes getUniqueKeyForTable to
		// CRMStatus and to the profile, so table N must keep key N.
		tableStatus1.setUniqueKeyForTable(1);
		tableStatus2.setUniqueKeyForTable(2);
		tableStatus3.setUniqueKeyForTable(3);

		// Runs before storeSelected so the button states match the selection left after the first
		// load.
		loadTables();

		storeSelected();

		// Makes Enter in the dialog trigger a search.
		Utils.setDefaultButton(btnSearch);

		Utils.setFocusForWindowOnOpen(this, txtSearch);
		Utils.requestFocus(txtSearch);
		Utils.highlightContentsWhenGainingFocusListener(txtSearch);
	}

	private void loadTables()
	{
		// While loading is true, doSomethingWhenTableIsSelected ignores events, so refilling and
		// reselecting rows does not start one store reload per change.
		loading = true;

		// The current selections are captured by id before the tables are refilled, so they can be
		// restored afterwards.
		LinkedList<Integer> s1Ids = tableStatus1.getSelectedObjectIds();
		LinkedList<Integer> s2Ids = tableStatus2.getSelectedObjectIds();
		LinkedList<Integer> s3Ids = tableStatus3.getSelectedObjectIds();
		LinkedList<Integer> pIds = tablePriority.getSelectedObjectIds();

		Integer selectedProfileId = tableStatusProfiles.getSelectedObjectId();

		// On first open nothing is selected in the profile table, so the user's default profile is
		// used instead.
		if (selectedProfileId == null)
		{
			selectedProfileId = CRMStatusProfile.getDefaultForUser(user.getId());
		}
		LOGGER.info("tableStatus1 -> " + s1Ids);
		LOGGER.info("tableStatus2 -> " + s2Ids);
		LOGGER.info("tableStatus3 -> " + s3Ids);

		LinkedHashMap<Integer, CRMPriority> priorities = CRMPriority.getAll(true);

		tableStatusProfiles.addRows(true, CRMStatusProfile.getAll(true).values());
		tableStatusProfiles.selectObjectWithId(selectedProfileId);

		// With a profile, selectStatus fills the status tables. Because loading is already true,
		// its wasLoading copy keeps it from reloading the store list itself. Without a profile,
		// every status of each level is shown.
		if (selectedProfileId != null)
		{
			selectStatus((CRMStatusProfile)tableStatusProfiles.getSelectedObject());
		}
		else
		{
			tableStatus1.addRows(true, CRMStatus.getAll(1, true));
			tableStatus2.addRows(true, CRMStatus.getAll(2, true));
			tableStatus3.addRows(true, CRMStatus.getAll(3, true));
		}

		tableDiscoveryMethod.addRows(true, CRMDiscoveryMethod.getAll(false));
		tablePriority.addRows(true, priorities.values());

		tableStatus1.selectObjectsWithIds(false, s1Ids);
		tableStatus2.selectObjectsWithIds(false, s2Ids);
		tableStatus3.selectObjectsWithIds(false, s3Ids);
		tablePriority.selectObjectsWithIds(false, pIds);

		loading = false;

		// The stores are reloaded here only when a profile is known; otherwise the store table
		// keeps its contents until a filter event calls updateList.
		if (selectedProfileId != null)
		{
			updateList(null);
		}
	}

	//GUI ELEMENTS
	private HBPanel contentPanel = new HBPanel(new Object());
	private HBTable tableStores = null;

	private HBButton btnEdit = new HBButton("*");
	private HBButton btnSelect = new HBButton("Select");
	private HBButton btnSendMessage = new HBButton("<html><center>Send<br>Message</html>");

	private HBCheckBox cbShowActiveOnly = new HBCheckBox("Show Active Only");

	private HBLabel lblStores = new HBLabel("Stores");

	/**
	 * Rebuilt by storeSelected, selectStore and updateList, set to null by close, and read by
	 * outside callers through getLeadStore and getLeadStores.
	 */
	private LinkedList<CRMLeadStore> leadStores = null;

	/**
	 * Lays out a 1920 by 1000 window with absolute coordinates and wires each button to its
	 * handler. The three status tables are created here, but their level keys are set later in
	 * setupGUI.
	 */
	private void buildGUI()
	{
        setTitle("CRM - Lead Store Management");
        this.setBounds(1, 1, 1920, 1000);

		contentPanel.setLayout(null);
		setContentPane(contentPanel);

		HBButton btnClose = new HBButton("Close");
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		btnClose.setBounds(1708, 886, 176, 60);
		contentPanel.add(btnClose);

		lblStores.setBounds(23, 322, 479, 16);
		contentPanel.add(lblStores);

		JScrollPane spStores = new JScrollPane();
		spStores.setBounds(23, 349, 1675, 597);
		contentPanel.add(spStores);

		// The table's metadata index, CRMLeadStore.MDI_BASIC, is what the table callbacks compare
		// against to recognise this store table.
		tableStores = new HBTable(CRMLeadStore.getMetaData(null, this, CRMLeadStore.MDI_BASIC));
		spStores.setViewportView(tableStores);

		HBButton btnAdd = new HBButton("+<br>Manually");
		btnAdd.setFontSize(16);
		btnAdd.setBounds(1708, 349, 114, 52);
		contentPanel.add(btnAdd);

		btnEdit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				editStore();
			}
		});
		btnEdit.setEnabled(false);
		btnEdit.setBounds(1832, 349, 52, 52);

		contentPanel.add(btnEdit);
		btnSelect.setBounds(1708, 814, 176, 60);
		contentPanel.add(btnSelect);
		btnSendMessage.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				sendMessage(null);
			}
		});

		btnSendMessage.setBounds(1708, 738, 176, 65);
		contentPanel.add(btnSendMessage);

		btnAdd.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addStore();
			}
		});
		btnSelect.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				selectStore();
			}
		});

		// This reads useToSelectAStore, which is why the constructor assigns it before calling
		// buildGUI.
		btnSelect.setVisible(useToSelectAStore);

		// Stays disabled until storeSelected sees at least one selected row.
		btnSendMessage.setEnabled(false);

		cbShowActiveOnly.setVerticalAlignment(SwingConstants.TOP);
		cbShowActiveOnly.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateList(null);
			}
		});
		cbShowActiveOnly.setSelected(true);
		cbShowActiveOnly.setBounds(1770, 89, 114, 36);

		contentPanel.add(cbShowActiveOnly);

		JScrollPane spStatus1 = new JScrollPane();
		spStatus1.setBounds(246, 23, 213, 266);
		contentPanel.add(spStatus1);

		// All three status tables share one metadata index and differ only by level, so the
		// selection callback handles them through its general branch.
		tableStatus1 = new HBTable(CRMStatus.getMetaData(null, this, CRMStatus.MDI_BASIC, 1));
		tableStatus2 = new HBTable(CRMStatus.getMetaData(null, this, CRMStatus.MDI_BASIC, 2));
		tableStatus3 = new HBTable(CRMStatus.getMetaData(null, this, CRMStatus.MDI_BASIC, 3));
		spStatus1.setViewportView(tableStatus1);

		JScrollPane scrollPane_1 = new JScrollPane();
		scrollPane_1.setBounds(915, 23, 213, 266);
		contentPanel.add(scrollPane_1);

		tablePriority = new HBTable(CRMPriority.getMetaData(null, this, CRMPriority.MDI_BASIC));
		scrollPane_1.setViewportView(tablePriority);

		btnClearStatus1.setBounds(246, 288, 213, 23);
		contentPanel.add(btnClearStatus1);

		btnClearPriority.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				clear(tablePriority);
			}
		});
		btnClearPriority.setBounds(915, 288, 213, 23);
		contentPanel.add(btnClearPriority);

		btnImportParse.setFontSize(16);
		btnImportParse.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				importParseCalendar();
			}
		});
		btnImportParse.setBounds(1708, 412, 114, 52);
		contentPanel.add(btnImportParse);

		JScrollPane scrollPane_2 = new JScrollPane();
		scrollPane_2.setBounds(23, 23, 213, 266);
		contentPanel.add(scrollPane_2);

		// This table's metadata index is the one the selection callback checks in order to route
		// profile changes to selectStatus.
		tableStatusProfiles = new HBTable(CRMStatusProfile.getMetaData(null, this, CRMStatusProfile.MDI_BASIC_TO_STRING_ONLY));
		scrollPane_2.setViewportView(tableStatusProfiles);

		HBButton btnAdd_1_1 = new HBButton("Settings");
		btnAdd_1_1.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				settings();
			}
		});
		btnAdd_1_1.setBounds(1770, 23, 114, 52);
		contentPanel.add(btnAdd_1_1);

		txtSearch = new JTextField();
		txtSearch.setFont(new Font("Tahoma", Font.PLAIN, 18));
		txtSearch.setBounds(1138, 23, 408, 36);
		contentPanel.add(txtSearch);
		txtSearch.setColumns(10);

		btnSearch.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				updateList(null);
			}
		});
		btnSearch.setBounds(1556, 23, 138, 34);
		contentPanel.add(btnSearch);

		JScrollPane spStatus2 = new JScrollPane();
		spStatus2.setBounds(469, 23, 213, 266);
		contentPanel.add(spStatus2);
		spStatus2.setViewportView(tableStatus2);

		JScrollPane spStatus3 = new JScrollPane();
		spStatus3.setBounds(692, 23, 213, 266);
		contentPanel.add(spStatus3);
		spStatus3.setViewportView(tableStatus3);

		btnClearStatus2.setBounds(469, 288, 213, 23);
		contentPanel.add(btnClearStatus2);
		btnClearStatus3.setBounds(692, 288, 213, 23);
		contentPanel.add(btnClearStatus3);

		cbPastDueOnly.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				updateList(null);
			}
		});
		cbPastDueOnly.setFont(new Font("Consolas", Font.PLAIN, 20));
		cbPastDueOnly.setHorizontalAlignment(SwingConstants.RIGHT);
		cbPastDueOnly.setBounds(1083, 322, 615, 22);
		contentPanel.add(cbPastDueOnly);

		btnImportExistingCustomer.setFontSize(16);
		btnImportExistingCustomer.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				importExistingCustomer();
			}
		});
		btnImportExistingCustomer.setBounds(1806, 621, 78, 52);
		contentPanel.add(btnImportExistingCustomer);

		JScrollPane scrollPane_1_1 = new JScrollPane();
		scrollPane_1_1.setBounds(1138, 70, 213, 219);
		contentPanel.add(scrollPane_1_1);

		// user is passed at build time, before the constructor checks it for null.
		tableDiscoveryMethod = new HBTable(CRMDiscoveryMethod.getMetaData(user, this, CRMDiscoveryMethod.MDI_BASIC));
		scrollPane_1_1.setViewportView(tableDiscoveryMethod);

		HBButton btnClearPriority_1 = new HBButton("Clear");
		btnClearPriority_1.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				clear(tableDiscoveryMethod);
			}
		});
		btnClearPriority_1.setSmallButton();
		btnClearPriority_1.setBounds(1138, 288, 213, 23);
		contentPanel.add(btnClearPriority_1);

		btnImportCSV.setFontSize(16);
		btnImportCSV.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				importCSV();
			}
		});
		btnImportCSV.setBounds(1708, 621, 78, 52);
		contentPanel.add(btnImportCSV);

		HBButton btnAdd_1_1_1 = new HBButton("Mass<br>Email");
		btnAdd_1_1_1.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				massEmail();
			}
		});
		btnAdd_1_1_1.setBounds(1770, 246, 114, 65);
		contentPanel.add(btnAdd_1_1_1);

		HBButton btnImportParse_1 = new HBButton("+<br>Via Email");
		btnImportParse_1.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				importParseEmail();
			}
		});
		btnImportParse_1.setFontSize(16);
		btnImportParse_1.setBounds(1708, 475, 114, 52);
		contentPanel.add(btnImportParse_1);

		HBButton btnAdd_1_1_1_1 = new HBButton("Clipboard<br>All Emails");
		btnAdd_1_1_1_1.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				clipboardAllEmails();
			}
		});
		btnAdd_1_1_1_1.setBounds(1646, 246, 114, 65);
		contentPanel.add(btnAdd_1_1_1_1);

		// Each Clear button empties its own table's selection and the search text, then reloads
		// through clear.
		btnClearStatus1.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				clear(tableStatus1);
			}
		});
		btnClearStatus2.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				clear(tableStatus2);
			}
		});
		btnClearStatus3.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				clear(tableStatus3);
			}
		});
	}
	/**
	 * Collects emails from every store currently listed, not only the selected ones. Response 0
	 * takes default emails only, 1 takes all emails, and 2 cancels. For example, if store A has
	 * two emails and store B has none, the clipboard gets "a1,a2" and B is named in a follow-up
	 * error message.
	 */
	protected void clipboardAllEmails()
	{
		StringBuffer sbMissingEmails = new StringBuffer();

		ArrayList<String> buttons = new ArrayList<String>();
		buttons.add("Default Email Only");
		buttons.add("All Emails");
		buttons.add("Cancel");

		int fb = Utils.getUserResponseCustom(this, "Which emails?", "Default email or all emails for stores?", buttons, 0);

		if (fb != 2)
		{
			ArrayList<String> emails = new ArrayList<String>();

			boolean defaultOnly = (fb == 0);

			for (HBObject hbo : tableStores.getObjects())
			{
				CRMLeadStore store = (CRMLeadStore)hbo;
				ArrayList<String> emailsForStore = store.getEmails(defaultOnly);

				if (emailsForStore.size() > 0)
				{
					emails.addAll(emailsForStore);
				}
				else
				{
					sbMissingEmails.append(store.getStoreName() + "<br>");
				}
			}

			if (emails.size() == 0)
			{
				Utils.showMessageError("No emails located.");
			}
			else
			{
				String s = Utils.convertCollectionToString(emails, ",");
				Utils.putStringOnClipboard(s);
			}

			if (sbMissingEmails.length() > 0)
			{
				Utils.showMessageError("The following stores do not have emails on file:<br>" + sbMissingEmails.toString());
			}
		}
	}
	/**
	 * Opens the mass-email dialog only for the user whose id equals the CRMConstants id checked
	 * here; every other user gets a message instead.
	 */
	protected void massEmail()
	{
		if (user.getId() == CRMConstants.ID_KOSTA)
		{
			DialogCRMMassEmail d = new DialogCRMMassEmail(user);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
		}
		else
		{
			Utils.showMessageError("Not quite ready...");
		}
	}
	/**
	 * The email flag picks the prompt text, and the calendar flag is checked first to pick the
	 * parser. After a successful parse, the store's name goes into the search box, so updateList
	 * searches by name, drops the status and priority filters, and selects the new store.
	 */
	private void importParse(boolean email, boolean calendar)
	{
		String title = "Google Calendar Input";

		if (email)
		{
			title = "Email for Calendar Invite";
		}

		String message = "Event on Google Calendar";

		if (email)
		{
			message = "Email for Calendar Event";
		}

		DialogTextInput d = new DialogTextInput(null, title, "Please paste in the contents of the " + message + ".", null, true, false, false, null);
		d.setLocationRelativeTo(this);
		d.setVisible(true);

		String t = d.getTextReturnNullIfEmpty();

		// Empty input comes back as null, so cancelling or pasting nothing does not change
		// anything.
		if (t != null)
		{
			try
			{
				CRMLeadStore store = null;
				
				if (calendar)
				{
					store = CRMLeadStore.parseCalendar(null, t);
				}
				else if (email)
				{
					store = CRMLeadStore.parseEmail(null, t);
				}

				if (store != null)
				{
					txtSearch.setText(store.getStoreName());
					updateList(store);
				}
			}
			catch (ExceptionSmokeBasic e)
			{
				Utils.showMessageError(e);
			}
		}
	}
	protected void importParseCalendar()
	{
		importParse(false, true);
	}
	protected void importParseEmail()
	{
		importParse(true, false);
	}
	/**
	 * Delegates the whole import to CRMLeadStore and does not refresh the list here.
	 */
	protected void importCSV()
	{
		CRMLeadStore.importCSV(this);
	}
	/**
	 * Turns an existing Store picked in DialogSelectorStore into a lead store and reloads the list
	 * with it selected. The search text is left as it is, so the current filters may hide the new
	 * row.
	 */
	protected void importExistingCustomer()
	{
		DialogSelectorStore d = new DialogSelectorStore(user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);

		Store s = d.getStore();

		if (s != null)
		{
			try
			{
				CRMLeadStore store = CRMLeadStore.create(s);

				if (store != null)
				{
					updateList(store);
				}
			}
			catch (ExceptionSmokeBasic e)
			{
				Utils.showMessageError(e);
			}
		}
	}
	/**
	 * loadTables runs after setVisible returns, so any profiles, statuses or priorities changed in
	 * settings are read again while the current selections are kept.
	 */
	protected void settings()
	{
		DialogCRMSettings d = new DialogCRMSettings(user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);

		loadTables();
	}
	/**
	 * The search text is cleared first, because a non-empty search makes updateList ignore the
	 * status and priority filters.
	 */
	protected void clear(HBTable t)
	{
		txtSearch.setText("");
		t.clearSelection();
		updateList(null);
	}
	private void sendMessage(StoreMessageExternalFileAttachment sme)
	{
		Utils.showMessageInformation("NOT READY FOR THIS YET.");
	}
	/**
	 * Throws instead of returning null when nothing is selected, so callers can show the message
	 * through their own catch.
	 */
	private String getSelectedStoreInformation() throws ExceptionSmokeBasic
	{
		String s = null;

		CRMLeadStore store = (CRMLeadStore)tableStores.getSelectedObject();

		if (store != null)
		{
			s = store.getStoreInformation();
		}
		else
		{
			throw new ExceptionSmokeBasic("No store is selected.");
		}

		return s;
	}
	protected void sendTextWithStoreInformation(Integer userId)
	{
		try
		{
			String s = getSelectedStoreInformation();

			// A null information string is skipped without any message.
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
	protected void copyDefaultEmail()
	{
		// Copies only the default contact's email; stores without a default contact report an
		// error rather than falling back to another contact.
		CRMLeadStore store = (CRMLeadStore)tableStores.getSelectedObject();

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
	/**
	 * The store generates the follow-up email itself; this method only supplies the selected row
	 * or reports that none is selected.
	 */
	private void clipboardFollowupEmail()
	{
		CRMLeadStore store = (CRMLeadStore)tableStores.getSelectedObject();

		if (store != null)
		{
			store.generateFollowupEmail();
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
		CRMLeadStore store = (CRMLeadStore)tableStores.getSelectedObject();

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
	 * Re-reads the record from the database by id, so the editor works on the stored state rather
	 * than the table's copy. The editor's result then replaces the selected row. btnEdit is
	 * enabled only when exactly one row is selected.
	 */
	protected void editStore()
	{
		CRMLeadStore c = (CRMLeadStore)tableStores.getSelectedObject();

		LOGGER.info("FROM TABLE -> [" + c.getId() + "] " + c);

		c = dbSystemManager.crmLeadStoreGetById(c.getId());

		LOGGER.info("FROM DB -> [" + c.getId() + "] " + c);

		DialogCRMLeadStoreEditor d = new DialogCRMLeadStoreEditor(user, c);
		d.setLocationRelativeTo(this);
		d.setVisible(true);

		c = d.getCRMLeadStore();

		tableStores.updateSelectedRow(c);
	}
	/**
	 * Enables buttons by selected row count. For example, three rows selected with
	 * allowMultipleSelection false disables Edit and Select and enables Send Message. leadStores
	 * is then rebuilt from the selected rows.
	 */
	protected void storeSelected()
	{
		int c = tableStores.getSelectedRowCount();
		btnEdit.setEnabled(c == 1);
		btnSelect.setEnabled(c == 1 || (c > 0 && allowMultipleSelection));
		btnSendMessage.setEnabled(c > 0);

		if (c > 0)
		{
			leadStores = new LinkedList<CRMLeadStore>();
		}
		else
		{
			leadStores = null;
		}
		
		for (HBObject hbo : tableStores.getSelectedObjects())
		{
			leadStores.add((CRMLeadStore)hbo);
		}
	}
	/**
	 * A new store from the editor is selected after the reload; if the editor returns null,
	 * updateList falls back to the current selection.
	 */
	protected void addStore()
	{
		DialogCRMLeadStoreEditor d = new DialogCRMLeadStoreEditor(user, null);
		d.setLocationRelativeTo(this);
		d.setVisible(true);

		updateList(d.getCRMLeadStore());
	}
	/**
	 * Captures the selection and hides the dialog instead of closing it, so the caller can still
	 * read getLeadStore or getLeadStores afterwards.
	 */
	protected void selectStore()
	{
		if (tableStores.getSelectedRowCount() > 0)
		{
			leadStores = new LinkedList<CRMLeadStore>();
		}
		else
		{
			leadStores = null;
		}
		
		for (HBObject hbo : tableStores.getSelectedObjects())
		{
			leadStores.add((CRMLeadStore)hbo);
		}
		setVisible(false);
	}
	/**
	 * Clearing leadStores first lets a caller tell a closed dialog apart from a selection, since
	 * the getters then return null.
	 */
	@Override
	protected void close()
	{
		leadStores = null;

		super.close();
	}
	/**
	 * Rebuilds the store table from the current filters. It remembers the store to reselect (the
	 * argument or else the current selection) before clearing the table. A status level with
	 * nothing selected passes every id listed at that level.
	 */
	private void updateList(CRMLeadStore storeToSelect)
	{
		if (storeToSelect == null)
		{
			storeToSelect = (CRMLeadStore)tableStores.getSelectedObject();
		}

		leadStores = new LinkedList<CRMLeadStore>();
		leadStores.add(storeToSelect);

		tableStores.clear();

		LinkedList<Integer> status1 = getStatus(1);
		LinkedList<Integer> status2 = getStatus(2);
		LinkedList<Integer> status3 = getStatus(3);

		LinkedList<Integer> priority = tablePriority.getSelectedObjectIds();
		LinkedList<Integer> discoveryMethods = tableDiscoveryMethod.getSelectedObjectIds();

		boolean activeOnly = cbShowActiveOnly.isSelected();

		String search = txtSearch.getText();

		// A non-empty search overrides the status and priority filters, but discovery method,
		// active-only and past-due still apply. For example, typing "abc" with one status selected
		// passes null for all three levels. The text is not trimmed, so a lone space counts as a
		// search.
		if (search.length() == 0)
		{
			search = null;
		}
		else
		{
			status1 = null;
			status2 = null;
			status3 = null;
			priority = null;
		}

		LOGGER.info("activeOnly = " + activeOnly);
		LOGGER.info(CRMStatus.getStatusName(1) + " = " + status1);
		LOGGER.info(CRMStatus.getStatusName(2) + " = " + status2);
		LOGGER.info(CRMStatus.getStatusName(3) + " = " + status3);
		LOGGER.info("priority = " + priority);
		LOGGER.info("search = " + search);

		DateTime taskDatesBeforeThisDate = null;

		if (cbPastDueOnly.isSelected())
		{
			// Tasks due before the end of today count as past due, so tasks due later today are
			// included.
			taskDatesBeforeThisDate = Utils.getEndOfDayForDate(DateTime.now());
		}

		TaskCRMStoreLoader task = new TaskCRMStoreLoader(tableStores, activeOnly, status1, status2, status3, priority, discoveryMethods, search, taskDatesBeforeThisDate);

		// The task fills tableStores while the progress dialog is shown; the label and reselection
		// run after setVisible returns.
		DialogProgressBar d = new DialogProgressBar(user, task, true);
		d.setLocationRelativeTo(this);
		d.setVisible(true);

		lblStores.setText(task.getActiveLabel());

		tableStores.selectObjectWithId(storeToSelect);

		// Sets the default sort to the table's last column.
		tableStores.setDefaultSortColumn(tableStores.getColumnCount() - 1);
	}
	/**
	 * Maps levels 1 to 3 to their status tables; any other level gives null.
	 */
	private LinkedList<Integer> getStatus(int level)
	{
		if (level == 1)
		{
			return getStatus(tableStatus1);
		}
		else if (level == 2)
		{
			return getStatus(tableStatus2);
		}
		else if (level == 3)
		{
			return getStatus(tableStatus3);
		}
		else
		{
			return null;
		}
	}
	/**
	 * An empty selection means all statuses currently listed. For example, if a profile shows
	 * statuses 4 and 5 at level 2 and neither is selected, the filter is [4, 5].
	 */
	private LinkedList<Integer> getStatus(HBTable table)
	{
		LinkedList<Integer> status = table.getSelectedObjectIds();

		if (status == null || status.size() == 0)
		{
			status = table.getIdsFromObjects(false);
		}

		return status;
	}
	/**
	 * Ignored while loading. Store-table events update the button states, profile-table events
	 * reload the status tables, and every other table reloads the list.
	 */
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject)
	{
		if (!loading)
		{
			if (table.getMetaDataIndex() == CRMLeadStore.MDI_BASIC)
			{
				storeSelected();
			}
			else if (table.getMetaDataIndex() == CRMStatusProfile.MDI_BASIC_TO_STRING_ONLY)
			{
				// The search is cleared so the new profile's statuses actually filter the reload.
				txtSearch.setText("");
				selectStatus((CRMStatusProfile)selectedObject);
			}
			else
			{
				txtSearch.setText("");
				updateList(null);
			}
		}
	}

	boolean loading = false;
	private HBTable tableStatus1;
	private HBTable tableStatus2;
	private HBTable tableStatus3;
	private HBTable tablePriority;
	private HBTable tableStatusProfiles;
	private HBTable tableDiscoveryMethod;
	private HBButton btnSearch = new HBButton("Search");
	private HBButton btnClearStatus1 = new HBButton("Clear");
	private JTextField txtSearch;
	private HBButton btnClearStatus2 = new HBButton("Clear");
	private HBButton btnClearStatus3 = new HBButton("Clear");
	private HBButton btnClearPriority = new HBButton("Clear");
	private HBButton btnImportCSV = new HBButton("+<br>Via CSV");
	private HBButton btnImportExistingCustomer = new HBButton("+<br>Existing");
	private HBButton btnImportParse = new HBButton("+<br>Via Calendar");
	/**
	 * Fills the three status tables from the profile. loading suppresses the selection callback
	 * during the refill, and it is restored to its previous value afterwards. The single reload
	 * runs here only when no outer load is in progress.
	 */
	private void selectStatus(CRMStatusProfile profile)
	{
		Utils.setWaitCursor(this);

		boolean wasLoading = loading;
		loading = true;

		loadStatus(profile, tableStatus1);
		loadStatus(profile, tableStatus2);
		loadStatus(profile, tableStatus3);

		loading = wasLoading;

		if (!loading)
		{
			updateList(null);
		}
		
		Utils.setDefaultCursor(this);
	}
	/**
	 * With no profile, every status of the table's level is listed; otherwise only the profile's
	 * statuses for that level are listed, taken from the table's unique key.
	 */
	private void loadStatus(CRMStatusProfile profile, HBTable table)
	{
		table.clear();
		LOGGER.info(profile);
		if (profile == null)
		{
			table.addRows(true, CRMStatus.getAll(table.getUniqueKeyForTable(), true));
			return;
		}
		LinkedHashMap<Integer, CRMStatus> statuses = profile.getStatus(table.getUniqueKeyForTable(), false);
		for (CRMStatus status : statuses.values())
		{
			table.addRow(status);
		}
	}
	/**
	 * In select mode a double-click on a store picks it and hides the dialog; otherwise it opens
	 * the editor.
	 */
	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject)
	{
		if (!loading)
		{
			if (table.getMetaDataIndex() == CRMLeadStore.MDI_BASIC)
			{
				if (useToSelectAStore)
				{
					selectStore();
				}
				else
				{
					editStore();
				}
			}
		}
	}
	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject)
	{
	}
	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table)
	{
	}
}
