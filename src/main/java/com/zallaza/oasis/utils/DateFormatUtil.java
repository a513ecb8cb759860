/*
 * Formats and parses dates and times with SimpleDateFormat patterns held in the string constants.
 * Most methods start from Calendar.getInstance(), which is the current moment in the default time
 * zone, then set or add the given fields and pass the calendar to format. Parsing goes through
 * getCalendar, whose pattern form returns null on failure. Every call builds its own
 * SimpleDateFormat, so no formatter is shared between threads, and AM/PM and weekday text follow
 * the default locale.
 */
package com.zallaza.oasis.utils;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 기본 시간포멧
 */
public class DateFormatUtil {
	public static final String FORMAT_TIME_MMDD = "MMdd";
	public static final String FORMAT_TIME_YYYYMMDD = "yyyyMMdd";
	public static final String FORMAT_TIME_YYYYMMDDHHMM = "yyyyMMddHHmm";
	public static final String FORMAT_TIME_YYYYMMDDHHMMSS = "yyyyMMddHHmmss";
	public static final String FORMAT_DATE_YYYY_YEAR_MM_MONTH_DD_DAY = "yyyy년 MM월 dd일";
	public static final String FORMAT_DATE_YYYY_YEAR_M_MONTH_D_DAY = "yyyy년 M월 d일";
	public static final String FORMAT_DATE_MM_MONTH_DD_DAY = "M월 d일";
	public static final String FORMAT_TIME_A_HH_HOUR_MM_MINUTE = "a hh시 mm분";
	public static final String FORMAT_TIME_PARENTHESIS_YYYY_MM_DD = "(yyyy.MM.dd)";
	public static final String FROMAT_TIME_YYYYMMDD_HHMMSS = "yyyy.MM.dd HH:mm:ss";
	public static final String FROMAT_TIME_YYYYMMDD_HHMMSS_2 = "yyyy-MM-dd HH:mm:ss";
	public static final String FROMAT_TIME_YYYYMD_HH24_MM = "yyyy.MM.dd HH:mm ";
	public static final String FORMAT_TIME_HH24MI = "HHmm";
	public static final String FORMAT_TIME_HH24MISS = "HHmmss";
	public static final String FORMAT_TIME_YYYY_MM_DD = "yyyy-MM-dd";              // 날짜 출력용
	public static final String FORMAT_TIME_YYYY_DOT_MM_DOT_DD = "yyyy.MM.dd";              // 날짜 출력용
	public static final String FORMAT_TIME_YYYY_DOT_MM_DOT_DD_WEEK = "yyyy.MM.dd(E)";              // 날짜 출력용
	public static final String FROMAT_TIME_YYYYMD_A_HOUR_MINUTE = "yyyy.M.d a hh시 mm분";

	public static final String getCurrentDateFormat() {
		return "(" + getCurrentDateTimeFormat(FORMAT_DATE_YYYY_YEAR_MM_MONTH_DD_DAY) + ")";
	}
	
	public static final String getCurrentDateFormatOriginal() {
		return "" + getCurrentDateTimeFormat(FORMAT_DATE_YYYY_YEAR_M_MONTH_D_DAY);
	}

	public static String getDateFormat(int year, int month, int day) {
		return getDateFormat(FORMAT_DATE_YYYY_YEAR_MM_MONTH_DD_DAY, year, month, day);
	}

	public static String getDateFormat(String pattern, int year, int month, int day) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, year);
		// Calendar.MONTH is zero-based, so 0 is January and 3 is April; the time fields keep the
		// current time, and an out-of-range day such as 32 rolls over into the next month.
		calendar.set(Calendar.MONTH, month);
		calendar.set(Calendar.DAY_OF_MONTH, day);

		return format(pattern, calendar);
	}

	public static String getTimeFormat(int hour, int minute) {
		return getTimeFormat(FORMAT_TIME_A_HH_HOUR_MM_MINUTE, hour, minute);
	}

	public static String getTimeFormat(String pattern, int hour, int minute) {
		Calendar calendar = Calendar.getInstance();
		// HOUR_OF_DAY takes 0 to 23, and the default pattern prints a 12-hour clock; hour 13,
		// minute 5 therefore gives the PM marker followed by 01시 05분.
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);

		return format(pattern, calendar);
	}

	public static final String getCurrentDateTimeFormat(String pattern) {
		Calendar calendar = Calendar.getInstance();

		return format(pattern, calendar);
	}

	public static String format(String pattern, Calendar calendar) {
		SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(pattern);

		return mSimpleDateFormat.format(calendar.getTime());
	}

	public static Calendar getCalendar(String pattern, String time) {	
		Calendar calendar = Calendar.getInstance();
		try {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
			// parse reads from the start of the text and may ignore trailing characters; text that
			// cannot be parsed, or a null argument, throws and makes the method return null.
			calendar.setTime(simpleDateFormat.parse(time));
		} catch (Exception e) {
			return null;		
		}
		
		return calendar;
	}

	// yyyyMMdd 형식의 문자열로 Calendar 생성
	public static Calendar getCalendar(String date) {
		Calendar calendar = Calendar.getInstance();
		// Reads year, month and day from positions 0-3, 4-5 and 6-7, and converts the month to
		// Calendar's zero-based value. Input shorter than eight characters, or with non-digits in
		// those positions, throws instead of returning null, and the time of day stays at the
		// current time.
		calendar.set(Integer.parseInt(date.substring(0, 4)), Integer.parseInt(date.substring(4, 6)) - 1,
				Integer.parseInt(date.substring(6, 8)));

		return calendar;
	}
	
	public static String getStringToFormatDateString(String sourcePattern, String resultPattern, String source) {
		if(TextUtils.isEmpty(source)) {
			return null;
		}
		
		// A source that does not match its pattern has no calendar and gives null, as empty does.
		Calendar calendar = getCalendar(sourcePattern, source);
		return calendar == null ? null : format(resultPattern, calendar);
	}

	public static final String getCurrentTimeFormat() {
		return getCurrentDateTimeFormat(FORMAT_TIME_A_HH_HOUR_MM_MINUTE);
	}

	public static final String getAfterDateTimeFormat(String pattern, int afterYear, int afterMonth, int afterDay, int afterHour, int afterMinute) {
		Calendar calendar = Calendar.getInstance();
		// The fields are added in the order year, month, day, hour, minute, and the order matters
		// at month ends: from the 31st, adding one month into a 30-day month clamps to the 30th
		// before any days are added.
		calendar.add(Calendar.YEAR, afterYear);
		calendar.add(Calendar.MONTH, afterMonth);
		calendar.add(Calendar.DATE, afterDay);
		calendar.add(Calendar.HOUR, afterHour);
		calendar.add(Calendar.MINUTE, afterMinute);

		return format(pattern, calendar);
	}
	
	public static long getTodayAgoDays(int agoDay) {
	    Calendar cal = Calendar.getInstance();
	    // Keeps the current time of day and gives epoch milliseconds; a negative agoDay moves
	    // forward instead.
	    cal.add(Calendar.DATE, -agoDay);

		return cal.getTimeInMillis();
	}

	public static String getTimeString(long millis) {
	    // Drops milliseconds and prints minutes with no hour field, so 3,725,000 ms becomes 3725
	    // s, that is 62 min 5 s, printed as 62:05.
	    int totalSeconds = (int) (millis / 1000);
	    int minutes = totalSeconds / 60;
	    int seconds = totalSeconds % 60;

	    return String.format(Locale.getDefault(),"%02d:%02d", minutes, seconds);
	}
	
	public static String getStringToFormatSpecifiedDate(Long date) {
		// A null argument throws here when the Long is unboxed.
		Date mDate = new Date(date);
		
		return new SimpleDateFormat(FROMAT_TIME_YYYYMMDD_HHMMSS).format(mDate);	
	}

	public static String getFormatDate(Calendar calendar) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy년 MM 월 dd 일", Locale.getDefault());
		calendar.add(Calendar.DATE, 0);
		Date date = calendar.getTime();

		return formatter.format(date);
	}

	public static String getDayAgoDate(int year, int month, int day, int dayAgo) {
		Calendar calendar = Calendar.getInstance();		
		// Here month is one-based, unlike getDateFormat, so 3 means the third month.
		calendar.set(year, month - 1, day);

		return getDayAgoDate(calendar, dayAgo);		
	}

	public static String getDayAgoDate(Calendar calendar, int dayAgo) {
		SimpleDateFormat formatter = new SimpleDateFormat("MM 월 dd 일", Locale.getDefault());
		// Changes the passed calendar itself, and adds dayAgo as given: a positive value moves
		// forward, so -7 gives the date a week earlier.
		calendar.add(Calendar.DATE, dayAgo);
		Date date = calendar.getTime();

		return formatter.format(date);
	}

}
