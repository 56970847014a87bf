/*
 * Holds one item row read from an external inventory file and tracks how it maps onto an item
 * already in the system. The raw brand and product type text from the file are kept alongside the
 * resolved Brand and ProductType. Once setSystemCigar links a system item, brand and product type
 * come from that item, and setBrand and setProductType stop changing them. getSearchName strips
 * brand text and price from the name to give a lookup key, setPotentialMatches records candidate
 * item ids, and getV turns the row into four display cells.
 */
package com.solvitor.smoke.pos.gui.dialogs.initialSetup.data;

import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.item.ProductType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ExternalCigar implements Serializable {

	private static final Logger LOGGER = LogManager.getLogger();
	private static final long serialVersionUID = 7985341218943753073L;
	private static final String UNMAPPED = "**** UNMAPPED ****";
	/**
	 * Row index in the source data; stays -1 when the no-argument constructor is used.
	 */
	private int row = -1;
	private String externalUniqueId = null;
	private String name = null;
	private String originalBrand = null;
	private Brand brand = null;
	private String originalProductType = null;
	private ProductType productType = null;
	private double sticksPerBox = 0.0;
	private double stickCost = 0.0;
	private double stickRetail = 0.0;
	private double boxCost = 0.0;
	private double boxRetail = 0.0;
	private int qoh = 0;
	private long upcStick = 0;
	private long upcBox = 0;
	private boolean taxable = true;
	private HBItem systemCigar = null;
	/**
	 * Ids of candidate system items; setPotentialMatches replaces this with the list it is given,
	 * without copying it.
	 */
	private ArrayList<Integer> potentialMatches = new ArrayList<>();
	public ExternalCigar() {
		super();
	}
	/**
	 * The inventory argument is stored as qoh. The box barcode is not taken here and stays 0 until
	 * setUpcBox; brand and product type stay null until set.
	 */
	public ExternalCigar(int row, String externalUniqueId, String name, String originalBrand, String originalProductType,
			double sticksPerBox, double stickCost, double stickRetail, double boxCost, double boxRetail, int inventory,
			long upcStick , boolean taxable, HBItem systemCigar) {
		super();
		this.row = row;
		this.externalUniqueId = externalUniqueId;
		this.name = name;
		this.originalBrand = originalBrand;
		this.originalProductType = originalProductType;
		this.sticksPerBox = sticksPerBox;
		this.stickCost = stickCost;
		this.stickRetail = stickRetail;
		this.boxCost = boxCost;
		this.boxRetail = boxRetail;
		this.qoh = inventory;
		this.upcStick = upcStick;
		this.taxable = taxable;
		this.systemCigar = systemCigar;
	}
	/**
	 * Ignored while a system item is linked, so a mapped row keeps the brand taken from that item.
	 */
	public void setBrand(Brand brand) {
		if (null == this.systemCigar) {
			this.brand = brand;
		}
	}
	public void setProductType(ProductType pt) {
		if (null == this.systemCigar) {
			this.productType = pt;
		}
	}
	@Override
	public String toString() {
		return name;
	}
	/**
	 * Lowercases the name, drops a leading brand name and then a leading brand acronym, cuts at
	 * the first dollar sign and trims. With brand Blue Oak, "Blue Oak Toro $9.50" becomes "toro",
	 * and "BO Churchill" becomes "churchill" through the acronym "bo". If nothing is left, the
	 * whole lowercased name is returned; a single leftover character is replaced by a fixed run of
	 * twenty x characters.
	 */
	public String getSearchName() {
		String n = name.toLowerCase();
		// Only logs; with no brand nothing is stripped from the front.
		if (null == brand) {
			LOGGER.info(name);
		}
		
		String b = (null == brand) ? "" : brand.getName().toLowerCase();
		if (n.startsWith(b)) {
			n = n.substring(b.length(), n.length());
		}
		
		String[] bArray = b.split(" ");
		String brandAcronym = "";
		// The acronym takes the first letter of each space-separated word; empty pieces from
		// doubled spaces are skipped.
		for (String bb : bArray) {
			if (bb.length() > 0) {
				brandAcronym += bb.substring(0, 1);
			}
		}
		if (n.startsWith(brandAcronym)) {
			n = n.substring(brandAcronym.length(), n.length());
		}
		
		int indexOfDollarSign = n.indexOf("$");
		if (indexOfDollarSign > -1) {
			n = n.substring(0, indexOfDollarSign);
		}
		n = n.trim();
		if (n.length() == 0) {
			n = name.toLowerCase();
		} else if (n.length() == 1) {
			n = "xxxxxxxxxxxxxxxxxxxx";
		}
		return n;
	}
	/**
	 * A non-null item also replaces brand and product type with the item's own. Null only unlinks
	 * the item and leaves brand and product type as they were, after which setBrand and
	 * setProductType take effect again.
	 */
	public void setSystemCigar(HBItem systemCigar) {
		if (null != systemCigar) {
			this.systemCigar = systemCigar;
			this.brand = SMoKEMetaData.getBrands().get(this.systemCigar.getBrandId());
			this.productType = this.systemCigar.getProductType();
			if (productType == null) {
				LOGGER.info(name + " - " + productType + " - " + this.systemCigar.getProductType());
			}	
		} else {
			this.systemCigar = null;
		}
	}
	public void setPotentialMatches(ArrayList<Integer> foundCigars) {
		potentialMatches = foundCigars;
	}
	public ArrayList<Integer> getPotentialCigarIds() {
		return potentialMatches;
	}
	/**
	 * Builds four cells: external id, mapped Brand, this object (shown through toString as the
	 * name), and the mapping state. The mapping state is the system item's name, "N Potentials"
	 * when only candidates exist, or the UNMAPPED marker.
	 */
	public Vector<Object> getV() {
		Vector<Object> v = new Vector<Object>();
		v.addElement(externalUniqueId);
		v.addElement(getBrand());
		v.addElement(this);
		if (null == this.systemCigar) {
			if (potentialMatches.size() > 0) {
				v.addElement(potentialMatches.size() + " Potentials");
			} else {
				v.addElement(UNMAPPED);
			}
		} else {
			v.addElement(systemCigar.getName());
		}
		return v;
	}
	/**
	 * Prefers the mapped Brand's name and falls back to the brand text from the file.
	 */
	public String getCurrentBrand() {
		String b = originalBrand;
		if (null != brand) {
			b = brand.getName();
		}
		return b;
	}
	public String getExternalUniqueId() {
		return externalUniqueId;
	}
	public void setExternalUniqueId(String externalUniqueId) {
		this.externalUniqueId = externalUniqueId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getOriginalBrand() {
		return originalBrand;
	}
	public void setOriginalBrand(String originalBrand) {
		this.originalBrand = originalBrand;
	}
	public String getOriginalProductType() {
		return originalProductType;
	}
	public void setOriginalProductType(String originalProductType) {
		this.originalProductType = originalProductType;
	}
	public double getSticksPerBox() {
		return sticksPerBox;
	}
	public void setSticksPerBox(double sticksPerBox) {
		this.sticksPerBox = sticksPerBox;
	}
	public double getStickCost() {
		return stickCost;
	}
	public void setStickCost(double stickCost) {
		this.stickCost = stickCost;
	}
	public double getStickRetail() {
		return stickRetail;
	}
	public void setStickRetail(double stickRetail) {
		this.stickRetail = stickRetail;
	}
	public double getBoxCost() {
		return boxCost;
	}
	public void setBoxCost(double boxCost) {
		this.boxCost = boxCost;
	}
	public double getBoxRetail() {
		return boxRetail;
	}
	public void setBoxRetail(double boxRetail) {
		this.boxRetail = boxRetail;
	}
	public int getQoh() {
		return qoh;
	}
	public void setQoh(int qoh) {
		this.qoh = qoh;
	}
	public long getBarcodeStick() {
		return upcStick;
	}
	public void setUpcStick(long upcStick) {
		this.upcStick = upcStick;
	}
	public long getBarcodeBox() {
		return upcBox;
	}
	public void setUpcBox(long upcBox) {
		this.upcBox = upcBox;
	}
	public boolean isSalesTaxable() {
		return taxable;
	}
	public void setSalesTaxable(boolean taxable) {
		this.taxable = taxable;
	}
	public Brand getBrand() {
		return brand;
	}
	public ProductType getProductType() {
		return productType;
	}
	public HBItem getSystemCigar() {
		return systemCigar;
	}
	/**
	 * Returns the same list as getPotentialCigarIds.
	 */
	public ArrayList<Integer> getPotentialMatches() {
		return potentialMatches;
	}
	public int getRow() {
		return row;
	}
}
