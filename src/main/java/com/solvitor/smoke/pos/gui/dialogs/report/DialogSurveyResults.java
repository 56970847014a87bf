/*
 * Shows a read-only table of response statistics for one survey question. The constructor lays out
 * the question label, the table and a Cancel button, then calls load with the question's id. load
 * gathers results from two database queries, run with the flag false and then true, into one map
 * keyed by Integer and sorts it by value in descending order. It then totals the unknown and
 * account counts, gives every row those totals and appends a final Total row. The table callbacks
 * are all empty, so clicking or selecting rows does nothing.
 */
package com.solvitor.smoke.pos.gui.dialogs.report;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.misc.survey.SurveyQuestion;
import com.solvitor.smoke.pos.data.misc.survey.SurveyResultStatistics;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.HashSet;

import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DialogSurveyResults extends SMoKEDialogWithEscape implements CallbackHBTable {
	private static final Logger LOGGER = LogManager.getLogger();
    private static final long serialVersionUID = 662370008896078109L;
	private HBPanel contentPane = new HBPanel(new Object());
	private HBTable tableResults; 



	public DialogSurveyResults(HBUser user, SurveyQuestion surveyQuestion) {
		super(user);
		setTitle("Survey Question Results");
		setBounds(100, 100, 806, 801);
		contentPane.setLayout(null);
		setContentPane(contentPane);
		
		HBLabel lblQuestion = new HBLabel("<html>" + surveyQuestion.getQuestion() + "<html>");
		lblQuestion.setFontSize(18);
		lblQuestion.setHorizontalAlignment(SwingConstants.CENTER);
		lblQuestion.setBounds(20, 11, 759, 76);
		contentPane.add(lblQuestion);
		
		HBButton btnCancel = new HBButton("Cancel");
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				close();
			}
		});
		btnCancel.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnCancel.setBounds(614, 678, 165, 76);
		contentPane.add(btnCancel);
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(20, 98, 759, 569);
		contentPane.add(scrollPane);
		// Metadata is built with this dialog as the callback, which is why the empty
		// CallbackHBTable methods below must exist.
		tableResults = new HBTable(SurveyResultStatistics.getMetaData(user, this, SurveyResultStatistics.MDI_BASIC));
		scrollPane.setViewportView(tableResults);
		
		// Must run after tableResults is created, since load adds rows to it.
		load(surveyQuestion.getId());
	}

	@SuppressWarnings("unused")
	HashSet<SurveyResultStatistics> results = new HashSet<SurveyResultStatistics>();


	private void load(int surveyId)  {
		HashMap<Integer,SurveyResultStatistics> results = new 	HashMap<Integer,SurveyResultStatistics>();
		// The second call receives the map returned by the first, so both passes add to the same
		// collection before sorting.
		results = SmokeUtils.getDB().getSurveyResults(results, surveyId, false);
		results = SmokeUtils.getDB().getSurveyResults(results, surveyId, true);

		// Rows are added in the iteration order of the map returned here.
		results = (HashMap<Integer,SurveyResultStatistics>) Utils.sortByValueDescending(results);

		// Totals come from a separate first pass because every row needs the grand totals before
		// it is added; for two rows with unknown counts 3 and 1 and account counts 2 and 4, each
		// row receives totals 4 and 6.
		int totalUnknownResponses = 0;
		int totalAccountResponses = 0;

		for (SurveyResultStatistics srs : results.values()) {
			totalUnknownResponses = totalUnknownResponses + srs.getUnknownCount();
			totalAccountResponses = totalAccountResponses + srs.getAccountCount();
		}
		for (SurveyResultStatistics srs : results.values()) {
			srs.setTotalResponses(totalUnknownResponses, totalAccountResponses);
			tableResults.addRow(srs);
		}
		// The Total row has a null id and its own counts equal to the grand totals, so with the
		// example above it holds 4 and 6 against totals of 4 and 6.
		SurveyResultStatistics srsTotal = new SurveyResultStatistics(null, "Total", totalUnknownResponses, totalAccountResponses);
		srsTotal.setTotalResponses(totalUnknownResponses, totalAccountResponses);
		tableResults.addRow(srsTotal);
	}

	@Override
	public void close() {
		super.close();
	}

	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent arg0, HBObject selectedObject, HBObject selectedCellObject) {
	}
	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent arg0, HBObject selectedObject) {
	}
	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent arg0, HBObject selectedObject) {
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
	}
}
