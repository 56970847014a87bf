/*
 * Lets a user edit the name, description and message template of a
 * StoreMessageExternalFileAttachment and shows its versions in a table. Uploading a version opens
 * DialogStoreExternalMessageUploadNewAttachment, and the version it returns is written to the
 * database straight away. Edits to the name, description and template are only copied onto the
 * file object when OK is pressed; this dialog does not store them. OK hides the dialog and leaves
 * the file in place, while close() clears it, so a caller reading getFile() afterwards gets the
 * edited file or null.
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

public class DialogStoreExternalMessageEdit extends SMoKEDialogWithEscape implements CallbackHBTable {

	private static final long serialVersionUID = 7661347535232481005L;

	private static final Logger LOGGER = LogManager.getLogger();

	/** Components */
	private HBPanel contentPane = new HBPanel(new Object());
	
	/** Data */
	private StoreMessageExternalFileAttachment file = null;

	private JTextArea txtDescription = new JTextArea();
	private JTextField txtName;
	private JTextArea txtMessageTemplate = new JTextArea();
	private HBTable tableVersions;

	/**
	 * Create the dialog for a new file in the given folder.
	 */
	public DialogStoreExternalMessageEdit(HBUser user, int folderId) {
		// A new file has a null id, an empty name and description, and a default template made of
		// the tags listed in the help label; because the id is null, uploading a version is
		// refused until the file has been saved and reopened.
		this(user, new StoreMessageExternalFileAttachment(null, "", "", "Hello RECIPIENT_FIRST_NAME,\n\nI am sending you the latest version of MESSAGE_NAME.\n\nPlease let me know if you need anything else.\n\nSee Attachment named 'FILE_NAME_ACTUAL'.\n\nThank you, OWNER_FIRST_NAME\nSTORE_INFO\n\nSTORE_SIGNATURE", folderId));		
	}

	/**
	 * Create the dialog.
	 */
	public DialogStoreExternalMessageEdit(HBUser user, StoreMessageExternalFileAttachment file) {
		super(user);
		setTitle("Store External Message Management");
		this.file = file;

		setBounds(100, 100, 800, 1000);
		contentPane.setLayout(null);
		setContentPane(contentPane);
		
		HBLabel lblCategoriesToOrder = new HBLabel("Question");
		lblCategoriesToOrder.setHorizontalAlignment(SwingConstants.RIGHT);
		lblCategoriesToOrder.setText("Name");
		lblCategoriesToOrder.setBounds(12, 13, 83, 16);
		contentPane.add(lblCategoriesToOrder);
		lblCategoriesToOrder.setFont(new Font("Tahoma", Font.BOLD, 13));
		
		JScrollPane scrollPane_1 = new JScrollPane();
		scrollPane_1.setBounds(105, 71, 667, 158);
		contentPane.add(scrollPane_1);
		
		txtDescription.setFont(new Font("Monospaced", Font.PLAIN, 20));
		txtDescription.setWrapStyleWord(true);
		txtDescription.setLineWrap(true);
		
		scrollPane_1.setViewportView(txtDescription);
		
		HBLabel lblAnswer = new HBLabel("Answer");
		lblAnswer.setHorizontalAlignment(SwingConstants.RIGHT);
		lblAnswer.setText("Description");
		lblAnswer.setFont(new Font("Tahoma", Font.BOLD, 13));
		lblAnswer.setBounds(12, 71, 83, 16);
		contentPane.add(lblAnswer);
		
		HBButton btnOk = new HBButton("OK");
		btnOk.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				save();
			}
		});
		btnOk.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnOk.setBounds(618, 884, 154, 76);
		contentPane.add(btnOk);
		
		HBButton btnCancel = new HBButton("Cancel");
		btnCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				close();
			}
		});
		btnCancel.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnCancel.setBounds(454, 884, 154, 76);
		contentPane.add(btnCancel);
		
		txtName = new JTextField();
		txtName.setFont(new Font("Tahoma", Font.PLAIN, 20));
		txtName.setBounds(105, 12, 667, 43);
		contentPane.add(txtName);
		txtName.setColumns(10);
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(105, 674, 667, 199);
		contentPane.add(scrollPane);
		
		// The dialog passes itself as the table callback, but all the callback methods below are
		// empty, so clicks, selection and drag-and-drop on the versions table trigger nothing.
		tableVersions = new HBTable(StoreMessageExternalFileAttachmentVersion.getMetaData(user, this, StoreMessageExternalFileAttachmentVersion.MDI_BASIC));
		scrollPane.setViewportView(tableVersions);
		
		HBLabel lblVersions = new HBLabel("Versions");
		lblVersions.setHorizontalAlignment(SwingConstants.RIGHT);
		lblVersions.setFont(new Font("Tahoma", Font.BOLD, 13));
		lblVersions.setBounds(12, 674, 83, 16);
		contentPane.add(lblVersions);
		
		HBButton btnUploadNewVersion = new HBButton("Cancel");
		btnUploadNewVersion.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				uploadNewVersion();
			}
		});
		btnUploadNewVersion.setText("Upload New Version");
		btnUploadNewVersion.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnUploadNewVersion.setBounds(105, 884, 339, 76);
		contentPane.add(btnUploadNewVersion);
		
		JScrollPane scrollPane_2 = new JScrollPane();
		scrollPane_2.setBounds(105, 240, 667, 326);
		contentPane.add(scrollPane_2);
		txtMessageTemplate.setLineWrap(true);
		txtMessageTemplate.setWrapStyleWord(true);
		
		scrollPane_2.setViewportView(txtMessageTemplate);
		
		HBLabel lblMessagerntemplate = new HBLabel("<html><P ALIGN=\"right\">Message<br>Template</html>");
		lblMessagerntemplate.setHorizontalAlignment(SwingConstants.RIGHT);
		lblMessagerntemplate.setFont(new Font("Tahoma", Font.BOLD, 13));
		lblMessagerntemplate.setBounds(12, 244, 83, 32);
		contentPane.add(lblMessagerntemplate);
		
		HBLabel lblMessageTagsCan = new HBLabel("<html>Message Tags can be used to have the information plugged in when sending this file as an email attachment. The tags available are the following: RECIPIENT_FIRST_NAME, RECIPIENT_LAST_NAME, COMPANY_NAME, MESSAGE_NAME, OWNER_FIRST_NAME, OWNER_LAST_NAME, CURRENT_USER_FIRST_NAME, CURRENT_USER_LAST_NAME, STORE_NAME, STORE_INFO, STORE_SIGNATURE, MESSAGE_NAME, FILE_NAME, and FILE_NAME_ACTUAL.</html>");
		lblMessageTagsCan.setVerticalAlignment(SwingConstants.TOP);
		lblMessageTagsCan.setHorizontalAlignment(SwingConstants.RIGHT);
		lblMessageTagsCan.setFont(new Font("Tahoma", Font.BOLD, 13));
		lblMessageTagsCan.setBounds(105, 577, 667, 86);
		contentPane.add(lblMessageTagsCan);
		
		// Runs last because it fills the text fields and the table, which must already have been
		// created above.
		loadFile();
	}

	/**
	 * The next version number is the latest version's id plus one, or 1 when there are no
	 * versions; for example, a latest version of 3 makes the new one version 4.
	 */
	protected void uploadNewVersion() {
		if (file.getId() != null) {
			StoreMessageExternalFileAttachmentVersion latest = file.getLatestVersion();
			int maxId = 0;
			
			if (latest != null) {
				maxId = latest.getVersionId();
			}
			
			int nextVersionId = maxId + 1;
			
			DialogStoreExternalMessageUploadNewAttachment d = new DialogStoreExternalMessageUploadNewAttachment(user, file.getId(), nextVersionId);
			d.setLocationRelativeTo(this);
			// The result is read as soon as setVisible returns, so the upload dialog must block
			// until it is hidden for the user's input to be seen here.
			d.setVisible(true);
			
			StoreMessageExternalFileAttachmentVersion sfv = d.getFileVersion();
			if (sfv != null) {
				// The new version is stored at once, whatever the user later chooses in this
				// dialog; a cancelled upload returns null and nothing is written.
				sfv.updateOrInsert(SmokeUtils.getDB());
				reloadVersions();
			}
		} else {
			// A null id means the file has never been stored, so there is no id a version could
			// point to.
			JOptionPane.showMessageDialog(this, "The file must be saved first before uploading the first version. Close and reopen this file.");
		}
	}
	
	private void loadFile() {
		txtName.setText(file.getName());
		txtDescription.setText(file.getDescription());
		txtMessageTemplate.setText(file.getMessageTemplate());
		
		loadVersions();
		
		// When makeBackgroundGray is true, the name and description cannot be edited, but the
		// message template stays editable and save() still copies all three back.
		txtName.setEnabled(!file.makeBackgroundGray());
		txtDescription.setEnabled(!file.makeBackgroundGray());

	}
	
	private void reloadVersions() {
		// Clears the versions cached on the file so that loadVersions takes them from getVersions
		// again and the table includes the row just inserted.
		file.clearVersions();
		loadVersions();
	}
	
	private void loadVersions() {
		// The table is emptied first so that a reload does not add the rows twice; a null version
		// map leaves the table empty, and rows follow the map's iteration order.
		tableVersions.clear();
		if (file.getVersions() != null) {
			for (StoreMessageExternalFileAttachmentVersion version : file.getVersions().values()) {
				tableVersions.addRow(version);
			}
		}
	}
	
	public StoreMessageExternalFileAttachment getFile() {
		return file;
	}

	@Override
	public void close() {
		// Setting the file to null before closing is what makes getFile() return null after
		// Cancel.
		file = null;
		super.close();
	}

	private void save() {
		// The text is trimmed before it is checked, so a name of only spaces, such as "   ",
		// counts as empty and is rejected.
		String name 				= txtName.getText().trim();
		String desc					= txtDescription.getText().trim();
		
		
		try {
			if (name.length() == 0) {
				// The exception is caught just below: the message is shown, the dialog stays open,
				// and the file is left unchanged because nothing is set before this check.
				throw new ExceptionSaveProblem("Must have a name for the file.");
			}
			
			file.setName(name);
			file.setDescription(desc);
			file.setMessageTemplate(txtMessageTemplate.getText().trim());
			
			// The dialog is hidden rather than closed, so the file survives for getFile(); the
			// caller must persist it.
			setVisible(false);
		} catch (ExceptionSaveProblem ex) {
			JOptionPane.showMessageDialog(this, ex.getMessage());
		}
	}

	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject,
			HBObject selectedCellObject) {}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {}
}
