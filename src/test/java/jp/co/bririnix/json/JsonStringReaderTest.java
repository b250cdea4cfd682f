/*
 * Checks JsonStringReader.getValue: it returns a string field's value as written, non-ASCII text
 * included, and gives an empty string, not null, both for an absent key and for input that is not
 * JSON.
 */
package jp.co.bririnix.json;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonStringReaderTest {

	@Test
	public void readsValue() {
		assertEquals("イベント開始", new JsonStringReader("{\"message\":\"イベント開始\",\"type\":1}").getValue("message"));
	}

	@Test
	public void missingKeyAndBadJsonGiveEmpty() {
		assertEquals("", new JsonStringReader("{\"message\":\"x\"}").getValue("title"));
		assertEquals("", new JsonStringReader("not json").getValue("message"));
	}
}
