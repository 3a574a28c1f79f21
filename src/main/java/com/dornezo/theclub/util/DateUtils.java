package com.dornezo.theclub.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date texts of the app. Deal dates and movie screening days come as "yyyyMMdd" (e.g. "20110928").
 */
public class DateUtils {
	/** The day keys of a theater's screenings. */
	public static final SimpleDateFormat RAW_MOVIE_DATE_FORMAT = new SimpleDateFormat("yyyyMMdd", Locale.US);

	private static final String RAW_DEAL_DATE = "yyyyMMdd";

	/** "20110928" gives "Sep"; null when the date cannot be read. */
	public static String getMonthForDeals(String date) {
		return reformat(date, RAW_DEAL_DATE, "MMM");
	}

	/** "20110928" gives "28"; null when the date cannot be read. */
	public static String getDayForDeals(String date) {
		return reformat(date, RAW_DEAL_DATE, "d");
	}

	/** "20110928" gives "Wednesday, September 28"; an unreadable key is shown as it is. */
	public static String getDayForMovies(String dateKey) {
		String day = reformat(dateKey, RAW_DEAL_DATE, "EEEE, MMMM d");
		return day != null ? day : dateKey;
	}

	/** The birthday format of the sign-up forms, month/day/year. */
	public static SimpleDateFormat getShortDateFormatter() {
		return new SimpleDateFormat("MM/dd/yyyy", Locale.US);
	}

	/** A touchstream record's time. */
	public static String getTouchstreamDate(long timeMillis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(timeMillis));
	}

	private static String reformat(String date, String from, String to) {
		if (date == null) {
			return null;
		}
		try {
			SimpleDateFormat parser = new SimpleDateFormat(from, Locale.US);
			parser.setLenient(false);
			return new SimpleDateFormat(to, Locale.US).format(parser.parse(date.trim()));
		} catch (ParseException e) {
			return null;
		}
	}
}
