package com.qualcomm.qce.allplay.jukebox.fragment;

import com.qualcomm.qce.allplay.controllersdk.MediaItem;
import com.qualcomm.qce.allplay.jukebox.model.ContentListItem;
import com.qualcomm.qce.allplay.jukebox.model.EditServicesRequest;
import com.qualcomm.qce.allplay.jukebox.model.IContentModel;
import com.qualcomm.qce.allplay.jukebox.model.OrbjetCategory;
import com.qualcomm.qce.allplay.jukebox.model.OrbjetContentForm;
import com.qualcomm.qce.allplay.jukebox.model.OrbjetContentMessage;
import com.qualcomm.qce.allplay.jukebox.model.OrbjetContentRequest;
import com.qualcomm.qce.allplay.jukebox.model.ServicesRequest;

import java.util.List;

/**
 * Navigation callbacks raised by the browse screens and implemented by the host that owns the
 * content stack.
 */
public interface OnBrowseListener {
	/**
	 * A title, picture and arrow pointer list item was clicked. 
	 * Handles the content browse to the next level. 
	 * @param  contentItem It contains the title, image path, contain folder and path of the next level
	 */
	public void onBrowseListItemClicked(ContentListItem contentItem, String parentMediaType, OrbjetCategory category, boolean needToAuthenticate);
	
	/**
	 * A title and arrow pointer list item was clicked.
	 * Handles the content browse to the next level 
	 * @param  contentItem It contains the title and the path of the next level
	 */
	public void onBrowseListItemClicked(ContentListItem contentItem, boolean needToAuthenticate);
	
    /**
     * The Search button was clicked to search for content. 
     * @param  searchContent
     * @param  contentModel
     */
	public void onSearchButtonClicked(String searchContent, IContentModel contentModel);
	
	/**
	 * After dismiss the dialog, this will cancel the media browser.
	 */
	public void cancelBrowser();
	
	/**
	 * Receives the content produced after an Orbjet form has been submitted for the given
	 * category.
	 */
	void handleOrbjetFormResult(IContentModel orbjetContent, OrbjetCategory orbjetCategory);

	public void showOrbjetForm(OrbjetContentForm orbjetContentForm, OrbjetCategory category);
	
	public void showOrbjetMessage(OrbjetContentMessage orbjetContentMessage, OrbjetCategory category);
	
	/**
	 * confirmAction tells whether the user accepted or dismissed the dialog.
	 */
	public void onOrbjetDialogClick(OrbjetContentRequest orbjetContentRequest, OrbjetCategory orbjetCategory, boolean confirmAction);
	
	/**
	 * Called with the service name the user picked to add.
	 */
	public void onAddOrbjetButtonClicked(ServicesRequest orbjetServicesRequest, String orbjetServiceNameSelected);
	
	public void onEditOrbjetButtonClicked(ServicesRequest orbjetServicesRequest);

	/**
	 * Carries the full set of edits, applied in one go once editing ends.
	 */
	public void onDoneEditOrbjets(EditServicesRequest editOrbjetServicesRequest);

	public void onMusicServiceSelected(String inputModeSourceName);

	/**
	 * Both the UI label and the source name of the chosen input mode are passed.
	 */
	public void onInputModeSelected(String TestContent_inputModeUiName,
			String inputModeSourceName);
	
	public void onAppSettingsClicked();
	
	/**
	 * Saves a playlist under the given title with the tracks in the order listed.
	 */
	public void onPlaylistDoneClicked(String playlistTitle, List<MediaItem> listTrackItems);
	
	public void onPlaylistDeleteClicked(String playlistTitle);
	
}
