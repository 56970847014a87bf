/*
 * Collects a date, a name and notes for one account's important date. The name is picked from the
 * supplied date types, or typed in when the "other" type is chosen. OK validates the input, copies
 * it into the AccountImportantDate and only hides the dialog, so the caller can read the filled
 * object with getImportantDate. Cancel goes through close, which nulls that object, so the caller
 * gets null. When a customer is using the dialog, it has no window decoration or menu bar.
 */
package com.solvitor.smoke.pos.gui.dialogs.customer;

import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.customers.AccountImportantDate;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.PanelDateComponent;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedHashSet;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.joda.time.DateTime;

public class DialogAddImportantDate extends SMoKEDialogWithEscape
{
	private static final long serialVersionUID = -6094607997362750897L;
	private final HBPanel contentPanel = new HBPanel(new Object());
	private PanelDateComponent datePanel = new PanelDateComponent("", null, false, true, false);
	private JTextField txtOtherName;
	private JComboBox<String> cboName = new JComboBox<String>();
	/**
	 * The object being edited; OK fills it in place, and close sets it to null.
	 */
	private AccountImportantDate accountImportantDate = null;
	private Integer accountId = null;
	private JTextArea txtNotes = new JTextArea();
	private boolean customerAccessing = false;

	/**
	 * Create the dialog.
	 */
	public DialogAddImportantDate(HBUser user, LinkedHashSet<String> dateTypes, Integer accountId, AccountImportantDate accountImportantDate, boolean customerAccessing)
	{
		super(user);
		this.accountId = accountId;
		this.customerAccessing = customerAccessing;
		this.accountImportantDate = accountImportantDate;

		// A null argument is replaced by a new object that carries the account id and the current
		// user as the one who added it, with its other fields left null.
		if ( accountImportantDate == null )
		{
			this.accountImportantDate = new AccountImportantDate(null,accountId,null,null,null,user.getId());
		}

		if (customerAccessing)
		{
			setUndecorated(true);
			super.setNoMenuBar();
		}

		// buildGUI must run first. It creates txtOtherName and registers the combo's listener,
		// which fires while setupGUI adds and selects items and calls cboAdjusted, which uses
		// txtOtherName.
		buildGUI();
		setupGUI(dateTypes);
	}

	private void setupGUI(LinkedHashSet<String> dateTypes)
	{
		// Important dates may lie in the future.
		datePanel.setAllowFutureDateTimes();

		for ( String dT : dateTypes)
		{
			cboName.addItem(dT);
		}

		loadAccountImportantDate();
	}

	private void buildGUI()
	{
		setTitle("Add Important Date");
		setBounds(100, 100, 602, 450);
		setContentPane(contentPanel);
		contentPanel.setLayout(null);
		
		datePanel.setBounds(58, 13, 222, 59);
		contentPanel.add(datePanel);
		
		cboName.setFont(new Font("Tahoma", Font.PLAIN, 24));
		cboName.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				cboAdjusted();
			}
		});
		cboName.setBounds(60, 76, 502, 49);
		contentPanel.add(cboName);
		
		HBLabel lblType = new HBLabel("Name");
		lblType.setHorizontalAlignment(SwingConstants.RIGHT);
		lblType.setBounds(12, 83, 38, 16);
		contentPanel.add(lblType);
		
		HBLabel lblDate = new HBLabel("Date");
		lblDate.setHorizontalAlignment(SwingConstants.RIGHT);
		lblDate.setBounds(12, 13, 38, 16);
		contentPanel.add(lblDate);
		
		HBLabel lblDescription = new HBLabel("Notes");
		lblDescription.setHorizontalAlignment(SwingConstants.RIGHT);
		lblDescription.setBounds(12, 189, 38, 16);
		contentPanel.add(lblDescription);
	
		txtOtherName = new JTextField();
		txtOtherName.setFont(new Font("Tahoma", Font.PLAIN, 24));
		txtOtherName.setBounds(60, 136, 502, 40);
		contentPanel.add(txtOtherName);
		txtOtherName.setColumns(10);
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(60, 189, 502, 115);
		contentPanel.add(scrollPane);
		scrollPane.setViewportView(txtNotes);
		
		HBButton cancelButton = new HBButton("Cancel");
		cancelButton.setBounds(58, 315, 246, 73);
		contentPanel.add(cancelButton);
		cancelButton.setFont(HBLNFSettings.FONT_24);
		cancelButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent arg0)
			{
				close();
			}
		});
		cancelButton.setActionCommand("Cancel");

		HBButton okButton = new HBButton("OK");
		okButton.setBounds(314, 315, 246, 73);
		contentPanel.add(okButton);
		okButton.setFont(HBLNFSettings.FONT_24);
		okButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				checkForComplete();
			}
		});
		okButton.setActionCommand("OK");
		getRootPane().setDefaultButton(okButton);
	}
	
	@Override
	protected void close()
	{
		this.accountImportantDate = null;
		super.close();
	}
	
	/**
	 * The free-text name field is visible only while the selected type equals D_OTHER.
	 */
	protected void cboAdjusted()
	{
		Object selected = cboName.getSelectedItem();
		
		boolean visible = false;
		
		if ( selected != null )
		{
			visible = selected.toString().equals(AccountImportantDate.D_OTHER);
		}
		
		txtOtherName.setVisible(visible);
	}

	private void loadAccountImportantDate()
	{
		if ( this.accountImportantDate == null )
		{
			// With no object, the dialog starts at the current time and preselects the birthday
			// type if it is in the list, or else the first entry.
			initDateTime(new DateTime());

			int index = 0;
			
			for ( int i=0; i < cboName.getItemCount(); i++)
			{
				String name = cboName.getItemAt(i);

				if ( name.equals(AccountImportantDate.D_BIRTHDAY))
				{
					index = i;
					break;
				}
			}
			
			cboName.setSelectedIndex(index);
		}
		else
		{
			// A null date leaves the date panel at its own initial state.
			if ( accountImportantDate.getDate() != null)
			{
				initDateTime(accountImportantDate.getDate());
			}

			cboName.setSelectedItem(accountImportantDate.getName());

			// A saved name that is not among the types leaves nothing selected. The dialog then
			// falls back to the first entry and copies the saved name into the free-text field.
			if ( cboName.getSelectedIndex() < 0 )
			{
				cboName.setSelectedIndex(0);
				txtOtherName.setText(accountImportantDate.getName());
				txtOtherName.setEditable(true);
			}

			txtNotes.setText(accountImportantDate.getNotes());
		}
	}
	
	private void initDateTime(DateTime start)
	{
		int min = start.getMinuteOfHour();
		
		String minString = String.valueOf(min);
		
		if (minString.length()==1)
		{
			minString = "0" + minString;
		}

		datePanel.setDate(start);
	}
	
	protected void checkForComplete()
	{
		try
		{
			// Clears the red marker left by an earlier failed attempt.
			txtOtherName.setBackground(Color.WHITE);
			
			DateTime date = getDateTime();

			if ( date == null )
			{
				// Validation failures are thrown as ExceptionSaveProblem, shown in a message
				// below, and the dialog stays open with the user's input intact.
				throw new ExceptionSaveProblem("Must select a date.");
			}
			
			String name = cboName.getSelectedItem().toString();
			
			// Example: choosing the "other" type and typing "Graduation" stores "Graduation" as
			// the name, while an empty field turns it red and stops the save.
			if ( name.equals(AccountImportantDate.D_OTHER) )
			{
				name = txtOtherName.getText();
				
				if ( name.length() == 0 )
				{
					txtOtherName.setBackground(Color.RED);
					throw new ExceptionSaveProblem("If you select other, then you must provide a name for this date.");
				}
			}

			String notes = txtNotes.getText();
			
			// All conditions passed to build the AccountImportantDate
			
			accountImportantDate.setAccountId(accountId);
			accountImportantDate.setDate(date);
			accountImportantDate.setName(name);
			accountImportantDate.setNotes(notes);
			
			// The current user is recorded as the one who added the date only when it has no id
			// yet, so editing an existing date keeps its original adder.
			if ( accountImportantDate.getId() == null )
			{
				accountImportantDate.setAddedByUserId(user.getId());
			}

			// The dialog is hidden rather than closed so the filled object stays available,
			// because close would null it.
			setVisible(false);
		}
		catch (ExceptionSaveProblem e)
		{
			JOptionPane.showMessageDialog(this, e.getMessage());
		}
	}
	
	private DateTime getDateTime()
	{
		return datePanel.getDateTime();
	}
	
	/**
	 * Returns null after Cancel, and otherwise the object as OK filled it.
	 */
	public AccountImportantDate getImportantDate()
	{
		return accountImportantDate;
	}
}
