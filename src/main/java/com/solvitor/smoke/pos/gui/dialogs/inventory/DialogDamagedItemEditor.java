/*
 * Swing dialog for recording a damaged stock item: an item and sku, a quantity, a company, an
 * issue text and, for an existing record, compensation details. The constructor places every
 * component at fixed bounds, then load() fills the fields from the given record or from a new one
 * for the current user. selectItem() runs two chooser dialogs, and updateGUIForItem() refreshes
 * the item labels and rebuilds the company list for that item's brand. save() checks the inputs in
 * order, rebuilds the record, writes it through the local database, prints a slip only for a new
 * record and hides the dialog. The caller then reads getDamagedItem(), which close() sets to null.
 */
package com.solvitor.smoke.pos.gui.dialogs.inventory;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.callbacks.CallbackRefreshAfterDateChange;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.inventory.Company;
import com.solvitor.smoke.pos.data.item.HBDamagedItem;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.ItemSku;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogFindItem;
import com.solvitor.smoke.pos.gui.dialogs.item.DialogItemSkuSelector;
import com.solvitor.smoke.pos.gui.dialogs.tools.PanelDateComponent;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

public class DialogDamagedItemEditor extends SMoKEDialogWithEscape implements CallbackRefreshAfterDateChange
{
	private static final long serialVersionUID = 62753003361499090L;
	private final static Logger LOGGER = LogManager.getLogger();

	private HBPanel contentPane = new HBPanel(new Object());
	private HBPanel panelButtons = new HBPanel(0);

	/**
	 * Taken once when the dialog is built and used by save() to write the record.
	 */
	private DatabaseAccessLocal db = SmokeUtils.getDB();
	/**
	 * Holds the record being edited from load() onward. save() replaces it with a rebuilt
	 * instance, and close() sets it to null so the caller can tell a cancel from a save.
	 */
	private HBDamagedItem damagedItem = null;

	private HBLabel lblCompanyName;

	private HBLabel lblId;

	private HBLabel lblBrand = new HBLabel();
	private HBLabel lblItem = new HBLabel();
	private HBLabel lblItemSku = new HBLabel();
	private HBLabel lblTotalActualItems = new HBLabel();

	private JComboBox<Company> cboCompany = new JComboBox<Company>();
	private JTextArea txtIssue;
	private JComboBox<String> cboCompensationType = new JComboBox<String>();
	private JComboBox<String> cboCompensationComplete = new JComboBox<String>();
	/**
	 * Shows the record's own date. It is disabled below, so the user only sees it.
	 */
	private PanelDateComponent panelDateComponent = new PanelDateComponent("", (DateTime)null, false, false, false);
	/**
	 * Starts at the current time. load() may overwrite it with the stored compensation date.
	 */
	private PanelDateComponent panelDateComponentCompensationDate = new PanelDateComponent("", new DateTime(), false, false, false);
	private JTextField txtQuantity;
	private JTextArea txtCompensationNotes;
	private HBLabel lblUser = new HBLabel();
	private JTextField txtCompensationAmount;
	/**
	 * Hidden when the dialog is opened without a record, so compensation can only be entered on a
	 * record that already exists.
	 */
	private HBPanel panelCompensation = new HBPanel("Compensation Information", true, true);

	public DialogDamagedItemEditor(HBUser user, HBDamagedItem damagedItem)
	{
		super(user);
		this.damagedItem = damagedItem;
		setTitle("Damaged Item Viewer");

		getContentPane().setLayout(new BorderLayout());
		setContentPane(contentPane);
		// With a null layout, every component below depends on its setBounds call for position and
		// size.
		contentPane.setLayout(null);

		JScrollPane scrollPaneSticks = new JScrollPane();
		scrollPaneSticks.setBounds(160, 464, 591, 149);
		contentPane.add(scrollPaneSticks);
		txtIssue = new JTextArea();
		txtIssue.setFont(new Font("Tahoma", Font.PLAIN, 28));
		scrollPaneSticks.setViewportView(txtIssue);

		this.lblId = new HBLabel();
		this.lblId.setText("ID Here");
		this.lblId.setHorizontalAlignment(SwingConstants.LEFT);
		this.lblId.setFont(new Font("Tahoma", Font.PLAIN, 28));
		this.lblId.setBounds(160, 11, 176, 41);
		contentPane.add(this.lblId);

		for (Company c : db.getCompaniesOnlyActive())
		{
			this.cboCompany.addItem(c);
		}

		HBLabel lblId_1 = new HBLabel();
		lblId_1.setText("ID:");
		lblId_1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblId_1.setFont(new Font("Tahoma", Font.PLAIN, 28));
		lblId_1.setBounds(12, 11, 138, 41);
		contentPane.add(lblId_1);

		HBLabel lblOrderLabel = new HBLabel();
		lblOrderLabel.setText("Item:");
		lblOrderLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblOrderLabel.setFont(new Font("Tahoma", Font.PLAIN, 28));
		lblOrderLabel.setBounds(12, 203, 138, 41);
		contentPane.add(lblOrderLabel);

		this.lblItem.setText("Item Not Set");
		this.lblItem.setHorizontalAlignment(SwingConstants.LEFT);
		this.lblItem.setFont(new Font("Tahoma", Font.PLAIN, 28));
		this.lblItem.setBounds(160, 203, 591, 41);
		contentPane.add(this.lblItem);

		HBButton btnSelectItem = new HBButton("Select Item");
		btnSelectItem.setBounds(555, 24, 196, 122);
		contentPane.add(btnSelectItem);

		this.panelDateComponent.setBounds(160, 91, 372, 63);
		this.panelDateComponent.setEnabled(false);
		contentPane.add(this.panelDateComponent);

		HBLabel lblDate = new HBLabel();
		lblDate.setText("Date:");
		lblDate.setHorizontalAlignment(SwingConstants.RIGHT);
		lblDate.setFont(new Font("Tahoma", Font.PLAIN, 28));
		lblDate.setBounds(12, 99, 138, 41);
		contentPane.add(lblDate);

		HBLabel lblAmount = new HBLabel();
		lblAmount.setText("Quantity:");
		lblAmount.setHorizontalAlignment(SwingConstants.RIGHT);
		lblAmount.setFont(new Font("Tahoma", Font.PLAIN, 28));
		lblAmount.setBounds(12, 412, 138, 41);
		contentPane.add(lblAmount);

		txtQuantity = new JTextField();
		// Recomputes the total item count after each key release, so the total follows every edit.
		txtQuantity.addKeyListener(new KeyAdapter()
		{
			@Override
			public void keyReleased(KeyEvent e)
			{
				quantityChanged();
			}
		});
		txtQuantity.setFont(new Font("Tahoma", Font.PLAIN, 28));
		txtQuantity.setBounds(160, 412, 213, 41);
		contentPane.add(txtQuantity);
		txtQuantity.setColumns(10);

		HBLabel lblUserLabel = new HBLabel();
		lblUserLabel.setText("User:");
		lblUserLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblUserLabel.setFont(new Font("Tahoma", Font.PLAIN, 28));
		lblUserLabel.setBounds(10, 51, 138, 41);
		contentPane.add(lblUserLabel);

		this.lblUser.setText("User Here");
		this.lblUser.setHorizontalAlignment(SwingConstants.LEFT);
		this.lblUser.setFont(new Font("Tahoma", Font.PLAIN, 28));
		this.lblUser.setBounds(158, 51, 573, 41);
		contentPane.add(this.lblUser);

		HBLabel lblNotes = new HBLabel("Issue:");
		lblNotes.setHorizontalAlignment(SwingConstants.RIGHT);
		lblNotes.setFont(new Font("Tahoma", Font.PLAIN, 28));
		lblNotes.setBounds(12, 464, 138, 34);
		contentPane.add(lblNotes);

		this.panelCompensation.setBounds(761, 17, 764, 428);
		contentPane.add(this.panelCompensation);
		this.panelCompensation.setLayout(null);

		this.cboCompensationType.setBounds(158, 155, 591, 41);
		this.panelCompensation.add(this.cboCompensationType);
		this.cboCompensationType.setFont(new Font("Tahoma", Font.PLAIN, 28));

		HBLabel lblPaymentType = new HBLabel();
		lblPaymentType.setBounds(10, 155, 138, 41);
		this.panelCompensation.add(lblPaymentType);
		lblPaymentType.setText("Type:");
		lblPaymentType.setHorizontalAlignment(SwingConstants.RIGHT);
		lblPaymentType.setFont(new Font("Tahoma", Font.PLAIN, 28));

		this.panelDateComponentCompensationDate.setBounds(158, 81, 350, 63);
		this.panelCompensation.add(this.panelDateComponentCompensationDate);

		HBLabel label = new HBLabel();
		label.setText("Date:");
		label.setHorizontalAlignment(SwingConstants.RIGHT);
		label.setFont(new Font("Tahoma", Font.PLAIN, 28));
		label.setBounds(10, 89, 138, 41);
		this.panelCompensation.add(label);

		txtCompensationAmount = new JTextField();
		txtCompensationAmount.setText("0");
		txtCompensationAmount.setFont(new Font("Tahoma", Font.PLAIN, 28));
		txtCompensationAmount.setColumns(10);
		txtCompensationAmount.setBounds(158, 207, 213, 41);
		panelCompensation.add(txtCompensationAmount);

		HBLabel lblAmount_1 = new HBLabel();
		lblAmount_1.setText("Amount:");
		lblAmount_1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblAmount_1.setFont(new Font("Tahoma", Font.PLAIN, 28));
		lblAmount_1.setBounds(10, 207, 138, 41);
		panelCompensation.add(lblAmount_1);

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(158, 259, 591, 155);
		panelCompensation.add(scrollPane);

		txtCompensationNotes = new JTextArea();
		scrollPane.setViewportView(txtCompensationNotes);
		txtCompensationNotes.setFont(new Font("Tahoma", Font.PLAIN, 28));

		HBLabel lblNotes_1 = new HBLabel();
		lblNotes_1.setVerticalAlignment(SwingConstants.TOP);
		lblNotes_1.setText("Notes:");
		lblNotes_1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblNotes_1.setFont(new Font("Tahoma", Font.PLAIN, 28));
		lblNotes_1.setBounds(10, 259, 138, 41);
		panelCompensation.add(lblNotes_1);

		// Fires when the Complete selection changes, including when load() sets it, and keeps the
		// compensation inputs' enabled state in step with it.
		this.cboCompensationComplete.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				compensationCompleteToggled();
			}
		});
		this.cboCompensationComplete.setFont(new Font("Tahoma", Font.PLAIN, 28));
		this.cboCompensationComplete.setBounds(158, 29, 189, 41);
		panelCompensation.add(this.cboCompensationComplete);

		HBLabel lblComplete = new HBLabel();
		lblComplete.setText("Complete:");
		lblComplete.setHorizontalAlignment(SwingConstants.RIGHT);
		lblComplete.setFont(new Font("Tahoma", Font.PLAIN, 28));
		lblComplete.setBounds(10, 29, 138, 41);
		panelCompensation.add(lblComplete);

		HBLabel lblBrand_1 = new HBLabel();
		lblBrand_1.setText("Brand:");
		lblBrand_1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblBrand_1.setFont(new Font("Tahoma", Font.PLAIN, 28));
		lblBrand_1.setBounds(12, 151, 138, 41);
		contentPane.add(lblBrand_1);

		this.lblBrand.setText("Item Not Set");
		this.lblBrand.setHorizontalAlignment(SwingConstants.LEFT);
		this.lblBrand.setFont(new Font("Tahoma", Font.PLAIN, 28));
		this.lblBrand.setBounds(160, 151, 591, 41);
		contentPane.add(this.lblBrand);

		cboCompany.setBounds(160, 360, 591, 41);
		contentPane.add(cboCompany);
		cboCompany.setFont(new Font("Tahoma", Font.PLAIN, 28));
		cboCompany.setSelectedIndex(-1);

		this.lblCompanyName = new HBLabel();
		lblCompanyName.setBounds(12, 360, 138, 41);
		contentPane.add(lblCompanyName);
		lblCompanyName.setText("Company:");
		lblCompanyName.setHorizontalAlignment(SwingConstants.RIGHT);
		lblCompanyName.setFont(new Font("Tahoma", Font.PLAIN, 28));

		this.cboCompany.addItem(Company.getNoCompanySelectedObject());

		btnSelectItem.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				selectItem();
			}
		});

		// The position in COMPENSATION_TYPES is what gets stored: save() keeps the selected index
		// and load() restores it by index.
		for (String ct : HBDamagedItem.COMPENSATION_TYPES)
		{
			this.cboCompensationType.addItem(ct);
		}

		// Order matters: index 0 is "No" and index 1 is "Yes". compensationCompleteToggled() tests
		// for index 1, BooleanUtils.toBoolean(int) treats any non-zero index as true, and
		// toInteger(boolean) maps true back to 1.
		this.cboCompensationComplete.addItem("No");
		this.cboCompensationComplete.addItem("Yes");

		txtCompensationNotes.setLineWrap(true);
		txtCompensationNotes.setWrapStyleWord(true);
		txtIssue.setLineWrap(true);
		txtIssue.setWrapStyleWord(true);

		contentPane.add(panelButtons);
		panelButtons.setLayout(null);

		HBButton btnSave = new HBButton("Save");
		btnSave.setBounds(198, 0, 185, 52);
		panelButtons.add(btnSave);

		HBButton btnCancel = new HBButton("Cancel");
		btnCancel.setBounds(0, 0, 185, 52);
		panelButtons.add(btnCancel);

		btnCancel.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				close();
			}
		});

		btnSave.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				save();
			}
		});

		panelButtons.setBounds(1142, 620, 383, 54);

		HBLabel label_1 = new HBLabel();
		label_1.setText("Item Sku:");
		label_1.setHorizontalAlignment(SwingConstants.RIGHT);
		label_1.setFont(new Font("Tahoma", Font.PLAIN, 28));
		label_1.setBounds(12, 255, 138, 41);
		contentPane.add(label_1);

		HBLabel lblTotalActualItemsLabel = new HBLabel();
		lblTotalActualItemsLabel.setFontSize(20);
		lblTotalActualItemsLabel.setText("<html><P ALIGN=\"right\">Total Actual<br>Items:</html>");
		lblTotalActualItemsLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblTotalActualItemsLabel.setBounds(12, 307, 138, 41);
		contentPane.add(lblTotalActualItemsLabel);

		this.lblItemSku.setText("Item Not Set");
		this.lblItemSku.setHorizontalAlignment(SwingConstants.LEFT);
		this.lblItemSku.setFont(new Font("Tahoma", Font.PLAIN, 28));
		this.lblItemSku.setBounds(160, 255, 591, 41);
		contentPane.add(this.lblItemSku);

		this.lblTotalActualItems.setText("Item Not Set");
		this.lblTotalActualItems.setHorizontalAlignment(SwingConstants.LEFT);
		this.lblTotalActualItems.setFont(new Font("Tahoma", Font.PLAIN, 28));
		this.lblTotalActualItems.setBounds(160, 307, 591, 41);
		contentPane.add(this.lblTotalActualItems);

		setBounds(1, 1, 1548, 726);

		// Without a record, the window shrinks to 779 wide to drop the compensation column, and
		// the buttons move under the left column. An existing record gets the full 1548 width with
		// the buttons on the right.
		if (damagedItem == null)
		{
			this.panelCompensation.setVisible(false);
			panelButtons.setBounds(368, 624, 383, 54);
			setBounds(1, 1, 779, 726);
		}
		else
		{
			panelButtons.setBounds(1142, 624, 383, 54);
			setBounds(1, 1, 1548, 726);
		}

		// Must come last, because load() writes into the components built above.
		load();
	}

	/**
	 * Resets the colours, parses the quantity as an int and shows items-per-sku times quantity.
	 * For example, 12 per sku and "4" show "48". Text that is not a whole number, such as "",
	 * "2.5" or "abc", turns the field red and leaves the total label as it was.
	 */
	protected void quantityChanged()
	{
		this.txtQuantity.setBackground(Color.WHITE);
		this.txtQuantity.setForeground(Color.BLACK);

		try
		{
			int quantity = Integer.parseInt(txtQuantity.getText());
			this.lblTotalActualItems.setText(String.valueOf(this.damagedItem.getItemsPerSku() * quantity));
		}
		catch (NumberFormatException ex)
		{
			this.txtQuantity.setBackground(Constants.RED);
			this.txtQuantity.setForeground(Color.WHITE);
		}
	}

	/**
	 * Only index 1 ("Yes") makes the amount, compensation date and type editable. The notes area
	 * stays editable either way.
	 */
	protected void compensationCompleteToggled()
	{
		boolean complete = this.cboCompensationComplete.getSelectedIndex() == 1;
		this.txtCompensationAmount.setEditable(complete);
		this.panelDateComponentCompensationDate.setEnabled(complete);
		this.cboCompensationType.setEnabled(complete);
	}

	/**
	 * Opens the item finder, seeded with the brand of the last chosen item (null the first time),
	 * and reads its result once setVisible returns. If an item was chosen, it then asks for one of
	 * that item's skus. Cancelling either step leaves the record unchanged. Otherwise the sku gets
	 * the item's long and short names before it is stored on the record together with the brand id
	 * and name.
	 */
	protected void selectItem()
	{
		DialogFindItem d = new DialogFindItem(user, 1, lastBrand, 0);
		d.setLocationRelativeTo(this);
		d.setVisible(true);

		HBItem item = d.getItem();

		if (item != null)
		{
			DialogItemSkuSelector d2 = new DialogItemSkuSelector(user, item, false);
			d2.setLocationRelativeTo(this);
			d2.setVisible(true);
			ItemSku is = d2.getSelectedItemSku();
			if (is != null)
			{
				is.setItemName(item.getName(), item.getNameShort());
				this.damagedItem.setItem(is, item.getBrandId(), item.getName());
				updateGUIForItem();
			}
		}
	}

	/**
	 * Looks up the brand name by the record's brand id, fills the item and packaging labels and
	 * recomputes the total. It then remembers the brand for the next selectItem() and rebuilds the
	 * company list, which depends on the brand.
	 */
	private void updateGUIForItem()
	{
		this.lblBrand.setText(SMoKEMetaData.getBrands().get(damagedItem.getBrandId()).getName());
		this.lblItem.setText(damagedItem.getItemName());
		this.lblItemSku.setText(damagedItem.getPackagingTypeWithQuantity());
		quantityChanged();
		lastBrand = damagedItem.getBrandId();
		loadCompanies();
	}

	// Saves last brand for easy repeat selection
	private Integer lastBrand = null;

	/**
	 * Checks in this order: item chosen, company chosen, issue text, quantity, then, if
	 * compensated, amount and notes. The first failure throws ExceptionSaveProblem. That is caught
	 * at the bottom and shown in a message box, and the dialog stays open with its inputs kept.
	 */
	protected void save()
	{
		try
		{
			// Clears any red marking left by an earlier failed attempt before checking again.
			this.txtQuantity.setBackground(Color.WHITE);
			this.txtCompensationAmount.setBackground(Color.WHITE);

			if (this.damagedItem.getItemSkuId() == null)
			{
				throw new ExceptionSaveProblem("Must select an item.");
			}

			Company compensationCompany = null;
			// Index 0 always holds a placeholder entry and -1 means nothing is selected, so both
			// are rejected.
			if (this.cboCompany.getSelectedIndex() <= 0)
			{
				throw new ExceptionSaveProblem("Must select a company.");
			}
			else
			{
				compensationCompany = this.getCompanyFromComboBox();
			}

			String issue = this.txtIssue.getText().trim();
			// Measured after trimming, so "  broken  " counts as 6 characters and is rejected.
			if (issue.length() < 10)
			{
				throw new ExceptionSaveProblem("Provide a good reason for calling this item damaged. This is used to get reimbursement from the manufacturer.");
			}

			int itemSkuQuantity = 0;
			try
			{
				itemSkuQuantity = Integer.parseInt(this.txtQuantity.getText().trim());
				// This exception is not a NumberFormatException, so it passes the catch below with
				// its own message. The result is that 0 and negatives get a different message from
				// text that is not a number.
				if (itemSkuQuantity < 1)
				{
					this.txtQuantity.setBackground(Constants.RED);
					throw new ExceptionSaveProblem("Must be at least 1 of these items.");
				}
			}
			catch (NumberFormatException e)
			{
				this.txtQuantity.setBackground(Constants.RED);
				throw new ExceptionSaveProblem("Quantity must be a valid number greater than 0. No decimals allowed.");
			}

			// For example, 3 skus of 20 items each gives 60.
			int totalItems = itemSkuQuantity * this.damagedItem.getItemsPerSku();

			boolean compensated = BooleanUtils.toBoolean(this.cboCompensationComplete.getSelectedIndex());
			DateTime compensationDate = null;
			Integer compensationType = null;
			Double compensationAmount = null;
			String compensationNotes = this.txtCompensationNotes.getText().trim();

			// Date, type and amount are filled only when compensation is marked complete and stay
			// null otherwise. The notes are saved in both cases.
			if (compensated)
			{
				compensationDate = this.panelDateComponentCompensationDate.getDateTime();
				compensationType = this.cboCompensationType.getSelectedIndex();
				compensationAmount = 0.0;
				try
				{
					// "12.50" parses as 12.5. Text with a symbol, such as "$12", fails and marks
					// the field red.
					compensationAmount = Double.parseDouble(this.txtCompensationAmount.getText().trim());
				}
				catch (NumberFormatException e)
				{
					this.txtCompensationAmount.setBackground(Constants.RED);
					throw new ExceptionSaveProblem("Amount is not a valid dollar amount. Input amount with no symbols.");
				}

				// This check applies only when compensation is complete, so notes may be short or
				// empty when it is not.
				if (compensationNotes.length() < 10)
				{
					throw new ExceptionSaveProblem("Provide some good notes about the compensation so we know what happened.");
				}
			}

			// Builds a new record that keeps the original id, user, date and item/sku fields and
			// takes every edited value from the form. For a new record the id is still null at
			// this point.
			this.damagedItem = new HBDamagedItem(this.damagedItem.getId(), this.damagedItem.getUserId(), this.damagedItem.getDateTime(), this.damagedItem.getItemId(), this.damagedItem.getItemSkuId(), this.damagedItem.getItemsPerSku(),
					this.damagedItem.getItemSkuPackagingType(), this.damagedItem.getItemSkuCost(), itemSkuQuantity, totalItems, issue, compensated, compensationDate, compensationCompany, compensationType, compensationAmount,
					compensationNotes);

			boolean printDamagedItemSlip = false;
			// Print damaged items slip
			if (this.damagedItem.getId() == null)
			{
				printDamagedItemSlip = true;
			}

			// The returned id is stored back so that getDamagedItem() hands the caller a record
			// carrying its database id.
			int id = this.db.damagedItemUpdateOrInsert(this.damagedItem);
			this.damagedItem.setId(id);

			if (printDamagedItemSlip)
			{
				HBDamagedItem.printDamagedItemSlip(this.damagedItem);
			}

			// Hides the dialog instead of calling close(), so damagedItem stays available to the
			// caller.
			this.setVisible(false);
		}
		catch (ExceptionSaveProblem ex)
		{
			JOptionPane.showMessageDialog(this, ex.getMessage());
		}
	}

	private Company getCompanyFromComboBox()
	{
		// Returns the Company object at the selected index.
		return this.cboCompany.getItemAt(this.cboCompany.getSelectedIndex());
	}

	/**
	 * Fills the fields from the damaged item, creating a new one if none was given
	 */
	private void load()
	{
		// A new record belongs to the current user. Its id stays null until save(), which is also
		// how save() decides to print the slip.
		if (this.damagedItem == null)
		{
			this.damagedItem = new HBDamagedItem(this.user);
			this.damagedItem.setUserId(this.user.getId());
		}

		if (this.damagedItem.getId() != null)
		{
			this.lblId.setText(String.valueOf(this.damagedItem.getId()));
		}
		else
		{
			this.lblId.setText("NOT SAVED YET!");
		}

		// Shows the record's owner looked up by user id, which differs from the logged-in user
		// when an existing record is opened.
		this.lblUser.setText(SMoKEMetaData.getUserById(this.damagedItem.getUserId()).toString());
		loadCompanies();
		this.txtQuantity.setText(String.valueOf(this.damagedItem.getItemSkuQuantity()));

		// updateGUIForItem() runs only when a sku is set. A new record therefore keeps the "Item
		// Not Set" labels until an item is chosen.
		if (this.damagedItem.getItemSkuId() != null)
		{
			updateGUIForItem();
		}

		this.txtIssue.setText(this.damagedItem.getIssue());
		if (this.damagedItem.getCompensationType() != null)
		{
			this.cboCompensationType.setSelectedIndex(this.damagedItem.getCompensationType());
		}

		// true maps to 1, selecting "Yes".
		this.cboCompensationComplete.setSelectedIndex(BooleanUtils.toInteger(this.damagedItem.isCompensated()));

		// Only an existing record's dates are shown. A new record instead gets its compensation date
		// reset to now.
		if (null != this.damagedItem.getDateTime())
		{
			panelDateComponent.setDate(this.damagedItem.getDateTime());
			if (null != this.damagedItem.getCompensationDate())
			{
				panelDateComponentCompensationDate.setDate(this.damagedItem.getCompensationDate());
			}
		}
		else
		{
			panelDateComponentCompensationDate.setDate(new DateTime());
		}

		this.txtCompensationAmount.setText(String.valueOf(this.damagedItem.getCompensationAmount()));
		this.txtCompensationNotes.setText(this.damagedItem.getCompensationNotes());

		// Called directly so the enabled state matches the loaded selection, whether or not the
		// combo fired its listener.
		compensationCompleteToggled();
	}

	/**
	 * Rebuilds the company list from scratch for the record's brand. Index 0 always holds a
	 * placeholder, so real companies start at index 1.
	 */
	private void loadCompanies()
	{
		this.cboCompany.removeAllItems();

		if (this.damagedItem.getBrandId() != null)
		{
			ArrayList<Company> companies = SmokeUtils.getDB().getCompaniesForBrand(this.damagedItem.getBrandId());

			// index follows each company's combo position as it is added. companyIndex keeps the
			// position of the record's stored company, or 0 for the placeholder.
			int index = 1;
			// Set the default to the first or selected item
			int companyIndex = 0;
			int companyIdToSelect = 0;

			// For example, with companies [id 5, id 8] and a stored company id of 8, companyIndex
			// becomes 2.
			if (this.damagedItem.getCompensationCompany() != null)
			{
				companyIdToSelect = this.damagedItem.getCompensationCompany().getId();
			}

			// Add the first default item
			if (companies.size() == 0)
			{
				Company selectACompany = new Company();
				selectACompany.setName("Must setup companies for " + this.damagedItem.getBrandName() + ".");
				this.cboCompany.addItem(selectACompany);
			}
			else
			{
				this.cboCompany.addItem(Company.getNoCompanySelectedObject());
			}

			for (Company c : companies)
			{
				this.cboCompany.addItem(c);
				// The companyIndex == 0 test keeps only the first match.
				if (companyIndex == 0 && c.getId().equals(companyIdToSelect))
				{
					companyIndex = index;
				}
				index++;
			}

			// If they only have one company, just select it from them, they can deal with their mistakes
			if (companies.size() == 1 && companyIndex == 0)
			{
				this.cboCompany.setSelectedIndex(1);
			}
			else
			{
				this.cboCompany.setSelectedIndex(companyIndex);
			}
		}
		else
		{
			// With no brand yet, the one placeholder at index 0 fills the list. save() still asks
			// for an item first, since that check runs before the company check.
			Company selectACompany = new Company();
			selectACompany.setName("Select an item first.");
			this.cboCompany.addItem(selectACompany);
		}
	}

	protected void toggleButtons()
	{
	}

	@Override
	public void datesWereChanged(int id, DateTime newDateTime)
	{
	}

	/**
	 * Clears the record before the base close runs, so a caller that reads getDamagedItem() after
	 * Cancel or Escape gets null.
	 */
	@Override
	protected void close()
	{
		this.damagedItem = null;
		super.close();
	}

	/**
	 * Returns the saved record with its id after Save, null after close(), or the record being
	 * edited while the dialog is still open.
	 */
	public HBDamagedItem getDamagedItem()
	{
		return damagedItem;
	}
}
