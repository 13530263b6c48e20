package com.ibm.utilities.streams;

import java.io.IOException;
import java.io.Writer;

/**
 * Base class for writers implementing ResettableOutput, the character twin of ResettableOutputStream.
 * 
 * A ResettableOutput can be {@link #reset(Object)} and further reused after being closed.
 */
public abstract class ResettableWriter<T> extends Writer implements ResettableOutput<T> {

	@Override
	abstract public void close() throws IOException;

}
