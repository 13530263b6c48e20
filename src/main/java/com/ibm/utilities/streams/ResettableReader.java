package com.ibm.utilities.streams;

import java.io.IOException;
import java.io.Reader;

/**
 * Base class for readers that can be closed and then {@link #reset(Object)} to read from a new source.
 */
public abstract class ResettableReader<T> extends Reader {

	/**
	 * Points this reader at the given source.
	 */
	abstract public void reset(T in) throws IOException;

}
