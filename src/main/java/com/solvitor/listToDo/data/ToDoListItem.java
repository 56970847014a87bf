package com.solvitor.listToDo.data;

import com.solvitor.Utils;
import com.solvitor.smoke.common.DatabaseAccessConnector;
import com.solvitor.smoke.database.QueryBuilder;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.gui.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBObjectDB;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBResults;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBTableColumn;
import com.solvitor.smoke.pos.gui.helpers.solvitorBAEComponents.HBTableMetaData;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.ListSelectionModel;

import org.joda.time.DateTime;

public class ToDoListItem extends HBObjectDB {
	public static final int MDI_BASIC = ToDoListItem.class.hashCode();
	@Override public int getBasicMetaDataIndex() { return MDI_BASIC; }

	private int todoListId = -1;
	private int orderInList = -1;
	private String description = "";
	private DateTime dateCreation = new DateTime();
	private DateTime dateToBeCompletedBy = null;
	private DateTime dateCompleted = null;
	private double status = 0;
	private int priority = 0;
	private LinkedList<ToDoNote> notes = new LinkedList<>();
	
	/**
	 * For a new item: the id is null, dateCreation is the construction time, and the other fields
	 * keep their defaults, such as orderInList -1 and status 0.
	 */
	public ToDoListItem(int todoListId) {
		super(null);
		this.todoListId = todoListId;
	}

	public ToDoListItem(Integer id, int todoListId, int orderInList, String description, DateTime dateCreation,
			DateTime dateToBeCompletedBy, DateTime dateCompleted, double status, int priority) {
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

	public int getTodoListId() { return todoListId; }
	public void setTodoListId(int todoListId) { this.todoListId = todoListId; }
	public int getOrderInList() { return orderInList; }
	public void setOrderInList(int orderInList) { this.orderInList = orderInList; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public DateTime getDateCreation() { return dateCreation; }
	public void setDateCreation(DateTime dateCreation) { this.dateCreation = dateCreation; }
	public DateTime getDateToBeCompletedBy() { return dateToBeCompletedBy; }
	public void setDateToBeCompletedBy(DateTime dateToBeCompletedBy) { this.dateToBeCompletedBy = dateToBeCompletedBy; }
	public DateTime getDateCompleted() { return dateCompleted; }
	public void setDateCompleted(DateTime dateCompleted) { this.dateCompleted = dateCompleted; }
	public double getStatus() { return status; }
	public void setStatus(double status) { this.status = status; }
	public int getPriority() { return priority; }
	public void setPriority(int priority) { this.priority = priority; }
	@Override public String toString() { return description; }
	
	/**
	 * Values follow getMetaData's column order: the id, the priority object, the due date in epoch
	 * milliseconds or null when unset, the item itself for the object column, and the status. The
	 * priority is looked up by list index, so priority 2 gives the MEDIUM entry.
	 */
	@Override public Vector<Object> getV(int vectorToGet) {
		Vector<Object> v = new Vector<>();
		
		v.addElement(id);
		v.addElement(ToDoListPriority.getPriorities().get(priority));
		if (null != dateToBeCompletedBy) {
			v.addElement(dateToBeCompletedBy.getMillis());
		} else {
			v.addElement(null);
		}
		v.addElement(this);
		v.addElement(status);
		
		return v;
	}
	
	/**
	 * Returns null for any index other than MDI_BASIC. Only the Item To Do column is marked as the
	 * object column, and it holds the item itself.
	 */
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
		if (metaDataIndex == MDI_BASIC) {
			HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
			HBTableColumn idColumn = new HBTableColumn("ID",ToDoListItem.class,null,0,40);
			HBTableColumn priorityColumn = new HBTableColumn("Priority",ToDoListPriority.class,null,2,110);
			HBTableColumn dateColumn = new HBTableColumn("Date To Be Completed By",DateTime.class,70,0,200);
			HBTableColumn itemColumn = new HBTableColumn("Item To Do",ToDoListItem.class,null,2,500);
			HBTableColumn completeColumn = new HBTableColumn("% Complete",Double.class,2,0,60);
			itemColumn.setAsObjectColumn();
			data.addColumn(idColumn);
			data.addColumn(priorityColumn);
			data.addColumn(dateColumn);
			data.addColumn(itemColumn);
			data.addColumn(completeColumn);
			data.setFontSize(12);
			data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			return data;
		}
		return null;
	}

	public void setNotes(LinkedList<ToDoNote> notes) { this.notes = notes; }
	public void addNote(ToDoNote toDoNote) { notes.add(toDoNote); }
	public LinkedList<ToDoNote> getNotes() { return notes; }

	// Sets the saved item's id on its notes and inserts the notes not yet stored.
	@Override public HBResults updateOrInsert(DatabaseAccessConnector db) {
		// The item is stored first so that hbr.getId() holds its id, including a newly generated
		// one, before the notes are linked to it.
		HBResults hbr = super.updateOrInsert(db);
		for (ToDoNote tdn : getNotes()) {
			tdn.setToDoListItemId(hbr.getId());
			// Notes that already have an id are not written again, although their item id is still
			// set in memory.
			if (tdn.getId() == null) {
				tdn.updateOrInsert(db);
			}
		}
		return hbr;
	}

	/**
	 * The column order here must match the parameter order in getPreparedStatement. id is the
	 * where column used by the update statement.
	 */
	@Override public QueryBuilder getQueryBuilder() {
		QueryBuilder qb = new QueryBuilder("todolistitem");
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

	/**
	 * A value of 1 prepares an update, and 0 prepares an insert that returns generated keys. The
	 * eight fields are bound to parameters 1 to 8, with the three dates bound as timestamps, and
	 * an update also binds the id as parameter 9.
	 */
	@Override public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
		PreparedStatement ps = null;
		if (updateOrInsert == 1) {
			ps = db.prepareStatement(getQueryBuilder().getUpdateStatement());
		} else if (updateOrInsert == 0) {
			ps = db.prepareStatement(getQueryBuilder().getInsertStatement(), Statement.RETURN_GENERATED_KEYS);
		}
		int i = 1;
		Utils.psSetParam(ps, i++, todoListId);
		Utils.psSetParam(ps, i++, orderInList);
		Utils.psSetParam(ps, i++, description);
		Utils.psSetParamAsTimestamp(ps, i++, dateCreation);
		Utils.psSetParamAsTimestamp(ps, i++, dateToBeCompletedBy);
		Utils.psSetParamAsTimestamp(ps, i++, dateCompleted);
		Utils.psSetParam(ps, i++, status);
		Utils.psSetParam(ps, i++, priority);
			
		if (updateOrInsert == 1) {
			ps.setInt(i++, getId());
		}			
		
		return ps;
	}
	
}
