/*
 * Stand-in for the phone's media store, written for running the app under Robolectric, which has
 * none: a content provider for the "media" authority over a folder of files that a run makes.
 * Nothing of it belongs to the app.
 */
package com.qualcomm.qce.allplay.standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.robolectric.Robolectric;

/**
 * The media store of the phone, as the app's queries see it: the scanner's part reads the folder
 * that install names (its subfolders too) and the provider's part answers the URIs of
 * android.provider.MediaStore with the columns of its tables.
 * <ul>
 * <li>Audio: .flac, .wav, .mp3. A FLAC file's Vorbis comments give its title, artist, album,
 * genre, composer and track (sox --comment writes them) and its stream info the duration; other
 * files are titled by their name. An image named cover, folder or albumart beside an album's songs
 * is the album's art.</li>
 * <li>Images: .jpg, .jpeg, .png, .gif, .bmp; a picture is its own thumbnail.</li>
 * <li>Videos: .mp4, .3gp, .mkv, .webm; the thumbnail of x.mp4 is .thumbnails/x.jpg or x.png beside
 * it, where the phone keeps them.</li>
 * <li>Playlists: .m3u files, one path a line, relative to the playlist.</li>
 * </ul>
 * Folders whose name starts with a dot are not scanned.
 */
public class MediaStoreProvider extends ContentProvider {

    public static final String AUTHORITY = "media";

    private static final List<String> AUDIO = Arrays.asList("flac", "wav", "mp3");
    private static final List<String> IMAGES = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp");
    private static final List<String> VIDEOS = Arrays.asList("mp4", "3gp", "mkv", "webm");
    private static final List<String> ART_NAMES = Arrays.asList("cover", "folder", "albumart");

    private static File sFolder;

    private SQLiteDatabase mDb;
    private final Map<String, Long> mArtists = new HashMap<String, Long>();
    private final Map<String, Long> mAlbums = new HashMap<String, Long>();
    private final Map<String, Long> mGenres = new HashMap<String, Long>();
    private final Map<Long, File> mAlbumArt = new HashMap<Long, File>();

    /** Scans the folder and registers the provider for the media authority of the running app. */
    public static MediaStoreProvider install(File folder) {
        sFolder = folder;
        return Robolectric.setupContentProvider(MediaStoreProvider.class, AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, media_type TEXT,"
                + " _data TEXT, _display_name TEXT, _size INTEGER, mime_type TEXT, title TEXT, title_key TEXT,"
                + " artist TEXT, artist_id INTEGER, artist_key TEXT, album TEXT, album_id INTEGER, album_key TEXT,"
                + " genre TEXT, genre_id INTEGER, composer TEXT, track INTEGER, duration INTEGER, is_music INTEGER)");
        mDb.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, _data TEXT)");
        mDb.execSQL("CREATE TABLE playlist_members (_id INTEGER PRIMARY KEY AUTOINCREMENT, playlist_id INTEGER,"
                + " audio_id INTEGER, play_order INTEGER)");
        for (String type : new String[] {"audio", "video", "images"}) {
            mDb.execSQL("CREATE VIEW " + type + " AS SELECT * FROM files WHERE media_type = '" + type + "'");
        }
        mDb.execSQL("CREATE VIEW artists AS SELECT artist_id AS _id, artist, artist_key,"
                + " COUNT(DISTINCT album_id) AS number_of_albums, COUNT(*) AS number_of_tracks FROM audio GROUP BY artist_id");
        mDb.execSQL("CREATE VIEW albums AS SELECT album_id AS _id, album_id, album, album_key, MIN(artist) AS artist,"
                + " COUNT(*) AS numsongs FROM audio GROUP BY album_id");
        mDb.execSQL("CREATE VIEW artist_albums AS SELECT album_id AS _id, album_id, album, album_key, artist, artist_id,"
                + " COUNT(*) AS numsongs FROM audio GROUP BY album_id, artist_id");
        mDb.execSQL("CREATE VIEW genres AS SELECT genre_id AS _id, genre AS name FROM audio"
                + " WHERE genre IS NOT NULL GROUP BY genre_id");
        mDb.execSQL("CREATE VIEW members AS SELECT m._id AS _id, m.playlist_id, m.audio_id, m.play_order,"
                + " a._data, a._display_name, a._size, a.mime_type, a.title, a.title_key, a.artist, a.artist_id, a.artist_key,"
                + " a.album, a.album_id, a.album_key, a.genre, a.composer, a.track, a.duration, a.is_music"
                + " FROM playlist_members m JOIN audio a ON a._id = m.audio_id");
        List<File> playlists = new ArrayList<File>();
        scan(sFolder, playlists);
        for (File playlist : playlists) {
            addPlaylist(playlist);
        }
        return true;
    }

    // ------------------------------------------------------------------
    // The scanner
    // ------------------------------------------------------------------

    private void scan(File folder, List<File> playlists) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File file : files) {
            String extension = extension(file.getName());
            if (file.isDirectory()) {
                if (!file.getName().startsWith(".")) {
                    scan(file, playlists);
                }
            } else if (AUDIO.contains(extension)) {
                addAudio(file, extension);
            } else if (IMAGES.contains(extension)) {
                addFile(file, "images", "image/" + ("jpg".equals(extension) ? "jpeg" : extension), title(file));
            } else if (VIDEOS.contains(extension)) {
                addFile(file, "video", "video/" + extension, title(file));
            } else if ("m3u".equals(extension)) {
                playlists.add(file);
            }
        }
    }

    private ContentValues fileValues(File file, String type, String mime, String title) {
        ContentValues values = new ContentValues();
        values.put("media_type", type);
        values.put("_data", file.getAbsolutePath());
        values.put("_display_name", file.getName());
        values.put("_size", file.length());
        values.put("mime_type", mime);
        values.put("title", title);
        values.put("title_key", key(title));
        values.put("duration", 0);
        return values;
    }

    private long addFile(File file, String type, String mime, String title) {
        return mDb.insert("files", null, fileValues(file, type, mime, title));
    }

    private void addAudio(File file, String extension) {
        Map<String, String> tags = new HashMap<String, String>();
        long duration = 0;
        // Only FLAC files are read for tags and duration; WAV and MP3 files keep duration 0 and
        // take their title from the file name, unlike Android's media scanner, which reads both
        // from those formats too.
        if ("flac".equals(extension)) {
            duration = readFlac(file, tags);
        }
        String title = tags.containsKey("TITLE") ? tags.get("TITLE") : title(file);
        String artist = tags.containsKey("ARTIST") ? tags.get("ARTIST") : "<unknown>";
        String album = tags.containsKey("ALBUM") ? tags.get("ALBUM") : file.getParentFile().getName();
        ContentValues values = fileValues(file, "audio", "audio/" + extension, title);
        values.put("artist", artist);
        values.put("artist_id", id(mArtists, artist));
        values.put("artist_key", key(artist));
        values.put("album", album);
        long albumId = id(mAlbums, album);
        values.put("album_id", albumId);
        values.put("album_key", key(album));
        if (tags.containsKey("GENRE")) {
            values.put("genre", tags.get("GENRE"));
            values.put("genre_id", id(mGenres, tags.get("GENRE")));
        }
        values.put("composer", tags.get("COMPOSER"));
        values.put("track", tags.containsKey("TRACKNUMBER") ? Integer.parseInt(tags.get("TRACKNUMBER")) : 0);
        values.put("duration", duration);
        values.put("is_music", 1);
        mDb.insert("files", null, values);
        if (!mAlbumArt.containsKey(albumId)) {
            File[] art = file.getParentFile().listFiles((dir, name) -> ART_NAMES.contains(title(new File(name)).toLowerCase(Locale.ROOT))
                    && IMAGES.contains(extension(name)));
            if (art != null && art.length > 0) {
                mAlbumArt.put(albumId, art[0]);
            }
        }
    }

    private void addPlaylist(File m3u) {
        ContentValues values = new ContentValues();
        values.put("name", title(m3u));
        values.put("_data", m3u.getAbsolutePath());
        long playlistId = mDb.insert("playlists", null, values);
        try {
            int order = 0;
            for (String line : Files.readAllLines(m3u.toPath(), StandardCharsets.UTF_8)) {
                if (line.trim().isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String path = new File(m3u.getParentFile(), line.trim()).getCanonicalPath();
                long audioId = DatabaseUtils.longForQuery(mDb,
                        "SELECT IFNULL(MAX(_id), -1) FROM audio WHERE _data = ?", new String[] {path});
                if (audioId >= 0) {
                    ContentValues member = new ContentValues();
                    member.put("playlist_id", playlistId);
                    member.put("audio_id", audioId);
                    member.put("play_order", order++);
                    mDb.insert("playlist_members", null, member);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read the playlist " + m3u, e);
        }
    }

    /** Reads a FLAC file's Vorbis comments into tags (upper-case names); returns its duration in ms. */
    private static long readFlac(File file, Map<String, String> tags) {
        long duration = 0;
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            byte[] magic = new byte[4];
            in.readFully(magic);
            if (!"fLaC".equals(new String(magic, StandardCharsets.US_ASCII))) {
                return 0;
            }
            boolean last = false;
            while (!last) {
                int header = in.readInt();
                last = (header & 0x80000000) != 0;
                int type = (header >>> 24) & 0x7f;
                byte[] block = new byte[header & 0xffffff];
                in.readFully(block);
                if (type == 0) {
                    long rate = ((block[10] & 0xffL) << 12) | ((block[11] & 0xffL) << 4) | ((block[12] & 0xf0L) >> 4);
                    long samples = ((block[13] & 0x0fL) << 32) | ((block[14] & 0xffL) << 24)
                            | ((block[15] & 0xffL) << 16) | ((block[16] & 0xffL) << 8) | (block[17] & 0xffL);
                    duration = rate == 0 ? 0 : samples * 1000 / rate;
                } else if (type == 4) {
                    int at = 4 + littleEndian(block, 0);
                    int count = littleEndian(block, at);
                    at += 4;
                    for (int i = 0; i < count; i++) {
                        int length = littleEndian(block, at);
                        String comment = new String(block, at + 4, length, StandardCharsets.UTF_8);
                        at += 4 + length;
                        int equals = comment.indexOf('=');
                        if (equals > 0) {
                            tags.put(comment.substring(0, equals).toUpperCase(Locale.ROOT), comment.substring(equals + 1));
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + file, e);
        }
        return duration;
    }

    private static int littleEndian(byte[] bytes, int at) {
        return (bytes[at] & 0xff) | (bytes[at + 1] & 0xff) << 8 | (bytes[at + 2] & 0xff) << 16 | (bytes[at + 3] & 0xff) << 24;
    }

    private static long id(Map<String, Long> ids, String name) {
        if (!ids.containsKey(name)) {
            ids.put(name, (long) ids.size() + 1);
        }
        return ids.get(name);
    }

    private static String key(String name) {
        // Keys here are only the lower-cased name, unlike Android's, which MediaStore.Audio.keyFor
        // makes by dropping leading articles and punctuation and encoding a collation key, so a
        // sort by a key column can come out in another order.
        return name == null ? null : name.toLowerCase(Locale.ROOT);
    }

    private static String extension(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    private static String title(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }

    // ------------------------------------------------------------------
    // The provider
    // ------------------------------------------------------------------

    /**
     * The table of each URI path after external/ (the id left out: audio/media/#, audio/artists/#/albums,
     * ...) and the condition on that id.
     */
    private static final Map<String, String[]> ROUTES = new HashMap<String, String[]>();
    static {
        for (String kind : new String[] {"audio/media", "video/media", "images/media"}) {
            ROUTES.put(kind, new String[] {kind.substring(0, kind.indexOf('/')), "_id = ?"});
        }
        ROUTES.put("audio/artists", new String[] {"artists", "_id = ?"});
        ROUTES.put("audio/artists/albums", new String[] {"artist_albums", "artist_id = ?"});
        ROUTES.put("audio/albums", new String[] {"albums", "_id = ?"});
        ROUTES.put("audio/genres", new String[] {"genres", "_id = ?"});
        ROUTES.put("audio/genres/members", new String[] {"audio", "genre_id = ?"});
        ROUTES.put("audio/playlists", new String[] {"playlists", "_id = ?"});
        ROUTES.put("audio/playlists/members", new String[] {"members", "playlist_id = ?"});
    }

    /** The route of a URI: table, condition and the URI's id (or null); null when it names none. */
    private static String[] route(Uri uri) {
        List<String> path = uri.getPathSegments();
        if (!AUTHORITY.equals(uri.getAuthority()) || path.size() < 3 || path.size() > 5
                || (path.size() > 3 && !path.get(3).matches("\\d+"))) {
            return null;
        }
        // The first path segment, the volume, is left out of the key, so internal and external
        // URIs reach the same tables here, unlike Android, whose media store keeps the internal
        // and external volumes apart.
        String[] route = ROUTES.get(path.get(1) + "/" + path.get(2) + (path.size() == 5 ? "/" + path.get(4) : ""));
        if (route == null) {
            return null;
        }
        return new String[] {route[0], route[1], path.size() > 3 ? path.get(3) : null};
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> path = uri.getPathSegments();
        if (path.size() == 4 && "albumart".equals(path.get(2))) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "album_id", "_data"});
            File art = mAlbumArt.get(Long.parseLong(path.get(3)));
            if (art != null) {
                cursor.addRow(new Object[] {path.get(3), path.get(3), art.getAbsolutePath()});
            }
            return cursor;
        }
        String[] route = route(uri);
        if (route == null) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // as the phone's provider does, the selection goes in parentheses after the URI's condition
        StringBuilder sql = new StringBuilder("SELECT ")
                .append(projection == null ? "*" : String.join(", ", projection))
                .append(" FROM ").append(route[0]);
        List<String> args = new ArrayList<String>();
        if (route[2] != null) {
            sql.append(" WHERE ").append(route[1]);
            args.add(route[2]);
        }
        if (selection != null && !selection.isEmpty()) {
            sql.append(args.isEmpty() ? " WHERE (" : " AND (").append(selection).append(")");
            if (selectionArgs != null) {
                args.addAll(Arrays.asList(selectionArgs));
            }
        }
        if (sortOrder != null && !sortOrder.isEmpty()) {
            sql.append(" ORDER BY ").append(sortOrder);
        }
        return mDb.rawQuery(sql.toString(), args.toArray(new String[0]));
    }

    /** The file of an item (audio, video, image) or of an album's art. */
    private File file(Uri uri) throws FileNotFoundException {
        List<String> path = uri.getPathSegments();
        File file = null;
        if (path.size() == 4 && "albumart".equals(path.get(2)) && path.get(3).matches("\\d+")) {
            file = mAlbumArt.get(Long.parseLong(path.get(3)));
        } else if (path.size() == 4 && "media".equals(path.get(2)) && route(uri) != null) {
            Cursor cursor = query(uri, new String[] {"_data"}, null, null, null);
            try {
                file = cursor.moveToFirst() ? new File(cursor.getString(0)) : null;
            } finally {
                cursor.close();
            }
        }
        if (file == null || !file.isFile()) {
            throw new FileNotFoundException("No file for " + uri);
        }
        return file;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The mode is ignored and the file always opens read-only, unlike Android's media
        // provider, which opens an item for writing when the mode asks for it and the caller may
        // write.
        return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    /** A thumbnail (image/*) of a picture is the picture; a video's is kept under .thumbnails. */
    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts,
            CancellationSignal signal) throws FileNotFoundException {
        File file = file(uri);
        if ("video".equals(uri.getPathSegments().get(1)) && mimeTypeFilter.startsWith("image/")) {
            File thumbnails = new File(file.getParentFile(), ".thumbnails");
            File thumbnail = new File(thumbnails, title(file) + ".jpg");
            file = thumbnail.isFile() ? thumbnail : new File(thumbnails, title(file) + ".png");
            if (!file.isFile()) {
                throw new FileNotFoundException("No thumbnail for " + uri);
            }
        }
        return new AssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY),
                0, AssetFileDescriptor.UNKNOWN_LENGTH);
    }

    @Override
    public String getType(Uri uri) {
        List<String> path = uri.getPathSegments();
        // Only an item URI gets a type here, and a collection URI such as audio/media gives null,
        // unlike Android, which returns a directory type such as vnd.android.cursor.dir/audio for
        // it.
        if (path.size() != 4 || !"media".equals(path.get(2)) || route(uri) == null) {
            return null;
        }
        Cursor cursor = query(uri, new String[] {"mime_type"}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Every insert throws in this stub, unlike Android's media provider, which accepts inserts
        // into its tables, such as new playlists and their members.
        throw new UnsupportedOperationException("The stand-in media store is read-only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Deletes throw too, where Android's media provider removes the matching rows.
        throw new UnsupportedOperationException("The stand-in media store is read-only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Updates throw as well, where Android's media provider changes the matching rows.
        throw new UnsupportedOperationException("The stand-in media store is read-only");
    }
}
