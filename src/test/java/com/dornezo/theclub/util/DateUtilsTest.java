package com.dornezo.theclub.util;

import static org.junit.Assert.*;

import org.junit.Test;

import java.util.GregorianCalendar;

public class DateUtilsTest {
	@Test
	public void dealDates() {
		assertEquals("Sep", DateUtils.getMonthForDeals("20110928"));
		assertEquals("28", DateUtils.getDayForDeals("20110928"));
		assertEquals("3", DateUtils.getDayForDeals("20120103"));
		assertNull(DateUtils.getDayForDeals("2011-09-28"));
	}

	@Test
	public void moviesAndBirthdays() {
		assertEquals("Wednesday, September 28", DateUtils.getDayForMovies("20110928"));
		assertEquals("20110928", DateUtils.RAW_MOVIE_DATE_FORMAT.format(new GregorianCalendar(2011, 8, 28).getTime()));
		// the sign-up forms read the birthday back as month/day/year
		assertEquals("04/02/1985", DateUtils.getShortDateFormatter().format(new GregorianCalendar(1985, 3, 2).getTime()));
	}
}
