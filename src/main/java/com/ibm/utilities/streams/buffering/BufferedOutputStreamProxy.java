package com.ibm.utilities.streams.buffering;

import com.ibm.utilities.streams.Resettable;

import java.io.IOException;

/**
 * Invariant: pos < buffer.length after every write, so write(int) always has a free slot.
 */
public abstract class BufferedOutputStreamProxy implements Resettable {

	private final byte[] buffer;
	private int pos;

	public BufferedOutputStreamProxy(final int aSize) {
		super();

		buffer = new byte[aSize];
		pos = 0;
	}

	public void close() throws IOException {
		internalFlush();
	}

	/**
	 * Copies bytes to the stream.
	 * 
	 * @param aBytes Bytes to be copied.
	 * @param aOffset Offset from which to start copying bytes.
	 * @param aLength Number of bytes to copy.
	 * 
	 * @throws IOException Thrown by the underlying stream.
	 */
	protected abstract void copy(final byte[] aBytes, final int aOffset, final int aLength) throws IOException;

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
	 * Example with size 8, pos 3, len 20: 5 bytes fill the buffer and it is sent, one 8-byte chunk
	 * goes straight from b, and the last 7 stay buffered.
	 */
	public final void write(final byte[] b, final int off, final int len) throws IOException {

		final int bufferLength = buffer.length;

		int o = off;
		int l = len;

		final int capacity = bufferLength - pos;
		// Using >= sends the buffer as soon as it is exactly full, which keeps pos below its
		// length.
		if (l >= capacity) {
			System.arraycopy(b, o, buffer, pos, capacity);
			copy(buffer, 0, bufferLength);

			o += capacity;
			l -= capacity;
			pos = 0;

			while (l >= bufferLength) {
				copy(b, o, bufferLength);
				o += bufferLength;
				l -= bufferLength;
			}

		}

		if (l > 0) {
			System.arraycopy(b, o, buffer, pos, l);
			pos += l;
		}
	}

	public final void write(final int b) throws IOException {
		buffer[pos++] = (byte) b;
		if (pos >= buffer.length) {
			copy(buffer, 0, pos);
			pos = 0;
		}
	}
}
