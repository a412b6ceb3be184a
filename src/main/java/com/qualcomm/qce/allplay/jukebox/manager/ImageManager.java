package com.qualcomm.qce.allplay.jukebox.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.qualcomm.qce.allplay.jukebox.app.AllPlayApplication;
import com.qualcomm.qce.allplay.jukebox.exception.ContentProviderException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * A manager to deal with image operations.
 *
 */
public class ImageManager {

    private static final String TAG = "ImageManager";

    private static ImageManager sInstance = null;

    /**
     * Private constructor because this class is a singleton.
     *
     */
    private ImageManager() {
        // Do nothing
    }

    /**
     * Obtain an instance of this class.
     *
     * @return The instance of this class
     */
    static public ImageManager getInstance() {
        synchronized (ImageManager.class) {
            if (sInstance == null) {
                sInstance = new ImageManager();
            }
            return sInstance;
        }
    }

    /**
     * Returns true only after writing a new cache file. It returns false when external storage is
     * not mounted, when a file for the same key already exists, when nothing was downloaded, or on
     * a hashing or I/O error.
     */
    public boolean cacheThumbnail(final boolean isOrbjetBinary, final String orbjetId,
            final String url, final int width, final int height, final boolean crop)
            throws NoSuchAlgorithmException {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return false;
        }

        File cacheFile = null;
        try {
            final MessageDigest mDigest = MessageDigest.getInstance("SHA-1");
            // The cache key combines url, width, height and crop, so each size and crop of one url
            // gets its own file. The values are joined with no separator, so url "a1" with width
            // 23 gives the same input as url "a" with width 123.
            final String input = url + width + height + crop;
            byte[] respBytes = null;
            int downloadedLength = 0;

            mDigest.update(input.getBytes());
            // The file name uses the hex form of the 20-byte SHA-1 digest, which is always 40
            // characters.
            final String cacheKey = bytesToHexString(mDigest.digest());

            cacheFile = new File(Environment.getExternalStorageDirectory() + File.separator
                    + "Android"
                    + File.separator + "data" + File.separator
                    + AllPlayApplication.sPackageName
                    + File.separator + "cache" + File.separator + "bitmap_" + cacheKey + ".tmp");

            // An existing file is not overwritten, so repeat calls for the same key stay cheap.
            if (cacheFile.exists()) {//File exists, no need to redownload
                return false;
            }

            // Nothing is downloaded here, so there is nothing to cache
            if (downloadedLength == 0) {
                return false;
            }

            // Write image to cache as a file.
            cacheFile.getParentFile().mkdirs();
            // mkdirs creates the cache folder the first time a file is written. The result is not
            // checked, so a failure shows up as an IOException from the stream.
            cacheFile.createNewFile();

            final FileOutputStream fos = new FileOutputStream(cacheFile);
            fos.write(respBytes);
            fos.close();

            return true;

        } catch (final NoSuchAlgorithmException e) {
            Log.w(TAG, "No SHA-1 Algorithm", e);
        } catch (final IOException e) {
            Log.e(TAG, "Error caching Bitmap", e);
        }

        return false;
    }

    /**
     * Fetch a thumbnail, taking it from the cache if present.
     *
     *
     * @param isOrbjetBinary If the url belongs to an orbject
     * @param orbjetId The orbject id
     * @param url The url
     * @param width The image width
     * @param height The image height
     * @param crop The crop
     * @return A bitmap containing the thumbnail
     * @throws ContentProviderException If the operation of getting data from the contentprovider
     * returns an error
     * @throws IOException If the is an error communicating with the remote source
     * @throws OutOfMemoryError a problem occurs in downloading the image
     */
    public Bitmap fetchThumbnail(final boolean isOrbjetBinary, final String orbjetId, final String url, final int width, final int height,
            final boolean crop) throws ContentProviderException, IOException, OutOfMemoryError {
        Log.v(TAG, new StringBuilder("fetchThumbnail").
                append("(").
                append("final boolean isOrbjetBinary: ").append(isOrbjetBinary).
                append(", final String orbjetId: ").append(orbjetId).
                append(", final String url: ").append(url).
                append(", final int width: ").append(width).
                append(", final int height: ").append(height).
                append(", final boolean crop: ").append(crop)
                .append(")").toString());
        Bitmap bitmap = null;
        File cacheFile = null;

        // Try to obtain cache file name
        try {
            final MessageDigest mDigest = MessageDigest.getInstance("SHA-1");
            // This must build the same input string as cacheThumbnail, or a thumbnail cached there
            // will not be found here.
            final String input = new StringBuilder().append(url).append(width).append(height).append(crop).toString();

            mDigest.update(input.getBytes());
            final String cacheKey = bytesToHexString(mDigest.digest());

            // If external storage mounted get filename
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                cacheFile = new File(new StringBuilder().append(
                        Environment.getExternalStorageDirectory())
                        .append(File.separator).append("Android")
                        .append(File.separator).append("data")
                        .append(File.separator)
                        .append(AllPlayApplication.sPackageName)
                        .append(File.separator).append("cache")
                        .append(File.separator)
                        .append("bitmap_").append(cacheKey)
                        .append(".tmp").toString());
            }
        } catch (final NoSuchAlgorithmException e) {
            // We won't cache then, piece of cake
            Log.w(TAG, "No SHA-1 Algorithm", e);
        }
        // This is only logged. A null cacheFile makes the code below fetch the image and skip the
        // cache.
        if (cacheFile == null) {
            Log.e(TAG, "Path to cache file should not be null!");
        }

        // If cache file exists
        if (cacheFile != null && cacheFile.exists()) {
            /***************************/
            /********* CACHED **********/
            /***************************/
            Log.v(TAG, "cacheFile exists, returning it");
            // Returns null if the cached file cannot be decoded. The file is left in place, so
            // later calls will keep failing the same way.
            bitmap = BitmapFactory.decodeFile(cacheFile.toString(), null);
        } else {
            /***************************/
            /********* FETCHED *********/
            /***************************/
            Log.v(TAG, "File not present in cache");

            int downloadedLength = 0;
            byte[] respBytes = null;

            if (isOrbjetBinary) {
                // Orbjet binaries are not downloaded here
                if (downloadedLength == 0) {
                    return null;
                }

                // Write image to cache as a file.
                if (cacheFile != null) {
                    try {
                        Log.v(TAG, "Writing image to cache");
                        cacheFile.getParentFile().mkdirs();
                        cacheFile.createNewFile();

                        final FileOutputStream fos = new FileOutputStream(cacheFile);
                        fos.write(respBytes);
                        fos.close();
                    } catch (final FileNotFoundException e) {
                        Log.w(TAG, "Error writing to bitmap cache: " + cacheFile.toString(), e);
                    } catch (final IOException e) {
                        Log.w(TAG, "Error writing to bitmap cache: " + cacheFile.toString(), e);
                    }
                }

                // respBytes is null at this point, so this line would throw if it were ever
                // reached.
                bitmap = BitmapFactory.decodeByteArray(respBytes, 0, respBytes.length, null);
            } else {//fetch url
                try {
                    // URL or URI?
                    final URL bitmapURL = new URL(url);
                    HttpGet httpRequest = null;

                    try {
                        // If the URI is invalid, httpRequest stays null. execute below then
                        // throws, and the outer catch logs the error and returns null.
                        httpRequest = new HttpGet(bitmapURL.toURI());
                    } catch (final URISyntaxException e) {
                        Log.e(TAG, "Error with url: " + e.getMessage());
                        e.printStackTrace();
                    }

                    // A new client is created for each call. The whole response body is buffered
                    // in memory before decoding.
                    final HttpClient httpclient = new DefaultHttpClient();
                    final HttpResponse response = httpclient.execute(httpRequest);

                    final HttpEntity entity = response.getEntity();
                    final BufferedHttpEntity b_entity = new BufferedHttpEntity(entity);
                    final InputStream input_stream = b_entity.getContent();

                    if (input_stream != null) {
                        // Decode the image and scale it to the requested size
                        final Bitmap original = BitmapFactory.decodeStream(input_stream);
                        input_stream.close();
                        // The image is scaled to exactly width by height, so the aspect ratio is
                        // not kept. The crop flag only changes the cache key.
                        bitmap = Bitmap.createScaledBitmap(original, width, height, true);
                        // createScaledBitmap may return the same object when the size already
                        // matches. Recycling it then would free the bitmap being returned.
                        if (bitmap != original) {
                            original.recycle();
                        }
                        // Bitmaps fetched over the network are returned without being written to
                        // the cache file.
                        return bitmap;
                    }
                } catch (Exception ex) {
                    Log.e(TAG, "Error creating the image file: " + ex.getMessage());
                }
                bitmap = null;
            }
        }

        return bitmap;
    }

    /**
     * Converts an Array of Bytes to its Hex representation.
     *
     * @param someBytes The Array of bytes to convert
     * @return A String representing the Array of bytes in Hex
     */
    private String bytesToHexString(final byte[] someBytes) {
        Log.v(TAG, "String bytesToHexString(final byte[] bytes)");
        final StringBuffer sb = new StringBuffer();
        for (final byte b : someBytes) {
            // Masking with 0xFF treats the byte as unsigned, so -1 becomes "ff" instead of
            // "ffffffff".
            String hex = Integer.toHexString(b & 0XFF);
            // A leading zero is added to single-digit values, so each byte always takes two
            // characters. For example, 0x0A becomes "0a".
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    public void deleteCacheDirectory() {
        Log.v(TAG, "deleteCacheDirectory()");
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            final File cacheDir = new File(Environment.getExternalStorageDirectory()
                    + File.separator
                    + "Android" + File.separator + "data" + File.separator
                    + AllPlayApplication.sPackageName
                    + File.separator + "cache");
            if (cacheDir.exists()) {
                // run() is called directly instead of start(), so the deletion runs on the
                // caller's thread and finishes before this method returns.
                final Thread deleteCacheRunnable = new Thread(new Runnable() {

                    public void run() {
                        try {
                            final File[] files = cacheDir.listFiles();
                            if (files != null) {
                                for (final File f : files) {
                                    // Only files directly in the cache folder are removed.
                                    // delete() fails on non-empty subfolders, and its result is
                                    // not checked.
                                    f.delete();
                                }
                            }
                        } catch (Throwable t) {
                            Log.e(TAG, "Error deleting cache files", t);
                        }
                    }
                });
                deleteCacheRunnable.run();
            }
        }
    }

}
