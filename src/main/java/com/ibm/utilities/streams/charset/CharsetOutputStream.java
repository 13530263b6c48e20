/*
 * Decodes bytes written to it into characters with a JDK charset decoder and forwards them to a
 * resettable writer. Bytes gather in inBuffer; when it fills, or on flush, internalFlush decodes
 * what it can into outBuffer, writes those characters to the delegate and moves any undecoded tail
 * bytes to the front. reset(out) must come before any write, since it is what opens the stream;
 * close decodes the rest as end of input, writes it and closes the delegate.
 */
package com.ibm.utilities.streams.charset;

import com.ibm.utilities.streams.ResettableOutputStream;
import com.ibm.utilities.streams.ResettableWriter;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.WritableByteChannel;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CharsetOutputStream<T> extends ResettableOutputStream<T> implements WritableByteChannel {

	private static final String LOG_CLASS = CharsetOutputStream.class.getName();
	private static final Level LOG_LEVEL = Level.FINER;
	private static final Logger LOGGER = Logger.getLogger(LOG_CLASS);

	private final ResettableWriter<? super T> delegate;

	private final CharsetDecoder decoder;

	private final ByteBuffer inBuffer;
	private final CharBuffer outBuffer;

	public static final <T> ResettableOutputStream<T> newInstance(final ResettableWriter<? super T> writer, final Charset aCharset, final int aSize) {
		return new CharsetOutputStream<T>(writer, aCharset, aSize);
	}

	/**
	 * Stays false until reset(out), so a fresh instance is closed and rejects writes under
	 * assertions.
	 */
	private boolean bIsOpen = false;

	private static final int MAX_BYTES_PER_CHAR = 5;

	private boolean bIsLogging = LOGGER.isLoggable(LOG_LEVEL);

	public CharsetOutputStream(final ResettableWriter<? super T> aDelegate, final Charset aCharset, final int aSize) {
		super();

		assert(aDelegate != null);
		assert(aCharset != null);
		assert(aSize > 0);

		if (bIsLogging) LOGGER.entering(LOG_CLASS, "CharsetOutputStream(aDelegate, aCharset, aSize)", new Object[] { aDelegate.getClass(), aCharset.getClass(), aSize });

		delegate = aDelegate;

		// With REPLACE the decoder never reports malformed or unmappable bytes; they come out as
		// replacement characters instead.
		decoder = aCharset.newDecoder().onMalformedInput(CodingErrorAction.REPLACE).onUnmappableCharacter(CodingErrorAction.REPLACE);

		// Create buffers.
		final int bufferSize = Math.max(aSize, MAX_BYTES_PER_CHAR);

		inBuffer = ByteBuffer.allocate(bufferSize);
		outBuffer = CharBuffer.allocate(bufferSize);

		// The write methods depend on this being true.
		assert(outBuffer.hasArray());

		if (bIsLogging) LOGGER.exiting(LOG_CLASS, "CharsetOutputStream(aDelegate, aCharset, aSize)", this.getClass());
	}

	@Override
	public void close() throws IOException {

		// internalFlush always clears outBuffer, so it is empty between calls.
		assert(outBuffer.position() == 0);

		if (bIsLogging) LOGGER.entering(LOG_CLASS, "close()");

		// Closing twice, or before any reset, does nothing, and the delegate is not closed then.
		if (bIsOpen) {
			inBuffer.flip();
			// Passing true marks end of input, so an incomplete trailing sequence is turned into
			// replacement output rather than kept; flush then emits anything the decoder still
			// holds.
			decoder.decode(inBuffer, outBuffer, true);
			decoder.flush(outBuffer);
			write(outBuffer);

			bIsOpen = false;

			delegate.close();
		}

		if (bIsLogging) LOGGER.exiting(LOG_CLASS, "close()");
	}

	@Override
	public void flush() throws IOException {

		assert(bIsOpen);
		assert(outBuffer.position() == 0);

		if (bIsLogging) LOGGER.entering(LOG_CLASS, "flush()");

		internalFlush();
		delegate.flush();

		if (bIsLogging) LOGGER.exiting(LOG_CLASS, "flush()");
	}

	/**
	 * Flushes the decoder and buffers.
	 * 
	 * @throws IOException Thrown by the decoder or delegate writer.
	 */
	private final void internalFlush() throws IOException {

		// Flip switches inBuffer from filling to reading the bytes written so far.
		inBuffer.flip();
		// With endOfInput false, an incomplete trailing sequence is left unconsumed to be
		// completed by later bytes.
		decoder.decode(inBuffer, outBuffer, false);
		write(outBuffer);

		outBuffer.clear();
		// Compact moves unconsumed bytes to the front and returns to fill mode; for example a
		// 5-byte buffer whose last 2 bytes begin a 3-byte UTF-8 character keeps those 2, leaving 3
		// free.
		inBuffer.compact();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.nio.channels.Channel#isOpen()
	 */
	@Override
	public boolean isOpen() {
		return bIsOpen;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.utilities.streams.ResettableOutputStream#reset(java.lang.Object)
	 */
	@Override
	public void reset(final T out) throws IOException {

		// Reset is only allowed on a closed stream, that is, after close or on a new instance.
		assert(!bIsOpen);

		// The log level is read again on each reset, so changes to it apply from the next use
		// onward.
		bIsLogging = LOGGER.isLoggable(LOG_LEVEL);
		if (bIsLogging) LOGGER.entering(LOG_CLASS, "reset(out)", new Object[] { out });

		// Clears decoder state left over from the previous target, such as a partial sequence.
		decoder.reset();

		inBuffer.clear();
		outBuffer.clear();

		delegate.reset(out);

		bIsOpen = true;

		if (bIsLogging) LOGGER.exiting(LOG_CLASS, "reset(out)");
	}

	@Override
	public void write(final byte[] b, final int off, final int len) throws IOException {

		assert(bIsOpen);
		assert(b != null);
		assert(off >= 0);
		assert(off + len <= b.length);
		assert(inBuffer.hasRemaining());
		assert(outBuffer.position() == 0);

		if (bIsLogging) LOGGER.entering(LOG_CLASS, "write(b, off, len)", new Object[] { off, len });

		// Write through this writer's buffer.
		for (int l = len, copyLength; l > 0; l -= copyLength) {

			// off + len - l below is the offset of the next unwritten byte; with off 10, len 8 and
			// 5 bytes of room, bytes 10 to 14 go in and are flushed, then bytes 15 to 17 follow.
			copyLength = Math.min(l, inBuffer.remaining());

			assert(copyLength > 0);

			inBuffer.put(b, off + len - l, copyLength);
			if (!inBuffer.hasRemaining()) {
				internalFlush();
			}
		}

		if (bIsLogging) LOGGER.exiting(LOG_CLASS, "write(b, off, len)");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.nio.channels.WritableByteChannel#write(java.nio.ByteBuffer)
	 */
	@Override
	public int write(final ByteBuffer src) throws IOException {

		assert(bIsOpen);
		assert(src != null);

		if (bIsLogging) LOGGER.entering(LOG_CLASS, "write(src)", new Object[] { src.getClass() });

		final int remaining = src.remaining();
		// src must have an accessible backing array, or array() throws. The bytes from the position
		// to the limit are written, and the buffer is left consumed.
		write(src.array(), src.arrayOffset() + src.position(), remaining);
		src.position(src.limit());

		if (bIsLogging) LOGGER.exiting(LOG_CLASS, "write(src)", remaining);

		return remaining;
	}

	/**
	 * Writes the contents of the CharBuffer to the delegate writer.
	 * 
	 * @param buffer Character buffer to be written.
	 * @return Number of characters written.
	 * 
	 * @throws IOException Thrown by the delegate writer.
	 */
	private final int write(final CharBuffer buffer) throws IOException {

		if (bIsLogging) LOGGER.entering(LOG_CLASS, "write(out)", new Object[] { buffer.getClass() });

		// Position equals the number of characters decoded since the last clear, read from the
		// backing array that the constructor asserts exists.
		final int l = buffer.position();
		if (l > 0) {
			delegate.write(buffer.array(), buffer.arrayOffset(), l);
		}

		if (bIsLogging) LOGGER.exiting(LOG_CLASS, "write(out)", l);

		return l;
	}

	@Override
	public void write(final int b) throws IOException {
		// Write through this writer's buffer.

		assert(bIsOpen);
		assert(inBuffer.hasRemaining());

		if (bIsLogging) LOGGER.entering(LOG_CLASS, "write(b)", new Object[] { b });

		// Only the low 8 bits of b are kept, and a full buffer is decoded at once.
		inBuffer.put((byte) b);
		if (!inBuffer.hasRemaining()) {
			internalFlush();
		}

		if (bIsLogging) LOGGER.exiting(LOG_CLASS, "write(b)");
	}
}
