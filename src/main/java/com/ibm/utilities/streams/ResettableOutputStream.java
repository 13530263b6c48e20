package com.ibm.utilities.streams;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Base class for output streams implementing ResettableOutput, so that subclasses share the same concept regardless
 * of which target is implemented in the end. What the target of the output is, only subclasses can tell.
 * 
 * A ResettableOutput can be {@link #reset(Object)} and further reused after being closed.
 */
public abstract class ResettableOutputStream<T> extends OutputStream implements ResettableOutput<T> {
	public final static int EOF = -1;

	@Override
	abstract public void close() throws IOException;

	/**
	 * Writes the whole array through {@link #write(byte[], int, int)}.
	 */
	@Override
	public void write(byte[] b) throws IOException {
		// Subclasses need only implement the ranged write. A null array fails at b.length before
		// any subclass code runs.
		write(b, 0, b.length);
	}

}
