/*
 * Loads the statistic definitions from the global database, feeds each one every stored StoreStats
 * value for its id, then writes one CSV line per definition to a temp file and opens it with the
 * system's default program. All summing happens in the constructor, so print only formats results
 * that are already complete.
 */
package com.solvitor.hellasbae.systemmanager.data.storeStats;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessGlobal;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

public class StoreStatTotals
{
    protected static final Logger LOGGER = LogManager.getLogger();

	public static void main(String... args)
	{
		StoreStatTotals s = new StoreStatTotals();
		s.print();
	}
	
	public static final int	MDI_BASIC				= StoreStatTotals.class.hashCode();
	public static final int	MDI_BASIC_TO_STRING_ONLY	= StoreStatTotals.class.hashCode() + 1;
		
	private DateTime dt = new DateTime();
	/**
	 * Keyed by definition id; as a HashMap, its iteration order, and so the CSV row order, need
	 * not follow the order in which definitions were loaded.
	 */
	private HashMap<Integer, StoreStatDefinition> stats = new HashMap<>();
	
	public StoreStatTotals()
	{
		DatabaseAccessGlobal dbSupport = SmokeUtils.getDatabaseGlobal();
		LinkedHashMap<Integer, StoreStatDefinition> storeStatDefinitions = dbSupport.storeStatDefinitionsGet(true);
		
		for (StoreStatDefinition ssd: storeStatDefinitions.values())
		{
			this.stats.put(ssd.getId(), ssd);
		}
		
		for (Map.Entry<Integer, StoreStatDefinition> e: this.stats.entrySet())
		{
			StoreStatDefinition ssd = e.getValue();
			ArrayList<StoreStats> sss = dbSupport.storeStatGet(ssd.getId());
			for (StoreStats ss: sss)
			{
				ssd.appendValue(ss.getValue());
			}
		}
		LOGGER.info("END OF LIST");
	}
	
	public void addStat(StoreStats ss)
	{
		// An unknown stat key gets a new placeholder definition named <UNKNOWN>, stored under that
		// key so later stats with the same key add to it.
		StoreStatDefinition ssInMap = this.stats.get(ss.getStatKey());
		if (ssInMap == null)
		{
			ssInMap = new StoreStatDefinition(ss.getStatKey());
		}
		
		ssInMap.appendValue(ss.getValue());
		
		this.stats.put(ssInMap.getId(), ssInMap);
	}
	
	public void print()
	{
		String s = "Name,Reporting Stores,Value,Average\r\n";
		
		LOGGER.info(dt);
		
		for (StoreStatDefinition ss: this.stats.values())
		{
            LOGGER.info(ss);
			s = s + ss.getCSV();
		}
		
		File f = new File("./data/temp/reportingToro.csv");
		Utils.writeString(f, s);
		Utils.openAFileWithSystemDefaultProgram(f);
	}
	
}
