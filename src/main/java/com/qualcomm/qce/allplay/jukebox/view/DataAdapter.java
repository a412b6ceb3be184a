/*
 * Turns a list of content items into rows of an Android list view, with a different row layout for
 * each kind of item. The list is first passed through removeEmptySections, which drops headers
 * with nothing under them. getItemViewType maps each item's class, plus the adapter-wide mode for
 * media items, to a number, and getView switches on that number to inflate or reuse a layout
 * through holder objects kept in each row's tag. An edit flag fixed at construction swaps
 * thumbnails for drag handles and delete buttons that change the shared list. As a scroll listener
 * it pauses thumbnail downloads while the list moves.
 */
package com.qualcomm.qce.allplay.jukebox.view;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualcomm.qce.allplay.jukebox.R;
import com.qualcomm.qce.allplay.jukebox.app.UIConstants;
import com.qualcomm.qce.allplay.jukebox.manager.ImageDownloader;
import com.qualcomm.qce.allplay.jukebox.manager.PlayToManager;
import com.qualcomm.qce.allplay.jukebox.model.Category;
import com.qualcomm.qce.allplay.jukebox.model.ContentListItem;
import com.qualcomm.qce.allplay.jukebox.model.ContentListSection;
import com.qualcomm.qce.allplay.jukebox.model.InputModeCategory;
import com.qualcomm.qce.allplay.jukebox.model.InputModeItem;
import com.qualcomm.qce.allplay.jukebox.model.Item;
import com.qualcomm.qce.allplay.jukebox.model.MusicServicesCategory;
import com.qualcomm.qce.allplay.jukebox.model.OrbjetCategory;
import com.qualcomm.qce.allplay.jukebox.model.OrbjetListSection;
import com.qualcomm.qce.allplay.jukebox.model.PlayAllItem;
import com.qualcomm.qce.allplay.jukebox.model.PlaylistSearchCategory;
import com.qualcomm.qce.allplay.jukebox.model.SettingsCategory;
import com.qualcomm.qce.allplay.jukebox.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Must also be set as the list's scroll listener for the download pausing and keyboard hiding in
 * onScrollStateChanged to take effect.
 */
public class DataAdapter extends BaseAdapter implements AbsListView.OnScrollListener {

    private static final String TAG = "BrowserFragment.DataAdapter";
    private final LayoutInflater mInflater;
    private final ImageDownloader mImageDownloader;
    /**
     * The adapter's rows. removeEmptySections edits and returns the very list it is given, so the
     * caller's list and this one are the same object, and changes made through either are seen by
     * both.
     */
    private List<ContentListItem> mData;
    private final Context mContext;
    /**
     * Display mode for media items, fixed at construction and read only by getItemViewType; the
     * four-argument constructor sets it to 0.
     */
    private final int mViewType;
    /**
     * Set only by the constructor, from its isListEmpty argument. When true, media rows of types
     * 0, 1, 3 and 5 hide the thumbnail and show a drag handle and a delete button instead.
     */
    private boolean mEditMode = false;
    /**
     * Handed to each OnDeleteListener created for type 12 rows; it may be null, which
     * OnDeleteListener checks before calling it.
     */
    private final OnDataAdapterUpdateListener mUpdateListener;

    /**
     * isListEmpty is stored as the edit flag. The data list is kept by reference rather than
     * copied, after its empty section headers are removed.
     */
    public DataAdapter(Context ctx, ImageDownloader imageDownloader, List<ContentListItem> data, int viewType, OnDataAdapterUpdateListener handler, boolean isListEmpty) {
        mEditMode = isListEmpty;
        mUpdateListener = handler;
        mContext = ctx;
        // Looked up once here so each getView call can inflate row layouts without fetching the
        // service again.
        mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mData = removeEmptySections(data);
        mImageDownloader = imageDownloader;
        mViewType = viewType;
    }

    /**
     * Mode 0 makes media items use types 3 and 4, and edit mode starts off.
     */
    public DataAdapter(Context ctx, ImageDownloader imageDownloader, List<ContentListItem> data, OnDataAdapterUpdateListener handler) {
        this(ctx, imageDownloader, data, 0, handler ,false);
    }

    /**
     * The to index refers to the list after the item has been taken out. Example: [a, b, c] with
     * from 0 and to 2 removes a to give [b, c], then inserts it at 2 to give [b, c, a]. An empty
     * list is left alone; other out-of-range indexes throw from the list.
     */
    public void moveItem(int from, int to) {
        if (mData.size() == 0) {
            return;
        }

        ContentListItem item = mData.remove(from);
        mData.add(to, item);
        notifyDataSetChanged();
    }

    /**
     * Used by the delete buttons on media rows. It does not call mUpdateListener;
     * notifyDataSetChanged makes the list rebind its rows, so each remaining delete button gets a
     * listener holding its row's new position.
     */
    public void removeItem(int index) {
        mData.remove(index);
        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount () {
        // BaseAdapter requires every value from getItemViewType to lie between 0 and this count
        // minus one. The types used run from 0 to 17, so any type number above 17 needs this count
        // raised too.
        return 18;
    }

    @Override
    public int getCount () {
        if (mData != null) {
            return mData.size();
        }
        return 0;
    }

    @Override
    public Object getItem (int pos) {
        return mData.get(pos);
    }

    @Override
    public long getItemId (int pos) {
        // The id is the row position, so ids are not stable: moveItem and removeItem change which
        // item a given id names.
        return pos;
    }

    /**
     * Returns the live list, not a copy; changes made through it are not shown until something
     * calls notifyDataSetChanged.
     */
    public List<ContentListItem> getData() {
        return mData;
    }

    /**
     * Like the constructor, keeps and edits the caller's list rather than a copy, then tells the
     * view to redraw.
     */
    public void setData(List<ContentListItem> data) {
        mData = removeEmptySections(data);
        notifyDataSetChanged();
    }

    /**
     * Walks the list once and marks each section header that is directly followed by another
     * header, or whose title the next header repeats even with items in between, plus a header
     * that ends the list. It then deletes those in a second pass, so the earlier of two clashing
     * headers is the one dropped. Example with headers A, B, C: [A, B, x, C] marks A at index 0
     * when B follows it and C at index 3 as the last item, leaving [B, x]. A null list becomes a
     * new empty list.
     */
    public List<ContentListItem> removeEmptySections(List<ContentListItem> data) {
        if (data == null) {
            data = new ArrayList<>();
        } else {
            boolean previousItemWasSection = false;
            String previousSectionTitle = "";
            // Index of the most recent header; this is what gets marked when the next header shows
            // it to be unneeded.
            int lastSectionIndex = 0;
            // Indexes are added in rising order and each at most once, which the reverse removal
            // loop relies on.
            ArrayList<Integer> indexesToBeRemoved = new ArrayList<>();

            // Check regular list items and their section headers
            for (int i = 0; i < data.size(); i++) {
                ContentListItem item = data.get(i);

                if (item instanceof OrbjetListSection || item instanceof ContentListSection) {
                    if (previousItemWasSection || previousSectionTitle.equals(item.getTitle())) {
                        indexesToBeRemoved.add(lastSectionIndex);
                    }
                    previousItemWasSection = true;
                    previousSectionTitle = item.getTitle();
                    lastSectionIndex = i;
                } else {
                    previousItemWasSection = false;
                }
            }

            // After the loop this flag is true only if the final item is a header, which has no
            // items below it.
            if (previousItemWasSection) {
                // Last item in list is a section
                indexesToBeRemoved.add(data.size()-1);
            }

            // Remove unneeded sections from list items
            for (int i = indexesToBeRemoved.size()-1; i >= 0; i--) {
                // Removing from the highest index down keeps the indexes still waiting valid. The
                // int cast selects List.remove(int); an Integer argument would call remove(Object)
                // and look for a matching element instead.
                data.remove((int)indexesToBeRemoved.get(i));
            }
        }

        return data;
    }

    @Override
    public int getItemViewType(int pos) {
        int viewtype;
        if (mData == null)
            return 0;
        ContentListItem item = mData.get(pos);
        // The first matching test wins. getView casts types 2, 13, 15 and 16 to Category, so those
        // checks must stay ahead of the plain Category test that gives type 7.
        if (item instanceof SettingsCategory)
            viewtype = 13;
        else if (item instanceof MusicServicesCategory)
            viewtype = 15;
        else if (item instanceof InputModeCategory)
            viewtype = 16;
        else if (item instanceof PlaylistSearchCategory)
            viewtype = 2;
        else if (item instanceof Category) {
            viewtype = 7;
        } else if (item instanceof ContentListSection || item instanceof OrbjetListSection) {
            // Both header classes share type 11, the section row.
            viewtype = 11;
        } else if (item instanceof PlayAllItem) {
            viewtype = 14;
        } else if (item instanceof InputModeItem) {
            viewtype = 17;
        } else if (item instanceof Item) {
            // The adapter-wide mode picks the layout for media items. Mode 1 maps to type 1, which
            // getView draws with the media item layout. Mode 5 picks the detailed layouts: 5 for
            // supported items, 6 for unsupported ones. Any other mode picks 3 or 4.
            if (mViewType == 1)
                viewtype = 1;
            else
                if (!((Item) item).isSupportedFormat())
                    viewtype = mViewType == 5 ? 6 : 4;
                else
                    viewtype = mViewType == 5 ? 5 : 3;
        } else {
            // Unknown item type, use the default view type
            viewtype = 0;
        }
        return viewtype;
    }

    /**
     * Looks up the row's type; each case then reuses convertView only when its tag holds the
     * holder class that case expects, and otherwise inflates its layout and creates and tags a new
     * holder. The chosen case then fills the holder's views from the item. A type with no case
     * returns convertView unchanged.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        Log.v(TAG, "getView(int position, View convertView, ViewGroup parent)"+position);
        View view = convertView;
        int type = getItemViewType(position);
        ContentListItem item = mData.get(position);

        switch (type) {
            case -1:
                throw new IllegalStateException("Failed to get object at position " + position);

            case 2: // playlist search category
            case 7: // category
            case 10:
            case 13: // settings category
            case 15: // music services category
            case 16: // input mode category
                Category categ = (Category)item;

                CategoryHolder categoryHolder;
                // A recycled view may have been built from a different layout; checking the tag's
                // class, not just null, keeps the cast below from failing.
                if (view == null || !(view.getTag() instanceof CategoryHolder)) {
                    view = mInflater.inflate(R.layout.list_item_category, parent, false);
                    categoryHolder = new CategoryHolder();
                    categoryHolder.getIdsAndSetTag(view, position);
                } else {
                    categoryHolder = (CategoryHolder) view.getTag();
                }

                // setCategoryIcon clears the previous bitmap first, so a reused row does not keep
                // another category's icon.
                setCategoryIcon(mContext,categ, categoryHolder.dataIcon);
                categoryHolder.dataLabel.setText(item.getTitle());

                // If a device has a firmware update, show the update icon on the settings category
                if (type == 13 && PlayToManager.getInstance().getDevicesHaveFirmwareUpdate())
                    categoryHolder.arrowIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_update_ready));
                break;

            case 11: // section
                OrbjetHolder sectionHolder;
                if (view == null || !(view.getTag() instanceof OrbjetHolder)) {
                    view = mInflater.inflate(R.layout.list_item_section, parent, false);
                    sectionHolder = new OrbjetHolder();
                    sectionHolder.getIdsAndSetTag(view, position);
                } else {
                    sectionHolder = (OrbjetHolder) view.getTag();
                }

                sectionHolder.dataLabel.setText(item.getTitle());
                view.setEnabled(false);
                view.setClickable(false);
                view.setFocusable(false);
                break;

            case 8:
            case 9:
                // Disabled category
                Category disabledCateg = (Category)item;

                CategoryDisabledHolder disabledCategoryHolder;
                if (view == null || !(view.getTag() instanceof CategoryDisabledHolder)) {
                    view = mInflater.inflate(R.layout.list_item_category_disabled, parent, false);
                    disabledCategoryHolder = new CategoryDisabledHolder();
                    disabledCategoryHolder.getIdsAndSetTag(view, position);
                } else {
                    disabledCategoryHolder = (CategoryDisabledHolder) view.getTag();
                }

                setCategoryIcon(mContext, disabledCateg, disabledCategoryHolder.dataIcon);
                disabledCategoryHolder.dataLabel.setText(item.getTitle());
                break;

            case 4:
            case 6:
                // Media item in an unsupported format
                Item mediaDisabledItem = (Item)item;

                MediaItemDisabledHolder disabledItemHolder;
                if (view == null || !(view.getTag() instanceof MediaItemDisabledHolder)) {
                    view = mInflater.inflate(R.layout.list_item_media_disabled, parent, false);
                    disabledItemHolder = new MediaItemDisabledHolder();
                    disabledItemHolder.getIdsAndSetTag(view, position);
                } else {
                    disabledItemHolder = (MediaItemDisabledHolder) view.getTag();
                }

                /* Retrieve and set the image */
                mImageDownloader.download(mContext, null, mediaDisabledItem.getThumbnailUrl(), UIConstants.LIST_ITEM_THUMB_DEFAULT_WIDTH, UIConstants.LIST_ITEM_THUMB_DEFAULT_HEIGHT, true, disabledItemHolder.dataIcon, Utils.getDefaultThumb(1));

                disabledItemHolder.dataLabel.setText(mediaDisabledItem.getTitle());

                /* Add secondary label - either album/artist, or subtitle */
                StringBuilder s2disabled = new StringBuilder();
                String artistNameDisabled = mediaDisabledItem.getArtist();
                String albumNameDisabled = mediaDisabledItem.getAlbum();
                String subTitleDisabled = mediaDisabledItem.getSubTitle();

                // The second line is album and artist joined by " - ", either one alone, or the
                // subtitle only when both are missing. Examples: album X and artist Y give "X -
                // Y"; only album X gives "X"; neither, with subtitle S, gives "S"; all three null
                // hides the line. Unlike the supported-format rows, empty strings count as present
                // here.
                if (albumNameDisabled != null){
                    s2disabled.append(albumNameDisabled);
                }

                if (artistNameDisabled != null) {
                    if (albumNameDisabled != null) {
                        s2disabled.append(" - ");
                    }
                    s2disabled.append(artistNameDisabled);
                    disabledItemHolder.dataLabel2.setVisibility(View.VISIBLE);
                } else if (albumNameDisabled == null){
                    if (subTitleDisabled != null) {
                        s2disabled.append(subTitleDisabled);
                        disabledItemHolder.dataLabel2.setVisibility(View.VISIBLE);
                    } else {
                        disabledItemHolder.dataLabel2.setVisibility(View.GONE);
                    }
                } else {
                    disabledItemHolder.dataLabel2.setVisibility(View.VISIBLE);
                }

                // Runs on every branch, so a hidden line is reset to the empty string rather than
                // keeping a recycled row's text.
                disabledItemHolder.dataLabel2.setText(s2disabled.toString());
                break;

            // Type 0 is what getItemViewType returns for items of no known class; after logging,
            // the row is drawn as an ordinary media item.
            case 0:
                Log.e(TAG, "getView() (WARNING) Default view type for item #" + position + ". Couldn't it be something more specific?");
                // Falls through to the media item view

            case 1:
            case 3:
                // Media item
                Item mediaItem = (Item)item;

                MediaItemHolder itemHolder;
                // Types 0, 1, 3 and the detailed type 5 all tag their rows with MediaItemHolder,
                // so this check cannot tell the plain and detailed layouts apart; it relies on the
                // list view only offering convertViews built for the same type.
                if (view == null || !(view.getTag() instanceof MediaItemHolder)) {
                    view = mInflater.inflate(R.layout.list_item_media, parent, false);
                    itemHolder = new MediaItemHolder();
                    itemHolder.getIdsAndSetTag(view, position);
                } else {
                    itemHolder = (MediaItemHolder) view.getTag();
                }

                // Display the item's name
                itemHolder.dataLabel.setText(mediaItem.getTitle());

                // In edit mode no thumbnail is requested at all, and the icon is hidden while the
                // drag handle and delete button show.
                if (!mEditMode) {
                    /* Retrieve & set the image */
                    mImageDownloader.download(mContext, null, mediaItem.getThumbnailUrl(), UIConstants.LIST_ITEM_THUMB_DEFAULT_WIDTH, UIConstants.LIST_ITEM_THUMB_DEFAULT_HEIGHT, true, itemHolder.dataIcon, Utils.getDefaultThumb(1));
                    itemHolder.dataIcon.setVisibility(View.VISIBLE);
                } else {
                    itemHolder.dataIcon.setVisibility(View.GONE);
                }

                itemHolder.dragIcon.setVisibility(mEditMode ? View.VISIBLE : View.GONE);

                itemHolder.deleteButton.setVisibility(mEditMode ? View.VISIBLE : View.GONE);

                if (mEditMode) {
                    // Copies the position for the click listener; removeItem then deletes whatever
                    // item sits at that index when the button is pressed. Outside edit mode a
                    // reused row keeps its earlier listener, but the button is hidden.
                    final int position1 = position;
                    itemHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            removeItem(position1);
                        }
                    });
                }

                // Display either the subtitle or album/artist
                StringBuilder s2 = new StringBuilder();

                String artistName = mediaItem.getArtist();
                String albumName = mediaItem.getAlbum();
                String subTitle = mediaItem.getSubTitle();

                // A non-empty subtitle wins outright; otherwise album and artist are joined with "
                // - ", skipping empty strings. Example: an empty subtitle, album X and artist Y
                // give "X - Y"; only artist Y gives "Y".
                if (subTitle != null && subTitle.length() > 0) {
                    s2.append(subTitle);
                } else {
                    if (albumName != null && albumName.length() > 0) {
                        s2.append(albumName);
                    }

                    if (artistName != null && artistName.length() > 0) {
                        if (s2.length() > 0) {
                            s2.append(" - ");
                        }
                        s2.append(artistName);
                    }
                }

                // The line is hidden only when nothing was collected; its old text is left as is.
                if (s2.length() > 0) {
                    itemHolder.dataLabel2.setText(s2.toString());
                    itemHolder.dataLabel2.setVisibility(View.VISIBLE);
                } else {
                    itemHolder.dataLabel2.setVisibility(View.GONE);
                }
                break;

            case 5:
                // Detailed media item
                Item detailedItem = (Item)item;

                MediaItemHolder detailedHolder;
                if (view == null || !(view.getTag() instanceof MediaItemHolder)) {
                    view = mInflater.inflate(R.layout.list_item_media_detailed, parent, false);
                    detailedHolder = new MediaItemHolder();
                    detailedHolder.getIdsAndSetTag(view, position);
                } else {
                    detailedHolder = (MediaItemHolder) view.getTag();
                }

                // Display the item's name
                detailedHolder.dataLabel.setText(detailedItem.getTitle());

                if (!mEditMode) {
                    /* Retrieve & set the image */
                    mImageDownloader.download(mContext, null, detailedItem.getThumbnailUrl(), UIConstants.LIST_ITEM_THUMB_DEFAULT_WIDTH, UIConstants.LIST_ITEM_THUMB_DEFAULT_HEIGHT, true, detailedHolder.dataIcon, Utils.getDefaultThumb(1));
                    detailedHolder.dataIcon.setVisibility(View.VISIBLE);
                } else {
                    detailedHolder.dataIcon.setVisibility(View.GONE);
                }

                detailedHolder.dragIcon.setVisibility(mEditMode ? View.VISIBLE : View.GONE);

                detailedHolder.deleteButton.setVisibility(mEditMode ? View.VISIBLE : View.GONE);

                if (mEditMode) {
                    detailedHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // position is a final parameter, so it is captured directly; the
                            // effect matches the copy made for types 0, 1 and 3.
                            removeItem(position);
                        }
                    });
                }

                // Display either additional details or the item's description
                StringBuilder s2detailed = new StringBuilder();

                String detailedArtistName = detailedItem.getArtist();
                String detailedAlbumName = detailedItem.getAlbum();
                String detailedSubTitle = detailedItem.getSubTitle();
                String description = detailedItem.getDescription();
                boolean hasSubtitle = false;

                // Subtitle and description take priority over album and artist, joined by a line
                // break. Example: subtitle S and description D give S, a line break, then D; with
                // both null, album X and artist Y give "X - Y". Only null counts as missing here,
                // so an empty subtitle still makes the line visible.
                if (detailedSubTitle != null || description != null) {
                    if (detailedSubTitle != null) {
                        s2detailed.append(detailedSubTitle);
                        hasSubtitle = true;
                    }

                    if (description != null) {
                        if (detailedSubTitle != null) {
                            s2detailed.append("\n");
                        }
                        s2detailed.append(description);
                        hasSubtitle = true;
                    }
                } else {
                    if (detailedAlbumName != null) {
                        s2detailed.append(detailedAlbumName);
                        hasSubtitle = true;
                    }

                    if (detailedArtistName != null) {
                        if (detailedAlbumName != null) {
                            s2detailed.append(" - ");
                        }
                        s2detailed.append(detailedArtistName);
                        hasSubtitle = true;
                    }
                }

                if (hasSubtitle) {
                    detailedHolder.dataLabel2.setText(s2detailed.toString());
                    detailedHolder.dataLabel2.setVisibility(View.VISIBLE);
                } else {
                    detailedHolder.dataLabel2.setVisibility(View.GONE);
                }
                break;

            case 12:

                // Editable service entry with a delete icon
                Category editcateg = (Category)item;

                EditServiceHolder editServiceHolder;
                if (view == null || !(view.getTag() instanceof EditServiceHolder)) {
                    view = mInflater.inflate(R.layout.list_item_edit, parent, false);
                    editServiceHolder = new EditServiceHolder();
                    editServiceHolder.getIdsAndSetTag(view, position);
                } else {
                    editServiceHolder = (EditServiceHolder) view.getTag();
                }

                setCategoryIcon(mContext,editcateg, editServiceHolder.dataIcon);
                editServiceHolder.dataLabel.setText(item.getTitle());
                // A fresh OnDeleteListener is bound each time the row is drawn, so the position it
                // holds matches the row's current index.
                editServiceHolder.deleteIcon.setOnClickListener(new OnDeleteListener(position, mUpdateListener));
                break;

            case 14:

                // PlayAllItem
                PlayAllHolder playAllHolder;
                if (view == null || !(view.getTag() instanceof PlayAllHolder)) {
                    // The layout is chosen only when a new view is inflated: a count of 0 gives
                    // the disabled category layout, and any other count gives the normal one.
                    if(item instanceof PlayAllItem && ((PlayAllItem)item).getCount() == 0) {
                        view = mInflater.inflate(R.layout.list_item_category_disabled, parent, false);
                    } else {
                        view = mInflater.inflate(R.layout.list_item_category, parent, false);
                    }

                    playAllHolder = new PlayAllHolder();
                    playAllHolder.getIdsAndSetTag(view, position);
                } else {
                    playAllHolder = (PlayAllHolder) view.getTag();
                }

                playAllHolder.dataLabel.setText(item.getTitle());
                // Both layouts get the same play icon; setCategoryIcon is not used for these rows.
                playAllHolder.dataIcon.setImageResource(R.drawable.btn_play_normal);
                break;

            case 17:
                // InputModeItem
                final InputModeItem inputModeItem = (InputModeItem) item;

                InputModeHolder inputModeHolder;
                if (view == null || !(view.getTag() instanceof InputModeHolder)) {
                    view = mInflater.inflate(R.layout.list_item_input_mode, parent, false);
                    inputModeHolder = new InputModeHolder();
                    inputModeHolder.getIdsAndSetTag(view);
                } else {
                    inputModeHolder = (InputModeHolder) view.getTag();
                }

                inputModeHolder.dataLabel.setText(inputModeItem.getTitle());
                // The check mark shows only for the selected mode; setting GONE otherwise clears
                // it from reused rows.
                inputModeHolder.dataCheck.setVisibility(inputModeItem.isSelected() ? View.VISIBLE : View.GONE);
                break;
            default:
                break;
        }

        return view;
    }

    public void setCategoryIcon(Context ctx, Category categ, ImageView dataIcon) {
        // Clears the old bitmap first, so a reused row shows nothing from its previous item while
        // a download is pending or when no icon is found.
        dataIcon.setImageBitmap(null);

        // If the Category has an icon set from resources, use it
        // Otherwise, download its thumbnail
        String image = categ.getImageNameInResources();
        // A resource name takes priority. Only an OrbjetCategory without one falls back to its
        // thumbnail URL, and any other category without a name gets its icon hidden.
        if (image == null) {
            if (categ instanceof OrbjetCategory) {
                image = ((OrbjetCategory)categ).getThumbnailUrl();
            }
        }

        if (image != null) {
            dataIcon.setVisibility(View.VISIBLE);
            // getIdentifier returns 0 when no drawable has that name, which is how a thumbnail URL
            // held in image reaches the download branch below.
            int iconResId = mContext.getResources().getIdentifier(image, "drawable", mContext.getPackageName());
            if (iconResId != 0) {
                dataIcon.setImageResource(iconResId);
            } else {

                // A non-Orbjet category whose name matches no drawable stays visible with its
                // bitmap cleared.
                if (categ instanceof OrbjetCategory) {
                    OrbjetCategory orbjetCateg = (OrbjetCategory)categ;

                    // Re-reads the resource name to tell the two routes apart: null means image
                    // held the thumbnail URL, which is downloaded; otherwise the unresolved
                    // resource name itself is passed to the downloader. Either way the category id
                    // and a default thumbnail picked from the category type go with the request.
                    String thumbUrl = orbjetCateg.getImageNameInResources();
                    if (thumbUrl == null){
                        thumbUrl = orbjetCateg.getThumbnailUrl();
                        int mediaKind = Utils.getMediaKind(orbjetCateg.getCategoryType());

                        /* Retrieve & set the thumbnail; may use the one from the cache if it's already downloaded */
                        mImageDownloader.download(ctx, orbjetCateg.getId(), thumbUrl, UIConstants.LIST_ITEM_THUMB_DEFAULT_WIDTH, UIConstants.LIST_ITEM_THUMB_DEFAULT_HEIGHT, true, dataIcon, Utils.getDefaultThumb(mediaKind));
                    } else {
                        int mediaKind = Utils.getMediaKind(orbjetCateg.getCategoryType());

                        mImageDownloader.download(ctx, orbjetCateg.getId(), thumbUrl, UIConstants.LIST_ITEM_THUMB_DEFAULT_WIDTH, UIConstants.LIST_ITEM_THUMB_DEFAULT_HEIGHT, true, dataIcon, Utils.getDefaultThumb(mediaKind));
                    }
                }
            }
        } else {
            dataIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Left empty; only changes of scroll state are acted on.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Downloads resume only once the list is idle and are paused for every other scroll state.
        if (scrollState == SCROLL_STATE_IDLE) {
            mImageDownloader.resume(mContext);
        } else {
            mImageDownloader.pause();
            // The keyboard is hidden only when the context is an Activity, because the focused
            // view and its window token come from that Activity.
            if (mContext != null && mContext instanceof Activity) {
                // Hide soft keyboard, if visible
                InputMethodManager inputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                // Checking getCurrentFocus for null first avoids calling getWindowToken on a
                // missing view.
                if (inputManager.isActive() && ((Activity)mContext).getCurrentFocus() != null) {
                    inputManager.hideSoftInputFromWindow(((Activity)mContext).getCurrentFocus().getWindowToken(), 0);
                }
            }
        }
    }


    /**
     * Views of a media row, found once by id and kept in the row's tag so that reuse skips the
     * lookups; it serves both the plain and detailed media layouts.
     */
    final static class MediaItemHolder {
        public TextView dataLabel;
        public TextView dataLabel2;
        public ImageView dataIcon;
        public ImageView dragIcon;
        public ImageButton deleteButton;

        /**
         * Stores itself as the view's tag, which is what getView's instanceof checks look for when
         * deciding whether a row can be reused.
         */
        void getIdsAndSetTag(View view, int pos) {
            dragIcon = (ImageView) view.findViewById(R.id.drag_handle);
            dataIcon = (ImageView) view.findViewById(R.id.data_icon);
            dataLabel = (TextView) view.findViewById(R.id.data_label);
            dataLabel2 = (TextView) view.findViewById(R.id.data_label_2);
            deleteButton = (ImageButton) view.findViewById(R.id.delete_item);

            view.setTag(this);
        }
    }

    /**
     * Like MediaItemHolder but without a delete button, for media rows in an unsupported format.
     */
    final static class MediaItemDisabledHolder {
        public TextView dataLabel;
        public TextView dataLabel2;
        public ImageView dataIcon;
        public ImageView dragIcon;

        void getIdsAndSetTag(View view, int pos) {
            dragIcon = (ImageView) view.findViewById(R.id.drag_handle);
            dataIcon = (ImageView) view.findViewById(R.id.data_icon);
            dataLabel = (TextView) view.findViewById(R.id.data_label);
            dataLabel2 = (TextView) view.findViewById(R.id.data_label_2);
            view.setTag(this);
        }
    }

    /**
     * Holds a category row's views; arrowIcon is the image swapped for the update icon on the
     * settings row.
     */
    final static class CategoryHolder {
        public TextView dataLabel;
        public ImageView dataIcon;
        public ImageView arrowIcon;

        void getIdsAndSetTag(View view, int pos) {
            dataIcon = (ImageView) view.findViewById(R.id.data_icon);
            dataLabel = (TextView) view.findViewById(R.id.data_label);
            arrowIcon = (ImageView) view.findViewById(R.id.data_arrow);
            view.setTag(this);
        }
    }

    /**
     * Holder for rows built from the disabled category layout in types 8 and 9.
     */
    final static class CategoryDisabledHolder {
        public TextView dataLabel;
        public ImageView dataIcon;

        void getIdsAndSetTag(View view, int pos) {
            dataIcon = (ImageView) view.findViewById(R.id.data_icon);
            dataLabel = (TextView) view.findViewById(R.id.data_label);
            view.setTag(this);
        }
    }

    /**
     * Holder for Play All rows. Both the normal and the disabled category layouts must provide
     * these two ids, since getView sets text and an image on them without null checks.
     */
    final static class PlayAllHolder {
        public TextView dataLabel;
        public ImageView dataIcon;

        void getIdsAndSetTag(View view, int pos) {
            dataIcon = (ImageView) view.findViewById(R.id.data_icon);
            dataLabel = (TextView) view.findViewById(R.id.data_label);
            view.setTag(this);
        }
    }

    /**
     * Holder for section header rows, which only show a title.
     */
    final static class OrbjetHolder {
        public TextView dataLabel;

        void getIdsAndSetTag(View view, int pos) {
            dataLabel = (TextView) view.findViewById(R.id.data_label);
            view.setTag(this);
        }
    }

    /**
     * Unlike the other holders, builds its own ImageView sized for the photo grid and stretched to
     * that size with FIT_XY, and tags that ImageView instead of an inflated row.
     */
    final static class ImageHolder {
        public ImageView dataIcon;

        void getIdsAndSetTag(Context context, int pos) {
            dataIcon = new ImageView(context);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(UIConstants.LIST_ITEM_THUMB_PHOTO_GRID_WIDTH, UIConstants.LIST_ITEM_THUMB_PHOTO_GRID_HEIGHT);
            dataIcon.setLayoutParams(params);
            dataIcon.setScaleType(ImageView.ScaleType.FIT_XY);
            dataIcon.setTag(this);
        }
    }

    /**
     * Holder for editable service rows; deleteIcon carries the id that OnDeleteListener tests for.
     */
    final static class EditServiceHolder {
        public TextView dataLabel;
        public ImageView deleteIcon;
        public ImageView dataIcon;

        void getIdsAndSetTag(View view, int pos) {
            dataIcon = (ImageView) view.findViewById(R.id.data_icon);
            deleteIcon = (ImageView) view.findViewById(R.id.delete_icon);
            dataLabel = (TextView) view.findViewById(R.id.data_label);
            view.setTag(this);
        }
    }

    final static class InputModeHolder {
        public TextView dataLabel;
        public ImageView dataCheck;

        void getIdsAndSetTag(View view) {
            dataLabel = (TextView) view.findViewById(R.id.data_label);
            dataCheck = (ImageView) view.findViewById(R.id.data_check);
            view.setTag(this);
        }
    }

    // Notified after an entry was deleted, so the owner can refresh the list
    public interface OnDataAdapterUpdateListener {
        /**
         * Called by OnDeleteListener after it removes an item; the adapter does not call
         * notifyDataSetChanged on that path.
         */
        void updateList();
    }

    /**
     * An inner rather than static class, so it can remove items from the adapter's mData directly.
     */
    public final class OnDeleteListener implements View.OnClickListener {
        private final int mPosition;
        private final OnDataAdapterUpdateListener mUpdateListener;

        public OnDeleteListener(int position, OnDataAdapterUpdateListener handler) {
            mPosition = position;
            mUpdateListener = handler;
        }

        @Override
        public void onClick(View view) {
            // Acts only when the clicked view has the delete icon's id, which matches the view
            // getView attaches this listener to.
            switch (view.getId()) {
                case R.id.delete_icon:
                    // Removes the item at the position captured when the row was drawn; notifying
                    // the list is left to updateList.
                    mData.remove(mPosition);
                    if (mUpdateListener != null) {
                        mUpdateListener.updateList();
                    }
                    break;
            }
        }
    }
}
