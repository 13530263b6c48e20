/*
 * Tests the static helpers in Utils: copying a byte stream or a Reader through a buffer the caller
 * gives, closing several Closeables at once, and skipping until an amount or the end is reached.
 * It also tests writing to a target through a callback and then closing it.
 */
package com.ibm.utilities.streams.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;

import org.junit.Test;

public class UtilsTest {

	@Test
	public void copiesStreamsAndReaders() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// A two-byte buffer forces three reads (2, 2, 1), and the returned count is their total,
		// 5.
		assertEquals(5L, Utils.copyTo(bytes, new ByteArrayInputStream("hello".getBytes("US-ASCII")), new byte[2]));
		assertEquals("hello", bytes.toString("US-ASCII"));

		StringWriter chars = new StringWriter();
		// A three-char buffer takes "world" in two reads (3, 2), and the count is again 5.
		assertEquals(5L, Utils.copyToAndClose(chars, new StringReader("world"), new char[3]));
		assertEquals("world", chars.toString());
	}

	@Test
	public void closeClosesEveryoneThenThrowsTheFirstFailure() {
		final IOException first = new IOException("first");
		final boolean[] closed = new boolean[1];
		Closeable failing = new Closeable() {
			@Override
			public void close() throws IOException {
				throw first;
			}
		};
		Closeable counting = new Closeable() {
			@Override
			public void close() {
				closed[0] = true;
			}
		};
		try {
			// The null entry must be skipped and a failure must not stop the later closes. The
			// IOException that comes out is the one the failing closer throws.
			Utils.close(failing, null, counting, failing);
			throw new AssertionError("no failure thrown");
		} catch (IOException e) {
			assertSame(first, e);
		}
		assertTrue(closed[0]);
	}

	@Test
	public void skipLoopsUntilTheAmountOrTheEnd() throws IOException {
		// Only three bytes exist, so asking to skip ten returns 3.
		assertEquals(3L, Utils.skip(new ByteArrayInputStream(new byte[3]), 10L));
		StringReader reader = new StringReader("abcdef");
		assertEquals(4L, Utils.skip(reader, 4L));
		// After four chars are skipped, the next read must return 'e'.
		assertEquals('e', reader.read());
	}

	@Test
	public void writeAndCloseWritesThenCloses() throws IOException {
		final boolean[] closed = new boolean[1];
		// close is overridden to record that writeAndClose called it.
		StringWriter target = new StringWriter() {
			@Override
			public void close() {
				closed[0] = true;
			}
		};
		Utils.writeAndClose(target, (Writer out) -> out.write("written"));
		assertEquals("written", target.toString());
		assertTrue(closed[0]);

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		Utils.writeAndClose(bytes, out -> out.write(7));
		assertEquals(1, bytes.size());
	}

}
