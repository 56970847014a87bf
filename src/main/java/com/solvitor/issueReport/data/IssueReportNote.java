/*
 * Represents one note on an issue report and builds its display text. The author, the author's
 * store, the user type and the issue id all come from the attached IssueReportUserInformation.
 * getV returns null for every index, so notes are not shown as table rows.
 */
package com.solvitor.issueReport.data;

import com.solvitor.smoke.common.Constants;
import com.solvitor.smoke.common.SmokeUtils;
import com.solvitor.smoke.pos.data.misc.Store;
import com.solvitor.smoke.pos.data.user.HBUserGlobal;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBObject;

import java.util.Vector;

import org.joda.time.DateTime;

public class IssueReportNote extends HBObject {
	public static final int MDI_BASIC = IssueReportNote.class.hashCode();
	@Override
	public int getBasicMetaDataIndex(){
		return MDI_BASIC;
	}
	
	private IssueReportUserInformation userInfo = null;
	private DateTime datetime = null;
	private String note = null;
	private boolean readBySupport = false;
	
	public IssueReportNote(Integer id, IssueReportUserInformation userInfo, DateTime datetime, String note, boolean readBySupport){
		super(id);
		this.userInfo = userInfo;
		this.datetime = datetime;
		this.note = note;
		this.readBySupport = readBySupport;
	}
	
	/**
	 * Builds the date and time, a new line, the user type in brackets, the user's name " @ " the
	 * store's name, a new line, and then the note text. When a database lookup returns null, the
	 * text falls back to showing the raw id. The user type must be 0 to 2 to index USER_TYPES.
	 */
	public String getNoteForDisplay(){
		String s = "";
		s += Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format(datetime.getMillis());
		s += "\n[" + IssueReport.USER_TYPES[this.userInfo.getUserType()] + "] ";
		SmokeUtils.getStore();
		Store store = SmokeUtils.getDatabaseSupport().storeGetById(this.userInfo.getStoreId());
		HBUserGlobal user = SmokeUtils.getDatabaseSupport().userGet(this.userInfo.getUser());
		if(user != null){
			s += user.getName();
		}else{
			s += "User Unknown ID=" + this.userInfo.getUser().getId();
		}
		if(store != null){
			s += " @ " + store.getName();
		}else{
			s += " @ Unknown Store ID=" + this.userInfo.getStoreId();
		}
		s += "\n";
		s += note;
		
		return s;
	}
	
	/**
	 * There is no issue id field here; it comes from the attached user information.
	 */
	public int getIssueReportId(){return userInfo.getIssueReportId();}
	public HBUserGlobal getUserCore(){return userInfo.getUser();}
	public DateTime getDatetime(){return datetime;}
	public String getNote(){return note;}
	public boolean isReadBySupport(){return readBySupport;}
	public IssueReportUserInformation getUserInfo(){return this.userInfo;}
	@Override
	public Vector<Object> getV(int vectorToGet) {
		return null;
	}

}
