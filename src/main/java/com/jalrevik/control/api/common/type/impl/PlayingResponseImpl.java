package com.jalrevik.control.api.common.type.impl;

import com.jalrevik.control.api.common.type.PlayingResponse;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Bound to a "PlayingResponse" element; strict=false skips unknown elements.
 */
@Root(strict=false, name="PlayingResponse")
public class PlayingResponseImpl extends APIResponseImpl implements PlayingResponse {

	/**
	 * Bumped only when the serialized form of this class changes.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Optional; a missing element reads as not playing.
	 */
	@Element(required=false)
	private boolean playing;

	/* (non-Javadoc)
	 * @see com.jalrevik.control.api.common.type.PlayingResponse#isPlaying()
	 */
	@Override
	public boolean isPlaying() {
		return playing;
	}

	/* (non-Javadoc)
	 * @see com.jalrevik.control.api.common.type.PlayingResponse#setPlaying(boolean)
	 */
	@Override
	public void setPlaying(boolean isPlaying) {
		this.playing = isPlaying;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return this.getClass().getSimpleName() + " playing [" + playing + "], " + super.toString();
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		// 1231 and 1237 are the values Boolean.hashCode uses for true and false, so the flag
		// changes the parent's hash either way.
		result = prime * result + (playing ? 1231 : 1237);
		return result;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// The parent compares its own fields first; only then is obj checked to be a
		// PlayingResponseImpl.
		if (!super.equals(obj))
			return false;
		if (!(obj instanceof PlayingResponseImpl))
			return false;
		PlayingResponseImpl other = (PlayingResponseImpl) obj;
		if (playing != other.playing)
			return false;
		return true;
	}

}
