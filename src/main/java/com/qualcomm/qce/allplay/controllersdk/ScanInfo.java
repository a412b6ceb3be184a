package com.qualcomm.qce.allplay.controllersdk;

/**
 * A Scan Information parameter class.
 */
public class ScanInfo {
   /**
    * Specifies an Authentication security type.
    */
    public static enum AuthType {
        WPA2_AUTO(-3),
        WPA_AUTO(-2),
        ANY(-1),
        OPEN(0),
        WEP(1),
        WPA_TKIP(2),
        WPA_CCMP(3),
        WPA2_TKIP(4),
        WPA2_CCMP(5),
        WPS(6);

        /**
         * Negative values are the wildcard and auto types; zero and above name one concrete
         * security type.
         */
        public final int authTypeValue;

        private AuthType(int value) {
            authTypeValue = value;
        }
    }
   
    /**
     * Service set identifier(SSID) of network link
     */
    public String SSID = null;
    /**
     * Type of network authentication required to attach to the SSID
     */
    public AuthType authType;
    /**
     * Flag representing if this Wi-Fi network is hidden or not
     */
    public boolean isHiddenNetwork = false;

    /**
     * Default constructor
     */
    public ScanInfo() {
        // ANY is the default only here; the two-argument constructors take the given auth, which
        // may be null.
        authType = AuthType.ANY;
    }

    /**
     * Constructor which initializes {@link #SSID} and {@link #authType} incoming Wi-Fi.
     * The default value of {@link #isHiddenNetwork} is false (not hidden network).
     */
    public ScanInfo(String SSID, AuthType auth) {
        this.SSID = SSID;
        this.authType = auth;
    }
    
    /**
     * Constructor which initializes {@link #SSID}, {@link #authType} and {@link #isHiddenNetwork} of the incoming Wi-Fi.
     */
    public ScanInfo(String SSID, AuthType auth, boolean isHiddenNetwork) {
        this.SSID = SSID;
        this.authType = auth;
        this.isHiddenNetwork = isHiddenNetwork;
    }
    
    /**
     * Get the AuthType from the access point capabilities string.
     * 
     * @param capabilities Access point capabilities string.
     * @return Authentication type flags.
     */
    /* package */ static AuthType capabilitiesToAuthType(String capabilities) {
        // Default AuthType
        AuthType result = AuthType.OPEN;

        // WPA2 is tested before WPA because "WPA2" also contains "WPA". TKIP wins over CCMP when
        // both appear, and a string with none of the keywords maps to OPEN.
        if (capabilities.contains("WPA2")) {
            if (capabilities.contains("TKIP")) {
                result = AuthType.WPA2_TKIP;
            } else if (capabilities.contains("CCMP")) {
                result = AuthType.WPA2_CCMP;
            } else {
                result = AuthType.WPA2_AUTO;
            }
        } else if (capabilities.contains("WPA")) {
            if (capabilities.contains("TKIP")) {
                result = AuthType.WPA_TKIP;
            } else if (capabilities.contains("CCMP")) {
                result = AuthType.WPA_CCMP;
            } else {
                result = AuthType.WPA_AUTO;
            }
        } else if (capabilities.contains("WEP")) {
            result = AuthType.WEP;
        }

        return result;
    }
}
