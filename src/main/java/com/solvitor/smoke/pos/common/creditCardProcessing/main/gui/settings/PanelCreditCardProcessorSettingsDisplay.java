/*
 * Shows the details of one credit card account: its name, description, default processing method
 * and the devices attached to it. The constructor only builds the components; a caller passes an
 * account to load, which fills the fields and hides those that do not apply. The change button
 * opens DialogCreditCardProcessorSettingsViewer for the same account type, highlighting the
 * current account, and loads whatever account that dialog returns. getCreditCardAccount hands back
 * the account last loaded, which may be null.
 */
package com.solvitor.smoke.pos.common.creditCardProcessing.main.gui.settings;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.Processor;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.CreditCardProcessingConstants;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.CreditCardAccount;
import com.solvitor.smoke.pos.common.creditCardProcessing.main.data.utils.CreditCardDevice;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.LinkedList;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PanelCreditCardProcessorSettingsDisplay extends HBPanel implements CallbackHBTable
{
	private static final long serialVersionUID = -4548808108015091255L;

	protected static final Logger LOGGER = LogManager.getLogger();

	private HBUser user = null;
	/**
	 * Account last passed to load; after load(null) every detail component is hidden.
	 */
	private CreditCardAccount cca = null;
	/**
	 * Passed unchanged to the viewer dialog so it lists only accounts of this type.
	 */
	private Integer creditCardAccountType = null;

	private HBPanel pCreditCardDevices;
	private HBTable table;
	private HBLabel txtName = new HBLabel();
	private JTextArea txtDescription = new JTextArea();
	private HBLabel lblDefaultProcessingMethod = new HBLabel();
	private HBLabel lblDefaultProcessingMethodLabel = new HBLabel(true, true, "Processing<br>Method");
	private HBLabel lblName = new HBLabel(true, true, "Name");
	private HBLabel lblDescription = new HBLabel(true, true, "Description");
	private HBButton btnCreateNewAccount = new HBButton("Change<br>Credit Card<br>Account");

	/**
	 * Create the panel.
	 */
	public PanelCreditCardProcessorSettingsDisplay(HBUser user, Integer creditCardAccountType)
	{
		super("", true, true);
		this.user = user;
		this.creditCardAccountType = creditCardAccountType;

		buildGUI();
		setupGUI();
	}

	private void setupGUI()
	{

	}

	private void buildGUI()
	{
		this.setLayout(null);

		this.pCreditCardDevices = new HBPanel("Credit Card Devices", true);
		this.pCreditCardDevices.setBounds(105, 168, 458, 189);
		this.add(this.pCreditCardDevices);
		this.pCreditCardDevices.setLayout(null);

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(21, 23, 416, 146);
		this.pCreditCardDevices.add(scrollPane);

		// The panel is its own table callback, but all four callback methods below are empty, so
		// the device table is display only.
		table = new HBTable(CreditCardDevice.getMetaData(this.user, this, CreditCardDevice.MDI_BASIC));
		scrollPane.setViewportView(table);

		this.txtName.setFontSize(20);
		this.txtName.setBounds(105, 24, 456, 32);
		this.add(this.txtName);

		this.lblName.setBounds(10, 24, 85, 41);
		this.add(this.lblName);
		this.lblName.setVerticalAlignment(SwingConstants.TOP);
		this.lblName.setHorizontalAlignment(SwingConstants.RIGHT);

		this.lblDescription.setBounds(10, 110, 85, 33);
		this.add(this.lblDescription);
		this.lblDescription.setVerticalAlignment(SwingConstants.TOP);
		this.lblDescription.setHorizontalAlignment(SwingConstants.RIGHT);

		this.lblDefaultProcessingMethod.setFontSize(20);
		this.lblDefaultProcessingMethod.setBounds(105, 67, 456, 32);
		this.add(this.lblDefaultProcessingMethod);

		this.lblDefaultProcessingMethodLabel.setVerticalAlignment(SwingConstants.TOP);
		this.lblDefaultProcessingMethodLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		this.lblDefaultProcessingMethodLabel.setBounds(29, 68, 66, 34);
		this.add(this.lblDefaultProcessingMethodLabel);

		this.btnCreateNewAccount.setBounds(105, 367, 456, 99);
		this.add(this.btnCreateNewAccount);

		JScrollPane spDescription = new JScrollPane();
		spDescription.setBounds(105, 105, 456, 51);
		this.add(spDescription);

		this.txtDescription.setEditable(false);
		this.txtDescription.setLineWrap(true);
		this.txtDescription.setWrapStyleWord(true);
		spDescription.setViewportView(txtDescription);
		this.btnCreateNewAccount.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				creditCardAccountNew();
			}
		});

	}

	protected void creditCardAccountNew()
	{
		// The current account's id, when there is one, tells the viewer which row to select first.
		Integer ccaIdToHighlight = null;
		if (this.cca != null) ccaIdToHighlight = this.cca.getId();

		DialogCreditCardProcessorSettingsViewer d = new DialogCreditCardProcessorSettingsViewer(this.user, this.creditCardAccountType, ccaIdToHighlight);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
		CreditCardAccount ccaNew = d.getCreditCardAccount();
		// The viewer returns null on Cancel or when closed without a valid selection, so the panel
		// keeps its current account in that case.
		if (ccaNew != null)
		{
			this.load(ccaNew);
		}
	}

	public void load(CreditCardAccount ccaParam)
	{
		this.cca = ccaParam;
		// Logs the account's string form, including the text null when no account is given.
		LOGGER.info("Credit Card Account -> " + this.cca);

		if (this.cca != null)
		{
			// The panel title follows the account's gateway.
			this.setTitle(Processor.getTitle(this.cca.getGatewayId()));

			txtName.setText(this.cca.getName());
			txtDescription.setText(this.cca.getDescription());

			table.clear();
			// The device query is skipped for an account without an id; the clear above keeps the
			// previous account's devices from lingering in that case.
			if (this.cca.getId() != null)
			{
				// Each device returned for the account id becomes one row, in list order.
				LinkedList<CreditCardDevice> creditCardDevices = SmokeUtils.getDB().creditCardDevicesGet(this.cca.getId(), true, null);
				for (CreditCardDevice ccd : creditCardDevices)
				{
					table.addRow(ccd);
				}
			}

			try
			{
				// getProcessingMethod() indexes the method names array. An unparsable, unset or
				// out-of-range value falls back to the error text.
				lblDefaultProcessingMethod.setText(CreditCardProcessingConstants.CREDIT_CARD_PROCESSING_METHODS[this.cca.getProcessingMethod()]);
			}
			catch (NumberFormatException | ArrayIndexOutOfBoundsException | NullPointerException ex)
			{
				lblDefaultProcessingMethod.setText("UNKNOWN. MUST SET. ERROR.");
			}
		}

		// Each detail component follows whether an account is loaded; the button is not in this
		// list and stays visible, so an account can be picked when none is set.
		boolean visible = (this.cca != null);
		this.lblName.setVisible(visible);
		this.txtName.setVisible(visible);
		this.lblDescription.setVisible(visible);
		this.txtDescription.setVisible(visible);
		this.pCreditCardDevices.setVisible(visible);
		this.lblDefaultProcessingMethodLabel.setVisible(visible);
		this.lblDefaultProcessingMethod.setVisible(visible);

		// Runs after the general visibility step so it overrides it: a card-not-present account
		// shows name and description but hides the device table and processing method, while a
		// card-present account shows all of them.
		if (this.cca != null && this.cca.isCardNotPresentAccount())
		{
			this.pCreditCardDevices.setVisible(false);
			this.lblDefaultProcessingMethodLabel.setVisible(false);
			this.lblDefaultProcessingMethod.setVisible(false);
		}
	}

	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject)
	{
	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject)
	{
	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject)
	{
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table)
	{
	}

	/**
	 * Returns the account last loaded, either by a caller or through the change button, or null if
	 * none.
	 */
	public CreditCardAccount getCreditCardAccount()
	{
		return this.cca;
	}

}
