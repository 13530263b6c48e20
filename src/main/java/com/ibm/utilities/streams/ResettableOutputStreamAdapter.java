package com.ibm.utilities.streams;

import java.io.IOException;

/**
 * Convenience class to implement the ResettableOutput interface with respect to another implementation of which
 * the behavior is encompassed and augmented. Closing and flushing are passed to the delegate, and a
 * {@link #reset(Object)} in this context does not reset the internal state of this class, but instead only
 * propagates a reset to its underlying delegate.
 */
public abstract class ResettableOutputStreamAdapter<T> extends ResettableOutputStream<T> {

	/**
	 * Typed as ? super T so that reset(T) can hand its argument straight to the delegate.
	 */
	private final ResettableOutputStream<? super T> delegate;

	public ResettableOutputStreamAdapter(ResettableOutputStream<T> delegate) {
		// Checked only when assertions are enabled. Otherwise a null delegate fails on the first
		// forwarded call.
		assert (delegate != null);
		this.delegate = delegate;
	}

	@Override
	public void close() throws IOException {
		// The adapter keeps no state of its own, so it can be reset and reused after close().
		delegate.close();
	}

	@Override
	public void flush() throws IOException {
		delegate.flush();
	}

	protected final ResettableOutputStream<? super T> getDelegate() {
		return delegate;
	}

	@Override
	public void reset(T out) throws IOException {
		delegate.reset(out);
	}

	/**
	 * Must be overriden because this implementation cannot predict how the output data should be converted before
	 * handing it off to the delegate.
	 */
	@Override
	abstract public void write(byte[] buffer, int offset, int length) throws IOException;

}
