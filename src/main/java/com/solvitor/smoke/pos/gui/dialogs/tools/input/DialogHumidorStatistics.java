/*
 * Collects a humidity reading, and a temperature reading where the humidor asks for one, for every
 * humidor in a table, then stores each reading in the local database and sends a summary text
 * message to users. The constructor builds the widgets and fills one HumidorStats row per humidor.
 * Selecting a row copies that row's values into the edit fields through humidorSelected. Each key
 * release copies the fields back into the selected row and enables OK once every row is complete.
 * OK runs saveHumidity, which checks each row with checkHumidor and may stop before anything is
 * saved; Cancel or Escape goes through close, which requires a reason and sends a "not checked"
 * notice.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.input;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionPrinterMissing;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.misc.humidor.Humidor;
import com.solvitor.smoke.pos.data.misc.humidor.HumidorStats;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.LinkedHashMap;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

import org.eclipse.wb.swing.FocusTraversalOnArray;
import org.joda.time.DateTime;

/**
 * The dialog passes itself into the table metadata in buildGUI, so the table's selection callback
 * can refresh the edit fields.
 */
public class DialogHumidorStatistics extends SMoKEDialogWithEscape implements CallbackHBTable {
	
	private static final long serialVersionUID = 6420171609808170897L;
	private JTextField txtHumidity;
	private JTextField txtTemperature;
	
	private HashMap <Integer, HumidorStats> stats = new HashMap<>();
	/**
	 * Text of the summary to send; null means nothing to send. close sets it, and saveHumidity
	 * builds it from each humidor's line and then restores or clears it.
	 */
	private String message = null;
	/**
	 * Set by checkHumidor when the user answers No to an implausible reading. saveHumidity clears
	 * it before checking the rows and reads it after all rows are checked.
	 */
	private boolean readingRejected = false;
	private JTextArea txtDescription = new JTextArea();
	private JLabel lblTemperature = new JLabel("Temperature");
	private JTextArea txtNotes = new JTextArea();
	private HBButton btnOk = new HBButton("OK");
	/**
	 * The placeholder text is replaced for each humidor in humidorSelected.
	 */
	private JLabel lblMaxMinHumidity = new JLabel("<html>Minimum alert level = <br>Maximum alert level</html>");
	private JLabel lblMaxMinTemperature = new JLabel("<html>Minimum alert level = <br>Maximum alert level</html>");
	private JLabel lblAlertsHumidity = new JLabel("");
	private JLabel lblAlertsTemperature = new JLabel("fdsafdsa");
	/**
	 * Holds one HumidorStats row per humidor. It is created in buildGUI, so it is null until
	 * buildGUI has run.
	 */
	private HBTable table;
		
	/**
	 * buildGUI must run before load, because load adds rows to the table and focuses txtHumidity,
	 * and buildGUI creates both.
	 */
	public DialogHumidorStatistics(HBUser user_, LinkedHashMap<Integer,Humidor> humidors) {
		super(user_);
		buildGUI();
		load(humidors);
	}
	
	private void load(LinkedHashMap<Integer,Humidor> humidors) {
		// Rows follow the map's iteration order, which for a LinkedHashMap is insertion order.
		for (Humidor h: humidors.values()) {
			table.addRow((new HumidorStats(h,user)));
		}
		// When there are rows, the first one is selected so typed values have a target. A print
		// list is offered only when there are two or more humidors, so a single humidor gets no
		// prompt.
		if (table.getRowCount() > 0) {
			Utils.selectFirstRow(table);
			txtHumidity.requestFocusInWindow();
			if (table.getRowCount() > 1) {
				int fb = JOptionPane.showConfirmDialog(this,"Do you want to print a list for the humidors?","Print?",JOptionPane.YES_NO_OPTION);
				if (fb == JOptionPane.YES_OPTION) {
					try {
						SmokeUtils.printHumidorStatisticsListX(humidors, user.getId());
					} catch (ExceptionPrinterMissing e) {
						e.handle();
					}
				}
			}
		}
		else {
			// With an empty map there is nothing to record, so the dialog is hidden straight away.
			setVisible(false);
		}
	
		// Focus cycles only between the two reading fields. Tab keys are turned off for the direct
		// children of panel and then turned back on for the two fields.
		setFocusTraversalPolicy(new FocusTraversalOnArray(new Component[] {txtHumidity, txtTemperature}));
		for (Component c: panel.getComponents())
			c.setFocusTraversalKeysEnabled(false);
		txtHumidity.setFocusTraversalKeysEnabled(true);
		txtTemperature.setFocusTraversalKeysEnabled(true);
		
	}

	/**
	 * The content pane uses absolute positioning, so every child needs explicit bounds. The field
	 * is initialised before the constructor body runs, so buildGUI can use it.
	 */
	HBPanel panel = new HBPanel(new Object());
	private void buildGUI() {
		setTitle("Humidors");
		setBounds(100, 100, 1443, 956);
		panel.setLayout(null);
		setContentPane(panel);
		
		btnOk.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnOk.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e) {
		saveHumidity();
		}});
		btnOk.setBounds(1198, 748, 215, 154);
		
		panel.add(btnOk);
		
		// Enter presses OK, but only while OK is enabled, which means only after every row is
		// complete.
		rootPane.setDefaultButton(btnOk);		
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(28, 25, 941, 712);
		panel.add(scrollPane);
		
		// Columns come from the HumidorStats metadata for the MDI_BASIC set. Passing this makes
		// the dialog the receiver of the table callbacks.
		table = new HBTable(HumidorStats.getMetaData(user, this,HumidorStats.MDI_BASIC));
		scrollPane.setViewportView(table);
		
		HBPanel panelHumidorInformation = new HBPanel("Humidor Information",true);
		panelHumidorInformation.setBounds(979, 20, 434, 565);
		panel.add(panelHumidorInformation);
		panelHumidorInformation.setLayout(null);
		
		txtHumidity = new JTextField();
		txtHumidity.setBounds(10, 200, 124, 65);
		panelHumidorInformation.add(txtHumidity);
		// Each key release parses the field again and stores the value in the selected row, so the
		// row always matches the field text.
		txtHumidity.addKeyListener(new KeyAdapter() {public void keyReleased(KeyEvent e) {
		updateHumidor(e, txtHumidity);
		}});
		txtHumidity.setHorizontalAlignment(SwingConstants.CENTER);
		txtHumidity.setFont(new Font("Tahoma", Font.PLAIN, 54));
		txtHumidity.setColumns(10);
		
		JLabel lblHumidity = new JLabel("Humidity");
		lblHumidity.setFont(new Font("Tahoma", Font.BOLD, 14));
		lblHumidity.setForeground(Color.WHITE);
		lblHumidity.setBounds(10, 180, 124, 16);
		panelHumidorInformation.add(lblHumidity);
		lblHumidity.setHorizontalAlignment(SwingConstants.CENTER);
		
		txtTemperature = new JTextField();
		txtTemperature.setBounds(10, 296, 124, 65);
		panelHumidorInformation.add(txtTemperature);
		txtTemperature.addKeyListener(new KeyAdapter() {public void keyReleased(KeyEvent e) {
		updateHumidor(e, txtTemperature);
		}});
		txtTemperature.setHorizontalAlignment(SwingConstants.CENTER);
		txtTemperature.setFont(new Font("Tahoma", Font.PLAIN, 54));
		txtTemperature.setColumns(10);
		
		lblTemperature.setFont(new Font("Tahoma", Font.BOLD, 14));
		lblTemperature.setForeground(Color.WHITE);
		lblTemperature.setBounds(10, 278, 124, 16);
		panelHumidorInformation.add(lblTemperature);
		lblTemperature.setHorizontalAlignment(SwingConstants.CENTER);
		
		JScrollPane scrollPane_2 = new JScrollPane();
		scrollPane_2.setBounds(10, 391, 414, 95);
		panelHumidorInformation.add(scrollPane_2);
		// Edits to the notes are stored in the selected row the same way as the readings.
		txtNotes.addKeyListener(new KeyAdapter() {public void keyReleased(KeyEvent e) {
		updateHumidor(e, txtNotes);
		}});
		txtNotes.setLineWrap(true);
		scrollPane_2.setViewportView(txtNotes);
		
		JLabel lblNotes = new JLabel("Notes");
		lblNotes.setFont(new Font("Tahoma", Font.BOLD, 14));
		lblNotes.setForeground(Color.WHITE);
		lblNotes.setBounds(12, 372, 84, 16);
		panelHumidorInformation.add(lblNotes);
		
		JScrollPane scrollPane_1 = new JScrollPane();
		scrollPane_1.setBounds(14, 22, 409, 147);
		panelHumidorInformation.add(scrollPane_1);
		
		txtDescription.setBackground(SystemColor.control);
		txtDescription.setEditable(false);
		txtDescription.setFont(new Font("Calibri", Font.PLAIN, 16));
		txtDescription.setLineWrap(true);
		
		scrollPane_1.setViewportView(txtDescription);
		
		lblMaxMinHumidity.setFont(new Font(HBLNFSettings.SYSTEM_FONT_TYPE_SPACED, Font.PLAIN, 14));
		lblMaxMinHumidity.setForeground(Color.WHITE);
		lblMaxMinHumidity.setHorizontalAlignment(SwingConstants.LEFT);
		lblMaxMinHumidity.setBounds(144, 200, 280, 40);
		panelHumidorInformation.add(lblMaxMinHumidity);
		
		lblMaxMinTemperature.setFont(new Font(HBLNFSettings.SYSTEM_FONT_TYPE_SPACED, Font.PLAIN, 14));
		lblMaxMinTemperature.setForeground(Color.WHITE);
		lblMaxMinTemperature.setHorizontalAlignment(SwingConstants.LEFT);
		lblMaxMinTemperature.setBounds(144, 296, 280, 40);
		panelHumidorInformation.add(lblMaxMinTemperature);
		lblAlertsHumidity.setFont(new Font(HBLNFSettings.SYSTEM_FONT_TYPE_SPACED, Font.BOLD, 14));
		lblAlertsHumidity.setBounds(144, 237, 280, 28);
		panelHumidorInformation.add(lblAlertsHumidity);
		
	
		lblAlertsTemperature.setBackground(Color.WHITE);
		lblAlertsTemperature.setFont(new Font(HBLNFSettings.SYSTEM_FONT_TYPE_SPACED, Font.BOLD, 14));
		lblAlertsTemperature.setBounds(144, 333, 280, 28);
		panelHumidorInformation.add(lblAlertsTemperature);
		
	
		scrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(50, Integer.MAX_VALUE));
		
		
		lblAlertsTemperature.setForeground(new Color(255, 0, 0));
		// OK starts disabled and is enabled only by updateHumidor once checkForCompletion returns
		// true.
		btnOk.setEnabled(false);
		
		HBButton btnNewButton = new HBButton("Cancel");
		btnNewButton.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnNewButton.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e) {
				close();
			}});
		btnNewButton.setBounds(979, 748, 209, 154);
		panel.add(btnNewButton);
		
		HBButton btnNewButton_1 = new HBButton("Print Humidor List");
		btnNewButton_1.setFont(new Font("Tahoma", Font.PLAIN, 20));	
		btnNewButton_1.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e) {
			printHumidorReceipt();
		  }});
			
		btnNewButton_1.setBounds(272, 749, 461, 153);
		panel.add(btnNewButton_1);
		// Both fields start red to show they are still empty. updateAlertLabels recolours them
		// once a row is selected.
		txtHumidity.setBackground(Constants.RED);
		txtTemperature.setBackground(Constants.RED);
	}
	
	/**
	 * Prints from the user id alone, unlike load, which also passes the humidor map. A missing
	 * printer is reported through the exception's handle method.
	 */
	private void printHumidorReceipt() {
		try {
			SmokeUtils.printHumidorStatisticsListX(user.getId());
		} catch (ExceptionPrinterMissing e) {
			e.handle();
		}
		
	}

	@Override
	protected void close() {
		// Two prompts guard the skip. Answering No, or cancelling the reason prompt (which returns
		// null), leaves the dialog open and sends nothing. An empty reason is accepted.
		int fb = JOptionPane.showConfirmDialog(this, 
				"Are you sure you want to skip this?", 
				"Are you sure?", JOptionPane.YES_NO_OPTION);
		if (fb == JOptionPane.YES_OPTION) {
			String reason = JOptionPane.showInputDialog("What is your reason?");
			if (null != reason) {
				// This note is sent here. It is also kept in message, and that field is read
				// by saveHumidity.
				message = "HUMIDORS WERE NOT CHECKED!" + 
				"\r\r" + "Employee: " + user.toString() +  
				"\r" + "Date: " + Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_DASHES.format((new DateTime()).getMillis()) +  
				"\r\r" + "Reason: " + reason;
				SmokeUtils.sendMessageToUsersAsText("humidor_statistics", "HUMIDOR STATISTICS", message);
				// The parent close runs only after the notice has been sent.
				super.close();
			}
		}		
	}
	
	/**
	 * Copies the field values into the selected row, refreshes that row and the alert labels, and
	 * updates OK. Nothing happens when no row is selected.
	 */
	protected void updateHumidor(KeyEvent e, JComponent componentForFocus) {	
		HBObject hbo = table.getSelectedObject();
		if (null != hbo) {
			HumidorStats stat = (HumidorStats) hbo;
			boolean goToNext = true;
			txtHumidity.setBackground(Color.WHITE);
			txtTemperature.setBackground(Color.WHITE);
			
			try {
				// Text that is not an integer clears the value. For example, "65.5" or an empty
				// field gives null, so the row stays incomplete.
				stat.setHumidity(Integer.parseInt(txtHumidity.getText()));
			} catch (NumberFormatException ex) {
				stat.setHumidity(null);
			}
			
			// Temperature is read only for humidors that capture it. For other humidors the stored
			// temperature is left unchanged.
			if (stat.getHumidor().isCaptureTemp())
				try	{
					stat.setTemperature(Integer.parseInt(txtTemperature.getText()));
				} catch (NumberFormatException ex) {
					stat.setTemperature(null);
				}
			
			stat.setNotes(txtNotes.getText());
		
			goToNext = updateAlertLabels(stat);
				
			table.updateSelectedRow(stat);
			
			componentForFocus.requestFocus();
			// Every row is checked, not just the selected one, so OK turns on only when the last
			// missing value is entered.
			btnOk.setEnabled(checkForCompletion());
			
			// on TAB with complete values, jump to the first humidor that still needs input
			if (goToNext && e.getKeyCode() == KeyEvent.VK_TAB) {
				  // Stays null when every row is complete. Example: for rows that are complete,
				  // incomplete and incomplete, the loop stops with index 1.
				  Integer indexToSelect = null; 
				  int count = 0;
				  for (HBObject hboInTable: table.getObjects()) {
					  HumidorStats nextStat = (HumidorStats) hboInTable;
					  if (!nextStat.isComplete()) {
						  indexToSelect = count;
						  break;
					  }
					  count ++;
				  }
				  Utils.selectRow(table,indexToSelect);
			}
			
		}
	}


	/**
	 * Resets both alert labels and field colours, then marks each required value green when set or
	 * red when missing. Returns false when humidity is missing, or when temperature is missing for
	 * a humidor that captures it. Humidity is treated as required here whatever isCaptureHumidity
	 * says.
	 */
	private boolean updateAlertLabels(HumidorStats stat) {
		boolean goToNext = true;
		
		lblAlertsHumidity.setText("");
		lblAlertsTemperature.setText("");
		txtHumidity.setBackground(Color.WHITE);
		txtTemperature.setBackground(Color.WHITE);
		if (stat.getHumidity() != null) {
			lblAlertsHumidity.setText("Humidity is set.");
			lblAlertsHumidity.setForeground(Constants.GREEN);
		}			
		else {
			goToNext = false;
			txtHumidity.setBackground(Constants.RED);
			lblAlertsHumidity.setText("<html>Humidity is required.<br>No decimal needed.</html>");
			lblAlertsHumidity.setForeground(Color.RED);
		}
		
		// For humidors without temperature capture, the temperature alert label stays empty and
		// the result is not affected.
		if (stat.getHumidor().isCaptureTemp()) {
			if (stat.getTemp() != null) {
				lblAlertsTemperature.setText("Temperature is set.");
				lblAlertsTemperature.setForeground(Constants.GREEN);
			}		
			else {
				goToNext = false;
				txtTemperature.setBackground(Constants.RED);
				lblAlertsTemperature.setText("<html>Temperature is required.<br>No decimal needed.</html>");
				lblAlertsTemperature.setForeground(Color.RED);
			}
		}
		return goToNext;
	}
	
	/**
	 * Returns true for an empty table, because the loop then never finds an incomplete row.
	 */
	private boolean checkForCompletion() {
		for (HBObject hboInTable: table.getObjects()) {
			HumidorStats stat = (HumidorStats) hboInTable;
			if (!stat.isComplete())
				return false;
		}
		return true;
	}

	
	/**
	 * Fills the description, readings, limit labels and notes from the selected row and recolours
	 * the fields. Nothing happens when no row is selected.
	 */
	protected void humidorSelected() {
		
		HBObject hbo = table.getSelectedObject();
		
		if (hbo != null) {	
		HumidorStats stat = (HumidorStats) hbo;
			
			txtDescription.setText(stat.getHumidor().getDescription());

			// The temperature field and its label are hidden for humidors that do not capture
			// temperature. The field's text is not cleared in that case.
			txtTemperature.setVisible(stat.getHumidor().isCaptureTemp());
			lblTemperature.setVisible(stat.getHumidor().isCaptureTemp());

			if (stat.getHumidity() != null)
				txtHumidity.setText(String.valueOf(stat.getHumidity()));
			else
				txtHumidity.setText("");
			
			if (stat.getHumidor().isCaptureTemp()) {
				if (stat.getTemp() != null)
					txtTemperature.setText(String.valueOf(stat.getTemp()));
				else {
					txtTemperature.setText("");
					txtTemperature.setBackground(Constants.RED);
				}
			}
			
			// Runs after the field text is set, so its red backgrounds win over any colour left
			// from the previous row.
			updateAlertLabels(stat);
			
			lblMaxMinHumidity.setText("<html>Minimum alert level = " + 
					stat.getHumidor().getMinHumidity() + "<br>Maximum alert level = " + stat.getHumidor().getMaxHumidity() + "</html>");
			
			if (stat.getHumidor().isCaptureTemp())
				lblMaxMinTemperature.setText("<html>Minimum alert level = " + stat.getHumidor().getMinTemperature() + 
						"<br>Maximum alert level = " + stat.getHumidor().getMaxTemperature() + "</html>");
			else
				lblMaxMinTemperature.setText("");
			
			txtNotes.setText(stat.getNotes());
			
			txtHumidity.requestFocusInWindow();
		}
	}

	protected void saveHumidity() {
		// Nothing happens unless every row is complete, which matches the rule that enables OK.
		if (checkForCompletion()) {
			readingRejected = false;
			// Kept so that a rejected attempt puts the message back as it was and does not keep
			// lines from that attempt.
			String previousMessage = message;
			// Starting from an empty string lets the per-humidor lines be appended. It is turned
			// back into null further down when nothing was added.
			if (null == message)
				message = "";
			boolean success = false;
			
			DateTime dt = new DateTime();
			String humidorMessage ="";
			// This footer is appended only when at least one humidor added a line. Example: a
			// single humidor with notes gives "\rHumidor: name\rHumidity: 70\rNotes: text\r"
			// followed by "\r\rDate: ...\rEmployee: ...\r\r".
			humidorMessage = humidorMessage + "\r\rDate: " + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_AM_PM.format(dt.getMillis());
			humidorMessage = humidorMessage + "\rEmployee: " + user.toString() + "\r\r" ;
			
			// checkHumidor may show dialogs for each row. The loop keeps going after a rejection,
			// so later rows still show their prompts before the rejection is checked.
			for (HBObject hboInTable: table.getObjects()) {
				HumidorStats stat = (HumidorStats) hboInTable;

				String messageForH = checkHumidor(stat);
				if (messageForH != null)
					message = message + messageForH + "\r";
			}
			
			// A rejected reading returns before any row is written, and the dialog stays open for
			// correction.
			if (readingRejected) {
				message = previousMessage;
				return;
			}
			
			if (message != null && message.length() > 0)
				message = message + humidorMessage;
			success = true;	
			
			DatabaseAccessLocal db = SmokeUtils.getDB();

			// Every row is written whatever checkHumidor returned.
			for (HBObject hboInTable: table.getObjects()) {
				HumidorStats stat = (HumidorStats) hboInTable;
				stat.updateOrInsert(db);
			}
		
			// An empty message becomes null, so no text is sent when no humidor produced a line.
			if (message != null && message.length() == 0)
				message = null;
			
			if (success) {
				if (message != null)
					SmokeUtils.sendMessageToUsersAsText("humidor_statistics", "HUMIDOR STATISTICS", message);
				// The dialog is hidden directly rather than through close, so the skip prompts do
				// not appear after a save.
				setVisible(false);
			}
		}
	}
	
	/**
	 * Builds this humidor's line for the summary message, or returns null when it adds nothing.
	 * Answering No to an out-of-norm confirm also returns null and marks the reading as rejected,
	 * so saving stops. A missing required value only shows a message and then falls
	 * through to the range checks below.
	 */
	private String checkHumidor(HumidorStats stat) {		
			// Whether humidity is captured is read from the humidor here, while updateAlertLabels
			// always requires humidity.
			boolean captureHumidity = stat.getHumidor().isCaptureHumidity();
			boolean captureTemp = stat.getHumidor().isCaptureTemp();
			Integer humidity = stat.getHumidity();
			Integer temperature = stat.getTemp();
			
			if (captureHumidity) {
				if (humidity == null) {
					JOptionPane.showMessageDialog(this, "Must provide the humidity for '" + stat.getHumidor().getFullName() + "'. ");
				}
				else if (humidity < 60 || humidity > 78) { //FIXME need humidity constants
					int fb = JOptionPane.showConfirmDialog(this, 
							"<html>Humidor: " + stat.getHumidor().getFullName() + "<br><br>" + 
					humidity + "% humidity is way out of the norm.<br><br>Are you sure this is correct?</html>", "Are you sure?", JOptionPane.YES_NO_OPTION);
					if (fb == JOptionPane.NO_OPTION) {
						readingRejected = true;
						return null;
					}
				}
			}

			if (captureTemp) {
				if (temperature == null) {
					JOptionPane.showMessageDialog(this, "Must provide the temperature for '" + stat.getHumidor().getFullName() + "'.");
				}
				else if (temperature < 60 || temperature > 78) { //FIXME need temperature constants
					int fb = JOptionPane.showConfirmDialog(this, 
							"<html>Humidor: " + stat.getHumidor().getFullName() + "<br><br>" + temperature + 
							" degrees for the temperature is way out of the norm.<br><br>Are you sure this is correct?</html>", "Are you sure?", JOptionPane.YES_NO_OPTION);
					if (fb == JOptionPane.NO_OPTION) {
						readingRejected = true;
						return null;
					}
				}
			}
			
			boolean outOfRange = false;
			boolean containsNotes = false;
			// Every line starts with a carriage return, so consecutive humidor lines in the
			// message are separated by a blank line.
			String messageForHumidor = "\r" + "Humidor: " + stat.getHumidor().getFullName();
					
			if (captureHumidity)
				messageForHumidor = messageForHumidor + "\rHumidity: " + humidity;
			if (captureTemp)
				messageForHumidor = messageForHumidor + "\rTemperature: " + temperature;
			// Notes are added only when non-empty, and containsNotes records that so the line is
			// kept even when the readings are normal.
			if (stat.getNotes().length() > 0) {
				messageForHumidor = messageForHumidor + "\rNotes: " + stat.getNotes();
				containsNotes = true;
			}
			
			// The low and high checks are separate. Example: with limits 65 and 72, a reading of
			// 63 shows a warning dialog with any configured directions and adds "HUMIDITY IS
			// LOW!".
			if (captureHumidity) {
				if (humidity < stat.getHumidor().getMinHumidity()) {
					String m = "<html>Humidor: " + stat.getHumidor().getFullName() + "<br><br>" + humidity + "% humidity is low!" + 
					"<br><br>Minimum humidity should be " + stat.getHumidor().getMinHumidity() + "%!<br><br>";
					String warning = stat.getHumidor().getMinHumidityWarningDirections();
					if (null != warning)
						m = m + warning;
					m = m + "</html>";
					JOptionPane.showMessageDialog(this, m, "ALERT!", JOptionPane.WARNING_MESSAGE);
					
					messageForHumidor = messageForHumidor + "\rHUMIDITY IS LOW!";
					outOfRange = true;
				}
				
				
				if (humidity > stat.getHumidor().getMaxHumidity()) {
					String m = "<html>Humidor: " + stat.getHumidor().getFullName() + "<br><br>" + humidity + "% humidity is high!" + 
					"<br><br>Maximum humidity should be " + stat.getHumidor().getMaxHumidity() + "%!<br><br>";
					String warning = stat.getHumidor().getMaxHumidityWarningDirections();
					if (null != warning)
						m = m + warning;
					m = m + "</html>";
					JOptionPane.showMessageDialog(this, m, "ALERT!", JOptionPane.WARNING_MESSAGE);
					messageForHumidor = messageForHumidor + "\rHUMIDITY IS HIGH!";
					
					outOfRange = true;
				}
			}
			
			// Temperature alerts follow the same pattern, using the humidor's temperature limits
			// and its own warning directions.
			if (captureTemp) {
				if (temperature < stat.getHumidor().getMinTemperature()) {
					String m = "<html>Humidor: " + stat.getHumidor().getFullName() + "<br><br>" + temperature + " degrees is low!" +
					"<br><br>Minimum temp should be " + stat.getHumidor().getMinTemperature() + " degrees!<br><br>";
					String warning = stat.getHumidor().getMinTemperatureWarningDirections();
					if (null != warning)
						m = m + warning;
					m = m + "</html>";
					JOptionPane.showMessageDialog(this, m, "ALERT!", JOptionPane.WARNING_MESSAGE);
					messageForHumidor = messageForHumidor + "\rTEMPERATURE IS LOW!";
					outOfRange = true;
				}
				
				if (temperature > stat.getHumidor().getMaxTemperature()) {
					String m = "<html>Humidor: " + stat.getHumidor().getFullName() + "<br><br>" + temperature + " degrees is high!" +
					"<br><br>Maximum temp should be " + stat.getHumidor().getMaxTemperature() + " degrees!<br><br>";
					String warning = stat.getHumidor().getMaxTemperatureWarningDirections();
					if (null != warning)
						m = m +warning;
					m = m + "</html>";
					JOptionPane.showMessageDialog(this, m, "ALERT!", JOptionPane.WARNING_MESSAGE);
					messageForHumidor = messageForHumidor + "\rTEMPERATURE IS HIGH!";
					outOfRange = true;
				}
			}
			
			// The line is dropped only when it has no notes, the humidor is set to warn only
			// outside its limits, and no reading is out of range. In every other case, even a
			// normal reading is reported.
			if (!containsNotes && stat.getHumidor().onlyWarnIfOutOfMinMax() && !outOfRange)
				messageForHumidor = null;
			
			return messageForHumidor;
	}
	
	/**
	 * Any selection change refreshes the edit fields. The other three table callbacks do nothing
	 * in this dialog.
	 */
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {
		humidorSelected();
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
