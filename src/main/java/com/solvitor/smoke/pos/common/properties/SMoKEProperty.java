package com.solvitor.smoke.pos.common.properties;

import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessConnector;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBResults;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;

/**
 * This class is used for reading all the System properties that exist in the database.
 */
public class SMoKEProperty extends HBObjectDB {

	private static final Logger LOGGER = LogManager.getLogger();
	/**
	 * The metadata index is the class's identity hash, so it is only stable within one JVM run and
	 * must not be persisted.
	 */
	public static final int MDI_BASIC = SMoKEProperty.class.hashCode(); 
	@Override
	public int getBasicMetaDataIndex(){
		return MDI_BASIC;
	}
	
	/**
	 * The table name and key column are shared by the query builder and the row-existence check in
	 * updateOrInsert, so they must stay in step with the table.
	 */
	public static String TABLE_NAME = "properties";
	public static String KEY = "name";
	
	private String groupName = null;
	private String name = null;
	private String value = null;
	private String notes = null;
	private int displayOrder = 0;
	private boolean active = true;
	private String displayableValue = null;
	
	private static final int PROPERTY_NAME_MAX_DISPLAY_LENGTH = 42;
	private static final int PROPERTY_VALUE_MAX_DISPLAY_LENGTH = 97;
	private static final String CLICK_TO_VIEW_FULL_NAME = "... <click 'Edit' to view full value>";
	
	/**
	 * The displayable value is not set here; it is built lazily on the first call to
	 * getValueDisplayable.
	 */
	public SMoKEProperty( String groupName, String name, String value, String notes, int displayOrder, boolean active ){
		super( null );
		this.groupName = groupName;
		setName( name );
		this.value = value;
		this.notes = notes;
		this.displayOrder = displayOrder;
		this.active = active;
	}

	@Override
	public Vector<Object> getV( int vectorToGet ){
		return null;
	}

	/**
	 * @return the groupName
	 */
	public String getGroupName(){
		return groupName;
	}

	/**
	 * @param groupName the groupName to set
	 */
	public void setGroupName(String groupName){
		this.groupName = groupName;
	}

	/**
	 * @return the name
	 */
	public String getName(){
		return name;
	}
		
	/**
	 * This returns a string that represents the value of the property.
	 * For displaying in a JTable. Filler spaces are used to fill the string so that its consistent length
	 * 
	 * @return String The fixed length string that represents the value of the property
	 */
	public String getValueDisplayable(){
		// The result is cached until a setValue overload clears it. Every path that changes value
		// must null displayableValue, or the table shows stale text.
		if( displayableValue == null ){
			displayableValue = "";
			if( value != null ){
				// Long values are cut so that the text plus the suffix fits the 97-character
				// width. The suffix is 37 characters, so 60 characters of the value are kept.
				if( value.length() > PROPERTY_VALUE_MAX_DISPLAY_LENGTH ){
					displayableValue = Utils.stringShorten( value, PROPERTY_VALUE_MAX_DISPLAY_LENGTH - CLICK_TO_VIEW_FULL_NAME.length() );
					displayableValue += CLICK_TO_VIEW_FULL_NAME;
				}
				else {
					// Short values are padded to 97 characters so the table column has a
					// consistent width. A null value gives an empty string, not padding.
					displayableValue = Utils.padRight( PROPERTY_VALUE_MAX_DISPLAY_LENGTH, value );
				}
			}
		}
		return displayableValue;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name){
		this.name = name; 
	}

	/**
	 * @return the value
	 */
	public String getValue(){
		return value;
	}

	/**
	 * @param valuePassedIn the value to set
	 */
	public void setValue(String valuePassedIn){ 
		this.displayableValue = null;
		this.value = valuePassedIn;
	}


	/**
	 * @param valuePassedIn the value to set
	 */
	public void setValue(Boolean valuePassedIn){ 
		this.displayableValue = null;
		if( valuePassedIn == null ){ 
			this.value = null; 
		}
		else {
			this.value = String.valueOf( valuePassedIn ); 
		}
	}
	/**
	 * @param valuePassedIn the value to set
	 */
	public void setValue(Integer valuePassedIn){ 
		this.displayableValue = null;
		if( valuePassedIn == null ){ 
			this.value = null; 
		}
		else {
			this.value = String.valueOf( valuePassedIn ); 
		}
	}
	/**
	 * @param valuePassedIn the value to set
	 */
	public void setValue(Double valuePassedIn){ 
		this.displayableValue = null;
		if( valuePassedIn == null ){ 
			this.value = null; 
		}
		else {
			this.value = String.valueOf( valuePassedIn ); 
		}
	}
	/**
	 * @param valuePassedIn the value to set
	 */
	public void setValue(DateTime valuePassedIn){ 
		this.displayableValue = null;
		if( valuePassedIn == null ){ 
			this.value = null; 
		}
		else {
			// A DateTime is stored as epoch milliseconds, which getDateTimeValue reads back
			// through getLongValue.
			this.value = String.valueOf( valuePassedIn.getMillis() ); 
		}
	}

	/**
	 * @param valuePassedIn the value to set
	 */
	public void setValue(Long valuePassedIn){ 
		this.displayableValue = null;
		if( valuePassedIn == null ){ 
			this.value = null; 
		}
		else {
			this.value = String.valueOf( valuePassedIn ); 
		}
	}

	/**
	 * @return the notes
	 */
	public String getNotes(){
		return notes;
	}

	/**
	 * @param notes the notes to set
	 */
	public void setNotes(String notes){
		this.notes = notes;
	}


	/**
	 * @return the displayOrder
	 */
	public int getDisplayOrder(){
		return displayOrder;
	}

	/**
	 * @param displayOrder the displayOrder to set
	 */
	public void setDisplayOrder(int displayOrder){
		this.displayOrder = displayOrder;
	}

	/**
	 * @return the active
	 */
	public boolean isActive(){
		return active;
	}

	/**
	 * @param active the active to set
	 */
	public void setActive(boolean active){
		this.active = active;
	}
	
	/**
	 * 
	 * @param name that is a proper name
	 * @return A property name that can be saved in the database
	 */
	public static String createPropertyName( String name ){
		// Spaces become underscores and the name is lowercased, so "Tax Rate" is stored as
		// "tax_rate". A null name throws NullPointerException.
		return name.replace( " ", "_" ).toLowerCase();
	}


	
	@Override
	public String toString(){
		return "SMoKEProperty \n  groupName=" + groupName + "\nname=" + name + "\nvalue=" + value + "\nnotes=" + notes + "\ndisplayOrder=" + displayOrder + "\nactive=" + active + "\n\n";
	}


	public Integer getIntegerValue(){
		Integer v = null;
		// A null or non-numeric value is logged and returns null rather than throwing.
		try{ v = Integer.parseInt(value); } catch( NumberFormatException ex ){ LOGGER.error( "Property does not have a valid Integer value. Property Name="+name+" | Property Value="+value ); }
		return v;
	}

	public Long getLongValue(){
		Long v = null;
		try{ v = Long.parseLong(value); } catch( NumberFormatException ex ){ LOGGER.error( "Property does not have a valid Long value. Property Name="+name+" | Property Value="+value ); }
		return v;
	}

	/**
	 * Parse failures are already caught and logged inside getLongValue, so the outer catch here is
	 * not reached by a bad value; a bad value just yields null.
	 */
	public DateTime getDateTimeValue(){
		DateTime v = null;
		try{ 
			if( value != null ){
				Long l = getLongValue();
				if( l != null ){
					v = new DateTime(l); 
				}
			}
		} catch( NumberFormatException ex ){ LOGGER.error( "Property does not have a valid DateTime value. Property Name="+name+" | Property Value="+value ); }
		return v;
	}

	public Boolean getBooleanValue(){
		// This never returns null: a null or unrecognised value gives false.
		return BooleanUtils.toBoolean( value );
	}


	public boolean getBooleanValueFalseIfNull(){
		boolean b = false;
		if( value != null ){
			b = getBooleanValue().booleanValue();
		}
		return b;
	}


	/**
	 * Only a null value gives true; a non-null value that is not recognised as true still gives
	 * false.
	 */
	public boolean getBooleanValueTrueIfNull(){
		boolean b = true;
		if( value != null ){
			b = getBooleanValue().booleanValue();
		}
		return b;
	}

	
	public Double getDoubleValue(){
		Double v = null;
		try{ if( value != null ){ v = Double.parseDouble(value); } 
		} catch( NumberFormatException ex ){ LOGGER.error( "Property does not have a valid Double value. Property Name="+name+" | Property Value="+value ); }
		return v;
	}
	
	
	public String getStringValue(){
		return value;
	}
	
	/**
	 * 
	 * @return String, where if the original value is null, returns an empty string
	 */
	public String getStringValueEmptyStringIfNull(){
		String v = value;
		if( v == null ){ v = ""; }
		return v;
	}
	

	/**
	 * 
	 * @return String, where if the original value is null, or empty string, returns a null
	 */
	public String getStringValueNullIfEmptyString(){
		String v = value;
		if( v != null ){
			if( v.length() == 0 ){
				v = null;
			}
		}
		return v;
	}


	@Override
	public PreparedStatement getPreparedStatement( Connection db, int updateOrInsert ) throws SQLException{
		PreparedStatement ps = null;

		// 1 = update, 0 = insert
		if( updateOrInsert == 1 ){
			ps = db.prepareStatement( getQueryBuilder().getUpdateStatement() );
		}
		else if( updateOrInsert == 0 ){
			ps = db.prepareStatement( getQueryBuilder().getInsertStatement(), Statement.RETURN_GENERATED_KEYS );
		}

		int i = 1;

		// Parameter order must match the column order added in getQueryBuilder.
		ps.setString( i++, getName() );
		ps.setString( i++, getValue() );
		ps.setString( i++, getNotes() );
		ps.setInt( i++, getDisplayOrder() );
		ps.setString( i++, getGroupName() );
		ps.setBoolean( i++, isActive() );


		if( updateOrInsert == 1 ){
			// On update, the extra parameter is the where-column value, which is the name key.
			ps.setString( i++, getName() );
		}

		return ps;
	}


	@Override
	public QueryBuilderNew getQueryBuilder() {
		QueryBuilderNew qb = new QueryBuilderNew( TABLE_NAME );
		qb.addColumn( KEY );
		qb.addColumn( "value" );
		qb.addColumn( "notes" );
		qb.addColumn( "displayOrder" );
		qb.addColumn( "groupName" );
		qb.addColumn( "active" );

		qb.setWhereColumn(KEY);
		return qb;
	}


	@Override
	public HBResults updateOrInsert( DatabaseAccessConnector db ) {
		LOGGER.trace( "Saving property to database..." );
		LOGGER.trace( "   Property Name: " + name );
		LOGGER.trace( "   Table Name: " + TABLE_NAME );
		LOGGER.trace( "   Key for Table: " + KEY );
		LOGGER.trace( "      Checking to see if property exists..." );

		//Override - because if we are here, that means this property is being updated.
		//It could be a non-existing property in the database, in which case, we need a generated key
		if( db.doesRowExist( TABLE_NAME, KEY, name ) ){
			LOGGER.trace( "      Property Exists!" );
			this.id = 1;
		}
		else {
			this.id = null;
			LOGGER.trace( "      Property Does Not Exist" );
		}
		return super.updateOrInsert(db);
	}
	

	public static SMoKEProperty createFromResultSet( ResultSet rs ) throws SQLException{
		String name = rs.getString( "name" );
		String value = rs.getString( "value" );
		String notes = rs.getString( "notes" );
		int displayOrder = rs.getInt( "displayOrder" );
		String groupName = rs.getString( "groupName" );
		// A null active column is read as true, which matches the field default.
		Boolean active = Utils.resultSetGetBooleanTrueIfNull( rs, "active" );
		return new SMoKEProperty( groupName , name, value, notes, displayOrder, active );
	}
	
}
