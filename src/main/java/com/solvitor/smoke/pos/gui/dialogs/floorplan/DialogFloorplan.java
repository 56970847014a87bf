/*
 * Shows a store floor plan of location buttons above a table of tabs, either to pick where a
 * customer sits or to find and act on an existing tab. The constructor picks the mode, and init
 * builds the layout, chooses the store's plan panel and wires each plan button to buttonPressed
 * (seat picking) or loadTabs (filtering tabs). Tabs are grouped by location in a map that drives
 * button counts, borders and table rows. The dialog hides itself once a choice is made, and the
 * caller then reads getSeatSelection or getSelectedTab; closing clears both.
 */
package com.solvitor.smoke.pos.gui.dialogs.floorplan;

import com.solvitor.modules.smsModule.gui.DialogSMSMessageWithCustomer;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.callbacks.CallbackMainFunctions;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.transaction.Tab;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.transaction.DialogTabViewer;

import floorplan.SMoKE;
import floorplan.SmokingDog;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.LinkedList;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.event.ListSelectionEvent;

public class DialogFloorplan extends SMoKEDialogWithEscape implements CallbackHBTable {
	
	private static final long serialVersionUID = 9039932476947676398L;
	/**
	 * In seat mode this holds the chosen location; in tab mode it holds the section currently
	 * shown, so viewTab can reapply that filter after a reload.
	 */
	private String seatSelection = null;
	private Tab selectedTab = null;
	private HBTable tableTabs;
	private HBPanel contentPane;
	/**
	 * Plan buttons keyed by action command; a later button with the same derived text replaces the
	 * earlier one in the map.
	 */
	private HashMap<String, JButton> buttons = new HashMap<>();
	private static final int SELECTING_SEAT = 1;
	private static final int OPENING_TABS = 2;
	private FloorplanPanel panel = new FloorplanPanelBasic(); 
	/**
	 * Location to tabs at that location, with every "Other..." location folded into one "Other"
	 * key; null until buildTabsMap runs.
	 */
	private HashMap<String, LinkedList<Tab>> tabs = null;
	/**
	 * Thin border marks a section with no tabs, thick a section with tabs, green the section being
	 * shown.
	 */
	private Border noTabsBorder = new LineBorder(Color.BLACK,1);
	private Border tabsBorder = new LineBorder(Color.BLACK,3);
	private Border tabSelectedBorder = new LineBorder(Color.GREEN,6);
	private HBButton btnViewSplitPrintTab = new HBButton("<html><center>View/Split/Print</html>");
	private HBButton btnOpenSelectTab = new HBButton("<html><center>Open</html>");
	private final HBButton btnChangeTabNameDescription = new HBButton("<html><center>Change Name/Desc</center></html>");
	private CallbackMainFunctions callback = null;
	
	/**
	 * Labels each enabled button with its tab count, e.g. action command "Bar Stool" with 2 tabs
	 * becomes "[2]" over "Bar" over "Stool". Only the label changes, so lookups by action command
	 * keep working. The Other button keeps whatever enabled state it has and always gets the thick
	 * border.
	 */
	public DialogFloorplan(HBUser user, LinkedList<Tab> tabs, boolean usingToSelectATabAndNotOpenIt, CallbackMainFunctions callback) {
		super(user);
		this.callback = callback;
		init(OPENING_TABS,null);
		buildTabsMap(tabs);
		for (JButton button : buttons.values()) {
			LinkedList<Tab> tabsForSection = this.tabs.get(button.getActionCommand());
			if (!button.getActionCommand().equals("Other")) {
				button.setEnabled(this.tabs.containsKey(button.getActionCommand()));
				if (button.isEnabled()) {
					button.setBackground(Color.white);
				}
			}
			int numberOfTabs = 0;
			if (null != tabsForSection) {
				numberOfTabs = tabsForSection.size();
			}
			if (button.isEnabled()) {
				button.setBorder(tabsBorder);
			} else {
				button.setBorder(noTabsBorder);
			}
			button.setText("<html><center>" + "["+numberOfTabs+"]" + "<br>" + button.getActionCommand().replace(" ", "<br>") + "</html>");
		}
		JButton otherButton = buttons.get("Other");
		if (null != otherButton) {
			otherButton.setBorder(tabsBorder);
		}
		loadAllTabs();      
	    btnViewSplitPrintTab.setVisible(!usingToSelectATabAndNotOpenIt);
		if (usingToSelectATabAndNotOpenIt) {
			btnOpenSelectTab.setText("<html><center>Select<br>Tab</html>");
		}
	}

	/**
	 * Example: locations null, "Other - patio" and "Other" all land under "Other", while "Booth 3"
	 * gets its own list; tabs keep their input order within each list.
	 */
	private void buildTabsMap(LinkedList<Tab> listOfTabs) {
		tabs = new HashMap<>();
		for (Tab tab : listOfTabs) {
			String tabLocation = tab.getTabLocationX();
			if (null == tabLocation) {
				tabLocation = "Other";
			} else if (tabLocation.startsWith("Other")) {
				tabLocation = "Other";
			}
			LinkedList<Tab> tabForSection = tabs.get(tabLocation);
			if (null == tabForSection) {
				tabForSection = new LinkedList<>();
			}
			tabForSection.add(tab);
			tabs.put(tabLocation,tabForSection);
		}
	}
	
	/**
	 * Seat-picking mode; the button matching the current location, if any, gets the green border
	 * so staff can see the existing choice.
	 */
	public DialogFloorplan(HBUser user, String currentLocation) {
		super(user);
		init(SELECTING_SEAT,null);
		btnViewSplitPrintTab.setVisible(false);
		if (null != currentLocation) {
			for (JButton button : buttons.values()) {
				if (button.getActionCommand().equals(currentLocation)) {
			        Border thickBorder = new LineBorder(Color.GREEN,6);
					button.setBorder(thickBorder);
				}
			}
		}
	}

	/**
	 * Seat-picking mode for an explicit store, which decides the floor plan panel shown.
	 */
	public DialogFloorplan(HBUser user, Integer storeId) {
		super(user);
		init(SELECTING_SEAT,storeId);
		btnViewSplitPrintTab.setVisible(false);
	}
	
	/**
	 * A null store id falls back to the current store. Seat mode uses a 559-pixel-high window,
	 * which cuts it off just below the plan so the tab table and side buttons are largely out of
	 * view.
	 */
	public void init(int type, Integer storeId) {
		if (storeId == null) {
			storeId = SmokeUtils.getStoreId();
		}
		setTitle("Location Selector");
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setBounds(0,0,1800,1000);
		if (type == SELECTING_SEAT) {
			setBounds(0,0,1800,559);
		}
		contentPane = new HBPanel(new Object());
		contentPane.setPreferredSize(new Dimension(1920,1040));
		setContentPane(contentPane);
		contentPane.setLayout(null);
		
		JScrollPane scrollPaneTabs = new JScrollPane();
		scrollPaneTabs.setBounds(12,531,1554,429);
		getContentPane().add(scrollPaneTabs);
        scrollPaneTabs.getVerticalScrollBar().setPreferredSize(new Dimension(50, Integer.MAX_VALUE));
		tableTabs = new HBTable(Tab.getMetaData(user,this, Tab.MDI_BASIC));
		scrollPaneTabs.setViewportView(tableTabs);
		// Store 1 and store 2 get their own plans; any other store keeps the FloorplanPanelBasic
		// set by the field initializer.
		if (storeId.equals(1)) {
			panel = new SMoKE(); 
		} else if (storeId.equals(2)) {
			panel = new SmokingDog();
		}
		panel.setBounds(130,5,1534,523);
		contentPane.add(panel);
		// Only direct JButton children of the panel are wired; a label such as
		// "<html><center>Window<br>Seat</html>" becomes the action command "Window Seat".
		for (Component component : panel.getComponents()) {
			if (component instanceof JButton) {
				JButton button = ((JButton)component);
				// This text must match the FloorplanPanelBasic button exactly for it to map to
				// "Other".
				if (button.getText().equals("<html><center>Provide<br>Description</html>")) {
					button.setActionCommand("Other");
				} else {
					String simple = button.getText().replace("<html><center>", "").replace("</html>", "").replace("<br>", " ");
					button.setActionCommand(simple);
				}
				if (type == SELECTING_SEAT) {
					button.addActionListener(
						new ActionListener() {
							@Override
							public void actionPerformed(ActionEvent event) {
								buttonPressed(event.getActionCommand());
							}
						}
					);
				} else if (type == OPENING_TABS) {
					button.addActionListener(
						new ActionListener() {
							@Override
							public void actionPerformed(ActionEvent event) {
								loadTabs(event.getActionCommand());
							}
						}
					);
				}
				buttons.put(button.getActionCommand(), button);
			}
		}
		btnOpenSelectTab.setFont(new Font("Tahoma", Font.PLAIN, 24));
		btnOpenSelectTab.addActionListener(
				new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent event) {
						openTab();
					}
				}
		);
		btnOpenSelectTab.setBounds(1576,535,208,94);
		contentPane.add(btnOpenSelectTab);    
		btnViewSplitPrintTab.addActionListener(
				new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent event) {
						viewTab();
					}
				}
		);
		btnViewSplitPrintTab.setFont(new Font("Tahoma", Font.PLAIN, 24));
		btnViewSplitPrintTab.setBounds(1576,913,208,47);
		contentPane.add(btnViewSplitPrintTab);
		
			
		btnChangeTabNameDescription.setVerticalAlignment(SwingConstants.TOP);
		btnChangeTabNameDescription.addActionListener(
			new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					changeTabDetails();
				}
			}
		);
		btnChangeTabNameDescription.setFont(new Font("Tahoma", Font.PLAIN, 24));
		btnChangeTabNameDescription.setBounds(1576,640,208,74);
		contentPane.add(btnChangeTabNameDescription);
		
		HBButton btnNotes = new HBButton("<html><center>Notes</center></html>");
		btnNotes.addActionListener(
			new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					viewTabNotes();
				}
			}
		);
		btnNotes.setFont(new Font("Tahoma", Font.PLAIN, 24));
		btnNotes.setBounds(1576,855,208,47);
		contentPane.add(btnNotes);
		
		HBButton btnSendSMS = new HBButton("<html><center>SMS</center></html>");
		btnSendSMS.addActionListener(
			new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					sendSMS();
				}
			}
		);
		btnSendSMS.setFont(new Font("Tahoma", Font.PLAIN, 24));
		btnSendSMS.setBounds(1576,758,208,47);
		contentPane.add(btnSendSMS);
	}

	/**
	 * Needs a selected tab with an account; the user comes from an access check for the SMS
	 * dialog's function, and a null user or a null callback, as in the seat-picking constructors,
	 * ends the action with no message.
	 */
	protected void sendSMS() {
		HBObject hbo = tableTabs.getSelectedObject();
		if (hbo == null) {
			JOptionPane.showMessageDialog(this, "Must select a tab.");
		} else {
			Tab tab = (Tab)hbo;
			if (tab.getAccountId() != null) {
				HBUser user = SystemAccess.getUser(SystemAccess.getAccessFunctionId(DialogSMSMessageWithCustomer.class));
				if (user != null) {
					if (callback != null) {
						callback.sendSMS(user,tab.getAccountId());
					}
				}
			} else {
				JOptionPane.showMessageDialog(this, "No account associated with Tab.");
			}
		}
	}

	protected void viewTabNotes() {
		HBObject hbo = tableTabs.getSelectedObject();
		if (hbo == null) {
			JOptionPane.showMessageDialog(this, "Must select a tab.");
		} else {
			HBUser user = SystemAccess.getUser(37);
			if (user != null) {
				Tab tab = (Tab)hbo;
				if (callback != null) {
					callback.viewTabNotes(user,tab);
					tableTabs.updateSelectedRow(tab);
				}
			}
		}
	}

	/**
	 * Checks the selected row index rather than the selected object; the row is refreshed after
	 * the callback so edited names show at once.
	 */
	protected void changeTabDetails() {
		if (tableTabs.getSelectedRow() < 0) {
			JOptionPane.showMessageDialog(this, "Must select a tab.");
		} else {
			HBUser user = SystemAccess.getUser(37);
			if (user != null) {
				Tab tab = (Tab)tableTabs.getSelectedObject();
				if (callback != null) {
					callback.changeTabDetails(user,tab);
					tableTabs.updateSelectedRow(tab);
				}
			}
		}
	}

	/**
	 * The tab is reloaded by id with its details before viewing; if no open tab comes back,
	 * nothing is shown.
	 */
	protected void viewTab() {
		HBObject hbo = tableTabs.getSelectedObject();
		if (hbo == null) {
			JOptionPane.showMessageDialog(this, "Must select a tab.");
		} else {
			HBUser user = SystemAccess.getUser(39);
			if (user != null) {
				selectedTab = (Tab)hbo;
				LinkedList<Tab> tabs = SmokeUtils.getDB().loadOpenTabWithDetails(selectedTab.getId(),true,true,true);
				if (tabs.size() > 0) {
					selectedTab = tabs.get(0);
					DialogTabViewer tabViewer = new DialogTabViewer(user,selectedTab,callback);
					tabViewer.setLocationRelativeTo(this);
					tabViewer.setVisible(true);
					// After a change in the viewer, all open tabs are reloaded and regrouped, then
					// the last section filter is reapplied, or all tabs when none was chosen;
					// button labels and borders keep their earlier counts.
					if (tabViewer.isReloadTabsRequired()) {
						Utils.setWaitCursor(this);
						LinkedList<Tab> allTabs = SmokeUtils.getDB().loadOpenTabWithDetails(null,true,false,false);
						buildTabsMap(allTabs);
						loadTabs(seatSelection);
						Utils.setDefaultCursor(this);
					}
				}
			}
		}
	}

	/**
	 * Hiding rather than disposing leaves selectedTab readable by the caller through
	 * getSelectedTab.
	 */
	protected void openTab() {
		HBObject hbo = tableTabs.getSelectedObject();
		if (hbo == null) {
			JOptionPane.showMessageDialog(this, "Must select a tab.");
		} else {
			selectedTab = (Tab)hbo;
			setVisible(false);
		}
	}

	/**
	 * Lists tabs section by section in HashMap order, including tabs whose location matches no
	 * plan button.
	 */
	private void loadAllTabs() {
		tableTabs.clear();
		for (LinkedList<Tab> tabs: this.tabs.values()) {
			for (Tab tab: tabs) {
				tableTabs.addRow(tab);
			}
		}
		Utils.selectFirstRow(tableTabs);
	}

	/**
	 * A null section shows every tab; otherwise the clicked button turns green, the others fall
	 * back to thick or thin by enabled state, and the table shows that section's tabs, or none if
	 * it has no list.
	 */
	protected void loadTabs(String buttonClicked) {
		if (null == buttonClicked) {
			loadAllTabs();
		} else {
			this.seatSelection = buttonClicked;
			for (JButton button : buttons.values()) {
				if (button.getActionCommand().equals(buttonClicked)) {
					button.setBorder(tabSelectedBorder);
					LinkedList<Tab> tabsForSection = tabs.get(buttonClicked);
					tableTabs.clear();
					if (null != tabsForSection) {
						for (Tab tab : tabsForSection) {
							tableTabs.addRow(tab);
						}
					}
					Utils.selectFirstRow(tableTabs);
				} else {
					if (button.isEnabled()) {
						button.setBorder(tabsBorder);
					} else {
						button.setBorder(noTabsBorder);
					}
				}
			}
		}
	}

	/**
	 * "Other" prompts until a non-blank description is entered or the prompt is cancelled; a
	 * description "patio" yields "Other - patio", which buildTabsMap later groups back under
	 * "Other".
	 */
	private void buttonPressed(String actionCommand) {
		if (actionCommand.equals("Other")) {
			String description = "";
			while (description == "") {
				description = JOptionPane.showInputDialog(this, "Describe their location...","Location?",JOptionPane.QUESTION_MESSAGE);
				if (description != null) {
					if (description.trim().length() == 0) {
						description = "";
					}
				}
			}
			// a cancelled prompt leaves no selection and keeps the dialog open
			seatSelection = (description == null) ? null : "Other - " + description;
		} else {
			seatSelection = actionCommand;
		}
		if (seatSelection != null) {
			this.setVisible(false);
		}
	}

	public String getSeatSelection() {
		return seatSelection;
	}
	
	public Tab getSelectedTab() {
		return selectedTab;
	}

	/**
	 * Clearing both results makes a close or Escape read as no choice to the caller.
	 */
	@Override
	protected void close() {
		seatSelection = null;
		selectedTab = null;
		super.close();
	}

	/**
	 * True only when the current store id is 1.
	 */
	public static boolean isCustomAvailable() {
		return SmokeUtils.getStoreId().equals(1);
	}

	/**
	 * A missing property counts as true.
	 */
	public static boolean isAvailable() {
		return SMoKEProperties.getBooleanValueTrueIfMissing("tab_gather_location");
	}

	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent listSelectionEvent, HBObject selectedObject, HBObject newSelectedObject) {
	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
	}

	/**
	 * Double-clicking a row acts like the Open/Select button.
	 */
	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		openTab();
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
	}
}
