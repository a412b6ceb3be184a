/*
 * Maps an XML "MediaInfo" element onto an API response describing the medium loaded in a player:
 * track count, duration, current and next URI with their metadata, and the play, record and write
 * media. Every element is optional and the root is non-strict, so any subset of these fields may
 * arrive and the rest stay null. Values are kept as the text received, except the Long track
 * count, with no parsing or checking. hashCode and equals combine the inherited response state
 * with all nine fields, and toString also prints the inherited error state.
 */
package com.jalrevik.control.api.common.type.impl;

import com.jalrevik.control.api.common.type.MediaInfo;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 *<av:CurrentURI>file:///export/home/Documents/local_projects/MediaServer/build/framework/tmp/(rescpath)./reallyshortmp3.mp3</av:CurrentURI>
 *<av:CurrentURIMetaData>&lt;DIDL-Lite xmlns="urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/" xmlns:dc="http://purl.org/dc/elements/1.1/" xmlns:sec=
"http://www.sec.co.kr/" xmlns:upnp="urn:schemas-upnp-org:metadata-1-0/upnp/" xmlns:av="urn:schemas-upnp-org:metadata-1-0/AVT/" xmlns:jt="urn:schemas-
jatunnetwork:metadata-1-0/"&gt;&lt;item id="3" childCount="0" parentID="47" refID="46" restricted="0"&gt;&lt;dc:title&gt;reallyshortmp3.mp3&lt;/dc:title&gt;&
lt;upnp:class&gt;object.item.audioItem.musicTrack&lt;/upnp:class&gt;&lt;res protocolInfo="http-get:*:audio/mpeg:*"&gt;http://10.0.1.101:12992/46&lt;/res&gt;&lt;
/item&gt;&lt;/DIDL-Lite&gt;</av:CurrentURIMetaData>
 *<av:NrTracks>0</av:NrTracks>
 *<av:MediaDuration>00:00:02</av:MediaDuration>
 *<av:NextURI></av:NextURI>
 *<av:NextURIMetaData></av:NextURIMetaData>
 *<av:PlayMedium>NETWORK</av:PlayMedium>
 *<av:RecordMedium>NOT_IMPLEMENTED</av:RecordMedium>
 *<av:WriteStatus>NOT_IMPLEMENTED</av:WriteStatus>
 *
 */
@Root(strict=false, name="MediaInfo")
public class MediaInfoImpl extends APIResponseImpl implements MediaInfo {

	private static final long serialVersionUID = 1L;

	/**
	 * A Long rather than a long, so a missing element stays null and can be told apart from a
	 * reported count of 0.
	 */
	@Element(required=false)
	private Long nrTracks;

	/**
	 * Kept as text in whatever format the XML carries; nothing here converts it to a time span.
	 */
	@Element(required=false)
	private String mediaDuration;

	@Element(required=false)
	private String currentURI;

	/**
	 * The metadata arrives as escaped XML text inside the element and is stored as one string;
	 * nothing here parses it.
	 */
	@Element(required=false)
	private String currentURIMetaData;

	/**
	 * Like the other URI fields, kept as received; nothing here checks that it is a well-formed
	 * URI.
	 */
	@Element(required=false)
	private String nextURI;

	@Element(required=false)
	private String nextURIMetaData;

	/**
	 * Free text rather than an enum, so any value the XML carries is accepted unchanged, as are
	 * the record medium and write status below.
	 */
	@Element(required=false)
	private String playMedium;

	@Element(required=false)
	private String recordMedium;

	@Element(required=false)
	private String writeStatus;

	/**
	 * @return the nrTracks
	 */
	@Override
	public Long getNrTracks() {
		// Returns the stored object itself, so callers get null when the element was absent.
		return this.nrTracks;
	}

	/**
	 * @param nrTracks the nrTracks to set
	 */
	@Override
	public void setNrTracks(Long nrTracks) {
		this.nrTracks = nrTracks;
	}

	/**
	 * @return the mediaDuration
	 */
	@Override
	public String getMediaDuration() {
		return this.mediaDuration;
	}

	/**
	 * @param mediaDuration the mediaDuration to set
	 */
	@Override
	public void setMediaDuration(String mediaDuration) {
		this.mediaDuration = mediaDuration;
	}

	/**
	 * @return the currentURI
	 */
	@Override
	public String getCurrentURI() {
		return this.currentURI;
	}

	/**
	 * @param currentURI the currentURI to set
	 */
	@Override
	public void setCurrentURI(String currentURI) {
		this.currentURI = currentURI;
	}

	/**
	 * @return the currentURIMetaData
	 */
	@Override
	public String getCurrentURIMetaData() {
		return this.currentURIMetaData;
	}

	/**
	 * @param currentURIMetaData the currentURIMetaData to set
	 */
	@Override
	public void setCurrentURIMetaData(String currentURIMetaData) {
		this.currentURIMetaData = currentURIMetaData;
	}

	/**
	 * @return the nextURI
	 */
	@Override
	public String getNextURI() {
		return this.nextURI;
	}

	/**
	 * @param nextURI the nextURI to set
	 */
	@Override
	public void setNextURI(String nextURI) {
		this.nextURI = nextURI;
	}

	/**
	 * @return the nextURIMetaData
	 */
	@Override
	public String getNextURIMetaData() {
		return this.nextURIMetaData;
	}

	/**
	 * @param nextURIMetaData the nextURIMetaData to set
	 */
	@Override
	public void setNextURIMetaData(String nextURIMetaData) {
		this.nextURIMetaData = nextURIMetaData;
	}

	/**
	 * @return the playMedium
	 */
	@Override
	public String getPlayMedium() {
		return this.playMedium;
	}

	/**
	 * @param playMedium the playMedium to set
	 */
	@Override
	public void setPlayMedium(String playMedium) {
		this.playMedium = playMedium;
	}

	/**
	 * @return the recordMedium
	 */
	@Override
	public String getRecordMedium() {
		return this.recordMedium;
	}

	/**
	 * @param recordMedium the recordMedium to set
	 */
	@Override
	public void setRecordMedium(String recordMedium) {
		this.recordMedium = recordMedium;
	}

	/**
	 * @return the writeStatus
	 */
	@Override
	public String getWriteStatus() {
		return this.writeStatus;
	}

	/**
	 * @param writeStatus the writeStatus to set
	 */
	@Override
	public void setWriteStatus(String writeStatus) {
		this.writeStatus = writeStatus;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		// Starts from the inherited hash and folds in each field with the multiplier 31 in a fixed
		// order; null fields add 0. A field added to equals must be added here too, or equal
		// objects could hash differently.
		int result = super.hashCode();
		result = prime
				* result
				+ ((currentURI == null) ? 0 : currentURI.hashCode());
		result = prime
				* result
				+ ((currentURIMetaData == null) ? 0 : currentURIMetaData
						.hashCode());
		result = prime * result
				+ ((mediaDuration == null) ? 0 : mediaDuration.hashCode());
		result = prime * result + ((nextURI == null) ? 0 : nextURI.hashCode());
		result = prime
				* result
				+ ((nextURIMetaData == null) ? 0 : nextURIMetaData.hashCode());
		result = prime * result + ((nrTracks == null) ? 0 : nrTracks.hashCode());
		result = prime * result
				+ ((playMedium == null) ? 0 : playMedium.hashCode());
		result = prime * result
				+ ((recordMedium == null) ? 0 : recordMedium.hashCode());
		result = prime * result + ((writeStatus != null)?writeStatus.hashCode(): 0);
		return result;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// The inherited state is compared first and can reject before any field of this class is
		// looked at.
		if (!super.equals(obj))
			return false;
		// instanceof lets a subclass with matching fields compare equal to a MediaInfoImpl.
		if (!(obj instanceof MediaInfoImpl))
			return false;
		MediaInfoImpl other = (MediaInfoImpl) obj;
		if (currentURI == null) {
			if (other.currentURI != null)
				return false;
		} else if (!currentURI.equals(other.currentURI))
			return false;
		if (currentURIMetaData == null) {
			if (other.currentURIMetaData != null)
				return false;
		} else if (!currentURIMetaData.equals(other.currentURIMetaData))
			return false;
		if (mediaDuration == null) {
			if (other.mediaDuration != null)
				return false;
		} else if (!mediaDuration.equals(other.mediaDuration))
			return false;
		if (nextURI == null) {
			if (other.nextURI != null)
				return false;
		} else if (!nextURI.equals(other.nextURI))
			return false;
		if (nextURIMetaData == null) {
			if (other.nextURIMetaData != null)
				return false;
		} else if (!nextURIMetaData.equals(other.nextURIMetaData))
			return false;
		// Compared with Long.equals, so two counts of the same value match even when they are
		// different Long objects.
		if (nrTracks == null) {
			if (other.nrTracks != null)
				return false;
		} else if (!nrTracks.equals(other.nrTracks))
			return false;
		if (playMedium == null) {
			if (other.playMedium != null)
				return false;
		} else if (!playMedium.equals(other.playMedium))
			return false;
		if (recordMedium == null) {
			if (other.recordMedium != null)
				return false;
		} else if (!recordMedium.equals(other.recordMedium))
			return false;
		if (writeStatus == null) {
			if (other.writeStatus != null)
				return false;
		} else if (!writeStatus.equals(other.writeStatus))
			return false;
		return true;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Builds the text through the getters, so a subclass that overrides a getter changes what
		// is printed.
		StringBuilder builder = new StringBuilder();
		builder.append("MediaInfoImpl [getNrTracks()=");
		builder.append(getNrTracks());
		builder.append(", getMediaDuration()=");
		builder.append(getMediaDuration());
		builder.append(", getCurrentURI()=");
		builder.append(getCurrentURI());
		builder.append(", getCurrentURIMetaData()=");
		builder.append(getCurrentURIMetaData());
		builder.append(", getNextURI()=");
		builder.append(getNextURI());
		builder.append(", getNextURIMetaData()=");
		builder.append(getNextURIMetaData());
		builder.append(", getPlayMedium()=");
		builder.append(getPlayMedium());
		builder.append(", getRecordMedium()=");
		builder.append(getRecordMedium());
		builder.append(", getWriteStatus()=");
		builder.append(getWriteStatus());
		// hasError and getErrors come from the inherited response type, so the printout also shows
		// any error state returned with the media info.
		builder.append(", hasError()=");
		builder.append(hasError());
		builder.append(", getErrors()=");
		builder.append(getErrors());
		builder.append("]");
		return builder.toString();
	}


}
