/*
 * Lets the user search items by text, optionally within one brand, starting from a given item
 * name, and pick one result from a Brand/Name table. The search text comes from the original item
 * name via adjustSearchText, which applies an alphanumeric filter, then a front trim, then a rear
 * trim, and reports on two labels whether each trim took effect. The trim and filter settings live
 * in static fields, so later instances of the dialog in the same JVM start from the last settings
 * used. searchCigar puts HBItem objects in the Name column, and select and scrollToFirst read that
 * column back.
 */
package com.solvitor.smoke.pos.gui.dialogs.initialSetup;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.components.helpers.TableCellsRendererRedForNegative;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.LinkedHashMap;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DialogSearchCigar extends SMoKEDialogWithEscape 
{
	
	private final static Logger LOGGER = LogManager.getLogger ();
	
	
	private static final long serialVersionUID = 3033805475116811400L;
	private DatabaseAccessLocal db = SmokeUtils.getDB();
	private HBItem cigar = null;
	private Brand brand = null;
	private String originalItemName = null;
	private JTable table = new JTable();
	private JTextField textField;
	private JLabel lblItemName = new JLabel("Item Name: ");
	private JLabel lblBrandName = new JLabel("Brand Name: ");
	private JCheckBox chckbxHasAllWords = new JCheckBox("Has All Words");
	private JCheckBox chckbxSearchOnlyInSelectedBrand = new JCheckBox("<html>Search Only In<br>Selected Brand</html>");
	private final JCheckBox chckbxTrimFront = new JCheckBox("Trim Front");
	private final JCheckBox chckbxTrimRear = new JCheckBox("Trim Rear");
	private JTextField txtRear;
	private JTextField txtFront;
	private JLabel lblTrimFrontResponse = new JLabel("Not Applied (Value too high)");
	private JLabel lblTrimRearResponse = new JLabel("Not Applied (Value too high)");
	private JCheckBox chckbxAlphaNumericOnly = new JCheckBox("Alpha Numeric Only");
	
	/**
	 * Static, so these values outlive the dialog and seed the checkboxes and amount fields of the
	 * next instance; adjustSearchText writes them each time it runs.
	 */
	private static boolean trimFront = false;
	private static boolean trimRear = false;
	private static int trimFrontAmount = 0;
	private static int trimRearAmount = 0;
	private static boolean alphaNumericOnly = false;
	
	public DialogSearchCigar(HBUser user, boolean searchExact, boolean searchBrandOnly, Brand brand, final String itemName) 
	{
		super (user);
		setTitle("Search For Item");
		setBounds(100, 100, 828, 639);
		getContentPane().setLayout(null);
		
		JButton btnClose = new JButton("Close");
		btnClose.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e)
			{
				DialogSearchCigar.this.close();
			}
		});
		btnClose.setFont(new Font("Tahoma", Font.PLAIN, 28));
		btnClose.setBounds(533, 517, 258, 60);
		getContentPane().add(btnClose);
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.addMouseListener(new MouseAdapter() 
		{
			@Override
			public void mouseClicked(MouseEvent arg0) 
			{
				// A double-click on the scroll pane's empty area behaves like the Select button,
				// as does a double-click on the table itself.
				if ( arg0.getClickCount() == 2 )
					select();
			}
		});
		scrollPane.setBounds(12, 92, 509, 485);
		getContentPane().add(scrollPane);
		
		table.addKeyListener(new KeyAdapter() 
		{
			@Override
			public void keyReleased(KeyEvent e) 
			{ 
				// Typing a character while the table has focus jumps to the first row whose item
				// name starts with it, ignoring case.
				scrollToFirst(String.valueOf(e.getKeyChar())); 
			}
		});
		table.setModel(new DefaultTableModel(new Object[][] {}, new String[] {"Brand", "Name"}) 
		{
			private static final long serialVersionUID = -961568754603317790L;
			public boolean isCellEditable(int row, int column) 
			{return false;}
		});
		table.setDefaultRenderer(Object.class, 
				new TableCellsRendererRedForNegative(table.getDefaultRenderer(Object.class)));
		table.addMouseListener(new MouseAdapter() 
		{
			@Override
			public void mouseClicked(MouseEvent arg0) 
			{
				if ( arg0.getClickCount() == 2 )
					select();
			}
		});
		scrollPane.setViewportView(table);
		
		textField = new JTextField();
		textField.setBounds(12, 57, 401, 22);
		getContentPane().add(textField);
		textField.setColumns(10);
		
		JButton btnSearch = new JButton("Search");
		btnSearch.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent arg0) 
			{
				// The search button is also the root pane's default button, so Enter in the text
				// field runs the same search with the current brand restriction.
				searchCigar(textField.getText(), getBrandId() );
			}
		});
		btnSearch.setBounds(424, 56, 97, 25);
		getContentPane().add(btnSearch);
		
		JRootPane rootPane = getRootPane();
		rootPane.setDefaultButton(btnSearch);
		
		JButton btnSelect = new JButton("Select");
		btnSelect.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent arg0) 
			{
				select();
			}
		});
		btnSelect.setFont(new Font("Tahoma", Font.PLAIN, 28));
		btnSelect.setBounds(533, 444, 258, 60);
		getContentPane().add(btnSelect);
		lblBrandName.setBounds(12, 13, 509, 16);
		getContentPane().add(lblBrandName);
		lblItemName.setBounds(12, 35, 509, 16);
		getContentPane().add(lblItemName);
		
		lblBrandName.setText("Brand: " + brand.getName());
		lblItemName.setText("Item: " + itemName);
		chckbxHasAllWords.setBounds(533, 69, 137, 25);
		
		getContentPane().add(chckbxHasAllWords);
		chckbxHasAllWords.setSelected(searchExact);
		chckbxSearchOnlyInSelectedBrand.setSelected(searchBrandOnly);
		chckbxSearchOnlyInSelectedBrand.setBounds(533, 31, 187, 34);
		
		getContentPane().add(chckbxSearchOnlyInSelectedBrand);
		chckbxTrimFront.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent arg0) 
			{ adjustSearchText();}
		});
		chckbxTrimFront.setSelected(false);
		chckbxTrimFront.setBounds(533, 99, 97, 25);
		
		getContentPane().add(chckbxTrimFront);
		chckbxTrimRear.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{ adjustSearchText();}
		});
		chckbxTrimRear.setSelected(false);
		chckbxTrimRear.setBounds(534, 142, 97, 25);
		
		getContentPane().add(chckbxTrimRear);
		
		txtRear = new JTextField();
		txtRear.addKeyListener(new KeyAdapter() 
		{
			public void keyReleased(KeyEvent arg0) 
			{ adjustSearchText();}
		});
		txtRear.setBounds(634, 143, 36, 22);
		getContentPane().add(txtRear);
		txtRear.setColumns(10);
		
		txtFront = new JTextField();
		txtFront.addKeyListener(new KeyAdapter() 
		{
			public void keyReleased(KeyEvent arg0) 
			{ adjustSearchText();}
		});
		txtFront.setColumns(10);
		txtFront.setBounds(633, 97, 36, 22);
		getContentPane().add(txtFront);
		this.brand = brand;
		originalItemName = itemName;
		
		// The checkboxes and amounts are restored from the static fields here, before
		// adjustSearchText runs, because adjustSearchText reads the controls and writes them back
		// to the statics.
		chckbxTrimFront.setSelected(trimFront);
		chckbxTrimRear.setSelected(trimRear);
		txtFront.setText(String.valueOf(trimFrontAmount));
		txtRear.setText(String.valueOf(trimRearAmount));
		lblTrimFrontResponse.setBounds(555, 123, 236, 16);
		
		getContentPane().add(lblTrimFrontResponse);
		lblTrimRearResponse.setBounds(555, 165, 236, 16);
		
		getContentPane().add(lblTrimRearResponse);
		chckbxAlphaNumericOnly.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent arg0) 
			{ adjustSearchText();}
		});
		chckbxAlphaNumericOnly.setSelected(alphaNumericOnly);
		chckbxAlphaNumericOnly.setBounds(533, 190, 183, 25);
		
		getContentPane().add(chckbxAlphaNumericOnly);
		
		// adjustSearchText needs originalItemName set above and the amount fields filled, since it
		// parses both amount fields as integers.
		adjustSearchText();
		// The initial search uses the itemName argument as passed, while the text field shows the
		// adjusted text from the line above.
		searchCigar(itemName, getBrandId());
		
		textField.addFocusListener(new FocusAdapter() 
		{
			@Override
			public void focusGained(final FocusEvent evt) 
			{ SwingUtilities.invokeLater(new Runnable() 
			{
				// Deferred with invokeLater so the select-all runs after the focus event has
				// finished processing and is not undone by it.
				public void run() {textField.selectAll();}
			});}
		});
	}
	
	
	/**
	 * Selects and scrolls to only the first matching row, then stops. The cast relies on
	 * searchCigar always putting an HBItem in column 1.
	 */
	protected void scrollToFirst(String character)
	{
		LOGGER.info("Scrolling to " + character);
		character = character.toLowerCase();
		
		DefaultTableModel model = (DefaultTableModel)table.getModel();
		for (int i = 0; i < table.getRowCount(); i++)
		{
			HBItem item = (HBItem)model.getValueAt(i, 1);
			if ( item.getName().toLowerCase().startsWith(character) )
			{
				table.setRowSelectionInterval(i, i);
				table.scrollRectToVisible(new Rectangle (table.getCellRect(i, 0, true)));
				break;
			}
		}
	}
	
	
	/**
	 * Always starts again from originalItemName, so toggling options never compounds earlier
	 * trims. Integer.parseInt throws NumberFormatException on non-integer text in either amount
	 * field, and in that case the text field is not updated.
	 */
	private void adjustSearchText()
	{
		String itemName = originalItemName;
		
		trimFront = chckbxTrimFront.isSelected();
		trimRear = chckbxTrimRear.isSelected();
		trimRearAmount = Integer.parseInt(txtRear.getText());
		trimFrontAmount = Integer.parseInt(txtFront.getText());
		alphaNumericOnly = chckbxAlphaNumericOnly.isSelected();
		
		// The filter runs before trimming, so both trim amounts count characters of the filtered
		// text.
		if ( alphaNumericOnly)
			itemName = Utils.alphaNumericOnly(itemName, " ");
			
		int len = itemName.length();
		if (trimFront)
		{
			// For example, "ABC Robusto" has length 11; a front amount of 4 gives "Robusto". An
			// amount of 11 or more leaves the text unchanged and shows the red message.
			if ( len > trimFrontAmount )
			{
				itemName = itemName.substring(trimFrontAmount);
				lblTrimFrontResponse.setForeground(Constants.GREEN);
				lblTrimFrontResponse.setText("Applied");
			}
			else
			{
				lblTrimFrontResponse.setForeground(Constants.RED);
				lblTrimFrontResponse.setText("Not Applied (value larger than text length)");
			}
		}
		else
		{
			lblTrimFrontResponse.setForeground(Constants.RED);
			lblTrimFrontResponse.setText("Not Applied (check box not selected)");
		}
		len = itemName.length();
		if (trimRear)
		{
			// This test reduces to length > trimRearAmount, so at least one character always
			// remains. For example, "Robusto 50" (length 10) with a rear amount of 3 gives
			// "Robusto". The length used here is the length after the front trim.
			if ( (itemName.length()+1) - trimRearAmount > 1 )
			{
				itemName = itemName.substring(0, itemName.length() - trimRearAmount);
				lblTrimRearResponse.setForeground(Constants.GREEN);
				lblTrimRearResponse.setText("Applied");
			}
			else
			{
				lblTrimRearResponse.setForeground(Constants.RED);
				lblTrimRearResponse.setText("Not Applied (value too large, would remove all text)");
			}
		}
		else
		{
			lblTrimRearResponse.setForeground(Constants.RED);
			lblTrimRearResponse.setText("Not Applied (check box not selected)");
		}
		textField.setText(itemName);
	}
	
	
	/**
	 * Returns null when the brand checkbox is unchecked or no brand was given, and searchCigar
	 * passes that null on to searchItems.
	 */
	private Integer getBrandId()
	{
		Integer brandId = null;
		if ( chckbxSearchOnlyInSelectedBrand.isSelected() && brand != null )
			brandId = brand.getId();
		return brandId;
	}
	
	
	
	
	/**
	 * Stores the selected row's HBItem for getCigar and closes. If the dialog is closed any other
	 * way, getCigar keeps returning null.
	 */
	protected void select() 
	{
		int row = table.getSelectedRow();
		if ( row > -1 )
		{
			DefaultTableModel model = (DefaultTableModel)table.getModel();
			cigar = (HBItem)model.getValueAt(row, 1);
			super.close();
		}
		else
			JOptionPane.showMessageDialog(this, "Must select a row");
	}
	
	
	public HBItem getCigar() 
	{ return cigar;}
	
	
	private void searchCigar(String search, Integer brandId)
	{
		// A blank or whitespace-only search returns early and leaves the previous results in the
		// table.
		search = search.trim();
		if ( search.length() > 0 )
		{
			LinkedHashMap<Integer, HBItem> cigars
				= db.searchItems(false, false, chckbxHasAllWords.isSelected(), false, search, brandId, false);
			DefaultTableModel model = (DefaultTableModel)table.getModel();
			// Old rows are cleared first. The new rows follow the LinkedHashMap's iteration order,
			// which is the order in which searchItems inserted them.
			model.setRowCount(0);
			for ( HBItem c : cigars.values() )
			{
				Vector<Object> v = new Vector<Object>();
				// Column 0 holds whatever getBrands returns for the item's brand id, and column 1
				// holds the HBItem itself, shown through its toString.
				v.add(SMoKEMetaData.getBrands().get(c.getBrandId()));
				v.add(c);
				model.addRow(v);
			}
		}
	}
	
	/**
	 * These two report the final checkbox states, which match the constructor's searchExact and
	 * searchBrandOnly parameters.
	 */
	public boolean searchExact()
	{ return chckbxHasAllWords.isSelected();}
	
	public boolean searchWithinBrandOnly()
	{ return chckbxSearchOnlyInSelectedBrand.isSelected();}
}
