/*
 * Drives the remote-player screen, showing what the selected zone is playing: title, album,
 * artist, a content-source logo, the next item or station, and album art. The fragment registers
 * as a listener on the shared PlayToManager in onResume and removes itself in onPause. Every
 * callback funnels into updateUIView, which reposts updateView onto the UI thread once a current
 * zone exists. updateView reads the current and next MediaItem and hands the thumbnail id to
 * loadImage. loadImage cancels any earlier LoadImageRunnable task, then starts a new one to fetch,
 * downscale and set the bitmap.
 */
package com.qualcomm.qce.allplay.jukebox.fragment;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualcomm.qce.allplay.controllersdk.LoopMode;
import com.qualcomm.qce.allplay.controllersdk.MediaItem;
import com.qualcomm.qce.allplay.controllersdk.Player;
import com.qualcomm.qce.allplay.controllersdk.ShuffleMode;
import com.qualcomm.qce.allplay.controllersdk.Zone;
import com.qualcomm.qce.allplay.jukebox.R;
import com.qualcomm.qce.allplay.jukebox.manager.ImageManager;
import com.qualcomm.qce.allplay.jukebox.manager.PlayToManager;
import com.qualcomm.qce.allplay.jukebox.provider.LocalProvider;
import com.qualcomm.qce.allplay.jukebox.utils.Utils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class RemotePlayerFragment extends AbsPlayerFragment implements PlayToManager.OnCurrentZoneControlsChangedListener, PlayToManager.OnCurrentZoneSelectedListener,
																		PlayToManager.OnPlayerInterruptibleChangedListener, PlayToManager.OnPlayerStateChangedListener {
	
	public static final String TAG = "RemotePlayerFragment";
	
	private TextView mTypeView;
	private TextView mMediaNameView;
	private TextView mNextMediaNameView;
	private TextView mMediaAlbumNameView;
	private TextView mMediaArtistNameView;
	private TextView mFirstFieldTitle;
	private TextView mSecondFieldTitle;
	private ImageView mThumbView;
	private ImageView mContentSourceView;
	
	/**
	 * Square thumbnail size in pixels. setupView sets it to 45% of the display width, and it feeds
	 * both the cover's layout params and the image loader.
	 */
	private int mThumbWidth;
	private int mThumbHeight;
	
	/**
	 * Guards initialize so it runs once, whether from onCreate or, if the app was not yet
	 * initialized then, from a later onResume.
	 */
	private boolean mInitialized = false;

    /**
     * The art load in flight, kept so loadImage can cancel it when a new item arrives.
     */
    private LoadImageRunnable mLoadImageRunnable = null;

	@Override
	protected void initialize() {
		super.initialize();
        mInitialized = true;
	}

	/**
	 * Get an instance of the RemotePlayerFragment
	 * @return An instance of the RemotePlayerFragment
	 */
	public static RemotePlayerFragment newInstance() {
		Log.v(TAG, "newInstance()");
		
		RemotePlayerFragment frag = new RemotePlayerFragment();
		
		return frag;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.v(TAG, "onCreate(Bundle savedInstanceState)");
		super.onCreate(savedInstanceState);

		// If the app is not initialized yet, initialize is deferred to onResume.
		if (mApp.isInit()) {
			initialize();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.v(TAG, "onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)");

        return super.onCreateView(R.layout.fragment_remote_player, inflater, container, savedInstanceState);
	}
	
	@Override
	public void onResume() {
		Log.v(TAG, "onResume()");
		super.onResume();

		// Listeners are registered only after the app is initialized; onPause removes them
		// whenever the manager exists.
		if (mApp.isInit()) {
			if(mInitialized == false) {
				initialize();
			}
			mPlayToManager.addOnCurrentZoneControlsChangedListener(this);
			mPlayToManager.addOnCurrentZoneSelectedListener(this);
			mPlayToManager.addOnPlayerInterruptibleChangedListener(this);
			mPlayToManager.addOnPlayerStateChangedListener(this);
			
			// Refresh at once so the screen reflects changes that arrived while the listeners were
			// detached.
			updateView();
		}
	}
	
	@Override
	public void onPause() {
		Log.v(TAG, "onPause()");
		super.onPause();

		if (mPlayToManager != null) {
			mPlayToManager.removeOnCurrentZoneControlsChangedListener(this);
			mPlayToManager.removeOnCurrentZoneSelectedListener(this);
			mPlayToManager.removeOnPlayerInterruptibleChangedListener(this);
			mPlayToManager.removeOnPlayerStateChangedListener(this);
		}
	}
	
	@Override
	protected void setupView(View view) {
		Log.v(TAG, "setupView(View view)");
		super.setupView(view);

		mTypeView = (TextView)view.findViewById(R.id.song_name_fix);
        mMediaNameView = (TextView)view.findViewById(R.id.song_name);
        mNextMediaNameView = (TextView)view.findViewById(R.id.song_next);
        mMediaAlbumNameView = (TextView)view.findViewById(R.id.album_title);
        mMediaArtistNameView = (TextView)view.findViewById(R.id.artist_name);
        mFirstFieldTitle = (TextView)view.findViewById(R.id.album_title_fix);
        mSecondFieldTitle = (TextView)view.findViewById(R.id.artist_name_fix);

        mThumbView = (ImageView)view.findViewById(R.id.album_cover);
        mThumbView.setImageBitmap(null);
        
        mContentSourceView = (ImageView) view.findViewById(R.id.content_source);
        mContentSourceView.setImageBitmap(null);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Example: a 1080-pixel-wide display gives a 486 x 486 thumbnail.
        mThumbWidth = (int)(displayMetrics.widthPixels * 0.45);
        mThumbHeight = mThumbWidth;
	}
	
	@Override
	@SuppressLint("NewApi") protected void updateView() {
		Log.v(TAG, "updateView()");
		super.updateView();

        // The views found in setupView may not exist yet, so nothing is touched before the view is
        // created or while the fragment is being removed.
        if (isRemoving() || !mIsViewCreated) {
            return;
        }
        
        MediaItem mediaItem = mPlayToManager.getCurrentItem();
        String thumbnailId = null;
        String title = null;
        String album = null;
        String artist = null;
        String id = null;
        String channel = null;
        boolean isContentSource = false;

        if (mediaItem != null) {
        	thumbnailId = mediaItem.getThumbnailUrl();
        	title = mediaItem.getTitle();
        	album = mediaItem.getAlbum();
            artist = mediaItem.getArtist();
            id = mediaItem.getContentSource();
            channel = mediaItem.getChannel();
            // Only the bluetooth id is matched ignoring case; the others must match exactly.
            // Line-in and airplay count as content sources but show no logo.
            if (!TextUtils.isEmpty(id)) {
                if (id.equalsIgnoreCase("bluetooth")) {
                    isContentSource = true;
                    mContentSourceView.setImageResource(R.drawable.logo_bluetooth);
                } else if (id.equals("spotify")) {
                    isContentSource = true;
                    mContentSourceView.setImageResource(R.drawable.logo_spotify);
                } else if (id.equals("linein") || id.equals("line-in")) {
                    isContentSource = true;
                    mContentSourceView.setImageBitmap(null);
                } else if (id.equals("airplay")) {
                    isContentSource = true;
                    mContentSourceView.setImageBitmap(null);
                } 
            }

            // Name choice: if the title and the id are both external sources, show the source's
            // display name; otherwise the title; otherwise the id's display name. With title and
            // id both empty, the name view keeps its previous text.
            if (Utils.isExternalSource(title, getActivity()) && Utils.isExternalSource(id, getActivity())) {
                mMediaNameView.setText(Utils.getExternalSourceDisplayName(title, getActivity()));
                mTypeView.setText(R.string.audio_player_source);
            } else if (!TextUtils.isEmpty(title)) {
                mMediaNameView.setText(title);
                mTypeView.setText(R.string.audio_player_song);
            }  else if (!TextUtils.isEmpty(id)) {
                mMediaNameView.setText(Utils.getExternalSourceDisplayName(id, getActivity()));
                mTypeView.setText(R.string.audio_player_source);
            }

            // Each field label is blanked when its value is empty, so no label shows without a
            // value.
            if (!TextUtils.isEmpty(album)) {
                mFirstFieldTitle.setText(R.string.audio_player_album);
            } else {
                mFirstFieldTitle.setText("");
            }

            if (!TextUtils.isEmpty(artist)) {
                mSecondFieldTitle.setText(R.string.audio_player_artist);
            } else {
                mSecondFieldTitle.setText("");
            }

            mMediaAlbumNameView.setText(album);

            mMediaArtistNameView.setText(artist);

            loadImage(thumbnailId);
        } else {
            mTypeView.setText(R.string.audio_player_song);
            mFirstFieldTitle.setText("");
            mSecondFieldTitle.setText("");
            mMediaNameView.setText(R.string.select_device_nothing_playing);
            mMediaAlbumNameView.setText("");
            mMediaArtistNameView.setText("");

            // Null makes loadImage cancel any pending load and show the placeholder art.
            loadImage(null);
        }
		// Layout params are reapplied on every update to keep the cover square at the computed
		// size.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mThumbWidth, mThumbHeight);
        params.gravity = Gravity.CENTER;
		mThumbView.setLayoutParams(params);
		
		// The source logo is visible only for the ids recognised above; otherwise its bitmap is
		// cleared and the view is hidden.
		boolean imageSourceExternal = false;
		if(isContentSource) {
		    imageSourceExternal = true;
		}
		
		if (!imageSourceExternal) {
		    mContentSourceView.setImageBitmap(null);
		    mContentSourceView.setVisibility(View.GONE);
		} else {
		    mContentSourceView.setVisibility(View.VISIBLE);
		}
		

		// No station to show. Display next sound
		if ((!imageSourceExternal || mediaItem == null) || TextUtils.isEmpty(channel)) {
            
            // The next-item line applies when there is no source logo, no item or no channel; a
            // content source with a channel shows the station instead. Example: next title Song
            // and artist Band appear as Song - Band inside the next-sound string, while an empty
            // or null artist leaves the title alone.
            MediaItem nextItem = mPlayToManager.getNextMediaItem();
            
            if(nextItem == null) {
            	mNextMediaNameView.setText(getString(R.string.audio_player_no_next_sound));
			} else {
				String nextTitle = nextItem.getTitle();
	    		String nextArtist = nextItem.getArtist();
	    		
	    		if(nextArtist != null && nextArtist.length() > 0) {
	    			nextTitle += " - " ;
	    			nextTitle += nextArtist;
	    		}
	    		
				mNextMediaNameView.setText(getString(R.string.audio_player_next_sound, nextTitle));
			}
        } else {
            mNextMediaNameView.setText(getString(R.string.audio_player_station, channel));
        }
	}
	
	/**
	 * Cancelling the previous task first makes AsyncTask deliver its result to onCancelled rather
	 * than onPostExecute, so a slow older load cannot overwrite the art of a newer item. From API
	 * 11 tasks run on the serial executor, one at a time.
	 */
	@SuppressLint("NewApi") private void loadImage(String thumbnailID) {
		if (mLoadImageRunnable != null) {
			mLoadImageRunnable.cancel(true);
			mLoadImageRunnable = null;
		}
		if(!TextUtils.isEmpty(thumbnailID)) {
			mLoadImageRunnable = new LoadImageRunnable(getActivity(), mThumbView, thumbnailID, mThumbWidth, mThumbHeight);
			if (Build.VERSION.SDK_INT >= 11){
			    mLoadImageRunnable.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, (Void[])null);
			} else {
			    mLoadImageRunnable.execute();
			}
		} else {
            mThumbView.setImageResource(R.drawable.thumb_large_music);
        }
	}
	
	@Override
	public void onShuffleModeChanged(ShuffleMode shuffleMode) {
		Log.v(TAG, "onShuffleModeChanged(Zone zone, int shuffleMode)");
		
		updateUIView();
	}
	
	@Override
	public void onLoopModeChanged(LoopMode loopMode) {
		Log.v(TAG, "onLoopModeChanged(Zone zone, int loopMode)");
		
		updateUIView();
	}
	
	/**
	 * Entry point for every listener callback. It does nothing unless the fragment is attached,
	 * not being removed and a current zone exists. The zone is checked again inside the runnable
	 * because it may be cleared before the posted work runs.
	 */
	public void updateUIView() {
		if(isAdded() && !isRemoving()) {
			if (mPlayToManager == null || mPlayToManager.getCurrentZone() == null) {
				return;
			}
			
			getActivity().runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	                if (mPlayToManager == null || mPlayToManager.getCurrentZone() == null) {
	                    return;
	                }
	
	                updateView();
	            }
	        });
		}
	}
	
	@Override
	public void onCurrentZoneSelected(boolean isUpdatePending) {
		Log.v(TAG, "onCurrentZoneSelected");
		
		updateUIView();
	}
	
	@Override
	public void onControlsEnabledChanged() {
		Log.v(TAG, "onControlsEnabledChanged");
		
		updateUIView();
	}

    @Override
    public void onInterruptibleChanged(Player player, boolean interruptible) {
        Log.d(TAG, "onInterruptibleChanged ");

        // Events with no player, or arriving while no zone is selected, are ignored.
        if (player == null || mPlayToManager.getCurrentZone() == null) return;

        updateUIView();
    }
    

    @Override
    public void onPlayerStateChanged(Zone zone) {
    	if (isRemoving() || !mIsViewCreated) {
			return;
		}
        
        if (mPlayToManager == null || mPlayToManager.getCurrentZone() == null) {
            return;
        }
        
        // Only state changes of the zone this screen shows trigger a refresh.
        if (mPlayToManager.getCurrentZone().equals(zone)) {
        	updateUIView();
        }
    }

	/**
	 * Loads one thumbnail off the UI thread. The ImageView is held weakly, so a pending load does
	 * not keep a discarded view alive; if the view is gone, both the background work and the
	 * result are skipped.
	 */
	private static class LoadImageRunnable extends AsyncTask<Void, Void, Bitmap> {
		
		private static final String TAG = "RemotePlayerFragment.LoadImageRunnable";
		
		 /**
		  * Static and shared by every task. getArtworkQuick rewrites inJustDecodeBounds and
		  * inSampleSize on each call before decoding. RGB_565 uses two bytes per pixel.
		  */
		 private static final BitmapFactory.Options sBitmapOptionsCache = new BitmapFactory.Options();
		 private static final BitmapFactory.Options sBitmapOptions = new BitmapFactory.Options();
		
		static {
			sBitmapOptionsCache.inPreferredConfig = Bitmap.Config.RGB_565;
			sBitmapOptionsCache.inDither = false;
			sBitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
			sBitmapOptions.inDither = false;
		}

		private String mUrl = null;
		private final WeakReference<ImageView> mWeakObject;
        private final int mWidth;
        private final int mHeight;
        private final Context mContext;

		public LoadImageRunnable(Context context, ImageView image, String url, int width, int height) {
			mUrl = url;
			mWeakObject = new WeakReference<ImageView>(image);
			mWidth = width;
			mHeight = height;
			mContext = context;
		}
		
		@Override
		protected Bitmap doInBackground(final Void... params) {
			ImageView img = mWeakObject.get();
			try {
				if (img != null) {
					Log.v(TAG, "doInBackground(final Void... params)");
					
					if(mContext == null) {
						return null;
					}
					
					if (mUrl.startsWith("content://")) {
                        return getArtworkQuick(mContext, mUrl, mWidth, mHeight);
                    }
					
					Boolean isOrbjetBinary = false;
					String orbjetId = null;
					
					// A URL without a scheme that parses as an int is treated as a local item id.
					// It is rewritten into a local thumbnail URI for this device's IP, with the
					// target size added as width and height query parameters. Ids that fail to
					// parse, including numbers beyond int range, are logged and used unchanged.
					if(!mUrl.contains("://")) {
						try {
							// Number
							Integer.parseInt(mUrl);
							
							String ip = Utils.getLocalIPAddress(mContext);
							mUrl = LocalProvider.getInstance().getThumbnailUriString(ip, mUrl);
							
							Uri.Builder builder = Uri.parse(mUrl).buildUpon();
	
							builder.appendQueryParameter("width", String.valueOf(mWidth));
							builder.appendQueryParameter("height", String.valueOf(mHeight));
							mUrl = builder.build().toString();
							
						} catch (NumberFormatException nfe) {
							Log.e(TAG, "Not regular id");
						}
					}
					
					if(mUrl.startsWith("orbjetBinary://")) {
						String [] thumbnailPart = mUrl.split("/");
						
						if(thumbnailPart.length > 2) {
							isOrbjetBinary = true;
							orbjetId = thumbnailPart[2];
						}
						
					}
					
					Log.v(TAG, "thumbnail url = " + mUrl);
					Bitmap bitmap = ImageManager.getInstance().fetchThumbnail(isOrbjetBinary, orbjetId, mUrl , mWidth, mHeight, false);
					
					// A failed fetch falls back to the default music art.
					if (bitmap == null) {
						bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.thumb_large_music);
					}
					
					return bitmap;
				}
			} catch (OutOfMemoryError ome) {
            	Log.w(TAG, "Image not displayed, memory full!!");
            } catch (final Throwable ex) {
			    Log.e(TAG, "Error loading image", ex);
            }
			return null;
		}
		
		@Override
		protected void onPostExecute(final Bitmap image) {
			final ImageView im = mWeakObject.get();
			if (im != null) {
			    if (image != null) {
		            im.setImageBitmap(image);
			    } else {
                    im.setImageResource(R.drawable.thumb_large_music);
			    }
			}
		}
		
		/**
		 * Two-pass decode: read only the bounds, pick the largest power-of-two sample size that
		 * keeps both halved dimensions above the target, decode, then rescale to exactly (w - 1) x
		 * h. Example with w = h = 486 and a 2000 x 2000 source: the halves 1000 and 500 exceed 485
		 * and 486 but 250 does not, so sampleSize is 4. The decode is then 500 x 500 and is scaled
		 * to 485 x 486.
		 */
		private Bitmap getArtworkQuick(final Context context, final String uri, final int w, final int h) {
			final int targetWidth = w - 1;
			final ContentResolver r = context.getContentResolver(); 
			final Uri u = Uri.parse(uri);
			if (u != null) {
				ParcelFileDescriptor pfd = null;
				try {
					pfd = r.openFileDescriptor(u, "r");
					int sampleSize = 1;
					sBitmapOptionsCache.inJustDecodeBounds = true;
					BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor(), null,
							sBitmapOptionsCache);
					int nextWidth = sBitmapOptionsCache.outWidth >> 1;
					int nextHeight = sBitmapOptionsCache.outHeight >> 1;
					while (nextWidth > targetWidth && nextHeight > h) {
						sampleSize <<= 1;
						nextWidth >>= 1;
						nextHeight >>= 1;
					}
					sBitmapOptionsCache.inSampleSize = sampleSize;
					sBitmapOptionsCache.inJustDecodeBounds = false;
					Bitmap b = BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor(), null,
							sBitmapOptionsCache);
		
					if (b != null) {
						// finally rescale to exactly the size we need
						if (sBitmapOptionsCache.outWidth != targetWidth
								|| sBitmapOptionsCache.outHeight != h) {
							Bitmap tmp = Bitmap.createScaledBitmap(b, targetWidth, h, true);
							// Bitmap.createScaledBitmap() can return the same bitmap
							if (tmp != b) b.recycle();
							b = tmp;
						}
					}
		
					return b;
				} catch (final FileNotFoundException e) {
					Log.e(TAG, "Thumbnail not found:" + uri);
				} finally {
					try {
						if (pfd != null) pfd.close();
					} catch (final IOException ex) {
						// ignore;
					}
				}
			}
	
			// Reached when the file is not found; the placeholder art is returned instead.
			Bitmap b = BitmapFactory.decodeResource(context.getResources(), R.drawable.thumb_large_music);
			
			
			return b;
		}
	}
}
