/*
 * Lists survey questions in a table and opens the editor for them. loadSurveys clears the table
 * and refills it from the database, filtered by the active-only check box. It runs at
 * construction, when the box is toggled, and after an add or edit dialog returns a non-null
 * question, which means the editor saved something. Selecting a row enables edit and remove, and a
 * double-click edits the row; removal only shows a message suggesting surveys be made inactive.
 */
package com.solvitor.smoke.pos.gui.dialogs.report;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.misc.survey.SurveyQuestion;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.LinkedList;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;

public class DialogSurveyManagement extends SMoKEDialogWithEscape implements CallbackHBTable {

	private static final long serialVersionUID = 3292910426870025686L;
	private HBPanel contentPanel = new HBPanel(new Object());
	/**
	 * The database helper is fetched once in the constructor and reused by every reload.
	 */
	private DatabaseAccessLocal db;
	private HBButton btnSurveyAdd = new HBButton("+");
	private HBButton btnSurveyRemove = new HBButton("-");
	private HBButton btnSurveyEdit = new HBButton("*");
	private HBTable tableSurvey;
	private final HBCheckBox chckbxShowOnlyActive = new HBCheckBox("Show only active surveys");

	public DialogSurveyManagement(HBUser user) {
		super(user);
		this.db = SmokeUtils.getDB();
		buildGUI();
		setupGUI();
		// setupGUI ticks the active-only box before the first load, so the dialog opens showing
		// active surveys only.
		loadSurveys();
	}

	private void buildGUI() {
		setTitle("Survey Management");
		setBounds(100, 100, 1448, 794);
		contentPanel.setLayout(null);
		setContentPane(contentPanel);

		JScrollPane scrollPaneSurveys = new JScrollPane();
		scrollPaneSurveys.setBounds(12, 37, 1408, 620);
		contentPanel.add(scrollPaneSurveys);

		tableSurvey = new HBTable(SurveyQuestion.getMetaData(user, this, SurveyQuestion.MDI_BASIC));
		scrollPaneSurveys.setViewportView(tableSurvey);

		btnSurveyAdd.setFont(new Font("Tahoma", Font.PLAIN, 28));
		btnSurveyAdd.setBounds(12, 668, 86, 86);
		contentPanel.add(btnSurveyAdd);

		btnSurveyRemove.setFont(new Font("Tahoma", Font.PLAIN, 28));
		btnSurveyRemove.setBounds(204, 668, 86, 86);
		contentPanel.add(btnSurveyRemove);

		btnSurveyRemove.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				removeSurvey();
			}
		});

		btnSurveyEdit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				editSurvey();
			}
		});
		btnSurveyEdit.setFont(new Font("Tahoma", Font.PLAIN, 28));
		btnSurveyEdit.setBounds(108, 668, 86, 86);
		contentPanel.add(btnSurveyEdit);

		chckbxShowOnlyActive.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				loadSurveys();
			}
		});
		chckbxShowOnlyActive.setBounds(12, 7, 235, 23);
		contentPanel.add(chckbxShowOnlyActive);

		HBButton btnViewSurveyResults = new HBButton("View Survey Results");
		btnViewSurveyResults.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				viewSurveyResults();
			}
		});
		btnViewSurveyResults.setFont(new Font("Tahoma", Font.PLAIN, 28));
		btnViewSurveyResults.setBounds(1111, 668, 309, 86);
		contentPanel.add(btnViewSurveyResults);

		btnSurveyAdd.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addSurvey();
			}
		});
	}

	protected void viewSurveyResults() {
		HBObject hbo = tableSurvey.getSelectedObject();
		if (null != hbo) {
			SurveyQuestion sq = (SurveyQuestion) hbo;
			DialogSurveyResults d = new DialogSurveyResults(user, sq);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
		} else {
			JOptionPane.showMessageDialog(this, "Must select a survey.");
		}
	}

	private void setupGUI() {
		btnSurveyRemove.setEnabled(false);
		btnSurveyEdit.setEnabled(false);
		// setSelected fires no ActionEvent, so this does not trigger an extra loadSurveys before
		// the constructor's own call.
		chckbxShowOnlyActive.setSelected(true);
	}

	protected void editSurvey() {
		HBObject hbo = tableSurvey.getSelectedObject();
		if (null != hbo) {
			SurveyQuestion sq = (SurveyQuestion) hbo;
			DialogSurveyEdit d = new DialogSurveyEdit(user, sq);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			// A non-null result means the editor saved at least once, including a save made for an
			// option change before Cancel, so the table is reloaded to show the stored values.
			if (d.getSurvey() != null) {
				loadSurveys();
			}
		} else {
			JOptionPane.showMessageDialog(this, "Must select a survey.");
		}
	}

	protected void removeSurvey() {
		JOptionPane.showMessageDialog(this, "Removing Surveys is currently not an option. Recommend to just set to inactive.");
	}

	protected void addSurvey() {
		DialogSurveyEdit d = new DialogSurveyEdit(user, null);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		// The editor returns null when nothing was saved; then the table is left as it is.
		SurveyQuestion sq = d.getSurvey();
		if (sq != null) {
			loadSurveys();
		}
	}

	private void loadSurveys() {
		// Clearing drops the selection, but the edit and remove buttons stay enabled, so
		// editSurvey and viewSurveyResults still guard against having no selected row.
		tableSurvey.clear();
		LinkedList<SurveyQuestion> questions = db.surveyQuestionGet(chckbxShowOnlyActive.isSelected(), null, null);
		for (SurveyQuestion sq : questions) {
			tableSurvey.addRow(sq);
		}
	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		// double-click on row in survey questions table
		editSurvey();
	}

	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {
		// The buttons are enabled only for events from the survey table, identified by its
		// metadata index.
		if (table.getMetaDataIndex() == SurveyQuestion.MDI_BASIC) {
			btnSurveyEdit.setEnabled(true);
			btnSurveyRemove.setEnabled(true);
		}
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {

	}
}
