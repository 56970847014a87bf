/*
 * Shows stored message groups in the left table and the messages of the selected group in the
 * right one, and lets the user add and rename groups and add, edit, send and download messages.
 * The constructor builds the absolute-positioned layout, disables every button that needs a
 * selection, then fills the group table. After that, selection events from both HBTable instances
 * arrive through the CallbackHBTable methods, which enable buttons and reload the message list.
 * All reads and writes go through the DatabaseAccessLocal held in db.
 */
package com.solvitor.smoke.pos.gui.dialogs.store;

import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.misc.fileSystem.StoreMessageExternalFileAttachment;
import com.solvitor.smoke.pos.data.misc.fileSystem.StoreMessageExternalMessageGroup;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.input.DialogTextInput;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

public class DialogStoreExternalMessages extends SMoKEDialogWithEscape implements CallbackHBTable
{
	private static final long serialVersionUID = 3292910426870025686L;
	
	/**
	 * The panel gets a null layout in buildGUI, so every child below is placed by its fixed
	 * setBounds coordinates.
	 */
	private HBPanel contentPanel = new HBPanel(new Object());

	private HBTable tableMessageGroups;
	private HBTable tableMessages;

	private DatabaseAccessLocal db = SmokeUtils.getDB();
	private HBButton btnFolderAdd = new HBButton("+");
	private HBButton btnFolderRemove = new HBButton("-");
	private HBButton btnFolderEdit = new HBButton("*");
	private HBButton btnMessageAdd = new HBButton("+");
	private HBButton btnMessageRemove = new HBButton("-");
	private HBButton btnMessageEdit = new HBButton("*");
	private HBButton btnSendMessage = new HBButton("-");
	private HBButton btnDownloadLatestAttachment = new HBButton("-");
	/**
	 * loadMessages replaces this placeholder with the selected group's name.
	 */
	private HBLabel labelMessages = new HBLabel("Select a folder...");

	/**
	 *  Create the dialog.
	 */
	public DialogStoreExternalMessages(HBUser user)
	{
		super(user);

		// Order matters: buildGUI creates both tables, and setupGUI and loadFolders would fail on
		// null tables if run before it.
		buildGUI();
		setupGUI();
		
		loadFolders();
	}

	private void buildGUI()
	{
		setTitle("Store External Messages");
		setBounds(100, 100, 1434, 794);
		contentPanel.setLayout(null);
		setContentPane(contentPanel);

		HBLabel folders = new HBLabel("Folders");
		folders.setBounds(12, 13, 306, 16);
		contentPanel.add(folders);
		folders.setFont(new Font("Tahoma", Font.BOLD, 13));

		JScrollPane scrollPane_3 = new JScrollPane();
		scrollPane_3.setBounds(12, 33, 282, 624);
		contentPanel.add(scrollPane_3);
		
		// The dialog itself is handed to the metadata, and the callbacks tell this table from
		// tableMessages by comparing getMetaDataIndex with each class's MDI_BASIC.
		tableMessageGroups = new HBTable(StoreMessageExternalMessageGroup.getMetaData(user, this, StoreMessageExternalMessageGroup.MDI_BASIC));
		scrollPane_3.setViewportView(tableMessageGroups);

		btnFolderAdd.setFont(new Font("Tahoma", Font.PLAIN, 28));
		btnFolderAdd.setBounds(12, 668, 86, 86);
		contentPanel.add(btnFolderAdd);

		btnFolderRemove.setFont(new Font("Tahoma", Font.PLAIN, 28));
		btnFolderRemove.setBounds(204, 668, 86, 86);
		contentPanel.add(btnFolderRemove);
		btnFolderRemove.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				folderRemove();
			}
		});
		btnFolderEdit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				folderEdit();
			}
		});
		btnFolderEdit.setFont(new Font("Tahoma", Font.PLAIN, 28));
		btnFolderEdit.setBounds(108, 668, 86, 86);
		contentPanel.add(btnFolderEdit);		
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(304, 75, 810, 582);
		contentPanel.add(scrollPane);

		tableMessages = new HBTable(StoreMessageExternalFileAttachment.getMetaData(user, this, StoreMessageExternalFileAttachment.MDI_BASIC));
		scrollPane.setViewportView(tableMessages);

		btnMessageAdd.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				messageAdd();
			}
		});
		btnMessageAdd.setFont(new Font("Tahoma", Font.PLAIN, 28));
		btnMessageAdd.setBounds(1124, 75, 86, 86);
		contentPanel.add(btnMessageAdd);

		btnMessageRemove.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				messageRemove();
			}
		});
		btnMessageRemove.setFont(new Font("Tahoma", Font.PLAIN, 28));
		btnMessageRemove.setBounds(1124, 269, 86, 86);
		contentPanel.add(btnMessageRemove);
		
		btnMessageEdit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				messageEdit();
			}
		});
		btnMessageEdit.setFont(new Font("Tahoma", Font.PLAIN, 28));
		btnMessageEdit.setBounds(1124, 172, 86, 86);
		contentPanel.add(btnMessageEdit);
		btnFolderAdd.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				folderAdd();
			}
		});

		labelMessages.setHorizontalAlignment(SwingConstants.CENTER);
		labelMessages.setFont(new Font("Tahoma", Font.BOLD, 30));
		labelMessages.setBounds(316, 33, 798, 37);
		contentPanel.add(labelMessages);
		btnDownloadLatestAttachment.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				download();
			}
		});
		btnDownloadLatestAttachment.setText("Download");
		btnDownloadLatestAttachment.setFont(new Font("Tahoma", Font.PLAIN, 28));
		// Send and Download start disabled and are only enabled once a row in the message table is
		// selected.
		btnDownloadLatestAttachment.setEnabled(false);
		btnDownloadLatestAttachment.setBounds(822, 668, 292, 86);
		contentPanel.add(btnDownloadLatestAttachment);
		btnSendMessage.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				sendFile();
			}
		});
		btnSendMessage.setText("Send");
		btnSendMessage.setFont(new Font("Tahoma", Font.PLAIN, 28));
		btnSendMessage.setEnabled(false);
		btnSendMessage.setBounds(520, 668, 292, 86);
		contentPanel.add(btnSendMessage);

		HBButton btnClose = new HBButton("-");
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		btnClose.setText("Close");
		btnClose.setFont(new Font("Tahoma", Font.PLAIN, 28));
		btnClose.setEnabled(false);
		btnClose.setBounds(1124, 668, 292, 86);
		contentPanel.add(btnClose);
	}
	
	private void setupGUI()
	{
		// Folder edit and remove, and all message buttons, wait for a folder selection;
		// doSomethingWhenTableIsSelected turns them on.
		btnFolderRemove.setEnabled(false);
		btnFolderEdit.setEnabled(false);
		btnMessageAdd.setEnabled(false);
		btnMessageEdit.setEnabled(false);
		btnMessageRemove.setEnabled(false);
	}

	protected void folderEdit()
	{
		StoreMessageExternalMessageGroup ff = (StoreMessageExternalMessageGroup)tableMessageGroups.getSelectedObject();
		if (ff != null)
		{
			// A gray background marks a system message group, and such groups are refused here
			// before any prompt appears.
			if (ff.makeBackgroundGray() == true)
			{
				JOptionPane.showMessageDialog(this, "Message Groups that are gray are System Message Groups and cannot be edited.");
			}
			else
			{
				DialogTextInput d = new DialogTextInput(user, "Message Group Name", "What is the new name for the message group?", ff.getName());
				d.setLocationRelativeTo(this);
				d.setVisible(true);
				String folderName = d.getText();
				// A null result from the prompt leaves the current name unchanged, but the
				// description prompt and the save still follow.
				if (folderName != null)
				{
					ff.setName(folderName);
				}

				DialogTextInput d2 = new DialogTextInput(user, "Message Group Description", "What is a description for this message group?", ff.getDescription());
				d2.setLocationRelativeTo(this);
				d2.setVisible(true);
				String description = d2.getText();
				if (description != null)
				{
					ff.setDescription(description);
				}
				// The edited group is written back and only its row is refreshed in place, instead
				// of rebuilding the whole table with loadFolders.
				db.storeMessageExternalGroupUpdateOrInsert(ff);
				tableMessageGroups.updateSelectedRow(ff);
			}
		}
	}

	protected void messageRemove()
	{
		JOptionPane.showMessageDialog(this, "Feature not available yet. Contact " + SMoKEMetaData.getSystemName() + " Support if this is functionality you desire.");
	}

	protected void folderRemove()
	{
		JOptionPane.showMessageDialog(this, "Feature not available yet. Contact " + SMoKEMetaData.getSystemName() + " Support if this is functionality you desire.");
	}

	protected void folderAdd()
	{
		// The prompt starts empty because the folder is new.
		DialogTextInput d = new DialogTextInput(user, "File Folder Name", "What is the name for the folder?", "");
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		String folderName = d.getText();
		// Only a null name stops the add; the description is not checked, so a null description is
		// passed to the constructor as is.
		if (folderName != null)
		{
			DialogTextInput d2 = new DialogTextInput(user, "File Folder Description", "What is a description for this folder?", "");
			d2.setLocationRelativeTo(this);
			d2.setVisible(true);
			String description = d2.getText();
			// The id is null because the group has not been stored yet; loadFolders then reloads
			// the list from the database so the new row appears.
			StoreMessageExternalMessageGroup ff = new StoreMessageExternalMessageGroup(null, folderName, description);
			db.storeMessageExternalGroupUpdateOrInsert(ff);
			loadFolders();
		}
	}

	protected void messageAdd()
	{
		StoreMessageExternalMessageGroup ff = (StoreMessageExternalMessageGroup)tableMessageGroups.getSelectedObject();
		if (ff != null)
		{
			// The edit dialog receives only the group id; getFile returning null means nothing is
			// saved and the list is not reloaded.
			DialogStoreExternalMessageEdit d = new DialogStoreExternalMessageEdit(user, ff.getId());
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			StoreMessageExternalFileAttachment f = d.getFile();
			if (f != null)
			{
				db.storeMessageExternalUpdateOrInsert(f);
				loadMessages();
			}
		}
	}

	protected void messageEdit()
	{
		StoreMessageExternalFileAttachment f = (StoreMessageExternalFileAttachment)tableMessages.getSelectedObject();
		if (f != null)
		{
			DialogStoreExternalMessageEdit d = new DialogStoreExternalMessageEdit(user, f);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			// Only a non-null result from the dialog leads to a save and a reload of the message
			// list.
			StoreMessageExternalFileAttachment nf = d.getFile();
			if (nf != null)
			{
				db.storeMessageExternalUpdateOrInsert(f);
				loadMessages();
			}
		}
	}

	private void loadFolders()
	{
		// The message table is cleared as well, because its rows belong to a group selection that
		// the reload discards.
		tableMessageGroups.clear();
		tableMessages.clear();
		LinkedList<StoreMessageExternalMessageGroup> messageGroups = db.storeMessageExternalGroupGetAll();
		for (StoreMessageExternalMessageGroup mg: messageGroups)
		{
			// Groups with negative ids are put at the top, each one above those before it: ids -1,
			// -2, 5 from the database end up ordered -2, -1, 5.
			if (mg.getId() < 0)
			{
				tableMessageGroups.insertRow(0, mg);
			}
			else
			{
				tableMessageGroups.addRow(mg);
			}
		}
		// This Miscellaneous row does not come from the database and is appended after every
		// reload, so it is always last; selecting it loads messages for group id -99 like any
		// other group.
		tableMessageGroups.addRow(new StoreMessageExternalMessageGroup(-99, "Miscellaneous", "Messages sent that are not part of a canned message."));
	}

	private void loadMessages()
	{
		tableMessages.clear();
		// Clearing the message table drops its selection, so the buttons that act on a selected
		// message are disabled until a new one is picked.
		btnSendMessage.setEnabled(false);
		btnDownloadLatestAttachment.setEnabled(false);
		btnMessageEdit.setEnabled(false);
		btnMessageRemove.setEnabled(false);
		StoreMessageExternalMessageGroup mg = (StoreMessageExternalMessageGroup)tableMessageGroups.getSelectedObject();
		// With no group selected, the table stays empty and the label keeps its previous text.
		if (mg != null)
		{
			labelMessages.setText(mg.getName() + " messages");
			// Rows are added in the iteration order of the returned LinkedHashMap.
			LinkedHashMap<Integer, StoreMessageExternalFileAttachment> messages = db.storeMessageExternalGetForMessageGroupId(mg.getId());
			for (StoreMessageExternalFileAttachment m: messages.values())
			{
				tableMessages.addRow(m);
			}
		}
	}

	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject)
	{
		// The two tables are told apart only by metadata index; if both MDI_BASIC constants held
		// the same value, the first branch would handle both tables.
		if (table.getMetaDataIndex() == StoreMessageExternalMessageGroup.MDI_BASIC)
		{
			// Edit and remove need a selected group that is not gray, while adding a message is
			// enabled even for a gray or missing selection, since messageAdd checks for null
			// itself.
			boolean allowEdit = (selectedObject != null && (!selectedObject.makeBackgroundGray()));
			btnFolderEdit.setEnabled(allowEdit);
			btnFolderRemove.setEnabled(allowEdit);
			btnMessageAdd.setEnabled(true);
			// Each change of group selection reloads the message list and so resets the message
			// buttons.
			loadMessages();
		}
		else if (table.getMetaDataIndex() == StoreMessageExternalFileAttachment.MDI_BASIC)
		{
			// A message selection enables all four message actions; they are disabled again by the
			// next loadMessages.
			btnMessageEdit.setEnabled(true);
			btnMessageRemove.setEnabled(true);
			btnSendMessage.setEnabled(true);
			btnDownloadLatestAttachment.setEnabled(true);
		}
	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject)
	{
		// A double-click reuses the button handlers, which read the current selection and ignore a
		// missing one.
		if (table.getMetaDataIndex() == StoreMessageExternalMessageGroup.MDI_BASIC)
		{
			folderEdit();
		}
		else if (table.getMetaDataIndex() == StoreMessageExternalFileAttachment.MDI_BASIC)
		{
			messageEdit();
		}
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table)
	{
		
	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject)
	{
		
	}

	protected void sendFile()
	{
		// After the send dialog is shown nothing is reloaded, so the message list is unchanged by
		// sending.
		StoreMessageExternalFileAttachment file = (StoreMessageExternalFileAttachment)tableMessages.getSelectedObject();
		if (file != null)
		{
			DialogStoreExternalMessageSend d = new DialogStoreExternalMessageSend(user, file);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
		}
	}

	protected void download()
	{
		StoreMessageExternalFileAttachment file = (StoreMessageExternalFileAttachment)tableMessages.getSelectedObject();
		if (file != null)
		{
			// The folder chooser starts from data/temp, resolved against the working directory.
			File f = new File("./data/temp/");
			f = Utils.fileChooseSelectFolder(this, "Select a folder?", f.getAbsolutePath());
			// A null from the chooser means no folder was picked, and nothing is downloaded.
			if (f != null)
			{
				// The target file is the chosen folder plus the name from getActualName, and only
				// the latest version's id is fetched into it.
				f = new File(f.getAbsolutePath() + "/" + StoreMessageExternalFileAttachment.getActualName(file));
				boolean success = SmokeUtils.getDB().storeMessageExternalAttachmentGetActualFile(file.getLatestVersion().getId(), f);
				// When the fetch reports failure, no message is shown and the method simply
				// returns.
				if (success == true)
				{
					String[] buttons = {"Open file location", "Open file", "Both", "Neither"};
					// rc is the index into buttons, with "Open file" preselected: 0 opens the
					// folder, 1 the file, 2 both; "Neither" (3) and closing the dialog (-1) match
					// no branch and do nothing.
					int rc = JOptionPane.showOptionDialog(this, "What would you like to do?", "?", JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, buttons, buttons[1]);
					if (rc == 0)
					{
						Utils.navigateToAFolderInFileSystem(f.getParent());
					}
					else if (rc == 1)
					{
						Utils.openAFileWithSystemDefaultProgram(f);
					}
					else if (rc == 2)
					{
						Utils.navigateToAFolderInFileSystem(f.getParent());
						Utils.openAFileWithSystemDefaultProgram(f);
					}
				}
			}
		}
	}
}
