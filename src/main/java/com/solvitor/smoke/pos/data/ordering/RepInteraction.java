/*
 * Models one contact between a representative and the user who records it, stored as a row of the
 * repcontact table. getQueryBuilder lists the columns and getPreparedStatement binds the fields in
 * that same order, with the id bound last for the where clause, while createFromResultSet reads a
 * row back by column label. Per-company minute allotments are loaded lazily by getTimeAllotments
 * into one cached map, padded with zero entries for each company returned for the rep, and
 * updateOrInsert saves them after the interaction row. getV and getMetaData define matching
 * eleven-cell rows and eleven columns for a table view.
 */
package com.solvitor.smoke.pos.data.ordering;

import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessConnector;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBBoolean;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBResults;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.inventory.Company;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Vector;

import javax.swing.ListSelectionModel;

import org.joda.time.DateTime;
import org.joda.time.Minutes;

/***
 * Represents an interaction between a Representative and an employee.
 * 
 */
public class RepInteraction extends HBObjectDB {
  //***************************************************************
  //*** Meta Data Indices/Constants Variables *********************
  //***************************************************************
  public static final int MDI_BASIC = RepInteraction.class.hashCode();
  /**
   * MDI_BASIC comes from the class hash code, so its value can change between runs; the two
   * indices are only compared with each other, so only their difference matters.
   */
  public static final int MDI_BASIC_TO_STRING_ONLY = MDI_BASIC + 1;
  
  //***********************************
  //*** Types
  //***********************************
  public static final int TYPE_UNKNOWN = 0;
  public static final int TYPE_SMS = 1;
  public static final int TYPE_CALL = 2;
  public static final int TYPE_EMAIL = 3;
  public static final int TYPE_IN_PERSON = 4;
  public static final int TYPE_EVENT = 5;
  public static final int TYPE_EMAIL_PERSONAL = 6;
  /**
   * Type codes double as indexes into this array, because getV reads TYPES[type], so a new code
   * needs a label at the same position and type must stay within 0 to 6 when a row is built.
   */
  public static final String [] TYPES = { "Unknown","SMS","Call","Email (Mass)","In Person","Event","Email (Personal)" };
  
  //************************
  //*** Basic Properties
  //************************
  private Integer repId = null;
  private DateTime startTimestamp = null;
  private DateTime endTimestamp = null;
  /**
   * The defaults for type and rating apply only to the two-argument constructor; the full
   * constructor overwrites them with whatever is passed, including null.
   */
  private Integer type = TYPE_UNKNOWN;
  private Double dollarValue = null;
  private Integer todoListItemId = null;
  private Integer userId = null;
  private Integer rating = 3;
  private String notes = null;
  private DateTime documentedOn = null;
  /**
   * Three states: true when the rep started the contact, false when the employee did, null when
   * unknown; getV shows them as REP, EMPLOYEE and UNKNOWN.
   */
  private Boolean initiatedByRep = null;
  
  //********************************************
  //*** Meta-Data for property, "Times" *********
  //********************************************
  private LinkedHashMap<Integer,RepInteractionTimeAllotment> timeAllotmentsByCompanyId = null;
  
  /***
   * Constructor that represents an existing database entry.
   * @param id Database id of the existing record that we're representing.
   * @param repId
   * @param startTimestamp
   * @param endTimestamp
   * @param type
   * @param dollarValue
   * @param todoListItemId
   * @param userId
   * @param rating
   * @param notes
   * @param documentedOn The timestamp the record was entered into the database.
   * @param initiatedByRep Initiated by rep (true), Initiated by employee (false), or unknown (null)?
   */
  public RepInteraction(Integer id,Integer repId,DateTime startTimestamp,DateTime endTimestamp,Integer type,Double dollarValue
      ,Integer todoListItemId,Integer userId,Integer rating,String notes,DateTime documentedOn,Boolean initiatedByRep) {
    // A non-null id marks an existing row, which getTimeAllotments needs before it queries stored
    // allotments.
    super(id);
    this.repId = repId;
    this.startTimestamp = startTimestamp;
    this.endTimestamp = endTimestamp;
    this.type = type;
    this.dollarValue = dollarValue;
    this.todoListItemId = todoListItemId;
    this.userId = userId;
    this.rating = rating;
    this.notes = notes;
    this.documentedOn = documentedOn;
    this.initiatedByRep = initiatedByRep;
  } //end constructor

  /***
   * A simple constructor that represents no existing database entry.
   * @param userId
   * @param repId
   */
  public RepInteraction(Integer userId,Integer repId) {
    // No id, so getTimeAllotments skips the stored-allotment query and starts from zero entries
    // only.
    super(null);
    this.repId = repId;
    DateTime now = DateTime.now();
    // The interval starts one minute before now, so getMinutes returns 1 for a fresh interaction
    // until the times are changed.
    this.startTimestamp = now.minusMinutes(1);
    this.endTimestamp = now;
    this.documentedOn = now;
    this.userId = userId;
  }

  @Override
  public PreparedStatement getPreparedStatement(Connection db,int updateOrInsert) throws SQLException {
    PreparedStatement ps = buildPreparedStatement(db, updateOrInsert);
    int i=1;
    // For any mode other than 2, the eleven fields fill placeholders 1 to 11 in the column order
    // of getQueryBuilder; in mode 2 none are bound and only the id is.
    if (updateOrInsert != 2)
    {
      Utils.psSetParam(ps,i++,this.repId);
      Utils.psSetParamAsTimestamp(ps,i++,this.startTimestamp);
      Utils.psSetParamAsTimestamp(ps,i++,this.endTimestamp);
      Utils.psSetParam(ps,i++,this.type);
      Utils.psSetParam(ps,i++,this.dollarValue);
      Utils.psSetParam(ps,i++,this.todoListItemId);
      Utils.psSetParam(ps,i++,this.userId);
      Utils.psSetParam(ps,i++,this.rating);
      Utils.psSetParam(ps,i++,this.notes);
      Utils.psSetParamAsTimestamp(ps,i++,this.documentedOn);
      Utils.psSetParam(ps,i++,this.initiatedByRep);
    }
    // The id always goes after the fields, at placeholder 12 normally or at 1 in mode 2, so
    // reordering fields here means reordering the columns in getQueryBuilder too.
    super.setIdToPreparedSet(ps,i++,updateOrInsert);
    return ps;
  } //end

  @Override
  public QueryBuilderNew getQueryBuilder() {
    // The column order here must match the binding order in getPreparedStatement, and id is the
    // where column used for updates.
    QueryBuilderNew qb = new QueryBuilderNew("repcontact");
    qb.addColumn("repId");
    qb.addColumn("startTimestamp");
    qb.addColumn("endTimestamp");
    qb.addColumn("type");
    qb.addColumn("dollarValue");
    qb.addColumn("todoListItemId");
    qb.addColumn("userId");
    qb.addColumn("rating");
    qb.addColumn("notes");
    qb.addColumn("documentedOn");
    qb.addColumn("initiatedByRep");
    qb.addWhereColumn("id");
    return qb;
  }

  @Override
  public Vector<Object> getV(int metaDataIndex) {
    Vector<Object> v = new Vector<Object>();
    if (metaDataIndex == MDI_BASIC) {
      // The object itself fills the first cell, which the table treats as the object column and
      // shows through toString as the id.
      v.addElement(this);                              //Caching Reasons
      v.addElement(this.getRepresentative());          //Rep Name/Id
      v.addElement(TYPES[this.type]);                  //Type
      HBBoolean ibr = new HBBoolean(this.initiatedByRep);
      ibr.setTrueFalseNullStrings("REP", "EMPLOYEE"
          , "UNKNOWN");
      v.addElement(ibr);                               //Initiated
      v.addElement(this.startTimestamp);               //start Date/Time
      v.addElement(this.endTimestamp);                 //End Date/Time
      v.addElement(this.dollarValue);                  //Dollar Value
      // Shows only whether a to-do item is linked, not which one.
      v.addElement(new HBBoolean(this.todoListItemId != null));     //References TODO
      v.addElement(SMoKEMetaData.getUserById(userId).toString()); //Employee
      v.addElement(this.rating);                       //Rating
      v.addElement(this.notes);                        //Notes
    }
    else if (metaDataIndex == MDI_BASIC_TO_STRING_ONLY) {
      v.addElement(this);
    }
    return v;
  }
  
  /**
   * Cached representative; setRep with a map lets a caller share one preloaded map across many
   * interactions, and an id missing from the map leaves this null so getRepresentative falls back
   * to the database.
   */
  private Representative rep = null;
  public void setRep(LinkedHashMap<Integer,Representative> reps) {
    this.rep = reps.get(this.repId);
  }
  public void setRep(Representative rep) {
    this.rep = rep;
  }
  private Representative getRepresentative() {
    // Loaded on first use only, so a rep set earlier through setRep is never replaced here.
    if (this.rep == null) {this.rep = SmokeUtils.getDB().representativeGetById(this.repId);}
    return this.rep;
  }

  @Override
  public String toString() {
    // The id is the visible text of the object column, and it reads "null" for an interaction not
    // yet saved.
    return String.valueOf(this.id);
  } //end

  @Override
  public int getBasicMetaDataIndex() {
    return MDI_BASIC;
  } //end getBasicMetaDataIndex

  public static HBTableMetaData getMetaData(HBUser user,CallbackHBTable callback,int metaDataIndex) {
    // Columns are added in the same order getV fills its vector, so a new cell in getV needs a
    // column at the same position here.
    HBTableMetaData data = new HBTableMetaData(user,callback,metaDataIndex);
    int colSmall = 50;
    int colMedium = 100;
    int colLarge = 150;
    HBTableColumn tc0  = new HBTableColumn("<html><center>Interaction<br>Id</html>"            ,RepInteraction.class ,null,0   ,colSmall);
    HBTableColumn tc1  = new HBTableColumn("<html><center>Representative</html>"               ,String.class        ,null,2,colLarge);
    HBTableColumn tc2  = new HBTableColumn("<html><center>Interaction<br>Type</html>"          ,Integer.class      ,null,0       ,colMedium);
    HBTableColumn tc2a  = new HBTableColumn("<html><center>Initiated<br>By</html>"          ,HBBoolean.class      ,null,0       ,colSmall);
    HBTableColumn tc3  = new HBTableColumn("<html><center>Start<br>Timestamp</html>"           ,DateTime.class ,72,2,colLarge);
    HBTableColumn tc4  = new HBTableColumn("<html><center>End<br>Timestamp</html>"             ,DateTime.class ,72,2,colLarge);
    HBTableColumn tc5  = new HBTableColumn("<html><center>Dollar<br>Value</html>"              ,Double.class       ,0,2,colMedium);
    HBTableColumn tc6  = new HBTableColumn("<html><center>References<br>To Do List</html>"     ,HBBoolean.class           ,null,0       ,colSmall+20);    
    HBTableColumn tc7  = new HBTableColumn("<html><center>Recording<br>Employee</html>"       ,String.class        ,null,0       ,colLarge);
    HBTableColumn tc8  = new HBTableColumn("<html><center>Rating</html>"                       ,Integer.class      ,null,0       ,colSmall);
    HBTableColumn tc9  = new HBTableColumn("<html><center>Notes</html>"                        ,String.class        ,null,2   ,500);
    data.addColumn(tc0);
    data.addColumn(tc1);
    data.addColumn(tc2);
    data.addColumn(tc2a);
    data.addColumn(tc3);
    data.addColumn(tc4);
    data.addColumn(tc5);
    data.addColumn(tc6);
    data.addColumn(tc7);
    data.addColumn(tc8);
    data.addColumn(tc9);
    
    // Marks the first column as holding the RepInteraction itself rather than a plain value.
    tc0.setAsObjectColumn();
    
    data.setFontSize(12);
    data.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    
    return data;
  } //end

  /***
   * Creates a RepInteraction Object From a ResultSet.  Needs to be in this format:
   * SELECT interaction.id, repId, startTimestamp, endTimeStamp, type, dollarValue, todoListItemId, interaction.userId, rating, notes, documentedOn, initiatedByRep FROM repcontact AS interaction;
   * @param rs A ResultSet to create a RepInteraction from.
   * @return A new RepInteraction
   * @throws SQLException
   */
  public static RepInteraction createFromResultSet(ResultSet rs) throws SQLException {
    // Columns are read by label, so the query must expose them under these exact names, aliasing
    // as the comment above shows; getInt turns a SQL NULL id into 0.
    int id = rs.getInt("id");
    Integer repId = Utils.resultSetGetInteger(rs, "repId");
    DateTime startTimestamp = Utils.resultSetGetDateTimeFromTimestamp(rs,"startTimestamp");
    DateTime endTimestamp = Utils.resultSetGetDateTimeFromTimestamp(rs,"endTimestamp");
    Integer type = Utils.resultSetGetInteger(rs,"type");
    Double dollarValue = Utils.resultSetGetDouble(rs,"dollarValue");
    Integer todoListItemId = Utils.resultSetGetInteger(rs,"todoListItemId");
    Integer userId = Utils.resultSetGetInteger(rs,"userId");
    Integer rating = Utils.resultSetGetInteger(rs,"rating");
    String notes = Utils.resultSetGetString(rs,"notes");
    DateTime documentedOn = Utils.resultSetGetDateTimeFromTimestamp(rs,"documentedOn");
    Boolean initiatedByRep = Utils.resultSetGetBoolean(rs,"initiatedByRep");
    return new RepInteraction(id,repId,startTimestamp,endTimestamp,type,dollarValue,todoListItemId,userId,rating,notes,documentedOn,initiatedByRep);
  } //end

  public Integer getRepId() {
    return repId;
  }

  public void setRepId(Integer repId) {
    this.repId = repId;
  }

  public DateTime getStartTimestamp() {
    return startTimestamp;
  }

  public void setStartTimestamp(DateTime startTimestamp) {
    this.startTimestamp = startTimestamp;
  }

  public DateTime getEndTimestamp() {
    return endTimestamp;
  }

  public void setEndTimestamp(DateTime endTimestamp) {
    this.endTimestamp = endTimestamp;
  }

  public Integer getType() {
    return type;
  }

  public void setType(Integer type) {
    this.type = type;
  }

  public Double getDollarValue() {
    return dollarValue;
  }

  public void setDollarValue(Double dollarValue) {
    this.dollarValue = dollarValue;
  }

  public Integer getTodoListItemId() {
    return todoListItemId;
  }

  public void setTodoListItemId(Integer todoListItemId) {
    this.todoListItemId = todoListItemId;
  }

  public Integer getUserId() {
    return userId;
  }

  public void setUserId(Integer userId) {
    this.userId = userId;
  }

  public Integer getRating() {
    return rating;
  }

  public void setRating(Integer rating) {
    this.rating = rating;
  }

  public String getNotes() {
    return notes;
  }

  public void setNotes(String notes) {
    this.notes = notes;
  }

  public DateTime getDocumentedOn() {
    return documentedOn;
  }

  public void setDocumentedOn(DateTime documentedOn) {
    this.documentedOn = documentedOn;
  }

  public Boolean getInitiatedByRep() {
    return initiatedByRep;
  }

  public void setInitiatedByRep(Boolean initiatedByRep) {
    this.initiatedByRep = initiatedByRep;
  }
  
  /***
   * Gets the number of companies involved in this interaction.
   * @return The number of companies involved in this interaction.
   */
  public int getCompaniesInvolved() {
    // Only companies with a positive allotment count, so zero-padded entries are skipped;
    // allotments of 30, 0 and 15 minutes give 2.
    int count = 0;
    // Passing null only matters on the first load; once cached, the same map is returned whatever
    // id is passed.
    LinkedHashMap<Integer,RepInteractionTimeAllotment> allotments = this.getTimeAllotments(null);
    for (RepInteractionTimeAllotment rita : allotments.values()) {
      if (rita.getTimeAllotment() > 0.0) {count++;}
    }
    return count;
  } 
  
  /***
   * Gets a LinkedHashMap of CompanyTimeAllotments by Company Id.
   * @param companyId
   * @return A LinkedHashMap of CompanyTimeAllotments by Company Id.
   */
  public LinkedHashMap<Integer,RepInteractionTimeAllotment> getTimeAllotments(Integer companyId) {
    // The map is built once and then reused, so the companyId of the first call decides what is
    // stored and later arguments are ignored.
    if (this.timeAllotmentsByCompanyId == null) {
      // Only a saved interaction, one with an id, can have stored allotments to fetch.
      if (this.id != null) {this.timeAllotmentsByCompanyId = SmokeUtils.getDB().repInteractionTimeAllotmentGetInMapUsingCompanyIdAsKey(this.id,companyId);}

      // A null result from the lookup becomes an empty map so the padding loop below can still
      // run.
      if (this.timeAllotmentsByCompanyId == null) {this.timeAllotmentsByCompanyId = new LinkedHashMap<Integer,RepInteractionTimeAllotment>();}

      //Add all Companies here even if they're not currently in the timeAllotments LinkedHashMap.
      LinkedHashMap<Integer,Company> companies = SmokeUtils.getDB().getCompaniesForRepresentative(this.repId);
      for (Company c : companies.values()) {
        // Stored allotments are kept as they are; only companies without one get a new entry.
        if (timeAllotmentsByCompanyId.containsKey(c.getId())) {continue;}
        // New entries have no id, zero minutes and this interaction's id, which is null until
        // updateOrInsert saves the interaction and fills it in.
        RepInteractionTimeAllotment rcta = new RepInteractionTimeAllotment(null,this.id,c.getId(),0.0);
        rcta.setCompany(c);
        this.timeAllotmentsByCompanyId.put(c.getId(),rcta);
      } //end for
    } //end if
    return this.timeAllotmentsByCompanyId;
  } //end
  
  public void setRepContactTimeAllotment(LinkedHashMap<Integer,RepInteractionTimeAllotment> timeAllotmentsByCompanyIdParam) {
    // Setting a map here replaces the cache and stops getTimeAllotments from loading or padding on
    // its next call.
    this.timeAllotmentsByCompanyId = timeAllotmentsByCompanyIdParam;
  } //end

  /***
   * 
   * Updates or inserts into a Database.  Inserts/updates additional data as well.
   * @param db A Database Access Connector.
   * @return A HBResults object that contains the result of this method call.
   */
  @Override
  public HBResults updateOrInsert(DatabaseAccessConnector db) {
    // The interaction row is written first so results.getId() can supply the id the allotments
    // must reference.
    HBResults results = super.updateOrInsert(db);
    
    // Logging the name calls getRepresentative, which may load the rep from the database.
    LOGGER.info(this.getRepresentative().getFirstName() + " " + this.getRepresentative().getLastName());
    // If the allotment map was never loaded or set, only the interaction row is saved.
    if (timeAllotmentsByCompanyId != null) {
      for (RepInteractionTimeAllotment rcta : timeAllotmentsByCompanyId.values()) {
        // Each allotment is pointed at the saved interaction id, which links entries created
        // before the interaction had an id; their own save results are not added to the returned
        // results.
        rcta.setRepInteractionId(results.getId());
        LOGGER.info("  " + rcta.getCompany() + " ->  " + rcta.getTimeAllotment());
        rcta.updateOrInsert(db);
      }
    }

    return results;
  } //end
  
  @Override
  public boolean makeBackgroundYellow() {
    // Both values are cut to whole minutes before the comparison, so 30.5 allotted against 30
    // minutes matches and is not highlighted, while 25 against 30 is.
    int allottedTime = (int)this.getTimeAllotmentsTotal();
    int totalTime = (int)this.getMinutes();
    return allottedTime != totalTime;
  } //end

  private double getTimeAllotmentsTotal() {
    double total = 0.0;
    LinkedHashMap<Integer,RepInteractionTimeAllotment> allotments = this.getTimeAllotments(null);
    for (RepInteractionTimeAllotment rita : allotments.values()) {
      total = total + rita.getTimeAllotment();
    }
    return total;
  } //end
  
  /**
   * Sets both times before measuring, then returns the whole-minute count widened to double.
   */
  public double setDatesAndGetMinutes(DateTime start,DateTime end) {
    this.startTimestamp = start;
    this.endTimestamp = end;
    int mins = Minutes.minutesBetween(start, end).getMinutes();
    return mins;
  } //end
  
  public double getMinutes() {
    // Joda counts whole minutes and drops any remainder, so 90 seconds gives 1, and an end before
    // the start gives a negative count.
    return Minutes.minutesBetween(this.startTimestamp, this.endTimestamp).getMinutes();
  } //end
  
} //end class
