/*
 * Shows the access functions attached to one window in a table and lets the user flip access on
 * individual cells. The constructor builds the widgets first and then loads rows by asking the
 * database for the functions whose ids the given window reports, so the window must be non-null
 * when the dialog is created. The table reports clicks and selections back through the
 * CallbackHBTable methods below. Depending on the single or double click mode chosen with the
 * radio buttons, a click routes to toggleColumn, which records each changed access level in
 * accessesChanged for callers to query through defaultsWereChanged.
 */
package com.solvitor.smoke.pos.gui.dialogs.user.access;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBRadioButton;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.AccessFunction;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialog;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.HashSet;
import java.util.LinkedHashMap;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

public class DialogAccessFunctionsForWindow extends SMoKEDialogWithEscape implements CallbackHBTable {

	private static final long serialVersionUID = -7943260054442219803L;
	/**
	 * Window whose access function ids decide which rows refresh loads into the table.
	 */
	private SMoKEDialog window=null;
	private DatabaseAccessLocal db=SmokeUtils.getDB();
	
	private HBPanel contentPane;
	private HBButton btnClose;
	private HBTable tableFunctions;
	private HBLabel lblFunctionDescription=new HBLabel("Function Description:");
	private HBLabel lblAccessFunctions=new HBLabel("Access Functions");
	/**
	 * False means cells toggle on double click and true means on single click; it starts false to
	 * match the radio button selected by default in buildGUI.
	 */
	private boolean singleClick=false; 
	private HBRadioButton rdbtnDoubleClick;
	private HBRadioButton rdbtnSingleClick;
	/**
	 * Create the dialog.
	 */
	public DialogAccessFunctionsForWindow(HBUser user,SMoKEDialog window) {
		super(user);
		this.window=window;
		
		// Order matters: buildGUI creates tableFunctions and the labels that refresh clears and
		// writes to.
		buildGUI();
		
		setupGUI();
		
		refresh();
	}
	
	private void setupGUI() {
		SystemAccess.userIsDev(user);
	}
	
	private void buildGUI() {
		setTitle("Access Levels for Window");
		setBounds(10, 10, 1900, 884);
		contentPane = new HBPanel(new Object());
		setContentPane(contentPane);
		contentPane.setLayout(null);
		
		btnClose = new HBButton("Close");
		btnClose.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		btnClose.setBounds(1658, 650, 202, 168);
		contentPane.add(btnClose);
		
		JScrollPane spAccessFunctions = new JScrollPane();
		spAccessFunctions.setBounds(21, 59, 1839, 580);
		contentPane.add(spAccessFunctions);
		
		// VECTOR_ACCESS_FUNCTIONS is the metadata index the click callbacks compare against to
		// recognise events from this table; the dialog itself is passed in as the CallbackHBTable
		// argument.
		HBTableMetaData dataFunctions=AccessFunction.getMetaData(user,this,AccessFunction.VECTOR_ACCESS_FUNCTIONS,null);
		tableFunctions=new HBTable(dataFunctions);
		
		JMenuItem menuToggle=new JMenuItem("Toggle Access - NOT IMPLEMENTED YET");
		menuToggle.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Only logs the menu item's position; no access is changed from this menu.
				LOGGER.info(((JMenuItem)e.getSource()).getX()+" "+((JMenuItem)e.getSource()).getY());
			}
		});
		tableFunctions.appendMenuItem(menuToggle);
		
		spAccessFunctions.setViewportView(tableFunctions);
		
		lblAccessFunctions.setFontSize(20);
		lblAccessFunctions.setVerticalAlignment(SwingConstants.TOP);
		lblAccessFunctions.setBounds(21, 23, 473, 25);
		contentPane.add(lblAccessFunctions);
		
		HBLabel lblToggleAccessWith = new HBLabel("Access Functions");
		lblToggleAccessWith.setHorizontalAlignment(SwingConstants.RIGHT);
		lblToggleAccessWith.setText("Toggle Cells With");
		lblToggleAccessWith.setFontSize(20);
		lblToggleAccessWith.setBounds(1525, 11, 230, 40);
		contentPane.add(lblToggleAccessWith);
		
		rdbtnDoubleClick = new HBRadioButton("Double Click");
		rdbtnDoubleClick.setFont(new Font("Tahoma", Font.PLAIN, 14));
		rdbtnDoubleClick.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setClickForToggle(false);
			}
		});
		rdbtnDoubleClick.setBounds(1761, 29, 99, 23);
		contentPane.add(rdbtnDoubleClick);
		
		rdbtnSingleClick = new HBRadioButton("Single Click");
		rdbtnSingleClick.setFont(new Font("Tahoma", Font.PLAIN, 14));
		rdbtnSingleClick.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setClickForToggle(true);
			}
		});
		rdbtnSingleClick.setBounds(1761, 11, 99, 18);
		contentPane.add(rdbtnSingleClick);
		
		// Grouping makes the two radio buttons mutually exclusive; selecting double click
		// programmatically does not fire its listener, so singleClick keeps its initial false,
		// which already matches.
		ButtonGroup bg=new ButtonGroup();
		bg.add(rdbtnDoubleClick);
		bg.add(rdbtnSingleClick);
		rdbtnDoubleClick.setSelected(true);
		
		lblFunctionDescription.setVerticalAlignment(SwingConstants.TOP);
		lblFunctionDescription.setFontSize(20);
		lblFunctionDescription.setBounds(21, 650, 1627, 168);
		contentPane.add(lblFunctionDescription);
		
		HBButton btnNewButton = new HBButton("Check Users Assigned to Access Levels");
		btnNewButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				viewAccessLevelUsers();
			}
		});
		btnNewButton.setBounds(686, 14, 512, 34);
		contentPane.add(btnNewButton);
		
		JMenu miSetup=new JMenu("Setup");
		JMenuItem miSetupAccessLevels=new JMenuItem("Setup Access Levels");
		
		miSetupAccessLevels.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setupAccessLevels();
			}
		});
		
		miSetup.add(miSetupAccessLevels);
		
		addMenuItem(miSetup);
	}
	
	/**
	 * Opens the same access level setup dialog as the Setup menu item.
	 */
	protected void viewAccessLevelUsers() {
		setupAccessLevels();
	}

	private void setupAccessLevels() {
		DialogSetupAccessLevels d=new DialogSetupAccessLevels(this.user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}

	private void refresh() {
		tableFunctions.clear();
		
		tableFunctions.clear();
		
		lblAccessFunctions.setText("<html>Access Functions</html>");
		lblFunctionDescription.setText("<html>Access Function Description:</html>");
		
		// The LinkedHashMap keeps the order the lookup returned, so rows are appended in that
		// order.
		LinkedHashMap<Integer, AccessFunction> functions = db.accessFunctionsGetByFunctionIds(window.getAccessFunctionIds());
		for(AccessFunction af:functions.values()) tableFunctions.addRow(af);
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
		
	}

	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject,
			HBObject selectedCellObject) {
		// With nothing selected the description label goes back to its placeholder text.
		if(selectedObject!=null) {
			AccessFunction af=(AccessFunction)selectedObject;
			lblFunctionDescription.setText(true,"Access Function: "+af.getName()+"<br>Description:<br>"+af.getDescription());
		}else {
			lblFunctionDescription.setText("<html>Access Function Description:</html>");
		}
	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent,HBObject selectedObject) {
		// Acts only in double-click mode, and column 0 is skipped; for example, with singleClick
		// false a double click in column 3 calls toggleColumn, while one in column 0 does nothing.
		if(table.getMetaDataIndex()==AccessFunction.VECTOR_ACCESS_FUNCTIONS && !singleClick) {
			int col=table.columnAtPoint(mouseEvent.getPoint());
			if(col!=0) {
				toggleColumn(table,mouseEvent,selectedObject);
			}
		}
	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent,HBObject hbObject) {
		// In single-click mode there is no column check, so a click in any column, including 0, is
		// passed to toggleColumn.
		if(table.getMetaDataIndex()==AccessFunction.VECTOR_ACCESS_FUNCTIONS && singleClick) {
			toggleColumn(table,mouseEvent,hbObject);
		}
	}
	
	private void setClickForToggle(boolean singleClick) {
		this.singleClick=singleClick;
	}
	
	/**
	 * The clicked column decides which access the AccessFunction flips; the level it returns is
	 * remembered, and updateUI repaints the table so the new value shows.
	 */
	private void toggleColumn(HBTable table, MouseEvent mouseEvent,HBObject hbObject) {
		int col=table.columnAtPoint(mouseEvent.getPoint());
		AccessFunction af=(AccessFunction) hbObject;
		int accessLevelChanged=af.toggleAccessByColumn(col);
		// Being a set, repeated toggles of the same level keep one entry, even when a second
		// toggle restores the original value.
		accessesChanged.add(accessLevelChanged);
		table.updateUI();
	}
	
	private HashSet<Integer> accessesChanged=new HashSet<>(); 
	
	/**
	 * True once any cell toggle in this dialog has reported the given access level; it stays true
	 * for the dialog's lifetime because entries are never removed.
	 */
	public boolean defaultsWereChanged(int access) {
		return accessesChanged.contains(access);
	}
}
