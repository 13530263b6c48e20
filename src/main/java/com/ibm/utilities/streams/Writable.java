package com.ibm.utilities.streams;

import java.io.IOException;
import java.io.Writer;

/**
 * Content that can write itself to a Writer.
 */
public interface Writable {

	void write(Writer out) throws IOException;

}
