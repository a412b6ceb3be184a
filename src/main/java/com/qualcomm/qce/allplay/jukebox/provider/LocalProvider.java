/*
 * Answers browse and search requests for audio, video and images on the device by turning a
 * request's content URI into Android MediaStore queries, and the resulting rows into ContentList
 * results. getContent and searchContent pick a media type from the URI path, and the get*Content
 * methods pick a query from its last segment. Each category query (artists, albums, genres,
 * playlists, composers, genre members) returns groups whose child requests carry a narrower URI,
 * and the chain ends in a URI ending in "media", which doAudioSongQuery decodes segment by segment
 * into a selection. The only instance state is the lazily loaded label for unnamed genres, which
 * getContent sets. Every audio query needs READ_EXTERNAL_STORAGE on API 23 and later.
 */
package com.qualcomm.qce.allplay.jukebox.provider;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Audio.Genres;
import android.provider.MediaStore.Audio.Media;
import android.provider.MediaStore.Audio.PlaylistsColumns;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Video;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import com.qualcomm.qce.allplay.controllersdk.MediaItem;
import com.qualcomm.qce.allplay.jukebox.R;
import com.qualcomm.qce.allplay.jukebox.exception.ContentProviderException;
import com.qualcomm.qce.allplay.jukebox.manager.WebServerManager;
import com.qualcomm.qce.allplay.jukebox.model.ContentList;
import com.qualcomm.qce.allplay.jukebox.model.DataList;
import com.qualcomm.qce.allplay.jukebox.model.IContentAction;
import com.qualcomm.qce.allplay.jukebox.model.IContentModel;
import com.qualcomm.qce.allplay.jukebox.model.LocalMediaItem;
import com.qualcomm.qce.allplay.jukebox.model.LocalMediaSearchRequest;
import com.qualcomm.qce.allplay.jukebox.model.MediaGroup;
import com.qualcomm.qce.allplay.jukebox.utils.MimeType;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 *
 * Class responsible to provide connection to local providers and get provider's content handles
 *
 */

public class LocalProvider implements ILocalProvider {
    private static final String TAG = "LocalProvider";

    /**
     * Scheme prefix shared by the artwork and thumbnail URIs below; the thumbnail base is then
     * suffixed with "/video" or "/image".
     */
    public static final String sLocalContentProto = "content://";
    public static final String sLocalArtworkUrl = sLocalContentProto + "media/external/audio/albumart";
    public static final String sLocalThumbUrl = sLocalContentProto + "thumbnail";

    /**
     * Label from R.string.browsing_unknow, read by the first getContent call that finds it null;
     * searchContent never sets it, so it stays null until getContent has run once.
     */
    private String mUnknowGenre;

    public static final Uri sArtworkUri = Uri.parse(sLocalArtworkUrl);
    /**
     * Video and image thumbnails are addressed by appending the MediaStore row id to these, in
     * doAllVideosQuery and doAllPhotosQuery.
     */
    public static final Uri sVideoThumbUri = Uri.parse(sLocalThumbUrl + "/video");
    public static final Uri sImageThumbUri = Uri.parse(sLocalThumbUrl + "/image");

    /**
     * Set once by getInstance and returned to every later caller.
     */
    private static LocalProvider instance;

    /**
     * Locking object to be used only in sync blocks
     */
    private static Object synchObject = new Object();

    /**
     * Creates a single instance otherwise returns the previously instantiated
     * object, singleton gang!
     */
    public static LocalProvider getInstance() {
        // The unlocked null test skips locking once the instance exists; the second test inside
        // the block stops two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (synchObject) {
                if (instance == null) {
                    instance = new LocalProvider();
                }
            }
        }
        return instance;
    }

    /**
     * Browses without a search filter. The request's q string is parsed as a URI, and its path
     * picks the media type by substring, tested in the order audio, video, images, so a path
     * containing "audio" goes to audio even if it also holds another of the words. groupBy and
     * orderBy travel unchanged to the chosen query. Any other path, or a request that is not a
     * LocalMediaSearchRequest, raises ContentProviderException.
     */
    @Override
    public IContentModel getContent(final Context ctx, final IContentAction contentAction, final IContentModel listToAppend) throws ContentProviderException {
        Log.v(TAG, "getContent(final IContentAction contentAction, final IContentModel listToAppend)");
        if (!(contentAction instanceof LocalMediaSearchRequest)) {
            throw new ContentProviderException("contentAction not a LocalMediaSearchRequest!");
        }
        LocalMediaSearchRequest request = (LocalMediaSearchRequest) contentAction;
        // Extract group by and sort by from query
        String groupBy = request.getGroupBy();
        String orderBy = request.getSortBy();
        Uri q = Uri.parse(request.getQ());
        ContentList cl = null;
        // Loaded here because a Context is needed to read resources; doAudioGenreQuery reads this
        // field when labelling a genre.
        if (mUnknowGenre == null) {
            mUnknowGenre = ctx.getString(R.string.browsing_unknow);
        }
        if (q.getPath().contains("audio")) {
            cl = getAudioContent(ctx, q, groupBy, orderBy, null);
        } else if (q.getPath().contains("video")) {
            cl = getVideoContent(ctx.getContentResolver(), q, groupBy, orderBy, null);
        } else if (q.getPath().contains("images")) {
            cl = getPhotoContent(ctx.getContentResolver(), q, groupBy, orderBy, null);
        } else {
            throw new ContentProviderException("Media type not supported: " + q);
        }
        return  cl;
    }

    /**
     * Builds the streaming URL for an audio row. id must be a decimal long, or Long.parseLong
     * throws NumberFormatException, and the host is the given address string with ":9998"
     * appended.
     */
    public String getAudioUriString(String ipAddress, String id) {
        String audioUri = WebServerManager.buildStreamUrl("audio",
                Long.parseLong(id), ipAddress + ":9998").toString();
        return audioUri;
    }

    /**
     * Same construction as getAudioUriString, with the "albumart" kind in place of "audio"; id
     * must likewise parse as a long.
     */
    public String getThumbnailUriString(String ipAddress, String id) {
        String thumbnailUri = WebServerManager.buildStreamUrl("albumart",
                Long.parseLong(id), ipAddress + ":9998").toString();
        return thumbnailUri;
    }

    @SuppressLint("InlinedApi")
    private ContentList getAudioContent(Context ctx, Uri q, String groupBy, String orderBy,
            String searchText) throws ContentProviderException {
        ContentResolver cr = ctx.getContentResolver();
        Log.v(TAG, "getAudioContent(final ContentResolver cr, final String groupBy, final String orderBy, boolean isGroupResult)");

        ContentList cl = null;
        if (q.getLastPathSegment().contains("artists")) {
            cl = doAudioArtistQuery(ctx, cr, q, groupBy, orderBy, searchText);
        } else if (q.getLastPathSegment().contains("albums")) {
            cl = doAudioAlbumQuery(ctx, cr, q, groupBy, orderBy, searchText);
        } else if (q.getLastPathSegment().contains("genres")) {
            cl = doAudioGenreQuery(ctx, cr, q, groupBy, orderBy, searchText);
        } else if (q.getLastPathSegment().contains("playlists")) {
            cl = doAudioPlaylistQuery(ctx, cr, q, groupBy, orderBy, searchText);
        } else if (q.getLastPathSegment().contains("composers")) {
            cl = doAudioComposerQuery(ctx, cr, q, groupBy, orderBy, searchText);
        } else if (q.getLastPathSegment().contains("members")) {
            cl = doAudioMembersQuery(ctx, cr, q, groupBy, orderBy, searchText);
        } else if (q.getLastPathSegment().contains("media")) {
            cl = doAudioSongQuery(ctx, q, orderBy, searchText);
        } else {
            throw new ContentProviderException("Invalid parameter q: " + q);
        }
        return cl;
    }

    /**
     * Maps each external audio row id, as a decimal string, to its title, over all audio with no
     * music filter or sort. An empty map stands for no permission, a null cursor or no rows alike,
     * so callers cannot tell these cases apart.
     */
    @SuppressLint("InlinedApi")
    public Map<String, String> getSongs(Context ctx) {
        Map<String, String> idToSongMap = new HashMap<>();
        // Runtime permission checks exist only from API 23 (M); below that the expression
        // short-circuits to true.
        boolean hasPermission = Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                ContextCompat.checkSelfPermission(ctx, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
        if (!hasPermission) {
            return idToSongMap;
        }
        ContentResolver cr = ctx.getContentResolver();
        Uri uri = Audio.Media.EXTERNAL_CONTENT_URI;
        String[] projections = {
                BaseColumns._ID,
                Audio.AudioColumns.TITLE
        };
        // A null cursor yields the empty map here, whereas the browse queries throw for it.
        final Cursor cursor = cr.query(uri, projections, null, null, null);
        if (cursor == null) {
            return idToSongMap;
        }
        // moveToFirst also positions the cursor for the do-while, which reads the current row
        // before advancing.
        boolean isEmpty = !cursor.moveToFirst();
        if (isEmpty) {
            cursor.close();
            return idToSongMap;
        }
        try {
            do {
                int idColumnIndex = cursor.getColumnIndex(Audio.AudioColumns._ID);
                int titleColumnIndex = cursor.getColumnIndex(Audio.AudioColumns.TITLE);
                String id = String.valueOf(cursor.getLong(idColumnIndex));
                String titleName = cursor.getString(titleColumnIndex);
                if (!TextUtils.isEmpty(id)) {
                    idToSongMap.put(id, titleName);
                }
            } while (cursor.moveToNext());
        } finally {
            cursor.close();
        }
        return idToSongMap;
    }

    /**
     * Lists playable tracks for a URI ending in "media" by walking its path segments. A keyword
     * segment (albums, artists, playlists, genres, composers, or members after genres) arms
     * idExpected, and the next segment is read as that keyword's value, which either narrows the
     * selection or swaps the queried URI. Only rows with IS_MUSIC=1 are returned. It throws
     * ContentProviderException with code 2 without storage permission and code 1 for a null
     * cursor, and returns an empty list when there are no rows.
     */
    @SuppressLint("InlinedApi")
    private ContentList doAudioSongQuery(Context ctx, Uri q, String orderBy, String searchText) throws ContentProviderException {
        Log.v(TAG, "doAudioSongQuery(final IContentAction contentAction, final IContentModel listToAppend)");

        boolean hasPermission = Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                ContextCompat.checkSelfPermission(ctx, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
        if (!hasPermission) {
            throw new ContentProviderException(2,
                    "Query for Android Media failed!! READ_EXTERNAL_STORAGE not granted!");
        }

        ContentResolver cr = ctx.getContentResolver();

        Uri uri = Audio.Media.EXTERNAL_CONTENT_URI;

        String[] projections = {
                BaseColumns._ID,
                Audio.AudioColumns.DISPLAY_NAME,
                Audio.AudioColumns.TITLE,
                Audio.AudioColumns.ARTIST,
                Audio.AudioColumns.ALBUM,
                Audio.AudioColumns.ALBUM_ID,
                Audio.AudioColumns.DURATION
        };

        // Every later condition is joined with " AND ", so this base term keeps the selection well
        // formed whatever the path adds.
        StringBuilder where = new StringBuilder();
        where.append(Audio.Media.IS_MUSIC).append("=1 ");
        // Default ordering, used only when the request supplies no sort.
        StringBuilder sortBy = new StringBuilder();
        sortBy.append(Audio.AudioColumns.ARTIST).append(", ").append(Audio.AudioColumns.ALBUM).append(", ").append(Audio.AudioColumns.TRACK);

        // Flags recording which keyword the walk last saw. isPlaylistAudio outlives the reset
        // below because it later switches the projection and the id column.
        boolean idExpected = false;
        boolean isPlaylist = false;
        boolean isAlbum = false;
        boolean isArtist = false;
        boolean isPlaylistAudio = false;
        boolean isGenre = false;
        boolean isComposer = false;
        boolean isMember = false;
        String composer = null;
        for (String pathPart : q.getPathSegments()) {
            if ("albums".equals(pathPart)) {
                isAlbum = true;
                idExpected = true;
            } else if ("artists".equals(pathPart)) {
                isArtist = true;
                idExpected = true;
            } else if ("playlists".equals(pathPart)) {
                idExpected = true;
                isPlaylist = true;
                isPlaylistAudio = true;
            } else if ("genres".equals(pathPart)) {
                isGenre = true;
                idExpected = true;
            } else if ("members".equals(pathPart) && isGenre) {
                idExpected = true;
                isMember = true;
            } else if ("composers".equals(pathPart)) {
                isComposer = true;
                idExpected = true;
            } else if (idExpected) {
                // "media" in value position adds no filter but still clears the flags below.
                if (!"media".equals(pathPart)) {
                    if (isPlaylist) {
                        // A playlist id replaces the queried table with that playlist's members
                        // table; the IS_MUSIC filter is still applied to it.
                        uri = MediaStore.Audio.Playlists.Members.getContentUri("external", Long.parseLong(pathPart));
                    } else if (isMember) {
                        where.append(" AND ").append(Audio.AudioColumns.ALBUM_ID).append("=").append(Long.parseLong(pathPart));
                    } else if (isGenre) {
                        uri = Audio.Genres.Members.getContentUri("external", Long.parseLong(pathPart));
                        idExpected = false;
                        continue;
                    } else if (isComposer) {
                        where.append(" AND ").append(Media.COMPOSER).append("=?");
                        // The composer name is bound through the ? placeholder rather than written
                        // into the SQL, so names with quotes work. Numeric ids in the other
                        // branches go through Long.parseLong, which throws NumberFormatException
                        // for a non-numeric segment.
                        composer = pathPart;
                    } else {
                        if (isAlbum) {
                            where.append(" AND ").append(Audio.AudioColumns.ALBUM_ID).append("=").append(Long.parseLong(pathPart));
                        } else if (isArtist) {
                            where.append(" AND ").append(Audio.AudioColumns.ARTIST_ID).append("=").append(Long.parseLong(pathPart));
                        }
                    }
                }
                // Clearing the flags makes the next segment be read as a new keyword, so one path
                // can chain several filters.
                idExpected = false;
                isPlaylist = false;
                isGenre = false;
                isComposer = false;
                isAlbum = false;
                isArtist = false;
            }
        }

        // Without a search or a composer the args array is empty, not null, and the selection has
        // no placeholders.
        String[] whereArgs = composer == null ? new String[0] : new String[] {composer};
        // The search term is appended after any composer argument, matching the order of the ?
        // placeholders in the selection; for composer Bach and search text "air" the args become
        // [Bach, %air%].
        if (searchText != null) {
            where.append(" AND ").append(Audio.AudioColumns.TITLE).append(" like ?");
            whereArgs = Arrays.copyOf(whereArgs, whereArgs.length + 1);
            whereArgs[whereArgs.length - 1] = "%" + searchText + "%";
        }

        ContentList cl = new ContentList();

        final Cursor cursor;
        String id_column = Audio.AudioColumns._ID;
        // Playlist member rows carry their own _ID, so the audio file's id is taken from AUDIO_ID
        // instead; the stream id set below then names the track, not the playlist entry.
        if (isPlaylistAudio) {
            projections = new String[] {
                    BaseColumns._ID,
                    Audio.AudioColumns.DISPLAY_NAME,
                    Audio.AudioColumns.TITLE,
                    Audio.AudioColumns.ARTIST,
                    Audio.AudioColumns.ALBUM,
                    Audio.AudioColumns.ALBUM_ID,
                    Audio.AudioColumns.DURATION,
                    Audio.Playlists.Members.AUDIO_ID
            };
            id_column = Audio.Playlists.Members.AUDIO_ID;
        }
        String sort = null;
        // An empty orderBy counts as absent and falls back to artist, album, track.
        if (orderBy != null && !"".equals(orderBy)) {
            sort = orderBy;
        } else {
            sort = sortBy.toString();
        }
        // uri is the external audio table unless a playlist or genre id swapped it during the walk
        // above.
        cursor = cr.query(uri, projections, where.toString(), whereArgs, sort);
        if (cursor == null) {
            throw new ContentProviderException(1,
                    "Query for Android Media failed!! Cursor is null");
        }
        try {
            boolean isEmpty = !cursor.moveToFirst();
            // An empty result is a normal outcome and returns the empty ContentList, while a null
            // cursor above is treated as failure.
            if (isEmpty) {
                Log.i(TAG, "No Android Media found!");
                return cl;
            }
            DataList dl = cl.getDataList();
            // getColumnIndex returns -1 for a missing column; only the title index is guarded, and
            // the other columns all come from the projection.
            final int idColumn = cursor.getColumnIndex(id_column);
            final int nameColumn = cursor.getColumnIndex(Audio.AudioColumns.DISPLAY_NAME);
            final int titleColumn = cursor.getColumnIndex(Audio.AudioColumns.TITLE);
            final int artistColumn = cursor.getColumnIndex(Audio.AudioColumns.ARTIST);
            final int albumColumn = cursor.getColumnIndex(Audio.AudioColumns.ALBUM);
            final int albumArtColumn = cursor.getColumnIndex(Audio.AudioColumns.ALBUM_ID);
            final int durationColumn = cursor.getColumnIndex(Audio.AudioColumns.DURATION);
            do {
                String titleName = null;
                String fileName = cursor.getString(nameColumn);
                if (titleColumn != -1) {
                    titleName = cursor.getString(titleColumn);
                }
                LocalMediaItem newItem = new LocalMediaItem();
                MediaItem mediaItem = newItem.getMediaItem();
                // The stream URL field holds only the numeric audio id, the same form that
                // getAudioUriString accepts.
                mediaItem.setStreamUrl(String.valueOf(cursor.getLong(idColumn)));
                // TITLE wins when present; a null title or a missing column falls back to the
                // file's display name.
                mediaItem.setTitle(titleName == null ? fileName : titleName);
                mediaItem.setAlbum(cursor.getString(albumColumn));
                mediaItem.setArtist(cursor.getString(artistColumn));
                // The duration passes through a string into Integer.parseInt, which throws
                // NumberFormatException for a value outside int range.
                String duration = String.valueOf(cursor.getLong(durationColumn));
                mediaItem.setDuration(Integer.parseInt(duration));
                // Art is keyed by album id, so every track of one album shares one thumbnail URI.
                String artUriString = ContentUris.withAppendedId(sArtworkUri, cursor.getLong(albumArtColumn)).toString();
                mediaItem.setThumbnailUrl(artUriString);
                mediaItem.setUserData("local");
                // Whether the format is playable is guessed from the display name, not from a
                // stored MIME type.
                boolean mimeType = MimeType.guessSupportedFormatFromName(fileName);
                newItem.setSupportedFormat(mimeType);
                dl.addItem(newItem);
            } while (cursor.moveToNext());
        } finally {
            cursor.close();
        }
        return cl;
    }

    /**
     * Lists the distinct non-empty composers over all external audio, one group per name, ignoring
     * q's table. With search text "ba", the selection reads: composer like ? AND 1=1) GROUP BY
     * (composer, with args [%ba%]. Without search text, it starts directly at 1=1.
     */
    @SuppressLint("InlinedApi")
    private ContentList doAudioComposerQuery(final Context ctx, final ContentResolver cr, final Uri q, final String groupBy,
            final String sortBy, final String searchText) throws ContentProviderException {
        Log.v(TAG, "doAudioComposerQuery(final IContentAction contentAction, final IContentModel listToAppend)");

        boolean hasPermission = Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                ContextCompat.checkSelfPermission(ctx, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
        if (!hasPermission) {
            throw new ContentProviderException(2,
                    "Query for Android Media failed!! READ_EXTERNAL_STORAGE not granted!");
        }

        String[] projections = {
                BaseColumns._ID,
                Media.COMPOSER
        };

        ContentList cl = new ContentList();
        StringBuffer where = new StringBuffer();
        String[] whereArgs = new String[0];
        if (searchText != null) {
            where.append(Media.COMPOSER).append(" like ? AND ");
            whereArgs = new String[] {"%" + searchText + "%"};
        }
        // Closes the selection's parenthesis early to inject a GROUP BY clause
        where.append("1=1) GROUP BY (").append(Media.COMPOSER);
        // Sorting by COMPOSER follows the injected GROUP BY, giving one row per composer in name
        // order.
        final Cursor cursor = cr.query(Audio.Media.EXTERNAL_CONTENT_URI ,
        projections, where.toString(), whereArgs, Media.COMPOSER);
        if (cursor == null) {
            throw new ContentProviderException(1,
                    "Query for Android Media failed!! Cursor is null");
        }
        try {
            boolean isEmpty = !cursor.moveToFirst();
            if (isEmpty) {
                Log.i(TAG, "No Android Media found!");
                return cl;
            }
            DataList dl = cl.getDataList();
            final int idColumn = cursor.getColumnIndex(Media._ID);
            final int titleColumn = cursor.getColumnIndex(Media.COMPOSER);
            do {
                String thisTitle = cursor.getString(titleColumn);
                // continue inside a do-while jumps to the moveToNext condition, so rows without a
                // name are skipped rather than ending the loop; the same holds in the other group
                // queries.
                if ((null == thisTitle) || (0 == thisTitle.length())) {
                    continue;
                }
                // Uri.withAppendedPath encodes the name as one segment, so names with slashes or
                // spaces stay a single segment that doAudioSongQuery reads back decoded as the
                // composer value.
                LocalMediaSearchRequest albumQueryRequest = new LocalMediaSearchRequest();
                // Appending the composer's name and "media" makes the child request end in "media",
                // which getAudioContent routes to the song query.
                albumQueryRequest.setQ(Uri.withAppendedPath(Uri.withAppendedPath(q, thisTitle), "media").toString());
                albumQueryRequest.setGroupBy(groupBy);
                albumQueryRequest.setSortBy(sortBy);

                // The name is passed for both text arguments and 0 for the numeric one.
                MediaGroup mediaGroup = new MediaGroup(groupBy, thisTitle,
                        thisTitle, 0, albumQueryRequest);
                dl.addGroup(mediaGroup);
            } while (cursor.moveToNext());
        } finally {
            cursor.close();
        }
        return cl;
    }

    @SuppressLint("InlinedApi")
    private ContentList doAudioArtistQuery(final Context ctx, final ContentResolver cr, final Uri q, final String groupBy, final String orderBy, final String searchText) throws ContentProviderException {
        Log.v(TAG, "doAudioSongQuery(final IContentAction contentAction, final IContentModel listToAppend)");

        boolean hasPermission = Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                ContextCompat.checkSelfPermission(ctx, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
        if (!hasPermission) {
            throw new ContentProviderException(2,
                    "Query for Android Media failed!! READ_EXTERNAL_STORAGE not granted!");
        }

        String[] projections = {
                BaseColumns._ID,
                Audio.AudioColumns.ARTIST
        };

        ContentList cl = new ContentList();
        StringBuffer where = new StringBuffer();
        String[] whereArgs = new String[0];
        // Without search text the selection is the empty string and the args array is empty, so no
        // filter is applied.
        if (searchText != null) {
            where.append(Audio.AudioColumns.ARTIST).append(" like ?");
            whereArgs = new String[] {"%" + searchText + "%"};
        }
        final Cursor cursor = cr.query(
        q, projections, where.toString(), whereArgs, Audio.ArtistColumns.ARTIST_KEY);
        if (cursor == null) {
            throw new ContentProviderException(1,
                    "Query for Android Media failed!! Cursor is null");
        }
        try {
            boolean isEmpty = !cursor.moveToFirst();
            if (isEmpty) {
                Log.i(TAG, "No Android Media found!");
                return cl;
            }
            DataList dl = cl.getDataList();
            final int idColumn = cursor.getColumnIndex(Audio.Artists._ID);
            final int titleColumn = cursor.getColumnIndex(Audio.AlbumColumns.ARTIST);
            do {
                String thisTitle = cursor.getString(titleColumn);
                if ((null == thisTitle) || (0 == thisTitle.length())) {
                    continue;
                }
                LocalMediaSearchRequest albumQueryRequest = new LocalMediaSearchRequest();
                albumQueryRequest.setQ(Audio.Artists.Albums.getContentUri("external",
                        cursor.getLong(idColumn)).toString());
                albumQueryRequest.setGroupBy(groupBy);
                albumQueryRequest.setSortBy(orderBy);

                MediaGroup mediaGroup = new MediaGroup(groupBy, thisTitle,
                        thisTitle, 0, albumQueryRequest);
                dl.addGroup(mediaGroup);
            } while (cursor.moveToNext());
        } finally {
            cursor.close();
        }
        return cl;
    }

    /**
     * Lists albums of the table in q, which is either the full albums table or one artist's
     * albums, sorted by ALBUM_KEY. The child URI appends the album id and "media" to q itself, so
     * the artist context stays in the path. For example, .../artists/3/albums plus album 7 gives
     * .../artists/3/albums/7/media, which doAudioSongQuery filters by both ids.
     */
    @SuppressLint("InlinedApi")
    private ContentList doAudioAlbumQuery(Context ctx, ContentResolver cr, Uri q, String groupBy, String sortBy, String searchText) throws ContentProviderException {
        Log.v(TAG, "doAudioAlbumQuery(final IContentAction contentAction, final IContentModel listToAppend)");

        boolean hasPermission = Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                ContextCompat.checkSelfPermission(ctx, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
        if (!hasPermission) {
            throw new ContentProviderException(2,
                    "Query for Android Media failed!! READ_EXTERNAL_STORAGE not granted!");
        }

        String[] projections = {
                BaseColumns._ID,
                Audio.AudioColumns.ALBUM
        };

        ContentList cl = new ContentList();
        StringBuffer where = new StringBuffer();
        String[] whereArgs = new String[0];
        if (searchText != null) {
            where.append(Audio.AudioColumns.ALBUM).append(" like ?");
            whereArgs = new String[] {"%" + searchText + "%"};
        }
        final Cursor cursor = cr.query(
        		q, projections, where.toString(), whereArgs, Audio.AudioColumns.ALBUM_KEY);
        if (cursor == null) {
            throw new ContentProviderException(1,
                    "Query for Android Media failed!! Cursor is null");
        }
        try {
            boolean isEmpty = !cursor.moveToFirst();
            if (isEmpty) {
                Log.i(TAG, "No Android Media found!");
                return cl;
            }
            DataList dl = cl.getDataList();
            final int idColumn = cursor.getColumnIndex(Audio.Albums._ID);
            final int titleColumn = cursor.getColumnIndex(Audio.AlbumColumns.ALBUM);
            do {
                String thisTitle = cursor.getString(titleColumn);
                if ((null == thisTitle) || (0 == thisTitle.length())) {
                    continue;
                }
                LocalMediaSearchRequest albumQueryRequest = new LocalMediaSearchRequest();
                albumQueryRequest.setQ(Uri.withAppendedPath(ContentUris.withAppendedId(q, cursor.getLong(idColumn)), "media").toString());
                albumQueryRequest.setGroupBy(groupBy);
                albumQueryRequest.setSortBy(sortBy);

                MediaGroup mediaGroup = new MediaGroup(groupBy, thisTitle,
                        thisTitle, 0, albumQueryRequest);
                dl.addGroup(mediaGroup);
            } while (cursor.moveToNext());
        } finally {
            cursor.close();
        }
        return cl;
    }

    /**
     * Lists named playlists from q, sorted by name. Each child URI is q plus the playlist id and
     * "media", such as .../audio/playlists/12/media, which doAudioSongQuery reads by swapping in
     * playlist 12's members table.
     */
    @SuppressLint("InlinedApi")
    private ContentList doAudioPlaylistQuery(Context ctx, ContentResolver cr, Uri q, String groupBy, String sortBy, String searchText) throws ContentProviderException {
        Log.v(TAG, "doAudioPlaylistQuery(final IContentAction contentAction, final IContentModel listToAppend)");
        
        boolean hasPermission = Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                ContextCompat.checkSelfPermission(ctx, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
        if (!hasPermission) {
            throw new ContentProviderException(2,
                    "Query for Android Media failed!! READ_EXTERNAL_STORAGE not granted!");
        }

        String[] projections = {
                BaseColumns._ID,
                PlaylistsColumns.NAME
        };

        ContentList cl = new ContentList();
        StringBuffer where = new StringBuffer();
        String[] whereArgs = new String[0];
        if (searchText != null) {
            where.append(PlaylistsColumns.NAME).append(" like ?");
            whereArgs = new String[] {"%" + searchText + "%"};
        }
        final Cursor cursor = cr.query(
        q, projections, where.toString(), whereArgs, PlaylistsColumns.NAME);
        if (cursor == null) {
            throw new ContentProviderException(1,
                    "Query for Android Media failed!! Cursor is null");
        }
        try {
            boolean isEmpty = !cursor.moveToFirst();
            if (isEmpty) {
                Log.i(TAG, "No Android Media found!");
                return cl;
            }
            DataList dl = cl.getDataList();
            final int idColumn = cursor.getColumnIndex(Audio.Playlists._ID);
            final int titleColumn = cursor.getColumnIndex(PlaylistsColumns.NAME);
            do {
                String thisTitle = cursor.getString(titleColumn);
                if ((null == thisTitle) || (0 == thisTitle.length())) {
                    continue;
                }
                LocalMediaSearchRequest albumQueryRequest = new LocalMediaSearchRequest();
                albumQueryRequest.setQ(Uri.withAppendedPath(ContentUris.withAppendedId(q, cursor.getLong(idColumn)), "media").toString());
                albumQueryRequest.setGroupBy(groupBy);
                albumQueryRequest.setSortBy(sortBy);

                // Create group
                MediaGroup mediaGroup = new MediaGroup(groupBy, thisTitle,
                        thisTitle, 0, albumQueryRequest);

                dl.addGroup(mediaGroup);
            } while (cursor.moveToNext());
        } finally {
            cursor.close();
        }
        return cl;
    }

    @SuppressLint("InlinedApi")
    private ContentList doAudioGenreQuery(final Context ctx, final ContentResolver cr, final Uri q, final String groupBy, final String sortBy, final String searchText) throws ContentProviderException {
        Log.v(TAG, "doAudioGenreQuery(final IContentAction contentAction, final IContentModel listToAppend)");

        boolean hasPermission = Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                ContextCompat.checkSelfPermission(ctx, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
        if (!hasPermission) {
            throw new ContentProviderException(2,
                    "Query for Android Media failed!! READ_EXTERNAL_STORAGE not granted!");
        }

        String[] projections = {
                BaseColumns._ID,
                Genres.NAME
        };

        ContentList cl = new ContentList();
        final Cursor cursor = cr.query(
        q, projections, null, null, Genres.NAME);
        if (cursor == null) {
            throw new ContentProviderException(1,
                    "Query for Android Media failed!! Cursor is null");
        }
        try {
            boolean isEmpty = !cursor.moveToFirst();
            if (isEmpty) {
                Log.i(TAG, "No Android Media found!");
                return cl;
            }
            DataList dl = cl.getDataList();
            final int idColumn = cursor.getColumnIndex(Audio.Genres._ID);
            final int titleColumn = cursor.getColumnIndex(Genres.NAME);
            do {
                String thisTitle = cursor.getString(titleColumn);
                if ((null == thisTitle) || (0 == thisTitle.length())) {
                    continue;
                }
                LocalMediaSearchRequest albumQueryRequest = new LocalMediaSearchRequest();
                // The child URI is built from the genre id alone, so it names the genre's members
                // table regardless of q.
                albumQueryRequest.setQ(Audio.Genres.Members.getContentUri("external", cursor.getLong(idColumn)).toString());
                albumQueryRequest.setGroupBy(groupBy);
                albumQueryRequest.setSortBy(sortBy);

                if (TextUtils.isEmpty(thisTitle)) {
                    thisTitle = mUnknowGenre;
                }
                // Create group
                MediaGroup mediaGroup = new MediaGroup(groupBy, thisTitle,
                        thisTitle, 0, albumQueryRequest);

                dl.addGroup(mediaGroup);
            } while (cursor.moveToNext());
        } finally {
            cursor.close();
        }
        return cl;
    }

    /**
     * Turns a genre's member tracks into album groups. Rows are read from the members table in q,
     * sorted by TITLE_KEY, and searchText is not applied. Each child URI appends the row's album
     * id and "media" to q, giving .../genres/4/members/9/media, which doAudioSongQuery narrows to
     * album 9 within genre 4.
     */
    @SuppressLint("InlinedApi")
    private ContentList doAudioMembersQuery(final Context ctx, final ContentResolver cr, final Uri q,
            final String groupBy, final String sortBy, final String searchText) throws
            ContentProviderException {
        Log.v(TAG, "doAudioMembersQuery(final IContentAction contentAction, final IContentModel " +
                "listToAppend)");
        boolean hasPermission = Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                ContextCompat.checkSelfPermission(ctx, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
        if (!hasPermission) {
            throw new ContentProviderException(2,
                    "Query for Android Media failed!! READ_EXTERNAL_STORAGE not granted!");
        }

        String[] projections = {
            BaseColumns._ID,
            Audio.AlbumColumns.ALBUM,
            Media.ALBUM_ID
        };
        ContentList cl = new ContentList();
        final Cursor cursor = cr.query(q, projections, null, null, Audio.Media.TITLE_KEY);
        if (cursor == null) {
            throw new ContentProviderException(1,
                    "Query for Android Media failed!! Cursor is null");
        }
        try {
            boolean isEmpty = !cursor.moveToFirst();
            if(isEmpty) {
                Log.i(TAG, "No Android Media found!");
                return cl;
            }
            DataList dl = cl.getDataList();
            final int idColumn = cursor.getColumnIndex(Audio.Media._ID);
            final int titleColumn = cursor.getColumnIndex(Audio.AlbumColumns.ALBUM);
            final int albumIdColumn = cursor.getColumnIndex(Media.ALBUM_ID);
            // Many tracks share an album, so only the first row seen for each album name becomes a
            // group. Matching is by name, not album id, so two albums with the same name collapse
            // into one group carrying the first one's id.
            Set<String> knownTitles = new HashSet<>();
            do {
                String thisTitle = cursor.getString(titleColumn);
                if ((null == thisTitle) || (0 == thisTitle.length())) {
                    continue;
                }

                LocalMediaSearchRequest albumQueryRequest = new LocalMediaSearchRequest();
                albumQueryRequest.setQ(Uri.withAppendedPath(ContentUris.withAppendedId(q,
                        cursor.getLong(albumIdColumn)), "media").toString());
                albumQueryRequest.setGroupBy(groupBy);
                albumQueryRequest.setSortBy(sortBy);

                MediaGroup mediaGroup = new MediaGroup(groupBy, thisTitle,
                        thisTitle, 0, albumQueryRequest);
                // The group is built for every row, but it is added only the first time its title
                // appears.
                if (!knownTitles.contains(thisTitle)) {
                    knownTitles.add(thisTitle);
                    dl.addGroup(mediaGroup);
                }
            }
            while(cursor.moveToNext());
        }
        finally {
            cursor.close();
        }
        return cl;
    }

    /*
     * Videos
     */

    private ContentList doAllVideosQuery(final ContentResolver cr, final Uri q, final String searchText) throws ContentProviderException {
        // Lists every external video, sorted by display name and ignoring q, keeping only files
        // whose name yields a MIME type. Unlike the audio queries there is no permission check,
        // and without search text the selection args are null rather than an empty array.
        Log.v(TAG, "doAllVideosQuery(final IContentAction contentAction, final IContentModel listToAppend)");

        Uri uri = Video.Media.EXTERNAL_CONTENT_URI;
        String[] projections = {
                BaseColumns._ID,
                Video.VideoColumns.DISPLAY_NAME,
                Video.VideoColumns.ARTIST,
                Video.VideoColumns.DURATION,
                Video.VideoColumns.SIZE
        };
        StringBuilder where = new StringBuilder();
        StringBuilder sortBy = new StringBuilder();
        sortBy.append(Video.VideoColumns.DISPLAY_NAME);
        String[] whereArgs = null;
        if (searchText != null) {
            where.append(Video.VideoColumns.DISPLAY_NAME).append(" like ?");
            whereArgs = new String[] {"%" + searchText + "%"};
        }
        ContentList cl = new ContentList();
        String id_column = Video.VideoColumns._ID;
        final Cursor cursor = cr.query(uri, projections, where.toString(), whereArgs, sortBy.toString());
        if (cursor == null) {
            throw new ContentProviderException(1,
                    "Query for Android Media failed!! Cursor is null");
        }
        try {
            boolean isEmpty = !cursor.moveToFirst();
            if (isEmpty) {
                Log.i(TAG, "No Android Media found!");
                return cl;
            }
            DataList dl = cl.getDataList();
            final int idColumn = cursor.getColumnIndex(id_column);
            final int nameColumn = cursor.getColumnIndex(Video.VideoColumns.DISPLAY_NAME);
            final int artistColumn = cursor.getColumnIndex(Video.VideoColumns.ARTIST);
            final int durationColumn = cursor.getColumnIndex(Video.VideoColumns.DURATION);
            final int sizeColumn = cursor.getColumnIndex(Video.VideoColumns.SIZE);
            do {
                String name = cursor.getString(nameColumn);
                String mime = MimeType.guessMimeTypeFromName(name);
                // A name that MimeType cannot classify drops the row entirely.
                if (mime != null) {
                    LocalMediaItem newItem = new LocalMediaItem();
                    MediaItem item = newItem.getMediaItem();
                    item.setTitle(name);
                    item.setArtist(cursor.getString(artistColumn));
                    // The long duration is narrowed by a cast, which wraps rather than throws for
                    // values beyond int range.
                    item.setDuration((int) cursor.getLong(durationColumn));
                    // The thumbnail is addressed by video id under the video thumbnail URI.
                    item.setThumbnailUrl(ContentUris.withAppendedId(sVideoThumbUri, cursor.getLong(idColumn)).toString());
                    dl.addItem(newItem);
                }
            } while (cursor.moveToNext());
        } finally {
            cursor.close();
        }
        return cl;
    }

    /**
     * Lists every external image, sorted by display name and ignoring q, for names with a known
     * MIME type. Each item gets a photo stream URL built from the row id with width 720 and height
     * 480 appended, the file size as a string, and a thumbnail under sImageThumbUri keyed by the
     * same id.
     */
    private ContentList doAllPhotosQuery(final ContentResolver cr, final Uri q, final String searchText) throws ContentProviderException {
        Log.v(TAG, "doAllPhotosQuery(final IContentAction contentAction, final IContentModel listToAppend)");

        Uri uri = Images.Media.EXTERNAL_CONTENT_URI;
        String[] projections = {
                BaseColumns._ID,
                Images.ImageColumns.DISPLAY_NAME,
                Images.ImageColumns.SIZE
        };
        StringBuilder where = new StringBuilder();
        StringBuilder sortBy = new StringBuilder();
        sortBy.append(Images.ImageColumns.DISPLAY_NAME);
        String[] whereArgs = null;
        if (searchText != null) {
            where.append(Images.ImageColumns.DISPLAY_NAME).append(" like ?");
            whereArgs = new String[] {"%" + searchText + "%"};
        }
        ContentList cl = new ContentList();
        String id_column = Images.ImageColumns._ID;
        final Cursor cursor = cr.query(uri, projections, where.toString(), whereArgs, sortBy.toString());
        if (cursor == null) {
            throw new ContentProviderException(1,
                    "Query for Android Media failed!! Cursor is null");
        }
        try {
            boolean isEmpty = !cursor.moveToFirst();
            if (isEmpty) {
                Log.i(TAG, "No Android Media found!");
                return cl;
            }
            DataList dl = cl.getDataList();
            final int idColumn = cursor.getColumnIndex(id_column);
            final int nameColumn = cursor.getColumnIndex(Images.ImageColumns.DISPLAY_NAME);
            final int sizeColumn = cursor.getColumnIndex(Images.ImageColumns.SIZE);
            do {
                String name = cursor.getString(nameColumn);
                String mime = MimeType.guessMimeTypeFromName(name);
                if (mime != null) {
                    LocalMediaItem newItem = new LocalMediaItem();
                    String uriToStream
                            = WebServerManager.buildStreamUrl("photo", cursor.getLong(idColumn), "127.0.0.1:80").toString();
                    newItem.setField("streamUrl", uriToStream + "&width=720&height=480");
                    newItem.setTitle(name);
                    // The title is set on both the wrapper and its MediaItem.
                    newItem.getMediaItem().setTitle(name);
                    newItem.setField("size", String.valueOf(cursor.getLong(sizeColumn)).toString());
                    String artUriString = ContentUris.withAppendedId(sImageThumbUri, cursor.getLong(idColumn)).toString();
                    newItem.getMediaItem().setThumbnailUrl(artUriString);
                    dl.addItem(newItem);
                }
            } while (cursor.moveToNext());
        } finally {
            cursor.close();
        }
        return cl;
    }

    /*
        * Videos
        */
    private ContentList getVideoContent(final ContentResolver cr, final Uri q, final String groupBy,
            final String orderBy, final String searchText) throws ContentProviderException {
        // Videos are only listed flat: the last segment must contain "media", otherwise
        // ContentProviderException is thrown. Of the remaining parameters, only searchText is
        // passed on.
        Log.v(TAG, "getVideoContent(final ContentResolver cr, final String groupBy, final String orderBy, boolean isGroupResult)");

        ContentList cl = null;
        if (q.getLastPathSegment().contains("media")) {
            cl = doAllVideosQuery(cr, q, searchText);
        } else {
            throw new ContentProviderException("Invalid parameter q: " + q);
        }
        return cl;
    }

    /*
        * Photo
        */
    private ContentList getPhotoContent(final ContentResolver cr, final Uri q, final String groupBy,
            final String orderBy, final String searchText) throws ContentProviderException {
        // Photos follow the same rule as videos: the last segment must contain "media", and only
        // searchText reaches the query.
        Log.v(TAG, "getPhotoContent(final ContentResolver cr, final String groupBy, final String orderBy, boolean isGroupResult)");

        ContentList cl = null;
        if (q.getLastPathSegment().contains("media")) {
            cl = doAllPhotosQuery(cr, q, searchText);
        } else {
            throw new ContentProviderException("Invalid parameter q: " + q);
        }
        return cl;
    }

    /* (non-Javadoc)
     * @see com.qualcomm.qce.allplay.jukebox.provider.ILocalProvider#searchContent(com.qualcomm.qce.allplay.jukebox.model.IContentAction, java.lang.String)
     */
    @Override
    public IContentModel searchContent(final Context ctx, final IContentAction contentAction, final String searchText) throws ContentProviderException {
        // Routes like getContent but passes searchText on, where most queries add a LIKE filter on
        // their name or title column with the text wrapped in %; the genre and genre-member
        // listings apply none. Unlike getContent, it does not load the unknown-genre label.
        Log.v(TAG, "searchContent(final IContentAction contentAction, final String searchQuery)");
        if (!(contentAction instanceof LocalMediaSearchRequest)) {
            throw new ContentProviderException("contentAction not a LocalMediaSearchRequest!");
        }
        LocalMediaSearchRequest request = (LocalMediaSearchRequest) contentAction;
        // Extract group by and sort by from query
        String groupBy = request.getGroupBy();
        String orderBy = request.getSortBy();
        Uri q = Uri.parse(request.getQ());
        ContentList cl = null;
        if (q.getPath().contains("audio")) {
            cl = getAudioContent(ctx, q, groupBy, orderBy, searchText);
        } else if (q.getPath().contains("video")) {
            cl = getVideoContent(ctx.getContentResolver(), q, groupBy, orderBy, searchText);
        } else if (q.getPath().contains("images")) {
            cl = getPhotoContent(ctx.getContentResolver(), q, groupBy, orderBy, searchText);
        } else {
            throw new ContentProviderException("Media type not supported: " + q);
        }
        return  cl;
    }
}
