/*
 * Edits one survey question: its name, text, active flag, dates, start-or-end timing, account
 * restriction, "Other" choice and ordered options. The constructor builds the fixed-position
 * widgets, fills the timing box, then copies an existing question into them or sets defaults for a
 * new one. save validates the fields, writes them and the option table's rows into the question
 * and stores it through the database helper. OK saves and hides the dialog, while each option
 * button first calls checkSave so a new question gets an id before options are touched. close
 * discards the question unless some save succeeded, which is how getSurvey tells callers whether
 * anything was stored.
 */
package com.solvitor.smoke.pos.gui.dialogs.report;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.misc.survey.SurveyOption;
import com.solvitor.smoke.pos.data.misc.survey.SurveyQuestion;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.DialogSelectOption;
import com.solvitor.smoke.pos.gui.dialogs.tools.PanelDateComponent;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.LinkedHashMap;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

import org.apache.commons.lang3.BooleanUtils;
import org.joda.time.DateTime;

public class DialogSurveyEdit extends SMoKEDialogWithEscape implements CallbackHBTable {

	private static final long serialVersionUID = -2158122182270204694L;
	private HBPanel contentPane = new HBPanel(new Object());
	private SurveyQuestion surveyQuestion = null;
	private JTextArea txtQuestion = new JTextArea();
	private HBTable tableOptions;
	private JTextField txtName;
	private HBCheckBox checkBoxActive = new HBCheckBox("");
	private PanelDateComponent dateStart = new PanelDateComponent(1, (DateTime) null, true, false, false);
	private PanelDateComponent dateEnd = new PanelDateComponent(2, (DateTime) null, true, false, true);
	private HBButton btnOptionEdit = new HBButton("*");
	private HBButton btnOptionRemove = new HBButton("-");
	private HBCheckBox checkBoxOther = new HBCheckBox("");
	private HBCheckBox checkBoxOnlyAskCustomersWithAccounts = new HBCheckBox("");
	/**
	 * Index 0 is "End of Transaction" and index 1 is "Start of Transaction", matching BooleanUtils
	 * mapping false to 0 and true to 1 in load and save.
	 */
	private JComboBox<String> cboStartOrEnd = new JComboBox<>();
	/**
	 * Set only by a successful save, whether from OK or from checkSave; close reads it to decide
	 * whether to keep the question.
	 */
	private boolean saved = false;

	/**
	 * Create the dialog.
	 * 
	 * @param user     A valid HBUser.
	 * @param question The SurveyQuestion to edit, or null for a new one.
	 */
	public DialogSurveyEdit(HBUser user, SurveyQuestion question) {
		super(user);
		this.surveyQuestion = question;
		// The order matters: setupGUI must add the combo items before loadSurveyQuestion selects
		// an index, since JComboBox.setSelectedIndex throws IllegalArgumentException for an index
		// past the item count.
		buildGUI();
		setupGUI();
		loadSurveyQuestion();
	}

	private void setupGUI() {
		dateEnd.setAllowFutureDateTimes();
		// Item order is load-bearing: moving these items would invert the start-of-transaction
		// flag on load and save.
		cboStartOrEnd.addItem("End of Transaction");
		cboStartOrEnd.addItem("Start of Transaction");
	}

	private void buildGUI() {
		setTitle("Survey Question Editor");
		setBounds(100, 100, 806, 960);
		// With no layout manager every component below is placed by its own setBounds coordinates,
		// so resizing the dialog does not move them.
		contentPane.setLayout(null);
		setContentPane(contentPane);

		JScrollPane scrollPaneQuestion = new JScrollPane();
		scrollPaneQuestion.setBounds(103, 139, 681, 209);
		contentPane.add(scrollPaneQuestion);

		txtQuestion.setFont(new Font("Monospaced", Font.PLAIN, 20));
		txtQuestion.setWrapStyleWord(true);
		txtQuestion.setLineWrap(true);
		scrollPaneQuestion.setViewportView(txtQuestion);

		HBLabel lblAnswer = new HBLabel("Answer");
		lblAnswer.setHorizontalAlignment(SwingConstants.RIGHT);
		lblAnswer.setText("Question");
		lblAnswer.setFont(new Font("Tahoma", Font.BOLD, 13));
		lblAnswer.setBounds(10, 139, 83, 16);
		contentPane.add(lblAnswer);

		HBButton btnOk = new HBButton("OK");
		btnOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// On a validation or database failure save shows an error and leaves the dialog
				// open; it is hidden only after a successful save.
				save(true);
			}
		});
		btnOk.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnOk.setBounds(639, 844, 145, 76);
		contentPane.add(btnOk);

		HBButton btnCancel = new HBButton("Cancel");
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Cancel goes through close, so a question never saved is dropped and getSurvey
				// returns null.
				close();
			}
		});
		btnCancel.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnCancel.setBounds(484, 844, 145, 76);
		contentPane.add(btnCancel);

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(103, 359, 585, 378);
		contentPane.add(scrollPane);

		// Passing this dialog as the callback routes the table's selection and double-click events
		// to the doSomething methods below, which check for the same MDI_BASIC index.
		tableOptions = new HBTable(SurveyOption.getMetaData(user, this, SurveyOption.MDI_BASIC));
		scrollPane.setViewportView(tableOptions);

		HBLabel lblVersions = new HBLabel("Answer");
		lblVersions.setText("Options:");
		lblVersions.setHorizontalAlignment(SwingConstants.RIGHT);
		lblVersions.setFont(new Font("Tahoma", Font.BOLD, 13));
		lblVersions.setBounds(10, 359, 83, 16);
		contentPane.add(lblVersions);

		HBLabel lblName = new HBLabel("Answer");
		lblName.setText("Name");
		lblName.setHorizontalAlignment(SwingConstants.RIGHT);
		lblName.setFont(new Font("Tahoma", Font.BOLD, 13));
		lblName.setBounds(10, 22, 83, 16);
		contentPane.add(lblName);

		txtName = new JTextField();
		txtName.setFont(new Font("Tahoma", Font.PLAIN, 30));
		txtName.setBounds(103, 21, 681, 44);
		contentPane.add(txtName);
		txtName.setColumns(10);

		checkBoxActive.setText("Active");
		checkBoxActive.setBounds(103, 76, 74, 23);
		contentPane.add(checkBoxActive);

		dateStart.setBackground(Color.DARK_GRAY);
		dateStart.setBounds(100, 778, 342, 55);
		contentPane.add(dateStart);

		dateEnd.setBounds(442, 778, 342, 55);
		contentPane.add(dateEnd);

		HBButton btnOptionAdd = new HBButton("+");
		btnOptionAdd.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				optionAdd();
			}
		});
		btnOptionAdd.setFont(new Font("Tahoma", Font.PLAIN, 28));
		btnOptionAdd.setBounds(698, 359, 86, 86);
		contentPane.add(btnOptionAdd);

		btnOptionEdit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				optionEdit();
			}
		});
		btnOptionEdit.setFont(new Font("Tahoma", Font.PLAIN, 28));
		// Edit and remove start disabled; the selection callback enables them, and nothing in this
		// class disables them again.
		btnOptionEdit.setEnabled(false);
		btnOptionEdit.setBounds(698, 456, 86, 86);
		contentPane.add(btnOptionEdit);

		btnOptionRemove.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				optionRemove();
			}
		});
		btnOptionRemove.setFont(new Font("Tahoma", Font.PLAIN, 28));
		btnOptionRemove.setEnabled(false);
		btnOptionRemove.setBounds(698, 553, 86, 86);
		contentPane.add(btnOptionRemove);

		HBLabel lblDates = new HBLabel("Answer");
		lblDates.setText("Dates:");
		lblDates.setHorizontalAlignment(SwingConstants.RIGHT);
		lblDates.setFont(new Font("Tahoma", Font.BOLD, 13));
		lblDates.setBounds(10, 787, 83, 16);
		contentPane.add(lblDates);

		HBButton btnViewSurveyQuestion = new HBButton("Cancel");
		btnViewSurveyQuestion.setFontSize(16);
		btnViewSurveyQuestion.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				viewSurveyQuestion();
			}
		});
		btnViewSurveyQuestion.setText("<html><center>View<br>Survey<br>Question</html>");
		btnViewSurveyQuestion.setBounds(103, 844, 176, 76);
		contentPane.add(btnViewSurveyQuestion);

		checkBoxOther.setText("Include Other Option");
		checkBoxOther.setBounds(103, 748, 176, 23);
		contentPane.add(checkBoxOther);

		HBLabel lblOnlyAskAccounts = new HBLabel("<html><P ALIGN=\"right\">Only ask customers<br>with an account:</html>");
		lblOnlyAskAccounts.setText("");
		lblOnlyAskAccounts.setHorizontalAlignment(SwingConstants.RIGHT);
		lblOnlyAskAccounts.setFont(new Font("Tahoma", Font.BOLD, 13));
		lblOnlyAskAccounts.setBounds(10, 744, 83, 44);
		contentPane.add(lblOnlyAskAccounts);

		checkBoxOnlyAskCustomersWithAccounts.setText("Only Include Customers with an Account");
		checkBoxOnlyAskCustomersWithAccounts.setBounds(103, 102, 299, 23);
		contentPane.add(checkBoxOnlyAskCustomersWithAccounts);

		HBButton btnViewResults = new HBButton("<html><center>View<br>Survey<br>Results</html>");
		btnViewResults.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				viewSurveyResults();
			}
		});
		btnViewResults.setFontSize(16);
		btnViewResults.setBounds(289, 844, 176, 76);
		contentPane.add(btnViewResults);

		cboStartOrEnd.setBounds(408, 76, 376, 55);
		contentPane.add(cboStartOrEnd);
	}

	/**
	 * Passes the question as last loaded or saved, which is null for a new question that has not
	 * been saved yet.
	 */
	protected void viewSurveyResults() {
		DialogSurveyResults d = new DialogSurveyResults(user, this.surveyQuestion);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}

	/**
	 * Previews the question from the current unsaved fields and table rows, not from the stored
	 * question, so text edits show before OK.
	 */
	protected void viewSurveyQuestion() {
		String name = txtName.getText().trim();
		String question = txtQuestion.getText().trim();
		LinkedHashMap<Integer, String> options = new LinkedHashMap<>();
		// The LinkedHashMap keeps table order for the preview; rows that share an id collapse into
		// one entry holding the last row's text.
		for (HBObject hbo : tableOptions.getObjects()) {
			SurveyOption so = (SurveyOption) hbo;
			options.put(so.getId(), so.getOption());
		}
		DialogSelectOption d = new DialogSelectOption(user, name, question, options, checkBoxOther.isSelected(), true);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		// The lookup gives null when nothing was chosen or the returned key is not an option id,
		// which sends control to the fallback branch below.
		String option = options.get(d.getSelectedOption());
		if (null == option) {
			// 99 is the value returned for the "Other" choice
			if ((d.getSelectedOption() != null) && (d.getSelectedOption().intValue() == 99)) {
				option = "Other [" + d.getOtherReason() + "]";
			} else {
				option = "No option selected.";
			}
		}
		JOptionPane.showMessageDialog(this, "<html>Selected option:<br><br>" + option);
	}

	/**
	 * Options need the survey's id, so an unsaved survey is saved first. If that save fails
	 * validation the question stays null, or without an id when the database refuses it, and
	 * nothing is added.
	 */
	protected void optionAdd() {
		checkSave();
		if (this.surveyQuestion == null || this.surveyQuestion.getId() == null) {
			return;
		}
		Integer surveyId = this.surveyQuestion.getId();
		// The row count plus one is passed, so with three rows the new option gets 4, the same
		// numbering save later reapplies through setOrder.
		SurveyOption so = new SurveyOption(null, null, tableOptions.getRowCount() + 1, surveyId, null);
		DialogSurveyOptionEdit d = new DialogSurveyOptionEdit(user, so);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		// A null result leaves the table unchanged; a returned option is appended as the last row.
		if (d.getSurveyOption() != null) {
			so = d.getSurveyOption();
			tableOptions.addRow(so);
		}
	}

	protected void optionEdit() {
		// Saves a new question first, so the question has an id before the option is edited; if
		// that save fails the edit still proceeds.
		checkSave();
		HBObject hbo = tableOptions.getSelectedObject();
		if (null != hbo) {
			SurveyOption so = (SurveyOption) hbo;
			DialogSurveyOptionEdit d = new DialogSurveyOptionEdit(user, so);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			if (d.getSurveyOption() != null) {
				so = d.getSurveyOption();
				tableOptions.updateSelectedRow(so);
			}
		}
	}

	/**
	 * Only a question that is new or has no id is saved here; an already stored question is not
	 * re-saved, so field edits still need OK.
	 */
	private void checkSave() {
		if ((this.surveyQuestion == null) || (null == this.surveyQuestion.getId())) {
			save(false);
		}
	}

	/**
	 * Removal hits the database at once instead of waiting for OK, so it stays in effect even if
	 * the dialog is later cancelled.
	 */
	protected void optionRemove() {
		checkSave();
		HBObject hbo = tableOptions.getSelectedObject();
		if (null != hbo) {
			SurveyOption so = (SurveyOption) hbo;
			// A null count is treated like zero, so the confirmation then carries no warning about
			// existing responses.
			Integer optionCount = SmokeUtils.getDB().getIntegerResult("select count(*) from surveyResult where surveyOptionId = ?", so.getId());
			String message = "<html>";
			if ((optionCount != null) && (optionCount.intValue() > 0)) {
				message += "There are already " + optionCount + " responses for this option.<br><br>Removing it will delete those responses.<br><br>";
			}
			message += "Are you sure you want to remove it?</html>";
			int fb = JOptionPane.showConfirmDialog(this, message, "Remove?", JOptionPane.YES_NO_OPTION);
			if (fb == JOptionPane.YES_OPTION) {
				// The option row is deleted first, then every response that pointed to it.
				SmokeUtils.getDB().executeUpdateOrDelete("delete from surveyOption where id = " + so.getId());
				SmokeUtils.getDB().executeUpdateOrDelete("delete from surveyResult where surveyOptionId = " + so.getId());
				// Only the table row is removed here; the question's own option list is rebuilt
				// from the table at the next save.
				tableOptions.removeRowsSelected();
			}
		}
	}

	/**
	 * Fills the widgets from the question, or sets defaults when the dialog was opened for a new
	 * question.
	 */
	private void loadSurveyQuestion() {
		if (this.surveyQuestion != null) {
			txtName.setText(this.surveyQuestion.getName());
			txtQuestion.setText(this.surveyQuestion.getQuestion());
			dateStart.setDate(this.surveyQuestion.getStart());
			dateEnd.setDate(this.surveyQuestion.getEnd());
			checkBoxActive.setSelected(this.surveyQuestion.isActive());
			checkBoxOther.setSelected(this.surveyQuestion.includeOther());
			checkBoxOnlyAskCustomersWithAccounts.setSelected(this.surveyQuestion.isOnlyAskAccounts());
			// A start-of-transaction question maps to index 1 and selects "Start of Transaction";
			// otherwise index 0 selects "End of Transaction".
			cboStartOrEnd.setSelectedIndex(BooleanUtils.toInteger(this.surveyQuestion.isStartOfTransaction()));
			for (SurveyOption so : this.surveyQuestion.getOptions().values()) {
				tableOptions.addRow(so);
			}
		} else {
			checkBoxActive.setSelected(true);
			// New questions default to active and to the "Start of Transaction" timing.
			cboStartOrEnd.setSelectedIndex(1);
		}
	}

	/**
	 * Returns null after Cancel or Escape when nothing was saved, because close then clears the
	 * question; callers use null to mean nothing was saved.
	 */
	public SurveyQuestion getSurvey() {
		return this.surveyQuestion;
	}

	@Override
	public void close() {
		// When checkSave stored a new question because an option button was used, saved is already
		// true, so Cancel keeps the question and getSurvey returns it.
		if (!saved) {
			this.surveyQuestion = null;
		}
		super.close();
	}

	private void save(boolean closeWindow) {
		String name = txtName.getText().trim();
		String question = txtQuestion.getText().trim();
		DateTime start = dateStart.getDateTime();
		DateTime end = dateEnd.getDateTime();
		try {
			// Checks run in a fixed order and only the first failure is reported, e.g. an empty
			// name hides a missing date.
			if (name.length() == 0) {
				throw new ExceptionSaveProblem("Must have a name for the survey.");
			} else if (question.length() == 0) {
				throw new ExceptionSaveProblem("Must have a question for the survey.");
			} else if (start == null) {
				throw new ExceptionSaveProblem("Must select a start date for the survey.");
			} else if (end == null) {
				throw new ExceptionSaveProblem("Must select a end date for the survey.");
			} else if (start.isAfter(end)) {
				// Equal start and end pass, since isAfter is false for the same instant.
				throw new ExceptionSaveProblem("Start date must be before end date.");
			}
			// A new question object is created on the first valid save only; later saves reuse it,
			// and it stays assigned even if the database save below fails.
			if (this.surveyQuestion == null) {
				this.surveyQuestion = new SurveyQuestion();
			}
			this.surveyQuestion.setName(name);
			this.surveyQuestion.setQuestion(question);
			this.surveyQuestion.setActive(checkBoxActive.isSelected());
			this.surveyQuestion.setIncludesOther(checkBoxOther.isSelected());
			this.surveyQuestion.setOnlyAskAccounts(checkBoxOnlyAskCustomersWithAccounts.isSelected());
			this.surveyQuestion.setStart(start);
			this.surveyQuestion.setEnd(end);
			this.surveyQuestion.setStartOfTransaction(BooleanUtils.toBoolean(cboStartOrEnd.getSelectedIndex()));
			// Options are rebuilt from the table in display order and renumbered from 1, so rows
			// ordered 1, 3, 4 after a removal are saved as 1, 2, 3.
			this.surveyQuestion.clearOptions();
			int order = 1;
			for (HBObject hbo : tableOptions.getObjects()) {
				SurveyOption so = (SurveyOption) hbo;
				so.setOrder(order++);
				this.surveyQuestion.addOption(so);
			}
			// A null result from the database call is treated as a failed save and reported
			// through the same error path as validation.
			if (this.surveyQuestion.updateOrInsert(SmokeUtils.getDB()) == null) {
				throw new ExceptionSaveProblem("Could not save the survey.");
			}
			saved = true;
			if (closeWindow) {
				// Hiding the dialog does not run close, so the saved question stays available to
				// getSurvey.
				setVisible(false);
			}
		} catch (ExceptionSaveProblem ex) {
			// When called through checkSave an extra note comes before the error, whichever option
			// button triggered the save.
			if (!closeWindow) {
				Utils.showMessageInformation("Must save Survey before adding options.");
			}
			Utils.showMessageError(ex);
		}
	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		optionEdit();
	}

	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {
		// Edit and remove are enabled only for events from the option table, identified by its
		// metadata index.
		if (table.getMetaDataIndex() == SurveyOption.MDI_BASIC) {
			btnOptionEdit.setEnabled(true);
			btnOptionRemove.setEnabled(true);
		}
	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {

	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {

	}
}
