/*
 * Holds one SMS message stored in the sms table, with Twilio message status names and a direction
 * flag. The incoming flag decides which of the to and from numbers is the customer and which is
 * the store. It also shapes error handling: incoming messages never keep an error code or message,
 * and they default to the RECEIVED status. getQueryBuilder and getPreparedStatement give the
 * columns and bindings for insert and update, createFromFromResultSet rebuilds an instance from a
 * row, and getMetaData with getV lay it out as a six-column sortable table. Status changes made
 * through setStatus or updateMessage write the row immediately.
 */
package com.solvitor.modules.smsModule.data;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessLocal;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.common.tools.KeyValuePair;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;
import com.twilio.rest.api.v2010.account.Message;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Vector;

import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class twilSMS extends HBObjectDB {
  
  private static final Logger LOGGER = LogManager.getLogger();
  
  /**
   * This is the only index getMetaData recognises; any other index gets null metadata.
   */
  public static final int MDI_BASIC = twilSMS.class.hashCode();

  @Override
  public int getBasicMetaDataIndex() {
    return MDI_BASIC;
  }
  
  private String messageSid = null;
  private Timestamp ts = null;
  private Long to = null;
  private Long from = null;
  private String message = null;
  private String status = null;
  private boolean isRead = false;
  private Integer messageServiceId = null;
  /**
   * Derived lazily from to or from according to direction, then kept.
   */
  private Long customerPhoneNumber = null;
  private Long storePhoneNumber = null;
  private boolean incoming = true;
  private Integer errorCode = null;
  private String errorMessage = null;
  
  public twilSMS(Integer id, String messageSid, Timestamp ts, Long to, Long from, String message, String status, boolean isRead, Integer messageServiceId,
      boolean incoming, Integer errorCode, String errorMessage) {
    super(id);
    this.messageSid = messageSid;
    this.ts = ts;
    this.to = to;
    this.from = from;
    this.message = message;
    this.status = status;
    this.isRead = isRead;
    this.messageServiceId = messageServiceId;
    this.incoming = incoming;
    // Incoming messages drop any passed error details. If no status was given, they take the
    // RECEIVED status name.
    if (incoming) {
      this.errorCode = null;
      this.errorMessage = null;
      if (status == null) {
        this.status = Message.Status.RECEIVED.name();
      }
    } else {
      this.errorCode = errorCode;
      this.errorMessage = errorMessage;
    }
  }
  
  public String getMessage() {
    return message;
  }

  /**
   * Cached after the first lookup, whichever number produced it.
   */
  private String customerName = null;
  public void setCustomerName(String customerName) {
    this.customerName = customerName;
  }
  public String getCustomerName() {
    return getCustomerName(getCustomerPhoneNumber());
  }
  public String getCustomerName(Long phoneNumber) {
    // Once set, later calls return the same name even with a different number argument. Example: a
    // null number yields UNKNOWN, and a number with no matching account yields the number itself
    // as text, so 5551234 becomes "5551234".
    if (customerName == null) {
      if (phoneNumber == null) {
        customerName = "UNKNOWN";
      } else {
        KeyValuePair kvp = SmokeUtils.getDB().XaccountGetIdAndNameForPhoneNumber(phoneNumber);
        if (kvp != null) {
          customerName = String.valueOf(kvp.getValue());
        } else {
          customerName = String.valueOf(phoneNumber);
        }
      }
    }
    return customerName;
  }

  public boolean isRead() {
    return isRead;
  }

  @Override
  public String toString() {
    return Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_AM_PM.format(ts.getTime());
  }

  public Timestamp getTimestamp() {
    return ts;
  }
  
  public Long getTo() { 
    return to;
  }
  public Long getFrom() {
    return from;
  }
  

  @Override
  public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
    PreparedStatement ps = null;
    // Code 1 updates. Code 0 inserts and asks for generated keys so the new row id can be read
    // back.
    if (updateOrInsert == 1) {
      ps = db.prepareStatement(getQueryBuilder().getUpdateStatement());
    } else if (updateOrInsert == 0) {
      ps = db.prepareStatement(getQueryBuilder().getInsertStatement(), PreparedStatement.RETURN_GENERATED_KEYS);
    }

    // Eleven values are bound in getQueryBuilder's column order. An update adds the id as the 12th
    // parameter for the where clause.
    int i = 1;
    ps.setString(i++, messageSid);
    ps.setTimestamp(i++, ts);
    Utils.psSetParam(ps, i++, to);
    Utils.psSetParam(ps, i++, from);
    ps.setString(i++, message);
    Utils.psSetParam(ps, i++, status);
    ps.setBoolean(i++, isRead);
    Utils.psSetParam(ps, i++, messageServiceId);
    Utils.psSetParam(ps, i++, incoming);
    Utils.psSetParam(ps, i++, errorCode);
    Utils.psSetParam(ps, i++, errorMessage);
    if (updateOrInsert == 1) {
      Utils.psSetParam(ps, i++, getId());
    }
    return ps;
  }

  @Override
  public QueryBuilderNew getQueryBuilder() {
    QueryBuilderNew qb = new QueryBuilderNew("sms");
    qb.addColumn("messageSid");
    qb.addColumn("sentDate");
    qb.addColumn("toNumber");
    qb.addColumn("fromNumber");
    qb.addColumn("message");
    qb.addColumn("status");
    qb.addColumn("isread");
    qb.addColumn("messageServiceId");
    qb.addColumn("incoming");
    qb.addColumn("errorCode");
    qb.addColumn("errorMessage");
    // The id column forms the where clause used by updates.
    qb.setWhereColumn("id");
    return qb;
  }

  public String getMessageSid() {
    return messageSid;
  }

  @Override
  public boolean makeBackgroundGray() {
    // Read messages report true here, marking their rows for a gray background.
    return isRead;
  }

  public void setRead(boolean isRead) {
    this.isRead = isRead;
  }
  public void toggleRead() {
    isRead = !isRead;
  }

  @Override
  public Vector<Object> getV(int metaDataIndex) {
    Vector<Object> v = new Vector<>(); 
    // Column order matches getMetaData: the object itself (shown through toString as the
    // timestamp), then From, To, Message, Status and Error.
    v.addElement(this);
    // Example: an incoming text from 5551234 to 5559876 gives From as the customer name for
    // 5551234 and To as the store name followed by [5559876]. An outgoing message swaps the sides.
    if (incoming) {
      v.addElement(getCustomerName(from));
      v.addElement(SmokeUtils.getStore().getName()+" ["+to+"]");
    } else {
      v.addElement(SmokeUtils.getStore().getName()+" ["+from+"]");
      v.addElement(getCustomerName(to));
    }
    v.addElement(message);
    v.addElement(status);
    v.addElement(getErrorMessage());
    return v;
  }

  public static HBTableMetaData getMetaData(HBUser user, CallbackHBTable callback, int metaDataIndex) {
    if (metaDataIndex == MDI_BASIC) {
      HBTableMetaData data = new HBTableMetaData(user, callback, metaDataIndex);
      HBTableColumn t0 = new HBTableColumn("<html><center>Timestamp</html>", twilSMS.class, null, SwingUtilities.LEFT, 200);
      HBTableColumn t1 = new HBTableColumn("<html><center>From</html>", String.class, null, SwingUtilities.CENTER, 200);
      HBTableColumn t2 = new HBTableColumn("<html><center>To</html>", String.class, null, SwingUtilities.CENTER, 200);
      HBTableColumn t3 = new HBTableColumn("<html><center>Message</html>", String.class, null, SwingUtilities.LEFT, 1000);
      HBTableColumn t4 = new HBTableColumn("<html><center>Status</html>", String.class, null, SwingUtilities.LEFT, 150);
      HBTableColumn t5 = new HBTableColumn("<html><center>Error</html>", String.class, null, SwingUtilities.LEFT, 150);
      t0.setAsObjectColumn();
      data.addColumn(t0);
      data.addColumn(t1);
      data.addColumn(t2);
      data.addColumn(t3);
      data.addColumn(t4);
      data.addColumn(t5);
      data.setSetAutoCreateRowSorter(true);
      data.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
      data.setFontSize(12);
      return data;
    }
    return null;
  }

  public String getStatus() {
    return status;
  }

  public boolean deleteFromSMSModuleOnline() {
    // True only for a saved row whose status is DELIVERED, SENT or RECEIVED. Any other status, or
    // a null id, gives false.
    boolean delete = id != null && (Message.Status.DELIVERED.name().equals(status) || Message.Status.SENT.name().equals(status) || Message.Status.RECEIVED.name().equals(status));
    // A development station always gets false, overriding the check above.
    if (SystemAccess.isThisStationDev()) {
      delete = false;
    }
    return delete;
  }

  public Long getCustomerPhoneNumber() {
    // Chosen from the direction flag on the first call and cached, so a later setIncoming does not
    // change it.
    if (customerPhoneNumber == null) {
      if (incoming) {
        customerPhoneNumber = this.from;
      } else {
        customerPhoneNumber = this.to;
      }
    }
    return customerPhoneNumber;
  }
  public Long getStorePhoneNumber() {
    // Chosen from the direction flag on the first call and cached, so a later setIncoming does not
    // change it.
    if (storePhoneNumber == null) {
      if (incoming) {
        storePhoneNumber = this.to;
      } else {
        storePhoneNumber = this.from;
      }
    }
    return storePhoneNumber;
  }

  public void setIncoming(boolean incoming) {
    this.incoming = incoming;
  }

  public void setStatus(DatabaseAccessLocal db, String status) {
    if (this.status != status) { 
      this.status = status;
      // Writes the row at once through the inherited updateOrInsert.
      updateOrInsert(db);
    } 
  }

  public void updateMessage(DatabaseAccessLocal db, Integer errorCode, String errorMessage, String status) {
    // Incoming messages ignore the given error details and status, and are reset to RECEIVED
    // before the row is saved.
    if (this.incoming) {
      this.errorCode = null;
      this.errorMessage = null;
      this.status = Message.Status.RECEIVED.name();
    } else {
      this.errorCode = errorCode;
      this.errorMessage = errorMessage;
      this.status = status;
    }
    updateOrInsert(db);
  }

  public Integer getErrorCode() {
    return errorCode;
  }

  public String getErrorMessage() {
    return errorMessage;
  }

  public boolean isIncoming() {
    return this.incoming;
  }

  /**
   * Reads every column that getQueryBuilder writes, plus the id. The constructor then applies the
   * incoming rules, so stored error fields on an incoming row are dropped.
   */
  public static twilSMS createFromFromResultSet(ResultSet rs) throws SQLException {
    int id = rs.getInt("id");
    String messageSid = rs.getString("messageSid");
    Timestamp ts = Utils.resultSetGetTimestamp(rs, "sentDate");
    Long to = Utils.resultSetGetLong(rs, "toNumber");
    Long from = Utils.resultSetGetLong(rs, "fromNumber");
    String message = Utils.resultSetGetString(rs, "message");
    String status = Utils.resultSetGetString(rs, "status");
    boolean isRead = rs.getBoolean("isRead");
    Integer messageServiceId = Utils.resultSetGetInteger(rs, "messageServiceId");
    boolean incoming = rs.getBoolean("incoming");
    Integer errorCode = Utils.resultSetGetInteger(rs, "errorCode");
    String errorMessage = Utils.resultSetGetString(rs, "errorMessage");
    return new twilSMS(id, messageSid, ts, to, from, message, status, isRead, messageServiceId, incoming, errorCode, errorMessage);
  }
}
