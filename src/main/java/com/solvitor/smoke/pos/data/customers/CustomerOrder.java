/*
 * Represents a customer order as a database row with child order items, as a table row, and as
 * text lines for a receipt. createFromResultSet builds an order from a row plus an item list the
 * caller has already loaded. updateOrInsert saves the order first and then saves each item under
 * the order's id. getPrinterArrayList yields a customer copy on its first call and a staff copy on
 * every later call. It also recomputes total and can set the isMember, isLoyalty and needsIDScan
 * flags, so those getters only reflect work done by an earlier call to it.
 */
package com.solvitor.smoke.pos.data.customers;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessConnector;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.common.exceptions.ExceptionPrinterMissing;
import com.solvitor.smoke.pos.common.printer.ReceiptPrinter;
import com.solvitor.smoke.pos.common.printer.printableObjects.SMoKEPrintableObject;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBResults;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.ListSelectionModel;

import org.joda.time.DateTime;

public class CustomerOrder extends HBObjectDB implements SMoKEPrintableObject {

	private Integer userId = null; //the User placing the Order.
	private String nameForOrder = null; //the name of the Customer placing the Order
	private Integer accountId = null; //optional Account ID
	private DateTime createdOn = null;
	private Integer transactionId = null;
	private Integer status = null; //Order Status

	/**
	 * The constructor replaces this list with the caller's list, and both updateOrInsert and
	 * getPrinterArrayList iterate it, so callers must pass a non-null list.
	 */
	private LinkedList<CustomerOrderItem> items = new LinkedList<>();
	
	/**
	 * getV uses this code to choose the full row layout, and getBasicMetaDataIndex returns it; the
	 * to-string-only code is one above it.
	 */
	public static final int MDI_BASIC = CustomerOrder.class.hashCode();
	public static final int MDI_BASIC_TO_STRING_ONLY = CustomerOrder.class.hashCode() + 1; //only toString is set

	public static final int STATUS_NEW = 0; //newly placed.
	/**
	 * The items argument is stored as given, so the caller and this order share the same list
	 * object.
	 */
	public CustomerOrder(Integer id, Integer userId, String nameForOrder,
			Integer accountId, DateTime createdOn,
			Integer transactionId, Integer status,
			LinkedList<CustomerOrderItem> items) {
		super(id);
		this.userId = userId;
		this.nameForOrder = nameForOrder;
		this.accountId = accountId;
		this.createdOn = createdOn;
		this.transactionId = transactionId;
		this.status = status;
		this.items = items;
	}

	@Override
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
		PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);
		int i = 1;
		if(updateOrInsert != 2) {
			Utils.psSetParam(ps, i++, userId);
			Utils.psSetParam(ps, i++, nameForOrder);
			Utils.psSetParam(ps, i++, accountId);
			Utils.psSetParamAsTimestamp(ps, i++, createdOn);
			Utils.psSetParam(ps, i++, transactionId);
			Utils.psSetParam(ps, i++, status);
		}
		super.setIdToPreparedSet(ps, i++, updateOrInsert);
		
		return ps;
	}
	@Override
	public QueryBuilderNew getQueryBuilder() {
		// Columns are added in the same order that getPreparedStatement binds them, with id as the
		// where column.
		QueryBuilderNew qb = new QueryBuilderNew("customerorder");
		qb.addColumn("userId");
		qb.addColumn("nameForOrder");
		qb.addColumn("accountId");
		qb.addColumn("createdOn");
		qb.addColumn("transactionId");
		qb.addColumn("status");
		qb.addWhereColumn("id");
		return qb;
	}
	@Override
	public Vector<Object> getV(int metaDataTypeCode) {
		Vector<Object> v = new Vector<>();
		if(metaDataTypeCode==MDI_BASIC) {
			v.addElement(this);
			v.addElement(userId);
			v.addElement(accountId);
			v.addElement(createdOn);
			v.addElement(transactionId);
			v.addElement(status);
		}else if(metaDataTypeCode==MDI_BASIC_TO_STRING_ONLY){
			v.addElement(this);
		}
		return v;
	}

	@Override
	public String toString() {
		// Shows the order in the object column as its id, giving "null" while the order has no id.
		return String.valueOf(id);
	}
	
	@Override
	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}

	/**
	 * Builds a single-selection table layout with six columns. Column 0 is typed as CustomerOrder
	 * and marked as an object column, so its cell holds the order itself.
	 */
	public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataTypeCode) {
		HBTableMetaData data = new HBTableMetaData(user, callback, metaDataTypeCode);

		HBTableColumn tc0 = new HBTableColumn("<html><center>&nbsp;<br>Id</html>", CustomerOrder.class, null,0,50 );
		HBTableColumn tc1 = new HBTableColumn("<html><center>userId</html>", Integer.class, null, 0, 50);
		HBTableColumn tc2 = new HBTableColumn("<html><center>accountId</html>", Integer.class, null, 0, 50);
		HBTableColumn tc3 = new HBTableColumn("<html><center>createdOn</html>", DateTime.class, 70, 2, 50);
		HBTableColumn tc4 = new HBTableColumn("<html><center>transactionId</html>", Integer.class, null, 0, 50);
		HBTableColumn tc5 = new HBTableColumn("<html><center>status</html>", Integer.class, null, 0, 50);

		data.addColumn(tc0); data.addColumn(tc1);data.addColumn(tc2);data.addColumn(tc3);data.addColumn(tc4);data.addColumn(tc5);
		tc0.setAsObjectColumn();
		
		data.setFontSize(12);
		data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		return data;
	}

	/**
	 * JDBC getInt turns a SQL NULL id into 0. The other fields go through Utils helpers, and the
	 * items must come from a separate query.
	 */
	public static CustomerOrder createFromResultSet(ResultSet rs, LinkedList<CustomerOrderItem> items) throws SQLException {
		int id = rs.getInt("id");
		Integer userId = Utils.resultSetGetInteger(rs, "userId");
		String nameForOrder = Utils.resultSetGetString(rs, "nameForOrder");
		Integer accountId = Utils.resultSetGetInteger(rs, "accountId");
		DateTime createdOn = Utils.resultSetGetDateTimeFromTimestamp(rs, "createdOn");
		Integer transactionId = Utils.resultSetGetInteger(rs, "transactionId");
		Integer status = Utils.resultSetGetInteger(rs, "status");
		return new CustomerOrder(id, userId, nameForOrder, accountId, createdOn, transactionId, status, items);
	}
	/**
	 * Saves the order and its items before printing, so they are stored even when printX throws
	 * ExceptionPrinterMissing, which is handled here.
	 */
	public void print(DatabaseAccessLocal db, HBUser user) {
		updateOrInsert(db);
		try {
			ReceiptPrinter.printX(this);
		} catch (ExceptionPrinterMissing e) {
			e.handle();
		}
	}
	
	//the first print is the customer copy, later prints are the staff copy
	boolean customerPrinted = false;
	@Override
	public LinkedList<String> getPrinterArrayList() {
		LinkedList<String> lines = new LinkedList<>();
		// Reset so that calling this more than once does not add the same items to total twice.
		total = 0;
		// A null userId, or any value below 0, leaves the generic name in place.
		String userName = "A staff member";
		if(userId!=null && userId>-1)
			userName = SMoKEMetaData.getUserById(userId).getFirstName();
		// customerPrinted is false only until the first customer copy has been built, so each
		// later call takes the staff branch.
		if(!customerPrinted) {
			lines.add(Utils.centerText(44, "CUSTOMER COPY"));
			lines.add("");
			lines.add(Utils.centerText(44, userName+" is grabbing your order!"));
			lines.add("");
			if(id!=null)
				lines.add(Utils.centerText(44, "Order #"+id));
			lines.add("");
			lines.add(Utils.centerText(44, "Customer: "+nameForOrder));
			lines.add("");
			HBAccount account = null;
			// No account id prints the not-a-member banner, and account stays null so the age
			// section below asks for ID.
			if(accountId==null) {
				lines.add(Utils.centerText(44, "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!"));
				lines.add(Utils.centerText(44, "!!!! NOT A MEMBER OF THE LOYALTY PROGRAM !!!"));
				lines.add(Utils.centerText(44, "!!!!       NOT ELIGIBLE FOR POINTS       !!!"));
				lines.add(Utils.centerText(44, "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!"));
				lines.add("");
			} else {
				// A failed lookup prints an error line and leaves account null, so the age section
				// still treats the order as having no account.
				account = SmokeUtils.getDB().accountGetById(accountId);
				if(account!=null) {
					// These flags are only ever set to true, so they keep their values across
					// later calls.
					isLoyalty = true;
					AccountLevel m = account.getAccountLevelObject();
					if(account.isMember()) {
						isMember = true;
						lines.add(Utils.centerText(44, "********************************************"));
						lines.add(Utils.centerText(44, "****               MEMBER                ***"));
						// Four-character borders on each side plus 36 centered characters keep
						// this line at the 44-character width.
						lines.add("****"+Utils.centerText(36, m.getName())+"****");
						lines.add(Utils.centerText(44, "********************************************"));
					} else {
						lines.add(Utils.centerText(44, "DISCOUNT LEVEL:"+m.getName()));
					}
				}else {
					lines.add(Utils.centerText(44, "Failed to Load Account #"+accountId));
				}
				lines.add("");
			}
			for(CustomerOrderItem coi : items) {
				total+=coi.getTotal();
				// The customer copy passes false to getLines, while the staff copy passes true.
				lines.addAll(coi.getLines(false));
				if(null!=coi.getNotes()) {
					String notes = "  "+coi.getNotes();
					// The two-space indent counts toward the limit. A 50-character note becomes 52
					// characters and is passed to stringShorten with 41.
					if(notes.length() >=44) {
						notes = Utils.stringShorten(notes, 41);
					}
					lines.add(notes); //less than 44 characters
				}
				lines.add("");
			}
			lines.add("");
			lines.add("");
			if(account!=null) {
				// A null result means the age check passed. Otherwise the returned lines are
				// printed inside the banner and the ID scan flag is set.
				ArrayList<String> linesAgeGate = account.passesAgeGate();
				if(linesAgeGate==null) {
					lines.add(Utils.centerText(44, "********************************************"));
					lines.add(Utils.centerText(44, "**            BIRTHDAY ON FILE!           **"));
					lines.add(Utils.centerText(44, "********************************************"));
				}else {
					lines.add(Utils.centerText(44, "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!"));
					lines.addAll(linesAgeGate);
					lines.add(Utils.centerText(44, "!!        PLEASE GET YOUR ID READY.       !!"));
					lines.add(Utils.centerText(44, "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!"));
					needsIDScan = true;
				}
			} else {
				lines.add(Utils.centerText(44, "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!"));
				lines.add(Utils.centerText(44, "!!  NO ACCOUNT ATTACHED. NEED BIRTHDAY    !!"));
				lines.add(Utils.centerText(44, "!!        PLEASE GET YOUR ID READY.       !!"));
				lines.add(Utils.centerText(44, "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!"));
				needsIDScan = true;
			}
			// Set only after the whole customer copy is built, so the next call produces the staff
			// copy.
			customerPrinted = true;
		}else {
			// The staff copy adds the order time and the employee name, and its banners tell staff
			// what to do instead of the customer.
			lines.add(Utils.centerText(44, "PLEASE HAND THIS TO A STAFF MEMBER"));
			lines.add("");
			String s = "Customer Order";
			if(id!=null) {
				s+=" #"+id;
			}
			lines.add(Utils.centerText(44, s));
			if(createdOn != null)
				lines.add(Utils.centerText(44, Constants.TIME_FORMAT_FULL_DATE_AND_TIME_HUMAN_READABLE.format(createdOn.getMillis())));
			if(userId!=null)
				lines.add(Utils.centerText(44, "Employee: "+SMoKEMetaData.getUserById(userId).toString()));
			HBAccount account = null;
			lines.add("");
			lines.add(Utils.centerText(44, "Customer: "+nameForOrder));
			if(accountId==null) {
				lines.add(Utils.centerText(44, "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!"));
				lines.add(Utils.centerText(44, "!!!! NOT A MEMBER OF THE LOYALTY PROGRAM !!!"));
				lines.add(Utils.centerText(44, "!!!!      BE SURE TO SIGN THEM UP!       !!!"));
				lines.add(Utils.centerText(44, "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!"));
				lines.add("");
			} else {
				// Same lookup and flag setting as the customer copy, but the member level name is
				// centered across the full 44 characters without side borders.
				account = SmokeUtils.getDB().accountGetById(accountId);
				if(account!=null) {
					isLoyalty = true;
					AccountLevel m = account.getAccountLevelObject();
					if(account.isMember()) {
						isMember = true;
						lines.add(Utils.centerText(44, "********************************************"));
						lines.add(Utils.centerText(44, "****               MEMBER                ***"));
						lines.add(Utils.centerText(44, m.getName()));
						lines.add(Utils.centerText(44, "********************************************"));
					} else {
						lines.add(Utils.centerText(44, "DISCOUNT LEVEL:"+m.getName()));
					}
				} else {
					lines.add(Utils.centerText(44, "Failed to Load Account #"+accountId));
				}
				lines.add("");
			}
			for(CustomerOrderItem coi : items) {
				// total is summed again from the items, so it matches whichever copy was built
				// last.
				total+=coi.getTotal();
				lines.addAll(coi.getLines(true));
				if(null!=coi.getNotes()) {
					String notes = "  "+coi.getNotes();
					if(notes.length() >=44) {
						notes = Utils.stringShorten(notes, 41);
					}
					lines.add(notes); //less than 44 characters
				}
				lines.add("");
			}
			lines.add("");
			lines.add("");
			if(account!=null) {
				// The staff copy uses the same age rule: a null result means the birthday is on
				// file, and anything else sets needsIDScan.
				ArrayList<String> linesAgeGate = account.passesAgeGate();
				if(linesAgeGate==null) {
					lines.add(Utils.centerText(44, "********************************************"));
					lines.add(Utils.centerText(44, "**            BIRTHDAY ON FILE!           **"));
					lines.add(Utils.centerText(44, ""));
					lines.add(Utils.centerText(44, "********************************************"));
				}else {
					lines.add(Utils.centerText(44, "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!"));
					lines.addAll(linesAgeGate);
					lines.add(Utils.centerText(44, "!!        NEED ID FOR TRANSACTION.        !!"));
					lines.add(Utils.centerText(44, "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!"));
					needsIDScan = true;
				}
			} else {
				lines.add(Utils.centerText(44, "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!"));
				lines.add(Utils.centerText(44, "!!  NO ACCOUNT ATTACHED. NEED BIRTHDAY    !!"));
				lines.add(Utils.centerText(44, "!!    HAVE THEM TO GET THEIR ID READY.    !!"));
				lines.add(Utils.centerText(44, "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!"));
				needsIDScan = true;
			}
		}
		return lines;
	}
	/**
	 * Reads a flag that only getPrinterArrayList sets, so it stays false until a copy has been
	 * built for an account that is a member.
	 */
	public boolean isMember() {
		return isMember;
	}
	public boolean isLoyalty() {
		return isLoyalty;
	}
	public boolean needsIDScan() {
		return needsIDScan;
	}
	/**
	 * Shared with the getters above and never reset, so once a printed copy sets one of these it
	 * stays true for this object.
	 */
	boolean isMember = false;
	boolean isLoyalty = false;
	boolean needsIDScan = false;
	
	@Override
	public boolean isOpenTab() {
		return false;
	}

	@Override
	public boolean printStoreLogo() {
		return true;
	}

	@Override
	public boolean isTipReceipt() {
		return false;
	}
	
	/**
	 * Recomputed on every getPrinterArrayList call from item totals, and zero before the first
	 * call.
	 */
	private double total = 0;
	public int getTotalInt() {
		// The cast truncates toward zero, so 12.99 becomes 12.
		return (int)getTotal();
	}
	public double getTotal() {
		return total;
	}

	@Override
	public HBResults updateOrInsert(DatabaseAccessConnector db) {
		// The order must be saved first so its id is known. Each item is then given that id as its
		// parent and saved in list order.
		HBResults hbr = super.updateOrInsert(db);
		for(CustomerOrderItem coi : items) {
			coi.setParentId(hbr.getId());
			coi.updateOrInsert(db);
		}
		return hbr;
	}
}
