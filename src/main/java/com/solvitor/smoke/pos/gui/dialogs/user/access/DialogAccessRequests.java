/*
 * Shows access requests in a table filtered by a user combo box, three status check boxes and a
 * free-text search, and lets a reviewer open one request or grant or reject several at once. Every
 * filter control funnels into getUserAndRefresh, which reads the combo selection and has
 * loadAccessRequests clear the table and refill it from the local database. Row actions go through
 * SystemAccess or the lookup dialog and then reload the table or update a row in place. buildGUI
 * must run before setupGUI, since setupGUI fills the combo and starts the first load into the
 * table that buildGUI creates.
 */
package com.solvitor.smoke.pos.gui.dialogs.user.access;

import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionAccess;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.AccessRequest;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.LinkedList;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DialogAccessRequests extends SMoKEDialogWithEscape implements CallbackHBTable {
	
	private static final long serialVersionUID = 1063562865948179301L;
	
	private static final Logger LOGGER = LogManager.getLogger();
	
	/**
	 * Local database connection used for every request query in loadAccessRequests.
	 */
	private DatabaseAccessLocal db = SmokeUtils.getDB();
	
	private HBPanel contentPane;
	private HBButton btnClose;
	private HBTable tableAccessRequests;
	/**
	 * Slot 0 holds the all-users entry from HBUser.getAllUser(); the other slots hold only active
	 * users, in SMoKEMetaData order.
	 */
	private JComboBox<HBUser> cboUser = new JComboBox<>();
	private HBCheckBox chckbxUnprocessedAccessRequests = new HBCheckBox("Unprocessed Access Requests");
	private HBCheckBox chckbxAcceptedAccessRequests = new HBCheckBox("Accepted Access Requests");
	private HBCheckBox chckbxRejectedAccessRequests = new HBCheckBox("Rejected Access Requests");
	private JTextField txtFilter;
	
	
	
	
	/**
	 * Builds the widgets first, then fills the combo, preselects userViewing when it is an active
	 * user, and loads the table; a null userViewing leaves the all-users entry selected.
	 */
	public DialogAccessRequests(HBUser user, HBUser userViewing) {
		super(user);
		this.buildGUI();
		this.setupGUI(userViewing);
	}
	
	
	
	private void setupGUI(HBUser userViewing) {
		
		this.cboUser.addItem(HBUser.getAllUser());
		
		// index starts at 1 because slot 0 is the all-users entry, and it only advances for active
		// users so it matches combo positions; e.g. users [inactive A, active B, active C] with C
		// viewing put B at 1 and C at 2 and select 2. With no match the selection stays at 0.
		int indexToSelect = 0;
		int index = 1;
		for (HBUser u : SMoKEMetaData.getUsers()) {
			if (u.isActive()) {
				this.cboUser.addItem(u);
				if (userViewing != null) {
					if (u.getId() != null && u.getId().equals(userViewing.getId())) {
						indexToSelect = index;
					}
				}
				index++;
			}
		}
		
		
		// Defaults are set before any listener is attached, so neither this check nor the combo
		// selection fires a refresh.
		this.chckbxUnprocessedAccessRequests.setSelected(true);
		this.cboUser.setSelectedIndex(indexToSelect);
		
		
		this.cboUser.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				getUserAndRefresh();
			}
		});
		
		
		this.chckbxUnprocessedAccessRequests.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				getUserAndRefresh();
			}
		});
		
		this.chckbxAcceptedAccessRequests.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				getUserAndRefresh();
			}
		});
		
		this.chckbxRejectedAccessRequests.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				getUserAndRefresh();
			}
		});
		
		
		
		// The single initial load, since no listener fired for the defaults above.
		this.getUserAndRefresh();
	}

	private void buildGUI() {
		this.setTitle("Access Requests");
		this.setBounds(10, 10, 1900, 1000);
		this.contentPane = new HBPanel(new Object());
		this.setContentPane(contentPane);
		// Null layout: every component is placed by the absolute bounds set below.
		this.contentPane.setLayout(null);
		
		// Close
		this.btnClose = new HBButton("Close");
		this.btnClose.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				close();
			}
		});
		this.btnClose.setBounds(1634, 862, 235, 86);
		this.contentPane.add(this.btnClose);
		
		
		JScrollPane spAccessRequests = new JScrollPane();
		spAccessRequests.setBounds(22, 105, 1595, 843);
		this.contentPane.add(spAccessRequests);
		
		// Passing this as the table callback routes double-clicks back to processAccessRequest.
		HBTableMetaData dataFunctions = AccessRequest.getMetaDataa(this.user, this, AccessRequest.MDI_BASIC);
		this.tableAccessRequests = new HBTable(dataFunctions);
		spAccessRequests.setViewportView(this.tableAccessRequests);
		
		// ComboBox for "User"
		this.cboUser.setFont(new Font("Tahoma", Font.PLAIN, 30));
		this.cboUser.setBounds(22, 22, 536, 72);
		this.contentPane.add(this.cboUser);
		
		this.chckbxUnprocessedAccessRequests.setBounds(564, 22, 248, 23);
		this.contentPane.add(this.chckbxUnprocessedAccessRequests);
		
		this.chckbxAcceptedAccessRequests.setBounds(564, 45, 248, 23);
		this.contentPane.add(this.chckbxAcceptedAccessRequests);
		
		this.chckbxRejectedAccessRequests.setBounds(564, 71, 248, 23);
		this.contentPane.add(this.chckbxRejectedAccessRequests);
		
		// "Process Access Request"
		
		HBButton btnprocessaccessrequest = new HBButton("Close");
		btnprocessaccessrequest.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processAccessRequest();
			}
		});
		btnprocessaccessrequest.setText("<html><center>Process<br>Access<br>Request</html>");
		btnprocessaccessrequest.setBounds(1634, 105, 235, 109);
		this.contentPane.add(btnprocessaccessrequest);
		
		HBButton button = new HBButton("<html><center>Reject<br>Selected<br>Requests</html>");
		button.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processSelected(false);
			}
		});
		button.setBounds(1634, 296, 235, 109);
		this.contentPane.add(button);
		
		HBButton button_1 = new HBButton("<html><center>Grant<br>Selected<br>Requests</html>");
		button_1.setBounds(1634, 416, 235, 109);
		this.contentPane.add(button_1);
		
		this.txtFilter = new JTextField();
		// Refreshes on every key release, so each keystroke runs a new database query with the
		// current text.
		this.txtFilter.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				getUserAndRefresh();
			}
		});
		this.txtFilter.setBounds(930, 22, 687, 35);
		this.contentPane.add(this.txtFilter);
		this.txtFilter.setColumns(10);
		
		HBLabel lblSearch = new HBLabel("Search");
		lblSearch.setBounds(878, 22, 46, 14);
		this.contentPane.add(lblSearch);
		
		
		// Grant goes through the same path as reject, with grant set to true.
		button_1.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processSelected(true);
			}
		});
		
	}
	
	
	
	/**
	 * Asks for confirmation and one notes string, then sends every selected request to
	 * SystemAccess with the current user as reviewer. A failure on one request shows its message
	 * and the loop goes on with the rest; the table is reloaded once after all are tried. With no
	 * selection nothing happens.
	 */
	protected void processSelected(boolean grant) {
		LinkedList<HBObject> accesses = this.tableAccessRequests.getSelectedObjects();
		if (accesses.size() > 0) {
			
			String type = "REJECTED";
			if (grant) {
				type = "GRANTED";
			}
			
			int fb = JOptionPane.showConfirmDialog(
					this,
					"Are you sure you want to set the " + accesses.size() + " accesses to '" + type + "'?",
					"Are you sure?",
					JOptionPane.YES_NO_OPTION);
			
			if (fb == JOptionPane.YES_OPTION) {
				// The same notes apply to every request in the batch.
				String notes = JOptionPane.showInputDialog("Notes?");
				
				for (HBObject hbo : accesses) {
					// Access Request
					AccessRequest ar = (AccessRequest) hbo;
					try {
						SystemAccess.processAccessRequestForAccessLevel(
								ar.getAccessKey(),
								ar.getFunctionId(),
								ar.getAccessLevelToReceiveAccess(),
								this.user.getId(), // "Reviewed by"
								grant,
								notes);
					} catch (ExceptionAccess e) {
						JOptionPane.showMessageDialog(this, e.getMessage());
					}
				}
				
				this.getUserAndRefresh();
			}
			
		}
	}



	/**
	 * Index -1 means nothing is selected, and then the table is left as it is.
	 */
	private void getUserAndRefresh() {
		if (this.cboUser.getSelectedIndex() > -1) {
			HBUser u = (HBUser) this.cboUser.getSelectedItem();
			this.loadAccessRequests(u);
		}
	}
	
	
	
	/**
	 * Clears the table and refills it with what the database returns for the chosen user and
	 * filters; a null user sends a null id.
	 */
	private void loadAccessRequests(HBUser u) {
		// Get User To Load
		Integer userId = null;
		if (u != null) {
			userId = u.getId();
		}
		
		this.tableAccessRequests.clear();
		
		
		// ask db for the access requests matching the filter and the selected statuses
		String filter = this.txtFilter.getText().trim();
		// Blank or whitespace-only search text is sent as null rather than as an empty string.
		if (filter.length() == 0) {
			filter = null;
		}
		
		// Argument order is unprocessed, rejected, accepted, which differs from the on-screen
		// order of the check boxes.
		ArrayList<AccessRequest> requests = this.db.accessRequestGet(
				filter,
				userId,
				this.chckbxUnprocessedAccessRequests.isSelected(),
				this.chckbxRejectedAccessRequests.isSelected(),
				this.chckbxAcceptedAccessRequests.isSelected());
		
		for (AccessRequest ar : requests) {
			this.tableAccessRequests.addRow(ar);
		}
		
	}



	/**
	 * Opens the lookup dialog for the single selected request and, once setVisible returns,
	 * replaces the selected row with the dialog's request. Group and function names are copied
	 * from the old row object onto the returned one before the row update.
	 */
	protected void processAccessRequest() {
		HBObject hbo = this.tableAccessRequests.getSelectedObject();
		if (hbo != null) {
			AccessRequest ar = (AccessRequest) hbo;
			DialogAccessRequestLookup d = new DialogAccessRequestLookup(this.user, ar);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			
			AccessRequest updatedAR = d.getAccessRequest();
			updatedAR.setGroupAndFunctionName(ar.getGroupName(), ar.getFunctionName());
			this.tableAccessRequests.updateSelectedRow(updatedAR);
		} else {
			JOptionPane.showMessageDialog(this, "Must select an Access Request.");
		}
	}



	

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
		
	}
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {
		
	}
	/**
	 * Double-click acts like the Process Access Request button; the other table callbacks do
	 * nothing.
	 */
	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		this.processAccessRequest();
	}
	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject hbObject) {
		
	}
	
	
	
}
