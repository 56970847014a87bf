/*
 * Shows, in a dialog, the references that block deleting or editing an item. The constructor
 * places every component at fixed pixel positions and then fills the table once from the list it
 * was given. The caller's text goes into the heading label, and the Close button simply closes the
 * dialog. The table callbacks do nothing, so the table only displays the rows.
 */
package com.solvitor.smoke.pos.gui.dialogs.item;

import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButton;
import com.solvitor.smoke.pos.data.components.HBLabel;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBPanel;
import com.solvitor.smoke.pos.data.components.HBTable;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.item.ReferencesBlockingItemSkuDeleteEdit;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.SMoKEDialogWithEscape;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.LinkedList;

import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

/**
 * Shows the references that block deleting or editing an item. 
 *
 */
public class DialogReferencesBlockingEditDelete extends SMoKEDialogWithEscape implements CallbackHBTable {
	
	private static final long serialVersionUID = 6677016178847164984L;
	
	private final HBPanel contentPanel = new HBPanel(new Object());
	private HBTable tableRefs;

	/**
	 * Create the dialog.
	 */
	public DialogReferencesBlockingEditDelete(HBUser user, LinkedList<ReferencesBlockingItemSkuDeleteEdit> references, String title) {
		super(user);
		// The window title is fixed; the caller's title parameter is shown in the large label
		// instead.
		setTitle("References Blocking Modification");
		setBounds(100, 100, 415, 606);
		setContentPane(contentPanel);
		// With a null layout, each child added below must get explicit bounds or it will not be
		// visible.
		contentPanel.setLayout(null);
		{
			HBButton btnCancel = new HBButton("Close");
			btnCancel.setFont(new Font("Tahoma", Font.PLAIN, 20));
			btnCancel.setBounds(22, 489, 365, 66);
			contentPanel.add(btnCancel);
			btnCancel.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {
					close();
				}
			});
		}
		
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(22, 148, 365, 330);
		contentPanel.add(scrollPane);
		
		// The table's columns come from the basic metadata of the reference type, with this dialog
		// registered as the table's callback.
		HBTableMetaData data = ReferencesBlockingItemSkuDeleteEdit.getMetaData(user, this, ReferencesBlockingItemSkuDeleteEdit.MDI_BASIC);
		tableRefs = new HBTable(data);
		scrollPane.setViewportView(tableRefs);
		
		// Wrapping the text in html lets a long title wrap onto several lines within the label's
		// 365-pixel width.
		HBLabel lblNewLabel = new HBLabel("<html>"+title+"</html>");
		lblNewLabel.setFontSize(30);
		lblNewLabel.setVerticalAlignment(SwingConstants.TOP);
		lblNewLabel.setBounds(22, 13, 365, 124);
		
		contentPanel.add(lblNewLabel);
		
		// Loading runs last because it needs tableRefs, which is created above.
		load(references);
	}

	private void load(LinkedList<ReferencesBlockingItemSkuDeleteEdit> references) {
		// Rows are added in list order; an empty list leaves an empty table.
		tableRefs.clear();
		for(ReferencesBlockingItemSkuDeleteEdit ref: references){
			tableRefs.addRow(ref);
		}
	}

	/**
	 * Selection, click and drag events are ignored, so the table is view-only.
	 */
	@Override
	public void doSomethingWhenTableIsSelected(HBTable table, ListSelectionEvent event, HBObject selectedObject, HBObject selectedCellObject) {
		
	}

	@Override
	public void doSomethingWhenTableIsSingleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		
	}

	@Override
	public void doSomethingWhenTableIsDoubleClicked(HBTable table, MouseEvent mouseEvent, HBObject selectedObject) {
		
	}

	@Override
	public void doSomethingWhenDragAndDropIsCompletedOnTable(HBTable table) {

	}
}
