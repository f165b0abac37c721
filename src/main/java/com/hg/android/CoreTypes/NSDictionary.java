/*
 * Wraps a Hashtable of string keys to values and converts it to and from plist-style XML made of
 * dict, key, array, string, integer, real, true and false elements. The static loaders open an
 * asset, a raw resource, an app-private file or a given stream and feed it to a SAX parser. The
 * parser's handler drives the root dictionary through addDictionary, addKey, addArray, addData and
 * closeArray. Those methods share each dictionary's currentKey and currentArray, so a key must
 * arrive before its value. writeToFile walks the same structure recursively and tracks indentation
 * in tabString.
 */
package com.hg.android.CoreTypes;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Set;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class NSDictionary {
	
	 /**
	  * Parses the named asset and returns the filled dictionary, or null if the asset cannot be
	  * opened or its XML fails to parse; the inner catch covers parsing and the outer one covers
	  * opening.
	  */
	 public static NSDictionary dictionaryWithAsset ( Context mContext, String filename )
	    {
	        InputStream is = null;
	        // the root dictionary starts without data so the first <dict> fills it
	        NSDictionary data = new NSDictionary (null);

	        try
	        {
		        
		        AssetManager am = mContext.getAssets();
		        is = am.open(filename, AssetManager.ACCESS_BUFFER);
		        
		        try
		        {
			        SAXParserFactory factory = SAXParserFactory.newInstance();
			        SAXParser parser = factory.newSAXParser ();
			        parser.parse (is, new SAXDefaultHandler(data));
		        }
		        catch ( Exception e )
		        {
		            Log.e ("Dict", "Error", e);
		            data = null;
		        }
	        }
	        catch ( Exception e )
	        {
	            Log.e ("Util", "dictionaryWithContentsOfFile() failed for file: " + filename, e);
	            data = null;
	        }
	        finally
	        {
	            // When opening failed, is is still null, and the exception from closing it is
	            // swallowed along with any other close error.
	            try { is.close (); }
	            catch ( Exception ex ) {  ; }
	        }
	        
	        return data;
	    }
	 
	 /**
	  * Parses an already open stream and closes it afterwards, so the caller must not reuse it;
	  * returns null on any parse error.
	  */
	 public static NSDictionary dictionaryWithInputStream ( Context mContext, InputStream is)
	    {
	        NSDictionary data = new NSDictionary (null);

	        try
	        {
		        SAXParserFactory factory = SAXParserFactory.newInstance();
		        SAXParser parser = factory.newSAXParser ();
		        parser.parse (is, new SAXDefaultHandler(data));
	        }
	        catch ( Exception e )
	        {
	            try
	            {
	                Log.e ("Dict", "Error", e);
	            }
	            catch ( Exception ex )
	            {
	                Log.e ("Util", "dictionaryWithInputStream() failed!", ex);
	            }
	            data = null;
	        }
	        finally
	        {
	            try { is.close (); }
	            catch ( Exception ex ) {  ; }
	        }
	        
	        return data;
	    }
	 
	 /**
	  * Reads from the app's private files directory, the same place writeToFile writes through
	  * openFileOutput, so a saved dictionary can be loaded back under the same name; returns null
	  * on an open or parse failure.
	  */
	 public static NSDictionary dictionaryWithContentsOfFile ( Context mContext, String filename )
	    {
	        FileInputStream fis = null;
	        NSDictionary data = new NSDictionary (null);

	        try
	        {
		        
		        fis = mContext.openFileInput(filename);
		        
		        try
		        {
			        SAXParserFactory factory = SAXParserFactory.newInstance();
			        SAXParser parser = factory.newSAXParser ();
			        parser.parse (fis, new SAXDefaultHandler(data));
		        }
		        catch ( Exception e )
		        {
		            Log.e ("Dict", "Error", e);
		            data = null;
		        }
	        }
	        catch ( Exception e )
	        {
	            Log.e ("Util", "dictionaryWithContentsOfFile() failed for file: " + filename, e);
	            data = null;
	        }
	        finally
	        {
	            try { fis.close (); }
	            catch ( Exception ex ) {  ; }
	        }
	        
	        return data;
	    }
	 
	 /**
	  * Unlike the other loaders, a parse error here is only logged, so the returned dictionary may
	  * hold just the entries read before the error.
	  */
	 public static NSDictionary dictionaryWithContentsOfFile ( Context mContext, int resId )
	    {
	        
	        NSDictionary data = new NSDictionary (null);
	        Resources res = mContext.getResources();
	        InputStream is = res.openRawResource(resId);

	        try
	        {
		        SAXParserFactory factory = SAXParserFactory.newInstance();
		        SAXParser parser = factory.newSAXParser ();
		        parser.parse (is, new SAXDefaultHandler(data));
	        }
	        catch ( Exception e )
	        {
	            Log.e ("Dict", "Error", e);
	        }
	        
	        return data;
	    }
	 
	/**
	 * Null only for a root made by the loaders until the first dict start tag creates it; the
	 * reading and writing methods assume it is set.
	 */
	Hashtable<String, Object> mData;
	/**
	 * Non-null only between addArray and closeArray during parsing; while it is set, addData
	 * appends to it instead of storing under currentKey.
	 */
	private ArrayList<Object> currentArray;
	private String currentKey;
	/**
	 * Indentation prefix for writing, one tab per open dict or array; because it is instance
	 * state, writeToFile is synchronized.
	 */
	private String tabString;
	
	/**
	 * Keeps the given table itself as the backing map; passing null makes a root that
	 * addDictionary will initialise.
	 */
	public NSDictionary(Hashtable<String, Object> data) {
		mData = data;
	}

	public NSDictionary() {
		mData = new Hashtable<String, Object>();
	}

	public boolean hasKey(String key) {
		return mData.containsKey(key);
	}

	public Object objectForKey(String key) {
		return mData.get(key);
	}

	/**
	 * Returns the value only when it is an instance of returnClass, so a missing key and a value
	 * of another type both give null; for example, an Integer stored under "n" and asked for as
	 * String yields null.
	 */
	public <T> T objectForKey(Class<T> returnClass, String key) {
		Object obj = objectForKey(key);

		if (returnClass.isInstance(obj)) {
			return (T) obj;
		} else {
			return null;
		}
	}

	/**
	 * Hashtable rejects null keys and values, so both must be non-null.
	 */
	public void setObject(String key, Object value) {
		mData.put(key, value);
	}

	/**
	 * Copies each entry of the other dictionary into this one and replaces values under keys both
	 * share; nested values are shared, not copied.
	 */
	public void addEntriesFromDictionary(NSDictionary drivers) {
		Set<String> keySet = drivers.getKeys();

		for (String key : keySet) {
			setObject(key, drivers.objectForKey(key));

		}
	}

	public String getStringValue(String name) {
		Object obj = objectForKey(name);

		if (obj == null) {
			return null;
		} else {
			return obj.toString();
		}
	}

	/**
	 * Parses the value's text, so only a Boolean true or a string equal to "true" ignoring case
	 * gives true; a missing key gives false.
	 */
	public boolean getBooleanValue(String name) {
		Object obj = objectForKey(name);

		if (obj == null) {
			return false;
		} else {
			return Boolean.parseBoolean(obj.toString());
		}
	}

	/**
	 * Parses the value's text, so an Integer or a numeric string works, while a Float such as 2.5
	 * (text "2.5") throws NumberFormatException; a missing key gives 0.
	 */
	public int getIntValue(String name) {
		Object obj = objectForKey(name);

		if (obj == null) {
			return 0;
		} else {
			return Integer.parseInt(obj.toString());
		}
	}

	public long getLongValue(String name) {
		Object obj = objectForKey(name);

		if (obj == null) {
			return 0;
		} else {
			return Long.parseLong(obj.toString());
		}
	}

	public float getFloatValue(String name) {
		Object obj = objectForKey(name);

		if (obj == null) {
			return 0.0f;
		} else {
			return Float.parseFloat(obj.toString());
		}
	}
	
	/**
	 * For a root whose map is still null, the first call creates the map and returns this, so the
	 * outermost dict fills the root itself; every later call returns a new empty dictionary, which
	 * the parser pushes, fills and then adds to its parent.
	 */
	public NSDictionary addDictionary () {
	    if ( mData == null ) {
	        mData = new Hashtable<String, Object> ();
	        return this;
	    }
	    else {
	        NSDictionary dict = new NSDictionary ();
	        return dict;
	    }
	}

	/**
	 * Remembers the key for the next addData or closeArray; it is never cleared, so a second value
	 * without a new key replaces the first.
	 */
	public void addKey (String name) {
	    currentKey = name;
	}

	/**
	 * Inside an open array the value is appended; otherwise it is stored under the last key given
	 * to addKey.
	 */
	public void addData (Object data) {
	    if ( currentArray != null ) {
	        currentArray.add (data);
	    }
	    else {
	        mData.put (currentKey, data);
	    }
	}

	/**
	 * Starts a fresh list; any list still open on this dictionary is replaced.
	 */
	public void addArray () {
	    currentArray = new ArrayList<Object> ();
	}

	/**
	 * Stores the collected list under the current key, so the key must come before the array; for
	 * example, <key>items</key><array><string>a</string></array> stores items → ["a"].
	 */
	public void closeArray () {
	    mData.put (currentKey, currentArray);
	    currentArray = null;
	}

	public Set<String> getKeys () {
	    return mData.keySet ();
	}
	
	/**
	 * Overwrites the named app-private file with the dictionary as indented XML; errors are only
	 * printed, not reported to the caller.
	 */
	public synchronized void writeToFile ( Context mContext, String filename ) {
        try {
            FileOutputStream fos = mContext.openFileOutput (filename, Context.MODE_PRIVATE);
            PrintStream out = new PrintStream(fos);
            
            // Starts the outermost dict at column zero whatever an interrupted earlier write left
            // in tabString.
            tabString = "";
            writeDictionary (this, out);
            
            out.close ();
        }
        catch(Exception ex){
            ex.printStackTrace();
            
        }
    }
	
	/**
	 * & is replaced first so the ampersands added for < and > are not escaped again; for example,
	 * "a<b&c" becomes "a&lt;b&amp;c".
	 */
	private static String escapeXml (String s) {
	    return s.replace ("&", "&amp;").replace ("<", "&lt;").replace (">", "&gt;");
	}
	
	/**
	 * Uses this object's tabString even for nested dictionaries, so indentation carries across
	 * recursion levels; keys come out in Hashtable iteration order, not insertion order.
	 */
	private void writeDictionary (NSDictionary dict, PrintStream out ) {
	    out.println (tabString + "<dict>");

	    tabString += "\t";

	    String keys [] = null;

	    Set<String> tmp = dict.getKeys ();
	    keys = tmp.toArray (new String[tmp.size ()]);

	    for ( String key : keys ) {
	        // Keys and strings are written with XML characters escaped.
	        out.println (tabString + "<key>" + escapeXml (key) + "</key>");
	        writeDictValue (dict.objectForKey (key), out);
	    }

	    // Removes the tab added above before the closing tag, so </dict> lines up with its <dict>.
	    tabString = tabString.substring (1);

	    out.println (tabString + "</dict>");
	}
	
	/**
	 * Chooses the element by the value's runtime type; a Long is written as date, and anything
	 * unmatched is written as value with its toString text, and the parser reads both back as
	 * plain strings.
	 */
	private void writeDictValue (Object value, PrintStream out ) {
	    if ( value instanceof NSDictionary ) {
	        writeDictionary ((NSDictionary)value, out);
	    }
	    else if ( value instanceof ArrayList) {
	        out.println (tabString + "<array>");
	        tabString += "\t";
	        
	        ArrayList<Object> myArray = (ArrayList<Object>)value;
	        
	        for (Object object : myArray) {
	            if ( object instanceof NSDictionary ) {
	                writeDictionary ((NSDictionary)object, out);
	            }
	            else {
	                writeDictValue (object, out);
	            }
	        }

	        tabString = tabString.substring (1);

	        out.println (tabString + "</array>");
	    }
	    else if ( value instanceof String ) {
	        out.println (tabString + "<string>" + escapeXml ((String)value) + "</string>");
	    }
	    else if ( value instanceof Integer ) {
	        out.println (tabString + "<integer>" + ((Integer)value).intValue () + "</integer>");
	    }
	    else if ( value instanceof Float ) {
	        // Float text such as 1.5 is turned back into a Float by Float.parseFloat when read.
	        out.println (tabString + "<real>" + (Float)value + "</real>");
	    }
	    else if ( value instanceof Long ) {
	        out.println (tabString + "<date>" + (Long)value + "</date>");
	    }
	    else if ( value instanceof Boolean ) {
	        if ( ((Boolean)value).booleanValue () ) {
	            out.println (tabString + "<true/>");
	        }
	        else {
	            out.println (tabString + "<false/>");
	        }
	    }
	    else {
	        out.println (tabString + "<value>" + value + "</value>");
	    }
	}
}
