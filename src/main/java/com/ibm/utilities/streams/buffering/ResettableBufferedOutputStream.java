/*
 * Buffered resettable byte stream: the nested proxy copies each full or flushed buffer to the same
 * stream that the adapter resets and closes, so buffered bytes land in the delegate's current
 * target.
 */
package com.ibm.utilities.streams.buffering;

import com.ibm.utilities.streams.ResettableOutputStream;

import java.io.IOException;
import java.io.OutputStream;

public class ResettableBufferedOutputStream<T> extends BufferedOutputStreamAdapter<T> {

	private static final class Proxy extends BufferedOutputStreamProxy {

		private final OutputStream delegate;

		private Proxy(final OutputStream aDelegate, final int aSize) {
			super(aSize);

			assert(aDelegate != null);

			delegate = aDelegate;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.ibm.utilities.streams.buffering.BufferedOutputStreamProxy#copy(byte[], int, int)
		 */
		@Override
		protected final void copy(final byte[] aBytes, final int aOffset, final int aLength) throws IOException {
			// Write through this writer's buffer.
			delegate.write(aBytes, aOffset, aLength);
		}
	}

	public ResettableBufferedOutputStream(final ResettableOutputStream<? super T> aDelegate, final int aSize)
			throws IOException {
		// aDelegate serves both as the reset and close target and as the raw byte sink, and aSize
		// sets the proxy buffer length in bytes.
		super(aDelegate, new Proxy(aDelegate, aSize));
	}
}
