package com.drasafen.psl.webservice;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Helpers shared by the sync and the search screens.
 */
public class Common {

	/**
	 * The current time as the web service reads it in its "since" parameter: UTC,
	 * "yyyy-MM-dd HH:mm:ss".
	 */
	public static String getTimeStampForApi() {
		return apiDateFormat().format(new Date());
	}

	/** The web service's date format: UTC, "yyyy-MM-dd HH:mm:ss". */
	static SimpleDateFormat apiDateFormat() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format;
	}

	/**
	 * Upper-cases the first character and leaves the rest as typed, so "good morning" becomes
	 * "Good morning".
	 */
	public static String capitalizeFirstLetter(String text) {
		if (text == null || text.length() == 0) {
			return text;
		}
		return text.substring(0, 1).toUpperCase(Locale.US) + text.substring(1);
	}
}
