/*
 * Models a house hookah blend of up to four flavor ids, each with a percentage, plus an
 * ice-in-base flag and notes, stored in the hookahflavorshouse table. createFromResultSet builds
 * one from a database row, and getQueryBuilder and getPreparedStatement write it back with
 * parameters bound in the same column order. updateBlend copies a new mix from a HookahStatus.
 * getMetaData describes a four-column table and getV fills one row of it, pricing the blend on
 * each call through getUpgradeCost and getCost, which query the database for upcharge items.
 */
package com.solvitor.smoke.pos.data.item;

import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBBoolean;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.ListSelectionModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class HookahFlavorHouse extends HookahFlavor {

	private static final Logger LOGGER = LogManager.getLogger();

	/**
	 * Table metadata index taken from the class hash code; getV ignores the index it receives, so
	 * every layout gets the same four values.
	 */
	public static final int MDI_BASIC = HookahFlavorHouse.class.hashCode();

	/**
	 * Each flavor slot holds an id looked up through getHookahFlavor, or null when the slot is
	 * unused; null slots are skipped when pricing.
	 */
	private Integer flavor1 = null;
	private Double flavor1Percentage = null;

	private Integer flavor2 = null;
	private Double flavor2Percentage = null;

	private Integer flavor3 = null;
	private Double flavor3Percentage = null;

	private Integer flavor4 = null;
	private Double flavor4Percentage = null;

	private boolean iceInBase = false;
	private String notes = null;

	public HookahFlavorHouse(Integer id, String brand, String flavor, String image, boolean active, 
							Integer flavor1, Double flavor1Percentage, 
							Integer flavor2, Double flavor2Percentage, 
							Integer flavor3, Double flavor3Percentage, 
							Integer flavor4, Double flavor4Percentage, boolean iceInBase, String notes) {
		super(id, null, brand, flavor, image, active, null);

		this.flavor1 = flavor1;
		this.flavor1Percentage = flavor1Percentage;

		this.flavor2 = flavor2;
		this.flavor2Percentage = flavor2Percentage;

		this.flavor3 = flavor3;
		this.flavor3Percentage = flavor3Percentage;

		this.flavor4 = flavor4;
		this.flavor4Percentage = flavor4Percentage;

		this.iceInBase = iceInBase;
		this.notes = notes;
	}

	public Integer getFlavor1() {
		return flavor1;
	}

	public Double getFlavor1Percentage() {
		return flavor1Percentage;
	}

	public Integer getFlavor2() {
		return flavor2;
	}

	public Double getFlavor2Percentage() {
		return flavor2Percentage;
	}

	public Integer getFlavor3() {
		return flavor3;
	}

	public Double getFlavor3Percentage() {
		return flavor3Percentage;
	}

	public Integer getFlavor4() {
		return flavor4;
	}

	public Double getFlavor4Percentage() {
		return flavor4Percentage;
	}

	public boolean isIceInBase() {
		return iceInBase;
	}

	public String getNotes() {
		return notes;
	}

	@Override
	public Vector<Object> getV(int metaDataIndex) {
		// Values follow the column order from getMetaData: active flag, the blend itself as the
		// name cell, ice flag, upcharge. The upcharge is recomputed with database queries every
		// time a row is built.
		Vector<Object> v = new Vector<>();
		v.addElement(new HBBoolean(active));
		v.addElement(this);
		v.addElement(iceInBase);
		v.addElement(getUpgradeCost());
		return v;
	}

	/**
	 * Sums three parts: the single highest flavor upcharge, one mix surcharge chosen by how many
	 * slots are filled, and the ice-in-base surcharge. For example, two flavors with upcharges of
	 * 1.00 and 2.50 and a mix-of-two item priced 1.00 give 2.50 + 1.00 = 3.50, and ice adds its
	 * own item's price on top. A surcharge whose configured item id is zero or less, or whose item
	 * is not found, adds nothing.
	 */
	private Double getUpgradeCost() {
		LOGGER.info("LOADING "+flavor);
		double total = 0d;
		HBItem upgradeItem = null;

		DatabaseAccessLocal db = SmokeUtils.getDB();
		
		// Now figure out the upchages needed for the ingredents
		int mixCount = 0;
		double flavorUpgrade = 0d;

		// mixCount counts filled slots even when the flavor or its upcharge item cannot be found,
		// so a missing flavor still raises the mix surcharge.
		if (flavor1 != null) {
			mixCount++;
			flavorUpgrade = getCost(db, flavor1, flavorUpgrade);
		}
		
		if (flavor2 != null) {
			mixCount++;
			flavorUpgrade = getCost(db, flavor2, flavorUpgrade);
		}
		
		if (flavor3 != null) {
			mixCount++;
			flavorUpgrade = getCost(db, flavor3, flavorUpgrade);
		}
		
		if (flavor4 != null) {
			mixCount++;
			flavorUpgrade = getCost(db, flavor4, flavorUpgrade);
		}
		
		total += flavorUpgrade;

		// Exactly two flavors use the mix-of-two item, three or four use the mix-of-three-plus
		// item, and a single flavor gets no mix surcharge.
		if (mixCount == 2 && SMoKEMetaData.getHookahUpgradeMix2() > 0) {
			upgradeItem = db.itemGetFromId(SMoKEMetaData.getHookahUpgradeMix2());
			if (upgradeItem != null) {
				total += upgradeItem.getMasterSku().getRetailPerItem();
			}
		} else if (mixCount > 2 && SMoKEMetaData.getHookahUpgradeMix3Plus() > 0) {
			upgradeItem = db.itemGetFromId(SMoKEMetaData.getHookahUpgradeMix3Plus());
			if (upgradeItem != null) {
				total += upgradeItem.getMasterSku().getRetailPerItem();
			}
		}

		if (iceInBase && SMoKEMetaData.getHookahUpgradeIceInBase() > 0) {
			upgradeItem = db.itemGetFromId(SMoKEMetaData.getHookahUpgradeIceInBase());
			if (upgradeItem != null) {
				total += upgradeItem.getMasterSku().getRetailPerItem();
			}
		}
		return total;
	}

	/**
	 * Returns the larger of flavorUpgrade and this flavor's upcharge item retail price, so
	 * chaining calls over the slots leaves the maximum rather than a sum. A missing flavor is
	 * logged and leaves the running value unchanged, as does a flavor with no upcharge item id.
	 */
	private double getCost(DatabaseAccessLocal db, Integer flavorId, double flavorUpgrade) {
		HBItem upgradeItem;
		HookahFlavor hookahFlavor = db.getHookahFlavor(flavorId);
		if (hookahFlavor == null) {
			LOGGER.error("HOOKAH FLAVOR NULL...this is bad");
		}
		if (hookahFlavor != null && hookahFlavor.getUpchargeItemId() != null) {
			upgradeItem = db.itemGetFromId(hookahFlavor.getUpchargeItemId());
			if (upgradeItem != null) {
				if (flavorUpgrade < upgradeItem.getMasterSku().getRetailPerItem()){
					// only the highest flavor upcharge counts
					flavorUpgrade = upgradeItem.getMasterSku().getRetailPerItem();
				}
			}
		}
		return flavorUpgrade;
	}

	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
		HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);

		// The four columns line up by position with the four values getV adds.
		HBTableColumn activeColumn = new HBTableColumn("Active", HBBoolean.class, null, 0, 20);
		HBTableColumn houseBlendColumn = new HBTableColumn("House Blend Name", HookahFlavorHouse.class, null, 2, 500);
		HBTableColumn iceColumn = new HBTableColumn("Ice In Case", Boolean.class, null, 0, 75);
		HBTableColumn upchargeColumn = new HBTableColumn("Upcharge", Double.class, 0, 4, 75);

		houseBlendColumn.setAsObjectColumn();

		data.addColumn(activeColumn);
		data.addColumn(houseBlendColumn);
		data.addColumn(iceColumn);

		data.addColumn(upchargeColumn);

		data.setFontSize(12);

		data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		return data;
	}

	/**
	 * Brand is fixed to "House Blends" for every row. A null active column reads as true and a
	 * null iceInBase as false, while flavor and percentage columns may stay null.
	 */
	public static HookahFlavor createFromResultSet(ResultSet rs) throws SQLException {
		int id = rs.getInt("id");
		String brand = "House Blends";
		String flavor = rs.getString("name");

		String image = rs.getString("image");
		Boolean active = Utils.resultSetGetBooleanTrueIfNull(rs, "active");

		Integer flavor1 = Utils.resultSetGetInteger(rs, "flavor1");
		Double flavor1Percentage = Utils.resultSetGetDouble(rs, "flavor1percentage");

		Integer flavor2 = Utils.resultSetGetInteger(rs, "flavor2");
		Double flavor2Percentage = Utils.resultSetGetDouble(rs, "flavor2percentage");

		Integer flavor3 = Utils.resultSetGetInteger(rs, "flavor3");
		Double flavor3Percentage = Utils.resultSetGetDouble(rs, "flavor3percentage");

		Integer flavor4 = Utils.resultSetGetInteger(rs, "flavor4");
		Double flavor4Percentage = Utils.resultSetGetDouble(rs, "flavor4percentage");

		Boolean iceInBase = Utils.resultSetGetBooleanFalseIfNull(rs, "iceInBase");
		String notes = rs.getString("notes");

		HookahFlavorHouse hfh = new HookahFlavorHouse(id, brand, flavor, image, active, 
							flavor1, flavor1Percentage, 
							flavor2, flavor2Percentage, 
							flavor3, flavor3Percentage, 
							flavor4, flavor4Percentage, 
							iceInBase, notes);

		return hfh;
	}

	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
		// Parameter order must match the column order in getQueryBuilder: name, image, four flavor
		// and percentage pairs, iceInBase, notes, active, then the id for the where clause.
		PreparedStatement ps = buildPreparedStatement(db, updateOrInsert); 

		int i = 1;

		// When updateOrInsert is 2, no data values are bound, so the id goes into parameter 1.
		if (updateOrInsert != 2) {
			ps.setString(i++, getFlavor());
			ps.setString(i++, getImage());

			Utils.psSetParam(ps, i++, getFlavor1());
			Utils.psSetParam(ps, i++, getFlavor1Percentage());

			Utils.psSetParam(ps, i++, getFlavor2());
			Utils.psSetParam(ps, i++, getFlavor2Percentage());

			Utils.psSetParam(ps, i++, getFlavor3());
			Utils.psSetParam(ps, i++, getFlavor3Percentage());

			Utils.psSetParam(ps, i++, getFlavor4());
			Utils.psSetParam(ps, i++, getFlavor4Percentage());

			ps.setBoolean(i++, isIceInBase());
			Utils.psSetParam(ps,  i++, getNotes());

			ps.setBoolean(i++, isActive());
		}
		super.setIdToPreparedSet(ps, i++, updateOrInsert);

		return ps;
	}

	@Override
	public QueryBuilderNew getQueryBuilder() {
		QueryBuilderNew qb = new QueryBuilderNew("hookahflavorshouse");

		qb.addColumn("name");
		qb.addColumn("image");
		qb.addColumn("flavor1");
		qb.addColumn("flavor1percentage");
		qb.addColumn("flavor2");
		qb.addColumn("flavor2percentage");
		qb.addColumn("flavor3");
		qb.addColumn("flavor3percentage");
		qb.addColumn("flavor4");
		qb.addColumn("flavor4percentage");
		qb.addColumn("iceInBase");
		qb.addColumn("notes");
		qb.addColumn("active");
		qb.addWhereColumn("id");

		return qb;
	}

	public void updateBlend(HookahStatus hs) {
		// Replaces all four slots, percentages, ice flag and notes from the status, nulls
		// included, so a blend with fewer flavors clears the old extra slots.
		flavor1 = hs.getFlavor1();
		flavor2 = hs.getFlavor2();
		flavor3 = hs.getFlavor3();
		flavor4 = hs.getFlavor4();

		flavor1Percentage = hs.getFlavor1Percentage();
		flavor2Percentage = hs.getFlavor2Percentage();
		flavor3Percentage = hs.getFlavor3Percentage();
		flavor4Percentage = hs.getFlavor4Percentage();

		iceInBase = hs.isIceInBase();
		notes = hs.getHookahNotes();
	}
}
