/*
 * Represents a brand row of the local "brand" table and the flows that tie it to a shared master
 * brand database and to online store categories. getQueryBuilder names the columns and
 * getPreparedStatement binds values in that same order; saving goes through the superclass and
 * then refreshes SMoKEMetaData. Items, company link, master brand and WooCommerce categories are
 * loaded from the SmokeUtils databases on first use and kept in fields. getMetaData and getV must
 * agree on column order for table display. The dialog-driven methods prompt the user before
 * linking or downloading.
 */
package com.solvitor.smoke.pos.data.item;

import com.solvitor.modules.onlineStoreModule.common.ECommSiteFactory;
import com.solvitor.modules.onlineStoreModule.wooCommerce.data.products.WooCommerceCategory;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessConnector;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessGlobal;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSaveProblem;
import com.solvitor.smoke.pos.common.printer.printableObjects.ReceiptMainClass;
import com.solvitor.smoke.pos.common.tools.KeyValuePair;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBBoolean;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBResults;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.dialogs.tools.progressBar.DialogProgressBar;
import com.solvitor.smoke.pos.masterDatabase.data.MasterBrand;
import com.solvitor.smoke.pos.masterDatabase.data.MasterItem;
import com.solvitor.smoke.pos.masterDatabase.gui.DialogMasterDatabaseBrandViewer;
import com.solvitor.smoke.pos.masterDatabase.tasks.TaskMasterDatabaseBrowserDownloadToLocalDatabase;
import com.solvitor.smoke.pos.masterDatabase.tasks.TaskMasterDatabaseBrowserLoadItemsForBrand;

import java.io.FileNotFoundException;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

import org.joda.time.DateTime;

public class Brand extends HBObjectDB implements Serializable, Comparable<Brand>
{
	
	private static final long serialVersionUID = -7685446801704588691L;
	
	/* MetaDataIndex's */
	public static final int MDI_BASIC = Brand.class.hashCode();
	public static final int MDI_BASIC_WITH_IMAGE = Brand.class.hashCode() + 1;
	/**
	 * Used as the logo's width and height in pixels, as the image column's size argument, and as
	 * the table font size in image mode.
	 */
	private static final int IMAGE_SCALE_SIZE = 40; 
	
	public int getBasicMetaDataIndex()
	{ 
		return MDI_BASIC;
	}
	
	
	/* System Brands */
	public static Integer ALL_BRANDS_ID = null; 
	public static String ALL_BRANDS_NAME = "ALL BRANDS"; 
	
	/**
	 * Null means not yet queried; once computed it is never refreshed for this object.
	 */
	private Boolean linkedToCompany = null;

	private Long wooCommerceId = null; 
	private String name = null;
	private String receiptName = null;
	private String imagePath = null;
	private Double markupToMSRP = null;
	private Double markupToRetail = null;
	private boolean active = true;
	private String lookupName = null;
	private Integer masterBrandId = null;
	
	/**
	 * Separate caches for the active-only and all-items lists; nothing in this class clears them,
	 * so later database changes are not seen by the same object.
	 */
	private LinkedHashMap<Integer, HBItem> itemsActive = null;
	private LinkedHashMap<Integer, HBItem> itemsAll = null;
	
	public Brand(Integer id, Long wooCommerceId, String name, String receiptName, String imagePath, Double markupToMSRP, Double markupToRetail, boolean active, String lookupName, Integer masterBrandId)
	{
		super(id);
		this.wooCommerceId = wooCommerceId;
		this.name = name;
		this.receiptName = receiptName;
		this.imagePath = imagePath;
		this.markupToMSRP = markupToMSRP;
		this.markupToRetail = markupToRetail;
		this.active = active;
		this.lookupName = lookupName;
		this.masterBrandId = masterBrandId;
	}
	
	/**
	 * The id starts null, so isSystemBrand reports true until an id is assigned; markups and
	 * WooCommerce id stay null and active keeps its default of true.
	 */
	public Brand(MasterBrand mb)
	{
		super(null);
		this.name = mb.getBrandName();
		this.lookupName = mb.getLookupName();
		this.masterBrandId = mb.getId();
		this.receiptName = SmokeUtils.createReceiptName(mb.getBrandName());
	}
	
	public String getName()
	{
		return name;
	}
	
	public String getReceiptName()
	{
		return receiptName;
	}
	
	public LinkedHashMap<Integer, HBItem> getItems(DatabaseAccessLocal db, boolean activeOnly)
	{
		return getItems(db, activeOnly, null);
	}
	
	/**
	 * searchText is not used, and the first result for each activeOnly value is cached, so a later
	 * call returns that map even if a different db is passed.
	 */
	public LinkedHashMap<Integer, HBItem> getItems(DatabaseAccessLocal db, boolean activeOnly, String searchText)
	{
		if (activeOnly)
		{
			if(itemsActive == null)
			{
			  itemsActive = db.itemsLoad(null, this.id, activeOnly, null, null, true);
			}
			return itemsActive;
		}
		else
		{
			if(itemsAll == null)
			{
			  itemsAll = db.itemsLoad(null, this.id, activeOnly, null, null, true);
			}

			return itemsAll;
		}
	}
	
	public Integer getItemCount(boolean activeOnly)
	{
		// Queried on every call, unlike getItems.
		return SmokeUtils.getDB().getItemCountForBrand(activeOnly, this.id, null);
	}
	
	
	public int getCountForItemsThatNeedInventoried(boolean ignoreThoseCompleted)
	{
		DatabaseAccessLocal db = SmokeUtils.getDB();
		return db.getItemCountThatNeedInventoried(this.id, ignoreThoseCompleted);
	}
	
	public LinkedHashMap<Integer, HBItem> itemGetDoInventory(boolean inventoryCompleteTrueFalseOrNull)
	{
		// Not cached; each call loads from the database again.
		DatabaseAccessLocal db = SmokeUtils.getDB();		
		return db.itemsLoad(null, this.id, true, true, inventoryCompleteTrueFalseOrNull, false);
	}
	
	public String toString()
	{
		return name;
	}
	
	public String toStringWithId()
	{
		return name + " [" + this.id + "]";
	}
	
	public Double getMarkupToMSRP()
	{
		return markupToMSRP;
	}

	public void setMarkupToMSRP(Double markupToMSRP)
	{
		this.markupToMSRP = markupToMSRP;
	}
	
	public Double getMarkupToRetail()
	{
		return markupToRetail;
	}
	
	public void setMarkupToRetail(Double markupToRetail)
	{
		this.markupToRetail = markupToRetail;
	}

	public boolean isActive()
	{
		return active;
	}

	public void setActive(boolean active)
	{
		this.active = active;
	}

	/**
	 * Binding order must match getQueryBuilder's columns. Outside mode 2 the nine values take
	 * indexes 1 to 9, so i is 10 when the superclass binds the id; in mode 2 the id goes to index
	 * 1.
	 */
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException
	{
		PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);
		int i = 1;
		
		// mode 2 only binds the primary key
		if (updateOrInsert != 2)
		{
			Utils.psSetParam(ps, i++, this.getWooCommerceIdX());
			ps.setString(i++, this.getName());
			ps.setString(i++, this.getReceiptName());
			Utils.psSetParam(ps, i++, this.imagePath);
			Utils.psSetParam(ps, i++, this.getMarkupToMSRP());
			Utils.psSetParam(ps, i++, this.getMarkupToRetail());
			ps.setBoolean(i++, this.isActive());
			Utils.psSetParam(ps, i++, this.lookupName);
			Utils.psSetParam(ps, i++, this.masterBrandId);
		}
		
		super.setIdToPreparedSet(ps, i, updateOrInsert);
		
		return ps;
	}
	



	@Override
	public QueryBuilderNew getQueryBuilder()
	{
		// Column order here is the order getPreparedStatement binds; the "image" column holds the
		// imagePath field.
		QueryBuilderNew qb = new QueryBuilderNew("brand");
		qb.addColumn("wooCommerceId");
		qb.addColumn("name");
		qb.addColumn("receiptName");
		qb.addColumn("image");
		qb.addColumn("markupToMSRP");
		qb.addColumn("markupToRetail");
		qb.addColumn("active");
		qb.addColumn("lookupName");
		qb.addColumn("masterBrandId");
		qb.setWhereColumn("id");
		return qb;
	}
	
	@Override
	public HBResults updateOrInsert(DatabaseAccessConnector db)
	{
		HBResults hbr = super.updateOrInsert(db);
		// Runs whatever hbr reports, so the shared metadata sees this object even if the save
		// failed.
		SMoKEMetaData.updateBrand(this);
		return hbr;
	}
	
	
	/**
	 * In image mode the columns are logo, name, linked flag, and the font size of 16 is replaced
	 * by IMAGE_SCALE_SIZE; otherwise only the name column is added. Selection is single unless
	 * allowMultipleSelection is true.
	 */
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex, boolean allowMultipleSelection)
	{		
		HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
		data.setFontSize(16);
		
		if(MDI_BASIC_WITH_IMAGE == metaDataIndex)
		{
			HBTableColumn tImage = new HBTableColumn("<html><center>&nbsp;<br>Logo</html>", ImageIcon.class, 7, 0, IMAGE_SCALE_SIZE);
			data.setFontSize(IMAGE_SCALE_SIZE);
			data.addColumn(tImage);			
		}
		
		HBTableColumn t0 = new HBTableColumn("<html><center>Brand<br>Name", Brand.class, null, 2, 850);
		t0.setAsObjectColumn();
		data.addColumn(t0);
		
		if(MDI_BASIC_WITH_IMAGE == metaDataIndex)
		{
			HBTableColumn t1 = new HBTableColumn("<html><center>Master Brand<br>Linked", HBBoolean.class, null, 0, 75);
			data.addColumn(t1);
		}
		
		data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		if(allowMultipleSelection)
			data.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		
		return data;		
	}


	/**
	 * Values must follow getMetaData's column order for the same index; the brand itself fills the
	 * name column, shown through toString.
	 */
	public Vector<Object> getV(int metaDataIndex)
	{
		Vector<Object> v = new Vector<Object>();
			
		if(MDI_BASIC_WITH_IMAGE == metaDataIndex)
		{
			v.addElement(this.getBrandImage(IMAGE_SCALE_SIZE));
		}
			
		v.add(this);		
		
		if(MDI_BASIC_WITH_IMAGE == metaDataIndex)
		{
			// Checked against the id only, so a brand with an id but no loaded MasterBrand still
			// shows as linked.
			HBBoolean b = new HBBoolean(masterBrandId != null);
			v.addElement(b);
		}
				
		return v;
	}
	


	public ImageIcon getBrandImage(Integer scaleTo)
	{		
		// Looks up the brand's default web image on the default e-commerce site on every call;
		// nothing is cached.
		HBWebImage wi = SmokeUtils.getDB().webImageGetDefault(ECommSiteFactory.getDefaultECommSiteId(), this.getId(), 1);
		return getBrandImage(wi, scaleTo);		
	}
	


	/**
	 * Returns null when wi is null or the file is missing (the error is logged); scaling happens
	 * only for a non-null scaleTo and is square, scaleTo by scaleTo.
	 */
	public ImageIcon getBrandImage(HBWebImage wi, Integer scaleTo)
	{
		ImageIcon picture = null;
		if(wi != null)
		{
			try
			{
				picture = new ImageIcon(wi.getPathForUpload());
			}
			catch (FileNotFoundException e)
			{
				LOGGER.error(e);
			}
			
			if(picture != null && scaleTo != null)
			{
				picture = Utils.scaleImage(picture, scaleTo, scaleTo, true);
			}	
		}
		
		return picture;
	}
	
	
	public static Brand getAllBrandsObject()
	{		
		// A new object each call; name, receipt name and lookup name are all ALL_BRANDS_NAME and
		// the id is ALL_BRANDS_ID.
		return new Brand(ALL_BRANDS_ID, null, ALL_BRANDS_NAME, ALL_BRANDS_NAME, null, null, null, true, ALL_BRANDS_NAME, null);
	}
	
	@Override
	public boolean makeBackgroundRed()
	{		
		// Calls isLinkedToACompany, so the first row paint may trigger a database query.
		return !isLinkedToACompany();
	}
	
	public boolean notLinkedToACompany()
	{
		return !isLinkedToACompany();
	}
	
	public boolean isLinkedToACompany()
	{
		if(linkedToCompany == null)
		{
			// Only the count is kept; the company list itself is dropped.
			int companyCount = SmokeUtils.getDB().getCompaniesForBrand(id).size();
			linkedToCompany = (companyCount > 0);
		}
		
		return linkedToCompany;
	}

	
	@Override
	public int compareTo(Brand o)
	{
		
		// When either name is null the result is 0, so such a brand sorts equal to any other;
		// otherwise String ordering is case-sensitive, putting "Zebra" before "apple".
		if(getName() != null && o.getName() != null)
		{
			return getName().compareTo(o.getName());
		}
		
		return 0;
	}
	
	
	public void setName(String name)
	{
		this.name = name;
	}

	@Override
	public boolean makeBackgroundGray()
	{
		return isSystemBrand();
	}

	public boolean isSystemBrand()
	{
		// Covers both unsaved or pseudo brands (null id) and negative ids, e.g. the ALL BRANDS
		// object.
		return this.id == null || this.id < 0;
	}

	public String getLookupName()
	{
		return lookupName;
	}

	public Long getWooCommerceIdX()
	{
		return wooCommerceId;
	}

	public void setWooCommerceIdX(Long wooCommerceId)
	{
		this.wooCommerceId = wooCommerceId;
	}
	
	
	/**
	 * Column names must match getQueryBuilder; id is read with getInt, so an SQL NULL id becomes
	 * 0.
	 */
	public static Brand createFromResultSet(ResultSet rs) throws SQLException
	{
		int id = rs.getInt("id");
		Long wooCommerceId = Utils.resultSetGetLong(rs, "wooCommerceId");		
		String name = Utils.resultSetGetString(rs, "name");
		String receiptName = Utils.resultSetGetString(rs, "receiptName");
		String image = Utils.resultSetGetString(rs, "image");
		Double markupToMSRP = Utils.resultSetGetDouble(rs, "markupToMSRP");
		Double markupToRetail = Utils.resultSetGetDouble(rs, "markupToRetail");
		boolean active = Utils.resultSetGetBooleanTrueIfNull(rs, "active");
		String lookupName = Utils.resultSetGetString(rs, "lookupName");
		Integer masterBrandId = Utils.resultSetGetInteger(rs, "masterBrandId");
		
		return new Brand(id, wooCommerceId, name, receiptName, image, markupToMSRP, markupToRetail, active, lookupName, masterBrandId);
	}

	/**
	 * Loaded once from the global database; setMasterBrandId does not clear it, so after the id
	 * changes this can still return the earlier master brand.
	 */
	private MasterBrand masterBrand = null;
	public MasterBrand getMasterBrand()
	{
		if(masterBrand == null && masterBrandId != null)
			masterBrand = SmokeUtils.getDatabaseGlobal().api_masterBrandGetById(masterBrandId);
		
		return masterBrand;
	}

	public Integer getMasterBrandId()
	{
		return masterBrandId;
	}

	public void setMasterBrandId(Integer masterBrandId)
	{
		this.masterBrandId = masterBrandId;
	}
	
	/**
	 * Shortens to ReceiptMainClass.ITEM_NAME_LENGTH, with the given fallback text; other code here
	 * builds receipt names with SmokeUtils.createReceiptName instead.
	 */
	public static String getReceiptName(String name)
	{
		return Utils.stringShorten(name, ReceiptMainClass.ITEM_NAME_LENGTH, "UNKNOWN ERR 1X5H");
	}

	public void setReceiptName(String receiptName)
	{	
		this.receiptName = receiptName;
	}

	public MasterBrand createMasterBrand()
	{
		// The master brand is saved to the global database first so its id exists; only then is it
		// stored locally and the local brand saved.
		MasterBrand mb = new MasterBrand(null, this.name, new DateTime(), "", null, null, null, null, null, false, lookupName);
		mb.updateOrInsert(SmokeUtils.getDatabaseGlobal());
		setMasterBrandId(mb.getId());
		this.updateOrInsert(SmokeUtils.getDB());
		return mb;
	}

	/**
	 * Copies only lookup name and master id; the local name and receipt name are kept, and the
	 * brand is saved at once.
	 */
	public void updateFromMasterBrand(DatabaseAccessLocal databaseAccessLocal, MasterBrand mb)
	{
		this.lookupName = mb.getLookupName();
		this.masterBrandId = mb.getId();
		updateOrInsert(databaseAccessLocal);
	}

	
	public KeyValuePair getKVP()
	{
		return new KeyValuePair(this.id, this.name);
	}

	
	/**
	 * Returns null when user is null. Otherwise it counts missing items, which may first prompt
	 * the user to link a master brand, and asks before downloading. It then runs a load and a
	 * download task and returns the recount. Example: 120 master items and 100 linked locally ask
	 * about 20.
	 */
	public Integer downloadAllItemsFromMasterDatabase(HBUser user, DatabaseAccessLocal dbLocal, DatabaseAccessGlobal dbSupport)
	{
		Integer itemsToDownload = null;
				
		if(user != null)
		{					
			if(dbLocal == null)
				dbLocal = SmokeUtils.getDB();
			
			if(dbSupport == null)
				dbSupport = SmokeUtils.getDatabaseGlobal();
		
			// Snapshot of master item ids already linked by this brand's local items, used to
			// exclude them from the master query.
			HashSet<Integer> localItemsLinkedToMasterDatabase = dbLocal.getIntegersHashSet("select masterItemId from cigar where brandId = ? and masterItemId is not null", this.id);			
			
			itemsToDownload = getCountOfItemsMissingLocallyButInMasterDatabase(user, dbLocal, dbSupport);
				
			if(itemsToDownload != null && itemsToDownload > 0)
			{			
				boolean proced = Utils.getUserResponseYesTrueOrNoFalse(null, "Sync Brand?", "There are " + itemsToDownload + " Items in the Master Database for this brand that you do not have in your Store's database.<br><br>Do you want to download them all?");
								
				if(proced)
				{
					String idsString = "";
					// With no linked items the clause is left out, since "not in ()" is not valid
					// SQL.
					if(localItemsLinkedToMasterDatabase.size() > 0)
					{
						idsString = " and id not in (" + Utils.convertCollectionToString(localItemsLinkedToMasterDatabase, false, ",") + ")";
					}
					
					// Keyed by masterBrandId, which the count step above may just have set from
					// the link dialog.
					HashSet<Integer> masterIdsToLoadX = dbSupport.getIntegersHashSet("select id from masterItem where brandId = ?" + idsString, masterBrandId);				 										
					
					// stage 1 load the items for the brand									
					TaskMasterDatabaseBrowserLoadItemsForBrand taskLoad = new TaskMasterDatabaseBrowserLoadItemsForBrand(null, masterIdsToLoadX, null, this.getMasterBrand(), false, false, true, false);
					DialogProgressBar d = new DialogProgressBar(user, taskLoad, true);
					d.setLocationRelativeTo(SmokeUtils.getActiveWindow());
					d.setVisible(true);
					
					// Read after the first dialog's setVisible returns, so stage 2 relies on the
					// load having finished by then.
					LinkedList<MasterItem> items = taskLoad.getItemsForBrand();
					
					// stage 2 download the loaded items into the local database
					TaskMasterDatabaseBrowserDownloadToLocalDatabase taskDownload = new TaskMasterDatabaseBrowserDownloadToLocalDatabase(user.getId(), items, this.getMasterBrand(), true);
					DialogProgressBar d2 = new DialogProgressBar(user, taskDownload, true);
					d2.setLocationRelativeTo(SmokeUtils.getActiveWindow());
					d2.setVisible(true);

					// Refresh the counts after downloading
					localItemsLinkedToMasterDatabase = dbLocal.getIntegersHashSet("select masterItemId from cigar where brandId = ? and masterItemId is not null", this.id);	
					// This recount is what the method returns, so a full download normally yields
					// 0.
					itemsToDownload = getCountOfItemsMissingLocallyButInMasterDatabase(user, dbLocal, dbSupport);
				}
			}					
		}
	
		
		return itemsToDownload;
	}

	/**
	 * If unlinked, offers a dialog to pick a master brand and saves the choice locally; still
	 * unlinked returns null. Nulls count as 0. Result is master items minus linked local items,
	 * e.g. 120 - 100 = 20. It can be negative (5 - 8 = -3), and the caller downloads only when
	 * above 0.
	 */
	public Integer getCountOfItemsMissingLocallyButInMasterDatabase(HBUser user, DatabaseAccessLocal dbLocal, DatabaseAccessGlobal dbSupport)
	{
		Integer missingLocally = null;
		
		if(masterBrandId == null)
		{
			boolean link = Utils.getUserResponseYesTrueOrNoFalse(SmokeUtils.getActiveWindow(), "Link Brand?", "This local brand is not linked to the Master Database.<br><br>Do you want to link it to the Master Brand?");
			if(link)
			{
				DialogMasterDatabaseBrandViewer d = new DialogMasterDatabaseBrandViewer(user);
				d.setLocationRelativeTo(SmokeUtils.getActiveWindow());
				d.setVisible(true);
				
				MasterBrand mb = d.getBrand();
				if(mb != null)
				{
					this.masterBrandId = mb.getId();
					updateOrInsert(dbLocal);
				}
			}
		}
		
		if(masterBrandId != null)
		{
		
			if(dbLocal == null)
				dbLocal = SmokeUtils.getDB();
			
			if(dbSupport == null)
				dbSupport = SmokeUtils.getDatabaseGlobal();
		
			Integer localItemsLinkedToMasterDatabase = dbLocal.getIntegerResult("select count(*) from cigar where brandId = ? and masterItemId is not null", this.id);			
			Integer itemsForMasterBrand = dbSupport.getIntegerResult("select count(*) from masterItem where brandId = ?", masterBrandId);				
			
			if(localItemsLinkedToMasterDatabase == null)
				localItemsLinkedToMasterDatabase = 0;
			
			if(itemsForMasterBrand == null)
				itemsForMasterBrand = 0;
			
			missingLocally = itemsForMasterBrand - localItemsLinkedToMasterDatabase;		
		}
	
		
		return missingLocally;
	}

	/**
	 * Keyed by e-commerce site id; loaded once from the local database for this brand.
	 */
	private HashMap<Integer, WooCommerceCategory> wooCommerceCategories = null;	
	
	/**
	 * Returns the current setup or creates the setup and returns it
	 */
	public WooCommerceCategory getWooCommerceProfile(Integer eCommSiteId)
	{
		// A site with no entry gets a new category that is saved at once and cached, so later
		// calls for that site reuse it.
		if(wooCommerceCategories == null)
			wooCommerceCategories = SmokeUtils.getDB().wooCommerceCategoryGet(WooCommerceCategory.TYPE_BRAND, this.id);
		
		if(wooCommerceCategories == null)
			wooCommerceCategories = new HashMap<Integer, WooCommerceCategory>();
			
		WooCommerceCategory wcc = wooCommerceCategories.get(eCommSiteId);
		 
		if(wcc == null)
		{
			wcc = new WooCommerceCategory(null, WooCommerceCategory.TYPE_BRAND, this.id, null, eCommSiteId);
			wcc.updateOrInsert(SmokeUtils.getDB());
			
			wooCommerceCategories.put(wcc.getECommSiteId(), wcc);			
		}
		
		return wcc;
	}
	


	/**
	 * Key of the client property that setToTextBox writes and validate reads on the brand text
	 * field.
	 */
	private static final String CLIENT_PROPERTY_BRAND = "brandId"; 
	
	/**
	 * The property is parsed through toString, so a non-numeric value throws
	 * NumberFormatException. A missing id or Constants.BRAND_UNKNOWN turns the field red and
	 * throws; a valid id resets the background to the default.
	 */
	public static Integer validate(JTextField txtBrand) throws ExceptionSaveProblem
	{
		
		Integer brandId = null;
		Object brand = txtBrand.getClientProperty(CLIENT_PROPERTY_BRAND);
		if(brand != null)
			brandId = Integer.parseInt(brand.toString());
		
		if(brandId == null)
		{
			txtBrand.setBackground(Constants.RED);
			throw new ExceptionSaveProblem("Must select a Brand for this Item.");
		}
		else if(brandId.equals(Constants.BRAND_UNKNOWN))
		{
			txtBrand.setBackground(Constants.RED);
			throw new ExceptionSaveProblem("Must select a Brand for this Item.");			
		}
		else
		{
			txtBrand.setBackground(null);
		}
		
		return brandId;
	}


	/**
	 * Writes name and id onto the field and then validates, so a null brand, or one with a null
	 * id, always ends in ExceptionSaveProblem.
	 */
	public static Integer setToTextBox(JTextField txtBrand, Brand b) throws ExceptionSaveProblem
	{

		Integer brandId = null;
		if(b != null)
		{
			txtBrand.setText(b.getName());
			brandId = b.getId();
			txtBrand.putClientProperty(CLIENT_PROPERTY_BRAND, brandId);
		}
		else
		{
			txtBrand.setText("");
			txtBrand.putClientProperty(CLIENT_PROPERTY_BRAND, null);
		}
		
		return validate(txtBrand);
	}

	/**
	 * Exact-name lookup; if nothing matches, a new active brand with a derived receipt name is
	 * saved and returned.
	 */
	public static Brand getOrCreate(String brandName)
	{
		DatabaseAccessLocal db = SmokeUtils.getDB();
	
		Brand b = db.brandsGetByExactName(brandName);
		if(b == null)
		{
			String receiptName = SmokeUtils.createReceiptName(brandName);
			b = new Brand(null, null, brandName, receiptName, null, null, null, true, null, null);
			b.updateOrInsert(db);
		}
		
		return b;
	}
	
	@Override
	public Collection<Integer> getItemIds()
	{		
		// The default includes inactive items.
		return getItemIds(false);
	}
	
	public Collection<Integer> getItemIds(boolean activeOnly)
	{
		DatabaseAccessLocal db = SmokeUtils.getDB();
		return db.getItemIdsForBrand(this.id, activeOnly);
	}


	/**
	 * Sets only masterBrandId and does not save; the caller must call updateOrInsert. If a link
	 * exists the user must confirm a change; a single name match is offered first, otherwise the
	 * viewer dialog opens with a cleaned search string.
	 */
	public void linkToMasterBrand(HBUser user)
	{
		boolean proceed = true;
		
		if(this.getMasterBrandId() != null)
		{
			proceed = Utils.getUserResponseYesTrueOrNoFalse(SmokeUtils.getActiveWindow(), "Change Master Brand?", "This Brand is already linked to the Master Database Brand.<br><br>Linked to: " + this.getMasterBrand().getBrandName() + "<br><br>Do you want to change it?");						
		}
		
		if(proceed)
		{
			MasterBrand mb = null;
			
			// If exactly one master brand matches the name, offer it directly
			LinkedHashMap<Integer, MasterBrand> brands = SmokeUtils.getDatabaseGlobal().api_masterBrandGetAllX("brandName", this.getName(), false, true);
			if(brands.size() == 1)
			{
				boolean link = Utils.getUserResponseYesTrueOrNoFalse(SmokeUtils.getActiveWindow(), "Set Master Brand?", "One brand was found with a match. Is this it?<br><br>Master Brand: " + brands.values().iterator().next().getBrandName() + "<br><br>Do you want to set it?");
				if(link)
					mb = brands.values().iterator().next();				
			}
			
			if(mb == null)
			{
				String search = this.getName();
				// "Cigars" goes before "Cigar", or "Acme Cigars" would leave "Acme s". Both
				// replacements are case-sensitive.
				search = search.replace("Cigars", "");
				search = search.replace("Cigar", "");
				
				// collapse runs of spaces
				search = search.replace("   ", " ");
				search = search.replace("   ", " ");
				search = search.replace("  ", " ");
				search = search.replace("  ", " ");
				
				// Removes edge spaces left behind, e.g. "Cigars Acme" becomes " Acme" and then
				// "Acme".
				search = search.strip();
				
				DialogMasterDatabaseBrandViewer d = new DialogMasterDatabaseBrandViewer(user, search);
				d.setLocationRelativeTo(SmokeUtils.getActiveWindow());
				d.setVisible(true);
				mb = d.getBrand();
			}
			
			if(mb != null)
			{
				this.setMasterBrandId(mb.getId());
			}			
		}
	}
		
}
