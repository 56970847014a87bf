/*
 * Shows and edits one interaction with a representative in a Swing dialog laid out at fixed pixel
 * positions. The constructor builds the widgets and fills the combo boxes. loadRep then either
 * loads the given interaction or has the user pick a representative and starts a new one; it
 * throws if nothing is picked or the interaction has no company rows. Date changes and row edits
 * go through updateLabel, which spreads the interaction's minutes over per-company rows and
 * reports whether they add up exactly. Save writes every field back and stores the record only
 * when that total balances, while Close clears the held interaction.
 */
package com.solvitor.smoke.pos.gui.dialogs.item;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.callbacks.CallbackRefreshAfterDateChange;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.ordering.RepInteraction;
import com.solvitor.smoke.pos.data.ordering.RepInteractionTimeAllotment;
import com.solvitor.smoke.pos.data.ordering.Representative;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.PanelDateComponent;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogDoubleInput;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.LinkedHashMap;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

import org.apache.commons.lang3.BooleanUtils;
import org.joda.time.DateTime;
import org.joda.time.Minutes;

/**
 * Implements the date-panel callback so editing either date updates the other, and the table
 * callback so a double-click on an allotment row opens its editor.
 */
public class DialogRepresentativeInteraction extends
		SMoKEDialogWithEscape implements CallbackRefreshAfterDateChange, CallbackHBTable {

	private static final long serialVersionUID = 8131864909658073296L;
	/**
	 * The record being edited. loadRep creates it when none was passed in. It stays set after
	 * Save, so getRepInteraction returns the stored record, and close sets it to null.
	 */
	private RepInteraction repInteraction = null;
	private HBPanel contentPanel = new HBPanel(new Object());
	/**
	 * datesWereChanged tells the two panels apart by comparing the callback id with each panel's
	 * getIdForDatePanel, so the start and end panels are built with different first arguments, 1
	 * and 2.
	 */
	private PanelDateComponent panelDateStart = new PanelDateComponent(
			1, null, true, false,
			false);
	private PanelDateComponent panelDateEnd = new PanelDateComponent(
			2, null, true, false,
			false);
	private HBLabel lblRepresentative = new HBLabel("Representative");
	private JComboBox<String> cboType = new JComboBox<String>();
	private HBTextField txtDollarValue;
	private HBLabel lblUser = new HBLabel("User Reporting:");
	/**
	 * The placeholder text is always replaced by the documented-on time in loadRep, or
	 * construction fails.
	 */
	private HBLabel lblReportDate = new HBLabel("Representative");
	private JTextArea txtNotes = new JTextArea();
	private JSlider slider = new JSlider();
	private HBPanel panelTimeAllotment;
	private final JScrollPane scrollPane_1 = new JScrollPane();
	private HBTable tableAllotment;
	private HBLabel lblMins = new HBLabel("Mins Allotment");
	private JComboBox<String> cboInitiatedBy = new JComboBox<String>();
	
	/**
	 * Returns null after the user pressed Close, otherwise the interaction as loaded or as last
	 * saved.
	 */
	public RepInteraction getRepInteraction(){
		return repInteraction;
	}
	
	/**
	 * Create the dialog.
	 */
	public DialogRepresentativeInteraction(HBUser u, RepInteraction repContact)
			throws ExceptionSmokeBasic {
		super(u);
		 repInteraction = repContact;
		// buildGUI must come first because it creates tableAllotment and txtDollarValue, which
		// loadRep fills. setupGUI must also run before loadRep so the combo boxes already hold
		// items when loadRep selects them by index.
		buildGUI();
		setupGUI();
		// Throws if no representative is chosen or the interaction has no company rows, so a
		// dialog that was built successfully has a representative and at least one allotment row.
		loadRep(repContact);
	}

	private void setupGUI() {
		panelDateStart.setCallback(this);
		panelDateEnd.setCallback(this);
		for (String type : RepInteraction.TYPES) {
			cboType.addItem(type);
		}
		// Index order matters: loadRep and save map index 0 to false (employee-initiated), 1 to
		// true (representative-initiated) and 2 to null (unknown) through BooleanUtils.
		cboInitiatedBy.addItem("Employee");
		cboInitiatedBy.addItem("Representative");
		cboInitiatedBy.addItem("UNKNOWN");
		cboInitiatedBy.setSelectedIndex(2);
	}
	
	private void buildGUI(){
		setTitle("Representative Interaction Report");
		setBounds(100, 100, 737, 886);
		
		
		// With a null layout every component below is placed by absolute setBounds, so moving or
		// resizing one means adjusting its neighbours by hand.
		contentPanel.setLayout(null);
		setContentPane(contentPanel);
		
		lblRepresentative.setBounds(125, 11, 308, 29);
		contentPanel.add(lblRepresentative);
		
		HBLabel label = new HBLabel("Representative:");
		label.setHorizontalAlignment(SwingConstants.RIGHT);
		label.setBounds(10, 11, 105, 29);
		contentPanel.add(label);
		
		HBLabel label_1 = new HBLabel("Type:");
		label_1.setHorizontalAlignment(SwingConstants.RIGHT);
		label_1.setBounds(20, 92, 95, 29);
		contentPanel.add(label_1);
		
		cboType.setFont(new Font("Tahoma", Font.PLAIN, 14));
		cboType.setBounds(125, 92, 155, 29);
		contentPanel.add(cboType);
		
		HBLabel label_1_1 = new HBLabel("Dollar Value:");
		label_1_1.setHorizontalAlignment(SwingConstants.RIGHT);
		label_1_1.setBounds(302, 92, 95, 29);
		contentPanel.add(label_1_1);
		
		txtDollarValue = new HBTextField("Dollar Value", 3, true, false);
		txtDollarValue.setBounds(407, 91, 155, 29);
		contentPanel.add(txtDollarValue);
		txtDollarValue.setColumns(10);
		
		lblReportDate.setBounds(407, 51, 308, 29);
		contentPanel.add(lblReportDate);
		
		HBLabel lblReportDateLabel = new HBLabel("Report Date:");
		lblReportDateLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblReportDateLabel.setBounds(302, 51, 95, 29);
		contentPanel.add(lblReportDateLabel);
		
		lblUser.setBounds(407, 11, 308, 29);
		contentPanel.add(lblUser);
		
		HBLabel lblUserLabel = new HBLabel("Employee:");
		lblUserLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblUserLabel.setBounds(292, 11, 105, 29);
		contentPanel.add(lblUserLabel);
		
		HBPanel panelReview = new HBPanel("Employee Thoughts", false, true);
		panelReview.setBounds(10, 436, 705, 323);
		contentPanel.add(panelReview);
		panelReview.setLayout(null);
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(20, 92, 663, 208);
		panelReview.add(scrollPane);
		
		txtNotes.setFont(new Font("Monospaced", Font.PLAIN, 16));
		txtNotes.setWrapStyleWord(true);
		txtNotes.setLineWrap(true);
		scrollPane.setViewportView(txtNotes);
		
		slider.setPaintTicks(true);
		slider.setBounds(20, 30, 663, 46);
		panelReview.add(slider);
		slider.setFont(new Font("Tahoma", Font.PLAIN, 25));
		slider.setPaintLabels(true);
		slider.setMajorTickSpacing(1);
		slider.setSnapToTicks(true);
		// setValue runs before setMaximum. JSlider's default range is 0 to 100, so 3 is accepted
		// first, and then the range shrinks to 0 to 5 with one tick per rating step.
		slider.setValue(3);
		slider.setMaximum(5);
		slider.setBackground(HBLNFSettings.SYSTEM_COLOR_BASE);
		slider.setForeground(Color.WHITE);
		
		panelTimeAllotment = new HBPanel("Time Specifics", false, true);
		panelTimeAllotment.setBounds(10, 127, 705, 298);
		contentPanel.add(panelTimeAllotment);
		panelTimeAllotment.setLayout(null);

		scrollPane_1.setBounds(14, 120, 611, 167);
		panelTimeAllotment.add(scrollPane_1);
		// Passes the current user and this dialog, the CallbackHBTable implementation, into the
		// table metadata.
		tableAllotment = new HBTable(RepInteractionTimeAllotment.getMetaData(user, this, RepInteractionTimeAllotment.MDI_BASIC));
		scrollPane_1.setViewportView(tableAllotment);
		panelDateStart.setBounds(10, 26, 342, 55);
		panelTimeAllotment.add(panelDateStart);
		panelDateEnd.setBounds(352, 26, 340, 55);
		panelTimeAllotment.add(panelDateEnd);
		lblMins.setBounds(14, 90, 676, 29);
		panelTimeAllotment.add(lblMins);
		
		// The star button edits the selected allotment row, just as a double-click does.
		HBButton btnNewButton = new HBButton("*");
		btnNewButton.setVerticalAlignment(SwingConstants.TOP);
		btnNewButton.setFontSize(35);
		btnNewButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				editAllotment();
			}
		});
		btnNewButton.setBounds(635, 120, 49, 45);
		panelTimeAllotment.add(btnNewButton);
		
		HBButton btnSave = new HBButton("Save");
		btnSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				save();
			}
		});
		btnSave.setBounds(550, 770, 164, 65);
		contentPanel.add(btnSave);
		
		HBButton btnClose = new HBButton("Close");
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		btnClose.setBounds(380, 770, 160, 65);
		contentPanel.add(btnClose);
		
		cboInitiatedBy.setFont(new Font("Tahoma", Font.PLAIN, 14));
		cboInitiatedBy.setBounds(125, 52, 155, 29);
		contentPanel.add(cboInitiatedBy);
		
		HBLabel label_1_2 = new HBLabel("Initiated By:");
		label_1_2.setHorizontalAlignment(SwingConstants.RIGHT);
		label_1_2.setBounds(20, 52, 95, 29);
		contentPanel.add(label_1_2);
		
	}
	
	/**
	 * Opens a number dialog seeded with the selected row's minutes, and a null result leaves the
	 * row untouched. A value updates the row and refreshes the label without the split prompt.
	 * When both dates are set and there is exactly one row, updateLabel then puts the whole
	 * duration back into that row, so manual edits only stick with several rows.
	 */
	protected void editAllotment() {
		HBObject hbo = tableAllotment.getSelectedObject();
		if(hbo != null){
			RepInteractionTimeAllotment rcta = (RepInteractionTimeAllotment) hbo;
			DialogDoubleInput d = new DialogDoubleInput(user, 
					"Allotment of minutes?",  rcta.getTimeAllotment(), null, 0.0, null );
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			Double newAllotment = d.getInputtedDouble();
			if(newAllotment != null ){
				rcta.setTimeAllotment(newAllotment);
				tableAllotment.updateSelectedRow(rcta);
				updateLabel(false);
			}
		} else {
			JOptionPane.showMessageDialog(this, "Must select a row.");
		}
		
	}

	private void loadRep(RepInteraction repContactParam) throws ExceptionSmokeBasic {
		// With no interaction given, asks for a contact type, lets the user pick a representative
		// in the management dialog, and starts a new interaction for the current user and that
		// representative. If the user picks none, repInteraction stays null and the method throws
		// below.
		if(repInteraction == null){
			int type = Utils.getUserResponseCustom(this,
					"Which type of Representative?",
					"Which type of Representative?", Constants.CONTACT_TYPES, 0);
			DialogRepresentativeManagement d = new DialogRepresentativeManagement(user, type, null,null, true, false);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			Representative rep = d.getRepresentative();
			if(rep != null){
				repInteraction = new RepInteraction(user.getId(), rep.getId());
			}
		}
		if(repInteraction != null) {
			Representative rep = SmokeUtils.getDB().representativeGetById(repInteraction.getRepId());
			lblRepresentative.setText(rep.getContactFullName());
			panelDateStart.setDate(repInteraction.getStartTimestamp());
			panelDateEnd.setDate(repInteraction.getEndTimestamp());
			// The type is stored as an index into RepInteraction.TYPES, in the same order setupGUI
			// added them to the combo box.
			cboType.setSelectedIndex(repInteraction.getType());
			txtDollarValue.setObject(repInteraction.getDollarValue());
			lblUser.setText(SMoKEMetaData.getUserById(repInteraction.getUserId()).toString());
			lblReportDate.setText(Constants.TIME_FORMAT_FULL_DATE_AND_TIME_HUMAN_READABLE.format(repInteraction.getDocumentedOn().getMillis()));
			slider.setValue(repInteraction.getRating());
			txtNotes.setText(repInteraction.getNotes());
			// Null means unknown (index 2). Otherwise true maps to index 1 and false to index 0.
			Boolean initiatedBy = repInteraction.getInitiatedByRep();
			if(initiatedBy == null) {
				cboInitiatedBy.setSelectedIndex(2);
			} else {
				cboInitiatedBy.setSelectedIndex(BooleanUtils.toInteger(initiatedBy));
			}
			// The table is rebuilt from the interaction's per-company allotments before
			// updateLabel runs, so the label and the single-row total reflect them.
			tableAllotment.clear();
			for(RepInteractionTimeAllotment rcta : repInteraction.getTimeAllotments(null).values()) {
				tableAllotment.addRow(rcta);
			}
			updateLabel(false);
			// Checked only after the table is filled, so a representative with no company rows
			// stops construction with this message.
			if(tableAllotment.getRowCount() == 0 ){
				throw new ExceptionSmokeBasic("Must link representative to a company first.");
			}
		} else {
			throw new ExceptionSmokeBasic("Must select a representative.");
		}
	}
	
	/**
	 * Set only by close, when a stored interaction's allotment does not balance. Nothing here
	 * clears it, so once it is set every later Close is refused and only Save, which hides the
	 * dialog itself, ends the dialog.
	 */
	boolean saveRequired = false;
	
	/**
	 * New interactions (no id yet) close without checks. Stored ones stay open while their
	 * allotment does not balance. repInteraction is nulled before closing, so the caller can tell
	 * that nothing was saved.
	 */
	protected void close() {
		try {
			if(repInteraction.getId() != null) {
				if(saveRequired){
					throw new ExceptionSaveProblem("Sorry, you made changes. Must choose 'Save' to exit the window.");
				} else {
					LinkedHashMap<Integer, RepInteractionTimeAllotment> timeAllotments = updateLabel(false);
					if(timeAllotments == null) {
						saveRequired = true;
						throw new ExceptionSaveProblem("Must allot all time to the companies.");
					}
				}
		}
		repInteraction = null;
		super.close();
		} catch (ExceptionSaveProblem ex){
			JOptionPane.showMessageDialog(this, ex.getMessage());
		}
	}

	/**
	 * Checks in order: a balanced allotment, both dates present, end not before start, and a type
	 * other than index 0. The first failure is shown in a message and the dialog stays open. With
	 * a date missing, updateLabel returns an empty map rather than null, so the date checks are
	 * what catch that case.
	 */
	private void save(){
		try {
			
			LinkedHashMap<Integer, RepInteractionTimeAllotment> timeAllotments = 
					updateLabel(false);
			if(timeAllotments == null) {
				throw new ExceptionSaveProblem("Must allot all time to the companies.");
			}
			DateTime start = panelDateStart.getDateTime();
			DateTime end = panelDateEnd.getDateTime();
			if(start == null) {
				throw new ExceptionSaveProblem("Must select a start date and time.");
			}
			if(end == null) {
				throw new ExceptionSaveProblem("Must select an end date and time.");
			}
			if(end.isBefore(start)) {
				throw new ExceptionSaveProblem("End date and time must be after start date and time.");
			}
			int type = cboType.getSelectedIndex();
			if(type == 0) {
				throw new ExceptionSaveProblem("Must select a type.");
			}
			repInteraction.setType(type);
			repInteraction.setDollarValue(txtDollarValue.validateDouble());
			repInteraction.setStartTimestamp(start);
			repInteraction.setEndTimestamp(end);
			repInteraction.setRating(slider.getValue());
			repInteraction.setNotes(txtNotes.getText());
			int initiatedBy = cboInitiatedBy.getSelectedIndex();
			if(initiatedBy == 2) {
				repInteraction.setInitiatedByRep(null);
			} else {
				// toBoolean maps index 0 (Employee) to false and index 1 (Representative) to true.
				repInteraction.setInitiatedByRep(BooleanUtils.toBoolean(initiatedBy));
			}
			
			repInteraction.setRepContactTimeAllotment(timeAllotments);
			repInteraction.updateOrInsert(SmokeUtils.getDB());
			// Hides the dialog without calling close, so repInteraction stays set for the caller
			// to read.
			this.setVisible(false);
		} catch (ExceptionSaveProblem ex) {
			JOptionPane.showMessageDialog(this, ex.getMessage());
		}
	}

	/**
	 * Copies the newly picked calendar day onto the other panel and keeps that panel's own time of
	 * day. For example, if start moves to the 5th and end was the 3rd at 14:30, end becomes the
	 * 5th at 14:30. An empty other panel is left empty. The user is then asked whether
	 * to re-split the minutes.
	 */
	public void datesWereChanged(int id, DateTime newDateTime) {
		if(id == panelDateStart.getIdForDatePanel()) {
			DateTime d = panelDateEnd.getDateTime();
			if(d != null) {
				DateTime newD = new DateTime(newDateTime.getYear(), newDateTime.getMonthOfYear(), 
						newDateTime.getDayOfMonth(), d.getHourOfDay(), d.getMinuteOfHour(), d.getSecondOfMinute());
				panelDateEnd.setDate(newD);
			}
		} else if(id == panelDateEnd.getIdForDatePanel()) {
			DateTime d = panelDateStart.getDateTime();
			if(d != null) {
				DateTime newD = new DateTime(newDateTime.getYear(), newDateTime.getMonthOfYear(), 
						newDateTime.getDayOfMonth(), d.getHourOfDay(), d.getMinuteOfHour(), d.getSecondOfMinute());
				panelDateStart.setDate(newD);
			}
		}
		// Runs whether or not the other panel was empty. Passing true lets updateLabel offer an
		// equal split when there are several rows.
		updateLabel(true);
	}

	/**
	 * Recomputes the interaction's duration, optionally splits it again, subtracts every row's
	 * allotment and shows the balance in lblMins. Returns the rows keyed by company id when the
	 * rounded remainder is exactly zero, and null when time is over- or under-allotted. If either
	 * date is missing, nothing is subtracted, the label reads complete and an empty map comes
	 * back.
	 */
	private LinkedHashMap<Integer, RepInteractionTimeAllotment> updateLabel(boolean askToSplit) {
		LinkedHashMap<Integer, RepInteractionTimeAllotment> timeAllotments = new LinkedHashMap<Integer, RepInteractionTimeAllotment>();
		DateTime start = panelDateStart.getDateTime();
		DateTime end = panelDateEnd.getDateTime();
		double mins = 0;
		if(start != null && end != null) {
			// Also stores start and end on the interaction. The returned minutes drive the
			// allotment, while the whole-minute count on the next line is only logged.
			mins = repInteraction.setDatesAndGetMinutes(start, end);
			int minutes = Minutes.minutesBetween(start, end).getMinutes();
			LOGGER.info("start = " + start);
			LOGGER.info("end = " + end);
			LOGGER.info("minutes = " + minutes);
			// A single company always takes the full duration, so one row balances automatically.
			if(tableAllotment.getRowCount() == 1 ) {
				RepInteractionTimeAllotment rcta = (RepInteractionTimeAllotment) tableAllotment.getObject(0);
				rcta.setTimeAllotment(mins);
				tableAllotment.updateRow(0, rcta);
			}
			if(askToSplit && tableAllotment.getRowCount() > 1) {
				int fb = JOptionPane.showConfirmDialog(this, 
						"Do you want to override your allotments and split this time equally between all companies?", "Split?", JOptionPane.YES_NO_OPTION); 
				if(fb == JOptionPane.YES_OPTION) {
					double minsToSplit = mins;
					// Example: 90 minutes over 3 rows gives 30 per company and leaves minsToSplit
					// at 0. Any difference left by rounding the share stays in minsToSplit for the
					// step below.
					double minsPerCompany = Utils.round(minsToSplit / tableAllotment.getRowCount());
					for(int i = 0 ; i < tableAllotment.getRowCount();i++) {
						RepInteractionTimeAllotment rcta = (RepInteractionTimeAllotment) tableAllotment.getObject(i);
						rcta.setTimeAllotment(minsPerCompany);
						tableAllotment.updateRow(i, rcta);
						minsToSplit -= minsPerCompany;
					}
					// rounding remainder (positive or negative) goes to the first company
					if(minsToSplit != 0) {
						RepInteractionTimeAllotment rcta = (RepInteractionTimeAllotment) tableAllotment.getObject(0);
						rcta.setTimeAllotment(Utils.round(minsToSplit + rcta.getTimeAllotment()));
						tableAllotment.updateRow(0, rcta);
					}
				}
			}
			// Every row is subtracted, whether or not it was just split, so mins ends as the total
			// minus the allotted time. If rows share a company id, the map keeps only the last
			// one.
			for(HBObject hbo : tableAllotment.getObjects()) {
				RepInteractionTimeAllotment rcta = (RepInteractionTimeAllotment) hbo;
				mins -= rcta.getTimeAllotment();
				timeAllotments.put(rcta.getCompanyId(), rcta);
			}
		} 
		// The value is rounded with Utils.round before the exact comparisons with zero below.
		mins = Utils.round(mins);
		Color fontColor = null;
		String s = "";
		// Example: 60 minutes with rows of 40 and 30 leaves -10, which shows as over-allotted in
		// red and returns null. Rows of 40 and 20 leave 0 and return the map.
		if(mins < 0 ){
			s = "Over Allotted Time [" + mins + " minutes]";
			fontColor = Constants.RED;
			timeAllotments = null;
		} else if(mins > 0) {
			s = "Unallotted Time [" + mins + " minutes]";
			fontColor = Constants.RED;
			timeAllotments = null;
		} else if(mins == 0 ) {
			s = "Allotment Complete";
			fontColor = Constants.GREEN;
		}
		lblMins.setFontColor(fontColor);
		lblMins.setText(s);
		return timeAllotments;
	}

	/**
	 * Selection alone does nothing; only a double-click or the star button opens the editor.
	 */
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent ev, HBObject rowObject, HBObject cellObject) {
		
	}
	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table,
			MouseEvent e, HBObject rowObject) {}
	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table,
			MouseEvent e, HBObject rowObject) {
		editAllotment();
	}


	/**
	 * Drag and drop needs no handling in this dialog.
	 */
	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {}


}
