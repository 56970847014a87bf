/*
 * Wraps an order mode for display and records which of its reorder groups 1 to 3 uses a given
 * parameters id. The constructor checks the groups in order and keeps only the first match, as a
 * label such as " GROUP 2". getV supplies the object and that label as two cells, matching the two
 * columns built by getMetaData. The object extends HBObject rather than HBObjectDB and has no
 * query or statement code.
 */
package com.solvitor.smoke.pos.data.inventory;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.util.Vector;

import javax.swing.ListSelectionModel;

public class CompanyAnalyticOrderModeWithImpactedGroup extends HBObject
{
	public static final int MDI_BASIC = CompanyAnalyticOrderModeWithImpactedGroup.class.hashCode();
	
	private CompanyAnalyticOrderMode companyAnalyticOrderMode = null;
	private String reorderGroupImpacted = null;

	public CompanyAnalyticOrderModeWithImpactedGroup(
		CompanyAnalyticOrderMode companyAnalyticOrderMode,
		int impactedParam)
	{
		this.companyAnalyticOrderMode = companyAnalyticOrderMode;
		reorderGroupImpacted = "";
		
		// Every group checked must return a parameters object with a non-null id, or this line
		// throws. The else-if chain records only the first matching group: if groups 2 and 3 both
		// match, only group 2 is named.
		if(companyAnalyticOrderMode.getCompanyAnalyticParametersObject(1).getId().equals(impactedParam))
			reorderGroupImpacted += " GROUP 1 |";
		else if(companyAnalyticOrderMode.getCompanyAnalyticParametersObject(2).getId().equals(impactedParam))
			reorderGroupImpacted += " GROUP 2 |";
		else if(companyAnalyticOrderMode.getCompanyAnalyticParametersObject(3).getId().equals(impactedParam))
			reorderGroupImpacted += " GROUP 3 |";
		
		// Cuts the last two characters from the label. For example, " GROUP 2 |" becomes " GROUP
		// 2".
		reorderGroupImpacted = Utils.stringRemoveCharactersFromEnd(reorderGroupImpacted, 2);
	}

	@Override
	public Vector<Object> getV(int metaDataIndex)
	{
		Vector<Object> v = new Vector<Object>();
		if(metaDataIndex == MDI_BASIC)
		{
			v.addElement(this);
			v.addElement(reorderGroupImpacted);
		}
		return v;
	}
	
	public String toString()
	{
		// The Mode column shows this object, so its text is the wrapped order mode's name.
		return companyAnalyticOrderMode.getName();
	}

	public int getBasicMetaDataIndex()
	{
		return MDI_BASIC;
	}

	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex)
	{
		HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);

		// Column 0 holds the wrapper object. Its displayed text comes from toString.
		HBTableColumn tc0 = new HBTableColumn("<html><center>Mode</html>",
			CompanyAnalyticOrderModeWithImpactedGroup.class, null, 2, 500);
		HBTableColumn tc1 = new HBTableColumn("<html><center>Group</html>", 
			String.class, null, 0, 220);

		data.addColumn(tc0);
		data.addColumn(tc1);

		// The Mode column holds this object for row selection; the Group cell value is the
		// reorderGroupImpacted string from getV.
		tc0.setAsObjectColumn();
		
		data.setFontSize(12);
		data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		return data;
	}

	public boolean makeBackgroundGray()
	{
		// This row is never saved, so its id stays null and the row is not gray.
		return id != null && id < 0;
	}
}
