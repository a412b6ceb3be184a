package com.jalrevik.control.api.common.type.impl;

import com.jalrevik.control.api.common.type.Audio;
import com.jalrevik.control.api.common.type.Resource;
import com.jalrevik.upnp.client.dnla.MimeTypeHelper;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Basic impl of {@link Audio}: a {@link NodeImpl} with the music details of the item.
 */
@Root(strict=false, name="Audio")
public class AudioImpl extends NodeImpl implements Audio {

	private static final long serialVersionUID = 1L;

	@Element(required=false)
	private String artist;

	@Element(required=false)
	private String album;

	@Element(required=false)
	private String year;

	@Element(required=false)
	private String genre;

	@Element(required=false)
	private String track;

	/* (non-Javadoc)
	 * @see com.jalrevik.control.api.common.type.Audio#getArtist()
	 */
	@Override
	public String getArtist() {
		return artist;
	}

	/* (non-Javadoc)
	 * @see com.jalrevik.control.api.common.type.Audio#setArtist(java.lang.String)
	 */
	@Override
	public void setArtist(String artist) {
		this.artist = artist;
	}

	/* (non-Javadoc)
	 * @see com.jalrevik.control.api.common.type.Audio#getAlbum()
	 */
	@Override
	public String getAlbum() {
		return album;
	}

	/* (non-Javadoc)
	 * @see com.jalrevik.control.api.common.type.Audio#setAlbum(java.lang.String)
	 */
	@Override
	public void setAlbum(String album) {
		this.album = album;
	}

	/* (non-Javadoc)
	 * @see com.jalrevik.control.api.common.type.Audio#getYear()
	 */
	@Override
	public String getYear() {
		return year;
	}

	/* (non-Javadoc)
	 * @see com.jalrevik.control.api.common.type.Audio#setYear(java.lang.String)
	 */
	@Override
	public void setYear(String year) {
		this.year = year;
	}

	/* (non-Javadoc)
	 * @see com.jalrevik.control.api.common.type.Audio#getGenre()
	 */
	@Override
	public String getGenre() {
		return genre;
	}

	/* (non-Javadoc)
	 * @see com.jalrevik.control.api.common.type.Audio#setGenre(java.lang.String)
	 */
	@Override
	public void setGenre(String genre) {
		this.genre = genre;
	}

	/* (non-Javadoc)
	 * @see com.jalrevik.control.api.common.type.Audio#getTrack()
	 */
	@Override
	public String getTrack() {
		return track;
	}

	/* (non-Javadoc)
	 * @see com.jalrevik.control.api.common.type.Audio#setTrack(java.lang.String)
	 */
	@Override
	public void setTrack(String track) {
		this.track = track;
	}

	/**
	 * @param supportedFormats the mimetypes the caller can play, in order of preference; "*" matches any
	 * @return the URL of the first external resource matching one of those mimetypes, tried in the given order;
	 * null if none matches or there are no resources
	 */
	@Override
	public String getMusicURL(String[] supportedFormats) {
		// Result stays null unless a resource matches both the format and the external test.
		String musicUrl = null;

		// Checked before the resources are read, so an empty format list fails even for an item
		// with no resources.
		if (supportedFormats == null || supportedFormats.length == 0) {
			throw new IllegalArgumentException("You must specify at least one mimetype");
		}

		// Example: formats {"audio/mpeg", "*"} with an external FLAC resource listed before an MP3
		// one returns the MP3 URL, because formats come first.
		List<Resource> res = super.getResources();
		if (res != null) {
			// The outer loop runs over the mimetypes, so the caller's order sets the preference.
			for (String mimeType : supportedFormats) {
				for (Resource r : res) {
					// A resource whose mimetype cannot be found is skipped, even for "*".
					String mimeTypeFromResource = determineMimeTypeFromResource(r);
					if (mimeTypeFromResource != null && isExternalURL(r)
							&& (mimeTypeFromResource.equalsIgnoreCase(mimeType) || mimeType.equals("*"))) {
						musicUrl = r.getUrl();
						// Ends the search over resources. The check below then ends the search
						// over formats, so the first match wins.
						break;
					}
				}
				if (musicUrl != null) {
					break;
				}
			}
		}
		return musicUrl;
	}

	/**
	 * @param resource the resource
	 * @return false only if the protocol info of the resource starts with "internal"
	 */
	private static boolean isExternalURL(Resource resource) {
		boolean isExternalURL = true;
		// The prefix test ignores case, and a resource without protocol info always counts as
		// external.
		if (resource.getProtocolInfo() != null && resource.getProtocolInfo().toLowerCase().startsWith("internal")) {
			isExternalURL = false;
		}
		return isExternalURL;
	}

	/**
	 * @param resource the resource
	 * @return the mimetype from the protocol info, or guessed from the url if there is no protocol info
	 */
	private static String determineMimeTypeFromResource(Resource resource) {
		String mimetype = null;
		String protocolInfo = resource.getProtocolInfo();
		if (protocolInfo == null) {
			// The URL is used only when protocol info is absent. Malformed protocol info yields
			// null instead of a guess.
			mimetype = MimeTypeHelper.determineMimetype(resource.getUrl());
		} else {
			// protocol:network:mimetype:extra, so the third field is the mimetype.
			String[] protocolInfoParts = protocolInfo.split(":");
			// "http-get:*:audio/mpeg:*" gives four parts and part 2 is "audio/mpeg". With fewer
			// than three parts the resource has no mimetype.
			if (protocolInfoParts.length > 2) {
				mimetype = protocolInfoParts[2];
			}
		}
		return mimetype;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("AudioImpl [ artist=").append(artist)
		.append(", album=").append(album)
		.append(", year=").append(year)
		.append(", genre=").append(genre)
		.append(", track=").append(track)
		.append(", ").append(super.toString()).append(" ] ");
		return builder.toString();
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		// Starts from the node hash so that the node fields count, as they do in equals.
		int result = super.hashCode();
		result = prime * result + ((album == null) ? 0 : album.hashCode());
		result = prime * result + ((artist == null) ? 0 : artist.hashCode());
		result = prime * result + ((genre == null) ? 0 : genre.hashCode());
		result = prime * result + ((track == null) ? 0 : track.hashCode());
		result = prime * result + ((year == null) ? 0 : year.hashCode());
		return result;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// NodeImpl.equals has already checked that both are of the same class.
		if (!super.equals(obj))
			return false;
		AudioImpl other = (AudioImpl) obj;
		if (album == null) {
			if (other.album != null)
				return false;
		} else if (!album.equals(other.album))
			return false;
		if (artist == null) {
			if (other.artist != null)
				return false;
		} else if (!artist.equals(other.artist))
			return false;
		if (genre == null) {
			if (other.genre != null)
				return false;
		} else if (!genre.equals(other.genre))
			return false;
		if (track == null) {
			if (other.track != null)
				return false;
		} else if (!track.equals(other.track))
			return false;
		if (year == null) {
			if (other.year != null)
				return false;
		} else if (!year.equals(other.year))
			return false;
		return true;
	}

}
