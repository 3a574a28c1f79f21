/*
 * Checks that getDayForMovies turns a year-month-day digit string into a weekday, a month and a
 * day.
 */
package com.dornezo.theclub.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class DateUtilsTest {
	@Test
	public void movieDayBarNamesTheDay() {
		assertEquals("Wednesday, September 28", DateUtils.getDayForMovies("20110928"));
	}
}
