package com.ibm.utilities.streams.buffering;

import com.ibm.utilities.streams.Resettable;

import java.io.IOException;

/**
 * Same scheme as the byte proxy, for chars. pos stays below buffer.length after every write, and
 * copy() gets either the full buffer or a whole chunk.
 */
public abstract class BufferedWriterProxy implements Resettable {

	private final char[] buffer;
	private int pos;

	public BufferedWriterProxy(final int aSize) {
		super();

		assert(aSize > 0);

		buffer = new char[aSize];
		pos = 0;
	}

	/**
	 * Appends an array of characters to this buffer.
	 * 
	 * @param aBuffer Characters to be copied.
	 * @param aOffset Offset from which to start copying characters.
	 * @param aLength Number of characters to copy.
	 */
	private final void append(final char[] aBuffer, final int aOffset, final int aLength) {
		// No append method moves pos; each caller advances or resets it after copying.
		System.arraycopy(aBuffer, aOffset, buffer, pos, aLength);
	}

	/**
	 * Appends a character sequence to this buffer.
	 * 
	 * @param aBuffer Characters to be copied.
	 * @param aOffset Offset from which to start copying characters.
	 * @param aLength Number of characters to copy.
	 */
	private final void append(final CharSequence aBuffer, final int aOffset, final int aLength) {
		// Fills the target slots back to front. Each index is written once, so the order does not
		// change the result.
		for (int k = aLength - 1; k >= 0; k--) {
			buffer[pos + k] = aBuffer.charAt(aOffset + k);
		}
	}

	/**
	 * Appends a string to this buffer.
	 * 
	 * @param aBuffer Characters to be copied.
	 * @param aOffset Offset from which to start copying characters.
	 * @param aLength Number of characters to copy.
	 */
	private final void append(final String aBuffer, final int aOffset, final int aLength) {
		aBuffer.getChars(aOffset, aOffset + aLength, buffer, pos);
	}

	public void close() throws IOException {
		internalFlush();
	}

	/**
	 * Copies characters to the stream.
	 * 
	 * @param aBuffer Characters to be copied.
	 * @param aOffset Offset from which to start copying characters.
	 * @param aLength Number of characters to copy.
	 * 
	 * @throws IOException Thrown by the underlying stream.
	 */
	protected abstract void copy(final char[] aBuffer, final int aOffset, final int aLength) throws IOException;

	public final void flush() throws IOException {
		internalFlush();
	}

	private final void internalFlush() throws IOException {
		if (pos > 0) {
			copy(buffer, 0, pos);
			pos = 0;
		}
	}

	public void reset() throws IOException {
		pos = 0;
	}

	/**
	 * 
	 * @return Number of characters buffered.
	 */
	public final int size() {
		return pos;
	}

	/**
	 * Writes a portion of an array of characters.
	 * 
	 * @param cbuf
	 *            Buffer of characters to be copied to the stream.
	 * @param off
	 *            Offset from which to start reading characters
	 * @param len
	 *            Number of characters to be read.
	 * 
	 * @throws IOException
	 *             Thrown by the underlying stream.
	 */
	public final void write(final char[] cbuf, final int off, final int len) throws IOException {

		final int bufferLength = buffer.length;

		int o = off;
		int l = len;

		final int capacity = bufferLength - pos;
		// Using >= sends the buffer once it is exactly full. Example: size 4, pos 1, len 9: 3
		// chars complete the buffer, one 4-char chunk goes straight from cbuf, and 2 chars stay
		// buffered.
		if (l >= capacity) {
			append(cbuf, o, capacity);
			copy(buffer, 0, bufferLength);

			o += capacity;
			l -= capacity;
			pos = 0;

			while (l >= bufferLength) {
				copy(cbuf, o, bufferLength);
				o += bufferLength;
				l -= bufferLength;
			}

		}

		if (l > 0) {
			append(cbuf, o, l);
			pos += l;
		}
	}

	/**
	 * Writes a portion of a character sequence.
	 * 
	 * @param chars
	 *            Character sequence to be copied to the stream.
	 * @param off
	 *            Offset from which to start reading characters
	 * @param len
	 *            Number of characters to be read.
	 * 
	 * @throws IOException
	 *             Thrown by the underlying stream.
	 */
	public final void write(final CharSequence chars, final int off, final int len) throws IOException {

		final int bufferLength = buffer.length;

		int o = off;
		int l = len;

		final int capacity = bufferLength - pos;
		if (l >= capacity) {

			append(chars, o, capacity);
			copy(buffer, 0, bufferLength);

			o += capacity;
			l -= capacity;
			pos = 0;

			// copy() takes only a char array, so each whole chunk of a CharSequence is staged
			// through the buffer first.
			while (l >= bufferLength) {
				append(chars, o, bufferLength);
				copy(buffer, 0, bufferLength);
				o += bufferLength;
				l -= bufferLength;
			}

		}

		if (l > 0) {
			append(chars, o, l);
			pos += l;
		}
	}

	/**
	 * Writes a single character.
	 * 
	 * @param c
	 *            Character to be written to the stream.
	 * 
	 * @throws IOException
	 *             Thrown by the underlying stream.
	 */
	public final void write(final int c) throws IOException {
		// Write through this writer's buffer.
		buffer[pos++] = (char) c;
		// Flushing at exactly full keeps pos in range for the next single-character write.
		if (pos >= buffer.length) {
			copy(buffer, 0, pos);
			pos = 0;
		}
	}

	/**
	 * Writes a string.
	 * 
	 * @param str
	 *            String to be copied to the stream.
	 * @param off
	 *            Offset from which to start reading characters
	 * @param len
	 *            Number of characters to be read.
	 * 
	 * @throws IOException
	 *             Thrown by the underlying stream.
	 */
	public final void write(final String str, final int off, final int len) throws IOException {

		final int bufferLength = buffer.length;

		int o = off;
		int l = len;

		final int capacity = bufferLength - pos;
		if (l >= capacity) {
			append(str, o, capacity);
			copy(buffer, 0, bufferLength);

			o += capacity;
			l -= capacity;
			pos = 0;

			// Whole chunks are staged through the buffer because copy() accepts only char arrays.
			while (l >= bufferLength) {
				append(str, o, bufferLength);
				copy(buffer, 0, bufferLength);
				o += bufferLength;
				l -= bufferLength;
			}
		}

		if (l > 0) {
			append(str, o, l);
			pos += l;
		}
	}
}
