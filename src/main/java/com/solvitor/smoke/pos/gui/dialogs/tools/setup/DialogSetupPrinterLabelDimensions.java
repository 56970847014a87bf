/*
 * Shows the stored label dimension records in a table and lets the user edit the selected record's
 * printable size, start point and font sizes, then print a test label or save everything. load
 * fills the table and selects the first row, and selection events arrive through
 * doSomethingWhenTableIsSelected, which fills the text fields from that row's object. Key releases
 * in any field mark the form as modified and enable Apply Changes. previousSelectedRow records
 * which row the fields currently belong to, and every write-back goes to that row. Save asks about
 * pending edits, writes each row to the database and the shared metadata, then closes.
 */
package com.solvitor.smoke.pos.gui.dialogs.tools.setup;

import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.printer.labels.LabelDimensions;
import com.solvitor.smoke.pos.common.printer.labels.LabelPrinterMediumWithMetaData;
import com.solvitor.smoke.pos.common.printer.labels.LabelPrinterStick;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.item.ItemSkuBarcode;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.HashMap;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;

public class DialogSetupPrinterLabelDimensions extends SMoKEDialogWithEscape implements CallbackHBTable {
	
	private static final long serialVersionUID = 8783338832947931809L;
	
	/**
	 * The panel uses absolute positioning (null layout), so every component below needs explicit
	 * bounds or it will not be visible.
	 */
	private final HBPanel contentPanel = new HBPanel(new Object());
	private HBButton btnSave;
	private JTextField txtDesc;
	private HBTable table;
	private JTextField txtAW;
	private JTextField txtAH;
	private JTextField txtPW;
	private JTextField txtPH;
	private JTextField txtStartX;
	private JTextField txtStartY;
	/**
	 * Created at field initialisation, not in the constructor, so it already exists whenever
	 * dataChanged enables it.
	 */
	private HBButton btnApplyChanges = new HBButton("Apply Changes");
	/**
	 * Set by any key release in a field and cleared after edits are applied or a row is loaded;
	 * while true, changing rows or saving prompts the user first.
	 */
	private boolean dataModified = false;
	/**
	 * Index of the row whose values are in the text fields, or -1 before any row is loaded;
	 * buildDimensions writes into this row even after the table selection has moved.
	 */
	private int previousSelectedRow = -1;
	private JTextField txtFontSizeBarcode;
	private JTextField txtFontSizeText;

	public DialogSetupPrinterLabelDimensions(HBUser user) {
		super(user);
		
		setTitle("Printer Label Setup");
		setBounds(1, 1, 1822, 413);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(null);
		
		// Despite the variable name, this is the Cancel button: it closes the dialog without
		// saving, and because it is the default button, Enter closes it too.
		HBButton okButton = new HBButton("Cancel");
		okButton.setFont(new Font("Tahoma", Font.PLAIN, 18));
		okButton.setBounds(1463, 292, 159, 74);
		contentPanel.add(okButton);
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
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
		btnSave.setActionCommand("OK");
		btnSave.setBounds(1632, 292, 159, 74);
		contentPanel.add(btnSave);
		
		JScrollPane spTable = new JScrollPane();
		spTable.setBounds(12, 13, 969, 268);
		contentPanel.add(spTable);
		
		// The dialog passes itself as the callback, so its CallbackHBTable methods receive the
		// table's events.
		table = new HBTable(LabelDimensions.getMetaData(user, this, LabelDimensions.MDI_BASIC));
		spTable.setViewportView(table);
		
		HBPanel panel = new HBPanel("Label Details", true, true);
		panel.setBounds(991, 13, 800, 268);
		contentPanel.add(panel);
		panel.setLayout(null);
		
		HBLabel lblDescription = new HBLabel("Description");
		lblDescription.setBounds(10, 21, 75, 16);
		panel.add(lblDescription);
		lblDescription.setHorizontalAlignment(SwingConstants.RIGHT);
		
		txtDesc = new JTextField();
		// Description and actual width and height are display-only. buildDimensions never reads
		// them back, so they cannot be changed here.
		txtDesc.setEditable(false);
		txtDesc.setFont(new Font("Tahoma", Font.PLAIN, 22));
		txtDesc.setBounds(97, 21, 682, 38);
		panel.add(txtDesc);
		txtDesc.setColumns(10);
		
		txtAW = new JTextField();
		txtAW.setEditable(false);
		txtAW.setBounds(95, 70, 75, 38);
		panel.add(txtAW);
		txtAW.setFont(new Font("Tahoma", Font.PLAIN, 22));
		txtAW.setColumns(10);
		
		HBLabel lblActualWidth = new HBLabel(true, true, "Actual<br>Width");
		lblActualWidth.setBounds(31, 70, 54, 36);
		panel.add(lblActualWidth);
		lblActualWidth.setHorizontalAlignment(SwingConstants.RIGHT);
		
		HBLabel lblActualHeight = new HBLabel(true, true, "Actual<br>Height");
		lblActualHeight.setBounds(31, 121, 54, 38);
		panel.add(lblActualHeight);
		lblActualHeight.setHorizontalAlignment(SwingConstants.RIGHT);
		
		txtAH = new JTextField();
		txtAH.setEditable(false);
		txtAH.setBounds(95, 121, 75, 38);
		panel.add(txtAH);
		txtAH.setFont(new Font("Tahoma", Font.PLAIN, 22));
		txtAH.setColumns(10);
		
		HBLabel lblPrintableHeight = new HBLabel(true, true, "Printable<br>Height");
		lblPrintableHeight.setBounds(180, 121, 99, 38);
		panel.add(lblPrintableHeight);
		lblPrintableHeight.setHorizontalAlignment(SwingConstants.RIGHT);
		
		txtPH = new JTextField();
		txtPH.setBounds(289, 121, 75, 38);
		panel.add(txtPH);
		txtPH.setFont(new Font("Tahoma", Font.PLAIN, 22));
		txtPH.setColumns(10);
		
		txtPW = new JTextField();
		txtPW.setBounds(289, 70, 75, 38);
		panel.add(txtPW);
		txtPW.setFont(new Font("Tahoma", Font.PLAIN, 22));
		txtPW.setColumns(10);
		
		HBLabel lblStickLabelPrinter = new HBLabel(true, true, "Printable<br>Width");
		lblStickLabelPrinter.setBounds(180, 70, 99, 35);
		panel.add(lblStickLabelPrinter);
		lblStickLabelPrinter.setHorizontalAlignment(SwingConstants.RIGHT);
		
		HBLabel lblStartPointX = new HBLabel(true, true, "Start<br>Point X");
		lblStartPointX.setBounds(401, 70, 99, 27);
		panel.add(lblStartPointX);
		lblStartPointX.setHorizontalAlignment(SwingConstants.RIGHT);
		
		txtStartX = new JTextField();
		txtStartX.setBounds(510, 70, 75, 38);
		panel.add(txtStartX);
		txtStartX.setFont(new Font("Tahoma", Font.PLAIN, 22));
		txtStartX.setColumns(10);
		
		txtStartY = new JTextField();
		txtStartY.setBounds(510, 121, 75, 38);
		panel.add(txtStartY);
		txtStartY.setFont(new Font("Tahoma", Font.PLAIN, 22));
		txtStartY.setColumns(10);
		
		HBLabel lblStartPointY = new HBLabel(true, true, "Start<br>Point Y");
		lblStartPointY.setBounds(401, 121, 99, 38);
		panel.add(lblStartPointY);
		lblStartPointY.setHorizontalAlignment(SwingConstants.RIGHT);
		
		btnApplyChanges.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				applyChangesClicked();
			}
		});
		btnApplyChanges.setEnabled(false);
		btnApplyChanges.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnApplyChanges.setActionCommand("OK");
		btnApplyChanges.setBounds(21, 219, 758, 38);
		panel.add(btnApplyChanges);
		
		HBButton btnPrintTest = new HBButton("Print Test Label");
		btnPrintTest.setBounds(21, 170, 757, 38);
		panel.add(btnPrintTest);
		btnPrintTest.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnPrintTest.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				printTestLabel();
			}
		});
		btnPrintTest.setActionCommand("OK");
		
		txtFontSizeBarcode = new JTextField();
		txtFontSizeBarcode.setFont(new Font("Tahoma", Font.PLAIN, 22));
		txtFontSizeBarcode.setColumns(10);
		txtFontSizeBarcode.setBounds(704, 70, 75, 38);
		panel.add(txtFontSizeBarcode);
		
		txtFontSizeText = new JTextField();
		txtFontSizeText.setFont(new Font("Tahoma", Font.PLAIN, 22));
		txtFontSizeText.setColumns(10);
		txtFontSizeText.setBounds(704, 121, 75, 38);
		panel.add(txtFontSizeText);
		
		HBLabel lblStartPointY_1 = new HBLabel(true, true, "Text<br>Font Size");
		lblStartPointY_1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblStartPointY_1.setBounds(595, 121, 99, 38);
		panel.add(lblStartPointY_1);
		
		HBLabel lblStartPointX_1 = new HBLabel(true, true, "Barcode<br>Font Size");
		lblStartPointX_1.setHorizontalAlignment(SwingConstants.RIGHT);
		lblStartPointX_1.setBounds(595, 70, 99, 27);
		panel.add(lblStartPointX_1);
		
		// Every field, including the read-only ones, gets the same listener, so any key release
		// marks the form as modified.
		txtDesc.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent event) {
				dataChanged();
			}
		});
		txtAW.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent event) {
				dataChanged();
			}
		});
		txtAH.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent event) {
				dataChanged();
			}
		});
		txtPW.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent event) {
				dataChanged();
			}
		});
		txtPH.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent event) {
				dataChanged();
			}
		});
		txtStartX.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent event) {
				dataChanged();
			}
		});
		txtStartY.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent event) {
				dataChanged();
			}
		});
		txtFontSizeBarcode.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent event) {
				dataChanged();
			}
		});
		txtFontSizeText.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent event) {
				dataChanged();
			}
		});
		
		// Runs last because selecting the first row fills the text fields, so they must already
		// exist.
		load();
	}

	protected void dataChanged() {
		this.dataModified = true;
		btnApplyChanges.setEnabled(dataModified);
	}

	/**
	 * If the user answers No to the prompt, proceed stays true and the fields are overwritten from
	 * the newly selected row, discarding the edits. If the user answers Yes and validation fails,
	 * the fields keep the old row's values and previousSelectedRow keeps pointing at that row.
	 */
	protected void labelSelected() {
		boolean proceed = true;
		if (dataModified) {
			int fb = JOptionPane.showConfirmDialog(this, txtDesc.getText() + " was modified. Do you want to apply those changes first?", "Apply Changes?", JOptionPane.YES_NO_OPTION);
	        if (fb == JOptionPane.YES_OPTION) {
	        	try {
	        		proceed = applyChanges();
	        	} catch (Exception e) {
	        		JOptionPane.showMessageDialog(this, e.getMessage());
	        		proceed = false;
	        	}
	        }
		}
		if (proceed) {
			dataModified = false;
			// An empty selection (-1) shows a message instead of loading values.
			if (table.getSelectedRow() > -1) {
				LabelDimensions ld = (LabelDimensions)table.getValueAt(table.getSelectedRow(), 0);
				txtDesc.setText(ld.getDescription());
				txtAW.setText(String.valueOf(ld.getActualWidth()));
				txtAH.setText(String.valueOf(ld.getActualHeight()));
				txtPW.setText(String.valueOf(ld.getWidth()));
				txtPH.setText(String.valueOf(ld.getHeight()));
				txtStartX.setText(String.valueOf(ld.getX()));
				txtStartY.setText(String.valueOf(ld.getY()));
				txtFontSizeBarcode.setText(String.valueOf(ld.getFontBarcodeSize()));
				txtFontSizeText.setText(String.valueOf(ld.getFontTextSize()));
				// Records the row only after the fields are filled, so later write-backs target
				// the row now on screen.
				previousSelectedRow = table.getSelectedRow();
				btnApplyChanges.setEnabled(dataModified);
			} else {
				JOptionPane.showMessageDialog(this, "Must select an label.");
			}
		}
	}
	
	protected void applyChangesClicked() {
		try {
			applyChanges();
			// Reselects the edited row after applying. By then dataModified is false, so if this
			// raises a selection event, no prompt appears and the fields are refilled from the
			// updated object.
			table.setRowSelectionInterval(previousSelectedRow, previousSelectedRow);
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this, e.getMessage());
		}
	}

	private boolean applyChanges() throws Exception {
		LabelDimensions ld = buildDimensions();
		// buildDimensions has already changed the row's object in place. When the selection has
		// moved to another row, calling updateSelectedRow would target that new row, so only a
		// repaint is done to show the edited values.
		if (table.getSelectedRow() == previousSelectedRow) {
			table.updateSelectedRow(ld);
		} else {
			table.repaint();
		}
		dataModified = false;
		btnApplyChanges.setEnabled(dataModified);
		return true;
	}

	/**
	 * Fills the object at previousSelectedRow with the parsed field values and returns it, or
	 * returns null when no row has been loaded. Each valid field is written to the object before
	 * the next is parsed. For example, a non-numeric text font size leaves width, height, X, Y and
	 * barcode size already updated, then throws with that field marked red.
	 */
	private LabelDimensions buildDimensions() throws Exception {
		LabelDimensions labelDimensions = null;
		int row = previousSelectedRow;
		if (row > -1) {
			// Resets the colours first so that a field marked red by an earlier failure is cleared
			// once its value parses.
			txtPW.setBackground(Color.WHITE);
			txtPH.setBackground(Color.WHITE);
			txtStartX.setBackground(Color.WHITE);
			txtStartY.setBackground(Color.WHITE);
			txtFontSizeBarcode.setBackground(Color.WHITE);
			txtFontSizeText.setBackground(Color.WHITE);
			
			LabelDimensions ld = (LabelDimensions)table.getObject(row);
			try {
				double pw = Double.parseDouble(txtPW.getText());
				ld.setWidth(pw);
			} catch (NumberFormatException ex) {
				txtPW.setBackground(Color.RED);
				throw new Exception("Printable width must be a valid number.");
			}
			try {
				double ph = Double.parseDouble(txtPH.getText());
				ld.setHeight(ph);
			} catch (NumberFormatException ex) {
				txtPH.setBackground(Color.RED);
				throw new Exception("Printable height must be a valid number.");
			}
			try {
				double x = Double.parseDouble(txtStartX.getText());
				ld.setX(x);
			} catch (NumberFormatException ex) {
				txtStartX.setBackground(Color.RED);
				throw new Exception("Starting point X must be a valid number.");
			}
			try {
				double y = Double.parseDouble(txtStartY.getText());
				ld.setY(y);
			} catch (NumberFormatException ex) {
				txtStartY.setBackground(Color.RED);
				throw new Exception("Starting point Y must be a valid number.");
			}
			try {
				// Font sizes are parsed as integers, so a value like "12.5" is rejected while the
				// four dimension fields accept decimals.
				int s = Integer.parseInt(txtFontSizeBarcode.getText());
				ld.setFontBarcodeSize(s);
			} catch (NumberFormatException ex) {
				txtFontSizeBarcode.setBackground(Color.RED);
				throw new Exception("Barcode Font Size must be a valid number.");
			}
			try {
				int s = Integer.parseInt(txtFontSizeText.getText());
				ld.setFontTextSize(s);
			} catch (NumberFormatException ex) {
				txtFontSizeText.setBackground(Color.RED);
				throw new Exception("Text Font Size must be a valid number.");
			}
			labelDimensions = ld;
		}
		return labelDimensions;
	}

	/**
	 * Builds the dimensions from the current field values without applying them, so the test print
	 * reflects unapplied edits, although the row object is still changed in place and dataModified
	 * stays true. The record id chooses the printer routine: 1 prints a stick label, 2 prints a
	 * medium label with fixed sample item data, and any other id prints nothing.
	 */
	protected void printTestLabel() {
		try {
			LabelDimensions ld = buildDimensions();
			LOGGER.info("Printing test label...");
			LOGGER.info("Label: " + ld.getDescription());
			// The X and Y values are printed as label text, so the test label shows which offsets
			// produced it.
			String x = "X=" + ld.getX();
			String y = "Y=" + ld.getY();
			if (ld.getId().intValue() == 1) {
				LabelPrinterStick.printLabelProvidingDimensions(4000002770358L, null, x + " " + y, 1, ld);
			} else if (ld.getId().intValue() == 2) {
				LabelPrinterMediumWithMetaData.printLabel(x, y, new ItemSkuBarcode(4000002770358L, null, true), 6.0, 52, 9.95, "Super Full", "USA", 1);
			}
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this, e.getMessage());
		}
	}
	
	/**
	 * Rows appear in HashMap iteration order, which is not guaranteed to follow the ids. With no
	 * records, nothing is selected and the fields stay empty.
	 */
	private void load() {
		HashMap<Integer, LabelDimensions> lds = SMoKEMetaData.getLabelDimensions();
		for (LabelDimensions ld : lds.values()) {
			table.addRow(ld);
		}
		if (table.getRowCount() > 0) {
			table.setRowSelectionInterval(0, 0);
		}
	}

	/**
	 * Answering No to the prompt still saves, but the unapplied field edits are not written to the
	 * row objects first. A validation failure after Yes aborts the save and leaves the dialog
	 * open.
	 */
	protected void save() {
		boolean proceed = true;
		if (dataModified) {
			int fb = JOptionPane.showConfirmDialog(this, txtDesc.getText() + " was modified. Do you want to apply those changes first?", "Apply Changes?", JOptionPane.YES_NO_OPTION);
	        if (fb == JOptionPane.YES_OPTION) {
	        	try {
	        		proceed = applyChanges();
	        	} catch (Exception e) {
	        		JOptionPane.showMessageDialog(this, e.getMessage());
	        		proceed = false;
	        	}
	        }
		}
		if (proceed) {
			// Writes every row, not only edited ones, to both the database and the in-memory
			// metadata so later printing uses the new values.
			for (HBObject hbo : table.getObjects()) {
				LabelDimensions ld = (LabelDimensions)hbo;
				ld.updateOrInsert(SmokeUtils.getDB());
				SMoKEMetaData.updateLabelDimension(ld);
			}
			close();
		}
	}

	/**
	 * Selection changes are the only table event this dialog handles; it routes them into the
	 * apply-changes prompt and field refresh in labelSelected.
	 */
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject,
		HBObject selectedCellObject) {
		labelSelected();
	}

	/**
	 * Left empty because selection events already cover single clicks.
	 */
	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
	}

	/**
	 * Double clicks have no separate action here.
	 */
	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
	}

	/**
	 * Left empty; this dialog does not react to drag-and-drop on the table.
	 */
	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {
	}

}
