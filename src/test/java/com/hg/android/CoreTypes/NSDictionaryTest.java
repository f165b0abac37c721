/*
 * Robolectric tests of the two plist dictionaries. The core NSDictionary must read typed values
 * from a stream and an asset, then write them to a file and read them back unchanged. The game's
 * own util NSDictionary must do the same for its config asset plus added values, and broken or
 * missing input must give null.
 */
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
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NSDictionaryTest {

	/**
	 * Holds one value of each type checked below: string, integer, real, true, a mixed array and a
	 * nested dict whose only key is false.
	 */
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
	public void readsTypedValuesFromAStreamAndAnAssetAndWritesThemBack() {
		Context context = RuntimeEnvironment.getApplication();
		// The config.plist asset holds facebook as false, the value Configuration treats as off.
		assertEquals(Boolean.FALSE, NSDictionary.dictionaryWithAsset(context, "config.plist").objectForKey("facebook"));
		NSDictionary dict = NSDictionary.dictionaryWithInputStream(context,
				new ByteArrayInputStream(PLIST.getBytes(StandardCharsets.UTF_8)));
		assertTyped(dict);

		// Key and value contain &, < and >, so the round trip shows they are escaped on write and
		// restored on read.
		dict.setObject("Tom & <Jerry>", "guns & <glory>");
		dict.writeToFile(context, "copy.plist");
		NSDictionary copy = NSDictionary.dictionaryWithContentsOfFile(context, "copy.plist");
		assertTyped(copy);
		assertEquals("guns & <glory>", copy.getStringValue("Tom & <Jerry>"));
	}

	private static void assertTyped(NSDictionary dict) {
		assertEquals("glory", dict.getStringValue("name"));
		// The typed lookup returns the value only when its class matches; asking for count as a
		// String gives null.
		assertEquals(Integer.valueOf(42), dict.objectForKey(Integer.class, "count"));
		assertEquals(1.5f, dict.getFloatValue("scale"), 0f);
		assertEquals(Boolean.TRUE, dict.objectForKey("on"));
		// The array keeps its order and its element types, an Integer then a String.
		assertEquals(List.of(1, "two"), new ArrayList<Object>((ArrayList<?>) dict.objectForKey("levels")));
		NSDictionary inner = dict.objectForKey(NSDictionary.class, "inner");
		assertEquals(Boolean.FALSE, inner.objectForKey("deep"));
		// Keys of the nested dict stay there and are not found at the top level.
		assertFalse(dict.hasKey("deep"));
		assertNull(dict.objectForKey(String.class, "count"));
	}

	@Test
	public void theGamesOwnDictionaryReadsItsConfigAssetAndWritesItBack() {
		Context context = RuntimeEnvironment.getApplication();
		com.hg.gunsandglory.util.NSDictionary config = com.hg.gunsandglory.util.NSDictionary.dictionaryWithAsset(context, "config.plist");
		// The asset holds exactly these three keys; adding or removing one there fails this check.
		assertEquals(Set.of("config.non.violent.edition", "facebook", "youtube"), config.getKeys());
		assertFalse(config.getBooleanValue("facebook"));
		config.setObject("name", "glory");
		config.setObject("count", 42);
		config.setObject("scale", 1.5f);
		config.setObject("Tom & <Jerry>", "guns & <glory>");
		config.writeToFile(context, "config-copy.plist");

		com.hg.gunsandglory.util.NSDictionary copy = com.hg.gunsandglory.util.NSDictionary.dictionaryWithContentsOfFile(context, "config-copy.plist");
		// Writing keeps every key, both those from the asset and the four set above.
		assertEquals(config.getKeys(), copy.getKeys());
		assertFalse(copy.getBooleanValue("youtube"));
		assertEquals("glory", copy.getStringValue("name"));
		assertEquals(42, copy.getIntValue("count"));
		assertEquals(1.5f, copy.getFloatValue("scale"), 0f);
		assertEquals("guns & <glory>", copy.getStringValue("Tom & <Jerry>"));
	}

	@Test
	public void brokenOrMissingInputGivesNull() {
		Context context = RuntimeEnvironment.getApplication();
		// Non-numeric text in an integer element fails the whole parse instead of giving a partial
		// dictionary.
		assertNull(NSDictionary.dictionaryWithInputStream(context,
				new ByteArrayInputStream("<plist><dict><key>a</key><integer>x</integer></dict></plist>".getBytes(StandardCharsets.UTF_8))));
		assertNull(NSDictionary.dictionaryWithAsset(context, "missing.plist"));
		assertNull(NSDictionary.dictionaryWithContentsOfFile(context, "missing.plist"));
	}
}
