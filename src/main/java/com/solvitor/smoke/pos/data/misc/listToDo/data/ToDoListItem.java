package com.solvitor.smoke.pos.data.misc.listToDo.data;

import com.solvitor.listToDo.data.ToDoListPriority;
import com.solvitor.listToDo.data.ToDoNote;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessConnector;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBDateTime;
import com.solvitor.smoke.pos.data.components.HBDouble;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBResults;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.awt.Color;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.ListSelectionModel;

import org.joda.time.DateTime;

public class ToDoListItem extends HBObjectDB
	{

	/***************************************************************************/
	/***************************************************************************/
	

	public static final int MDI_BASIC = ToDoListItem.class.hashCode();
	@Override
	public int getBasicMetaDataIndex()
		{
		return MDI_BASIC;
		}
	/***************************************************************************/

	private int todoListId = -1;
	private int orderInList = -1;
	private String description = "";
	/**
	 * A new item created through the short constructor keeps the time it was constructed as its
	 * creation date.
	 */
	private DateTime dateCreation = new DateTime();
	private DateTime dateToBeCompletedBy = null;
	private DateTime dateCompleted = null;
	private double status = 0.00;
	private int priority = 0;
	/**
	 * Notes are held in memory and saved by updateOrInsert; they are not among the item's table
	 * columns.
	 */
	private LinkedList<ToDoNote> notes = new LinkedList<ToDoNote>();
	/***************************************************************************/

	public ToDoListItem(int todoListId)
		{
		// Passes a null id; every field other than the list id keeps its default, such as an empty
		// description and zero status.
		super(null);
		this.todoListId = todoListId;
		}
	/***************************************************************************/
	public ToDoListItem(Integer id, int todoListId, int orderInList, String description, DateTime dateCreation, DateTime dateToBeCompletedBy, DateTime dateCompleted, double status, int priority)
		{
		super(id);
		this.todoListId = todoListId;
		this.orderInList = orderInList;
		this.description = description;
		this.dateCreation = dateCreation;
		this.dateToBeCompletedBy = dateToBeCompletedBy;
		this.dateCompleted = dateCompleted;
		this.status = status;
		this.priority = priority;
		}
	/***************************************************************************/
	public int getTodoListId()
		{
		return todoListId;
		}
	/***************************************************************************/
	public void setTodoListId(int todoListId)
		{
		this.todoListId = todoListId;
		}
	/***************************************************************************/
	public int getOrderInList()
		{
		return orderInList;
		}
	/***************************************************************************/
	public void setOrderInList(int orderInList)
		{
		this.orderInList = orderInList;
		}
	/***************************************************************************/
	public String getDescription()
		{
		return description;
		}
	/***************************************************************************/
	public void setDescription(String description)
		{
		this.description = description;
		}
	/***************************************************************************/

	public DateTime getDateCreation()
		{
		return dateCreation;
		}

	/***************************************************************************/

	public void setDateCreation(DateTime dateCreation)
		{
		this.dateCreation = dateCreation;
		}

	/***************************************************************************/

	public DateTime getDateToBeCompletedBy()
		{
		return dateToBeCompletedBy;
		}

	/***************************************************************************/

	public void setDateToBeCompletedBy(DateTime dateToBeCompletedBy)
		{
		this.dateToBeCompletedBy = dateToBeCompletedBy;
		}

	/***************************************************************************/
	public DateTime getDateCompleted()
		{
		return dateCompleted;
		}

	/***************************************************************************/
	public void setDateCompleted(DateTime dateCompleted)
		{
		this.dateCompleted = dateCompleted;
		}
	/***************************************************************************/
	public double getStatus()
		{
		return status;
		}

	/***************************************************************************/
	public void setStatus(double status)
		{
		this.status = status;
		}
	/***************************************************************************/
	public int getPriority()
		{
		return priority;
		}

	/***************************************************************************/
	public void setPriority(int priority)
		{
		this.priority = priority;
		}

	/***************************************************************************/
	/***************************************************************************/
	
	@Override
	public String toString()
		{
		// Lets the Item To Do column, which holds the item itself, show its description.
		return description;
		}
	/***************************************************************************/
	/***************************************************************************/
	/***************************************************************************/
	/***************************************************************************/
	
	// due date color thresholds: 5, 4, 3, 2 and 1 days in milliseconds
	private static final Long
		green = 432000000L,
		greenYellow = 345600000L,
		yellow = 259200000L,
		orange = 172800000L,
		orangeRed = 86400000L;

	/**
	 * Text shown in the due-date cell when dateToBeCompletedBy is null, together with the purple
	 * color below.
	 */
	private static final String displayIfNull = "NO DUE DATE";
	private static final Color colorIfNull = Constants.PURPLE;

	/***************************************************************************/
	@Override
	public Vector<Object> getV(int vectorToGet)
		{
		// Element order follows the columns in getMetaData: id, priority, due date, item, percent
		// complete.
		Vector<Object> v = new Vector<Object>();
		
		v.addElement(id);
		v.addElement(ToDoListPriority.getPriorities().get(priority));
		// The thresholds are passed from the one-day value up to the five-day value, followed by
		// the text and color for a missing due date.
		HBDateTime dt = new HBDateTime(	dateToBeCompletedBy,
										72,
										orangeRed,
										orange,
										yellow,
										greenYellow,
										green,
										displayIfNull,
										colorIfNull);
		dt.setCompareToPast();
		v.addElement(dt);
		
		// The item object itself fills the Item To Do column, which shows its description through
		// toString.
		v.addElement(this);
		// Status is wrapped in HBDouble to match the % Complete column class.
		v.addElement(new HBDouble(status));
		
		return v;
		}
	/***************************************************************************/
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex)
		{
		if (metaDataIndex == MDI_BASIC)
			{
			HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
			HBTableColumn t0 = new HBTableColumn("ID",ToDoListItem.class, null, 0, 40);
			HBTableColumn t1 = new HBTableColumn("Priority", ToDoListPriority.class, null, 0, 110);
			HBTableColumn t2 = new HBTableColumn("Date To Be Completed By",HBDateTime.class, 72, 0, 200);
			HBTableColumn t3 = new HBTableColumn("Item To Do",ToDoListItem.class, null, JLabel.LEFT, 500);
			HBTableColumn t4 = new HBTableColumn("% Complete", HBDouble.class, JLabel.LEFT, 0, 60);

			t3.setAsObjectColumn();
			
			data.addColumn(t0);
			data.addColumn(t1);
			data.addColumn(t2);
			data.addColumn(t3);
			data.addColumn(t4);
			
			// Priority, due date and percent cells take their background color from the object in
			// the cell.
			t1.setBackgroundColorForColumnFromObject();
			t2.setBackgroundColorForColumnFromObject();
			t4.setBackgroundColorForColumnFromObject();
			
			data.setFontSize(24);
			data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			return data;
			}
		return null;
		}
	public void setNotes(LinkedList<ToDoNote> notes)
		{
		this.notes = notes;
		}
	public void addNote(ToDoNote toDoNote)
		{
		// Appends to the current notes list, which may be one passed in through setNotes.
		this.notes.add(toDoNote);
		}
	
	public LinkedList<ToDoNote> getNotes()
		{
		return notes;
		}
	
	
	/***************************************************************************/
	/***************************************************************************/
	/***************************************************************************/
	/***************************************************************************/
	/***************************************************************************/
	/***************************************************************************/
	/***************************************************************************/
	/***************************************************************************/
	
	@Override
	public HBResults updateOrInsert(DatabaseAccessConnector db)
		{
		// The superclass save runs first, because its result supplies the id that each note is
		// linked to.
		HBResults hbr = super.updateOrInsert(db);
		for (ToDoNote tdn : getNotes())
			{
			tdn.setToDoListItemId(hbr.getId());
			
			// Only notes without an id are saved here. Notes already stored still get the item id
			// set in memory but are not written again.
			if (tdn.getId() == null)
				{
				tdn.updateOrInsert(db);
				}
			}
		return hbr;
		}
	/***************************************************************************/

	
	@Override
	public QueryBuilderNew getQueryBuilder()
		{
		// The order of these columns fixes the parameter positions bound in getPreparedStatement,
		// so adding a column means adding a bind at the same place.
		QueryBuilderNew qb = new QueryBuilderNew("todolistitem");
		qb.addColumn("todoListId");
		qb.addColumn("orderInList");
		qb.addColumn("description");
		qb.addColumn("dateCreation");
		qb.addColumn("dateToBeCompletedBy");
		qb.addColumn("dateCompleted");
		qb.addColumn("status");
		qb.addColumn("priority");
		qb.setWhereColumn("id");
		return qb;
		}
	/***************************************************************************/
	// updateOrInsert: 1 = update, 0 = insert
	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException
		{
		PreparedStatement ps = null;
		
		if (updateOrInsert == 1)
			{
			ps = db.prepareStatement(getQueryBuilder().getUpdateStatement());
			}
			else if (updateOrInsert == 0)
			{
			ps = db.prepareStatement(getQueryBuilder().getInsertStatement(), Statement.RETURN_GENERATED_KEYS);
			}
		
		// Parameters are bound from 1 in the column order of getQueryBuilder; for example,
		// priority is parameter 8.
		int i = 1;
		
		Utils.psSetParam(ps, i++, todoListId);
		Utils.psSetParam(ps, i++, orderInList);
		Utils.psSetParam(ps, i++, description);
		Utils.psSetParamAsTimestamp(ps, i++, dateCreation);
		Utils.psSetParamAsTimestamp(ps, i++, dateToBeCompletedBy);
		Utils.psSetParamAsTimestamp(ps, i++, dateCompleted);
		Utils.psSetParam(ps, i++, status);
		Utils.psSetParam(ps, i++, priority);
		
		if (updateOrInsert == 1)
			{
			// For updates the id is bound as parameter 9, for the where column set in
			// getQueryBuilder.
			ps.setInt(i++, getId());
			}
		
		return ps;
		}
	public static ToDoListItem createFromResultSet(ResultSet rs) throws SQLException
		{
		// Columns are read by name, so their order in the query does not matter. JDBC getInt and
		// getDouble turn SQL nulls into 0.
		int id = rs.getInt("id");
		int todoListId = rs.getInt("todoListId");
		int orderInList = rs.getInt("orderInList");
		String description = rs.getString("description");
		// Timestamps are converted to DateTime through Utils for all three date columns.
		DateTime dateCreation = Utils.resultSetGetDateTimeFromTimestamp(rs, "dateCreation");
		DateTime dateToBeCompletedBy = Utils.resultSetGetDateTimeFromTimestamp(rs, "dateToBeCompletedBy");
		DateTime dateCompleted = Utils.resultSetGetDateTimeFromTimestamp(rs, "dateCompleted");
		double status = rs.getDouble("status");
		int priority = rs.getInt("priority");
		
		return new ToDoListItem(id,todoListId,orderInList,description,dateCreation,dateToBeCompletedBy,dateCompleted,status,priority);
		}
	/***************************************************************************/
	/***************************************************************************/
	/***************************************************************************/
	
	}
