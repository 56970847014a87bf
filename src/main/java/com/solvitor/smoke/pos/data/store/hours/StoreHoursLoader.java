/*
 * Builds the store's opening-hours views from per-weekday open and close properties plus
 * special-hours records from the database. Regular hours are read through getTime and merged with
 * special hours that fall inside a look-ahead window, then turned into weekday display strings,
 * HTML banners and a seven-day website structure. load and getStoreHoursForWebsite fetch special
 * hours once and pass them down; getMapForSpecialStoreHours queries the database again only when
 * given null. getDateTime turns a "h:mm AM/PM" property into a concrete DateTime, and updateHours
 * hands refresh work to a background thread.
 */
package com.solvitor.smoke.pos.data.store.hours;

import com.solvitor.smoke.pos.common.Constants;
import com.solvitor.smoke.pos.common.SmokeUtils;
import com.solvitor.smoke.pos.common.Utils;
import com.solvitor.smoke.pos.common.exceptions.ExceptionPropertyMissing;
import com.solvitor.smoke.pos.common.properties.SMoKEProperties;
import com.solvitor.smoke.pos.common.properties.SMoKEProperty;
import com.solvitor.smoke.pos.data.reporting.HBInterval;
import com.solvitor.smoke.pos.data.store.json.Day1;
import com.solvitor.smoke.pos.data.store.json.Day2;
import com.solvitor.smoke.pos.data.store.json.Day3;
import com.solvitor.smoke.pos.data.store.json.Day4;
import com.solvitor.smoke.pos.data.store.json.Day5;
import com.solvitor.smoke.pos.data.store.json.Day6;
import com.solvitor.smoke.pos.data.store.json.Day7;
import com.solvitor.smoke.pos.data.store.json.StoreHoursForWebsite;
import com.solvitor.smoke.pos.data.store.notes.SpecialStoreHours;
import com.solvitor.smoke.pos.data.threads.ThreadUpdateStoreHours;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joda.time.DateTime;
import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;

public class StoreHoursLoader
{
	private static final Logger LOGGER = LogManager.getLogger( );

	/**
	 * Returns as soon as the refresh thread is started, without waiting for it to finish.
	 */
	public static void main( String... strings )
	{
		updateHours( );
	}

	/**
	 * The values 0 and 1 match the literals getStoreHoursForWebsite compares the hours_appearance
	 * property against.
	 */
	public static final int METHOD_NEXT_7_DAYS      = 0;
	public static final int METHOD_MONDAY_THRU_SUNDAY = 1;
	
	/**
	 * A value of 1 selects getBanner1; any other value, including this 2, selects getBanner2.
	 */
	private static final int BANNER_METHOD = 2;
	
	/**
	 * The thread is named after the ThreadUpdateStoreHours instance it runs, and the caller does
	 * not wait for it.
	 */
	public static void updateHours( )
	{
		ThreadUpdateStoreHours thread = new ThreadUpdateStoreHours( );
		Thread t = new Thread( thread );
		t.setName( thread.getThreadName( ) );
		t.start( );
	}

	/**
	 * Each weekday starts as "CLOSED" and is replaced by "open-close" only when its open value is
	 * something else, e.g. "9:00 AM" and "9:00 PM" give "9:00 AM-9:00 PM". A missing property
	 * prints a stack trace and leaves that day "CLOSED".
	 */
	public static StoreHours load( )
	{
		String sunday    = "CLOSED";
		String monday    = "CLOSED";
		String tuesday   = "CLOSED";
		String wednesday = "CLOSED";
		String thursday  = "CLOSED";
		String friday    = "CLOSED";
		String saturday  = "CLOSED";
		String banner    = "";
		String customBanner    = "";

		try
		{
			// Day 7 is Sunday in the numbering getTime passes on, and the second argument is 0 for
			// opening and 1 for closing.
			String sundayOpen = getTime( 7, 0 );
			String sundayClosed = getTime( 7, 1 );
			// Only the opening value is tested, so the closing value is used as read even when it
			// is empty.
			if ( !sundayOpen.equals( "CLOSED" ) )
				sunday = sundayOpen + "-" + sundayClosed;
		}
		catch ( ExceptionPropertyMissing e )
		{
			e.printStackTrace( );
		}

		try
		{
			String mondayOpen = getTime( 1, 0 );
			String mondayClosed = getTime( 1, 1 );
			if ( !mondayOpen.equals( "CLOSED" ) )
				monday = mondayOpen + "-" + mondayClosed;
		}
		catch ( ExceptionPropertyMissing e )
		{
			e.printStackTrace( );
		}

		try
		{
			String tuesdayOpen = getTime( 2, 0 );
			String tuesdayClosed = getTime( 2, 1 );
			if ( !tuesdayOpen.equals( "CLOSED" ) )
				tuesday = tuesdayOpen + "-" + tuesdayClosed;
		}
		catch ( ExceptionPropertyMissing e )
		{
			e.printStackTrace( );
		}

		try
		{
			String wednesdayOpen = getTime( 3, 0 );
			String wednesdayClosed = getTime( 3, 1 );
			if ( !wednesdayOpen.equals( "CLOSED" ) )
				wednesday = wednesdayOpen + "-" + wednesdayClosed;
		}
		catch ( ExceptionPropertyMissing e )
		{
			e.printStackTrace( );
		}

		try
		{
			String thursdayOpen = getTime( 4, 0 );
			String thursdayClosed = getTime( 4, 1 );
			if ( !thursdayOpen.equals( "CLOSED" ) )
				thursday = thursdayOpen + "-" + thursdayClosed;
		}
		catch ( ExceptionPropertyMissing e )
		{
			e.printStackTrace( );
		}

		try
		{
			String fridayOpen = getTime( 5, 0 );
			String fridayClosed = getTime( 5, 1 );
			if ( !fridayOpen.equals( "CLOSED" ) )
				friday = fridayOpen + "-" + fridayClosed;
		}
		catch ( ExceptionPropertyMissing e )
		{
			e.printStackTrace( );
		}

		try
		{
			String saturdayOpen = getTime( 6, 0 );
			String saturdayClosed = getTime( 6, 1 );
			if ( !saturdayOpen.equals( "CLOSED" ) )
				saturday = saturdayOpen + "-" + saturdayClosed;
		}
		catch ( ExceptionPropertyMissing e )
		{
			e.printStackTrace( );
		}

		LinkedHashMap<Integer, SpecialStoreHours> specialStoreHours = SmokeUtils.getDB( ).specialStoreHoursGet( true );

		// Only an upper bound is checked, so every record dated before two weeks from now adds its
		// display text and a "<br>", earlier dates included.
		String exceptions = "";

		// 2 weeks from now
		DateTime twoWeeksFromNow = new DateTime( ).plusWeeks( 2 );
		for ( SpecialStoreHours ssh : specialStoreHours.values( ) )
			if ( ssh.getDt( ).isBefore( twoWeeksFromNow ) )
				exceptions += ssh.getDisplay( ) + "<br>";

		// Both banners come from the same special-hours map; the second call also appends the
		// custom banner text when the banner option allows it.
		banner = getBanner( null, specialStoreHours, false );
		
		customBanner = getBanner( null, specialStoreHours, true );

		return new StoreHours( sunday, monday, tuesday, wednesday, thursday, friday, saturday, exceptions, banner, customBanner );
	}

	private static String getBanner( DateTime dateTime, LinkedHashMap<Integer, SpecialStoreHours> specialStoreHours, boolean addCustomBanner )
	{
		if(BANNER_METHOD == 1)
			return getBanner1( dateTime, specialStoreHours, addCustomBanner );
		else
			return getBanner2( specialStoreHours, addCustomBanner );
	}
	
	/**
	 * With option 0 or 2 it builds a status line for the given day, or the reporting day when
	 * null; special hours for that day replace the open or closed message. With option 1 or 2 and
	 * addCustomBanner set, the custom text is appended, so option 1 without the custom flag gives
	 * an empty string.
	 */
	private static String getBanner1( DateTime dateTime, LinkedHashMap<Integer, SpecialStoreHours> specialStoreHours, boolean addCustomBanner )
	{
		Integer bannerOption = null;
		String customBanner = "";
		// Special-hours records dated before seven days from now, grouped by their own date.
		LinkedHashMap<DateTime, ArrayList<SpecialStoreHours>> map = getMapForSpecialStoreHours( specialStoreHours, 7 );

		try
		{
			SMoKEProperty spBannerOption = SMoKEProperties.getProperty( "hours_banner_option" );
			bannerOption = spBannerOption.getIntegerValue( );
		}
		catch ( ExceptionPropertyMissing e )
		{
			// The missing property is created with 0 so later reads find it; bannerOption stays
			// null here and becomes 0 just below.
			SMoKEProperties.setValue( "hours_banner_option", 0 );
		}
		// Also covers a property that exists but has no integer value.
		if ( bannerOption == null )
			bannerOption = 0;

		if(addCustomBanner)
		{
			try
			{
				SMoKEProperty spBannerCustom = SMoKEProperties.getProperty( "hours_banner_custom" );
				customBanner = spBannerCustom.getStringValueEmptyStringIfNull( );
			}
			catch ( ExceptionPropertyMissing e )
			{
				// Creates the missing property empty, and the custom text stays "".
				SMoKEProperties.setValue( "hours_banner_custom", "" );
			}
		}

		String banner = "";

		if ( bannerOption.equals( 0 ) || bannerOption.equals( 2 ) )
		{
			LOGGER.info( dateTime );
			
			if(dateTime == null)
				dateTime = SmokeUtils.getDayForReporting( );
	
			DateTime now = new DateTime();
			DateTime currentClosingTime = getClosingTime( dateTime );
	
			LOGGER.info( "       BANNER FOR " + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_AM_PM.format( dateTime.getMillis( ) ) );
			LOGGER.info( "NEXT CLOSING TIME " + Constants.TIME_FORMAT_FULL_DATE_AND_TIME_WITH_AM_PM.format( currentClosingTime.getMillis( ) ) );
			LOGGER.info( "NOW IS BEFORE NEXT CLOSING TIME -> " + ( dateTime.isBefore( currentClosingTime ) ) );
	
			// Map keys are the records' getDt values, so a record is found only when its getDt
			// equals the start-of-day value used for the lookup.
			ArrayList<SpecialStoreHours> sshForDay = map.get( Utils.getStartOfDayForDate( dateTime ) );
	
			DateTime nextOpen = null;
	
			if ( sshForDay != null && sshForDay.size( ) > 0 )
			{
				banner += "Special Store Hours Today<br>";
				for ( SpecialStoreHours ssh : sshForDay )
					banner += ssh.getDisplay( ) + "<br>";
	
			}
			else
			{
				if(currentClosingTime != null)
				{
					// An AM closing time lands on the next day in getDateTime, so the store counts
					// as open past midnight until that time.
					if ( now.isBefore( currentClosingTime ) )
					{
						banner += "Open now! Closing at " + Constants.TIME_FORMAT_TIME_WITH_AM_PM.format( currentClosingTime.getMillis( ) );
						// Setting nextOpen here only marks that the upcoming special-hours list
						// should be appended below.
						nextOpen = now;
					}
					else
					{
						while ( nextOpen == null )
						{
							dateTime = dateTime.plusDays( 1 );
							nextOpen = getOpeningTime( dateTime );
							if(nextOpen != null && nextOpen.isAfter( dateTime ))
								banner = "Sorry, we are closed! We will reopen " + Constants.TIME_FORMAT_DAY_OF_WEEK.format( nextOpen.getMillis( ) ) + " @ " + Constants.TIME_FORMAT_TIME_WITH_AM_PM.format( nextOpen.getMillis( ) );
							else
							{
								dateTime = dateTime.plusDays( 1 );
								nextOpen = null;
							}
						}
					}
				}
	
	
				// nextOpen stays null when no closing time could be read, and then the upcoming
				// list is left off.
				if ( nextOpen != null )
				{
					String specialHoursBanner = "";
					for ( Map.Entry<DateTime, ArrayList<SpecialStoreHours>> e : map.entrySet( ) )
					{
						ArrayList<SpecialStoreHours> list = e.getValue( );
						for ( SpecialStoreHours ssh : list )
							specialHoursBanner += ssh.getDisplay( ) + "<br>";
					}
	
					if ( specialHoursBanner.length( ) > 0 )
						banner += "<br><br>Upcoming Special Store Hours<br>" + specialHoursBanner;
				}
	
			}
		}
		if ( addCustomBanner && (bannerOption.equals( 1 ) || bannerOption.equals( 2 )) )
		{
			// Makes the banner end with "<br>" and adds one more, so exactly one blank line
			// separates it from the custom text, e.g. "Open now! Closing at 9:00 PM<br><br>"
			// followed by the custom text. An empty banner gets the custom text alone.
			if(banner.length( ) > 0)
			{
				if(!banner.endsWith( "<br>" ))
					banner += "<br>";
				
				banner += "<br>";
			}
			
			banner+= customBanner;
		}
		
		LOGGER.info( "BANNER -> " + banner );
		
		return banner;
	}

	/**
	 * Unlike getBanner1, the open or closed line is built for every option; only the special-hours
	 * list depends on option 0 or 2, and the custom text on option 1 or 2 with addCustomBanner
	 * set. If no interval contains now or starts after it, the status part stays empty.
	 */
	private static String getBanner2( LinkedHashMap<Integer, SpecialStoreHours> specialStoreHours, boolean addCustomBanner )
	{
		String banner = "";
		String customBanner = "";
		Integer bannerOption = null;

		try
		{
			SMoKEProperty spBannerOption = SMoKEProperties.getProperty( "hours_banner_option" );
			bannerOption = spBannerOption.getIntegerValue( );
		}
		catch ( ExceptionPropertyMissing e )
		{
			SMoKEProperties.setValue( "hours_banner_option", 0 );
		}
		if ( bannerOption == null )
			bannerOption = 0;

		if(addCustomBanner)
		{
			try
			{
				SMoKEProperty spBannerCustom = SMoKEProperties.getProperty( "hours_banner_custom" );
				customBanner = spBannerCustom.getStringValueEmptyStringIfNull( );
			}
			catch ( ExceptionPropertyMissing e )
			{
				SMoKEProperties.setValue( "hours_banner_custom", "" );
			}
		}
		
		LinkedHashMap<DateTime, ArrayList<SpecialStoreHours>> map = getMapForSpecialStoreHours( specialStoreHours, 7 );
		// Intervals for the seven days from today in date order, with special hours standing in
		// for a day's regular hours.
		LinkedHashMap<HBInterval, StoreHoursForDay> hours = getHoursMethodNext7Days( specialStoreHours );
		// Every open/closed check below is judged against the current time.
		DateTime now = new DateTime();

		for ( Map.Entry<HBInterval, StoreHoursForDay> e : hours.entrySet( ) )
			LOGGER.info( e.getKey( ) + " -> " +  e.getValue( ) );
		
		LOGGER.info("LOOKING FOR NEXT OPEN OR CLOSE");
		LOGGER.info("LOOKING FOR NEXT OPEN OR CLOSE");
		LOGGER.info("LOOKING FOR NEXT OPEN OR CLOSE");

		// Entries are scanned in date order and the containment test runs before the starts-later
		// test, so a period in progress wins. Example: at 8:00 AM with today's hours 9:00 AM to
		// 9:00 PM, today's interval does not contain now but starts after it, giving "Sorry, we
		// are closed! We will reopen" with today's day name "@ 9:00 AM".
		for ( Map.Entry<HBInterval, StoreHoursForDay> e : hours.entrySet( ) )
		{
			LOGGER.info( e.getKey( ) + " -> " +  e.getValue( ) );
			
			// The interval must contain "now" and the day must not be marked closed.
			if(e.getKey().contains( now ) && !e.getValue( ).getHours_closed( ).equals( "CLOSED" ))
			{
				banner = "Open now! Closing at " + Constants.TIME_FORMAT_TIME_WITH_AM_PM.format( e.getKey( ).getEnd( ).getMillis( ) );
				break;
			}
			if(e.getKey().getStart().isAfter( now )  )
			{
				banner = "Sorry, we are closed! We will reopen " + Constants.TIME_FORMAT_DAY_OF_WEEK.format( e.getKey().getStart().getMillis( ) ) + " @ " + Constants.TIME_FORMAT_TIME_WITH_AM_PM.format( e.getKey().getStart().getMillis( ) );
				break;
			}
		}
		
		if ( bannerOption.equals( 0 ) || bannerOption.equals( 2 ) )
		{
		
			String specialHoursBanner = "";
			// Lists every grouped record within seven days, today's included, each followed by
			// "<br>".
			for ( Map.Entry<DateTime, ArrayList<SpecialStoreHours>> e : map.entrySet( ) )
			{
				ArrayList<SpecialStoreHours> list = e.getValue( );
				for ( SpecialStoreHours ssh : list )
					specialHoursBanner += ssh.getDisplay( ) + "<br>";
			}

			if ( specialHoursBanner.length( ) > 0 )
				banner += "<br><br>Upcoming Special Store Hours<br>" + specialHoursBanner;
		}
		
		if ( addCustomBanner && (bannerOption.equals( 1 ) || bannerOption.equals( 2 )) )
		{
			if(banner.length( ) > 0)
			{
				if(!banner.endsWith( "<br>" ))
					banner += "<br>";
				
				banner += "<br>";
			}
			
			banner+= customBanner;
		}
		
		LOGGER.info( "BANNER -> " + banner );
		
		return banner;
	}

	/**
	 * hours_appearance 0 gives the next seven days with special hours merged in; 1, a missing
	 * property or a null value gives the regular Monday-to-Sunday hours. Both banners are computed
	 * from the same special-hours map.
	 */
	public static StoreHoursForWebsite getStoreHoursForWebsite( )
	{
		LinkedHashMap<Integer, SpecialStoreHours> specialStoreHours = SmokeUtils.getDB( ).specialStoreHoursGet( true );
		
		LinkedHashMap<HBInterval, StoreHoursForDay> hours = null;

		Integer methodToUse = 1;

		try
		{
			methodToUse = SMoKEProperties.getIntegerValue( "hours_appearance" );
		}
		catch ( ExceptionPropertyMissing e )
		{
		}
		if ( methodToUse == null )
			methodToUse = 1;

		if ( methodToUse == 0 )
			hours = getHoursMethodNext7Days( specialStoreHours );
		else if ( methodToUse == 1 )
			hours = getHoursMethodMondayThruSunday( );

		StoreHoursForWebsite s = new StoreHoursForWebsite( );
		// Days are filled in map iteration order, and entries after the seventh are ignored. The
		// next-seven-days map can hold more entries when a date has several special records.
		int day = 1;
		for ( StoreHoursForDay hour : hours.values( ) )
		{
			if ( day == 1 )
				s.setDay1( new Day1( hour ) );
			else if ( day == 2 )
				s.setDay2( new Day2( hour ) );
			else if ( day == 3 )
				s.setDay3( new Day3( hour ) );
			else if ( day == 4 )
				s.setDay4( new Day4( hour ) );
			else if ( day == 5 )
				s.setDay5( new Day5( hour ) );
			else if ( day == 6 )
				s.setDay6( new Day6( hour ) );
			else if ( day == 7 )
				s.setDay7( new Day7( hour ) );

			day++;
		}

		s.setBanner( getBanner( null, specialStoreHours, false ) );
		s.setCustomBanner( getBanner( null, specialStoreHours, true ) );
		
		boolean showExceptionsAtBottom = false;
		
		if(showExceptionsAtBottom)
		{

			// METHOD_NEXT_7_DAYS - SHOW SPECIAL HOURS IN DAYS (NB INSTEAD OF EXCEPTIONS AT BOTTOM)
			// METHOD_MONDAY_THRU_SUNDAY - SHOW SPECIAL HOURS AT BOTTOM (IN EXCEPTIONS)
	
			if(methodToUse == 1)
			{
				String exceptions = "";
				
				LinkedHashMap<DateTime, ArrayList<SpecialStoreHours>> map = getMapForSpecialStoreHours( specialStoreHours, 7 );
				
				for ( ArrayList<SpecialStoreHours> al : map.values( ) )
					for ( SpecialStoreHours ssh : al )
						exceptions += ssh.getDisplay( );
				
				s.setExceptions( exceptions );
			}
			else
				s.setExceptions( "" );
		}

		return s;
	}

	/**
	 * For each of seven days starting at the start of today, that date's special-hours records are
	 * used if any exist, otherwise the weekday's regular properties. Entries are keyed by their
	 * interval, so two days with equal intervals keep only the later one. A missing property skips
	 * that day.
	 */
	public static LinkedHashMap<HBInterval, StoreHoursForDay> getHoursMethodNext7Days( LinkedHashMap<Integer, SpecialStoreHours> specialStoreHours )
	{
		LinkedHashMap<HBInterval, StoreHoursForDay> hours = new LinkedHashMap<HBInterval, StoreHoursForDay>( );
		DateTime dateTime = Utils.getStartOfDayForToday( );
		LinkedHashMap<DateTime, ArrayList<SpecialStoreHours>> map = getMapForSpecialStoreHours( specialStoreHours, 7 );

		for ( int x = 1; x <= 7; x++ )
		{
			// Joda numbers days from 1 for Monday to 7 for Sunday, the numbering getTime takes.
			int dow = dateTime.getDayOfWeek( );

			// The map is keyed by each record's getDt, so this lookup finds a record only when its
			// date equals the day's start.
			ArrayList<SpecialStoreHours> sshs = map.get( dateTime );
			if ( sshs != null && sshs.size( ) > 0 )
				for ( SpecialStoreHours ssh : sshs )
					hours.put( ssh.getDay( ).getInterval( ), ssh.getDay( ) );
			else
			{
				try
				{
					String open = getTime( dow, 0 );
					String closed = getTime( dow, 1 );
					StoreHoursForDay day = new StoreHoursForDay( dateTime, open, closed, "" );
					hours.put( day.getInterval( ), day );
				}
				catch ( ExceptionPropertyMissing e )
				{
					e.printStackTrace( );
				}
			}

			dateTime = dateTime.plusDays( 1 );
		}

		return hours;
	}

	/**
	 * Always runs from Monday to Sunday, whatever today is. Keys are zero-length intervals at now,
	 * now plus one day and so on; they keep the entries distinct and in order.
	 */
	public static LinkedHashMap<HBInterval, StoreHoursForDay> getHoursMethodMondayThruSunday( )
	{
		LinkedHashMap<HBInterval, StoreHoursForDay> hours = new LinkedHashMap<HBInterval, StoreHoursForDay>( );

		DateTime d = new DateTime( );
		for ( int x = 1; x <= 7; x++ )
		{
			// Day x is read with its own hours: Joda's numbering, 1 for Monday to 7 for Sunday.
			int dow = x;

			try
			{
				String dowString = Utils.getDayOfWeekString( x );
				
				LOGGER.info("LOADING " + dowString );

				String open = getTime( dow, 0 );
				String closed = getTime( dow, 1 );
				StoreHoursForDay day = new StoreHoursForDay( dowString, "", open, closed, "" );
				
				LOGGER.info("LOADED " + day + " - " + day.getInterval( ) );
				
				hours.put( new HBInterval( d, d ), day );

				// d moves forward only after a successful load, so keys stay one day apart even
				// when a day is skipped.
				d = d.plusDays( 1 );
			}
			catch ( ExceptionPropertyMissing e )
			{
				e.printStackTrace( );
			}
		}

		return hours;
	}

	/**
	 * Records are grouped by their getDt in the order the source map gives them. The bound is a
	 * moment and not a start of day: with nextXDays 7 at 3:00 PM Monday, records before 3:00 PM
	 * next Monday are kept.
	 */
	private static LinkedHashMap<DateTime, ArrayList<SpecialStoreHours>> getMapForSpecialStoreHours( LinkedHashMap<Integer, SpecialStoreHours> specialStoreHours, int nextXDays )
	{
		if(specialStoreHours == null)
			specialStoreHours = SmokeUtils.getDB( ).specialStoreHoursGet( true );
		DateTime dateXDaysFromNow = new DateTime( ).plusDays( nextXDays );

		LinkedHashMap<DateTime, ArrayList<SpecialStoreHours>> map = new LinkedHashMap<DateTime, ArrayList<SpecialStoreHours>>( );
		for ( SpecialStoreHours ssh : specialStoreHours.values( ) )
			if ( ssh.getDt( ).isBefore( dateXDaysFromNow ) )
			{
				// Fetches or creates the list for this date; putting it back is harmless when it
				// was already there.
				ArrayList<SpecialStoreHours> listForDate = map.get( ssh.getDt( ) );

				if ( listForDate == null )
					listForDate = new ArrayList<SpecialStoreHours>( );

				listForDate.add( ssh );
				map.put( ssh.getDt( ), listForDate );
			}

		return map;
	}

	public static DateTime getNextOpeningTime( DateTime dateTime )
	{
		DateTime dt = getOpeningTime( dateTime );
		// When the day is closed or unparsable getOpeningTime returns null and the next day is
		// tried. The next-day retry may itself return null.
		if ( dt == null || dt.isBefore( DateTime.now( ) ) )
			dt = getOpeningTime( dateTime.plusDays( 1 ) );

		return dt;
	}

	/**
	 * Works like getNextOpeningTime: a closing time that is null or already past moves the lookup
	 * one day on. With a 9:00 PM close asked about Monday, 1:00 PM Monday gives Monday 21:00,
	 * while 10:00 PM Monday gives Tuesday's closing time.
	 */
	public static DateTime getNextClosingTime( DateTime dateTime )
	{
		DateTime dt = getClosingTime( dateTime );
		if ( dt == null || dt.isBefore( DateTime.now( ) ) )
			dt = getClosingTime( dateTime.plusDays( 1 ) );

		return dt;
	}

	public static DateTime getClosingTime( DateTime dateTime )
	{
		return getDateTime( dateTime, 1 );
	}

	public static DateTime getOpeningTime( DateTime dateTime )
	{
		return getDateTime( dateTime, 0 );
	}

	/**
	 * openOrClose is 0 for opening and 1 for closing; a null day means the reporting day. A value
	 * that does not split into two parts, such as "CLOSED", gives null.
	 */
	public static DateTime getDateTime( DateTime dateTime, int openOrClose )
	{
		if(dateTime == null)
			dateTime = SmokeUtils.getDayForReporting( );
		
		int dow = dateTime.getDayOfWeek( );

		try
		{
			String hourString = getTime( dow, openOrClose );

			// Splits on one space, so "9:30 PM" gives "9:30" and "PM".
			String[] split = hourString.split( " " );
			
			if(split.length == 2)
			{
				String ampm = split[1];
				String[] hoursAndMinutes = split[0].split( ":" );
	
				int hours = Integer.parseInt( hoursAndMinutes[0] ); // 12 hour clock
				int minutes = Integer.parseInt( hoursAndMinutes[1] );
	
				// Hour 12 counts as 0, then a PM hour moves to the 24-hour clock, e.g. "9:30 PM"
				// becomes 21:30 and "12:00 PM" becomes 12:00. An AM closing time is put on the
				// next day, so "2:00 AM" closing on a Friday lands at Saturday 02:00 and
				// "12:00 AM" closing lands at Saturday 00:00.
				if ( hours == 12 )
					hours = 0;
				if ( ampm.equals( "PM" ) )
					hours += 12;
				else
				{
					if ( openOrClose == 1 )
						dateTime = dateTime.plusDays( 1 );
				}
				
				// Rebuilds the date with the computed hour and minute, zero seconds and the
				// default time zone.
				dateTime = new DateTime( dateTime.getYear( ), dateTime.getMonthOfYear( ), dateTime.getDayOfMonth( ), hours, minutes, 0 );
			}
			else
				dateTime = null;
		}
		catch ( ExceptionPropertyMissing | NumberFormatException e )
		{
			// A missing property or non-numeric hour or minute gives null, the same result as a
			// closed day.
			dateTime = null;
			e.printStackTrace( );
		}

		return dateTime;
	}

	/**
	 * Reads the reporting day's closing property through getHoursForDay. A time before 6:00 moves
	 * to the next calendar day only while the current date equals the reporting day's date. For
	 * example, at 11:00 PM Friday with a "02:00 AM" close the result is Saturday 02:00. At 1:00 AM
	 * Saturday with the reporting day still Friday, the dates differ and today's Saturday date is
	 * kept.
	 */
	public static DateTime getClosingTime( )
	{
		String closingHourString = getHoursForDay( 1 );
		DateTime closingTime = new DateTime( );

		String pattern = "hh:mm aa";
		// Expects a "hh:mm aa" value; "CLOSED" or an empty string gives null, as getDateTime does.
		LocalTime localDateTime;
		try
		{
			localDateTime = LocalTime.parse( closingHourString, DateTimeFormat.forPattern( pattern ) );
		}
		catch ( IllegalArgumentException e )
		{
			return null;
		}
		// 6:00 is the cut-off below which a closing time belongs to the night after the reporting
		// day.
		LocalTime startOfDay = new LocalTime( 6, 0 );

		if ( localDateTime.isBefore( startOfDay ) && closingTime.getDayOfMonth( ) == SmokeUtils.getDayForReporting( ).getDayOfMonth( ) )
		{
			closingTime = closingTime.plusDays( 1 );
		}

		closingTime = new DateTime( closingTime.getYear( ), closingTime.getMonthOfYear( ), closingTime.getDayOfMonth( ), localDateTime.getHourOfDay( ), localDateTime.getMinuteOfHour( ), 0 );

		return closingTime;
	}

	/**
	 * The property name comes from SmokeUtils.buildHoursTag with the lowercase day name and
	 * openOrClose. A missing property throws to the caller, and a null value comes back as an
	 * empty string.
	 */
	public static String getTime( int dow, int openOrClose ) throws ExceptionPropertyMissing
	{
		SMoKEProperty hours = SMoKEProperties.getProperty( SmokeUtils.buildHoursTag( Utils.getDayOfWeekString( dow ).toLowerCase( ), openOrClose ) );

		return hours.getStringValueEmptyStringIfNull( );
	}

	/**
	 * The property name is "hours_" plus the reporting day's lowercase name from
	 * TIME_FORMAT_DAY_OF_WEEK, then "_open" for 0 or "_close" for 1. A missing property prints its
	 * message to standard error and returns "CLOSED".
	 */
	public static String getHoursForDay( int openOrClose )
	{
		String today = Constants.TIME_FORMAT_DAY_OF_WEEK.format( SmokeUtils.getDayForReporting( ).getMillis( ) ).toLowerCase( );

		String propertySuffix = null;
		if ( openOrClose == 0 )
			propertySuffix = "_open";
		else if ( openOrClose == 1 )
			propertySuffix = "_close";

		String hours = "CLOSED";

		try
		{
			hours = SMoKEProperties.getProperty( "hours_" + today + propertySuffix ).getValue( );
		}
		catch ( ExceptionPropertyMissing e )
		{
			System.err.println( e.getMessage( ) );
		}

		return hours;
	}

}
