package com.zentario.jibestreamandroidlibrary.mapBuilderV3.textDirections;

/**
 * A secondary direction of an instruction and how many times it repeats.
 */
public class TDConsecutive
{
	public String nextDirection;
	/**
	 * Declared as Number, so any boxed numeric type may be stored here.
	 */
	public Number nextDirectionTimes;

}
