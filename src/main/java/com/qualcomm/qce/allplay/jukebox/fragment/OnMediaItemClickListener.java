/*
 * Callbacks for queueing media. The single-item actions take the chosen Item, the play-all actions
 * work on a whole list, and every method may throw ContentProviderException.
 */
package com.qualcomm.qce.allplay.jukebox.fragment;

import com.qualcomm.qce.allplay.jukebox.exception.ContentProviderException;
import com.qualcomm.qce.allplay.jukebox.model.IOrbjetContent;
import com.qualcomm.qce.allplay.jukebox.model.Item;

public interface OnMediaItemClickListener {
	
	public void onPlayNowClicked(Item item, IOrbjetContent.OrbjetMenuType providerName) throws ContentProviderException;
	public void onPlayNextClicked(Item item) throws ContentProviderException;
	public void onPlayLastClicked(Item item) throws ContentProviderException;
	
	public void onPlayAllNowClicked(IOrbjetContent.OrbjetMenuType providerName) throws ContentProviderException;
	/**
	 * Play-all-next and play-all-last take the index of the first selected entry instead of a menu
	 * type.
	 */
	public void onPlayAllNextClicked(int firstSelectedIndex) throws ContentProviderException;
	public void onPlayAllLastClicked(int firstSelectedIndex) throws ContentProviderException;
	
}
