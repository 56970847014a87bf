/*
 * Holds the fields common to a user: store, names, contact details, phone service provider, access
 * level, active flag and invoice preference. The base class maps to no table: its statement, query
 * builder and row methods return null, and HBUserGlobal overrides them with the userglobal
 * mapping. getGlobalUser copies the fields into an HBUserGlobal and registers it with
 * SystemAccess. Identity checks, sorting and display are built on the id, store and name fields.
 */
package com.solvitor.smoke.pos.data.user;

import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.misc.PhoneServiceProviderFactory;
import com.solvitor.smoke.pos.data.user.access.SystemAccess;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Vector;

public class HBUserBase extends HBObjectDB implements Comparable<HBUserBase>
{
	/**
	 * Metadata index taken from the class's identity hash code, so it is distinct per class within
	 * one run.
	 */
	public static final int MDI_BASIC = HBUserBase.class.hashCode();

	public int getBasicMetaDataIndex() {
		return MDI_BASIC;
	}
	
	protected Integer storeId = null;
	protected String firstName;
	protected String lastName;
	protected String email;
	protected long phoneNumber;
	protected String phoneServiceProvider;
	protected int accessLevel = 0;
	protected boolean active = true;
	private boolean sendHBInvoices = false;
	public static final String ALL_USERS = "All Users";
	
	/**
	 * An id of -1 forces storeId to -1 as well, whatever store was passed.
	 */
	public HBUserBase(Integer id, Integer storeId)
	{
		super(id);
		this.storeId = storeId;
		if (id != null && id.intValue() == -1) {
			this.storeId = id;
		}
	}
	
	/**
	 * Copies every field of an existing global user, keeping its id and store.
	 */
	public HBUserBase(HBUserGlobal userGlobal)
	{
		super(userGlobal.id);
		this.storeId = userGlobal.storeId;
		this.firstName = userGlobal.firstName;
		this.lastName = userGlobal.lastName;
		this.email = userGlobal.email;
		this.phoneNumber = userGlobal.phoneNumber;
		this.phoneServiceProvider = userGlobal.phoneServiceProvider;
		this.accessLevel = userGlobal.accessLevel;
		this.sendHBInvoices = userGlobal.sendHBInvoices();
		this.active = userGlobal.active;
	}
	
	public HBUserBase(
		Integer id,
		Integer storeId,
		String firstName, 
		String lastName, 
		String email, 
		long phoneNumber, 
		String phoneServiceProvider,
		int accessLevel,
		boolean sendHBInvoices,
		boolean active
	)
	{
		super(id);
		this.storeId = storeId;
		this.firstName = firstName;
		this.lastName = lastName;
		this.email = email;
		this.phoneNumber = phoneNumber;
		this.phoneServiceProvider = phoneServiceProvider;
		this.accessLevel = accessLevel;
		this.sendHBInvoices = sendHBInvoices;
		this.active = active;
		// Same rule as the two-argument constructor: id -1 overrides storeId with -1.
		if (id != null && id.intValue() == -1) {
			this.storeId = id;
		}
	}
	
	public PreparedStatement getPreparedStatement(Connection db, int updateOrInsert) throws SQLException {
		return null;
	}

	public QueryBuilderNew getQueryBuilder()
	{
		return null;
	}

	public Vector<Object> getV(int metaDataIndex)
	{
		return null;
	}
	
	/**
	 * With a store, the copy keeps that store. Without a store, only id 0 is accepted and placed
	 * in store 1. Any other user without a store gets null, and nothing is registered with
	 * SystemAccess.
	 */
	public HBUserGlobal getGlobalUser()
	{
		HBUserGlobal userGlobal = null;
		if (this.storeId != null) {
			userGlobal = new HBUserGlobal(this.id, this.storeId, this.firstName, this.lastName, this.email, this.phoneNumber, this.phoneServiceProvider, this.accessLevel, this.sendHBInvoices, this.active);
			SystemAccess.addUserGlobal(userGlobal);
		} else if (this.id == 0) {
			userGlobal = new HBUserGlobal(this.id, 1, this.firstName, this.lastName, this.email, this.phoneNumber, this.phoneServiceProvider, this.accessLevel, this.sendHBInvoices, this.active);
			SystemAccess.addUserGlobal(userGlobal);
		}
		return userGlobal;
	}
	
	public int getAccessLevel() {
		return accessLevel;
	}
	
	public void setAccessLevel(int accessLevel)
	{
		this.accessLevel = accessLevel;
	}
	
	/**
	 * A messageTextOrEmail of 1 gives the address for a text message to this user's phone, built
	 * from the phone number and provider; 0 gives the plain email; any other value gives null.
	 */
	public String getEmailForReport(String subject, String message, int messageTextOrEmail)
	{
		if (messageTextOrEmail == 1) {
			return PhoneServiceProviderFactory.getEmailForTextMessage(subject, message, phoneNumber, phoneServiceProvider);
		} else if (messageTextOrEmail == 0) {
			return this.email;
		}
		return null;
	}
	
	public String getLastNameThenFirstName()
	{
		return this.lastName + ", " + this.firstName;
	}
	public String getName()
	{
		return this.firstName + " " + this.lastName;
	}
	public String getKey()
	{
		return SmokeUtils.getUserKey(this.id, this.storeId);   
	}
	
	public boolean isNotSameUser(HBUserBase u)
	{
		return !isSameUser(u);
	}
	
	/**
	 * Users that SystemAccess treats as developers match by id alone, whatever their store;
	 * everyone else must match both store and id. The non-developer branch unboxes this.storeId,
	 * so it needs a store.
	 */
	public boolean isSameUser(HBUserBase u)
	{
		boolean same = false;
		if (SystemAccess.userIsDev(this.id)) {
			same = u.getId().equals(this.id);
		} else {
			same = this.storeId.intValue() == u.getStoreId() && this.id.equals(u.getId());
		}
		return same;
	}
	
	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	/**
	 * Unboxes storeId, so calling it while storeId is null, as for the user from getAllUser,
	 * throws NullPointerException.
	 */
	public int getStoreId() {
		return storeId;
	}

	public void setStoreId(int storeId) {
		this.storeId = storeId;
	}

	public String getFirstName() {
		return firstName;
	}
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}
	public String getLastName() {
		return lastName;
	}
	public void setLastName(String lastName) {
		this.lastName = lastName;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public long getPhoneNumber() {
		return phoneNumber;
	}
	public void setPhoneNumber(long phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
	public String getPhoneServiceProvider() {
		return phoneServiceProvider;
	}
	public void setPhoneServiceProvider(String phoneServiceProvider) {
		this.phoneServiceProvider = phoneServiceProvider;
	}
	public boolean sendHBInvoices()
	{
		return this.sendHBInvoices;
	}
	
	public void setSendHBInvoices(boolean sendHBInvoices)
	{
		this.sendHBInvoices = sendHBInvoices;
	}
	@Override
	public String toString()
	{
		return this.getFirstName() + " " + this.getLastName();
	}
	/**
	 * Orders by the "last, first" string, so last names decide first and first names only break
	 * ties; a null name part takes part as the text null.
	 */
	@Override
	public int compareTo(HBUserBase u)
	{	
		return this.getLastNameThenFirstName().compareTo(u.getLastNameThenFirstName());
	}
	
	/**
	 * A placeholder user labelled ALL_USERS with no id and no store, marked active, with access
	 * level 0.
	 */
	public static HBUserBase getAllUser()
	{
		return new HBUserBase(null, null, HBUserBase.ALL_USERS, "", null, 0, null, 0, false, true);
	}
}
