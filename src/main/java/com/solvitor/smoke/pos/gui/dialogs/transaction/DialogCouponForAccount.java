/*
 * Shows the coupons for one account in a table, filtered by code text, a uses-remaining value,
 * expiry and, for dev or admin users, coupons open to all accounts, and lets the user print, edit
 * or select one. Construction builds the widgets, then (when a user is given) applies defaults,
 * creates the table, sets the account and loads rows. Each filter change and account choice
 * re-runs refresh, which queries the database and refills the table. Selection changes keep the
 * coupon field in step with the selected row, which getCoupon hands back after the dialog closes.
 */
package com.solvitor.smoke.pos.gui.dialogs.transaction;

import com.solvitor.smoke.pos.aaaMainMethods.MiscFunctions;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionPrinterMissing;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.common.printer.ReceiptPrinter;
import com.solvitor.smoke.pos.common.printer.printableObjects.ReceiptCouponCode;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.misc.Coupon;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.LinkedHashSet;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

public class DialogCouponForAccount extends SMoKEDialogWithEscape implements CallbackHBTable {

	private static final long serialVersionUID = 8198713310599582267L;
	private DatabaseAccessLocal db = SmokeUtils.getDB();
	
	/**
	 * Holds the currently selected row's coupon; refresh, cancel and every selection update reset
	 * it to null first, so it is non-null only while a row is selected.
	 */
	private Coupon coupon = null;

	/****************************************************
	 * UI VARIABLES
	 ****************************************************/
	private final HBPanel contentPane = new HBPanel(new Object());
	private JTextField txtCode;
	private HBTable table;
	private JTextField txtUsesRemaining;
	private HBButton btnSelect = new HBButton("Select");
	/**
	 * The account object stored in this label supplies both the id for the coupon query and the
	 * account printed on the coupon receipt.
	 */
	private HBLabel lblAccount = new HBLabel("Alex Sample");
	private HBCheckBox cbHideExpired = new HBCheckBox("Hide Expired");
	private HBCheckBox cbShowCouponsForAllAccounts = new HBCheckBox("Show Coupons Available to ALL Accounts");
	private HBLabel lblCouponsFound = new HBLabel("0 Coupons");
	private HBButton btnPrint = new HBButton("Print");
	private HBButton btnEdit = new HBButton("Edit");
	private JScrollPane scrollPane = new JScrollPane();

	/****************************************************
	 * CONSTRUCTORS
	 ****************************************************/
	
	public DialogCouponForAccount(HBUser user, HBAccount account, boolean allowSelection){
		super(user);
		// buildGUI must run before setupGUI, because setupGUI writes to txtUsesRemaining, which is
		// created in buildGUI.
		buildGUI();
		if (user != null) {
			setupGUI(allowSelection);
			// The table has to exist before setAccount, since setAccount calls refresh, which
			// clears and rebuilds it.
			table = new HBTable(Coupon.getMetaData(user, this, Coupon.MDI_BASIC_FOR_ACCOUNT));
			scrollPane.setViewportView(table);
			// A null account only shows "Could not locate customer." and leaves the label's
			// account unset; refresh below still runs.
			setAccount(account);
			refresh();
		}
	}
	
	/****************************************************
	 * SETUP
	 ****************************************************/

	private void setupGUI(boolean allowSelection){
		// The default of "1" means the first load passes a uses-remaining value of 1 to the query
		// instead of null.
		txtUsesRemaining.setText("1");
		btnSelect.setVisible(allowSelection);
		cbHideExpired.setSelected(true);
		cbShowCouponsForAllAccounts.setSelected(false);
		// Only dev or admin users see this box; for everyone else it stays unchecked, so queries
		// keep to the shown account.
		cbShowCouponsForAllAccounts.setVisible(user.isDevOrAdminUser());
	}
	
	private void buildGUI(){
		setTitle("Coupon Viewer for Account");
		setBounds(100, 100, 1400, 594);
		// With a null layout, every component is placed by the absolute setBounds calls below.
		contentPane.setLayout(null);
		setContentPane(contentPane);
		
		btnEdit.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnEdit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				editCoupon();
			}
		});
		btnEdit.setBounds(20, 483, 135, 49);
		contentPane.add(btnEdit);
		
		HBButton btnCancel = new HBButton("Close");
		btnCancel.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				cancel();
			}
		});
		btnCancel.setBounds(507, 483, 370, 49);
		contentPane.add(btnCancel);
		Utils.setDefaultButton(btnEdit);
		
		scrollPane.setBounds(20, 140, 1339, 332);
		contentPane.add(scrollPane);
		// Select calls close() rather than cancel(), so the coupon field keeps the selected row
		// for getCoupon.
		btnSelect.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				close();
			}
		});
		btnSelect.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnSelect.setBounds(887, 483, 472, 49);
		contentPane.add(btnSelect);
		
		HBPanel panel = new HBPanel("Search", true);
		panel.setBounds(958, 62, 401, 47);
		contentPane.add(panel);
		panel.setLayout(null);
		
		HBLabel lblCode = new HBLabel("Code");
		lblCode.setBounds(10, 13, 32, 20);
		panel.add(lblCode);
		lblCode.setHorizontalAlignment(SwingConstants.RIGHT);
		
		txtCode = new JTextField("");
		txtCode.setBounds(52, 16, 144, 20);
		panel.add(txtCode);
		txtCode.setFont(new Font("Consolas", Font.PLAIN, 16));
		txtCode.setColumns(10);
		
		HBLabel lblUsesRemaining = new HBLabel("Uses Remaining");
		lblUsesRemaining.setBounds(206, 15, 95, 20);
		panel.add(lblUsesRemaining);
		lblUsesRemaining.setVerticalAlignment(SwingConstants.TOP);
		lblUsesRemaining.setHorizontalAlignment(SwingConstants.RIGHT);
		
		txtUsesRemaining = new JTextField();
		txtUsesRemaining.setBounds(311, 16, 79, 20);
		panel.add(txtUsesRemaining);
		txtUsesRemaining.setFont(new Font("Consolas", Font.PLAIN, 16));
		txtUsesRemaining.setColumns(10);
		
		cbHideExpired.setBounds(20, 61, 115, 23);
		contentPane.add(cbHideExpired);
		
		lblCouponsFound.setFontSize(20);
		lblCouponsFound.setVerticalAlignment(SwingConstants.TOP);
		lblCouponsFound.setHorizontalAlignment(SwingConstants.LEFT);
		lblCouponsFound.setBounds(20, 110, 407, 31);
		contentPane.add(lblCouponsFound);
		
		cbShowCouponsForAllAccounts.setBounds(20, 86, 297, 23);
		contentPane.add(cbShowCouponsForAllAccounts);
		
		HBButton btnSelectAccount = new HBButton("Select<br>Account");
		btnSelectAccount.setBounds(1252, 15, 107, 42);
		contentPane.add(btnSelectAccount);
		btnSelectAccount.setSmallButton();
		btnSelectAccount.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				accountSelect();
			}
		});
		btnSelectAccount.setFont(new Font("Tahoma", Font.PLAIN, 16));
		btnSelectAccount.setBorderWidth(2);
		
		lblAccount.setFontSize(30);
		lblAccount.setBounds(19, 15, 1340, 42);
		contentPane.add(lblAccount);
		lblAccount.setHorizontalAlignment(SwingConstants.CENTER);
		btnPrint.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				printCoupon();
			}
		});
		
		btnPrint.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnPrint.setBounds(165, 483, 135, 49);
		contentPane.add(btnPrint);
		
		// Every key release re-queries, so typing a five-character code runs five queries.
		txtCode.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				refresh();
			}
 		});
		
		txtUsesRemaining.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				refresh();
			}
 		});
		
		cbHideExpired.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				refresh();
			}
		});
		
		cbShowCouponsForAllAccounts.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				refresh();
			}
		});
		
	}

	/****************************************************
	 * FUNCTIONS
	 ****************************************************/
	
	protected void printCoupon() {
		HBObject hbo = table.getSelectedObject();
		if (hbo == null) {
			Utils.showMessageError("Select a coupon to print!");
		} else {
			Coupon c = (Coupon)hbo;
			try {
				// The account comes from the label, so the receipt uses the account currently
				// shown rather than the coupon's own data.
				ReceiptCouponCode r = new ReceiptCouponCode((HBAccount)lblAccount.getObjectInLabel(), c);
				ReceiptPrinter.printX(r);
			} catch (ExceptionPrinterMissing e) {
				// When the printer is missing, the code is shown so staff can copy it by hand, and
				// the exception is then passed to its own handle().
				Utils.showMessageError("<html>Unable to print coupon.<br><br>Write this down for the customer: " + c.getCode() + "<br><br>"+ e.getMessage() + "</html>");
				e.handle();
			}
		}
	}

	protected void accountSelect() {
		// If the finder returns null, setAccount only shows a message and the previous account and
		// list stay in place.
		HBAccount a = MiscFunctions.accountFinderSelect(user);
		setAccount(a);
	}

	private void setAccount(HBAccount account) {
		if (account != null) {
			lblAccount.setObjectInLabel(account, true);
			refresh();
		} else {
			JOptionPane.showMessageDialog(this, "Could not locate customer.");
		}
	}

	protected void refresh() {
		// The selection and rows are cleared first, so after a bad uses-remaining value the table
		// stays empty and the count reads "0 Coupons".
		coupon = null;
		table.clear();
		try {
			String code = txtCode.getText().trim();
			String usesRemainingString = txtUsesRemaining.getText().trim();
			Integer usesRemaining = null;
			boolean hideExpired = cbHideExpired.isSelected();
			try {
				// A blank field leaves usesRemaining null; text such as "1a" throws and is
				// reported as "Uses Remaining must be a valid number."
				if (usesRemainingString.length() > 0) {
					usesRemaining = Integer.parseInt(usesRemainingString);
				}
			} catch (NumberFormatException ex) {
				throw new ExceptionSmokeBasic("Uses Remaining must be a valid number.");
			}
			// Earliest expiration first, then coupons with more uses left, then by code.
			String orderBy = "expirationDate asc, usesRemaining desc, code";
			LOGGER.info("GETTING THOSE WITH " + usesRemaining + " USES REMAINING OR MORE");
			LinkedHashSet<Coupon> coupons = db.getCoupon(code, null, usesRemaining, lblAccount.getObjectInLabelHBObjectId(), cbShowCouponsForAllAccounts.isSelected(), hideExpired, orderBy);
			int metaDataIndex = Coupon.MDI_BASIC_FOR_ACCOUNT;
			HBTableMetaData data = Coupon.getMetaData(user, this, metaDataIndex);
			// The table is rebuilt from fresh metadata before the rows are added.
			table.rebuild(data);
			for (Coupon coupon: coupons) {
				table.addRow(coupon);
			}
		} catch (ExceptionSmokeBasic ex) {
			Utils.showMessageError(ex);
		}
		// The count is read back from the table, so it is also set after an error.
		lblCouponsFound.setText(table.getRowCount() + " Coupons");
		// Re-derives the coupon field and the Print/Edit enablement from whatever row the refilled
		// table has selected.
		updateSelectionAndButtons();
	}

	protected void cancel() {
		coupon = null;
		super.close();
	}

	private void editCoupon() {
		HBObject hbo = table.getSelectedObject();
		if (hbo != null) {
			Coupon c = (Coupon)hbo;
			// The row is replaced with whatever d.getCoupon() returns once setVisible returns.
			DialogCouponAddEdit d = new DialogCouponAddEdit(user, c);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			c = d.getCoupon();
			table.updateSelectedRow(c);
		} else {
			JOptionPane.showMessageDialog(this, "Must select a row.");
		}
	}	
	
	/**
	 * Returns null after Close, or when no row was selected at the time Select was pressed.
	 */
	public Coupon getCoupon() {
		return this.coupon;
	}

	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {
		updateSelectionAndButtons();
	}	
	
	private void updateSelectionAndButtons() {
		coupon = null;
		// Print and Edit are enabled only while a row is selected.
		boolean couponSelected = table.getSelectedObject() != null;
		if (couponSelected) {
			coupon = (Coupon)table.getSelectedObject();
		}
		btnPrint.setEnabled(couponSelected);
		btnEdit.setEnabled(couponSelected);
	}	

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		//--- NOT USED FOR THIS
	}	

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		// A double click behaves the same as the Edit button.
		editCoupon();
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
		//--- NOT USED FOR THIS
	}
}
