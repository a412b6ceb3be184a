package com.qualcomm.qce.allplay.jukebox.provider;

import android.content.Context;
import android.util.Log;

import com.qualcomm.qce.allplay.controllersdk.Player;
import com.qualcomm.qce.allplay.controllersdk.Zone;
import com.qualcomm.qce.allplay.jukebox.exception.ContentProviderException;
import com.qualcomm.qce.allplay.jukebox.manager.PlayToManager;
import com.qualcomm.qce.allplay.jukebox.model.ContentList;
import com.qualcomm.qce.allplay.jukebox.model.DataList;
import com.qualcomm.qce.allplay.jukebox.model.IContentAction;
import com.qualcomm.qce.allplay.jukebox.model.IContentModel;
import com.qualcomm.qce.allplay.jukebox.model.InputModeItem;
import com.qualcomm.qce.allplay.jukebox.model.InputModeSearchRequest;

import java.util.List;

/**
 * InputModeProvider is used to enumerate the available Input Mode's for the
 * Activated Zone.
 *
 */

public class InputModeProvider implements IInputModeProvider {

	private final static String TAG = "InputModeProvider";

	// singleton object
	private static InputModeProvider sInstance = null;

	/**
	 * Gets the singleton instance of the input mode provider
	 * 
	 * @return - an instance of the provider.
	 */
	public static InputModeProvider getInstance() {
		// Double-checked lazy creation; sInstance is not volatile, so safe publication relies on
		// the lock for the second check.
		if (sInstance == null) {
			synchronized (InputModeProvider.class) {
				if (sInstance == null) {
					sInstance = new InputModeProvider();
				}
			}
		}
		return sInstance;
	}

	/**
	 * Returns a content model of the input modes of the players in the current
	 * zone, or null if the zone doesn't support input selection.
	 *
	 */
	public IContentModel getContent(Context context,
									IContentAction action, IContentModel modelToAppendTo) throws ContentProviderException {
		// Any other action type is rejected with an exception rather than returning null.
		if(!(action instanceof InputModeSearchRequest)) {
			throw new ContentProviderException("contentAction is not a InputModeSearchRequest");
		}
		PlayToManager ptm = PlayToManager.getInstance();
		ContentList contentList = null;
		Zone zone = ptm.getCurrentZone();
		// Null is returned when there is no current zone or the zone lacks input selection, so
		// callers must handle null.
		if((zone != null) && (zone.isInputSelectorModeSupported())) {
			contentList = new ContentList();
			DataList dataList = contentList.getDataList();

			List<Player> players = zone.getPlayers();
			boolean isLeadPlayer;
			String activeInput;
			InputModeItem item;
			for(Player player : players) {
				// Players without input selection add no rows, so a supporting zone can still give
				// an empty list.
				if(player.isInputSelectorModeSupported()) {
					// Only the lead player's inputs can be marked selected; other players' rows
					// stay unselected.
					isLeadPlayer = player.equals(zone.getLeadPlayer());
					if (isLeadPlayer) {
						// Collect the active input selector for the lead player
						activeInput = player.getActiveInputSelector();
						Log.e(TAG,"[getContent] leadPlayer=" + player.getDisplayName() + " input=" + activeInput);
					}
					// Create a list item for each possible input
					List<String> inputs = player.getInputSelectorList();
					for(String input : inputs) {
						item = new InputModeItem(player.getID(), player.getDisplayName(), input);
						Log.e(TAG,"[getContent] player=" + player.getDisplayName() + " input=" + input);
						if(isLeadPlayer) {
							// Compared by exact string equality, so a differently formatted name
							// is not marked selected.
							if (input.equals(player.getActiveInputSelector())) {
								item.setSelected(true);
							}
						}
						dataList.addItem(item);
					}
				}
			}
		}
		return contentList;
	}

	/**
	 * Searching is not supported; always returns null.
	 */
	public IContentModel searchContent(Context context,
			final IContentAction contentAction,
			final String newQuery) throws ContentProviderException {
		// Searching is not supported, so null is always returned.
		return null;
	}
}
