/*
 * Turns SAX events from plist-style XML into NSDictionary objects. A stack holds the dictionary
 * being filled: <dict> pushes a child (or the root on its first use), </dict> pops it and attaches
 * it to its parent, and other closing tags pass the collected text to the top dictionary as a key,
 * a value or an array end.
 */
package com.hg.gunsandglory.util;

import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

class SAXDefaultHandler extends DefaultHandler
{
	Stack<NSDictionary> mObjects;
	String charData;
	
	
	public SAXDefaultHandler(NSDictionary dict)
	{
		super();
		
		mObjects = new Stack<NSDictionary>();
		mObjects.push(dict);
	}
	
	
	@Override
	public void startElement (String uri, String localName, String name, Attributes attributes)
	{
		// Reset at each start tag, so charData holds only the text read since the latest one.
		charData = "";

		if (localName.equalsIgnoreCase("dict"))
		{
			NSDictionary obj = mObjects.peek().addDictionary();

			// The root returns itself from addDictionary, so it is not pushed twice.
			if (mObjects.empty() || obj != mObjects.peek())
				mObjects.push(obj);
		}
		else if (localName.equalsIgnoreCase("array"))
		{
			mObjects.peek().addArray();
		}
	}


	@Override
	public void endElement (String uri, String localName, String name)
	{
		if (localName.equalsIgnoreCase("dict"))
		{
			NSDictionary obj = mObjects.pop();

			// The root has no parent and is not added anywhere when popped.
			if (!mObjects.isEmpty())
				mObjects.peek().addData(obj);
		}
		else if (localName.equalsIgnoreCase("key"))
		{
			mObjects.peek().addKey(charData);
		}
		else if (localName.equalsIgnoreCase("array"))
		{
			mObjects.peek().closeArray();
		}
		else if (localName.equalsIgnoreCase("true"))
		{
			if (!mObjects.isEmpty())
				mObjects.peek().addData("true");
		}
		else if (localName.equalsIgnoreCase("false"))
		{
			if (!mObjects.isEmpty())
				mObjects.peek().addData("false");
		}
		else
		{
			if (!mObjects.isEmpty())
				mObjects.peek().addData(charData);
		}
	}
	
	
	@Override
	public void characters (char ch[], int start, int length)
	{
		// SAX may deliver one element's text in several calls, so the pieces are appended.
		charData += new String(ch, start, length);
	}
}
