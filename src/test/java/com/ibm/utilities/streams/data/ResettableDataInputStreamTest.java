/*
 * Tests an input stream that parses a data URI read from a Reader and yields its base64-decoded
 * body as bytes. The media type and its parameters are exposed through getContentType. Every test
 * reuses one stream field through reset, and close clears the content type.
 */
package com.ibm.utilities.streams.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.ibm.utilities.streams.LeafReader;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import org.junit.Test;

public class ResettableDataInputStreamTest {

	private final ResettableDataInputStream<Reader> stream = new ResettableDataInputStream<Reader>(new LeafReader());

	/**
	 * Resets the shared stream onto the URI, drains it in five-byte chunks and decodes the bytes
	 * as UTF-8.
	 */
	private String read(String uri) throws IOException {
		stream.reset(new StringReader(uri));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] chunk = new byte[5];
		for (int n = stream.read(chunk, 0, chunk.length); n != -1; n = stream.read(chunk, 0, chunk.length)) {
			out.write(chunk, 0, n);
		}
		return out.toString("UTF-8");
	}

	@Test
	public void readsTheBase64BodyAndTheContentType() throws IOException {
		assertEquals("Hello, World!", read("data:text/plain;charset=UTF-8;base64,SGVsbG8sIFdvcmxkIQ=="));
		assertEquals("text/plain", stream.getContentType().getBaseType());
		assertEquals("UTF-8", stream.getContentType().getParameter("charset"));
		stream.close();
		assertNull(stream.getContentType());

		// An empty media type is expected to read as the default text/plain with a US-ASCII
		// charset.
		assertEquals("Ma", read("data:;base64,TWE="));
		assertEquals("text/plain; charset=US-ASCII", stream.getContentType().toString());
		stream.close();
	}

	@Test
	public void decodesAnEscapedHeader() throws IOException {
		// Percent escapes in a parameter are decoded as UTF-8 bytes and the surrounding %22 quotes
		// are removed, so %C3%A9 becomes é.
		assertEquals("<svg/>", read("data:image/svg+xml;name=%22caf%C3%A9%20au%20lait%22;base64,PHN2Zy8+"));
		assertEquals("image/svg+xml", stream.getContentType().getBaseType());
		assertEquals("caf\u00E9 au lait", stream.getContentType().getParameter("name"));
		stream.close();
		// Four escaped UTF-8 bytes must become one surrogate pair, and the empty body after base64
		// reads as nothing.
		read("data:image/png;name=%22%F0%9F%98%80%41%22;base64,");
		assertEquals("\uD83D\uDE00A", stream.getContentType().getParameter("name"));
		stream.close();

		// An escape cut short (%4) or with non-hex digits (%zz) stays as written, while a valid
		// one after it (%41) still decodes to A.
		assertEquals("", read("data:text/plain;q=%4;r=%zz%41;base64,"));
		assertEquals("%4", stream.getContentType().getParameter("q"));
		assertEquals("%zzA", stream.getContentType().getParameter("r"));
		stream.close();
	}

	@Test
	public void inputThatIsNoDataUriLeavesTheStreamClosed() throws IOException {
		// The first input has no data scheme, and the second has no comma between header and body.
		for (String input : new String[] {"hello", "data:no comma"}) {
			stream.reset(new StringReader(input));
			assertFalse(stream.isOpen());
			assertNull(stream.getContentType());
			try {
				stream.read();
				throw new AssertionError("read past a rejected input");
			} catch (EOFException expected) {
				// A rejected input reads as the end.
			}
			stream.close();
		}
		// A valid URI after the rejected ones shows that reset recovers the stream.
		assertEquals("M", read("data:;base64,TQ=="));
	}

}
