package com.ibm.utilities.streams.buffering;

import com.ibm.utilities.streams.ResettableOutput;
import com.ibm.utilities.streams.ResettableWriter;
import com.ibm.utilities.streams.util.Utils;

import java.io.IOException;
import java.io.Writer;

/**
 * Routes writes through the proxy's fixed-size buffer. The delegate is only reset and closed here;
 * chars reach it through the proxy.
 */
public class BufferedWriterAdapter<T> extends ResettableWriter<T> {

	private final ResettableOutput<? super T> delegate;
	private final BufferedWriterProxy proxy;

	public BufferedWriterAdapter(final ResettableOutput<? super T> aDelegate, final BufferedWriterProxy aProxy) {
		super();

		assert(aProxy != null);
		assert(aDelegate != null);

		delegate = aDelegate;
		proxy = aProxy;
	}

	@Override
	public final Writer append(final CharSequence csq) throws IOException {
		// Write through this writer's buffer.
		proxy.write(csq, 0, csq.length());
		return this;
	}

	@Override
	public final Writer append(final CharSequence csq, final int start, final int end) throws IOException {
		// Write through this writer's buffer.
		proxy.write(csq, start, end - start);
		return this;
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
		// Unflushed chars are dropped, not written, before the delegate is re-targeted.
		proxy.reset();
		delegate.reset(out);
	}

	@Override
	public final void write(final char[] cbuf, final int off, final int len) throws IOException {
		// Write through this writer's buffer.
		proxy.write(cbuf, off, len);
	}

	@Override
	public final void write(final int c) throws IOException {
		// Write through this writer's buffer.
		proxy.write(c);
	}

	@Override
	public final void write(final String str, final int off, final int len) throws IOException {
		// Write through this writer's buffer.
		proxy.write(str, off, len);
	}
}
