/*
 * Round-trips bytes through the Base64 streams, with each stream bound to in-memory text through a
 * leaf reader or writer. The tests cover encoding with both alphabets, tuples split across writes,
 * writing the tail exactly once when finish is followed by close, refusing a malformed alphabet,
 * and decoding with padding, skipped characters and an unpadded tail.
 */
package com.ibm.utilities.streams.base64;

import static org.junit.Assert.assertEquals;

import com.ibm.utilities.streams.LeafReader;
import com.ibm.utilities.streams.LeafWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;

import org.junit.Test;

public class Base64Test {

	private static String encode(Base64Alphabet alphabet, byte[] bytes) throws IOException {
		StringWriter out = new StringWriter();
		ResettableBase64OutputStream<Writer> stream = new ResettableBase64OutputStream<Writer>(new LeafWriter<Writer>(), alphabet);
		stream.reset(out);
		stream.write(bytes);
		stream.close();
		return out.toString();
	}

	private static String decode(String text) throws IOException {
		ResettableBase64InputStream<Reader> stream = new ResettableBase64InputStream<Reader>(new LeafReader());
		stream.reset(new StringReader(text));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A two-byte chunk never lines up with the three-byte tuples, so reads keep crossing from
		// one decoded tuple into the next.
		byte[] chunk = new byte[2];
		for (int n = stream.read(chunk, 0, 2); n != -1; n = stream.read(chunk, 0, 2)) {
			out.write(chunk, 0, n);
		}
		stream.close();
		// ISO-8859-1 maps each byte to the char of the same value, so 0xFB comes back as U+00FB.
		return out.toString("ISO-8859-1");
	}

	@Test
	public void encodesWithBothAlphabetsAndPadsTheTailOnClose() throws IOException {
		byte[] bytes = {(byte) 'M', (byte) 'a', (byte) 'n', (byte) 0xFB, (byte) 0xFF};
		assertEquals("TWFu+/8=", encode(Base64Alphabet.BASE64, bytes));
		assertEquals("TWFu-_8!", encode(Base64Alphabet.URL, bytes));
	}

	@Test
	public void tuplesSplitAcrossWritesEncodeAsOne() throws IOException {
		StringWriter out = new StringWriter();
		ResettableBase64OutputStream<Writer> stream = new ResettableBase64OutputStream<Writer>(new LeafWriter<Writer>());
		stream.reset(out);
		for (byte b : "Hello, World!".getBytes("US-ASCII")) {
			stream.write(b);
		}
		stream.write(new byte[] {'a', 'b', 'c', 'd'}, 1, 2);
		stream.close();
		// The 13 bytes of the greeting plus 'b' and 'c' make 15, a whole number of tuples, so the
		// 20 characters carry no padding.
		assertEquals("SGVsbG8sIFdvcmxkIWJj", out.toString());
	}

	@Test
	public void finishThenCloseWritesTheTailOnce() throws IOException {
		StringWriter out = new StringWriter();
		ResettableBase64OutputStream<Writer> stream = new ResettableBase64OutputStream<Writer>(new LeafWriter<Writer>());
		stream.reset(out);
		stream.write("Man M".getBytes("US-ASCII"));
		stream.finish();
		stream.close();
		// "Man" gives "TWFu", and the leftover " M" becomes the padded "IE0=" exactly once.
		assertEquals("TWFuIE0=", out.toString());
	}

	@Test(expected = IllegalStateException.class)
	public void anAlphabetOfTheWrongLengthIsRefused() {
		new Base64Alphabet("ABC=");
	}

	@Test
	public void decodesPaddedSkipsForeignCharactersAndKeepsAShortTail() throws IOException {
		// The first '=' ends a two-character tuple, giving 2*3/4 = 1 byte, and the second '=' is
		// skipped because no tuple has started.
		assertEquals("M", decode("TQ=="));
		assertEquals("Ma", decode("TWE="));
		// CR, LF and the space are skipped, so "TWFu" and "TWE=" decode to "Man" and "Ma".
		assertEquals("ManMa", decode("TW\r\nFu TWE="));
		// Three characters without padding still give 3*3/4 = 2 bytes.
		assertEquals("\u00FB\u00FF", decode("+/8"));
	}

}
