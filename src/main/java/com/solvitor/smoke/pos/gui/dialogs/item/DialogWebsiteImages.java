/*
 * Manages the website images of one item (type 0) or one brand (type 1) for a single e-commerce
 * site. loadImages fills the table with HBWebImage records read from the local database, using the
 * reference id and type. When images are added, they are saved through SmokeUtils.saveImage,
 * placed at the top of the table and uploaded one at a time. Toggling an image's active flag and
 * reordering by drag and drop both write straight to the database. Upload is allowed only for a
 * selected image that has no WordPress URL yet.
 */
package com.solvitor.smoke.pos.gui.dialogs.item;

import com.solvitor.modules.onlineStoreModule.TaskUploadOnlineStoreImage;
import com.solvitor.modules.removeBackgroundModule.RemoveBackgroundSettingsProfile;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.HBWebImage;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.DialogProgressBar;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.LinkedList;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

public class DialogWebsiteImages extends SMoKEDialogWithEscape implements CallbackHBTable
{
	private static final long serialVersionUID = 2488649277382185237L;

	/**
	 * Background-removal settings passed to SmokeUtils.saveImage when images are added.
	 */
	private RemoveBackgroundSettingsProfile profile = null;
	/**
	 * 0 means the dialog is for an item and 1 means it is for a brand; getReferenceId uses this to
	 * choose which id to query.
	 */
	private Integer type 			= null;
	private Integer eCommSiteId 	= null;
	private HBItem 	item 			= null;
	private Brand 	brand 			= null;

	private final HBPanel contentPanel = new HBPanel(new Object());
	private HBCheckBox chckbxActiveOnly = new HBCheckBox("Show Active Only");

	private HBButton btnToggleActive =  new HBButton("Toggle<br>Show in<br>Online<br>Store");

	private DatabaseAccessLocal db 	= SmokeUtils.getDB();
	private HBTable table;
	private final HBButton btnAddImage = new HBButton("+");
	private final HBLabel lblNewLabel = new HBLabel("Note: Drag & Drop to Adjust Display Order");
	private HBButton btnUploadToOnlineStore;





	/**
	 * Create the dialog.
	 */
	public DialogWebsiteImages(HBUser user, Integer eCommSiteId, HBItem item)
	{
		// Item variant: sets type 0 and leaves brand null.
		this(user, Integer.valueOf(0), eCommSiteId, item, null);
	}

	public DialogWebsiteImages(HBUser user, Integer eCommSiteId, Brand brand)
	{
		// Brand variant: sets type 1 and leaves item null.
		this(user, Integer.valueOf(1), eCommSiteId, null, brand);
	}

	public DialogWebsiteImages(HBUser user, Integer type, Integer eCommSiteId, HBItem item, Brand brand)
	{
		super(user);
		this.type 		= type;
		this.eCommSiteId = eCommSiteId;
		this.item 		= item;
		this.brand 		= brand;


		// Uses the profile stored in the database; if none exists, it falls back to the built-in
		// default.
		profile = SmokeUtils.getDB().removeBackgroundSettingsProfileLoadDefault();
		if(profile == null)
		{
			profile = RemoveBackgroundSettingsProfile.getDefault();
		}


		// For an item whose online store name is "Blue Mug", the title becomes "Website Images -
		// Blue Mug".
		String title = "Website Images";
		if(brand != null)
		{
			title += " - " + brand.getName();
		}
		if(item != null)
		{
			title += " - " + item.getOnlineStoreName(eCommSiteId);
		}
		setTitle(title);


		setBounds(1, 1, 950, 1000);


		contentPanel.setLayout(null);
		setContentPane(contentPanel);


		HBButton btnClose = new HBButton("Close");
		btnClose.setBounds(747, 844, 173, 99);
		contentPanel.add(btnClose);

		btnClose.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent arg0)
			{
				close();
			}
		});
		btnClose.setActionCommand("OK");

		// Pressing Enter closes the dialog.
		getRootPane().setDefaultButton(btnClose);

		{
			JScrollPane scrollPane = new JScrollPane();
			scrollPane.setBounds(20, 62, 717, 881);
			contentPanel.add(scrollPane);
			{
				HBTableMetaData metaData = HBWebImage.getMetaData(user, this, HBWebImage.MDI_BASIC);
				table = new HBTable(metaData);
				scrollPane.setViewportView(table);
			}
		}

		{
			// Starts checked, so the first load shows active images only.
			chckbxActiveOnly.setSelected(true);
			chckbxActiveOnly.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					loadImages();
				}
			});
			chckbxActiveOnly.setBounds(18, 10, 137, 23);
			contentPanel.add(chckbxActiveOnly);
		}
		{
			btnToggleActive.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					toggleActive();
				}
			});
			btnToggleActive.setBounds(747, 493, 173, 129);
			contentPanel.add(btnToggleActive);
		}
		{
			btnAddImage.setFontSize(130);
			btnAddImage.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					addImage();
				}
			});
			btnAddImage.setBounds(747, 62, 173, 173);
			contentPanel.add(btnAddImage);
		}



		lblNewLabel.setHorizontalAlignment(SwingConstants.CENTER);
		lblNewLabel.setBounds(20, 37, 375, 23);
		lblNewLabel.setFontColorToYellow();
		contentPanel.add(lblNewLabel);


		btnUploadToOnlineStore = new HBButton("Attempt<br>Upload to<br>Online<br>Store");
		// Stays disabled until a row is selected whose image has no WordPress URL.
		btnUploadToOnlineStore.setEnabled(false);
		btnUploadToOnlineStore.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				attemptUpload();
			}
		});
		btnUploadToOnlineStore.setBounds(747, 654, 173, 120);
		contentPanel.add(btnUploadToOnlineStore);
		// Runs last, after the table exists, to fill it for the first time.
		loadImages();
	}

	protected void addImage()
	{
		// A null result adds nothing to the table.
		HashMap<Integer, HBWebImage> wis = SmokeUtils.saveImage(this, eCommSiteId, profile, type, item, brand);
		if(wis != null)
		{
			for(HBWebImage wi : wis.values())
			{
				// Each new image is inserted at the top and selected before it is uploaded.
				// uploadWebImage writes its result into the selected row, so this order matters.
				table.insertRow(0, wi);
				Utils.selectFirstRow(table);

				uploadWebImage(wi);
			}
		}
	}



	protected void attemptUpload()
	{
		HBObject hbo = table.getSelectedObject();
		if(hbo == null)
		{
			JOptionPane.showMessageDialog(this, "Must select a row.");
		}
		else
		{
			HBWebImage wi = (HBWebImage)hbo;
			uploadWebImage(wi);
		}
	}

	private void uploadWebImage(HBWebImage wi)
	{
		// A dialog opened for a brand has no item, so the brand's name is used instead.
		String name = (item != null) ? item.getOnlineStoreName(eCommSiteId) : brand.getName();
		TaskUploadOnlineStoreImage t = new TaskUploadOnlineStoreImage(wi, name);
		DialogProgressBar d = new DialogProgressBar(user, t);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		// The task returns an updated image that replaces the selected row; a null result leaves
		// the row as it was.
		wi = t.getWebImage();
		if(wi != null)
		{
			table.updateSelectedRow(wi);
		}
	}





	protected void toggleActive()
	{
		HBObject hbo = table.getSelectedObject();
		if(hbo == null)
		{
			JOptionPane.showMessageDialog(this, "Must select a row.");
		}
		else
		{
			HBWebImage wi = (HBWebImage)hbo;
			// Flips the flag and saves it, then reloads. With "active only" checked, a row that
			// was just deactivated disappears from the list.
			wi.setActive(!wi.isActive());
			wi.updateOrInsert(db);

			loadImages();
		}
	}

	private void loadImages()
	{
		// An unchecked box passes null as forcePrint, and a checked box passes true.
		Boolean forcePrint = null;
		if(chckbxActiveOnly.isSelected())
		{
			forcePrint = true;
		}

		LinkedList<HBWebImage> images = db.webImageGet(null, getReferenceId(), type, forcePrint);
		table.clear();
		for(HBWebImage wi : images)
		{
			table.addRow(wi);
		}
	}

	/**
	 * Type 0 returns the item's id, type 1 returns the brand's id, and any other value returns 0.
	 */
	private Integer getReferenceId()
	{
		Integer referenceId = 0;
		if(type.intValue() == 0)
		{
			referenceId = item.getId();
		}
		else if(type.intValue() == 1)
		{
			referenceId = brand.getId();
		}
		return referenceId;
	}

	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent arg1, HBObject selectedObject, HBObject selectedCellObject)
	{
		// Toggling needs a selected row; the upload button is set only when a row is selected,
		// enabled if its image has no WordPress URL.
		btnToggleActive.setEnabled(selectedObject != null);



		if(selectedObject != null)
		{
			HBWebImage wi = (HBWebImage)selectedObject;
			btnUploadToOnlineStore.setEnabled(wi.getUrlWordPressWithWebAddress() == null);
		}
	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {	}

	/**
	 * Gives consecutive display orders, starting at 0, to the active rows in their new table order
	 * and saves each one. Inactive rows are skipped and keep their stored order. For rows A
	 * (active), B (inactive) and C (active), A gets 0, C gets 1 and B is left unchanged.
	 */
	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table)
	{
		int count = 0;
		for(HBObject hbo : table.getObjects())
		{
			HBWebImage wi = (HBWebImage)hbo;
			if(wi.isActive())
			{
				wi.setDisplayOrder(count);
				count++;
				wi.updateOrInsert(SmokeUtils.getDB());
			}
		}
	}
}
