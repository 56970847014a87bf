/*
 * Keeps one store's subscription to a support plan as a database row (store, plan id, start and
 * end dates, notes), shows it as a table row, and builds the store's monthly invoices from all
 * such rows. buildNeededInvoices walks month by month from the earliest plan start, or from six
 * months back if that is later, up to the current month. For each month with no invoice yet it
 * asks every plan's module for chargeable items through getHBInvoiceItems and
 * getHBInvoiceItemsForModule, applies store discounts and tax flags, and saves the invoice. getV
 * and getMetaData must list columns in the same order, with the linked support plan's columns in
 * the middle.
 */
package com.solvitor.hellasbae.systemmanager.data.invoice;

import com.solvitor.modules.ModuleBaseClass;
import com.solvitor.modules.ModuleFactory;
import com.solvitor.modules.smsModule.SMSReady;
import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SMoKEMetaData;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.database.connection.DatabaseAccessGlobal;
import com.solvitor.smoke.pos.common.database.helpers.QueryBuilderNew;
import com.solvitor.smoke.pos.common.exceptions.ExceptionSmokeBasic;
import com.solvitor.smoke.pos.data.callbacks.CallbackHBTable;
import com.solvitor.smoke.pos.data.components.HBObjectDB;
import com.solvitor.smoke.pos.data.components.HBTableColumn;
import com.solvitor.smoke.pos.data.components.HBTableMetaData;
import com.solvitor.smoke.pos.data.user.HBUser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.ListSelectionModel;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;

public class StoreSupportPlan extends HBObjectDB
{
	/**
	 * Runs one invoice build pass on its own and prints any failure's stack trace.
	 */
	public static void main( String... args )
	{
		try
		{
			StoreSupportPlan.buildNeededInvoices();
		}
		catch( ExceptionSmokeBasic e )
		{
			e.printStackTrace();
		}
	}

	/**
	 * Built from the class object's identity hash, so it stays fixed within one run but may differ
	 * between runs.
	 */
	public static final int MDI_BASIC = StoreSupportPlan.class.hashCode();

	private Integer		storeId				= null;
	private Integer		hbSupportPlanId		= null;
	private DateTime	startDate			= null;
	private DateTime	endDate				= null;
	private String		notes				= null;

	public StoreSupportPlan( Integer id, Integer storeId, Integer hbSupportPlanId, DateTime startDate, DateTime endDate, String notes )
	{
		super( id );
		this.storeId = storeId;
		this.hbSupportPlanId = hbSupportPlanId;
		this.startDate = startDate;
		this.endDate = endDate;
		this.notes = notes;
	}

	/**
	 * Binds the five column values in the same order getQueryBuilder adds the columns, so the two
	 * methods must change together. For any mode other than 2 the id goes at index 6; in mode 2 no
	 * columns are bound and the id goes at index 1.
	 */
	@Override
	public PreparedStatement getPreparedStatement( Connection db, int updateOrInsert ) throws SQLException
	{
		PreparedStatement ps = buildPreparedStatement( db, updateOrInsert );

		int i = 1;
		if( updateOrInsert != 2 )
		{
			Utils.psSetParam( ps, i++, storeId );
			Utils.psSetParam( ps, i++, hbSupportPlanId );
			Utils.psSetParamAsTimestamp( ps, i++, startDate );
			Utils.psSetParamAsTimestamp( ps, i++, endDate );
			Utils.psSetParam( ps, i++, notes );
		}
		super.setIdToPreparedSet( ps, i, updateOrInsert );
		return ps;
	}

	@Override
	public QueryBuilderNew getQueryBuilder()
	{
		// Column order here sets the parameter order used in getPreparedStatement.
		QueryBuilderNew qb = new QueryBuilderNew( "storeSupportPlan" );
		qb.setTableName( "storeSupportPlan" );
		qb.addColumn( "storeId" );
		qb.addColumn( "hbSupportPlanId" );
		qb.addColumn( "startDate" );
		qb.addColumn( "endDate" );
		qb.addColumn( "notes" );
		qb.setWhereColumn( "id" );
		return qb;
	}

	@Override
	public int getBasicMetaDataIndex()
	{
		return MDI_BASIC;
	}

	/**
	 * Expects the columns id, storeId, hbSupportPlanId, startDate, endDate and notes in the result
	 * set.
	 */
	public static StoreSupportPlan createFromResultSet( ResultSet rs ) throws SQLException
	{
		Integer id = Utils.resultSetGetInteger( rs, "id" );

		Integer storeId = Utils.resultSetGetInteger( rs, "storeId" );
		Integer hbSupportPlanId = Utils.resultSetGetInteger( rs, "hbSupportPlanId" );

		DateTime startDate = Utils.resultSetGetDateTimeFromTimestamp( rs, "startDate" );
		DateTime endDate = Utils.resultSetGetDateTimeFromTimestamp( rs, "endDate" );

		String notes = Utils.resultSetGetString( rs, "notes" );

		return new StoreSupportPlan( id, storeId, hbSupportPlanId, startDate, endDate, notes );
	}

	public Integer getHBSupportPlanId()
	{
		return hbSupportPlanId;
	}

	public DateTime getStartDate()
	{
		return startDate;
	}

	public void setEndDate( DateTime endDate )
	{
		this.endDate = endDate;
	}

	/**
	 * Does nothing unless the machine is online and the station is the main station. Months that
	 * already have an invoice for this store, type and date range are left alone, so running again
	 * only fills in missing months.
	 */
	public static void buildNeededInvoices() throws ExceptionSmokeBasic
	{
		if( !SmokeUtils.isConnectedToInternet() )
			return;

		final boolean isMainStationAndNotDevelopmentMachine = SmokeUtils.getStation().isMainStation();
		DatabaseAccessGlobal dbG = SmokeUtils.getDatabaseGlobal();
		if( !isMainStationAndNotDevelopmentMachine )
			return; // STORE IS NOT SET UP TO BILL THROUGH HERE!

		int storeId = SmokeUtils.getStoreId();

		// ********** START NEW STORE SETUP **************
		{
			// When a billing start date is set, this makes sure the store has plan rows with ids
			// 55, 56 and 57. Each missing one is inserted starting at that date with no end date.
			// A row that is already present counts whatever its start date.
			DateTime dt = SMSReady.getBillingStartDate();
			if( dt != null )
			{
				boolean hasSSP_TCRStoreRegistration = false;
				boolean hasSSP_SmsModuleSetup = false;
				boolean hasSSP_SmsModule = false;

				ArrayList<StoreSupportPlan> ssps = dbG.storeSupportPlansGetForStoreId( storeId );
				for( StoreSupportPlan ssp : ssps )
				{
					if( ssp.getHBSupportPlanId().equals( 55 ) )
						hasSSP_TCRStoreRegistration = true;
					else if( ssp.getHBSupportPlanId().equals( 56 ) )
						hasSSP_SmsModuleSetup = true;
					else if( ssp.getHBSupportPlanId().equals( 57 ) )
						hasSSP_SmsModule = true;
				}

				if( !hasSSP_TCRStoreRegistration )
				{
					StoreSupportPlan ssp = new StoreSupportPlan( null, storeId, 55, dt, null, null );
					ssp.updateOrInsert( dbG );
				}

				if( !hasSSP_SmsModuleSetup )
				{
					StoreSupportPlan ssp = new StoreSupportPlan( null, storeId, 56, dt, null, null );
					ssp.updateOrInsert( dbG );
				}

				if( !hasSSP_SmsModule )
				{
					StoreSupportPlan ssp = new StoreSupportPlan( null, storeId, 57, dt, null, null );
					ssp.updateOrInsert( dbG );
				}
			}
		}
		// ********** END NEW STORE SETUP **************

		boolean applySalesTaxPA = true;
		boolean applySalesTaxPhiladelphia = true;

		try
		{
			// If either tax flag cannot be read, support is texted and the run stops by rethrowing
			// with only the original message, so no invoices are built without tax settings.
			applySalesTaxPA = SmokeUtils.applySalesTaxPA();
			applySalesTaxPhiladelphia = SmokeUtils.applySalesTaxPhiladelphia();
		}
		catch( ExceptionSmokeBasic e )
		{
			SmokeUtils.sendTextMessageToSupport( "Tax not setup for store!", "Tax not setup for store!\r\n" + "Store: " + SmokeUtils.getStore().getName() + "\r\n" + "Err TAX-223344" );
			throw new ExceptionSmokeBasic( e.getMessage() );
		}

		// Example: in mid-September this gives March 1, so at most six past months plus the
		// current one are built.
		DateTime sixMonthsAgo = Utils.getFirstDateOfMonth( new DateTime().minusMonths( 6 ) );

		DateTime firstDateOfPlanOrSales = getFirstStartDate();
		if( firstDateOfPlanOrSales == null )
			firstDateOfPlanOrSales = SmokeUtils.getFirstDayOfSales();

		// Starts on the first of the month of the earliest plan start and never earlier than
		// sixMonthsAgo.
		DateTime invoiceStart = Utils.getFirstDateOfMonth( firstDateOfPlanOrSales );

		if( invoiceStart.isBefore( sixMonthsAgo ) )
			invoiceStart = sixMonthsAgo;

		DateTime invoiceEnd = Utils.getLastDayOfMonth( invoiceStart, true );
		DateTime lastDayOfLastMonthToBuild = Utils.getLastDayOfCurrentMonth( true );

		// The current month is included because its start date falls before its last day.
		while( invoiceStart.isBefore( lastDayOfLastMonthToBuild ) )
		{
			HBInvoice invoice = new HBInvoice( null, storeId, HBInvoice.convertLocalDate( invoiceStart ), HBInvoice.convertLocalDate( invoiceStart ), HBInvoice.convertLocalDate( invoiceEnd ), SMoKEMetaData.getSystemName() + " Invoice", HBInvoice.convertLocalDate( Utils.getLastDayOfMonth( invoiceStart, true ) ), 0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, null, null, null, null, null, null );
			// Existence is checked by store, type, start and end. A month that already has an
			// invoice gets no new items, even if plans were added after it was made.
			boolean exists = dbG.doesInvoiceExist( storeId, invoice.getType(), invoice.getStart(), invoice.getEnd() );
			LOGGER.info( "EXISTS: " + exists + " Invoice for Date Range -> " + invoice.getStart() + " - " + invoice.getEnd() );
			if( !exists ) // MUST BE NOT EXIST AND NOT CREATED!
			{
				LOGGER.info( false );
				LOGGER.info( "New invoice being created..." );
				// Plans are read again for each month, so the rows inserted in the setup block
				// above are included.
				ArrayList<StoreSupportPlan> plans = dbG.storeSupportPlansGetForStoreId( storeId );
				for( StoreSupportPlan ssp : plans )
				{
					HBSupportPlan supportPlan = dbG.hbSupportPlanGet( ssp.getHBSupportPlanId() );
					if( supportPlan.getId().equals( 55 ) )
						LOGGER.info( "SMOKE TCR REGISTRATION" );

					String planMessage = " - Plan: " + supportPlan.getName() + " [" + supportPlan.getId() + "]";
					LOGGER.info( "Checking for Invoice Items" + planMessage );

					// A plan with frequency -1 or no invoice timing is skipped for this month.
					// Support gets a text about it on every month the loop visits.
					if( supportPlan.getBillingFrequency().equals( -1 ) ) // A BILLING PLAN MUST BE SPECIFIED!
					{
						SmokeUtils.sendTextMessageToSupport( "SUPPORT PLAN HAS NO BILLING FREQUENCY", "SUPPORT PLAN HAS NO BILLING FREQUENCY\r\n" + "Store: " + SmokeUtils.getStore().getName() + "\r\n" + "Support Plan: " + supportPlan.getName() + " [" + supportPlan.getId() + "]" );
						continue;
					}

					if( supportPlan.getWhenToCreateInvoice() == null ) // A BILLING PLAN MUST BE SPECIFIED!
					{
						SmokeUtils.sendTextMessageToSupport( "SUPPORT PLAN DOESN\'T KNOW WHEN TO BILL", "SUPPORT PLAN DOESN\'T KNOW WHEN TO BILL\r\n" + "Store: " + SmokeUtils.getStore().getName() + "\r\n" + "Support Plan: " + supportPlan.getName() + " [" + supportPlan.getId() + "]" );
						continue;
					}

					DateTime start = invoiceStart;
					DateTime end = invoiceEnd;

					// Frequency 1 with timing 1 bills the month before the invoice month. Example:
					// invoiceStart March 1 minus 3 days is February 26, so the range becomes
					// February 1 to the end of February. Any other timing keeps the invoice month
					// itself.
					if( supportPlan.getBillingFrequency().equals( 1 ) )
					{
						if( supportPlan.getWhenToCreateInvoice().equals( 1 ) )
						{
							start = Utils.getFirstDateOfMonth( start.minusDays( 3 ) );
							end = Utils.getLastDayOfMonth( start, true );
						}
					}
					else if( supportPlan.getBillingFrequency().equals( 2 ) )
					{
						// For frequency 2, a January invoice bills the whole calendar year through
						// the shared check below.
						if( start.getMonthOfYear() == DateTimeConstants.JANUARY )
						{
							start = Utils.getFirstDateOfYear( start.getYear() );
							end = Utils.getLastDateOfYear( start.getYear() );
						}
						else
						{
							// Mid-year: bill the whole year only if the plan is active and none of its items were billed this year yet
							start = Utils.getFirstDateOfYear( start.getYear() );
							end = Utils.getLastDateOfYear( start.getYear() );

							boolean billed = checkToSeeIfBilledForItemsThisYear( supportPlan, storeId, start, end );

							// A plan counts as active for the year when its start date minus one
							// day is before invoiceStart, that is, it started no later than the
							// first of the invoice month.
							if( !billed && ssp.getStartDate().minusDays( 1 ).isBefore( invoiceStart ) )
							{
								LinkedList<HBLineItem> lineItemsForSupportPlan = getHBInvoiceItems( supportPlan, ssp, start, end, applySalesTaxPA, applySalesTaxPhiladelphia );
								invoice.appendLineItems( lineItemsForSupportPlan );
							}

							// Setting these to null skips the shared step below, which would
							// otherwise bill this plan a second time.
							start = null;
							end = null;
						}
					}

					if( start != null )
					{
						// Example: with a period starting March 1, a plan starting March 1 gives
						// February 28, which is before the start, so it is billed. A plan starting
						// March 15 gives March 14, so it is only logged as not activated.
						if( ssp.getStartDate().minusDays( 1 ).isBefore( start ) )
						{
							String logMessage = planMessage + " [" + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format( start.getMillis() ) + " - " + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format( end.getMillis() ) + "]";
							LOGGER.info( logMessage );
							LinkedList<HBLineItem> lineItemsForSupportPlan = getHBInvoiceItems( supportPlan, ssp, start, end, applySalesTaxPA, applySalesTaxPhiladelphia );
							invoice.appendLineItems( lineItemsForSupportPlan );
						}
						else
						{
							String logMessage = planMessage + " - PLAN START DATE: " + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format( ssp.getStartDate().getMillis() ) + "- NOT ACTIVATED FOR PERIOD [" + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format( start.getMillis() ) + " - " + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_SECONDS_HUMAN_READABLE.format( end.getMillis() ) + "]";
							LOGGER.info( logMessage );
						}
					}
				}

				// The invoice is saved even if no plan added any line items.
				invoice.updateOrInsert( dbG );
				LOGGER.info( "NEW INVOICE FOUND -> " + invoice.toString() );
			}
			else
				LOGGER.info( "Invoice Exists -> " + invoice.toString() );

			// Moves to the next month. Example: January 31 plus 4 days is February 4, so the next
			// range is February 1 to the end of February.
			invoiceEnd = invoiceEnd.plusDays( 4 );
			invoiceStart = Utils.getFirstDateOfMonth( invoiceEnd );
			invoiceEnd = Utils.getLastDayOfMonth( invoiceStart, true );
		}
	}

	/**
	 * Starts from the current time, so with no plans, or only plans starting later, the result is
	 * now. Each plan's start date must be non-null or isBefore is called on null.
	 */
	private static DateTime getFirstStartDate()
	{
		DateTime firstStartDate = new DateTime();

		ArrayList<StoreSupportPlan> ssps = SmokeUtils.getDatabaseGlobal().storeSupportPlansGetForStoreId( SmokeUtils.getStoreId() );
		for( StoreSupportPlan ssp : ssps )
		{
			if( ssp.getStartDate().isBefore( firstStartDate ) )
				firstStartDate = ssp.getStartDate();
		}

		return firstStartDate;
	}

	/**
	 * Returns true as soon as any item the module reports for this plan and range already appears
	 * on an invoice for the store in that range. Returns false when the store or plan is null,
	 * when the module is not linked (after texting support), or when no item was found.
	 */
	private static boolean checkToSeeIfBilledForItemsThisYear( HBSupportPlan supportPlan, Integer storeId, DateTime start, DateTime end )
	{
		boolean billed = false;

		if( storeId != null && supportPlan != null )
		{
			int moduleId = supportPlan.getModuleId();
			ModuleBaseClass mi = ModuleFactory.getModuleInterface( moduleId );
			if( mi == null )
			{
				SmokeUtils.sendTextMessageToSupport( "MODULE LINK FAILURE", "Store: " + SmokeUtils.getStore().getName() + "\r\n" + "Support Plan: " + supportPlan.getName() + " [" + supportPlan.getId() + "]" + "\r\n" + "Module Id " + moduleId + " is not linked in Module Factory!" );
			}
			else
			{
				LinkedList<InvoiceItemAndCount> iics = mi.getInvoiceItems( storeId, supportPlan, start, end );
				for( InvoiceItemAndCount iic : iics )
				{
					billed = SmokeUtils.getDatabaseGlobal().invoiceItemExistForStoreForDateRange( iic.getInvoiceItem().getId(), storeId, start, end );
					if( billed )
						return true;
				}
			}
		}

		return billed;
	}

	/**
	 * Loads the discounts for this store and this store-plan row, then passes them to
	 * getHBInvoiceItemsForModule. Returns an empty list if either argument is null.
	 */
	private static LinkedList<HBLineItem> getHBInvoiceItems( HBSupportPlan supportPlan, StoreSupportPlan ssp, DateTime start, DateTime end, boolean applySalesTaxPA, boolean applySalesTaxPhiladelphia )
	{
		LinkedList<HBLineItem> items = new LinkedList<>();
		Integer storeId = SmokeUtils.getStoreId();

		if( ssp != null && supportPlan != null )
		{
			int moduleId = supportPlan.getModuleId();

			LinkedHashMap<Integer, StoreSupportPlanDiscount> discounts = SmokeUtils.getDatabaseGlobal().storeSupportPlanDiscountsGet( storeId, ssp.getId() );

			items.addAll( getHBInvoiceItemsForModule( storeId, moduleId, start, end, supportPlan, discounts, applySalesTaxPA, applySalesTaxPhiladelphia ) );
		}
		return items;
	}

	/**
	 * Turns the module's items for the period into tax-aware line items. Each item takes the first
	 * discount whose invoice item id matches it. If the module is not linked, support gets a text
	 * and the list comes back empty.
	 */
	@SuppressWarnings("cast")
	public static LinkedList<HBLineItem> getHBInvoiceItemsForModule( Integer storeId, int moduleId, DateTime start, DateTime end, HBSupportPlan supportPlan, LinkedHashMap<Integer, StoreSupportPlanDiscount> discounts, boolean applySalesTaxPA, boolean applySalesTaxPhiladelphia )
	{
		LinkedList<HBLineItem> items = new LinkedList<>();
		ModuleBaseClass mi = ModuleFactory.getModuleInterface( moduleId );
		if( mi == null )
		{
			SmokeUtils.sendTextMessageToSupport( "MODULE LINK FAILURE", "Store: " + SmokeUtils.getStore().getName() + "\r\n" + "Support Plan: " + supportPlan.getName() + " [" + supportPlan.getId() + "]" + "\r\n" + "Module Id " + moduleId + " is not linked in Module Factory!" );
		}
		else
		{
			LOGGER.info( "Support Plan: " + supportPlan.getName() + " [" + supportPlan.getId() + "] for Module Id " + moduleId + " | START -> " + Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_DASHES.format( start.getMillis() ) + " | END -> " + Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_DASHES.format( end.getMillis() ) );
			LinkedList<InvoiceItemAndCount> iics = mi.getInvoiceItems( storeId, supportPlan, start, end );
			LOGGER.info( "Store Discounts" );
			for( StoreSupportPlanDiscount sspd : discounts.values() )
			{
				LOGGER.info( sspd );
			}

			LOGGER.info( "Checking for discounts" );
			for( InvoiceItemAndCount iic : iics )
			{
				LOGGER.info( iic );

				StoreSupportPlanDiscount discount = null;
				for( StoreSupportPlanDiscount sspd : discounts.values() )
				{
					if( sspd.getInvoiceItemId().equals( iic.getInvoiceItem().getId() ) )
					{
						discount = sspd;
						break;
					}
				}

				Double discountAmount = null;
				if( discount != null )
				{
					// Removes the entry keyed by the discount's id from the caller's map. When the
					// map is keyed that way, a discount applies only to the first matching item
					// and no later one.
					discounts.remove( discount.getId() );
					discountAmount = discount.getDiscount();
				}

				HBLineItem ili = InvoiceItem.createInvoiceLineItem( "hbInvoiceLineItem", iic.getInvoiceItem(), iic.getCount(), discountAmount, applySalesTaxPA, applySalesTaxPhiladelphia );

				String notes = iic.getNotes();
				// Notes from the module win. Otherwise the line shows the billed date range.
				if( notes != null )
					ili.setNotes( notes );
				else
					ili.setNotes( Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_SLASHES.format( start.getMillis() ) + " - " + Constants.TIME_FORMAT_FULL_DATE_HUMAN_READABLE_SLASHES.format( end.getMillis() ) );

				items.add( ili );

				LOGGER.info( " -> " + ili.getDescription() + " - " + ili.getQuantity() + " " + ili.getUsageUnit() + " @ " + ili.getPricePerUnit() + " | Total: " + ili.getTotal() );
			}
		}
		return items;
	}

	/**
	 * Caches the linked plan for getV. It is filled on first use.
	 */
	HBSupportPlan	hbSupportPlan	= null;

	/**
	 * Looks the plan up only while the cache is null, so a lookup that returns null is tried again
	 * on the next call.
	 */
	private HBSupportPlan getHBSupportPlan()
	{
		if( hbSupportPlan == null )
			hbSupportPlan = SmokeUtils.getDatabaseGlobal().hbSupportPlanGet( hbSupportPlanId );

		return hbSupportPlan;
	}

	@Override
	public String toString()
	{
		return String.valueOf( id );
	}

	/**
	 * Row order is this object, then the support plan's values, then start, end and notes. This
	 * matches the column order in getMetaData.
	 */
	@Override
	public Vector<Object> getV( int metaDataIndex )
	{
		Vector<Object> v = new Vector<Object>();
		v.addElement( this );
		v.addAll( getHBSupportPlan().getV( metaDataIndex ) );
		v.addElement( startDate );
		v.addElement( endDate );
		v.addElement( notes );
		return v;
	}

	public static HBTableMetaData getMetaData( HBUser user, CallbackHBTable callback, int metaDataIndex )
	{
		HBTableMetaData data = new HBTableMetaData( user, callback, metaDataIndex );
		// Its cells hold the StoreSupportPlan itself, which toString shows as its id.
		HBTableColumn t0 = new HBTableColumn( "<html><center>Store<br>Support<br>Plan Id</html>", StoreSupportPlan.class, null, 2, 50 );
		HBTableColumn tStart = new HBTableColumn( "<html><center>Start<br>Date</html>", DateTime.class, 72, 2, 400 );
		HBTableColumn tEnd = new HBTableColumn( "<html><center>End<br>Date</html>", DateTime.class, 72, 2, 400 );
		HBTableColumn tNotes = new HBTableColumn( "<html><center>Notes</html>", String.class, null, 2, 400 );

		data.addColumn( t0 );
		data.addColumns( HBSupportPlan.getMetaData( user, callback, metaDataIndex ) );
		data.addColumn( tStart );
		data.addColumn( tEnd );
		data.addColumn( tNotes );

		t0.setAsObjectColumn();
		data.setFontSize( 12 );
		data.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );

		return data;
	}
}
