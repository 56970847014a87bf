/*
 * Searches coupons by code, description and uses remaining, and lists the results in a table where
 * a row can be edited in place or, when selection is allowed, returned to the caller. The
 * constructor builds the widgets. Only when the user is non-null does it set the Select button's
 * visibility and run an initial search. The table selection callback keeps the coupon field
 * matched to the selected row. Select closes without clearing it, while Close clears it first, and
 * getCoupon reads whatever remains. Edit and a double-click both open the coupon editor and write
 * the edited coupon back into the selected row.
 */
package com.solvitor.smoke.pos.gui.dialogs.transaction;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBCheckBox;
import com.solvitor.smoke.pos.data.components.HBLNFSettings;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.misc.Coupon;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.LinkedHashSet;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

public class DialogCouponFinder extends SMoKEDialogWithEscape implements CallbackHBTable {

	private static final long serialVersionUID = 7364779064637150976L;
	private DatabaseAccessLocal db = SmokeUtils.getDB(); 
	
	/**
	 * Tracks the selected row. A new search or a cancel resets it to null, so getCoupon returns
	 * null unless a row was selected before Select was pressed.
	 */
	private Coupon coupon = null;
	
	private final HBPanel contentPane = new HBPanel(new Object());
	private JTextField textField;
	private HBTable table;
	private JTextField txtDescription;
	private JTextField txtUsesRemaining;	
	private HBCheckBox cbShowCustomerName = new HBCheckBox("Show Customer Name");
	private HBButton btnSelect = new HBButton("Select");

	/**
	 * Constructor
	 */
	public DialogCouponFinder(HBUser user, boolean allowSelection) {
		super(user);		
		
		buildGUI();
		
		// With a null user, no initial search runs and the Select button keeps its default
		// visibility.
		if(user != null) {
			setupGUI(allowSelection);
		}		
	}	
	
	/**
	 * setupGUI Method
	 */
	private void setupGUI(boolean allowSelection) {
		btnSelect.setVisible(allowSelection);		
		findCoupon();
	}
		
	/**
	 * build the GUI
	 */
	private void buildGUI() {
		setTitle("Coupon Viewer");
		setBounds(100, 100, 1823, 892);
		contentPane.setLayout(null);
		setContentPane(contentPane);
		
		textField = new JTextField();
		textField.setFont(new Font(HBLNFSettings.SYSTEM_FONT_TYPE_SPACED, Font.PLAIN, 30));
		textField.setBounds(73, 22, 276, 49);
		contentPane.add(textField);
		textField.setColumns(10);
		
		HBButton btnEdit = new HBButton("Edit");
		btnEdit.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnEdit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				editCoupon();
			}
		});
		btnEdit.setBounds(1659, 130, 135, 49);
		contentPane.add(btnEdit);
		
		HBButton btnCancel = new HBButton("Close");
		btnCancel.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				cancel();
			}
		});
		btnCancel.setBounds(1659, 794, 135, 49);
		contentPane.add(btnCancel);
		
		Utils.setDefaultButton(btnEdit);
		
		HBButton btnSearch = new HBButton("Search");
		btnSearch.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnSearch.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				findCoupon();				
			}
		});
		btnSearch.setBounds(1427, 22, 226, 97);
		contentPane.add(btnSearch);
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(20, 130, 1629, 713);
		contentPane.add(scrollPane);
		
		// Starts with the basic column set; findCoupon rebuilds the columns on every search.
		table = new HBTable(Coupon.getMetaData(user, this, Coupon.MDI_BASIC));
		scrollPane.setViewportView(table);
		
		// Pressing Enter in this dialog runs a search.
		getRootPane().setDefaultButton(btnSearch);
		
		HBLabel lblCode = new HBLabel("Code");
		lblCode.setHorizontalAlignment(SwingConstants.RIGHT);
		lblCode.setBounds(20, 22, 43, 14);
		contentPane.add(lblCode);
		
		// Select only closes the dialog; the coupon returned is whatever the selection callback
		// last stored.
		btnSelect.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				close();
			}
		});
		btnSelect.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnSelect.setBounds(1659, 734, 135, 49);
		contentPane.add(btnSelect);
		
		HBLabel lblCode_1 = new HBLabel("Description");
		lblCode_1.setVerticalAlignment(SwingConstants.TOP);
		lblCode_1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblCode_1.setBounds(395, 22, 79, 27);
		contentPane.add(lblCode_1);
		
		txtDescription = new JTextField();
		txtDescription.setFont(new Font("Consolas", Font.PLAIN, 30));
		txtDescription.setColumns(10);
		txtDescription.setBounds(484, 22, 276, 49);
		contentPane.add(txtDescription);
		
		HBLabel lblCode_1_1 = new HBLabel("Uses Remaining");
		lblCode_1_1.setVerticalAlignment(SwingConstants.TOP);
		lblCode_1_1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblCode_1_1.setBounds(770, 22, 125, 27);
		contentPane.add(lblCode_1_1);
		
		txtUsesRemaining = new JTextField();
		txtUsesRemaining.setFont(new Font("Consolas", Font.PLAIN, 30));
		txtUsesRemaining.setColumns(10);
		txtUsesRemaining.setBounds(905, 22, 276, 49);
		contentPane.add(txtUsesRemaining);
		
		cbShowCustomerName.setBounds(20, 96, 186, 23);
		contentPane.add(cbShowCustomerName);
	}
	
	/**
	 * findCoupon Method
	 */
	protected void findCoupon() {
		// The result and the table are cleared before anything is parsed, so a failed search
		// leaves an empty table and a null coupon.
		coupon = null;		
		table.clear();		
	
		try {			
		
			String code = textField.getText().trim();
			String description = txtDescription.getText().trim();
			String usesRemainingString = txtUsesRemaining.getText().trim();
			
			Integer usesRemaining = null;
			
			// A blank field leaves the value null. A non-numeric entry such as "abc" stops the
			// search with an error message, and the table stays empty.
			try { 
				if(usesRemainingString.length() > 0) {
					usesRemaining = Integer.parseInt(usesRemainingString);				
				}
			} catch(NumberFormatException ex) {
				throw new ExceptionSmokeBasic("Uses Remaining must be a valid number.");
			}			
			
			LinkedHashSet<Coupon> coupons = db.getCoupon(code, description, usesRemaining, null, true, false, null);
			
			// The column set follows the checkbox. The table is rebuilt here, so toggling the box
			// takes effect on the next search.
			int i = Coupon.MDI_BASIC;			
			
			if(cbShowCustomerName.isSelected()) {
				i = Coupon.MDI_BASIC_SHOW_NAME;
			}				
			
			HBTableMetaData data = Coupon.getMetaData(user, this, i);			
			table.rebuild(data);
			
			for(Coupon coupon: coupons) {
				// Each coupon is told the same checkbox state, so its row data lines up with the
				// chosen columns.
				coupon.setShowName(cbShowCustomerName.isSelected());
				table.addRow(coupon);
			}
				
		} catch (ExceptionSmokeBasic ex) {	
			Utils.showMessageError(ex);
		}
	}
	
	/**
	 * cancel Method
	 */
	protected void cancel() {
		// The coupon is cleared before closing, so a caller reading getCoupon after Close gets
		// null.
		coupon = null;
		super.close();
	}
	
	/**
	 * editCoupon Method
	 */
	private void editCoupon() {
		// Uses the table's current selection, which is the same row the selection callback stored
		// in the coupon field.
		HBObject hbo = table.getSelectedObject();
		
		if(hbo != null) {		
			Coupon c = (Coupon) hbo;
			
			DialogCouponAddEdit d = new DialogCouponAddEdit(user, c);
			d.setLocationRelativeTo(this);
			d.setVisible(true);
			
			// The coupon read back from the editor replaces the selected row, so the list shows
			// the edits without a new search.
			c = d.getCoupon();			
			table.updateSelectedRow(c);
			
		} else {
			JOptionPane.showMessageDialog(this, "Must select a row.");
		}
	}	
	
	/**
	 * getCoupon Method
	 * @return coupon (Coupon)
	 */
	public Coupon getCoupon() {
		return coupon;
	}
	
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {
		// The field is reset first, so clearing the selection also clears what getCoupon returns.
		coupon = null;			
		
		if(selectedObject != null) {
			coupon = (Coupon) selectedObject;
		}
	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		
	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		// A double-click behaves exactly like the Edit button.
		editCoupon();
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
		
	}
}
