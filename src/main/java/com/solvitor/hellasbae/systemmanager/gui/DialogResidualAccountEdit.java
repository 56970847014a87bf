/*
 * Dialog for creating or editing one ResidualAccount with absolutely positioned controls. The
 * constructor runs buildGUI, setupGUI and load in that order: load selects combo box entries,
 * which only exist after setupGUI adds them. Save checks that a store, processor and account type
 * are chosen, copies the controls onto the account, fills a blank alias and writes the account
 * with updateOrInsert. Store selection goes through a nested selector dialog that sets the store
 * directly on the account. Close clears the account so getResidualAccount returns null after a
 * cancel.
 */
package com.solvitor.hellasbae.systemmanager.gui;

import com.solvitor.hellasbae.systemmanager.data.storeStats.ResidualAccount;
import com.solvitor.hellasbae.systemmanager.gui.marketplace.DialogSelectorStore;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.CreditCardProcessingConstants;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.store.Store;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.PanelDateComponent;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

public class DialogResidualAccountEdit extends SMoKEDialogWithEscape
{

	private static final long serialVersionUID = 6077790255877154681L;

	/**
	 * Null only before load runs or after close.
	 */
	private ResidualAccount residualAccount = null;

	private final HBPanel contentPanel = new HBPanel(new Object());

	private JComboBox<String> cboAccountType = new JComboBox<>();

	private JComboBox<String> cboProcessor = new JComboBox<>();

	private HBTextField txtAlias = new HBTextField(null, "Alias", 1, false, false, true);

	private HBTextField txtStore = new HBTextField(null, "Store", 1, true, false, true);

	private HBTextField txtAccountNumber = new HBTextField(null, "Account Number", 1, false, false, false);

	private PanelDateComponent dateStart = new PanelDateComponent(1, null, true, true, false);

	private PanelDateComponent dateEnd = new PanelDateComponent(2, null, true, true, false);

	private HBCheckBox cbActive = new HBCheckBox("Active");

	private JTextArea txtNotes = new JTextArea();

	public DialogResidualAccountEdit(final HBUser user, final ResidualAccount residualAccount)
	{
		super(user);

		this.residualAccount = residualAccount;

		buildGUI();
		// Must come before load; JComboBox.setSelectedIndex throws IllegalArgumentException for an
		// index past the end of an empty box.
		setupGUI();
		load();
	}

	private void load()
	{

		if (residualAccount == null)
		{
			// With no account given, a fresh one is edited and becomes the inserted record on
			// save.
			residualAccount = new ResidualAccount();
		}

		txtAlias.setText(residualAccount.getAlias());
		dateStart.setDate(residualAccount.getStart());
		dateEnd.setDate(residualAccount.getEnd());
		txtNotes.setText(residualAccount.getNotes());

		txtStore.setObject(residualAccount.getStore());
		// A missing id selects the UNKNOWN entry: index 0 for account type and index 2 for
		// processor. These are the same indices the getters turn back into null, so a new account
		// saved unchanged fails validation.
		setComboBox(residualAccount.getAccountTypeId(), 0, cboAccountType);
		setComboBox(residualAccount.getProcessorId(), 2, cboProcessor);
		txtAccountNumber.setObject(residualAccount.getAccountNumber());

		// The checkbox font is set here, not in buildGUI.
		cbActive.setFontSize(24);
		cbActive.setSelected(residualAccount.isActive());

	}

	protected void save()
	{
		try
		{

			// The store comes from the object shown in txtStore, which load or setStore puts
			// there; typing cannot change it because setupGUI makes the field read-only.
			Integer storeId = txtStore.getObjectInLabelHBObjectId();
			if (storeId == null)
				throw new ExceptionSaveProblem("Must select a Store.");

			Integer processor = getSelectedProcessorId();
			if (processor == null)
				throw new ExceptionSaveProblem("Must select a Processor.");

			Integer accountTypeId = getSelectedAccountTypeId();
			if (accountTypeId == null)
				throw new ExceptionSaveProblem("Must select an Account Type.");

			// The alias is read before the account is updated, so a blank entry can be detected
			// once the other fields are set.
			String alias = txtAlias.validateString();

			residualAccount.setStart(dateStart.getDateTime());
			residualAccount.setEnd(dateEnd.getDateTime());
			residualAccount.setActive(cbActive.isSelected());
			residualAccount.setNotes(txtNotes.getText());
			residualAccount.setStoreId(storeId);
			residualAccount.setProcessorId(processor);
			residualAccount.setAccountTypeId(accountTypeId);
			residualAccount.setAccountNumber(txtAccountNumber.validateString());
			// A blank alias is replaced by one built from the account, after its store, processor,
			// account type and number above are set, so buildAlias sees the values of this save.
			if (alias == null || alias.length() == 0)
			{
				alias = residualAccount.buildAlias();
			}
			residualAccount.setAlias(alias);

			// If this throws ExceptionSaveProblem the account keeps the values set above and the
			// dialog stays open.
			residualAccount.updateOrInsert(SmokeUtils.getDatabaseGlobal());

			setVisible(false);
		}
		catch (final ExceptionSaveProblem e)
		{
			JOptionPane.showMessageDialog(this, e.getMessage());
		}

	}

	private Integer getSelectedAccountTypeId()
	{
		return getSelectedIndex(cboAccountType, 0);
	}

	private Integer getSelectedProcessorId()
	{
		return getSelectedIndex(cboProcessor, 2);
	}

	/**
	 * The selected index itself is the id, so the order of items added in setupGUI defines the id
	 * mapping. For example, with the account type box, index 0 (UNKNOWN) returns null and index 1
	 * returns 1.
	 */
	private Integer getSelectedIndex(final JComboBox<String> comboBox, final Integer ifValueIsThisReturnNull)
	{
		Integer i = comboBox.getSelectedIndex();
		if (ifValueIsThisReturnNull != null)
			if (i.equals(ifValueIsThisReturnNull))
			{
				i = null;
			}
		return i;
	}

	/**
	 * A null id falls back to the given index; a non-null id is used as the index directly, so an
	 * id beyond the item count makes setSelectedIndex throw.
	 */
	private void setComboBox(Integer indexToSet, final Integer indexIfNull, final JComboBox<String> comboBox)
	{
		if (indexToSet == null)
		{
			indexToSet = indexIfNull;
		}
		comboBox.setSelectedIndex(indexToSet);
	}

	private void setupGUI()
	{
		txtStore.setEditable(false);

		// Item positions are the processor ids: GATEWAYS[0] is 0, GATEWAYS[1] is 1, and UNKNOWN at
		// 2 is the entry treated as no selection.
		cboProcessor.addItem(CreditCardProcessingConstants.GATEWAYS[0]);
		cboProcessor.addItem(CreditCardProcessingConstants.GATEWAYS[1]);
		cboProcessor.addItem("UNKNOWN");

		// Here UNKNOWN sits at index 0 so that indices 1 and 2 line up with entries 1 and 2 of
		// CREDIT_CARD_ACCOUNT_TYPE_NAMES.
		cboAccountType.addItem("UNKNOWN");
		cboAccountType.addItem(CreditCardProcessingConstants.CREDIT_CARD_ACCOUNT_TYPE_NAMES[1]);
		cboAccountType.addItem(CreditCardProcessingConstants.CREDIT_CARD_ACCOUNT_TYPE_NAMES[2]);

	}

	private void buildGUI()
	{
		setTitle("Residual Account Editor");
		setBounds(100, 100, 703, 606);
		// A null layout means every component relies on its setBounds call.
		contentPanel.setLayout(null);
		setContentPane(contentPanel);
		{
			final HBButton okButton = new HBButton("Close");
			okButton.setBounds(20, 477, 317, 67);
			contentPanel.add(okButton);
			// The Close button discards the edit through close, which nulls the account.
			okButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(final ActionEvent e)
				{
					close();
				}

			});
			okButton.setActionCommand("OK");

		}

		{
			final HBLabel lblStatementRevenueLabel = new HBLabel("Account Number:");
			lblStatementRevenueLabel.setHorizontalAlignment(SwingConstants.RIGHT);
			lblStatementRevenueLabel.setBounds(10, 257, 119, 39);
			contentPanel.add(lblStatementRevenueLabel);
		}

		txtAccountNumber.setHorizontalAlignment(SwingConstants.LEFT);
		txtAccountNumber.setBounds(139, 257, 377, 39);
		contentPanel.add(txtAccountNumber);

		final HBButton button = new HBButton("Save");
		button.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e)
			{
				save();
			}
		});
		button.setActionCommand("OK");
		button.setBounds(347, 477, 318, 67);
		contentPanel.add(button);

		{
			final HBLabel lblStatementRevenueLabel = new HBLabel("Store:");
			lblStatementRevenueLabel.setHorizontalAlignment(SwingConstants.RIGHT);
			lblStatementRevenueLabel.setBounds(20, 107, 109, 39);
			contentPanel.add(lblStatementRevenueLabel);
		}

		txtStore.setHorizontalAlignment(SwingConstants.LEFT);
		txtStore.setBounds(139, 107, 377, 39);
		contentPanel.add(txtStore);

		{
			final HBLabel lblStatementRevenueLabel = new HBLabel("Processor:");
			lblStatementRevenueLabel.setHorizontalAlignment(SwingConstants.RIGHT);
			lblStatementRevenueLabel.setBounds(20, 157, 109, 39);
			contentPanel.add(lblStatementRevenueLabel);
		}

		cboProcessor.setBounds(139, 157, 377, 39);
		contentPanel.add(cboProcessor);

		cboAccountType.setBounds(139, 207, 377, 39);
		contentPanel.add(cboAccountType);

		{
			final HBLabel lblStatementRevenueLabel = new HBLabel("Account Type:");
			lblStatementRevenueLabel.setHorizontalAlignment(SwingConstants.RIGHT);
			lblStatementRevenueLabel.setBounds(20, 207, 109, 39);
			contentPanel.add(lblStatementRevenueLabel);
		}

		final HBButton okButton_1 = new HBButton("Set");
		okButton_1.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e)
			{
				setStore();
			}
		});
		okButton_1.setActionCommand("OK");
		okButton_1.setBounds(526, 107, 139, 39);
		contentPanel.add(okButton_1);

		txtAlias.setHorizontalAlignment(SwingConstants.LEFT);
		txtAlias.setBounds(139, 57, 377, 39);
		contentPanel.add(txtAlias);

		{
			final HBLabel lblStatementRevenueLabel = new HBLabel("Alias:");
			lblStatementRevenueLabel.setHorizontalAlignment(SwingConstants.RIGHT);
			lblStatementRevenueLabel.setBounds(10, 57, 119, 39);
			contentPanel.add(lblStatementRevenueLabel);
		}

		dateStart.setBounds(20, 307, 220, 55);
		contentPanel.add(dateStart);

		dateEnd.setBounds(250, 307, 220, 55);
		contentPanel.add(dateEnd);

		cbActive.setBounds(139, 11, 103, 39);
		contentPanel.add(cbActive);

		{
			final HBLabel lblStatementRevenueLabel = new HBLabel("Notes:");
			lblStatementRevenueLabel.setHorizontalAlignment(SwingConstants.LEFT);
			lblStatementRevenueLabel.setBounds(20, 361, 119, 17);
			contentPanel.add(lblStatementRevenueLabel);
		}

		final JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(20, 376, 647, 90);
		contentPanel.add(scrollPane);
		txtNotes.setWrapStyleWord(true);
		txtNotes.setLineWrap(true);

		scrollPane.setViewportView(txtNotes);

		final HBButton okButton_1_1 = new HBButton("Build<br>Default Alias");
		okButton_1_1.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e)
			{
				buildDefaultAlias();
			}
		});
		okButton_1_1.setSmallButton();
		okButton_1_1.setBounds(526, 57, 139, 39);
		contentPanel.add(okButton_1_1);

	}

	/**
	 * Builds the alias from the account object, not from the unsaved combo and text values, so
	 * only the store set through setStore and the values from load or the last save are reflected.
	 */
	protected void buildDefaultAlias()
	{
		txtAlias.setText(residualAccount.buildAlias());
	}

	protected void setStore()
	{
		DialogSelectorStore d = new DialogSelectorStore(user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		// The store is read right after setVisible returns; a null result leaves the account's
		// current store unchanged.
		Store s = d.getStore();
		if (s != null)
		{
			residualAccount.setStore(s);
		}
		// The field is refreshed from the account either way, so it always shows the account's
		// current store.
		txtStore.setObject(residualAccount.getStore());
	}

	public ResidualAccount getResidualAccount()
	{
		return residualAccount;
	}

	@Override
	protected void close()
	{
		// Nulling before super.close lets the caller tell a cancel from a save.
		residualAccount = null;
		super.close();
	}

}
