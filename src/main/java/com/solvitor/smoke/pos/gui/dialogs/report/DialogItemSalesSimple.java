/*
 * Shows item sales for one interval in a table, with a Total row placed first that sums quantity
 * sold and total over all rows. The caller either passes in the sales list or passes null, in
 * which case it is fetched from the database for the interval. Two buttons act on the selected
 * row: one opens item details, the other opens the transactions for that item between the
 * interval's start and end. The interval supplies the title, the header label, the query and the
 * transactions range, so it must not be null.
 */
package com.solvitor.smoke.pos.gui.dialogs.report;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionUser;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.TypeSales;
import com.solvitor.smoke.pos.data.transaction.IntervalForPeriod;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogItemDetails;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.transaction.DialogTransactionsForItem;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.LinkedList;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;

public class DialogItemSalesSimple extends SMoKEDialogWithEscape implements CallbackHBTable {

	private static final long serialVersionUID = 6677016178847164984L;
	private DatabaseAccessLocal db = SmokeUtils.getDB();
	/**
	 * Holds the rows last loaded, without the Total row. Positions in this list are therefore one
	 * lower than table positions.
	 */
	private LinkedList<TypeSales> data = null;
	private boolean isChanged = false;
	private IntervalForPeriod interval = null;

	private final HBPanel contentPanel = new HBPanel();
	private HBTable table;
	private HBButton btnViewItem = new HBButton("View Item");
	private HBButton btnViewTransactionsForItem = new HBButton("<html><center>View Transactions<br>For Item</html>");
	private final HBLabel lblIntervalString = new HBLabel("INTERVAL STRING");
	private final HBButton btnClose = new HBButton("Close");

	/**
	 * Create the dialog.
	 */
	public DialogItemSalesSimple(HBUser user, IntervalForPeriod interval) {
		// Passing null data makes load query the database for the interval.
		this(user, null, interval);
	}

	/**
	 * Create the dialog.
	 */
	public DialogItemSalesSimple(HBUser user, LinkedList<TypeSales> data, IntervalForPeriod interval) {		
		super(user);

		this.interval = interval;
		setTitle(interval.getDisplay() + " Items");
		setBounds(100, 100, 1182, 1000);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(null);

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(10, 45, 933, 915);
		contentPanel.add(scrollPane);

		// The dialog is passed as the table callback, whose handlers at the end of the class are
		// empty.
		table = new HBTable(TypeSales.getMetaData(user, this, TypeSales.MDI_BASIC_TYPE_SALES));
		scrollPane.setViewportView(table);

		btnViewItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				DialogItemSalesSimple.this.viewItem();
			}
		});
		btnViewItem.setBounds(953, 45, 213, 65);
		contentPanel.add(btnViewItem);


		lblIntervalString.setHorizontalAlignment(SwingConstants.CENTER);
		lblIntervalString.setFontSize(22);
		lblIntervalString.setBounds(10, 11, 933, 26);
		contentPanel.add(lblIntervalString);
		lblIntervalString.setText(interval.getDisplay());

		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogItemSalesSimple.this.close();
			}
		});
		btnClose.setBounds(953, 895, 213, 65);
		contentPanel.add(btnClose);


		btnViewTransactionsForItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogItemSalesSimple.this.viewTransactionsForItem();
			}
		});
		btnViewTransactionsForItem.setBounds(953, 121, 213, 65);
		contentPanel.add(btnViewTransactionsForItem);


		// Loading comes last because load fills the table built above.
		load(data);
	}

	protected void viewTransactionsForItem() {
		HBObject hbo = table.getSelectedObject();
		if (hbo != null){
			TypeSales ts = (TypeSales)hbo;
			// The Total row has a null id, so it is turned away here just like an empty selection.
			if (ts.getId() == null){
				JOptionPane.showMessageDialog(this, "Must select an item.");
				return;
			}
			HBItem item = db.itemGetFromId(ts.getId());
			// The transactions dialog is limited to the same start and end as this report.
			DialogTransactionsForItem d = new DialogTransactionsForItem(this.user, this.interval.getStart(), this.interval.getEnd(), null, item);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
		}else{
			JOptionPane.showMessageDialog(this, "Must select an item.");
		}
	}

	protected void viewItem() {
		HBObject hbo = table.getSelectedObject();
		if (hbo != null){
			TypeSales ts = (TypeSales)hbo;
			try {
				// If the details dialog throws ExceptionUser, the stack trace is printed and
				// nothing is shown to the user.
				DialogItemDetails d = new DialogItemDetails(this.user, true, ts.getId());
				d.setLocationRelativeTo(this);
				d.setVisible(true);
			} catch (ExceptionUser e) {
				e.printStackTrace();
			}
		}else{
			JOptionPane.showMessageDialog(this, "Must select an item.");
		}
	}

	private void load(LinkedList<TypeSales> data) {
		// The parameter shadows the field. A null list is replaced by the database result for the
		// interval before it is stored in the field.
		if (data == null){
			data = db.itemSalesGet(this.interval.getInterval(), false);
		}
		this.data = data;
		table.clear();

		int quantitySold = 0;
		double total = 0;
		// Example: rows with 3 sold for 10.50 and 2 sold for 4.00 give a Total row of 5 sold for
		// 14.50.
		for (TypeSales ts : this.data){
			quantitySold += ts.getQuantitySold();
			total += ts.getTotal();
			table.addRow(ts);
		}
		TypeSales tsTotal = new  TypeSales(null, "Total", quantitySold,  total);
		// Inserting at index 0 after the loop puts the Total row above every item row.
		table.insertRow(0, tsTotal);
	}

	public boolean isChanged() {
		return isChanged;
	}

	/**
	 * CallbackHBTable requires these four handlers, and all of them are empty. The selected row is
	 * only read when a button is pressed.
	 */
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {


	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {


	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {


	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {


	}
}
