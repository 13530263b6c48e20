package com.ibm.utilities.streams;

import java.io.IOException;

/**
 * The Writer twin of ResettableOutputStreamAdapter: closing, flushing and {@link #reset(Object)} are passed to the
 * delegate.
 */
public abstract class ResettableWriterAdapter<T> extends ResettableWriter<T> {

	private final ResettableWriter<? super T> delegate;

	public ResettableWriterAdapter(ResettableWriter<? super T> delegate) {
		assert (delegate != null);
		this.delegate = delegate;
	}

	@Override
	public void close() throws IOException {
		delegate.close();
	}

	@Override
	public void flush() throws IOException {
		delegate.flush();
	}

	@Override
	public void reset(T out) throws IOException {
		delegate.reset(out);
	}

	/**
	 * Must be overriden because this implementation cannot predict how the characters should be converted before
	 * handing them off to the delegate.
	 */
	@Override
	abstract public void write(char[] cbuf, int off, int len) throws IOException;

}
