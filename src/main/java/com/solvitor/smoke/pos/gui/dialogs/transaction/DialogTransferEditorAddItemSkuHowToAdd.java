/*
 * Asks how to pick the item skus to take out of inventory in a transfer and returns the chosen
 * ones as TransferItemTemplate entries. Each choice button goes through addItem, which sends codes
 * 0 to 2 to quickMethod and 3 to manuallyChoose. Both open further dialogs in turn, read each
 * result once its setVisible call returns, store a list in items and close this dialog. The caller
 * then reads getItems, which is null if the dialog was closed before any choice, and
 * getLastBrandId to reuse the brand next time.
 */
package com.solvitor.smoke.pos.gui.dialogs.transaction;

import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.item.ProductType;
import com.solvitor.smoke.pos.data.transaction.TransferItemTemplate;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogFindItem;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogItemSkuSelector;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogProductTypeSelectorMultiple;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DialogTransferEditorAddItemSkuHowToAdd extends SMoKEDialogWithEscape {

	//FIELDS
	private static final Logger LOGGER = LogManager.getLogger();
	/**
	 * Result read by the caller; it stays null until a selection path stores a list, so closing
	 * with Cancel leaves it null.
	 */
	private LinkedList<TransferItemTemplate> items = null;
	/**
	 * Brand the item search opens on; seeded by the caller and replaced by the brand of each
	 * manually chosen sku, so the next use of the dialog can start on the last brand.
	 */
	private int lastBrandId = -1;


	//GUI
	private HBPanel contentPanel;
	private HBButton btnManuallyChooseItemSku = new HBButton("<html><center>Manually Choose<br>an Item Sku</html>");

	public DialogTransferEditorAddItemSkuHowToAdd(HBUser user, int lastBrandId) {
		super(user);
		this.lastBrandId = lastBrandId;
		setTitle("Add Item Sku");
		setBounds(5, 5, 882, 399);
		this.contentPanel = new HBPanel(new Object());
		setContentPane(contentPanel);
		// With no layout manager, every component below is placed only by its setBounds call.
		contentPanel.setLayout(null);
		
		HBButton btnClose = new HBButton("Cancel");
		btnClose.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogTransferEditorAddItemSkuHowToAdd.this.close();
			}
		});
		
		JLabel label_1 = new JLabel("COMING SOON!");
		label_1.setHorizontalAlignment(SwingConstants.CENTER);
		label_1.setForeground(Color.RED);
		label_1.setFont(new Font("Tahoma", Font.PLAIN, 26));
		label_1.setBounds(445, 151, 199, 39);
		contentPanel.add(label_1);
		
		
		JLabel label = new JLabel("COMING SOON!");
		label.setHorizontalAlignment(SwingConstants.CENTER);
		label.setForeground(Color.RED);
		label.setFont(new Font("Tahoma", Font.PLAIN, 26));
		label.setBounds(231, 150, 204, 39);
		contentPanel.add(label);
		
		JLabel lblComingSoon = new JLabel("COMING SOON!");
		lblComingSoon.setHorizontalAlignment(SwingConstants.CENTER);
		lblComingSoon.setForeground(Color.RED);
		lblComingSoon.setFont(new Font("Tahoma", Font.PLAIN, 26));
		lblComingSoon.setBounds(22, 150, 199, 39);
		contentPanel.add(lblComingSoon);
		
		btnClose.setBounds(22, 296, 831, 48);
		contentPanel.add(btnClose);
		btnManuallyChooseItemSku.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				addItem(3);
			}
		});
		btnManuallyChooseItemSku.setBounds(654, 151, 199, 133);
		contentPanel.add(btnManuallyChooseItemSku);
		
		HBButton btnQuickItemsPopulateItemRankingInBottomThird = new HBButton("Bottom 3rd");
		btnQuickItemsPopulateItemRankingInBottomThird.setEnabled(false);
		btnQuickItemsPopulateItemRankingInBottomThird.setText("<html><center>\r\nItem Skus <br>\r\nIn Bottom 1/3<br>\r\nof Sales</html>");
		btnQuickItemsPopulateItemRankingInBottomThird.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Codes 0, 1 and 2 are the sales-based quick fills named on the buttons, from left
				// to right.
				addItem(0);
			}
		});
		btnQuickItemsPopulateItemRankingInBottomThird.setBounds(22, 151, 199, 133);
		contentPanel.add(btnQuickItemsPopulateItemRankingInBottomThird);
		
		HBButton btnQuickItemsPopulateNotSoldInLastXDays = new HBButton("<html><center>Items Not<br>Sold in<br>Last X Days");
		btnQuickItemsPopulateNotSoldInLastXDays.setEnabled(false);
		btnQuickItemsPopulateNotSoldInLastXDays.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				addItem(1);
			}
		});
		btnQuickItemsPopulateNotSoldInLastXDays.setBounds(231, 151, 204, 133);
		contentPanel.add(btnQuickItemsPopulateNotSoldInLastXDays);
		
		HBButton btnQuickItemsPopulateNotSoldSinceSpecificDate = new HBButton("<html><center>Items Not<br>Sold Since<br>Specific Date");
		btnQuickItemsPopulateNotSoldSinceSpecificDate.setEnabled(false);
		btnQuickItemsPopulateNotSoldSinceSpecificDate.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				addItem(2);
			}
		});
		btnQuickItemsPopulateNotSoldSinceSpecificDate.setBounds(445, 151, 199, 133);
		contentPanel.add(btnQuickItemsPopulateNotSoldSinceSpecificDate);
		
		HBLabel lbladdOr = new HBLabel("<html>Add 1 or more Item Skus that you wish to remove from inventory by transfering to another Item Sku.<br><br>How would you like to find the Item Sku to remove from inventory?</html> ");
		lbladdOr.setVerticalAlignment(SwingConstants.TOP);
		lbladdOr.setFontSize(27);
		lbladdOr.setBounds(22, 11, 830, 143);
		contentPanel.add(lbladdOr);
	}

	


	//METHODS

	/**
	 * Methods 0 to 2 are the quick populate options, 3 is manual selection.
	 */
	private void addItem(int method) {
		// Any code other than 0 to 3 falls through both branches and does nothing.
		if(method == 0 || method == 1 || method == 2) {
			quickMethod(method);
		} else if(method == 3) {
			manuallyChoose();
		}
	}



	private void quickMethod(int method) {
		// Null means no product type filter is passed on; it stays null when the selector returns
		// nothing or a system product type.
		Integer productTypeId = null;
		
		DialogProductTypeSelectorMultiple d = new DialogProductTypeSelectorMultiple(user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		ProductType pt = d.getProductType();
		if(pt != null && !pt.isSystemProductType())
			productTypeId = pt.getId();
		
		// The quick method code is forwarded unchanged, so DialogTransferEditorAddItemSku decides
		// what 0, 1 and 2 each list.
		DialogTransferEditorAddItemSku d2 = new DialogTransferEditorAddItemSku(user, method, productTypeId);
		d2.setLocationRelativeTo(this);
		d2.setVisible(true);
		// Takes whatever list that dialog returns, possibly null, replacing any earlier result.
		items = d2.getItems();
		
		// Closes whatever the outcome, unlike manuallyChoose, which stays open when nothing is
		// picked.
		close();
	}

	private void manuallyChoose() {
		DialogFindItem d = new DialogFindItem(user, 1, lastBrandId, 0);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		HBItem item = d.getItem();
		// Backing out of either the item search or the sku selector leaves items unchanged and
		// keeps this dialog open for another try.
		if(item != null) {
			DialogItemSkuSelector dIS = new DialogItemSkuSelector(user, item, false);
			dIS.setLocationRelativeTo(this);
			dIS.setVisible(true);
			ItemSku itemSku = dIS.getSelectedItemSku();
			if(itemSku != null) {
				// Brand name comes from the cached brands by the item's brand id. In the argument
				// order duplicateTransfer copies, the ninth argument is the quantity and the tenth
				// the transfer item type, both 1 here.
				TransferItemTemplate ti = new TransferItemTemplate(
						SMoKEMetaData.getBrands().get(item.getBrandId()).getName(),
						item.getName(), 
						itemSku.getPackagingTypeWithQuantity(), 
						null, 
						item.getId(), 
						itemSku.getItemSkuId(), 
						itemSku.getCost(), 
						itemSku.getRetail(), 
						1, 
						1,
						-1);
				// A fresh one-element list replaces any earlier result rather than adding to it.
				items = new LinkedList<TransferItemTemplate>();
				items.add(ti);
				// Remembers the sku's brand, read through the shared database access, so
				// getLastBrandId can hand it back.
				lastBrandId = itemSku.getBrandId(SmokeUtils.getDB());
				close();
			}
		}
	}

	public LinkedList<TransferItemTemplate> getItems() {return items;}
	public int getLastBrandId() {return lastBrandId;}
	private void cancel() {
		items = null;
		close();
	}
}
