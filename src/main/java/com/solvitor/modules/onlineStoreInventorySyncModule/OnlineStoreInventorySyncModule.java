/*
 * Keeps one sync setting (ask first, sync automatically, or off) for each inventory change reason,
 * and stores each setting as an integer property. On the first call to getSyncOption or
 * getOptions, load builds a static map from reason code to option, reading each property. Any
 * property that is missing is written back with the automatic default. updateSetting changes an
 * option, persists its property and puts it back in the map, so it needs load to have run first:
 * until then options is null.
 */
package com.solvitor.modules.onlineStoreInventorySyncModule;

import com.solvitor.smoke.pos.common.exceptions.ExceptionPropertyMissing;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;

import java.util.Collection;
import java.util.HashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class OnlineStoreInventorySyncModule
{  
	private static final Logger LOGGER = LogManager.getLogger();
	
	public final static String LOOKUP_STRING_SYNC_ITEM = "Automatic Background Inventory Sync";
	
	/**
	 * Stays null until load fills it, after which it always holds one entry per index of
	 * SYNC_REASONS.
	 */
	private static HashMap<Integer,OnlineStoreInventorySyncOption> options = null;
	
	/**
	 * The position of each label is the setting value stored for a reason, so it must stay in step
	 * with the SYNC_ON_ASK_FIRST, SYNC_ON_AUTO and SYNC_OFF constants below.
	 */
	public static final String[] SYNC_OPTIONS = {
		"ON - Ask before sync",
		"ON - Sync without asking",
		"OFF"
	};
	public static final int SYNC_ON_ASK_FIRST = 0;
	public static final int SYNC_ON_AUTO = 1;
	public static final int SYNC_OFF = 2;
	
	public static final int SYNC_REASON_UNKNOWN = 0;
	public static final int SYNC_REASON_IN_STORE_TRANSACTION = 1;
	public static final int SYNC_REASON_ITEM_DETAILS = 2;
	public static final int SYNC_REASON_ONLINE_STORE_ORDER = 3;
	public static final int SYNC_REASON_ONLINE_STORE_ITEM_DETAILS = 4;
	public static final int SYNC_REASON_PURCHASE_ORDER = 5;
	public static final int SYNC_REASON_ACCOUNT_HOLD = 6;
	public static final int SYNC_REASON_BATCH_UPDATE = 7;
	public static final int SYNC_REASON_QOH_UPDATE = 8;
	public static final int SYNC_REASON_WHOLESALE_INVOICE = 9;
	public static final int SYNC_REASON_LAYAWAY = 10;
	public static final int SYNC_REASON_TAB = 11;
	/**
	 * The array index is the reason code given by the SYNC_REASON_* constants. Each label also
	 * becomes a property key, so renaming a label moves its stored setting to a new key.
	 */
	public static final String[] SYNC_REASONS = {
		"UNKNOWN",
		"In Store Transaction",
		"Item Details Modified",
		"Online Store Order",
		"Online Store Item Details",
		"Purchase Order",
		"Account Hold",
		"Batch Update",
		"QOH Update",
		"Wholesale Invoice",
		"Layaway",
		"Tab",
	};
	
	/**
	 * All behaviour is static, and the constructor does nothing.
	 */
	public OnlineStoreInventorySyncModule(Float DO_NOT_INSTANTIATE)
	{
		
	}
	
	public static String getSyncReasonPropertyName(int syncReason)
	{
		// Lower-cases the label and replaces spaces with underscores, e.g. reason 8 "QOH Update"
		// gives "sync_reason_qoh_update"; a code outside 0 to 11 throws an array index exception.
		return "sync_reason_" + SYNC_REASONS[syncReason].toLowerCase().replace(" ", "_");
	}
	
	public static int getSyncOption(Integer reasonCode)
	{
		load();
		
		int sync = SYNC_OFF;
		
		// A null code, or one outside the loaded reasons, finds no entry and falls back to
		// SYNC_OFF.
		OnlineStoreInventorySyncOption syncOption =  options.get(reasonCode);
		
		if(syncOption != null)
		{
			sync = syncOption.getSetting();
		}
		
		return sync;
	}

	public static Collection<OnlineStoreInventorySyncOption> getOptions()
	{
		load();
		
		return options.values();
	}
	
	private static void load()
	{
		if(options == null)
		{
			options = new HashMap<Integer,OnlineStoreInventorySyncOption>();
			
			Integer setting;
			String propName;
			for(int i = 0; i < SYNC_REASONS.length; i++)
			{
				propName = getSyncReasonPropertyName(i);
				// An absent property defaults to automatic sync, and the catch below saves that
				// default so later reads find it.
				setting = SYNC_ON_AUTO;
				try {
					setting = SMoKEProperties.getIntegerValue(propName);
				} catch (ExceptionPropertyMissing e) {
					SMoKEProperties.setValue(propName, setting);
				}
				options.put(i, new OnlineStoreInventorySyncOption(i, setting));
			}
		}
	}
	
	public static void updateSetting(OnlineStoreInventorySyncOption o, int setting)
	{
		o.setSetting(setting);
		
		String propName = getSyncReasonPropertyName(o.getTask());
		
		SMoKEProperties.setValue(propName, Integer.valueOf(setting));
		options.put(o.getTask(), o);
		
		LOGGER.info(propName + " = " + setting);
	}
}
