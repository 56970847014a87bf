/*
 * Collects the suggested values for one master-item field, groups them by distinct value, and
 * decides whether the most-suggested value should replace the item's current one. The constructor
 * stores the container and a field index, then calls process(), which first seeds one typed map
 * with the item's current value and then merges every suggestion for that field into the entry
 * keyed by its value. The field index picks both the getter read in process() and the map read
 * back by getSuggestions(), so those two index tables must stay in step. process(dbSupport, ...)
 * takes the entry with the most suggestions and, if it passes the store-count thresholds, writes
 * it through the container.
 */
package com.solvitor.smoke.pos.masterDatabase.data;

import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessGlobal;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Vector;

import javax.swing.ListSelectionModel;

public class MasterItemSuggestionValidatorChooser extends HBObject
{
/**
 * fieldToProcess is an index from 0 to 9 that selects which master-item value is compared and
 * which of the four typed maps holds the grouped suggestions.
 */
public MasterItemSuggestionValidatorChooser(MasterItemSuggestionContainerForMasterItem masterItemSuggestionContainer, int fieldToProcess)
{
	super(null);
	this.masterItemSuggestionContainer = masterItemSuggestionContainer;
	this.fieldToProcess = fieldToProcess;
	
	// Java runs the field initializers right after super(null) and before this body, so the null
	// defaults do not overwrite the values assigned above, and the maps already exist when
	// process() fills them. Every getter below relies on this call having run.
	process();
}

@Override
public String toString()
{
	return String.valueOf(id);
}

//////////////////////////////
///includes for table viewer//
public static final int MDI_BASIC = MasterItemSuggestionValidatorChooser.class.hashCode();
/**
 * Both indices come from the class identity hash, so their values are only comparable within one
 * JVM run; the second is simply one more than the first.
 */
public static final int MDI_BASIC_TO_STRING_ONLY = MasterItemSuggestionValidatorChooser.class.hashCode() + 1;

@Override
public int getBasicMetaDataIndex() { return MDI_BASIC; }

/**
 * Builds single-selection table metadata with four columns at font size 12, where the first column
 * is typed as this class.
 */
public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex)
{
	HBTableMetaData data	= new HBTableMetaData(user, callback, metaDataIndex);
	
	HBTableColumn tc0 = new HBTableColumn("<html><center>Master Item<br>Id</html>", 	MasterItemSuggestionValidatorChooser.class, null,	0,	50);
	HBTableColumn tc1 = new HBTableColumn("<html><center>Brand<br>Name</html>", 		String.class, 								null,	2,	200);
	HBTableColumn tc2 = new HBTableColumn("<html><center>Item<br>Name</html>", 			String.class, 								null,	2,	200);
	HBTableColumn tc3 = new HBTableColumn("<html><center>Suggestions</html>", 			Integer.class, 								null,	0,	50);

	data.addColumn(tc0);
	data.addColumn(tc1);
	data.addColumn(tc2);
	data.addColumn(tc3);
	
	tc0.setAsObjectColumn();
	
	data.setFontSize(12);
	
	data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	return data;
}

@Override
public Vector<Object> getV(int metaDataIndex)
{
	Vector<Object> v = new Vector<Object>();
	// Every index gets the same one-element row holding this object.
	v.add(this);
	return v;
}
////////////////////////

private MasterItemSuggestionContainerForMasterItem masterItemSuggestionContainer	= null;
private Integer fieldToProcess = null;

/**
 * The item's current value is always put in first, so in the insertion-ordered map it is the first
 * entry that later loops visit. A suggestion with the same value then joins that entry instead of
 * making a new one.
 */
private void process()
{
	if (fieldToProcess == 0)
	{
		String o = masterItemSuggestionContainer.getMasterItem().getName();
		MasterItemFieldSuggestions mifs = new MasterItemFieldSuggestions(o);
		// Marks this entry, so process(dbSupport, ...) can use isCurrentValue() to tell that the
		// winner already matches the stored value.
		mifs.setCurrentValue();
		strings.put(mifs.getS(), mifs);
		processStrings();
	}
	else if (fieldToProcess == 1)
	{
		Integer o = masterItemSuggestionContainer.getMasterItem().getBrandId();
		MasterItemFieldSuggestions mifs = new MasterItemFieldSuggestions(o);
		mifs.setCurrentValue();
		integers.put(mifs.getI(), mifs);
		processIntegers();
	}
	else if (fieldToProcess == 2)
	{
		Integer o = masterItemSuggestionContainer.getMasterItem().getItemsPerSku();
		MasterItemFieldSuggestions mifs = new MasterItemFieldSuggestions(o);
		mifs.setCurrentValue();
		integers.put(mifs.getI(), mifs);
		processIntegers();
	}
	else if (fieldToProcess == 3)
	{
		Double o = masterItemSuggestionContainer.getMasterItem().getItemCost();
		MasterItemFieldSuggestions mifs = new MasterItemFieldSuggestions(o);
		mifs.setCurrentValue();
		doubles.put(mifs.getD(), mifs);
		processDoubles();
	}
	else if (fieldToProcess == 4)
	{
		Double o = masterItemSuggestionContainer.getMasterItem().getMarkupToMSRP();
		MasterItemFieldSuggestions mifs = new MasterItemFieldSuggestions(o);
		mifs.setCurrentValue();
		doubles.put(mifs.getD(), mifs);
		processDoubles();
	}
	else if (fieldToProcess == 5)
	{
		String o = masterItemSuggestionContainer.getMasterItem().getManfSku();
		MasterItemFieldSuggestions mifs = new MasterItemFieldSuggestions(o);
		mifs.setCurrentValue();
		strings.put(mifs.getS(), mifs);
		processStrings();
	}
	else if (fieldToProcess == 6)
	{
		Long o = masterItemSuggestionContainer.getMasterItem().getManfBarcode();
		MasterItemFieldSuggestions mifs = new MasterItemFieldSuggestions(o);
		mifs.setCurrentValue();
		longs.put(mifs.getL(), mifs);
		processLongs();
	}
	else if (fieldToProcess == 7)
	{
		Long o = masterItemSuggestionContainer.getMasterItem().getManfBarcodeSingle();
		MasterItemFieldSuggestions mifs = new MasterItemFieldSuggestions(o);
		mifs.setCurrentValue();
		longs.put(mifs.getL(), mifs);
		processLongs();
	}
	else if (fieldToProcess == 8)
	{
		Integer o = masterItemSuggestionContainer.getMasterItem().getManfItemsPerSkuX();
		MasterItemFieldSuggestions mifs = new MasterItemFieldSuggestions(o);
		mifs.setCurrentValue();
		integers.put(mifs.getI(), mifs);
		processIntegers();
	}
	else if (fieldToProcess == 9)
	{
		Long o = masterItemSuggestionContainer.getMasterItem().getManfBarcodeX();
		MasterItemFieldSuggestions mifs = new MasterItemFieldSuggestions(o);
		mifs.setCurrentValue();
		longs.put(mifs.getL(), mifs);
		processLongs();
	}
}

private void processLongs()
{
	// The container keys its suggestions by field index. A null result means nobody suggested
	// anything for this field, and the map then keeps only the seeded current value.
	HashMap<Integer, MasterItemSuggestion> suggForKey = masterItemSuggestionContainer.getSuggestions().get(fieldToProcess);
	
	if (suggForKey != null)
	{
		Collection<MasterItemSuggestion> suggs = suggForKey.values();
		
		for (MasterItemSuggestion mis : suggs)
		{
			// Suggestions are merged by equal value. For example, three suggestions "A", "A" and
			// "B" on top of current value "C" give the entries C, A with two suggestions, and B
			// with one.
			MasterItemFieldSuggestions mifs = longs.get(mis.getValueLong());
			if (mifs == null)
				mifs = new MasterItemFieldSuggestions(mis.getValueLong());
			mifs.add(mis);
			longs.put(mis.getValueLong(), mifs);
		}
	}
}

private void processIntegers()
{
	HashMap<Integer, MasterItemSuggestion> suggForKey = masterItemSuggestionContainer.getSuggestions().get(fieldToProcess);
	
	if (suggForKey != null)
	{
		Collection<MasterItemSuggestion> suggs = suggForKey.values();
		
		for (MasterItemSuggestion mis : suggs)
		{
			MasterItemFieldSuggestions mifs = integers.get(mis.getValueInteger());
			if (mifs == null)
				mifs = new MasterItemFieldSuggestions(mis.getValueInteger());
			mifs.add(mis);
			integers.put(mis.getValueInteger(), mifs);
		}
	}
}

private void processStrings()
{
	HashMap<Integer, MasterItemSuggestion> suggForKey = masterItemSuggestionContainer.getSuggestions().get(fieldToProcess);
	
	if (suggForKey != null)
	{
		Collection<MasterItemSuggestion> suggs = suggForKey.values();
		
		for (MasterItemSuggestion mis : suggs)
		{
			MasterItemFieldSuggestions mifs = strings.get(mis.getValueString());
			if (mifs == null)
				mifs = new MasterItemFieldSuggestions(mis.getValueString());
			mifs.add(mis);
			strings.put(mis.getValueString(), mifs);
		}
	}
}

private void processDoubles()
{
	HashMap<Integer, MasterItemSuggestion> suggForKey = masterItemSuggestionContainer.getSuggestions().get(fieldToProcess);
	
	if (suggForKey != null)
	{
		Collection<MasterItemSuggestion> suggs = suggForKey.values();
		
		for (MasterItemSuggestion mis : suggs)
		{
			// Double keys compare with Double.equals, so values that differ only in their last
			// bits, such as results of separate arithmetic, end up as separate entries.
			MasterItemFieldSuggestions mifs = doubles.get(mis.getValueDouble());
			if (mifs == null)
				mifs = new MasterItemFieldSuggestions(mis.getValueDouble());
			mifs.add(mis);
			doubles.put(mis.getValueDouble(), mifs);
		}
	}
}

/**
 * One map per value type, each keyed by the suggested value. Only the map chosen by fieldToProcess
 * is ever filled.
 */
private LinkedHashMap<String, MasterItemFieldSuggestions> strings = new LinkedHashMap<String, MasterItemFieldSuggestions>();
private LinkedHashMap<Integer, MasterItemFieldSuggestions> integers = new LinkedHashMap<Integer, MasterItemFieldSuggestions>();
private LinkedHashMap<Double, MasterItemFieldSuggestions> doubles = new LinkedHashMap<Double, MasterItemFieldSuggestions>();
private LinkedHashMap<Long, MasterItemFieldSuggestions> longs = new LinkedHashMap<Long, MasterItemFieldSuggestions>();

/**
 * Uses the same index-to-type table as process(). For example, 3 and 4 are doubles, and 6, 7 and 9
 * are longs. Any other index returns null.
 */
public Collection<MasterItemFieldSuggestions> getSuggestions()
{
	if (fieldToProcess == 0) return strings.values();
	else if (fieldToProcess == 1) return integers.values();
	else if (fieldToProcess == 2) return integers.values();
	else if (fieldToProcess == 3) return doubles.values();
	else if (fieldToProcess == 4) return doubles.values();
	else if (fieldToProcess == 5) return strings.values();
	else if (fieldToProcess == 6) return longs.values();
	else if (fieldToProcess == 7) return longs.values();
	else if (fieldToProcess == 8) return integers.values();
	else if (fieldToProcess == 9) return longs.values();
	else
		return null;
}

/**
 * The comparison is strictly greater-than, so on a tie the first entry visited wins. The seeded
 * current value comes first, so it beats any tied suggestion. Among other tied entries, the winner
 * depends on the container's HashMap iteration order.
 */
public MasterItemFieldSuggestions getMostInCommonSuggestion()
{
	MasterItemFieldSuggestions mostInCommonSuggestion = null; 
	
	Collection<MasterItemFieldSuggestions> suggestions = getSuggestions();
	
	int most = 0;
	for (MasterItemFieldSuggestions mifs : suggestions)
	{
		if (mifs.toString() != null)
			if (mifs.getSuggestionCount() > most)
			{
				mostInCommonSuggestion = mifs;
				most = mifs.getSuggestionCount();
			}
	}
	return mostInCommonSuggestion;
}

/**
 * Counts distinct values, meaning entries whose toString is not null, rather than individual
 * suggestions. In the A/A/B/C example this gives at most 3.
 */
public int getSuggestionCount()
{
	Collection<MasterItemFieldSuggestions> suggestions = getSuggestions();
	
	int i = 0;
	for (MasterItemFieldSuggestions mifs : suggestions)
		if (mifs.toString() != null)
			i++;
	return i;
}

/**
 * When the best entry already holds the current value, the method returns true at once, without
 * logging and without writing.
 */
public boolean process(DatabaseAccessGlobal dbSupport, int key, int storesToAgreeWithBestSuggestion, int storesToAgreeIfOnlySuggestion)
{
	boolean success = false;
	
	MasterItemFieldSuggestions mifsBest = getMostInCommonSuggestion();
	String s = "";
	if (mifsBest != null)
	{
		int suggestionCount = getSuggestionCount();
		
		if (mifsBest.isCurrentValue())
		{
			s = "BEST SUGGESTION IS ALREADY THE CURRENT VALUE.";
			return true;
		}
		else
		{
			// With storesToAgreeWithBestSuggestion 3, a winner backed by 2 stores is rejected. If
			// it is the only counted entry and storesToAgreeIfOnlySuggestion is 2, the second
			// branch still writes it and success becomes true.
			if (mifsBest.getSuggestionCount() >= storesToAgreeWithBestSuggestion)
			{
				s = "NOT CURRENT VALUE, BUT " + mifsBest.getSuggestionCount() + " STORE THINK THIS IS RIGHT!";
				masterItemSuggestionContainer.setFieldSuggestion(dbSupport, key, mifsBest);
				success = true;
			}
			else if ((suggestionCount == 1) && (mifsBest.getSuggestionCount() >= storesToAgreeIfOnlySuggestion))
			{
				s = "NOT CURRENT VALUE, BUT " + mifsBest.getSuggestionCount() + " STORE THINK THIS IS RIGHT, AND IT IS THE ONLY SUGGESTION! " + storesToAgreeIfOnlySuggestion + " STORES NEEDED.";
				masterItemSuggestionContainer.setFieldSuggestion(dbSupport, key, mifsBest);
				success = true;
			}
			else
				s = "ONLY " + mifsBest.getSuggestionCount() + " STORES THINK THIS IS RIGHT! NOT APPLYING";
		}
	}
	else
		s = "COULD NOT FIND ANY SUGGESTIONS AT ALL?!";
	
	LOGGER.info(s);
	
	return success;
}

}
