package com.jalrevik.control.api.common.type.impl;

import com.jalrevik.control.api.common.type.Resource;
import com.jalrevik.control.api.common.type.Video;
import com.jalrevik.upnp.client.dnla.MimeTypeHelper;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Root;

@Root( name = "Video", strict = false )
public class VideoImpl extends NodeImpl implements Video {

    private static final long serialVersionUID = 1L;

    /**
     * @param supportedFormats You should only specifiy mimetypes which the application can render.
     * @return The URL of the first external resource matching one of those supported mimetypes, tried in the given order.
     * If no formats supported returns null. Also if not resources specified returns null.
     */
    @Override
    public String getVideoURL( String[] supportedFormats ) {

        String videoUrl = null;

        // A null or empty list is rejected here, before the resources are checked, so it throws
        // even when there are no resources.
        if( supportedFormats == null || supportedFormats.length == 0 ) {
            throw new IllegalArgumentException( "You must specify at least one mimetype" );
        }

        List<Resource> res = super.getResources();
        if( res != null ) {
            // Find url with a supported mime type
            for( String mimeType : supportedFormats ) {
                for( Resource r : res ) {

                    String mimeTypeFromResource = determineMimeTypeFromResource( r );
                    // The format "*" matches any external resource whose mime type can be found,
                    // so the first such resource is returned.
                    if( mimeTypeFromResource != null && // No mimeType specified nothing can be done
                            isExternalURL( r ) && ( mimeTypeFromResource.equalsIgnoreCase( mimeType ) || mimeType.equals( "*" ) ) ) {
                        videoUrl = r.getUrl();
                        break;
                    }
                }
                if( videoUrl != null ) {
                    break;
                }
            }
        }

        return videoUrl;
    }

    /**
     * Determines if an URL is external or internal
     * @param resource
     * @return true if the resource is external; false if its protocol info starts with "internal"
     */
    private static boolean isExternalURL( Resource resource ) {

        // A resource with no protocol info is treated as external.
        boolean isExternalURL = true;

        if( resource.getProtocolInfo() != null &&
        resource.getProtocolInfo().toLowerCase().startsWith( "internal" ) ) {
            isExternalURL = false;
        }

        return isExternalURL;
    }

    /**
     * @param resource
     * @return The mime type specified in the resource. If one cannot be found it will try and determine it
     */
    private static String determineMimeTypeFromResource( Resource resource ) {

        String mimetype = null;

        String protocolInfo = resource.getProtocolInfo(); // May be null; fall back to the URL
        if( protocolInfo == null ) {
            mimetype = MimeTypeHelper.determineMimetype( resource.getUrl() );
        } else {

            // Protocol info has the form protocol:network:mimetype:extra, so the third field is
            // the mime type; "http-get:*:video/mp4:*" gives "video/mp4". With fewer than three
            // fields the result is null and the resource never matches.
            String[] protocolInfoParts = protocolInfo.split( ":" );
            if( protocolInfoParts.length > 2 ) {
                mimetype = protocolInfoParts[2];
            }
        }

        return mimetype;
    }

    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();
        sb.append( "VideoImpl [ " );
        sb.append( super.toString() );
        sb.append( " ] " );

        return sb.toString();
    }

    /**
     * This is a manual check that prints the chosen URL for several orders of preferred formats.
     */
    public static void main( String[] args ) {

        Video v = new VideoImpl();
        List<Resource> resources = new ArrayList<Resource>();

        Resource res = new ResourceImpl();
        res.setUrl( "file:///home/sampleuser/funk.mp4" );
        res.setProtocolInfo( "http-get:*:video/mp4:*" );
        resources.add( res );

        Resource res2 = new ResourceImpl();
        res2.setUrl( "file:///home/sampleuser/funk.mpeg" );
        resources.add( res2 );

        Resource res3 = new ResourceImpl();
        res3.setUrl( "file:///home/sampleuser/funk.mts" );
        resources.add( res3 );

        Resource res4 = new ResourceImpl();
        res4.setUrl( "file:///home/sampleuser/funk.3gp" );
        resources.add( res4 );

        Resource res5 = new ResourceImpl();
        res5.setProtocolInfo( "http-get:*:video/vnd.dlna.mpeg-tts:DLNA.ORG_PN=MPEG_TS_SD_NA;DLNA.ORG_OP=01;DLNA.ORG_FLAGS=01700000000000000000000000000000" );
        res5.setSize( 171618052L );
        res5.setUrl( "http://192.168.0.177:49153/content/C:/Content/Video/MPEG_TS_SD_NA/O-MP2TS_SN-1.mpg" );
        resources.add( res5 );

        Resource res6 = new ResourceImpl();
        res6.setProtocolInfo( "internal:*:video/mpeg:*" );
        res6.setSize( 171618052L );
        res6.setUrl( "file://C/Content/Video/MPEG_TS_SD_NA/O-MP2TS_SN-1.mpg" );
        resources.add( res6 );

        v.setResources( resources );

        System.out.println( "get url: " + v.getVideoURL( new String[] { "video/mp4", "video/mpeg", "video/MP2T" } ) );
        System.out.println( "get url: " + v.getVideoURL( new String[] { "video/mpeg", "video/mp4", "video/MP2T" } ) );
        System.out.println( "get url: " + v.getVideoURL( new String[] { "video/mp2t", "video/mpeg", "video/mp4" } ) );
        System.out.println( "get url: " + v.getVideoURL( new String[] { "i dont exist" } ) );
        System.out.println( "get url: " + v.getVideoURL( new String[] { "video/3gpp", "video/mp2t", "video/mpeg", "video/mp4" } ) );

        // Test internal media server urls ---------------------------------------------------------------------------

        System.out.println( "\n#### Testing internal urls ####" );

        // Only res5 and res6 are left. res6 is internal, so res5 is chosen through
        // "video/vnd.dlna.mpeg-tts".
        resources.remove( res );
        resources.remove( res2 );
        resources.remove( res3 );
        resources.remove( res4 );

        String[] suppertedMimes = { "audio/3gpp", "audio/L16", "audio/mp4", "audio/mpeg", "audio/vnd.dlna.adts", "audio/x-ms-wma", "image/jpeg",
                "image/png", "video/avi", "video/mp4", "video/mpeg", "video/vnd.dlna.mpeg-tts", "video/x-ms-wmv" };

        System.out.println( "get url: " + v.getVideoURL( suppertedMimes ) );

        System.out.println( "#### End Testing internal urls ####" );

    }
}
