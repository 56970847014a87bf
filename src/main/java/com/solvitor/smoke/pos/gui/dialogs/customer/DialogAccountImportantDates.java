/*
 * Lists accounts' important dates that fall within a chosen number of past and future days. From
 * the selected rows it can send messages or show a birthday coupon. The constructor builds the
 * widgets, then, only when a user is given, sets default values and loads the table. load() is the
 * single refresh path: it runs when either day field receives valid input and when either checkbox
 * is clicked. It rebuilds the table's columns for the current show mode before refilling the rows.
 */
package com.solvitor.smoke.pos.gui.dialogs.customer;

import com.solvitor.modules.smsModule.gui.DialogSMSFailed;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTextField;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.customers.AccountImportantDate;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.customers.RewardsBirthdayProgram;
import com.solvitor.smoke.pos.data.misc.Coupon;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.LinkedList;

import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

public class DialogAccountImportantDates extends SMoKEDialogWithEscape implements CallbackHBTable,CallbackHBTextField {
	private static final long serialVersionUID = 6533322985955975371L;
	private final HBPanel contentPanel = new HBPanel(new Object());
	private HBTable table;
	private HBLabel lblCount=new HBLabel();
	private HBTextField txtFuture;
	private HBTextField txtPast;
	private HBCheckBox cbIgnoreAccountAnniversary=new HBCheckBox("Ignore Account Anniversaries");
	private HBCheckBox cbShowBirthdayCoupon=new HBCheckBox("Show Birthday Coupon");
	private HBButton btnSendToSelected=new HBButton("Send Message to Selected Customers");
	
	public DialogAccountImportantDates(HBUser user) {
		super(user);
		buildGUI();
		
		// Without a user, the widgets are built but the defaults, listeners and first load are
		// skipped, so the table stays empty.
		if(user!=null)
		{
			setupGUI();
			load();
		}
	}

	private void setupGUI()
	{		
		txtPast.setMin(0);
		txtFuture.setMin(0);
		// Defaults to a window from 3 days in the past to 14 days ahead. load() reuses the same
		// numbers when a field does not validate.
		txtFuture.setObject(14);
		txtPast.setObject(3);
		
		// The ids 1 and 2 are not used by valueUpdated, so both fields trigger the same reload.
		txtFuture.setCallback(1, this);
		txtPast.setCallback(2, this);

		cbIgnoreAccountAnniversary.addActionListener(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent e) {
				load();
			}
		});
		cbShowBirthdayCoupon.addActionListener(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent e) {
				load();
			}
		});
		// In Swing, setSelected does not fire ActionListeners, so this does not start a load; the
		// constructor's own load() call then sees the box already checked.
		cbIgnoreAccountAnniversary.setSelected(true);
	}
	
	private void load()
	{
		try
		{
			Integer future=txtFuture.validateInteger();
			// When validation yields null, the fallback value is written back into the field so
			// that the field shows the range actually queried.
			if(future==null)
			{
				future=14;
				txtFuture.setObject(future);
			}
			Integer past=txtPast.validateInteger();
			if(past==null)
			{
				past=3;
				txtPast.setObject(past);
			}
			
			// The table is cleared and its metadata rebuilt because the columns depend on
			// showMode: checking "Show Birthday Coupon" switches to the mode that adds the
			// potential coupon.
			table.clear();
			
			int showMode=AccountImportantDate.MDI_SHOW_ACCOUNT_AND_DAYS_UNTIL;
			
			if(cbShowBirthdayCoupon.isSelected())
			{
				showMode=AccountImportantDate.MDI_SHOW_ACCOUNT_AND_DAYS_UNTIL_AND_POTENTIAL_BIRTHDAY_COUPON;
			}
			
			table.rebuild(AccountImportantDate.getMetaData(user,this,showMode));
			SmokeUtils.buildAccountImportDateTable(table,past,future,cbIgnoreAccountAnniversary.isSelected(),null);
						
			// The count is read after the table is filled, so it reflects the current range and
			// the anniversary filter.
			lblCount.setText(true, table.getRowCount()+" Important Dates");
		
		}catch(ExceptionSaveProblem e)
		{
			Utils.showMessageError(this, e);
		}
	}
	
	private void buildGUI() {
		setTitle("Upcoming Important Dates");

		setBounds(1, 1, 1255, 900);
		setContentPane(contentPanel);
		contentPanel.setLayout(null);
		
		{
			{

				HBButton cancelButton =new HBButton("Cancel");
				cancelButton.setBounds(1051, 807, 176, 42);
				contentPanel.add(cancelButton);
				cancelButton.setFont(new Font("Tahoma", Font.PLAIN, 20));
				cancelButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent arg0) {
						close();
					}
				});
				cancelButton.setActionCommand("Close");
			}
		}
	
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(24, 53, 1203, 739);
		contentPanel.add(scrollPane);
		// Creates the table with the basic show mode. load() replaces this metadata on every
		// refresh.
		HBTableMetaData data=AccountImportantDate.getMetaData(user,this,AccountImportantDate.MDI_SHOW_ACCOUNT_AND_DAYS_UNTIL);
		table=new HBTable(data);
		scrollPane.setViewportView(table);	
		
		lblCount.setBounds(24, 11, 403, 31);
		lblCount.setFontSize(22);	
		contentPanel.add(lblCount);
		
		HBLabel lblPast = new HBLabel(true,true,"Days in Past");
		lblPast.setHorizontalAlignment(SwingConstants.RIGHT);
		lblPast.setBounds(812, 11, 138, 31);
		lblPast.setFontSize(22);	
		contentPanel.add(lblPast);
		
		HBLabel lblFuture = new HBLabel(true,true,"Days in Future");
		lblFuture.setHorizontalAlignment(SwingConstants.RIGHT);
		lblFuture.setBounds(1017, 11, 153, 31);
		lblFuture.setFontSize(22);	
		contentPanel.add(lblFuture);
		
		txtFuture=new HBTextField(null,"Days In Future",2,true,false,true);
		txtFuture.setHorizontalAlignment(SwingConstants.CENTER);
		txtFuture.setBounds(1180, 11, 47, 31);
		contentPanel.add(txtFuture);
		txtFuture.setColumns(10);
		
		txtPast=new HBTextField(null,"Days In Past",2,true,false,true);
		txtPast.setHorizontalAlignment(SwingConstants.CENTER);
		txtPast.setBounds(960, 11, 47, 31);
		contentPanel.add(txtPast);
		txtPast.setColumns(10);		
		cbIgnoreAccountAnniversary.setBounds(414, 30, 230, 20);
		contentPanel.add(cbIgnoreAccountAnniversary);
		
		btnSendToSelected.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogAccountImportantDates.this.sendToSelected();
				
			}
		});
		btnSendToSelected.setBounds(24, 807, 422, 42);
		contentPanel.add(btnSendToSelected);
		
		HBButton btnViewCoupon = new HBButton("View Birthday Coupon");
		btnViewCoupon.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogAccountImportantDates.this.viewBirthdayCoupon();
				
			}
			
		});
		btnViewCoupon.setBounds(539, 807, 422, 42);
		contentPanel.add(btnViewCoupon);

		cbShowBirthdayCoupon.setBounds(414, 11, 230, 22);
		contentPanel.add(cbShowBirthdayCoupon);
	}

	/**
	 * Uses only the single selected row. It loads that row's account by id and shows the
	 * description of the coupon that the birthday program returns for it.
	 */
	private void viewBirthdayCoupon() {
		
		
		
		RewardsBirthdayProgram rbp=new RewardsBirthdayProgram();
		
		HBObject hbo=table.getSelectedObject();
		
		if(hbo!=null)
		{
			AccountImportantDate aid=(AccountImportantDate)hbo;
			HBAccount account=SmokeUtils.getDB().accountGetById(aid.getAccountId());
			
			Coupon coupon=rbp.getBirthdayCoupon(account);		
			Utils.showMessageInformation(coupon.getCouponDescription());
		}
		else
		{
			Utils.showMessageError("Must select a row.");
		}
		
	}

	/**
	 * Sends one message per selected row. A null return from sendMessage means success, and any
	 * other value is the error text. The account is loaded after sending only to sort the row:
	 * sent, failed with a known account, or failed because the account could not be loaded.
	 */
	protected void sendToSelected() {
		LinkedList<HBAccount> success=new LinkedList<HBAccount>();
		LinkedList<HBAccount> failed=new LinkedList<HBAccount>();
		LinkedList<String> failedToLoadAccount=new LinkedList<String>();
		LinkedList<HBObject> hbos=table.getSelectedObjects();
		
		if(hbos.size()>0)
		{
			RewardsBirthdayProgram rbp=new RewardsBirthdayProgram();
			for(HBObject hbo:hbos)
			{
				AccountImportantDate aid=(AccountImportantDate)hbo;
				String error=rbp.sendMessage(aid);
				HBAccount account=SmokeUtils.getDB().accountGetById(aid.getAccountId());
				if(error==null)
					success.add(account);
				else if(account!=null)
					failed.add(account);
				else
					failedToLoadAccount.add("Failed to load account for ID #"+aid.getId()+" "+error+"<br>");
			}
			
			// Starts with the question, so the message is never empty and the length checks below
			// always pass. Example: two sent and one failed gives "2 birthday messages
			// successfully sent!<br><br>1 accounts were not opted in."
			String message="Do you want to see more on who received messages?<br><br>";
			
			if(success.size()>0)
			{
				message+=success.size()+" birthday messages successfully sent!";
			}
			
			if(failed.size()>0)
			{
				if(message.length()>0)
					message+="<br><br>";
				message+=failed.size()+" accounts were not opted in.";
			}
			
			// Load failures are listed only in this message. The details dialog receives just the
			// success and failed lists.
			if(failedToLoadAccount.size()>0)
			{
				if(message.length()>0)
				{
					for(String s:failedToLoadAccount)
						message+=s;
				}
			}
			
			int response=Utils.getUserResponseYesOrNo(this,"See details?", message);			
			if(response==0)
			{
				DialogSMSFailed detailsDialog=new DialogSMSFailed(user,success,failed);
				detailsDialog.setLocationRelativeTo(this);
				detailsDialog.setVisible(true);
			}
		}
		else
		{
			Utils.showMessageError("No dates selected.");
		}
	}

	/**
	 * Selection and click events are ignored here; the buttons read the table's current selection
	 * when they are pressed.
	 */
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject,
			HBObject selectedCellObject) {
		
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

	/**
	 * Fires for both day fields. Invalid input leaves the current table as it is until a valid
	 * number is entered.
	 */
	@Override
	public void valueUpdated(int id, Object newValue, boolean inputValid) {
		if(inputValid)
			load();
	}
}
