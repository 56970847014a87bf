/*
 * Edits the settings for the periodic SMS store report: which sales figures it contains, how often
 * and how it is sent, and which users receive it. The constructor builds the layout, then, when
 * given a non-null user, reads the report's message type and stored properties into the controls
 * and loads the recipients into the table. Recipients are held in the message type's user map.
 * Adding users replaces that map and reloads the table, while removing only drops a table row.
 * save writes the properties, pushes the table's users into the message type and stores it. Both
 * closing and Send Now go through save.
 */
package com.solvitor.smoke.pos.gui.dialogs.report;

import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.common.messaging.MessageType;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBButtonGroupForRadioButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBRadioButton;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.reporting.StoreReportPeriodic;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.DialogSelectEmployeeList;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

/**
 * Implements CallbackHBTable so the users table reports selection changes back here, which is what
 * enables the remove button.
 */
public class DialogStoreReportPeriodicSettings  extends SMoKEDialogWithEscape  implements CallbackHBTable{
	
	private static final long serialVersionUID = -3067709354904947253L;
	private MessageType messageType = null;
	/**
	 * Session value the message type held when the dialog opened; save keeps it unless it was null
	 * or the SMS-module marker.
	 */
	private Integer sessionToUse = null;
	private HBPanel contentPanel = new HBPanel(new Object());
	private HBButton btnSave;
	private HBTable tableUsers;
	/**
	 * Created with the field and disabled in buildGUI until a table row is selected.
	 */
	private HBButton btnRemove = new HBButton(Integer.valueOf(3));
	/**
	 * Count fields for the three ranked sections; each becomes required only while its checkbox is
	 * ticked (see setRequired).
	 */
	private HBTextField txtTopSellingBrandsCount = new HBTextField("Top Selling Brand Count", (Integer) null, 100, false, false, true);
	private HBTextField txtTopSellingItemsCount = new HBTextField("Top Selling Items Count", (Integer) null, 100, false, false, true);
	private HBTextField txtLatestTransactionCount = new HBTextField("Latest Transaction Count", (Integer) null, 100, false, false, true);
	private HBCheckBox cbSalesRetail = new HBCheckBox("Sales Retail");
	private HBCheckBox cbSalesOnline = new HBCheckBox("Sales Online");
	private HBCheckBox cbSalesWholesale = new HBCheckBox("Sales Wholesale");
	private HBCheckBox cbOpenTabs = new HBCheckBox("Open Tabs");
	private HBCheckBox cbSalesTotal = new HBCheckBox("Sales Total");
	private HBCheckBox cbTips = new HBCheckBox("Tips");
	private HBCheckBox cbTransactionCount = new HBCheckBox("Transaction Count");
	private HBCheckBox cbTransactionAverage = new HBCheckBox("Transaction Average");
	private HBCheckBox cbBreakoutByPaymentType = new HBCheckBox("Breakout by Payment Type");
	private HBCheckBox cbTopSellingBrands = new HBCheckBox("Top Selling Brands for Day");
	private HBCheckBox cbTopSellingItems = new HBCheckBox("Top Selling Items for Day");
	private HBCheckBox cbLatestTransactions = new HBCheckBox("Latest Transactions");
	/**
	 * Minutes between reports, per the label placed beside it in buildGUI.
	 */
	private HBTextField txtFrequency = new HBTextField("Sales Report Frequency", 0, 9999, true, false, true);
	private HBRadioButton  rdSendAsOneMessage = new HBRadioButton("One Message (Sometimes gets blocked by provider)");
	private HBRadioButton  rdSendAsSeveralMessages = new HBRadioButton("Several Messages (140 Characters Each)");
	private HBCheckBox cbSendAtStartup = new HBCheckBox("Send at startup of system");
	private HBRadioButton rdSendFromTOROEmail = new HBRadioButton("<html>Send from pos-mail.example Email for free.<br>(Sometimes gets blocked by carrier)");
	private HBRadioButton rdSendFromTwilio = new HBRadioButton("<html>Send from Store SMS Module<br>(SMS Fees Apply. Less likely to get blocked by carrier)");
	/**
	 * One group picks a single message or several; the other picks the email or store SMS module
	 * route. The first group is disabled while the SMS module is chosen.
	 */
	private HBButtonGroupForRadioButton groupSingleMultiMessage = new HBButtonGroupForRadioButton();
	private HBButtonGroupForRadioButton groupMessageSessionToUse = new HBButtonGroupForRadioButton();
	
	public DialogStoreReportPeriodicSettings(HBUser user) {
		// buildGUI runs before the null check, so the layout and tableUsers exist even without a
		// user; loadUsers below depends on tableUsers.
		super(user);
		buildGUI();
		
		if(user != null) {
			this.messageType = SMoKEMetaData.getMessageTypePeriodicStoreReport();
			// Captured once here; save compares against this original value, not against what it
			// writes.
			sessionToUse = messageType.getSessionToUse();
			groupSingleMultiMessage.add(rdSendAsOneMessage);
			groupSingleMultiMessage.add(rdSendAsSeveralMessages);
			
			// Defaults to one message when the property is missing.
			boolean sendAsOneMessage = SMoKEProperties.getBooleanValueTrueIfMissing("PROPERTY_STORE_REPORT_PERIODIC_SALES_SEND_AS_ONE_MESSAGE");
			rdSendAsOneMessage.setSelected(sendAsOneMessage);
			rdSendAsSeveralMessages.setSelected(!sendAsOneMessage);
			
			groupMessageSessionToUse.add(rdSendFromTOROEmail);
			groupMessageSessionToUse.add(rdSendFromTwilio);
			
			// -99 is the session value tied to the store SMS module radio button; any other value
			// selects the email option.
			if(messageType.getSessionToUse() == -99) {
				rdSendFromTwilio.setSelected(true);
				rdSendFromTOROEmail.setSelected(false);
			}else {
				rdSendFromTwilio.setSelected(false);
				rdSendFromTOROEmail.setSelected(true);
			}
			// Called once directly because the listener added below only fires on later clicks.
			updateEnabled();
			
			groupMessageSessionToUse.addActionListenerToAll(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					updateEnabled();
				}
			});
			
			// These boxes are bound to property keys here; save itself writes only the send-as-one
			// flag, the counts, the frequency and the message type.
			this.cbSendAtStartup.setProperty("PROPERTY_STORE_REPORT_PERIODIC_SEND_AT_STARTUP", true);
			this.cbSalesRetail.setProperty("PROPERTY_STORE_REPORT_PERIODIC_SALES_RETAIL", true);
			this.cbSalesOnline.setProperty("PROPERTY_STORE_REPORT_PERIODIC_SALES_ONLINE", true);
			this.cbSalesWholesale.setProperty("PROPERTY_STORE_REPORT_PERIODIC_SALES_WHOLESALE", true);
			this.cbOpenTabs.setProperty("PROPERTY_STORE_REPORT_PERIODIC_OPEN_TABS", true);
			this.cbSalesTotal.setProperty("PROPERTY_STORE_REPORT_PERIODIC_SALES_TOTAL", true);
			this.cbTips.setProperty("PROPERTY_STORE_REPORT_PERIODIC_TIPS", true);
			this.cbTransactionCount.setProperty("PROPERTY_STORE_REPORT_PERIODIC_TRANSACTION_COUNT", true);
			this.cbTransactionAverage.setProperty("PROPERTY_STORE_REPORT_PERIODIC_TRANSACTION_AVERAGE", true);
			this.cbBreakoutByPaymentType.setProperty("PROPERTY_STORE_REPORT_PERIODIC_BREAKOUT_BY_PAYMENT_TYPE", true);
			
			this.cbTopSellingBrands.setProperty("PROPERTY_STORE_REPORT_PERIODIC_TOP_SELLING_BRANDS", true);
			this.cbTopSellingItems.setProperty("PROPERTY_STORE_REPORT_PERIODIC_TOP_SELLING_ITEMS", true);
			this.cbLatestTransactions.setProperty("PROPERTY_STORE_REPORT_PERIODIC_LATEST_TRANSACTIONS", true);
			// Each count falls back to 5 when its property is missing.
			this.txtTopSellingBrandsCount.setObject(SMoKEProperties.getIntegerValueSpecifyValueIfMissing("PROPERTY_STORE_REPORT_PERIODIC_TOP_SELLING_BRANDS_COUNT", 5));
			this.txtTopSellingItemsCount.setObject(SMoKEProperties.getIntegerValueSpecifyValueIfMissing("PROPERTY_STORE_REPORT_PERIODIC_TOP_SELLING_ITEMS_COUNT", 5));
			this.txtLatestTransactionCount.setObject(SMoKEProperties.getIntegerValueSpecifyValueIfMissing("PROPERTY_STORE_REPORT_PERIODIC_LATEST_TRANSACTIONS_COUNT", 5));

			Integer frequency = SMoKEProperties.getIntegerValueSpecifyValueIfMissing("notification_frequency", 30);
			// A missing or null frequency is replaced by 30 and written back; a stored 0 is kept,
			// since the hint says 0 turns notifications off.
			if(frequency == null) {
				frequency = 30;
				SMoKEProperties.setValue("notification_frequency", frequency);
			}
			this.txtFrequency.setObject(frequency);
			
			// Re-evaluated on each toggle so a count is demanded only while its section is ticked.
			this.cbTopSellingBrands.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					setRequired(cbTopSellingBrands, txtTopSellingBrandsCount);
				}
			});
			
			this.cbTopSellingItems.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					setRequired(cbTopSellingItems, txtTopSellingItemsCount);
				}
			});
			
			this.cbLatestTransactions.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					setRequired(cbLatestTransactions, txtLatestTransactionCount);
				}
			});
			// Applied once now to match the loaded checkbox states, since the listeners only react
			// to later clicks.
			setRequired(cbTopSellingBrands, txtTopSellingBrandsCount);
			setRequired(cbTopSellingItems, txtTopSellingItemsCount);
			setRequired(cbLatestTransactions, txtLatestTransactionCount);
			
			
			// Fills the table from the message type's stored users, so it must come after
			// messageType is assigned.
			loadUsers();
		}
		
		
	}
	
	/**
	 * Choosing the SMS module disables the one/several message choice, and choosing email
	 * re-enables it; the radio selection itself is left unchanged.
	 */
	private void updateEnabled() {
		if(rdSendFromTwilio.isSelected()) {
			groupSingleMultiMessage.setEnabled(false);
		}else {
			groupSingleMultiMessage.setEnabled(true);
		}
	}
	
	/**
	 * Makes the count field required exactly when its checkbox is selected; txt must be the count
	 * for cb's section.
	 */
	protected void setRequired(HBCheckBox cb, HBTextField txt) {
		txt.setRequireValue(cb.isSelected());
	}
	
	/**
	 * 
	 * @return true if no errors occurred, false if there were errors
	 */
	protected boolean save(boolean closeWindow) {
		// success becomes true only after the message type is stored and the metadata reloaded; an
		// ExceptionSaveProblem thrown anywhere in the block leaves it false and shows the error.
		boolean success = false;
		try {
			// The send-as-one flag is stored even when the SMS module is chosen and those radios
			// are disabled.
			SMoKEProperties.setValue("PROPERTY_STORE_REPORT_PERIODIC_SALES_SEND_AS_ONE_MESSAGE", Boolean.valueOf(rdSendAsOneMessage.isSelected()));
			SMoKEProperties.setValue("notification_frequency", txtFrequency.validateInteger());
			SMoKEProperties.setValue("PROPERTY_STORE_REPORT_PERIODIC_TOP_SELLING_BRANDS_COUNT", txtTopSellingBrandsCount.validateInteger());
			SMoKEProperties.setValue("PROPERTY_STORE_REPORT_PERIODIC_TOP_SELLING_ITEMS_COUNT", txtTopSellingItemsCount.validateInteger());
			SMoKEProperties.setValue("PROPERTY_STORE_REPORT_PERIODIC_LATEST_TRANSACTIONS_COUNT", txtLatestTransactionCount.validateInteger());
			// Example: with the SMS module chosen the session becomes -99. With email chosen and
			// an original session of -99 or none, it becomes -4. With email chosen and any other
			// original session, the message type's session is left untouched.
			if(rdSendFromTwilio.isSelected()) {
				messageType.setSessionToUse(-99);
			}else if(sessionToUse == null || sessionToUse == -99) {
				messageType.setSessionToUse(-4);
			}
			// Recipients come from the table rows, so removals made in the table take effect here.
			messageType.setUsers(getUsers());
			messageType.updateOrInsert(SmokeUtils.getDB());
			// Refreshes the metadata's message types after the database write.
			SMoKEMetaData.reloadMessageTypes();
			success = true;
			// Only reached after a successful save, so a failed save never closes the dialog.
			if(closeWindow) {
				super.close();
			}
		} catch (ExceptionSaveProblem e) {
			Utils.showMessageError(e);
		}
		return success;
		
	}

	/**
	 * Keyed by user id in table row order. If two rows share an id, the later row's user replaces
	 * the earlier one but keeps the earlier position.
	 */
	private LinkedHashMap<Integer, HBUser> getUsers(){
		LinkedHashMap<Integer, HBUser> users = new LinkedHashMap<Integer, HBUser>();
		for(HBObject hbo : tableUsers.getObjects()) {
			HBUser u = (HBUser) hbo;
			users.put(u.getId(), u);
		}
		return users;
	}
	
	/**
	 * The Save button calls this, so closing always attempts save(true), and the window closes
	 * only when that save succeeds.
	 */
	@Override
	protected void close() {
		save(true);
		
	}
	
	/**
	 * Lays out every control with absolute bounds on null layouts inside a fixed 1159 by 618
	 * window; it reads no settings, which the constructor loads afterwards.
	 */
	private void buildGUI() {
		setBounds(1, 1, 1159, 618);
		setContentPane(contentPanel);
		contentPanel.setLayout(null);
		
		btnSave = new HBButton("Save");
		btnSave.setFont(new Font("Tahoma", Font.PLAIN, 30));
		btnSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		btnSave.setBounds(826, 421, 297, 75);
		contentPanel.add(btnSave);
		
		HBLabel label_2 = new HBLabel("SMS Periodic Store Report Settings");
		label_2.setFontSize(50);
		label_2.setHorizontalAlignment(SwingConstants.CENTER);
		label_2.setBounds(26, 11, 1052, 61);
		contentPanel.add(label_2);
		
		HBButton btnClose_1 = new HBButton("Send Now");
		btnClose_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				send(); 
			}
		});
		btnClose_1.setFont(new Font("Tahoma", Font.PLAIN, 30));
		btnClose_1.setBounds(521, 421, 295, 75);
		contentPanel.add(btnClose_1);
		
		HBPanel panel = new HBPanel("Periodic Sales Messages", true);
		panel.setLayout(null);
		panel.setBounds(26, 83, 485, 97);
		contentPanel.add(panel);
		
		HBLabel lblMinutesLabel = new HBLabel(true, true, "Message<br>Frequency");
		lblMinutesLabel.setVerticalAlignment(SwingConstants.TOP);
		lblMinutesLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblMinutesLabel.setBounds(10, 21, 74, 41);
		panel.add(lblMinutesLabel);
		txtFrequency.setFont(new Font("Tahoma", Font.PLAIN, 30));
		txtFrequency.setBounds(95, 21, 85, 32);
		panel.add(txtFrequency);
		
		HBLabel lblMinutes = new HBLabel("Minutes");
		lblMinutes.setVerticalAlignment(SwingConstants.BOTTOM);
		lblMinutes.setHorizontalAlignment(SwingConstants.LEFT);
		lblMinutes.setFont(new Font("Tahoma", Font.PLAIN, 20));
		lblMinutes.setBounds(185, 21, 78, 32);
		panel.add(lblMinutes);
		
		HBLabel lblMinutes_1 = new HBLabel(true, "<center>Set to 0 if you don't want notifications");
		lblMinutes_1.setFontColorToYellow();
		lblMinutes_1.setHorizontalAlignment(SwingConstants.CENTER);
		lblMinutes_1.setBounds(273, 21, 202, 32);
		panel.add(lblMinutes_1);
		
		
		cbSendAtStartup.setBounds(10, 67, 224, 23);
		panel.add(cbSendAtStartup);
		
		HBPanel panel_1 = new HBPanel("Users Receiving This Report", true);
		panel_1.setLayout(null);
		panel_1.setBounds(26, 191, 485, 134);
		contentPanel.add(panel_1);
		
		JScrollPane scrollPane_1 = new JScrollPane();
		scrollPane_1.setBounds(14, 24, 401, 99);
		panel_1.add(scrollPane_1);
		
		// Passing this as the callback routes row selection to doSomethingWhenTableIsSelected.
		tableUsers = new HBTable(HBUser.getMetaData(user, this, HBUser.MDI_WITH_SEND_REPORTS));
		scrollPane_1.setViewportView(tableUsers);
		
		HBButton btnAdd = new HBButton(Integer.valueOf(1));
		btnAdd.setBounds(425, 24, 45, 45);
		panel_1.add(btnAdd);
		btnAdd.setFontSize(35);
		btnRemove.setBounds(425, 78, 45, 45);
		panel_1.add(btnRemove);
		btnRemove.setFontSize(35);
		// Turned on by the table selection callback.
		btnRemove.setEnabled(false);
		
		HBPanel panel_2 = new HBPanel("Message Contents", true);
		panel_2.setLayout(null);
		panel_2.setBounds(521, 83, 602, 242);
		contentPanel.add(panel_2);
		
		
		
		this.cbSalesRetail.setBounds(18, 25, 224, 23);
		panel_2.add(this.cbSalesRetail);
		
		
		this.cbSalesOnline.setBounds(18, 51, 224, 23);
		panel_2.add(this.cbSalesOnline);
		
		
		this.cbSalesWholesale.setBounds(18, 77, 224, 23);
		panel_2.add(this.cbSalesWholesale);
		
		
		this.cbOpenTabs.setBounds(18, 103, 224, 23);
		panel_2.add(this.cbOpenTabs);
		
		
		this.cbSalesTotal.setBounds(18, 129, 224, 23);
		panel_2.add(this.cbSalesTotal);
		
		this.cbTips.setBounds(18, 181, 224, 23);
		panel_2.add(this.cbTips);

		this.cbTransactionCount.setBounds(318, 25, 224, 23);
		panel_2.add(this.cbTransactionCount);
		
		
		this.cbTransactionAverage.setBounds(318, 51, 224, 23);
		panel_2.add(this.cbTransactionAverage);
		
		
		// Indented relative to the other left-column boxes and placed between Sales Total and
		// Tips.
		this.cbBreakoutByPaymentType.setBounds(41, 155, 201, 23);
		panel_2.add(this.cbBreakoutByPaymentType);
		
		this.cbTopSellingBrands.setBounds(318, 100, 212, 23);
		panel_2.add(this.cbTopSellingBrands);
		
		
		this.cbTopSellingItems.setBounds(318, 126, 212, 23);
		panel_2.add(this.cbTopSellingItems);
		
		this.cbLatestTransactions.setBounds(318, 152, 212, 23);
		panel_2.add(this.cbLatestTransactions);
		
		
		this.txtTopSellingBrandsCount.setBounds(532, 103, 53, 20);
		panel_2.add(this.txtTopSellingBrandsCount);
		txtTopSellingBrandsCount.setHorizontalAlignment(SwingConstants.CENTER);
		
		
		this.txtTopSellingItemsCount.setBounds(532, 129, 53, 20);
		panel_2.add(this.txtTopSellingItemsCount);
		txtTopSellingItemsCount.setHorizontalAlignment(SwingConstants.CENTER);

		this.txtLatestTransactionCount.setBounds(532, 155, 53, 20);
		panel_2.add(this.txtLatestTransactionCount);
		txtLatestTransactionCount.setHorizontalAlignment(SwingConstants.CENTER);
		
		
		HBLabel lblNewLabel = new HBLabel("Quantity");
		lblNewLabel.setBounds(520, 77, 72, 20);
		panel_2.add(lblNewLabel);
		lblNewLabel.setHorizontalAlignment(SwingConstants.CENTER);

		HBPanel panel_1_1 = new HBPanel("How to send messages", true);
		panel_1_1.setLayout(null);
		panel_1_1.setBounds(26, 336, 485, 160);
		contentPanel.add(panel_1_1);
		
		// These radios are added to their button groups in the constructor, and only when a user
		// is given.
		rdSendAsOneMessage.setBounds(45, 62, 361, 23);
		panel_1_1.add(rdSendAsOneMessage);
		
		rdSendAsSeveralMessages.setBounds(45, 88, 291, 23);
		panel_1_1.add(rdSendAsSeveralMessages);
		
		rdSendFromTOROEmail.setVerticalAlignment(SwingConstants.TOP);
		rdSendFromTOROEmail.setBounds(19, 20, 330, 39);
		panel_1_1.add(rdSendFromTOROEmail);
		
		
		rdSendFromTwilio.setVerticalAlignment(SwingConstants.TOP);
		rdSendFromTwilio.setBounds(19, 114, 411, 39);
		panel_1_1.add(rdSendFromTwilio);
		btnRemove.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				userRemove();
			}
		});
		btnAdd.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				userAdd();
			}
		});
	}
	

	/**
	 * Shows an error when no row is selected. Removal only changes the table; the message type
	 * gets the new list when save reads the rows.
	 */
	protected void userRemove() {
		HBObject hbo = tableUsers.getSelectedObject();
		if(hbo == null) {
			Utils.showMessageError("Must select a User.");
		}else {
			HBUser u = (HBUser) hbo;
			if(Utils.getUserResponseYesTrueOrNoFalse(this, "Are you sure?", "Are you sure you want to remove " + u + " from receiving these reports?")) {
				tableUsers.removeSelectedRow();
			}
		}
		
	}

	/**
	 * Saves without closing first and sends only if that save succeeded, so the report is sent
	 * with the settings just stored.
	 */
	protected void send() {
		if(save(false)) {
			StoreReportPeriodic.send(false);
		}
		
	}

	protected void userAdd() {
		// The picker is seeded with the users currently in the table.
		DialogSelectEmployeeList d = new DialogSelectEmployeeList(user, null, false, "Who do you want to receive this report?", getUsersAsHashSet(), null);
		d.setLocationRelativeTo(this);
		d.setVisible(true); // modal so code will stop here until it's closed
		// The picker's result becomes the whole recipient list, so users not kept in the picker
		// drop out.
		LinkedHashSet<HBUser> users = d.getUsersLocal();
		LinkedHashMap<Integer, HBUser> usersMap = new LinkedHashMap<Integer, HBUser>();
		StringBuffer sbSendReportsOff = new StringBuffer();
		StringBuffer sbNoServiceProvider = new StringBuffer();
		ArrayList<HBUser> sendReportsOff = new ArrayList<HBUser>();
		
		// A user with reports off goes both into the message text and into the batch to update. A
		// provider that is null or UNKNOWN, or a phone number whose text is shorter than 10
		// characters (e.g. 1234567, length 7), puts the user on the unreachable list.
		for(HBUser u :users) {
			usersMap.put(u.getId(), u);
			if(!u.sendReports()) {
				sbSendReportsOff.append(u.toString() + "<br>");
				sendReportsOff.add(u);
			}
			if(u.getPhoneServiceProvider() == null || u.getPhoneServiceProvider().equals("UNKNOWN") 
					|| String.valueOf(u.getPhoneNumber()).length() < 10) {
				String sp = u.getPhoneServiceProvider();
				if(sp == null) {
					sp = "NOT YET SET.";
				}
				sbNoServiceProvider.append(u.toString() + " - " + u.getPhoneNumber() + " | Service Provider:" + sp + "<br>");
			}
		}
		
		// Declining still keeps those users as recipients; only their profile flag stays off.
		if(sbSendReportsOff.length() > 0) {
			String s = "<html>The following users have 'Send Reports' turned off in their profile:<br>"+ sbSendReportsOff.toString()
				+ "<br><br>Would you like to turn it ON for all of these employees at once?</html>";
			int fb = JOptionPane.showConfirmDialog(this, s, "Turn on reports?", JOptionPane.YES_NO_OPTION);
			if(fb == JOptionPane.YES_OPTION) {
				Utils.setWaitCursor(this);
				for(HBUser u : sendReportsOff) {
					u.setSendReports(true);
					// Each user is written separately, and SMoKEMetaData.reload afterwards picks
					// up the changes.
					u.updateOrInsert(SmokeUtils.getDB());
				}
				SMoKEMetaData.reload(); // reload users and other meta data
				Utils.setDefaultCursor(this);
			}
		}
		String s = "";
		// This is only a notice; the listed users are still added.
		if(sbNoServiceProvider.length() > 0) {
			s = s + "<html>The following users do not have their phone number and/or service provider defined in their profile:<br>"+ sbNoServiceProvider.toString()
				+ "<br><br>These issues must be fixed them to receive reports.</html>";
			JOptionPane.showMessageDialog(this, s);
		}
			
		// Replaces the message type's recipients in memory; nothing is stored until save runs.
		this.messageType.setUsers(usersMap);
		this.loadUsers();
		
		
	}
	
	/**
	 * Clears first so repeated calls do not duplicate rows; row order follows the message type's
	 * map.
	 */
	private void loadUsers() {
		this.tableUsers.clear();
		for(HBUser u : this.messageType.getUsers().values()) {
			this.tableUsers.addRow(u);
		}
	}

	/**
	 * Used only to seed the picker with the current rows.
	 */
	private LinkedHashSet<HBUser> getUsersAsHashSet() {
		LinkedHashSet<HBUser> users = new LinkedHashSet<HBUser>();
		for(HBObject hbo : this.tableUsers.getObjects()) {
			HBUser u = (HBUser) hbo;
			users.add(u);
		}
		return users;
	}

	/**
	 * A non-null selected object enables Remove, and a null one disables it.
	 */
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {
		this.btnRemove.setEnabled(selectedObject != null);
	}
	/**
	 * The remaining callbacks are required by CallbackHBTable and do nothing here.
	 */
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {}
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {}
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {}


}
