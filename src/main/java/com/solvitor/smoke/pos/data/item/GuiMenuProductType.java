/*
 * Holds the settings for one product-type button on the main menu: its name, layout type, order,
 * visibility, image, colors and font size. It is saved in the "guidata" table and shown as an
 * editable row in a table. getQueryBuilder lists nine columns, and getPreparedStatement binds
 * values in that exact order, adding the id last for an update. The colors are kept as Color
 * objects and stored as ints through Utils.convertColorToRGB. buildButton hands the object to the
 * menu button class, and getImage loads the icon from the stored path.
 */
package com.solvitor.smoke.pos.data.item;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.common.tools.ShareDriveFactory;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBButtonMainMenuProductType;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.awt.Color;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.ListSelectionModel;

public class GuiMenuProductType extends HBObjectDB implements Serializable
{
	/**
	 * The table layout key is the class hash code. getV and getMetaData only return content when
	 * they are given this same value.
	 */
	public static int MDI_BASIC = GuiMenuProductType.class.hashCode();

	@Override
	public int getBasicMetaDataIndex()
	{
		return MDI_BASIC;
	}

	/**
	 * These values are indexes into TYPE_STRINGS, so guiType must be 0 or 1 for getV to find a
	 * label.
	 */
	public static int TYPE_GROUP_BY_BRAND_THEN_LIST_OF_ITEMS = 0;
	public static int TYPE_DONT_GROUP_BY_BRAND_AND_JUST_BUTTONS_FOR_ITEMS = 1;
	public static String[] TYPE_STRINGS = {"Group by brand, then list of items", "Don't group by brand, just buttons for items"};

	private static final long serialVersionUID = 5153028246967644246L;

	private String name = null;
	private int guiType = TYPE_GROUP_BY_BRAND_THEN_LIST_OF_ITEMS;
	private int displayOrder = 0;
	private boolean visible = true;
	private String imagePath = null;
	private Color backgroundColor = Color.WHITE;
	private Color fontColor = Color.BLACK;
	private boolean showNameOnButton = true;
	private int fontSize = 30;

	public GuiMenuProductType()
	{
		super(null);
	}

	/**
	 * A null color or font size keeps the field's default: white background, black font, size 30.
	 * new Color(int) reads the int as opaque RGB.
	 */
	public GuiMenuProductType(Integer id, String name, int guiType, int order, boolean visible, String imagePath, Integer backgroundColorInt, Integer fontColorInt, Integer fontSize, boolean showNameOnButton)
	{
		super(id);
		this.name = name;
		this.guiType = guiType;
		this.displayOrder = order;
		this.visible = visible;
		this.imagePath = imagePath;

		if (backgroundColorInt != null)
			this.backgroundColor = new Color(backgroundColorInt);

		if (fontColorInt != null)
			this.fontColor = new Color(fontColorInt);

		if (fontSize != null)
			this.fontSize = fontSize;

		this.showNameOnButton = showNameOnButton;
	}

	public String getName()
	{
		return name;
	}

	public int getGuiType()
	{
		return guiType;
	}

	public int getDisplayOrder()
	{
		return this.displayOrder;
	}

	public boolean isVisible()
	{
		return visible;
	}

	public String getImagePath()
	{
		return imagePath;
	}

	public boolean showNameOnButton()
	{
		return showNameOnButton;
	}

	public void setShowNameOnButton(boolean showNameOnButton)
	{
		this.showNameOnButton = showNameOnButton;
	}

	public String toString()
	{
		// Shows the id, not the name; for an object made with the no-arg constructor this gives
		// "null".
		return String.valueOf(id);
	}

	public void setImagePath(String imagePath)
	{
		this.imagePath = imagePath;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public Color getBackgroundColor()
	{
		return backgroundColor;
	}

	public void setBackgroundColor(Color backgroundColor)
	{
		this.backgroundColor = backgroundColor;
	}

	public Color getFontColor()
	{
		return fontColor;
	}

	public void setFontColor(Color fontColor)
	{
		this.fontColor = fontColor;
	}

	public int getFontColorRGB()
	{
		return Utils.convertColorToRGB(fontColor);
	}

	public int getBackgroundColorRGB()
	{
		return Utils.convertColorToRGB(backgroundColor);
	}

	public String getCaptionForButton()
	{
		// Null rather than an empty string means no caption when the name is hidden, so callers
		// must handle null.
		String caption = getName();

		if (!showNameOnButton())
		{
			caption = null;
		}

		return caption;
	}

	public String getActionCommand()
	{
		// The name may span several lines; folding them into one gives a single-line command
		// string. It fails if name is null.
		return getName().replace("\n", " ");
	}

	public int getFontSize()
	{
		return fontSize;
	}

	public void setFontSize(int fontSize)
	{
		this.fontSize = fontSize;
	}

	public static HBButtonMainMenuProductType buildButton(GuiMenuProductType guiData)
	{
		return new HBButtonMainMenuProductType(guiData);
	}

	// updateOrInsert: 1 = update, 0 = insert
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException
	{
		PreparedStatement ps = null;

		if (updateOrInsert == 1)
		{
			ps = db.prepareStatement(this.getQueryBuilder().getUpdateStatement());
		}
		else if (updateOrInsert == 0)
		{
			// Asks the driver to return the generated keys, so the new row's id can be read after
			// the insert.
			ps = db.prepareStatement(this.getQueryBuilder().getInsertStatement(), Statement.RETURN_GENERATED_KEYS);
		}

		int i = 1;
		// Parameters 1 to 9 follow the addColumn order in getQueryBuilder exactly. Adding or
		// moving a column means changing both methods.
		ps.setString(i++, getName());
		ps.setInt(i++, getGuiType());
		ps.setInt(i++, getDisplayOrder());

		ps.setBoolean(i++, isVisible());
		ps.setString(i++, getImagePath());
		// The colors are stored as ints from convertColorToRGB, and the constructor turns them
		// back into Colors when a row is read.
		ps.setInt(i++, getBackgroundColorRGB());
		ps.setInt(i++, getFontColorRGB());
		ps.setInt(i++, getFontSize());

		ps.setBoolean(i++, showNameOnButton());

		if (updateOrInsert == 1)
			ps.setInt(i++, getId());

		return ps;
	}

	public QueryBuilderNew getQueryBuilder()
	{
		QueryBuilderNew qb = new QueryBuilderNew("guidata");
		qb.addColumn("name");
		qb.addColumn("guiType");
		qb.addColumn("displayOrder");

		qb.addColumn("visible");
		qb.addColumn("imagePath");
		qb.addColumn("backgroundColor");
		qb.addColumn("fontColor");
		qb.addColumn("fontSize");
		qb.addColumn("showNameOnButton");

		qb.setWhereColumn("id");
		return qb;
	}

	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex)
	{
		if (metaDataIndex == MDI_BASIC)
		{
			HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);

			HBTableColumn t0 = new HBTableColumn("<html><center>&nbsp;<br>ID</html>", GuiMenuProductType.class, null, 0, 0);
			HBTableColumn t1 = new HBTableColumn("<html><center>Display<br>Order</html>", Integer.class, null, 0, 50);
			HBTableColumn t2 = new HBTableColumn("Name", String.class, null, 2, 500);
			HBTableColumn t3 = new HBTableColumn("Type", String.class, null, 0, 40);
			HBTableColumn t4 = new HBTableColumn("Visible", Boolean.class, null, 0, 40);

			t0.setAsObjectColumn();
			// The hidden first column still holds the object, so a selected row can be mapped back
			// to its GuiMenuProductType.
			t0.setHidden();
			data.addColumn(t0);
			data.addColumn(t1);
			data.addColumn(t2);
			data.addColumn(t3);
			data.addColumn(t4);

			data.setFontSize(20);
			data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			return data;
		}
		return null;
	}

	@Override
	public Vector<Object> getV(int vectorToGet)
	{
		Vector<Object> v = new Vector<Object>();

		if (vectorToGet == MDI_BASIC)
		{
			// The values follow the column order in getMetaData: the object, display order, name,
			// type label, visible.
			v.addElement(this);
			v.addElement(displayOrder);
			// replaceAll reads the helper's result as a regular expression and puts a space in
			// place of each match in the name.
			v.addElement(name.replaceAll(Utils.getStringForUnicodeDecimal(10), " "));
			// Throws ArrayIndexOutOfBoundsException if guiType is outside 0 to 1.
			v.addElement(TYPE_STRINGS[guiType]);
			v.addElement(isVisible());
		}

		return v;
	}

	public ImageIcon getImage()
	{
		return ShareDriveFactory.getImageIcon(getImagePath());
	}
}
