/*
 * Edits one payment record, or a new one when none is passed, and writes it to the global database
 * on Save. The constructor lays out the fields, then fills the payment type combo, then copies the
 * payment's values in; load comes last because it selects a type in that combo. Save reads the
 * fields back into the same payment object and only hides the dialog, while Close nulls the
 * payment first. As a result, getPayment returns the saved payment after Save and null after
 * Close.
 */
package com.solvitor.hellasbae.systemmanager.gui;

import com.solvitor.hellasbae.systemmanager.data.invoice.HBPayment;
import com.solvitor.hellasbae.systemmanager.data.invoice.HBTransaction;
import com.solvitor.hellasbae.systemmanager.gui.marketplace.DialogSelectorStoreTableFormat;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBComboBox;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObjectString;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTextField;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.PanelDateComponent;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

public class DialogPaymentEdit extends SMoKEDialogWithEscape {
	
	private static final long serialVersionUID = 2197450525683181390L;
	/**
	 * Null until the constructor runs; load swaps a null argument for a new payment, and close
	 * sets it back to null.
	 */
	private HBPayment payment = null ;
	private final HBPanel contentPanel = new HBPanel( new Object() ) ;
	private PanelDateComponent datePayment = new PanelDateComponent( "Payment Date", null, true, true, false ) ;
	private PanelDateComponent dateCleared = new PanelDateComponent( "Cleared Date", null, true, true, false ) ;
	/**
	 * Made read-only in setupGUI, so its value only changes through the Set button and setStore;
	 * save reads the store id back from it.
	 */
	private HBTextField txtStore = new HBTextField( null, "Store", 1, true, false, true ) ;
	private HBTextField txtPayment = new HBTextField( null, "Payment", 3, true, false, true ) ;
	private HBComboBox<HBObjectString> cboPaymentType = new HBComboBox<HBObjectString>( "Payment Type" ) ;
	private JTextArea txtNotes = new JTextArea() ;

	public DialogPaymentEdit( HBUser user, HBPayment payment ) {

		super( user ) ;
		this.payment = payment ;
		buildGUI() ;
		setupGUI() ;
		load() ;
	}

	private void load() {

		// A null payment means a new record, so the fields show whatever a fresh HBPayment holds.
		if( payment == null ) {
			payment = new HBPayment() ;
		}
		datePayment.setDate( payment.getDate() ) ;
		dateCleared.setDate( payment.getClearedDate() ) ;
		txtStore.setObject( payment.getStore() ) ;
		txtPayment.setObject( payment.getTotal() ) ;
		cboPaymentType.setSelectedHBObjectId( payment.getType() ) ;
		txtNotes.setText( payment.getNotes() ) ;
	}

	private void setupGUI() {

		txtStore.setEditable( false ) ;
		Utils.highlightContentsWhenGainingFocusListener( txtPayment ) ;
		// Each type's id is its position in PAYMENT_ID_TYPES, starting at 0, so the type stored on
		// the payment is that index; save treats id 0 differently from every other id.
		int id = 0 ;
		for( String pt : HBTransaction.PAYMENT_ID_TYPES ) {
			HBObjectString hbos = new HBObjectString( id++, pt ) ;
			cboPaymentType.addItem( hbos ) ;
		}
	}

	/**
	 * Any ExceptionSaveProblem raised in these steps, such as the missing store case, is shown in
	 * a message and the dialog stays open for another try.
	 */
	protected void save() {

		try {
			Double total = txtPayment.validateDouble() ;
			Integer storeId = txtStore.getObjectInLabelHBObjectId() ;
			if( storeId == null ) {
				throw new ExceptionSaveProblem( "Must select a store.") ;
			}
			payment.setType( cboPaymentType.getSelectedHBObjectId() ) ;
			// Every type other than index 0 is stored as a negative amount whatever sign was
			// typed: 50 or -50 with type 2 both become -50, while type 0 keeps the typed value as
			// it is.
			if( !payment.getType().equals( 0 ) ) {
				total = -1.0 * Utils.convertToAbsoluteValue( total ) ;
			}
			payment.setStoreId( storeId ) ;
			payment.setTotal( total ) ;
			// The payment date is cut to the start of its day, while the cleared date below keeps
			// its time.
			payment.setDate( Utils.getStartOfDayForDate( datePayment.getDateTime() ) ) ;
			payment.setNotes( txtNotes.getText() ) ; 
			payment.setClearedDate( dateCleared.getDateTime() ) ;
			payment.updateOrInsert( SmokeUtils.getDatabaseGlobal() ) ; 
			// Hides instead of calling close, so payment stays set and the caller can still read
			// it through getPayment.
			setVisible( false ) ;
		}
		catch( ExceptionSaveProblem e ) {
			JOptionPane.showMessageDialog( this, e.getMessage() ) ;
		}
	}

	private void buildGUI() {

		setTitle("TORO Payment Editor");
		setBounds(100, 100, 778, 513);
		contentPanel.setLayout(null);
		setContentPane(contentPanel) ;

		// Despite its variable name this is the Close button; its close call nulls payment, so
		// nothing is reported as saved.
		HBButton okButton = new HBButton( "Close") ;
		okButton.setBounds(144, 382, 217, 67);
		contentPanel.add(okButton);
		okButton.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				close() ;
			}
		});
		okButton.setActionCommand("OK");
		
		txtPayment.setHorizontalAlignment(SwingConstants.LEFT);
		txtPayment.setBounds(144, 185, 446, 39);
		contentPanel.add(txtPayment);
		
		HBLabel lblStatementFeesLabel = new HBLabel("Payment Total:");
		lblStatementFeesLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		lblStatementFeesLabel.setBounds(15, 185, 119, 39);
		contentPanel.add(lblStatementFeesLabel);
		
		datePayment.setBounds(144, 23, 220, 55);
		contentPanel.add(datePayment);
		
		HBButton button = new HBButton( "Save") ;
		button.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				save() ;
			}
		});
		
		button.setActionCommand("OK");
		button.setBounds(373, 382, 217, 67);
		contentPanel.add(button);
		
		HBLabel lblStatementRevenueLabel_1 = new HBLabel("Store:");
		lblStatementRevenueLabel_1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblStatementRevenueLabel_1.setBounds(25, 85, 109, 39);
		contentPanel.add(lblStatementRevenueLabel_1);
		
		txtStore.setHorizontalAlignment(SwingConstants.LEFT);
		txtStore.setBounds(144, 85, 446, 39);
		contentPanel.add(txtStore);
		
		HBButton okButton_1 = new HBButton( "Set") ;
		okButton_1.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setStore() ;
			}
		});
		okButton_1.setActionCommand("OK");
		okButton_1.setBounds(600, 85, 139, 39);
		contentPanel.add(okButton_1);
		
		cboPaymentType.setBounds(144, 135, 446, 39);
		contentPanel.add(cboPaymentType);
		
		HBLabel lblStatementRevenueLabel_2 = new HBLabel("Notes:");
		lblStatementRevenueLabel_2.setVerticalAlignment(SwingConstants.TOP);
		lblStatementRevenueLabel_2.setHorizontalAlignment(SwingConstants.RIGHT);
		lblStatementRevenueLabel_2.setBounds(15, 235, 119, 39);
		contentPanel.add(lblStatementRevenueLabel_2);
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(144, 235, 446, 136);
		contentPanel.add(scrollPane);
		
		txtNotes.setLineWrap(true); 
		txtNotes.setWrapStyleWord(true);
		scrollPane.setViewportView(txtNotes);
		
		dateCleared.setBounds(374, 23, 220, 55);
		contentPanel.add(dateCleared);
	}

	protected void setStore() {

		// The store is read right after setVisible returns, so the selector's choice must be in
		// place by then. Whatever getStore returns goes straight into the field, and save later
		// requires a store id from it.
		DialogSelectorStoreTableFormat dialogSelectorWithStoreTable = new DialogSelectorStoreTableFormat( user ) ;
		dialogSelectorWithStoreTable.setLocationRelativeTo(this);
		dialogSelectorWithStoreTable.setVisible(true);
		txtStore.setObject( dialogSelectorWithStoreTable.getStore() ); ;
	}
	
	public HBPayment getPayment() {
		return payment ;
	}
	
	/**
	 * Clearing payment before closing is what makes getPayment return null when the dialog is left
	 * without saving.
	 */
	protected void close() {
		payment = null ;
		super.close();
	}
}
