/*
 * Lets the user pick a start and end date and generate a store report for that range, which is
 * then emailed or printed through Utils.emailOrPrint. Each date panel has arrow buttons that shift
 * it by one day through adjustDate. Both the arrows and the panels' own callback end in
 * datesWereChanged. When the sync checkbox is on, datesWereChanged pulls the end date to the end
 * of the start day, and it flags an end date that falls before the start. generate reads both
 * panels, builds the title, subject and file name, collects the Store Reports recipients and hands
 * everything off. The table callback methods have empty bodies.
 */
package com.solvitor.smoke.pos.gui.dialogs.report;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.messaging.EmailPreference;
import com.solvitor.smoke.pos.common.messaging.ExternalEmail;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.callbacks.CallbackRefreshAfterDateChange;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.reporting.StoreReport;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.PanelDateComponent;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.LinkedList;

import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

import org.joda.time.DateTime;

public class DialogStoreReport extends SMoKEDialogWithEscape implements CallbackHBTable, CallbackRefreshAfterDateChange {
	private static final long serialVersionUID = -452249229263144711L;

	/**
	 * Opens the dialog on its own for a user taken from SystemAccess, outside the rest of the
	 * application.
	 */
	public static void main(String... args) {
		DialogStoreReport d = new DialogStoreReport(SystemAccess.getKosta());
		d.setVisible(true);
	}

	private HBPanel contentPane = new HBPanel(new Object());

	/**
	 * Ids 1 and 2 identify the start and end panels; adjustDate and datesWereChanged branch on the
	 * same values.
	 */
	private PanelDateComponent startPanel = new PanelDateComponent(1, (DateTime) null, true, false, false);
	private PanelDateComponent endPanel = new PanelDateComponent(2, (DateTime) null, true, false, true);
	
	private HBButton btnStartPrevious = new HBButton("<", 2, false, false);
	private HBButton btnEndPrevious = new HBButton("<", 2, false, false);

	private HBButton btnStartNext = new HBButton(">", 2, false, false);
	private HBButton btnEndNext = new HBButton(">", 2, false, false);
	/**
	 * When checked, every start-date change resets the end date to the end of the new start day.
	 */
	private HBCheckBox chckbxMakeEndMatchStart = new HBCheckBox("Adjust start,<br>set End to same");
	

	/**
	 * Create the dialog.
	 */
	public DialogStoreReport(HBUser user) {
		// Defaults the range to the whole current day, from its start to its end.
		this(user,  Utils.getStartOfDayForDate(DateTime.now()),  Utils.getEndOfDayForDate(DateTime.now()));
	}

	public DialogStoreReport(HBUser user, DateTime start, DateTime end) {
		super(user);
		this.buildGUI();
		// With a null user only the layout is built: the date panels get no callback and no dates,
		// and setupGUI is skipped because it reads the user's email.
		if (user != null) {
			this.setupGUI();
			this.startPanel.setDate(start);
			this.endPanel.setDate(end);
		}
	}

	private void setupGUI() {
		this.startPanel.setCallback(this);
		this.endPanel.setCallback(this);
		// Only the end panel is allowed to hold future times.
		this.endPanel.setAllowFutureDateTimes();
		// The checkbox is bound to a property key that includes the user's email, so each user
		// keeps their own setting.
		this.chckbxMakeEndMatchStart.setProperty("PROPERTY_STORE_REPORT_SYNC_DATES_-"+user.getEmail(), true);
	}

	private void buildGUI() {
		this.setTitle("Store Report");
		this.setBounds(100, 100, 1128, 323);
		this.contentPane.setLayout(null);
		this.setContentPane(this.contentPane);

		HBButton btnCancel = new HBButton("Close");
		btnCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				close();
			}
		});
		btnCancel.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnCancel.setBounds(899, 184, 187, 76);
		this.contentPane.add(btnCancel);

		HBLabel lblName = new HBLabel("Store Report");
		lblName.setFontSize(40);
		lblName.setHorizontalAlignment(SwingConstants.CENTER);
		lblName.setBounds(23, 22, 1063, 55);
		this.contentPane.add(lblName);

		HBLabel label = new HBLabel("<html><P ALIGN=\"right\">Only ask customers<br>with an account:</html>");
		label.setText("");
		label.setHorizontalAlignment(SwingConstants.RIGHT);
		label.setFont(new Font("Tahoma", Font.BOLD, 13));
		label.setBounds(10, 744, 83, 44);
		this.contentPane.add(label);

		HBButton btnSettings = new HBButton();
		btnSettings.setButtonTypeSettings();
		btnSettings.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				settings();
			}
		});
		btnSettings.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnSettings.setBounds(23, 184, 76, 76);
		this.contentPane.add(btnSettings);

		HBButton btnGenerate = new HBButton("Generate<br>Reports");
		btnGenerate.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				generate();
			}
		});
		btnGenerate.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnGenerate.setBounds(702, 184, 187, 76);
		this.contentPane.add(btnGenerate);
		
		HBPanel panelDateRange = new HBPanel("Filter by Date Range", true, true );
		panelDateRange.setLayout(null);
		panelDateRange.setBounds( 20, 88, 1066, 85);
		contentPane.add(panelDateRange);
		
		
		startPanel.setBounds(56, 21, 341, 55);
		panelDateRange.add(startPanel);
		
		
		btnStartPrevious.setBounds(10, 28, 46, 46);
		panelDateRange.add(btnStartPrevious);
		
		
		btnStartNext.setBounds(398, 28, 46, 46);
		panelDateRange.add(btnStartNext);
		
		

		endPanel.setBounds(532, 21, 340, 55);
		panelDateRange.add(endPanel);
		
		
		btnEndPrevious.setBounds(486, 29, 46, 46);
		panelDateRange.add(btnEndPrevious);
		
		
		btnEndNext.setBounds(875, 29, 46, 46);
		panelDateRange.add(btnEndNext);
		
		
		chckbxMakeEndMatchStart.setBounds(927, 28, 135, 46);
		panelDateRange.add(chckbxMakeEndMatchStart);
		
		
		
		
		// Each arrow moves its date by one day; the first argument, 1 or 2, picks the start or end
		// panel.
		btnStartPrevious.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				adjustDate(1, -1);
			}
		});
		btnStartNext.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				adjustDate(1, 1);
			}
		});
		
		
		
		btnEndNext.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				adjustDate(2, 1);
			}
		});
		btnEndPrevious.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				adjustDate(2, -1);
			}
		});

	}

	/**
	 * Shifts the chosen panel by amount days, with a negative amount moving it back; a type other
	 * than 1 or 2 does nothing. Example: type 2 with amount -1 sets the end to the same time one
	 * day earlier, then re-checks it against the start.
	 */
	protected void adjustDate(int type, int amount) {
		if (type == 1) {
			DateTime start = this.startPanel.getDateTime();
			if (amount < 0) {
				start = start.minusDays(Math.abs(amount));
			} else {
				start = start.plusDays(amount);
			}
			this.startPanel.setDate(start);
			// Start changes go through datesWereChanged, so the sync checkbox can pull the end
			// date along; end changes go through it too for the end-before-start check.
			this.datesWereChanged(type, null);
		} else if (type == 2) {
			DateTime end = this.endPanel.getDateTime();
			if (amount < 0) {
				end = end.minusDays(Math.abs(amount));
			} else {
				end = end.plusDays(amount);
			}
			this.endPanel.setDate(end);
			this.datesWereChanged(type, null);
		}
	}
	protected void generate() {
		DateTime start = this.startPanel.getDateTime();
		DateTime end = this.endPanel.getDateTime();
	
		// Both range ends are formatted for the email subject, then again joined by <br> for the
		// HTML title, and with the file-name format for the SR- file name.
		String dateString = Constants.TIME_FORMAT_FULL_DATE_YEAR_FIRST_AND_TIME_HUMAN_READABLE.format(start.getMillis())+"-"+
							Constants.TIME_FORMAT_FULL_DATE_YEAR_FIRST_AND_TIME_HUMAN_READABLE.format(end.getMillis());
		
		String title = "Store Report<br>"+
				Constants.TIME_FORMAT_FULL_DATE_YEAR_FIRST_AND_TIME_HUMAN_READABLE.format(start.getMillis())+"<br>"+
				Constants.TIME_FORMAT_FULL_DATE_YEAR_FIRST_AND_TIME_HUMAN_READABLE.format(end.getMillis());
		String filename = "SR-"+Constants.TIME_FORMAT_FULL_DATE_FOR_FILE_NAME.format(start.getMillis())+"-"+
				Constants.TIME_FORMAT_FULL_DATE_FOR_FILE_NAME.format(end.getMillis()); 
		
		StoreReport sr = new StoreReport(5, filename, "Store Report", start, end);
		
		// Recipients come from the external email entries fetched for Store Reports; only entries
		// with a non-null Store Reports preference are kept, so the list may be empty.
		LinkedList<ExternalEmail> emails = SmokeUtils.getDB().getExternalEmail(null, "Store Reports", true);
		ArrayList<EmailPreference> emailAddresses = new ArrayList<EmailPreference>(); 
		for(ExternalEmail e : emails  ) {
			EmailPreference ep = e.getEmailPreference("Store Reports");
			if(null!= ep) {
				emailAddresses.add(ep);
			}
		} 
		String subject = "Store Report "+dateString;
		// Delivery is left to Utils.emailOrPrint, with this dialog as parent, along with the
		// title, subject, report, file name and collected preferences.
		Utils.emailOrPrint(user, this, title, subject, sr, filename, emailAddresses);
	}
	protected void settings() {
		// Opens the report settings dialog for the same user, placed relative to this one.
		DialogStoreReportSettings d = new DialogStoreReportSettings(this.user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}

	/**
	 * These table callbacks are required by CallbackHBTable, but this dialog has no table, so they
	 * do nothing.
	 */
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {
	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table1, MouseEvent e, HBObject object) {
	}

	@Override	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {}
	@Override	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable originalTable) {}

	/**
	 * Called by the date panels and by adjustDate. newDateTime is ignored and both panels are read
	 * directly, which is why adjustDate can pass null.
	 */
	@Override
	public void datesWereChanged(int id, DateTime newDateTime) {
		if(id == 1 && this.chckbxMakeEndMatchStart.isSelected()) {
			// Sync: the end becomes the end of the start's day, so moving the start forward one
			// day moves the end to the close of that same day.
			DateTime endDate =  Utils.getEndOfDayForDate(this.startPanel.getDateTime());
			this.endPanel.setDate(endDate);
		}
		// The error is cleared first and set again only when the end is strictly before the start,
		// so equal times are accepted.
		endPanel.clearError();
		if(endPanel.getDateTime().isBefore(startPanel.getDateTime())) {
			endPanel.setError();
		}
		
	}
	
	
}
