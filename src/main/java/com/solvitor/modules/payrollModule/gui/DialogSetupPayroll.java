/*
 * Lets the user edit the stored payroll settings: the contact's name, email, phone and account
 * number, free notes, three paragraphs for the payroll email, the payroll start date and the
 * number of weeks per period. The constructor builds a fixed-position Swing layout. Given a user,
 * it then fills each field from SMoKEProperties and registers the dialog as callback for the date
 * panel and the weeks field. Save writes the text values back as SMoKEProperty records and the
 * weeks and start date through setValue, turning line breaks into <br> on the way out as setupGUI
 * turns them back on the way in. Edits to the weeks or start date also go to PayrollModule as soon
 * as they are reported, whether or not Save is pressed.
 */
package com.solvitor.modules.payrollModule.gui;

import com.solvitor.modules.payrollModule.PayrollModule;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.common.properties.SMoKEProperty;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTextField;
import com.solvitor.smoke.pos.data.callbacks.CallbackRefreshAfterDateChange;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.PanelDateComponent;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

import org.joda.time.DateTime;

/**
 * Implements both callback interfaces so the date panel and the weeks field can report edits
 * straight back to this dialog, which forwards them through datesWereChanged and valueUpdated.
 */
public class DialogSetupPayroll extends SMoKEDialogWithEscape implements 
	CallbackRefreshAfterDateChange, CallbackHBTextField {

	private static final long serialVersionUID = 7305631822807733094L;
	/**
	 * Uses a null layout (set in buildGUI), so every child placed on it needs explicit bounds to
	 * appear.
	 */
	private HBPanel contentPanel = new HBPanel(new Object());
	private HBButton btnSave;
	private HBTextField txtPayrollContactName;
	private HBTextField txtPayrollContactEmail;
	private HBTextField txtPayrollAccountNumber = new HBTextField("Payroll Account Number", 1, false);
	private JTextArea txtNotes = new JTextArea();
	/**
	 * Built with an empty label text. Unlike the name, email and account fields, it gets no setMax
	 * limit in buildGUI and is not passed to validateField in save.
	 */
	private HBTextField txtPayrollContactPhone = new HBTextField("", 1, false);
	private JTextArea txtPreface1 = new JTextArea();
	private JTextArea txtPreface2 = new JTextArea();
	private JTextArea txtDefaultExtraNote = new JTextArea();
	/**
	 * Loaded from PROPERTY_PAYROLL_START_DATE in setupGUI and written back under the same key in
	 * save.
	 */
	private PanelDateComponent startDate = new PanelDateComponent("Payroll Start Date", null, false, true, false);
	/**
	 * Read back with validateInteger in save and parsed as a whole number in valueUpdated.
	 */
	private HBTextField txtWeeksInPeriod = new HBTextField("Weeks In Payroll Period", 1, null, true, false, true);

	
	/**
	 * 
	 * @param u the user; when null, the stored values are not loaded and no callbacks are registered
	 */
	public DialogSetupPayroll(HBUser u) {
		super(u);
		
		// Runs even without a user, so the dialog always has its components, just with empty
		// contents.
		buildGUI();
		if (u != null){
			setupGUI();
			// The callbacks are attached only after setupGUI has loaded the stored values, so
			// loading finishes before the dialog is listening for changes.
			startDate.setCallback(this);
			txtWeeksInPeriod.setCallback(this);
		}
	}

	/**
	 * Build the GUI components.
	 */
	private void buildGUI() {
		setTitle("Payroll Settings");
		setBounds(1, 1, 1660, 729);
		// Every position below is absolute, so resizing the dialog does not reflow the fields.
		contentPanel.setLayout(null);
		setContentPane(contentPanel);
		{
			btnSave = new HBButton("Save");
			btnSave.setFont(new Font("Tahoma", Font.PLAIN, 30));
			btnSave.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Save passes true, so a successful save also hides the dialog. On
					// ExceptionSaveProblem the error is shown and the dialog stays open.
					save(true);
				}
			});
			
			HBButton btnClose = new HBButton("Cancel");
			btnClose.setFont(new Font("Tahoma", Font.PLAIN, 30));
			btnClose.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					close();
				}
			});
			btnClose.setBounds(1213, 584, 203, 75);
			contentPanel.add(btnClose);
			btnSave.setBounds(1426, 584, 204, 75);
			contentPanel.add(btnSave);
		}
		
		{
			// Right-hand panel with three wrapped text areas, edited as plain text with real line
			// breaks.
			HBPanel panel = new HBPanel("Default Information for Payroll Email", true);
			panel.setBounds(710, 11, 911, 497);
			contentPanel.add(panel);
			panel.setLayout(null);
			
			JScrollPane scrollPane = new JScrollPane();
			scrollPane.setBounds(22, 62, 864, 109);
			panel.add(scrollPane);
			
			txtPreface1.setWrapStyleWord(true);
			txtPreface1.setLineWrap(true);
			txtPreface1.setFont(new Font("Consolas", Font.PLAIN, 14));
			scrollPane.setViewportView(txtPreface1);
			
			HBLabel label = new HBLabel("This is the first paragraph that will preface your table of hours in the email that is sent to the Payroll Representative.");
			label.setBounds(22, 33, 864, 27);
			panel.add(label);
			label.setHorizontalAlignment(SwingConstants.LEFT);
			
			HBLabel label_2 = new HBLabel("This is the second paragraph that will preface your table of hours in the email that is sent to the Payroll Representative.");
			label_2.setBounds(22, 182, 864, 27);
			panel.add(label_2);
			label_2.setHorizontalAlignment(SwingConstants.LEFT);
			
			JScrollPane scrollPane_1 = new JScrollPane();
			scrollPane_1.setBounds(22, 211, 864, 109);
			panel.add(scrollPane_1);
			
			txtPreface2.setWrapStyleWord(true);
			// Cleared here. The stored text arrives later in setupGUI, and only when a user was
			// given.
			txtPreface2.setText("");
			txtPreface2.setLineWrap(true);
			txtPreface2.setFont(new Font("Consolas", Font.PLAIN, 14));
			scrollPane_1.setViewportView(txtPreface2);
			
			JScrollPane scrollPane_2 = new JScrollPane();
			scrollPane_2.setBounds(22, 364, 864, 109);
			panel.add(scrollPane_2);
			
			txtDefaultExtraNote.setWrapStyleWord(true);
			txtDefaultExtraNote.setText("");
			txtDefaultExtraNote.setLineWrap(true);
			txtDefaultExtraNote.setFont(new Font("Consolas", Font.PLAIN, 14));
			scrollPane_2.setViewportView(txtDefaultExtraNote);
			
			HBLabel label_1 = new HBLabel("This is the default extra note that will be attached to the email that is sent to the Payroll Representative.");
			label_1.setBounds(22, 335, 864, 27);
			panel.add(label_1);
			label_1.setHorizontalAlignment(SwingConstants.LEFT);
		}
		{
			HBPanel panelPayrollInformation = new HBPanel("Payroll Information", true);
			panelPayrollInformation.setLayout(null);
			panelPayrollInformation.setBounds(15, 11, 685, 648);
			contentPanel.add(panelPayrollInformation);
			
			{
				txtPayrollContactName = new HBTextField("Payroll Contact name", 1, true);
				txtPayrollContactName.setBounds(86, 27, 561, 51);
				panelPayrollInformation.add(txtPayrollContactName);
				// No minimum, setMax(44) and no required value; the email and account number
				// fields below get the same settings.
				txtPayrollContactName.setMin(null);
				txtPayrollContactName.setMax(44);
				txtPayrollContactName.setRequireValue(false);
				txtPayrollContactName.setFont(new Font("Consolas", Font.PLAIN, 27));
				txtPayrollContactName.setColumns(10);
			}
			{
				txtPayrollContactEmail = new HBTextField("Payroll Contact Email", 6, true);
				txtPayrollContactEmail.setBounds(86, 89, 561, 51);
				panelPayrollInformation.add(txtPayrollContactEmail);
				txtPayrollContactEmail.setMin(null);
				txtPayrollContactEmail.setMax(44);
				txtPayrollContactEmail.setRequireValue(false);
				txtPayrollContactEmail.setFont(new Font("Consolas", Font.PLAIN, 27));
				txtPayrollContactEmail.setColumns(10);
			}
			{
				HBLabel label = new HBLabel(true, true, "Payroll Contact Email");
				label.setBounds(10, 89, 66, 51);
				panelPayrollInformation.add(label);
				label.setHorizontalAlignment(SwingConstants.RIGHT);
			}
			{
				HBLabel lblPayrollAccountNumber = new HBLabel(true, true, "Payroll Account Number");
				lblPayrollAccountNumber.setBounds(10, 212, 66, 51);
				panelPayrollInformation.add(lblPayrollAccountNumber);
				lblPayrollAccountNumber.setHorizontalAlignment(SwingConstants.RIGHT);
			}
			txtPayrollAccountNumber.setBounds(86, 212, 361, 51);
			panelPayrollInformation.add(txtPayrollAccountNumber);
				
				txtPayrollAccountNumber.setText("");
				txtPayrollAccountNumber.setRequireValue(false);
				txtPayrollAccountNumber.setMin((Integer)null);
				txtPayrollAccountNumber.setMax(44);
				txtPayrollAccountNumber.setFont(new Font("Consolas", Font.PLAIN, 27));
				txtPayrollAccountNumber.setColumns(10);
			{
				HBLabel lblPayrollContactName = new HBLabel(true, true, "Payroll Contact Name");
				lblPayrollContactName.setBounds(10, 27, 66, 51);
				panelPayrollInformation.add(lblPayrollContactName);
				lblPayrollContactName.setHorizontalAlignment(SwingConstants.RIGHT);
			}
			txtPayrollContactPhone.setBounds(86, 150, 361, 51);
			panelPayrollInformation.add(txtPayrollContactPhone);
			
			txtPayrollContactPhone.setFont(new Font("Consolas", Font.PLAIN, 27));
			txtPayrollContactPhone.setColumns(10);
			
			HBLabel label_4 = new HBLabel(true, true, "Payroll Contact Phone");
			label_4.setBounds(10, 150, 66, 51);
			panelPayrollInformation.add(label_4);
			label_4.setHorizontalAlignment(SwingConstants.RIGHT);
			{
				JScrollPane scrollPane = new JScrollPane();
				scrollPane.setBounds(86, 274, 561, 345);
				panelPayrollInformation.add(scrollPane);
				
				txtNotes.setWrapStyleWord(true);
				txtNotes.setText("");
				txtNotes.setLineWrap(true);
				txtNotes.setFont(new Font("Consolas", Font.PLAIN, 14));
				scrollPane.setViewportView(txtNotes);
			}
			{
				HBLabel lblNotes = new HBLabel(true, true, "Notes");
				lblNotes.setVerticalAlignment(SwingConstants.TOP);
				lblNotes.setHorizontalAlignment(SwingConstants.RIGHT);
				lblNotes.setBounds(10, 274, 66, 51);
				panelPayrollInformation.add(lblNotes);
			}
		}
		
		// The start date and weeks panels sit below the email panel and above the Cancel and Save
		// buttons.
		startDate.setBounds(710, 519, 222, 55);
		contentPanel.add(startDate);
		
		HBPanel panel = new HBPanel("Weeks in Payroll Period", true);
		panel.setBounds(942, 519, 222, 55);
		contentPanel.add(panel);
		panel.setLayout(null);
		
		HBLabel lblNewLabel = new HBLabel("Weeks in Period");
		lblNewLabel.setFontSize(18);
		lblNewLabel.setBounds(10, 22, 134, 22);
		panel.add(lblNewLabel);
		// A narrow 58-pixel field, centred because it holds a short number.
		txtWeeksInPeriod.setHorizontalAlignment(SwingConstants.CENTER);
		txtWeeksInPeriod.setBounds(154, 22, 58, 22);
		panel.add(txtWeeksInPeriod);
		txtWeeksInPeriod.setColumns(10);
	}

	/**
	 * Setup the GUI components.
	 */
	private void setupGUI() {
		// Each key here matches the key written in save, so values round-trip between the two
		// methods.
		txtPayrollContactName.setObject(SMoKEProperties.getStringValueEmptyStringIfNullOrMissing("payroll_contact_name"));
		txtPayrollContactEmail.setObject(SMoKEProperties.getStringValueEmptyStringIfNullOrMissing("payroll_contact_email"));
		txtPayrollContactPhone.setObject(SMoKEProperties.getStringValueEmptyStringIfNullOrMissing("payroll_contact_phone_number"));
		txtPayrollAccountNumber.setObject(SMoKEProperties.getStringValueEmptyStringIfNullOrMissing("payroll_id"));
		txtNotes.setText(SMoKEProperties.getStringValueEmptyStringIfNullOrMissing("payroll_notes"));
		// Stored text marks line breaks as <br>. Swapping them for \n shows real lines, e.g.
		// "Hi<br>Thanks" appears on two lines.
		txtPreface1.setText(SMoKEProperties.getStringValueEmptyStringIfNullOrMissing("payroll_preface_notes_1").replaceAll("<br>", "\n"));
		txtPreface2.setText(SMoKEProperties.getStringValueEmptyStringIfNullOrMissing("payroll_preface_notes_2").replaceAll("<br>", "\n"));
		txtDefaultExtraNote.setText(SMoKEProperties.getStringValueEmptyStringIfNullOrMissing("payroll_default_extra_note").replaceAll("<br>", "\n"));
		// 2 is passed as the value to use when the property is missing.
		txtWeeksInPeriod.setObject(SMoKEProperties.getIntegerValueSpecifyValueIfMissing("PROPERTY_PAYROLL_WEEKS_IN_PERIOD", 2));
		// The date is written straight into the panel before the callback is set, so loading it
		// does not reach datesWereChanged.
		startDate.setDate(SMoKEProperties.getDateTimeValue("PROPERTY_PAYROLL_START_DATE"));
	}

	/**
	 * Save the information in this dialog's GUI into the payroll properties.
	 * @param closeWindow a flag indicating if the window should be closed 
	 * after the save or not.
	 */
	protected void save(boolean closeWindow) {
		try {
			// Validation comes first. If one of these throws ExceptionSaveProblem, the catch below
			// reports it before any property has been written.
			txtPayrollContactName.validateField();
			txtPayrollContactEmail.validateField();
			txtPayrollAccountNumber.validateField();
			// Each record is grouped under "Payroll" with its key, current field value and a
			// description.
			ArrayList<SMoKEProperty> props = new ArrayList<SMoKEProperty>();
			props.add(new SMoKEProperty("Payroll", "payroll_contact_name", txtPayrollContactName.getText(), "The name of the contact to send the payroll.", 1, true));
			props.add(new SMoKEProperty("Payroll", "payroll_contact_email", txtPayrollContactEmail.getText(), "The email of the contact to send the payroll.", 2, true));
			props.add(new SMoKEProperty("Payroll", "payroll_id", txtPayrollAccountNumber.getText(), "The account number for your business with the payroll company.", 3, true));
			props.add(new SMoKEProperty("Payroll", "payroll_contact_phone_number", txtPayrollContactPhone.getText(), "The phone number of the contact to send the payroll.", 4, true));
			props.add(new SMoKEProperty("Payroll", "payroll_notes", txtNotes.getText(), "Notes for payroll.", 5, true));
			
			String preface1 = txtPreface1.getText();
			String preface2 = txtPreface2.getText();
			String defaultExtraNote = txtDefaultExtraNote.getText();
			// replaceAll takes a regex, but "\n" and "<br>" contain no special characters. Each
			// newline therefore becomes a literal <br>, e.g. "Hi\nThanks" is stored as
			// "Hi<br>Thanks", which setupGUI reverses.
			preface1 = preface1.replaceAll("\n", "<br>");
			preface2 = preface2.replaceAll("\n", "<br>");
			defaultExtraNote = defaultExtraNote.replaceAll("\n", "<br>");
			props.add(new SMoKEProperty("Payroll", "payroll_preface_notes_1", preface1, "The first note to preface the payroll table.", 4, true));
			props.add(new SMoKEProperty("Payroll", "payroll_preface_notes_2", preface2, "The second note to preface the payroll table.", 5, true));
			props.add(new SMoKEProperty("Payroll", "payroll_default_extra_note", defaultExtraNote, "The default extra note to add to each payroll delivery.", 6, true));
			
			// Records are written in list order. If one throws ExceptionSaveProblem partway, the
			// earlier ones stay written and the weeks and start-date writes below are skipped.
			for (SMoKEProperty sp : props){
				SMoKEProperties.updateOrInsertProperty(sp, true);
			}
			
			// Runs after all text records are saved. If validateInteger throws, those records
			// remain, but neither the weeks nor the start date is written.
			SMoKEProperties.setValue("PROPERTY_PAYROLL_WEEKS_IN_PERIOD", txtWeeksInPeriod.validateInteger());
			SMoKEProperties.setValue("PROPERTY_PAYROLL_START_DATE", startDate.getDateTime());
			// The dialog is hidden only when the caller asks for it; the Save button always does.
			if (closeWindow == true){
				setVisible(false);
			}
		} catch (ExceptionSaveProblem e1) {
			// Shows the problem to the user and leaves the dialog open so the entries can be
			// corrected and saved again.
			Utils.showMessageError(e1);
		}
		
	}
	
	@Override
	public void valueUpdated(int id, Object newValue, boolean inputValid) {
		// A null value is ignored, leaving PayrollModule's current weeks unchanged.
		if (newValue != null){
			// The value's text form is parsed, e.g. "3" gives 3, and PayrollModule uses it at
			// once, before any Save.
			Integer weeksInPayrollPeriod = Integer.parseInt(newValue.toString());
			PayrollModule.setWeeksInPayrollPeriod(weeksInPayrollPeriod);
		}
	}

	@Override
	public void datesWereChanged(int id, DateTime newDateTime) {
		// A null date is ignored, so clearing the date panel leaves PayrollModule's start date as
		// it was. Any other date goes to PayrollModule immediately, independent of Save.
		if (newDateTime != null)
			PayrollModule.setStartDate(newDateTime);
	}

}
