/*
 * Modal editor for one FAQ's question and answer; DialogFAQ.addFAQ opens it with null to create a
 * new FAQ. Given a FAQ, it prefills both text areas and on OK writes the trimmed text back into
 * that same object; given null, it creates a FAQ only when a save succeeds. Because the dialog is
 * modal, the caller's setVisible(true) returns only once the dialog is hidden, and getFAQ then
 * gives the result.
 */
package com.solvitor.smoke.pos.gui.dialogs.website.pages;

import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.store.FAQ;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DialogFAQEdit extends SMoKEDialogWithEscape {
	private final static Logger LOGGER = LogManager.getLogger();

	private static final long serialVersionUID = 5643471893494914926L;

	private FAQ faq = null;
	private JTextArea txtQuestion = new JTextArea();
	private JTextArea txtAnswer = new JTextArea();
	/**
	 * Create the dialog.
	 */
	public DialogFAQEdit(HBUser user, FAQ faq) {
		super(user);
		setTitle("FAQ");
		this.faq = faq;
		if ( faq != null ) {
			txtQuestion.setText(faq.getQuestion());
			txtAnswer.setText(faq.getAnswer());
		}
		setModal(true);
		setBounds(100, 100, 800, 902);
		getContentPane().setLayout(null);

		JLabel lblQuestion = new JLabel("Question");
		lblQuestion.setBounds(12, 13, 306, 16);
		getContentPane().add(lblQuestion);
		lblQuestion.setFont(new Font("Tahoma", Font.BOLD, 13));
		
		JScrollPane scrollPaneQuestion = new JScrollPane();
		scrollPaneQuestion.setBounds(12, 31, 769, 352);
		getContentPane().add(scrollPaneQuestion);
		txtQuestion.setFont(new Font("Monospaced", Font.PLAIN, 20));
		txtQuestion.setWrapStyleWord(true);
		txtQuestion.setLineWrap(true);
		scrollPaneQuestion.setViewportView(txtQuestion);
				
		JScrollPane scrollPaneAnswer = new JScrollPane();
		scrollPaneAnswer.setBounds(12, 426, 769, 352);
		getContentPane().add(scrollPaneAnswer);
		txtAnswer.setFont(new Font("Monospaced", Font.PLAIN, 20));
		txtAnswer.setWrapStyleWord(true);
		txtAnswer.setLineWrap(true);
		scrollPaneAnswer.setViewportView(txtAnswer);
		
		JLabel lblAnswer = new JLabel("Answer");
		lblAnswer.setFont(new Font("Tahoma", Font.BOLD, 13));
		lblAnswer.setBounds(12, 407, 306, 16);
		getContentPane().add(lblAnswer);
		
		JButton btnOk = new JButton("OK");
		btnOk.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				save();
			}
		});
		btnOk.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnOk.setBounds(559, 789, 222, 76);
		getContentPane().add(btnOk);
		
		JButton btnCancel = new JButton("Cancel");
		btnCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		btnCancel.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnCancel.setBounds(267, 789, 282, 76);
		getContentPane().add(btnCancel);
	}
	
	/**
	 * Null when the dialog was opened with null and no save succeeded; otherwise the FAQ passed
	 * in, whether or not it was edited.
	 */
	public FAQ getFAQ() {
		return faq;
	}

	/**
	 * Both fields are trimmed and must be non-empty, so text of only spaces trims to length 0 and
	 * is rejected. Each failure is raised as ExceptionSaveProblem and shown in a message box while
	 * the dialog stays open for correction. On success the dialog is only hidden, leaving the
	 * result for getFAQ.
	 */
	private void save() {
		String question = txtQuestion.getText().trim();
		String answer = txtAnswer.getText().trim();
		try {
			boolean save = false;
			if ( question.length() <= 0 ) throw new ExceptionSaveProblem("Must have an question for the FAQ.");
			if ( answer.length() <= 0 ) throw new ExceptionSaveProblem("Must have an answer to the question.");
			save = true;
			if ( save ) {
				if ( faq == null ) faq = new FAQ();
				faq.setQuestion(question);
				faq.setAnswer(answer);
				setVisible(false);
			}
		} catch (ExceptionSaveProblem ex) {
			JOptionPane.showMessageDialog(this, ex.getMessage());
		}
	} 
}
