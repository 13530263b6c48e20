package com.ibm.utilities.streams;

import java.io.Closeable;
import java.io.IOException;

/**
 * Something that can be closed and brought back to its initial state by {@link #reset()}.
 */
public interface Resettable extends Closeable {

	void reset() throws IOException;

}
