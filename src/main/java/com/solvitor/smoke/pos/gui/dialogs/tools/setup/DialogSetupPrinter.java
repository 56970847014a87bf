/*
 * Assigns installed printers to six roles for the current station: receipt, online order, hookah,
 * 8.5 x 11, small label and medium label. load copies the station's stored names into read-only
 * text fields and fills a one-column table with the names of the print services PrintServiceLookup
 * reports. A Set button copies the selected table row into its field, and a Clear button blanks
 * it. Save trims all six fields, writes them to the station, stores the station and calls
 * SmokeUtils.resetStation before closing, while Cancel just closes. Further buttons print
 * identification pages on the selected printer or on all printers, or open the label dimension
 * dialog.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.setup;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.printer.PrinterFunctions;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.store.station.Station;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableModel;

public class DialogSetupPrinter extends SMoKEDialogWithEscape {
	private static final long serialVersionUID = 6677016178847164984L;
	private final HBPanel contentPanel = new HBPanel(new Object());
	private HBButton btnSave;

	/**
	 * These fields hold printer names per role. They are made read-only in buildGUI, so only load
	 * and the Set and Clear buttons change them.
	 */
	private JTextField txt8x11;
	private JTextField txtHookah;
	private JTextField txtReceipt;
	private JTable table;
	private JTextField txtStickLabelPrinter;
	private JTextField txtBoxLabelPrinter;
	private JTextField txtOnlineOrder;


	/**
	 * Create the dialog.
	 */
	public DialogSetupPrinter(HBUser user) {
		super(user);
		
		// buildGUI must run first, because load writes into the text fields and the table model
		// that it creates.
		buildGUI();
		load();

	}

	private void load(){
		Station station=SmokeUtils.getStation();
		txtReceipt.setText(station.getPrinterReceipt());
		txtOnlineOrder.setText(station.getPrinterOnlineOrder());
		txtHookah.setText(station.getPrinterHookah());
		txt8x11.setText(station.getPrinter8x11());		
		txtStickLabelPrinter.setText(station.getPrinterSmallLabel());
		txtBoxLabelPrinter.setText(station.getPrinterMediumLabel());

		// With no flavor and no attribute filter, the lookup returns every print service the
		// platform reports. An empty array leaves the table empty, and then every Set or
		// test-on-selected press shows the must-select message.
		PrintService[] printServices = 
				PrintServiceLookup.lookupPrintServices(null, null); 

		// The cast holds because buildGUI installs an anonymous DefaultTableModel subclass.
		DefaultTableModel model=(DefaultTableModel) table.getModel();
		for (PrintService printer : printServices) { 
			// A one-element vector makes one row whose only cell is the printer name.
			Vector<Object> v=new Vector<Object>();
			v.addElement(printer.getName());
			model.addRow(v);
		} 
	}
	/**
	 * Every field is saved, including blanks. A cleared field is written as an empty string, and a
	 * name with surrounding spaces is stored trimmed.
	 */
	protected void save(){
		Station station=SmokeUtils.getStation();
		station.setPrinterReceipt(txtReceipt.getText().trim());
		station.setPrinterOnlineOrder(txtOnlineOrder.getText().trim());
		station.setPrinterHookah(txtHookah.getText().trim());
		station.setPrinter8x11(txt8x11.getText().trim());
		station.setPrinterSmallLabel(txtStickLabelPrinter.getText().trim());
		station.setPrinterMediumLabel(txtBoxLabelPrinter.getText().trim());

		// The station is written through the database handle, then SmokeUtils.resetStation is
		// called, and only after both return does the dialog close.
		station.updateOrInsert(SmokeUtils.getDB());	
		SmokeUtils.resetStation();
		close();
	}
	private void buildGUI(){
		setTitle("Printer Setup");
		setBounds(100, 100, 1689, 477);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(null);




		// Despite its variable name and its "OK" action command, this is the Cancel button: it
		// closes without saving. Making it the root pane's default button means Enter cancels
		// rather than saves.
		HBButton okButton = new HBButton("Cancel");
		okButton.setFont(new Font("Tahoma", Font.PLAIN, 18));
		okButton.setBounds(1340, 360, 159, 74);
		contentPanel.add(okButton);
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				close();
			}
		});

		okButton.setActionCommand("OK");
		getRootPane().setDefaultButton(okButton);

		btnSave = new HBButton("Save");
		btnSave.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				save();
			}
		});
		// The action command is not read by the listener above, which always calls save.
		btnSave.setActionCommand("OK");
		btnSave.setBounds(1511, 360, 159, 74);
		contentPanel.add(btnSave);

		HBLabel label_2 = new HBLabel("Receipt Printer");
		label_2.setHorizontalAlignment(SwingConstants.RIGHT);
		label_2.setBounds(630, 24, 99, 16);
		contentPanel.add(label_2);

		HBLabel label_1 = new HBLabel("Hookah Printer");
		label_1.setHorizontalAlignment(SwingConstants.RIGHT);
		label_1.setBounds(630, 123, 99, 16);
		contentPanel.add(label_1);

		HBLabel label = new HBLabel("8.5 x 11 Printer");
		label.setHorizontalAlignment(SwingConstants.RIGHT);
		label.setBounds(630, 174, 99, 16);
		contentPanel.add(label);

		txtReceipt = new JTextField();
		txtReceipt.setColumns(10);
		txtReceipt.setBounds(741, 13, 759, 38);
		contentPanel.add(txtReceipt);

		txtHookah = new JTextField();
		txtHookah.setColumns(10);
		txtHookah.setBounds(741, 112, 759, 38);
		contentPanel.add(txtHookah);

		txt8x11 = new JTextField();
		txt8x11.setColumns(10);
		txt8x11.setBounds(741, 163, 759, 38);
		contentPanel.add(txt8x11);

		JScrollPane spTable = new JScrollPane();
		spTable.setBounds(12, 13, 606, 340);
		contentPanel.add(spTable);

		table = new JTable();
		// Single selection guarantees that setPrinter and the selected-printer test read exactly
		// one row.
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.setFont(new Font("Tahoma", Font.PLAIN, 15));
		// The model starts with no rows and one "Printer" column. getColumnClass reports String
		// for index 0, and isCellEditable blocks edits, so names come only from load.
		table.setModel(new DefaultTableModel(
				new Object[][] {
				},
				new String[] {
						"Printer"
				}
				) {
			private static final long serialVersionUID = -8058867437546868901L;
			Class[] columnTypes = new Class[] {
					String.class
			};
			public Class getColumnClass(int columnIndex) {
				return columnTypes[columnIndex];
			}
			public boolean isCellEditable(int row, int column) {			
				return false;
			}
		});
		spTable.setViewportView(table);

		HBButton btnSetReceipt = new HBButton("Set");
		btnSetReceipt.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnSetReceipt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				setPrinter(txtReceipt);
			}
		});
		btnSetReceipt.setBounds(1512, 13, 73, 38);
		contentPanel.add(btnSetReceipt);

		HBButton btnSetHookah = new HBButton("Set");
		btnSetHookah.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnSetHookah.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setPrinter(txtHookah);
			}
		});
		btnSetHookah.setBounds(1512, 112, 73, 38);
		contentPanel.add(btnSetHookah);

		HBButton btnSet8x11 = new HBButton("Set");
		btnSet8x11.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnSet8x11.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setPrinter(txt8x11);
			}
		});
		btnSet8x11.setBounds(1512, 163, 73, 38);
		contentPanel.add(btnSet8x11);

		// Clearing only blanks the field. The station keeps its old value until Save writes the
		// empty string.
		HBButton btnClearReceipt = new HBButton("Clear");
		btnClearReceipt.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnClearReceipt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				txtReceipt.setText("");
			}
		});
		btnClearReceipt.setBounds(1597, 13, 73, 38);
		contentPanel.add(btnClearReceipt);

		HBButton btnClearHookah = new HBButton("Clear");
		btnClearHookah.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnClearHookah.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				txtHookah.setText("");
			}
		});
		btnClearHookah.setBounds(1597, 112, 73, 38);
		contentPanel.add(btnClearHookah);

		HBButton btnClear8x11 = new HBButton("Clear");
		btnClear8x11.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnClear8x11.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				txt8x11.setText("");
			}
		});
		btnClear8x11.setBounds(1597, 163, 73, 38);
		contentPanel.add(btnClear8x11);

		// Making the fields non-editable stops free typing, so a role can only hold a name picked
		// from the table, a stored value, or blank.
		txtReceipt.setEditable(false);
		txtHookah.setEditable(false);
		txt8x11.setEditable(false);


		HBButton btnPrintTest = new HBButton("<html><center>Print Test on<br>Selected Printer</html>");
		btnPrintTest.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnPrintTest.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				printTestOnSelectedPrinter();
			}
		});
		btnPrintTest.setActionCommand("OK");
		btnPrintTest.setBounds(12, 360, 297, 74);
		contentPanel.add(btnPrintTest);

		HBButton btnPrintTestOn = new HBButton("<html><center>Print Test on<br>All Printers</html>");
		btnPrintTestOn.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnPrintTestOn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				printTestPagesOnAllPrinters();
			}
		});
		btnPrintTestOn.setActionCommand("OK");
		btnPrintTestOn.setBounds(321, 360, 297, 74);
		contentPanel.add(btnPrintTestOn);

		HBLabel lblStickLabelPrinter = new HBLabel("<html><P ALIGN=\"right\">Small Label<br>Printer</html>");
		lblStickLabelPrinter.setHorizontalAlignment(SwingConstants.RIGHT);
		lblStickLabelPrinter.setBounds(630, 212, 99, 38);
		contentPanel.add(lblStickLabelPrinter);

		txtStickLabelPrinter = new JTextField();
		// Null text leaves the field empty until load fills it from the station.
		txtStickLabelPrinter.setText((String) null);
		txtStickLabelPrinter.setEditable(false);
		txtStickLabelPrinter.setColumns(10);
		txtStickLabelPrinter.setBounds(741, 212, 759, 38);
		contentPanel.add(txtStickLabelPrinter);





		HBLabel lblBoxLabelPrinter = new HBLabel("<html><P ALIGN=\"right\">Medium Label<br>Printer</html>");
		lblBoxLabelPrinter.setHorizontalAlignment(SwingConstants.RIGHT);
		lblBoxLabelPrinter.setBounds(630, 261, 99, 38);
		contentPanel.add(lblBoxLabelPrinter);

		txtBoxLabelPrinter = new JTextField();
		txtBoxLabelPrinter.setText((String) null);
		txtBoxLabelPrinter.setEditable(false);
		txtBoxLabelPrinter.setColumns(10);
		txtBoxLabelPrinter.setBounds(741, 261, 759, 38);
		contentPanel.add(txtBoxLabelPrinter);

		HBButton btnStickPrinter= new HBButton("Set");
		btnStickPrinter.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnStickPrinter.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setPrinter(txtStickLabelPrinter);
			}
		});
		btnStickPrinter.setBounds(1512, 212, 73, 38);
		contentPanel.add(btnStickPrinter);

		HBButton clearStickLabel = new HBButton("Clear");
		clearStickLabel.setFont(new Font("Tahoma", Font.PLAIN, 18));
		clearStickLabel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				txtStickLabelPrinter.setText("");
			}
		});
		clearStickLabel.setBounds(1597, 212, 73, 38);
		contentPanel.add(clearStickLabel);

		HBButton btnBoxPrinter = new HBButton("Set");
		btnBoxPrinter.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnBoxPrinter.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setPrinter(txtBoxLabelPrinter);
			}
		});
		btnBoxPrinter.setBounds(1511, 261, 73, 38);
		contentPanel.add(btnBoxPrinter);

		HBButton clearBoxLabel = new HBButton("Clear");
		clearBoxLabel.setFont(new Font("Tahoma", Font.PLAIN, 18));
		clearBoxLabel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				txtBoxLabelPrinter.setText("");
			}
		});
		clearBoxLabel.setBounds(1596, 261, 73, 38);
		contentPanel.add(clearBoxLabel);

		HBButton btndefinelabeldimensions = new HBButton("<html><center>Setup<br>Label Dimensions</html>");
		btndefinelabeldimensions.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setupLabelDimensions();
			}
		});
		btndefinelabeldimensions.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btndefinelabeldimensions.setBounds(630, 360, 297, 74);
		contentPanel.add(btndefinelabeldimensions);

		HBButton btnClearOnlineOrder = new HBButton("Clear");
		btnClearOnlineOrder.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The listener reads txtOnlineOrder when clicked, not when registered, so creating
				// that field further down in this method is fine.
				txtOnlineOrder.setText("");
			}
		});
		btnClearOnlineOrder.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnClearOnlineOrder.setBounds(1597, 63, 73, 38);
		contentPanel.add(btnClearOnlineOrder);

		HBButton btnSetOnlineOrder = new HBButton("Set");
		btnSetOnlineOrder.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setPrinter(txtOnlineOrder);
			}
		});
		btnSetOnlineOrder.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnSetOnlineOrder.setBounds(1512, 63, 73, 38);
		contentPanel.add(btnSetOnlineOrder);

		txtOnlineOrder = new JTextField();
		txtOnlineOrder.setText((String) null);
		txtOnlineOrder.setEditable(false);
		txtOnlineOrder.setColumns(10);
		txtOnlineOrder.setBounds(741, 63, 759, 38);
		contentPanel.add(txtOnlineOrder);

		HBLabel label_1_1 = new HBLabel("Online Order");
		label_1_1.setHorizontalAlignment(SwingConstants.RIGHT);
		label_1_1.setBounds(630, 74, 99, 16);
		contentPanel.add(label_1_1);

	}

	/**
	 * Opens the label dimension dialog for the same user, positioned relative to this dialog.
	 */
	protected void setupLabelDimensions() {
		DialogSetupPrinterLabelDimensions d=new DialogSetupPrinterLabelDimensions(user);
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}

	/**
	 * Delegates entirely to PrinterFunctions, which picks the printers itself; the table and its
	 * selection are not consulted.
	 */
	protected void printTestPagesOnAllPrinters() {
		PrinterFunctions.printIdentificationPages();
	}

	/**
	 * No row sorter is set on this table, so the view row from getSelectedRow serves directly as
	 * the model row. Without a selection (-1), the user gets a message and nothing prints.
	 */
	protected void printTestOnSelectedPrinter(){

		if(table.getSelectedRow()>-1){
			DefaultTableModel model=(DefaultTableModel) table.getModel();
			String printerName=(String) model.getValueAt(table.getSelectedRow(),0);
			PrinterFunctions.printIdentificationPage(printerName);
		}
		else
			JOptionPane.showMessageDialog(this, "Must select a row.");
	}


	/**
	 * Serves every Set button: the target field is passed in, and the selected printer name is
	 * copied into it. Nothing is saved until Save is pressed.
	 */
	protected void setPrinter(JTextField txtBox){
		if(table.getSelectedRow()>-1){
			DefaultTableModel model=(DefaultTableModel) table.getModel();
			String printerName=(String) model.getValueAt(table.getSelectedRow(),0);
			txtBox.setText(printerName);
		}
		else
			JOptionPane.showMessageDialog(this, "Must select a row.");

	}
}
