/*
 * Checks that each leaf stream binds to a target with reset, passes data straight through, drops
 * the target on close and can be bound again. LeafOutputStream, LeafWriter and LeafReader each get
 * a test, and a final test checks that LeafWriter refuses a second bind without a close. Every
 * test works on small in-memory strings, so the expected output can be read off directly.
 */
package com.ibm.utilities.streams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;

import org.junit.Test;

public class LeafStreamsTest {

	@Test
	public void leafOutputStreamBindsPassesThroughUnbindsAndBindsAgain() throws IOException {
		LeafOutputStream<OutputStream> leaf = new LeafOutputStream<OutputStream>();
		// box hands back an existing leaf unchanged, and from null it builds a leaf that is not
		// yet bound.
		assertSame(leaf, LeafOutputStream.box(leaf));
		assertFalse(((LeafOutputStream<OutputStream>) LeafOutputStream.<OutputStream> box(null)).isOpen());

		ByteArrayOutputStream first = new ByteArrayOutputStream();
		leaf.reset(first);
		leaf.write('a');
		// Offset 1 and length 2 skip the 'x', so only 'b' and 'c' follow the 'a', giving "abc".
		leaf.write(new byte[] {'x', 'b', 'c'}, 1, 2);
		leaf.close();
		assertFalse(leaf.isOpen());

		ByteArrayOutputStream second = new ByteArrayOutputStream();
		leaf.reset(second);
		leaf.write("d".getBytes("US-ASCII"));
		assertEquals("abc", first.toString("US-ASCII"));
		assertEquals("d", second.toString("US-ASCII"));
	}

	@Test
	public void leafWriterBindsPassesThroughUnbindsAndBindsAgain() throws IOException {
		LeafWriter<Writer> leaf = new LeafWriter<Writer>();
		StringWriter first = new StringWriter();
		leaf.reset(first);
		leaf.write("ab");
		// The end index of append is exclusive, so "xcx" from 1 to 2 adds only "c", and the
		// chained 'd' completes "abcd".
		leaf.append("xcx", 1, 2).append('d');
		leaf.close();
		assertFalse(leaf.isOpen());

		StringWriter second = new StringWriter();
		leaf.reset(second);
		leaf.write(new char[] {'e'});
		assertEquals("abcd", first.toString());
		assertEquals("e", second.toString());
	}

	@Test
	public void leafReaderBindsPassesThroughUnbindsAndBindsAgain() throws IOException {
		LeafReader leaf = new LeafReader();
		assertFalse(leaf.isOpen());
		leaf.reset(new StringReader("xyz"));
		assertTrue(leaf.isOpen());
		assertEquals('x', leaf.read());
		char[] chars = new char[4];
		// Three chars are asked for but only "yz" remains, so the count is 2 and slots 1 and 2 are
		// filled.
		assertEquals(2, leaf.read(chars, 1, 3));
		assertEquals("yz", new String(chars, 1, 2));
		assertEquals(-1, leaf.read());
		leaf.close();
		assertFalse(leaf.isOpen());

		// Binding again after close reads from the new source.
		leaf.reset(new StringReader("w"));
		assertEquals('w', leaf.read());
	}

	/**
	 * The refusal is an assert, so this test passes only when the JVM runs with assertions
	 * enabled.
	 */
	@Test(expected = AssertionError.class)
	public void bindingAgainWithoutCloseIsRefused() throws IOException {
		LeafWriter<Writer> leaf = new LeafWriter<Writer>();
		leaf.reset(new StringWriter());
		leaf.reset(new StringWriter());
	}

}
