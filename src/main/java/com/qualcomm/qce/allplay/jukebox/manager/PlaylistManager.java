/*
 * Stores named playlists of MediaItem objects in a local SQLite database and reads them back.
 * setContext opens the database through the inner helper, which creates a playlists table of names
 * and an items table whose rows point to a playlist row by its _id. Every query, insert and delete
 * goes through the writable database that setContext stores, so it must be called with a non-null
 * context first. Saving replaces the first playlist of the same name, rewrites local-library items
 * in place through LocalProvider, and inserts the playlist row and its items in one transaction.
 * Reading maps item columns back onto new MediaItem objects by column position.
 */
package com.qualcomm.qce.allplay.jukebox.manager;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.qualcomm.qce.allplay.controllersdk.MediaItem;
import com.qualcomm.qce.allplay.jukebox.exception.ContentProviderException;
import com.qualcomm.qce.allplay.jukebox.provider.LocalProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A singleton class for managing playlist
 *
 */
public class PlaylistManager {
    private static final String TAG = "PlaylistManager";

    private static PlaylistManager sInstance = null;

    /**
     * Also passed to LocalProvider.getSongs when items are checked against the local library.
     */
    private Context mContext = null;
    private PlaylistDatabase mDatabase = null;
    /**
     * Assigned only by setContext and null until then; every method that touches the tables uses
     * it directly.
     */
    private SQLiteDatabase mSQLDatabase = null;

    /**
     * Projection for the playlists table; getPlaylists, deletePlaylist and getPlaylist look up
     * columns in the result by name.
     */
    private String[] mPlaylistColumns = {"_id", "_playlist_name"};

    /**
     * Projection for the items table; getPlaylist reads results by position, so index 1 is _title
     * through index 16 _all, and reordering this array changes which setter each value reaches.
     * The _playlist_id value at index 17 is not read back.
     */
    private String[] mMediaItemColumns = {"_id", "_title", "_subtitle", "_artist", "_album", "_genre",
            "_country", "_description", "_content_source", "_duration", "_url",
            "_thumbnail", "_channel", "_user_data", "_realtime", "_mimetype",
            "_all", "_playlist_id"};

    /**
     * Get an instance of PlaylistManager
     *
     * @return An instance of PlaylistManager
     */
    public static PlaylistManager getInstance() {
        // Reads the stored instance, then under the class lock creates and stores one if none was
        // read; later calls return the stored one.
        PlaylistManager instance = sInstance;
        synchronized (PlaylistManager.class) {
            if (instance == null) {
                instance = new PlaylistManager();
                sInstance = instance;
            }
        }
        return instance;
    }

    /**
     * Closes the database helper when the manager object is collected.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            mDatabase.close();
        } finally {
            super.finalize();
        }
    }

    /**
     * Initialize the mContext for database usage
     *
     * @param context The Context of current state of the application/object.
     */
    public void setContext(Context context) {
        // A second call with a non-null context builds a new helper and replaces the stored
        // database; a null context only clears mContext and leaves the earlier database in place.
        mContext = context;
        if (mContext != null) {
            mDatabase = new PlaylistDatabase(mContext);
            mSQLDatabase = mDatabase.getWritableDatabase();
        }
    }

    /**
     * Get all saved playlists
     *
     * @return Return a list of playlist
     */
    public List<String> getPlaylists() {
        // Names come back in the order the query yields them, with no ordering clause; an empty
        // table gives an empty list, never null. The name column is not unique, so a name stored
        // twice appears twice.
        List<String> playlists = new ArrayList<String>();

        Cursor queryCursor = mSQLDatabase.query(PlaylistDatabase.PLAYLIST_TABLE,
                mPlaylistColumns, null, null, null, null, null);
        if (queryCursor == null) {
            return playlists;
        }

        // moveToFirst fails on an empty result, so the cursor is closed and the empty list
        // returned before any column is read.
        if (queryCursor.moveToFirst() == false) {
            queryCursor.close();
            return playlists;
        }

        if (queryCursor.getCount() == 0) {
            queryCursor.close();
            return playlists;
        }

        // The index is looked up by name because it depends on the projection order in
        // mPlaylistColumns.
        int playlistNameColumn = queryCursor.getColumnIndex(PlaylistDatabase.PLAYLIST_NAME);

        do {
            playlists.add(queryCursor.getString(playlistNameColumn));
        } while (queryCursor.moveToNext() != false);

        queryCursor.close();

        return playlists;
    }

    /**
     * Delete a saved playlist by name
     *
     * @param playlistName The name of the playlist to be deleted
     * @return true if success, false if fail
     */
    public boolean deletePlaylist(String playlistName) {
        // Returns false when no playlist row has the given name; otherwise deletes the first
        // matching row's items and then that row, and returns true.
        boolean ret = false;
        String where = PlaylistDatabase.PLAYLIST_NAME + " = ?";
        String[] selectionArgs = new String[] {playlistName};
        Cursor queryCursor = mSQLDatabase.query(PlaylistDatabase.PLAYLIST_TABLE,
                mPlaylistColumns, where, selectionArgs, null, null, null);
        if (queryCursor == null) {
            return ret;
        }

        if (queryCursor.moveToFirst() == false) {
            queryCursor.close();
            return ret;
        }

        if (queryCursor.getCount() == 0) {
            queryCursor.close();
            return ret;
        }

        int playlistIDColumn = queryCursor.getColumnIndex(PlaylistDatabase.PLAYLIST_ID);
        // Only the first matching row is used; with two rows named "Mix", the second one and its
        // items remain.
        long playlistID = queryCursor.getLong(playlistIDColumn);

        queryCursor.close();

        // Items go first, matched by their _playlist_id link, because the schema declares no
        // cascade between the two tables.
        mSQLDatabase.delete(PlaylistDatabase.ITEM_TABLE,
                PlaylistDatabase.ITEM_PLAYLIST_ID + " = " + playlistID, null);
        mSQLDatabase.delete(PlaylistDatabase.PLAYLIST_TABLE,
                PlaylistDatabase.PLAYLIST_ID + " = " + playlistID, null);
        ret = true;

        return ret;
    }

    /**
     * Save a playlist
     *
     * @param playlistName The name of the playlist
     * @param items A list of MediaItem to be saved
     * @return true if success, false if failed
     * @throws ContentProviderException
     */
    public boolean savePlaylist(String playlistName, List<MediaItem> items)
            throws ContentProviderException {
        boolean ret = false;

        // Removes the first earlier playlist with this name; this runs before the transaction
        // below begins, as its own write.
        deletePlaylist(playlistName);

        /* store playlist */
        ContentValues playlistContent = new ContentValues();
        playlistContent.put(PlaylistDatabase.PLAYLIST_NAME, playlistName);

        mSQLDatabase.beginTransaction();
        try {
            // The row id returned by insert becomes the _playlist_id of every item row inserted
            // below, which is how getPlaylist finds them again.
            Long playlistID = mSQLDatabase.insert(PlaylistDatabase.PLAYLIST_TABLE, null,
                    playlistContent);

            // Rewrites the caller's MediaItem objects in place before they are stored, so matched
            // local-library items are saved with the changed stream and thumbnail urls and the
            // caller's list carries those changes too.
            updateLocalContent(items);

            /* store each item */
            for (MediaItem item : items) {
                ContentValues itemContent = new ContentValues();
                itemContent.put(PlaylistDatabase.ITEM_TITLE, item.getTitle());
                itemContent.put(PlaylistDatabase.ITEM_SUBTITLE, item.getSubTitle());
                itemContent.put(PlaylistDatabase.ITEM_ARTIST, item.getArtist());
                itemContent.put(PlaylistDatabase.ITEM_ALBUM, item.getAlbum());
                itemContent.put(PlaylistDatabase.ITEM_GENRE, item.getGenre());
                itemContent.put(PlaylistDatabase.ITEM_COUNTRY, item.getCountry());
                itemContent.put(PlaylistDatabase.ITEM_DESCRIPTION, item.getDescription());
                itemContent.put(PlaylistDatabase.ITEM_CONTENT_SOURCE, item.getContentSource());
                itemContent.put(PlaylistDatabase.ITEM_DURATION, item.getDuration());
                itemContent.put(PlaylistDatabase.ITEM_URL, item.getStreamUrl());
                itemContent.put(PlaylistDatabase.ITEM_THUMBNAIL, item.getThumbnailUrl());
                itemContent.put(PlaylistDatabase.ITEM_CHANNEL, item.getChannel());
                itemContent.put(PlaylistDatabase.ITEM_USER_DATA, item.getUserData());

                // The three medium descriptions are stored under the keys "realtime", "mimetype"
                // and "all"; getPlaylist restores them with the same keys, so the strings must
                // match in both methods.
                itemContent.put(PlaylistDatabase.ITEM_REAL_TIME, item.getMediumDescription(
                        "realtime"));
                itemContent.put(PlaylistDatabase.ITEM_MIME_TYPE, item.getMediumDescription(
                        "mimetype"));
                itemContent.put(PlaylistDatabase.ITEM_ALL, item.getMediumDescription(
                        "all"));
                itemContent.put(PlaylistDatabase.ITEM_PLAYLIST_ID, playlistID);

                mSQLDatabase.insert(PlaylistDatabase.ITEM_TABLE, null, itemContent);
            }

            // The playlist row and all its items are committed together. A null items list throws
            // before this, and the transaction is then ended without a commit.
            mSQLDatabase.setTransactionSuccessful();
        } finally {
            mSQLDatabase.endTransaction();
        }
        Log.e(TAG, "[savePlaylist] done add");

        // Reached only after the transaction has ended, so true is returned whenever no exception
        // escapes.
        ret = true;

        return ret;
    }

    /**
     * Check if the items are not local provider contents.
     * If the items are offline playlist already, [savePlaylist] will not update the content id.
     * It needs to check the title and ID between LocalProvider and MediaItems.
     * If not the same, it means Non-LocalProvider items.
     *
     * @param items A list of MediaItem to be checked
     * @return true if they are not local provider contents
     * @throws ContentProviderException
     */
    public boolean haveNonLocalContents(List<MediaItem> items) throws ContentProviderException {
        // A null or empty list counts as fully local and gives false.
        if (items == null || items.size() == 0) {
            return false;
        }
        boolean ret = false;
        LocalProvider localProvider = LocalProvider.getInstance();
        Map<String, String> allSongs = localProvider.getSongs(mContext);
        // An empty local library means no item can match, so any non-empty list is reported as
        // non-local.
        if (allSongs.size() == 0) {
            return true;
        }
        // Returns true at the first item that fails a check: no stream url, no id query parameter,
        // an id missing from the library, or a title different from the library's title for that
        // id. Example: a url ending in ?id=42 with library entry 42 mapped to "Song" passes only
        // if the item title is exactly "Song".
        for (MediaItem item : items) {
            String sourceUrl;
            String sourceId;
            sourceUrl = item.getStreamUrl();
            if (sourceUrl == null) {
                return true;
            }
            sourceId = Uri.parse(sourceUrl).getQueryParameter("id");
            if (sourceId == null || !allSongs.containsKey(sourceId)) {
                return true;
            }

            String songTitle = allSongs.get(sourceId);
            if (TextUtils.isEmpty(songTitle) || !songTitle.equals(item.getTitle())) {
                return true;
            }
        }

        // ret is never changed, so reaching this line means every item passed and false is
        // returned.
        return ret;
    }

    /**
     * Check each MediaItem: if it is local content or not.
     * Update the content ID of the MediaItem.
     *
     * @param items A list of MediaItem to be updated
     * @throws ContentProviderException
     */
    private void updateLocalContent(List<MediaItem> items) throws ContentProviderException {
        // Applies the same match as haveNonLocalContents; a matching item's stream url is replaced
        // by the bare id, so a url ending in ?id=42 becomes "42".
        LocalProvider localProvider = LocalProvider.getInstance();
        Map<String, String> allSongs = localProvider.getSongs(mContext);
        // With no local songs nothing can match, so every item is left untouched.
        if (allSongs.size() == 0) {
            return;
        }
        for (MediaItem item : items) {
            String sourceUrl;
            String sourceId;
            boolean isGoodLocalContent = false;
            sourceUrl = item.getStreamUrl();
            if (sourceUrl != null) {
                sourceId = Uri.parse(sourceUrl).getQueryParameter("id");
                if (sourceId != null && allSongs.containsKey(sourceId)) {
                    String songTitle = allSongs.get(sourceId);
                    if (!TextUtils.isEmpty(songTitle) && songTitle.equals(item.getTitle())) {
                        isGoodLocalContent = true;
                        item.setStreamUrl(sourceId);
                    }
                }
            }
            // Only matched items get a new thumbnail: the id query parameter of the old thumbnail
            // url is appended to LocalProvider.sArtworkUri as a numeric path segment. A
            // non-numeric id makes Long.parseLong throw NumberFormatException, which ends the save
            // before the commit.
            if (isGoodLocalContent) {
                String thumbnailURLString;
                thumbnailURLString = item.getThumbnailUrl();
                if (thumbnailURLString != null) {
                    Uri uri = Uri.parse(thumbnailURLString);
                    String albumId = uri.getQueryParameter("id");
                    if (albumId != null) {
                        Uri turi = ContentUris.withAppendedId(LocalProvider.sArtworkUri,
                                Long.parseLong(albumId));
                        item.setThumbnailUrl(turi.toString());
                    }
                }
            }
        }
    }

    /**
     * Check if the given playlist is saved or not.
     *
     * @param playlistName The name of the playlist
     * @return true if the playlist is saved, false if it is not saved.
     */
    public boolean playlistExists(String playlistName) {
        // Matching is exact and case-sensitive, using List.contains over all stored names.
        List<String> playlistsList = getPlaylists();
        if (playlistsList.contains(playlistName)) {
            return true;
        }
        return false;
    }

    /**
     * Get the saved playlist whose name is given
     *
     * @param playlistName The name of the playlist
     * @return A list of MediaItem of the saved playlist. Return null if the playlist doesn't exist.
     */
    public List<MediaItem> getPlaylist(String playlistName) {
        // Returns null both when no playlist has the name and when the playlist has no item rows,
        // so callers cannot tell an empty saved playlist from a missing one.
        List<MediaItem> ret = null;

        String where = PlaylistDatabase.PLAYLIST_NAME + " = ?";
        String[] selectionArgs = new String[] {playlistName};
        Cursor queryCursor = mSQLDatabase.query(PlaylistDatabase.PLAYLIST_TABLE,
                mPlaylistColumns, where, selectionArgs, null, null, null);
        if (queryCursor == null) {
            return ret;
        }

        if (queryCursor.moveToFirst() == false) {
            queryCursor.close();
            return ret;
        }

        if (queryCursor.getCount() == 0) {
            queryCursor.close();
            return ret;
        }

        int playlistIDColumn = queryCursor.getColumnIndex(PlaylistDatabase.PLAYLIST_ID);
        // The first row with this name supplies the id, as in deletePlaylist.
        long playlistID = queryCursor.getLong(playlistIDColumn);

        queryCursor.close();

        // Items are selected by the link column and come back in query order, with no ordering
        // clause.
        queryCursor = mSQLDatabase.query(PlaylistDatabase.ITEM_TABLE,
                mMediaItemColumns, PlaylistDatabase.ITEM_PLAYLIST_ID + " = ?",
                new String[] {String.valueOf(playlistID)}, null, null, null);
        if (queryCursor == null) {
            return ret;
        }

        if (queryCursor.moveToFirst() == false) {
            queryCursor.close();
            return ret;
        }

        ret = new ArrayList<MediaItem>();
        do {
            MediaItem item = new MediaItem();
            // Each string column is copied only when it is not null, so MediaItem keeps its own
            // value for any column stored as null.
            if (queryCursor.getString(1) != null) {
                item.setTitle(queryCursor.getString(1));
            }
            if (queryCursor.getString(2) != null) {
                item.setSubTitle(queryCursor.getString(2));
            }
            if (queryCursor.getString(3) != null) {
                item.setArtist(queryCursor.getString(3));
            }
            if (queryCursor.getString(4) != null) {
                item.setAlbum(queryCursor.getString(4));
            }
            if (queryCursor.getString(5) != null) {
                item.setGenre(queryCursor.getString(5));
            }
            if (queryCursor.getString(6) != null) {
                item.setCountry(queryCursor.getString(6));
            }
            if (queryCursor.getString(7) != null) {
                item.setDescription(queryCursor.getString(7));
            }
            if (queryCursor.getString(8) != null) {
                item.setContentSource(queryCursor.getString(8));
            }
            // Duration is read as an int with no null check, unlike the string columns around it.
            item.setDuration(queryCursor.getInt(9));
            if (queryCursor.getString(10) != null) {
               item.setStreamUrl(queryCursor.getString(10));
            }
            if (queryCursor.getString(11) != null) {
                item.setThumbnailUrl(queryCursor.getString(11));
            }
            if (queryCursor.getString(12) != null) {
                item.setChannel(queryCursor.getString(12));
            }
            if (queryCursor.getString(13) != null) {
                item.setUserData(queryCursor.getString(13));
            }
            if (queryCursor.getString(14) != null) {
                item.setMediumDescription("realtime",
                        queryCursor.getString(14));
            }
            if (queryCursor.getString(15) != null) {
                item.setMediumDescription("mimetype",
                        queryCursor.getString(15));
            }
            if (queryCursor.getString(16) != null) {
                item.setMediumDescription("all",
                        queryCursor.getString(16));
            }

            ret.add(item);
        } while (queryCursor.moveToNext() != false);

        queryCursor.close();

        return ret;
    }

    /**
     * A class to handle the database actions
     *
     */
    private class PlaylistDatabase extends SQLiteOpenHelper {

        /**
         * Android creates playlist.db on first open and calls onUpgrade when the stored version is
         * lower than DATABASE_VERSION.
         */
        private static final String DATABASE_NAME = "playlist.db";
        private static final int DATABASE_VERSION = 1;

        // Playlist table
        private static final String PLAYLIST_TABLE = "playlists";
        // Columns of playlist table
        private static final String PLAYLIST_NAME = "_playlist_name";
        /**
         * Primary key of a playlist row; item rows refer to it through ITEM_PLAYLIST_ID.
         */
        private static final String PLAYLIST_ID = "_id";

        // Items table
        private static final String ITEM_TABLE = "items";
        // Columns of items table
        private static final String ITEM_ID = "_id";
        private static final String ITEM_TITLE = "_title";
        private static final String ITEM_SUBTITLE = "_subtitle";
        private static final String ITEM_ARTIST = "_artist";
        private static final String ITEM_ALBUM = "_album";
        private static final String ITEM_GENRE = "_genre";
        private static final String ITEM_COUNTRY = "_country";
        private static final String ITEM_DESCRIPTION = "_description";
        private static final String ITEM_CONTENT_SOURCE = "_content_source";
        private static final String ITEM_DURATION = "_duration";
        private static final String ITEM_URL = "_url";
        private static final String ITEM_THUMBNAIL = "_thumbnail";
        private static final String ITEM_CHANNEL = "_channel";
        private static final String ITEM_USER_DATA = "_user_data";
        private static final String ITEM_REAL_TIME = "_realtime";
        private static final String ITEM_MIME_TYPE = "_mimetype";
        private static final String ITEM_ALL = "_all";
        /**
         * A plain integer column with no foreign key; deletePlaylist keeps the two tables
         * consistent by deleting a playlist's items itself.
         */
        private static final String ITEM_PLAYLIST_ID = "_playlist_id";

        /**
         * The name column is NOT NULL but not unique, so several rows may share a name.
         */
        private static final String SQL_CREATE_PLAYLISTS_TABLE =
                "CREATE TABLE " + PLAYLIST_TABLE + "("
                        + PLAYLIST_ID
                        + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + PLAYLIST_NAME + " TEXT NOT NULL "
                        + ");";

        /**
         * Every item field besides the two ids is nullable TEXT, except duration, which is
         * INTEGER.
         */
        private static final String SQL_CREATE_ITEMS_TABLE =
                "CREATE TABLE " + ITEM_TABLE + "("
                        + ITEM_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + ITEM_TITLE + " TEXT , "
                        + ITEM_SUBTITLE + " TEXT , "
                        + ITEM_ARTIST + " TEXT , "
                        + ITEM_ALBUM + " TEXT , "
                        + ITEM_GENRE + " TEXT , "
                        + ITEM_COUNTRY + " TEXT , "
                        + ITEM_DESCRIPTION + " TEXT , "
                        + ITEM_CONTENT_SOURCE + " TEXT , "
                        + ITEM_DURATION + " INTEGER , "
                        + ITEM_URL + " TEXT , "
                        + ITEM_THUMBNAIL + " TEXT , "
                        + ITEM_CHANNEL + " TEXT , "
                        + ITEM_USER_DATA + " TEXT , "
                        + ITEM_REAL_TIME + " TEXT , "
                        + ITEM_MIME_TYPE + " TEXT , "
                        + ITEM_ALL + " TEXT , "
                        + ITEM_PLAYLIST_ID + " INTEGER "
                        + ");";

        public PlaylistDatabase(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        /**
         * Runs once when the database file is first created, making both tables.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(SQL_CREATE_PLAYLISTS_TABLE);
            db.execSQL(SQL_CREATE_ITEMS_TABLE);
        }

        /**
         * Runs when DATABASE_VERSION is raised above the version stored in the file, then rebuilds
         * both tables through onCreate.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + SQL_CREATE_PLAYLISTS_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + SQL_CREATE_ITEMS_TABLE);

            onCreate(db);
        }

    }
}
