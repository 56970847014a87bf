/*
 * Edits an existing access level, or creates a new one, through a form. The constructor lays out
 * the name, max-discount and description fields at fixed positions and fills them from the given
 * level; when the level is null, the fields are left blank except for a discount of 0. The OK
 * button, which is also the Enter default, runs save(). save() validates the fields in order,
 * marks the first bad field red, shows its message and leaves the dialog open. On success it
 * builds or updates the AccessLevel, writes it with updateOrInsert and hides itself, and callers
 * then read the result through getAccessLevel().
 */
package com.solvitor.smoke.pos.gui.dialogs.user.access;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.AccessLevel;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DialogSetupAccessLevelEdit
		extends SMoKEDialogWithEscape
{
	private static final Logger LOGGER						= LogManager.getLogger();

	private HBButton btnOk									= new HBButton("OK");
	/**
	 * txtName and txtMaxDiscountDefault are created in the constructor, while txtDescription is
	 * created here.
	 */
	private JTextField txtName, txtMaxDiscountDefault;
	private JTextArea txtDescription						= new JTextArea();
	/**
	 * When creating, this stays null until save() passes validation. When editing, it holds the
	 * caller's object, which save() changes in place.
	 */
	private AccessLevel accessLevel							= null;

	/**
	 * Create the dialog.
	 */
	public DialogSetupAccessLevelEdit(HBUser user, AccessLevel accessLevel)
	{
		super(user);
		
		this.setTitle("Access Level Editor");
		setBounds(100, 100, 455, 489);
		HBPanel contentPanel = new HBPanel(new Object());
		this.setContentPane(contentPanel);
		contentPanel.setLayout(null);

		HBLabel lblName = new HBLabel("Access Level Name");
		lblName.setBounds(21, 23, 254, 16);
		contentPanel.add(lblName);

		txtName = new JTextField();
		txtName.setFont(new Font("Tahoma", Font.PLAIN, 24));
		txtName.setBounds(21, 42, 376, 42);
		contentPanel.add(txtName);
		txtName.setColumns(10);
		
		txtMaxDiscountDefault = new JTextField();
		txtMaxDiscountDefault.setHorizontalAlignment(SwingConstants.CENTER);
		txtMaxDiscountDefault.setFont(new Font("Tahoma", Font.PLAIN, 54));
		txtMaxDiscountDefault.setColumns(10);
		txtMaxDiscountDefault.setBounds(21, 115, 124, 65);
		contentPanel.add(txtMaxDiscountDefault);
		btnOk.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnOk.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				save();
			}
		});

		HBLabel lblDesc = new HBLabel("Description");
		lblDesc.setBounds(23, 191, 84, 16);
		contentPanel.add(lblDesc);

		JScrollPane spNotes = new JScrollPane();
		spNotes.setBounds(21, 210, 404, 145);
		contentPanel.add(spNotes);
		txtDescription.setLineWrap(true);
		spNotes.setViewportView(txtDescription);
		btnOk.setBounds(228, 366, 197, 75);
		contentPanel.add(btnOk);
		
		// Registers OK as the root pane's default button, so pressing Enter triggers save().
		this.rootPane.setDefaultButton(btnOk);

		HBButton btnCloseButton = new HBButton("Cancel");
		btnCloseButton.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnCloseButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				close();
			}
		});
		btnCloseButton.setBounds(21, 366, 197, 75);
		contentPanel.add(btnCloseButton);
		
		HBLabel lblMaxDiscountLevel = new HBLabel("Climate Controlled Environment Name");
		lblMaxDiscountLevel.setText("Max Discount Default");
		lblMaxDiscountLevel.setBounds(21, 95, 138, 16);
		contentPanel.add(lblMaxDiscountLevel);

		this.accessLevel = accessLevel;		
		// Must run after every field exists, since setAccessLevel writes into them.
		setAccessLevel();
	}
	
	/**
	 * Checks name, name uniqueness, discount and description in that order and stops at the first
	 * failure. Each failing check paints its field red and throws ExceptionSaveProblem, which the
	 * outer catch shows in a message box while the dialog stays visible. The level is only changed
	 * once every check has passed.
	 */
	protected void save()
	{
		try
		{
			DatabaseAccessLocal db = SmokeUtils.getDB();
			// Clears red marks left by an earlier failed attempt, so only the field that fails now
			// is highlighted.
			txtName.setBackground(Color.WHITE);
			txtMaxDiscountDefault.setBackground(Color.WHITE);
			txtDescription.setBackground(Color.WHITE);

			String name = txtName.getText().trim();
			if (name.length() == 0)
			{
				txtName.setBackground(Constants.RED);
				throw new ExceptionSaveProblem("Must provide a name.");
			}
			
			Integer accessLevelId = null;
			if (this.accessLevel != null)
			{
				accessLevelId = this.accessLevel.getId();
			}
			// When editing, the extra "id != ?" excludes the level's own row, so saving under its
			// unchanged name is not reported as a duplicate. A non-null result means another level
			// already uses the name.
			String query = "select id from accesslevels where accessname = ? ";
			if (accessLevelId != null)
			{
				query += " and id != ?";
			}
			Boolean doesAccessLevelNameExist = db.getIntegerResult(query, name, accessLevelId) != null;
			if (doesAccessLevelNameExist)
			{
				txtName.setBackground(Constants.RED);
				throw new ExceptionSaveProblem("An Access Level already exists with the name '" + name + "'.");
			}
			
			int maxDiscountDefault = 0;
			try
			{
				// Accepts whole numbers from 0 to 100 inclusive: "20" gives 20 and "100" passes,
				// while "101" and "-5" fail the range checks. "12.5" or an empty field throws
				// NumberFormatException. The ExceptionSaveProblem thrown by a range check is not
				// caught by the NumberFormatException handler, so it reaches the outer catch with
				// its own message.
				maxDiscountDefault = Integer.parseInt(txtMaxDiscountDefault.getText().trim());
				if (maxDiscountDefault < 0)
				{
					txtMaxDiscountDefault.setBackground(Constants.RED);
					throw new ExceptionSaveProblem("<html>Must provide a value greater than 0 for the Max Discount Default.<br><br>No decimals are allowed.<br><br>Example: Use '20' for a 20% discount.</html>");
				}
				else if (maxDiscountDefault > 100)
				{
					txtMaxDiscountDefault.setBackground(Constants.RED);
					throw new ExceptionSaveProblem("<html>Must provide a value less than 100 for the Max Discount Default.<br><br>No decimals are allowed.<br><br>Example: Use '20' for a 20% discount.</html>");
				}
			}
			catch(NumberFormatException ex)
			{
				txtMaxDiscountDefault.setBackground(Constants.RED);
				throw new ExceptionSaveProblem("<html>Must provide a valid number for the Max Discount Default.<br><br>No decimals are allowed.<br><br>Example: Use '20' for a 20% discount.</html>");
			}

			String desc = txtDescription.getText().trim();
			if (desc.length() == 0)
			{
				txtDescription.setBackground(Constants.RED);
				throw new ExceptionSaveProblem("Must provide a description.");
			}
			
			if (accessLevel == null)
			{
				// Creating a new Access Level at the "no access" level
				AccessLevel noAccess = SystemAccess.getAccessLevels().get(0);
				// The new level gets a null id and the level number of the first entry from
				// SystemAccess.getAccessLevels(). The list dialog's sortRows renumbers it after an
				// add.
				accessLevel = new AccessLevel(null, noAccess.getLevel(), name, maxDiscountDefault, desc);				
			}
			else
			{
				// Editing
				accessLevel.setName(name);
				accessLevel.setMaxDiscountDefault(maxDiscountDefault);
				accessLevel.setDescription(desc);				
			}
			
			accessLevel.updateOrInsert(db);
			
			// Only hides the dialog, so the saved level can still be read through
			// getAccessLevel().
			this.setVisible(false);
		}
		catch (ExceptionSaveProblem ex)
		{
			JOptionPane.showMessageDialog(this, ex.getMessage());
		}
	}
	
	/**
	 * Fills the form from accessLevel. For a new level only the discount receives a default of
	 * "0".
	 */
	private void setAccessLevel()
	{
		if (accessLevel == null)
		{
			txtMaxDiscountDefault.setText("0");
		}
		else
		{
			txtName.setText(accessLevel.getName());
			txtMaxDiscountDefault.setText(String.valueOf(accessLevel.getMaxDiscountDefault()));
			txtDescription.setText(accessLevel.getDescription());
		}
	}
	
	/**
	 * Returns null if a new level was never saved, for example after Cancel. When editing, it
	 * returns the object that was passed in, whether or not OK succeeded.
	 */
	public AccessLevel getAccessLevel()
	{
		return accessLevel;
	}
}
