/*
 * Lists saved SMS campaigns in a table filtered by a date range and by sent status. From the list
 * the user can add, edit or delete a campaign, or copy a campaign's recipients into a new one.
 * loadCampaigns is the one reload path: it runs at start-up, after a radio button click, after
 * either date changes, after a delete, and after the editor dialog returns. The dialog registers
 * itself as the callback for the table and for both date panels, so a double-click opens the
 * editor and a date change reloads. Editing and creation happen in DialogSMSCampaignEditor, while
 * this class deletes rows and copies messages through the local database object.
 */
package com.solvitor.modules.smsModule.gui;

import com.solvitor.modules.smsModule.data.SMSAccount;
import com.solvitor.modules.smsModule.data.SMSCampaign;
import com.solvitor.modules.smsModule.data.SMSCampaignMessage;
import com.solvitor.modules.smsModule.exceptions.ToroExceptionSMSBasic;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.callbacks.CallbackRefreshAfterDateChange;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBRadioButton;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.PanelDateComponent;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.LinkedList;

import javax.swing.ButtonGroup;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;

import org.joda.time.DateTime;

public class DialogSMSCampaigns extends SMoKEDialogWithEscape implements CallbackHBTable, CallbackRefreshAfterDateChange {

	
	private static final long serialVersionUID = 5643471893494914926L;
	
	private HBPanel contentPane;

	/**
	 * Database handle used for deletes and copies; loadCampaigns fetches its own handle through
	 * SmokeUtils.getDB().
	 */
	private DatabaseAccessLocal db = SmokeUtils.getDB();
	
	

	private HBTable table;

	/**
	 * Date panels with ids 1 and 2; datesWereChanged ignores the id, so a change in either panel
	 * triggers the same reload.
	 */
	private PanelDateComponent panelDateComponentStart = new PanelDateComponent(1, (DateTime)null, false, false, false);
	private PanelDateComponent panelDateComponentEnd = new PanelDateComponent(2, (DateTime)null, false, false, false);

	private HBRadioButton rdbtnCampaignsAlreadySent = new HBRadioButton("Campaigns Already Sent");
	private HBRadioButton rdbtnCampaignsNotYet = new HBRadioButton("Campaigns Not Yet Sent");
	private HBRadioButton rdbtnAllCampaigns = new HBRadioButton("All Campaigns");
	
	private HBLabel lblCustomerList = new HBLabel("SMS Campaigns");
	

	
	private HBButton btnAdd = new HBButton("+");
	private HBButton btnEdit = new HBButton("*");

	private HBPanel panel;

	public DialogSMSCampaigns(HBUser user) {
		super(user);
		
		buildGUI();
		setupGUI();
	}

	private void buildGUI() {
		setTitle("SMS Campaigns");
		setBounds(0, 0, 1566, 900);
		contentPane = new HBPanel(new Object());
		setContentPane(contentPane);
		contentPane.setLayout(null);
		
		JScrollPane spTable = new JScrollPane();
		spTable.setBounds(22, 173, 1225, 670);
		contentPane.add(spTable);
		
		// The dialog itself is passed into the table metadata, so the table can invoke the
		// CallbackHBTable methods at the end of this class.
		table = new HBTable(SMSCampaign.getMetaData(user, this, SMSCampaign.MDI_BASIC));
		spTable.setViewportView(table);
		// Widens the vertical scroll bar to 50 pixels; the Integer.MAX_VALUE height leaves its
		// length to the scroll pane.
		spTable.getVerticalScrollBar().setPreferredSize(new Dimension(50,Integer.MAX_VALUE));
		
		lblCustomerList.setFont(new Font("Tahoma", Font.PLAIN, 20));
		lblCustomerList.setBounds(22, 140, 289, 30);
		contentPane.add(lblCustomerList);
		
		
		
		

		btnAdd.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				campaignNew();
			}
		});
		btnAdd.setFontSize(40);
		btnAdd.setBorderWidth(2);
		btnAdd.setBounds(1257, 173, 71, 71);
		contentPane.add(btnAdd);

		btnEdit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				campaignEdit();
			}
		});
		btnEdit.setFontSize(50);
		btnEdit.setBorderWidth(2);
		btnEdit.setBounds(1338, 173, 71, 71);
		contentPane.add(btnEdit);
		
		panel = new HBPanel("Filters", true);
		panel.setLayout(null);
		panel.setBounds(22, 21, 932, 107);
		contentPane.add(panel);
		
		this.panelDateComponentStart.setBounds(21, 23, 346, 55);
		panel.add(this.panelDateComponentStart);
		
		this.panelDateComponentEnd.setBounds(377, 23, 346, 55);
		panel.add(this.panelDateComponentEnd);
		
		
		this.rdbtnCampaignsAlreadySent.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				loadCampaigns();
			}
		});
		this.rdbtnCampaignsNotYet.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				loadCampaigns();
			}
		});
		this.rdbtnAllCampaigns.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				loadCampaigns();
			}
		});
		this.rdbtnCampaignsAlreadySent.setBounds(729, 18, 184, 23);
		panel.add(this.rdbtnCampaignsAlreadySent);
		
		this.rdbtnCampaignsNotYet.setBounds(729, 44, 184, 23);
		panel.add(this.rdbtnCampaignsNotYet);
		
		this.rdbtnAllCampaigns.setBounds(729, 70, 164, 23);
		panel.add(this.rdbtnAllCampaigns);
		
		HBButton btnClose = new HBButton("Close");
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		btnClose.setBorderWidth(2);
		btnClose.setBounds(1257, 772, 152, 71);
		contentPane.add(btnClose);
		
		HBButton btnNewCampaignPrevious = new HBButton("New Campaign<br>With Previous<br>Campaign Accounts");
		btnNewCampaignPrevious.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				campaignDuplicate();
			}
		});
		btnNewCampaignPrevious.setFontSize(14);
		btnNewCampaignPrevious.setBorderWidth(2);
		btnNewCampaignPrevious.setBounds(1257, 255, 233, 71);
		contentPane.add(btnNewCampaignPrevious);
		
		HBButton btnDelete = new HBButton("*");
		btnDelete.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				campaignRemove();
			}
		});
		// Replaces the initial "*" label with a centred minus sign rendered as HTML.
		btnDelete.setText("<html><center>-</html>");
		btnDelete.setFontSize(50);
		btnDelete.setBorderWidth(2);
		btnDelete.setBounds(1419, 173, 71, 71);
		contentPane.add(btnDelete);
	}

	/**
	 * Deletion needs a selected row, a campaign whose getDateTime() is null (the message below
	 * calls any other campaign already sent), and a Yes answer. Choosing No or Cancel, or closing
	 * the prompt, deletes nothing.
	 */
	protected void campaignRemove() {
		HBObject hbo = this.table.getSelectedObject();
		if(null != hbo) {
			SMSCampaign smsCampaign = (SMSCampaign) hbo;
			if(smsCampaign.getDateTime() == null) {
				int fb = JOptionPane.showConfirmDialog(this, "Are you sure you want to delete this campaign?");
				if(fb == JOptionPane.YES_OPTION) {
					// The campaign row is deleted first, then the smscampaignmessage rows whose
					// campaignMessageId equals the same campaign id; the reload afterwards drops
					// the campaign from the table.
					db.executeUpdateOrDelete("delete from smscampaign where id = "+smsCampaign.getId());
					db.executeUpdateOrDelete("delete from smscampaignmessage where campaignMessageId = "+smsCampaign.getId());
					loadCampaigns();
				}
			} else {
				JOptionPane.showMessageDialog(this, "Cannot delete a campaign that has already been sent.");
			}
		} else {
			JOptionPane.showMessageDialog(this, "Must select a row.");
		}
	}
	
	/**
	 * Builds a new campaign under a prompted name, with one fresh message for each recipient of
	 * the selected campaign, then opens it in the editor. A null name (prompt cancelled) or an
	 * empty name stops before anything is written.
	 */
	protected void campaignDuplicate() {
		HBObject hbo = this.table.getSelectedObject();
		if(null != hbo) {
			String name = JOptionPane.showInputDialog(this, "What's the name of this campaign?");
			if(name != null && name.length() > 0) {
				SMSCampaign smsCampaign = (SMSCampaign) hbo;
				// The new campaign is saved once before the copy loop, its getId() is read for
				// each copied message, and it is saved again after its message list is set.
				SMSCampaign newCampaign = new SMSCampaign();
				newCampaign.setName(name);
				newCampaign.updateOrInsert(db);
				
				LinkedList<SMSCampaignMessage> campaignMessages = db.smsCampaignMessageGetForCampaignId(smsCampaign.getId()); 
				LinkedList<SMSCampaignMessage> newCampaignMessages = new LinkedList<>();
				// Messages without an account are skipped; e.g. a source campaign with 5 messages,
				// one of them lacking an account, yields 4 copies.
				for(SMSCampaignMessage smsCM : campaignMessages) {
					SMSAccount smsAccount = smsCM.getSmsAccount();
					if(smsAccount != null) {
						SMSCampaignMessage newSmsCM = new SMSCampaignMessage(newCampaign.getId(), smsAccount);
						newCampaignMessages.add(newSmsCM);
					}
				}
				newCampaign.campaignMessagesSetX(newCampaignMessages);
				newCampaign.updateOrInsert(db);
				// If the editor throws, the error is shown, but the list still reloads because the
				// reload sits outside the try and the new campaign was already saved.
				try {
					DialogSMSCampaignEditor d = new DialogSMSCampaignEditor(user, newCampaign);
					d.setLocationRelativeTo(this);
					d.setVisible(true);
				} catch (ToroExceptionSMSBasic e) {
					Utils.showMessageError(e);
				}
				loadCampaigns();
			}
		} else {
			JOptionPane.showMessageDialog(this, "Must select a row.");
		}
	}

	/**
	 * The list reloads only when the editor opens without throwing; on ToroExceptionSMSBasic the
	 * error is shown and the table is left as it was.
	 */
	protected void campaignEdit() {
		HBObject hbo = this.table.getSelectedObject();
		if(null != hbo) {
			SMSCampaign smsCampaign = (SMSCampaign) hbo;
			try {
				DialogSMSCampaignEditor d = new DialogSMSCampaignEditor(user, smsCampaign);
				d.setLocationRelativeTo(this);
				d.setVisible(true);
				loadCampaigns();
			} catch (ToroExceptionSMSBasic e) {
				Utils.showMessageError(e);
			}
		} else {
			JOptionPane.showMessageDialog(this, "Must select a row.");
		}
	}

	/**
	 * Passes null as the campaign so the editor starts a new one; the reload follows the same rule
	 * as in campaignEdit.
	 */
	protected void campaignNew() {
		try {
			DialogSMSCampaignEditor d = new DialogSMSCampaignEditor(user, null);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			loadCampaigns();
		} catch (ToroExceptionSMSBasic e) {
			Utils.showMessageError(e);
		}
	}


	private void setupGUI() {
	    // The list starts at six months before now with no end date; only the end panel accepts
	    // future date-times.
	    DateTime start = new DateTime().minusMonths(6);
	    panelDateComponentStart.setDate(start);
	    panelDateComponentEnd.setDate(null);
	    panelDateComponentStart.setCallback(this);
	    panelDateComponentEnd.setCallback(this);
	    panelDateComponentEnd.setAllowFutureDateTimes();
	    
	    // The group keeps exactly one filter selected; setSelected fires no ActionEvent in Swing,
	    // so the first load is called explicitly below.
	    ButtonGroup bg = new ButtonGroup();
	    bg.add(rdbtnCampaignsAlreadySent);
	    bg.add(rdbtnCampaignsNotYet);
	    bg.add(rdbtnAllCampaigns);
	    rdbtnAllCampaigns.setSelected(true);
	    
	    loadCampaigns();
	    
	}
	
	/**
	 * Clears the table before refilling so rows are never listed twice. The filter defaults to
	 * QUERY_FILTER_ALL and changes only when one of the other two radio buttons is selected; start
	 * and end come from the date panels, and the end is null until the user sets it.
	 */
	private void loadCampaigns() {
		table.clear();
		int statusFilter = SMSCampaign.QUERY_FILTER_ALL;
		if(rdbtnCampaignsAlreadySent.isSelected()) {
			statusFilter = SMSCampaign.QUERY_FILTER_ALREADY_SENT;
		} else if(rdbtnCampaignsNotYet.isSelected()) {
			statusFilter = SMSCampaign.QUERY_FILTER_NOT_YET_SENT;
		}
		
		LinkedList<SMSCampaign> smsCampaigns = SmokeUtils.getDB().smsCampaignsGet(panelDateComponentStart.getDateTime(), panelDateComponentEnd.getDateTime(), statusFilter);
		for(SMSCampaign smsCampaign : smsCampaigns) {
			table.addRow(smsCampaign);
		}
	}

	// |-----------------------------------------------------------------------------|
	// |-----------------------------                 --------------------------------|
	// |----------------------------- CALLBACK METHODS --------------------------------|
	// |-----------------------------                 --------------------------------|
	// |-----------------------------------------------------------------------------|


	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {
		
	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		
	}

	/**
	 * Edits through the table's current selection in campaignEdit, not through the selectedObject
	 * argument.
	 */
	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		campaignEdit();
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
		
	}

	/**
	 * Ignores which panel changed and the new value, because loadCampaigns reads both panels
	 * itself.
	 */
	@Override
	public void datesWereChanged(int id, DateTime newDateTime) {
		loadCampaigns();
	}

}
