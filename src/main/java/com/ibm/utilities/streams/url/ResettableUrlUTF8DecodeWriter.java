package com.ibm.utilities.streams.url;

import com.ibm.utilities.streams.ResettableWriter;
import com.ibm.utilities.streams.charset.decoder.CharsetDecoder;
import com.ibm.utilities.streams.charset.decoder.UTF8CharsetDecoderOptimized;

import java.io.IOException;

/**
 * URL-decodes the characters written to it and writes the result to a ResettableWriter. Each "%XX" escape is a byte,
 * and the bytes are read as UTF-8: "a%20b" gives "a b" and "%C3%A9" gives "é". Any other character, '+' among
 * them, passes through, and so does an escape that is cut short or not hexadecimal.
 */
public class ResettableUrlUTF8DecodeWriter<T> extends ResettableWriter<T> {

	private static final char ESCAPE = '%';

	private final ResettableWriter<? super T> delegate;

	private final CharsetDecoder decoder = new UTF8CharsetDecoderOptimized();

	/**
	 * The bytes of one escape, and the chars they decode to: a char held by the decoder, which may be a surrogate
	 * pair, and the one that ended it.
	 */
	private final byte[] bytes = new byte[1];
	private final char[] chars = new char[decoder.getMaxBufferSize(1)];

	/**
	 * The escape read so far, "%" or "%X", kept until it proves to be one or not.
	 */
	private final char[] escape = { ESCAPE, 0 };
	private int escapeLength;

	public ResettableUrlUTF8DecodeWriter(ResettableWriter<? super T> delegate) {
		assert (delegate != null);
		this.delegate = delegate;
	}

	private static final int hexValue(int c) {
		return (c < 128) ? Character.digit(c, 16) : -1;
	}

	@Override
	public void close() throws IOException {
		// Whatever is pending is written before the writer is closed.
		flushEscape();
		delegate.close();
	}

	@Override
	public void flush() throws IOException {
		delegate.flush();
	}

	/**
	 * Writes the chars of a byte sequence that has ended, then the escape read so far as it stands.
	 * 
	 * @throws IOException
	 */
	private void flushEscape() throws IOException {
		delegate.write(chars, 0, decoder.finish(chars, 0));
		decoder.reset(chars, 0);
		delegate.write(escape, 0, escapeLength);
		escapeLength = 0;
	}

	/**
	 * Forgets any pending escape or bytes and resets the delegate.
	 */
	@Override
	public void reset(T out) throws IOException {
		escapeLength = 0;
		decoder.reset(chars, 0);
		delegate.reset(out);
	}

	@Override
	public void write(char[] cbuf, int off, int len) throws IOException {
		for (int i = off, end = off + len; i < end; i++) {
			write(cbuf[i]);
		}
	}

	@Override
	public void write(int c) throws IOException {
		if (escapeLength > 0) {
			final int digit = hexValue(c);
			if (digit >= 0) {
				if (escapeLength == 1) {
					escape[escapeLength++] = (char) c;
				} else {
					// A whole escape is one byte, which the decoder may hold until the sequence ends.
					bytes[0] = (byte) ((hexValue(escape[1]) << 4) | digit);
					escapeLength = 0;
					delegate.write(chars, 0, decoder.decode(chars, 0, bytes, 0, 1));
				}
				return;
			}
			flushEscape();
		}
		if (c == ESCAPE) {
			escapeLength = 1;
		} else {
			flushEscape();
			delegate.write(c);
		}
	}

}
