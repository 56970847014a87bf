/*
 * Shows an admin dialog listing SMS store status records in a table, filtered by whether a number
 * is linked, and lets the admin change selected stores through the table's popup menu. Three
 * toggle buttons mirror global SMS module properties: their starting state is read through
 * PropertiesRestAPI, and each click writes the button's state back through the global database
 * access. The constructor always builds the fixed-position layout, but only with a non-null user
 * does it create the table, menu and toggles and load rows. Menu actions change the selected row
 * objects in place and refresh those rows by id, while load refills the whole table.
 */
package com.solvitor.hellasbae.systemmanager.gui;

import com.solvitor.modules.apiProperties.PropertiesRestAPI;
import com.solvitor.modules.smsModule.data.SmsStoreStatus;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessGlobal;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.callbacks.CallbackRefreshAfterDateChange;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBButtonGroupForRadioButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBRadioButton;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogDoubleInput;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;

import org.apache.commons.lang.BooleanUtils;
import org.joda.time.DateTime;

/**
 * Receives table events through CallbackHBTable, where a double click reopens the table, and date
 * changes through CallbackRefreshAfterDateChange, which trigger a reload.
 */
public class DialogSMS_ADMIN_StoreStatus extends SMoKEDialogWithEscape implements CallbackHBTable, CallbackRefreshAfterDateChange {

	private static final long serialVersionUID = -8400824268009282982L;

	private HBPanel contentPane;

	public static void main(String...v) {
		
		// Opens the dialog standalone with a user obtained from SystemAccess, so setupGUI runs and
		// rows are loaded.
		new DialogSMS_ADMIN_StoreStatus(SystemAccess.getKosta()).setVisible(true);
	}

	/**
	 * Field initializers run before the constructor body, so dbG and the widgets below already
	 * exist when buildGUI and setupGUI use them.
	 */
	private DatabaseAccessGlobal dbG = SmokeUtils.getDatabaseGlobal();
	private HBTable table;

	/**
	 * Groups the three filter radios; each radio's id becomes the filter value in load.
	 */
	private HBButtonGroupForRadioButton bgRegistered = new HBButtonGroupForRadioButton();
	private HBRadioButton rdNumberLinkedTrue = new HBRadioButton("Number Linked");
	private HBRadioButton rdNumberLinkedFalse = new HBRadioButton("Number Not Linked");
	private HBRadioButton rdNumberLinkedAll = new HBRadioButton("Everyone");

	private HBLabel lblCustomerList = new HBLabel("SMS Stores");
	private HBButton btnEdit = new HBButton("*");
	private JScrollPane spTable = new JScrollPane();
	private HBLabel lblListCount = new HBLabel("0 Stores");
	private HBPanel pCompletelyEnrolled = new HBPanel("Completely Enrolled", true, true);
	private HBButton btnSmsModuleSendingMessages = new HBButton("Sending<br>Messages");
	private HBButton btnSmsModuleSendingCampaigns = new HBButton("Sending<br>Campaigns");
	private HBButton btnSmsModuleEnabled = new HBButton("SMS Module<br>Enabled");

	public DialogSMS_ADMIN_StoreStatus(HBUser user) {
		// setupGUI needs the table to exist, so it is skipped for a null user; the dialog then
		// shows only the static layout.
		super(user);
		buildGUI();
		if(user != null) {
			setupGUI();
		}
	}

	private void smsModuleEnable() {
		setProperty(btnSmsModuleEnabled, "MODULE_MESSAGE_1_ENABLED");
	}

	private void smsModuleSendingMessages() {
		setProperty(btnSmsModuleSendingMessages, "MODULE_MESSAGE_2_ALLOWED_SENDING");
	}

	private void smsModuleSendingCampaigns() {
		setProperty(btnSmsModuleSendingCampaigns, "MODULE_MESSAGE_3_ALLOWED_SENDING_CAMPAIGNS");
	}

	//Stores the button's switched state as the global property
	private void setProperty(HBButton b, String propName) {
		// Saves whatever switched state the button reports at the time of the click, so the stored
		// property follows the button's state.
		dbG.setProperty(propName, b.isSwitched());
	}

	protected void campaignEdit() {
		// Replaces the table's metadata with a fresh MDI_BASIC set; load then clears the table and
		// refills it from the database.
		table.rebuild(SmsStoreStatus.getMetaData(user, this, SmsStoreStatus.MDI_BASIC));
		load();
	}

	private void setupGUI() {
		// A null id makes load apply no filter. True maps to 1 and false to 0, which
		// BooleanUtils.toBooleanObject turns back into TRUE and FALSE.
		rdNumberLinkedAll.setId(null);
		rdNumberLinkedTrue.setId(BooleanUtils.toIntegerObject(true));
		rdNumberLinkedFalse.setId(BooleanUtils.toIntegerObject(false));

		bgRegistered.add(rdNumberLinkedTrue);
		bgRegistered.add(rdNumberLinkedFalse);
		bgRegistered.add(rdNumberLinkedAll);

		// Selecting "Everyone" before the first load makes the initial list unfiltered.
		rdNumberLinkedAll.setSelected(true);

		// The table must exist before addMenuItems, which appends to its popup menu.
		table = new HBTable(SmsStoreStatus.getMetaData(user, this, SmsStoreStatus.MDI_BASIC));
		spTable.setViewportView(table);

		addMenuItems();

		// Each flag defaults to false when the property can't be read, so the buttons start
		// switched off.
		boolean MODULE_MESSAGE_1_ENABLED = PropertiesRestAPI
				.getGlobalPropertyAsBoolean("MODULE_MESSAGE_1_ENABLED", false);
		boolean MODULE_MESSAGE_2_ALLOWED_SENDING = PropertiesRestAPI
				.getGlobalPropertyAsBoolean("MODULE_MESSAGE_2_ALLOWED_SENDING", false);
		boolean MODULE_MESSAGE_3_ALLOWED_SENDING_CAMPAIGNS = PropertiesRestAPI
				.getGlobalPropertyAsBoolean("MODULE_MESSAGE_3_ALLOWED_SENDING_CAMPAIGNS", false);

		// The switched look is configured before the initial states are applied below.
		btnSmsModuleSendingCampaigns.setSwitchedButton(Constants.RED, true);
		btnSmsModuleSendingMessages.setSwitchedButton(Constants.RED, true);
		btnSmsModuleEnabled.setSwitchedButton(Constants.RED, true);

		btnSmsModuleEnabled.setSwitched(MODULE_MESSAGE_1_ENABLED);
		btnSmsModuleSendingMessages.setSwitched(MODULE_MESSAGE_2_ALLOWED_SENDING);
		btnSmsModuleSendingCampaigns.setSwitched(MODULE_MESSAGE_3_ALLOWED_SENDING_CAMPAIGNS);

		load();
	}

	private void addMenuItems() {

		// Each menu item delegates to a method that acts on the rows selected when it is clicked.
		JMenuItem menuAdjustMPS = new JMenuItem("Adjust MPS");
		menuAdjustMPS.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				adjustMPS();
			}
		});
		table.appendMenuItem(menuAdjustMPS);

		JMenuItem menuToggleAllowSMS = new JMenuItem("Toggle Allow SMS");
		menuToggleAllowSMS.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				toggleAllowSMS();
			}
		});
		table.appendMenuItem(menuToggleAllowSMS);

		JMenuItem menuToggleAllowSMSCampaign = new JMenuItem("Toggle Allow SMS Campaign");
		menuToggleAllowSMSCampaign.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				toggleAllowSMSCampaign();
			}
		});
		table.appendMenuItem(menuToggleAllowSMSCampaign);

		
		JMenuItem menuGenerateToroApiKey = new JMenuItem("Generate TORO API Key");
		menuGenerateToroApiKey.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				generateToroAPIKey();
			}
		});
		table.appendMenuItem(menuGenerateToroApiKey);
		
	}

	protected void adjustMPS() {
		// The values 0.5, 0.0 and 5.0 are passed to the input dialog; its modal display blocks
		// until the user answers.
		DialogDoubleInput d = new DialogDoubleInput(user, "What is the MPS?", 0.5, null, 0.0, 5.0);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		//Returns null if cancelled
		Double mps = d.getInputtedDouble();

		if(mps != null) {
			// An empty selection gives an empty list, so no row is changed.
			ArrayList<SmsStoreStatus> srss = this.getSmsStoreStatuss();

			for(SmsStoreStatus srs : srss) {
				// The same MPS value is applied to every selected store, and each row is redrawn
				// by its id.
				srs.setMPS(mps);
				this.table.updateRowWithId(srs.getId(), srs);
			}
		}
	}

	protected void toggleAllowSMS() {
		ArrayList<SmsStoreStatus> srss = this.getSmsStoreStatuss();

		for(SmsStoreStatus srs : srss) {
			// Each selected store flips its own flag, so a mixed selection stays mixed with every
			// value inverted.
			srs.toggleAllowSMS();
			this.table.updateRowWithId(srs.getId(), srs);
		}
	}
	protected void toggleAllowSMSCampaign() {
		ArrayList<SmsStoreStatus> srss = this.getSmsStoreStatuss();

		// Asked once, before the loop, and the one answer is passed to every selected store's
		// toggle.
		boolean adjustMPS = Utils.getUserResponseYesTrueOrNoFalse(this, "Adjust MPS?", "Do you want the MPS Adjusted too?<br><br>ON => 5 MPS<br>OFF =>.5 MPS");

		for(SmsStoreStatus srs : srss) {
			srs.toggleAllowSMSCampaign(adjustMPS);
			this.table.updateRowWithId(srs.getId(), srs);
		}
	}
	
	protected void generateToroAPIKey() {
		ArrayList<SmsStoreStatus> srss = this.getSmsStoreStatuss();

		for(SmsStoreStatus srs : srss) {
			// Decided per store: stores with no key get one without prompting, and stores that
			// have a key are regenerated only after both prompts succeed.
			boolean generate = false;
			//If no key, generate it
			if(srs.getToroApiKey() == null) {
				generate = true;
			}else {
				//If there is a key, ask the user whether to replace it
				boolean generateNewkey = Utils.getUserResponseYesTrueOrNoFalse(this, "Generate New Key?", srs.getStoreName() + "<br><br>Store already has a key.<br><br>Do you want to generate a new one?");

				if(generateNewkey) {
					//Only regenerate when the right hornet number is entered
					String hornet = Utils.getUserResponseText(this, "?", "Hornet #?");
					
					// The null check covers a cancelled text prompt; any other text leaves the
					// existing key in place.
					if(hornet != null && hornet.equals("22")) {
						generate = true;
					}
					
				}
			}
			
			if(generate) {
				// Only stores marked for generation get a new key and a row refresh; the others
				// stay as they were.
				srs.generateToroApiKey("22");
				this.table.updateRowWithId(srs.getId(), srs);
			}
		}
	}
	
	private ArrayList<SmsStoreStatus> getSmsStoreStatuss() {
		ArrayList<SmsStoreStatus> srss = new ArrayList<SmsStoreStatus>();

		LinkedList<HBObject> hbos = this.table.getSelectedObjects();

		// Shows the error and still returns the empty list, so callers loop zero times rather than
		// failing.
		if(hbos == null || hbos.size() == 0) {
			Utils.showMessageError("Must select a row.");
		}else {
			for(HBObject hbo : hbos) {
				// The cast holds because load adds only SmsStoreStatus objects to this table.
				SmsStoreStatus srs = (SmsStoreStatus) hbo;
				srss.add(srs);
			}
		}
		return srss;
	}
	private void load() {
		// Clearing first keeps repeated loads, from radio clicks, edits or date changes, from
		// duplicating rows.
		table.clear();

		Boolean registeredFilter = null;

		// Maps the selected radio to the filter: "Everyone" gives null and no filter, "Number
		// Linked" gives 1 and TRUE, "Number Not Linked" gives 0 and FALSE.
		Integer registered = bgRegistered.getSelectedButtonId();

		if(registered != null) {
			registeredFilter = BooleanUtils.toBooleanObject(registered);
		}

		HashMap<Integer, SmsStoreStatus> srss = dbG.smsStoreStatusGetAll(registeredFilter);

		// Rows follow the HashMap's iteration order, not an order by id.
		for(SmsStoreStatus srs : srss.values()) {
			table.addRow(srs);
		}
		// Counts rows actually in the table, so three loaded stores show "3 Stores".
		lblListCount.setText(table.getRowCount() + " Stores");
	}

	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject,
			HBObject selectedCellObject) {
		//No code needed here

	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		//No code needed here
	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		campaignEdit();
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
		//No code needed here
	}

	@Override
	public void datesWereChanged(int id, DateTime newDateTime) {
		// The id and new date are ignored; any date change simply reloads with the current filter.
		load();
	}

	private void buildGUI() {
		this.setTitle("SMS Stores");
		setBounds(0, 0, 1900, 1000);
		contentPane = new HBPanel(new Object());
		setContentPane(contentPane);		
		// With a null layout, every component is placed by the absolute bounds set below, sized
		// for the 1900 by 1000 dialog.
		contentPane.setLayout(null);

		spTable.setBounds(22, 104, 1836, 832);
		contentPane.add(spTable);

		lblCustomerList.setFont(new Font("Tahoma", Font.PLAIN, 40));
		lblCustomerList.setBounds(22, 22, 309, 62);
		contentPane.add(lblCustomerList);

		btnEdit.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				campaignEdit();
			}
		});
		btnEdit.setFontSize(50);
		btnEdit.setBorderWidth(2);
		btnEdit.setBounds(1787, 13, 71, 71);
		contentPane.add(btnEdit);

		HBButton button = new HBButton("Close");
		button.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		button.setBorderWidth(2);
		button.setBounds(1625, 22, 152, 71);
		contentPane.add(button);

		btnSmsModuleEnabled.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				smsModuleEnable();
			}
		});
		btnSmsModuleEnabled.setBounds(363, 22, 223, 66);
		contentPane.add(btnSmsModuleEnabled);


		lblListCount.setFont(new Font("Tahoma", Font.PLAIN, 14));
		lblListCount.setBounds(22, 82, 293, 23);
		contentPane.add(lblListCount);

		pCompletelyEnrolled.setBounds(1458, 10, 159, 83);
		// The radios use a null layout too, so their bounds are relative to this panel, not to the
		// dialog.
		pCompletelyEnrolled.setLayout(null);

		contentPane.add(pCompletelyEnrolled);
		rdNumberLinkedTrue.setBounds(6, 17, 147, 19);
		pCompletelyEnrolled.add(rdNumberLinkedTrue);
		rdNumberLinkedFalse.setBounds(6, 37, 147, 19);
		pCompletelyEnrolled.add(rdNumberLinkedFalse);
		rdNumberLinkedAll.setBounds(6, 57, 147, 19);
		pCompletelyEnrolled.add(rdNumberLinkedAll);

		btnSmsModuleSendingMessages.setBounds(596, 22, 223, 66);
		contentPane.add(btnSmsModuleSendingMessages);

		btnSmsModuleSendingCampaigns.setBounds(829, 22, 223, 66);
		contentPane.add(btnSmsModuleSendingCampaigns);

		// Each filter radio reloads on click, so the list follows the selected filter at once.
		rdNumberLinkedAll.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				load();
			}
		});

		rdNumberLinkedFalse.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				load();
			}
		});

		rdNumberLinkedTrue.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				load();
			}
		});

		btnSmsModuleSendingCampaigns.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				smsModuleSendingCampaigns();
			}
		});
		btnSmsModuleSendingMessages.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				smsModuleSendingMessages();
			}
		});



	}

}
