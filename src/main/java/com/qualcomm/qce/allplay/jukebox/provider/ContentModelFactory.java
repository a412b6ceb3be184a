package com.qualcomm.qce.allplay.jukebox.provider;

import android.util.Log;

import com.qualcomm.qce.allplay.jukebox.model.ContentListItem;
import com.qualcomm.qce.allplay.jukebox.model.IOrbjetContent;
import com.qualcomm.qce.allplay.jukebox.model.Item;
import com.qualcomm.qce.allplay.jukebox.model.MediaGroup;
import com.qualcomm.qce.allplay.jukebox.model.MediaSearchRequest;
import com.qualcomm.qce.allplay.jukebox.xmlparser.OrbjetContentParser;

import java.util.ArrayList;
import java.util.List;

/**
 * ContentModelFactory creates content models (media groups, items and orbjet
 * content) from parsed content search responses.
 */

public class ContentModelFactory {

	private static final String TAG = "ContentModelFactory";

	// singleton objects
	private static ContentModelFactory sInstance = new ContentModelFactory();

	private ContentModelFactory() {
	}

	/**
	 * Gets an instance of the factory
	 * 
	 * @return - the factory
	 */
	public static ContentModelFactory getInstance() {
		Log.v(TAG, "getInstance()");
		return sInstance;
	}

	/**
	 * parses a contentSearch group to create a MediaGroup. It recursively moves
	 * through each group creating sub-groups and adding them to the list.
	 * 
	 * @param vgroup
	 *            - the group being parsed
	 * @param q
	 *            - the query string used to get the initial response
	 * @param sortBy
	 *            - the sort field used on the contentSearch
	 * @param parentGroup
	 *            - the parent media group or null if there is none
	 * @return - the media group
	 */
	private MediaGroup parseGroup(Object vgroup, String q, String sortBy,
			MediaGroup parentGroup) {
		MediaGroup mediaGroup = null;
		// Anything other than an Object[] yields null, and that null is still added to the
		// parent's sub-group list.
		if (!(vgroup instanceof Object[])) {
			Log.w(TAG, "couldn't parse group, group is not an Object[]");
		} else {
			Object[] groupArray = (Object[]) vgroup;
			String gfield = null;
			// Group layout is [field, value, count, sub-groups, title]; non-string field or value
			// entries stay null.
			if (groupArray[0] instanceof String) {
				gfield = (String) groupArray[0];
			}
			String gvalue = null;
			if (groupArray[1] instanceof String) {
				gvalue = (String) groupArray[1];
			}
			String gtitle = gvalue;
			int gcount = 0;
			if (groupArray[2] instanceof Integer) {
				gcount = (Integer) groupArray[2];
			}
			// A fifth element overrides the title; an empty title falls back to the group value.
			if (groupArray.length > 4) {
				gtitle = (String) groupArray[4];
			}
			// Throws if the value is not a String and no title element is present, since gtitle is
			// then null.
			if (gtitle.length() == 0) {
				gtitle = gvalue;
			}

			mediaGroup = new MediaGroup(gfield, gvalue, gtitle, gcount,
					new MediaSearchRequest());
			// The category must be built before recursing, because children take their query from
			// this group's request.
			mediaGroup.buildCategory(parentGroup, sortBy, q);

			List<ContentListItem> subGroups = new ArrayList<ContentListItem>();

			if (groupArray.length > 3) {
				Object vsubGroupgs = groupArray[3];

				// Cast throws ClassCastException if element 3 is present but not an Object[]; null
				// means no sub-groups.
				Object[] vsubGroupgsA = (Object[]) vsubGroupgs;

				if (vsubGroupgsA != null) {
					for (Object vg : vsubGroupgsA) {

						// Recursion depth follows the nesting of the response, with each child
						// linked to this group as its parent.
						MediaGroup subGroup = parseGroup(vg, mediaGroup
								.getRequest().getQ(), sortBy, mediaGroup);
						subGroups.add(subGroup);
					}
				}
			}
			// Always set, so a group without sub-groups gets an empty list, never null.
			mediaGroup.setSubGroups(subGroups);
		}
		return mediaGroup;
	}

	/**
	 * Parses a content item creating an Item object
	 * 
	 * @param vfields
	 *            - the list of fields
	 * @param vvalues
	 *            - the values in the item
	 * @return - the item
	 */
	public Item parseItem(Object[] vfields, Object[] vvalues) {

		Item item = new Item();

		// vvalues is indexed by the field position, so it must be at least as long as vfields when
		// not null.
		for (int i = 0; i < vfields.length; i++) {

			String name = vfields[i].toString();

			if (vvalues != null && vvalues[i] != null) {
				if (vvalues[i] instanceof String) {
					String value = vvalues[i].toString();

					// Never true: toString on a non-null String is not null, so a mediaType field
					// never drops the item here.
					if (value == null && name.equals("mediaType")) {
						return null;
					}

					if (value != null) {
						// Empty strings are skipped, leaving the field unset on the item.
						if (value.length() > 0) {

							// use default for poorly formatted durations
							if (name.equals("duration")) {
								try {
									// Parsed only for validation; an unparseable duration such as
									// "3:45" is stored as "0".
									Double.parseDouble(value);
								} catch (Exception e) {
									Log.e(TAG, "parseItem - ", e);
									value = "0";
								}
							} else if (name.equals("shareEmails")) {
								String[] emails = value.split(",");
								value = "";
								for (String email : emails) {

									email = email.trim();
									if (email.length() > 0) {
										if (value.length() != 0) {
											value += ",";
										}
										value += email;
									}
								}
							}
							item.setField(name, value);
						}
					}
				} else if (vvalues[i] instanceof Object[]) {
					String value = null;
					String joinDelimiter = null;

					// Only tags are joined, with spaces; for any other array field each element
					// overwrites the last, so the final element wins.
					if (name.equals("tags")) {
						joinDelimiter = " ";
					}

					Object vvaluesA = vvalues[i];
					Object[] vvaluesAA = (Object[]) vvaluesA;
					for (Object vv : vvaluesAA) {
						if (value != null && joinDelimiter != null) {
							// Elements must be Strings or the cast throws; an empty array stores
							// null.
							value += joinDelimiter + (String) vv;
						} else {
							value = (String) vv;
						}
					}
					item.setField(name, value);
				}
			}
		}
		return item;
	}

	/**
	 * Parses orbjet content
	 * 
	 * @param xmlString
	 *            - the xml response from the orbjet service
	 * @return - the orbjet content object
	 */
	private IOrbjetContent parseOrbjetContent(String url, final String xmlString) {
		// Parsing is delegated entirely to OrbjetContentParser, which receives the source URL with
		// the XML.
		Log.v(TAG, "parseOrbjetContent(final String xmlString)");
		OrbjetContentParser pe = new OrbjetContentParser();
		IOrbjetContent content = pe.parse(url,xmlString);
		return content;
	}

	

}
