/*
 * Represents a photo node whose resources are candidate image files, and picks the URL to show for
 * a requested size and a list of acceptable mimetypes. getPhotoUrl either takes the first resource
 * (size 0) or asks getResourcesOfRightSize for the resources whose DLNA profile matches the size,
 * then walks the caller's mimetypes in order and returns the first resource whose stored mimetype
 * matches. While filtering, resources are changed in place: a missing protocolInfo is filled in
 * through HeaderUtil, and the mimetype is stored on each matching resource under MIMETYPE_KEY.
 * main builds three sample resources, prints the chosen URLs and lists the protocolInfo strings of
 * every MimeType.
 */
package com.jalrevik.control.api.common.type.impl;

import com.jalrevik.control.api.common.ResourceHandler;
import com.jalrevik.control.api.common.type.Photo;
import com.jalrevik.control.api.common.type.Resource;
import com.jalrevik.control.api.common.util.LogUtil;
import com.jalrevik.upnp.client.dnla.HeaderUtil;
import com.jalrevik.upnp.client.dnla.MimeType;
import com.jalrevik.upnp.client.dnla.MimeTypeHelper;
import com.jalrevik.upnp.client.dnla.type.DNLATypeException;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Root;

@Root(strict=false,name="Photo")
public class PhotoImpl extends NodeImpl implements Photo {
	/**
	 * Property name under which setMimetype stores a resource's mimetype and getPhotoUrl reads it
	 * back.
	 */
	private static final String MIMETYPE_KEY = "mimetype";

	private static final long serialVersionUID = 1L;



	/*
	 * A photoSize of 0 returns the url of the first resource.
	 *
	 * (non-Javadoc)
	 * @see com.jalrevik.control.api.common.type.Photo#getPhotoUrl(int, java.lang.String[])
	 */
	@Override
	public String getPhotoUrl(int photoSize, String[] supportedMimeTypes) {
		String photoUrl = null;
		// Checked before the size, so even a size-0 request with no mimetypes throws.
		if (supportedMimeTypes ==  null || supportedMimeTypes.length == 0) {
			throw new IllegalArgumentException("You must specify at least one mimetype");
		}

		// Size 0 ignores the mimetypes and the internal check; it returns null when the node has
		// no resources.
		if (photoSize == 0) {
			if (super.getResources() != null && super.getResources().size() > 0) {
				photoUrl = super.getResources().get(0).getUrl();
			}
		} else {
			List<Resource> resOfRightSize = getResourcesOfRightSize(photoSize);
			// The outer loop runs over the caller's mimetypes, so their order is the order of
			// preference: with size 4 and {"image/jp2", "image/jpeg", "image/png"} as in main,
			// only the JPEG_LRG resource passes the filter, "image/jp2" finds nothing and
			// "image/jpeg" returns that resource's URL.
			for(String aSupportedMimeType : supportedMimeTypes) {
                for(Resource res : resOfRightSize) {
                    String mimetype = res.getProperty(MIMETYPE_KEY);
                    // A "*" entry accepts the first resource of the right size without checking
                    // its mimetype or whether it is internal. If no entry matches, or the size is
                    // not 1 to 4, the result stays null.
                    if((mimetype != null && isExternalURL(res) && mimetype.equalsIgnoreCase(aSupportedMimeType))
                            || aSupportedMimeType.equals("*")) {
                        photoUrl =  res.getUrl();
                        break;
                    }
                }
                if (photoUrl != null) {
                    break;
                }
			}
		}
		return photoUrl;
	}

	/*
	 * Sizes 1 to 4 select the DLNA profiles ending in _TN, _SM, _MED and _LRG.
	 */
	private List<Resource> getResourcesOfRightSize(int photoSize){
		List<Resource> result = new ArrayList<Resource>();
		List<Resource> resources = super.getResources();
		if(resources != null){
			for(Resource res : resources){
				String protocolInfo = res.getProtocolInfo();
				if(protocolInfo == null){
					// With no protocolInfo the mimetype is guessed from the URL and passed to
					// HeaderUtil to build one, which is stored back on the resource so later calls
					// reuse it.
					String mimetype = setMimetype(res);
					try {
						protocolInfo = HeaderUtil.getProtocolInfo(mimetype, res.getUrl());
						res.setProtocolInfo(protocolInfo);
					} catch (DNLATypeException e) {
						LogUtil.logInfo(ResourceHandler.getLog(), "error obtaining protocolInfo for " + super.getName() + " [" + res.getUrl() + "]", e);
					}
				}
				// Matches are substring tests on the whole string, so a profile such as
				// "PNG_SM_ICO" counts as size 2.
				if(protocolInfo != null && (protocolInfo.indexOf("DLNA.ORG_PN") != -1)){
					if(photoSize == 1 && (protocolInfo.indexOf("_TN") != -1)){
						// Called once a protocolInfo is set on the resource, so the stored
						// mimetype is read from that protocolInfo rather than guessed from the
						// URL.
						setMimetype(res);
						result.add(res);
					} else if (photoSize == 2 && (protocolInfo.indexOf("_SM") != -1)) {
						setMimetype(res);
						result.add(res);
					} else if (photoSize == 3 && (protocolInfo.indexOf("_MED") != -1)) {
						setMimetype(res);
						result.add(res);
					} else if (photoSize == 4 && (protocolInfo.indexOf("_LRG") != -1)) {
						setMimetype(res);
						result.add(res);
					}

				}
			}
		}
		return result;
	}

	/**
	 * Determines the mimetype of the resource and stores it as a property of it.
	 * @param res the resource
	 * @return the mimetype, or null if it could not be determined
	 */
	private String setMimetype(Resource res) {
		// Nothing is stored when no mimetype is found, so any value stored earlier under
		// MIMETYPE_KEY is kept.
		String mimetype = determineMimeTypeFromResource(res);
		if(mimetype != null){
			res.setProperty(MIMETYPE_KEY, mimetype);
		}
		return mimetype;
	}

	/**
	 * @param res The (potential) internal res attribute
	 * @return Returns false only if the protocolInfo of the res attribute
	 *         starts with "internal"
	 */
	private static boolean isExternalURL(Resource res) {
	    boolean isExternalURL = true;
	    // The prefix test is case-insensitive, so "Internal:..." also counts as internal; a null
	    // protocolInfo counts as external.
	    if (res.getProtocolInfo() != null && res.getProtocolInfo().toLowerCase().startsWith("internal")) {
	        isExternalURL = false;
	    }
	    return isExternalURL;
	}

	/**
	 * @param res the resource
	 * @return the mimetype from the protocolInfo, or guessed from the url if there is no protocolInfo
	 */
	private static String determineMimeTypeFromResource(Resource res) {
		String mimetype = null;
		String protocolInfo = res.getProtocolInfo();
		if(protocolInfo == null){
			mimetype = MimeTypeHelper.determineMimetype(res.getUrl());
		} else {
			// For "http-get:*:image/jpeg:DLNA.ORG_PN=JPEG_MED" the parts are "http-get", "*",
			// "image/jpeg" and the profile, so index 2 gives "image/jpeg"; with fewer than three
			// parts the result is null.
			String[] protocolInfoParts = protocolInfo.split(":");
			if(protocolInfoParts.length > 2){
				mimetype = protocolInfoParts[2];
			}
		}
		return mimetype;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("PhotoImpl [ ").append(super.toString()).append(" ] ");
		return builder.toString();
	}

	public static void main(String[] args) {
		Photo photo = new PhotoImpl();
		photo.setName("testImage");
		List<Resource> resources = new ArrayList<Resource>();
		Resource res = new ResourceImpl();
		res.setProtocolInfo("http-get:*:image/jpeg:DLNA.ORG_PN=JPEG_MED;DLNA.ORG_OP=01;DLNA.ORG_CI=0;DLNA.ORG_FLAGS=00f00000000000000000000000000000");
		res.setUrl("file:///Users/testuser/local_projects/test_content/800px-Lake_mapourika_NZ.jpeg");
		resources.add(res);


		Resource res2 = new ResourceImpl();
		res2.setProtocolInfo("http-get:*:image/jpeg:DLNA.ORG_PN=JPEG_LRG;DLNA.ORG_OP=01;DLNA.ORG_CI=0;DLNA.ORG_FLAGS=00f00000000000000000000000000000");
		res2.setUrl("file:///Users/testuser/local_projects/test_content/Cevennes2.jp2");
		resources.add(res2);

		Resource res3 = new ResourceImpl();
		res3.setUrl("file:///Users/testuser/Pictures/sample_pics/PRTImage.png");
		res3.setProtocolInfo("http-get:*:image/png:DLNA.ORG_PN=PNG_SM_ICO;DLNA.ORG_OP=01;DLNA.ORG_CI=0;DLNA.ORG_FLAGS=00f00000000000000000000000000000");
		resources.add(res3);

		photo.setResources(resources);
		System.out.println("photo url: " + photo.getPhotoUrl(4, new String[]{"image/jp2", "image/jpeg", "image/png"}));
		System.out.println("photo url: " + photo.getPhotoUrl(0, new String[]{"image/jp2", "image/jpeg", "image/png"}));
		System.out.println("photo url: " + photo.getPhotoUrl(3, new String[]{"image/jp2", "image/jpeg", "image/png"}));
		System.out.println("photo url: " + photo.getPhotoUrl(2, new String[]{"image/png"}));

		// Prints the third colon-separated part of every protocolInfo known to each MimeType, the
		// same part determineMimeTypeFromResource reads.
		for(MimeType mimetype : MimeType.values()){
			for(String protocolInfo : mimetype.getDNLAType().getAllProtocolInfo()){
				String[] mimetypePieces = protocolInfo.split(":");
			    System.out.println("ProtocolInfo: " + protocolInfo + ", mimetype: " + mimetypePieces[2]);
			}
		}
	}


}
