/*
 * Shows a dialog for listing, adding, editing and removing message sessions, and for choosing the
 * default outgoing session, using the local database and the Email session cache. The constructor
 * builds a fixed-position layout. Given a user, it then ticks 'Show Active Only', sets the button
 * states and fills the table. Every change ends in reloadTable, which merges database rows with
 * Email.getMessageSessions() and selects a row by id. Table selection events come back through
 * setupButtons. Save requires a default session, refreshes the Email and message-type caches, and
 * hides the dialog with getSuccess() returning true.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.setup;

import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.common.messaging.Email;
import com.solvitor.smoke.pos.common.messaging.MessageSession;
import com.solvitor.smoke.pos.common.messaging.MessageType;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.LinkedHashMap;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;

public class DialogSetupMessageSessions extends SMoKEDialogWithEscape implements CallbackHBTable {
	private static final long serialVersionUID = 4643727524726231321L;
	/**
	 * Set to true only by a save that passes its check; read through getSuccess().
	 */
	private boolean success = false;
	private HBButton btnSave = new HBButton("Save");
	private HBTable table;
	private HBCheckBox cbActiveOnly = new HBCheckBox("Show Active Only");
	/**
	 * Edit and remove are kept as fields because setupButtons enables or disables them on each
	 * selection change.
	 */
	private HBButton btnEdit = new HBButton("*");
	private HBButton btnRemove = new HBButton("-");

	public DialogSetupMessageSessions(HBUser user) {
		super(user);
		buildGUI();
		// buildGUI runs even without a user, but ticking the checkbox, setting button states and
		// loading rows happen only when a user is given.
		if (user != null) {
			setupGUI();
			setupButtons();
			load();
		}
	}

	/**
	 * Both buttons stay disabled with no selection. A session with a negative id enables them only
	 * for a developer user; any other selected session enables them for everyone.
	 */
	private void setupButtons() {
		boolean enabled = false;
		HBObject hbo = table.getSelectedObject();
		if (hbo != null) {
			if (hbo.getId() < 0) {
				if (SystemAccess.userIsDev(user)) {
					enabled = true;
				}
			} else {
				enabled = true;
			}
		}

		btnEdit.setEnabled(enabled);
		btnRemove.setEnabled(enabled);
	}

	private void setupGUI() {
		cbActiveOnly.setSelected(true);
	}

	private void buildGUI() {
		setTitle("Message Session Management");
		setBounds(100, 100, 1343, 701);
		HBPanel contentPane = new HBPanel(new Object());
		// A null layout means every component below is placed by the absolute pixel bounds given
		// to it.
		contentPane.setLayout(null);
		setContentPane(contentPane);

		HBButton btnClose = new HBButton("Cancel");
		btnClose.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		btnClose.setFont(new Font("Tahoma", Font.PLAIN, 28));
		btnClose.setBounds(888, 479, 192, 67);
		contentPane.add(btnClose);

		btnSave.setFont(new Font("Tahoma", Font.PLAIN, 28));
		btnSave.setBounds(1090, 479, 227, 67);
		contentPane.add(btnSave);

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(20, 54, 1060, 414);
		contentPane.add(scrollPane);

		// Passing this dialog as the table callback is what routes row selection events to
		// doSomethingWhenTableIsSelected.
		HBTableMetaData data = MessageSession.getMetaData(user, this, MessageSession.MDI_BASIC);
		table = new HBTable(data);

		scrollPane.setViewportView(table);

		HBButton btnAdd = new HBButton("+");
		btnAdd.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				messageSessionAdd();
			}
		});
		btnAdd.setFont(new Font("Tahoma", Font.PLAIN, 32));
		btnAdd.setBounds(1090, 54, 227, 67);
		contentPane.add(btnAdd);

		btnEdit.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				messageSessionEdit();
			}
		});
		btnEdit.setFont(new Font("Tahoma", Font.PLAIN, 32));
		btnEdit.setBounds(1090, 132, 227, 67);
		contentPane.add(btnEdit);

		btnRemove.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				messageSessionRemove();
			}
		});
		btnRemove.setFont(new Font("Tahoma", Font.PLAIN, 32));
		btnRemove.setBounds(1090, 210, 227, 67);
		contentPane.add(btnRemove);

		// The label uses HTML line breaks so the long caption fits the taller button.
		HBButton btnSetDefault = new HBButton("Set As<br>Purchase Order &<br>Wholesale Invoice<br>Session");
		btnSetDefault.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setSelectedAsDefault();
			}
		});
		btnSetDefault.setBounds(1090, 336, 227, 132);
		contentPane.add(btnSetDefault);

		cbActiveOnly.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Toggling the filter reloads with no id to select, so the first row ends up
				// selected.
				reloadTable(null);
			}
		});
		cbActiveOnly.setBounds(20, 21, 143, 23);
		contentPane.add(cbActiveOnly);

		btnSave.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				save(true);
			}
		});
	}

	/**
	 * Clears the default flag on every session currently in the table and saves each one, then
	 * marks the chosen one and saves it. The chosen session is also cleared in the loop, which is
	 * why it is set again afterwards. Sessions filtered out of the table are not touched.
	 */
	protected void setSelectedAsDefault() {
		int row = table.getSelectedRow();
		if (row > -1) {
			// Reset currently selected one (if any).
			MessageSession ms = (MessageSession) table.getObject(row);
			for (HBObject hbo : table.getObjects()) {
				MessageSession messageSessionToReset = (MessageSession) hbo;
				messageSessionToReset.setDefault(false);
				messageSessionToReset.updateOrInsert(SmokeUtils.getDB());
			}
			ms.setDefault(true);
			ms.updateOrInsert(SmokeUtils.getDB());
			reloadTable(ms.getId());
		} else {
			Utils.showMessageInformation(this, "Must select a row.");
		}
	}

	private MessageSession getSelectedMessageSession() {
		MessageSession ms = null;
		HBObject hbo = table.getSelectedObject();
		if (hbo != null) {
			ms = (MessageSession) hbo;
		}
		return ms;
	}

	protected void messageSessionRemove() {
		MessageSession ms = getSelectedMessageSession();
		if (ms != null) {
			try {
				// The current default session cannot be deleted; the user has to move the default
				// elsewhere first.
				if (ms.isDefault()) {
					throw new ExceptionSmokeBasic("Please select another session as the 'Purchase Order & Wholesale Invoice Session' prior to deleting this one.");
				} else {
					boolean delete = false;
					Integer defaultSession = Email.getDefaultSession();
					LinkedHashMap<String, MessageType> messageTypes = SmokeUtils.getDB().messageTypesGetAll(ms.getId());
					// With no message types attached, a plain confirmation is enough. Otherwise
					// the types need a default session to move to, and the user sees their tags
					// before confirming.
					if (messageTypes.size() == 0) {
						int fb = Utils.getUserResponseYesOrNo(this, "Are you sure?", "Are you sure you want to delete this Message Session?");
						if (fb == JOptionPane.YES_OPTION) {
							delete = true;
						}
					} else {
						if (defaultSession == null) {
							throw new ExceptionSmokeBasic("Must select a session as the 'Purchase Order & Wholesale Invoice Session' prior to deleting this one.");
						} else {
							// A stored default id whose session cannot be loaded is treated the
							// same as having no default.
							MessageSession msDefault = SmokeUtils.getDB().messageSessionGet(defaultSession, true);
							if (msDefault == null) {
								throw new ExceptionSmokeBasic("Must select a session as the 'Purchase Order & Wholesale Invoice Session' prior to deleting this one.");
							} else {
								String msString = "";
								for (MessageType mt : messageTypes.values()) {
									msString += mt.getTag() + "<br>";
								}
								String message = "<html>The '" + ms.getName() + "' Message Session has " + messageTypes.size() + " types of messages assigned to it:<br>";
								message += msString;
								message += " <br>";
								message += "<br>If you delete this Message Session, then they will all be assigned to the '" + msDefault.getName() + "' Message Session.<br>";
								message += "<br>";
								message += "Are you sure you want to delete the '" + ms.getName() + "' Message Session?";
								int fb = Utils.getUserResponseYesOrNo(this, "Are you sure?", message);
								if (fb == JOptionPane.YES_OPTION) {
									delete = true;
								}
							}
						}
					}
					if (delete) {
						DatabaseAccessLocal db = SmokeUtils.getDB();
						// The session is deleted first, then each of its message types is pointed
						// at the default session and saved. With no types the loop does nothing,
						// so a null defaultSession is never written.
						ms.delete(db);
						for (MessageType mt : messageTypes.values()) {
							mt.setSessionToUse(defaultSession);
							mt.updateOrInsert(db);
						}
						// The Email cache is reloaded so it no longer holds the deleted session
						// before the table is rebuilt from it.
						Email.reloadSessions();
						reloadTable(null);
					}
				}
			} catch (ExceptionSmokeBasic e) {
				Utils.showMessageError(this, e);
			}
		} else {
			Utils.showMessageInformation(this, "Must select a row.");
		}
	}

	protected void messageSessionEdit() {
		MessageSession ms = getSelectedMessageSession();
		if (ms != null) {
			DialogSetupMessageSessionEditor d = new DialogSetupMessageSessionEditor(user, ms);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			// The table is reloaded only when the editor reports a saved id, and the edited row is
			// then selected.
			Integer i = d.getSavedMessageSessionId();
			if (i != null) {
				reloadTable(i);
			}
		} else {
			Utils.showMessageInformation(this, "Must select a row.");
		}
	}

	protected void messageSessionAdd() {
		DialogSetupMessageSessionEditor d = new DialogSetupMessageSessionEditor(user, null);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		Integer i = d.getSavedMessageSessionId();
		if (i != null) {
			// If we didnt have any sessions before, we need to use this one for default Purchase Order / Wholesale Sales Email Session
			if (table.getRowCount() == 0) {
				MessageSession ms = SmokeUtils.getDB().messageSessionGet(i, false);
				ms.setDefault(true);
				ms.updateOrInsert(SmokeUtils.getDB());
			}
			reloadTable(i);
		}
	}

	private void load() {
		reloadTable(null);
	}

	/**
	 * Rebuilds the table from Email.getMessageSessions(), which holds the active sessions, and, with
	 * 'Show Active Only' unticked, the inactive ones as well; negative-id sessions are shown only to
	 * developers.
	 */
	private void reloadTable(Integer messageSessionIdToSelect) {
		// Database rows come first, and Email.getMessageSessions() is applied on top, so for an id
		// present in both the Email entry wins. Because this is a HashMap, row order follows hash
		// order, not insertion order.
		HashMap<Integer, MessageSession> sessions = new HashMap<>(SmokeUtils.getDB().messageSessionsGetAll(cbActiveOnly.isSelected(), true));
		sessions.putAll(Email.getMessageSessions());
		table.clear();
		int i = 0;
		// If the requested id is null or not found, select stays 0 and the first row is selected.
		int select = 0;
		for (MessageSession ms : sessions.values()) {
			if (ms.getId() < 0) {
				if (SystemAccess.userIsDev(user)) {
					table.addRow(ms);
				} else {
					// Hidden sessions take no row, so they must not shift the row index.
					continue;
				}
			} else {
				table.addRow(ms);
			}
			// i counts only rows actually added, so select matches the table's row index. For
			// example, if one dev-only session is skipped before the target, the target's index is
			// still correct.
			if ((messageSessionIdToSelect != null) && ms.getId().equals(messageSessionIdToSelect)) {
				select = i;
			}
			i++;
		}
		Utils.selectRow(table, select);
	}

	protected void save(boolean forceGmail) {
		try {
			// Save is refused until a default session exists. On refusal the error is shown and
			// the dialog stays open with success still false.
			Integer defaultSession = Email.getDefaultSession(true);
			if (defaultSession == null) {
				throw new ExceptionSaveProblem("Must select one of your sessions for outgoing emails like Purchase Orders.");
			}
			// The session and message-type caches are refreshed before the dialog is hidden, so
			// callers see the changes made here.
			Email.reloadSessions();
			SMoKEMetaData.reloadMessageTypes();
			success = true;
			setVisible(false);
		} catch (ExceptionSaveProblem ex) {
			Utils.showMessageError(this, ex);
		}
	}

	public boolean getSuccess() {
		return success;
	}

	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {
		// Only selection changes matter here. Single clicks, double clicks and drag-and-drop are
		// ignored.
		setupButtons();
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
}
