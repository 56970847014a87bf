/*
 * Modal setup form that creates the store owner, and it can also be launched on its own through
 * main. The owner's name, email, cell phone, service provider and birthday are checked before
 * anything is written. Only then does saveAccount write the data in a fixed order. It first
 * inserts the account to obtain its id, then saves the birthday under that id and saves the
 * account again with the date attached. Next it builds a user from the account, loops on password
 * prompts until a valid pair is entered, applies fixed user settings, and saves the user. Finally
 * it registers that user through SystemAccess.setOwner. Any error is shown in a message dialog,
 * and the form closes only on full success.
 */
package com.solvitor.smoke.pos.gui.dialogs.customer;

import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBObjectString;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBResults;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.customers.AccountImportantDate;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.customers.RewardsProgramFactory;
import com.solvitor.smoke.pos.data.item.ProductTypeDiscount;
import com.solvitor.smoke.pos.data.misc.PhoneServiceProviderFactory;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.PanelDateComponent;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogPasswordInput;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.LinkedHashMap;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

import org.joda.time.DateTime;

public class DialogOwnerSetup extends JDialog implements CallbackHBTable {

	private static final long serialVersionUID = 764880621257835387L;
	
	/**
	 * The dialog is modal, so setVisible blocks here until it is hidden.
	 */
	public static void main(String ... args){
		DialogOwnerSetup d = new DialogOwnerSetup();
		d.setVisible(true);
	}//main

	private final HBPanel contentPanel = new HBPanel(new Object());
	private PanelDateComponent dateBirthday = new PanelDateComponent("Birthday", null, false, true, false);
	private HBTextField txtLastName;
	private HBTextField txtFirstName;
	private HBTextField txtEmail;
	private HBTextField txtPhoneNumber;
	private HBTable table;
	
	public DialogOwnerSetup(){
		buildGUI();
		setupGUI();
		
	}//constuctor

	private void buildGUI() {
		
		setTitle("Setup Owner of Store");
		setModal(true);
		setBounds(0, 0, 716, 558);
		setContentPane(contentPanel);
		contentPanel.setLayout(null);
		{
			HBButton okButton = new HBButton("OK");
			okButton.setBounds(507, 240, 176, 42);
			contentPanel.add(okButton);
			okButton.setFont(new Font("Tahoma", Font.PLAIN, 20));
			okButton.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent arg0) {
					saveAccount(false, true);
				}//actionPerformed
			});

			okButton.setActionCommand("OK");
			getRootPane().setDefaultButton(okButton);
		}
		{
			HBButton cancelButton = new HBButton("Cancel");
			cancelButton.setBounds(321, 240, 176, 42);
			contentPanel.add(cancelButton);
			cancelButton.setFont(new Font("Tahoma", Font.PLAIN, 20));
			cancelButton.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent arg0) {
					exit();
				}//actionPerformed
			});
			cancelButton.setActionCommand("Cancel");
		}
		
		HBLabel lblFirstName_1 = new HBLabel(true, true, "Setup Owner");
		lblFirstName_1.setHorizontalAlignment(SwingConstants.CENTER);
		lblFirstName_1.setBounds(10, 11, 673, 34);
		contentPanel.add(lblFirstName_1);
		lblFirstName_1.setFontSize(25);
		
		HBLabel lblFirstName = new HBLabel(true, true, "First<br>Name");
		lblFirstName.setBounds(30, 56, 46, 27);
		contentPanel.add(lblFirstName);
		lblFirstName.setHorizontalAlignment(SwingConstants.RIGHT);
		
		txtLastName = new HBTextField("Last Name", 1, true, true);
		txtLastName.setBounds(423, 56, 260, 27);
		contentPanel.add(txtLastName);
		txtLastName.setFont(new Font("Tahoma", Font.PLAIN, 20));
		txtLastName.setColumns(10);
		
		txtFirstName = new HBTextField("First Name", 1, true, true);
		txtFirstName.setBounds(83, 56, 276, 27);
		contentPanel.add(txtFirstName);
		txtFirstName.setFont(new Font("Tahoma", Font.PLAIN, 20));
		txtFirstName.setColumns(10);
		
		txtEmail = new HBTextField("Email", 6, true, true);
		txtEmail.setBounds(83, 94, 600, 27);
		contentPanel.add(txtEmail);
		txtEmail.setFont(new Font("Tahoma", Font.PLAIN, 20));
		txtEmail.setColumns(10);
		
		txtPhoneNumber = new HBTextField("Phone Number", 5, true, true);
		txtPhoneNumber.setBounds(83, 132, 119, 27);
		contentPanel.add(txtPhoneNumber);
		txtPhoneNumber.setFont(new Font("Tahoma", Font.PLAIN, 20));
		txtPhoneNumber.setColumns(10);
		
		HBLabel lblLastName = new HBLabel(true, true, "Last<br>Name");
		lblLastName.setBounds(369, 56, 44, 27);
		contentPanel.add(lblLastName);
		lblLastName.setHorizontalAlignment(SwingConstants.RIGHT);
		
		HBLabel lblEmail = new HBLabel("Email");
		lblEmail.setBounds(30, 94, 46, 14);
		contentPanel.add(lblEmail);
		lblEmail.setHorizontalAlignment(SwingConstants.RIGHT);
		
		HBLabel lblPhoneNumber = new HBLabel(true, true, "Cell Phone<br>Number");
		lblPhoneNumber.setBounds(10, 132, 66, 27);
		contentPanel.add(lblPhoneNumber);
		lblPhoneNumber.setHorizontalAlignment(SwingConstants.RIGHT);
		
		HBLabel lblServiceProvider = new HBLabel(true, true, "Service<br>Provider");
		lblServiceProvider.setBounds(25, 170, 51, 27);
		contentPanel.add(lblServiceProvider);
		lblServiceProvider.setHorizontalAlignment(SwingConstants.RIGHT);
		
		dateBirthday.setBounds(467, 132, 216, 60);
		contentPanel.add(dateBirthday);
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(83, 168, 228, 114);
		contentPanel.add(scrollPane);
		
		// Single-column table of plain strings headed "Service Provider". setupGUI fills it with
		// one row per name from PhoneServiceProviderFactory.
		table = new HBTable(HBObjectString.getMetaData(null, this, HBObjectString.MDI_BASIC, "Service Provider"));
		scrollPane.setViewportView(table);

	}//buildGUI

	private void setupGUI() {
		String [] serviceProviders = PhoneServiceProviderFactory.getServiceProviderNames();
		for(String sp: serviceProviders){
			table.addRow(new HBObjectString(sp));
		}
	}//setupGUI
	
	private void setupSecurity() {
	}//setupSecurity
	
	/**
	 * Shows two password prompts and compares the integers. It throws on a mismatch, on a value
	 * already used as a key in SMoKEMetaData's user map, or on 1234. Example: entering 5678 and
	 * then 5679 throws "Passwords did not match!", and the loop in saveAccount prompts again.
	 */
	private int getPassword() throws Exception {
		DialogPasswordInput newPasswordDialog = new DialogPasswordInput((HBUser) SystemAccess.getSolvitorBAEUser(), "New Password?");
		newPasswordDialog.setLocationRelativeTo(this);
		newPasswordDialog.setVisible(true);
		int newPassword = newPasswordDialog.getPassword();
		
		DialogPasswordInput confirmPasswordDialog = new DialogPasswordInput((HBUser) SystemAccess.getSolvitorBAEUser(), "Confirm Password?");
		confirmPasswordDialog.setLocationRelativeTo(this);
		confirmPasswordDialog.setVisible(true);
		int newPasswordVerified = confirmPasswordDialog.getPassword();
		
		if (newPassword != newPasswordVerified){
			throw new Exception("Passwords did not match!");
		}
		else{
			HBUser u = SMoKEMetaData.getUserMap().get(newPassword);
			
			if (u != null || newPassword == 1234){
				throw new Exception("Invalid password. Please try a different one.");
			}
			return newPassword;
		}
	}//getPassword
	
	/**
	 * Only hides the dialog; nothing entered so far is saved.
	 */
	protected void exit() {
		setVisible(false);
	}//exit
	
	/**
	 * Only the OK button calls this, with ignoreAddress false and closeWindowOnSuccess true.
	 * ignoreAddress is not read in the body.
	 */
	private void saveAccount(boolean ignoreAddress, boolean closeWindowOnSuccess) {
		boolean valid = false;
		try {
			try {

				DatabaseAccessLocal db = SmokeUtils.getDB();

				Double accountOnHoldLimit = 10000.0;
				String firstName = txtFirstName.validateString();
				String lastName = txtLastName.validateString();
				
				LinkedHashMap<String, ProductTypeDiscount> discounts = new LinkedHashMap<String, ProductTypeDiscount>();
				
				boolean isActive = true;
				
				boolean notifyOnArrival = true;
				String notifyOnArrivalNotes = "BOSS IS IN.";
				
				DateTime birthday = dateBirthday.getDateTime();
				String email = txtEmail.validateEmail();
				Long phoneNumber = txtPhoneNumber.validatePhoneNumber();
				String notes = "OWNER.";
				
				int membershipLevel = 1;
				boolean allowAccountToIgnoreMaxItemDiscounts = true;
				Boolean isFather = false;
				Boolean isMother = false;
				Boolean isMarried = false;
				String instagramHandle = null;
				boolean isCellPhone = true;
				
				// With no row selected the provider stays "UNKNOWN", which the next check rejects.
				// This check and the birthday check both run before any database write, so failing
				// them saves nothing.
				HBObject hbo = table.getSelectedObject();
				String phoneServiceProvider = "UNKNOWN";
				if (hbo != null){
					HBObjectString hboos = (HBObjectString) hbo;
					phoneServiceProvider = hboos.toString();
				}
				if (phoneServiceProvider.equals("UNKNOWN")){
					throw new ExceptionSaveProblem("Must select the service provider for this user or they will not receive reports.");
				}
				
				if (birthday == null){
					throw new ExceptionSaveProblem("Must provide a birthday.");
				}

				// The account id string is built from the raw text of the name and phone fields
				// rather than from the validated values.
				String accountIdString = HBAccount.updateId(txtFirstName.getText(), txtLastName.getText(), txtPhoneNumber.getText());
				
				// Most account settings are fixed here: membership level 1, an on-hold limit of
				// 10000.0, notify-on-arrival with its note, the default rewards program, and the
				// id of the built-in SystemAccess user as creator.
				HBAccount account = new HBAccount(null, null, accountIdString, firstName, lastName, email, instagramHandle,
						phoneNumber, null, isCellPhone, discounts, membershipLevel, 
						accountOnHoldLimit, isFather, isMother, isMarried, isActive, notes, null, allowAccountToIgnoreMaxItemDiscounts,
						notifyOnArrival, notifyOnArrivalNotes, true, null, null, null, ((HBUser) SystemAccess.getSolvitorBAEUser()).getId(), null, null, null, null, null, null, null, null, RewardsProgramFactory.getDefaultRewardsProgramId(), null, false, null, true);
				
				// This insert must come first, because the birthday record below needs
				// account.getId().
				account.updateOrInsert(db);

				//add birthday
				HashMap<Integer, AccountImportantDate> dates = new HashMap<Integer, AccountImportantDate>();
				AccountImportantDate aid = new AccountImportantDate(null, account.getId(), birthday, AccountImportantDate.D_BIRTHDAY, "", 0);
				aid.updateOrInsert(db);
				dates.put(aid.getId(), aid);
				account.setImportantDates(dates);
				// Saves the account a second time so that the attached important-dates map is
				// stored.
				account.updateOrInsert(db);

				// Builds the owner's user record from the account that was just saved.
				HBUser userViewing = new HBUser(account, ((HBUser) SystemAccess.getSolvitorBAEUser()).getId());
				if (userViewing != null){
					// A stored password of "1234" is cleared so that the loop below forces a new
					// one.
					if (userViewing.getPassword() != null && userViewing.getPassword().equals("1234")){
						userViewing.setPassword(null);
					}

					// Each exception from getPassword is shown and the prompts repeat, so this
					// loop ends only once a matching, unused password has been set.
					while(userViewing.getPassword() == null){
						try {
							int newPassword = getPassword();
							userViewing.setPassword(String.valueOf(newPassword));
						}
						catch (Exception e) {
							JOptionPane.showMessageDialog(this, e.getMessage());
						}
					}

					// These fixed values replace whatever the new HBUser carried over from the
					// account.
					userViewing.setAccessLevel(-1);
					userViewing.setEmpId(account.getAccountId());
					userViewing.setFirstName(account.getFirstName());
					userViewing.setLastName(account.getLastName());
					userViewing.setEmail(account.getEmail());
					userViewing.setPhoneNumber(account.getPhoneNumber());
					userViewing.setRequireCashAmountToBeProvided(false);
					userViewing.setSendReports(true);
					userViewing.setPhoneServiceProvider(phoneServiceProvider);
					userViewing.setCompLimit(10000.0);
					userViewing.setDiscountLimit(100);
					userViewing.setRate(10.0);
					userViewing.setRateType("HOURLY");
					userViewing.setHoursExpectedInSalaryPeriod(40.0);
					userViewing.setWeeksInSalaryPeriod(2);
					userViewing.setExcludeFromCreditCardTips(true);
					userViewing.setActive(true);
				}
				Utils.setWaitCursor(this);
				
				Integer userDbId = null;
				if (userViewing != null){
					// Links the user to the account's database id before the user is saved.
					userViewing.setAccountId(account.getId());
					HBResults r = userViewing.updateOrInsert(db);
					// A failed save throws into the generic catch below, so valid stays false and
					// the dialog stays open. The account and birthday rows already written are not
					// undone here.
					if (!r.successful()){
						throw new Exception("Could not save user.");
					}
				}//userViewing != null
				SystemAccess.setOwner(userViewing);
				valid = true;
			}
			catch (ExceptionSaveProblem e) {
				JOptionPane.showMessageDialog(this, e.getMessage());
			}
			catch (NumberFormatException e) {
				JOptionPane.showMessageDialog(this, e.getMessage());
			}
			catch (Exception e) {
				JOptionPane.showMessageDialog(this, e.getMessage());
				e.printStackTrace();
			}
			// Runs after every catch, so the wait cursor set above is cleared on both success and
			// error.
			Utils.setDefaultCursor(this);

			// The dialog hides only when every step, including the owner registration, has
			// completed.
			if (valid && closeWindowOnSuccess) {
				setVisible(false);
			}
		}
		catch (Exception e) {
			// Catches anything thrown by the error handling or the cursor and close steps above,
			// and shows only its message.
			JOptionPane.showMessageDialog(this, e.getMessage());
		}
	}//save account
	
	/**
	 * Maps a three-choice combo box to a tri-state result: index 0 gives null, index 1 gives true,
	 * and any other index gives false.
	 */
	private Boolean getBooleanResult(JComboBox<String> cbo) {
		int index = cbo.getSelectedIndex();
		if (index == 0) {
			return null;
		}
		else if (index == 1) {
			return true;
		}
		else {
			return false;
		}
	}//getBooleanResult
	
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {
		
	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		
	}
	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		
	}
	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
		
	}
}//DialogOwnerSetup
