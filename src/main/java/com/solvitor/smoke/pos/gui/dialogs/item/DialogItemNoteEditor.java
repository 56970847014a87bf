/*
 * Edits one ItemNotes record in a Swing dialog. The constructor lays out every component at fixed
 * coordinates, then load() copies the record into the fields and resolves its item and sku ids
 * through the database. The Set, Clear and Select Employee buttons open helper dialogs or
 * confirmations and keep the chosen item and sku in the item and itemSku fields. save() reads all
 * fields, writes them into the record, persists it and hides the dialog. close() drops the record
 * instead, so after the dialog hides, getItemNotes() returns the saved record or null.
 */
package com.solvitor.smoke.pos.gui.dialogs.item;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.ItemNotes;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.HBUserGlobal;
import com.solvitor.smoke.pos.gui.dialogs.tools.DialogSelectEmployeeList;
import com.solvitor.smoke.pos.gui.dialogs.tools.PanelDateComponent;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

public class DialogItemNoteEditor extends SMoKEDialogWithEscape {

	private static final long serialVersionUID = 6677016178847164984L;
	/**
	 * The record under edit. The constructor replaces null with a fresh ItemNotes, save() fills
	 * and persists it, and close() sets it to null.
	 */
	private ItemNotes itemNotes = null;
	/**
	 * Captured once at construction and used by save(). load() calls SmokeUtils.getDB() directly
	 * instead.
	 */
	private DatabaseAccessLocal db = SmokeUtils.getDB();
	private final HBPanel contentPanel = new HBPanel(new Object());
	private HBTextField txtName = new HBTextField("Name", true, 1, null, false, true);
	private HBCheckBox chckbxActive = new HBCheckBox("");
	private HBCheckBox chckbxAutoPrintOnPurchase = new HBCheckBox("");
	private JTextField txtItem;
	private JTextField txtItemSku;
	private JTextField txtAuthor;
	private HBTextField txtRating = new HBTextField(null, "Rating", 3, true, false, true);
	private HBTextField txtStartHour = new HBTextField("Start Hour", 1, 24, false, false, true);
	private HBTextField txtEndHour = new HBTextField("End Hour", 1, 24, false, false, true);
	private JTextPane txtNotes = new JTextPane();
	private PanelDateComponent expirationDate = new PanelDateComponent("Expiration Date", null, false, false, false, true);

	/**
	 * Passing null for itemNotes starts a blank record, so every field below begins empty or
	 * unchecked.
	 */
	public DialogItemNoteEditor(HBUser user, ItemNotes itemNotes) {
		super(user);
		this.itemNotes = itemNotes;
		if (this.itemNotes == null) {
			this.itemNotes = new ItemNotes();
		}
		setTitle("Item Notes");
		setBounds(100, 100, 866, 785);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		// With a null layout every component is placed only by its setBounds call. Moving or
		// resizing one means editing its coordinates by hand.
		contentPanel.setLayout(null);
		{
			HBButton btnClose = new HBButton("Close");
			btnClose.setFont(new Font("Tahoma", Font.PLAIN, 20));
			btnClose.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					close();
				}
			});
			btnClose.setActionCommand("OK");
			btnClose.setBounds(484, 665, 174, 74);
			contentPanel.add(btnClose);
			{
				// The notes text pane sits inside a scroll pane, so notes longer than the 529x253
				// area can still be read and edited.
				JScrollPane spAccess = new JScrollPane();
				spAccess.setBounds(93, 197, 529, 253);
				contentPanel.add(spAccess);
				spAccess.setViewportView(txtNotes);
			}
		}
		{
			
			txtName.setBounds(93, 11, 529, 35);
			txtName.setFont(new Font("Consolas", Font.PLAIN, 20));
			contentPanel.add(txtName);
			txtName.setColumns(10);
		}
		{
			HBButton button = new HBButton("Save");
			button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					save();
				}
			});
			button.setFont(new Font("Tahoma", Font.PLAIN, 20));
			button.setBounds(668, 665, 174, 74);
			contentPanel.add(button);
		}
		
		chckbxActive.setText("");
		chckbxActive.setBounds(93, 659, 67, 23);
		contentPanel.add(chckbxActive);
		{
			HBLabel lblName = new HBLabel("Name");
			lblName.setVerticalAlignment(SwingConstants.TOP);
			lblName.setHorizontalAlignment(SwingConstants.TRAILING);
			lblName.setBounds(16, 11, 67, 14);
			contentPanel.add(lblName);
		}
		{
			HBLabel lblItem = new HBLabel("Item");
			lblItem.setVerticalAlignment(SwingConstants.TOP);
			lblItem.setHorizontalAlignment(SwingConstants.TRAILING);
			lblItem.setBounds(16, 57, 67, 14);
			contentPanel.add(lblItem);
		}
		{
			HBLabel lblItemSku = new HBLabel("Item Sku");
			lblItemSku.setVerticalAlignment(SwingConstants.TOP);
			lblItemSku.setHorizontalAlignment(SwingConstants.TRAILING);
			lblItemSku.setBounds(16, 103, 67, 14);
			contentPanel.add(lblItemSku);
		}
		{
			HBLabel lblUser = new HBLabel("Author");
			lblUser.setVerticalAlignment(SwingConstants.TOP);
			lblUser.setHorizontalAlignment(SwingConstants.TRAILING);
			lblUser.setBounds(16, 149, 67, 14);
			contentPanel.add(lblUser);
		}
		{
			HBLabel lblNewLabel = new HBLabel("Notes");
			lblNewLabel.setVerticalAlignment(SwingConstants.TOP);
			lblNewLabel.setHorizontalAlignment(SwingConstants.TRAILING);
			lblNewLabel.setBounds(16, 197, 67, 14);
			contentPanel.add(lblNewLabel);
		}
		{
			HBLabel lblRating = new HBLabel("Rating");
			lblRating.setVerticalAlignment(SwingConstants.TOP);
			lblRating.setHorizontalAlignment(SwingConstants.TRAILING);
			lblRating.setBounds(16, 461, 67, 23);
			contentPanel.add(lblRating);
		}
		{
			HBLabel lblStartHour = new HBLabel("Start Hour");
			lblStartHour.setVerticalAlignment(SwingConstants.TOP);
			lblStartHour.setHorizontalAlignment(SwingConstants.TRAILING);
			lblStartHour.setBounds(16, 507, 67, 14);
			contentPanel.add(lblStartHour);
		}
		{
			HBLabel lblEndHour = new HBLabel("End Hour");
			lblEndHour.setVerticalAlignment(SwingConstants.TOP);
			lblEndHour.setHorizontalAlignment(SwingConstants.TRAILING);
			lblEndHour.setBounds(16, 553, 67, 14);
			contentPanel.add(lblEndHour);
		}
		{
			HBLabel lblShowUntil = new HBLabel("Show Until");
			lblShowUntil.setVerticalAlignment(SwingConstants.TOP);
			lblShowUntil.setHorizontalAlignment(SwingConstants.TRAILING);
			lblShowUntil.setBounds(16, 599, 67, 14);
			contentPanel.add(lblShowUntil);
		}
		{
			txtItem = new JTextField();
			txtItem.setEditable(false);
			txtItem.setText((String) null);
			txtItem.setFont(new Font("Consolas", Font.PLAIN, 20));
			txtItem.setColumns(10);
			txtItem.setBounds(93, 57, 529, 35);
			contentPanel.add(txtItem);
		}
		{
			txtItemSku = new JTextField();
			txtItemSku.setText((String) null);
			txtItemSku.setFont(new Font("Consolas", Font.PLAIN, 20));
			txtItemSku.setEditable(false);
			txtItemSku.setColumns(10);
			txtItemSku.setBounds(93, 103, 529, 35);
			contentPanel.add(txtItemSku);
		}
		{
			txtAuthor = new JTextField();
			txtAuthor.setText((String) null);
			txtAuthor.setFont(new Font("Consolas", Font.PLAIN, 20));
			txtAuthor.setColumns(10);
			txtAuthor.setBounds(93, 149, 529, 35);
			contentPanel.add(txtAuthor);
		}
		{
			
			txtRating.setObject(null);
			txtRating.setFont(new Font("Consolas", Font.PLAIN, 20));
			txtRating.setColumns(10);
			txtRating.setBounds(93, 461, 110, 35);
			contentPanel.add(txtRating);
		}
		{
			
			txtStartHour.setObject(null);
			txtStartHour.setFont(new Font("Consolas", Font.PLAIN, 20));
			txtStartHour.setColumns(10);
			txtStartHour.setBounds(93, 507, 110, 35);
			contentPanel.add(txtStartHour);
		}
		{
			
			txtEndHour.setObject(null);
			txtEndHour.setFont(new Font("Consolas", Font.PLAIN, 20));
			txtEndHour.setColumns(10);
			txtEndHour.setBounds(93, 553, 110, 35);
			contentPanel.add(txtEndHour);
		}
		{
			
			expirationDate.setBounds(93, 599, 352, 64);
			expirationDate.setAllowFutureDateTimes();
			contentPanel.add(expirationDate);
		}
		{
			// The label starts with another label's text but is immediately renamed, so only
			// "Active" is ever shown.
			HBLabel lblActive = new HBLabel("Show Until");
			lblActive.setText("Active");
			lblActive.setVerticalAlignment(SwingConstants.TOP);
			lblActive.setHorizontalAlignment(SwingConstants.TRAILING);
			lblActive.setBounds(16, 663, 67, 14);
			contentPanel.add(lblActive);
		}
		{
			HBButton btnSet = new HBButton("Set");
			btnSet.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					itemSet();
				}
			});
			btnSet.setBounds(632, 56, 100, 35);
			contentPanel.add(btnSet);
		}
		{
			HBButton btnClear = new HBButton("Clear");
			btnClear.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					itemClear();
				}
			});
			btnClear.setBounds(742, 56, 100, 35);
			contentPanel.add(btnClear);
		}
		{
			HBButton button_3 = new HBButton("Clear");
			button_3.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					itemSkuClear();
				}
			});
			button_3.setBounds(742, 103, 100, 35);
			contentPanel.add(button_3);
		}
		{
			HBButton button_4 = new HBButton("Set");
			button_4.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					itemSkuSet();
				}
			});
			button_4.setBounds(632, 103, 100, 35);
			contentPanel.add(button_4);
		}
		{
			HBButton btnSelectEmployee = new HBButton("Select Employee");
			btnSelectEmployee.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					employeeSelect();
				}
			});
			btnSelectEmployee.setBounds(632, 149, 210, 35);
			contentPanel.add(btnSelectEmployee);
		}
		
		
		chckbxAutoPrintOnPurchase.setBounds(93, 699, 97, 23);
		contentPanel.add(chckbxAutoPrintOnPurchase);
		{
			// HTML lets this label wrap onto two right-aligned lines inside its 67-pixel-wide
			// bounds.
			HBLabel lblNewLabel_1 = new HBLabel("<html><P ALIGN=\"right\">Auto Print<br>When Purchased</html>");
			lblNewLabel_1.setVerticalAlignment(SwingConstants.TOP);
			lblNewLabel_1.setHorizontalAlignment(SwingConstants.TRAILING);
			lblNewLabel_1.setBounds(16, 688, 67, 51);
			contentPanel.add(lblNewLabel_1);
		}
		
		// Must come last because load() writes into components that are only created above.
		load();
	}
	/**
	 * Lets the user pick exactly one employee as author and stores only that employee's display
	 * name as text. txtAuthor stays editable, so a name can also be typed by hand.
	 */
	protected void employeeSelect() {
		DialogSelectEmployeeList d = new DialogSelectEmployeeList(user, null, false, new LinkedHashMap<String, HBUserGlobal>(), null, "Who is the author?");
		d.setMaxEmployees(1);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		LinkedHashSet<HBUser> users = d.getUsersLocal();
		// A null result or any count other than one, such as a cancelled picker, leaves the
		// current author text unchanged.
		if (users != null && users.size()==1) {
			txtAuthor.setText(users.iterator().next().getName());
		}
	}
	/**
	 * Removes only the sku after a yes/no confirmation. The chosen item stays in place.
	 */
	protected void itemSkuClear() {
		String message = "<html>Are you sure you want to remove the Item Sku?";
		int fb = JOptionPane.showConfirmDialog(this, message, "Are you sure?", JOptionPane.YES_NO_OPTION);
		if (fb == JOptionPane.YES_OPTION) {
			txtItemSku.setText("");
			itemSku = null;			
		}
	}
	/**
	 * Skus are chosen from the current item, so an item must already be set before this opens the
	 * selector for it.
	 */
	protected void itemSkuSet() {
		if (item==null){
			JOptionPane.showMessageDialog(this, "Must select an item first.");
		}else {
			DialogItemSkuSelector d = new DialogItemSkuSelector(user, item, false, false, null, "Select an Item Sku");
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			ItemSku isNew = d.getSelectedItemSku();
			// A null selection means nothing was chosen, so the current sku and its text stay as
			// they were.
			if (isNew!=null) {
				itemSku = isNew;
				txtItemSku.setText(itemSku.getPackagingTypeWithQuantity());
			}
		}
	}
	/**
	 * Clears the item and, with it, any sku, since the sku was picked under that item. The extra
	 * warning line is added to the message only when a sku is currently set.
	 */
	protected void itemClear() {
		String message = "<html>Are you sure you want to remove the Item?";
		if (itemSku!=null) {
			message += "<br><br>This will also clear the Item Sku you have set.</html>";
		}
		int fb = JOptionPane.showConfirmDialog(this, message, "Are you sure?", JOptionPane.YES_NO_OPTION);
		if (fb == JOptionPane.YES_OPTION) {
			txtItem.setText("");
			item = null;
			txtItemSku.setText("");
			itemSku = null;
			
		}
	}
	/**
	 * Current selections held by the dialog. They reach itemNotes only as ids when save() runs.
	 */
	private HBItem item = null;
	private ItemSku itemSku = null;
	/**
	 * Opens the item search, passing the brand of the item already chosen, or null when none is
	 * chosen.
	 */
	protected void itemSet() {
		Integer brandId = null;
		if (item!=null) {
			brandId = item.getBrandId();
		}
		DialogFindItem d = new DialogFindItem(user, 1, brandId, 1);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		HBItem itemNew = d.getItem();
		// A cancelled search keeps the current item. Picking a new item clears any sku
		// chosen under the old one.
		if (itemNew!=null) {
			item = itemNew;
			txtItem.setText(item.getName());
			txtItemSku.setText("");
			itemSku = null;
		}
	}
	
	/**
	 * Copies the fields into itemNotes in order and persists the record. Any ExceptionSaveProblem
	 * thrown along the way, such as empty notes, stops the copy and shows its message, and the
	 * dialog stays open. Values set before that point, like the name, remain on itemNotes even
	 * though nothing was written.
	 */
	protected void save() {
		try {
			String name = txtName.validateString();
			itemNotes.setName(name);
			// With no item or sku selected, the matching id is set to null explicitly, so a
			// cleared selection also clears the saved link.
			if (item!=null) {
				itemNotes.setItemId(item.getId());
			}else {
				itemNotes.setItemId(null);
			}
			if (itemSku!=null) {
				itemNotes.setItemSkuId(itemSku.getItemSkuId());
			}else {
				itemNotes.setItemSkuId(null);
			}
			// The author is only trimmed, so an empty author is accepted.
			itemNotes.setAuthor(txtAuthor.getText().trim());
			String notes = txtNotes.getText().trim();
			// Notes are trimmed before checking, so input of only spaces, e.g. "   ", trims to
			// length 0 and is rejected.
			if (notes.length() < 1) throw new ExceptionSaveProblem("Must provide notes.");
			itemNotes.setNotes(notes);
			Double rating = txtRating.validateDouble();
			itemNotes.setRating(rating);
			Integer startHour = txtStartHour.validateInteger();
			itemNotes.setStartHour(startHour);
			Integer endHour = txtEndHour.validateInteger();
			itemNotes.setEndHour(endHour);
			// Taken as-is from the date panel with no check of its own here.
			itemNotes.setExpirationDate(expirationDate.getDateTime());
			itemNotes.setAutoPrintOnPurchase(chckbxAutoPrintOnPurchase.isSelected());
			itemNotes.setActive(chckbxActive.isSelected());
			// The dialog hides only after this call returns, so a validation failure above keeps
			// it visible for correction.
			itemNotes.updateOrInsert(db);
			setVisible(false);
		}catch (ExceptionSaveProblem ex) {
			JOptionPane.showMessageDialog(this, ex.getMessage());
		}
	}

	// Closing without saving leaves getItemNotes() returning null.
	@Override
	public void close() {
		itemNotes = null;
		setVisible(false);
	}

	/**
	 * Returns the in-progress record while the dialog is open, the saved record after save(), and
	 * null after close().
	 */
	public ItemNotes getItemNotes() {
		return itemNotes;
	}
	/**
	 * Fills the components from itemNotes. Item and sku are reloaded from the database by their
	 * stored ids, and each is looked up on its own. A sku id is therefore loaded even when no item
	 * id is stored.
	 */
	private void load() {
		txtName.setText(itemNotes.getName());
		if (itemNotes.getItemId()!=null) {
			item = SmokeUtils.getDB().itemGetFromId(itemNotes.getItemId());
			txtItem.setText(item.getName());
		}
		if (itemNotes.getItemSkuId()!=null) {
			itemSku = SmokeUtils.getDB().itemSkuGetFromId(itemNotes.getItemSkuId());
			txtItemSku.setText(itemSku.getPackagingTypeWithQuantity());
		}
		txtAuthor.setText(itemNotes.getAuthor());
		txtNotes.setText(itemNotes.getNotes());
		// Rating and the hours are written only when present. A null value leaves its field empty
		// rather than showing the text "null".
		if (itemNotes.getRating()!=null) txtRating.setText(String.valueOf(itemNotes.getRating()));
		if (itemNotes.getStartHour()!=null) txtStartHour.setText(String.valueOf(itemNotes.getStartHour()));
		if (itemNotes.getEndHour()!=null) txtEndHour.setText(String.valueOf(itemNotes.getEndHour()));
		// The stored expiration date is passed through unchanged, which may be null for a new
		// record.
		expirationDate.setDate(itemNotes.getExpirationDate());
		chckbxAutoPrintOnPurchase.setSelected(itemNotes.autoPrintOnPurchase());
		chckbxActive.setSelected(itemNotes.isActive());
		
	}
}
