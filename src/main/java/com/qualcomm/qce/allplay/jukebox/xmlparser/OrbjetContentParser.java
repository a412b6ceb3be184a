/*
 * Turns an XML string into one content model object by running a SAX parse with a handler that
 * builds the result as tags arrive. The type attribute of the orbjetContent element picks the
 * model: list, message, stream, form or redirect. Later elements attach only when they fit that
 * model; for example, section, group, menu and button attach only to a list. Text is captured by
 * starting a StringBuffer at selected start tags, filling it in characters and reading it at the
 * matching end tag. parse returns what the handler built, read back through the outer field once
 * the parse finishes.
 */
package com.qualcomm.qce.allplay.jukebox.xmlparser;

import android.util.Log;

import com.qualcomm.qce.allplay.jukebox.model.ButtonDescription;
import com.qualcomm.qce.allplay.jukebox.model.ContentListItem;
import com.qualcomm.qce.allplay.jukebox.model.FormCheckBoxInput;
import com.qualcomm.qce.allplay.jukebox.model.FormField;
import com.qualcomm.qce.allplay.jukebox.model.FormInput;
import com.qualcomm.qce.allplay.jukebox.model.FormPasswordInput;
import com.qualcomm.qce.allplay.jukebox.model.FormRadioInput;
import com.qualcomm.qce.allplay.jukebox.model.FormSubmitInput;
import com.qualcomm.qce.allplay.jukebox.model.FormTextField;
import com.qualcomm.qce.allplay.jukebox.model.FormTextInput;
import com.qualcomm.qce.allplay.jukebox.model.IOrbjetContent;
import com.qualcomm.qce.allplay.jukebox.model.IOrbjetContent.OrbjetMenuType;
import com.qualcomm.qce.allplay.jukebox.model.IOrbjetContent.OrbjetViewType;
import com.qualcomm.qce.allplay.jukebox.model.Item;
import com.qualcomm.qce.allplay.jukebox.model.ListButtonDescription;
import com.qualcomm.qce.allplay.jukebox.model.ListButtonDescription.OrbjetButtonLocation;
import com.qualcomm.qce.allplay.jukebox.model.MenuOption;
import com.qualcomm.qce.allplay.jukebox.model.OrbjetCategory;
import com.qualcomm.qce.allplay.jukebox.model.OrbjetContentForm;
import com.qualcomm.qce.allplay.jukebox.model.OrbjetContentList;
import com.qualcomm.qce.allplay.jukebox.model.OrbjetContentMessage;
import com.qualcomm.qce.allplay.jukebox.model.OrbjetContentMessage.OrbjetContentMessageDisplay;
import com.qualcomm.qce.allplay.jukebox.model.OrbjetContentMessage.OrbjetContentMessageType;
import com.qualcomm.qce.allplay.jukebox.model.OrbjetContentRedirect;
import com.qualcomm.qce.allplay.jukebox.model.OrbjetContentStream;
import com.qualcomm.qce.allplay.jukebox.model.OrbjetListSection;
import com.qualcomm.qce.allplay.jukebox.model.OrbjetMenu;

import java.io.IOException;
import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class OrbjetContentParser {
    
    private static final String TAG = "OrbjetContentParser";
    /**
     * Set only when a parse completes. A null input or a caught parse error leaves the value from
     * the previous call in place, or null if no call has completed, and parse returns that value.
     */
    private IOrbjetContent mOrbjetContentResult;

    /**
     * sourceUrl becomes the URL of a form result, and the other content types ignore it. orbjets
     * is the XML text.
     */
    public IOrbjetContent parse(final String sourceUrl, final String orbjets) {
        Log.v(TAG, "parse(final String orbjets)");
        createSaxAndParse(sourceUrl, orbjets);
        return mOrbjetContentResult;
    }

    private void createSaxAndParse(final String sourceUrl, final String str) {
        Log.v(TAG, "createSaxAndParse(final String str)");
        // A null input returns without touching mOrbjetContentResult.
        if (str == null)
            return;

        // A new factory, parser and handler are built on every call, so no handler state carries
        // over from one document to the next.
        SAXParserFactory spf = SAXParserFactory.newInstance();
        try {
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            // Keep external entities from being resolved where the parser supports it
            try {
                xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException e) {
            }
            OrbjetCategoryHandler handler = new OrbjetCategoryHandler(sourceUrl);
            xr.setContentHandler(handler);
            StringReader reader = new StringReader(str);
            xr.parse(new InputSource(reader));
            // Reached only when parse returns normally. The catch blocks below drop the exception,
            // which leaves the earlier result in place.
            mOrbjetContentResult = handler.getResult();
            reader.close();
        } catch (ParserConfigurationException e) {
        } catch (SAXException e) {
        } catch (IOException e) {
        }
    }

    /**
     * Builds one IOrbjetContent from SAX events. Between an element's start and end tags it holds
     * that element in a current slot for its kind: menu, option, item, field, form field or
     * button. It calls super first in startElement, so any status element is also recorded.
     */
    private final class OrbjetCategoryHandler extends StatusCodeParserDelegate {

        private final String mSourceUrl;
        /**
         * Holds the first orbjetContent element with a recognised type. Later ones are built but
         * not kept, so every child element attaches to this one.
         */
        private IOrbjetContent mResult;
        /**
         * Non-null only while text is being captured. Every start tag either replaces it with an
         * empty buffer or sets it to null, and every end tag sets it to null, so text that follows
         * a nested or unknown tag is not collected.
         */
        private StringBuffer mContentOfCurrentProperty;
        private OrbjetMenu mCurrentMenu;
        private MenuOption mCurrentMenuOption;
        private Item mCurrentMediaItem;
        /**
         * Holds the name from the most recent field tag; it is not cleared at that tag's end.
         */
        private String mCurrentMediaItemFieldName;
        private FormField mCurrentFormField;
        private ButtonDescription mCurrentButton;

        public OrbjetCategoryHandler(final String sourceUrl) {
            mSourceUrl = sourceUrl;
        }

        public void startElement(String namespaceURI, String localName, String qName, Attributes atts)
                throws SAXException {
            super.startElement(namespaceURI, localName, qName, atts);

            // Without namespace awareness the parser may report an empty localName, so the
            // qualified name is used whenever one is present.
            if (qName != null && qName.length()>0) {
                localName = qName;
            }

            if (localName.equals("orbjetContent")) {
                String id = atts.getValue("orbjetId");
                String typeString = atts.getValue("type");
                String searchUrl = atts.getValue("searchUrl");
                IOrbjetContent result = null;
                if (typeString != null) {
                    if (typeString.equals("list")) {
                        OrbjetContentList list = new OrbjetContentList();
                        String stringOrbjetViewType = atts.getValue("view");
                        // A missing or unrecognised view value, such as view="tiles", keeps the
                        // default view type, while view="grid" selects the grid type.
                        OrbjetViewType viewType = OrbjetViewType.kOrbjetViewTypeDefault;
                        if (stringOrbjetViewType != null) {
                            if (stringOrbjetViewType.equals("list")) {
                                viewType = OrbjetViewType.kOrbjetViewTypeList;
                            } else if (stringOrbjetViewType.equals("grid")) {
                                viewType = OrbjetViewType.kOrbjetViewTypeGrid;
                            } else if (stringOrbjetViewType.equals("detail")) {
                                viewType = OrbjetViewType.kOrbjetViewTypeDetail;
                            }
                        }
                        // Only the exact strings true and false call the setter. Any other value,
                        // such as "yes", leaves the list's own default.
                        if ("true".equals(atts.getValue("enablePlayAll"))) {
                            list.setPlayAllEnabled(true);
                        } else if ("false".equals(atts.getValue("enablePlayAll"))) {
                            list.setPlayAllEnabled(false);
                        }
                        if ((atts.getValue("thumbnailBackgoundColor")) != null) {
                            list.setThumbnailBackgoundColor(atts.getValue("thumbnailBackgoundColor"));
                        }
                        list.setTitle(atts.getValue("title"));
                        list.setViewType(viewType);
                        list.setSection(atts.getValue("section"));
                        list.setScrollTo(atts.getValue("scrollTo"));
                        // Starts as sorted. Group and item elements clear the flag when a title
                        // arrives out of order.
                        list.setAlphaSorted(true);
                        result = list;
                    } else if (typeString.equals("message")) {
                        result = new OrbjetContentMessage();
                    } else if (typeString.equals("stream")) {
                        result = new OrbjetContentStream();
                    } else if (typeString.equals("form")) {
                        OrbjetContentForm form = new OrbjetContentForm();
                        form.setTitle(atts.getValue("title"));
                        // A form takes the URL the XML came from, as passed to parse.
                        form.setUrl(mSourceUrl);
                        result = form;
                    } else if (typeString.equals("redirect")) {
                        result = new OrbjetContentRedirect();
                    } else {
                        // An unknown type leaves result null, so no model is kept. Later child
                        // elements then reach only the branches that need no particular result.
                        Log.w(TAG, "Unknown orbjetContent type: " + typeString);
                    }
                    if (result != null) {
                        result.setId(id);
                        result.setSearchUrl(searchUrl);
                        // Only the first recognised orbjetContent becomes the result. A nested or
                        // later one gets its id and search URL and is then discarded.
                        if (mResult == null) {
                            mResult = result;
                        }
                    }
                }
            } else if (localName.equals("section") && (mResult instanceof OrbjetContentList)) {
                OrbjetContentList resultList = (OrbjetContentList)mResult;
                String title = atts.getValue("title");
                OrbjetListSection section = new OrbjetListSection();
                section.setTitle(title);
                // Marks that the sections came from the XML. The section is added to the same item
                // sequence that groups and items use.
                resultList.hasExplicitSections(true);
                resultList.addItem(section);
            } else if (localName.equals("group") && (mResult instanceof OrbjetContentList)) {
                OrbjetContentList resultList = (OrbjetContentList)mResult;
                String title = atts.getValue("title");
                String url = atts.getValue("url");
                String thumbnailUrl = atts.getValue("thumbnailUrl");
                List<ContentListItem> items = resultList.getItems();
                // An empty list counts as sorted, so the first entry keeps the sorted flag set.
                if (items == null || items.isEmpty()) {
                    resultList.setAlphaSorted(true);
                }else if (resultList.isAlphaSorted()) {
                    ContentListItem lastItem = items.get(items.size()-1);
                    String lastTitle = lastItem.getTitle();
                    // The flag is cleared when the previous title sorts after the new one. For
                    // example, last "C" and new "B" gives compareTo > 0, which clears it, while
                    // "B" followed by "C" keeps it. A null title on either side throws.
                    if (lastTitle.compareTo(title) > 0) {
                        resultList.setAlphaSorted(false);
                        Log.w(TAG, "titles not alpha sorted: " + lastTitle + " and " + title);
                    }
                }
                // The category takes the list's id together with its own title.
                OrbjetCategory category = new OrbjetCategory(resultList.getId(), title);
                category.setUrl(url);
                category.setThumbnailUrl(thumbnailUrl);
                resultList.addItem(category);
            } else if (localName.equals("emptyText") && (mResult instanceof OrbjetContentList)) {
                // Starts capturing text; the end tag stores it as the list's empty text.
                mContentOfCurrentProperty = new StringBuffer();
            } else if (localName.equals("menu") && (mResult instanceof OrbjetContentList)) {
                OrbjetMenuType menuType = OrbjetMenuType.kOrbjetMenuTypeDefault;
                String menuTypeString = atts.getValue("type");
                if (menuTypeString != null) {
                    if (menuTypeString.equals("playNow")) {
                        menuType = OrbjetMenuType.kOrbjetMenuTypePlayNow;
                    } else if (menuTypeString.equals("empty")) {
                        menuType = OrbjetMenuType.kOrbjetMenuTypeEmpty;
                    } else {
                        Log.w(TAG, "Unknown menuType:" + menuTypeString);
                    }
                }
                // The menu is held until its end tag attaches it to the list, and option elements
                // inside it fill it in the meantime.
                mCurrentMenu = new OrbjetMenu();
                mCurrentMenu.setType(menuType);
            } else if (localName.equals("option") && mCurrentMenu != null) {
                String url = atts.getValue("url");
                // The option's text becomes its title at the end tag.
                mCurrentMenuOption = new MenuOption();
                mCurrentMenuOption.setUrl(url);
                mContentOfCurrentProperty = new StringBuffer();
            } else if (localName.equals("item")) {
                mCurrentMediaItem = new Item();
                atts.getValue("id");
                String url = atts.getValue("url");
                mCurrentMediaItem.setField("orbjetItem",  Boolean.TRUE.toString());
                if (mResult != null) {
                    mCurrentMediaItem.setField("orbjetId", mResult.getId());
                }
                if(url != null) {
                    mCurrentMediaItem.setField("url",  url);
                }
            } else if (localName.equals("field") && mCurrentMediaItem != null) {
                // The field's text is stored under this name on the current item at the end tag.
                mCurrentMediaItemFieldName = atts.getValue("name");
                mContentOfCurrentProperty = new StringBuffer();
            } else if (localName.equals("message") && (mResult instanceof OrbjetContentMessage)) {
                OrbjetContentMessage message = (OrbjetContentMessage)mResult;
                String typeString = atts.getValue("type");
                // A type of error or question sets that type, any other value sets info, and a
                // missing attribute calls no setter.
                if (typeString != null) {
                    OrbjetContentMessageType type = OrbjetContentMessageType.info;
                    if (typeString.equals("error")) {
                        type = OrbjetContentMessageType.error;
                    } else if (typeString.equals("question")) {
                        type = OrbjetContentMessageType.question;
                    }
                    message.setType(type);
                }
                String displayString = atts.getValue("display");
                if (displayString != null) {
                    // Any display value other than page means popup, and a missing attribute calls
                    // no setter.
                    OrbjetContentMessageDisplay display = OrbjetContentMessageDisplay.popup;
                    if (displayString.equals("page")) {
                        display = OrbjetContentMessageDisplay.page;
                    }
                    message.setDisplay(display);
                }
                message.setTitle(atts.getValue("title"));
                mContentOfCurrentProperty = new StringBuffer();
            } else if (localName.equals("button") && (mResult instanceof OrbjetContentList)) {
                OrbjetContentList list = (OrbjetContentList)mResult;
                // A list button carries the list's id and a location. An unknown location is
                // logged and keeps the default.
                mCurrentButton = new ListButtonDescription(list.getId());
                mCurrentButton.setAction(atts.getValue("action"));
                OrbjetButtonLocation location = OrbjetButtonLocation.kOrbjetButtonLocationDefault;
                String locationString = atts.getValue("location");
                if (locationString != null) {
                    if (locationString.equals("topLeft")) {
                        location = OrbjetButtonLocation.kOrbjetButtonLocationTopLeft;
                    } else if (locationString.equals("topCenter")) {
                        location = OrbjetButtonLocation.kOrbjetButtonLocationTopCenter;
                    } else if (locationString.equals("topRight")) {
                        location = OrbjetButtonLocation.kOrbjetButtonLocationTopRight;
                    } else {
                        Log.w(TAG, "Unknown button location:" + locationString);
                    }
                }
                ((ListButtonDescription)mCurrentButton).setLocation(location);
                // The button is added before its text is known; the end tag fills in the text
                // through the list's last button.
                list.addButton(mCurrentButton);
                mContentOfCurrentProperty = new StringBuffer();
            } else if (localName.equals("button") && (mResult instanceof OrbjetContentMessage)) {
                OrbjetContentMessage message = (OrbjetContentMessage)mResult;
                mCurrentButton = new ButtonDescription(message.getId());
                mCurrentButton.setAction(atts.getValue("action"));
                // As with list buttons, the end tag sets the text through the message's last
                // button.
                message.addButton(mCurrentButton);
                mContentOfCurrentProperty = new StringBuffer();
            } else if ((localName.equals("text") || localName.equals("input")) && (mResult instanceof OrbjetContentForm)) {
                OrbjetContentForm form = (OrbjetContentForm)mResult;
                if (localName.equals("text")) {
                    mCurrentFormField = new FormTextField();
                } else if (localName.equals("input")) {
                    String typeString = atts.getValue("type");
                    String name = atts.getValue("name");
                    String value = atts.getValue("value");
                    if (typeString != null) {
                        if (typeString.equals("text")) {
                            mCurrentFormField = new FormTextInput();
                        } else if (typeString.equals("password")) {
                            mCurrentFormField = new FormPasswordInput();
                        } else if (typeString.equals("radio")) {
                            mCurrentFormField = new FormRadioInput();
                        } else if (typeString.equals("checkbox")) {
                            mCurrentFormField = new FormCheckBoxInput();
                        } else if (typeString.equals("submit")) {
                            mCurrentFormField = new FormSubmitInput();
                        } else {
                            Log.w(TAG, "Unknown input type:" + typeString);
                        }
                    }
                    // A missing or unknown input type leaves mCurrentFormField as the previous
                    // field's end tag left it, which is null. The cast then gives null, so no
                    // name, value or field is set.
                    FormInput input = (FormInput) mCurrentFormField;
                    if (input != null) {
                        input.setName(name);
                        input.setValue(value);
                    }

                }
                if (mCurrentFormField != null) {
                    // The field is added at the start tag, so getLastField returns it at the end
                    // tag when the text is set.
                    form.addField(mCurrentFormField);
                }
                mContentOfCurrentProperty = new StringBuffer();
            } else if (localName.equals("url") && (mResult instanceof OrbjetContentRedirect)) {
                // The redirect target comes from the element's text.
                mContentOfCurrentProperty = new StringBuffer();
            } else {
                // Any other element stops text capture, including a recognised name whose
                // result-type test failed.
                mContentOfCurrentProperty = null;
            }
        }

        public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
            super.endElement(namespaceURI, localName, qName);
            if (qName != null && qName.length()>0) {
                localName = qName;
            }

            // A list appends the item after the sort check, and a stream appends it directly. Any
            // other result drops the item.
            if (localName.equals("item")) {
                if (mResult instanceof OrbjetContentList) {
                    OrbjetContentList list = (OrbjetContentList)mResult;
                    ContentListItem item = mCurrentMediaItem;
                    List<ContentListItem> items = list.getItems();
                    if (items == null || items.isEmpty()) {
                        list.setAlphaSorted(true);
                    }else if (list.isAlphaSorted()) {
                        ContentListItem lastItem = items.get(items.size()-1);
                        String lastTitle = lastItem.getTitle();
                        // Uses the same ordering rule as groups: the flag is cleared when the
                        // previous title sorts after this item's title.
                        if (lastTitle.compareTo(mCurrentMediaItem.getTitle()) > 0) {
                            list.setAlphaSorted(false);
                            Log.w(TAG, "titles not alpha sorted: " +
                                 lastTitle + " and " +
                                 mCurrentMediaItem.getTitle());
                        }
                    }
                    list.addItem(item);
                } else if (mResult instanceof OrbjetContentStream) {
                    OrbjetContentStream stream = (OrbjetContentStream)mResult;
                    stream.addItem(mCurrentMediaItem);
                }
                // Cleared so that a field tag outside an item fails its start-tag test and is
                // ignored.
                mCurrentMediaItem = null;
            } else if (localName.equals("emptyText") && (mResult instanceof OrbjetContentList)) {
                OrbjetContentList list = (OrbjetContentList)mResult;
                // Stores the text collected since the emptyText start tag.
                list.setEmptyText(mContentOfCurrentProperty.toString());
            } else if (localName.equals("menu") && mCurrentMenu != null) {
                OrbjetContentList list = (OrbjetContentList)mResult;
                // The cast holds because mCurrentMenu is set only when the result is a list.
                list.setMenu(mCurrentMenu);
                mCurrentMenu = null;
            } else if (localName.equals("option") && mCurrentMenuOption != null) {
                String title = mContentOfCurrentProperty.toString();
                mCurrentMenuOption.setTitle(title);
                // The option takes the id of the result.
                mCurrentMenuOption.setId(mResult.getId());
                // An option with no text, such as <option url="u"/>, is left out of the menu.
                // Whitespace-only text is not empty and is kept.
                if (!"".equals(title)) {
                    mCurrentMenu.addOption(mCurrentMenuOption);
                }
            } else if (localName.equals("message") && (mResult instanceof OrbjetContentMessage)) {
                OrbjetContentMessage message = (OrbjetContentMessage)mResult;
                message.setText(mContentOfCurrentProperty.toString());
            } else if (localName.equals("button") && mCurrentButton != null) {
                // The text goes to the container's last button, which is the one added at the
                // matching start tag.
                ButtonDescription button = null;
                if (mResult instanceof OrbjetContentList) {
                    button = ((OrbjetContentList)mResult).getLastButton();
                } else if (mResult instanceof OrbjetContentMessage) {
                    button = ((OrbjetContentMessage)mResult).getLastButton();
                }
                if (button != null) {
                    button.setText(mContentOfCurrentProperty.toString());
                }
                mCurrentButton = null;
            } else if (localName.equals("field") && mCurrentMediaItemFieldName != null
                    && mContentOfCurrentProperty != null) {
                // The field is set only if the buffer from the field start tag survives. Another
                // element opening inside the field sets the buffer to null, and then the field is
                // not set.
                mCurrentMediaItem.setField(mCurrentMediaItemFieldName, mContentOfCurrentProperty.toString());
            } else if ((localName.equals("text") || localName.equals("input")) && mCurrentFormField != null) {
                if (mResult instanceof OrbjetContentForm) {
                    OrbjetContentForm form = (OrbjetContentForm)mResult;
                    // This is the field added at the matching start tag.
                    FormField field = form.getLastField();
                    field.setText(mContentOfCurrentProperty.toString());
                }
                mCurrentFormField = null;
            } else if (localName.equals("url") && mResult instanceof OrbjetContentRedirect) {
                OrbjetContentRedirect redirect = (OrbjetContentRedirect)mResult;
                redirect.setUrl(mContentOfCurrentProperty.toString());
            } else if (localName.equals("orbjetContent")) {
            }
            // Every end tag ends capture, so text after a closing tag, such as whitespace between
            // elements, is ignored until the next capturing start tag.
            mContentOfCurrentProperty = null;
        }

        /**
         * SAX may split one text node across several calls, so each chunk is appended rather than
         * assigned.
         */
        public void characters(char[] ch, int start, int length) {
            if (mContentOfCurrentProperty != null) {
                mContentOfCurrentProperty.append(ch, start, length);
            }
        }

        /**
         * Null when no orbjetContent element with a known type was seen.
         */
        public IOrbjetContent getResult() {
            return mResult;
        }

    };

}
