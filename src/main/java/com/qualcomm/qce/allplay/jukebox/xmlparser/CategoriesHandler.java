/*
 * Builds a tree of Category objects from SAX events for the menu XML and holds the root in result,
 * which getResult returns once parsing ends. Each orbCategory start creates a category whose kind
 * comes from its type attribute, whose title may be replaced by a localized one looked up by id,
 * and whose unique id is a slash path built from its parent's id. The category is pushed onto a
 * stack so that nested elements see it as their parent, and closing the element pops it and adds
 * it to the new top as a sub-category. Inside a search-type category, child elements such as q,
 * sortBy, start and count have their text gathered by characters and applied on endElement to a
 * request object of the matching type, created on first use. Local search values are also turned
 * into MediaStore URIs and column names, and values with no mapping abort the parse with a
 * SAXException.
 */
package com.qualcomm.qce.allplay.jukebox.xmlparser;

import android.content.Context;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.qualcomm.qce.allplay.jukebox.R;
import com.qualcomm.qce.allplay.jukebox.app.AllPlayApplication;
import com.qualcomm.qce.allplay.jukebox.model.Category;
import com.qualcomm.qce.allplay.jukebox.model.InputModeCategory;
import com.qualcomm.qce.allplay.jukebox.model.InputModeSearchRequest;
import com.qualcomm.qce.allplay.jukebox.model.LocalMediaSearchRequest;
import com.qualcomm.qce.allplay.jukebox.model.LocalSearchCategory;
import com.qualcomm.qce.allplay.jukebox.model.MediaSearchRequest;
import com.qualcomm.qce.allplay.jukebox.model.MultiSearchCategory;
import com.qualcomm.qce.allplay.jukebox.model.MusicServicesCategory;
import com.qualcomm.qce.allplay.jukebox.model.OrbjetServicesCategory;
import com.qualcomm.qce.allplay.jukebox.model.PlaylistSearchCategory;
import com.qualcomm.qce.allplay.jukebox.model.PlaylistSearchRequest;
import com.qualcomm.qce.allplay.jukebox.model.SearchCategory;
import com.qualcomm.qce.allplay.jukebox.model.SettingsCategory;
import com.qualcomm.qce.allplay.jukebox.upnp.UPnPMediaSearchRequest;
import com.qualcomm.qce.allplay.jukebox.upnp.UPnPSearchCategory;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Called by a CategoriesParser object when the menu file for the custom search
 * and browse categories is being parsed.
 */

public class CategoriesHandler extends StatusCodeParserDelegate {

    // The current category being parsed. This a stack so make sure that items
    // are removed as categories and sub-categories are successfully parsed.
    private final Vector<Category> currentCategoriesStack;

    // The category with its corresponding sub-categories.
    private Category result;

    /**
     * The value of the current property being parsed. This value is used to
     * build the value for SearchCategory.request.
     */
    private StringBuffer contentOfCurrentProperty;

    /**
     * Maps category id strings, as they appear in the id attribute, to localized titles. It is
     * filled once by initTitles and only read afterwards.
     */
    private Map<String, String> mTitleMap;

    /**
     * The title map is filled here, so string resources are read when the handler is constructed
     * rather than when parsing starts.
     */
    public CategoriesHandler() {
        super();
        initTitles();
        currentCategoriesStack = new Vector<Category>();
    }

    /**
     * Opens a new category for orbCategory, or starts a text buffer for a request property of the
     * category on top of the stack. Every other element clears the buffer, so characters ignores
     * its text.
     */
    public void startElement(
        String uri,
        String localName,
        String qName,
        Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);

        // Matching uses qName whenever it is non-empty and falls back to the localName argument
        // otherwise. endElement applies the same rule, so start and end names are compared alike.
        if (qName != null && (qName.length() > 0))
            localName = qName;

        if (localName.equals("orbCategory")) {
            Category parent = null;

            // Each of these attributes may be absent, in which case the value is null and the
            // steps below handle it.
            String type = attributes.getValue("type");
            String imageFileName = attributes.getValue("image");
            String categoryId = attributes.getValue("id");

            // The enclosing category, if any, is the last one pushed and not yet closed. For the
            // root element, parent stays null.
            if (currentCategoriesStack.size() > 0) {
                parent = currentCategoriesStack.lastElement();
            }

            // A localized title from the resource map wins over the title attribute. The
            // attribute, which may itself be null, is used only when the id is missing or has no
            // entry in the map.
            String title = getTitleForId(categoryId);
            if (title == null) {
                title = attributes.getValue("title");
            }

            // The path segment is the id when it is present and non-empty, and the title
            // otherwise. For example, id="songs" directly under the root yields "/songs" whatever
            // the title text says.
            String nameForId = title;
            if (categoryId != null && categoryId.length() > 0) {
                nameForId = categoryId;
            }

            // The id depends on the parent's unique id, so parents must be built before their
            // children, which the stack order guarantees.
            String uniqueId = buildCategoryIdForName(nameForId, parent);

            Category category = null;
            // Missing or unrecognised type values fall through to the plain Category below, and
            // the comparisons are case-sensitive.
            if (type != null) {
                if (type.equals("search")) {
                    category = new SearchCategory(uniqueId, parent, title, imageFileName);
                }
                else if (type.equals("multiSearch")) {
                    category = new MultiSearchCategory(uniqueId, parent, title, imageFileName);
                }
                else if (type.equals("settings")) {
                    category = new SettingsCategory(uniqueId, parent, title, imageFileName);
                }
                else if (type.equals("orbjetServices")) {
                    category = new OrbjetServicesCategory(uniqueId, parent, title, imageFileName);
                }
                else if (type.equals("searchlocal")) {
                    category = new LocalSearchCategory(uniqueId, parent, title, imageFileName);
                }
                else if (type.equals("searchUPnP")) {
                    category = new UPnPSearchCategory(uniqueId, parent, title, imageFileName);
                }
                else if (type.equals("musicServices")) {
                    category = new MusicServicesCategory(uniqueId, parent, title, imageFileName);
                }
                else if (type.equals("input_mode")) {
                    category = new InputModeCategory(uniqueId, parent, title, imageFileName);
                }
                else if (type.equals("playlist")) {
                    category = new PlaylistSearchCategory(uniqueId, parent, title, imageFileName);
                }
            }

            if (category == null) {
                // Unlike the typed branches, the plain Category constructor is given no parent.
                // The tree link is still made when endElement adds the category to its parent's
                // sub-categories.
                category = new Category(uniqueId, title, imageFileName);
            }

            // Only a category opened while the stack is empty becomes result. With two top-level
            // orbCategory elements, the later one would replace the earlier.
            if (currentCategoriesStack.size() == 0) {
                result = category;
            }

            // Pushed after result is set, so that descendants see this category as their parent
            // and endElement can attach it when it closes.
            currentCategoriesStack.add(category);
        }
        else if (
            (localName.equals("q")
                || localName.equals("sortBy")
                || localName.equals("groupBy")
                || localName.equals("start")
                || localName.equals("count")
                || localName.equals("view"))
                && (currentCategoriesStack.lastElement() instanceof SearchCategory)) {
            // A fresh buffer for each property element means each property's text starts empty;
            // for example, <count>20</count> collects "20" through characters.
            contentOfCurrentProperty = new StringBuffer();
        }
        else if (
            (localName.equals("q")
                || localName.equals("sortBy")
                || localName.equals("groupBy")
                || localName.equals("start")
                || localName.equals("count")
                || localName.equals("view"))
                && (currentCategoriesStack.lastElement() instanceof LocalSearchCategory)) {
            // Local search categories accept the same six property names, but endElement
            // translates their q and sortBy text before storing it.
            contentOfCurrentProperty = new StringBuffer();
        }
        else if (
            (localName.equals("q")
                || localName.equals("sortBy")
                || localName.equals("groupBy")
                || localName.equals("start")
                || localName.equals("count")
                || localName.equals("view"))
                && (currentCategoriesStack.lastElement() instanceof UPnPSearchCategory)) {
            contentOfCurrentProperty = new StringBuffer();
        }
        else if (
            (localName.equals("q")
                || localName.equals("sortBy")
                || localName.equals("groupBy")
                || localName.equals("start")
                || localName.equals("count")
                || localName.equals("view"))
                && (currentCategoriesStack.lastElement() instanceof InputModeCategory)) {
            // Input-mode categories gather the same properties as the other search types; their
            // text is stored unchanged.
            contentOfCurrentProperty = new StringBuffer();
        }
        else if (
            (localName.equals("q")
                || localName.equals("sortBy")
                || localName.equals("groupBy")
                || localName.equals("start")
                || localName.equals("count")
                || localName.equals("view"))
                && (currentCategoriesStack.lastElement() instanceof PlaylistSearchCategory)) {
            contentOfCurrentProperty = new StringBuffer();
        }
        else if (localName.equals("view") &&
                currentCategoriesStack.lastElement() instanceof MultiSearchCategory) {
            // A multi-search category collects only view. Its other children get no buffer, so
            // their text is dropped.
            contentOfCurrentProperty = new StringBuffer();
        }
        else {
            // Clearing the buffer here stops text from unrelated elements, including whitespace
            // directly inside an orbCategory, from being gathered.
            contentOfCurrentProperty = null;
        }
    }

    /**
     * Either closes the current category or applies the collected text to the top category's
     * request. The buffer is always cleared at the end.
     */
    public void endElement(
        String namespaceURI,
        String localName,
        String qName)
        throws SAXException {
        super.endElement(namespaceURI, localName, qName);

        if (qName != null && (qName.length() > 0))
            localName = qName;

        Category lastAddedCategory;
        // With an empty stack there is nothing to close or fill, so end tags after the root has
        // closed change nothing.
        if (currentCategoriesStack.size() > 0) {
            Category currentCategory = currentCategoriesStack.lastElement();

            if (localName.equals("orbCategory")) {
                lastAddedCategory = currentCategory;

                // Popping before attaching makes the new top the parent. Popping the root leaves
                // the stack empty, and the root is then reachable only through result.
                currentCategoriesStack.remove(currentCategoriesStack.size() - 1);

                if (currentCategoriesStack.size() > 0) {
                    currentCategoriesStack.lastElement().addToSubCategories(lastAddedCategory);
                }
            }
            else if (currentCategory instanceof SearchCategory) {
                // Empty or missing text leaves the category untouched, so <q></q> neither sets q
                // nor creates a request.
                if (contentOfCurrentProperty != null
                    && contentOfCurrentProperty.length() > 0) {
                    SearchCategory searchCategory = (SearchCategory) currentCategory;
                    // The request is created on the first non-empty property, so a search category
                    // with no properties keeps a null request.
                    if (searchCategory.getRequest() == null) {
                        searchCategory.setRequest(new MediaSearchRequest());
                    }

                    MediaSearchRequest request = searchCategory.getRequest();
                    if (localName.equals("q")) {
                        request.setQ(contentOfCurrentProperty.toString());
                    }
                    else if (localName.equals("fields")) {
                        request.setFields(contentOfCurrentProperty.toString());
                    }
                    else if (localName.equals("sortBy")) {
                        request.setSortBy(contentOfCurrentProperty.toString());
                    }
                    else if (localName.equals("groupBy")) {
                        request.setGroupBy(contentOfCurrentProperty.toString());
                    }
                    else if (localName.equals("start")) {
                        // The text is parsed as it stands, with no trimming. "20" becomes 20,
                        // while " 20" or "abc" throws NumberFormatException, which is not a
                        // SAXException and ends the parse.
                        request.setStart(Integer.parseInt(contentOfCurrentProperty.toString()));
                    }
                    else if (localName.equals("count")) {
                        request.setCount(Integer.parseInt(contentOfCurrentProperty.toString()));
                    }
                    else if (localName.equals("view")) {
                        // Only the first non-empty view is kept, and later view elements in the
                        // same category are ignored.
                        if (searchCategory.getView() == null) {
                            searchCategory.setView(contentOfCurrentProperty.toString());
                        }
                    }

                    // This stores the same object again, since the request was already set when it
                    // was created above.
                    searchCategory.setRequest(request);
                }
            }
            else if (currentCategory instanceof LocalSearchCategory) {
                if (contentOfCurrentProperty != null
                    && contentOfCurrentProperty.length() > 0) {
                    LocalSearchCategory searchCategory = (LocalSearchCategory) currentCategory;
                    if (searchCategory.getRequest() == null) {
                        searchCategory.setRequest(
                                new LocalMediaSearchRequest());
                    }

                    LocalMediaSearchRequest request = searchCategory.getRequest();
                    if (localName.equals("q")) {
                        // For local searches, q is a media type keyword that setQFronXmlParse
                        // turns into a MediaStore content URI string; for example, "audio/artist"
                        // becomes the artists URI. An unsupported keyword throws SAXException.
                        request.setQ(setQFronXmlParse(
                                        contentOfCurrentProperty.toString()));
                    }
                    else if (localName.equals("sortBy")) {
                        // Sort keys are mapped to local column names, so "title" becomes
                        // "title_key". An unknown key throws SAXException.
                        request.setSortBy(convertColumnName(
                                        contentOfCurrentProperty.toString()));
                    }
                    else if (localName.equals("groupBy")) {
                        request.setGroupBy(contentOfCurrentProperty.toString());
                    }
                    else if (localName.equals("start")) {
                        request.setStart(Integer.parseInt(
                                        contentOfCurrentProperty.toString()));
                    }
                    else if (localName.equals("count")) {
                        request.setCount(Integer.parseInt(
                                        contentOfCurrentProperty.toString()));
                    }
                    else if (localName.equals("view")) {
                        if (searchCategory.getView() == null) {
                            searchCategory.setView(
                                    contentOfCurrentProperty.toString());
                        }
                    }

                    searchCategory.setRequest(request);
                }
            }
            else if (currentCategory instanceof UPnPSearchCategory) {
                if (contentOfCurrentProperty != null
                    && contentOfCurrentProperty.length() > 0) {
                    UPnPSearchCategory searchCategory = (UPnPSearchCategory) currentCategory;
                    if (searchCategory.getRequest() == null) {
                        searchCategory.setRequest(
                                new UPnPMediaSearchRequest());
                    }

                    // UPnP categories take their property text unchanged, with the same request
                    // creation on first use and the same first-view rule as above.
                    UPnPMediaSearchRequest request = searchCategory.getRequest();
                    if (localName.equals("q")) {
                        request.setQ(contentOfCurrentProperty.toString());
                    }
                    else if (localName.equals("sortBy")) {
                        request.setSortBy(contentOfCurrentProperty.toString());
                    }
                    else if (localName.equals("groupBy")) {
                        request.setGroupBy(contentOfCurrentProperty.toString());
                    }
                    else if (localName.equals("start")) {
                        request.setStart(Integer.parseInt(
                                        contentOfCurrentProperty.toString()));
                    }
                    else if (localName.equals("count")) {
                        request.setCount(Integer.parseInt(
                                        contentOfCurrentProperty.toString()));
                    }
                    else if (localName.equals("view")) {
                        if (searchCategory.getView() == null) {
                            searchCategory.setView(
                                    contentOfCurrentProperty.toString());
                        }
                    }

                    searchCategory.setRequest(request);
                }
            }
            else if (currentCategory instanceof InputModeCategory) {
                if (contentOfCurrentProperty != null
                    && contentOfCurrentProperty.length() > 0) {
                    InputModeCategory searchCategory = (InputModeCategory) currentCategory;
                    if (searchCategory.getRequest() == null) {
                        searchCategory.setRequest(new InputModeSearchRequest());
                    }

                    InputModeSearchRequest request = searchCategory.getRequest();
                    if (localName.equals("q")) {
                        request.setQ(contentOfCurrentProperty.toString());
                    }
                    else if (localName.equals("sortBy")) {
                        request.setSortBy(contentOfCurrentProperty.toString());
                    }
                    else if (localName.equals("groupBy")) {
                        request.setGroupBy(contentOfCurrentProperty.toString());
                    }
                    else if (localName.equals("start")) {
                        request.setStart(Integer.parseInt(contentOfCurrentProperty.toString()));
                    }
                    else if (localName.equals("count")) {
                        request.setCount(Integer.parseInt(contentOfCurrentProperty.toString()));
                    }
                    else if (localName.equals("view")) {
                        if (searchCategory.getView() == null) {
                            searchCategory.setView(contentOfCurrentProperty.toString());
                        }
                    }

                    searchCategory.setRequest(request);
                }
            }
            else if (currentCategory instanceof PlaylistSearchCategory) {
                if (contentOfCurrentProperty != null
                    && contentOfCurrentProperty.length() > 0) {
                    // Playlist categories follow the same pattern with a PlaylistSearchRequest and
                    // untranslated text.
                    PlaylistSearchCategory searchCategory = (PlaylistSearchCategory) currentCategory;
                    if (searchCategory.getRequest() == null) {
                        searchCategory.setRequest(new PlaylistSearchRequest());
                    }

                    PlaylistSearchRequest request = searchCategory.getRequest();
                    if (localName.equals("q")) {
                        request.setQ(contentOfCurrentProperty.toString());
                    }
                    else if (localName.equals("sortBy")) {
                        request.setSortBy(contentOfCurrentProperty.toString());
                    }
                    else if (localName.equals("groupBy")) {
                        request.setGroupBy(contentOfCurrentProperty.toString());
                    }
                    else if (localName.equals("start")) {
                        request.setStart(Integer.parseInt(contentOfCurrentProperty.toString()));
                    }
                    else if (localName.equals("count")) {
                        request.setCount(Integer.parseInt(contentOfCurrentProperty.toString()));
                    }
                    else if (localName.equals("view")) {
                        if (searchCategory.getView() == null) {
                            searchCategory.setView(contentOfCurrentProperty.toString());
                        }
                    }

                    searchCategory.setRequest(request);
                }
            }
            else if (currentCategory instanceof MultiSearchCategory) {
                if (contentOfCurrentProperty != null
                        && contentOfCurrentProperty.length() > 0) {
                    MultiSearchCategory multiSearchCategory = (MultiSearchCategory) currentCategory;
                    if (localName.equals("view")) {
                        if (multiSearchCategory.getView() == null) {
                            multiSearchCategory.setView(contentOfCurrentProperty.toString());
                        }
                    }
                }
            }
        }

        // Reset so that text arriving after a closing tag, before the next start tag, is not
        // appended to a property that is already finished.
        contentOfCurrentProperty = null;
    }

    /**
     * SAX may split one text node across several calls, so the chunks are appended. Text is kept
     * only while a property buffer is active.
     */
    public void characters(char[] ch, int start, int length) {
        if (contentOfCurrentProperty != null) {
            contentOfCurrentProperty.append(ch, start, length);
        }
    }

    public Category getResult() {
        return result;
    }

    /**
     * Root categories always get "/" regardless of their name; for example, a root named "home" is
     * "/".
     */
    private String buildCategoryIdForName(String name, Category category) {
        // An empty name returns null before the parent is looked at, leaving the category without
        // an id.
        if ("".equals(name)) {
            return null;
        }

        if (category == null) {
            return new String("/");
        }

        // Otherwise, the id extends the parent's stored unique id.
        return buildCategoryIdForName(name, category.getUniqueId());
    }

    /**
     * Set the search categories' IDs according to the names of the categories
     * in the hierarchy.
     *
     * @param String name The name of the category whose ID will be set
     * @param String parentId The ID of the parent category
     * @return String The newly set category ID
     */
    private String buildCategoryIdForName(String name, String parentId) {
        // An empty parent id yields "/" and drops the name entirely.
        if ("".equals(parentId)) {
            parentId = new String("/");
        } else {
            String separatorAppended = new String(parentId + "/");
            // Plain concatenation would give "//name" for children of the root, so a root parent
            // "/" contributes only the single separator.
            if (parentId.equals("/")) {
                separatorAppended = new String("/");
            }

            // Slashes inside a name are doubled so they can be told apart from separators; for
            // example, parent "/music" and name "AC/DC" give "/music/AC//DC".
            parentId = separatorAppended + name.replaceAll("/", "//");
        }

        return parentId;
    }

    /**
     * Provide translated name for a specific Category ID
     * @param categoryId
     * @return titleKey if a translation is found or null if none is found.
     */
    private String getTitleForId(String categoryId) {
        // HashMap accepts a null key, so a category without an id attribute gets null here and
        // falls back to the title attribute.
        if (mTitleMap.containsKey(categoryId)) {
            return mTitleMap.get(categoryId);
        } else {
            return null;
        }
    }

    /**
     * Both keys and values come from string resources, so ids in the menu file must match the
     * resource id strings exactly to be translated.
     */
    private void initTitles() {
        mTitleMap = new HashMap<String, String>();
        // The application Context must be available when the handler is built, because a null
        // Context would fail on the first getString.
        Context context = AllPlayApplication.getContext();

        mTitleMap.put(context.getString(R.string.category_id_music),
                context.getString(R.string.categories_music));
        mTitleMap.put(context.getString(R.string.category_id_music_on_the_network),
                context.getString(R.string.categories_music_on_the_network));
        mTitleMap.put(context.getString(R.string.category_id_music_on_this_device),
                context.getString(R.string.categories_music_on_this_device));
        mTitleMap.put(context.getString(R.string.category_id_settings),
                context.getString(R.string.categories_settings));
        mTitleMap.put(context.getString(R.string.category_id_music_services),
                context.getString(R.string.categories_music_services));
        mTitleMap.put(context.getString(R.string.category_id_artists),
                context.getString(R.string.categories_artists));
        mTitleMap.put(context.getString(R.string.category_id_albums),
                context.getString(R.string.categories_albums));
        mTitleMap.put(context.getString(R.string.category_id_genres),
                context.getString(R.string.categories_genres));
        mTitleMap.put(context.getString(R.string.category_id_songs),
                context.getString(R.string.categories_songs));
        mTitleMap.put(context.getString(R.string.category_id_search_local_music),
                context.getString(R.string.categories_search_local_music));

        mTitleMap.put(context.getString(R.string.category_id_home),
                context.getString(R.string.categories_home));

        mTitleMap.put(context.getString(R.string.category_id_input_mode),
                context.getString(R.string.categories_input_mode));
        mTitleMap.put(context.getString(R.string.category_id_playlist),
                context.getString(R.string.categories_playlists));
    }

    /**
     * Maps a media type keyword to a MediaStore external content URI string. Only startsWith and
     * endsWith are tested, so "audio/album" and "audioalbum" map to the same albums URI.
     */
    public String setQFronXmlParse(String str) throws SAXException {
        String value = null;

        // For audio, the suffix picks the table. The bare word "audio" matches the first test,
        // because it both starts and ends with "audio".
        if (str.startsWith("audio")) {
            if (str.endsWith("audio")) {
                value =
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.toString();
            }
            else if (str.endsWith("artist")) {
                value = MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI.toString();
            }
            else if (str.endsWith("album")) {
                value = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI.toString();
            }
            else if (str.endsWith("genre")) {
                value =
                    MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI.toString();
            }
            else if (str.endsWith("composer")) {
                // The composer URI is formed by appending "/composers" to the audio media URI
                // string.
                value =
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.toString()+"/composers";
            }
            else if (str.endsWith("playlist")) {
                value =
                    MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI.toString();
            }
            else {
                throw new SAXException("Media type not supported: " + str);
            }
        }
        else if (str.startsWith("video")) {
            // Video and photo accept any suffix; for example, "video/anything" still maps to the
            // video media URI.
            value = MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString();
        }
        else if (str.startsWith("photo")) {
            value = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString();
        }
        else {
            // Any other prefix aborts the whole parse through this SAXException.
            throw new SAXException("Media type not supported: " + str);
        }

        return value;
    }

    /**
     * Converts column name to the one we use on local database.
     * @param input
     * @return  column
     */
    private String convertColumnName(String input) throws SAXException {
        // Maps a sort key to a local column name. Matching is exact and case-sensitive, so "Title"
        // throws.
        String column = null;
        // Empty or null input returns null without error, though endElement only passes non-empty
        // text.
        if (TextUtils.isEmpty(input)) {
            // no-op
        } else if ("title".equals(input)) {
            column = "title_key";
        } else if ("genre".equals(input)) {
            column = "name";
        } else if ("artist".equals(input)) {
            column = "artist_key";
        } else if ("album".equals(input)) {
            column = "album_key";
        } else if ("composer".equals(input)) {
            column = "composer";
        } else {
            throw new SAXException("No corresponding columns for: " + input);
        }
        return column;
    }
}
