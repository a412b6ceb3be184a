/*
 * Maps each known MIME string to one DNLAType handler, created once when the enum loads and shared
 * by every lookup. Image types get size-checking handlers. Many audio types and two video types
 * get a streaming handler with a fixed profile name. The rest get a handler built from the MIME
 * string alone. getDNLATypeByValue is the entry point: it scans the constants for an exact string
 * match and falls back to a fresh NoDNLAType for anything unknown, so a non-null type never yields
 * null.
 */
package com.jalrevik.upnp.client.dnla;

import com.jalrevik.upnp.client.dnla.type.ImageGIFDNLAType;
import com.jalrevik.upnp.client.dnla.type.ImageJPEGDNLAType;
import com.jalrevik.upnp.client.dnla.type.ImagePNGDNLAType;
import com.jalrevik.upnp.client.dnla.type.NoDNLAType;
import com.jalrevik.upnp.client.dnla.type.StreamingDefaultDNLAType;

/**
 * Each constant pairs the exact string that lookups match with its handler, and the two need not
 * agree: L16 matches "audio/L16" but passes "audio/L16;rate=44100;channels=2" to its handler.
 */
public enum MimeType {

  // Image Types
  JPEG("image/jpeg", new ImageJPEGDNLAType()), PNG("image/png",
      new ImagePNGDNLAType()), GIF("image/gif", new ImageGIFDNLAType()),
      /**
       * Constants built with NoDNLAType give their handler only the MIME string, with no profile
       * name.
       */
      JP2("image/jp2", new NoDNLAType("image/jp2")), TIFF("image/tiff",
          new NoDNLAType("image/tiff")), BMP("image/bmp", new NoDNLAType(
          "image/bmp")),

  // Audio Types
  DOLBY_AUDIO("audio/vnd.dolby.mlp", new StreamingDefaultDNLAType(
      "audio/vnd.dolby.mlp", "MLP")), DOLBY_RAW_AUDIO(
      "audio/vnd.dolby.dd-raw", new StreamingDefaultDNLAType(
          "audio/vnd.dolby.dd-raw", "AC3")), GPP_AUDIO("audio/3gpp",
      new StreamingDefaultDNLAType("audio/3gpp", "AAC_ISO_320")), SONY_AUDIO(
      "audio/x-sony-oma", new StreamingDefaultDNLAType("audio/x-sony-oma",
          "ATRAC3plus")), L16_AUDIO("audio/L16", new StreamingDefaultDNLAType(
      "audio/L16;rate=44100;channels=2", "LPCM")), MP3_AUDIO("audio/mpeg",
      new StreamingDefaultDNLAType("audio/mpeg", "MP3")), DLNA_ADTS_AUDIO(
      "audio/vnd.dlna.adts", new StreamingDefaultDNLAType(
          "audio/vnd.dlna.adts", "AAC_ADTS")), MP4_AUDIO("audio/mp4",
      new StreamingDefaultDNLAType("audio/mp4", "AAC_ISO")), WMA_AUDIO(
      "audio/x-ms-wma", new StreamingDefaultDNLAType("audio/x-ms-wma",
          "WMABASE")), X_DTS_AUDIO("audio/x-dts", new StreamingDefaultDNLAType(
      "audio/x-dts", "DTS")), X_DTS_HD_HRA_AUDIO("audio/x-dts-hd-hra",
      new StreamingDefaultDNLAType("audio/x-dts-hd-hra", "DTSHD_HRA")),
      /**
       * The DTS-HD variants differ only in suffix, and matching is exact, so "audio/x-dts-hd"
       * alone hits none of them and falls back to a fresh NoDNLAType.
       */
      X_DTS_HD_MA_AUDIO("audio/x-dts-hd-ma", new StreamingDefaultDNLAType(
          "audio/x-dts-hd-ma", "DTSHD_MA")), X_DTS_HD_LBR_AUDIO(
          "audio/x-dts-hd-lbr", new StreamingDefaultDNLAType(
              "audio/x-dts-hd-lbr", "DTSHD_LBR")), EAC3_AUDIO("audio/eac3",
          new StreamingDefaultDNLAType("audio/eac3", "EAC3")), PCM(
          "audio/basic", new NoDNLAType("audio/basic")), WAV("audio/wav",
          new NoDNLAType("audio/wav")), X_WAV("audio/x-wav", new NoDNLAType(
          "audio/x-wav")), FLAC("audio/x-flac", new NoDNLAType("audio/x-flac")),

  // Video Types
  MPEG_VIDEO("video/mpeg", new NoDNLAType("video/mpeg")), MP4_VIDEO(
      "video/mp4", new NoDNLAType("video/mp4")), WMV_VIDEO("video/x-ms-wmv",
      new StreamingDefaultDNLAType("video/x-ms-wmv", "WMVMED_BASE")), WMA_VIDEO(
      "video/x-ms-asf", new StreamingDefaultDNLAType("video/x-ms-asf",
          "VC1_ASF_AP_L1_WMA")), MPEG2_VIDEO("video/mpeg2", new NoDNLAType(
      "video/mpeg2")), AVI_VIDEO("video/avi", new NoDNLAType("video/avi")), DIVX_VIDEO(
      "video/divx", new NoDNLAType("video/divx")), XVID_VIDEO("video/x-xvid",
      new NoDNLAType("video/x-xvid")), MKV_VIDEO("video/x-matroska",
      new NoDNLAType("video/x-matroska")), MOV_VIDEO("video/quicktime",
      new NoDNLAType("video/quicktime")), TRANSPORT_STREAM_VIDEO("video/MP2T",
      new NoDNLAType("video/MP2T")), WEBM_VIDEO("video/webm", new NoDNLAType(
      "video/webm"));

  /**
   * These hold only the top-level media part, with no slash, unlike the "image/"-style prefixes
   * HeaderUtil tests with.
   */
  public static final String AUDIO_MIME_PREFIX = "audio";
  public static final String IMAGE_MIME_PREFIX = "image";
  public static final String VIDEO_MIME_PREFIX = "video";

  /**
   * Exact string that matches() compares against; it is set only in the constructor.
   */
  private String mimetype;
  /**
   * A single handler instance is returned on every lookup of this constant, so any state it holds
   * is shared between callers.
   */
  private DNLAType dlnaType;

  private MimeType(String type, DNLAType dlnaType) {
    this.mimetype = type;
    this.dlnaType = dlnaType;
  }

  /**
   * Case-sensitive exact comparison: "image/JPEG" or "image/jpeg; q=1" does not match JPEG, and
   * null never matches.
   */
  private boolean matches(String type) {
    boolean isMatch = false;
    if (type != null) {
      isMatch = this.mimetype.equals(type);
    }
    return isMatch;
  }

  /**
   * Determines the DNLA type for the specific mimetype.
   * 
   * @param type The mimetype
   * 
   * @return The DNLA type.
   */
  public static DNLAType getDNLATypeByValue(String type) {
    // Null is rejected here because otherwise it would match nothing and quietly become a
    // NoDNLAType for null.
    if (type == null) {
      throw new IllegalArgumentException("Error no mime type specified");
    }

    DNLAType returnType = null;
    // Linear scan in declaration order; all the strings are distinct, so at most one constant can
    // match.
    for (MimeType mType : MimeType.values()) {
      if (mType.matches(type)) {
        returnType = mType.getDNLAType();
        break;
      }
    }

    if (returnType == null) {
      // Unknown types get a new instance per call rather than a cached one, e.g. "text/plain"
      // yields NoDNLAType("text/plain").
      returnType = new NoDNLAType(type);
    }

    return returnType;
  }

  /**
   * Gets the DNLA Type for this mime type.
   * 
   * @return The DNLA Type. This value will never be null.
   */
  public DNLAType getDNLAType() {
    return this.dlnaType;
  }

  /**
   * Gets the mimetype.
   * 
   * @return The mimetype.
   */
  public String getType() {
    return this.mimetype;
  }

  @Override
  public String toString() {
    // Renders as e.g. "type {image/jpeg}" for JPEG, while name() still gives the constant name.
    StringBuffer sb = new StringBuffer("type {").append(this.mimetype).append('}');
    return sb.toString();
  }

}
