/*
 * Holds two shared limits, 50 and 5, for data-layer code.
 */
package com.telvetra.personalphotos.data;

public class DataConstants {
	public static final int MAX_TO_SAVE = 50;
	public static final int MAX_TO_POPULATE = 5;


}
