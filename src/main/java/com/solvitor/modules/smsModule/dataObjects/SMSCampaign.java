/*
 * Models one SMS campaign row in the smscampaign table together with the per-recipient
 * SMSCampaignMessage rows it owns, and describes how campaigns appear in a single-selection table.
 * Saving goes through the inherited updateOrInsert, which relies on getQueryBuilder and
 * getPreparedStatement to bind the five columns. It then stamps the returned id onto each child
 * message and saves that child. getV builds a table row whose last two cells count sent and unsent
 * children, so those counts reflect whatever list was last loaded or set.
 */
package com.solvitor.modules.smsModule.dataObjects;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.modules.smsModule.interfaces.SMSModule;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessConnector;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBResults;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.ListSelectionModel;

import org.joda.time.DateTime;

public class SMSCampaign extends HBObjectDB{

	/**
	 * Filter codes for campaign queries: negative for not yet sent, zero for all, positive for
	 * already sent. None of them is read inside this class.
	 */
	public static int QUERY_FILTER_NOT_YET_SENT		= -1;
	public static int QUERY_FILTER_ALL				= 0;
	public static int QUERY_FILTER_ALREADY_SENT		= 1;
	
	/**
	 * View index taken from the class object's hash code. getMetaData builds columns only when
	 * handed this exact value.
	 */
	public static int MDI_BASIC = SMSCampaign.class.hashCode();
	@Override
    public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}
	private String	name					= null;
	/**
	 * A campaign built with the no-argument constructor keeps CUSTOMERS. getV passes this value to
	 * SMSModule.getMessageServiceByType to show the service name.
	 */
	private String	messageServiceType		= "CUSTOMERS";
	private String	message					= null;
	private DateTime dateTime				= null;
	private String	notes					= null;
	/**
	 * Child messages, one per recipient. The list starts empty, so counting and saving work on a
	 * new campaign. setCampaignMessages swaps in the caller's list by reference.
	 */
	private LinkedList<SMSCampaignMessage> campaignMessages
											= new LinkedList<>();
	public SMSCampaign(Integer id, String name, String messageServiceType, String message, DateTime dateTime, String notes) {
		super(id);
		this.name				= name;
		this.messageServiceType	= messageServiceType;
		this.message			= message;
		this.dateTime			= dateTime;
		this.notes				= notes;
	}
	/**
	 * Passes a null id to the base class, and every other field keeps its default.
	 */
	public SMSCampaign() {
		super(null);
	}
	
	public String						getName(){						return name;}
	public String						getMessageServiceType(){		return messageServiceType;}
	public String						getMessage(){					return message;}
	public void							setName(String									name){this.name=name;}
	public void							setMessageServiceType(String					messageServiceType){this.messageServiceType=messageServiceType;}
	public void							setMessage(String								message){this.message=message;}
	public DateTime						getDateTime(){					return dateTime;}
	public String						getNotes(){						return notes;}
	public void							setDateTime(DateTime							dateTime){this.dateTime=dateTime;}
	public void							setNotes(String									notes){this.notes=notes;}
	public LinkedList<SMSCampaignMessage>getCampaignMessages(){		return campaignMessages;}
	
	public void	setCampaignMessages(LinkedList<SMSCampaignMessage> campaignMessages){
		this.campaignMessages = campaignMessages;
	}
	
	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException{
		PreparedStatement ps = null;
		// 1 = update, 0 = insert
		if(updateOrInsert == 1)
			ps = db.prepareStatement(this.getQueryBuilder().getUpdateStatement());
		else if(updateOrInsert == 0)
			ps = db.prepareStatement(this.getQueryBuilder().getInsertStatement(),Statement.RETURN_GENERATED_KEYS);
		// Parameter order must match the column order in getQueryBuilder: name,
		// messageServiceType, message, dateTime, notes. For an update, the id follows as parameter
		// 6 for the where clause on id.
		int i = 1;
		ps.setString(i++,name);
		ps.setString(i++,messageServiceType);
		ps.setString(i++,message);
		// Bound as a timestamp, so the time of day is kept, whereas SMSCampaignAuto stores only
		// the date.
		Utils.psSetParamAsTimestamp(ps, i++, dateTime);
		ps.setString(i++,notes);
		if(updateOrInsert == 1)
			Utils.psSetParam(ps, i++, getId());
		return ps;
	}
	
	@Override
	public QueryBuilderNew getQueryBuilder() {
		// The order of the columns here fixes the placeholder order used by getPreparedStatement,
		// so adding or reordering a column means changing both methods.
		QueryBuilderNew qb = new QueryBuilderNew("smscampaign");
		qb.addColumn("name");
		qb.addColumn("messageServiceType");
		qb.addColumn("message");
		qb.addColumn("dateTime");
		qb.addColumn("notes");
		qb.setWhereColumn("id");
		return qb;
	}
	
	@Override
	public HBResults updateOrInsert(DatabaseAccessConnector db){
		// The campaign is saved first so that its id is known, and each child then receives that
		// id and is saved in list order. For example, a campaign saved as id 12 with three
		// messages writes all three with campaignMessageId 12.
		HBResults r = super.updateOrInsert(db);
		for(SMSCampaignMessage m : campaignMessages){
			m.setCampaignMessageId(r.getId());
			m.updateOrInsert(db);
		}
		return r;
	}
	
	@Override
	public String toString(){
		return name;
	}
	
	@Override
	public Vector<Object> getV(int vectorToGet) {
		// Cells line up with the getMetaData columns: the campaign itself (shown through toString
		// as its name), the service name, the date, the sent count and the unsent count.
		// vectorToGet is ignored.
		Vector<Object> v = new Vector<Object>();
		v.addElement(this);
		v.addElement(SMSModule.getMessageServiceByType(messageServiceType).toString());
		v.addElement(dateTime);
		v.addElement(getCount(true));
		v.addElement(getCount(false));
		return v;
	}
	
	/**
	 * Counts the children whose sent state equals success, where a message is sent once it has a
	 * messageSID. With 5 messages, 3 of them holding SIDs, true gives 3 and false gives 2.
	 */
	private int getCount(boolean success){
		int count = 0;
		for(SMSCampaignMessage cm : campaignMessages){
			if(success){
				if(cm.isSent())
					count++;
			}
			else{
				if(!cm.isSent())
					count++;
			}
				
		}
		return count;
	}
	
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex){
		// Builds five columns that match getV. Any index other than MDI_BASIC returns null.
		if(metaDataIndex == MDI_BASIC){
			HBTableMetaData data = new HBTableMetaData(user,callback,metaDataIndex);
			HBTableColumn t0 = new HBTableColumn("<html><center>Campaign<br>Name</html>", 			SMSCampaign.class,	null,	2,	200);
			HBTableColumn t1 = new HBTableColumn("<html><center>Message Service</html>",			String.class,		null,	2,	200);
			HBTableColumn t2 = new HBTableColumn("<html><center>Campaign Sent</html>", 				DateTime.class,		70,		0,	200);
			HBTableColumn t3 = new HBTableColumn("<html><center>Accounts<br>Received</html>", 		Integer.class,		null,	0,	200);
			HBTableColumn t4 = new HBTableColumn("<html><center>Accounts<br>Failed</html>", 		Integer.class,		null,	0,	200);
			// Marks the name column as holding the campaign object itself.
			t0.setAsObjectColumn();
			data.addColumn(t0);
			data.addColumn(t1);
			data.addColumn(t2);
			data.addColumn(t3);
			data.addColumn(t4);
			data.setFontSize(12);
			data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			return data;
		}
		return null;
	}

}
