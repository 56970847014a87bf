/*
 * Holds a wholesale payment and lays out a fixed-position window with an invoice table, a
 * full-width Close button and four centred labels. The constructor stores the payment, then builds
 * the components, then runs setupGUI. The table is created with this dialog as its callback, so
 * selection, clicks and drag-and-drop on it are routed to the four CallbackHBTable methods at the
 * end of the class, none of which has a body.
 */
package com.solvitor.smoke.pos.gui.dialogs.wholesale;

import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.wholesale.WholesaleInvoice;
import com.solvitor.smoke.pos.data.wholesale.WholesalePayment;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

/**
 * The Class DialogWholesalePaymentToInvoice.
 *
 *
 */
public class DialogWholesalePaymentToInvoice extends SMoKEDialogWithEscape implements CallbackHBTable {
	
	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 5643471893494914926L;
	
	/** The wholesale payment. */
	private WholesalePayment wholesalePayment = null;
	
	/** The content pane. */
	private HBPanel contentPane = new HBPanel(new Object());
	
	/** The table invoices. */
	private HBTable tableInvoices;
	
	/** The lbl wholesale account. */
	private HBLabel lblWholesaleAccount = new HBLabel("Filtered Results");
	
	/** The lbl payment. */
	private HBLabel lblPayment = new HBLabel("Overall Totals");
	
	/** The lbl invoice total. */
	private HBLabel lblInvoiceTotal = new HBLabel("Overall Totals");
	
	/** The lbl remaining balance. */
	private HBLabel lblRemainingBalance = new HBLabel("Overall Totals");
	
	/**
	 * Instantiates a new dialog wholesale payment to invoice.
	 *
	 * @param user the user
	 * @param wholesalePayment the wholesale payment
	 */
	public DialogWholesalePaymentToInvoice(HBUser user, WholesalePayment wholesalePayment) {
		// The superclass receives the user, and buildGUI later reads it through the inherited user
		// field when it asks for the table's metadata, so this call has to run before buildGUI.
		super(user);
		this.wholesalePayment = wholesalePayment;
		buildGUI();
		setupGUI();
	}

	/**
	 * Setup gui.
	 */
	private void setupGUI() {
		
	}

	/**
	 * Builds the gui.
	 */
	private void buildGUI() {
		setTitle("Wholesale Invoices");
		setBounds(1, 1, 851, 1001);
		setContentPane(contentPane);
		// With a null layout, every component is placed only by its own setBounds call below, and
		// resizing the window neither moves nor stretches anything.
		contentPane.setLayout(null);
		
		JScrollPane spInvoices = new JScrollPane();
		spInvoices.setBounds(25, 179, 796, 552);
		contentPane.add(spInvoices);
		
		// Passing this registers the dialog as the table's callback, and MDI_BASIC is handed
		// straight through to the invoice metadata lookup along with the user.
		tableInvoices = new HBTable(WholesaleInvoice.getMetaData(user, this, WholesaleInvoice.MDI_BASIC));
		// Stretches the table to the full height of the scroll pane even when it has few or no
		// rows, so the empty area below the rows still belongs to the table.
		tableInvoices.setFillsViewportHeight(true);
		spInvoices.setViewportView(tableInvoices);
		
		HBButton btnClose = new HBButton("Close");
		btnClose.setBounds(25, 887, 796, 58);
		contentPane.add(btnClose);
		btnClose.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		// Making Close the root pane's default button means pressing Enter anywhere in the dialog
		// closes it.
		getRootPane().setDefaultButton(btnClose);
		
		lblPayment.setFontSize(18);
		lblPayment.setHorizontalAlignment(SwingConstants.CENTER);
		// The three totals labels share one 271-pixel-wide column starting at x 225, stacked at y
		// 69, 104 and 143, below the full-width account label at y 30.
		lblPayment.setBounds(225, 69, 271, 28);
		contentPane.add(lblPayment);
		
		lblWholesaleAccount.setHorizontalAlignment(SwingConstants.CENTER);
		lblWholesaleAccount.setFontSize(18);
		lblWholesaleAccount.setBounds(23, 30, 798, 37);
		contentPane.add(lblWholesaleAccount);
		
		lblInvoiceTotal.setHorizontalAlignment(SwingConstants.CENTER);
		lblInvoiceTotal.setFontSize(18);
		lblInvoiceTotal.setBounds(225, 104, 271, 28);
		contentPane.add(lblInvoiceTotal);
		
		lblRemainingBalance.setHorizontalAlignment(SwingConstants.CENTER);
		lblRemainingBalance.setFontSize(18);
		lblRemainingBalance.setBounds(225, 143, 271, 28);
		contentPane.add(lblRemainingBalance);
	}

	/* (non-Javadoc)
	 * @see com.solvitor.smoke.pos.data.callbacks.CallbackHBTable#doSomethingWhenTableIsSelected(com.solvitor.smoke.pos.data.components.HBTable, javax.swing.event.ListSelectionEvent, com.solvitor.smoke.pos.data.components.HBObject, com.solvitor.smoke.pos.data.components.HBObject)
	 */
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {
		
	}

	/* (non-Javadoc)
	 * @see com.solvitor.smoke.pos.data.callbacks.CallbackHBTable#doSomethingWhenTableIsDoubleClicked(com.solvitor.smoke.pos.data.components.HBTable, java.awt.event.MouseEvent, com.solvitor.smoke.pos.data.components.HBObject)
	 */
	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		
	}

	/* (non-Javadoc)
	 * @see com.solvitor.smoke.pos.data.callbacks.CallbackHBTable#doSomethingWhenTableIsSingleClicked(com.solvitor.smoke.pos.data.components.HBTable, java.awt.event.MouseEvent, com.solvitor.smoke.pos.data.components.HBObject)
	 */
	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		
	}

	/* (non-Javadoc)
	 * @see com.solvitor.smoke.pos.data.callbacks.CallbackHBTable#doSomethingWhenDragAndDropIsCompletedOnTable(com.solvitor.smoke.pos.data.components.HBTable)
	 */
	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
		//Doesn't actually do anything
	}
}
