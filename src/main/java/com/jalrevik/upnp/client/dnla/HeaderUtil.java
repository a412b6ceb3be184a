package com.jalrevik.upnp.client.dnla;

import com.jalrevik.upnp.BaseDriver;
import com.jalrevik.upnp.client.dnla.type.DNLATypeException;

import java.util.Arrays;

public class HeaderUtil {

    static final int DLNA_ORG_FLAG_SENDER_PACED                 = 0x80000000;   // 31
    static final int DLNA_ORG_FLAG_TIME_BASED_SEEK              = 0x40000000;   // 30
    static final int DLNA_ORG_FLAG_BYTE_BASED_SEEK              = 0x20000000;   // 29
    static final int DLNA_ORG_FLAG_PLAY_CONTAINER               = 0x10000000;   // 28
    static final int DLNA_ORG_FLAG_S0_INCREASE                  = 0x08000000;   // 27
    static final int DLNA_ORG_FLAG_SN_INCREASE                  = 0x04000000;   // 26
    static final int DLNA_ORG_FLAG_RTSP_PAUSE                   = 0x02000000;   // 25
    static final int DLNA_ORG_FLAG_STREAMING_TRANSFER_MODE      = 0x01000000;   // 24
    static final int DLNA_ORG_FLAG_INTERACTIVE_TRANSFERT_MODE   = 0x00800000;   // 23
    static final int DLNA_ORG_FLAG_BACKGROUND_TRANSFERT_MODE    = 0x00400000;   // 22
    static final int DLNA_ORG_FLAG_CONNECTION_STALL             = 0x00200000;   // 21
    static final int DLNA_ORG_FLAG_DLNA_V15                     = 0x00100000;   // 20
    static final int DLNA_ORG_FLAG_CLEAR_TEXT_BYTE_SEEK_FLAG    = 1 << 15;      // 15
    static final int DLNA_ORG_FLAG_LINK_PROTECTED_CONTENT_FLAG  = 1 << 16;      // 16
    static final int DLNA_ORG_FLAG_CLEAR_TEXT_BYTES_FLAG        = 1 << 14;      // 14
    
    /**
     * Bits 20 to 23 set: 15 << 20 is 0x00f00000, padded to "00f00000" followed by 24 zeros.
     */
    public final static String DNLA_IMAGE_FLAG = getHexString(15 << 20);
    /**
     * Bits 20, 21, 22 and 24 set: 23 << 20 is 0x01700000, padded the same way to 32 characters.
     */
    public final static String DNLA_STREAMING_FLAG = getHexString(23 << 20);
    
    /**
     * Creates a hex String from the specified int. The hex string is padded to
     * a length of 32 characters.
     * 
     * @param hex the int to convert to a hex string
     * @return The hex string representation of the specified int.
     */
    public static String getHexString(int hex) {
        // First pads left to 8 hex digits so leading zero nibbles are kept, then pads right with
        // zeros to 32 characters. Example: 0x00f00000 gives "f00000", then "00f00000", then that
        // plus 24 zeros.
        return padString(padString(Integer.toHexString(hex), 8, true, '0'), 32, false, '0');
    }
    
    /**
     * Returns str unchanged when finalLength is zero, negative or not longer than str; a longer
     * str is never truncated.
     */
    public static String padString(String str, int finalLength, boolean isPadleft, char padChar) {
        //Pad String.
        StringBuffer paddedString = new StringBuffer(str);        
        if (finalLength > 0 && finalLength > str.length()) {
          
            int padLength = finalLength - str.length();
            
            char [] padding = new char[padLength];
            Arrays.fill(padding, padChar);
            if (isPadleft) {
                paddedString.insert(0, padding);
            } else {
                paddedString.append(padding);
            }
        }
        return paddedString.toString();
    }
    
    /**
     * Determines the DNLA protocol info (ie, DNLA.ORG_PN) type for the specific
     * mimetype and url.
     * 
     * @param mimetype - must not be null or empty
     * @param url - the location of the source document. Must not be null or
     *        empty.
     * 
     * @return The dnla protocol info.
     * 
     * @throws DNLATypeException <code>DNLATypeException</code>
     * @throws IllegalArgumentException Signals mimetype or url were null or
     *         empty or invalid.
     */
    public static String getProtocolInfo(String mimetype, String url) throws DNLATypeException {
        BaseDriver.logDebug("[mimetype: " + mimetype + ", url: " + url + "]");
        if (mimetype == null || mimetype.length() < 7 || url == null || url.length() < 8) {
            throw new IllegalArgumentException("Invalid mimetype or url submitted. Mimetype: "
                    + mimetype + ", url: " + url);
        }
        // Never returns null: an unlisted mimetype yields a NoDNLAType.
        DNLAType type = MimeType.getDNLATypeByValue(mimetype);
        String info = type.getProtocolInfo(url);
        BaseDriver.logDebug("dnla type: " + info + " for " + url);
        return info;
    }
    
    /**
     * mimeType must not be null. Matching is case-sensitive, so "Image/png" is not an image.
     */
    public static boolean isImage(String mimeType){
      return mimeType.startsWith("image/") ? true:false; 
    }
    
    public static boolean isAudio(String mimeType){
      return mimeType.startsWith("audio/") ? true:false;  
    }
    
    public static boolean isVideo(String mimeType){
      return mimeType.startsWith("video/") ? true:false;  
    }
    
    /**
     * Prints the two flag values and resolves protocol info for two local files; the jp2 one goes
     * through NoDNLAType.
     */
    public static void main(String[] args) throws Exception {
        
        int video = Integer.valueOf("01700000", 16).intValue();
        System.out.println("video: " + video);
        System.out.println("video: " + getHexString(video));
        int image = Integer.valueOf("00f00000", 16).intValue();
        System.out.println("image: " + image);
        System.out.println("image: " + getHexString(image));
        
        getProtocolInfo("image/jpeg", "file:///Users/sampleuser/local_projects/test_content/800px-Lake_mapourika_NZ.jpeg");
        getProtocolInfo("image/jp2", "file:///Users/sampleuser/local_projects/test_content/Cevennes2.jp2");
    }
    
}
