/*
 * Moves a row of an HBTable to a new position by drag and drop within that same table.
 * createTransferable packs the selected view row index. canImport accepts only a drop of that
 * index onto the same table, setting the cursor as it checks. importData asks the table model,
 * cast to HBTableReorderableInterface, to reorder, then reselects the moved row and notifies the
 * table. exportDone restores the default cursor when the drag ends.
 */
package com.solvitor.smoke.pos.data.components;

import java.awt.Cursor;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DragSource;
import java.io.IOException;

import javax.activation.ActivationDataFlavor;
import javax.activation.DataHandler;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.TransferHandler;

/**
 * Lets the rows of an HBTable be dragged to a new position within the same table. The model
 * moves the row, then the table tells its callback that a drag and drop completed.
 */
public class HBTableRowTransferHandler extends TransferHandler {

	private static final long serialVersionUID = 1L;

	private final DataFlavor localObjectFlavor = new ActivationDataFlavor(Integer.class, DataFlavor.javaJVMLocalObjectMimeType, "Integer Row Index");
	private final HBTable table;

	public HBTableRowTransferHandler(HBTable table) {
		this.table = table;
	}

	@Override
	protected Transferable createTransferable(JComponent c) {
		// The value is -1 when no row is selected, and importData ignores a -1.
		return new DataHandler(Integer.valueOf(table.getSelectedRow()), localObjectFlavor.getMimeType());
	}

	@Override
	public boolean canImport(TransferHandler.TransferSupport info) {
		boolean b = info.getComponent() == table && info.isDrop() && info.isDataFlavorSupported(localObjectFlavor);
		table.setCursor(b ? DragSource.DefaultMoveDrop : Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		return b;
	}

	@Override
	public int getSourceActions(JComponent c) {
		return TransferHandler.COPY_OR_MOVE;
	}

	@Override
	public boolean importData(TransferHandler.TransferSupport info) {
		JTable target = (JTable) info.getComponent();
		JTable.DropLocation dl = (JTable.DropLocation) info.getDropLocation();
		int index = dl.getRow();
		int max = table.getModel().getRowCount();
		// A drop below the last row, or one that has no row, goes to the end; with 5 rows the
		// index becomes 5.
		if (index < 0 || index > max) {
			index = max;
		}
		target.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		try {
			Integer rowFrom = (Integer) info.getTransferable().getTransferData(localObjectFlavor);
			if (rowFrom != -1 && rowFrom != index) {
				// The source row is converted so that a sorted view moves the right model row.
				int modelFrom = table.convertRowIndexToModel(rowFrom);
				((HBTableReorderableInterface) table.getModel()).reorder(modelFrom, index);
				// For a downward move the selection goes one above the drop index: row 1 dropped
				// at index 4 selects row 3, since the moved row no longer sits above it.
				if (index > rowFrom) {
					index--;
				}
				target.getSelectionModel().addSelectionInterval(index, index);
				table.doSomethingWhenDragAndDropIsCompletedOnTable();
				return true;
			}
		} catch (UnsupportedFlavorException | IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	protected void exportDone(JComponent c, Transferable t, int act) {
		if (act == TransferHandler.MOVE || act == TransferHandler.NONE) {
			table.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}
}
