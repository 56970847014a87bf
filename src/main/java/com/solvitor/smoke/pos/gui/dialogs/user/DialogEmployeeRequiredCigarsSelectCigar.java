/*
 * Shows an employee's cigar smoke list and tasting history in a two-tab dialog and runs the
 * point-funded purchase of a cigar through to a saved sale. The first tab lists required cigars;
 * purchaseItemFromRequired only sells a row whose priority equals the lowest priority in that
 * list, and chooseCigar opens an item search only once that list is empty. Both routes end in
 * purchaseItem, which prices the discount, records trace logs, takes payment, saves the
 * transaction, line item and payment, spends points and links the smoke-list entry. The second tab
 * reloads history from the date, company, sort and review filters, opens reviews and emails
 * selected reviews. Table selection and date callbacks return to this class through
 * CallbackHBTable and CallbackRefreshAfterDateChange.
 */
package com.solvitor.smoke.pos.gui.dialogs.user;

import com.solvitor.modules.payrollModule.data.employeeDiscount.EmployeeDiscount;
import com.solvitor.modules.payrollModule.data.employeeDiscount.EmployeeDiscountCalculator;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.Processor;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.messaging.HTMLEmail;
import com.solvitor.smoke.pos.common.tools.KeyValuePair;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.callbacks.CallbackRefreshAfterDateChange;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBRadioButton;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.inventory.Company;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.HBItemAverageCost;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.misc.idScanAndBirthday.IDScanResult;
import com.solvitor.smoke.pos.data.transaction.Trace;
import com.solvitor.smoke.pos.data.transaction.TraceLog;
import com.solvitor.smoke.pos.data.transaction.Transaction;
import com.solvitor.smoke.pos.data.transaction.TransactionItem;
import com.solvitor.smoke.pos.data.transaction.TransactionNumbers;
import com.solvitor.smoke.pos.data.transaction.payment.Payment;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentAccountCredit;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentComplimentary;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentCreditCNP;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentCreditRetail;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentGiftCertificate;
import com.solvitor.smoke.pos.data.transaction.payment.PaymentOther;
import com.solvitor.smoke.pos.data.user.EmployeeSmokeList;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogFindItem;
import com.solvitor.smoke.pos.gui.dialogs.tools.DialogEmailOrPrint;
import com.solvitor.smoke.pos.gui.dialogs.tools.PanelDateComponent;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;
import com.solvitor.smoke.pos.gui.dialogs.transaction.DialogAddPayment;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.LinkedList;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;

import org.joda.time.DateTime;

public class DialogEmployeeRequiredCigarsSelectCigar extends
		SMoKEDialogWithEscape implements CallbackHBTable,
		CallbackRefreshAfterDateChange {
	private static final long serialVersionUID = 5643471893494914926L;
	private HBPanel contentPane;
	private JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.TOP);
	private HBRadioButton rdbtnShowAllItems = new HBRadioButton(
			"Show All Cigars Smoked");
	private HBRadioButton rdbtnItemsYouHaveNotReviewed = new HBRadioButton(
			"Show Only Those Needing a Review");
	private DatabaseAccessLocal db = SmokeUtils.getDB();
	/**
	 * Lowest priority among the rows loaded into the smoke-list table, as returned by
	 * updateEmployeeNotSmoked; purchaseItemFromRequired compares the selected row against it.
	 */
	private int priority = 1;
	private HBLabel lblEmployee = new HBLabel("");
	private HBLabel lblPoints = new HBLabel("Points: 0");
	private HBButton btnReviewItem = new HBButton("Complete Review");
	private HBButton btnPurchaseItemWithPoints = new HBButton(
			"Purchase Item With Points");
	private HBButton btnChooseYourOwn = new HBButton(
			"Choose your own cigar");
	private HBTable tableNotSmoked;
	private HBTable tableAlreadySmoked;
	private final HBPanel panelSmokeList = new HBPanel();
	private final JScrollPane scrollPane_1 = new JScrollPane();
	private HBLabel lblError = new HBLabel("");
	private JComboBox<KeyValuePair> cboOrderBy = new JComboBox<KeyValuePair>();
	private JComboBox<KeyValuePair> cboAscDesc = new JComboBox<KeyValuePair>();
	private JComboBox<Company> cboCompany = new JComboBox<Company>();
	/**
	 * The two date panels are built with ids 1 and 2, and both report changes through
	 * datesWereChanged, which ignores the id and reloads the history table.
	 */
	private PanelDateComponent panelDateComponentStart = new PanelDateComponent(
			1, (DateTime) null, true, true,
			false);
	private PanelDateComponent panelDateComponentEnd = new PanelDateComponent(
			2, (DateTime) null, true, true, true);

	/**
	 * Create the dialog.
	 */
	public DialogEmployeeRequiredCigarsSelectCigar(HBUser user) {
		// The superclass call stores user, which buildGUI needs for the table metadata and
		// setupGUI needs for the label and point lookups.
		super(user);
		// buildGUI must run first, because setupGUI reads tableAlreadySmoked and fills controls
		// that only exist once buildGUI has created them.
		buildGUI();
		setupGUI();
	}

	private void setupGUI() {
		lblError.setFontColorToYellow();
		lblEmployee.setText(user.toString());
		ButtonGroup bg = new ButtonGroup();
		rdbtnShowAllItems.setSelected(true);
		bg.add(rdbtnShowAllItems);
		bg.add(rdbtnItemsYouHaveNotReviewed);
		// Loads the required list and keeps its lowest priority, the value later purchases are
		// checked against.
		priority = updateEmployeeNotSmoked();
		if (tableAlreadySmoked.getRowCount() > 0) {
			tableAlreadySmoked.setRowSelectionInterval(0, 0);
		}
		double points = 0.00;
		try {
			// The eligibility check returns the point count or throws with a message; the message
			// is what showUnreviewed displays.
			points = SmokeUtils.isEmployeeEligibleForPoints(user
					.getId());
			tabbedPane.setSelectedIndex(0);
		} catch (Exception e1) {
			// On failure the dialog opens on the history tab filtered to unreviewed cigars, and
			// the error message is shown both as a popup and in the label.
			showUnreviewed(e1.getMessage(), true);
		}
		lblPoints.setText("Points Available: " + points);
		lblError.setForeground(Color.RED);

		panelDateComponentStart.setCallback(this);
		panelDateComponentEnd.setCallback(this);

		// The history filter starts as the month ending now, for example from the same day one
		// month earlier up to today.
		DateTime end = new DateTime();
		panelDateComponentStart.setDate(end.minusMonths(1));
		panelDateComponentEnd.setDate(end);

		// The all-companies entry is added first so it is the default selection;
		// updateEmployeeAlreadySmoked turns it into no company filter when its id is null or -1.
		cboCompany.addItem(Company.getAllCompanyObject());
		for (Company c : db.getCompaniesOnlyActive()) {
			cboCompany.addItem(c);
		}
		// The listener is attached after the items are added, so filling the combo box does not
		// trigger a history reload for each entry.
		cboCompany.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateEmployeeAlreadySmoked();
			}
		});
		// Sets the enabled state of the buttons for the starting tab and refreshes the points
		// label once more.
		toggleButtons();
	}

	private void buildGUI() {
		this.setTitle("Employee Point Purchase Program");
		this.setBounds(100, 100, 1483, 931);
		// Null layout, so every component below is placed with fixed pixel bounds.
		contentPane = new HBPanel(new Object());
		this.setContentPane(contentPane);
		contentPane.setLayout(null);

		lblEmployee.setFont(new Font("Tahoma", Font.PLAIN, 30));
		lblEmployee.setBounds(20, 11, 1087, 37);
		contentPane.add(lblEmployee);

		lblPoints.setHorizontalAlignment(SwingConstants.RIGHT);
		lblPoints.setFont(new Font("Tahoma", Font.PLAIN, 30));
		lblPoints.setBounds(1154, 11, 298, 37);
		contentPane.add(lblPoints);

		tabbedPane.setFont(new Font("Tahoma", Font.PLAIN, 19));
		tabbedPane.setBounds(20, 76, 1437, 808);
		contentPane.add(tabbedPane);

		panelSmokeList.setBorder(new LineBorder(new Color(0, 0, 0), 2, true));
		tabbedPane.addTab("     Smoke List     ", null, panelSmokeList, null);
		panelSmokeList.setLayout(null);
		scrollPane_1.setBounds(10, 11, 1411, 675);

		panelSmokeList.add(scrollPane_1);

		HBPanel panelPreviouslySmoked = new HBPanel();
		panelPreviouslySmoked.setBorder(new LineBorder(new Color(0, 0, 0), 2,
				true));
		tabbedPane.addTab("     Previously Smoked     ", null,
				panelPreviouslySmoked, null);
		panelPreviouslySmoked.setLayout(null);

		// Switching tabs reloads the table on the newly shown tab, so each tab shows current data
		// when opened.
		tabbedPane.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent ce) {
				tabChanged();
			}
		});

		JScrollPane scrollPane = new JScrollPane();

		scrollPane.setBounds(10, 143, 1411, 541);
		panelPreviouslySmoked.add(scrollPane);
		// The smoke-list table uses the MDI_BASIC layout; the history table below uses
		// MDI_BASIC_WITHOUT_SUS, which doSomethingWhenTableIsDoubleClicked relies on to tell the
		// two tables apart.
		HBTableMetaData data = EmployeeSmokeList.getMetaData(user, this,
				EmployeeSmokeList.MDI_BASIC);
		tableNotSmoked = new HBTable(data);
		scrollPane_1.setViewportView(tableNotSmoked);

		btnPurchaseItemWithPoints.setFont(new Font("Tahoma", Font.PLAIN, 25));
		btnPurchaseItemWithPoints.setBounds(974, 695, 447, 66);
		panelSmokeList.add(btnPurchaseItemWithPoints);

		btnChooseYourOwn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				chooseCigar();
			}
		});

		btnChooseYourOwn.setFont(new Font("Tahoma", Font.PLAIN, 25));
		btnChooseYourOwn.setBounds(517, 695, 447, 66);
		panelSmokeList.add(btnChooseYourOwn);
		btnPurchaseItemWithPoints.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				purchaseItemFromRequired();
			}
		});

		HBTableMetaData dataSmoked = EmployeeSmokeList.getMetaData(
				user,
				this,
				EmployeeSmokeList.MDI_BASIC_WITHOUT_SUS);
		// Multiple selection lets emailReviews gather several reviews at once.
		dataSmoked.setSelectionModeMultiple();
		tableAlreadySmoked = new HBTable(dataSmoked);
		scrollPane.setViewportView(tableAlreadySmoked);

		rdbtnItemsYouHaveNotReviewed.setBounds(10, 33, 251, 23);
		panelPreviouslySmoked.add(rdbtnItemsYouHaveNotReviewed);

		rdbtnShowAllItems.setBounds(10, 7, 248, 23);
		panelPreviouslySmoked.add(rdbtnShowAllItems);
		btnReviewItem.setBounds(974, 695, 447, 66);
		panelPreviouslySmoked.add(btnReviewItem);

		HBButton button = new HBButton(
				"<html><center>Email Selected Reviews</html>");
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				emailReviews();
			}
		});

		button.setBounds(10, 695, 447, 66);
		panelPreviouslySmoked.add(button);

		// The keys of these entries are passed to the database query as the sort field and
		// direction, so a new option needs a key the query accepts.
		cboOrderBy.addItem(new KeyValuePair("dateTime", "Date Smoked"));
		cboOrderBy.addItem(new KeyValuePair("rating", "Rating"));
		cboOrderBy.setFont(new Font("Tahoma", Font.PLAIN, 18));
		cboOrderBy.setBounds(582, 69, 156, 42);
		panelPreviouslySmoked.add(cboOrderBy);

		cboAscDesc.addItem(new KeyValuePair("asc", "Ascending"));
		cboAscDesc.addItem(new KeyValuePair("desc", "Descending"));
		cboAscDesc.setFont(new Font("Tahoma", Font.PLAIN, 18));
		cboAscDesc.setBounds(748, 69, 194, 42);
		panelPreviouslySmoked.add(cboAscDesc);

		HBLabel lblSortBy = new HBLabel("Sort By");
		lblSortBy.setHorizontalAlignment(SwingConstants.RIGHT);
		lblSortBy.setFontSize(18);
		lblSortBy.setBounds(495, 69, 79, 42);
		panelPreviouslySmoked.add(lblSortBy);

		cboCompany.setBounds(582, 7, 840, 49);
		panelPreviouslySmoked.add(cboCompany);

		panelDateComponentStart.setBounds(264, 1, 221, 55);
		panelPreviouslySmoked.add(panelDateComponentStart);

		panelDateComponentEnd.setBounds(264, 63, 221, 55);
		panelPreviouslySmoked.add(panelDateComponentEnd);

		HBLabel label = new HBLabel("Company");
		label.setHorizontalAlignment(SwingConstants.RIGHT);
		label.setFontSize(18);
		label.setBounds(495, 7, 79, 42);
		panelPreviouslySmoked.add(label);
		btnReviewItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				reviewItem();
			}
		});

		rdbtnShowAllItems.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEmployeeAlreadySmoked();
			}
		});
		rdbtnItemsYouHaveNotReviewed.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEmployeeAlreadySmoked();
			}
		});

		// A wide vertical scroll bar, 50 pixels across.
		scrollPane.getVerticalScrollBar().setPreferredSize(
				new Dimension(50, Integer.MAX_VALUE));

		lblError.setHorizontalAlignment(SwingConstants.RIGHT);
		lblError.setFont(new Font("Tahoma", Font.PLAIN, 12));
		lblError.setBounds(781, 54, 671, 55);
		contentPane.add(lblError);

		// Order and direction listeners are added after the items, so filling the boxes does not
		// cause reloads.
		cboOrderBy.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEmployeeAlreadySmoked();
			}
		});
		cboAscDesc.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEmployeeAlreadySmoked();
			}
		});
	}

	/**
	 * Builds one HTML body from the header plus each selected review's own HTML block, in
	 * selection order, and hands it to the email-or-print dialog. With nothing selected the body
	 * holds only the header. The attachment name ends with the current date and time down to
	 * seconds, so repeated sends get different names.
	 */
	protected void emailReviews() {
		LinkedList<HBObject> hbos = tableAlreadySmoked.getSelectedObjects();
		HTMLEmail html = new HTMLEmail();
		html.addLineCenter(user.getName() + " Reviews", "h5");
		html.addLineBreak();
		html.addLineBreak();
		for (HBObject hbo : hbos) {
			EmployeeSmokeList esli = (EmployeeSmokeList) hbo;
			// getHTML receives the builder and returns it, so each review is appended to the same
			// document.
			html = esli.getHTML(html);
		}
		DialogEmailOrPrint d = new DialogEmailOrPrint(
				user,
				"Send Reviews",
				user.getName() + " Reviews",
				html.getEmailContent(),
				user.getName()
						+ " Reviews-"
						+ Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS
								.format(new DateTime().getMillis()),
				0,
				null);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}

	/**
	 * The radio button must be set before the tab switch: setSelected fires no ActionEvent, but
	 * moving to tab 1 fires the change listener, and tabChanged then reloads using the radio's
	 * current state. If tab 1 is already showing, no reload happens here.
	 */
	private void showUnreviewed(String message, boolean showPopup) {
		if (showPopup)
			JOptionPane.showMessageDialog(DialogEmployeeRequiredCigarsSelectCigar.this,
					message);
		lblError.setText(message);
		rdbtnItemsYouHaveNotReviewed.setSelected(true);
		tabbedPane.setSelectedIndex(1);
	}

	protected void tabChanged() {
		// Tab 0 is the smoke list and tab 1 the history; any other index does nothing.
		if (tabbedPane.getSelectedIndex() == 0) {
			updateEmployeeNotSmoked();
		} else if (tabbedPane.getSelectedIndex() == 1) {
			updateEmployeeAlreadySmoked();
		}
	}

	/**
	 * Called after each table selection. On the smoke-list tab, purchase is allowed only for a
	 * selected row with no transaction yet, and choosing your own is allowed only when the
	 * required list is empty. On the history tab, review is allowed only for a row already tied to
	 * a transaction, and the button text shows whether a review exists. Each call also rereads the
	 * point count, showing 0 and the error text when the employee is not eligible.
	 */
	protected void toggleButtons() {

		if (tabbedPane.getSelectedIndex() == 0) {
			int row = tableNotSmoked.getSelectedRow();
			if (row >= 0) {
				EmployeeSmokeList selectedItem = (EmployeeSmokeList) tableNotSmoked
						.getObject(row);
				btnPurchaseItemWithPoints.setEnabled(selectedItem
						.getTransactionId() == null);
			} else {
				btnPurchaseItemWithPoints.setEnabled(false);
			}
			btnChooseYourOwn.setEnabled(tableNotSmoked.getRowCount() == 0);
		} else if (tabbedPane.getSelectedIndex() == 1) {
			int row = tableAlreadySmoked.getSelectedRow();
			if (row >= 0) {
				EmployeeSmokeList selectedItem = (EmployeeSmokeList) tableAlreadySmoked
						.getObject(row);
				btnReviewItem.setEnabled(selectedItem.getTransactionId() != null);
				if (selectedItem.getReview() == null) {
					btnReviewItem.setText("Complete Review");
				} else {
					btnReviewItem.setText("Adjust Review");
				}
			} else {
				btnReviewItem.setEnabled(false);
			}
		}

		try {
			int points = SmokeUtils.isEmployeeEligibleForPoints(user.getId());
			lblPoints.setText("Points Available: " + points);
			lblError.setText("");
		} catch (Exception e) {
			lblPoints.setText("Points Available: 0");
			lblError.setText(e.getMessage());
		}

	}

	/**
	 * Opens the review dialog for the single selected history row. A non-null result replaces that
	 * row in place instead of reloading the table. Setting the show-all radio programmatically
	 * fires no ActionEvent, so the table is not requeried and the replaced row stays visible.
	 */
	protected void reviewItem() {
		HBObject hbo = tableAlreadySmoked.getSelectedObject();
		if (hbo != null) {
			EmployeeSmokeList smokeListItem = (EmployeeSmokeList) hbo;
			DialogEmployeeRequiredCigarsReview d = new DialogEmployeeRequiredCigarsReview(
					user, smokeListItem, false);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			smokeListItem = d.getSmokeListItem();
			if (smokeListItem != null) {
				rdbtnShowAllItems.setSelected(true);
				tableAlreadySmoked.updateSelectedRow(smokeListItem);
			}
		} else {
			JOptionPane.showMessageDialog(this, "Must select a row.");
		}
	}

	/**
	 * Brand of the last cigar picked in chooseCigar, passed back to the item search so it opens on
	 * that brand next time; null until the first pick in this dialog.
	 */
	Integer lastBrandId = null;

	/**
	 * Allowed only when the required list is empty. An ineligible employee, too few points or no
	 * matching discount surface as a message through the catch block. A missing active SKU or a
	 * failed restriction check ends the method without any message.
	 */
	protected void chooseCigar() {
		if (tableNotSmoked.getRowCount() > 0) {
			JOptionPane.showMessageDialog(this,
					"Must smoke from the list above before choosing your own.");
		} else {
			try {
				double points = SmokeUtils.isEmployeeEligibleForPoints(user.getId());
				DialogFindItem d = new DialogFindItem(
						user,
						1,
						lastBrandId, 1);
				d.setLocationRelativeTo(this);
				d.setVisible(true);
				HBItem c = d.getItem();
				if (c != null) {
					lastBrandId = c.getBrandId();
					ItemSku is = c.getTransactionSku(true);
					if (is != null) {
						// Restrictions are checked against the account tied to the employee and
						// the chosen item; only when they pass is a discount looked up by item,
						// brand, product type and per-item retail.
						if (EmployeeDiscountCalculator.checkRestrictions(
								SmokeUtils.getDB().getAccountForUser(user)
										.getId(), c.getId())) {
							EmployeeDiscount ed = EmployeeDiscountCalculator
									.getDiscount(c.getId(), c.getBrandId(),
											c.getProductTypeId(),
											is.getRetailPerItem());
							if (ed != null) {
								// Example: a discount needing 3 points goes ahead with 3 or more
								// points available and throws with 2.
								if (ed.getPointsRequired() <= points) {
									// A fresh smoke-list entry for a self-chosen cigar;
									// purchaseItem links it to the saved transaction and saves it.
									EmployeeSmokeList esl = new EmployeeSmokeList(
											user.getId(), c.getId(),
											is.getId(), 0);
									purchaseItem(is, esl);
									toggleButtons();
								} else {
									throw new Exception(
											"You do not have enough points to purchase this item.");
								}
							} else {
								throw new Exception(
										"<html>Failed to find discount.<br><br>"
												+ "This is most likely the incorrect product type<br>"
												+ "or the price ranges for the discount do not cover<br>"
												+ "the price of this item.<br><br>"
												+ "Product Type = "
												+ c.getProductType().getName()
												+ "<br>" + "Price = "
												+ Constants.CURRENCY.format(is
														.getRetailPerItem())
												+ "</html>");
							}
						}
					}
				}
			} catch (Exception e) {
				JOptionPane.showMessageDialog(this, e.getMessage());
			}
		}
	}

	/**
	 * Sells the selected required cigar only if its priority equals the lowest priority in the
	 * list. For example, with rows of priority 2, 3 and 2 the stored priority is 2, so selecting
	 * the priority-3 row raises the "must try all items of priority 2" message.
	 */
	protected void purchaseItemFromRequired() {
		int row = tableNotSmoked.getSelectedRow();
		if (row >= 0) {
			try {
				double points = SmokeUtils.isEmployeeEligibleForPoints(user.getId());
				EmployeeSmokeList smokeListItem = (EmployeeSmokeList) tableNotSmoked
						.getObject(row);
				if (smokeListItem.getPriority() == priority) {
					EmployeeDiscount ed = smokeListItem
							.getEmployeeDiscount();
					if (ed != null) {
						if (ed.getPointsRequired() <= points) {
							HBItem cigar = db.itemGetFromId(smokeListItem
									.getItemId());
							// purchaseItem shows its own error and returns when the item has no
							// active SKU, so no exception reaches the catch here in that case.
							purchaseItem(cigar.getTransactionSku(true), smokeListItem);
						} else {
							throw new Exception(
									"You do not have enough points to purchase this item.");
						}
					} else {
						throw new Exception("Failed to find discount.");
					}
				} else {
					throw new Exception(
							"You must try all items of priority " + priority
									+ " prior to this item.");
				}
			} catch (Exception e) {
				// Exceptions thrown by purchaseItem, such as a missing or short payment, end up
				// here as a popup.
				JOptionPane.showMessageDialog(this, e.getMessage());
			}

		} else {
			JOptionPane.showMessageDialog(this, "Must select a row.");
		}
		// Runs whether the purchase succeeded, failed or had no row selected, so the list and the
		// stored lowest priority always match the database afterwards.
		priority = updateEmployeeNotSmoked();
	}
	
	/**
	 * Prices the SKU with the entry's discount, builds a one-line sale and logs each step through
	 * a chain of trace records; every Trace.insertLog call returns the trace id passed to the next
	 * one. Nothing is written to the transaction tables until a payment equal to the computed
	 * total is taken. Save order matters: the transaction first so its id exists, then the line
	 * item and the payment pointing at it, then type-specific payment rows keyed by the payment
	 * id. After that come the point deductions, the smoke-list link, trace close and drawer.
	 */
	protected void purchaseItem(ItemSku itemSku, EmployeeSmokeList esl) throws Exception {
		if(itemSku == null) {
			Utils.showMessageError(this, "Could not locate an active Item Sku for this Item.");
		} else {
		
			// Starts as the SKU cost; the discount branches below may replace it with the price
			// actually charged.
			double total = itemSku.getCost();
			double retail = itemSku.getRetail();
			double subtotal = 0.0;
			double discountPercentage = 0.00;
			Trace t = new Trace(user.getId());
			
			Integer traceId = t.getId();
			String discountType = "$";
			
			// The discount must not be null here; both callers check it before calling.
			EmployeeDiscount ed = esl.getEmployeeDiscount();
			if (ed.getType().equals(
					EmployeeDiscount.DISCOUNT_COST)) {
				// Sell at cost. Example: cost 6, retail 10 gives a 40 percent discount and a
				// subtotal of 6.
				discountPercentage = (1 - (total / retail)) * 100;
				subtotal = total;
				
			} else if (ed.getType().equals(
					EmployeeDiscount.DISCOUNT_PERCENT)) {
				// The discount amount is a fraction. Example: 0.25 becomes 25 percent, and retail
				// 10 gives a subtotal and total of 7.50.
				discountPercentage = Utils.round(ed.getAmount() * 100);
				subtotal = retail * ((100.0-discountPercentage)/100.0);
				total = subtotal;
				discountType = "%";
				
			} else if (ed.getType().equals(
					EmployeeDiscount.DISCOUNT_AMOUNT)) {
				// Fixed price. Example: amount 3 on retail 10 gives total and subtotal 3 and a 70
				// percent discount.
				total = ed.getAmount();
				discountPercentage = (1 - (total / retail)) * 100;
				subtotal = total;
				
			} 
			
			// Positive dollar discount off retail. Example: retail 10 and subtotal 6 give 4. If
			// the type matches none of the three branches, subtotal stays 0 and the whole retail
			// counts as discount.
			double discountAmount = Utils.round(subtotal - retail)*-1;
			DateTime timestamp = new DateTime();
			String itemName = db.getItemName(itemSku.getItemId(), true);
			boolean taxExempt = false;
			// Average cost for the item; when it has none, the charged total is used as cost, so
			// profit comes out as zero.
			HBItemAverageCost averageCostObject = SmokeUtils.getAverageCostForItem(itemSku.getItemId(), 1, null, false);
			Double cost = averageCostObject.getAverageCost();
			if(cost == null) {
				cost = (Double)total;
			}
			double profit = Utils.round(total-cost.doubleValue());
			Integer itemType = null;
			TransactionItem ti = new TransactionItem(null,
					timestamp,
					itemSku.getProductType(db),
					itemSku.getItemId(),
					itemName,
					itemSku.getId(),
					(Integer) itemSku.getItemsPerSku(),
					itemSku.getRetail(),
					(Integer)1,
					subtotal,
					itemSku.getItemsPerSku(),
					discountType,
					// TransactionItem takes the percentage as a fraction and works the total out
					// from it ("%") or from the discount amount ("$").
					discountPercentage / 100,
					(Double)(discountAmount),
					cost,
					itemSku.getCost(),
					profit,
					(Double)(total),
					null,
					null,
					"Employee Purchase",
					"Employee Purchase",
					user.getId(),
					(Integer) ed.getPointsRequired(),
					null,
					taxExempt,
					null,
					null,
					itemType,
					true);
			// TransactionNumbers totals the single item, and its total is the amount the payment
			// must match.
			TransactionNumbers tn = new TransactionNumbers(taxExempt);
			tn.addTransactionItem(ti);
			traceId = Trace.insertLog(traceId, TraceLog.CODE_ITEM_ADDED,
					user.getId(),
					(Integer) 1,
					ti,
					tn.getTotal(),
					itemName);
			// The trace note records how the points were applied, one wording per discount type.
			if (ed.getType().equals(
					EmployeeDiscount.DISCOUNT_COST)) {
				traceId = Trace.insertLog(traceId, TraceLog.CODE_ITEM_DISCOUNTED_WITH_EMPLOYEE_POINTS,
						1, user.getId(),
						ti,
						tn.getTotal(),
						ed.getPointsRequired()
						+ " employee points applied - item set to cost");
			} else if (ed.getType().equals(
					EmployeeDiscount.DISCOUNT_PERCENT)) {
				traceId = Trace.insertLog(traceId, TraceLog.CODE_ITEM_DISCOUNTED_WITH_EMPLOYEE_POINTS,
						1, user.getId(),
						ti,
						tn.getTotal(),
						ed.getPointsRequired()
						+ " employee points applied - "
						+ discountPercentage + "% discount");
			} else if (ed.getType().equals(
					EmployeeDiscount.DISCOUNT_AMOUNT)) {
				traceId = Trace.insertLog(traceId, TraceLog.CODE_ITEM_DISCOUNTED_WITH_EMPLOYEE_POINTS,
						1, user.getId(),
						ti,
						tn.getTotal(),
						ed.getPointsRequired()
						+ " employee points applied - item retail set to "
						+ Constants.CURRENCY.format(ed.getAmount()));
			}
			
			HBAccount a = db.getAccountForUser(user);
			// The payment dialog is given the computed total and the running trace id, and is
			// limited to cash, credit and gift certificate.
			DialogAddPayment d = new DialogAddPayment(null, null, user, a, tn.getTotal(), false, null, null, null, traceId);
			d.setToCashCreditGiftCertificateOnly();
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			Payment payment = d.getPayment();
			if (null == payment) {
				traceId = Trace.insertLog(traceId, TraceLog.CODE_TRANSACTION_CANCELED, user.getId(), "",	tn.getTotal(), "No payment received. Transaction not completed.");
				throw new Exception("No payment received. Transaction not completed.");
			} else if(payment.getAmount() != tn.getTotal()) {
				traceId = Trace.insertLog(traceId, TraceLog.CODE_TRANSACTION_CANCELED, user.getId(), "",	tn.getTotal(), "Payment must be made in the full amount.");
				throw new Exception("Payment must be made in the full amount.");
			} else { //proceed
					
				Integer status = 0;
				Integer accountId = a.getId();
				Integer employeeId = user.getId();
				double tip = 0.00;
				double totalWithTip = tn.getTotal() + tip;
				Integer taxExemptId = null;
				String notes = null;
				IDScanResult birthday = a.getBirthday(user);
				Integer storeId = SmokeUtils.getStoreId();
				Integer stationId = SmokeUtils.getStation().getId();
				traceId = Trace.insertLog(traceId, TraceLog.CODE_ITEM_SAVING_TRANSACTION,
						user.getId(),
						"Saving transaction",
						tn.getTotal(),
						"");
				
				// Status 0, no tip and no tax exemption; the monetary fields come from
				// TransactionNumbers apart from the discount, which is the dollar discount worked
				// out above.
				Transaction trans = new Transaction(null,
						timestamp,
						SmokeUtils.getDayForReporting(),
						status,
						discountAmount,
						tn.getCost(),
						tn.getProfit(),
						tn.getSubTotal(),
						tn.getSalesTax(),
						tn.getRoundUpAmount(),
						tn.getTotal(),
						accountId,
						employeeId,
						tip,
						totalWithTip,
						taxExemptId,
						notes,
						birthday,
						traceId,
						storeId,
						stationId,
						true,
						false);
				// Saving assigns the transaction id that the line item, the payment and the
				// smoke-list entry are tied to.
				trans.updateOrInsert(db);
				traceId = Trace.insertLog(traceId, TraceLog.CODE_ITEM_SAVED_TRANSACTION,
						user.getId(),
						"Transaction Saved - Transaction #"
								+ trans.getId(),
						tn.getTotal(),
						"");
				ti.setParentId(trans.getId(), trans.getTimestamp());
				traceId = Trace.insertLog(traceId, TraceLog.CODE_ITEM_SAVING_TRANSACTION_LINE_ITEM,
						user.getId(),
						(Integer) 1,
						ti,
						tn.getTotal(),
						ti.getNotes());
				
				// The returned line item id is kept so each point deduction below refers to this
				// line.
				int transactionLineItemId = db.transactionLineItemInsert(0, ti, null);
				
				// The payment is linked to the transaction and saved before the type-specific
				// rows, which need payment.getId().
				payment.setTransactionId(trans.getId());
				payment.updateOrInsert(db);
				
				traceId = Trace.insertLog(traceId, TraceLog.CODE_ITEM_SAVED_TRANSACTION_LINE_ITEM,
						user.getId(),
						(Integer) 1,
						ti,
						tn.getTotal(),
						ti.getNotes());			
				
				LOGGER.info(DateTime.now()
						+ " - T# "
						+ trans.getId()
						+ " - PAYMENT: Type "
						+ SMoKEMetaData.getPaymentTypes().get(
								payment.getPaymentType()) + " - "
						+ payment.getAmount());
				
				String details = payment.toString();
				if (payment instanceof PaymentComplimentary) {
					PaymentComplimentary pc = (PaymentComplimentary) payment;
					details += pc.getNotes();
				}
				traceId = Trace.insertLog(traceId, TraceLog.CODE_ITEM_SAVING_TRANSACTION_PAYMENT,
						user.getId(),
						"Saving Payment #1 " + " - "
								+ Constants.CURRENCY.format(payment
										.getAmount()),
						tn.getTotal(),
						details);
				
				// Each payment subtype writes its own extra record; credit payments also tell the
				// card processor which transaction the card charge belongs to, using the
				// card-present or card-not-present account id.
				if(payment instanceof PaymentComplimentary) {
					PaymentComplimentary comp = (PaymentComplimentary)payment;
					db.insertPaymentComp(
							payment.getId(),
							comp.getUserId(),
							comp.getNotes(),
							SMoKEMetaData.getPaymentTypeIDs().get("Comp Employee"));
					db.decreaseComp(payment.getAmount(),
							comp.getId());
				} else if (payment instanceof PaymentCreditRetail) {
					int creditCardAccountId = Processor.CREDIT_CARD_ACCOUNT_ID_CARD_PRESENT;
					if (payment instanceof PaymentCreditCNP) {
						creditCardAccountId = Processor.CREDIT_CARD_ACCOUNT_ID_CARD_NOT_PRESENT;
					}
					PaymentCreditRetail pcd = (PaymentCreditRetail) payment;
					db.insertPaymentCreditDebit(pcd);
					Processor.setTransactionId(
							creditCardAccountId,
							pcd.getTranKey(),
							trans.getId());
				} else if (payment instanceof PaymentCreditCNP) {
					int creditCardAccountId = Processor.CREDIT_CARD_ACCOUNT_ID_CARD_NOT_PRESENT;
					PaymentCreditCNP pcd = (PaymentCreditCNP) payment;
					db.insertPaymentCreditDebit(pcd);
					Processor.setTransactionId(
							creditCardAccountId,
							pcd.getTranKey(),
							trans.getId());
				} else if (payment instanceof PaymentAccountCredit) {
					PaymentAccountCredit pa = (PaymentAccountCredit) payment;
					db.insertPaymentAccount(
							payment.getId(),
							pa.getAccountId());
				} else if (payment instanceof PaymentGiftCertificate) {
					PaymentGiftCertificate pgc = (PaymentGiftCertificate) payment;
					db.insertPaymentGiftCertificate(
							payment.getId(),
							pgc.getGiftCardId());
				} else if (payment instanceof PaymentOther) {
					PaymentOther pp = (PaymentOther) payment;
					db.insertPaymentOther(
							payment.getId(),
							pp);
				}
				traceId = Trace.insertLog(traceId, TraceLog.CODE_ITEM_SAVED_TRANSACTION_PAYMENT,
						user.getId(),
						"Payment #1 Saved" + " - "
								+ Constants.CURRENCY.format(payment
										.getAmount()),
						tn.getTotal(),
						details);
				// One applyEmployeePoints call per required point, each tied to the saved line
				// item. Example: 3 points required means three calls.
				for(int pi = 0; pi < ed.getPointsRequired(); pi++) {
					db.applyEmployeePoints(user.getId(), transactionLineItemId);
				}
				// Linking the smoke-list entry to the transaction is what toggleButtons later
				// reads through getTransactionId to disable purchase and enable review.
				esl.setTransactionInformation(trans);
				esl.updateOrInsert(db);
				
				traceId = Trace.insertLog(traceId, TraceLog.CODE_TRANSACTION_COMPLETED, user.getId(), "Closed to transaction "+trans.getId(), tn.getTotal(), "");
				// The trace is closed only after the whole sale is saved; cancel paths above log a
				// cancel entry but do not close it.
				db.traceClose(traceId);
				SmokeUtils.openDrawer(d.getOpenDrawerParams());
				
				JOptionPane.showMessageDialog(DialogEmployeeRequiredCigarsSelectCigar.this, "Enjoy your cigar "+user.getFirstName()+"!\n\nBe sure to take notes for a good review.\n\nReviews that are not legit will remove eligibility to receive points.");

			}	
		}
	}

	/**
	 * Reloads the smoke-list table and returns the lowest priority found, starting from 100.
	 * Example: rows of priority 3 and 1 return 1. With no rows, or no user, it returns 100.
	 */
	protected int updateEmployeeNotSmoked() {
		Utils.setWaitCursor(this);
		int highestPriority = 100;
		tableNotSmoked.clear();
		if (user != null) {
			// No date or company filter, ordered by date smoked, newest first.
			LinkedList<EmployeeSmokeList> items = db
					.getEmployeeSmokeList(user.getId(),
							false,
							true,
							false,
							null,
							null,
							null,
							"dateTime",
							"desc");
			for (EmployeeSmokeList i : items) {
				tableNotSmoked.addRow(i);
				if (i.getPriority() < highestPriority) {
					highestPriority = i.getPriority();
				}
			}
		}
		Utils.setDefaultCursor(this);
		return highestPriority;
	}

	/**
	 * Reloads the history table from the current controls: the review radio, the date range, the
	 * company and the sort order. The review button text is reset because the reload clears the
	 * selection it described.
	 */
	protected void updateEmployeeAlreadySmoked() {
		Utils.setWaitCursor(this);
		tableAlreadySmoked.clear();
		if (user != null) {
			boolean showOnlyUnreviewed = rdbtnItemsYouHaveNotReviewed
					.isSelected();
			btnReviewItem.setText("Complete Review");
			DateTime start = panelDateComponentStart.getDateTime();
			DateTime end = panelDateComponentEnd.getDateTime();
			// The company entry's id decides the filter: null or -1 means all companies and is
			// passed to the query as null.
			Company c = cboCompany.getItemAt(cboCompany.getSelectedIndex());
			if (c == null || c.getId() == null || c.getId().equals(-1)) {
				c = null;
			}

			LinkedList<EmployeeSmokeList> items = db
					.getEmployeeSmokeList(user.getId(),
							false,
							false,
							showOnlyUnreviewed,
							start,
							end,
							c,
							((KeyValuePair) cboOrderBy.getSelectedItem())
									.getKey().toString(),
							((KeyValuePair) cboAscDesc.getSelectedItem())
									.getKey().toString());
			for (EmployeeSmokeList i : items) {
				tableAlreadySmoked.addRow(i);
			}
		}
		Utils.setDefaultCursor(this);
	}

	/**
	 * Each selection change in either table refreshes the buttons and the points label.
	 */
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table,
			ListSelectionEvent event, HBObject selectedObject,
			HBObject selectedCellObject) {
		toggleButtons();
	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table,
			MouseEvent mouseEvent, HBObject selectedObject) {
	}

	/**
	 * Only the history table is built with MDI_BASIC_WITHOUT_SUS, so double-clicking one of its
	 * rows opens the review, while double-clicking the smoke-list table does nothing.
	 */
	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table,
			MouseEvent mouseEvent, HBObject selectedObject) {
		if (table.getMetaDataIndex() == EmployeeSmokeList.MDI_BASIC_WITHOUT_SUS) {
			reviewItem();
		}
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
	}

	/**
	 * Either date panel changing reloads the history with the new range; the panel id and the new
	 * date are not used, because the reload reads both panels again.
	 */
	@Override
	public void datesWereChanged(int id, DateTime newDateTime) {
		updateEmployeeAlreadySmoked();
	}
}
