/*
 * Collects one new version of an external message attachment: notes, a version date that defaults
 * to now, and a file picked from disk. The owning file id and the version number are fixed by the
 * constructor and only displayed. On OK it builds a StoreMessageExternalFileAttachmentVersion,
 * attaches the chosen file and hides itself, and the caller reads the result through
 * getFileVersion(). The result is null after Cancel or when the file cannot be attached.
 */
package com.solvitor.smoke.pos.gui.dialogs.store;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.misc.fileSystem.StoreMessageExternalFileAttachmentVersion;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.PanelDateComponent;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

public class DialogStoreExternalMessageUploadNewAttachment extends SMoKEDialogWithEscape {

	private static final long serialVersionUID = 7661347535232481005L;

	private static final Logger LOGGER = LogManager.getLogger();

	/** Components */
	private HBPanel contentPane = new HBPanel(new Object());

	/** Data */
	private HBLabel lblVersionId = new HBLabel();
	private int fileId								= 0;
	private int versionId							= 0;
	/**
	 * Stays null until a file is picked, and keeps the last choice when a later file chooser is
	 * dismissed.
	 */
	private File fileToUpload						= null;
	/**
	 * Set only by save(), and set back to null by close() or when attaching the file fails.
	 */
	private StoreMessageExternalFileAttachmentVersion fileVersion = null;

	private JTextArea txtNotes = new JTextArea();
	private PanelDateComponent panelDateComponent = new PanelDateComponent("Version Date", (DateTime)null, true, false, false);
	private HBLabel lblPath = new HBLabel("Path: No File Selected");
	private HBLabel lblSize = new HBLabel("Size: 0MB");
	
	/**
	 * Create the dialog.
	 */
	public DialogStoreExternalMessageUploadNewAttachment(HBUser user, int fileId, int versionId) {
		super(user);
		setTitle("Upload New Version");
		this.fileId = fileId;
		this.versionId = versionId;

		setBounds(100, 100, 815, 533);
		contentPane.setLayout(null);
		setContentPane(contentPane);
		
		JScrollPane scrollPane_1 = new JScrollPane();
		scrollPane_1.setBounds(26, 94, 760, 209);
		contentPane.add(scrollPane_1);
		
		txtNotes.setFont(new Font("Monospaced", Font.PLAIN, 20));
		txtNotes.setWrapStyleWord(true);
		txtNotes.setLineWrap(true);
		
		scrollPane_1.setViewportView(txtNotes);
		
		HBLabel lblAnswer = new HBLabel("Answer");
		lblAnswer.setHorizontalAlignment(SwingConstants.LEFT);
		lblAnswer.setText("Notes");
		lblAnswer.setFont(new Font("Tahoma", Font.BOLD, 13));
		lblAnswer.setBounds(26, 75, 83, 16);
		contentPane.add(lblAnswer);
		
		HBButton btnOk = new HBButton("OK");
		btnOk.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				save();
			}
		});
		btnOk.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnOk.setBounds(597, 405, 189, 76);
		contentPane.add(btnOk);
		
		HBButton btnCancel = new HBButton("Cancel");
		btnCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				close();
			}
		});
		btnCancel.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnCancel.setBounds(398, 405, 189, 76);
		contentPane.add(btnCancel);
		panelDateComponent.setBackground(Color.DARK_GRAY);
		panelDateComponent.setBounds(445, 17, 341, 55);
		contentPane.add(panelDateComponent);
		lblVersionId.setBounds(26, 17, 409, 54);
		contentPane.add(lblVersionId);
		lblVersionId.setHorizontalAlignment(SwingConstants.CENTER);
		lblVersionId.setFont(new Font("Tahoma", Font.BOLD, 30));
		
		HBButton btnFindFile = new HBButton("Find File");
		btnFindFile.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				findFile();
			}
		});
		btnFindFile.setBounds(597, 314, 189, 54);
		contentPane.add(btnFindFile);
		lblPath.setHorizontalAlignment(SwingConstants.LEFT);
		lblPath.setFontSize(18);
		lblPath.setBounds(26, 314, 561, 22);
		
		contentPane.add(lblPath);
		lblSize.setHorizontalAlignment(SwingConstants.LEFT);
		lblSize.setFontSize(18);
		lblSize.setBounds(26, 341, 177, 22);
		contentPane.add(lblSize);
		
		loadVersion();
	}
	
	/**
	 * The chooser opens in ./data/ relative to the working directory; a null result, meaning it
	 * was dismissed, keeps any file chosen earlier.
	 */
	protected void findFile() {
		String home = "./data/";
		File file = Utils.fileChooseSelectFile(this, "Find file...", home);
		if(file != null) {
			fileToUpload = file;			
		}		
		if (fileToUpload != null) {
			lblPath.setText("Path: " + fileToUpload.getAbsolutePath());
			// The size is whole kilobytes from integer division: 1536 bytes shows as 1 KB, and any
			// file under 1024 bytes shows as 0 KB.
			lblSize.setText("Size: " + (fileToUpload.length() / 1024) + " KB");
		} else {
			// Reached only when no file has been chosen in any attempt so far.
			lblPath.setText("Path: No File Selected");
			lblSize.setText("Size: 0 KB");
		}
	}
	
	private void loadVersion() {
		lblVersionId.setText("Version " + versionId);
		
		// The version date starts at the current time and can be changed before saving.
		panelDateComponent.setDate(new DateTime());
	}
	
	public StoreMessageExternalFileAttachmentVersion getFileVersion() {
		return fileVersion;
	}
	
	@Override
	public void close() {
		// Clearing the result before closing is what tells the caller the upload was cancelled.
		fileVersion	= null;
		super.close();
	}

	private void save() {

		String notes = txtNotes.getText().trim();
		
		// Built from the current notes, the date, the extension of the chosen file and the current
		// user's id; the id is null and the owning file id and version number come from the
		// constructor.
		fileVersion = new StoreMessageExternalFileAttachmentVersion(null, 
				fileId, 
				versionId, 
				panelDateComponent.getDateTime(), 
				notes, 
				Utils.getFileExtension(fileToUpload), 
				user.getId());
		try {
			// If the file cannot be found, the half-built version is discarded so the caller never
			// gets it, and the dialog stays open for another try.
			fileVersion.setFile(fileToUpload);
			
			// The dialog is hidden rather than closed, so fileVersion survives for
			// getFileVersion().
			setVisible(false);
		} catch (FileNotFoundException e) {
			fileVersion = null;
			JOptionPane.showMessageDialog(this, e.getMessage());
		}
	}
}
