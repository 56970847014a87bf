package com.solvitor.smoke.pos.data.transaction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.solvitor.smoke.pos.data.components.HBTable;

import org.joda.time.DateTime;
import org.junit.jupiter.api.Test;

/**
 * Line items in their own table: the row hands back the line item, and its column shows the
 * transaction id.
 */
public class TransactionLineItemBasicTest {

	@Test
	void selectedRowGivesTheLineItem() {
		HBTable table = new HBTable(TransactionLineItemBasic.getMetaData(null, null, TransactionLineItemBasic.MDI_BASIC));
		TransactionLineItemBasic item = new TransactionLineItemBasic(42, 7, new DateTime(2024, 6, 3, 14, 5), 3.0, 23.0);
		table.addRow(item);
		table.setRowSelectionInterval(0, 0);
		assertSame(item, table.getSelectedObject());
		assertEquals("42", table.getValueAt(0, 1).toString());
	}
}
