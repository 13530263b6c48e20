/*
 * Tests the resettable buffered byte stream and writer. Each holds written data in a fixed-size
 * buffer over a target set by reset, and passes it on when the buffer fills, on flush and on
 * close. Each test points one object at several targets in turn to check that every reset starts
 * fresh.
 */
package com.ibm.utilities.streams.buffering;

import static org.junit.Assert.assertEquals;

import com.ibm.utilities.streams.LeafOutputStream;
import com.ibm.utilities.streams.LeafWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.Writer;

import org.junit.Test;

public class BufferingTest {

	@Test
	public void bufferedBytesReachTheTargetWhenFullFlushedOrClosed() throws IOException {
		ResettableBufferedOutputStream<OutputStream> stream = new ResettableBufferedOutputStream<OutputStream>(
				new LeafOutputStream<OutputStream>(), 4);
		ByteArrayOutputStream first = new ByteArrayOutputStream();
		stream.reset(first);
		stream.write(new byte[] {'a', 'b', 'c'}, 0, 3);
		assertEquals(0, first.size());
		// Three bytes are already held and seven more arrive, ten against a buffer of 4, so the
		// target must then hold the first eight with "ij" still held until the flush.
		stream.write(new byte[] {'d', 'e', 'f', 'g', 'h', 'i', 'j'}, 0, 7);
		assertEquals("abcdefgh", first.toString("US-ASCII"));
		stream.flush();
		assertEquals("abcdefghij", first.toString("US-ASCII"));
		stream.write('k');
		stream.close();
		assertEquals("abcdefghijk", first.toString("US-ASCII"));

		ByteArrayOutputStream second = new ByteArrayOutputStream();
		// After close, the same stream is pointed at a new target and must still work.
		stream.reset(second);
		stream.write('x');
		stream.close();
		assertEquals("x", second.toString("US-ASCII"));
	}

	@Test
	public void bufferedCharsReachTheTargetWhenFullFlushedOrClosed() throws IOException {
		ResettableBufferedWriter<Writer> writer = new ResettableBufferedWriter<Writer>(new LeafWriter<Writer>(), 4);
		StringWriter first = new StringWriter();
		writer.reset(first);
		writer.write("abc");
		assertEquals("", first.toString());
		writer.append(new StringBuilder("defghij"));
		assertEquals("abcdefgh", first.toString());
		// Offset 1 and length 2 pick "lm", and the append below with start 1 and end 3 picks "no"
		// from "xnox".
		writer.write(new char[] {'k', 'l', 'm'}, 1, 2);
		writer.append("xnox", 1, 3).append('p');
		writer.flush();
		assertEquals("abcdefghijlmnop", first.toString());
		writer.write('q');
		writer.close();
		assertEquals("abcdefghijlmnopq", first.toString());
	}

	@Test
	public void resetDropsWhatWasNotFlushed() throws IOException {
		ResettableBufferedWriter<Writer> writer = new ResettableBufferedWriter<Writer>(new LeafWriter<Writer>(), 8);
		StringWriter first = new StringWriter();
		writer.reset(first);
		writer.write("lost");
		writer.close();
		// This is written after close and must reach neither target, because the reset below drops
		// it.
		writer.write("dropped");
		StringWriter second = new StringWriter();
		writer.reset(second);
		writer.write("kept");
		writer.close();
		assertEquals("lost", first.toString());
		assertEquals("kept", second.toString());
	}

}
