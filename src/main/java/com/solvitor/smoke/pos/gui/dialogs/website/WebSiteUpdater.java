/*
 * Copies store information from the point-of-sale data into the website database, and holds
 * routines that rebuild the website's brand and item tables. Constructing a WebSiteUpdater runs
 * the sync with its own website connection: store hours first, then store details, then it logs
 * the elapsed whole seconds. Each step reads from SmokeUtils.getDB(), store metadata or saved
 * properties, and writes through the website connection it is given. The two table-rebuilding
 * routines empty their tables first and then insert rows brand by brand, each brand followed by
 * its items.
 */
package com.solvitor.smoke.pos.gui.dialogs.website;

import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.common.properties.SMoKEProperty;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionPropertyMissing;
import com.solvitor.smoke.pos.common.mailchimp.MailChimpList;
import com.solvitor.smoke.pos.data.item.Brand;
import com.solvitor.smoke.pos.data.item.HBItem;
import com.solvitor.smoke.pos.data.store.Store;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class WebSiteUpdater
{
	/**
	 * Website connection opened when the object is built; the constructor and updateBrands write
	 * through it.
	 */
	private DatabaseAccessLocal db = SmokeUtils.getDatabaseWebsite(true);
	private static final Logger LOGGER = LogManager.getLogger();

	public WebSiteUpdater()
	{
		long start = System.currentTimeMillis();
		try
		{
			// Both calls share one try, so if the hours step throws ExceptionPropertyMissing the
			// details step is skipped; the trace is printed and the completion log still runs.
			updateStoreHours(db);
			updateStoreDetails(db);
		}
		catch (ExceptionPropertyMissing e)
		{
			e.printStackTrace();
		}
		LOGGER.info("DONE UPDATING WEBSITE");
		long end = System.currentTimeMillis();
		// Integer division drops the remainder, so 2500 ms is logged as 2 seconds.
		long diff = (end-start)/1000;
		LOGGER.info(diff + " Seconds");


	}

	public static int insertPicture(String imageName, String text)
	{
		// Stays -1 when insertPicture throws FileNotFoundException, so callers can tell that
		// nothing was inserted.
		int pictureId = -1;
		try
		{
			pictureId = SmokeUtils.getDatabaseWebsite(true).insertPicture(imageName, text);
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		return pictureId;
	}


	private void updateBrands()
	{
		// The three tables are emptied first so a rerun replaces rows instead of adding
		// duplicates.
		db.executeUpdateOrDelete("truncate brand");
		db.executeUpdateOrDelete("truncate brandalias");
		db.executeUpdateOrDelete("truncate item");

		// A brand is uploaded only if its id is in this set as well as in the metadata map below.
		HashSet<Integer> brandsForWebsite = SmokeUtils.getDB().getBrandsWithActiveItems(true);
		HashMap<Integer, Brand> brands = SMoKEMetaData.getBrandsWithActiveItems();

		for (Brand brand : brands.values())
		{
			//only add active brands with Active Items
			if (brandsForWebsite.contains(brand.getId()))
			{
				db.insertBrand(brand.getId(), brand.getName());

				LinkedHashMap<Integer, HBItem> items = brand.getItems(SmokeUtils.getDB(), true);

				//LOG THAT WE HAVE UPLOADED THE BRAND
				LOGGER.info("Uploading Brand - " + brand.getName() + " [" + items.size() + " items]");

				//INSERT EACH ITEM WITH ITS LAST QOH
				for (HBItem item : items.values())
				{
					// Each item is stored with the last quantity on hand recorded in the local
					// database.
					int qoh = SmokeUtils.getDB().itemStatsGetLastQOH(item.getId());
					db.insertItem(item, qoh);
				}
			}
		}
	}

	public static void updateStoreDetails(DatabaseAccessLocal databaseWebsite)
	{

		// Each store field becomes one property in the storeInformation group, keyed by the name
		// the website reads, all with the same trailing arguments.
		Store store = SmokeUtils.getStore();

		new SMoKEProperty("storeInformation", "store_name", store.getName(), "", 0, true).updateOrInsert(databaseWebsite);
		new SMoKEProperty("storeInformation", "store_phone", store.getStorePhoneNumber(), "", 0, true).updateOrInsert(databaseWebsite);
		new SMoKEProperty("storeInformation", "store_email", store.getEmail(), "", 0, true).updateOrInsert(databaseWebsite);
		new SMoKEProperty("storeInformation", "store_website", store.getWebsite(), "", 0, true).updateOrInsert(databaseWebsite);
		new SMoKEProperty("storeInformation", "store_address", store.getStreetAddress(), "", 0, true).updateOrInsert(databaseWebsite);
		new SMoKEProperty("storeInformation", "store_city", store.getCity(), "", 0, true).updateOrInsert(databaseWebsite);
		new SMoKEProperty("storeInformation", "store_state", store.getState(), "", 0, true).updateOrInsert(databaseWebsite);
		new SMoKEProperty("storeInformation", "store_zip", store.getZip(), "", 0, true).updateOrInsert(databaseWebsite);
		new SMoKEProperty("storeInformation", "social_facebook", store.getFacebook(), "", 0, true).updateOrInsert(databaseWebsite);
		new SMoKEProperty("storeInformation", "social_instagram", store.getInstagram(), "", 0, true).updateOrInsert(databaseWebsite);
		new SMoKEProperty("storeInformation", "social_twitter", store.getTwitter(), "", 0, true).updateOrInsert(databaseWebsite);
		new SMoKEProperty("storeInformation", "store_lat", store.getLat(), "", 0, true).updateOrInsert(databaseWebsite);
		new SMoKEProperty("storeInformation", "store_long", store.getLon(), "", 0, true).updateOrInsert(databaseWebsite);

		HashMap<Integer, MailChimpList> lists = SmokeUtils.getDB().mailchimpListGet();
		for(MailChimpList list : lists.values())
		{
			// Only lists typed MASTER are written, all under the same key, so with several the
			// last one in the map's iteration order is written last.
			if (list.getType().equals("MASTER"))
					new SMoKEProperty("mailchimpMasterListId", "mailchimp_list_id", list.getListId(), "", 0, true).updateOrInsert(databaseWebsite);
		}
	}

	public static void updateStoreHours(DatabaseAccessLocal databaseWebsite) throws ExceptionPropertyMissing
	{
		// Seven day names, Sunday to Saturday, which are combined with 0 for the opening tag and 1
		// for the closing tag.
		LinkedList<String> daysOfWeek = new LinkedList<>();
		daysOfWeek.add("sunday");
		daysOfWeek.add("monday");
		daysOfWeek.add("tuesday");
		daysOfWeek.add("wednesday");
		daysOfWeek.add("thursday");
		daysOfWeek.add("friday");
		daysOfWeek.add("saturday");

		for (String dow : daysOfWeek)
		{
			// A missing property throws out of the loop; days already processed stay written and
			// later days are skipped.
			SMoKEProperty open = SMoKEProperties.getProperty(SmokeUtils.buildHoursTag(dow, 0));
			SMoKEProperty closed = SMoKEProperties.getProperty(SmokeUtils.buildHoursTag(dow, 1));
			open.updateOrInsert(databaseWebsite);
			closed.updateOrInsert(databaseWebsite);
		}
	}

	private void old() throws Exception
	{

		// Opens its own connection rather than using the field, and clears the brand, cigar and
		// cigarCountry tables.
		DatabaseAccessLocal db = new DatabaseAccessLocal("hellasbae_website");
		// clean out the tables
		db.executeUpdateOrDelete("delete from brand");
		db.executeUpdateOrDelete("delete from cigar");
		db.executeUpdateOrDelete("delete from cigarCountry");

		HashMap<Integer, Brand> brands = SMoKEMetaData.getBrands();
		SMoKEMetaData.getCountriesInteger();

		// OK, for now fill the tables
		for (Brand brand : brands.values())
		{
			// The id returned for the inserted brand is passed with each of its items.
			int brandId = db.webInsertBrand(brand);

			// order all the cigars in the brand before putting them into the db
			ArrayList<HBItem> cigars = new ArrayList<>();
			cigars.addAll(brand.getItems(SmokeUtils.getDB(), true).values());
			// Items are inserted in HBItem's natural order.
			Collections.sort(cigars);

			for (HBItem cigar : cigars)
			{
				db.webInsertCigar(brandId, cigar);
				// ok now populate ze country table
				for (int country : cigar.getCountry())
				{
					// One row per country code of the item.
					db.webInsertCountry(cigar.getId(), country);
				}
			}
		}
	}

}
