/*
 * Holds one stored picture (name, blob, extension, caption text, width, height and file path) and
 * shows it as a row in the program's table component. getV builds the row as a 150-pixel thumbnail
 * loaded from the file path, followed by the object itself. getMetaData supplies the matching
 * two-column layout.
 */
package com.solvitor.smoke.pos.gui.dialogs.website.data;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;

import java.sql.Blob;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.ListSelectionModel;

public class Image extends HBObject
{
	/**
	 * Taken from the Class object's hash code, so the value can differ between runs and must not
	 * be saved.
	 */
	public static final int MDI_BASIC = Image.class.hashCode();

	private String name = null;
	private java.sql.Blob b = null;
	private String extension = null;
	private String text = null;
	private int width = 0;
	private int height = 0;
	private String imagePath = null;

	/**
	 * Thumbnail edge in pixels; it also sets the image column width and the row height, and the
	 * name column is three times as wide (450).
	 */
	private static final int IMAGE_SCALED_SIZE = 150;

	public Image(int id, String name, java.sql.Blob b, String extension, String text, int width, int height, String imagePath)
	{

		super(id);
		this.name = name;
		this.b = b;
		this.extension = extension;
		this.text = text;
		this.width = width;
		this.height = height;
		this.imagePath = imagePath;
	}

	public java.sql.Blob getB()
	{
		return b;
	}

	public void setB(java.sql.Blob b)
	{
		this.b = b;
	}

	public String getExtension()
	{
		return extension;
	}

	public void setExtension(String extension)
	{
		this.extension = extension;
	}

	public String getText()
	{
		return text;
	}

	public void setText(String text)
	{
		this.text = text;
	}

	public int getWidth()
	{
		return width;
	}

	public void setWidth(int width)
	{
		this.width = width;
	}

	public int getHeight()
	{
		return height;
	}

	public void setHeight(int height)
	{
		this.height = height;
	}

	public String getImagePath()
	{
		return imagePath;
	}

	public String toString()
	{
		return name;
	}

	@Override
	public Vector<Object> getV(int vectorToGet)
	{
		Vector<Object> v = new Vector<>();

		// The thumbnail is read from imagePath, not from the blob.
		ImageIcon ii = getScaledImage(IMAGE_SCALED_SIZE, IMAGE_SCALED_SIZE);

		v.addElement(ii);
		// The second cell holds the object itself, which the table shows through toString as the
		// name.
		v.addElement(this);

		return v;
	}

	public ImageIcon getImage()
	{
		// Builds a new icon from the file at imagePath on every call.
		return new ImageIcon(imagePath);
	}

	public ImageIcon getScaledImage(int w, int h)
	{
		return Utils.scaleImage(this.getImage(), w, h, true);
	}

	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex)
	{

		// Only MDI_BASIC has a layout; any other index returns null.
		if (metaDataIndex == MDI_BASIC)
		{
			HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);

			HBTableColumn imageColumn = new HBTableColumn("Image", ImageIcon.class, null, 0, IMAGE_SCALED_SIZE);
			HBTableColumn nameColumn = new HBTableColumn("Name", Image.class, null, 0, 3 * IMAGE_SCALED_SIZE);
			nameColumn.setAsObjectColumn();

			data.addColumn(imageColumn);
			data.addColumn(nameColumn);

			// Rows are draggable, as tall as a thumbnail, and only one row can be selected at a
			// time.
			data.setDragAndDropEnabled(true);
			data.setRowSize(IMAGE_SCALED_SIZE);
			data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

			return data;
		}

		return null;
	}

	@Override
	public int getBasicMetaDataIndex()
	{
		return Image.MDI_BASIC;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	
}
