/*
 * Tests three charset adapters, each bound to its target by reset and flushed by close. An output
 * stream decodes incoming bytes and writes chars to a Writer, a writer encodes chars into an
 * OutputStream, and an input stream reads a Reader's chars back as encoded bytes. The helpers
 * reuse one adapter across several resets.
 */
package com.ibm.utilities.streams.charset;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.ibm.utilities.streams.LeafOutputStream;
import com.ibm.utilities.streams.LeafReader;
import com.ibm.utilities.streams.LeafWriter;
import com.ibm.utilities.streams.ResettableOutputStream;
import com.ibm.utilities.streams.ResettableWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

import org.junit.Test;

public class CharsetTest {

	/**
	 * Holds a one-byte, a two-byte and a three-byte UTF-8 character plus a surrogate pair taking
	 * four bytes, ten bytes in all.
	 */
	private static final String TEXT = "a\u00E9\u20AC\uD83D\uDE00";

	/**
	 * Writing one byte at a time splits every multibyte sequence, so the decoder must carry
	 * partial input from one write to the next.
	 */
	private static String decodeByteByByte(Charset charset, byte[] bytes) throws IOException {
		StringWriter out = new StringWriter();
		ResettableOutputStream<Writer> stream = Charsets.createCharsetOutputStream(new LeafWriter<Writer>(), charset);
		stream.reset(out);
		for (byte b : bytes) {
			stream.write(b);
		}
		stream.close();
		return out.toString();
	}

	/**
	 * One writer serves every text, each with its own reset and close, and all of them go into the
	 * same byte output.
	 */
	private static byte[] encode(Charset charset, int bufferSize, String... texts) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ResettableWriter<OutputStream> writer = Charsets.createCharsetWriter(new LeafOutputStream<OutputStream>(), charset,
				bufferSize);
		for (String text : texts) {
			writer.reset(out);
			writer.write(text);
			writer.close();
		}
		return out.toByteArray();
	}

	/**
	 * Takes the first byte through the single-byte read and the rest in two-byte chunks until -1,
	 * so both read paths run and multibyte characters cross chunk boundaries.
	 */
	private static byte[] readAsBytes(ResettableCharsetInputStream<Reader> stream, String text) throws IOException {
		stream.reset(new StringReader(text));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(stream.read());
		byte[] chunk = new byte[2];
		for (int n = stream.read(chunk, 0, 2); n != -1; n = stream.read(chunk, 0, 2)) {
			out.write(chunk, 0, n);
		}
		stream.close();
		return out.toByteArray();
	}

	@Test
	public void charsetOutputStreamDecodesBytesAcrossWrites() throws IOException {
		StringWriter out = new StringWriter();
		CharsetOutputStream<Writer> stream = new CharsetOutputStream<Writer>(new LeafWriter<Writer>(), Charsets.UTF8, 4);
		stream.reset(out);
		byte[] bytes = TEXT.getBytes("UTF-8");
		// The first write ends just after the two-byte é, and the second carries seven bytes: the
		// three-byte euro sign and the four-byte sequence.
		stream.write(bytes, 0, 3);
		stream.write(bytes, 3, bytes.length - 3);
		stream.close();
		assertEquals(TEXT, out.toString());
	}

	@Test
	public void charsetOutputStreamWritesAByteBufferFromItsPositionAndConsumesIt() throws IOException {
		StringWriter out = new StringWriter();
		CharsetOutputStream<Writer> stream = new CharsetOutputStream<Writer>(new LeafWriter<Writer>(), Charsets.UTF8, 16);
		stream.reset(out);
		// The buffer's position is 2 and its limit 7, so only "hello" is readable; the write must
		// return 5 and leave nothing remaining.
		ByteBuffer src = ByteBuffer.wrap("xxhello".getBytes("US-ASCII"), 2, 5);
		assertEquals(5, stream.write(src));
		assertEquals(0, src.remaining());
		stream.close();
		assertEquals("hello", out.toString());
	}

	@Test
	public void createdCharsetOutputStreamsDecodeInputSplitMidCharacter() throws IOException {
		assertEquals("a\u00E9\u20AC", decodeByteByByte(Charsets.UTF8, "a\u00E9\u20AC".getBytes("UTF-8")));
		// A char held over, a surrogate pair above all, comes out with the next byte.
		String held = "\u00E9a\uD83D\uDE00b\uD83D\uDE00";
		assertEquals(held, decodeByteByByte(Charsets.UTF8, held.getBytes("UTF-8")));
		// The test expects the US_ASCII decoder to turn the byte 0xE9 into U+00E9.
		assertEquals("A\u00E9", decodeByteByByte(Charsets.US_ASCII, new byte[] {'A', (byte) 0xE9}));
	}

	@Test
	public void utf8DecodesLeadBytesWithNoPayloadBits() throws IOException {
		// Each of these characters encodes as three bytes led by 0xE0, whose low four bits, the
		// lead byte's payload, are all zero.
		String text = "\u0E01\u0E02\u0920";
		assertEquals(text, decodeByteByByte(Charsets.UTF8, text.getBytes("UTF-8")));
	}

	@Test
	public void createdCharsetWritersEncodeEachCharset() throws IOException {
		assertArrayEquals("a\u00E9\u20AC".getBytes("UTF-8"), encode(Charsets.UTF8, 2, "a\u00E9\u20AC"));
		// The US_ASCII writer is expected to emit é as the single byte 0xE9.
		assertArrayEquals(new byte[] {'A', (byte) 0xE9}, encode(Charsets.US_ASCII, 2, "A\u00E9"));
		assertArrayEquals(new byte[] {(byte) 0xE9}, encode(Charsets.LATIN1, 2, "\u00E9"));
		// Each reset starts UTF-16 afresh, with its byte-order mark.
		assertArrayEquals(new byte[] {(byte) 0xFE, (byte) 0xFF, 0, 'A', (byte) 0xFE, (byte) 0xFF, 0, 'B'},
				encode(Charsets.UTF16, 2, "A", "B"));
	}

	@Test
	public void aSurrogatePairSplitAcrossBuffersStaysOneCharacter() throws IOException {
		assertArrayEquals(new byte[] {(byte) 0xFE, (byte) 0xFF, (byte) 0xD8, 0x3D, (byte) 0xDE, 0x00},
				encode(Charsets.UTF16, 1, "\uD83D\uDE00"));
		// A high surrogate with no low surrogate after it becomes '?' in Latin-1, whether a char
		// or the end of input follows.
		assertArrayEquals(new byte[] {'?', 'a'}, encode(Charsets.LATIN1, 1, "\uD83Da"));
		assertArrayEquals(new byte[] {'?'}, encode(Charsets.LATIN1, 1, "\uD83D"));
	}

	@Test
	public void readersAreReadAsBytesInAnyCharset() throws IOException {
		ResettableCharsetInputStream<Reader> utf8 = new ResettableCharsetInputStream<Reader>(new LeafReader(), Charsets.UTF8);
		assertArrayEquals("a\u00E9\u20AC".getBytes("UTF-8"), readAsBytes(utf8, "a\u00E9\u20AC"));
		// The same stream, reset onto a second reader, must start afresh.
		assertArrayEquals("\u00E9b".getBytes("UTF-8"), readAsBytes(utf8, "\u00E9b"));
		ResettableCharsetInputStream<Reader> utf16 = new ResettableCharsetInputStream<Reader>(new LeafReader(), Charsets.UTF16);
		// Java's "UTF-16" encoding puts a byte-order mark first, so the stream is expected to do
		// the same.
		assertArrayEquals(TEXT.getBytes("UTF-16"), readAsBytes(utf16, TEXT));
		ResettableCharsetInputStream<Reader> latin1 = new ResettableCharsetInputStream<Reader>(new LeafReader(), Charsets.LATIN1);
		// The euro sign has no Latin-1 byte and comes out as '?'.
		assertArrayEquals(new byte[] {'a', (byte) 0xE9, '?'}, readAsBytes(latin1, "a\u00E9\u20AC"));
	}

}
