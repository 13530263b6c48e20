/*
 * Character counterpart of the buffered byte stream: the nested proxy writes each full or flushed
 * character buffer to the same writer that BufferedWriterAdapter is given for reset and close.
 */
package com.ibm.utilities.streams.buffering;

import com.ibm.utilities.streams.ResettableWriter;

import java.io.IOException;
import java.io.Writer;

public class ResettableBufferedWriter<T> extends BufferedWriterAdapter<T> {

	private static final class Proxy extends BufferedWriterProxy {

		private final Writer delegate;

		private Proxy(final Writer aDelegate, final int aSize) {
			super(aSize);

			assert(aDelegate != null);

			delegate = aDelegate;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.ibm.utilities.streams.buffering.BufferedWriterProxy#copy(char[], int, int)
		 */
		@Override
		protected final void copy(final char[] aBuffer, final int aOffset, final int aLength) throws IOException {
			// Write through this writer's buffer.
			delegate.write(aBuffer, aOffset, aLength);
		}
	}

	public ResettableBufferedWriter(final ResettableWriter<? super T> aDelegate, final int aSize) throws IOException {
		// aSize must be positive, as BufferedWriterProxy asserts.
		super(aDelegate, new Proxy(aDelegate, aSize));
	}
}
