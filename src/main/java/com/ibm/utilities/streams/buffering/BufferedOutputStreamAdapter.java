/*
 * Buffered byte output stream that sends every write and flush through a buffering proxy, while
 * reset and close act on both the proxy and the delegate it writes to.
 */
package com.ibm.utilities.streams.buffering;

import com.ibm.utilities.streams.ResettableOutput;
import com.ibm.utilities.streams.ResettableOutputStream;
import com.ibm.utilities.streams.util.Utils;

import java.io.IOException;

public class BufferedOutputStreamAdapter<T> extends ResettableOutputStream<T> {

	private final ResettableOutput<? super T> delegate;
	private final BufferedOutputStreamProxy proxy;

	public BufferedOutputStreamAdapter(final ResettableOutput<? super T> aDelegate, final BufferedOutputStreamProxy aProxy) {
		super();

		assert(aProxy != null);
		assert(aDelegate != null);

		delegate = aDelegate;
		proxy = aProxy;
	}

	@Override
	public void close() throws IOException {
		Utils.close(proxy, delegate);
	}

	@Override
	public final void flush() throws IOException {
		// Flush this writer's buffer.
		proxy.flush();
	}

	@Override
	public void reset(final T out) throws IOException {
		// Resetting the proxy first drops bytes still buffered for the previous target instead of
		// writing them, so callers flush before reset to keep them.
		proxy.reset();
		delegate.reset(out);
	}

	@Override
	public final void write(final byte[] b, final int off, final int len) throws IOException {
		// Write through this writer's buffer.
		proxy.write(b, off, len);
	}

	@Override
	public final void write(final int b) throws IOException {
		// Write through this writer's buffer.
		proxy.write(b);
	}
}
