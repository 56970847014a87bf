/*
 * Pairs an access function id with an access level id and displays the pair as a one-column table
 * row showing the function's name. Both the AccessFunction and the AccessLevel objects are fetched
 * lazily on first request: the function comes from the database, and the level comes from
 * SystemAccess's access level map. Either object can also be supplied directly through the
 * constructor or a setter.
 */
package com.solvitor.smoke.pos.data.user.access;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObject;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.util.Vector;

public class AccessFunctionRestrictedAutoProvideAdminCode extends HBObject
{
	public static final int MDI_BASIC = AccessFunctionRestrictedAutoProvideAdminCode.class.hashCode();
	@Override
	public int getBasicMetaDataIndex()
	{
		return MDI_BASIC;
	}

	private Integer accessFunctionId = null;
	private Integer accessLevelId = null;
	private AccessFunction accessFunction = null;
	private AccessLevel accessLevel = null;
	
	public AccessFunctionRestrictedAutoProvideAdminCode(Integer accessFunctionId, Integer accessLevelId, AccessFunction accessFunction, AccessLevel accessLevel)
	{
		this.accessFunctionId = accessFunctionId;
		this.accessLevelId = accessLevelId;
		this.accessFunction = accessFunction;
		this.accessLevel = accessLevel;
	}
	
	public Integer getAccessFunctionId()
	{
		return accessFunctionId;
	}

	public void setAccessFunctionId(Integer accessFunctionId)
	{
		this.accessFunctionId = accessFunctionId;
	}

	public Integer getAccessLevelId()
	{
		return accessLevelId;
	}

	public void setAccessLevelId(Integer accessLevelId)
	{
		this.accessLevelId = accessLevelId;
	}

	public AccessFunction getAccessFunction()
	{
		// The lookup runs on every call that finds the field null, including when accessFunctionId
		// is null or the database returns nothing, so a missing function is queried again each
		// time.
		if (accessFunction == null)
		{
			// lazy retrieve
			accessFunction = SmokeUtils.getDB().accessFunctionGet(accessFunctionId);
		}
		return accessFunction;
	}

	public void setAccessFunction(AccessFunction accessFunction)
	{
		this.accessFunction = accessFunction;
	}

	public AccessLevel getAccessLevel()
	{
		// Unlike getAccessFunction, this skips the lookup while accessLevelId is null and then
		// returns null. A level id that is absent from SystemAccess also leaves the field null, so
		// the lookup repeats on the next call.
		if (accessLevel == null && accessLevelId != null)
		{
			// lazy retrieve
			accessLevel = SystemAccess.getAccessLevels().get(accessLevelId);
		}
		return accessLevel;
	}

	public void setAccessLevel(AccessLevel accessLevel)
	{
		this.accessLevel = accessLevel;
	}
	

	@Override
    public String toString()
    {
	    // Triggers the lazy database lookup, so a function that cannot be found makes toString
	    // fail.
	    return getAccessFunction().getName();
    }
	
	@Override
	public String getToolTip() 
	{	
		return String.valueOf(this.id);
	}

	@Override
	public Vector<Object> getV(int vectorToGet)
	{
		Vector<Object>v = new Vector<Object>();
		// Any other index yields an empty row.
		if (vectorToGet == MDI_BASIC)
		{
			v.addElement(this);
		}
		return v;
	}
	
	/**
	 * The userToShow argument is not used here; only MDI_BASIC produces metadata.
	 */
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex, HBUser userToShow)
	{
		if (metaDataIndex == MDI_BASIC)
		{
			HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
			HBTableColumn t0 = new HBTableColumn("Function Name", AccessFunctionRestrictedAutoProvideAdminCode.class, null, null, null);
			t0.setAsObjectColumn();
			data.addColumn(t0);
			data.setFontSize(12);
			return data;
		}
		else
		{
			return null;
		}
	}

}
