/*
 * Lists the accounts tied to one account level in a multi-select table and lets staff bulk-edit or
 * export them. The constructor builds the layout, decides whether the vault-link export button is
 * shown from the card-present processor account, and then fills the table from the database. Each
 * bulk action reads the table's current selection and shows a message when it is empty. Otherwise
 * it loops over the selected accounts to print name labels, write discounts back to the database,
 * or build CSV rows of vault links. Viewing an account opens its detail dialog and writes the
 * returned account back into the matching table row.
 */
package com.solvitor.smoke.pos.gui.dialogs.customer;

import com.solvitor.modules.tinyurlModule.TinyURL;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.Processor;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.customer.CCPPaymentMethod;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.CreditCardAccount;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.CreditCardAccountCustomer;
import com.solvitor.smoke.pos.common.creditCardProcessing.processor.paya.PayaCreditCardAccount;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.common.printer.labels.LabelPrinterCustom;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.customers.AccountLevel;
import com.solvitor.smoke.pos.data.customers.HBAccount;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.AC;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

/**
 * Implements the table callback so the table can report selection, clicks and drops back to the
 * dialog; only the double-click handler acts on them.
 */
public class DialogAccountsWithAccountLevel extends SMoKEDialogWithEscape implements CallbackHBTable
{
	private static final long serialVersionUID = -7224113864741982482L;
	private HBPanel contentPane;
	private HBLabel lblAccountLevel = new HBLabel();
	/**
	 * The level being listed: its name goes into the title, label and button text, its id drives
	 * the database query, and its discount map supplies the defaults.
	 */
	private AccountLevel accountLevel = null;
	/**
	 * Created at field initialisation so setupGUI can switch its visibility independently of where
	 * buildGUI places it.
	 */
	private HBButton btnCreateSpreadsheet = new HBButton("Create<br>Spreadsheet<br>with Vault Links");

	/**
	 * Create the dialog.
	 */
	public DialogAccountsWithAccountLevel(HBUser user, AccountLevel accountLevel)
	{
		super(user);
		this.accountLevel = accountLevel;
		// buildGUI must run before load, because it creates the table that load clears and fills;
		// reversing them would leave load working on a null table.
		buildGUI();
		setupGUI();
		load();
	}
	
	private void setupGUI()
	{
		// The export uses this same account's id and gateway, so a missing account hides the
		// button just like a gateway other than 1.
		CreditCardAccount ccAccount = Processor.getCardPresentAccount();
		
		// Vault links are only available for gateway 1
		if ( ccAccount != null && ccAccount.getGatewayId().equals(1))
		{
			this.btnCreateSpreadsheet.setVisible(true);
		}
		else
		{
			this.btnCreateSpreadsheet.setVisible(false);
		}
	}

	private void buildGUI()
	{
		setTitle("Accounts with Account Level '" + accountLevel.getName() + "'");
		setBounds(0, 0, 1357, 968);
		contentPane = new HBPanel(new Object());
		setContentPane(contentPane);
		// With a null layout, every component is positioned by its own setBounds call, and those
		// coordinates fix the dialog's appearance.
		contentPane.setLayout(null);
		
		HBButton btnCancel = new HBButton("Close");
		btnCancel.setBounds(1108, 813, 218, 101);
		contentPane.add(btnCancel);
		btnCancel.setFont(new Font("Tahoma", Font.PLAIN, 24));
		btnCancel.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				close();
			}
		});
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(20, 46, 1078, 868);
		contentPane.add(scrollPane);
		
		int metadataIndex = HBAccount.MDI_BASIC;
		
		// Membership levels get the metadata variant that adds the card account token column;
		// every other level keeps the basic columns.
		if ( accountLevel.isMembership() )
		{
			metadataIndex = HBAccount.MDI_BASIC_WITH_CC_ACCOUNT_TOKEN;
		}
		
		HBTableMetaData data = HBAccount.getMetaData(user, this, metadataIndex);
		// Multiple selection lets each bulk action below work on several rows at once.
		data.setSelectionModeMultiple();
		// The table field, declared further down, is assigned here; load and every action method
		// depend on it.
		table = new HBTable(data);
		scrollPane.setViewportView(table);
		
		lblAccountLevel.setHorizontalAlignment(SwingConstants.LEFT);
		lblAccountLevel.setBounds(20, 11, 497, 34);
		contentPane.add(lblAccountLevel);
		
		HBButton btnSetToNoDiscounts = new HBButton("<html><center>Set Account<br>to No Discounts</html>");
		btnSetToNoDiscounts.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				discountsClear();
			}
		});
		btnSetToNoDiscounts.setBorderWidth(2);
		btnSetToNoDiscounts.setBounds(1108, 302, 218, 77);
		contentPane.add(btnSetToNoDiscounts);
		
		HBButton btnViewAccount = new HBButton("View Account");
		btnViewAccount.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				viewSelectedAccount();
			}
		});
		btnViewAccount.setBorderWidth(2);
		btnViewAccount.setBounds(1108, 33, 218, 101);
		contentPane.add(btnViewAccount);
		
		HBButton btnRemoveCurrentDiscountsApplyDefaults = new HBButton("<html><center>Remove Current<br>Discounts and<br>Apply Default<br>Discounts for<br>" + accountLevel.getName() + "</html>");
		btnRemoveCurrentDiscountsApplyDefaults.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				applyDefaultsForAccountLevel();
			}
		});
		btnRemoveCurrentDiscountsApplyDefaults.setBorderWidth(2);
		btnRemoveCurrentDiscountsApplyDefaults.setBounds(1108, 165, 218, 126);
		contentPane.add(btnRemoveCurrentDiscountsApplyDefaults);
		
		btnCreateSpreadsheet.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				createVaultLinksSpreadsheet();
			}
		});

		btnCreateSpreadsheet.setBounds(1108, 669, 218, 133);
		contentPane.add(btnCreateSpreadsheet);
		
		// This button prints labels for the selected accounts, despite its variable name.
		HBButton btnSetToNoDiscounts_1 = new HBButton("Print<br>Label");
		btnSetToNoDiscounts_1.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				printLabel();
			}
		});
		btnSetToNoDiscounts_1.setBorderWidth(2);
		btnSetToNoDiscounts_1.setBounds(1108, 429, 218, 77);
		contentPane.add(btnSetToNoDiscounts_1);
	}
	
	protected void printLabel()
	{
		LinkedList<HBObject> selectedObjects = table.getSelectedObjects();
		
		// A null selection does nothing at all, while an empty one shows a message.
		if (selectedObjects != null)
		{
			if (selectedObjects.size() == 0)
			{
				JOptionPane.showMessageDialog(this, "There are no selected accounts.");
			}
			else
			{
				for ( HBObject hbObject : selectedObjects)
				{
					HBAccount account = (HBAccount) hbObject;

					// Example: the header is "Member", and on the system for which isSMoKEManayunk
					// is true it becomes "SMoKE Member".
					String header = "Member";
					
					if ( SystemAccess.isSMoKEManayunk() )
					{
						header = "SMoKE " + header;
					}

					LabelPrinterCustom.printLabel(header, account.getFirstName(), account.getLastName(),1);
				}

				// The reminder is shown once, after the label calls for all selected accounts have
				// been made.
				JOptionPane.showMessageDialog(this,"<html>" +
						"DO NOT TEAR LABEL OFF!" +
						"<br><br>" +
						"Please leave the backing paper intact" +
						"<br>" +
						"and just peel the label off." +
				"</html>");
			}
		}
	}

	protected void createVaultLinksSpreadsheet()
	{
		// The export proceeds only when the access check for AC_ACCOUNT_VAULT_LINKS returns true.
		if (SystemAccess.checkAndProcessFailure(AC.AC_ACCOUNT_VAULT_LINKS, user))
		{
			LinkedList<HBObject> selectedObjects = table.getSelectedObjects();
			
			if (selectedObjects != null)
			{
				if (selectedObjects.size() == 0)
				{
					JOptionPane.showMessageDialog(this, "There are no selected accounts.");
				}
				else
				{
					// Answering Yes restricts the export to accounts without a stored payment
					// method; No, or closing the prompt, exports every selected account.
					int result = JOptionPane.showConfirmDialog(this, "<html>There are " + selectedObjects.size() + " accounts selected." +
							"<br><br>" +
							"Do you want to only export those needing a payment method added to their account?</html>", "Only those needing a payment method?",JOptionPane.YES_NO_OPTION);

					// The wait cursor covers the per-account processor and link calls, and it is
					// restored before the email-or-print step.
					Utils.setWaitCursor(this);

					CreditCardAccount ccAccount = Processor.getCardPresentAccount();
					PayaCreditCardAccount ppAPI = new PayaCreditCardAccount(ccAccount);
					LinkedList<String> rows = new LinkedList<String>();

					// The header's six columns match the order of the values joined for each row
					// below.
					rows.add("First Name,Last Name,Phone,Email,Short Link,Link");

					for (HBObject hbObject : selectedObjects)
					{
						HBAccount account = (HBAccount) hbObject;

						CreditCardAccountCustomer ccACustomer = HBAccount.getCreditCardAccountCustomer(ccAccount.getId(), account);

						boolean addRow = true;

						// In filter mode, a row is kept in two cases. The first is an account with
						// a processor customer key whose payment method list is null or empty. The
						// second is an account with no processor customer for which one is created
						// without an exception. If creating the customer throws
						// ExceptionSmokeBasic, the account is left out with no message.
						if ( result == JOptionPane.YES_OPTION )
						{
							addRow = false;

							if ( ccACustomer != null && ccACustomer.getCreditCardCustomerKey() != null )
							{
								List<CCPPaymentMethod> paymentMethods = Processor.customerPaymentMethodsGet(ccAccount.getId(), ccACustomer.getCreditCardCustomerKey());

								if ( paymentMethods == null || paymentMethods.size() == 0)
								{
									addRow = true;
								}
							}
							else
							{
								try
								{
									// The newly created customer is stored back into ccACustomer
									// so the link lookup below can use it.
									ccACustomer = HBAccount.createProcessorAccount(ccAccount.getId(), account);

									addRow = true;
								}
								catch (ExceptionSmokeBasic e)
								{

								}
							}
						}

						if ( addRow )
						{
							String link = "";
							String tinyLink = "";
							// Example: last name "Smith" and last four "1234" give the alias
							// "SMoKE-Smith-1234" for the short link.
							String alias = "SMoKE-" + account.getLastName() + "-" + account.getLastFour();

							// When there is no processor customer, the row is still written, with
							// both link columns empty.
							if ( ccACustomer != null )
							{
								try
								{
									link = ppAPI.getAccountVaultURL(ccACustomer);

									// A short link is requested only when a non-empty vault URL
									// came back. If fetching the URL throws, both link columns
									// stay empty but the row is kept.
									if ( link != null && link.length() > 0 )
									{
										tinyLink = TinyURL.makeTiny(link, alias);
									}
								}
								catch (ExceptionSmokeBasic e)
								{
									e.printStackTrace();
								}
							}

							// The values follow the header's column order: name, phone, email,
							// short link, then the full link.
							rows.add( account.getFirstName() + "," + account.getLastName() + "," + account.getPhoneNumber() + "," + account.getEmail() + "," + tinyLink + "," + link);
						}
					}

					Utils.setDefaultCursor(this);

					Utils.emailOrPrint(
							user,
							this,
							"Vault Links",
							"Vault Links",
							rows,
							null,
							1);
				}
			}
		}
	}

	/**
	 * Replaces the discounts on every selected account with this level's default discount map,
	 * after a confirmation.
	 */
	protected void applyDefaultsForAccountLevel()
	{
		LinkedList<HBObject> selectedObjects = table.getSelectedObjects();
		
		if (selectedObjects != null)
		{
			if (selectedObjects.size() == 0)
			{
				JOptionPane.showMessageDialog(this, "There are no selected accounts.");
			}
			else
			{
				int result = JOptionPane.showConfirmDialog(this, "<html>There are " + selectedObjects.size() + " accounts selected." +
						"<br><br>" +
						"Are you sure you want to remove all of their current discounts" +
						"<br>" +
						"and replace them with the defaults of '" + this.accountLevel.getName() + "'" + "?</html>", "Are you sure?",JOptionPane.YES_NO_OPTION);
						
				if (result == JOptionPane.YES_OPTION)
				{
					Utils.setWaitCursor(this);
					
					for (HBObject hbObject : selectedObjects)
					{
						HBAccount account = (HBAccount) hbObject;
						
						// Each selected account is given the map returned by getDiscountsMap for
						// this level.
						account.setDiscounts(this.accountLevel.getDiscountsMap());
						
						// Each account is saved as soon as it is updated. The table is not
						// reloaded afterwards because this action leaves the accounts' level
						// unchanged.
						account.updateOrInsert(SmokeUtils.getDB());
					}
					Utils.setDefaultCursor(this);
				}
			}
		}
	}

	private void load()
	{
		Utils.setWaitCursor(this);
		
		// Clearing first lets load be called again, as discountsClear does, without duplicating
		// rows.
		table.clear();

		LinkedList<HBAccount> accounts = SmokeUtils.getDB().getAccountsAssociatedWithMembershipLevel(accountLevel.getId());
		
		for ( HBAccount a : accounts)
		{
			table.addRow(a);
		}

		// The label is updated after the rows are added, so its count matches the table.
		updateLabel();

		Utils.setDefaultCursor(this);
	}

	/**
	 * Moves every selected account to level id 1 and empties its discounts, after a confirmation,
	 * then reloads the list.
	 */
	protected void discountsClear()
	{
		LinkedList<HBObject> selectedObjects = table.getSelectedObjects();
		
		if (selectedObjects != null)
		{
			if (selectedObjects.size() == 0)
			{
				JOptionPane.showMessageDialog(this, "There are no selected accounts.");
			}
			else
			{
				int result = JOptionPane.showConfirmDialog(this, "<html>There are " + selectedObjects.size() + " accounts selected." +
						"<br><br>" +
						"Are you sure you want to remove all of their discounts?" +
						"</html>", "Are you sure?",JOptionPane.YES_NO_OPTION);
						
				if (result == JOptionPane.YES_OPTION)
				{
					Utils.setWaitCursor(this);
					
					for (HBObject hbObject : selectedObjects)
					{
						HBAccount a = (HBAccount) hbObject;
						a.setAccountLevel(1);
						a.setDiscounts(new LinkedHashMap<>());
						// Each account is saved individually inside the loop.
						a.updateOrInsert(SmokeUtils.getDB());
					}

					// The list is reloaded because the saved accounts now hold level 1. Unless
					// this dialog's level id is 1, they drop out of the query's results.
					load();

					Utils.setDefaultCursor(this);
				}
			}
		}
	}
	
	private void updateLabel()
	{
		// Example: a level named "Gold" with 12 rows shows "Accounts with Discount Level 'Gold'
		// [12 accounts]".
		this.lblAccountLevel.setText("Accounts with Discount Level '" + accountLevel.getName() + "' [" + table.getRowCount() + " accounts]");
	}
	
	/**
	 * Returns null after prompting the user when no row is selected; viewSelectedAccount checks
	 * for that null.
	 */
	private HBAccount getSelectedAccount()
	{
		HBAccount account = null;
		
		HBObject hbObject = table.getSelectedObject();
		
		if ( hbObject == null )
		{
			JOptionPane.showMessageDialog(this, "Select an account to view.");
		}
		else
		{
			account = (HBAccount) hbObject;
		}
		
		return account;
	}

	private HBTable table;
	
	private void viewSelectedAccount()
	{
		HBAccount account = getSelectedAccount();
		
		if ( account != null )
		{
			viewAccount(account);
		}
	}
	
	private void viewAccount(HBAccount a)
	{
		DialogAccountInformation dialog = new DialogAccountInformation(this.user, a);
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);
		// The account read back from the dialog after setVisible returns replaces the argument and
		// is used for the row update.
		a = dialog.getAccount();

		Integer selectedRowNumber = null;

		int rowCount = this.table.getRowCount();
		
		// Rows are matched by account id. If several rows match, the last one is updated; if none
		// match, the table is left as it was.
		for(int i=0; i < rowCount; i++)
		{
			HBObject hbObject = this.table.getObject(i);
			
			HBAccount aInTable = (HBAccount) hbObject;
			
			if ( aInTable.getId().equals(a.getId()))
			{
				selectedRowNumber = i;
			}
		}
		
		if ( selectedRowNumber != null )
		{
			this.table.updateRow(selectedRowNumber, a);
		}
	}
	
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent e, HBObject selectedObject, HBObject selectedCellObject)
	{
	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent e, HBObject selectedObject)
	{
	}

	/**
	 * A double-click opens the same detail view as the View Account button, without going through
	 * getSelectedAccount's prompt.
	 */
	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent e, HBObject selectedObject)
	{
		if ( selectedObject != null)
		{
			HBAccount a = (HBAccount) selectedObject;
			viewAccount(a);
		}
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table)
	{

	}
}
