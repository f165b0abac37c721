/*
 * SAX callback that fills an NSDictionary from plist-style XML. A stack holds the dictionaries
 * being filled, with the root at the bottom. startElement and endElement turn dict, key and array
 * tags into addDictionary, addKey, addArray, closeArray and addData calls on the top dictionary,
 * while characters gathers element text into charData.
 */
package com.hg.android.CoreTypes;

import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

class SAXDefaultHandler extends DefaultHandler
    {
        String charData;
        /**
         * The root's own dict is not pushed, because addDictionary returns the root itself; each
         * nested dict pushes a new dictionary, which its end tag pops into the parent.
         */
        Stack<NSDictionary> mObjects;

        public SAXDefaultHandler (NSDictionary dict)
        {
            mObjects = new Stack<NSDictionary> ();
            mObjects.push (dict);
        }

        public void startElement (String uri, String localName, String qName, Attributes attributes)
        {
            // Text collection restarts at every start tag, so at an end tag charData holds only
            // the text after the last start tag, for example just the key name inside key.
            charData = "";

            if ( localName.equalsIgnoreCase ("dict") ) {
                NSDictionary dict = mObjects.peek ().addDictionary ();

                if ( !mObjects.empty () ) {
                    if ( dict != mObjects.peek () )
                        mObjects.push (dict);
                }
            }
            else if ( localName.equalsIgnoreCase ("key") ) {
                // the key text is taken when the element ends
            }
            else if ( localName.equalsIgnoreCase ("array") ) {
                mObjects.peek ().addArray ();
            }
        }

        public void endElement (String uri, String localName, String qName)
        {
            if ( localName.equalsIgnoreCase ("dict") ) {
                // Ending the outermost dict pops the root and empties the stack, which is why the
                // later value branches check isEmpty first.
                NSDictionary dict = mObjects.pop ();

                if ( !mObjects.isEmpty () ) {
                    mObjects.peek ().addData (dict);
                }
            }
            else if ( localName.equalsIgnoreCase ("key") ) {
                mObjects.peek ().addKey (charData);
            }
            else if ( localName.equalsIgnoreCase ("array") ) {
                mObjects.peek ().closeArray ();
            }
            else if ( localName.equalsIgnoreCase ("true") ) {
                if ( !mObjects.isEmpty () )
                    mObjects.peek ().addData (Boolean.valueOf (true));
            }
            else if ( localName.equalsIgnoreCase ("false") ) {
                if ( !mObjects.isEmpty () )
                    mObjects.peek ().addData (Boolean.valueOf (false));
            }
            else if ( localName.equalsIgnoreCase ("integer") ) {
                // Text is parsed with Integer.parseInt, so surrounding whitespace or a non-integer
                // throws NumberFormatException and aborts the parse.
                if ( !mObjects.isEmpty () )
                    mObjects.peek ().addData (Integer.parseInt (charData));
            }
            else if ( localName.equalsIgnoreCase ("real") ) {
                if ( !mObjects.isEmpty () )
                    mObjects.peek ().addData (Float.parseFloat (charData));
            }
            else {
                // Every other end tag, including string and date, adds its text as a String.
                if ( !mObjects.isEmpty () )
                    mObjects.peek ().addData (charData);
            }
        }

        public void characters(char ch[], int start, int length) {
            // SAX may deliver one element's text in several pieces, so each piece is appended
            // rather than assigned.
            charData += (new String (ch, start, length));
        }
    }
