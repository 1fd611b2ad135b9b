/*
 * Formats, parses and shifts dates with a fresh SimpleDateFormat per call, using the default
 * locale and time zone. Parse failures differ by method. The shift methods return "", the
 * difference methods return -1, String2Date returns the current time, and String2Timestamp returns
 * null.
 */
package com.gardenix.util;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {
	/**
	 * Patterns shared by the methods below. The no-format overloads of String2Date and
	 * String2Timestamp expect the full date-time pattern.
	 */
	public static final String dateTimeformat = "yyyy-MM-dd HH:mm:ss";
	public static final String dateformat = "yyyy-MM-dd";
	public static final String timeformat = "HH:mm:ss";

	public static String getYMD(long time) {
		Date date = new Date(time);
		DateFormat df = new SimpleDateFormat(dateformat);
		String datestr = df.format(date);
		return datestr;
	}

	public static String getMD(long time) {
		Date date = new Date(time);
		DateFormat df = new SimpleDateFormat("MM-dd");
		String datestr = df.format(date);
		return datestr;
	}

	public static String getYMD() {
		Date date = new Date();
		DateFormat df = new SimpleDateFormat(dateformat);
		String datestr = df.format(date);
		return datestr;
	}

	public static String getHMS() {
		Date date = new Date();
		DateFormat df = new SimpleDateFormat(timeformat);
		String datestr = df.format(date);
		return datestr;
	}

	public static String getYMDHMS() {
		Date date = new Date();
		DateFormat df = new SimpleDateFormat(dateTimeformat);
		String datestr = df.format(date);
		return datestr;
	}

	/**
	 * 取一年后的时间 ( 若numYear为正数则是numYear年以后的时间 若为负数则为numYear年以前的时间)
	 * yyyy-MM-dd
	 * 
	 * @param numYear
	 * @return
	 */
	public static String getYearDate(int numYear) {
		Calendar cal = Calendar.getInstance();
		// Calendar.add clamps the day when the target month is shorter, so day 29 of a leap
		// February moved one year becomes day 28.
		cal.add(Calendar.YEAR, numYear);
		Date date = cal.getTime();
		DateFormat dateFormat = new SimpleDateFormat(dateformat);
		return dateFormat.format(date);
	}

	/**
	 * 取一年后的时间 ( 若numYear为正数则是numYear年以后的时间 若为负数则为numYear年以前的时间)
	 * yyyy-MM-dd
	 * 
	 * @param numYear
	 * @return
	 */
	public static String getYearDate(String cinTime, int numYear) {
		Calendar cal = Calendar.getInstance();
		DateFormat dateFormat = new SimpleDateFormat(dateformat);
		String str = "";
		try {
			// DateFormat.parse reads only a leading match, so a "yyyy-MM-dd HH:mm:ss" string also
			// parses here and its time is dropped.
			Date cDate = dateFormat.parse(cinTime);
			cal.setTime(cDate);
		} catch (ParseException e1) {
			// A string that fails to parse gives "" instead of a date.
			return str;
		}
		cal.add(Calendar.YEAR, numYear);
		Date date = cal.getTime();
		str = dateFormat.format(date);
		return str;
	}

	/**
	 * 取一月后的时间 ( 若numMonths为正数则是numMonths月以后的时间 若为负数则为numMonths月以前的时间)
	 * yyyy-MM-dd
	 * 
	 * @param numMonths
	 * @return
	 */
	public static String getMonthDate(int numMonths) {
		Calendar cal = Calendar.getInstance();
		// Month shifts clamp too: day 31 plus one month into a 30-day month gives day 30.
		cal.add(Calendar.MONTH, numMonths);
		Date date = cal.getTime();
		DateFormat dateFormat = new SimpleDateFormat(dateformat);
		return dateFormat.format(date);
	}

	/**
	 * 取一月后的时间 ( 若numMonths为正数则是numMonths月以后的时间 若为负数则为numMonths月以前的时间)
	 * yyyy-MM-dd
	 * 
	 * @param numMonths
	 * @return
	 */
	public static String getMonthDate(String cinTime, int numMonths) {
		Calendar cal = Calendar.getInstance();
		DateFormat dateFormat = new SimpleDateFormat(dateformat);
		String str = "";
		try {
			Date cDate = dateFormat.parse(cinTime);
			cal.setTime(cDate);
		} catch (ParseException e1) {
			return str;
		}
		cal.add(Calendar.MONTH, numMonths);
		Date date = cal.getTime();
		str = dateFormat.format(date);
		return str;
	}

	/**
	 * 取一天后的时间 ( 若numDays为正数则是numDays天以后的时间 若为负数则为numDays天以前的时间)
	 * yyyy-MM-dd
	 * 
	 * @param numDays
	 * @return
	 */
	public static String getDayDate(int numDays) {
		Calendar cal = Calendar.getInstance();
		// Whole days are added, so month and year boundaries roll over through Calendar.
		cal.add(Calendar.DATE, numDays);
		Date date = cal.getTime();
		DateFormat dateFormat = new SimpleDateFormat(dateformat);
		return dateFormat.format(date);
	}

	/**
	 * 取一天后的时间 ( 若numDays为正数则是numDays天以后的时间 若为负数则为numDays天以前的时间)
	 * yyyy-MM-dd
	 * 
	 * @param numDays
	 * @return
	 */
	public static String getDayDate(String cinTime, int numDays) {
		Calendar cal = Calendar.getInstance();
		DateFormat dateFormat = new SimpleDateFormat(dateformat);
		String str = "";
		try {
			Date cDate = dateFormat.parse(cinTime);
			cal.setTime(cDate);
		} catch (ParseException e1) {
			return str;
		}
		cal.add(Calendar.DATE, numDays);
		Date date = cal.getTime();
		str = dateFormat.format(date);
		return str;
	}

	/**
	 * 两个时间日期之间的月份数
	 * 
	 * @param beginTime
	 * @param endTime
	 * @return
	 */
	public static int getMonthsOfTwoDate(String beginTime, String endTime) {
		// -1 is returned for null or empty input and for parse failures. It cannot be told apart
		// from a real one-month-backwards result.
		int numMonths = -1;
		if (beginTime == null || "".equals(beginTime) || endTime == null
				|| "".equals(endTime))
			return numMonths;

		Calendar cal = Calendar.getInstance();
		int year1;
		int month1;
		int year2;
		int month2;
		DateFormat dateFormat = new SimpleDateFormat(dateformat);
		try {
			Date cDate = dateFormat.parse(endTime);
			cal.setTime(cDate);
			year1 = cal.get(Calendar.YEAR);
			month1 = cal.get(Calendar.MONTH);
			cDate = dateFormat.parse(beginTime);
			cal.setTime(cDate);
			year2 = cal.get(Calendar.YEAR);
			month2 = cal.get(Calendar.MONTH);
			// Days are ignored and Calendar.MONTH is zero-based. A begin in November (10) and an
			// end in March (2) of the next year give 1*12 + 2 - 10 = 4.
			numMonths = (year1 - year2) * 12 + month1 - month2;
		} catch (ParseException e1) {
			return numMonths;
		}

		return numMonths;
	}

	/**
	 * 两个时间日期之间的天数
	 * 
	 * @param beginTime
	 * @param endTime
	 * @return
	 */
	public static int getDaysOfTwoDate(String beginTime, String endTime) {
		// As with months, -1 marks null, empty or unparsable input and overlaps a genuine -1 day
		// difference.
		int numDays = -1;
		if (beginTime == null || "".equals(beginTime) || endTime == null
				|| "".equals(endTime))
			return numDays;

		Calendar cal = Calendar.getInstance();
		int year1;
		int days1;
		int year2;
		int days2;
		DateFormat dateFormat = new SimpleDateFormat(dateformat);
		try {
			Date cDate = dateFormat.parse(endTime);
			cal.setTime(cDate);
			year1 = cal.get(Calendar.YEAR);
			days1 = cal.get(Calendar.DAY_OF_YEAR);
			cDate = dateFormat.parse(beginTime);
			cal.setTime(cDate);
			year2 = cal.get(Calendar.YEAR);
			days2 = cal.get(Calendar.DAY_OF_YEAR);
			// Starts from the day-of-year difference, then adds or subtracts the length of each
			// year between them. Day 360 of a 365-day year to day 5 of the next gives 5 - 360 +
			// 365 = 10.
			numDays = days1 - days2;
			for (int year = Math.min(year1, year2); year < Math.max(year1, year2); year++) {
				// The year is set before getActualMaximum so that leap years count 366 days.
				// signum makes the sum negative when end precedes begin.
				cal.set(Calendar.YEAR, year);
				numDays += Integer.signum(year1 - year2) * cal.getActualMaximum(Calendar.DAY_OF_YEAR);
			}
		} catch (ParseException e1) {
			return numDays;
		}

		return numDays;
	}

	/**
	 * 将指定的日期字符串转换为Calendar类型,日期格式是 yyyy-MM-dd HH:mm:ss
	 * 
	 * @param datestr
	 * @return
	 */
	public static Calendar String2Calendar(final String datestr) {
		Calendar calendar = Calendar.getInstance();
		// Inherits String2Date's fallback, so unparsable text yields a calendar set to now.
		Date date = String2Date(datestr);
		calendar.setTime(date);
		return calendar;
	}

	/**
	 * 将指定的日期字符串转换为Date类型,日期格式是 yyyy-MM-dd HH:mm:ss
	 * 
	 * @param datestr
	 * @return
	 */
	public static Date String2Date(final String datestr) {
		return String2Date(datestr, dateTimeformat);
	}

	public static Date String2Date(final String datestr, final String formatstr) {
		SimpleDateFormat sdf = new SimpleDateFormat(formatstr);
		// Defaults to now, so a parse failure silently returns the current time.
		Date date = new Date();
		try {
			date = sdf.parse(datestr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	/**
	 * 将指定的日期字符串转换为Timestamp类型,日期格式是 yyyy-MM-dd HH:mm:ss
	 * 
	 * @param datestr
	 * @return
	 */
	public static Timestamp String2Timestamp(final String datestr) {
		return String2Timestamp(datestr, dateTimeformat);
	}

	/**
	 * 将指定的日期字符串转换为Timestamp类型
	 * 
	 * @param datestr
	 * @return
	 */
	public static Timestamp String2Timestamp(final String datestr,
			final String formatstr) {
		SimpleDateFormat format = new SimpleDateFormat(formatstr);
		// Stays null when parsing fails.
		Timestamp ts = null;
		try {
			ts = new Timestamp(format.parse(datestr).getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return ts;
	}

	public static String Timestamp2String(final Timestamp ts,
			final String formatstr) {
		SimpleDateFormat format = new SimpleDateFormat(formatstr);
		// Timestamp extends Date, so it formats directly. Nanoseconds beyond the pattern are
		// dropped.
		String datestr = format.format(ts);
		return datestr;
	}

	/**
	 * 将指定的Calendar类型日期转换为字符串,日期格式是 yyyy-MM-dd HH:mm:ss
	 * 
	 * @param calendar
	 * @return
	 */
	public static String Calendar2String(final Calendar calendar) {
		SimpleDateFormat sdf = new SimpleDateFormat(dateTimeformat);
		String datestr = sdf.format(calendar.getTime());
		return datestr;
	}

	/**
	 * 将指定的Calendar类型日期转换为Date
	 * 
	 * @param calendar
	 * @return
	 */
	public static Date Calendar2Date(final Calendar calendar) {
		Date date = calendar.getTime();
		return date;
	}

	/**
	 * 将指定的Date类型日期转换为字符串, 日期格式是 yyyy-MM-dd HH:mm:ss
	 * 
	 * @param date
	 * @return
	 */
	public static String Date2String(final Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat(dateTimeformat);
		String datestr = sdf.format(date);
		return datestr;
	}

	/**
	 * 将指定的Date类型日期转换为Calendar
	 * 
	 * @param date
	 * @return
	 */
	public static Calendar Date2Calendar(final Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar;
	}

	public static Timestamp Date2TimeStamp(final Date date) {
		SimpleDateFormat df = new SimpleDateFormat(dateTimeformat);
		String time = df.format(date);
		// Round-trips through the seconds-precision pattern, so milliseconds are lost.
		// Timestamp.valueOf accepts this exact layout.
		Timestamp ts = Timestamp.valueOf(time);
		return ts;
	}
}
