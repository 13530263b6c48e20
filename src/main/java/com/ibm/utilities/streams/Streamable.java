package com.ibm.utilities.streams;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Content that can write itself to an OutputStream.
 */
public interface Streamable {

	void write(OutputStream out) throws IOException;

}
