/*
 * Forwards every Writer call to a delegate that is bound by reset(out) and cleared by close(), so
 * one instance can be rebound to a new target after each close. The expected order is reset, then
 * any writes, appends or flushes, then close, then possibly reset again. isOpen() reports whether
 * a delegate is currently bound. Each forwarding call is wrapped in FINER entering/exiting log
 * records, which are gated by a flag cached per binding.
 */
package com.ibm.utilities.streams;

import java.io.IOException;
import java.io.Writer;
import java.nio.channels.Channel;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Resolves the output of the a ResettableWriter and delegates to a raw Writer (the resolved or registered root output).
 * If the pointer to the delegate Writer is NULL, then the LeafWriter is still uninitialized and has no useful function
 * yet. When closing the LeafWriter, the internal pointer to the delegate Writer is nullified.
 */
public class LeafWriter<T extends Writer> extends ResettableWriter<T> implements Channel {

	// Ensure that all messages in this class are logged under one category, regardless of the actual name of the class

	private static final String LOG_CLASS = LeafWriter.class.getName();
	private static final Level LOG_LEVEL = Level.FINER;
	private static final Logger LOGGER = Logger.getLogger(LOG_CLASS);

	/**
	 * Cached here and refreshed only in reset, so a change to the logger level takes effect at the
	 * next reset, not mid-binding.
	 */
	private boolean bIsLogging = LOGGER.isLoggable(LOG_LEVEL);

	/**
	 * Null means unbound: before the first reset and after each close.
	 */
	private T delegate;

	@Override
	public Writer append(char c) throws IOException {
		assert (delegate != null);
		if (bIsLogging) {
			LOGGER.entering(LOG_CLASS, "append(c)", new Object[] {c});
		}
		// The delegate's own return value is passed back, so calls chained on the result go
		// straight to the delegate and skip this class's logging.
		Writer result = delegate.append(c);
		if (bIsLogging) {
			LOGGER.exiting(LOG_CLASS, "append(c)");
		}
		return result;
	}

	@Override
	public Writer append(CharSequence csq) throws IOException {
		assert (delegate != null);
		if (bIsLogging) {
			LOGGER.entering(LOG_CLASS, "append(csq)", new Object[] {csq});
		}
		Writer result = delegate.append(csq);
		if (bIsLogging) {
			LOGGER.exiting(LOG_CLASS, "append(csq)");
		}
		return result;
	}

	@Override
	public Writer append(CharSequence csq, int start, int end) throws IOException {
		assert (delegate != null);
		if (bIsLogging) {
			// The range is only extracted for the log record, so with logging on a bad start/end
			// fails here with the sequence's exception before the delegate is called.
			LOGGER.entering(LOG_CLASS, "append(csq, start, end)", new Object[] {csq.subSequence(start, end)});
		}
		Writer result = delegate.append(csq, start, end);
		if (bIsLogging) {
			LOGGER.exiting(LOG_CLASS, "append(csq, start, end)");
		}
		return result;
	}

	@Override
	public void close() throws IOException {
		if (bIsLogging) {
			LOGGER.entering(LOG_CLASS, "close()");
		}
		// Only the reference is dropped; the delegate itself is neither flushed nor closed here.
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
		// With assertions enabled, rebinding requires a preceding close; without them, reset
		// simply replaces the current delegate.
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
	public void write(char[] cbuf) throws IOException {
		assert (delegate != null);
		if (bIsLogging) {
			// Copies the whole array into a String just for the log record, which is why it stays
			// inside the logging check.
			LOGGER.entering(LOG_CLASS, "write(cbuf)", new Object[] {String.valueOf(cbuf)});
		}
		delegate.write(cbuf);
		if (bIsLogging) {
			LOGGER.exiting(LOG_CLASS, "write(cbuf)");
		}
	}

	@Override
	public void write(char[] cbuf, int off, int len) throws IOException {
		assert (delegate != null);
		if (bIsLogging) {
			LOGGER.entering(LOG_CLASS, "write(cbuf, off, len)", new Object[] {String.valueOf(cbuf, off, len)});
		}
		delegate.write(cbuf, off, len);
		if (bIsLogging) {
			LOGGER.exiting(LOG_CLASS, "write(cbuf, off, len)");
		}
	}

	@Override
	public void write(int c) throws IOException {
		assert (delegate != null);
		if (bIsLogging) {
			LOGGER.entering(LOG_CLASS, "write(c)", new Object[] {c});
		}
		delegate.write(c);
		if (bIsLogging) {
			LOGGER.exiting(LOG_CLASS, "write(c)");
		}
	}

	@Override
	public void write(String str) throws IOException {
		assert (delegate != null);
		if (bIsLogging) {
			LOGGER.entering(LOG_CLASS, "write(str)", new Object[] {str});
		}
		delegate.write(str);
		if (bIsLogging) {
			LOGGER.exiting(LOG_CLASS, "write(str)");
		}
	}

	@Override
	public void write(String str, int off, int len) throws IOException {
		assert (delegate != null);
		if (bIsLogging) {
			// The logged slice ends at off + len; for example, off 2 and len 3 logs characters 2
			// to 4.
			LOGGER.entering(LOG_CLASS, "write(str, off, len)", new Object[] {str.subSequence(off, off + len)});
		}
		delegate.write(str, off, len);
		if (bIsLogging) {
			LOGGER.exiting(LOG_CLASS, "write(str, off, len)");
		}
	}

}
