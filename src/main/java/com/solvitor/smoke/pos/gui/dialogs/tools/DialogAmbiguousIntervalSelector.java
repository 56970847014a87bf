/*
 * Lets the user pick a reporting interval in one of four modes (last N days, last N quarters,
 * chosen quarters of one year, or an explicit start and end range) and builds an AmbiguousInterval
 * from whichever mode is selected. The constructor lays out the controls, fills the year spinner,
 * then loads any given interval so its mode and values are preselected. Every edit, toggle or date
 * change funnels into datesWereChanged, which rebuilds the interval from scratch and shows its
 * resolved start and end, or sets it to null with INVALID labels when the input cannot form one.
 * OK closes and keeps the interval, while Cancel clears it, so getInterval then returns null.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.data.callbacks.CallbackRefreshAfterDateChange;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBRadioButton;
import com.solvitor.smoke.pos.data.reporting.AmbiguousInterval;
import com.solvitor.smoke.pos.data.reporting.HBInterval;
import com.solvitor.smoke.pos.data.reporting.Quarter;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.LinkedList;

import javax.swing.ButtonGroup;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerListModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.joda.time.DateTime;

public class DialogAmbiguousIntervalSelector extends SMoKEDialogWithEscape implements CallbackRefreshAfterDateChange {
	private static final long serialVersionUID = 6983993586455216249L;
	private final HBPanel contentPanel = new HBPanel(new Object());
	
	/**
	 * Tag copied from the interval given to the constructor and stamped on every interval this
	 * dialog rebuilds; stays null when none was given.
	 */
	private String ambiguousIntervalTag = null;
	
	/**
	 * Current result, replaced on each refresh; null while the input cannot form an interval or
	 * after Cancel.
	 */
	private AmbiguousInterval ambiguousInterval = null;
	private HBRadioButton rbLastXXDays = new HBRadioButton("Last XX days");
	private HBRadioButton rbYear = new HBRadioButton("Year");
	private HBRadioButton rbSpecificDateRange = new HBRadioButton("Specific Date Range");
	private HBRadioButton rdLastXXQuarters = new HBRadioButton("Last XX quarters");
	private JTextField txtDays;
	private JSpinner spinnerYear = new JSpinner();
	private HBCheckBox chkQ1 = new HBCheckBox("Quarter 1");
	private HBCheckBox chkQ2 = new HBCheckBox("Quarter 2");
	private HBCheckBox chkQ3 = new HBCheckBox("Quarter 3");
	private HBCheckBox chkQ4 = new HBCheckBox("Quarter 4");
	private final HBLabel lblIntervalStart = new HBLabel("Interval Start: ");
	private final HBLabel lblIntervalEnd = new HBLabel("Interval End:");
	private final HBLabel lblStart = new HBLabel("Interval Start");
	private final HBLabel lblEnd = new HBLabel("Interval End");
	private PanelDateComponent panelStart = null;
	private PanelDateComponent panelEnd = null;
	private JTextField txtQuarters;

	/**
	 * Create the dialog.
	 */

	public DialogAmbiguousIntervalSelector(HBUser user, AmbiguousInterval ambiguousInterval) {	
		super(user);
		this.ambiguousInterval = ambiguousInterval;
		if (this.ambiguousInterval != null) {ambiguousIntervalTag=ambiguousInterval.getTagForAmbiguousInterval();}
		// buildGUI must run first, because setupGUI and setInterval read the text fields,
		// checkboxes and date panels it creates.
		buildGUI();
		setupGUI();
	}
	
	private void setupGUI() {
		int firstYear = SmokeUtils.getFirstYearOfSales();		
		int lastYear = new DateTime().getYear();

		// Lists each year from the first year of sales through the current year as a string; the
		// spinner needs at least one, since SpinnerListModel rejects an empty array, and
		// setInterval can only set years inside this range.
		ArrayList<String> years = new ArrayList<>();
		for (int y=firstYear;y<=lastYear;y++){years.add(String.valueOf(y));}
		
		String[] yearsArray = new String[years.size()];
		int count=0;
		for (String y:years){yearsArray[count++]=y;}
		spinnerYear.setModel(new SpinnerListModel(yearsArray));
		
		// Year and quarter controls start disabled because last-X-days is the default mode;
		// adjustEnabled later matches them to whatever setInterval selected.
		spinnerYear.setEnabled(false);
		chkQ1.setEnabled(false);
		chkQ2.setEnabled(false);
		chkQ3.setEnabled(false);
		chkQ4.setEnabled(false);

		// The group makes the four modes mutually exclusive, which datesWereChanged relies on when
		// it tests them in order.
		ButtonGroup bg = new ButtonGroup();
		bg.add(rbLastXXDays);
		bg.add(rbYear);
		bg.add(rbSpecificDateRange);
		bg.add(rdLastXXQuarters);
		
		rbLastXXDays.setSelected(true);
		chkQ1.setSelected(true);		
		
		// With a null interval nothing changes, so the defaults above stand and the refresh in
		// adjustEnabled builds a 30-day interval from the field's initial text.
		setInterval(ambiguousInterval);
			
		adjustEnabled();
		
		panelEnd.setAllowFutureDateTimes();
	}

	
	private void buildGUI() {
		setTitle("Select an interval...");
		setBounds(100, 100, 320, 859);		
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		// Absolute layout: every child is placed by its own setBounds pixel box.
		contentPanel.setLayout(null);
		
		HBPanel panel = new HBPanel();
		
		panel.setLayout(null);
		panel.setBounds(17, 11, 279, 553);
		contentPanel.add(panel);
		
		HBPanel pSpecificRange = new HBPanel("Specific Range",true,true);
		pSpecificRange.setBounds(15, 346, 250, 192);
		panel.add(pSpecificRange);
		pSpecificRange.setLayout(null);
		
		rbSpecificDateRange.setFont(new Font(HBLNFSettings.SYSTEM_FONT_NORMAL, Font.BOLD, 11));
		rbSpecificDateRange.setBounds(6, 22, 189, 21);
		pSpecificRange.add(rbSpecificDateRange);
		
		HBPanel pLastXXDays = new HBPanel("Last X Days",true,true);
		pLastXXDays.setLayout(null);
		pLastXXDays.setBounds(15, 15, 250, 80);
		panel.add(pLastXXDays);
		
		rbLastXXDays.setBounds(6, 18, 97, 23);
		pLastXXDays.add(rbLastXXDays);
		rbLastXXDays.setSelected(true);
		rbLastXXDays.setFont(new Font(HBLNFSettings.SYSTEM_FONT_NORMAL, Font.BOLD, 11));

		txtDays = new JTextField();
		txtDays.setFont(new Font(HBLNFSettings.SYSTEM_FONT_NORMAL, Font.PLAIN, 35));		
		// Re-validates on every key release so the summary labels follow the typed text.
		txtDays.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				validateDays();
			}
		});
		txtDays.setBounds(153, 22, 79, 42);
		pLastXXDays.add(txtDays);
		txtDays.setText("30");
		txtDays.setHorizontalAlignment(SwingConstants.CENTER);
		txtDays.setEnabled(true);
		txtDays.setColumns(10);
		
		HBPanel pYearQuarter = new HBPanel("Specific Quarters",true,true);
		pYearQuarter.setBounds(15, 197, 250, 138);
		panel.add(pYearQuarter);
		pYearQuarter.setLayout(null);
		

		// Changing the year rebuilds the interval from the checked quarters of the new year.
		spinnerYear.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				refresh();				
			}
		});
		spinnerYear.setBounds(66, 22, 117, 42);
		pYearQuarter.add(spinnerYear);


		chkQ1.setBounds(26, 71, 100, 25);
		pYearQuarter.add(chkQ1);
	

		chkQ2.setBounds(26, 101, 100, 25);
		pYearQuarter.add(chkQ2);
	

		chkQ3.setBounds(135, 71, 109, 25);
		pYearQuarter.add(chkQ3);
		
		

		chkQ4.setBounds(135, 101, 109, 25);
		pYearQuarter.add(chkQ4);


		rbYear.setBounds(6, 22, 57, 23);
		pYearQuarter.add(rbYear);
		rbYear.setFontSize(11);

		
			// Each quarter box passes its own number so selectOtherQuarters can fill or break gaps
			// relative to it.
			chkQ1.addActionListener(new ActionListener() {
			    @Override
			    public void actionPerformed(ActionEvent actionEvent) {
			        selectOtherQuarters(1);
			    }
			});
		
		
			chkQ2.addActionListener(new ActionListener() {
			    @Override
			    public void actionPerformed(ActionEvent actionEvent) {
			        selectOtherQuarters(2);
			    }
			});	
		

		
			chkQ3.addActionListener(new ActionListener() {
			    @Override
			    public void actionPerformed(ActionEvent actionEvent) {
			        selectOtherQuarters(3);
			    }
			});
			

			chkQ4.addActionListener(new ActionListener() {
			    @Override
			    public void actionPerformed(ActionEvent actionEvent) {
			        selectOtherQuarters(4);
			    }
			});			
		
			rbYear.addActionListener(new ActionListener() {
			    @Override
			    public void actionPerformed(ActionEvent actionEvent) {
			        adjustEnabled();
			    }
				});	
			
			rbLastXXDays.addActionListener(new ActionListener() {
			    @Override
			    public void actionPerformed(ActionEvent actionEvent) {
			        adjustEnabled();
			    }
				});	

			rbSpecificDateRange.addActionListener(new ActionListener() {
			    @Override
			    public void actionPerformed(ActionEvent actionEvent) {
			        adjustEnabled();
			    }
				});	
			
			DateTime now = new DateTime();
			
		// The range defaults to the past year up to now; both panels report date edits back
		// through datesWereChanged.
		panelStart = new PanelDateComponent("Start",now.minusYears(1), true,true,false);
		panelStart.setBounds(16, 50, 218, 60);
		panelStart.setCallback(this);
		pSpecificRange.add(panelStart);
		
		
		panelEnd = new PanelDateComponent("End", now,true,true,true);
		panelEnd.setBounds(16, 120, 218, 55);
		panelEnd.setCallback(this);
		pSpecificRange.add(panelEnd);
		
		HBPanel pLastXXQuarters = new HBPanel("Last X Quarters",true,true);
		pLastXXQuarters.setLayout(null);
		pLastXXQuarters.setBounds(15, 106, 250, 80);
		panel.add(pLastXXQuarters);
		
		rdLastXXQuarters.addActionListener(new ActionListener() {
		   @Override
		   public void actionPerformed(ActionEvent actionEvent) {
		      adjustEnabled();
		   }
		});	
		
		rdLastXXQuarters.setFont(new Font(HBLNFSettings.SYSTEM_FONT_NORMAL, Font.BOLD, 11));
		rdLastXXQuarters.setBounds(6, 22, 127, 23);
		pLastXXQuarters.add(rdLastXXQuarters);
		
		txtQuarters = new JTextField();
		// Shares validateDays with the days field; that method checks whichever mode is selected.
		txtQuarters.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				validateDays();
			}
		});
		txtQuarters.setText("2");
		txtQuarters.setHorizontalAlignment(SwingConstants.CENTER);
		txtQuarters.setFont(new Font(HBLNFSettings.SYSTEM_FONT_NORMAL, Font.PLAIN, 35));
		txtQuarters.setEnabled(true);
		txtQuarters.setColumns(10);
		txtQuarters.setBounds(153, 22, 79, 42);
		pLastXXQuarters.add(txtQuarters);

		
		HBPanel pSummary = new HBPanel();
		pSummary.setBounds(17, 565, 279, 245);
		contentPanel.add(pSummary);
		pSummary.setLayout(null);
		
		lblIntervalStart.setBounds(22, 24, 234, 14);
		pSummary.add(lblIntervalStart);
		

		lblIntervalEnd.setBounds(22, 87, 143, 14);
		pSummary.add(lblIntervalEnd);
		
		
		lblStart.setBounds(22, 39, 247, 37);
		pSummary.add(lblStart);
		lblStart.setHorizontalAlignment(SwingConstants.CENTER);
		lblStart.setFont(new Font(HBLNFSettings.SYSTEM_FONT_NORMAL, Font.PLAIN, 20));
		

		lblEnd.setBounds(22, 103, 247, 37);
		pSummary.add(lblEnd);
		lblEnd.setHorizontalAlignment(SwingConstants.CENTER);
		lblEnd.setFont(new Font(HBLNFSettings.SYSTEM_FONT_NORMAL, Font.PLAIN, 20));
		
		HBButton cancelButton = new HBButton("Cancel");
		cancelButton.setBounds(22, 151, 110, 73);
		pSummary.add(cancelButton);
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		cancelButton.setFont(HBLNFSettings.FONT_24);
		cancelButton.setActionCommand("Cancel");
		
		HBButton okButton = new HBButton("OK");
		okButton.setBounds(148, 151, 110, 73);
		pSummary.add(okButton);
		okButton.setFont(HBLNFSettings.FONT_24);
		

			// OK goes through ok(), which keeps the interval, while Cancel goes through the
			// overridden close(), which clears it.
			okButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					ok();
				}
			});
			
		okButton.setActionCommand("OK");
		getRootPane().setDefaultButton(okButton);
	}

	/**
	 * This replaces the current interval and selects the option that matches its type.
	 */
	private void setInterval(AmbiguousInterval ambiguousInterval) {
		this.ambiguousInterval = ambiguousInterval;
		// A null interval leaves the current selections as they are; an unrecognised type selects
		// nothing new but still validates.
		if (null!=ambiguousInterval){
			String type = ambiguousInterval.getType();
			
			if (type.equals("LAST_X_DAYS")) {
				rbLastXXDays.setSelected(true);
				txtDays.setText(String.valueOf(ambiguousInterval.getValue()));
			}else if (type.equals("LAST_X_QUARTER")) {
				rdLastXXQuarters.setSelected(true);
				txtQuarters.setText(String.valueOf(ambiguousInterval.getValue()));
			}else if (type.equals("PREVIOUS_SPECIFIC_INTERVAL") || type.equals("CUSTOM")) {
				rbSpecificDateRange.setSelected(true);
				panelStart.setDate(ambiguousInterval.getInterval().getStart());
				panelEnd.setDate(ambiguousInterval.getInterval().getEnd());		
			}else if (type.equals("YEAR_AND_SPECIFIC_QUARTER")) {
				rbYear.setSelected(true);
				// The quarters run from the one of the interval's start to the one of its end; they
				// are checked before the year is set, whose change rebuilds the interval from them.
				int first = Quarter.getQuarterNumberForDate(ambiguousInterval.getInterval().getStart());
				int last = Quarter.getQuarterNumberForDate(ambiguousInterval.getInterval().getEnd());
				chkQ1.setSelected(first <= 1 && last >= 1);
				chkQ2.setSelected(first <= 2 && last >= 2);
				chkQ3.setSelected(first <= 3 && last >= 3);
				chkQ4.setSelected(first <= 4 && last >= 4);
				// The value must match one of the spinner's year strings, as SpinnerListModel
				// rejects any other.
				spinnerYear.setValue(String.valueOf(ambiguousInterval.getInterval().getStart().getYear()));
			}
			// Checks the loaded values and, for the days and quarters modes, rebuilds the interval
			// from them.
			validateDays();
		}			
	}

	/**
	 * Resets all error colours, then checks only the selected mode: a days or quarters count that
	 * parses triggers refresh, and one that does not clears the interval and marks the field and
	 * labels red. An explicit range with start after end is flagged without a refresh; the year
	 * mode is not checked here.
	 */
	protected void validateDays() {
		//Are they trying to type integers only?
		panelStart.clearError();
		txtDays.setForeground(Color.BLACK);
		txtQuarters.setForeground(Color.BLACK);
		lblStart.setForeground(Color.BLACK);
		lblEnd.setForeground(Color.BLACK);

		if(rbLastXXDays.isSelected()){
			String numberString = txtDays.getText();
			try {
				Integer.parseInt(numberString);
				refresh();
			}catch (NumberFormatException ex) {
				txtDays.setForeground(Constants.RED);
				ambiguousInterval=null;
				lblStart.setText("INVALID START");
				lblStart.setForeground(Constants.RED);
				lblEnd.setText("INVALID END");
				lblEnd.setForeground(Constants.RED);
			}
		}else if(rdLastXXQuarters.isSelected()){
			String numberString = txtQuarters.getText();
			try {
				Integer.parseInt(numberString);
				refresh();
			}catch (NumberFormatException ex) {
				txtQuarters.setForeground(Constants.RED);
				ambiguousInterval=null;
				lblStart.setText("INVALID START");
				lblStart.setForeground(Constants.RED);
				lblEnd.setText("INVALID END");
				lblEnd.setForeground(Constants.RED);
			}			
		}else if(rbSpecificDateRange.isSelected()){
			if (panelStart.getDateTime().isAfter(panelEnd.getDateTime())){
				panelStart.setError();
				ambiguousInterval=null;
				lblStart.setText("INVALID START");
				lblStart.setForeground(Constants.RED);
				lblEnd.setText("INVALID END");
				lblEnd.setForeground(Constants.RED);
			}
		}
	}

	
	/**
	 * Enables only the inputs of the selected mode, then rebuilds the interval, since switching
	 * mode changes which inputs define it.
	 */
	protected void adjustEnabled() {
		txtDays.setEnabled(rbLastXXDays.isSelected());
		txtQuarters.setEnabled(rdLastXXQuarters.isSelected());
		spinnerYear.setEnabled(rbYear.isSelected());
		chkQ1.setEnabled(rbYear.isSelected());
		chkQ2.setEnabled(rbYear.isSelected());
		chkQ3.setEnabled(rbYear.isSelected());
		chkQ4.setEnabled(rbYear.isSelected());
		
		panelStart.setEnabled(rbSpecificDateRange.isSelected());
		panelEnd.setEnabled(rbSpecificDateRange.isSelected());
		refresh();
	}


	/**
	 * Keeps the checked quarters consecutive after box q is toggled. Checking a box fills the gap
	 * to any checked box on its far side: checking Q1 while Q4 is checked also checks Q2 and Q3.
	 * Unchecking a middle box that would split the run drops the outer end with a message:
	 * unchecking Q2 while Q1 and Q3 are checked clears Q1, leaving Q3 onward. Unchecking Q1 or Q4
	 * cannot split a run, so those cases need no action.
	 */
	protected void selectOtherQuarters(int q) {
		if(q==1){
		    if(chkQ1.isSelected()){
		    	if(chkQ4.isSelected()){
		    		chkQ2.setSelected(true);
		    		chkQ3.setSelected(true);
		    	}
		    	if(chkQ3.isSelected()){
		    		chkQ2.setSelected(true);
		    	}
		    }
	    }else if(q==2){
		    if(chkQ2.isSelected()){
		    	if(chkQ4.isSelected()){
		    		chkQ3.setSelected(true);
		    	}
		    }else if(chkQ1.isSelected() && chkQ3.isSelected()){
		    	chkQ1.setSelected(false);
				JOptionPane.showMessageDialog(this,"Quarter 1 unselected.\n\nQuarters must be consequtive.");
		    }
	    	
	    }else if(q==3){
		    if(chkQ3.isSelected()){
		    	if(chkQ1.isSelected()){
		    		chkQ2.setSelected(true);
		    	}
		    }else if(chkQ2.isSelected() && chkQ4.isSelected()){
		    	chkQ4.setSelected(false);
				JOptionPane.showMessageDialog(this,"Quarter 4 unselected.\n\nQuarters must be consequtive.");
			}
	    
	    }else if(q==4){
		    if(chkQ4.isSelected()){
		    	if(chkQ1.isSelected()){
		    		chkQ2.setSelected(true);
		    		chkQ3.setSelected(true);
		    	}
		    	if(chkQ2.isSelected()){
		    		chkQ3.setSelected(true);
		    	}
		    }
	    }
	    
	    refresh();
	}

	/**
	 * Passes a dummy id and null date, since datesWereChanged ignores both arguments.
	 */
	private void refresh() {
		datesWereChanged(-1, null);
	}
	
	
	
	/**
	 * Called by both date panels and by refresh; it rebuilds the interval from the selected mode
	 * alone, ignoring its arguments, and shows the resolved bounds.
	 */
	@Override
	public void datesWereChanged(int id, DateTime newDateTime) {
		lblStart.setText("");
		lblEnd.setText("");
		if(rbYear.isSelected()){
			int year = Integer.parseInt(spinnerYear.getValue().toString());
			// Quarters are collected Q1 to Q4, so the first and last entries bound the span: with
			// Q2 and Q3 checked the interval runs from the start of Q2 to the end of Q3.
			LinkedList<Quarter> q = new LinkedList<>();
			if (chkQ1.isSelected()) {q.add(Quarter.getQuarterForQuarterNumber(year, 1));}
			if (chkQ2.isSelected()) {q.add(Quarter.getQuarterForQuarterNumber(year, 2));}
			if (chkQ3.isSelected()) {q.add(Quarter.getQuarterForQuarterNumber(year, 3));}
			if (chkQ4.isSelected()) {q.add(Quarter.getQuarterForQuarterNumber(year, 4));}
			// An empty selection cannot form a span, so the interval is cleared and the user is
			// told.
			if(q.size()==0){
				ambiguousInterval = null;
				JOptionPane.showMessageDialog(this,"At least one quarter must be selected.");
			}else{
				Quarter qStart = q.get(0);
				Quarter qEnd = q.get(q.size()-1);	
				
				ambiguousInterval = new AmbiguousInterval(
					ambiguousIntervalTag,
					"YEAR_AND_SPECIFIC_QUARTER",
					0,
					year,
					q,
					qStart.getStart().getMillis(),
					qEnd.getEnd().getMillis()				
				);
			}
		}else if(rbLastXXDays.isSelected()){
			//adjust the dates for last x days
			txtDays.setBackground(Color.WHITE);
			// The count goes in as the value, with start 0 and end the current time; the bounds
			// shown below come from the interval's own getInterval. When reached through
			// adjustEnabled or the spinner the text has not been pre-validated, so a bad count is
			// reported here.
			try{
				int days = Integer.parseInt(txtDays.getText());
				ambiguousInterval = new AmbiguousInterval(
					ambiguousIntervalTag,
					"LAST_X_DAYS",
					days,
					0,
					null,
					0l,
					System.currentTimeMillis()	
				);
			}catch(NumberFormatException ex){
				ambiguousInterval = null;
				txtDays.setBackground(Color.RED);
				JOptionPane.showMessageDialog(this,"Must use a valid integer for calculations.");
			}
		}else if(rdLastXXQuarters.isSelected()){

			txtQuarters.setBackground(Color.WHITE);
			try{
				int quarters = Integer.parseInt(txtQuarters.getText());
				ambiguousInterval = new AmbiguousInterval(
					ambiguousIntervalTag,
					"LAST_X_QUARTER",
					quarters,
					0,
					null,
					0l,
					System.currentTimeMillis()	
				);
			}catch(NumberFormatException ex){
				ambiguousInterval = null;
				txtQuarters.setBackground(Color.RED);
				JOptionPane.showMessageDialog(this,"Must use a valid integer for calculations.");
			}
		}else if(rbSpecificDateRange.isSelected()){
			DateTime start = new DateTime(panelStart.getDateTime());
			DateTime end = new DateTime(panelEnd.getDateTime());
			
			// Equal start and end are accepted; only an end before the start is rejected.
			if(end.isBefore(start)){
				ambiguousInterval = null;
				JOptionPane.showMessageDialog(this,"Start must be a date prior to the End.");
			}else{
				ambiguousInterval = new AmbiguousInterval(
					ambiguousIntervalTag,
					"PREVIOUS_SPECIFIC_INTERVAL",
					0,
					0,
					null,
					start.getMillis(),
					end.getMillis()	
				);
			}
		}
		// Resolving the bounds can throw; its message is shown and the labels fall back to
		// INVALID.
		if (ambiguousInterval!=null){
			try{
				HBInterval i = ambiguousInterval.getInterval();
				lblStart.setText(Constants.TIME_FORMAT_FULL_DATE.format(i.getStartMillis()));		
				lblEnd.setText(Constants.TIME_FORMAT_FULL_DATE.format(i.getEndMillis()));						
			}catch(Exception e){
				JOptionPane.showMessageDialog(this,e.getMessage());
				lblStart.setText("INVALID START");
				lblEnd.setText("INVALID END");
			}
		}else{
			lblStart.setText("INVALID START");
			lblEnd.setText("INVALID END");
		}
	}

	
	/**
	 * Calls the superclass close directly to skip the override below, so the built interval
	 * survives for getInterval.
	 */
	private void ok() {
		super.close();
	}

	
	/**
	 * Cancel path: clears the result before closing, so callers see null.
	 */
	@Override
	protected void close(){
		ambiguousInterval = null;
		super.close();
	}
	
	/**
	 * Null after Cancel or when the last edit left invalid input.
	 */
	public AmbiguousInterval getInterval(){return ambiguousInterval;}
}
