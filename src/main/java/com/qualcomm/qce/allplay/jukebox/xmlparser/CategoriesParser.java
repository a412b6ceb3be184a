/*
 * Parses a menu XML stream into a Category tree. parse stores the stream, createSaxAndParse runs a
 * SAX reader that sends its events to a new CategoriesHandler, and the handler's root category is
 * returned.
 */
package com.qualcomm.qce.allplay.jukebox.xmlparser;

import android.util.Log;

import com.qualcomm.qce.allplay.jukebox.model.Category;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class CategoriesParser {

    private static final String TAG = "CategoriesParser";

    private InputStream iStream;
    private Category menu;

    /**
     * Returns null on a fresh parser when the stream is null or the document contains no
     * orbCategory. If the instance is reused with a null stream, the previous result is returned.
     */
    public Category parse(final InputStream iS) throws ParserConfigurationException, SAXException, IOException {
        Log.v(TAG, "parse(final InputStream iS)");

        iStream = iS;
        createSaxAndParse();

        return menu;
    }


    /**
     * Creates a SAX parser and parses an InputStream.
     *
     * @throws ParserConfigurationException
     * @throws SAXException
     * @throws IOException
     */
    private void createSaxAndParse() throws ParserConfigurationException, SAXException, IOException {
        Log.v(TAG, "createSaxAndParse()");

        // A null stream skips parsing entirely and leaves menu as it was.
        if(iStream == null)
            return;

        SAXParserFactory spf = SAXParserFactory.newInstance();
        SAXParser sp = spf.newSAXParser();

        XMLReader xr = sp.getXMLReader();

        // The menu file never needs external entities
        try {
            // Turns off external entities so the reader does not load resources the document
            // points to. A parser without these features throws, and parsing goes on with its
            // defaults.
            xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (SAXException e) {
            // parser does not support these features
        }

        // A new handler for each call means its stack and result start empty.
        CategoriesHandler handler = new CategoriesHandler();
        xr.setContentHandler(handler);

        xr.parse(new InputSource(iStream));

        menu = handler.getResult();

        // The stream is closed here after the result has been read.
        iStream.close();
    }
}
