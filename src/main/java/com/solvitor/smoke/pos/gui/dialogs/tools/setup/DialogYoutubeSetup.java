/*
 * Lists YouTube video records from the local database in a table and lets the user add, edit or
 * delete them. The "+" and "*" buttons, and a double-click on a row, open
 * DialogYouTubeVideoEditor. After its setVisible call returns, the dialog reads getVideo() and
 * rebuilds the table only when that result is non-null. The "Active Only" checkbox and every
 * change go through updateList, which reloads all rows from the database. Closing refreshes
 * SMoKEMetaData's video list before the normal close, so the rest of the program sees the edits
 * made here.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.setup;

import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.tools.YoutubeVideo;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.DialogYouTubeVideoEditor;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.LinkedList;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;

public class DialogYoutubeSetup extends SMoKEDialogWithEscape implements CallbackHBTable {

	private static final long serialVersionUID = 5643471893494914926L;
	private final HBPanel contentPanel = new HBPanel(new Object());
	
	/**
	 * The same database handle serves both the delete statement and the list query.
	 */
	private DatabaseAccessLocal db = SmokeUtils.getDB();

	private HBTable table;
	/**
	 * updateList reads this checkbox on every reload; the constructor turns it on before the first
	 * load.
	 */
	private HBCheckBox chckbxActiveOnly = new HBCheckBox("Active Only");

	/**
	 * Create the dialog.
	 */
	public DialogYoutubeSetup(HBUser user) {
		super(user);
		setTitle("YouTube Videos");
		setBounds(100, 100, 1047, 664);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		// With a null layout every component is placed by its setBounds pixels, so resizing the
		// dialog does not reflow anything.
		contentPanel.setLayout(null);
		
		HBButton doneButton = new HBButton("Close");
		
		doneButton.setFont(HBLNFSettings.FONT_24);

		doneButton.setBounds(827, 551, 202, 73);
		contentPanel.add(doneButton);

		doneButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogYoutubeSetup.this.close();
			}
		});
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(11, 44, 927, 496);
		contentPanel.add(scrollPane);
		
		// Passing this dialog as the callback routes table selection and click events back to the
		// doSomething methods below.
		table = new HBTable(YoutubeVideo.getMetaData(user,this,YoutubeVideo.MDI_BASIC));
		scrollPane.setViewportView(table);
		
		HBLabel lblBackorders = new HBLabel("YouTube Videos for Progress Bar");
		lblBackorders.setFont(new Font("Tahoma", Font.PLAIN, 18));
		lblBackorders.setHorizontalAlignment(SwingConstants.CENTER);
		lblBackorders.setBounds(11, 11, 1030, 22);
		contentPanel.add(lblBackorders);
		
		HBButton button = new HBButton("+");
		button.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				videoNew();
			}
		});
		button.setBounds(948, 44, 81, 81);
		contentPanel.add(button);
		
		HBButton button_1 = new HBButton("*");
		button_1.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				videoEdit();
			}
		});
		button_1.setBounds(948, 136, 81, 81);
		contentPanel.add(button_1);
		
		HBButton button_2 = new HBButton("-");
		button_2.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				videoRemove();
			}
		});
		button_2.setBounds(948, 228, 81, 81);
		contentPanel.add(button_2);
		
		chckbxActiveOnly.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateList();
			}
		});
		chckbxActiveOnly.setSelected(true);
		chckbxActiveOnly.setBounds(11, 14, 137, 22);
		contentPanel.add(chckbxActiveOnly);
		
		// Initial fill; because the checkbox is already selected, the first list holds only active
		// videos.
		updateList();
	}
	/**
	 * Asks for confirmation and then deletes the selected video's row by id. With no selection it
	 * only shows a message.
	 */
	protected void videoRemove() {
		HBObject hbo = table.getSelectedObject();
		if (hbo != null) {
			int fb = JOptionPane.showConfirmDialog(this, "<html>Are you sure you want to delete it?<br><br>You can also just set it to inactive.</html>", "Are you sure?", JOptionPane.YES_NO_OPTION);
			if (fb == JOptionPane.YES_OPTION) {
				YoutubeVideo video = (YoutubeVideo) hbo;
				// The table is not edited directly; updateList rebuilds it from the database after
				// the delete.
				db.executeUpdateOrDelete("delete from youtube where id = " + video.getId());
				updateList();
			}
		} else {
			JOptionPane.showMessageDialog(this, "Must select a row.");
		}
	}
	/**
	 * Opens the editor on the selected video and reloads the list only if the editor returns a
	 * non-null video. A null result leaves the table as it was.
	 */
	protected void videoEdit() {
		HBObject hbo = table.getSelectedObject();
		if (hbo != null) {
			YoutubeVideo video = (YoutubeVideo) hbo;
			DialogYouTubeVideoEditor d = new DialogYouTubeVideoEditor(user,video);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			YoutubeVideo updatedVideo = d.getVideo();
			if (updatedVideo != null) {
				updateList();
			}
		} else {
			JOptionPane.showMessageDialog(this, "Must select a row.");
		}
	}
	protected void videoNew() {
		// A null video tells the editor to start a new record instead of editing one.
		DialogYouTubeVideoEditor d = new DialogYouTubeVideoEditor(user,null);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		YoutubeVideo updatedVideo = d.getVideo();
		if (updatedVideo != null) {
			updateList();
		}
	}
	private void updateList() {
		// The filter is true when the box is checked and null when it is not; false is never
		// passed.
		Boolean activeFilter = null;
		if (chckbxActiveOnly.isSelected()) activeFilter = true;
		LinkedList<YoutubeVideo> videos = db.youtubeVideosGetAll(activeFilter);
		// Clearing first keeps rows from being duplicated on each reload.
		table.clear();
		for (YoutubeVideo v : videos) {
			table.addRow(v);
		}
	}
	
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject,
			HBObject selectedCellObject) {
	}
	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent,
			HBObject selectedObject) {
	}
	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		// A double-click behaves the same as the "*" button.
		videoEdit();
	}
	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
	}
	@Override
	public void close() {
		// Runs before super.close() so the shared video list is refreshed even when nothing
		// changed.
		SMoKEMetaData.reloadYoutubeVideos();
		super.close();
	}
}
