/*
 * Keeps one image record whose original and transparent file paths point at the shared drive or
 * the local disk, and uploads one of those files as media to the record's online-store site. After
 * an upload it stores the returned media id and a cleaned source URL, then saves the record again.
 * getQueryBuilder and getPreparedStatement describe the same eleven columns in the same order, and
 * createFromResultSet reads them back. getV and getMetaData together define a four-column table
 * row: the record itself, an uploaded flag, and a preview of each image. duplicate copies the
 * record to another site with the upload fields cleared.
 */
package com.solvitor.smoke.pos.data.item;

import com.solvitor.modules.onlineStoreModule.common.ECommSiteFactory;
import com.solvitor.modules.onlineStoreModule.wordpress.WordPressModule;
import com.solvitor.modules.onlineStoreModule.wordpress.data.WPMedia;
import com.solvitor.modules.removeBackgroundModule.RemoveBackgroundCallHB;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.common.tools.ShareDriveFactory;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.io.File;
import java.io.FileNotFoundException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.ListSelectionModel;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class HBWebImage extends HBObjectDB {
	private static final Logger LOGGER = LogManager.getLogger();

	/**
	 * The value comes from a class's identity hash code, so it stays the same only within one run
	 * of the program.
	 */
	public static final int MDI_BASIC = RemoveBackgroundCallHB.class.hashCode();
	
	/**
	 * Values stored in the type column.
	 */
	public static final int TYPE_ITEM = 0;
	public static final int TYPE_BRAND = 1;
	
	/**
	 * Largest edge, in pixels, of the previews that getV builds; larger images are scaled down.
	 */
	public static final int IMAGE_SCALE_SIZE = 200;
	
	private Integer referenceId = null;
	private Integer type = null;
	private String filename = null;
	private Integer eCommSiteId = null;
	/**
	 * Set from the media id after a successful upload, so null means the image is not yet
	 * uploaded; makeBackgroundRed and the uploaded column in getV both read it.
	 */
	private Long wooCommerceId = null;
	/**
	 * Holds the address as returned by the site's cleanAddress, and getUrlWordPressWithWebAddress
	 * expands it back to a full address.
	 */
	private String urlWordPress = null; // provided after successful upload
	private String pathToOriginal = null;
	private String pathToTransparent = null;
	private int displayOrder = 0;
	/**
	 * When true and a transparent path exists, getPathForUpload picks the transparent file over
	 * the original.
	 */
	private boolean useTransparent = true;
	private boolean active = true;
	
	public HBWebImage(Integer id, Integer referenceId, Integer type, String filename, Integer eCommSiteId, Long wooCommerceId, String urlWordPress, String path, String pathTransparent, int displayOrder, boolean useTransparent, boolean active) {
		super(id);
		
		this.referenceId = referenceId;
		this.type = type;
		this.filename = filename;
		this.eCommSiteId = eCommSiteId;
		this.wooCommerceId = wooCommerceId;
		this.urlWordPress = urlWordPress;
		pathToOriginal = path;
		pathToTransparent = pathTransparent;
		this.displayOrder = displayOrder;
		this.useTransparent = useTransparent;
		this.active = active;
	}
	
	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
		// Parameters are bound in the same order as the columns in getQueryBuilder, so adding a
		// column means changing both methods together.
		PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);
		int i = 1;
		
		// In mode 2 no data columns are bound and only the id parameter is set.
		if (updateOrInsert != 2) {
			Utils.psSetParam(ps, i++, referenceId);
			Utils.psSetParam(ps, i++, type);
			Utils.psSetParam(ps, i++, filename);
			Utils.psSetParam(ps, i++, eCommSiteId);
			Utils.psSetParam(ps, i++, wooCommerceId);
			Utils.psSetParam(ps, i++, urlWordPress);
			Utils.psSetParam(ps, i++, pathToOriginal);
			Utils.psSetParam(ps, i++, pathToTransparent);
			Utils.psSetParam(ps, i++, displayOrder);
			Utils.psSetParam(ps, i++, useTransparent);
			Utils.psSetParam(ps, i++, active);
		}
		
		// The id follows the data columns: it is parameter 12 after the eleven columns above, or
		// parameter 1 in mode 2.
		super.setIdToPreparedSet(ps, i++, updateOrInsert);

		return ps;
	}

	@Override
	public QueryBuilderNew getQueryBuilder() {
		QueryBuilderNew qb = new QueryBuilderNew("webimage");
		qb.addColumn("referenceId");
		qb.addColumn("type");
		qb.addColumn("filename");
		qb.addColumn("eCommSiteId");
		qb.addColumn("wooCommerceId");
		qb.addColumn("urlWordPress");
		// The path and pathTransparent columns hold pathToOriginal and pathToTransparent.
		qb.addColumn("path");
		qb.addColumn("pathTransparent");
		qb.addColumn("displayOrder");
		qb.addColumn("useTransparent");
		qb.addColumn("active");
		qb.addWhereColumn("id");
		return qb;
	}

	@Override
	public Vector<Object> getV(int metaDataIndex) {
		Vector<Object> v = new Vector<Object>();
		
		// Cell order must match the columns in getMetaData: the record, the uploaded flag, the
		// original preview, then the transparent preview.
		v.addElement(this);
		// True once wooCommerceId is set.
		v.addElement(!makeBackgroundRed());
		ImageIcon picture = null;
		
		try {
			File fileOriginal = getImageFileOriginal();
			if (fileOriginal != null) {
				picture = new ImageIcon(fileOriginal.getAbsolutePath());
				// Scaling happens only when either edge exceeds 200. An 800x150 image is scaled,
				// and a 200x200 image is kept as it is.
				if (picture.getIconHeight() > IMAGE_SCALE_SIZE || picture.getIconWidth() > IMAGE_SCALE_SIZE) {
					picture = Utils.scaleImage(picture, IMAGE_SCALE_SIZE, IMAGE_SCALE_SIZE, true);						
				}
			} 
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		v.addElement(picture);
		
		ImageIcon pictureTrans = null;
		try {
			File fileTransparent = getImageFileTransparent();
			if (fileTransparent != null) {
				pictureTrans = new ImageIcon(fileTransparent.getAbsolutePath());
				if (pictureTrans.getIconHeight() > IMAGE_SCALE_SIZE || pictureTrans.getIconWidth() > IMAGE_SCALE_SIZE) {
					pictureTrans = Utils.scaleImage(pictureTrans, IMAGE_SCALE_SIZE, IMAGE_SCALE_SIZE, true);						
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		v.addElement(pictureTrans);
		
		return v;
	}

	/**
	 * Returns null when pathToTransparent is null, and throws FileNotFoundException when neither
	 * location holds the file.
	 */
	private File getImageFileTransparent() throws FileNotFoundException {
		return validateAndAppendIfNeeded(pathToTransparent);
	}

	private File getImageFileOriginal() throws FileNotFoundException {
		return validateAndAppendIfNeeded(pathToOriginal);
	}

	// Resolves the path on the shared drive first, then falls back to the local path.
	private File validateAndAppendIfNeeded(String pathPassedIn) throws FileNotFoundException {
		if (pathPassedIn == null) {
			return null;
		}
		
		String error = "Could not find file to upload. Path: " + pathPassedIn;
		
		LOGGER.info("PATH PASSED IN: " + pathPassedIn);
		// The stored path is first resolved against the shared drive, so the same record can work
		// on different machines.
		File f = ShareDriveFactory.getFolder(pathPassedIn);
		LOGGER.info("SHARED PATH FILE: " + f.getAbsolutePath());
		boolean exists = f.exists();
		
		LOGGER.info("  SHARED PATH FILE EXISTS: " + exists);
	
		// Falls back to the path exactly as stored, which is relative to this computer. If it is
		// missing here too, the method throws instead of returning a file.
		if (!exists) {
			LOGGER.info("  ATTEMPTING TO USE PATH ON LOCAL COMPUTER: " + exists);
			f = new File(pathPassedIn);
			LOGGER.info("  NEW FILE: " + f.getAbsolutePath());
			if (!f.exists()) {
				LOGGER.error("  Missing path -> " + pathPassedIn);
				throw new FileNotFoundException(error);
			}
		}
		
		if (f.exists()) {
			LOGGER.info("  FILE TO USE -> " + f.getAbsolutePath());	
		} else {
			LOGGER.error("  NO FILE FOUND! -> " + pathPassedIn + " -> " + f.getAbsolutePath());
		}
		return f;
	}
	
	@Override
	public String toString() {
		// Gives "YES" or "NO" from active. The first table column holds the record itself, so this
		// is the text it shows.
		return BooleanUtils.toStringYesNo(active).toUpperCase();
	}
	
	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}	
	
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
		HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);

		// The first column holds the HBWebImage object itself, as setAsObjectColumn below marks,
		// so the table can reach the record from a row.
		HBTableColumn showColumn = new HBTableColumn("<html><center>Show in<br>Online Store</html>", HBWebImage.class, null, 0, 50);
		HBTableColumn uploadedColumn = new HBTableColumn("<html><center>Successfuly<br>Uploaded</html>", Boolean.class, null, 0, 50);
		HBTableColumn pictureColumn = new HBTableColumn("<html><center>Picture</html>", ImageIcon.class, 7, 0, 150);
		HBTableColumn pictureTransColumn = new HBTableColumn("<html><center>Picture<br>Transparent</html>", ImageIcon.class, 7, 0, 150);

		data.addColumn(showColumn);
		data.addColumn(uploadedColumn);
		data.addColumn(pictureColumn);
		data.addColumn(pictureTransColumn);
		
		showColumn.setAsObjectColumn();
		
		data.setDragAndDropEnabled(true);
		data.setVerticalScrollBarWide();
		// The row size equals IMAGE_SCALE_SIZE, so the scaled previews fit.
		data.setRowSize(200);
		data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		return data;
	}

	/**
	 * Column names must match getQueryBuilder. displayOrder is read as an Integer and unboxed by
	 * the constructor, so that column must not be null.
	 */
	public static HBWebImage createFromResultSet(ResultSet rs) throws SQLException {
		int id = rs.getInt("id");
		Integer referenceId = Utils.resultSetGetInteger(rs, "referenceId");
		Integer type = Utils.resultSetGetInteger(rs, "type");
		String filename = Utils.resultSetGetString(rs, "filename");
		Integer eCommSiteId =  Utils.resultSetGetInteger(rs, "eCommSiteId");
		Long wooCommerceId =  Utils.resultSetGetLong(rs, "wooCommerceId");
		String path = Utils.resultSetGetString(rs, "path");
		String pathTransparent = Utils.resultSetGetString(rs, "pathTransparent");
		String urlWordPress =  Utils.resultSetGetString(rs, "urlWordPress");
		Integer displayOrder =  Utils.resultSetGetInteger(rs, "displayOrder");
		boolean useTransparent =  Utils.resultSetGetBoolean(rs, "useTransparent");
		boolean active =  Utils.resultSetGetBoolean(rs, "active");
			
		return new HBWebImage(id, referenceId, type, filename, eCommSiteId, wooCommerceId, urlWordPress, path, pathTransparent, displayOrder, useTransparent, active);
	}

	public Integer getReferenceId() {
		return referenceId;
	}

	public void setReferenceId(Integer referenceId) {
		this.referenceId = referenceId;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public Long getWooCommerceId() {
		return wooCommerceId;
	}

	public void setWooCommerceId(Long wooCommerceId) {
		this.wooCommerceId = wooCommerceId;
	}

	public void setPath(String pathToOriginal) {
		this.pathToOriginal = pathToOriginal;
	}

	public int getDisplayOrder() {
		return displayOrder;
	}

	public void setDisplayOrder(int displayOrder) {
		this.displayOrder = displayOrder;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}	
	
	/**
	 * Returns null when no upload URL is stored; otherwise the record's site turns the cleaned
	 * address into a full web address.
	 */
	public String getUrlWordPressWithWebAddress() {
		String fullURLWordPress = urlWordPress;
		if (urlWordPress != null) {
			fullURLWordPress = ECommSiteFactory.getECommSiteById(eCommSiteId).getFullWebsiteAddress(urlWordPress);
		}
		return fullURLWordPress;
	}

	public void setUrlWordPress(String urlWordPress) {
		// Cleans the address through the record's site, so eCommSiteId must be set first;
		// setUrlWordPressRaw stores the value unchanged.
		this.urlWordPress = ECommSiteFactory.getECommSiteById(eCommSiteId).cleanAddress(urlWordPress);
	}

	public String getUrlWordPressRaw() {
		return urlWordPress;
	}

	public void setUrlWordPressRaw(String urlWordPress) {
		this.urlWordPress = urlWordPress;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	/**
	 * The transparent file is used only when useTransparent is true and pathToTransparent is set.
	 * For example, useTransparent true with no transparent path falls back to the original. The
	 * file is resolved again on every call.
	 */
	public String getPathForUpload() throws FileNotFoundException {
		File pathForUpload = null;
		if (useTransparent && pathToTransparent != null) {
			pathForUpload = getImageFileTransparent();
		} else {
			pathForUpload = getImageFileOriginal();
		}
	
		String absolutePath = null;
		if (pathForUpload != null) {
			absolutePath = pathForUpload.getAbsolutePath();
		}
		return absolutePath;
	}

	public String getPathTransparent() {
		return pathToTransparent;
	}
	
	public void setPathTransparent(String pathTransparent) {
		this.pathToTransparent = pathTransparent;
	}

	public String getPath() {
		return pathToOriginal;
	}
	
	/**
	 * Shows a wait cursor, sends the chosen file with the caption to the site's media library, and
	 * on success stores the result and saves the record. Returns true only when the site returned
	 * media.
	 */
	public boolean upload(String caption) {
		boolean success = false;
		
		try {
			LOGGER.info("UPLOADING TO WORDPRESS - " + getPathForUpload());
			Utils.setWaitCursor(SmokeUtils.getActiveWindow());
			WordPressModule wpm = new WordPressModule(ECommSiteFactory.getECommSiteById(eCommSiteId));
			WPMedia media = null;
			// Resolves the upload path a second time, after the log line above already resolved
			// it.
			media = wpm.mediaAdd(new File(getPathForUpload()), caption);
			// A null result leaves the record unchanged and unsaved, and the method returns false.
			if (media != null) {
				wooCommerceId = media.getId();
				urlWordPress = media.getSourceUrl();
				// The source URL is stored in its cleaned form, matching what setUrlWordPress
				// would store.
				urlWordPress = ECommSiteFactory.getECommSiteById(eCommSiteId).cleanAddress(urlWordPress);
				LOGGER.info("UPLOADED TO WORDPRESS - " + wooCommerceId);
				// Saving sets wooCommerceId in the database, so the row stops showing as not
				// uploaded.
				updateOrInsert(SmokeUtils.getDB());
				success = true;
			}
		} catch (FileNotFoundException e) {
			Utils.setDefaultCursor(SmokeUtils.getActiveWindow());
			LinkedList<String> linesToPrint = new LinkedList<String>();
			
			linesToPrint.add("Failed to upload image.");
			linesToPrint.add("");
			linesToPrint.add("Image size might too large.");
			linesToPrint.add("");
			linesToPrint.add("File: " + filename);
			linesToPrint.add("");
			linesToPrint.add("Reason: " + e.getMessage());
			
			Utils.writeStringAndOpenFile("Image Upload Failed", linesToPrint);
			
		} 
		// Resets the cursor after success, after a null result and after the caught exception.
		Utils.setDefaultCursor(SmokeUtils.getActiveWindow());
		return success;
	}
	
	@Override
	public boolean makeBackgroundRed() {
		// Marks the row while the image has no media id, which means it is not yet uploaded.
		return wooCommerceId == null;
	}

	public Integer getECommSiteId() {
		return eCommSiteId;
	}	
	
	public HBWebImage duplicate(Integer newECommSiteId) {
		// The copy has a null id, the new site id, and no media id or URL, so it starts as not
		// uploaded on that site while sharing the same files. It is saved right away.
		HBWebImage wi = new HBWebImage(null, referenceId, type, filename, newECommSiteId, null, null, pathToOriginal, pathToTransparent, displayOrder, useTransparent, active);
		wi.updateOrInsert(SmokeUtils.getDB());
		return wi;
	}
}
