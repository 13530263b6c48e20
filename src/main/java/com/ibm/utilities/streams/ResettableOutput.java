package com.ibm.utilities.streams;

import java.io.Closeable;
import java.io.IOException;

/**
 * An output that can be closed and then {@link #reset(Object)} to a new target and used again.
 */
public interface ResettableOutput<T> extends Closeable {

	/**
	 * Points this output at the given target.
	 */
	void reset(T out) throws IOException;

}
