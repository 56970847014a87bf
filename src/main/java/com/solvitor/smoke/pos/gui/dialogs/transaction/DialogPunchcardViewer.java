/*
 * Shows, read-only, how far one loyalty member has got on one punchcard. The header labels carry
 * the punchcard name, its start-end range and the member's display string. A non-editable table
 * gets one row per punchcard item, comparing the item's required quantity with what the member's
 * PunchcardForUser entry records. Labels under the table show totals summed over the same rows.
 * The constructor builds the absolute layout and then calls load exactly once; nothing refreshes
 * the view afterwards.
 */
package com.solvitor.smoke.pos.gui.dialogs.transaction;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.tools.KeyValuePair;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.misc.promotion.punchcard.Punchcard;
import com.solvitor.smoke.pos.data.misc.promotion.punchcard.PunchcardForUser;
import com.solvitor.smoke.pos.data.misc.promotion.punchcard.PunchcardItem;
import com.solvitor.smoke.pos.data.misc.promotion.punchcard.PunchcardItemEntry;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DialogPunchcardViewer extends SMoKEDialogWithEscape {

	private static final long serialVersionUID = 4224354893079792002L;	
	private static final Logger LOGGER = LogManager.getLogger();
	
	private final HBPanel contentPanel = new HBPanel(new Object());
	/**
	 * Built in the constructor and filled only by load, which relies on its DefaultTableModel.
	 */
	private JTable table;
	private HBLabel lblPunchCardName = new HBLabel("Punch Card Name");
	private HBLabel lblDateRange = new HBLabel("Date Range");
	private HBLabel lblLoyalty = new HBLabel("12-31-1969 07:00:00 PM - 12-31-1969 07:00:00 PM");
	private HBLabel lblTotalSpent = new HBLabel("Total Spent: ");
	private HBLabel lblTotalSticks = new HBLabel("Total Sticks: ");
	/**
	 * The three value labels below the table; load replaces their placeholder text with the
	 * totals.
	 */
	private final HBLabel lblRequired = new HBLabel("0");
	private final HBLabel lblPurchased = new HBLabel("0");
	private final HBLabel lblPercentComplete = new HBLabel("0");

	/**
	 * Create the dialog.
	 */
	public DialogPunchcardViewer(final HBUser user, final Punchcard punchcard, final PunchcardForUser purchasedPunchcard) {
		super(user);
		setTitle("Punchcard Viewer");
		
		setBounds(100, 100, 1012, 799);
		contentPanel.setLayout(null);
		setContentPane(contentPanel);
		
		final JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(14, 133, 975, 489);
		contentPanel.add(scrollPane);
		
		table = new JTable();
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Columns match the order load adds row values: type, description, required, capped
		// purchased count, raw purchased total and row percentage.
		table.setModel(new DefaultTableModel(
			new Object[][] {
			},
			new String[] {
				"Type", "Description", "Required", "Purchased", "Total", "% Complete"
			}
		) {
			private static final long serialVersionUID = 2960673912646591564L;
			// Declared column classes let JTable pick number renderers for the last four columns;
			// indexes must stay aligned with the header array.
			Class<?>[] columnTypes = new Class<?>[] {
				String.class, String.class, Integer.class, Integer.class, Integer.class, Double.class
			};
			@Override
			public Class<?> getColumnClass(final int columnIndex) {
				return columnTypes[columnIndex];
			}
			@Override
			public boolean isCellEditable(final int row, final int column) {
				// Every cell is read-only, so the table is display only.
				return false;
			}
		});
		scrollPane.setViewportView(table);
		
		
		table.getColumnModel().getColumn(0).setPreferredWidth(200);
		table.getColumnModel().getColumn(1).setPreferredWidth(600);
		
		
		HBButton cancelButton = new HBButton("Close");
		cancelButton.setFont(new Font("Tahoma", Font.PLAIN, 30));
		cancelButton.setBounds(753, 633, 236, 119);
		contentPanel.add(cancelButton);
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent event) {
				close();
			}
		});
		cancelButton.setActionCommand("Cancel");
		
		
		
		
		
		
		lblPunchCardName.setHorizontalAlignment(SwingConstants.CENTER);
		lblPunchCardName.setFont(new Font("Tahoma", Font.PLAIN, 30));
		lblPunchCardName.setBounds(14, 11, 975, 48);
		contentPanel.add(lblPunchCardName);
		
		
		lblDateRange.setHorizontalAlignment(SwingConstants.CENTER);
		lblDateRange.setFont(new Font("Tahoma", Font.PLAIN, 20));
		lblDateRange.setBounds(14, 55, 975, 42);
		contentPanel.add(lblDateRange);
		
		
		lblLoyalty.setHorizontalAlignment(SwingConstants.CENTER);
		lblLoyalty.setFont(new Font("Tahoma", Font.PLAIN, 20));
		lblLoyalty.setBounds(14, 93, 975, 42);
		contentPanel.add(lblLoyalty);
		
		
		lblTotalSpent.setHorizontalAlignment(SwingConstants.LEFT);
		lblTotalSpent.setFont(new Font("Tahoma", Font.PLAIN, 20));
		lblTotalSpent.setBounds(573, 622, 98, 42);
		contentPanel.add(lblTotalSpent);
		
		
		lblTotalSticks.setHorizontalAlignment(SwingConstants.LEFT);
		lblTotalSticks.setFont(new Font("Tahoma", Font.PLAIN, 20));
		lblTotalSticks.setBounds(573, 664, 98, 42);
		contentPanel.add(lblTotalSticks);
		
		final HBLabel lblCompleted = new HBLabel("Completed:");
		
		
		final HBLabel lblPurchasedLabel = new HBLabel("Purchased:");
		
		
		final HBLabel lblTotalSpentLabel = new HBLabel("Total Spent:");
		
		
		final HBLabel lblTotalSticksLabel = new HBLabel("Total Sticks:");
		
		
		final HBLabel lblRequiredLabel = new HBLabel("Required:");
		
		lblTotalSpentLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblTotalSpentLabel.setFont(new Font("Tahoma", Font.PLAIN, 20));
		lblTotalSpentLabel.setBounds(430, 622, 133, 42);
		contentPanel.add(lblTotalSpentLabel);
		
		
		lblTotalSticksLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblTotalSticksLabel.setFont(new Font("Tahoma", Font.PLAIN, 20));
		lblTotalSticksLabel.setBounds(430, 664, 133, 42);
		contentPanel.add(lblTotalSticksLabel);
		
		
		lblRequiredLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblRequiredLabel.setFont(new Font("Tahoma", Font.PLAIN, 20));
		lblRequiredLabel.setBounds(14, 622, 133, 42);
		contentPanel.add(lblRequiredLabel);
		
		lblRequired.setHorizontalAlignment(SwingConstants.LEFT);
		lblRequired.setFont(new Font("Tahoma", Font.PLAIN, 20));
		lblRequired.setBounds(157, 622, 98, 42);
		contentPanel.add(lblRequired);
		
		lblPurchasedLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblPurchasedLabel.setFont(new Font("Tahoma", Font.PLAIN, 20));
		lblPurchasedLabel.setBounds(14, 664, 133, 42);
		contentPanel.add(lblPurchasedLabel);
		
		lblPurchased.setHorizontalAlignment(SwingConstants.LEFT);
		lblPurchased.setFont(new Font("Tahoma", Font.PLAIN, 20));
		lblPurchased.setBounds(157, 664, 98, 42);
		contentPanel.add(lblPurchased);
		
		lblCompleted.setHorizontalAlignment(SwingConstants.RIGHT);
		lblCompleted.setFont(new Font("Tahoma", Font.PLAIN, 20));
		lblCompleted.setBounds(14, 710, 133, 42);
		contentPanel.add(lblCompleted);
		
		
		
		
		
		
		lblPercentComplete.setHorizontalAlignment(SwingConstants.LEFT);
		lblPercentComplete.setFont(new Font("Tahoma", Font.PLAIN, 20));
		lblPercentComplete.setBounds(157, 710, 98, 42);
		contentPanel.add(lblPercentComplete);
		
		
		// Fills the labels and table once the components exist; punchcard and purchasedPunchcard
		// must both be non-null because load dereferences them.
		load(punchcard, purchasedPunchcard);
	}

	private void load(Punchcard punchcard, PunchcardForUser punchcardForUser) {
		final DefaultTableModel model = (DefaultTableModel)table.getModel();
		
		lblPunchCardName.setText(punchcard.getName());
		
		lblDateRange.setText(Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format(punchcard.getStart().getMillis()) + " - " + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format(punchcard.getEnd().getMillis()));
		
		lblLoyalty.setText(punchcardForUser.getLoyaltyMember().getDisplayString(true));
		
		
		
		
		
		double totalSpent = 0;
		int totalSticks = 0;
		int totalRequired = 0;
		int totalPurchased = 0;
		
		// One table row per item, in the iteration order of the punchcard's item map values.
		for (final PunchcardItem punchCardItem : punchcard.getItems().values()) {
			// The key becomes the Type column and the value the Description column.
			final KeyValuePair kvp = PunchcardItem.getEntryDisplayText(punchCardItem.getEntryType(), punchCardItem.getEntryId());
			
			final Vector<Object> v = new Vector<Object>();
			v.addElement(kvp.getKey());
			v.addElement(kvp.getValue());
			v.addElement(punchCardItem.getQuantity());
			
			final int itemsRequired = punchCardItem.getQuantity();
			totalRequired += itemsRequired;
			
			// The member's entry is looked up by the item's id; null means nothing bought yet for
			// that item.
			final PunchcardItemEntry pcie = punchcardForUser.getEntry(punchCardItem.getId());
			if (null != pcie) {
				int requiredCount = 0;
				final int q = pcie.getQuantity();
				// Total Sticks and Total Spent add the raw quantity and cost, including anything
				// bought beyond the requirement.
				totalSticks += q;
				totalSpent += pcie.getTotalCost();
				// Purchased is capped at the requirement: with 5 required and 7 bought,
				// requiredCount is 5 while the Total column shows 7.
				if (q <= itemsRequired) {
					requiredCount += q;
				} else {
					requiredCount += itemsRequired;
				}
				
				// Because of the cap, totalPurchased never exceeds totalRequired, so extra
				// purchases of one item cannot make up for another.
				totalPurchased += requiredCount;
				
				v.addElement(requiredCount);
				v.addElement(q);
				
				// An item requiring 0 counts as 100% complete; this also keeps the division below
				// from running with a zero divisor.
				double percentageComplete = 100;
				if (itemsRequired > 0) {
					// With 3 of 5 bought, the ratio 0.6 is passed through Utils.round and then
					// multiplied by 100 for the row.
					percentageComplete = Utils.round(((double)requiredCount / (double)itemsRequired)) * 100;
				}
				
				v.addElement(percentageComplete);
				
			} else {
				// No entry: purchased and total are 0, and the row reads 0% unless nothing is
				// required, in which case it reads 100.
				v.addElement(0);
				v.addElement(0);
				if (itemsRequired > 0) {
					v.addElement(0);
				} else {
					v.addElement(100);
				}
				
			}
			
			model.addRow(v);
		}
		
		lblTotalSpent.setText(Constants.CURRENCY.format(totalSpent));
		lblTotalSticks.setText(String.valueOf(totalSticks));
		
		
		// The overall ratio is not multiplied by 100 here, unlike the row values;
		// Constants.PERCENTAGE formats it directly.
		double percentageComplete = Utils.round((double)totalPurchased / (double)totalRequired);
		
		lblRequired.setText(String.valueOf(totalRequired));
		lblPurchased.setText(String.valueOf(totalPurchased));
		lblPercentComplete.setText(Constants.PERCENTAGE.format(percentageComplete));
		
		
		
	}

}
