/*
 * Edits one survey option: its text, plus an optional tag that the label says is applied to the
 * account when the option is chosen. The constructor builds fixed-position widgets, then copies
 * the option's text and tag into the fields. Set Tag and Clear write the tag id directly onto the
 * held SurveyOption. OK trims and stores the text, persists the option through the shared database
 * and hides the dialog. Cancel goes through close, which nulls the option, so a caller reading
 * getSurveyOption afterwards gets null when nothing was saved.
 */
package com.solvitor.smoke.pos.gui.dialogs.report;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.misc.survey.SurveyOption;
import com.solvitor.smoke.pos.data.misc.tag.Tag;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogTagSelector;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class DialogSurveyOptionEdit extends SMoKEDialogWithEscape {

	private static final long serialVersionUID = 393798013323060663L;
	private HBPanel contentPane = new HBPanel(new Object());
	/**
	 * Held by reference, so tag changes made before Cancel remain on the caller's object even
	 * though this field is then nulled.
	 */
	private SurveyOption surveyOption = null;
	private JTextField txtSurveyOptionText;
	private JTextField txtTag;

	public DialogSurveyOptionEdit(HBUser user, SurveyOption surveyOption)  {
		super(user);
		// The option must be assigned before buildGUI and loadSurveyQuestion run, and the fields
		// must exist before loading writes into them, so this order matters.
		this.surveyOption = surveyOption;
		buildGUI();
		setupGUI();
		loadSurveyQuestion();
	}

	private void setupGUI()  {
	}

	private void buildGUI() {
		setTitle("Survey Option Editor");
		setBounds(100, 100, 824, 271);
		contentPane.setLayout(null);
		setContentPane(contentPane);
		
		HBButton btnOk = new HBButton("OK");
		btnOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				save();
			}
		});
		btnOk.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnOk.setBounds(639, 129, 145, 76);
		contentPane.add(btnOk);
		
		HBButton btnCancel = new HBButton("Cancel");
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				close();
			}
		});
		btnCancel.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnCancel.setBounds(484, 129, 145, 76);
		contentPane.add(btnCancel);
		
		HBLabel lblName = new HBLabel("Survey Option");
		lblName.setHorizontalAlignment(SwingConstants.RIGHT);
		lblName.setFont(new Font("Tahoma", Font.BOLD, 13));
		lblName.setBounds(55, 21, 83, 16);
		contentPane.add(lblName);
		
		txtSurveyOptionText = new JTextField();
		txtSurveyOptionText.setFont(new Font("Tahoma", Font.PLAIN, 30));
		txtSurveyOptionText.setBounds(148, 21, 636, 44);
		contentPane.add(txtSurveyOptionText);
		txtSurveyOptionText.setColumns(10);
		
		HBLabel lblName_1 = new HBLabel(true, true, "If Option is Chosen, then Tag Account");
		lblName_1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblName_1.setFont(new Font("Tahoma", Font.BOLD, 13));
		lblName_1.setBounds(20, 76, 118, 44);
		contentPane.add(lblName_1);
		
		txtTag = new JTextField();
		txtTag.setFont(new Font("Tahoma", Font.PLAIN, 30));
		txtTag.setColumns(10);
		txtTag.setBounds(148, 76, 474, 42);
		contentPane.add(txtTag);
		
		HBButton btnOk_1 = new HBButton("Clear");
		btnOk_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				tagClear();
			}
		});
		btnOk_1.setFont(new Font("Tahoma", Font.PLAIN, 16));
		btnOk_1.setBounds(713, 76, 71, 42);
		contentPane.add(btnOk_1);
		
		HBButton btnOk_2 = new HBButton("Set Tag");
		btnOk_2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				tagSet();
			}
		});
		btnOk_2.setFont(new Font("Tahoma", Font.PLAIN, 16));
		btnOk_2.setBounds(632, 76, 71, 42);
		contentPane.add(btnOk_2);
		// Read-only so the shown tag name and the stored tag id can only change together, through
		// tagSet.
		txtTag.setEditable(false);
	}
	/**
	 * Reads the selector's tag once its setVisible call returns; a null tag clears both the field
	 * and the id, exactly as Clear does.
	 */
	protected void tagSet() {
		DialogTagSelector d = new DialogTagSelector(user, false, 1);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		Tag t = d.getTag();
		tagSet(t);
	}
	protected void tagClear() {
		tagSet(null);
		
	}
	/**
	 * Keeps the displayed tag name and the option's tag id in step: null blanks the text and
	 * stores a null id, otherwise the tag's name and id are copied.
	 */
	private void tagSet(Tag t) {
		if (t == null) {
			txtTag.setText("");
			surveyOption.setTagId(null);
		}
		else  {
			txtTag.setText(t.getTag());
			surveyOption.setTagId(t.getId());
		}
	}
	/**
	 * With a null option the text and tag fields are left empty.
	 */
	private void loadSurveyQuestion() {
		if (surveyOption != null) {
			txtSurveyOptionText.setText(surveyOption.getOption());
			tagSet(surveyOption.getTag());
		}
		
	}
	public SurveyOption getSurveyOption() {
		return surveyOption;
	}
	/**
	 * Nulling before closing is what lets callers tell a cancelled edit from a saved one.
	 */
	@Override
	public void close() {
		surveyOption = null;
		super.close();
	}

	private void save() {
		// Surrounding spaces are dropped, so "  Yes " is stored as "Yes".
		String option = txtSurveyOptionText.getText().trim();
		
		surveyOption.setOption(option);
		surveyOption.updateOrInsert(SmokeUtils.getDB());
		
		// Hides instead of calling close, which would null surveyOption and lose the saved result
		// for getSurveyOption.
		setVisible(false);
	}
}
