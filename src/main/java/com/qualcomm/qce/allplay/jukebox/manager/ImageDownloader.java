package com.qualcomm.qce.allplay.jukebox.manager;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.qualcomm.qce.allplay.jukebox.utils.LowPriorityThreadFactory;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * This class manages downloads of images requested by ListAdapters.
 * 
 */
public class ImageDownloader implements Handler.Callback {
    private static final String TAG = "ImageDownloader";

	/**
	 * Number of threads in the download pool.
	 */
	private static final int MAX_THREADS_IN_POOL = 3;

	/**
	 * Caching 20 item in memory.
	 */
	private static final int MAX_CACHE_CAPACITY = 20;

	/**
	 * Not displaying more than 100 requests at a time.
	 */
	private static final int MAX_REQUEST_CAPACITY = 100;

	/**
	 * A message is sent to the user-interface thread from threads that
	 * downloads images, indicating that a download was completed.
	 */
	private static final int MESSAGE_PHOTO_LOADED = 1;

	private static final BitmapFactory.Options sBitmapOptionsCache = new BitmapFactory.Options();
	private static final BitmapFactory.Options sBitmapOptions = new BitmapFactory.Options();
	static {
		// Always use RGB565 bitmaps without dithering.
		sBitmapOptionsCache.inPreferredConfig = Bitmap.Config.RGB_565;
		sBitmapOptionsCache.inDither = false;
		sBitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		sBitmapOptions.inDither = false;
	}

    /**
     * Minimum image height
     */
	private static int MIN_IMAGE_HEIGHT = 68;

	/**
	 * Minimum image width
	 */
	private static int MIN_IMAGE_WIDTH = 68;

    private boolean mPaused;

    private final Handler mMainThreadHandler = new Handler(this);

	private ExecutorService mImageDownloadingExecutorService = null;

	private int mRequestCapacity = MAX_REQUEST_CAPACITY;

	/**
	 * Stores downloadURL as pending to ensure there is only one download of the
	 * resource at a time.
	 */
	private final Map<String, Object> mPendingUrl = Collections
			.synchronizedMap(new LinkedHashMap<String, Object>(mRequestCapacity,
					0.75f, false) {
				private static final long serialVersionUID = 1L;

				@Override
				protected boolean removeEldestEntry(Map.Entry<String, Object> eldest) {
					// Eviction reads mRequestCapacity at each insert, so a later
					// setMaxRequestCapacity changes the bound without rebuilding the map.
					return size() > mRequestCapacity;
				}
			});

	/**
	 * Stores BitmapHolderRequest that contains the destination ImageView of the
	 * download.
	 */
	private final Map<ImageView, BitmapHolderRequest> mPendingRequests = Collections
			.synchronizedMap(new LinkedHashMap<ImageView, BitmapHolderRequest>(
					mRequestCapacity, 0.75f, false) {
				private static final long serialVersionUID = 1L;

				@Override
				protected boolean removeEldestEntry(
						Map.Entry<ImageView, BitmapHolderRequest> eldest) {
					return size() > mRequestCapacity;
				}
			});

	/**
	 * LRU cache of 20 Bitmap.
	 */
	private final Map<String, BitmapHolder> mSoftBitmapCache = new LinkedHashMap<String, BitmapHolder>(
			MAX_CACHE_CAPACITY, 0.75f, true) {
		private static final long serialVersionUID = 1L;

		@Override
		protected boolean removeEldestEntry(Map.Entry<String, BitmapHolder> eldest) {
			return size() > MAX_CACHE_CAPACITY;
		}
	};

    /**
     * Set the max number of requests
     * 
     * @param newCapacity
     */
    public void setMaxRequestCapacity(int newCapacity) {
        Log.v(TAG, "setMaxRequestCapacity(int newCapacity)");
        if (Log.isLoggable("Debug", Log.DEBUG)) {
            Log.d("Debug", "ImageDownloader.setMaxRequestCapacity New Capacity: " + newCapacity);
        }
        // Only affects later insertions; entries already above a smaller capacity stay until the
        // next put.
        mRequestCapacity = newCapacity;
    }

	public void resume(final Context context) {
		Log.v(TAG, "resume()");

		mPaused = false;
		// A paused downloader has a shut-down pool, so resume builds a new one and resubmits every
		// request still waiting for an ImageView.
		if (mImageDownloadingExecutorService == null || mImageDownloadingExecutorService.isShutdown()) {
			mImageDownloadingExecutorService = Executors.newFixedThreadPool(
					MAX_THREADS_IN_POOL, new LowPriorityThreadFactory());

			synchronized (mPendingRequests) {
				for (ImageView imageView : mPendingRequests.keySet()) {
					BitmapHolderRequest holderRequest = mPendingRequests
							.get(imageView);
					try {
						mImageDownloadingExecutorService
								.execute(new BitmapDownloaderTask(context,
										holderRequest, mMainThreadHandler));
					} catch (RejectedExecutionException e) {
						Log.w(TAG,"Too much task rejected", e);
					}
				}
			}
		}
	}

	public void pause() {
		Log.v(TAG, "pause()");

        mPaused = true;
		if (mImageDownloadingExecutorService != null
				&& !mImageDownloadingExecutorService.isShutdown()) {
			// shutdownNow interrupts running tasks and drops queued ones; their requests stay in
			// mPendingRequests so resume can submit them again.
			mImageDownloadingExecutorService.shutdownNow();
		}
	}

    public void release() {
        Log.v(TAG, "stop()");

        pause();
        clearCache();
    }

    public boolean handleMessage(Message msg) {
        Log.v(TAG, "handleMessage(Message msg)");

        boolean handled = true;

        switch (msg.what) {
        case MESSAGE_PHOTO_LOADED:
            // Results arriving while paused stay in the cache and are applied on the next load
            // message after resume.
            if (!mPaused) {
                processLoadedImages();
            }
            break;

        default:
            handled = false;
        }

        return handled;
    }

	private void processLoadedImages() {
		Log.v(TAG, "processLoadedImages()");

		synchronized (mPendingRequests) {
			for (Iterator<ImageView> iter = mPendingRequests.keySet().iterator(); iter
					.hasNext();) {
				ImageView imageView = iter.next();
				// Views whose bitmap is not cached yet are kept so a later completion message can
				// fill them.
				if (imageView != null) {
					BitmapHolderRequest holder = mPendingRequests.get(imageView);
					boolean failed;
					synchronized (mSoftBitmapCache) {
						BitmapHolder cached = mSoftBitmapCache.get(holder.url);
						failed = cached != null && cached.state == BitmapHolder.ERROR;
					}
					boolean loaded = !failed && loadCacheBitmap(imageView, holder.url,
							holder.defaultImage);
					if (loaded || failed) {
						iter.remove();
					}
				}
			}
		}
	}

    /**
     * Downloads the specified image and displays it in the ImageView
     * 
     * @param context
     *            - the context used for local content
     * @param orbjetId
     *            - the id passed along to the thumbnail fetch, may be null
     * @param url
     *            - the location of the image
     * @param ht
     *            - the height to scale corresponds to, 0 uses 68px
     * @param wd
     *            - the width to scale corresponds to, 0 uses 68px
     * @param crop
     *            - True to crop to 'Center', False to downscale
     * @param imageView
     *            - ImageView to display the downloaded image to.
     * @param defaultImage
     *            - resource shown until the image is loaded, -1 for none
     */
    public void download(Context context, String orbjetId, final String url, int ht, int wd,
            final boolean crop, final ImageView imageView, final int defaultImage) {
        Log.v(TAG, "download(final ContentListItem item, int ht, int wd, final boolean crop, final ImageView imageView)");

        // Set minimum image height.
        if (ht == 0) {
            ht = MIN_IMAGE_HEIGHT;
        }

        // Set minimum image width.
        if (wd == 0) {
            wd = MIN_IMAGE_WIDTH;
        }

        // An empty url cancels any pending request for the view and shows the default image
        // straight away.
        if (TextUtils.isEmpty(url)) {
            // Nothing to download
            synchronized (mPendingRequests) {
                mPendingRequests.remove(imageView);
            }
            if (defaultImage == -1) {
                imageView.setImageDrawable(null);
            } else {
                imageView.setImageResource(defaultImage);
            }
            return;
        }

        boolean loaded = loadCacheBitmap(imageView, url, defaultImage);
        if (loaded) {
            mPendingUrl.remove(url);
            mPendingRequests.remove(imageView);
            return;
        }

		BitmapHolderRequest previousRequest = mPendingRequests.get(imageView);
		// The same url is already queued for this view, so no second task is started.
		if (previousRequest != null && previousRequest.url.equals(url)) {
			return;
        }
        Log.v(TAG, "Bitmap not found in cache...Forcing the download. " + url);

        // remove the old pendingRequest
        mPendingRequests.remove(imageView);

        // Push to queue the current request
        final BitmapHolderRequest request = new BitmapHolderRequest();
        request.isOrbjetBinary = url.contains("orbjetBinary://");
        if (orbjetId != null) {
            request.orbjetId = orbjetId;
        }
        request.crop = crop;
        request.height = ht;
        request.width = wd;
        request.defaultImage = defaultImage;
        request.url = url;

		mPendingRequests.put(imageView, request);

        // A url already being fetched by another task is not submitted again; that task's
        // completion message will fill this view from the cache.
        if (!mPaused && mPendingUrl.get(url) == null) {
            try {
				// While paused the request is only recorded and gets submitted by resume.
				mImageDownloadingExecutorService.execute(new BitmapDownloaderTask(context, request, mMainThreadHandler));
			} catch (RejectedExecutionException e) {
				mPendingUrl.remove(url);
				Log.w(TAG,"Too much task rejected", e);
			}
		}
    }

    /**
     * Retrieve image from the cache
     * 
     * @param imageView
     *            The ImageView to populate with the downloaded image
     * @param url
     *            The path to the image relative to the loader
     */
	public boolean loadCacheBitmap(ImageView imageView, final String url,
			int defaultImage) {
		Log.v(TAG, "loadCacheBitmap(ImageView view, final String key)");

		synchronized (mSoftBitmapCache) {
			BitmapHolder holder = mSoftBitmapCache.get(url);
			if (null == holder) {
				if (defaultImage == -1) {
					imageView.setImageDrawable(null);
				} else {
					imageView.setImageResource(defaultImage);
				}
				return false;
			} else {
				if (holder.state == BitmapHolder.LOADED
						&& holder.url.equals(url)) {
					Bitmap bitmap = holder.bitmapRef.get();
					if (null != bitmap) {
                        // Cache hit. The bitmap is available in cache
						imageView.setImageBitmap(bitmap);

                        // Reorder the map with access-ordering
						mSoftBitmapCache.remove(url);
						mSoftBitmapCache.put(url, holder);
						return true;
					} else {
                        // Cache miss. The bitmap is not available in cache
						mSoftBitmapCache.remove(url);
					}
				} else if (holder.state == BitmapHolder.ERROR) {
					// in error holder...removed
					mSoftBitmapCache.remove(url);
				}
			}
		}
		// Reached on a stale, failed or not yet loaded entry: the view shows the default image and
		// the caller should queue a download.
		if (defaultImage == -1) {
			imageView.setImageDrawable(null);
		} else {
			imageView.setImageResource(defaultImage);
		}
		return false;
	}

	private void clearCache() {
		Log.v(TAG, "clearCache()");

		if (mSoftBitmapCache != null) {
			mSoftBitmapCache.clear();
		}
		if (mPendingRequests != null) {
			mPendingRequests.clear();
		}
		if (mPendingUrl != null) {
			mPendingUrl.clear();
		}
	}

    public static Bitmap getLocalThumbnail(Context context, String path,
            int width, int height) {
        Bitmap bm = null;
        if (path.startsWith("content://media/external/audio/albumart")) {
            // Album art goes through getImage with one pixel less width; the thumbnail branch
            // below targets the same width - 1 by height.
            bm = getImage(context, path, width - 1, height);
        } else {
            ContentResolver resolver = context.getContentResolver();
            try {
                // The media id is taken as everything after the last slash; a non-numeric tail
                // throws NumberFormatException and yields null.
                long id = Long.valueOf(path.substring(path.lastIndexOf('/') + 1));
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 1;
                int kind = MediaStore.Video.Thumbnails.MICRO_KIND;
                // MINI_KIND is used once either side exceeds 96 pixels, otherwise the smaller
                // MICRO_KIND.
                if (width - 1 > 96 || height > 96) {
                    kind = MediaStore.Video.Thumbnails.MINI_KIND;
                }
                if (path.contains("/video")) {
                    bm = MediaStore.Video.Thumbnails.getThumbnail(resolver, id, kind, options);
                } else if (path.contains("/image")) {
                    bm = MediaStore.Images.Thumbnails.getThumbnail(resolver, id, kind, options);
                }
                // Fix up the width and height if they don't match what we expect.
                if (bm != null) {
                    // Thumbnails from the media store come in fixed sizes, so they are rescaled to
                    // width - 1 by height whenever they differ.
                    if (bm.getWidth() != width - 1 || bm.getHeight() != height) {
                        Bitmap newBitmap = Bitmap.createScaledBitmap(bm, (width - 1), height, true);
                        // createScaledBitmap may return the same instance, which must not be
                        // recycled.
                        if (newBitmap != bm) {
                            bm.recycle();
                            bm = newBitmap;
                        }
                    }
                }
            } catch (NumberFormatException e) {
                Log.e(TAG, "Error getting thumb", e);
            }
        }
        return bm;
    }

    private static Bitmap getImage(Context context, String url, int w, int h) {
        return getImage(context, Uri.parse(url), w, h);
    }

    /**
     * Reads the underlying magic data to decode the buffer into a bitmap:
     *
     * @param image : Uri to the image to
     */
    public static Bitmap getImageIfNeeded(Context context, Uri image, int w, int h) {
        if (w <= 0 || h <= 0) {
            return null;
        }
        if (image == null) {
            return null;
        }
        Bitmap bitmap = null;
        ContentResolver contentResolver = context.getContentResolver();
        ParcelFileDescriptor wallpaper = null;
        try {
            wallpaper = contentResolver.openFileDescriptor(image, "r");
            int scale = 1;
            // These options are static and shared by every caller; the in and out fields are
            // written here and read back between the two decodes, so concurrent calls would see
            // each other's values.
            sBitmapOptionsCache.inJustDecodeBounds = true;
            sBitmapOptionsCache.outWidth = w;
            sBitmapOptionsCache.outHeight = h;
            Rect outpadding = new Rect();

            BitmapFactory.decodeFileDescriptor(wallpaper.getFileDescriptor(), outpadding, sBitmapOptionsCache);
            // The bounds pass leaves the full source size in outWidth/outHeight; halving first
            // means the loop picks the largest power-of-two sample that still keeps both halves
            // above w and h. Example: a 1000x800 source with w=h=100 starts at 500x400, halves to
            // 250x200 and then 125x100, stopping with scale 4.
            int realW = sBitmapOptionsCache.outWidth >> 1;
            int realH = sBitmapOptionsCache.outHeight >> 1;
            while ((realW > w) && (realH > h)) {
                // Set image size to half w,h
                realW >>= 1;
                realH >>= 1;
                scale *= 2;
            }

            // Already good size?
            if (sBitmapOptionsCache.outWidth <= w && sBitmapOptionsCache.outHeight <= h) {
                scale = 1;
            }

            sBitmapOptionsCache.inSampleSize = scale;
            sBitmapOptionsCache.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFileDescriptor(wallpaper.getFileDescriptor(), outpadding, sBitmapOptionsCache);

            if (bitmap != null
                    && (sBitmapOptionsCache.outWidth > w || sBitmapOptionsCache.outHeight > h)) {
                // The final size is realW by realH from the loop, not w by h, so the result can
                // differ from the requested size in either direction.
                Bitmap widthScale = Bitmap.createScaledBitmap(bitmap, realW, realH, true);
                if (widthScale != bitmap) {
                    bitmap.recycle();
                    bitmap = widthScale;
                }
            }
        } catch (FileNotFoundException e) {
        } finally {
            if (wallpaper != null) {
                try {
                    wallpaper.close();
                } catch (IOException ignore) {
                }
            }
        }
        return bitmap;
    }

    /**
     * Reads the underlying magic data to decode the buffer into a bitmap:
     *
     * @param image : Uri to the image to
     */
    public static Bitmap getImage(Context context, Uri image, int w, int h) {
        if (w <= 0 || h <= 0) {
            return null;
        }
        if (image == null) {
            return null;
        }
        Bitmap bitmap = null;
        ContentResolver contentResolver = context.getContentResolver();
        ParcelFileDescriptor wallpaper = null;
        try {
            wallpaper = contentResolver.openFileDescriptor(image, "r");

            // Our scale factor (power of 2 for now)
            int scale = 1;
            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            bitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
            bitmapOptions.inDither = false;

            // Default scales to scan for a good enough size.
            bitmapOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFileDescriptor(wallpaper.getFileDescriptor(), null, bitmapOptions);

            // Same power-of-two search as getImageIfNeeded, but on per-call options, so concurrent
            // callers do not share state.
            int realW = bitmapOptions.outWidth >> 1;
            int realH = bitmapOptions.outHeight >> 1;
            while ((realW > w) && (realH > h)) {
                // Set image size to half w,h
                realW >>= 1;
                realH >>= 1;
                scale *= 2;
            }
            bitmapOptions.inSampleSize = scale;
            bitmapOptions.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFileDescriptor(wallpaper.getFileDescriptor(), null, bitmapOptions);
            // After sampling, the bitmap is scaled to exactly w by h whenever the decoded size
            // differs, so the aspect ratio is not kept.
            if (bitmap != null
                    && (bitmapOptions.outWidth != w || bitmapOptions.outHeight != h)) {
                Bitmap widthScale = Bitmap.createScaledBitmap(bitmap, w, h, true);
                if (widthScale != bitmap) {
                    bitmap.recycle();
                    bitmap = widthScale;
                }
            }
        } catch (FileNotFoundException e) {
        } finally {
            if (wallpaper != null) {
                try {
                    wallpaper.close();
                } catch (IOException ignore) {
                }
            }
        }
        return bitmap;
	}

    /**
     * Runnable that downloads the image on a pool thread.
     */
	private class BitmapDownloaderTask implements Runnable {
		private static final String TAG = "BitmapDownloaderTask";
        private final BitmapHolderRequest mRequest;

        private final WeakReference<Context> mContext;
		private final Handler mHandler;
		
        /**
         * Constructor
         */
        public BitmapDownloaderTask(Context context, BitmapHolderRequest request,
                Handler handler) {
            mContext = new WeakReference<Context>(context);
            mRequest = request;
			mHandler = handler;
		}

		public void run() {
			Log.v(TAG, "run()");

			Bitmap bitmap = null;
			try {
				try {
					if (mRequest.url.startsWith("content://")) {
						Context context = mContext.get();
						if (context != null) {
							bitmap = getLocalThumbnail(context, mRequest.url,
									mRequest.width, mRequest.height);
						}
					} else {
						Log.v(TAG, "Marking as pending:" + mRequest.url);
						mPendingUrl.put(mRequest.url, new Object());
						bitmap = ImageManager.getInstance().fetchThumbnail(mRequest.isOrbjetBinary, mRequest.orbjetId, mRequest.url, mRequest.width,
								mRequest.height, mRequest.crop);
					}
				} catch (OutOfMemoryError e) {
					Log.w(TAG, "Image not displayed, OutOfMemoryError!!");
				}

	            // bitmap can be null
	            if (bitmap != null) {
	                if (Log.isLoggable("Debug", Log.DEBUG)) {
	                    Log.d("Debug", "BitmapDownloaderTask.run Cache size = " + mSoftBitmapCache.size() + " key = " + mRequest.url);
	                }
				}

				// Put the request as done...
				BitmapHolder holder = new BitmapHolder();
				holder.state = BitmapHolder.LOADED;
				if (bitmap != null) {
					holder.bitmapRef = new SoftReference<Bitmap>(bitmap);
				} else {
					holder.state = BitmapHolder.ERROR;
				}
				holder.url = mRequest.url;

				// This put is locked on mSoftBitmapCache, as in loadCacheBitmap and
				// sendErrorResponse.
				synchronized (mSoftBitmapCache) {
					mSoftBitmapCache.put(mRequest.url, holder);
				}
				mHandler.sendEmptyMessage(MESSAGE_PHOTO_LOADED);
			} catch (Throwable e) {
				Log.e(TAG, "Error loading image", e);
				sendErrorResponse();
			} finally {
				// The pending mark is cleared on every path so a later download call can start a
				// new fetch of this url.
				mPendingUrl.remove(mRequest.url);
			}
		}

        private void sendErrorResponse() {
            try {
                BitmapHolder holder = new BitmapHolder();
                holder.state = BitmapHolder.ERROR;
                holder.url = mRequest.url;
				// An error entry still sends the load message so waiting views switch from pending
				// to their default image and can be retried.
				synchronized (mSoftBitmapCache) {
					mSoftBitmapCache.put(mRequest.url, holder);
				}
				mHandler.sendEmptyMessage(MESSAGE_PHOTO_LOADED);
			} catch (Throwable e) {
				Log.e(TAG, "Error loading image", e);
			}
		}
	}

	/**
	 * Sizes are always filled by download, where 0 has already been replaced with 68.
	 */
	private static class BitmapHolderRequest {
		boolean isOrbjetBinary = false;
        String orbjetId = null;
		String url = null;
		int height = 0;
		int width = 0;
		boolean crop = false;
		int defaultImage = 0;
	}

	/** Simple placeholder for bitmap based on state. */
	private static class BitmapHolder {

		/** Constants for the state bitmap down loading. */
		private static final int NEEDED = 0;
		private static final int LOADED = 1;
		/**
		 * NEEDED is never assigned after construction; every holder put in the cache is either
		 * LOADED or ERROR.
		 */
		private static final int ERROR = -1;

		/** Indicate the state of the download */
		int state = NEEDED;

		String url = null;

		/** Holds the to be downloaded image. */
		SoftReference<Bitmap> bitmapRef;
	}
}
