package com.ibm.utilities.streams.json;

import static org.junit.Assert.assertEquals;

import com.ibm.utilities.streams.LeafWriter;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;

import org.junit.Test;

public class ResettableEscapeJsonWriterTest {

	@Test
	public void escapesWhatJsonStringsCannotHold() throws IOException {
		ResettableEscapeJsonWriter<Writer> writer = new ResettableEscapeJsonWriter<Writer>(new LeafWriter<Writer>());
		StringWriter out = new StringWriter();
		writer.reset(out);
		writer.write("a\"b\\c\n\u0001'");
		writer.write(new char[] {'x', '\t', 'y'});
		writer.append("--\r\b\f--", 2, 5);
		writer.close();
		assertEquals("a\\\"b\\\\c\\n\\u0001\\u0027x\\ty\\r\\b\\f", out.toString());
	}

}
