/*
 * Collects scanned gift card strings and reports how many distinct ones were accepted, along with
 * the lowest and highest number read from a fixed four-character slot in each. Pressing Enter in
 * the scan field runs cardScanned, which checks the length against SAMPLE and rejects repeats held
 * in ids. It then folds the number into small and large, puts the card at the top of the table and
 * rewrites the summary label.
 */
package com.solvitor.hellasbae.systemmanager.gui;

import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBObjectString;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.HashSet;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

public class DialogGiftCardValidator extends SMoKEDialogWithEscape implements CallbackHBTable {

	/**
	 * Only its length is used: every accepted scan must have exactly this many characters, 26
	 * here. The number slot read later sits at indices 21 to 24, which hold "1730" in this sample.
	 */
	private static final String SAMPLE = "%HBGC-0000-0000-0000-1730?" ;
	private static final int GIFT_CARD_ID_LENGTH = SAMPLE.length();
	/**
	 * Starts at the largest int so the first parsed number always replaces it; until then the
	 * label shows this value.
	 */
	private int small = Integer.MAX_VALUE ;
	/**
	 * Starts at 0, so it only moves once a parsed number above zero arrives.
	 */
	private int large = 0 ;
	/**
	 * Full scanned strings, used to reject an exact repeat before it reaches the table.
	 */
	private HashSet<String> ids = new HashSet<>() ;
	
	private static final long serialVersionUID = -3376621267403033394L;
	private HBPanel contentPane;
	private HBTable table ;
	private HBButton btnClose ;
	private HBLabel lblVersions;
	private JTextField txtScan ;

	public DialogGiftCardValidator( HBUser user ) {

		super( user ) ;
		setTitle( "Gift Card Validator" ) ;
		
		setBounds(100, 100, 648, 758);
		contentPane = new HBPanel( new Object() ) ;
		setContentPane(contentPane);
		contentPane.setLayout(null);
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds( 20, 60, 365, 649 );
		contentPane.add(scrollPane);

		table = new HBTable( HBObjectString.getMetaData(user, this, HBObjectString.MDI_BASIC, "Gift Card ID" ) ) ;
		scrollPane.setViewportView(table);

		btnClose = new HBButton( "Close" ) ;
		btnClose.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				close();
			}
		});
		
		btnClose.setBounds(395, 635, 127, 74);
		contentPane.add(btnClose);
		
		lblVersions = new HBLabel("Versions");
		lblVersions.setVerticalAlignment(SwingConstants.TOP);
		lblVersions.setFont(new Font("Tahoma", Font.PLAIN, 18));
		lblVersions.setBounds(395, 60, 225, 100);
		contentPane.add(lblVersions);
		
		txtScan = new JTextField();
		txtScan.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cardScanned();
			}
		});
		txtScan.setBounds(20, 21, 365, 31);
		contentPane.add(txtScan);
		txtScan.setColumns(10);
		// Overrides the 225 width set above with 425.
		lblVersions.setBounds( 395, 60, 425, 100 );
		lblVersions.updateUI() ;
		// Before any scan this shows 0 rows, the int maximum as smallest, 0 as largest, and a
		// spread of 0 minus that maximum.
		lblVersions.setText( true, false, "Total Scanned: " + table.getRowCount() + "<br>Smallest: " + small + "<br>Largest:" + large +
				"<br>Spread: " + ( large - small ) ) ;
		
	}

	/**
	 * Wrong-length and duplicate scans only produce a message; anything else is recorded, even
	 * when its number slot does not parse.
	 */
	protected void cardScanned() {

		String id = txtScan.getText() ;
		if( id.length() != GIFT_CARD_ID_LENGTH ) {
			JOptionPane.showMessageDialog( DialogGiftCardValidator.this, "<html>Invalid Scan!<br><br>" + id ) ;
		}
		else {
			if( ids.contains( id ) ){
				JOptionPane.showMessageDialog( this, "<html>Already Have This!<br><br> " + id ) ;
			}
			else {
				try {
					// Reads the four characters just before the last one, "1730" for SAMPLE; if
					// they are not a number the bounds stay unchanged but the card is still stored
					// and listed.
					int i = Integer.parseInt( id.substring( 21, 25 ) ) ;
					if( i < small ) {
						small = i ;
					}
					if( i > large ) {
						large = i ;
					}
				}
				catch( NumberFormatException e ) {}
				ids.add( id ) ;
				// Inserting at row 0 keeps the newest scan at the top.
				table.insertRow( 0, new HBObjectString( id ) ) ; 
			}
		}
		// Cleared on every path, rejected scans included, so the next scan starts from an empty
		// field.
		txtScan.setText( "" ) ;
		// Spread counts both ends: smallest 1700 and largest 1730 give 31.
		lblVersions.setText( true, false, "Total Scanned: " + table.getRowCount() + "<br>Smallest: " + small + "<br>Largest:" + large +
				"<br>Spread: " + ( large - small + 1 ) ) ;
	}

	/**
	 * The table callbacks are empty, so selecting, clicking or dragging rows does nothing here.
	 */
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObjectBasedOnPopupSelection, HBObject selectedObjectBasedOnCellSelection) {}
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObjectBasedOnPopupSelection) {}
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObjectBasedOnPopupSelection) {}
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {}
}
