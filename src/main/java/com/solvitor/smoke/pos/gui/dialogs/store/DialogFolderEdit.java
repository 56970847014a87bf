/*
 * Edits one file attachment record in a dialog. On open, the name, description and message
 * template are copied from the record into the fields. OK writes the trimmed name and description
 * back onto the same object and then hides the dialog. Cancel sets the held record to null, so a
 * caller reading getFile afterwards gets null. The versions table lists the record's versions and
 * is rebuilt after each upload, and uploads are only allowed once the record has an id.
 */
package com.solvitor.smoke.pos.gui.dialogs.store;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.misc.fileSystem.StoreMessageExternalFileAttachment;
import com.solvitor.smoke.pos.data.misc.fileSystem.StoreMessageExternalFileAttachmentVersion;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DialogFolderEdit extends SMoKEDialogWithEscape implements CallbackHBTable{

	private static final long serialVersionUID = 7661347535232481005L;
	private static final Logger LOGGER = LogManager.getLogger();
	private HBPanel contentPane = new HBPanel(new Object());
	private StoreMessageExternalFileAttachment file = null;
	private JTextArea txtDescription = new JTextArea();
	private JTextField txtName;
	private JTextArea txtMessageTemplate = new JTextArea();
	private HBTable tableVersions;
	
	/**
	 * Starts a new record with a null id, an empty name and description, and a default template
	 * whose upper-case tags are filled in when the file is sent as an attachment. Because the id
	 * is null, uploads are refused until the record has been saved and the dialog reopened.
	 */
	public DialogFolderEdit(HBUser user, int folderId) {
		this(user,new StoreMessageExternalFileAttachment(null, "", "", "Hello RECIPIENT_FIRST_NAME,\n\nI am sending you the latest version of MESSAGE_NAME.\n\nPlease let me know if you need anything else.\n\nSee Attachment named 'FILE_NAME_ACTUAL'.\n\nThank you, OWNER_FIRST_NAME\nSTORE_INFO\n\nSTORE_SIGNATURE", folderId));
	}
	
	public DialogFolderEdit(HBUser user, StoreMessageExternalFileAttachment file) {
		super(user);
		setTitle("File Management");
		this.file = file;
		setBounds(100, 100, 800, 1000);
		// With a null layout each component is placed by its own setBounds, so moving one means
		// adjusting the coordinates of its neighbours by hand.
		contentPane.setLayout(null);
		setContentPane(contentPane);
		
		HBLabel lblCategoriesToOrder = new HBLabel("Question");
		lblCategoriesToOrder.setHorizontalAlignment(SwingConstants.TRAILING);
		lblCategoriesToOrder.setText("Name");
		lblCategoriesToOrder.setBounds(12, 13, 83, 16);
		contentPane.add(lblCategoriesToOrder);
		lblCategoriesToOrder.setFont(new Font("Tahoma", Font.BOLD, 13));
		
		JScrollPane scrollPane_1 = new JScrollPane();
		scrollPane_1.setBounds(105, 71, 667, 209);
		contentPane.add(scrollPane_1);
		
		txtDescription.setFont(new Font("Monospaced", Font.PLAIN, 20));
		txtDescription.setWrapStyleWord(true);
		txtDescription.setLineWrap(true);
		scrollPane_1.setViewportView(txtDescription);
		
		HBLabel lblAnswer = new HBLabel("Answer");
		lblAnswer.setHorizontalAlignment(SwingConstants.TRAILING);
		lblAnswer.setText("Description");
		lblAnswer.setFont(new Font("Tahoma", Font.BOLD, 13));
		lblAnswer.setBounds(12, 71, 83, 16);
		contentPane.add(lblAnswer);
		
		HBButton btnOk = new HBButton("OK");
		btnOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				save();
			}
		});
		btnOk.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnOk.setBounds(618, 884, 154, 76);
		contentPane.add(btnOk);
		
		HBButton btnCancel = new HBButton("Cancel");
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				close();
			}
		});
		btnCancel.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnCancel.setBounds(454, 884, 154, 76);
		contentPane.add(btnCancel);
		
		txtName = new JTextField();
		txtName.setBounds(105, 12, 667, 43);
		contentPane.add(txtName);
		txtName.setColumns(10);
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(105, 569, 667, 304);
		contentPane.add(scrollPane);
		
		// The dialog passes itself as the table callback, which is why it implements
		// CallbackHBTable.
		tableVersions = new HBTable(StoreMessageExternalFileAttachmentVersion.getMetaData(user, this, StoreMessageExternalFileAttachmentVersion.MDI_BASIC));
		scrollPane.setViewportView(tableVersions);
		
		HBLabel lblVersions = new HBLabel("Answer");
		lblVersions.setText("Versions");
		lblVersions.setHorizontalAlignment(SwingConstants.TRAILING);
		lblVersions.setFont(new Font("Tahoma", Font.BOLD, 13));
		lblVersions.setBounds(12, 569, 83, 16);
		contentPane.add(lblVersions);
		
		HBButton btnUploadNewVersion = new HBButton("Cancel");
		btnUploadNewVersion.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				uploadNewVersion();
			}
		});
		btnUploadNewVersion.setText("Upload New Version");
		btnUploadNewVersion.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnUploadNewVersion.setBounds(105, 884, 339, 76);
		contentPane.add(btnUploadNewVersion);
		
		JScrollPane scrollPane_2 = new JScrollPane();
		scrollPane_2.setBounds(105, 291, 667, 209);
		contentPane.add(scrollPane_2);
		scrollPane_2.setViewportView(txtMessageTemplate);
		
		HBLabel lblMessagerntemplate = new HBLabel("Answer");
		lblMessagerntemplate.setText("<html><P ALIGN=\"right\">Message<br>Template</html>");
		lblMessagerntemplate.setHorizontalAlignment(SwingConstants.TRAILING);
		lblMessagerntemplate.setFont(new Font("Tahoma", Font.BOLD, 13));
		lblMessagerntemplate.setBounds(12, 291, 83, 32);
		contentPane.add(lblMessagerntemplate);
		
		HBLabel lblMessageTagsCan = new HBLabel("<html>Message Tags can be used to have the information plugged in when sending this file as an email attachment. The tags available are the following: [RECIPIENT_FIRST_NAME], [REP_LAST_NAME], [COMPANY_NAME], [MESSAGE_NAME], [OWNER_FIRST_NAME], [OWNER_LAST_NAME], [STORE_NAME] and [STORE_INFO]</html>");
		lblMessageTagsCan.setVerticalAlignment(SwingConstants.TOP);
		lblMessageTagsCan.setHorizontalAlignment(SwingConstants.TRAILING);
		lblMessageTagsCan.setFont(new Font("Tahoma", Font.BOLD, 13));
		lblMessageTagsCan.setBounds(105, 506, 667, 56);
		contentPane.add(lblMessageTagsCan);
		// The fields are filled only after every component exists, because loadFile writes into
		// txtName, both text areas and the versions table.
		loadFile();
	}

	/**
	 * The next version number is the latest version's id plus one, or 1 when there is no version
	 * yet; for example, a latest version 3 gives 4. The upload dialog is shown, and once its
	 * setVisible returns, the version it produced is stored with updateOrInsert and the table is
	 * rebuilt. A null result stores nothing and leaves the table as it is.
	 */
	protected void uploadNewVersion() {
		if (file.getId() != null){
			StoreMessageExternalFileAttachmentVersion latest = file.getLatestVersion();
			int maxId = 0;
			if (latest != null){
				maxId = latest.getVersionId();
			}
			int nextVersionId = maxId + 1;
			
			DialogStoreExternalMessageUploadNewAttachment d = new DialogStoreExternalMessageUploadNewAttachment(user, file.getId(), nextVersionId);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			StoreMessageExternalFileAttachmentVersion smefav = d.getFileVersion();
			if (smefav != null){
				smefav.updateOrInsert(SmokeUtils.getDB());
				reloadVersions();
			}
		} else {
			JOptionPane.showMessageDialog(this, "The file must be saved first before uploading the first version. Close and reopen this file.");
		}
	}

	private void loadFile() {
		txtName.setText(file.getName());
		txtDescription.setText(file.getDescription());
		txtMessageTemplate.setText(file.getMessageTemplate());
		loadVersions();
	}
	
	private void reloadVersions(){
		// The file's held versions are emptied first, so the rebuilt table is not filled from the
		// list held before the upload.
		file.clearVersions();
		loadVersions();
	}
	
	private void loadVersions(){
		// Clearing first keeps rows from being duplicated when this runs again after an upload.
		tableVersions.clear();
		for (StoreMessageExternalFileAttachmentVersion version: file.getVersions().values()){
			tableVersions.addRow(version);
		}
	}
	
	public StoreMessageExternalFileAttachment getFile() {
		return file;
	}

	public void close(){
		// Setting the record to null before closing is how getFile tells a caller that the edit
		// was cancelled rather than confirmed.
		file = null;
		super.close();
	}
	
	/**
	 * Only the name is required. A blank or whitespace-only name raises ExceptionSaveProblem,
	 * whose message is shown while the dialog stays open. The description is trimmed and may be
	 * empty. Nothing is written to a database here, so the changes live only on the record object
	 * that getFile returns.
	 */
	private void save() {
		String name = txtName.getText().trim();
		String desc = txtDescription.getText().trim();
		
		try {
			if (name.length() == 0){
				throw new ExceptionSaveProblem("Must have a name for the file.");
			}
			file.setName(name);
			file.setDescription(desc);
			this.setVisible(false);
		} catch (ExceptionSaveProblem ex) {
			JOptionPane.showMessageDialog(this, ex.getMessage());
		}
	}

	/**
	 * Events from the versions table arrive here but trigger no action, and the same holds for the
	 * three callbacks below.
	 */
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {
	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
	}
}
