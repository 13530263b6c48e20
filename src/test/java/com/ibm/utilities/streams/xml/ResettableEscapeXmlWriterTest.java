/*
 * Tests an XML escaping writer and its static escape helpers, which replace <, >, &, double quote
 * and single quote with entity references.
 */
package com.ibm.utilities.streams.xml;

import static org.junit.Assert.assertEquals;

import com.ibm.utilities.streams.LeafWriter;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;

import org.junit.Test;

public class ResettableEscapeXmlWriterTest {

	@Test
	public void writerEscapesMarkupCharacters() throws IOException {
		ResettableEscapeXmlWriter<Writer> writer = new ResettableEscapeXmlWriter<Writer>(new LeafWriter<Writer>());
		StringWriter out = new StringWriter();
		writer.reset(out);
		writer.write("<a href=\"x\">");
		writer.write(new char[] {'&', 'b', '\''}, 0, 3);
		// Start 2 and end 3 select the single char '>'.
		writer.append("-->-", 2, 3);
		writer.close();
		assertEquals("&lt;a href=&#034;x&#034;&gt;&amp;b&#039;&gt;", out.toString());
	}

	@Test
	public void staticEscapesHonourOffsetAndLength() throws IOException {
		// The last argument is a length, so from offset 1 three chars of "ab&cd" give "b&c", which
		// is escaped to "b&amp;c".
		assertEquals("b&amp;c", ResettableEscapeXmlWriter.escape(new StringBuilder(), "ab&cd", 1, 3).toString());
		assertEquals("b&lt;", ResettableEscapeXmlWriter.escape(new StringWriter(), "ab<d".toCharArray(), 1, 2).toString());
		assertEquals("x&gt;y", ResettableEscapeXmlWriter.escape(new StringWriter(), "wx>yz", 1, 3).toString());
	}

}
