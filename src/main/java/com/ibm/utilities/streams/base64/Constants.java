package com.ibm.utilities.streams.base64;

/**
 * Basic numeric parameters of this encoding
 */
public interface Constants {

	/**
	 * Number of bytes encoded together as one tuple
	 */
	public static final int BYTE_TUPLE = 3;

	/**
	 * Number of characters produced for each tuple of {@link #BYTE_TUPLE} bytes
	 */
	public static final int CHAR_TUPLE = 4;

	/**
	 * Every alphabet is of this size
	 */
	public static final int ALPHABET_SIZE = 64;

	/**
	 * The number of distinct byte values, which is the size of the lookup tables
	 */
	public static final int NUM_BYTES = 256;

}
