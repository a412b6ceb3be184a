/*
 * Turns media-button key broadcasts into playback calls on the shared PlayToManager. Play and
 * play/pause both toggle, pause, stop, next and previous each map to their own call, and other
 * keys are ignored.
 */
package com.qualcomm.qce.allplay.jukebox.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.qualcomm.qce.allplay.jukebox.manager.PlayToManager;

public class MediaActions extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final KeyEvent key = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
			
		// Acting only on key-up keeps one press, which also delivers a key-down, from firing
		// twice.
		if (key.getAction() == KeyEvent.ACTION_UP) {
			try {
				switch (key.getKeyCode()) {
					case KeyEvent.KEYCODE_MEDIA_PLAY:
					case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
						PlayToManager.getInstance().playOrPause();
						break;
					case KeyEvent.KEYCODE_MEDIA_PAUSE:
						PlayToManager.getInstance().pause();
						break;
					case KeyEvent.KEYCODE_MEDIA_STOP:
						PlayToManager.getInstance().stop();
						break;
					case KeyEvent.KEYCODE_MEDIA_NEXT:
						PlayToManager.getInstance().next();
						break;
					case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
						PlayToManager.getInstance().previous();
						break;
				}
			} catch (final Exception e) {
				// Exceptions from the manager are printed and swallowed, so the broadcast still
				// completes normally.
				e.printStackTrace();
			}
		}
	}
}
