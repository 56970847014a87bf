/*
 * Loads a CSV file of contacts into a table of CustomerForImport rows and hands them to a
 * background import task. The Load button picks a file and calls parseData, and the Reparse button
 * calls it again. parseData reads the column indexes from the text fields, builds one row per
 * line, gives rows without a phone number sequential fake numbers, and flags rows that share a
 * number as duplicates. The table is the state that parsing and importing share: importData
 * collects every row from it, runs TaskImportContacts under a progress dialog, then refreshes the
 * rows and reports the counts.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.setup;

import com.solvitor.smoke.pos.common.SMoKEMetaData;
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
import com.solvitor.smoke.pos.data.customers.CustomerForImport;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.DialogProgressBar;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.tasks.TaskImportContacts;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

/**
 * Passes itself to the table metadata as the table callback, but leaves every callback empty, so
 * selecting or clicking rows does nothing.
 */
public class DialogContactImporter extends SMoKEDialogWithEscape implements CallbackHBTable
{
	private static final long serialVersionUID = 5108509114747977268L;

	private HBButton btnImport = new HBButton("Import Contacts");
	private HBTextField txtImportFile;
	private HBTable table;
	/**
	 * Import destinations; importData refuses to run unless at least one of cbSystem and
	 * cbMailchimp is ticked.
	 */
	private HBCheckBox cbSystem = new HBCheckBox("Import to " + SMoKEMetaData.getSystemName());
	private HBCheckBox cbMailchimp = new HBCheckBox("Import to MailChimp");

	private HBPanel contentPane;
	/**
	 * Stays hidden until a parse finds a duplicate phone number, and each parse hides it again
	 * first.
	 */
	private HBLabel lblDuplicates = new HBLabel(true, "WARNING: Rows that are yellow have duplicate phone numbers with another row. If you are importing into " + SMoKEMetaData.getSystemName() + ", these must be corrected first, or they will not be imported. Rows that have red in the last two columns will not be imported due to missing important data.");
	/**
	 * The six index fields are read with validateInteger on every parse, and each value is passed
	 * to CustomerForImport for each line; a null phone index switches parsing to fake phone
	 * numbers.
	 */
	private HBTextField txtColFirstName = new HBTextField("Column Index for First Name", 0, null, true, false, true);
	private HBTextField txtColLastName = new HBTextField("Column Index for Last Name", 0, null, false, false, true);
	private HBTextField txtColEmail = new HBTextField("Column Index for Email", 0, null, false, false, true);
	private HBTextField txtColPhoneNumber = new HBTextField("Column Index for Phone Number", 0, null, false, false, true);
	private HBTextField txtColLoyaltyPoints = new HBTextField("Column Index for Loyalty Points", 0, null, false, false, true);
	private HBTextField txtColBirthday = new HBTextField("Column Index for Birthday", 0, null, false, false, true);
	private HBLabel lblLastNameColumn;
	private HBLabel lblPhoneNumberColumn;
	private HBLabel lblEmailColumn;
	private HBLabel lblBirthdayColumn;
	private HBLabel lblLoyaltyColumn;
	/**
	 * Its state is passed to each row when the row is built in parseData, so changing it after a
	 * parse needs a reparse before it affects the rows.
	 */
	private HBCheckBox cbUpdateExisting = new HBCheckBox("If TORO Customer with Phone Number exists, update first name, last name, birthday and email. Also, append loyalty points.");

	public DialogContactImporter(HBUser user)
	{
		super(user);
		buildGUI();
		// With a null user the dialog is still built, but the default column indexes are not set.
		if (user != null)
		{
			setupGUI();
		}
	}

	
	/**
	 * Defaults the first name to column 1 and last name to column 2, and parses right away only if
	 * the file field already holds text.
	 */
	private void setupGUI() 
	{
		txtColFirstName.setObject(1);
		txtColLastName.setObject(2);
		if (txtImportFile.getText().length() > 0)
		{
			parseData();
		}
	}


	private void buildGUI()
	{
		setTitle("Import Contacts");
		// The content pane uses no layout manager, so every component is placed by setBounds in
		// pixels on a 1920-wide window.
		setBounds(1, 1, 1920, 921);
		contentPane = new HBPanel(new Object());
		contentPane.setLayout(null);
		setContentPane(contentPane);

		HBButton btnClose = new HBButton("Cancel");
		btnClose.addActionListener(new ActionListener()
		{
			@Override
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

		txtImportFile = new HBTextField(null, "CSV Data File", 1, true);
		txtImportFile.setRequireValue(true);
		txtImportFile.setFont(new Font("Tahoma", Font.PLAIN, 30));
		txtImportFile.setBounds(130, 28, 889, 32);
		contentPane.add(txtImportFile);
		txtImportFile.setColumns(10);

		HBLabel lblStoreName = new HBLabel(true, true, "CSV Data File");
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
		
		cbSystem.setBounds(26, 67, 168, 23);
		contentPane.add(cbSystem);

		JScrollPane scrollPane_1 = new JScrollPane();
		scrollPane_1.setBounds(27, 127, 1847, 660);
		contentPane.add(scrollPane_1);

		// Rows are CustomerForImport objects: parseData adds them and importData reads them back
		// by casting each HBObject.
		table = new HBTable(CustomerForImport.getMetaData(user, this, CustomerForImport.MDI_BASIC));
		scrollPane_1.setViewportView(table);
		
		HBButton btnClose_1 = new HBButton("Load");
		btnClose_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) 
			{
				loadFile();
			}
		});
		btnClose_1.setBorderWidth(2);
		btnClose_1.setFontSize(16);
		btnClose_1.setBounds(1030, 28, 110, 32);
		contentPane.add(btnClose_1);
		
		cbMailchimp.setBounds(26, 93, 168, 23);
		contentPane.add(cbMailchimp);
		
		lblDuplicates.setFontColorToYellow();
		
		lblDuplicates.setBounds(27, 784, 1367, 87);
		contentPane.add(lblDuplicates);
		lblDuplicates.setVerticalAlignment(SwingConstants.TOP);
		lblDuplicates.setFontSize(24);
		
		HBPanel panel = new HBPanel("Column Identifiers", true, true);
		panel.setBounds(1150, 16, 724, 97);
		contentPane.add(panel);
		panel.setLayout(null);
		
		HBLabel lblNewLabel = new HBLabel(true, true, "First Name Column");
		lblNewLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblNewLabel.setBounds(10, 26, 132, 23);
		panel.add(lblNewLabel);
		
		txtColFirstName.setBounds(152, 28, 31, 23);
		panel.add(txtColFirstName);
		txtColFirstName.setColumns(10);
		
		lblLastNameColumn = new HBLabel(true, true, "Last Name Column");
		lblLastNameColumn.setBounds(10, 60, 132, 23);
		panel.add(lblLastNameColumn);
		lblLastNameColumn.setHorizontalAlignment(SwingConstants.RIGHT);
		
		txtColLastName.setBounds(152, 62, 31, 23);
		panel.add(txtColLastName);
		txtColLastName.setColumns(10);
		
		lblPhoneNumberColumn = new HBLabel(true, true, "Phone Number Column");
		lblPhoneNumberColumn.setBounds(193, 26, 143, 23);
		panel.add(lblPhoneNumberColumn);
		lblPhoneNumberColumn.setHorizontalAlignment(SwingConstants.RIGHT);
		
		lblEmailColumn = new HBLabel(true, true, "Email Column");
		lblEmailColumn.setBounds(193, 60, 143, 23);
		panel.add(lblEmailColumn);
		lblEmailColumn.setHorizontalAlignment(SwingConstants.RIGHT);
		
		txtColEmail.setBounds(346, 60, 31, 23);
		panel.add(txtColEmail);
		txtColEmail.setColumns(10);
		
		txtColPhoneNumber.setBounds(346, 26, 31, 23);
		panel.add(txtColPhoneNumber);
		txtColPhoneNumber.setColumns(10);
		
		lblBirthdayColumn = new HBLabel(true, true, "Birthday Column");
		lblBirthdayColumn.setBounds(399, 26, 131, 23);
		panel.add(lblBirthdayColumn);
		lblBirthdayColumn.setHorizontalAlignment(SwingConstants.RIGHT);
		
		lblLoyaltyColumn = new HBLabel(true, true, "Loyalty Points Column");
		lblLoyaltyColumn.setBounds(387, 60, 143, 23);
		panel.add(lblLoyaltyColumn);
		lblLoyaltyColumn.setHorizontalAlignment(SwingConstants.RIGHT);
		
		txtColBirthday.setBounds(540, 26, 31, 23);
		panel.add(txtColBirthday);
		txtColBirthday.setColumns(10);
		
		txtColLoyaltyPoints.setBounds(540, 60, 31, 23);
		panel.add(txtColLoyaltyPoints);
		txtColLoyaltyPoints.setColumns(10);
		
		HBButton btnClose_1_1 = new HBButton("Reparse<br>Data");
		btnClose_1_1.setBounds(581, 26, 130, 57);
		panel.add(btnClose_1_1);
		btnClose_1_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) 
			{
				reprocess();
			}
		});
		btnClose_1_1.setFontSize(16);
		btnClose_1_1.setBorderWidth(2);
		
		cbUpdateExisting.setBounds(196, 67, 879, 23);
		contentPane.add(cbUpdateExisting);
		
		lblDuplicates.setVisible(false);
	}

	/**
	 * Runs a full parse again, so the table is cleared, the header question is asked again, and
	 * current indexes and checkbox values apply.
	 */
	protected void reprocess() 
	{
		parseData();
	}

	protected void importData() 
	{
		boolean importSolvitorBAE = cbSystem.isSelected();
		boolean importMailchimp = cbMailchimp.isSelected();
		ArrayList<CustomerForImport> customers = new ArrayList<CustomerForImport>();
		// With neither destination ticked, only a prompt is shown and nothing is collected or
		// imported.
		if (!importSolvitorBAE && !importMailchimp)
		{
			JOptionPane.showMessageDialog(this, "Please select where you want to import these contacts?");
		}
		else
		{
			DatabaseAccessLocal db = SmokeUtils.getDB();
			// Every row goes to the task, duplicates and rows missing data included; nothing is
			// filtered here.
			for (HBObject hbo : table.getObjects())
			{
				CustomerForImport cfi = (CustomerForImport)hbo;
				customers.add(cfi);
			}
			String fileName = txtImportFile.getText();
			File f = new File(fileName);
			// Records the file name without its directory, plus the user, each on its own
			// CRLF-separated line, for the task to attach to the import.
			String source = "\r\n" + "Source: " + f.getName() + "\r\n" + "User: " + user.toString();
			TaskImportContacts t = new TaskImportContacts(db, source, importSolvitorBAE, importMailchimp, customers);
			DialogProgressBar d = new DialogProgressBar(user, t);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			// The counts are read once the progress dialog's setVisible call returns.
			int imported = t.getImported();
			// Failures are whatever was not imported, e.g. 50 rows with 47 imported gives 3
			// failed.
			int failed = customers.size() - imported;
			// Repaints the rows so any state the task changed on them shows in the table.
			table.updateAllRows();
			Utils.showMessageWarning(this, imported + " of " + customers.size() + " Customers were imported!<br><br>" + failed + " Failed to Import.");
		}
	}


	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {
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


	protected void loadFile() 
	{
		LinkedHashMap<String, String> fileExtMap = new LinkedHashMap<String, String>();
		fileExtMap.put("CSV Contacts File", "csv");
		// Filters the chooser to .csv files and starts in the working directory; a null result
		// (cancel) leaves the field and table unchanged.
		File file = Utils.fileChooseSelectFile(this, "Import CSV Contact List...", ".", fileExtMap);
		if (file != null)
		{
			txtImportFile.setText(file.getAbsolutePath());
			parseData();
		}
	}


	private void parseData() 
	{
		try 
		{
			// An index field that fails validation throws ExceptionSaveProblem here, before
			// table.clear, so the previous parse stays on screen.
			Integer cFN = txtColFirstName.validateInteger();
			Integer cLN = txtColLastName.validateInteger();
			Integer cPN = txtColPhoneNumber.validateInteger();
			Integer cE = txtColEmail.validateInteger();
			Integer cB = txtColBirthday.validateInteger();
			Integer cLP = txtColLoyaltyPoints.validateInteger();
			if (cPN == null)
			{
				// Only a warning: parsing goes on, and every row gets a fake number.
				Utils.showMessageWarning(this, "Just a heads up, no phone number index is setup!<br><br>All imported contacts will get fake phone numbers with your store area code.");
			}
			lblDuplicates.setVisible(false);
			File file =  new File(txtImportFile.getText());
			// A new File object is never null, so whether the path exists is what decides between
			// parsing and the not-found message.
			if (file != null && file.exists())
			{
				// i is the file line number given to each row: it starts at 1, or at 2 when the
				// header line is dropped, so rows keep matching their line in the file.
				int i = 1;
				table.clear();
				ArrayList<String> fileLines = Utils.loadFileToArray(file);
				String firstLine = fileLines.get(0);
				int fb = JOptionPane.showConfirmDialog(SmokeUtils.getActiveWindow(), "<html>Import the first line?<br><br>" + firstLine, "First Line Is Header?", JOptionPane.YES_NO_OPTION);
				// Only an explicit No drops the first line; closing the question dialog returns
				// CLOSED_OPTION, so the line is kept.
				if (fb == JOptionPane.NO_OPTION)
				{
					fileLines.remove(0);
					i = 2;
				}
				ArrayList<String> errors = new ArrayList<String>();
				HashMap<Long, CustomerForImport> map = new HashMap<Long, CustomerForImport>();
				// Contacts without a phone number get sequential fake numbers, based on the store area code when available
				long fakePhoneNumber = 610000000L;
				try 
				{
					// The area code is shifted left seven digits, e.g. area code 610 gives
					// 6,100,000,000, and rows without a phone then get 6100000000, 6100000001 and
					// so on.
					String areaCode = SmokeUtils.getStore().getAreaCode(false);
					// A null or non-numeric area code, or an ExceptionSmokeBasic from the lookup,
					// keeps the default base.
					if (areaCode != null && Utils.isAllNumeric(areaCode))
					{
						int areaCodeInt = Integer.parseInt(areaCode);
						fakePhoneNumber = ((areaCodeInt  * 10000000L));
					}
				} catch (ExceptionSmokeBasic basic) { }
				LOGGER.info("Number for Fake Numbers -> " + fakePhoneNumber);
				boolean updateExisting = cbUpdateExisting.isSelected();
				for (String line : fileLines)
				{
					try
					{
						// i is incremented even when the constructor throws, so later rows still
						// carry their real file line numbers.
						CustomerForImport cfi = new CustomerForImport(i++, line, cFN, cLN, cPN, cE, cB, cLP, updateExisting);
						if (cfi.getPhoneNumber() == null)
						{
							// The counter advances on each use, so within one parse no two rows
							// get the same fake number.
							cfi.setPhoneNumber(fakePhoneNumber++);
						}
						if (cfi.getPhoneNumber() != null)
						{
							CustomerForImport cfiWithPhone = map.get(cfi.getPhoneNumber());
							// The first row seen with a number stays in the map; each later row
							// with that number marks itself and that first row, so all rows
							// sharing the number end up flagged.
							if (cfiWithPhone != null)
							{
								cfiWithPhone.setDuplicate();
								cfi.setDuplicate();
								lblDuplicates.setVisible(true);
							}
							else
							{
								map.put(cfi.getPhoneNumber(), cfi);
							}
						}
						// Duplicates are still added to the table; only their flag differs.
						table.addRow(cfi);
					}
					catch (ExceptionSmokeBasic e)
					{
						errors.add(e.getMessage());
					}
				}
				// Lines that failed to parse are only logged; the user sees just the rows that did
				// parse.
				for (String error : errors)
				{
					LOGGER.error(error);
				}
			}
			else
			{
				JOptionPane.showMessageDialog(SmokeUtils.getActiveWindow(), "<html>Could not find import file!<br><br>" + file.getAbsolutePath());
			}
		} 
		catch (ExceptionSaveProblem e)
		{
			Utils.showMessageError(e);
		}		
	}

}
