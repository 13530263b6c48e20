package com.ibm.utilities.streams.base64;

import java.util.Arrays;

/**
 * Encapsulates an alphabet of 64 characters plus one padding character used for Base64 encoding, together with the
 * lookup tables derived from it.
 */
public class Base64Alphabet implements Constants {

	public static final Base64Alphabet BASE64 = new Base64Alphabet(
			"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=");

	public static final Base64Alphabet URL = new Base64Alphabet(
			"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_!");

	/**
	 * For each of the four characters of an encoded tuple, the output character selected by a byte value whose
	 * relevant bits are already masked in place.
	 */
	public final char[][] characters;

	/**
	 * Maps a character (0-255) to its index in the alphabet, or -1 if it is not part of the alphabet
	 */
	public final byte[] char2index;

	/**
	 * Maps an index (0-63) to its character in the alphabet
	 */
	public final char[] index2char;

	/**
	 * Padding
	 */
	public final char padding;

	public Base64Alphabet(String content) {
		characters = new char[CHAR_TUPLE][NUM_BYTES];
		char2index = new byte[NUM_BYTES];

		/**
		 * Invalid all characters prior assigning them
		 */
		Arrays.fill(char2index, (byte) -1);
		index2char = new char[ALPHABET_SIZE];

		/**
		 * Verify the length of the alphabet content
		 */
		final int length = content.length();
		// The content must be exactly 65 characters: the 64 alphabet characters followed by the
		// padding character.
		if (length != ALPHABET_SIZE + 1) {
			throw new IllegalStateException("Alphabet must contain of " + ALPHABET_SIZE + " characters"
					+ " + 1 padding character");
		}

		for (int index = 0; index < length - 1; index++) {
			char c = content.charAt(index);
			index2char[index] = c;
			// The table is indexed by char value, so a character above 255 throws
			// ArrayIndexOutOfBoundsException. If a character repeats, the later index wins.
			char2index[c] = (byte) index;
		}
		// The padding character is then given index 0, so isByteValid and isCharValid accept it.
		padding = content.charAt(length - 1);

		/**
		 * The padding character maps to index 0 instead of -1
		 */
		char2index[padding] = 0;

		/**
		 * Build the per-position character tables
		 */
		for (int index = 0; index < NUM_BYTES; index++) {
			// Each table takes a byte already masked in place, so encoders need no shifting. For
			// example, characters[1][0x61] uses (1 << 4) | 6 = 22.
			characters[0][index] = index2char[(index & 0xFC) >> 2];
			characters[1][index] = index2char[((index & 0x03) << 4) | ((index & 0xF0) >>> 4)];
			characters[2][index] = index2char[((index & 0x0F) << 2) | ((index & 0xC0) >>> 6)];
			characters[3][index] = index2char[(index & 0x3F)];
		}
	}

	public boolean isByteValid(byte b) {
		// Masking maps negative bytes to table indices 128-255.
		return (char2index[b & 0xFF] != -1);
	}

	public boolean isCharValid(char c) {
		// Characters of 256 and above are rejected before they can index past the table.
		return ((c >= 0) && (c < NUM_BYTES) && (char2index[c] != -1));
	}

}
