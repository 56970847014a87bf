/*
 * A Swing dialog that edits one reorder alert object in place. The constructor lays out a
 * fixed-position form and ends by calling load, which copies the alert's fields into the controls.
 * Save and Test both run updateItemReorderAlert, which validates the form and writes it back onto
 * that same alert. Save then persists the alert and hides the dialog; Test hands it to the alert
 * check. The purchase-order sku and company are kept as two nullable ids, filled by load or by the
 * selector dialogs. Close clears the alert reference, so getItemReorderAlert returns null after a
 * cancel and the edited alert after a successful save.
 */
package com.solvitor.smoke.pos.gui.dialogs.item;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.inventory.Company;
import com.solvitor.smoke.pos.data.item.ItemReorderAlert;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

public class DialogItemReorderAlertEditor extends SMoKEDialogWithEscape {
	private static final long serialVersionUID = -8937735660027161564L;
	/**
	 * Edited directly by updateItemReorderAlert. It is set to null only by close, and that null is
	 * how callers detect a cancel through getItemReorderAlert.
	 */
	private ItemReorderAlert itemReorderAlert = null;
	private DatabaseAccessLocal db = SmokeUtils.getDB();
	private final HBPanel contentPanel = new HBPanel(new Object());
	private JTextField txtBrand;
	private JTextField txtItem;
	private HBTextField txtQuantity = new HBTextField("Quantity", 1, null, true, false, true);
	private JTextPane txtMessage = new JTextPane();
	private JTextPane txtNotes = new JTextPane();
	private HBCheckBox chckbxActive = new HBCheckBox("");
	private HBCheckBox chckbxSendTextMessage = new HBCheckBox("Send Text Message");
	private HBCheckBox chckbxSendSystemMessage = new HBCheckBox("Send System Message");
	private HBCheckBox chckbxSendEmail = new HBCheckBox("Send Email");
	private HBCheckBox chckbxBuildPo = new HBCheckBox("Build Purchase Order");
	private HBCheckBox chckbxAutosendPurchaseOrder = new HBCheckBox("Auto-send Purchase Order");
	/**
	 * Its fourth argument reads the Build Purchase Order box at field initialization, before load
	 * sets that box, so the field does not follow later changes to the box.
	 */
	private HBTextField txtPOQuantity = new HBTextField("Purchase Order Quantity", 1, null, chckbxBuildPo.isSelected(), false, true);
	private HBLabel lblItemSku = new HBLabel("");
	private HBLabel lblCompany = new HBLabel("");
	private HBButton btnSetItemSku = new HBButton("Set Item Sku");
	private HBButton btnSetCompany = new HBButton("Set Company");
	private JTextPane txtPONotes = new JTextPane();
	

	public DialogItemReorderAlertEditor(HBUser user, ItemReorderAlert itemReorderAlert) {
		super(user);
		this.itemReorderAlert = itemReorderAlert;
		// Checked before any layout work, because load at the end of the constructor reads from
		// the alert on every line.
		if(this.itemReorderAlert==null){throw new NullPointerException("Item Reorder Alert is null. Contact Support! Error IRA-4318");}
		setTitle("Item Reorder Alert");
		setBounds(100, 100, 1256, 787);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		// With a null layout, every component below is placed only by its setBounds call, and
		// resizing the dialog does not move or reflow anything.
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
			btnClose.setBounds(882, 673, 174, 74);
			contentPanel.add(btnClose);
		}
		
		JScrollPane spNotes = new JScrollPane();
		spNotes.setBounds(703, 36, 537, 253);
		contentPanel.add(spNotes);
		txtNotes.setFont(new Font("Consolas", Font.PLAIN, 20));
		spNotes.setViewportView(txtNotes);
		
		HBButton button = new HBButton("Save");
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				save();
			}
		});
		button.setFont(new Font("Tahoma", Font.PLAIN, 20));
		button.setBounds(1066, 673, 174, 74);
		contentPanel.add(button);
		
		
		chckbxActive.setBounds(83, 7, 25, 23);
		contentPanel.add(chckbxActive);
		
		HBLabel lblItem = new HBLabel("Item");
		lblItem.setVerticalAlignment(SwingConstants.TOP);
		lblItem.setHorizontalAlignment(SwingConstants.RIGHT);
		lblItem.setBounds(10, 82, 67, 14);
		contentPanel.add(lblItem);
		
		HBLabel lblBrand = new HBLabel("Brand");
		lblBrand.setVerticalAlignment(SwingConstants.TOP);
		lblBrand.setHorizontalAlignment(SwingConstants.RIGHT);
		lblBrand.setBounds(10, 36, 67, 14);
		contentPanel.add(lblBrand);
		
		HBLabel lblNotes = new HBLabel("<html><P ALIGN=\"right\">Internal<br>Store<br>Notes</html>");
		lblNotes.setVerticalAlignment(SwingConstants.TOP);
		lblNotes.setHorizontalAlignment(SwingConstants.RIGHT);
		lblNotes.setBounds(626, 36, 67, 60);
		contentPanel.add(lblNotes);
		
		HBLabel lblQuantity = new HBLabel("Quantity");
		lblQuantity.setVerticalAlignment(SwingConstants.TOP);
		lblQuantity.setHorizontalAlignment(SwingConstants.RIGHT);
		lblQuantity.setBounds(10, 126, 67, 23);
		contentPanel.add(lblQuantity);
		
		txtItem = new JTextField();
		txtItem.setEditable(false);
		txtItem.setFont(new Font("Consolas", Font.PLAIN, 20));
		txtItem.setColumns(10);
		txtItem.setBounds(87, 82, 529, 35);
		contentPanel.add(txtItem);
		
		txtBrand = new JTextField();
		txtBrand.setFont(new Font("Consolas", Font.PLAIN, 20));
		txtBrand.setEditable(false);
		txtBrand.setColumns(10);
		txtBrand.setBounds(87, 36, 529, 35);
		contentPanel.add(txtBrand);
		
	
		txtQuantity.setFont(new Font("Consolas", Font.PLAIN, 20));
		txtQuantity.setColumns(10);
		txtQuantity.setBounds(87, 126, 110, 35);
		contentPanel.add(txtQuantity);
		
		JScrollPane spMessage = new JScrollPane();
		spMessage.setBounds(87, 172, 529, 117);
		contentPanel.add(spMessage);
		txtMessage.setFont(new Font("Consolas", Font.PLAIN, 20));
		spMessage.setViewportView(txtMessage);
		
		HBLabel lblMessage = new HBLabel("<html><P ALIGN=\"right\">Message<br>for Alert</html>");
		lblMessage.setVerticalAlignment(SwingConstants.TOP);
		lblMessage.setHorizontalAlignment(SwingConstants.RIGHT);
		lblMessage.setBounds(10, 172, 67, 45);
		contentPanel.add(lblMessage);
		
		Utils.highlightContentsWhenGainingFocusListener(txtQuantity);
		
		HBPanel panelPurchaseOrder = new HBPanel("Purchase Order Options", true);
		panelPurchaseOrder.setBounds(83, 421, 533, 326);
		contentPanel.add(panelPurchaseOrder);
		panelPurchaseOrder.setLayout(null);
		
		// Each click on the box goes through buildPOSelected, which enables or disables the
		// dependent purchase-order controls.
		chckbxBuildPo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				buildPOSelected();
			}
		});
		chckbxBuildPo.setBounds(20, 24, 181, 23);
		panelPurchaseOrder.add(chckbxBuildPo);
		
		
		chckbxAutosendPurchaseOrder.setBounds(40, 50, 193, 23);
		panelPurchaseOrder.add(chckbxAutosendPurchaseOrder);
		
		lblItemSku.setBounds(118, 80, 220, 23);
		panelPurchaseOrder.add(lblItemSku);
		
		HBLabel label_1 = new HBLabel("Item Sku:");
		label_1.setHorizontalAlignment(SwingConstants.RIGHT);
		label_1.setBounds(40, 80, 68, 23);
		panelPurchaseOrder.add(label_1);
		
		
		btnSetItemSku.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setItemSku();
			}
		});
		btnSetItemSku.setFontSize(12);
		btnSetItemSku.setBorderWidth(2);
		btnSetItemSku.setBounds(348, 80, 170, 23);
		panelPurchaseOrder.add(btnSetItemSku);
		
		HBLabel lblQuantity_1 = new HBLabel("Quantity:");
		lblQuantity_1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblQuantity_1.setBounds(40, 114, 68, 23);
		panelPurchaseOrder.add(lblQuantity_1);
		
		
		txtPOQuantity.setText("0");
		txtPOQuantity.setFont(new Font("Consolas", Font.PLAIN, 20));
		txtPOQuantity.setColumns(10);
		txtPOQuantity.setBounds(118, 117, 110, 23);
		panelPurchaseOrder.add(txtPOQuantity);
		
		HBLabel lblCompanyLabel = new HBLabel("Company:");
		lblCompanyLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblCompanyLabel.setBounds(40, 148, 68, 23);
		panelPurchaseOrder.add(lblCompanyLabel);
		
		
		lblCompany.setBounds(118, 148, 220, 23);
		panelPurchaseOrder.add(lblCompany);
		
		
		btnSetCompany.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setCompany();
			}
		});
		btnSetCompany.setFontSize(12);
		btnSetCompany.setBorderWidth(2);
		btnSetCompany.setBounds(348, 148, 170, 23);
		panelPurchaseOrder.add(btnSetCompany);
		
		HBLabel label_2 = new HBLabel("<html><P ALIGN=\"right\">Purchase<br>Order<br>Notes</html>");
		label_2.setVerticalAlignment(SwingConstants.TOP);
		label_2.setHorizontalAlignment(SwingConstants.RIGHT);
		label_2.setBounds(40, 182, 67, 51);
		panelPurchaseOrder.add(label_2);
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(118, 181, 400, 134);
		panelPurchaseOrder.add(scrollPane);
		txtPONotes.setFont(new Font("Consolas", Font.PLAIN, 20));
		scrollPane.setViewportView(txtPONotes);
		// The purchase-order notes pane starts empty, and load does not fill it.
		txtPONotes.setText(null);
		
		
		HBPanel panelAlerts = new HBPanel("Alert Options", true);
		panelAlerts.setBounds(83, 300, 212, 110);
		contentPanel.add(panelAlerts);
		panelAlerts.setLayout(null);
		
		
		chckbxSendEmail.setBounds(21, 75, 127, 23);
		panelAlerts.add(chckbxSendEmail);
		
		
		chckbxSendSystemMessage.setBounds(21, 49, 158, 23);
		panelAlerts.add(chckbxSendSystemMessage);
		
		
		chckbxSendTextMessage.setBounds(21, 23, 158, 23);
		panelAlerts.add(chckbxSendTextMessage);
		
		HBLabel label = new HBLabel("Active");
		label.setHorizontalAlignment(SwingConstants.RIGHT);
		label.setBounds(10, 7, 67, 23);
		contentPanel.add(label);
		
		HBButton button_1 = new HBButton("Test<br>Reorder<br>Alert");
		button_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				testReorderAlert();
			}
		});
		button_1.setFont(new Font("Tahoma", Font.PLAIN, 20));
		button_1.setActionCommand("OK");
		button_1.setBounds(628, 673, 174, 74);
		contentPanel.add(button_1);
		// Runs last so that every control it writes to already exists.
		load();
	}
	
	/**
	 * The form values are written into the alert before the check runs, so the check sees unsaved
	 * edits. The alert held here stays modified even if Save is never pressed. If validation
	 * fails, a message is shown and the check is skipped.
	 */
	protected void testReorderAlert() {
		try{
			updateItemReorderAlert();
			ItemReorderAlert.check(user,itemReorderAlert, true);
		}catch(ExceptionSaveProblem e){
			JOptionPane.showMessageDialog(this, e.getMessage());
		}
		
	}

	/**
	 * Enables or disables the auto-send box, both set buttons and the quantity field to match the
	 * Build box. Unticking the box also clears auto-send and shows Not Enabled in both labels. The
	 * stored poItemSkuId and poCompanyId stay unchanged. The quantity text is reset to 0 whether
	 * the box is ticked or unticked.
	 */
	protected void buildPOSelected() {
		chckbxAutosendPurchaseOrder.setEnabled(chckbxBuildPo.isSelected());
		if(chckbxBuildPo.isSelected()==false){
			chckbxAutosendPurchaseOrder.setSelected(false);
			lblItemSku.setText("Not Enabled");
			lblCompany.setText("Not Enabled");
		}
		btnSetCompany.setEnabled(chckbxBuildPo.isSelected());
		btnSetItemSku.setEnabled(chckbxBuildPo.isSelected());
		txtPOQuantity.setEnabled(chckbxBuildPo.isSelected());
		txtPOQuantity.setText("0");
		
	}
	
	
	/**
	 * Null means no sku or company has been chosen. Only the two private setters change these ids.
	 */
	private Integer poItemSkuId = null;
	private Integer poCompanyId = null;

	/**
	 * Writes the form onto the alert one field at a time and can throw partway through. Any fields
	 * written before the throw stay set on the alert, so a failed Save or Test can still leave the
	 * alert partly updated.
	 */
	private void updateItemReorderAlert() throws ExceptionSaveProblem {
		String message = txtMessage.getText().trim();
		// The length is checked after trimming. For example, 205 characters with five trailing
		// spaces trim to 200 and are rejected, while 199 characters are accepted.
		if(message.length() > 199) throw new ExceptionSaveProblem("Message must be less than 200 characters.");
		itemReorderAlert.setMessage(message);
		String notes = txtNotes.getText().trim();
		itemReorderAlert.setNotes(notes);
		Integer quantity = txtQuantity.validateInteger();
		itemReorderAlert.setQuantity(quantity);
		itemReorderAlert.setActive(chckbxActive.isSelected());
		itemReorderAlert.setSendText(chckbxSendTextMessage.isSelected());
		itemReorderAlert.setSendSystemMessage(chckbxSendSystemMessage.isSelected());
		itemReorderAlert.setSendEmail(chckbxSendEmail.isSelected());
		itemReorderAlert.setBuildPO(chckbxBuildPo.isSelected());
		itemReorderAlert.setSendPO(chckbxAutosendPurchaseOrder.isSelected());
		itemReorderAlert.setPoItemSkuId(poItemSkuId);
		boolean requirePOItemsToBeSet = chckbxBuildPo.isSelected();
		// When a purchase order is built, the PO quantity must be at least 1; otherwise 0 is
		// allowed. setMin has to run before validateInteger so that this bound applies.
		int min = 1;
		if(requirePOItemsToBeSet==false) min = 0;
		txtPOQuantity.setMin(min);
		Integer poQuantity = txtPOQuantity.validateInteger();
		itemReorderAlert.setPoQuantity(poQuantity);
		itemReorderAlert.setPoCompanyId(poCompanyId);
		
		// These checks run after the PO values were already written to the alert, so a missing sku
		// or company is stored on the alert as null before the exception is raised. They are
		// tested in order: quantity, then sku, then company. Only the first missing one is
		// reported.
		if(requirePOItemsToBeSet && poQuantity==null) {
			throw new ExceptionSaveProblem("Must set the reorder quantity for the Purchase Order.");
		}if(requirePOItemsToBeSet && poItemSkuId==null) {
			throw new ExceptionSaveProblem("Must set the Item Sku for the Purchase Order.");
		}if(requirePOItemsToBeSet && poCompanyId==null) {
			throw new ExceptionSaveProblem("Must set the Company for the Purchase Order.");
		}
		// Reached only when every check passes. Unlike the message and the store notes, the
		// purchase-order notes are stored without trimming.
		itemReorderAlert.setPoNotes(txtPONotes.getText());
	}
	
	
	
	/**
	 * The dialog hides only after updateOrInsert returns. On a validation failure it stays open
	 * and shows the message, so the user can correct the form and try again.
	 */
	protected void save() {
		try {
			updateItemReorderAlert();
			itemReorderAlert.updateOrInsert(db);
			this.setVisible(false);
		}catch(ExceptionSaveProblem ex) {
			JOptionPane.showMessageDialog(this, ex.getMessage());
		}
		
	}
	@Override
	public void close() {
		itemReorderAlert = null;
		setVisible(false);
		
	}
	public ItemReorderAlert getItemReorderAlert() {
		return itemReorderAlert;
	}

	private void load() {
		txtBrand.setText(itemReorderAlert.getBrandName());
		txtItem.setText(itemReorderAlert.getItemName());
		txtQuantity.setText(String.valueOf(itemReorderAlert.getQuantity()));
		txtNotes.setText(itemReorderAlert.getNotes());
		txtMessage.setText(itemReorderAlert.getMessage());
		chckbxActive.setSelected(itemReorderAlert.isActive());
		chckbxSendTextMessage.setSelected(itemReorderAlert.isSendText());
		chckbxSendSystemMessage.setSelected(itemReorderAlert.isSendSystemMessage());
		chckbxSendEmail.setSelected(itemReorderAlert.isSendEmail());
		chckbxBuildPo.setSelected(itemReorderAlert.isBuildPO());
		chckbxAutosendPurchaseOrder.setSelected(itemReorderAlert.isSendPO());
		// When the alert has no PO quantity, the field keeps the 0 set in the constructor.
		if(itemReorderAlert.getPoQuantity()!=null) txtPOQuantity.setText(String.valueOf(itemReorderAlert.getPoQuantity()));
		// Goes through the private setters, so each id and its label are set together. A null id
		// leaves the label blank.
		setItemSku(itemReorderAlert.getPoItemSkuId());
		setCompany(itemReorderAlert.getPoCompanyId());
	}

	protected void setItemSku() {
		// The sku selector is seeded with the alert's item, looked up by its id. The selection is
		// read right after setVisible returns. A null result means nothing was chosen, and the
		// current sku is kept.
		DialogItemSkuSelector d = new DialogItemSkuSelector(user,SmokeUtils.getDB().itemGetFromId(itemReorderAlert.getItemId()));
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		ItemSku is = d.getSelectedItemSku();
		if(is != null) {
			setItemSku(is.getItemSkuId());
		}
	}
	
	/**
	 * Stores the id and shows the sku's packaging with quantity. When the id is null, the id is
	 * cleared but the label keeps whatever text it already had.
	 */
	private void setItemSku(Integer itemSkuId) {
		this.poItemSkuId = itemSkuId;
		if(poItemSkuId != null) {
			ItemSku is = SmokeUtils.getDB().itemSkuGetFromId(poItemSkuId);
			this.lblItemSku.setText(is.getPackagingTypeWithQuantity());
		}
	}

	protected void setCompany() {
		// The chosen company is read after setVisible returns. When it is null, the current
		// company id is left unchanged.
		DialogCompanyManagement d = new DialogCompanyManagement(user,null, true);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		Company c = d.getCompany();
		if(c != null) {
			setCompany(c.getId());
		}
	}
	
	/**
	 * Stores the id and looks up the company to show its name. When the id is null, the id is
	 * cleared but the label text is left as it was.
	 */
	private void setCompany(Integer companyId) {
		this.poCompanyId = companyId;
		if(poCompanyId != null) {
			Company c = SmokeUtils.getDB().getCompany(this.poCompanyId);
			this.lblCompany.setText(c.getName());
		}
	}
}
