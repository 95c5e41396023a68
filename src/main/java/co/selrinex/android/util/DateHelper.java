package co.selrinex.android.util;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.DateUtils;

import co.selrinex.android.PlanItApplication;
import co.selrinex.android.R;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public final class DateHelper
{
	/*
	 * Format today's date at the given hour and minute as a time
	 */
	public static String formatNextOccurrence(Context context, int hour, int minute)	{
		
		// withTime keeps today's date, but only the time is formatted, so it does not matter
		// whether that time has passed.
		long date = withTime(System.currentTimeMillis(), hour, minute);
		
		return DateUtils.formatDateTime(context, date, DateUtils.FORMAT_SHOW_TIME) ;
	}
	
	/*
	 * Return true if two dates are in the same day
	 */
	public static boolean isSameDay(Calendar calendar, Calendar calendar2) {
		// Compares calendar fields, each in its own calendar's time zone, so the time of day is
		// ignored.
		return calendar.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR) && calendar.get(Calendar.MONTH) == calendar2.get(Calendar.MONTH) && calendar.get(Calendar.DATE) == calendar2.get(Calendar.DATE);
	}

	/*
     * Calendar set to the current time
     */
	public static Calendar nowCalendar() {
		Calendar calendar = new GregorianCalendar();
		calendar.setTimeInMillis(System.currentTimeMillis());
    	return calendar;
	}
	
	/*
	 * Truncate date to minutes
	 */
	public static long truncateToMinute(long date) {
		
		// Drops seconds and milliseconds: 125,500 becomes 120,000.
		long seconds = date % 60000;
		
		return date - seconds;
	}

	/*
     * Return the current day of week (1 - 7)
     */
    public static int getDayOfWeek() {
    	Calendar now = new GregorianCalendar();
    	now.setTimeInMillis(System.currentTimeMillis());
    	return now.get(Calendar.DAY_OF_WEEK);
    }
    
    /*
     * Return tomorrow as milli seconds
     */
    public static long tomorrowMillis() {
    	
    	GregorianCalendar calendar = new GregorianCalendar();
    	calendar.setTimeInMillis(System.currentTimeMillis());
    	// Add one day
    	calendar.add(GregorianCalendar.DAY_OF_MONTH, 1);
    	return calendar.getTimeInMillis();
    }
    
    
    /*
     * Format current date as a numeric date with year
     */
    public static String formatNow() {
    	
    	Context context = PlanItApplication.getAppContext();
    	
    	Calendar calendar = nowCalendar();
    	return DateUtils.formatDateTime(context, calendar.getTimeInMillis(), 
    			DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
	}
    
    /**
	 * Formats a date or a time according to the local conventions.
	 * Format: <date><separator><time>
	 * 
	 * @param context
	 *            the application's context.
	 * @param millis
	 *            the date and time values to format.
	 */
	public static final String formatRelativeDate(final Context context, final long millis) {
		
		Resources resources = context.getResources();
		
		long currentTime = System.currentTimeMillis();
		
		Calendar calendarThen = new GregorianCalendar();
		calendarThen.setTimeInMillis(millis);
		
		Calendar calendarNow = new GregorianCalendar();
		calendarNow.setTimeInMillis(currentTime);
		
		// Yesterday and tomorrow come from the same currentTime as now, so all three describe one
		// instant.
		Calendar calendarYesterday = new GregorianCalendar();
		calendarYesterday.setTimeInMillis(currentTime);
		calendarYesterday.add(GregorianCalendar.DAY_OF_MONTH, -1);

		Calendar calendarTomorrow = new GregorianCalendar();
		calendarTomorrow.setTimeInMillis(currentTime);
		calendarTomorrow.add(GregorianCalendar.DAY_OF_MONTH, 1);
		
		String date = "";
		
		boolean valid = false;
		
		if(isSameDay(calendarYesterday, calendarThen))
		{
			date = resources.getString(R.string.yesterday);
			valid = true;
		}
		else if (isSameDay(calendarNow, calendarThen))
		{
			date = resources.getString(R.string.today);
			valid = true;
		}
		else if (isSameDay(calendarTomorrow, calendarThen))
		{
			date = resources.getString(R.string.tomorrow);
			valid = true;
		}
		
		// The time part is used in every branch. Only the date part varies.
		String time = DateUtils.formatDateTime(context, millis, DateUtils.FORMAT_SHOW_TIME);
		
		String separator = resources.getString(R.string.date_time_separator);
		
		if(valid)
		{
			return date + separator + time; 
		}
		else if (calendarThen.get(Calendar.YEAR) == calendarNow.get(Calendar.YEAR))
		{
			date = DateUtils.formatDateTime(context, millis, DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH);
			return date + separator + time; 
		}
		else
		{
			// No year flag is given, so DateUtils shows the year because it differs from the
			// current one.
			date = DateUtils.formatDateTime(context, millis, DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH);
			return date + separator + time; 
		}
	}
	
	
	/*
	 * Return the number of milliseconds of a future date
	 */
	public static long minutesFromNow(long minutes) {
		long now = System.currentTimeMillis();
		// 90 minutes adds 5,400,000 ms.
		return now += minutes * MILLISECS_MINUTE;
	}
	
	/**
	 * 60,000 and 3,600,000. Both products fit in int before widening to long.
	 */
	public static final long	MILLISECS_MINUTE	= 60 * 1000;
	public static final long	MILLISECS_HOUR		= 60 * 60 * 1000;
	
	/*
     * Calendar with time 7 days from now
     */
    public static Calendar weekAheadCalendar() {
    	GregorianCalendar calendar = new GregorianCalendar();
    	calendar.setTimeInMillis(System.currentTimeMillis());
    	// Add 7 days
    	calendar.add(GregorianCalendar.DAY_OF_MONTH, 7);
    	return calendar; 
    }
	
	/*
	 * Format minutes and seconds
	 */
	private static String formatMinutesSeconds(long millisec) {
		
		// 125,000 ms gives "02:05". Minutes are not capped here.
		final long minutes = millisec / MILLISECS_MINUTE;
		final long seconds = (millisec % MILLISECS_MINUTE) / 1000;
		
		return padTwoDigits(minutes) + ":" + padTwoDigits(seconds);
	}
	
	/*
	 * Add zero to the front if the time unit is one digit
	 */
	private static String padTwoDigits(long unit) {
		
		String res = "";
		
		String num = String.valueOf(unit);
		
		// Values of 10 or more are returned as is, so 100 stays "100".
		if(unit < 10)
		{
			res = "0" + num;
		}
		else
		{
			res = num;
		}
		
		return res;
	}
	
	/*
	 * Format a time duration in the format [HH:]mm:ss, hours only when above zero
	 */
	public static String formatDuration(long millisec) {
		
		// 3,725,000 ms gives "01:02:05". 59,000 ms gives "00:59", with no hour part.
		final long hours = millisec / MILLISECS_HOUR;
		final long hourRem = millisec % MILLISECS_HOUR;

		String minutesSecs = formatMinutesSeconds(hourRem);

		String appended = hours > 0 ? padTwoDigits(hours) + ":" + minutesSecs : minutesSecs;

		return appended;
	}
	
    
    /*
     * Return a calendar with tomorrow's date and time
     */
    public static Calendar tomorrowCalendar() {
    	GregorianCalendar calendar = new GregorianCalendar();
    	calendar.setTimeInMillis(System.currentTimeMillis());
    	// Add 1 day
    	calendar.add(GregorianCalendar.DAY_OF_MONTH, 1);
    	return calendar; 
    }

	/*
	 * Format the current date as yyyy_MM_dd, with _HH_mm_ss appended when requested
	 */
	public static String formatDateStamp(boolean includeTime) {
		
		Calendar calendar = nowCalendar();
		// The patterns are 10 and 19 characters long. parseDateStamp relies on those lengths.
		// Default locale and time zone are used.
		String pattern = new StringBuilder().append("yyyy_MM_dd").append(includeTime ? "_HH_mm_ss" : "").toString();
		
		return new SimpleDateFormat(pattern).format(calendar.getTime());
	}

	/*
	 * Parse a stamp in the formatDateStamp format, -1 if it can't be parsed
	 */
	public static long parseDateStamp(String stamp) {
		
		SimpleDateFormat format;
		
		// The length picks the pattern. Any other length returns -1 without parsing. stamp must
		// not be null.
		if (stamp.length() == 10) {
			format = new SimpleDateFormat("yyyy_MM_dd");
		} else if (stamp.length() == 19) {
			format = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
		} else {
			format = null;
		}
		
		if (format != null) {
			try {
				return format.parse(stamp).getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		
		// Also reached after a ParseException, once its trace is printed.
		return -1L;
	}


	@SuppressWarnings("static-access")
	public static String formatDayRelative(int absYear, int absMonth, int absDay, Resources resources) {
		
		String days = "";

		long currentTime = System.currentTimeMillis();
		
		Calendar calendarThen = new GregorianCalendar();
		calendarThen.setTimeInMillis(currentTime);

		Calendar calendar = new GregorianCalendar();
		// MONTH is zero-based. The current time of day is kept, so both calendars share it.
		calendar.set(absYear, absMonth, absDay);

		// diff is never negative. Past or future is decided by the comparison below.
		int diff = DateHelper.daysBetween(calendar, calendarThen);
		
		
		DateFormatSymbols dfs = DateFormatSymbols.getInstance();
		String[] weekdays = dfs.getWeekdays();
		
		int day = calendar.get(Calendar.DAY_OF_WEEK);
		// getWeekdays is indexed 1 to 7 to match DAY_OF_WEEK. Index 0 is unused.
		String weekday = weekdays[day];

		String sep = resources.getString(R.string.week_day_separator);
		String in = resources.getString(R.string.in_space);

		// Today is checked before the direction, so diff 0 never reaches the future or past
		// wording.
		if(diff == 0)
		{
			days = resources.getString(R.string.today);
		}
		// Day is in the future
		else if(calendar.getTimeInMillis() > currentTime)
		{
			if (diff == 1) {
				days = resources.getString(R.string.tomorrow);
			} else if(diff == 7) {
				days = weekday + sep + resources.getString(R.string.in_a_week);
			} else {
				days = weekday + sep + in + diff + resources.getString(R.string.days);
			}
		}
		// Day is in the past
		else {
			
			if (diff == 1) {
				
				days = resources.getString(R.string.yesterday);
			
			} else if(diff == 7) {
				
				days = weekday + sep + resources.getString(R.string.a_week_ago);
			
			} else if (diff < 7) {
				
				days = resources.getString(R.string.last) + weekday + sep + diff + 
				resources.getString(R.string.days_ago);
			} else {
				
				days = weekday + sep + diff + resources.getString(R.string.days_ago);
			}
		}
		
		return days;
	}

	/**
	 * Counts calendar days between the two dates, ignoring time of day. The result is never
	 * negative.
	 */
	public static int daysBetween(Calendar c1, Calendar c2) {
		// Clones, because the loop moves day1 back year by year.
		final Calendar day1 = (Calendar) c1.clone();
		final Calendar day2 = (Calendar) c2.clone();

		// year difference is zero? (same year)
		if (day1.get(Calendar.YEAR) == day2.get(Calendar.YEAR)) {
			// return the difference in days
			return Math.abs(day1.get(Calendar.DAY_OF_YEAR) - day2.get(Calendar.DAY_OF_YEAR));
		}
		// day1 is in a previous year (compared to day2)
		if (day2.get(Calendar.YEAR) > day1.get(Calendar.YEAR)) {
			// Swaps the arguments so day1 is always in the later year.
			return daysBetween(day2, day1);
		}
		// day1 is in a following year (compared to day2)
		int extraDays = 0;
		final int dayOfYear1 = day1.get(Calendar.DAY_OF_YEAR);
		// For the 2nd day of year Y+1 against day 364 of a 365-day year Y, extraDays becomes 365
		// and the result is 365 - 364 + 2 = 3.
		while (day1.get(Calendar.YEAR) > day2.get(Calendar.YEAR)) {
			// modify copy of day1 to move back by one year
			day1.add(Calendar.YEAR, -1);
			// use getActualMaximum for Calendar.DAY_OF_YEAR
			// to add up the number of days in each year
			extraDays += day1.getActualMaximum(Calendar.DAY_OF_YEAR);
		}
		return extraDays - day2.get(Calendar.DAY_OF_YEAR) + dayOfYear1;
	}
	
	/*
	 * Days from today
	 */
	public static int daysFromToday(final long then) {
		Calendar now = new GregorianCalendar();
		now.setTimeInMillis(System.currentTimeMillis());
		
		Calendar departure = new GregorianCalendar();
		departure.setTimeInMillis(then);
		// The count is unsigned, so it cannot tell past from future.
		return DateHelper.daysBetween(departure, now);	
	}
	
	/**
	 * Month is zero-based. The time of day from source is kept.
	 */
	public static long withDate(long source, int year, int month, int dayOfMonth) {
		
		Calendar calendar = new GregorianCalendar();
		calendar.setTimeInMillis(source);
		calendar.set(year, month, dayOfMonth);
		
		return calendar.getTimeInMillis();
	}
	
	public static long withTime(long source, int hour, int minute) {
		
		Calendar calendar = new GregorianCalendar();
		calendar.setTimeInMillis(source);
		// This set leaves the seconds and milliseconds of source unchanged.
		calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), hour, minute);
		
		return calendar.getTimeInMillis();
	}
	
	/*
	 * Tomorrow at specified hour
	 */
	public static long tomorrowAtHour(int hour) {
		
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTimeInMillis(System.currentTimeMillis());
		// Add tomorrow
		calendar.add(GregorianCalendar.DAY_OF_MONTH, 1);
		calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), hour, 0, 0);

		return calendar.getTimeInMillis();
    }

	/*
	 * Next occurrence at hour and minute
	 */
	public static long nextOccurrenceAt(int hour, int minute) {
		
		long now = System.currentTimeMillis();
		long next = withTime(now, hour, minute);
		
		// Within the current minute, next keeps now's seconds, so it equals now and stays today.
		if(next < now)
		{
			GregorianCalendar calendar = new GregorianCalendar();
			calendar.setTimeInMillis(next);
			calendar.add(GregorianCalendar.DAY_OF_MONTH, 1);
			next = calendar.getTimeInMillis();
		}

		return next;
	}
}
