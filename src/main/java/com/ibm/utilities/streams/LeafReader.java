package com.ibm.utilities.streams;

import java.io.IOException;
import java.io.Reader;
import java.nio.channels.Channel;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The Reader twin of LeafWriter: delegates to a raw Reader (the resolved or registered root input). If the pointer to
 * the delegate Reader is NULL, then the LeafReader is still uninitialized and has no useful function yet. When closing
 * the LeafReader, the internal pointer to the delegate Reader is nullified.
 */
public class LeafReader extends ResettableReader<Reader> implements Channel {

	// Ensure that all messages in this class are logged under one category, regardless of the actual name of the class

	private static final String LOG_CLASS = LeafReader.class.getName();
	private static final Level LOG_LEVEL = Level.FINER;
	private static final Logger LOGGER = Logger.getLogger(LOG_CLASS);

	/**
	 * The logging decision is cached per instance and refreshed only in reset(in).
	 */
	private boolean bIsLogging = LOGGER.isLoggable(LOG_LEVEL);

	private Reader delegate;

	@Override
	public void close() throws IOException {
		if (bIsLogging) {
			LOGGER.entering(LOG_CLASS, "close()");
		}
		// Only the reference is dropped. The bound reader is not closed here, and a later
		// reset(in) may bind another.
		delegate = null;
		if (bIsLogging) {
			LOGGER.exiting(LOG_CLASS, "close()");
		}
	}

	@Override
	public boolean isOpen() {
		return (delegate != null);
	}

	@Override
	public int read() throws IOException {
		assert (delegate != null);
		if (bIsLogging) {
			LOGGER.entering(LOG_CLASS, "read()");
		}
		int c = delegate.read();
		if (bIsLogging) {
			LOGGER.exiting(LOG_CLASS, "read()", c);
		}
		return c;
	}

	@Override
	public int read(char[] cbuf, int off, int len) throws IOException {
		assert (delegate != null);
		if (bIsLogging) {
			LOGGER.entering(LOG_CLASS, "read(cbuf, off, len)", new Object[] {off, len});
		}
		int count = delegate.read(cbuf, off, len);
		if (bIsLogging) {
			LOGGER.exiting(LOG_CLASS, "read(cbuf, off, len)", count);
		}
		return count;
	}

	@Override
	public void reset(Reader in) throws IOException {
		assert (in != null);
		// Unlike LeafWriter, a bound instance may be reset too: ResettableCharsetInputStream leaves
		// its reader open when it is closed.
		bIsLogging = LOGGER.isLoggable(LOG_LEVEL);
		if (bIsLogging) {
			LOGGER.entering(LOG_CLASS, "reset(in)", new Object[] {in});
		}
		delegate = in;
		if (bIsLogging) {
			LOGGER.exiting(LOG_CLASS, "reset(in)");
		}
	}

}
