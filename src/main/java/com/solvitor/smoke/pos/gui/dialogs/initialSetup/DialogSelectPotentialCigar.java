/*
 * Shows a fixed list of candidate items, given by id, in an ID/Brand/Item Name table and lets the
 * user pick one. updateList fills the table once from the constructor, and selectCigar reads the
 * HBItem back from column 2 for getCigar. Selecting hides the dialog with setVisible(false),
 * whereas the Close button calls close().
 */
package com.solvitor.smoke.pos.gui.dialogs.initialSetup;

import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

public class DialogSelectPotentialCigar extends SMoKEDialogWithEscape
{

	private static final long serialVersionUID = 5492814923182864968L;
	private JTable table = new JTable();
	private HBItem cigar = null;
	public DialogSelectPotentialCigar(HBUser user, ArrayList<Integer> potentialCigarIds)
	{
		super (user);
		setTitle("Potential Item Mappings");
		setBounds(100, 100, 1285, 639);
		getContentPane().setLayout(null);
		
		JButton btnClose = new JButton("Close");
		btnClose.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e)
			{
				DialogSelectPotentialCigar.this.close();
			}
		});
		btnClose.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnClose.setBounds(1072, 517, 183, 60);
		getContentPane().add(btnClose);
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(12, 13, 1048, 564);
		getContentPane().add(scrollPane);
		
		table.setModel(new DefaultTableModel(new Object[][] {}, new String[] {"ID", "Brand", "Item Name"}) 
		{
			public boolean isCellEditable(int row, int column) {return false;}
		});
		table.getColumnModel().getColumn(0).setWidth(20);
		table.getColumnModel().getColumn(1).setWidth(400);
		table.getColumnModel().getColumn(2).setWidth(400);
		scrollPane.setViewportView(table);
		
		JButton btnSelect = new JButton("Select");
		btnSelect.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent arg0)
			{
				selectCigar();
			}
		});
		btnSelect.setFont(new Font("Tahoma", Font.PLAIN, 20));
		btnSelect.setBounds(1072, 444, 183, 60);
		getContentPane().add(btnSelect);
		
		updateList(potentialCigarIds);
	}
	
	
	/**
	 * Column 2 holds the HBItem placed there by updateList. Without a selection, only a message is
	 * shown and the dialog stays open.
	 */
	protected void selectCigar() 
	{
		int row = table.getSelectedRow();
		if ( row > -1 )
		{
			DefaultTableModel model = (DefaultTableModel)table.getModel();
			cigar = (HBItem)model.getValueAt(row, 2);
			this.setVisible(false);
		}
		else
			JOptionPane.showMessageDialog(this, "Must select a row");
	}

	
	private void updateList(ArrayList<Integer> potentialCigarIds)
	{
		DatabaseAccessLocal db = SmokeUtils.getDB ();
		DefaultTableModel model = (DefaultTableModel)table.getModel();
		// Ids for which itemGetFromId returns null are skipped, so the table can have fewer rows
		// than the list has ids.
		for ( int id : potentialCigarIds )
		{
			HBItem c = db.itemGetFromId(id);
			if ( c != null )
			{
				Vector<Object> v = new Vector<Object> ();
				v.addElement(id);
				Brand b = SMoKEMetaData.getBrands().get(c.getBrandId());
				// A brand id missing from the metadata shows as an empty string rather than null.
				if ( b != null )
					v.addElement(b.getName());
				else
					v.addElement("");
				v.addElement(c);
				model.addRow(v);
			}
		}
	}
	

	/**
	 * Stays null unless a row was picked with Select.
	 */
	public HBItem getCigar() 
	{ return cigar;}
}
