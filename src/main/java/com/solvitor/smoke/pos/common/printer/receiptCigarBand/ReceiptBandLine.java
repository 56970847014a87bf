package com.solvitor.smoke.pos.common.printer.receiptCigarBand;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.ListSelectionModel;

public class ReceiptBandLine
extends HBObjectDB
{
	/**
	 * The index is the class object's identity hash code, so it differs between runs and is only
	 * compared within one JVM, as getMetaData does.
	 */
	public static final int MDI_BASIC         = ReceiptBandLine.class.hashCode();
	@Override public int getBasicMetaDataIndex() { return MDI_BASIC; }

	private String  text        = null;
	private Integer alignment   = null;
	private Integer orderIndex  = null;
	private Integer receiptBandId = null;


	public ReceiptBandLine()
	{
		// Empty text with alignment 2 is what getBlankLine returns and what isBlank reports as
		// true.
		this("", 2);
	}

	public ReceiptBandLine(String text)
	{
		this(text, 2);
	}

	public ReceiptBandLine(String text, Integer alignment)
	{
		super(null);

		this.text      = text;
		this.alignment = alignment;
	}

	public ReceiptBandLine(String prefix, String imagePath)
	{
		super(null);

		// The text is a plain concatenation, so a prefix of "<IMAGE>" makes isCustomImage true and
		// getImagePath give back imagePath; alignment is fixed at 0.
		this.text      = prefix +imagePath;
		this.alignment = 0;
	}

	/**
	 * Used for rows with a known id; text must be non-null before getLines, toString, getToolTip
	 * or isBlank run, since each calls a method on it.
	 */
	public ReceiptBandLine(Integer id, String text, Integer alignment, Integer orderIndex, Integer receiptBandId)
	{
		super(id);

		this.text      = text;
		this.alignment = alignment;
		this.orderIndex = orderIndex;
		this.receiptBandId = receiptBandId;
	}

	//
	// Special for Receipts
	//
	// Alignment codes: 2 = left, 0 = center, 4 = right
	public LinkedList<String> getLines()
	{
		LinkedList<String> list = new LinkedList<String>();

		// Logo and image markers come back unchanged as a single entry, with no width or alignment
		// handling.
		if(text.equals("<STORE LOGO>"))
		{
			list.add(text);
		}
		else if(text.startsWith("<IMAGE>"))
		{
			list.add(text);
		}
		else
		{
			// Text over 44 characters goes whole to Utils.splitTextByWords with the alignment, and
			// that list is returned as is, so a 60-character line never reaches the padding below.
			if(text.length() > 44)
				return Utils.splitTextByWords(text, 44, alignment);

			String line = text;

			// A null alignment is handled like 2 and leaves the text unpadded, while any code
			// other than 0, 2 or 4 replaces the line with a fixed error marker.
			if(alignment != null && alignment != 2)
			{
				if(alignment == 0)
					line = Utils.centerText(44, line);
				else if(alignment == 4)
					line = Utils.padLeft(44, line);
				else
					line = "ERROR #543261-1";
			}

			list.add(line);
		}

		return list;
	}

	///////////////////////////////////////////////
	//
	// HBOBJECTDB METHODS
	//
	///////////////////////////////////////////////
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex)
	{
		if(metaDataIndex == MDI_BASIC)
		{
			HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);

			HBTableColumn t0 = new HBTableColumn("<html>Text</html>", ReceiptBandLine.class, null, 2, 20);
			t0.setAsObjectColumn();

			data.addColumn(t0);
			data.setFontSize(20);
			data.setDragAndDropEnabled(true);
			data.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

			return data;
		}

		return null;
	}

	public String getText()
	{
		return text;
	}

	public Integer getAlignment()
	{
		return alignment;
	}

	@Override public String toString()
	{
		if(text.equals("<STORE LOGO>"))
			return Utils.centerText(44, SmokeUtils.getStore().getName()+ " LOGO");
		else if(text.startsWith("<IMAGE>"))
			return Utils.centerText(44,  "CUSTOM IMAGE");
		else
		{
			String s = "<html>";

			LinkedList<String> lines = getLines();

			for(String line : lines)
				s += line +"<br>";

			// Removes the "<br>" (4 characters) left after the last line, so lines "A" and "B"
			// give "<html>A<br>B</html>".
			s = Utils.stringRemoveCharactersFromEnd(s, 4);

			s += "</html>";

			return s;
		}
	}

	@Override public String getToolTip()
	{
		// For image text isCustomImage() is always true at this point, so "<IMAGE>logo.png" gives
		// the tooltip "true -> logo.png".
		if(text.equals("<STORE LOGO>"))
        	return SmokeUtils.getStore().getName()+ " LOGO";
		else if(text.startsWith("<IMAGE>"))
        	return isCustomImage() +" -> "+ getImagePath();
        else
        	return text;
	}

	@Override public Vector<Object> getV(int vectorToGet)
	{
		Vector<Object> v = new Vector<Object>();
			// The row holds this object itself, which fills the single object column set up in
			// getMetaData.
			v.addElement(this);

		return v;
	}

	@Override public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert)
		throws SQLException
	{
		PreparedStatement ps = super.buildPreparedStatement(db, updateOrInsert);

		// Values must follow the column order of getQueryBuilder; setIdToPreparedSet gets index 5
		// for insert or update and index 1 for a delete.
		int i = 1;

		// 2 = delete, which only needs the id
		if(updateOrInsert != 2)
		{
			Utils.psSetParam(ps, i++, getText());
			Utils.psSetParam(ps, i++, getAlignment());
			Utils.psSetParam(ps, i++, orderIndex);
			Utils.psSetParam(ps, i++, receiptBandId);
		}

		super.setIdToPreparedSet(ps, i, updateOrInsert);

		return ps;
	}


	@Override public QueryBuilderNew getQueryBuilder()
	{
		QueryBuilderNew qb = new QueryBuilderNew("receiptBandLine");

		qb.addColumn("text");
		qb.addColumn("alignment");
		qb.addColumn("orderIndex");
		qb.addColumn("receiptBandId");

		qb.addWhereColumn("id");

		return qb;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setAlignment(Integer alignment) {
		this.alignment = alignment;
	}

	public void setOrderIndex(Integer orderIndex) {
		this.orderIndex = orderIndex;
	}

	public void setReceiptBandId(Integer receiptBandId) {
		this.receiptBandId = receiptBandId;
	}

	public boolean isBlank()
	{
		return text.length() == 0;
	}

	public static ReceiptBandLine getStoreLogo()
	{
		// The alignment has no effect here, because getLines and toString branch on the "<STORE
		// LOGO>" text first.
		return new ReceiptBandLine("<STORE LOGO>", 2);
	}

	public static ReceiptBandLine getWebsite()
	{
		return new ReceiptBandLine(SmokeUtils.getStore().getWebsite(), 0);
	}

	public static ReceiptBandLine getInstagramHandle()
	{
		return new ReceiptBandLine("@" +SmokeUtils.getStore().getInstagram(), 0);
	}

	public static ReceiptBandLine getStoreName()
	{
		return new ReceiptBandLine(SmokeUtils.getStore().getName(), 0);
	}

	public static ReceiptBandLine getBlankLine()
	{
		return new ReceiptBandLine();
	}

	public boolean isCustomImage()
	{
		return text.startsWith("<IMAGE>");
	}

	public String getImagePath()
	{
		// replaceAll reads "<IMAGE>" as a regex, but it has no special characters, so every
		// literal occurrence is removed, not only the leading one.
		return text.replaceAll("<IMAGE>", "");
	}
}
