/*
 * A string-keyed map in plist style, filled from XML by SAXDefaultHandler and written back in the
 * same tag layout. The static loaders build an instance with null data, so the first <dict> makes
 * addDictionary fill that instance while later <dict> tags become child dictionaries. During
 * parsing the handler calls addKey, then addData or addArray/closeArray, with currentKey and
 * currentArray as cursor state. Typed getters convert stored values through toString, and
 * writeToFile serialises recursively with tabString tracking indentation.
 */
package com.hg.gunsandglory.util;

import android.content.Context;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Set;

import javax.xml.parsers.SAXParserFactory;

public class NSDictionary 
{
	/**
	 * Null only between a loader's construction and the first <dict>; addDictionary treats null as
	 * "fill this instance".
	 */
	Hashtable<String, Object> mData;
	
	/**
	 * Non-null between addArray and closeArray; while set, addData appends here instead of putting
	 * under currentKey.
	 */
	private ArrayList<Object> currentArray;
	
	/**
	 * Set by addKey; names the slot that the next addData or closeArray writes to.
	 */
	private String currentKey;
	
	/**
	 * Current indentation, one tab per open dict or array while writing.
	 */
	private String tabString;
	
	
	public static NSDictionary dictionaryWithContentsOfFile(Context context, String filename)
	{	
		// starts without data so the top-level <dict> fills this object itself
		NSDictionary dict = new NSDictionary(null);
		InputStream  is = null;
		
		try 
		{
			is =  context.openFileInput(filename);
			
			try
			{
				SAXParserFactory.newInstance().newSAXParser().parse(is, new SAXDefaultHandler(dict));
			}
			catch (Exception e)
			{
				Log.e("Dict", "Error", e);
				// A parse error discards the partly filled dictionary and returns null.
				dict = null;
			}
		}
		catch (Exception e) 
		{
			Log.e("Util", "dictionaryWithContentsOfFile() failed for file: " + filename, e);
			// Failing to open the file also yields null.
			dict = null;
		}
		finally 
		{
			try {
				// Any close exception is swallowed, including when the stream was never opened.
				is.close();
			} catch (Exception E) {
			}
		}
	
		return dict;		
	}
	
	
	public static NSDictionary dictionaryWithContentsOfFile(Context context, int   resource)
	{	
		// starts without data so the top-level <dict> fills this object itself
		NSDictionary dict = new NSDictionary(null);	
		InputStream  is = context.getResources().openRawResource(resource);
		
		try 
		{	
			SAXParserFactory.newInstance().newSAXParser().parse(is, new SAXDefaultHandler(dict));
		}
		catch (Exception e) 
		{
			// Here a parse error is only logged and the partly filled dictionary is still
			// returned.
			Log.e("Dict", "Error", e);
		}
		finally 
		{
			try {
				is.close();
			} catch (Exception E) {
			}
		}
	
		return dict;		
	}
	
	
	public static NSDictionary dictionaryWithAsset(Context context, String  name)
	{	
		// starts without data so the top-level <dict> fills this object itself
		NSDictionary dict = new NSDictionary(null);	
		InputStream  is = null;
		
		try 
		{	
			is = context.getAssets().open(name, 3);
			
			try
			{
				SAXParserFactory.newInstance().newSAXParser().parse(is, new SAXDefaultHandler(dict));
			}
			catch (Exception e)
			{
				Log.e("Dict", "Error", e);
				dict = null;
			}
		}
		catch (Exception e) 
		{
			Log.e("Util", "dictionaryWithContentsOfFile() failed for file: " + name, e);
			dict = null;
		}
		finally 
		{
			try {
				is.close();
			} catch (Exception E) {
			}
		}
	
		return dict;		
	}
	
		
	/**
	 * Stores the given table as is; passing null leaves the instance ready to be filled by the
	 * parser.
	 */
	public NSDictionary(Hashtable<String, Object> data)
	{
		mData = data;
	}
	
	
	public NSDictionary()
	{
		mData = new Hashtable<String, Object>();
	}
	

	public Object objectForKey(String key)
	{
		return mData.get(key);
	}
	
	
	public void setObject(String key, Object o)
	{
		mData.put(key, o);
	}
	
	
	public void addEntriesFromDictionary(NSDictionary orig)
	{
		for(String key : orig.getKeys())
		{
			// Existing keys are overwritten, and values are shared rather than copied.
			this.setObject(key, orig.objectForKey(key));
		}
	}
	
	
	public String getStringValue(String key)
	{
		Object o = objectForKey(key);
		
		// A missing key gives null; the other getters give false or 0 instead.
		if (o == null)
		{
			return null;
		}
		else
		{
			return o.toString();
		}
	}
	
	
	public boolean getBooleanValue(String key)
	{
		Object o = objectForKey(key);
		
		if (o == null)
		{
			return false;
		}
		else
		{
			// Any text other than "true" (ignoring case) reads as false.
			return Boolean.parseBoolean(o.toString());
		}
	}
	
	
	public int getIntValue(String key)
	{
		Object o = objectForKey(key);
		
		if (o == null)
		{
			return 0;
		}
		else
		{
			// Non-integer text such as "4.2" makes parseInt throw NumberFormatException.
			return Integer.parseInt(o.toString());
		}
	}
	
	
	public long getLongValue(String key)
	{
		Object o = objectForKey(key);
		
		if (o == null)
		{
			return 0;
		}
		else
		{
			return Long.parseLong(o.toString());
		}
	}
	
	
	public float getFloatValue(String key)
	{
		Object o = objectForKey(key);
		
		if (o == null)
		{
			return 0;
		}
		else
		{
			return Float.parseFloat(o.toString());
		}
	}
	
	
	public NSDictionary addDictionary()
	{
		NSDictionary obj = null;

		// First call on a null-data instance initialises it and returns itself, so the handler
		// does not push it again; otherwise a fresh child is returned for the handler to push.
		if (mData == null)
		{
			mData = new Hashtable<String, Object>();
			obj = this;
		}
		else
		{
			obj = new NSDictionary();
		}
		return obj;
	}
	
	
	public void addKey(String d) 
	{
		currentKey = d;
	}
	
	public void addData(Object o) 
	{
		if(currentArray != null)
		{
			currentArray.add(o);
		}
		else
		{
			mData.put(currentKey, o);
		}
	}
	
	public void addArray() 
	{
		currentArray = new ArrayList<Object>();
	}
	
	public void closeArray() 
	{
		// Stores the finished array under the key set before <array>, then clears the cursor.
		mData.put(currentKey, currentArray);
		currentArray = null;
	}
	
	public Set<String> getKeys() 
	{
		return mData.keySet();
	}
	
	
	/**
	 * Synchronized on the instance because tabString is shared state; it is reset so output starts
	 * unindented, and failures are only printed.
	 */
	public synchronized void writeToFile(Context context, String filename)
	{
		PrintStream ps = null;
		
		try
		{
			FileOutputStream fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
			ps = new PrintStream(fos);
			tabString = "";
			
			writeDictionary(this, ps);
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try {
				ps.close();
			} catch (Exception e) {			
			}
		}
	}
	
	
	private void writeDictionary(NSDictionary dict, PrintStream ps)
	{
		ps.println(tabString + "<dict>");
		// One extra tab for the keys and values inside this dict.
		tabString += "\t";
		
		for(String key : dict.getKeys())
		{
			ps.println(tabString + "<key>" + escapeXml(key) + "</key>");
			writeDictValue(dict.objectForKey(key), ps);
		}
		
		// Removes the tab added above so the closing tag lines up with the opening one.
		tabString = tabString.substring(1);
		ps.println(tabString + "</dict>");
	}
	
	
	private static String escapeXml(String s)
	{
		// "&" is replaced first so the ampersands produced for < and > are not escaped again, e.g.
		// "a<b" becomes "a&lt;b".
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
	
	
	private void writeDictValue(Object value, PrintStream ps)
	{
		if(value instanceof NSDictionary)
		{
			writeDictionary((NSDictionary)value, ps);
		}
		else if(value instanceof ArrayList<?>)
		{
			ps.println(tabString + "<array>");
			tabString += "\t";
			
			for(Object o : (ArrayList<?>) value)
			{
				// Dicts in arrays are written directly; other elements recurse, so nested arrays
				// are written too.
				if(o instanceof NSDictionary)
				{
					writeDictionary((NSDictionary)o, ps);
				}
				else
				{
					writeDictValue(o, ps);
				}
			}
			
			tabString = tabString.substring(1);
			ps.println(tabString + "</array>");
		}
		else if(value instanceof String)
		{
			ps.println(tabString + "<string>" + escapeXml((String)value) + "</string>");
		}
		else if(value instanceof Integer)
		{
			ps.println(tabString + "<integer>" + (Integer)value + "</integer>");
		}
		else if(value instanceof Float)
		{
			ps.println(tabString + "<real>" + (Float)value + "</real>");
		}
		else if(value instanceof Long)
		{
			// The parser reads every scalar back as a String, so the typed getters are what
			// recover numbers from these tags.
			ps.println(tabString + "<date>" + (Long)value + "</date>");
		}
		else if(value instanceof Boolean)
		{
			if((Boolean)value)
			{
				ps.println(tabString + "<true/>");
			}
			else
			{
				ps.println(tabString + "<false/>");
			}
		}
		else
		{
			// Any other type is written through toString under a <value> tag.
			ps.println(tabString + "<value>" + value + "</value>");
		}		
	}
}
