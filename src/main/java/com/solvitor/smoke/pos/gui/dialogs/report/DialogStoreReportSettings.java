/*
 * Builds and runs a settings dialog for emailing store reports. It lets the user pick which
 * periods to send on, see and change the sender address, and keep a table of contacts who receive
 * the reports. The constructor must call buildGUI before load, because load fills the table that
 * buildGUI creates. The table reports selection changes back to this class, which turns the edit
 * and remove buttons on or off. Add and edit go through DialogExternalEmailEdit and copy its
 * result into the table; remove deletes database rows directly and then drops the table row.
 */
package com.solvitor.smoke.pos.gui.dialogs.report;

import com.solvitor.smoke.pos.aaaMainMethods.MiscFunctions;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.messaging.ExternalEmail;
import com.solvitor.smoke.pos.common.messaging.ExternalEmailsToSend;
import com.solvitor.smoke.pos.common.messaging.MessageSession;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogExternalEmailEdit;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.LinkedList;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

/**
 * Implements CallbackHBTable so the contacts table, which is given this instance in its metadata,
 * can call back here when its selection changes.
 */
public class DialogStoreReportSettings extends SMoKEDialogWithEscape implements CallbackHBTable
{

	private static final long serialVersionUID = 7305631822807733094L;
	private HBPanel contentPanel = new HBPanel(new Object());
	private HBButton btnSave;
	/**
	 * This one value filters the contacts that load fetches, sets the type text shown in each row,
	 * and serves as the map key and type for new entries in externalEmailNew; all three uses have
	 * to match.
	 */
	private static final String emailType = "Store Reports";
	private HBTable table;
	/**
	 * Edit and remove start disabled; only doSomethingWhenTableIsSelected turns them on, once a
	 * row is selected.
	 */
	private HBButton btnEdit = new HBButton("*");
	private HBButton btnRemove = new HBButton("-");
	/**
	 * Filled by updateEmail with the sender address of the current message session, or left empty
	 * when there is none.
	 */
	private HBLabel lblEmail = new HBLabel("");
	private HBCheckBox cbSendDaily = new HBCheckBox("Send Daily");
	private HBCheckBox cbSendWeekly = new HBCheckBox("Send Weekly");
	private HBCheckBox cbSendMonthly = new HBCheckBox("Send Monthly");
	private HBCheckBox cbSendQuarterly = new HBCheckBox("Send Quarterly");
	private HBCheckBox cbSendAnnually = new HBCheckBox("Send Annually");


	/**
	 * Create the dialog.
	 */
	public DialogStoreReportSettings(HBUser user)
	{
		// The superclass stores the user, which buildGUI then reads when it builds the table
		// metadata, so this call has to come first.
		super(user);
		buildGUI();

		// With a null user the dialog is still built, but the checkboxes get no property names and
		// no contacts are loaded.
		if (user != null)
		{
			// Each period checkbox is given its property name with true; the checkbox class does
			// whatever it does with that setting.
			cbSendDaily.setProperty("PROPERTY_REPORTS_EMAIL_DAILY",        true);
			cbSendWeekly.setProperty("PROPERTY_REPORTS_EMAIL_WEEKLY",      true);
			cbSendMonthly.setProperty("PROPERTY_REPORTS_EMAIL_MONTHLY",    true);
			cbSendQuarterly.setProperty("PROPERTY_REPORTS_EMAIL_QUARTERLY",true);
			cbSendAnnually.setProperty("PROPERTY_REPORTS_EMAIL_ANNUALLY",  true);

			load();
		}
	}

	private void load()
	{
		// Fetches the stored external emails of the Store Reports type; each one becomes a table
		// row, in the order returned.
		LinkedList<ExternalEmail> emails = SmokeUtils.getDB().getExternalEmail(null, emailType, true);
		for (ExternalEmail e : emails)
		{
			// Sets the type text each row shows before it goes into the table.
			e.setTypeStringToShowInTable(emailType);
			table.addRow(e);
		}

		updateEmail();
	}

	private void updateEmail()
	{
		// A missing session shows as an empty sender label instead of failing on a null.
		MessageSession ms = SmokeUtils.getDB().messageSessionGet(null, true);
		lblEmail.setText(ms == null ? "" : ms.getEmailFrom());
	}

	/**
	 * Only hides the dialog; nothing else happens in this method.
	 */
	protected void save()
	{
		setVisible(false);
	}


	private void buildGUI()
	{
		setTitle("Store Reports Settings");
		// The content panel has no layout manager, so every component below is placed with fixed
		// pixel bounds inside this 1111 by 690 window.
		setBounds(1, 1, 1111, 690);
		setContentPane(contentPanel);
		contentPanel.setLayout(null);
		{
			btnSave = new HBButton("Save");
			btnSave.setFont(new Font("Tahoma", Font.PLAIN, 30));
			{

				btnSave.addActionListener(new ActionListener()
				{

					public void actionPerformed(ActionEvent e)
					{
						save();
					}
				});
			}
			{
				HBButton btnClose = new HBButton("Cancel");
				btnClose.setFont(new Font("Tahoma", Font.PLAIN, 30));
				{

					btnClose.addActionListener(new ActionListener()
					{

						public void actionPerformed(ActionEvent e)
						{
							close();
						}
					});
				}
				btnClose.setBounds(661, 556, 203, 75);
				contentPanel.add(btnClose);
			}
			btnSave.setBounds(874, 556, 204, 75);
			contentPanel.add(btnSave);
		}


		{
			JScrollPane scrollPane = new JScrollPane();
			scrollPane.setBounds(26, 343, 982, 202);
			contentPanel.add(scrollPane);
			{
				// Passing this as the callback is what sends selection events to
				// doSomethingWhenTableIsSelected.
				HBTableMetaData data = ExternalEmail.getMetaData(user, this, ExternalEmail.MDI_BASIC_PURCHASE_ORDER_AND_INVOICE);
				table = new HBTable(data);
				scrollPane.setViewportView(table);
			}
		}
		HBButton btnAdd = new HBButton("+");
		btnAdd.setFontSize(35);
		btnAdd.setBounds(1018, 343, 60, 60);
		contentPanel.add(btnAdd);
		{
			btnEdit.setVerticalAlignment(SwingConstants.BOTTOM);
			btnEdit.setFontSize(35);
			btnEdit.setEnabled(false);
			btnEdit.setBounds(1018, 414, 60, 60);
			contentPanel.add(btnEdit);
		}
		{
			btnRemove.setFontSize(35);
			btnRemove.setEnabled(false);
			btnRemove.setBounds(1018, 485, 60, 60);
			contentPanel.add(btnRemove);
		}
		{
			HBLabel lblContacts = new HBLabel("When sending Store Reports, send to these contacts");
			lblContacts.setHorizontalAlignment(SwingConstants.LEFT);
			lblContacts.setBounds(26, 315, 864, 27);
			contentPanel.add(lblContacts);
		}
		{
			HBLabel lblTitle = new HBLabel("Store Reports Settings");
			lblTitle.setFontSize(50);
			lblTitle.setHorizontalAlignment(SwingConstants.CENTER);
			lblTitle.setBounds(26, 11, 1052, 61);
			contentPanel.add(lblTitle);
		}
		{
			HBLabel lblSendFrom = new HBLabel("Store Reports are sent from: ");
			lblSendFrom.setFontSize(16);
			lblSendFrom.setHorizontalAlignment(SwingConstants.LEFT);
			lblSendFrom.setBounds(26, 78, 210, 27);
			contentPanel.add(lblSendFrom);
		}
		{
			lblEmail.setFontSize(16);
			lblEmail.setHorizontalAlignment(SwingConstants.LEFT);
			lblEmail.setBounds(246, 78, 321, 27);
			contentPanel.add(lblEmail);
		}
		{
			HBButton btnChange = new HBButton("Change");
			btnChange.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					adjustEmail();
				}
			});
			btnChange.setBorderWidth(2);
			btnChange.setFontSize(16);
			btnChange.setBounds(577, 78, 69, 27);
			contentPanel.add(btnChange);
		}


		{
			// The checkboxes sit in rows at y 26, 52, 78, 104 and 130, and each "What Reports"
			// button at x 146 shares a row with its period; monthly is added last but placed at
			// 78, between weekly and quarterly.
			HBPanel pnlWhenToSend = new HBPanel("When to Send Reports", true, true);
			pnlWhenToSend.setBounds(26, 142, 488, 162);
			contentPanel.add(pnlWhenToSend);
			pnlWhenToSend.setLayout(null);
			{

				cbSendDaily.setBounds(20, 26, 125, 23);
				pnlWhenToSend.add(cbSendDaily);
			}

			{

				cbSendWeekly.setBounds(20, 52, 125, 23);
				pnlWhenToSend.add(cbSendWeekly);
			}

			{

				cbSendQuarterly.setBounds(20, 104, 125, 23);
				pnlWhenToSend.add(cbSendQuarterly);
			}

			{

				cbSendAnnually.setBounds(20, 130, 125, 23);
				pnlWhenToSend.add(cbSendAnnually);
			}

			{

				cbSendMonthly.setBounds(20, 78, 125, 23);
				pnlWhenToSend.add(cbSendMonthly);
			}

			{
				HBButton btnWhatToSendDaily = new HBButton("What Reports to send & how to send them");
				btnWhatToSendDaily.setSmallButton();
				btnWhatToSendDaily.addActionListener(new ActionListener()
				{

					public void actionPerformed(ActionEvent e)
					{
						// The period index passed on is 0 for daily, 1 weekly, 2 monthly, 3
						// quarterly and 4 annually, matching the button rows from top to bottom.
						whatToSend(0);
					}
				});

				btnWhatToSendDaily.setBounds(146, 26, 332, 23);
				pnlWhenToSend.add(btnWhatToSendDaily);
			}
			{
				HBButton btnWhatToSendWeekly = new HBButton("What Reports to send & how to send them");
				btnWhatToSendWeekly.setSmallButton();
				btnWhatToSendWeekly.addActionListener(new ActionListener()
				{

					public void actionPerformed(ActionEvent e)
					{
						whatToSend(1);
					}
				});

				btnWhatToSendWeekly.setBounds(146, 52, 332, 23);
				pnlWhenToSend.add(btnWhatToSendWeekly);
			}
			{
				HBButton btnWhatToSendMonthly = new HBButton("What Reports to send & how to send them");
				btnWhatToSendMonthly.setSmallButton();
				btnWhatToSendMonthly.addActionListener(new ActionListener()
				{

					public void actionPerformed(ActionEvent e)
					{
						whatToSend(2);
					}
				});

				btnWhatToSendMonthly.setBounds(146, 78, 332, 23);
				pnlWhenToSend.add(btnWhatToSendMonthly);
			}
			{
				HBButton btnWhatToSendQuarterly = new HBButton("What Reports to send & how to send them");
				btnWhatToSendQuarterly.setSmallButton();
				btnWhatToSendQuarterly.addActionListener(new ActionListener()
				{

					public void actionPerformed(ActionEvent e)
					{
						whatToSend(3);
					}
				});

				btnWhatToSendQuarterly.setBounds(146, 104, 332, 23);
				pnlWhenToSend.add(btnWhatToSendQuarterly);
			}
			{
				HBButton btnWhatToSendAnnually = new HBButton("What Reports to send & how to send them");
				btnWhatToSendAnnually.setSmallButton();
				btnWhatToSendAnnually.addActionListener(new ActionListener()
				{

					public void actionPerformed(ActionEvent e)
					{
						whatToSend(4);
					}
				});

				btnWhatToSendAnnually.setBounds(146, 130, 332, 23);
				pnlWhenToSend.add(btnWhatToSendAnnually);
			}
		}




		// These listeners are attached after layout; the buttons exist as fields or locals by now,
		// so the order has no effect.
		btnAdd.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				externalEmailNew();
			}
		});
		btnEdit.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				externalEmailEdit();
			}
		});
		btnRemove.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				externalEmailRemove();
			}
		});
	}



	/**
	 * Opens the per-period settings dialog for one index from 0 to 4, placed over this window.
	 */
	protected void whatToSend(Integer reportType)
	{
		DialogStoreReportSettingsForEachPeriod d = new DialogStoreReportSettingsForEachPeriod(user, reportType);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}


	protected void adjustEmail()
	{
		// Runs the shared message session setup first, then reads the session again so the sender
		// label shows any change made there.
		MiscFunctions.setupMessageSessions(this, this.user);
		updateEmail();
	}


	protected void externalEmailEdit()
	{
		// With no row selected the user gets a message and nothing else happens.
		HBObject hbo = table.getSelectedObject();
		if (hbo == null)
			JOptionPane.showMessageDialog(this, "Must select a row.");
		else
		{
			ExternalEmail e = (ExternalEmail) hbo;

			DialogExternalEmailEdit d = new DialogExternalEmailEdit(user, e);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			// A null result counts as cancelled and leaves the row as it was; a non-null result
			// replaces the selected row.
			e = d.getExternalEmail();
			if (e != null)
			{
				table.updateSelectedRow(e);
			}
		}
	}

	protected void externalEmailRemove()
	{
		HBObject hbo = table.getSelectedObject();
		if (hbo == null)
			JOptionPane.showMessageDialog(this, "Must select a row.");
		else
		{
			ExternalEmail e = (ExternalEmail) hbo;

			// Nothing is deleted unless the user answers Yes.
			int choice = JOptionPane.showConfirmDialog(this, "Are you sure you want to remove this email?", "Remove", JOptionPane.YES_NO_OPTION);

			if (choice == JOptionPane.YES_OPTION)
			{
				// Removes every externalemailstosend row for this email id, whatever its type. For
				// id 42 the SQL is "delete from externalemailstosend where externalEmailId = 42".
				// The ExternalEmail record itself is not deleted here.
				SmokeUtils.getDB().executeUpdateOrDelete("delete from externalemailstosend" +
						" where externalEmailId" +
						" = " + e.getId());

				// The table row is removed only after the delete statement has been issued.
				table.removeSelectedRow();
			}
		}
	}


	protected void externalEmailNew()
	{
		// A new contact starts with one entry keyed by the Store Reports type and marked "TO", so
		// the edit dialog opens already tied to this report type.
		ExternalEmail externalEmail = new ExternalEmail();
		HashMap<String, ExternalEmailsToSend> eetss = new HashMap<String, ExternalEmailsToSend>();
		ExternalEmailsToSend eetsTo = new ExternalEmailsToSend(null, null, emailType, "TO");
		eetss.put(emailType, eetsTo);
		externalEmail.setExternalEmailsToSend(eetss);

		DialogExternalEmailEdit d = new DialogExternalEmailEdit(user, externalEmail);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		// As with edit, a null result means nothing was created and the table stays the same.
		ExternalEmail e = d.getExternalEmail();
		if (e != null)
		{
			table.addRow(e);
		}
	}


	/**
	 * Both buttons follow the current selection: a selected row turns them on, and a cleared
	 * selection (null) turns them off again.
	 */
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject)
	{
		btnEdit.setEnabled(selectedObject != null);
		btnRemove.setEnabled(selectedObject != null);
	}

	/**
	 * Single clicks, double clicks and drag and drop need no handling here, so these callbacks are
	 * empty.
	 */
	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {}


}
