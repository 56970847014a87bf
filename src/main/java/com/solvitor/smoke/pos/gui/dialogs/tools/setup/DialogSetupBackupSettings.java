/*
 * Dialog for viewing and editing the two executable paths that backups rely on: the database dump
 * tool and the 7Zip archiver. Both paths are read from the stored properties when the dialog opens
 * and written back only after both pass validate(). Only the main station may edit them; other
 * stations get a read-only view with a notice. A separate button tries a connection to the master
 * database using a username and password from the global property service, with the schema and
 * address of the current master credentials.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.setup;

import com.solvitor.modules.apiProperties.PropertiesRestAPI;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessGlobal;
import com.solvitor.smoke.pos.common.database.helpers.DatabaseCredentials;
import com.solvitor.smoke.pos.common.exceptions.ExceptionPropertyMissing;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.apache.commons.lang3.SystemUtils;

public class DialogSetupBackupSettings extends SMoKEDialogWithEscape
{
	private static final long serialVersionUID = -246170656647467334L;

	private JTextField txtMySQLDump;
	private JTextField txt7Zip;
	/**
	 * Kept as a field rather than a local because testConnection() sets its selected state or
	 * paints it red to show the outcome.
	 */
	private HBButton btnTestConnection = new HBButton("Test<br>Connection");
	
	public DialogSetupBackupSettings(HBUser user)
	{
		super(user);
		setTitle("Backup Settings");

		// With a null layout every component is placed by its own setBounds. Text fields share
		// x=170 and the side buttons share x=1033, so moving one control means adjusting its
		// neighbours by hand.
		HBPanel contentPanel = new HBPanel(new Object());
		contentPanel.setLayout(null);
		setContentPane(contentPanel);

		setBounds(100, 100, 1254, 423);
		
		HBButton btnClose = new HBButton("Cancel");
		btnClose.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				close();				
			}
		});
		btnClose.setBounds(831, 307, 192, 60);
		btnClose.setFont(new Font("Tahoma", Font.PLAIN, 28));
		contentPanel.add(btnClose);
		
		HBButton btnSave = new HBButton("Save");
		
		
		btnSave.setFont(new Font("Tahoma", Font.PLAIN, 28));
		btnSave.setBounds(1033, 307, 192, 60);
		
		
		contentPanel.add(btnSave);
		
		HBLabel lblEmail = new HBLabel("Path to 7Zip");
		lblEmail.setBounds(20, 65, 140, 32);
		contentPanel.add(lblEmail);
		lblEmail.setHorizontalAlignment(SwingConstants.RIGHT);
		
		txt7Zip = new JTextField();
		txt7Zip.setBounds(170, 65, 853, 32);
		contentPanel.add(txt7Zip);
		txt7Zip.setFont(new Font("Tahoma", Font.PLAIN, 23));
		txt7Zip.setColumns(10);
		
		txtMySQLDump = new JTextField();
		txtMySQLDump.setText((String) null);
		txtMySQLDump.setFont(new Font("Tahoma", Font.PLAIN, 23));
		txtMySQLDump.setColumns(10);
		txtMySQLDump.setBounds(170, 22, 853, 32);
		contentPanel.add(txtMySQLDump);
		
		HBLabel lblName = new HBLabel("Path to MySQL Dump");
		lblName.setHorizontalAlignment(SwingConstants.RIGHT);
		lblName.setBounds(20, 22, 140, 32);
		contentPanel.add(lblName);
		
		HBButton btnValidate = new HBButton("Validate");
		
		
		btnValidate.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				validateAll();
			}
		});
		btnValidate.setFont(new Font("Tahoma", Font.PLAIN, 28));
		btnValidate.setBounds(170, 115, 853, 60);
		contentPanel.add(btnValidate);

		HBButton btnSetMySQLDump = new HBButton("Set");
		btnSetMySQLDump.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// The true flag opens a file chooser filtered to executables rather than a folder
				// chooser.
				setPath("MySQL Dump Executable", txtMySQLDump, true);
			}
		});
		btnSetMySQLDump.setBorderWidth(2);
		btnSetMySQLDump.setFontSize(14);
		btnSetMySQLDump.setBounds(1033, 22, 192, 32);
		contentPanel.add(btnSetMySQLDump);
		
		HBButton btnSet7Zip = new HBButton("Set");
		btnSet7Zip.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				setPath("7Zip Executable", txt7Zip, true);
			}
		});
		btnSet7Zip.setFontSize(14);
		btnSet7Zip.setBorderWidth(2);
		btnSet7Zip.setBounds(1033, 65, 192, 32);
		contentPanel.add(btnSet7Zip);
		
		// Shares the band between y=105 and y=179 with the Validate button; the non-main-station
		// branch below shows this label and hides that button, so only one of them is ever visible
		// there.
		HBLabel lblNoEditingAllowed = new HBLabel("<html><center>These settings may only be updated at the Main Station for your store.<br>The Main Station is the one that performs the backup.</html>");
		lblNoEditingAllowed.setFontSize(30);
		lblNoEditingAllowed.setVisible(false);
		lblNoEditingAllowed.setHorizontalAlignment(SwingConstants.CENTER);
		lblNoEditingAllowed.setFontColor(Constants.RED);
		lblNoEditingAllowed.setBounds(20, 105, 1205, 74);
		contentPanel.add(lblNoEditingAllowed);
		
		HBLabel label_1 = new HBLabel("Acme Password");
		label_1.setHorizontalAlignment(SwingConstants.RIGHT);
		label_1.setBounds(10, 264, 150, 32);
		contentPanel.add(label_1);
		
		HBLabel label_2 = new HBLabel("Acme Username");
		label_2.setHorizontalAlignment(SwingConstants.RIGHT);
		label_2.setBounds(22, 221, 138, 32);
		contentPanel.add(label_2);
		
		btnTestConnection.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				testConnection();
			}
		});
		btnTestConnection.setFontSize(14);
		btnTestConnection.setBorderWidth(2);
		btnTestConnection.setBounds(1033, 221, 192, 75);
		contentPanel.add(btnTestConnection);
		
		btnSave.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				save();
			}
		});
		
		// On a non-main station the Save, Set and Validate buttons are hidden and both fields
		// disabled, so nothing on this dialog can write the properties. Cancel moves up beside the
		// Test Connection button.
		if(!SmokeUtils.getStation().isMainStation())
		{
			btnSave.setVisible(false);
			btnSetMySQLDump.setVisible(false);
			btnSet7Zip.setVisible(false);
			btnValidate.setVisible(false);
			txtMySQLDump.setEnabled(false);
			txt7Zip.setEnabled(false);
			lblNoEditingAllowed.setVisible(true);
			btnClose.setBounds(1033, 222, 192, 60);
		}
		
		// Runs last because it writes into the text fields, which must already exist.
		load();
	}
	
	/**
	 * Browsing starts at c:\. A cancelled chooser returns null, and a selection that does not
	 * exist also leaves the field unchanged. In folder mode a trailing backslash is added.
	 */
	protected void setPath(String fieldName, JTextField txt, boolean findFile)
	{
		File f = null;
		
		if(findFile)
			f = Utils.fileChooseSelectFile(this, "Select " + fieldName, "c:\\", Utils.buildFilter(fieldName, "exe", "executable"));
		else
			f = Utils.fileChooseSelectFolder(this, "Select " + fieldName, "c:\\");
			
		if(f == null || !f.exists())
			return;
		
		String fPath = f.getAbsolutePath();
		
		// For example, a chosen folder C:\Backups becomes C:\Backups\ before it is stored. A
		// chosen file keeps its path as is.
		if(!findFile && !fPath.endsWith("\\"))
			fPath = fPath + "\\";
		
		txt.setText(fPath);
	}

	private void load()
	{
		// Each property is read in its own try block, so a missing dump path still lets the 7Zip
		// path load. Each missing property shows its own message.
		try
		{
			String pathMySQLDump = SMoKEProperties.getStringValue("backup_database_mysql_dump");
			txtMySQLDump.setText(pathMySQLDump);
		}
		catch (ExceptionPropertyMissing e)
		{
			JOptionPane.showMessageDialog(this, e.getMessage());
		}
		
		try
		{
			String path7Zip = SMoKEProperties.getStringValue("backup_database_7zip");
			txt7Zip.setText(path7Zip);
		}
		catch (ExceptionPropertyMissing e)
		{
			JOptionPane.showMessageDialog(this, e.getMessage());
		}
		
		DatabaseCredentials.getDatabaseCredentialsMaster();
	}

	/**
	 * Uses the same checks as save() but stores nothing. The first failing field throws, so the
	 * 7Zip field is not checked while the dump path is invalid.
	 */
	protected void validateAll()
	{
		try
		{
			validate("Path to MySQL Dump", txtMySQLDump, true, true, false);
			validate("Path to 7Zip", txt7Zip, true, true, false);
		}
		catch (ExceptionSaveProblem ex)
		{
			JOptionPane.showMessageDialog(this, ex.getMessage());
		}		
	}

	protected void save()
	{
		try
		{
			// Both values are validated before either is written, so a bad 7Zip path leaves both
			// stored properties unchanged. The stored values are the trimmed texts returned by
			// validate().
			String pathMySQLDump = validate("Path to MySQL Dump", txtMySQLDump, true, true, false);
			String path7Zip = validate("Path to 7Zip", txt7Zip, true, true, false);
			
			SMoKEProperties.setValue("backup_database_mysql_dump", pathMySQLDump);
			SMoKEProperties.setValue("backup_database_7zip", path7Zip);	
			
			//Reload the master database credentials.
			DatabaseCredentials.reloadDatabaseCredentialsMaster();

			// Reached only when both writes and the reload succeed. On any ExceptionSaveProblem
			// the dialog stays open with the message.
			setVisible(false);
		}
		catch (ExceptionSaveProblem ex)
		{
			JOptionPane.showMessageDialog(this, ex.getMessage());
		}
	}
	
	protected void testConnection() 
	{
		String solvitorBAEUsername = PropertiesRestAPI.getGlobalProperty("master_db_username",  null);
		String solvitorBAEPassword = PropertiesRestAPI.getGlobalProperty("master_db_password",  null);
		
		DatabaseCredentials dc = DatabaseCredentials.getDatabaseCredentialsMaster();
		// Only the username and password come from the global properties. The schema and IP
		// address are copied from the current master credentials, so the test targets the same
		// server with different login details.
		DatabaseCredentials dcTest = new DatabaseCredentials(solvitorBAEUsername, solvitorBAEPassword, dc.getSchema(), dc.getIpAddress());
		
		try
		{
			// The wait cursor is restored on success and in the catch below.
			Utils.setWaitCursor(this);
			DatabaseAccessGlobal db = new DatabaseAccessGlobal("SMoKE Utils", dcTest);
			// The button's selected state mirrors whether the new connection reports itself
			// connected.
			btnTestConnection.setSelected(db.isDbConnected());
			Utils.setDefaultCursor(this);
		}
		catch(ExceptionInInitializerError ex)
		{
			// Only ExceptionInInitializerError is handled here. It restores the cursor, marks the
			// button red and reports the failure.
			Utils.setDefaultCursor(this);
			btnTestConnection.setBackgroundRed();
			JOptionPane.showMessageDialog(this, "Could not connect.");
		}
	}
	
	/**
	 * Checks are applied in order: non-empty, then .exe suffix (on Windows), then existence, then trailing
	 * backslash. The first failure throws, and every failure after the empty check also paints the
	 * field red. The returned text is trimmed.
	 */
	private String validate(String fieldName, JTextField txt, boolean checkForExistance, boolean requireEXE, boolean requireBackslashOnPath) throws ExceptionSaveProblem
	{
		// Trimming means " C:\tools\dump.exe " is checked and returned as "C:\tools\dump.exe".
		String text = txt.getText().trim();

		if (text.length() == 0)
		{
			throw new ExceptionSaveProblem("Must provide a path.");
		}
		
		// Only where programs end in ".exe" (Windows); the check is case-sensitive, so "MYSQLDUMP.EXE" is rejected.
		if (requireEXE && SystemUtils.IS_OS_WINDOWS && !text.endsWith(".exe"))
		{
			txt.setForeground(Color.WHITE);
			txt.setBackground(Constants.RED);
			throw new ExceptionSaveProblem(fieldName + " must end with a '.exe'.");
		}

		if(checkForExistance)
		{
			// A relative path is resolved against the working directory, and the error message
			// shows that resolved location via getAbsolutePath().
			File f = new File(text);
			
			if(!f.exists())
			{
				txt.setForeground(Color.WHITE);
				txt.setBackground(Constants.RED);
				throw new ExceptionSaveProblem(fieldName + " path does not exist.<br><br>Location: " + f.getAbsolutePath());
			}				
		}
		
		// Both callers pass false for requireBackslashOnPath, so for these two executable fields
		// this check is skipped.
		if(requireBackslashOnPath && !text.endsWith("\\"))
		{
			txt.setForeground(Color.WHITE);
			txt.setBackground(Constants.RED);
			throw new ExceptionSaveProblem(fieldName + " must end with a backslash.");
		}
		
		return text;
	}
}
