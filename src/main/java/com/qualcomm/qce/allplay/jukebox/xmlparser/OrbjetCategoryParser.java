package com.qualcomm.qce.allplay.jukebox.xmlparser;

import android.util.Log;

import com.qualcomm.qce.allplay.jukebox.model.ContentListItem;
import com.qualcomm.qce.allplay.jukebox.model.OrbjetCategory;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * This class parses the Orbjet Categories IHM XML file and creates a hierarchy
 * of OrbjetCategory objects, the root OrbjetCategory object is returned to the
 * caller upon finishing the parsing process. Each OrbCategory contains
 * zero or multiple OrbjetCategory objects, depending on its hierarchy in the
 * XML file. Each OrbjetCategory contains the corresponding Orbjet application
 * ID, name, settings URL and image URL.
 *
 */
public class OrbjetCategoryParser {
    private static final String TAG = "OrbjetCategoryParser";
    private OrbjetCategory orbjetsRoot;

    /**
     * Parse the IHM XML file and create the tree of OrbjetCategories.
     *
     * @param orbjets
     *            The Orbjets IHM XML file
     * @return The root OrbjetCategory containing the Orbjet
     *         applications IDs, names, settings URL and image URL
     */
    public OrbjetCategory parse(final String orbjets) {
        Log.v(TAG, "parse(final String orbjets)");
        createSaxAndParse(orbjets);
        // Null until a parse succeeds; a later call with invalid XML returns the root left by an
        // earlier call.
        return orbjetsRoot;
    }

    /**
     * Parse the IHM XML file and create the tree of OrbjetCategories.
     *
     * @param str
     *            The Orbjets IHM XML file
     */
    private void createSaxAndParse(final String str) {
        Log.v(TAG, "createSaxAndParse(final String str)");
        // A null input skips parsing, and parse then returns the previous root, or null on the
        // first call.
        if (str != null) {
            final SAXParserFactory spf = SAXParserFactory.newInstance();
            try {
                final SAXParser sp = spf.newSAXParser();
                final XMLReader xr = sp.getXMLReader();
                // External entities are never loaded; they resolve to empty content.
                xr.setEntityResolver(new EntityResolver() {
                    @Override
                    public InputSource resolveEntity(final String publicId, final String systemId) {
                        return new InputSource(new StringReader(""));
                    }
                });
                final OrbjetCategoryHandler handler = new OrbjetCategoryHandler();
                xr.setContentHandler(handler);
                final StringReader reader = new StringReader(str);
                xr.parse(new InputSource(reader));
                // Assigned only after a successful parse, so a failed parse keeps whatever root an
                // earlier call stored.
                this.orbjetsRoot = handler.getResult();
                reader.close();
            } catch (final ParserConfigurationException e) {
                // Parsing failures leave the result unchanged.
            } catch (final SAXException e) {
                // Parsing failures leave the result unchanged.
            } catch (final IOException e) {
                // Parsing failures leave the result unchanged.
            }
        }
    }

    /**
     * Special handler that knows how to interpret the file containing the IHM menu.
     */
    private final class OrbjetCategoryHandler extends StatusCodeParserDelegate {
        private OrbjetCategory result;
        /**
         * Open orbCategory elements, innermost last; a category is attached to its parent only
         * when its end tag is reached.
         */
        private final List<ContentListItem> currentCategoriesStack = new ArrayList<ContentListItem>();
        private StringBuffer contentOfCurrentProperty; // Temp holder for property value
        private String orbjetId; // Temp holder for id, assigned to each category as it occurs

        @Override
        public void startElement(final String uri, final String localName,
                final String qName, final Attributes attributes)
                throws SAXException {
            super.startElement(uri, localName, qName, attributes);
            // Prefer the qualified name, falling back to the local name when the reader is not
            // namespace-aware and leaves qName empty.
            final String actualLocalName = qName != null && qName.length() > 0 ? qName : localName;
            if (actualLocalName.equals("orbjet")) {
                final String name = attributes.getValue("name");
                final String apiVersion = attributes.getValue("apiVersion");
                final String id = attributes.getValue("id");
                this.orbjetId = attributes.getValue("id");
                final String file = attributes.getValue("file");
                final String categoryType = attributes.getValue("category");
                final String settingsUrl = attributes.getValue("settingsUrl");
                attributes.getValue("requiresSignIn");
                final String requiresSignIn = attributes.getValue("requiresSignIn");
                final String homeUrl = attributes.getValue("homeUrl");
                final String image = attributes.getValue("image");
                final String searchUrl = attributes.getValue("searchUrl");
                final String searchHint = attributes.getValue("searchHint");
                final String allowInstanceSearch = attributes.getValue("allowInstantSearch");
                final String previousItemInList = attributes.getValue("previousItemInList");
                final String orbjetVersion = attributes.getValue("orbjetVersion");
                final String parentMenu = attributes.getValue("parentMenu");
                // Each orbjet element replaces the result, so a document with several orbjets
                // yields only the last one; categories closed before it were attached to an
                // earlier, discarded result.
                this.result = new OrbjetCategory(id, name, settingsUrl, image);
                this.result.setApiVersion(apiVersion);
                this.result.setFile(file);
                this.result.setHomeUrl(homeUrl);
                this.result.setCategoryType(categoryType);
                this.result.setRequiresSignIn(requiresSignIn);
                this.result.setSearchUrl(searchUrl);
                this.result.setSearchHint(searchHint);
                this.result.setAllowInstanceSearch(allowInstanceSearch);
                this.result.setOrbjetVersion(orbjetVersion);
                this.result.setParentMenu(parentMenu);
                this.result.setPreviousItemInList(previousItemInList);
            } else if (actualLocalName.equals("orbCategory")) {
                final String title = attributes.getValue("title");
                final String id = attributes.getValue("id");
                final String categoryType = attributes.getValue("category");
                final String image = attributes.getValue("image");
                final String searchUrl = attributes.getValue("searchUrl");
                final String searchHint = attributes.getValue("searchHint");
                final String allowInstanceSearch = attributes.getValue("allowInstantSearch");
                final String parentMenu = attributes.getValue("parentMenu");
                final OrbjetCategory newCategory = new OrbjetCategory(id, title, null, image);
                newCategory.setCategoryType(categoryType);
                newCategory.setSearchUrl(searchUrl);
                newCategory.setSearchHint(searchHint);
                newCategory.setAllowInstanceSearch(allowInstanceSearch);
                newCategory.setParentMenu(parentMenu);
                // The category's id is overwritten with the id of the most recent orbjet, so the
                // id attribute read above only lasts until this call; before any orbjet it becomes
                // null.
                newCategory.setId(this.orbjetId);
                this.currentCategoriesStack.add(newCategory);
            } else if (actualLocalName.equals("url")) {
                // Starts collecting character data for the url value; it is ended in endElement.
                this.contentOfCurrentProperty = new StringBuffer();
            }
        }

        @Override
        public void endElement(final String namespaceURI, final String localName,
                final String qName) throws SAXException {
            super.endElement(namespaceURI, localName, qName);
            final String actualLocalName = qName != null && qName.length() > 0 ? qName : localName;
            if (actualLocalName.equals("orbjet")) {
                // Do nothing.
            } else if (actualLocalName.equals("orbCategory")) {
                // An unmatched closing orbCategory is ignored rather than popping from an empty
                // stack.
                if (this.currentCategoriesStack.size() > 0) {
                    // The stack holds only OrbjetCategory objects pushed in startElement, so this
                    // cast always succeeds.
                    final OrbjetCategory lastAddedCategory = (OrbjetCategory) this.currentCategoriesStack
                            .remove(this.currentCategoriesStack.size() - 1);
                    if (this.currentCategoriesStack.size() > 0) {
                        final OrbjetCategory parentOrbCategory = (OrbjetCategory) this.currentCategoriesStack.get(this.currentCategoriesStack.size() - 1);
                        parentOrbCategory.addToSubCategories(lastAddedCategory);
                    } else {
                        // A category closed with no enclosing orbCategory is attached to the
                        // current orbjet result; if no orbjet element has started yet, result is
                        // null and this throws.
                        this.result.addToSubCategories(lastAddedCategory);
                    }
                }
            } else if (actualLocalName.equals("url")) {
                // A url element is only valid inside an orbCategory; with an empty stack this get
                // throws IndexOutOfBoundsException, and setUrl receives the text gathered since
                // the url start tag.
                final OrbjetCategory lastCategory = (OrbjetCategory) this.currentCategoriesStack.get(this.currentCategoriesStack.size() - 1);
                lastCategory.setUrl(this.contentOfCurrentProperty.toString());
            }
            // Cleared after every end tag, so text is buffered only between a url start tag and
            // the next end tag of any kind; text outside url elements is dropped.
            this.contentOfCurrentProperty = null;
        }

        @Override
        public void characters(final char[] ch, final int start, final int length) {
            // SAX may split one text node across several calls, so the pieces are appended rather
            // than replacing the buffer.
            if (this.contentOfCurrentProperty != null) {
                this.contentOfCurrentProperty.append(ch, start, length);
            }
        }

        /**
         * Obtain the parsed Orbjet Application
         *
         * @return the parsed Orbjet Application
         */
        public OrbjetCategory getResult() {
            return this.result;
        }
    }
}
