package com.ibm.utilities.streams.charset;

import com.ibm.utilities.streams.ResettableInputStream;
import com.ibm.utilities.streams.ResettableReader;
import com.ibm.utilities.streams.charset.encoder.CharsetEncoder;

import java.io.IOException;
import java.nio.channels.Channel;
import java.nio.charset.Charset;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Encodes characters from a resettable reader into bytes. It starts closed and at EOF, so reads
 * return -1 until reset(in) is called.
 */
public class ResettableCharsetInputStream<T> extends ResettableInputStream<T> implements Channel {

	private final CharsetEncoder encoder;
	private final ResettableReader<? super T> delegate;
	private static final String LOG_CLASS = ResettableCharsetInputStream.class.getName();
	private static final Level LOG_LEVEL = Level.FINER;
	private static final Logger LOGGER = Logger.getLogger(LOG_CLASS);

	// Buffers
	private char[] srcBuffer;
	private final byte[] dstBuffer;
	private int dstPos;
	private int dstCount;

	private boolean bIsOpen = false;
	private boolean bIsEOF = true;

	private boolean bIsLogging = LOGGER.isLoggable(LOG_LEVEL);

	private final int maxCharSize;

	/**
	 * Converts the characters from a Resettable Reader to bytes using the specified charset.
	 * 
	 * @param aReader Character input.
	 * @param aCharset Character set used to encode output bytes.
	 */
	public ResettableCharsetInputStream(final ResettableReader<? super T> aReader, final Charset aCharset) {
		this(aReader, Charsets.getCharsetEncoder(aCharset));
	}

	/**
	 * Converts characters from a ResettableReader to bytes using the specified encoder.
	 * 
	 * @param aReader Character input.
	 * @param aEncoder Character encoder.
	 */
	public ResettableCharsetInputStream(final ResettableReader<? super T> aReader, final CharsetEncoder aEncoder) {
		super();

		assert(aReader != null);
		assert(aEncoder != null);

		delegate = aReader;
		encoder = aEncoder;

		maxCharSize = encoder.getMaxBufferSize(1);
		// One encoded character fits in the first maxCharSize bytes. The extra last slot is the
		// one-byte target read() uses, so it never overlaps spilled bytes.
		dstBuffer = new byte[maxCharSize + 1];
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.io.InputStream#close()
	 */
	@Override
	public void close() throws IOException {

		if (bIsLogging) LOGGER.entering(LOG_CLASS, "close()");

		// Only marks the stream closed; the reader is left open.
		bIsOpen = false;

		if (bIsLogging) LOGGER.exiting(LOG_CLASS, "close()");
	}

	public Charset getCharset() {
		return encoder.getCharset();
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
	 * @see java.io.InputStream#markSupported()
	 */
	@Override
	public boolean markSupported() {
		return false;
	}

	@Override
	public int read() throws IOException {
		// Read a single element.
		if (bIsLogging) LOGGER.entering(LOG_CLASS, "read()");

		// Uses dstBuffer itself as the caller buffer, writing into index maxCharSize.
		final int b = (read(dstBuffer, maxCharSize, 1) == -1) ? -1 : dstBuffer[maxCharSize] & 0xFF;

		if (bIsLogging) LOGGER.exiting(LOG_CLASS, "read()", b);

		return b;
	}

	@Override
	public int read(final byte[] b, final int off, final int len) throws IOException {
		/*
		 * If some bytes remain in the destination buffer copy those.
		 * 
		 * 1) If there are any bytes buffered then those bytes are copied to the user's buffer.
		 * 2) Then all full characters (maxCharSize bytes or more per char) are encoded from the reader directly into the user's buffer.
		 * 3) After all full characters are encoded, one character is converted on-the-fly to the user buffer and buffered for the
		 *    next read.
		 */

		assert(b != null);

		if (bIsLogging) LOGGER.entering(LOG_CLASS, "read(b, off, len)", new Object[] { off, len });

		final int l;
		if (len > 0) {
			int dstPosition = off;
			int dstLimit = off + len;

			// Copy any remaining bytes in the internal buffer.
			if (dstPos < dstCount) {
				int copyLength = Math.min(dstLimit - dstPosition, dstCount - dstPos);
				System.arraycopy(dstBuffer, dstPos, b, dstPosition, copyLength);
				dstPos += copyLength;
				dstPosition += copyLength;
			}

			// Read full characters from the reader. (Those that will be encoded in maxCharSize or more bytes).
			if (dstPosition < dstLimit && !bIsEOF) {

				// Ceiling of the free bytes over maxCharSize. Example: 10 bytes free with
				// maxCharSize 4 gives room for 3 chars.
				int srcLength = (dstLimit - dstPosition + maxCharSize - 1) / maxCharSize;
				if (srcBuffer == null || srcBuffer.length < srcLength) {
					srcBuffer = new char[srcLength];
				}

				// The loop runs while at least maxCharSize bytes are free. Each read asks for
				// floor(free / maxCharSize) chars, so encoding cannot overrun b. With 10 free and
				// maxCharSize 4, 2 chars are read, at most 8 bytes.
				final int fullCharLimit = dstLimit - maxCharSize + 1;
				while (dstPosition < fullCharLimit && !bIsEOF) {
					srcLength = delegate.read(srcBuffer, 0, (dstLimit - dstPosition) / maxCharSize);
					if (srcLength == -1) {
						bIsEOF = true;
					}
					else {
						final int encodeLength = encoder.encode(b, dstPosition, srcBuffer, 0, srcLength);
						dstPosition += encodeLength;
					}
				}

				// At this point there may be 0 to maxCharSize - 1 bytes left in the user buffer.
				// If there are 0 then this never enters (done).
				// If there are 1 to maxCharSize - 1 bytes left then those bytes are encoded in the intermediary
				// destination buffer, and then are copied to the user buffer.
				// This ensures that nothing is read beyond the user buffer size.
				while (dstPosition < dstLimit && !bIsEOF) {
					assert(dstLimit - dstPosition < maxCharSize);

					// At this point dstPos == dstCount.
					// Copy a single character to the intermediary buffer, and then to the user buffer.
					assert(dstPos == dstCount);
					dstPos = 0;
					srcLength = delegate.read(srcBuffer, 0, 1);
					if (srcLength == -1) {
						bIsEOF = true;
						dstCount = 0;
					}
					else {
						// Bytes of this character that do not fit in b stay in dstBuffer, and the
						// next call returns them first.
						dstCount = encoder.encode(dstBuffer, dstPos, srcBuffer, 0, srcLength);
					}

					final int copyLength = Math.min(dstLimit - dstPosition, dstCount - dstPos);
					System.arraycopy(dstBuffer, dstPos, b, dstPosition, copyLength);
					dstPos += copyLength;
					dstPosition += copyLength;
				}
			}

			// If some characters were read then return that length, otherwise
			// finish processing.
			if (dstPosition == off && bIsEOF) {
				assert(dstPos == dstCount);

				if (bIsOpen) {
					// Finish.
					dstPos = 0;
					// Runs once, on the first read that meets EOF with nothing else to return.
					// Marking the stream closed makes later reads give -1. Finish bytes that do
					// not fit are delivered by the buffered copy at the start of the next call.
					dstCount = encoder.finish(dstBuffer, dstPos);
					if (dstPos < dstCount) {

						final int copyLength = Math.min(dstLimit - dstPosition, dstCount - dstPos);
						System.arraycopy(dstBuffer, dstPos, b, dstPosition, copyLength);
						dstPos += copyLength;
						l = dstPosition + copyLength - off;
					}
					else {
						l = -1;
					}

					bIsOpen = false;
				}
				else {
					// Already closed.
					l = -1;
				}
			}
			else {
				l = dstPosition - off;
			}
		}
		else {
			// A zero-length read returns 0, even after end of stream.
			l = 0;
		}

		if (bIsLogging) LOGGER.exiting(LOG_CLASS, "read(b, off, len)", l);

		return l;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.utilities.streams.ResettableInputStream#reset(java.lang.Object)
	 */
	@Override
	public void reset(final T in) throws IOException {

		bIsLogging = LOGGER.isLoggable(LOG_LEVEL);
		if (bIsLogging) LOGGER.entering(LOG_CLASS, "reset(in)", new Object[] { in });

		delegate.reset(in);
		dstPos = 0;
		// Bytes the encoder writes on reset are held in dstBuffer and handed out before any
		// encoded character.
		dstCount = encoder.reset(dstBuffer, dstPos);
		bIsOpen = true;
		bIsEOF = false;

		if (bIsLogging) LOGGER.exiting(LOG_CLASS, "reset(in)");
	}
}
