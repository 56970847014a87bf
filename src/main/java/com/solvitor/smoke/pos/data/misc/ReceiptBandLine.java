/*
 * Represents a single line of a receipt band and turns its text into the strings printed on
 * 44-character receipt paper. A line's text is either one of ReceiptBand's marker strings (store
 * logo, or the image marker followed by a path) or plain text with an alignment code. getLines
 * does the formatting, and toString and getToolTip reuse it to show the line in a one-column table
 * that allows drag and drop. Each line is saved as its own row carrying its position and the id of
 * its band, which ReceiptBand sets just before saving.
 */
package com.solvitor.smoke.pos.data.misc;

import com.solvitor.Utils;
import com.solvitor.smoke.common.SmokeUtils;
import com.solvitor.smoke.database.QueryBuilder;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBObjectDB;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBTableColumn;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBTableMetaData;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.ListSelectionModel;

public class ReceiptBandLine extends HBObjectDB {

	public static final int MDI_BASIC = ReceiptBandLine.class.hashCode();

	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}

	private String  text         = null;
	private Integer alignment    = null;
	private Integer orderIndex   = null;
	private Integer receiptBandId= null;

	public ReceiptBandLine() {
		// An empty text with alignment 2 is what getBlankLine returns and what isBlank detects.
		this("",Integer.valueOf(2));
	}

	public ReceiptBandLine(String text) {
		this(text,Integer.valueOf(2));
	}

	public ReceiptBandLine(String text,Integer alignment) {
		super(null);
		this.text = text;
		this.alignment = alignment;
	}

	public ReceiptBandLine(String type,String imagePath) {
		super(null);
		// The image marker is placed before the path, so isCustomImage and getImagePath can
		// recover the path later; alignment 0 is stored but getLines ignores it for image lines.
		this.text = type+imagePath;
		this.alignment = 0;
	}

	public ReceiptBandLine(Integer id,String text,Integer alignment,Integer orderIndex,Integer receiptBandId) {
		super(id);
		this.text = text;
		this.alignment = alignment;
		this.orderIndex = orderIndex;
		this.receiptBandId = receiptBandId;
	}

	////////////////////////////////////////////////////////////////////////////////////

	public LinkedList<String> getLines() {
		LinkedList<String> list = new LinkedList<>();
		// Logo and image lines are returned unchanged because they are markers for the printer,
		// not text to pad or wrap.
		if (this.text.equals(ReceiptBand.STORE_LOGO)) {
			list.add(this.text);
		}else if (this.text.startsWith(ReceiptBand.IMAGE)) {
			list.add(this.text);
		}else{
			// Text longer than 44 characters is handed whole to splitTextForReceiptPaper, which
			// also gets the alignment, and its list is returned directly.
			if (this.text.length() > 44) {
				return Utils.splitTextForReceiptPaper(this.text,this.alignment);
			}else{
				String line = this.text;
				// Null or 2 leaves the text as is, 0 centres it in 44 columns and 4 pads it on the
				// left to 44 columns; any other code replaces the text with a fixed error string.
				if (this.alignment == null || this.alignment == 2) {
					// no padding
				}else if (this.alignment == 0) {
					line = Utils.centerText(44,line);
				}else if (this.alignment == 4) {
					line = Utils.padLeft(44,line);
				}else{
					line = "ERROR #543261";
				}
				list.add(line);
			}
		}
		return list;
	}

	////////////////////////////////////////////////////////////////////////////////////

	public static HBTableMetaData getMetaData(HBUser user,CallbackHBTable callback,int metaDataIndex) {
		if (metaDataIndex == MDI_BASIC) {
			HBTableMetaData data = new HBTableMetaData(user,callback,metaDataIndex);
			HBTableColumn t0 = new HBTableColumn("<html>Text</html>", ReceiptBandLine.class,null,2,20);
			t0.setAsObjectColumn();

			data.addColumn(t0);

			data.setFontSize(20);
			data.setDragAndDropEnabled(true);
			data.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

			return data;
		}
		return null;
	}

	/////////////////////////////////////////////////////////////////////////////////////

	public String getText() {
		return this.text;
	}

	public Integer getAlignment() {
		return this.alignment;
	}

	/////////////////////////////////////////////////////////////////////////////////////

	@Override
	public String toString() {
		if (this.text.equals(ReceiptBand.STORE_LOGO)) {
			return Utils.centerText(44,SmokeUtils.getStore().getName()+" LOGO");
		}else if (this.text.startsWith(ReceiptBand.IMAGE)) {
			return Utils.centerText(44,"CUSTOM IMAGE");
		}else{
			String s = "<html>";
			LinkedList<String> lines = this.getLines();
			for (String line : lines) {
				s += line+"<br>";
			}

			// Removes the trailing "<br>" (4 characters) left by the loop, so text "Hi" with
			// alignment 2 becomes "<html>Hi</html>".
			s = s.substring(0,s.length()-4);
			s += "</html>";

			return s;
		}
	}

	@Override
	public String getToolTip() {
		if (this.text.equals(ReceiptBand.STORE_LOGO)) {
			return SmokeUtils.getStore().getName()+" LOGO";
		}else if (this.text.startsWith(ReceiptBand.IMAGE)) {
			// Shows whether the line is a custom image, then the path with the marker removed.
			return this.isCustomImage()+" -> "+this.getImagePath();
		}else{
			return this.text;
		}
	}

	////////////////////////////////////////////////////////////////////////////////

	@Override
	public Vector<Object> getV(int vectorToGet) {
		// Returns a single value, the line itself, matching the one Text column in getMetaData.
		Vector<Object> v = new Vector<>();

		v.addElement(this);

		return v;
	}

	////////////////////////////////////////////////////////////////////////////////

	@Override
	public PreparedStatement getPreparedStatement(Connection db,int updateOrInsert) throws SQLException {
		PreparedStatement ps = super.buildPreparedStatement(db,updateOrInsert);

		int i = 1;

		// Values are bound in the order of the columns in getQueryBuilder: text, alignment,
		// orderIndex, receiptBandId, then the id. When updateOrInsert is 2, only the id is bound.
		if (updateOrInsert != 2) {
			Utils.psSetParam(ps, i++, this.getText());
			Utils.psSetParam(ps, i++, this.getAlignment());
			Utils.psSetParam(ps, i++, this.orderIndex);
			Utils.psSetParam(ps, i++, this.receiptBandId);
		}

		super.setIdToPreparedSet(ps,i,updateOrInsert);

		return ps;
	}

	////////////////////////////////////////////////////////////////////////////////

	@Override
	public QueryBuilder getQueryBuilder() {
		QueryBuilder qb = new QueryBuilder("receiptBandLine");

		qb.addColumn("text");
		qb.addColumn("alignment");
		qb.addColumn("orderIndex");
		qb.addColumn("receiptBandId");

		qb.addWhereColumn("id");

		return qb;
	}

	////////////////////////////////////////////////////////////////////////////////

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

	public boolean isBlank() {
		// Only an empty string counts as blank; a line of spaces does not, so ReceiptBand's
		// last-line warning does not apply to it.
		return (this.text.length() == 0);
	}

	//////////////////////////////////

	public static ReceiptBandLine getStoreLogo() {
		// The alignment given here has no effect, since getLines passes the logo marker through
		// unchanged.
		return new ReceiptBandLine(ReceiptBand.STORE_LOGO,Integer.valueOf(2));
	}

	public static ReceiptBandLine getWebsite() {
		return new ReceiptBandLine(SmokeUtils.getStore().getWebsite(),Integer.valueOf(0));
	}

	public static ReceiptBandLine getInstagramHandle() {
		return new ReceiptBandLine("@"+SmokeUtils.getStore().getInstagram(),Integer.valueOf(0));
	}

	public static ReceiptBandLine getStoreName() {
		return new ReceiptBandLine(SmokeUtils.getStore().getName(),Integer.valueOf(0));
	}

	public static ReceiptBandLine getBlankLine() {
		return new ReceiptBandLine();
	}

	//////////////////////////////////

	public boolean isCustomImage() {
		return this.text.startsWith(ReceiptBand.IMAGE);
	}

	public String getImagePath() {
		// Removes every copy of the image marker from the text, leaving the path that the second
		// constructor appended.
		return this.text.replaceAll(ReceiptBand.IMAGE,"");
	}

}
