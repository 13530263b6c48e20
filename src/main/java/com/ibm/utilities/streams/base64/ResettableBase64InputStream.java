package com.ibm.utilities.streams.base64;

import com.ibm.utilities.streams.ResettableInputStream;
import com.ibm.utilities.streams.ResettableReader;

import java.io.IOException;

/**
 * Input stream that decodes the Base64 characters read from a ResettableReader into bytes. Characters outside the
 * alphabet, such as line breaks, are skipped, and the padding character ends a tuple.
 */
public class ResettableBase64InputStream<T> extends ResettableInputStream<T> implements Constants {

	private final ResettableReader<? super T> delegate;

	private final Base64Alphabet alphabet = Base64Alphabet.BASE64;

	/**
	 * The bytes decoded from the last tuple; those from bufferPos to bufferCount are still to be read.
	 */
	private final byte[] buffer = new byte[BYTE_TUPLE];
	private int bufferPos;
	private int bufferCount;

	/**
	 * Creates a ResettableInputStream implementation which decodes the characters of the standard Base64 alphabet read
	 * from the given reader.
	 * 
	 * @param delegate
	 */
	public ResettableBase64InputStream(ResettableReader<? super T> delegate) {
		assert (delegate != null);
		this.delegate = delegate;
	}

	@Override
	public void close() throws IOException {
		delegate.close();
	}

	/**
	 * Decodes the next tuple of up to four characters into the buffer.
	 * 
	 * @return false at the end of the input
	 * @throws IOException
	 */
	private boolean decode4to3() throws IOException {
		int bits = 0;
		int chars = 0;
		int c;
		while ((chars < CHAR_TUPLE) && ((c = delegate.read()) != -1)) {
			if (c == alphabet.padding) {
				// Padding ends a started tuple, and is skipped otherwise. For example, "TQ==" gives
				// one byte.
				if (chars > 0) {
					break;
				}
			} else if (alphabet.isCharValid((char) c)) {
				bits = (bits << 6) | alphabet.char2index[c];
				chars++;
			}
		}
		// Each character carries 6 bits, so 2, 3 and 4 characters give 1, 2 and 3 whole bytes.
		bits <<= 6 * (CHAR_TUPLE - chars);
		buffer[0] = (byte) (bits >> 16);
		buffer[1] = (byte) (bits >> 8);
		buffer[2] = (byte) bits;
		bufferPos = 0;
		bufferCount = (chars * BYTE_TUPLE) / CHAR_TUPLE;
		return (chars > 0);
	}

	@Override
	public int read() throws IOException {
		while (bufferPos == bufferCount) {
			if (!decode4to3()) {
				return -1;
			}
		}
		return buffer[bufferPos++] & 0xFF;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		int count = 0;
		while (count < len) {
			if ((bufferPos == bufferCount) && !decode4to3()) {
				// Nothing read at the end of the input is the end of the stream.
				return (count > 0) ? count : -1;
			}
			int length = Math.min(len - count, bufferCount - bufferPos);
			System.arraycopy(buffer, bufferPos, b, off + count, length);
			bufferPos += length;
			count += length;
		}
		return count;
	}

	/**
	 * Discards any buffered bytes and resets the delegate.
	 */
	@Override
	public void reset(T in) throws IOException {
		bufferPos = 0;
		bufferCount = 0;
		delegate.reset(in);
	}

}
