package com.ibm.utilities.streams.base64;

import com.ibm.utilities.streams.ResettableOutputStream;
import com.ibm.utilities.streams.ResettableWriter;

import java.io.IOException;

/**
 * Output stream that encodes the bytes written to it in Base64 and writes the resulting characters to a
 * ResettableWriter. Bytes that do not yet complete a tuple are buffered until more input arrives or
 * {@link #finish()} is called.
 */
public class ResettableBase64OutputStream<T> extends ResettableOutputStream<T> implements Constants {

	/**
	 * Doubles the current length and adds the required capacity.
	 * 
	 * @param length
	 *            current length
	 * @param growth
	 *            required capacity
	 * @return the new length
	 */
	private final static int getGrowthSize(int length, int growth) {
		return (2 * length) + growth;
	}

	/**
	 * This one-byte scratch is shared by write(int), so one instance must not be written
	 * concurrently.
	 */
	private final byte[] buffer = new byte[1];

	private char[] charBuffer = null;

	private final ResettableWriter<T> delegate;

	private final Base64Alphabet alphabet;

	/**
	 * Holds 0 to 2 bytes of an incomplete tuple, kept in padding starting at index 0.
	 */
	private int padBytes;

	private final byte[] padding = new byte[BYTE_TUPLE];

	/**
	 * Lookup tables of the alphabet for the four characters of an encoded tuple.
	 */
	private final char[] fourthTable;
	private final char[] firstTable;
	private final char[] secondTable;
	private final char[] thirdTable;

	/**
	 * Initialize object using the standard Base64 alphabet
	 * 
	 * @param writer
	 */
	public ResettableBase64OutputStream(ResettableWriter<T> writer) {
		this(writer, Base64Alphabet.BASE64);
	}

	/**
	 * Creates a ResettableOutputStream implementation which encodes the written bytes into characters of the given
	 * <code>alphabet</code> and writes them to the given writer.
	 * 
	 * @param delegate
	 * @param alphabet
	 */
	public ResettableBase64OutputStream(ResettableWriter<T> delegate, Base64Alphabet alphabet) {
		assert (delegate != null);
		assert (alphabet != null);
		this.delegate = delegate;
		this.alphabet = alphabet;
		firstTable = this.alphabet.characters[0];
		secondTable = this.alphabet.characters[1];
		thirdTable = this.alphabet.characters[2];
		fourthTable = this.alphabet.characters[3];
	}

	/**
	 * Ensures the charBuffer can hold at least the required number of characters
	 * 
	 * @param requiredCapacity
	 */
	private void assertSize(int requiredCapacity) {
		if (charBuffer == null) {
			charBuffer = new char[requiredCapacity];
		} else if (charBuffer.length < requiredCapacity) {
			// Old contents are not kept, because every write refills the buffer from index 0. For
			// example, a length of 8 with 12 required grows to 28.
			charBuffer = new char[getGrowthSize(charBuffer.length, requiredCapacity)];
		}
	}

	@Override
	public void close() throws IOException {
		// Any buffered tail is emitted before the writer is closed.
		finish();
		delegate.close();
	}

	/**
	 * Encodes all of the three bytes of input into the four characters
	 * 
	 * @param output
	 *            Temporary buffer to which to append the output
	 * @param writeOffset
	 *            Offset of the start of the output
	 * @param input
	 * @param readOffset
	 */
	private final void encode3to4(char[] output, int writeOffset, byte[] input, int readOffset) {

		byte B0 = input[readOffset];
		byte B1 = input[readOffset + 1];
		byte B2 = input[readOffset + 2];

		// For example, "Man" (0x4D 0x61 0x6E) gives table indices 0x4C, 0x61, 0x41 and 0x2E, which
		// encode to "TWFu".
		output[writeOffset] = firstTable[B0 & 0xFC];
		/* low 2 bits of B0 and high 4 bits of B1 */
		output[writeOffset + 1] = secondTable[(B1 & 0xF0) | (B0 & 0x03)];
		/* low 4 bits of B1 and high 2 bits of B2 */
		output[writeOffset + 2] = thirdTable[(B1 & 0x0F) | (B2 & 0xC0)];
		/* low 6 bits of B2 */
		output[writeOffset + 3] = fourthTable[(B2 & 0x3F)];
	}

	/**
	 * Writes any buffered trailing bytes as a final, padded tuple.
	 * 
	 * @throws IOException
	 */
	public void finish() throws IOException {
		switch (padBytes) {
		case 1:
			assertSize(CHAR_TUPLE);
			// Zeroing the unused bytes keeps stale bits out of the second character. For example,
			// a lone 'M' becomes "TQ==".
			padding[2] = 0;
			padding[1] = 0;
			encode3to4(charBuffer, 0, padding, 0);

			charBuffer[2] = alphabet.padding;
			charBuffer[3] = alphabet.padding;
			delegate.write(charBuffer, 0, CHAR_TUPLE);
			break;
		case 2:
			assertSize(CHAR_TUPLE);
			padding[2] = 0;
			encode3to4(charBuffer, 0, padding, 0);

			charBuffer[3] = alphabet.padding;
			delegate.write(charBuffer, 0, CHAR_TUPLE);
			break;
		default:
			break;
		}
		// The tail is written once, so a close() after finish() adds nothing.
		padBytes = 0;
	}

	/**
	 * Discards any buffered trailing bytes and resets the delegate.
	 */
	@Override
	public void reset(T out) throws IOException {
		// Buffered tail bytes are dropped here without being emitted.
		padBytes = 0;
		delegate.reset(out);
	}

	/**
	 * Encodes the given bytes together with any previously buffered bytes. Bytes that do not complete a tuple are
	 * buffered for the next write or {@link #finish()}.
	 */
	@Override
	public void write(byte[] input, int offset, int count) throws IOException {
		// A zero or negative length writes nothing and leaves the buffered bytes as they are.
		if (count > 0) {
			int idx = offset;
			// Buffered bytes count toward complete tuples. For example, 2 buffered plus 7 new
			// gives 9 bytes, so end is 12.
			int length = count + padBytes;

			/**
			 * Number of characters produced by the complete tuples available.
			 */
			int end = (length / BYTE_TUPLE) * CHAR_TUPLE;
			int chars = 0;
			assertSize(end);

			switch (padBytes) {
			case 1:
				// One buffered byte needs two new bytes to complete a tuple. Otherwise the single
				// new byte is stashed and nothing is output.
				if (count >= 2) {
					padding[1] = input[idx];
					padding[2] = input[idx + 1];

					encode3to4(charBuffer, chars, padding, 0);
					idx += 2;
					chars += CHAR_TUPLE;
				} else {
					padding[1] = input[idx];
					padBytes += 1;
					return;
				}
				break;
			case 2:
				// Two buffered bytes need just one new byte to complete the tuple.
				padding[2] = input[idx++];
				encode3to4(charBuffer, chars, padding, 0);
				chars += CHAR_TUPLE;
				break;
			default:
				break;
			}

			int bytes = idx;
			// end already counts the tuple completed above, so the loop covers only complete
			// tuples from the new input.
			while (chars < end) {
				encode3to4(charBuffer, chars, input, bytes);
				chars += CHAR_TUPLE;
				bytes += BYTE_TUPLE;
			}

			/**
			 * Buffer the remaining bytes of an incomplete tuple.
			 */
			padBytes = (length % BYTE_TUPLE);
			switch (padBytes) {
			case 1:
				// Leftovers overwrite padding from index 0, because any earlier buffered bytes
				// were consumed above.
				padding[0] = input[bytes];
				break;
			case 2:
				padding[0] = input[bytes];
				padding[1] = input[bytes + 1];
				break;
			default:
				break;
			}
			// If end is 0, this writes nothing.
			delegate.write(charBuffer, 0, end);
		}
	}

	@Override
	public void write(int input) throws IOException {
		buffer[0] = (byte) input;
		write(buffer);
	}

}
