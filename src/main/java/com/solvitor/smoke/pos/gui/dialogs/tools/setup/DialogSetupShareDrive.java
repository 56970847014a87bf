package com.solvitor.smoke.pos.gui.dialogs.tools.setup;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.store.station.Station;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Edits this station's share drive path and saves it to the station record.
 */
public class DialogSetupShareDrive extends SMoKEDialogWithEscape
{
	// region members
	private static final long serialVersionUID = -77455853453702414L;
	//
	// GUI ELEMENTS
	//
	private JTextField txtPath;
	// endregion Members

	// region Constructor
	/**
	 * Create the dialog.
	 * @param user
	 */
	public DialogSetupShareDrive(HBUser user)
	{
		super(user);

		// buildGUI loads the stored path, and setupGUI then runs on a dev station and overwrites
		// it with a fixed local folder.
		buildGUI();
		setupGUI();
	}
	// endregion Constructor

	// region Methods

	private void setupGUI()
	{
		//
		// IF DEV, JUST USE LOCAL DRIVE
		//
		if (SystemAccess.isThisStationDev())
		{
			txtPath.setText("c:\\toro\\");
		}
	}
	// region Components
	/**
	 * build the GUI
	 */
	private void buildGUI()
	{
		//
		// CREATE FORM
		//
		setTitle("Share Drive Settings");
		HBPanel contentPanel = new HBPanel(new Object());
		contentPanel.setLayout(null);
		setContentPane(contentPanel);
		setBounds(100, 100, 1255, 247);
		//
		// CANCEL
		//
		HBButton btnClose = new HBButton("Cancel");
		btnClose.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				close();
			}
		});
		btnClose.setBounds(831, 140, 192, 60);
		btnClose.setFont(new Font("Tahoma", Font.PLAIN, 28));
		contentPanel.add(btnClose);
		//
		//SAVE
		//
		HBButton btnSave = new HBButton("Save");
		btnSave.setFont(new Font("Tahoma", Font.PLAIN, 28));
		btnSave.setBounds(1033, 140, 192, 60);
		contentPanel.add(btnSave);
		//
		// SHARE DRIVE PATH
		//
		txtPath = new JTextField();
		txtPath.setText((String)null);
		txtPath.setFont(new Font("Tahoma", Font.PLAIN, 23));
		txtPath.setColumns(10);
		txtPath.setBounds(170, 22, 853, 32);
		contentPanel.add(txtPath);
		//
		// PATH LABEL
		//
		HBLabel lblName = new HBLabel("Path to Share Drive");
		lblName.setHorizontalAlignment(SwingConstants.RIGHT);
		lblName.setBounds(20, 22, 140, 32);
		contentPanel.add(lblName);
		//
		// SET SHARE DRIVE PATH
		//
		HBButton btnSetShareDrive = new HBButton("Set");
		btnSetShareDrive.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				setPath();
			}
		});
		btnSetShareDrive.setBorderWidth(2);
		btnSetShareDrive.setFontSize(14);
		btnSetShareDrive.setBounds(1033, 22, 192, 32);
		contentPanel.add(btnSetShareDrive);
		//
		// SAVE FUNCTION ON BUTTON
		//
		btnSave.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				save();
			}
		});
		//
		// LOAD
		//
		load();
	}
	// endregion Components

	/**
	 * called by btnSetShareDrive to choose folder
	 */
	protected void setPath()
	{
		File f = null;
		// A null result or a missing folder leaves the current text unchanged. The chosen path gets
		// a trailing separator, as validatePath and the readers that append folder names need.
		f = Utils.fileChooseSelectFolder(this, "Select Share Drive", "c:\\");

		if (f != null && f.exists())
		{
			String fPath = f.getAbsolutePath();
			if (!fPath.endsWith(File.separator))
			{
				fPath = fPath + File.separator;
			}
			txtPath.setText(fPath);
		}
	}

	/**
	 * load the share drive path
	 */
	private void load()
	{
		Station station = SmokeUtils.getStation();
		txtPath.setText(station.getSharePath());
	}

	/**
	 * called by save button
	 */
	protected void save()
	{
		try
		{
			String path = validatePath();

			Station station = SmokeUtils.getStation();
			station.setSharePath(path);
			station.updateOrInsert(SmokeUtils.getDB());
			setVisible(false);
		}
		catch (ExceptionSaveProblem ex)
		{
			JOptionPane.showMessageDialog(this, ex.getMessage());
		}
	}

	/**
	 * validate the share drive path
	 * @throws ExceptionSaveProblem
	 */
	private String validatePath() throws ExceptionSaveProblem
	{
		// A blank path is rejected. A path is accepted only if it exists on disk and ends with the
		// system's separator (a backslash on Windows), and the trimmed text is what gets saved.
		String text = txtPath.getText().trim();

		if (text.length() == 0)
		{
			throw new ExceptionSaveProblem("Must provide a path.");
		}
		else
		{
			File f = new File(text);

			if (!f.exists())
			{
				// The field turns red on failure. Nothing here turns it back, so it stays red
				// after a later valid entry.
				txtPath.setForeground(Color.WHITE);
				txtPath.setBackground(Constants.RED);
				// The message contains HTML line breaks, even though save() passes it to a message
				// dialog as plain text.
				throw new ExceptionSaveProblem(
						"Share Drive path does not exist.<br><br>Location: " + f.getAbsolutePath());
			}
			else if (!text.endsWith(File.separator))
			{
				txtPath.setForeground(Color.WHITE);
				txtPath.setBackground(Constants.RED);
				throw new ExceptionSaveProblem("Share Drive Path must end with '" + File.separator + "'.");
			}
			LOGGER.info("Share Drive: " + f.getAbsolutePath());
		}

		return text;
	}
	// endregion Methods
}
