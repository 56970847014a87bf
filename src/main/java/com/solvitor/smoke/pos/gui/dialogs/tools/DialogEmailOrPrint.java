/*
 * Offers report content as a file to view, locate or email. The constructor builds the file name
 * from the given name, or from the current time when none is given. It strips invalid symbols and
 * appends an extension chosen by fileType: 0 gives .html, 1 gives .csv, and anything else gives
 * .txt. View & Print and Open File Location both rewrite the content to ./data/temp/<fileName>
 * before opening the file or its folder. Email passes the content, recipient list and final file
 * name to DialogEmailHTML.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.messaging.EmailPreference;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.SwingConstants;

import org.joda.time.DateTime;

public class DialogEmailOrPrint extends SMoKEDialogWithEscape {
	private static final long serialVersionUID = 7073729169595887172L;

	private HBPanel contentPane = new HBPanel(new Object());
	private HBLabel lblName = new HBLabel("Name");
	private String title = null;
	private String subject = null;
	private String content = null;
	private String fileName = null;
	private int fileType = 2;
	private ArrayList<EmailPreference> emails = null;
	
	public DialogEmailOrPrint(HBUser user, String titleForWindow, String subject, String content, String fileName, int fileType, ArrayList<EmailPreference> emails){
		super(user);
		this.title = titleForWindow;
		this.subject = subject;
		this.content = content;
		// For example, a name "Sales" with no invalid symbols and fileType 1 becomes "Sales.csv".
		if (fileName == null){
			this.fileName = Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS.format(new DateTime().getMillis());
		} else{
			this.fileName = fileName;
		}
		// Cleaning runs before the extension is appended, so the added dot and extension are never
		// cleaned.
		this.fileName = Utils.cleanStringOfInvalidFilenameSymbols(this.fileName);
		
		if (fileType == 0){
			this.fileName += ".html";
		} else if (fileType == 1){
			this.fileName += ".csv";
		} else{
			this.fileName += ".txt";
		}
		
		this.emails = emails;
		this.fileType = fileType;
		
		buildGUI();
		setupGUI(titleForWindow);
	}

	private void setupGUI(String title) {
		lblName.setText(true, "<center>" + title);
	}

	private void buildGUI(){
		setTitle("View, Email, or Print");
		setBounds(100, 100, 845, 310);
		setContentPane(contentPane);
		contentPane.setLayout(null);
		
		HBButton btnEmail = new HBButton("Email");
		HBButton btnCancel = new HBButton("Close");
		
		btnEmail.setFontSize(18);
		btnEmail.addActionListener(new ActionListener(){
			@Override public void actionPerformed(ActionEvent arg0){
				send();
			}
		});
		btnEmail.setBounds(555, 102, 256, 84);
		contentPane.add(btnEmail);
		btnCancel.setFontSize(18);
		btnCancel.addActionListener(new ActionListener(){
			@Override public void actionPerformed(ActionEvent arg0){
				DialogEmailOrPrint.this.close();
			}
		});
		btnCancel.setBounds(23, 197, 788, 56);
		
		contentPane.add(btnCancel);
		lblName.setHorizontalAlignment(SwingConstants.CENTER);
		lblName.setFont(new Font("Tahoma", Font.BOLD, 16));
		lblName.setBounds(23, 11, 788, 80);
		contentPane.add(lblName);
		
		HBButton btnViewPrint = new HBButton("View & Print");
		btnViewPrint.addActionListener(new ActionListener(){
			@Override public void actionPerformed(ActionEvent arg0){
				viewAndPrint();
			}
		});
		btnViewPrint.setFontSize(18);
		btnViewPrint.setBounds(289, 102, 256, 84);
		contentPane.add(btnViewPrint);
		
		HBButton btnOpenFileLocation = new HBButton("Open File Location");
		btnOpenFileLocation.addActionListener(new ActionListener(){
			@Override public void actionPerformed(ActionEvent arg0){
				openFileLocation();
			}
		});
		btnOpenFileLocation.setBounds(23, 100, 256, 84);
		btnOpenFileLocation.setFontSize(18);
		contentPane.add(btnOpenFileLocation);
	}

	/**
	 * Rewrites the file on every call, so each button press writes the current content over any
	 * earlier file with the same name.
	 */
	private File write(){
		String path = "./data/temp/" + fileName;
		File file = new File(path);
		file.getParentFile().mkdirs();
		Utils.writeString(file, content);
		return file;
	}
	
	protected void openFileLocation() {
		File file = write();
		
		Utils.navigateToAFolderInFileSystem(file.getParent());
	}

	protected void viewAndPrint() {
		File file = write();
		
		Utils.openAFileWithSystemDefaultProgram(file);
	}
	
	protected void send(){
		// The name passed on already has its extension, so an emailed attachment keeps the same
		// name as the files written here. The email dialog opens over this one, which stays open.
		DialogEmailHTML emailDialog = new DialogEmailHTML(user, title, subject, content, emails, fileName, fileType);
		emailDialog.setLocationRelativeTo(this);
		emailDialog.setVisible(true);
	}
}
