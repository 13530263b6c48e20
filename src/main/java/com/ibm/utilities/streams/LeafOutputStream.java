package com.ibm.utilities.streams;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.Channel;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Resolves the output of the a ResettableOutputStream and delegates to a raw OutputStream (the resolved or registered
 * root output). If the pointer to the delegate OutputStream is NULL, then the LeafOutputStream is still uninitialized
 * and has no useful function yet. When closing the LeafOutputStream, the internal pointer to the delegate OutputStream
 * is nullified.
 */
public class LeafOutputStream<T extends OutputStream> extends ResettableOutputStream<T> implements Channel {

	/**
	 * Returns the given stream, or a new unbound LeafOutputStream if it is null.
	 */
	public static final <T extends OutputStream> ResettableOutputStream<T> box(ResettableOutputStream<T> in) {
		// A null argument yields a new stream that reports isOpen() false until reset(out) binds a
		// target.
		return (in != null) ? in : new LeafOutputStream<T>();
	}

	// Ensure that all messages in this class are logged under one category, regardless of the actual name of the class

	private static final String LOG_CLASS = LeafOutputStream.class.getName();
	private static final Level LOG_LEVEL = Level.FINER;
	private static final Logger LOGGER = Logger.getLogger(LOG_CLASS);

	/**
	 * The logging decision is cached per instance and refreshed only in reset(out). A log level
	 * changed later takes effect at the next reset.
	 */
	private boolean bIsLogging = LOGGER.isLoggable(LOG_LEVEL);

	private T delegate;

	@Override
	public void close() throws IOException {
		if (bIsLogging) {
			LOGGER.entering(LOG_CLASS, "close()");
		}
		// Only the reference is dropped. The bound stream is neither flushed nor closed, so
		// whoever supplied it must close it. A later reset(out) may bind a new target.
		delegate = null;
		if (bIsLogging) {
			LOGGER.exiting(LOG_CLASS, "close()");
		}
	}

	@Override
	public void flush() throws IOException {
		assert (delegate != null);
		if (bIsLogging) {
			LOGGER.entering(LOG_CLASS, "flush()");
		}
		delegate.flush();
		if (bIsLogging) {
			LOGGER.exiting(LOG_CLASS, "flush()");
		}
	}

	@Override
	public boolean isOpen() {
		return (delegate != null);
	}

	@Override
	public void reset(T out) throws IOException {
		assert (out != null);
		// Only an unbound instance (new or closed) may be reset. Rebinding without close() trips
		// this when assertions are enabled.
		assert (delegate == null);
		bIsLogging = LOGGER.isLoggable(LOG_LEVEL);
		if (bIsLogging) {
			LOGGER.entering(LOG_CLASS, "reset(out)", new Object[] {out});
		}
		delegate = out;
		if (bIsLogging) {
			LOGGER.exiting(LOG_CLASS, "reset(out)");
		}
	}

	@Override
	public void write(byte[] b) throws IOException {
		assert (delegate != null);
		if (bIsLogging) {
			LOGGER.entering(LOG_CLASS, "write(b)", new Object[] {b.length});
		}
		// With assertions disabled, writing while unbound fails with NullPointerException here.
		delegate.write(b);
		if (bIsLogging) {
			LOGGER.exiting(LOG_CLASS, "write(b)");
		}
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		assert (delegate != null);
		if (bIsLogging) {
			LOGGER.entering(LOG_CLASS, "write(b)", new Object[] {off, len});
		}
		delegate.write(b, off, len);
		if (bIsLogging) {
			LOGGER.exiting(LOG_CLASS, "write(b)");
		}
	}

	@Override
	public void write(int b) throws IOException {
		assert (delegate != null);
		if (bIsLogging) {
			LOGGER.entering(LOG_CLASS, "write(b)", new Object[] {b});
		}
		delegate.write(b);
		if (bIsLogging) {
			LOGGER.exiting(LOG_CLASS, "write(b)");
		}
	}

}
