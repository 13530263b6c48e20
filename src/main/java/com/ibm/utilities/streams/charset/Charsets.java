package com.ibm.utilities.streams.charset;

import com.ibm.utilities.streams.ResettableOutputStream;
import com.ibm.utilities.streams.ResettableWriter;
import com.ibm.utilities.streams.charset.decoder.CharsetDecoder;
import com.ibm.utilities.streams.charset.decoder.UTF8CharsetDecoderOptimized;
import com.ibm.utilities.streams.charset.decoder.UsAsciiCharsetDecoder;
import com.ibm.utilities.streams.charset.encoder.CharsetEncoder;
import com.ibm.utilities.streams.charset.encoder.NIOCharsetEncoder;
import com.ibm.utilities.streams.charset.encoder.UTF8CharsetEncoderOptimized;

import java.nio.charset.Charset;

/**
 * Factory helpers that pick dedicated coders for UTF-8 and US-ASCII and a general one otherwise.
 */
public class Charsets {

	/**
	 * getCharset gives null for unsupported names. These four charsets are required on every Java
	 * platform, so the constants are not null.
	 */
	public static final Charset LATIN1 = getCharset("ISO-8859-1");

	public static final Charset US_ASCII = getCharset("US-ASCII");

	public static final Charset UTF16 = getCharset("UTF-16");

	public static final Charset UTF8 = getCharset("UTF-8");

	/**
	 * Creates a ResettableOutputStream that converts bytes to characters and writes the characters to the specified writer.
	 * 
	 * @param aWriter Resettable writer that characters are written to.
	 * @param aCharset {@link Charset} used to convert bytes to characters.
	 * @return Resettable output stream that converts bytes to characters and writes the characters to the specified writer.
	 */
	public static final <T> ResettableOutputStream<T> createCharsetOutputStream(final ResettableWriter<? super T> aWriter, final Charset aCharset) {

		assert(aWriter != null);
		assert(aCharset != null);

		return new ResettableCharsetOutputStream<T>(aWriter, getCharsetDecoder(aCharset));
	}

	/**
	 * Creates a ResettableOutputStream that converts bytes to characters and writes the characters to the specified writer.
	 * 
	 * @param aWriter Resettable writer that characters are written to.
	 * @param aCharsetName Charset name used to convert bytes to characters.
	 * @return Resettable output stream that converts bytes to characters and writes the characters to the specified writer.
	 */
	public static final <T> ResettableOutputStream<T> createCharsetOutputStream(final ResettableWriter<? super T> aWriter, final String aCharsetName) {

		// An unsupported name gives a null charset, which getCharsetDecoder then rejects with an
		// exception.
		return createCharsetOutputStream(aWriter, getCharset(aCharsetName));
	}

	/**
	 * Creates a ResettableWriter that writes characters/strings to the resettable output stream.
	 * 
	 * @param aStream ResettableOutputStream that bytes are written to.
	 * @param aCharset {@link Charset} used to convert strings to bytes.
	 * @param aBufferSize Size of internal buffer.
	 * @return Resettable writer that writes characters/strings to the resettable output stream.
	 */
	public static final <T> ResettableWriter<T> createCharsetWriter(final ResettableOutputStream<T> aStream, final Charset aCharset, final int aBufferSize) {

		assert(aStream != null);
		assert(aCharset != null);
		assert(aBufferSize > 0);

		// UTF-8 and US-ASCII get dedicated writers; any other charset uses the generic writer.
		if (UTF8.equals(aCharset)) {
			return new ResettableUTF8Writer<T>(aStream, aBufferSize);
		}
		else if (US_ASCII.equals(aCharset)) {
			return new ResettableUSASCIIWriter<T>(aStream, aBufferSize);
		}
		else {
			return new ResettableCharsetWriter<T>(aStream, aCharset, aBufferSize);
		}
	}

	/**
	 * Get {@link Charset} from string.
	 * 
	 * @param aCharsetName Charset name.
	 * @return {@link Charset} represented by name or null if the charset is incorrectly named or not supported.
	 */
	public static final Charset getCharset(final String aCharsetName) {

		// Null and unsupported names give null. A syntactically illegal name still makes
		// Charset.isSupported throw IllegalCharsetNameException.
		return ((aCharsetName != null) && Charset.isSupported(aCharsetName)) ? Charset.forName(aCharsetName) : null;
	}

	/**
	 * Gets a resettable and performance optimized charset decoder.
	 * 
	 * @param aCharset Charset of decoder.
	 * @return Resettable and performance optimized charset decoder.
	 */
	public static final CharsetDecoder getCharsetDecoder(final Charset aCharset) {

		CharsetDecoder decoder;

		// Only UTF-8 and US-ASCII have decoders. Any other charset throws
		// UnsupportedOperationException, and a null one throws NullPointerException from
		// toString().
		if (UTF8.equals(aCharset)) {

			// Each call gets a new UTF-8 decoder, while US-ASCII shares one instance.
			decoder = new UTF8CharsetDecoderOptimized();
		}
		else if (US_ASCII.equals(aCharset)) {

			decoder = UsAsciiCharsetDecoder.SINGLETON;
		}
		else {
			throw new UnsupportedOperationException(aCharset.toString());
		}

		return decoder;
	}

	/**
	 * Gets a resettable and performance optimized charset decoder.
	 * 
	 * @param aCharsetName Charset name.
	 * @return Resettable and performance optimized charset decoder.
	 */
	public static final CharsetDecoder getCharsetDecoder(final String aCharsetName) {
		return getCharsetDecoder(getCharset(aCharsetName));
	}

	/**
	 * Gets a resettable and performance optimized charset encoder.
	 * 
	 * @param aCharset Charset of encoder.
	 * @return Resettable and performance optimized charset encoder.
	 */
	public static final CharsetEncoder getCharsetEncoder(final Charset aCharset) {

		CharsetEncoder encoder;

		if (UTF8.equals(aCharset)) {
			// A null charset gives a null encoder rather than an exception.
			encoder = new UTF8CharsetEncoderOptimized();
		}
		else if (aCharset != null) {
			encoder = new NIOCharsetEncoder(aCharset);
		}
		else {
			encoder = null;
		}

		return encoder;
	}

	/**
	 * Get resettable and performance optimized charset encoder.
	 * 
	 * @param aCharsetName Charset name.
	 * @return Resettable and performance optimized charset encoder.
	 */
	public static final CharsetEncoder getCharsetEncoder(final String aCharsetName) {
		return getCharsetEncoder(getCharset(aCharsetName));
	}
}
