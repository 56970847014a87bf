/*
 * Holds one stored record of a question asked about an account: which question, which user asked
 * it, the outcome and when. The question and result codes are positions in the QUESTIONS and
 * RESULTS label arrays, which toString uses for display. For persistence, getQueryBuilder names
 * the "accountdata" columns, getPreparedStatement binds the fields in that same order, and
 * createFromResultSet rebuilds an object from a row. getV and getMetaData supply a matching table
 * row and header.
 */
package com.solvitor.smoke.pos.data.customers;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.ListSelectionModel;

import org.joda.time.DateTime;

public class AccountData extends HBObjectDB
{
	/**
	 * MDI_BASIC asks getV for the full row; MDI_BASIC_TO_STRING_ONLY asks for the object alone.
	 */
	public final static int MDI_BASIC               				= AccountData.class.hashCode();
	public final static int MDI_BASIC_TO_STRING_ONLY                = AccountData.class.hashCode() + 1;
	
	/**
	 * Each code is an index into QUESTIONS, so adding a question needs a constant and a label at
	 * the same position.
	 */
	public final static int QUESTION_BIRTHDAY						= 0;
	public final static int QUESTION_ANNIVERSARY					= 1;
	public final static int QUESTION_SPOUSE_BIRTHDAY				= 2;
	public final static int QUESTION_MOTHER_FATHER					= 3;
	public final static int QUESTION_WISH_LIST_CONTACTS				= 4;
	public final static int QUESTION_WISH_LIST						= 5;
	public final static int QUESTION_INSTAGRAM						= 6;
	public final static String[] QUESTIONS							= new String[] 
	{
		"Birthday",
		"Anniversary",
		"Spouse Birthday",
		"Mother/Father",
		"Wish List Contacts",
		"Wish List",
		"Instagram"
	};
	
	/**
	 * Each code is an index into RESULTS, read the same way by toString.
	 */
	public final static int RESULT_ASK_LATER						= 0;
	public final static int RESULT_ANSWER_PROVIDED					= 1;
	public final static int RESULT_DONT_ASK_AGAIN					= 2;
	public final static int RESULT_ASK_IN_A_YEAR					= 3;
	public final static String[] RESULTS							= new String[]
	{
		"Ask Later",
		"Answer Provided",
		"Don't Ask Again",
		"Ask in a Year"
	};
	
	private Integer    							questionId  		= null;
	private Integer    							accountId  		= null;
	private Integer            					userId  			= null;
	private Integer            					result    				= null;
	private DateTime                   			ts     				= null;
	
	public AccountData(Integer id, int questionId, int accountId, int userId, int result, DateTime ts)
	{
		// The id goes to HBObjectDB, which binds it in setIdToPreparedSet.
		super(id);

		this.questionId = questionId;
		this.accountId = accountId;
		this.userId = userId;
		this.result = result;
		this.ts = ts;
	}
	
	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException
	{
		PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);
		
		int i = 1;
		
		// When the mode is 2, no field is bound and the id takes index 1. Otherwise the five
		// fields take indexes 1 to 5 and the id takes 6, in the same order as the addColumn calls
		// in getQueryBuilder.
		if (updateOrInsert != 2)
		{
			Utils.psSetParam(ps, i++, this.questionId);
			Utils.psSetParam(ps, i++, this.accountId);
			Utils.psSetParam(ps, i++, this.userId);
			Utils.psSetParam(ps, i++, this.result);
			// Stored as a timestamp and read back by resultSetGetDateTimeFromTimestamp.
			Utils.psSetParamAsTimestamp(ps, i++, this.ts);
		}
		
		super.setIdToPreparedSet(ps, i++, updateOrInsert);
		
		return ps;
	}
	
	@Override
	public QueryBuilderNew getQueryBuilder()
	{
		QueryBuilderNew qb = new QueryBuilderNew("accountdata");
		
		qb.addColumn("questionId");
		qb.addColumn("accountId");
		qb.addColumn("userId");
		qb.addColumn("result");
		qb.addColumn("ts");
		
		// The where column is bound last, after the field values.
		qb.addWhereColumn("id");
		
		return qb;
	}
	
	@Override
	public Vector<Object> getV(int metaDataIndex)
	{
		Vector<Object> v = new Vector<Object>(); 

		// Any other index returns an empty vector.
		if (metaDataIndex == MDI_BASIC)
		{
			v.addElement(this);
			v.addElement(this.questionId);
			v.addElement(this.accountId);
			v.addElement(this.userId);
			v.addElement(this.result);
			v.addElement(this.ts);
		}
		else if (metaDataIndex == MDI_BASIC_TO_STRING_ONLY)
		{
			v.addElement(this);
		}
		
		return v;
	}

	@Override
	public String toString()
	{
		// For example, question 0 with result 1 gives "Birthday -> Answer Provided".
		return QUESTIONS[questionId.intValue()] + " -> " + RESULTS[result.intValue()];
	}
	

	@Override
	public int getBasicMetaDataIndex()
	{
		return MDI_BASIC;
	}
	


	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex)
	{
		HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
		
		// The columns follow the MDI_BASIC vector order, with the object itself in the first cell.
		HBTableColumn tc0 = new HBTableColumn("<html><center>&nbsp;<br>Id</html>", AccountData.class, null, 0, 50);
		HBTableColumn tc1 = new HBTableColumn("<html><center>questionId</html>", Integer.class, null, 0, 50);
		HBTableColumn tc2 = new HBTableColumn("<html><center>accountId</html>", Integer.class, null, 0, 50);
		HBTableColumn tc3 = new HBTableColumn("<html><center>userId</html>", Integer.class, null, 0, 50);
		HBTableColumn tc4 = new HBTableColumn("<html><center>result</html>", Integer.class, null, 0, 50);
		HBTableColumn tc5 = new HBTableColumn("<html><center>ts</html>", DateTime.class, 70, 2, 50);
		
		data.addColumn(tc0);		
		data.addColumn(tc1);
		data.addColumn(tc2);
		data.addColumn(tc3);
		data.addColumn(tc4);
		data.addColumn(tc5);
		
		tc0.setAsObjectColumn();

		data.setFontSize(12);
		data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		return data;
	}
	
	public static AccountData createFromResultSet(ResultSet rs) throws SQLException
	{
		// The column names must match those declared in getQueryBuilder; the id is read with
		// getInt, so a SQL NULL becomes 0.
		int id = rs.getInt("id");
		Integer questionId = Utils.resultSetGetInteger(rs, "questionId");
		Integer accountId = Utils.resultSetGetInteger(rs, "accountId");
		Integer userId = Utils.resultSetGetInteger(rs, "userId");
		Integer result = Utils.resultSetGetInteger(rs, "result");
		DateTime ts = Utils.resultSetGetDateTimeFromTimestamp(rs, "ts");
		
		return new AccountData(id, questionId, accountId, userId, result, ts);
	}

	public Integer getQuestionId()
	{
		return questionId;
	}

	public void setQuestionId(Integer questionId)
	{
		this.questionId = questionId;
	}

	public void setAccountId(Integer accountId)
	{
		this.accountId = accountId;
	}

	public void setUserId(Integer userId)
	{
		this.userId = userId;
	}

	public void setResult(Integer result)
	{
		this.result = result;
	}

	public void setTs(DateTime ts)
	{
		this.ts = ts;
	}

	public Integer getAccountId()
	{
		return accountId;
	}

	public Integer getUserId()
	{
		return userId;
	}

	public Integer getResult()
	{
		return result;
	}

	public DateTime getTs()
	{
		return ts;
	}

	
}
