/*
 * Shows a window that lists Instagram scheduled posts from the database in a table, with buttons
 * to add, edit, remove and duplicate posts and a side panel with the selected post's details. The
 * constructor builds the fixed-position layout, adds the image label, fills the table, then sets
 * the buttons. Each action writes to the database or opens the editor dialog, then calls
 * loadScheduledPosts with the id to reselect. Table callbacks refresh the detail panel and button
 * states whenever the selection changes.
 */
package com.solvitor.modules.instagramModule.gui;

import com.solvitor.modules.instagramModule.data.InstagramScheduledPost;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.tools.ShareDriveFactory;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;

public class DialogInstagramScheduledPosts extends SMoKEDialogWithEscape implements CallbackHBTable {

	/**
	 * Opens the window on its own, using the user returned by SystemAccess.getSolvitorBAEUser.
	 */
	public static void main (String ...strings){
		new DialogInstagramScheduledPosts((HBUser) SystemAccess.getSolvitorBAEUser()).setVisible(true);;
	}


	private static final long serialVersionUID = -8057716199912908148L;

	/**
	 * Fallback image for the detail panel; it stays null if the image cannot be loaded, and
	 * applyImage then clears the picture.
	 */
	private ImageIcon instagramLogo 			= null;
	private HBPanel panelScheduledPost				= new HBPanel("Scheduled Post Details");
	private JTextArea txtCaption					= new JTextArea();

	/**
	 * Starts ticked, so the first load and every reload pass true as the first argument to
	 * instagramScheduledPostsGet until the user unticks it.
	 */
	private HBCheckBox chckbxOnlyThoseNotPosted 	= new HBCheckBox("Only those not yet posted");

	private HBTable tableScheduledPost;
	private HBButton btnScheduledPostEdit 		= new HBButton("Edit");
	private HBButton btnScheduledPostRemove		= new HBButton("Remove");
	private HBButton btnScheduledPostAdd			= new HBButton("Add");
	private HBButton btnScheduledPostDuplicate	= new HBButton("Duplicate");

	private HBLabel lblScheduledTime				= new HBLabel();
	private HBLabel lblName							= new HBLabel();
	private JLabel lblProfilePic 					= new JLabel();


	private HBPanel contentPane;
	/**
	 * Matches the 567 by 567 bounds of the image label, so scaled images fill it.
	 */
	private static final int RESIZE_TO 		= 567;
	private Border border = BorderFactory.createLineBorder(Color.WHITE,5);


	/**
	 * The order matters: buildGUI creates the table and gives the detail panel a null layout,
	 * which setupGUI's absolute bounds and loadScheduledPosts both need; updateButtons runs last
	 * so the button states match the loaded selection.
	 */
	public DialogInstagramScheduledPosts(HBUser user) {
		super(user);
		buildGUI();
		setupGUI();
		loadScheduledPosts(null);
		updateButtons();
	}

	/**
	 * Replaces the image label created with the field and adds the new one to the detail panel, so
	 * applyImage later changes this instance.
	 */
	private void setupGUI() {
		instagramLogo = ShareDriveFactory.getImageIcon("./data/images/misc/ig.png");
		if (instagramLogo != null){
			Utils.scaleImage(instagramLogo, RESIZE_TO, RESIZE_TO, true);
			lblProfilePic = new JLabel(instagramLogo, SwingConstants.CENTER);
		}else{
			lblProfilePic = new JLabel();
		}
		lblProfilePic.setBorder(border);
		lblProfilePic.setBounds(23, 80, 567, 567);
		this.panelScheduledPost.add(lblProfilePic);
		lblProfilePic.setHorizontalAlignment(SwingConstants.CENTER);
	}


	/**
	 * Every component is placed with absolute pixel bounds, because the content pane and the
	 * detail panel both use a null layout.
	 */
	private void buildGUI(){
		this.setTitle("Instagram Scheduled Posts");
		setBounds(0, 0, 1900, 983);
		contentPane = new HBPanel(new Object());
		contentPane.setLayout(null);
		setContentPane(contentPane);

		HBButton btnClose = new HBButton("Close");
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});

		btnClose.setFont(new Font("Tahoma", Font.PLAIN, 28));
		btnClose.setBounds(20, 862, 1844, 67);
		contentPane.add(btnClose);

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(20, 49, 1062, 802);
		contentPane.add(scrollPane);

		// The table is built from the MDI_BASIC metadata with this dialog as its callback, which
		// is how the doSomethingWhen methods below are reached.
		HBTableMetaData data = InstagramScheduledPost.getMetaData(user, this, InstagramScheduledPost.MDI_BASIC);

		tableScheduledPost = new HBTable(data);
		scrollPane.setViewportView(tableScheduledPost);

		// Remembers the selected post's id before reloading so that post is selected again under
		// the new filter.
		chckbxOnlyThoseNotPosted.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Integer id = null;
				HBObject hbo = tableScheduledPost.getSelectedObject();
				if (hbo != null){
					id = hbo.getId();
				}
				loadScheduledPosts(id);
			}
		});
		chckbxOnlyThoseNotPosted.setBounds(20, 19, 225, 23);
		contentPane.add(chckbxOnlyThoseNotPosted);
		chckbxOnlyThoseNotPosted.setSelected(true);

		panelScheduledPost.setBounds(1250, 49, 614, 802);
		contentPane.add(panelScheduledPost);
		panelScheduledPost.setLayout(null);

		JScrollPane scrollPane_3 = new JScrollPane();
		scrollPane_3.setBounds(23, 658, 567, 121);
		panelScheduledPost.add(scrollPane_3);

		txtCaption.setWrapStyleWord(true);
		txtCaption.setLineWrap(true);
		txtCaption.setEditable(false);
		scrollPane_3.setViewportView(txtCaption);

		lblName.setVerticalAlignment(SwingConstants.TOP);
		lblName.setHorizontalAlignment(SwingConstants.CENTER);
		lblName.setFontSize(18);
		lblName.setBounds(23, 30, 567, 25);
		panelScheduledPost.add(lblName);

		lblScheduledTime.setVerticalAlignment(SwingConstants.TOP);
		lblScheduledTime.setHorizontalAlignment(SwingConstants.CENTER);
		lblScheduledTime.setFontSize(18);
		lblScheduledTime.setBounds(23, 55, 567, 25);
		panelScheduledPost.add(lblScheduledTime);
		lblProfilePic.setHorizontalAlignment(SwingConstants.CENTER);

		btnScheduledPostAdd.setBounds(1092, 49, 148, 70);
		contentPane.add(btnScheduledPostAdd);

		btnScheduledPostRemove.setBounds(1092, 211, 148, 70);
		contentPane.add(btnScheduledPostRemove);

		btnScheduledPostDuplicate.setBounds(1092, 292, 148, 70);
		contentPane.add(btnScheduledPostDuplicate);

		btnScheduledPostEdit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				scheduledPostEdit();
			}
		});

		btnScheduledPostEdit.setBounds(1092, 130, 148, 70);
		contentPane.add(btnScheduledPostEdit);

		btnScheduledPostAdd.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				scheduledPostAdd();
			}
		});

		btnScheduledPostRemove.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				scheduledPostRemove();
			}
		});

		btnScheduledPostDuplicate.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				scheduledPostDuplicate();
			}
		});
	}


	/**
	 * Clears and refills the table, then selects the row whose id equals the given id. With ids 7,
	 * 9 and 12 and id 9, indexToSelect becomes 1. A null id selects nothing and shows no message,
	 * because equals(null) is false and the message step is skipped.
	 */
	private void loadScheduledPosts(Integer id) {
		Utils.setWaitCursor(this);
		tableScheduledPost.clear();
		Integer indexToSelect = null;
		LinkedList<InstagramScheduledPost>posts = SmokeUtils.getDB().instagramScheduledPostsGet(chckbxOnlyThoseNotPosted.isSelected(), false);
		int index = 0;
		for (InstagramScheduledPost isp : posts){
			this.tableScheduledPost.addRow(isp);
			if (isp.getId().equals(id)){
				indexToSelect = index;
			}
			index++;
		}

		// The message only appears when a specific post was asked for but the current filter left
		// it out.
		if (id != null){
			if (indexToSelect != null){
				Utils.selectRow(this.tableScheduledPost, indexToSelect);
			}else{
				JOptionPane.showMessageDialog(this, "Updated post is not showing in list due to your filters. Check the date range.");
			}
		}
		Utils.setDefaultCursor(this);
	}

	/**
	 * Only posts whose post pk is null can be deleted. With three selected posts, one of them
	 * already posted, canDelete is 2 and alreadyPosted is 1, so the prompt asks about 2 posts and
	 * notes 1. Deletion runs per post id, and then the reload is given no id to reselect.
	 */
	protected void scheduledPostRemove() {
		LinkedList<HBObject> hbos = this.tableScheduledPost.getSelectedObjects();
		if (hbos != null && hbos.size() != 0){
			int canDelete	 	= 0;
			int alreadyPosted 	= 0;
			for (HBObject hbo : hbos){
				InstagramScheduledPost isp = (InstagramScheduledPost)hbo;
				if (isp.getPostPk() == null){
					canDelete++;
				}else{
					alreadyPosted++;
				}
			}
			if (canDelete == 0){
				JOptionPane.showMessageDialog(this, "<html>All of these posts have already been posted.<br><br>Cannot delete them once they are posted.");
			}else{
				String m = "<html>Are you sure you want to delete " + canDelete + " scheduled posts?";
				if (alreadyPosted > 0){
					m = m + "<br><br>Note: " + alreadyPosted + " posts have already been posted and will not be deleted.";
				}
				int fb = JOptionPane.showConfirmDialog(this, m, "Delete?", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
				if (fb == JOptionPane.YES_OPTION){
					for (HBObject hbo : hbos){
						InstagramScheduledPost isp = (InstagramScheduledPost)hbo;
						// Checks the same condition again, so posts that have already been posted
						// are skipped even though they are still in the selection.
						if (isp.getPostPk() == null){
							SmokeUtils.getDB().executeUpdateOrDelete("delete from instagramscheduledpost where id = " + isp.getId());
						}
					}
					loadScheduledPosts(null);
				}
			}
		}else{
			JOptionPane.showMessageDialog(this, "Must select a post.");
		}
	}

	/**
	 * Copies name, description, media path and type, caption and both hashtag lists from the
	 * selected post, sets the current user's id, and leaves the id and the other arguments null.
	 * The copy is inserted before the editor opens, so the editor works on a stored record.
	 */
	protected void scheduledPostDuplicate() {
		HBObject hbo = tableScheduledPost.getSelectedObject();
		if (hbo == null){
			JOptionPane.showMessageDialog(this, "Must select a post.");
		}else{
			InstagramScheduledPost originalISP = (InstagramScheduledPost)hbo;
			InstagramScheduledPost isp = new InstagramScheduledPost(null, originalISP.getName(), originalISP.getDescription(), originalISP.getPathToMedia(), originalISP.getMediaType(), originalISP.getCaption(),
																	null, user.getId(), null, originalISP.getHashTagListAppendAsString(), originalISP.getHashTagListFollowUpAsString());
			isp.updateOrInsert(SmokeUtils.getDB());
			DialogInstagramScheduledPostsEditor d = new DialogInstagramScheduledPostsEditor(user, isp);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			// Runs once setVisible returns and reselects the post that the editor holds.
			loadScheduledPosts(d.getScheduledPost().getId());
		}
	}

	/**
	 * A cancelled input dialog returns null and creates nothing, but an empty name still creates a
	 * post.
	 */
	protected void scheduledPostAdd() {
		String input = JOptionPane.showInputDialog("What is the name for this post?");
		if (input != null){
			InstagramScheduledPost isp = new InstagramScheduledPost(input, user.getId());
			isp.updateOrInsert(SmokeUtils.getDB());
			// scheduledPostEdit reads the table's current selection, so this reload has to select
			// the new post before the edit step runs.
			loadScheduledPosts(isp.getId());
			scheduledPostEdit();
		}
	}

	/**
	 * Shared by the Edit button, a double click and the add flow; it always edits whichever row is
	 * selected in the table.
	 */
	private void scheduledPostEdit() {
		HBObject hbo = tableScheduledPost.getSelectedObject();
		if (hbo == null){
			JOptionPane.showMessageDialog(this, "Must select a post.");
		}else{
			InstagramScheduledPost isp = (InstagramScheduledPost)hbo;
			DialogInstagramScheduledPostsEditor d = new DialogInstagramScheduledPostsEditor(user, isp);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			loadScheduledPosts(d.getScheduledPost().getId());
		}
	}


	/**
	 * Add stays enabled at all times; the other three buttons and the detail panel depend on
	 * whether a row is selected.
	 */
	private void updateButtons(){
		boolean listSelected = tableScheduledPost.getSelectedObject() != null;
		btnScheduledPostRemove.setEnabled(listSelected);
		btnScheduledPostEdit.setEnabled(listSelected);
		btnScheduledPostDuplicate.setEnabled(listSelected);
		panelScheduledPost.setVisible(listSelected);
	}

	/**
	 * Single clicks and drag and drop do nothing here.
	 */
	@Override public void		doSomethingWhenTableIsSingleClicked							(HBTable table, 				MouseEvent mouseEvent, 						HBObject selectedObject){}
	@Override public void 		doSomethingWhenDragAndDropIsCompletedOnTable				(HBTable table){}

	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject){
		// Only a table built from MDI_BASIC metadata updates the detail panel, but the button
		// states are refreshed for any table.
		if (table.getMetaDataIndex() == InstagramScheduledPost.MDI_BASIC){
			load(selectedObject);
		}
		updateButtons();
	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		scheduledPostEdit();
	}

	/**
	 * Clears all three fields first, so a null selection leaves the panel blank rather than
	 * showing the previous post. The caption area shows getPost, not getCaption.
	 */
	private void load(HBObject selectedObject){
		txtCaption.setText("");
		lblName.setText("");
		lblScheduledTime.setText("");
		if (selectedObject != null){
			InstagramScheduledPost isp = (InstagramScheduledPost)selectedObject;
			lblName.setText(isp.getName());
			if (isp.getDateTime() != null){
				// The scheduled time is formatted from its millisecond value. A post with no time
				// shows a placeholder instead.
				lblScheduledTime.setText(Constants.TIME_FORMAT_FULL_DATE_AND_TIME_HUMAN_READABLE.format(isp.getDateTime().getMillis()));
			}else{
				lblScheduledTime.setText("Not Scheduled Yet");
			}
			applyImage(isp.getPathToMedia());
			txtCaption.setText(isp.getPost());
		}
	}

	/**
	 * Scales the media file to 567 by 567 when it loads. A null path or an image that fails to
	 * load falls back to the Instagram logo.
	 */
	private void applyImage(String path){
		if (path != null){
			ImageIcon picture = ShareDriveFactory.getImageIcon(path);
			if (picture != null){
				picture = Utils.scaleImage(picture, RESIZE_TO, RESIZE_TO, true);
				lblProfilePic.setIcon(picture);
			}else{
				lblProfilePic.setIcon(instagramLogo);
			}
		}else{
			lblProfilePic.setIcon(instagramLogo);
		}
	}

}
