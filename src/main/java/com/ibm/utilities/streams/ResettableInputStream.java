package com.ibm.utilities.streams;

import java.io.IOException;
import java.io.InputStream;

/**
 * Base class for input streams that can be closed and then {@link #reset(Object)} to read from a new source.
 */
public abstract class ResettableInputStream<T> extends InputStream {

	/**
	 * Points this stream at the given source.
	 */
	abstract public void reset(T in) throws IOException;

}
