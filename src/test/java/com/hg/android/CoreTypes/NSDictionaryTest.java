package com.hg.android.CoreTypes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NSDictionaryTest {

	private static final String PLIST = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<plist version=\"1.0\"><dict>"
			+ "<key>name</key><string>glory</string>"
			+ "<key>count</key><integer>42</integer>"
			+ "<key>scale</key><real>1.5</real>"
			+ "<key>on</key><true/>"
			+ "<key>levels</key><array><integer>1</integer><string>two</string></array>"
			+ "<key>inner</key><dict><key>deep</key><false/></dict>"
			+ "</dict></plist>";

	@Test
	public void readsTypedValuesFromAStreamAndWritesThemBack() {
		Context context = RuntimeEnvironment.getApplication();
		NSDictionary dict = NSDictionary.dictionaryWithInputStream(context,
				new ByteArrayInputStream(PLIST.getBytes(StandardCharsets.UTF_8)));
		assertTyped(dict);

		dict.writeToFile(context, "copy.plist");
		assertTyped(NSDictionary.dictionaryWithContentsOfFile(context, "copy.plist"));
	}

	private static void assertTyped(NSDictionary dict) {
		assertEquals("glory", dict.getStringValue("name"));
		assertEquals(Integer.valueOf(42), dict.objectForKey(Integer.class, "count"));
		assertEquals(1.5f, dict.getFloatValue("scale"), 0f);
		assertEquals(Boolean.TRUE, dict.objectForKey("on"));
		assertEquals(List.of(1, "two"), new ArrayList<Object>((ArrayList<?>) dict.objectForKey("levels")));
		NSDictionary inner = dict.objectForKey(NSDictionary.class, "inner");
		assertEquals(Boolean.FALSE, inner.objectForKey("deep"));
		assertFalse(dict.hasKey("deep"));
		assertNull(dict.objectForKey(String.class, "count"));
	}

	@Test
	public void brokenOrMissingInputGivesNull() {
		Context context = RuntimeEnvironment.getApplication();
		assertNull(NSDictionary.dictionaryWithInputStream(context,
				new ByteArrayInputStream("<plist><dict><key>a</key><integer>x</integer></dict></plist>".getBytes(StandardCharsets.UTF_8))));
		assertNull(NSDictionary.dictionaryWithAsset(context, "missing.plist"));
		assertNull(NSDictionary.dictionaryWithContentsOfFile(context, "missing.plist"));
	}
}
