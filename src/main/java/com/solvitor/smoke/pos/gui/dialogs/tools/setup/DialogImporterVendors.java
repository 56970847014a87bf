/*
 * Lets a user map the columns of a CSV file to vendor fields, preview the parsed rows in a table
 * and import them. Load picks a file and runs parseData. parseData reads the column indices, asks
 * whether the first line is data, builds one VendorForImport per line, flags repeated vendor names
 * and fills the table. Reparse Data runs the same parse again with the current field values.
 * Import hands every row in the table to a TaskImportVendors run under a progress dialog and then
 * reports how many went in. The table is the only state that parsing and importing share, so
 * whatever the last parse left there is what gets imported.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.setup;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.customers.VendorForImport;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.DialogProgressBar;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks.TaskImportVendors;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

/**
 * Both the content pane and the column panel use null layouts, so every component is placed with
 * setBounds, and moving one means editing its coordinates by hand.
 */
public class DialogImporterVendors extends SMoKEDialogWithEscape implements CallbackHBTable
{
	private static final long serialVersionUID = -8131171383373093859L;
	private HBButton btnImport = new HBButton("Import Vendors");
	private HBTextField txtImportFile;
	private HBTable table;
	private HBPanel contentPane;
	/**
	 * Each column field holds a column index into the CSV lines. The values are read only when
	 * parseData runs, so an edit takes effect only after Load or Reparse Data.
	 */
	private HBTextField txtColRepFirstName = new HBTextField("Column Index for Representative First Name",  0, null, false, false, true);;
	private HBTextField txtColRepLastName = new HBTextField("Column Index for Representative Last Name",  0, null, false, false, true);
	private HBTextField txtColRepEmail = new HBTextField("Column Index for Representative Email",  0, null, false, false, true);;
	private HBTextField txtColRepPhoneNumber = new HBTextField("Column Index for Representative Phone Number",  0, null, false, false, true);;
	private HBTextField txtColVendorName = new HBTextField("Column Index for Vendor Name",  0, null, true, false, true);
	private HBTextField txtColWebsite = new HBTextField("Column Index for Website",  0, null, false, false, true);;
	private HBTextField txtColStreetAddress = new HBTextField("Column Index for Street Address",  0, null, false, false, true);
	HBTextField txtColStreetAddress2 = new HBTextField("Column Index for Street Address 2",  0, (Integer)null, false, false, true);;
	private HBTextField txtColCity = new HBTextField("Column Index for City",  0, null, false, false, true);;
	private HBTextField txtColState = new HBTextField("Column Index for State",  0, null, false, false, true);
	private HBTextField txtColZip = new HBTextField("Column Index for Zip",  0, null, false, false, true);
	private HBTextField txtColAccountNumber = new HBTextField("Column Index for Account Number",  0, null, false, false, true);
	private HBTextField txtColOfficeNumber = new HBTextField("Column Index for Office Number",  0, null, false, false, true);
	private HBTextField txtColOfficeContactFirstName = new HBTextField("Column Index for Office Contact First Name",  0, null, false, false, true);
	private HBTextField txtColOfficeContactLastName = new HBTextField("Column Index for Office Contact Last Name",  0, null, false, false, true);
	private HBTextField txtColNotes = new HBTextField("Column Index for Notes", 0, null, false, false, true);
	
	private HBLabel lblLastNameColumn;
	private HBLabel lblPhoneNumberColumn;
	private HBLabel lblEmailColumn;
	/**
	 * Read once per parse and passed into every VendorForImport, so toggling it after parsing
	 * changes nothing until the data is reparsed.
	 */
	private HBCheckBox cbUpdateExisting = new HBCheckBox("If Vendor exists, update with information. If unselected, existing Vendor will not be updated.");;
	/**
	 * Created here but given its table only in buildTables, so with a null user the scroll pane
	 * stays empty.
	 */
	private JScrollPane spTable = new JScrollPane();

	public DialogImporterVendors(HBUser user)
	{
		super(user);
		buildGUI();
		// With a null user only the components are built and table stays null. reprocess,
		// importData and the Load button all reach code that dereferences table, so they must not
		// run on such an instance.
		if(user != null)
		{
			buildTables();
			setupGUI();
		}
	}

	private void buildTables()
	{
		// The table columns come from the MDI_BASIC metadata of VendorForImport, with this dialog
		// registered as the table callback.
		table = new HBTable(VendorForImport.getMetaData(user, this, VendorForImport.MDI_BASIC));
		spTable.setViewportView(table);
	}

	private void setupGUI()
	{
		// Parses only when a path is already present, so an empty path skips parsing instead of
		// reporting a missing file.
		if(txtImportFile.getText().length() > 0)
			parseData();
	}

	private void buildGUI()
	{
		this.setTitle("Import Vendors");
		setBounds(1, 1, 1920, 921);
		contentPane = new HBPanel(new Object());
		contentPane.setLayout(null);
		setContentPane(contentPane);

		HBButton btnClose = new HBButton("Cancel");
		btnClose.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				close();
			}
		});
		btnClose.setFont(new Font("Tahoma", Font.PLAIN, 28));
		btnClose.setBounds(1404, 798, 230, 60);
		contentPane.add(btnClose);

		btnImport.setFont(new Font("Tahoma", Font.PLAIN, 28));
		btnImport.setBounds(1644, 798, 230, 60);
		contentPane.add(btnImport);

		// The path text is the only link between loading, parsing and importing, and each of them
		// reads it again from this field.
		txtImportFile = new HBTextField(null, "CSV Data File",  1, true);
		txtImportFile.setRequireValue(true);
		;
		txtImportFile.setFont(new Font("Tahoma", Font.PLAIN, 30));
		txtImportFile.setBounds(130, 28, 732, 32);
		contentPane.add(txtImportFile);
		txtImportFile.setColumns(10);

		HBLabel lblStoreName = new HBLabel(true, true,
				"CSV Data File");
		lblStoreName.setVerticalAlignment(SwingConstants.TOP);
		lblStoreName.setHorizontalAlignment(SwingConstants.RIGHT);
		lblStoreName.setBounds(10, 27, 110, 33);
		contentPane.add(lblStoreName);
		btnImport.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				importData();
			}
		});

		spTable.setBounds(27, 251, 1847, 536);
		contentPane.add(spTable);
		
		HBButton btnClose_1 = new HBButton("Load");
		btnClose_1.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				loadFile();
			}
		});
		btnClose_1.setBorderWidth(2);
		btnClose_1.setFontSize(16);
		btnClose_1.setBounds(872, 28, 110, 32);
		contentPane.add(btnClose_1);
		
		cbUpdateExisting.setBounds(130, 67, 696, 23);
		contentPane.add(cbUpdateExisting);
		
		HBPanel panel = new HBPanel("Column Identifiers", true, true);
		panel.setBounds(992, 11, 882, 229);
		contentPane.add(panel);
		panel.setLayout(null);
		
		HBLabel lblNewLabel = new HBLabel(true, true, "Rep First Name Column");
		lblNewLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblNewLabel.setBounds(504, 94, 177, 23);
		panel.add(lblNewLabel);
		txtColRepFirstName.setBounds(691, 92, 31, 23);
		panel.add(txtColRepFirstName);
		txtColRepFirstName.setColumns(10);
		
		lblLastNameColumn = new HBLabel(true, true, "Rep Last Name Column");
		lblLastNameColumn.setBounds(504, 128, 177, 23);
		panel.add(lblLastNameColumn);
		lblLastNameColumn.setHorizontalAlignment(SwingConstants.RIGHT);
		txtColRepLastName.setBounds(691, 126, 31, 23);
		panel.add(txtColRepLastName);
		txtColRepLastName.setColumns(10);
		
		lblPhoneNumberColumn = new HBLabel(true, true, "Rep Phone Number Column");
		lblPhoneNumberColumn.setBounds(504, 60, 177, 23);
		panel.add(lblPhoneNumberColumn);
		lblPhoneNumberColumn.setHorizontalAlignment(SwingConstants.RIGHT);
		
		lblEmailColumn = new HBLabel(true, true, "Rep Email Column");
		lblEmailColumn.setBounds(504, 162, 177, 23);
		panel.add(lblEmailColumn);
		lblEmailColumn.setHorizontalAlignment(SwingConstants.RIGHT);
		txtColRepEmail.setBounds(691, 162, 31, 23);
		panel.add(txtColRepEmail);
		txtColRepEmail.setColumns(10);
		txtColRepPhoneNumber.setBounds(691, 60, 31, 23);
		panel.add(txtColRepPhoneNumber);
		txtColRepPhoneNumber.setColumns(10);
		
		HBButton btnClose_1_1 = new HBButton("Reparse<br>Data");
		btnClose_1_1.setBounds(732, 26, 130, 57);
		panel.add(btnClose_1_1);
		btnClose_1_1.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				reprocess();
			}
		});
		btnClose_1_1.setFontSize(16);
		btnClose_1_1.setBorderWidth(2);
		
		HBLabel lblVendorName = new HBLabel(true, true, "Vendor Name Column");
		lblVendorName.setHorizontalAlignment(SwingConstants.RIGHT);
		lblVendorName.setBounds(10, 26, 152, 23);
		panel.add(lblVendorName);
		txtColVendorName.setColumns(10);
		txtColVendorName.setBounds(172, 26, 31, 23);
		panel.add(txtColVendorName);
		
		HBLabel lblWebsite = new HBLabel(true, true, "Website Column");
		lblWebsite.setHorizontalAlignment(SwingConstants.RIGHT);
		lblWebsite.setBounds(529, 26, 152, 23);
		panel.add(lblWebsite);
		txtColWebsite.setColumns(10);
		txtColWebsite.setBounds(691, 26, 31, 23);
		panel.add(txtColWebsite);
		
		HBLabel lblStreetAddress = new HBLabel(true, true, "Street Address Column");
		lblStreetAddress.setHorizontalAlignment(SwingConstants.RIGHT);
		lblStreetAddress.setBounds(10, 60, 152, 23);
		panel.add(lblStreetAddress);
		txtColStreetAddress.setColumns(10);
		txtColStreetAddress.setBounds(172, 60, 31, 23);
		panel.add(txtColStreetAddress);
		
		HBLabel lblCity = new HBLabel(true, true, "City Column");
		lblCity.setHorizontalAlignment(SwingConstants.RIGHT);
		lblCity.setBounds(10, 128, 152, 23);
		panel.add(lblCity);
		txtColCity.setColumns(10);
		txtColCity.setBounds(172, 128, 31, 23);
		panel.add(txtColCity);
		txtColState.setColumns(10);
		txtColState.setBounds(172, 162, 31, 23);
		panel.add(txtColState);
		
		HBLabel lblState = new HBLabel(true, true, "State Column");
		lblState.setHorizontalAlignment(SwingConstants.RIGHT);
		lblState.setBounds(10, 162, 152, 23);
		panel.add(lblState);
		txtColZip.setColumns(10);
		txtColZip.setBounds(172, 196, 31, 23);
		panel.add(txtColZip);
		
		HBLabel lblZip = new HBLabel(true, true, "Zip Column");
		lblZip.setHorizontalAlignment(SwingConstants.RIGHT);
		lblZip.setBounds(10, 196, 152, 23);
		panel.add(lblZip);
		txtColOfficeNumber.setColumns(10);
		txtColOfficeNumber.setBounds(463, 60, 31, 23);
		panel.add(txtColOfficeNumber);
		txtColOfficeContactFirstName.setColumns(10);
		txtColOfficeContactFirstName.setBounds(463, 94, 31, 23);
		panel.add(txtColOfficeContactFirstName);
		txtColOfficeContactLastName.setColumns(10);
		txtColOfficeContactLastName.setBounds(463, 128, 31, 23);
		panel.add(txtColOfficeContactLastName);
		txtColAccountNumber.setColumns(10);
		txtColAccountNumber.setBounds(463, 26, 31, 23);
		panel.add(txtColAccountNumber);
		txtColNotes.setColumns(10);
		txtColNotes.setBounds(463, 162, 31, 23);
		panel.add(txtColNotes);
		
		HBLabel lblNotes = new HBLabel(true, true, "Notes Column");
		lblNotes.setHorizontalAlignment(SwingConstants.RIGHT);
		lblNotes.setBounds(213, 162, 240, 23);
		panel.add(lblNotes);
		
		HBLabel lblOfficeContactNumber = new HBLabel(true, true, "Office Contact Phone Number Column");
		lblOfficeContactNumber.setHorizontalAlignment(SwingConstants.RIGHT);
		lblOfficeContactNumber.setBounds(213, 60, 240, 23);
		panel.add(lblOfficeContactNumber);
		
		HBLabel lblOfficeContactFirstName = new HBLabel(true, true, "Office Contact First Name Column");
		lblOfficeContactFirstName.setHorizontalAlignment(SwingConstants.RIGHT);
		lblOfficeContactFirstName.setBounds(213, 94, 240, 23);
		panel.add(lblOfficeContactFirstName);
		
		HBLabel lblAccountNumber = new HBLabel(true, true, "Account Number Column");
		lblAccountNumber.setHorizontalAlignment(SwingConstants.RIGHT);
		lblAccountNumber.setBounds(213, 26, 240, 23);
		panel.add(lblAccountNumber);
		
		HBLabel lblOfficeContactLastName = new HBLabel(true, true, "Office Contact Last Name Column");
		lblOfficeContactLastName.setHorizontalAlignment(SwingConstants.RIGHT);
		lblOfficeContactLastName.setBounds(213, 128, 240, 23);
		panel.add(lblOfficeContactLastName);
		
		HBLabel lblStreetAddress_1 = new HBLabel(true, true, "Street Address Column");
		lblStreetAddress_1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblStreetAddress_1.setBounds(10, 94, 152, 23);
		panel.add(lblStreetAddress_1);
		txtColStreetAddress2.setColumns(10);
		txtColStreetAddress2.setBounds(172, 94, 31, 23);
		panel.add(txtColStreetAddress2);
	}
	
	/**
	 * Reruns the whole parse: the file is read again, the header question is asked again and the
	 * table is rebuilt with the current column indices.
	 */
	protected void reprocess()
	{
		parseData();
	}

	/**
	 * Imports whatever rows the table holds at this moment, without filtering out rows flagged as
	 * duplicates. Lines that failed to parse were never added, so they are not counted anywhere.
	 */
	protected void importData()
	{
		ArrayList<VendorForImport> vendors = new ArrayList<VendorForImport>();
		DatabaseAccessLocal db = SmokeUtils.getDB();
		for(HBObject hbo : table.getObjects())
		{
			VendorForImport cfi = (VendorForImport)hbo;
			vendors.add(cfi);
		}
		String fileName = txtImportFile.getText();
		File f = new File(fileName);
		// The source text names only the file, not its full path, plus the user. It goes to the
		// task together with the user's id.
		String source = "\r\nSource: " + f.getName() + "\r\nUser: " + user.toString();
		TaskImportVendors t = new TaskImportVendors(user.getId(), db, source, vendors);
		DialogProgressBar d = new DialogProgressBar(user, t);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		// The count is read after setVisible returns on the progress dialog, and failures are
		// derived from it. For example, 50 rows with 47 imported report 3 failed.
		int imported = t.getImported();
		int failed = vendors.size() - imported;
		// Refreshes every row so the table redraws the VendorForImport objects after the task has
		// worked on them.
		table.updateAllRows();
		Utils.showMessageWarning(this, imported + " of " + vendors.size() + " Customers were imported!<br><br>" + failed + " Failed to Import.");
	}

	/**
	 * The four table callbacks are empty, so selecting, clicking, double-clicking or dragging
	 * preview rows has no effect here.
	 */
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject)
	{
	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject)
	{
	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject)
	{
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable hbTable)
	{
	}

	/**
	 * A cancelled chooser returns null and leaves the path and the table unchanged. A chosen file
	 * replaces the path and is parsed at once.
	 */
	protected void loadFile()
	{
		LinkedHashMap<String, String> fileExtMap = new LinkedHashMap<String, String>();
		fileExtMap.put("CSV Contacts File", "csv");
		// The chooser starts in the working directory and offers only the csv extension.
		File file = Utils.fileChooseSelectFile(this, "Import CSV Contact List...", ".", fileExtMap);
		if(file != null)
		{
			txtImportFile.setText(file.getAbsolutePath());
			parseData();
		}
	}

	private void parseData()
	{
		try
		{
			// All sixteen indices are read before the file is touched. If anything in the try
			// raises ExceptionSaveProblem, the catch shows it, and the table keeps its previous
			// rows because clear comes later.
			Integer cVendorName = txtColVendorName.validateInteger();
			Integer cWebsite = txtColWebsite.validateInteger();
			Integer cStreetAddress = txtColStreetAddress.validateInteger();
			Integer cStreetAddress2 = txtColStreetAddress2.validateInteger();
			Integer cCity = txtColCity.validateInteger();
			Integer cState = txtColState.validateInteger();
			Integer cZip = txtColZip.validateInteger();
			Integer cAccountNumber = txtColAccountNumber.validateInteger();
			Integer cOfficeContactNumber = txtColOfficeNumber.validateInteger();
			Integer cOfficeContactFirstName = txtColOfficeContactFirstName.validateInteger();
			Integer cOfficeContactLastName = txtColOfficeContactLastName.validateInteger();
			Integer cNotes = txtColNotes.validateInteger();
			Integer cRepFirstName = txtColRepFirstName.validateInteger();
			Integer cRepLastName = txtColRepLastName.validateInteger();
			Integer cRepPhoneNumber = txtColRepPhoneNumber.validateInteger();
			Integer cRepEmail = txtColRepEmail.validateInteger();
			File file = new File(txtImportFile.getText());
			if(file != null && file.exists())
			{
				// i is the row number given to each VendorForImport. It starts at 1 and becomes 2
				// when the first line is dropped, so the numbers keep counting from the file's
				// first line.
				int i = 1;
				table.clear();
				// The first entry of the result is used right away for the prompt, so the parse
				// expects the file to yield at least one line.
				LinkedList<String[]> fileLines = Utils.loadCSV(file, 20);
				String firstLine = Utils.convertArrayOfStringsToString(fileLines.get(0));
				// Long first lines are cut for the prompt: a 150-character line, being over 100,
				// is shown as its first 90 characters followed by "...".
				if(firstLine.length() > 100)
					firstLine = firstLine.substring(0, 90) + "...";
				int fb = JOptionPane.showConfirmDialog(SmokeUtils.getActiveWindow(), "<html>Import the first line?<br><br>" + firstLine, "First Line Is Header?", JOptionPane.YES_NO_OPTION);
				// Only an explicit No drops the first line. Yes, or closing the prompt, keeps it
				// as data.
				if(fb == JOptionPane.NO_OPTION)
				{
					fileLines.remove(0);
					i = 2;
				}
				ArrayList<String> errors = new ArrayList<String>();
				// The map keeps the first vendor seen for each name. A later line with the same
				// name flags itself and that first entry. A third copy flags the first entry again
				// and itself, so every copy ends up flagged while only the first stays in the map.
				HashMap<String, VendorForImport> map = new HashMap<String, VendorForImport>();
				boolean updateExisting = cbUpdateExisting.isSelected();
				for(String[] line : fileLines)
					try
					{
						// A line that throws ExceptionSmokeBasic is skipped and its message is
						// only collected for logging. It is therefore absent from the table and
						// from the import counts.
						VendorForImport vfi = new VendorForImport(i++, line, cVendorName, cWebsite, cStreetAddress, cStreetAddress2, cCity, cState, cZip, cAccountNumber, cOfficeContactNumber, cOfficeContactFirstName, cOfficeContactLastName, cNotes, cRepFirstName, cRepLastName, cRepPhoneNumber, cRepEmail, updateExisting);
						// A vendor whose name is null skips the duplicate check, so it can never
						// be flagged as a duplicate.
						if(vfi.getVendorName() != null)
						{
							VendorForImport vfiWithName = map.get(vfi.getVendorName());
							if(vfiWithName != null)
							{
								vfiWithName.setDuplicate();
								vfi.setDuplicate();
							}
							else
								map.put(vfi.getVendorName(), vfi);
						}
						// Duplicates are still added to the table; they are only flagged.
						table.addRow(vfi);
					}
					catch(ExceptionSmokeBasic e)
					{
						errors.add(e.getMessage());
					}
				// Parse errors go to the log once the loop has finished, and no dialog tells the
				// user that lines were skipped.
				for(String error : errors)
					LOGGER.error(error);
			}
			else
				JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow(), "<html>Could not find import file!<br><br>" + file.getAbsolutePath());

		}
		catch(ExceptionSaveProblem e)
		{
			// Shows the problem from any column validation or from loading the file, leaving the
			// table as it was before the parse.
			Utils.showMessageError(e);
		}
	}
}
