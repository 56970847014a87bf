/*
 * Asks whether accesses moved from the From side to the To side should replace or be added to what
 * already exists, and hands the answer back as a three-state Boolean. The constructor lays out the
 * widgets first and then fills the message and the From and To labels, so the texts from setupGUI
 * overwrite the placeholders. Each button stores its choice and hides the dialog, and the caller
 * reads getResult afterwards.
 */
package com.solvitor.smoke.pos.gui.dialogs.user.access;

import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingConstants;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DialogAccessFunctionsOverwriteOrAppend extends SMoKEDialogWithEscape {

	private static final long serialVersionUID = 1195388432255843439L;
	private static final Logger LOGGER = LogManager.getLogger();

	/**
	 * Null means cancelled, false means append and true means overwrite; it starts null, so
	 * closing the dialog without pressing a choice button also reads as cancel.
	 */
	private Boolean result=null;
	
	private HBPanel contentPane;
	private HBLabel lblMessage=new HBLabel("Cancel");
	private HBLabel lblFrom = new HBLabel("User Name");
	private HBLabel lblTo = new HBLabel("User Name");

	/**
	 * Create the dialog.
	 */
	public DialogAccessFunctionsOverwriteOrAppend(HBUser user,String message,String from,String to) {
		super(user);
		
		buildGUI();
		
		setupGUI(message,from,to);
	}
	
	private void setupGUI(String message,String from,String to) {
		
		String question="Which would you like to happen?";
		// A null message leaves the bare question; otherwise HTML puts the message above the
		// question with a blank line between, e.g. "Copy?" becomes <html>Copy?<br><br>Which would
		// you like to happen?</html>.
		if(message!=null) question="<html>"+message+"<br><br>"+question+"</html>";
		lblMessage.setText(question);
		lblFrom.setText("From: "+from);
		lblTo.setText("To: "+to);
	}
	
	private void buildGUI() {
		setTitle("Transfer Accesses");
		setBounds(10, 10, 925, 397);
		contentPane = new HBPanel(new Object());
		setContentPane(contentPane);
		contentPane.setLayout(null);
		
		HBButton btnCancel = new HBButton("Cancel");
		btnCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Only hides the dialog; the stored result is read afterwards through getResult.
				result=null;
				setVisible(false);
			}
		});
		btnCancel.setBounds(731, 265, 163, 81);
		contentPane.add(btnCancel);
		
		
		lblTo.setVerticalAlignment(SwingConstants.TOP);
		// Left empty here and filled by setupGUI once buildGUI returns.
		lblTo.setText((String) null);
		lblTo.setFontSize(30);
		lblTo.setBounds(166, 188, 587, 36);
		contentPane.add(lblTo);
		
		lblFrom.setVerticalAlignment(SwingConstants.TOP);
		lblFrom.setFontSize(30);
		lblFrom.setBounds(166, 141, 587, 36);
		contentPane.add(lblFrom);
		
		HBButton btnLeaveExistingAndAppendNewAccesses = new HBButton("<html><center>Leave existing<br>& append new accesses</html>");
		btnLeaveExistingAndAppendNewAccesses.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				result=false;
				setVisible(false);
			}
		});
		btnLeaveExistingAndAppendNewAccesses.setBounds(21, 265, 345, 81);
		contentPane.add(btnLeaveExistingAndAppendNewAccesses);
		
		lblMessage.setVerticalAlignment(SwingConstants.TOP);
		lblMessage.setFontSize(30);
		lblMessage.setBounds(21, 11, 873, 119);
		contentPane.add(lblMessage);
		
		HBButton btnRemoveExistingSetNewAccesses = new HBButton("<html><center>Remove existing<br>& set new accesses</html>");
		btnRemoveExistingSetNewAccesses.setBounds(376, 265, 345, 81);
		contentPane.add(btnRemoveExistingSetNewAccesses);
		btnRemoveExistingSetNewAccesses.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				result=true;
				setVisible(false);
			}
		});
	}
	
	/**
	 * Meaningful once one of the buttons has hidden the dialog; before that it is still null.
	 */
	public Boolean getResult() {
		return result;
	}
}
