package com.jalrevik.upnp.didl;

/**
 * Rewrites a remote media URL so the media renderer fetches it from this host.
 */
public interface ResModifier {

	/**
	 * Called to convert from results from a different source to a local
	 * file resource URI fetchable by the media renderer
	 * 
	 * @param destination Local IP address
	 * @param source Hostname for the media source
	 * @param sourcePort Port of the media source
	 * @param file File path to the source, including any HTTP query
	 * @return The URL which will give access to the media
	 */
	public String generateURL(String destination, String source, int sourcePort, String file);
}
