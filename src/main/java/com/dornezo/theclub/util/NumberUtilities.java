/*
 * Shares one lazily created Random seeded with the current time in milliseconds.
 */
package com.dornezo.theclub.util;

import java.util.Date;
import java.util.Random;

public class NumberUtilities {
	
	private static	Random	mRandomGenerator = null;
	
	
	public static	Random	getRandomGenerator() {
		if (mRandomGenerator == null) {
			mRandomGenerator = new Random(new Date().getTime());
		}
		
		return mRandomGenerator;
	}
	
	
	/**
	 * Returns 0 to max - 1; a max of zero or less makes nextInt throw IllegalArgumentException.
	 */
	public static int randomInt(int max) {
		return getRandomGenerator().nextInt(max);
	}
}
